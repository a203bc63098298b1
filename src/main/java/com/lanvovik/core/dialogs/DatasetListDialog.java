package com.lanvovik.core.dialogs;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.DatasetList;
import com.lanvovik.core.internal.ColumnSorter;
import com.lanvovik.core.internal.Constants;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;

/**
 * This modal dialog lists z/OS data sets matching a typed name pattern and lets the user check
 * exactly one. The chosen name is left in selectedDsn.
 */
public class DatasetListDialog extends TrayDialog {

	Constants constants = new Constants(); // Contants class

	ZosConnect zosconnect = new ZosConnect(); // Connection to z/OS
	
    DatasetList datasetList = new DatasetList(); // Contains the list of datasets

    Shell shell;

	private Label searchDsnLabel; // Search dataset label

	private Label dsnListSizeLabel; // Number of datasets in list

	private Text searchDsnText; // Search dataset text

	private Button getDatasetListButton; // Get dataset list button

	private Group datasetListGroup; // Dataset list group

	private Table datasetListTable; // Table for dataset list

	public TableViewer datasetListViewer; // Viewer for data set list. Needed to allow associating the checkbox columns with data set name

	private ColumnSorter datasetNameSorter;

	Composite searchContent; // Search dataset composite

	Composite dialogContent; // Dialog composite

	// Sort direction for columns
	public static final int ASC = 1;

	/**
	 * This holds the current validation message. Empty means no error. It is shared between
	 * chkComplete, chkSearchDsn and chkMandatory.
	 */
	String errmsg = "";

	/**
	 * This may be set before the dialog opens, to start a search at once. After validation it
	 * holds the uppercased name with quotes removed and any wildcards kept.
	 */
	public String searchDsn = "";

	public String selectedDsn = "";

	Image image;

	private Integer fontSize; // Unused

	private long fontDataHeight; // Unused

    int shellw = 725;  // Default shell width

    int shellh = 675;  // Default shell height

    int shellx = 125;  // Default x position

    int shelly = 50;   // Default y position

	int checkedcolw = 23;  // checkbox column width for table

	int datasetnamecolw = 250; // column width for data set name

	int datasetnamew = 250; // Width of label, default value

	int datasetListrows = 10; // dataset list table initial number of rows displayed

	/**
	 * The computed table height is divided by this value. It must not be zero.
	 */
	double datasetListTableh = 1.00; // dataset list table initial height

	public DatasetListDialog(Shell parentShell) {
		super(parentShell);
        shell = parentShell;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("DatasetListDialog.ShellTitle")); //$NON-NLS-1$
		newShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
	}

	protected Control createDialogArea(Composite parent) {

		dialogContent = new Composite(parent, SWT.NONE);
		GridLayout dialogLayout = new GridLayout(1, false);
		dialogContent.setLayout(dialogLayout);
		GridData outerData = new GridData(SWT.CENTER, SWT.CENTER,
				false, false, 1, 1);
		dialogContent.setLayoutData(outerData);
				
		// Add help
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						dialogContent,
						CorePlugin.getDefault().productextension.getHelpPluginId() + ".dialogs_DatasetListContext"); //$NON-NLS-1$

		Composite importContent = new Composite(dialogContent, SWT.NONE);
		GridLayout importLayout = new GridLayout(1, false);
		importContent.setLayout(importLayout);
		outerData = new GridData(SWT.FILL, SWT.TOP, false, false);
		outerData.widthHint = 450;
		importContent.setLayoutData(outerData);

		Label instructionsLabel1 = new Label(importContent, SWT.WRAP);
		instructionsLabel1.setText(Messages
				.getString("DatasetListDialog.Label.Instructions")); //$NON-NLS-1$
		GridData innerData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
				1);
		innerData.horizontalIndent = 5;
		instructionsLabel1.setLayoutData(innerData);

		// Provide field for entering data set name of data set to search for
		searchContent = new Composite(dialogContent, SWT.SINGLE);
		GridLayout searchLayout = new GridLayout(3, false);
		searchContent.setLayout(searchLayout);
		outerData = new GridData(GridData.BEGINNING, SWT.TOP, false,
				true, 1, 1);
		searchContent.setLayoutData(outerData);

		searchDsnLabel = new Label(searchContent, SWT.NONE);
		searchDsnLabel.setText(Messages
				.getString("DatasetListDialog.Label.Text.DatasetName")); //$NON-NLS-1$
		innerData = new GridData(GridData.BEGINNING, SWT.CENTER, false,
				false, 1, 1);
		innerData.horizontalIndent = 5;
		searchDsnLabel.setLayoutData(innerData);

		searchDsnText = new Text(searchContent, SWT.BORDER);
        searchDsnText.setText(searchDsn);
		// 44 is the maximum length of a z/OS data set name.
		searchDsnText.setTextLimit(44);
		innerData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		innerData.widthHint = datasetnamew;
		searchDsnText.setLayoutData(innerData);
		searchDsnText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// The name is normalised when focus leaves the field. chkSearchDsn uppercases it
				// again, so the value used for the search is uppercase either way.
				searchDsnText.setText(searchDsnText.getText().trim().toUpperCase());
			}
		});

		getDatasetListButton = new Button(searchContent, SWT.PUSH);
		getDatasetListButton.setText(Messages.getString("DatasetListDialog.Button.Text.GetDatasetList")); //$NON-NLS-1$
		innerData = new GridData(GridData.BEGINNING, SWT.TOP, true,
				false, 1, 1);
		innerData.minimumWidth = 75;
		getDatasetListButton.setLayoutData(innerData);
		getDatasetListButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				searchDsn = searchDsnText.getText();
				boolean isComplete = chkComplete();
				if (isComplete) {
					runGetDatasetListJob();
				}
			}
		});

		// Dataset list group
		datasetListGroup = new Group(dialogContent, SWT.NONE);
		datasetListGroup.setText(Messages.getString("DatasetListDialog.GroupLabel.DatasetList")); //$NON-NLS-1$
		innerData = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
		datasetListGroup.setLayoutData(innerData);
		datasetListGroup.setLayout(new GridLayout(1, false));
		
		// Dataset list number of records
		dsnListSizeLabel = new Label(datasetListGroup, SWT.NONE);
		dsnListSizeLabel.setText(""); //$NON-NLS-1$
        innerData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		dsnListSizeLabel.setLayoutData(innerData);

		// Provide dataset list table
		datasetListTable = new Table(datasetListGroup, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		datasetListTable.setHeaderVisible(true);
		datasetListViewer = new TableViewer(datasetListTable);
		TableColumn column;
		
		// Dataset selection checkbox column
		column = new TableColumn(datasetListTable, SWT.NONE);
		column.setText("");
		column.setWidth(checkedcolw);
		
		// Dataset name column
		column = new TableColumn(datasetListTable, SWT.NONE);
		column.setText(Messages.getString("DatasetListDialog.DatasetsColumn.DatasetName")); //$NON-NLS-1$
		column.setToolTipText(Messages
				.getString("DatasetListDialog.DatasetsColumn.DatasetName")); //$NON-NLS-1$
		column.setWidth(datasetnamecolw);

		
		datasetListViewer.addSelectionChangedListener (
	            new ISelectionChangedListener(){
	                
	                public void selectionChanged(SelectionChangedEvent event){
	                    try {
		            	  Object obj = ( (IStructuredSelection) event.getSelection() ).getFirstElement();
		            	  if ( obj != null ) {
		            		// Got a viewer selection event
		            		// Select the checkbox for selected row
		            		String selectedRowDsn = (String) obj;
		            		// This finds the row whose data equals the selected name and checks
		            		// it. Any exception, such as an element that is not a String, is
		            		// swallowed and leaves the checkboxes unchanged.
		            		TableItem[] items = datasetListTable.getItems();
		            		for (int i = 0; i < items.length; i++) {
		            			if (((String) items[i].getData()).equals(selectedRowDsn)) {
		            				items[i].setChecked(true);
		            				break;
		            			}
		            		}
		            	  }		            		         
		                  } catch(Exception e) { /* ignore errors */ };	

	                }
	            }
	    ); 
		// Only one row stays checked at a time. Any click clears all checks and checks the clicked
		// row, so a row can't be unchecked by clicking it. selectedDsn comes from the item data
		// set in loadDatasetList, not from the displayed text.
		datasetListTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	TableItem tabitem = (TableItem) e.item;
            	// Uncheck all 
         		TableItem[] items = datasetListTable.getItems();
         		for (int i = 0; i < items.length; i++) {
         			items[i].setChecked(false);
         		}
            	// Check the one selected
            	tabitem.setChecked(true);
            	selectedDsn = (String) tabitem.getData();
            }
         });
		
		// Size the table so that datasetListrows rows are visible
		datasetListViewer.setUseHashlookup(true);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		datasetListTable.setLayoutData(tableData);
		// The table is sized so that datasetListrows rows show, plus header and border trim. For
		// example, an item height of 20 gives 200 pixels before trim. The result is then divided
		// by datasetListTableh, so 1.00 leaves it unchanged and 0.5 would double it.
		int listHeight = datasetListTable.getItemHeight() * datasetListrows;
		Rectangle trimmed = datasetListTable.computeTrim(0, 0, 0,
				listHeight);
		tableData = (GridData) datasetListTable.getLayoutData();
		double tableHeight = (double) trimmed.height / datasetListTableh;
		tableData.heightHint = (int) tableHeight;
		
		// if search string is not blank, retrieve and display the filtered dataset list
        if (searchDsn.length() > 0) {
            runGetDatasetListJob();
        }

		// Set the LayoutData on the table
		datasetListTable.setLayoutData(tableData);

		// Lay out datasetListGroup to ensure it all gets displayed
		datasetListGroup.layout(false);

		return parent;
	} // End - createDialogArea

	protected void createButtonsForButtonBar(Composite parent) {

		// Create OK and Cancel buttons
		Composite client = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, true);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1);
		client.setLayoutData(gd);
		client.setLayout(layout);

		// Toolbar
		Composite tbclient = new Composite(client, SWT.NONE);
		layout = new GridLayout(1, false);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1);
		tbclient.setLayoutData(gd);
		tbclient.setLayout(layout);
		ToolBar toolBar = new ToolBar(tbclient, SWT.NO_FOCUS | SWT.FLAT);
		((GridLayout) parent.getLayout()).numColumns++;
		GridData toolBarData = new GridData(SWT.BEGINNING, SWT.NONE, true, false, 1,
				1);
		toolBar.setLayoutData(toolBarData);
		// Cursors hold native resources. Disposing it with the toolbar ties its lifetime to the
		// dialog.
		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		toolBar.setCursor(cursor);
		toolBar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				cursor.dispose();
			}
		});

		Composite buttonClient = new Composite(client, SWT.NONE);
		layout = new GridLayout(2, false);
		gd = new GridData(SWT.RIGHT, SWT.NONE, true, false, 1, 1);
		buttonClient.setLayoutData(gd);
		buttonClient.setLayout(layout);

		// Create button(s) - confirm button to left, cancel to right
		createButton(buttonClient, IDialogConstants.OK_ID,
				Messages.getString("ImportObservationDialog.Button.Text.Ok"), false); //$NON-NLS-1$
		createButton(buttonClient, IDialogConstants.CANCEL_ID,
				Messages.getString("ImportObservationDialog.Button.Text.Cancel"), false); //$NON-NLS-1$

	}

	/**
	 * The caller reads selectedDsn after OK. It stays empty if no row was ever clicked.
	 */
	public void okPressed() {
		setReturnCode(OK);
		close();
	}

	public void cancelPressed() {
		setReturnCode(CANCEL);
		close();
	}

	/**
	 * Only errmsg decides the outcome here, not the return value of chkSearchDsn. It must be
	 * cleared first, because chkMandatory returns the shared field, and a leftover message would
	 * make even a filled-in name fail.
	 */
	public boolean chkComplete() {

        boolean isComplete = true;

        errmsg = "";

        // Field validation

        chkSearchDsn();

        if (errmsg.length() > 0) { // Validation errors on fields
            isComplete = false;
            showMessage("error", Messages
                    .getString("DatasetListDialog.ShellTitle"),
                    errmsg); //$NON-NLS-1$
        }

        return isComplete;
	}

	private boolean chkSearchDsn() {

		boolean isValid = true;

		searchDsn = searchDsn.toUpperCase();
		
		/* Check Search Data Set Name Validity */
		errmsg = chkMandatory(searchDsn,
				Messages.getString("DatasetListDialog.Label.Text.DatasetName"));
		if (errmsg.length() > 0) {
			return false;
		}
		// A leading wildcard is rejected, and a lone "*" is already covered by the indexOf test.
		if (searchDsn.equals("*") || searchDsn.indexOf("*") == 0) { //$NON-NLS-1$ //$NON-NLS-2$
			errmsg = Messages.getString("DatasetListDialog.chkDsn.InvalidSearch");
			return false;
		}
		if (searchDsn.indexOf("\"") >= 0) { //$NON-NLS-1$
			errmsg = Messages.getString("DatasetListDialog.chkDsn.InvalidDsn");
			return false;
		}
		// Single quotes are stripped only after the checks above, so the name sent to the search
		// never has them. Double quotes are rejected outright.
		searchDsn = searchDsn.replace("'", "").trim(); //$NON-NLS-1$  //$NON-NLS-2$
		if (searchDsn.startsWith(".") || searchDsn.endsWith(".") || searchDsn.indexOf("..") >= 0) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			errmsg = Messages.getString("DatasetListDialog.chkDsn.InvalidDsn");
			return false;
		}
		// Wildcards are removed only for the length and character checks. searchDsn keeps them for
		// the search itself. For example, "SYS1.PARM*" is checked as "SYS1" and "PARM" but
		// searched as "SYS1.PARM*".
		String wrkdsn = searchDsn.replace("*", "");    //$NON-NLS-1$  //$NON-NLS-2$
		StringTokenizer st = new StringTokenizer(wrkdsn, "."); //$NON-NLS-1$
		String libext = ""; //$NON-NLS-1$
		while (st.hasMoreTokens()) {
			libext = st.nextToken();
			// Each qualifier between dots may have at most 8 characters. A 9-character qualifier
			// such as "ABCDEFGHI" is rejected.
			if (libext.length() > 8) {
				errmsg = Messages
						.getString("DatasetListDialog.chkDsn.InvalidDsn");
				return false;
			}
			errmsg = chkIbmName(
					libext,
					Messages.getString("DatasetListDialog.Label.Text.DatasetName"));
			if (errmsg.length() > 0) {
				errmsg = Messages
						.getString("DatasetListDialog.chkDsn.InvalidDsn");
				return false;
			}
		} 

		if (errmsg.length() > 0) {
			isValid = false;
		}

		return isValid;

	} // End - method chkSearchDsn

	/**
	 * A qualifier passes if every character is a letter, one of $ # @ %, or a digit that is not
	 * the first character. So "A1B" passes and "1AB" and "A-B" fail. On failure it returns a
	 * message; otherwise it returns an empty string.
	 */
	private String chkIbmName(String val, String varname) {
		String errmsg = ""; //$NON-NLS-1$

		char[] chars = val.toCharArray();
		for (int x = 0; x < chars.length; x++) {
			char c = chars[x];
			if (((c < 'a' || c > 'z') && (c < 'A' || c > 'Z'))) { // Not a letter
				if (c >= '0' && c <= '9') { // Digits are allowed after the first character
					if (x <= 0) { // Invalid: first character can't be 0-9
						errmsg = Messages
								.getString("DatasetListDialog.chkIbmName.Invalid") + varname; //$NON-NLS-1$
						break;
					}
				} else if (c != '$' && c != '#' && c != '@'
						&& c != '%') { // Invalid character
					errmsg = Messages
							.getString("DatasetListDialog.chkIbmName.Invalid") + varname; //$NON-NLS-1$
					break;
				}
			}
		}
		return errmsg;
	} // End - chkIbmName

	/**
	 * This writes the shared errmsg field rather than a local, and returns it. An empty value
	 * passes only if errmsg was already empty on entry.
	 */
	private String chkMandatory(String val, String varname) {
		if (val.length() <= 0) {
			errmsg = Messages
					.getString("DatasetListDialog.errorMessage.Mandatory") + varname; //$NON-NLS-1$
		}
		return errmsg;
	}

	private void showMessage(String msgtype, String title, String message) {
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(shell, title, message); //$NON-NLS-1$
		} else {
			MessageDialog.openInformation(shell, title, message); //$NON-NLS-1$
		}
	}

	// Resizable dialog with full title bar trim
	public int getShellStyle() {
		return SWT.SHELL_TRIM | SWT.BORDER | SWT.APPLICATION_MODAL;
	}

	// --------------------------------------------------------------------

	// Background Job to retrieve the dataset list
	public void runGetDatasetListJob() {

		// The list is fetched in a background job so the UI stays responsive. The job must not
		// touch widgets.
		Job job = new Job(
				Messages.getString("DatasetListDialog.Job.Title.SearchDsn")) {
			public IStatus run(IProgressMonitor monitor) {

				monitor.beginTask(Messages.getString("DatasetListDialog.Job.Task.Dsn"), 100);

				/************************************************
				 * Check for local processing for z/OS download
				 ************************************************/

				boolean isLocalProcessing = CorePlugin.getDefault()
				.getPreferenceStore().getString("dataSource") // Local or z/OS connect processing
				.compareToIgnoreCase("local") == 0; //$NON-NLS-1$

				if ( isLocalProcessing ) {
					return Status.CANCEL_STATUS;
				}

				// If not local processing, then must be z/OS access via z/OS Connect
				// Check the z/OS connection
				monitor.subTask(Messages.getString("DatasetListDialog.Job.SubTask.Ping"));
				zosconnect.pingZos(monitor);
				if (zosconnect.getConnectRc() != 0) {
					return Status.CANCEL_STATUS;
				}
				
				// Get the dataset list
				monitor.subTask(Messages.getString("DatasetListDialog.Job.SubTask.SearchDsn")); //$NON-NLS-1$
				try {
					datasetList.getDatasetList ( monitor, searchDsn );  // Get the dataset list 
					} catch (Exception ex) {
						String  logstr = "runGetDatasetList Exception: " + ex;
						System.out.println("DatasetListDialog - " + logstr);
						CorePlugin.getDefault().log.error(logstr);
					 return Status.CANCEL_STATUS;
				}
				
				monitor.worked(100);
				monitor.done();	
				return Status.OK_STATUS;
			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {
			// This runs on the job's thread, so all widget work is passed to the UI thread through
			// asyncExec.
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Get Dataset List job completed successfully");
				else
					System.out.println("Get Dataset List job did not complete successfully");

				// Update widget contents based on dataset list updates
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {

						System.out.println("Get Dataset List rc is " +  zosconnect.getConnectRc());
						
						boolean isLocalProcessing = CorePlugin.getDefault()
						.getPreferenceStore().getString("dataSource") // Local or z/OS  access
						.compareToIgnoreCase("local") == 0; //$NON-NLS-1$	

						if ( isLocalProcessing
						   | zosconnect.getConnectRc() !=0) {
							// A connection problem or local mode shows a connection-lost message
							// and switches the connection to local work mode before returning, so
							// no list is loaded.
							showMessage(
									"info",
									Messages
											.getString("DatasetListDialog.MessageDialog.infoTitle.SearchDsn"), //$NON-NLS-1$
									Messages
											.getString("DatasetListDialog.MessageDialog.infoMessage.RemoteConnectionLost") //$NON-NLS-1$
											+ Messages
													.getString("DatasetListDialog.MessageDialog.infoMessage.ReConnect")); //$NON-NLS-1$

							// Set to local work mode
							zosconnect.setConnectLocal();
							return;
						}
						// If this is zero the list is loaded into the table. Otherwise the
						// session's reason text is shown as an error and the table keeps its
						// previous rows.
						if (CorePlugin.getDefault().session.getReturnCode() == 0) {
							if (!datasetListTable.isDisposed()) {
								loadDatasetList();
							}
						} else {
							String msgstr = CorePlugin.getDefault().session.getReason();
								showMessage(
									"error",
									Messages
									.getString("DatasetListDialog.MessageDialog.infoTitle.SearchDsn"),msgstr);
						}
					}
				});
			}
		});
		job.schedule();
	}
	
	private void loadDatasetList() {
		// Load the dataset list into the Table widget

		dsnListSizeLabel.setText(datasetList.dsnList.size() + Messages.getString("DatasetListDialog.Label.Text.DsnListSize"));
		
		// Redraw is suspended while the rows are rebuilt, so the table is not repainted once per
		// added item.
		datasetListTable.setRedraw(false);
	
		// Remove any previous dataset list from the Table widget
		datasetListTable.removeAll();

		// Populate the Table widget with the new dataset list
		for (int i = 0 ; i < datasetList.dsnList.size() ; i++) {
			TableItem datasetListTableItem = new TableItem(datasetListTable, SWT.NONE);
			// Column 0 holds only the checkbox, so the name goes in column 1. The name is also
			// stored as item data, which both selection listeners compare against.
			datasetListTableItem.setText(1, datasetList.dsnList.get(i));  // Table column 0 is for the checkbox column
			datasetListTableItem.setData(datasetList.dsnList.get(i));
		}
		
		datasetListTable.setRedraw(true);
		
		// Packing starts at column 1, so the checkbox column keeps its fixed checkedcolw width.
		for (int i = 1; i < datasetListTable.getColumnCount(); i++) {
			datasetListTable.getColumn(i).pack();
		}
		
		datasetListGroup.layout(false);
		dialogContent.layout(false);
		
	} // End - loadDatasetList 
	
	// This method will check for the availability of the file in the /nls/html 
	// subdirectory (based on the current platform settings). If a directory exists 
	// with the same name as the current platform language, then the file in this 
	// directory will be used. If no directory exists with this name, the default 
	// file in the /html directory will be used.
	
	private String getHtmlUrl(String fname) {
		
		String htmlUrl = ""; //$NON-NLS-1$

        try {
            // FileLocator.find replaces $nl$ with locale-specific nl/ paths derived from
            // Platform.getNL(), falling back to the plain html/ directory.
            Map map = new HashMap(1);
            map.put("$nl$", Platform.getNL()); //$NON-NLS-1$
            Path path = new Path("$nl$/html/" + fname); //$NON-NLS-1$
            
            URL locationUrl = FileLocator.find(CorePlugin.getDefault().getBundle(), path, map);
            // toFileURL gives a file: URL, extracting the file from a jarred bundle if needed. If
            // nothing was found, the resulting exception is logged and an empty string is
            // returned.
            URL fileUrl = FileLocator.toFileURL(locationUrl);
            File htmlFile = new File(fileUrl.getFile());
            htmlUrl = htmlFile.getAbsolutePath();
        } catch (Exception ex) {
			String  logstr = "getHtmlUrl: Error accessing file " + fname + ", Exception - " + ex;
			System.out.println("DatasetListDialog - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
        }
		return htmlUrl;
	}

}
