/*
 * Opens a resizable dialog with a caller-given title that loads a URL into an embedded SWT
 * Browser, with no buttons, so it is closed through the window trim. If no browser can be created,
 * the dialog closes itself on the next pass of the event loop.
 */
package com.lanvovik.core.dialogs;

import com.lanvovik.core.internal.Constants;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class HtmlBrowserDialog extends Dialog {

	Constants constants = new Constants();
	Shell shell;
	Composite content;
	Composite contentArea;

	String shellTitle = "";
	String htmlUrl = "";

	public HtmlBrowserDialog(Shell parentShell,
			String shellTitle, String htmlUrl) {

		super(parentShell);

		shell = parentShell;
		this.shellTitle = shellTitle;
		this.htmlUrl = htmlUrl;
	}

	@Override
	protected void configureShell(final Shell newShell) {

		super.configureShell(newShell);
		newShell.setText(shellTitle);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {     

		 contentArea = new Composite(parent,SWT.NONE);
		   
		    GridLayout layout = new GridLayout(1, false);
		    // Fills horizontally but does not grab extra vertical space.
		    GridData contentData = new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1); 
		    contentArea.setLayoutData(contentData);
		    contentArea.setLayout(layout);
		    
	    Browser browser = null;
	    
		// Browser creation throws SWTError where no native browser can be created; no content is
		// added, and the dialog closes once it has been built and opened.
		try {
			  browser = new Browser(contentArea, SWT.NONE);
		} catch (SWTError ex) {
			 System.out.println("Could not instantiate Browser: " + ex.getMessage());
		    	 contentArea.getDisplay().asyncExec(new Runnable() {
		    		 public void run() {
		    			 close();
		    		 }
		    	 });
		}
		
		if (browser != null) {
			// Gives an initial size before the URL is loaded; the grid data below then governs
			// layout.
			browser.setSize (525, 450);
			browser.setUrl(htmlUrl);
			
			GridData browserData = new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1); 
			browser.setLayoutData(browserData);
		}

		  return (parent);
		 }

		 /**
		  * Left empty so the button bar has no OK or Cancel.
		  */
		 protected void createButtonsForButtonBar(final Composite parent) {
		 }
	
	@Override
	public int getShellStyle() {
		return SWT.SHELL_TRIM | SWT.BORDER;
	}
	
}
