/*
 * Shows a system-modal dialog that fetches a list of templates in a background job and lets the
 * user pick one into the public field seltemplate. createDialogArea builds a scope group, a table
 * with name, description, owner and date sorters, and the row listeners, then calls
 * getTemplatesList. That method schedules a Job that fills templates, templateId and
 * totalTemplates off the UI thread. The job's done listener returns to the UI thread and, from the
 * job status and the plugin session's return and reason codes, either loads the viewer or shows a
 * message. The OK and Cancel buttons go into the stored content composite, so createDialogArea
 * must run before createButtonsForButtonBar.
 */
package com.lanvovik.core.dialogs.templates;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.TemplateList;
import com.lanvovik.core.internal.ColumnSorter;
import com.lanvovik.core.models.TemplateModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.IProgressConstants;

public class ZosTemplateListDialog extends TitleAreaDialog {

	/**
	 * Used only when the session reports a lost connection, to switch to local working.
	 */
	ZosConnect zosconnect = new ZosConnect();
	TemplateModel templatemodel;
	/**
	 * Written by the job thread in getTemplatesList and read later on the UI thread when the
	 * viewer input is set.
	 */
	List<TemplateModel> templates;
	List         templateId;
	int          totalTemplates = 0;
	/**
	 * Set by a single click or a double click on a row and never cleared, so it can hold a row
	 * picked before Cancel.
	 */
	public TemplateModel seltemplate = null;
	Composite    content;
	Shell        shell;     // Parent shell for this dialog
	Button       commonRadio, userRadio;
	Text         userId;
	Label        templateCount;
	Button       okButton, settingsButton;
	private  Composite  templatesGroup;
	TableViewer templatesViewer;
	Table       templatesTable;
	private          Action   findAction;
	/**
	 * The job reads templateScope when it runs, so a radio change after scheduling does not affect
	 * a fetch already under way.
	 */
	static  String   SCOPE_COMMON = "C";
	static  String   SCOPE_USER = "U";
	public  String   templateScope = SCOPE_COMMON;
	public  String   scopeUser = "";
	
	// Some control defaults
	private String   fileTypeDefault = "L";
	private String   repositoryDefault = "O";

	private String   fileType = "";
	private String   repository = "";
	private ColumnSorter nameSorter, ownerSorter, descriptionSorter, datetimeSorter;
	// table sort direction
	public static final int ASC = 1;
	public static final int NONE = 0;
	public static final int DESC = -1;

	String errmsg = "";
	// Fonts to be used to set labels to bold
	FontRegistry registry = JFaceResources.getFontRegistry();
	/**
	 * Display.getCurrent() is null off a UI thread, so the dialog must be constructed on the UI
	 * thread or this initializer throws.
	 */
	Font boldfont = registry.getBold(Display.getCurrent().getSystemFont().getFontData()[0].getName());

	// Flag to indicate that a particular button has been used.  This allows button actions to vary under determined conditions
	boolean  buttonclicked = false;


	private List<String> templatesList = new ArrayList<String>();
		
	String  styleDelimiter1 = "[|]";
	/**
	 * The regex character class matches one literal pipe character.
	 */
	Pattern styleDelimiterPattern = Pattern.compile(styleDelimiter1);


	public ZosTemplateListDialog(Shell parentShell) {
		super( parentShell );
		shell = parentShell;
	}
	
	protected void configureShell(Shell dialogShell) {
		
		super.configureShell(dialogShell);

		dialogShell.setText(Messages.getString("ZosTemplateListDialog.ShellTitle.SelectZosTemplate")); //$NON-NLS-1$

		// Image
		dialogShell.setImage(PlatformUI.getWorkbench().getSharedImages().getImage( ISharedImages.IMG_OBJ_FILE ) );

		PlatformUI.getWorkbench().getHelpSystem().setHelp(dialogShell,
				CorePlugin.getDefault().productextension.getHelpPluginId()+".dialogs_ZosTemplateListContext");   // $NON-NLS-1$ 

	}
	
	/**
	 * Title and message are set after super.createContents because the title area exists only once
	 * the base dialog has built it.
	 */
	protected Control createContents(Composite parent) {
		Control contents = super.createContents( parent );

		String dialogtitle = Messages.getString("ZosTemplateListDialog.Title.ImportZosTemplate");   // $NON-NLS-1$
		setTitle(dialogtitle);
		// display the instructions for selecting members for import
		setMessage(Messages.getString("ZosTemplateListDialog.Instructions"),  // $NON-NLS-1$
				              IMessageProvider.INFORMATION);
		
		return contents;
	}
	
	/**
	 * Casts the parent's layout to GridLayout, which fails if the parent has another layout. Two
	 * columns let both groups span the width while the button composite later takes one cell.
	 */
	protected Control createDialogArea(Composite parent) {

		// Store parent as global for later use
		content = parent;
		((GridLayout)content.getLayout()).numColumns = 2;

		Composite scopeGroup = new Group(content, SWT.NONE);
		((Group)scopeGroup).setText(Messages.getString("ZosTemplateListDialog.GroupLabel.TemplateScope"));
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		scopeGroup.setLayoutData(gridData);
		scopeGroup.setLayout(new GridLayout(3, false));

		commonRadio = new Button (scopeGroup, SWT.RADIO);
		commonRadio.setText(Messages.getString("ZosTemplateListDialog.Radio.Common"));
		// Common scope is preselected to match the initial value of templateScope.
		commonRadio.setSelection(true);
		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1);
		commonRadio.setLayoutData(gridData);
		commonRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				templateScope = SCOPE_COMMON;
			}
		});

		// Group for templateLists
		templatesGroup = new Group(content, SWT.NONE);
		((Group)templatesGroup).setText(Messages.getString("ZosTemplateListDialog.GroupLabel.TemplateList"));
		templatesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		templatesGroup.setLayout(new GridLayout(1, false));

		// Without SWT.MULTI the table allows one selected row, so items[0] is the whole selection
		// in both listeners.
		templatesTable = new Table(templatesGroup, SWT.FULL_SELECTION | SWT.BORDER);
		templatesTable.setHeaderVisible(true);
		templatesTable.setLinesVisible(true);
		templatesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		((GridData)templatesTable.getLayoutData()).heightHint = 100;  // field height initially

		// Create a TableViewer for the templatesTable
		templatesViewer = new TableViewer (templatesTable);
		TableColumn column;

		// First column (hidden column)
		column = new TableColumn(templatesTable, SWT.NONE);
		column.setText(""); //$NON-NLS-1$

		// Second column
		column = new TableColumn(templatesTable, SWT.LEFT);
		column.setText(Messages.getString("ZosTemplateListDialog.Column.Label.TemplateName"));
		column.setWidth(150);
		// Ordering is by templateName with case ignored, so "abc" and "ABC" compare equal.
		nameSorter = new ColumnSorter(templatesViewer,column) {
			protected int doCompare(Viewer v, Object e1, Object e2) {
				return ((TemplateModel)(e1)).templateName.compareToIgnoreCase(((TemplateModel)e2).templateName);
			}
		};	
		
		// Third column
		column = new TableColumn(templatesTable, SWT.LEFT);
		column.setText(Messages.getString("ZosTemplateListDialog.Column.Label.Description"));
		column.setWidth(200);
		descriptionSorter = new ColumnSorter(templatesViewer,column) {
			protected int doCompare(Viewer v, Object e1, Object e2) {
				return ((TemplateModel)(e1)).description.compareToIgnoreCase(((TemplateModel)e2).description);
			}
		};	
		
		// Fourth column
		column = new TableColumn(templatesTable, SWT.LEFT);
		column.setText(Messages.getString("ZosTemplateListDialog.Column.Label.OwnedBy"));
		column.setWidth(75);
		ownerSorter = new ColumnSorter(templatesViewer,column) {
			protected int doCompare(Viewer v, Object e1, Object e2) {
				return ((TemplateModel)(e1)).ownedby.compareToIgnoreCase(((TemplateModel)e2).ownedby);
			}
		};	
		
		// Fifth column
		column = new TableColumn(templatesTable, SWT.LEFT);
		column.setText(Messages.getString("ZosTemplateListDialog.Column.Label.Date"));
		column.setWidth(125);
		// Dates are compared as the strings the plugin's yyyymmddhhmm formatter produces, so the
		// order is the text order of that formatted output, not the raw date values.
		datetimeSorter = new ColumnSorter(templatesViewer,column) {
			protected int doCompare(Viewer v, Object e1, Object e2) {
				String key1 = CorePlugin.getDefault().constants.yyyymmddhhmm.format(((TemplateModel)e1).getReqdate()).toString();
				String key2 = CorePlugin.getDefault().constants.yyyymmddhhmm.format(((TemplateModel)e2).getReqdate()).toString();
				return(key1.compareTo(key2));
			}
		};	
		

		//Allow single-button selection of table rows
		templatesTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){

				TableItem[] items = templatesTable.getSelection();

				// SWT returns an empty array when nothing is selected, so the length check keeps a
				// click on empty space from changing seltemplate.
				if (items != null && items.length > 0) {
					TemplateModel templatemodel = (TemplateModel)items[0].getData();
					seltemplate = templatemodel;
				}
			}
		});

		// Add a Selection Listener for the Table (takes no action)
		Listener sortListener = new Listener () {
			public void handleEvent(Event event) {
				int detail = event.detail;

			}

		};
		templatesTable.addListener(SWT.Selection, sortListener);
		
		// Add mouse listener for double-click
		templatesTable.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {

				// Pass the Selection to OK button
				TableItem[] items = templatesTable.getSelection();

				if (items != null && items.length > 0) {
					TemplateModel templatemodel = (TemplateModel)items[0].getData();
					seltemplate = templatemodel;
					// Double click selects and confirms in one step, the same as selecting a row
					// and pressing OK.
					okPressed();
				}

			}
		});


		//Set the default height for table to the viewer
		int listHeight = templatesViewer.getTable ().getItemHeight()*10;
		Rectangle trim = templatesViewer.getTable ().computeTrim (0, 0, 0, listHeight);
		GridData tableGridData =(GridData)templatesViewer.getTable().getLayoutData();
		tableGridData.heightHint = trim.height;
		tableGridData.grabExcessHorizontalSpace = true;
		tableGridData.horizontalAlignment = SWT.FILL;
		templatesViewer.getTable().setLayoutData(tableGridData);		
		templatesGroup.layout(false);

		// Only schedules the fetch; the rows arrive later through asyncExec, after this method has
		// set the providers below.
		getTemplatesList();

		nameSorter.setSorter (nameSorter,ASC);

		// JFace requires hash lookup to be switched on before setInput, which is safe because
		// setInput runs only later in the job's done runnable.
		templatesViewer.setUseHashlookup (true);
		templatesViewer.setLabelProvider (new TemplatesLabelProvider ());
		templatesViewer.setContentProvider (new ArrayContentProvider ());

		// Create Actions
		makeActions();

		return parent;

	}
	
	protected void createButtonsForButtonBar(Composite parent) {

		// Buttons are placed in the dialog area's content composite instead of the supplied button
		// bar parent, which relies on createDialogArea having stored content first.
		Composite client = new Composite(content, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		//  Fill buttons vertically along right side of area at middle height.
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, true, 1, 1);
		client.setLayoutData(gridData);
		client.setLayout(layout);

		okButton = createButton(client, IDialogConstants.OK_ID, Messages.getString("ZosTemplateListDialog.Button.Text.Ok"), true);                     // $NON-NLS-1$
		createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("ZosTemplateListDialog.Button.Text.Cancel"), false);

		buttonclicked = false;
	}

	/**
	 * seltemplate already holds the chosen row when this runs; the OK return code is what tells
	 * the caller a choice was confirmed.
	 */
	public void okPressed() {
		setReturnCode(OK);
		close();
		super.okPressed();
	}
	
	/**
	 * seltemplate is not reset, so after Cancel the return code, not seltemplate, shows that
	 * nothing was chosen.
	 */
	public void cancelPressed() {
		// Clean up and leave
		setReturnCode(CANCEL);
		close();
		super.cancelPressed();

	}

	
	// Bind the actions to the view
	private void makeActions() {

		// Running the action only shows an information box and prints to standard output; the
		// Ctrl+F accelerator and definition id are set on the action itself.
		findAction = new Action() {
			public void run() {

				showMessage("","Find Action","Find action clicked!!");
				System.out.println("Find Action!!");

			}
		};	
		findAction.setText(Messages.getString("ZosTemplateListDialog.Button.Text.Find"));
		findAction.setEnabled(true);
		findAction.setAccelerator(SWT.CTRL | 'F');
		findAction.setActionDefinitionId("com.lanvovik.core.dialogs.templates.find");
		findAction.setToolTipText(Messages.getString("ZosTemplateListDialog.Button.Text.Find")); 
		findAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", 
		"icons/etool16/search_src.gif"));

		// To allow searching (Find) 
		content.addKeyListener(new KeyListener() {

			boolean ctrlkey = false;
			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e){
			}

		});
	}
	
	
	// Retrieve the list of templates in a background job
    public void  getTemplatesList() {

		// The job body runs on a worker thread, so it only stores the results in fields; all
		// widget work waits for the done listener.
		Job  templateJob = new Job(Messages.getString("ZosTemplateListDialog.Job.Title.TemplatesList")) {

			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("ZosTemplateListDialog.Job.Task.GetTemplatesList"), 100);
				monitor.subTask(Messages.getString("ZosTemplateListDialog.Job.SubTask.GetTemplatesList"));
				// Reset the template model

				templatemodel = null;

				try {

				        TemplateList templatelist = new TemplateList();
						        
					    // templatemodel is nulled just above so a failed call does not leave a
					    // model from an earlier run.
					    templatemodel = templatelist.getTemplateList(templateScope, "", monitor);
					    
						// These three fields are copied from the TemplateList after the call, so
						// on an exception they keep whatever they held before.
						templates = templatelist.templates;
						templateId = templatelist.templateId;
						totalTemplates = templatelist.totalTemplates;
					    						
						} catch (Exception ex) {

						System.out.println("ZosTemplateListDialog, getTemplatesList exception: "+ex);
						// On any exception the job ends with an error status, and the fields it fills keep
						// their earlier values.
						return new Status(IStatus.ERROR, "com.lanvovik.core", ex.toString(), ex);

				}

				monitor.done();
				return Status.OK_STATUS;
			}
		};

		// done runs on the job's thread, which is why widget updates below are posted with
		// asyncExec.
		templateJob.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Get Templates List Job completed successfully");
				else 
					System.out.println("Get Templates List Job did not complete successfully");

				// The result is captured in a final local so the UI runnable can read it after
				// this listener returns.
				final IStatus jobStatus = event.getResult();
				Display.getDefault().asyncExec(new Runnable() { 
					public void run() {

						// A job that failed with an exception is reported here and goes no
						// further. Otherwise the branch is chosen from the session return code.
						// The check for above 1000 (connection
						// lost) comes before the 4/16 case (templates not supported), and
						// everything else is reported as a general failure.
						if (!jobStatus.isOK()) {
							showMessage("error", Messages.getString("ZosTemplateListDialog.MessageDialog.infoTitle.RemoteTemplates"),Messages.getString("ZosTemplateListDialog.MessageDialog.errorMessage.TemplatesListFailed")+ jobStatus.getMessage());
							return;
						}
						// Examples: return code 0 loads the rows; 1001 reports a lost connection;
						// 4 with reason 16 reports templates not supported; 4 with reason 8, or 8,
						// goes to the general failure message.
						if (CorePlugin.getDefault().session.getReturnCode() == 0) {
							// Only the success branch checks for disposal, since the dialog may be
							// closed before the fetch finishes and setInput on a disposed table
							// would fail.
							if (templatesTable.isDisposed() || templatesGroup.isDisposed())
								return;
							// The group title becomes the count, for example "12 templates",
							// replacing the localized label set at creation.
							templatesViewer.setInput(templates.toArray());
							// update the list container label with the number of entries

							((Group)templatesGroup).setText((templates.size())+" "+"templates");

						} else if (CorePlugin.getDefault().session.getReturnCode() > 1000)  {

							// Remote connection lost - throw an appropriate message
							showMessage("info", Messages.getString("ZosTemplateListDialog.MessageDialog.infoTitle.RemoteTemplates"),Messages.getString("ZosTemplateListDialog.MessageDialog.infoMessage.RemoteConnectionLost")+Messages.getString("ZosTemplateListDialog.MessageDialog.infoMessage.ReConnect"));

							// MessageDialog blocks until dismissed, so the switch to local working
							// happens after the user closes the message.
							zosconnect.setConnectLocal();
						} else if (CorePlugin.getDefault().session.getReturnCode() == 4 & CorePlugin.getDefault().session.getReasonCode() == 16) {

							String logstr = "getTemplatesList:  error RC "+CorePlugin.getDefault().session.getReason();
							System.out.println("ZosTemplateListDialog - "+logstr);
							CorePlugin.getDefault().log.error(logstr);
							showMessage("error", Messages.getString("ZosTemplateListDialog.MessageDialog.infoTitle.RemoteTemplates"),Messages.getString("ZosTemplateListDialog.MessageDialog.errorMessage.TemplatesNotSupported"));

						} else {

							String logstr = "getTemplatesList:  error RC "+CorePlugin.getDefault().session.getReason();
							System.out.println("ZosTemplateListDialog - "+logstr);
							CorePlugin.getDefault().log.error(logstr);
							showMessage("error", Messages.getString("ZosTemplateListDialog.MessageDialog.infoTitle.RemoteTemplates"),Messages.getString("ZosTemplateListDialog.MessageDialog.errorMessage.TemplatesListFailed")+ CorePlugin.getDefault().session.getReason());
						}
					}
				});

			}
		});

		// make sure the workbench is not locked during job execution
		templateJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
		// the done listener reports an error itself, so the workbench does not prompt as well
		templateJob.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, Boolean.TRUE);

		// Start the Job
		templateJob.schedule();
    }
    
	
    // Utility routines
	// -- ============= --
	private void showMessage(String msgtype, String title, String message) {

		// Any msgtype other than "error" in any case, including the empty string the find action
		// passes, opens an information dialog.
		if (msgtype.equalsIgnoreCase("error"))
		MessageDialog.openError(shell,title,message);
		else
		MessageDialog.openInformation(shell,title,message);

	}
	
	public int getShellStyle() {
		// SHELL_TRIM gives a resizable shell with close and maximize controls; SYSTEM_MODAL blocks
		// input to other windows while the dialog is open.
		return SWT.SHELL_TRIM | SWT.BORDER | SWT.SYSTEM_MODAL; 
	}
	
	private void logMessage(char loglevel,String logstr) {

		// Every message goes to standard output before being routed by level: 'W' to warn, 'E' to
		// error, 'I' to info, and any other character, lower-case letters included, to debug.
		System.out.println("ZosTemplateListDialog - "+logstr);
		switch (loglevel) {

		case 'W':
			CorePlugin.getDefault().log.warn(logstr);
			break;
		case 'E': 
			CorePlugin.getDefault().log.error(logstr);
			break;
		case 'I': 
			CorePlugin.getDefault().log.info(logstr);
			break;
		default:
			CorePlugin.getDefault().log.debug(logstr);
			break;

		}	
	}
	

}
