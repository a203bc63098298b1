package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.dialogs.connection.ConnectionSettingsDialog;
import com.lanvovik.core.dialogs.connection.CredentialSettingsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.service.prefs.BackingStoreException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the connections preferences page
 */
public class ConnectionsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	ZosConnect zosconnect = new ZosConnect();
	Shell shell;
	PreferencesUtilities prefutils;
	ConnectionSettingsDialog csd;
	CredentialSettingsDialog rsd;
	Table connectionsTable;
	Table credentialsTable;
	
	private Button addConnectionButton;
	private Button editConnectionButton;
	private Button removeConnectionButton;
	private Button upButton;
	private Button downButton;
	private Button importButton;
	private Button exportButton;
	private Button addCredentialButton;
	private Button editCredentialButton;
	private Button removeCredentialButton;
	
	private List<String> credentialskeys = new ArrayList<String>();	
	Hashtable credentialsdata = new Hashtable();

	private List<String> connectionskeys = new ArrayList<String>();	
	Hashtable connectionsdata = new Hashtable();
	
	private boolean prefsStored = true;
	
	/**
	 * The character class matches a literal pipe. Without the brackets or escape, a bare "|" would
	 * be read as regex alternation and would split between every character.
	 */
	String styleDelimiter = "[\\|]";
	Pattern delimiterPattern = Pattern.compile(styleDelimiter);
		
	String connectionid = "";
	String credentialid = "";
	
	
	// Preference nodes holding the connections and the credentials
	IEclipsePreferences connprefs;
	IEclipsePreferences credprefs;
	
	String xmlfilename = "";
	String xmlfilter = "c:\\";
	String errmsg = "";
	String port = "";
	String host = "";
	String configid = "";
	String configname = "";
	String sslconnection = "true";
	NamedNodeMap importatrs;
	int importcnt = 0;
	final String XMLELEMENT_CONFIGID = "configID";
	final String XMLELEMENT_TYPE = "type";
	final String XMLATTRIB_TYPE = "type";
	final String XMLATTRIB_CONFIGID = "configID";
	final String XMLATTRIB_CONN_NAME = "name";
	final String XMLATTRIB_SERVER_NAME = "host";
	final String XMLATTRIB_PORT_NAME = "port";
	final String XMLATTRIB_SSL_CONNECTION = "SSL_CONNECTION";	

	/*
	 * Constructor
	 */
	public ConnectionsPreferencePage() {
		// Connections are stored as one child node per key under "connections", while credentials
		// are stored as plain key/value pairs directly under "credentials".
		connprefs = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.getDefault().PLUGIN_ID + "/connections");
		credprefs = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.getDefault().PLUGIN_ID + "/credentials");
	}
	
	/*
	 * Extract data from the preferences store
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
		
		// Only the in-memory lists are filled here. The tables are created and filled later in
		// createContents.
		loadConnectionsList();
		loadCredentialsList();
	}
	
	
	/*
	 * Dynamically construct GUI elements prior to displaying the preferences page
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// The page starts invalid and is made valid by chkComplete once the tables have been
		// filled.
		setValid(false);
		shell = parent.getShell();
		prefutils = new PreferencesUtilities(shell);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CorePlugin.getDefault().productextension.getHelpPluginId() + ".preferences_NetworkContext");
		
		// Create and configure the main composite and its layout
		Composite connectionsComp = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		connectionsComp.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		connectionsComp.setLayout(gridLayout);
		
		//
		// Create the group to display the connections table
		Group connectionsgroup = new Group(connectionsComp, SWT.NONE);
		connectionsgroup.setText(Messages.getString("ConnectionsPreferencePage.GroupLabel.Connections")); //$NON-NLS-1$
		connectionsgroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		connectionsgroup.setLayout(new GridLayout(2, false));
		
		// Create and configure the connections table
		connectionsTable = new Table(connectionsgroup, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION); 
		connectionsTable.setHeaderVisible(true); 
		connectionsTable.setLinesVisible(false);	 // Set True to show lines next to table entries
		connectionsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true)); 
		((GridData) connectionsTable.getLayoutData()).heightHint = 100; 
		
		// Create the connections table columns
		TableColumn column;
		// Column 0 is kept at zero width and cannot be resized. The visible text goes in columns 1
		// and 2, and each row's key is kept with setData rather than displayed.
		column = new TableColumn(connectionsTable, SWT.NONE);
		column.setWidth(0);
		column.setResizable(false);
		column = new TableColumn(connectionsTable, SWT.LEFT); 
		column.setText(Messages.getString("ConnectionsPreferencePage.Column.Connection")); //$NON-NLS-1$ 
		column = new TableColumn(connectionsTable, SWT.LEFT); 
		column.setText(Messages.getString("ConnectionsPreferencePage.Column.Credential")); //$NON-NLS-1$
		// Packing starts at 1 so the hidden column 0 keeps its zero width.
		for (int i=1, n=connectionsTable.getColumnCount(); i < n; i++) { 
			connectionsTable.getColumn(i).pack(); 
		}
		
		connectionsTable.addSelectionListener(new SelectionAdapter() {
			/* @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent) */
			public void widgetSelected(SelectionEvent event) {
			}
		});
		
		connectionsTable.addMouseListener(new MouseAdapter() {
			/* @see org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events.MouseEvent) */
			public void mouseDown(MouseEvent event) {
				// Clicking below the last row clears the selection. Edit and Remove then do
				// nothing, because both return early when no row is selected.
				if(connectionsTable.getItem(new Point(event.x, event.y)) == null) {
					connectionsTable.deselectAll();
		        }
			}
			
			
			public void mouseDoubleClick(MouseEvent event) {
				editConnection();
			}
		});
		
	
		// Create the button composite and its layout
		Composite buttonsComposite = new Composite(connectionsgroup, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		buttonsComposite.setLayout(gridLayout);
		buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		
		// Create and configure the "Add" button 
		addConnectionButton = new Button(buttonsComposite, SWT.PUSH);
		addConnectionButton.setText(Messages.getString("ConnectionsPreferencePage.Button.Add")); //$NON-NLS-1$
		GridData gdb = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gdb.minimumWidth = 85;
		addConnectionButton.setLayoutData(gdb);
		addConnectionButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				
				// new connection entry table item 
				
				csd = new ConnectionSettingsDialog(credentialsTable.getShell());
				// The dialog receives the page's credential list and hash themselves, not copies.
				// Credentials it creates therefore land in the page's data as well.
				csd.credentialskeys = credentialskeys;
				csd.credentialsdata = credentialsdata;
									
				int connrc = csd.open();
				// A return code of 0 means the dialog was confirmed. On any other code, nothing is
				// added.
				if (connrc == 0) {
					// connectionid must be set before updateConnectionsList runs, because that
					// method stores the dialog values under this key. csd must likewise stay set
					// until both update calls have read from it.
					connectionid = csd.connectionid;	
					connectionskeys.add(connectionid);
					updateConnectionsList();
					updateCredentialsList();
				}
				csd = null;
			}
		});
		addConnectionButton.setEnabled(true);
		
		
		// Create and configure the "Edit" button and add a listener to it 
		editConnectionButton = new Button(buttonsComposite, SWT.PUSH);
		editConnectionButton.setText(Messages.getString("ConnectionsPreferencePage.Button.Edit")); //$NON-NLS-1$
		gdb = new GridData(SWT.FILL, SWT.BEGINNING, true, false); 
		gdb.minimumWidth = 85; 
		editConnectionButton.setLayoutData(gdb); 
		editConnectionButton.addSelectionListener(new SelectionAdapter(){ 
			public void widgetSelected(SelectionEvent event) { 
				editConnection();
			} 
		});
		
		// Create and configure the "Delete" button and add a listener to it 
		removeConnectionButton = new Button(buttonsComposite, SWT.PUSH); 
		removeConnectionButton.setText(Messages.getString("ConnectionsPreferencePage.Button.Remove")); //$NON-NLS-1$
		gdb = new GridData(SWT.FILL, SWT.BEGINNING, true, false); 
		gdb.minimumWidth = 85; 
		removeConnectionButton.setLayoutData(gdb); 
		removeConnectionButton.addSelectionListener(new SelectionAdapter(){ 
			public void widgetSelected(SelectionEvent event) { 
				int selidx = connectionsTable.getSelectionIndex();
				// nothing selected
				if (selidx < 0) {
					return;
				}
				String selkey = (String)connectionsTable.getItem(selidx).getData();
				// Clearing the id makes the reload select the first row again rather than look for
				// the removed entry.
				connectionid = "";
				// Every property of the removed key is dropped from the hash, so no stale
				// "<key>/..." entries remain to be written or exported.
				connectionsdata.remove(selkey + "/" + CorePlugin.getDefault().constants.CONN_NAME);
				connectionsdata.remove(selkey + "/" + CorePlugin.getDefault().constants.CREDENTIAL_ID);
				connectionsdata.remove(selkey + "/" + CorePlugin.getDefault().constants.SERVER_NAME);
				connectionsdata.remove(selkey + "/" + CorePlugin.getDefault().constants.PORT_NAME);
				connectionsdata.remove(selkey + "/" + CorePlugin.getDefault().constants.OVERRIDE_SSL);
				connectionsdata.remove(selkey + "/" + CorePlugin.getDefault().constants.DEFAULT_STC);
				connectionskeys.remove(selkey);
				loadConnectionsTable();
			} 
		});
		
		
		// Create the import-export button composite and its layout
		Composite importExportComposite = new Composite(connectionsgroup, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		importExportComposite.setLayout(gridLayout);
		importExportComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 2, 1));
		
		// Create and configure the "Import" button 
		importButton = new Button(importExportComposite, SWT.PUSH);
		importButton.setText(Messages.getString("ConnectionsPreferencePage.Button.Import")); //$NON-NLS-1$
		Image newImage = AbstractUIPlugin.imageDescriptorFromPlugin(CorePlugin.PLUGIN_ID, 
				"icons/etool16/import_wiz.gif").createImage();
		importButton.setImage(newImage);
		final Image importImage = newImage;
		importButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				importImage.dispose();
			}
		});
		importButton.setToolTipText(Messages.getString("ConnectionsPreferencePage.Button.Import")); //$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		gd.minimumWidth = 85;
		importButton.setLayoutData(gd);
		importButton.addSelectionListener(new SelectionAdapter(){ 
			public void widgetSelected(SelectionEvent event) { 
				importConnection();
			} 
		});
		
		// Create and configure the "Export" button 
		exportButton = new Button(importExportComposite, SWT.PUSH); 
		exportButton.setText(Messages.getString("ConnectionsPreferencePage.Button.Export")); //$NON-NLS-1$
		newImage = AbstractUIPlugin.imageDescriptorFromPlugin(CorePlugin.PLUGIN_ID, 
				"icons/etool16/export_wiz.gif").createImage();
		exportButton.setImage(newImage);
		final Image exportImage = newImage;
		exportButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				exportImage.dispose();
			}
		});
		exportButton.setToolTipText(Messages.getString("ConnectionsPreferencePage.Button.Export")); //$NON-NLS-1$
		
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1); 
		gd.horizontalIndent = 20;
		gd.minimumWidth = 85; 
		exportButton.setLayoutData(gd); 
		exportButton.addSelectionListener(new SelectionAdapter(){ 
			public void widgetSelected(SelectionEvent event) { 
				// Export runs only when there is at least one connection, so an empty list never
				// opens the save dialog.
				if (connectionskeys.size() > 0) {
					exportConnection();
				}
			} 
		});
		
		
		//
		// Create the group to display the credentials table
		Group credentialsgroup = new Group(connectionsComp, SWT.NONE);
		credentialsgroup.setText(Messages.getString("ConnectionsPreferencePage.GroupLabel.Credentials")); //$NON-NLS-1$
		credentialsgroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		credentialsgroup.setLayout(new GridLayout(2, false));
		
		// Create and configure the credentials table
		credentialsTable = new Table(credentialsgroup, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION); 
		credentialsTable.setHeaderVisible(true);
		credentialsTable.setLinesVisible(false);	  // Set True to show lines next to table entries
		credentialsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true)); 
		((GridData) credentialsTable.getLayoutData()).heightHint = 100; 
		
		// Create the credentials table columns
		column = new TableColumn(credentialsTable, SWT.NONE);
		column.setWidth(0);
		column.setResizable(false);
		column = new TableColumn(credentialsTable, SWT.LEFT); 
		column.setText(Messages.getString("ConnectionsPreferencePage.Column.Credential")); //$NON-NLS-1$
		column = new TableColumn(credentialsTable, SWT.LEFT); 
		column.setText(Messages.getString("ConnectionsPreferencePage.Column.Userid"));  //$NON-NLS-1$
		for (int i=1, n=credentialsTable.getColumnCount(); i < n; i++) { 
			credentialsTable.getColumn(i).pack(); 
		}

		
		
		credentialsTable.addSelectionListener(new SelectionAdapter() {
			/* @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent) */
			public void widgetSelected(SelectionEvent event) {
			}
		});
		
		credentialsTable.addMouseListener(new MouseAdapter() {
	        /* @see org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events.MouseEvent) */
	        public void mouseDown(MouseEvent event) {
	            credentialsTable.getItem(new Point(event.x, event.y));
	        }
	        
	        
			public void mouseDoubleClick(MouseEvent event) {
				editCredential();
			}
	      });
		
		// Create the button composite and its layout
		Composite buttonsComposite2 = new Composite(credentialsgroup, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		buttonsComposite2.setLayout(gridLayout);
		buttonsComposite2.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		
		// Create and configure the "Add" button 
		addCredentialButton = new Button(buttonsComposite2, SWT.PUSH); 
		addCredentialButton.setText(Messages.getString("ConnectionsPreferencePage.Button.Add"));  //$NON-NLS-1$
		gdb = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gdb.minimumWidth = 85;
		addCredentialButton.setLayoutData(gdb);
		addCredentialButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				
				// new credential entry table item 
								
				rsd = new CredentialSettingsDialog(credentialsTable.getShell());
				rsd.showPsw = false;
				
				int credrc = rsd.open();
				if (credrc == 0) {
					credentialid = rsd.credentialid;	
					credentialskeys.add(credentialid);
					credentialsdata.put(credentialid, rsd.credential);
					loadCredentialsTable();
				}
				rsd = null;

			}
		});
		addCredentialButton.setEnabled(true);
		
		
		// Create and configure the "Edit" button and add a listener to it 
		editCredentialButton = new Button(buttonsComposite2, SWT.PUSH); 
		editCredentialButton.setText(Messages.getString("ConnectionsPreferencePage.Button.Edit")); //$NON-NLS-1$ 
		gdb = new GridData(SWT.FILL, SWT.BEGINNING, true,   
				false); 
		gdb.minimumWidth = 85; 
		editCredentialButton.setLayoutData(gdb); 
		editCredentialButton.addSelectionListener(new SelectionAdapter(){ 
			public void widgetSelected(SelectionEvent event) { 
				
				editCredential();
			} 
		});
		
		// Create and configure the "Delete" button and add a listener to it 
		removeCredentialButton = new Button(buttonsComposite2, SWT.PUSH); 
		removeCredentialButton.setText(Messages.getString("ConnectionsPreferencePage.Button.Remove"));  //$NON-NLS-1$
		gdb = new GridData(SWT.FILL, SWT.BEGINNING, true, false); 
		gdb.minimumWidth = 85; 
		removeCredentialButton.setLayoutData(gdb); 
		removeCredentialButton.addSelectionListener(new SelectionAdapter(){ 
			public void widgetSelected(SelectionEvent event) { 
				int selidx = credentialsTable.getSelectionIndex();
				// A credential is removed only when no connection refers to it (see
				// chkRemoveCredential). This way, connections never point at a missing credential.
				if ( selidx >= 0 && chkRemoveCredential(selidx) ) {
					credentialid = "";
					credentialsdata.remove(credentialskeys.get(selidx));
					credentialskeys.remove(selidx);
					loadCredentialsTable();
				}
			} 
		});
		
	
		// Load connection data into the connections table and credential data into the credentials table
		loadConnectionsTable();
		loadCredentialsTable();
		
		chkComplete();

		return connectionsComp;
	}
	
	
	/*
	 * Reload the stored preferences into the page
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults() {

		// Discard the current entries so the reload does not duplicate them
		connectionskeys.clear();
		connectionsdata.clear();
		credentialskeys.clear();
		credentialsdata.clear();
		loadConnectionsList();
		loadCredentialsList();
		loadConnectionsTable();
		loadCredentialsTable();
	}
	
	
	/*
	 * Persist connection preferences to the preference store
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	public boolean performOk() {
		prefsStored = true;
		updatePrefs();
		return prefsStored && super.performOk();
	}
	
	
	/*
	 * Persist connection preferences to the preference store
	 */
	public void performApply() {
		// Apply writes the same data as OK, but the page stays open.
		updatePrefs();
	}
	
	
	/*
	 * Mark the page as valid; there are currently no fields that need validation.
	 * Returns true when the page is complete.
	 */
	public boolean chkComplete() {
		
		// There is nothing to validate yet, so the page always ends up valid with no error
		// message.
		boolean isComplete = true;
		
		setValid(false);
		setErrorMessage(null);
		
		// if there are no validation errors, 
		// set valid flag to true and dialog error message to null
		if (isComplete) {
			setValid(true);
		}
		
		return isComplete;
	}
	
	
	/************************************************************************************************/
	/*                            N O N - G U I   M E T H O D S
	/************************************************************************************************/
	
	
	/*
	 * Loads the connections from the preference store
	 */
	private void loadConnectionsList() {
		
		String connkey = "";
		int connchildrensize = 0;
		IEclipsePreferences childprefs;
		
		// Load connections into the global list and data hashes
		try {
			connchildrensize = connprefs.childrenNames().length;	
			for (int i=0; i < connchildrensize; i++ ){
				
				connkey = connprefs.childrenNames()[i];
				childprefs = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.getDefault().PLUGIN_ID + "/connections/" + connkey);

				// Only child nodes holding more than one key are loaded as connections. Nodes with
				// zero or one key are ignored, both in the list and in the table.
				if ( childprefs.keys().length > 1 )  {
					connectionskeys.add(connkey);
					
					int connsize = childprefs.keys().length;	
					for (int j=0; j < connsize; j++ ){
						// Connection properties are flattened into a single hash keyed
						// "<connection key>/<property name>". Every lookup in this class builds
						// its keys in that same form.
						connectionsdata.put(connkey + "/" + childprefs.keys()[j], childprefs.get(childprefs.keys()[j], ""));
					}						
				}
			}
				
			
		} catch (Exception ex) {
			// unreadable preferences leave the list as loaded so far
		}
	}
		
	
	/*
	 * Loads the credentials from the preference store
	 */
	private void loadCredentialsList() {
		
		// Load credentials into the global list and data hashes
		try {
			int credsize = credprefs.keys().length;	
			for (int i=0; i < credsize; i++ ){
				credentialskeys.add(credprefs.keys()[i]);
				credentialsdata.put(credprefs.keys()[i], credprefs.get(credprefs.keys()[i], ""));
			}		
		} catch (Exception ex) {
			// unreadable preferences leave the list as loaded so far
		}	
	}

		
	/*
	 * Load the preference list data into the connections table for display
	 */
	private void loadConnectionsTable() {
		
		String connkey;
		TableItem connectionItem;
		String credkey;
		String conncredential;
		
		// Redraw the connections table so the user will not see updates while it is being loaded
		connectionsTable.setRedraw(false);
		// Remove all items in the connections table
		connectionsTable.removeAll();

		
		// Load connections onto the connections table
		if (connectionskeys.size() > 0) { 
			for (int i=0; i < connectionskeys.size(); i++) {
				
				credkey = (String)connectionsdata.get(connectionskeys.get(i) + "/" + CorePlugin.getDefault().constants.CREDENTIAL_ID);
				if (credkey != null && credkey.length() > 0) {
					// The credential column shows only the name part (field 0) of the referenced
					// credential string, not the credential key.
					String[] credentialArr = delimiterPattern.split((String)credentialsdata.get(credkey), -1);
					conncredential = credentialArr[0];
				}
				else {
					conncredential = "";
				}
				
				connkey = (String)connectionsdata.get(connectionskeys.get(i) + "/" + CorePlugin.getDefault().constants.CONN_NAME);
				// Rows whose connection name is missing or empty are not shown, although their
				// keys stay in connectionskeys.
				if (connkey != null && connkey.length() > 0) {
					connectionItem = new TableItem(connectionsTable, SWT.NONE); 
					connectionItem.setText(1, (String)connectionsdata.get(connectionskeys.get(i) + "/" + CorePlugin.getDefault().constants.CONN_NAME)); 
					connectionItem.setText(2, conncredential); 
					connectionItem.setData(connectionskeys.get(i));
					
					// With no remembered id, the first row is selected. Otherwise, the row whose
					// key matches the remembered id (ignoring case) is selected.
					if (connectionid.length() <= 0 && i==0) {
						connectionsTable.setSelection(0);
					}
					else if (connectionid.equalsIgnoreCase(connectionskeys.get(i))){
						connectionsTable.setSelection(connectionsTable.getItemCount() - 1);
					}
				}
			}
		}
		
		
		
		//Re-enable redraw for the connections table
		connectionsTable.setRedraw(true);
	}
	
	
	/*
	 * Load the preference list data into the credentials table for display
	 */
	private void loadCredentialsTable() {
		
		TableItem credentialsItem;
		
		// Redraw the credentials table so the user will not see updates while it is being loaded
		credentialsTable.setRedraw(false);
		// Remove all items in the credentials table
		credentialsTable.removeAll();
		
		// Put any information that exists on the credentials table
		if (credentialskeys.size() > 0) { 
			for (int i=0; i < credentialskeys.size(); i++) {
				
				// Each stored credential value must contain at least one delimiter, because fields
				// 0 and 1 are read unconditionally. Field 0 fills the name column and field 1
				// fills the user id column.
				String[] credentialArr = delimiterPattern.split((String)credentialsdata.get(credentialskeys.get(i)), -1);
				
				credentialsItem = new TableItem(credentialsTable, SWT.NONE); 
				credentialsItem.setText(1, credentialArr[0]); 
				credentialsItem.setText(2, credentialArr[1]); 
				credentialsItem.setData(credentialskeys.get(i));
				
				if (credentialid.length() <= 0 && i==0) {
					credentialsTable.setSelection(0);
				}
				else if (credentialid.equalsIgnoreCase(credentialskeys.get(i))){
					credentialsTable.setSelection(i);
				}
			}
		}
		
		
		// Re-enable redraw for the credentials table
		credentialsTable.setRedraw(true);
	}
	
	
	/*
	 * Load the preference data for selected connection and bring up the dialog to edit data.
	 */
	private void editConnection() {
		int selidx = connectionsTable.getSelectionIndex();
		// nothing selected
		if (selidx < 0) {
			return;
		}
		connectionid = (String)connectionsTable.getItem(selidx).getData();
		csd = new ConnectionSettingsDialog(connectionsTable.getShell());
		csd.credentialskeys = credentialskeys;
		csd.credentialsdata = credentialsdata;
		csd.connectionid = connectionid;
		if (connectionsdata.get(connectionid + "/" + CorePlugin.getDefault().constants.CONN_NAME) != null) 
			csd.sconnName = (String)connectionsdata.get(connectionid + "/" + CorePlugin.getDefault().constants.CONN_NAME);
		if (connectionsdata.get(connectionid + "/" + CorePlugin.getDefault().constants.SERVER_NAME) != null) 
			csd.shostAddress = (String)connectionsdata.get(connectionid + "/" + CorePlugin.getDefault().constants.SERVER_NAME);
		if (connectionsdata.get(connectionid + "/" + CorePlugin.getDefault().constants.PORT_NAME) != null) 
			csd.scpuPort = (String)connectionsdata.get(connectionid + "/" + CorePlugin.getDefault().constants.PORT_NAME);
		if (connectionsdata.get(connectionid + "/" + CorePlugin.getDefault().constants.OVERRIDE_SSL) != null) 
			csd.sSslConnect = (String)connectionsdata.get(connectionid + "/" + CorePlugin.getDefault().constants.OVERRIDE_SSL);
		if (connectionsdata.get(connectionid + "/" + CorePlugin.getDefault().constants.CREDENTIAL_ID) != null) 
			csd.scredentialid = (String)connectionsdata.get(connectionid + "/" + CorePlugin.getDefault().constants.CREDENTIAL_ID);
									
		int connrc = csd.open();
		if (connrc == 0) {
			updateConnectionsList();
			updateCredentialsList();
		}
		csd = null;
	}

	
	/*
	 * After the connections dialog has been executed, copy the connection values entered
	 * in the dialog into the connections hash and reload the connections table.
	 */
	private void updateConnectionsList() {
		connectionsdata.put(connectionid + "/" + CorePlugin.getDefault().constants.CONN_NAME, csd.sconnName);
		connectionsdata.put(connectionid + "/" + CorePlugin.getDefault().constants.SERVER_NAME, csd.shostAddress);
		connectionsdata.put(connectionid + "/" + CorePlugin.getDefault().constants.PORT_NAME, csd.scpuPort);
		connectionsdata.put(connectionid + "/" + CorePlugin.getDefault().constants.OVERRIDE_SSL, csd.sSslConnect);
		connectionsdata.put(connectionid + "/" + CorePlugin.getDefault().constants.CREDENTIAL_ID, csd.scredentialid);
		
		loadConnectionsTable();
	}
	
	
	/*
	 * After the connections dialog has been executed, take over the credentials list and hash
	 * from the dialog and reload the credentials table.
	 */
	private void updateCredentialsList() {
		// The dialog was handed the page's own list and hash objects and may add credentials to
		// them. Taking them back keeps the page in step with whatever the dialog now holds.
		credentialskeys = csd.credentialskeys;
		credentialsdata = csd.credentialsdata;
		loadCredentialsTable();
	}

	/*
	 * load the preference data for selected credential and bring up the dialog to edit data
	 */
	private void editCredential() {
		int selidx = credentialsTable.getSelectionIndex();
		// nothing selected
		if (selidx < 0) {
			return;
		}
		credentialid = credentialskeys.get(selidx);
		rsd = new CredentialSettingsDialog(credentialsTable.getShell());
		rsd.credentialid = credentialid;
		// The stored credential is a pipe-delimited string: field 0 is the credential name, field
		// 1 the user id, field 2 is skipped, and fields 3 onward form the encoded password. For
		// example, "prod|USER1|x|ab|cd" gives name "prod", user "USER1" and password "ab|cd". The
		// -1 limit keeps trailing empty fields, so the indexes stay stable when later fields are
		// blank.
		String[] credentialArr = delimiterPattern.split((String)credentialsdata.get(credentialid), -1);
		rsd.credentialName = credentialArr[0];
		rsd.userId = credentialArr[1];
		// the encoded password may itself contain the delimiter, so rejoin the remaining parts
		String tmppsw = "";
		for (int i=3; i < credentialArr.length; i++) {
			if (tmppsw.length() > 0)
				tmppsw += "|";
			tmppsw += credentialArr[i];
		}
		rsd.encodedPsw = tmppsw;
		rsd.showPsw = false;
		
		int credrc = rsd.open();
		if (credrc == 0) {
			credentialsdata.put(credentialid, rsd.credential);
			loadConnectionsTable();
			loadCredentialsTable();
		}
		csd = null;
	}
	
	
	/*
	 * Update connections and credentials preferences, then reload the models
	 */
	private void updatePrefs() {
		
		// Both stores are written before loadModelsJob is started.
		updateConnectionPrefs();
		updateCredentialPrefs();	
		
		zosconnect.loadModelsJob();	
	}
	
	/*
	 * Update connections preferences
	 * Key processing regions in this method include:
	 * 		- Determine if any key-value properties have been deleted based on user changes
	 * 
	 */
	private void updateConnectionPrefs() {
		
		String connectionkey = "";
		IEclipsePreferences connpref;
		boolean keyfound = false;

		// Clear the connections prior to re-building them
		try {
			// Every connection node is cleared and flushed before the current list is written
			// back. As a result, the stored connections end up mirroring connectionskeys. Note
			// that DEFAULT_STC is not among the properties written here.
			connprefs.clear();
			connprefs.flush();
			connprefs = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.getDefault().PLUGIN_ID + "/connections");
		
			for (int i=0; i < connectionskeys.size(); i++ ){
				connectionkey = connectionskeys.get(i);

				connpref = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.getDefault().PLUGIN_ID + "/connections/" + connectionkey);			
				putIfSet(connpref, CorePlugin.getDefault().constants.CONN_NAME, (String)connectionsdata.get(connectionkey + "/" + CorePlugin.getDefault().constants.CONN_NAME));
				putIfSet(connpref, CorePlugin.getDefault().constants.CREDENTIAL_ID, (String)connectionsdata.get(connectionkey + "/" + CorePlugin.getDefault().constants.CREDENTIAL_ID));
				putIfSet(connpref, CorePlugin.getDefault().constants.SERVER_NAME, (String)connectionsdata.get(connectionkey + "/" + CorePlugin.getDefault().constants.SERVER_NAME));
				putIfSet(connpref, CorePlugin.getDefault().constants.PORT_NAME, (String)connectionsdata.get(connectionkey + "/" + CorePlugin.getDefault().constants.PORT_NAME));
				putIfSet(connpref, CorePlugin.getDefault().constants.OVERRIDE_SSL, (String)connectionsdata.get(connectionkey + "/" + CorePlugin.getDefault().constants.OVERRIDE_SSL));
				
				connpref.flush();
			}	

			/*  Remove connections that are no longer in the list.  If a removed connection
			 *  is the active one, the active connection is reset to an empty value.
			 */
			connprefs = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.getDefault().PLUGIN_ID + "/connections");
			// The rewrite above only adds or overwrites child nodes, so any children whose keys
			// are no longer in the list are removed here. The key comparison ignores case,
			// matching the rest of this class.
			String[] connchildren = connprefs.childrenNames();
			for (int i=0; i < connchildren.length; i++ ){
				
				keyfound = false;
				connectionkey = connchildren[i];

				for (int j=0; j < connectionskeys.size(); j++) {
					if (connectionkey.equalsIgnoreCase(connectionskeys.get(j))){
						keyfound = true;
					}
				}					
				
				if (!keyfound) {

		    		try {
		    			connpref = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.getDefault().PLUGIN_ID + "/connections/" + connectionkey);
		    			connpref.clear();
		    			connpref.removeNode();

		    			connprefs.flush();
		    			
		    			/*  Reset the active connection if the removed one was active  */
		    			if (connectionkey.equalsIgnoreCase(CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId"))){
							CorePlugin.getDefault().getPreferenceStore().setValue("activeConnectionId", "");
		    			}
		    			
		    		} catch (Exception ex) {
		    			// failure to remove one connection does not stop the others
		    		}
				}
			}
			
			/*  Make sure we have an active connection; when the active one has no
			 *  stored preferences, the first stored connection becomes active.
			 */
			connpref = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.getDefault().PLUGIN_ID + "/connections/" + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId"));		
			if (connpref.keys().length <= 0){
				CorePlugin.getDefault().getPreferenceStore().setValue("activeConnectionId", connprefs.childrenNames()[0]);
			}
			
		} catch (BackingStoreException ex) {
			// preferences could not be stored
			prefsStored = false;
			CorePlugin.getDefault().log.error("updateConnectionPrefs:  exception " + ex);
			showMessage("error", Messages.getString("ConnectionsPreferencePage.MessageDialog.errorTitle.SaveError"), ex.getLocalizedMessage());
		} catch (Exception ex) {
			// e.g. no connections left to make active
		}
	}
	
	private void putIfSet(IEclipsePreferences pref, String key, String value) {
		if (value != null) {
			pref.put(key, value);
		}
	}
	
	private String escapeXmlAttr(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/*
	 * Update credentials preferences by clearing and re-writing all entries
	 */
	private void updateCredentialPrefs() {
		
		// Clear the credentials prior to re-building them
		try {
			// Credentials are fully replaced: every stored key is removed and then the current
			// list is written back.
			credprefs.clear();

			for (int i=0; i < credentialskeys.size(); i++) {
				credprefs.put(credentialskeys.get(i), (String)credentialsdata.get(credentialskeys.get(i)));
			}	

		} catch (Exception ex) {
			// preferences could not be stored
		}
	}
	
	
	/*
	 *  Determine if deletion of credential is ok based on whether it is being used by any connections
	 *  
	 *  Return true or false
	 */
	private boolean chkRemoveCredential(int selidx) {
		
		boolean removeCredential = true;
		String credentialkey = "";
		String conncredential = "";
		
		credentialkey = credentialskeys.get(selidx);
		
		for (int i=0; i < connectionskeys.size(); i++) {
			// The credential id comparison ignores case, so a reference that differs only in case
			// still blocks the removal.
			conncredential = (String)connectionsdata.get(connectionskeys.get(i) + "/" + CorePlugin.getDefault().constants.CREDENTIAL_ID);
			if (credentialkey.equalsIgnoreCase(conncredential)) {
				showMessage("error", Messages.getString("ConnectionsPreferencePage.MessageDialog.errorTitle.NetworkConnections"),  //$NON-NLS-1$
						Messages.getString("ConnectionsPreferencePage.chkRemoveCredential.ConnectionCredentials")); //$NON-NLS-1$
				removeCredential = false;
				return removeCredential;
			}
		}
	
		return removeCredential;
	}
	
	
	/*
	 *  Provide a common method for issuing displays to the screen.
	 */
	private void showMessage(String msgtype, String title, String message) {
		// Any type other than "error", in any letter case, shows an information dialog.
		if ( msgtype.equalsIgnoreCase("error") ) {
			MessageDialog.openError(getShell(), title, message);
		} else {
			MessageDialog.openInformation(getShell(), title, message);
		}
	}
	
	
	/*
	 *  Export connections to an xml file.
	 */
	private void exportConnection() {
		
		String exportXml = "";
		
		exportXml = buildExportXml();

		try {
			File exportfile = getExportFile();
			if ( exportfile != null ) {
				FileOutputStream outputStream = new FileOutputStream(exportfile);				
				// Autoflush is on, so the printed text reaches the file stream before it is
				// closed.
				PrintStream sysout = new PrintStream(outputStream, true, "UTF-8");
				sysout.print(exportXml);
				outputStream.close();
				outputStream=null;
				sysout=null;
				exportfile=null;
			}
		} catch (Exception e) {
			String logstr = "exportConnection:  exception " + e;
			System.out.println("ConnectionsPreferencePage " + logstr);
			CorePlugin.getDefault().log.error(logstr);		
			MessageDialog.openError(shell,
                    Messages.getString("ConnectionsPreferencePage.MessageDialog.errorTitle.SaveError"),
                    e.getLocalizedMessage());
		}
	}
	
	/*
	 *  Build connections xml string for export.
	 */
	private String buildExportXml() {
	
		String connkey = "";
		StringBuilder xmlsb = new StringBuilder();
		
		// Attribute values are escaped, and a missing property is written as the text
		// "null".
		xmlsb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlsb.append("  <connections>\n");
		
		for (int i=0; i < connectionskeys.size(); i++) {
			connkey = connectionskeys.get(i);

			xmlsb.append("    <" + XMLELEMENT_TYPE + " " + XMLATTRIB_TYPE + "=\"" + CorePlugin.PLUGIN_ID + ".connection" + "\">\n");
			xmlsb.append("      <" + XMLELEMENT_CONFIGID);
			xmlsb.append(" " + XMLATTRIB_CONFIGID + "=\"" + escapeXmlAttr(connkey) + "\"");
			xmlsb.append(" " + XMLATTRIB_CONN_NAME + "=\"" + escapeXmlAttr((String)connectionsdata.get(connkey + "/" + CorePlugin.getDefault().constants.CONN_NAME)) + "\"");
			xmlsb.append(" " + XMLATTRIB_SSL_CONNECTION + "=\"" + escapeXmlAttr((String)connectionsdata.get(connkey + "/" + CorePlugin.getDefault().constants.OVERRIDE_SSL)) + "\"");
			xmlsb.append(" " + XMLATTRIB_SERVER_NAME + "=\"" + escapeXmlAttr((String)connectionsdata.get(connkey + "/" + CorePlugin.getDefault().constants.SERVER_NAME)) + "\"");
			xmlsb.append(" " + XMLATTRIB_PORT_NAME + "=\"" + escapeXmlAttr((String)connectionsdata.get(connkey + "/" + CorePlugin.getDefault().constants.PORT_NAME)) + "\"");			
			xmlsb.append(" />\n");			
			xmlsb.append("    </type>\n");
		}
		
		xmlsb.append("  </connections>\n");
		
		return xmlsb.toString();
	}
	
	
	/*
	 *  Prompt for the export file.  A ".xml" extension is added when none is given, and
	 *  replacing an existing file must be confirmed; declining shows the dialog again.
	 *  Returns null when the dialog is cancelled.
	 */
	private File getExportFile() {
		
		boolean runSaveDialog = true;
		xmlfilename = CorePlugin.getDefault().productextension.getProductPrefix() + "_Connection.xml";
		File file = null;
		FileDialog dialog = null;
		
		// Declining to replace an existing file shows the dialog again. It is prefilled with the
		// last chosen name, because xmlfilename keeps the returned path.
		while ( runSaveDialog ) {
			dialog = new FileDialog(shell, SWT.SAVE);
			dialog.setFilterNames(new String[] { "Xml Documents (*.xml)" });
			dialog.setFilterExtensions(new String[] { "*.xml" });
			dialog.setFilterPath (xmlfilter);
			dialog.setFileName (xmlfilename);
			dialog.setText(Messages.getString("ConnectionsPreferencePage.Dialog.Text.SaveAs"));
			xmlfilename = dialog.open();
			
			// Cancel (null filename) exits this loop and returns null file
			if (xmlfilename != null) {
				
				// Add extension if one wasn't specified
				if (!xmlfilename.contains(".")){
					xmlfilename += ".xml";
				}
				file = new File(xmlfilename);
				
				if (file.exists()) {
					if (!MessageDialog.openConfirm(shell, Messages.getString("ConnectionsPreferencePage.ConfirmDialog.ConfirmTitle.ReplaceFile"), Messages.getString("ConnectionsPreferencePage.ConfirmDialog.ConfirmMessage.Replace") + xmlfilename + "?")) {
						file = null;
						dialog = null;
					} else {
						runSaveDialog = false;
					}
				} else {
					runSaveDialog = false;
				}
			} else {
				runSaveDialog = false;
			}
		}
		
		dialog=null;
		return file;
	}
	
	
	/*
	 *  Import connections from an xml file saved by the "export" method above.
	 *  
	 *  Only entries whose type attribute names this plugin are loaded.
	 */
	private void importConnection() {
		
		try {
			File importfile = getImportFile();
			if ( importfile != null ){
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Exported files carry no DOCTYPE; refuse one so no external entities are resolved
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				factory.setExpandEntityReferences(false);
				// Parse and I/O errors are caught below and reported in an open-error dialog.
				Document importxml = factory
		      		  .newDocumentBuilder()
		      		  .parse(importfile);
				
				parseImportXml(importxml);
			}
		} catch (Exception e) {
			String logstr = "importConnection:  exception " + e;
			System.out.println("ConnectionsPreferencePage " + logstr);
			CorePlugin.getDefault().log.error(logstr);		
			MessageDialog.openError(shell, Messages.getString("ConnectionsPreferencePage.MessageDialog.errorTitle.OpenError"), e.getMessage()); 
		}
	}
	
	/*
	 *  Open a file dialog and return the file for processing.
	 */
	private File getImportFile() {
		
		xmlfilename = CorePlugin.getDefault().productextension.getProductPrefix() + "_Connection";
		File file = null;
		FileDialog dialog = null;

		dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setFilterNames(new String [] {"Xml Documents (*.xml)", "Pref Files (*.pref)", "All Files (*.*)"});
		// "*.pref*" also matches names with text after ".pref".
		dialog.setFilterExtensions(new String [] {"*.xml", "*.pref*", "*.*"}); //Windows wild cards
		dialog.setFileName(xmlfilename + ".xml");
		dialog.setFilterPath (xmlfilter);
		dialog.setText(Messages.getString("ConnectionsPreferencePage.Dialog.Text.Open"));
		String filename = dialog.open();
		
		dialog=null;
		if (filename != null) {
			file = new File(filename);
		}
		
		return file;
	}
	
	
	/*
	 *  Loop thru the "type" elements belonging to this plugin, validate each configID
	 *  element and add the valid ones to the connections list.  An error is shown and
	 *  logged when nothing could be imported.
	 */
	private void parseImportXml(Document importxml) {
		
		importcnt = 0;
		String importerrs = "";
		int ii=0;
		int jj=0;
		//
	    NodeList childNodes = importxml.getElementsByTagName("type");
	    for (ii=0; ii < childNodes.getLength(); ii++) {
	    	Node item = childNodes.item(ii);

	    	NamedNodeMap atrs = item.getAttributes();
	    	Attr attribnode = (Attr)atrs.getNamedItem("type");
        	String nodeName = attribnode.getValue();

        	// The type value must contain this text. Entries written by buildExportXml carry the
        	// plugin id followed by ".connection" here.
        	if (nodeName.contains("com.lanvovik")){
        	    
        	    // Get the properties list of nodes
        	    NodeList childNodes2 = childNodes.item(ii).getChildNodes();
        	    // Loop through node properties
        	    for (jj=0; jj < childNodes2.getLength(); jj++) {
        	    	
        	    	Node item2 = childNodes2.item(jj);
                    String nodeName2 = item2.getNodeName();

                    if (nodeName2.equals(XMLELEMENT_CONFIGID)){
    	    			importatrs = item2.getAttributes();
    	    			// ii is the position of the type element in the whole document. It is only
    	    			// used to build an id when configID is missing.
    	    			if (chkImportPrefs(ii)) {
        	    			insertImportPref();
        	    		} else {
        	    			importerrs += "\n" + errmsg;
        	    		}	
        	    	}
    	    	}
        	}
	    }
	    
	    // An import that adds nothing, including a file with no matching entries, is reported as
	    // an error. The collected per-entry messages are written only to the log.
	    if (importcnt > 0) {   	       
        	MessageDialog.openInformation(shell,
        		   Messages.getString("ConnectionsPreferencePage.MessageDialog.infoTitle.ImportConnection"),
        		   Messages.getString("ConnectionsPreferencePage.MessageDialog.ImportOk"));
	    } else {
	    	
	    	MessageDialog.openError(shell,
        		   Messages.getString("ConnectionsPreferencePage.MessageDialog.errorTitle.ImportError"),
        		   Messages.getString("ConnectionsPreferencePage.MessageDialog.errorMessage.ImportErrorsFound"));

	    	String logstr = "parseImportXml: Errors inserting preferences: \n" + importerrs;
			System.out.println("ConnectionsPreferencePage: " + logstr);
			CorePlugin.getDefault().log.error(logstr);	    	
        }
	}
	
	
	/*
	 *  Check the imported values for correctness and uniqueness.
	 */
	private boolean chkImportPrefs(int itemnum) {

		boolean isComplete = true;
		errmsg = "";

		//Host address validation
		if (!chkHostAddress()) {
			isComplete = false;
		} else
		// Port number validation
		if (!chkCpuPort()) {
			isComplete = false;
		} else
		// Ensure the connection ID is unique
		
			if (!chkConnectionId(itemnum)) {
				isComplete = false;
			}
		
		if (isComplete){
			
			getConnectionNamePref();
			getSslPrefs();
		}
		return isComplete;
	}
	
	
	/*
	 *  Verify host is not blank.
	 */
	private boolean chkHostAddress() {
		
		boolean isValid = true;
		host = "";
		
		if ((Attr)importatrs.getNamedItem(XMLATTRIB_SERVER_NAME) != null) {
			host = ((Attr)importatrs.getNamedItem(XMLATTRIB_SERVER_NAME)).getValue();
		} else {
			errmsg = Messages.getString("ConnectionsPreferencePage.ErrorMessage.Mandatory") + Messages.getString("ConnectionsPreferencePage.Label.HostAddress");
		}
		
		// Each step runs only while errmsg is still empty, so the first error found is the one
		// kept.
		if (errmsg.length() <= 0)
			errmsg = chkMandatory(host, Messages.getString("ConnectionsPreferencePage.Label.HostAddress")); //$NON-NLS-1$
		if (errmsg.length() > 0) {isValid = false;}

		return isValid;
	}
	
	
	/*
	 *  Verify port number is present, at most 5 characters and a positive integer.
	 */
	private boolean chkCpuPort() {
		
		boolean isValid = true;
		port = "";

		
		if ((Attr)importatrs.getNamedItem(XMLATTRIB_PORT_NAME) != null) {
			port = ((Attr)importatrs.getNamedItem(XMLATTRIB_PORT_NAME)).getValue();
		} else {
			errmsg = Messages.getString("ConnectionsPreferencePage.ErrorMessage.Mandatory") + Messages.getString("ConnectionsPreferencePage.Label.HostPort");
		}
		
		// The length limit is applied before the numeric check. For example, "123456" is rejected
		// as too long, while "08080" passes and is read as 8080.
		if (errmsg.length() <= 0 && port.length() > 5)
			errmsg = Messages.getString("ConnectionsPreferencePage.chkCpuPort.ValueTooLong");
		if (errmsg.length() <= 0)
			errmsg = chkMandatory(port, Messages.getString("ConnectionsPreferencePage.Label.HostPort"));
		if (errmsg.length() <= 0)
			errmsg = chkInteger(port, Messages.getString("ConnectionsPreferencePage.Label.HostPort"));
		if (errmsg.length() > 0) {isValid = false;}

		
		return isValid;
	}
	
	
	/*
	 *  Determine the connection ID (generated when missing) and verify it has no duplicate entry.
	 */
	private boolean chkConnectionId(int itemnum) {
		
		boolean isValid = true;
		configid = "";
		

		if ((Attr)importatrs.getNamedItem(XMLATTRIB_CONFIGID) != null) {
			configid = ((Attr)importatrs.getNamedItem(XMLATTRIB_CONFIGID)).getValue();
		} else {
			// When no configID attribute is present, an id is made from this page's hash code and
			// the index of the type element. For example, hash code -12345 at element 2 gives
			// "12345_2".
			configid = Math.abs(this.hashCode()) + "_" + itemnum;
		}

		// Ensure connection ID is unique
		for (int i=0; i < connectionskeys.size(); i++) {
			
			if (connectionskeys.get(i).equalsIgnoreCase(configid)) {
				errmsg = Messages.getString("ConnectionsPreferencePage.MessageDialog.errorMessage.DuplicateConfigID") + " " + configid;
			}
		}
		
		if ( errmsg.length() > 0 ) {isValid = false;}
		
		return isValid;
	}
	
	

	/*
	 *  Take the connection name from the incoming data; when it is missing, build one
	 *  from the first part of the host and the port.
	 */
	private void getConnectionNamePref() {
		
		configname = "";
		String addr = "";
		
		
		if ((Attr)importatrs.getNamedItem(XMLATTRIB_CONN_NAME) != null) {
			configname = ((Attr)importatrs.getNamedItem(XMLATTRIB_CONN_NAME)).getValue();
		} else {
			
			// For example, host "abc.def" with port "5000" gives the name "abc:5000". A host with
			// no dot is used whole.
			addr = host;
			if (host.indexOf(".") >= 0)	// keep only the part of the host before the first dot
				addr = host.substring(0, host.indexOf("."));
			
			configname = addr + ":" + port;
		}
		
	}

	
	/*
	 *  Take the SSL setting from the incoming data; "false" when it is missing.
	 */
	private void getSslPrefs() {
		
		// When the attribute is missing, SSL defaults to "false". This differs from the field's
		// initial value of "true".
		sslconnection = "false";
		
		if ((Attr)importatrs.getNamedItem(XMLATTRIB_SSL_CONNECTION) != null) {
			sslconnection = ((Attr)importatrs.getNamedItem(XMLATTRIB_SSL_CONNECTION)).getValue();
		}
	}

	
	/************************************************************************************************/
	/*                    T Y P E   S P E C I F I C   V A L I D A T I O N   M E T H O D S
	/************************************************************************************************/
	
	
	/*
	 *  Perform a mandatory entry check to ensure it's not blank.
	 */
	private String chkMandatory(String val, String varname){
		
		// This method sets the errmsg field and returns it. Callers reach it only while errmsg is
		// empty, so a passing value returns "".
		if (val.length() <= 0)
			errmsg = Messages.getString("ConnectionsPreferencePage.ErrorMessage.Mandatory") + varname;
		return errmsg;
	}
	
	
	/*
	 *  verify the value is a positive integer number.
	 */
	private String chkInteger(String val, String varname){
		
		Integer ival = 0;
		// The local errmsg shadows the field. The caller assigns the returned value back to the
		// field itself.
		String errmsg = "";
		
		try{
		        ival = new Integer(val);
		    }catch(NumberFormatException e){
		        errmsg = varname + Messages.getString("ConnectionsPreferencePage.chkInteger.NotNumeric");
		        return errmsg;
		    }
		
		// Zero and negative values are rejected. For example, "0" and "-1" both report the value
		// as too small.
		if (ival <= 0)
			errmsg = varname + Messages.getString("ConnectionsPreferencePage.chkInteger.ValueTooSmall");
		return errmsg;
	}
	

	/************************************************************************************************/
	/*                              U T I L I T Y   M E T H O D S
	/************************************************************************************************/
	
	
	/*
	 *  Add the validated imported connection to the connections list and hash.
	 */
	private void insertImportPref() {
		
		String credkey = "";
		
		try{

			connectionid = configid;
			// The id is appended to the list before the properties are stored, so chkConnectionId
			// sees it when checking later entries in the same file.
			connectionskeys.add(connectionid);
			
			// Configure name
			connectionsdata.put(connectionid + "/" + CorePlugin.getDefault().constants.CONN_NAME, configname);
			// Configure address
			connectionsdata.put(connectionid + "/" + CorePlugin.getDefault().constants.SERVER_NAME, host);
			// Configure port number
			connectionsdata.put(connectionid + "/" + CorePlugin.getDefault().constants.PORT_NAME, port);
			// Configure SSL switch
			connectionsdata.put(connectionid + "/" + CorePlugin.getDefault().constants.OVERRIDE_SSL, sslconnection);
			// Add the first credential for now
			credkey = "";
			// Imported connections are linked to the first credential in the list. If there are no
			// credentials, they get an empty credential id, which the table shows as a blank
			// credential.
			if (credentialskeys.size() > 0)
				credkey = credentialskeys.get(0);
			connectionsdata.put(connectionid + "/" + CorePlugin.getDefault().constants.CREDENTIAL_ID, credkey);

			loadConnectionsTable();
			
			importcnt++;
			String logstr = "insertImportPref: Imported " + connectionid;
			System.out.println("ConnectionsPreferencePage: " + logstr);
			CorePlugin.getDefault().log.info(logstr);	
			   
		} catch (Exception ex) {
			String logstr = "insertImportPref: Error inserting prefs: " + ex;
			System.out.println("ConnectionsPreferencePage: " + logstr);
			CorePlugin.getDefault().log.error(logstr);			
		}   
	}
}
