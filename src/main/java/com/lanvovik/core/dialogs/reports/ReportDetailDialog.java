/*
 * Shows one stored report in a modeless, resizable dialog with a toolbar and a read-only styled
 * text viewer. The constructor works out the report directory, font and colour table and registers
 * a preference listener; configureShell builds the actions, and createDialogArea builds the
 * widgets and starts a background job that hands this dialog to a pvmlReader and calls
 * processReport on the "-detailbase.txt" file. When the job succeeds, loadReportData runs on the
 * UI thread: it puts the body text into the viewer, applies the style ranges gathered in
 * listBodyStyles, optionally records SPM load-module details in the reports model, and scrolls to
 * linenum. Find requests arrive as changes to the "findText" preference, and save, print and HTML
 * preview act on the loaded text or on a regenerated HTML file. close disposes the fonts, images,
 * cursor and colours and removes the listener.
 */
package com.lanvovik.core.dialogs.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.reports.ReportHtmlBuilder;
import com.lanvovik.core.dialogs.spm.SpmSettingsDialog;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.pvmlReader;
import com.lanvovik.core.models.ReportsModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextPrintOptions;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The load job and loadReportData share state through fields (pv, listBodyStyles, stylingBody,
 * linenum, errorTitle, errorMsg), so a load must run to its end before another starts.
 */
public class ReportDetailDialog extends Dialog {

	/**
	 * Created fresh by each load job run and read by loadReportData, getSpmHeader and
	 * stripSpmHeader; clearObjs sets it back to null once the text is shown.
	 */
	public pvmlReader pv;
	
	Constants constants = new Constants();
	Composite content;
	Shell shell;
	Composite client, checkboxgroup, combogroup, textgroup;  // composites
	StyledText textViewer;
	StyledText testStyler;
	
	public Text findText;
	public Button optionCheck;
	public Button upRadio;
	public Button downRadio;
	public Combo optionCombo;
	public Text optionText;
	public String finddir = "down";
	
	boolean initialSetup = false;
			
	public String[] optionsarr = null;
	public String options = "";
	
	private Action localPullDown;
	private Action saveAction;
	private Action printAction;
	private Action copyAction;
	private Action findAction;
	private Action selectAllAction;
	private Action spmSettingsAction;
	private Action launchHtmlAction;
	
	ToolBarManager toolBarMgr;
		
	String reportLocation = "";
	public String stcid = "";
	public String rptid = "";
	public String selectedRptid = "";
	public String reportTitle = "";
	/**
	 * Goes into the report directory path and, formatted in configureShell, into sreqnum.
	 */
	public Integer reqnum = 0;
	/**
	 * Filled in configureShell through the plugin's reqdecfmt and used only in the default file
	 * name offered by getSaveReport.
	 */
	String sreqnum = "";
	/**
	 * Ends with a file separator, so appending rptid + htmlsuffix + ".html" gives the file that
	 * buildHtml produces and that the save and preview actions use.
	 */
	String reportPath = "";
	String htmlsuffix = "-detail";
	/**
	 * Every "(" in the title gains the station id; for example "Detail (R01)" with stcid "S1"
	 * becomes "Detail (S1/R01)".
	 */
	String printTitle = "";
	Cursor arrowCursor;
	
	/**
	 * colorStyles and colorCodes are parallel lists: the code at index i in colorStyles names the
	 * colour at index i in colorCodes, so entries must always be added in pairs.
	 */
	List<String> colorStyles = new ArrayList<String>();
	List<Color> colorCodes =  new ArrayList<Color>();

	/**
	 * searchloc and searchtxt carry the last match offset and text between find requests;
	 * findAction resets both before it opens a find dialog.
	 */
	public int searchloc = 0;
	public String searchtxt = "";
	FindTextDialog finddialog;
	/**
	 * Lets the anonymous actions, the find dialog and the reader reach this dialog.
	 */
	ReportDetailDialog rdd = this;
	
	String reporttext = "";
	
	/**
	 * Both system-font sizes and the Lucida default use Display.getCurrent(), so the dialog must
	 * be built on the UI thread; the constructor replaces defaultFont with the localized font.
	 */
	FontData displayFont10 = new FontData(Display.getCurrent().getSystemFont().getFontData()[0].getName(), 10, SWT.NORMAL);
	FontData displayFont9 = new FontData(Display.getCurrent().getSystemFont().getFontData()[0].getName(), 9, SWT.NORMAL);
	FontData defaultFont = new FontData("Lucida Console", 10, SWT.NORMAL);
	/**
	 * Overwritten in the constructor from the messages file and copied into each underlined style
	 * range.
	 */
	int underlineStyle = SWT.NORMAL;
	
	/**
	 * Filled with one StyleRange per accepted style line during a load, applied to the viewer by
	 * loadReportData, then set to null.
	 */
	public List<StyleRange> listBodyStyles;
	public StyleRange stylerange;
	
	/**
	 * When non-empty, loadReportData replaces the style ranges across the whole text rather than
	 * setting them; saveasHtmlFile resets it to "".
	 */
	String activelink = "";

	String[] stra;
	/**
	 * activelinksBody is stylingBody split on commas after each load.
	 */
	String[] activelinksBody;
	StringBuilder stylingBody;

	/**
	 * The brackets make the pipe a literal character in the regex, so style and SPM settings
	 * strings split on "|"; compiling it once saves recompiling for every style line.
	 */
	String styleDelimiter1 = "[|]";
	Pattern styleSplitter = Pattern.compile(styleDelimiter1);

	/**
	 * Set by the load job only when processReport throws; a non-empty errorMsg is what makes the
	 * done listener show an error and close the dialog.
	 */
	String errorTitle = "";
	String errorMsg = "";
	String errmsg = "";
	
	/**
	 * Although named as a line, it holds a character offset into the text; setReportStyleRange
	 * sets it for Java reports, and scrollLine turns it into a line.
	 */
	int linenum = 0;
	boolean doubleclicked = false;
	
	public String rptline = "";
	public StyleRange[] rptlinestyles;

	/**
	 * lcmdopt "p" marks an SPM report: the dialog gets a wider minimum width, and "p" or "++" turn
	 * on the SPM header handling in loadReportData.
	 */
	String lcmdopt = "";
	final String LCMD_SPM = "p";
	
	boolean isJavaReport = false;
	
	/**
	 * Created in the constructor and disposed in dispose, together with imgRptGreen below.
	 */
	Font viewerFont;
	Image imgRptGreen = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/msGreen.gif").createImage();

	/**
	 * Reacts only to the "findText" key and only while finddialog is set and points back to this
	 * dialog, so changes made when no find dialog is open are ignored.
	 */
	private final IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			
			// findText blanks this key when it is done; if that blank value reaches here, findText
			// returns straight away at its empty-value check.
			if ( event.getKey().equals("findText") ) {
				if (finddialog != null && finddialog.rdd != null) {
					findText();
				}
			}
		}
	};

	/**
	 * Must run on the UI thread, because it and the field initializers call Display.getCurrent(),
	 * which is null on any other thread.
	 */
	public ReportDetailDialog(Shell parentShell, String stcid, String rptid, Integer reqnum, String reportTitle, String lcmdopt, boolean isJavaReport) {
		super(parentShell);
		this.shell = parentShell;
		this.stcid = stcid;
		this.rptid = rptid;
		this.reqnum = reqnum;
		this.reportTitle = reportTitle;
		this.lcmdopt = lcmdopt;
		this.isJavaReport = isJavaReport;
		// Example with coreDataPath "/data", reports folder "/reports", connection "C1", stcid
		// "S1", reqnum 7 and locale "en": "/data/reports/C1/S1/7/en/". No separator goes between
		// coreDataPath and the reports folder.
		reportPath = CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + stcid + File.separator + reqnum + File.separator + Platform.getNL() + File.separator;
		printTitle = reportTitle.replace("(", "(" + stcid + "/");
		
		// The os.name prefix picks a localized font name for Linux or macOS; any other system
		// keeps the default FontName entry.
		String OSenv = System.getProperty("os.name").toLowerCase();
		String fontName = Messages.getString("ReportDetailDialog.FontName");
		if ( OSenv.startsWith("linux") ) {
			fontName = Messages.getString("ReportDetailDialog.FontName.Linux");
		} else if ( OSenv.startsWith("mac") ) {
			fontName = Messages.getString("ReportDetailDialog.FontName.Mac");
		}
		// Integer.valueOf throws NumberFormatException if the FontHeight or UnderlineStyle message
		// is not an integer, and the dialog is then never built.
		int fontHeight = Integer.valueOf(Messages.getString("ReportDetailDialog.FontHeight"));
		defaultFont = new FontData(fontName, fontHeight, SWT.NORMAL);
		underlineStyle = Integer.valueOf(Messages.getString("ReportDetailDialog.UnderlineStyle"));
		viewerFont = new Font(Display.getCurrent(), defaultFont);
		// The colour table must exist before any style line is parsed, because getColorCode reads
		// it.
		loadColors();
		// The preference listener is added to the "com.lanvovik.core" instance node.
		IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core");
		// Removed again in dispose; without that, the node would keep this dialog reachable after
		// it closes.
		preferencesI.addPreferenceChangeListener(preferenceChangeListener);	
	}
	
	/**
	 * JFace calls configureShell before createDialogArea, so the actions built here exist by the
	 * time the toolbar adds them.
	 */
	@Override
	protected void configureShell(Shell newShell) {
	  super.configureShell(newShell);	 
	  newShell.setText(this.reportTitle);
	  newShell.setImage(imgRptGreen);
	  sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(reqnum);
		makeActions();
	}
	
	// This method creates the dialog area in the parent shell
	@Override
	protected Control createDialogArea(Composite parent) {

		// Disposed in dispose; the viewer shows an arrow, not a text cursor, because it cannot be
		// edited.
		arrowCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_ARROW);
		
		client = new Composite(parent, SWT.FILL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Wider minimum width for SPM reports
		if ( lcmdopt.equals(LCMD_SPM) ) {
			gd.minimumWidth = 750;
		} else {
			gd.minimumWidth = 650;
		}
		gd.heightHint = 400;
		client.setLayoutData(gd);
		client.setLayout(new GridLayout(1, false));
		client.setFont(viewerFont);
		client.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Create a composite for the toolbar buttons
		Composite toolbarComp = new Composite(client, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		toolbarComp.setLayoutData(gd);
		toolbarComp.setLayout(new GridLayout(1, false));
		// With the "colorMonochrome" preference on, the toolbar keeps its default background; the
		// same preference also drops colours from the style ranges.
		if ( ! CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {
			toolbarComp.setBackground(constants.COLOR_ALT_ROW_GREEN);
		}
	
		ToolBar toolBar = new ToolBar(toolbarComp, SWT.HORIZONTAL);
		toolBarMgr = new ToolBarManager(toolBar);
		if ( ! CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {
			toolBar.setBackground(constants.COLOR_ALT_ROW_GREEN);
		}
		// Separators split the toolbar into preview, print/save, find/copy and SPM settings
		// groups; select-all is reached only from the pull-down menu.
		toolBarMgr.add(this.launchHtmlAction);
		toolBarMgr.add(new Separator());
		toolBarMgr.add(this.printAction);
		toolBarMgr.add(this.saveAction);
		toolBarMgr.add(new Separator());
		toolBarMgr.add(this.findAction);
		toolBarMgr.add(this.copyAction);
		toolBarMgr.add(new Separator());
		toolBarMgr.add(this.spmSettingsAction);
		toolBarMgr.update(true);

		// Pushes the toolbar to the right edge of its full-width composite.
		GridData toolBarData = new GridData(SWT.RIGHT, GridData.BEGINNING, true, false, 1, 1);
		toolBar.setLayoutData(toolBarData);
		
		// Define the styledtext viewer widget;
		textViewer = new StyledText(client, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		textViewer.setCursor(arrowCursor);
		GridData spec = new GridData();
		spec.horizontalAlignment = GridData.FILL;
		spec.grabExcessHorizontalSpace = true;
		spec.verticalAlignment = GridData.FILL;
		spec.grabExcessVerticalSpace = true;
		textViewer.setLayoutData(spec);

		// Read-only, so the text can be selected and copied but not changed.
		textViewer.setEditable(false);
		Color bg = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		textViewer.setBackground(bg);
		textViewer.setFont(viewerFont);
		
		// The viewer stays empty until the job finishes and loadReportData runs on the UI thread.
		loadReportJob();

		return parent;
	}

	// No button bar; the actions live on the toolbar
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}
	
	/**
	 * Builds the actions shown in the toolbar and the pull-down menu; each one reads textViewer,
	 * so it must only run after createDialogArea has built it.
	 */
	private void makeActions() {

		saveAction = new Action() {
			public void run() {
				File file = null;
				try {
					// getSaveReport returns null when the user cancels, and then nothing is
					// written.
					file = getSaveReport();
					if (file != null) {
						String savefile = file.getName().toLowerCase();
						// Any name that contains ".htm" after lower-casing, such as "Report.HTML"
						// or "a.html", is saved as HTML; every other name is saved as plain text.
						if ( savefile.contains(".htm") ) {
							saveasHtmlFile(file);							
						} else {
							saveasTextFile(file);
						}
						file = null;
					}
				} catch (Exception e) {
					String logstr = "saveAction:  exception " + e;
					System.out.println("ReportTextView " + logstr);
					CorePlugin.getDefault().log.error(logstr);	
					MessageDialog.openError(textViewer.getShell(), Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.SaveError"), e.getLocalizedMessage());
				}
			}
		};
		
		saveAction.setText(Messages.getString("ReportDetailDialog.Action.SaveAs"));
		saveAction.setEnabled(true);
		saveAction.setAccelerator(SWT.CTRL | 'S');
		saveAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.SaveAs"));
		saveAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/saveas_edit.gif"));
		
		printAction = new Action() {
			public void run() {
				try {

					// open returns null when the user cancels; the options are still built, but
					// printing is skipped.
					PrintDialog printdialog = new PrintDialog(textViewer.getShell(), SWT.NONE);
					PrinterData printdata = printdialog.open();
					StyledTextPrintOptions printoptions = new StyledTextPrintOptions();
					// StyledTextPrintOptions splits header and footer on tabs into left, centre
					// and right parts and replaces <page> with the page number, so the page number
					// goes at the right.
					printoptions.footer = "\t\t<page>";
					SimpleDateFormat dtfmt = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
					String dt = dtfmt.format(new Date());
					// Header: product print header, then report title and the current date-time,
					// tab-separated.
					printoptions.header = CorePlugin.getDefault().productextension.getPrintHeader() + "\t\n" + reportTitle + "\t" + dt;
					printoptions.printTextFontStyle = true;
					printoptions.printTextForeground = true;
					printoptions.printTextBackground = true;
					printoptions.printLineBackground = true;
					printoptions.jobName = reportTitle;
					printoptions.printLineBackground = true;

					if (printdata != null) {
						// The printer is disposed in the finally block, so an exception inside
						// print still frees it.
						Printer printer = new Printer(printdata);
						try {
							Runnable runnable = textViewer.print(printer, printoptions);
							runnable.run();
							runnable = null;
						} finally {
							printer.dispose();
						}
						printer = null;
					}

					printdialog = null;
					printdata = null;
					printoptions = null;
				} catch (OutOfMemoryError oem) {
					String logstr = "printAction:  out of memory exception " + oem;
					System.out.println("ReportDetailDialog " + logstr);
					CorePlugin.getDefault().log.error(logstr);	
					MessageDialog.openError(textViewer.getShell(), Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.OEM"), Messages.getString("ReportDetailDialog.MessageDialog.errorMessage.PrintReportOEM") + reportTitle);
					clearObjs();
				} catch (Exception e) {
					String logstr = "printAction:  exception " + e;
					System.out.println("ReportDetailDialog " + logstr);
					CorePlugin.getDefault().log.error(logstr);	
					MessageDialog.openError(textViewer.getShell(), Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.PrintError"), e.getLocalizedMessage());
				}
			}	
		};
		
		printAction.setText(Messages.getString("ReportDetailDialog.Action.Print"));
		printAction.setAccelerator(SWT.CTRL | 'P');
		printAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.Print"));
		printAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/print_edit.gif"));
		
		copyAction = new Action() {
			public void run() {
				textViewer.copy();
			}
		};
		
		copyAction.setText(Messages.getString("ReportDetailDialog.Action.Copy"));
		copyAction.setAccelerator(SWT.CTRL | 'C');
		copyAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.Copy"));
		copyAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/copy_edit.gif"));
		
		selectAllAction = new Action() {
			public void run() {
				// Selection is refused above 200000 lines and an error naming the limit is shown
				// instead.
				int linelimit = 200000;
				if ( textViewer.getLineCount() > linelimit ) {
					showErrorMessage(Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.SelectAll"), Messages.getString("ReportDetailDialog.MessageDialog.errorMessage.TooManyLines") + linelimit + ".");
				} else {
					textViewer.selectAll();
				}
			}
		};
		
		selectAllAction.setText(Messages.getString("ReportDetailDialog.Action.SelectAll"));
		selectAllAction.setActionDefinitionId("selectall");
		selectAllAction.setAccelerator(SWT.CTRL | 'A');
		selectAllAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.SelectAll"));
		
		findAction = new Action() {
			public void run() {
				
				// Clearing these makes the first request from the new find dialog count as a new
				// search that starts from the top or the bottom.
				searchtxt = "";
				searchloc = 0;
				 
				// The preference listener acts only while finddialog is non-null, which is between
				// this assignment and the reset after open returns.
				finddialog = new FindTextDialog( textViewer.getShell(), rdd );
				finddialog.open();
				 finddialog = null;
			}	
		};
		
		findAction.setText(Messages.getString("ReportDetailDialog.Action.Find"));
		findAction.setAccelerator(SWT.CTRL | 'F');
		findAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.Find"));
		findAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/search_src.gif"));
		
		spmSettingsAction = new Action() {
			public void run() {
				SpmSettingsDialog spmdialog = new SpmSettingsDialog(textViewer.getShell());
				spmdialog.open();
				spmdialog = null;
			}
		};
		
		spmSettingsAction.setText(Messages.getString("ReportDetailDialog.Action.SpmSettings"));
		spmSettingsAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.SpmSettings"));
		spmSettingsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/obj/layout_co.gif"));
		
		launchHtmlAction = new Action() {
			public void run() {
				// buildHtml shows its own error and returns -1 on failure, so the browser is only
				// opened after a successful build.
				if (buildHtml() >= 0) {
					launchHtmlJob();
				}	
			}	
		};
		
		launchHtmlAction.setText(Messages.getString("ReportDetailDialog.Action.LaunchHtml"));
		launchHtmlAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.LaunchHtml"));
		launchHtmlAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/preview.gif"));
 
		// Holds no run logic; its only job is to carry the menu from connectMenuCreator.
		localPullDown = new Action() {
			public void run() {			}
		};
		
		localPullDown.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/blankicon2x2.gif"));
		localPullDown.setEnabled(true);
		localPullDown.setMenuCreator(connectMenuCreator);
	}	
	
	/**
	 * Column is the distance from the caret to the start of its line; for example, caret offset 25
	 * on a line starting at offset 20 gives column 5.
	 */
	private void getLineColumn() {
		int caretoffset = textViewer.getCaretOffset();
		int linenum = textViewer.getLineAtOffset(caretoffset);
		int colnum = textViewer.getOffsetAtLine(linenum) - caretoffset;
		colnum = Math.abs(colnum);
	}

	/**
	 * Short codes and long names map to colours, with "t" and "turquoise" sharing one RGB value.
	 * Colours made with new Color belong to this dialog, while getSystemColor ones belong to the
	 * display; dispose relies on that split. "bl" must stay last because getColorCode falls back
	 * to it.
	 */
	private void loadColors() {
		colorStyles.add("gr");
		colorCodes.add(new Color(null,181,181,181));
		colorStyles.add("r");
		colorCodes.add(new Color(null,238,99,99));	
		colorStyles.add("t");
		colorCodes.add(new Color(null,0,160,168));		 
		colorStyles.add("g");
		colorCodes.add(new Color(null,34,139,34));
		colorStyles.add("y");
		colorCodes.add(new Color(null,255,185,15));		 
		colorStyles.add("b");
		colorCodes.add(new Color(null,0,0,205));
		colorStyles.add("lb");
		colorCodes.add(new Color(null,110,187,255));		 
		colorStyles.add("p");
		colorCodes.add(new Color(null,255,182,193));		
		colorStyles.add("lp");
		colorCodes.add(new Color(null,255,160,160));		
		colorStyles.add("red");
		colorCodes.add(new Color(null,255,0,0));
		colorStyles.add("green");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
		colorStyles.add("yellow");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));
		colorStyles.add("blue");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		colorStyles.add("turquoise");
		colorCodes.add(new Color(null,0,160,168));
		colorStyles.add("pink");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_MAGENTA));
		colorStyles.add("gray");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		colorStyles.add("bl");
		colorCodes.add(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	}
	
	/**
	 * Linear search over the parallel lists; an unknown code such as "zz" returns the last entry,
	 * which is system black.
	 */
	private Color getColorCode(String style) {
		for (int i=0; i<colorStyles.size(); i++) {
			if (colorStyles.get(i).equals(style)) {
				return colorCodes.get(i);
			}
		}
		return colorCodes.get(colorStyles.size() - 1);
	}

	/**
	 * Parses the report off the UI thread and hands the result to the UI thread through the job's
	 * done listener.
	 */
	public void loadReportJob() {
		Job loadJob = new Job(Messages.getString("ReportDetailDialog.Job.Title.LoadingReport")) {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				
				// Each run starts with blank errors and new collectors, since the done listener
				// and loadReportData read these fields after the job finishes.
				errorTitle = "";
				errorMsg = "";
				
				listBodyStyles = new ArrayList<StyleRange>();
				stylingBody = new StringBuilder();
				
				// The report directory built the same way as reportPath, plus rptid +
				// "-detailbase.txt", as an absolute path.
				String reportLocation = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + stcid + File.separator + reqnum + File.separator + Platform.getNL() + File.separator + rptid + "-detailbase.txt").getAbsolutePath();

				String reportName = rptid;			
					
				 String insertreport = reportLocation + reportName;
					
				 // The reader gets this dialog and the job's monitor before processReport is
				 // called.
				 pv = new pvmlReader();
				 pv.rdd = rdd;
				 pv.monitor = monitor;
					try {
						// The task declares 100 total work units for the progress display.
						monitor.beginTask(Messages.getString("ReportDetailDialog.Job.Task.Loading") + rptid + Messages.getString("ReportDetailDialog.Job.Task.Report"), 100);
						pv.processReport(reportLocation, " " + reportTitle, false);
					} catch (OutOfMemoryError oem) {
						errorTitle = "Out of Memory Error";
						errorMsg = "Insufficient memory to load report  " + reportTitle;
						String logstr = "loadReportJob:  pvmlReader processReport out of memory exception " + oem;
						System.out.println("ReportDetailDialog " + logstr);
						CorePlugin.getDefault().log.error(logstr);	
						return Status.CANCEL_STATUS;
					} catch (Exception ex) {
						errorTitle = "Exception Error";
						errorMsg = "Exception error parsing report: \n" + ex;
						String logstr = "loadReportJob:  pvmlReader processReport exception " + ex;
						System.out.println("ReportDetailDialog " + logstr);
						CorePlugin.getDefault().log.error(logstr);	
						return Status.CANCEL_STATUS;
					}
					
				// A cancel by the user leaves errorMsg empty, so the done listener shows no
				// message and the dialog stays open and empty.
				if (monitor.isCanceled()) return Status.CANCEL_STATUS;
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		
		loadJob.addJobChangeListener(new JobChangeAdapter() {
			// done runs on a worker thread, so every widget access is posted to the display with
			// asyncExec.
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()){
					System.out.println("Loading Report Job completed successfully");
					// show the loaded report on the UI thread
					Display.getDefault().asyncExec(new Runnable() { 
						public void run() { 	
							loadReportData(); 
						} 
					}); 
					
				} else {
					System.out.println("Loading Report Job did not complete successfully");
					Display.getDefault().asyncExec(new Runnable() { 
						public void run() { 
							// Only the exception paths set errorMsg; after those the objects are
							// released and the dialog closes.
							if ( errorMsg.length() > 0 ) {
								MessageDialog.openError(textViewer.getShell(), errorTitle, errorMsg);
								clearObjs();
								// close the dialog when completely unsuccessful
								ReportDetailDialog.this.close();
							}
						} 
					}); 
				}
		    }
	    });   
		
		// The workspace-root rule makes this job wait for, and block, other jobs that hold a
		// workspace rule.
		loadJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
		// A user job shows a progress dialog rather than running silently in the background.
		loadJob.setUser(true);
		loadJob.schedule();
	}
	
	/**
	 * Runs on the UI thread after a successful load and moves the parsed body and styles from the
	 * reader into the viewer.
	 */
	private void loadReportData() {	
		try {
			// The body is copied into a String first because pv.PVMLBody is set to null below,
			// while the SPM helpers still read it.
			String pvmlBody = pv.PVMLBody.toString();

            // For SPM reports, register the load module details in the reports model
			if ( lcmdopt.equals("p") | lcmdopt.equals("++") ) {
				try {
					getSpmHeader();
					// The "spmSettings" preference must hold at least five "|" fields, and the fifth
					// must hold at least five comma fields. Otherwise the index throws, the catch
					// below logs it, and the report text is still shown.
					String[] spmSettings = styleSplitter.split(CorePlugin.getDefault().getPreferenceStore().getString("spmSettings"), -1);
					String[] spmSetting = spmSettings[4].split(",");
					// stripSpmHeader runs only when the fifth comma field of that setting is
					// anything other than "/".
					if ( ! spmSetting[4].equals("/") ) {
						stripSpmHeader();
					}
				} catch (Exception ex) {
					String logstr = "loadReportData:  SPM header exception " + ex;
					System.out.println("ReportDetailDialog " + logstr);
					CorePlugin.getDefault().log.error(logstr);
				}
			}

			pv.PVMLBody = null;

			// Style ranges use offsets into this exact text, so they can only be applied after
			// setText.
			textViewer.setText(pvmlBody);
			
			if (activelink.length() > 0) {
				textViewer.replaceStyleRanges(0, textViewer.getText().length(), listBodyStyles.toArray(new StyleRange[listBodyStyles.size()]));
			} else {	
				textViewer.setStyleRanges(listBodyStyles.toArray(new StyleRange[listBodyStyles.size()])); 	
			}
	
			// stylingBody is expected to hold comma-separated link entries; the split result is
			// kept after the builder is released.
			activelinksBody = stylingBody.toString().split(",");				
				
			// Releases the collectors and, through clearObjs, the reader, so pv is null from here
			// on.
			listBodyStyles = null;
			stylingBody = null;
			clearObjs();
			

			// Needs the text in place first, because scrollLine turns the linenum offset into a
			// line.
			scrollLine();
			textViewer.setVisible(true);
			textViewer.setFocus();
			client.layout(true);
			
		} catch (OutOfMemoryError oem) {
			String logstr = "loadReportData:  out of memory exception " + oem;
			System.out.println("ReportDetailDialog " + logstr);
			CorePlugin.getDefault().log.error(logstr);	
			MessageDialog.openError(textViewer.getShell(), Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.OEM"), Messages.getString("ReportDetailDialog.MessageDialog.errorMessage.LoadReportOEM") + reportTitle);
			clearObjs();
			close();			
		} catch (Exception ex) {
			String logstr = "loadReportData:  report load exception " + ex;
			System.out.println("ReportDetailDialog " + logstr);
			CorePlugin.getDefault().log.error(logstr);	
			clearObjs();
		}
	}

	/**
	 * Only the list type "body", matched without regard to case, stores the current stylerange;
	 * any other type is ignored.
	 */
	public void setReportStyle(String listtype) throws Exception, OutOfMemoryError {
		if (listtype.equalsIgnoreCase("body")) {	
			listBodyStyles.add(stylerange);
		} 	
	}	
	
	public void setNewReportStyleRange() throws Exception, OutOfMemoryError {
		stylerange = new StyleRange();
	}

	/**
	 * A style line has at least seven pipe fields: start, length, foreground code, background
	 * code, underline flag, bold flag and a seventh field. Example "10|5|r||true|false|x" with
	 * pageOffset 100 gives start 110, length 5, code-"r" foreground, no background, underlined,
	 * not bold. A split limit of -1 keeps trailing empty fields, so "…|" still counts as a field.
	 */
	public void setReportStyleRange(String styleLine, String sectiontype, int pageOffset, int printPageOffset) throws Exception, OutOfMemoryError {
		String[] styleArray = styleSplitter.split(styleLine, -1);
		try { 
			setNewReportStyleRange();
		} catch (OutOfMemoryError oem) { 
			String logstr = "setReportStyleRange:  setNewReportStyleRange, setNewPrintStyleRange out of memory exception " + oem;
			System.out.println("ReportDetailDialog " + logstr);
			CorePlugin.getDefault().log.error(logstr);	
			throw oem;
		} catch (Exception e) { 
			String logstr = "setReportStyleRange:  setNewReportStyleRange, setNewPrintStyleRange exception " + e;
			System.out.println("ReportDetailDialog " + logstr);
			CorePlugin.getDefault().log.error(logstr);	
			throw e;
		}
		
		// A non-numeric start or length throws NumberFormatException, which propagates to the
		// caller.
		stylerange.start = new Integer(styleArray[0]).intValue() + pageOffset;
		stylerange.length = new Integer(styleArray[1]);
		// In monochrome mode the range keeps only underline and bold; an empty background field
		// leaves the background unset.
		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {
			stylerange.foreground = getColorCode(styleArray[2]);
			if ( styleArray[3].length() > 0 ) { stylerange.background = getColorCode(styleArray[3]); }
		}
		if (styleArray[4].equals("true")) {
			stylerange.underline = true;
			stylerange.underlineStyle = underlineStyle;
		}
		if (styleArray[5].equals("true")) {
			stylerange.fontStyle = SWT.BOLD;
		}
		// Reading the seventh field throws ArrayIndexOutOfBoundsException when the line has fewer
		// than seven fields.
		styleArray[6].length();
		
		try { 
			this.setReportStyle("body");
		} catch (OutOfMemoryError oem) { 
			String logstr = "setReportStyleRange:  setReportStyleRange, setNewPrintStyleRange out of memory exception " + oem;
			System.out.println(logstr);
			CorePlugin.getDefault().log.error(logstr);	
			throw oem;
		} catch (Exception e) { 
			String logstr = "setReportStyleRange:  setReportStyleRange, setPrintStyleRange exception " + e;
			System.out.println(logstr);
			CorePlugin.getDefault().log.error(logstr);	
			throw e;
		}

		// For Java reports, remember the offset of this style range so the view scrolls to it
		if (isJavaReport && styleArray[0].equals("1") && styleArray[1].equals("6") && styleArray[2].equals("r")) {
			linenum = stylerange.start;
		}
	}

	/**
	 * Releases the reader and the style list; callers must have copied anything they still need
	 * from pv first.
	 */
	public void clearObjs() {
		pv = null;	
		listBodyStyles = null;
	}
	
	private void scrollLine() {
		int incr = Math.abs((textViewer.getClientArea().height / textViewer.getVerticalBar().getIncrement()) / 2);
		int curline = textViewer.getLineAtOffset(linenum);
		int scrollline = curline + incr; 
		// Clamps to the last line, and then to 0 for an empty viewer.
		if (textViewer.getLineCount() <= scrollline) scrollline = textViewer.getLineCount() - 1;
		if (scrollline < 0) scrollline = 0;
		textViewer.setSelection(textViewer.getOffsetAtLine(scrollline));
		textViewer.setSelection(new Integer(linenum).intValue());
		getLineColumn();	
	}

	private void showMessage(String title, String message) {
        MessageDialog.openInformation(textViewer.getShell(), title, message);
    }
	
	private void showErrorMessage(String title, String message) {
        MessageDialog.openError(textViewer.getShell(), title, message);
    }
	
	/**
	 * Keeps reopening the save dialog until the user cancels, picks a new file, or confirms
	 * replacing an existing one; it returns null on cancel.
	 */
	private File getSaveReport() {
		
		boolean runSaveDialog = true;
		
		// Example default name: prefix "ABC", stcid "S1", sreqnum "007", rptid "R01" give
		// "ABC_S1_007_R01_Detail".
		String filename = CorePlugin.getDefault().productextension.getProductPrefix() + "_" + stcid + "_" + this.sreqnum + "_" + rptid + "_Detail";
		File file = null;
		FileDialog dialog = null;

		while (runSaveDialog) {
			dialog = new FileDialog(textViewer.getShell(), SWT.SAVE);
			dialog.setFilterNames(new String[] { "Text Documents (*.txt)", "Html Documents (*.html)", "All Files (*.*)" });
			// Extensions must stay in the same order as the filter names above.
			dialog.setFilterExtensions(new String[] { "*.txt", "*.html", "*.*" }); // filter names are order-dependent
			dialog.setFilterPath(CorePlugin.getDefault().getPreferenceStore().getString("saveReportPath"));
			dialog.setFileName(filename);
			dialog.setText(Messages.getString("ReportDetailDialog.Dialog.Text.SaveReport"));
			// After a declined replace, filename holds the path just chosen, so the reopened
			// dialog offers it again.
			filename = dialog.open();
			if (filename != null) {
				file = new File(filename);
				if (file.exists()) {
					if (MessageDialog.openConfirm(textViewer.getShell(), Messages.getString("ReportDetailDialog.ConfirmDialog.ConfirmTitle.ReplaceFile"), Messages.getString("ReportDetailDialog.ConfirmDialog.ConfirmMessage.Replace") + filename + "?")) {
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
		dialog = null;
		return file;		
	}
	
	/**
	 * Handles one pending find request: the search text comes from the "findText" preference,
	 * while case, direction and the typed text come from the open find dialog. Without case
	 * matching, both the report text and the search text are lower-cased.
	 */
	private void findText() {
		String st = finddialog.rdd.textViewer.getText();		
		if ( ! (finddialog.caseCheck.getSelection()) ) {st = st.toLowerCase();}
	
		int startloc = 0;
		// An upward search starts from the end of the text, a downward one from offset 0.
		if ( finddialog.finddir.equals("up") ) {
			startloc = st.length();
		}
		
		int newloc = startloc;

		// An empty preference means no request is pending.
		if ( CorePlugin.getDefault().getPreferenceStore().getString("findText").length() <= 0 ) { return; }		
		
		String findtext = finddialog.findText.getText().trim();
		// A new search is one where the typed text differs from the last searchtxt, compared with
		// or without case as the checkbox says; searchloc then goes back to the start offset.
		boolean newSearch = finddialog.caseCheck.getSelection() ? ! findtext.equals(finddialog.rdd.searchtxt) : ! findtext.equalsIgnoreCase(finddialog.rdd.searchtxt);
		if ( ! (finddialog.caseCheck.getSelection()) ) {
			if ( ! findtext.equalsIgnoreCase(finddialog.rdd.searchtxt) ) {
				finddialog.rdd.searchloc = startloc;
			}
		} else {
			if ( ! findtext.equals(finddialog.rdd.searchtxt) ) { 
				finddialog.rdd.searchloc = startloc;
			}
		}
		
		finddialog.rdd.searchtxt = CorePlugin.getDefault().getPreferenceStore().getString("findText");
		String dialogsearchtxt = finddialog.rdd.searchtxt;
		if ( ! (finddialog.caseCheck.getSelection()) ) {dialogsearchtxt = dialogsearchtxt.toLowerCase();}
		
		String searchtxtlc = finddialog.rdd.searchtxt;
		if ( ! (finddialog.caseCheck.getSelection()) ) {searchtxtlc = searchtxtlc.toLowerCase();}

		if (newSearch) {
			if (finddialog.finddir.equals("up")) {
				// A new search includes searchloc itself, so a match right at the start offset is
				// found.
				newloc = st.lastIndexOf(searchtxtlc,finddialog.rdd.searchloc);
			} else {
			    newloc = st.indexOf(searchtxtlc,finddialog.rdd.searchloc);
			}
			if (newloc < 0) {
				// On a miss, the caret goes to 0 and both searchtxt and the preference are
				// cleared, so the next request is again a new search.
				showMessage(Messages.getString("ReportDetailDialog.MessageDialog.infoTitle.FindResults"), Messages.getString("ReportDetailDialog.MessageDialog.infoMessage.CannotFind") + finddialog.rdd.searchtxt + "\"");
				finddialog.rdd.textViewer.setSelection(0);
				finddialog.rdd.searchtxt = "";
				CorePlugin.getDefault().getPreferenceStore().setValue("findText", "");
				return;
			}	
			finddialog.rdd.searchloc = newloc;
		} else {			
			// A repeat search begins one character past the current match in the chosen direction.
			// Example: "abcabc" for "bc" going down finds 1, then 4; the next try from 5 misses
			// and the selection stays at 4.
			if (finddialog.finddir.equals("up")) {
				newloc = st.lastIndexOf(searchtxtlc,finddialog.rdd.searchloc  - 1);
			} else {
			    newloc = st.indexOf(searchtxtlc,finddialog.rdd.searchloc + 1);
			}
			if (newloc < 0) {
				showMessage(Messages.getString("ReportDetailDialog.MessageDialog.infoTitle.FindResults"), Messages.getString("ReportDetailDialog.MessageDialog.infoMessage.CannotFind") + finddialog.rdd.searchtxt + "\"");
				newloc = finddialog.rdd.searchloc;
			}
			finddialog.rdd.searchloc = newloc;
		}

		finddialog.rdd.searchloc = newloc;
		// Selects the match using the length of the preference text.
		finddialog.rdd.textViewer.setSelection(finddialog.rdd.searchloc, finddialog.rdd.searchloc + finddialog.rdd.searchtxt.length());
		finddialog.rdd.textViewer.setFocus();
		getLineColumn();
		// Clearing the preference marks the request as handled.
		CorePlugin.getDefault().getPreferenceStore().setValue("findText", ""); // Clear the pending find request
	}

	/**
	 * Resources are freed before the shell closes; true is returned whatever super.close reports.
	 */
	@Override
	public boolean close() {
		dispose();
		super.close();
		return true;
	}
	
    /**
     * Reached here only through close. Colours are disposed unless their code is in systemStyles,
     * so that list must name every code that loadColors fills with getSystemColor.
     */
    public void dispose() {
    	viewerFont.dispose();
    	imgRptGreen.dispose();
    	if (arrowCursor != null) {
    		arrowCursor.dispose();
    	}
    	// Colors from getSystemColor belong to the display and are not disposed here.
    	List<String> systemStyles = Arrays.asList("green", "yellow", "blue", "pink", "gray", "bl");
    	for (int i = 0; i < colorCodes.size(); i++) {
    		if (!systemStyles.contains(colorStyles.get(i))) {
    			colorCodes.get(i).dispose();
    		}
    	}
    	InstanceScope.INSTANCE.getNode("com.lanvovik.core").removePreferenceChangeListener(preferenceChangeListener);
    }
    
    /**
     * Modeless with resize, minimize and maximize, so the user can keep working in the workbench
     * while a report is open.
     */
    @Override
    public int getShellStyle() {
    	return SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS | SWT.MAX | SWT.MIN;
    }
 
// Pull-down menu
private IMenuCreator connectMenuCreator = new IMenuCreator() {
	// Remembers the last menu built, which getMenu(Menu) returns.
	private Menu menu;
	public void dispose() {}

	public Menu getMenu(Control parent) {
		menu = new Menu(parent);

		MenuItem item = new MenuItem(menu, SWT.NONE);
		item.setText(Messages.getString("ReportDetailDialog.Action.LaunchHtml"));
		item.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/obj/generic_element.gif").createImage());
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				launchHtmlAction.run();
			}
		});
		
		item = new MenuItem(menu, SWT.NONE);
		item.setText(Messages.getString("ReportDetailDialog.Action.Print"));
		item.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/print_edit.gif").createImage());
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				printAction.run();}});
		
		item = new MenuItem(menu, SWT.NONE);
		item.setText(Messages.getString("ReportDetailDialog.Action.SaveAs"));
		item.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/saveas_edit.gif").createImage());
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				saveAction.run();}});
		
		item = new MenuItem(menu, SWT.NONE);
		item.setText(Messages.getString("ReportDetailDialog.Action.Find"));
		item.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/search_src.gif").createImage());
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				findAction.run(); }});
		
		item = new MenuItem(menu, SWT.NONE);
		item.setText(Messages.getString("ReportDetailDialog.Action.SelectAll"));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				selectAllAction.run();}});
		
		item = new MenuItem(menu, SWT.NONE);
		item.setText(Messages.getString("ReportDetailDialog.Action.Copy"));
		item.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/copy_edit.gif").createImage());
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				copyAction.run();}});

		return menu;
	}
	// Returns null until getMenu(Control) has run once.
	public Menu getMenu(Menu parent) {
		return menu;
	}
};

	/**
	 * Regenerates the HTML report, then copies it byte for byte to the chosen file. A copy failure
	 * is logged and shown in an error dialog.
	 */
	private void saveasHtmlFile(File fileto) {
		// buildHtml reports its own failure, so nothing is copied when it fails.
		if (buildHtml() < 0) return;
		
		try {
    		// The same file name that buildHtml passes to buildHtmlFile as its output.
    		File filefrom = new File(reportPath + rptid + htmlsuffix + ".html");
    		// try-with-resources closes both channels, also when the transfer throws.
    		try (FileChannel srcChannel = new FileInputStream(filefrom).getChannel();
    				FileChannel dstChannel = new FileOutputStream(fileto).getChannel()) {
    			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
    		}

			// Reset only after a successful copy.
			activelink = "";
			linenum = 0;
			
		} catch (IOException e) {
			String logstr = "saveasHtml:  from " + reportPath + rptid + htmlsuffix + ".html" + " to " + fileto.getAbsolutePath() + " IOException " + e;
			System.out.println("ReportDetailDialog " + logstr);
			showErrorMessage(Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.SaveError"), e.getLocalizedMessage());
			CorePlugin.getDefault().log.error(logstr);					
		}
	}

	/**
	 * Writes the viewer text as UTF-8 with Windows line endings; for example "a\nb" is written as
	 * "a\r\nb".
	 */
	private void saveasTextFile(File file) {
		try {
			FileOutputStream outputStream2 = new FileOutputStream(file);
			PrintStream sysout = new PrintStream(outputStream2, true, "UTF-8");
			sysout.print(textViewer.getText().replace("\n", "\r\n"));
			outputStream2.close();
			outputStream2 = null;
			sysout = null;
		} catch (OutOfMemoryError oem) {
			String logstr = "saveAction:  out of memory exception " + oem;
			System.out.println("ReportDetailDialog " + logstr);
			CorePlugin.getDefault().log.error(logstr);	
			MessageDialog.openError(textViewer.getShell(), Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.OEM"), Messages.getString("ReportDetailDialog.MessageDialog.errorMessage.SaveReportOEM") + printTitle);
			clearObjs();
		} catch (Exception e) {
			String logstr = "saveAction:  exception " + e;
			System.out.println("ReportDetailDialog " + logstr);
			CorePlugin.getDefault().log.error(logstr);	
			MessageDialog.openError(textViewer.getShell(), Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.SaveError"), e.getLocalizedMessage());
		}
	}

	/**
	 * Regenerates the HTML from the "-detailbase" source in reportPath, titled with printTitle;
	 * returns 0 on success, or -1 after logging and showing an error.
	 */
	private int buildHtml() {
		int rc = 0;
		String errmsg = "";
		ReportHtmlBuilder htmlbuilder = new ReportHtmlBuilder();
		try {
			htmlbuilder.buildHtmlFile(reportPath, rptid, "-detailbase", rptid + htmlsuffix + ".html", printTitle + "\n\n");
		} catch (OutOfMemoryError oem) {
			String logstr = "buildHtml:  Out of Memory exception building html: " + reportPath + rptid + ". " + oem;
			System.out.println("ReportDetailDialog - " + logstr);
			CorePlugin.getDefault().log.error(logstr);	
			errmsg = oem.getLocalizedMessage();
			rc = -1;
		} catch (IOException e) {
			String logstr = "buildHtml:  IO exception building html: " + reportPath + rptid + ". " + e;
			System.out.println("ReportDetailDialog - " + logstr);
			CorePlugin.getDefault().log.error(logstr);	
			errmsg = e.getLocalizedMessage();
			rc = -1;
		} catch (Exception e) {
			String logstr = "buildHtml:  Exception building html: " + reportPath + rptid + ". " + e;
			System.out.println("ReportDetailDialog - " + logstr);
			CorePlugin.getDefault().log.error(logstr);	
			errmsg = e.getLocalizedMessage();
			rc = -1;
		}
		if ( rc < 0 ) {
    		MessageDialog.openError(textViewer.getShell(), Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.ReportError"), errmsg);
		}
		return rc;
    }
	
	/**
	 * Opens the already built HTML file in the external browser through the workbench browser
	 * support; any failure is only logged.
	 */
	public void launchHtmlJob() {
		try {
			String logstr = "launchHtmlJob:  launching html report " + reportPath + rptid + htmlsuffix + ".html";
			System.out.println("ReportDetailDialog " + logstr);
			CorePlugin.getDefault().log.debug(logstr);	
			
			File htmlFile = new File(reportPath + rptid + htmlsuffix + ".html");
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(htmlFile.toURI().toURL());
		
    	} catch (Exception ex) {
			String logstr = "launchHtmlJob: Error launching html file " + reportPath + rptid + htmlsuffix + ".html" + ", Exception - " + ex;
			System.out.println("ReportDetailDialog - " + logstr);
			CorePlugin.getDefault().log.error(logstr);	
		}
	}
	
	/**
	 * Reads the SPM module, load library and mapping library out of the report text and records
	 * them as a reports-model node with id "P01". The module comes from the rest of the "CSECT:"
	 * line or, failing that, from the text between "Load Module:" and " LIB:"; it returns early
	 * when neither marker or " LIB: " is present.
	 */
	private void getSpmHeader() {
		String spmModule = "";
		String spmLibrary = "";
		String loadLibrary = "";

		String pvmlBody = pv.PVMLBody.toString();
		String begStr = "CSECT:";
		String endStr = "";
		// Indices are computed before the contains check but are only used when the marker exists.
		int begIdx = pvmlBody.indexOf(begStr) + begStr.length();
		int endIdx = pvmlBody.indexOf("\n", begIdx);
		if (pvmlBody.contains(begStr)) { 
			spmModule = pvmlBody.substring(begIdx, endIdx).trim();
		} else {
			begStr = "Load Module:";
			endStr = " LIB:";
			begIdx = pvmlBody.indexOf(begStr) + begStr.length();
			endIdx = pvmlBody.indexOf(endStr, begIdx);
			if (pvmlBody.contains(begStr)) { 
				spmModule = pvmlBody.substring(begIdx, endIdx).trim();
			} else {
				return;
			}
		}
		
		begStr = " LIB: ";
		endStr = " ";
		// The load library runs from " LIB: " to the next space; for example "LIB: X.Y Z" gives
		// "X.Y".
		begIdx = pvmlBody.indexOf(begStr) + begStr.length();
		endIdx = pvmlBody.indexOf(endStr, begIdx);
		if (pvmlBody.contains(begStr)) { 
			loadLibrary = pvmlBody.substring(begIdx, endIdx).trim();
			System.out.println("extracted load library String: '" + loadLibrary + "'");
		} else {
			return;
		}
		
		// Unlike the earlier markers, no contains check comes before this one; when substring
		// throws, loadReportData's SPM catch logs it and no node is added.
		begStr = "Mapped by:";
		endStr = " (";
		begIdx = pvmlBody.indexOf(begStr) + begStr.length();
		endIdx = pvmlBody.indexOf(endStr, begIdx);

		String pdsLibrary = pvmlBody.substring(begIdx, endIdx).trim();
		System.out.println("extracted SPM library String: '" + pdsLibrary + "'");
		
		spmLibrary = pdsLibrary;
		String reportid = "P01";
		addSpmReportNode(reportid, spmModule, spmLibrary, loadLibrary);
	}
	
	/**
	 * Returns the trimmed text from "Load Module:" up to the end of the first line that contains
	 * "Compiler:", or "" when that end comes before the start or the start marker is missing.
	 */
	private String stripSpmHeader() {
		String pvmlBody = pv.PVMLBody.toString();
		String begStr = "Load Module:";
		String spmHeader = "";
		int begIdx = pvmlBody.indexOf(begStr);
		int endIdx = pvmlBody.indexOf("\n", pvmlBody.indexOf("Compiler:"));
		if (endIdx < begIdx) { return spmHeader; }

		if (pvmlBody.contains(begStr)) { 
			spmHeader = pvmlBody.substring(begIdx, endIdx).trim();
		}
		return spmHeader;
	}
	
	/**
	 * Finds or creates the "P" category under the plugin's reports model, then adds a report node
	 * unless a child with the same report id and module already exists. New ids count from the
	 * current child counts; for example, 3 categories make the new category number 4.
	 */
	private void addSpmReportNode(String reportid, String spmModule, String spmLibrary, String loadLibrary) {
		ReportsModel reports = CorePlugin.getDefault().getReportsModel();
		int numcategories = reports.getChildren().size();
		boolean pnodeFound = false;
		boolean spmnodeFound = false;
		ReportsModel pnode = new ReportsModel(numcategories+1, "category", "P", Messages.getString("ReportDetailDialog.ReportsModel.SPMcategory"), "", "", "", "", false, reports);

		// Find the base Spm report category in the reports model
		if (reports != null) {	
			for ( int j = 0; j < reports.getChildren().size(); j++ ) {
				ReportsModel categoryitem = reports.getChildren().get(j); 
				if ( categoryitem.reportid.equals("P") ) {
					pnode = categoryitem;
					pnodeFound = true;
					break;
				}	
			}
		}
		if (! pnodeFound) {
			reports.child.add(pnode);
		}
		
		int numpnodes = pnode.getChildren().size();
		String reportname = Messages.getString("ReportDetailDialog.ReportsModel.SPMreport");
		reportname = reportname.replace("#spmModule", spmModule);
		ReportsModel spmnode = new ReportsModel(numpnodes+1, "report", reportid, reportname, "", "", "", "", false, pnode);
		spmnode.spmModule = spmModule;
		spmnode.spmLibrary = spmLibrary;
		spmnode.loadLibrary = loadLibrary;		

		// Find the Spm report child node whose spmModule matches the current spmModule
		for ( int i = 0; i < pnode.getChildren().size(); i++ ) {
			ReportsModel spmitem = pnode.getChildren().get(i); 
			// Both conditions are checked, so the same module under another report id still gets
			// its own node.
			if ( spmitem.reportid.equals(reportid) & spmitem.spmModule.equals(spmModule) ) {
				spmnodeFound = true;
				break;
			}	
		}
		if (! spmnodeFound) {
			pnode.child.add(spmnode);
		}
		
		// Set after every call, even when the node already existed.
		CorePlugin.getDefault().getPreferenceStore().setValue("reportsRefresh", true); 
	}
	
}
