/*
 * Collects one new mapping entry and checks it against the host before the dialog closes. When
 * spmListType is "A03" the entry is a directory; for any other type it is a dataset or
 * blank-separated profile path, together with a file type and a repository. okPressed copies the
 * widget values into the public add* fields, and chkComplete sends them to chkA03 or chkA04A05.
 * Those methods normalize the input, check for empty values, qualifier format and duplicates in
 * spmList, then set dirsLibsCommand and dirsLibsData and start runValidateDirsLibsJob. The job
 * pings the host and sends the command through the plugin session. Its completion listener, back
 * on the UI thread, closes the dialog with OK only when the session return code is zero.
 */
package com.lanvovik.core.dialogs.spm;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;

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
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Builds both the library group and the directory group, but only one is laid out at a time.
 * Callers read the result from the public add* fields, dirsLibsCommand and dirsLibsData after the
 * dialog closes with OK.
 */
public class AddMapFileDialog extends Dialog
{

	Constants constants = new Constants();
	SpmConstants spmconstants = new SpmConstants();
	ZosConnect zosconnect = new ZosConnect( );
	/**
	 * Supplies parallel arrays of file type values and labels, and of repository values and
	 * labels. Entry 0 of each value array becomes the default, so each array must be non-empty.
	 */
	ISpmConstantsExtension spmconstantsext;

	Composite content;
	Shell shell;
	Button okButton;
	Button settingsButton;
	
	TableViewer tableviewer;
	Table table;
	
	TableViewer dirsViewer;
	Table dirsTable;
	
	private Composite dirslibsRadios;
	private Composite mappingComp;
	private Group dirsGroup;
	private Group libsGroup;
	
	// List Source
	private Button measurementDirsRadio;
	private Button globalDirsRadio;
	private Button listSource;

	// Directories
	private Text dirText;
	private Text charCount;	
	
	// Source Library Lists
	private Combo fileTypeList;
	private Combo repositoryList;
	private Text datasetText;
	private Text memberText;
	private Button a04LibsRadio;
	private Button a05LibsRadio;
	
	/**
	 * okPressed fills these from the widgets, then chkA03 or chkA04A05 normalizes them in place,
	 * so after OK they hold the trimmed, quote-stripped (and, for datasets, upper-cased) form.
	 */
	public String addFileType;
	public String addRepository;
	public String addDataset;
	public String addMember;
	public boolean addPersonalList;
	public boolean addGlobalDirs;
	public String addDir;
	
	/**
	 * These initial values are replaced in the constructor by the first entries supplied by the
	 * extension.
	 */
	public String defaultFileType		= spmconstants.FILETYPE_LISTING;
	public String defaultRepository		= spmconstants.REPOSITORY_OTHER;
	public String defaultDataset		= "";

	private String fileType = "";
	private String repository = "";

	public String member = ""; 

	/**
	 * Set just before the validation job is scheduled. The job reads them when it runs and builds
	 * the request as command + ",|" + data + "|".
	 */
	public String dirsLibsCommand = "";
	public String dirsLibsData = "";
	
	/**
	 * Shared by all check methods; an empty string means no error so far. chkComplete clears it
	 * first and shows it if it is non-empty afterwards.
	 */
	String  errmsg = "";
	
	boolean buttonclicked = false;
	
	private List<String> datasetsList = new ArrayList<String>();	
	private List<String> dirsList = new ArrayList<String>();
	
	String styleDelimiter1 = "[|]";
	Pattern s1             = Pattern.compile(styleDelimiter1);	
	
	/**
	 * "A03" selects directory mode, with the directory group shown and chkA03 used; any other
	 * value selects library mode.
	 */
	String spmListType = "";
	
	/**
	 * createDirsGroup reads defaultIdReqnum and defaultDir when the dialog area is built.
	 * createLibsGroup reads defaultDataset the same way. Set them after construction and before
	 * open for them to take effect.
	 */
	public String defaultIdReqnum 	= "";
	public String defaultDir 		= "";
	/**
	 * Each entry is a comma-separated string with at least three fields. In directory mode field 0
	 * is the id-request key and field 2 the directory; otherwise the fields are file type,
	 * repository and dataset.
	 */
	private List<String> spmList = new ArrayList<String>();
	/**
	 * Stays empty unless the four-argument constructor is used. In directory mode with the
	 * measurement radio chosen, it forms the part of the duplicate key after "activeStc-".
	 */
	private String selReqnum = "";
	
	public AddMapFileDialog( Shell parentShell, String spmListType, List spmList ) {
		
		super( parentShell );
		
		shell = parentShell;
		
		spmconstantsext = CorePlugin.getDefault().getSpmConstantsExtension( );
				
		defaultFileType = spmconstantsext.getFileTypes()[0];
		defaultRepository = spmconstantsext.getRepositories()[0];

		this.spmListType = spmListType;
		this.spmList = spmList;
		
		fileType = defaultFileType;
		repository = defaultRepository;
		
	}
	
	/**
	 * For A03: selReqnum is the caller's formatted request number of the selected observation,
	 * which keys a measurement directory.
	 */
	public AddMapFileDialog( Shell parentShell, String spmListType, List spmList, String selReqnum ) {
		
		this( parentShell, spmListType, spmList );
		
		this.selReqnum = selReqnum;
	}
		
	@Override
	protected void configureShell( Shell newShell ) {
		super.configureShell( newShell );
		newShell.setText( Messages.getString( "AddMapFileDialog.ShellTitle" ) );
		newShell.setImage( CorePlugin.getDefault( ).productextension.getDialogShellImage( ) );
	}

	/**
	 * Sets the parent's layout to one column, which assumes the parent uses a GridLayout.
	 */
	protected Control createDialogArea( Composite parent ) {
		content = parent;
		
		((GridLayout)content.getLayout( )).numColumns = 1;

		GridData contentData = new GridData( SWT.FILL, SWT.CENTER, true, false, 1, 1);
		content.setLayoutData( contentData );
		
		// Read again here, not only in the constructor. A caller that changes defaultFileType or
		// defaultRepository after construction then gets that value preselected by
		// setFileTypeSelect and setRepositorySelect.
		fileType = defaultFileType;
		repository = defaultRepository;
		
		mappingComp = new Composite( content, SWT.NONE );
    	GridData gd = new GridData(SWT.FILL, SWT.TOP, false, true);
    	mappingComp.setLayoutData( gd );
    	mappingComp.setLayout( new GridLayout(1, false ) );
    	
    	// Both groups are always created. The dirs group starts with exclude set, so the libs
    	// group alone takes space until showDirsGroup swaps them.
    	createLibsGroup( );
    	createDirsGroup( );
    	
		// In directory mode the focus stays on dirText, which createDirsGroup focused.
		if( spmListType.equals( "A03" ) )
			showDirsGroup( );
		else 
			datasetText.setFocus( );
		
    	return parent;
	}

	private void showDirsGroup( ) {
		
		// Setting exclude removes a group from the GridLayout size calculation; hiding it without
		// exclude would still leave its blank space. layout(false) then repositions the children
		// without flushing cached sizes.
		GridData dirsGridData = ( GridData ) dirsGroup.getLayoutData( );
		dirsGridData.exclude = false;
		dirsGroup.setVisible( true );
		
		dirsGridData = ( GridData ) libsGroup.getLayoutData( );
		dirsGridData.exclude = true;
		libsGroup.setVisible( false );
		
		mappingComp.layout( false );
	}
	
	private void createLibsGroup( ) {
		
		String libsGroupText	= Messages.getString( "AddMapFileDialog.GroupLabel.Libs" );
		// The "#stc" placeholder in the message text is replaced by the active STC name.
		libsGroupText 			= libsGroupText.replace("#stc", CorePlugin.getDefault().activeStc );
		
    	libsGroup = new Group( mappingComp, SWT.NONE );
    	libsGroup.setText( libsGroupText );
    	GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
    	libsGroup.setLayoutData( gd );
    	libsGroup.setLayout(new GridLayout(5,  false ));
    	
    	Label spmInstructionsLabel = new Label( libsGroup, SWT.WRAP );
    	spmInstructionsLabel.setText( Messages.getString( "AddMapFileDialog.Label.LibsInstructions" ) );
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 5, 1);
		gd.minimumHeight = 5;
		gd.minimumWidth  = 250;
		spmInstructionsLabel.setLayoutData( gd );
		
    	Label listSourceLabel = new Label( libsGroup, SWT.WRAP);
    	listSourceLabel.setText( Messages.getString( "AddMapFileDialog.Label.LibsListSource" ) );
    	gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1 );
    	listSourceLabel.setLayoutData( gd );
    	
    	a04LibsRadio = new Button( libsGroup, SWT.RADIO );
    	a04LibsRadio.setText( Messages.getString( "AddMapFileDialog.Radio.PersonalLibs" ));
    	gd = new GridData( SWT.BEGINNING, SWT.CENTER, false, false, 1, 1 );
		a04LibsRadio.setLayoutData( gd );
		a04LibsRadio.addSelectionListener( new SelectionAdapter( ) {
			public void widgetSelected( SelectionEvent e ) {
				
			}
		} );
		// Only the radio matching spmListType is selected, and the other is disabled. In directory
		// mode both are disabled and unselected, so addPersonalList ends up false.
		if( spmListType.equals( "A04" ) )
			a04LibsRadio.setSelection( true );
		else
			a04LibsRadio.setEnabled( false );
		
    	a05LibsRadio = new Button( libsGroup, SWT.RADIO );
    	a05LibsRadio.setText( Messages.getString( "AddMapFileDialog.Radio.CommonLibs" ));
    	a05LibsRadio.setSelection( false );
    	gd = new GridData( SWT.BEGINNING, SWT.CENTER, false, false, 3, 1 );
    	gd.horizontalIndent = 10;
		a05LibsRadio.setLayoutData( gd );
		a05LibsRadio.addSelectionListener( new SelectionAdapter( ) {
			public void widgetSelected( SelectionEvent e ) {
				
			}
		} );		
		if( spmListType.equals( "A05" ) )
			a05LibsRadio.setSelection( true );
		else
			a05LibsRadio.setEnabled( false );

    	Label fileTypeLabel = new Label( libsGroup, SWT.NONE );
    	fileTypeLabel.setText( Messages.getString( "AddMapFileDialog.Label.FileType") );
    	gd = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
    	fileTypeLabel.setLayoutData( gd );
    	
    	fileTypeList = new Combo( libsGroup, SWT.READ_ONLY );

    	// Each combo item shows a label and stores the raw value under the key of its index as a
    	// string ("0", "1", ...). The label array must be at least as long as the value array.
    	for( int i = 0; i < spmconstantsext.getFileTypes( ).length; i++ )
    	{
    		fileTypeList.setData( String.valueOf( i ), spmconstantsext.getFileTypes( )[ i ] );
    		fileTypeList.add( spmconstantsext.getFileTypeLabels( )[ i ] );
    	}
    	
    	// Selects the item whose stored value equals fileType. If none matches, the combo has no
    	// selection, getSelectionIndex returns -1, and the lookup of key "-1" in okPressed yields
    	// null.
    	setFileTypeSelect( );
    	
    	gd = new GridData( SWT.BEGINNING, SWT.CENTER, false, false, 1, 1 );
		fileTypeList.setLayoutData( gd );
		
		Label repositoryLabel = new Label( libsGroup, SWT.NONE );
		repositoryLabel.setText( Messages.getString( "AddMapFileDialog.Label.Repository") );
		gd = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		gd.horizontalIndent = 10;
		repositoryLabel.setLayoutData( gd );
		
		repositoryList = new Combo( libsGroup, SWT.READ_ONLY );

		for( int i = 0; i < spmconstantsext.getRepositories( ).length; i++ )
    	{
    		repositoryList.setData( String.valueOf( i ), spmconstantsext.getRepositories( )[ i ] );
    		repositoryList.add( spmconstantsext.getRepositoryLabels( )[ i ] );
    	}
		
		setRepositorySelect( );
		
    	gd = new GridData( SWT.BEGINNING, SWT.CENTER, false, false, 2, 1 );
		repositoryList.setLayoutData( gd );
		
    	Label datasetLabel = new Label( libsGroup, SWT.WRAP );
    	datasetLabel.setText( Messages.getString( "AddMapFileDialog.Label.DatasetName" ) );
		gd = new GridData( SWT.BEGINNING, SWT.CENTER, false, false, 1, 1 );
		// With the Aaserver option the label text changes and its width is fixed at 125, so the
		// longer text wraps.
		if( spmconstantsext.getIncludeAaserver( ) )
		{
			datasetLabel.setText( Messages.getString( "AddMapFileDialog.Label.DatasetNameAaserver" ) );
			gd.widthHint = 125;
		}
		
		datasetLabel.setLayoutData( gd );
		
		datasetText = new Text( libsGroup, SWT.BORDER );

		datasetText.setText( defaultDataset );
		
		gd = new GridData( SWT.BEGINNING, SWT.CENTER, true, false, 4, 1 );
		gd.widthHint = 350;
		datasetText.setLayoutData( gd );
		
		datasetText.addKeyListener( new KeyListener(){
                    public void keyPressed(KeyEvent e){
                    	
                    }
                    public void keyReleased(KeyEvent e){
                    	
                    }
        } );
	        
		// Normalizes the typed dataset to trimmed upper case when the field loses focus; chkA04A05
		// upper-cases it again in case OK was pressed first.
		datasetText.addFocusListener( new FocusAdapter(){
            public void focusLost(FocusEvent e){
            	datasetText.setText( datasetText.getText( ).trim( ).toUpperCase( ) );
            }
        } );

	}
	
	private void createDirsGroup( )
	{
		String dirsGroupText	= Messages.getString( "AddMapFileDialog.GroupLabel.Dirs" );
		dirsGroupText 			= dirsGroupText.replace("#stc", CorePlugin.getDefault().activeStc );
		
    	dirsGroup = new Group( mappingComp, SWT.NONE );
    	dirsGroup.setText( dirsGroupText );
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd.exclude = true;
    	dirsGroup.setLayoutData( gd );
    	dirsGroup.setLayout(new GridLayout(5,  false ));
    	
    	Label pathInstructionsLabel = new Label( dirsGroup, SWT.WRAP );
    	pathInstructionsLabel.setText( Messages.getString( "AddMapFileDialog.Label.DirsInstructions" ) );
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 5, 1);
		gd.minimumHeight = 2;
		pathInstructionsLabel.setLayoutData( gd );
		
	    Label listSourceLabel = new Label( dirsGroup, SWT.WRAP);
	    listSourceLabel.setText(Messages.getString( "AddMapFileDialog.Label.DirsListSource")); 
	    gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1);
	    listSourceLabel.setLayoutData(gd);
	    
	    measurementDirsRadio = new Button( dirsGroup, SWT.RADIO );
	    measurementDirsRadio.setText( Messages.getString( "AddMapFileDialog.Radio.MeasurementDirs"));
    	// The two radio conditions are complementary, so exactly one radio starts selected. Global
    	// is chosen when defaultIdReqnum ends with the default request number.
    	if( !defaultIdReqnum.endsWith(CorePlugin.getDefault().constants.reqdefault ) )
    		measurementDirsRadio.setSelection( true );
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1 );
		gd.horizontalIndent = 10;
		measurementDirsRadio.setLayoutData( gd );
		measurementDirsRadio.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    	
	    	}
	    });
	    
	    globalDirsRadio = new Button( dirsGroup, SWT.RADIO );
	    globalDirsRadio.setText(Messages.getString( "AddMapFileDialog.Radio.GlobalDirs"));
	    if( defaultIdReqnum.endsWith( CorePlugin.getDefault().constants.reqdefault ) )
	    	globalDirsRadio.setSelection( true );
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1 );
		gd.horizontalIndent = 10;
		globalDirsRadio.setLayoutData( gd );
		globalDirsRadio.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    	}
	    });
	    
		dirText = new Text( dirsGroup, SWT.WRAP | SWT.BORDER );
	    dirText.setText( defaultDir ); 
	    // Limits the directory to 150 characters.
	    dirText.setTextLimit(150);
	    dirText.setFocus( );
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		// computeTrim for a 25-pixel client area returns the full widget size including the
		// border, and its height becomes the height hint.
		Rectangle trim = dirText.computeTrim( 0, 0, 0, 25 );
		gd.heightHint = trim.height;
	    dirText.setLayoutData( gd );
	    dirText.addKeyListener( new KeyListener(){
            public void keyPressed(KeyEvent e){
            	
            }
            // Updates the counter after each key release. charCount starts blank, so a preset
            // defaultDir shows no count until the first key.
            public void keyReleased(KeyEvent e){
            	String cnt = Integer.toString(dirText.getCharCount( ) );
            	charCount.setText( cnt );            	
            }
		} );
	        
		dirText.addFocusListener( new FocusAdapter( ){
			public void focusLost(FocusEvent e)
			{
			}
        } );
	    
	    Label charCountLabel = new Label( dirsGroup, SWT.NONE );
	    charCountLabel.setText( Messages.getString( "AddMapFileDialog.Label.Chars" ) );
	    gd = new GridData( SWT.END, SWT.CENTER, true, false, 4, 1 );  
	    charCountLabel.setLayoutData( gd );
	    
	    charCount = new Text( dirsGroup, SWT.BORDER );
	    charCount.setText( "" );
	    charCount.setEditable( false );
	    gd = new GridData( SWT.END, SWT.CENTER, false, false, 1, 1 );
	    gd.widthHint = 25;
	    charCount.setLayoutData( gd );
	    
	}
	
	@Override
	protected void createButtonsForButtonBar( Composite parent )
	{
		// The buttons go into a new composite inside the content area, not into the parent button
		// bar composite.
		Composite client = new Composite( content, SWT.NONE );
		GridLayout layout = new GridLayout( 2, false );
		GridData gd = new GridData( SWT.RIGHT, SWT.CENTER, true, false, 2, 1 );
		client.setLayoutData( gd );
		client.setLayout( layout );
		okButton = createButton( client, IDialogConstants.OK_ID, Messages.getString( "AddMapFileDialog.Button.Text.Ok" ), true );
		createButton( client, IDialogConstants.CANCEL_ID, Messages.getString( "AddMapFileDialog.Button.Text.Cancel" ), false );
		buttonclicked = false;
	}
	
	/**
	 * super.okPressed is not called, so OK never closes the dialog here. Closing happens only in
	 * the job listener when host validation returns zero. Widgets from both groups are read, and
	 * the check path for the current mode uses only its own fields.
	 */
	@Override
	public void okPressed( )
	{

		addPersonalList = a04LibsRadio.getSelection( );
		addFileType 	= ( String )fileTypeList.getData( String.valueOf( fileTypeList.getSelectionIndex( ) ) );
		addRepository 	= ( String )repositoryList.getData( String.valueOf( repositoryList.getSelectionIndex( ) ) );
		addDataset 		= datasetText.getText( );
	
		addGlobalDirs   = globalDirsRadio.getSelection( );
		addDir 		= dirText.getText( );
		
		chkComplete( );
	
	}
	
	@Override
	public void cancelPressed( ) {
		// set return code for the dialog
		setReturnCode( Dialog.CANCEL );
		// close the dialog
		close( );
	}
	
	/**
	 * A true result means only that the local checks passed and the validation job was scheduled.
	 * The host result arrives later, asynchronously.
	 */
	public boolean chkComplete( )
	{
		boolean isComplete = true;
		
		errmsg = "";
		
		if( spmListType.equals( "A03" ) )
		{
			if( ! chkA03() )
				isComplete = false;
		}
		else
		if( ! chkA04A05( ) )				
			isComplete = false;
		
		// Shows local check failures here; host-side failures are reported by the job listener.
		if( errmsg.length( ) > 0 )
			showMessage( "error", Messages.getString( "AddMapFileDialog.ShellTitle" ),	errmsg );
		
		return isComplete;
		
	}
	
	private boolean chkA03( )
	{
		boolean isValid = true;
				
		// Strips CR, LF and single quotes. For example, "'/u/x'" followed by a newline becomes
		// "/u/x".
		addDir = addDir.replace("\r", "").trim();
		addDir = addDir.replace("\n", "").trim();
		
		addDir = addDir.replace("'", "").trim();
		
		// Validate mandatory directory
		errmsg = chkMandatory( addDir, Messages.getString( "AddMapFileDialog.Label.Directory" ) );
		if( errmsg.length( ) > 0)
			return false;
		
		// With activeStc "ABC" and selReqnum "123" the key is "ABC-123". A duplicate needs both
		// the key and the directory to match exactly, case-sensitively.
		String idReqNum = CorePlugin.getDefault().activeStc + "-";
		if( addGlobalDirs )
			idReqNum += CorePlugin.getDefault().constants.reqdefault;
		else
			idReqNum += selReqnum;
		
		for( int i = 0; i < spmList.size( ); i++ )	{
			String[] spmitem = spmList.get( i ).split( "," );
			String spmidReqNum = spmitem[0];
			String spmdir = spmitem[2];
			
			if( idReqNum.equals( spmidReqNum ) && addDir.equals( spmdir ) ) {
				errmsg = Messages.getString( "AddMapFileDialog.errorMessage.DuplicateDirectory" );
				break;
			}
				
		}
		
		if( errmsg.length( ) > 0 )	{
			isValid = false;
			return isValid;
		}
		
		// Returns true once the job is scheduled; the dialog stays open until the job listener
		// decides.
		dirsLibsData = addDir;
		dirsLibsCommand = "VALIDATE HFSDIRS";
		runValidateDirsLibsJob( );
				
		return isValid;
	}
	private boolean chkA04A05( )
	{
		boolean isValid = true;
	
		// Validate mandatory library
		addDataset = addDataset.toUpperCase( );
		addDataset = addDataset.replace("\r", "").trim();
		addDataset = addDataset.replace("\n", "").trim();
		errmsg = chkMandatory( addDataset, Messages.getString( "AddMapFileDialog.Label.DatasetName" ) );
		
		if( errmsg.length( ) > 0)
			return false;
			
		// Any double quote rejects the name outright.
		if( addDataset.indexOf( "\"" ) >= 0 )
		{
			errmsg = Messages.getString( "AddMapFileDialog.chkLib.InvalidDsn" );
			return false;
		}
						
		// Checked on a quote-stripped copy, so "'.A.B'", "A.B." and "A..B" are all rejected for
		// their empty qualifiers.
		String chkDataset = addDataset.replace("'", "").trim();
		if( ( chkDataset.endsWith( "." ) ) || ( chkDataset.startsWith( "." ) ) || ( chkDataset.indexOf( ".." ) >= 0 ) )
		{
			errmsg = Messages.getString( "AddMapFileDialog.chkLib.InvalidDsn" );
			return false;
		}
		
		// validate library qualifiers
		addDataset = addDataset.replace("'", "").trim();
		String tok = ".";
		String zosDatasetType = SpmConstants.ZOSDATASETTYPE_DIRSLIBS;
		String dirDataset = addDataset;
		// A blank marks a VPAM profile path. The first blank becomes a slash and later blanks are
		// dropped, so "A.B C" is sent as A.B/C and its tokens are split on the blank as well as
		// dots.
		if (addDataset.contains(" ")) {
			// a VPAM file supplied as profile path: adjust the request file info
			tok = " .";
			zosDatasetType = SpmConstants.ZOSDATASETTYPE_VPAM;
			dirDataset = dirDataset.replaceFirst(" ", "/");
			dirDataset = dirDataset.replace(" ", "");
		} else {
			// no blank in input, it is a dataset: enclose within single quotes
			dirDataset = "'" + dirDataset + "'";
		}
		// StringTokenizer treats each character of tok as a delimiter and skips empty tokens. For
		// the profile path "A.B C" with " ." it yields A, B and C.
		StringTokenizer st = new StringTokenizer(addDataset,tok);
		String libext = "";
		
		while ( st.hasMoreTokens() )
		{
		    libext = st.nextToken();
		    
		    // Each qualifier may hold at most 8 characters; "ABCDEFGHI" (9) is rejected.
		    if( libext.length( ) > 8 )
			{
				errmsg = Messages.getString( "AddMapFileDialog.chkLib.InvalidDsn" );
				return false;
			}
			// Any chkIbmName message is replaced by the generic invalid-name message.
			errmsg = chkIbmName( libext, Messages.getString( "AddMapFileDialog.Label.DatasetName" ) );
			if( errmsg.length( ) > 0)
			{
				errmsg = Messages.getString( "AddMapFileDialog.chkLib.InvalidDsn" );
				return false;
			}
		
		}
				
		// The local fileType and repository shadow the fields of the same names only inside this
		// loop. Entries are compared as stored, against the upper-cased, quote-stripped
		// addDataset.
		for( int i = 0; i < spmList.size( ); i++ )
		{
			String[] spmitem = spmList.get( i ).split( "," );
			String fileType = spmitem[0];
			String repository = spmitem[1];
			String dataset = spmitem[2];
			
			if( addFileType.equals( fileType ) 
				&& addRepository.equals( repository )
				&& addDataset.equals( dataset ) )
			{
				errmsg = Messages.getString( "AddMapFileDialog.errorMessage.DuplicateDataset" );
				return false;
			}
				
		}
		
		// For "A.B" the data is a blank, then ZOSDATASETTYPE_DIRSLIBS, "=", "'A.B'" and a blank.
		// For "A.B C" the type is ZOSDATASETTYPE_VPAM with value A.B/C. The job wraps it as
		// "VALIDATE SPM,|" + data + "|".
		dirsLibsData = " " + zosDatasetType + "=" + dirDataset + " ";
		dirsLibsCommand = "VALIDATE SPM";
		runValidateDirsLibsJob( );
		
		// errmsg is still empty here because scheduling the job does not set it; host errors go
		// through the listener's own message box.
		if( errmsg.length( ) > 0) {
			isValid = false;
		}
		
		return isValid;
	}
	
	/**
	 * Letters are allowed anywhere, digits anywhere but first, and otherwise only '$', '#' and
	 * '@'. "A1$" passes; "1ABC" and "A-B" fail. The local errmsg shadows the field, so this method
	 * leaves the shared field untouched.
	 */
	private String chkIbmName( String val, String varname )
	{
		
			String errmsg = "";
			
			char[] chars = val.toCharArray();
			
			for (int x = 0; x < chars.length; x++) {
				char c = chars[x];
				if ((c < 'a' || c > 'z') 	// lower case
				   && (c < 'A' || c > 'Z')) // upper case
				{	
					if (c >= '0' && c <= '9') {
						if (x <= 0) {
							// invalid first character, digit
							errmsg = Messages.getString( "AddMapFileDialog.chkIbmName.Invalid" ) + varname;
							return errmsg;
						}
					} else {
						// not a digit: only dollar, pound and '@' are allowed
						if (c != '$' && c != '#' && c != '@') {
							errmsg = Messages.getString( "AddMapFileDialog.chkIbmName.Invalid" ) + varname;
							return errmsg;
							
						}					
					}
				}
			}
			
			return errmsg;
	}
	
	/**
	 * Only sets the shared errmsg field when val is empty. It always returns that field, so
	 * callers must clear errmsg beforehand to get an empty result for a filled value.
	 */
	private String chkMandatory( String val, String varname )
	{
			if( val.length( ) <= 0 )
				errmsg = Messages.getString( "AddMapFileDialog.errorMessage.Mandatory" ) + varname;

			return errmsg;
	}
		
	/**
	 * "error" in any letter case opens an error box; any other type opens an information box.
	 */
	private void showMessage( String msgtype, String title, String message )
	{
		if( msgtype.equalsIgnoreCase( "error" ) )
	    	MessageDialog.openError(	shell, title, message );
		else
			MessageDialog.openInformation(	shell, title, message );
    }
    
	/**
	 * A system-modal, resizable dialog with minimize and maximize buttons.
	 */
	@Override
	public int getShellStyle()
	{
		return SWT.SYSTEM_MODAL 
			| SWT.DIALOG_TRIM
			| SWT.MIN
			| SWT.MAX
		    | SWT.RESIZE;
	}
	
	/**
	 * Echoes to standard output and forwards to the plugin log: 'I' for info, 'E' for error, 'W'
	 * for warn, and any other character for debug.
	 */
	private void logMessage( char loglevel, String logstr ){
		System.out.println( "AddMapFileDialog - " + logstr );
		switch( loglevel )
		{
		case 'I':
			CorePlugin.getDefault().log.info( logstr );
			break;
		case 'E':
			CorePlugin.getDefault().log.error( logstr );
			break;
		case 'W':
			CorePlugin.getDefault().log.warn( logstr );
			break;
		default:
			CorePlugin.getDefault().log.debug( logstr ); 
		}
	}
	
	/**
	 * The loop does not stop at a match, so if two items store the same value, the last one is
	 * selected.
	 */
	private void setFileTypeSelect( )
	{
		for( int i = 0; i < fileTypeList.getItemCount( ); i++ )
		{
			if( fileType.equals( ( String )fileTypeList.getData( String.valueOf( i ) ) ) )
				fileTypeList.select( i ); 
		}
	}
	
	private void setRepositorySelect( )
	{
		for( int i = 0; i < repositoryList.getItemCount( ); i++ )
		{
			if( repository.equals( ( String )repositoryList.getData( String.valueOf( i ) ) ) )
				repositoryList.select( i ); 
		}
	}
	
	/**
	 * Schedules a background job and returns at once; callers get no result from this method.
	 */
	public void runValidateDirsLibsJob( )
	{
	
		final Job validateJob = new Job( Messages.getString( "AddMapFileDialog.Job.Title.ValidateDirsLibs" ) ) {
			public IStatus run( IProgressMonitor monitor ){
		
				monitor.beginTask( Messages.getString( "AddMapFileDialog.Job.Task.DirsLIbs" ), 100 );
		
				// A local data source ends the job at once with cancel; the listener then reports
				// a lost connection.
				if( CorePlugin.getDefault( ).getPreferenceStore( ).getString( "dataSource" ).compareToIgnoreCase( "local" ) == 0 )
					return Status.CANCEL_STATUS;
				
				monitor.subTask( Messages.getString( "AddMapFileDialog.Job.SubTask.Ping" ) );
	    		// A nonzero connect return code after the ping also ends the job with cancel,
	    		// without sending the command.
	    		zosconnect.pingZos(  monitor );
				
				if( zosconnect.getConnectRc( ).intValue( ) != 0 )
					return Status.CANCEL_STATUS;
							
				monitor.subTask( Messages.getString( "AddMapFileDialog.Job.SubTask.ValidateDirsLibs" ) );
				
				try
				{
					
					byte[] bRespBuffer;
					String[] commandarr = new String[1];
					// For example, "VALIDATE HFSDIRS" with data "/u/x" becomes "VALIDATE
					// HFSDIRS,|/u/x|".
					commandarr[0] = dirsLibsCommand + ",|" + dirsLibsData + "|";
					System.out.println( "Running " + commandarr[0] );
					bRespBuffer = CorePlugin.getDefault().session.doCmdResp( commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
					
					ByteBuffer.wrap( bRespBuffer );
								
					// The outcome is read afterwards from session.getReturnCode and getReason, not
					// from the returned bytes.
					CorePlugin.getDefault().session.checkResponse( );
					
				} catch(Exception ex) {
					System.out.println( "Directories/Libraries Validate Exception: " + ex );
				}
				
				monitor.worked( 100 );
				monitor.done( );
				
				if( CorePlugin.getDefault().session.getReturnCode( ) == 0 )
		        	return Status.OK_STATUS;
				else
					return Status.CANCEL_STATUS;
			}
		};
		
		validateJob.addJobChangeListener( new JobChangeAdapter( ) {
			// done runs on a job thread, so the dialog and message work is posted with asyncExec
			// to the display thread, where SWT widgets must be used.
			public void done( IJobChangeEvent event ){
				if ( event.getResult( ).isOK( ) )
					System.out.println( "Job completed successfully" );
				else
					System.out.println( "Job did not complete successfully" );
				Display.getDefault( ).asyncExec( new Runnable( ){
					public void run( ) {
						
						System.out.println( "SPM Validate rc is " + zosconnect.getConnectRc( ) );
						
						// There are three outcomes: a local source or a failed connection gives an
						// info message and switches to local; return code 0 closes with OK;
						// anything else shows the reason and keeps the dialog open.
						if( CorePlugin.getDefault( ).getPreferenceStore( ).getString( "dataSource" ).compareToIgnoreCase( "local" ) == 0
								| zosconnect.getConnectRc( ).intValue( ) != 0 )
						{	
							showMessage( "info", Messages.getString( "AddMapFileDialog.MessageDialog.infoTitle.AddMapFile" ),
									Messages.getString( "SpmRepository.MessageDialog.infoMessage.RemoteConnectionLost" )
									+ Messages.getString( "SpmRepository.MessageDialog.infoMessage.ReConnect" ) );
							
				    		zosconnect.setConnectLocal( );
						
						} else if( CorePlugin.getDefault().session.getReturnCode( ) == 0 )
						{
							setReturnCode( Dialog.OK );
							close( );
						
						} else {

							// Shows only the first line of the reason, so "ERR\nmore" becomes
							// "ERR". A reason that starts with a newline is shown whole, because
							// index 0 fails the > 0 test.
							String msgstr = CorePlugin.getDefault().session.getReason( );
							int linebrkidx = CorePlugin.getDefault().session.getReason( ).indexOf( "\n" );
							if( linebrkidx > 0 )
								msgstr = msgstr.substring( 0, linebrkidx );
							showMessage( "error", Messages.getString( "AddMapFileDialog.MessageDialog.infoTitle.AddMapFile" ),	msgstr );
							
						}
					}
				} );
			}
		} );
		
		validateJob.schedule( );

		
	}
	
}
