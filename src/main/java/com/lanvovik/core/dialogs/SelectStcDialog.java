package com.lanvovik.core.dialogs;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.models.StcModel;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * popup dialog to select the startup stc
 */
public class SelectStcDialog extends Dialog {

	Composite content;
	Shell	  shell;
	Button 	  okButton;
	public Combo connectStc;
	private static String CONNECTSTC_LABEL = Messages.getString("SelectStcDialog.Label.StartupStc"); //$NON-NLS-1$
	
	String errmsg = "";
	String decodedPsw = "";
	boolean buttonclicked = false;

	Job jobLogon;

	/**
	 * initialize object
	 */
	public SelectStcDialog(Shell parentShell) {
		super(parentShell);
		shell = parentShell;
	} // InitDialog
	/********************************************************************** 
     * set the shell title
     **********************************************************************/
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("SelectStcDialog.ShellTitle")); //$NON-NLS-1$
    } // configureShell

	/********************************************************************** 
	 * build the dialog area with the stc selection combo
	 **********************************************************************/
	protected Control createDialogArea (Composite parent) {
		// Kept so createButtonsForButtonBar, which Dialog calls after this method, can put the OK
		// button inside this same grid.
		content = parent;
		((GridLayout)content.getLayout()).numColumns = 1;
		GridData gridData = new GridData (SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gridData.widthHint=250;
		content.setLayoutData (gridData);
		Label spacer = new Label(content, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.minimumHeight = 10;
		spacer.setLayoutData(gridData);

		// Options
		Label connectStcLabel = new Label(content, SWT.NONE);
		connectStcLabel.setText(CONNECTSTC_LABEL + ": "); //$NON-NLS-1$
		gridData = new GridData (SWT.CENTER, SWT.CENTER, true, false);
		connectStcLabel.setLayoutData (gridData);
	
		Label spacer2 = new Label(content, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.minimumHeight = 10;
		spacer2.setLayoutData(gridData);

		// Connectstcs
		connectStc = new Combo (content, SWT.READ_ONLY);
		StcModel stc = CorePlugin.getDefault().getStcModel();

		if (stc != null && stc.getChildren().size() > 0) {
			// Only the first child of the model is read; its children are the selectable entries,
			// listed by stcid in model order. A model without children leaves the combo empty.
			StcModel stcitems = stc.getChildren().get(0);
			for (int i = 0; i < stcitems.getChildren().size(); i++) {
				StcModel stcitem = stcitems.getChildren().get(i);
				connectStc.add(stcitem.stcid);
			} // each item
		} // stcModel loaded

		connectStc.select(0);
		// The first entry is stored at once, so pressing OK without touching the combo still
		// records a choice. The dialog returns no selection; the result lives only in the
		// "connectStc" preference.
		if (connectStc.getItemCount() > 0)
			CorePlugin.getDefault().getPreferenceStore().setValue("connectStc", connectStc.getText());
		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.minimumWidth = 125;
		connectStc.setLayoutData (gridData);
		connectStc.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				// Every selection overwrites the preference immediately, even if the dialog is
				// later closed without OK.
				CorePlugin.getDefault().getPreferenceStore().setValue("connectStc", connectStc.getText());
		}});
		
		connectStc.setFocus();
		// Returns the parent itself, so the dialog area and the button row share one composite.
		return parent;
	} // createDialogArea
	/********************************************************************** 
	 * The default dialog creates buttons in the row below this composite
	 * (Not side by side, inside this composite as we need).  So we override
	 * this method and add the buttons.
	 **********************************************************************/
	protected void createButtonsForButtonBar(Composite parent) {

		// Dialog add the buttons in a separate row, so add this composite
		// row so the buttons are in the same row.  Use 2 columns below
		Composite client = new Composite (content, SWT.NONE);
		GridLayout layout = new GridLayout (2, false);
		GridData gd = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1);
		client.setLayoutData(gd);
		client.setLayout(layout);

		okButton = createButton (client, IDialogConstants.OK_ID, Messages.getString("SelectStcDialog.Button.Text.Ok"), true); //$NON-NLS-1$
		buttonclicked = false;

	} // createButtonsForButtonBar
	/********************************************************************** 
	 * close the dialog with the ok return code
	 **********************************************************************/
	public void okPressed() {
		// set the return code to ok
		this.setReturnCode(OK);
		this.close();
	} // okPressed

	/**
	 * show the error/info message
	 */
	private void showMessage(String msgtype, String title, String message) {
		// Any type other than "error", in any case, shows an information box.
		if (msgtype.equalsIgnoreCase("error")) //$NON-NLS-1$
			MessageDialog.openError(shell, title, message);
		else
			MessageDialog.openInformation(shell, title, message);
	} // showMessage

	/********************************************************************** 
     * Overriding getShellStyle method
     **********************************************************************/
    public int getShellStyle() {
        // SYSTEM_MODAL blocks input to all other windows until this one closes.
        return (SWT.CLOSE | SWT.TITLE | SWT.BORDER
                 | SWT.SYSTEM_MODAL | SWT.MAX | SWT.MIN | SWT.RESIZE);
    }
 
	/**
	 * create the audit log records
	 */
	@SuppressWarnings("unused")
	private void logMessage(char loglevel, String logstr)	{
		
		String msg = "SelectStcDialog - " + logstr; //$NON-NLS-1$
		
		System.out.println(msg);

		// Only the upper case codes 'I', 'W' and 'E' are matched; any other character, lower case
		// included, logs at debug level.
		switch (loglevel)
		{
		default:
			CorePlugin.getDefault().log.debug(logstr);
			break;
		case 'I':
			CorePlugin.getDefault().log.info(logstr);
			break;
		case 'W':
			CorePlugin.getDefault().log.warn(logstr);
			break;
		case 'E':
			CorePlugin.getDefault().log.error(logstr);
			break;
		}
	}	// logMessage

} // class SelectStcDialog
