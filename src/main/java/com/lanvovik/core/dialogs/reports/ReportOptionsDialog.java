/*
 * Shows one report's options as rows of readable label and value, and lets the user edit them one
 * at a time in an OptionEditorDialog. rptid must be set before the dialog is opened, because
 * configureShell uses it for the title and to find the ReportsModel. Edits change only the working
 * string optionprefs, which okPressed copies back to the report. Option ids and sort values are
 * turned into labels, and back again, through the report's optionslabels and sortlabels strings.
 * Each of those holds comma-separated "id|label" pairs.
 */
package com.lanvovik.core.dialogs.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.VersionCompatibilityExtension;
import com.lanvovik.core.models.ReportsModel;

import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.w3c.dom.Document;

public class ReportOptionsDialog extends TrayDialog
{

	private VersionCompatibilityExtension compat = new VersionCompatibilityExtension ();
	private Constants constants = new Constants ();
	
	Shell shell;
	private TableViewer table;
	
	/**
	 * Working copy of the report's options, as comma-separated "id=value" entries, for example
	 * "sequence=1,copies=2". It is replaced after each edit and reloaded into the table.
	 */
	public String optionprefs = "";
	public String rptid ="";
	String reportCategory = "";
	ReportsModel report;
	Document reportsdoc;
	/**
	 * split takes a regular expression, so the pipe is wrapped in a character class to match a
	 * literal "|". A bare "|" would be an empty alternation.
	 */
	String styleDelimiter = "[|]";
	Pattern stylePattern = Pattern.compile(styleDelimiter);
	String rptformat = "";
	
	Composite content;
	Composite content1;
	
	private Button editOptionButton;
	
	private Action	doubleClickAction;
	
	String errmsg = "";
	
	/**
	 * Each dialog instance creates its own image, and dispose() frees it on both OK and Cancel.
	 */
	Image imgRptGreen = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.lanvovik.core",
				"icons/msGreen.gif").createImage();
	
	
	public ReportOptionsDialog(Shell parentShell)
	{
		super(parentShell);
		this.shell=parentShell;
		this.reportsdoc = CorePlugin.getDefault().reportsdoc;
		
	}

	
	protected void configureShell(Shell newShell)
	{
	    super.configureShell(newShell);
	    newShell.setText(this.rptid + " " + Messages.getString("ReportOptionsDialog.ShellTitle")); //$NON-NLS-1$ //$NON-NLS-2$
	    newShell.setImage(imgRptGreen);
	    
	    // The report is found by the position of rptid in the plugin's reportId list, which is
	    // used as an index into the parallel reports list. rptid must therefore match an entry
	    // there.
	    this.report = CorePlugin.getDefault().reports.get(CorePlugin.getDefault().reportId.indexOf(this.rptid));
	    this.reportCategory = report.parent.reportid;
	    
	    this.optionprefs = report.optionprefs;
	    
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, CorePlugin.getDefault().productextension.getHelpPluginId() + ".dialogs_ReportOptionsContext");
	}
	
	
	protected Control createDialogArea(Composite parent)
	{
		content = new Composite(parent, SWT.NONE);
		GridLayout contentLayout = new GridLayout(1, false); //one column
		content.setLayout(contentLayout);
		GridData contentData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1); //hspan 1, vspan 1
		content.setLayoutData(contentData);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(content, CorePlugin.getDefault().productextension.getHelpPluginId() + ".dialogs_ReportOptionsContext");		
			
		// content1 is the same composite as content, so the table client and the Edit button below
		// go directly into the one-column content layout.
		content1 = content;
	    ((GridLayout)content1.getLayout()).numColumns = 1;

	    GridData content1Data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
	    content1.setLayoutData(content1Data);
	    
	    
	    Composite tableClient = new Composite(content1, SWT.NONE);
	    tableClient.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	    tableClient.setLayout(new GridLayout (2, false));
	    
	    GridData tableData = new GridData(SWT.FILL,SWT.FILL, true, true);
		table = new TableViewer(tableClient, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		
		table.getTable().setHeaderVisible(true);
		table.getTable().setLinesVisible(true);
		table.getTable().setLayoutData(tableData);
		table.getTable().addSelectionListener (new SelectionAdapter ()
		    {
			    public void widgetSelected (SelectionEvent e)
			    {
			    }
		    }
	    );
		
	    table.getTable().addMouseListener(new MouseAdapter ()
	    {
		    public void mouseDown(MouseEvent e)
		    {
			    // Clicking the empty area below the rows clears the selection, so a later Edit
			    // press does nothing.
			    if (table.getTable().getItem(new Point(e.x, e.y)) == null)
			    {
		    		table.getTable().deselectAll();
			    }
		    }
		    // Editing is allowed only when the category is not "V" and the report is not a
		    // multi-address report. The same test guards the Edit button.
		    public void mouseDoubleClick(MouseEvent e)
		    {
		    	//added to trap for MultiAddress reports option editing
		    	if  ( !((ReportOptionsDialog.this.reportCategory.equals("V")) | CorePlugin.getDefault().versionextension.chkIsMultiAddr(ReportOptionsDialog.this.rptid, ReportOptionsDialog.this.reportCategory)))
		    	{
		    		TableItem[] items = table.getTable().getSelection();
		    		if (items.length>0) {
		    			// The visible text is a label, so it is mapped back to its option id
		    			// before editing. For a "sequence" row the shown sort label is also mapped
		    			// back to the raw sort value.
		    			String opt = getOptionLabel("getvalue",items[0].getText(0));
		    			String val = items[0].getText(1);
		    			if (opt.equalsIgnoreCase("sequence")) {
		    				val = getSortLabel("getvalue", val);
		    			}
		    			editOption(opt, val);
		    		}
		    	}
		    }
		}
	    );
	    
		TableColumn column = new TableColumn(this.table.getTable(), SWT.LEFT);
	    column.setToolTipText(Messages.getString("ReportOptionsDialog.OptionsColumn.Tooltip.Option"));
	    column.setText(Messages.getString("ReportOptionsDialog.OptionsColumn.Option")); //$NON-NLS-1$
	    
		column = new TableColumn(this.table.getTable(), SWT.LEFT);
	    column.setToolTipText(Messages.getString("ReportOptionsDialog.OptionsColumn.Tooltip.Value"));
	    column.setText(Messages.getString("ReportOptionsDialog.OptionsColumn.Value")); //$NON-NLS-1$
	    
	    // TableColumnLayout replaces the two-column GridLayout set above, because it sizes the
	    // columns from their weights. Here column 0 gets 40 percent of the width and column 1 gets
	    // 60 percent.
	    TableColumnLayout tableLayout = new TableColumnLayout();
	    tableClient.setLayout(tableLayout);
	    tableLayout.setColumnData(table.getTable().getColumn(0), new ColumnWeightData(40));
	    tableLayout.setColumnData(table.getTable().getColumn(1), new ColumnWeightData(60));
	    tableClient.layout(false);
	    
	    this.editOptionButton = new Button(content1, SWT.PUSH);
	    this.editOptionButton.setText(Messages.getString("ReportOptionsDialog.Button.Edit")); //$NON-NLS-1$
	    GridData buttonData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false);
	    buttonData.horizontalIndent = 5;
	    buttonData.widthHint = 85;
	    editOptionButton.setLayoutData(buttonData);
	    editOptionButton.addSelectionListener(new SelectionAdapter()
    	{
	    	public void widgetSelected(SelectionEvent e)
			{
		    	// the options of MultiAddress and category V reports are not edited here either,
		    	// as with a double-click
		    	if  ( !((ReportOptionsDialog.this.reportCategory.equals("V")) | CorePlugin.getDefault().versionextension.chkIsMultiAddr(ReportOptionsDialog.this.rptid, ReportOptionsDialog.this.reportCategory)))
		    	{
			    	TableItem[] items = table.getTable().getSelection();
		    		if (items.length>0) {
		    			String opt = getOptionLabel("getvalue",items[0].getText(0));
		    			String val = items[0].getText(1);
		    			if (opt.equalsIgnoreCase("sequence")) {
			    			val = getSortLabel("getvalue", val);
		    			}
		    			editOption(opt, val);
		    		}
		    	}
			}
    	}
	    );
	    
	    // load/display the options for editing
		loadOptionPreferences();
		
		makeActions();
		
		return parent;		    
	}

	
	/**
	 *	General override to apply new buttons sans default locations and #'s
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{			
		Composite client = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		GridData gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false, 1, 1);
		client.setLayoutData(gd);
		client.setLayout(layout);
	
		Composite tbclient = new Composite(client, SWT.NONE);
		layout = new GridLayout(3, false);
		gd = new GridData(SWT.RIGHT, SWT.DOWN, true, true, 1, 1);
		tbclient.setLayoutData(gd);
		tbclient.setLayout(layout);

		ToolBar toolBar 			= new ToolBar(tbclient, SWT.FLAT | SWT.NO_FOCUS);
		((GridLayout)parent.getLayout()).numColumns++;
		GridData toolBarData		= new GridData(SWT.BEGINNING, SWT.NONE, true, false, 1, 1);	 				
		toolBar.setLayoutData(toolBarData);

		// SWT cursors are operating-system resources that are not freed with their widget, so the
		// cursor is disposed when the toolbar is disposed.
		final Cursor cursor			= new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		toolBar.setCursor(cursor);
		toolBar.addDisposeListener(new DisposeListener()
			{
				public void widgetDisposed(DisposeEvent e)
				{
					cursor.dispose();
				}
			}
			);
					
		createButton(tbclient, IDialogConstants.OK_ID, "OK", false);
		createButton(tbclient, IDialogConstants.CANCEL_ID, "Cancel", false);
	}
	
	
	public void okPressed()
	{
	    // Only this path writes the edits back to the report model. Cancel leaves
	    // report.optionprefs as it was.
	    report.optionprefs = optionprefs;
		this.dispose();
		setReturnCode(OK);
		close();
	}
	
	
	/**
	 * Discards the working optionprefs; the report model is not changed.
	 */
	public void cancelPressed()
	{
		this.dispose();
		setReturnCode(CANCEL);
		close();
	}
	
	
	public void dispose()
	{
		this.imgRptGreen.dispose();
	}
	
	
	//Option editing on double-click is handled in the table's mouse listener; this action does nothing.
	private void makeActions()
	{
		this.doubleClickAction = new Action()
		   {
			    public void run()
			    {
			    }
		    };
	}
	
	/**
	 * Chooses an error dialog only when msgtype is "error", ignoring case. Any other type opens an
	 * information dialog.
	 */
	private void showMessage(String msgtype, String title, String message)
	{
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(this.shell, title, message);
		}
		else {
			MessageDialog.openInformation(this.shell, title, message);
		}
	}
	
	public int getShellStyle()
	{
		// SYSTEM_MODAL blocks input to other windows while the dialog is open, and SHELL_TRIM
		// gives it a title bar and resize border.
		return SWT.SYSTEM_MODAL | SWT.BORDER | SWT.SHELL_TRIM;
	}
	
	
	//show the Option Editor dialog for the selected option - if any
	private void editOption(String optid, String optval) {
		
		boolean exitedit = false;
		String selrptid = this.rptid; //report id for the options
		String seloptid = optid; //current option being edited
		String seloptval = optval; //current option value;
		String optionPrefsSaved = this.optionprefs;
		
		// Reopens the editor until it returns OK (0) or CANCEL (1). Any other return code asks to
		// move to the previous or next option, and the editor supplies that option in nextoptid
		// and nextoptval.
		while (!exitedit) {
			OptionEditorDialog editopt = new OptionEditorDialog(table.getTable().getShell());
			OptionEditorDialog.doc = this.reportsdoc;
			editopt.rptid = selrptid;
			editopt.optid = seloptid;
			editopt.optval = seloptval;
			// The editor gets the whole option string and hands back a changed copy in its options
			// field.
			editopt.options = this.optionprefs;
			editopt.optionslabels = this.report.optionslabels;
			
			int editResult = editopt.open();
			
			if (editResult == 0)  // OK - save and exit
			{
				// On OK the table is rebuilt from the new string, so labels and values reflect the
				// edit.
				this.optionprefs = editopt.options;
				
				loadOptionPreferences();
				//select the edited node
				setOptionSelected(editopt.optid);
				
				exitedit = true;
			}
			else if (editResult == 1) // CANCEL - exit without reloading
			{
				exitedit = true;
			}
			else  // go to the previous or next option for editing
			{
				// Changes made before moving to another option are kept in optionprefs. A later
				// Cancel therefore does not undo them, but the table is not reloaded on this path.
				this.optionprefs = editopt.options;
				seloptid = editopt.nextoptid;
				seloptval = editopt.nextoptval;
				//select the next option
				setOptionSelected(seloptid);
				editopt = null;
			}
		}
		OptionEditorDialog editopt = null;
	}
	
	//given the optid, make it the selected items
	private void setOptionSelected(final String optid) {
		TableItem[] items = table.getTable().getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText(0).equals(optid)) {
				table.getTable().setSelection(i);
				break;
			}
		}
	}
	
	//Loads the options and values from the optionprefs into the options table.
	//The option labels are placed in column 1 (pos 0) and the values in column 2 (pos 1).
	private void loadOptionPreferences() {
		
		String opt = "";
		String enopt = "";
		
		String val = "";

		// Example: "sequence=1,copies=2" becomes two entries. Each entry is split at its first
		// "=", its id is mapped to a label and, for sequence, its value is mapped to a sort label.
		// With optionslabels "sequence|Sort Order" and sortlabels "1|By Name", the first row reads
		// "Sort Order" and "By Name".
		String[] options = this.optionprefs.split(",");

		try {
			if (!table.getTable().isDisposed()) {
				//turn off the redraw to allow the data entry
				table.getTable().setRedraw(false);
				
				table.getTable().removeAll();
				
				//iterate options and put them in the options table
				if (options.length > 0) {
					for (int i = 0; i < options.length; i++){
						
						// Empty entries are skipped, for example those from a trailing comma or an
						// empty optionprefs.
						if (options[i].length() > 0) {
							
							//get the option id
							
							enopt = options[i].substring(0, options[i].indexOf("="));
							opt = getOptionLabel("getlabel",enopt);

							//get the option value
							val = options[i].substring(options[i].indexOf("=") + 1, options[i].length());
							
							if (enopt.equalsIgnoreCase("sequence")) {
								val = getSortLabel("getlabel", val);
							}
							
							//now add it to the table
							TableItem tableItem = new TableItem(this.table.getTable(), SWT.NONE);
							tableItem.setText(0, opt);
							tableItem.setText(1, val);
						}
					}
				}
				else {
					this.table = null;
				}
				
				table.getTable().setRedraw(true);
			}
			
			// The first row is selected after each load, so Edit works at once.
			if (this.table.getTable().getItemCount() > 0)
				//select the first element in the list for editing
				this.table.getTable().setSelection(0);
			
		}
		catch (Exception ex) {
			// Any exception during loading is printed to the console and not raised, which can
			// leave the table partly filled.
			System.out.println("loadOptionPreferences exception: " + ex);
		}
	}
	
	
	//method to iterate the optionslabels group and get the label for an option id ("getlabel")
	//or the option id for a label (any other request)
	//Note: optionslabels are groups of [option id|label] separated by the "," character
	private String getOptionLabel(String req, String val) {
		// If no pair matches, the input is returned unchanged. An id with no label is shown as the
		// id, and a label with no id is passed on as is.
		String optionlabel = val;
		
		String[] optionslabels = this.report.optionslabels.split(",");
		for (int i = 0; i < optionslabels.length; i++) {
			// The limit of -1 keeps empty trailing fields. A pair such as "x|" therefore still
			// yields two elements, with an empty label.
			String[] optionslabel = stylePattern.split(optionslabels[i], -1);
			// "getlabel" matches on the id, which is the first field, and returns the label. Any
			// other request matches on the label, which is the second field, and returns the id.
			if (req.equals("getlabel")){
				if (val.equals(optionslabel[0])) {
					return optionslabel[1];
				}
			}
			else {
				if (val.equals(optionslabel[1])) {
					return optionslabel[0];
				}
			}
		}
		
		return optionlabel;
	}

	//method to iterate the sortlabels group and get the label for a sort value ("getlabel")
	//or the sort value for a label (any other request)
	//Note: sortlabels are groups of [sort value|label] separated by the "," character
	private String getSortLabel(String req, String val) {
		
		String styleDelimiter = "[|]";
		Pattern stylePattern = Pattern.compile(styleDelimiter);
		
		// As in getOptionLabel, an unmatched value comes back unchanged. For example, with
		// sortlabels "1|By Name", "getlabel" turns "1" into "By Name" and "getvalue" turns "By
		// Name" back into "1".
		String sortlabel = val;
		
		String[] sorts = this.report.sortlabels.split(",");
		for (int i = 0; i < sorts.length; i++) {
			String[] sortoptions = stylePattern.split(sorts[i], -1);

			if (req.equals("getlabel")){
				if (val.equals(sortoptions[0])) {
					return sortoptions[1];
				}
			}
			else {
				if (val.equals(sortoptions[1])) {
					return sortoptions[0];
				}
			}
		}
		
		return sortlabel;
	}

	
	private void showMessage(String title, String message)
	{
		// Opens its message over the table's shell, unlike the three-argument overload, which uses
		// the parent shell.
		MessageDialog.openInformation(this.table.getTable().getShell(), title, message);
	}

	
}
