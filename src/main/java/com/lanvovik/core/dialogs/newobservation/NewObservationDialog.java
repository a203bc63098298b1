/*
 * Collects the settings of an observation request across a set of tabs, checks them field by
 * field, and turns them into a parameter line that is sent to a remote system. A constructor given
 * an ObservationDetail prepares the shared editor, mapper, schedule list and extractor list;
 * createDialogArea then builds each tab composite and fills its widgets from the mapper's pme_
 * fields. Focus and selection handlers call the doTi…Edits methods, which ask the static editor
 * for an error message and per-field light codes and show them as stoplight images on the fields
 * and the tab headers. Remote work runs as Eclipse jobs started through runPing, which pings first
 * and then dispatches by job name on the UI thread. On OK the dialog validates everything, builds
 * the command line with buildZosParms and submits it in runZosRequest, once for each selected job
 * or IMS subsystem. Most widgets are public static fields, so every instance of the class shares
 * them and the tabs built last own them.
 */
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
import com.lanvovik.core.dialogs.templates.LoadTemplateDialog;
import com.lanvovik.core.dialogs.templates.SaveTemplateDialog;
import com.lanvovik.core.internal.ColumnSorter;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.internal.VersionCompatibilityExtension;
import com.lanvovik.core.models.ActiveJobsItem;
import com.lanvovik.core.models.ExtractorItem;
import com.lanvovik.core.models.ImsActiveJobsItem;
import com.lanvovik.core.models.LibsModel;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.models.ScheduleItem;
import com.lanvovik.core.models.StepsModel;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Dialog for creating a new observation, organised in tabs.
 */
public class NewObservationDialog extends TitleAreaDialog {

	/**
	 * Holds the result of the last active-jobs query together with the jobs the user has picked
	 * from it. initNewObservation swaps in a fresh empty selectedjobs list, so a reload always
	 * starts with nothing picked. The tab 4 tables, getJobName, setJobStatus, buildZosParms and
	 * runZosRequest all read the picked jobs from here, so they must stay in step with the
	 * picked-jobs table.
	 */
	ActiveJobsList activejobslist = new ActiveJobsList();
	/**
	 * Static, so every instance of the dialog shares one IMS jobs list. resetSubsystemVars and the
	 * IMS handlers reinitialise it whenever an IMS field turns red or the subsystem changes;
	 * buildImsParms and loadImsSubsystemsList read its selected results when the request is built
	 * and sent.
	 */
	static ImsActiveJobsList imsactivejobslist = new ImsActiveJobsList();
	/**
	 * Taken from the mapper in initNewObservation, so it stays null until the four-argument
	 * constructor has run. The Schedule tab adds entries to it with the Add to schedule button,
	 * and the static schedresults list mirrors its results after every change.
	 */
	ScheduleList schedulelist;
	/**
	 * Rebuilt on every initNewObservation from the mapper's extractor selection. Because it is
	 * static, the extractor tables, doTi5Edits, buildFeaturesParm and the extractor-dependent
	 * parts of buildZosParms always see the list of the observation loaded most recently,
	 * whichever instance loaded it.
	 */
	public static ExtractorsList extractorslist;
	/**
	 * Filled by runSysplexList in a background job; its parallel sysplexlabelarr and sysplexarr
	 * arrays become, on the UI thread, the items and the per-item data of the system combo on tab
	 * 1.
	 */
	SysplexList sysplexlist = new SysplexList();
	/**
	 * Shared validation state. Each doTi…Edits call first asks it for an error message, then reads
	 * its per-field light codes and validity flags, so a light or flag is only current right after
	 * the matching edits call has run. It is static and rebuilt on every initNewObservation,
	 * including a template load.
	 */
	public static NewObservationDialogEditor editor;	
	/**
	 * Loaded from the observation in initNewObservation; its pme_ fields are the starting values
	 * that every tab constructor copies into its widgets, so a rebuilt tab always starts from the
	 * mapper, not from what was typed before.
	 */
	NewObservationDialogMapper mapper;	
	Utilities utilities = new Utilities();
	Constants constants = new Constants();
	/**
	 * runPing pings the remote side through it; the connect return code it keeps after that ping
	 * decides whether the requested follow-up job runs or the dialog falls back to local mode.
	 */
	ZosConnect zosconnect = new ZosConnect();
	/**
	 * Static copy of the started task properties fetched in initNewObservation. Its flags decide
	 * which rows of tab 2 and tab 5 are shown, whether expiry days are locked, whether USS fields
	 * appear, and how many jobs may be picked.
	 */
	public static StcProperties stcproperties;
	/**
	 * The observation the dialog was opened with; the Load button replaces it with the one chosen
	 * from a template. runZosRequest takes the owning user id from it when building the command.
	 */
	ObservationDetail obsdetail;
	VersionCompatibilityExtension compat = new VersionCompatibilityExtension();
	/**
	 * Filled by runGetPidInfo in a background job and read afterwards on the UI thread, where the
	 * job name, ASID and system it found are copied into tab 1.
	 */
	PidInfo pidinfo = new PidInfo();

	//Passed objects
	public static String reqAction; 
	/**
	 * True while the job name is the single dash that marks a mass observation. initNewObservation
	 * and setupDb2Mass set it, removeDb2Mass clears it, and it steers the ASID, SYSTEMS and IMS
	 * parameters in buildZosParms, the extractor swaps in doTi5Edits, and the loop in
	 * runZosRequest.
	 */
	public static boolean isMass = false;
	/**
	 * Request number from the mapper, empty for a new request. A non-empty value adds the number
	 * to the shell title, makes addTabs run all edits at once, adds REQNUM or TRIGREQLINK to the
	 * command line, and lets tab 4 load the job's current state.
	 */
	String reqnum;
	/**
	 * Title of the tab whose edits doSelTabEdits reruns. addTi1Tab sets it to the first tab, and
	 * doAllEdits sets it to the text of the last tab the folder reported as selected.
	 */
	String seltab;
	public Integer ireqnum;
	/**
	 * Label of the requested action. It prefixes the background request job name, forms the
	 * success or failure message, and is the action passed to the session in execZosRequest for
	 * every action except template modify.
	 */
	public String apaRequest;
	/**
	 * Must be set before the dialog opens: configureShell concatenates it into the title and
	 * createContents and createButtonsForButtonBar lowercase it. A title containing the template
	 * word switches the heading to template creation, drops the instructions and hides Submit.
	 */
	public String apaRequestTitle;
	/**
	 * Command line captured from the session just before the request job runs. For each further
	 * picked job or IMS subsystem, runZosRequest rewrites a copy of the original text and stores
	 * it here before calling execZosRequest again.
	 */
	public String apaParms; 
	/**
	 * Owner user id taken from the observation detail; execZosRequest writes it as the first field
	 * of the EXECSTCCMD command.
	 */
	public String ownedby; 
	/**
	 * Null for a new request; for an existing one it is read from the ObservationsModel matching
	 * the request number and written as the second field of the EXECSTCCMD command.
	 */
	public String validateSystem;
	/**
	 * A space followed by the request number, or empty for a new request, appended to the
	 * background job titles so the progress view names the request.
	 */
	private String sreqnum="";
	/**
	 * Copy of the job name text taken on the UI thread, so the background request job can build
	 * its search string without reading the widget.
	 */
	private String jobname = "";
	/**
	 * Process id copied and trimmed from its field before the lookup job starts; the job passes it
	 * to pidinfo.
	 */
	private String pid = "";
	private boolean extCics;
	/**
	 * IMS subsystem, or "/p" followed by the IMSplex group name, taken from the text fields before
	 * the IMS jobs query starts; cleared again after a successful group query.
	 */
	private String imsSubsystem = "";
	private String imsplexGroup = "";
	private String imsTrancode = "";
	/**
	 * System filter handed to the background queries; getJobSpxSystem turns an empty or All choice
	 * into "*" before it is stored here.
	 */
	private String jobSpxSystem = "";
	/**
	 * Number of checked IMS jobs, static and refreshed after every IMS table change or query. A
	 * value above zero makes buildZosParms send the first subsystem's SYSTEMS and JOBNAMES and
	 * makes runZosRequest repeat the request per IMS subsystem.
	 */
	public static int imsActiveJobCount = 0;
	/**
	 * IMS job results as last loaded; runImsActiveJobsList treats a null here as no IMS jobs found
	 * and shows an error with a red tab 5 light.
	 */
	public static List imsJobResults =  null;
	
	/**
	 * Names compared with equals inside runPing's done handler to choose the follow-up after a
	 * successful ping; a name with no matching branch there runs nothing at all.
	 */
	private String job_imsactivejobslist = "ImsActiveJobsList";
	private String job_activejobslist = "ActiveJobsList";
	private String job_loadactivejobs = "LoadActiveJobs";
	private String job_sysplexlist = "SysplexList";
	/**
	 * Public and static so code outside this dialog can ask for a full edit pass through runPing,
	 * which runs doAllEdits on the UI thread once the ping succeeds.
	 */
	public static String job_doalledits = "DoAllEdits";
	private String job_runaparequest = "RunApaRequest";
	private String job_validatedirslibs = "runValidateDirsLibsJob";
	private String job_getpidinfo = "GETPIDINFO";

	//Tab titles
	private final String Ti1_TITLE=Messages.getString("NewObservationDialog.TabTitle.T1.JobInfo"); //$NON-NLS-1$
	/**
	 * Tab titles come from the message bundle. The folder listener and doSelTabEdits pick which
	 * edits to run by comparing a tab's text with these, ignoring case, so each title must differ
	 * from the others for the right edits to run.
	 */
	private final String Ti2_TITLE=Messages.getString("NewObservationDialog.TabTitle.T2.Options"); //$NON-NLS-1$
	private final String Ti3_TITLE=Messages.getString("NewObservationDialog.TabTitle.T3.MultiSteps"); //$NON-NLS-1$
	private final String Ti4_TITLE=Messages.getString("NewObservationDialog.TabTitle.T4.ActiveJobs"); //$NON-NLS-1$
	private final String Ti5_TITLE=Messages.getString("NewObservationDialog.TabTitle.T5.SubSystems"); //$NON-NLS-1$
	private final String Ti7_TITLE=Messages.getString("NewObservationDialog.TabTitle.T7.Schedule"); //$NON-NLS-1$
	private final String Ti8_TITLE=Messages.getString("NewObservationDialog.TabTitle.T8.SchedOptions"); //$NON-NLS-1$
	private final String Ti9_TITLE=Messages.getString("NewObservationDialog.TabTitle.T9.Criteria"); //$NON-NLS-1$

	/**
	 * These buttons live in a composite placed in the dialog area by createButtonsForButtonBar,
	 * not in the standard JFace button bar.
	 */
	Button previewButton;
	Button submitButton;
	Button loadButton;
	Button saveButton;
	
	//T1 Controls
	private Composite ti1client;
	/**
	 * JobInformation builds the step group in a local variable of the same name, so this field is
	 * not the one assigned there.
	 */
	private Composite stepgroup;
	private Label newProcessIdLabel;
	/**
	 * Many tab 1 widgets are public static so code outside this instance can read them; building
	 * the tabs again, as Load does, replaces them with the new widgets.
	 */
	public static Text newProcessId;
	public static Text newJobName;
	private Label newAsidLabel;
	public static Text newAsid;
	public static Combo newSystem;
	private static Button getJobsButton;
	/**
	 * Its text is the dialog's record of whether the job is active. buildZosParms, hideshowTi8,
	 * the tab 8 check box and setJobStatus compare it with the three strings below, so its text
	 * must always be one of them.
	 */
	public static Label newActive;
	/**
	 * Compared with newActive text by equals or equalsIgnoreCase; the multiple-jobs text counts as
	 * active everywhere, so ACTIVE=Y and RETRYAFTER are sent for it too.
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

	/**
	 * Libraries radio. Its twin, newDirsRadio, is the one buildZosParms tests, so choosing
	 * libraries works by leaving the directories radio unselected.
	 */
	private Button newLibsRadio;
	public static Button newDirsRadio;
	/**
	 * colorExtractor walks the items of this table to gray out and lock extractors that another
	 * selected extractor depends on; the selected-list click handler refuses to remove locked
	 * ones.
	 */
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
	/**
	 * Directory list used instead of the libraries table when the directories radio is chosen;
	 * buildZosParms sends its trimmed text as DIRS, and an empty box sends nothing.
	 */
	public static Text newDirs;
		
	//T3 Controls
	public static StepsModel[] stepselements = new StepsModel[20];
	/**
	 * Steps model taken from the mapper; the multi-step table uses it as input when tab 3 is
	 * built.
	 */
	StepsModel[] model;
	/**
	 * Created only when tab 3 exists. The tab 1 step handlers refresh it only for NEW and MODIFY,
	 * which are exactly the actions that build tab 3.
	 */
	public static TableViewer newSteps;
	/**
	 * Upper bound on checked jobs. ActiveJobs sets it when tab 4 is built, so it stays 0 until
	 * then, and the IMS table uses the same bound.
	 */
	Integer imultijoblimit=0;
	/**
	 * Limit used for template new, which allows a single job.
	 */
	Integer tnewMultijoblimit = 1;
	
	//T4 Controls
	public  TableViewer activeJobsViewer;
	/**
	 * Static viewer of the picked jobs; setJobStatus counts its rows to tell one active job from
	 * several.
	 */
	public static TableViewer selectedJobsViewer;
	private ActiveJobsItem activeJobsItem;
	private Group jobsGroup;
	private Group selectedJobsGroup;
	/**
	 * Job name prefix for the active jobs query; runActiveJobsList sends "*" instead when it is
	 * empty or the editor marked it invalid.
	 */
	public static Text newPrefix;
	/**
	 * Starts empty; both job tables and the IMS table are first given its contents and get real
	 * rows only after a query.
	 */
	private List results = new ArrayList();

	/**
	 * Prefix actually sent to the background query, fixed on the UI thread before the job starts
	 * so the job never reads the widget.
	 */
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
	/**
	 * Static so handlers can show it, hide it and change its layout after the Subsystems tab has
	 * been built.
	 */
	public static Table imsJobsTable;
	public static Text newImsplexGroup;
	public static Button newImsSubsystemRadio;
	public static Button newImsplexGroupRadio;
	/**
	 * Distinct "system,imsid" keys of the checked IMS jobs, rebuilt by loadImsSubsystemsList.
	 * buildZosParms uses the first key, and runZosRequest sends one further request for each
	 * remaining key.
	 */
	List<String> imsSubsystemsList = null;

	private Label newImsTranImage;
	private Label newImsProgramImage;
	private Label newImsUseridImage;
	private Label newImsMassTranImage;
	private Label newImsSubsystemImage;
	private Label newImsplexGroupImage;

	/**
	 * Keys passed to buildImsParms to choose its result: a quoted, comma-separated list of job
	 * names, the system of the first match, or the IMS id of the first match.
	 */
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
	/**
	 * Static list shown in the schedule table; buildZosParms emits one SCHDDATE parameter for each
	 * entry whose addtosched flag is on.
	 */
	public static List schedresults = new ArrayList();
	private ColumnSorter schedDatetimeSorter;
	/**
	 * True only during the doTi7Edits call made by the Add to schedule button, and reset to false
	 * right after it.
	 */
	public static boolean addSchedDate = false;

	public static Text newSchdDate;
	/**
	 * Text of the schedule date field as first shown, formatted yyyy-MM-dd HH:mm.
	 */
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
	/**
	 * Records whether the job will be active. Picking jobs on tab 4 or a confirmed active job
	 * ticks it for NEW and MODIFY, and toggling it flips the newActive label, which then changes
	 * the tab 8 layout.
	 */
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
	/**
	 * The sorter fields are reassigned when the Subsystems tab builds the IMS jobs table, so after
	 * tab 5 exists they refer to the IMS sorters rather than the tab 4 ones.
	 */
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
	/**
	 * Folder holding every tab; disposeTabs and addTabs rebuild its items when a template is
	 * loaded, and removeDb2Mass appends rebuilt tabs to it.
	 */
	private CTabFolder tf;
	/**
	 * Tab last reported by the folder's selection event; null until the user first changes tab.
	 * doAllEdits reads its text to rerun that tab's edits last.
	 */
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
	FontRegistry registry = JFaceResources.getFontRegistry();
	/**
	 * Bold font taken from the JFace registry, which owns it, so dispose() frees only the images
	 * and never this font.
	 */
	Font boldfont = registry.getBold(Display.getCurrent().getSystemFont().getFontData()[0].getName());
	/**
	 * The four stoplight images are created per dialog and freed in dispose(). getLight always
	 * returns these same instances, which is why hideshowTi8 can tell the schedule state by
	 * comparing the tab 7 image with them.
	 */
	Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightTransparent.gif").createImage();
	Image imgstoplightred = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightRed.gif").createImage();
	Image imgstoplightgreen = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightGreen.gif").createImage();
	Image imgstoplightyellow = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightYellow.gif").createImage();
	
	/**
	 * Light codes that getLight maps to images: 1 gives green, 2 yellow and 9 red; any other
	 * value, including the editor's transparent code, shows the transparent image.
	 */
	Integer greenLight = 1;
	Integer yellowLight = 2;
	Integer redLight = 9;
	public static final int ASC = 1;
	public static final int NONE = 0;
	public static final int DESC = -1;
	
	/**
	 * Formats the entry counts under the CICS fields with no decimals, so a count of 3 is shown as
	 * 3.
	 */
	DecimalFormat df2 = new DecimalFormat("#0");
	
    /**
     * Lets the first selection event from the tab folder pass without running any edits; every
     * later tab change runs them.
     */
    boolean initialDisplay = true;
    
    /**
     * Shell font height on Windows, or FONT_LARGE elsewhere; a value above FONT_NORMAL makes
     * configureShell call setLargeFontSizes before the tabs are built.
     */
    private Integer fontSize;
    private long fontDataHeight;
    
    /**
     * Default shell size and position in pixels. configureShell sets the location first and
     * applies the size after setLargeFontSizes has had a chance to scale it.
     */
    int shellw=850;
    int shellh=725;
    int shellx=125;
    int shelly=50;
    
    /**
     * Column widths, label widths and row counts below are read while the tabs are built. JFace
     * calls configureShell before createContents, so any scaling from setLargeFontSizes is already
     * in place when they are used.
     */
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
    /**
     * Divisor applied to a table's computed height; 1.0 keeps the height, and setLargeFontSizes
     * sets it to the size multiplier, shrinking the table, for example 100 pixels divided by 1.25
     * gives 80.
     */
    double extractorstableh=1.0;
    /**
     * Visible rows of both extractor tables; with a large font and small font data
     * setLargeFontSizes drops it to 2.
     */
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

    /**
     * Lower-cased os.name stored by configureShell and read again in setLargeFontSizes to pick the
     * multiplier.
     */
    String OSenv = "";
    /**
     * Command the validate job built last; the job's done handler checks how it starts to decide
     * between an error and a warning display.
     */
    String[] dirslibscommandarr = null;
    /**
     * Argument data set and member copied and trimmed from tab 2 on the UI thread before the
     * validate job starts.
     */
    String argdsn = "";
    String argmem = "";
    
	/**
	 * Stores the action and the request label only; the editor, mapper and lists are prepared by
	 * initNewObservation, which only the four-argument constructor calls.
	 */
	public NewObservationDialog(Shell parentShell, String reqaction, String aparequest) {
		super(parentShell);
		reqAction = reqaction;
		apaRequest = aparequest;
	}

	/**
	 * Stores the action and request label, then loads the observation so every tab can be filled
	 * from the mapper when the dialog opens.
	 */
	public NewObservationDialog(Shell parentShell, String reqaction, String aparequest, ObservationDetail obsdetail) {
		super(parentShell);
		reqAction = reqaction;
		apaRequest = aparequest;
		initNewObservation(obsdetail);
	}

	// Sets up editor, mapper, schedule and extractor lists from the given observation
	private void initNewObservation(ObservationDetail obsdetail) {
		// Also called by the Load button with a template's observation, so every shared piece is
		// replaced rather than merged. The editor is built before the mapper and before any tab,
		// because the tab constructors and their handlers call it, for example to compute the
		// sampling rate.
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
		// Fills the mapper's pme_ fields that the tab constructors copy into widgets; the request
		// number, steps model and schedule list are read from it immediately after, so this call
		// must come first.
		mapper.loadNewObservationDetails();
		reqnum = mapper.pme_reqnbr;
		model = mapper.stepsmodel;
		schedulelist = mapper.schedulelist;
		// Schedule results are static, so loading an observation replaces whatever list an earlier
		// instance showed in its schedule table.
		schedresults = schedulelist.getSchedResults();
		activejobslist.selectedjobs = new ArrayList();
		extractorslist = null;
		// The list is built from the mapper's extractor selection and the action, and its
		// selectedextractors is then set to a new empty list.
		extractorslist = new ExtractorsList(mapper.selectedextractors,reqAction);
		extractorslist.selectedextractors = new ArrayList();
		// A job name of exactly "-" starts the dialog in mass mode; addTabs then calls
		// setupDb2Mass once all tabs exist.
		if (mapper.pme_jobname.equals("-")) {isMass = true;}
		String logstr = "NewObservationDialog constructor:  reqnum is "+obsdetail.getReqnum();
		System.out.println("NewObservationDialog - "+logstr);				
		CorePlugin.getDefault().log.debug(logstr);
	}

	/*
	 * Configures shell
	 */
	@Override
	protected void configureShell(Shell dialogShell) {
		// Shell title is the request label followed by a space and the request number when one
		// exists, so request 123 shows the label plus " 123".
		super.configureShell(dialogShell);
		String shelltitle = apaRequestTitle;
		if (reqnum.length() > 0) shelltitle += " "+reqnum;
		// Windows uses the shell's own font height; on other systems FONT_LARGE is assumed, so
		// setLargeFontSizes runs there whenever FONT_LARGE exceeds FONT_NORMAL.
		OSenv = System.getProperty("os.name").toLowerCase();
		if (OSenv.startsWith("windows")) {
			fontSize = dialogShell.getFont().getFontData()[0].getHeight();		
		}
		else {
			fontSize = constants.FONT_LARGE;
		}

		if (fontSize > constants.FONT_NORMAL) { 
			setLargeFontSizes();
		}
		dialogShell.setText(shelltitle); 
		dialogShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
		dialogShell.setLocation(shellx, shelly);
		shell = dialogShell;
		// Frees the stoplight images when the shell goes away. dispose() also runs earlier on the
		// cancel, save and submit paths, and disposing an SWT image that is already disposed does
		// nothing, so the double call ends quietly.
		dialogShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
		// Applied after setLargeFontSizes, so the scaled width and height take effect instead of
		// the defaults.
		shell.setSize(shellw, shellh);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(dialogShell, CorePlugin.getDefault().productextension.getHelpPluginId()+".dialogs_NewObservationContext"); //$NON-NLS-1$
	}

	/*
	 * Creates contents
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Heading follows the action: template new, trigger, any of the three modify actions, or a
		// request title containing the template word; every other case keeps the New heading.
		Control contents = super.createContents(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(contents, CorePlugin.getDefault().productextension.getHelpPluginId()+".dialogs_NewObservationContext"); //$NON-NLS-1$
		String tmptitle = apaRequestTitle.toLowerCase();
		String dialogtitle = Messages.getString("NewObservationDialog.Title.New"); //$NON-NLS-1$
		if (reqAction.equalsIgnoreCase(constants.ACTION_TNEW)) 				dialogtitle = Messages.getString("NewObservationDialog.Title.TNew"); //$NON-NLS-1$
		else if (reqAction.equalsIgnoreCase(constants.ACTION_TRIGGER))		dialogtitle = Messages.getString("NewObservationDialog.Title.Trigger"); //$NON-NLS-1$
		else if ((reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)
			|    (reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY)
			|    (reqAction.equalsIgnoreCase(constants.ACTION_TRIGMODIFY))))
				) 	dialogtitle = Messages.getString("NewObservationDialog.Title.Modify"); //$NON-NLS-1$
		else if (tmptitle.contains(Messages.getString("NewObservationDialog.ActionTitle.Template")))	dialogtitle = Messages.getString("NewObservationDialog.Title.CreateTemplate"); //$NON-NLS-1$
		setTitle(dialogtitle);
		// The instructions message is shown for every dialog except template creation, whose title
		// contains the template word.
		if (!tmptitle.contains(Messages.getString("NewObservationDialog.ActionTitle.Template"))) { //$NON-NLS-1$
			setMessage(Messages.getString("NewObservationDialog.Instructions"), IMessageProvider.INFORMATION); //$NON-NLS-1$
		}
		return contents;
	}

	/*
	 * Creates dialog area
	 */
	protected Control createDialogArea(Composite parent) {

		// The dialog area's grid is switched to two columns: the tab folder spans both, and the
		// button composite built later takes one cell on the trailing side below it.
		content = parent;
		((GridLayout)content.getLayout()).numColumns = 2;
		
		tf = new CTabFolder(content, 16779264);
		tf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2,1));
		
		// On tab change (except the first display) run all edits; the active jobs tab also reloads its jobs
		tf.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				items = tf.getSelection();
				// The first selection event only clears initialDisplay; from then on every tab
				// change runs all edits through a ping.
				if (initialDisplay) {initialDisplay = false;}
				else {
					if (items.getText().length() > 0) {
						
						// Edits go through runPing, so they run on the UI thread once the ping
						// finishes successfully, not at the moment the tab changes; a failed ping
						// skips them.
						runPing(job_doalledits);

						// Arriving on the active jobs tab also rechecks the prefix and starts a
						// fresh active jobs query after its own ping.
						if (items.getText().equalsIgnoreCase(Ti4_TITLE)) {
							doTi4Edits();
							runPing(job_activejobslist);
						}
					}
				}
			}
		});

		// Every tab is built before the dialog area is returned to JFace.
		addTabs();
		
		return parent;
	}

	private void addTabs() {
		// Order matters: tab 1 must exist before tab 5 reads the job name, tab 7 before tab 8
		// calls hideshowTi8, and mass setup, extractor selection and the first edits need every
		// tab's widgets in place. Criteria is created third, though it stays only for template
		// actions.
		addTi1Tab();
		addTi2Tab();
		addTi3Tab();
		addTi9Tab();
		addTi4Tab();
		addTi5Tab();
		addTi7Tab();
		addTi8Tab();
		// Mass mode hides the single-job fields and disposes the step, jobs and schedule tabs, so
		// it can only run after those tabs exist.
		if (isMass) {
			setupDb2Mass();
		}
		// Adds the extractors implied by the loaded selection, fills CICS defaults when a CICS
		// extractor is chosen, and refreshes both extractor tables.
		selectExtractor();
		// Starts an active jobs query for the loaded prefix after a ping, so tab 4 has rows and
		// setJobStatus can mark the loaded job active.
		runPing(job_activejobslist);
		// An existing request is fully checked at once; a new request only gets tab 2 checked, so
		// empty fields on the other tabs stay without red lights until the user touches them.
		if (mapper.pme_reqnbr.length() > 0) {
			doAllEdits();
		} else {
			doTi2Edits();
		}
	}

	private void disposeTabs() {
		// Disposes each tab item that was created. The fields keep pointing at the disposed items,
		// which is why doAllEdits and the handlers test isDisposed before using them.
		if (ti1 != null) {
			ti1.dispose();
		}
		if (ti2 != null) {
			ti2.dispose();
		}
		if (ti3 != null) {
			ti3.dispose();
		}
		if (ti9 != null) {
			ti9.dispose();
		}
		if (ti4 != null) {
			ti4.dispose();
		}
		if (ti5 != null) {
			ti5.dispose();
		}
		if (ti7 != null) {
			ti7.dispose();
		}
		if (ti8 != null) {
			ti8.dispose();
		}

	}

	private void addTi1Tab() {
		// Also sets seltab to the first tab's title, so doSelTabEdits starts from tab 1 until
		// another tab is reported as selected.
		ti1 = new CTabItem(tf, SWT.BORDER);
		ti1.setText(Ti1_TITLE);
		ti1.setImage(imgstoplighttransparent);
		ti1.setControl(new JobInformation(tf, SWT.NONE));
		seltab = Ti1_TITLE;
	}

	private void addTi2Tab() {
		ti2 = new CTabItem(tf, SWT.BORDER);
		ti2.setText(Ti2_TITLE);
		ti2.setImage(imgstoplighttransparent);
		ti2.setControl(new MeasurementOptions(tf, SWT.NONE));
	}

	private void addTi9Tab() {
		ti9 = new CTabItem(tf, SWT.BORDER);
		ti9.setText(Ti9_TITLE);
		ti9.setImage(imgstoplighttransparent);
		ti9.setControl(new Criteria(tf, SWT.NONE));

		// Criteria is built for every action so its static fields always exist, but the tab item
		// is kept only for template new and template modify; buildZosParms reads those fields only
		// for those actions.
		if (!(reqAction.equalsIgnoreCase(constants.ACTION_TNEW) | reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY))) {
			ti9.dispose();
		}
	}

	private void addTi3Tab() {
		// The multi-step tab exists only for NEW and MODIFY; for any other action ti3 stays null,
		// hence the null checks before doTi3Edits.
		if (reqAction.equalsIgnoreCase(constants.ACTION_NEW) | reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
			ti3 = new CTabItem(tf, SWT.BORDER);
			ti3.setText(Messages.getString("NewObservationDialog.TabTitle.T3.MultiSteps"));
			ti3.setImage(imgstoplighttransparent);
			ti3.setControl(new MultiSteps(tf, SWT.NONE));
		}
	}

	private void addTi4Tab() {
		// Always created; setupDb2Mass disposes it in mass mode and removeDb2Mass builds it again
		// at the end of the folder.
		ti4 = new CTabItem(tf, SWT.BORDER);
		ti4.setText(Messages.getString("NewObservationDialog.TabTitle.T4.ActiveJobs"));
		ti4.setImage(imgstoplighttransparent);
		ti4.setControl(new ActiveJobs(tf, SWT.NONE));
	}

	private void addTi5Tab() {
		ti5 = new CTabItem(tf, SWT.BORDER);
		ti5.setText(Messages.getString("NewObservationDialog.TabTitle.T5.SubSystems"));
		ti5.setImage(imgstoplighttransparent);
		ti5.setControl(new Subsystems(tf, SWT.NONE));

	}

	private void addTi7Tab() {
		// Schedule tab only for NEW and MODIFY; every other action leaves ti7 null, and the null
		// checks elsewhere skip its edits.
		if (reqAction.equalsIgnoreCase(constants.ACTION_NEW) | reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
			ti7 = new CTabItem(tf, SWT.BORDER);
			ti7.setText(Messages.getString("NewObservationDialog.TabTitle.T7.Schedule"));
			ti7.setImage(imgstoplighttransparent);
			ti7.setControl(new Schedule(tf, SWT.NONE));
		}
	}

	private void addTi8Tab() {
		// Schedule options only for NEW and MODIFY. Its constructor calls hideshowTi8, which reads
		// the tab 7 image, so tab 7 must be added before this one.
		if (reqAction.equalsIgnoreCase(constants.ACTION_NEW) | reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
			ti8 = new CTabItem(tf, SWT.BORDER);
			ti8.setText(Messages.getString("NewObservationDialog.TabTitle.T8.SchedOptions"));
			ti8.setImage(imgstoplighttransparent);
			ti8.setControl(new SchedOptions(tf, SWT.NONE));
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Buttons are placed in the dialog area's grid, beside the tab folder, rather than in the
		// parent passed in by JFace.
		Composite client = new Composite(content, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		client.setLayoutData(new GridData(SWT.TRAIL, SWT.FILL, true, false, 1, 1));
		client.setLayout(layout);

		// Load hands the current observation and action to the template dialog; on OK it replaces
		// the observation, reruns initNewObservation and rebuilds every tab from the new mapper
		// values.
		loadButton = new Button(client, SWT.PUSH);
		loadButton.setText(Messages.getString("NewObservationDialog.Button.Load")); //$NON-NLS-1$
		GridData gdl = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		loadButton.setLayoutData(gdl);
		gdl.widthHint = 100;
		loadButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LoadTemplateDialog load = new LoadTemplateDialog(shell.getShell());
				load.obsdetail = obsdetail;
				load.reqAction = reqAction;
				int rc = load.open();
				if (rc == Window.OK) {
					obsdetail = load.obsdetail;
					initNewObservation(obsdetail);
					disposeTabs();
					addTabs();
				}
				load = null;
			}
		});

		// Preview builds the parameters from the current fields and shows the resulting session
		// command line; nothing is sent and the dialog stays as it was.
		previewButton = new Button(client, SWT.PUSH);
		previewButton.setText(Messages.getString("NewObservationDialog.Button.Preview")); //$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = 100;
		previewButton.setLayoutData(gd);
		previewButton.setEnabled(true);
		previewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				buildZosParms();
				PreviewDialog preview = new PreviewDialog(shell.getShell(), CorePlugin.getDefault().session.commandLine);
				preview.open();
				preview = null;
			}
		});

		// createButton registers the id, so JFace routes a press of this button to the
		// cancelPressed override.
		createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("NewObservationDialog.Button.Cancel"), false); //$NON-NLS-1$

		saveButton = new Button(client, SWT.PUSH);
		saveButton.setText(Messages.getString("NewObservationDialog.Button.Save")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = 100;
		saveButton.setLayoutData(gd);
		saveButton.setEnabled(true);
		// Save builds the parameters first so the template dialog has a current command line to
		// store. A confirmed save closes this dialog with CANCEL, since no request was submitted.
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				buildZosParms();
				SaveTemplateDialog save = new SaveTemplateDialog(shell.getShell());
				int saverc = save.open();
				if (saverc == Window.OK) {
					dispose();
					setReturnCode(CANCEL);
					close();
				}
				save = null;
			}
		});

		// Registered with OK_ID, so a press goes to the okPressed override, which never closes the
		// dialog itself.
		submitButton = createButton(client, IDialogConstants.OK_ID, Messages.getString("NewObservationDialog.Button.Ok"), false); //$NON-NLS-1$
		submitButton.setEnabled(true);

		// Eliminate the Submit button on the Save Template Process.
		String tmptitle = apaRequestTitle.toLowerCase();
		// Template creation has nothing to submit, so Submit is hidden and excluded from layout,
		// and the row closes up around the other buttons.
		if (tmptitle.contains(Messages.getString("NewObservationDialog.ActionTitle.Template"))) { //$NON-NLS-1$
			submitButton.setVisible(false);
			GridData gds = (GridData) submitButton.getLayoutData();
			gds.exclude = true;
			client.layout(false);
		}

	}

	@Override
	public void okPressed() {
		// Waits one second on the UI thread, then runs every tab's edits before deciding. The
		// dialog is not closed here; only runZosRequest closes it after the request returns code
		// 0.
		utilities.mysleep(1000);
		doAllEdits();

		// Global edits run only after field edits pass, and the request is built and sent only
		// when the editor still reports a valid observation after both.
		if (editor.getObservationStatus()) {
			doGlobalEdits();
		}
		if (editor.getObservationStatus()) {
			// With the newConfirm preference on, the user must confirm before anything is sent;
			// declining leaves the dialog open and nothing is submitted.
			if (CorePlugin.getDefault().getPreferenceStore().getBoolean("newConfirm")) {
				if (MessageDialog.openConfirm(this.shell, Messages.getString("NewObservationDialog.ConfirmDialog.ConfirmTitle.SubmitObservation"), Messages.getString("NewObservationDialog.ConfirmDialog.ConfirmMessage.SubmitObservation"))) { //$NON-NLS-1$ //$NON-NLS-2$
					buildZosParms();
					runPing(job_runaparequest);
				}
			}
			else {
				buildZosParms();
				runPing(job_runaparequest);
			}
		}
	}

	@Override
	public void cancelPressed() {
		// With the newCancel preference on, the user must confirm before the dialog closes;
		// declining keeps it open with all fields intact.
		if (CorePlugin.getDefault().getPreferenceStore().getBoolean("newCancel")) {
			if (MessageDialog.openConfirm(this.shell, Messages.getString("NewObservationDialog.ConfirmDialog.ConfirmTitle.CancelObservation"), Messages.getString("NewObservationDialog.ConfirmDialog.ConfirmMessage.CancelObservation"))) { //$NON-NLS-1$ //$NON-NLS-2$
				// Images are freed and the return code set to CANCEL before closing, then the
				// standard cancel handling runs.
				dispose();
				setReturnCode(CANCEL);
				close();
				super.cancelPressed();
			}
		}
		else {
			dispose();
			setReturnCode(CANCEL);
			close();
			super.cancelPressed();
		}

	}

	class JobInformation extends Composite {
		public JobInformation(Composite c, int style) {
			// Tab 1 lays its widgets on a nine-column grid; most fields are a label, a stoplight
			// image and an input, and most inputs run doTi1Edits when they lose focus.
			super(c, SWT.NO_BACKGROUND);
			setLayout(new FillLayout());

			ti1client = new Composite(this, SWT.FILL);
			GridLayout layout = new GridLayout(9, false);
			GridData gd4 = new GridData(SWT.FILL, SWT.FILL, false, true);
			gd4.minimumWidth = 0;
			ti1client.setLayout(layout);
			GridData gd;

			Label newSystemLabel = new Label(ti1client, SWT.NONE);
			newSystemLabel.setText(Messages.getString("NewObservationDialog.T1Label.System"));
			GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 5;
			gd2.widthHint = labelw;
			newSystemLabel.setLayoutData(gd2);
			newSystemImage = new Label(ti1client, SWT.NONE);
			newSystemImage.setImage(imgstoplighttransparent);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd2.widthHint = 10;
			newSystemImage.setLayoutData(gd2);
			// With an active sysplex group the combo starts with an ALL entry and a sysplex query
			// refills it later; otherwise the host's own system name is the only entry and is
			// selected.
			newSystem = new Combo(ti1client, SWT.READ_ONLY);
			gd2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd2.widthHint = 60;
			if (CorePlugin.getDefault().activeSpxgname.length() > 0) {
				newSystem.setData("ALL", "ALL");
				newSystem.add("ALL");
				newSystem.select(1);
				runPing(job_sysplexlist);
			} else {
				newSystem.setData(CorePlugin.getDefault().hostproperties.sSystemName, CorePlugin.getDefault().hostproperties.sSystemName);
				newSystem.add(CorePlugin.getDefault().hostproperties.sSystemName);
				newSystem.select(0);
			}
			newSystem.setLayoutData(gd2);
			newSystem.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});

			Label spacerLabel = new Label(ti1client, SWT.NONE);
			spacerLabel.setText("");
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			spacerLabel.setLayoutData(gd2);

			newProcessIdLabel = new Label(ti1client, SWT.NONE);
			newProcessIdLabel.setText(Messages.getString("NewObservationDialog.T1Label.ProcessId"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 5;
			newProcessIdLabel.setLayoutData(gd2);
			newProcessIdImage = new Label(ti1client, SWT.NONE);
			newProcessIdImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newProcessIdImage.setLayoutData(gd);
			newProcessId = new Text(ti1client, SWT.BORDER);
			newProcessId.setText("");
			// Process id entry limited to 8 characters; a non-empty value in a valid tab 1 makes
			// doTi1Edits start a process lookup.
			newProcessId.setTextLimit(8);
			GridData gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
			gd3.widthHint = t1labelw;
			newProcessId.setLayoutData(gd3);
			// Hidden when the version extension reports no ProcessId support; removeDb2Mass
			// applies the same test when showing it again.
			if (!CorePlugin.getDefault().versionextension.chkNewField("ProcessId")) {
				newProcessIdLabel.setVisible(false);
				newProcessId.setVisible(false);
			}
			newProcessId.setFocus();
			newProcessId.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});

			Label newJobNameLabel = new Label(ti1client, SWT.NONE);
			newJobNameLabel.setText(Messages.getString("NewObservationDialog.T1Label.JobName"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 5;
			newJobNameLabel.setLayoutData(gd2);
			newJobNameImage = new Label(ti1client, SWT.NONE);
			newJobNameImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newJobNameImage.setLayoutData(gd);
			newJobName = new Text(ti1client, SWT.BORDER);
			newJobName.setText(mapper.pme_jobname);
			// Job name length comes from the version extension, so the limit follows the connected
			// version.
			newJobName.setTextLimit(CorePlugin.getDefault().versionextension.getJobNameSize());
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd3.widthHint = t1labelw;
			newJobName.setLayoutData(gd3);
			newJobName.setFocus();
			newJobName.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					// Clearing the name while in mass mode leaves mass mode first, so the edits
					// and checks below see a single-job dialog.
					if (isMass && newJobName.getText().trim().length() <= 0) {
						removeDb2Mass();
					}
					doTi1Edits();
					newPrefix.setText(newJobName.getText());
					if (editor.jobNameValid) {
						// a "-" in the job name switches to the DB2 mass layout
						if (newJobName.getText().indexOf("-") >= 0) {
							if (!isMass) {
								setupDb2Mass();
							}
						} else {
							if (isMass) {
								removeDb2Mass();
							}
							newPrefix.setText(newJobName.getText());
							// Example: changing the name from "-" to PAYROLL leaves mass mode,
							// which rebuilds tab 4, then copies PAYROLL into the prefix, rechecks
							// and queries its active jobs. A name containing "-" instead switches
							// into mass mode when not already there.
							if (!ti4.isDisposed()) {
								doTi4Edits();
							}
							doTi1Edits();
							runPing(job_activejobslist);
						}
					}
				}
			});

			// Copies the job name into the prefix, rechecks tab 4 and tab 1, queries active jobs
			// and jumps to tab 4 so the results can be picked.
			getJobsButton = new Button(ti1client, SWT.PUSH);
			getJobsButton.setText(Messages.getString("NewObservationDialog.T4Button.ActiveJobs"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 25;
			getJobsButton.setLayoutData(gd2);
			getJobsButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					newPrefix.setText(newJobName.getText());
					doTi4Edits();
					doTi1Edits();
					runPing(job_activejobslist);
					tf.setSelection(ti4);
				}
			});

			newAsidLabel = new Label(ti1client, SWT.NONE);
			newAsidLabel.setText(Messages.getString("NewObservationDialog.T1Label.Asid"));
			gd2 = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 5;
			newAsidLabel.setLayoutData(gd2);
			newAsidImage = new Label(ti1client, SWT.NONE);
			newAsidImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newAsidImage.setLayoutData(gd);
			newAsid = new Text(ti1client, SWT.BORDER);
			newAsid.setText("");
			// ASID is never typed: getJobName, setJobStatus and the process lookup fill it from
			// the picked or found job.
			newAsid.setEnabled(false);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
			gd3.widthHint = t1labelw;
			newAsid.setLayoutData(gd3);
			newAsid.setFocus();
			newAsid.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newActiveLabel = new Label(ti1client, SWT.NONE);
			newActiveLabel.setText("");
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
			gd2.horizontalIndent = 5;
			newActiveLabel.setLayoutData(gd2);
			newActive = new Label(ti1client, SWT.NONE);
			newActive.setText(mapper.pme_activejob);
			// A loaded job that is already active keeps its name locked in blue; picking or
			// removing jobs on tab 4 is how the name changes.
			if (mapper.pme_activejob.equalsIgnoreCase(jobActive)) {
				newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
				newJobName.setEnabled(false);
			}
			gd2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1);
			newActive.setLayoutData(gd2);

			// Step fields sit in their own five-column group, with the instructions text spanning
			// two columns beside them.
			Composite stepgroup = new Group(ti1client, SWT.NONE);
			((Group) stepgroup).setText(Messages.getString("NewObservationDialog.T1GroupLabel.StepSpec"));
			stepgroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1));
			stepgroup.setLayout(new GridLayout(5, false));
			Label newStepNbrLabel = new Label(stepgroup, SWT.NONE);
			newStepNbrLabel.setText(Messages.getString("NewObservationDialog.T1Label.StepNumber"));
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			gd.widthHint = labelw;
			newStepNbrLabel.setLayoutData(gd);
			newStepNbrImage = new Label(stepgroup, SWT.NONE);
			newStepNbrImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newStepNbrImage.setLayoutData(gd);
			newStepNbr = new Text(stepgroup, SWT.BORDER);
			newStepNbr.setText(mapper.pme_stepnbr);
			newStepNbr.setTextLimit(4);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 35;
			newStepNbr.setLayoutData(gd);

			newStepNbr.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
					// stepselements[0] is treated as the first multi-step row, so the tab 1 step
					// fields and row 1 of tab 3 stay the same in both directions.
					StepsModel step = stepselements[0];
					// The new value goes into the row only when the editor accepts the field; the
					// row is then checked as a whole with its counter, and its stepValid flag set
					// from the editor.
					if (editor.stepNbrValid) {
						step.stepnoValid = editor.stepValid;
						step.stepno = newStepNbr.getText();
					}
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						// newSteps exists only for NEW and MODIFY, the same actions tested here,
						// so the refresh is skipped otherwise.
						newSteps.setInput(stepselements);
						newSteps.refresh();
					}
					editor.chkTi3StepNbr(step.stepno, step.program,
							step.stepname, step.procstep, step.counter);
					step.stepValid = editor.stepValid;
					if (ti3 != null) {
						doTi3Edits();
					}
					doTi1Edits();
				}
			});
			String stepinstructions = Messages
					.getString("NewObservationDialog.T1Label.StepInstr");
			Label stepinstructionsLabel = new Label(stepgroup, SWT.WRAP);
			stepinstructionsLabel.setText(stepinstructions);
			gd = new GridData(SWT.FILL, SWT.TOP, true, true, 2, 4);
			gd.horizontalIndent = 30;
			gd.widthHint = 300;
			stepinstructionsLabel.setLayoutData(gd);
			Label newProgNameLabel = new Label(stepgroup, SWT.NONE);
			newProgNameLabel.setText(Messages.getString("NewObservationDialog.T1Label.ProgramName"));
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			gd.widthHint = labelw;
			newProgNameLabel.setLayoutData(gd);
			newProgNameImage = new Label(stepgroup, SWT.NONE);
			newProgNameImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newProgNameImage.setLayoutData(gd);
			newProgName = new Text(stepgroup, SWT.BORDER);
			newProgName.setText(mapper.pme_progname);
			newProgName.setTextLimit(8);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 75;
			newProgName.setLayoutData(gd);
			// Same pattern as the step number: accepted program names go into row 1, which is then
			// rechecked and tab 3 edits run when that tab exists.
			newProgName.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
					StepsModel step = stepselements[0];
					if (editor.progNameValid) {
						step.programValid = editor.stepValid;
						step.program = newProgName.getText();
					}
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						newSteps.setInput(stepselements);
						newSteps.refresh();
					}
					editor.chkTi3ProgName(step.stepno, step.program,
							step.stepname, step.procstep, step.counter);
					step.stepValid = editor.stepValid;
					if (ti3 != null) {
						doTi3Edits();
					}
					doTi1Edits();
				}
			});
			Label newStepNameLabel = new Label(stepgroup, SWT.NONE);
			newStepNameLabel.setText(Messages.getString("NewObservationDialog.T1Label.StepName"));
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			gd.widthHint = labelw;
			newStepNameLabel.setLayoutData(gd);
			newStepNameImage = new Label(stepgroup, SWT.NONE);
			newStepNameImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newStepNameImage.setLayoutData(gd);
			newStepName = new Text(stepgroup, SWT.BORDER);
			newStepName.setText(mapper.pme_stepname);
			newStepName.setTextLimit(8);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 75;
			newStepName.setLayoutData(gd);
			newStepName.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
					StepsModel step = stepselements[0];
					if (editor.stepNameValid) {
						step.stepnameValid = editor.stepValid;
						step.stepname = newStepName.getText();
						// An empty step name clears and locks the proc step and blanks the row's
						// proc step, so a proc step is never kept without its step name.
						if (!newStepName.getText().isEmpty()) {
						    newProcStep.setEditable(true);
						    newProcStep.setEnabled(true);
						} else {
						    newProcStep.setText("");
						    newProcStep.setEditable(false);
						    newProcStep.setEnabled(false);
						    step.procstep = "";
						}
					}
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						newSteps.setInput(stepselements);
						newSteps.refresh();
					}
					editor.chkTi3StepName(step.stepno, step.program,
							step.stepname, step.procstep, step.counter);
					step.stepValid = editor.stepValid;
					if (ti3 != null) {
						doTi3Edits();
					}
					doTi1Edits();
				}
			});
			// the proc step field is only usable while a step name is entered
			newStepName.addKeyListener(new KeyListener() {
				@Override
				public void keyPressed(KeyEvent e) {
				}

                @Override
				public void keyReleased(KeyEvent e) {
                   if (!newStepName.getText().isEmpty()) {
                        newProcStep.setEditable(true);
                        newProcStep.setEnabled(true);
                    } else {
                        newProcStep.setText("");
                        newProcStep.setEditable(false);
                        newProcStep.setEnabled(false);
                    }
				}
			});

			Label newProcStepLabel = new Label(stepgroup, SWT.NONE);
			newProcStepLabel.setText(Messages.getString("NewObservationDialog.T1Label.ProcStep"));
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			gd.widthHint = labelw;
			newProcStepLabel.setLayoutData(gd);
			newProcStepImage = new Label(stepgroup, SWT.NONE);
			newProcStepImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newProcStepImage.setLayoutData(gd);
			newProcStep = new Text(stepgroup, SWT.BORDER);
			newProcStep.setText(mapper.pme_procstep);
			newProcStep.setTextLimit(8);
			// Starts locked even when the mapper supplies a value; a step name focus or key event
			// unlocks it once a step name is present.
			newProcStep.setEditable(false);
			newProcStep.setEnabled(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 75;
			newProcStep.setLayoutData(gd);
			newProcStep.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
					StepsModel step = stepselements[0];
					if (editor.procStepValid) {
						step.procstepValid = editor.stepValid;
						step.procstep = newProcStep.getText();
					}
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						newSteps.setInput(stepselements);
						newSteps.refresh();
					}
					editor.chkTi3ProcStep(step.stepno, step.program,
							step.stepname, step.procstep, step.counter);
					step.stepValid = editor.stepValid;
					if (ti3 != null) {
						doTi3Edits();
					}
					doTi1Edits();
				}
			});
			Label newDescrLabel = new Label(ti1client, SWT.NONE);
			newDescrLabel.setText(Messages.getString("NewObservationDialog.T1Label.Descr"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 5;
			newDescrLabel.setLayoutData(gd);
			newDescrImage = new Label(ti1client, SWT.NONE);
			newDescrImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newDescrImage.setLayoutData(gd);
			newDescr = new Text(ti1client, SWT.BORDER);
			newDescr.setText(mapper.pme_desc);
			// Description limited to 48 characters and always sent as DESCR, even when empty.
			newDescr.setTextLimit(48);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
			newDescr.setLayoutData(gd);
			newDescr.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newDescrSpacer = new Label(ti1client, SWT.NONE);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			newDescrSpacer.setLayoutData(gd);
			Label newSamplesLabel = new Label(ti1client, SWT.NONE);
			newSamplesLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.NumberSamples"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 5;
			newSamplesLabel.setLayoutData(gd);
			newSamplesImage = new Label(ti1client, SWT.NONE);
			newSamplesImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newSamplesImage.setLayoutData(gd);
			newSamples = new Text(ti1client, SWT.BORDER);
			newSamples.setText(mapper.pme_samples);
			// Samples and duration are limited to 7 characters each and are sent only when not
			// empty.
			newSamples.setTextLimit(7);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = t1labelw;
			newSamples.setLayoutData(gd);
			newSamples.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newRunToEosLabel = new Label(ti1client, SWT.NONE);
			newRunToEosLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.RunToEos"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
			gd.horizontalIndent = 40;
			newRunToEosLabel.setLayoutData(gd);
			newRunToEos = new Button(ti1client, SWT.CHECK);
			// Sent as RUNTOEOS Y or N; mass mode clears and disables it.
			newRunToEos.setSelection(mapper.pme_flags_eos);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 4, 1);
			newRunToEos.setLayoutData(gd);
			Label newDurationLabel = new Label(ti1client, SWT.NONE);
			newDurationLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.Duration"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 5;
			newDurationLabel.setLayoutData(gd);
			newDurationImage = new Label(ti1client, SWT.NONE);
			newDurationImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newDurationImage.setLayoutData(gd);
			newDuration = new Text(ti1client, SWT.BORDER);
			newDuration.setText(mapper.pme_duration);
			newDuration.setTextLimit(7);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = t1labelw;
			newDuration.setLayoutData(gd);
			newDuration.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newDelaySamplingLabel = new Label(ti1client, SWT.NONE);
			newDelaySamplingLabel.setText(Messages.getString("NewObservationDialog.T1Label.DelaySampling"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 40;
			newDelaySamplingLabel.setLayoutData(gd);
			newDelaySamplingImage = new Label(ti1client, SWT.NONE);
			newDelaySamplingImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newDelaySamplingImage.setLayoutData(gd);
			newDelaySampling = new Text(ti1client, SWT.BORDER);
			newDelaySampling.setText(mapper.pme_delay);
			newDelaySampling.setTextLimit(6);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 4, 1);
			gd.widthHint = t1label2w;
			newDelaySampling.setLayoutData(gd);
			newDelaySampling.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newSamplingRateLabel = new Label(ti1client, SWT.NONE);
			newSamplingRateLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.SamplingRate"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
			gd.horizontalIndent = 5;
			newSamplingRateLabel.setLayoutData(gd);
			newSamplingRate = new Text(ti1client, SWT.BORDER);
			// The editor computes the sampling rate from the entered values; the field is
			// read-only and doTi1Edits refreshes it on each check.
			editor.calcSamplingRate();
			newSamplingRate.setText(editor.samplingrate);
			newSamplingRate.setEditable(false);
			newSamplingRate.setEnabled(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 55;
			newSamplingRate.setLayoutData(gd);
			Label newExpDaysLabel = new Label(ti1client, SWT.NONE);
			newExpDaysLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.ExpDays"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 40;
			newExpDaysLabel.setLayoutData(gd);
			newExpDaysImage = new Label(ti1client, SWT.NONE);
			newExpDaysImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newExpDaysImage.setLayoutData(gd);
			newExpDays = new Text(ti1client, SWT.BORDER);
			newExpDays.setText(mapper.pme_expdays);
			// With expiry protection set to Y the expiry days stay at the mapper value and cannot
			// be changed.
			if (stcproperties.expiryprot.equalsIgnoreCase("Y")) {
				newExpDays.setEditable(false);
				newExpDays.setEnabled(false);
			}
			newExpDays.setTextLimit(6);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 4, 1);
			gd.widthHint = t1label2w;
			newExpDays.setLayoutData(gd);
			newExpDays.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newNotifyLabel = new Label(ti1client, SWT.NONE);
			newNotifyLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.Notify"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 5;
			newNotifyLabel.setLayoutData(gd);
			newNotifyImage = new Label(ti1client, SWT.NONE);
			newNotifyImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newNotifyImage.setLayoutData(gd);
			newNotify = new Text(ti1client, SWT.BORDER);
			newNotify.setText(mapper.pme_notify);
			newNotify.setTextLimit(8);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 55;
			newNotify.setLayoutData(gd);
			newNotify.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newUssObsLabel = new Label(ti1client, SWT.NONE);
			newUssObsLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.UssObs"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 40;
			if (!stcproperties.ussobsallowed) {
				// When USS observations are not allowed, every USS widget is excluded from the
				// grid so none of them takes a cell in the row.
				gd.exclude = true;
			}
			newUssObsLabel.setLayoutData(gd);
			newUssObsImage = new Label(ti1client, SWT.NONE);
			newUssObsImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			if (!stcproperties.ussobsallowed) {
				gd.exclude = true;
			}
			newUssObsImage.setLayoutData(gd);
			newUssObs = new Text(ti1client, SWT.BORDER);
			newUssObs.setText(mapper.pme_ussmaxobs);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = t1label2w;
			if (!stcproperties.ussobsallowed) {
				gd.exclude = true;
			}
			newUssObs.setLayoutData(gd);
			newUssObs.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label ussmaxLabel = new Label(ti1client, SWT.NONE);
			ussmaxLabel.setText(Messages
					.getString("NewObservationDialog.T1Label.UssMax"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			if (!stcproperties.ussobsallowed) {
				gd.exclude = true;
			}
			ussmaxLabel.setLayoutData(gd);
			Text ussmax = new Text(ti1client, SWT.BORDER);
			// Shows the configured USS maximum, read-only, next to the USS entry for comparison.
			ussmax.setText(stcproperties.ussmaxobs);
			ussmax.setEditable(false);
			ussmax.setEnabled(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			if (!stcproperties.ussobsallowed) {
				gd.exclude = true;
			}
			gd.widthHint = t1label3w;
			ussmax.setLayoutData(gd);
			Composite notesgroup = new Group(ti1client, SWT.NONE);
			((Group) notesgroup).setText(Messages
					.getString("NewObservationDialog.T1Label.Notes"));
			// Three note lines of 48 characters each, sent as NOTES1 to NOTES3 even when empty.
			notesgroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1));
			notesgroup.setLayout(new GridLayout(3, false));
			Label newNotes1Label = new Label(notesgroup, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = labelw;
			newNotes1Label.setLayoutData(gd);
			newNotes1Image = new Label(notesgroup, SWT.NONE);
			newNotes1Image.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newNotes1Image.setLayoutData(gd);
			newNotes1 = new Text(notesgroup, SWT.BORDER);
			newNotes1.setText(mapper.pme_notes1);
			newNotes1.setTextLimit(48);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 400;
			newNotes1.setLayoutData(gd);
			newNotes1.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newNotes2Label = new Label(notesgroup, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = labelw;
			newNotes2Label.setLayoutData(gd);
			newNotes2Image = new Label(notesgroup, SWT.NONE);
			newNotes2Image.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newNotes2Image.setLayoutData(gd);
			newNotes2 = new Text(notesgroup, SWT.BORDER);
			newNotes2.setText(mapper.pme_notes2);
			newNotes2.setTextLimit(48);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 400;
			newNotes2.setLayoutData(gd);
			newNotes2.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
			Label newNotes3Label = new Label(notesgroup, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = labelw;
			newNotes3Label.setLayoutData(gd);
			newNotes3Image = new Label(notesgroup, SWT.NONE);
			newNotes3Image.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd.widthHint = 10;
			newNotes3Image.setLayoutData(gd);
			newNotes3 = new Text(notesgroup, SWT.BORDER);
			newNotes3.setText(mapper.pme_notes3);
			newNotes3.setTextLimit(48);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 400;
			newNotes3.setLayoutData(gd);
			newNotes3.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {
					doTi1Edits();
				}
			});
		}
	}


// Measurement options: data extractor lists, maximum count fields, argument fields
// and the libraries or directories controls.
class MeasurementOptions extends Composite
{
	    private TableViewer newLibs;

        private Label charCountLabel;
        private Text charCount;
        private Table extractorsTable;

        private Composite libsComposite;
        private Composite dirsComposite;

public MeasurementOptions(Composite parent, int style)
{
	        // Tab 2 builds the extractor picker, the maximum-count row, the argument data row and
	        // either the libraries table or the directories box.
	        super(parent, SWT.NO_BACKGROUND);
	        setLayout(new FillLayout());

            ti2client = new Composite(this, SWT.FILL);
            GridLayout layout = new GridLayout (8, false);
            GridData gd4 = new GridData (SWT.FILL, SWT.FILL, false, true);
            gd4.minimumWidth = 0;
            ti2client.setLayout(layout);

            // On Linux an extra read-only note spans all eight columns at the top.
            if (System.getProperty("os.name").toLowerCase().startsWith("linux")) { //$NON-NLS-1$ //$NON-NLS-2$
                Text	linuxtxt = new Text(ti2client, SWT.NONE);
                linuxtxt.setText(Messages.getString("NewObservationDialog.T2Label.LinuxText")); //$NON-NLS-1$
                linuxtxt.setEditable(false);
                GridData gdl = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 8, 1);
                gdl.horizontalIndent = 5;
                linuxtxt.setLayoutData(gdl);
            }

	        Composite extractorsgroup2 = new Group(ti2client, SWT.NONE);
	        ((Group) extractorsgroup2).setText(Messages.getString("NewObservationDialog.T2GroupLabel.DataExtractorsList")); //$NON-NLS-1$
    		extractorsgroup2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
	        extractorsgroup2.setLayout(new GridLayout (1, false));

	        Label dataExtractorsLabel = new Label(extractorsgroup2, SWT.NONE);
	        dataExtractorsLabel.setText(Messages.getString("NewObservationDialog.T2Label.DataExtractorsInstr")); //$NON-NLS-1$
	        GridData gd5 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	        dataExtractorsLabel.setLayoutData(gd5);

	        // Available extractors: clicking a row moves it into the selected list.
	        extractorsTable = new Table( extractorsgroup2, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	        extractorsViewer = new TableViewer( extractorsTable);
	        TableColumn column = new TableColumn( extractorsTable, SWT.NONE);
	        column.setToolTipText(Messages.getString("NewObservationDialog.T7SchedColumn.DateTime")); //$NON-NLS-1$
	        column.setWidth(extractorscol1w);
	        column = new TableColumn( extractorsTable, SWT.NONE);
	        column.setToolTipText(Messages.getString("NewObservationDialog.T7SchedColumn.Status")); //$NON-NLS-1$
	        column.setWidth(extractorscol2w);

	        // Marks the clicked extractor selected and adds it, then selectExtractor adds any
	        // extractors it implies and refreshes both tables; any exception in this handler is
	        // ignored.
	        extractorsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
	                public void selectionChanged(SelectionChangedEvent event) {
	                        try {
	                                Object obj = ((IStructuredSelection)event.getSelection()).getFirstElement();
	                                if(obj != null)
	                                {
	                                        ExtractorItem item = (ExtractorItem) obj;
	                                        item.extractorSelected = true;
	                                        extractorslist.addSelectedExtractor(item);
	                                        selectExtractor();
	                                }
	                        } catch (Exception ex) {
	                        }
	                }
	        });
	        extractorsViewer.setUseHashlookup(true);
	        extractorsViewer.setLabelProvider(new ExtractorLabelProvider());
	        extractorsViewer.setContentProvider(new ArrayContentProvider());
	        List dataextractors;
	        dataextractors = extractorslist.getDataExtractors();
	        extractorsViewer.setInput(dataextractors.toArray());

	        gd4 = new GridData( SWT.FILL, SWT.TOP, true, false, 3, 1);
	        extractorsTable.setLayoutData(gd4);

    		// Height for a fixed number of rows: item height times rows, plus the table trim,
    		// divided by extractorstableh. For example an item height of 18 with 4 rows gives 72
    		// before trim, and a divisor of 1.0 leaves the result unchanged.
    		int listHeight3 =  extractorsTable.getItemHeight() * extractorsrows;
    		Rectangle trim3 = extractorsTable.computeTrim (0, 0, 0, listHeight3);
    		gd4 = (GridData) extractorsTable.getLayoutData();
    		double tmph = trim3.height / extractorstableh;
    		gd4.heightHint = (int) tmph;
    		extractorsTable.setLayoutData(gd4);
    		
	        extractorsgroup2.layout(false);

	        Composite selectedExtractorsGroup = new Group(ti2client, SWT.NONE);
	        ((Group) selectedExtractorsGroup).setText(Messages.getString("NewObservationDialog.T2GroupLabel.SelectedExtractorsList")); //$NON-NLS-1$
    		selectedExtractorsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
    		selectedExtractorsGroup.setLayout(new GridLayout (1, false));

	        Label selectedExtractorsLabel = new Label(selectedExtractorsGroup, SWT.NONE);
	        selectedExtractorsLabel.setText(Messages.getString("NewObservationDialog.T2Label.SelectedExtractorsInstr")); //$NON-NLS-1$
	        GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	        selectedExtractorsLabel.setLayoutData(gd);

	        selectedextractorsTable = new Table( selectedExtractorsGroup, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	        selectedextractorsTable.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
	        // Selected extractors, drawn in blue; colorExtractor grays out those that cannot be
	        // removed.
	        selectedExtractorsViewer = new TableViewer( selectedextractorsTable);
	        column = new TableColumn(selectedextractorsTable, SWT.NONE);
	        column.setWidth(extractorscol1w);
	        column = new TableColumn(selectedextractorsTable, SWT.NONE);
	        column.setWidth(extractorscol2w);

	        // Clicking a selected extractor removes it unless it is marked disabled because
	        // another selected extractor or the chosen subsystem needs it.
	        selectedExtractorsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
	                public void selectionChanged(SelectionChangedEvent event) {
	                        try {
	                                Object obj = ((IStructuredSelection)event.getSelection()).getFirstElement();
	                                if(obj != null)
	                                {
	                                        ExtractorItem item = (ExtractorItem) obj;
	                                        if (!item.isDisabled)	{
		                                        item.extractorSelected = false;
		                                        extractorslist.removeSelectedExtractor(item);
		                                        selectExtractor();
	                                        }
	                                }
	                        } catch (Exception ex) {
	                        }
	                }
	        });
	        selectedExtractorsViewer.setUseHashlookup(true);
	        selectedExtractorsViewer.setLabelProvider(new ExtractorLabelProvider());
	        selectedExtractorsViewer.setContentProvider(new ArrayContentProvider());
	        selectedExtractorsViewer.setInput(extractorslist.getSelectedExtractors().toArray());

	        gd4 = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
	        selectedextractorsTable.setLayoutData(gd4);

    		int listHeight4 =  selectedextractorsTable.getItemHeight() * extractorsrows;
    		// The height hint reuses tmph from the available list, so both extractor tables get
    		// the same height.
    		selectedextractorsTable.computeTrim (0, 0, 0, listHeight4);
    		gd4 = (GridData) selectedextractorsTable.getLayoutData();
    		gd4.heightHint = (int) tmph;
    		selectedextractorsTable.setLayoutData(gd4);
    		
    		selectedExtractorsGroup.layout(false);

    		ti2imax = new Composite(ti2client, SWT.NONE);
    		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 8, 1);
            // The whole maximum-count row is dropped only when none of the DB2I, IMSI and MQI
            // display flags is set; each pair below is hidden by its own flag.
            if ((!stcproperties.PABENT_FLAGS3_DB2IDisp) &&
                (!stcproperties.PABENT_FLAGS3_IMSIDisp) &&
                (!stcproperties.PABENT_FLAGS5_MQIDisp))	{
            	gd.exclude = true;
            	ti2imax.setVisible(false);
            }
            ti2imax.setLayoutData(gd);
	        ti2imax.setLayout(new GridLayout(10, false));

            newDb2iMaxLabel = new Label(ti2imax, SWT.NONE);
            newDb2iMaxLabel.setText(Messages.getString("NewObservationDialog.T2Label.Db2iMaxDesc")); //$NON-NLS-1$
            gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
            if ((!stcproperties.PABENT_FLAGS3_DB2IDisp) &&
                (!stcproperties.PABENT_FLAGS3_IMSIDisp) &&
                (!stcproperties.PABENT_FLAGS5_MQIDisp))	{
            	gd.exclude = true;
            	newDb2iMaxLabel.setVisible(false);
            }
            newDb2iMaxLabel.setLayoutData(gd);

            newDb2iMaxTypeLabel = new Label(ti2imax, SWT.NONE);
            // Each maximum is entered in thousands; buildZosParms multiplies it by 1000 before
            // sending DB2IMAX, IMSIMAX or MQIMAX.
            newDb2iMaxTypeLabel.setText(constants.EXTRACTORDESC_DB2I);
            newDb2iMaxTypeLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
    	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
    	    gd.horizontalIndent = 35;
    	    if (!stcproperties.PABENT_FLAGS3_DB2IDisp)	{
    	    	gd.exclude = true;
    	    	newDb2iMaxTypeLabel.setVisible(false);
    	    }
            newDb2iMaxTypeLabel.setLayoutData(gd);

            newDb2iMaxImage = new Label(ti2imax, SWT.NONE);
            newDb2iMaxImage.setImage(imgstoplighttransparent);
    	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
    	    gd.widthHint = 10;
    	    if (!stcproperties.PABENT_FLAGS3_DB2IDisp)	{
    	    	gd.exclude = true;
    	    	newDb2iMaxImage.setVisible(false);
    	    }
            newDb2iMaxImage.setLayoutData(gd);

            newDb2iMax = new Text(ti2imax, SWT.BORDER);
            newDb2iMax.setText(mapper.pme_db2imax);
            // Four digits at most, so the value sent after multiplying by 1000 is at most 9999000.
            newDb2iMax.setTextLimit(4);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 35;
    	    if (!stcproperties.PABENT_FLAGS3_DB2IDisp)	{
    	    	gd.exclude = true;
    	    	newDb2iMax.setVisible(false);
    	    }
            newDb2iMax.setLayoutData(gd);
            newDb2iMax.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    doTi2Edits();
                }
            });

            newImsiMaxTypeLabel = new Label(ti2imax, SWT.NONE);
            newImsiMaxTypeLabel.setText(constants.EXTRACTORTYPE_IMSI);
            newImsiMaxTypeLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
    	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
    	    if (!stcproperties.PABENT_FLAGS3_IMSIDisp)	{
    	    	gd.exclude = true;
    	    	newImsiMaxTypeLabel.setVisible(false);
    	    }
    	    gd.horizontalIndent = 30;
            newImsiMaxTypeLabel.setLayoutData(gd);

            newImsiMaxImage = new Label(ti2imax, SWT.NONE);
            newImsiMaxImage.setImage(imgstoplighttransparent);
    	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
    	    gd.widthHint = 10;
    	    if (!stcproperties.PABENT_FLAGS3_IMSIDisp)	{
    	    	gd.exclude = true;
    	    	newImsiMaxImage.setVisible(false);
    	    }
            newImsiMaxImage.setLayoutData(gd);

            newImsiMax = new Text(ti2imax, SWT.BORDER);
            newImsiMax.setText(mapper.pme_imsimax);
            newImsiMax.setTextLimit(4);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 35;
    	    if (!stcproperties.PABENT_FLAGS3_IMSIDisp)	{
    	    	gd.exclude = true;
    	    	newImsiMax.setVisible(false);
    	    }
            newImsiMax.setLayoutData(gd);
            newImsiMax.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    doTi2Edits();
                }
            });

            newMqiMaxTypeLabel = new Label(ti2imax, SWT.NONE);
            newMqiMaxTypeLabel.setText(constants.EXTRACTORTYPE_MQI);
            newMqiMaxTypeLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
    	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
    	    gd.horizontalIndent = 30;
    	    if (!stcproperties.PABENT_FLAGS5_MQIDisp)	{
    	    	gd.exclude = true;
    	    	newMqiMaxTypeLabel.setVisible(false);
    	    }
            newMqiMaxTypeLabel.setLayoutData(gd);

            newMqiMaxImage = new Label(ti2imax, SWT.NONE);
            newMqiMaxImage.setImage(imgstoplighttransparent);
            gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
    	    gd.widthHint = 10;
    	    if (!stcproperties.PABENT_FLAGS5_MQIDisp)	{
    	    	gd.exclude = true;
    	    	newMqiMaxImage.setVisible(false);
    	    }
            newMqiMaxImage.setLayoutData(gd);

            newMqiMax = new Text(ti2imax, SWT.BORDER);
            newMqiMax.setText(mapper.pme_mqimax);
            newMqiMax.setTextLimit(4);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 35;
    	    if (!stcproperties.PABENT_FLAGS5_MQIDisp)	{
    	    	gd.exclude = true;
    	    	newMqiMax.setVisible(false);
    	    }
            newMqiMax.setLayoutData(gd);
            newMqiMax.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    doTi2Edits();
                }
            });

            // Row for the argument data set and member, six columns wide.
            ti2arg = new Composite(ti2client, SWT.NONE);
            gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 8, 1);
            ti2arg.setLayoutData(gd);
	        ti2arg.setLayout(new GridLayout(6, false));

            newArgDsnLabel = new Label(ti2arg, SWT.NONE);
            newArgDsnLabel.setText(Messages.getString("NewObservationDialog.T2Label.ArgDsn")); //$NON-NLS-1$
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            newArgDsnLabel.setLayoutData(gd);

            newArgDsnImage = new Label(ti2arg, SWT.NONE);
            newArgDsnImage.setImage(imgstoplighttransparent);
            gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 10;
            newArgDsnImage.setLayoutData(gd);

            newArgDsn = new Text(ti2arg, SWT.BORDER);
            // Data set name and member are joined by a comma and sent as ARGDATA; a member is sent
            // only together with a data set.
            newArgDsn.setText(mapper.pme_arg_dsn);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
            gd.widthHint = 350;
            newArgDsn.setLayoutData(gd);
            newArgDsn.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    doTi2Edits();
                }
            });

            newArgMemLabel = new Label(ti2arg, SWT.NONE);
            newArgMemLabel.setText(Messages.getString("NewObservationDialog.T2Label.ArgMember")); //$NON-NLS-1$
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.horizontalIndent = 5;
            newArgMemLabel.setLayoutData(gd);

            newArgMemImage = new Label(ti2arg, SWT.NONE);
            newArgMemImage.setImage(imgstoplighttransparent);
            gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 10;
            newArgMemImage.setLayoutData(gd);

            newArgMem = new Text(ti2arg, SWT.BORDER);
            newArgMem.setText(mapper.pme_arg_mem);
            newArgMem.setTextLimit(8);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 65;
            newArgMem.setLayoutData(gd);
            newArgMem.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    doTi2Edits();
                }
            });

            // Without ArgDsn support the whole argument row is excluded from the grid.
            if (!CorePlugin.getDefault().versionextension.chkNewField("ArgDsn")) { //$NON-NLS-1$
                gd = (GridData) ti2arg.getLayoutData();
                gd.exclude = true;
            }

            String instructions = Messages.getString("NewObservationDialog.T2Label.LibsDirsInstr"); //$NON-NLS-1$
            Label newInstructionsLabel = new Label(ti2client, SWT.WRAP);
            newInstructionsLabel.setText(instructions);
            gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1);
            gd.horizontalIndent = 5;
            gd.widthHint = 175;
            newInstructionsLabel.setLayoutData(gd);

            newLibsRadio = new Button(ti2client, SWT.RADIO);
            newLibsRadio.setText(Messages.getString("NewObservationDialog.T2Radio.Libs")); //$NON-NLS-1$
            newLibsRadio.setSelection(mapper.new_libs_radio);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.horizontalIndent = 10;
            newLibsRadio.setLayoutData(gd);
            // Choosing libraries clears the directories text and count, shows the libraries table,
            // hides the directories box and rechecks tab 2.
            newLibsRadio.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    newDirs.setText(""); //$NON-NLS-1$
                    charCount.setText(""); //$NON-NLS-1$

                    GridData gd = (GridData) libsComposite.getLayoutData();
                    gd.exclude = false;
                    libsComposite.setVisible(true);
                    gd = (GridData) dirsComposite.getLayoutData();
                    gd.exclude = true;
                    dirsComposite.setVisible(false);

                    ti2client.layout(false);

                    doTi2Edits();
                }
            });

            newDirsRadio = new Button(ti2client, SWT.RADIO);
            newDirsRadio.setSelection(mapper.pme_flags_dirs);
            newDirsRadio.setText(Messages.getString("NewObservationDialog.T2Radio.Dirs")); //$NON-NLS-1$
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 7, 1);
            gd.horizontalIndent = 10;
            newDirsRadio.setLayoutData(gd);
            // Choosing directories blanks every library entry and marks each valid, so no library
            // error remains, then shows the directories box and rechecks tab 2.
            newDirsRadio.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    for (int i = 0; i < libselements.length; i++) {
                        libselements[i].newLibs = ""; //$NON-NLS-1$
                        libselements[i].isValid = true;
                    }
                    newLibs.setInput(libselements);

                    GridData gd = (GridData) libsComposite.getLayoutData();
                    gd.exclude = true;
                    libsComposite.setVisible(false);
                    gd = (GridData) dirsComposite.getLayoutData();
                    gd.exclude = false;
                    dirsComposite.setVisible(true);

                    ti2client.layout(false);

                    doTi2Edits();
                }
            });

            libsComposite = new Composite (ti2client, SWT.FILL);
                layout = new GridLayout(1, false);
                gd4 = new GridData (SWT.FILL, SWT.TOP, false, true, 8, 1);
                gd4.minimumWidth = 0;
                gd4.minimumHeight = 100;
                // Only the composite matching the loaded choice takes part in layout at first.
                if (mapper.pme_flags_dirs)
                    gd4.exclude = true;
                libsComposite.setLayout(layout);
                libsComposite.setLayoutData(gd4);

             newLibs = new TableViewer(libsComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
             newLibs.getTable().setHeaderVisible(false);
             TableColumn tc = new TableColumn(newLibs.getTable(), SWT.NONE);
             tc.setWidth(countcolw);
             tc.setText(Messages.getString("NewObservationDialog.T2LibsColumn.Item")); //$NON-NLS-1$

             tc = new TableColumn(newLibs.getTable(), SWT.NONE);
             tc.setWidth(libscol2w);
             tc.setText(Messages.getString("NewObservationDialog.T2LibsColumn.Lib")); //$NON-NLS-1$

             newLibs.setLabelProvider( new LibsLabelProvider());
             newLibs.setContentProvider( new LibsContentProvider());

             // Property names given to setColumnProperties; the cell modifier compares against
             // these same strings, so they must stay in column order.
             String[] columnNames = 
                     { // need to match the columns
                     "item", "libs", //$NON-NLS-1$ //$NON-NLS-2$
                     };

                     CellEditor[] editors = new CellEditor[columnNames.length];
                     editors[0] = new TextCellEditor(newLibs.getTable());
                     // Library names are limited to 44 characters.
                     TextCellEditor textEditor = new TextCellEditor(newLibs.getTable());
                     ((Text) textEditor.getControl()).setTextLimit(44);
                     editors[1] = textEditor;
                     newLibs.setCellEditors(editors);
                     newLibs.setCellModifier(new ICellModifier() {
                             // The counter column is read-only; only the library column can be
                             // edited.
                             public boolean canModify(Object element, String property) {
                                     if (property.equalsIgnoreCase("item")) { //$NON-NLS-1$
                                             return false;
                                     }
                                     return true;
                             }

                             public Object getValue(Object element, String property) {
                                     if (property.equalsIgnoreCase("item")) { //$NON-NLS-1$
                                             return ((LibsModel) element).counter;
                                     } else  if (property.equalsIgnoreCase("libs")) { //$NON-NLS-1$
                                             return ((LibsModel) element).newLibs;
                                     } else return null;
                             }

                             // JFace passes the table item here rather than the model, so the
                             // model is reached through getData.
                             public void modify(Object element, String property, Object value) {
                                     TableItem item = (TableItem) element;
                                    if (property.equalsIgnoreCase("libs")) { //$NON-NLS-1$
                                        // The editor checks and normalises the entry and sets
                                        // libValid, libsLight and ti2errmsg; all of them are
                                        // copied onto the row before it is redrawn.
                                        String libval = editor.chkLib(value.toString().trim(), "dirslibs"); //$NON-NLS-1$
                                        ((LibsModel) item.getData()).isValid = editor.libValid;
                                        ((LibsModel) item.getData()).libLight = editor.libsLight;
                                        ((LibsModel) item.getData()).libErrmsg = editor.ti2errmsg;
                                        ((LibsModel) item.getData()).newLibs = libval;
                                    } else {
                                         ((LibsModel) item.getData()).counter = Integer.parseInt(value.toString());
                                     }
                                     // The row is redrawn and tab 2 rechecked after every edit.
                                     newLibs.update(item.getData(), null);
                                     doTi2Edits();
                            }
                     });

                     newLibs.setColumnProperties(columnNames);

                     TableViewerEditor.create(newLibs, 
                             new ColumnViewerEditorActivationStrategy(
                                     newLibs), 
                                     26);

                     LibsModel[] model = mapper.libsmodel;
                     // Input is the mapper's libraries model.
                     newLibs.setInput(model);

                     newLibs.getTable().setLinesVisible(true);
                     newLibs.getTable().setLayoutData(gd4);
                     // Ten rows are shown.
                     int listHeight =  newLibs.getTable().getItemHeight() * 10;
                     Rectangle trim2 = newLibs.getTable().computeTrim (0, 0, 0, listHeight);
                     gd4 = (GridData) newLibs.getTable().getLayoutData();
                     gd4.heightHint = trim2.height;
                     newLibs.getTable().setLayoutData(gd4);

                     libsComposite.layout(false);

                dirsComposite = new Composite (ti2client, SWT.FILL);
                    layout = new GridLayout(2, false);
                    gd4 = new GridData (SWT.FILL, SWT.TOP, true, true, 8, 1);
                    // The directories box is excluded unless the observation uses directories.
                    if (!mapper.pme_flags_dirs)
                        gd4.exclude = true;
                    dirsComposite.setLayout(layout);
                    dirsComposite.setLayoutData(gd4);

                    newDirs = new Text(dirsComposite, SWT.BORDER | SWT.WRAP);
                    // Up to 440 characters of directory text.
                    newDirs.setText(mapper.pme_dirs);
                    newDirs.setTextLimit(440);
                    gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
                    gd.horizontalIndent = 10;
                    Rectangle trim = newDirs.computeTrim (0, 0, 0, 75);
                    gd.heightHint = trim.height;
                    newDirs.setLayoutData(gd);
                    // The count updates on each key; edits run when more than one character is
                    // present and the text ends with a slash or a space, because the bitwise or
                    // binds before the logical and: "ab/" runs them, "/" alone does not.
                    newDirs.addKeyListener(new KeyListener() {
                        @Override
                        public void keyPressed(KeyEvent e) {
                    }
                        @Override
                        public void keyReleased(KeyEvent e) {
                        String cnt = Integer.toString(newDirs.getCharCount());
                        charCount.setText(cnt);
                        if (newDirs.getText().length() > 1 && newDirs.getText().endsWith("/") | newDirs.getText().endsWith(" ")) //$NON-NLS-1$ //$NON-NLS-2$
                            doTi2Edits();
                    }
                    });
                    newDirs.addFocusListener(new FocusAdapter() {
                        public void focusLost(FocusEvent e) {
                            doTi2Edits();
                        }
                    });

                    charCountLabel = new Label(dirsComposite, SWT.NONE);
                    charCountLabel.setText(Messages.getString("NewObservationDialog.T2Label.DirsChars")); //$NON-NLS-1$
                    gd = new GridData(SWT.END, SWT.CENTER, true, false, 1, 1);
                    charCountLabel.setLayoutData(gd);

                    charCount = new Text(dirsComposite, SWT.BORDER);
                    charCount.setText(""); //$NON-NLS-1$
                    charCount.setEditable(false);
                    gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
                    gd.widthHint = 25;
                    charCount.setLayoutData(gd);

                // When the product hides the choice, both radios are dropped and the instructions
                // name the product in place of #productname.
                if (!CorePlugin.getDefault().productextension.showNewDirsRadio()) {
                    instructions = Messages.getString("NewObservationDialog.T2Label.LibsInstr"); //$NON-NLS-1$
                    instructions = instructions.replace("#productname", CorePlugin.getDefault().productextension.getProductName()); //$NON-NLS-1$
                    newInstructionsLabel.setText(instructions);

                    gd = (GridData) newLibsRadio.getLayoutData();
                    gd.exclude = true;
                    newLibsRadio.setVisible(false);
                    gd = (GridData) newDirsRadio.getLayoutData();
                    gd.exclude = true;
                    newDirsRadio.setVisible(false);
                    ti2client.layout(false);
                }

	}
}

	/**
	 * <p>
	 * Create a new instance of the composite that contains widgets for defining
	 * an observation containing multiple steps.
	 * </p>
	 * 
	 */
	class MultiSteps extends Composite {
		private Composite client;
		private Composite stepsComposite;  

		public MultiSteps(Composite c, int style) {
			// Tab 3 shows instructions and an editable table of job steps.
			super(c, SWT.NO_BACKGROUND);
			setLayout(new FillLayout());
			client = new Composite(this, SWT.FILL);
			GridLayout layout = new GridLayout(1, false);
			GridData gd4 = new GridData(SWT.FILL, SWT.FILL, false,
					false);
			gd4.minimumWidth = 0;
			client.setLayout(layout);
			String instructions = Messages.getString(
					"NewObservationDialog.T3Label.Instr");
			final StyledText newInstructionsLabel = new StyledText(client,
					SWT.WRAP);
			newInstructionsLabel.setText(instructions);

			// A start value of -1 in the bundle means no highlight; otherwise start and length
			// mark the run of text to style.
			if (!Messages.getString(
					"NewObservationDialog.T3Label.Style1.Start")
					.equals("-1")) {
				StyleRange style1 = new StyleRange();
				// On a number format error the range keeps its default start 0 and length 0, so it
				// styles nothing; the error is logged.
				try {
					style1.start = new Integer(
							Messages
									.getString("NewObservationDialog.T3Label.Style1.Start"))
							.intValue();
					style1.length = new Integer(
							Messages
									.getString("NewObservationDialog.T3Label.Style1.Length"))
							.intValue();
				} catch (NumberFormatException e) {
					String logstr = "MultiSteps: "
							+ "Error converting style1 offset to int.  "
							+ instructions;
					System.out.println("NewObservationDialog - " + logstr);
					CorePlugin.getDefault().log.error(logstr);
				}
				style1.fontStyle = SWT.BOLD;
				style1.foreground = Display.getCurrent().getSystemColor(
						SWT.COLOR_BLUE);
				newInstructionsLabel.setStyleRange(style1);
			}

			if (!Messages.getString(
					"NewObservationDialog.T3Label.Style2.Start")
					.equals("-1")) {
				StyleRange style2 = new StyleRange();
				try {
					style2.start = new Integer(
							Messages
									.getString("NewObservationDialog.T3Label.Style2.Start"))
							.intValue();
					style2.length = new Integer(
							Messages
									.getString("NewObservationDialog.T3Label.Style2.Length"))
							.intValue();
				} catch (NumberFormatException e) {
					String logstr = "MultiSteps: "
							+ "Error converting style2 offset to int. "
							+ instructions;
					System.out.println("NewObservationDialog - " + logstr);
					CorePlugin.getDefault().log.error(logstr);
				}
				style2.underline = true;
				newInstructionsLabel.setStyleRange(style2);
			}

			// Instructions are read-only and disabled so they cannot take focus.
			newInstructionsLabel.setEditable(false);   
			newInstructionsLabel.setEnabled(false);
			GridData gd = new GridData(
					SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
			gd.horizontalIndent = 5;
			newInstructionsLabel.setLayoutData(gd);

			stepsComposite = new Composite(client, SWT.FILL);
			layout = new GridLayout(1, false);
			gd4 = new GridData(SWT.FILL, SWT.TOP, true,
					true, 1, 1);
			gd4.minimumWidth = 0;
			gd4.minimumHeight = 100;
			stepsComposite.setLayout(layout);
			stepsComposite.setLayoutData(gd4);

			// Columns: item, step number, program, step name and proc step.
			newSteps = new TableViewer(
					stepsComposite,
					SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
			newSteps.getTable().setHeaderVisible(true);
			// item, stepno, program, stepname, procstep
			TableColumn tc = new TableColumn(newSteps.getTable(),
					SWT.NONE);
			// NO LABEL
			tc.setWidth(20);
			tc.setText(""); 
			tc = new TableColumn(newSteps.getTable(), SWT.NONE);
			tc.setWidth(100);
			tc.setText(Messages
					.getString("NewObservationDialog.T3StepsColumn.StepNo"));

			tc = new TableColumn(newSteps.getTable(), SWT.NONE);
			tc.setWidth(100);
			tc.setText(Messages
					.getString("NewObservationDialog.T3StepsColumn.Program"));

			tc = new TableColumn(newSteps.getTable(), SWT.NONE);
			tc.setWidth(100);
			tc.setText(Messages
					.getString("NewObservationDialog.T3StepsColumn.StepName"));

			tc = new TableColumn(newSteps.getTable(), SWT.NONE);
			tc.setWidth(100);
			tc.setText(Messages
					.getString("NewObservationDialog.T3StepsColumn.ProcStep"));

			newSteps.setLabelProvider(new StepsLabelProvider()); 
			newSteps.setContentProvider(new StepsContentProvider());

			final String Cols[] = { "item", "stepno", "program", "stepname",
					"procstep" };
			// Editors limit each field like its tab 1 twin: 4 for the step number and 8 for each
			// name; the item column gets a plain editor but cannot be edited.
			CellEditor[] editors = new CellEditor[Cols.length];
			editors[0] = new TextCellEditor(newSteps.getTable());
			// setting editor text limit
			TextCellEditor ed = new TextCellEditor(newSteps
					.getTable());
			((Text) ed.getControl()).setTextLimit(4);
			editors[1] = ed;
			ed = new TextCellEditor(newSteps.getTable());
			((Text) ed.getControl()).setTextLimit(8);
			editors[2] = ed;
			ed = new TextCellEditor(newSteps.getTable());
			((Text) ed.getControl()).setTextLimit(8);
			editors[3] = ed;
			ed = new TextCellEditor(newSteps.getTable());
			((Text) ed.getControl()).setTextLimit(8);
			editors[4] = ed;
			// Assign the cell editors to the viewer
			newSteps.setCellEditors(editors);

			newSteps.setCellModifier(new ICellModifier() {
				// Only the item column is locked.
				public boolean canModify(Object element, String property) {
					if (property.equalsIgnoreCase("item"))
						return false;

					else
						return true;
				}

				public Object getValue(Object element, String property) {
					if (property.equalsIgnoreCase(Cols[0]))
						return ((StepsModel) element).item;
					else if (property.equalsIgnoreCase(Cols[1]))
						return ((StepsModel) element).stepno;
					else if (property.equalsIgnoreCase(Cols[2]))
						return ((StepsModel) element).program;
					else if (property.equalsIgnoreCase(Cols[3]))
						return ((StepsModel) element).stepname;
					else
						return ((StepsModel) element).procstep;
				}

				public void modify(Object element, String property,
						Object value) {
					// Each edit is validated by the editor together with the other fields of the
					// row and its counter; the editor returns the value to store and sets
					// stepValid.
					TableItem item = (TableItem) element;
					if (property.equalsIgnoreCase(Cols[0]))
						((StepsModel) item.getData()).item = (value.toString());
					else if (property.equalsIgnoreCase(Cols[1])) {

						String stepval = editor.chkTi3StepNbr(value
								.toString(),
								((StepsModel) item.getData()).program,
								((StepsModel) item.getData()).stepname,
								((StepsModel) item.getData()).procstep,
								((StepsModel) item.getData()).counter);
						((StepsModel) item.getData()).stepValid = NewObservationDialog.editor.stepValid;
						((StepsModel) item.getData()).stepno = (stepval);
					} else if (property.equalsIgnoreCase(Cols[2])) {
						String stepval = editor.chkTi3ProgName(
								((StepsModel) item.getData()).stepno,
								value.toString(),
								((StepsModel) item.getData()).stepname,
								((StepsModel) item.getData()).procstep,
								((StepsModel) item.getData()).counter);
						((StepsModel) item.getData()).stepValid = NewObservationDialog.editor.stepValid;
						((StepsModel) item.getData()).program = (stepval);
					} else if (property.equalsIgnoreCase(Cols[3])) {
						String stepval = editor.chkTi3StepName(
								((StepsModel) item.getData()).stepno,
								((StepsModel) item.getData()).program,
								value.toString(),
								((StepsModel) item.getData()).procstep,
								((StepsModel) item.getData()).counter);
						((StepsModel) item.getData()).stepValid = NewObservationDialog.editor.stepValid;
						((StepsModel) item.getData()).stepname = (stepval);
					} else {
						String stepval = editor.chkTi3ProcStep(
								((StepsModel) item.getData()).stepno,
								((StepsModel) item.getData()).program,
								((StepsModel) item.getData()).stepname,
								value.toString(),
								((StepsModel) item.getData()).counter);
						((StepsModel) item.getData()).stepValid = NewObservationDialog.editor.stepValid;
						((StepsModel) item.getData()).procstep = (stepval);
					}
					// After any edit the first row is copied back into tab 1, keeping the two
					// views of step 1 equal.
					StepsModel step0 = NewObservationDialog.stepselements[0];
					newStepNbr.setText(step0.stepno.toString());
					newProgName.setText(step0.program);
					newStepName.setText(step0.stepname);
					newProcStep.setText(step0.procstep);
					
					// The row is redrawn and tab 3 rechecked.
					newSteps.update(((TableItem) element).getData(), null);
					doTi3Edits();
				}
			});

			newSteps.setColumnProperties(Cols);

			// Enable cell editing with a single click
			TableViewerEditor.create(newSteps,
					new ColumnViewerEditorActivationStrategy(newSteps),
					ColumnViewerEditor.TABBING_HORIZONTAL
							| ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
							| ColumnViewerEditor.TABBING_VERTICAL);
			// Input is the mapper's steps model.
			newSteps.setInput(model);
			newSteps.getTable().setLinesVisible(true);
			newSteps.getTable().setLayoutData(gd4);
			// Table sized for 21 rows.
			int listHeight = (newSteps.getTable().getItemHeight() * 21); 
			Rectangle trim2 = newSteps.getTable().computeTrim(0, 0, 0,
					listHeight);
			gd4 = (GridData) newSteps.getTable().getLayoutData(); 
			gd4.heightHint = trim2.height; 
			newSteps.getTable().setLayoutData(gd4);  
			stepsComposite.layout(false);

		}
	}


	class ActiveJobs extends Composite {

		TableItem checkeditem;
		
		public ActiveJobs(Composite c, int style) {
			// Tab 4 lists active jobs matching a prefix and the jobs picked from them.
			super(c, SWT.NO_BACKGROUND);

			// Template new allows only one job; other actions use the limit from the started task
			// properties.
			if (reqAction.equalsIgnoreCase(constants.ACTION_TNEW)){
				imultijoblimit = tnewMultijoblimit;
			} else {
				imultijoblimit = stcproperties.imultijoblimit;
			}

			this.setLayout(new FillLayout());

			activejobsclient = new Composite(this, SWT.NONE);

			GridLayout layout = new GridLayout(4, false);
			GridData gd4 = new GridData(SWT.FILL, SWT.TOP, false,
					false);

			gd4.minimumWidth = 0;

			activejobsclient.setLayout(layout);
			GridData gd;
			jobsGroup = new Group(activejobsclient, SWT.NONE);
			jobsGroup.setText(Messages.getString("NewObservationDialog.T4GroupLabel.ActiveJobs")); //$NON-NLS-1$

			gd = new GridData(SWT.FILL, SWT.TOP, true,
					false, 4, 1);
			jobsGroup.setLayoutData(gd);
			jobsGroup.setLayout(new GridLayout(4, false));

			GridData gd2;

			Label activeJobsLabel = new Label(jobsGroup, SWT.NONE);
			activeJobsLabel.setText(Messages.getString("NewObservationDialog.T4Label.ActiveJobsInstr")); //$NON-NLS-1$
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 4, 1);
			gd2.horizontalIndent = 5;
			activeJobsLabel.setLayoutData(gd2);

			Label newPrefixLabel = new Label(jobsGroup, SWT.NONE);
			newPrefixLabel.setText(Messages.getString("NewObservationDialog.T4Label.Prefix")); //$NON-NLS-1$
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 1, 1);
			gd2.horizontalIndent = 5;
			newPrefixLabel.setLayoutData(gd2);

			newPrefixImage = new Label(jobsGroup, SWT.NONE);
			newPrefixImage.setImage(imgstoplighttransparent);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 1, 1);
			gd2.widthHint = 10;
			newPrefixImage.setLayoutData(gd2);
			
			newPrefix = new Text(jobsGroup, SWT.BORDER);
			// Prefix starts as the loaded job name.
			newPrefix.setText(mapper.pme_jobname);

			// load the active jobs for an existing request
			if (reqnum.length() > 0
					&& reqAction.equals(constants.ACTION_NEW)) {
				// For an existing request under NEW, the jobs with the prefix are loaded and the
				// job is marked active if it is found.
				runPing(job_loadactivejobs);
			}

			GridData gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 1, 1);
			gd3.widthHint = 75;
			newPrefix.setLayoutData(gd3);
						
			newPrefix.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
				}
			});
			
			// Leaving the prefix rechecks it.
			newPrefix.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi4Edits();
				}
			});

			Button getJobsButton = new Button(jobsGroup, SWT.PUSH);
			getJobsButton.setText(Messages.getString("NewObservationDialog.T4Button.ActiveJobs")); //$NON-NLS-1$
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 1, 1);
			gd2.horizontalIndent = 5;
			getJobsButton.setLayoutData(gd2);

			// The jobs group is shown and the prefix rechecked; the query runs only when the
			// prefix is valid.
			getJobsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					GridData gd = (GridData) jobsGroup.getLayoutData();
					gd.exclude = false;
					jobsGroup.setVisible(true);
					activejobsclient.layout(false);
					
					// establish edits for page
					doTi4Edits();

					if( editor.prefixValid ) {
						runPing(job_activejobslist);
					}
				}
			});

			// Check-box table; checking a row picks that job.
			jobsTable = new Table(jobsGroup, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL	);
			jobsTable.setHeaderVisible(true);
	
			activeJobsViewer = new TableViewer(jobsTable);
			
			TableColumn column = new TableColumn(jobsTable, SWT.NONE);
			column.setText("");
			column.setWidth(checkedcolw);
			
			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobName")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.JobName")); //$NON-NLS-1$
			column.setWidth(jobnamecolw);
			
			// Each column sorter compares its text field ignoring case.
			jobnameSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).jobname
							.compareToIgnoreCase(((ActiveJobsItem) e2).jobname);
				}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.Type")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.Type")); //$NON-NLS-1$
			column.setWidth(jobtypecolw);
			
			typeSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).jobtype
							.compareToIgnoreCase(((ActiveJobsItem) e2).jobtype);
					}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobId")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.JobId")); //$NON-NLS-1$
			column.setWidth(jobidcolw);
			
			jobidSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).jobid
							.compareToIgnoreCase(((ActiveJobsItem) e2).jobid);
			}
			};
			
			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.StepName")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.StepName")); //$NON-NLS-1$
			column.setWidth(stepnamecolw);
			
			stepnameSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).stepname
							.compareToIgnoreCase(((ActiveJobsItem) e2).stepname);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ProcStep")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.ProcStep")); //$NON-NLS-1$
			column.setWidth(procstepcolw);
			
			procstepSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).procstep
							.compareToIgnoreCase(((ActiveJobsItem) e2).procstep);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASID")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.ASID")); //$NON-NLS-1$
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);
			
			asidSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).asid
							.compareToIgnoreCase(((ActiveJobsItem) e2).asid);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASIDX")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.ASIDX")); //$NON-NLS-1$
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);
			
			asidxSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).asidx
							.compareToIgnoreCase(((ActiveJobsItem) e2).asidx);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.System")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.System")); //$NON-NLS-1$
			column.setWidth(systemcolw);
			
			systemSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).system
							.compareToIgnoreCase(((ActiveJobsItem) e2).system);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.CpuPct")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.CpuPct")); //$NON-NLS-1$
			column.setWidth(cpupctcolw);
			column.setAlignment(SWT.RIGHT);
			
			cpuSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).cpu
							.compareToIgnoreCase(((ActiveJobsItem) e2).cpu);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.SIO")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.SIO")); //$NON-NLS-1$
			column.setWidth(siocolw);
			column.setAlignment(SWT.RIGHT);
			
			sioSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).sio
							.compareToIgnoreCase(((ActiveJobsItem) e2).sio);
			}
			};

			// This listener only writes to the console; the selection adapter below does the work.
			jobsTable.addListener(SWT.Selection, new Listener() {
		      public void handleEvent (Event event) {
		       if (event.detail == SWT.CHECK) {
		    	   System.out.println("You checked " + event.item);
		       } else {
		    	   System.out.println("You selected " + event.item);
		       }
		      }
		   });

			jobsTable.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					// A check is accepted only while fewer jobs than the limit are picked; with a
					// limit of 2 and two jobs picked, a third check is undone at once.
					TableItem tabitem = (TableItem) e.item;
					
					// accept a checked job only while below the multi-job limit
					if((tabitem.getChecked() 
							& activejobslist.getSelectedJobResults().size() < imultijoblimit  )){
						((ActiveJobsItem) tabitem.getData()).jobselected = true;
						activejobslist.addSelectedJob(((ActiveJobsItem) tabitem.getData()));
						System.out.println("selected item " + ((ActiveJobsItem) tabitem.getData()).counter);
					} else {
						((ActiveJobsItem) tabitem.getData()).jobselected = false;
						tabitem.setChecked(false);
					}
						
					// Remembers the last clicked row.
					checkeditem = tabitem;
					
					// Both tables are reloaded from the list after every change.
					activeJobsViewer.setInput(activejobslist.getJobResults().toArray());
					activeJobsViewer.refresh();
					selectedJobsViewer.setInput(activejobslist
							.getSelectedJobResults().toArray());
					selectedJobsViewer.refresh();

					// Job name, ASID and system follow the first picked job; with none picked, the
					// name is cleared and unlocked.
					newJobName.setText(getJobName());
					if (newJobName.getText().length()>0) {
						newActive.setText(jobActive);
						if (selectedJobsViewer.getTable().getItemCount()>1) {
							newActive.setText(jobActiveMulti);
						}
						newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));

						newJobName.setEnabled(false);
						
						// The tab light turns green once any job is picked.
						ti4.setImage(imgstoplightgreen);
					} else {
						newActive.setText(jobInactive);
						newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

						newJobName.setEnabled(true);
						
						ti4.setImage(imgstoplighttransparent);
					}
				
					ti1client.layout(false);
					
					// For NEW and MODIFY picking a job means the job will be active, so the tab 8
					// check is ticked and tab 8 rechecked.
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						newMeasureImmediateCheck.setSelection(true);	
					}
					
					
					// Tab 1 and tab 4 are rechecked after every pick.
					doTi1Edits();			
					doTi4Edits();

					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						doTi8Edits();
					}
				}
			});

			// Initial sort is by job name with direction 1.
			jobnameSorter.setSorter(jobnameSorter, 1);
			

			activeJobsViewer.setUseHashlookup(true);
			activeJobsViewer.setLabelProvider(new ActiveJobsLabelProvider());
			activeJobsViewer.setContentProvider(new ArrayContentProvider());
			activeJobsViewer.setInput(results.toArray());

			gd4 = new GridData(SWT.FILL, SWT.FILL, true,
					false, 4, 1);
			jobsTable.setLayoutData(gd4);
			
			// size the table to show a fixed number of rows
			int listHeight = jobsTable.getItemHeight() * t4jobsrows;
			Rectangle trim2 = jobsTable.computeTrim(0, 0, 0, listHeight);
			gd4 = (GridData) jobsTable.getLayoutData();
			// Same height rule as the extractor tables, with t4jobsrows rows and t4jobstableh as
			// divisor.
			double tmph = trim2.height/t4jobstableh;
			gd4.heightHint = (int)tmph;
			jobsTable.setLayoutData(gd4);
			
			jobsGroup.layout(false);
			
			selectedJobsGroup = new Group(activejobsclient, SWT.NONE);
			selectedJobsGroup
					.setText(Messages.getString("NewObservationDialog.T4GroupLabel.SelectedJobs")); //$NON-NLS-1$

			gd = new GridData(SWT.FILL, SWT.TOP,
					true, false, 4, 1);
			selectedJobsGroup.setLayoutData(gd);
			selectedJobsGroup.setLayout(new GridLayout(4, false));

			Label selectedJobsLabel = new Label(selectedJobsGroup, SWT.NONE);
			selectedJobsLabel.setText(Messages.getString("NewObservationDialog.T4Label.SelectedJobsInstr")); //$NON-NLS-1$
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 4, 1);
			gd2.horizontalIndent = 5;
			selectedJobsLabel.setLayoutData(gd2);

			// Picked jobs table; checking a row removes the job.
			selectedjobsTable = new Table(selectedJobsGroup, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL	);
			selectedjobsTable.setHeaderVisible(false);
			selectedjobsTable.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
			selectedJobsViewer = new TableViewer(selectedjobsTable);

			
			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setText("");
			column.setWidth(checkedcolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(jobnamecolw);
			
			// Kept sorted by job name.
			selectedJobnameSorter = new ColumnSorter(selectedJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).jobname
							.compareToIgnoreCase(((ActiveJobsItem) e2).jobname);
				}
			};
			selectedJobnameSorter.setSorter(selectedJobnameSorter, 1);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(jobtypecolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(jobidcolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(stepnamecolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(procstepcolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(systemcolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(cpupctcolw);
			column.setAlignment(SWT.RIGHT);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(siocolw);
			column.setAlignment(SWT.RIGHT);

			selectedjobsTable.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					TableItem tabitem = (TableItem) e.item;
					// A checked row is removed from the picked list; otherwise it is only flagged
					// selected.
					if(tabitem.getChecked()){
							((ActiveJobsItem) tabitem.getData()).jobselected = false;
							activejobslist.removeSelectedJob(((ActiveJobsItem) tabitem.getData()));
							System.out.println("unselected item " + ((ActiveJobsItem) tabitem.getData()).counter);
						} else {
							((ActiveJobsItem) tabitem.getData()).jobselected = true;
					}

					checkeditem = tabitem;
	
					activeJobsViewer.setInput(activejobslist.getJobResults().toArray());
					activeJobsViewer.refresh();
					selectedJobsViewer.setInput(activejobslist
							.getSelectedJobResults().toArray());
					selectedJobsViewer.refresh();

					// Same updates as picking a job; when the last job is removed the name is
					// unlocked and the process id cleared.
					newJobName.setText(getJobName());
					if (newJobName.getText().length()>0) {
						newActive.setText(jobActive);
						if (selectedJobsViewer.getTable().getItemCount()>1) {
							newActive.setText(jobActiveMulti);
						}

						newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));

						newJobName.setEnabled(false);
						
						ti4.setImage(imgstoplightgreen);
					} else {
						newActive.setText(jobInactive);
						newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

						newJobName.setEnabled(true);
						newProcessId.setText("");
						
						ti4.setImage(imgstoplighttransparent);						
					}	
				
					ti1client.layout(false);
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						newMeasureImmediateCheck.setSelection(true);	
					}
					
					doTi1Edits();			
					doTi4Edits();

					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						doTi8Edits();
					}
				}
			});

			selectedJobsViewer.setUseHashlookup(true);
			selectedJobsViewer.setLabelProvider(new ActiveJobsLabelProvider());
			selectedJobsViewer.setContentProvider(new ArrayContentProvider());
			// Starts from the empty results list.
			selectedJobsViewer.setInput(results.toArray());

			gd4 = new GridData(SWT.FILL, SWT.FILL, true,
					false, 4, 1);
			selectedjobsTable.setLayoutData(gd4);
			
			// Two rows by default.
			listHeight = selectedjobsTable.getItemHeight() * t4seljobsrows;
			trim2 = selectedjobsTable.computeTrim(0, 0, 0, listHeight);
			gd4 = (GridData) selectedjobsTable.getLayoutData();
			tmph = trim2.height/t4seljobstableh;
			gd4.heightHint = (int)tmph;
			selectedjobsTable.setLayoutData(gd4);
			
			selectedJobsGroup.layout(false);
		}
	}


	public String getJobName() {
		// Returns the name of the first picked job and fills ASID and system from it; with no rows
		// in the picked table, ASID is cleared and an empty name is returned.
		String jobname = "";
		String asid = "";
		String system = "";
	
		// the first selected job supplies the job name, ASID and system
		TableItem[] items = selectedjobsTable.getItems();
		// The row count is taken from the table but the values from the list, so the two must
		// agree.
		if (items.length > 0) {
			jobname = ((ActiveJobsItem) activejobslist.getSelectedJobResults()
							.get(0)).jobname;
			asid = ((ActiveJobsItem) activejobslist.getSelectedJobResults()
					.get(0)).asid;
			system = ((ActiveJobsItem) activejobslist.getSelectedJobResults()
					.get(0)).system;
		}
		newAsid.setText(asid);
		newSystem.setText(system);	
		return jobname;
	}

	class Subsystems extends Composite {
		public Subsystems(Composite c, int style) {
			// Tab 5 offers one subsystem radio each for CICS, DB2, DDF and IMS, plus WAS and WLP
			// when enabled; choosing one shows its group and hides the others through
			// resetSubsystemVars.
			super(c, SWT.NO_BACKGROUND);
			setLayout(new FillLayout());
			cicsimsClient = new Composite(this, SWT.NONE);
			GridLayout layout = new GridLayout(4, false);
			GridData gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd4.minimumWidth = 0;
			cicsimsClient.setLayout(layout);

			// Composite holding the subsystem radio buttons
			subsystemsRadios = new Composite(cicsimsClient, SWT.NONE);
			// Six-column row of subsystem radios.
			layout = new GridLayout(6, false);
			gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd4.minimumWidth = 0;
			subsystemsRadios.setLayout(layout);

			// CICS radio (shows CICS tasks)
			newCicsRadio = new Button(subsystemsRadios, SWT.RADIO);
			newCicsRadio.setText(Messages.getString("NewObservationDialog.T5Radio.CICS"));
			newCicsRadio.setSelection(mapper.new_cics_radio);
			GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.horizontalIndent = 10;
			newCicsRadio.setLayoutData(gd);
			newCicsRadio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {
					// IMS fields are cleared first, then the CICS groups shown and the other
					// subsystem groups hidden.
					resetSubsystemVars("IMS");

					// Show the CICS task info
					GridData gd = (GridData) cicsTransactionsGroup.getLayoutData();
					gd.exclude = false;
					cicsTransactionsGroup.setVisible(true);
					gd = (GridData) cicsInstructionsLabel.getLayoutData();
					gd.exclude = false;
					cicsInstructionsLabel.setVisible(true);
					gd = (GridData) cicsTerminalsGroup.getLayoutData();
					gd.exclude = false;
					cicsTerminalsGroup.setVisible(true);
					// Show the CICS program group depending on the version extension check
					if(CorePlugin.getDefault().versionextension.chkNewField("CicsProg")) {
						gd = (GridData) cicsProgramGroup.getLayoutData();
						gd.exclude = false;
						cicsProgramGroup.setVisible(true);
					}

					resetSubsystemVars("DB2");
					resetSubsystemVars("DDF");
					resetSubsystemVars("WAS");
					resetSubsystemVars("WLP");
					cicsimsClient.layout(false);

				}
			});
			// DB2 subsystem group
			newDb2Radio = new Button(subsystemsRadios, SWT.RADIO);
			newDb2Radio.setText(Messages.getString("NewObservationDialog.T5Radio.DB2"));

			// The DB2 radio is only available when the job name is the generic STC ("-")
			if (!newJobName.getText().equals("-")) {
				newDb2Radio.setEnabled(false);
				newDb2Radio.setSelection(false);
			}
			else {

			newDb2Radio.setEnabled(mapper.new_db2_radio);
			newDb2Radio.setSelection(mapper.new_db2_radio);
			}
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newDb2Radio.setLayoutData(gd);
			newDb2Radio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {

					// Choosing DB2 clears CICS and IMS settings and shows the DB2 group.
					resetSubsystemVars("CICS");
					resetSubsystemVars("IMS");

					GridData gd = (GridData) db2Group.getLayoutData();
					gd.exclude = false;
					db2Group.setVisible(true);

					resetSubsystemVars("DDF");
					resetSubsystemVars("WAS");
					resetSubsystemVars("WLP");
					cicsimsClient.layout(false);

				}
			});

			// DDF subsystem group

			newDdfRadio = new Button(subsystemsRadios, SWT.RADIO);
			newDdfRadio.setText(Messages.getString("NewObservationDialog.T5Radio.DDF"));
			newDdfRadio.setSelection(mapper.new_ddf_radio);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newDdfRadio.setLayoutData(gd);
			newDdfRadio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {
					resetSubsystemVars("CICS");
					resetSubsystemVars("DB2");
					resetSubsystemVars("IMS");
					// For a new request, empty DDF fields not marked null default to "*".
					if(reqAction.equals(constants.ACTION_NEW)) {
						if( (newDb2CorrId.getText().length() <= 0) & (newDb2CorrIdIsNull.getSelection() ? false : true) ) {
							newDb2CorrId.setText("*");
						}
						if((newDb2EndUserId.getText().length() <= 0) & (newDb2EndUserIdIsNull.getSelection() ? false : true)) {
							newDb2EndUserId.setText("*");
						}
						if((newDb2WkstnId.getText().length() <= 0) & (newDb2WkstnIdIsNull.getSelection() ? false : true)) {
							newDb2WkstnId.setText("*");
						}
					}
					GridData gd = (GridData) ddfGroup.getLayoutData();
					gd.exclude = false;
					ddfGroup.setVisible(true);
					cicsimsClient.layout(false);
					// DDF needs both DB2 extractors, which are added and the tables refreshed.
					extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
					extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2I);
					resetSubsystemVars("WAS");
					resetSubsystemVars("WLP");
					refreshExtractors();

				}
			});
			// IMS subsystem/transaction group

			newImsRadio = new Button(subsystemsRadios, SWT.RADIO);
			newImsRadio.setText(Messages.getString("NewObservationDialog.T5Radio.IMS"));
			newImsRadio.setSelection(mapper.new_ims_radio);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newImsRadio.setLayoutData(gd);
			newImsRadio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {

					resetSubsystemVars("CICS");

					// Do some special stuff if we are working with IMS mass transactions
					if (isMass) {
						// In mass mode IMS replaces DB2: the IMSI extractor is added, the
						// subsystem radio selected, and the IMS job list reset.
						extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_DB2);
						extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMSI);
						refreshExtractors();

						newImsSubsystemRadio.setSelection(true);
						newImsplexGroupRadio.setSelection(false);
						newImsplexGroup.setEditable(false);
						newImsplexGroup.setEnabled(false);
						newImsSubsystem.setEditable(true);
						newImsSubsystem.setEnabled(true);
						imsactivejobslist.initImsActiveJobsList();
						imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
						imsActiveJobsViewer.refresh();
						imsJobResults = imsactivejobslist.getJobResults();
						imsActiveJobCount = imsactivejobslist.getSelectedJobCount();

						GridData gd = (GridData) imsMassGroup.getLayoutData();
						gd.exclude = false;
						imsMassGroup.setVisible(true);
						gd = (GridData) imsTransactionsGroup.getLayoutData();
						gd.exclude = true;
						imsTransactionsGroup.setVisible(false);
						doTi5Edits();
					}
					else {
						GridData gd = (GridData) imsTransactionsGroup.getLayoutData();
						gd.exclude = false;
						imsTransactionsGroup.setVisible(true);
					}
					resetSubsystemVars("DB2");
					resetSubsystemVars("DDF");
					resetSubsystemVars("WAS");
					resetSubsystemVars("WLP");
					cicsimsClient.layout(false);

				}
			});
			
			// WAS and WLP radios exist only when enabled, so newWasRadio and newWlpRadio are null
			// otherwise and later code tests for null.
			if (stcproperties.wasEnabled) {
				// WAS group
				newWasRadio = new Button(subsystemsRadios, SWT.RADIO);
				newWasRadio.setText(Messages.getString("NewObservationDialog.T5Radio.WAS"));
				newWasRadio.setSelection(mapper.new_was_radio);
				// Template actions cannot use WAS.
				if (reqAction.equalsIgnoreCase(constants.ACTION_TNEW) |
						reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY)) {
						newWasRadio.setEnabled(false);
						newWasRadio.setSelection(false);
				}
				gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,
						1);
				gd.horizontalIndent = 10;
				newWasRadio.setLayoutData(gd);
				newWasRadio.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(final SelectionEvent e) {

						resetSubsystemVars("CICS");

						resetSubsystemVars("DB2");
						resetSubsystemVars("IMS");
						resetSubsystemVars("DDF");
						resetSubsystemVars("WLP");
						reqAction.equals(constants.ACTION_NEW);
						GridData gd = (GridData) wasGroup.getLayoutData();
						gd.exclude = false;
						wasGroup.setVisible(true);
						cicsimsClient.layout(false);
						// WAS needs its extractor, which is added and the tables refreshed.
						extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_WAS);
						refreshExtractors();

					}
				});
			}

			if (stcproperties.wlpEnabled) {
				// WLP group
				newWlpRadio = new Button(subsystemsRadios, SWT.RADIO);
				newWlpRadio.setText(Messages.getString("NewObservationDialog.T5Radio.WLP"));
				newWlpRadio.setSelection(mapper.new_wlp_radio);
				if (reqAction.equalsIgnoreCase(constants.ACTION_TNEW) |
						reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY)) {
						newWlpRadio.setEnabled(false);
						newWlpRadio.setSelection(false);
				}
				gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,
						1);
				gd.horizontalIndent = 10;
				newWlpRadio.setLayoutData(gd);
				newWlpRadio.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(final SelectionEvent e) {

						resetSubsystemVars("CICS");

						resetSubsystemVars("DB2");
						resetSubsystemVars("IMS");
						resetSubsystemVars("DDF");
						resetSubsystemVars("WAS");
						reqAction.equals(constants.ACTION_NEW);
						GridData gd = (GridData) wlpGroup.getLayoutData();
						gd.exclude = false;
						wlpGroup.setVisible(true);
						cicsimsClient.layout(false);
						extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_WLP);
						refreshExtractors();

					}
				});
			}

// CICS group
			String instructions = Messages.getString("NewObservationDialog.T5Label.CicsInstr");
			cicsInstructionsLabel = new StyledText(cicsimsClient, SWT.WRAP);
			cicsInstructionsLabel.setText(instructions);
			// If we couldn't get the style definition then don't set style1
			if (!Messages.getString("NewObservationDialog.T5Label.Style1.Start").equals("-1")) {
			StyleRange style1 = new StyleRange();
			try {
			// Same style rule as tab 3, from the tab 5 keys.
			style1.start = new Integer(Messages.getString("NewObservationDialog.T5Label.Style1.Start"));
			style1.length = new Integer(Messages.getString("NewObservationDialog.T5Label.Style1.Length"));
			}
			catch (NumberFormatException e3) {
				String logstr = "Subsystems:  Error converting style1 offset to int. " + instructions;
				System.out.println("NewObservationDialog - " + logstr);
				CorePlugin.getDefault().log.error(logstr);
			}

			style1.fontStyle = SWT.BOLD;
			style1.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
			cicsInstructionsLabel.setStyleRange(style1); }
			// If we couldn't get the style definition then don't set style2
			if (!Messages.getString("NewObservationDialog.T5Label.Style2.Start").equals("-1")) {
			StyleRange style2 = new StyleRange();
			try {
			style2.start = new Integer(Messages.getString("NewObservationDialog.T5Label.Style2.Start"));
			style2.length = new Integer(Messages.getString("NewObservationDialog.T5Label.Style2.Length"));
			}
			catch (NumberFormatException e3) {
			System.out.println("Error converting style2 offset to int");
			String logstr = "Subsystems:  Error converting style2 offset to int. " + instructions;
			System.out.println("NewObservationDialog - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			}

			style2.fontStyle = SWT.BOLD;
			style2.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
			cicsInstructionsLabel.setStyleRange(style2); }

			cicsInstructionsLabel.setEditable(false);
			cicsInstructionsLabel.setEnabled(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 4, 1);
			gd.horizontalIndent = 5;
			// With the IMS radio loaded, the CICS parts start excluded.
			if (mapper.new_ims_radio)
				gd.exclude = true;
			cicsInstructionsLabel.setLayoutData(gd);

			cicsTransactionsGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			cicsTransactionsGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.CicsTran"));
			gd = new GridData(SWT.FILL, SWT.TOP, false, false, 4, 1);
			if (mapper.new_ims_radio)
				gd.exclude = true;
			cicsTransactionsGroup.setLayoutData(gd);
			cicsTransactionsGroup.setLayout(new GridLayout(2, false));

			// Instruction for transaction
			Label cicsTranInstructions = new Label(cicsTransactionsGroup, SWT.WRAP);
			cicsTranInstructions.setText(Messages.getString("NewObservationDialog.T5Label.CicsTranInstr"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			gd.horizontalIndent = 5;
			cicsTranInstructions.setLayoutData(gd);

			// Validation image
			newCicsTranImage = new Label(cicsTransactionsGroup, SWT.NONE);
			newCicsTranImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newCicsTranImage.setLayoutData(gd);

			newCicsTran = new Text(cicsTransactionsGroup, SWT.BORDER);
			newCicsTran.setText(mapper.pme_cics_tran);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			gd.horizontalIndent = 5;
			newCicsTran.setLayoutData(gd);
			newCicsTran.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					// Count of comma-separated entries: "TRN1,TRN2" gives 2, an empty field gives
					// 0, and a trailing comma adds nothing because split drops trailing empty
					// strings.
					int cicstrancnt = 0;
					if (newCicsTran.getText().trim().length() > 0)
					{
						String[] cicstranarr = newCicsTran.getText().trim().split(",");
						cicstrancnt = cicstranarr.length;						
					}
					newCicsTranCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicstrancnt));

				}
			});

			newCicsTran.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();

				}
			});
			
			// Spacer label
			Label newCicsTranSpacer = new Label(cicsTransactionsGroup, SWT.NONE);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 15; 
			newCicsTranSpacer.setLayoutData(gd);

			newCicsTranCount = new Text(cicsTransactionsGroup, SWT.WRAP);
			// Initial count from the mapper value, by the same rule.
			int cicstrancnt = 0;
			if (mapper.pme_cics_tran.trim().length() > 0)
			{
				String[] cicstranarr = mapper.pme_cics_tran.trim().split(",");
				cicstrancnt = cicstranarr.length;
			}
			newCicsTranCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicstrancnt));
			newCicsTranCount.setEditable(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
			newCicsTranCount.setLayoutData(gd);
			
			newSysCTranCheck = new Button(cicsTransactionsGroup, SWT.CHECK | SWT.WRAP);
			newSysCTranCheck.setText(Messages.getString("NewObservationDialog.T5Label.SysCTran"));
			// Sent as SYSCTRAN only when the CICS extractor is selected.
			newSysCTranCheck.setSelection(mapper.buildCICSY);
			GridData gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
			gd3.horizontalIndent = 25;
			gd3.heightHint = 25;
			newSysCTranCheck.setLayoutData(gd3);

			cicsTerminalsGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			cicsTerminalsGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.CicsTerm"));
			gd = new GridData(SWT.FILL, SWT.TOP, false, false, 4, 1);
			if(mapper.new_ims_radio) gd.exclude = true;
			cicsTerminalsGroup.setLayoutData(gd);
			cicsTerminalsGroup.setLayout(new GridLayout(2, false));

			Label cicsTermInstructions = new Label(cicsTerminalsGroup, SWT.WRAP);
			cicsTermInstructions.setText(Messages.getString("NewObservationDialog.T5Label.CicsTermInstr"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			gd.horizontalIndent = 5;

			cicsTermInstructions.setLayoutData(gd);
			
			// Validation image
			newCicsTermImage = new Label(cicsTerminalsGroup, SWT.NONE);
			newCicsTermImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newCicsTermImage.setLayoutData(gd);


			newCicsTerm = new Text(cicsTerminalsGroup, SWT.BORDER);
			newCicsTerm.setText(mapper.pme_cics_term);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			gd.horizontalIndent = 5;
			newCicsTerm.setLayoutData(gd);
			newCicsTerm.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					int cicstermcnt = 0;
					if (newCicsTerm.getText().trim().length() > 0)
					{
						String[] cicstermarr = newCicsTerm.getText().trim().split(",");
						cicstermcnt = cicstermarr.length;						
					}
					newCicsTermCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicstermcnt));

				}
			});

			newCicsTerm.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();

				}
			});

			Label newCicsTermSpacer = new Label(cicsTerminalsGroup, SWT.NONE);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 15; 
			newCicsTermSpacer.setLayoutData(gd);

			newCicsTermCount = new Text(cicsTerminalsGroup, SWT.WRAP);
			int cicstermcnt = 0;
			if (mapper.pme_cics_term.trim().length() > 0)
			{
				String[] cicstermarr = mapper.pme_cics_term.trim().split(",");
				cicstermcnt = cicstermarr.length;
			}
			newCicsTermCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicstermcnt));
			newCicsTermCount.setEditable(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
			newCicsTermCount.setLayoutData(gd);

			newNonCTermCheck = new Button(cicsTerminalsGroup, SWT.CHECK | SWT.WRAP);
			newNonCTermCheck.setText(Messages.getString("NewObservationDialog.T5Label.NonCTerm"));
			// Sent as NONCTERM only when the CICS extractor is selected.
			newNonCTermCheck.setSelection(mapper.noncterm);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
			gd3.horizontalIndent = 25;
			gd3.heightHint = 25;
			newNonCTermCheck.setLayoutData(gd3);
			
			cicsProgramGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			cicsProgramGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.CicsProg"));
			gd = new GridData(SWT.FILL, SWT.TOP, false, false, 4, 1);
			cicsProgramGroup.setLayoutData(gd);
			cicsProgramGroup.setLayout(new GridLayout(2, false));
			// Hide the CICS program group depending on the version extension check
			if(!CorePlugin.getDefault().versionextension.chkNewField("CicsProg")) {
				gd = (GridData) cicsProgramGroup.getLayoutData();
				gd.exclude = true;
				cicsProgramGroup.setVisible(false);	
			}

			Label cicsProgInstructions = new Label(cicsProgramGroup, SWT.WRAP);
			cicsProgInstructions.setText(Messages.getString("NewObservationDialog.T5Label.CicsProgInstr"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			gd.horizontalIndent = 5;

			cicsProgInstructions.setLayoutData(gd);
			
			// Validation image
			newCicsProgImage = new Label(cicsProgramGroup, SWT.NONE);
			newCicsProgImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newCicsProgImage.setLayoutData(gd);

			newCicsProg = new Text(cicsProgramGroup, SWT.BORDER);
			newCicsProg.setText(mapper.pme_cics_prog);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			gd.horizontalIndent = 5;
			newCicsProg.setLayoutData(gd);
			newCicsProg.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					int cicsprogcnt = 0;
					if (newCicsProg.getText().trim().length() > 0)
					{
						String[] cicsprogarr = newCicsProg.getText().trim().split(",");
						cicsprogcnt = cicsprogarr.length;						
					}
					newCicsProgCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicsprogcnt));

				}
			});

			newCicsProg.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();

				}
			});
			
			Label newCicsProgSpacer = new Label(cicsProgramGroup, SWT.NONE);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 15; 
			newCicsProgSpacer.setLayoutData(gd);

			newCicsProgCount = new Text(cicsProgramGroup, SWT.WRAP);
			int cicsprogcnt = 0;
			if (mapper.pme_cics_prog.trim().length() > 0)
			{
				String[] cicsprogarr = mapper.pme_cics_prog.trim().split(",");
				cicsprogcnt = cicsprogarr.length;
			}
			newCicsProgCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicsprogcnt));
			newCicsProgCount.setEditable(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
			newCicsProgCount.setLayoutData(gd);
					

			// IMS Transaction group definition
			imsTransactionsGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			imsTransactionsGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.ImsTran"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false,
					4, 1);
			// IMS transaction group shown only when IMS was loaded.
			if (!mapper.new_ims_radio) gd.exclude = true;
			imsTransactionsGroup.setLayoutData(gd);
			imsTransactionsGroup.setLayout(new GridLayout(9, false));

			Label imsTranInstructions = new Label(imsTransactionsGroup, SWT.NONE);
			imsTranInstructions.setText(Messages.getString("NewObservationDialog.T5Label.ImsTranInstr"));
			GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					9, 1);
			gd2.horizontalIndent = 5;
			imsTranInstructions.setLayoutData(gd2);

			Label newImsTranLabel = new Label(imsTransactionsGroup, SWT.NONE);
			newImsTranLabel.setText(Messages.getString("NewObservationDialog.T5Label.ImsTran"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 5;
			newImsTranLabel.setLayoutData(gd2);
			
			// Validation image
			newImsTranImage = new Label(imsTransactionsGroup, SWT.NONE);
			newImsTranImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newImsTranImage.setLayoutData(gd);

			newImsTran = new Text(imsTransactionsGroup, SWT.BORDER);
			// Transaction, program and user, 8 characters each; each is sent only when filled.
			newImsTran.setText(mapper.pme_ims_txncode);
			newImsTran.setTextLimit(8);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd3.widthHint = 65;
			
			newImsTran.setLayoutData(gd3);
			newImsTran.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});
			
			Label newImsProgramLabel = new Label(imsTransactionsGroup, SWT.NONE);
			newImsProgramLabel.setText(Messages.getString("NewObservationDialog.T5Label.ImsProg"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newImsProgramLabel.setLayoutData(gd2);
			
			// Validation image
			newImsProgramImage = new Label(imsTransactionsGroup, SWT.NONE);
			newImsProgramImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newImsProgramImage.setLayoutData(gd);

			newImsProgram = new Text(imsTransactionsGroup, SWT.BORDER);
			newImsProgram.setText(mapper.pme_ims_progname);
			newImsProgram.setTextLimit(8);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,	1, 1);
			gd3.widthHint = 65;
			newImsProgram.setLayoutData(gd3);
			newImsProgram.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});
			
			Label newImsUseridLabel = new Label(imsTransactionsGroup, SWT.NONE);
			newImsUseridLabel.setText(Messages.getString("NewObservationDialog.T5Label.ImsUser"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newImsUseridLabel.setLayoutData(gd2);
			
			// Validation image
			newImsUseridImage = new Label(imsTransactionsGroup, SWT.NONE);
			newImsUseridImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newImsUseridImage.setLayoutData(gd);

			newImsUserid = new Text(imsTransactionsGroup, SWT.BORDER);
			newImsUserid.setText(mapper.pme_ims_userid);
			newImsUserid.setTextLimit(8);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,	1, 1);
			gd3.widthHint = 65; 
			newImsUserid.setLayoutData(gd3);
			newImsUserid.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			// IMS Mass Transaction group definition
			imsMassGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			imsMassGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.ImsTran"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			// The mass IMS group starts excluded; the IMS radio in mass mode or setupDb2Mass shows
			// it.
			gd.exclude = true;
			imsMassGroup.setLayoutData(gd);
			imsMassGroup.setLayout(new GridLayout(7, false));

			Label imsMassInstructions = new Label(imsMassGroup, SWT.NONE);
			imsMassInstructions.setText(Messages.getString("NewObservationDialog.T5Label.ImsMassInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 7, 1);
			gd2.horizontalIndent = 5;
			imsMassInstructions.setLayoutData(gd2);

			newImsSubsystemRadio = new Button(imsMassGroup, SWT.RADIO);
			newImsSubsystemRadio.setText(Messages.getString("NewObservationDialog.T5Label.ImsSubsystem"));
			newImsSubsystemRadio.setSelection(mapper.pme_imssubsystem_radio);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 5;
			newImsSubsystemRadio.setLayoutData(gd2);
			// Choosing subsystem clears and locks the IMSplex group; if any of the three IMS
			// lights is red the jobs list is reset.
			newImsSubsystemRadio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {
					newImsSubsystemRadio.setSelection(true);
					newImsplexGroupRadio.setSelection(false);
					newImsplexGroup.setText("");
					newImsplexGroup.setEditable(false);
					newImsplexGroup.setEnabled(false);
					newImsSubsystem.setEditable(true);
					newImsSubsystem.setEnabled(true);
					imsMassGroup.layout(false);
					doTi5Edits();
					if (editor.imssubsystemLight == editor.redLight |
						editor.imsplexgroupLight == editor.redLight |
						editor.imsmasstranLight == editor.redLight) {
						imsactivejobslist.initImsActiveJobsList();
						imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
						imsActiveJobsViewer.refresh();
						imsJobResults = imsactivejobslist.getJobResults();
						imsActiveJobCount = imsactivejobslist.getSelectedJobCount();}
				}

			});
			newImsSubsystemImage = new Label(imsMassGroup, SWT.NONE);
			newImsSubsystemImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newImsSubsystemImage.setLayoutData(gd);

			
			newImsSubsystem = new Text(imsMassGroup, SWT.BORDER);
			newImsSubsystem.setText(mapper.pme_ims_subsystem);
			newImsSubsystem.setTextLimit(4);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd3.widthHint = 40;
			newImsSubsystem.setLayoutData(gd3);
			newImsSubsystem.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			newImsplexGroupRadio = new Button(imsMassGroup, SWT.RADIO);
			newImsplexGroupRadio.setText(Messages.getString("NewObservationDialog.T5Label.ImsplexGroup"));
			newImsplexGroupRadio.setSelection(mapper.pme_imsplex_radio);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			gd2.horizontalIndent = 5;

			newImsplexGroupRadio.setLayoutData(gd2);
			// Choosing IMSplex group clears and locks the subsystem; same reset rule.
			newImsplexGroupRadio.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					newImsSubsystemRadio.setSelection(false);
					newImsplexGroupRadio.setSelection(true);
					newImsSubsystem.setText("");
					newImsplexGroup.setEditable(true);
					newImsplexGroup.setEnabled(true);
					newImsSubsystem.setEditable(false);
					newImsSubsystem.setEnabled(false);
					imsMassGroup.layout(false);
					doTi5Edits();
					if (editor.imssubsystemLight == editor.redLight |
						editor.imsplexgroupLight == editor.redLight |
						editor.imsmasstranLight == editor.redLight) {	
						imsactivejobslist.initImsActiveJobsList();
						imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
						imsActiveJobsViewer.refresh();
						imsJobResults = imsactivejobslist.getJobResults();
						imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
					}
				}

			});
			newImsplexGroupImage = new Label(imsMassGroup, SWT.NONE);
			newImsplexGroupImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newImsplexGroupImage.setLayoutData(gd);

			newImsplexGroup = new Text(imsMassGroup, SWT.BORDER);
			// A group name replaces the subsystem in the query as "/p" plus the group.
			newImsplexGroup.setText(mapper.pme_imsplex_group);
			newImsplexGroup.setTextLimit(8);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);

			gd3.widthHint = 80;
			newImsplexGroup.setLayoutData(gd3);
			newImsplexGroup.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});


			Label newImsMassTranLabel = new Label(imsMassGroup, SWT.NONE);
			newImsMassTranLabel.setText(Messages.getString("NewObservationDialog.T5Label.ImsTran"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;

			newImsMassTranLabel.setLayoutData(gd2);
			newImsMassTranImage = new Label(imsMassGroup, SWT.NONE);
			newImsMassTranImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			
			newImsMassTranImage.setLayoutData(gd);
			newImsMassTran = new Text(imsMassGroup, SWT.BORDER);
			newImsMassTran.setText(mapper.pme_imsmass_txncode);
			newImsMassTran.setTextLimit(8);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			gd3.widthHint = 65;
			newImsMassTran.setLayoutData(gd3);

			// A red IMS light after edits empties the jobs list, so old jobs are not kept.
			newImsMassTran.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();
					if (editor.imssubsystemLight == editor.redLight |
						editor.imsplexgroupLight == editor.redLight |
						editor.imsmasstranLight == editor.redLight) {
						imsactivejobslist.initImsActiveJobsList();
						imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
						imsActiveJobsViewer.refresh();
						imsJobResults = imsactivejobslist.getJobResults();
						imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
					}

				}
			});
			
			// Get IMS Jobs Button
			Button getImsJobsButton = new Button(imsMassGroup, SWT.PUSH);
			getImsJobsButton.setText(Messages.getString("NewObservationDialog.T5Button.ImsActiveJobs"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					3, 1);
			gd2.horizontalIndent = 5;

			getImsJobsButton.setLayoutData(gd2);
			// With a red IMS field the list is reset; otherwise the table is shown and filled by a
			// query after a ping.
			getImsJobsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doTi5Edits();
					if (editor.imssubsystemLight == editor.redLight |
							editor.imsplexgroupLight == editor.redLight |
							editor.imsmasstranLight == editor.redLight) {
						imsactivejobslist.initImsActiveJobsList();
						imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
						imsActiveJobsViewer.refresh();
						imsJobResults = imsactivejobslist.getJobResults();
						imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
					}
					else {
					GridData gd = (GridData) imsJobsTable.getLayoutData();
					gd.exclude = false;
					imsActiveJobsInstructions.setVisible(true);
					imsJobsTable.setVisible(true);
					cicsimsClient.layout(false);
					runPing(job_imsactivejobslist);
					}
				}
			});

			// row spacer
			Label spacer = new Label(imsMassGroup, SWT.NONE);
			spacer.setText("");
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 7, 1);
			gd2.horizontalIndent = 5;
			spacer.setLayoutData(gd2);

			// Label for the "get ims jobs" instructions
			imsActiveJobsInstructions = new Label(imsMassGroup, SWT.NONE);
			imsActiveJobsInstructions.setText(Messages.getString("NewObservationDialog.T5Label.ImsActiveJobsInstr"));
			imsActiveJobsInstructions.setVisible(false);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 7, 1);
			gd2.horizontalIndent = 5;
			imsActiveJobsInstructions.setLayoutData(gd2);

			// IMS jobs table
			imsJobsTable = new Table(imsMassGroup, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

			imsJobsTable.setHeaderVisible(true);
			// Table hidden until a query is started.
			imsJobsTable.setVisible(false);

			imsActiveJobsViewer = new TableViewer(imsJobsTable);

			// JOB check column
			TableColumn column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText("");
			column.setWidth(checkedcolw);

			// Jobname column
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobName"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobName"));
			column.setWidth(jobnamecolw);
			// These sorters compare IMS job fields, again ignoring case.
			jobnameSorter = new ColumnSorter(imsActiveJobsViewer, column) {

				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).jobname.compareToIgnoreCase(((ImsActiveJobsItem) e2).jobname);

				}
			};

			// Job type
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.Type"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.Type"));
			column.setWidth(jobtypecolw);
			typeSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).jobtype.compareToIgnoreCase(((ImsActiveJobsItem) e2).jobtype);
				}
			};

			// Jobid
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobId"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobId"));
			column.setWidth(jobidcolw);
			jobidSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).jobid.compareToIgnoreCase(((ImsActiveJobsItem) e2).jobid);
				}
			};

			// Stepname
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.StepName"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.StepName"));
			column.setWidth(stepnamecolw);
			stepnameSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).stepname.compareToIgnoreCase(((ImsActiveJobsItem) e2).stepname);
				}
			};

			// Proc step
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ProcStep"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ProcStep"));
			column.setWidth(procstepcolw);
			procstepSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).procstep.compareToIgnoreCase(((ImsActiveJobsItem) e2).procstep);
				}
			};

			// ASID
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASID"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASID"));
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);
			asidSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).asid.compareToIgnoreCase(((ImsActiveJobsItem) e2).asid);
				}
			};

			// ASIDX
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASIDX"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASIDX"));
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);
			asidxSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).asidx.compareToIgnoreCase(((ImsActiveJobsItem) e2).asidx);
				}
			};

			// System
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.System"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.System"));
			column.setWidth(systemcolw);
			systemSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).system.compareToIgnoreCase(((ImsActiveJobsItem) e2).system);
				}
			};

			// IMSId
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ImsId"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ImsId"));
			column.setWidth(imsidcolw);
			imsidSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).imsid.compareToIgnoreCase(((ImsActiveJobsItem) e2).imsid);
				}
			};

			// CPU Percent
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.CpuPct"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.CpuPct"));
			column.setWidth(cpupctcolw);
			column.setAlignment(SWT.RIGHT);
			cpuSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).cpu.compareToIgnoreCase(((ImsActiveJobsItem) e2).cpu);
				}
			};

			// SIO Rate
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.SIO"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.SIO"));
			column.setWidth(siocolw);
			column.setAlignment(SWT.RIGHT);
			sioSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).sio.compareToIgnoreCase(((ImsActiveJobsItem) e2).sio);
				}
			};

			imsJobsTable.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (event.detail == SWT.CHECK) {
						System.out.println("You checked " + event.item);
					} else {
						System.out.println("You selected " + event.item);
					}

				}
			});

			imsJobsTable.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final TableItem tabitem = (TableItem) e.item;

					
					// Same limit rule as tab 4; a check past the limit is undone and the item's
					// checkitem cleared.
					if ((tabitem.getChecked() & imsactivejobslist.getSelectedJobCount().intValue() < imultijoblimit.intValue())) {
						((ImsActiveJobsItem) tabitem.getData()).checkitem = "checked";
						System.out.println("selected item " + ((ImsActiveJobsItem) tabitem.getData()).counter);
					} else {
						((ImsActiveJobsItem) tabitem.getData()).checkitem = "";
						tabitem.setChecked(false);
					}
					// Update the active jobs count variable in the dialog initiator
					// too
					imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
					// At least one checked IMS job marks the job active, two or more as multiple;
					// unchecking all does not reset the label here.
					if (imsActiveJobCount > 0) {
						newActive.setText(jobActive);
						if (imsActiveJobCount > 1) {
							newActive.setText(jobActiveMulti);
						}
						newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
					}

					imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
					imsActiveJobsViewer.refresh();
					doTi5Edits();

				}
			});
			// Initial sort by job name
			jobnameSorter.setSorter(jobnameSorter, 1);

			imsActiveJobsViewer.setUseHashlookup(true);

			imsActiveJobsViewer.setLabelProvider(new ImsActiveJobsLabelProvider());
			imsActiveJobsViewer.setContentProvider(new ArrayContentProvider());
			// Starts empty; runImsActiveJobsList fills it.
			imsActiveJobsViewer.setInput(results.toArray());

			gd4 = new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1);
			imsJobsTable.setLayoutData(gd4);
			// Five rows.
			int imsListHeight = imsJobsTable.getItemHeight() * 5;
			Rectangle imstrim2 = imsJobsTable.computeTrim(0, 0, 0, imsListHeight);
			gd4 = (GridData) imsJobsTable.getLayoutData();
			gd4.heightHint = imstrim2.height;
			imsJobsTable.setLayoutData(gd4);
			imsMassGroup.layout(false);
			
			// Show the jobs list when an IMS transaction is already set
			if (mapper.new_ims_radio && mapper.pme_ims_txncode.length() > 0)
			{
			// An IMS request loaded with a transaction code shows the jobs table and queries at
			// once; runImsActiveJobsList then rechecks the saved job names through selectImsJobs.
			gd = (GridData) imsJobsTable.getLayoutData();
			gd.exclude = false;
			imsActiveJobsInstructions.setVisible(true);
			imsJobsTable.setVisible(true);
			cicsimsClient.layout(false);
			runPing(job_imsactivejobslist);
			}


			
// DB2 subsystem group
			db2Group = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			db2Group.setText(Messages.getString("NewObservationDialog.T5GroupLabel.Db2"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			// DB2 group excluded unless DB2 was loaded.
			if (!mapper.new_db2_radio) gd.exclude = true;
			db2Group.setLayoutData(gd);
			db2Group.setLayout(new GridLayout(4, false));

			// Db2 subsystem instruction
			Label db2Instructions = new Label(db2Group, SWT.NONE);
			db2Instructions.setText(Messages.getString("NewObservationDialog.T5Label.Db2Instr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					4, 1);
			gd2.horizontalIndent = 5;
			gd2.minimumHeight = 30;
			db2Instructions.setLayoutData(gd2);

			// Subsystem row
			Composite db2subsysComp = new Composite(db2Group, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			db2subsysComp.setLayoutData(gd);
			db2subsysComp.setLayout(new GridLayout(4, false));

			newDb2SubsystemRadio = new Button(db2subsysComp, SWT.RADIO);

			newDb2SubsystemRadio.setText(Messages.getString("NewObservationDialog.T5Radio.Db2Subsystem"));
			newDb2SubsystemRadio.setSelection(mapper.pme_db2_subsystem_radio);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			newDb2SubsystemRadio.setLayoutData(gd);
			// The subsystem and group radios and the program and function radios need no handler;
			// buildZosParms reads their state.
			newDb2SubsystemRadio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {
				}

			});
			newDb2GroupRadio = new Button(db2subsysComp, SWT.RADIO);

			newDb2GroupRadio.setText(Messages.getString("NewObservationDialog.T5Radio.Db2Group"));
			newDb2GroupRadio.setSelection(mapper.pme_db2_group_radio);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			newDb2GroupRadio.setLayoutData(gd);
			newDb2GroupRadio.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				}

			});
			newDb2SubsystemImage = new Label(db2subsysComp, SWT.NONE);
			newDb2SubsystemImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2SubsystemImage.setLayoutData(gd);
			
			newDb2Subsystem = new Text(db2subsysComp, SWT.BORDER);
			newDb2Subsystem.setText(mapper.pme_db2_subsystem);
			newDb2Subsystem.setTextLimit(4);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd3.widthHint = 40;
			newDb2Subsystem.setLayoutData(gd3);

			newDb2Subsystem.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			
// Collection Schema label
			Label newDb2SchemaLabel = new Label(db2Group, SWT.NONE);
			newDb2SchemaLabel.setText(Messages.getString("NewObservationDialog.T5Label.Db2Schema"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					2, 1);
			gd2.horizontalIndent = 10;
			newDb2SchemaLabel.setLayoutData(gd2);

			newDb2SchemaImage = new Label(db2Group, SWT.NONE);
			newDb2SchemaImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2SchemaImage.setLayoutData(gd);

			newDb2Schema = new Text(db2Group, SWT.BORDER);
			newDb2Schema.setText(mapper.pme_db2_schema);
			// Schema and name allow 70 characters.
			newDb2Schema.setTextLimit(70);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd3.widthHint = 250;

			newDb2Schema.setLayoutData(gd3);
			newDb2Schema.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});
// Collection name/program row
			Composite db2nameComp = new Composite(db2Group, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			db2nameComp.setLayoutData(gd);
			db2nameComp.setLayout(new GridLayout(4, false));

			newDb2Program = new Button(db2nameComp, SWT.RADIO);

			newDb2Program.setText(Messages.getString("NewObservationDialog.T5Radio.Db2Program"));
			newDb2Program.setSelection(mapper.pme_db2_program);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			newDb2Program.setLayoutData(gd);

			newDb2Program.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {
				}

			});
			newDb2Function = new Button(db2nameComp, SWT.RADIO);
			newDb2Function.setText(Messages.getString("NewObservationDialog.T5Radio.Db2Function"));
			newDb2Function.setSelection(mapper.pme_db2_function);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			newDb2Function.setLayoutData(gd);
			newDb2Function.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				}

			});
			newDb2NameImage = new Label(db2nameComp, SWT.NONE);
			newDb2NameImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2NameImage.setLayoutData(gd);

			newDb2Name = new Text(db2nameComp, SWT.BORDER);
			newDb2Name.setText(mapper.pme_db2_name);
			newDb2Name.setTextLimit(70);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER,
					true, false, 1, 1);

			gd3.widthHint = 250;
			newDb2Name.setLayoutData(gd3);
			newDb2Name.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			// Hide the DB2 group unless the job name is the generic STC ("-")
			if (!newJobName.getText().equals("-")) {
				// For names other than "-" the group is hidden as well.
				db2Group.setVisible(false);
			}


			// DDF subsystem input group
			ddfGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			ddfGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.Ddf"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			// DDF group excluded unless DDF was loaded.
			if(!mapper.new_ddf_radio) gd.exclude = true;
			ddfGroup.setLayoutData(gd);
			ddfGroup.setLayout(new GridLayout(4, false));

			// DDF subsystem instruction
			Label ddfInstructions = new Label(ddfGroup, SWT.NONE);
			ddfInstructions.setText(Messages.getString("NewObservationDialog.T5Label.DdfInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					4, 1);
			gd2.horizontalIndent = 5;
			gd2.minimumHeight = 30;
			ddfInstructions.setLayoutData(gd2);

			// Correlation Id
			Label newDb2CorrIdLabel = new Label(ddfGroup, SWT.NONE);
			newDb2CorrIdLabel.setText(Messages.getString("NewObservationDialog.T5Label.Db2CorrId"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newDb2CorrIdLabel.setLayoutData(gd2);
			newDb2CorrIdImage = new Label(ddfGroup, SWT.NONE);
			newDb2CorrIdImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2CorrIdImage.setLayoutData(gd);

			newDb2CorrId = new Text(ddfGroup, SWT.BORDER);
			newDb2CorrId.setText(mapper.pme_db2_corrid);
			newDb2CorrId.setTextLimit(12);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,	1, 1);
			gd3.widthHint = 80;

			newDb2CorrId.setLayoutData(gd3);
			newDb2CorrId.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				// A valid correlation id unticks its null option.
				if(editor.db2corridValid) {newDb2CorrIdIsNull.setSelection(false); }
				}
			});

			newDb2CorrIdIsNull= new Button(ddfGroup, SWT.CHECK);
			newDb2CorrIdIsNull.setText(Messages.getString("NewObservationDialog.T5Button.NullDb2CorrId"));
			newDb2CorrIdIsNull.setSelection(mapper.pme_db2_corrid_isnull);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newDb2CorrIdIsNull.setLayoutData(gd);

			newDb2CorrIdIsNull.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				// Edits run before the text is cleared, so the lights reflect the text as it was
				// when the null box was ticked.
				doTi5Edits();
				if (newDb2CorrIdIsNull.getSelection()) {
					newDb2CorrId.setText("");}
				}
			});

			// End User Id
			Label newDb2EndUserIdLabel = new Label(ddfGroup, SWT.NONE);
			newDb2EndUserIdLabel.setText(Messages.getString("NewObservationDialog.T5Label.Db2EndUserId"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newDb2EndUserIdLabel.setLayoutData(gd2);
			newDb2EndUserIdImage = new Label(ddfGroup, SWT.NONE);
			newDb2EndUserIdImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2EndUserIdImage.setLayoutData(gd);

			newDb2EndUserId = new Text(ddfGroup, SWT.BORDER);
			newDb2EndUserId.setText(mapper.pme_db2_enduserid);
			newDb2EndUserId.setTextLimit(16);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,	1, 1);
			gd3.widthHint = 100;

			newDb2EndUserId.setLayoutData(gd3);
			newDb2EndUserId.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();
					if(editor.db2enduseridValid)  {newDb2EndUserIdIsNull.setSelection(false); }

					}
			});

			newDb2EndUserIdIsNull= new Button(ddfGroup, SWT.CHECK);
			newDb2EndUserIdIsNull.setText(Messages.getString("NewObservationDialog.T5Button.NullDb2EndUserId"));
			newDb2EndUserIdIsNull.setSelection(mapper.pme_db2_enduserid_isnull);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newDb2EndUserIdIsNull.setLayoutData(gd);

			newDb2EndUserIdIsNull.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				doTi5Edits();
				if (newDb2EndUserIdIsNull.getSelection()) {
					newDb2EndUserId.setText("");}
				}
			});
			

			// Workstation id
			Label newDb2WkstnIdLabel = new Label(ddfGroup, SWT.NONE);
			newDb2WkstnIdLabel.setText(Messages.getString("NewObservationDialog.T5Label.Db2WkstnId"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newDb2WkstnIdLabel.setLayoutData(gd2);
			newDb2WkstnIdImage = new Label(ddfGroup, SWT.NONE);
			newDb2WkstnIdImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2WkstnIdImage.setLayoutData(gd);

			newDb2WkstnId = new Text(ddfGroup, SWT.BORDER);
			newDb2WkstnId.setText(mapper.pme_db2_wkstnid);
			newDb2WkstnId.setTextLimit(18);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,	1, 1);
			gd3.widthHint = 120;

			newDb2WkstnId.setLayoutData(gd3);
			newDb2WkstnId.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();
					if (editor.db2wkstnidValid)  {newDb2WkstnIdIsNull.setSelection(false); }

				}
			});

			newDb2WkstnIdIsNull= new Button(ddfGroup, SWT.CHECK);
			newDb2WkstnIdIsNull.setText(Messages.getString("NewObservationDialog.T5Button.NullDb2WkstnId"));
			newDb2WkstnIdIsNull.setSelection(mapper.pme_db2_wkstnid_isnull);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newDb2WkstnIdIsNull.setLayoutData(gd);

			newDb2WkstnIdIsNull.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				doTi5Edits();
				if (newDb2WkstnIdIsNull.getSelection()) {
					newDb2WkstnId.setText("");}
				}
			});

			// With DDF loaded the CICS groups are hidden.
			if (newDdfRadio.getSelection()) {
				resetSubsystemVars("CICS");
			}

			// WAS subsystem input group
			wasGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			wasGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.Was"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			// WAS group excluded unless WAS was loaded.
			if (!mapper.new_was_radio) gd.exclude = true;
			wasGroup.setLayoutData(gd);
			wasGroup.setLayout(new GridLayout(6, false));

			// instruction
			Label wasInstructions = new Label(wasGroup, SWT.NONE);
			wasInstructions.setText(Messages.getString("NewObservationDialog.T5Label.WasInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					6, 1);
			gd2.horizontalIndent = 5;
			gd2.minimumHeight = 30;
			wasInstructions.setLayoutData(gd2);

			// WAS request id
			Label newWasReqLabel = new Label(wasGroup, SWT.NONE);
			newWasReqLabel.setText(Messages.getString("NewObservationDialog.T5Label.WasReq"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWasReqLabel.setLayoutData(gd2);
			newWasReqImage = new Label(wasGroup, SWT.NONE);
			newWasReqImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWasReqImage.setLayoutData(gd);

			newWasReq = new Text(wasGroup, SWT.BORDER);
			newWasReq.setText(mapper.pme_was_req);
			// WAS fields allow 79 characters.
			newWasReq.setTextLimit(79);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWasReq.setLayoutData(gd3);
			newWasReq.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			// Application
			Label newWasAppLabel = new Label(wasGroup, SWT.NONE);
			newWasAppLabel.setText(Messages.getString("NewObservationDialog.T5Label.WasApp"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWasAppLabel.setLayoutData(gd2);
			newWasAppImage = new Label(wasGroup, SWT.NONE);
			newWasAppImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWasAppImage.setLayoutData(gd);

			newWasApp = new Text(wasGroup, SWT.BORDER);
			newWasApp.setText(mapper.pme_was_app);
			newWasApp.setTextLimit(79);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWasApp.setLayoutData(gd3);
			newWasApp.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			Label filler2Label = new Label(wasGroup, SWT.NONE);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					6, 1);
			filler2Label.setLayoutData(gd2);
			
			
			// scope of request
			Label newWasOrigTypeLabel = new Label(wasGroup, SWT.NONE);
			newWasOrigTypeLabel.setText(Messages.getString("NewObservationDialog.T5Label.WasOrigType"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWasOrigTypeLabel.setLayoutData(gd2);
			newWasOrigTypeImage = new Label(wasGroup, SWT.NONE);
			newWasOrigTypeImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWasOrigTypeImage.setLayoutData(gd);

			newWasOrigIpadr = new Button(wasGroup, SWT.RADIO);
			newWasOrigIpadr.setText(Messages.getString("NewObservationDialog.T5Radio.WasOrigIpadr"));
			newWasOrigIpadr.setSelection(mapper.pme_was_origIpadr);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			newWasOrigIpadr.setLayoutData(gd);
			newWasOrigIpadr.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					doTi5Edits();
				}
			});
			
			newWasOrigHost = new Button(wasGroup, SWT.RADIO);
			newWasOrigHost.setText(Messages.getString("NewObservationDialog.T5Radio.WasOrigHost"));
			newWasOrigHost.setSelection(mapper.pme_was_origHost);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			newWasOrigHost.setLayoutData(gd);
			newWasOrigHost.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					doTi5Edits();
				}
			});
			
			newWasOrigJob= new Button(wasGroup, SWT.RADIO);
			newWasOrigJob.setText(Messages.getString("NewObservationDialog.T5Radio.WasOrigJob"));
			newWasOrigJob.setSelection(mapper.pme_was_origJob);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					2, 1);
			newWasOrigJob.setLayoutData(gd);
			newWasOrigJob.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					doTi5Edits();
				}
			});
			
			
			// Origin
			Label newWasOrigLabel = new Label(wasGroup, SWT.NONE);
			newWasOrigLabel.setText(Messages.getString("NewObservationDialog.T5Label.WasOrig"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWasOrigLabel.setLayoutData(gd2);
			newWasOrigImage = new Label(wasGroup, SWT.NONE);
			newWasOrigImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWasOrigImage.setLayoutData(gd);

			newWasOrig = new Text(wasGroup, SWT.BORDER);
			newWasOrig.setText(mapper.pme_was_orig);
			newWasOrig.setTextLimit(79);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWasOrig.setLayoutData(gd3);
			newWasOrig.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				// An origin of "*" matches anything, so the origin type radios are all cleared.
				if (newWasOrig.getText().trim().equals("*")) 
				{
					// deselect all of the type of origin buttons
					newWasOrigIpadr.setSelection(false);
					newWasOrigHost.setSelection(false);
					newWasOrigJob.setSelection(false);
					wasGroup.layout(false);
				}

				}
			});

			Label filler3Label = new Label(wasGroup, SWT.NONE);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					6, 1);
			filler3Label.setLayoutData(gd2);
// filter
			Label newWasFexLabel = new Label(wasGroup, SWT.NONE);
			newWasFexLabel.setText(Messages.getString("NewObservationDialog.T5Label.WasFex"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWasFexLabel.setLayoutData(gd2);
			newWasFexImage = new Label(wasGroup, SWT.NONE);
			newWasFexImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWasFexImage.setLayoutData(gd);

			newWasFex = new Text(wasGroup, SWT.BORDER);
			newWasFex.setText(mapper.pme_was_fex);
			newWasFex.setTextLimit(79);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWasFex.setLayoutData(gd3);
			newWasFex.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			// Take a WAS image checkbox
			newWasImg= new Button(wasGroup, SWT.CHECK);
			// Sent as NOIMAGES Y when ticked, N otherwise.
			newWasImg.setText(Messages.getString("NewObservationDialog.T5Button.WasImg"));
			newWasImg.setSelection(mapper.pme_was_img);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 6, 1);
			gd.horizontalIndent = 10;
			newWasImg.setLayoutData(gd);
			newWasImg.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				doTi5Edits();
				}
			});
			
			// Reset the WAS settings when WAS is not enabled
			if (!stcproperties.wasEnabled)
			{
				// Disabled WAS: its group is hidden.
				resetSubsystemVars("WAS");
			}
			else if (newWasRadio.getSelection()) {
				// WAS loaded and selected: CICS and WLP hidden.
				resetSubsystemVars("CICS");
				resetSubsystemVars("WLP");
			}
			
			// WLP subsystem input group
			wlpGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			// WLP group excluded unless WLP was loaded.
			wlpGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.Wlp"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			if (!mapper.new_wlp_radio) gd.exclude = true;
			wlpGroup.setLayoutData(gd);
			wlpGroup.setLayout(new GridLayout(6, false));

			Label wlpInstructions = new Label(wlpGroup, SWT.NONE);
			wlpInstructions.setText(Messages.getString("NewObservationDialog.T5Label.WlpInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					6, 1);
			gd2.horizontalIndent = 5;

			gd2.minimumHeight = 30;
			wlpInstructions.setLayoutData(gd2);

			// WLP request id
			Label newWlpReqLabel = new Label(wlpGroup, SWT.NONE);
			newWlpReqLabel.setText(Messages.getString("NewObservationDialog.T5Label.WlpReq"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWlpReqLabel.setLayoutData(gd2);
			newWlpReqImage = new Label(wlpGroup, SWT.NONE);
			newWlpReqImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWlpReqImage.setLayoutData(gd);

			newWlpReq = new Text(wlpGroup, SWT.BORDER);
			newWlpReq.setText(mapper.pme_wlp_req);
			// Request field allows 78 characters, origin 79.
			newWlpReq.setTextLimit(78);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWlpReq.setLayoutData(gd3);
			newWlpReq.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();
				}});

			Label fillerWlpLabel = new Label(wlpGroup, SWT.NONE);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					6, 1);
			fillerWlpLabel.setLayoutData(gd2);
			

			
			// scope of request
			Label newWlpOrigTypeLabel = new Label(wlpGroup, SWT.NONE);
			newWlpOrigTypeLabel.setText(Messages.getString("NewObservationDialog.T5Label.WlpOrigType"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWlpOrigTypeLabel.setLayoutData(gd2);
			newWlpOrigTypeImage = new Label(wlpGroup, SWT.NONE);
			newWlpOrigTypeImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWlpOrigTypeImage.setLayoutData(gd);

			newWlpOrigIpadr = new Button(wlpGroup, SWT.RADIO);
			newWlpOrigIpadr.setText(Messages.getString("NewObservationDialog.T5Radio.WlpOrigIpadr"));
			newWlpOrigIpadr.setSelection(mapper.pme_wlp_origIpadr);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			newWlpOrigIpadr.setLayoutData(gd);
			newWlpOrigIpadr.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					doTi5Edits();
				}
			});
			
			newWlpOrigHost = new Button(wlpGroup, SWT.RADIO);
			newWlpOrigHost.setText(Messages.getString("NewObservationDialog.T5Radio.WlpOrigHost"));
			newWlpOrigHost.setSelection(mapper.pme_wlp_origHost);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false,
					3, 1);
			newWlpOrigHost.setLayoutData(gd);
			newWlpOrigHost.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					doTi5Edits();
				}
			});
			
			// Origin
			Label newWlpOrigLabel = new Label(wlpGroup, SWT.NONE);
			newWlpOrigLabel.setText(Messages.getString("NewObservationDialog.T5Label.WlpOrig"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWlpOrigLabel.setLayoutData(gd2);
			newWlpOrigImage = new Label(wlpGroup, SWT.NONE);
			newWlpOrigImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWlpOrigImage.setLayoutData(gd);

			newWlpOrig = new Text(wlpGroup, SWT.BORDER);
			newWlpOrig.setText(mapper.pme_wlp_orig);
			newWlpOrig.setTextLimit(79);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWlpOrig.setLayoutData(gd3);
			newWlpOrig.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				if (newWlpOrig.getText().trim().equals("*")) 
				{
					// deselect all of the type of origin buttons
					newWlpOrigIpadr.setSelection(false);
					newWlpOrigHost.setSelection(false);

					wlpGroup.layout(false);
				}

				}
			});

			// Reset the WLP settings when WLP is not enabled
			if (!stcproperties.wlpEnabled)
			{
				// Disabled WLP hidden; a selected WLP hides CICS and WAS.
				resetSubsystemVars("WLP");
			}
			else if (newWlpRadio.getSelection()) {
				resetSubsystemVars("CICS");
				resetSubsystemVars("WAS");
			}

		}
	}


class Sysplex extends Composite{
	
		private Composite client;
		
		public Sysplex(Composite c,int style) {
			// Composite with one label saying no sysplex configuration is connected, naming vendor
			// and product.
			super(c, SWT.NO_BACKGROUND);
			setLayout(new FillLayout());
			
			client = new Composite(this, SWT.FILL);
			GridLayout layout = new GridLayout(1,false);
			GridData gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd4.minimumWidth=0;
			client.setLayout(layout);
			
			//===========
			//Label block
			//===========
			Label noSysplexLabel = new Label(client, SWT.NONE);
			noSysplexLabel.setText("You are not connected to a " + CorePlugin.getDefault().productextension.getVendorName() +" "+ CorePlugin.getDefault().productextension.getProductName() + " for z/OS Sysplex configuration");
			GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd2.horizontalIndent=5;
			noSysplexLabel.setLayoutData(gd2);
		}
	}

class Schedule extends Composite{
		
	public DecimalFormat decfmt2 = new DecimalFormat("#0000"); //Zero-padded integer format used to build the date/time string

	/**
	 * Two of the formatters use the same pattern; one parses entered text and the other formats
	 * the field.
	 */
	final SimpleDateFormat yyyymmddhhmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	final SimpleDateFormat mmmddhhmm = new SimpleDateFormat("MMM-dd HH:mm");
	final SimpleDateFormat yymmddhhmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public Date dnewSchdDate;
	/**
	 * Calendar holding the current schedule date; starts at the current time.
	 */
	Calendar newSchdCalDate = Calendar.getInstance();	

	private Table schedTable;	
	
	private Composite client;
	
	private Group measurementSchedGroup;
	private Group measurementRepsGroup;

	public Schedule(Composite c, int style) {
		super(c, SWT.NO_BACKGROUND);
		setLayout(new FillLayout());
		
		client = new Composite(this, SWT.FILL);
		GridLayout layout = new GridLayout(2,true);
		GridData gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd4.minimumWidth=0;
		client.setLayout(layout);
		
		//===========
		//Label block
		//===========
		Label instructionsLabel = new Label(client, SWT.NONE);
		instructionsLabel.setText(Messages.getString("NewObservationDialog.T7Label.SchedInstr"));
		GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2,1);
		gd2.horizontalIndent=5;
		instructionsLabel.setLayoutData(gd2);
		
		//===================
		//New schedule entry
		//===================

		//Schedule date
		Group schdDateGroup = new Group(client, SWT.NULL);
		schdDateGroup.setText(Messages.getString("NewObservationDialog.T7GroupLabel.SchedDateTime"));
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 1,1);
		schdDateGroup.setLayoutData(gd);
		GridLayout sdateGroupLayout = new GridLayout(3,false);
		schdDateGroup.setLayout(sdateGroupLayout);
		
		Label newSchdDateLabel = new Label(schdDateGroup, SWT.NONE);
		newSchdDateLabel.setText(Messages.getString("NewObservationDialog.T7Label.SchedDateTime"));
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent=5;
		newSchdDateLabel.setLayoutData(gd);

		newSchdDateImage = new Label(schdDateGroup, SWT.NONE);
		newSchdDateImage.setImage(imgstoplighttransparent);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
		gd.widthHint=10;
		newSchdDateImage.setLayoutData(gd);
		
		newSchdDate = new Text(schdDateGroup, SWT.BORDER);
		// Seconds are zeroed and the field starts at now in yyyy-MM-dd HH:mm form.
		newSchdCalDate.set(Calendar.SECOND,0);
		newSchdDate.setText(yymmddhhmm.format(newSchdCalDate.getTime()));
		initSchdDate = newSchdDate.getText();
		try {
			// A parse error here is ignored, leaving dnewSchdDate null.
			dnewSchdDate=yyyymmddhhmm.parse(yyyymmddhhmm.format(newSchdCalDate.getTime()));
		} catch (ParseException e3) {
		}
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint=t7schddatew;
		newSchdDate.setLayoutData(gd);
		
		newSchdDate.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				doTi7Edits();
			}
		});

		// Filler
		Label fillerLabel = new Label(schdDateGroup, SWT.NONE);
		fillerLabel.setText("");
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,2,1);
		fillerLabel.setLayoutData(gd);

		// Calendar button
		Button newSchdDateButton = new Button(schdDateGroup, SWT.PUSH);
		newSchdDateButton.setText(Messages.getString("NewObservationDialog.T7Button.Calendar"));
		gd = new GridData(SWT.BEGINNING, SWT.LEFT, true, false,1,1);
		newSchdDateButton.setLayoutData(gd);
		newSchdDateButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				//Pop up a dialog with a calendar and a time picker; OK stores the chosen
				//date and time in the schedule date field.
		        final Shell dialog = new Shell(shell, SWT.DIALOG_TRIM);
		        // The picker is a separate shell parented to the dialog; its OK button closes it.
		        dialog.setLayout(new GridLayout(1, false));
		        final DateTime calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);
		        final DateTime time = new DateTime(dialog, SWT.TIME | SWT.SHORT);
		        calendar.setYear(newSchdCalDate.get(Calendar.YEAR));
		        // SWT months are zero-based, the same as Calendar, so month values pass straight
		        // through.
		        calendar.setMonth(newSchdCalDate.get(Calendar.MONTH));
		        calendar.setDay(newSchdCalDate.get(Calendar.DATE));
		        time.setHours(newSchdCalDate.get(Calendar.HOUR_OF_DAY));
		        time.setMinutes(newSchdCalDate.get(Calendar.MINUTE));        
		        time.setSeconds(newSchdCalDate.get(Calendar.SECOND));        
		        new Label(dialog, SWT.NONE); //Filler
		        final Button ok = new Button(dialog, SWT.PUSH);
		        ok.setText(Messages.getString("NewObservationDialog.T7Button.Ok"));
		        ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		        ok.addSelectionListener(new SelectionAdapter() {
		          public void widgetSelected(SelectionEvent e) {
		        	  String logstr = "Schedule: newSchdDate button.  Calendar date selected (MM/DD/YYYY) = " + (calendar.getMonth()+1) + "/" +calendar.getDay()+ "/" + calendar.getYear();
		        	  System.out.println("NewObservationDialog - " + logstr);
		      		  CorePlugin.getDefault().log.debug(logstr);

		              logstr = "Schedule: newSchdDate button.  Time selected (HH:MM) = " + time.getHours() + ":" + time.getMinutes();
		        	  System.out.println("NewObservationDialog - " + logstr);
		      		  CorePlugin.getDefault().log.debug(logstr);

		        	  try {
							// Each part is padded to four digits before parsing: month index 2
							// becomes 3 after adding one, then "0003"; the date parser reads all
							// the digits, so the padding does not change the value.
							dnewSchdDate=yyyymmddhhmm.parse(decfmt2.format(calendar.getYear())+"-"+
														     decfmt2.format(calendar.getMonth()+1)+"-"+
														     decfmt2.format(calendar.getDay())+" "+
														     decfmt2.format(time.getHours())+":"+
														     decfmt2.format(time.getMinutes()));
							newSchdDate.setText(yymmddhhmm.format(dnewSchdDate));
							newSchdCalDate.setTime(dnewSchdDate);
							doTi7Edits();
						} catch (ParseException ex) {
				      		logstr = "Schedule: newSchdDate button.  "+(calendar.getMonth()+1)+"/"+calendar.getDay()+"/"+calendar.getYear()+"  parse exception: " + ex;
				      		System.out.println("NewObservationDialog - " + logstr);
				      		CorePlugin.getDefault().log.error(logstr);
						}
		        	  	
		        	  // The picker closes whether or not the date parsed.
		        	  dialog.close();
		          }
		        });
		        dialog.setDefaultButton(ok);
		        dialog.pack();
		        dialog.open();
			}
		});
		
		//Measurement repeats
		measurementRepsGroup = new Group(client, SWT.NULL);
		measurementRepsGroup.setText(Messages.getString("NewObservationDialog.T7GroupLabel.MeasureReps"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1,1);
		measurementRepsGroup.setLayoutData(gd);
		GridLayout measureGroupLayout = new GridLayout(5,false); 
		measurementRepsGroup.setLayout(measureGroupLayout);
		
		Label repeatLabel = new Label(measurementRepsGroup, SWT.NONE);
		repeatLabel.setText(Messages.getString("NewObservationDialog.T7Label.Repeat"));
		gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		gd2.horizontalIndent=4;
		repeatLabel.setLayoutData(gd2);

		newRepeatTimesImage = new Label(measurementRepsGroup, SWT.NONE);
		newRepeatTimesImage.setImage(imgstoplighttransparent);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
		gd.widthHint=10;
		newRepeatTimesImage.setLayoutData(gd);

		newRepeatTimes = new Text(measurementRepsGroup, SWT.BORDER);
		// Repeat count and interval start empty; the count allows 2 digits.
		newRepeatTimes.setText("");
		newRepeatTimes.setTextLimit(2);
		GridData gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		gd3.widthHint=15;
		newRepeatTimes.setLayoutData(gd3);
		newRepeatTimes.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				doTi7Edits();
			}
		});
		
		Label timesLabel = new Label(measurementRepsGroup, SWT.NONE);
		timesLabel.setText(Messages.getString("NewObservationDialog.T7Label.Times"));
		gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,2,1);
		timesLabel.setLayoutData(gd2);
		
		Label afterLabel = new Label(measurementRepsGroup, SWT.NONE);
		afterLabel.setText(Messages.getString("NewObservationDialog.T7Label.After"));
		gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		gd2.horizontalIndent=5;
		afterLabel.setLayoutData(gd2);
	
		newRepeatIntervalImage = new Label(measurementRepsGroup, SWT.NONE);
		newRepeatIntervalImage.setImage(imgstoplighttransparent);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
		gd.widthHint=10;
		newRepeatIntervalImage.setLayoutData(gd);

		newRepeatInterval = new Text(measurementRepsGroup, SWT.BORDER);
		newRepeatInterval.setText("");
		newRepeatInterval.setTextLimit(2);
		gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		gd3.widthHint=20;
		newRepeatInterval.setLayoutData(gd3);
		newRepeatInterval.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				doTi7Edits();
			}
		});
		
		newDaysRadio = new Button(measurementRepsGroup, SWT.RADIO);
		newDaysRadio.setText(Messages.getString("NewObservationDialog.T7Button.Days"));
		newDaysRadio.setSelection(true);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		newDaysRadio.setLayoutData(gd);
		newDaysRadio.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Days allow a 2-digit interval, minutes 3.
				newRepeatInterval.setTextLimit(2);
				measurementRepsGroup.layout(false);
			}
		});

		newMinutesRadio= new Button(measurementRepsGroup, SWT.RADIO);
		newMinutesRadio.setText(Messages.getString("NewObservationDialog.T7Button.Minutes"));
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		newMinutesRadio.setLayoutData(gd);
		newMinutesRadio.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				newRepeatInterval.setTextLimit(3);
				measurementRepsGroup.layout(false);
			}
		});
		
		//Add to schedule
		Button scheduleButton = new Button(client, SWT.PUSH);
		scheduleButton.setText(Messages.getString("NewObservationDialog.T7Button.AddToSchedule"));
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 2, 1);		
		gd.horizontalIndent=5;
		scheduleButton.setLayoutData(gd);
		scheduleButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// The flag is on only while these edits run.
				addSchedDate=true;
				doTi7Edits();
				addSchedDate=false;
				// Red lights leave the schedule untouched.
				if (editor.ti7Light == editor.redLight) ; //Don't populate the schedule list if we have errors
				else {
					schedulelist.setSchdDate(newSchdDate.getText());
					schedulelist.setRepeatTimes(newRepeatTimes.getText());
					schedulelist.setRepeatInterval(newRepeatInterval.getText());
					schedulelist.setIntervalType("days");
					// Interval type is days unless minutes is chosen.
					if (newMinutesRadio.getSelection()) schedulelist.setIntervalType("minutes");
					schedulelist.addScheduleItems();
					schedresults = schedulelist.getSchedResults();
					// Duplicates are dropped by the schedule list, which reports them.
					if (schedulelist.getDupsFound()) System.out.println("Duplicates not added");
					newRepeatTimes.setText("");
					newRepeatInterval.setText("");
					newDaysRadio.setSelection(true);
					newMinutesRadio.setSelection(false);
					// The schedule group is shown once any entry is added.
					GridData gd = (GridData) measurementSchedGroup.getLayoutData();
					gd.exclude=false;
					measurementSchedGroup.setVisible(true);
					client.layout(false);
					schedViewer.setInput(schedresults.toArray());
					// Check marks are set from each entry's flag after the input changes, since
					// the viewer does not keep them.
					setCheckedItems(schedTable);
					schedViewer.refresh();
				}
			}
		});


		//==========================
		//Existing schedule entries
		//==========================
		measurementSchedGroup = new Group(client, SWT.NULL);
		measurementSchedGroup.setText(Messages.getString("NewObservationDialog.T7GroupLabel.MeasurementSched"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2,1);
		measurementSchedGroup.setLayoutData(gd);
		GridLayout measurementSchedGroupLayout = new GridLayout(1,false); 
		measurementSchedGroup.setLayout(measurementSchedGroupLayout);
		
		Composite measurementSchedComp = new Composite(measurementSchedGroup, SWT.NULL);
		layout = new GridLayout(3,false);
		gd4 = new GridData(SWT.FILL, SWT.TOP, false, false,2,1);
		measurementSchedComp.setLayout(layout);
		measurementSchedComp.setLayoutData(gd4);
		
		// Check-box table; a checked entry is sent as SCHDDATE.
		schedTable = new Table(measurementSchedComp, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL
		| SWT.BORDER);
		schedTable.setHeaderVisible(true);
		schedViewer = new TableViewer(schedTable);            
		
		TableColumn column = new TableColumn(schedTable, SWT.NONE);
		column.setText("");
		column.setWidth(checkedcolw);
		
		column = new TableColumn(schedTable, SWT.NONE);
		column.setText(Messages.getString("NewObservationDialog.T7SchedColumn.DateTime"));
		column.setToolTipText(Messages.getString("NewObservationDialog.T7SchedColumn.DateTime"));
		column.setWidth(schedtablecol2w);
		schedDatetimeSorter = new ColumnSorter(schedViewer, column) {
			protected int doCompare(Viewer v, Object e1, Object e2) {
				return (((ScheduleItem) e1).datetime.compareTo(((ScheduleItem) e2).datetime));
			}
		};
		
		column = new TableColumn(schedTable, SWT.NONE);
		column.setText(Messages.getString("NewObservationDialog.T7SchedColumn.Status"));
		column.setToolTipText(Messages.getString("NewObservationDialog.T7SchedColumn.Status"));
		column.setWidth(schedtablecol3w);
		
		// Re-run the schedule edits whenever a row is selected
		schedTable.addListener(SWT.Selection, new Listener() {
			// Edits run on every table selection, checks included.
			public void handleEvent(Event event) {
				int detail = event.detail;
				doTi7Edits();
			}
		});			
		
		schedTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				TableItem tabitem = (TableItem) e.item;
				((ScheduleItem) tabitem.getData()).addtosched=tabitem.getChecked();
				// The entry's flag follows its check box, then the tab light is updated.
				doTi7Edits();
				ti7.setImage(getLight(editor.getTi7Light()));
			}
		});
		
		// Initial sort on the date/time column
		schedDatetimeSorter.setSorter(schedDatetimeSorter,1);
		
		schedViewer.setUseHashlookup(true);
		schedViewer.setLabelProvider(new ScheduleLabelProvider());
		schedViewer.setContentProvider(new ArrayContentProvider());
		schedViewer.setInput(schedresults.toArray());
		// Checks match the loaded entries' flags.
		setCheckedItems(schedTable);
			
		gd4 = new GridData(SWT.FILL, SWT.FILL, true,false,3,1);
		schedTable.setLayoutData(gd4);
		
		// Table height from t7schedtablerows rows and divisor t7schedtableh.
		int listHeight = schedTable.getItemHeight() * t7schedtablerows;
		Rectangle trim2 = schedTable.computeTrim(0, 0, 0, listHeight);
		gd4 = (GridData)schedTable.getLayoutData();
		double tmph = trim2.height / t7schedtableh;
		gd4.heightHint=(int) tmph;
		schedTable.setLayoutData(gd4);
		measurementSchedComp.layout(false);

		// Select all button
		Button selectallButton = new Button(measurementSchedComp, SWT.PUSH);
		selectallButton.setText(Messages.getString("NewObservationDialog.T7Button.SelectAll"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		selectallButton.setLayoutData(gd);
		selectallButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setAllChecked(schedTable, true); //check all
			}
		});

		// Unselect all button
		Button unselectallButton = new Button(measurementSchedComp, SWT.PUSH);
		unselectallButton.setText(Messages.getString("NewObservationDialog.T7Button.UnselectAll"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		unselectallButton.setLayoutData(gd);
		unselectallButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setAllChecked(schedTable, false); //uncheck all
			}
		});
	}

		public void setAllChecked(Table table, boolean checked) {
			// Sets the flag and the check of every row, then rechecks tab 7.
			TableItem[] items = table.getItems();
			for (int i = 0; i < items.length; i++) {
				((ScheduleItem)items[i].getData()).setAddtosched(checked);
				items[i].setChecked(checked);
			}
			NewObservationDialog.this.doTi7Edits();
			NewObservationDialog.this.ti7.setImage(getLight(editor.ti7Light));
		}

		public void setCheckedItems(Table table) {
			// Unchecks every row, then rechecks those whose entry is flagged.
			TableItem[] items = table.getItems();

			for (int i = 0; i < items.length; i++) {

				ScheduleItem scheditem = (ScheduleItem)items[i].getData();
				items[i].setChecked(false);
				if (scheditem.getAddtosched() == true) {
					items[i].setChecked(true);
				}
			}
			NewObservationDialog.this.ti7.setImage(getLight(editor.getTi7Light()));
		}

}

	class SchedOptions extends Composite {
		/**
		 * Tab 8 holds the active check, the schedule span and the run-again fields; hideshowTi8
		 * shows only those that fit the schedule and active state.
		 */
		public SchedOptions (Composite c, int style) {
			super(c, SWT.NO_BACKGROUND);
			setLayout (new FillLayout());
			schedoptionsClient = new Composite(this, SWT.FILL);
			GridLayout layout = new GridLayout(4, false);
			GridData gd4 = new GridData (SWT.FILL, SWT.FILL, true, true);
			gd4.minimumWidth = 0;
			schedoptionsClient.setLayout(layout);

		    //  TITLE LABEL
			schdOptionsInstructionsLabel = new Label (schedoptionsClient, SWT.NONE);
			schdOptionsInstructionsLabel.setText(Messages.getString("NewObservationDialog.T8Label.SchedOptionInstr1") + 
					CorePlugin.getDefault().productextension.getVendorName() + " " +
					CorePlugin.getDefault().productextension.getProductName() + 
					Messages.getString("NewObservationDialog.T8Label.SchedOptionInstr2"));  
			GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 4, 1);
		    gd2.horizontalIndent = 5; 
			schdOptionsInstructionsLabel.setLayoutData(gd2);

			    // JOB IS ACTIVE
			newMeasureImmediateCheck = new Button(schedoptionsClient, SWT.CHECK);
			newMeasureImmediateCheck.setText("Job will be active");
			GridData gd3 = new GridData (SWT.BEGINNING, 
					SWT.CENTER, true, false, 4, 1);
			gd3.horizontalIndent = 15;
			gd3.heightHint = 35;
			gd3.minimumWidth = 200;
			// Ticked when the loaded job is active, single or multiple.
			if (mapper.pme_activejob.equalsIgnoreCase(jobActive) ||
					mapper.pme_activejob.equalsIgnoreCase(jobActiveMulti) ) {
				newMeasureImmediateCheck.setSelection(true);
			}
			newMeasureImmediateCheck.setLayoutData(gd3);
			newMeasureImmediateCheck.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Toggling sets the label to Active or Inactive, then tab 8 edits rerun the
					// layout.
					if (newMeasureImmediateCheck.getSelection()) {
						newActive.setText(jobActive);
					} else {
						newActive.setText(jobInactive);
					} 
					NewObservationDialog.this.doTi8Edits();
				}
			});

			// SCHEDULE SPAN
			newSchdspanLabel = new Label(schedoptionsClient, SWT.NONE);
			newSchdspanLabel.setText(Messages.getString("NewObservationDialog.T8Label.SchedSpan"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, 
					false, 1, 1);
			gd2.horizontalIndent = 15;
			// Schedule span starts excluded; hideshowTi8 decides.
			gd2.exclude = true;
			newSchdspanLabel.setLayoutData(gd2);

			newSchdspanImage = new Label(schedoptionsClient, SWT.NONE);
			newSchdspanImage.setImage(imgstoplighttransparent);
			GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			gd.exclude = true;
			newSchdspanImage.setLayoutData(gd);
			
			newSchdspan = new Text(schedoptionsClient, SWT.BORDER);
			newSchdspan.setText(mapper.pme_m_schdspan);
			newSchdspan.setTextLimit(4);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd3.widthHint = 25;
			gd3.exclude = true;
			newSchdspan.setLayoutData(gd3);

			newSchdspan.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					NewObservationDialog.this.doTi8Edits();
				}
			});
		
	    	//  Spanning instructions for Schedule Span
			String schdspanInstructions = "";
			schdspanInstructions = Messages.getString("NewObservationDialog.T8Label.SchdSpanInstr1") +
				Messages.getString("NewObservationDialog.T8Label.SchedSpanInstr2");
			schdspanInstructionsLabel = new Label (schedoptionsClient, SWT.FILL);
			schdspanInstructionsLabel.setText(schdspanInstructions);
			gd2 = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1);
			gd2.horizontalIndent = 15;
			gd2.exclude = true;
			schdspanInstructionsLabel.setLayoutData(gd2);

				//	Label filler for area under schedule span
			Label fillerLabel = new Label(schedoptionsClient, SWT.NONE);
		    fillerLabel.setText("");
		    gd2 = new GridData(SWT.BEGINNING, SWT.TOP, 
					false, false, 4, 1);
		    fillerLabel.setLayoutData(gd2);

		      // RUN AGAIN FOR  (NUMBER OF DAYS)
		    newRunAgainForLabel = new Label(schedoptionsClient, SWT.FILL);
		    newRunAgainForLabel.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainFor"));
		    gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
						false, false, 1, 1);
		    gd2.horizontalIndent = 15;
			gd2.widthHint = t8runagainforw;
	    	newRunAgainForLabel.setLayoutData(gd2);

	    	newRunAgainForImage = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainForImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newRunAgainForImage.setLayoutData(gd);
	
   	            //	Units of Days
		    newRunAgainFor = new Text(schedoptionsClient, SWT.BORDER);
		    // Run again for, in days, 2 digits.
		    newRunAgainFor.setText(mapper.pme_runagainfor);
		    newRunAgainFor.setTextLimit(2);
		    gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		    gd3.widthHint = 15;
			newRunAgainFor.setLayoutData(gd3);
	    	newRunAgainFor.addFocusListener(new FocusAdapter() {
    	    	public void focusLost(FocusEvent e) {
    	    		NewObservationDialog.this.doTi8Edits();
    	    	}
    		});
   		
	    		//  Spanning instructions for Run Again For
			String	repeatInstructions = Messages.getString("NewObservationDialog.T8Label.RunAgainForInstr1") +
				Messages.getString("NewObservationDialog.T8Label.RunAgainForInstr2");
			repeatInstructionsLabel = new Label (schedoptionsClient, SWT.FILL);
			repeatInstructionsLabel.setText(repeatInstructions);
			gd2 = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
	    	gd2.horizontalIndent = 15;
			repeatInstructionsLabel.setLayoutData(gd2);
			
			// RUN AGAIN EVERY  (MINUTES)
			newRunAgainMinsLabel = new Label(schedoptionsClient, SWT.FILL);
			newRunAgainMinsLabel.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainMins"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd2.horizontalIndent = 15;
			gd2.widthHint = t8runagainminsw;
			newRunAgainMinsLabel.setLayoutData(gd2);
			
			newRunAgainMinsImage = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainMinsImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd.widthHint = 10;
			newRunAgainMinsImage.setLayoutData(gd);

			//	Units of Minutes
			newRunAgainMins = new Text(schedoptionsClient, SWT.BORDER);
			// Minutes 3 digits, days 2, weeks 1; buildZosParms uses only the first non-empty of
			// minutes, days and weeks.
			newRunAgainMins.setText(mapper.pme_runagainmins);
			newRunAgainMins.setTextLimit(3);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			gd3.widthHint = 30;
			newRunAgainMins.setLayoutData(gd3);
			newRunAgainMins.addFocusListener(new FocusAdapter() {
	    		public void focusLost(FocusEvent e) {
	    			NewObservationDialog.this.doTi8Edits();
	    		}
			});
			newRunAgainMinsInstr = new Label(schedoptionsClient, SWT.FILL);
			newRunAgainMinsInstr.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainMinsInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					true, false, 1, 1);
			gd2.horizontalIndent = 15;
			newRunAgainMinsInstr.setLayoutData(gd2);

			// RUN AGAIN EVERY  (DAYS)
			newRunAgainDaysLabel = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainDaysLabel.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainDays"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd2.horizontalIndent = 15;
			newRunAgainDaysLabel.setLayoutData(gd2);
			
			newRunAgainDaysImage = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainDaysImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd.widthHint = 10;
			newRunAgainDaysImage.setLayoutData(gd);

	   		// Units of Days
			newRunAgainDays = new Text(schedoptionsClient, SWT.BORDER);
			newRunAgainDays.setText(mapper.pme_runagaindays);
			newRunAgainDays.setTextLimit(2);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			gd3.widthHint = 15;
			newRunAgainDays.setLayoutData(gd3);
			newRunAgainDays.addFocusListener(new FocusAdapter() {
	    		public void focusLost(FocusEvent e) {
    	    		NewObservationDialog.this.doTi8Edits();
    	    	}
			});
			newRunAgainDaysInstr = new Label(schedoptionsClient, SWT.FILL);
			newRunAgainDaysInstr.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainDaysInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd2.horizontalIndent = 15;
			newRunAgainDaysInstr.setLayoutData(gd2);

			// RUN AGAIN EVERY  (WEEKS)
			newRunAgainWeeksLabel = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainWeeksLabel.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainWeeks"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd2.horizontalIndent = 15;
			newRunAgainWeeksLabel.setLayoutData(gd2);
			
			newRunAgainWeeksImage = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainWeeksImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd.widthHint = 10;
			newRunAgainWeeksImage.setLayoutData(gd);

	   		// Units of Weeks
			newRunAgainWeeks = new Text(schedoptionsClient, SWT.BORDER);
			newRunAgainWeeks.setText(mapper.pme_runagainweeks);
				newRunAgainWeeks.setTextLimit(1);
				gd3 = new GridData(SWT.BEGINNING, SWT.CENTER,
						false, false, 1, 1);
				gd3.widthHint = 15;
				newRunAgainWeeks.setLayoutData(gd3);
				newRunAgainWeeks.addFocusListener(new FocusAdapter() {
	    		public void focusLost(FocusEvent e) {
	    			NewObservationDialog.this.doTi8Edits();
	    		}
			});
			newRunAgainWeeksInstr = new Label(schedoptionsClient, SWT.FILL);
			newRunAgainWeeksInstr.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainWeeksInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd2.horizontalIndent = 15;
			newRunAgainWeeksInstr.setLayoutData(gd2);

			// Sets the initial layout; ti7 must exist already.
			hideshowTi8();

		}
	}

	// Tab 9 criteria composite
	class Criteria extends Composite {
		 private Composite client;
		 
		 public Criteria(Composite parent, int style){
		 	
	   	    // Tab 9 holds CPU, elapsed time and EXCP thresholds for template requests.
	   	    super(parent, SWT.NO_BACKGROUND);
	   	    GridLayout layout;
	   	    GridData gd;
	   	    GridData gd2;
	   	    GridData gd3;
	   	    GridData gd4;

	        this.setLayout(new FillLayout());
	        client = new Composite(this, SWT.SINGLE);

	        layout = new GridLayout(3, false);

	        gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
	        gd4.minimumWidth = 0;
	        client.setLayout(layout);
	        Label criteriaInstructionsLabel = new Label(client, SWT.NONE);
	        criteriaInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.Criteria"));
	        gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
	        gd2.horizontalIndent = 5;
	        criteriaInstructionsLabel.setLayoutData(gd2);
	        Label newCpuLabel = new Label(client, SWT.NONE);
	        newCpuLabel.setText(Messages.getString("NewObservationDialog.T9Label.Cpu"));
	        gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd2.horizontalIndent = 10;
	        newCpuLabel.setLayoutData(gd2);
	        newCpuImage = new Label(client, SWT.NONE);
	        newCpuImage.setImage(imgstoplighttransparent);
	        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd.widthHint = 10;
	        newCpuImage.setLayoutData(gd);	        
	        newCpu = new Text(client, SWT.BORDER);
	        // Values sent together as TMSEL for template actions.
	        newCpu.setText(mapper.tm_sel_cpu);
	        newCpu.setTextLimit(7);
	        gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd3.widthHint = 55;
	        newCpu.setLayoutData(gd3);
	        newCpu.addFocusListener(new FocusAdapter() {
	        	@Override 	
	        	public void  focusLost(FocusEvent e) {
	        		doTi9Edits();
	        	}
	        });

	        Label newElapsedTimeLabel = new Label(client, SWT.NONE);
	        newElapsedTimeLabel.setText(Messages.getString("NewObservationDialog.T9Label.ElapsedTime"));
	        gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd2.horizontalIndent = 10;
	        newElapsedTimeLabel.setLayoutData(gd2);
	        newElapsedTimeImage = new Label(client, SWT.NONE);
	        newElapsedTimeImage.setImage(imgstoplighttransparent);
	        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd.widthHint = 10;
	        newElapsedTimeImage.setLayoutData(gd);	        
	        newElapsedTime = new Text(client, SWT.BORDER);
	        newElapsedTime.setText(mapper.tm_sel_elapsedtime);
	        newElapsedTime.setTextLimit(7);
	        gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd3.widthHint = 55;
	        newElapsedTime.setLayoutData(gd3);
	        newElapsedTime.addFocusListener(new FocusAdapter() {
	        	@Override 	
	        	public void  focusLost(FocusEvent e) {
	        		doTi9Edits();
	        	}
	        });

	        Label newExcpLabel = new Label(client, SWT.NONE);
	        newExcpLabel.setText(Messages.getString("NewObservationDialog.T9Label.ExcpCount"));
	        gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd2.horizontalIndent = 10;
	        newExcpLabel.setLayoutData(gd2);
	        newExcpImage = new Label(client, SWT.NONE);
	        newExcpImage.setImage(imgstoplighttransparent);
	        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd.widthHint = 10;
	        newExcpImage.setLayoutData(gd);	        
	        newExcp = new Text(client, SWT.BORDER);
	        newExcp.setText(mapper.tm_sel_excp);
	        newExcp.setTextLimit(10);
	        gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
	        gd3.widthHint = 75;
	        newExcp.setLayoutData(gd3);
	        newExcp.addFocusListener(new FocusAdapter() {
	        	@Override 	
	        	public void  focusLost(FocusEvent e) {
	        		doTi9Edits();
	        	}
	        });

	        String instructions = Messages.getString("NewObservationDialog.T9Label.CriteriaInstr1") +
	                              Messages.getString("NewObservationDialog.T9Label.CriteriaInstr2");
	        StyledText newInstructionsLabel = new StyledText(client, SWT.NONE);
	        newInstructionsLabel.setText(instructions);

	        newInstructionsLabel.setEnabled(false);

	        // Same style rule as the other tabs.
	        if (!Messages.getString("NewObservationDialog.T9Label.Style1.Start").equals("-1")) {
		        StyleRange style1 = new StyleRange();
		        style1.start = new Integer(Messages.getString("NewObservationDialog.T9Label.Style1.Start"));
		        style1.length = new Integer(Messages.getString("NewObservationDialog.T9Label.Style1.Length"));
		        style1.fontStyle = SWT.BOLD;
		        style1.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
		        newInstructionsLabel.setStyleRange(style1);
	        }
	        gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
	        gd2.horizontalIndent = 10;
	        newInstructionsLabel.setLayoutData(gd2);
			   
	    }
	 }

	// Validate all tabs
	public void doAllEdits() {
		// Each doTi…Edits clears the message area and sets its own, so only the last one's message
		// stays; rerunning the selected tab at the end makes its message the one shown.
		setMessage(null, IMessageProvider.INFORMATION); // clear any messages

		doTi1Edits();
		doTi2Edits();
		// Optional tabs are skipped when missing or disposed.
		if ( ti3 != null && !ti3.isDisposed()) doTi3Edits();
		if ( ti4 != null && !ti4.isDisposed()) doTi4Edits();
		doTi5Edits();
		if ( ti7 != null && !ti7.isDisposed()) doTi7Edits();
 		if ( ti8 != null && !ti8.isDisposed()) doTi8Edits();
 		if ( ti9 != null && !ti9.isDisposed()) doTi9Edits();
 		// items is null until the user first changes tab.
 		if ( items != null && !items.isDisposed() ) {
 			seltab = items.getText();
 			doSelTabEdits();
 		}
	}

	public boolean doSelTabEdits() {
		// Runs the edits of the tab whose title matches seltab; an unknown title returns true.
		boolean isValid = true;
		if (seltab.equalsIgnoreCase(Ti1_TITLE))              // Tab1-Job Info
			isValid = doTi1Edits();
		else if (seltab.equalsIgnoreCase(Ti2_TITLE))         // Tab2-Options
			isValid = doTi2Edits();
		else if (seltab.equalsIgnoreCase(Ti3_TITLE))         // Tab3-Multiple Steps
			isValid = doTi3Edits();
		else if (seltab.equalsIgnoreCase(Ti4_TITLE))         // Tab4-Active jobs
			isValid = doTi4Edits();
		else if (seltab.equalsIgnoreCase(Ti5_TITLE))         // Tab5-SubSystems
			isValid = doTi5Edits();
		else if (seltab.equalsIgnoreCase(Ti7_TITLE))         // Tab7-Schedule
			isValid = doTi7Edits();
        else if (seltab.equalsIgnoreCase(Ti8_TITLE))         // Tab8-Sched Options
            isValid = doTi8Edits();
        else if (seltab.equalsIgnoreCase(Ti9_TITLE))         // Tab9-Criteria
            isValid = doTi9Edits();
		return isValid;
	}

   // Global Edits
	public void doGlobalEdits() {
		setMessage(null, IMessageProvider.INFORMATION); // clear any messages
		// When tab 1 fails its global checks, tab 1 is selected and checked again so its message
		// shows.
		if (!doTi1GlobalEdits()) {
			tf.setSelection(ti1);
			doTi1GlobalEdits();
		}
	}

	public boolean doTi1GlobalEdits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                      // clear any error message
		setMessage(null);

		// Editor checks that span fields; the job name light and tab light are refreshed.
		errmsg = editor.doTi1GlobalEdits();         // global edits for tab 1
        newJobNameImage.setImage(getLight(editor.jobNameLight));  
        ti1.setImage(getLight(editor.getTi1Light()));
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
		}
		return(isValid);
	}

	public boolean doTi1Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                  // clear any error message
		setMessage(null);

		// Field checks; each stoplight is set from its light code.
		errmsg = editor.doTi1Edits();           // field edits for tab 1
		newProcessIdImage.setImage(getLight(editor.processIdLight));  // populate error lights
		newJobNameImage.setImage(getLight(editor.jobNameLight));  
		newSystemImage.setImage(getLight(editor.systemLight));
		newStepNbrImage.setImage(getLight(editor.stepNbrLight));
		newProgNameImage.setImage(getLight(editor.progNameLight));
		newStepNameImage.setImage(getLight(editor.stepNameLight));
		newProcStepImage.setImage(getLight(editor.procStepLight));
		newDescrImage.setImage(getLight(editor.descrLight));
		newSamplesImage.setImage(getLight(editor.samplesLight));
		newDurationImage.setImage(getLight(editor.durationLight));
		newDelaySamplingImage.setImage(getLight(editor.delaySamplingLight));
		newNotifyImage.setImage(getLight(editor.notifyLight));
		newExpDaysImage.setImage(getLight(editor.expdaysLight));

		newUssObsImage.setImage(getLight(editor.ussobsLight));
		// Sampling rate is recomputed with the other fields.
		newSamplingRate.setText(editor.samplingrate);
        
		ti1.setImage(getLight(editor.getTi1Light()));
		
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
		}

		// Validate ProcessID thru ping call.
		if (isValid)
			if (!newProcessId.getText().isEmpty())
				runPing(job_getpidinfo);

		// A valid tab 1 with a process id also starts a lookup after a ping, on every call.
		return(isValid);
	}

	public boolean doTi2Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                // clear any error message
		setMessage(null);

		// Tab 2 checks: maximum counts, argument data and libraries or directories.
		errmsg = editor.doTi2Edits();         // field edits for tab 2 

		newDb2iMaxImage.setImage(getLight(editor.db2imaxLight));
		newImsiMaxImage.setImage(getLight(editor.imsimaxLight));  
		newMqiMaxImage.setImage(getLight(editor.mqimaxLight));
		newArgDsnImage.setImage(getLight(editor.argdsnLight));
		ti2.setImage(getLight(editor.getTi2Light()));
		ti2.setImage(getLight(editor.getTi2Light()));
		if (errmsg.length() > 0)  {
			// A WARNING type message shows as a warning, anything else as an error; either counts
			// as invalid.
			if (editor.ti2msgtyp.equalsIgnoreCase("WARNING"))
				setMessage(errmsg, IMessageProvider.WARNING);
			else
				setMessage(errmsg, IMessageProvider.ERROR);
			isValid = false;
  		}

		if (isValid) {
			// Remote validation of libraries or directories runs only when field checks pass and
			// the editor asks for it.
			if ( editor.zosvalidatedirslibs ) {
				runPing(job_validatedirslibs);
			}
			
		}
		return(isValid);
	}

	public boolean doTi3Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                // clear any error message
		setMessage(null);

		errmsg = editor.doTi3Edits();         // field edits for tab 3 

		// Only the tab light is set; row lights live in the steps model.
		ti3.setImage(getLight(editor.getTi3Light()));
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
	    }
		return(isValid);
	}

	public boolean doTi4Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                // clear any error message
		setMessage(null);

		// Prefix check.
		errmsg = editor.doTi4Edits();         // field edits for tab 4 

		newPrefixImage.setImage(getLight(editor.prefixLight));
		ti4.setImage(getLight(editor.getTi4Light()));
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
	    }
		return(isValid);
	}

	public boolean doTi5Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                // clear any error message
		setMessage(null);

		errmsg = editor.doTi5Edits();         // field edits for tab 5

		newCicsTranImage.setImage(getLight(editor.cicsTranLight));
		newCicsTermImage.setImage(getLight(editor.cicsTermLight));
		newCicsProgImage.setImage(getLight(editor.cicsProgLight));

		newImsTranImage.setImage(getLight(editor.imstranLight));
		newImsProgramImage.setImage(getLight(editor.imsprogramLight));
		newImsUseridImage.setImage(getLight(editor.imsuseridLight));
	    newImsSubsystemImage.setImage(getLight(editor.imssubsystemLight));
	    // A red IMS subsystem or plex group takes focus.
	    if (editor.imssubsystemLight == editor.redLight)
	    	newImsSubsystem.setFocus();

	    newImsMassTranImage.setImage(getLight(editor.imsmasstranLight));
		newImsplexGroupImage.setImage(getLight(editor.imsplexgroupLight));
	    if (editor.imsplexgroupLight == editor.redLight)
	    	newImsplexGroup.setFocus();

		newDb2SubsystemImage.setImage(getLight(editor.db2subsystemLight));
		newDb2SchemaImage.setImage(getLight(editor.db2schemaLight));
		newDb2NameImage.setImage(getLight(editor.db2nameLight));
		newDb2CorrIdImage.setImage(getLight(editor.db2corridLight));
		newDb2EndUserIdImage.setImage(getLight(editor.db2enduseridLight));
		newDb2WkstnIdImage.setImage(getLight(editor.db2wkstnidLight));

		newWasReqImage.setImage(getLight(editor.wasReqLight));
		newWasAppImage.setImage(getLight(editor.wasAppLight));
		newWasOrigImage.setImage(getLight(editor.wasOrigLight));
		newWasOrigTypeImage.setImage(getLight(editor.wasOrigTypeLight));
		newWasFexImage.setImage(getLight(editor.wasFexLight));

		newWlpReqImage.setImage(getLight(editor.wlpReqLight));
		newWlpOrigImage.setImage(getLight(editor.wlpOrigLight));
		newWlpOrigTypeImage.setImage(getLight(editor.wlpOrigTypeLight));

		ti5.setImage(getLight(editor.getTi5Light()));
		
		// A green tab 5 adds the extractor for the chosen subsystem; the radios are tested in
		// order, so only the first selected one counts.
		if (newCicsRadio.getSelection()) {
			if ( editor.ti5Light == editor.greenLight ) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_CICS);
				refreshExtractors();
			}
		} else if (newDb2Radio.getSelection()) {
			if ( editor.ti5Light == editor.greenLight ) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
				refreshExtractors();
			} else {
				// In mass mode a DB2 choice that is not yet green swaps out IMS and CICS
				// extractors for DB2.
				if (isMass) {
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_IMSI);
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_IMS);
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_CICSI);
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_CICS);
					extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
					selectExtractor();
					refreshExtractors();
				}
			}
		} else if (newDdfRadio.getSelection()) {
			if ( editor.ti5Light == editor.greenLight ) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2I);
				refreshExtractors();
			}
		} else if ( newWasRadio != null && newWasRadio.getSelection() ) {
			if ( newWasRadio.getSelection() & editor.ti5Light == editor.greenLight) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_WAS);
				refreshExtractors();
			}
		} else if (newWlpRadio != null && newWlpRadio.getSelection()) {
			if ( newWlpRadio.getSelection() & editor.ti5Light == editor.greenLight) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_WLP);
				refreshExtractors();
			}						
		} else if (newImsRadio.getSelection()) {
			if ( editor.ti5Light == editor.greenLight ) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMS);
				refreshExtractors();
			} else {
				// Same swap for IMS in mass mode.
				if (isMass && newImsRadio.getSelection()) {
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_CICSI);
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_CICS);
					extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_DB2);
					extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMSI);
					selectExtractor();
					refreshExtractors();
				} else {
					Integer ti5Light = editor.ti5Light;
					Integer transparentLight = editor.transparentLight;
				}
			}
		}
		
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
	    }
		return(isValid);
	}

	public boolean doTi7Edits() {
		String errmsg;
		boolean isValid=true;

		setErrorMessage(null);                // clear any error message
		// The message area is cleared unless it holds the dialog instructions.
		if (!getMessage().contains(Messages.getString("NewObservationDialog.Instructions"))) {
			setMessage(null);
		}

		errmsg = editor.doTi7Edits();         // field edits for tab 7

		newSchdDateImage.setImage(getLight(editor.schdDateLight));
		newRepeatTimesImage.setImage(getLight(editor.repeatTimesLight));
		newRepeatIntervalImage.setImage(getLight(editor.repeatIntervalLight));
		
		ti7.setImage(getLight(editor.getTi7Light()));
		
		if (errmsg.length() > 0)  {
			setErrorMessage(errmsg);
			isValid = false;
	    }
		return(isValid);
	}

    public boolean doTi8Edits(){
      boolean isValid = true;
      setErrorMessage(null);
      setMessage(null);
      // Schedule option checks.
      String errmsg = editor.doTi8Edits();
      newSchdspanImage.setImage(getLight(editor.schdspanLight));
      newRunAgainMinsImage.setImage(getLight(editor.runAgainMinsLight));
      newRunAgainDaysImage.setImage(getLight(editor.runAgainDaysLight));
      newRunAgainWeeksImage.setImage(getLight(editor.runAgainWeeksLight));
      newRunAgainForImage.setImage(getLight(editor.runAgainForLight));
      ti8.setImage(getLight(editor.getTi8Light()));

      if (errmsg.length() > 0){
        setErrorMessage(errmsg);
        isValid = false;
      }      	
	  // Layout follows the latest state after each check.
	  hideshowTi8();
      return(isValid);
	}

    public boolean doTi9Edits(){
      boolean isValid = true;
      setErrorMessage(null);
      setMessage(null);
      // Threshold checks.
      String errmsg = editor.doTi9Edits();
      newCpuImage.setImage(getLight(editor.cpuLight));
      newElapsedTimeImage.setImage(getLight(editor.elapsedTimeLight));
      newExcpImage.setImage(getLight(editor.excpLight));    
      ti9.setImage(getLight(editor.getTi9Light()));
      
      if (errmsg.length() > 0){
        setErrorMessage(errmsg);
        isValid = false;
      }      	
      return(isValid);
	}

	/**
	 * Picks one of four tab 8 layouts: a green tab 7 means scheduled, a transparent one not
	 * scheduled, and newActive text gives active or not; a yellow or red tab 7 leaves the layout
	 * unchanged. Example: scheduled and Active gives showActiveScheduled.
	 */
	public void hideshowTi8(){
		// Check to see if job is currently scheduled
		if (ti7.getImage().equals(imgstoplightgreen)){ // job is scheduled
			if (newActive.getText().equals(jobActive) | newActive.getText().equalsIgnoreCase(jobActiveMulti)){ // job is active
				showActiveScheduled();
			}
			else{
				showInactiveScheduled();
			}
		}
		else if (ti7.getImage().equals(imgstoplighttransparent)){ // job is not scheduled
			if (newActive.getText().equals(jobInactive)){ // job is currently inactive
				showInactiveNoSchedule();
			}
			else{  // job is active, but not scheduled
				showActiveNoSchedule();
			}
		}
		schedoptionsClient.layout(false);
	}

	/**
	 * Scheduled and active: span hidden, run-again-for and minutes shown, days and weeks hidden
	 * and cleared.
	 */
	private void showActiveScheduled(){
			schdOptionsInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainForActiveInstr"));
			newMeasureImmediateCheck.setText(Messages.getString("NewObservationDialog.T9Label.MeasureImmedActive"));
			hideshowSchdSpan(true,false);
			newRunAgainForLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainForActive"));
			repeatInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RepeatActiveInstr"));
			newRunAgainMinsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainMinsActive"));		
			hideshowRunAgain("for",false,true);
			hideshowRunAgain("mins",false,true);
			// Set after hideshowRunAgain, which sets 3, so the minutes field allows 2 digits here.
			newRunAgainMins.setTextLimit(2);
			hideshowRunAgain("days",true,false);
			return;
	}

	/**
	 * Active but unscheduled: span and all run-again fields hidden and cleared.
	 */
	private void showActiveNoSchedule(){
			String msgstr = Messages.getString("NewObservationDialog.T9Label.SchdOptionsInstrActiveNoSched");
			msgstr = msgstr.replace("#productName",CorePlugin.getDefault().productextension.getProductName());
			schdOptionsInstructionsLabel.setText(msgstr);
			newMeasureImmediateCheck.setText(Messages.getString("NewObservationDialog.T9Label.MeasureImmedActiveNoSched"));
			hideshowSchdSpan(true,false);
			hideshowRunAgain("for",true,false);
			hideshowRunAgain("mins",true,false);
			hideshowRunAgain("days",true,false);
	}

	/**
	 * Scheduled but inactive: span shown, run-again-for and minutes shown, days and weeks hidden.
	 */
	private void showInactiveScheduled(){
		schdOptionsInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.SchedOptionsInstrInactive"));
		newMeasureImmediateCheck.setText(Messages.getString("NewObservationDialog.T9Label.MeasureImmedInactive"));
		hideshowSchdSpan(false,true);
		newRunAgainForLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainForInactiveNoSched"));
		repeatInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RepeatInstrInactiveNoSched"));		
		newRunAgainMinsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainMinsInactiveNoSched"));
		hideshowRunAgain("for",false,true);
		hideshowRunAgain("mins",false,true);
		hideshowRunAgain("days",true,false);
	}

	/**
	 * Inactive and unscheduled: span hidden, all run-again fields shown.
	 */
	private void showInactiveNoSchedule(){
		String msgstr = Messages.getString("NewObservationDialog.T9Label.SchedOptInstrInactiveNoSched");
		msgstr = msgstr.replace("#productName",CorePlugin.getDefault().productextension.getProductName());
		schdOptionsInstructionsLabel.setText(msgstr);
		newMeasureImmediateCheck.setText(Messages.getString("NewObservationDialog.T9Label.MeasureImmedInactiveNoSched"));
		hideshowSchdSpan(true,false);
		newRunAgainForLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainForInactiveNoSched"));
		repeatInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RepeatInstrInactiveNoSched"));		
		newRunAgainMinsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainMinsInactiveNoSched"));
		hideshowRunAgain("for",false,true);
		hideshowRunAgain("mins",false,true);
		hideshowRunAgain("days",false,true);
	}

	/**
	 * Hiding also clears the span, so a hidden value is never sent.
	 */
	private void hideshowSchdSpan(boolean bexclude, boolean bvisible){
		if (bexclude) newSchdspan.setText("");
		GridData gd = (GridData) newSchdspanLabel.getLayoutData();
		gd.exclude = bexclude;
		newSchdspanLabel.setVisible(bvisible);
		gd = (GridData) newSchdspanImage.getLayoutData();
		gd.exclude = bexclude;
		newSchdspanImage.setVisible(bvisible);
		gd = (GridData) newSchdspan.getLayoutData();
		gd.exclude = bexclude;
		newSchdspan.setVisible(bvisible);	
		gd = (GridData) schdspanInstructionsLabel.getLayoutData();
		gd.exclude = bexclude;
		schdspanInstructionsLabel.setVisible(bvisible);
	}

	/**
	 * interval picks the group: for, mins or days; days also covers weeks and the minutes
	 * instructions; excluding clears the texts.
	 */
	private void hideshowRunAgain(String interval, boolean bexclude, boolean bvisible){
		if (interval.equalsIgnoreCase("for")){
			if (bexclude) newRunAgainFor.setText("");
			GridData gd = (GridData) newRunAgainForImage.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainForImage.setVisible(bvisible);
			gd = (GridData) newRunAgainForLabel.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainForLabel.setVisible(bvisible);
			gd = (GridData) newRunAgainFor.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainFor.setVisible(bvisible);
			gd = (GridData) repeatInstructionsLabel.getLayoutData();
			gd.exclude = bexclude;
			repeatInstructionsLabel.setVisible(bvisible);
		}
		else if (interval.equalsIgnoreCase("mins")){
			if (bexclude) newRunAgainMins.setText("");
			GridData gd = (GridData) newRunAgainMinsLabel.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainMinsLabel.setVisible(bvisible);
			gd = (GridData) newRunAgainMinsImage.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainMinsImage.setVisible(bvisible);
			gd = (GridData) newRunAgainMins.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainMins.setVisible(bvisible);
			newRunAgainMins.setTextLimit(3);
		}
		else if (interval.equalsIgnoreCase("days")){
			if (bexclude){
				newRunAgainDays.setText("");
				newRunAgainWeeks.setText("");
			}
			GridData gd = (GridData) newRunAgainMinsInstr.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainMinsInstr.setVisible(bvisible);
			gd = (GridData) newRunAgainDaysLabel.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainDaysLabel.setVisible(bvisible);
			gd = (GridData) newRunAgainDaysImage.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainDaysImage.setVisible(bvisible);
			gd = (GridData) newRunAgainDays.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainDays.setVisible(bvisible);
			gd = (GridData) newRunAgainDaysInstr.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainDaysInstr.setVisible(bvisible);
			gd = (GridData) newRunAgainWeeksLabel.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainWeeksLabel.setVisible(bvisible);
			gd = (GridData) newRunAgainWeeksImage.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainWeeksImage.setVisible(bvisible);
			gd = (GridData) newRunAgainWeeks.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainWeeks.setVisible(bvisible);
			gd = (GridData) newRunAgainWeeksInstr.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainWeeksInstr.setVisible(bvisible);
		}
	}

	//  Build the command line parameters from the dialog fields
	//
	public void buildZosParms()
	{
		// Starts from an empty command line and appends each parameter through the session in a
		// fixed order; runZosRequest later matches some of them by text.
		CorePlugin.getDefault().session.commandLine = "";  // start over
		
		// 0 request number
		if (reqnum.length()>0) {
			// Trigger links to the threshold request; modify actions name the request being
			// changed.
			if (reqAction.equalsIgnoreCase(constants.ACTION_TRIGGER))
			{	//  this is a trigger from a Threshold
				CorePlugin.getDefault().session.buildCommandParm("TRIGREQLINK",reqnum);
			}
			else
				if (reqAction.equalsIgnoreCase(constants.ACTION_MODIFY) |
					reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY) |
					reqAction.equalsIgnoreCase(constants.ACTION_TRIGMODIFY))
				{	
					CorePlugin.getDefault().session.buildCommandParm("REQNUM",reqnum);
				}
		}
		// 1 PID
		if (!newProcessId.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("PID",newProcessId.getText());
		// 2 JOBNAME
		CorePlugin.getDefault().session.buildCommandParm("JOBNAME",newJobName.getText());
		// 3 DURATION
		if (!newDuration.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("DURATION",newDuration.getText());
		// 4 SAMPLES
		if (!newSamples.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("SAMPLES",newSamples.getText());
		// 5 DESCR
		CorePlugin.getDefault().session.buildCommandParm("DESCR",newDescr.getText());
		// 6 DELAYSAMPLING
		if (!newDelaySampling.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("DELAYSAMPLING",newDelaySampling.getText());
		// 7 RUNTOEOS
		CorePlugin.getDefault().session.buildCommandParm("RUNTOEOS",(newRunToEos.getSelection())? "Y":"N");
		// 8 NOTIFY
		if (!newNotify.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("NOTIFY",newNotify.getText());
		// 9 ACTIVE
		System.out.println("*** buildZosParms: "+newActive.getText());
		if (newActive.getText().equalsIgnoreCase(jobActive) |
			(newActive.getText().equalsIgnoreCase(jobActiveMulti))) {
			
			// An active single job also sends the first picked job's ASID, unless the name has a %
			// or the dialog is in mass mode.
			CorePlugin.getDefault().session.buildCommandParm("ACTIVE","Y");
			if ((newJobName.getText().indexOf("%")<0)&&(!isMass)&&(activejobslist.getSelectedJobResults().size()>0))
				CorePlugin.getDefault().session.buildCommandParm("ASID",((ActiveJobsItem) activejobslist.getSelectedJobResults().get( 0 )).asid);
		} else {
			CorePlugin.getDefault().session.buildCommandParm("ACTIVE","N");
		
			// If Active = N, no need to check for multi-system
			//
			int i;
			// Inactive jobs send one STEP per filled row, or ALLSTEPS when row 1's step number is
			// "*".
			if (!(stepselements[0].stepno.equalsIgnoreCase("*"))) {
				for (i=0; i<stepselements.length; i++) {
					String stepparm = buildStepParm(i);
					
					if (stepparm.length()>0)
						CorePlugin.getDefault().session.buildCommandParm("STEP", stepparm);
				}
			} else {
				CorePlugin.getDefault().session.buildCommandParm("ALLSTEPS", "YES");
			}
		} // end Active=N

		
		// 10 SYSTEMS
		if (CorePlugin.getDefault().activeSpxgname.length()>0) {
			// if spog active, specify the spog members
			String systemsparm = newSystem.getText();
			// Only with a sysplex group: inactive with All becomes "*", mass IMS with checked jobs
			// sends the first subsystem's system, and otherwise the chosen system or "*".
			if (newActive.getText().equalsIgnoreCase(jobInactive)) {
				if (systemsparm.equalsIgnoreCase
					(Messages.getString("NewObservationDialog.Systems.All")))
					systemsparm = "*";
			} else if (
				((isMass) & (imsActiveJobCount > 0))) {
				// IMS - Active - subsystem: get list of mass obs. systems for imssystems parm
				loadImsSubsystemsList();
				systemsparm = buildImsParms(imsSubsystemsList.get(0),IMSPARM_SYSTEMS);
			} else {
				// Active: get system from active job (single or mass obs.)
				systemsparm = getJobSpxSystem();
			}
			CorePlugin.getDefault().session.buildCommandParm("SYSTEMS",systemsparm);
		}
		
		// 11 EXPDAYS
		CorePlugin.getDefault().session.buildCommandParm("EXPDAYS",newExpDays.getText());
		// 12 USSOBS
		if (!newUssObs.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("USSOBS",newUssObs.getText());
		// 13 NOTES1
		CorePlugin.getDefault().session.buildCommandParm("NOTES1",newNotes1.getText());
		// 14 NOTES2
		CorePlugin.getDefault().session.buildCommandParm("NOTES2",newNotes2.getText());
		// 15 NOTES3
		CorePlugin.getDefault().session.buildCommandParm("NOTES3",newNotes3.getText());
		
		// features
		String featuresparm = buildFeaturesParm();
		// FEATURES lists the selected extractor types.
		if (featuresparm.length()>0)
			CorePlugin.getDefault().session.buildCommandParm("FEATURES",featuresparm);
		
		// if CICS extractor selected, parse CICS screen objects
		if ((newCicsRadio.getSelection()) |
			(extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CICS))) {
			if (!newCicsTran.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("CTRAN",newCicsTran.getText());
			if (!newCicsTerm.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("CTERM",newCicsTerm.getText());
			if (!newCicsProg.getText().isEmpty() & (CorePlugin.getDefault().versionextension.chkNewField("CicsProg")))
				CorePlugin.getDefault().session.buildCommandParm("CPGM",newCicsProg.getText());


			// SYSCTRAN and NONCTERM are only passed when the CICS extractor is selected.
			if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CICS)) {
				// SYSCTRAN is Y when ticked, M when several jobs are active or the name has %, and
				// N otherwise.
				String sysctran = "N";
				if (newSysCTranCheck.getSelection())
					sysctran = "Y";
				else
					// if obs name has "%" or active and multiple jobs selected, then set sys ctran to "M"
					if ((newActive.getText().equalsIgnoreCase(jobActiveMulti) |
						(newJobName.getText().indexOf("%")>=0)))
						sysctran = "M";
				CorePlugin.getDefault().session.buildCommandParm("SYSCTRAN",sysctran);
	
				String noncterm = "N";
				if (newNonCTermCheck.getSelection())
					noncterm = "Y";
				CorePlugin.getDefault().session.buildCommandParm("NONCTERM",noncterm);
			}
		} else if (newDb2Radio.getSelection()) {
			String functionprogram = "P";
			if (newDb2Function.getSelection())
				functionprogram = "F";
			String db2subsystemparm = ",";
			String db2groupparm = "";
			if (newDb2GroupRadio.getSelection())
				db2groupparm = "," + newDb2Subsystem.getText().trim();
			else
				db2subsystemparm = newDb2Subsystem.getText().trim() + db2subsystemparm;
			// Example: program, subsystem DB2A, schema S1, name N1 gives P,DB2A,S1,N1; with group
			// DSNG selected instead it gives P,,S1,N1,DSNG.
			String db2spparms = functionprogram+
								","+
								db2subsystemparm+
								newDb2Schema.getText()+
								","+
								newDb2Name.getText()+
								db2groupparm;
			CorePlugin.getDefault().session.buildCommandParm("DB2SP", db2spparms);
		} else if (newDdfRadio.getSelection()) {
			// Example: corr id X, end user empty with null ticked, workstation "*" gives
			// CORRID=(X,),EUSERID=(,NULL),WKSTNID=(*,).
			String ddfparms = "CORRID=("+newDb2CorrId.getText().trim()+",";
			String nullparm = (newDb2CorrIdIsNull.getSelection()) ? "NULL" : "";
			ddfparms = ddfparms + nullparm + "),";
			ddfparms = ddfparms + "EUSERID=("+newDb2EndUserId.getText().trim()+",";
			nullparm = (newDb2EndUserIdIsNull.getSelection()) ? "NULL" : "";
			ddfparms = ddfparms + nullparm + "),";
			ddfparms = ddfparms + "WKSTNID=("+newDb2WkstnId.getText().trim()+",";
			nullparm = (newDb2WkstnIdIsNull.getSelection()) ? "NULL" : "";
			ddfparms = ddfparms + nullparm + ")";
			CorePlugin.getDefault().session.buildCommandParm("DDFFILTERS", ddfparms);
		} // end DB2 subparms processing
		
		// if WAS extractor selected, parse Websphere screen objects
		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_WAS)) {
			// WAS filters need both the extractor and the radio.
			if (newWasRadio.getSelection()) {
				String wasparms = "";
				String wasReqParm = newWasReq.getText().trim();
				String wasAppParm = newWasApp.getText().trim();
				String wasOrigParm = newWasOrig.getText().trim();

				if (wasReqParm.length()>0) {
					wasparms = wasparms + "REQNAME='" + wasReqParm + "',";
				}
				if (wasAppParm.length()>0) {
					wasparms = wasparms + "APPNAME='" + wasAppParm + "',";
				}
				// Origin type defaults to J, so ORIGIN is always present.
				String origtype = "J";
				if (newWasOrigIpadr.getSelection()) 
					origtype = "I";
				else if (newWasOrigHost.getSelection()) 
					origtype = "H";
				if (origtype.length()>0) {
					wasparms = wasparms + "ORIGIN=(";
					wasparms = wasparms + origtype + ",'";
					wasparms = wasparms + wasOrigParm + "'),";
				}
				String wasimgparm = (newWasImg.getSelection()) ? "Y" : "N";
				wasparms = wasparms + "NOIMAGES="+wasimgparm;
				
				// The all-defaults string is not sent: REQNAME and APPNAME "*", origin J "*",
				// NOIMAGES N, no file extension.
				if (newWasFex.getText().trim().length()>0) {
					wasparms = wasparms + ",FILEEXT='"+newWasFex.getText().trim()+"'";
				}
				
					// if defaults, skip the parameter
				if (!wasparms.equals
					("REQNAME='*',APPNAME='*',ORIGIN=(J,'*'),NOIMAGES=N" ))		
					CorePlugin.getDefault().session.buildCommandParm("WASFILTERS", wasparms);
			}
		} else {
			// Extractor WLP
			if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_WLP)) {
				// if WLP extractor selected, parse Liberty screen objects
				if (newWlpRadio.getSelection()) {
					String wlpparms = "";
					String wlpReqParm = newWlpReq.getText().trim();
					String wlpOrigParm = newWlpOrig.getText().trim();

					if (wlpReqParm.length()>0) {
						wlpparms = wlpparms + "REQNAME='" + wlpReqParm + "',";
					}
					// WLP origin defaults to I; the all-defaults REQNAME "*" with ORIGIN I "*" is
					// not sent.
					String origtype = "I";
					if (newWlpOrigHost.getSelection()) 
						origtype = "H";
					if (origtype.length()>0) {
						wlpparms = wlpparms + "ORIGIN=(";
						wlpparms = wlpparms + origtype + ",'";
						wlpparms = wlpparms + wlpOrigParm + "')";
					}
					
					if (!wlpparms.equals
						("REQNAME='*',ORIGIN=(I,'*')" ))		
						CorePlugin.getDefault().session.buildCommandParm("WLPFILTERS", wlpparms);
				}
			}
		}
		
		// if IMS radio button on
		if (newImsRadio.getSelection()) {
			// Mass IMS sends the first subsystem's IMS id and, with checked jobs, its job names;
			// runZosRequest swaps in the others.
			if (isMass) {
				// mass obs.: build the imsid parm from the IMS subsystems list
				loadImsSubsystemsList();
				if (imsSubsystemsList.size()>0) {
					String imssubsystem = buildImsParms(imsSubsystemsList.get( 0 ),
													    IMSPARM_IMSID);
					CorePlugin.getDefault().session.buildCommandParm("IMSID",imssubsystem);
				
					// if there is an active job, get the jobnames
					if (imsActiveJobCount > 0) {
						String jobnamesparm = buildImsParms(imsSubsystemsList.get( 0 ),
															IMSPARM_JOBNAMES);
					
						CorePlugin.getDefault().session.buildCommandParm("JOBNAMES",jobnamesparm);
					}
				}
				// Mass transaction is always sent.
				CorePlugin.getDefault().session.buildCommandParm("ITRAN",newImsMassTran.getText());
			} else {
				// 1 TRAN
				if (!newImsTran.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("ITRAN",newImsTran.getText());
				// 2 PROG
				if (!newImsProgram.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("IPROG",newImsProgram.getText());
				// 3 USER
				if (!newImsUserid.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("IUSER",newImsUserid.getText());
			}
		}
		
		// If DB2I extractor is selected and it is displayed, set the db2imax parameter.
		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_DB2I))
			if (stcproperties.PABENT_FLAGS3_DB2IDisp) {
				// Thousands to units: "5" becomes 5000, formatted with the shared decimal format.
				Integer idb2imax = new Integer (newDb2iMax.getText()).intValue()*1000;
				CorePlugin.getDefault().session.buildCommandParm("DB2IMAX",constants.decfmt2.format(idb2imax));
			}	
		
		// If IMSI extractor is selected and it is displayed, set the imsimax parameter.
		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_IMSI))
			if (stcproperties.PABENT_FLAGS3_IMSIDisp) {
				Integer iimsimax = new Integer (newImsiMax.getText()).intValue()*1000;
				CorePlugin.getDefault().session.buildCommandParm("IMSIMAX",constants.decfmt2.format(iimsimax));
			}
		
		// if MQI extractor selected, and it is displayed, set the mqimax parameter
		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_MQI))
			if (stcproperties.PABENT_FLAGS5_MQIDisp) {
				Integer imqimax = new Integer (newMqiMax.getText()).intValue()*1000;
				CorePlugin.getDefault().session.buildCommandParm("MQIMAX",constants.decfmt2.format(imqimax));
			}
	
		// ARGDATA is the data set, or data set and member joined by a comma.
		if (!newArgDsn.getText().isEmpty()) {
			String argdsnmem = newArgDsn.getText().trim();
			if (!newArgMem.getText().isEmpty())
				argdsnmem = argdsnmem+","+newArgMem.getText().trim();
			CorePlugin.getDefault().session.buildCommandParm("ARGDATA",argdsnmem);
		}
		
		// Directories or libraries, whichever radio is chosen; empty values are skipped.
		if (newDirsRadio.getSelection()) {
			if (newDirs.getText().trim().length()>0)
				CorePlugin.getDefault().session.buildCommandParm("DIRS",newDirs.getText().trim());
		} else {
			String libsparm = buildLibsParm();
			if (libsparm.length()>0)
				CorePlugin.getDefault().session.buildCommandParm("LIBS",libsparm);
		}
		
		
		//  Scheduling
		if ((reqAction.equalsIgnoreCase(constants.ACTION_NEW))|
			(reqAction.equalsIgnoreCase(constants.ACTION_MODIFY))) {
			// add a SCHDDATE parm for each schedule entry marked addtosched
			int i;
			// One SCHDDATE per flagged schedule entry.
			for (i=0; i<schedresults.size(); i++) {
				if (((ScheduleItem)schedresults.get( i )).getAddtosched()) {
					CorePlugin.getDefault().session
					.buildCommandParm("SCHDDATE", constants.yyyymmddhhmm3.format(((ScheduleItem) schedresults
							.get(i)).getDatetime()));
				}
			}
			// A span of 0 or empty is not sent.
			if (( 	(!newSchdspan.getText().isEmpty()) &
					(!(newSchdspan.getText().equals("0")))))
				CorePlugin.getDefault().session.buildCommandParm("SCHDSPAN",newSchdspan.getText());
	
			// Run Again parms (in minutes)
			Integer irunagaintime = Integer.valueOf( 0 );
	
			// Converted to minutes: 2 days gives 2880, 1 week 10080; a number error is logged and
			// leaves 0.
			try {
				if (!newRunAgainMins.getText().isEmpty())
					irunagaintime = new Integer(newRunAgainMins.getText());
				else if (!newRunAgainDays.getText().isEmpty()) {
					irunagaintime = new Integer(newRunAgainDays.getText());
					irunagaintime = irunagaintime * 1440;
				} else if (!newRunAgainWeeks.getText().isEmpty()) {
					irunagaintime = new Integer(newRunAgainWeeks.getText());
					irunagaintime = irunagaintime * 10080;
				}
			} catch( NumberFormatException ex) {
				String logstr = "buildZosParms:  Run Again numeric exception. "+ ex;
				System.out.println("NewObservationDialog - "+logstr);
				CorePlugin.getDefault().log.error(logstr);
			}
			
			// With run-again-for filled, active jobs get RETRYAFTER and inactive jobs RUNAGAIN,
			// each with the interval in minutes and the count.
			if (!newRunAgainFor.getText().isEmpty())
				//  active jobs get RETRYAFTER, inactive jobs get RUNAGAIN
				if ( newActive.getText().equals(jobActive) |
					 newActive.getText().equalsIgnoreCase(jobActiveMulti))
					CorePlugin.getDefault().session.buildCommandParm("RETRYAFTER",irunagaintime.intValue(),new Integer(newRunAgainFor.getText()).intValue());
				else
					CorePlugin.getDefault().session.buildCommandParm("RUNAGAIN",irunagaintime.intValue(),new Integer(newRunAgainFor.getText()).intValue());
		}
		
		// threshold fields (TMSEL)
		if ((reqAction.equalsIgnoreCase(constants.ACTION_TNEW))|
		    (reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY))) {
			// Example: CPU 5 and EXCP 100 give TMSEL CPU=5 EXCP=100 after trimming the leading
			// space.
			String tmselparms = "";
			if (!newCpu.getText().isEmpty())
				tmselparms = " CPU=" + newCpu.getText();
			if (!newElapsedTime.getText().isEmpty())
				tmselparms = tmselparms + " ELAPSEDTIME=" + newElapsedTime.getText();
			if (!newExcp.getText().isEmpty())
				tmselparms = tmselparms + " EXCP=" + newExcp.getText();
	
			if (tmselparms.length()>0) {
				CorePlugin.getDefault().session.buildCommandParm
					("TMSEL", tmselparms.trim());
			}
		}
	}

	//  build a job step parameter
	private String buildStepParm(int i)
	{
		// Priority: step number, then program, then step name with optional proc step. Examples: 3
		// gives 3; program PGM1 gives ,PGM1; step S1 with proc P1 gives ,,S1.P1; an empty row
		// gives empty and is skipped.
		String stepparm = "";
		
		if (stepselements[i].stepno.length()>0)
			stepparm = stepselements[i].stepno;
		else
			if (stepselements[i].program.length()>0)
				stepparm = ","+stepselements[i].program;
			else if (stepselements[i].stepname.length()>0) {
				stepparm = ",,"+stepselements[i].stepname;
				if (stepselements[i].procstep.length()>0) {
					stepparm = stepparm + "." + stepselements[i].procstep;
				}
			}
		return stepparm;
	}

	//  Build Features parameter string from features list
	private String buildFeaturesParm()
	{
		// Types joined by commas: A and B give ,A,B, then the leading comma is cut, leaving A,B.
		String featuresparm = "";
		List selectedextractors = extractorslist.getSelectedExtractors();
		
		for (int i = 0; i < selectedextractors.size(); i++) {
			featuresparm = featuresparm +","+ ((ExtractorItem)selectedextractors.get( i )).getExtractorType();
		}
		//  remove leading comma
		if (featuresparm.length()>0) featuresparm = featuresparm.substring(1);
		
		return featuresparm;	
	}

	public static String buildLibsParm() {
		// Non-empty entries joined by spaces: LIB.A, empty, LIB.B give LIB.A LIB.B.
		String libsparm = "";
		for (int i=0; i<libselements.length;i++) {
			if ( libselements[i].newLibs.length() > 0) {
				libsparm +=  libselements[i].newLibs + " ";
			}
		}
		return libsparm.trim();
	}

	public void loadImsSubsystemsList() {
		// Collects distinct system and IMS id pairs, ignoring case, in first-seen order: jobs on
		// SYS1/IMSA, SYS1/IMSA, SYS2/IMSB give two keys.
		imsSubsystemsList = null; imsSubsystemsList = new ArrayList();
		String system = ""; String subsystem = "";
		boolean subsystemFound=false;
		if (imsactivejobslist.getSelectedJobResults() != null) {
			for (int i=0; i<imsactivejobslist.getSelectedJobResults().size();i++) {
				system = ((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).system;
				subsystem = ((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).imsid;
				subsystemFound=false;
				for (int j=0; j<imsSubsystemsList.size(); j++) {
					String[] listkey = imsSubsystemsList.get(j).split(",");
					if(system.equalsIgnoreCase(listkey[0])&&subsystem.equalsIgnoreCase(listkey[1])) {
						subsystemFound=true;
						break;
					}
				}
				if(!subsystemFound) {
					imsSubsystemsList.add(system + "," + subsystem);
				}
			}
		}			
	}

	public String buildImsParms(String listitem, String reqparm) {
		// The key must hold a comma; its two parts select the matching checked jobs.
		String[] listkey = listitem.split(",");
		String system = listkey[0];
		String subsystem = listkey[1];
		// SYSTEMS and IMSID return at the first match; JOBNAMES collects all matches in quotes: J1
		// and J2 give "J1,J2".
		String jobnamesparm = "\"";
		for (int i=0; i<imsactivejobslist.getSelectedJobResults().size(); i++) {
			if ((system.equalsIgnoreCase(((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).system))&
					(subsystem.equalsIgnoreCase(((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).imsid))) {
				if (reqparm.equals(IMSPARM_JOBNAMES)) {
					jobnamesparm+=((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).jobname+","; // build comma delimeter of jobnames for system and imsid passed in
				}
				else if (reqparm.equals(IMSPARM_SYSTEMS)) {
					return ((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).system; // only expect a single subsystem
				}
				else if (reqparm.equals(IMSPARM_IMSID)) {
					return ((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).imsid; // only expect a single subsystem
				}
			}
		}
		// expected to fall through to here for IMSPARM_JOBNAMES parameter only; remove trailing comma and add " to the end of string
		jobnamesparm = jobnamesparm.substring(0,jobnamesparm.length()-1);
		jobnamesparm += "\"";
		return jobnamesparm;
	}

	//
	// runPing - pings z/OS in remote mode, then runs the requested job
	//
	public void runPing(final String jobtype) {
		// Pings only for remote data sources, then in the done handler dispatches on the UI
		// thread; a failed ping shows a message, falls back to local and skips the requested work.
		Job job = new Job(Messages.getString("NewObservationDialog.Job.Title.Ping")+CorePlugin.getDefault().productextension.getProductName()) { //Ping z/OS Connect
			public IStatus run(IProgressMonitor monitor) {
				System.out.println("Ping "+jobtype);

				// Values that sort at or after remote, ignoring case, count as remote; local sorts
				// before it and skips the ping.
				if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0) {

					monitor.beginTask(Messages.getString("NewObservationDialog.Job.Monitor.Ping"), 100);

					zosconnect.pingZos(monitor);

					monitor.done();

					// A non-zero connect code cancels the job.
					if (zosconnect.getConnectRc() != 0) {
						return Status.CANCEL_STATUS;
					}
				}

				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Job completed successfully");
				else
					System.out.println("Job did not complete successfully");

				// Job listeners run off the UI thread, so widget work is posted with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// display message to user if ping job was unsuccessful
						System.out.println("Request ping rc is "+zosconnect.getConnectRc());
						boolean runRequestJob = false;
						// The code kept by zosconnect decides; in local mode no ping ran this
						// time.
						if (zosconnect.getConnectRc() == 0) {
							runRequestJob = true;
						}
						else {
							showMessage("info", Messages.getString("NewObservationDialog.MessageDialog.infoTitle.Zos")+CorePlugin.getDefault().productextension.getProductName()+Messages.getString("NewObservationDialog.MessageDialog.infoTitle.ConnectionLost"), Messages.getString("NewObservationDialog.MessageDialog.infoMessage.RemoteConnectionLost")+Messages.getString("NewObservationDialog.Messaging.ReConnect"));
							// fall back to local
							zosconnect.setConnectLocal();
						}
						// Dispatch by job name; each follow-up starts its own job or runs
						// directly.
						if (runRequestJob) {
							if (jobtype.equals(job_activejobslist)) {
								runActiveJobsList();
							}
							else if (jobtype.equals(job_imsactivejobslist)) {
								runImsActiveJobsList();
							}
							else if (jobtype.equals(job_getpidinfo)) {
								runGetPidInfo();
							}
							else if (jobtype.equals(job_loadactivejobs)) {
								runLoadActiveJobs();
							}
							else if (jobtype.equals(job_sysplexlist)) {
								runSysplexList();
							}
							else if (jobtype.equals(job_validatedirslibs)) {
								runValidateDirsLibsJob();
							}
							else if (jobtype.equals(job_runaparequest)) {
								runZosRequest();
							}
							else if (jobtype.equals(job_doalledits)) {
								doAllEdits();
							}
						}
					}
				});
			}
		});
		// All these jobs use the workspace root rule, so no two of them run at once.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();		
	}

	/**
	 * Must run on the UI thread, since it uses Display.getCurrent. The label is first reset to
	 * Inactive in black, and only a positive check turns it Active in blue. ti4 must already exist, because only ti7 and ti8 are checked for null.
	 */
	private void setJobStatus() {
		newActive.setText(jobInactive);
		newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		newJobName.setEnabled(true);
		if (!ti4.isDisposed()) {
			ti4.setImage(imgstoplighttransparent);
		}
		// Marks the job matching name and system as picked in the list.
		activejobslist.setCheckedItem(newJobName.getText(), newSystem.getText());
		// A % name counts as active when the query returned any job.
		if (newJobName.getText().indexOf("%") >=0) {
			if (activejobslist.getJobResults().size() > 0) {
				newActive.setText(jobActive);
				newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
			}
		}
		else if (activejobslist.getJobName().length() > 0 ) {
			newActive.setText(jobActive);
			// More than one picked row means multiple jobs.
			if (selectedJobsViewer.getTable().getItemCount() > 1) {// handle multiple jobs selected by ASID
				newActive.setText(jobActiveMulti);
			}
			newAsid.setText(((ActiveJobsItem) activejobslist.getSelectedJobResults().get(0)).asid);
			newSystem.setText(((ActiveJobsItem) activejobslist.getSelectedJobResults().get(0)).system);
			newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
			newJobName.setEnabled(false);
			if (!ti4.isDisposed()) {
				ti4.setImage(imgstoplightgreen);
			}
			if ((reqAction.equalsIgnoreCase(constants.ACTION_NEW))|(reqAction.equalsIgnoreCase(constants.ACTION_MODIFY))) {// only enable on NEW / MODIFY and not on RENEW processing
				newMeasureImmediateCheck.setSelection(true);// automatically handle enabling immediate measurement when job entered is verified					
				if ( ti8 != null && !ti8.isDisposed() ) {// can get called from active jobs list before edit tabs are constructed
					doTi8Edits();
				}
			}
		}
		if (ti7 != null && !ti7.isDisposed()) {// can get called from active jobs list before edit tabs are constructed
			doTi7Edits();
		}
		// Tables reloaded and parameters rebuilt so Preview shows the current picks.
		activeJobsViewer.setInput(activejobslist.getJobResults().toArray());
		activeJobsViewer.refresh();

		selectedJobsViewer.setInput(activejobslist.getSelectedJobResults().toArray());
		selectedJobsViewer.refresh();
		buildZosParms();	// build zos parms when jobs selected
	}

	public void runActiveJobsList() {
		// An empty or invalid prefix queries all jobs.
		if (newPrefix.getText().isEmpty() | (editor.prefixValid == false)) {
			// empty or invalid prefix lists all jobs
			activejobname = "*";
		}
		else {
			activejobname = newPrefix.getText();
		}
		// Widgets are read here on the UI thread; the job does not touch them.
		jobSpxSystem = getJobSpxSystem();

		Job job = new Job(Messages.getString("NewObservationDialog.Job.ActiveJobsList")) {
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList"), 100);
				monitor.subTask(Messages.getString("NewObservationDialog.Job.SubTask.ActiveJobsList"));

				// Errors are logged and the job still ends OK, so setJobStatus always runs.
				try {
					// run local job OR for zos job call zos connect to get jobnames and systems
					activejobslist.getActiveJobsList(activejobname, jobSpxSystem, monitor);
				}
				catch (Exception ex) {
					String logstr = "runActiveJobsList:  ActiveJobList Exception. "+ex;
					System.out.println("NewObservationDialog - "+logstr);
					CorePlugin.getDefault().log.error(logstr);
				}

				monitor.worked(20);

				monitor.done();
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Job completed successfully");
				else
					System.out.println("Job did not complete successfully");

				// Status applied on the UI thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						setJobStatus();
					}
				});
			}
		});
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	//
	// process job results
	//
	public void runImsActiveJobsList() {
		// Group wins over subsystem: group PLEX1 queries /pPLEX1.
		imsSubsystem = newImsSubsystem.getText().trim();
		imsplexGroup = newImsplexGroup.getText().trim();
		if (imsplexGroup.length() > 0) {
			imsSubsystem = "/p"+imsplexGroup;
		}
		imsTrancode = newImsMassTran.getText().trim();
		jobSpxSystem = getJobSpxSystem();
		
		Job job = new Job(Messages.getString("NewObservationDialog.Job.ActiveJobsList")) {
			public IStatus run(IProgressMonitor monitor) {
				
				monitor.beginTask(Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList"), 100);
				monitor.subTask(Messages.getString("NewObservationDialog.Job.SubTask.ActiveJobsList"));

				try {
					// run local job OR for zos job call zos connect to get jobnames and systems
					imsactivejobslist.getImsActiveJobsList(imsSubsystem, imsTrancode, jobSpxSystem, monitor);
				}
				catch (Exception ex) {
					String logstr = "runImsActiveJobsList:  ImsActiveJobList Exception. "+ex;
					System.out.println("NewObservationDialog - "+logstr);
					CorePlugin.getDefault().log.error(logstr);
				}

				monitor.worked(20);
				
				monitor.done();
				
				// Job status follows the session return code.
				if (CorePlugin.getDefault().session.getReturnCode() == 0) {
					return Status.OK_STATUS;
				}
				else {
					return Status.CANCEL_STATUS;
				}
				
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Job completed successfully");
				else
					System.out.println("Job did not complete successfully");

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// On success the subsystem is cleared if a group was used, the table
						// reloaded and counts updated.
						if (CorePlugin.getDefault().session.getReturnCode() == 0) {
							if (imsplexGroup.length() > 0) {
								imsSubsystem = ""; // null out subsystem if input was for group
							}
							imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
							imsActiveJobsViewer.refresh();
							imsJobResults = imsactivejobslist.getJobResults();
							imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
							// No results shows an error and turns tab 5 red; when results exist
							// and the mapper still holds saved job names, selectImsJobs checks
							// them.
							if (imsJobResults == null) {
								showMessage("error", Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList"), Messages.getString("NewObservationDialog.MessageDialog.errorMessage.NoImsJobs"));
								ti5.setImage(imgstoplightred);
							}
							else if (mapper.pme_ims_jobnames.length()> 0 ) {
								selectImsJobs();
							}
						}
						else {
							// On failure the list is reset and the reason shown.
							imsactivejobslist.initImsActiveJobsList();
							imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
							imsActiveJobsViewer.refresh();
							imsJobResults = imsactivejobslist.getJobResults();
							imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
							// display message: job failed error rc
							showMessage("error", Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList"), Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList")+Messages.getString("NewObservationDialog.MessageDialog.errorMessage.Failed")+CorePlugin.getDefault().session.getReason());
							String logstr = "runImsActiveJobsList: job failed, error RC - "+CorePlugin.getDefault().session.getReturnCode();
							System.out.println("NewObservationDialog - "+logstr);
							CorePlugin.getDefault().log.error(logstr);
						}
					}
				});
			}
		});
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	/**
	 * An empty or All system becomes "*".
	 */
	private String getJobSpxSystem() {
		String jobSpxSystem = "";
		// an empty system or All means every system
		jobSpxSystem = newSystem.getText();
		if ((newSystem.getText().length()<=0)|(newSystem.getText().equalsIgnoreCase(Messages.getString("NewObservationDialog.Systems.All")))) {
			jobSpxSystem = "*";
		}
		return jobSpxSystem;
	}

	//
	// process job results
	//
	public void runLoadActiveJobs() {
		// get active jobs list then mark the entered job active if it is found
		activejobname = newPrefix.getText();
		// Prefix and system copied before the job starts.
		jobSpxSystem = getJobSpxSystem();

		Job job = new Job(Messages.getString("NewObservationDialog.Job.ActiveJobsList")) {
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList"), 100);
				monitor.subTask(Messages.getString("NewObservationDialog.Job.SubTask.ActiveJobsList"));

				try {
					// run local job OR for zos job call zos connect to get jobnames and systems
					activejobslist.getActiveJobsList(activejobname, jobSpxSystem, monitor);
				}
				catch (Exception ex) {
					String logstr = "runActiveJobsList:  ActiveJobList Exception. "+ex;
					System.out.println("NewObservationDialog - "+logstr);
					CorePlugin.getDefault().log.error(logstr);
				}

				monitor.worked(20);

				monitor.done();
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Job completed successfully");
				else
					System.out.println("Job did not complete successfully");

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// validate job in the jobresults
						String jobname = newJobName.getText();
						// An exact, case-sensitive name match marks the job active and locks the
						// name.
						List results = activejobslist.getJobResults();
						for(int i=0; i < results.size(); i++) {
						    if (((ActiveJobsItem) results.get(i)).jobname.equals(jobname)){
								newActive.setText(jobActive);
								newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
								newJobName.setEnabled(false);
								ti4.setImage(imgstoplightgreen);
								break;
						    }
						}
						
					}
				});
			}
		});
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();		
	}

  public void runSysplexList() {
    // Loads the sysplex members, then refills the system combo.
    Job job = new Job(Messages.getString("NewObservationDialog.Job.SysplexList")) { //$NON-NLS-1$
      public IStatus run(IProgressMonitor monitor) {

      monitor.beginTask(Messages.getString("NewObservationDialog.Job.Task.SysplexList"), 100); //$NON-NLS-1$
      monitor.subTask(Messages.getString("NewObservationDialog.Job.SubTask.SysplexList")); //$NON-NLS-1$
       try {
         sysplexlist.getSysplexList(monitor);
       } catch (Exception ex) {
         String logstr = "runSysplexList:  SysplexList Exception. " + ex; //$NON-NLS-1$
         System.out.println("NewObservationDialog - " + logstr); //$NON-NLS-1$
         CorePlugin.getDefault().log.error(logstr);
       }
       monitor.worked(20);

        monitor.done();
        return Status.OK_STATUS;
      }
     };

    job.addJobChangeListener(new JobChangeAdapter() {
      public void done(IJobChangeEvent event) {
        if (event.getResult().isOK()){
          System.out.println("Job completed successfully"); //$NON-NLS-1$
        } else {
          System.out.println("Job did not complete successfully"); //$NON-NLS-1$
        }

        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            // Items rebuilt; each label maps to its system name as item data.
            newSystem.removeAll();
            for (int i = 0; i < sysplexlist.sysplexarr.length; i++){
              newSystem.setData(sysplexlist.sysplexlabelarr[i], sysplexlist.sysplexarr[i]);
              newSystem.add(sysplexlist.sysplexlabelarr[i]);

              // The loaded system is selected when listed; otherwise the first entry's label is
              // shown.
              if (mapper.pme_systems.equalsIgnoreCase(sysplexlist.sysplexarr[i]) ) {
                newSystem.setText(sysplexlist.sysplexlabelarr[i]);
                newSystem.select(i);
              } else if (i == 0){  // this is the initial default
                newSystem.setText(sysplexlist.sysplexlabelarr[i]);
                newSystem.select(1);
              }
            }

            ti1client.layout(false);

          }
        });
      }
    });

    // Start the Job
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    job.schedule();

  }

  private void runZosRequest() {

    // Request number, validate system, parameters, owner and job name are read before the job
    // starts.
    ireqnum = 0;

    validateSystem = null;
    if (reqnum.length() > 0){
      ireqnum =  new Integer(reqnum);
      // The observation is found by its position in the id list.
      ObservationsModel obs = CorePlugin.getDefault().observations.get( CorePlugin.getDefault().observationId.indexOf(ireqnum) );
      validateSystem = obs.validateSystem;
      sreqnum = " " + reqnum;
      System.out.println("run apa request for " + reqnum); //$NON-NLS-1$
    }

    apaParms = CorePlugin.getDefault().session.commandLine;
    ownedby = obsdetail.pme_userid;
    jobname = newJobName.getText();

    Job job = new Job(apaRequest + sreqnum + Messages.getString("NewObservationDialog.Job.ActionRequest")) { //$NON-NLS-1$
      public IStatus run(IProgressMonitor monitor) {

      monitor.subTask(apaRequest + sreqnum + Messages.getString("NewObservationDialog.Job.Monitor.RequestInProgress") ); //$NON-NLS-1$

      try {

          String jobnameparm = "JOBNAME=(" + jobname + ")"; //$NON-NLS-1$ $NON-NLS-2$

          String apaParmsOrig = apaParms;

          // First request with the parameters as built.
          execZosRequest();

          if (CorePlugin.getDefault().session.getReturnCode() != 0) return Status.CANCEL_STATUS;

            if (isMass && imsActiveJobCount > 0){
                // repeat the request for each further IMS subsystem, swapping its parameters in
                String imsidparmOrig = "IMSID=(" + buildImsParms( imsSubsystemsList.get(0), IMSPARM_IMSID) + ")";
                String jobnamesparmOrig = "JOBNAMES=(" + buildImsParms( imsSubsystemsList.get(0), IMSPARM_JOBNAMES) + ")";
                String imssystemsparmOrig = "SYSTEMS=(" + buildImsParms( imsSubsystemsList.get(0), IMSPARM_SYSTEMS) + ")";

                // Each further subsystem reuses the original text with its IMSID, JOBNAMES and
                // SYSTEMS swapped in; any non-zero code stops the loop.
                for (int is = 1; is < imsSubsystemsList.size(); is++){

                  String imsidparm = "IMSID=(" + buildImsParms( imsSubsystemsList.get(is), IMSPARM_IMSID) + ")";
                  String jobnamesparm = "JOBNAMES=(" + buildImsParms( imsSubsystemsList.get(is), IMSPARM_JOBNAMES) + ")";
                  String imssystemsparm = "SYSTEMS=(" + buildImsParms( imsSubsystemsList.get(is), IMSPARM_SYSTEMS) + ")";

                  // Only text matching KEY=(value) exactly is replaced.
                  apaParms = apaParmsOrig.replace(imsidparmOrig, imsidparm);
                  apaParms = apaParms.replace(jobnamesparmOrig, jobnamesparm);
                  apaParms = apaParms.replace(imssystemsparmOrig, imssystemsparm);
                  execZosRequest();

                  if (CorePlugin.getDefault().session.getReturnCode() != 0) return Status.CANCEL_STATUS;
                }
            } else {
              // repeat the request for each further selected active job
              String systemsparmOrig = ""; //$NON-NLS-1$
              String asidparmOrig = "";

              if (activejobslist.getSelectedJobResults().size() > 0){
              systemsparmOrig = "SYSTEMS=(" + ((ActiveJobsItem)activejobslist.getSelectedJobResults().get(0)).system  + ")";
              asidparmOrig = "ASID=(" + ((ActiveJobsItem)activejobslist.getSelectedJobResults().get(0)).asid  + ")";
              }
              // Each further picked job swaps JOBNAME, SYSTEMS and ASID; with jobs A on SYS1 and B
              // on SYS2, the second run sends JOBNAME=(B) and SYSTEMS=(SYS2).
              for (int i = 1; i < activejobslist.getSelectedJobResults().size(); i++){
                String activejob = (String)((ActiveJobsItem)activejobslist.getSelectedJobResults().get(i)).jobname; //$NON-NLS-1$
                String systemsparm = "SYSTEMS=(" + ((ActiveJobsItem)activejobslist.getSelectedJobResults().get(i)).system + ")";
                String asidparm = "ASID=(" + ((ActiveJobsItem)activejobslist.getSelectedJobResults().get(i)).asid + ")";

                apaParms = apaParmsOrig.replace(jobnameparm, "JOBNAME=(" + activejob + ")");
                apaParms = apaParms.replace(systemsparmOrig, systemsparm);
                apaParms = apaParms.replace(asidparmOrig, asidparm);
                execZosRequest();

               if (CorePlugin.getDefault().session.getReturnCode() != 0) return Status.CANCEL_STATUS;
             }
            }

      } catch (Exception ex) {
        String logstr = "runZosRequest: job exception. " + ex; //$NON-NLS-1$
        System.out.println("NewObservationDialog - " + logstr); //$NON-NLS-1$
        CorePlugin.getDefault().log.error(logstr);
      }

      monitor.done();
      // Final status follows the last request's code.
      if (CorePlugin.getDefault().session.getReturnCode() == 0) return Status.OK_STATUS;
      return Status.CANCEL_STATUS;
      }
     };

    job.addJobChangeListener(new JobChangeAdapter() {
      public void done(IJobChangeEvent event) {
        if (event.getResult().isOK()){
          System.out.println(apaRequest + " request completed successfully"); //$NON-NLS-1$
        } else {
          System.out.println(apaRequest + " request failed"); //$NON-NLS-1$
        }

        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
          String reqactionmsg = apaRequest + Messages.getString("NewObservationDialog.Message.Action"); //$NON-NLS-1$
          String msg = reqactionmsg;
          if (reqnum != null) msg = msg + Messages.getString("NewObservationDialog.Message.For") + reqnum; //$NON-NLS-1$

          // Code 0 frees the images and closes with OK; otherwise the reason is shown and the
          // dialog stays open.
          if (CorePlugin.getDefault().session.getReturnCode() == 0) {
            NewObservationDialog.this.dispose();
            setReturnCode(OK);
            close();
          } else {
            showMessage("error", //$NON-NLS-1$
                reqactionmsg,
                msg + Messages.getString("NewObservationDialog.MessageDialog.errorMessage.Failed") + CorePlugin.getDefault().session.getReason() //$NON-NLS-1$
                );

            String logstr = "runZosRequest: job failed, error RC - " + CorePlugin.getDefault().session.getReturnCode(); //$NON-NLS-1$
            System.out.println("NewObservationDialog - " + logstr); //$NON-NLS-1$
            CorePlugin.getDefault().log.error(logstr);
          }
          }
        });


      }
    });

    // Start the Job
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    job.schedule();

  }

  private void execZosRequest(){

      // Template modify sends its own action; all others send the request label.
      String reqaction = apaRequest;

      if (reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY)) reqaction = reqAction;

      String commandLine = CorePlugin.getDefault().session.execCommand(reqaction, apaParms);
      // Wrapped as EXECSTCCMD owner, system, action and command, comma separated.
      String command = "EXECSTCCMD " + ownedby + "," + validateSystem + "," + reqaction + "," + commandLine; //$NON-NLS-1$
      String logstr = "runZosRequest:  Running " + command; //$NON-NLS-1$
      System.out.println("NewObservationDialog - " + logstr); //$NON-NLS-1$
      CorePlugin.getDefault().log.info(logstr);
      // Sent to the data source, then checked; the session return code holds the result.
      CorePlugin.getDefault().session.doCmdResp(command, CorePlugin.getDefault().getPreferenceStore().getString("dataSource")); //$NON-NLS-1$
      CorePlugin.getDefault().session.checkResponse();


  }

  public void setupDb2Mass(){
    // Mass mode hides single-job fields, disables CICS, DDF, WAS and WLP, and keeps IMS if chosen,
    // else DB2.
    isMass = true;

    newProcessIdLabel.setVisible(false);
    newProcessId.setText(""); //$NON-NLS-1$
    newProcessId.setVisible(false);

    newAsidLabel.setVisible(false);
    newAsid.setText(""); //$NON-NLS-1$
    newAsid.setVisible(false);
    // Hidden but not excluded.
    getJobsButton.setVisible(false);

    newStepNbr.setText(""); //$NON-NLS-1$
    newStepNbr.setEditable(false);
    newStepNbr.setEnabled(false);

    newProgName.setText(""); //$NON-NLS-1$
    newProgName.setEditable(false);
    newProgName.setEnabled(false);

    newStepName.setText(""); //$NON-NLS-1$
    newStepName.setEditable(false);
    newStepName.setEnabled(false);

    newProcStep.setText(""); //$NON-NLS-1$
    newProcStep.setEditable(false);
    newProcStep.setEnabled(false);

    newRunToEos.setSelection(false);
    newRunToEos.setEnabled(false);

    newDelaySampling.setText(""); //$NON-NLS-1$
    newDelaySampling.setEditable(false);
    newDelaySampling.setEnabled(false);

    newCicsRadio.setEnabled(false);
    newCicsRadio.setSelection(false);

    newDb2Radio.setEnabled(true);

    // IMS stays with its two extractors; otherwise DB2 is chosen with its extractor.
    if (newImsRadio.getSelection()){
      newDb2Radio.setSelection(false);
      extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMSI);
      extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMS);

    } else {
      newImsRadio.setSelection(false);
      newDb2Radio.setSelection(true);
      extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
    }
    refreshExtractors();

    GridData gd = null;

    if (newImsRadio.getSelection()){

      gd = (GridData)imsMassGroup.getLayoutData();
      gd.exclude = false;
      imsMassGroup.setVisible(true);

      gd = (GridData)imsTransactionsGroup.getLayoutData();
      gd.exclude = true;
      imsTransactionsGroup.setVisible(false);

      db2Group.setVisible(false);

    } else {
      newDb2Program.setSelection(mapper.pme_db2_program);

      // With neither program nor function loaded, program is chosen; likewise subsystem.
      if (! mapper.pme_db2_program && ! mapper.pme_db2_function) newDb2Program.setSelection(true);
      newDb2SubsystemRadio.setSelection(mapper.pme_db2_subsystem_radio);

      if (! mapper.pme_db2_subsystem_radio && ! mapper.pme_db2_group_radio) newDb2SubsystemRadio.setSelection(true);

      newDb2GroupRadio.setSelection(mapper.pme_db2_group_radio);
      newDb2Function.setSelection(mapper.pme_db2_function);

      newDb2Subsystem.setText(mapper.pme_db2_subsystem);
      newDb2Schema.setText(mapper.pme_db2_schema);
      newDb2Name.setText(mapper.pme_db2_name);

      gd = (GridData)db2Group.getLayoutData();
      gd.exclude = false;
      db2Group.setVisible(true);

      gd = (GridData)imsTransactionsGroup.getLayoutData();
      gd.exclude = true;
      imsTransactionsGroup.setVisible(false);

    }

    gd = (GridData)cicsTransactionsGroup.getLayoutData();
    gd.exclude = true;
    cicsTransactionsGroup.setVisible(false);

    gd = (GridData)cicsInstructionsLabel.getLayoutData();
    gd.exclude = true;
    cicsInstructionsLabel.setVisible(false);

    gd = (GridData)cicsTerminalsGroup.getLayoutData();
    gd.exclude = true;
    cicsTerminalsGroup.setVisible(false);

    gd = (GridData)cicsProgramGroup.getLayoutData();
    gd.exclude = true;
    cicsProgramGroup.setVisible(false);

    newDdfRadio.setEnabled(false);
    newDdfRadio.setSelection(false);
    gd = (GridData)ddfGroup.getLayoutData();
    gd.exclude = true;
    ddfGroup.setVisible(false);

    if (stcproperties.wasEnabled) {
      newWasRadio.setEnabled(false);
      newWasRadio.setSelection(false);
    }
    gd = (GridData)wasGroup.getLayoutData();
    gd.exclude = true;
    wasGroup.setVisible(false);

    // WLP group may not exist yet.
    if (wlpGroup != null) {
      if (stcproperties.wlpEnabled) {
        newWlpRadio.setEnabled(false);
        newWlpRadio.setSelection(false);
      }
      gd = (GridData)wlpGroup.getLayoutData();
      gd.exclude = true;
      wlpGroup.setVisible(false);
    }

    cicsimsClient.layout(false);

    // Editor called directly, so only the tab 5 light updates.
    editor.doTi5Edits();
    ti5.setImage(getLight(editor.getTi5Light()));
    // Step, jobs and schedule tabs do not apply to mass mode.
    if (ti3 != null) ti3.dispose();
    ti4.dispose();
    if (ti7 != null) ti7.dispose();
    if (ti8 != null) ti8.dispose();

  }

  public void removeDb2Mass(){
    // Restores single-job fields and rebuilds tab 5 and the removed tabs that apply to the action
    // at the end of the folder.
    isMass = false;

    // Process id shown only with support.
    if ( CorePlugin.getDefault().versionextension.chkNewField("ProcessId") ){
      newProcessIdLabel.setVisible(true);
      newProcessId.setVisible(true);
    }


    newAsidLabel.setVisible(true);
    newAsid.setVisible(true);
    getJobsButton.setVisible(true);

    newStepNbr.setEditable(true);
    newStepNbr.setEnabled(true);

    newProgName.setEditable(true);
    newProgName.setEnabled(true);

    newStepName.setEditable(true);
    newStepName.setEnabled(true);

    newRunToEos.setEnabled(true);

    newDelaySampling.setEditable(true);
    newDelaySampling.setEnabled(true);

    // Tab 5 rebuilt so its radios start fresh.
    ti5.dispose();

    addTi3Tab();
    addTi4Tab();
    addTi5Tab();

    addTi7Tab();
    addTi8Tab();

    refreshExtractors();

  }

	/**
	 * Adds extractors implied by others: CICSI needs CICS; DB2V, DB2X or CDB2 need DB2 and DB2I;
	 * DB2I alone needs DB2; IMSI needs IMS; MQI needs MQSERIES; SYS needs SRB.
	 */
	private void selectExtractor() {

		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CICSI)) {
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_CICS);
		}

		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_DB2V)
				| extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_DB2X)
				| extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CDB2)) {
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2I);
		} else {
			if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_DB2I)) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
			}
		}

		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_IMSI)) {
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMS);
		}

		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_MQI)) {
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_MQSERIES);
		}

		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_SYS)) {
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_SRB);
		}

		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CICS)
				| extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CICSI)) {
			// CICS chosen and tab 5 untouched: CICS radio selected and empty fields defaulted to
			// "*".
			if (editor.ti5Light == editor.transparentLight) {
				newCicsRadio.setSelection(true);
			}
			if (newCicsTran.getText().isEmpty()) {
				newCicsTran.setText("*");
			}
			if (newCicsTerm.getText().isEmpty()) {
				newCicsTerm.setText("*");
			}
			if (newCicsProg.getText().isEmpty()) {
				newCicsProg.setText("*");
			}
		}

		refreshExtractors();

	}

	/**
	 * Rechecks tab 2, reloads both tables and grays out locked extractors.
	 */
	private void refreshExtractors() {

		doTi2Edits();
		extractorsViewer.setInput(extractorslist.getDataExtractors().toArray());
		extractorsViewer.refresh();
		selectedExtractorsViewer.setInput(extractorslist
				.getSelectedExtractors().toArray());
		disableExtractors();
		selectedExtractorsViewer.refresh();

		ti2client.layout(false);

	}

	/**
	 * All items are first unlocked, then each dependency of a selected extractor is locked.
	 */
	private void disableExtractors() {

		String extractortype = "";

		List extractors = extractorslist.getSelectedExtractors();

		colorExtractor("");

		for (int i = 0; i < extractors.size(); i++) {
			extractortype = ((ExtractorItem) extractors.get(i)).extractorType;
			if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_CICSI)) {
				colorExtractor(constants.EXTRACTORTYPE_CICS);
			} else {
				if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_DB2V)
						| extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_DB2X)
						| extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_CDB2)) {
					colorExtractor(constants.EXTRACTORTYPE_DB2);
					colorExtractor(constants.EXTRACTORTYPE_DB2I);
				} else {
					if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_DB2I)) {
						colorExtractor(constants.EXTRACTORTYPE_DB2);
					} else {
						if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_IMSI)) {
							colorExtractor(constants.EXTRACTORTYPE_IMS);
						} else {
							if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_MQI)) {
								colorExtractor(constants.EXTRACTORTYPE_MQSERIES);
							} else {
								if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_SYS)) {
									colorExtractor(constants.EXTRACTORTYPE_SRB);
								} else if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_WAS)) {
									// nothing to disable for WAS
								} else if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_WLP)) {
									// nothing to disable for WLP
								}
							}
						}
					}
				}
			}
			// The chosen subsystem's extractors are locked too; this runs inside the loop, so only
			// when something is selected.
			if (newDb2Radio.getSelection())
				colorExtractor(constants.EXTRACTORTYPE_DB2);
			else if (newDdfRadio.getSelection()) {
				colorExtractor(constants.EXTRACTORTYPE_DB2);
				colorExtractor(constants.EXTRACTORTYPE_DB2I);
			} else if (newImsRadio.getSelection() & isMass) {
				colorExtractor(constants.EXTRACTORTYPE_IMS);
				colorExtractor(constants.EXTRACTORTYPE_IMSI);
			}
		}

	}

	/**
	 * Empty type unlocks every row in blue; otherwise the first matching row is grayed and locked.
	 */
	private void colorExtractor(final String extractortype) {

		final TableItem[] items = selectedextractorsTable.getItems();

		for (int i = 0; i < items.length; i++) {
			if (extractortype.length() <= 0) {
				items[i].setForeground(Display.getCurrent().getSystemColor(
						SWT.COLOR_BLUE));
				((ExtractorItem) items[i].getData()).isDisabled = false;
			} else {
				if (((ExtractorItem) items[i].getData()).extractorType
						.equalsIgnoreCase(extractortype)) {
					items[i].setForeground(Display.getCurrent().getSystemColor(
							SWT.COLOR_DARK_GRAY));
					((ExtractorItem) items[i].getData()).isDisabled = true;
					return;
				}
			}
		}

	}

	/**
	 * error opens an error box; any other type an information box.
	 */
	private void showMessage(final String msgtyp, final String title,
			final String message) {
		if (msgtyp.equalsIgnoreCase("error"))
			MessageDialog.openError(shell, title, message);
		else
			MessageDialog.openInformation(shell, title, message);
	}

	/**
	 * Resizable, minimisable and system modal.
	 */
	@Override
	public int getShellStyle() {
		return SWT.TITLE | SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.SYSTEM_MODAL;
	}

	/**
	 * Scales shell and column sizes: Windows uses 1.25, or 1.40 when the font is larger than
	 * FONT_LARGE or the font data height is small; other systems 1.1. Example: width 850 times
	 * 1.25 is 1062.5, kept as 1062.
	 */
	private void setLargeFontSizes() {
		double lgsize = 0;
		double sizemult = 1.25;
		final String OS = System.getProperty("os.name").toLowerCase();
		if (OSenv.startsWith("windows")) {
			if ((this.fontSize > this.constants.FONT_LARGE)
					| (this.fontDataHeight < this.constants.FONTDATA_LARGE)) {
				sizemult = 1.40;
			}
		} else sizemult = 1.1;
		lgsize = (double) shellw * sizemult;
		shellw=(int)lgsize;
		if (this.fontDataHeight < this.constants.FONTDATA_LARGE) {
			shellw +=25;
		}
		lgsize = (double) shellh * sizemult;
		shellh=(int)lgsize;
		if (this.fontDataHeight < this.constants.FONTDATA_LARGE) {
			shellh+=25;
		}
		lgsize = (double) countcolw * sizemult;
		countcolw = (int) lgsize;
		lgsize = (double) libscol2w * sizemult;
		libscol2w = (int) lgsize;
		// Check column not scaled on Windows XP.
		if (OS.indexOf("windows xp") < 0) {
			lgsize = (double) checkedcolw * sizemult;
			checkedcolw = (int) lgsize;
		}
		lgsize = (double) jobnamecolw * sizemult;
		jobnamecolw = (int) lgsize;
		lgsize = (double) jobidcolw * sizemult;
		jobidcolw = (int) lgsize;
		lgsize = (double) jobtypecolw * sizemult;
		jobtypecolw = (int) lgsize;
		lgsize = (double) cpupctcolw * sizemult;
		cpupctcolw = (int) lgsize;
		lgsize = (double) stepnamecolw * sizemult;
		stepnamecolw = (int) lgsize;
		lgsize = (double) procstepcolw * sizemult;
		procstepcolw = (int) lgsize;
		lgsize = (double) asidxcolw * sizemult;
		asidxcolw = (int) lgsize;
		lgsize = (double) systemcolw * sizemult;
		systemcolw = (int) lgsize;
		lgsize = (double) imsidcolw * sizemult;
		imsidcolw = (int) lgsize;
		lgsize = (double) siocolw * sizemult;
		siocolw = (int) lgsize;
		lgsize = (double) t1labelw * sizemult;
		t1labelw = (int) lgsize;
		lgsize = (double) t1label2w * sizemult;
		t1label2w = (int) lgsize;
		lgsize = (double) t1label3w * sizemult;
		t1label3w = (int) lgsize;
		lgsize = (double) stepgroupw * sizemult;
		stepgroupw = (int) lgsize;
		lgsize = (double) extractorscol1w * sizemult;
		extractorscol1w = (int) lgsize;
		lgsize = (double) extractorscol2w * sizemult;
		extractorscol2w = (int) lgsize;
		lgsize = (double) cicstrancolw * sizemult;
		cicstrancolw = (int) lgsize;
		lgsize = (double) cicstermcolw * sizemult;
		cicstermcolw = (int) lgsize;
		lgsize = (double) t7schddatew * sizemult;
		t7schddatew = (int) lgsize;
		lgsize = (double) t8runagainminsw * sizemult;
		t8runagainminsw = (int) lgsize;
		lgsize = (double) t8runagainforw * sizemult;
		t8runagainforw = (int) lgsize;
		lgsize = (double) schedtablecol2w * sizemult;
		schedtablecol2w = (int) lgsize;
		lgsize = (double) schedtablecol3w * sizemult;
		schedtablecol3w = (int) lgsize;
		// Small font data also shrinks row counts.
		if (this.fontDataHeight < this.constants.FONTDATA_LARGE) {
			extractorstableh = sizemult;
			extractorsrows = 2;
			t4jobsrows = 4;
			t4seljobstableh = sizemult;
			t5cicstranrows = 9;
			t5cicstermrows = 9;
			t7schedtablerows = 6;
		}
		// Divisors set to the multiplier.
		t4jobstableh = sizemult;
		t5cicstrantableh = sizemult;
		t5cicstermtableh = sizemult;
		t7schedtableh = sizemult;
	}

	/**
	 * Hides a subsystem's group; CICS fields are cleared unless the CICS extractor is selected,
	 * IMS fields are always cleared.
	 */
	private void resetSubsystemVars(final String subsystem) {
		if (subsystem.equalsIgnoreCase("CICS")) {
			if (!extractorslist
					.isExtractorSelected(constants.EXTRACTORTYPE_CICS)) {
				newCicsTran.setText("");
				newCicsTerm.setText("");
				newCicsProg.setText("");
			}
			GridData gd = (GridData) cicsTransactionsGroup.getLayoutData();
			gd.exclude = true;
			cicsTransactionsGroup.setVisible(false);
			gd = (GridData) cicsInstructionsLabel.getLayoutData();
			gd.exclude = true;
			cicsInstructionsLabel.setVisible(false);
			gd = (GridData) cicsTerminalsGroup.getLayoutData();
			gd.exclude = true;
			cicsTerminalsGroup.setVisible(false);
			cicsimsClient.layout(false);
			gd = (GridData) cicsProgramGroup.getLayoutData();
			gd.exclude = true;
			cicsProgramGroup.setVisible(false);
		} else {
			if (subsystem.equalsIgnoreCase("DB2")) {
				// DB2 group only hidden, exclusion unchanged.
				db2Group.setVisible(false);
			} else if (subsystem.equalsIgnoreCase("DDF")) {
				GridData gd = (GridData) ddfGroup.getLayoutData();
				gd.exclude = true;
				ddfGroup.setVisible(false);
			} else if (subsystem.equalsIgnoreCase("WAS")) {
				// WAS and WLP groups may be null or disabled.
				if (wasGroup != null && stcproperties.wasEnabled) {
					GridData gd = (GridData) wasGroup.getLayoutData();
					gd.exclude = true;
					wasGroup.setVisible(false);
				}
			} else if (subsystem.equalsIgnoreCase("WLP")) {
				if (wlpGroup != null && stcproperties.wlpEnabled) {
					GridData gd = (GridData) wlpGroup.getLayoutData();
					gd.exclude = true;
					wlpGroup.setVisible(false);
				}
			} else if (subsystem.equalsIgnoreCase("IMS")) {
				newImsTran.setText("");
				newImsProgram.setText("");
				newImsUserid.setText("");
				newImsSubsystem.setText("");
				newImsplexGroup.setText("");
				newImsMassTran.setText("");
				imsactivejobslist.initImsActiveJobsList();
				GridData gd = (GridData) imsTransactionsGroup.getLayoutData();
				gd.exclude = true;
				imsTransactionsGroup.setVisible(false);
				gd = (GridData) imsMassGroup.getLayoutData();
				gd.exclude = true;
				imsMassGroup.setVisible(false);
			}
		}
	}

	/**
	 * Runs the card file check and, if it passes, the libraries or directories check, then shows
	 * the result on tab 2.
	 */
	public void runValidateDirsLibsJob() {
		
		//1. Retrieve Directories list
		if( newArgDsn.getText() != null) {
			argdsn = newArgDsn.getText().trim();
			argmem = newArgMem.getText().trim();
		}

		Job job = new Job(Messages.getString("NewObservationDialogEditor.Job.Title.ValidateDirsLibs")) { //$NON-NLS-1$
			public IStatus run(IProgressMonitor monitor) {

				int rc = 0;				
				
				//taskbar & monitor update.
				monitor.beginTask(Messages.getString("NewObservationDialogEditor.Job.Task.DirsLIbsList"), 100); //$NON-NLS-1$
				monitor.subTask( Messages.getString("NewObservationDialogEditor.Job.SubTask.ValidateDirsLibs")); //$NON-NLS-1$


				if( argdsn.length() > 0 ){
					try {
						// Quotes removed: 'MY.CARDS' with member M1 gives VERIFY
						// CARDFILE,MY.CARDS,M1.
						String argdsnnq = argdsn.replaceAll("'", "");
						dirslibscommandarr = null;
						dirslibscommandarr = new String[1];
						dirslibscommandarr[0] = "VERIFY CARDFILE"+","+argdsnnq; //$NON-NLS-1$
						if( argmem.length() > 0){
							dirslibscommandarr[0] = dirslibscommandarr[0]+","+argmem;
						}

						System.out.println("Running "+dirslibscommandarr[0]); //$NON-NLS-1$
						byte[] bRespBuffer = CorePlugin.getDefault().session.doCmdResp(dirslibscommandarr[0],CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
						ByteBuffer.wrap(bRespBuffer);
						
						CorePlugin.getDefault().session.parseStructuredErrorResponse();
						rc = CorePlugin.getDefault().session.getReturnCode();
					} catch (Exception ex) {
						System.out.println("ARG DSN Validate Exception: "+ ex);  //$NON-NLS-1$
					}
				}

				// Libraries or directories checked only when there is data and the card file check
				// passed.
				if( (editor.dirsLibsData.length()>0) & ( rc==0 )){
					//run validate command for DirectoriesLibraries.
					try {
						dirslibscommandarr = null;
						dirslibscommandarr = new String[1];
						// Data wrapped in vertical bars after the editor's command.
						dirslibscommandarr[0] = editor.dirsLibsCommand+",|"+editor.dirsLibsData+"|"; //$NON-NLS-1$
						System.out.println("Running "+dirslibscommandarr[0]); //$NON-NLS-1$
						byte[] bRespBuffer = CorePlugin.getDefault().session.doCmdResp(dirslibscommandarr[0],CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
						ByteBuffer.wrap(bRespBuffer);
						CorePlugin.getDefault().session.parseStructuredErrorResponse();
					}catch ( Exception ex ) {
						System.out.println("Directories/Libraries Validate Exception: "+ ex);  //$NON-NLS-1$
					}
				}

				//Let the task know you are done.
				monitor.worked(100);
				monitor.done();

				//Check the session return code.
				if (CorePlugin.getDefault().session.getReturnCode() == 0) {
					return Status.OK_STATUS;
				} else {
					return Status.CANCEL_STATUS;
				}
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("Job completed successfully"); //$NON-NLS-1$
				} else {
					System.out.println("Job did not complete successfully"); //$NON-NLS-1$
				}

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						//update message and stoplight

						if (CorePlugin.getDefault().session.getReturnCode() == 0 ) {
							ti2.setImage(imgstoplightgreen);
						} else if ((dirslibscommandarr[0].startsWith("VALIDATE LOADLIBS"))
								| dirslibscommandarr[0].startsWith("VERIFY CARDFILE")) {
							// Load library and card file failures are errors when the reason holds
							// the not-a-loadlib text past its first character; otherwise warnings
							// unless suppressed.
							String errmsg = CorePlugin.getDefault().session.getReason().replace("\n\n"," ");
							//check to see if any libraries failed, or if it was not a loadlib
							if (CorePlugin.getDefault().session.getReason().indexOf(Messages.getString("NewObservationDialogEditor.Job.Error.NotALoadlib")) > 0) {
								setMessage(errmsg, IMessageProvider.ERROR);
								ti2.setImage(imgstoplightred);
								if (dirslibscommandarr[0].startsWith("VERIFY CARDFILE")){
									newArgDsnImage.setImage(imgstoplightred);
								}
							} else {
								//only warn if not suppressed.
								if (CorePlugin.getDefault().getPreferenceStore().getBoolean("newWarnSuppress")) {
								} else {
									setMessage(errmsg, IMessageProvider.WARNING);
									ti2.setImage(imgstoplightyellow);
									if (dirslibscommandarr[0].startsWith("VERIFY CARDFILE")){
										newArgDsnImage.setImage(imgstoplightyellow);
									}
								}
							}
						} else {
							//if it is not validate loadlibs, it is an error
							String errmsg = CorePlugin.getDefault().session.getReason().replace("\n\n"," ");
							// Other failures are errors.
							setMessage(errmsg, IMessageProvider.ERROR);
							ti2.setImage(imgstoplightred);
							if (dirslibscommandarr[0].startsWith("VERIFY CARDFILE")){
								newArgDsnImage.setImage(imgstoplightred);
							}
						}
					}
				});
			}
		});
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	/**
	 * Looks up the process id; a different job name from the lookup fills name, ASID, system and
	 * prefix, then queries active jobs.
	 */
	public void runGetPidInfo(){

		pid = newProcessId.getText().trim();
		jobSpxSystem = getJobSpxSystem();

		Job job = new Job(Messages.getString("NewObservationDialog.Job.GetPidInfo")){ //$NON-NLS-1$
			public IStatus run(IProgressMonitor monitor) {

				monitor.beginTask(Messages.getString("NewObservationDialog.Job.Task.GetPidInfo"), 100); //$NON-NLS-1$
				monitor.subTask( Messages.getString("NewObservationDialog.Job.SubTask.GetPidInfo")); //$NON-NLS-1$

				try {
					pidinfo.getPidInfo(pid,jobSpxSystem, monitor);

				} catch (Exception ex) {
					String logstr = "runGetPidInfo:  GetPidInfo Exception. "+ex;
					System.out.println("NewObservationDialog - "+logstr);
					CorePlugin.getDefault().log.error(logstr);
				}
				//Let the task know you are done.
				monitor.worked(100);
				monitor.done();
				return Status.OK_STATUS;

			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("runGetPidInfo Job completed successfully"); //$NON-NLS-1$
				} else {
					System.out.println("runGetPidInfo Job did not complete successfully"); //$NON-NLS-1$
				}

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {

						if( CorePlugin.getDefault().session.getReturnCode() == 0) {
							if( !newJobName.getText().equals(pidinfo.SLAJPE_Jobname ) ){
								newJobName.setText(pidinfo.SLAJPE_Jobname);
								newAsid.setText(pidinfo.SLAJPE_ASID);
								newSystem.setText(pidinfo.SLAJPE_SysName);
								newPrefix.setText(newJobName.getText());
								doTi4Edits();
								doTi1Edits();
								runPing(job_activejobslist); //$NON-NLS-1$
							}

						} else {
							// Failure shows the reason and turns tab 1 and the process id red.
							String errmsg = CorePlugin.getDefault().session.getReason().replace("\n\n"," ");;
							setMessage(errmsg ,IMessageProvider.ERROR);
							ti1.setImage(imgstoplightred);
							newProcessIdImage.setImage(imgstoplightred);
							ti1client.layout(false);
						}
					}

				});
			}
		});
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}



	/**
	 * Rechecks saved IMS job names: quoted list "J1,J2" splits and strips to J1 and J2; the first
	 * matching row of each is checked.
	 */
	private void selectImsJobs() {
		//split mapper IMS job names and check the matching table rows.
		String selectjob = "";
		TableItem[] items = imsJobsTable.getItems();
		String[] imsjobarr = mapper.pme_ims_jobnames.split(",");

		for (int i=0;i<imsjobarr.length; i++){
			selectjob=imsjobarr[i].replaceAll("\"", "");
			for ( int j=0; j< items.length; j++ ){
				ImsActiveJobsItem tabitem = (ImsActiveJobsItem)items[j].getData();
				if (tabitem.jobname.equalsIgnoreCase(selectjob)){
					items[j].setChecked(true);
					tabitem.checkitem="checked";
					break;
				}
			}
		}
		imsJobResults = imsactivejobslist.getJobResults();
		imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
		//update IMS Table Tab
		doTi5Edits();
		// Cleared so later queries do not recheck the same jobs.
		mapper.pme_ims_jobnames = "";

	}

	/**
	 * Maps light codes to images; unknown codes give transparent.
	 */
	Image getLight(Integer ilight) {
		if ( ilight == redLight ) {
			return imgstoplightred;
		} else {
			if ( ilight == yellowLight ) {
				return imgstoplightyellow;
			} else {
				if  ( ilight == greenLight ) {
					return imgstoplightgreen;
				} else {
					return imgstoplighttransparent;
				}
			}
		}

	}

	/**
	 * Frees the four stoplight images.
	 */
	public void dispose() {
		imgstoplighttransparent.dispose();
		imgstoplightred.dispose();
		imgstoplightyellow.dispose();
		imgstoplightgreen.dispose();
	}

}
