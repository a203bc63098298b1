/*
 * Shows a system-modal logon dialog that loads saved credential records and one connection's host,
 * port and SSL setting from instance preferences, lets the user pick a credential or enter a user
 * id and password, and logs on in a background job. The constructor fills the credential lists and
 * connection fields before any widget exists; createDialogArea builds the combo from those lists
 * and then copies the selected record into the text fields. OK validates the input, packs the
 * credential record and schedules the job, which drives the shared ZosConnect object. The job's
 * completion handler runs on the UI thread; on success it stores the credential and its link to
 * the connection and closes the dialog, otherwise it shows the error and leaves the dialog open.
 */
package com.lanvovik.core.dialogs.connection;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.BackingStoreException;

public class LogonDialog extends TitleAreaDialog {
	Constants constants = new Constants();
	/**
	 * Shared between the UI thread and the logon job: the job writes host, port, password and SSL
	 * into it, and the completion handler reads its connrc and errmsg.
	 */
	ZosConnect zosconnect = new ZosConnect();
	
	Composite content;
	Composite credentialcomp;
	Group logingroup;
	Group connectgroup;
	Shell shell;
	Shell dialogshell;
	Button okButton;
	
	private Combo credentialsCombo;
	
	public Text credentialId;
	public Text connectionPsw;

	/**
	 * Shared by the validation methods; chkMandatory only ever sets it, so chkComplete must clear
	 * it before each check.
	 */
	String errmsg = "";

	private static String CONNECTIONID_LABEL = Messages.getString("CredentialSettings.Label.Userid");
	private static String CONNECTIONPSW_LABEL = Messages.getString("CredentialSettings.Label.Password");
	
	private static String CREDENTIAL_LABEL = Messages.getString("ConnectionSettingsDialog.Label.Credential");
	
	public String sconnName = "";
	public String shostAddress = "";
	public String scpuPort = "";
	/**
	 * The password as typed; it is copied from the text field on OK and passed to the connection,
	 * never written to preferences.
	 */
	String decodedPsw = "";
	boolean sslConnect = false;
	
	String credentialUid = "";
	/**
	 * Password part of the stored credential record, taken from the selected record and written
	 * back unchanged by setCredentialVars.
	 */
	String encodedPsw = "";
	boolean bsavePsw = false;
	
	public String connectionid = "";
	public String credentialName = "";

	public String sSslConnect = "false";
	public String credential = "";
	/**
	 * Preference key of the selected credential; empty means a new credential whose key is
	 * generated on OK.
	 */
	public String scredentialid = "";
	
	boolean buttonclicked = false;
	/**
	 * Identity of the running job; the completion handler compares against it, so setting it to
	 * null makes a late result be ignored.
	 */
	Job jobLogon;

	String compatgui_version = "";
	String compatgui_build = "";
	String dlgui_version = "";
	String dlgui_fixpack = "";
	String zOS_dlgui = "";
	String OSenv = "";
	
	String styleDelimiter1 = "[|]";
	Pattern delimiterPattern = Pattern.compile(styleDelimiter1);
	/**
	 * Parallel to the combo: entry i of the combo shows the record of key i, and the selection
	 * listener relies on that order.
	 */
	List<String> credentialskeys = new ArrayList<String>();
	Hashtable credentialsdata = new Hashtable();

	public LogonDialog(Shell parentShell, String connectionid) {
		super(parentShell);
		shell = parentShell;
		this.connectionid = connectionid;
    	try {
    		IScopeContext context = InstanceScope.INSTANCE;
    		IEclipsePreferences credprefs = context.getNode("/instance/com.lanvovik.core/credentials");

    		// Each key of the credentials node is one credential id whose value is the whole
    		// record "name|userid|flag|password...". Any failure reading the node leaves both
    		// lists empty, and the combo then offers only the new-credential entry.
    		for (int i = 0; i < credprefs.keys().length; i++) {
    			credentialskeys.add(credprefs.keys()[i]);
        		credentialsdata.put(credprefs.keys()[i],credprefs.get(credprefs.keys()[i], ""));
        	}
        } catch(Exception e) {}
		
		if (connectionid.length() > 0) {
			getConnectionPrefs(connectionid);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("LogonDialog.ShellTitle"));
		newShell.setLocation(385, 235);
		newShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
	}

	@Override
	protected Control createContents(Composite parent) {
	    Control contents = super.createContents(parent);
		String dialogTitle = Messages.getString("LogonDialog.DialogTitle");
		// credentialName is set here only if getConnectionPrefs ran in the constructor; it is
		// normally filled later by setSelectedCredential.
		if (credentialName.length() > 0) {
			dialogTitle = credentialName;
		}

	    setTitle(dialogTitle);
	    
		String msg = sconnName+" - "+shostAddress+":"+scpuPort;
	    setMessage(msg, IMessageProvider.INFORMATION);
	    return contents;
	}
	
	protected Control createDialogArea(Composite parent) {
		dialogshell = parent.getShell();	
		content = parent;
		((GridLayout)content.getLayout()).numColumns = 2;

		credentialcomp = new Composite(content, SWT.NONE);
		GridData gd3 = new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1);
		credentialcomp.setLayoutData(gd3);
		credentialcomp.setLayout(new GridLayout(2, false));

		Label credentialLabel = new Label(credentialcomp, SWT.NONE);
		credentialLabel.setText(CREDENTIAL_LABEL+": ");
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		credentialLabel.setLayoutData(gd);

		credentialsCombo = new Combo(credentialcomp, SWT.READ_ONLY);
		loadCredentialsCombo();
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
		credentialsCombo.setLayoutData(gd);
		credentialsCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String selcredential = "";
				// The trailing new-credential entry has index credentialskeys.size(), so get
				// throws, the exception is swallowed and an empty id clears the fields.
				try {selcredential = credentialskeys.get(credentialsCombo.getSelectionIndex());} catch(Exception ce) {}
				setSelectedCredential(selcredential);
			}
		});
		
		Label credentialIdLabel = new Label(credentialcomp, SWT.NONE);
		credentialIdLabel.setText(CONNECTIONID_LABEL+": ");
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		credentialIdLabel.setLayoutData(gd);

		credentialId = new Text(credentialcomp, SWT.BORDER);
		// User ids longer than eight characters cannot be typed.
		credentialId.setTextLimit(8);
		gd = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		gd.minimumWidth = 100;
		credentialId.setLayoutData(gd);
		credentialId.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				credentialId.setText(credentialId.getText());
				// Builds a suggested name from the user id, the host up to its first dot and the
				// port, e.g. user "ABC", host "sys1.dom" and port "80" give "ABC@sys180".
				String addr = shostAddress;
				if (shostAddress.indexOf(".") >= 0) {
					addr =  shostAddress.substring(0, shostAddress.indexOf("."));
				}
				credentialName = credentialId.getText()+"@"+addr+scpuPort;
				setTitle(credentialName);
			}
		});
		credentialId.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}			
		});

		Label connectionPswLabel = new Label(credentialcomp, SWT.NONE);
		connectionPswLabel.setText(CONNECTIONPSW_LABEL+": ");
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		connectionPswLabel.setLayoutData(gd);

		connectionPsw = new Text(credentialcomp, SWT.BORDER);
		connectionPsw.setEchoChar('*');
		gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		connectionPsw.setLayoutData(gd);
		connectionPsw.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				connectionPsw.setText(connectionPsw.getText());
			}
		});
		connectionPsw.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}			
		});
		
		Label spacer = new Label(credentialcomp, SWT.NONE);
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1);
		gd.horizontalIndent = 5;
		spacer.setLayoutData(gd);

		Button editConnectionButton = new Button(credentialcomp, SWT.PUSH);
		editConnectionButton.setText(Messages.getString("LogonDialog.Button.Text.EditConnection"));
		gd = new GridData(SWT.RIGHT, SWT.FILL, true, true, 1, 1);
		editConnectionButton.setLayoutData(gd);
		editConnectionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Edits the same connection id this dialog was opened with.
				ConnectionDialog cd = new ConnectionDialog(shell.getShell(), connectionid);
				int cdrc = cd.open();
				// A return code of 0 means OK. The fields are reloaded and the message shows the
				// new values; the title and text fields are not refreshed here.
				if (cdrc == 0) {
					getConnectionPrefs(connectionid);
					setMessage(sconnName+" - "+shostAddress+":"+scpuPort, IMessageProvider.INFORMATION);
				}
				
				cd = null;
			}
		});
		
		// loadCredentialsCombo may already have adopted the first stored key, so this fills the
		// fields for whichever entry the combo shows.
		setSelectedCredential(scredentialid);

		return parent;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		
		// The buttons go into a new composite inside the dialog area rather than the supplied
		// parent, so they share the two-column layout of the content.
		Composite client = new Composite(content, SWT.NONE);
		GridLayout layout= new GridLayout(1, false);
		client.setLayoutData(new GridData(SWT.RIGHT,SWT.BOTTOM, true, false, 1, 1));
		client.setLayout(layout);
		
		okButton = createButton(client, OK, Messages.getString("CredentialSettings.Button.Text.Ok"), true);
		createButton(client, CANCEL, Messages.getString("CredentialSettings.Button.Text.Cancel"), false);
		
		buttonclicked = false;
		
		content.layout(false);
	}
	
	@Override
	public void okPressed() {
		if (chkComplete()) {
			setCredentialVars();
			runLogonZosJob();
		}
	}
	
	@Override
    public void cancelPressed() {
		setReturnCode(CANCEL);
		// Clearing jobLogon after cancel makes the completion handler's identity check reject the
		// cancelled job's result.
		if (jobLogon != null) {
			jobLogon.cancel();
			jobLogon = null;
		}
	    close();
		super.cancelPressed();
    }

	public boolean chkComplete() {
		// The password is checked only if the user id passed, so at most one error message is
		// shown per attempt.
		boolean isComplete = true;
		errmsg = "";
		
		if (!chkConnectionId()) {
			isComplete = false;
		} else if (!chkConnectionPsw()) {
			isComplete = false;
		}

		if (errmsg.length() > 0) {
			showMessage("error", Messages.getString("LogonDialog.MessageDialog.errorTitle.ZosLogon"), errmsg);
		}
		
		return isComplete;
	}

	private boolean chkConnectionId() {
		boolean isValid = true;
		// The user id is trimmed before the check, but the password is not, so a password of only
		// spaces passes.
		errmsg = chkMandatory(credentialId.getText().trim(), CONNECTIONID_LABEL);
		if (errmsg.length() > 0) {
			isValid = false;
		}
		return isValid;
	}
	
	private boolean chkConnectionPsw() {
		boolean isValid = true; 
		errmsg = chkMandatory(connectionPsw.getText(), CONNECTIONPSW_LABEL);
		if (errmsg.length() > 0) {
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * Returns the shared errmsg, which is "" for a non-empty value only because the caller cleared
	 * it first.
	 */
	private String chkMandatory(String val, String varname) {
		if (val.length() <= 0) { 
			errmsg = Messages.getString("LogonDialog.errorMessage.Mandatory")+varname;
		}
		return errmsg;
	}
		
	private void showMessage(String msgtype, String title, String message) {
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(shell, title, message);
		} else {
			MessageDialog.openInformation(shell, title, message);
		}
	}

	@Override
    public int getShellStyle() {
        // SYSTEM_MODAL blocks input to other windows while the dialog is open.
        return SWT.SHELL_TRIM | SWT.BORDER | SWT.SYSTEM_MODAL;
    }

	public void runLogonZosJob() {
		jobLogon = null;
		jobLogon = new Job(Messages.getString("LogonDialog.Job.Title.ZosLogon")) {
			int jobrc = 0;
			public IStatus run(IProgressMonitor monitor) {
				zosconnect.shostAddress = shostAddress;
				zosconnect.scpuPort = scpuPort;
				zosconnect.decodedPsw = decodedPsw;
				zosconnect.sslConnect = sslConnect;
				zosconnect.lanvovikConnect();

				// A non-zero connrc (the error codes are positive) stops the job before logon. The
				// UI below treats only connrc == 0 as success.
				if (zosconnect.connrc != 0) {
					return Status.CANCEL_STATUS;
				}
				// The progress monitor is published through the plugin before logonZos runs.
				CorePlugin.getDefault().monitor = monitor;
				zosconnect.logonZos();
				if (zosconnect.connrc != 0) {
					return Status.CANCEL_STATUS;
				}
				// Clearing the name is done only on success, just before returning OK.
				this.setName("");
				return Status.OK_STATUS;
			}
		};
		jobLogon.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if(event.getResult().isOK()){
					System.out.println("Logon Job completed successfully");
				}else{
					System.out.println("Logon Job cancelled");
				}
				
				final Job doneJob = event.getJob();
				// done runs on a worker thread, so the UI work is posted to the display thread.
				Display.getDefault().asyncExec(new Runnable() {
		            public void run () {
		            	// A job that was cancelled or replaced, or a dialog already closed, is ignored.
		            	if (doneJob != jobLogon || getShell() == null || getShell().isDisposed()) {
		            		return;
		            	}
		            	buttonclicked = false;
		    	    	if (zosconnect.connrc == 0) {
			    			// On success the connection becomes active, is added to the connected
			    			// hosts once, and the credential is saved before the dialog closes.
			    			CorePlugin.getDefault().getPreferenceStore().setValue("activeConnectionId", connectionid);
			    			CorePlugin.getDefault().getPreferenceStore().setValue("coreConnected", true);
			    			if (zosconnect.getAHostById(connectionid) == null) {
			    				CorePlugin.getDefault().connectedHosts.add(connectionid);
			    			}
			    			insertCredentialPrefs();
				    		
				    		zosconnect.chkUpdatesAvailable();
				    		
			    			setReturnCode(OK);
			    			close();			    		
				    	} else {
							// On failure the dialog stays open and the password field gets focus
							// for a retry.
							showMessage("error", Messages.getString("LogonDialog.MessageDialog.errorTitle.ConnectionFailed"), zosconnect.errmsg);
							connectionPsw.setFocus();
				    	}
		    	    }
		    	});
			}
		});
		// The workspace root rule makes the logon job wait for, and exclude, other jobs holding a
		// conflicting rule.
		jobLogon.setRule(ResourcesPlugin.getWorkspace().getRoot());  
		jobLogon.schedule();
	}

	private void logMessage(char loglevel, String logstr) {
		// The message is always printed; the level character picks the log method, 'I' info, 'W'
		// warn, 'E' error and anything else debug.
		System.out.println("LogonDialog - "+logstr);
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
		}		
	}

	/**
	 * Removes leading occurrences of the character only, e.g. "00120" with '0' gives "120". If
	 * every character matches, the last one is kept, so "000" gives "0"; a string without the
	 * character, including "", is returned as is.
	 */
	public String stripChar(String val, char stripchar) {
		String strippedval = "";
		
		// Nothing to strip if the character does not occur
		if (val.indexOf(stripchar) < 0) {
			return val;
		}
		for (int i = 0; i < val.length(); i++) {
			if (val.charAt(i) != stripchar) {
				strippedval = val.substring(i, val.length());
				break;
			}
		}
		if (strippedval.length() <= 0) {
			strippedval = val.substring(val.length() - 1);
		}
		return strippedval;
	}

	private void getConnectionPrefs(String connectionid) {
			this.connectionid = connectionid;
		    IScopeContext context = InstanceScope.INSTANCE;
			IEclipsePreferences connpref = context.getNode("/instance/com.lanvovik.core/connections/"+connectionid);		
			try {
				// A connection node with no keys falls back to the first child of connections.
				// this.connectionid follows, so the logon is stored under the connection shown.
				if (connpref.keys().length <= 0) {
				    context = InstanceScope.INSTANCE;
				    IEclipsePreferences connprefs = context.getNode("/instance/com.lanvovik.core/connections");
					connectionid = connprefs.childrenNames()[0];
					this.connectionid = connectionid;
					context = InstanceScope.INSTANCE;
					connpref = context.getNode("/instance/com.lanvovik.core/connections/"+connectionid);		
				}
				
			} catch(Exception ce) {}

			sconnName = connpref.get("CONN_NAME", "");
			shostAddress = connpref.get("SERVER_NAME", "");
			scpuPort = connpref.get("PORT_NAME", "");
			// This local hides the field of the same name; only the exact text "true", ignoring
			// case, turns SSL on.
			String sSslConnect = connpref.get("OVERRIDE_SSL", "");
			sslConnect = sSslConnect.equalsIgnoreCase("true");

			scredentialid = connpref.get("CREDENTIAL_ID", "");
	 }

	private void setCredentialVars() {
		CorePlugin.getDefault().tsoid = credentialId.getText().trim();
		credentialUid = credentialId.getText().trim();
		decodedPsw = connectionPsw.getText();	
		
		// An existing credential keeps its id and name; only a new one gets a generated id and a
		// name built like the one in the user id focus handler.
		if (scredentialid.length() > 0) {
        	System.out.println("credential id: "+scredentialid);
		} else {
			int hc = hashCode();
			int cnt = 0;
			// The counter is incremented before use, so the suffix is always "_1", e.g. a hash
			// code of 12345 gives "12345_1".
			String cred = String.valueOf(Math.abs(hc))+"_"+ ++cnt;
			scredentialid = cred;
			System.out.println("credential id: "+scredentialid);

			String addr = shostAddress;
			if (shostAddress.indexOf(".") >= 0) {
				addr = shostAddress.substring(0, shostAddress.indexOf("."));
			}
			credentialName = credentialUid+"@"+addr+scpuPort;
		}
		
		// Same four-part layout that setSelectedCredential parses; bsavePsw is written as "true"
		// or "false".
		credential = credentialName+"|"+credentialUid+"|"+bsavePsw+"|"+encodedPsw;
	}
	
	private void insertCredentialPrefs() {
		try {
			IScopeContext context = InstanceScope.INSTANCE;
			IEclipsePreferences credpref = context.getNode("/instance/com.lanvovik.core/credentials/"+scredentialid);
			context = InstanceScope.INSTANCE;
			IEclipsePreferences credprefs = context.getNode("/instance/com.lanvovik.core/credentials");

				// getNode creates the child node if it is absent; removing it leaves the record
				// only as a key on the credentials node, where the constructor reads it.
				credpref.removeNode();
				credprefs.flush();
				
				// put replaces any earlier record under the same id.
				credprefs.put(scredentialid,credential);
				
				// update credential id on connpref
				context = InstanceScope.INSTANCE;
				IEclipsePreferences connpref = context.getNode("/instance/com.lanvovik.core/connections/"+connectionid);

				connpref.get("CREDENTIAL_ID", "");
				connpref.put("CREDENTIAL_ID", scredentialid);
			
			// Errors while storing are swallowed, so a failed save still lets the logon succeed.
			credprefs.flush();
			connpref.flush();

		} catch (BackingStoreException e) {
			
		} catch(Exception e) {
			
		}
	}

	private void loadCredentialsCombo() {
    	credentialsCombo.setRedraw(false);
    	credentialsCombo.removeAll(); 
    	for (int i = 0; i < credentialskeys.size(); i++) {
    		// The limit -1 keeps trailing empty fields, so an empty password part still yields its
    		// slot; only the first field, the name, is shown.
    		String[] credentialArr = delimiterPattern.split((String) credentialsdata.get(credentialskeys.get(i)), -1);
    		credentialsCombo.setData(credentialArr[0],credentialskeys.get(i));
    		credentialsCombo.add(credentialArr[0]);
    		// With no id from the connection, the first stored credential is selected and adopted;
    		// otherwise the entry whose key matches, ignoring case, is selected.
    		if (scredentialid.length() <= 0) {
    			if (i == 0) {
    				credentialsCombo.select(i);
    				scredentialid = credentialskeys.get(i);
    			}
    		} else {
    			if (scredentialid.equalsIgnoreCase(credentialskeys.get(i))) {
    				credentialsCombo.select(i);
    			}    			
    		}
    	}
		credentialsCombo.setData(Messages.getString("LogonDialog.Combo.NewCredential"),"");
		credentialsCombo.add(Messages.getString("LogonDialog.Combo.NewCredential"));
		// With no stored keys the id is still empty, and index size() selects the new-credential
		// entry just added.
		if (scredentialid.length() <= 0) {
    		credentialsCombo.select(credentialskeys.size());
		} 
    	credentialsCombo.setRedraw(true);
    	credentialsCombo.redraw();
    }

	private void setSelectedCredential(String selcredential) {
		scredentialid = selcredential;
		credentialName = "";
		credentialUid = "";
    	bsavePsw = false;
    	encodedPsw = "";
    	try {
    		if (selcredential.length() > 0) {
    			// For "N|U|true|a|b" this gives name N, user id U, bsavePsw true and password
    			// "a|b", because fields from index 3 on are joined again with "|".
    			String[] credentialArr = delimiterPattern.split((String) credentialsdata.get(scredentialid), -1);

				credentialName = credentialArr[0];
				credentialUid = credentialArr[1];
				encodedPsw = credentialArr[2];
				if (credentialArr[2].equalsIgnoreCase("true")) {
					bsavePsw = true;
				}
					
				String tmppsw = "";
				for (int i = 3; i < credentialArr.length; i++) {
					if (tmppsw.length() > 0) {
						tmppsw = tmppsw+"|";
					}
					tmppsw = tmppsw+credentialArr[i];
				}
				encodedPsw = tmppsw;
    		}
        }
    	catch(Exception e) {	
	    } 
    	
		credentialId.setText(credentialUid);
		// The password field is always cleared, even when a stored credential is selected.
		connectionPsw.setText("");
		
		String dialogTitle = Messages.getString("LogonDialog.DialogTitle");
		if (credentialName.length() > 0) {
			dialogTitle = credentialName;
		}
	    setTitle(dialogTitle);
    }
}
