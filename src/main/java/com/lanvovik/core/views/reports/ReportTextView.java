/*
 * Displays one downloaded report in an Eclipse view as a read-only styled header and body whose
 * underlined ranges act as links. Creation copies the report's -base0 text file over its -active
 * file. loadReportJob then creates fresh style lists and hands -active to a pvmlReader in a
 * background job; setReportStyleRange adds to those lists, and loadReportData moves the reader's
 * text and the lists into the widgets on the UI thread. Expand, collapse and sort rewrite -active
 * and reload it, while detail actions ping the host, download through ObservationReports and open
 * a dialog.
 */
package com.lanvovik.core.views.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.actions.DisposeReportsAction;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.reports.ObservationReports;
import com.lanvovik.core.data.reports.ReportHtmlBuilder;
import com.lanvovik.core.dialogs.StickyNotesDialog;
import com.lanvovik.core.dialogs.reports.Db2ExplainDialog;
import com.lanvovik.core.dialogs.reports.FindTextDialog;
import com.lanvovik.core.dialogs.reports.ReportDetailDialog;
import com.lanvovik.core.dialogs.reports.ReportOptionsDialog;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.internal.pvmlExpandCollapse;
import com.lanvovik.core.internal.pvmlReader;
import com.lanvovik.core.internal.pvmlSort;
import com.lanvovik.core.models.ReportsModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextPrintOptions;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ReportTextView extends ViewPart {
	/**
	 * Registered view id. partActivated and dispose recognise report views by part ids that, in
	 * lower case, contain or end with "reporttextview", which this id does.
	 */
	public static final String ID = "com.lanvovik.core.ReportTextView";
	/**
	 * Reader made anew by every loadReportJob run and given this view and the job's monitor.
	 * loadReportData takes its PVMLHeader, PVMLBody and PVMLPrint builders, and clearObjs drops
	 * the reference afterwards.
	 */
	public pvmlReader pv;
	/**
	 * Set only for the length of one expand/collapse step inside loadReportJob and nulled right
	 * after; pvsort below is handled the same way for sorts.
	 */
	public pvmlExpandCollapse pvec;
	public pvmlSort pvsort;
	private Utilities util = new Utilities();;
	Constants constants = new Constants();
	ZosConnect zosconnect = new ZosConnect();
	ObservationReports obsrpts;
	/**
	 * Used by getReportDetail, whose doActiveReportEdits call must return zero or more before a
	 * detail download starts.
	 */
	ReportEditor rpteditor = new ReportEditor();
	ISelectionChangedListener textViewerListener;
	StyledText textViewer;
	StyledText reportLabel;
	/**
	 * Hidden StyledText parented on the shell and filled by loadPrintText with the print text and
	 * print styles, so print, save, copy and select all can work on the whole report. The print
	 * and save paths dispose and null it afterwards, and copyAction copies from it whenever it is
	 * not null, otherwise from the visible widgets.
	 */
	StyledText printText;
	CLabel titleLabel;
	ScrolledComposite sc2;
	Composite client;
	SimpleDateFormat dtfmt = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
	String[] stra;

	/**
	 * Link entries of the form start|length|link, split on commas out of stylingHeader and
	 * stylingBody by loadReportData; getActiveLink scans them to turn a character offset under the
	 * pointer into a link.
	 */
	String[] activelinksHeader;
	String[] activelinksBody;
	/**
	 * Filled by setReportStyleRange during a load, one comma-separated start|length|link entry per
	 * linked style. loadReportJob replaces them with empty builders before each run, and
	 * loadReportData nulls them once they are split.
	 */
	StringBuilder stylingHeader;
	StringBuilder stylingBody;
	/**
	 * A character class rather than a bare "|", because the bare bar is regex alternation of two
	 * empty patterns and would split between every character.
	 */
	String styleDelimiter1 = "[|]";
	Pattern s1 = Pattern.compile(styleDelimiter1);
	/**
	 * Collects link|detailOffset, pairs for body links during a load; loadReportData splits it
	 * into detailOffsets and starts a new builder. Example: "3|100,7|250," gives ["3|100",
	 * "7|250"], since split drops the trailing empty string.
	 */
	StringBuilder detailList = new StringBuilder();;
	String[] detailOffsets;
	/**
	 * First character of a link that runActiveLink treats as an external report id;
	 * fillContextMenu offers no detail, module info or SPM entries for such links.
	 */
	char extRptLinkType = 'E';
	/**
	 * Offset whose line getDetailTitle reads and logs.
	 */
	int seloffset = 0;
	String reportLocation = "";
	public String stcid = "";
	public String rptid = "";
	public String rptname = "";
	public String jobname = "";
	public String selectedRptid = "";
	public String reportTitle = "";
	public String reportDetailTitle = "";
	public String reportPath = "";
	/**
	 * Request number copied from the selected observation. sreqnum holds it formatted with
	 * reqdecfmt, and partActivated compares that form between views.
	 */
	public Integer reqnum = 0;
	String sreqnum = "";
	/**
	 * Despite its name, a character offset in the body: setReportStyleRange stores the start of
	 * the style whose link equals activelink, scrollLine moves the caret there, and copyReportFile
	 * resets it to 0.
	 */
	int linenum = 0;
	private Action saveAction;
	private Action printAction;
	private Action copyAction;
	private Action findAction;
	private Action selectAllAction;
	private Action disposeReportAction;
	private Action disposeReportsAction;
	private Action expandAllAction;
	private Action collapseAllAction;
	/**
	 * One slot per sort option from the report's sort string. A slot stays null when that option
	 * has no header parameter (or, for the body array, no body parameter), and fillContextMenu
	 * skips null slots.
	 */
	private Action[] sortHdrActions;
	private Action[] sortBodyActions;
	private Action reportDetailAction;
	private Action spmAction;
	private Action moduleInfoAction;
	private Action testAction;
	private Action db2ExplainAction;
	private Action stickyNotesAction;
	private Action launchHtmlAction;
	private Action reportOptionsAction;
	private Action downloadReportAction;

	private MouseListener reportLabelMouseListener;
	private Listener reportLabelMouseMoveListener;
	private MouseListener textViewerMouseListener;
	private Listener textViewerMouseMoveListener;
	private Listener textViewerKeyDownListener;
	private FocusAdapter textViewerFocusListener;
	private SelectionListener textViewerSelectionListener;
	/**
	 * Registered on the page rather than on a widget, so dispose removes it explicitly. It reacts
	 * when any report view is activated, not only this one.
	 */
	private IPartListener2 partListener;
	/**
	 * Parallel lists filled by loadColors: the colour for a style code sits at the same index as
	 * the code, so entries must be added in pairs.
	 */
	List<String> colorStyles = new ArrayList<String>();
	List<Color> colorCodes = new ArrayList<Color>();
	/**
	 * The mouse-move listeners switch between these two over links; dispose releases both.
	 */
	Cursor arrowCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW);
	Cursor handCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_HAND);

	FindTextDialog finddialog;
	/**
	 * Find state kept on the view the dialog was opened for: searchloc is the offset of the last
	 * match and searchtxt its text. findAction resets both, so the next findText treats its text
	 * as new.
	 */
	public int searchloc = 0;
	public String searchtxt = "";
	/**
	 * Self reference handed to the pvmlReader and to FindTextDialog; dispose sets it to null.
	 */
	ReportTextView rtv = this;
	String reporttext = "";
	ProgressBar progressBar;
	Composite barContainer;

	FontData displayFont10 = new FontData(Display.getCurrent().getSystemFont().getFontData()[0].getName(), 10,
			SWT.NORMAL);
	FontData displayFont9 = new FontData(Display.getCurrent().getSystemFont().getFontData()[0].getName(), 9,
			SWT.NORMAL);
	FontData defaultFont;
	Font clientFont;
	Color clientBackground;
	/**
	 * Style lists filled during a load. The header and body lists are dropped once loadReportData
	 * applies them, but the print list stays so loadPrintText can rebuild the hidden buffer on
	 * each print, save or select all.
	 */
	public List<StyleRange> listPrintStyles;
	public List<StyleRange> listHeaderStyles;
	public List<StyleRange> listBodyStyles;

	/**
	 * Scratch ranges rebuilt for each style line by setReportStyleRange and then appended by
	 * setReportStyle. The screen list and the print list each get their own object because their
	 * start offsets differ.
	 */
	public StyleRange stylerange;
	public StyleRange printstylerange;

	/**
	 * Link under the pointer, cleared on every mouse move and set again only over an underlined
	 * range. A non-empty value when a load finishes makes loadReportData replace rather than set
	 * style ranges, and lets setReportStyleRange find the link to scroll to.
	 */
	String activelink = "";
	/**
	 * Copy of activelink taken when the context menu opens, because any mouse move before an
	 * action runs clears activelink; the sort and detail actions read this copy.
	 */
	String ctxactivelink = "";
	public String printPVML = new String();
	/**
	 * Written by background jobs and read later by the UI-thread runnables that their listeners
	 * post.
	 */
	String errorTitle = "";
	String errorMsg = "";
	/**
	 * Source and target suffixes read by copyReportJob when its job runs: "base" to "active"
	 * expands all, while "base0" to "active" collapses all and also follows a plain download.
	 */
	String copyFromId = "";
	String copyToId = "";
	String optionsprefs = "";
	/**
	 * Link under a right click: the header one selects the sort menu, and the body one selects the
	 * detail and sort menu. The handlers for each widget clear the other widget's field.
	 */
	String contextheaderlink = "";
	String contextbodylink = "";
	/**
	 * Sort request carried from a sort action to loadReportJob: the link offset as text, the sort
	 * id (prefixed S- for header sorts) and the header or body parameter of that sort.
	 * loadReportJob clears all three after sorting.
	 */
	String sortactivelink = "";
	String sortvalue = "";
	String sortpi = "";
	String[] sorts;
	int underlineStyle = 0;
	/**
	 * Set by mouseDoubleClick so that the next mouseUp only clears it, instead of running or
	 * recording a link a second time.
	 */
	boolean doubleclicked = false;
	/**
	 * Option sent with a detail download and used to pick the dialog: empty for report detail, "p"
	 * or "++" for SPM, "m" for module info, "ex" for Db2 explain.
	 */
	String lcmdopt = "";
	String rptformat = "";
	boolean isJavaReport = false;
	boolean isDb2Report = false;
	String rpttypTitle = "";
	String rptDetailOffset = "";
	/**
	 * Set by disposeAllReports so that dispose leaves the focusReport preference alone while all
	 * report views are being closed.
	 */
	boolean disposeAll = false;

	boolean rptDetailDone = false;
	String printTitle = "";
	/**
	 * Set to ACTION_REPORTDETAIL by getReportDetail so the download listener opens the detail
	 * window; any other value there means copy -base0 to -active and reload.
	 */
	String reqaction = "";
	private static final String ACTION_REPORTDETAIL = "reportdetail";
	ReportsModel report;
	/**
	 * File-name suffixes for the detail and Db2 explain downloads that runDetailWindow looks for;
	 * for example, rptid X01 gives X01-detailbase.txt and X01-db2.txt.
	 */
	String detailsuffix = "-detailbase";
	String db2suffix = "-db2";
	Image greenReportImage = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.lanvovik.core", "icons/msGreen.gif").createImage();

	private String saveReportFname = "";

	/**
	 * The constructor.
	 */
	public ReportTextView() {
		// The font name comes from the message bundle, with separate entries for Linux and macOS;
		// any other os.name value keeps the default entry.
		String OSenv = System.getProperty("os.name").toLowerCase();
		String fontName = Messages.getString("ReportTextView.FontName");
		if (OSenv.startsWith("linux"))
			fontName = Messages.getString("ReportTextView.FontName.Linux");
		else if (OSenv.startsWith("mac"))
			fontName = Messages.getString("ReportTextView.FontName.Mac");

		// Font height and underline style must be whole numbers in the bundle, or construction
		// fails with NumberFormatException.
		int fontHeight = new Integer(Messages.getString("ReportTextView.FontHeight")).intValue();
		defaultFont = new FontData(fontName, fontHeight, SWT.NORMAL);
		underlineStyle = new Integer(Messages.getString("ReportTextView.UnderlineStyle")).intValue();

		// clientFont is shared by the header, the body and the hidden print buffer and is disposed
		// in dispose. The white background is a system colour and is not disposed.
		clientFont = new Font(Display.getCurrent(), defaultFont);
		clientBackground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

		// The colours must exist before any style line is turned into a StyleRange.
		loadColors();

		// add listener to advise of preference changes that impact view
		IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core");
		// Field initialisers run before this body, so preferenceChangeListener, although declared
		// further down, is already set here; dispose removes it again from the same node.
		preferencesI.addPreferenceChangeListener(preferenceChangeListener);

	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

		// An empty rptid means no report was selected for this instance. dispose is posted with
		// asyncExec so it runs after createPartControl has finished building the part.
		if (CorePlugin.getDefault().rptid.length() <= 0) {
			// new report instance opened without previous instance being active
			// this will force the view to close
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					dispose();
				}
			});
		}

		// copy the statics and view objs
		if (CorePlugin.getDefault().rptid.length() > 0) {
			// Title shape: rptid, two spaces and the name, then STC, formatted request number and
			// job name in brackets, e.g. "X01:  Summary (STC1/<reqnum>/JOB1)". printTitle gets the
			// same text and is reused for the print job name, sticky notes, the HTML title and
			// error messages.
			reportTitle = CorePlugin.getDefault().rptid + ":  " + CorePlugin.getDefault().rptname + " ("
					+ CorePlugin.getDefault().activeStc + "/"
					+ CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum) + "/"
					+ CorePlugin.getDefault().selobs.jobname + ")";
			rptname = CorePlugin.getDefault().rptname;
			printTitle = CorePlugin.getDefault().rptid + ":  " + CorePlugin.getDefault().rptname + " ("
					+ CorePlugin.getDefault().activeStc + "/"
					+ CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum) + "/"
					+ CorePlugin.getDefault().selobs.jobname + ")";
		}

		// With no report id the title stays empty; partActivated disposes a view when the
		// activated report part has an empty title.
		setPartName(reportTitle);
		setTitleImage(greenReportImage);

		// set the local data values
		stcid = CorePlugin.getDefault().activeStc;
		rptid = CorePlugin.getDefault().rptid;
		if (CorePlugin.getDefault().selobs != null)
			reqnum = CorePlugin.getDefault().selobs.reqnum;
		sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(reqnum);
		if (CorePlugin.getDefault().selobs != null)
			jobname = CorePlugin.getDefault().selobs.jobname;
		// Report folder for this request, ending in a separator: data path, reports folder,
		// connection id, STC, request number and NL locale, e.g.
		// <data><reports>/conn1/STC1/42/en_US/. The HTML, sticky-notes and save paths are built on
		// it.
		reportPath = CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath")
				+ CorePlugin.getDefault().productextension.getReportsFolder() + File.separator
				+ CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator
				+ stcid + File.separator + reqnum + File.separator + Platform.getNL() + File.separator;

		// if the report id is greater than blank we make the copy
		if (rptid.length() > 0) {
			// Runs synchronously, before any widget exists, so the first load reads the same
			// -base0 copy that collapse all produces.
			copyReportFile("base0", "active");
			// The report model is found by the position of rptid in reportId, so the id must be in
			// that list and the two lists must line up by index.
			report = CorePlugin.getDefault().reports.get(CorePlugin.getDefault().reportId.indexOf(rptid));
		}

		client = new Composite(parent, SWT.FILL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumWidth = 0;
		client.setLayoutData(gd);
		client.setLayout(new GridLayout(1, false));
		client.setFont(clientFont);
		client.setBackground(clientBackground);

		titleLabel = new CLabel(client, SWT.LEFT);
		titleLabel.setText(reportTitle);
		GridData titleLabelData = new GridData(SWT.FILL, SWT.FILL, true, false);
		titleLabel.setLayoutData(titleLabelData);
		titleLabel.setFont(clientFont);
		// The gradient colours are not system colours, so the label's dispose listener releases
		// them together with the label. In monochrome mode no gradient is made.
		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {
			final Color gradient1 = new Color(null, 199, 233, 193);
			final Color gradient2 = new Color(null, 174, 222, 166);
			titleLabel.setBackground(new Color[] { constants.COLOR_ALT_ROW_GREEN, gradient1,
					gradient2, parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY) },
					new int[] { 33, 67, 100 });
			titleLabel.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event e) {
					gradient1.dispose();
					gradient2.dispose();
				}
			});
		}
		// The title, header and body stay hidden until loadReportData has filled them, so the
		// report appears only once it is loaded.
		titleLabel.setVisible(false);

		reportLabel = new StyledText(client, SWT.NONE);
		reportLabel.setText("");
		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome"))
			reportLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
		reportLabel.setEditable(false);
		Color bg2 = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		reportLabel.setBackground(bg2);
		reportLabel.setFont(clientFont);
		GridData spec2 = new GridData();
		spec2.horizontalAlignment = GridData.FILL;
		spec2.grabExcessHorizontalSpace = true;
		reportLabel.setLayoutData(spec2);
		reportLabel.setVisible(false);

		// The body keeps both scroll bars; its horizontal bar drives the header's horizontal index
		// through textViewerSelectionListener.
		textViewer = new StyledText(client, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

		textViewer.setCursor(arrowCursor);

		GridData spec = new GridData();
		spec.horizontalAlignment = GridData.FILL;
		spec.grabExcessHorizontalSpace = true;
		spec.verticalAlignment = GridData.FILL;
		spec.grabExcessVerticalSpace = true;

		textViewer.setLayoutData(spec);
		textViewer.setEditable(false);
		Color bg = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		textViewer.setBackground(bg);
		textViewer.setFont(clientFont);
		textViewer.setVisible(false);

		// loadReportJob only schedules the load, so the listeners, actions, menus and bars below
		// are built before the report arrives. makeActions must run before hookContextMenu and
		// contributeToActionBars, which add the action fields.
		if (rptid.length() > 0) {
			// load the report job
			loadReportJob();

			// add the listeners
			addReportListeners();

			// Create the actions
			makeActions();

			// add the context menu
			hookContextMenu();

			// Add the toolbar items
			contributeToActionBars();

			// Activate the context
			activateContext();
		} else {
			// failsafe for restarting a main window with saved persistant state
			// information
			try {
				// A view restored from saved workbench state has no report id. Once the obsLoaded
				// preference is set, it hides itself, and any failure here is ignored.
				if (PlatformUI.isWorkbenchRunning()) {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					if (CorePlugin.getDefault().getPreferenceStore().getBoolean("obsLoaded")) {
						page.hideView(this);
					}
				}
			} catch (Throwable e1) {
			}
		}

		// add the connection state image to the status line
		CorePlugin.getDefault().connectionextension.setConnectionStatus(this.getViewSite());

	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		// The connection listener is created once the site is set, before createPartControl runs.
		super.init(site);

		CorePlugin.getDefault().connectionextension.createConnectionListener();
	}

	@Override
	public String getPartProperty(String key) {

		// pass off requests for connection properties to the core listener that
		// will update when the connection id changes
		String partkey = CorePlugin.getDefault().connectionextension.getConnectionPartKey(key);
		// A non-empty key from the connection extension wins over the part's own property, so
		// connection properties follow changes of connection id.
		if (partkey.length() > 0)
			return partkey;

		return super.getPartProperty(key);
	}

	private void addReportListeners() {

		// The header label mouse listener
		reportLabelMouseListener = new MouseListener() {
			public void mouseDown(MouseEvent e) {
				// do nothing for now
			}

			// The header only records links. A right click on an underlined link keeps it in
			// contextheaderlink for the sort menu, and a click on a link clears contextbodylink so
			// fillContextMenu shows header actions only.
			public void mouseUp(MouseEvent e) {
				try {
					// getOffsetAtLocation throws when the point lies beyond the text; the empty
					// catch then leaves the link fields as they were.
					int offset = reportLabel.getOffsetAtLocation(new Point(e.x, e.y));
					if (doubleclicked) {
						doubleclicked = false;
					} else {

						if (reportLabel.getStyleRangeAtOffset(offset) != null
								&& reportLabel.getStyleRangeAtOffset(offset).underline) {

							// locate the line number of the active link
							activelink = getActiveLink(offset, activelinksHeader);
							contextbodylink = "";
							if (activelink.length() > 0 && e.button == 3) {
								// assume that a context menu click on header is
								// a sort request
								contextheaderlink = activelink;
							}
						}
					}
				} catch (Exception ex) {
				}

			}

			public void mouseDoubleClick(MouseEvent e) {
				doubleclicked = true;
			}

			public void mouseClick(MouseEvent e) {

			}
		};
		reportLabel.addMouseListener(reportLabelMouseListener);

		// the report label mouse move listener
		reportLabelMouseMoveListener = new Listener() {
			public void handleEvent(Event e) {

				int offset = 0;
				try {
					activelink = "";
					contextbodylink = "";
					// A stateMask of 0 means no button or modifier is held, so dragging a
					// selection neither changes the cursor nor sets a link.
					if (e.stateMask == 0) {
						reportLabel.setCursor(arrowCursor);
						reportLabel.getSelection();
						offset = reportLabel.getOffsetAtLocation(new Point(e.x, e.y));
						if (reportLabel.getStyleRangeAtOffset(offset) != null
								&& reportLabel.getStyleRangeAtOffset(offset).underline) {

							// locate the line number of the active link
							activelink = getActiveLink(offset, activelinksHeader);

							// header is always left mouse click
							if (activelink.length() > 0) {
								reportLabel.setCursor(handCursor);
							}
						}
					}
				} catch (Exception ex) {
				}
			}
		};
		reportLabel.addListener(SWT.MouseMove, reportLabelMouseMoveListener);

		// The report body mouse listener
		textViewerMouseListener = new MouseListener() {
			public void mouseDown(MouseEvent e) {
				// do nothing for now
			}

			public void mouseUp(MouseEvent e) {
				int offset = 0;
				try {
					// A click outside the text gives -1, which skips link handling but still
					// refreshes the status line.
					offset = textViewer.getOffsetAtLocation(new Point(e.x, e.y));
				} catch (Exception e1) {
					offset = -1;
				}
				if (doubleclicked) {
					doubleclicked = false;
				} else {
					// a single click on a body link runs the link, a right
					// click keeps it for the context menu
					if (offset != -1) {
						if (textViewer.getStyleRangeAtOffset(offset) != null
								&& textViewer.getStyleRangeAtOffset(offset).underline) {
							// locate the line number of the active link
							activelink = getActiveLink(offset, activelinksBody);
							contextheaderlink = "";
							if (activelink.length() > 0) {
								// Button 3 is the right button: a left or middle click runs the
								// link at once, while a right click leaves it for the context
								// menu.
								if (e.button != 3)
									runActiveLink(activelink);
								else
									contextbodylink = activelink;
							}
						}
					}
				}
				// Runs after every mouseUp, including the one ending a double click, so the status
				// line tracks the caret.
				getLineColumn();
			}

			public void mouseDoubleClick(MouseEvent e) {
				doubleclicked = true;
			}

		};
		textViewer.addMouseListener(textViewerMouseListener);

		// the report text mouse move listener just sets the mouse pointer
		textViewerMouseMoveListener = new Listener() {
			public void handleEvent(Event e) {

				int offset = 0;
				try {
					// Clearing these fields on each move keeps activelink equal to the link under
					// the pointer when the context menu opens.
					activelink = "";
					contextheaderlink = "";
					if (e.stateMask == 0) {
						textViewer.setCursor(arrowCursor);
						textViewer.getSelection();
						offset = textViewer.getOffsetAtLocation(new Point(e.x, e.y));
						if (textViewer.getStyleRangeAtOffset(offset) != null
								&& textViewer.getStyleRangeAtOffset(offset).underline) {

							// locate the line number of the active link
							activelink = getActiveLink(offset, activelinksBody);

							if (activelink.length() > 0) {
								textViewer.setCursor(handCursor);
							}
						}
					}
				} catch (Exception ex) {
				}
			}
		};
		textViewer.addListener(SWT.MouseMove, textViewerMouseMoveListener);

		// the report text key down listener updates the status line
		textViewerKeyDownListener = new Listener() {
			public void handleEvent(Event e) {
				getLineColumn();

			}
		};
		// Key presses move the caret, so the status line is refreshed on each one.
		textViewer.addListener(SWT.KeyDown, textViewerKeyDownListener);

		textViewerFocusListener = new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// do nothing for now
			}

			@Override
			public void focusGained(FocusEvent e) {
				getLineColumn();
			}
		};
		textViewer.addFocusListener(textViewerFocusListener);

		// keep the header scrolled horizontally in step with the body
		textViewerSelectionListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing for now
			}

			// Drag and arrow scrolls copy the body's horizontal index to the header so the columns
			// stay aligned; other scroll details leave the header as it is.
			public void widgetSelected(SelectionEvent e) {
				switch (e.detail) {
				case SWT.DRAG:
					reportLabel.setHorizontalIndex(textViewer.getHorizontalIndex());
					break;
				case SWT.ARROW_DOWN:
					reportLabel.setHorizontalIndex(textViewer.getHorizontalIndex());
					break;
				case SWT.ARROW_UP:
					reportLabel.setHorizontalIndex(textViewer.getHorizontalIndex());
					break;
				}

			}

		};
		textViewer.getHorizontalBar().addSelectionListener(textViewerSelectionListener);

		// add the part listeners
		partListener = new IPartListener2() {
			public void partInputChanged(IWorkbenchPartReference partRef) {
			}

			public void partVisible(IWorkbenchPartReference partRef) {
			}

			public void partHidden(IWorkbenchPartReference partRef) {
			}

			public void partOpened(IWorkbenchPartReference partRef) {
			}

			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			public void partClosed(IWorkbenchPartReference partRef) {

			}

			public void partBroughtToTop(IWorkbenchPartReference partRef) {

			}

			// Each report view that loaded a report has this listener, so each one reacts when any
			// report view is activated. When the activated view has the same formatted request
			// number, the download and options actions are enabled only if this view's STC is the
			// active one. focusReport is then set to stcid|reqnum|rptid of the activated view,
			// e.g. STC1|<reqnum>|X01.
			public void partActivated(IWorkbenchPartReference partRef) {

				String vid = partRef.getId().toLowerCase();
				if (vid.contains("reporttextview")) {
					String focuspage = partRef.getTitle();
					IWorkbenchPart prt = partRef.getPart(false);
					if (prt != null) {
						// An activated report part with an empty title closes this view.
						if (focuspage.length() <= 0) {
							dispose();
						} else {
							String focushoststcid = ((ReportTextView) prt).stcid;
							String focusreqnum = CorePlugin.getDefault().constants.reqdecfmt
									.format(((ReportTextView) prt).reqnum);
							String focusrptid = ((ReportTextView) prt).rptid;
							if (focusreqnum.equals(sreqnum)) {
								downloadReportAction.setEnabled(true);
								reportOptionsAction.setEnabled(true);
								if (!stcid.equals(CorePlugin.getDefault().activeStc)) {
									downloadReportAction.setEnabled(false);
									reportOptionsAction.setEnabled(false);
								}
								String focuskey = focushoststcid + "|" + focusreqnum
										+ "|" + focusrptid;
								CorePlugin.getDefault().getPreferenceStore().setValue("focusReport", focuskey);
							}
						}
					}
				}
			}
		};
		getViewSite().getPage().addPartListener(partListener);

	}

	private void getLineColumn() {
		int caretoffset = textViewer.getCaretOffset();
		int linenum = textViewer.getLineAtOffset(caretoffset);
		int colnum = textViewer.getOffsetAtLine(linenum) - caretoffset;
		colnum = Math.abs(colnum);
		getViewSite().getActionBars().getStatusLineManager()
				.setMessage(new StringBuilder().append(linenum).append(" : ").append(colnum).toString());
	}

	/**
	 * Activates the view's context so that its key bindings apply while the view is active.
	 */
	private void activateContext() {
		IContextService contextService = (IContextService) getSite().getService(IContextService.class);
		contextService.activateContext("com.lanvovik.core.ReportTextView.context");
	}

	/**
	 * One MenuManager serves both the header and the body. setRemoveAllWhenShown makes it empty
	 * itself before each showing, so fillContextMenu rebuilds the items from the link fields as
	 * they are at that moment.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menuHeader = menuMgr.createContextMenu(reportLabel);
		reportLabel.setMenu(menuHeader);
		Menu menuBody = menuMgr.createContextMenu(textViewer);
		textViewer.setMenu(menuBody);
	}

	private void fillContextMenu(IMenuManager manager) {

		// activelink is the link under the pointer when the menu opens; with no link, the menu
		// stays empty.
		if (activelink.length() > 0) {
			ctxactivelink = activelink;

			// actions on header
			if (contextheaderlink.length() > 0 && sortHdrActions != null) {
				for (int i = 0; i < sortHdrActions.length; i++) {
					if (sortHdrActions[i] != null) {
						manager.add(sortHdrActions[i]);
					}
				}
			}

			// actions on body
			if (contextbodylink.length() > 0) {

				// offsets are not always populated
				if (detailOffsets != null && detailOffsets.length > 0 && activelink.charAt(0) != extRptLinkType) {
					manager.add(reportDetailAction);
					if (stcid.equals(CorePlugin.getDefault().activeStc)) {
						reportDetailAction.setEnabled(true);
						if (isDb2Report)
							manager.add(db2ExplainAction);
					} else {
						reportDetailAction.setEnabled(false);
					}
				}
				if (sortBodyActions != null) {
					manager.add(new Separator());
					for (int i = 0; i < sortBodyActions.length; i++) {
						if (sortBodyActions[i] != null) {
							manager.add(sortBodyActions[i]);
						}
					}
				}
				// we cannot process locords or spm without offsets
				if (detailOffsets != null && detailOffsets.length > 0 && activelink.charAt(0) != extRptLinkType) {
					manager.add(new Separator());

					if (stcid.equals(CorePlugin.getDefault().activeStc)) {
						// The module info and SPM entries depend on the report's moduleinfo and
						// spm flags being "1" and, like detail, on the view belonging to the
						// active STC.
						if (report.moduleinfo.equals("1")) {
							manager.add(moduleInfoAction);
						}

						if (report.spm.equals("1")) {
							manager.add(spmAction);
						}
					}
				}
			}
		}

		// Resets the cursor, since otherwise the hand set by the move listener could remain after
		// the menu.
		textViewer.setCursor(arrowCursor);

	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();

		// Global handlers bind the command ids given in setActionDefinitionId to these actions, so
		// the view's key bindings reach them.
		bars.setGlobalActionHandler("com.lanvovik.core.ReportTextView.printCommand", printAction);
		bars.setGlobalActionHandler("com.lanvovik.core.ReportTextView.copyCommand", copyAction);
		bars.setGlobalActionHandler("com.lanvovik.core.ReportTextView.findCommand", findAction);
		bars.setGlobalActionHandler("com.lanvovik.core.ReportTextView.saveCommand", saveAction);
		bars.setGlobalActionHandler("com.lanvovik.core.ReportTextView.disposeReportCommand", disposeReportAction);
		bars.setGlobalActionHandler("com.lanvovik.core.ReportTextView.disposeReportsCommand", disposeReportsAction);
		bars.setGlobalActionHandler("com.lanvovik.core.ReportTextView.selectAllCommand", selectAllAction);

		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
		getViewSite().getActionBars().updateActionBars();
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(stickyNotesAction);
		manager.add(launchHtmlAction);
		manager.add(new Separator());
		manager.add(printAction);
		manager.add(saveAction);
		manager.add(new Separator());
		manager.add(findAction);
		manager.add(selectAllAction);
		manager.add(copyAction);
		manager.add(new Separator());
		manager.add(expandAllAction);
		manager.add(collapseAllAction);
		manager.add(new Separator());
		manager.add(disposeReportAction);
		manager.add(disposeReportsAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		// Report options and download appear only on the tool bar; partActivated enables or
		// disables both.
		manager.add(reportOptionsAction);
		manager.add(downloadReportAction);
		manager.add(stickyNotesAction);
		manager.add(launchHtmlAction);
		manager.add(new Separator());
		manager.add(printAction);
		manager.add(saveAction);
		manager.add(new Separator());
		manager.add(findAction);
		manager.add(copyAction);
		manager.add(new Separator());
		manager.add(expandAllAction);
		manager.add(collapseAllAction);
		manager.add(new Separator());
		manager.add(disposeReportAction);
		manager.add(disposeReportsAction);
	}

	private void makeActions() {

		// ACTION:  Expand All
		expandAllAction = new Action() {
			public void run() {

				// Expand all replaces -active with the -base copy and lets copyReportJob reload
				// it.
				copyFromId = "base";
				copyToId = "active";

				// make the copy
				copyReportJob();

			}
		};
		expandAllAction.setText(Messages.getString("ReportTextView.Action.ExpandAll"));
		expandAllAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.ExpandAll"));
		expandAllAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/elcl16/expandall.gif"));
		expandAllAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/dlcl16/expandall.gif"));
		expandAllAction.setEnabled(true);

		CorePlugin.getDefault().getPreferenceStore().getString(rptid).toLowerCase();

		// ACTION:  Collapse All
		collapseAllAction = new Action() {
			public void run() {

				// Collapse all restores -active from -base0, the same copy made when the view
				// opened.
				copyFromId = "base0";
				copyToId = "active";

				// make the copy
				copyReportJob();

			}
		};
		collapseAllAction.setText(Messages.getString("ReportTextView.Action.CollapseAll"));
		collapseAllAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.CollapseAll"));
		collapseAllAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/elcl16/collapseall.gif"));
		collapseAllAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/dlcl16/collapseall.gif"));
		collapseAllAction.setEnabled(true);

		// ACTION:  Save As
		saveAction = new Action() {
			public void run() {
				File file;

				try {
					file = getSaveReport();
					if (file != null) {
						// will save as text or html depending on file
						// extension
						String savefile = file.getName().toLowerCase();
						// The choice goes by the name: any name containing ".htm", such as
						// report.html, is written as HTML, and anything else, such as report.txt,
						// is written as text.
						if (savefile.contains(".htm"))
							saveasHtmlFile(file);
						else
							saveasTextFile(file);
						file = null;
					}
				} catch (Exception e) {
					String logstr = new StringBuilder().append("saveAction:  exception ").append(e).toString();
					System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
					CorePlugin.getDefault().log.error(logstr);
					MessageDialog.openError(textViewer.getShell(),
							Messages.getString("ReportTextView.MessageDialog.errorTitle.SaveError"), e.getLocalizedMessage());
				}

				// dispose of the buffer if it was loaded
				try {
					// The buffer may be null or already disposed by saveasTextFile; either
					// exception is ignored before the field is cleared.
					printText.dispose();
				} catch (Exception e) {
					// do nothing
				}
				printText = null;
				System.gc();
			}
		};
		saveAction.setText(Messages.getString("ReportTextView.Action.SaveAs"));
		saveAction.setEnabled(true);
		saveAction.setActionDefinitionId("com.lanvovik.core.ReportTextView.saveCommand");
		saveAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.SaveAs"));
		saveAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/etool16/saveas_edit.gif"));

		// ACTION:  Print
		printAction = new Action() {
			public void run() {
				try {

					// The hidden buffer is built before the printer dialog opens, so it exists,
					// and is released, even when the user cancels.
					loadPrintText();
					PrintDialog printdialog = new PrintDialog(textViewer.getShell(), SWT.NONE);
					PrinterData printdata = printdialog.open();

					// set the print options
					StyledTextPrintOptions printoptions = new StyledTextPrintOptions();
					// StyledTextPrintOptions splits header and footer into left, centre and right
					// parts at tabs and replaces <page> with the page number, so the footer shows
					// the page number on the right.
					printoptions.footer = "\t\t<page>";
					String dt = dtfmt.format(new Date());
					printoptions.header = CorePlugin.getDefault().productextension.getPrintHeader() + "\t\n"
							+ reportTitle + "\t" + dt;
					printoptions.printTextFontStyle = true;
					printoptions.printTextForeground = true;
					printoptions.printTextBackground = true;
					printoptions.printLineBackground = true;
					printoptions.jobName = printTitle;

					printoptions.printLineBackground = true;
					if (printdata != null) {
						Printer printer = new Printer(printdata);
						// print returns a Runnable that does the printing. It is run here on the
						// UI thread, and the printer is disposed after it finishes.
						Runnable runnable = printText.print(printer, printoptions);
						runnable.run();
						runnable = null;
						printer.dispose();
						printer = null;
					}
					printdialog = null;
					printdata = null;
					printoptions = null;
					printText.dispose();
					printText = null;
					System.gc();
				} catch (OutOfMemoryError oem) {
					String logstr = new StringBuilder().append("printAction:  out of memory exception ").append(oem).toString();
					System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
					CorePlugin.getDefault().log.error(logstr);
					MessageDialog.openError(textViewer.getShell(),
							Messages.getString("ReportTextView.MessageDialog.errorTitle.OEM"), Messages.getString("ReportTextView.MessageDialog.errorMessage.PrintReportOEM") + printTitle);
					clearObjs();
					dispose();
				} catch (Exception e) {
					String logstr = new StringBuilder().append("printAction:  exception ").append(e).toString();
					System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
					CorePlugin.getDefault().log.error(logstr);
					MessageDialog.openError(textViewer.getShell(),
							Messages.getString("ReportTextView.MessageDialog.errorTitle.PrintError"), e.getLocalizedMessage());
				}

			}
		};
		printAction.setText(Messages.getString("ReportTextView.Action.Print"));
		printAction.setActionDefinitionId("com.lanvovik.core.ReportTextView.printCommand");
		printAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.Print"));
		printAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/etool16/print_edit.gif"));

		// ACTION:  Copy
		copyAction = new Action() {

			// After select all the buffer holds the whole report, so copy takes its selection and
			// then releases it. Without the buffer, a header selection takes priority over the
			// body's.
			public void run() {

				// use the widgets when the print buffer is not loaded
				if (printText == null) {
					if (reportLabel.getSelectionCount() > 0) {
						reportLabel.copy();
					} else {
						textViewer.copy();
					}
				} else {
					printText.copy();

					// dispose of the buffer if it was loaded
					try {
						printText.dispose();
					} catch (Exception e) {
						// do nothing
					}
					printText = null;
					System.gc();
				}
			}
		};
		copyAction.setText(Messages.getString("ReportTextView.Action.Copy"));
		copyAction.setActionDefinitionId("com.lanvovik.core.ReportTextView.copyCommand");
		copyAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.Copy"));
		copyAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/etool16/copy_edit.gif"));

		// ACTION: SelectAll
		selectAllAction = new Action() {
			public void run() {

				// limit select all to 200000 lines
				int linelimit = 200000;
				// Reports with more than 200000 body lines get an error instead of the hidden
				// buffer that select all would build.
				if (textViewer.getLineCount() > linelimit) {
					showErrorMessage(Messages.getString("ReportTextView.MessageDialog.errorTitle.SelectAll"),
							Messages.getString("ReportTextView.MessageDialog.errorMessage.TooManyLines") + linelimit + ".");
				} else {
					// The visible selection shows the user that everything is chosen, while the
					// buffer selection is what the next copy takes.
					textViewer.selectAll();

					// load the text buffer so the whole report can be copied
					loadPrintText();
					printText.selectAll();
				}

			}
		};
		selectAllAction.setText(Messages.getString("ReportTextView.Action.SelectAll"));
		selectAllAction.setActionDefinitionId("com.lanvovik.core.ReportTextView.selectAllCommand");
		selectAllAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.SelectAll"));

		// ACTION: Find
		findAction = new Action() {
			public void run() {
				// Starting a new dialog clears the last search so findText treats its first text
				// as new; findText runs from preferenceChangeListener only while finddialog is
				// set.
				searchtxt = "";
				searchloc = 0;
				finddialog = new FindTextDialog(textViewer.getShell(), rtv);
				finddialog.open();
				finddialog = null;
			}
		};
		findAction.setText(Messages.getString("ReportTextView.Action.Find"));
		findAction.setActionDefinitionId("com.lanvovik.core.ReportTextView.findCommand");
		findAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.Find"));
		findAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/etool16/search_src.gif"));

		// ACTION: Close This Report
		disposeReportAction = new Action() {
			public void run() {
				dispose();
			}
		};
		disposeReportAction.setText(Messages.getString("ReportTextView.Action.CloseReport"));
		disposeReportAction.setActionDefinitionId("com.lanvovik.core.ReportTextView.disposeReportCommand");
		disposeReportAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.CloseReport"));
		disposeReportAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/elcl16/participant_rem.gif"));

		// ACTION: Close All Reports
		disposeReportsAction = new Action() {
			public void run() {
				disposeAllReports();
			}
		};
		disposeReportsAction.setText(Messages.getString("ReportTextView.Action.CloseAllReports"));
		disposeReportsAction.setActionDefinitionId("com.lanvovik.core.ReportTextView.disposeReportsCommand");
		disposeReportsAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.CloseAllReports"));
		disposeReportsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/elcl16/participant_remall.gif"));

		// ACTION:  report detail
		reportDetailAction = new Action() {
			// Report detail sends no option; getReportDetail looks up the offset for ctxactivelink
			// and starts the download.
			public void run() {

				// get the additional information for the dialog
				lcmdopt = "";
				rptformat = "PVML";
				rpttypTitle = Messages.getString("ReportTextView.Action.ReportDetail");
				getReportDetail();
			}
		};
		reportDetailAction.setText(Messages.getString("ReportTextView.Action.ReportDetail"));
		reportDetailAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.ReportDetail"));
		reportDetailAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/msGreen.gif"));

		// ACTION:  spm
		spmAction = new Action() {
			public void run() {
				// SPM sends "++" for Java reports and "p" for all others.
				if (isJavaReport)
					lcmdopt = "++";
				else
					lcmdopt = "p";
				rptformat = "PVML";
				rpttypTitle = Messages.getString("ReportTextView.Action.SPM");
				getReportDetail();

			}
		};
		spmAction.setText(Messages.getString("ReportTextView.Action.SPM"));
		spmAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.SPM"));

		// ACTION:  module info
		moduleInfoAction = new Action() {
			public void run() {
				lcmdopt = "m";
				rptformat = "PVML";
				rpttypTitle = Messages.getString("ReportTextView.Action.ModuleInfo");
				getReportDetail();

			}
		};
		moduleInfoAction.setText(Messages.getString("ReportTextView.Action.ModuleInfo"));
		moduleInfoAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.ModuleInfo"));

		// ACTION:  db2 explain
		db2ExplainAction = new Action() {
			public void run() {
				lcmdopt = "ex";
				rptformat = "PVML";
				rpttypTitle = Messages.getString("ReportTextView.Action.Db2Explain");
				getReportDetail();

			}
		};
		db2ExplainAction.setText(Messages.getString("ReportTextView.Action.Db2Explain"));
		db2ExplainAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.Db2Explain"));

		// ACTION: Sticky Notes
		stickyNotesAction = new Action() {
			public void run() {
				StickyNotesDialog snd = new StickyNotesDialog(textViewer.getShell());
				snd.notesPath = reportPath;
				snd.rpttitle = printTitle;
				snd.rptid = rptid;
				snd.open();
				snd = null;
			}
		};
		stickyNotesAction.setText(Messages.getString("ReportTextView.Action.StickyNotes"));
		stickyNotesAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.StickyNotes"));
		stickyNotesAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/stickyNote.gif"));
		stickyNotesAction.setEnabled(true);

		// ACTION: Launch Html Report
		launchHtmlAction = new Action() {
			public void run() {
				// buildHtml shows its own error dialog, so a negative result just stops here.
				if (buildHtml() < 0)
					return;
				launchHtmlJob();
			}
		};
		launchHtmlAction.setText(Messages.getString("ReportTextView.Action.LaunchHtml"));
		launchHtmlAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.LaunchHtml"));
		launchHtmlAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/etool16/preview.gif"));

		// ACTION: Download Report
		downloadReportAction = new Action() {
			public void run() {
				// A fresh ObservationReports is made for each download, and runGetObsReports reads
				// it from the field. reqaction is not set here, so after a good download the
				// listener copies -base0 to -active and reloads.
				obsrpts = new ObservationReports();
				rptformat = "PVML";
				runReportsPing();
			}
		};
		downloadReportAction.setText(Messages.getString("ReportTextView.Action.DownloadReport"));
		downloadReportAction.setToolTipText(Messages.getString("ReportTextView.Action.DownloadReport"));
		downloadReportAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/msBlue.gif"));

		// ACTION: Report Options
		reportOptionsAction = new Action() {
			public void run() {
				ReportOptionsDialog rptopt = new ReportOptionsDialog(textViewer.getShell());
				rptopt.rptid = rptid;
				rptopt.open();
				rptopt = null;
			}
		};
		reportOptionsAction.setText(Messages.getString("ReportTextView.Action.ReportOptions"));
		reportOptionsAction.setToolTipText(Messages.getString("ReportTextView.Tooltip.ReportOptions"));
		reportOptionsAction.setEnabled(true);
		reportOptionsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/elcl16/det_pane_hide.gif"));
		reportOptionsAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				"icons/dlcl16/det_pane_hide.gif"));

		// flag the Java and Db2 report classes
		ReportsModel report = CorePlugin.getDefault().reports
				.get(CorePlugin.getDefault().reportId.indexOf(rptid));
		// The model is looked up the same way as in createPartControl. Reports whose parent id is
		// J are flagged as Java and those with F as Db2, which changes the SPM option and the Db2
		// explain menu entry.
		if (report.parent.reportid.equalsIgnoreCase("J")) {
			isJavaReport = true;
		} else if (report.parent.reportid.equalsIgnoreCase("F")) {
			isDb2Report = true;
		}
		// Sort actions exist only when the model has a sort string; otherwise both sort arrays
		// stay null.
		if (report.sortoptions.length() > 0)
			loadSortActions(report.sortoptions);

	}

	void loadSortActions(String sortstr) {
		String sortid = "";
		String sortlabel = "";
		String headerpi = "";
		String bodypi = "";
		// Options are comma separated, each with at least five |-separated fields: id, label, a
		// third field not read here, header parameter and body parameter. Example:
		// "A|Name||H1|B1,C|Count|||B2" gives a header action for A only and body actions for A and
		// C. An entry with fewer fields throws ArrayIndexOutOfBoundsException.
		sorts = sortstr.split(",");
		sortHdrActions = new Action[sorts.length];
		sortBodyActions = new Action[sorts.length];

		for (int i = 0; i < sorts.length; i++) {
			String[] sortoptions = s1.split(sorts[i], -1);
			sortid = sortoptions[0];
			sortlabel = sortoptions[1];
			String selsortlabel = sortoptions[1];
			headerpi = "";
			if (sortoptions[3].length() > 0) {
				headerpi = sortoptions[3];

				// header sort action for this sort option
				sortHdrActions[i] = new Action() {
					public void run() {

						sortactivelink = ctxactivelink;
						sortvalue = getId();
						for (int i = 0; i < sorts.length; i++) {
							String[] sortoptions = s1.split(sorts[i], -1);

							// set parameters for the selected sort
							if (sortoptions[0].equals(sortvalue))

								sortpi = sortoptions[3];

						}

						// prefix the sort parameter
						sortvalue = "S-" + sortvalue;
						System.out.println(getText() + " sort: " + sortactivelink);
						// loadReportJob parses the saved link as an Integer, so a link that is not
						// a number fails there with a parsing error that closes the view.
						if (sortactivelink.length() > 0)
							runActiveLink(ctxactivelink);
					}
				};

				sortHdrActions[i].setText(Messages.getString("ReportTextView.Action.SortBy") + sortlabel);
				sortHdrActions[i].setToolTipText(Messages.getString("ReportTextView.Tooltip.SortBy") + sortlabel);
				sortHdrActions[i].setDescription(headerpi);
				sortHdrActions[i].setId(sortid);
				sortHdrActions[i].setEnabled(true);
			}

			// body sort action for this sort option
			bodypi = "";
			if (sortoptions[4].length() > 0) {
				bodypi = sortoptions[4];
				// Body sorts work the same way but take the body parameter and send the sort id
				// without the S- prefix.
				sortBodyActions[i] = new Action() {
					public void run() {

						sortactivelink = ctxactivelink;
						sortvalue = getId();
						for (int i = 0; i < sorts.length; i++) {
							String[] sortoptions = s1.split(sorts[i], -1);

							// set parameters for the selected sort
							if (sortoptions[0].equals(sortvalue))
								sortpi = sortoptions[4];
						}

						System.out.println(getText() + " sort: " + sortactivelink);
						if (sortactivelink.length() > 0)
							runActiveLink(ctxactivelink);
					}
				};
				sortBodyActions[i].setText(Messages.getString("ReportTextView.Action.SortBy") + sortlabel);
				sortBodyActions[i].setToolTipText(Messages.getString("ReportTextView.Tooltip.SortBy") + sortlabel);
				sortBodyActions[i].setDescription(bodypi);
				sortBodyActions[i].setId(sortid);
				sortBodyActions[i].setEnabled(true);
			}
		}
	}

	/*
	 * {@inheritDoc}
	 */
	public void dispose() {

		// remove the preference change listener
		IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core");
		preferencesI.removePreferenceChangeListener(preferenceChangeListener);

		// remove the part listener
		try {
			// partListener is null when the view never loaded a report; the resulting failure is
			// ignored.
			getViewSite().getPage().removePartListener(partListener);
		} catch (Exception e) {
		}
		// Nulling these fields releases the report text and style data this object holds.
		textViewer = null;
		reportLabel = null;
		stylerange = null;
		printstylerange = null;
		stylingHeader = null;
		stylingBody = null;
		listPrintStyles = null;
		listHeaderStyles = null;
		listBodyStyles = null;
		printPVML = null;
		rtv = null;
		// The cursors, font and image were created by this view and are released here.
		arrowCursor.dispose();
		handCursor.dispose();

		// clear local storage
		clientFont.dispose();
		greenReportImage.dispose();
		// System colours belong to the Display and must not be disposed, so only the colours
		// loadColors created are released.
		for (Color color : colorCodes) {
			if (!isSystemColor(color))
				color.dispose();
		}
		super.dispose();

		// hide the view and the editor area
		try {
			// dispose is also called directly by the close action and on load errors, so hiding
			// the view is what removes it from the page. The editor area is hidden as well, and
			// failures are ignored.
			getSite().getPage().hideView(this);
			getSite().getPage().setEditorAreaVisible(false);
		} catch (Exception e) {
			// do nothing
		}

		// reset the focusReport preference to an active report
		String focusreport = "";
		if (getSite().getPage() != null) {
			// The scan runs from the last view reference down to index 0 and stops at the first
			// report view that still has a report id.
			for (int i = getSite().getPage().getViewReferences().length - 1; i >= 0; i--) {
				String vid = getSite().getPage().getViewReferences()[i].getId().toLowerCase();
				if (vid.endsWith("reporttextview")) {
					IViewPart prt = getSite().getPage().getViewReferences()[i].getView(false);
					if ((ReportTextView) prt != null) {
						// Only views that still have a report id count. The found view's
						// stcid|reqnum|rptid becomes focusReport unless all reports are being
						// closed.
						if (((ReportTextView) prt).rptid.length() > 0) {
							String focusstcid = ((ReportTextView) prt).stcid;
							String focusreqnum = ((ReportTextView) prt).reqnum.toString();
							String focusrptid = ((ReportTextView) prt).rptid;
							focusreport = focusrptid;
							if (!disposeAll) {
								String focuskey = focusstcid + "|" + focusreqnum
										+ "|" + focusrptid;
								CorePlugin.getDefault().getPreferenceStore().setValue("focusReport", focuskey);
							}
							break;
						}
					}
				}
			}
		}

		// no more reports - clear the focus report preference
		if (focusreport.length() <= 0) {
			// With no report view left, focusReport is cleared unless disposeAll is set.
			if (!disposeAll)
				CorePlugin.getDefault().getPreferenceStore().setValue("focusReport", "");
			System.gc();
		}
	}

	public void disposeAllReports() {

		// The flag must be set before the action runs so that this view's dispose skips the
		// focusReport updates.
		disposeAll = true;
		DisposeReportsAction rpts = new DisposeReportsAction(this);
		rpts.run();

	}

	/**
	 * Passing the focus request to the client.
	 */
	public void setFocus() {

		// context help for this view
		if (getSite().getPage().getActivePart() != null)
			PlatformUI.getWorkbench().getHelpSystem().setHelp(client.getShell(), CorePlugin.getDefault().productextension
					.getHelpPluginId() + ".views_ReportViewContext");

	}

	// react to preference changes posted by the find dialog
	private final IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			// findText clears the findText preference when it is done, which fires this listener
			// again; findText then returns at once because the value is empty.
			if (event.getKey().equals("findText")) {
				if (finddialog != null && finddialog.rtv != null) { // are we running in this view and
												// not another?
					findText();
				}
			} else if (event.getKey().equals("obsReports")) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// do nothing for now
					}
				});
			}
		}
	};

	/**
	 * Returns the link of the first entry whose range holds the offset, both ends included, or ""
	 * when no entry matches or the array is null. Example: entries "10|5|3" and "40|4|E12" give
	 * "3" for offsets 10 to 15, "E12" for 40 to 44, and "" for 16. Empty entries, such as the
	 * single one from splitting an empty string, are skipped.
	 */
	private String getActiveLink(int selectionOffset, String[] stra) {

		String activelink = "";
		int stylestart = 0;
		int stylelen = 0;
		int styleend = 0;
		if (stra == null) {
			return "";
		} else {
			for (int i = 0; i < stra.length; i++) {
				if (stra[i].length() == 0) {
					continue;
				}
				String[] styleArray = s1.split(stra[i], -1);
				stylestart = new Integer(styleArray[0]).intValue();
				stylelen = new Integer(styleArray[1]).intValue();
				styleend = stylestart + stylelen;
				if (selectionOffset >= stylestart && selectionOffset <= styleend) {
					activelink = styleArray[2];
					break;
				}
			}
		}
		return activelink;
	}

	/**
	 * Dispatches on the link's first character, so callers pass a non-empty link. Any first
	 * character other than E or S reloads through loadReportJob, which reads the activelink field,
	 * not this parameter, for the expand step.
	 */
	private void runActiveLink(String activelink) {
		String rptlink = activelink;
		if (rptlink.charAt(0) == 'E') { // External Report Id
			// External links publish characters 1 to 3 as the activeLink preference; for example,
			// "EABC7" gives "ABC". Such a link needs at least four characters.
			CorePlugin.getDefault().getPreferenceStore().setValue("activeLink", activelink.substring(1, 4));

		} else if (rptlink.charAt(0) == 'S') {
			// nothing to do
		} else {
			// expand/collapse link - reload the report
			loadReportJob();
		}
	}

	/**
	 * Any previous buffer is disposed first, so at most one hidden buffer exists. It takes
	 * printPVML and listPrintStyles from the last load; the print styles were placed with the
	 * print page offsets, so they fit printPVML rather than the visible body.
	 */
	private void loadPrintText() {

		if (printText != null)
			printText.dispose();
		printText = new StyledText(textViewer.getShell(), SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

		GridData spec = new GridData();
		spec.horizontalAlignment = GridData.FILL;
		spec.grabExcessHorizontalSpace = true;
		spec.verticalAlignment = GridData.FILL;
		spec.grabExcessVerticalSpace = true;

		printText.setLayoutData(spec);
		printText.setEditable(false);
		Color bg = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		printText.setBackground(bg);
		printText.setFont(clientFont);
		printText.setVisible(false);
		printText.setText(printPVML);
		printText.setStyleRanges(listPrintStyles.toArray(new StyleRange[listPrintStyles.size()]));

	}

	/**
	 * Order matters because getColorCode falls back to the last entry, black. The first ten
	 * colours and turquoise are created here and released in dispose; the rest are system colours.
	 */
	private void loadColors() {

		colorStyles.add("gr");
		colorCodes.add(new Color(null, 181, 181, 181)); // gray
		colorStyles.add("r");
		colorCodes.add(new Color(null, 238, 99, 99)); // red 1
		colorStyles.add("t");
		colorCodes.add(new Color(null, 0, 160, 168)); // teal 1
		colorStyles.add("g");
		colorCodes.add(new Color(null, 34, 139, 34)); // green 1
		colorStyles.add("y");
		colorCodes.add(new Color(null, 255, 185, 15)); // yellow 1
		colorStyles.add("b");
		colorCodes.add(new Color(null, 0, 0, 205)); // blue 1
		colorStyles.add("lb");
		colorCodes.add(new Color(null, 110, 187, 255)); // light blue 1
		colorStyles.add("p");
		colorCodes.add(new Color(null, 255, 182, 193)); // pink 1
		colorStyles.add("lp");
		colorCodes.add(new Color(null, 255, 160, 160)); // light pink
		colorStyles.add("red");
		colorCodes.add(new Color(null, 255, 0, 0)); // red
		colorStyles.add("green");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN)); // green
		colorStyles.add("yellow");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW)); // yellow
		colorStyles.add("blue");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE)); // blue
		colorStyles.add("turquoise");
		colorCodes.add(new Color(null, 0, 160, 168)); // turquoise
		colorStyles.add("pink");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_MAGENTA)); // magenta
		colorStyles.add("gray");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY)); // gray
		colorStyles.add("bl");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)); // black

	}

	/**
	 * Linear search of the style codes; an unknown code such as "zz" gives the last colour, black.
	 */
	private Color getColorCode(String style) {

		for (int i = 0; i < colorStyles.size(); i++) {
			if (colorStyles.get(i).equals(style)) {
				return colorCodes.get(i);
			}
		}

		// return the last value as the default
		return colorCodes.get(colorStyles.size() - 1);
	}

	private void findText() {

		// Works on the text of the view the dialog belongs to. When case matching is off, both the
		// text and the search string are lower-cased before searching.
		String st = finddialog.rtv.textViewer.getText();
		if (!finddialog.caseCheck.getSelection())
			st = st.toLowerCase();
		int startloc = 0;

		// Searching up starts from the end of the text. A new search text starts again from
		// startloc.
		if (finddialog.finddir.equals("up"))
			startloc = st.length();
		int newloc = startloc;
		boolean firstfind = false;
		// nothing to do until the dialog has posted a search text
		if (CorePlugin.getDefault().getPreferenceStore().getString("findText").length() <= 0)
			return;

		// if this is a new find text start from the beginning
		String findtext = finddialog.findText.getText().trim();
		// A text that differs from the last one (compared ignoring case when case matching is off)
		// restarts from the start position: offset 0 going down, or the text length going up.
		if (!finddialog.caseCheck.getSelection()) {
			if (!findtext.equalsIgnoreCase(finddialog.rtv.searchtxt)) {
				finddialog.rtv.searchloc = startloc;
				firstfind = true;
			}
		} else {
			if (!findtext.equals(finddialog.rtv.searchtxt)) {
				finddialog.rtv.searchloc = startloc;
				firstfind = true;
			}
		}
		finddialog.rtv.searchtxt = CorePlugin.getDefault().getPreferenceStore().getString("findText");

		String dialogsearchtxt = finddialog.rtv.searchtxt;
		if (!finddialog.caseCheck.getSelection())
			dialogsearchtxt = dialogsearchtxt.toLowerCase();
		String searchtxtlc = finddialog.rtv.searchtxt;
		if (!finddialog.caseCheck.getSelection())
			searchtxtlc = searchtxtlc.toLowerCase();
		// A first find searches from searchloc itself; lastIndexOf from the text length searches
		// from the very end.
		if (firstfind) {
			// first find
			if (finddialog.finddir.equals("up"))
				newloc = st.lastIndexOf(searchtxtlc, finddialog.rtv.searchloc);
			else
				newloc = st.indexOf(searchtxtlc, finddialog.rtv.searchloc);
			// Nothing found on a first search: the selection goes to the start, and the search
			// text and preference are cleared, so the next request counts as new.
			if (newloc < 0) {
				showMessage(Messages.getString("ReportTextView.MessageDialog.infoTitle.FindResults"),
						Messages.getString("ReportTextView.MessageDialog.infoMessage.CannotFind") + finddialog.rtv.searchtxt + "\"");
				finddialog.rtv.textViewer.setSelection(0);
				finddialog.rtv.searchtxt = "";
				CorePlugin.getDefault().getPreferenceStore().setValue("findText", "");
				return;
			} else {
				// update the search location index
				finddialog.rtv.searchloc = newloc;
			}
		} else {
			// subsequent find
			if (finddialog.finddir.equals("up"))
				newloc = st.lastIndexOf(searchtxtlc, finddialog.rtv.searchloc - 1);
			else
				newloc = st.indexOf(searchtxtlc, finddialog.rtv.searchloc + 1);
			// Later finds start one past, or one before, the last match so that it is not found
			// again. Example: in "abcabc", searching "bc" downward finds 1, then 4, then nothing,
			// after which the message shows and the selection stays at 4.
			if (newloc < 0) {
				showMessage(Messages.getString("ReportTextView.MessageDialog.infoTitle.FindResults"),
						Messages.getString("ReportTextView.MessageDialog.infoMessage.CannotFind") + finddialog.rtv.searchtxt + "\"");
				newloc = finddialog.rtv.searchloc;
			}

			finddialog.rtv.searchloc = newloc;
		}

		// The match is selected and the body focused, which also brings the selection into view.
		finddialog.rtv.searchloc = newloc;
		finddialog.rtv.textViewer.setSelection(finddialog.rtv.searchloc,
				finddialog.rtv.searchloc + finddialog.rtv.searchtxt.length());
		finddialog.rtv.textViewer.setFocus();

		// update the line column number
		getLineColumn();

		// reset it to blank so the same search is not run again
		CorePlugin.getDefault().getPreferenceStore().setValue("findText", "");

	}

	private void showMessage(String title, String message) {
		MessageDialog.openInformation(textViewer.getShell(), title, message);
	}

	private void showErrorMessage(String title, String message) {
		MessageDialog.openError(textViewer.getShell(), title, message);
	}

	public void loadReportJob() {

		// The link is captured now because the job runs later on a worker thread, while mouse
		// moves keep clearing activelink.
		final String expandlink = activelink;
		Job jobA = new Job(Messages.getString("ReportTextView.Job.Title.LoadingReport")) {
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("ReportTextView.Job.Task.Loading") + rptid
						+ Messages.getString("ReportTextView.Job.Task.Report"), 100);

				// initialize the output temporary components
				listPrintStyles = new ArrayList<StyleRange>();
				listHeaderStyles = new ArrayList<StyleRange>();
				listBodyStyles = new ArrayList<StyleRange>();
				stylingHeader = new StringBuilder();
				stylingBody = new StringBuilder();
				// Path of rptid-active.txt in the report folder, e.g.
				// .../STC1/42/en_US/X01-active.txt, which is handed to processReport.
				String reportLocation = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath")
						+ CorePlugin.getDefault().productextension.getReportsFolder() + File.separator
						+ CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator
						+ stcid + File.separator + reqnum + File.separator + Platform.getNL() + File.separator + rptid
						+ "-active.txt").getAbsolutePath();
				String reportName = rptid;
				String reportPath = reportLocation + reportName;

				pv = new pvmlReader();
				pv.rtv = rtv;
				pv.monitor = monitor;

				try {
					// call the long running sort method
					if (sortactivelink.length() > 0) {
						monitor.beginTask(Messages.getString("ReportTextView.Job.Task.Sorting") + rptid
								+ Messages.getString("ReportTextView.Job.Task.Report"), 100);
						pvsort = new pvmlSort();
						pvsort.monitor = monitor;
						pvsort.sortPvml(reqnum, rptid, new Integer(sortactivelink), sortvalue, sortpi, stcid);

						// reset the context links we can only have one either
						// from header or body
						activelink = contextbodylink;
						if (contextheaderlink.length() > 0)
							activelink = "0";
						contextheaderlink = "";
						contextbodylink = "";
						sortactivelink = "";
						sortvalue = "";
						sortpi = "";
						pvsort = null;
						System.gc();
					} else {
						// only do this if there is an active expand/collapse
						// link
						if (expandlink.length() > 0) {
							pvec = new pvmlExpandCollapse();
							pvec.pvmlExpand(reqnum, rptid, new Integer(expandlink));
							pvec = null;
						}
					}
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

					monitor.beginTask(Messages.getString("ReportTextView.Job.Task.Loading") + rptid
							+ Messages.getString("ReportTextView.Job.Task.Report"), 100);
					pv.processReport(reportLocation, " " + printTitle, false);
				} catch (OutOfMemoryError oem) {
					// Errors only record a title and message and then cancel; the done listener
					// shows them on the UI thread and closes the view. A cancel with an empty
					// errorMsg closes nothing.
					String logstr = new StringBuilder().append("loadReportJob:  pvmlReader processReport out of memory exception ")
							.append(oem).toString();
					System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
					CorePlugin.getDefault().log.error(logstr);
					errorTitle = Messages.getString("ReportTextView.MessageDialog.errorTitle.OEM");
					errorMsg = Messages.getString("ReportTextView.MessageDialog.errorMessage.LoadReportOEM") + printTitle;
					return Status.CANCEL_STATUS;
				} catch (Exception ex) {
					String logstr = new StringBuilder().append("loadReportJob:  pvmlReader processReport exception ").append(ex)
							.toString();
					System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
					CorePlugin.getDefault().log.error(logstr);
					errorTitle = Messages.getString("ReportTextView.MessageDialog.errorTitle.Exception");
					errorMsg = Messages.getString("ReportTextView.MessageDialog.errorMessage.ParsingError") + ex;
					return Status.CANCEL_STATUS;
				}

				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				monitor.done();

				return Status.OK_STATUS;
			}
		};
		// done runs on the job's thread, so any widget work is posted with asyncExec.
		jobA.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("Job completed successfully");
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							loadReportData();
						}
					});

				} else {
					System.out.println("Job did not complete successfully");
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (errorMsg.length() > 0) {
								MessageDialog.openError(textViewer.getShell(), errorTitle, errorMsg);
								clearObjs();
								dispose();
							}
						}
					});
				}
			}
		});
		// A user job, so the workbench shows its progress to the user.
		jobA.setUser(true);
		jobA.schedule();

	}

	private void loadReportData() {

		try {
			// Runs on the UI thread after a successful load job and moves everything from the
			// reader into the widgets, releasing each part as soon as it is applied.
			reportLabel.setText(pv.PVMLHeader.toString());

			// replace the header styles after an active link, otherwise set them
			if (activelink.length() > 0) {
				// After a link or a sort, activelink is set and the header's ranges are replaced
				// across the whole text; on a plain load they are set.
				reportLabel.replaceStyleRanges(0, reportLabel.getText().length(),
						listHeaderStyles.toArray(new StyleRange[listHeaderStyles.size()]));
			} else {
				reportLabel.setStyleRanges(listHeaderStyles.toArray(new StyleRange[listHeaderStyles.size()]));
			}

			// split the header styling into the array
			activelinksHeader = stylingHeader.toString().split(",");
			listHeaderStyles = null;
			pv.PVMLHeader = null;
			stylingHeader = null;

			String pvmlBody = pv.PVMLBody.toString();
			pv.PVMLBody = null;
			textViewer.setText(pvmlBody);

			// replace the body styles after an active link, otherwise set them
			if (activelink.length() > 0) {
				textViewer.replaceStyleRanges(0, textViewer.getText().length(),
						listBodyStyles.toArray(new StyleRange[listBodyStyles.size()]));
			} else {
				textViewer.setStyleRanges(listBodyStyles.toArray(new StyleRange[listBodyStyles.size()]));
			}

			// split the body styling into the array
			activelinksBody = stylingBody.toString().split(",");
			listBodyStyles = null;
			stylingBody = null;

			// The print text stays in printPVML for print, save and select all.
			printPVML = pv.PVMLPrint.toString();
			pv.PVMLPrint = null;

			// create the detail list array
			if (detailList.length() > 0) {
				// The split happens only when this load added detail pairs, and a new builder then
				// starts collecting for the next load.
				String detailListStr = detailList.toString();
				detailOffsets = detailListStr.split(",");
				detailList = null;
				detailList = new StringBuilder();
			}

			// clearObjs drops the reader, the header and body style lists, and the context and
			// sort link fields before the view is shown.
			clearObjs();
			// Moves the caret to linenum from this load before the widgets are made visible.
			scrollLine();
			titleLabel.setVisible(true);
			reportLabel.setVisible(true);
			textViewer.setVisible(true);
			textViewer.redraw();
			textViewer.setFocus();

			client.layout(true);
		} catch (OutOfMemoryError oem) {
			String logstr = new StringBuilder().append("loadReportData:  out of memory exception ").append(oem).toString();
			System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			MessageDialog.openError(textViewer.getShell(), Messages.getString("ReportTextView.MessageDialog.errorTitle.OEM"),
					Messages.getString("ReportTextView.MessageDialog.errorMessage.LoadReportOEM") + printTitle);
			clearObjs();
			dispose();
		} catch (Exception ex) {
			String logstr = new StringBuilder().append("loadReportData:  report load exception ").append(ex).toString();
			System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			clearObjs();
			dispose();
		}
	}

	/**
	 * Appends the current scratch range: "body" and "header" (in any case) pick those lists, and
	 * any other value adds printstylerange to the print list.
	 */
	public void setReportStyle(String listtype) throws Exception, OutOfMemoryError {
		// set the style
		if (listtype.equalsIgnoreCase("body")) {
			listBodyStyles.add(stylerange);
		} else if (listtype.equalsIgnoreCase("header")) {
			listHeaderStyles.add(stylerange);
		} else {
			// print style
			listPrintStyles.add(printstylerange);
		}
	}

	/**
	 * A new object for each style line keeps list entries from sharing one StyleRange.
	 */
	public void setNewReportStyleRange() throws Exception, OutOfMemoryError {
		stylerange = new StyleRange();
	}

	public void setNewPrintStyleRange() throws Exception, OutOfMemoryError {
		printstylerange = new StyleRange();
	}

	/**
	 * Turns one style line of seven |-separated fields (start, length, foreground code, background
	 * code, underline, bold, link) into a screen range and a print range, and files both. Example:
	 * "12|5|r||true|false|7" in a body section with page offset 1000 and print offset 1200 gives
	 * screen start 1012, print start 1212, length 5, red foreground, no background, underline, and
	 * the entry "1012|5|7" in stylingBody. If activelink is "7", linenum becomes 1012, and detail
	 * offset "88" adds "7|88,".
	 */
	public void setReportStyleRange(String styleLine, String sectiontype, int pageOffset, int printPageOffset,
			String detailOffset) throws Exception, OutOfMemoryError {

		// The -1 limit keeps trailing empty fields, so a line ending in empty fields still has all
		// seven indexes.
		String[] styleArray = s1.split(styleLine, -1);
		try {

			setNewReportStyleRange();
			setNewPrintStyleRange();
		} catch (OutOfMemoryError oem) {
			String logstr = new StringBuilder()
					.append("setReportStyleRange:  setNewReportStyleRange, setNewPrintStyleRange out of memory exception ")
					.append(oem).toString();
			System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			throw oem;
		} catch (Exception e) {
			String logstr = new StringBuilder().append("setReportStyleRange:  setNewReportStyleRange, setNewPrintStyleRange exception ")
					.append(e).toString();
			System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			throw e;
		}
		stylerange.start = new Integer(styleArray[0]).intValue() + pageOffset;
		printstylerange.start = new Integer(styleArray[0]).intValue() + printPageOffset;
		stylerange.length = new Integer(styleArray[1]).intValue();
		printstylerange.length = new Integer(styleArray[1]).intValue();

		// set the colors
		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {
			// In monochrome mode no colours are set and the widget defaults remain; underline and
			// bold still apply.
			stylerange.foreground = getColorCode(styleArray[2]);
			printstylerange.foreground = getColorCode(styleArray[2]);
			if (styleArray[3].length() > 0) {
				stylerange.background = getColorCode(styleArray[3]);
				printstylerange.background = getColorCode(styleArray[3]);
			}
		}

		// Underline uses the style from the message bundle; underlined ranges are what the mouse
		// listeners treat as links.
		if (styleArray[4].equals("true")) {
			stylerange.underline = true;
			stylerange.underlineStyle = underlineStyle;
			printstylerange.underline = true;
			printstylerange.underlineStyle = underlineStyle;
		}
		if (styleArray[5].equals("true")) {
			stylerange.fontStyle = SWT.BOLD;
			printstylerange.fontStyle = SWT.BOLD;
		}

		// set the active link styling offsets into the list
		if (styleArray[6].length() > 0) {
			// check for header or body link
			if (sectiontype.equals("S")) {
				// Section S goes to the header and any other section to the body. The stored start
				// already includes the page offset, so it matches offsets in the widget.
				if (stylingHeader.length() > 0)
					stylingHeader.append(",");
				stylingHeader.append(stylerange.start + "|" + stylerange.length + "|" + styleArray[6]);
			} else {
				if (stylingBody.length() > 0)
					stylingBody.append(",");
				stylingBody.append(stylerange.start + "|" + stylerange.length + "|" + styleArray[6]);

				// set the linenum to the activelink offset
				if (styleArray[6].equals(activelink)) {
					linenum = stylerange.start;
				}

				// Detail offsets are kept for body links only.
				if (detailOffset.length() > 0) {
					detailList = detailList.append(styleArray[6] + "|" + detailOffset + ",");
				}
			}
		}

		// add the style to the header or body list and to the print list
		try {

			if (sectiontype.equals("S"))
				setReportStyle("header");
			else
				setReportStyle("body");
			setReportStyle("print");
		} catch (OutOfMemoryError oem) {
			String logstr = new StringBuilder().append("setReportStyleRange:  setReportStyleRange out of memory exception ").append(oem)
					.toString();
			System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			throw oem;
		} catch (Exception e) {
			String logstr = new StringBuilder().append("setReportStyleRange:  setReportStyle exception ").append(e).toString();
			System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			throw e;
		}

	}

	/**
	 * Keeps listPrintStyles and printPVML, which loadPrintText needs later, and requests garbage
	 * collection after dropping the reader's data.
	 */
	public void clearObjs() {
		pv = null;
		listHeaderStyles = null;
		listBodyStyles = null;
		contextheaderlink = "";
		contextbodylink = "";
		sortactivelink = "";
		sortvalue = "";
		System.gc();
	}

	private void scrollLine() {

		// scroll the active link line towards the middle of the page
		int incr = Math.abs(textViewer.getClientArea().height / textViewer.getVerticalBar().getIncrement() / 2);
		int curline = textViewer.getLineAtOffset(linenum);
		int scrollline = curline + incr;
		if (textViewer.getLineCount() <= scrollline) {
			scrollline = textViewer.getLineCount() - 1;
		}
		if (scrollline < 0)
			scrollline = 0;
		textViewer.setSelection(textViewer.getOffsetAtLine(scrollline));
		textViewer.setSelection(new Integer(linenum).intValue());

		// update the line column number
		getLineColumn();

	}

	/**
	 * Copies in a job using copyFromId and copyToId as they are when the job runs, then reloads
	 * from the UI thread; a failed copy shows errorMsg with errorTitle in an error dialog.
	 */
	public void copyReportJob() {
		Job jobCopyFile = new Job(Messages.getString("ReportTextView.Job.Title.CopyingReport")) {
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("ReportTextView.Job.Task.Copying") + rptid + Messages.getString("ReportTextView.Job.Task.Report"), 100);

				// copy the report files
				errorMsg = copyReportFile(copyFromId, copyToId);
				// copyReportFile returns "" on success, so any text means failure.
				if (errorMsg.length() > 0)
					return Status.CANCEL_STATUS;

				return Status.OK_STATUS;
			}

		};
		jobCopyFile.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// The load job is scheduled from the UI thread later: a synchronous hop would wait
				// for a UI thread that may itself wait in Job.schedule for this listener.
				if (event.getResult().isOK()) {
					System.out.println("Job completed successfully");
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							loadReportJob();
						}
					});

				} else {
					System.out.println("Job did not complete successfully");
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(textViewer.getShell(), errorTitle, errorMsg);
						}
					});
				}
			}
		});
		jobCopyFile.schedule();
	}

	/**
	 * Copies rptid-fromid.txt to rptid-toid.txt in the report folder, e.g. X01-base0.txt onto
	 * X01-active.txt, with the target truncated first by FileOutputStream. Returns "" on success,
	 * or else the error text, which also goes to errorMsg.
	 */
	public String copyReportFile(String fromid, String toid) {

		String errmsg = "";
		FileChannel srcChannel = null;
		FileChannel dstChannel = null;

		try {
			// open the source file
			File filefrom = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath")
					+ CorePlugin.getDefault().productextension.getReportsFolder() + File.separator
					+ CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + stcid
					+ File.separator + reqnum + File.separator + Platform.getNL() + File.separator + rptid + "-" + fromid
					+ ".txt");
			srcChannel = new FileInputStream(filefrom).getChannel();

			// open the target file
			File fileto = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath")
					+ CorePlugin.getDefault().productextension.getReportsFolder() + File.separator
					+ CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + stcid
					+ File.separator + reqnum + File.separator + Platform.getNL() + File.separator + rptid + "-" + toid
					+ ".txt");
			dstChannel = new FileOutputStream(fileto).getChannel();

			// Copy contents from source to target
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			srcChannel.close();
			dstChannel.close();

			// reset the scrolling and active link values for redisplay
			activelink = "";
			// Clearing the link and the offset makes the next load a plain one that scrolls to the
			// top.
			linenum = 0;
		} catch (IOException e) {
			String logstr = new StringBuilder().append("copyReportFile:  from ").append(fromid).append(" to ").append(toid)
					.append(" IOException ").append(e).toString();
			System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			errorMsg = "IOError copying " + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator
					+ CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + CorePlugin.getDefault().activeStc + File.separator + reqnum + File.separator
					+ rptid + "-" + fromid + ".txt" + " to " + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().activeSystemname
					+ File.separator + CorePlugin.getDefault().activeStc + File.separator + reqnum + File.separator + rptid
					+ "-" + toid + ".txt" + ": " + e;
			errmsg = errorMsg;

		} catch (Exception e) {
			String logstr = new StringBuilder().append("copyReportFile:  from ").append(fromid).append(" to ").append(toid)
					.append(" IOException ").append(e).toString();
			System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			errorMsg = "Error copying " + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator
					+ CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + CorePlugin.getDefault().activeStc + File.separator + reqnum + File.separator
					+ rptid + "-" + fromid + ".txt" + " to " + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().activeSystemname
					+ File.separator + CorePlugin.getDefault().activeStc + File.separator + reqnum + File.separator + rptid
					+ "-" + toid + ".txt" + ": " + e;
			errmsg = errorMsg;
		} finally {
			// Closing again in finally covers the error paths; closing an already closed channel
			// does nothing.
			closeChannel(srcChannel);
			closeChannel(dstChannel);
		}
		return errmsg;
	}

	/**
	 * Returns the chosen file, or null on cancel. The dialog reopens while the user declines to
	 * replace an existing file, and the last folder is stored in saveReportPath.
	 */
	private File getSaveReport() {

		boolean runSaveDialog = true;
		FileDialog dialog = null;
		// Default name: product prefix, STC, formatted request number and report id joined by
		// underscores, e.g. <prefix>_STC1_<reqnum>_X01.
		String filename = CorePlugin.getDefault().productextension.getProductPrefix() + "_" + stcid + "_" + sreqnum + "_" + rptid;
		File file = null;
		while (runSaveDialog) {
			dialog = new FileDialog(textViewer.getShell(), SWT.SAVE);
			dialog.setFilterNames(new String[] { "Text Documents (*.txt)", "Html Documents (*.html)", "All Files (*.*)" });
			dialog.setFilterExtensions(new String[] { "*.txt", "*.html", "*.*" });
			// For XML, JSON and PDF formats only that type and all files are offered; the actions
			// in this view set PVML, which keeps the text and HTML filters.
			if (rptformat.equals("XML") | rptformat.equals("JSON") | rptformat.equals("PDF")) {
				dialog.setFilterNames(new String[] { rptformat.toUpperCase() + " Documents (*." + rptformat + ")",
						"All Files (*.*)" });
				dialog.setFilterExtensions(new String[] { "*." + rptformat, "*.*" });
			}

			dialog.setFilterPath(CorePlugin.getDefault().getPreferenceStore().getString("saveReportPath"));
			dialog.setFileName(filename);
			dialog.setText(Messages.getString("ReportTextView.Dialog.Text.SaveReport"));
			filename = dialog.open();
			if (filename != null) {
				file = new File(filename);

				if (file.exists()) {
					// show the confirmation message
					if (MessageDialog.openConfirm(textViewer.getShell(), Messages.getString("ReportTextView.ConfirmDialog.ConfirmTitle.ReplaceFile"),
							Messages.getString("ReportTextView.ConfirmDialog.ConfirmMessage.Replace") + filename + "?")) {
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

		// save the filter path
		CorePlugin.getDefault().getPreferenceStore().setValue("saveReportPath", dialog.getFilterPath());
		dialog = null;
		return file;
	}

	/**
	 * Prepares and starts a detail download for the link saved when the context menu opened;
	 * runReportsPing continues it, and the download listener opens runDetailWindow.
	 */
	private void getReportDetail() {
		List<String> selreqnums = new ArrayList<String>();
		String detailOffset = "";
		String offsetlink = "";
		String selreqnumargs = "";

		// clear out the previous offset
		rptDetailOffset = "";

		// reset the done flag
		rptDetailDone = false;

		// save the title for the detail window
		reportDetailTitle = rptid + ":  " + rptname + " " + rpttypTitle + " (" + CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum) + "/"
				+ CorePlugin.getDefault().selobs.jobname + ")";

		// find the detail offset of the selected link
		for (int i = 0; i < detailOffsets.length; i++) {
			// detailOffsets entries are link|offset, and the first entry for ctxactivelink wins.
			String[] offsetArr = s1.split(detailOffsets[i], -1);
			offsetlink = offsetArr[0];

			// found it, we're done
			if (offsetlink.equals(ctxactivelink)) {
				detailOffset = offsetArr[1];
				rptDetailOffset = detailOffset;
				break;
			}
		}

		// The report editor's checks come before the offset test; a negative result shows its
		// message, as an error dialog when msgtype is E.
		int rc = rpteditor.doActiveReportEdits();
		if (rc < 0) {
			showMessage(rpteditor.msgtype, rpttypTitle, rpteditor.msgstr);
			return;
		}

		// there must be a detail offset to request the detail report
		if (detailOffset.length() <= 0) {
			return;
		}
		// Request arguments: formatted request number, report id, detail offset and, when set, the
		// option, e.g. <reqnum>,X01,88,m.
		selreqnumargs = CorePlugin.getDefault().constants.reqdecfmt.format(reqnum) + "," + rptid + "," + detailOffset;
		if (lcmdopt.length() > 0)
			selreqnumargs = selreqnumargs + "," + lcmdopt;
		selreqnums.add(selreqnumargs);

		// set the reqaction
		reqaction = ACTION_REPORTDETAIL;

		// reqaction, set above, tells the download listener to open the detail window instead of
		// reloading; this new ObservationReports carries the offset and the option.
		obsrpts = new ObservationReports();

		// set the detail offset for the report download
		obsrpts.detailoffset = detailOffset;
		obsrpts.detailReport = true;

		obsrpts.lcmdopt = lcmdopt;
		if (lcmdopt.length() > 0) {
			obsrpts.spmrptid = rptid;

			// set up special db2 explain filename so we don't overwrite the
			// active report text
			if (lcmdopt.equals("ex")) {
				obsrpts.saveReportFname = CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath")
						+ CorePlugin.getDefault().productextension.getReportsFolder() + File.separator
						+ CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId")
						+ File.separator + CorePlugin.getDefault().activeStc + File.separator + reqnum + File.separator
						+ Platform.getNL() + File.separator + rptid + db2suffix + ".txt";
			}
		}

		// go get this report, we will process it on completion of download
		runReportsPing();
	}

	/**
	 * Reads the line at seloffset and its style ranges, rebases the range starts so that the first
	 * is 1 and the gaps stay the same, and logs the link and the line. Example: starts 500, 507
	 * and 520 become 1, 8 and 21.
	 */
	private void getDetailTitle() {

		int offset = seloffset;
		int linenum = textViewer.getLineAtOffset(offset);
		String rptline = textViewer.getLine(linenum);
		int curline = linenum;
		int currcolnum = textViewer.getOffsetAtLine(linenum);
		int scrollline = curline + 1;
		if (textViewer.getLineCount() <= scrollline) {
			scrollline = textViewer.getLineCount() - 1;
		}
		if (scrollline < 0)
			scrollline = 0;
		int nextcolnum = textViewer.getOffsetAtLine(scrollline);

		// col len will be next line -1 or end of file -1
		int stylelen = nextcolnum - currcolnum - 1;
		if (curline == textViewer.getLineCount())
			stylelen = textViewer.getCharCount();
		StyleRange[] rptlinestyles = textViewer.getStyleRanges(currcolnum, stylelen);
		int stylestart = 0;
		int prevstylestart = 0;
		int newstylestart = 0;
		for (int i = 0; i < rptlinestyles.length; i++) {
			stylestart = new Integer(rptlinestyles[i].start).intValue();
			if (i == 0) {
				newstylestart = 1; // start the first offset at 1
			} else {
				int tmpstart = stylestart - prevstylestart;
				newstylestart = newstylestart + tmpstart;
			}
			rptlinestyles[i].start = newstylestart;
			prevstylestart = stylestart;
		}

		System.out.println("activelink: " + activelink);
		System.out.println("rptline: " + rptline);
	}

	/**
	 * Opens the dialog that matches what was downloaded: the Db2 explain dialog when -db2.txt
	 * exists and the option is ex, otherwise the detail dialog when -detailbase.txt exists. With
	 * neither file nothing opens, and rptDetailDone is set just before a dialog opens.
	 */
	private void runDetailWindow() {

		// check for the existence of the details file
		File rptdetailFile = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath")
				+ CorePlugin.getDefault().productextension.getReportsFolder() + File.separator
				+ CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + stcid
				+ File.separator + reqnum + File.separator + Platform.getNL() + File.separator + rptid + detailsuffix
				+ ".txt");

		File rptdb2File = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath")
				+ CorePlugin.getDefault().productextension.getReportsFolder() + File.separator
				+ CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + stcid
				+ File.separator + reqnum + File.separator + Platform.getNL() + File.separator + rptid + db2suffix
				+ ".txt");

		// open the db2 explain dialog when an explain was requested
		if (rptdb2File.exists()) {
			if (lcmdopt.equals("ex")) {
				String explainTitle = CorePlugin.getDefault().rptid + ":  " + CorePlugin.getDefault().rptname + " ("
						+ CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum) + "/"
						+ CorePlugin.getDefault().selobs.jobname + ")";
				Db2ExplainDialog ded = new Db2ExplainDialog(textViewer.getShell(), stcid, reqnum, rptid, explainTitle);
				rptDetailDone = true;
				ded.open();
				ded = null;
				return;
			}
		}

		// otherwise open the report detail dialog
		if (rptdetailFile.exists()) {
			ReportDetailDialog rdd = new ReportDetailDialog(textViewer.getShell(), stcid, rptid, reqnum, reportDetailTitle,
					lcmdopt, isJavaReport);
			rptDetailDone = true;
			rdd.open();
			rdd = null;
		}

	}

	/**
	 * Writes the title line and the print text as UTF-8 with each \n turned into \r\n, so "A\nB"
	 * becomes "A\r\nB". The hidden buffer only carries the text and is released afterwards;
	 * running out of memory closes the view.
	 */
	private void saveasTextFile(File file) {
		loadPrintText();
		printText.setText(titleLabel.getText() + "\n" + printPVML);
		FileOutputStream outputStream2;
		try {
			outputStream2 = new FileOutputStream(file);
			PrintStream sysout = new PrintStream(outputStream2, true, "UTF-8"); // autoflush
			sysout.print(printText.getText().replace("\n", "\r\n"));
			outputStream2.close();
			outputStream2 = null;
			sysout = null;
		} catch (OutOfMemoryError oem) {
			String logstr = new StringBuilder().append("saveAction:  out of memory exception ").append(oem).toString();
			System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			MessageDialog.openError(textViewer.getShell(), Messages.getString("ReportTextView.MessageDialog.errorTitle.OEM"),
					Messages.getString("ReportTextView.MessageDialog.errorMessage.SaveReportOEM") + printTitle);
			clearObjs();
			dispose();
		} catch (Exception e) {
			String logstr = new StringBuilder().append("saveAction:  exception ").append(e).toString();
			System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			MessageDialog.openError(textViewer.getShell(), Messages.getString("ReportTextView.MessageDialog.errorTitle.SaveError"), e.getLocalizedMessage());
		}

		// dispose of the buffer if it was loaded
		try {
			printText.dispose();
		} catch (Exception e) {
			// do nothing
		}
		printText = null;
		System.gc();

	}

	/**
	 * The HTML is rebuilt from the active report first and then copied to the chosen file. A copy
	 * IOException is logged and shown in an error dialog.
	 */
	private void saveasHtmlFile(File fileto) {

		if (buildHtml() < 0)
			return;

		FileChannel srcChannel = null;
		FileChannel dstChannel = null;

		try {
			// open the source file
			File filefrom = new File(reportPath + rptid + ".html");
			// The source is the HTML that buildHtml just wrote to reportPath, e.g. .../X01.html.
			srcChannel = new FileInputStream(filefrom).getChannel();

			// Create channel on the target file
			dstChannel = new FileOutputStream(fileto).getChannel();

			// Copy file contents from source to destination
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			srcChannel.close();
			dstChannel.close();

			// reset the scrolling and active link values for redisplay
			ctxactivelink = "";
			// After a successful copy the link fields and offset are cleared, as copyReportFile
			// does, so the next reload starts plain.
			activelink = "";
			linenum = 0;
		} catch (IOException e) {
			String logstr = new StringBuilder().append("saveasHtml:  from ").append(reportPath).append(rptid).append(".html")
					.append(" to ").append(fileto.getAbsolutePath()).append(" IOException ").append(e).toString();
			System.out.println(new StringBuilder().append("ReportTextView ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			showErrorMessage(Messages.getString("ReportTextView.MessageDialog.errorTitle.SaveError"), e.getLocalizedMessage());
		} finally {
			closeChannel(srcChannel);
			closeChannel(dstChannel);
		}
	}

	/**
	 * Null-tolerant close for the finally blocks; a close error is ignored because the copy has
	 * already succeeded or failed.
	 */
	private void closeChannel(FileChannel channel) {
		if (channel == null)
			return;
		try {
			channel.close();
		} catch (IOException e) {
			// nothing more can be done
		}
	}

	/**
	 * Compares by identity with each system colour from COLOR_WHITE to COLOR_DARK_GRAY, a range
	 * covering the green, yellow, blue, magenta, gray and black that loadColors takes from the
	 * Display.
	 */
	private boolean isSystemColor(Color color) {
		for (int id = SWT.COLOR_WHITE; id <= SWT.COLOR_DARK_GRAY; id++) {
			if (color == Display.getDefault().getSystemColor(id))
				return true;
		}
		return false;
	}

	/**
	 * Builds rptid.html in the report folder from the -active text, with printTitle as the title.
	 * Returns 0, or -1 after showing an error dialog, so callers only need to stop on a negative
	 * result.
	 */
	private int buildHtml() {

		int rc = 0;
		String errmsg = "";
		ReportHtmlBuilder htmlbuilder = new ReportHtmlBuilder();
		try {
			htmlbuilder.buildHtmlFile(reportPath, rptid, "-active", rptid + ".html",
					printTitle);
		} catch (OutOfMemoryError oem) {
			String logstr = new StringBuilder().append("buildHtml:  Out of Memory exception building html: ").append(reportPath)
					.append(rptid).append(". ").append(oem).toString();
			System.out.println(new StringBuilder().append("ReportTextView - ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			errmsg = oem.getLocalizedMessage();
			rc = -1;
		} catch (IOException e) {
			String logstr = new StringBuilder().append("buildHtml:  IO exception building html: ").append(reportPath).append(rptid)
					.append(". ").append(e).toString();
			System.out.println(new StringBuilder().append("ReportTextView - ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			errmsg = e.getLocalizedMessage();
			rc = -1;
		} catch (Exception e) {
			String logstr = new StringBuilder().append("buildHtml:  Exception building html: ").append(reportPath).append(rptid)
					.append(". ").append(e).toString();
			System.out.println(new StringBuilder().append("ReportTextView - ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
			errmsg = e.getLocalizedMessage();
			rc = -1;
		}

		if (rc < 0) {
			MessageDialog.openError(textViewer.getShell(), Messages.getString("ReportTextView.MessageDialog.errorTitle.ReportError"), errmsg);
		}
		return rc;
	}

	/**
	 * Opens the HTML file written by buildHtml in the workbench's external browser; failures are
	 * only logged.
	 */
	public void launchHtmlJob() {

		try {
			String logstr = new StringBuilder().append("launchHtmlJob:  launching html report ").append(reportPath).append(rptid)
					.append(".html").toString();
			System.out.println(new StringBuilder().append("ReportsView ").append(logstr).toString());
			CorePlugin.getDefault().log.debug(logstr);

			// open the html report in the external browser
			File htmlFile = new File(reportPath + rptid + ".html");
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(htmlFile.toURI().toURL());

		} catch (Exception ex) {
			String logstr = new StringBuilder().append("launchHtmlJob: Error launching html file ").append(reportPath)
					.append(rptid).append(".html").append(", Exception - ").append(ex).toString();
			System.out.println(new StringBuilder().append("ReportTextView - ").append(logstr).toString());
			CorePlugin.getDefault().log.error(logstr);
		}

	}

	/**
	 * Pings the host in a job. Its listener posts a UI runnable that reports a failed session,
	 * continues with runGetObsReports when the connect return code is 0, or otherwise shows a
	 * lost-connection message and switches the connection to local.
	 */
	public void runReportsPing() {
		// first call the Ping on Apa to get the session
		Job job0 = new Job(Messages.getString("ReportsView.Job.Title.PingApa")) {
			public IStatus run(IProgressMonitor monitor) {
				// get session

				CorePlugin.getDefault().session.monitor = monitor;
				monitor.beginTask(Messages.getString("ReportsView.Job.Monitor.Ping"), 100);
				zosconnect.pingZos(monitor);

				monitor.done();
				// The job result follows the connect return code, but the listener decides from
				// the session and connect codes, not from this result.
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

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// display the connection message for any failure
						System.out.println("ReportsView Ping rc is " + zosconnect.getConnectRc());
						if (CorePlugin.getDefault().session.getReturnCode() != 0) {
							showMessage("info", Messages.getString("ReportsView.MessageDialog.infoTitle.ReportsDownload"),
									Messages.getString("ReportsView.MessageDialog.errorMessage.DownloadFailed") + CorePlugin.getDefault().session.getReason());
						} else if (zosconnect.getConnectRc() == 0) {
							runGetObsReports();
						} else {
							showMessage("info", Messages.getString("ReportsView.MessageDialog.infoTitle.Zos") + CorePlugin.getDefault().productextension.getProductName()
									+ Messages.getString("ReportsView.MessageDialog.infoTitle.ConnectionLost"),
									Messages.getString("ReportsView.MessageDialog.infoMessage.RemoteConnectionLost")
											+ Messages.getString("ReportsView.Messaging.ReConnect"));
							zosconnect.setConnectLocal();
						}
					}
				});

			}
		});
		// The workspace root rule keeps the ping from running at the same time as other jobs that
		// hold that rule.
		job0.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job0.schedule();
	}

	/**
	 * Downloads the report in a job using obsrpts, which the caller created: it gets a cookie,
	 * adds the data set step for parent ids X and V, builds control cards, saves report options as
	 * the model and parses the remote reports.
	 */
	private void runGetObsReports() {
		Job downloadJob = new Job(Messages.getString("ReportsView.Job.Title.DownloadingReports")) {
			public IStatus run(IProgressMonitor monitor) {
				CorePlugin.getDefault().session.monitor = monitor;
				String sreqnum = "";
				// obsrpts is filled inside the job, so the observation selected when the job runs
				// is the one used.
				obsrpts.obs = CorePlugin.getDefault().selobs;
				obsrpts.rptformat = rptformat;
				obsrpts.rptid = rptid;
				sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(reqnum);
				// XML, JSON and PDF downloads get the save file name, a close before the download
				// and a launch after it; PVML downloads skip both.
				if (rptformat.equals("XML") | rptformat.equals("JSON")
						| rptformat.equals("PDF")) {
					obsrpts.saveReportFname = saveReportFname;
					obsrpts.runCloseObsReports(sreqnum, monitor);
				}

				String msgstr = Messages.getString("ReportsView.Job.Monitor.DownloadingReport");
				msgstr = msgstr.replace("#rptid", rptid);
				monitor.beginTask(msgstr + sreqnum + " ...", 100);
				// buildControlCards reads obsrpts.cookie, so it must come after getCookie and any
				// getDsns call below.
				obsrpts.cookie = obsrpts.getCookie(sreqnum, monitor);

				// the multi address space report request has this
				// additional required call
				if (report.parent.reportid.equalsIgnoreCase("X")) {
					obsrpts.cookie = obsrpts.getDsns(obsrpts.cookie, sreqnum, "multiaddrdsns", monitor);
				}

				// the variance report request has this
				// additional required call
				else if (report.parent.reportid.equalsIgnoreCase("V")) {
					obsrpts.cookie = obsrpts.getDsns(obsrpts.cookie, sreqnum, "variancedsns", monitor);
				}

				// build the parm dd control cards
				buildControlCards();
				obsrpts.ccards.persistReportOptions(obsrpts.rptid, "model");

				// process the reports
				obsrpts.parseRemoteReports(monitor, sreqnum);

				// On a session error the job records the code and reason, closes the reports and
				// cancels. A reason starting with the product's message id loses everything up to
				// the first space, so "<id> open failed" becomes "open failed".
				if (CorePlugin.getDefault().session.getReturnCode() != 0) {
					setName("");
					obsrpts.getobsrc = CorePlugin.getDefault().session.getReturnCode();
					obsrpts.getobsrsn = CorePlugin.getDefault().session.getReason();
					// strip the product message id from the reason
					if (obsrpts.getobsrsn.startsWith(CorePlugin.getDefault().productextension.getZosProductId())) {
						obsrpts.getobsrsn = obsrpts.getobsrsn.substring(obsrpts.getobsrsn.indexOf(" ") + 1,
								obsrpts.getobsrsn.length());

					}

					// close the reports
					obsrpts.runCloseObsReports(sreqnum, monitor);
					return Status.CANCEL_STATUS;
				}

				if (rptformat.equals("XML") | rptformat.equals("JSON")
						| rptformat.equals("PDF")) {
					obsrpts.runLaunchProgram();

					// close the reports
					obsrpts.runCloseObsReports(sreqnum, monitor);
				}

				monitor.worked(100);
				if (monitor.isCanceled()) {
					setName("");
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				setName("");
				return Status.OK_STATUS;
			}
		};
		downloadJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// The job result is not used; the UI runnable decides from getobsrc, where 0 and
				// -98 both take the success path.
				event.getResult().isOK();

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (obsrpts.getobsrc != 0 && obsrpts.getobsrc != -98) {
							// -99 shows the connection-closed message and switches the connection
							// to local, 13 adds the check message, and any other code shows the
							// general failure with the reason.
							if (obsrpts.getobsrc == -99) {
								showMessage("I", Messages.getString("ReportsView.MessageDialog.infoTitle.DownloadReports"),
										Messages.getString("ReportsView.MessageDialog.infoMessage.RemoteConnectionClosed")
												+ Messages.getString("ReportsView.Messaging.ReConnect"));
								zosconnect.setConnectLocal();
							} else if (obsrpts.getobsrc == 13) {
								showMessage("E", Messages.getString("ReportsView.MessageDialog.errorTitle.DownloadReports"),
										Messages.getString("ReportsView.MessageDialog.errorMessage.ReportsDownloadFor") + obsrpts.obs.reqnum
												+ Messages.getString("ReportsView.MessageDialog.errorMessage.FailedCheckApa") + obsrpts.getobsrsn);
							} else {
								showMessage("E", Messages.getString("ReportsView.MessageDialog.errorTitle.DownloadReports"),
										Messages.getString("ReportsView.MessageDialog.errorMessage.ReportsDownloadFor2") + obsrpts.obs.reqnum
												+ Messages.getString("ReportsView.MessageDialog.errorMessage.Failed") + obsrpts.getobsrsn);
							}
						} else {
							// the report was downloaded - now we can deal
							// with the requested action
							if (reqaction.equals(ACTION_REPORTDETAIL)) {
								// reqaction is cleared before the dialog opens so that a later
								// plain download reloads instead.
								reqaction = "";
								runDetailWindow();
							} else {
								// A plain download restores -active from -base0 and reloads it.
								copyFromId = "base0";
								copyToId = "active";

								// make the copy
								copyReportJob();

							}

						}
					}
				});

			}

		});

		// Scheduled on the plugin's shared rule, so it runs one at a time with other jobs on that
		// rule, as a short user job.
		downloadJob.setRule(CorePlugin.getDefault().schedrule);
		downloadJob.setUser(true);
		downloadJob.setPriority(Job.SHORT);
		downloadJob.schedule();

	}

	/**
	 * Copies the observation and download settings from obsrpts into its control card object, then
	 * builds the cards for the report id, detail offset and cookie.
	 */
	private void buildControlCards() {

		// populate the control card variables
		obsrpts.ccards.obs = obsrpts.obs;
		obsrpts.ccards.obsReqnum = obsrpts.obs.reqnum;
		obsrpts.ccards.obsDsname = obsrpts.obs.dsname;
		obsrpts.ccards.lcmdopt = obsrpts.lcmdopt;
		obsrpts.ccards.rptformat = obsrpts.rptformat;
		obsrpts.ccards.multiaddrdsns = obsrpts.multiaddrdsns;
		obsrpts.ccards.variancedsns = obsrpts.variancedsns;
		obsrpts.ccards.wasServantSampling = obsrpts.obs.wasServantSampling;
		obsrpts.ccards.wasServantObsDsname = obsrpts.obs.wasServantObsDsname;

		obsrpts.ccards.importedObservation = obsrpts.obs.importedObservation;

		// construct the parm and obs dd cards
		obsrpts.ccards.buildControlCards(obsrpts.rptid, obsrpts.detailoffset, obsrpts.cookie);

	}

	/**
	 * E in any case opens an error dialog and any other type an information dialog, both on the
	 * display's active shell rather than the view's shell.
	 */
	private void showMessage(String msgtype, String title, String message) {
		if (msgtype.equalsIgnoreCase("E")) {
			CorePlugin.getDefault().getWorkbench().getDisplay();
			MessageDialog.openError(Display.getCurrent().getActiveShell(), title, message);
		} else {
			CorePlugin.getDefault().getWorkbench().getDisplay();
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, message);
		}

	}

}
