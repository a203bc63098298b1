package com.lanvovik.core.dialogs;

import com.lanvovik.core.CorePlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * dialog telling the user that updates are available
 */
public class UpdatesAvailableDialog extends Dialog {

	Composite content;
	Shell	  shell;
	Button 	  okButton;
	public    Button noMessageButton;

	String errmsg = "";
	String dlgui_version = "";
	String dlgui_fixpack = "";

	/**
	 * initialize object
	 */
	public UpdatesAvailableDialog(Shell parentShell, String dlgui_version, String dlgui_fixpack) {
		super(parentShell);
		this.shell = parentShell;
		this.dlgui_version = dlgui_version;
		this.dlgui_fixpack = dlgui_fixpack;
	} // InitDialog
	
	/********************************************************************** 
     * set the shell title
     **********************************************************************/
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("UpdatesAvailableDialog.ShellTitle"));
    } // configureShell

	/********************************************************************** 
	 * build the dialog area with the info image, message and checkbox
	 **********************************************************************/
	protected Control createDialogArea (Composite parent) {
		
		content = parent;
		((GridLayout)content.getLayout()).numColumns = 2;
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1);
		gridData.widthHint = 450;
		content.setLayoutData(gridData);

		Label spacer2 = new Label(parent, SWT.WRAP);
		spacer2.setText (""); 
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
		gridData.minimumHeight = 50;
		spacer2.setLayoutData(gridData);
		
		Image image = getInfoImage();
		Label imageLabel = new Label(parent, SWT.NONE);
		// Gives the image's transparent pixels the label's background.
		image.setBackground(imageLabel.getBackground());
		imageLabel.setImage(image);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		// This layout data replaces what GridDataFactory applied just above.
		gridData = new GridData(SWT.CENTER, SWT.BEGINNING, true, true, 1, 3);
		gridData.minimumWidth = 55;
		gridData.horizontalIndent = 10;
		imageLabel.setLayoutData(gridData);

		Label messageLabel = new Label(parent, SWT.WRAP);
		messageLabel.setText(getInfoMessage());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), SWT.DEFAULT).applyTo(messageLabel);

		Label spacer = new Label(parent, SWT.WRAP);
		spacer.setText (""); 
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		gridData.minimumHeight = 60;
		spacer.setLayoutData(gridData);

		// Do not show again
		noMessageButton = new Button(parent, SWT.CHECK);
		noMessageButton.setText(Messages.getString("UpdatesAvailableDialog.Checkbox.HideMessage"));
		gridData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, true, 1, 1);
		noMessageButton.setLayoutData(gridData);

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

		okButton = createButton (client, IDialogConstants.OK_ID, Messages.getString("UpdatesAvailableDialog.Button.Text.Ok"), true); //$NON-NLS-1$

	} // createButtonsForButtonBar

	//**********************************************************************
	//* builds the information message about the available updates
	//***********************************************************************
	private String getInfoMessage() {

		String message = Messages.getString("UpdatesAvailableDialog.Label.Text.Message");
		// dlgui_version must hold at least nine characters as three 3-digit fields, and
		// dlgui_fixpack at least five. With "001002003" and "00004" the parts become 1, 2, 3 and
		// 4.
		String version = stripChar(dlgui_version.substring(0, 3), '0');
		String release = stripChar(dlgui_version.substring(3, 6), '0');
		String modlevel = stripChar(dlgui_version.substring(6, 9), '0');
		String fixpack = stripChar(dlgui_fixpack.substring(0, 5), '0');

		message = message + " " + String.format("%s.%s.%s.%s", version, release, modlevel, fixpack);
		return message;

	} 

	//**********************************************************************
	//* strip leading occurrences of stripchar, keeping at least the last character
	//***********************************************************************
	public String stripChar(String val, char stripchar) {
		// Leading stripchar characters are removed, but at least one character is kept: "010"
		// gives "10", and "000" gives "0". A value without stripchar is returned unchanged.
		String strippedval = "";
		if (val.indexOf(stripchar) < 0)
			return(val);
		for (int i = 0; i < val.length(); i++) {
			if (val.charAt(i) == stripchar)
				continue;
			else {
				strippedval = val.substring(i, val.length());
				break;
			}
		} // for each character
		if (strippedval.length() <= 0)
			strippedval = val.substring(val.length()-1);
		return strippedval;
	} // straipChar
	
	//**********************************************************************
	//* Handle the button click events
	//***********************************************************************
	public void okPressed() {
		if (noMessageButton.getSelection())			// do not show message for current version
			CorePlugin.getDefault().getPreferenceStore().setValue("dlGui", dlgui_version + "." + dlgui_fixpack);
		// set the return code to ok
		this.setReturnCode(OK);
		this.close();
	} // okPressed

	/********************************************************************** 
     * Overriding getShellStyle method
     **********************************************************************/
    public int getShellStyle() {
        return (SWT.CLOSE | SWT.TITLE | SWT.BORDER
                 | SWT.SYSTEM_MODAL | SWT.MAX | SWT.MIN | SWT.RESIZE);
    }

    // Info Image
    public Image getInfoImage() {
        final Image[] image = new Image[1];
        // System images belong to the Display and must not be disposed by this dialog.
        image[0] = shell.getDisplay().getSystemImage(SWT.ICON_INFORMATION);
        return image[0];
    }
	
} // class UpdatesAvailableDialog
