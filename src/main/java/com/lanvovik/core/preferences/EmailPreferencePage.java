/*
 * Preference page for outgoing-mail settings: sender address, SMTP host, port, the SSL and
 * authentication flags, account, password and whether sticky notes are attached. createContents
 * fills each widget from the plugin preference store, and updatePrefs writes the trimmed widget
 * values back, encrypting the password with the account text. OK and Apply both call chkComplete
 * first and save only when it passes. The validators share the errmsg field: chkComplete clears
 * it, each check writes into it, and any message left at the end is shown in one error dialog.
 */
package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.EncryptDecrypt;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

public class EmailPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	PreferencesConstants pconstants = new PreferencesConstants();
	EncryptDecrypt encryptdecrypt = new EncryptDecrypt();
	/**
	 * Set in init from the plugin's reportsdoc.
	 */
	private static Document doc;
	
	/**
	 * These label texts are loaded once, when the class is initialised, and serve both as field
	 * captions and inside validation messages.
	 */
	private static String SENDEREMAIL_LABEL = Messages.getString("EmailPreferencePage.Label.SenderEmail");
	private static String SMTPADDRESS_LABEL = Messages.getString("EmailPreferencePage.Label.SmtpAddress");
	private static String SMTPPORT_LABEL = Messages.getString("EmailPreferencePage.Label.SmtpPort");
	private static String SMTPACCOUNT_LABEL = Messages.getString("EmailPreferencePage.Label.SmtpAccount");
	private static String SMTPPASSWORD_LABEL = Messages.getString("EmailPreferencePage.Label.SmtpPassword");

	private Text senderEmail;
	private Text stickyNotesFolder;
	private Text smtpAddress;
	private Text smtpPort;
	private Button smtpSsl;
	
	private Button smtpAuth;
	private Text smtpAccount;
	private Text smtpPassword;
	
	private Button attachStickyNotes;
	
	String decodedPsw = "";
	/**
	 * Holds the value updatePrefs writes for the password. It is reset to empty first, so a blank
	 * password is stored as an empty string.
	 */
	String encodedPsw = "";
	/**
	 * Shared by chkComplete and every validator. chkMandatory returns this field, so a message set
	 * earlier in one chkComplete pass is carried into the later checks.
	 */
	String errmsg = "";
	
	public void init(IWorkbench workbench) {
		// The page reads from and writes to the same CorePlugin store, so what updatePrefs saves
		// is what createContents shows the next time the page opens.
		setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
		EmailPreferencePage.doc = CorePlugin.getDefault().reportsdoc;
	}

	protected Control createContents(Composite parent) {
		// The help context id is the product extension's help plugin id followed by
		// ".preferences_EmailContext".
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CorePlugin.getDefault().productextension.getHelpPluginId() + ".preferences_EmailContext");
		Composite reportComp = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		reportComp.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		reportComp.setLayout(layout);
		
		Composite grpt = new Composite(reportComp, SWT.NONE);
		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		grpt.setLayoutData(gd1);
		grpt.setLayout(new GridLayout(2, false));
		
		// The three groups stack in reportComp's one-column layout. Each group has a three-column
		// grid, with a label in the first column and its field spanning the other two.
		Composite connectionGroup = new Group(reportComp, SWT.NONE);
		((Group) connectionGroup).setText(Messages.getString("EmailPreferencePage.GroupLabel.ConnectionDetails"));
		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		connectionGroup.setLayoutData(gd2);
		connectionGroup.setLayout(new GridLayout(3, false));
		
		Label senderEmailLabel = new Label(connectionGroup, SWT.NONE);
		senderEmailLabel.setText(SENDEREMAIL_LABEL + ":");
		GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		gd.minimumWidth = 50;
		senderEmailLabel.setLayoutData(gd);
		
		senderEmail = new Text(connectionGroup, SWT.BORDER);
		senderEmail.setText(CorePlugin.getDefault().getPreferenceStore().getString("senderEmail"));
		gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		senderEmail.setLayoutData(gd);
		senderEmail.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
			
		});
		senderEmail.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
			}
			
		});
		
		Label smtpAddressLabel = new Label(connectionGroup, SWT.NONE);
		smtpAddressLabel.setText(SMTPADDRESS_LABEL + ":");
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		smtpAddressLabel.setLayoutData(gd);

		smtpAddress = new Text(connectionGroup, SWT.BORDER);
		smtpAddress.setText(CorePlugin.getDefault().getPreferenceStore().getString("smtpAddress"));
		gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		smtpAddress.setLayoutData(gd);
		smtpAddress.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
			
		});
		smtpAddress.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
			}
			
		});

		Label smtpPortLabel = new Label(connectionGroup, SWT.NONE);
		smtpPortLabel.setText(SMTPPORT_LABEL + ":");
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		smtpPortLabel.setLayoutData(gd);

		smtpPort = new Text(connectionGroup, SWT.BORDER);
		smtpPort.setText(CorePlugin.getDefault().getPreferenceStore().getString("smtpPort"));
		// Five characters are enough for any TCP port number up to 65535; chkComplete separately
		// checks that the text is a positive integer.
		smtpPort.setTextLimit(5);
		gd = new GridData(SWT.BEGINNING, SWT.TOP, true, false, 2, 1);
		gd.widthHint = 60;
		smtpPort.setLayoutData(gd);
		smtpPort.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
			
		});
		smtpPort.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
			}
			
		});
		
		smtpSsl = new Button(connectionGroup, SWT.CHECK);
		smtpSsl.setText(Messages.getString("EmailPreferencePage.Checkbox.SmtpSsl"));
		smtpSsl.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("smtpSsl"));
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, true, 3, 1);
		smtpSsl.setLayoutData(gd);
		
		Composite secureServerGroup = new Group(reportComp, SWT.NONE);
		((Group) secureServerGroup).setText(Messages.getString("EmailPreferencePage.GroupLabel.SecureServerDetails"));
		GridData gd3 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		secureServerGroup.setLayoutData(gd3);
		secureServerGroup.setLayout(new GridLayout(3, false));
		
		smtpAuth = new Button(secureServerGroup, SWT.CHECK);
		smtpAuth.setText(Messages.getString("EmailPreferencePage.Checkbox.SmtpAuth"));
		smtpAuth.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("smtpAuth"));
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, true, 3, 1);
		gd.minimumHeight = 30;
		smtpAuth.setLayoutData(gd);
		// Toggling the checkbox changes only whether the fields are editable, not their content.
		// Text entered while authentication was on stays in the fields and is still validated and
		// saved.
		smtpAuth.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (smtpAuth.getSelection()) {
					smtpAccount.setEditable(true);
					smtpPassword.setEditable(true);
				} else {
					smtpAccount.setEditable(false);
					smtpPassword.setEditable(false);
				}
			}
			
		});
		
		Label smtpAccountLabel = new Label(secureServerGroup, SWT.NONE);
		smtpAccountLabel.setText(SMTPACCOUNT_LABEL + ":");
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		smtpAccountLabel.setLayoutData(gd);

		smtpAccount = new Text(secureServerGroup, SWT.BORDER);
		smtpAccount.setText(CorePlugin.getDefault().getPreferenceStore().getString("smtpAccount"));
		gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gd.horizontalIndent = 10;
		smtpAccount.setLayoutData(gd);
		smtpAccount.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
			
		});
		smtpAccount.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
			}
			
		});

		Label smtpPasswordLabel = new Label(secureServerGroup, SWT.NONE);
		smtpPasswordLabel.setText(SMTPPASSWORD_LABEL + ":");
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		smtpPasswordLabel.setLayoutData(gd);

		smtpPassword = new Text(secureServerGroup, SWT.BORDER);
		smtpPassword.setEchoChar('*');
		// The stored value is decrypted only when it is non-empty, using the stored account as the
		// second argument, the same way updatePrefs encrypted it; an empty stored value leaves the
		// field blank.
		if (CorePlugin.getDefault().getPreferenceStore().getString("smtpPassword").length() > 0) {
			smtpPassword.setText(EncryptDecrypt.textDecrypt(CorePlugin.getDefault().getPreferenceStore().getString("smtpPassword"), CorePlugin.getDefault().getPreferenceStore().getString("smtpAccount")));
		}
		gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gd.horizontalIndent = 10;
		smtpPassword.setLayoutData(gd);
		smtpPassword.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
			
		});
		smtpPassword.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
			}
			
		});

		// Applies the listener's editability rule to the loaded state, because setSelection above
		// does not fire selection events.
		if (smtpAuth.getSelection()) {
			smtpAccount.setEditable(true);
			smtpPassword.setEditable(true);
		} else {
			smtpAccount.setEditable(false);
			smtpPassword.setEditable(false);
		}
		
		Composite contentOptionsGroup = new Group(reportComp, SWT.NONE);
		((Group) contentOptionsGroup).setText(Messages.getString("EmailPreferencePage.GroupLabel.ContentOptions"));
		GridData gd5 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		contentOptionsGroup.setLayoutData(gd5);
		contentOptionsGroup.setLayout(new GridLayout(3, false));

		attachStickyNotes = new Button(contentOptionsGroup, SWT.CHECK);
		attachStickyNotes.setText(Messages.getString("EmailPreferencePage.Label.AttachStickyNotes"));
		attachStickyNotes.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("attachStickyNotes"));
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 3, 1);
		gd.minimumHeight = 30;
		attachStickyNotes.setLayoutData(gd);
		
		return reportComp;
	}

	protected void performDefaults() {
		senderEmail.setText(CorePlugin.getDefault().getPreferenceStore().getDefaultString("senderEmail"));
		smtpAddress.setText(CorePlugin.getDefault().getPreferenceStore().getDefaultString("smtpAddress"));
		smtpPort.setText(CorePlugin.getDefault().getPreferenceStore().getDefaultString("smtpPort"));
		smtpSsl.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("smtpSsl"));
		smtpAuth.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("smtpAuth"));
		// Editability follows the default authentication flag, as the listener would set it; the
		// reset values reach the store only after OK or Apply.
		smtpAccount.setEditable(smtpAuth.getSelection());
		smtpPassword.setEditable(smtpAuth.getSelection());
		smtpAccount.setText(CorePlugin.getDefault().getPreferenceStore().getDefaultString("smtpAccount"));
		// The default password string is placed in the field as it is, without decryption.
		smtpPassword.setText(CorePlugin.getDefault().getPreferenceStore().getDefaultString("smtpPassword"));
		attachStickyNotes.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("attachStickyNotes"));
	}
	
	@Override
	public boolean performOk() {
		// When the checks fail, false keeps the preference dialog open and nothing is saved;
		// otherwise super.performOk supplies the result after the store writes.
		if (chkComplete()) {
			updatePrefs();
			return super.performOk();
		} else {
			return false;
		}
	}

	@Override
	public void performApply() {
		// Saves only after a successful check; a failed check has already shown its message.
		if (chkComplete()) {
			updatePrefs();
		}
	}
	
	/**
	 * Writes every widget to the store. The account is written before the password, and the
	 * password is encrypted with that same trimmed account text.
	 */
	private void updatePrefs() {
		CorePlugin.getDefault().getPreferenceStore().setValue("senderEmail", senderEmail.getText().trim());
		CorePlugin.getDefault().getPreferenceStore().setValue("smtpAddress", smtpAddress.getText().trim());
		CorePlugin.getDefault().getPreferenceStore().setValue("smtpPort", smtpPort.getText().trim());
		CorePlugin.getDefault().getPreferenceStore().setValue("smtpSsl", smtpSsl.getSelection());
		CorePlugin.getDefault().getPreferenceStore().setValue("smtpAuth", smtpAuth.getSelection());
		CorePlugin.getDefault().getPreferenceStore().setValue("smtpAccount", smtpAccount.getText().trim());
		try {
			encodedPsw = "";
			if (smtpPassword.getText().trim().length() > 0) {
				encodedPsw = new String(EncryptDecrypt.textEncrypt(smtpPassword.getText().trim(), smtpAccount.getText().trim()));
			}
			CorePlugin.getDefault().getPreferenceStore().setValue("smtpPassword", encodedPsw);
		} catch (Exception ex) {
			ex.printStackTrace();
			String logstr = "updatePrefs: Error encoding password - " + ex;
			System.out.println("EmailPreferencePage - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		CorePlugin.getDefault().getPreferenceStore().setValue("attachStickyNotes", attachStickyNotes.getSelection());
	}
	
	/**
	 * Runs the checks in the order SMTP address, port, account, password, and stops at the first
	 * one that returns false; the error dialog opens whenever errmsg is non-empty at the end.
	 * Example: with authentication ticked and the account empty, the address and port checks pass,
	 * then chkSmtpAccount stores the PleaseProvide text followed by the account label and returns
	 * false, and that message is shown.
	 */
	public boolean chkComplete() {
		boolean isComplete = true;
		errmsg = "";
		if (!chkSmtpAddress()) {
			isComplete = false;
		} else if (!chkSmtpPort()) {
			isComplete = false;
		} else if (!chkSmtpAccount()) {
			isComplete = false;
		} else if (!chkSmtpPassword()) {
			isComplete = false;
		}
		if (errmsg.length() > 0) {
			showMessage("error", 
					Messages.getString("EmailPreferencePage.MessageDialog.errorTitle"), errmsg);
		}
		return isComplete;
	}
	
	/**
	 * The SMTP address is required only when a sender address has been entered; with an empty
	 * sender the address may be blank.
	 */
	private boolean chkSmtpAddress() {
		boolean isValid = true;
		if (senderEmail.getText().trim().length() > 0) {
			errmsg = chkMandatory(smtpAddress.getText().trim(), SMTPADDRESS_LABEL);
		}
		if (errmsg.length() > 0) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Runs chkMandatory, and runs chkInteger only when the port text is present; either message
	 * ends up in errmsg.
	 */
	private boolean chkSmtpPort() {
		boolean isValid = true;
		String smtpport = smtpPort.getText().trim();
		errmsg = chkMandatory(smtpport, SMTPPORT_LABEL);
		if (errmsg.length() <= 0) {
			errmsg = chkInteger(smtpport, SMTPPORT_LABEL);
		}
		return isValid;
	}

	/**
	 * The account is required only while the authentication checkbox is ticked.
	 */
	private boolean chkSmtpAccount() {
		boolean isValid = true;
		if (smtpAuth.getSelection()) {
			errmsg = chkMandatory(smtpAccount.getText().trim(), SMTPACCOUNT_LABEL);
		}
		if (errmsg.length() > 0) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * A password is required whenever the account text is non-empty, whether or not authentication
	 * is ticked.
	 */
	private boolean chkSmtpPassword() {
		boolean isValid = true;
		if (smtpAccount.getText().trim().length() > 0) {
			errmsg = chkMandatory(smtpPassword.getText().trim(), SMTPPASSWORD_LABEL);
		}
		if (errmsg.length() > 0) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Sets errmsg only when val is empty. Otherwise it returns errmsg unchanged, so a message from
	 * earlier in the same pass is kept rather than cleared.
	 */
	private String chkMandatory(String val, String varname) {
		if (val.length() <= 0) {
			errmsg = Messages.getString("EmailPreferencePage.chkMandatory.PleaseProvide") + varname;
		}
		return errmsg;
	}
	
	/**
	 * Uses its own local message instead of the field. "25" returns "", "0" or "-3" returns the
	 * ValueTooSmall text, and "abc" or "2.5" fails to parse and returns the NotNumeric text.
	 */
	private String chkInteger(String val, String varname) {
		Integer ival=0;
		String errmsg = "";
		try {
		    ival = new Integer(val);
		} catch (NumberFormatException e) {
			errmsg = varname + Messages.getString("EmailPreferencePage.chkInteger.NotNumeric");
			return errmsg;
		}
		if (ival <= 0) {
			errmsg = varname + Messages.getString("EmailPreferencePage.chkInteger.ValueTooSmall");
		}
		return errmsg;
	}
	
	/**
	 * Any msgtype other than "error", compared without regard to case, opens an information
	 * dialog; both dialogs are parented to the page's shell.
	 */
	private void showMessage(String msgtype, String title, String message) {
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(this.getShell(), title, message);
		} else {
			MessageDialog.openInformation(this.getShell(), title, message);
		}
	}
}
