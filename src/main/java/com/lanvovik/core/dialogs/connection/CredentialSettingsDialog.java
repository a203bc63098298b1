/*
 * Collects a credential name, user id and masked password in a modal JFace dialog, checks them on
 * OK, and stores the results in public fields that the caller reads after the dialog closes. A
 * caller may set credentialName and userId before opening the dialog to prefill them.
 * createDialogArea builds the form, createButtonsForButtonBar puts the buttons inside the same
 * area, and okPressed runs chkComplete before copying widget text into the fields. The check
 * methods pass their result through the shared errmsg field, which chkComplete shows in an error
 * box when it is not empty.
 */
package com.lanvovik.core.dialogs.connection;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CredentialSettingsDialog extends Dialog {

	Constants constants = new Constants();
	Composite content, credentialcomp;
	Group logingroup, connectgroup;
	Shell shell, dialogshell;
	Button okButton;
	public Text credentialNameText, userIdText, passwordText;
	String errmsg = "";
	
	private static String CREDENTIALNAME_LABEL = Messages.getString("CredentialSettings.Label.CredentialName"); //$NON-NLS-1$
	private static String USERID_LABEL = Messages.getString("CredentialSettings.Label.Userid"); //$NON-NLS-1$
	private static String PASSWORD_LABEL = Messages.getString("CredentialSettings.Label.Password"); //$NON-NLS-1$

	/**
	 * setCredentialVars fills these from the widgets on OK. credentialName and userId also seed
	 * the text fields when the dialog area is built, so set them before open to prefill the form.
	 */
	public String credentialName="", userId="", decodedPsw="", encodedPsw="", credentialid = "";
	public boolean savePsw=false;
	/**
	 * Built on OK as "name|userid|savePsw|". chkCredentialName and chkConnectionId both reject
	 * '|', so the fields stay separable.
	 */
	public String credential = "";
	public boolean showPsw = true;
	
	boolean buttonclicked = false;
	/**
	 * Character class matching a single '|'. chkConnectionId uses it to reject user ids that
	 * contain the credential separator.
	 */
	String styleDelimiter1 = "[|]";
	Pattern s1 = Pattern.compile(styleDelimiter1);

	public CredentialSettingsDialog(Shell parentShell) {
		super(parentShell);
		shell = parentShell;
	}
	
	protected void configureShell(Shell shell) {
	    super.configureShell(shell);
        shell.setText(Messages.getString("CredentialSettingsDialog.ShellTitle")); //$NON-NLS-1$
        // Fixed screen position in pixels, not centred on the parent.
        shell.setLocation(385, 235);
   		shell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
	}
	
	protected Control createDialogArea(Composite parent) {

		dialogshell = parent.getShell();
		content = parent;
		
		GridData gd1;
		GridData gd2;
		((GridLayout)content.getLayout()).numColumns = 2;
		gd2 = new GridData(SWT.BEGINNING, SWT.FILL, true, true, 2, 1);
		gd2.widthHint = 340;
		content.setLayoutData(gd2);
		
		credentialcomp = new Composite(content, SWT.NONE);
		credentialcomp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		credentialcomp.setLayout(new GridLayout(2, false));

		Label instr = new Label(credentialcomp, SWT.WRAP);
		instr.setText(Messages.getString("CredentialSettingsDialog.Label.Instructions")); //$NON-NLS-1$
		gd2 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gd2.heightHint = 40;
		gd2.widthHint = 340;
		instr.setLayoutData(gd2);
		
		//========================================================
		// Credential Name
		//========================================================
		Label credentialNameLabel = new Label(credentialcomp, SWT.NONE);
		credentialNameLabel.setText(CREDENTIALNAME_LABEL+": ");//$NON-NLS-1$
		gd1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd1.horizontalIndent = 5;
		credentialNameLabel.setLayoutData(gd1);

		credentialNameText = new Text(credentialcomp, SWT.BORDER);
		credentialNameText.setText(credentialName);
		gd1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		credentialNameText.setLayoutData(gd1);
		credentialNameText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
			}
	   	});
		credentialNameText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e){
				credentialNameText.setText(credentialNameText.getText());
			}
		});

		//========================================================
		// User Id
		//========================================================
		Label userIdLabel = new Label(credentialcomp, SWT.NONE);
		userIdLabel.setText(USERID_LABEL+": ");//$NON-NLS-1$
		gd1 = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		gd1.horizontalIndent = 5;
		userIdLabel.setLayoutData(gd1);

		userIdText = new Text(credentialcomp, SWT.BORDER);
		userIdText.setText(userId);
		// Typing stops at eight characters, and losing focus then trims spaces from both ends.
		userIdText.setTextLimit(8);
		gd1 = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		gd1.minimumWidth=100;
		userIdText.setLayoutData(gd1);
		userIdText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e){
				userIdText.setText(userIdText.getText().trim());
			}
		});
		userIdText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			// Each key release in the user id overwrites whatever is in the credential name, so
			// editing the id after the name discards a custom name.
			public void keyReleased(KeyEvent e) {
				// Mirror the user id into the credential name
				credentialNameText.setText(userIdText.getText());
			}
	   	});
		
		//========================================================
		// Connection Password
		//========================================================
		Label connectionPswLabel = new Label(credentialcomp, SWT.NONE);
		connectionPswLabel.setText(PASSWORD_LABEL+": ");//$NON-NLS-1$
		gd1 = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		gd1.horizontalIndent = 5;
		connectionPswLabel.setLayoutData(gd1);

		passwordText = new Text(credentialcomp, SWT.BORDER);
		// The password is never prefilled from decodedPsw or encodedPsw; it is only read back on
		// OK.
		passwordText.setEchoChar('*');
		gd1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		passwordText.setLayoutData(gd1);
		passwordText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e){
				passwordText.setText(passwordText.getText());
			}
		});
		passwordText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
			}
	   	});
		
		// Focus starts on the user id, whose typing also fills the credential name.
		userIdText.setFocus();
		content.layout(false);
		return parent;
	}
	
	//========================================================================================
	// Overridden to provide a different layout to the dialog buttons
	//========================================================================================
	protected void createButtonsForButtonBar(Composite parent) {

		GridData gd2;
		// The buttons go into a new composite inside content rather than into the button-bar
		// parent, so they sit right-aligned under the form across both columns.
		Composite client = new Composite(content, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		gd2 = new GridData(SWT.TRAIL, SWT.BOTTOM, true, true, 2, 1);
		client.setLayoutData(gd2);
		client.setLayout(layout);
		
		okButton = createButton(client, IDialogConstants.OK_ID, Messages.getString("CredentialSettings.Button.Text.Ok"), true); //$NON-NLS-1$
		createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("CredentialSettings.Button.Text.Cancel"), false); //$NON-NLS-1$

		buttonclicked = false;

		content.layout(false);
	}
	
	//========================================================================================
	// Overridden to write out the data and close the dialog.
	//========================================================================================
	public void okPressed() {
		// When a check fails, its error has already been shown and the dialog stays open.
		// setCredentialVars must run before close, because close disposes the Text widgets it
		// reads.
		if (chkComplete()) {
			setCredentialVars();
			setReturnCode(OK);
			close();
		}
	}
	
	//========================================================================================
	// Overridden to close the dialog
	//========================================================================================
	public void cancelPressed() {
		// Callers of open see the CANCEL return code.
		setReturnCode(CANCEL);
		close();
		super.cancelPressed();
	}

	private void setCredentialVars() {

		this.credentialName = credentialNameText.getText().trim();
		this.userId = userIdText.getText().trim();
		this.decodedPsw = passwordText.getText();

		// With name "dev", id "USER1" and savePsw false, this yields "dev|USER1|false|". The
		// dialog never changes savePsw, so it is whatever the caller set.
		this.credential = credentialName + "|" + userId + "|" + savePsw + "|";
		// A caller-supplied id is kept as is; only an empty id gets a generated one.
		if (this.credentialid.length() > 0) {
			System.out.println("credential id: " + this.credentialid + ":" + this.credential);
		}else {
			int hc = this.hashCode();
			int cnt = 0;
			// cnt is always 1 here, so a hash code of -12345 gives the id "12345_1". The id
			// depends only on this dialog instance's hash code.
			String cred = Integer.toString(Math.abs(hc)) + "_" + ++cnt;
			this.credentialid = cred;
			System.out.println("credential id: " + this.credentialid + ":" + this.credential);
		}
	}
	
	//================================================================================
	// Check that all the variables have valid values
	//================================================================================
	public boolean chkComplete() {
		// The checks run in order and stop at the first failure, so only one message is shown at a
		// time. errmsg is cleared first so that a message from an earlier OK attempt does not
		// carry over.
		boolean isComplete = true;
		errmsg = "";

		if (!chkCredentialName()) {
			isComplete = false;
		}else if (!chkConnectionId()) {
			isComplete = false;
		}else if (!chkConnectionPsw()) {
			isComplete = false;
		}
		if (errmsg.length() > 0) {
			showMessage("error", Messages.getString("CredentialSettingsDialog.MessageDialog.errorTitle"), errmsg);//$NON-NLS-1$ $NON-NLS-2$
		}
		return isComplete;
	}
	//=========================================================================================================================
	// Credential name validate
	//=========================================================================================================================
	private boolean chkCredentialName() {
		boolean isValid = true;
		// chkMandatory writes errmsg itself and returns it, so this assignment and the field
		// agree. The character check only runs when the name is not empty.
		errmsg = chkMandatory(credentialNameText.getText().trim(), CREDENTIALNAME_LABEL);
		if (errmsg.length() <= 0) {
			// chkWindowsName returns its own local message, which replaces the empty errmsg here.
			errmsg = chkWindowsName(credentialNameText.getText().trim(), CREDENTIALNAME_LABEL);
		}
		if (errmsg.length() > 0) {
			isValid = false;
		}
		return isValid;
	}
	
	//=========================================================================================================================
	// Connection ID validate
	//=========================================================================================================================
	private boolean chkConnectionId() {
		boolean isValid = true;
		errmsg = chkMandatory(userIdText.getText().trim(), USERID_LABEL);
		// The '|' pattern runs only on a non-empty id. The other characters rejected for the
		// credential name are allowed in the user id.
		if (errmsg.length() <= 0 && s1.matcher(userIdText.getText().trim()).find()) {
			errmsg = USERID_LABEL+Messages.getString("CredentialSettingsDialog.chkWindowsName.Invalid");
		}
		if (errmsg.length() > 0) {
			isValid = false;
		}
		return isValid;
	}
	//=========================================================================================================================
	// Connection password validate
	//=========================================================================================================================
	private boolean chkConnectionPsw() {
		boolean isValid = true;
		
		// No password rule is checked; the result only reflects errmsg. errmsg is empty whenever
		// chkComplete reaches this method, so an empty password passes.
		if (errmsg.length() > 0) {
			isValid = false;
		}
		return isValid;
	}
	
	//=========================================================================================================================
	// VALIDATE MANDATORY
	//=========================================================================================================================
	private String chkMandatory(String val, String varname) {
		// On empty input this overwrites the errmsg field with the mandatory message followed by
		// the label. On non-empty input it returns the field unchanged, so callers must have
		// cleared it first, as chkComplete does.
		if (val.length() <= 0) {
			errmsg = Messages.getString("LogonDialog.errorMessage.Mandatory") + varname;
		}
		return errmsg;
	}
	//=========================================================================================================================
	// VALIDATE INTEGER
	//=========================================================================================================================
	private String chkInteger(String val, String varname) {
		// Returns "" for a positive integer. "abc" gives the not-numeric message, and "0" or "-3"
		// gives the too-small message, each prefixed with the label.
		Integer ival = 0;
		String errmsg = "";
		try {
			ival = new Integer(val);
		}
		catch (NumberFormatException e) {
			errmsg = varname + Messages.getString("LogonDialog.chkInteger.NotNumeric");
			return errmsg;
		}
	
		if (ival <= 0) {
			errmsg = varname + Messages.getString("LogonDialog.chkInteger.ValueTooSmall");
			return errmsg;
		}
		return errmsg;
	}
	
	//=========================================================================================================================
	// VALIDATE WINDOWS NAME
	//=========================================================================================================================
	private String chkWindowsName(String val, String varname) {
		String errmsg = "";

		// Scans for the nine characters Windows forbids in file names and returns at the first
		// hit. An empty value returns "".
		char[] chars = val.toCharArray();
		for (int x=0; x<chars.length; x++) {
			char c = chars[x];
			if(c == '\\' || c == '/' || c == ':' || c == '*' || c == '?' || c == '"' || c == '<' || c == '>' || c == '|'){
				errmsg = varname+Messages.getString("CredentialSettingsDialog.chkWindowsName.Invalid");
				return errmsg;
			}
		}
		return errmsg;
	}

	//=========================================================================================================================
	// SHOW ERROR MESSAGE
	//=========================================================================================================================
	private void showMessage(String msgtype, String title, String message) {

		// Any msgtype other than "error" (compared case-insensitively) opens an information box.
		// Both boxes are parented on the shell given to the constructor.
		if (msgtype.equalsIgnoreCase("error")) { //$NON-NLS-1$
			MessageDialog.openError(shell, title, message);
		}else {
			MessageDialog.openInformation(shell, title, message);
		}
		return;
	}

    //=========================================================================================================================
    // Shell style of the dialog
    //=========================================================================================================================
    public int getShellStyle() {
        // SYSTEM_MODAL blocks input to other windows while the dialog is open. SHELL_TRIM adds the
        // title bar, close, minimise and maximise buttons, and resizing.
        return SWT.SYSTEM_MODAL | SWT.SHELL_TRIM | SWT.BORDER;
    }
    
    //========================================================================================
    // Write a message to the log file.
    //========================================================================================
	private void logMessage(char loglevel, String logstr) {
		
		// Each message goes to standard output with a class prefix and then to the plugin log.
		// 'I', 'W' and 'E' map to info, warn and error, and any other level character maps to
		// debug.
		System.out.println("CredentialSettingsDialog - " + logstr);
		switch (loglevel) {
			case 'I':
				CorePlugin.getDefault().log.info(logstr);
				break;
			case 'W':
				CorePlugin.getDefault().log.warn(logstr);
				break;
			case 'E':
				CorePlugin.getDefault().log.error(logstr);
				break;
			default:
				CorePlugin.getDefault().log.debug(logstr);
				break;
		}
	}
}
