/*
 * Shows pasted map-file entries in a modal dialog and checks each one twice: as libraries for list
 * types A04 and A05, or as directories for A03. The constructor keeps the pasted lines and the
 * existing list. createDialogArea builds both groups, then initLibsDirs checks every pasted line
 * locally and turns it into a comma-separated row whose optional fourth field is the error.
 * runValidateDirsLibsJob then sends a VALIDATE command to the host in a background Job for each
 * row without an error, and appends the host's reason when the return code is nonzero. When the
 * job ends, loadDirs or loadLibs fills the visible table on the UI thread and marks error rows
 * with a red image.
 */
package com.lanvovik.core.dialogs.spm;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ObservationsModel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Relies on JFace calling createDialogArea before createButtonsForButtonBar, because the buttons
 * are placed in the content composite that createDialogArea stores.
 */
public class PasteMapFilesDialog extends Dialog {
	
	Constants constants = new Constants();
	SpmConstants spmconstants = new SpmConstants();
	ZosConnect zosconnect = new ZosConnect();
	/**
	 * Supplies parallel arrays of file-type and repository codes, with each display label at the
	 * same index as its code; they serve both the checks and the table labels.
	 */
	ISpmConstantsExtension spmconstantsext;
	
	Composite content;
	Shell shell;
	Button okButton;
	Button settingsButton;
	TableViewer libsViewer;
	Table libsTable;
	
	TableViewer dirsViewer;
	Table dirsTable;

	private Composite dirslibsRadios; 
	private Composite mappingComp;
	
	private Group dirsGroup;
	private Group libsGroup;
	public TableViewer filesViewer;
	public Table filesTable; 
	
	
	private Button measurementDirsRadio;
	private Button globalDirsRadio;
	private Button a04LibsRadio;
	private Button a05LibsRadio;
	

	
	public String addFileType;
	public String addRepository;
	public String addDataset;
	public String addMember;
	public boolean addPersonalList;
	public boolean addGlobalDirs;
	public String addDir;
	public String dirsLibsCommand="";
	public String dirsLibsData="";
	
	/**
	 * Shared result of the chk methods: each check writes its message here, and an empty string
	 * means the line passed. initLibsDirs resets it before every pasted line, so one line's error
	 * never carries over to the next.
	 */
	String errmsg="";
	boolean buttonclicked = false;
	
	/**
	 * Rows built by initLibsDirs. A library row is the upper-cased pasted line plus a comma and
	 * the error; a directory row is idReqNum,00,directory,error. String.split drops trailing empty
	 * fields, so a row with no error splits into three parts and a row with an error into four.
	 * That makes length <= 3 the no-error test used throughout.
	 */
	public List<String> libsList = new ArrayList<String>();
	public List<String> dirsList = new ArrayList<String>();
	
	String styleDelimiter1 = "[|]";
	Pattern s1 = Pattern.compile(styleDelimiter1);
	  
	String spmListType = "";
	
    /**
     * Created with the dialog and released by dispose(); the asynchronous table reload checks
     * isDisposed before it uses them.
     */
    Image imgstoplighttransparent= AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core","images/stopLightTransparent.gif").createImage();
    Image imgstoplightred= AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core","images/stopLightRed.gif").createImage();
    public String defaultIdReqnum = "";
    public String defaultDir = "";
    /**
     * selReqnum is the selected observation's formatted reqnum. idReqNum is the id that
     * initLibsDirs gives directory rows and that chkDir uses to find duplicates.
     */
    String selReqnum = "";
    String idReqNum = "";

    /**
     * spmList holds the entries already in the list and is only read, to find duplicates. Each
     * pasteList line splits on commas into file type, repository and dataset; for directories the
     * path is in the third field.
     */
    private List<String> spmList = new ArrayList<String>();
    private List<String> pasteList = new ArrayList<String>();

	/**
	 * Stores both lists as given; no line is checked until createDialogArea runs.
	 */
	public PasteMapFilesDialog(Shell parentShell, String spmListType, List<String> spmList,  List<String> pasteList) {
		super(parentShell);
		this.shell = parentShell;
 	  	this.spmconstantsext = CorePlugin.getDefault().getSpmConstantsExtension();
		this.spmListType = spmListType;
		// set the input values
		this.spmList = spmList;
		this.pasteList = pasteList;
		// The selected observation's reqnum is formatted into selReqnum for the measurement
		// directory id; with no observation selected it stays empty.
		ObservationsModel obs = CorePlugin.getDefault().selobs;
		if (obs != null)
			this.selReqnum = CorePlugin.getDefault().constants.reqdecfmt
					.format(obs.getReqnum());
		
		}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("PasteMapFilesDialog.ShellTitle"));
		newShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
	}

	/**
	 * Builds both groups, checks the pasted lines and starts host validation. The directories
	 * group starts excluded from the layout and is swapped in only for A03, so A04 and A05 show
	 * the libraries group.
	 */
	protected Control createDialogArea(Composite parent) {
		content = parent;
		// Disposing the area releases the two images, which covers closes that bypass okPressed
		// and cancelPressed, such as the window's close box.
		content.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}});
		((GridLayout) content.getLayout()).numColumns = 1;     
 		
		GridData gd2 = new GridData(SWT.FILL,SWT.CENTER, true, false, 1, 1);
	    content.setLayoutData(gd2);
		
		mappingComp = new Composite(content, SWT.NONE);
		GridData gd = new GridData(SWT.FILL,SWT.TOP, false, true);
		mappingComp.setLayoutData(gd);
		mappingComp.setLayout(new GridLayout(1, false));
		
		createLibsGroup();
		createDirsGroup();

		// Must run after createDirsGroup, because for A03 it reads globalDirsRadio to choose the
		// id given to every row.
		initLibsDirs();
		if (spmListType.equals("A03")){
			showDirsGroup();
		}
		
		runValidateDirsLibsJob();
		return parent;
	} 
	/**
	 * Setting exclude on each group's GridData makes the hidden group take no space instead of
	 * leaving a blank gap; layout(false) lays out mappingComp again without flushing cached sizes.
	 */
	private void showDirsGroup(){

		GridData gd5 = (GridData) dirsGroup.getLayoutData();
		gd5.exclude = false;
		dirsGroup.setVisible(true);
		gd5 = (GridData) libsGroup.getLayoutData();
		gd5.exclude = true;
		libsGroup.setVisible(false);	
		mappingComp.layout(false);
		 
	 }
  
	  
	/**
	 * The #stc placeholder in the group title is replaced with CorePlugin's activeStc value.
	 */
	private void createLibsGroup() { 
  		
  		String libsGroupText = Messages.getString("AddMapFileDialog.GroupLabel.Libs");
  		libsGroupText = libsGroupText.replace("#stc",CorePlugin.getDefault().activeStc); 

  		libsGroup = new Group(mappingComp, SWT.NONE);
		libsGroup.setText(libsGroupText);
	    GridData gd = new GridData(SWT.FILL,SWT.TOP, true, false, 1, 1);
	    libsGroup.setLayoutData(gd);
	    
	    libsGroup.setLayout(new GridLayout(5, false));		
		 

		Label spmInstructionsLabel = new Label(libsGroup, SWT.WRAP);
		spmInstructionsLabel.setText(Messages.getString("PasteMapFilesDialog.Label.LibsInstructions"));
		gd = new GridData(SWT.BEGINNING,SWT.TOP,false,false,5,1);
		gd.minimumHeight = 5;
		gd.minimumWidth = 250;
		spmInstructionsLabel.setLayoutData(gd);

		Label listSourceLabel = new Label(libsGroup, SWT.WRAP);
		listSourceLabel.setText(Messages.getString("AddMapFileDialog.Label.LibsListSource"));
		gd = new GridData(SWT.BEGINNING,SWT.TOP,false,false,1,1);
		listSourceLabel.setLayoutData(gd); 
		  
 		a04LibsRadio = new Button(libsGroup, SWT.RADIO);
		a04LibsRadio.setText(Messages.getString("AddMapFileDialog.Radio.PersonalLibs"));
		gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false,1,1); 
		gd.horizontalIndent = 10;
		a04LibsRadio.setLayoutData(gd);
		String spmListType = this.spmListType;
		// Only the radio that matches the list type is selected and the other is disabled, so the
		// radios show the source but cannot switch it.
		if (spmListType.equals("A04")){
			a04LibsRadio.setSelection(true);
		} else {
			a04LibsRadio.setEnabled(false);
		} 
		
		a05LibsRadio = new Button(libsGroup, SWT.RADIO);
		a05LibsRadio.setText(Messages.getString("AddMapFileDialog.Radio.CommonLibs"));
		a05LibsRadio.setSelection(false);
		gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false,3,1); 
		gd.horizontalIndent = 10;
		a05LibsRadio.setLayoutData(gd);
		String spmListType1 = this.spmListType;
		if (spmListType1.equals("A05")){
			a05LibsRadio.setSelection(true);
		} else {
			a05LibsRadio.setEnabled(false);
		} 
		
		
		// Five columns: 1-based row number with status image, file type label, repository label,
		// dataset name, and error text.
		libsTable = new Table(libsGroup, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION );

		libsTable.setHeaderVisible(true);
		libsTable.setLinesVisible(false);

		libsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
 	    ((GridData) libsTable.getLayoutData()).heightHint = 100; 
	    ((GridData) libsTable.getLayoutData()).widthHint = 450; 
	    
	    libsViewer = new TableViewer(libsTable);
 		
	    TableColumn column = new TableColumn(libsTable, SWT.NONE);
		column.setText("");
	     
 		column = new TableColumn(libsTable, SWT.LEFT);
	    column.setText(Messages.getString("PasteMapFilesDialog.DatasetColumn.FileType"));
	    column.setWidth(30);
 		
	    column = new TableColumn(libsTable, SWT.LEFT);
 	    column.setText(Messages.getString("PasteMapFilesDialog.DatasetColumn.Repository"));
	    
	    column = new TableColumn(libsTable, SWT.LEFT);
		column.setText(Messages.getString("PasteMapFilesDialog.DatasetColumn.DatasetName"));
	     
 	    column = new TableColumn(libsTable, SWT.LEFT | SWT.WRAP);
		column.setResizable(true);
	    column.setWidth(300); 
		column.setText(Messages.getString("PasteMapFilesDialog.DatasetColumn.Errors"));

	    // The fixed height hint of 100 is replaced by the trimmed height of five rows, so the
	    // table opens showing five rows.
	    int listHeight =libsViewer.getTable().getItemHeight() * 5;

	    Rectangle trim = libsViewer.getTable().computeTrim(0, 0, 0, listHeight);

	    GridData gd3 = (GridData) libsViewer.getTable().getLayoutData();

	    gd3.heightHint = trim.height;

	    libsViewer.getTable().setLayoutData(gd3);
	    
	    libsGroup.layout(false);

	}
	/**
	 * Unlike the libraries radios, both directory radios stay enabled; switching between them
	 * rebuilds the rows under a new id and validates them again.
	 */
	private void createDirsGroup() { 
		
		String dirsGroupText = Messages.getString("AddMapFileDialog.GroupLabel.Dirs");
		dirsGroupText = dirsGroupText.replace("#stc",CorePlugin.getDefault().activeStc); 		
      	dirsGroup = new Group(mappingComp, SWT.NONE);
    	dirsGroup.setText(dirsGroupText);
        GridData gd = new GridData(SWT.FILL,SWT.TOP, true, false, 1, 1);
        gd.exclude = true;
        dirsGroup.setLayoutData(gd);
        
        dirsGroup.setLayout(new GridLayout(5, false));		
    	
		Label pathInstructionsLabel = new Label(dirsGroup, SWT.WRAP);
    	pathInstructionsLabel.setText(Messages.getString("AddMapFileDialog.Label.DirsInstructions"));
		gd = new GridData(SWT.BEGINNING,SWT.TOP,false,false,5,1);
		gd.minimumHeight = 2;
 		pathInstructionsLabel.setLayoutData(gd);
 		
 		
 		
 		Label listSourceLabel = new Label(dirsGroup, SWT.WRAP);
 		listSourceLabel.setText(Messages.getString("AddMapFileDialog.Label.DirsListSource"));
		gd = new GridData(SWT.BEGINNING,SWT.TOP,false,false,1,1);
 		listSourceLabel.setLayoutData(gd);

		
 		measurementDirsRadio = new Button(dirsGroup, SWT.RADIO);
 		measurementDirsRadio.setText(Messages.getString("AddMapFileDialog.Radio.MeasurementDirs"));
 		// The starting radio depends on whether defaultIdReqnum ends with the default reqnum
 		// constant. Because this runs during createDialogArea, defaultIdReqnum has to be set
 		// before the dialog opens for it to have any effect.
 		if (!this.defaultIdReqnum.endsWith(CorePlugin.getDefault().constants.reqdefault)){
 	 		measurementDirsRadio.setSelection(true);
 		}
 		gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false,1,1); 
 		gd.horizontalIndent = 10;
 		measurementDirsRadio.setLayoutData(gd); 
 		measurementDirsRadio.addSelectionListener(new SelectionAdapter() {
  			public void widgetSelected(SelectionEvent e) {
  				// SWT also sends this event to the radio that loses the selection; only the radio
  				// now selected validates, so one job at a time talks to the host.
  				if (!measurementDirsRadio.getSelection()) return;
				// initLibsDirs reads the radio state, so the rebuilt rows take the id for the
				// newly chosen source.
				initLibsDirs();
  				runValidateDirsLibsJob();
 			}});	
 		 
 		globalDirsRadio = new Button(dirsGroup, SWT.RADIO);
		globalDirsRadio.setText(Messages.getString("AddMapFileDialog.Radio.GlobalDirs"));
		if (this.defaultIdReqnum.endsWith(CorePlugin.getDefault().constants.reqdefault)){
	 		globalDirsRadio.setSelection(true);
 		}
		gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false,3,1); 
		gd.horizontalIndent = 10;
 		globalDirsRadio.setLayoutData(gd);
  		globalDirsRadio.addSelectionListener(new SelectionAdapter() {
  			public void widgetSelected(SelectionEvent e) {
  				if (!globalDirsRadio.getSelection()) return;
				initLibsDirs();
  				runValidateDirsLibsJob();
 			}}); 		
  		
  		// Columns: row number with status image, id, search sequence, path, and error text.
  		dirsViewer = new TableViewer(dirsGroup, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION );
 	    dirsTable = dirsViewer.getTable(); 
 	    dirsTable.setHeaderVisible(true);
 	    dirsTable.setLinesVisible(false);

 	   dirsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
  	    ((GridData) dirsTable.getLayoutData()).heightHint = 100; 
 	    ((GridData) dirsTable.getLayoutData()).widthHint = 450; 
 	    
	    TableColumn column = new TableColumn(dirsTable, SWT.NONE);
		column.setText("");
	    column.setWidth(30);
 
	    column = new TableColumn(dirsTable, SWT.LEFT);
	    column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.IdReqnum"));
 		
	    column = new TableColumn(dirsTable, SWT.LEFT);
 	    column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.SrchSeq"));
	    
	    column = new TableColumn(dirsTable, SWT.LEFT);
		column.setText(Messages.getString("SpmRepositoryDialog.DatasetColumn.Path"));

 	    column = new TableColumn(dirsTable, SWT.LEFT | SWT.WRAP);
		column.setResizable(true);
	    column.setWidth(300);
		column.setText(Messages.getString("PasteMapFilesDialog.DatasetColumn.Errors"));

	    // Sized like the libraries table, but for seven rows.
	    int listHeight2 =dirsViewer.getTable().getItemHeight() * 7;

	    Rectangle trim2 = dirsViewer.getTable().computeTrim(0, 0, 0, listHeight2);

	    GridData gd4 = (GridData) dirsViewer.getTable().getLayoutData();

	    gd4.heightHint = trim2.height;

	    dirsViewer.getTable().setLayoutData(gd4);
	    
  	    dirsGroup.layout(false);
 

	}

	/**
	 * Places the buttons in a new right-aligned composite inside content rather than in the parent
	 * button bar.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
 		
		Composite client = new Composite(content,SWT.NONE);
		
		GridLayout layout = new GridLayout(2,false);
		GridData gd = new GridData(SWT.RIGHT,SWT.CENTER, true, false,2,1);

		client.setLayoutData(gd);
		client.setLayout(layout);
 		okButton = createButton(client,IDialogConstants.OK_ID,Messages.getString("AddMapFileDialog.Button.Text.Ok"),true);
 		createButton(client,IDialogConstants.CANCEL_ID,Messages.getString("AddMapFileDialog.Button.Text.Cancel"),false);
 		buttonclicked = false;
	}
	@Override
	public void okPressed() {
 		dispose();
 		this.setReturnCode(OK);
		this.close();
	}
	@Override
	public void cancelPressed() {
 		dispose();
 		this.setReturnCode(CANCEL);
		this.close();
		 
	}
	
	/**
	 * Rebuilds the libraries table from libsList with redraw off to avoid flicker. Codes are shown
	 * through the label at the matching index in the extension arrays, and the raw code is shown
	 * when none matches. For example, the row "T,R,A.B,Not found" splits into four parts, so it
	 * gets the red image and "Not found" in the error column. The row "T,R,A.B" splits into three
	 * and gets the transparent image with an empty error.
	 */
	private void loadLibs() {
 		// load libs list and command results 
		String fileTypeLabel = "";
		String repositoryLabel = "";
		Integer cnt = 0;
		String itemerrmsg = "";
		
	    libsTable.setRedraw(false);

		libsTable.removeAll();
 		for (int i=0;i < libsList.size();i++){
 			cnt = cnt.intValue() + 1;
 			String[] libArr = libsList.get(i).split(",");
 
 			fileTypeLabel = libArr[0];
			for (int j =0; j<spmconstantsext.getFileTypes().length; j++){
				if (libArr[0].equals(spmconstantsext.getFileTypes()[j])){
					fileTypeLabel = spmconstantsext.getFileTypeLabels()[j];
					break;
				}
			}
			repositoryLabel = libArr[1];
			for (int j =0; j<spmconstantsext.getRepositories().length; j++){
				if (libArr[1].equals(spmconstantsext.getRepositories()[j])){
					repositoryLabel = spmconstantsext.getRepositoryLabels()[j];
					break;
				}
			} 

			TableItem libsTableItem =  new TableItem(libsTable, SWT.NONE);	
			libsTableItem.setText(0,cnt.toString());
			if (libArr.length <= 3){ 
				libsTableItem.setImage(0,imgstoplighttransparent);
				itemerrmsg = "";
 			} else {
				libsTableItem.setImage(0,imgstoplightred);
				itemerrmsg = libArr[3].trim();
 			}
 			libsTableItem.setText(1,fileTypeLabel);
			libsTableItem.setText(2,repositoryLabel);
			libsTableItem.setText(3,libArr[2]);
			libsTableItem.setText(4,itemerrmsg);
		}
	    libsTable.setRedraw(true);
	    // Every column but the errors column (set to 300) is sized to its content.
	    for (int i = 0, n = libsTable.getColumnCount() - 1; i < n; i++) {
	      libsTable.getColumn(i).pack();
	    }
		
	}
	/**
	 * Same as loadLibs for directory rows, which need no label lookup: id, sequence and path go
	 * straight into columns 1 to 3.
	 */
	private void loadDirs() {
 		// load dirs list and command results
		Integer cnt = 0;
		String itemerrmsg = "";
		
	    dirsTable.setRedraw(false);

		dirsTable.removeAll();
 		for (int i=0;i < dirsList.size();i++){
 			cnt = cnt.intValue() + 1;
 			String[] dirsArr = dirsList.get(i).split(",");


			TableItem dirsTableItem =  new TableItem(dirsTable, SWT.NONE);	
			dirsTableItem.setText(0,cnt.toString());
			if (dirsArr.length <= 3){
 				dirsTableItem.setImage(0,imgstoplighttransparent);
				itemerrmsg = "";
			} else {
 				dirsTableItem.setImage(0,imgstoplightred);
				itemerrmsg = dirsArr[3].trim();
 			}
			dirsTableItem.setText(1,dirsArr[0]);
			dirsTableItem.setText(2,dirsArr[1]);
			dirsTableItem.setText(3,dirsArr[2]);
			dirsTableItem.setText(4,itemerrmsg); 
		}
	    dirsTable.setRedraw(true);
	    for (int i = 0, n = dirsTable.getColumnCount() - 1; i < n; i++) {
	      dirsTable.getColumn(i).pack();
	    }
		
	}
	 
	/**
	 * Sets errmsg for an empty directory, one longer than 150 characters, or one already in
	 * spmList under the same id. For example, with idReqNum X-5 and spmList holding "X-5,00,/u/a",
	 * pasting /u/a is a duplicate, while the same path under another id is not. CR, LF and quotes
	 * are removed and the value is trimmed first.
	 */
	private void chkDir(String addDir){
		
		addDir = addDir.replace("\r", "");
	    addDir = addDir.trim();
	    addDir = addDir.replace("\n", "");
		addDir = addDir.trim();
		addDir = addDir.replace("'", "");
		addDir = addDir.trim();

		// chkMandatory returns the shared errmsg, which initLibsDirs has just cleared, so an empty
		// result means the directory is present.
		errmsg = chkMandatory(addDir,Messages.getString("PasteMapFilesDialog.Label.Directory")); 
 		if (errmsg.length() > 0) {
 			return ;
 		}

		if (addDir.length() > 150){
			errmsg = Messages.getString("PasteMapFilesDialog.errorMessage.DirectoryTooLong");
			return;
		}
		
		// In spmList rows the id is field 0 and the directory is field 2.
		for (int i=0;i < spmList.size();i++){
 			String[] spmitem = spmList.get(i).split(",");
 			String spmidReqNum = spmitem[0];
 			String spmdir = spmitem[2];
 			if( idReqNum.equals(spmidReqNum)  
			        && addDir.equals(spmdir)
			        ) {
				errmsg = Messages.getString("PasteMapFilesDialog.errorMessage.DuplicateDirectory");
				break;
		    } 
   		}
		
  	}
	/**
	 * Sets errmsg only when the code matches none of the extension's file types; the comparison is
	 * exact and case-sensitive.
	 */
	private void chkFileType(String fileType){
		for (int j =0; j<spmconstantsext.getFileTypes().length; j++){
			if (fileType.equals(spmconstantsext.getFileTypes()[j])){
				String fileTypeLabel = spmconstantsext.getFileTypeLabels()[j];
				return;
			}
		}
		errmsg =Messages.getString("PasteMapFilesDialog.errorMessage.UnknownFileType");
 	}
	/**
	 * Same exact, case-sensitive lookup as chkFileType, against the extension's repository codes.
	 */
	private void chkRepository(String repository){
		for (int j =0; j<spmconstantsext.getRepositories().length; j++){
			if (repository.equals(spmconstantsext.getRepositories()[j])){
				String repositoryLabel = spmconstantsext.getRepositoryLabels()[j];
				return;
			}
		}
		errmsg = Messages.getString("PasteMapFilesDialog.errorMessage.UnknownRepository");

  	}
	/**
	 * Checks the dataset name qualifier by qualifier, then looks for duplicates. A double quote, a
	 * leading or trailing dot, or ".." is rejected. After quotes are removed, each qualifier must
	 * have at most 8 characters and pass chkIbmName. Every name failure is reported with the same
	 * invalid-name message.
	 */
	private void chkLib(String addDataset, String addFileType, String addRepository){
		errmsg ="";
		String fileType="";
		String repository="";
		String dataset = "";

		errmsg = chkMandatory(addDataset,Messages.getString("AddMapFileDialog.Label.DatasetName")); 
 		if (errmsg.length() > 0) {
 			return ;
 		}
		// Double quotes are rejected before single quotes are stripped, so only single quotes are
		// tolerated around a name.
		if (addDataset.indexOf("\"")>= 0){
			errmsg =Messages.getString("AddMapFileDialog.chkLib.InvalidDsn");
			return ;
		}
		String chkDataset = addDataset.replace("'","").trim();
		if (chkDataset.endsWith(".") || chkDataset.startsWith(".")){
			errmsg =Messages.getString("AddMapFileDialog.chkLib.InvalidDsn");
		} else if (chkDataset.indexOf("..") >= 0){
			errmsg =Messages.getString("AddMapFileDialog.chkLib.InvalidDsn");
		} else {
			addDataset = addDataset.replace("'","");  
			addDataset = addDataset.trim();
 			String tok = ".";
 			if (addDataset.contains(" ")){
 				tok = " .";
 			}
			// Names with a space are split on the space as well as on dots, so each part is
			// checked as a single qualifier. StringTokenizer skips empty tokens.
			StringTokenizer st = new StringTokenizer(addDataset, tok);
		    String libext="";
			while (st.hasMoreTokens()) {
				libext = st.nextToken();
				// For example, "ABCDEFGHI.X" fails here because ABCDEFGHI has nine characters.
				if (libext.length() > 8){
 					errmsg =Messages.getString("AddMapFileDialog.chkLib.InvalidDsn");
 					return ;
				}
 				errmsg = chkIbmName(libext,Messages.getString("AddMapFileDialog.Label.DatasetName"));
				if (errmsg.length() > 0){
					errmsg =Messages.getString("AddMapFileDialog.chkLib.InvalidDsn");		
 					return ;
				}
			}
			
			// The line being checked is itself in pasteList, so one match is expected; two or more
			// mean the same type, repository and dataset were pasted more than once.
			int cnt = 0; 
			for (int i=0;i < pasteList.size();i++){
	 			String[] spmitem = pasteList.get(i).split(",");
 				fileType = spmitem[0];
 				repository = spmitem[1];
 				dataset = spmitem[2]; 
				if( addFileType.equals(fileType)
 				        && addRepository.equals(repository)
   				    && addDataset.equals(dataset)
  				        ) {
			      cnt++;
 				} 
	   		}
			if (cnt > 1){
				errmsg = Messages.getString("PasteMapFilesDialog.errorMessage.DuplicateDataset");
				return ;
 			}
			// Any match in spmList means the entry already exists in the list.
			for (int i=0;i < spmList.size();i++){
	 			String[] spmitem = spmList.get(i).split(",");
 				fileType = spmitem[0];
 				repository = spmitem[1];
 				dataset = spmitem[2]; 
				if( addFileType.equals(fileType)
 				        && addRepository.equals(repository)
   				    && addDataset.equals(dataset)
  				        ) {
			      errmsg = Messages.getString("PasteMapFilesDialog.errorMessage.DuplicateDataset");
  			      return ;
 				} 
	   		}
			
		} 
		
 
	}
	/**
	 * Returns an empty string when every character is a letter, a digit in any position but the
	 * first, or $, # or @; otherwise returns the invalid-name message with varname appended. For
	 * example, "A1$" passes while "1AB" and "A-B" fail. An empty value passes.
	 */
	private String chkIbmName(String val,String varname){
		String errmsg = "";
		   char[] chars=val.toCharArray();
		   for (int x = 0; x < chars.length; x++) {
			    char c = chars[x];
			    if ((c>='a' && c<='z')|| (c>='A' && c<='Z')) {
 			    } else if ((c >= '0' && c <= '9')) {
			    	if (x <= 0){
 			    		errmsg = Messages.getString("AddMapFileDialog.chkIbmName.Invalid") + varname;
 			    		return errmsg;
			     	}
			    } else if (c == '$' || c == '#' || c == '@') {
  			    } else {
			    	errmsg = Messages.getString("AddMapFileDialog.chkIbmName.Invalid") + varname;
			    	return errmsg;
			    }
		    } 
		 return errmsg;	
	}

	/**
	 * Writes the mandatory-field message into the shared errmsg when val is empty and returns
	 * errmsg in both cases, so for a present value it returns whatever errmsg already held.
	 */
	private String chkMandatory(String val,String varname){
		if (val.length() <= 0) {
		    errmsg = Messages.getString("AddMapFileDialog.errorMessage.Mandatory")+ varname;
 		 }
		return errmsg;	
 
	}


	private void showMessage(String msgtype,String title, String message) {
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(shell, title, message);
		} else {
			MessageDialog.openInformation(shell, title, message);
		}
	}
	@Override
	public int getShellStyle() {
		return SWT.SYSTEM_MODAL | SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.TITLE | SWT.RESIZE;
	}
	private void logMessage(char loglevel, String logstr) {
		System.out.println("PasteMapFilesDialog - " + logstr);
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
		} 
  	}
	
	/**
	 * Captures the current lists, so the job writes into the lists that existed when it was
	 * scheduled. initLibsDirs replaces the lists rather than clearing them, so a job started
	 * before a radio switch only updates the old lists.
	 */
	public  void runValidateDirsLibsJob() {
		final List<String> dirsList = this.dirsList;
		final List<String> libsList = this.libsList;

		Job job0 = new Job(Messages.getString("PasteMapFilesDialog.Job.Title.ValidateDirsLibs")) {
     		  public IStatus run(IProgressMonitor monitor) {

     			  monitor.beginTask(Messages.getString("PasteMapFilesDialog.Job.Task.DirsLIbs"), 100);  
     			  try {
      			    int rc = 0;
			        String[] itemArr;
					String[] commandarr = new String[1];
					monitor.subTask(Messages.getString("PasteMapFilesDialog.Job.SubTask.ValidateDirsLibs"));
 					// Rows that already carry a local error, and so have four fields, are not sent
 					// to the host.
 					if (spmListType.equals("A03")){
						for (int i=0;i < dirsList.size(); i++){
				 			itemArr =  dirsList.get(i).split(",");
				 			if (itemArr.length <= 3){
								dirsLibsData = itemArr[2];
					 			dirsLibsCommand = "VALIDATE HFSDIRS";
					 			// The command is the verb, a comma, and the data between bars; the
					 			// directory /u/a is sent as "VALIDATE HFSDIRS,|/u/a|".
					 			commandarr[0] = dirsLibsCommand + ",|" + dirsLibsData + "|";
			 					System.out.println("Running " + commandarr[0]);
						     	byte[] bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
								ByteBuffer respbb = ByteBuffer.wrap(bRespBuffer);
								CorePlugin.getDefault().session.checkResponse();
								rc = CorePlugin.getDefault().session.getReturnCode();
								// On a nonzero return code, the first line of the session's reason
								// becomes the row's fourth field, which loadDirs then shows with
								// the red image.
								if (rc != 0){
									dirsList.set(i,itemArr[0]+","+
											itemArr[1]+","+
											itemArr[2]+","+
 											CorePlugin.getDefault().session.getReason().split("\n")[0]);
  								}
				 			}

						} 
 					} else {
						for (int i=0;i < libsList.size(); i++){
				 			itemArr = libsList.get(i).split(",");
 				 			if (itemArr.length <= 3){
 						 			dirsLibsCommand = "VALIDATE SPM";
 						 			// A dataset with a space is sent with the VPAM type: the first
 						 			// space becomes a slash and the remaining spaces are removed,
 						 			// so "A.B C" is sent as A.B/C. Any other name is sent in
 						 			// quotes, as 'A.B'.
 						 			String dirDataset = itemArr[2].replace("'","").trim();
 						 			String zosDatasetType = SpmConstants.ZOSDATASETTYPE_DIRSLIBS;
 						 			if (dirDataset.contains(" ")){
 						 			    zosDatasetType = SpmConstants.ZOSDATASETTYPE_VPAM;
 						 			    dirDataset =  dirDataset.replaceFirst(" ", "/");
 						 			    dirDataset =  dirDataset.replace(" ","");
 						 			} else {
 						 				dirDataset = "'" + dirDataset + "'";
 						 			}
 						 			// The data is wrapped in spaces inside the bars, as "
 						 			// TYPE=value ".
 						 			dirsLibsData = " " + zosDatasetType + "=" + dirDataset + " ";

									commandarr[0] = dirsLibsCommand + ",|" + dirsLibsData + "|";
			 						System.out.println("Running " + commandarr[0]);
							     	byte[] bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
									ByteBuffer respbb = ByteBuffer.wrap(bRespBuffer);
									CorePlugin.getDefault().session.checkResponse();
									rc = CorePlugin.getDefault().session.getReturnCode();
									 
 									if (rc != 0) {
 										libsList.set(i,itemArr[0]+","+
 												itemArr[1]+","+
 												itemArr[2]+","+
 												CorePlugin.getDefault().session.getReason().split("\n")[0]);
 									} 
				 			}
						}
      					
					}
  						
 				  } catch (Exception ex) {
					// An exception stops the loop, but the job still returns OK_STATUS, so the
					// table shows the rows as validated up to that point.
					System.out.println("Directories/Libraries Validate Exception: " + ex);
			 		} 
			 	 
       			monitor.worked(100);
       			monitor.done();          
       			
       			return Status.OK_STATUS;
 				  
			  }
			};
 

	            // done runs off the UI thread, so the reload is posted with asyncExec, and it runs
	            // whatever the job's result.
	            job0.addJobChangeListener(new JobChangeAdapter() {
	                public void done(IJobChangeEvent event) {
	                    if (event.getResult().isOK()){
	                        System.out.println("Job completed successfully");
	                    } else {
 	                        System.out.println("Job did not complete successfully");
	                    }
 		        		  Display.getDefault().asyncExec(new Runnable() {
			        		    public void run() {
			        		    	System.out.println("SPM Validate rc is " + zosconnect.getConnectRc());
			        		    	// Skips the reload when the dialog closed while validation was
			        		    	// running, since the table and images are disposed by then.
			        		    	if (libsTable.isDisposed() || imgstoplightred.isDisposed()) return;
					                if (spmListType.equals("A03")){
					                	loadDirs();
					                } else {
					                	loadLibs();
					                }
     		        		    }
			        		  });
         			}
	            });
			 
 			job0.schedule();

 		} 
	/**
	 * Builds fresh lists from pasteList on every call, running the local checks on each line. For
	 * A03, every row gets the id activeStc plus a dash, followed by the default reqnum when global
	 * directories are chosen or the selected observation's reqnum otherwise. For example,
	 * activeStc S1 and a formatted reqnum R give rows such as "S1-R,00,/u/a,".
	 */
	private void initLibsDirs(){

		this.dirsList = null;
		this.libsList = null;
		this.dirsList = new ArrayList<String>();
		this.libsList = new ArrayList<String>();
		if (spmListType.equals("A03")){

			this.idReqNum =   CorePlugin.getDefault().activeStc + "-";
			if (this.globalDirsRadio.getSelection()){
				this.idReqNum = this.idReqNum + CorePlugin.getDefault().constants.reqdefault;
 			} else {
 				this.idReqNum = this.idReqNum    + this.selReqnum;
 			}

		}

		String[] dirArr;
		String[] libArr;
  		for (int i=0;i < pasteList.size();i++){
   			errmsg = "";
   			String spmListType = this.spmListType;
 			if (spmListType.equals("A03")){
				dirArr = pasteList.get(i).split(",");
				dirArr[2] = dirArr[2].replace("\r", "").replace("\n", "").replace("'", "").trim();
			    chkDir(dirArr[2]);
	 			// Every pasted directory gets search sequence 00.
	 			this.dirsList.add(this.idReqNum + ",00," + dirArr[2]+","+errmsg);
  			} else {
				libArr = pasteList.get(i).split(",");
				// The checks run in order and stop at the first failure, so a line with an unknown
				// file type never reaches the repository or dataset checks.
				chkFileType(libArr[0]);
				if (errmsg.length() <= 0){
					chkRepository(libArr[1]);
				}
				if (errmsg.length() <= 0){
  					chkLib(libArr[2],libArr[0],libArr[1]);
				}
  				// The pasted line is upper-cased before the error is appended, so the table and
  				// the host see the dataset name in upper case, while chkLib compared it in its
  				// original case.
  				this.libsList.add(pasteList.get(i).toUpperCase() + ","+errmsg);
			}

		}
	}
 	/**
 	 * Releases the two status images; called from okPressed, cancelPressed and the dialog area's
 	 * dispose listener.
 	 */
 	public void dispose() { 
   		imgstoplighttransparent.dispose();
  		imgstoplightred.dispose();
		}
  }
