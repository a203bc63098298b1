package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.StcProperties;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.StepsModel;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Dialog for entering a new observation. Most widgets are static, so every instance shares one
 * set. Opening a second dialog rebinds them, and handlers from the first would then act on the new
 * widgets.
 */
public class NewObservationDialog extends TitleAreaDialog {

	public static NewObservationDialogEditor editor;
	NewObservationDialogMapper mapper;
	Constants constants = new Constants();
	public static StcProperties stcproperties;
	public static String reqAction;
	public static boolean isMass = false;
	private String job_activejobslist = "ActiveJobsList";
	private String job_sysplexlist = "SysplexList";
	private Composite ti1client;
	private Label newProcessIdLabel;
	public static Text newProcessId;
	public static Text newJobName;
	private Label newAsidLabel;
	public static Text newAsid;
	public static Combo newSystem;
	private static Button getJobsButton;
	public static Label newActive;

	public static String jobActive = "Active";
	public static Text newStepNbr;
	public static Text newProgName;
	public static Text newStepName;
	public static Text newProcStep;
	public static Text newDescr;
	public static Text newSamples;
	public static Text newDuration;
	public static Text newDelaySampling;
	private Button newRunToEos;
	public static Text newSamplingRate;
	public static Text newNotify;
	public static Text newExpDays;
	public static Text newUssObs;
	public static Text newNotes1;
	public static Text newNotes2;
	public static Text newNotes3;

	private Label newProcessIdImage;
	private Label newJobNameImage;
	private Label newAsidImage;
	private Label newSystemImage;
	private Label newStepNbrImage;
	private Label newProgNameImage;
	private Label newStepNameImage;
	private Label newProcStepImage;
	private Label newDescrImage;
	private Label newSamplesImage;
	private Label newDurationImage;
	private Label newDelaySamplingImage;
	private Label newNotifyImage;
	private Label newExpDaysImage;
	private Label newUssObsImage;
	private Label newNotes1Image;
	private Label newNotes2Image;
	private Label newNotes3Image;

	/**
	 * Step rows shown in the steps table. The tab-1 step fields always edit row 0. The table gets
	 * the whole 20-slot array as input, so the other rows are left as they are here.
	 */
	public static StepsModel stepselements[] = new StepsModel[20];
	public static TableViewer newSteps  ;
	public static Text newPrefix;

	private CTabFolder tf;
	private CTabItem ti3;
	private CTabItem ti4;

	/**
	 * createImage allocates a native handle that its owner must dispose. This one image is shared
	 * by every status label on the tab.
	 */
	Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightTransparent.gif").createImage();
	int t1labelw = 75;
	int t1label2w = 45;
	int t1label3w = 15;
	int labelw = 125;

	/**
	 * First tab on a 9-column grid. Each row's spans add up to 9. For example, the job row is
	 * label 1 + image 1 + name 1 + button 1 + ASID label 1 + image 1 + ASID 3. Changing one span
	 * pushes every later control into the wrong row.
	 */
	class JobInformation extends Composite {
		public JobInformation(Composite c, int style) {
			super(c, SWT.NO_BACKGROUND);
			setLayout(new FillLayout());

			ti1client = new Composite(this, SWT.FILL);
			GridLayout layout = new GridLayout(9, false);
			GridData gd4 = new GridData(SWT.FILL, SWT.FILL, false, true);
			gd4.minimumWidth = 0;
			ti1client.setLayout(layout);
			GridData gd;

			Label newSystemLabel = new Label(ti1client, SWT.NONE);
			newSystemLabel.setText(Messages.getString("NewObservationDialog.T1Label.System"));
			GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 5;
			gd2.widthHint = labelw;
			newSystemLabel.setLayoutData(gd2);
			newSystemImage = new Label(ti1client, SWT.NONE);
			newSystemImage.setImage(imgstoplighttransparent);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd2.widthHint = 10;
			newSystemImage.setLayoutData(gd2);
			newSystem = new Combo(ti1client, SWT.READ_ONLY);
			gd2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd2.widthHint = 60;
			// With an active sysplex group name, the list starts with ALL and the sysplex-list
			// request is started. Otherwise it holds only the host's own system name.
			if (CorePlugin.getDefault().activeSpxgname.length() > 0) {
				newSystem.setData("ALL", "ALL");
				newSystem.add("ALL");
				newSystem.select(1);
				runPing(job_sysplexlist);
			} else {
				newSystem.setData(CorePlugin.getDefault().hostproperties.sSystemName, CorePlugin.getDefault().hostproperties.sSystemName);
				newSystem.add(CorePlugin.getDefault().hostproperties.sSystemName);
				newSystem.select(0);
			}
			newSystem.setLayoutData(gd2);
			newSystem.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});

			Label spacerLabel = new Label(ti1client, SWT.NONE);
			spacerLabel.setText("");
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			spacerLabel.setLayoutData(gd2);

			newProcessIdLabel = new Label(ti1client, SWT.NONE);
			newProcessIdLabel.setText(Messages.getString("NewObservationDialog.T1Label.ProcessId"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 5;
			newProcessIdLabel.setLayoutData(gd2);
			newProcessIdImage = new Label(ti1client, SWT.NONE);
			newProcessIdImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newProcessIdImage.setLayoutData(gd);
			newProcessId = new Text(ti1client, SWT.BORDER);
			newProcessId.setText("");
			// Process ids are capped at 8 characters.
			newProcessId.setTextLimit(8);
			GridData gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
			gd3.widthHint = t1labelw;
			newProcessId.setLayoutData(gd3);
			// setVisible keeps the hidden controls' cells reserved in the grid, so the rest of the
			// row keeps its columns.
			if (!CorePlugin.getDefault().versionextension.chkNewField("ProcessId")) {
				newProcessIdLabel.setVisible(false);
				newProcessId.setVisible(false);
			}
			newProcessId.setFocus();
			newProcessId.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});

			Label newJobNameLabel = new Label(ti1client, SWT.NONE);
			newJobNameLabel.setText(Messages.getString("NewObservationDialog.T1Label.JobName"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 5;
			newJobNameLabel.setLayoutData(gd2);
			newJobNameImage = new Label(ti1client, SWT.NONE);
			newJobNameImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newJobNameImage.setLayoutData(gd);
			newJobName = new Text(ti1client, SWT.BORDER);
			newJobName.setText(mapper.pme_jobname);
			// The job name limit depends on the version extension rather than being fixed.
			newJobName.setTextLimit(CorePlugin.getDefault().versionextension.getJobNameSize());
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd3.widthHint = t1labelw;
			newJobName.setLayoutData(gd3);
			newJobName.setFocus();
			newJobName.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					// Emptying the job name while in mass layout leaves that layout before the
					// checks run.
					if (isMass && newJobName.getText().trim().length() <= 0) {
						removeDb2Mass();
					}
					doTi1Edits();
					// The prefix for the active-jobs tab follows the job name whether or not the
					// name turns out valid.
					newPrefix.setText(newJobName.getText());
					if (editor.jobNameValid) {
						// a "-" in the job name switches to the DB2 mass layout
						if (newJobName.getText().indexOf("-") >= 0) {
							// The layout is switched only when its state differs, so repeated
							// focus loss does not rebuild it.
							if (!isMass) {
								setupDb2Mass();
							}
						} else {
							if (isMass) {
								removeDb2Mass();
							}
							newPrefix.setText(newJobName.getText());
							// Tab 4 can be disposed, so its checks run only while it still exists.
							if (!ti4.isDisposed()) {
								doTi4Edits();
							}
							doTi1Edits();
							// The active-jobs lookup is made only for names without a "-".
							runPing(job_activejobslist);
						}
					}
				}
			});

			getJobsButton = new Button(ti1client, SWT.PUSH);
			getJobsButton.setText(Messages.getString("NewObservationDialog.T4Button.ActiveJobs"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 25;
			getJobsButton.setLayoutData(gd2);
			getJobsButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					newPrefix.setText(newJobName.getText());
					doTi4Edits();
					doTi1Edits();
					runPing(job_activejobslist);
					// The lookup is started before switching to tab 4, so the tab opens with the
					// request already running.
					tf.setSelection(ti4);
				}
			});

			newAsidLabel = new Label(ti1client, SWT.NONE);
			newAsidLabel.setText(Messages.getString("NewObservationDialog.T1Label.Asid"));
			gd2 = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 5;
			newAsidLabel.setLayoutData(gd2);
			newAsidImage = new Label(ti1client, SWT.NONE);
			newAsidImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newAsidImage.setLayoutData(gd);
			newAsid = new Text(ti1client, SWT.BORDER);
			newAsid.setText("");
			// The ASID is never typed in; the field stays disabled.
			newAsid.setEnabled(false);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
			gd3.widthHint = t1labelw;
			newAsid.setLayoutData(gd3);
			newAsid.setFocus();
			newAsid.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newActiveLabel = new Label(ti1client, SWT.NONE);
			newActiveLabel.setText("");
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
			gd2.horizontalIndent = 5;
			newActiveLabel.setLayoutData(gd2);
			newActive = new Label(ti1client, SWT.NONE);
			newActive.setText(mapper.pme_activejob);
			// The match ignores case. An active job keeps its name: the field is locked and the
			// status is shown in blue.
			if (mapper.pme_activejob.equalsIgnoreCase(jobActive)) {
				newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
				newJobName.setEnabled(false);
			}
			gd2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1);
			newActive.setLayoutData(gd2);

			Composite stepgroup = new Group(ti1client, SWT.NONE);
			((Group) stepgroup).setText(Messages.getString("NewObservationDialog.T1GroupLabel.StepSpec"));
			stepgroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1));
			stepgroup.setLayout(new GridLayout(5, false));
			Label newStepNbrLabel = new Label(stepgroup, SWT.NONE);
			newStepNbrLabel.setText(Messages.getString("NewObservationDialog.T1Label.StepNumber"));
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			gd.widthHint = labelw;
			newStepNbrLabel.setLayoutData(gd);
			newStepNbrImage = new Label(stepgroup, SWT.NONE);
			newStepNbrImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newStepNbrImage.setLayoutData(gd);
			newStepNbr = new Text(stepgroup, SWT.BORDER);
			newStepNbr.setText(mapper.pme_stepnbr);
			newStepNbr.setTextLimit(4);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 35;
			newStepNbr.setLayoutData(gd);

			// Step fields share one pattern on focus loss. Validate, copy the text into row 0 only
			// if valid, refresh the table for new or modify actions, recheck the step against tab
			// 3, then validate tab 1 again.
			newStepNbr.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
					StepsModel step = stepselements[0];
					if (editor.stepNbrValid) {
						step.stepnoValid = editor.stepValid;
						step.stepno = newStepNbr.getText();
					}
					// The single "|" evaluates both comparisons. Neither has side effects, so the
					// result is the same as "||".
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						newSteps.setInput(stepselements);
						newSteps.refresh();
					}
					// The check is given row 0 after the copy above, so it sees the value just
					// entered when that value was valid.
					editor.chkTi3StepNbr(step.stepno, step.program,
							step.stepname, step.procstep, step.counter);
					// The step's overall validity is taken from the editor after the tab-3 check,
					// not from the single-field result.
					step.stepValid = editor.stepValid;
					// Tab 3 may not exist, so its checks run only when it does.
					if (ti3 != null) {
						doTi3Edits();
					}
					doTi1Edits();
				}
			});
			String stepinstructions = Messages
					.getString("NewObservationDialog.T1Label.StepInstr");
			Label stepinstructionsLabel = new Label(stepgroup, SWT.WRAP);
			stepinstructionsLabel.setText(stepinstructions);
			// The instructions span 2 columns and 4 rows beside the four step fields. The group
			// has 5 columns: label, image and field take 3, and these text lines take the other 2
			// on every step row.
			gd = new GridData(SWT.FILL, SWT.TOP, true, true, 2, 4);
			gd.horizontalIndent = 30;
			gd.widthHint = 300;
			stepinstructionsLabel.setLayoutData(gd);
			Label newProgNameLabel = new Label(stepgroup, SWT.NONE);
			newProgNameLabel.setText(Messages.getString("NewObservationDialog.T1Label.ProgramName"));
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			gd.widthHint = labelw;
			newProgNameLabel.setLayoutData(gd);
			newProgNameImage = new Label(stepgroup, SWT.NONE);
			newProgNameImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newProgNameImage.setLayoutData(gd);
			newProgName = new Text(stepgroup, SWT.BORDER);
			newProgName.setText(mapper.pme_progname);
			newProgName.setTextLimit(8);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 75;
			newProgName.setLayoutData(gd);
			newProgName.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
					StepsModel step = stepselements[0];
					if (editor.progNameValid) {
						step.programValid = editor.stepValid;
						step.program = newProgName.getText();
					}
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						newSteps.setInput(stepselements);
						newSteps.refresh();
					}
					editor.chkTi3ProgName(step.stepno, step.program,
							step.stepname, step.procstep, step.counter);
					step.stepValid = editor.stepValid;
					if (ti3 != null) {
						doTi3Edits();
					}
					doTi1Edits();
				}
			});
			Label newStepNameLabel = new Label(stepgroup, SWT.NONE);
			newStepNameLabel.setText(Messages.getString("NewObservationDialog.T1Label.StepName"));
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			gd.widthHint = labelw;
			newStepNameLabel.setLayoutData(gd);
			newStepNameImage = new Label(stepgroup, SWT.NONE);
			newStepNameImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newStepNameImage.setLayoutData(gd);
			newStepName = new Text(stepgroup, SWT.BORDER);
			newStepName.setText(mapper.pme_stepname);
			newStepName.setTextLimit(8);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 75;
			newStepName.setLayoutData(gd);
			newStepName.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
					StepsModel step = stepselements[0];
					if (editor.stepNameValid) {
						step.stepnameValid = editor.stepValid;
						step.stepname = newStepName.getText();
						// Clearing the step name also clears the proc step, both on screen and in
						// row 0. A proc step never stays without a step name.
						if (!newStepName.getText().isEmpty()) {
						    newProcStep.setEditable(true);
						    newProcStep.setEnabled(true);
						} else {
						    newProcStep.setText("");
						    newProcStep.setEditable(false);
						    newProcStep.setEnabled(false);
						    step.procstep = "";
						}
					}
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						newSteps.setInput(stepselements);
						newSteps.refresh();
					}
					editor.chkTi3StepName(step.stepno, step.program,
							step.stepname, step.procstep, step.counter);
					step.stepValid = editor.stepValid;
					if (ti3 != null) {
						doTi3Edits();
					}
					doTi1Edits();
				}
			});
			// the proc step field is only usable while a step name is entered
			newStepName.addKeyListener(new KeyListener() {
				@Override
				public void keyPressed(KeyEvent e) {
				}

                @Override
				public void keyReleased(KeyEvent e) {
                   // Only the widgets follow each keystroke. Row 0 is updated only on focus loss.
                   if (!newStepName.getText().isEmpty()) {
                        newProcStep.setEditable(true);
                        newProcStep.setEnabled(true);
                    } else {
                        newProcStep.setText("");
                        newProcStep.setEditable(false);
                        newProcStep.setEnabled(false);
                    }
				}
			});

			Label newProcStepLabel = new Label(stepgroup, SWT.NONE);
			newProcStepLabel.setText(Messages.getString("NewObservationDialog.T1Label.ProcStep"));
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			gd.widthHint = labelw;
			newProcStepLabel.setLayoutData(gd);
			newProcStepImage = new Label(stepgroup, SWT.NONE);
			newProcStepImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newProcStepImage.setLayoutData(gd);
			newProcStep = new Text(stepgroup, SWT.BORDER);
			newProcStep.setText(mapper.pme_procstep);
			newProcStep.setTextLimit(8);
			// Starts disabled even when a proc step is loaded. It becomes usable only after a key
			// press in, or focus loss from, a non-empty step name.
			newProcStep.setEditable(false);
			newProcStep.setEnabled(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 75;
			newProcStep.setLayoutData(gd);
			newProcStep.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
					StepsModel step = stepselements[0];
					if (editor.procStepValid) {
						step.procstepValid = editor.stepValid;
						step.procstep = newProcStep.getText();
					}
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						newSteps.setInput(stepselements);
						newSteps.refresh();
					}
					editor.chkTi3ProcStep(step.stepno, step.program,
							step.stepname, step.procstep, step.counter);
					step.stepValid = editor.stepValid;
					if (ti3 != null) {
						doTi3Edits();
					}
					doTi1Edits();
				}
			});
			Label newDescrLabel = new Label(ti1client, SWT.NONE);
			newDescrLabel.setText(Messages.getString("NewObservationDialog.T1Label.Descr"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 5;
			newDescrLabel.setLayoutData(gd);
			newDescrImage = new Label(ti1client, SWT.NONE);
			newDescrImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newDescrImage.setLayoutData(gd);
			newDescr = new Text(ti1client, SWT.BORDER);
			newDescr.setText(mapper.pme_desc);
			newDescr.setTextLimit(48);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
			newDescr.setLayoutData(gd);
			newDescr.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newDescrSpacer = new Label(ti1client, SWT.NONE);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			newDescrSpacer.setLayoutData(gd);
			Label newSamplesLabel = new Label(ti1client, SWT.NONE);
			newSamplesLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.NumberSamples"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 5;
			newSamplesLabel.setLayoutData(gd);
			newSamplesImage = new Label(ti1client, SWT.NONE);
			newSamplesImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newSamplesImage.setLayoutData(gd);
			newSamples = new Text(ti1client, SWT.BORDER);
			newSamples.setText(mapper.pme_samples);
			newSamples.setTextLimit(7);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = t1labelw;
			newSamples.setLayoutData(gd);
			newSamples.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newRunToEosLabel = new Label(ti1client, SWT.NONE);
			newRunToEosLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.RunToEos"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
			gd.horizontalIndent = 40;
			newRunToEosLabel.setLayoutData(gd);
			newRunToEos = new Button(ti1client, SWT.CHECK);
			newRunToEos.setSelection(mapper.pme_flags_eos);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 4, 1);
			newRunToEos.setLayoutData(gd);
			Label newDurationLabel = new Label(ti1client, SWT.NONE);
			newDurationLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.Duration"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 5;
			newDurationLabel.setLayoutData(gd);
			newDurationImage = new Label(ti1client, SWT.NONE);
			newDurationImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newDurationImage.setLayoutData(gd);
			newDuration = new Text(ti1client, SWT.BORDER);
			newDuration.setText(mapper.pme_duration);
			newDuration.setTextLimit(7);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = t1labelw;
			newDuration.setLayoutData(gd);
			newDuration.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newDelaySamplingLabel = new Label(ti1client, SWT.NONE);
			newDelaySamplingLabel.setText(Messages.getString("NewObservationDialog.T1Label.DelaySampling"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 40;
			newDelaySamplingLabel.setLayoutData(gd);
			newDelaySamplingImage = new Label(ti1client, SWT.NONE);
			newDelaySamplingImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newDelaySamplingImage.setLayoutData(gd);
			newDelaySampling = new Text(ti1client, SWT.BORDER);
			newDelaySampling.setText(mapper.pme_delay);
			newDelaySampling.setTextLimit(6);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 4, 1);
			gd.widthHint = t1label2w;
			newDelaySampling.setLayoutData(gd);
			newDelaySampling.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newSamplingRateLabel = new Label(ti1client, SWT.NONE);
			newSamplingRateLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.SamplingRate"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
			gd.horizontalIndent = 5;
			newSamplingRateLabel.setLayoutData(gd);
			newSamplingRate = new Text(ti1client, SWT.BORDER);
			// The rate is computed before it is read and is shown read-only.
			editor.calcSamplingRate();
			newSamplingRate.setText(editor.samplingrate);
			newSamplingRate.setEditable(false);
			newSamplingRate.setEnabled(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 55;
			newSamplingRate.setLayoutData(gd);
			Label newExpDaysLabel = new Label(ti1client, SWT.NONE);
			newExpDaysLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.ExpDays"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 40;
			newExpDaysLabel.setLayoutData(gd);
			newExpDaysImage = new Label(ti1client, SWT.NONE);
			newExpDaysImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newExpDaysImage.setLayoutData(gd);
			newExpDays = new Text(ti1client, SWT.BORDER);
			newExpDays.setText(mapper.pme_expdays);
			// When expiry protection is "Y", the loaded expiry days cannot be edited.
			if (stcproperties.expiryprot.equalsIgnoreCase("Y")) {
				newExpDays.setEditable(false);
				newExpDays.setEnabled(false);
			}
			newExpDays.setTextLimit(6);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 4, 1);
			gd.widthHint = t1label2w;
			newExpDays.setLayoutData(gd);
			newExpDays.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newNotifyLabel = new Label(ti1client, SWT.NONE);
			newNotifyLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.Notify"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 5;
			newNotifyLabel.setLayoutData(gd);
			newNotifyImage = new Label(ti1client, SWT.NONE);
			newNotifyImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newNotifyImage.setLayoutData(gd);
			newNotify = new Text(ti1client, SWT.BORDER);
			newNotify.setTextLimit(8);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 55;
			newNotify.setLayoutData(gd);
			newNotify.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newUssObsLabel = new Label(ti1client, SWT.NONE);
			newUssObsLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.UssObs"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 40;
			// exclude, unlike setVisible, frees the grid cells. Without USS observations this row
			// then holds only 3 cells, and the notes group that follows spans 9 and starts on its
			// own row.
			if (!stcproperties.ussobsallowed) {
				gd.exclude = true;
			}
			newUssObsLabel.setLayoutData(gd);
			newUssObsImage = new Label(ti1client, SWT.NONE);
			newUssObsImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			if (!stcproperties.ussobsallowed) {
				gd.exclude = true;
			}
			newUssObsImage.setLayoutData(gd);
			newUssObs = new Text(ti1client, SWT.BORDER);
			newUssObs.setText(mapper.pme_ussmaxobs);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = t1label2w;
			if (!stcproperties.ussobsallowed) {
				gd.exclude = true;
			}
			newUssObs.setLayoutData(gd);
			newUssObs.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label ussmaxLabel = new Label(ti1client, SWT.NONE);
			ussmaxLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.UssMax"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			if (!stcproperties.ussobsallowed) {
				gd.exclude = true;
			}
			ussmaxLabel.setLayoutData(gd);
			Text ussmax = new Text(ti1client, SWT.BORDER);
			ussmax.setText(stcproperties.ussmaxobs);
			ussmax.setEditable(false);
			ussmax.setEnabled(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			if (!stcproperties.ussobsallowed) {
				gd.exclude = true;
			}
			gd.widthHint = t1label3w;
			ussmax.setLayoutData(gd);
			Composite notesgroup = new Group(ti1client, SWT.NONE);
			((Group) notesgroup).setText(Messages
					.getString("NewObservationDialog.T1Label.Notes"));
			notesgroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1));
			notesgroup.setLayout(new GridLayout(3, false));
			Label newNotes1Label = new Label(notesgroup, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = labelw;
			newNotes1Label.setLayoutData(gd);
			newNotes1Image = new Label(notesgroup, SWT.NONE);
			newNotes1Image.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newNotes1Image.setLayoutData(gd);
			newNotes1 = new Text(notesgroup, SWT.BORDER);
			newNotes1.setText(mapper.pme_notes1);
			newNotes1.setTextLimit(48);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 400;
			newNotes1.setLayoutData(gd);
			newNotes1.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newNotes2Label = new Label(notesgroup, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = labelw;
			newNotes2Label.setLayoutData(gd);
			newNotes2Image = new Label(notesgroup, SWT.NONE);
			newNotes2Image.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newNotes2Image.setLayoutData(gd);
			newNotes2 = new Text(notesgroup, SWT.BORDER);
			newNotes2.setText(mapper.pme_notes2);
			newNotes2.setTextLimit(48);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 400;
			newNotes2.setLayoutData(gd);
			newNotes2.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newNotes3Label = new Label(notesgroup, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = labelw;
			newNotes3Label.setLayoutData(gd);
			newNotes3Image = new Label(notesgroup, SWT.NONE);
			newNotes3Image.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newNotes3Image.setLayoutData(gd);
			newNotes3 = new Text(notesgroup, SWT.BORDER);
			newNotes3.setText(mapper.pme_notes3);
			newNotes3.setTextLimit(48);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 400;
			newNotes3.setLayoutData(gd);
			newNotes3.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
		}
	}

	class MeasurementOptions extends Composite {
		private TableViewer newLibs;
		private Label charCountLabel;
		private Text charCount;
		private Table extractorsTable;

		private Composite libsComposite;
		private Composite dirsComposite;
	}

}
