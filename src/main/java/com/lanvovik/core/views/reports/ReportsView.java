/*
 * Shows, as a checkable tree, the reports available for the observation held in CorePlugin.selobs.
 * The tree is built from the plugin's reportsdoc XML and includes only reports whose base text
 * file exists on local disk. Checked report items collect in selreports, and the toolbar,
 * pull-down and context-menu actions all work from that list: they open report text views, edit
 * options or sticky notes, or download reports in one of four formats. A download runs as two
 * chained background jobs, a connection ping and then the download, and each hands its result back
 * to the UI thread through Display. The view also reacts to selections in observation views and to
 * preference keys used as signals; getReportsModel rebuilds the plugin's shared reports and
 * reportId lists, which those handlers index into.
 */
package com.lanvovik.core.views.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.reports.ObservationReports;
import com.lanvovik.core.dialogs.StickyNotesDialog;
import com.lanvovik.core.dialogs.reports.ReportOptionsDialog;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.internal.VersionCompatibilityExtension;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.models.ReportsModel;
import com.lanvovik.core.views.ObservationsView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implementing ISelectionListener lets the workbench selection service, registered in
 * createPartControl and removed in dispose, deliver other parts' selections to selectionChanged.
 */
public class ReportsView extends ViewPart implements ISelectionListener {
	
	private VersionCompatibilityExtension compat = new VersionCompatibilityExtension();	
	Constants constants = new Constants();
	Utilities util = new Utilities();
	ZosConnect zosconnect = new ZosConnect();
	/**
	 * Each download action replaces this object before scheduling the ping. The download job and
	 * its completion listener read this field rather than a local copy.
	 */
	ObservationReports obsrpts;
	/**
	 * Validates the checked reports before a download or dialog. When a check fails, its msgtype
	 * and msgstr fields supply the severity and text passed to showMessage.
	 */
	ReportEditor rpteditor = new ReportEditor();

	/**
	 * Built in createPartControl only when an observation is already selected; otherwise the
	 * viewer starts with a null input.
	 */
	private ReportsModel reportsmodel = null;
	private Tree tree;
	private TreeViewer viewer;
	public final static String ID = "com.lanvovik.core.ReportsView"; //$NON-NLS-1$
	/**
	 * Running position counter passed to every ReportsModel that getReportNodes creates. Nothing
	 * shown resets it, so it keeps increasing across model rebuilds.
	 */
	private int nodecnt = 0;

	private DrillDownAdapter drillDownAdapter;
	private Action expandAllAction;
	private Action collapseAllAction;

	private Action webBrowserAction;
	private Action birtViewerAction;
	private Action exportPdfAction;
	private Action exportDocAction;
	private Action exportPptAction;
	private Action doubleClickAction;

	private Action downloadReportsAction;
	private Action downloadXmlAction;
	private Action downloadJsonAction;
	private Action downloadPdfAction;
	private Action stickyNotesAction;
	private Action reportOptionsAction;
	private Action viewReportAction;
	private Action selectionsAction;

	
    /**
     * Set to this in the constructor; selectionObservationsView reaches the workbench page through
     * it.
     */
    public ReportsView reportsview;
	public String rptreqnum = "";
	/**
	 * Request number of the last observation handled by selectionObservationsView. It starts at 0,
	 * so the first selection with a nonzero reqnum always runs that method.
	 */
	private int curreqnum;
	private boolean showoptions = false;
	/**
	 * Holds "PVML", "XML", "JSON" or "PDF", as set by the last download action. The background job
	 * and its done listener read it after the action returns.
	 */
	String rptformat = "";	
	String styleDelimiter1 = "[|]";
	/**
	 * The character class makes the pipe literal, so focusReport values split on each '|' rather
	 * than being treated as a regex alternation.
	 */
	Pattern s1 = Pattern.compile(styleDelimiter1);	
	private ObservationsModel rptobs;
	/**
	 * For XML, JSON and PDF downloads, this holds the single target path chosen in the save
	 * dialog; the job reads only index 0.
	 */
	private List<String> saveReportFnames = new ArrayList<String>();
	private List<ObservationsModel> selobservations = new ArrayList<ObservationsModel>();
	/**
	 * Report models the user has checked, in check order. Every report action iterates this list,
	 * and selectionsAction replaces it with an empty list when the actions finish.
	 */
	private List<ReportsModel> selreports = new ArrayList<ReportsModel>();
	private ReportsModel rptmodel;
	/**
	 * These two values are matched both against XML element names in getCategoryNodes and
	 * getReportNodes and against ReportsModel.elementtype in the tree listeners.
	 */
	private static final String REPORTSMODEL_ELEMENTTYPE_CATEGORY = "category";
	private static final String REPORTSMODEL_ELEMENTTYPE_REPORT = "report";
	/**
	 * Every download action sets this to ACTION_REPORTS, and the download job compares it with
	 * ACTION_REPORTS, ACTION_VARIANCE and ACTION_CICSMASS.
	 */
	private String reqaction = "";
	/**
	 * SWT.SHIFT while a Shift press is pending. The viewer selection listener clears it at the end
	 * of each selection event, so Shift affects only the next selection change.
	 */
	private int keycode = 0;

	/**
	 * Registers the preference and perspective listeners before the part has a site. An exception,
	 * such as a missing active window, is logged and swallowed, and reportsview then stays null.
	 */
	public ReportsView () {
	    try {
	    	// Field initializers run before the constructor body, so preferenceChangeListener and
	    	// perspectiveListener are already non-null when they are registered here.
	    	IEclipsePreferences preferencesI =  InstanceScope.INSTANCE.getNode("com.lanvovik.core");
			preferencesI.addPreferenceChangeListener(this.preferenceChangeListener);

			IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        	workbenchWindow.addPerspectiveListener(this.perspectiveListener);
        	
        	reportsview = this;
    	} catch (Exception ex) {
	       	String logstr = "class constructor:  Exception. "+ ex;
	    	System.out.println("ReportsView " + logstr);
	       	CorePlugin.getDefault().log.debug(logstr);
    	}
	    
	}

	/**
	 * The order matters here. The content and label providers and the input must be set before
	 * setDefaultSelected, which reads the created tree items. makeActions must run before the menu
	 * and toolbar methods, because they add the action fields it fills.
	 */
	public void createPartControl(Composite parent) {
	
		Composite composite = new Composite(parent, SWT.FILL);
 		GridLayout layout = new GridLayout(1, false);
		GridData gd4 = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
 		composite.setLayout(layout);
     	composite.setLayoutData(gd4);
 		

	    // SWT.CHECK gives each item a checkbox, which is how reports are marked. SWT.MULTI allows
	    // the range selections that the Shift handling turns into checks.
	    tree = new Tree(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK | SWT.FULL_SELECTION);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
	    tree.setLayoutData(gd);
	    tree.addSelectionListener(new SelectionListener () {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		
			// Both checkbox toggles and plain selections arrive here, and getChecked gives the
			// state after the click. Category items are unchecked at once and never enter
			// selreports. A checked report is added through doCheckedReport, which ignores
			// duplicates, and is then selected. An unchecked report is removed from the list.
			public void widgetSelected(SelectionEvent e) {
				TreeItem treeitem = (TreeItem)e.item;
				ReportsModel rptsmodel = (ReportsModel)treeitem.getData();
				if (treeitem.getChecked()) {  //the item has been selected
					if (rptsmodel.elementtype.equals(REPORTSMODEL_ELEMENTTYPE_CATEGORY)) {  //can only select reportid items
						((TreeItem)e.item).setChecked(false);
						return;
					} else {
						doCheckedReport(treeitem);
						viewer.setSelection(new StructuredSelection(rptsmodel), true);
					}
				} else {
					// List.remove compares with equals and leaves the list unchanged when the
					// model is not present.
					selreports.remove(rptsmodel);
				}
			}
	    });
		TableLayout tableLayout = new TableLayout();
		// Gives the single tree column weight 100 with a minimum width of 750 pixels.
		tableLayout.addColumnData(new ColumnWeightData(100, 750));
		tree.setLayout(tableLayout);
		viewer = new TreeViewer(tree);
        // getReportsModel builds file paths from selobs.reqnum, so the model can only be built
        // once an observation exists.
        if (CorePlugin.getDefault().selobs != null) {
      	  reportsmodel = getReportsModel();
        }

        
  
		// Level 2 shows the top-level category items together with their direct report children.
		viewer.setAutoExpandLevel(2);
		
		// The tree has one column, which the TableLayout set above sizes.
		new TreeColumn(tree, SWT.NONE);
		
		// If Shift was pressed just before this event, every selected report item that is not yet
		// checked is checked and passed to doCheckedReport. A Shift range selection therefore
		// marks every report in the range, while category items in the range stay unchecked.
		viewer.addSelectionChangedListener(new ISelectionChangedListener () {
		public void selectionChanged(SelectionChangedEvent event) {
			TreeItem[] selections = viewer.getTree().getSelection();
			for (int z=0; z<selections.length; z++) {
				if (keycode == SWT.SHIFT & ((ReportsModel)selections[z].getData()).elementtype.equals(REPORTSMODEL_ELEMENTTYPE_REPORT)) {
					if (!selections[z].getChecked()) {
						selections[z].setChecked(true);
						doCheckedReport(selections[z]);
					}
				}
			}
			// Cleared so that later mouse selections without Shift are not treated as range
			// marking.
			keycode = 0;  
		}
		});

		tree.addKeyListener(new KeyListener () {
		public void keyReleased(KeyEvent e) 
		{
		}
		public void keyPressed(KeyEvent e) 
		{
			if (e.keyCode == SWT.SHIFT) {
				// The key press is delivered before the selection event it causes, so the flag is
				// already set when the viewer listener runs.
				keycode = SWT.SHIFT;  //captured before selection event is fired - works to mark/unmark reports
			}

		}
	    });
		// Supplies the navigation actions that fillContextMenu adds to the context menu.
		drillDownAdapter = new DrillDownAdapter(viewer);
	    
		// Registers for selections from every part in the window; dispose removes this listener.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().addSelectionListener(this);
		
		viewer.setContentProvider(new ReportsViewContentProvider());
		viewer.setLabelProvider(new ReportsViewLabelProvider());
		viewer.setInput(reportsmodel);
	
	    // Runs after setInput, because it selects among the tree items that the input has just
	    // created.
	    setDefaultSelected();
			
        makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();
		// The part name includes the formatted request number, so it is set only when an
		// observation is selected.
		if (CorePlugin.getDefault().selobs != null) {
			setPartName(Messages.getString("ReportsView.View.Name.Reports") + CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum) + ")");
		}
		
		//set partproperty to update connection status icon
		CorePlugin.getDefault().connectionextension.setConnectionStatus(this.getViewSite());
	}
	
	/**
	 * Top-level items whose label starts with the expandReport preference followed by " -" are
	 * selected. Every other item is collapsed. For example, expandReport "C" matches a label "C -
	 * ...". If several items match, the last selection wins. If none match, the first item is
	 * selected and expanded. The method always ends by clearing the focusReport preference.
	 */
	private void setDefaultSelected() {
		//select the report named by the expandReport preference, otherwise select and expand the first item
	    boolean foundReport = false;
		TreeItem[] tvitems = viewer.getTree().getItems();
		for (int d=0; d<tvitems.length; d++) {
			if (tvitems[d].getText().startsWith(CorePlugin.getDefault().getPreferenceStore().getString("expandReport")+ " -")) {
				viewer.setSelection(new StructuredSelection(tvitems[d].getData()));
				foundReport = true;
    		} else {
    			tvitems[d].setExpanded(false);
     		}
		}
		if (tvitems.length > 0 & !foundReport) {
			viewer.setSelection(new StructuredSelection(tvitems[0].getData()));
			tvitems[0].setExpanded(true);
		}
		CorePlugin.getDefault().getPreferenceStore().setValue("focusReport", "");
	
	}

	/**
	 * The connection listener is created while the site is initialized, before createPartControl
	 * builds the tree.
	 */
	public void init(IViewSite site) throws PartInitException {
	    super.init(site);
	    
	    //create a connectionlistener to respond to zosconnect connection events
	    CorePlugin.getDefault().connectionextension.createConnectionListener();

	}

	/* 
	 * Return the connection part key supplied by the connection extension, used to
	 * show the connection status of this view.
	 * 
	 * All other requests go to the parent class
	 *
	 */
	public String getPartProperty(String key)
	{
		String partkey = CorePlugin.getDefault().connectionextension.getConnectionPartKey(key);

		// An empty result means the connection extension does not handle this key, so the
		// workbench's normal part property lookup applies.
		if (partkey.length() > 0) {
			return partkey; 
		}
		
		return super.getPartProperty(key);
	}
	
	/**
	 * setRemoveAllWhenShown empties the menu before each showing, and fillContextMenu then refills
	 * it, so the menu always reflects the current selreports. Registering the manager with the
	 * site lets other plug-ins contribute at the "additions" separator.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ReportsView.this.fillContextMenu(manager);					
			}					
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}


	/**
	 * The view's pull-down menu offers only the four download actions, each followed by a
	 * separator except the last.
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(downloadReportsAction);
		manager.add(new Separator());
		manager.add(downloadXmlAction);
		manager.add(new Separator());
		manager.add(downloadJsonAction);
		manager.add(new Separator());
		manager.add(downloadPdfAction);
	}

	/**
	 * Shows nothing when no report is checked. Because the context menu shares its action objects
	 * with the toolbar and pull-down, the setText calls here also change the labels those
	 * contributions show from this point on.
	 */
	private void fillContextMenu(IMenuManager manager) {
		if (selreports.size() <= 0) {
			return;
		}
		manager.add(viewReportAction);	

		manager.add(new Separator());
		manager.add(reportOptionsAction);	
		manager.add(stickyNotesAction);	
		
		manager.add(new Separator());
		manager.add(downloadReportsAction);
		downloadReportsAction.setText(Messages.getString("ReportsView.Action.Download") + Messages.getString("ReportsView.Action.Report"));	
		manager.add(downloadXmlAction);
		downloadXmlAction.setText(Messages.getString("ReportsView.Action.Download") + Messages.getString("ReportsView.Action.Xml"));
		manager.add(downloadJsonAction);
		downloadJsonAction.setText(Messages.getString("ReportsView.Action.Download") + Messages.getString("ReportsView.Action.Json"));
		manager.add(downloadPdfAction);
		downloadPdfAction.setText(Messages.getString("ReportsView.Action.Download") + Messages.getString("ReportsView.Action.Pdf"));
		
		manager.add(new Separator());
		manager.add(selectionsAction);

		
		
		drillDownAdapter.addNavigationActions(manager);
		
		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions"));
	}
	
	/**
	 * The toolbar has the same report actions as the context menu plus expand and collapse.
	 * selectionsAction appears as a drop-down because of its menu creator.
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		
		manager.add(viewReportAction);	

		manager.add(reportOptionsAction);	
		manager.add(stickyNotesAction);
		

		manager.add(new Separator());
		manager.add(downloadReportsAction);
		manager.add(downloadXmlAction);
		manager.add(downloadJsonAction);
		manager.add(downloadPdfAction);
		
		manager.add(new Separator());
		manager.add(selectionsAction);

		
		
		manager.add(new Separator());
		manager.add(expandAllAction);
		manager.add(collapseAllAction);
	}

	/**
	 * A double click opens only report elements, and it never changes selreports or checkbox
	 * state. Double-clicking a category does nothing.
	 */
	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
        		ISelection selection = event.getSelection();
			    Object obj = ((IStructuredSelection) selection).getFirstElement();
                ReportsModel rptsmodel = (ReportsModel)obj;
                if (rptsmodel.elementtype.equals(REPORTSMODEL_ELEMENTTYPE_REPORT)) {
					showTextReport(rptsmodel);
                }
			}
		});
	}

	/**
	 * Creates every Action field. Each report action iterates selreports, validates through
	 * rpteditor, and usually ends by running selectionsAction to clear the checks.
	 */
	private void makeActions() {
		expandAllAction = new Action() {
			public void run() {
				viewer.expandAll();
			}
		};
		
		expandAllAction.setText(Messages.getString("ReportsView.Action.ExpandAll"));
		expandAllAction.setToolTipText(Messages.getString("ReportsView.Tooltip.ExpandAll"));
		expandAllAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/expandall.gif"));
		expandAllAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/dlcl16/expandall.gif"));
		

		collapseAllAction = new Action() {
			public void run() {
				viewer.collapseAll();
			}
		};
		collapseAllAction.setText(Messages.getString("ReportsView.Action.CollapseAll"));
		collapseAllAction.setToolTipText(Messages.getString("ReportsView.Tooltip.CollapseAll"));
		collapseAllAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/collapseall.gif"));
		collapseAllAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/dlcl16/collapseall.gif"));
		

		// Text-format download. It validates the checked reports and stops with a message on a
		// negative rc. There is no save dialog, and when the job succeeds, its done listener opens
		// each checked report in a text view.
		downloadReportsAction = new Action() {
			public void run() {
				int rc = 0;
				rptformat = "PVML";
				rc = rpteditor.doSelObsReportEdits(selreports, rptformat);
				if (rc < 0) {
					showMessage(rpteditor.msgtype, Messages.getString("ReportsView.Action.DownloadReports"), rpteditor.msgstr);
	       	    	return;
				}

				reqaction = constants.ACTION_REPORTS; //reset the action on every run
				// A fresh ObservationReports for each run carries this run's format and state into
				// the ping and download jobs.
				obsrpts  = new ObservationReports();				
				obsrpts.rptformat = rptformat;

				runReportsPing();

			}
			
		};
		
		downloadReportsAction.setText(Messages.getString("ReportsView.Action.DownloadReports"));
		downloadReportsAction.setToolTipText(Messages.getString("ReportsView.Action.DownloadReports"));
		downloadReportsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/msBlue.gif"));
	
		

		
		// After validation, asks for a target file. Cancelling the dialog leaves the name empty,
		// and the action returns before any connection work starts.
		downloadXmlAction = new Action() {
			public void run() {
				int rc = 0;
				rptformat = "XML";
				rc = rpteditor.doSelObsReportEdits(selreports, rptformat);
				if (rc < 0) {
					showMessage(rpteditor.msgtype, Messages.getString("ReportsView.Action.DownloadXml"), rpteditor.msgstr);
	       	    	return;
				}
		
				reqaction = constants.ACTION_REPORTS; //reset the action on every run
				obsrpts  = new ObservationReports();				
				obsrpts.rptformat = rptformat;
				
				saveReportFnames = new ArrayList<String>();
													
				//get the name of the file for saving (downloading) selected reports
				String saveReportFname = "";
				// The empty report id makes the suggested name cover the whole observation rather
				// than one report; getSaveReportFile shows the resulting pattern.
				File saveReportFile = getSaveReportFile(CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum), "", rptformat);
				if (saveReportFile != null) {
					// Creates the chosen folder chain so the download can write the file there.
					saveReportFile.getParentFile().mkdirs();
					saveReportFname = saveReportFile.getPath();
				}
				if (saveReportFname.length() <= 0) {
					return;
				}
				
				// The list is reset a few lines above, so this path is its only entry, the one the
				// job reads at index 0.
				saveReportFnames.add(saveReportFname);

				runReportsPing();
				
			}
			
		};
		
		downloadXmlAction.setText(Messages.getString("ReportsView.Action.DownloadXml"));
		downloadXmlAction.setToolTipText(Messages.getString("ReportsView.Action.DownloadXml"));
		downloadXmlAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadXml.gif"));
	


		
		// Follows the same flow as downloadXmlAction, with rptformat JSON, a JSON save dialog and
		// its own message title.
		downloadJsonAction = new Action() {
			public void run() {
				int rc = 0;
				rptformat = "JSON";
				rc = rpteditor.doSelObsReportEdits(selreports, rptformat);
				if (rc < 0) {
					showMessage(rpteditor.msgtype, Messages.getString("ReportsView.Action.DownloadJson"), rpteditor.msgstr);
	       	    	return;
				}
				
				reqaction = constants.ACTION_REPORTS; //reset the action on every run
				obsrpts  = new ObservationReports();				
				obsrpts.rptformat = rptformat;
				
				saveReportFnames = new ArrayList<String>();
													
				//get the name of the file for saving (downloading) selected reports
				String saveReportFname = "";
				File saveReportFile = getSaveReportFile(CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum), "", rptformat);
				if (saveReportFile != null) {
					saveReportFile.getParentFile().mkdirs();
					saveReportFname = saveReportFile.getPath();
				}
				if (saveReportFname.length() <= 0) {
					return;
				}
				
				saveReportFnames.add(saveReportFname);

				runReportsPing();
				
			}
			
		};
		
		downloadJsonAction.setText(Messages.getString("ReportsView.Action.DownloadJson"));
		downloadJsonAction.setToolTipText(Messages.getString("ReportsView.Action.DownloadJson"));
		downloadJsonAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadJson.png"));

		


		
		// Follows the same flow as downloadXmlAction, with rptformat PDF, a PDF save dialog and
		// its own message title.
		downloadPdfAction = new Action() {
			public void run() {
				int rc = 0;
				rptformat = "PDF";
				rc = rpteditor.doSelObsReportEdits(selreports, rptformat);
				if (rc < 0) {
					showMessage(rpteditor.msgtype, Messages.getString("ReportsView.Action.DownloadPdf"), rpteditor.msgstr);
	       	    	return;
				}
				
				reqaction = constants.ACTION_REPORTS; //reset the action on every run
				obsrpts  = new ObservationReports();				
				obsrpts.rptformat = rptformat;
				
				saveReportFnames = new ArrayList<String>();
													
				//get the name of the file for saving (downloading) selected reports
				String saveReportFname = "";
				File saveReportFile = getSaveReportFile(CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum), "", rptformat);
				if (saveReportFile != null) {
					saveReportFile.getParentFile().mkdirs();
					saveReportFname = saveReportFile.getPath();
				}
				if (saveReportFname.length() <= 0) {
					return;
				}
				
				saveReportFnames.add(saveReportFname);

				runReportsPing();
				
			}
			
		};
		
		downloadPdfAction.setText(Messages.getString("ReportsView.Action.DownloadPdf"));
		downloadPdfAction.setToolTipText(Messages.getString("ReportsView.Action.DownloadPdf"));
		downloadPdfAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadPdf.gif"));
		



		
		// Opens one sticky-notes dialog for each checked report. The first report that fails
		// editSpm shows a message and ends the action, so dialogs already opened stay done and the
		// checks are not cleared.
		stickyNotesAction = new Action() {
			public void run() {
                ObservationsModel obs = CorePlugin.getDefault().selobs;
                String sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(obs.reqnum);
				for (int sn=0; sn<selreports.size(); sn++) {
					ReportsModel rpt = selreports.get(sn);
					String msgstrspm = rpteditor.editSpm(rpt);
					if (msgstrspm.length() > 0) {
						showMessage(rpteditor.msgtype, Messages.getString("ReportTextView.Action.StickyNotes"), msgstrspm);
			       	    return;
					}
					// For example, report R01 named Summary for active STC S1, reqnum 42 and job
					// J1 gets the title "R01: Summary (S1/42/J1)"; the raw reqnum is used, not the
					// reqdecfmt form.
					String notesTitle = rpt.reportid + ": " + rpt.reportname + " (" + CorePlugin.getDefault().activeStc + "/" + obs.reqnum + "/" + obs.jobname + ")";
					// This is the same folder that getReportNodes checks for -stickyNotes.txt and
					// -base.txt files. The reports folder is joined to coreDataPath without an
					// added separator, so one of the two must supply it. getAbsolutePath drops the
					// trailing separator, so it is appended again.
					String reportPath = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + CorePlugin.getDefault().activeStc + File.separator + obs.reqnum + File.separator + Platform.getNL() + File.separator).getAbsolutePath()+ File.separator;
					StickyNotesDialog snd = new StickyNotesDialog(viewer.getControl().getShell());
					snd.notesPath = reportPath;
					snd.rpttitle = notesTitle;
					snd.rptid=rpt.reportid;
					snd.open();
					snd = null;
				}
				
				// Reached only when every checked report passed editSpm; it clears all checks and
				// empties selreports.
				selectionsAction.run();
			}
			
		};
		
		stickyNotesAction.setText(Messages.getString("ReportTextView.Action.StickyNotes"));
		stickyNotesAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.StickyNotes"));
		stickyNotesAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/stickyNote.gif"));
		stickyNotesAction.setEnabled(true);

		
		
		// Opens a ReportOptionsDialog for each checked report, keyed by report id. Like the
		// sticky-notes action, it stops at the first report that fails editSpm and leaves the
		// checks in place.
		reportOptionsAction = new Action() {
			public void run() {
				for (int ro = 0; ro<selreports.size(); ro++) {
					ReportsModel rpt = selreports.get(ro);
					String msgstrspm = rpteditor.editSpm(rpt);
					if (msgstrspm.length() > 0) {
						showMessage(rpteditor.msgtype, Messages.getString("ReportsView.Action.ReportOptions"), msgstrspm);
						return;
					}
					ReportOptionsDialog rptopt = new ReportOptionsDialog(viewer.getControl().getShell());
					rptopt.rptid = rpt.reportid;
					rptopt.open();
					rptopt = null;
				}
				selectionsAction.run();
			}
		};
		
		reportOptionsAction.setText(Messages.getString("ReportsView.Action.ReportOptions"));
		reportOptionsAction.setToolTipText(Messages.getString("ReportsView.Tooltip.ReportOptions"));
		reportOptionsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/det_pane_hide.gif"));
		reportOptionsAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/dlcl16/det_pane_hide.gif"));
		reportOptionsAction.setEnabled(true);


		
		// Opens a text view for each checked report in list order. A failing editSpm stops the
		// loop, leaving the views opened so far and skipping the clearing of checks.
		viewReportAction = new Action() {
			public void run() {
				for (int vr = 0; vr<selreports.size(); vr++) {
					String msgstrspm = rpteditor.editSpm(selreports.get(vr));
					if (msgstrspm.length() > 0) {
						showMessage(rpteditor.msgtype, Messages.getString("ReportsView.Action.ViewReport"), msgstrspm);
			    	    return;
					}
					showTextReport(selreports.get(vr));
				}
				
				selectionsAction.run();

			}
			
		};
		
		viewReportAction.setText(Messages.getString("ReportsView.Action.ViewReport"));
		viewReportAction.setToolTipText(Messages.getString("ReportsView.Action.ViewReport"));
		viewReportAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/DownloadReportsGreen.gif"));
		



		//add to toolbar
		selectionsAction = new Action() {
			  public void run() {
				  clearSelections(tree.getItems());
				  selreports = new ArrayList<ReportsModel>();
			  }
		};
		
		selectionsAction.setText(Messages.getString("ReportsView.Action.Selections"));
		selectionsAction.setToolTipText(Messages.getString("ReportsView.Action.Selections"));
		selectionsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/checkbox_checked.gif"));
		// The menu creator gives this toolbar button a drop-down with Clear selections and Select
		// all entries.
		selectionsAction.setMenuCreator(selectallMenuCreator);

	}

	/**
	 * Selections from this view itself are ignored. Of the observation parts, only
	 * ObservationsView replaces selobs and rebuilds the model; ObservationsSearchView selections
	 * reach only the reqnum comparison, which uses the current selobs. A change of reqnum then
	 * triggers selectionObservationsView.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part == this) {
			if (selection.isEmpty()) {

			}
			return;
		}
		if (!selection.isEmpty() && (part.getSite().getId().endsWith("ObservationsView") | part.getSite().getId().endsWith("ObservationsSearchView"))) {  
			if (part.getSite().getId().endsWith("ObservationsView")) {
				((IStructuredSelection)selection).getFirstElement();
				// The first element of an ObservationsView selection is expected to be an
				// ObservationsModel.
				CorePlugin.getDefault().selobs = (ObservationsModel)((IStructuredSelection) selection).getFirstElement();
			    //When the selection changes, set the input - no need to refresh the view
				viewer.setInput(getReportsModel());
				setDefaultSelected();
				viewer.refresh();
				setPartName(Messages.getString("ReportsView.View.Name.Reports") + CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum) + ")");							        
				ObservationsView obsView = (ObservationsView)part.getSite().getPart();
				
			}
			int selreqnum = CorePlugin.getDefault().selobs.reqnum;
        	// Skipping a repeated reqnum avoids repeating the open text view search when the same
        	// observation is selected again.
        	if (curreqnum != selreqnum) {
        		curreqnum = selreqnum;
 				ObservationsModel selobs = CorePlugin.getDefault().selobs;         	
				selectionObservationsView(CorePlugin.getDefault().selobs);
         	}
		}
	}
	
	/**
	 * If the observation has reports, rebuilds the tree, empties selreports and searches the open
	 * report text views. The first view, scanning references from last to first, that matches the
	 * active STC and the selected reqnum has its report selected and its category expanded.
	 * Otherwise the default selection applies. An observation without reports gets a null input,
	 * which empties the tree.
	 */
	private void selectionObservationsView(ObservationsModel obs) {
		//when observationsview selection is made, determine if there are any open reporttextviews to set focus on selections
		boolean rptfound = false;
		if (obs.reportsAvail) {
			viewer.setInput(getReportsModel());
			String outviewid = "";
			String focusstcid="";
			int focusreqnum = 0;
			String focusreport="";
			selreports = new ArrayList<ReportsModel>();
			IWorkbenchPage page = reportsview.getSite().getPage();
			int length = page.getViewReferences().length;
			for (int i = page.getViewReferences().length-1; i>=0; i--) {
				try {
					// The id is lowercased so that it matches, case-insensitively, the id that
					// showTextReport opens.
					outviewid = page.getViewReferences()[i].getId().toLowerCase();
					IViewPart prt = page.findView(page.getViewReferences()[i].getId());
					IViewPart[] viewStack = page.getViewStack(prt);
					if (outviewid.endsWith("reporttextview")) {
						for (int j = 0; j<viewStack.length; j++) {
							final IViewPart stackPart = viewStack[j];
							// A part in the stack that is not a ReportTextView throws a
							// ClassCastException. The catch below absorbs it and skips the rest of
							// this view reference.
							focusstcid = ((ReportTextView)stackPart).stcid;
							focusreqnum = ((ReportTextView)stackPart).reqnum;
							focusreport = ((ReportTextView)stackPart).rptid;
							if (focusstcid.equals(CorePlugin.getDefault().activeStc) & focusreqnum==CorePlugin.getDefault().selobs.reqnum) {
				            	  // reports and reportId are filled in lockstep, so the index of
				            	  // the id in reportId locates its model. An id that is absent
				            	  // gives -1, and get then throws into the same catch.
				            	  ReportsModel report = CorePlugin.getDefault().reports.get(CorePlugin.getDefault().reportId.indexOf(focusreport));
								  viewer.setSelection(new StructuredSelection(report), true);
								  // Expands the top-level item that starts with the report id's
								  // first character.
								  setExpandedSelection(focusreport);
								  rptfound = true;
								  // This break leaves the inner loop only; the rptfound check
								  // below also stops the outer scan.
								  break;
							}
						}
					}	
					if (rptfound) {
						break;
					}
				} catch (Exception ex) {
				}
			}
			if (!rptfound) {
				 setDefaultSelected();
			}
		} else {
			viewer.setInput(null);
		}
        setPartName(Messages.getString("ReportsView.View.Name.Reports") + CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum) + ")");							        

        CorePlugin.getDefault().getPreferenceStore().setValue("reportsViewSel", "");
	}
	
	/**
	 * Expands every top-level item whose label starts with the first character of focusreport and
	 * collapses the rest. For example, "C01" expands an item labelled "C - ..." and collapses one
	 * labelled "S - ...".
	 */
	private void setExpandedSelection(String focusreport) {
		TreeItem[] tvitems = viewer.getTree().getItems();
		for (int d=0; d<tvitems.length; d++) {
			if (tvitems[d].getText().startsWith(focusreport.substring(0, 1))) {
				tvitems[d].setExpanded(true);
    		} else {
    			tvitems[d].setExpanded(false);
     		}
		}
	}
	
	/* 
	 * Remove this view as a selection listener and preference change listener,
	 * then hide the view.
	 * 
	 */
	public void dispose() {
		try {
		// The active window can be null while the workbench closes, so a failure to remove the
		// listener is ignored.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().removeSelectionListener(this);
		} catch (Exception e) {
		}
		
		IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core");		
		// Removes the listener registered in the constructor, so preference signals no longer
		// reach a disposed viewer.
		preferencesI.removePreferenceChangeListener(this.preferenceChangeListener);

		try {
			getSite().getWorkbenchWindow().removePerspectiveListener(this.perspectiveListener);
		} catch (Exception e) {
		}

		super.dispose(); //pass this on to the parent class for proper clean-up.
		
		// close this view
		try {
			// Any exception from hiding the view is printed and ignored.
			getSite().getPage().hideView(this);
		} catch (Exception ex) {
		  System.out.println("ReportsView dispose ex " + ex);
		}

	}
	
	/**
	 * Respond to preference changes requesting a report to be shown, focused,
	 * loaded for an observation or refreshed.
	 */
	private final IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
		@Override
        public void preferenceChange(org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent event)
        {
	    	// The value is a report id. Its text view is opened and the key is cleared, and the
	    	// empty check makes the handler ignore the key once it has been cleared. The id must
	    	// be present in reportId, because indexOf returns -1 otherwise and get(-1) throws.
	    	if (event.getKey().equals("activeLink")) {
	    		String activelink = CorePlugin.getDefault().getPreferenceStore().getString("activeLink");
	    		if (activelink.length()>0) {
	    			ReportsModel report = CorePlugin.getDefault().reports.get(CorePlugin.getDefault().reportId.indexOf(activelink));
	    			showTextReport(report);
	    			CorePlugin.getDefault().getPreferenceStore().setValue("activeLink", "");
	    		}
	    	} else if (event.getKey().equals("focusReport")) {
	    		if (CorePlugin.getDefault().getPreferenceStore().getString("focusReport").length()>0) {
	    			// The value has the form stcid|reqnum|rptid, the same shape as the secondary
	    			// id that showTextReport builds. For example, "S1|42|R01" splits into "S1",
	    			// "42" and "R01". The limit -1 keeps trailing empty fields, and a non-numeric
	    			// middle field throws NumberFormatException.
	    			String focuskey[] = s1.split(CorePlugin.getDefault().getPreferenceStore().getString("focusReport"), -1);
	    			String focushoststcid = focuskey[0];
	    			int focusreqnum = new Integer(focuskey[1]);
	    			String focusrptid = focuskey[2];
	    			// The report is selected only when the value names the active STC and the
	    			// displayed observation. Otherwise the key is left set.
	    			if (focushoststcid.equals(CorePlugin.getDefault().activeStc) & focusreqnum==CorePlugin.getDefault().selobs.reqnum) {
		    			ReportsModel report = CorePlugin.getDefault().reports.get(CorePlugin.getDefault().reportId.indexOf(focusrptid));
						viewer.setSelection(new StructuredSelection(report), true);
		    			CorePlugin.getDefault().getPreferenceStore().setValue("focusReport", "");
	    			}
	    		}
	    	} else if (event.getKey().equals("obsReports")) {
		    } else if (event.getKey().equals("obsLoaded")) {

			    //log the heap sizes once observations are loaded
		    	Display.getDefault().asyncExec(new Runnable() {	
		            public void run() {
		    			String logstr = "obsloaded:  Heap Size " + Runtime.getRuntime().totalMemory();
		    			System.out.println("ReportsView " + logstr);
		    			CorePlugin.getDefault().log.info(logstr);
		    			logstr = "obsloaded:  "+ "Heap Max Size " + Runtime.getRuntime().maxMemory();
		    			System.out.println("ReportsView " + logstr);
		    			CorePlugin.getDefault().log.info(logstr);
		            }
		        });
		    } else if (event.getKey().equals("reportObs")) {
		    	// The value is a report id. The model is rebuilt, all items are collapsed and that
		    	// report is selected. The title is refreshed and the key is cleared, so the same
		    	// id can signal again later.
		    	if (CorePlugin.getDefault().getPreferenceStore().getString("reportObs").length()>0) {
		    		String reportobs = CorePlugin.getDefault().getPreferenceStore().getString("reportObs");
					viewer.setInput(getReportsModel());
					viewer.collapseAll();
	    			ReportsModel report = CorePlugin.getDefault().reports.get(CorePlugin.getDefault().reportId.indexOf(reportobs));
					viewer.setSelection(new StructuredSelection(report), true);
					setPartName(Messages.getString("ReportsView.View.Name.Reports") + CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum) + ")");
	    			CorePlugin.getDefault().getPreferenceStore().setValue("reportObs", "");
		    	}
		    } else if (event.getKey().equals("reportsRefresh")) {
		    	// Refreshes labels from the current model without rebuilding it, and sets the key
		    	// back to false so the next true value registers as a change.
		    	viewer.refresh();
		    	CorePlugin.getDefault().getPreferenceStore().setValue("reportsRefresh", false);
		    }
        }
	};
	  
	/**
	 * Registered on the active window in the constructor and removed in dispose.
	 */
	private final PerspectiveAdapter perspectiveListener = new PerspectiveAdapter () {
	     
	    // From PerspectiveAdapter
		public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
			
		}

	    // From PerspectiveAdapter
		public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			WorkbenchPage workbenchPage = (WorkbenchPage) getSite().getPage();
			getSite().getPage();
			perspective.getId().contains("lanvovik");
			CorePlugin.getDefault().getPreferenceStore().getBoolean("obsLoaded");
		}
	};			
	
	/* 
	 * Show text report selected
	 * @param ReportsModel obj  		names the report request object
	 *
	 */
	private void showTextReport(ReportsModel obj) {
		
		// Each text view instance is keyed by STC, reqnum and report id, for example "S1|42|R01".
		// Asking again for the same combination brings the existing view forward instead of
		// opening another. CorePlugin.rptid and rptname are set first so that the view can read
		// them.
		if (obj.parent.reportid.equalsIgnoreCase("P")) {
			return; //it's a spm module only - ignore report id
		}
		
		String logstr = "showTextReport:  select item is " + CorePlugin.getDefault().selobs.reqnum + " : "+ obj.reportid + " - " + obj.reportname;
		System.out.println("ReportsView " + logstr);
		CorePlugin.getDefault().log.debug(logstr);

		CorePlugin.getDefault().rptid = obj.reportid;
		CorePlugin.getDefault().rptname = obj.reportname;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		try {
			String rptid = CorePlugin.getDefault().activeStc + "|" + CorePlugin.getDefault().selobs.reqnum + "|" + obj.reportid;
			page.showView("com.lanvovik.core.ReportTextView", rptid, IWorkbenchPage.VIEW_ACTIVATE);
		} catch (Exception ex) {
			System.out.println("ex xx " + ex);
		}
    	
  }
	
	/* 
	 * Display a popup information or error message
	 * @param String msgtype  		specifies message severity (E for error, otherwise information)
	 * @param String title  		specifies title for message dialog box
	 * @param String message  		specifies message text
	 *
	 */
	private void showMessage(String msgtype, String title, String message) {
		// Only "E", in any case, gives an error dialog, and every other value such as "I" or
		// "info" gives an information dialog. Display.getCurrent() is null off the UI thread, so
		// background callers reach this method through syncExec or asyncExec.
		if (msgtype.equalsIgnoreCase("E")) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), title, message);
		} else {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, message);
		}
	}
	
	/* 
	 * Pass the focus to the tree viewer.
	 *
	 */
	public void setFocus() {
        // The help context is attached only when the page has an active part; focus always goes to
        // the tree.
        if (getSite().getPage().getActivePart() != null) {
 		   PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getTree().getShell(), CorePlugin.getDefault().productextension.getHelpPluginId()+".views_ReportsListViewContext");
        }

	       viewer.getControl().setFocus();
	}

	/**
	 * Builds a new tree rooted at a parentless, empty root model. It replaces the plugin's shared
	 * reports and reportId lists, fills them while walking reportsdoc, then publishes the root
	 * through setReportsModel. selobs must be non-null, because the file checks inside use its
	 * reqnum.
	 */
	private ReportsModel getReportsModel() {
		//create the model
		ReportsModel root = new ReportsModel(0, "", "", "", "", "", "", "", false, null);
		root.counter = 0;
		// The synchronized wrapper serializes each individual call on the shared list.
		CorePlugin.getDefault().reports = Collections.synchronizedList(new ArrayList<ReportsModel>());
		CorePlugin.getDefault().reportId = new ArrayList<String>();
		
    	org.w3c.dom.Node firstNode = CorePlugin.getDefault().reportsdoc.getFirstChild();
		getCategoryNodes(firstNode, root);
		
	    CorePlugin.getDefault().getPreferenceStore().setValue("reportsViewSel", "");
		CorePlugin.getDefault().setReportsModel(root);
		return root;
	}
    
	private void getCategoryNodes(org.w3c.dom.Node node, ReportsModel root) {

		// Only children named "category" are walked, and each is passed the root as its parent;
		// every other node, including text nodes, is skipped.
		org.w3c.dom.NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
        	ReportsModel parentModel = root;
        	org.w3c.dom.Node item = childNodes.item(i);
            String nodeName = item.getNodeName();
            String nodeValue = item.getNodeValue();
        	if (nodeName.equals(REPORTSMODEL_ELEMENTTYPE_CATEGORY)) {
                getReportNodes(item, parentModel);
        	}
        }
	}
	
	/**
	 * For each "report" child, reads the code, description, spm and moduleinfo attributes, each
	 * defaulting to "". A report enters the tree only when its -base.txt file exists. The category
	 * model is created on the first such report, so a category with no downloaded reports never
	 * appears.
	 */
	private void getReportNodes(org.w3c.dom.Node node, ReportsModel root) {

    	ReportsModel parentModel = root;
    	boolean addparent = true;
		String optionprefs;
		
		org.w3c.dom.NodeList childNodes = node.getChildNodes();
        for (int index = 0; index < childNodes.getLength(); index++) {
    		org.w3c.dom.Node childItem = childNodes.item(index);
            String childName = childItem.getNodeName();
        	if (childName.equals(REPORTSMODEL_ELEMENTTYPE_REPORT)) {
        		NamedNodeMap atrs = childItem.getAttributes();
        		String rptid = "";
        		String rptname = "";
        		String spm = "";
        		String moduleinfo = "";
        		for (int attrIndex = 0; attrIndex < atrs.getLength(); attrIndex++) {
        			if (((Attr)atrs.item(attrIndex)).getNodeName().equals("code")) {
        				rptid = ((Attr)atrs.item(attrIndex)).getNodeValue();
        			} else if (((Attr)atrs.item(attrIndex)).getNodeName().equals("description")) {
        				rptname = ((Attr)atrs.item(attrIndex)).getNodeValue();
        			} else if (((Attr)atrs.item(attrIndex)).getNodeName().equals("spm")) {
        				spm = ((Attr)atrs.item(attrIndex)).getNodeValue();
        			} else if (((Attr)atrs.item(attrIndex)).getNodeName().equals("moduleinfo")) {
        				moduleinfo = ((Attr)atrs.item(attrIndex)).getNodeValue();
        			}
        		}
            	// Option preferences come from the report's -options.txt file or, failing that,
            	// from the preference store keyed by report id.
            	optionprefs = getOptionPrefs(rptid);			        	
            	String lcoptionprefs = optionprefs.toLowerCase();
            	String sortoptions = "";
            	String sortlabels = "";
            	String optionslabels = getReportOptions(childItem, "optionslabels");
            	if (optionslabels.length() > 0) {
            		// Drops the trailing comma, so "A|Alpha,B|Beta," becomes "A|Alpha,B|Beta".
            		optionslabels = optionslabels.substring(0, optionslabels.length()-1);
            	}
            	// Sort values are gathered only when the lowercased preference string contains
            	// "sequence"; otherwise both stay empty.
            	if (lcoptionprefs.indexOf("sequence") >= 0) {
                	sortoptions = getReportOptions(childItem, "sortoptions");
            		sortlabels = getReportOptions(childItem, "sortlabels");
            	}
            	
            	
            	boolean stickyNotes = false;
    			File notesFile = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + CorePlugin.getDefault().activeStc + File.separator + CorePlugin.getDefault().selobs.reqnum + File.separator + Platform.getNL() + File.separator + rptid+"-stickyNotes.txt");
    			if (notesFile.exists()) {
    				stickyNotes = true;
    			}
    				
    			File file = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + CorePlugin.getDefault().activeStc + File.separator + CorePlugin.getDefault().selobs.reqnum + File.separator + Platform.getNL() + File.separator + rptid+"-base.txt");
        		if (file.exists()) {
        			if (addparent) {
                		atrs = node.getAttributes();
                		// The category's attributes are read by position: item 1 supplies both its
                		// id and its preference key, and item 0 supplies the label field. The
                		// category also takes spm, moduleinfo and stickyNotes from the first shown
                		// report.
                		String parentrptid = ((Attr)atrs.item(1)).getNodeValue();
            			String parentoptionprefs = CorePlugin.getDefault().getPreferenceStore().getString(parentrptid);
            			
                		ReportsModel mother = new ReportsModel(nodecnt, node.getNodeName(), ((Attr)atrs.item(1)).getNodeValue(), ((Attr)atrs.item(0)).getNodeValue(), parentoptionprefs, "", "", "", stickyNotes, parentModel);
                		mother.spm = spm;
                		mother.moduleinfo = moduleinfo;
                		// From here on, parentModel is the category, so this and every later
                		// report in the category become its children.
                		parentModel.child.add(mother);
            			parentModel = mother;
            			nodecnt++;
            			addparent = false;
            			
            			CorePlugin.getDefault().reports.add(mother);
            			CorePlugin.getDefault().reportId.add(parentrptid);
        			}
	              	// Every shown report is a child of the category model created above, never of
	              	// the root.
	              	ReportsModel mother = new ReportsModel(nodecnt, childName, rptid, rptname, optionprefs, optionslabels, sortoptions, sortlabels, stickyNotes, parentModel); //nodecnt = position in genealogy tree
            		mother.spm = spm;
            		mother.moduleinfo = moduleinfo;
        			parentModel.child.add(mother);
        			nodecnt++;
	      			// Categories and reports are appended to both lists together, with the
	      			// category under its own id. This keeps reportId.indexOf valid as an index
	      			// into reports.
	      			CorePlugin.getDefault().reports.add(mother);
	      			CorePlugin.getDefault().reportId.add(rptid);

	      			// The category is flagged when any of its shown reports has a sticky-notes
	      			// file.
	      			if (stickyNotes) {
	      				parentModel.stickyNotes = true;
	      			}
        		}
        	}
        }
	}
	
	/* 
	 * Insert copy of report option parameters from the reports document retrieved
	 * @param Node node  		report node
	 * @param String req		request index for requested report option
	 * @return String           option values for named report
	 * 
	 * This routine is called from getReportNodes
	 *
	 */
	private String getReportOptions(org.w3c.dom.Node node, String req) {
	
		String options = "";        	
        String val = "";
		
		org.w3c.dom.NodeList childNodes = node.getChildNodes();
        for (int index = 0; index < childNodes.getLength(); index++) {
        	org.w3c.dom.Node childItem = childNodes.item(index);
            String childName = childItem.getNodeName();
        	if (childName.equals("reportOption")) {
        		
        		NamedNodeMap atrs = childItem.getAttributes();
        		Node valatr = atrs.getNamedItem("value");
        		Node labelatr = atrs.getNamedItem("label");
        		Node sortatr = atrs.getNamedItem("sort");
        		
        		if (req.equalsIgnoreCase("optionslabels")) {
        			val = val + valatr.getNodeValue() + "|" + labelatr.getNodeValue() + ",";
        		} else {
            		if (!valatr.getNodeValue().equalsIgnoreCase("sequence")) {
            			continue;
            		}
            		if (req.equalsIgnoreCase("sortoptions") & sortatr != null) {
                		val = getOptionValue(childItem, req);
                		options = options + val + ",";
            		} else if (req.equalsIgnoreCase("sortlabels")) {
                		val = getOptionValue(childItem, req);
                		options = options +  val + ",";
            		}
        		}
        	} 
        }
         
    	// The two requests build their results in different variables, so the result is chosen
    	// here by request name.
    	return req.equalsIgnoreCase("optionslabels") ? val : options;    	
	}

	/* 
	 * Get report option preferences from retrieved file.
	 * @param String rptid			report id henceforth retrieved with report name
	 * 
	 * This method is called from getReportNodes
	 *
	 */
	private String getOptionPrefs(String rptid) {

		//get preferences from file or defaults in Prefs store.
		String optionprefs = "";
		// Reads the same per-observation folder that getReportNodes uses. Only the first line of
		// the file counts, and an empty file yields "".
		File optionsFile = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + CorePlugin.getDefault().activeStc + File.separator + CorePlugin.getDefault().selobs.reqnum + File.separator + Platform.getNL() + File.separator + rptid + "-options.txt");
		if (optionsFile.exists()) {
			BufferedReader rdoptions = null;
			try {
				rdoptions = new BufferedReader(new InputStreamReader(new FileInputStream(optionsFile.getAbsolutePath()), "UTF-8"));
				optionprefs = rdoptions.readLine();
				if (optionprefs == null) {
					optionprefs = "";
				}
		        rdoptions.close();
		        optionsFile = null;
			} catch (IOException e) {
	      		
			}
			
		} else {
			// With no file, the preference store value for the report id is used, which is empty
			// when that preference was never set.
			optionprefs = CorePlugin.getDefault().getPreferenceStore().getString(rptid);
		}

		return optionprefs;
	}
	
	/* 
	 * Insert copy of optionValue parameters from the reports document retrieved
	 * @param Node node  		report option node
	 * @param String req		sortoptions or sortlabels
	 * @return String           values of option parameters for named report
	 * 
	 * This method is called from getReportOptions
	 *
	 */
	private String getOptionValue(org.w3c.dom.Node node, String req) {
	
		String vals = "";        	
		
		org.w3c.dom.NodeList childNodes = node.getChildNodes();
        for (int index = 0; index < childNodes.getLength(); index++) {
        	org.w3c.dom.Node childItem = childNodes.item(index);
            String childName = childItem.getNodeName();
        	if (childName.equals("optionValue")) {
        		
        		NamedNodeMap atrs = childItem.getAttributes();
        		Node valatr = atrs.getNamedItem("value");
        		Node labelatr = atrs.getNamedItem("label");
        		
        		if (req.equalsIgnoreCase("sortoptions")) {
        			Node dfltatr = atrs.getNamedItem("default");
        			Node hdrcolatr = atrs.getNamedItem("sorthdrpi");
        			Node bodycolatr = atrs.getNamedItem("sortbodypi");
        			vals = vals +  valatr.getNodeValue() + "|" + labelatr.getNodeValue() + "|" +  dfltatr.getNodeValue() + "|" +  hdrcolatr.getNodeValue() + "|" +  bodycolatr.getNodeValue() + ",";
        		} else {
        			vals = vals + valatr.getNodeValue() + "|" + labelatr.getNodeValue() + ",";
        		}
        	} 
        }
		if (vals.length()>0) {
			vals = vals.substring(0, vals.length()-1); //remove last comma
		}
		
    	return vals;    	
	}	
	/* 
	 * Get file name for saving the selected report(s).  Use the created target 
	 * filter path retrieved from preference cache to establish initial popup value.
	 * If the popup action is terminated (cancelled), the file reference is cleared for  
	 * termination of dependent work request.  If save name completes, the popup
	 * preference directory path is updated to filter path for display
	 * when the dialog request is reactivated.
	 * @param String sreqnum  			names the report request object
	 * @param String rptid				names the specific report id
	 * @return File     	   			final file name for writing generated report 
	 * 									is returned to the report request.
	 * 
	 * This routine is called from the download actions
	 *
	 */
	private File getSaveReportFile(String sreqnum, String rptid, String rptformat) {
		Shell shell = viewer.getControl().getShell();
		boolean runSaveDialog = true;
		String titleText = Messages.getString("ReportsView.Dialog.Text.SaveReport");
		// Fills the #rptformat placeholder in the title message with the upper-case format.
		titleText = titleText.replace("#rptformat", rptformat.toUpperCase()); 
		// The suggested name follows the pattern prefix_STC_reqnum[_rptid].format. For example,
		// prefix ABC, STC S1, request 00042, no report id and format XML give "ABC_STC1_00042.XML"
		// when the STC is STC1.
		String filename = CorePlugin.getDefault().productextension.getProductPrefix() + "_" + CorePlugin.getDefault().activeStc + "_" + sreqnum;
		if (rptid.length() > 0) {
			filename = filename + "_" + rptid;
		}
		filename = filename + "." + rptformat;
		File file = null;
		FileDialog dialog=null;
		
		// The dialog reopens only when the user declines to replace an existing file; the path
		// just chosen is offered again as the file name.
		while (runSaveDialog) {
			dialog = new FileDialog(shell, SWT.SAVE);
			dialog.setFilterNames(new String[] { rptformat.toUpperCase() + " Documents (*." + rptformat + ")", "All Files (*.*)" });
			dialog.setFilterExtensions(new String[] { "*." + rptformat, "*.*" });
			dialog.setFilterPath(CorePlugin.getDefault().getPreferenceStore().getString("saveReportPath"));
			dialog.setFileName(filename);
			dialog.setText(titleText);
			filename = dialog.open();
			if (filename != null) {  //if user select cancel, filename will be null
				file = new File(filename);
				if (file.exists()) {
					if (MessageDialog.openConfirm(shell,  Messages.getString("ReportsView.ConfirmDialog.ConfirmTitle.ReplaceFile"), Messages.getString("ReportsView.ConfirmDialog.ConfirmMessage.Replace") + filename + "?")) {
						runSaveDialog = false;
					} else {
						file = null;
						dialog = null;
					}
				} else {
					runSaveDialog = false;
				}
			} else {
				runSaveDialog = false;
			}
		} 
		// The loop runs at least once and leaves dialog null only on a path that repeats, so the
		// last dialog is always available here. Its folder is saved even after a cancel.
		CorePlugin.getDefault().getPreferenceStore().setValue("saveReportPath", dialog.getFilterPath());
		dialog = null;
		return file;
	}
	

	/* 
	 * Clear Selections
	 * @param TreeItem[] items  	provides the set of items to un-check
	 * 
	 * This method is called from this.selectallMenuCreator.
	 *
	 */
    private void clearSelections(TreeItem[] items) {
    
		for (int i = 0; i<items.length; i++) {
			TreeItem[] childitems = items[i].getItems();
			items[i].setChecked(false);
			if (childitems.length > 0) {
				clearSelections(childitems);
			}
		}

  }


    /* 
	 * Process selected checked reports
	 * @param TreeItem item  	provides the item to check
	 * 
	 * This method is called from the tree selection and viewer selection listeners.
	 *
	 */
    private void doCheckedReport(TreeItem item) {
    
		ReportsModel report = (ReportsModel)item.getData();

		for (int j=0; j<selreports.size(); j++) {
			String reportid = selreports.get(j).parent.reportid;
			if (reportid.equals("P")) {
				if (selreports.get(j).spmModule.equals(report.spmModule)) {
					return;
				}
			} else {
				if (selreports.get(j).reportid.equals(report.reportid)) {
					return;
				}
			}
		}
		selreports.add(report);
  }
    
	/**
	 * The ping job returns CANCEL_STATUS when the connection rc is nonzero. Its done listener
	 * hands off to the UI thread. There, a nonzero session return code shows the failure reason, a
	 * zero ping rc starts runGetSelObsReports, and any other case reports the lost connection and
	 * switches to local mode.
	 */
	public void runReportsPing() {
	        
		Job job0 = new Job(Messages.getString("ReportsView.Job.Title.PingApa"))  {
	     	    public IStatus run(IProgressMonitor monitor) {

	         //Establish monitor for use in all logic sending messages to ZOS.
             CorePlugin.getDefault().session.monitor = monitor;
 			
			monitor.beginTask(Messages.getString("ReportsView.Job.Monitor.Ping"), 100);
    		zosconnect.pingZos(monitor);
    		monitor.done();
    		if (zosconnect.getConnectRc() != 0) { 
    			return Status.CANCEL_STATUS;
    		}
            return Status.OK_STATUS;
         }
	 	};
	 	
	 	job0.addJobChangeListener(new JobChangeAdapter() {
	     	  public void done(IJobChangeEvent event) {
	     		  if (event.getResult().isOK()) {
	     			  System.out.println("ReportsView Ping Job completed successfully");
	             	} else {
	     			  System.out.println("ReportsView Ping Job did not complete successfully");
	     		  }
	     	  
	        	  
	     	  
	     	  // done runs on a worker thread, and dialogs must open on the UI thread, so the
	     	  // follow-up work is posted there.
	     	  Display.getDefault().asyncExec(new Runnable() {
	        		public void run() {
	     		    	
	     	  	        //download the reports when the ping succeeded, otherwise report the failure
	     				System.out.println("ReportsView Ping rc is " + zosconnect.getConnectRc());
	     				if (CorePlugin.getDefault().session.getReturnCode() != 0) {
	     					showMessage("info", Messages.getString("ReportsView.MessageDialog.infoTitle.ReportsDownload"), Messages.getString("ReportsView.MessageDialog.errorMessage.DownloadFailed") + CorePlugin.getDefault().session.getReason());
	     				} else if (zosconnect.getConnectRc() == 0) {
	        				runGetSelObsReports();
	     				} else {
	     					showMessage("info", Messages.getString("ReportsView.MessageDialog.infoTitle.Zos") + CorePlugin.getDefault().productextension.getProductName() + Messages.getString("ReportsView.MessageDialog.infoTitle.ConnectionLost"), Messages.getString("ReportsView.MessageDialog.infoMessage.RemoteConnectionLost") + Messages.getString("ReportsView.Messaging.ReConnect"));
	     					zosconnect.setConnectLocal(); 
	     				}
	     			
	        		}
	        	});
	     	    
	     	  }
	     });
	 	// The workspace root rule makes this job wait for, and block, any other job holding a
	 	// conflicting resource rule.
	 	job0.setRule(ResourcesPlugin.getWorkspace().getRoot());
	 	job0.schedule();
	}

	/* 
	 * Run defined job to download the selected reports.
	 * @param  None
	 * 
	 * This routine is called after a successful ping started by a download action
	 *
	 */
	private void runGetSelObsReports() {
	 	
	  	final List<ReportsModel> jobreports = new ArrayList<ReportsModel>(selreports);
	  	Job downloadJob = new Job(Messages.getString("ReportsView.Job.Title.DownloadingReports"))  {

	     	    public IStatus run(IProgressMonitor monitor) {

			        //Establish monitor for use in all logic sending messages to ZOS.
		            CorePlugin.getDefault().session.monitor = monitor;

					String sreqnum = "";
					
					final int numreports = jobreports.size();
					// selobs is read when the job runs on the worker thread, not when the action
					// was clicked.
					rptobs = CorePlugin.getDefault().selobs;
					obsrpts.obs = rptobs;
					obsrpts.ccards.obsReqnum = rptobs.reqnum;
                
					sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(rptobs.reqnum);

					//set the saveReportFile name into report object for use when writing the downloaded report file to the target file system. 
					if (rptformat.equals("XML") | rptformat.equals("JSON") | rptformat.equals("PDF")) {
						obsrpts.saveReportFname = saveReportFnames.get(0);
					}
					if (obsrpts.rptformat.equals("XML") | rptformat.equals("JSON") | rptformat.equals("PDF")) {
						obsrpts.runCloseObsReports(sreqnum, monitor);
					}
					
					monitor.beginTask(Messages.getString("ReportsView.Job.Monitor.Downloading") + "1" + Messages.getString("ReportsView.Job.Monitor.Of") + "1" + Messages.getString("ReportsView.Job.Monitor.ReportsForObservation") + sreqnum + " ...", 100);
				    
					//get the cookie
					obsrpts.cookie = obsrpts.getCookie(sreqnum, monitor);
                    
					// A report in category X or V first fetches its data set list with a
					// category-specific selector, replacing the cookie. Each report's options are
					// then persisted under "model".
					for (int i = 0; i<jobreports.size(); i++) {
						if (jobreports.get(i).parent.reportid.equalsIgnoreCase("X")) {
							obsrpts.cookie = obsrpts.getDsns(obsrpts.cookie, sreqnum, "multiaddrdsns", monitor);
						} else if (jobreports.get(i).parent.reportid.equalsIgnoreCase("V")) {
							obsrpts.cookie = obsrpts.getDsns(obsrpts.cookie, sreqnum, "variancedsns", monitor);
						}
						obsrpts.ccards.persistReportOptions(jobreports.get(i).reportid, "model");
					}

                    // With no reports in the job, the options of obsrpts.rptid are persisted
                    // instead, provided it is set.
                    if (jobreports.size() <= 0) {
						if (obsrpts.rptid.length()>0) {
							obsrpts.ccards.persistReportOptions(obsrpts.rptid, "model");
						}
                    }

					//build control cards file
					obsrpts.buildControlCards(jobreports);
					obsrpts.parseRemoteReports(monitor, sreqnum);
					
	            	//check the session return code; if it is not OK, close the reports session and terminate the job
	            	if (CorePlugin.getDefault().session.getReturnCode() != 0) {   
	            		setName("");
	            		obsrpts.getobsrc = CorePlugin.getDefault().session.getReturnCode();
	            		obsrpts.getobsrsn = CorePlugin.getDefault().session.getReason();
	            		// Strips a leading product id token up to its first space. For example,
	            		// "XYZ01 Data set missing" becomes "Data set missing". With no space,
	            		// indexOf gives -1 and the whole reason is kept.
	            		if (obsrpts.getobsrsn.startsWith(CorePlugin.getDefault().productextension.getZosProductId())) {
	            			obsrpts.getobsrsn = obsrpts.getobsrsn.substring(obsrpts.getobsrsn.indexOf(" ") + 1, obsrpts.getobsrsn.length());
	            		}
	            		obsrpts.runCloseObsReports(sreqnum, monitor);
	       	    	    return Status.CANCEL_STATUS; 
	            	}
	        
					
	        		// File formats start the external program when either launch preference is
	        		// set; text downloads never do.
	        		if (!rptformat.equals("PVML") && (CorePlugin.getDefault().getPreferenceStore().getBoolean("launchXml") | CorePlugin.getDefault().getPreferenceStore().getBoolean("launchPdf"))) {
	                    obsrpts.runLaunchProgram();
	        		}
	        		
					//close the remote reports session unless text reports are being downloaded
					if ((reqaction.equals(constants.ACTION_REPORTS) & obsrpts.rptformat.equals("PVML"))==false) {
						obsrpts.runCloseObsReports(sreqnum, monitor);
					}
                        
					monitor.worked(100);
					// Cancellation is checked only after all remote work has finished, so a cancel
					// during the download takes effect here.
					if (monitor.isCanceled()) {
						setName("");  //resets job.getName() to null; returns to eclipse
						return Status.CANCEL_STATUS;
					} 
					
					if (reqaction.equals(constants.ACTION_VARIANCE) | reqaction.equals(constants.ACTION_CICSMASS)) {
						monitor.done();
						setName("");  //resets job.getName() to null; returns to eclipse
						return Status.OK_STATUS;
					}
					
					monitor.done();
					setName("");  //resets job.getName() to null; returns to eclipse
					return Status.OK_STATUS;
	      	  }
		 	};
		 	
		 	downloadJob.addJobChangeListener(new JobChangeAdapter() {
		     	  public void done(IJobChangeEvent event) {
		     		  boolean jobresult = event.getResult().isOK();
     				  
		     		  	  // syncExec holds the job's thread until the UI has shown the result. An
		     		  	  // rc of 0 or -98 counts as success: text reports are opened for each
		     		  	  // checked report, and all checks are then cleared. Any rc not handled by
		     		  	  // the specific branches shows a general failure with the stored reason.
		     		  	  Display.getDefault().syncExec(new Runnable() {  //report the download result on the UI thread
			        		public void run() {
			     	        	if (obsrpts.getobsrc == 0  | obsrpts.getobsrc == -98) {
			     	        		if (rptformat.equals("PVML")) {
				     	        		for (int vr = 0; vr<selreports.size(); vr++) {
				     		    	       showTextReport(selreports.get(vr));
				     	        		}
			     	        		}
			     	        		selectionsAction.run();
			     	        		
			     	        	} else if (obsrpts.getobsrc == -99) {  //disconnected from server
			     	        		showMessage("I", Messages.getString("ReportsView.MessageDialog.infoTitle.DownloadReports"), Messages.getString("ReportsView.MessageDialog.infoMessage.RemoteConnectionClosed") + Messages.getString("ReportsView.Messaging.ReConnect"));
			     	        		zosconnect.setConnectLocal();
			     	        	} else if (obsrpts.getobsrc == 0x0d) {
			     	        		showMessage("E", Messages.getString("ReportsView.MessageDialog.errorTitle.DownloadReports"), Messages.getString("ReportsView.MessageDialog.errorMessage.ReportsDownloadFor") + obsrpts.obs.reqnum + Messages.getString("ReportsView.MessageDialog.errorMessage.FailedCheckApa") + obsrpts.getobsrsn);	
			     	        	} else {
			     	        		showMessage("E", Messages.getString("ReportsView.MessageDialog.errorTitle.DownloadReports"), Messages.getString("ReportsView.MessageDialog.errorMessage.ReportsDownloadFor2") + obsrpts.obs.reqnum + Messages.getString("ReportsView.MessageDialog.errorMessage.Failed") + obsrpts.getobsrsn);	
			     	        	} 
			      		}
			        	});
		     	  }
		     });

		 	// The shared plugin rule serializes this job with others using schedrule. setUser
		 	// shows it as a user job, and SHORT gives it scheduling priority.
		 	downloadJob.setRule(CorePlugin.getDefault().schedrule);
		 	downloadJob.setUser(true);
		 	downloadJob.setPriority(Job.SHORT);
		 	downloadJob.schedule();
		}

    /* 
	 * Check all report items in the given set and add them to the selected reports.
	 * @param TreeItem[] items  	provides the set of items to check
	 * 
	 * This method is called from selectallMenuCreator.
	 *
	 */
    private void checkAllItems(TreeItem[] items) {
    
		ReportsModel rptsmodel = (ReportsModel)tree.getData();
		for (int i = 0; i<items.length; i++) {
			TreeItem[] childitems = items[i].getItems();
			rptsmodel = (ReportsModel)items[i].getData();
			if (rptsmodel.elementtype.equals(REPORTSMODEL_ELEMENTTYPE_REPORT)) {
				items[i].setChecked(true);
				selreports.add(rptsmodel); //retain all props
			}
			if (childitems.length > 0) {
				checkAllItems(childitems);
			}
		}
   
  }

    /* 
	 * Create dropdown menu for the toolbar selections action.
	 * 
	 * This menu creator is set on this.selectionsAction
	 *
	 */
	public IMenuCreator selectallMenuCreator = new IMenuCreator() {
	    private Menu menu;
	    
	    public void dispose() { }
	    
	    public Menu getMenu(Control parent) {
	      if (menu != null) menu.dispose();

	      menu = new Menu(parent);

		  MenuItem item = new MenuItem(menu, SWT.CHECK);
		  item.setText(Messages.getString("ReportsView.Action.ClearSelections"));
		  item.setToolTipText(Messages.getString("ReportsView.Tooltip.ClearSelections"));
		  item.addSelectionListener(new SelectionAdapter() {
	          @Override
		public void widgetSelected(SelectionEvent e) {
	        	ReportsView.this.clearSelections(tree.getItems());
				selreports = null;
				// Gives the view a new empty list, as selectionsAction does.
				selreports = new ArrayList<ReportsModel>();
	          }
	        });
		  item.setEnabled(true);
		  
		  item = new MenuItem(menu, SWT.CHECK);
		  item.setText(Messages.getString("ReportsView.Action.SelectAll"));
		  item.setToolTipText(Messages.getString("ReportsView.Action.SelectAll"));
		  item.addSelectionListener(new SelectionAdapter() {
	          @Override
		public void widgetSelected(SelectionEvent e) {
	          	// The viewer creates child items lazily, so expanding everything first makes sure
	          	// checkAllItems finds a TreeItem for every report.
	          	ReportsView.this.viewer.expandAll();
				ReportsView.this.checkAllItems(tree.getItems());
	          }
	        });
		  item.setEnabled(true);

		  return menu;
	    }

	    public Menu getMenu(Menu parent) {
	      return menu;
	    }
	  };

}
