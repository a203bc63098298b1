/*
 * Builds the repository settings panel and keeps three lists of comma-joined entries in step with
 * it. A radio pair switches between a libraries group and a directories group. The libraries group
 * switches again between tables for a04List and a05List, and the directories group shows a03List.
 * Edits, copies, deletes, moves and pastes change a list first, set its upd flag, then call the
 * matching load method to rebuild the table and the matching enableUpDown method to set button
 * states. runGetSpmList fills the lists in a background job and loads the tables on the display
 * thread; clipboard pastes go through chkPaste and then runClipboardPaste; updSpmList uses
 * buildUpdSpmCmd to send each changed list back through the plugin session.
 */
package com.lanvovik.core.dialogs.spm;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.SpmList;
import com.lanvovik.core.models.ObservationsModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.DrillDownAdapter;

/**
 * Holds the three lists, their widgets and the state shared between the display thread and the
 * background jobs. createContents must be called with a composite that already uses a GridLayout
 * before any other method touches the widgets.
 */
public class SpmRepository  {

	/**
	 * Its connect return code decides, after each background job, whether tables are loaded or
	 * pasted into, or a connection-lost message is shown instead. runClipboardPaste also pings
	 * through it.
	 */
	ZosConnect zosconnect = new ZosConnect();	
	/**
	 * Supplies the list-type values passed to AddMapFileDialog so the dialog knows which of the
	 * three lists it edits.
	 */
	SpmConstants spmconstants = new SpmConstants();
	SpmList spmlist = new SpmList();
	/**
	 * Set in the constructor from the plugin. loadA04 and loadA05 read its parallel code and label
	 * arrays to turn stored codes into the text shown in the table.
	 */
	ISpmConstantsExtension spmconstantsext;
	
	/**
	 * The parent given to createContents; the hidden StyledText widgets used to reach the system
	 * clipboard are also created in it.
	 */
	Composite content;
	Composite a04Group;
	Composite a05Group;
	/**
	 * Owner shell for every dialog and message box opened from this panel.
	 */
	Shell shell;

	Button okButton;

	Button settingsButton;

	TableViewer a03Viewer;
	Table a03Table;
	TableViewer a04Viewer;
	Table a04Table;
	TableViewer a05Viewer;
	Table a05Table;

	private Composite dirslibsRadios;
	private Composite mappingComp;
	private Group dirsGroup;
	private Group libsGroup;
	private Button dirsRadio;
	private Button libsRadio;
	private Button addA03Button;
	private Button editA03Button;
	private Button copyA03Button;
	private Button deleteA03Button;
	private Button upA03Button;
	private Button downA03Button;
	private Button clipboardCopyA03Button;
	private Button clipboardPasteA03Button;
	private Button addA04Button;
	private Button editA04Button;
	private Button copyA04Button;
	private Button deleteA04Button;
	private Button upA04Button;
	private Button downA04Button;
	private Button clipboardCopyA04Button;
	private Button clipboardPasteA04Button;
	private Button addA05Button;
	private Button editA05Button;
	private Button copyA05Button;
	private Button deleteA05Button;
	private Button upA05Button;
	private Button downA05Button;
	private Button clipboardCopyA05Button;
	private Button clipboardPasteA05Button;
	
	public Button dateMatch;

	private Button a04Radio;
	private Button a05Radio;
	private Label libsInstructionsLabel;

	public String member = "";

	String numentries = "";
	/**
	 * Set by each paste button just before chkPaste and runClipboardPaste; the ping job's
	 * display-thread callback reads it later to choose which paste method runs. The local of the
	 * same name inside runGetSpmList is a separate variable.
	 */
	private String reqtype = "";
	/**
	 * Starts empty and becomes "ADMIN" only when the load job's admin check returns true.
	 * enableUpDownA05 disables every change to a05List unless it equals "ADMIN".
	 */
	public String stcAuthLevel = "";

	String errmsg = "";


	/**
	 * Zero-pads to at least two digits: 7 gives "07" and 120 gives "120". Used for the counts in
	 * instruction text, list sizes in commands and A03 search sequence numbers.
	 */
	DecimalFormat df2 = new DecimalFormat("00");
	/**
	 * Pads the item numbers in A04 and A05 commands to four digits, so the first entry is sent as
	 * "0001".
	 */
	DecimalFormat df4 = new DecimalFormat("0000");
	
	boolean buttonclicked = false;

	/**
	 * Entries built in this class have the form key,seq,path, where key is activeStc, a hyphen and
	 * a request number, and seq is a two-digit search sequence that sequenceA03List rewrites.
	 */
	public List<String> a03List = new ArrayList<String>();
	/**
	 * Entries have the form fileType,repository,dataset using stored codes; list order is the
	 * order sent in the update command.
	 */
	public List<String> a04List = new ArrayList<String>();
	public List<String> a05List = new ArrayList<String>();
	/**
	 * Each flag is set when its list changes, and updSpmList sends a command only for lists whose
	 * flag is set. Nothing in this class clears them.
	 */
	public boolean updA03 = false;
	public boolean updA04 = false;
	public boolean updA05 = false;
	String styleDelimiter1 = "[|]";
	/**
	 * The pattern is a regex character class, so it matches one literal "|" character.
	 */
	Pattern s1 = Pattern.compile(styleDelimiter1);
	private DrillDownAdapter drillDownAdapter;
	private Action action1;
	/**
	 * Request number of the selected observation, formatted by reqdecfmt, or empty when none was
	 * selected. It forms the second half of A03 keys and decides which entries sequenceA03List
	 * puts first.
	 */
	public String selReqnum = "";
	
	/**
	 * Rebuilt by chkPaste from clipboard lines that passed its checks, then handed to
	 * PasteMapFilesDialog by the paste methods.
	 */
	List<String> pasteList = new ArrayList<String>();
	
	/**
	 * Written on the load job's thread when it catches an exception and read in the display-thread
	 * callback, where a nonempty errorMsg shows an error dialog instead of loading the tables.
	 * runGetSpmList clears both before scheduling.
	 */
	String errorTitle = "";
	String errorMsg = "";


	/**
	 * Reads the constants extension and the selected observation from the plugin's default
	 * instance, so the plugin must already be started. With no selected observation selReqnum
	 * stays empty.
	 */
	public SpmRepository() {
		spmconstantsext= CorePlugin.getDefault().getSpmConstantsExtension();

		ObservationsModel obs = CorePlugin.getDefault().selobs;
		if (obs != null) {
			selReqnum = CorePlugin.getDefault().constants.reqdecfmt.format(obs.reqnum);
		}		
	}

	/**
	 * Builds the panel into parent and returns parent itself. The cast requires parent's layout to
	 * be a GridLayout, which is reduced to one column. The libraries group shows first and the
	 * directories group starts excluded. Every button is created disabled and only the
	 * enableUpDown methods turn them on.
	 */
	public Control createContents(Composite parent) {

		content = parent;
		shell = parent.getShell();
        ((GridLayout) content.getLayout()).numColumns = 1;
		GridData contentData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        // Keeps the panel from being laid out narrower than 600 pixels.
        contentData.minimumWidth = 600;
        content.setLayoutData(contentData);
        
        // Holds the radio row and both groups; showLibsGroup and showDirsGroup lay it out again
        // after changing which group is excluded.
        mappingComp = new Composite(content, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, false, true);
        mappingComp.setLayoutData(gridData);
        mappingComp.setLayout(new GridLayout(1, false));
        
        
		dirslibsRadios = new Composite(mappingComp, SWT.NONE);
		GridLayout layout = new GridLayout(2,false);
		
		GridData radiosData = new GridData(SWT.FILL, SWT.FILL, true, true);
        radiosData.minimumWidth = 0;
        dirslibsRadios.setLayout(layout);
      
        
		libsRadio = new Button(dirslibsRadios, SWT.RADIO);
        libsRadio.setText(Messages.getString("SpmRepositoryDialog.Radio.Libs"));
        // Selected by default to match the directories group being created excluded.
        libsRadio.setSelection(true);
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
        libsRadio.setLayoutData(gridData);
        libsRadio.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	showLibsGroup();
            }
        });		
        
		dirsRadio = new Button(dirslibsRadios, SWT.RADIO);
        dirsRadio.setText(Messages.getString("SpmRepositoryDialog.Radio.Dirs"));
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
        gridData.horizontalIndent = 20;
        dirsRadio.setLayoutData(gridData);
        dirsRadio.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	showDirsGroup();
            }
        });
        
        createLibsGroup();
		createDirsGroup();
			
		// compareToIgnoreCase returns zero for "remote" in any case and a negative value for
		// "local" or an empty preference, so the lists are fetched only in the remote case. The
		// test is lexical, so any value sorting at or after "remote" also passes. The same test
		// decides whether the paste buttons can be enabled.
		if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0) { 
			runGetSpmList();
		}
			
		makeActions();
		
		return parent;
	}
	
	/**
	 * Setting exclude alone still draws the control, and setVisible alone leaves its space in the
	 * grid, so both are changed for each group before mappingComp lays out again.
	 */
	private void showLibsGroup() {
		
    	GridData gridData = (GridData) libsGroup.getLayoutData();
    	gridData.exclude = false;
    	libsGroup.setVisible(true);
    	
    	gridData = (GridData) dirsGroup.getLayoutData();
    	gridData.exclude = true;
    	dirsGroup.setVisible(false);
    	
    	mappingComp.layout(false);
    }
	
	/**
	 * Mirror of showLibsGroup, showing the directories group and excluding the libraries group.
	 */
	private void showDirsGroup() {
    	GridData gridData = (GridData) dirsGroup.getLayoutData();
    	gridData.exclude = false;
    	dirsGroup.setVisible(true);
    	
    	gridData = (GridData) libsGroup.getLayoutData();
    	gridData.exclude = true;
    	libsGroup.setVisible(false);
    	mappingComp.layout(false);
    }

	
    /**
     * The title's #stc is replaced with activeStc and the instruction text's #numentries with the
     * limit of the shown list, "20" at first. The five-column grid holds the instructions, the
     * source label, the two radios and then both list composites, each spanning all five columns.
     */
    private void createLibsGroup() {
		String libsGroupText = Messages.getString("SpmRepositoryDialog.GroupLabel.Libs"); 
		libsGroupText = libsGroupText.replace("#stc", CorePlugin.getDefault().activeStc);
    	
		
		libsGroup = new Group(mappingComp, SWT.NONE);
		libsGroup.setText(libsGroupText);
	    GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
	    libsGroup.setLayoutData(gridData);	
	    libsGroup.setLayout(new GridLayout(5,false));
	    
	    String libsInstructions = Messages.getString("SpmRepositoryDialog.Label.LibsInstructions");
	    libsInstructions = libsInstructions.replace("#numentries", df2.format(20));
	    
	    libsInstructionsLabel = new Label (libsGroup, SWT.WRAP);
	    libsInstructionsLabel.setText(libsInstructions);
	    gridData = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 5, 1);
	    gridData.minimumHeight = 2;
	    libsInstructionsLabel.setLayoutData(gridData);

	    
		Label listSourceLabel = new Label (libsGroup, SWT.WRAP);
		listSourceLabel.setText(Messages.getString("SpmRepositoryDialog.Label.LibsListSource"));
		gridData = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1);
		listSourceLabel.setLayoutData(gridData);
		// The a04 radio starts selected, matching a05Group being created excluded.
		a04Radio = new Button (libsGroup, SWT.RADIO);
        a04Radio.setText(Messages.getString("SpmRepositoryDialog.Radio.PersonalLibs"));
        a04Radio.setSelection(true);
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
        gridData.horizontalIndent = 10;
        a04Radio.setLayoutData(gridData);
        // Restores the 20-entry instruction text, shows a04Group, hides a05Group and selects the
        // first row. Index 0 is passed even for an empty table, and enableUpDownA04 then takes its
        // empty-list branch and disables the row buttons.
        a04Radio.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
	    		String libsInstructions = Messages.getString("SpmRepositoryDialog.Label.LibsInstructions");
		    	libsInstructions = libsInstructions.replace("#numentries", df2.format(20));
		    	libsInstructionsLabel.setText(libsInstructions);            	
            	
            	GridData gridData = (GridData) a04Group.getLayoutData();
            	gridData.exclude = false;
            	a04Group.setVisible(true);
            	gridData = (GridData) a05Group.getLayoutData();
            	gridData.exclude = true;
            	a05Group.setVisible(false);
            	libsGroup.layout(false);
            	int selidx = 0;
            	a04Table.setSelection(selidx);
            	enableUpDownA04(selidx);
            }
        });	    
	    
		a05Radio = new Button (libsGroup, SWT.RADIO);
        a05Radio.setText(Messages.getString("SpmRepositoryDialog.Radio.CommonLibs"));
        a05Radio.setSelection(false);
        
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
        gridData.horizontalIndent = 10;
        a05Radio.setLayoutData(gridData);	    
        // The same switch the other way, with 50 shown as the entry count and a05Group made
        // visible.
        a05Radio.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
	    		String libsInstructions = Messages.getString("SpmRepositoryDialog.Label.LibsInstructions");
		    	libsInstructions = libsInstructions.replace("#numentries", df2.format(50));
		    	libsInstructionsLabel.setText(libsInstructions);              	
            	
            	GridData gridData = (GridData) a04Group.getLayoutData();
            	gridData.exclude = true;
            	a04Group.setVisible(false);
            	gridData = (GridData) a05Group.getLayoutData();
            	gridData.exclude = false;
            	a05Group.setVisible(true);
            	libsGroup.layout(false);
            	
            	int selidx = 0;
            	a05Table.setSelection(selidx);
            	enableUpDownA05(selidx);
            }
        });

        createA04Group();
		createA05Group();
	}

    
    /**
     * Builds a04Group: a multi-select table on the left, a column of list buttons on the right and
     * the clipboard buttons on the next grid row. Row data, set by loadA04, is the list index of
     * each row's entry, which the copy, delete, move and clipboard handlers look up instead of the
     * row index.
     */
    private void createA04Group() {

		a04Group = new Composite(libsGroup, SWT.NONE);
	    a04Group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
	    a04Group.setLayout(new GridLayout(2,false));

	    a04Table = new Table(a04Group, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
	    a04Table.setHeaderVisible(true);
	    a04Table.setLinesVisible(false);
	    a04Table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	    ((GridData) a04Table.getLayoutData()).heightHint = 100;
	    
	    
	    a04Viewer = new TableViewer(a04Table);
	    // Column 0 shows the entry's 1-based position in a04List; the other three show the file
	    // type label, the repository label and the dataset name.
	    TableColumn column = new TableColumn(a04Table, 0);
	    column.setText("");
	    column.setWidth(30);
	    column = new TableColumn(a04Table, SWT.LEFT);
	    column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.FileType"));
	    column = new TableColumn(a04Table, SWT.LEFT);
	    column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.Repository"));
	    column = new TableColumn(a04Table, SWT.LEFT);
	    column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.DatasetName"));
  
       // With no rows yet, pack sizes each column to its header text.
       for (int i = 0, n = a04Table.getColumnCount(); i < n; i++) {
	      a04Table.getColumn(i).pack();
           }
       
	    // Passes the row index, which enableUpDownA04 compares with the list size to decide Up and
	    // Down.
	    a04Table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	a04Table.getSelection();
            	int selidx = a04Table.getSelectionIndex();
            	enableUpDownA04(selidx);
            }
        });
	    

	    // Acts only on check-box events: the row's column 0 text is its 1-based position, and one
	    // less is the index passed to setUnchecked.
	    a04Table.addListener(SWT.Selection, new Listener() {
	            public void handleEvent(Event event) {
	                if (event.detail == SWT.CHECK) { 	
	                	int selidx = new Integer(((TableItem)event.item).getText(0)).intValue()-1;
	                	setUnchecked(selidx);
	                }
	            }
	        });
	    
	    // A press on empty table area, where getItem finds no row, clears the selection.
	    a04Table.addMouseListener(new MouseAdapter() {
	    	public void mouseDown(MouseEvent e) {
	    		if (a04Table.getItem(new Point(e.x, e.y)) == null) {
	    			a04Table.deselectAll();
	    		}	    		
	    		
	    	};
	    	public void mouseDoubleClick(MouseEvent e) {
	    		a04Table.getSelection();
	    	}
	    });
	    
	    // Height for seven rows: the item height times seven, enlarged by computeTrim to include
	    // the table's trim, replaces the 100-pixel hint set above.
	    int listHeight = a04Viewer.getTable().getItemHeight() * 7;
	    Rectangle trim = a04Viewer.getTable()
	    		.computeTrim(0, 0, 0, listHeight);
	    GridData tableData = (GridData) a04Viewer.getTable().getLayoutData();
	    tableData.heightHint = trim.height;
	    a04Viewer.getTable().setLayoutData(tableData);		      

	    
	    a04Group.layout(false);
		 
		 // Zero margins keep the buttons aligned with the table's top edge.
		 Composite buttonsComposite = new Composite(a04Group, SWT.NONE);
		 GridLayout gridLayout = new GridLayout(1,false);
		 gridLayout.marginHeight = 0;
		 gridLayout.marginWidth = 0;
		 buttonsComposite.setLayout(gridLayout);
		 buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
	
		 addA04Button = new Button(buttonsComposite, SWT.PUSH);
		 addA04Button.setText(Messages.getString("SpmRepositoryDialog.Button.Add"));
		 GridData buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     addA04Button.setLayoutData(buttonData);
	     addA04Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Open AddMapFileDialog dialog
	        	 // First parameter (shell) supplies shell in which dialog is running
	        	 //Set the second parameter to "A04" or "A05" depending on the button clicked
	        	 //						 (See SpmConstants)
	        	 AddMapFileDialog amf = new AddMapFileDialog(shell, spmconstants.SPMLISTTYPE_LIBSPERSONAL, a04List);
	        	 //Third parameter (a04List) supplies the List<String> in memory-table
	        	 //						 that is displayed in the parent Shell

	        	 //After creating the Dialog and creating the constructor, a call to open() for displaying the dialog
	        	 int amfrc = amf.open();
	        	 // Return code 0 is the dialog's OK. The three returned fields are joined with
	        	 // commas into one entry, the form loadA04 splits apart again.
	        	 if (amfrc == 0) {
	        		 String datasetsItem = amf.addFileType + ",";
	        		 datasetsItem += amf.addRepository + ",";
	        		 datasetsItem += amf.addDataset;
	        		 addA04(datasetsItem);
	        	 }
	        	 amf = null;
	         }
	     });	
	     addA04Button.setEnabled(false);
	     
		 editA04Button = new Button(buttonsComposite, SWT.PUSH);
		 editA04Button.setText(Messages.getString("SpmRepositoryDialog.Button.Edit"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     editA04Button.setLayoutData(buttonData);
	     editA04Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // With no row selected this is -1 and getItem() below throws. The row's data is its
	        	 // entry's list index, as for Delete, since entries that show no row shift the rows.
	        	 int selrow = a04Table.getSelectionIndex();
	        	 int selidx = (Integer) a04Table.getItem(selrow).getData();

	        	 AddMapFileDialog emf = new AddMapFileDialog(shell, spmconstants.SPMLISTTYPE_LIBSPERSONAL, a04List);
	        	 // The selected entry's three fields prefill the dialog.
	        	 String[] selitem = a04List.get(selidx).split(",");
	        	 emf.defaultFileType = selitem[0];
	        	 emf.defaultRepository = selitem[1];
	        	 emf.defaultDataset = selitem[2];
	        	 int emfrc = emf.open();

	        	 if (emfrc == 0) {
	        		 String spmitem = emf.addFileType + ",";
	        		 spmitem = spmitem + emf.addRepository + ",";
	        		 spmitem = spmitem + emf.addDataset;
	        		 // set() keeps the entry at selidx, so its row can be reselected by the same row
	        		 // index after loadA04.
	        		 a04List.set(selidx, spmitem);
	        		 loadA04();
	        		 a04Table.setSelection(selrow);
	        		 updA04 = true;
	        		 enableUpDownA04(selrow);
	        	 }
	        	 emf = null;
	         }
	     });		 
		 editA04Button.setEnabled(false);
		 
		 copyA04Button = new Button(buttonsComposite, SWT.PUSH);
		 copyA04Button.setText(Messages.getString("SpmRepositoryDialog.Button.Copy"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     copyA04Button.setLayoutData(buttonData);
	     copyA04Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Uses the first selected row's data; enableUpDownA04 disables Copy whenever more
	        	 // than one row is selected.
	        	 int selidx = (Integer) a04Table.getSelection()[0].getData();
	        	 String[] selitem = a04List.get(selidx).split(",");

	        	 AddMapFileDialog amf = new AddMapFileDialog(shell, spmconstants.SPMLISTTYPE_LIBSPERSONAL, a04List);
	        	 amf.defaultFileType = selitem[0];
	        	 amf.defaultRepository = selitem[1];
	        	 amf.defaultDataset = selitem[2];
	        	 int amfrc = amf.open();

	        	 if (amfrc == 0) {
	        		 String datasetsItem = amf.addFileType + ",";
	        		 datasetsItem = datasetsItem + amf.addRepository + ",";
	        		 datasetsItem = datasetsItem + amf.addDataset;
	        		 // The copy is appended at the end of the list rather than next to its source.
	        		 addA04(datasetsItem);
	        	 }
	        	 amf = null;
	         }
	     });			 
		 copyA04Button.setEnabled(false);
		 
		 deleteA04Button = new Button(buttonsComposite, SWT.PUSH);
		 deleteA04Button.setText(Messages.getString("SpmRepositoryDialog.Button.Delete"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
		 deleteA04Button.setLayoutData(buttonData);
	     deleteA04Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // selidx is fixed at 0, so after a delete the first row is selected whatever was
	        	 // removed.
	        	 int selidx = 0;

	        	 List<String> delitems = new ArrayList<String>();
	        	 
	        	 // Entries are collected by value before anything is removed, because removing by
	        	 // index would shift the indices still to be read.
	        	 TableItem[] selections = a04Table.getSelection(); 
	        	 for (int i = 0; i < selections.length; i++) {
	        		 delitems.add(a04List.get((Integer) selections[i].getData()));
	        	 }
	        	 
	        	 for (int i = 0; i < delitems.size(); i++) {
	        		 // remove(Object) takes out the first equal string, so with duplicate entries
	        		 // the earliest copy is removed.
	        		 a04List.remove(delitems.get(i));
	        		 updA04 = true;
	        	 }

	        	 int newselidx = selidx;
	        	 // With the list now empty the index drops to -1, and enableUpDownA04 then
	        	 // disables the row buttons.
	        	 if (newselidx >= a04List.size()) {newselidx--;}
	        	 loadA04();
	        	 if (a04List.size() > 0) {
	        		 a04Table.setSelection(newselidx);
	        	 }
	        	 
	        	 enableUpDownA04(newselidx);
	         }
	     });				 
		 
		 deleteA04Button.setEnabled(false);
		 
		 
	     // Empty label that puts a gap between the edit buttons and the move buttons.
	     Label spacer = new Label(buttonsComposite, SWT.NONE);
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
	     spacer.setLayoutData(buttonData);
		 
	     upA04Button = new Button(buttonsComposite, SWT.PUSH);
	     upA04Button.setText(Messages.getString("SpmRepositoryDialog.Button.Up"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     upA04Button.setLayoutData(buttonData);
	     upA04Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 int selidx = (Integer) a04Table.getSelection()[0].getData();
	        	 // Rebuilds the list with the selected entry moved before its predecessor: [a,b,c]
	        	 // with selidx 2 gives [a,c,b] and selects its row. Requires selidx above 0;
	        	 // enableUpDownA04 disables Up on the top row and for several selected rows.
	        	 int newselidx = 0;
	        	 List<String> dslist = new ArrayList<String>();
	        	 for (int i = 0; i < a04List.size(); i++) {
	        		 if (i == (selidx-1)) {
	        			 dslist.add(a04List.get(selidx));
	        			 newselidx = i;
	        			 dslist.add(a04List.get(i));
	        		 }
	        		 else if (i != selidx) {
	        			 dslist.add(a04List.get(i));
	        		 } 
	        	 }
	        	 a04List = dslist; 
	        	 updA04 = true;
	        	 dslist = null;
	        	 // loadA04 renumbers every row; the moved entry is then reselected by its new list
	        	 // index.
	        	 loadA04();
	        	 selectEntry(a04Table, newselidx);
	        	 enableUpDownA04(a04Table.getSelectionIndex());	        	 
	         }
	     });
	     upA04Button.setEnabled(false);
	     
	     downA04Button = new Button(buttonsComposite, SWT.PUSH);
	     downA04Button.setText(Messages.getString("SpmRepositoryDialog.Button.Down"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     downA04Button.setLayoutData(buttonData);
	     downA04Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 
	        	 int selidx = (Integer) a04Table.getSelection()[0].getData();
	        	 // Moves the successor before the selected entry: [a,b,c] with selidx 0 gives
	        	 // [b,a,c] and selects its row. Requires selidx below the last index; enableUpDownA04
	        	 // judges the last by the row index, which entries that show no row make smaller.
	        	 if (selidx >= a04List.size() - 1) return;
	        	 int newselidx = 0;
	        	 List<String> dslist = new ArrayList<String>();
	        	 for (int i = 0; i < a04List.size(); i++) {
	        		 if (i == (selidx+1)) {
	        			 dslist.add(a04List.get(i));
	        			 newselidx = i;
	        			 dslist.add(a04List.get(selidx));
	        		 }
	        		 else if (i != selidx) {
	        			 dslist.add(a04List.get(i));
	        		 } 
	        	 }
	        	 
	        	 a04List = dslist; 
	        	 updA04 = true;
	        	 dslist = null;
	        	 loadA04();
	        	 selectEntry(a04Table, newselidx);
	        	 enableUpDownA04(a04Table.getSelectionIndex());	        	 
	         }
	     });
	     downA04Button.setEnabled(false);
	     


	 	 // Placed in the next row of a04Group's two-column grid, under the table.
	 	 Composite clipboardComposite = new Composite(a04Group, SWT.NONE);

		 gridLayout = new GridLayout(2,false);
		 gridLayout.marginHeight = 0;
		 gridLayout.marginWidth = 0;
		 clipboardComposite.setLayout(gridLayout);
		 GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		 clipboardComposite.setLayoutData(gridData);

	     clipboardCopyA04Button = new Button(clipboardComposite, SWT.PUSH);
	     clipboardCopyA04Button.setText(Messages.getString("SpmRepository.Button.ClipboardCopy"));
		 gridData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false, 1, 1);
	     clipboardCopyA04Button.setLayoutData(gridData);
	     clipboardCopyA04Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // hidden text widget used to reach the system clipboard
	        	 StyledText clipboard = new StyledText(content, SWT.NONE);
	        	 clipboard.setVisible(false);

	        	 // Entries are written in selection order, each followed by a carriage return, so
	        	 // every entry becomes one line.
	        	 String clipText = "";
	        	 TableItem[] selections = a04Table.getSelection(); 
	        	 for (int i = 0; i < selections.length; i++) {
	        		 clipText = clipText + a04List.get((Integer) selections[i].getData()) + "\r";
	        	 }	        	 	
	        	 
	        	 // The text is selected and copied through the widget's own copy action, then the
	        	 // widget is disposed.
	        	 clipboard.setText(clipText);
	        	 clipboard.selectAll();
	        	 clipboard.copy();	        	 
	        	 clipboard.dispose();
	         }
	     });
	     clipboardCopyA04Button.setEnabled(false);



	     
	     clipboardPasteA04Button = new Button(clipboardComposite, SWT.PUSH);
	     clipboardPasteA04Button.setText(Messages.getString("SpmRepository.Button.ClipboardPaste"));
		 gridData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false, 1, 1);
		 gridData.horizontalIndent = 10;
		 clipboardPasteA04Button.setLayoutData(gridData);
	     clipboardPasteA04Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Reads the clipboard through a hidden StyledText, turns the system line
	        	 // separator into semicolons and splits there, so each line becomes one candidate
	        	 // entry.
	        	 StyledText clipboard = new StyledText(content, SWT.NONE);
	        	 clipboard.setVisible(false);
	        	 
	        	 clipboard.paste();
	        	 
	        	 String clipText = clipboard.getText();
	        	 clipText = clipText.replace(System.getProperty("line.separator"), ";");
	        	 String[] clipItems = clipText.split(";");

	        	 // Must be set before runClipboardPaste, whose display-thread callback reads it
	        	 // later to pick pasteA04.
	        	 reqtype = "A04";
	        	 
	        	 int arrsize = 3;
	        	 // chkPaste rejects the paste when the current size plus the pasted lines exceeds
	        	 // 20, or when a line has fewer than three comma fields. Example: 18 entries and 3
	        	 // lines give 21, so nothing is pasted.
	        	 boolean doPaste = chkPaste(clipItems, a04List.size(), arrsize, 20);
	        	 clipboard.dispose();

				
	        	 if (doPaste) {
	        		runClipboardPaste();
	        	 }

	         }
	     });
	     clipboardPasteA04Button.setEnabled(false);		
	     
	}

    /**
     * Appends the entry, marks the list changed and reloads. The new entry's list index is size
     * minus one, and selectEntry finds its row by data; when its codes have no labels it shows no
     * row, nothing is selected and enableUpDownA04 receives -1.
     */
    final void addA04(String datasetsItem) {
    	a04List.add(datasetsItem);
	     updA04 = true;
	     int newselidx = a04List.size()-1;
	     loadA04();
	     selectEntry(a04Table, newselidx);
		 enableUpDownA04(a04Table.getSelectionIndex());
    }

    
    /**
     * Builds a05Group in the same way as a04Group, for a05List, SPMLISTTYPE_LIBSCOMMON and a limit
     * of 50. Its grid data starts excluded, so it takes no space until the a05 radio is chosen.
     */
    private void createA05Group() {
    	
    	a05Group = new Composite(libsGroup, SWT.NONE);
    	GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
    	gridData.exclude = true;
    	a05Group.setLayoutData(gridData);
        a05Group.setLayout(new GridLayout(2,false));
    	
	    a05Table = new Table(a05Group, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
	    
	    a05Table.setHeaderVisible(true);
	    a05Table.setLinesVisible(false);
	    a05Table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));	    
	    ((GridData) a05Table.getLayoutData()).heightHint = 100;
	    
	    a05Viewer = new TableViewer(a05Table);
	    TableColumn column = new TableColumn(a05Table, 0);
	    column.setText("");
	    column.setWidth(30);
	    column = new TableColumn(a05Table, SWT.LEFT);
	    column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.FileType"));
	    column = new TableColumn(a05Table, SWT.LEFT);
	    column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.Repository"));
	    column = new TableColumn(a05Table, SWT.LEFT);
	    column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.DatasetName"));
 
      for (int i = 0, n = a05Table.getColumnCount(); i < n; i++) {
	      a05Table.getColumn(i).pack();
          }
      
	    // Passes the row index to enableUpDownA05, which also applies the admin check.
	    a05Table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	a05Table.getSelection();
            	int selidx = a05Table.getSelectionIndex();
            	enableUpDownA05(selidx);
            }
        });

	    a05Table.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (event.detail == SWT.CHECK) {
                	int selidx = new Integer(((TableItem)event.item).getText(0)).intValue()-1;
                	setUnchecked(selidx);
                }
            }
        });
	    	    
	    // A press on empty table area clears the selection, as in the A04 table.
	    a05Table.addMouseListener(new MouseAdapter() {
	    	public void mouseDown(MouseEvent e) {
	    		if (a05Table.getItem(new Point(e.x, e.y)) == null) {
	    			a05Table.deselectAll();
	    		}	    		
	    		
	    	};
	    	public void mouseDoubleClick(MouseEvent e) {
	    	}
	    });
	    
	    // Same seven-row height rule as the A04 table.
	    int listHeight = a05Viewer.getTable().getItemHeight() * 7;
	    Rectangle trim = a05Viewer.getTable()
	    		.computeTrim(0, 0, 0, listHeight);
	    GridData tableData = (GridData) a05Viewer.getTable().getLayoutData();
	    tableData.heightHint = trim.height;
	    a05Viewer.getTable().setLayoutData(tableData);		      

	    
	    a05Group.layout(false);
		 
		 Composite buttonsComposite = new Composite(a05Group, SWT.NONE);
		 GridLayout gridLayout = new GridLayout(1,false);
		 gridLayout.marginHeight = 0;
		 gridLayout.marginWidth = 0;
		 buttonsComposite.setLayout(gridLayout);
		 buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
	
		 addA05Button = new Button(buttonsComposite, SWT.PUSH);
		 addA05Button.setText(Messages.getString("SpmRepositoryDialog.Button.Add"));
		 GridData buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     addA05Button.setLayoutData(buttonData);
	     addA05Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Open AddMapFileDialog dialog
	        	 // First parameter (shell) supplies shell in which dialog is running
	        	 //Set the second parameter to "A04" or "A05" depending on the button clicked
	        	 //						 (See SpmConstants)
	        	 // Opens with no prefilled fields, since there is no source row.
	        	 AddMapFileDialog amf = new AddMapFileDialog(shell, spmconstants.SPMLISTTYPE_LIBSCOMMON, a05List);
	        	 //Third parameter (a05List) supplies the List<String> in memory-table
	        	 //						 that is displayed in the parent Shell

	        	 //After creating the Dialog, a call to open() displays the dialog
	        	 int amfrc = amf.open();
	        	 if (amfrc == 0) {
	        		 String datasetsItem = amf.addFileType + ",";
	        		 datasetsItem += amf.addRepository + ",";
	        		 datasetsItem += amf.addDataset;
	        		 addA05(datasetsItem);
	        	 }
	        	 amf = null;
	         }
	     });	
	     addA05Button.setEnabled(false);
	     
		 editA05Button = new Button(buttonsComposite, SWT.PUSH);
		 editA05Button.setText(Messages.getString("SpmRepositoryDialog.Button.Edit"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     editA05Button.setLayoutData(buttonData);
	     editA05Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // With no row selected this is -1 and getItem() below throws. The row's data is its
	        	 // entry's list index, as for Delete.
	        	 int selrow = a05Table.getSelectionIndex();
	        	 int selidx = (Integer) a05Table.getItem(selrow).getData();
	        	 AddMapFileDialog emf = new AddMapFileDialog(shell, spmconstants.SPMLISTTYPE_LIBSCOMMON, a05List);
	        	 String[] selitem = a05List.get(selidx).split(",");
	        	 emf.defaultFileType = selitem[0];
	        	 emf.defaultRepository = selitem[1];
	        	 emf.defaultDataset = selitem[2];
	        	 int emfrc = emf.open();

	        	 if (emfrc == 0) {
	        		 String spmitem = emf.addFileType + ",";
	        		 spmitem = spmitem + emf.addRepository + ",";
	        		 spmitem = spmitem + emf.addDataset;
	        		 // set() keeps the entry at selidx, so reselecting by the same row index after the
	        		 // reload still hits it.
	        		 a05List.set(selidx, spmitem);
	        		 loadA05();
	        		 a05Table.setSelection(selrow);
	        		 updA05 = true;
	        		 enableUpDownA05(selrow);
	        	 }
	        	 emf = null;
	         }
	     });		 
		 editA05Button.setEnabled(false);
		 
		 copyA05Button = new Button(buttonsComposite, SWT.PUSH);
		 copyA05Button.setText(Messages.getString("SpmRepositoryDialog.Button.Copy"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     copyA05Button.setLayoutData(buttonData);
	     copyA05Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Uses the first selected row's data; Copy is disabled when several rows are
	        	 // selected.
	        	 int selidx = (Integer) a05Table.getSelection()[0].getData();
	        	 String[] selitem = a05List.get(selidx).split(",");
	        	 AddMapFileDialog amf = new AddMapFileDialog(shell, spmconstants.SPMLISTTYPE_LIBSCOMMON, a05List);
	        	 amf.defaultFileType = selitem[0];
	        	 amf.defaultRepository = selitem[1];
	        	 amf.defaultDataset = selitem[2];
	        	 int amfrc = amf.open();

	        	 if (amfrc == 0) {
	        		 String datasetsItem = amf.addFileType + ",";
	        		 datasetsItem = datasetsItem + amf.addRepository + ",";
	        		 datasetsItem = datasetsItem + amf.addDataset;
	        		 addA05(datasetsItem);
	        	 }
	        	 amf = null;
	         }
	     });			 
		 copyA05Button.setEnabled(false);
		 
		 deleteA05Button = new Button(buttonsComposite, SWT.PUSH);
		 deleteA05Button.setText(Messages.getString("SpmRepositoryDialog.Button.Delete"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
		 deleteA05Button.setLayoutData(buttonData);
	     deleteA05Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Same delete as A04: entries are collected by value, removed with
	        	 // remove(Object), and the first row is selected afterwards, or -1 is used when
	        	 // the list becomes empty.
	        	 int selidx = 0;
	        	 List<String> delitems = new ArrayList<String>();
	        	 
	        	 TableItem[] selections = a05Table.getSelection(); 
	        	 for (int i = 0; i < selections.length; i++) {
	        		 delitems.add(a05List.get((Integer) selections[i].getData()));
	        	 }
	        	 
	        	 for (int i = 0; i < delitems.size(); i++) {
	        		 a05List.remove(delitems.get(i));
	        		 updA05 = true;
	        	 }

	        	 int newselidx = selidx;
	        	 if (newselidx >= a05List.size()) {newselidx--;}
	        	 loadA05();
	        	 if (a05List.size() > 0) {
	        		 a05Table.setSelection(newselidx);
	        	 }
	        	 
	        	 enableUpDownA05(newselidx);
	         }
	     });				 
		 deleteA05Button.setEnabled(false);
		 
		 
	     Label spacer = new Label(buttonsComposite, SWT.NONE);
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
	     spacer.setLayoutData(buttonData);
		 
	     upA05Button = new Button(buttonsComposite, SWT.PUSH);
	     upA05Button.setText(Messages.getString("SpmRepositoryDialog.Button.Up"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     upA05Button.setLayoutData(buttonData);
	     upA05Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Same rebuild as the A04 Up button: [a,b,c] with selidx 1 gives [b,a,c], and the
	        	 // moved entry is reselected by its new list index.
	        	 int selidx = (Integer) a05Table.getSelection()[0].getData();
	        	 int newselidx = 0;
	        	 List<String> dslist = new ArrayList<String>();
	        	 for (int i = 0; i < a05List.size(); i++) {
	        		 if (i == (selidx-1)) {
	        			 dslist.add(a05List.get(selidx));
	        			 newselidx = i;
	        			 dslist.add(a05List.get(i));
	        		 }
	        		 else if (i != selidx) {
	        			 dslist.add(a05List.get(i));
	        		 } 
	        	 }
	        	 a05List = dslist; 
	        	 updA05 = true;
	        	 dslist = null;
	        	 loadA05();
	        	 selectEntry(a05Table, newselidx);
	        	 enableUpDownA05(a05Table.getSelectionIndex());	        	 
	         }
	     });
	     upA05Button.setEnabled(false);
	     
	     downA05Button = new Button(buttonsComposite, SWT.PUSH);
	     downA05Button.setText(Messages.getString("SpmRepositoryDialog.Button.Down"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     downA05Button.setLayoutData(buttonData);
	     downA05Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 int selidx = (Integer) a05Table.getSelection()[0].getData();
	        	 // As for A04: the last entry is not moved down.
	        	 if (selidx >= a05List.size() - 1) return;
	        	 int newselidx = 0;
	        	 List<String> dslist = new ArrayList<String>();
	        	 for (int i = 0; i < a05List.size(); i++) {
	        		 if (i == (selidx+1)) {
	        			 dslist.add(a05List.get(i));
	        			 newselidx = i;
	        			 dslist.add(a05List.get(selidx));
	        		 }
	        		 else if (i != selidx) {
	        			 dslist.add(a05List.get(i));
	        		 } 
	        	 }
	        	 a05List = dslist; 
	        	 updA05 = true;
	        	 dslist = null;
	        	 loadA05();
	        	 selectEntry(a05Table, newselidx);
	        	 enableUpDownA05(a05Table.getSelectionIndex());	        	 
	         }
	     });
	     downA05Button.setEnabled(false);
	     
	     
	 	 Composite clipboardComposite = new Composite(a05Group, SWT.NONE);

		 gridLayout = new GridLayout(2,false);
		 gridLayout.marginHeight = 0;
		 gridLayout.marginWidth = 0;
		 clipboardComposite.setLayout(gridLayout);
		 gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		 clipboardComposite.setLayoutData(gridData);

	     clipboardCopyA05Button = new Button(clipboardComposite, SWT.PUSH);
	     clipboardCopyA05Button.setText(Messages.getString("SpmRepository.Button.ClipboardCopy"));
		 gridData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false, 1, 1);
	     clipboardCopyA05Button.setLayoutData(gridData);
	     clipboardCopyA05Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Builds one carriage-return-terminated line per selected entry and copies it
	        	 // through a hidden widget, as for A04.
	        	 StyledText clipboard = new StyledText(content, SWT.NONE);
	        	 clipboard.setVisible(false);
	        	 
	        	 String clipText = "";
	        	 TableItem[] selections = a05Table.getSelection(); 
	        	 for (int i = 0; i < selections.length; i++) {
	        		 clipText = clipText + a05List.get((Integer) selections[i].getData()) + "\r";
	        	 }	        	 	
	        	 
	        	 clipboard.setText(clipText);
	        	 clipboard.selectAll();
	        	 clipboard.copy();	 

	        	 clipboard.dispose();
	         }
	     });
	     clipboardCopyA05Button.setEnabled(false);
	     
	     
	     clipboardPasteA05Button = new Button(clipboardComposite, SWT.PUSH);
	     clipboardPasteA05Button.setText(Messages.getString("SpmRepository.Button.ClipboardPaste"));
		 gridData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false, 1, 1);
		 gridData.horizontalIndent = 10;
		 clipboardPasteA05Button.setLayoutData(gridData);
	     clipboardPasteA05Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Same clipboard read as for A04; the lines are split at the system line
	        	 // separator.
	        	 StyledText clipboard = new StyledText(content, SWT.NONE);
	        	 clipboard.setVisible(false);
	        	 
	        	 clipboard.paste();
	        	 
	        	 String clipText = clipboard.getText();
	        	 clipText = clipText.replace(System.getProperty("line.separator"), ";");
	        	 String[] clipItems = clipText.split(";");

	        	 // Read by the ping job's callback to route the paste to pasteA05.
	        	 reqtype = "A05";

	        	 int arrsize = 3;	
	        	 // Example: 48 entries plus 3 lines gives 51, over the limit of 50, so nothing is
	        	 // pasted.
	        	 boolean doPaste = chkPaste(clipItems, a05List.size(), arrsize, 50);
	        	 clipboard.dispose();

				
	        	 if (doPaste) {
	        		 runClipboardPaste();
	        	 }

	         }
	     });
	     clipboardPasteA05Button.setEnabled(false);		
	     
	}
    
    
    /**
     * Same as addA04 for a05List: the new entry is reselected by its list index, size minus one.
     */
    final void addA05(String datasetsItem) {
    	a05List.add(datasetsItem);
	     updA05 = true;
	     int newselidx = a05List.size()-1;
	     loadA05();
	     selectEntry(a05Table, newselidx);
		 enableUpDownA05(a05Table.getSelectionIndex());
}    
    
    
    /**
     * Builds the directories group, created excluded so the libraries group shows first. Its table
     * lists a03List with columns for position, key, search sequence and path. Each a03List entry
     * always gets a row, so row index and list index agree and the A03 handlers use
     * getSelectionIndex as a list index.
     */
    private void createDirsGroup() {

		String dirsGroupText = Messages.getString("SpmRepositoryDialog.GroupLabel.Dirs"); 
		dirsGroupText = dirsGroupText.replace("#stc", CorePlugin.getDefault().activeStc);
    
    
		dirsGroup = new Group(mappingComp, SWT.NONE);
		dirsGroup.setText(dirsGroupText);
	    GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
	    gridData.exclude = true;
	    dirsGroup.setLayoutData(gridData);	    
	    dirsGroup.setLayout(new GridLayout(5,false));
	    

	    Label dirsInstructionsLabel = new Label (dirsGroup, SWT.WRAP);
	    dirsInstructionsLabel.setText(Messages.getString("SpmRepositoryDialog.Label.DirsInstructions"));
	    gridData = new GridData(SWT.BEGINNING, SWT.TOP, true, false, 5, 1);
	    gridData.minimumHeight = 2;
	    dirsInstructionsLabel.setLayoutData(gridData);
	    
	    Composite listGroup = new Composite(dirsGroup, SWT.NONE);
	    listGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
	    listGroup.setLayout(new GridLayout(2,false));

	    // The viewer creates the table itself, with scroll bars, and a03Table keeps a reference to
	    // it.
	    a03Viewer = new TableViewer(listGroup, (SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL|SWT.FULL_SELECTION | SWT.BORDER));
	    a03Table = a03Viewer.getTable();
	    
	    a03Table.setHeaderVisible(true);
	    a03Table.setLinesVisible(false);
	    a03Table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    ((GridData) a03Table.getLayoutData()).heightHint = 90;
	    
	    TableColumn column = new TableColumn(a03Table, 0);
	    column.setText("");
	    column.setWidth(30);
	    
	    column = new TableColumn(a03Table, SWT.LEFT);
	    column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.IdReqnum"));
	    column = new TableColumn(a03Table, SWT.LEFT);
	    column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.SrchSeq"));
	    column = new TableColumn(a03Table, SWT.LEFT);
	    column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.Path"));
 
	    // Passes the row index, which equals the list index for this table.
	    a03Table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	a03Table.getSelection();
            	int selidx = a03Table.getSelectionIndex();
            	enableUpDownA03(selidx);
            }
        });
	    

	    
	    // A press on empty table area clears the selection.
	    a03Table.addMouseListener(new MouseAdapter() {
	    	public void mouseDown(MouseEvent e) {
	    		if (a03Table.getItem(new Point(e.x, e.y)) == null) {
	    			a03Table.deselectAll();
	    		}	    		
	    		
	    	};
	    	public void mouseDoubleClick(MouseEvent e) {
	    	}
	    });
	    
	    // Seven-row height, as for the library tables.
	    int listHeight = a03Viewer.getTable().getItemHeight() * 7;
	    Rectangle trim = a03Viewer.getTable()
	    		.computeTrim(0, 0, 0, listHeight);
	    GridData tableData = (GridData) a03Viewer.getTable().getLayoutData();
	    tableData.heightHint = trim.height;
	    a03Viewer.getTable().setLayoutData(tableData);		      

	    
	    listGroup.layout(false);
		 
		 Composite buttonsComposite = new Composite(listGroup, SWT.NONE);
		 GridLayout gridLayout = new GridLayout(1,false);
		 gridLayout.marginHeight = 0;
		 gridLayout.marginWidth = 0;
		 buttonsComposite.setLayout(gridLayout);
		 buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
	
		 addA03Button = new Button(buttonsComposite, SWT.PUSH);
		 addA03Button.setText(Messages.getString("SpmRepositoryDialog.Button.Add"));
		 GridData buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     addA03Button.setLayoutData(buttonData);
	     addA03Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Open AddMapFileDialog dialog
	        	 // First parameter (shell) supplies shell in which dialog is running
	        	 //Set the second parameter to "A04" or "A05" or "A03" depending on the button clicked
	        	 //						 (See SpmConstants)
	        	 // Opens with no defaults.
	        	 AddMapFileDialog amf = new AddMapFileDialog(shell, spmconstants.SPMLISTTYPE_DIRS, a03List, selReqnum);
	        	 //Third parameter (a03List) supplies the List<String> in memory-table
	        	 //						 that is displayed in the parent Shell
	        	 //Fourth parameter (selReqnum) keys the measurement directories of the selected request

	        	 //After creating the Dialog and creating the constructor,
	        	 //	a call to open() for displaying the dialog
	        	 int amfrc = amf.open();
	        	 if (amfrc == 0) {
	        		 //add the item to the table and the dirsList object
	        		 addDir(amf);
	        	 }
	        	 amf = null;
	         }
	     });	
	     addA03Button.setEnabled(false);
	     
		 editA03Button = new Button(buttonsComposite, SWT.PUSH);
		 editA03Button.setText(Messages.getString("SpmRepositoryDialog.Button.Edit"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 75;
	     editA03Button.setLayoutData(buttonData);
	     editA03Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Row index equals list index here because loadA03 makes one row per entry.
	        	 int selidx = a03Table.getSelectionIndex();
	        	 String[] dirsArr = a03List.get(selidx).split(",");
	        	 String idreqnum = dirsArr[0];
	        	 String seldir = dirsArr[2];

	        	 AddMapFileDialog emf = new AddMapFileDialog(shell, spmconstants.SPMLISTTYPE_DIRS, a03List, selReqnum);
	        	 emf.defaultIdReqnum = idreqnum;
	        	 emf.defaultDir = seldir;
	        	 int emfrc = emf.open();
	        	 if (emfrc == 0) {
	        		 // The new key is activeStc, a hyphen and either reqdecfmt's format of 0 when
	        		 // addGlobalDirs is set or selReqnum otherwise.
	        		 String idReqNum = CorePlugin.getDefault().activeStc + "-";
	        		 if (emf.addGlobalDirs)
	        		 	idReqNum = idReqNum + CorePlugin.getDefault().constants.reqdecfmt.format(0L);
	        		 else
	        		 	idReqNum = idReqNum + selReqnum;
	        		 String spmitem = idReqNum + ",";
	        		 // "00" is a placeholder sequence; sequenceA03List replaces it with the
	        		 // entry's position within its key.
	        		 spmitem = spmitem + "00" + ",";
	        		 spmitem = spmitem + emf.addDir;
	        		 a03List.set(selidx, spmitem);
	        		 sequenceA03List();
	        		 updA03 = true;
	        		 // The edited entry is found again by path, as resequencing may move it to another key.
	        		 int newselidx = getSelDir(emf.addDir);
	        		 loadA03();
	        		 a03Table.setSelection(newselidx);

	        		 enableUpDownA03(newselidx);
	        	 }
	        	 emf = null;
	         }
	     });		 
		 editA03Button.setEnabled(false);
		 
		 copyA03Button = new Button(buttonsComposite, SWT.PUSH);
		 copyA03Button.setText(Messages.getString("SpmRepositoryDialog.Button.Copy"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 70;
	     copyA03Button.setLayoutData(buttonData);
	     copyA03Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 //Split the selected line into its fields
	        	 // Prefills from the selected A03 row, which must have at least three comma-separated
	        	 // fields.
	        	 int selidx = a03Table.getSelectionIndex();
	        	 String[] dirsArr = a03List.get(selidx).split(",");
	        	 //Get the idreqnum field
	        	 String idreqnum = dirsArr[0];
	        	 //Get the directory field from the selected line
	        	 String seldir = dirsArr[2];
	        	 AddMapFileDialog amf = new AddMapFileDialog(shell, spmconstants.SPMLISTTYPE_DIRS, a03List, selReqnum);
	        	 amf.defaultIdReqnum = idreqnum;
	        	 amf.defaultDir = seldir;
	        	 int amfrc = amf.open();

	        	 // On OK the result is added as a new entry through addDir; the source row stays unchanged.
	        	 // After resequencing, the copy sits with the other entries of its key rather
	        	 // than at the end of the list.
	        	 if (amfrc == 0)
	        	 	addDir(amf);
	        	 amf = null;
	         }
	     });			 
		 copyA03Button.setEnabled(false);
		 
		 deleteA03Button = new Button(buttonsComposite, SWT.PUSH);
		 deleteA03Button.setText(Messages.getString("SpmRepositoryDialog.Button.Delete"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 70;
	     deleteA03Button.setLayoutData(buttonData);
	     deleteA03Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {

	        	 // Entries are gathered by value and removed with remove(Object), which takes out
	        	 // the first equal string.
	        	 List<String> delitems = new ArrayList<String>();
	        	 
	        	 TableItem[] selections = a03Table.getSelection(); 
	        	 for (int i = 0; i < selections.length; i++) {
	        		 delitems.add(a03List.get((Integer) selections[i].getData()));
	        	 }

	        	 for (int i = 0; i < delitems.size(); i++) {
	        		 a03List.remove(delitems.get(i));
	        		 updA03 = true;
	        	 }

	        	 // Resequencing closes the gaps, so each key's numbers again run from 01 upward.
	        	 sequenceA03List();
	        	 updA03 = true;
	        	 
	        	 // The first row is selected after a delete, whatever was removed.
	        	 int newselidx = 0;
	        	 loadA03();
	        	 if (a03List.size() > 0) {
	        		 a03Table.setSelection(newselidx);
	        	 }
	        	 enableUpDownA03(newselidx);
	         }
	     });
		 deleteA03Button.setEnabled(false);		
		 
	     Label spacer = new Label(buttonsComposite, SWT.NONE);
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
	     spacer.setLayoutData(buttonData);
		 
	     upA03Button = new Button(buttonsComposite, SWT.PUSH);
	     upA03Button.setText(Messages.getString("SpmRepositoryDialog.Button.Up"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 70;
	     upA03Button.setLayoutData(buttonData);
	     upA03Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 
	        	 // Moves the selected entry above its predecessor and resequences. Because
	        	 // sequenceA03List regroups entries by key, order within one key is what the move
	        	 // changes: [K,01,/a; K,02,/b] with /b selected becomes [K,01,/b; K,02,/a].
	        	 int selidx = a03Table.getSelectionIndex();
	        	 String[] a03item = a03List.get(selidx).split(",");
	        	 String seldir = a03item[2];

	        	 List<String> dirlist = new ArrayList<String>();
	        	 for (int i = 0; i < a03List.size(); i++) {
	        		 if (i == (selidx-1)) {
	        			 dirlist.add(a03List.get(selidx));
	        			 dirlist.add(a03List.get(i));
	        		 }
	        		 else if (i != selidx) {
	        			 dirlist.add(a03List.get(i));
	        		 } 
	        	 }
	        	 a03List = dirlist; 
	        	 updA03 = true;
	        	 dirlist = null;
	        	 sequenceA03List();
	        	 
	        	 // The entry is found again by its path; when no entry has that path, row 0 is
	        	 // selected.
	        	 int newselidx = getSelDir(seldir);
	        	 if (newselidx < 0) { newselidx = 0; }
	        	 
	        	 loadA03();
	        	 a03Table.setSelection(newselidx);
	        	 enableUpDownA03(newselidx);	        	 
	         }
	     });
	     upA03Button.setEnabled(false);
	     
	     downA03Button = new Button(buttonsComposite, SWT.PUSH);
	     downA03Button.setText(Messages.getString("SpmRepositoryDialog.Button.Down"));
		 buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		 buttonData.minimumWidth = 70;
	     downA03Button.setLayoutData(buttonData);
	     downA03Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 
	        	 // Mirror of Up: swaps the selected entry with its successor, resequences and
	        	 // reselects by path.
	        	 int selidx = a03Table.getSelectionIndex();
	        	 String[] a03item = a03List.get(selidx).split(",");	        		 
	        	 String seldir = a03item[2];
	        	 
	        	 List<String> dirlist = new ArrayList<String>();
	        	 for (int i = 0; i < a03List.size(); i++) {
	        		 if (i == (selidx+1)) {
	        			 dirlist.add(a03List.get(i));
	        			 dirlist.add(a03List.get(selidx));
	        		 }
	        		 else if (i != selidx) {
	        			 dirlist.add(a03List.get(i));
	        		 } 
	        	 }

	        	 a03List = dirlist; 
	        	 updA03 = true;
	        	 dirlist = null;
	        	 sequenceA03List();
	        	 
	        	 int newselidx = getSelDir(seldir);
	        	 if (newselidx < 0) { newselidx = 0; }
	        	 
	        	 loadA03();
	        	 a03Table.setSelection(newselidx);
	        	 enableUpDownA03(newselidx);	        	 
	         }
	     });
	     downA03Button.setEnabled(false);
	     

	 	 // Placed directly in dirsGroup's five-column grid, below listGroup.
	 	 Composite clipboardComposite = new Composite(dirsGroup, SWT.NONE);

		 gridLayout = new GridLayout(2,false);
		 gridLayout.marginHeight = 0;
		 gridLayout.marginWidth = 0;
		 clipboardComposite.setLayout(gridLayout);
		 gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		 clipboardComposite.setLayoutData(gridData);

	     clipboardCopyA03Button = new Button(clipboardComposite, SWT.PUSH);
	     clipboardCopyA03Button.setText(Messages.getString("SpmRepository.Button.ClipboardCopy"));
		 gridData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false, 1, 1);
	     clipboardCopyA03Button.setLayoutData(gridData);
	     clipboardCopyA03Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // One carriage-return-terminated line per selected entry, copied through a hidden
	        	 // widget.
	        	 StyledText clipboard = new StyledText(content, SWT.NONE);
	        	 clipboard.setVisible(false);
	        	 
	        	 String clipText = "";
	        	 TableItem[] selections = a03Table.getSelection(); 
	        	 for (int i = 0; i < selections.length; i++) {
	        		 clipText = clipText + a03List.get((Integer) selections[i].getData()) + "\r";
	        	 }	        	 	
	        	 
	        	 clipboard.setText(clipText);
	        	 clipboard.selectAll();
	        	 clipboard.copy();	 

	        	 clipboard.dispose();
	         }
	     });
	     clipboardCopyA03Button.setEnabled(false);
	     
	     clipboardPasteA03Button = new Button(clipboardComposite, SWT.PUSH);
	     clipboardPasteA03Button.setText(Messages.getString("SpmRepository.Button.ClipboardPaste"));
		 gridData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false, 1, 1);
		 gridData.horizontalIndent = 10;
		 clipboardPasteA03Button.setLayoutData(gridData);
	     clipboardPasteA03Button.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	        	 // Same clipboard read as the library tables.
	        	 StyledText clipboard = new StyledText(content, SWT.NONE);
	        	 clipboard.setVisible(false);
	        	 
	        	 clipboard.paste();
	        	 
	        	 String clipText = clipboard.getText();
	        	 clipText = clipText.replace(System.getProperty("line.separator"), ";");
	        	 String[] clipItems = clipText.split(";");

				reqtype = "A03";

	        	 int arrsize = 3;	
	        	 // Example: 97 entries plus 3 lines gives 100, over the limit of 99, so nothing is
	        	 // pasted.
	        	 boolean doPaste = chkPaste(clipItems, a03List.size(), arrsize, 99);
	        	 clipboard.dispose();

	        	 if (doPaste) {
	        		 runClipboardPaste();
	        	 }

	         }
	     });
	     clipboardPasteA03Button.setEnabled(false);		
	     
	}

    /**
     * Appends a new entry from the dialog's result and resequences, so the entry lands among those
     * of its key and may not be last. The key ends in constants.reqdefault when addGlobalDirs is
     * set, otherwise in selReqnum. It is then reselected by path, and with duplicate paths the
     * first match wins.
     */
    final void addDir(AddMapFileDialog amf) {
    	
	         updA03 = true;
	         
	         String idReqNum = CorePlugin.getDefault().activeStc + "-";
	         if (amf.addGlobalDirs) { idReqNum = idReqNum + CorePlugin.getDefault().constants.reqdefault; }
		     else { idReqNum = idReqNum + selReqnum; }
	         
			 String adddir = idReqNum + "," + "00" + "," + amf.addDir;		
	         a03List.add(adddir);
	         
	         sequenceA03List();
	         
		     int newselidx = getSelDir(amf.addDir);
	    	 loadA03();
	    	 a03Table.setSelection(newselidx);
	    	 enableUpDownA03(newselidx);
	 }    
    
	
	/**
	 * Builds action1, whose run shows an information dialog, with the workbench's shared info-task
	 * image and a text and tooltip.
	 */
	private void makeActions() {
	  action1 = new Action() {
	    public void run() {
	      showMessage("info", "Action1", "Action 1 executed");
	    }
	  };
	  action1.setText("Action 1");
	  action1.setToolTipText("Action 1 tooltip");
	  action1.setImageDescriptor(
	      PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
	          org.eclipse.ui.ISharedImages.IMG_OBJS_INFO_TSK));
	}
	/**
	 * Only a msgtype equal to "error", ignoring case, opens an error dialog; "info", "I" or any
	 * other value opens an information dialog. Both are modal on shell.
	 */
	private void showMessage(String msgtype, String title, String message) {
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(shell, title, message);
		} else {
			MessageDialog.openInformation(shell, title, message);
		}
	}		

	/**
	 * Style for a shell with a title-bar trim and a minimize box.
	 */
	public int getShellStyle() {
        return SWT.DIALOG_TRIM | SWT.MIN;
    }    

	
	/**
	 * Prints every message to standard output with a class prefix, then routes it to the plugin
	 * log by level: 'E' to error, 'I' to info, 'W' to warning and any other character, such as
	 * 'D', to debug.
	 */
	private void logMessage (char loglevel, String logstr) {
		System.out.println("SpmRepository - " + logstr);
	    switch (loglevel) {	
	    case 'E':
	    	CorePlugin.getDefault().log.error(logstr);
	    	break;
	    case 'I':
	    	CorePlugin.getDefault().log.info(logstr);
	    	break;
	    case 'W':
	    	CorePlugin.getDefault().log.warn(logstr);
	    	break;
	    default:
	    	CorePlugin.getDefault().log.debug(logstr);
	    	break;
	    }
	}
	
	
	/**
	 * Rebuilds the A03 table from a03List, one row per entry, with the list index as row data.
	 * removeAll also drops the selection, so a nonempty list always ends with row 0 selected and
	 * the buttons set for it, and callers then select the row they want. An empty list sets the
	 * buttons for no selection.
	 */
	final void loadA03() {

		Integer cnt = 0;	
		
		// Redraw is switched off while rows are rebuilt so the table paints once, when it is
		// switched back on.
		a03Table.setRedraw(false);
		a03Table.removeAll();
		
		if (!a03List.isEmpty()) {
			for (int i = 0; i < a03List.size(); i++){
				cnt=cnt + 1;
				// Each entry needs three comma fields; any fourth or later field is not shown.
				String[] dirsArr = (a03List.get(i)).split(",");
				TableItem a03TableItem = new TableItem(a03Table, SWT.NONE);
				a03TableItem.setText(0, cnt.toString());	  
				a03TableItem.setText(1, dirsArr[0]);
				a03TableItem.setText(2, dirsArr[1]);
				a03TableItem.setText(3, dirsArr[2]);
				a03TableItem.setData(i);
	        }

			if (a03Table.getSelectionIndex() < 0) {
				int selidx = 0;
	        	a03Table.setSelection(selidx);
	        	enableUpDownA03(selidx);
			}

		} else  { enableUpDownA03(-1); }
		
		a03Table.setRedraw(true);
		
		// Columns from 1 onward are packed to their content; column 0 keeps its 30-pixel width.
		for (int i = 1, n = a03Table.getColumnCount(); i < n; i++) {
	      a03Table.getColumn(i).pack();
        }
	    
	}
	
	/**
	 * Selects the row whose data is this list index; an entry that shows no row leaves nothing
	 * selected.
	 */
	private void selectEntry(Table table, int listidx) {
		for (TableItem item : table.getItems()) {
			if (item.getData().equals(listidx)) {
				table.setSelection(item);
			}
		}
	}

	/**
	 * Each entry's file type and repository codes are shown as labels, taken from the same index
	 * in the extension's label arrays as the matching code. A row is added only when both codes
	 * have a label (Macro4's repository has none in this edition). Row data holds the list index, so
	 * edit, copy, delete, up, down and clipboard copy reach the right entry even when some entries
	 * produce no row.
	 */
	final void loadA04() {		
		
		String fileTypeLabel = "";
		String repositoryLabel = "";
		Integer cnt = 0;
		
		// Redraw is off during the rebuild so the table paints once.
		a04Table.setRedraw(false);
		a04Table.removeAll();
		
		
		if (!a04List.isEmpty()) {
			for (int i = 0; i < a04List.size(); i++){
				cnt=cnt + 1;
				String[] datasetArr = (a04List.get(i)).split(",");
				fileTypeLabel = "";
				repositoryLabel = "";
				
				for (int j = 0; j < spmconstantsext.getFileTypes().length; j++) {
				       if(datasetArr[0].equals(spmconstantsext.getFileTypes()[j])) {
				    	   fileTypeLabel = spmconstantsext.getFileTypeLabels()[j];
				               break;
				       }
				}
				for (int j = 0; j < spmconstantsext.getRepositories().length; j++) {
				       if(datasetArr[1].equals(spmconstantsext.getRepositories()[j])) {
				    	   repositoryLabel = spmconstantsext.getRepositoryLabels()[j];
				               break;
				       }
				}
				
				// Example: an entry whose repository code is missing from getRepositories gets an
				// empty label and no row, yet still counts toward the numbers in column 0.
				if (fileTypeLabel.length() > 0  && repositoryLabel.length() > 0) {
					TableItem a04TableItem = new TableItem(a04Table, SWT.NONE);
					a04TableItem.setText(0, cnt.toString());	  
					a04TableItem.setText(1, fileTypeLabel);
					a04TableItem.setText(2, repositoryLabel);
					a04TableItem.setText(3, datasetArr[2]);
					a04TableItem.setData(i);
				}
			}

			// removeAll has cleared the selection, so this branch runs on every nonempty rebuild
			// and selects row 0.
			if (a04Table.getSelectionIndex() < 0) {
				int selidx = 0;
	        	a04Table.setSelection(selidx);
	        	enableUpDownA04(selidx);
			}

		} else  { enableUpDownA04(-1); }
		
		a04Table.setRedraw(true);
	    
	}

	/**
	 * Same rebuild as loadA04 for a05List and a05Table. A row appears only when both the file type
	 * and repository codes are found in the extension's arrays. Column 0 holds the entry's 1-based
	 * list position, so numbers skip where entries show no row, and row data holds the list index.
	 */
	final void loadA05() {		
		
		String fileTypeLabel = "";
		String repositoryLabel = "";
		Integer cnt = 0;	
		
		a05Table.setRedraw(false);
		a05Table.removeAll();
		
		if (!a05List.isEmpty()) {
			for (int i = 0; i < a05List.size(); i++){							
				cnt=cnt + 1;
				String[] datasetArr = (a05List.get(i)).split(",");
				fileTypeLabel = "";
				repositoryLabel = "";
				
				// Linear searches stop at the first matching code; an unmatched code leaves its
				// label empty and so drops the row.
				for (int j = 0; j < spmconstantsext.getFileTypes().length; j++) {
				       if(datasetArr[0].equals(spmconstantsext.getFileTypes()[j])) {
				    	   fileTypeLabel = spmconstantsext.getFileTypeLabels()[j];
				               break;
				       }
				}
				for (int j = 0; j < spmconstantsext.getRepositories().length; j++) {
				       if(datasetArr[1].equals(spmconstantsext.getRepositories()[j])) {
				    	   repositoryLabel = spmconstantsext.getRepositoryLabels()[j];
				               break;
				       }
				}
				
				if (fileTypeLabel.length() > 0  && repositoryLabel.length() > 0) {
					TableItem a05TableItem = new TableItem(a05Table, SWT.NONE);
					a05TableItem.setText(0, cnt.toString());	 
					a05TableItem.setText(1, fileTypeLabel);
					a05TableItem.setText(2, repositoryLabel);
					a05TableItem.setText(3, datasetArr[2]);
					a05TableItem.setData(i);
				}

	        }
			
			// removeAll has cleared the selection, so this runs on every nonempty rebuild and
			// selects row 0.
			if (a05Table.getSelectionIndex() < 0) {
				int selidx = 0;
	        	a05Table.setSelection(selidx);
	        	enableUpDownA05(selidx);
			}

		} else  { enableUpDownA05(-1); }
		
		a05Table.setRedraw(true);
	}	
	
	
	/**
	 * Sets A04 button states from a row index. Index 0 or below disables Up; -1 or an empty list
	 * disables all row buttons; the last index disables Down. Several selected rows disable Edit,
	 * Copy, Up and Down, and 20 or more entries disable Add, Edit, Copy and Paste. Example: five
	 * entries with index 4 enable Up, Edit, Copy and Delete but not Down.
	 */
	final void enableUpDownA04(int selidx) {
		
		// Clipboard copy is always enabled; paste is enabled only when the data source passes the
		// remote test.
		clipboardCopyA04Button.setEnabled(true);
		clipboardPasteA04Button.setEnabled(true);
		// Same lexical test as in createContents: a value sorting before "remote", such as
		// "local", leaves paste disabled.
		if (!(CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0)) { 
			clipboardPasteA04Button.setEnabled(false);
		}

    	if (selidx <= 0) {		// top item selected, no selection or empty list
    		if (a04List.size() <= 0) {
    			upA04Button.setEnabled(false);
    			downA04Button.setEnabled(false);	
    			editA04Button.setEnabled(false);
    			copyA04Button.setEnabled(false);
    			deleteA04Button.setEnabled(false);				
    		}
    		else {
    			if (selidx == 0) {		// top item: up disabled
	    			upA04Button.setEnabled(false);
	    			editA04Button.setEnabled(true);
	    			copyA04Button.setEnabled(true);
					if (a04List.size() <= 1) {
						downA04Button.setEnabled(false);
					} else { 
						downA04Button.setEnabled(true); 
					}
					
					deleteA04Button.setEnabled(true);
	    		
    			} else {	// no selection (-1)
    				upA04Button.setEnabled(false);
					downA04Button.setEnabled(false);
					editA04Button.setEnabled(false);
	    			copyA04Button.setEnabled(false);
					deleteA04Button.setEnabled(false);				
    			}
    		}
    	} else if (selidx >= a04List.size()-1) {		// last item: down disabled
			upA04Button.setEnabled(true);
			downA04Button.setEnabled(false);	
			editA04Button.setEnabled(true);
			copyA04Button.setEnabled(true);
			deleteA04Button.setEnabled(true);				
		} else {    	
			upA04Button.setEnabled(true);
			downA04Button.setEnabled(true); 
			editA04Button.setEnabled(true);
			copyA04Button.setEnabled(true);
			deleteA04Button.setEnabled(true); 
		}
    	
    	// Runs after the position rules, so a multiple selection disables these four buttons
    	// whatever the index.
    	if (a04Table.getSelectionCount() > 1) {
			editA04Button.setEnabled(false);
			copyA04Button.setEnabled(false);
			upA04Button.setEnabled(false);	
			downA04Button.setEnabled(false); 
    	}	    	

    	// Twenty entries is the A04 limit given in the instruction text; reaching it blocks Add,
    	// Copy and Paste, which would add entries, and Edit as well.
    	if (a04List.size() < 20) { addA04Button.setEnabled(true); }
    		else {
    			addA04Button.setEnabled(false);
    			editA04Button.setEnabled(false);
    			copyA04Button.setEnabled(false);
    			clipboardPasteA04Button.setEnabled(false);    			
    		}
    	
}

    /**
     * Same position and multi-selection rules as enableUpDownA04. Then, unless stcAuthLevel is
     * "ADMIN", every button that changes a05List and Paste are disabled, leaving only clipboard
     * copy; for an admin the limit is 50 entries.
     */
    final void enableUpDownA05(int selidx) {
    	
		clipboardCopyA05Button.setEnabled(true);
		clipboardPasteA05Button.setEnabled(true);
		if (!(CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0)) { 
			clipboardPasteA05Button.setEnabled(false);
		}

    	if (selidx <= 0) {		// top item selected, no selection or empty list
    		if (a05List.size() <= 0) {
    			upA05Button.setEnabled(false);
    			downA05Button.setEnabled(false);	
    			editA05Button.setEnabled(false);
    			copyA05Button.setEnabled(false);
    			deleteA05Button.setEnabled(false);				
    		}
    		else {
    			if (selidx == 0) {		// top item: up disabled
	    			upA05Button.setEnabled(false);					
					if (a05List.size() <= 1) {
						downA05Button.setEnabled(false);
					} else { 
						downA05Button.setEnabled(true); 
					}
					
					editA05Button.setEnabled(true);
					copyA05Button.setEnabled(true);
					deleteA05Button.setEnabled(true);
					
    			} else {	// no selection (-1)
    				upA05Button.setEnabled(false);
					downA05Button.setEnabled(false);
					editA05Button.setEnabled(false);
	    			copyA05Button.setEnabled(false);
					deleteA05Button.setEnabled(false);				
    			}
    		}
    	} else if (selidx >= a05List.size()-1) {		// last item: down disabled
			upA05Button.setEnabled(true);
			downA05Button.setEnabled(false);	
			editA05Button.setEnabled(true);
			copyA05Button.setEnabled(true);
			deleteA05Button.setEnabled(true);				
		} else {    	
			upA05Button.setEnabled(true);
			downA05Button.setEnabled(true); 
			editA05Button.setEnabled(true);
			copyA05Button.setEnabled(true);
			deleteA05Button.setEnabled(true); 
		}
    	
    	if (a05Table.getSelectionCount() > 1) {
			editA05Button.setEnabled(false);
			copyA05Button.setEnabled(false);
			upA05Button.setEnabled(false);	
			downA05Button.setEnabled(false); 
    	}	    	
		    	
    	// common libraries can only be changed by admins
    	if (!stcAuthLevel.equals("ADMIN")) {
    		addA05Button.setEnabled(false);
    		editA05Button.setEnabled(false);
    		copyA05Button.setEnabled(false);
    		deleteA05Button.setEnabled(false);				
    		upA05Button.setEnabled(false);	
    		downA05Button.setEnabled(false);
    		clipboardPasteA05Button.setEnabled(false);            			
    	}
    	else {
			// Example: an admin with 50 entries can still delete and move entries but cannot add,
			// edit, copy or paste.
			if (a05List.size() < 50) { addA05Button.setEnabled(true); }
    		else {
    			addA05Button.setEnabled(false);
    			editA05Button.setEnabled(false);
    			copyA05Button.setEnabled(false);

    			clipboardPasteA05Button.setEnabled(false);    			
    		}
    	}
	
	}
    
    /**
     * Follows the rules of enableUpDownA04 with a limit of 99. Below the limit, edit and copy are
     * re-enabled whenever the list is non-empty and a row is selected. The multi-selection
     * check runs last, so it still wins.
     */
    final void enableUpDownA03(int selidx) {
    	
		clipboardCopyA03Button.setEnabled(true);
		clipboardPasteA03Button.setEnabled(true);
		if (!(CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0)) { 
			clipboardPasteA03Button.setEnabled(false);
		}
			
    	if (selidx <= 0) {		// top item selected, no selection or empty list
    		if (a03List.size() <= 0) {
    			upA03Button.setEnabled(false);
    			downA03Button.setEnabled(false);	
    			editA03Button.setEnabled(false);
    			copyA03Button.setEnabled(false);
    			deleteA03Button.setEnabled(false);				
    		}
    		else {
    			if (selidx == 0) {		// top item: up disabled
	    			upA03Button.setEnabled(false);					
					if (a03List.size() <= 1) {
						downA03Button.setEnabled(false);
					} else { 
						downA03Button.setEnabled(true); 
					}
					
					editA03Button.setEnabled(true);
					copyA03Button.setEnabled(true);
					deleteA03Button.setEnabled(true);
					
    			} else {	// no selection (-1)
    				upA03Button.setEnabled(false);
					downA03Button.setEnabled(false);
					editA03Button.setEnabled(false);
	    			copyA03Button.setEnabled(false);
					deleteA03Button.setEnabled(false);				
    			}
    		}
    	} else if (selidx >= a03List.size()-1) {		// last item: down disabled
			upA03Button.setEnabled(true);
			downA03Button.setEnabled(false);	
			editA03Button.setEnabled(true);
			copyA03Button.setEnabled(true);
			deleteA03Button.setEnabled(true);				
		} else {    	
			upA03Button.setEnabled(true);
			downA03Button.setEnabled(true); 
			editA03Button.setEnabled(true);
			copyA03Button.setEnabled(true);
			deleteA03Button.setEnabled(true); 
		}
    	
    	// Example: at 99 entries Add, Edit, Copy and Paste are disabled while Delete and the moves
    	// follow the position rules.
    	if (a03List.size() < 99) { 
    		addA03Button.setEnabled(true); 
    		
    		if (a03List.size() > 0 && selidx >= 0) {
    			editA03Button.setEnabled(true);
    			copyA03Button.setEnabled(true);
    		}
    	} else {
    		addA03Button.setEnabled(false);
    		editA03Button.setEnabled(false);
    		copyA03Button.setEnabled(false);
	
    		clipboardPasteA03Button.setEnabled(false);            		
    	}
    	
    	if (a03Table.getSelectionCount() > 1) {
			editA03Button.setEnabled(false);
			copyA03Button.setEnabled(false);
			upA03Button.setEnabled(false);	
			downA03Button.setEnabled(false); 
    	}	    	
	
	}

/**
 * Clears the check mark of every a04Table row except the one at selidx, so at most that row stays
 * checked; an index outside the rows clears them all.
 */
public void setUnchecked(int selidx) {

	TableItem[] items = a04Table.getItems();
	for (int i = 0; i < items.length; i++){
		if (i != selidx) { items[i].setChecked(false); }
	}
	
}

/**
 * Clears the stored error text and schedules a background job that fetches the lists in the order
 * A03, A04, A05. Each fetched list is appended to its field by initLibsDirs without clearing it
 * first. The job only fills lists; the tables are built on the display thread by the listener once
 * the job ends.
 */
public void runGetSpmList() {

	errorTitle = "";
	errorMsg = "";
	
	Job job = new Job(Messages.getString("SpmRepository.Job.Title.GetSpmList")) {
		public IStatus run(IProgressMonitor monitor) {
			monitor.beginTask(Messages.getString("SpmRepository.Job.Task.Ping"), 100);
			
			// This local shadows the reqtype field, so a load never changes which list a pending
			// paste targets; it also names the list in the error messages.
			String reqtype = "";
			
			// A true admin flag sets stcAuthLevel to "ADMIN" from the job's thread, before the
			// tables are loaded and enableUpDownA05 reads it.
			boolean isSpmAdmin = spmlist.getSpmAdminFlag(monitor);
			if (isSpmAdmin) { stcAuthLevel = "ADMIN"; } 

			// Each request is followed by a session return code check; a nonzero code ends the job
			// with CANCEL_STATUS, leaves later lists unfetched, and the listener reports the
			// session's reason.
			if (CorePlugin.getDefault().session.getReturnCode() != 0) { return Status.CANCEL_STATUS; }
			
			try {
				
				reqtype = "A03";
				spmlist.getSpmList(monitor, reqtype);
				if (CorePlugin.getDefault().session.getReturnCode() != 0) {
					return Status.CANCEL_STATUS;
				}
				// Each response is read from spmlist.spmListArray right after its own getSpmList
				// call.
				initLibsDirs(spmlist.spmListArray, reqtype);
				
				reqtype = "A04";
				spmlist.getSpmList(monitor, reqtype);
				if (CorePlugin.getDefault().session.getReturnCode() != 0) {
					return Status.CANCEL_STATUS;
				}
				initLibsDirs(spmlist.spmListArray, reqtype);

				reqtype = "A05";
				spmlist.getSpmList(monitor, reqtype);
				if (CorePlugin.getDefault().session.getReturnCode() != 0) {
					return Status.CANCEL_STATUS;
				}
				initLibsDirs(spmlist.spmListArray, reqtype);				
			} 			

			catch (java.lang.NumberFormatException ex) {
			    String logstr = "runGetSpmList NumberFormatException: " + ex;
			    logMessage('E', logstr);
			    errorTitle = Messages.getString("SpmRepository.MessageDialog.errorTitle.NFE");
			    errorMsg = Messages.getString("SpmRepository.MessageDialog.errorMessage.NFE") + reqtype;
				return Status.CANCEL_STATUS;
			}
			catch (Exception e) {
			    String logstr = "runGetSpmList Exception: " + e;
			    logMessage('E', logstr);
			    errorTitle = Messages.getString("SpmRepository.MessageDialog.errorTitle.Exception");
			    errorMsg = reqtype + " " + Messages.getString("SpmRepository.MessageDialog.errorMessage.Exception") + e;
				return Status.CANCEL_STATUS;
			}
				
			monitor.done();
			return Status.OK_STATUS;
		}
    };

    //------ LISTENER
    job.addJobChangeListener(new JobChangeAdapter() {
	    // Runs on the job's thread, so all widget work goes through asyncExec onto the display
	    // thread.
	    public void done(IJobChangeEvent event) {
	        if (event.getResult().isOK()) { 
	        	System.out.println("Get SpmRepository List Job completed successfully");
	        } else { System.out.println("Get SpmRepository List Job did not complete successfully"); }
	        Display.getDefault().asyncExec(new Runnable() {
                public void run() {

                	// The session return code is checked first, so a failed request shows the
                	// session's reason rather than errorMsg.
                	if (CorePlugin.getDefault().session.getReturnCode() != 0) {

                			String logstr = "runGetSpmList:  error RC " + CorePlugin.getDefault().session.getReason();
                			System.out.println("SpmRepository - " + logstr);
            			    CorePlugin.getDefault().log.error(logstr);
                			showMessage("info", Messages.getString("SpmRepository.MessageDialog.infoTitle.SPM"),
                		    Messages.getString("SpmRepository.MessageDialog.errorMessage.LibsDirsLoadFailed") + CorePlugin.getDefault().session.getReason());
                	} else {

                		if (errorMsg.length() > 0) {
                			showMessage("error", errorTitle, errorMsg);
                			} else if (zosconnect.getConnectRc() == 0) {					
                				
							// The A04 and A05 tables are loaded as fetched, while the A03 entries
							// are resequenced first so those of the selected request come first.
							loadA04();
							loadA05();
							sequenceA03List();
							loadA03();
                	
                    	} else {
                			showMessage("info", Messages.getString("SpmRepository.MessageDialog.infoTitle.SPM"),
                					Messages.getString("SpmRepository.MessageDialog.infoMessage.RemoteConnectionLost") + Messages.getString("SpmRepository.MessageDialog.infoMessage.ReConnect"));
                		}
                	}
                }
			});
        }
    });
    // The workspace root rule keeps this job from running at the same time as other jobs holding a
    // conflicting rule on the workspace.
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    job.schedule();
}

/**
 * Appends every fetched line unchanged to the list named by reqtype; any other reqtype adds
 * nothing.
 */
private void initLibsDirs(String[] spmList, String reqtype) {
	for (int i = 0; i < spmList.length; i++){							
		if (reqtype.equals("A03")) { a03List.add(spmList[i]); }
		else if (reqtype.equals("A04")) { a04List.add(spmList[i]); } 
		else if (reqtype.equals("A05")) { a05List.add(spmList[i]); }
	}
}


/**
 * Rebuilds a03List ordered by key and renumbers each entry's search sequence. Entries whose key is
 * activeStc, a hyphen and selReqnum come first, numbered from 01 in list order; each other key
 * follows in sorted string order, with its own count from 01. Every entry appears exactly once and
 * order within a key is kept. Example with selected key T-7: [T-2,05,/b; T-7,00,/a; T-1,00,/c]
 * becomes [T-7,01,/a; T-1,01,/c; T-2,01,/b].
 */
final void sequenceA03List() {
	
	String a03key = "";
	String idReqNum = "";
	String srchseq = "";
	String addDir = "";
	String additem = "";
	String selReqKey = CorePlugin.getDefault().activeStc + "-" + selReqnum;

	int isrchseq = 0;
	List <String> a03Keys = getA03Keys();
	List <String> sortedA03List = new ArrayList<String>();

	// entries of the selected requirement come first
	for (int i = 0; i < a03List.size(); i++) {
		 String[] a03item = a03List.get(i).split(",");
		 idReqNum = a03item[0];	
		 if (idReqNum.equals(selReqKey)) {
			 isrchseq++;
			 srchseq = df2.format(isrchseq);
			 addDir = a03item[2];
			 additem = idReqNum + "," + srchseq + "," + addDir;
			 sortedA03List.add(additem);
		 }
	}
	
	for (int k = 0; k < a03Keys.size(); k++) {
		a03key = a03Keys.get(k);
		isrchseq = 0;
	
		for (int i = 0; i < a03List.size(); i++) {
			 String[] a03item = a03List.get(i).split(",");
			 idReqNum = a03item[0];
			 // getA03Keys also contains the selected key, so this check keeps those entries from
			 // being added a second time.
			 if (!idReqNum.equals(selReqKey)) {
				 if (idReqNum.equals(a03key)) {
					 isrchseq++;
					 srchseq = df2.format(isrchseq);
					 addDir = a03item[2];
					 additem = idReqNum + "," + srchseq + "," + addDir;
					 sortedA03List.add(additem);
				 }
		 	 }
		}
	}
	
	// The field is replaced by the new list rather than changed in place.
	a03List = sortedA03List;
	

}

/**
 * Collects each distinct key, the first comma field, once in first-seen order, then sorts them as
 * strings, so "T-10" comes before "T-9". Returns a raw List holding Strings.
 */
private List getA03Keys() {

	List <String> a03Keys = new ArrayList<String>();
	String idReqNum = "";
	String a03key = "";
	
	for (int i = 0; i < a03List.size(); i++) {
		 String[] a03item = a03List.get(i).split(",");
		 idReqNum = a03item[0];
		 a03key = "";
		 for (int k = 0; k < a03Keys.size(); k++) {
			 if (idReqNum.equals(a03Keys.get(k))) {
				 a03key = idReqNum;
				 break;
			 }
		 }
		 if (a03key.length() <= 0) {
			 a03Keys.add(idReqNum);
		 }
	}
	
	Collections.sort(a03Keys);
	
 return a03Keys;
}

/**
 * Returns the list index of the first entry whose path field equals seldir, or -1 when none does.
 * Callers use it as a row index, which works because loadA03 makes one row per entry.
 */
final int getSelDir(String seldir) {
	 for (int i = 0; i < a03List.size(); i++) {
		 String[] a03item = a03List.get(i).split(",");
		 if (seldir.equals( a03item[2])) {
			 return i;
		 }
	 }
	 
	return -1;
}



/**
 * Sends one update command per changed list, A03 then A04 then A05, on the caller's thread and
 * with the caller's monitor. After each command checkResponse runs, and the first nonzero session
 * return code returns at once, so later changed lists are not sent. The upd flags stay set either
 * way.
 */
public void updSpmList(IProgressMonitor monitor) {
	String updcmd = "";
	if (updA03) {
		updcmd = buildUpdSpmCmd("A03");
		monitor.subTask(Messages.getString("SpmRepository.Job.SubTask.UpdSpmList") + "A03");
		// doCmdResp also receives the data source preference.
		CorePlugin.getDefault().session.doCmdResp(updcmd, CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));	
		CorePlugin.getDefault().session.checkResponse();
		if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			return;
		}
	}
	if (updA04) {
		updcmd = buildUpdSpmCmd("A04");
		monitor.subTask(Messages.getString("SpmRepository.Job.SubTask.UpdSpmList") + "A04");
		CorePlugin.getDefault().session.doCmdResp(updcmd, CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));	
		CorePlugin.getDefault().session.checkResponse();
		if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			return;
		}
		
	}
	if (updA05) {
		updcmd = buildUpdSpmCmd("A05");
		monitor.subTask(Messages.getString("SpmRepository.Job.SubTask.UpdSpmList") + "A05");
		CorePlugin.getDefault().session.doCmdResp(updcmd, CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));	
		CorePlugin.getDefault().session.checkResponse();
		if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			return;
		}
		
	}
}

/**
 * Turns one list into a single command: "UPDSPMLIST", a space, the type, a comma, the entry count
 * padded to two digits, ",|", one carriage-return-terminated line per entry and a closing "|". An
 * unknown type gives only "UPDSPMLIST", the type and a comma.
 */
public String buildUpdSpmCmd(String spmListType) {
	
	String[] listitem;
	
	int itemcnt = 0;
	String updcmd = "UPDSPMLIST" + " " + spmListType + ",";
	if (spmListType.equals("A03")) {
		// Example: three entries give "03"; more than 99 entries still print every digit.
		updcmd = updcmd + df2.format(a03List.size()) + ",|";
		for (int i = 0; i < a03List.size(); i++) {
			listitem = a03List.get(i).split(",");
			// The key is split at hyphens, and its first two pieces are sent as separate fields,
			// followed by the search sequence and the path. Example: key T-7 with sequence 01 and
			// path /a sends "T,7,01,/a".
			String[] idReqNum = listitem[0].split("-");				
			updcmd = updcmd + idReqNum[0] + "," + idReqNum[1] + "," + listitem[1] + "," + listitem[2] + "\r";	
		}
		updcmd = updcmd + "|";	    
	} else if (spmListType.equals("A04")) {
		updcmd = updcmd + df2.format(a04List.size()) + ",|";
		for (int i = 0; i < a04List.size(); i++) {
			listitem = a04List.get(i).split(",");
			itemcnt = i+1;
			
			// "directory dataset" becomes "directory/dataset"
			String dirDataset = listitem[2].trim();
			if (dirDataset.contains(" ")) {
				dirDataset = dirDataset.replaceFirst(" ", "/");
				dirDataset = dirDataset.replace(" ", "");
			}
			
			// Each line starts with the entry's 1-based position padded to four digits. Example: a
			// dataset " lib  mem " trims to "lib  mem", its first space becomes "/" and the rest
			// are removed, giving "lib/mem"; as third entry it is sent after "0003", the file type
			// and the repository.
			updcmd = updcmd + df4.format(itemcnt) + "," + listitem[0] + "," + listitem[1] + "," + dirDataset + "\r";
		}
		updcmd = updcmd + "|";
	} else if (spmListType.equals("A05")) {		
		updcmd = updcmd + df2.format(a05List.size()) + ",|";
		for (int i = 0; i < a05List.size(); i++) {
			listitem = a05List.get(i).split(",");
			itemcnt = i+1;
			
			String dirDataset = listitem[2].trim();
			if (dirDataset.contains(" ")) {
				dirDataset = dirDataset.replaceFirst(" ", "/");
				dirDataset = dirDataset.replace(" ", "");
			}
			
			// Same line format as A04: position padded to four digits, the two codes, then the
			// dataset with its first space turned into "/".
			updcmd = updcmd + df4.format(itemcnt) + "," + listitem[0] + "," + listitem[1] + "," + dirDataset + "\r";
		}
		updcmd = updcmd + "|";
	}

	// The whole command is logged at debug level.
	String logstr = "buildUpdSpmCmd:  " + spmListType + " command: " + updcmd;
	logMessage('D', logstr);
	
	return updcmd;
}

/**
 * Checks the host connection in a background job, then pastes on the display thread. Whatever the
 * job's result, the callback pastes only if zosconnect's connect code is 0, choosing pasteA03,
 * pasteA04 or pasteA05 from the reqtype field; otherwise it shows the connection-lost message and
 * switches the connection to local.
 */
public void runClipboardPaste() {

	
	Job job = new Job(Messages.getString("SpmRepository.Job.Title.Ping")) {
		@Override
		public IStatus run(IProgressMonitor monitor) {
			monitor.beginTask(Messages.getString("SpmRepository.Job.Task.Ping"), 100);
			// Only a data source equal to "local", ignoring case, cancels the job without a ping.
			if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("local") == 0) {
				return Status.CANCEL_STATUS;
			}
			
			monitor.subTask(Messages.getString("SpmRepository.Job.SubTask.Ping"));
			
			// pingZos updates the connect return code that both this job and the display-thread
			// callback read.
			zosconnect.pingZos(monitor);
			if (zosconnect.getConnectRc() != 0) {
				return Status.CANCEL_STATUS;
			}
			
			monitor.done();
			return Status.OK_STATUS;
		}
    };

    //------ LISTENER
    job.addJobChangeListener(new JobChangeAdapter() {
	    public void done(IJobChangeEvent event) {
	        if (event.getResult().isOK()) { 
	        	System.out.println("SpmRepository Ping Job completed successfully");
	        } else { System.out.println("SpmRepository Ping Job did not complete successfully"); }
	        Display.getDefault().asyncExec(new Runnable() {
                public void run() {

					if (zosconnect.getConnectRc() == 0) {
                		if (reqtype.equals("A03")) {
                			pasteA03();
                		} else if (reqtype.equals("A04")) {
		            		pasteA04();
		        		} else if (reqtype.equals("A05")) {
                			pasteA05();
                		} 
               	
                	} else {
                		showMessage("info", Messages.getString("SpmRepository.MessageDialog.infoTitle.SPM"), 
                   		Messages.getString("SpmRepository.MessageDialog.infoMessage.RemoteConnectionLost") + Messages.getString("SpmRepository.MessageDialog.infoMessage.ReConnect"));
                		zosconnect.setConnectLocal();
                	}

				}
            });
        }
    });
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    job.schedule();
}

/**
 * Checks clipboard lines before a paste and collects them in a fresh pasteList. It fails with a
 * message when there are no items, when the current size plus the item count exceeds maxentries,
 * or at the first item with fewer than arrsize comma fields. Items before a bad one are already in
 * pasteList, but the false result stops the paste.
 */
private boolean chkPaste(String[] clipItems, int listsize, int arrsize, int maxentries) {

	
	boolean dopaste = true;
	
	pasteList = null;
	pasteList = new ArrayList<String>();
	
	// String.split drops trailing empty strings, so only text made of separators alone gives zero
	// items; an empty clipboard gives one empty item, which then fails the field check.
	if (clipItems.length <= 0) {
		// "I" is not "error", so showMessage opens an information dialog.
		showMessage("I", Messages.getString("SpmRepository.Button.ClipboardPaste"), 
				  Messages.getString("SpmRepository.MessageDialog.infoMessage.ClipboardEmpty"));
		return false;
	}
	
	// Example: maxentries 20 with 15 entries and 6 lines gives 21, so the paste is refused.
	int libscnt = clipItems.length + listsize;
	if (libscnt > maxentries) {
		showMessage("error", Messages.getString("SpmRepository.Button.ClipboardPaste"), 
				  Messages.getString("SpmRepository.MessageDialog.errorMessage.InvalidPasteCount"));
		return false;
	}

	for (int i = 0; i < clipItems.length; i++) {
		// split drops trailing empty fields, so "a,b," counts as two fields and is rejected.
		String[] libArr = clipItems[i].split(",");
		if (libArr.length < arrsize) {
			String msgstr = Messages.getString("SpmRepository.MessageDialog.errorMessage.InvalidPasteFormat");
			msgstr = msgstr.replace("#clipitems#", clipItems[i]);
			showMessage("error", Messages.getString("SpmRepository.Button.ClipboardPaste"), msgstr);
			return false;
		} 
		pasteList.add(clipItems[i]);	
		System.out.println("adding item : " + clipItems[i]);
	}

	return dopaste;
	
}

 /**
  * Opens the paste dialog on a04List and the checked pasteList, and changes the list only when the
  * dialog returns OK (0).
  */
 private void pasteA04() {
	 
	 PasteMapFilesDialog pmf = new PasteMapFilesDialog(shell, "A04", a04List, pasteList);

	 int pmfrc = pmf.open();
	 if (pmfrc == 0) {
		 // The old size is the list index of the first pasted entry, so that entry's row is
		 // selected after reloading. Only entries with at most three comma fields are appended.
		 int newselidx = a04List.size();
			 for (int i = 0; i < pmf.libsList.size(); i++) {
				 String[] libArr = pmf.libsList.get(i).split(",");
				 // Only entries with at most three comma fields are appended, each rebuilt from
				 // its first three fields.
				 if (libArr.length <= 3) {
		        	String datasetsItem = libArr[0] + ",";
		        	datasetsItem = datasetsItem + libArr[1] + ",";
		        	datasetsItem = datasetsItem + libArr[2];
		        	a04List.add(datasetsItem);
		   	        updA04 = true;
				 }
		         
			 }
		     loadA04();
	         selectEntry(a04Table, newselidx);
		     enableUpDownA04(a04Table.getSelectionIndex());
	 }
}
 
 /**
  * Same as pasteA04 for a05List, taking the accepted entries from the dialog's libsList.
  */
 private void pasteA05() {
	 
	 PasteMapFilesDialog pmf = new PasteMapFilesDialog(shell, "A05", a05List, pasteList);

	 int pmfrc = pmf.open();
	 if (pmfrc == 0) {
		 // The old size is the list index of the first pasted entry, so that entry's row is
		 // selected after reloading.
		 int newselidx = a05List.size();
			 for (int i = 0; i < pmf.libsList.size(); i++) {
				 String[] libArr = pmf.libsList.get(i).split(",");
				 if (libArr.length <= 3) {
		        	String datasetsItem = libArr[0] + ",";
		        	datasetsItem = datasetsItem + libArr[1] + ",";
		        	datasetsItem = datasetsItem + libArr[2];
		        	a05List.add(datasetsItem);
		   	        updA05 = true;
				 }
		         
			 }
		     loadA05();
	         selectEntry(a05Table, newselidx);
		     enableUpDownA05(a05Table.getSelectionIndex());
	 }
}
 
 /**
  * Same pattern for a03List, taking the accepted entries from the dialog's dirsList. Entries are
  * appended unchanged and then resequenced, which moves them among the entries of their key and
  * renumbers them; the old size is then used as the row index to select.
  */
 private void pasteA03() {
	 
	 PasteMapFilesDialog pmf = new PasteMapFilesDialog(shell, "A03", a03List, pasteList);

	 int pmfrc = pmf.open();
	 if (pmfrc == 0) {
		 int newselidx = a03List.size();
			 for (int i = 0; i < pmf.dirsList.size(); i++) {
				 String[] dirArr = pmf.dirsList.get(i).split(",");
				 if (dirArr.length <= 3) {
		        	String adddir = dirArr[0] + ",";
		        	adddir = adddir + dirArr[1] + ",";
		        	adddir = adddir + dirArr[2];
		        	a03List.add(adddir);
		   	        updA03 = true;
				 }
		         
			 }
		     // Resequencing runs before the reload so the table shows the new keys' order and
		     // sequence numbers.
		     sequenceA03List();
		     loadA03();
	         a03Table.setSelection(newselidx);
		     enableUpDownA03(newselidx);
	 }
}

}
