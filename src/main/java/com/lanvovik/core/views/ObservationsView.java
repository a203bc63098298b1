/*
 * Eclipse view that shows the observation requests of the active STC as a checkable, sortable tree
 * and starts every request and report action on them. Checked rows are collected in
 * CorePlugin.selobservations, and the context-menu actions read that list. Request actions chain
 * background jobs: a ping in runAction, a detail fetch per request number in runObservationDetail,
 * then doApaRequest on the UI thread, which opens dialogs or submits an ObservationRequestJob and
 * reloads the list through runObservationsJob. Report actions run doReportingAction, then
 * doAllReportsDownload, runReportsPing and runGetAllObsReports. Fields such as reqaction, reqnum,
 * rptformat and apaRequestTitle are set when an action starts and read by the later steps, so
 * starting a second action before the first chain ends overwrites them.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.actions.DisposeReportsAction;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.ObservationDetail;
import com.lanvovik.core.data.ObservationsList;
import com.lanvovik.core.data.reports.ObservationReports;
import com.lanvovik.core.dialogs.ExportObservationDialog;
import com.lanvovik.core.dialogs.ImportObservationDialog;
import com.lanvovik.core.dialogs.ModifyDescriptionDialog;
import com.lanvovik.core.dialogs.ObservationsFilterDialog;
import com.lanvovik.core.dialogs.ObservationsSearchDialog;
import com.lanvovik.core.dialogs.StickyNotesDialog;
import com.lanvovik.core.dialogs.newobservation.NewObservationDialog;
import com.lanvovik.core.dialogs.spm.SpmRepositoryDialog;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.ObservationRequestJob;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.models.ObservationsSearchItem;
import com.lanvovik.core.models.ReportsModel;
import com.lanvovik.core.preferences.PreferencesConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Registered with the workbench selection service in createPartControl and removed in dispose, so
 * the selectionChanged(IWorkbenchPart, ISelection) method below receives selections from every
 * part in the window, including this one.
 */
public class ObservationsView extends ViewPart implements
		ISelectionListener {

	MenuManager menuMgr;
	/**
	 * Builds the column id list, the preference listener and the two drop-down menu creators
	 * before any control exists; createPartControl and makeActions use all of them later.
	 */
	public ObservationsView() {
		// Fixed order of the eleven column ids. An id's position here is the colidx that
		// addObsColumn switches on and also the index of its header text in obscolstextarr, so
		// both lists must keep the same order.
		obscolsarr = Arrays.asList("Reqnum,Reports,OwnedBy,Description,JobName,DateTime,Samples,Status,DelDays,System,Duration".split(",")); //$NON-NLS-1$ //$NON-NLS-2$
		// Header texts, one per id above, split from the comma-separated OBSLIST_COLTEXT; a header
		// text containing a comma would shift every later header by one.
		obscolstextarr = CorePlugin.getDefault().constants.OBSLIST_COLTEXT.split(","); //$NON-NLS-1$

		// React to preference changes published by the other views
		preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				// Changes to coreConnected are ignored here. Every other key is matched against
				// obsReports, stcViewSel and focusReport; any other key does nothing.
				if (!event.getKey().equals("coreConnected")) { //$NON-NLS-1$
					if (event.getKey().equals("obsReports")) { //$NON-NLS-1$
						// The listener runs on whichever thread changed the preference, so the
						// tree work is posted to the display thread with asyncExec.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// Redraws the rows so changed report flags show, then applies the
								// expansion list that storeExpandTree last saved.
								treeViewer.refresh();
								restoreExpandTree();
							}
						});
					} else if (event.getKey().equals("stcViewSel")) { //$NON-NLS-1$
						// A different STC was chosen elsewhere. The current and last-activated
						// request numbers and the shared selection are cleared, so refreshObs
						// selects the first row of the new list instead of a request number from
						// the old STC.
						reqnum = 0;
						curreqnum = 0;
						CorePlugin.getDefault().selobs = null;
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// refreshObs rebuilds the tree from the model already held by
								// CorePlugin; no download job is started here.
								refreshObs();
							}
						});
					} else if (event.getKey().equals("focusReport") //$NON-NLS-1$
							&& CorePlugin.getDefault().getPreferenceStore().getString("focusReport").length() > 0) { //$NON-NLS-1$
						// key format: stcid|reqnum|rptid
						String[] focuskey = styleDelimiterPattern.split(CorePlugin.getDefault().getPreferenceStore().getString("focusReport"), -1); //$NON-NLS-1$
						// The value is split on a literal bar with limit -1, which keeps empty
						// trailing fields; for example "S1|42|R7" gives the STC "S1", the request
						// number "42" and the report id "R7".
						String focushoststcid = focuskey[0];
						// The second field must be a decimal request number; the Integer
						// constructor throws NumberFormatException for any other text.
						int focusreqnum = new Integer(focuskey[1]);
						String focusrptid = focuskey[2];
						// Acts only when the report belongs to the active STC and its request is
						// not the one already selected. In that case it selects that request,
						// makes it the shared selection and publishes the report id through the
						// reportObs preference.
						if (focushoststcid.equals(CorePlugin.getDefault().activeStc)
								& focusreqnum != CorePlugin.getDefault().selobs.reqnum.intValue()) {
							// observationId and observations are read as parallel lists throughout
							// this class: indexOf turns a request number into the position of its
							// model.
							ObservationsModel observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(focusreqnum));
							treeViewer.setSelection(new StructuredSelection(observation), true);
							CorePlugin.getDefault().selobs = observation;
							CorePlugin.getDefault().getPreferenceStore().setValue("reportObs", focusrptid); //$NON-NLS-1$
						}
					}
				}
			}
		};

		// Drop-down for newAction with two entries. The plain entry goes through runAction. The
		// template entry calls loadTemplate, which skips the ping and the detail fetch.
		newMenuCreator = new IMenuCreator() {
			private Menu menu;

			@Override
			public void dispose() {
			}

			@Override
			public Menu getMenu(Control parent) {
				// Each call to this method builds a new Menu, so the previous one is disposed
				// first to free its native resources.
				if (menu != null) {
					menu.dispose();
				}
				menu = new Menu(parent);
				MenuItem item = new MenuItem(menu, SWT.CHECK);
				item.setText(Messages.getString("ObservationsView.Action.New")); //$NON-NLS-1$
				item.setToolTipText(Messages.getString("ObservationsView.Tooltip.New")); //$NON-NLS-1$
				item.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_NEW_WIZARD));
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Same settings as newAction.run, but this entry skips both the testmode
						// test and the doRemoteEdit check and calls runAction directly.
						reqaction = constants.ACTION_NEW;
						reqnum = 0;
						apaRequestTitle = newAction.getText();
						runAction();
					}
				});
				item.setEnabled(true);

				item = new MenuItem(menu, SWT.CHECK);
				item.setText(Messages.getString("ObservationsView.Action.TemplateNew")); //$NON-NLS-1$
				item.setToolTipText(Messages.getString("ObservationsView.Tooltip.TemplateNew")); //$NON-NLS-1$
				item.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_NEW_WIZARD));
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Template route: reqnum 0 marks a new request, and loadTemplate passes a
						// blank ObservationDetail straight to doApaRequest.
						reqaction = constants.ACTION_NEW;
						reqnum = 0;
						apaRequestTitle = Messages.getString("ObservationsView.Action.TemplateNew"); //$NON-NLS-1$
						loadTemplate();
					}
				});
				item.setEnabled(true);
				return menu;
			}

			// Only the drop-down under a control is built here. As a sub-menu this returns
			// whatever the last getMenu(Control) call created, which is null before the first
			// call.
			@Override
			public Menu getMenu(Menu parent) {
				return menu;
			}
		};

		// Same two-entry drop-down for tnewAction. This creator owns one icon image that both
		// entries share.
		tnewMenuCreator = new IMenuCreator() {
			private Menu menu;
			private Image image;

			// The image is created lazily in getMenu and freed here; setting it back to null lets
			// a later getMenu create it again.
			@Override
			public void dispose() {
				if (image != null) {
					image.dispose();
					image = null;
				}
			}

			@Override
			public Menu getMenu(Control parent) {
				if (menu != null) {
					menu.dispose();
				}
				menu = new Menu(parent);
				MenuItem item = new MenuItem(menu, SWT.CHECK);
				item.setText(Messages.getString("ObservationsView.Action.TNew")); //$NON-NLS-1$
				item.setToolTipText(Messages.getString("ObservationsView.Tooltip.TNew")); //$NON-NLS-1$
				// Created only once and reused by both items. The menu itself is rebuilt on every
				// call, but the image is not.
				if (image == null) {
					image = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/tnew_wiz.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
				}
				item.setImage(image);
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						reqaction = constants.ACTION_TNEW;
						reqnum = 0;
						apaRequestTitle = tnewAction.getText();
						// Unlike the plain new entry above, this entry runs the remote edit check
						// first. On a negative return code it shows the editor's message and does
						// not start the request.
						int rc = obseditor.doRemoteEdit();
						if (rc < 0) {
							showMessage(obseditor.msgtype, apaRequestTitle, obseditor.msgstr);
							return;
						}
						runAction();
					}
				});
				item.setEnabled(true);

				item = new MenuItem(menu, SWT.CHECK);
				item.setText(Messages.getString("ObservationsView.Action.TemplateTNew")); //$NON-NLS-1$
				item.setToolTipText(Messages.getString("ObservationsView.Tooltip.TemplateTNew")); //$NON-NLS-1$
				item.setImage(image);
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Template variant of the TNEW entry: it uses the same reqaction and
						// reqnum 0 and goes through loadTemplate without the remote edit check.
						reqaction = constants.ACTION_TNEW;
						reqnum = 0;
						apaRequestTitle = Messages.getString("ObservationsView.Action.TemplateTNew"); //$NON-NLS-1$
						loadTemplate();
					}
				});
				item.setEnabled(true);
				return menu;
			}

			@Override
			public Menu getMenu(Menu parent) {
				return menu;
			}
		};
	}

	ObservationsList obs = new ObservationsList();

	Constants constants = new Constants();
	PreferencesConstants pconstants = new PreferencesConstants();
	Utilities utilities = new Utilities();
	/**
	 * One ZosConnect instance serves every ping in this view. The connect return code it holds
	 * after a ping decides whether the follow-on step runs.
	 */
	ZosConnect	zosconnect = new ZosConnect();
	/**
	 * A new job object is created for each request that doApaRequest submits; this field holds the
	 * latest one.
	 */
	private ObservationRequestJob zosrequestjob;
	/**
	 * Runs the pre-checks. doRemoteEdit is called before new, filter, spm and import; doEdits is
	 * called for actions on checked rows. On failure it leaves msgtype and msgstr for the
	 * three-argument showMessage.
	 */
	ObservationsEditor obseditor = new ObservationsEditor();

	public static final String ID = "com.lanvovik.core.ObservationsView";				//$NON-NLS-1$
	
	/**
	 * Computed once when the class is initialized, from the product extension's vendor and product
	 * names and a localized suffix.
	 */
	public final static String viewname = CorePlugin.getDefault().productextension.getVendorName() + " " + CorePlugin.getDefault().productextension.getProductName() + Messages.getString("ObservationsView.View.Name.ZosObservationListSST"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Base text of the part name. createPartControl appends the STC in parentheses, and
	 * updatePartName also appends the Remote or Local label.
	 */
	private final static String observationsViewText = CorePlugin.getDefault().productextension.getProductName() + Messages.getString("ObservationsView.View.Name.ObservationsList"); //$NON-NLS-1$

	public static final int ASC		=  1;
	public static final int NONE	=  0;
	public static final int DESC	= -1;

	public TreeViewer treeViewer;
	private Tree tree;
	private DrillDownAdapter drillDownAdapter;
	private TreeColumnLayout tableLayout;

	// Actions
	public String ACTION_FILTER = "FILTER"; //$NON-NLS-1$
	/**
	 * View-local action codes. While a chain runs, reqaction holds either one of these or one of
	 * the ACTION_ values from Constants.
	 */
	public String ACTION_SPM = "SPM"; //$NON-NLS-1$
	public String ACTION_REFRESH = "REFRESH"; //$NON-NLS-1$
	public String ACTION_DELREPORTS = "DELREPORTS"; //$NON-NLS-1$
	public String ACTION_SEARCH = "SEARCH"; //$NON-NLS-1$

	// Column sorters
	private ColumnSorter reqnumSorter;
	/**
	 * One sorter per column, created in addObsColumn only for columns listed in obsListColumns. A
	 * column missing from that preference leaves its sorter null, so the sortSeq preference must
	 * name a column that is shown.
	 */
	private ColumnSorter reportsSorter;
	private ColumnSorter ownedbySorter;
	private ColumnSorter descriptionSorter;
	private ColumnSorter jobnameSorter;
	private ColumnSorter datetimeSorter;
	private ColumnSorter samplesSorter;
	private ColumnSorter statusSorter;
	private ColumnSorter deletedaysSorter;
	private ColumnSorter systemSorter;
	private ColumnSorter durationSorter;

	//Actions
	public String reqaction = ""; //$NON-NLS-1$
	/**
	 * All actions are built in makeActions. createPartControl calls makeActions before
	 * hookContextMenu and contributeToActionBars, which put these actions into menus and the
	 * toolbar.
	 */
	private Action newAction;
	private Action subAction;
	private Action tnewAction;
	private Action multinewAction;
	private Action modAction;
	private Action keepAction;
	private Action cragAction;
	private Action delAction;
	private Action trigAction;
	private Action cancelAction;
	private Action varianceReportsAction;
	private Action cicsMassReportsAction;
	private Action imsMassReportsAction;
	private Action db2ProcReportsAction;
	private Action downloadReportsAction;
	private Action downloadReportsAction2;
	private Action deleteReportsAction;
	private Action spmAction;
	private Action importAction;
	private Action exportAction;
	private Action downloadJsonAction;
	private Action downloadXmlAction;
	private Action downloadPdfAction;
	private Action stickyNotesAction;
	private Action treewalkAction;
	public 	Action clearSelectionsAction;
	private Action varianceXmlAction;
	private Action variancePdfAction;
	private Action cicsMassXmlAction;
	private Action cicsMassPdfAction;
	private Action imsMassXmlAction;
	private Action imsMassPdfAction;
	private Action treeReportsAction;
	private Action db2ProcXmlAction;
	private Action db2ProcPdfAction;
	public 	Action refreshAction;
	private Action filterAction;
	private Action searchAction;
	private Action expandAllAction;
	private Action collapseAllAction;
	private static SimpleDateFormat yyyymmddhhmm = new SimpleDateFormat("yyyyMMdd HHmm"); //$NON-NLS-1$

	/**
	 * apaRequest is the request type sent to the host, chosen by doAction. apaRequestTitle is the
	 * action text shown as the title of dialogs and jobs. apaParms starts as the session command
	 * line in runAction, and doAction may replace it.
	 */
	private String apaRequest;
	private String apaRequestTitle;
	private String apaParms;

	private Shell shell;
	/**
	 * Request number shared by the UI thread and the runObservationDetail job; 0 stands for a new
	 * request. Each step of a chain rewrites it, so its value holds only within the step that set
	 * it.
	 */
	private Integer reqnum = 0;
	ObservationDetail obsdetail;
	/**
	 * obsdetails and reqnums grow together, one entry per request number fetched. selreqnums lists
	 * the numbers to fetch and is filled before runObservationDetail starts.
	 */
	private List<ObservationDetail> obsdetails;
	private List<Integer> reqnums;
	private List<Integer> selreqnums;
	/**
	 * Parallel lists: the entries at one index name the STC, the request number and the data set
	 * of one tagged observation, so entries must be added to and removed from all three together.
	 */
	private List<String> tagstcids = new ArrayList<String>();
	private List<Integer> tagreqnums = new ArrayList<Integer>();
	private List<String> tagdsns = new ArrayList<String>();
	private int maxtag = 20;
	
	/**
	 * Comma-separated, formatted request numbers of expanded rows, saved by storeExpandTree.
	 * expandArr is its split form, which setExpandedItem reads.
	 */
	String expandedReqnums = ""; //$NON-NLS-1$
	/**
	 * Request number last handled by activateObservationsView; it is 0 before any selection and
	 * after an STC change.
	 */
	int curreqnum = 0;
	/**
	 * Report format for the current report chain: PVML, XML, JSON or PDF. Each report action sets
	 * it before calling doReportingAction.
	 */
	public String rptformat = ""; //$NON-NLS-1$
	String[] expandArr;
	/**
	 * The character class "[|]" matches a literal vertical bar, whereas a bare "|" in a regex
	 * would mean alternation between two empty patterns.
	 */
	String styleDelimiter1 = "[|]"; //$NON-NLS-1$
	Pattern styleDelimiterPattern = Pattern.compile(styleDelimiter1);

	/**
	 * Holds the last SHIFT or CTRL key press; the next tree selection change uses it and resets it
	 * to 0.
	 */
	private int keycode = 0;

	// Reports variables
	ObservationReports obsrpts;
	/**
	 * Observation being downloaded or deleted. After a job ends it holds the last one processed,
	 * and the completion code reselects that observation.
	 */
	private ObservationsModel rptobs;
	/**
	 * Target file per observation for XML, JSON and PDF downloads, in checked-list order. An empty
	 * string marks a save dialog the user cancelled.
	 */
	private List<String> saveReportFnames = new ArrayList<String>();
	/**
	 * Private copy of the shared checked list, taken at the start of the download and delete jobs,
	 * so their loops keep working when the shared list is replaced while they run.
	 */
	private List<ObservationsModel> selobservations = new ArrayList<ObservationsModel>();
	/**
	 * Handed to buildControlCards for every report request built in runGetAllObsReports.
	 */
	private List<ReportsModel> selreports = new ArrayList<ReportsModel>();
	private ReportsModel rptmodel;

	private static final String REPORTSMODEL_ELEMENTTYPE_CATEGORY = "category"; //$NON-NLS-1$
	private static final String REPORTSMODEL_ELEMENTTYPE_REPORT = "report"; //$NON-NLS-1$

	/**
	 * Named reference to this part, for use inside anonymous classes where this means the inner
	 * object; it is passed to DisposeReportsAction.
	 */
	IViewPart viewpart = this;

	/**
	 * Results collected by runGetAllObsReports. rptmsgscnt counts every error, rptmsgs keeps the
	 * text of the first 20, and rptimsgs lists requests that had no reports. All three are reset
	 * when a download starts and shown when it ends.
	 */
	int rptmsgscnt = 0;
	String rptmsgs = "";  //$NON-NLS-1$
	String rptimsgs = "";  //$NON-NLS-1$
	ObservationsModel selrptobs;

	String reqtemplate = "";  //$NON-NLS-1$

	TreeColumn column;
	Composite composite;
	/**
	 * Column ids to show, in display order, read once when the view object is created. Each id
	 * must be one of the eleven in obscolsarr, because its position there selects the header text
	 * and the sorter.
	 */
	List<String> colprefs = Arrays.asList(CorePlugin.getDefault().getPreferenceStore().getString("obsListColumns").split(",")); //$NON-NLS-1$ //$NON-NLS-2$
	List<String> obscolsarr;
	String[] obscolstextarr;
	/**
	 * Kept in a field so that dispose removes the same listener instance that createPartControl
	 * added.
	 */
	private final IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener;
	public IMenuCreator newMenuCreator;
	public IMenuCreator tnewMenuCreator;

	/**
	 * Creates the connection listener as soon as the site is set, before createPartControl builds
	 * any control.
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		CorePlugin.getDefault().connectionextension.createConnectionListener();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {

		// listen for preference changes of this plug-in
		IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core"); //$NON-NLS-1$
		// The listener goes on the instance-scope node "com.lanvovik.core", and dispose removes it
		// from the same node.
		preferencesI.addPreferenceChangeListener( preferenceChangeListener );
		
		// First part name, made of the view text and the active STC; updatePartName later adds the
		// Remote or Local label.
		setPartName(observationsViewText + " (" + CorePlugin.getDefault().activeStc + ")" );  //$NON-NLS-1$//$NON-NLS-2$
		// Resets the connection status preference to false. The preference listener above ignores
		// this key, so the reset does not redraw the tree.
		CorePlugin.getDefault().getPreferenceStore().setValue("coreConnected", false);	// used for connection status //$NON-NLS-1$

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());

		// MULTI together with CHECK lets a row be selected and checked independently: checks fill
		// selobservations, while the selection sets selobs.
		tree = new Tree(composite, SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tree.setLayoutData(gd);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		treeViewer = new TreeViewer(tree);
		// Shell kept for the dialogs and job classes this view opens later.
		shell = treeViewer.getControl().getShell();

		// TreeColumnLayout replaces the FillLayout set above. It sizes the columns from the
		// ColumnWeightData that addObsColumn registers for each one.
		tableLayout = new TreeColumnLayout();
		composite.setLayout(tableLayout);
		// Columns are added in preference order. addObsColumn must run for all of them before
		// setSortColumn below, which uses the sorters it creates.
		for (int i=0; i < colprefs.size(); i++) {	// build the table 
			String colid = colprefs.get(i);
			int colidx = obscolsarr.indexOf(colid);
			addObsColumn(colidx, colid);
		}

		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, CorePlugin.getDefault().productextension.getHelpPluginId() + ".views_ObservationsViewContext");  //$NON-NLS-1$

		// Applies the sort saved in sortSeq; this needs the sorters created by the loop above.
		setSortColumn();

		treeViewer.setLabelProvider(new ObservationsViewLabelProvider());
		treeViewer.setContentProvider(new ObservationsViewContentProvider());

		// Set the current view as the selection provider used by the status line
		getViewSite().setSelectionProvider(treeViewer);
		// set selection listener to listening for selected or double-clicked stc
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().addSelectionListener(this);

		// Tree selection listener to capture checkbox selections
		tree.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked selections override single selections
				TreeItem treeitem = (TreeItem)e.item;
				ObservationsModel obsmodel = (ObservationsModel) treeitem.getData();

				// For a checkbox event the item's check state has already changed. Checking adds
				// the observation to the shared list once and selects its row; unchecking removes
				// it. A plain click on an unchecked row also reaches the else branch, where
				// removing an absent model changes nothing.
				if (treeitem.getChecked()) {
					doCheckedObs(treeitem);
					treeViewer.setSelection(new StructuredSelection(obsmodel), true);
				} else {
					// remove the item
					CorePlugin.getDefault().selobservations.remove((ObservationsModel)treeitem.getData());
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// not implemented
			}
		});

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				try {
					Object obj = ((IStructuredSelection) event.getSelection()).getFirstElement();
					if (obj != null) {												
						// Detect a new single selection
						TreeItem[] selections = treeViewer.getTree().getSelection();
						// A SHIFT or CTRL press recorded by the key listener turns the new tree
						// selection into the checked set: all checks are cleared first, then the
						// selected rows are checked below.
						if (keycode == SWT.SHIFT | keycode == SWT.CTRL) {
							clearSelectionsAction.run();
						}

						for (int i=0; i < selections.length; i++) {
							// SHIFT checks only rows that are not yet checked. CTRL checks every
							// selected row, and doCheckedObs skips request numbers already in the
							// list.
							if (keycode == SWT.SHIFT) {
								if (selections[i].getChecked() == false)  {
									selections[i].setChecked(true);
									doCheckedObs(selections[i]);
								}
							} else if (keycode == SWT.CTRL) {
								selections[i].setChecked(true);
								doCheckedObs(selections[i]);
							}
						}
						// Reset so that the next plain click keeps the existing checks.
						keycode = 0;
						// The first selected element becomes CorePlugin.selobs, which
						// activateObservationsView compares with curreqnum.
						CorePlugin.getDefault().selobs = (ObservationsModel)obj;	
					} // end of selected observations loop
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					IWorkbenchPage page = window.getActivePage();
					// if we select an observation and the reports view is already active, return focus to the obs view
					if (!page.getActivePartReference().getId().equals("com.lanvovik.core.ReportTextView")) { //$NON-NLS-1$
						// Reactivates this view only when the selected request number has changed
						// since the last call, so repeated clicks on one row do not steal focus
						// again.
						activateObservationsView();
					}
				} catch (Exception ex) {
					System.out.println("ObservationsView, ISelectionListener ex " + ex);   //$NON-NLS-1$
				}
			}
		});

		// SHIFT or CTRL is captured before the selection event it accompanies
		tree.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}
			@Override
			public void keyPressed(KeyEvent e) {
				// Only SHIFT and CTRL are recorded; any other key leaves keycode unchanged.
				if (e.keyCode == SWT.SHIFT | e.keyCode == SWT.CTRL) {
					keycode = e.keyCode;
				}
			}
		});

		// Input is set only when the model is already loaded. Otherwise an empty selection event
		// from another lanvovik part starts runObservationsJob.
		if (CorePlugin.getDefault().getObservationsModel() != null) treeViewer.setInput(CorePlugin.getDefault().getObservationsModel());
		drillDownAdapter = new DrillDownAdapter(treeViewer);
		// The actions must exist before the context menu, pull-down and toolbar below refer to
		// them.
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();

		// Set the connection status icon and message
		CorePlugin.getDefault().connectionextension.setConnectionStatus(getViewSite());

	}

	// part properties are resolved by the connection extension first
	@Override
	public String getPartProperty(String key) {

		String partkey = CorePlugin.getDefault().connectionextension.getConnectionPartKey(key);
		// A non-empty value from the connection extension overrides the part's own property for
		// the same key; an empty string falls back to ViewPart.
		if (partkey.length() > 0) {
			return partkey;
		}
		return super.getPartProperty(key);

	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from the current
		// checked list and version checks every time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ObservationsView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
		// Registering under this id lets other plug-ins contribute entries to the menu, for
		// example into the additions group that fillContextMenu adds.
		getSite().registerContextMenu("com.lanvovik.core.views.observationsview.context", menuMgr, treeViewer); //$NON-NLS-1$
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(clearSelectionsAction);
		manager.add(refreshAction);
		manager.add(new Separator());
		manager.add(filterAction);
		manager.add(searchAction);
		manager.add(new Separator());
		manager.add(newAction);
		manager.add(tnewAction);
		manager.add(new Separator());
		manager.add(importAction);
	}

	private void fillContextMenu(IMenuManager manager) {
		// With nothing checked the menu stays empty, so the actions placed below can assume
		// selobservations holds at least one element.
		if (CorePlugin.getDefault().selobservations.size() <= 0) return;

		manager.add(downloadReportsAction);
		manager.add(treeReportsAction);
		manager.add(new Separator("reportsgroup")); //$NON-NLS-1$
		IMenuManager reportsMenu = new MenuManager(Messages.getString("ObservationsView.Menu.Reports"), AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadReportsBlue.gif"), "reports"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$	
		// The sub-menu is appended to its named group separator so that it appears at that place
		// in the menu.
		manager.appendToGroup("reportsgroup", reportsMenu); //$NON-NLS-1$

		reportsMenu.add(varianceReportsAction);
		reportsMenu.add(cicsMassReportsAction);
		// IMS and Db2 entries are added only when the version extension allows those actions; the
		// same checks are repeated for the XML and PDF sub-menus.
		if (CorePlugin.getDefault().versionextension.chkObsViewAction(CorePlugin.getDefault().constants.ACTION_IMSMASS)) reportsMenu.add(imsMassReportsAction);
		if (CorePlugin.getDefault().versionextension.chkObsViewAction(CorePlugin.getDefault().constants.ACTION_DB2PROC)) reportsMenu.add(db2ProcReportsAction);
		reportsMenu.add(new Separator());
		reportsMenu.add(deleteReportsAction);

		manager.add(new Separator());
		manager.add(clearSelectionsAction);

		manager.add(new Separator("additions")); //$NON-NLS-1$
		manager.add(new Separator());
		manager.add(subAction);
		manager.add(multinewAction);
		manager.add(trigAction);
		manager.add(modAction);
		manager.add(stickyNotesAction);

		manager.add(new Separator());
		manager.add(exportAction);
		manager.add(keepAction);
		manager.add(cragAction);
		manager.add(delAction);
		manager.add(cancelAction);
		manager.add(new Separator());
		manager.add(spmAction);

		manager.add(new Separator("xmlgroup")); //$NON-NLS-1$
		IMenuManager xmlMenu = new MenuManager(Messages.getString("ObservationsView.Menu.Xml"), AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadXml.gif"), "xml"); //$NON-NLS-1$ //$NON-NLS-2$
		manager.appendToGroup("xmlgroup", xmlMenu); //$NON-NLS-1$
		xmlMenu.add(downloadXmlAction);
		xmlMenu.add(varianceXmlAction);
		xmlMenu.add(cicsMassXmlAction);
		if (CorePlugin.getDefault().versionextension.chkObsViewAction(CorePlugin.getDefault().constants.ACTION_IMSMASS)) xmlMenu.add(imsMassXmlAction);
		if (CorePlugin.getDefault().versionextension.chkObsViewAction(CorePlugin.getDefault().constants.ACTION_DB2PROC)) xmlMenu.add(db2ProcXmlAction);

		manager.add(new Separator("jsongroup")); //$NON-NLS-1$
		IMenuManager jsonMenu = new MenuManager(Messages.getString("ObservationsView.Menu.Json"), AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadJson.png"), "json"); //$NON-NLS-1$ //$NON-NLS-2$
		manager.appendToGroup("jsongroup", jsonMenu); //$NON-NLS-1$
		jsonMenu.add(downloadJsonAction);

		manager.add(new Separator("pdfgroup")); //$NON-NLS-1$
		IMenuManager pdfMenu = new MenuManager(Messages.getString("ObservationsView.Menu.Pdf"), AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadPdf.gif"), "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
		manager.appendToGroup("pdfgroup", pdfMenu); //$NON-NLS-1$
		pdfMenu.add(downloadPdfAction);
		pdfMenu.add(variancePdfAction);
		pdfMenu.add(cicsMassPdfAction);
		if (CorePlugin.getDefault().versionextension.chkObsViewAction(CorePlugin.getDefault().constants.ACTION_IMSMASS)) pdfMenu.add(imsMassPdfAction);
		if (CorePlugin.getDefault().versionextension.chkObsViewAction(CorePlugin.getDefault().constants.ACTION_DB2PROC)) pdfMenu.add(db2ProcPdfAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(clearSelectionsAction);
		manager.add(new Separator());
		manager.add(refreshAction);
		manager.add(filterAction);
		manager.add(searchAction);
		manager.add(new Separator());
		manager.add(newAction);
		manager.add(tnewAction);
		manager.add(new Separator());
		manager.add(importAction);

		manager.add(new Separator());
		manager.add(expandAllAction);
		manager.add(collapseAllAction);
		// Adds the drill-down navigation buttons after the expand and collapse actions.
		drillDownAdapter.addNavigationActions(manager);
	}

	private void hookDoubleClickAction() {

		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// A double-click opens sticky notes for the checked observations, not for the
				// clicked row, and does so only when the obsListDoubleClick preference is on.
				if (CorePlugin.getDefault().getPreferenceStore().getBoolean("obsListDoubleClick")) stickyNotesAction.run(); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Request actions share one shape: set reqaction and apaRequestTitle, run a pre-check, then
	 * start a chain through runAction, doReportingAction or a dialog. Report actions also set
	 * rptformat.
	 */
	private void makeActions() {

		newAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_NEW;
				reqnum = 0;
				apaRequestTitle = newAction.getText();
				// In testmode the remote edit check is skipped and the chain starts right away.
				if (!CorePlugin.getDefault().testmode) {
					int rc = obseditor.doRemoteEdit();
					if (rc < 0) {
						// Show the error and guide the user to the error source
						showMessage(obseditor.msgtype, apaRequestTitle, obseditor.msgstr);
						return;
					}
				}
				// runAction pings, then runObservationDetail fetches a single blank detail for
				// reqnum 0.
				runAction();
			}
		};

		newAction.setText(Messages.getString("ObservationsView.Action.New")); //$NON-NLS-1$
		newAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.New")); //$NON-NLS-1$
		newAction.setDescription(Messages.getString("ObservationsView.Tooltip.New")); //$NON-NLS-1$
		newAction.setImageDescriptor (PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD));
		newAction.setMenuCreator (newMenuCreator);

		tnewAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_TNEW;
				reqnum = 0;
				apaRequestTitle = tnewAction.getText();
				if (!CorePlugin.getDefault().testmode) {
					int rc = obseditor.doRemoteEdit();
					if (rc < 0) {
						// Show the error and guide the user to the error source
						showMessage(obseditor.msgtype, apaRequestTitle, obseditor.msgstr);
						return;
					}
				}
				runAction();
			} };

		tnewAction.setText(Messages.getString("ObservationsView.Action.TNew")); //$NON-NLS-1$
		tnewAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.TNew")); //$NON-NLS-1$
		tnewAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/tnew_wiz.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		tnewAction.setMenuCreator (tnewMenuCreator);

		subAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_SUB;
				apaRequestTitle = subAction.getText();
				// editSelections checks the checked rows against reqaction and reveals the first
				// one; its return code decides whether runAction is called.
				int rc = editSelections();
				if (rc <= 0) runAction(); } };

		subAction.setText(Messages.getString("ObservationsView.Action.Sub")); //$NON-NLS-1$
		subAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Sub")); //$NON-NLS-1$
		subAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD));

		multinewAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_MULTINEW;
				apaRequestTitle = multinewAction.getText();
				int rc = editSelections();
				if (rc <= 0) runAction(); } };

		// Uses the same texts as newAction but works on the checked rows; doAction later turns
		// MULTINEW into NEW or TNEW for each row, based on its variant.
		multinewAction.setText(Messages.getString("ObservationsView.Action.New")); //$NON-NLS-1$
		multinewAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.New")); //$NON-NLS-1$
		multinewAction.setDescription(Messages.getString("ObservationsView.Tooltip.New")); //$NON-NLS-1$
		multinewAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/new_wiz.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		modAction = new Action() {
			@Override
			public void run() {
				int rc = 0;
				reqaction = constants.ACTION_MODIFY;
				apaRequestTitle = modAction.getText();
				// doAction may turn MODIFY into TMODIFY, TRIGMODIFY or MODIFYDESC for each row,
				// and editAction may reject the request.
				rc = editSelections();
				if (rc <= 0) runAction(); }
		};
		modAction.setText(Messages.getString("ObservationsView.Action.Mod")); //$NON-NLS-1$
		modAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Mod")); //$NON-NLS-1$

		keepAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_KEEP;
				apaRequestTitle = keepAction.getText();
				int rc = editSelections();
				if (rc <= 0) runAction(); } };

		keepAction.setText(Messages.getString("ObservationsView.Action.Keep")); //$NON-NLS-1$
		keepAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Keep")); //$NON-NLS-1$

		cragAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_CRAG;
				apaRequestTitle = cragAction.getText();
				int rc = editSelections();
				if (rc <= 0) runAction(); } };

		cragAction.setText(Messages.getString("ObservationsView.Action.Crag")); //$NON-NLS-1$
		cragAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Crag")); //$NON-NLS-1$

		delAction = new Action() {
			@Override
			public void run() {
				// The delete confirmation is asked later, in doAction, once the details of each
				// row have been fetched.
				reqaction = constants.ACTION_DELETE;
				apaRequestTitle = delAction.getText();
				int rc = editSelections();
				if (rc <= 0) runAction(); } };

		delAction.setText(Messages.getString("ObservationsView.Action.Del")); //$NON-NLS-1$
		delAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Del")); //$NON-NLS-1$

		delAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

		trigAction = new Action() {
			@Override
			public void run() {
				// editAction accepts a trigger only for rows whose status code is "N".
				reqaction = constants.ACTION_TRIGGER;
				apaRequestTitle = trigAction.getText();
				int rc = editSelections();
				if (rc <= 0) runAction(); } };
		trigAction.setText(Messages.getString("ObservationsView.Action.Trig")); //$NON-NLS-1$
		trigAction.setToolTipText(Messages.getString("ObservationsView.Action.Trig")); //$NON-NLS-1$

		cancelAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_CANCEL;
				apaRequestTitle = cancelAction.getText();
				int rc = editSelections();
				if (rc <= 0) runAction(); } };

		cancelAction.setText(Messages.getString("ObservationsView.Action.Cancel")); //$NON-NLS-1$
		cancelAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Cancel")); //$NON-NLS-1$

		refreshAction = new Action() {
			@Override
			public void run() {
				// Refresh does not use runAction. After the edit check it asks ZosConnect to
				// reload the models in its own job.
				reqaction = ACTION_REFRESH;
				apaRequestTitle = refreshAction.getText();
				int rc = editSelections();
				// loadModelsJob is started whenever editSelections returns zero or a negative
				// code.
				if (rc <= 0) zosconnect.loadModelsJob(); } };

		refreshAction.setText(Messages.getString("ObservationsView.Action.Refresh")); //$NON-NLS-1$
		refreshAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Refresh")); //$NON-NLS-1$
		refreshAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/refresh.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		downloadReportsAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_REPORTS;
				// PVML downloads go to the reports view, not to a file, so doAllReportsDownload
				// asks for no save file.
				rptformat = "PVML"; //$NON-NLS-1$
				apaRequestTitle = downloadReportsAction.getText();
				doReportingAction();
			} };

		downloadReportsAction.setText(Messages.getString("ObservationsView.Action.DownloadReports")); //$NON-NLS-1$
		downloadReportsAction.setToolTipText(Messages.getString("ObservationsView.Action.DownloadReports")); //$NON-NLS-1$
		downloadReportsAction.setImageDescriptor (AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadReportsBlue.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		downloadReportsAction2 = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_REPORTS;
				rptformat = "PVML"; //$NON-NLS-1$
				// Same behaviour as downloadReportsAction, and it takes its title from that
				// action's text.
				apaRequestTitle = downloadReportsAction.getText();
				doReportingAction();
			}
		};
		downloadReportsAction2.setText(Messages.getString("ObservationsView.Action.DownloadReports")); //$NON-NLS-1$
		downloadReportsAction2.setToolTipText(Messages.getString("ObservationsView.Action.DownloadReports")); //$NON-NLS-1$
		downloadReportsAction2.setImageDescriptor (AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadReportsBlue.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		
		treeReportsAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_TREEREPORTS;
				rptformat = "PVML"; //$NON-NLS-1$
				apaRequestTitle = treeReportsAction.getText();
				// selectObsChildren first appends every descendant that has a data set name to the
				// checked list, so the download covers each checked request's whole sub-tree.
				selectObsChildren();
				doReportingAction();
			}
		};
		treeReportsAction.setText(Messages.getString("ObservationsView.Action.TreeReports")); //$NON-NLS-1$
		treeReportsAction.setToolTipText(Messages.getString("ObservationsView.Action.TreeReports")); //$NON-NLS-1$
		treeReportsAction.setImageDescriptor (AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadReportsBlue.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		varianceReportsAction = new Action() {
			@Override
			public void run() {
				// Variance, CICS mass, IMS mass and Db2 proc actions combine all checked
				// observations into one request on the first one's data set; doAllReportsDownload
				// collects the other data set names.
				reqaction = constants.ACTION_VARIANCE;
				rptformat = "PVML"; //$NON-NLS-1$
				apaRequestTitle = varianceReportsAction.getText();
				doReportingAction();
			}
		};
		varianceReportsAction.setText(Messages.getString("ObservationsView.Action.VarianceReports")); //$NON-NLS-1$
		varianceReportsAction.setToolTipText(Messages.getString("ObservationsView.Action.VarianceReports"));  //$NON-NLS-1$
		varianceReportsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadReportsBlue.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		cicsMassReportsAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_CICSMASS;
				rptformat = "PVML"; //$NON-NLS-1$
				apaRequestTitle = cicsMassReportsAction.getText();
				doReportingAction();
			}
		};
		cicsMassReportsAction.setText(Messages.getString("ObservationsView.Action.CicsMassReports")); //$NON-NLS-1$
		cicsMassReportsAction.setToolTipText(Messages.getString("ObservationsView.Action.CicsMassReports")); //$NON-NLS-1$
		cicsMassReportsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadReportsBlue.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		imsMassReportsAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_IMSMASS;
				rptformat = "PVML"; //$NON-NLS-1$
				apaRequestTitle = imsMassReportsAction.getText();
				doReportingAction();
			}
		};

		imsMassReportsAction.setText(Messages.getString("ObservationsView.Action.ImsMassReports")); //$NON-NLS-1$
		imsMassReportsAction.setToolTipText(Messages.getString("ObservationsView.Action.ImsMassReports")); //$NON-NLS-1$
		imsMassReportsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadReportsBlue.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		db2ProcReportsAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_DB2PROC;
				rptformat = "PVML"; //$NON-NLS-1$
				apaRequestTitle = db2ProcReportsAction.getText();
				doReportingAction();
			}
		};

		db2ProcReportsAction.setText(Messages.getString("ObservationsView.Action.Db2ProcReports")); //$NON-NLS-1$
		db2ProcReportsAction.setToolTipText(Messages.getString("ObservationsView.Action.Db2ProcReports")); //$NON-NLS-1$
		db2ProcReportsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadReportsBlue.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		deleteReportsAction = new Action() {
			@Override
			public void run() {

				List<ObservationsModel> selobservations = new ArrayList<ObservationsModel>();
				reqaction = ACTION_DELREPORTS;
				apaRequestTitle = deleteReportsAction.getText();

				// Delete all reports that have been downloaded
				treeViewer.setSelection(new StructuredSelection(CorePlugin.getDefault().selobservations.get(0)), true);

				// DisposeReportsAction runs synchronously with this view as its part, before the
				// delete job is scheduled.
				DisposeReportsAction closerpts = new DisposeReportsAction(viewpart);
				closerpts.run();
				runDeleteObsReports();
			} };

		deleteReportsAction.setText(Messages.getString("ObservationsView.Action.DeleteReports")); //$NON-NLS-1$
		deleteReportsAction.setToolTipText(Messages.getString("ObservationsView.Action.DeleteReports")); //$NON-NLS-1$
		deleteReportsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DeleteReports16x16.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		filterAction = new Action() {
			@Override
			public void run() {
				reqaction = ACTION_FILTER;
				apaRequestTitle = filterAction.getText();

				// Stop the filtering if the remote edit check fails
				int rc = obseditor.doRemoteEdit();
				if (rc < 0) {
					showMessage(obseditor.msgtype, apaRequestTitle, obseditor.msgstr);
					return;
				}

				ObservationsFilterDialog filterdlg = new ObservationsFilterDialog(getViewSite().getShell());

				// open returns 0 for OK. On any other result the sort and the data are left as
				// they were.
				int filterrc = filterdlg.open();
				if (filterrc == 0) {
					setSortColumn();
					// compareToIgnoreCase against "remote" is 0 for "remote" and negative for
					// "local" ('l' sorts before 'r'), so a remote source reloads from the host
					// through runRefresh and a local one only redraws.
					if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0) { //$NON-NLS-1$ //$NON-NLS-2$
						runRefresh();
					} else {
						treeViewer.refresh();
					}
				}
				// Checks are cleared whatever the dialog returned.
				clearSelectionsAction.run();
			} };

		filterAction.setText(Messages.getString("ObservationsView.Action.Filter")); //$NON-NLS-1$
		filterAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Filter")); //$NON-NLS-1$
		filterAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/filter_ps.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		searchAction = new Action() {
			@Override
			public void run() {
				reqaction = ACTION_SEARCH;
				apaRequestTitle = searchAction.getText();
				ObservationsSearchDialog dlg = new ObservationsSearchDialog(getViewSite().getShell());
				dlg.open();
				clearSelectionsAction.run();
				}
		};
		searchAction.setText(Messages.getString("ObservationsView.Action.Search")); //$NON-NLS-1$
		searchAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Search")); //$NON-NLS-1$
		searchAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/search_src.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		expandAllAction = new Action() {
			@Override
			public void run() {
				treeViewer.expandAll();
			} };

		expandAllAction.setText(Messages.getString("ObservationsView.Action.ExpandAll")); //$NON-NLS-1$
		expandAllAction.setToolTipText(Messages.getString("ObservationsView.Action.ExpandAll")); //$NON-NLS-1$
		expandAllAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/expandall.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		expandAllAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/dlcl16/expandseall.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		expandAllAction.setEnabled(true);

		collapseAllAction = new Action() {
			@Override
			public void run() {
				treeViewer.collapseAll();
			} };
		collapseAllAction.setText(Messages.getString("ObservationsView.Action.CollapseAll")); //$NON-NLS-1$ 
		collapseAllAction.setToolTipText(Messages.getString("ObservationsView.Action.CollapseAll")); //$NON-NLS-1$

		collapseAllAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/collapseall.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		collapseAllAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/dlcl16/collapseall.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		collapseAllAction.setEnabled(true);

		spmAction = new Action() {
			@Override
			public void run() {
				reqaction = ACTION_SPM;
				apaRequestTitle = spmAction.getText();
				int rc = obseditor.doRemoteEdit();
				if (rc < 0) {
					showMessage(obseditor.msgtype, apaRequestTitle, obseditor.msgstr);
					return;
				}

				for (int i=0; i< CorePlugin.getDefault().selobservations.size(); i++) {
					ObservationsModel obs = CorePlugin.getDefault().selobservations.get(i);
					// Each row is selected and revealed before its modal dialog opens, so the
					// dialogs come up one after another, one per checked observation.
					treeViewer.setSelection(new StructuredSelection(obs), true);
					SpmRepositoryDialog spm = new SpmRepositoryDialog(treeViewer.getControl().getShell());

					spm.open();
					spm = null;
				}
				clearSelectionsAction.run();
			}
		};

		spmAction.setText(Messages.getString("ObservationsView.Action.SPM")); //$NON-NLS-1$
		spmAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.SPM")); //$NON-NLS-1$
		spmAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/eview16/history_view.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		importAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_IMPORT;
				apaRequestTitle = importAction.getText();
				int rc = obseditor.doRemoteEdit();
				if (rc < 0) {
					showMessage(obseditor.msgtype, apaRequestTitle, obseditor.msgstr);
					return;
				}

				ImportObservationDialog iod = new ImportObservationDialog(treeViewer.getControl().getShell());
				int iodrc = iod.open();
				// After OK, a remote source reloads the list with runObservationsJob, and the tree
				// is redrawn in both cases.
				if (iodrc == 0) {
					if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0) { //$NON-NLS-1$ //$NON-NLS-2$
						runObservationsJob();
					}
					iod = null;
					treeViewer.refresh();
				}
			} };

		importAction.setText(Messages.getString("ObservationsView.Action.Import")); //$NON-NLS-1$
		importAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Import")); //$NON-NLS-1$
		importAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/import_wiz.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		importAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/dtool16/import_wiz.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		exportAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_EXPORT;
				apaRequestTitle = exportAction.getText();
				// For export, doAction opens ExportObservationDialog for each request and never
				// sends a request to the host.
				int rc = editSelections();
				if (rc <= 0) {
					runAction(); } } };

		exportAction.setText(Messages.getString("ObservationsView.Action.Export")); //$NON-NLS-1$
		exportAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Export")); //$NON-NLS-1$
		exportAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/export_wiz.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		exportAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/dtool16/export_wiz.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// Download XML / Json report
		downloadXmlAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_REPORTS;
				rptformat = "XML"; //$NON-NLS-1$
				apaRequestTitle = downloadXmlAction.getText();
				doReportingAction();
			}
		};

		downloadXmlAction.setText(Messages.getString("ObservationsView.Action.DownloadXml")); //$NON-NLS-1$
		downloadXmlAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.DownloadXml")); //$NON-NLS-1$
		downloadXmlAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadXml.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		downloadJsonAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_REPORTS;
				rptformat = "JSON"; //$NON-NLS-1$
				apaRequestTitle = downloadJsonAction.getText();
				doReportingAction();
			}
		};

		downloadJsonAction.setText(Messages.getString("ObservationsView.Action.DownloadJson")); //$NON-NLS-1$
		downloadJsonAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.DownloadJson")); //$NON-NLS-1$
		downloadJsonAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadJson.png")); //$NON-NLS-1$ //$NON-NLS-2$

		// Download PDF report
		downloadPdfAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_REPORTS;
				rptformat = "PDF"; //$NON-NLS-1$
				apaRequestTitle = downloadPdfAction.getText();
				doReportingAction();
			}
		};

		downloadPdfAction.setText(Messages.getString("ObservationsView.Action.DownloadPdf")); //$NON-NLS-1$
		downloadPdfAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.DownloadPdf")); //$NON-NLS-1$
		downloadPdfAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadPdf.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// Sticky Notes
		stickyNotesAction = new Action() {
			@Override
			public void run() {

				List<ObservationsModel> selobservations = new ArrayList<ObservationsModel>();

				// Open a sticky notes dialog for each selected observation
				for (int i=0; i<CorePlugin.getDefault().selobservations.size(); i++) {
					ObservationsModel obs = CorePlugin.getDefault().selobservations.get(i);
					// Local folder of this request's notes: coreDataPath, then the reports folder,
					// connection id, STC, request number and locale, for example
					// ".../c1/S1/42/en_US/" with a trailing separator. runDeleteObsReports uses
					// the same layout.
					String reportPath = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + CorePlugin.getDefault().activeStc + File.separator + obs.reqnum + File.separator + Platform.getNL() + File.separator).getAbsolutePath() + File.separator; //$NON-NLS-1$ //$NON-NLS-2$
					StickyNotesDialog snd = new StickyNotesDialog(shell);
					snd.notesPath = reportPath;
					// The dialog title is the request number in reqdecfmt form followed by the STC
					// in parentheses.
					String sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(obs.reqnum);
					snd.rpttitle = sreqnum + " (" + CorePlugin.getDefault().activeStc + ")"; //$NON-NLS-1$ //$NON-NLS-2$
					snd.rptid = obs.reqnum.toString();
					snd.open();
					snd = null;
				}
				// Once all the dialogs are closed, the checks are cleared and runObservationsPing
				// pings and reloads the list.
				clearSelectionsAction.run();
				runObservationsPing();
			}
		};

		stickyNotesAction.setText(Messages.getString("ObservationsView.Action.StickyNotes")); //$NON-NLS-1$
		stickyNotesAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.StickyNotes")); //$NON-NLS-1$
		stickyNotesAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/stickyNote.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		stickyNotesAction.setEnabled(true);

		// Tree Walk
		treewalkAction = new Action() {
			@Override
			public void run() {

				List<ObservationsModel> selobservations = new ArrayList<ObservationsModel>();

				// Walks the tree selection rather than the checked list and prints each selected
				// request and its descendants to standard output together with their depth.
				TreeItem[] selections = treeViewer.getTree().getSelection();

				for (int i=0; i<selections.length; i++) {
					ObservationsModel obs = (ObservationsModel) selections[i].getData();
					System.out.println("parent is : " + obs.reqnum + ", link is  , level is " + 0);   //$NON-NLS-1$ //$NON-NLS-2$

					// Children of a selected row are printed at level 1, grandchildren at level 2,
					// and so on.
					walkTree( obs.reqnum, 1);
				}
			}
		};

		treewalkAction.setText("Walk Tree"); //$NON-NLS-1$
		treewalkAction.setToolTipText("Walk Tree"); //$NON-NLS-1$

		clearSelectionsAction = new Action() {
			@Override
			public void run() {

				// Unchecks every item at every depth, then replaces the shared list with a new
				// empty one instead of clearing it, so code holding the old list keeps its
				// contents.
				clearSelections(tree.getItems());
				CorePlugin.getDefault().selobservations = null;
				CorePlugin.getDefault().selobservations = new ArrayList<ObservationsModel>();	// create an empty array list
			}
		};

		clearSelectionsAction.setText(Messages.getString("ObservationsView.Action.ClearSelections")); //$NON-NLS-1$
		clearSelectionsAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.ClearSelections")); //$NON-NLS-1$
		clearSelectionsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/checkbox_checked.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// Variance Report in XML report
		varianceXmlAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_VARIANCE;
				rptformat = "XML"; //$NON-NLS-1$
				apaRequestTitle = varianceXmlAction.getText();
				doReportingAction();
			}
		};

		varianceXmlAction.setText(Messages.getString("ObservationsView.Action.VarianceXml")); //$NON-NLS-1$
		varianceXmlAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.VarianceXml")); //$NON-NLS-1$
		varianceXmlAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadXml.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// Variance Report in PDF report
		variancePdfAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_VARIANCE;
				rptformat = "PDF"; //$NON-NLS-1$
				apaRequestTitle = variancePdfAction.getText();
				doReportingAction();
			}
		};

		variancePdfAction.setText(Messages.getString("ObservationsView.Action.VariancePdf")); //$NON-NLS-1$
		variancePdfAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.VariancePdf")); //$NON-NLS-1$
		variancePdfAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadPdf.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// CICS Mass reports in XML report
		cicsMassXmlAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_CICSMASS;
				rptformat = "XML"; //$NON-NLS-1$
				apaRequestTitle = cicsMassXmlAction.getText();
				doReportingAction();
			}
		};

		cicsMassXmlAction.setText(Messages.getString("ObservationsView.Action.CicsMassXml")); //$NON-NLS-1$
		cicsMassXmlAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.CicsMassXml")); //$NON-NLS-1$
		cicsMassXmlAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadXml.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// CICS Mass reports in PDF report
		cicsMassPdfAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_CICSMASS;
				rptformat = "PDF"; //$NON-NLS-1$
				apaRequestTitle = cicsMassPdfAction.getText();
				doReportingAction();
			}
		};

		cicsMassPdfAction.setText(Messages.getString("ObservationsView.Action.CicsMassPdf")); //$NON-NLS-1$
		cicsMassPdfAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.CicsMassPdf")); //$NON-NLS-1$
		cicsMassPdfAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadPdf.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// IMS Mass reports in XML report
		imsMassXmlAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_IMSMASS;
				rptformat = "XML"; //$NON-NLS-1$
				apaRequestTitle = imsMassXmlAction.getText();
				doReportingAction();
			}
		};

		imsMassXmlAction.setText(Messages.getString("ObservationsView.Action.ImsMassXml")); //$NON-NLS-1$
		imsMassXmlAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.ImsMassXml")); //$NON-NLS-1$
		imsMassXmlAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadXml.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// IMS Mass reports in PDF report
		imsMassPdfAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_IMSMASS;
				rptformat = "PDF"; //$NON-NLS-1$
				apaRequestTitle = imsMassPdfAction.getText();
				doReportingAction();
			}
		};

		imsMassPdfAction.setText(Messages.getString("ObservationsView.Action.ImsMassPdf")); //$NON-NLS-1$
		imsMassPdfAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.ImsMassPdf")); //$NON-NLS-1$
		imsMassPdfAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadPdf.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// Db2 Proc Advisor reports in XML report
		db2ProcXmlAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_DB2PROC;
				rptformat = "XML"; //$NON-NLS-1$
				apaRequestTitle = db2ProcXmlAction.getText();
				doReportingAction();
			}
		};

		db2ProcXmlAction.setText(Messages.getString("ObservationsView.Action.Db2ProcXml")); //$NON-NLS-1$
		db2ProcXmlAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Db2ProcXml")); //$NON-NLS-1$
		db2ProcXmlAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadXml.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// Db2Proc Advisor reports in PDF report
		db2ProcPdfAction = new Action() {
			@Override
			public void run() {
				reqaction = constants.ACTION_DB2PROC;
				rptformat = "PDF"; //$NON-NLS-1$
				apaRequestTitle = db2ProcPdfAction.getText();
				doReportingAction();
			}
		};

		db2ProcPdfAction.setText(Messages.getString("ObservationsView.Action.Db2ProcPdf")); //$NON-NLS-1$
		db2ProcPdfAction.setToolTipText(Messages.getString("ObservationsView.Tooltip.Db2ProcPdf")); //$NON-NLS-1$
		db2ProcPdfAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadPdf.gif")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Depth-first print of the descendants of req. Each child with children of its own is looked
	 * up again by request number, so those numbers must be present in observationId.
	 */
	private void walkTree(int req, int level) {
		ObservationsModel obs = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(req));
		List<ObservationsModel> obschildren = obs.getChildren();
		for  (int i = 0; i<obschildren.size(); i++) {
			ObservationsModel obschild = obschildren.get(i);
			System.out.println("child is : " + obschild.reqnum + ", link is " + obschild.reqlink + ", level is " + level);    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (obschild.getChildren().size() > 0)
				walkTree(obschild.reqnum, level + 1);
		}
	}

	private void showMessage(String message) {
		// The title is the view text with the active STC in parentheses.
		MessageDialog.openInformation(treeViewer.getControl().getShell(), observationsViewText + " (" + CorePlugin.getDefault().activeStc + ")", message); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void showMessage(String title, String message) {
		MessageDialog.openInformation(treeViewer.getControl().getShell(), title, message);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {

		// Any exception, including a PartInitException from showView, is printed and otherwise
		// ignored.
		try {
			// if the observations list view is open, set its help context and open the companion views
			if ((getSite().getPage().getActivePart() != null) && (getSite().getPage().findView(ObservationsView.ID) != null)) {
				PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, CorePlugin.getDefault().productextension.getHelpPluginId() + ".views_ObservationsViewContext"); //$NON-NLS-1$

				// if another view has not got the focus and the ReportsView is not already open
				if (((getSite().getPage().getActivePart().getSite().getId().contains("com.lanvovik") ? false : true) &  //$NON-NLS-1$
						(getSite().getPage().findView("com.lanvovik.core.ReportsView") == null) ) ) { //$NON-NLS-1$
					// Both conditions are evaluated because & does not short-circuit. ReportsView
					// is opened only when the focused part's site id lacks "com.lanvovik" and
					// ReportsView is not open yet.
					getSite().getPage().showView("com.lanvovik.core.ReportsView"); //$NON-NLS-1$
				}
				// if another view has not got the focus and the ObservationView is not already open
				if (!getSite().getPage().getActivePart().getSite().getId().contains("com.lanvovik") &&  //$NON-NLS-1$
						(getSite().getPage().findView("com.lanvovik.core.ObservationView") == null) ) { //$NON-NLS-1$
					// ObservationView is opened and then ReportsView is shown again, which brings
					// ReportsView to the front after the detail view.
					getSite().getPage().showView("com.lanvovik.core.ObservationView"); //$NON-NLS-1$
					getSite().getPage().showView("com.lanvovik.core.ReportsView"); //$NON-NLS-1$
				}
			}

		} catch (Exception ex) {
			// Exceptions are printed, and focus handling simply stops.
			System.out.println("setFocus ex " + ex);				//$NON-NLS-1$
		}

	}

	@Override
	public void dispose() {
		// Removes the listener from the same preference node it was added to, and unhooks the
		// selection listener, before ViewPart disposes the part.
		IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core"); //$NON-NLS-1$
		preferencesI.removePreferenceChangeListener( preferenceChangeListener );
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
		super.dispose();

	}
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Matching uses part.toString(), not the part id. The lower-cased copy makes the
		// "lanvovik" test case-insensitive, and indexOf greater than 0 requires the text to appear
		// after the first character.
		String partname = part.toString().toLowerCase();

		// Events from the report text view are ignored. Only parts whose toString contains
		// "lanvovik" after its first character are handled.
		if (part.toString().indexOf("ReportTextView") > 0) { // do not process changes for the report text view //$NON-NLS-1$
		} else if (partname.indexOf("lanvovik") > 0) { //$NON-NLS-1$
			// Selections made in this view arrive here as well and are ignored.
			if (part != this ) {
				if (selection.isEmpty() == false) {
					try {
						Object obj = ((IStructuredSelection) selection).getFirstElement();
						// Search results carry only a request number. The matching model is
						// selected in this tree, and focus is then handed back to the search view;
						// any failure is swallowed.
						if (part.toString().indexOf("ObservationsSearchView") > 0) {     //$NON-NLS-1$
							int ireqnum = ((ObservationsSearchItem)obj).reqnum;
							ObservationsModel observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(ireqnum));
							treeViewer.setSelection(new StructuredSelection(observation), true);
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							page.activate(part);
						}
					}
					catch (Exception e) {}
				} else {
					// An empty selection from another lanvovik part means the model may not be
					// loaded yet: a job loads it when it is missing, otherwise it is set as input
					// if the tree still exists.
					if (CorePlugin.getDefault().getObservationsModel() == null) {
						runObservationsJob();
					} else {
						if (treeViewer.getControl().isDisposed()==false) {
							treeViewer.setInput(CorePlugin.getDefault().getObservationsModel());
						}
					}
				}
			} // active part is our part
		} // not bankview part
	}


	/**
	 * Base comparator for one column. Clicking the header toggles its direction, and compare
	 * multiplies doCompare by direction; for example doCompare 1 under DESC (-1) gives -1, so the
	 * larger value comes first.
	 */
	abstract static class ColumnSorter extends ViewerComparator {

		/**
		 * The public constants for sorting direction.
		 */
		public static final int ASC = 1;

		public static final int NONE = 0;

		public static final int DESC = -1;

		/**
		 * 0 until setSorter runs, and while it is 0 compare returns 0 for every pair.
		 */
		int direction = 0;

		private TreeColumn column;

		TreeViewer viewer;

		public ColumnSorter(TreeViewer viewer, TreeColumn column) {
			this.column = column;
			this.viewer = viewer;
			// The first click on a column, or a click while another column sorts, sorts
			// descending; clicking the column that is already sorting flips between ASC and DESC.
			this.column.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (ColumnSorter.this.viewer.getComparator() != null) {
						if (ColumnSorter.this.viewer.getComparator() == ColumnSorter.this) {
							int tdir = ColumnSorter.this.direction;

							if (tdir == ASC) {
								setSorter(ColumnSorter.this, DESC);
							} else if (tdir == DESC) {
								setSorter(ColumnSorter.this, ASC);
							}
						} else {
							setSorter(ColumnSorter.this, DESC);
						}
					} else {
						setSorter(ColumnSorter.this, DESC);
					}
				}
			});
		}

		/**
		 * Sets the header indicator on this sorter's own column, so callers pass the sorter
		 * itself, as setSortColumn does. NONE clears the sort column, the indicator and the
		 * comparator.
		 */
		public void setSorter(ColumnSorter sorter, int direction) {

			if (direction == NONE) {
				column.getParent().setSortColumn(null);
				column.getParent().setSortDirection(SWT.NONE);
				viewer.setComparator(null);
			} else {
				column.getParent().setSortColumn(column);
				sorter.direction = direction;
				if (direction == ASC) {
					column.getParent().setSortDirection(SWT.UP);
				} else {
					column.getParent().setSortDirection(SWT.DOWN);
				}
				// When this sorter is already active, the viewer is refreshed directly so the new
				// direction takes effect.
				if (viewer.getComparator() == sorter) {
					viewer.refresh();
				} else {
					viewer.setComparator(sorter);
				}
			}
		}

		/**
		 * @see ViewerComparator#compare(Viewer, Object, Object)
		 */
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// For example ASC with doCompare -1 gives -1, while DESC turns the same pair into 1.
			return direction * doCompare(viewer, e1, e2);
		}

		/**
		 * @param viewer
		 * @param e1
		 * @param e2
		 * @return
		 */
		protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
	}

	// Ping the remote system, then reload the observations list
	public void runObservationsPing() {
		// Pings the host, then reloads the list; the reload itself happens in the done listener on
		// the UI thread.
		Job job0 = new Job(Messages.getString("ObservationsView.Job.Title.Ping")) {  //$NON-NLS-1$
			@Override
			public IStatus run(IProgressMonitor monitor) {
				// Only a data source comparing at or after "remote" pings. The job returns CANCEL
				// on a nonzero ping code, but the listener below decides from the code itself.
				if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0) { //$NON-NLS-1$ //$NON-NLS-2$
					monitor.beginTask(Messages.getString("ObservationsView.Job.Task.Ping"), 100);     //$NON-NLS-1$
					zosconnect.pingZos(monitor);
					monitor.done();
					if (zosconnect.getConnectRc()!= 0) {
						return Status.CANCEL_STATUS;
					}
				} 
				return Status.OK_STATUS;
			}
		};

		// The done listener runs on the job thread, so all UI work is posted to the display with
		// asyncExec.
		job0.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("Job completed successfully");   //$NON-NLS-1$
				}
				else {
					System.out.println("Job did not complete successfully");   //$NON-NLS-1$
				}
				Display.getDefault().asyncExec( new Runnable() {  
					@Override
					public void run() {
						System.out.println("Observations ping rc is " + zosconnect.getConnectRc());    //$NON-NLS-1$
						// If remote data source, obtain the remote system's observation list
						if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("local")==0) { //$NON-NLS-1$ //$NON-NLS-2$
							runObservationsJob();
						} else {
							if (zosconnect.getConnectRc()==0) {
								runObservationsJob();
							} else {
								showMessage(Messages.getString("ObservationsView.MessageDialog.infoTitle.Zos") + CorePlugin.getDefault().productextension.getProductName() + Messages.getString("ObservationsView.MessageDialog.infoMessage.ConnectionLost"), Messages.getString("ObservationsView.MessageDialog.infoMessage.RemoteConnectionLost") + Messages.getString("ObservationsView.MessageDialog.infoMessage.ReConnect")); //$NON-NLS-1$ //$NON-NLS-2$
								zosconnect.setConnectLocal();
							}
						}

					}
				});

			}
		});
		// The ping, load, refresh and request jobs in this class all use the workspace root as
		// their rule, so they run one at a time.
		job0.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job0.schedule();

	}

	// Get the current observations list for the system
	public void runObservationsJob() {
		// Loads the observation list in a job, then rebuilds the tree on the UI thread while
		// keeping the selection and expansion state.
		Job job = new Job(Messages.getString("ObservationsView.Job.Title.LoadingObservations")) {  //$NON-NLS-1$
			@Override
			public IStatus run(IProgressMonitor monitor) {
				System.out.println("started observations download");    //$NON-NLS-1$
				// The model is stored in CorePlugin; the session's return code afterwards tells
				// the done handler whether the load worked.
				CorePlugin.getDefault().getObservationsModel(monitor);
				monitor.done();
				System.out.println("completed observations download");    //$NON-NLS-1$
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("ObservationsJob completed successfully");   //$NON-NLS-1$
				}
				else {
					System.out.println("ObservationsJob did not complete successfully");   //$NON-NLS-1$
				}
				Display.getDefault().asyncExec( new Runnable() {  
					@Override
					public void run() {
						// Skipped when the view was closed while the job ran or when there is no
						// session; the expansion restore and tag update below still run.
						if (!treeViewer.getControl().isDisposed() && CorePlugin.getDefault().session != null) {
							if (CorePlugin.getDefault().session.getReturnCode() == 0) {
								updatePartName();
								reqnum = 0;

								// Saves which rows are open before setInput rebuilds the tree
								// items.
								if (treeViewer.getInput() != null) {	// if model list is filled
									storeExpandTree();
								}

								if (CorePlugin.getDefault().getObservationsModel() == null) {
									treeViewer.setInput(null);
								} else {
									// Remembers the shared selection so that the same request can
									// be selected in the new list.
									if (CorePlugin.getDefault().selobs != null) {
										reqnum = CorePlugin.getDefault().selobs.reqnum;
									}
									treeViewer.setInput(CorePlugin.getDefault().getObservationsModel());
								}
								getViewSite().getActionBars().getStatusLineManager().setMessage(getTotalStatus());

								// Initialize the detail view with the selected or first item in the tree
								TreeItem[] obsitems = treeViewer.getTree().getItems();
								if (obsitems.length > 0) {
									// Falls back to the first top-level row when nothing was
									// selected or the selected number is no longer loaded; for
									// example, if selobs was request 42 and it is gone, the first
									// row's number is used.
									if ((reqnum <= 0) || (CorePlugin.getDefault().observationId.indexOf(reqnum) < 0))
										reqnum = new Integer(((ObservationsModel)obsitems[0].getData()).reqnum);
									// initDetail is written only after the selection succeeds; if
									// the lookup throws, the empty catch skips both.
									try {
										ObservationsModel observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(reqnum));
										treeViewer.setSelection(new StructuredSelection(observation), true);
										CorePlugin.getDefault().selobs = observation;

										// set Property to initialize detail view
										CorePlugin.getDefault().getPreferenceStore().setValue("initDetail", "ObservationDetail"); //$NON-NLS-1$ //$NON-NLS-2$
									} catch (Exception ex) {
									}
								}
								// we have a successful download
							} else {
								updatePartName();
								treeViewer.setInput(CorePlugin.getDefault().getObservationsModel());
								showMessage(Messages.getString("ObservationsView.MessageDialog.infoMessage.GetObservationsFailed") + CorePlugin.getDefault().session.getReason());	//$NON-NLS-1$
								// The failure codes are reset after the message, so the next
								// action does not see this failure.
								CorePlugin.getDefault().session.returnCode = 0;
								CorePlugin.getDefault().session.reasonCode = 0;
							}
						}
						if ( treeViewer.getInput() != null) {	// if model list is filled
							restoreExpandTree();
						}
						updTagObservation();
						// obsLoaded is set to true after both a successful and a failed load.
						CorePlugin.getDefault().getPreferenceStore().setValue("obsLoaded", true);	// all observations have been loaded //$NON-NLS-1$
					}
				});
			} 
		});
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	/**
	 * Maps the sortSeq preference to a column and direction. Request number, reports and date/time
	 * start descending, the other columns ascending, and an unknown value falls back to date/time
	 * descending.
	 */
	private void setSortColumn() {
		if (CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_REQNUM)) { //$NON-NLS-1$
			reqnumSorter.setSorter(reqnumSorter, ColumnSorter.DESC);
		} else if (CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_REPORTS)) { //$NON-NLS-1$
			reportsSorter.setSorter(reportsSorter, ColumnSorter.DESC);
		} else if (CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_OWNEDBY)) { //$NON-NLS-1$
			ownedbySorter.setSorter(ownedbySorter, ColumnSorter.ASC);
		} else if (CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_DESCRIPTION)) { //$NON-NLS-1$
			descriptionSorter.setSorter(descriptionSorter, ColumnSorter.ASC);
		} else if (CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_JOBNAME)) { //$NON-NLS-1$
			jobnameSorter.setSorter(jobnameSorter, ColumnSorter.ASC);
		} else if (CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_DATETIME)) { //$NON-NLS-1$
			datetimeSorter.setSorter(datetimeSorter, ColumnSorter.DESC);
		} else if (CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_SAMPLES)) { //$NON-NLS-1$
			samplesSorter.setSorter(samplesSorter, ColumnSorter.ASC);
		} else if (CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_STATUS)) { //$NON-NLS-1$
			statusSorter.setSorter(statusSorter, ColumnSorter.ASC);
		} else if (CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_DELDAYS)) { //$NON-NLS-1$
			deletedaysSorter.setSorter(deletedaysSorter, ColumnSorter.ASC);
		} else if (CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_SYSTEM)) { //$NON-NLS-1$
			systemSorter.setSorter(systemSorter, ColumnSorter.ASC);
		} else if (CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_DURATION)) { //$NON-NLS-1$
			durationSorter.setSorter(durationSorter, ColumnSorter.ASC);
		} else {
			datetimeSorter.setSorter(datetimeSorter, ColumnSorter.DESC);
		}
	}

	// Activate this view only when the selected observation has changed
	private void activateObservationsView() {
		// For example, with curreqnum 12 and a new selection of 15 the view is activated and 15 is
		// stored; selecting 15 again does nothing.
		int selreqnum = 0;
		if (CorePlugin.getDefault().selobs != null) {
			selreqnum = CorePlugin.getDefault().selobs.reqnum;
		}

		if (curreqnum != selreqnum){
			curreqnum = selreqnum;
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.activate(getSite().getPage().findView(ID));
		}
	}

	// Return the filter and observation count text for the status line
	private String getTotalStatus()
	{
		// Builds the status line from the two filter preferences and the observation count.
		String totalStatus = Messages.getString("ObservationsView.StatusLine.Filter"); //$NON-NLS-1$
		String ownedByFilter = ""; //$NON-NLS-1$
		String jobNameFilter = ""; //$NON-NLS-1$

		if ( !CorePlugin.getDefault().getPreferenceStore().getString("filterOwnedby").equals("*") )     //$NON-NLS-1$ //$NON-NLS-2$
		{
			ownedByFilter = Messages.getString("ObservationsView.StatusLine.OwnedBy") + CorePlugin.getDefault().getPreferenceStore().getString("filterOwnedby");     //$NON-NLS-1$ //$NON-NLS-2$
		}

		if ( !CorePlugin.getDefault().getPreferenceStore().getString("filterJobname").equals("*") )     //$NON-NLS-1$ //$NON-NLS-2$
		{
			jobNameFilter = Messages.getString("ObservationsView.StatusLine.JobName") + CorePlugin.getDefault().getPreferenceStore().getString("filterJobname");     //$NON-NLS-1$ //$NON-NLS-2$
		}

		// When both filters are "*" the text shows "*". If either one differs, both are written
		// out; for example owner "*" and job "AB*" give the owner label with "*", ", " and the job
		// label with "AB*", then ")  -  " and the count.
		if ( ownedByFilter.length() == 0 && jobNameFilter.length() == 0 )
		{
			totalStatus += "*";		//$NON-NLS-1$
		}
		else 
		{
			ownedByFilter = Messages.getString("ObservationsView.StatusLine.OwnedBy") + CorePlugin.getDefault().getPreferenceStore().getString("filterOwnedby");			//$NON-NLS-1$ //$NON-NLS-2$

			jobNameFilter = Messages.getString("ObservationsView.StatusLine.JobName") + CorePlugin.getDefault().getPreferenceStore().getString("filterJobname");		//$NON-NLS-1$ //$NON-NLS-2$

			totalStatus += ownedByFilter + ", " + jobNameFilter;			//$NON-NLS-1$
		}
		totalStatus += ")  -  " + CorePlugin.getDefault().getTotalObservations() + Messages.getString("ObservationsView.StatusLine.Observations");			 //$NON-NLS-1$ //$NON-NLS-2$
		return totalStatus;
	}

	private void updatePartName() {
		String loc = "";  //$NON-NLS-1$
		// Only an exact "remote", ignoring case, is labelled Remote; every other value, including
		// "local", is labelled Local.
		if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").equalsIgnoreCase("remote")) { //$NON-NLS-1$ //$NON-NLS-2$
			loc = Messages.getString("ObservationsView.View.Name.Remote");			 //$NON-NLS-1$
		} else {
			loc = Messages.getString("ObservationsView.View.Name.Local");			 //$NON-NLS-1$
		}

		setPartName(observationsViewText + " (" + CorePlugin.getDefault().activeStc + ")" + " - " + loc);	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	// Ping the remote system, then refresh the observations list
	public void runRefresh() {
		// Same ping as runObservationsPing. A local source only redraws the tree, and both
		// successful branches set stcRefresh for listeners of that preference.
		Job job0 = new Job(Messages.getString("ObservationsView.Job.Title.RefreshObservations")) {  //$NON-NLS-1$
			@Override
			public IStatus run(IProgressMonitor monitor) {
				if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0) { //$NON-NLS-1$ //$NON-NLS-2$
					monitor.beginTask(Messages.getString("ObservationsView.Job.Task.RefreshObservations"), 100);     //$NON-NLS-1$
					zosconnect.pingZos(monitor);
					monitor.done();
					if (zosconnect.getConnectRc()!= 0) {
						return Status.CANCEL_STATUS;
					}
				} 
				return Status.OK_STATUS;
			}
		};

		job0.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("Job completed successfully");   //$NON-NLS-1$
				}
				else {
					System.out.println("Job did not complete successfully");   //$NON-NLS-1$
				}
				Display.getDefault().asyncExec( new Runnable() {  
					@Override
					public void run() {
						System.out.println("Refresh ping rc is " + zosconnect.getConnectRc());    //$NON-NLS-1$
						// Local data needs no host call: the tree is redrawn and stcRefresh is
						// raised at once.
						if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("local")==0) { //$NON-NLS-1$ //$NON-NLS-2$
							treeViewer.refresh();	// local data, only update observation view
							CorePlugin.getDefault().getPreferenceStore().setValue("stcRefresh", true); //$NON-NLS-1$
						} else {
							if (zosconnect.getConnectRc()==0) {
								runObservationsJob();
								CorePlugin.getDefault().getPreferenceStore().setValue("stcRefresh", true); //$NON-NLS-1$
							} else {
								showMessage(Messages.getString("ObservationsView.MessageDialog.infoTitle.Zos") + CorePlugin.getDefault().productextension.getProductName() + Messages.getString("ObservationsView.MessageDialog.infoMessage.ConnectionLost"), Messages.getString("ObservationsView.MessageDialog.infoMessage.RemoteConnectionLost") + Messages.getString("ObservationsView.MessageDialog.infoMessage.ReConnect")); //$NON-NLS-1$ //$NON-NLS-2$
								zosconnect.setConnectLocal();
							}
						}

					}
				});
			}
		});
		job0.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job0.schedule();
	}

	/**
	 * First step of every request chain: ping, then on the UI thread build selreqnums and start
	 * runObservationDetail.
	 */
	public void runAction() {
		Job job0 = new Job(Messages.getString("ObservationsView.Job.Title.Ping")) {  //$NON-NLS-1$
			@Override
			public IStatus run(IProgressMonitor monitor) {
				// Read from the session inside the job, before the ping, so doApaRequest has a
				// default parameter string; doAction replaces it for SUB and for the REQNUM
				// actions.
				apaParms = CorePlugin.getDefault().session.commandLine;
				if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0) { //$NON-NLS-1$ //$NON-NLS-2$
					monitor.beginTask(Messages.getString("ObservationsView.Job.Task.Ping2"), 100);     //$NON-NLS-1$
					System.out.println("Ping");
					zosconnect.pingZos(monitor);
					monitor.done();

					if (zosconnect.getConnectRc()!= 0) {
						return Status.CANCEL_STATUS;
					}
				} 
				return Status.OK_STATUS;
			}
		};

		job0.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("Job completed successfully");   //$NON-NLS-1$
				} else {
					System.out.println("Job did not complete successfully");   //$NON-NLS-1$
				}

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {

						System.out.println("Request ping rc is " + zosconnect.getConnectRc());    //$NON-NLS-1$

						boolean runRequestJob = false;
						// The request continues only on connect return code 0. For a non-remote
						// source no ping runs here, so the code left by the last ping decides.
						if (zosconnect.getConnectRc() == 0) {
							runRequestJob = true;
						} else {
							showMessage(Messages.getString("ObservationsView.MessageDialog.infoTitle.Zos") + CorePlugin.getDefault().productextension.getProductName() + Messages.getString("ObservationsView.MessageDialog.infoMessage.ConnectionLost"), Messages.getString("ObservationsView.MessageDialog.infoMessage.RemoteConnectionLost") + Messages.getString("ObservationsView.MessageDialog.infoMessage.ReConnect")); //$NON-NLS-1$ //$NON-NLS-2$
							zosconnect.setConnectLocal();
						}
						if (runRequestJob == true) {
							// Fresh lists for each chain, so details from an earlier action are
							// never reused.
							obsdetails = new ArrayList<ObservationDetail>();
							reqnums = new ArrayList<Integer>();
							selreqnums = new ArrayList<Integer>();

							// For new requests, set reqnum to zero
							if (reqaction.equalsIgnoreCase(constants.ACTION_NEW) |
									reqaction.equalsIgnoreCase(constants.ACTION_TNEW)) {
								reqnum = 0;
							}

							// A nonzero reqnum fetches the details of every checked observation;
							// reqnum 0 fetches a single blank detail for a new request.
							if (reqnum != 0) {
								// Get all the selected observations
								for (int i=0; i<CorePlugin.getDefault().selobservations.size(); i++) selreqnums.add(CorePlugin.getDefault().selobservations.get(i).reqnum);
							} else {
								selreqnums.add(reqnum);
							}

							runObservationDetail();
						} // End of successful PING check
					}
				});
			}
		});

		job0.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job0.schedule();
	}

	// Get the details of each selected observation, then run the request
	public void runObservationDetail() {

		// The job title uses a shortened action name, for example "TMOD" becomes "MODIFY" and
		// "MULTINEW" becomes "NEW".
		String tmpaction = reqaction.replace("TMOD", "MODIFY"); //$NON-NLS-1$ //$NON-NLS-2$
		String statusaction = tmpaction.replace("MULTINEW", "NEW"); //$NON-NLS-1$ //$NON-NLS-2$

		// The job title combines the shortened action name with a localized suffix.
		Job job0 = new Job(statusaction + Messages.getString("ObservationsView.Job.Title.ActionRequest")) {  //$NON-NLS-1$
			@Override
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(statusaction + " ...", 100);     //$NON-NLS-1$
				monitor.subTask(Messages.getString("ObservationsView.Job.SubTask.StcProperties"));    //$NON-NLS-1$

				// STC properties are loaded first; a nonzero session return code stops the job
				// before any detail is fetched.
				CorePlugin.getDefault().getStcProperties(monitor);
				if (CorePlugin.getDefault().session.getReturnCode()!=0) {
					return Status.CANCEL_STATUS;
				}

				monitor.subTask(Messages.getString("ObservationsView.Job.SubTask.Do") + statusaction);			//$NON-NLS-1$

				try {
					// Details are fetched in order, and this worker thread writes the shared
					// reqnum field as it goes. A lost connection stops the loop with CANCEL,
					// keeping the details already added.
					for (int i=0; i< selreqnums.size(); i++) {
						reqnum = (Integer) selreqnums.get(i);
						ObservationDetail obsdetail = new ObservationDetail();
						obsdetail.getObservationDetail(reqnum, monitor);
						if (zosconnect.getConnectRc() != 0) {
							return Status.CANCEL_STATUS;
						} else {
							System.out.println("in runObservationDetail, reqnum is " + reqnum);  //$NON-NLS-1$
							obsdetails.add(obsdetail);
							reqnums.add(reqnum);
						}
					}
				} catch(Exception ex) {
					// Exceptions are logged and the job still returns OK, so the done handler
					// continues with whatever details were collected.
					String logstr = "runObservationDetail: job exception. " + ex; //$NON-NLS-1$
					System.out.println("ObservationsView " + logstr); //$NON-NLS-1$
					CorePlugin.getDefault().log.error(logstr);
				}

				monitor.worked(20);

				monitor.done();
				return Status.OK_STATUS;
			}
		};

		job0.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("runObservationDetail job completed successfully");   //$NON-NLS-1$
				}
				else {
					System.out.println("runObservationDetail job did not complete successfully");   //$NON-NLS-1$
				}

				Display.getDefault().asyncExec( new Runnable() {  
					@Override
					public void run() {
						// The handler decides from the session return code, not from the job
						// status, so a CANCEL caused by a lost connection still reaches
						// doApaRequest when the session code is 0.
						if (CorePlugin.getDefault().session.getReturnCode()==0) {
							doApaRequest();
						} else {
							updatePartName();
							treeViewer.setInput(CorePlugin.getDefault().getObservationsModel());
							showMessage( Messages.getString("ObservationsView.MessageDialog.infoMessage.JobFailedDownloadingObservations") + CorePlugin.getDefault().session.getReason());	//$NON-NLS-1$
						}
					}
				});
			} 
		});

		job0.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job0.schedule();
	}

	/**
	 * Works through the fetched details on the UI thread, submitting a host request for each row
	 * that doAction approves, then reloads the list for a remote source.
	 */
	private void doApaRequest() {
		boolean runaparequest = false;
		String origaction = reqaction;
		for (int i=0; i< obsdetails.size(); i++) {
			ObservationDetail obsdetail = obsdetails.get(i);
			// doAction may rewrite reqaction for a row, for example MULTINEW to NEW or TNEW, so
			// the original value is restored before each row.
			reqaction = origaction;
			// true only for SUB, KEEP, CRAG, CANCEL and a DELETE that is confirmed or needs no
			// confirmation; every other action ends inside doAction's dialogs.
			runaparequest = doAction(obsdetail);
			if (runaparequest == true) {
				if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0) { //$NON-NLS-1$ //$NON-NLS-2$
					// reqnum was set by doAction to this detail's request number.
					ObservationsModel obs = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(new Integer(reqnum)));
					if (!reqaction.equals(constants.ACTION_EXPORT)) {   // don't run export against the ZOS

						String logstr = "runObservationDetail: Run apa request for " + reqnum;  //$NON-NLS-1$
						System.out.println("ObservationsView " + logstr);  //$NON-NLS-1$
						CorePlugin.getDefault().log.debug(logstr);

						// A separate job is built for each approved row, carrying the values that
						// doAction worked out for that row.
						zosrequestjob = new ObservationRequestJob(shell);

						zosrequestjob.reqnum = reqnum;
						zosrequestjob.apaParms = apaParms;
						zosrequestjob.apaRequest = apaRequest;
						zosrequestjob.apaRequestTitle = apaRequestTitle;

						zosrequestjob.ownedby = obsdetail.pme_userid;                   
						zosrequestjob.validateSystem = obs.validateSystem;
						zosrequestjob.runObservationRequestJob();
					}
				}

			}
		}

		// A remote source reloads the list after the loop, even when no row was submitted.
		if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0) { //$NON-NLS-1$ //$NON-NLS-2$
			runObservationsJob();
		}
	}

	/**
	 * Resolves the host request type for one row, runs editAction, then either builds the
	 * parameters for a host request or opens the matching dialog. Returns whether doApaRequest
	 * should submit the row.
	 */
	private boolean doAction(ObservationDetail obsdetail) {

		boolean runaparequest = false;

		reqnum = obsdetail.getReqnum();
		String sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(reqnum);

		// Determine the request type used to load the proper variable defaults
		if (reqaction.equals(constants.ACTION_MULTINEW)) {
			// Variant "T" selects the TNEW defaults and any other variant NEW; apaRequest is set
			// to the same value.
			if (obsdetail.pme_variant.equals("T")) {     //$NON-NLS-1$
				reqaction = constants.ACTION_TNEW;
			} else {
				reqaction = constants.ACTION_NEW;
			}
			apaRequest = reqaction;
		} else if (reqaction.equals(constants.ACTION_SUB) |
				reqaction.equals(constants.ACTION_TRIGGER)) {
			// SUB and TRIGGER both go to the host as NEW, except a SUB on a "T" row, which goes as
			// TNEW.
			apaRequest = constants.ACTION_NEW;
			if (obsdetail.pme_variant.equals("T") & reqaction.equals(constants.ACTION_SUB)) {     //$NON-NLS-1$
				apaRequest = constants.ACTION_TNEW;
			}
		} else  if (reqaction.equals(constants.ACTION_MODIFY)) {
			// The host request stays MODIFY. reqaction becomes TMODIFY for "T" rows and TRIGMODIFY
			// for "X" rows, and that value is passed on to NewObservationDialog.
			apaRequest = constants.ACTION_MODIFY;
			if (obsdetail.pme_variant.equals("T")) {     //$NON-NLS-1$
				reqaction = constants.ACTION_TMODIFY;
			}
			if (obsdetail.pme_variant.equals("X")) {     //$NON-NLS-1$
				reqaction = constants.ACTION_TRIGMODIFY;
			}
		} else {
			apaRequest = reqaction;
		}

		// editAction may reject the row, or turn MODIFY or TMODIFY into MODIFYDESC.
		runaparequest = editAction(obsdetail);
		if (runaparequest == false) { 
			return runaparequest;	// return if edit fails
		}

		if (reqaction.equals(constants.ACTION_SUB)) {
			apaParms = obsdetail.getCommandLine();
		} else if (reqaction.equals(constants.ACTION_KEEP) |
				reqaction.equals(constants.ACTION_CRAG) |
				reqaction.equals(constants.ACTION_DELETE) |
				reqaction.equals(constants.ACTION_CANCEL)) {
			// These actions only name the request; for example reqnum 42 gives "REQNUM=42".
			apaParms = "REQNUM=" + reqnum;	//$NON-NLS-1$
		} else if (reqaction.equals(constants.ACTION_EXPORT)) {
			// Export and description-only changes are handled by their own dialogs here, and the
			// row is then not submitted.
			ExportObservationDialog dlg;
			dlg = new ExportObservationDialog(getViewSite().getShell(), reqnum);
			dlg.open();
			runaparequest = false;
		} else if (reqaction.equals(constants.ACTION_MODIFYDESC)) {
			// can only change description
			ModifyDescriptionDialog moddescdlg;
			moddescdlg = new ModifyDescriptionDialog(getViewSite().getShell(), reqnum);
			moddescdlg.open();
			runaparequest = false;
		} else {
			NewObservationDialog dlg;
			// Every other action opens NewObservationDialog with the resolved reqaction and
			// apaRequest; runaparequest ends false in both branches below, so doApaRequest sends
			// nothing for these actions.
			dlg = new NewObservationDialog(shell, reqaction, apaRequest, obsdetail);
			dlg.apaRequestTitle = apaRequestTitle;
			int rc = dlg.open();

			if (rc == 0 && CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0) { //$NON-NLS-1$ //$NON-NLS-2$
				runaparequest = false;
			} else {
				runaparequest = false;
			}
		}

		if (reqaction.equals(constants.ACTION_DELETE)) {
			ObservationsModel observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(reqnum));
			int modelsize = observation.getChildren().size();
			String delmsg = Messages.getString("ObservationsView.ConfirmDialog.ConfirmMessage.DeleteObservation") + sreqnum + " ?";			 //$NON-NLS-1$ //$NON-NLS-2$
			// A request with children always asks for confirmation, with a message naming its
			// request list. A request without children asks only when confirmDelete is on; with
			// confirmDelete off it is deleted without a dialog.
			if (modelsize > 0) {
				delmsg = Messages.getString("ObservationsView.ConfirmDialog.ConfirmMessage.Observation") + sreqnum + Messages.getString("ObservationsView.ConfirmDialog.ConfirmMessage.RequestList");			 //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Request confirm for Delete, unless preference is set not to confirm.
			if (CorePlugin.getDefault().getPreferenceStore().getBoolean("confirmDelete") |  modelsize > 0) { //$NON-NLS-1$
				if (MessageDialog.openConfirm( treeViewer.getControl().getShell(), Messages.getString("ObservationsView.ConfirmDialog.ConfirmTitle.DeleteRequest"), delmsg )) {  //$NON-NLS-1$
					runaparequest  = true;
				} else {
					runaparequest  = false;
				}
			} else {
				runaparequest  = true;
			}
		}

		return runaparequest;
	}

	/**
	 * Checks that the action can apply to this row and may switch a modify to a description-only
	 * change. Returns false after showing and logging the reason.
	 */
	private boolean editAction(ObservationDetail obsdetail) {
		boolean isValid = true;
		String msg = apaRequestTitle + Messages.getString("ObservationsView.MessageDialog.errorTitle.ForRequest") + reqnum;		//$NON-NLS-1$

		if (reqaction.equals(constants.ACTION_SUB)) {
			// A "M" row with a positive pme_m_schdarrctr cannot take a sub-request; the null test
			// keeps the unboxing from failing when the counter is absent.
			if (obsdetail.pme_variant.equals("M") & obsdetail.pme_m_schdarrctr != null && obsdetail.pme_m_schdarrctr > 0) {     //$NON-NLS-1$
				// a new subrequest cannot be added to a multi-request
				int rsncode = 1;
				// The message text comes from getErrorMessage with reason code 1 under the
				// core_context_rsn_ prefix; the trigger check below uses code 2.
				String errmsg = utilities.getErrorMessage(rsncode, "core_context_rsn_"); //$NON-NLS-1$
				showMessage(apaRequestTitle, msg + Messages.getString("ObservationsView.MessageDialog.errorMessage.Failed") + errmsg); //$NON-NLS-1$
				
				String logstr = "editAction: " + msg + " failed. " + errmsg; //$NON-NLS-1$ //$NON-NLS-2$
				System.out.println("ObservationsView " + logstr); //$NON-NLS-1$
				CorePlugin.getDefault().log.debug(logstr);
				
				isValid = false;
			}
		} else if (reqaction.equals(constants.ACTION_TRIGGER)) {
			ObservationsModel observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(reqnum));
			// A trigger is allowed only for rows whose status code is "N", compared ignoring case.
			if (!observation.getStatusCode().equalsIgnoreCase("N")) {     //$NON-NLS-1$
				int rsncode = 2;
				String errmsg = utilities.getErrorMessage(rsncode, "core_context_rsn_"); //$NON-NLS-1$
				showMessage(apaRequestTitle, msg + " failed. \n\n" + errmsg); //$NON-NLS-1$
				
				String logstr = "editAction: " + msg + " failed. " + errmsg; //$NON-NLS-1$ //$NON-NLS-2$
				System.out.println("ObservationsView " + logstr); //$NON-NLS-1$
				CorePlugin.getDefault().log.debug(logstr);
				
				isValid = false;
			}
		} else if (reqaction.equals(constants.ACTION_MODIFY) | reqaction.equals(constants.ACTION_TMODIFY)) {
			ObservationsModel observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(reqnum));
			// A row whose status is not "N" becomes MODIFYDESC, which doAction answers with
			// ModifyDescriptionDialog. TRIGMODIFY rows are not matched by this branch.
			if (!observation.getStatusCode().equalsIgnoreCase("N")) {			//$NON-NLS-1$
				reqaction = constants.ACTION_MODIFYDESC;
			}
		}

		return isValid;
	} //End of editAction

	/**
	 * Records expanded rows across three levels: top rows, their children and grandchildren;
	 * expanded rows deeper than that are not saved.
	 */
	private void storeExpandTree() {
		// Store the list of all expanded rows
		expandedReqnums = ""; //$NON-NLS-1$
		// Each expanded row adds its reqdecfmt number and a comma, for example "12,40,"; the
		// trailing comma is cut below, giving "12,40".
		TreeItem[] obsitems = treeViewer.getTree().getItems();
		for (int i=0; i < obsitems.length; i++) {

			storeExpandItem(obsitems[i]);

			// Check the children too
			if (obsitems[i].getItemCount() > 0) {
				TreeItem[] obsitemsc = obsitems[i].getItems();
				for (int j=0; j< obsitemsc.length; j++) {

					storeExpandItem(obsitemsc[j]);

					if (obsitemsc[j].getItemCount() > 0) {
						TreeItem[] obsitemsc2 = obsitemsc[j].getItems();
						for (int k=0; k < obsitemsc2.length; k++)
							storeExpandItem(obsitemsc2[k]);
					}
				}
			}
		}
		// When nothing is expanded, expandArr keeps its earlier value; restoreExpandTree tests
		// expandedReqnums first, so that stale array is not read.
		if (expandedReqnums.length() > 0) {
			expandedReqnums = expandedReqnums.substring( 0, expandedReqnums.length() - 1);
			expandArr = expandedReqnums.split(",");      //$NON-NLS-1$
		}
	}

	private void storeExpandItem(TreeItem vitem) {

		if (vitem.getExpanded() == true) {
			ObservationsModel obs = (ObservationsModel) vitem.getData();
			expandedReqnums = expandedReqnums + constants.reqdecfmt.format(obs.reqnum) + ",";  //$NON-NLS-1$
		}
	}

	/**
	 * Re-expands rows saved by storeExpandTree across the same three levels. Children are
	 * revisited only when their top row matched, and matching compares the first column's text, so
	 * that text must be the number in the same reqdecfmt form.
	 */
	private void restoreExpandTree() {
		// Restore the list of expanded rows
		boolean doexpand = false;
		TreeItem[] obsitems = treeViewer.getTree().getItems();
		if (expandedReqnums.length() > 0) {
			for (int i=0; i < obsitems.length; i++) {

				// The same top row is reached through obsitems[i] here and through getItem(i)
				// below.
				if (setExpandedItem(obsitems[i])) {
					doexpand=true;

					// Get all children and expand them if necessary
					if (treeViewer.getTree().getItem(i).getItemCount() > 0) {
						TreeItem[] obsitemsc = treeViewer.getTree().getItem(i).getItems();
						for (int j=0; j< obsitemsc.length; j++) {

							setExpandedItem(obsitemsc[j]);

							if (obsitemsc[j].getItemCount() > 0) {
								TreeItem[] obsitemsc2 = obsitemsc[j].getItems();
								for (int k=0; k < obsitemsc2.length; k++)
									setExpandedItem(obsitemsc2[k]);
							}
						}
					}
				}
			}
		}
		// A last refresh runs only when at least one top row was expanded.
		if (doexpand) {
			treeViewer.refresh();
		}
	}

	/**
	 * Linear scan over the saved numbers that stops at the first match; getText() returns the
	 * item's first-column text.
	 */
	private boolean setExpandedItem(TreeItem vitem) {
		// expand the item if its text is in the stored list
		boolean itemexpanded = false;
		for (int i=0; i < expandArr.length; i++) {
			if (vitem.getText().equals(expandArr[i])) {
				vitem.setExpanded(true);
				itemexpanded = true;
				// The viewer is refreshed after each single expansion, before the next item is
				// tested.
				treeViewer.refresh();
				break;
			}
		}
		return itemexpanded;
	}

	/**
	 * Drops tags of the active STC whose request is no longer loaded and marks the rest as tagged
	 * on their models, then redraws the tree.
	 */
	private void updTagObservation() {

		// Remove tagged observations that are no longer in the observations list
		for (int i=0; i< tagreqnums.size(); i++) {
			// Only tags for the active STC are checked; tags of other STCs are left as they are.
			if (tagstcids.get(i).equals(CorePlugin.getDefault().activeStc)) {
				if ( CorePlugin.getDefault().observationId.indexOf(tagreqnums.get(i))<0) {
					tagstcids.remove(i);
					tagreqnums.remove(i);
					tagdsns.remove(i);
				} else {
					// Mark the observations that are in the list
					ObservationsModel obs = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(tagreqnums.get(i)));
					// The tag is set on the loaded model so that the next refresh can show it.
					obs.setTagObservation(true); 
				}
			}
		}
		// The refresh is guarded because this method can run after the view's controls are gone.
		if ((treeViewer != null) && (treeViewer.getControl().isDisposed()==false)) treeViewer.refresh();
		ObservationsModel obs = null;
	}

	/**
	 * Validate the selected observations and download their reports.
	 */
	private void doReportingAction() {
		// The download starts only when editSelections returns exactly 0.
		int rc = editSelections();
		if (rc == 0) {
			doAllReportsDownload();
		}
	}

	/**
	 * Runs doEdits for reqaction. A negative result shows the editor's message; otherwise the
	 * first checked observation is selected and revealed. The code is returned so each caller can
	 * decide how to go on.
	 */
	private int editSelections() {
		int rc = 0;

		rc = obseditor.doEdits(reqaction);
		if (rc < 0) {
			showMessage(obseditor.msgtype, apaRequestTitle, obseditor.msgstr);
		} else {
			if (CorePlugin.getDefault().selobservations.size() > 0)  treeViewer.setSelection(new StructuredSelection(CorePlugin.getDefault().selobservations.get(0)), true);
		}

		return rc;
	}

	private void showMessage(String msgtype, String title, String message) {
		// Only a type equal to "E", ignoring case, opens an error dialog; any other value opens an
		// information dialog.
		if (msgtype.equalsIgnoreCase("E")) {     //$NON-NLS-1$
			CorePlugin.getDefault().getWorkbench().getDisplay();
			// Display.getCurrent() is non-null only on the UI thread, so callers must be on it;
			// every caller here runs inside an action or an asyncExec or syncExec runnable.
			MessageDialog.openError(Display.getCurrent().getActiveShell(), title, message);

		} else {
			CorePlugin.getDefault().getWorkbench().getDisplay();
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, message);
		}

	}

	/**
	 * Recursively uncheck all nodes of the given items
	 */

	private void clearSelections(TreeItem[] items)  {
		// Children are read before the parent is unchecked, and the method recurses into them, so
		// items at every depth are cleared.
		for (int i=0; i<items.length; i++) {
			TreeItem[] childitems = items[i].getItems();
			items[i].setChecked(false);
			if (childitems.length > 0) clearSelections(childitems);
		}
	}

	/**
	 * Adds a checked row's model to the shared list unless a model with the same request number is
	 * already there.
	 */
	private void doCheckedObs(TreeItem item) {
		ObservationsModel obs = (ObservationsModel) item.getData();

		// add the checked item only once
		for (int j=0; j<CorePlugin.getDefault().selobservations.size(); j++) {
			// reqnum is an Integer, so Objects.equals compares values and also copes with null,
			// where == would compare references.
			if (Objects.equals(CorePlugin.getDefault().selobservations.get(j).reqnum, obs.reqnum)) {
				return;
			}
		}

		CorePlugin.getDefault().selobservations.add(obs);
	}

	/**
	 * Same rebuild as the completion step of runObservationsJob, run on the UI thread against the
	 * model already loaded, without any download.
	 */
	private void refreshObs() {
		if (treeViewer.getControl().isDisposed() == false && CorePlugin.getDefault().session != null) {
			if (CorePlugin.getDefault().session.getReturnCode() == 0) {
				updatePartName();
				reqnum = 0;

				if (treeViewer.getInput() != null) {	// if model list is filled
					storeExpandTree();
				}

				if (CorePlugin.getDefault().getObservationsModel() == null) {
					treeViewer.setInput(null);
				} else {
					if (CorePlugin.getDefault().selobs != null) {
						reqnum = CorePlugin.getDefault().selobs.reqnum;
					}
					treeViewer.setInput(CorePlugin.getDefault().getObservationsModel());
				}
				getViewSite().getActionBars().getStatusLineManager().setMessage(getTotalStatus());

				// Initialize the detail view with the selected, first or last item in the tree
				TreeItem[] obsitems = treeViewer.getTree().getItems();
				if (obsitems.length > 0) {
					// Same fallback as in runObservationsJob: no selection, or a number no longer
					// loaded, picks the first top-level row.
					if ((reqnum <= 0) || (CorePlugin.getDefault().observationId.indexOf(reqnum) < 0))
						reqnum = new Integer(((ObservationsModel)obsitems[0].getData()).reqnum);
					ObservationsModel observation;
					try {
						observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(reqnum));
					} catch (Exception ex) {
						// If the lookup throws, the last child of the first observation is
						// selected; with five children that is index 4. This fallback needs that
						// observation to have at least one child.
						int obslen = (CorePlugin.getDefault().observations.get(0).getChildren().size()-1);
						observation = CorePlugin.getDefault().observations.get(0).getChildren().get(obslen);
					}
					treeViewer.setSelection(new StructuredSelection(observation), true);
					CorePlugin.getDefault().selobs = observation;

					// set Property to initialize detail view
					CorePlugin.getDefault().getPreferenceStore().setValue("initDetail", "ObservationDetail"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// we have a successful download
			} else {
				updatePartName();
				treeViewer.setInput(CorePlugin.getDefault().getObservationsModel());
				showMessage(Messages.getString("ObservationsView.MessageDialog.infoMessage.GetObservationsFailed") + CorePlugin.getDefault().session.getReason());	//$NON-NLS-1$
				CorePlugin.getDefault().session.returnCode = 0;
				CorePlugin.getDefault().session.reasonCode = 0;
			}
		}
		if ( treeViewer.getInput() != null) { // if model list is filled
			restoreExpandTree();
		}
		updTagObservation();
		CorePlugin.getDefault().getPreferenceStore().setValue("obsLoaded", true); // all observations have been loaded //$NON-NLS-1$
		// The status line is repainted in a later UI cycle, after the new message has been set.
		Display.getDefault().asyncExec( new Runnable() {
			@Override
			public void run() {
				getViewSite().getActionBars().getStatusLineManager().update(true);
			}
		});

	}

	// for each selected obs, ask for the save file name if needed
	// handle variance and mass reports by combining multiple obs into a single report request
	private void doAllReportsDownload() {
		// Collects save files and extra data set names for the checked observations into a new
		// ObservationReports, then starts the ping that leads to the download.
		obsrpts = new ObservationReports();

		// The format is copied onto the report object, which runGetAllObsReports reads again
		// later.
		obsrpts.rptformat = this.rptformat;

		saveReportFnames = new ArrayList<String>();
		String saveReportFname = ""; //$NON-NLS-1$
		for (int i=0; i<CorePlugin.getDefault().selobservations.size(); i++) {
			// Request the save file for this observation
			if (rptformat.equals("XML") | //$NON-NLS-1$
					rptformat.equals("JSON") | //$NON-NLS-1$
					rptformat.equals("PDF")) { //$NON-NLS-1$
				// One save dialog per observation, except for combined reports, which ask only
				// when i is 0; for example a variance over three checked rows asks once, and
				// saveReportFnames holds one name.
				if (i<=0 | !(reqaction.equals(constants.ACTION_VARIANCE) |
						reqaction.equals(constants.ACTION_CICSMASS) |
						reqaction.equals(constants.ACTION_IMSMASS) |
						reqaction.equals(constants.ACTION_DB2PROC))) {

					saveReportFname = ""; //$NON-NLS-1$
					File saveReportFile = getSaveReportFile(CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobservations.get(i).reqnum), "", rptformat); //$NON-NLS-1$
					if (saveReportFile != null) {
						// Creates the chosen folder path before any report is written into it.
						saveReportFile.getParentFile().mkdirs();
						saveReportFname = saveReportFile.getPath();
					}
					// A cancelled dialog stores "", so the indexes still match the checked list
					// and runGetAllObsReports skips those rows.
					saveReportFnames.add(saveReportFname);
				}
			}
			// For combined reports, capture additional dsns to be processed
			// with the first dsn in the list
			if ((reqaction.equals(constants.ACTION_VARIANCE) & i > 0)) {
				// Rows after the first add their data set name to the list for their report kind:
				// variance uses variancedsns, while CICS mass, IMS mass and Db2 proc share
				// multiaddrdsns.
				obsrpts.variancedsns.add(CorePlugin.getDefault().selobservations.get(i).dsname);
			} else if ((reqaction.equals(constants.ACTION_CICSMASS) & i > 0)) {
				obsrpts.multiaddrdsns.add(CorePlugin.getDefault().selobservations.get(i).dsname);
			} else if ((reqaction.equals(constants.ACTION_IMSMASS) & i > 0)) {
				obsrpts.multiaddrdsns.add(CorePlugin.getDefault().selobservations.get(i).dsname);
			} else if ((reqaction.equals(constants.ACTION_DB2PROC) & i > 0)) {
				obsrpts.multiaddrdsns.add(CorePlugin.getDefault().selobservations.get(i).dsname);
			}
		}
		// Save dialogs are answered on the UI thread before the ping job starts.
		runReportsPing();
	}

	/**
	 * Asks for a file to save one report, repeating while the user declines to overwrite an
	 * existing file; returns null when the dialog is cancelled.
	 */
	private File getSaveReportFile(String sreqnum, String rptid, String rptformat) {
		Shell shell = treeViewer.getControl().getShell();

		boolean runSaveDialog = true;
		String titleText = Messages.getString("ObservationsView.Dialog.Text.SaveReport"); //$NON-NLS-1$
		// The #rptformat placeholder in the localized title is replaced by the format in upper
		// case.
		titleText = titleText.replace("#rptformat", rptformat.toUpperCase()); //$NON-NLS-1$
		// Default name: product prefix, STC and request number, then the report id if there is
		// one, then the format as extension; for example request 42 as PDF on STC S1 gives
		// "<prefix>_S1_42.PDF".
		String filename = CorePlugin.getDefault().productextension.getProductPrefix() + "_" + CorePlugin.getDefault().activeStc + "_" + sreqnum; //$NON-NLS-1$ //$NON-NLS-2$

		if (rptid.length() > 0) {
			filename = filename + "_" + rptid;		//$NON-NLS-1$
		}

		filename = filename + "." + rptformat;		//$NON-NLS-1$ 

		File file = null;
		FileDialog dialog = null;
		// A new FileDialog is built on each pass, because a declined overwrite discards the
		// previous one.
		while (runSaveDialog) {

			dialog = new FileDialog(shell, SWT.SAVE);    
			dialog.setFilterNames(new String[] {rptformat.toUpperCase() + " Documents (*." + rptformat + ")", "All Files (*.*)" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			dialog.setFilterExtensions(new String[] {"*." + rptformat, "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
			dialog.setFilterPath(CorePlugin.getDefault().getPreferenceStore().getString("saveReportPath")); //$NON-NLS-1$
			dialog.setFileName(filename);
			dialog.setText(titleText);
			// open returns the full chosen path, or null on cancel; that path also becomes the
			// default name if the loop asks again.
			filename = dialog.open();
			if (filename != null) {
				file = new File(filename);
				if (file.exists()) {
					if (MessageDialog.openConfirm(shell, Messages.getString("ObservationsView.ConfirmDialog.ConfirmTitle.ReplaceFile"), Messages.getString("ObservationsView.ConfirmDialog.ConfirmMessage.Replace") + filename + "?")) {  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						runSaveDialog = false;
					} else {
						// ask again for another file
						file = null;
						dialog = null;
					}
				} else  {
					runSaveDialog = false;
				}
			} else {
				runSaveDialog = false;
			}
		}
		// dialog is non-null here, because the loop ends only right after open on the current
		// dialog; the folder last browsed is saved as the next default.
		CorePlugin.getDefault().getPreferenceStore().setValue("saveReportPath", dialog.getFilterPath()); //$NON-NLS-1$

		dialog = null;
		return file;
	} 

	// Ping the remote system, then download the reports of the selected observations
	public void runReportsPing() {
		// Always pings, whatever the data source, and starts the download job only when both the
		// session and the ping report 0.
		Job job0 = new Job(Messages.getString("ObservationsView.Job.Title.PingApa")) {  //$NON-NLS-1$
			@Override
			public IStatus run(IProgressMonitor monitor) {
				// The monitor is stored on the session so that the session calls made during the
				// ping can report progress to it.
				CorePlugin.getDefault().session.monitor = monitor;
				monitor.beginTask(Messages.getString("ObservationsView.Job.Monitor.Ping"), 100);     //$NON-NLS-1$
				zosconnect.pingZos(monitor);
				monitor.done();
				if (zosconnect.getConnectRc()!=0) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};

		job0.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("ReportsView Ping Job completed successfully");   //$NON-NLS-1$
				}
				else {
					System.out.println("ReportsView Ping Job did not complete successfully");   //$NON-NLS-1$
				}

				Display.getDefault().asyncExec( new Runnable() {  
					@Override
					public void run() {
						System.out.println("ReportsView Ping rc is " + zosconnect.getConnectRc());    //$NON-NLS-1$
						// A session failure is reported before the ping result is looked at.
						if (CorePlugin.getDefault().session.getReturnCode() != 0) {
							showMessage("info", Messages.getString("ObservationsView.MessageDialog.infoTitle.ReportsDownload"), Messages.getString("ObservationsView.MessageDialog.errorMessage.DownloadFailed") + CorePlugin.getDefault().session.getReason());     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						} else if (zosconnect.getConnectRc()==0) {
							runGetAllObsReports();
						} else {
							showMessage("info", Messages.getString("ObservationsView.MessageDialog.infoTitle.Zos") + CorePlugin.getDefault().productextension.getProductName() + Messages.getString("ObservationsView.MessageDialog.infoMessage.ConnectionLost"), Messages.getString("ObservationsView.MessageDialog.infoMessage.RemoteConnectionLost") + Messages.getString("ObservationsView.MessageDialog.infoMessage.ReConnect"));     //$NON-NLS-1$ //$NON-NLS-2$
							zosconnect.setConnectLocal();
						}
					}
				});
			}
		});
		job0.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job0.schedule();

	}

	private void runGetAllObsReports() {
		// Message and error state is reset here, on the UI thread, before the download job is
		// scheduled.
		selrptobs = null;
		rptmsgs = "";        //$NON-NLS-1$
		rptimsgs = "";        //$NON-NLS-1$
		rptmsgscnt = 0;

		Job downloadJob = new Job(Messages.getString("ObservationsView.Job.Title.DownloadingReports")) {  //$NON-NLS-1$
			public IStatus run(IProgressMonitor monitor)  {
				CorePlugin.getDefault().session.monitor = monitor;
				// Takes a copy of the checked list, so clearing it later does not disturb this
				// loop.
				selobservations = null;
				selobservations = new ArrayList<ObservationsModel>();
				for (int i=0; i<CorePlugin.getDefault().selobservations.size(); i++) {
					selobservations.add(CorePlugin.getDefault().selobservations.get(i));
				}
				String sreqnum = "";
				int totrpt = selobservations.size();

				for (int i=0; i<selobservations.size(); i++) {

					rptobs = selobservations.get(i);
					obsrpts.obs = rptobs;

					sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(rptobs.reqnum);

					// A row without a data set name has no reports. It is listed in rptimsgs
					// unless this is a tree-reports run, where such rows are expected.
					if (obsrpts.obs.dsname.length() <= 0) {
						// Tree reports select only those obs with a dsname
						if (!reqaction.equals(constants.ACTION_TREEREPORTS)) {
							rptimsgs = rptimsgs + Messages.getString("ObservationsView.ErrorMessage.ReportsDownloadNoReports") + sreqnum + "\n";		 //$NON-NLS-1$ //$NON-NLS-2$
						}
					} else {

						if (rptformat.equals("XML") | //$NON-NLS-1$
								rptformat.equals("JSON") | //$NON-NLS-1$
								rptformat.equals("PDF")) { //$NON-NLS-1$
							// Combined reports have one name for all rows, so the index is clamped
							// to the last entry; with one name, rows 0, 1 and 2 all use index 0.
							// An empty name means the save was cancelled, and the row is skipped.
							if (saveReportFnames.get(Math.min(i, saveReportFnames.size() - 1)).length() > 0){
								obsrpts.saveReportFname = saveReportFnames.get(Math.min(i, saveReportFnames.size() - 1));
							} else continue;
						}

						// For file formats, any workflow left open for this request is closed
						// before a new download starts.
						if ((obsrpts.rptformat.equals("XML") | //$NON-NLS-1$
								rptformat.equals("JSON") | //$NON-NLS-1$
								rptformat.equals("PDF"))) { //$NON-NLS-1$
							// close the workflow if iterating multiple obs
							obsrpts.runCloseObsReports(sreqnum, monitor);
						}

						int currpt = i+1;

						// Combined reports are processed only once, so the total shown in the
						// progress text is 1.
						if (reqaction.equals(constants.ACTION_VARIANCE) |
								reqaction.equals(constants.ACTION_CICSMASS) |
								reqaction.equals(constants.ACTION_IMSMASS) |
								reqaction.equals(constants.ACTION_DB2PROC)) {
							// only process once for combined reports
							totrpt = 1;
						}

						monitor.beginTask(Messages.getString("ObservationsView.Job.Monitor.Downloading") + currpt + Messages.getString("ObservationsView.Job.Monitor.Of") + totrpt + Messages.getString("ObservationsView.Job.Monitor.ReportsForObservation") + sreqnum + " ...", 100);			//$NON-NLS-1$ //$NON-NLS-2$       //$NON-NLS-3$ //$NON-NLS-4$

						// For each request the cookie is fetched, control cards are built from
						// selreports, and the remote reports are parsed; the session return code
						// afterwards is this request's result.
						obsrpts.cookie = obsrpts.getCookie(sreqnum, monitor);

						obsrpts.buildControlCards(selreports);
						obsrpts.parseRemoteReports(monitor, sreqnum);
						obsrpts.getobsrc = CorePlugin.getDefault().session.getReturnCode();
						// -98 counts as success here. Any other nonzero code is logged and
						// counted, but only the first 20 messages are kept for the final dialog.
						if (obsrpts.getobsrc != 0 & obsrpts.getobsrc != -98) {
							setName("");		 //$NON-NLS-1$

							obsrpts.getobsrsn = CorePlugin.getDefault().session.getReason();
							// A reason that starts with the product id is cut after its first
							// space, so only the text after the id is shown.
							if (obsrpts.getobsrsn.startsWith(CorePlugin.getDefault().productextension.getZosProductId())) obsrpts.getobsrsn = obsrpts.getobsrsn.substring(obsrpts.getobsrsn.indexOf(" ")+1, obsrpts.getobsrsn.length()); //$NON-NLS-1$

							rptmsgscnt++;
							String logstr = sreqnum + " - error rc: " + obsrpts.getobsrc + ", error reason: " + obsrpts.getobsrsn + "\n";	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							System.out.println("ObservationReports - runGetAllObsReports:  " + logstr);     //$NON-NLS-1$
							CorePlugin.getDefault().log.error(logstr);
							if (rptmsgscnt <=20) rptmsgs = rptmsgs + logstr;

							obsrpts.runCloseObsReports(sreqnum, monitor);	// close the workflow 
							// stop if giving up is requested
							if (obsrpts.getobsrc == -99 | obsrpts.getobsrc >= 1000) {
								return Status.CANCEL_STATUS;	// Status that we didn't finish
							}
						} else {
							// merge the saved dsns of combined reports
							if (obsrpts.multiaddrdsns.size() > 0) {
								obsrpts.persistDsns("multiaddrdsns"); //$NON-NLS-1$
							} else if (obsrpts.variancedsns.size() > 0) {
								obsrpts.persistDsns("variancedsns"); //$NON-NLS-1$
							}
							
							// PVML marks the observation as having reports. File formats are
							// launched only when launchXml or launchPdf is set.
							if (rptformat.equals("PVML")) { //$NON-NLS-1$
								// set reports available flag
								ObservationsModel observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(rptobs.reqnum));
								observation.setReportsAvail(true);
							} else {
								if (CorePlugin.getDefault().getPreferenceStore().getBoolean("launchXml") | //$NON-NLS-1$
										CorePlugin.getDefault().getPreferenceStore().getBoolean("launchPdf")) { //$NON-NLS-1$
									obsrpts.runLaunchProgram();  // auto launch the file after save of transformed output
								}
							}

							// keep the data sets open after downloading PVML reports
							if (!(reqaction.equals(constants.ACTION_REPORTS) & obsrpts.rptformat.equals("PVML"))) { //$NON-NLS-1$
								// Every case except a plain PVML download closes the data sets;
								// tree reports close them with "*" for all requests at once.
								if (reqaction.equals(constants.ACTION_TREEREPORTS)) {
									obsrpts.runCloseObsReports( "*", monitor); //$NON-NLS-1$
								} else {
									obsrpts.runCloseObsReports( sreqnum, monitor);
								}
							}

							monitor.worked(100);

							// Cancel is checked after each finished request, not in the middle of
							// one.
							if (monitor.isCanceled()) {
								setName("");		 //$NON-NLS-1$
								return Status.CANCEL_STATUS;
							}

							// only process the first set of reports for combined reports
							if (reqaction.equals(constants.ACTION_VARIANCE) |
									reqaction.equals(constants.ACTION_CICSMASS) |
									reqaction.equals(constants.ACTION_IMSMASS) |
									reqaction.equals(constants.ACTION_DB2PROC)) {
								// Combined reports stop after the first processed row, and the
								// shared checked list is replaced with an empty one from this job
								// thread.
								CorePlugin.getDefault().selobservations = new ArrayList<ObservationsModel>();	// create an empty array list
								monitor.done();
								setName("");         //$NON-NLS-1$
								return Status.OK_STATUS;
							}
						}
					}
				}

				monitor.done();
				setName("");		 //$NON-NLS-1$
				return Status.OK_STATUS;
			}
		};

		downloadJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// syncExec keeps the job's done notification waiting until the UI updates have
				// finished.
				Display.getDefault().syncExec( new Runnable() {
					@Override
					public void run() {

						// PVML reports are read in ReportsView, which is opened first; focus then
						// returns to this view below.
						if (rptformat.equals("PVML")) { //$NON-NLS-1$
							try {

								getSite().getPage().showView("com.lanvovik.core.ReportsView"); //$NON-NLS-1$
							} catch (Exception ex) {
								System.out.println("ObservationsView, doReportingAction ex " + ex);   //$NON-NLS-1$
							}
						}

						// rptobs is the last row the job processed; it is selected before the
						// checks are cleared.
						ObservationsModel observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(rptobs.reqnum));
						treeViewer.setSelection(new StructuredSelection(observation), true);

						clearSelectionsAction.run(); // clear the checked objects
						treeViewer.refresh();

						try {
							getSite().getPage().showView(ObservationsView.ID);
						} catch (Exception ex) {
							System.out.println("ObservationsView, doReportingAction ex " + ex);   //$NON-NLS-1$
						}

						// A fatal code also disconnects through the connection extension after
						// showing the error.
						if (obsrpts.getobsrc == -99 | obsrpts.getobsrc >= 1000) {
							showMessage("E", Messages.getString("ObservationsView.MessageDialog.errorTitle.DownloadReports"), Messages.getString("ObservationsView.Action.DownloadReports") + Messages.getString("ObservationsView.MessageDialog.errorMessage.Failed") + obsrpts.getobsrsn);    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							CorePlugin.getDefault().connectionextension.disconnectZosJob();
							treeViewer.refresh();
						}

						// Up to 20 error lines are shown, followed by a pointer to the log, which
						// holds the full text.
						if (rptmsgscnt > 0) {
							showMessage("E", Messages.getString("ObservationsView.MessageDialog.errorTitle.DownloadReports"), rptmsgs + "Check log for details");    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							String logstr = "runGetAllObsReports:  Problems found downloading reports *** : \n" + rptmsgs;			 	//$NON-NLS-1$
							System.out.println("ObservationReports - " + logstr);    //$NON-NLS-1$
							CorePlugin.getDefault().log.error(logstr);
						}
						if (rptimsgs.length() > 0) {
							showMessage("I", Messages.getString("ObservationsView.MessageDialog.errorTitle.DownloadReports"), rptimsgs);    //$NON-NLS-1$ //$NON-NLS-2$
						}

					}
				});
			}
		});
		// Uses CorePlugin's own scheduling rule, not the workspace root. setUser shows the
		// progress to the user, and SHORT priority favours this job among waiting jobs.
		downloadJob.setRule(CorePlugin.getDefault().schedrule);
		downloadJob.setUser(true);
		downloadJob.setPriority(Job.SHORT);
		downloadJob.schedule();

	}

	/**
	 * Deletes the downloaded report files of each checked request from the local reports folder
	 * and clears its reports flag; no host call is made in this job.
	 */
	public void runDeleteObsReports() {

		Job deleteJob = new Job(Messages.getString("ObservationReports.Job.Title.DeletingReports")) {  //$NON-NLS-1$
			public IStatus run(IProgressMonitor monitor)  {

				CorePlugin.getDefault().session.monitor = monitor;

				String sreqnum = "";
				int reqcnt = CorePlugin.getDefault().selobservations.size();
				int curreq = 0;
				int reqnum = 0;

				// save the selections so we can refresh the selections after deleting each request
				selobservations = null;
				selobservations = new ArrayList<ObservationsModel>();
				for (int i=0; i<CorePlugin.getDefault().selobservations.size(); i++) {
					selobservations.add(CorePlugin.getDefault().selobservations.get(i));
				}
				for (int i=0; i<selobservations.size(); i++) {
					curreq++;
					rptobs = selobservations.get(i);
					reqnum = rptobs.reqnum;
					sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(rptobs.reqnum);

					monitor.beginTask(Messages.getString("ObservationReports.Job.Monitor.Deleting")	//$NON-NLS-1$
							+ curreq + Messages.getString("ReportsView.Job.Monitor.Of") + reqcnt //$NON-NLS-1$
							+ Messages.getString("ReportsView.Job.Monitor.ReportsForObservation") + reqnum + " ...", 100);		//$NON-NLS-1$	//$NON-NLS-2$

					try {
						// Same folder layout as the sticky notes path: data path, reports folder,
						// connection id, STC, request number and locale.
						File dir = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + CorePlugin.getDefault().activeStc + File.separator + reqnum + File.separator + Platform.getNL() + File.separator); //$NON-NLS-1$ //$NON-NLS-2$
						File[] files = dir.listFiles();
						if(files!=null) {
							for(int ii=0; ii<files.length; ii++) {
								// Only files directly in the folder are deleted; File.delete on
								// the folder then succeeds only if it has become empty.
								files[ii].delete();
							} 
							dir.delete();
						}
					} catch (Exception e) {
						System.out.println(e.toString());
					}

					ObservationsModel observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(rptobs.reqnum));
					// The flag is cleared even when the folder did not exist, so the tree no
					// longer shows reports for this request.
					observation.setReportsAvail(false);

					monitor.worked(100);

					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
				}

				monitor.done();
				return Status.OK_STATUS;
			}
		}; 

		deleteJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				boolean rc = event.getResult().isOK();

				Display.getDefault().syncExec( new Runnable() {
					@Override
					public void run() {
						// Return code 0 or -99 counts as success; rptobs is the last request
						// processed.
						if (CorePlugin.getDefault().session.getReturnCode() == 0 | CorePlugin.getDefault().session.getReturnCode() == -99) {
							// Re-select the observation
							treeViewer.setSelection(new StructuredSelection(rptobs), true);
							clearSelectionsAction.run();
							treeViewer.refresh();
						} else {
							showMessage("error", Messages.getString("ObservationReports.MessageDialog.errorTitle.DeleteReports"), Messages.getString("ObservationReports.MessageDialog.errorMessage.ReportsDeleteFor") + rptobs.reqnum + Messages.getString("ObservationReports.MessageDialog.errorMessage.ReportsDeleteFailed") + CorePlugin.getDefault().session.getReason() ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							String logstr = "runDeleteObsReports:  Reports Delete for " + rptobs.reqnum + " failed.  " + CorePlugin.getDefault().session.getReason();			 //$NON-NLS-1$ //$NON-NLS-2$
							System.out.println("ObservationReports - " + logstr); //$NON-NLS-1$
							CorePlugin.getDefault().log.debug(logstr);
						}
					}
				});
			}
		});
		deleteJob.schedule();	
	}
	
	/**
	 * Iterates by index over the same list it appends to, so descendants added for one row are
	 * visited as well; chkSelChildObs keeps any request from being added twice.
	 */
	public void selectObsChildren() {
		List<ObservationsModel> selobslist = CorePlugin.getDefault().selobservations;
		for  (int i = 0; i<selobslist.size(); i++) {
			ObservationsModel obs = selobslist.get(i);
			if (obs.getChildren().size() > 0)	selectObsChild( obs.reqnum, 0);
		}
	}

	/**
	 * Depth-first walk below req, adding each descendant that has a data set name and is not
	 * already checked; level grows by one per generation.
	 */
	private void selectObsChild(int req, int level) {
		ObservationsModel obs = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(req));
		List<ObservationsModel> obschildren = obs.getChildren();
		for  (int i = 0; i < obschildren.size(); i++) {
			ObservationsModel obschild = obschildren.get(i);
			// only add children to the selected list if it has a dsn and has not already been selected
			if (obschild.dsname.length() > 0 && chkSelChildObs(obschild.reqnum)) {
				// Added to the shared checked list itself, so the report download and the final
				// uncheck both cover these rows.
				CorePlugin.getDefault().selobservations.add(obschild);
			}
			if (obschild.getChildren().size() > 0)
				selectObsChild(obschild.reqnum, level + 1);
		}
	}
	
	private boolean chkSelChildObs(int reqnum) {
		// check if the observation is already in the selected list
		boolean selectobs = true;
		for (int j=0; j<CorePlugin.getDefault().selobservations.size(); j++) {
			// The Integer field is unboxed against the int parameter, so this compares values.
			if (CorePlugin.getDefault().selobservations.get(j).reqnum == reqnum) {
				return false;
			}
		}
		return selectobs;
	}
	
	/**
	 * Skips the ping and the detail fetch: one blank ObservationDetail carrying the current reqnum
	 * in ireqnum (0 from both template entries) goes straight to doApaRequest, where doAction
	 * opens NewObservationDialog.
	 */
	private void loadTemplate() {
		ObservationDetail obsdetail = new ObservationDetail();
		obsdetails = new ArrayList<ObservationDetail>();
		reqnums = new ArrayList<Integer>();
		selreqnums = new ArrayList<Integer>();

		obsdetail.ireqnum = reqnum;
		selreqnums.add(reqnum);
		reqnums.add(reqnum);
		obsdetails.add(obsdetail);			
		doApaRequest();
	}

	/**
	 * colidx is the id's position in obscolsarr. It selects the header text, the pixel width, the
	 * weight that TreeColumnLayout uses to share out space, and the sorter for the column.
	 */
	private void addObsColumn(int colidx, String colid) {
		column = new TreeColumn(treeViewer.getTree(), SWT.NONE);
		column.setResizable(true);
		column.setText(obscolstextarr[colidx]);
		column.setToolTipText(obscolstextarr[colidx]);

		// The request number column is the one column not made moveable.
		if (colidx==0) {
			column.setWidth(175);
			tableLayout.setColumnData(column, new ColumnWeightData(10));
			reqnumSorter = new ColumnSorter(treeViewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					// Top level requests are sorted by number, sub-requests keep their position
					if (((ObservationsModel)e1).reqlink <= 0) {
						// Only e1's reqlink is tested. Under DESC, 10 against 12 gives -1, turned
						// into 1, so 12 comes first.
						return ((ObservationsModel)e1).reqnum.compareTo(((ObservationsModel)e2).reqnum);
					} else {
						return 0;
					}
				}
			};
		} else if (colidx==1) {
			// The reports column shows an icon instead of header text.
			column.setText(""); //$NON-NLS-1$
			column.setWidth(25);
			tableLayout.setColumnData(column, new ColumnWeightData(3));
			column.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/msBlue14x14.gif").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
			reportsSorter = new ColumnSorter(treeViewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					// Orders rows by their reportsDownloaded value, using its natural ordering.
					return ((ObservationsModel)e1).reportsDownloaded.compareTo(((ObservationsModel)e2).reportsDownloaded);
				}
			};

		} else if (colidx==2) {
			column.setMoveable(true);
			column.setWidth(65);
			tableLayout.setColumnData(column, new ColumnWeightData(8));
			ownedbySorter = new ColumnSorter(treeViewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return((ObservationsModel)e1).ownedby.compareToIgnoreCase(((ObservationsModel)e2).ownedby);
				}
			};
		} else if (colidx==3) {
			column.setMoveable(true);
			column.setWidth(150);
			tableLayout.setColumnData(column, new ColumnWeightData(18));
			descriptionSorter = new ColumnSorter(treeViewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return((ObservationsModel)e1).description.compareToIgnoreCase(((ObservationsModel)e2).description);
				}
			};
		} else if (colidx==4) {
			column.setMoveable(true);
			column.setWidth(65);
			tableLayout.setColumnData(column, new ColumnWeightData(9));
			jobnameSorter = new ColumnSorter(treeViewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ObservationsModel)e1).jobname.compareToIgnoreCase(((ObservationsModel)e2).jobname);
				}
			};
		} else if (colidx==5) {
			column.setMoveable(true);
			column.setWidth(125);
			tableLayout.setColumnData(column, new ColumnWeightData(14));
			datetimeSorter = new ColumnSorter(treeViewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					// Key is the date and time in yyyymmddhhmm form, a space, then the formatted
					// request number. The date part comes first, so string order follows time, and
					// requests in the same minute are ordered by the number text.
					String key1 = CorePlugin.getDefault().constants.yyyymmddhhmm.format(((ObservationsModel)e1).getSessionDateTime()).toString() + " " + CorePlugin.getDefault().constants.reqdecfmt.format(((ObservationsModel)e1).reqnum); //$NON-NLS-1$
					String key2 = CorePlugin.getDefault().constants.yyyymmddhhmm.format(((ObservationsModel)e2).getSessionDateTime()).toString() + " " + CorePlugin.getDefault().constants.reqdecfmt.format(((ObservationsModel)e2).reqnum); //$NON-NLS-1$

					return key1.compareTo(key2);
				}
			};
		} else if (colidx==6) {
			column.setMoveable(true);
			column.setAlignment(SWT.RIGHT);
			column.setWidth(55);
			tableLayout.setColumnData(column, new ColumnWeightData(8));
			samplesSorter = new ColumnSorter(treeViewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ObservationsModel)e1).r02Samples.compareTo(((ObservationsModel)e2).r02Samples);
				}
			};

		} else if (colidx==7) {
			column.setMoveable(true);
			column.setWidth(50);
			tableLayout.setColumnData(column, new ColumnWeightData(8));
			statusSorter = new ColumnSorter(treeViewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ObservationsModel)e1).statusShort.compareToIgnoreCase(((ObservationsModel)e2).statusShort);
				}
			};

		} else if (colidx==8) {
			column.setMoveable(true);
			column.setWidth(65);
			tableLayout.setColumnData(column, new ColumnWeightData(8));
			deletedaysSorter = new ColumnSorter(treeViewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					// A missing deleteDays value sorts as 0.
					Integer d1 = ((ObservationsModel)e1).deleteDays;
					if (d1 == null) d1=0;
					Integer d2 = ((ObservationsModel)e2).deleteDays;
					if (d2 == null) d2=0;
					return d1.compareTo(d2);
				}
			};
		} else if (colidx==9) {
			column.setMoveable(true);
			column.setWidth(50);
			tableLayout.setColumnData(column, new ColumnWeightData(6));
			systemSorter = new ColumnSorter(treeViewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ObservationsModel)e1).system.compareToIgnoreCase(((ObservationsModel)e2).system);
				}
			};
		} else if (colidx==10) {
			column.setMoveable(true);
			column.setAlignment(SWT.RIGHT);
			column.setWidth(65);
			tableLayout.setColumnData(column, new ColumnWeightData(8));
			durationSorter = new ColumnSorter(treeViewer, column) {
				@Override
				protected int doCompare(Viewer v, Object e1, Object e2) {
					// Duration in seconds, minutes times 60 plus seconds; for example 2 min 30 s
					// gives 150.0, and a row without a duration counts as 0.
					Double d1 = (double) 0;
					if (((ObservationsModel)e1).getSessionDuration()!= null) {
						d1 = ((ObservationsModel)e1).getSessionDurationMin()*60L + ((ObservationsModel)e1).getSessionDurationSec();
					}
					Double d2 = (double) 0;
					if (((ObservationsModel)e2).getSessionDuration()!= null) {
						d2 = ((ObservationsModel)e2).getSessionDurationMin()*60L + ((ObservationsModel)e2).getSessionDurationSec();
					}
					return d1.compareTo(d2);
				}
			};
		}
	}
}
