package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.data.ExtractorsList;
import com.lanvovik.core.internal.Constants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Tabbed dialog for a new observation. Each tab has an edit method that gets field errors and
 * status lights from the shared editor. It shows the lights next to each field and on the tab, and
 * returns whether the tab is valid.
 */
public class NewObservationDialog extends TitleAreaDialog {

	/**
	 * The static fields below are shared by every instance and read from other classes. Only one
	 * dialog's widgets and editor can be referenced at a time.
	 */
	public static ExtractorsList extractorslist;
	public static NewObservationDialogEditor editor;
	NewObservationDialogMapper mapper;
	Constants constants = new Constants();

	/**
	 * Shared across instances. When true, tab 5 changes the extractor set even when its fields
	 * fail.
	 */
	public static boolean isMass = false; // it is a Mass Observation
	String seltab; // the selected tab for display
	
	private String job_validatedirslibs = "runValidateDirsLibsJob";
	private String job_getpidinfo       = "GETPIDINFO";

	/**
	 * These localized titles are shown on the tabs and also identify the selected tab in
	 * doSelTabEdits.
	 */
	private final String Ti1_TITLE = Messages.getString("NewObservationDialog.TabTitle.T1.JobInfo"); //$NON-NLS-1$
	private final String Ti2_TITLE = Messages.getString("NewObservationDialog.TabTitle.T2.Options"); //$NON-NLS-1$
	private final String Ti3_TITLE = Messages.getString("NewObservationDialog.TabTitle.T3.MultiSteps"); //$NON-NLS-1$
	private final String Ti4_TITLE = Messages.getString("NewObservationDialog.TabTitle.T4.ActiveJobs"); //$NON-NLS-1$
	private final String Ti5_TITLE = Messages.getString("NewObservationDialog.TabTitle.T5.SubSystems"); //$NON-NLS-1$
	private final String Ti7_TITLE = Messages.getString("NewObservationDialog.TabTitle.T7.Schedule"); //$NON-NLS-1$
	private final String Ti8_TITLE = Messages.getString("NewObservationDialog.TabTitle.T8.SchedOptions"); //$NON-NLS-1$
	private final String Ti9_TITLE = Messages.getString("NewObservationDialog.TabTitle.T9.Criteria"); //$NON-NLS-1$

	public static Text newProcessId;      // Tab1 Process ID
	public static Text newSamplingRate;   // Tab1 SamplingRate

	private Label    newProcessIdImage;       // Tab1
	private Label    newJobNameImage;         // Tab1
	private Label    newSystemImage;          // Tab1
	private Label    newStepNbrImage;         // Tab1
	private Label    newProgNameImage;        // Tab1
	private Label    newStepNameImage;        // Tab1
	private Label    newProcStepImage;        // Tab1
	private Label    newDescrImage;           // Tab1
	private Label    newSamplesImage;         // Tab1
	private Label    newDurationImage;        // Tab1
	private Label    newDelaySamplingImage;   // Tab1
	private Label    newNotifyImage;          // Tab 1
	private Label    newExpDaysImage;         // Tab 1
	private Label    newUssObsImage;          // Tab 1

	private Label    newDb2iMaxImage;         // Tab 2
	private Label    newImsiMaxImage;         // Tab 2
	private Label    newArgDsnImage;          // Tab 2
	private Label    newMqiMaxImage;          // Tab 2
	private Label    newPrefixImage;          // Tab 4
	private Label    newCicsTranImage;        // Tab 5
	private Label    newCicsTermImage;        // Tab 5
	private Label    newCicsProgImage;        // Tab 5

	public static Button newCicsRadio;        // Tab 5
	public static Button newImsRadio;         // Tab 5
	public static Button newDb2Radio;         // Tab 5

	public static Text newImsSubsystem;       // Tab 5
	public static Text newImsplexGroup;       // Tab 5

	private Label    newImsTranImage;         // Tab 5
	private Label    newImsProgramImage;      // Tab 5
	private Label    newImsUseridImage;       // Tab 5
    private Label    newImsMassTranImage;     // Tab 5
	private Label    newImsSubsystemImage;    // Tab 5
	private Label    newImsplexGroupImage;    // Tab 5
	
	private Label    newDb2SubsystemImage;    // Tab 5
	private Label    newDb2SchemaImage;       // Tab 5
	private Label    newDb2NameImage;         // Tab 5
	public static Button newDdfRadio;         // Tab 5
	private Label    newDb2CorrIdImage;       // Tab 5
	private Label    newDb2EndUserIdImage;    // Tab 5
	private Label    newDb2WkstnIdImage;      // Tab 5
	
	public static Button newWasRadio;         // Tab 5
	private Label    newWasReqImage;          // Tab 5
	private Label    newWasAppImage;          // Tab 5
	private Label    newWasOrigImage;         // Tab 5
	private Label    newWasOrigTypeImage;     // Tab 5
	private Label    newWasFexImage;          // Tab 5

	public static Button newWlpRadio;         // Tab 5
	private Label    newWlpReqImage;          // Tab 5
	private Label    newWlpOrigImage;         // Tab 5
	private Label    newWlpOrigTypeImage;     // Tab 5

	private Label 	 newSchdDateImage;        // Tab 7
	private Label 	 newRepeatTimesImage;     // Tab 7
	private Label 	 newRepeatIntervalImage;  // Tab 7
	
	public static Text newCpu;                //Tab 9
	public static Text newElapsedTime;        //Tab 9
	public static Text newExcp;               //Tab 9
	
	private Label	 newCpuImage ;            //Tab 9
	private Label	 newElapsedTimeImage ;    //Tab 9
	private Label	 newExcpImage;            //Tab 9

	private CTabFolder tf;                    // Tab Folder Control
	private CTabItem items;                   // Tab Item
	private CTabItem ti1;                     // Tab 1
	private CTabItem ti2;                     // Tab 2
	private CTabItem ti3;                     // Tab 3
	private CTabItem ti4;                     // Tab 4
	private CTabItem ti5;                     // Tab 5
	private CTabItem ti7;                     // Tab 7
	private CTabItem ti8;                     // Tab 8
	private CTabItem ti9;                     // Tab 9
	
	/**
	 * Each dialog creates its own image. Since it is an operating system resource, its owner must
	 * dispose of it.
	 */
	Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin(
			"com.lanvovik.core", "images/stopLightTransparent.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$

	// Tab 9 criteria composite
	class Criteria extends Composite {
		 private Composite client;
		 
		 public Criteria(Composite parent, int style){
		 	
	   	    // The style argument is ignored, and SWT.NO_BACKGROUND is always passed instead.
	   	    super(parent, SWT.NO_BACKGROUND);
	   	    GridLayout layout;
	   	    GridData gd;
	   	    GridData gd2;
	   	    GridData gd3;
	   	    GridData gd4;

	        this.setLayout(new FillLayout());
	        client = new Composite(this, SWT.SINGLE);

	        // Three columns per row: label, status light, input. The instruction rows span all
	        // three.
	        layout = new GridLayout(3, false);

	        gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
	        gd4.minimumWidth = 0;
	        client.setLayout(layout);
	        Label criteriaInstructionsLabel = new Label(client, SWT.NONE);
	        criteriaInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.Criteria"));
	        gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
	        gd2.horizontalIndent = 5;
	        criteriaInstructionsLabel.setLayoutData(gd2);
	        Label newCpuLabel = new Label(client, SWT.NONE);
	        newCpuLabel.setText(Messages.getString("NewObservationDialog.T9Label.Cpu"));
	        gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd2.horizontalIndent = 10;
	        newCpuLabel.setLayoutData(gd2);
	        newCpuImage = new Label(client, SWT.NONE);
	        newCpuImage.setImage(imgstoplighttransparent);
	        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd.widthHint = 10;
	        newCpuImage.setLayoutData(gd);	        
	        newCpu = new Text(client, SWT.BORDER);
	        // The mapper must be assigned before this composite is built, because its values fill
	        // the three fields.
	        newCpu.setText(mapper.tm_sel_cpu);
	        // CPU and elapsed time allow 7 characters and EXCP count allows 10. The width hints of
	        // 55 and 75 pixels are sized to match.
	        newCpu.setTextLimit(7);
	        gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd3.widthHint = 55;
	        newCpu.setLayoutData(gd3);
	        // Leaving any criteria field checks all of tab 9 again.
	        newCpu.addFocusListener(new FocusAdapter() {
	        	@Override 	
	        	public void  focusLost(FocusEvent e) {
	        		doTi9Edits();
	        	}
	        });

	        Label newElapsedTimeLabel = new Label(client, SWT.NONE);
	        newElapsedTimeLabel.setText(Messages.getString("NewObservationDialog.T9Label.ElapsedTime"));
	        gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd2.horizontalIndent = 10;
	        newElapsedTimeLabel.setLayoutData(gd2);
	        newElapsedTimeImage = new Label(client, SWT.NONE);
	        newElapsedTimeImage.setImage(imgstoplighttransparent);
	        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd.widthHint = 10;
	        newElapsedTimeImage.setLayoutData(gd);	        
	        newElapsedTime = new Text(client, SWT.BORDER);
	        newElapsedTime.setText(mapper.tm_sel_elapsedtime);
	        newElapsedTime.setTextLimit(7);
	        gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd3.widthHint = 55;
	        newElapsedTime.setLayoutData(gd3);
	        newElapsedTime.addFocusListener(new FocusAdapter() {
	        	@Override 	
	        	public void  focusLost(FocusEvent e) {
	        		doTi9Edits();
	        	}
	        });

	        Label newExcpLabel = new Label(client, SWT.NONE);
	        newExcpLabel.setText(Messages.getString("NewObservationDialog.T9Label.ExcpCount"));
	        gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd2.horizontalIndent = 10;
	        newExcpLabel.setLayoutData(gd2);
	        newExcpImage = new Label(client, SWT.NONE);
	        newExcpImage.setImage(imgstoplighttransparent);
	        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd.widthHint = 10;
	        newExcpImage.setLayoutData(gd);	        
	        newExcp = new Text(client, SWT.BORDER);
	        newExcp.setText(mapper.tm_sel_excp);
	        newExcp.setTextLimit(10);
	        gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd3.widthHint = 75;
	        newExcp.setLayoutData(gd3);
	        newExcp.addFocusListener(new FocusAdapter() {
	        	@Override 	
	        	public void  focusLost(FocusEvent e) {
	        		doTi9Edits();
	        	}
	        });

	        String instructions = Messages.getString("NewObservationDialog.T9Label.CriteriaInstr1") +
	                              Messages.getString("NewObservationDialog.T9Label.CriteriaInstr2");
	        StyledText newInstructionsLabel = new StyledText(client, SWT.NONE);
	        newInstructionsLabel.setText(instructions);

	        // Disabled, so the instructions can be neither edited nor focused.
	        newInstructionsLabel.setEnabled(false);

	        // A start value of "-1" in the messages file turns highlighting off. Otherwise start
	        // and length are character offsets into the joined instruction text, and both must
	        // parse as integers or the constructor throws.
	        if (!Messages.getString("NewObservationDialog.T9Label.Style1.Start").equals("-1")) {
		        StyleRange style1 = new StyleRange();
		        style1.start = new Integer(Messages.getString("NewObservationDialog.T9Label.Style1.Start"));
		        style1.length = new Integer(Messages.getString("NewObservationDialog.T9Label.Style1.Length"));
		        style1.fontStyle = SWT.BOLD;
		        // Display.getCurrent() has a value only on the UI thread, so this dialog must be
		        // built there.
		        style1.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
		        newInstructionsLabel.setStyleRange(style1);
	        }
	        gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
	        gd2.horizontalIndent = 10;
	        newInstructionsLabel.setLayoutData(gd2);
			   
	    }
	 }

	// Validate all tabs
	public void doAllEdits() {
		setMessage(null, IMessageProvider.INFORMATION); // clear any messages

		doTi1Edits();
		doTi2Edits();
		// Tabs 3, 4, 7, 8 and 9 may be missing or disposed, so each is checked first. Tabs 1, 2
		// and 5 are not guarded and must exist whenever this runs.
		if ( ti3 != null && !ti3.isDisposed()) doTi3Edits();
		if ( ti4 != null && !ti4.isDisposed()) doTi4Edits();
		doTi5Edits();
		if ( ti7 != null && !ti7.isDisposed()) doTi7Edits();
 		if ( ti8 != null && !ti8.isDisposed()) doTi8Edits();
 		if ( ti9 != null && !ti9.isDisposed()) doTi9Edits();
 		// Every tab check starts by clearing the error message, so only the last one run would
 		// stay on screen. Running the selected tab again at the end makes its message the one the
 		// user sees.
 		if ( items != null && !items.isDisposed() ) {
 			seltab = items.getText();
 			doSelTabEdits();
 		}
	}

	/**
	 * seltab must be set before this is called. A title that matches no tab, including tab 6 which
	 * has no branch, counts as valid. Titles are compared case-insensitively, so the localized
	 * titles must differ by more than case.
	 */
	public boolean doSelTabEdits() {
		boolean isValid = true;
		if (seltab.equalsIgnoreCase(Ti1_TITLE))              // Tab1-Job Info
			isValid = doTi1Edits();
		else if (seltab.equalsIgnoreCase(Ti2_TITLE))         // Tab2-Options
			isValid = doTi2Edits();
		else if (seltab.equalsIgnoreCase(Ti3_TITLE))         // Tab3-Multiple Steps
			isValid = doTi3Edits();
		else if (seltab.equalsIgnoreCase(Ti4_TITLE))         // Tab4-Active jobs
			isValid = doTi4Edits();
		else if (seltab.equalsIgnoreCase(Ti5_TITLE))         // Tab5-SubSystems
			isValid = doTi5Edits();
		else if (seltab.equalsIgnoreCase(Ti7_TITLE))         // Tab7-Schedule
			isValid = doTi7Edits();
        else if (seltab.equalsIgnoreCase(Ti8_TITLE))         // Tab8-Sched Options
            isValid = doTi8Edits();
        else if (seltab.equalsIgnoreCase(Ti9_TITLE))         // Tab9-Criteria
            isValid = doTi9Edits();
		return isValid;
	}

   // Global Edits
	public void doGlobalEdits() {
		setMessage(null, IMessageProvider.INFORMATION); // clear any messages
		// If tab 1 fails, tab 1 is brought forward and its global edits run a second time. This
		// sets the error message and lights again after the tab switch.
		if (!doTi1GlobalEdits()) {
			tf.setSelection(ti1);
			doTi1GlobalEdits();
		}
	}
	public boolean doTi1GlobalEdits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                      // clear any error message
		setMessage(null);

		errmsg = editor.doTi1GlobalEdits();         // global edits for tab 1
        newJobNameImage.setImage(getLight(editor.jobNameLight));  
        ti1.setImage(getLight(editor.getTi1Light()));
		// The editor returns an empty string when there are no errors. A null return would throw
		// here.
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
		}
		return(isValid);
	}
		
	/**
	 * Checks the tab 1 fields and sets each light.
	 */
	public boolean doTi1Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                  // clear any error message
		setMessage(null);

		errmsg = editor.doTi1Edits();           // field edits for tab 1
		newProcessIdImage.setImage(getLight(editor.processIdLight));  // populate error lights
		newJobNameImage.setImage(getLight(editor.jobNameLight));  
		newSystemImage.setImage(getLight(editor.systemLight));
		newStepNbrImage.setImage(getLight(editor.stepNbrLight));
		newProgNameImage.setImage(getLight(editor.progNameLight));
		newStepNameImage.setImage(getLight(editor.stepNameLight));
		newProcStepImage.setImage(getLight(editor.procStepLight));
		newDescrImage.setImage(getLight(editor.descrLight));
		newSamplesImage.setImage(getLight(editor.samplesLight));
		newDurationImage.setImage(getLight(editor.durationLight));
		newDelaySamplingImage.setImage(getLight(editor.delaySamplingLight));
		newNotifyImage.setImage(getLight(editor.notifyLight));
		newExpDaysImage.setImage(getLight(editor.expdaysLight));

		newUssObsImage.setImage(getLight(editor.ussobsLight));
		// The sampling rate text is overwritten with the editor's value on every edit pass.
		newSamplingRate.setText(editor.samplingrate);
        
		ti1.setImage(getLight(editor.getTi1Light()));
		
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
		}

		// Validate ProcessID thru ping call.
		if (isValid)
			if (!newProcessId.getText().isEmpty())
				runPing(job_getpidinfo);

		return(isValid);
	}

	public boolean doTi2Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                // clear any error message
		setMessage(null);

		errmsg = editor.doTi2Edits();         // field edits for tab 2 

		newDb2iMaxImage.setImage(getLight(editor.db2imaxLight));
		newImsiMaxImage.setImage(getLight(editor.imsimaxLight));  
		newMqiMaxImage.setImage(getLight(editor.mqimaxLight));
		newArgDsnImage.setImage(getLight(editor.argdsnLight));
		ti2.setImage(getLight(editor.getTi2Light()));
		ti2.setImage(getLight(editor.getTi2Light()));
		if (errmsg.length() > 0)  {
			// When the editor marks its message as a warning, it is shown as a warning instead of
			// an error. The tab still returns invalid.
			if (editor.ti2msgtyp.equalsIgnoreCase("WARNING"))
				setMessage(errmsg, IMessageProvider.WARNING);
			else
				setMessage(errmsg, IMessageProvider.ERROR);
			isValid = false;
  		}

		if (isValid) {
			// The directory and library check job runs only when the field edits pass and the
			// editor asks for it.
			if ( editor.zosvalidatedirslibs ) {
				runPing(job_validatedirslibs);
			}
			
		}
		return(isValid);
	}

	public boolean doTi3Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                // clear any error message
		setMessage(null);

		errmsg = editor.doTi3Edits();         // field edits for tab 3 

		ti3.setImage(getLight(editor.getTi3Light()));
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
	    }
		return(isValid);
	}

	public boolean doTi4Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                // clear any error message
		setMessage(null);

		errmsg = editor.doTi4Edits();         // field edits for tab 4 

		newPrefixImage.setImage(getLight(editor.prefixLight));
		ti4.setImage(getLight(editor.getTi4Light()));
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
	    }
		return(isValid);
	}

	/**
	 * Checks the tab 5 fields, sets their lights, and updates the selected extractors to match the
	 * chosen subsystem.
	 */
	public boolean doTi5Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                // clear any error message
		setMessage(null);

		errmsg = editor.doTi5Edits();         // field edits for tab 5

		newCicsTranImage.setImage(getLight(editor.cicsTranLight));
		newCicsTermImage.setImage(getLight(editor.cicsTermLight));
		newCicsProgImage.setImage(getLight(editor.cicsProgLight));

		newImsTranImage.setImage(getLight(editor.imstranLight));
		newImsProgramImage.setImage(getLight(editor.imsprogramLight));
		newImsUseridImage.setImage(getLight(editor.imsuseridLight));
	    newImsSubsystemImage.setImage(getLight(editor.imssubsystemLight));
	    // A red IMS subsystem light moves focus to that field. The plex group check runs after it,
	    // so when both are red, focus ends on the plex group.
	    if (editor.imssubsystemLight == editor.redLight)
	    	newImsSubsystem.setFocus();

	    newImsMassTranImage.setImage(getLight(editor.imsmasstranLight));
		newImsplexGroupImage.setImage(getLight(editor.imsplexgroupLight));
	    if (editor.imsplexgroupLight == editor.redLight)
	    	newImsplexGroup.setFocus();

		newDb2SubsystemImage.setImage(getLight(editor.db2subsystemLight));
		newDb2SchemaImage.setImage(getLight(editor.db2schemaLight));
		newDb2NameImage.setImage(getLight(editor.db2nameLight));
		newDb2CorrIdImage.setImage(getLight(editor.db2corridLight));
		newDb2EndUserIdImage.setImage(getLight(editor.db2enduseridLight));
		newDb2WkstnIdImage.setImage(getLight(editor.db2wkstnidLight));

		newWasReqImage.setImage(getLight(editor.wasReqLight));
		newWasAppImage.setImage(getLight(editor.wasAppLight));
		newWasOrigImage.setImage(getLight(editor.wasOrigLight));
		newWasOrigTypeImage.setImage(getLight(editor.wasOrigTypeLight));
		newWasFexImage.setImage(getLight(editor.wasFexLight));

		newWlpReqImage.setImage(getLight(editor.wlpReqLight));
		newWlpOrigImage.setImage(getLight(editor.wlpOrigLight));
		newWlpOrigTypeImage.setImage(getLight(editor.wlpOrigTypeLight));

		ti5.setImage(getLight(editor.getTi5Light()));
		
		// Only the first selected radio in this chain adds its extractor, and only when the whole
		// tab is green.
		if (newCicsRadio.getSelection()) {
			if ( editor.ti5Light == editor.greenLight ) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_CICS);
				refreshExtractors();
			}
		} else if (newDb2Radio.getSelection()) {
			if ( editor.ti5Light == editor.greenLight ) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
				refreshExtractors();
			} else {
				// For a mass observation, a DB2 tab that is not green still switches the extractor
				// set. The IMS and CICS extractors are removed, DB2 is added and then selected.
				if (isMass) {
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_IMSI);
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_IMS);
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_CICSI);
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_CICS);
					extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
					selectExtractor();
					refreshExtractors();
				}
			}
		} else if (newDdfRadio.getSelection()) {
			if ( editor.ti5Light == editor.greenLight ) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2I);
				refreshExtractors();
			}
		} else if ( newWasRadio != null ) {
			if ( newWasRadio.getSelection() & editor.ti5Light == editor.greenLight) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_WAS);
				refreshExtractors();
			}
		} else if (newWlpRadio != null) {
			if ( newWlpRadio.getSelection() & editor.ti5Light == editor.greenLight) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_WLP);
				refreshExtractors();
			}						
		} else if (newImsRadio.getSelection()) {
			if ( editor.ti5Light == editor.greenLight ) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMS);
				refreshExtractors();
			} else {
				// For a mass observation, IMSI replaces the CICS, CICSI and DB2 extractors even
				// though the tab is not green.
				if (isMass && newImsRadio.getSelection()) {
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_CICSI);
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_CICS);
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_DB2);
					extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMSI);
					selectExtractor();
					refreshExtractors();
				} else {
					Integer ti5Light = editor.ti5Light;
					Integer transparentLight = editor.transparentLight;
				}
			}
		}
		
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
	    }
		return(isValid);
	}
	
	public boolean doTi7Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                // clear any error message
		// Instruction text already in the message area is kept. Any other message is cleared.
		if (!getMessage().contains(Messages.getString("NewObservationDialog.Instructions"))) {
			setMessage(null);
		}

		errmsg = editor.doTi7Edits();         // field edits for tab 7

		newSchdDateImage.setImage(getLight(editor.schdDateLight));
		newRepeatTimesImage.setImage(getLight(editor.repeatTimesLight));
		newRepeatIntervalImage.setImage(getLight(editor.repeatIntervalLight));
		
		ti7.setImage(getLight(editor.getTi7Light()));
		
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
	    }
		return(isValid);
	}

}
