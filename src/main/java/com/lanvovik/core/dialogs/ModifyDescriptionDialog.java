/*
 * Shows the description and three note fields of one observation, checks the description, and
 * sends the edited values as a modify request. The constructor looks up the observation and
 * formats its request number, and createDialogArea fills the text fields from that observation. On
 * OK, chkComplete runs chkObsDescription, which reports problems through the shared errmsg field.
 * Only if that check passes does updateDescription build a parameter string in the plugin
 * session's shared commandLine and hand it to an ObservationRequestJob. Cancel closes the dialog
 * without sending anything.
 */
package com.lanvovik.core.dialogs;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.ObservationRequestJob;
import com.lanvovik.core.models.ObservationsModel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ModifyDescriptionDialog extends Dialog {
	Constants constants = new Constants();
    Composite content;
    Composite descriptioncomp;
    Shell shell;
    Shell dialogshell;
    Button okButton;

    /**
     * reqnum is the numeric request number; sreqnum is the same value formatted with
     * constants.reqdecfmt and is used in the shell title.
     */
    private int reqnum = 0;
	String sreqnum = "";

    ObservationsModel observation;

    /**
     * These fields are created in createDialogArea, so they are null until the dialog area is
     * built; updateDescription reads them after validation.
     */
    public Text obsDescription;
    public Text obsNotes1;
    public Text obsNotes2;
    public Text obsNotes3;

	/**
	 * An empty errmsg means validation passed; chkComplete resets it before each check.
	 */
	String errmsg = "";
    private static String DESCRIPTION_LABEL = Messages.getString("ModifyDescriptionDialog.Label.Description"); //$NON-NLS-1$
    
	public ModifyDescriptionDialog(Shell parentShell, int reqnum) {
		super(parentShell);
		shell = parentShell;
		this.reqnum = reqnum;
		sreqnum = constants.reqdecfmt.format(reqnum);
		// The position of reqnum in the observationId list is used to index the observations list,
		// so the two lists must be kept in the same order.
		observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(reqnum));
	}

	// Configure the shell
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);	
		String msg = Messages.getString("ModifyDescriptionDialog.ShellTitle"); //$NON-NLS-1$
		// The "#reqnum" placeholder in the translated title is replaced with the formatted request
		// number.
		msg = msg.replace("#reqnum", sreqnum); //$NON-NLS-1$
		newShell.setText(msg);
		newShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
	}

	// Create custom dialog area
	@Override
	protected Control createDialogArea(Composite parent) {

		dialogshell = parent.getShell();
		this.content = parent;
		
		((GridLayout)content.getLayout()).numColumns = 2;

		// Label composite
		Composite labelcomp = new Composite(content, SWT.NONE);
		GridData labelcompData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		labelcomp.setLayoutData(labelcompData);
		labelcomp.setLayout(new GridLayout(1, false));
		
		// Instruction Label
		Label instructionLabel = new Label(labelcomp, SWT.NONE);
		instructionLabel.setText(Messages.getString("ModifyDescriptionDialog.TitleMessage")); //$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, true, false, 1, 1);
		gd.horizontalIndent = 5;
		instructionLabel.setLayoutData(gd);

		// Create group to hold the Description fields
		descriptioncomp = new Group(content, SWT.NONE);
		((Group) descriptioncomp).setText(""); //$NON-NLS-1$
		descriptioncomp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1));
		// The two-column grid pairs each label with its text field, row by row.
		descriptioncomp.setLayout(new GridLayout(2, false));

		// Description Label
		Label obsDescriptionLabel= new Label(descriptioncomp, SWT.NONE);
		obsDescriptionLabel.setText(DESCRIPTION_LABEL);
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		gd.heightHint = 35;
		obsDescriptionLabel.setLayoutData(gd);
		obsDescription = new Text(descriptioncomp, SWT.BORDER);
		obsDescription.setText(observation.description);
		// Each of the four fields is limited to 48 characters.
		obsDescription.setTextLimit(48);
		gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.widthHint = 400;
		obsDescription.setLayoutData(gd);
		
		// Notes1 Label
		Label notes1Label = new Label(descriptioncomp, SWT.NONE);
		notes1Label.setText(Messages.getString("ModifyDescriptionDialog.Label.Notes")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		notes1Label.setLayoutData(gd);
		obsNotes1 = new Text(descriptioncomp, SWT.BORDER);
		obsNotes1.setText(observation.notes1);
		obsNotes1.setTextLimit(48);
		gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.widthHint = 400;
		obsNotes1.setLayoutData(gd);
				
		// Notes2 Label
		Label notes2Label= new Label(descriptioncomp, SWT.NONE);
		// The Notes2 and Notes3 labels get no text, so their fields line up under the Notes1 field
		// in the second column.
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		notes2Label.setLayoutData(gd);
		obsNotes2 = new Text(descriptioncomp, SWT.BORDER);
		obsNotes2.setText(observation.notes2);
		obsNotes2.setTextLimit(48);
		gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.widthHint = 400;
		obsNotes2.setLayoutData(gd);
						
		// Notes3 Label
		Label notes3Label= new Label(descriptioncomp, SWT.NONE);
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		notes3Label.setLayoutData(gd);
		obsNotes3 = new Text(descriptioncomp, SWT.BORDER);
		obsNotes3.setText(observation.notes3);
		obsNotes3.setTextLimit(48);
		gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.widthHint = 400;
		obsNotes3.setLayoutData(gd);

		return (parent);

	}

	// Create button bar
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// The buttons go into a composite inside content rather than the button-bar parent passed
		// in, so they sit in the same grid as the fields.
		Composite client = new Composite(content, SWT.NONE);

		GridLayout layout = new GridLayout(1, false);
		client.setLayoutData(new GridData(SWT.END, 
				SWT.BOTTOM, true, false, 1, 1));
		
		client.setLayout(layout);
		
		okButton = createButton(client, IDialogConstants.OK_ID, Messages.getString("ModifyDescriptionDialog.Button.Text.Ok"), true); //$NON-NLS-1$

		createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("ModifyDescriptionDialog.Button.Text.Cancel"), false); //$NON-NLS-1$
		
		// A relayout is needed because this composite is added after the dialog area was first
		// laid out.
		content.layout(false);
		
		return;
		
	}

	//OK button pressed
	@Override
	public void okPressed() {

		// check if the entered data is valid
		if (chkComplete()) {

			// The update runs before close, so the text widgets still exist when their values are
			// read.
			updateDescription();
			
			// no errors found...OK processing
			setReturnCode(Window.OK);
			close();
		}

	}

	@Override
	public void cancelPressed() {

		setReturnCode(Window.CANCEL);

		close();
		super.cancelPressed();

	}

	/**
	 * Returns false and shows an error box whenever errmsg is set, leaving the dialog open with
	 * the user's input intact.
	 */
	public boolean chkComplete() {
		boolean isComplete = true;
		errmsg = "";

		if (!chkObsDescription()) {
			isComplete = false;
		}
		
		if (errmsg.length() > 0) {
			showMessage("error", Messages.getString("ModifyDescriptionDialog.DialogTitle"), errmsg); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return isComplete;
		
	}

	private boolean chkObsDescription() {
		boolean isValid = true;
		// Validate description
		if (!obsDescription.getText().isEmpty()) {
			// Double quotes are replaced with single quotes in the widget itself, so the value
			// sent later is the corrected text.
			obsDescription.setText(obsDescription.getText().replaceAll("\"", "'")); //$NON-NLS-1$ //$NON-NLS-2$
			// This length check applies only when the DescReqd property is set, and it counts
			// untrimmed text. For example, "abc" (3 characters) fails, while "abcdefgh" (8
			// characters) passes.
			if ((CorePlugin.getDefault().getStcProperties().PABENT_FLAGS3_DescReqd) 
					& (obsDescription.getText().length() < 8)) {
				errmsg = Messages.getString("ModifyDescriptionDialog.chkDescr.TooSmall"); //$NON-NLS-1$
			}
		} else {
			// An empty description is rejected only when the observation has a job name and the
			// DescReqd property is set; otherwise an empty description is accepted.
			if (!observation.jobname.isEmpty() && (CorePlugin.getDefault().getStcProperties().PABENT_FLAGS3_DescReqd)) {
				errmsg = Messages.getString("ModifyDescriptionDialog.chkDescr.DescrRequired"); //$NON-NLS-1$
			}
		}
		
		// Any error message means the description is invalid
		if (errmsg.length() > 0) {
			isValid = false;
		}
		else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Any msgtype other than "error" (matched case-insensitively) opens an information box; both
	 * kinds of box are parented on the shell given to the constructor.
	 */
	private void showMessage(String msgtype, String title, String message) {
		if (msgtype.equalsIgnoreCase("error")) { //$NON-NLS-1$
			 MessageDialog.openError(shell, title, message);	
		}
		else {
			MessageDialog.openInformation(shell, title, message);			
		}
	}

    private void logMessage(char loglevel, String logstr) {
    	// Each message goes to standard output first and then to the plugin log at the level
    	// chosen by the character; unrecognized characters log at debug.
    	System.out.println("ModifyDescriptionDialog - " + logstr); //$NON-NLS-1$
    	switch (loglevel) {
        case 'E' : CorePlugin.getDefault().log.error(logstr);
        	break;
        case 'I' : CorePlugin.getDefault().log.info(logstr);
        	break;
        case 'W' : CorePlugin.getDefault().log.warn(logstr);
        	break;
        default  : CorePlugin.getDefault().log.debug(logstr);
        	break;
    	}
	}

    // Strip a certain character from the front of the string passed in.
    public String stripChar(String val, char stripchar) {
        // Traces: stripChar("00042",'0') gives "42"; stripChar("000",'0') finds no other
        // character, leaves strippedval empty and returns the last "0"; if stripchar does not
        // occur, or val is empty, val is returned unchanged.
        String strippedval = ""; //$NON-NLS-1$
        if (val.indexOf(stripchar) < 0) {
        	return(val);
        }
        
        for (int i=0; i<val.length(); i++) {
       		if (val.charAt(i) != stripchar) {
       			strippedval = val.substring(i, val.length());
       			break;
       		}
        }

        if (strippedval.length() <= 0) {
			// Must be all character stripped off. Return the last character in the field.
        	strippedval = val.substring(val.length()-1);
        }
		
        return(strippedval);
    }

    private void updateDescription() {
    	// Process the data entered
    	String sreqnum = constants.reqdecfmt.format(reqnum);
	    String jobname = observation.jobname;
	    String ownedby = observation.ownedby;
	    String valsystem = observation.system;
	    
	    // commandLine is shared session state; clearing it first means only the parameters built
	    // below are read back at the end.
	    CorePlugin.getDefault().session.commandLine = ""; //$NON-NLS-1$

	    System.out.println("buildMessage: Reqnum " + sreqnum); //$NON-NLS-1$
    	CorePlugin.getDefault().session.buildCommandParm("REQNUM", sreqnum); //$NON-NLS-1$
	    
	    System.out.println("buildMessage: Jobname " + jobname); //$NON-NLS-1$
    	CorePlugin.getDefault().session.buildCommandParm("JOBNAME", jobname); //$NON-NLS-1$

    	System.out.println("buildMessage: Description " + obsDescription.getText().trim()); //$NON-NLS-1$
    	// The description and notes values are trimmed before sending, while the validation length
    	// check used untrimmed text.
    	String descr = obsDescription.getText().trim();
    	CorePlugin.getDefault().session.buildCommandParm("DESCR", descr); //$NON-NLS-1$

    	System.out.println("buildMessage: Notes1 " + obsNotes1.getText().trim()); //$NON-NLS-1$
    	String notes1 = obsNotes1.getText().trim();
    	CorePlugin.getDefault().session.buildCommandParm("NOTES1", notes1); //$NON-NLS-1$

    	System.out.println("buildMessage: Notes2 " + obsNotes2.getText().trim()); //$NON-NLS-1$
    	String notes2 = obsNotes2.getText().trim();
    	CorePlugin.getDefault().session.buildCommandParm("NOTES2", notes2); //$NON-NLS-1$
    	
    	System.out.println("buildMessage: Notes3 " + obsNotes3.getText().trim()); //$NON-NLS-1$
    	String notes3 = obsNotes3.getText().trim();
    	CorePlugin.getDefault().session.buildCommandParm("NOTES3", notes3); //$NON-NLS-1$

	    String commandParms = CorePlugin.getDefault().session.commandLine;
	    
	    // Process the update request
	    ObservationRequestJob zosrequestjob = new ObservationRequestJob(shell);
	    zosrequestjob.reqnum = reqnum;
	    zosrequestjob.apaParms = commandParms;
	    zosrequestjob.apaRequest = constants.ACTION_MODIFY;
	    zosrequestjob.apaRequestTitle = Messages.getString("ModifyDescriptionDialog.Mod.Action.Text"); //$NON-NLS-1$
	    zosrequestjob.ownedby = ownedby;
		zosrequestjob.validateSystem = valsystem;
	    zosrequestjob.runObservationRequestJob();
	    
	    return;
	}
    
}
