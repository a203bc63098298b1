/*
 * Collects a host address, port, display name and optional SSL settings for a connection, checks
 * them when OK is pressed, and stores them as a child node of the plug-in's connections
 * preferences. The s-prefixed fields, the SSL fields and connectionid are read into the widgets
 * when createDialogArea builds them, so values set before the dialog opens show up as its starting
 * contents. okPressed calls chkComplete first, then setConnectionVars, which copies the widgets
 * back into those fields and picks an id for a new connection, then insertConnectionPrefs, which
 * writes and flushes the node. The keystore passphrase is held and stored only in encrypted form,
 * keyed by the keystore path, which is the form ApaConnectionExtension.establishSSL decrypts. Key
 * releases in the host and port fields, and focus loss in the host field, rebuild the connection
 * name from them, replacing any name typed earlier.
 */
package com.lanvovik.core.dialogs.connection;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ApaConnect;
import com.lanvovik.core.connection.ConnectionUtilities;
import com.lanvovik.core.internal.EncryptDecrypt;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.preferences.PreferencesUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class NewConnectionDialog extends TitleAreaDialog {

  /**
   * log4j logger; logMessage and the catch blocks also print every message to standard output.
   */
  private Logger log = Logger.getLogger(this.getClass());

  Constants constants = new Constants();
  EncryptDecrypt encryptdecrypt = new EncryptDecrypt();
  ApaConnect apaconnect = new ApaConnect();
  PreferencesUtilities prefutils;
  ConnectionUtilities connutils;
  org.eclipse.swt.widgets.Composite content;
  Group credentialcomp,logingroup,connectgroup;
  Shell shell,dialogshell;
  Button okButton;
  
  public Text credentialId,connectionPsw;
  public Button savePsw;

  private Text cpuPort;
  private Text connName;
  private Text hostAddress;
  public Button hideConnect;
  private Button sslConnection;
  private Button getKeystoreButton;  
  private Text sslKeystore;
  private Text sslKeystorePass;
  Label keystoreFileLabel,keystorePassLabel;
  private Combo sslProtocolCombo;
  private Combo sslCipherCombo;

  /**
   * Last validation or save error, where empty means none; chkComplete clears it, the check
   * methods overwrite it, and okPressed stops if insertConnectionPrefs left text in it.
   */
  String errmsg = "";

  private static String HOSTNAME_LABEL = Messages.getString("ConnectionSettings.Label.HostName");
  private static String HOSTADDRESS_LABEL = Messages.getString("ConnectionSettings.Label.HostAddress");
  private static String CPUPORT_LABEL = Messages.getString("ConnectionSettings.Label.HostPort");
  private static String SSL_KEYSTORE_PASS_LABEL = Messages.getString("ConnectionSettings.Label.SslKeystorePass");
  private static String SSL_KEYSTORE_LABEL = Messages.getString("ConnectionSettings.Label.SslKeystore");
  private static String SSL_PROTOCOL_LABEL = Messages.getString("ConnectionSettings.Label.SslProtocol");
  private static String SSL_CIPHER_LABEL = Messages.getString("ConnectionSettings.Label.SslCipher");

  /**
   * These fields and the SSL fields below move values between widgets and preferences:
   * createDialogArea shows them, setConnectionVars refreshes them from the widgets, and
   * insertConnectionPrefs stores them.
   */
  String sconnName = "";
  String shostAddress = "";
  String scpuPort = "";

  /**
   * Stored as OVERRIDE_SSL; only "true", in any case, ticks the SSL box when the dialog is built.
   */
  String sSslConnect = "false";
  boolean sslConnect = false;
  String sslTrustStore = "";
  /**
   * Holds the encrypted passphrase, never the plain text the user typed.
   */
  String sslTrustStorePsw = "";

  /**
   * Passed through connutils.getProtocol to pick the combo entry; after OK it holds the combo's
   * text.
   */
  public String sslProtocol = "";

  public String sslCipher = "";

  /**
   * Cleared by a key release in the name field; host and port events set it back to true before
   * rebuilding the name.
   */
  boolean autofillName = true;

  /**
   * Empty means a new connection, for which setConnectionVars generates an id; a non-empty id
   * makes OK overwrite that existing node.
   */
  public String connectionid = "";
  public List<String> credentialskeys = new ArrayList<String>();
  public Hashtable credentialsdata = new Hashtable();
  /**
   * The brackets make a character class, so the pipe matches literally instead of acting as regex
   * alternation.
   */
  String styleDelimiter1 = "[|]";
  Pattern s1 = Pattern.compile(styleDelimiter1);

  /**
   * New Connection Settings Dialog displays and handles the properties for connecting to the APA host.
   * 
   * @param parentShell
   */
  public NewConnectionDialog(Shell parentShell) {
    super(parentShell);
    
    shell = parentShell; 
    prefutils  = new PreferencesUtilities(shell);
    connutils = new ConnectionUtilities();
    // Must run before createDialogArea fills the cipher combo from connutils.supportedCiphers.
    connutils.loadSslCiphers();
    
  }

  protected void configureShell(Shell newShell) {

    super.configureShell(newShell);

    newShell.setText(Messages.getString("NewConnectionDialog.ShellTitle"));

    // The dialog opens at a fixed screen position, not centred on the parent.
    newShell.setLocation(420, 235);

  }

  protected Control createContents(Composite parent) {

    // The superclass builds the title area, the dialog area and the buttons here, so the title and
    // message can only be set after this call.
    Control contents = super.createContents(parent);

    String dialogTitle = Messages.getString("NewConnectionDialog.DialogTitle");
    setTitle(dialogTitle);

    String msg = Messages.getString("NewConnectionDialog.DialogMessage");
    setMessage(msg, IMessageProvider.INFORMATION);

    return contents;

  }

  protected Control createDialogArea(final Composite parent) {
    dialogshell = parent.getShell();

    content = parent;

    // The cast needs the parent to use a GridLayout; two columns let the spanning composites and
    // the button composite line up.
    GridLayout contentlayout = (GridLayout) content.getLayout();
    contentlayout.numColumns = 2;

    // Links the dialog area to its help context for context help.
    PlatformUI.getWorkbench().getHelpSystem().setHelp(content, "com.lanvovik.core.dialogs_NewConnectionContext");

    org.eclipse.swt.widgets.Composite connectioncomp = new org.eclipse.swt.widgets.Composite(content, SWT.NULL);
    GridData gd3 = new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1);
    connectioncomp.setLayoutData(gd3);
    connectioncomp.setLayout(new GridLayout(2, false));

    Label connNameLabel = new Label(connectioncomp, SWT.NONE);
    connNameLabel.setText(HOSTNAME_LABEL + ": ");
    GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
    gd.horizontalIndent = 5;
    connNameLabel.setLayoutData(gd);
    connName = new Text(connectioncomp, SWT.BORDER);
    connName.setText(sconnName);
    gd = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
    connName.setLayoutData(gd);
    connName.addKeyListener(new KeyListener() {
      @Override
	public void keyPressed(KeyEvent e) {
      }

      @Override
	public void keyReleased(KeyEvent e) {
        // Marks the name as typed by hand, though the next host or port event overrides this.
        autofillName = false;

      }
    });
    connName.addFocusListener(new FocusAdapter() {
      @Override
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
    hostAddress = new Text(connectgroup, SWT.BORDER);
    hostAddress.setText(shostAddress);
    gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
    hostAddress.setLayoutData(gd);
    hostAddress.addKeyListener(new KeyListener() {
      @Override
	public void keyPressed(KeyEvent e) {
      }

      @Override
	public void keyReleased(KeyEvent e) {
        // Each key release rebuilds the name, so a name typed earlier is replaced once the host
        // changes.
        autofillName = true;

        if (autofillName == true) {
          autofillConnName();

        }
      }
    });
    hostAddress.addFocusListener(new FocusAdapter() {
      @Override
	public void focusLost(FocusEvent e) {
        // The host is trimmed on focus loss, before the name is rebuilt from it.
        hostAddress.setText(hostAddress.getText().trim());
        autofillName = true;
        if (autofillName == true) {
          autofillConnName();

        }
      }
    });

    Label cpuPortLabel = new Label(connectgroup, SWT.NONE);
    cpuPortLabel.setText(CPUPORT_LABEL + ": ");
    gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
    cpuPortLabel.setLayoutData(gd);
    cpuPort = new Text(connectgroup, SWT.BORDER | SWT.SINGLE);
    cpuPort.setText(scpuPort);
    // Five characters fit the largest port, 65535; the range itself is enforced by chkInteger.
    cpuPort.setTextLimit(5);
    cpuPort.addKeyListener(new KeyListener() {
      @Override
	public void keyPressed(KeyEvent e) {
      }

      @Override
	public void keyReleased(KeyEvent e) {
        autofillName = true;
        if (autofillName == true) {
          autofillConnName();

        }
      }
    });
    cpuPort.addFocusListener(new FocusAdapter() {
      @Override
	public void focusLost(FocusEvent e) {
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
    if( !sSslConnect.equalsIgnoreCase("true")){
    } else{ 
     sslConnection.setSelection(true);
    }
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,3,1);
    sslConnection.setLayoutData(gd);
    // Ticking or clearing the box switches the keystore fields between editable and read-only and
    // enables or disables both combos; the same rule is applied once after the widgets are built.
    sslConnection.addSelectionListener(new SelectionAdapter() {
      @Override
	public void widgetSelected(SelectionEvent e) {
        if (sslConnection.getSelection()) {
          sslKeystore.setEditable(true);
          sslKeystorePass.setEditable(true);
          sslProtocolCombo.setEnabled(true);
          sslCipherCombo.setEnabled(true);
          
        } else {
          sslKeystore.setEditable(false);
          sslKeystorePass.setEditable(false);
          sslProtocolCombo.setEnabled(false);
          sslCipherCombo.setEnabled(false);
        }

      }
    });
    
    Group ssladvancedgroup = new Group(sslgroup, SWT.NONE);
    ssladvancedgroup.setText(Messages.getString("ConnectionSettings.GroupLabel.AdvancedSettings"));
    ssladvancedgroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
    ssladvancedgroup.setLayout(new GridLayout(4, false));

    Label keystoreFileLabel = new Label(ssladvancedgroup, SWT.NONE);
    keystoreFileLabel.setText(SSL_KEYSTORE_LABEL + ": ");
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    keystoreFileLabel.setLayoutData(gd);
    sslKeystore = new Text(ssladvancedgroup, SWT.BORDER);
    sslKeystore.setText(sslTrustStore);
    gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    sslKeystore.setLayoutData(gd);

    getKeystoreButton = new Button(ssladvancedgroup, SWT.PUSH);
    getKeystoreButton.setText(Messages.getString("ConnectionSettings.Button.GetKeystore"));
    GridData  gdb = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1);
    getKeystoreButton.setLayoutData(gdb);

    getKeystoreButton.addSelectionListener(new SelectionAdapter() {
      @Override
	public void widgetSelected(SelectionEvent e) {

        // The browser opens only when SSL is ticked; the field is replaced by whatever
        // getKeystoreFile returns for the current path.
        if (sslConnection.getSelection()) {
          sslKeystore.setText(prefutils.getKeystoreFile(sslKeystore.getText().trim()));
        }
      }
    });
    
    Label keystorePassLabel = new Label(ssladvancedgroup, SWT.NONE);
    keystorePassLabel.setText(SSL_KEYSTORE_PASS_LABEL + ": ");
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    keystorePassLabel.setLayoutData(gd);
    sslKeystorePass = new Text(ssladvancedgroup, SWT.BORDER);
    try {
      // The stored passphrase was encrypted with the keystore path, so it is decrypted with
      // sslTrustStore and shown behind '*' echo; a failure is logged and leaves the field empty.
      if (sslTrustStorePsw.length() > 0) {
        sslKeystorePass.setText(EncryptDecrypt.textDecrypt(sslTrustStorePsw, sslTrustStore));
      }
    } catch (Exception ex) {
      String logstr = new String("createContents: Error decoding keystore passphrase: " + ex);
      System.out.println("NewConnectionDialog: " + logstr);
      log.error(logstr);
      ex.printStackTrace();
    }
    sslKeystorePass.setEchoChar('*');
    gd = new GridData(SWT.FILL, SWT.CENTER, true, false,3,1);
    sslKeystorePass.setLayoutData(gd);

    Label protocolLabel = new Label(ssladvancedgroup, SWT.NONE);
    protocolLabel.setText(SSL_PROTOCOL_LABEL + ": ");
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    protocolLabel.setLayoutData(gd);
    sslProtocolCombo = new Combo(ssladvancedgroup, SWT.DROP_DOWN| SWT.READ_ONLY);
    sslProtocolCombo.setItems(connutils.supportedProtocols);
    gd = new GridData(SWT.FILL, SWT.CENTER, true, false,3,1);
    sslProtocolCombo.setLayoutData(gd);
    // On a read-only combo, setText selects only an entry that matches an item; the mapping from
    // the stored value is done by connutils.
    sslProtocolCombo.setText(connutils.getProtocol(sslProtocol));
    
    Label cipherLabel = new Label(ssladvancedgroup, SWT.NONE);
    cipherLabel.setText(SSL_CIPHER_LABEL + ": ");
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    cipherLabel.setLayoutData(gd);
    sslCipherCombo = new Combo(ssladvancedgroup, SWT.DROP_DOWN| SWT.READ_ONLY);
    sslCipherCombo.setItems(connutils.supportedCiphers);
    gd = new GridData(SWT.FILL, SWT.CENTER, true, false,3,1);
    sslCipherCombo.setLayoutData(gd);
    sslCipherCombo.setText(connutils.getCipher(sslCipher));
    
    if (sslConnection.getSelection()) {
      sslKeystore.setEditable(true);
      sslKeystorePass.setEditable(true);
      sslProtocolCombo.setEnabled(true);
      sslCipherCombo.setEnabled(true);
    }else{
      sslKeystore.setEditable(false);
      sslKeystorePass.setEditable(false);
      sslProtocolCombo.setEnabled(false);
      sslCipherCombo.setEnabled(false);
    }    
    
    // A blank 10-pixel row across both columns separates the SSL group from the buttons.
    Label spacer2 = new Label(content, SWT.NONE);
    spacer2.setText("");
    GridData gd2 = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 2, 1);
    gd2.heightHint = 10;
    spacer2.setLayoutData(gd2);

    // Focus starts on the host, since the name is derived from it.
    hostAddress.setFocus();

    return parent;

  }

  /**
   * Keeps the host up to its first dot, then appends ":" and the port when a port is given.
   * Example: host "sys1.example.org" and port "5000" give "sys1:5000", and host "sys1" with no
   * port gives "sys1".
   */
  private void autofillConnName() {
    String addr = hostAddress.getText().trim();
    if (hostAddress.getText().trim().length() > 0) {
      if (hostAddress.getText().indexOf(".") >= 0) {
        addr = hostAddress.getText().substring(0, hostAddress.getText().indexOf("."));
      }
    }
    if (cpuPort.getText().trim().length() > 0) {
      connName.setText(addr + ":" + cpuPort.getText().trim());
    } else {
      connName.setText(addr);
    }

  }

  /**
   * The buttons go into a composite inside the dialog area, aligned bottom right, not into the bar
   * composite passed in, so content is laid out again afterwards.
   */
  protected void createButtonsForButtonBar(Composite parent) {
    Composite client = new Composite(content, SWT.NONE);

    GridLayout layout = new GridLayout(1, false);
    client.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 1, 1));
    client.setLayout(layout);

    okButton = createButton(client, OK, Messages.getString("ConnectionSettings.Button.Text.Ok"), true);
    createButton(client, CANCEL, Messages.getString("ConnectionSettings.Button.Text.Cancel"), false);
    content.layout(false);

  }

  @Override
public void okPressed() {

    if (chkComplete() == true) {
      setConnectionVars();
      insertConnectionPrefs();
      if (errmsg.length() > 0) {
        showMessage("error", Messages.getString("NewConnectionDialog.MessageDialog.ErrorTitle.NewConnection"), errmsg);
        return;
      }

      setReturnCode(OK);
      close();
      super.okPressed();
      return;
    }

  }

  @Override
public void cancelPressed() {

    setReturnCode(CANCEL);
    close();
    super.cancelPressed();

  }

  /**
   * Runs the name, host and port checks in that order, stops at the first failure, and shows its
   * single message.
   */
  public boolean chkComplete() {
    boolean isComplete = true;
    errmsg = "";

    if (chkConnectionName() == false) {
      isComplete = false;

    } else if (chkHostAddress() == false) {
      isComplete = false;

    } else if (chkCpuPort() == false) {
      isComplete = false;

    }

    if (errmsg.length() > 0) {
      showMessage("error", Messages.getString("NewConnectionDialog.MessageDialog.ErrorTitle.NewConnection"), errmsg);
    }
    return isComplete;

  }

  private boolean chkConnectionName() {
    boolean isValid = true;

    // chkMandatory both sets errmsg and returns it, so this assignment keeps the same text.
    errmsg = chkMandatory(connName.getText().trim(), HOSTNAME_LABEL);
    if (errmsg.length() > 0) {
      isValid = false;
    }

    return isValid;

  }

  private boolean chkHostAddress() {
    boolean isValid = true;

    errmsg = chkMandatory(hostAddress.getText().trim(), HOSTADDRESS_LABEL);
    if (errmsg.length() > 0) {
      isValid = false;

    }

    return isValid;

  }

  private boolean chkCpuPort() {
    boolean isValid = true;

    String cpuport = cpuPort.getText().trim();
    errmsg = chkMandatory(cpuport, CPUPORT_LABEL);
    // The number is checked only once the port is present, so an empty port reports just the
    // mandatory message.
    if (errmsg.length() <= 0) {
      errmsg = chkInteger(cpuport, CPUPORT_LABEL);
    }
    if (errmsg.length() > 0) {
      isValid = false;

    }

    return isValid;

  }

  /**
   * When the value is present, errmsg is returned unchanged, which relies on chkComplete having
   * cleared it first.
   */
  private String chkMandatory(String val, String varname) {
    if (val.length() <= 0) {
      errmsg = Messages.getString("LogonDialog.ErrorMessage.Mandatory") + varname;
    }
    return errmsg;

  }

  /**
   * The port is accepted only if it parses as an int from 1 to 65535. For example, "12a" is
   * reported as not numeric, "0" or "-5" as too small, and "70000" as too large.
   */
  private String chkInteger(String val, String varname) {
    Integer ival = new Integer(0);
    String errmsg = "";
    try {
      ival = new Integer(val);
    } catch (java.lang.NumberFormatException e) {
      errmsg = varname + Messages.getString("LogonDialog.chkInteger.NotNumeric");
      return errmsg;
    }

    if (ival.intValue() <= 0) {
      errmsg = varname + Messages.getString("LogonDialog.chkInteger.ValueTooSmall");
    } else if (ival.intValue() > 65535) {
      errmsg = varname + " must not be greater than 65535";
    }
    return errmsg;

  }

  private void showMessage(String msgtype, String title, String message) {

    if (msgtype.equalsIgnoreCase("error")) {
      // Messages use the parent shell given to the constructor, not the dialog's own shell.
      MessageDialog.openError(shell, title, message);
    } else {
      MessageDialog.openInformation(shell, title, message);
    }

  }

  @Override
public int getShellStyle() {
    // SYSTEM_MODAL blocks input to other windows while the dialog is open; it can also be resized,
    // minimised and maximised.
    return SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.BORDER | SWT.RESIZE | SWT.SYSTEM_MODAL;

  }

  private void logMessage(char loglevel, String logstr) {
    System.out.println("NewConnectionDialog - " + logstr);
    // 'E', 'W' and 'I' map to error, warn and info; any other character logs at debug.
    switch (loglevel) {
      case 'E':
        log.error(logstr);
        break;
      case 'W':
        log.warn(logstr);
        break;
      case 'I':
        log.info(logstr);
        break;
      default:
        log.debug(logstr);
        break;
    }

  }
  /**
   * Removes only leading copies of stripchar. Example: ("00123", '0') gives "123"; ("000", '0')
   * gives "0", because the last character is kept; a value without the character is returned as
   * is.
   */
  public String stripChar(String val, char stripchar) {
    String strippedval = "";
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

  private void setConnectionVars() {
    sconnName = connName.getText().trim();
    shostAddress = hostAddress.getText();
    scpuPort = cpuPort.getText();
    
    
    // The checkbox is kept both as a boolean and as the "true"/"false" text stored under
    // OVERRIDE_SSL.
    sslConnect = sslConnection.getSelection();
    if (sslConnect) {
      sSslConnect = "true";
    } else {
      sSslConnect = "false";
    }
    
    
    sslTrustStore = sslKeystore.getText().trim();

    try {
      // An empty passphrase field leaves sslTrustStorePsw unchanged. The trimmed keystore path is
      // passed with the passphrase, matching the path given to textDecrypt when the dialog opens.
      if (sslKeystorePass.getText().trim().length() > 0) {
        sslTrustStorePsw = EncryptDecrypt.textEncrypt(sslKeystorePass.getText().trim(), sslTrustStore);
      }
    } catch (Exception ex) {
      String logstr = new String("okPressed: Error decoding keystore passphrase: " + ex);
      System.out.println("NewConnectionDialog: " + logstr);
      log.error(logstr);
      ex.printStackTrace();
    }
    
    // The protocol and cipher are stored as the combo's displayed text.
    sslProtocol = sslProtocolCombo.getText().trim();
    sslCipher = sslCipherCombo.getText().trim();

    // a new connection gets an id built from this dialog's hash code
    if (connectionid.length() <= 0) {
    	// Example: a hash code of 12345 gives the id "12345_1". cnt is raised until the id names no
    	// existing connection node. An id that is already set is
    	// kept, so saving again rewrites the same preference node.
    	int hc=hashCode();
    	int cnt = 0;
    	String conn;
    	do {
    		cnt++;
    		conn=hc+"_"+cnt;
    	} while (connectionExists(conn));
    	connectionid=conn;
      System.out.println("connection id: " + connectionid);
    }

    

  }

  /**
   * Returns true if the connections node already has a child with this name; a
   * BackingStoreException counts as absent, which ends the id search with that id.
   */
  private boolean connectionExists(String id) {
    try {
      return InstanceScope.INSTANCE.getNode("/instance/" + "com.lanvovik.core" + "/connections").nodeExists(id);
    } catch (BackingStoreException e) {
      return false;
    }
  }

  private void insertConnectionPrefs() {

    IEclipsePreferences connprefs;
    IEclipsePreferences connpref;

    try {

    	IScopeContext connectionnode = InstanceScope.INSTANCE;
        connprefs = connectionnode.getNode("/instance/" + "com.lanvovik.core" + "/connections");
        
        connectionnode = InstanceScope.INSTANCE;
        // Each connection gets its own child node under /instance/com.lanvovik.core/connections,
        // named by connectionid. Both nodes are flushed so the new child is persisted along with
        // its parent.
        connpref = connectionnode.getNode("/instance/" + "com.lanvovik.core" + "/connections/" + connectionid);
      // Nine keys are written, so getConnectionAttrib accepts the node, since it needs more than
      // one key. establishSSL reads SSL_KEYSTORE and SSL_KEYSTORE_PASSWORD under these exact
      // names. CREDENTIAL_ID is always written empty.
      connpref.put("CONN_NAME", sconnName);
      connpref.put("CREDENTIAL_ID", "");
      connpref.put("SERVER_NAME", shostAddress);
      connpref.put("PORT_NAME", scpuPort);
      connpref.put("OVERRIDE_SSL", sSslConnect);
      connpref.put("SSL_KEYSTORE", sslTrustStore);
      connpref.put("SSL_KEYSTORE_PASSWORD", sslTrustStorePsw);
      connpref.put("SSL_PROTOCOL", sslProtocol);
      connpref.put("SSL_CIPHER", sslCipher);
      connpref.flush();
      connprefs.flush();
      
      // The first saved connection becomes the active one when no active id is set yet.
      if(CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId").length() <= 0){
    	  CorePlugin.getDefault().getPreferenceStore().setValue("activeConnectionId", connectionid);
      }

    } catch (BackingStoreException e1) {
      // Setting errmsg is what makes okPressed show the error and keep the dialog open.
      errmsg = "Error saving connection: " + e1;
      logMessage('E', "insertConnectionPrefs: " + errmsg);
    } catch (Exception e) {
      errmsg = "Error saving connection: " + e;
      logMessage('E', "insertConnectionPrefs: " + errmsg);
    }

  }
}
