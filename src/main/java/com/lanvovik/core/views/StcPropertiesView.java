/*
 * An Eclipse view that shows a two-column Property/Value table, either for a connection picked in
 * the Stc View (host properties) or for the active started task under the connection whose host
 * properties are loaded. updateView rebuilds the table from CorePlugin's StcModel tree. It runs
 * once in createPartControl and again whenever the "stcViewSel" or "coreConnected" instance
 * preference changes, through a listener that the constructor registers and dispose removes.
 * isStcView records which kind of content was last drawn, so setFocus can pick the matching help
 * context. Part properties and connection status are handed off to the plugin's connection
 * extension.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.HostProperties;
import com.lanvovik.core.models.StcModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Display properties file values for monitored system jobs.
 */
public class StcPropertiesView extends ViewPart {

	/**
	 * The view id under which this part is known to the workbench.
	 */
	public static final String ID = "com.lanvovik.core.StcPropertiesView"; //$NON-NLS-1$
	/**
	 * Output format for the start time, for example 13:05:45.
	 */
	SimpleDateFormat hhmmss = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Parses dtstart followed directly by tmstart, so dtstart must supply the yyyy-MM-dd part and
	 * tmstart the HHmmssSS digits, for example a tmstart of "13054599" is shown as 13:05:45.
	 */
	SimpleDateFormat dtfmt = new SimpleDateFormat("yyyy-MM-ddHHmmssSS");
	/**
	 * Holds the host properties loaded by the most recent addSystemTableItem call.
	 */
	HostProperties hostprop;
	/**
	 * True after stc rows were drawn and false after host rows were drawn; setFocus reads it to
	 * pick the help context.
	 */
	boolean isStcView = true;
	private Table table;

	// register listener for changes to specified properties
	private final IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
		// Every change in the plugin's instance preferences arrives here, but only the selection
		// and connection keys trigger a rebuild.
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			if (event.getKey().equals(
					"stcViewSel")
					| event.getKey().equals(
					        "coreConnected")) {
				updateView();
			}
		}
	};

	/**
	 * Registering here means an event can arrive before createPartControl has made the table;
	 * updateView then fails inside its try block, and the exception is logged.
	 */
	public StcPropertiesView() {
		// listen for preference changes in the instance scope
		IEclipsePreferences preferencesI = InstanceScope.INSTANCE
				.getNode("com.lanvovik.core");
		preferencesI.addPreferenceChangeListener(preferenceChangeListener);
	}

	/**
	 * Create table of monitored system job properties. Stc properties are
	 * displayed when a specific stc is running and is selected on the Stc View.
	 * Host properties are displayed when the connection is selected on the Stc
	 * View.
	 */
	public void createPartControl(Composite parent) {

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);

		// Full-row selection with both scroll bars; the layout data is replaced when the parent
		// gets a TableColumnLayout below.
		table = new Table(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gd);

		// Set up the columns
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setResizable(true);
		column.setToolTipText(Messages.getString("StcPropertiesView.PropertiesColumn.Tooltip.Property"));
		column.setText(Messages.getString("StcPropertiesView.PropertiesColumn.Property"));

		column = new TableColumn(table, SWT.LEFT);
		column.setResizable(true);
		column.setToolTipText(Messages.getString("StcPropertiesView.PropertiesColumn.Tooltip.Value"));
		column.setText(Messages.getString("StcPropertiesView.PropertiesColumn.Value"));

		TableColumnLayout tableLayout = new TableColumnLayout();
		// The parent's layout is replaced so the two columns share its width by weight, for
		// example 500 pixels gives 200 to Property and 300 to Value.
		parent.setLayout(tableLayout);
		tableLayout.setColumnData(table.getColumn(0), new ColumnWeightData(40));
		tableLayout.setColumnData(table.getColumn(1), new ColumnWeightData(60));

		// Fills the table once before the connection status is set for this view's site.
		updateView();

		// set connection status for this view
		CorePlugin.getDefault().connectionextension
				.setConnectionStatus(getViewSite());
	}

	/**
	 * Initialize the view and create the connection listener.
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		// super.init must run first so the site is set before the connection listener is created.
		super.init(site);
		// create listener for connection status changes
		CorePlugin.getDefault().connectionextension.createConnectionListener();
	}

	/**
	 * Get the connection part property for the key, or the inherited one
	 * when there is none.
	 * 
	 * @return String with value of the property
	 */
	@Override
	public String getPartProperty(String key) {
		// A non-empty key from the connection extension overrides the inherited part property, and
		// an empty one falls back to the workbench value.
		String partkey = CorePlugin.getDefault().connectionextension
				.getConnectionPartKey(key);
		if (partkey.length() > 0)
			return partkey;
		else
			return super.getPartProperty(key);

	}

	/**
	 * Set the help context for the view when it gets the focus.
	 */
	public void setFocus() {

		// Help is set only while the page has an active part; the context id is the product's help
		// plugin id plus a suffix chosen by isStcView.
		if (getSite().getPage().getActivePart() != null) {
			// get correct context id for different default help views
			if (!isStcView) {
				PlatformUI
						.getWorkbench()
						.getHelpSystem()
						.setHelp(
								table.getShell(),
								CorePlugin.getDefault().productextension.getHelpPluginId() + ".views_SystemPropertiesViewContext");
			}
			else {
				PlatformUI
						.getWorkbench()
						.getHelpSystem()
						.setHelp(
								table.getShell(),
								CorePlugin.getDefault().productextension.getHelpPluginId() + ".views_StcPropertiesViewContext");
			}
		}
	}

	/**
	 * Disposes the view.
	 */
	@Override
	public void dispose() {
		// Removes the listener from the same instance node it was added to, so preference changes
		// no longer call updateView on a disposed table.
		IEclipsePreferences preferencesI = InstanceScope.INSTANCE
				.getNode("com.lanvovik.core");
		preferencesI.removePreferenceChangeListener(preferenceChangeListener);
		super.dispose();
	}

	/**
	 * Check which system item is selected and display Stc property values for
	 * that system.
	 */
	private void updateView() {
		// Redraw is turned off while rows are removed and re-added, and the finally block always
		// turns it back on.
		try {
			table.setRedraw(false);
			table.removeAll();
			String logstr = "updateView: " + "StcProperties" + " Active Stc "
					+ CorePlugin.getDefault().activeStc;
			System.out.println("StcPropertiesView " + logstr);
			CorePlugin.getDefault().log.debug(logstr);
			// Each child of the root model is a system connection, and its children are started
			// tasks.
			StcModel stc = CorePlugin.getDefault().getStcModel();
			if (stc != null) {
				for (int j = 0; j < stc.getChildren().size(); j++) {
					StcModel systemitem = stc.getChildren().get(j);
					// An exact match with the selected connection shows host properties and ends
					// the loop; this check runs before the stc branch for each child.
					if (systemitem.connectionid.equals(CorePlugin.getDefault().getPreferenceStore()
							.getString("stcViewSel"))) {
						// display host properties
						setPartName(Messages.getString("StcPropertiesView.PartName.HostPropertiesView"));
						addSystemTableItem(systemitem.connectionid);
						// Later children are not examined once host properties are shown.
						break;
					} else if (systemitem.connectionid
							.equalsIgnoreCase(CorePlugin.getDefault().hostproperties.connectionid)) {
						// display individual stc properties
						setPartName(Messages.getString("StcPropertiesView.PartName.StcPropertiesView"));
						// Only tasks whose stcid equals activeStc, ignoring case, are listed, so
						// none or several can match.
						for (int i = 0; i < systemitem.getChildren().size(); i++) {
							StcModel stcitem = (StcModel) systemitem.getChildren()
									.get(i);
							if (stcitem.stcid
									.equalsIgnoreCase(CorePlugin.getDefault().activeStc))
								addTableItem(stcitem);
						}
					}
				}
			}

		} catch (Exception ex) {
			// Rows added before the failure stay in the table.
			String logstr = "updateView: exception: " + ex;
			System.out.println("StcPropertiesView " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		} finally {
			if (table != null)
				table.setRedraw(true);
		}
	}

	/**
	 * Add rows to the table with the properties of a single stc.
	 * 
	 * @param stcitem
	 *            StcModel whose properties are shown
	 */
	private void addTableItem(StcModel stcitem) {

		// Marks the view as showing stc rows for setFocus.
		isStcView = true;
		// display properties of the stc
		TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("StcPropertiesView.PropertiesText.DSNHLQ"));
		tableItem.setText(1, stcitem.dsnhlq);

		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("StcPropertiesView.PropertiesText.Job"));
		tableItem.setText(1, stcitem.jobname);

		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("StcPropertiesView.PropertiesText.Started"));
		// An empty start date gives a single-space value, while a parse failure is logged and
		// leaves the row without a value.
		try {
			// if start date has been populated
			if (stcitem.dtstart.length() > 0) {
				// parse the date time string with milliseconds
				Date reqdate = dtfmt.parse(stcitem.dtstart + stcitem.tmstart);
				// format with hhmmss
				tableItem.setText(1,
						stcitem.dtstart + " " + hhmmss.format(reqdate));
			} else
				tableItem.setText(1, " ");
		} catch (Exception ex) {
			String logstr = "updateView: " + "dtstart " + stcitem.dtstart
					+ stcitem.tmstart + "  parse exception: " + ex;
			System.out.println("StcPropertiesView " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}

		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("StcPropertiesView.PropertiesText.Sysplex"));
		tableItem.setText(1, stcitem.spxgname);

		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("StcPropertiesView.PropertiesText.Version"));
		tableItem.setText(1, stcitem.version);
		
		// The APAR row appears only when the product enables it and the task has a non-empty APAR.
		if (CorePlugin.getDefault().productextension.showApar() & stcitem.apar.length() > 0) {
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("StcPropertiesView.PropertiesText.Apar"));
			tableItem.setText(1, stcitem.apar);
		}

	}

	/**
	 * Loads host properties for connectionid, clears the table and lists connection, system and OS
	 * values, then adds server rows only when a session exists and the connection is "connected".
	 */
	private void addSystemTableItem(final String connectionid) {

		// Marks the view as showing host rows for setFocus.
		isStcView = false;
		try {
			hostprop = new HostProperties();
			hostprop.loadHostPropertiesFile(connectionid);
		} catch (Exception ex) {
		}

		final HostProperties hostproperties = hostprop;

		// Clears anything drawn earlier in the same updateView pass, including stc rows from an
		// earlier child.
		table.removeAll();

		// display host properties
		TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.ConnectionName"));
		tableItem.setText(1, hostproperties.connectionname);

		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.ConnectionId"));
		tableItem.setText(1, hostproperties.connectionid);

		// get last signon date and time from proxy queue
		if (CorePlugin.getDefault().session != null)
			CorePlugin.getDefault().session.queueFile("SIGNON");
		// The last-signon row is added only when a session exists and its value is non-empty.
		if (CorePlugin.getDefault().session != null
				&& CorePlugin.getDefault().session.ConnectionLastSignon.length() > 0) {
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.ConnectionLastSignon"));
			tableItem.setText(1,
					CorePlugin.getDefault().session.ConnectionLastSignon);
		}

		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.SystemName"));
		tableItem.setText(1, hostproperties.sSystemName);

		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.OSName"));
		tableItem.setText(1, hostproperties.sOSName);

		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.OSVersion"));
		tableItem.setText(1, hostproperties.sOSVersion);

		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.OSRelease"));
		tableItem.setText(1, hostproperties.sOSRelease);

		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.OSMod"));
		tableItem.setText(1, hostproperties.sOSMod);

		// if not remote connected
		String connstatus = CorePlugin.getDefault().connectionextension
				.getConnectionStatus(connectionid);
		// Without a session, or when the status is anything other than "connected", only the
		// connection, system and OS rows remain; connstatus must be non-null here.
		if ((CorePlugin.getDefault().session == null)
				| (!connstatus.equals("connected"))) {
			return;
		}

		// Each server and started-task row below is added only when its session value is
		// non-empty.
		if (CorePlugin.getDefault().session.CommonServerName.length() > 0) {
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.CommonServer"));
			tableItem
					.setText(1, CorePlugin.getDefault().session.CommonServerName);
		}
		if (CorePlugin.getDefault().session.CommonServerVersion.length() > 0) {
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.ServerVersion"));
			tableItem.setText(1,
					CorePlugin.getDefault().session.CommonServerVersion);
		}
		if (CorePlugin.getDefault().session.CommonServerRelease.length() > 0) {
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.Release"));
			tableItem.setText(1,
					CorePlugin.getDefault().session.CommonServerRelease);
		}
		if (CorePlugin.getDefault().session.CommonServerPort.length() > 0) {
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.PortNumber"));
			tableItem.setText(1,
					CorePlugin.getDefault().session.CommonServerPort);
		}
		if (CorePlugin.getDefault().session.LSTC_JOBN.length() > 0) {
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.LstcJobn"));
			tableItem.setText(1, CorePlugin.getDefault().session.LSTC_JOBN);
		}
		if (CorePlugin.getDefault().session.LSTC_JOBI.length() > 0) {
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.LstcJobi"));
			tableItem.setText(1, CorePlugin.getDefault().session.LSTC_JOBI);
		}
		if (CorePlugin.getDefault().session.LSTC_VERSION.length() > 0) {
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.LstcVersion"));
			tableItem.setText(1, CorePlugin.getDefault().session.LSTC_VERSION);
		}
		// The APAR row also needs the product setting, as in addTableItem.
		if (CorePlugin.getDefault().productextension.showApar() & CorePlugin.getDefault().session.LSTC_APAR.length() > 0) {
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.LstcApar"));
			tableItem.setText(1, CorePlugin.getDefault().session.LSTC_APAR);
		}
		// display remote specific properties
		if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0) {
			// These two rows show the session values as they are, even when empty.
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.DLGUI"));
			tableItem.setText(1, CorePlugin.getDefault().session.DLGUI);

			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.COMPATGUI"));
			tableItem.setText(1, CorePlugin.getDefault().session.COMPATGUI);
		}
	}
}
