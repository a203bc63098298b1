/*
 * Shows a modal dialog for editing one host connection: connection name, host address, port, an
 * SSL flag and a stored credential picked from a combo. Callers fill the public fields (names,
 * host, port, credential keys and the id-to-credential table) before opening. createDialogArea
 * builds the widgets from those values, and okPressed validates them and copies them back into the
 * same fields. The Test Connection button stores the fields, asks for the credential through
 * CredentialSettingsDialog and then runs a background job on the shared ZosConnect instance. The
 * job's listener reports the outcome on the UI thread and then disconnects.
 */
package com.lanvovik.core.dialogs.connection;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.preferences.PreferencesUtilities;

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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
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

public class ConnectionSettingsDialog extends Dialog {
	
	Constants constants = new Constants();
	/**
	 * One connector instance, reused by every test run; runTestConnection copies the host, port,
	 * password and SSL flag into it before connecting.
	 */
	ZosConnect zosconnect = new ZosConnect();
	
    PreferencesUtilities prefutils;
	Composite content;
	Group credentialcomp, logingroup, connectgroup;
    Shell shell;
    Shell dialogshell;
    Button okButton;
    public Text credentialId, connectionPsw;
    private Text cpuPort, connName, hostAddress;
    private Button sslConnection;
	private Combo credentialsCombo;
	private Button addCredentialButton;

    /**
     * Shared by all chk* validators; chkMandatory only writes it when the value is empty and
     * returns whatever it already holds, so chkComplete clears it before each validation pass.
     */
    String errmsg = "";

	   
   	// Labels
   	private static String HOSTNAME_LABEL = Messages.getString("ConnectionSettings.Label.HostName");
   	private static String HOSTADDRESS_LABEL = Messages.getString("ConnectionSettings.Label.HostAddress");
   	private static String CPUPORT_LABEL = Messages.getString("ConnectionSettings.Label.HostPort");
   	private static String CONNECTIONID_LABEL = Messages.getString("CredentialSettings.Label.Userid");
   	private static String CREDENTIAL_LABEL = Messages.getString("ConnectionSettingsDialog.Label.Credential");


	// Initialize passed in connection variables
   	public String sconnName = "";
   	public String shostAddress = "";
   	public String scpuPort = "";
   	public String sSslConnect = "false";
   	public boolean sslConnect = false;
   	/**
   	 * Key of the selected credential in credentialskeys/credentialsdata; loadCredentialsCombo sets
   	 * it to the first key when it is empty.
   	 */
   	public String scredentialid = "";
   	public String credential = "";
   	
   	// Returned values
   	String decodedPsw = ""; 
	/**
	 * Toggled by cancelPressed and cleared when the buttons are created or a test job finishes; a
	 * cancel that arrives while it is true only clears it and leaves the dialog open.
	 */
	boolean buttonclicked = false;
    
	// Job variables
    Job jobTestConnection;
	
	/**
	 * Left empty by the caller for a new connection; okPressed then generates one.
	 */
	public String connectionid = "";
   	/**
   	 * Must be filled before open, because createDialogArea loads the combo from it; combo entries
   	 * keep this list's order, so a combo index maps straight to a key.
   	 */
   	public List<String> credentialskeys = new ArrayList<String>();
    /**
     * Values are '|'-separated strings: display name, user id, save-password flag, then the
     * encoded password, which may itself contain '|'.
     */
    public Hashtable credentialsdata = new Hashtable();  // id, Credential String
    
	/**
	 * Stays true until the user types into the name field or the name arrives non-empty; while
	 * true, edits to the host or port rewrite the name.
	 */
	boolean autofillName = true;
    
    // Strings
    String styleDelimiter1 = "[|]";
    /**
     * A one-character class is used because a bare '|' would be regex alternation and would split
     * between every character.
     */
    Pattern s1 = Pattern.compile(styleDelimiter1);

   
	public ConnectionSettingsDialog(Shell parentShell) {
		super(parentShell);
		shell = parentShell;
        prefutils = new PreferencesUtilities(shell);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);    
		newShell.setText(Messages.getString("ConnectionSettingsDialog.ShellTitle"));
		// The shell opens at a fixed screen position, whatever the parent window's placement.
		newShell.setLocation(420,235);
		newShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
	}
	
	protected Control createDialogArea(Composite parent) {
		dialogshell = parent.getShell();
		content = parent;

		GridData gd = null;
		((GridLayout)content.getLayout()).numColumns = 2;

		GridData gd2 = new GridData(SWT.BEGINNING, SWT.FILL, true, true, 2, 1);
 		gd2.widthHint = 400;   
 		content.setLayoutData(gd2);
		
		final Composite connectioncomp = new Composite(content, SWT.NONE);
		connectioncomp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		connectioncomp.setLayout(new GridLayout(2, false));

   		Label connNameLabel = new Label(connectioncomp, SWT.NONE);
   		connNameLabel.setText(HOSTNAME_LABEL + ": ");
   		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
   		gd.horizontalIndent = 5;
   		connNameLabel.setLayoutData(gd);
   		connName = new Text(connectioncomp, SWT.BORDER);
   		connName.setText(sconnName);
   		gd = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
   		connName.setLayoutData(gd);
   		connName.addKeyListener(new KeyListener() {
   			public void keyPressed(KeyEvent e) {}
   			public void keyReleased(KeyEvent e) {
   				autofillName = false;
   			}
   		});
   		connName.addFocusListener(new FocusAdapter(){
   			public void focusLost( FocusEvent e ) {
   				connName.setText(connName.getText());
   			}
   		});
   		// A name that is already set is never overwritten by autofill.
   		if (connName.getText().trim().length() > 0) autofillName = false;

		connectgroup = new Group(connectioncomp, SWT.NONE);
		connectgroup.setText(Messages.getString("ConnectionSettings.GroupLabel.LocationSettings"));
		connectgroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		connectgroup.setLayout(new GridLayout(3, false));	

   		Label hostAddressLabel = new Label(connectgroup, SWT.NONE);
   		hostAddressLabel.setText(HOSTADDRESS_LABEL + ": ");
   		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
   		hostAddressLabel.setLayoutData(gd);
   		hostAddress = new Text(connectgroup, SWT.BORDER);
   		hostAddress.setText(shostAddress);
   		gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
   		hostAddress.setLayoutData(gd);
   		hostAddress.addKeyListener(new KeyListener() {
   			public void keyPressed(KeyEvent e) {}
   			public void keyReleased(KeyEvent e) {
   				if (autofillName) autofillConnName();
   			}
   		});
   		hostAddress.addFocusListener(new FocusAdapter(){
   			public void focusLost( FocusEvent e ) {
   			}
   		});

   		Label cpuPortLabel = new Label(connectgroup, SWT.NONE);
   		cpuPortLabel.setText(CPUPORT_LABEL + ": ");
   		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
   		cpuPortLabel.setLayoutData(gd);
   		cpuPort = new Text(connectgroup, SWT.SINGLE | SWT.BORDER);
   		cpuPort.setText(scpuPort);
   		// Five characters allows 99999, so chkCpuPort still has to reject values above 65535.
   		cpuPort.setTextLimit(5);
   		cpuPort.addKeyListener(new KeyListener() {
   			public void keyPressed(KeyEvent e) {}
   			public void keyReleased(KeyEvent e) {
   				if (autofillName) autofillConnName();
   			}
   		});
   		cpuPort.addFocusListener(new FocusAdapter(){
   			public void focusLost( FocusEvent e ) {
   				cpuPort.setText(cpuPort.getText());
   			}
   		});
   	   	gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 2, 1);
   	   	gd.widthHint = 60;   
   		cpuPort.setLayoutData(gd);

   		Group sslgroup = new Group(connectioncomp, SWT.NONE);
   		sslgroup.setText(Messages.getString("ConnectionSettings.GroupLabel.SSLSettings"));
   		sslgroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
   		sslgroup.setLayout(new GridLayout(3, false));
      
   		sslConnection = new Button(sslgroup, SWT.CHECK);
   		sslConnection.setText(Messages.getString("ConnectionSettings.Checkbox.SslConnection"));
   		// Only a case-insensitive "true" ticks the box; any other string leaves it clear.
   		if (sSslConnect.equalsIgnoreCase("true")) sslConnection.setSelection(true);
   		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
   		sslConnection.setLayoutData(gd);
   		sslConnection.addSelectionListener(new SelectionAdapter() {
   			public void widgetSelected(SelectionEvent e) {
   			}
   		});

   		credentialcomp = new Group(connectioncomp, SWT.NONE);
   		credentialcomp.setText(Messages.getString("ConnectionSettingsDialog.GroupLabel.CredentialSettings"));
   		credentialcomp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
   		credentialcomp.setLayout(new GridLayout(3, false));

   		Label credentialLabel = new Label(credentialcomp, SWT.NONE);
   		credentialLabel.setText(CREDENTIAL_LABEL + ": ");
   		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
   		credentialLabel.setLayoutData(gd);
   		credentialsCombo = new Combo(credentialcomp, SWT.READ_ONLY);
   		// Loaded before the selection listener is attached, so filling the combo fires no
   		// listener.
   		loadCredentialsCombo();
   		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
   		credentialsCombo.setLayoutData(gd);
   		credentialsCombo.addSelectionListener(new SelectionAdapter() {
   			public void widgetSelected(SelectionEvent e) {
   				// This relies on the combo and credentialskeys having the same order, which
   				// loadCredentialsCombo keeps.
   				String selcredential = credentialskeys.get(credentialsCombo.getSelectionIndex());
   				scredentialid = selcredential;
   			}
   		});
   		
  		addCredentialButton = new Button(credentialcomp, SWT.PUSH);
   		addCredentialButton.setText(Messages.getString("ConnectionSettingsDialog.Button.AddCredential"));
   		GridData gdb = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
		gdb.horizontalIndent = 10;
 		addCredentialButton.setLayoutData(gdb);
   		addCredentialButton.addSelectionListener(new SelectionAdapter() {
   			public void widgetSelected(SelectionEvent e) {
   				// An empty id opens the credential dialog for a new entry; the reload then shows
   				// it in the combo.
   				launchCredentialDialog("");
   				loadCredentialsCombo();
   			}
   		});
   		
  		final Composite testcomp = new Composite(content, SWT.NONE);
   		testcomp.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false, 2, 1));
   		testcomp.setLayout(new GridLayout(1, false));
  		Button testButton = new Button(testcomp, SWT.PUSH);
   		testButton.setText(Messages.getString("ConnectionSettingsDialog.Button.Text.TestConnection"));
   		gdb = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
   		gdb.minimumWidth = 75;
  		testButton.setLayoutData(gdb);
   		testButton.addSelectionListener(new SelectionAdapter() {
   			public void widgetSelected(SelectionEvent e) {

   				// The string is compared in dictionary order ignoring case, so "remote" and any
   				// value that sorts after it block the test while a remote session is active.
   				if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0) {
   					showMessage("error", Messages.getString("ConnectionSettingsDialog.Job.Title.TestConnection"), Messages.getString("ConnectionSettingsDialog.MessageDialog.errorMessage.DisconnectRemote"));
   				} else {
   					// Store connection fields
   					setConnectionVars();
   					// Get credential 
   					int credrc = launchCredentialDialog(scredentialid);
					// The test runs only when the credential dialog returns Window.OK; cancelling
					// that dialog skips the test.
					if (credrc == Window.OK) runTestConnection();
   				}
   			}
   		});
      	
      	// Host address gets the initial focus, because typing there drives the name autofill.
      	hostAddress.setFocus();
        
		return parent;
		}

	// Auto fill connection name
	//
	private void autofillConnName() {
		// Keeps only the text before the first '.', then adds ":port" when a port is given; e.g.
		// "alpha.beta" with port "443" gives "alpha:443", and with no port just "alpha".
		String addr = hostAddress.getText().trim();
		if (hostAddress.getText().trim().length() > 0 && hostAddress.getText().indexOf(".") >= 0) addr = hostAddress.getText().substring(0,hostAddress.getText().indexOf("."));
   		if (cpuPort.getText().trim().length() > 0) {
   			connName.setText(addr + ":" + cpuPort.getText().trim());
   		} else {
   			connName.setText(addr);
   		}
	}
	
	protected void createButtonsForButtonBar(Composite parent) {	
		// The OK and Cancel buttons go into a new composite inside the dialog area (content), not
		// into the supplied button-bar parent, so they sit in the same grid as the fields.
		final Composite client = new Composite(content, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		GridData gd = new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 2, 1);    
		client.setLayoutData(gd);
		client.setLayout(layout);
		okButton = createButton(client, IDialogConstants.OK_ID, Messages.getString("ConnectionSettings.Button.Text.Ok"), true);
		createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("ConnectionSettings.Button.Text.Cancel"), false);
		buttonclicked = false;
		content.layout(false);
	}
	
	public void okPressed() {
		// Nothing is stored and the dialog stays open unless every check passes; chkComplete has
		// already shown the error.
		if (chkComplete()) {
			setConnectionVars();
			if (connectionid.length() <= 0) {
   				// cnt is always 1 here, so the id is the absolute hash code plus "_1"; e.g. a hash
   				// code of -4821 gives "4821_1".
   				int hc = this.hashCode();
   				int cnt = 0;
   				cnt++;
   				String conn = Math.abs(hc) + "_" + cnt;
	 			connectionid = conn;
   				System.out.println("connection id: " + connectionid);
				}
			setReturnCode(Window.OK);
			close();
			super.okPressed();
		}
	}

	public void cancelPressed() {
		// A Cancel that comes while the flag is set (a test job sets no flag, but its finish
		// clears it) only resets the flag; otherwise the running test job is cancelled and dropped
		// before the dialog closes.
		if (buttonclicked) {
			buttonclicked = false;
		} else {
			buttonclicked = true;
			setReturnCode(IDialogConstants.CANCEL_ID);
			if (jobTestConnection != null) {
				jobTestConnection.cancel();
				jobTestConnection = null;
			}
			close();
			super.cancelPressed();
		}
	}
	
	private void setConnectionVars() {
		// Only the name is trimmed; host and port are stored exactly as typed.
		sconnName = connName.getText().trim();
		shostAddress = hostAddress.getText();
		scpuPort = cpuPort.getText();
		sslConnect = sslConnection.getSelection();
		if (sslConnect) {
			sSslConnect = "true";
		} else {
			sSslConnect = "false";
		}
	}
	
	public boolean chkComplete() {
		boolean isComplete = true;
  		errmsg = "";
		// Checks run in order and stop at the first failure, so at most one message is shown:
		// host, then port, then credential.
		if (!chkHostAddress())
			isComplete = false;
		else if (!chkCpuPort())
			isComplete = false;
		else if (!chkCredentialId())
			isComplete = false;
		
		if (errmsg.length() > 0) {
			showMessage("error", Messages.getString("ConnectionSettingsDialog.MessageDialog.MessageTitle.ConnectionSettings"), errmsg);
		}
		return isComplete;
	}

	private boolean chkHostAddress() {
		boolean isValid = true;
		// Blank host gives "<mandatory text>" plus the host label.
		errmsg = chkMandatory(hostAddress.getText().trim(), HOSTADDRESS_LABEL);
		if (errmsg.length() > 0) isValid = false;
		return isValid;
	}
	
	private boolean chkCpuPort() {
		boolean isValid = true;
		String cpuport = cpuPort.getText().trim();
		errmsg = chkMandatory(cpuport, CPUPORT_LABEL);
   		if (errmsg.length() <= 0) errmsg = chkInteger(cpuport, CPUPORT_LABEL);
   		if (errmsg.length() <= 0 && Integer.parseInt(cpuport) > 65535) errmsg = CPUPORT_LABEL + ": " + cpuport + " > 65535";
		if (errmsg.length() > 0) isValid = false;
		return isValid;
	}

	private boolean chkCredentialId() {
		boolean isValid = true;
		// The test looks at scredentialid, which the combo and the credential dialog set, not at
		// any text widget.
		if (scredentialid.length() <= 0) errmsg = Messages.getString("LogonDialog.errorMessage.Mandatory") + CONNECTIONID_LABEL;
		if (errmsg.length() > 0) isValid = false;
		return isValid;
	}

	private String chkMandatory(String val, String varname) {
   		if (val.length() <= 0)errmsg = Messages.getString("LogonDialog.errorMessage.Mandatory") + varname;
   		return errmsg;
	}

	private String chkInteger(String val, String varname) {
		Integer ival = 0;
		// A local errmsg hides the field, so this check does not change the shared message; the
		// caller assigns the result.
		String errmsg = "";
		try {
			ival = new Integer(val);
		} catch(NumberFormatException e) {
			errmsg = varname + Messages.getString("LogonDialog.chkInteger.NotNumeric");
			return errmsg;
		}
		// Rejects zero and negatives, e.g. "-1", which fits in the five-character limit.
		if (ival <= 0) errmsg = varname + Messages.getString("LogonDialog.chkInteger.ValueTooSmall");

		return errmsg;
	}
	
	private void showMessage(String msgtype, String title, String message) {
		// Any type other than "error" (case-insensitive) opens an information dialog.
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(shell, title, message);
		} else {
			MessageDialog.openInformation(shell, title, message);
		}
	}
	
	public int getShellStyle() {
		  // SYSTEM_MODAL blocks input to other windows while the dialog is open, and the
		  // min/max/resize flags add the usual window trim.
		  return SWT.CLOSE|SWT.RESIZE|SWT.MIN|SWT.MAX|SWT.SYSTEM_MODAL|SWT.BORDER|SWT.TITLE;
	}

	public void runTestConnection() {

		jobTestConnection = null;
		jobTestConnection = new Job(Messages.getString("ConnectionSettingsDialog.Job.Title.TestConnection")) {
			
			int jobrc = 0;
			
			@Override
		    public IStatus run(IProgressMonitor monitor) {
				
				// The values are copied from the fields saved by setConnectionVars and
				// launchCredentialDialog, so edits made while the job runs are not seen.
				zosconnect.shostAddress = shostAddress;
				zosconnect.scpuPort = scpuPort;
				zosconnect.decodedPsw = decodedPsw;
				zosconnect.sslConnect = sslConnect;
				zosconnect.lanvovikConnect();
				// A non-zero connrc (the error codes are positive) from either step ends the job
				// with CANCEL_STATUS, and logon is never tried after a failed connect.
				if (zosconnect.connrc != 0) return Status.CANCEL_STATUS;

				// The job's monitor is handed to the plugin before logon, where other code can
				// read it.
				CorePlugin.getDefault().monitor = monitor;
				zosconnect.logonZos();
				if (zosconnect.connrc != 0) return Status.CANCEL_STATUS;
				
		        return Status.OK_STATUS;	         
		    }
		};
		 
		jobTestConnection.addJobChangeListener(new JobChangeAdapter() {
			 public void done(final IJobChangeEvent event) {
				// done runs on the job's thread; cancelled or CANCEL_STATUS results take the else
				// branch.
				if (event.getResult().isOK()) {
					System.out.println("Test Connection Job completed successfully");
				} else {
					System.out.println("Test Connection Job cancelled");
				}
				 
				// Message dialogs must open on the UI thread, so the report and the disconnect are
				// posted with asyncExec.
				Display.getDefault().asyncExec(new Runnable(){
					public void run(){
						buttonclicked = false;
						// Success requires both an OK job result and a zero connrc; otherwise the
						// connector's own errmsg is shown.
						if (event.getResult().isOK() && zosconnect.connrc == 0) {
							showMessage("info", Messages.getString("ConnectionSettingsDialog.Job.Title.TestConnection"), Messages.getString("ConnectionSettingsDialog.MessageDialog.infoMessage.TestConnection"));
						} else {
							showMessage("error", Messages.getString("ConnectionSettingsDialog.Job.Title.TestConnection"), zosconnect.errmsg);
						}
						// After each test, whether it passed or failed, the session is
						// disconnected and the connector is put back in local mode.
						CorePlugin.getDefault().connectionextension.disconnectZosJob();
						zosconnect.setConnectLocal();
					}
				});

			 }
		});
		 
		// With the workspace root as scheduling rule, the test waits for, and blocks, other jobs
		// whose rules conflict with the workspace.
		jobTestConnection.setRule(ResourcesPlugin.getWorkspace().getRoot());
		jobTestConnection.schedule();

	}
	 
	private void logMessage(char loglevel, String logstr) {
		System.out.println("ConnectionSettingsDialog - " + logstr);
		// 'E', 'W' and 'I' pick error, warn and info; any other character logs at debug. Every
		// message is also printed to standard output.
		switch (loglevel) {
			case 'E':
				CorePlugin.getDefault().log.error(logstr);
				break;
			case 'W':
				CorePlugin.getDefault().log.warn(logstr);
				break;
			case 'I':
				CorePlugin.getDefault().log.info(logstr);
				break;
			default:
				CorePlugin.getDefault().log.debug(logstr);
				break;
		}
	}
	
	/**
	 * Removes only leading copies of stripchar; e.g. stripChar("00420", '0') gives "420", and text
	 * without the character comes back unchanged.
	 */
	public String stripChar(String val, char stripchar) {
		String strippedval = "";
		
		if (val.indexOf(stripchar) < 0) return val;
		
		for (int i=0; i< val.length(); i++) {
			if (val.charAt(i) != stripchar) {
				strippedval = val.substring(i, val.length());
				break;
				}
			}
		// If every character is stripchar, the last one is kept, so "000" gives "0".
		if (strippedval.length() <= 0) strippedval = val.substring(val.length()-1);
		return strippedval;
	}

	private void loadCredentialsCombo() {
		String[] credentialArr = null;
   		
   		// Load on screen
   		credentialsCombo.setRedraw(false);
   		// The combo is rebuilt from scratch each time, so repeated calls after adding a credential
   		// do not duplicate entries.
   		credentialsCombo.removeAll();

   		for (int i=0; i < credentialskeys.size(); i++) {
    	   	// The -1 limit keeps trailing empty fields, so a value ending in '|' still yields its
    	   	// empty last field.
    	   	credentialArr = s1.split((String)credentialsdata.get(credentialskeys.get(i)), -1);
    	   	// Each display name is linked to its key as widget data on the combo.
    	   	credentialsCombo.setData(credentialArr[0], credentialskeys.get(i));
    	   	credentialsCombo.add(credentialArr[0]);
    	   	// Select if matching connection id supplied
    	   	if (scredentialid.length() <= 0 && i == 0) {
				credentialsCombo.select(i);
    	   		scredentialid = credentialskeys.get(i);
    	   	}
			else if (scredentialid.equalsIgnoreCase(credentialskeys.get(i))) {
				credentialsCombo.select(i);
			}
   		}
   		credentialsCombo.setRedraw(true);
   		credentialsCombo.redraw();
   	}

	private int launchCredentialDialog(String selcredentialid) {
		// Launch credential dialog & get credential
   		CredentialSettingsDialog csd = new CredentialSettingsDialog(shell);
   		csd.credentialid = selcredentialid;
    	if (selcredentialid.length() > 0) {
       		// Fields 0 to 2 are name, user id and save flag; every field from index 3 on is
       		// rejoined with '|', so a password that contains the delimiter comes back whole, e.g.
       		// "P|U|true|ab|cd" gives "ab|cd".
       		String[] credentialArr = s1.split((String)credentialsdata.get(selcredentialid), -1);
       		csd.credentialName = credentialArr[0];
       		csd.userId = credentialArr[1];
       		String tmppsw = "";
       		if (credentialArr[2].equalsIgnoreCase("true")) csd.savePsw = true;
       		for (int i = 3; i < credentialArr.length; i++) {
       			if (tmppsw.length() > 0) tmppsw = tmppsw + "|";
       			tmppsw = tmppsw + credentialArr[i];
       		}
       		csd.encodedPsw = tmppsw;
       	}
    	// open blocks until the credential dialog closes; its return code is passed back to the
    	// caller.
    	int credrc = csd.open();
    	if (credrc == Window.OK) {
    		// if adding new cred, add to combo
    		if (selcredentialid.length() <= 0) {
    			scredentialid = csd.credentialid;
    			credential = csd.credential;
    			credentialskeys.add(scredentialid);
    			credentialsdata.put(scredentialid, credential);
    			// Only the test connection, which runs while local, uses these; a remote session keeps its user id.
    			if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") < 0) {
    				CorePlugin.getDefault().tsoid = csd.userId;
    				decodedPsw = csd.decodedPsw;
    			}
    			loadCredentialsCombo();
    		} else {
       			// For an existing credential the user id and password are always taken, because
       			// the Test button only reaches this path while not remote.
       			CorePlugin.getDefault().tsoid = csd.userId;
       			decodedPsw = csd.decodedPsw;
    		}
    	}
		csd = null;
    	return credrc;
	}
	
}
