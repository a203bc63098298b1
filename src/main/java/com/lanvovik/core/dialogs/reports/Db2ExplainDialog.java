/*
 * Shows a read-only, two-tab dialog of DB2 explain details for one report request. The constructor
 * calls getSqlData, which builds a file path from preferences, stcid, reqnum, the platform locale
 * and rptid, reads that UTF-8 file, and hands each non-empty line to extractSql. extractSql turns
 * tagged values into the parallel lists sqltags and sqlvalues. JFace later calls configureShell
 * and createDialogArea, whose two inner composites look values up by tag name to fill text fields
 * and check boxes. close disposes the title image before closing the dialog.
 */
package com.lanvovik.core.dialogs.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Extends TitleAreaDialog so that a title and an information message sit above the tab folder
 * built in createDialogArea.
 */
public class Db2ExplainDialog extends TitleAreaDialog 
{
	Constants 	constants = new Constants();
	
	Composite content;
	Shell shell;
	Composite client;
	/**
	 * Both tab titles are resolved from the message bundle once, when the instance is created.
	 */
	private final String Ti1_TITLE = Messages.getString("Db2ExplainDialog.TabTitle.T1.SqlInfo");
	private final String Ti2_TITLE = Messages.getString("Db2ExplainDialog.TabTitle.T2.SqlText");
	private CTabFolder tf;
	private CTabItem items,ti1,ti2;
	private Composite ti1client;
	/**
	 * Kept as fields so the anonymous selection listeners in SqlInformation can read and reset
	 * each check box.
	 */
	Button db2V8CompatButton,storedProcSqlButton,stmtInPkgButton,sqlTextOutputButton,stmtOpenFetchCloseButton;
	private Composite ti2client;
	Text textViewerSql;
	String reportLocation="";
	public String stcid="";
	public String rptid="";
	public String reportTitle="";
	/**
	 * Used as-is, through its string form, as a directory name in getSqlData; sreqnum holds the
	 * formatted form.
	 */
	public Integer reqnum=0;
	String sreqnum ="";
	Cursor arrowCursor;
	String styleDelimiter1="[|]"; 
	/**
	 * The character class matches a single literal | character.
	 */
	Pattern s1=Pattern.compile(styleDelimiter1); 
	String errorTitle="",errorMsg="",errmsg="";
	/**
	 * Collects the value of the element being read, across several lines if needed; extractSql
	 * replaces it with a new builder after each closing tag.
	 */
	StringBuilder sql =new StringBuilder();
	/**
	 * Name of the element being read; empty means the next non-empty line has to open a new
	 * element.
	 */
	String tag="";
	/**
	 * Parallel lists: the value for sqltags.get(i) is sqlvalues.get(i), so both are only appended
	 * together in extractSql.
	 */
	public List<String> sqltags=new ArrayList<String>();
	public List<String> sqlvalues=new ArrayList<String>();

	/**
	 * Created when the instance is initialised and released by dispose, which close calls; SWT
	 * images hold native resources until disposed.
	 */
	Image imgRptGreen = 
		AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/msGreen.gif").createImage();
	
	/**
	 * Field initialisers, including the lists and the builder, run before this body, so getSqlData
	 * can fill them here.
	 */
	public Db2ExplainDialog(Shell parentShell, String stcid,int reqnum, String rptid, String rpttitle)
	{
		super(parentShell); 
		shell = parentShell;
		this.stcid=stcid;
		this.reqnum=reqnum;
		// Formats reqnum with the shared decimal format from the plugin's constants.
		sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(reqnum);
		this.rptid=rptid;
		reportTitle = Messages.getString("Db2ExplainDialog.ShellTitle");
		// The bundle text carries a #rptid placeholder, which is replaced by the display title
		// rpttitle rather than by the rptid key.
		reportTitle = reportTitle.replace("#rptid", rpttitle);
		// Must run in the constructor so that sqltags and sqlvalues are filled before JFace calls
		// createDialogArea, which reads them directly.
		getSqlData();
	}

	@Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(reportTitle);
    	newShell.setImage(imgRptGreen); 
    	// Size and position are fixed in pixels; the resize and maximize styles from getShellStyle
    	// still let the user change them.
    	newShell.setSize(600,500);
    	newShell.setLocation(125, 50);
    	makeActions();
    }

    protected Control createDialogArea(Composite parent) 
    {
     	content=parent;
        // Registers the help context id, made from the product extension's help plugin id plus a
        // fixed suffix, on the dialog area.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(content, CorePlugin.getDefault().productextension.getHelpPluginId()+".dialogs_Db2ExplainContext" );
     	((GridLayout)(content.getLayout())).numColumns = 1;
    	tf = new CTabFolder(content, 16779264);
    	// Grabs space in both directions so the tab folder grows with the dialog.
    	tf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    	tf.addSelectionListener(new SelectionAdapter(){
	        public void widgetSelected(SelectionEvent e){
	        }
    	});
    	ti1 = new CTabItem(tf,SWT.BORDER);
    	ti1.setText(Ti1_TITLE);
    	// The first tab is created first, so it is the one shown when the dialog opens.
    	ti1.setControl(new SqlInformation(tf,SWT.NONE));       
        ti2= new CTabItem(tf,SWT.BORDER);
        ti2.setText(Ti2_TITLE);
        ti2.setControl(new SqlText(tf,SWT.NONE));
  
        setTitle(Messages.getString("Db2ExplainDialog.Title"));
        setMessage(Messages.getString("Db2ExplainDialog.ShellMessage"),IMessageProvider.INFORMATION);
      	
        // Returns the parent itself instead of a new child composite, so the tab folder sits
        // directly in the title area dialog's composite.
        return parent;
    }

	/**
	 * Left empty so the button bar gets no OK or Cancel buttons.
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
	}		
		
	/**
	 * Builds the first tab: a read-only grid of labelled fields and check boxes, each filled from
	 * the tag lists.
	 */
	class SqlInformation extends Composite
	{
		public SqlInformation(Composite c, int style)
		{
			super(c, SWT.NO_BACKGROUND);

	      	this.setLayout(new FillLayout());
	        ti1client = new Composite (this, SWT.SINGLE);
	        // Four columns give each row either one label with a text spanning three cells, or two
	        // label and text pairs where the second label is indented by 10.
	        GridLayout layout = new GridLayout(4,false);
	        GridData gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
	        gd4.minimumWidth = 0;
	        ti1client.setLayout(layout);
		    
		    Label targetSystemLabel = new Label(ti1client, SWT.NONE);
		    targetSystemLabel.setText(Messages.getString("Db2ExplainDialog.Label.TargetSystem"));
		    GridData gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    targetSystemLabel.setLayoutData(gd);
		    Text targetSystemText = new Text(ti1client, SWT.NONE);
		    // Each lookup needs its tag to have been read from the file; if it is missing, indexOf
		    // returns -1 and get throws, and the tab cannot be built.
		    targetSystemText.setText(sqlvalues.get(sqltags.indexOf("TARGET_SYSTEM")));
		    targetSystemText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,3,1);
		    targetSystemText.setLayoutData(gd);
	
		    Label db2SubsystemLabel = new Label(ti1client, SWT.NONE);
		    db2SubsystemLabel.setText(Messages.getString("Db2ExplainDialog.Label.Db2Subsystem"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    db2SubsystemLabel.setLayoutData(gd);
		    Text db2SubsystemText = new Text(ti1client, SWT.NONE);
		    db2SubsystemText.setText(sqlvalues.get(sqltags.indexOf("DB2_SUBSYSTEM")));
		    db2SubsystemText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,1,1);
		    db2SubsystemText.setLayoutData(gd);
	
		    Label db2VersionLabel = new Label(ti1client, SWT.NONE);
		    db2VersionLabel.setText(Messages.getString("Db2ExplainDialog.Label.Db2Version"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    gd.horizontalIndent=10;
		    db2VersionLabel.setLayoutData(gd);
		    Text db2VersionText = new Text(ti1client, SWT.NONE);
		    db2VersionText.setText(sqlvalues.get(sqltags.indexOf("DB2_VERSION")));
		    db2VersionText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,1,1);
		    db2VersionText.setLayoutData(gd);
		    
		    Label planNameLabel = new Label(ti1client, SWT.NONE);
		    planNameLabel.setText(Messages.getString("Db2ExplainDialog.Label.PlanName"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    planNameLabel.setLayoutData(gd);
		    Text planNameText = new Text(ti1client, SWT.NONE);
		    planNameText.setText(sqlvalues.get(sqltags.indexOf("PLAN_NAME")));
		    planNameText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,3,1);
		    planNameText.setLayoutData(gd);
	
		    Label dbrmNameLabel = new Label(ti1client, SWT.NONE);
		    dbrmNameLabel.setText(Messages.getString("Db2ExplainDialog.Label.DbrmName"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    dbrmNameLabel.setLayoutData(gd);
		    Text dbrmNameText = new Text(ti1client, SWT.NONE);
		    dbrmNameText.setText(sqlvalues.get(sqltags.indexOf("DBRM")));
		    dbrmNameText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,1,1);
		    dbrmNameText.setLayoutData(gd);
	
		    Label consistencyTokenLabel = new Label(ti1client, SWT.NONE);
		    consistencyTokenLabel.setText(Messages.getString("Db2ExplainDialog.Label.ConsistencyToken"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    gd.horizontalIndent=10;
		    consistencyTokenLabel.setLayoutData(gd);
		    Text consistencyTokenText = new Text(ti1client, SWT.NONE);
		    consistencyTokenText.setText(sqlvalues.get(sqltags.indexOf("CONSISTENCY_TOKEN")));
		    consistencyTokenText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,1,1);
		    consistencyTokenText.setLayoutData(gd);
	
		    Label collIdLabel = new Label(ti1client, SWT.NONE);
		    collIdLabel.setText(Messages.getString("Db2ExplainDialog.Label.Collid"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    collIdLabel.setLayoutData(gd);
		    Text collIdText = new Text(ti1client, SWT.NONE);
		    collIdText.setText(sqlvalues.get(sqltags.indexOf("COLLID")));
		    collIdText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,3,1);
		    collIdText.setLayoutData(gd);
		    
		    // An empty label spanning all four columns with a height hint of 5 acts as a vertical
		    // gap between field groups.
		    Label spacer2=new Label(ti1client,SWT.NONE);
		    spacer2.setText("");
			gd = new GridData(SWT.BEGINNING, SWT.TOP, false,false, 4, 1);
			gd.heightHint=5;
			spacer2.setLayoutData(gd);
		    
		    Label staticDynamicLabel = new Label(ti1client, SWT.NONE);
		    staticDynamicLabel.setText(Messages.getString("Db2ExplainDialog.Label.StaticDynamic"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    staticDynamicLabel.setLayoutData(gd);
		    Text staticDynamicText = new Text(ti1client, SWT.NONE);
		    // Shows the static text by default and switches to the dynamic text only when the
		    // DYNAMIC_SQL value equals "true", ignoring case.
		    staticDynamicText.setText(Messages.getString("Db2ExplainDialog.Text.StaticDynamic.Static"));
		    if(sqlvalues.get(sqltags.indexOf("DYNAMIC_SQL")).equalsIgnoreCase("true"))
		    {
		    	staticDynamicText.setText(Messages.getString("Db2ExplainDialog.Text.StaticDynamic.Dynamic"));			    	
		    }
		    staticDynamicText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,1,1);
		    staticDynamicText.setLayoutData(gd);
	
		    Label dynamicRuleLabel = new Label(ti1client, SWT.NONE);
		    dynamicRuleLabel.setText(Messages.getString("Db2ExplainDialog.Label.DynamicRule"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    gd.horizontalIndent=10;
		    dynamicRuleLabel.setLayoutData(gd);
		    Text dynamicRuleText = new Text(ti1client, SWT.NONE);
		    dynamicRuleText.setText(sqlvalues.get(sqltags.indexOf("DYNAMIC_RULES")));
		    dynamicRuleText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,1,1);
		    dynamicRuleText.setLayoutData(gd);
		    
		    Label stmtNumberLabel = new Label(ti1client, SWT.NONE);
		    stmtNumberLabel.setText(Messages.getString("Db2ExplainDialog.Label.PrecompilerStmtNumber"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    stmtNumberLabel.setLayoutData(gd);
		    Text stmtNumberText = new Text(ti1client, SWT.NONE);
		    stmtNumberText.setText(sqlvalues.get(sqltags.indexOf("STATEMENT_NUMBER")));
		    stmtNumberText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,1,1);
		    stmtNumberText.setLayoutData(gd);
	
		    Label sectNumberLabel = new Label(ti1client, SWT.NONE);
		    sectNumberLabel.setText(Messages.getString("Db2ExplainDialog.Label.DbrmSectionNumber"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    gd.horizontalIndent=10;
		    sectNumberLabel.setLayoutData(gd);
		    Text sectNumberText = new Text(ti1client, SWT.NONE);
		    sectNumberText.setText(sqlvalues.get(sqltags.indexOf("SECTION_NUMBER")));
		    sectNumberText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,1,1);
		    sectNumberText.setLayoutData(gd);
	
		    Label qualifierLabel = new Label(ti1client, SWT.NONE);
		    qualifierLabel.setText(Messages.getString("Db2ExplainDialog.Label.Qualifer"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    qualifierLabel.setLayoutData(gd);
		    Text qualifierText = new Text(ti1client, SWT.NONE);
		    qualifierText.setText(sqlvalues.get(sqltags.indexOf("QUALIFIER")));
		    qualifierText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,1,1);
		    qualifierText.setLayoutData(gd);
		    
		    Label delimiterLabel = new Label(ti1client, SWT.NONE);
		    delimiterLabel.setText(Messages.getString("Db2ExplainDialog.Label.StringDelimiter"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    gd.horizontalIndent=10;
		    delimiterLabel.setLayoutData(gd);
		    Text delimiterText = new Text(ti1client, SWT.NONE);
		    delimiterText.setText(sqlvalues.get(sqltags.indexOf("STRING_DELIM")));
		    delimiterText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,1,1);
		    delimiterText.setLayoutData(gd);
		    
		    Label pathLabel = new Label(ti1client, SWT.NONE);
		    pathLabel.setText(Messages.getString("Db2ExplainDialog.Label.Path"));
		    gd = new GridData(GridData.BEGINNING,SWT.TOP,false, false,1,1);
		    pathLabel.setLayoutData(gd);
		    Text pathText = new Text(ti1client, SWT.NONE);
		    pathText.setText(sqlvalues.get(sqltags.indexOf("PATH")));
		    pathText.setEditable(false);
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,3,1);
		    pathText.setLayoutData(gd);
		    
		    Label spacer3=new Label(ti1client,SWT.NONE);
		    spacer3.setText("");
			gd = new GridData(SWT.BEGINNING, SWT.TOP, false,false, 4, 1);
			gd.heightHint=5;
			spacer3.setLayoutData(gd);
		    
		    // The check boxes below only display values: each click is undone right away.
		    db2V8CompatButton = new Button(ti1client, SWT.CHECK);
		    db2V8CompatButton.setText(Messages.getString("Db2ExplainDialog.Text.Db2V8Compat"));
		    // Each box is checked only when its tag value equals "true", ignoring case; any other
		    // value leaves it unchecked.
		    if(sqlvalues.get(sqltags.indexOf("DB2_V8_COMPAT")).equalsIgnoreCase("true"))
		    {
		    	db2V8CompatButton.setSelection(true);
		    }
		    // Spanning two of the four columns puts two check boxes in each row.
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,2,1);
		    db2V8CompatButton.setLayoutData(gd);
		    db2V8CompatButton.addSelectionListener(new SelectionAdapter() 
		    	{
			        public void widgetSelected(SelectionEvent e) 
			        {
			        	// SWT has already toggled the box when this runs, so setting the opposite
			        	// state puts back the value loaded from the file.
			        	if(db2V8CompatButton.getSelection())
			        	{
						    db2V8CompatButton.setSelection(false);
			        	}
			        	else
			        	{
						    db2V8CompatButton.setSelection(true);
			        	}
			        }
		    	});

		    storedProcSqlButton = new Button(ti1client, SWT.CHECK);
		    storedProcSqlButton.setText(Messages.getString("Db2ExplainDialog.Text.StoredProcSql"));
		    if(sqlvalues.get(sqltags.indexOf("STORED_PROC_SQL")).equalsIgnoreCase("true"))
		    {
		    	storedProcSqlButton.setSelection(true);
		    }
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,2,1);
		    gd.horizontalIndent=10;
		    storedProcSqlButton.setLayoutData(gd);
		    storedProcSqlButton.addSelectionListener(new SelectionAdapter() 
		    	{
			        public void widgetSelected(SelectionEvent e) 
			        {
			        	if(storedProcSqlButton.getSelection())
			        	{
			        		storedProcSqlButton.setSelection(false);
			        	}
			        	else
			        	{
			        		storedProcSqlButton.setSelection(true);
			        	}
			        }
		    	});

		    stmtInPkgButton = new Button(ti1client, SWT.CHECK);
		    stmtInPkgButton.setText(Messages.getString("Db2ExplainDialog.Text.StmtInPkg"));
		    if(sqlvalues.get(sqltags.indexOf("STMT_IN_PKG")).equalsIgnoreCase("true"))
		    {
		    	stmtInPkgButton.setSelection(true);
		    }
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,2,1);
		    stmtInPkgButton.setLayoutData(gd);
		    stmtInPkgButton.addSelectionListener(new SelectionAdapter() 
		    	{
			        public void widgetSelected(SelectionEvent e) 
			        {
			        	if(stmtInPkgButton.getSelection())
			        	{
			        		stmtInPkgButton.setSelection(false);
			        	}
			        	else
			        	{
			        		stmtInPkgButton.setSelection(true);
			        	}
			        }
		    	});

		    sqlTextOutputButton = new Button(ti1client, SWT.CHECK);
		    sqlTextOutputButton.setText(Messages.getString("Db2ExplainDialog.Text.SqlTextOutput"));
		    if(sqlvalues.get(sqltags.indexOf("SQL_TEXT_OUTPUT")).equalsIgnoreCase("true"))
		    {
		    	sqlTextOutputButton.setSelection(true);
		    }
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,2,1);
		    gd.horizontalIndent=10;
		    sqlTextOutputButton.setLayoutData(gd);
		    sqlTextOutputButton.addSelectionListener(new SelectionAdapter() 
		    	{
			        public void widgetSelected(SelectionEvent e) 
			        {
			        	if(sqlTextOutputButton.getSelection())
			        	{
			        		sqlTextOutputButton.setSelection(false);
			        	}
			        	else
			        	{
			        		sqlTextOutputButton.setSelection(true);
			        	}
			        }
		    	});

		    stmtOpenFetchCloseButton = new Button(ti1client, SWT.CHECK);
		    stmtOpenFetchCloseButton.setText(Messages.getString("Db2ExplainDialog.Text.StmtOpenFetchClose"));
		    if(sqlvalues.get(sqltags.indexOf("STMT_OFC")).equalsIgnoreCase("true"))
		    {
		    	stmtOpenFetchCloseButton.setSelection(true);
		    }
		    // The last check box spans all four columns, so it takes a row of its own.
		    gd = new GridData(SWT.FILL, SWT.TOP, true, false,4,1);
		    stmtOpenFetchCloseButton.setLayoutData(gd);
		    stmtOpenFetchCloseButton.addSelectionListener(new SelectionAdapter() 
		    	{
			        public void widgetSelected(SelectionEvent e) 
			        {
			        	if(stmtOpenFetchCloseButton.getSelection())
			        	{
			        		stmtOpenFetchCloseButton.setSelection(false);
			        	}
			        	else
			        	{
			        		stmtOpenFetchCloseButton.setSelection(true);
			        	}
			        }
		    	});
		}
	}


	/**
	 * Builds the second tab: one scrollable, wrapping, read-only text area holding the SQLTEXT
	 * value.
	 */
	class SqlText extends Composite
	{
		public SqlText(Composite c, int style)
		{
			super(c, SWT.NO_BACKGROUND);

	      	this.setLayout(new FillLayout());

	        ti2client = new Composite (this, SWT.SINGLE);
	        GridLayout layout = new GridLayout(1,false);
	        GridData gd4 = new GridData(SWT.FILL, SWT.FILL, false, true);
	        gd4.minimumWidth = 0;
	        ti2client.setLayout(layout);

	        textViewerSql = new Text(ti2client,  SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		    // Like the first tab, this needs an SQLTEXT entry; the value has no line breaks
		    // between source lines because extractSql joins them directly.
		    textViewerSql.setText(sqlvalues.get(sqltags.indexOf("SQLTEXT")));
	        GridData spec = new GridData();
	        spec.horizontalAlignment = GridData.FILL;
	        spec.grabExcessHorizontalSpace = true;
	        spec.verticalAlignment = GridData.FILL;
	        spec.grabExcessVerticalSpace = true;
	        textViewerSql.setLayoutData(spec);
		    textViewerSql.setEditable(false);
	        // A system color is owned by the display, so it is not disposed with the dialog.
	        Color bg = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	        textViewerSql.setBackground(bg);
		}
	}

	private void makeActions()
	{
		
	}
	
	/**
	 * Adds minimize, maximize and resize to the normal dialog trim.
	 */
	public int getShellStyle()
	{
		return SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.RESIZE;
	}
	
	/**
	 * Fills sqltags and sqlvalues from the report's explain file; if the file is missing or
	 * reading fails, the lists keep whatever was read so far.
	 */
	public void getSqlData()
	{
		String sqlLine="";
		BufferedReader sqlrdr = null;
		File sqlFile=null;
		String d2 = File.separator;

		IPreferenceStore preferenceStore = CorePlugin.getDefault().getPreferenceStore();
		// For example, with stcid "S1", reqnum 7, locale en_US and rptid "R2", the path ends in
		// S1/7/en_US/R2-db2.txt, with the platform separator used after the reports folder.
		sqlFile = new File(preferenceStore.getString("coreDataPath") +
				CorePlugin.getDefault().productextension.getReportsFolder()+ 
				d2 + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId")+
				d2 + stcid + d2 + reqnum + d2 + Platform.getNL() + d2 + rptid + "-db2.txt");
		// When the file does not exist, nothing is read and both lists stay empty.
		if(sqlFile.exists())
		{
			try
			{
				sqlrdr = new BufferedReader(new InputStreamReader(
					new FileInputStream(sqlFile.getAbsolutePath()),
					"UTF-8")); 
				try
				{
				// readLine strips line endings; blank lines are skipped because extractSql reads
				// the tag name from the first characters of a line.
				while ((sqlLine = sqlrdr.readLine())!= null)
				{
					if(sqlLine.length()>0)
					{
						extractSql(sqlLine);
					}
				}
				}
				finally
				{
					// Closing in finally releases the file even when a read throws; the
					// IOException is then caught and ignored below.
					sqlrdr.close();
				}
			}
			catch (IOException ignore1)
			{
			
			}
		}
	}	
	
	// Collects the text between <TAG> and </TAG>, possibly over several lines, into sqltags/sqlvalues.
	private void extractSql(String sqlLine)
	{
		// The open and close tags are rebuilt from the tag field on every call, so a value can run
		// over several lines.
		String stag="",etag="";
		
		// A new element starts only when no tag is open; the line must then begin with "<" at
		// index 0 and contain ">", since the name is cut from index 1 up to the first ">".
		if(tag.length()<=0)
		{
			// For "<PLAN_NAME>P1</PLAN_NAME>" the name becomes PLAN_NAME, the open tag is
			// stripped, the close tag is found and stripped, and "P1" is stored under PLAN_NAME in
			// one call.
			tag=sqlLine.substring(1,sqlLine.indexOf(">"));
		}
		// A line starting with "<>" yields an empty name and is dropped without changing any
		// state.
		if(tag.length()<=0)
		{
			return; // bad line
		}
		
		stag = "<"+tag+">";
		etag = "</"+tag+">";
				
		if(sqlLine.indexOf(stag)>=0)
		{
			// replaceAll treats the tag as a regular expression, which matches literally for tag
			// names made of letters, digits and underscores.
			sqlLine=sqlLine.replaceAll(stag,"");
		}
		System.out.println(sqlLine);
		// Across lines: "<SQLTEXT>SELECT *" stores "SELECT *" in the builder and keeps SQLTEXT
		// open; the next line "FROM T</SQLTEXT>" is not parsed for a name, and the stored value
		// becomes "SELECT *FROM T".
		if(sqlLine.indexOf(etag)>=0)
		{
			sqlLine=sqlLine.replaceAll(etag,"");
			sql.append(sqlLine);
			// The tag and its value are appended together so the two lists stay aligned by index.
			sqltags.add(tag);
			sqlvalues.add(sql.toString());
			sql=null;
			sql=new StringBuilder();
			// Resetting the builder and the tag lets the next non-empty line start a new element.
			tag="";
		}
		else
		{
			// No separator is added, so continued lines are joined directly to the text before
			// them.
			sql.append(sqlLine);
		}
	}
	
	/**
	 * Disposes the image before the dialog closes and returns true whatever super.close returns.
	 */
	@Override
	public boolean close()
	{
		dispose();
		super.close();
		return true;
	}

	/**
	 * Releases the shell image; it is called from close, so the image must not be used after the
	 * dialog closes.
	 */
	public void dispose()
	{
		imgRptGreen.dispose();
	}
}
