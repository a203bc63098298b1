/*
 * Lets the user pick a report text file, parses it in a background job and shows the result as a
 * styled, clickable report, with a header strip and a scrolling body. createDialogArea builds the
 * widgets and calls doOpenReport. That schedules loadReportJob, which runs
 * pvmlReader.processReport with a reference back to this dialog; setReportStyleRange fills the
 * header, body and print style lists and the "start|length|link" index strings. When the job
 * succeeds, its done listener hands off to loadReportData on the UI thread, which moves the parsed
 * text and styles into the widgets. Mouse listeners then resolve clicks through getActiveLink, and
 * a preference listener on "findText" drives findText. Shared fields such as activelink, linenum
 * and loadingReport carry state between the job, the UI thread and the listeners.
 */
package com.lanvovik.core.dialogs.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.reports.ReportHtmlBuilder;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.internal.pvmlExpandCollapse;
import com.lanvovik.core.internal.pvmlReader;
import com.lanvovik.core.internal.pvmlSort;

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
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextPrintOptions;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The ReportViewerDialog is used to view a base report file and show it
 * in pvml format in a StyledText widget view. 
 * 
 */

public class ReportViewerDialog extends Dialog {

	/**
	 * Each run of loadReportJob creates a fresh pvmlReader here, and clearObjs sets it back to
	 * null, so it holds data only between processReport and loadReportData.
	 */
	public pvmlReader pv;
	/**
	 * Created only for the duration of an expand call inside the load job, then set back to null.
	 */
	public pvmlExpandCollapse	pvec;
	/**
	 * Created only for the duration of a sort call inside the load job, then set back to null.
	 */
	public pvmlSort pvsort;	
	private Utilities util = new Utilities();
	Constants constants = new Constants();
	/**
	 * Set by findAction just before the find dialog opens and cleared after open returns; the
	 * preference listener calls findText only while this and its rvd field are non-null.
	 */
	FindTextDialog finddialog;			
	/**
	 * Reference to this dialog, passed to FindTextDialog and the report reader; findText reads the
	 * viewer and the search state back through finddialog.rvd.
	 */
	ReportViewerDialog rvd = this;
	
	Composite content;
	Shell shell; 
	Composite client;
	Composite checkboxgroup;
	Composite combogroup;
	Composite textgroup;
	StyledText testStyler;
	/**
	 * Body of the report: the parsed body text with its style ranges; clicks on underlined ranges
	 * here follow links.
	 */
	StyledText textViewer;
	/**
	 * Header strip above the body: holds the parsed header text, stays hidden until loadReportData
	 * fills it, and supports only context (right-click) links.
	 */
	StyledText reportLabel;
	/**
	 * Hidden viewer that loadPrintText fills with printPVML and listPrintStyles.
	 */
	StyledText printText;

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
	Label rpttitle;
	Composite toolbarComp;
	Label statusline;
	private Action localPullDown;
	private Action saveAction;
	private Action printAction;
	private Action copyAction;
	private Action findAction;
	private Action selectAllAction;
	private Action spmSettingsAction;
	private Action emailReportAction;
	private Action launchHtmlAction;
	ToolBarManager  toolBarMgr;

	String reportLocation = "";	
	public String stcid = "";
	public String rptid = "";
	public String selectedRptid = "";
	public String reportTitle = "";
	/**
	 * Request number used in the default report path, in the sort and expand calls, and, through
	 * sreqnum, in the suggested save file name.
	 */
	public Integer reqnum = 0;
	/**
	 * reqnum formatted by configureShell with the plugin's reqdecfmt; the save dialog builds its
	 * default file name from it.
	 */
	String sreqnum = "";
	String reportPath = "";
	/**
	 * Appended to rptid to name the generated HTML file, so rptid "R1" gives "R1-detail.html"
	 * under reportPath; buildHtml, saveasHtmlFile and launchHtmlJob must all agree on this name.
	 */
	String htmlsuffix = "-detail";
	String printTitle = "";
	Cursor arrowCursor;
	Cursor handCursor;
	/**
	 * Colour keys that run parallel to colorCodes: the key at index i names the colour at index i,
	 * and getColorCode depends on the two lists staying in step.
	 */
	List<String> colorStyles = new ArrayList<String>();
	/**
	 * Colours matching colorStyles by index; a mix of colours created here and shared system
	 * colours, which dispose tells apart.
	 */
	List<Color> colorCodes = new ArrayList<Color>();	
	/**
	 * Offset of the last match found by findText; a repeated search continues from one past it, or
	 * one before it when searching up.
	 */
	public int searchloc = 0;
	/**
	 * Text of the last search; when the dialog's text differs from it, findText starts a new
	 * search from the top or bottom.
	 */
	public String searchtxt = "";
	String reporttext = "";
	/**
	 * Field initialisers call Display.getCurrent(), which returns null off the UI thread, so this
	 * dialog has to be constructed on the UI thread.
	 */
	FontData displayFont10 = new FontData(Display.getCurrent().getSystemFont().getFontData()[0].getName(), 10, SWT.NORMAL);	
	FontData displayFont9 = new FontData(Display.getCurrent().getSystemFont().getFontData()[0].getName(), 9, SWT.NORMAL);	
	/**
	 * Placeholder only; the constructor replaces it with the font name and height read from
	 * Messages.
	 */
	FontData defaultFont = new FontData("Lucida Console",10,SWT.NORMAL);	
	/**
	 * Underline style read from Messages in the constructor and copied into every underlined
	 * StyleRange, both on screen and in print.
	 */
	int underlineStyle = 0;
	/**
	 * Print-side ranges, offset by printPageOffset; loadPrintText applies them to printText.
	 */
	public java.util.List<StyleRange> listPrintStyles;
	/**
	 * Header ranges collected during parsing; loadReportData applies them to reportLabel and then
	 * sets the list to null.
	 */
	public java.util.List<StyleRange> listHeaderStyles;
	/**
	 * Body ranges collected during parsing; loadReportData applies them to textViewer, and
	 * clearObjs then sets the list to null.
	 */
	public java.util.List<StyleRange> listBodyStyles;
	/**
	 * Range being built for the screen; setNewReportStyleRange replaces it before each parsed
	 * style line so no two list entries share one object.
	 */
	public StyleRange stylerange;
	public StyleRange printstylerange;

	/**
	 * Link id under the pointer or being followed. The load job expands it, setReportStyleRange
	 * records the offset of the body link equal to it, and loadReportData uses it to choose
	 * between replacing and setting the style ranges.
	 */
	String activelink = "";
	/**
	 * True from the moment the load job is scheduled until its done handler runs on the UI thread;
	 * the hover listeners return early while it is set.
	 */
	boolean loadingReport = false;
	/**
	 * Print version of the report text, copied from the reader's PVMLPrint buffer in
	 * loadReportData.
	 */
	public String printPVML = new String();
	String[] stra; 
	/**
	 * Header link index: entries of the form "start|length|link" split on commas from
	 * stylingHeader, which getActiveLink scans.
	 */
	String[] activelinksHeader;
	/**
	 * Body link index in the same "start|length|link" form, split from stylingBody.
	 */
	String[] activelinksBody;
	/**
	 * Comma-separated header link entries built by setReportStyleRange for section "S" during
	 * parsing.
	 */
	StringBuilder stylingHeader;
	/**
	 * Comma-separated body link entries built by setReportStyleRange for every section other than
	 * "S".
	 */
	StringBuilder stylingBody;
	String styleDelimiter1 = "[|]";
	/**
	 * "[|]" is a character class, so the split is on a literal pipe rather than on regex
	 * alternation.
	 */
	Pattern s1 = Pattern.compile(styleDelimiter1);
	/**
	 * Entries "link|detailOffset," added for body links that carry a detail offset; loadReportData
	 * splits the text into detailOffsets and starts a new builder.
	 */
	StringBuilder detailList = new StringBuilder();
	String[] detailOffsets;
	char extRptLinkType = 'E';
	int seloffset = 0;
	String errorTitle = "";
	String errorMsg = "";
	String errmsg = "";
	/**
	 * Holds a character offset, not a line: the start of the body link whose id equals activelink,
	 * which scrollLine turns into a line to scroll to.
	 */
	int linenum = 0;
	/**
	 * Set by a double-click so that the mouseUp that follows it clears the flag instead of
	 * following a link.
	 */
	boolean doubleclicked = false;
	public String rptline = "";
	public StyleRange[] rptlinestyles;
	String lcmdopt = "";
	final String LCMD_SPM = "P";
	boolean isJavaReport = false;
	String explainsql = "";
	/**
	 * Header link recorded by a right-click; a sort run in the load job uses it to fall back to
	 * activelink "0".
	 */
	String contextheaderlink = "";
	/**
	 * Body link recorded by a right-click; after a sort it becomes the activelink to scroll to.
	 */
	String contextbodylink = "";
	/**
	 * When non-empty, the load job sorts instead of expanding, parsing this value as an Integer.
	 */
	String sortactivelink = "";
	String sortvalue = "";
	String sortpi = "";
	String[] sorts;
	/**
	 * Path of the report to show; when empty, loadReportJob builds the path from preferences,
	 * stcid, reqnum and rptid instead.
	 */
	String rptfile = "";
	
	private MouseListener reportLabelMouseListener;
	private Listener reportLabelMouseMoveListener;	
	private MouseListener textViewerMouseListener;
	private Listener textViewerMouseMoveListener;
	private Listener textViewerKeyDownListener;	
	private FocusAdapter textViewerFocusListener;
	private SelectionListener textViewerSelectionListener;
	private IPartListener2 partListener;
	/**
	 * Built in the constructor from defaultFont; dispose frees it.
	 */
	Font viewerFont;

    /**
     * Created while the dialog is constructed and used as the shell icon; dispose frees it.
     */
    Image imgRptGreen = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core","icons/msGreen.gif").createImage();
    
	/**
	 * Runs findText when the "findText" preference key changes. findText clears that key at its
	 * end so that asking for the same text again is seen as a change; its empty-value check makes
	 * a run with a cleared key return at once.
	 */
	private final IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener 
		= new IEclipsePreferences.IPreferenceChangeListener() {
	  public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		  if (event.getKey().equals("findText") && finddialog != null && finddialog.rvd != null) {
			  findText();
		  }
	  }
	};

	/**
	 * Chooses the viewer font by operating system, reads the font height and underline style from
	 * Messages, creates the font and the colour table, and registers the preference listener that
	 * dispose later removes.
	 */
	public ReportViewerDialog(Shell parentShell, String rptfile) {
		super(parentShell);
		
		shell = parentShell;
		this.rptfile = rptfile;
		
	    // os.name is lower-cased so that the "linux" and "mac" prefix checks pick their own font
	    // keys; any other system keeps the default key.
	    String OSenv = (System.getProperty("os.name")).toLowerCase();
	    
	    String fontName = Messages.getString("ReportDetailDialog.FontName"); //$NON-NLS-1$
	    if (OSenv.startsWith("linux")) { //$NON-NLS-1$
	    	fontName = Messages.getString("ReportDetailDialog.FontName.Linux"); //$NON-NLS-1$
	    } else if (OSenv.startsWith("mac")) { //$NON-NLS-1$
	    	fontName = Messages.getString("ReportDetailDialog.FontName.Mac"); //$NON-NLS-1$
	    }
	    
	    // A message value that is not numeric throws NumberFormatException out of the constructor,
	    // before any font is created.
	    int fontHeight = new Integer(Messages.getString("ReportDetailDialog.FontHeight")).intValue(); //$NON-NLS-1$
	    defaultFont = new FontData(fontName, fontHeight,SWT.NORMAL); 
	    
	    underlineStyle = new Integer(Messages.getString("ReportDetailDialog.UnderlineStyle")); //$NON-NLS-1$
	
	    viewerFont = new org.eclipse.swt.graphics.Font(Display.getCurrent(), defaultFont);
	    
	    loadColors();
	    
	    // add a preference Listener to run the find from the dialog			
	    IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core");
	    // Registered on the instance scope node of the plugin; dispose removes the same listener
	    // instance.
	    preferencesI.addPreferenceChangeListener(preferenceChangeListener);
		
	}

	/**
	 * Sets title, icon and a starting size of 750 by 450, formats sreqnum, then builds the menu
	 * bar and actions. The menu listeners read the action fields only when clicked, so creating
	 * the actions after the menu still works.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ReportViewerDialog.ShellTitle"));
		newShell.setImage(imgRptGreen);
		newShell.setSize(750, 450);
		sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(reqnum);						

		buildMenubar(newShell);
		makeActions();
	}

	/**
	 * Builds a title strip, a client area holding the header label and body viewer, and a status
	 * line; then it wires the listeners and asks for a report. It returns parent, so the widgets
	 * sit directly in the dialog's composite.
	 */
	protected Control createDialogArea(Composite parent) {
		arrowCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_ARROW );
		handCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND );

		toolbarComp = new Composite(parent, SWT.NONE) ;
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		toolbarComp.setLayoutData(gd);
		toolbarComp.setLayout(new GridLayout(1, false));	
		// With the colorMonochrome preference set, all background and foreground tints here are
		// skipped and the system defaults stay.
		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {	
			toolbarComp.setBackground(constants.COLOR_ALT_ROW_GREEN);
		}
		
		rpttitle = new Label(toolbarComp, SWT.WRAP);
		rpttitle.setText(reportTitle);
		GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd2.widthHint = 700;
		rpttitle.setLayoutData(gd2);
		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {	
			rpttitle.setBackground(constants.COLOR_ALT_ROW_GREEN);				
		}
		
		client =  new Composite(parent, SWT.FILL);

        GridLayout layout = new GridLayout(1, false);
        client.setLayout(layout);
        
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        client.setLayoutData(gd);

		client.setLayout(new GridLayout(1,false));
		client.setFont(viewerFont);
		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {	
			client.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		}
		
		reportLabel = new StyledText(client, SWT.NONE) ;
		reportLabel.setText("");
		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {	
			reportLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
		}
		reportLabel.setEditable(false);			
		Color bg2 = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		reportLabel.setBackground(bg2);
		reportLabel.setFont(viewerFont);
		GridData spec2 = new GridData();
		spec2.horizontalAlignment = GridData.FILL;
		spec2.grabExcessHorizontalSpace = true;
		reportLabel.setLayoutData(spec2);
		// Stays hidden until loadReportData has text for it, so an empty header takes no visible
		// space before the first load.
		reportLabel.setVisible(false);
	
		// SWT.WRAP soft-wraps long lines; line and column numbers in the status line count visual
		// lines through getLineAtOffset.
		textViewer = new StyledText(client, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL) ;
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
		textViewer.setFont(viewerFont);
        
		statusline = new Label(parent, SWT.NONE);
		statusline.setText("");
		gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd2.horizontalIndent = 5;
		statusline.setLayoutData(gd2);		

		// Listeners go on before doOpenReport because the load it schedules can finish and call
		// loadReportData on the widgets at any later point.
		addReportListeners();

		doOpenReport();
		
        return parent;
	}

	/**
	 * Wires mouse, move, key and focus listeners on the header and body viewers; the field
	 * references keep each listener instance.
	 */
	private void addReportListeners( ) {

		// Header clicks never run a link: a right-click on an underlined range only records it as
		// contextheaderlink and clears contextbodylink.
		reportLabelMouseListener = new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				doubleclicked = true;
			}

			@Override
			public void mouseDown(MouseEvent e) {					
			}

			@Override
			public void mouseUp(MouseEvent e) {
			    // getOffsetAtLocation throws IllegalArgumentException when the point is past the
			    // text, so clicks on empty space are swallowed by the catch below.
			    try {	
			    	int offset = reportLabel.getOffsetAtLocation(new Point(e.x, e.y));
			    	if (doubleclicked) {
			    		doubleclicked = false;
			    	} else if (reportLabel.getStyleRangeAtOffset(offset) != null && reportLabel.getStyleRangeAtOffset(offset).underline) {
			    		activelink = getActiveLink(offset,activelinksHeader);
			    		contextbodylink = "";
			    		if (activelink.length() > 0) {
			    			// Button 3 is the right mouse button.
			    			if (e.button == 3) {
			    				contextheaderlink = activelink;
			    			}
			    		}
			    	} 					
					} catch (Exception e1) {		    				
					}			
			}

			public void mouseClick(MouseEvent e) {
			}
	
		};
			
		reportLabel.addMouseListener(reportLabelMouseListener);
		
		// Shows a hand cursor over header ranges that are underlined and have an entry in the
		// header link index, and an arrow elsewhere.
		reportLabelMouseMoveListener = new Listener() {
			@Override
			public void handleEvent(Event e) {
			   	try {
			   		// Hover lookups are skipped while a load runs because the link indexes are
			   		// being rebuilt.
			   		if (loadingReport) {
			   			return;
			   		}
			   		activelink = "";
			   		contextbodylink = "";
			    	// A stateMask of 0 means no mouse button or modifier key is held, so the
			    	// cursor is not changed while the user drags a selection.
			    	if (e.stateMask == 0) {
			    		reportLabel.setCursor(arrowCursor);
			    		@SuppressWarnings("unused")
			    		Point pointsel = reportLabel.getSelection();
				    	int offset = reportLabel.getOffsetAtLocation(new Point(e.x, e.y));
			    		if (reportLabel.getStyleRangeAtOffset(offset) != null && reportLabel.getStyleRangeAtOffset(offset).underline) {
			    			activelink = getActiveLink(offset,activelinksHeader);
			    			if (activelink.length() > 0) {
			    				reportLabel.setCursor(handCursor); 
			    			}
			    		}			    		
			    	} 
				} catch (Exception e1) {		    				
				}
			}	

		};
		
		reportLabel.addListener(SWT.MouseMove, reportLabelMouseMoveListener);

		// In the body a left or middle click on a link follows it through runActiveLink, a
		// right-click records it as contextbodylink, and every mouseUp refreshes the status line.
		textViewerMouseListener = new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				doubleclicked = true;
			}

			@Override
			public void mouseDown(MouseEvent  e) {					
			}

			@Override
			public void mouseUp(MouseEvent e) {					
			   	int offset = 0;
			   	try {
				   	offset = textViewer.getOffsetAtLocation(new Point(e.x, e.y));
			   	} catch (Exception e1) {
			   		// -1 marks a click beyond the text so the style lookup below is skipped rather
			   		// than thrown.
			   		offset = -1;
			   	}
			   	if (doubleclicked) {
			   		doubleclicked = false;
			   	} else if (offset != -1 && textViewer.getStyleRangeAtOffset(offset) != null && textViewer.getStyleRangeAtOffset(offset).underline) {				    			
					activelink = getActiveLink(offset,activelinksBody);
					contextheaderlink = "";
					if (activelink.length() > 0) {
						if (e.button != 3) {
							runActiveLink(activelink);
						} else {
							contextbodylink = activelink;
						}
					}
				}
		    	getLineColumn();   		
  			}
		
		};
	
		textViewer.addMouseListener(textViewerMouseListener);
		
		// Hover logic for the body viewer, matching the header version but using the body link
		// index and clearing contextheaderlink.
		textViewerMouseMoveListener = new Listener() {
			@Override
		    public void handleEvent(Event e) {
		    	try {			    				
			    	if (loadingReport) {
			    		return;
			    	}
			    	activelink = "";
			    	contextheaderlink = "";
			    	if (e.stateMask == 0) {
			    		textViewer.setCursor(arrowCursor);  
			    		@SuppressWarnings("unused")
			    		Point pointsel = textViewer.getSelection();
				    	int offset = textViewer.getOffsetAtLocation(new Point(e.x, e.y));
			    		if (textViewer.getStyleRangeAtOffset(offset) != null && textViewer.getStyleRangeAtOffset(offset).underline) {
			    			activelink = getActiveLink(offset, activelinksBody);	
			    			if (activelink.length() > 0) {
			    				textViewer.setCursor(handCursor); 
			    			}
			    		}			    		
			    	} 
			   	} catch (Exception e1) {		    				
		    	}
		    }

		};
	
		textViewer.addListener(SWT.MouseMove, textViewerMouseMoveListener);
		
		// Keyboard moves refresh the line and column shown in the status line.
		textViewerKeyDownListener = new Listener() {
			  @Override
			  public void handleEvent(Event event) {
				  getLineColumn();
			  }
			};

			textViewer.addListener(SWT.KeyDown, textViewerKeyDownListener);
			
			// Gaining focus refreshes the status line, for example after findText moves the
			// selection and focuses the viewer.
			textViewerFocusListener = new FocusAdapter() {

				public void focusLost(FocusEvent e) {
				}
				
		  		@Override
		        public void focusGained(FocusEvent e) {
		  			getLineColumn();
		        }
			};

			textViewer.addFocusListener(textViewerFocusListener);
			
	}	

	/**
	 * Scans "start|length|link" entries in order and returns the link of the first whose range
	 * holds the offset. Both ends count: for an entry "120|5|X" the offsets 120 through 125 all
	 * return "X". It returns "" for a null array or when nothing matches; a non-numeric start or
	 * length throws NumberFormatException, which the mouse listeners catch.
	 */
	private String getActiveLink(int selectionOffset, String[] stra) {
		String activelink = "";
		int stylestart = 0;
		int stylelen = 0;
		int styleend = 0;
		
		if (stra == null) {
			return "";
		}
		
		for(int i=0; i < stra.length; i++) {	    	
			// Splitting an empty builder on commas gives a single "" entry, so empty entries are
			// skipped rather than parsed.
			if (stra[i].length() == 0) {
				continue;
			}
			// The limit of -1 keeps trailing empty fields, so the link field stays at index 2 even
			// when later fields are empty.
			String[] styleArray = s1.split(stra[i],-1);
			stylestart = new Integer(styleArray[0]);
			stylelen = new Integer(styleArray[1]);
			styleend = stylestart + stylelen;
			if (selectionOffset >= stylestart && selectionOffset <= styleend) {
				activelink = styleArray[2];
				return activelink;
			}
	    }	
		
		return activelink;
	}
	
	/**
	 * Returning null leaves the dialog without the usual OK/Cancel button bar; it is closed
	 * through the shell or File > Exit.
	 */
	@Override
	protected Composite createButtonBar(Composite parent) {
		return null;
	}

	/**
	 * Creates the save, print, copy, select-all, find, launch-HTML and pull-down actions that the
	 * menus and accelerators call.
	 */
	private void makeActions() {

		saveAction = new Action() {
			@Override
			public void run() {			
				try {
					File file = getSaveReport();
					if (file != null) {
						String savefile = file.getName().toLowerCase();
						// The check is on the lower-cased name, so "Report.HTML" and "report.htm"
						// are both saved as HTML; any other name is saved as text.
						if (savefile.contains(".htm")) {
							saveasHtmlFile(file);
						} else {
							saveasTextFile(file);
						}
						file = null;
					} 
				} catch (Exception e) {
					String logstr = "saveAction:  exception "+ e;
					System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
					CorePlugin.getDefault().log.error(logstr);
					MessageDialog.openError(textViewer.getShell(),Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.SaveError"),e.getLocalizedMessage());					 //$NON-NLS-1$										
				}
			}
		};
		saveAction.setText(Messages.getString("ReportDetailDialog.Action.SaveAs")); //$NON-NLS-1$
		saveAction.setEnabled(true);
		saveAction.setAccelerator(SWT.CTRL | 'S');
		saveAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.SaveAs")); //$NON-NLS-1$
		saveAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/saveas_edit.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// Prints the body viewer with its colours and fonts. The header has a title line, then the
		// report title and time; the footer shows the page number.
		printAction = new Action() {
			@Override
			public void run() {			
				try {
					PrintDialog printdialog = new PrintDialog(textViewer.getShell(), SWT.NULL);	
					PrinterData printdata = printdialog.open();
					StyledTextPrintOptions printoptions = new StyledTextPrintOptions();
					// StyledTextPrintOptions splits header and footer text on tabs into left,
					// centre and right parts and replaces "<page>" with the page number, so this
					// footer puts the page number at the right.
					printoptions.footer = "\t\t<page>"; //$NON-NLS-1$
					SimpleDateFormat dtfmt = new SimpleDateFormat("MMM dd yyyy HH:mm:ss"); //$NON-NLS-1$
					String dt = dtfmt.format(new Date());								
					printoptions.header = Messages.getString("ReportDetailDialog.PrintHeader.Apa")+"\n"+reportTitle+"\t"+dt; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					printoptions.printTextFontStyle = true;
					printoptions.printTextForeground = true;			
					printoptions.printTextBackground = true;		
					printoptions.printLineBackground = true;
					printoptions.jobName = reportTitle;
					printoptions.printLineBackground = true;					
					// PrintDialog.open returns null when the user cancels, in which case nothing
					// is printed.
					if (printdata != null) {
						Printer printer = new Printer(printdata);	
						// StyledText.print returns a Runnable that does the printing; it is run
						// here on the UI thread, and the printer is disposed after it finishes.
						Runnable runnable = textViewer.print(printer, printoptions);
						runnable.run();	
						runnable = null;
						printer.dispose();
						printer = null;
					}
					printdialog = null;					
					printdata = null;
					printoptions = null;
				} catch (OutOfMemoryError oem) {
					String logstr = "printAction:  out of memory exception "+oem; //$NON-NLS-1$
					System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
					CorePlugin.getDefault().log.error(logstr);
					MessageDialog.openError(textViewer.getShell(),Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.OEM"),Messages.getString("ReportDetailDialog.MessageDialog.errorMessage.PrintReportOEM")+reportTitle);		 //$NON-NLS-1$ //$NON-NLS-2$										
					clearObjs();
				} catch (Exception e) {
					String logstr = "printAction:  exception "+e;
					System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
					CorePlugin.getDefault().log.error(logstr);
					MessageDialog.openError(textViewer.getShell(),Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.PrintError"),e.getLocalizedMessage());					 //$NON-NLS-1$										
				}
			}
		};
		printAction.setText(Messages.getString("ReportDetailDialog.Action.Print")); //$NON-NLS-1$
		printAction.setAccelerator(SWT.CTRL | 'P');
		printAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.Print")); //$NON-NLS-1$;
		printAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/print_edit.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		copyAction = new Action() {
			@Override
			public void run() {			
				textViewer.copy();														
			}
		};
		copyAction.setText(Messages.getString("ReportDetailDialog.Action.Copy")); //$NON-NLS-1$
		copyAction.setAccelerator(SWT.CTRL | 'C');
		copyAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.Copy")); //$NON-NLS-1$
		copyAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/copy_edit.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		selectAllAction = new Action() {
			@Override
			public void run() {	
				// Above 200000 lines Select All is refused with an error message instead of
				// selecting the whole text.
				int linelimit = 200000;
				if (textViewer.getLineCount() > linelimit) {
					showErrorMessage(Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.SelectAll"), Messages.getString("ReportDetailDialog.MessageDialog.errorMessage.TooManyLines")+linelimit+"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} else {
					textViewer.selectAll();					
				}											
			}
		};
		selectAllAction.setText(Messages.getString("ReportDetailDialog.Action.SelectAll")); //$NON-NLS-1$
		selectAllAction.setActionDefinitionId("selectall");
		selectAllAction.setAccelerator(SWT.CTRL | 'A');
		selectAllAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.SelectAll")); //$NON-NLS-1$
		
		findAction = new Action() {
			@Override
			public void run() {			
				// Clearing the last search text and position makes the first search in the new
				// find dialog count as a new search.
				searchtxt = "";
				searchloc = 0;
				finddialog = new FindTextDialog(textViewer.getShell(),rvd);
				finddialog.open();	
				finddialog = null;
			}
		};
		findAction.setText(Messages.getString("ReportDetailDialog.Action.Find")); //$NON-NLS-1$
		findAction.setAccelerator(SWT.CTRL | 'F');
		findAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.Find")); //$NON-NLS-1$
		findAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/search_src.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		
		launchHtmlAction = new Action() {
			@Override
			public void run() {		
				// buildHtml has already shown an error dialog when it returns a negative value, so
				// this returns without launching.
				if (buildHtml() < 0) {
					return;
				}
				launchHtmlJob();
			}
		};
		launchHtmlAction.setText(Messages.getString("ReportDetailDialog.Action.LaunchHtml")); //$NON-NLS-1$	
		launchHtmlAction.setToolTipText(Messages.getString("ReportDetailDialog.Tooltip.LaunchHtml")); //$NON-NLS-1$
		launchHtmlAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/obj/generic_element.gif")); //$NON-NLS-1$ //$NON-NLS-2$		

		// Does nothing when clicked; its drop-down menu comes from connectMenuCreator.
		localPullDown = new Action() {
		    	@Override
				public void run() {
		    	}
		      };
		localPullDown.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/blankicon2x2.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		localPullDown.setEnabled(true);
		localPullDown.setMenuCreator(connectMenuCreator);	
		
	}			
	
	/**
	 * Shows the caret as "line : column", both counted from 0. If the caret's line starts at
	 * offset 40 and the caret is at 47, the difference -7 becomes column 7 through Math.abs.
	 */
	private void getLineColumn() {
		int caretoffset = textViewer.getCaretOffset();     	
    	int linenum = textViewer.getLineAtOffset (caretoffset);
    	int colnum = textViewer.getOffsetAtLine(linenum) - caretoffset;
		colnum = Math.abs(colnum);
    	
		statusline.setText(linenum+" : "+colnum); //$NON-NLS-1$
	}
	
	/**
	 * Chooses by the first character of the link id. "E" links store characters 1 to 3 in the
	 * activeLink preference, "S" links are ignored, and any other id reloads the report with
	 * activelink set so the job expands it. Callers pass only non-empty ids, which charAt(0)
	 * needs.
	 */
	private void runActiveLink(String activelink) {

		String rptlink = activelink;
		if (rptlink.charAt(0) == 'E') {	
			// For a link "E012X" the stored value is "012"; the id needs at least four characters
			// or substring throws.
			CorePlugin.getDefault().getPreferenceStore().setValue("activeLink", activelink.substring(1,4));
		} else if (rptlink.charAt(0) != 'S') {	
			// sort links are not handled in the stand-alone viewer
			loadReportJob();
		}
	}

	private void loadPrintText() {
		// Builds a hidden StyledText on the shell with the print text; listPrintStyles must still
		// be non-null when this runs.
		printText = new StyledText(textViewer.getShell(), SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData spec = new GridData();
		spec.horizontalAlignment = GridData.FILL;
		spec.grabExcessHorizontalSpace = true;
		spec.verticalAlignment = GridData.FILL;
		spec.grabExcessVerticalSpace = true;
		printText.setLayoutData(spec);
		printText.setEditable(false);
		Color bg = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		printText.setBackground(bg);
		printText.setFont(new Font(Display.getCurrent(), defaultFont));
		printText.setVisible(false);
		printText.setText(printPVML);		
		printText.setStyleRanges(listPrintStyles.toArray(new StyleRange[listPrintStyles.size()]));
	}

	/**
	 * Fills the parallel colorStyles and colorCodes lists. Colours made here with a null device
	 * use the default display and must be disposed, while the system colours must not be; dispose
	 * uses isSystemColor to tell them apart. The last entry, "bl", is the fallback for unknown
	 * keys.
	 */
	private void loadColors() {
		colorStyles.add("gr"); //$NON-NLS-1$
		colorCodes.add(new Color(null,181,181,181));
		colorStyles.add("r"); //$NON-NLS-1$
		colorCodes.add(new Color(null,238,99,99));
		colorStyles.add("t"); //$NON-NLS-1$
		colorCodes.add(new Color(null,0,160,168));
		colorStyles.add("g"); //$NON-NLS-1$
		colorCodes.add(new Color(null,34,139,34));
		colorStyles.add("y"); //$NON-NLS-1$
		colorCodes.add(new Color(null,255,185,15));
		colorStyles.add("b"); //$NON-NLS-1$
		colorCodes.add(new Color(null,0,0,205));
		colorStyles.add("lb"); //$NON-NLS-1$
		colorCodes.add(new Color(null,110,187,255));
		colorStyles.add("p"); //$NON-NLS-1$
		colorCodes.add(new Color(null,255,182,193));		
		colorStyles.add("lp"); //$NON-NLS-1$
		colorCodes.add(new Color(null,255,160,160));
		
		colorStyles.add("red"); //$NON-NLS-1$
		colorCodes.add(new Color(null,255,0,0));
		colorStyles.add("green"); //$NON-NLS-1$
		colorCodes.add((Display.getCurrent().getSystemColor(SWT.COLOR_GREEN)));		
		colorStyles.add("yellow"); //$NON-NLS-1$
		colorCodes.add((Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW)));		
		colorStyles.add("blue"); //$NON-NLS-1$
		colorCodes.add((Display.getCurrent().getSystemColor(SWT.COLOR_BLUE)));
		colorStyles.add("turquoise"); //$NON-NLS-1$
		colorCodes.add(new Color(null,0,160,168));		
		colorStyles.add("pink"); //$NON-NLS-1$
		colorCodes.add((Display.getCurrent().getSystemColor(SWT.COLOR_MAGENTA)));
		colorStyles.add("gray"); //$NON-NLS-1$
		colorCodes.add((Display.getCurrent().getSystemColor(SWT.COLOR_GRAY)));		
		colorStyles.add("bl"); //$NON-NLS-1$
		colorCodes.add((Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));		
	}		
	
	/**
	 * Linear search of the colour keys; any key not in the table, including an empty one, falls
	 * back to the last colour, so "x" gives black.
	 */
	private Color getColorCode(String style) {
		
		for(int i=0; i < colorStyles.size(); i++) {
			if (colorStyles.get(i).equals(style)) {
				return colorCodes.get(i);
			}
		}
		return colorCodes.get(colorStyles.size() - 1);					
	}
		
	/**
	 * Runs the parse off the UI thread and hands the result to loadReportData. Errors are put into
	 * errorTitle and errorMsg and the job ends with CANCEL_STATUS; the done listener then shows
	 * them on the UI thread. Only that listener resets loadingReport, and it does so in both
	 * branches.
	 */
	public void loadReportJob() {
				
		loadingReport = true;
		Job jobA = new Job(Messages.getString("ReportDetailDialog.Job.Title.LoadingReport")) { //$NON-NLS-1$
			@Override
			public IStatus run(IProgressMonitor monitor) {	
				errorTitle = "";
				errorMsg = "";
				// Fresh lists and builders for every load, so styles from an earlier load are
				// never mixed into the new one.
				listPrintStyles = new java.util.ArrayList<StyleRange>();
				listHeaderStyles = new java.util.ArrayList<StyleRange>();
				listBodyStyles = new java.util.ArrayList<StyleRange>();
				stylingHeader = new StringBuilder();
				stylingBody = new StringBuilder();

				// Local variable that shadows the field of the same name; only this value reaches
				// processReport.
				String reportLocation = "";
				String reportName = "";
				
				// set the report location filename (if a parameter is passed, use it - otherwise pull the preferences info and build the qualified filename)
				if (rptfile.length() > 0) {
					reportLocation = new File(rptfile).getAbsolutePath();
				} else {
					IPreferenceStore preferenceStore = CorePlugin.getDefault().getPreferenceStore();					
					reportLocation = new File(preferenceStore.getString("coreDataPath")+CorePlugin.getDefault().productextension.getReportsFolder() + File.separator+
							CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId")+File.separator+stcid+File.separator+
							reqnum+File.separator+Platform.getNL()+File.separator+rptid+"-base.txt").getAbsolutePath();
					reportName = rptid;
				}
		
				pv = new pvmlReader();
				// The reader gets this dialog and the job's monitor, so it can report progress and
				// cancellation through them.
				pv.rvd = rvd;
				pv.monitor = monitor;
				try {
					// if this was called from sort or expand link, re-load the report data
					if (sortactivelink.length() > 0) {
						monitor.beginTask(Messages.getString("ReportDetailDialog.Job.Task.Sorting")+rptid+Messages.getString("ReportDetailDialog.Job.Task.Report"), 100); //$NON-NLS-1$ //$NON-NLS-2$
						pvsort = new pvmlSort();
						pvsort.monitor = monitor;
						pvsort.sortPvml(reqnum, rptid, new Integer(sortactivelink),sortvalue,sortpi,stcid);
						activelink = contextbodylink;
    					if (contextheaderlink.length() > 0) {
    						activelink = "0";
    					}						
    					contextheaderlink = "";
    					contextbodylink = "";
						sortactivelink = "";
						sortvalue = "";
						sortpi = "";
						pvsort = null;
			    	    System.gc();	
					} else if (activelink.length() > 0) {	
						pvec = new pvmlExpandCollapse();
						pvec.pvmlExpand(reqnum, rptid, new Integer(activelink));	
						pvec = null;
					}

					// A cancel during sort or expand stops before the file is parsed; with
					// errorMsg empty the done listener shows no dialog.
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					monitor.beginTask(Messages.getString("ReportDetailDialog.Job.Task.Loading")+rptid+Messages.getString("ReportDetailDialog.Job.Task.Report"), 100); //$NON-NLS-1$ //$NON-NLS-2$
					pv.processReport(reportLocation," "+printTitle, false); //$NON-NLS-1$
					// A non-empty errmsg from the reader counts as failure even though no
					// exception was thrown.
					if (pv.errmsg.length() > 0) {
						errorTitle = Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.Exception"); //$NON-NLS-1$
						errorMsg = Messages.getString("ReportDetailDialog.MessageDialog.errorMessage.ParsingError") + pv.errmsg;					 //$NON-NLS-1$
						return Status.CANCEL_STATUS;
					}
    			} catch (OutOfMemoryError oem) {
    				String logstr = "loadReportJob:  pvmlReader processReport out of memory exception "+oem; //$NON-NLS-1$
    				System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
    				CorePlugin.getDefault().log.error(logstr);	
    				errorTitle = Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.OEM"); //$NON-NLS-1$
    				errorMsg = Messages.getString("ReportDetailDialog.MessageDialog.errorMessage.LoadReportOEM")+printTitle;					 //$NON-NLS-1$
    				return Status.CANCEL_STATUS;		    				
    			} catch (Exception ex) {
    				String logstr = "loadReportJob:  pvmlReader processReport exception "+ex; //$NON-NLS-1$
    				System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
    				CorePlugin.getDefault().log.error(logstr);
    				errorTitle = Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.Exception"); //$NON-NLS-1$
    				errorMsg = Messages.getString("ReportDetailDialog.MessageDialog.errorMessage.ParsingError") + ex;					 //$NON-NLS-1$
    				return Status.CANCEL_STATUS;		    				
    			} 

				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		// Job listeners run off the UI thread, so both outcomes go through asyncExec before they
		// touch widgets or flags read by the UI listeners.
		jobA.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("Loading Report Job completed successfully"); //$NON-NLS-1$ //$NON-NLS-2$
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							loadingReport = false;
							loadReportData();
						}});
				}
				else {
					System.out.println("Loading Report Job did not complete successfully"); //$NON-NLS-1$
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							loadingReport = false;
							// A plain cancel leaves errorMsg empty and shows nothing; only real
							// failures open a dialog and free the parse leftovers.
							if (errorMsg.length() > 0) {
								MessageDialog.openError(textViewer.getShell(),errorTitle, errorMsg);	
								clearObjs();
							}							
						}});
				}
			}
		});

		// The workspace root rule makes this job wait for any other job holding that rule, and
		// setUser(true) shows it to the user with progress.
		jobA.setRule(ResourcesPlugin.getWorkspace().getRoot());
		jobA.setUser(true);						
		jobA.schedule();
	}
	
	/**
	 * Runs on the UI thread after a successful load. It moves header, body and print text out of
	 * the reader into widgets and link indexes, setting each source to null once copied to lower
	 * peak memory, then scrolls to the active link and shows both viewers.
	 */
	private void loadReportData () {
		try {
			
			reportLabel.setText(pv.PVMLHeader.toString());
			// After a link or sort run, activelink is non-empty and the existing ranges across the
			// whole text are replaced; on a first load they are set directly.
			if (activelink.length() > 0) {
				reportLabel.replaceStyleRanges(0, reportLabel.getText().length(),listHeaderStyles.toArray(new StyleRange[listHeaderStyles.size()]));
			} else {
				reportLabel.setStyleRanges(listHeaderStyles.toArray(new StyleRange[listHeaderStyles.size()]));
			}
			// An empty builder yields a single "" entry, which getActiveLink skips.
			activelinksHeader = stylingHeader.toString().split(",");		 //$NON-NLS-1$
			listHeaderStyles = null;
			pv.PVMLHeader = null; 
			stylingHeader = null;
			String pvmlBody = pv.PVMLBody.toString();
			pv.PVMLBody = null;
			textViewer.setText(pvmlBody);
			if (activelink.length() > 0) {
				textViewer.replaceStyleRanges(0, textViewer.getText().length(),listBodyStyles.toArray(new StyleRange[listBodyStyles.size()]));
			} else {
				textViewer.setStyleRanges(listBodyStyles.toArray(new StyleRange[listBodyStyles.size()]));			
			}
			activelinksBody = stylingBody.toString().split(",");		 //$NON-NLS-1$
			listBodyStyles = null;
			stylingBody = null;
			printPVML = pv.PVMLPrint.toString();
			pv.PVMLPrint = null;
			
			// The detail offsets are kept only when this load recorded any; the builder is then
			// replaced by a new one so later loads start empty.
			if (detailList.length() > 0 ) {
				String detailListStr = detailList.toString();
				detailOffsets = detailListStr.split(",");			 //$NON-NLS-1$
				detailList = null;
				detailList = new StringBuilder();
			}
			// clearObjs leaves linenum alone, so scrollLine can still find the row of the followed
			// link.
			clearObjs();
			scrollLine();
			
			reportLabel.setVisible(true);
			textViewer.setVisible(true);
			textViewer.setFocus();
							
			rpttitle.setText(reportTitle);
			
			toolbarComp.layout(true);			
			client.layout(true);
			
		} catch (OutOfMemoryError oem) {
			String logstr = "loadReportData:  out of memory exception "+oem; //$NON-NLS-1$
			System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);		
			MessageDialog.openError(textViewer.getShell(),Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.OEM"),Messages.getString("ReportDetailDialog.MessageDialog.errorMessage.LoadReportOEM")+printTitle);		 //$NON-NLS-1$ //$NON-NLS-2$										
			clearObjs();		    				
		} catch (Exception ex) {
			String logstr = "loadReportData:  report load exception "+ex; //$NON-NLS-1$
			System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);	
			clearObjs();
		}
	}
	
	/**
	 * "body" and "header" are matched without regard to case; every other value adds the print
	 * range instead. The lists must have been created by loadReportJob first.
	 */
	public void setReportStyle(String listtype) throws Exception, OutOfMemoryError {
		
		if (listtype.equalsIgnoreCase("body")) { //$NON-NLS-1$
			listBodyStyles.add(stylerange);
		} else if (listtype.equalsIgnoreCase("header")) { //$NON-NLS-1$
			listHeaderStyles.add(stylerange);
		} else {
			listPrintStyles.add(printstylerange);
		}
	}
	
	/**
	 * A new object for each parsed line keeps list entries apart; StyleRange is mutable, so
	 * reusing one would make every entry show the last values.
	 */
	public void setNewReportStyleRange() throws Exception, OutOfMemoryError {
		stylerange = new StyleRange();
	}
	
	public void setNewPrintStyleRange() throws Exception, OutOfMemoryError {
		printstylerange = new StyleRange();
	}
	
	/**
	 * Parses one line "start|length|foreground|background|underline|bold|link" into a screen range
	 * and a print range. For "10|4|r||true|false|L1" with pageOffset 500 and printPageOffset 20,
	 * the screen range starts at 510 and the print range at 30, both 4 long, red and underlined. A
	 * line with fewer than seven fields throws ArrayIndexOutOfBoundsException.
	 */
	public void setReportStyleRange(String styleLine, String sectiontype, int pageOffset, int printPageOffset, String detailOffset) throws Exception, OutOfMemoryError {
		
		String[] styleArray = s1.split(styleLine,-1);
		
		try {
			setNewReportStyleRange();
			setNewPrintStyleRange();		
		} catch (OutOfMemoryError oem) {
			String logstr = "setReportStyleRange:  setNewReportStyleRange, setNewPrintStyleRange out of memory exception "+oem; //$NON-NLS-1$
			System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			throw oem;
		} catch (Exception e) {
			String logstr = "setReportStyleRange:  setNewReportStyleRange, setNewPrintStyleRange exception "+e; //$NON-NLS-1$
			System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			throw e;
		}
		
		// fields: start|length|foreground|background|underline|bold|link
		stylerange.start = new Integer(styleArray[0]).intValue()+pageOffset;
		printstylerange.start = new Integer(styleArray[0]).intValue()+printPageOffset;
		stylerange.length = new Integer(styleArray[1]);
		printstylerange.length = new Integer(styleArray[1]);
		// With colorMonochrome set, ranges keep only underline and bold. An empty foreground field
		// still goes through getColorCode and falls back to black; an empty background field
		// leaves the background unset.
		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {	
			stylerange.foreground = getColorCode(styleArray[2]);
			printstylerange.foreground = getColorCode(styleArray[2]);
			if (styleArray[3].length() > 0) {
				stylerange.background = getColorCode(styleArray[3]);
				printstylerange.background = getColorCode(styleArray[3]);
			}
		}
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
		// Only ranges with a link field enter a link index, and they are recorded with their
		// shifted start so widget offsets match.
		if (styleArray[6].length() > 0) {
			if (sectiontype.equals("S")) {  //$NON-NLS-1$
		    	if (stylingHeader.length()>0) {
		    		stylingHeader.append(",");  //$NON-NLS-1$
		    	}
		    	stylingHeader.append(stylerange.start+"|"+stylerange.length+"|" +styleArray[6]);  //$NON-NLS-1$ //$NON-NLS-2$
			} else {
		    	if (stylingBody.length()>0) {
		    		stylingBody.append(",");  //$NON-NLS-1$
		    	}
		    	stylingBody.append(stylerange.start+"|"+stylerange.length+"|" +styleArray[6]);  //$NON-NLS-1$ //$NON-NLS-2$
		    	// Remembers where the followed link landed in the new text so scrollLine can
		    	// scroll back to it after an expand or sort.
		    	if (styleArray[6].equals(activelink)){
		    		linenum = stylerange.start;
		    	}
		    	if (detailOffset.length() > 0) {
		    		detailList = detailList.append(styleArray[6]+"|"+detailOffset+","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    	}
			}
			
	}					
		
		// Section "S" goes to the header, every other section to the body, and each range is added
		// to the print list as well.
		try {
			if (sectiontype.equals("S")) {  //$NON-NLS-1$
				setReportStyle("header");
			} else {
				setReportStyle("body");
			}

			setReportStyle("print");
		} catch (OutOfMemoryError oem) {
			String logstr = "setReportStyleRange:  setReportStyleRange out of memory exception "+oem; //$NON-NLS-1$
			System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			throw oem;
		} catch (Exception e) {
			String logstr = "setReportStyleRange:  setReportStyle exception "+e; //$NON-NLS-1$
			System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			throw e;
		}
		
	}
	
	/**
	 * Releases the parse leftovers and pending sort and context links between loads; activelink,
	 * linenum and the link indexes are kept.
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
	
	/**
	 * Scrolls so that the active link sits near the middle of the view and puts the caret on it.
	 */
	private void scrollLine() {
		
		// scroll so the line of the active link is in view and put the caret on it
		int incr = Math.abs(textViewer.getClientArea().height / textViewer.getVerticalBar().getIncrement() / 2);
		int curline = textViewer.getLineAtOffset(linenum);
		int scrollline = curline + incr;
		// The target line is kept within 0 and the last line so getOffsetAtLine does not throw on
		// short reports.
		if (textViewer.getLineCount() <= scrollline) {
			scrollline = textViewer.getLineCount() - 1;
		}
		if (scrollline < 0) {
			scrollline = 0;
		}
		// Selecting a point half a page below the link first makes the viewer scroll down past it;
		// the second selection then moves the caret back up onto the link, which stays in view.
		textViewer.setSelection(textViewer.getOffsetAtLine(scrollline));
		textViewer.setSelection(new Integer(linenum).intValue());
		getLineColumn();
	}
	
	private void showMessage(String title, String message) {
		MessageDialog.openInformation(textViewer.getShell(),
				title,
				message);
	}
	
	private void showErrorMessage(String title, String message) {
		MessageDialog.openError(textViewer.getShell(),
				title,
				message);
	}

	/*-
	 * run the save report dialog & return the file selected by user
	 * 
	 * @param none
	 * 
	 * @return File type
	 */	
	private File getSaveReport() {
		// Loops until the user accepts a file or cancels; declining to overwrite an existing file
		// reopens the dialog with the path just chosen. A cancel returns null.
		boolean runSaveDialog = true;
		// The suggested name joins the product prefix, stcid, formatted request number and rptid,
		// then ends in "_Detail".
		String filename = CorePlugin.getDefault().productextension.getProductPrefix()+"_"+stcid+"_"+sreqnum+"_"+rptid+"_Detail";   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		File file = null;
		FileDialog dialog = null;
		
		while (runSaveDialog) {
			dialog = new FileDialog(textViewer.getShell(), SWT.SAVE);
			dialog.setFilterNames(new String[] { "Text Documents (*.txt)", "Html Documents (*.html)", "All Files (*.*)" });  //$NON-NLS-1$ //$NON-NLS-2$
			dialog.setFilterExtensions(new String[] { "*.txt", "*.html","*.*" }); //Windows wild cards //$NON-NLS-1$ //$NON-NLS-2$
			dialog.setFilterPath(CorePlugin.getDefault().getPreferenceStore().getString("saveReportPath"));
			dialog.setFileName(filename);
			dialog.setText(Messages.getString("ReportDetailDialog.Dialog.Text.SaveReport")); //$NON-NLS-1$
			filename = dialog.open();
		    if (filename != null) {
		    	file = new File(filename);
		    	if (file.exists()) {
		    		if (MessageDialog.openConfirm(textViewer.getShell(),Messages.getString("ReportDetailDialog.ConfirmDialog.ConfirmTitle.ReplaceFile"), Messages.getString("ReportDetailDialog.ConfirmDialog.ConfirmMessage.Replace")+filename+"?")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 			    		
		    			runSaveDialog = false;	
		    		}  else {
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
	 * Searches the body text for the value of the findText preference, without regard to case
	 * unless the dialog's case box is ticked. A changed search text starts from the top, or the
	 * bottom when searching up; the same text continues one past the last match. On "abcabc"
	 * searching "bc" down, the first run selects offset 1, the next 4, and the third finds
	 * nothing, reports it and keeps the selection at 4.
	 */
	private void findText() {
		String st = finddialog.rvd.textViewer.getText();
		if (!finddialog.caseCheck.getSelection()) {
			st = st.toLowerCase();
		}	
		int startloc = 0;
		// Searching up starts from the end, and lastIndexOf with a start at or past the length
		// searches the whole text.
		if (finddialog.finddir.equals("up")) {
			startloc = st.length();	
		}
		int newloc = startloc;
		
		// An empty preference value, such as the one written at the end of this method, ends the
		// call before any search.
		if (CorePlugin.getDefault().getPreferenceStore().getString("findText").length() <= 0) return;

		String findtext = finddialog.findText.getText().trim();
		boolean newsearch = false;
		if (!finddialog.caseCheck.getSelection()) {
			if (! findtext.equalsIgnoreCase(finddialog.rvd.searchtxt)) {
				finddialog.rvd.searchloc = startloc;
				newsearch = true;
			}
		} else {
			if (! findtext.equals(finddialog.rvd.searchtxt)) {
				finddialog.rvd.searchloc = startloc;
				newsearch = true;
			}
		}
		finddialog.rvd.searchtxt = CorePlugin.getDefault().getPreferenceStore().getString("findText");
		String dialogsearchtxt = finddialog.rvd.searchtxt;
		if (!finddialog.caseCheck.getSelection()) {
			dialogsearchtxt = dialogsearchtxt.toLowerCase();
		}
		
		String searchtxtlc = finddialog.rvd.searchtxt;
		if (!finddialog.caseCheck.getSelection()) {
			searchtxtlc = searchtxtlc.toLowerCase();
		}
				
		// A new search that finds nothing resets the search text, the selection and the
		// preference, so the next try starts fresh.
		if (newsearch) {
			if (finddialog.finddir.equals("up")) { //$NON-NLS-1$
				newloc = st.lastIndexOf(searchtxtlc, finddialog.rvd.searchloc);
			} else {
				newloc = st.indexOf(searchtxtlc, finddialog.rvd.searchloc);
			}
			if (newloc < 0 ) {
				showMessage(Messages.getString("ReportDetailDialog.MessageDialog.infoTitle.FindResults"), Messages.getString("ReportDetailDialog.MessageDialog.infoMessage.CannotFind")+finddialog.rvd.searchtxt + "\"");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				finddialog.rvd.textViewer.setSelection(0);
				finddialog.rvd.searchtxt = "";
				CorePlugin.getDefault().getPreferenceStore().setValue("findText", "");
				return;
			} 
			finddialog.rvd.searchloc = newloc;
		} else {
			// A repeated search moves one character past the last match so the same match is not
			// found again; when it fails, the position stays on the last match.
			if (finddialog.finddir.equals("up")) { //$NON-NLS-1$
				newloc = st.lastIndexOf(searchtxtlc, finddialog.rvd.searchloc-1);
			} else {
				newloc = st.indexOf(searchtxtlc, finddialog.rvd.searchloc+1);	
			}
			if (newloc < 0) {
				showMessage(Messages.getString("ReportDetailDialog.MessageDialog.infoTitle.FindResults"), Messages.getString("ReportDetailDialog.MessageDialog.infoMessage.CannotFind")+finddialog.rvd.searchtxt + "\"");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				newloc = finddialog.rvd.searchloc;
			}
			finddialog.rvd.searchloc = newloc;
		}	
		finddialog.rvd.searchloc = newloc;
		// Selects the match using the length of the stored search text, which has the same length
		// as the lower-cased form that was searched.
		finddialog.rvd.textViewer.setSelection(finddialog.rvd.searchloc, finddialog.rvd.searchloc + finddialog.rvd.searchtxt.length());
		finddialog.rvd.textViewer.setFocus();
		getLineColumn();
		
		//clear the find text so it will re-run if called again.
		CorePlugin.getDefault().getPreferenceStore().setValue("findText", "");
}

	/**
	 * Fixed shell style: a bordered, resizable window with close, minimise and maximise buttons.
	 */
	public int getShellStyle() {		
		 return SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.TITLE | SWT.RESIZE;
	}
	
	/**
	 * Builds the pull-down menu of report actions; each item runs the matching action when
	 * selected.
	 */
	private IMenuCreator connectMenuCreator = new IMenuCreator() {
	    private Menu menu;
		@Override
	    public void dispose() {
	    }

	    @Override
	    public Menu getMenu(Control parent) {
	      // Each call creates a new Menu and keeps it in the field, so getMenu(Menu) and dispose
	      // see only the most recently built one.
	      menu = new Menu(parent);    	    	  
	      
	      MenuItem item = new MenuItem(menu, SWT.NONE);
	      item.setText(Messages.getString("ReportDetailDialog.Action.EmailReport"));	      
	      item.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/email.gif").createImage());
	      item.addSelectionListener(new SelectionAdapter() {
	          @Override
	          public void widgetSelected(SelectionEvent e) {
	        	  emailReportAction.run();
	          }
	        });

	      item = new MenuItem(menu, SWT.NONE);
	      item.setText(Messages.getString("ReportDetailDialog.Action.LaunchHtml"));	   
	      item.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/obj/generic_element.gif").createImage());
	      item.addSelectionListener(new SelectionAdapter() {
	          @Override
	          public void widgetSelected(SelectionEvent e) {
	        	  launchHtmlAction.run();
	          }
	        });

	      item = new MenuItem(menu, SWT.NONE);
	      item.setText(Messages.getString("ReportDetailDialog.Action.Print"));	      
	      item.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/print_edit.gif").createImage());
	      item.addSelectionListener(new SelectionAdapter() {
	          @Override
	          public void widgetSelected(SelectionEvent e) {
	        	  printAction.run();
	          }
	        });
	      
	      item = new MenuItem(menu, SWT.NONE);
	      item.setText(Messages.getString("ReportDetailDialog.Action.SaveAs"));
	      item.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/saveas_edit.gif").createImage());
	      item.addSelectionListener(new SelectionAdapter() {
	          @Override
	          public void widgetSelected(SelectionEvent e) {
	        	  saveAction.run();
	          }
	        });
	      
	      item = new MenuItem(menu, SWT.NONE);
	      item.setText(Messages.getString("ReportDetailDialog.Action.Find"));
	      item.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/search_src.gif").createImage());
	      item.addSelectionListener(new SelectionAdapter() {
	          @Override
	          public void widgetSelected(SelectionEvent e) {
	        	  findAction.run();
	          }
	        });
	      
	      item = new MenuItem(menu, SWT.NONE);
	      item.setText(Messages.getString("ReportDetailDialog.Action.SelectAll"));	   
	      item.addSelectionListener(new SelectionAdapter() {
	          @Override
	          public void widgetSelected(SelectionEvent e) {
	        	  selectAllAction.run();
	          }
	        });
	      
	      item = new MenuItem(menu, SWT.NONE);
	      item.setText(Messages.getString("ReportDetailDialog.Action.Copy"));
	      item.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/copy_edit.gif").createImage());
	      item.addSelectionListener(new SelectionAdapter() {
	          @Override
	          public void widgetSelected(SelectionEvent e) {
	        	  copyAction.run();
	          }
	        });
	      
	      return menu;
	    }
		@Override
	    public Menu getMenu(Menu parent) {
	      return menu;
	    }
	  };
	 
	/**
	 * Rebuilds the HTML file under reportPath, then copies it to the chosen file; activelink and
	 * linenum are cleared only after a successful copy.
	 */
	private void saveasHtmlFile(File fileto) {			
		if (buildHtml() < 0) {
			return;
		}
		try {
			File filefrom = new File(reportPath+rptid+htmlsuffix+".html");		 //$NON-NLS-1$
			try (FileChannel srcChannel = new FileInputStream(filefrom).getChannel();
					FileChannel dstChannel = new FileOutputStream(fileto).getChannel()) {
				// transferFrom copies up to the source size in one call; the try-with-resources
				// closes both channels and the streams they come from.
				dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			}
			activelink = "";
			linenum = 0;				
		} catch (IOException e) {
			String logstr = "saveasHtml:  from "+reportPath+rptid+htmlsuffix+".html"+" to "+fileto.getAbsolutePath()+" IOException "+e;   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			showErrorMessage(Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.SaveError"), e.getLocalizedMessage()); //$NON-NLS-1$
		} 										

	}
	
	/**
	 * Writes the body text as UTF-8 with each "\n" changed to "\r\n"; the PrintStream flushes on
	 * write.
	 */
	private void saveasTextFile(File file) {
        try {
		    FileOutputStream outputStream2 = new FileOutputStream(file);
		    PrintStream sysout = new PrintStream(outputStream2,true,"UTF-8"); //$NON-NLS-1$
		    sysout.print(textViewer.getText().replace("\n","\r\n")); //$NON-NLS-1$
			outputStream2.close();
		    outputStream2 = null;
		    sysout = null;
        } catch (OutOfMemoryError oem) {
			String logstr = "saveAction:  out of memory exception "+oem; //$NON-NLS-1$
			System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			MessageDialog.openError(textViewer.getShell(),Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.OEM"),Messages.getString("ReportDetailDialog.MessageDialog.errorMessage.SaveReportOEM")+printTitle);		 //$NON-NLS-1$ //$NON-NLS-2$										
			clearObjs();						
        } catch (Exception e) {
			String logstr = "saveAction:  exception "+e; //$NON-NLS-1$
			System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			MessageDialog.openError(textViewer.getShell(),Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.SaveError"),e.getLocalizedMessage());					 //$NON-NLS-1$										
	    }
	}
	
	/**
	 * Writes rptid + htmlsuffix + ".html" under reportPath from the "-base" report, with
	 * printTitle and two blank lines as heading. It returns 0 on success or -1 after logging and
	 * showing an error dialog.
	 */
	private int buildHtml() {
		int rc = 0;
		String errmsg = "";
		ReportHtmlBuilder htmlbuilder = new ReportHtmlBuilder();
		try {		            
			htmlbuilder.buildHtmlFile(reportPath,rptid,"-base",rptid+htmlsuffix+".html",printTitle+"\n\n");		 //$NON-NLS-1$ //$NON-NLS-2$
		} catch (OutOfMemoryError oem) {	
			String logstr = "buildHtml:  Out of Memory exception building html: "+reportPath+rptid+". "+oem; //$NON-NLS-1$ //$NON-NLS-2$
			System.out.println("ReportViewerDialog - "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			errmsg = oem.getLocalizedMessage();
			rc = -1;
		} catch (IOException e) {
			String logstr = "buildHtml:  IO exception building html: "+reportPath+rptid+". "+e; //$NON-NLS-1$ //$NON-NLS-2$
			System.out.println("ReportViewerDialog - "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			errmsg = e.getLocalizedMessage();
			rc = -1;
		} catch (Exception e) {
			String logstr = "buildHtml:  Exception building html: "+reportPath+rptid+". "+e;						 //$NON-NLS-1$ //$NON-NLS-2$
			System.out.println("ReportViewerDialog - "+logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			errmsg = e.getLocalizedMessage();
			rc = -1;
		}
		if (rc < 0) {
			MessageDialog.openError(textViewer.getShell(),Messages.getString("ReportDetailDialog.MessageDialog.errorTitle.ReportError"),errmsg);					 //$NON-NLS-1$										
		}
		return rc;
	}
	
	/**
	 * Opens the generated HTML file in the workbench's external browser from a background job.
	 * Errors are only logged and the job always returns OK, so the done listener always reports
	 * success.
	 */
	public void launchHtmlJob() {
		
		Job jobA = new Job(Messages.getString("ReportDetailDialog.Job.Title.LoadingHtmlReport")) { //$NON-NLS-1$
			@Override
			public IStatus run(IProgressMonitor monitor) {	
				try {			            
					String logstr = "launchHtmlJob:  launching html report "+reportPath+rptid+htmlsuffix+".html";					 //$NON-NLS-1$ //$NON-NLS-2$
					System.out.println("ReportViewerDialog "+logstr); //$NON-NLS-1$
					CorePlugin.getDefault().log.debug(logstr);
					File htmlFile = new File(reportPath+rptid+htmlsuffix+".html");	 //$NON-NLS-1$			 
		            PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(htmlFile.toURI().toURL());
				} catch (Exception ex) {
					String logstr = "launchHtmlJob: Error launching html file "+reportPath+rptid+htmlsuffix+".html"+", Exception - "+ex; //$NON-NLS-1$ //$NON-NLS-2$											
					System.out.println("ReportViewerDialog - "+logstr); //$NON-NLS-1$
					CorePlugin.getDefault().log.error(logstr);	
				}
				return Status.OK_STATUS;
			}
		};

		jobA.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("Launch Html Job completed successfully"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else {
					System.out.println("Launch Html Job did not complete successfully"); //$NON-NLS-1$
				}
			}
		});

		jobA.setRule(ResourcesPlugin.getWorkspace().getRoot());
		jobA.setUser(true);						
		jobA.schedule();
	}

	/**
	 * Asks for a report file and, unless the user cancels, uses its path as the title and starts
	 * loadReportJob. It runs from createDialogArea and from File > Open.
	 */
	private void doOpenReport() {
		
		rptfile = openReportFile();
		if (rptfile.length() > 0) {
			rptfile = rptfile;
			reportTitle = rptfile;
			loadReportJob();
		}
	}
	
	/**
	 * Shows an open-file dialog, prefilled with the current rptfile when that file exists. It
	 * returns the chosen path, or "" after a cancel, in which case rptfile is also cleared.
	 */
	public String openReportFile() {
		boolean runOpenReportDialog = true;
		String filename = "";   //$NON-NLS-1$
		FileDialog dialog = null;
		
		// Both branches below end the loop, so the dialog opens exactly once per call.
		while (runOpenReportDialog) {
			dialog = new FileDialog(shell, SWT.OPEN);
			dialog.setFilterPath(CorePlugin.getDefault().getPreferenceStore().getString("saveReportPath"));
			dialog.setFilterNames(new String[] { "Text Documents (*.txt)", "All Files (*.*)" });  //$NON-NLS-1$ //$NON-NLS-2$
			dialog.setFilterExtensions(new String[] { "*.txt", "*.*" }); //Windows wild cards //$NON-NLS-1$ //$NON-NLS-2$
			File file = new File(rptfile);
			if (file.exists()) {
				dialog.setFileName(file.getName());
				dialog.setFilterPath(file.getAbsolutePath());
			}
			dialog.setText(Messages.getString("ReportViewerDialog.Text.OpenReportFile")); //$NON-NLS-1$
			filename = dialog.open();
		    if (filename != null) {
		    	file = new File(filename);
		    	runOpenReportDialog = false;
		    } else {
		    	runOpenReportDialog = false;
		    	rptfile = "";
		    	filename = "";
		    }
		}
		
		dialog = null;
	    return filename;
	
	}
	
	/**
	 * Builds a File menu with Open, Save As, Print and Exit and an Edit menu with Copy, Select All
	 * and Find. Each item calls its action only when selected, by which time makeActions has set
	 * the fields.
	 */
	private void buildMenubar(Shell newShell) {
		Menu bar = new Menu(newShell, SWT.BAR);
		newShell.setMenuBar(bar);
		MenuItem fileItem = new MenuItem(bar, SWT.CASCADE);
		fileItem.setText(Messages.getString("ReportViewerDialog.Menu.File"));  //$NON-NLS-1$
		Menu submenu = new Menu(newShell,SWT.DROP_DOWN);
		fileItem.setMenu(submenu);
		MenuItem item = new MenuItem(submenu, SWT.PUSH);
		item.addListener(SWT.Selection, new Listener() {
      	public void handleEvent(Event e) {
            doOpenReport();
         }
        });		
        item.setText(Messages.getString("ReportViewerDialog.Action.OpenReport")); //$NON-NLS-1$

        item = new MenuItem(submenu, SWT.SEPARATOR);

		MenuItem saveitem = new MenuItem(submenu, SWT.PUSH);
		saveitem.addListener(SWT.Selection, new Listener() {
      	public void handleEvent(Event e) {
            saveAction.run();
         }
        });		
		saveitem.setText(Messages.getString("ReportViewerDialog.Action.SaveAs")); //$NON-NLS-1$
		saveitem.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/saveas_edit.gif").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
		saveitem.setAccelerator(SWT.CTRL | 'S');
		
		item = new MenuItem(submenu, SWT.SEPARATOR);
		
		MenuItem printitem = new MenuItem(submenu, SWT.PUSH);
		printitem.addListener(SWT.Selection, new Listener() {
	      	public void handleEvent(Event e) {
	            printAction.run();
	         }
	        });		
		printitem.setText(Messages.getString("ReportViewerDialog.Action.Print")); //$NON-NLS-1$
		printitem.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/print_edit.gif").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
		printitem.setAccelerator(SWT.CTRL | 'P');	
		
		item = new MenuItem(submenu, SWT.SEPARATOR);

		MenuItem exititem = new MenuItem(submenu, SWT.PUSH);
		exititem.addListener(SWT.Selection, new Listener() {
      	public void handleEvent(Event e) {
            // Exit goes through the close override so the dialog's resources are freed.
            close();
         }
        });		
		exititem.setText(Messages.getString("ReportViewerDialog.Action.Exit")); //$NON-NLS-1$
        
        MenuItem editItem = new MenuItem(bar, SWT.CASCADE);
        editItem.setText(Messages.getString("ReportViewerDialog.Menu.Edit")); //$NON-NLS-1$

		submenu = new Menu(newShell,SWT.DROP_DOWN);
		editItem.setMenu(submenu);        
		
        MenuItem copyitem = new MenuItem(submenu, SWT.PUSH);
        copyitem.addListener(SWT.Selection, new Listener() {
        	public void handleEvent(Event e) {
        		copyAction.run();
        	}
        });		
        copyitem.setText(Messages.getString("ReportDetailDialog.Action.Copy")); //$NON-NLS-1$
        copyitem.setAccelerator(SWT.CTRL | 'C');        
		copyitem.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/copy_edit.gif").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
        
        item = new MenuItem(submenu, SWT.SEPARATOR);
        
        MenuItem selectallitem = new MenuItem(submenu, SWT.PUSH);
        selectallitem.addListener(SWT.Selection, new Listener() {
        	public void handleEvent(Event e) {
        		selectAllAction.run();
        	}
        });		
        selectallitem.setText(Messages.getString("ReportDetailDialog.Action.SelectAll")); //$NON-NLS-1$
       
        selectallitem.setAccelerator(SWT.CTRL | 'A');        
        
        item = new MenuItem(submenu, SWT.SEPARATOR);
        
        MenuItem finditem = new MenuItem(submenu, SWT.PUSH);
        finditem.addListener(SWT.Selection, new Listener() {
        	public void handleEvent(Event e) {
        		findAction.run();
        	}
        });		
        finditem.setText(Messages.getString("ReportViewerDialog.Action.Find")); //$NON-NLS-1$
        finditem.setAccelerator(SWT.CTRL | 'F');        
		finditem.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/search_src.gif").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
        
	}
	
	/**
	 * Frees the dialog's resources, then closes; it returns true even if super.close reports
	 * otherwise.
	 */
	@Override
	public boolean close() {
		dispose();
		@SuppressWarnings("unused")
		boolean rc = super.close();
		return true;
	}
	
	/**
	 * Compares by identity against the standard SWT system colours from COLOR_WHITE through
	 * COLOR_DARK_GRAY; system colours belong to the display and must not be disposed.
	 */
	private boolean isSystemColor(Color color) {
		for (int id = SWT.COLOR_WHITE; id <= SWT.COLOR_DARK_GRAY; id++) {
			if (Display.getCurrent().getSystemColor(id) == color) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Disposes the image of every item in the menu, then walks into cascade submenus; null or
	 * disposed menus are skipped.
	 */
	private void disposeMenuImages(Menu menu) {
		if (menu == null || menu.isDisposed()) {
			return;
		}
		for (MenuItem menuitem : menu.getItems()) {
			if (menuitem.getImage() != null) {
				menuitem.getImage().dispose();
			}
			disposeMenuImages(menuitem.getMenu());
		}
	}

	/**
	 * Frees the viewer font, the title image, the created colours, the cursors and the menu
	 * images, and removes the preference listener.
	 */
	public void dispose() {
		viewerFont.dispose();
		InstanceScope.INSTANCE.getNode("com.lanvovik.core").removePreferenceChangeListener(preferenceChangeListener);
		for (Color color : colorCodes) {
			if (!isSystemColor(color)) {
				color.dispose();
			}
		}
		if (arrowCursor != null) {
			arrowCursor.dispose();
		}
		if (handCursor != null) {
			handCursor.dispose();
		}
		// getShell is null if the dialog was never opened, in which case there is no menu bar to
		// walk.
		if (getShell() != null) {
			disposeMenuImages(getShell().getMenuBar());
		}
		// getMenu(null) returns the last pull-down menu built, or null if it was never shown,
		// which disposeMenuImages handles.
		disposeMenuImages(connectMenuCreator.getMenu((Menu) null));
		imgRptGreen.dispose();		
	}

}
