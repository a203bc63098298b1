/*
 * Collects a host connection's name, host address, port and SSL flag in a modal JFace title-area
 * dialog and stores them as a child node under the plugin's "connections" instance preferences. An
 * empty connection id opens a blank form for a new connection. A non-empty id makes the
 * constructor load that node's values into string fields before any widget exists, and
 * createDialogArea copies them into the controls. While the name is still auto-filled, edits to
 * the host or port rebuild it from the host's first label and the port. OK validates name, host
 * and port in that order, copies the controls back into the string fields, gives a new connection
 * an id and writes the preferences, keeping the dialog open if any step leaves the shared error
 * message set.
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

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class ConnectionDialog extends TitleAreaDialog{

	 /**
	  * Supplies the preference key names used both by getConnectionPrefs when loading and by
	  * insertConnectionPrefs when storing, so a value is read back under the key it was written
	  * with.
	  */
	 Constants  constants = new Constants();
	 ZosConnect zosconnect = new ZosConnect();
	 PreferencesUtilities  prefutils;
	  
	 
	 Composite content;
	 Group credentialcomp;
	 Group logingroup;
	 Group connectgroup;
	    
	 		/**
	 		 * Parent shell passed to the constructor; showMessage uses it as the owner of its
	 		 * error and information boxes.
	 		 */
	 		Shell        shell;             
	 		Shell        dialogshell;
	 		Button okButton;      
	     
	     public Text credentialId;
	     public Text connectionPsw;
	     private  Text cpuPort;
	    private Text connName;
	    private Text hostAddress;
	   
	   
	    public Button hideConnect;
	    private Button sslConnection;
	     
	    /**
	     * Shared by the validation chain and the save step: each check overwrites it, and
	     * okPressed reads it after insertConnectionPrefs to decide whether to close.
	     */
	    String errmsg="";
	    
	    /**
	     * Read once when the class loads; the same texts label the fields and name the failing
	     * field in validation messages.
	     */
	    private static String HOSTNAME_LABEL = Messages.getString("ConnectionSettings.Label.HostName");
	    private static String HOSTADDRESS_LABEL = Messages.getString("ConnectionSettings.Label.HostAddress");
	    private static String CPUPORT_LABEL = Messages.getString("ConnectionSettings.Label.HostPort");
	    
	
	
	 
	/**
	 * String copies of the form: filled by getConnectionPrefs before the widgets exist, shown by
	 * createDialogArea, refreshed from the widgets by setConnectionVars and written by
	 * insertConnectionPrefs.
	 */
	String sconnName = "";
	String shostAddress = "";
	String scpuPort= "";
	/**
	 * Stored form of the SSL flag, "true" or "false"; sslConnect is its boolean twin.
	 */
	String sSslConnect= "false";
	boolean sslConnect= false;
	/**
	 * True only for a new connection until a key is released in the name field; while true, host
	 * and port edits overwrite the name.
	 */
	boolean autofillName=true;
	public String connectionid = "";
	
	public List<String> credentialskeys  = new ArrayList<String>();
	public Hashtable  credentialsdata= new Hashtable();
	
	boolean newConnection = false;
	String scredentialid="";
	
	 /**
	  * The brackets make '|' a literal character rather than regex alternation, so the pattern
	  * matches a single pipe.
	  */
	 String styleDelimiter = "[|]";
	 Pattern styleDelimiterPattern = Pattern.compile(styleDelimiter);
  

	/**
	 * An empty id marks a new connection; a non-empty id loads that connection's stored values and
	 * turns off name auto-fill so the saved name is kept.
	 */
	public ConnectionDialog(Shell parentShell, String connectionid) {
		super(parentShell);
		this.shell = parentShell;
		this.connectionid = connectionid;
		if (connectionid.length() > 0 ){
			getConnectionPrefs(connectionid);
			autofillName = false;
		} else {
			newConnection = true;
		}
		
		prefutils = new PreferencesUtilities(shell);
	}
	
    /**
     * Titles the window for create or edit mode and places it at a fixed screen position of 420,
     * 235.
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        String titletxt=  Messages.getString("ConnectionDialog.ShellTitle");
        if (newConnection == false){
        	titletxt=  Messages.getString("ConnectionDialog.ShellTitleEdit");
        }
        
        newShell.setText(titletxt);
        newShell.setLocation(420, 235);
	    newShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
	   
    }

    protected Control createContents(Composite parent) {

        // The superclass builds the title area and calls createDialogArea, so the title and
        // message can be set only after this call.
        Control contents =  super.createContents(parent);
                
        String dialogTitle =  Messages.getString("ConnectionDialog.DialogTitle");
        if (newConnection == false){
        	dialogTitle =  Messages.getString("ConnectionDialog.DialogTitleEdit");
        }
        setTitle(dialogTitle);
        String msg =  Messages.getString("ConnectionDialog.DialogMessage");
        setMessage(msg,IMessageProvider.INFORMATION);      
        
        return contents;
    }

    /**
     * Builds the form inside the parent: the name row, a location group with host and port, and an
     * SSL group with one check box, each prefilled from the string fields.
     */
    protected Control createDialogArea(Composite parent) {  
    	
        dialogshell = parent.getShell();
        content = parent;
        ((GridLayout) content.getLayout()).numColumns = 2;
        PlatformUI.getWorkbench().getHelpSystem().setHelp(content, CorePlugin.getDefault().productextension.getHelpPluginId()+".dialogs_NewConnectionContext");

	    Composite connectioncomp= new Composite(content,SWT.NONE);
	    GridData connectionGridData = new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1);	    
	    connectioncomp.setLayoutData(connectionGridData);
	    connectioncomp.setLayout(new GridLayout(2, false));

        Label connNameLabel = new Label(connectioncomp, SWT.NONE);
        connNameLabel.setText(HOSTNAME_LABEL + ": ");
        GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        gd.horizontalIndent = 5;
        connNameLabel.setLayoutData(gd);

        this.connName = new Text(connectioncomp, SWT.BORDER);
        this.connName.setText(this.sconnName);
        gd = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
        this.connName.setLayoutData(gd);
        // Any key released in the name field ends auto-fill for the rest of the dialog, so a typed
        // name is never overwritten.
        this.connName.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {        				 
			}
			public void keyReleased(KeyEvent e) {
				autofillName = false;
			}
		});
        this.connName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {			

				connName.setText(connName.getText());
			}
		});
        
  		connectgroup = new Group(connectioncomp, SWT.NONE);
  		connectgroup.setText(Messages.getString("ConnectionSettings.GroupLabel.LocationSettings"));
  		connectgroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
  		connectgroup.setLayout(new GridLayout(3, false));
   
        Label hostAddressLabel = new Label(connectgroup, SWT.NONE);
        hostAddressLabel.setText(HOSTADDRESS_LABEL + ": ");
        gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        hostAddressLabel.setLayoutData(gd);
        this.hostAddress = new Text(connectgroup, SWT.BORDER);
        this.hostAddress.setText(this.shostAddress);
        gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
        this.hostAddress.setLayoutData(gd);
        // Each key released in the host field rebuilds the name while auto-fill is on.
        this.hostAddress.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {        				 
			}
			public void keyReleased(KeyEvent e) {
				if (autofillName) {
					autofillConnName();
				}
			}
		});
        this.hostAddress.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {			

				// Leading and trailing spaces are removed from the host when focus leaves; a new
				// connection's name, until the user types one, is rebuilt from the trimmed value.
				hostAddress.setText(hostAddress.getText().trim());
				if (autofillName) {
					autofillConnName();
				}
			}
		});
        
        Label cpuPortLabel = new Label(connectgroup, SWT.NONE);
        cpuPortLabel.setText(CPUPORT_LABEL + ": ");
        gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        cpuPortLabel.setLayoutData(gd);
        this.cpuPort = new Text(connectgroup, SWT.BORDER | SWT.SINGLE);  
        this.cpuPort.setText(this.scpuPort);
        // Five characters allow ports up to 99999; chkInteger rejects values below 1 or above 65535.
        this.cpuPort.setTextLimit(5);
        this.cpuPort.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {        				 
			}
			public void keyReleased(KeyEvent e) {
				if (autofillName) {
					autofillConnName();
				}
			}
		});
        
        this.cpuPort.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {			

				cpuPort.setText(cpuPort.getText());
			}
		});
        
        // Spans the two remaining columns of the three-column group but is only 100 pixels wide,
        // enough for five digits.
        gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 2, 1);
        gd.widthHint = 100;
        this.cpuPort.setLayoutData(gd);

		
      
  		Group sslgroup = new Group(connectioncomp, SWT.NONE);
  		sslgroup.setText(Messages.getString("ConnectionSettings.GroupLabel.SSLSettings"));
  		sslgroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
  		sslgroup.setLayout(new GridLayout(3, false));

		sslConnection = new Button(sslgroup, SWT.CHECK);
	    sslConnection.setText(Messages.getString("ConnectionSettings.Checkbox.SslConnection"));
	    // Matching is case-insensitive, so a stored "TRUE" also ticks the box.
	    if (this.sSslConnect.equalsIgnoreCase("true")) {
	    	this.sslConnection.setSelection(true);
	    } 
	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
        this.sslConnection.setLayoutData(gd);
	    // The check box state is read only in setConnectionVars, so selecting it changes nothing
	    // else in the form.
	    this.sslConnection.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {			
			}
		});
  	      
    	hostAddress.setFocus();    
		// Returns the parent itself, which is why content and the dialog area are the same
		// composite.
		return parent;
    }  
    /**
     * Builds the name as the host's first label plus ":" and the port. For example host
     * "prod.example.com" and port "443" give "prod:443"; with an empty port it gives "prod".
     */
    private void autofillConnName() {
		String addr = this.hostAddress.getText().trim();
		if (this.hostAddress.getText().trim().length() > 0) { 
			if (this.hostAddress.getText().indexOf(".") >= 0) {
				// The prefix is cut from the untrimmed host text, so it keeps leading spaces; the
				// focus-lost handler trims the host before calling here again.
				addr = this.hostAddress.getText().substring(0, this.hostAddress.getText().indexOf(".") );
			}
		}
		if (this.cpuPort.getText().trim().length() > 0 ) {
			this.connName.setText(addr+":"+this.cpuPort.getText().trim());
		} else {
			this.connName.setText(addr);
		}
		
	}

    /**
     * Places OK and Cancel in a composite inside content rather than in the given parent; JFace
     * builds the dialog area before the button bar, so content is already set here.
     */
    protected void createButtonsForButtonBar(Composite parent) { 
    	Composite client = new Composite(this.content, SWT.NONE);
    	GridLayout layout = new GridLayout(1, false);
    	client.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 1, 1));
    	client.setLayout(layout);
    	
    	this.okButton = createButton(client, IDialogConstants.OK_ID, Messages.getString("ConnectionSettings.Button.Text.Ok"), true);
    	createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("ConnectionSettings.Button.Text.Cancel"), false);
   	
    	this.content.layout(false);
    }
	
	/**
	 * Order matters: setConnectionVars must run first because insertConnectionPrefs writes the
	 * string fields and needs the connection id it may generate.
	 */
	public void okPressed(){
		if (chkComplete() ){
			setConnectionVars();
			insertConnectionPrefs();
			// A save failure shows the error and returns without closing, so the user can retry or
			// cancel.
			if (errmsg.length() > 0) {
				showMessage("error", Messages.getString("ConnectionDialog.MessageDialog.errorTitle.NewConnection"), errmsg);
				return;
			}
			// The OK return code lets the caller of open() tell a saved connection from a
			// cancelled one.
			setReturnCode(OK);
			close();
			super.okPressed();
		}
		
	}
	
	public void cancelPressed(){
		setReturnCode(CANCEL);
		close();
		super.cancelPressed();
	}
	
	/**
	 * Runs the three checks in order and stops at the first failure, so at most one message is
	 * shown, naming the first field in error.
	 */
	public boolean chkComplete(){
		boolean isComplete = true;
		// Clears any message left from an earlier OK attempt or failed save before validating
		// again.
		errmsg ="";
		
	    //	Test for data consistency
				if ( ! chkConnectionName() ) {
					isComplete = false;
				} else if ( ! chkHostAddress() ) {
					isComplete = false;
				} else if ( ! chkCpuPort() ) {
					isComplete = false;
				}

	    	//Display error message
	    	if (errmsg.length() > 0 ){
	    		// The box's title follows create or edit mode.
	    		String titletxt= Messages.getString("ConnectionDialog.MessageDialog.errorTitle.NewConnection");
	    		if (newConnection == false) {
	    			titletxt= Messages.getString("ConnectionDialog.MessageDialog.errorTitle.EditConnection");
	    		}
	    		showMessage ("error", titletxt, errmsg);   
	    	} 
	    	return isComplete;	
	}
	
	private boolean chkConnectionName(){
		boolean isValid = true;
		//	Test connection name 
		errmsg = chkMandatory(this.connName.getText().trim(), HOSTNAME_LABEL);
		if (errmsg.length() > 0 ) {
			isValid = false;
		} 		
	
		return isValid;	
	}
	
	private boolean chkHostAddress(){
		boolean isValid = true;
		//	Test host address 
		errmsg = chkMandatory(this.hostAddress.getText().trim(), HOSTADDRESS_LABEL);
		if (errmsg.length() > 0 ) {
			isValid = false;
		} 		
	
		return isValid;	
	}
	private boolean chkCpuPort(){
		boolean isValid = true;
		//	Test port 
		String cpuport = this.cpuPort.getText().trim();
		// The port is trimmed for checking only; setConnectionVars stores it as typed.
		errmsg = chkMandatory(cpuport, CPUPORT_LABEL);
		if (errmsg.length() <= 0 ) {
			errmsg = chkInteger (cpuport, CPUPORT_LABEL);
		}
		if (errmsg.length() > 0 ) {
			isValid = false;
		} 		
	
		return isValid;	
	}
	
	/**
	 * Returns the shared errmsg field, not a local, so for a non-empty value it returns whatever
	 * errmsg already holds; this works because chkComplete clears errmsg and each check runs only
	 * after the previous one passed.
	 */
	private String chkMandatory( String val, String varname ) {
		if( val.length() <= 0) {
			 errmsg =  Messages.getString("LogonDialog.errorMessage.Mandatory") +varname;
		} 
		return errmsg;
	}
	
	/**
	 * Uses its own local errmsg, so it returns "" for a valid number. A parsable "0" or "-1" is
	 * rejected here, as is any value above 65535.
	 */
	private String chkInteger (String val, String varname) {
		Integer ival = 0;
		String errmsg = "";
		
		// Text that is not a whole number, such as "8a" or "", ends here with the not-numeric
		// message.
		try {
			ival = new Integer(val);
		} catch (NumberFormatException e) {
			errmsg = varname + Messages.getString("LogonDialog.chkInteger.NotNumeric");
			return errmsg;
		}
		if (ival <= 0) {
			errmsg = varname + Messages.getString("LogonDialog.chkInteger.ValueTooSmall");
		} else if (ival > 65535) {
			errmsg = varname + ": 1 - 65535";
		} 
		return errmsg;
	}
	
	/**
	 * Only a type of "error", in any case, opens an error box; every other type opens an
	 * information box.
	 */
	private void showMessage(String msgtype, String title, String message){
		if (msgtype.equalsIgnoreCase("error")){
    		MessageDialog.openError(shell, title, message);
    	} else {
    		MessageDialog.openInformation(shell, title, message);
    	}
	}

	public int getShellStyle(){
		
		// Fixed style: resizable, minimisable and maximisable, and system-modal so it blocks input
		// to other applications' windows while open.
		return SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.BORDER   | SWT.TITLE | SWT.SYSTEM_MODAL;
	}
	
	/**
	 * Echoes every message to standard output, then routes it to the plugin log by level: 'E'
	 * error, 'I' info, 'W' warning, and any other character debug.
	 */
	private void logMessage(char loglevel, String logstr ){
		System.out.println("ConnectionDialog - "+logstr);
		 switch(loglevel) {
		 	default:  CorePlugin.getDefault().log.debug(logstr);break;				// Debug message
		 	case 'E':  CorePlugin.getDefault().log.error(logstr);break;			// Error message
		 	case 'I':  CorePlugin.getDefault().log.info(logstr);break;				// Info message
		 	case 'W':  CorePlugin.getDefault().log.warn(logstr);break;				// Warnings

		 }
	}

	
    /**
     * Removes only leading occurrences of stripchar; for example stripChar("00123", '0') gives
     * "123", while "1200" is returned as is.
     */
    public String stripChar(String val, char stripchar){
    	String strippedval= "";
    	
    	if (val.indexOf(stripchar) < 0 ){
    		return val;
    	}
    	for (int i=0; i<val.length(); i++){
    		if (val.charAt(i) != stripchar) {
    			strippedval = val.substring(i, val.length());
    			break;
    		}
    		
    	}
    	// When every character is stripchar, the last one is kept, so "000" with '0' gives "0"
    	// rather than an empty string.
    	if (strippedval.length() <= 0){
    		strippedval = val.substring(val.length()-1);			
    	}
    	return strippedval;
    	
    }
 
	
	/**
	 * Copies the widgets into the string fields; only a new connection, whose id is empty, gets an
	 * id, so editing keeps the existing node and overwrites it.
	 */
	private void setConnectionVars(){
		sconnName = this.connName.getText().trim();
		// Only the name is trimmed here; the host is already trimmed when its field loses focus,
		// and the port is stored as typed.
		shostAddress = this.hostAddress.getText();
		scpuPort = this.cpuPort.getText();
		this.sslConnect = this.sslConnection.getSelection();
		if (this.sslConnect==true){
			this.sSslConnect="true";
		} else {
			this.sSslConnect="false";
		}
		if (connectionid.length()<= 0) {
			// A new connection gets an id built from this dialog's hash code plus "_1"; count is
			// raised until the id names no existing connection. For example, a hash code of -12345 gives "12345_1".
			int hash = hashCode(); 
			int count = 0;
			String conn;
			do {
				count++;
				conn = Math.abs(hash) + "_" + count;
			} while (connectionExists(conn));
			connectionid = conn;
			System.out.println("connection id: "+ connectionid);
		}
				 
		
	}
	
	/**
	 * Writes the five values under the connection's node; any failure sets errmsg and logs it,
	 * which okPressed treats as a reason to keep the dialog open.
	 */
	private void insertConnectionPrefs() {
		IEclipsePreferences connprefs ;
		IEclipsePreferences connpref ;
		
		try {	
		    IScopeContext  context = InstanceScope.INSTANCE;
		    connprefs = (IEclipsePreferences) context.getNode("/instance/"+CorePlugin.getDefault().PLUGIN_ID+"/connections");		  
		  	connpref =  (IEclipsePreferences) context.getNode("/instance/"+CorePlugin.getDefault().PLUGIN_ID+"/connections/"+connectionid);		  
	        
	        connpref.put(constants.CONN_NAME, sconnName);
	        // scredentialid is set in this class only by getConnectionPrefs, so an edit writes the
	        // loaded credential id back and a new connection writes an empty one.
	        connpref.put(constants.CREDENTIAL_ID, scredentialid);
	        connpref.put(constants.SERVER_NAME, shostAddress);
	        connpref.put(constants.PORT_NAME, scpuPort);
	        connpref.put(constants.OVERRIDE_SSL, sSslConnect);
	        
	        // The child node is flushed first, then the parent, so the new child's name is
	        // persisted under the connections node too.
	        connpref.flush(); 	                           
	        connprefs.flush();
	        
	        // The first connection saved while no connection is active becomes the active one;
	        // later saves leave it unchanged.
	        if (CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId").length() <= 0){
	        	CorePlugin.getDefault().getPreferenceStore().setValue("activeConnectionId", connectionid);
	        }
		} catch (BackingStoreException e) {
			errmsg = "Error saving connection: " + e;
			logMessage('E', "insertConnectionPrefs: " + errmsg);
		} catch (Exception e) {
			errmsg = "Error saving connection: " + e;
			logMessage('E', "insertConnectionPrefs: " + errmsg);
		}
		
	}
	
	/**
	 * Checks for a child node with this id under the connections node; a backing store error is
	 * reported as not existing.
	 */
	private boolean connectionExists(String id) {
		try {
			return InstanceScope.INSTANCE.getNode("/instance/"+CorePlugin.getDefault().PLUGIN_ID+"/connections").nodeExists(id);
		} catch (BackingStoreException e) {
			return false;
		}
	}
	
	/**
	 * Loads a stored connection into the string fields. If the named node has no keys, it falls
	 * back to the first stored connection and switches this.connectionid to it, so a later save
	 * updates that connection instead.
	 */
	private void getConnectionPrefs(String connectionid) {
	
		this.connectionid = connectionid;
		IScopeContext   context = InstanceScope.INSTANCE;
		IEclipsePreferences connpref = (IEclipsePreferences) context.getNode("/instance/"+CorePlugin.getDefault().PLUGIN_ID+"/connections/"+connectionid);

		try {			
				//Check if anything in preference store; otherwise fall back to the first stored connection
			
			if (connpref.keys().length <= 0){
				 context = InstanceScope.INSTANCE;		 
			   	IEclipsePreferences connprefs = (IEclipsePreferences) context.getNode("/instance/"+CorePlugin.getDefault().PLUGIN_ID+"/connections");
			   	// With no stored connections this index throws; the empty catch below then leaves
			   	// the original empty node in place and every field reads as "".
			   	connectionid = connprefs.childrenNames()[0];
			   	this.connectionid = connectionid;
			   	context = InstanceScope.INSTANCE;
				connpref = (IEclipsePreferences) context.getNode("/instance/"+CorePlugin.getDefault().PLUGIN_ID+"/connections/"+connectionid);

			} 
		} catch (Exception e) {}
		
        // Each missing key reads as an empty string, so the form shows empty fields instead of
        // failing.
        this.sconnName = connpref.get(constants.CONN_NAME, "");
        this.shostAddress = connpref.get(constants.SERVER_NAME, "");
        this.scpuPort = connpref.get(constants.PORT_NAME, "");   
        this.sSslConnect = connpref.get(constants.OVERRIDE_SSL, "");
		// sslConnect changes only when the stored value is "true" in any case; otherwise it keeps
		// its false initial value.
		if (this.sSslConnect.equalsIgnoreCase("true")){
			this.sslConnect = true;
		} 
		this.scredentialid = connpref.get(constants.CREDENTIAL_ID, "");  
	}
}
