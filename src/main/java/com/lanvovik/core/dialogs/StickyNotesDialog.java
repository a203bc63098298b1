/*
 * A dialog that shows, edits, saves, prints and deletes a plain text notes file for one report.
 * The caller sets notesPath, rptid and rpttitle before the dialog opens, because configureShell
 * reads them to build the title and the file path and then builds the toolbar actions that
 * createDialogArea places. createDialogArea loads the file into an editable field and shows its
 * modification time. Saving writes the field back and sets the notes flags on the matching
 * ReportsModel and its parent; deleting removes the file, recomputes those flags and closes the
 * dialog. Printing and copying work through a hidden StyledText filled from the field and disposed
 * after each use.
 */
package com.lanvovik.core.dialogs;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ReportsModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextPrintOptions;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * sticky notes dialog for a report
 */
public class StickyNotesDialog extends Dialog {

	/**
	 * The parent shell is kept so that the message, confirm and print dialogs can be parented to
	 * it.
	 */
	public StickyNotesDialog(Shell parentShell) {
		super(parentShell);
		shell = parentShell;
	}
    Constants constants = new Constants();

	Shell	  shell; 
	Composite content1; 
	/**
	 * Used only for the timestamp in the printed footer, taken when printing starts.
	 */
	SimpleDateFormat dtfmt = new SimpleDateFormat ("MMM dd yyyy HH:mm:ss");  //$NON-NLS-1$

	String      errmsg = "";
	/**
	 * Created on the default display and disposed by the shell dispose listener registered in
	 * createDialogArea.
	 */
	Color       darkYellow = new Color(null, 248, 247, 182);
	StyledText 	printText;
	Text 	 stickyNotes;
	Text	 lastUpdate;
	ToolBarManager toolBarMgr;
    private Action saveAction;
    private Action deleteAction;
    private Action printAction;
    private Action copyAction;

	String reportTitle = "";

	/**
	 * Holds only a directory prefix until configureShell appends the file name; from then on it is
	 * the full path that every file method uses.
	 */
	public String notesPath = "";
	public String rptid = "";
	public String rpttitle = "";
	/**
	 * Shown as the last update text when no notes file exists yet; it is empty unless the caller
	 * sets it.
	 */
	public String lastupd = "";

	/**
	 * Created when the dialog object is built, not when it opens; dispose() releases it.
	 */
	Image imgStickyNotes = AbstractUIPlugin.imageDescriptorFromPlugin ("com.lanvovik.core", "icons/stickyNote.gif").createImage();


	/********************************************************************** 
     * override of the default configureShell method
     **********************************************************************/
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        reportTitle = Messages.getString("StickyNotesDialog.ShellTitle");
        // The "#reportname" placeholder in the localized title is replaced with the report title.
        reportTitle = reportTitle.replace("#reportname", rpttitle);
        // For example, a notesPath of "/notes/" and an rptid of "R7" give
        // "/notes/R7-stickyNotes.txt".
        notesPath = notesPath + rptid + "-stickyNotes.txt";
        newShell.setText(reportTitle);
        newShell.setImage(imgStickyNotes);
        newShell.setBackground(darkYellow);
        newShell.setSize (350, 250);
        newShell.setLocation (385, 150);
        // This must run here because createDialogArea, which runs after configureShell, adds these
        // actions to the toolbar.
        makeActions();
    } // configureShell

	/********************************************************************** 
	 * The content bar has a client page in the form of a composite.
	 **********************************************************************/
	protected Control createDialogArea (Composite parent) {

		parent.setBackground(darkYellow);

		content1 = new Composite(parent, SWT.NONE);
		content1.setBackground(darkYellow);
		GridLayout layout = new GridLayout(2, false);				
		content1.setLayout(layout); 
		
		GridData contentData = new GridData (SWT.CENTER, SWT.TOP, true, true, 1, 1); 
		content1.setLayoutData(contentData); 

		// last update date
		lastUpdate = new Text(content1, SWT.NONE);
        File notesFile = new File(notesPath);
        if (notesFile.exists()) {
            // The label shows the file's last modified time, formatted by the shared
            // yyyymmddhhmmss pattern.
            lastupd = constants.yyyymmddhhmmss.format(notesFile.lastModified());
        	lastUpdate.setText(lastupd);
        }
        else lastUpdate.setText(lastupd);
  		lastUpdate.setBackground(darkYellow);
  		lastUpdate.setEditable(false);
  		// Disabled and not editable, so the date is for display only.
  		lastUpdate.setEnabled(false);
  		GridData lastUpdateData = new GridData (SWT.FILL, SWT.CENTER, true, false);
  		lastUpdate.setLayoutData(lastUpdateData);
		// end of last update date
        
        // tool bar
		ToolBar toolBar = new ToolBar(content1, SWT.HORIZONTAL);
		toolBarMgr = new ToolBarManager(toolBar);
		toolBar.setBackground(darkYellow);   
		toolBarMgr.add(saveAction);
		toolBarMgr.add(printAction);       						        
		toolBarMgr.add(new Separator()); 							        
		toolBarMgr.add(deleteAction);						        
		// update(true) creates the tool items for the actions added above.
		toolBarMgr.update(true); 									        
		GridData toolBarData = new GridData(SWT.RIGHT, SWT.TOP, true, false, 1, 1);
		toolBar.setLayoutData(toolBarData);
		
		// note field
		stickyNotes = new Text(content1, SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
        // An empty string comes back when there is no file, so a new note starts blank.
        stickyNotes.setText(loadStickyNotes());
		GridData notesData = new GridData (SWT.FILL, SWT.FILL, true, true, 2, 1);
		notesData.widthHint = 750;
		notesData.heightHint = 550;
        stickyNotes.setLayoutData(notesData); 
		// Declared final so the dispose listener can reach it; like darkYellow, it is freed only
		// when the shell is disposed.
		final Color noteColor = new Color(null, 253, 253, 203);
		stickyNotes.setBackground(noteColor);
		parent.getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				noteColor.dispose();
				darkYellow.dispose();
			}
		});
		stickyNotes.setFocus();		
		       
		return parent; 
		
	} // createDialogArea

	/********************************************************************** 
	 * since we have no buttons on the bottom, make createButtonBar return null
	 **********************************************************************/
	protected Composite createButtonBar(Composite parent) {
		// Returning null leaves the dialog with no OK or Cancel buttons, so it is closed through
		// the title bar or by the delete action.
		return null; 
	} // createButtonBar
	
	/********************************************************************** 
	 * define the actions for each button in the tool bar
	 **********************************************************************/
	private void makeActions() {

		// Save Action
	    saveAction = new Action() {
	        public void run() {
	        	saveStickyNotes();
		}};
		saveAction.setText(Messages.getString("StickyNotesDialog.Action.Save"));
		saveAction.setToolTipText(Messages.getString("StickyNotesDialog.Tooltip.Save"));
		saveAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin ("com.lanvovik.core", "icons/etool16/save_edit.gif"));
		
		// Copy Action
	    copyAction = new Action() {
	        public void run() {
	        	// Builds a hidden copy of the current text, puts all of it on the clipboard, then
	        	// disposes the copy.
	        	loadPrintText();
	        	printText.selectAll();
	        	printText.copy();
	        	printText.dispose();
		}};
		copyAction.setText(Messages.getString("StickyNotesDialog.Action.Copy"));
		copyAction.setToolTipText(Messages.getString("StickyNotesDialog.Tooltip.Copy"));
		copyAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin ("com.lanvovik.core", "icons/etool16/copy_edit.gif"));

		// Delete Action
	    deleteAction = new Action() {
            public void run() {
            	File notesFile = new File(notesPath);
        		// The non-short-circuit & evaluates both checks. Confirmation is asked only when
        		// the preference is on and the file exists; in every other case the delete runs at
        		// once.
        		if (CorePlugin.getDefault().getPreferenceStore().getBoolean("confirmNotesDelete") & notesFile.exists()) {
            		String msg = Messages.getString("StickyNotesDialog.ConfirmDialog.ConfirmMessage.Delete");
            		// The confirm text receives the report id, not the title that the shell title
            		// uses.
            		msg = msg.replace("#reportname", rptid);
        			if (MessageDialog.openConfirm(shell, 
	            			Messages.getString("StickyNotesDialog.Action.Delete"), 
							msg)) 
        					deleteStickyNotes();       			
            	}
            	else
            		deleteStickyNotes();       			           	 
        }};
		deleteAction.setText(Messages.getString("StickyNotesDialog.Action.Delete"));
		deleteAction.setToolTipText(Messages.getString("StickyNotesDialog.Tooltip.Delete"));
		// The delete icon comes from the workbench shared images, not from this plugin.
		deleteAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

        // Print Action
	    printAction = new Action() {
            public void run() {
            	printStickyNote();
        }};
		printAction.setText(Messages.getString("StickyNotesDialog.Action.Print"));
		printAction.setToolTipText(Messages.getString("StickyNotesDialog.Tooltip.Print"));
		printAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin ("com.lanvovik.core", "icons/etool16/print_edit.gif"));
			
	}	// makeActions

	/**  
	 * load sticky notes from file
	 */
	private String loadStickyNotes() {
		
        // Returns an empty string when the file is missing, empty or fails to read, because the
        // IOException is swallowed.
        String notesStr = "";
        StringBuilder notes = new StringBuilder();
        String notesLine = "";
        
        // read file if it exists
        File notesFile = new File(notesPath);
        if (notesFile.exists()) {
        	
            try(BufferedReader notesrdr = new BufferedReader (new InputStreamReader(new FileInputStream(notesFile.getAbsolutePath()), "UTF-8")))
			{
	            while ((notesLine = notesrdr.readLine()) != null) {
	                notes.append(notesLine);
	                // Each line is re-terminated with "\n", so CRLF endings become LF and a last
	                // line without a newline gains one.
	                notes.append("\n");                                            		
	            } // load the notes
	
	            notesrdr.close();

		    	// if there are lines, then return the notes
				if (notes.length() > 0)
					notesStr = notes.toString();
			}
			catch (IOException ioe){}
            
        } // if notes file
    	
    	return notesStr;
    	
	} // loadStickyNotes
	
	/**  
	 * save sticky notes to file 
	 */
	private void saveStickyNotes() {
    	
    	try {

        	File notesFile = new File(notesPath);
        	
        	// create directories if it doesnt exist and then create the notes file
        	notesFile.getParentFile().mkdirs();
        	
            FileOutputStream outputStream = new FileOutputStream(notesFile);
            // The field text is encoded as UTF-8, which matches the decoding in loadStickyNotes.
            PrintStream sysout = new PrintStream (outputStream, true, "UTF-8");
         	
            sysout.print(stickyNotes.getText());
           
    		// Closing the file stream ends the write. The file is fully replaced, because
    		// FileOutputStream truncates it on open.
    		outputStream.close();
    		outputStream = null;
    		
    		// update the last save date
    		lastUpdate.setText(constants.yyyymmddhhmmss.format(notesFile.lastModified()));
    		content1.layout(false);
			notesFile = null; 
			sysout = null; 
			
			try {
	            // The report is found through its position in reportId. If rptid is absent,
	            // indexOf gives -1, get throws, and the inner catch skips the flag update while
	            // the save itself still counts.
	            ReportsModel report = CorePlugin.getDefault().reports.get(CorePlugin.getDefault().reportId.indexOf(rptid));
	            report.stickyNotes = true;
	            report.parent.stickyNotes = true;
	        	// Setting reportsRefresh tells code that watches the preference store that the
	        	// report flags changed.
	        	CorePlugin.getDefault().getPreferenceStore().setValue("reportsRefresh", true);
			} catch (Exception sne) {}

		} catch (OutOfMemoryError oem) {            	
			String logstr = "saveAction:  out of memory exception " + oem;
			System.out.println("StickyNotesDialog " + logstr);					
			CorePlugin.getDefault().log.error(logstr);	
		} catch (Exception e) {            	
			String logstr = "saveAction:  exception " + e;
			System.out.println("StickyNotesDialog " + logstr);					
			CorePlugin.getDefault().log.error(logstr);	
			MessageDialog.openError (shell, Messages.getString("StickyNotesDialog.MessageDialog.errorTitle.SaveError"), e.getLocalizedMessage());
		}
		
	}  // saveStickyNotes

	/**  
	 * delete sticky notes file
	 */
	private void deleteStickyNotes() {    	
		
		try {
		
			File notesFile = new File(notesPath);
	        // The result of delete is ignored, so a file that is already missing still clears the
	        // flags and closes the dialog.
	        notesFile.delete();			
			 
			try {
	            // This report's flag is cleared first, so the loop over the parent's children
	            // below counts only the other children that still have notes.
	            ReportsModel report = CorePlugin.getDefault().reports.get(CorePlugin.getDefault().reportId.indexOf(rptid));
	            report.stickyNotes = false;
	            ReportsModel parent = report.parent;
	            parent.stickyNotes = false;

	            // the parent keeps its flag while any child still has notes
	            for (int ii=0; ii < parent.child.size(); ii++) {
	            	if (((ReportsModel) parent.child.get(ii)).stickyNotes) {
	                    parent.stickyNotes = true;
	        			break;
	            	}
	            }
				
			} catch (Exception e2) {}

			CorePlugin.getDefault().getPreferenceStore().setValue("reportsRefresh", true);
			// The icon image is released before the window closes, and the dialog ends with the OK
			// return code.
			dispose();
			setReturnCode(OK);
			close();
        
		} catch (Exception e) {            	
			String logstr = "deleteAction:  exception " + e;
			System.out.println("StickyNotesDialog " + logstr);					
			CorePlugin.getDefault().log.error(logstr);	
		}
		
	}  // deleteStickyNotes

    public void dispose() {
    	imgStickyNotes.dispose();
    } 
    
    /**  
	 * print the sticky notes
	 */
	private void printStickyNote() {

		// get the print data
		try {

			// This must come first because both printing and the catch block rely on printText.
			loadPrintText();
			 
			PrintDialog printdialog = new PrintDialog(shell, SWT.NONE);
			// The print dialog returns null when the user cancels; the hidden text is still
			// disposed below.
			PrinterData printdata = printdialog.open();
			StyledTextPrintOptions printoptions = new StyledTextPrintOptions();
			String dt = dtfmt.format (new Date ());
			// StyledTextPrintOptions splits headers and footers at tabs into left, center and
			// right parts, so the date is centered and the title printed at the left.
			printoptions.footer = "\t" + dt + "\t";
			printoptions.header = reportTitle + "\t"; 
			printoptions.printTextFontStyle = true;
			printoptions.printTextForeground = true;
			printoptions.jobName = reportTitle;
			printoptions.printLineBackground = true;

			if (printdata != null) {
				Printer printer = new Printer(printdata);
				try {
					// print returns a Runnable that does the printing on the current thread when
					// run.
					Runnable runnable = printText.print(printer, printoptions);
					runnable.run();
					runnable = null;
				} finally {
					// The printer is disposed even if printing throws.
					printer.dispose();
				}
				printer = null;
			}
			
			printdialog = null;
			printdata = null;
			printoptions = null;
			printText.dispose();
			System.gc();
			
		} catch (Exception e) {
			
            // Disposes the hidden text only if the failure happened before the normal dispose.
            if (printText != null && !printText.isDisposed())
            	printText.dispose();
            String logstr = "printAction:  exception " + e;
            System.out.println("StickyNotesDialog " + logstr);					
        	CorePlugin.getDefault().log.error(logstr);	
        	MessageDialog.openError (shell, Messages.getString("StickyNotesDialog.MessageDialog.errorTitle.PrintError"), e.getLocalizedMessage());
			
		}

	}  // printStickyNotes

	
	/**
	 * load the print data
	 */
	private void loadPrintText() {
		
		// create the print text
		printText = new StyledText(shell, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		
		// formatted for print
		GridData spec = new GridData();
		spec.horizontalAlignment = GridData.FILL;
		spec.grabExcessHorizontalSpace = true;
		spec.verticalAlignment = GridData.FILL;
		spec.grabExcessVerticalSpace = true;
		printText.setLayoutData(spec);
		
		// formatted to prevent user interaction
		printText.setEditable(false);
		// This is a system color, so it is not disposed here.
		Color bg = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		printText.setBackground(bg);
		printText.setVisible(false);
		
		// set the text to be printed (or copied)
		printText.setText(stickyNotes.getText());

	} // loadPrintText

	/**
	 * check mandatory values
	 */
	private String chkMandatory(String val, String varname) {
		// errmsg is overwritten only when the value is empty; otherwise the earlier errmsg is
		// returned unchanged.
		if (val.length() <= 0)
			errmsg = Messages.getString("StickyNotesDialog.errorMessage.Mandatory") + varname;
		return errmsg;
	}

	/**
	 * show the error/info message
	 */
	private void showMessage(String msgtype, String title, String message) {
		// Any type other than "error", in any letter case, shows an information dialog.
		if (msgtype.equalsIgnoreCase("error")) //$NON-NLS-1$
			MessageDialog.openError(shell, title, message);
		else
			MessageDialog.openInformation(shell, title, message);
	}

	/********************************************************************** 
     * Overriding getShellStyle method
     **********************************************************************/
    public int getShellStyle() {
        // The dialog is system modal, yet it can still be resized, maximized and minimized.
        return (SWT.CLOSE | SWT.TITLE | SWT.BORDER
                 | SWT.SYSTEM_MODAL | SWT.MAX | SWT.MIN | SWT.RESIZE);
    }
 
} // class StickyNotesDialog
