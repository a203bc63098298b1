package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.ObservationDetail;
import com.lanvovik.core.dialogs.templates.LoadTemplateDialog;
import com.lanvovik.core.dialogs.templates.SaveTemplateDialog;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewObservationDialog extends TitleAreaDialog {

	public static NewObservationDialogEditor editor;
	NewObservationDialogMapper mapper;
	Utilities utilities = new Utilities();
	Constants constants = new Constants();
	ObservationDetail obsdetail;
	public static String reqAction;
	public String apaRequestTitle;
	private String job_activejobslist = "ActiveJobsList";
	private String job_runaparequest = "RunApaRequest";
	private final String Ti1_TITLE = Messages.getString("NewObservationDialog.TabTitle.T1.JobInfo");
	private final String Ti2_TITLE = Messages.getString("NewObservationDialog.TabTitle.T2.Options");
	private final String Ti9_TITLE = Messages.getString("NewObservationDialog.TabTitle.T9.Criteria");
	Button previewButton;
	Button submitButton;
	Button loadButton;
	Button saveButton;

	private Composite content;
	private Shell shell;
	private CTabFolder tf;
	private CTabItem ti1, ti2, ti3, ti4, ti5, ti7, ti8, ti9;
	Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
			"images/stopLightTransparent.gif").createImage();
	public static boolean isMass = false;
	String seltab;

	/**
	 * Tabs appear in creation order, so Criteria (ti9) sits after MultiSteps and before
	 * ActiveJobs. The load handler calls this again after disposeTabs to rebuild the tabs for a
	 * loaded template.
	 */
	private void addTabs() {
		addTi1Tab();
		addTi2Tab();
		addTi3Tab();
		addTi9Tab();
		addTi4Tab();
		addTi5Tab();
		addTi7Tab();
		addTi8Tab();
		if (isMass) {
			setupDb2Mass();
		}
		selectExtractor();
		runPing(job_activejobslist);
		// A non-empty request number means an existing request, so every tab is validated.
		// Otherwise only the Options tab edits run.
		if (mapper.pme_reqnbr.length() > 0) {
			doAllEdits();
		} else {
			doTi2Edits();
		}
	}

	/**
	 * The null checks are needed because ti3, ti7 and ti8 are created only for new/modify actions.
	 */
	private void disposeTabs() {
		if (ti1 != null) {
			ti1.dispose();
		}
		if (ti2 != null) {
			ti2.dispose();
		}
		if (ti3 != null) {
			ti3.dispose();
		}
		if (ti9 != null) {
			ti9.dispose();
		}
		if (ti4 != null) {
			ti4.dispose();
		}
		if (ti5 != null) {
			ti5.dispose();
		}
		if (ti7 != null) {
			ti7.dispose();
		}
		if (ti8 != null) {
			ti8.dispose();
		}

	}

	private void addTi1Tab() {
		ti1 = new CTabItem(tf, SWT.BORDER);
		ti1.setText(Ti1_TITLE);
		ti1.setImage(imgstoplighttransparent);
		ti1.setControl(new JobInformation(tf, SWT.NONE));
		// The first tab is recorded as the selected tab name.
		seltab = Ti1_TITLE;
	}

	private void addTi2Tab() {
		ti2 = new CTabItem(tf, SWT.BORDER);
		ti2.setText(Ti2_TITLE);
		ti2.setImage(imgstoplighttransparent);
		ti2.setControl(new MeasurementOptions(tf, SWT.NONE));
	}

	private void addTi9Tab() {
		ti9 = new CTabItem(tf, SWT.BORDER);
		ti9.setText(Ti9_TITLE);
		ti9.setImage(imgstoplighttransparent);
		ti9.setControl(new Criteria(tf, SWT.NONE));

		// The non-short-circuit "|" evaluates both comparisons, so reqAction must be non-null
		// here. The Criteria tab is built every time but survives only for template new/modify
		// actions.
		if (!(reqAction.equalsIgnoreCase(constants.ACTION_TNEW) | reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY))) {
			ti9.dispose();
		}
	}

	private void addTi3Tab() {
		// MultiSteps, Schedule and SchedOptions exist only for non-template new/modify actions, so
		// ti3, ti7 and ti8 can stay null.
		if (reqAction.equalsIgnoreCase(constants.ACTION_NEW) | reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
			ti3 = new CTabItem(tf, SWT.BORDER);
			ti3.setText(Messages.getString("NewObservationDialog.TabTitle.T3.MultiSteps"));
			ti3.setImage(imgstoplighttransparent);
			ti3.setControl(new MultiSteps(tf, SWT.NONE));
		}
	}

	private void addTi4Tab() {
		ti4 = new CTabItem(tf, SWT.BORDER);
		ti4.setText(Messages.getString("NewObservationDialog.TabTitle.T4.ActiveJobs"));
		ti4.setImage(imgstoplighttransparent);
		ti4.setControl(new ActiveJobs(tf, SWT.NONE));
	}

	private void addTi5Tab() {
		ti5 = new CTabItem(tf, SWT.BORDER);
		ti5.setText(Messages.getString("NewObservationDialog.TabTitle.T5.Subsystems"));
		ti5.setImage(imgstoplighttransparent);
		ti5.setControl(new Subsystems(tf, SWT.NONE));

	}

	private void addTi7Tab() {
		if (reqAction.equalsIgnoreCase(constants.ACTION_NEW) | reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
			ti7 = new CTabItem(tf, SWT.BORDER);
			ti7.setText(Messages.getString("NewObservationDialog.TabTitle.T7.Schedule"));
			ti7.setImage(imgstoplighttransparent);
			ti7.setControl(new Schedule(tf, SWT.NONE));
		}
	}

	private void addTi8Tab() {
		if (reqAction.equalsIgnoreCase(constants.ACTION_NEW) | reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
			ti8 = new CTabItem(tf, SWT.BORDER);
			ti8.setText(Messages.getString("NewObservationDialog.TabTitle.T8.SchedOptions"));
			ti8.setImage(imgstoplighttransparent);
			ti8.setControl(new SchedOptions(tf, SWT.NONE));
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// The buttons go into the content composite, not the supplied button-bar parent.
		Composite client = new Composite(content, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		client.setLayoutData(new GridData(SWT.TRAIL, SWT.FILL, true, false, 1, 1));
		client.setLayout(layout);

		loadButton = new Button(client, SWT.PUSH);
		loadButton.setText(Messages.getString("NewObservationDialog.Button.Load")); //$NON-NLS-1$
		GridData gdl = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		loadButton.setLayoutData(gdl);
		// The width hint is set after setLayoutData, which still takes effect because the same
		// GridData object is referenced.
		gdl.widthHint = 100;
		loadButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LoadTemplateDialog load = new LoadTemplateDialog(shell.getShell());
				load.obsdetail = obsdetail;
				load.reqAction = reqAction;
				int rc = load.open();
				// Only an OK result replaces the detail and rebuilds all tabs. Any other result
				// leaves the dialog unchanged.
				if (rc == Window.OK) {
					obsdetail = load.obsdetail;
					initNewObservation(obsdetail);
					disposeTabs();
					addTabs();
				}
				load = null;
			}
		});

		previewButton = new Button(client, SWT.PUSH);
		previewButton.setText(Messages.getString("NewObservationDialog.Button.Preview")); //$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = 100;
		previewButton.setLayoutData(gd);
		previewButton.setEnabled(true);
		previewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				buildZosParms();
				PreviewDialog preview = new PreviewDialog(shell.getShell(), CorePlugin.getDefault().session.commandLine);
				preview.open();
				preview = null;
			}
		});

		createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("NewObservationDialog.Button.Cancel"), false); //$NON-NLS-1$

		saveButton = new Button(client, SWT.PUSH);
		saveButton.setText(Messages.getString("NewObservationDialog.Button.Save")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = 100;
		saveButton.setLayoutData(gd);
		saveButton.setEnabled(true);
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				buildZosParms();
				SaveTemplateDialog save = new SaveTemplateDialog(shell.getShell());
				int saverc = save.open();
				if (saverc == Window.OK) {
					// After a saved template the dialog closes with CANCEL, so the caller never
					// treats a save as a submission.
					dispose();
					setReturnCode(CANCEL);
					close();
				}
				save = null;
			}
		});

		submitButton = createButton(client, IDialogConstants.OK_ID, Messages.getString("NewObservationDialog.Button.Ok"), false); //$NON-NLS-1$
		submitButton.setEnabled(true);

		// Eliminate the Submit button on the Save Template Process.
		String tmptitle = apaRequestTitle.toLowerCase();
		if (tmptitle.contains(Messages.getString("NewObservationDialog.ActionTitle.Template"))) { //$NON-NLS-1$
			submitButton.setVisible(false);
			GridData gds = (GridData) submitButton.getLayoutData();
			// Excluding the hidden button stops it from keeping an empty grid cell. The relayout
			// applies that change.
			gds.exclude = true;
			client.layout(false);
		}

	}

	@Override
	public void okPressed() {
		utilities.mysleep(1000);
		doAllEdits();

		// The status is read again after doGlobalEdits, so a submit runs only when it is still
		// true after both edit passes.
		if (editor.getObservationStatus()) {
			doGlobalEdits();
		}
		if (editor.getObservationStatus()) {
			// With the "newConfirm" preference on, declining the confirmation skips the submit and
			// leaves the dialog open.
			if (CorePlugin.getDefault().getPreferenceStore().getBoolean("newConfirm")) {
				if (MessageDialog.openConfirm(this.shell, Messages.getString("NewObservationDialog.ConfirmDialog.ConfirmTitle.SubmitObservation"), Messages.getString("NewObservationDialog.ConfirmDialog.ConfirmMessage.SubmitObservation"))) { //$NON-NLS-1$ //$NON-NLS-2$
					buildZosParms();
					runPing(job_runaparequest);
				}
			}
			else {
				buildZosParms();
				runPing(job_runaparequest);
			}
		}
	}

	@Override
	public void cancelPressed() {
		// With the "newCancel" preference on, declining the confirmation keeps the dialog open.
		if (CorePlugin.getDefault().getPreferenceStore().getBoolean("newCancel")) {
			if (MessageDialog.openConfirm(this.shell, Messages.getString("NewObservationDialog.ConfirmDialog.ConfirmTitle.CancelObservation"), Messages.getString("NewObservationDialog.ConfirmDialog.ConfirmMessage.CancelObservation"))) { //$NON-NLS-1$ //$NON-NLS-2$
				dispose();
				setReturnCode(CANCEL);
				close();
				super.cancelPressed();
			}
		}
		else {
			dispose();
			setReturnCode(CANCEL);
			close();
			super.cancelPressed();
		}

	}

}
