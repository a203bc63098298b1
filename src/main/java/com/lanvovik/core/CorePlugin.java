/*
 * Eclipse UI plugin activator that also serves as the shared state hub for the rest of the
 * program, reached through the static getDefault() singleton. start() resolves the contributed
 * extensions, configures Log4j2, parses the bundled report options XML, formats the version, seeds
 * the preference store and, when a workbench is running, schedules a z/OS connect on the UI
 * thread. The public fields hold the session, models, active selections and lists that other
 * classes fill and read. The model getters come in pairs: the no-argument form returns the cached
 * value, and the monitor form rebuilds it through the data classes, but only when a session
 * exists. stop() shuts the remote side down and ends the session.
 */
package com.lanvovik.core;

import com.lanvovik.core.connection.ConnectionExtension;
import com.lanvovik.core.connection.IConnectionExtension;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.HostProperties;
import com.lanvovik.core.data.ObservationsList;
import com.lanvovik.core.data.StcList;
import com.lanvovik.core.data.StcProperties;
import com.lanvovik.core.dialogs.spm.ISpmConstantsExtension;
import com.lanvovik.core.dialogs.spm.SpmConstantsExtension;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.IProductResources;
import com.lanvovik.core.internal.IVersionCompatibilityExtension;
import com.lanvovik.core.internal.ProductResources;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.internal.VersionCompatibilityExtension;
import com.lanvovik.core.internal.ZosSession;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.models.ReportsModel;
import com.lanvovik.core.models.StcModel;
import com.lanvovik.core.preferences.PreferencesConstants;
import com.lanvovik.core.preferences.ReportDownloadPreferenceInitializer;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;

/**
 * The main plugin class to be used in the desktop.
 */
public class CorePlugin extends AbstractUIPlugin {

	// PLUGIN ID
	public static final String PLUGIN_ID = "com.lanvovik.core";
	
	// Plugin singleton
	private static CorePlugin plugin;
	
	// EXTENSION POINT ID(s)
	private static final String CONNECTION_EXTENSION_POINT = "com.lanvovik.core.connectionextension";
	/**
	 * Extension point queried by getProductResourcesExtension; its contribution supplies the log
	 * configuration URL and the report XML URL.
	 */
	private static final String PRODUCT_RESOURCES_EXTENSION_POINT = "com.lanvovik.core.productresources";
	
	/**
	 * Looked up lazily by getSpmConstantsExtension, which falls back to SpmConstantsExtension when
	 * nothing is contributed.
	 */
	public static final String SPMCONSTANTS_EXTENSION_POINT = "com.lanvovik.core.spmconstantsextension";
	/**
	 * Looked up by getVersionExtension during start; formatVersion reads the plugin version from
	 * the chosen extension.
	 */
	public static final String VERSION_EXTENSION_POINT = "com.lanvovik.core.versioncompatibilityextension";
	
	// CLASS PROPERTIES
	public IConnectionExtension connectionextension = new ConnectionExtension();
	/**
	 * Built-in default, replaced by the last matching contribution found in
	 * getProductResourcesExtension.
	 */
	public IProductResources productextension = new ProductResources();
	/**
	 * Stays null until the first getSpmConstantsExtension call, which then caches the result for
	 * later calls.
	 */
	ISpmConstantsExtension spmconstantsext = null;
	/**
	 * Must be set before formatVersion runs; start calls getVersionExtension first for that
	 * reason.
	 */
	public IVersionCompatibilityExtension versionextension = null;
	public PreferencesConstants pconstants = new PreferencesConstants(); 
	public Logger log;
	/**
	 * Used as a prefix in the exception messages of configureLog4j2 and loadReportOptionsXml.
	 */
	private String thisClassName = this.getClass().getName();
	
	// PROPERTIES: Keys and Defaults
	public static final String P_SHOWSTCLIST = "showStcList";
	public static final String P_DATASOURCE = "dataSource";
	public static final String P_CPUPORT = "cpuPortPreference";
	public static final String P_HOSTADDRESS = "hostAddress";
	public static final String P_CREDENTIALUID = "credentialUid";
	public static final String P_CONNECTSTC = "connectStc";
	public static final String P_SORTSEQ = "sortSeq";
	public static final String P_CONFIRMDELETE = "confirmDelete";
	public static final String P_CODEPAGE = "codePage";
	public static final String P_SAVEZOSDATASPACE = "saveZosDataspace";
	public static final String P_AUTOUPDATES = "autoUpdates";
	public static final String P_LOGLEVEL = "logLevel";
	public static final String P_COLORMONOCHROME = "colorMonochrome";
	public static final String P_CORECONNECTED = "coreConnected";
	public static final String P_CONNECTIONPSW = "connectionPsw";
	public static final String P_FILTERJOBNAME = "filterJobname";
	public static final String P_FILTEROWNEDBY = "filterOwnedby";	
	public static final String P_ACTIVELINK = "activeLink";
	public static final String P_FOCUSREPORT = "focusReport";
	public static final String P_FINDTEXT = "findText";
	public static final String P_VIEWNAME = "viewName";
	public static final String P_OBSREPORTS = "obsReports";
	public static final String P_REPORTSVIEWSEL = "reportsViewSel";
	public static final String P_STCVIEWSEL = "stcViewSel";
	public static final String P_EXPANDREPORT = "expandReport";
	public static final String P_INITDETAIL = "initDetail";
	public static final String P_SAVEREPORTPATH = "saveReportPath";
	public static final String P_HIDECONNECT = "hideConnect";
	public static final String P_STCREFRESH = "stcRefresh";
	public static final String P_DLGUI = "dlGui";
	public static final String P_CHECKFORUPDATES = "checkForUpdates";
	public static final String P_OBSLOADED = "obsLoaded";
	public static final String P_REPORTDETAIL = "reportDetail";
	public static final String P_SPMDATASETS = "spmDatasets";
	public static final String P_SPMSETTINGS = "spmSettings";
	public static final String P_SPMP01ARGS = "spmP01Args";
	public static final String P_REPORTOBS = "reportObs";
	public static final String P_EXCLUDEDRPTS = "excludedRpts";
	public static final String P_NEWCONFIRM = "newConfirm";
	public static final String P_NEWCANCEL = "newCancel";
	public static final String P_NEWWARNSUPPRESS = "newWarnSuppress";
	public static final String P_CICSTRANUCASE = "cicsTranUcase";
	public static final String P_STATUSLINEOPTS = "statusLineOpts";
	public static final String P_LAUNCHXML = "launchXml";
	public static final String P_LAUNCHPDF = "launchPdf";
	public static final String P_SENDEREMAIL = "senderEmail";
	public static final String P_SMTPADDRESS = "smtpAddress";
	public static final String P_SMTPPORT = "smtpPort";
	public static final String P_SMTPAUTH = "smtpAuth";
	public static final String P_SMTPACCOUNT = "smtpAccount";
	public static final String P_MAILREPORTFORMAT = "mailReportFormat";
	public static final String P_ATTACHSTICKYNOTES = "attachStickyNotes";
	public static final String P_REPORTSREFRESH = "reportsRefresh";
	public static final String P_CONFIRMNOTESDELETE = "confirmNotesDelete";
	public static final String P_COREDATAPATH = "coreDataPath";
	public static final String P_SSLCONNECTION = "sslConnection";
	public static final String P_SSLKEYSTORE = "sslKeystore";
	public static final String P_SSLKEYSTOREPASS = "sslKeystorePass";
	public static final String P_SSLPROTOCOL = "sslProtocol";
	public static final String P_SSLCIPHER = "sslCipher";
	public static final String P_ACTIVECONNECTIONID = "activeConnectionId";
	public static final String P_ACTIVESTC = "activeStc";
	public static final String P_WORKSPACELOCATIONS = "workspaceLocations";
	public static final String P_SHOWINACTIVESTCS = "showInactiveStcs";
	public static final String P_UNTRUSTEDHOSTWARNING = "untrustedHostWarning";
	public static final String P_OBSLISTDOUBLECLICK = "obsListDoubleClick";
	public static final String P_GLOBALRECEIVEBUFSIZE = "globalReceiveBufSize";
	public static final String P_CONNECTSYSTEM = "connectSystem";
	public static final String P_OBSLISTCOLUMNS = "obsListColumns";
	public static final String P_SAVETEMPLATEPATH = "saveTemplatePath";
	
	///Global Data
	public	StcModel stcmodel = null;
	public	ObservationsModel observationsmodel = null;
	public	StcProperties stcproperties = null;
	public	HostProperties hostproperties = null;
	public	ReportsModel reportsmodel = null;
	public	Constants constants = new Constants();
	private ZosConnect zosconnect = new ZosConnect();
	private static SimpleDateFormat yyyymmddhhmm = new SimpleDateFormat("yyyyMMdd HHmm");
	private static DecimalFormat df = new DecimalFormat("##,##0");
	public	Document reportsdoc;
	/**
	 * Set by createObservationsModel and shown to callers through getTotalObservations.
	 */
	private int totalObservations = 0;
	public	Utilities util = new Utilities();
	public	com.lanvovik.core.internal.ZosSession session;
	public  Job jobKeepAlive;
	public  int socket;
	public  int firstTake;
	public  List<ObservationsModel> observations;
	public	List observationId;
	public	List<ReportsModel> reports;
	public	List reportId;
	public  HashMap wasitems;
	public  HashMap wlpitems;
	public  String activeStc = "";
	public  String activeSpxgname = "";
	public  String activeSystemname = "";
	public  String activeConnectionId = "";
	/**
	 * Wrapped in a synchronized list so several threads can add and remove host names.
	 */
	public  Collection<String> connectedHosts = Collections.synchronizedList(new ArrayList<String>());
	public  String rptid = "";
	public  String rptname = "";
	public  String pvmldir = "";
	public  ObservationsModel selobs = null;
	public  String tsoid = "";
	public  String connaddr = "";
	public  String connport = "";
	public  String formatted_GUI_version = "";
	public  String formatted_GUI_fixpack = "";
	public  String formatted_GUI_versionfixpack = "";	
	public  boolean guiDataLoaded = false;
	public 	Document connectionsxml;
	public 	String connectionsxmlpath = "";
	public 	String proppath = "";
	public 	Integer expWarnDays = 255;
	public 	java.net.URL logurl;
	public 	java.io.File logfile;
	/**
	 * Created once by createRuleLockFile, and reused because later calls see it is non-null.
	 */
	public  ISchedulingRule schedrule = null;
	/**
	 * This field and the three below record the conditions of the last observations load;
	 * getObservationsModel compares them with the current system, STC and data source to decide
	 * whether to rebuild.
	 */
	private Date obsTimestamp = null;
	private String obsActiveSystemname = "";
	private String obsActiveStc = "";
	private String obsDataSource = "";
	public 	IProgressMonitor monitor;
	public List<ObservationsModel> selobservations;
	/**
	 * Set by the -testmode command line argument in start; it makes formatVersion read the version
	 * from the bundle resource string.
	 */
	public boolean testmode = false;
	
	/**
	 * The order matters: plugin is set before createRuleLockFile, which calls getDefault(). The
	 * extensions are resolved before logging, because configureLog4j2 needs productextension. The
	 * command line is read before formatVersion, which depends on testmode. formatVersion runs
	 * before setPluginPreferences, which uses the formatted version as the P_DLGUI default.
	 * reportsdoc is loaded before loadGuiData passes it on to the report initializer.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		TrayDialog.setDialogHelpAvailable(true);
		// The instance is created and discarded; productextension already has its own
		// ProductResources from the field initializer.
		new ProductResources();
		//Extensions
		getProductResourcesExtension();
		getZosConnectionExtension();
		getVersionExtension();
		//Load Up Logging
		if (log == null) {
			// Only configures when no logger exists yet, so a logger already assigned is kept.
			configureLog4j2();
		}
		//Lock File
		createRuleLockFile();
		//Logging -  Startup
		String logstr = "***** " + Platform.getResourceString(this.getBundle(), "%Plugin.name") + " Started *****";
		System.out.println(logstr);
		log.info(logstr);
		//Load XML Overview of Bundled Report Options
		loadReportOptionsXml();
		//Command Line processing
		String[] args = Platform.getCommandLineArgs();
		for (int i=0; i<args.length; i++) {
			// The argument is matched ignoring case. Resetting P_CHECKFORUPDATES to its registered
			// default makes the stored build stamp differ from the current one.
			if (args[i].equalsIgnoreCase("-apaDoUpdates")) {
				getPreferenceStore().setValue(P_CHECKFORUPDATES, getPreferenceStore().getDefaultString(P_CHECKFORUPDATES));
			} else if (args[i].equalsIgnoreCase("-testmode")) {
				testmode = true;
			}
		}
		//Report Product Version/Locale
		logstr = "Version : " + Platform.getResourceString(this.getBundle(), "%Plugin.version");
		System.out.println(logstr);
		log.info(logstr);
		logstr = "Locale :  " + Platform.getNL();
		System.out.println(logstr);
		log.info(logstr);
		//Format Version Information
		formatVersion();
		//Setup Preferences
		setPluginPreferences();
		//Connect to z/OS Via Core if UI Mode
		try {
			// Only in a running workbench; any exception from loading GUI data is swallowed, so
			// the plugin still starts.
			if (PlatformUI.isWorkbenchRunning()) loadGuiData();
		} catch (Exception e) {
		} //nop
	}  //End Start

	/**
	 * Picks the configuration file from the P_LOGLEVEL preference, publishes the workspace path as
	 * a system property for the configuration to use, then points the Log4j2 context at that file.
	 * Failures go to the Eclipse plugin log rather than to Log4j2.
	 */
	public void configureLog4j2() {
		try {
			String logxml = "log4j2.xml";
			// A stored value of "debug", ignoring case, selects the debug file. start runs this
			// before setPluginPreferences, so on a first run with no stored value the result is an
			// empty string and the normal file is used.
			if (getPreferenceStore().getString(P_LOGLEVEL).equalsIgnoreCase("debug")) {
				logxml = "log4j2Debug.xml";
			}
			//Pass Workspace Location
			System.setProperty("apaworkspace_loc", Platform.getLocation().toPortableString());
			//Establish LogConfiguration
			URL url = productextension.getLogUrl(logxml);
			// FileLocator turns a bundle-internal URL into a file: URL that Log4j2 can open.
			URL fileUrl = FileLocator.toFileURL(url);
			// The multi-argument URI constructor quotes characters that are illegal in a URI, such
			// as spaces in the path, which new URI(fileUrl.toString()) would reject.
			URI uri = new URI(fileUrl.getProtocol(), fileUrl.getUserInfo(), fileUrl.getHost(), fileUrl.getPort(), fileUrl.getPath(), fileUrl.getQuery(), fileUrl.getRef());
			LogManager.getContext(null, false, uri);
			log = LogManager.getLogger(this.getClass());		
		} catch (Exception e) {
			logInfo(thisClassName + ":" + "configureLogging " + " Exception");
			logException( e );
		}
	}
	
	private void formatVersion() {
        // Needs at least three parts (version, release, modification level); a fourth part, if
        // present, is the fixpack.
        String[] temp_version = versionextension.getPluginVersion();
        if (testmode) {
        	 // In test mode the parts come from the bundle's version resource, split on literal
        	 // dots.
        	 temp_version = Platform.getResourceString(this.getBundle(), "%Plugin.version").split("[.]");
        }
        //Format Version
        String formatted_version = util.padString(temp_version[0],"0",3);
        String formatted_release = util.padString(temp_version[1],"0",3);
        String formatted_modlevel = util.padString(temp_version[2],"0",3);
        formatted_GUI_version = formatted_version + formatted_release + formatted_modlevel;
        //Format Fixpack
        if (temp_version.length > 3) {
        	// A fixpack part becomes "00" followed by its padded form; without one, the fixpack is
        	// the constant "00000".
        	formatted_GUI_fixpack = "00" + util.padString(temp_version[3],"0",3);
        } else {
        	formatted_GUI_fixpack = "00000";
        }
        // The '.' joined form is the P_DLGUI default; updatePrefs uses the same two pieces without
        // the dot.
        formatted_GUI_versionfixpack = formatted_GUI_version + "." + formatted_GUI_fixpack;
	}
	
	/**
	 * Most keys follow one pattern: register a default, then, if the stored string is empty, write
	 * that default back as the value. The unconditional setValue calls in the middle reset
	 * session-scoped state such as filters, the active view and the current report on each start.
	 */
	private void setPluginPreferences() {
		//Setup Preferences
		IPreferenceStore preferenceStore = getPreferenceStore();
		preferenceStore.setDefault(P_CONFIRMDELETE, true);
		preferenceStore.setDefault(P_SORTSEQ, pconstants.SORTSEQ_DATETIME);
		if (preferenceStore.getString(P_SORTSEQ).length() <= 0) {
			preferenceStore.setValue(P_SORTSEQ, preferenceStore.getDefaultString(P_SORTSEQ));
		}
		preferenceStore.setDefault(P_EXPANDREPORT, "C");
		if (preferenceStore.getString(P_EXPANDREPORT).length() <= 0) {
			preferenceStore.setValue(P_EXPANDREPORT, preferenceStore.getDefaultString(P_EXPANDREPORT));
		}
		preferenceStore.setDefault(P_SHOWSTCLIST, false);
		preferenceStore.setDefault(P_HOSTADDRESS, "");
		preferenceStore.setDefault(P_CPUPORT, "");
		if (preferenceStore.getString(P_HOSTADDRESS).length() <= 0) {
			preferenceStore.setValue(P_HOSTADDRESS, preferenceStore.getDefaultString(P_HOSTADDRESS));
		}
		if (preferenceStore.getString(P_CPUPORT).length() <= 0) {
			preferenceStore.setValue(P_CPUPORT, preferenceStore.getDefaultString(P_CPUPORT));
		}
		preferenceStore.setDefault(P_CREDENTIALUID, "");
		preferenceStore.setDefault(P_CONNECTIONPSW, "");
		preferenceStore.setDefault(P_CONNECTSTC, "");
		preferenceStore.setDefault(P_HIDECONNECT, false);
		preferenceStore.setDefault(P_STCREFRESH, false);
		preferenceStore.setDefault(P_CODEPAGE, "IBM1047");
		if (preferenceStore.getString(P_CODEPAGE).length() <= 0) {
			preferenceStore.setValue(P_CODEPAGE, preferenceStore.getDefaultString(P_CODEPAGE));
		}
		preferenceStore.setDefault(P_SAVEZOSDATASPACE, false);
		preferenceStore.setDefault(P_AUTOUPDATES, true);
		preferenceStore.setDefault(P_COLORMONOCHROME, false);
		preferenceStore.setDefault(P_DLGUI, formatted_GUI_versionfixpack);
		if (preferenceStore.getString(P_DLGUI).length() <= 0) {
			preferenceStore.setValue(P_DLGUI, preferenceStore.getDefaultString(P_DLGUI));
		}
		// setPluginPreferences marks the data source as remote, but loadGuiData later overrides it
		// with "local" when the workbench is running.
		preferenceStore.setValue(P_DATASOURCE, "remote");
		preferenceStore.setValue(P_CORECONNECTED, false);
		preferenceStore.setValue(P_FILTERJOBNAME, "*");
		preferenceStore.setValue(P_FILTEROWNEDBY, "*");
		preferenceStore.setValue(P_ACTIVELINK, "");
		preferenceStore.setValue(P_FOCUSREPORT, "");
		preferenceStore.setValue(P_FINDTEXT, "");
		preferenceStore.setValue(P_VIEWNAME, "");
		preferenceStore.setValue(P_OBSREPORTS, "");
		preferenceStore.setValue(P_REPORTSVIEWSEL, "");
		preferenceStore.setValue(P_STCVIEWSEL, "");
		preferenceStore.setValue(P_INITDETAIL, "");
		// The save path is reset to this fixed value on every start, whatever was stored before.
		preferenceStore.setValue(P_SAVEREPORTPATH, "c:\\");
		preferenceStore.setValue(P_STCREFRESH, false);
		preferenceStore.setValue(P_REPORTDETAIL, "");
		preferenceStore.setValue(P_REPORTOBS, "");		
		preferenceStore.setDefault(P_CHECKFORUPDATES, "");
		if (preferenceStore.getString(P_CHECKFORUPDATES).length() <= 0) {
			preferenceStore.setValue(P_CHECKFORUPDATES, preferenceStore.getDefaultString(P_CHECKFORUPDATES));
		}
		preferenceStore.setDefault(P_OBSLOADED, false);
		// Both the default and the current value are false, so every start begins with no
		// observations loaded.
		preferenceStore.setValue(P_OBSLOADED, false);
		preferenceStore.setDefault(P_LOGLEVEL, "info");
		if (preferenceStore.getString(P_LOGLEVEL).length() <= 0) {
			preferenceStore.setValue(P_LOGLEVEL, preferenceStore.getDefaultString(P_LOGLEVEL));
		}
		// The default is seven entries separated by '|', each holding five comma-separated fields.
		preferenceStore.setDefault(P_SPMSETTINGS, "P01NLIN1,P,F,4,2|P01SW01,P,C,1, |P01SW02,P,C,1, |P01SW03,P,C,1,/|P01SW04,P,C,1, |P01SW05,P,C,1, |P01SW06,P,C,1, ");
		if (preferenceStore.getString(P_SPMSETTINGS).length() <= 0) {
			preferenceStore.setValue(P_SPMSETTINGS, preferenceStore.getDefaultString(P_SPMSETTINGS));
		}
		preferenceStore.setDefault(P_SPMP01ARGS, "AdjLines=4,AllSource=N,AsmObj=Y,Header=Y,Percent=N,Pseudo=N");
		if (preferenceStore.getString(P_SPMP01ARGS).length() <= 0) {
			preferenceStore.setValue(P_SPMP01ARGS, preferenceStore.getDefaultString(P_SPMP01ARGS));
		}
		preferenceStore.setDefault(P_NEWCONFIRM, false);
		preferenceStore.setDefault(P_NEWCANCEL, true);
		preferenceStore.setDefault(P_NEWWARNSUPPRESS, false);
		preferenceStore.setDefault(P_CICSTRANUCASE, true);
		// Comma-separated "key|flag" pairs giving each status line item and whether it is shown.
		preferenceStore.setDefault(P_STATUSLINEOPTS, "credentialUid|true,hostAddress|false,cpuPort|false");
		if (preferenceStore.getString(P_STATUSLINEOPTS).length() <= 0) {
			preferenceStore.setValue(P_STATUSLINEOPTS, preferenceStore.getDefaultString(P_STATUSLINEOPTS));
		}
		preferenceStore.setDefault(P_LAUNCHXML, true);
		preferenceStore.setDefault(P_LAUNCHPDF, true);
		preferenceStore.setDefault(P_SMTPPORT, "25");
		preferenceStore.setDefault(P_REPORTSREFRESH, false);
		preferenceStore.setDefault(P_CONFIRMNOTESDELETE, true);
		if (preferenceStore.getString(P_CONFIRMNOTESDELETE).length() <= 0) {
			// This is written as a boolean because the default was registered with
			// setDefault(String, boolean).
			preferenceStore.setValue(P_CONFIRMNOTESDELETE, preferenceStore.getDefaultBoolean(P_CONFIRMNOTESDELETE));
		}
		preferenceStore.setDefault(P_SSLCONNECTION, false);
		preferenceStore.setDefault(P_SSLKEYSTORE, "");
		preferenceStore.setDefault(P_SSLKEYSTOREPASS, "");
		preferenceStore.setDefault(P_SSLPROTOCOL, "");
		preferenceStore.setDefault(P_SSLCIPHER, "");
		preferenceStore.setDefault(P_ACTIVECONNECTIONID, "");
		preferenceStore.setDefault(P_ACTIVESTC, "");
		preferenceStore.setDefault(P_SHOWINACTIVESTCS, true);
		// This default and the next both resolve to the workspace root's absolute path with a
		// trailing separator.
		preferenceStore.setDefault(P_WORKSPACELOCATIONS, new File(Platform.getLocation().toFile(), File.separator).getAbsolutePath()+File.separator);
		preferenceStore.setDefault(P_COREDATAPATH, new File(Platform.getLocation().toFile(), File.separator).getAbsolutePath()+File.separator);
		preferenceStore.setDefault(P_UNTRUSTEDHOSTWARNING, true);
		preferenceStore.setDefault(P_OBSLISTDOUBLECLICK, false);
		preferenceStore.setDefault(P_GLOBALRECEIVEBUFSIZE, 75);
		preferenceStore.setDefault(P_CONNECTSYSTEM, "");	
		preferenceStore.setDefault(P_SAVETEMPLATEPATH, System.getProperty("user.home"));
		if (preferenceStore.getString(P_SAVETEMPLATEPATH).length() <= 0) {
			preferenceStore.setValue(P_SAVETEMPLATEPATH, preferenceStore.getDefaultString(P_SAVETEMPLATEPATH));
		}
		// Eleven comma-separated column names, in the order they are listed.
		preferenceStore.setDefault(P_OBSLISTCOLUMNS, "Reqnum,Reports,OwnedBy,Description,JobName,DateTime,Samples,Status,DelDays,System,Duration");
		if (preferenceStore.getString(P_OBSLISTCOLUMNS).length() <= 0) {
			preferenceStore.setValue(P_OBSLISTCOLUMNS, preferenceStore.getDefaultString(P_OBSLISTCOLUMNS));
		}
	}
	
	private void loadReportOptionsXml( ) {
		// Cleared first, so any parse failure leaves reportsdoc null for later callers such as
		// updatePrefs.
		reportsdoc = null;
		try {
			java.net.URL fileUrl = productextension.getReportXmlUrl( );
			// Uses the URL's path part directly as a file path, so the URL must refer to a local
			// file.
			File in = new File(fileUrl.getFile());
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the report options file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reportsdoc =
			    dbf.newDocumentBuilder().parse(in);
		} catch (Exception ex) {
			System.out.println(thisClassName + ":" + "loadReportOptionsXml " + " Exception: " + ex);
			logInfo(  thisClassName + ":" + "loadReportOptionsXml " + " Exception" );
			logException(ex);
		}
	 }

	/**
	 * Sends SHUTDOWN through the session, ends it, logs the stop and releases the singleton.
	 * Errors while ending the session or stopping the bundle are ignored, so shutdown continues.
	 */
	public void stop(BundleContext context) throws Exception {
		/* **************************************************************
		 * close socket
		 ***************************************************************** */
		if (session != null && getDefault().getPreferenceStore().getString(P_DATASOURCE).compareToIgnoreCase("remote") >= 0) {
			String logstr = "stop:" + "   Running SHUTDOWN";
			System.out.println(logstr);
			session.doCmdResp("SHUTDOWN", getDefault().getPreferenceStore().getString(P_DATASOURCE));
			}
		try {
			session.endSession();
		} catch (Exception e) {} //nop
		/* **************************************************************
		 * Logging - Shutdown
		 ***************************************************************** */
		String logstr = "***** " + Platform.getResourceString(this.getBundle(), "%Plugin.name") + " Stopped *****";
		System.out.println(logstr);
		log.info(logstr);
		/* **************************************************************
		 * Plugin Stop
		 ***************************************************************** */
		try {
			// Cleared before super.stop, so getDefault() returns null from then on.
			plugin = null;
			super.stop(context);
		} catch (Exception e) {} //nop
	} //End Stop
	
	/**
	 * Returns the shared instance.
	 */
	public static CorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the plugin's id
	 */
	public static String getPluginId() {
		// Reads the symbolic name from the running singleton, so it works only between start and
		// stop; getImageDescriptor uses the PLUGIN_ID constant instead.
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Returns an image descriptor for the image file at the given plugin
	 * relative path.
	 * 
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	//GLOBALS
	public StcModel getStcModel() {
		return stcmodel;
	}
	
	public StcModel getStcModel(IProgressMonitor monitor) {
		// Cleared first: with no session, or when StcList throws, callers get null rather than a
		// stale model.
		stcmodel = null;
		if (getDefault().session != null) {
			stcmodel = createStcModel(monitor);
		}
		return stcmodel;
	}
	
	private StcModel createStcModel(IProgressMonitor monitor) {
		/* **************************************************************
		 * getStcList
		 ***************************************************************** */
		StcModel stcmodels = null;
		try {
			StcList stclist = new StcList();
			// StcList does the loading; exceptions are printed to the console only and yield null.
			stcmodels = stclist.getStcList(monitor);
		} catch (Exception ex) {
			System.out.println("createStcModel" + ", " + "getStcList exception: " + ex);
		}
		return stcmodels;
	}
	
	public ObservationsModel getObservationsModel() {
		return observationsmodel;
	}
	
	/**
	 * Rebuilds the observations model when at least one second has passed since obsTimestamp, or
	 * when the active system, active STC or data source differs from the values recorded for the
	 * last load. Otherwise it returns the cached model.
	 */
	public ObservationsModel getObservationsModel(IProgressMonitor monitor) {
		// Starts at 10, so with no recorded timestamp the elapsed-time test passes and the model
		// is always rebuilt. With a timestamp 2500 ms old, the integer division gives 2 seconds,
		// which also rebuilds.
		long secondsBetween = 10;
		if (obsTimestamp != null) {
			Date obsCurrTimestamp = new Date();
			try {
				long dDiffe = obsCurrTimestamp.getTime();
				long dDiffs = obsTimestamp.getTime();
				secondsBetween = ((dDiffe - dDiffs) / 1000);	
			} catch(Exception e) {} //nop
		}
		if ((secondsBetween >= 1) || 
			(!obsActiveSystemname.equalsIgnoreCase(activeSystemname)) ||
			(!obsActiveStc.equalsIgnoreCase(activeStc)) ||
			(!obsDataSource.equalsIgnoreCase(getPreferenceStore().getString(P_DATASOURCE)))) {
			observationsmodel = null;
			selobservations = null; 		//Selected observations list (requested report)
			// The selection list is replaced by an empty one on every rebuild, so earlier
			// selections are dropped.
			selobservations = new ArrayList<>();
			totalObservations = 0;
			// Skip loading only for a local data source without an observation list file
			if ((getDefault().session != null) && 
				(((getDefault().getPreferenceStore().getString(P_DATASOURCE).compareToIgnoreCase("local") == 0) & (getDefault().session.chkFile("GETOBSLIST") == false)) == false)) {
				observationsmodel = createObservationsModel(monitor);
			}
		}
		return observationsmodel;
	}
	
	private ObservationsModel createObservationsModel(IProgressMonitor monitor) {
		// These shared collections are reset before ObservationsList runs, so no entries from a
		// previous load remain.
		wasitems = new HashMap<>();
		wlpitems = new HashMap<>();
		observations = Collections.synchronizedList(new ArrayList<ObservationsModel>());
		observationId = new ArrayList( );
		/* **************************************************************
		 * getObservationsList
		 ***************************************************************** */
		ObservationsModel obsmodels = null;
		try {
			ObservationsList obslist = new ObservationsList();
			obsmodels = obslist.getObservationsList(monitor);
			// One less than the number of ids; 5 entries give 4, and an empty list gives -1.
			totalObservations = observationId.size() - 1;
		} catch (Exception ex) {
			System.out.println("createObservationsModel" + ", " + "getObservationsList exception: " + ex);
		}
		return obsmodels;
	}
	
	public HostProperties getHostProperties() {
		return hostproperties;
	}
	
	/**
	 * Rebuilds the host properties only when a session exists. If the load throws, the field keeps
	 * the new object created before the call, and that object is returned.
	 */
	public HostProperties getHostProperties(IProgressMonitor monitor) {
		try {
			hostproperties = null;
			if (session != null) {
				hostproperties = new HostProperties();
				hostproperties.getHostProperties(monitor);
			}
		} catch (Exception ex) {
			System.out.println("CorePlugin" + " - " + "getHostProperties" + " exception: " + ex);
			log.error("getHostProperties exception: " + ex);
		}
		return hostproperties;
	}
	
	public StcProperties getStcProperties() {
		return stcproperties;
	}
	
	/**
	 * Same pattern as getHostProperties: cleared, rebuilt only with a session, and the object
	 * created before a failing load is still returned.
	 */
	public StcProperties getStcProperties(IProgressMonitor monitor) {
		try {
			stcproperties = null;
			if (getDefault().session != null) {
				stcproperties = new StcProperties();
				stcproperties.getStcProperties(monitor);
			}
		} catch (Exception ex) {
			System.out.println("CorePlugin" + " - " + "getStcProperties" + " exception: " + ex);
			log.error("getStcProperties exception: " + ex);
		}
		return stcproperties;
	}
	
	public ReportsModel getReportsModel() {
		return reportsmodel;
	}
	
	public void setReportsModel(ReportsModel reportsmodel) {
		this.reportsmodel = null;
		this.reportsmodel = reportsmodel;
	}
	
	public String getTotalObservations() { 
		// Formatted with grouping, so 12345 becomes "12,345" and 0 becomes "0".
		return df.format(totalObservations);
	}
	
	public void logException(Exception e) {
		// Falls back to toString() when the exception has no message, so the status text is never
		// null.
		String msg = e.getMessage() == null
		    ? e.toString()
		    : e.getMessage();

		    // Goes to the Eclipse plugin log at ERROR level with the exception attached, not to
		    // the Log4j2 logger.
		    getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 0, msg, e));
	}
	
	public void logInfo(String msg) {
		// An INFO status with no exception, also written to the Eclipse plugin log.
		getLog().log(new Status(IStatus.INFO, PLUGIN_ID, 0, msg, null));
	}
	
	public void loadGuiData() {
		/* **************************************************************
		 * Load Gui Environment Data
		 ***************************************************************** */
		System.gc();
		System.runFinalization();
		// Reset Data Source
		getPreferenceStore().setValue(P_DATASOURCE, "local");
		try {
			// Failures in the update check are ignored, so doConnect still runs.
			updatePrefs();
		} catch (Exception e) {} //nop
		doConnect();
		// Set once the connect has been scheduled; because doConnect is asynchronous, the
		// connection may not exist yet.
		guiDataLoaded = true;
	}	
	
	private void setPrefs() {
		ReportDownloadPreferenceInitializer downloadinit = new ReportDownloadPreferenceInitializer( );
		String[] optionprefs = downloadinit.getPreferenceDefaults(reportsdoc);
		for (int i=0; i<optionprefs.length; i++) {
			// Each default must have the form "key:value"; "a:b" sets key a to b. An entry without
			// a colon fails at index 1, and text after a second colon is dropped.
			String[] optionpref = optionprefs[i].split(":");
			getPreferenceStore().setValue(optionpref[0], optionpref[1]);
		}
		downloadinit = null;
	}
	
	private void updatePrefs() {
		// Version and fixpack joined without the '.', then stored after the report check so that
		// the next start sees this build.
		String versionbuild = formatted_GUI_version + formatted_GUI_fixpack;
		
		//Check for Updates
		String logstr = "preStartup: " + " Check for Updates";
		System.out.println("CorePlugin" + " - " + logstr);
		log.info(logstr);
		ReportDownloadPreferenceInitializer rptinit = new ReportDownloadPreferenceInitializer( );
		// Needs reportsdoc, which loadReportOptionsXml sets earlier in start.
		rptinit.checkNewReport(reportsdoc);
		getPreferenceStore().setValue(P_CHECKFORUPDATES, versionbuild);
	}
	
	private void doConnect() {
		// asyncExec queues the connect on the UI thread and returns at once, so the caller does
		// not wait for the connect.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				/* **************************************************************
				 * Connect to z/OS
				 ***************************************************************** */
				zosconnect.connectZos();
			}
		});
	}
	
	
	private void getProductResourcesExtension() {
		IConfigurationElement[] config =
            Platform.getExtensionRegistry().getConfigurationElementsFor(PRODUCT_RESOURCES_EXTENSION_POINT);

       try {
          // Every contribution is instantiated and the last one implementing IProductResources
          // wins. A CoreException ends the loop and keeps whatever was chosen so far.
          for (IConfigurationElement e : config) {
              System.out.println("Evaluating Product Resources extension");
              Object o = e.createExecutableExtension("class");
    			if (o instanceof IProductResources) {
    				productextension = (IProductResources) o;
    			}
           }		
       } catch (CoreException ex) {
               System.out.println(ex.getMessage());
       }
	}
	
	public void getZosConnectionExtension() {
		IConfigurationElement[] config =
            Platform.getExtensionRegistry().getConfigurationElementsFor(CONNECTION_EXTENSION_POINT);

       try {
          // Same rule as for product resources: the last IConnectionExtension contribution
          // replaces the built-in ConnectionExtension.
          for (IConfigurationElement e : config) {
              Object o = e.createExecutableExtension("class");
    			if (o instanceof IConnectionExtension) {
    				connectionextension = (IConnectionExtension) o;
    			}
           }		
       } catch (CoreException ex) {
               System.out.println(ex.getMessage());
       }
	}
	
	public ISpmConstantsExtension getSpmConstantsExtension( ) {
		
		IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(SPMCONSTANTS_EXTENSION_POINT);
		// Returns the cached instance once one exists, so contributions are instantiated only on
		// the first call.
		if (spmconstantsext != null) {
			return spmconstantsext;
		}
		try {
			for (IConfigurationElement e : config) {
				Object o = e.createExecutableExtension("class");
				if (o instanceof ISpmConstantsExtension) {
					spmconstantsext = (ISpmConstantsExtension) o;
				}
			}		
		} catch (CoreException ex) {
			System.out.println(ex.getMessage());
		}
		
		// With no usable contribution, the built-in SpmConstantsExtension is used, so the method
		// never returns null.
		if (spmconstantsext == null) {
			spmconstantsext = new SpmConstantsExtension();
		}
		return spmconstantsext;
	}
	
	public IVersionCompatibilityExtension getVersionExtension( ) {
		
		IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(VERSION_EXTENSION_POINT);
		// Cached after the first call; start() triggers that first call before formatVersion needs
		// it.
		if (versionextension != null) {
			return versionextension;
		}
		try {
			for (IConfigurationElement e : config) {
				Object o = e.createExecutableExtension("class");
				if (o instanceof IVersionCompatibilityExtension) {
					versionextension = (IVersionCompatibilityExtension) o;
				}
			}		
		} catch (CoreException ex) {
			System.out.println(ex.getMessage());
		}
		
		// Falls back to the built-in VersionCompatibilityExtension, so formatVersion always has an
		// instance.
		if (versionextension == null) {
			versionextension = new VersionCompatibilityExtension();
		}
		return versionextension;
	}
	
	private ISchedulingRule createRuleLockFile( ) {
		//Create Resource Lock File (implied lock)
		try {
			// Combines the bundle location with the lock file name into a workspace path; the file
			// does not need to exist for the rule to be created.
			Path path = new Path(getDefault().getBundle().getLocation() + File.separator + "banknetcoreplugin.lock");
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
			IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace().getRuleFactory();
			if (schedrule == null) {
				// The workspace rule factory builds a scheduling rule for that file. Jobs given
				// schedrule cannot run at the same time as other jobs using a conflicting rule.
				schedrule = ruleFactory.createRule(file);
			}
		} catch (Exception ex) {
			System.out.println("CorePlugin" + " - " + "createRuleLockFile" + " exception: " + ex);
			log.error("createRuleLockFile exception: " + ex);
		}
		return schedrule;
	}

}
