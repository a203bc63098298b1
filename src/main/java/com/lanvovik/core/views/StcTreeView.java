/*
 * Shows the connected systems and each system's stcs in a single-column tree whose input is the
 * plug-in's StcModel, and turns tree selections into plug-in state: the selection listener writes
 * the activeConnectionId and stcViewSel preferences, updates CorePlugin.activeStc and starts a
 * model reload through ZosConnect when the active stc changes. A preference listener is registered
 * in init and removed in dispose. It answers plug-in preference changes by rebuilding the tree
 * through refreshStc or by reconnecting when the data path changes. refreshStc resets the input,
 * restores the selection from activeConnectionId and activeStc, and clears the stcRefresh flag.
 * createPartControl must build the actions in makeActions before the context menu and toolbar are
 * filled, because both read those fields.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.dialogs.reports.ReportViewerDialog;
import com.lanvovik.core.dialogs.spm.SpmRepositoryDialog;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.StcModel;

import java.io.File;
import java.util.Date;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The stcTreeView is a tree view showing the connected systems and the
 * stcs of each system.
 * 
 * <p>
 * Selecting an stc makes it the active stc and, where needed, reloads the
 * model data; selecting a system pushes its connection id to the
 * observations view.
 * </p>
 */
public class StcTreeView extends ViewPart {

	public final static String ID = "com.lanvovik.core.StcTreeView";

	/**
	 * Used to reconnect when coreDataPath changes and to start loadModelsJob when the selected stc
	 * differs from the active one.
	 */
	ZosConnect zosconnect = new ZosConnect();

	/**
	 * Supplies the yyyymmddhhmmss formatter that timestamps every stcViewSel value written by this
	 * view.
	 */
	Constants constants = new Constants();

	/**
	 * The <code>Viewer</code> member variable holds the tree of systems and
	 * stcs.
	 */
	public TreeViewer tviewer;

	private Tree tree;

	private DrillDownAdapter drillDownAdapter;

	private Action action1;

	private Action action2;

	private Action doubleClickAction;

	private String newapaStc = "";

	private StcModel selstcmodel;

	/**
	 * Shown only in the context menu of stc-level nodes, never for SYSTEM nodes.
	 */
	private Action defaultStcAction;
	private Action spmAction;

	private Action reportViewerAction;

	/**
	 * Its text is reset in makeActions and rewritten each time the context menu is built for a
	 * SYSTEM node.
	 */
	public Action connectAction;

	public Action disconnectAction;

	public Action connectionsAction;

	public Action addSystemAction;

	public Action removeSystemAction;

	/**
	 * The <code>PreferenceChangeListener</code> member variable monitors the
	 * plug-in preferences for changes
	 */
	private final IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
		@Override
		public void preferenceChange(final IEclipsePreferences.PreferenceChangeEvent event) {
			// Keys are tested in order, so coreConnected never reaches the later branches. The
			// second test uses a non-short-circuit '|', so key showInactiveStcs refreshes even
			// when stcRefresh is false. Key coreDataPath with stcRefresh true fails the second
			// test and falls through to the reconnect branch.
			if (event.getKey().equals("coreConnected")) {
				if (CorePlugin.getDefault().getPreferenceStore()
						.getBoolean("coreConnected")) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
						}
					});
				}

			} else if ((CorePlugin.getDefault().getPreferenceStore()
					.getBoolean("stcRefresh")
					&& !event.getKey().equals("coreDataPath"))
					| event.getKey().equals("showInactiveStcs")) {
				// if stcRefresh preference set then the stc tree view is
				// refreshed
				if (CorePlugin.getDefault().getStcModel() != null) {
					// The change may be reported off the UI thread, and refreshStc touches SWT
					// widgets, so the work is posted to the display thread. It is skipped while
					// the plug-in has no model.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							refreshStc();
						}
					});
				}
			}
			else if (event.getKey().equals("coreDataPath")) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// A new data path means the model must come from a new location, so the
						// connection is reopened.
						zosconnect.connectZos();
					}
				});
			}

		}

	};

	public void init(final IViewSite site) throws PartInitException {
		// The listener is added to the same instance-scope node that dispose later removes it
		// from, so the two calls must keep using the same node name.
		final IEclipsePreferences preferencesI = InstanceScope.INSTANCE
				.getNode("com.lanvovik.core");
		// A strong reference is added here and the listener is removed on
		// dispose.
		preferencesI.addPreferenceChangeListener(this.preferenceChangeListener);
		super.init(site);
		// get the connection listener for this product to process this event
		CorePlugin.getDefault().connectionextension.createConnectionListener();

	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(final Composite parent) {
		// Builds the viewer, wires its providers and listeners, then loads the data and builds the
		// actions and menus in a fixed order.
		tviewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		tviewer.getTree().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(tviewer.getControl(),
						CorePlugin.getDefault().productextension
								.getHelpPluginId() + ".views_StcListViewContext");
		// One column carries all labels through the styled delegating provider. Its width of 300
		// is only a start value, because refreshStc packs the column to its content.
		final DelegatingStyledCellLabelProvider styledCellSTC = new DelegatingStyledCellLabelProvider(
				new StcTreeViewLabelProvider());
		TreeViewerColumn column = new TreeViewerColumn(tviewer, SWT.NONE);
		column.getColumn().setWidth(300);
		column.getColumn().setText(
				Messages.getString("StcTreeView.StcColumn.StcId"));
		column.setLabelProvider(styledCellSTC);

		// Registering the viewer lets other workbench parts observe this tree's selection.
		getViewSite().setSelectionProvider(tviewer);

		drillDownAdapter = new DrillDownAdapter(tviewer);
		// Level 2 expands each top-level system so its stcs are visible as soon as the input is
		// set.
		tviewer.setAutoExpandLevel(2);
		// Hash lookup speeds the mapping from model elements to tree items, and it relies on
		// StcModel elements keeping stable equals and hashCode.
		tviewer.setUseHashlookup(true);
		tviewer.setContentProvider(new StcTreeViewContentProvider());
		tviewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection yields a null element. The exception it causes at obj.stcid
				// is caught below before any preference has been written.
				try {
					getViewSite().getActionBars().getStatusLineManager()
							.setMessage("");
					IWorkbenchWindow workwindow = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow();
					IWorkbenchPage workpage = workwindow.getActivePage();
					StcModel obj = (StcModel) ((IStructuredSelection) event
							.getSelection()).getFirstElement();
					String selstc = obj.stcid;
					String systemname = obj.systemname;
					String connectionid = obj.connectionid;
					// The previous connection is read before it is overwritten just below, so the
					// comparisons that follow test the new selection against the old one.
					String prevconnid = CorePlugin.getDefault()
							.getPreferenceStore()
							.getString("activeConnectionId");
					CorePlugin.getDefault().getPreferenceStore()
							.setValue("activeConnectionId", connectionid);
					String modellevel = obj.modellevel;
					if (modellevel.equals("STC")) {
						// The dataSource test is lexicographic and ignores case. "remote" gives 0
						// and takes the remote branch, while "local" sorts before it, gives a
						// negative value and takes the local branch.
						if (CorePlugin.getDefault().getPreferenceStore()
								.getString("dataSource")
								.compareToIgnoreCase("remote") >= 0) {
							// In remote mode, work is done only when the connection is unchanged.
							// Picking an stc under another connection updates activeConnectionId
							// but leaves activeStc as it was.
							if (connectionid.equalsIgnoreCase(prevconnid)) {
								// For the same stc, only stcViewSel is rewritten. For connection
								// C1 and stc STCA the value is "C1STCA_" followed by the formatted
								// current time, so the stored value differs from the last one even
								// when the same stc is picked twice.
								if (CorePlugin.getDefault().activeStc
										.equalsIgnoreCase(selstc)) {
									// remote data source and the same stc so
									// just
									// refresh the panel
									CorePlugin
											.getDefault()
											.getPreferenceStore()
											.setValue(
													"stcViewSel",
													connectionid + selstc
															+ "_"
															+ constants.yyyymmddhhmmss
																	.format(new Date()));
								} else {
									// remote data source and different stc so
									// reload
									// the model data and refresh the panel
									if (obj.isRemoteStc) {
										// The reload only runs for stcs flagged as remote.
										// activeStc is set first so that loadModelsJob loads data
										// for the new stc.
										CorePlugin.getDefault().activeStc = obj.stcid;
										zosconnect.loadModelsJob();
									}
								}
							}

						} else {
							// local data souce, connection and stc the same so
							// just
							// refresh the panel
							if (connectionid.equalsIgnoreCase(prevconnid)
									&& CorePlugin.getDefault().activeStc
											.equalsIgnoreCase(selstc)) {
								CorePlugin
										.getDefault()
										.getPreferenceStore()
										.setValue(
												"stcViewSel",
												connectionid
														+ selstc
														+ "_"
														+ constants.yyyymmddhhmmss
																.format(new Date()));
							} else {
								// local data source and active stc changed
								CorePlugin.getDefault().activeStc = obj.stcid;
								// A change of connection or of stc alone is enough here to switch
								// the active stc and reload.
								zosconnect.loadModelsJob();

							}
						}

					} else {
						/*
						 * tree selection at system level push the connectionid
						 * to the obs view to indicate which system was changed.
						 */
						CorePlugin.getDefault().getPreferenceStore()
								.setValue("stcViewSel", connectionid);
					}

				} catch (Exception ex) {
				}
			}
		});
		// refreshStc fills the tree before the actions exist. makeActions must come before
		// hookContextMenu and contributeToActionBars, which add connectionsAction, addSystemAction
		// and the other action fields to menus.
		refreshStc();
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();

		// set the connection status for this view
		CorePlugin.getDefault().connectionextension.setConnectionStatus(getViewSite());

	}
	
	@Override
	public String getPartProperty(String key) {
	  // The connection extension may supply its own value for a key. Any non-empty string wins,
	  // and an empty string falls back to the workbench default.
	  String partkey = CorePlugin.getDefault().connectionextension.getConnectionPartKey(key);
		if (partkey.length() > 0) {
			return partkey;
		}
		else {
			return super.getPartProperty(key);
		}
	}

	/**
	 * Makes this part the active part of the active workbench page.
	 */
	private void activateStcView() {
		IWorkbenchWindow workwindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		IWorkbenchPage workpage = workwindow.getActivePage();
		workpage.activate(this);
	}

	private void hookContextMenu() {
		// With remove-all-when-shown set, the menu is emptied before each display and rebuilt by
		// fillContextMenu, so its entries follow the current selection.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				StcTreeView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(tviewer.getControl());
		tviewer.getControl().setMenu(menu);
		// Registering the menu under this id lets other plug-ins add entries at the MB_ADDITIONS
		// separator.
		getSite().registerContextMenu(
				"com.lanvovik.core.views.stctreeview.context", menuMgr, tviewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
	}

	private void fillContextMenu(IMenuManager manager) {
		ISelection selection = tviewer.getSelection();
		StcModel obj = (StcModel) ((IStructuredSelection) selection).getFirstElement();
		// With nothing selected the menu stays empty, not even navigation entries are added.
		if (obj == null) {
			return;
		}
		String stcid = obj.stcid;
		String systemname = obj.systemname;
		String connectionid = obj.connectionid;
		String modellevel = obj.modellevel;
		// Only the exact string "SYSTEM" gets the connection entries, and any other level gets the
		// stc entries.
		if (modellevel.equals("SYSTEM")) {
			String actiontxt = Messages.getString("StcTreeView.Action.Start");
			// The "#productname" placeholder becomes the product name, a space and the node's
			// connection name, so the entry names the system it acts on. This overrides the
			// product-only text set in makeActions.
			actiontxt = actiontxt.replace("#productname",CorePlugin.getDefault().productextension.getProductName()+" "+obj.connectionname);
			connectAction.setText(actiontxt);
			
			actiontxt = Messages.getString("StcTreeView.Action.Stop");
			actiontxt = actiontxt.replace("#productname",CorePlugin.getDefault().productextension.getProductName()+" "+obj.connectionname);
			disconnectAction.setText(actiontxt);
			manager.add(connectAction);
			manager.add(disconnectAction);
			manager.add(removeSystemAction);

		} else {

			manager.add(defaultStcAction);
			manager.add(new Separator());
			manager.add(spmAction);
		}
		manager.add(new Separator());
		manager.add(reportViewerAction);
		manager.add(new Separator());
		drillDownAdapter.addNavigationActions(manager);
		// Other plug-ins can contribute there actions here
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(new Separator());
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		// The system actions are shown for any value except "hide".
		if (!CorePlugin.getDefault().connectionextension.showSystemActions().equals("hide")) {
		  manager.add(connectionsAction);
		  manager.add(new Separator());
		  manager.add(addSystemAction);
		}
		manager.add(new Separator());
		drillDownAdapter.addNavigationActions(manager);
	}

	private void makeActions() {
		// Stores the selected stc as DEFAULT_STC in the preference node of its connection. The
		// flush writes the node to its backing store at once.
		defaultStcAction = new Action() {
			@Override
			public void run() {
				ISelection selection = tviewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
				try {
					// For connection id C1 the node path is
					// "/instance/com.lanvovik.core/connections/C1".
					IEclipsePreferences connpref = InstanceScope.INSTANCE
							.getNode("/instance/" + "com.lanvovik.core"
									+ "/connections/"
									+ ((StcModel) obj).connectionid);
					connpref.put("DEFAULT_STC", ((StcModel) obj).stcid);
					connpref.flush();
				} catch ( BackingStoreException be ) {
					String logstr = "defaultStcAction:  BackingStoreException saving defaultSTC: "+be.getMessage();
					System.out.println("StcTreeView" + " - " + logstr);
					CorePlugin.getDefault().log.error(logstr);
				}
				catch (Exception ex) {
					System.out
							.println("Exception saving defaultSTC: " + ex.getMessage());

					String logstr = "defaultStcAction:  Exception saving defaultSTC: "+ex.getMessage();
					System.out.println("StcTreeView" + " - " + logstr);
					CorePlugin.getDefault().log.error(logstr);
				}

				// The tree is refreshed whether or not the save succeeded.
				tviewer.refresh();
			}
		};
		defaultStcAction.setText(Messages
				.getString("StcTreeView.Action.DefaultStc"));
		defaultStcAction.setToolTipText(Messages
				.getString("StcTreeView.Tooltip.DefaultStc"));

		reportViewerAction = new Action() {

			@Override
			public void run() {
				ReportViewerDialog rvd = null;
				Shell shell = tviewer.getControl().getShell();
			  // The parts are joined as data path, reports folder, separator, connection,
			  // separator, stc, separator. For data path D, folder R, connection C1 and stc S1
			  // with '/' as separator this gives "DR/C1/S1/". No separator is inserted between the
			  // data path and the folder, so one of them must supply it.
			  String reportpath = CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath")+CorePlugin.getDefault().productextension.getReportsFolder()+File.separator+CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId")+File.separator+CorePlugin.getDefault().activeStc+File.separator;
				rvd = new ReportViewerDialog( shell, reportpath );
				rvd.open();
				rvd = null;
			}
		};

		reportViewerAction.setText(Messages
				.getString("StcTreeView.Action.ReportViewer"));
		reportViewerAction.setToolTipText(Messages
				.getString("StcTreeView.Tooltip.ReportViewer"));
		reportViewerAction.setImageDescriptor(AbstractUIPlugin
				.imageDescriptorFromPlugin("com.lanvovik.core",
						"icons/DownloadReportsGreen.gif"));

		// These actions are built by the connection extension, and only the remove action is
		// handed the viewer.
		addSystemAction = CorePlugin.getDefault().connectionextension.makeAddSystemAction();

		removeSystemAction = CorePlugin.getDefault().connectionextension.makeRemoveSystemAction(tviewer);

		connectionsAction = CorePlugin.getDefault().connectionextension.makeConnectionsAction();

		disconnectAction = CorePlugin.getDefault().connectionextension.makeDisconnectAction();
		
		// Connects the connection of the first selected node. It is offered only in the
		// SYSTEM-level context menu.
		connectAction = new Action() {
       @Override
			 public void run() {

				ISelection selection = tviewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
				String selconnid = ((StcModel) obj).connectionid;

				CorePlugin.getDefault().connectionextension.connectZos(selconnid);
			}
		};

		// Default text with the product name only. fillContextMenu replaces it with text that also
		// names the selected connection.
		String actiontxt = Messages.getString("StcTreeView.Action.Start");
		actiontxt = actiontxt.replace("#productname",CorePlugin.getDefault().productextension.getProductName());
		connectAction.setText(actiontxt);
		
		connectAction.setToolTipText(actiontxt);
		connectAction.setImageDescriptor(AbstractUIPlugin
				.imageDescriptorFromPlugin("com.lanvovik.core",
						"icons/obj/osprc_obj.gif"));
		connectAction.setDisabledImageDescriptor(AbstractUIPlugin
				.imageDescriptorFromPlugin("com.lanvovik.core",
						"icons/obj/osprc_obj.gif"));
		connectAction.setEnabled(true);
		
		actiontxt = Messages.getString("StcTreeView.Action.Stop");
		actiontxt = actiontxt.replace("#productname",CorePlugin.getDefault().productextension.getProductName());
		disconnectAction.setText(actiontxt);
		disconnectAction.setToolTipText(actiontxt);
		disconnectAction.setImageDescriptor(AbstractUIPlugin
				.imageDescriptorFromPlugin("com.lanvovik.core",
						"icons/obj/osprct_obj.gif"));
		disconnectAction.setDisabledImageDescriptor(AbstractUIPlugin
				.imageDescriptorFromPlugin("com.lanvovik.core",
						"icons/obj/osprct_obj.gif"));
		disconnectAction.setEnabled(true);

		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = tviewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
			}
		};
		spmAction = new Action() {

			@Override
			public void run() {
				/*
				 * Build SPM Repository dialog and open it
				 */
				// checking to confirm that remote view is in use
				int remoteview = CorePlugin.getDefault().getPreferenceStore()
						.getString("dataSource").compareToIgnoreCase("remote");
				if (remoteview < 0) {
					// local view present disable spm functionality
					showMessage(Messages
							.getString("ObservationsView.MessageDialog.infoMessage.RemoteConnectionReqd"));
				} else {
					// remote view present so build spm dialog
					SpmRepositoryDialog spm = new SpmRepositoryDialog(tviewer
							.getControl().getShell());
					spm.open();
					spm = null;
				}

			}
		};
		spmAction.setText(Messages.getString("ObservationsView.Action.SPM"));
		spmAction.setToolTipText(Messages
				.getString("ObservationsView.Tooltip.SPM"));
		spmAction.setImageDescriptor(AbstractUIPlugin
				.imageDescriptorFromPlugin("com.lanvovik.core",
						"icons/eview16/history_view.gif"));

	}

	private void hookDoubleClickAction() {
		// Every double-click on the tree is routed to doubleClickAction.
		tviewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	private void showMessage(String message) {
		// Info dialogs are titled with the view's own title string.
		MessageDialog.openInformation(tviewer.getControl().getShell(),
				Messages.getString("StcTreeView.View.Title"), message);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// The help context is set again only while the page has an active part. The focus request
		// goes to the tree in every case.
		if (this.getSite().getPage().getActivePart() != null) {
			PlatformUI
					.getWorkbench()
					.getHelpSystem()
					.setHelp(tviewer.getControl(),
							CorePlugin.getDefault().productextension
									.getHelpPluginId()
									+ ".views_StcListViewContext");
		}
		tviewer.getControl().setFocus();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		// Removing the listener from the node used in init releases the strong reference taken
		// there, so the disposed view gets no more preference events.
		final IEclipsePreferences preferencesI = InstanceScope.INSTANCE
				.getNode("com.lanvovik.core");
		// remove the listener added in init
		preferencesI
				.removePreferenceChangeListener(this.preferenceChangeListener);
		super.dispose();
	}

	/**
	 * Wait specified milliseconds.
	 */
	public void mysleep(Integer waitTime) {
		// Blocks the calling thread. A null argument, an interrupt or any other Throwable prints
		// the interruption message and is swallowed.
		try {
			System.out.println("Waiting " + waitTime.toString());
			Thread.sleep(waitTime.intValue());
		} catch (Throwable e) {
			System.out.println("Wait time interrupted");
		}
	}

	/**
	 * Restores the tree selection from activeConnectionId and activeStc. Systems of other
	 * connections are collapsed, and the matching system is searched for its stc.
	 */
	private void setDefaultSelected() {
		TreeItem[] systemitems;
		TreeItem[] stcitem;
		String treesystem = "";
		String treestc = "";
		String modellevel = "";
		String selectedconnid = "";

		selectedconnid = CorePlugin.getDefault().getPreferenceStore()
				.getString("activeConnectionId");
		String selectedstc = CorePlugin.getDefault().activeStc;
		// With an empty tree there is nothing to select, so the method returns before touching the
		// selection.
		if (tviewer.getTree().getItems().length <= 0) {
			return;
		}
		ISelection selection = tviewer.getSelection();
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		StcModel selmodel = (StcModel)obj;
		if (selmodel != null) {
			if (selmodel.connectionid.equals(selectedconnid)
			      & selmodel.stcid.equals(selectedstc)) {
			}
		}
		int i, j;

		systemitems = tviewer.getTree().getItems();
		// Connection and stc ids are compared ignoring case. With activeConnectionId C1 and
		// activeStc S2, only the C1 item is searched, and if S2 is missing there nothing new is
		// selected.
		for (j = 0; j < systemitems.length; j++) {
			treesystem = ((StcModel) systemitems[j].getData()).connectionid;
			if (!treesystem.equalsIgnoreCase(selectedconnid)) {
				systemitems[j].setExpanded(false);
			} else {
				if (!modellevel
						.equalsIgnoreCase("SYSTEM")) {
					stcitem = systemitems[j].getItems();
					for (i = 0; i < stcitem.length; i++) {
						treestc = ((StcModel) stcitem[i].getData()).stcid;
						if (treestc.equalsIgnoreCase(selectedstc)) {
							// setSelection notifies the listener from createPartControl, which
							// then finds the same connection and stc and only rewrites stcViewSel.
							systemitems[j].setExpanded(true);
							StructuredSelection ssel = new StructuredSelection(
									stcitem[i].getData());
							tviewer.setSelection(ssel);
							break;
						} else {
							// check to see if no stc selected
							if (selectedstc.length() <= 0 & i == 0) {
								// set selectedstc to first in list
								CorePlugin.getDefault().activeStc = treestc;
								systemitems[j].setExpanded(true);
								StructuredSelection ssel = new StructuredSelection(
										stcitem[i].getData());
								tviewer.setSelection(ssel);
								break;
							}

						}

					}
				} else {
					StructuredSelection ssel = new StructuredSelection(systemitems[j].getData());
					tviewer.setSelection(ssel);
				}
			}
		}
	}

	/**
	 * Expands the system of the current selection, or the first system when nothing is selected,
	 * and collapses all the others.
	 */
	private void setDefaultSelectedTest() {
		/*
		 * get first tree item and if connid != current then set to the first
		 * item in branch else set to the expanded system and select the
		 * previous item
		 */
		ISelection selection = tviewer.getSelection();
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		String selconnid = "";
		String selmodellevel = "";
		String selstc = "";
		int i, j;
		String treestc = "";
		if (obj != null) {
			selconnid = ((StcModel) obj).connectionid;
			selmodellevel = ((StcModel) obj).modellevel;
			selstc = ((StcModel) obj).stcid;
		}
		if (tviewer.getTree().getItems().length > 0) {
			TreeItem[] systemitems = tviewer.getTree().getItems();

			for (j = 0; j < systemitems.length; j++) {
				System.out.println("system is "
						+ systemitems[j].getText());
				System.out
						.println("connection name is "
								+ ((StcModel) systemitems[j].getData()).connectionname);
				// Once an empty connection id is taken from the first system, that system matches
				// in the test just below.
				if (selconnid.length() <= 0) {
					selconnid = ((StcModel) systemitems[j].getData()).connectionid;
				}
				if (selconnid.equals(((StcModel) systemitems[j].getData()).connectionid)) {
					if (systemitems[j].getExpanded() == false) {
						systemitems[j].setExpanded(true);
					}
					TreeItem[] stcitem = systemitems[j].getItems();
					if (!selmodellevel
							.equals("SYSTEM")) {
						for (i = 0; i < stcitem.length; i++) {
							treestc = ((StcModel) stcitem[i].getData()).stcid;
							if (selstc.length() <= 0) {
								StructuredSelection ssel = new StructuredSelection(
										stcitem[0].getData());
								tviewer.setSelection(ssel);
								break;
							} else {
								if (selstc.equals(treestc)) {
									StructuredSelection ssel = new StructuredSelection(
											stcitem[0].getData());
									tviewer.setSelection(ssel);
									break;
								}
							}
						}
					} else {
						// stc model level system and selection is system so
						// just select
						tviewer.setSelection(new StructuredSelection(
								systemitems[j].getData()));
					}
				} else {
					systemitems[j].setExpanded(false);
				}
			}
		}

	}

	/**
	 * Replaces the input, sizes the column, restores the selection, redraws, then publishes the
	 * state. Clearing stcRefresh afterwards means later preference changes refresh the tree only
	 * for key showInactiveStcs until the flag is set again.
	 */
	private void refreshStc() {
		tviewer.setInput(CorePlugin.getDefault().getStcModel());
		tviewer.getTree().getColumn(0).pack();
		setDefaultSelected();
		tviewer.refresh();
		CorePlugin.getDefault().getPreferenceStore()
				.setValue("stcRefresh", false);
		// Publishes the active connection and stc with a timestamp, so listeners see a changed
		// stcViewSel value after every refresh.
		CorePlugin.getDefault().getPreferenceStore()
				.setValue("stcViewSel", 
						CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId")+
						CorePlugin.getDefault().activeStc 
						+ "_"+constants.yyyymmddhhmmss.format(new Date()) );
		// make the obs view the active view after a refresh
		getSite().getPage().bringToTop(
				getSite().getPage().findView("com.lanvovik.core.ObservationView"));
		getSite().getPage().activate(
				getSite().getPage().findView(
						"com.lanvovik.core.ObservationsView"));

		// Forces the status line to redraw, since the selection listener may have cleared its
		// message.
		getViewSite().getActionBars().getStatusLineManager().update(true);
	}

	/**
	 * Unchecks every item and, depth first, all of its descendants.
	 */
	private void clearSelections(TreeItem[] items) {
		TreeItem[] childitems;
		for (int i = 0; i < items.length; i++) {
			childitems = items[i].getItems();
			items[i].setChecked(false);
			if (childitems.length > 0) {
				clearSelections(childitems);
			}
		}
	}
}
