package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.ActiveJobsList;
import com.lanvovik.core.data.ExtractorsList;
import com.lanvovik.core.data.ImsActiveJobsList;
import com.lanvovik.core.data.ObservationDetail;
import com.lanvovik.core.data.PidInfo;
import com.lanvovik.core.data.ScheduleList;
import com.lanvovik.core.data.StcProperties;
import com.lanvovik.core.data.SysplexList;
import com.lanvovik.core.internal.ColumnSorter;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.internal.VersionCompatibilityExtension;
import com.lanvovik.core.models.ActiveJobsItem;
import com.lanvovik.core.models.ExtractorItem;
import com.lanvovik.core.models.LibsModel;
import com.lanvovik.core.models.ScheduleItem;
import com.lanvovik.core.models.StepsModel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Dialog for creating a new observation, organised in tabs.
 */
public class NewObservationDialog extends TitleAreaDialog {

	ActiveJobsList activejobslist = new ActiveJobsList();
	/**
	 * This list is static, unlike activejobslist, so IMS active jobs persist across dialog
	 * instances.
	 */
	static ImsActiveJobsList imsactivejobslist = new ImsActiveJobsList();
	ScheduleList schedulelist;
	public static ExtractorsList extractorslist;
	SysplexList sysplexlist = new SysplexList();
	public static NewObservationDialogEditor editor;	
	NewObservationDialogMapper mapper;	
	Utilities utilities = new Utilities();
	Constants constants = new Constants();
	ZosConnect zosconnect = new ZosConnect();
	public static StcProperties stcproperties;
	ObservationDetail obsdetail;
	VersionCompatibilityExtension compat = new VersionCompatibilityExtension();
	PidInfo pidinfo = new PidInfo();

	//Passed objects
	public static String reqAction; 
	public static boolean isMass = false;
	String reqnum;
	String seltab;
	public Integer ireqnum;
	public String apaRequest;
	public String apaRequestTitle;
	public String apaParms; 
	public String ownedby; 
	public String validateSystem;
	private String sreqnum="";
	private String jobname = "";
	private String pid = "";
	private boolean extCics;
	private String imsSubsystem = "";
	private String imsplexGroup = "";
	private String imsTrancode = "";
	private String jobSpxSystem = "";
	/**
	 * These are static counters and results for IMS jobs. imsJobResults stays null until a load
	 * assigns it.
	 */
	public static int imsActiveJobCount = 0;
	public static List imsJobResults =  null;
	
	/**
	 * These names are handed to runPing to select which background job runs. DoAllEdits is public
	 * and static so it can be requested from outside this dialog.
	 */
	private String job_imsactivejobslist = "ImsActiveJobsList";
	private String job_activejobslist = "ActiveJobsList";
	private String job_loadactivejobs = "LoadActiveJobs";
	private String job_sysplexlist = "SysplexList";
	public static String job_doalledits = "DoAllEdits";
	private String job_runaparequest = "RunApaRequest";
	private String job_validatedirslibs = "runValidateDirsLibsJob";
	private String job_getpidinfo = "GETPIDINFO";

	//Tab titles
	private final String Ti1_TITLE=Messages.getString("NewObservationDialog.TabTitle.T1.JobInfo"); //$NON-NLS-1$
	private final String Ti2_TITLE=Messages.getString("NewObservationDialog.TabTitle.T2.Options"); //$NON-NLS-1$
	private final String Ti3_TITLE=Messages.getString("NewObservationDialog.TabTitle.T3.MultiSteps"); //$NON-NLS-1$
	private final String Ti4_TITLE=Messages.getString("NewObservationDialog.TabTitle.T4.ActiveJobs"); //$NON-NLS-1$
	private final String Ti5_TITLE=Messages.getString("NewObservationDialog.TabTitle.T5.SubSystems"); //$NON-NLS-1$
	private final String Ti7_TITLE=Messages.getString("NewObservationDialog.TabTitle.T7.Schedule"); //$NON-NLS-1$
	private final String Ti8_TITLE=Messages.getString("NewObservationDialog.TabTitle.T8.SchedOptions"); //$NON-NLS-1$
	private final String Ti9_TITLE=Messages.getString("NewObservationDialog.TabTitle.T9.Criteria"); //$NON-NLS-1$

	Button previewButton;
	Button submitButton;
	Button loadButton;
	Button saveButton;
	
	//T1 Controls
	private Composite ti1client;
	private Composite stepgroup;
	private Label newProcessIdLabel;
	public static Text newProcessId;
	public static Text newJobName;
	private Label newAsidLabel;
	public static Text newAsid;
	public static Combo newSystem;
	private static Button getJobsButton;
	public static Label newActive;
	/**
	 * These are the status texts shown in newActive for a single active job, several selected
	 * jobs, or none.
	 */
	public static String jobActive = "Active";
	public static String jobActiveMulti = "(Active - Multiple Jobs Selected)";
	public static String jobInactive = "Inactive";

	public static Text newStepNbr;
	public static Text newProgName;
	public static Text newStepName;
	public static Text newProcStep;
	public static Text newDescr;
	public static Text newSamples;
	public static Text newDuration;
	public static Text newDelaySampling;
	private Button newRunToEos;
	public static Text newSamplingRate;
	public static Text newNotify;
	public static Text newExpDays;
	public static Text newUssObs;
	public static Text newNotes1;
	public static Text newNotes2;
	public static Text newNotes3;

	//T1 Images
	private Label newProcessIdImage;
	private Label newJobNameImage;
	private Label newAsidImage;
	private Label newSystemImage;
	private Label newStepNbrImage;
	private Label newProgNameImage;
	private Label newStepNameImage;
	private Label newProcStepImage;
	private Label newDescrImage;
	private Label newSamplesImage;
	private Label newDurationImage;
	private Label newDelaySamplingImage;
	private Label newNotifyImage;
	private Label newExpDaysImage;
	private Label newUssObsImage;
	private Label newNotes1Image;
	private Label newNotes2Image;
	private Label newNotes3Image;

	private Button newLibsRadio;
	public static Button newDirsRadio;
	private Table selectedextractorsTable;
	public  TableViewer extractorsViewer;
	public  TableViewer selectedExtractorsViewer;
	private ExtractorItem extractorItem;
	
	//T2 Controls
	private Composite ti2client;
	private Composite ti2imax;
	private Label newDb2iMaxImage;
	private Label newImsiMaxImage;
	private Label newDb2iMaxTypeLabel;
	private Label newImsiMaxTypeLabel;
	private Label newDb2iMaxLabel;
	private Label newImsiMaxLabel;
	public static Text newDb2iMax;
	public static Text newImsiMax;
	
	private Composite ti2arg;
	private Label newArgDsnImage;
	private Label newArgMemImage;
	private Label newArgDsnLabel;
	private Label newArgMemLabel;
	public static Text newArgDsn; 
	public static Text newArgMem; 
	private Label newMqiMaxImage;
	private Label newMqiMaxTypeLabel;
	private Label newMqiMaxLabel;
	public static Text newMqiMax;
		
	//T2 libs and Dirs
	public static LibsModel[] libselements = new LibsModel[10];
	public static Text newDirs;
		
	//T3 Controls
	public static StepsModel[] stepselements = new StepsModel[20];
	StepsModel[] model;
	public static TableViewer newSteps;
	Integer imultijoblimit=0;
	Integer tnewMultijoblimit = 1;
	
	//T4 Controls
	public  TableViewer activeJobsViewer;
	public static TableViewer selectedJobsViewer;
	private ActiveJobsItem activeJobsItem;
	private Group jobsGroup;
	private Group selectedJobsGroup;
	public static Text newPrefix;
	private List results = new ArrayList();

	public String activejobname;
	private Composite activejobsclient;
	private Label newPrefixImage;
	private Table jobsTable;
	private Table selectedjobsTable;

	//T5 Controls
	public static Text newCicsTran;
	public static Text newCicsTranCount;
	private Label newCicsTranImage;
	public static Text newCicsTerm;
	public static Text newCicsTermCount;
	private Label newCicsTermImage;
	public static Text newCicsProg;
	public static Text newCicsProgCount;
	private Label newCicsProgImage;
	
	private Composite cicsimsClient;
	private Composite subsystemsRadios;
	public static Button newCicsRadio;
	public static Button newImsRadio;
	public static Button newDb2Radio;
	private Button newSysCTranCheck;
	private Button newNonCTermCheck;
	private Group imsTransactionsGroup;
	private Group imsMassGroup;
	private Group db2Group;
	private Group cicsTransactionsGroup;
	private Group cicsTerminalsGroup;
	private Group cicsProgramGroup;
	private StyledText cicsInstructionsLabel;

	public static Text newImsTran;
	public static Text newImsProgram;
	public static Text newImsUserid;
	public static Text newImsMassTran;
	public static Text newImsSubsystem;
	public  TableViewer imsActiveJobsViewer;
	private Label imsActiveJobsInstructions;
	public static Table imsJobsTable;
	public static Text newImsplexGroup;
	public static Button newImsSubsystemRadio;
	public static Button newImsplexGroupRadio;
	List<String> imsSubsystemsList = null;

	private Label newImsTranImage;
	private Label newImsProgramImage;
	private Label newImsUseridImage;
	private Label newImsMassTranImage;
	private Label newImsSubsystemImage;
	private Label newImsplexGroupImage;

	String IMSPARM_JOBNAMES = "imsjobnames";
	String IMSPARM_SYSTEMS  = "imssystems";
	String IMSPARM_IMSID    = "imsid";

	public static Button newDb2Program;
	public static Button newDb2Function;
	public static Button newDb2SubsystemRadio;
	public static Button newDb2GroupRadio;
	public static Text newDb2Subsystem;
	public static Text newDb2Schema;
	public static Text newDb2Name;
	private Label newDb2SubsystemImage;
	private Label newDb2SchemaImage;
	private Label newDb2NameImage;
	
	private Group ddfGroup;
	public static Button newDdfRadio;
	public static Text newDb2CorrId;
	public static Text newDb2EndUserId;
	public static Text newDb2WkstnId;
	public static Button newDb2CorrIdIsNull;
	public static Button newDb2EndUserIdIsNull;
	public static Button newDb2WkstnIdIsNull;
	private Label newDb2CorrIdImage;
	private Label newDb2EndUserIdImage;
	private Label newDb2WkstnIdImage;
	
	private Group wasGroup;
	public static Button newWasRadio;
	public static Text newWasReq;
	public static Text newWasApp;
	public static Text newWasOrig;
	public static Text newWasFex;
	public static Button newWasImg;
	public static Button newWasOrigIpadr;
	public static Button newWasOrigHost;
	public static Button newWasOrigJob;
	private Label newWasReqImage;
	private Label newWasAppImage;
	private Label newWasOrigImage;
	private Label newWasOrigTypeImage;
	private Label newWasFexImage;
	
	private Group wlpGroup;
	public static Button newWlpRadio;
	public static Text newWlpReq;
	public static Text newWlpOrig;
	public static Button newWlpOrigIpadr;
	public static Button newWlpOrigHost;
	private Label newWlpReqImage;
	private Label newWlpOrigImage;
	private Label newWlpOrigTypeImage;
	
	//T7 Controls
	public  TableViewer schedViewer;
	private ScheduleItem scheduleItem;
	public static List schedresults = new ArrayList();
	private ColumnSorter schedDatetimeSorter;
	public static boolean addSchedDate = false;

	public static Text newSchdDate;
	public static String initSchdDate;
	public static Text newRepeatInterval;
	public static Text newRepeatTimes;
	public static Button newDaysRadio;
	public static Button newMinutesRadio;
	private Label newSchdDateImage;
	private Label newRepeatTimesImage;
	private Label newRepeatIntervalImage;

	//T8 Controls
	private Composite schedoptionsClient;
	public static Button newMeasureImmediateCheck;
	public static Text newSchdspan;
	public static Text newRunAgainMins;
	public static Text newRunAgainDays;
	public static Text newRunAgainWeeks;
	public static Text newRunAgainFor;
	private Label schdOptionsInstructionsLabel;
	private Label newSchdspanLabel;
	private Label schdspanInstructionsLabel;
	private Label newRunAgainMinsLabel;
	private Label newRunAgainMinsInstr;
	private Label newRunAgainDaysLabel;
	private Label newRunAgainDaysInstr;
	private Label newRunAgainWeeksLabel;
	private Label newRunAgainWeeksInstr;
	private Label repeatInstructionsLabel;
	private Label newRunAgainForLabel;
	private Label newSchdspanImage;
	private Label newRunAgainMinsImage;
	private Label newRunAgainDaysImage;
	private Label newRunAgainWeeksImage;
	private Label newRunAgainForImage;

	public static Text newCpu;
	public static Text newElapsedTime;
	public static Text newExcp;
	private Label newCpuImage;
	private Label newElapsedTimeImage;
	private Label newExcpImage;
	
	//Column Sorters
	private ColumnSorter jobnameSorter;
	private ColumnSorter typeSorter;
	private ColumnSorter jobidSorter;
	private ColumnSorter stepnameSorter;
	private ColumnSorter procstepSorter;
	private ColumnSorter asidSorter;
	private ColumnSorter asidxSorter;
	private ColumnSorter systemSorter;
	private ColumnSorter imsidSorter;
	private ColumnSorter cpuSorter;
	private ColumnSorter sioSorter;
	private ColumnSorter selectedJobnameSorter;
	
	private Composite content;
	private Shell shell;
	private CTabFolder tf;
	private CTabItem items;
	private CTabItem ti1;
	private CTabItem ti2;
	private CTabItem ti3;
	private CTabItem ti4;
	private CTabItem ti5;
	private CTabItem ti6;
	private CTabItem ti7;
	private CTabItem ti8;
	private CTabItem ti9;

	//Fonts and images
	FontRegistry registry = new FontRegistry();
	/**
	 * Display.getCurrent() is null off the UI thread, so the dialog must be constructed on the SWT
	 * display thread or this field initializer throws.
	 */
	Font boldfont = registry.getBold(Display.getCurrent().getSystemFont().getFontData()[0].getName());
	/**
	 * Every instance allocates these four images. Image handles are operating-system resources
	 * that stay held until disposed.
	 */
	Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightTransparent.gif").createImage();
	Image imgstoplightred = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightRed.gif").createImage();
	Image imgstoplightgreen = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightGreen.gif").createImage();
	Image imgstoplightyellow = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightYellow.gif").createImage();
	
	Integer greenLight = 1;
	Integer yellowLight = 2;
	Integer redLight = 9;
	/**
	 * These are sort directions: 1 ascending, 0 unsorted, -1 descending.
	 */
	public static final int ASC = 1;
	public static final int NONE = 0;
	public static final int DESC = -1;
	
	/**
	 * This formats with no decimals, using DecimalFormat's default half-even rounding. For
	 * example, 12.5 gives "12", 13.5 gives "14" and 7.2 gives "7".
	 */
	DecimalFormat df2 = new DecimalFormat("#0");
	
    /**
     * This is true until the tab folder reports its first selection. It is never reset, so only
     * one event per dialog is skipped.
     */
    boolean initialDisplay = true;
    
    private Integer fontSize;
    private long fontDataHeight;
    
    int shellw=850;
    int shellh=725;
    int shellx=125;
    int shelly=50;
    
    int countcolw=35;
    int libscol2w=325; 	int checkedcolw=25;
    
    int jobnamecolw=95; 	int jobidcolw=80; 	int jobtypecolw=45; 	int cpupctcolw=55; 
    int stepnamecolw=90; 	int procstepcolw=80; 	int asidxcolw=55; 	int systemcolw=70; 
    int imsidcolw=50; 	int siocolw=50; 	
   
    int t1labelw=75; 
    int t1label2w=45; 
    int t1label3w=15; 
    int stepgroupw=92;
    
    int extractorscol1w=50;
    int extractorscol2w=175;
    double extractorstableh=1.0;
    int extractorsrows=4;
    
    double t4jobstableh=1.0;
    int t4jobsrows=10;
    double t4seljobstableh=1.0;
    int t4seljobsrows=2;
    
    int cicstrancolw=100;
    double t5cicstrantableh=1.0;
    int t5cicstranrows=13;
    
    int cicstermcolw=100;
    double t5cicstermtableh=1.0;
    int t5cicstermrows=10;
    
    int schedtablecol2w=200;
    int schedtablecol3w=150;
    int t7schddatew=115;
    int t7schedtablerows=10;
    double t7schedtableh=1.0;
    
    int t8runagainminsw=150;
    int t8runagainforw=200;
    int labelw=125;

    String OSenv = "";
    String[] dirslibscommandarr = null;
    String argdsn = "";
    String argmem = "";
    
	/**
	 * This only records the action and request. No observation detail, editor or mapper is set up.
	 */
	public NewObservationDialog(Shell parentShell, String reqaction, String aparequest) {
		super(parentShell);
		// reqAction is static, so each new dialog changes the action seen by every reader of
		// NewObservationDialog.reqAction.
		reqAction = reqaction;
		apaRequest = aparequest;
	}

	public NewObservationDialog(Shell parentShell, String reqaction, String aparequest, ObservationDetail obsdetail) {
		super(parentShell);
		reqAction = reqaction;
		apaRequest = aparequest;
		// Loading the observation in the constructor means reqnum, the mapper and the static lists
		// are ready before configureShell and createDialogArea run.
		initNewObservation(obsdetail);
	}

	// Sets up editor, mapper, schedule and extractor lists from the given observation
	private void initNewObservation(ObservationDetail obsdetail) {
		// The editor, stcproperties, isMass, extractorslist and schedresults are static, so each
		// dialog built through this path replaces whatever the previous instance left in them. Two
		// dialogs open at once share one copy.
		editor = null;
		editor = new NewObservationDialogEditor();
		editor.initNewObservationEditor();
		stcproperties = null;
		stcproperties = CorePlugin.getDefault().getStcProperties();
		isMass = false;
		this.obsdetail = null;
		this.obsdetail = obsdetail;
		mapper = null;
		mapper = new NewObservationDialogMapper(obsdetail);
		mapper.loadNewObservationDetails();
		reqnum = mapper.pme_reqnbr;
		model = mapper.stepsmodel;
		schedulelist = mapper.schedulelist;
		// schedresults is a static list, so it is replaced by the schedule list's results rather
		// than filled.
		schedresults = schedulelist.getSchedResults();
		activejobslist.selectedjobs = new ArrayList();
		extractorslist = null;
		extractorslist = new ExtractorsList(mapper.selectedextractors,reqAction);
		extractorslist.selectedextractors = new ArrayList();
		// A job name of exactly "-" marks the request as mass. isMass was cleared above, so a
		// previous mass dialog does not carry over.
		if (mapper.pme_jobname.equals("-")) {isMass = true;}
		// This dereferences obsdetail, so a null observation fails here even if the mapper
		// accepted it.
		String logstr = "NewObservationDialog constructor:  reqnum is "+obsdetail.getReqnum();
		System.out.println("NewObservationDialog - "+logstr);				
		CorePlugin.getDefault().log.debug(logstr);
	}

	/*
	 * Configures shell
	 */
	@Override
	protected void configureShell(Shell dialogShell) {
		super.configureShell(dialogShell);
		String shelltitle = apaRequestTitle;
		// reqnum must be non-null by now. Only the constructor that loads an ObservationDetail
		// assigns it.
		if (reqnum.length() > 0) shelltitle += " "+reqnum;
		// On Windows the real shell font height is used. Other systems always assume FONT_LARGE
		// and get the large-font sizes whenever FONT_LARGE exceeds FONT_NORMAL.
		OSenv = System.getProperty("os.name").toLowerCase();
		if (OSenv.startsWith("windows")) {
			// This takes the first FontData entry, so the shell font must report at least one.
			fontSize = dialogShell.getFont().getFontData()[0].getHeight();		
		}
		else {
			fontSize = constants.FONT_LARGE;
		}

		// This runs before setLocation and setSize, so any change it makes to shellw, shellh,
		// shellx or shelly is what the shell gets.
		if (fontSize > constants.FONT_NORMAL) { 
			setLargeFontSizes();
		}
		dialogShell.setText(shelltitle); 
		dialogShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
		dialogShell.setLocation(shellx, shelly);
		shell = dialogShell;
		// The default is a fixed 850 by 725 shell placed at 125,50.
		shell.setSize(shellw, shellh);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(dialogShell, CorePlugin.getDefault().productextension.getHelpPluginId()+".dialogs_NewObservationContext"); //$NON-NLS-1$
	}

	/*
	 * Creates contents
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(contents, CorePlugin.getDefault().productextension.getHelpPluginId()+".dialogs_NewObservationContext"); //$NON-NLS-1$
		// apaRequestTitle must be set before the dialog opens. The title is lowercased here, so
		// the template key text matches only if its message is lowercase too.
		String tmptitle = apaRequestTitle.toLowerCase();
		String dialogtitle = Messages.getString("NewObservationDialog.Title.New"); //$NON-NLS-1$
		// The order of checks matters. TNEW and TRIGGER win first, then the three modify actions,
		// and the template title is tested only when no action matched. The single-bar ORs
		// evaluate every comparison, which has no side effects here.
		if (reqAction.equalsIgnoreCase(constants.ACTION_TNEW)) 				dialogtitle = Messages.getString("NewObservationDialog.Title.TNew"); //$NON-NLS-1$
		else if (reqAction.equalsIgnoreCase(constants.ACTION_TRIGGER))		dialogtitle = Messages.getString("NewObservationDialog.Title.Trigger"); //$NON-NLS-1$
		else if ((reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)
			|    (reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY)
			|    (reqAction.equalsIgnoreCase(constants.ACTION_TRIGMODIFY))))
				) 	dialogtitle = Messages.getString("NewObservationDialog.Title.Modify"); //$NON-NLS-1$
		else if (tmptitle.contains(Messages.getString("NewObservationDialog.ActionTitle.Template")))	dialogtitle = Messages.getString("NewObservationDialog.Title.CreateTemplate"); //$NON-NLS-1$
		setTitle(dialogtitle);
		// The instructions line is shown only for non-template requests. Template dialogs keep the
		// default title-area message.
		if (!tmptitle.contains(Messages.getString("NewObservationDialog.ActionTitle.Template"))) { //$NON-NLS-1$
			setMessage(Messages.getString("NewObservationDialog.Instructions"), IMessageProvider.INFORMATION); //$NON-NLS-1$
		}
		return contents;
	}

	/*
	 * Creates dialog area
	 */
	protected Control createDialogArea(Composite parent) {

		content = parent;
		((GridLayout)content.getLayout()).numColumns = 2;
		
		tf = new CTabFolder(content, 16779264);
		tf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2,1));
		
		// On tab change (except the first display) run all edits; the active jobs tab also reloads its jobs
		tf.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This keeps the newly selected tab in the items field, which is reused for the
				// title checks below.
				items = tf.getSelection();
				// The first selection event only clears the flag. Edits start with the second tab
				// change, so the initial tab opens without validation.
				if (initialDisplay) {initialDisplay = false;}
				else {
					// Tabs with empty titles skip all edits.
					if (items.getText().length() > 0) {
						
						// Every named tab change runs the full edit pass, not just the edits for
						// the tab being entered.
						runPing(job_doalledits);

						// On the active jobs tab, its own edits run before the job list reload is
						// requested.
						if (items.getText().equalsIgnoreCase(Ti4_TITLE)) {
							doTi4Edits();
							runPing(job_activejobslist);
						}
					}
				}
			}
		});

		addTabs();
		
		return parent;
	}

}
