/*
 * Shows a single message, built by the caller with the imported request number, in a system-modal
 * window with one OK button. The window image is created in the constructor and released through
 * dispose(), which each closing path calls before closing. createDialogArea keeps the dialog's
 * parent composite in content1, and createButtonsForButtonBar places the button inside it. This
 * relies on JFace building the dialog area before the button bar.
 */
package com.lanvovik.core.dialogs;

import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/*
 * Purpose	: Displays the scanner request number for the imported observation scanner
 *            request.
 */

public class ImportedObservationDialog extends Dialog {
	
	Constants constants = new Constants();
	ZosConnect zosconnect = new ZosConnect();
	
	Shell shell;
	Composite content;
	Composite content1;

	String errmsg = "";
	/**
	 * Message supplied by the caller and shown unchanged in the label.
	 */
	String importMsg = "";
	Image imgImport;
	
	public ImportedObservationDialog(Shell parentShell, String importmsg) {
		super(parentShell);
		shell = parentShell;
		// Created here and released by dispose(), which okPressed, cancelPressed and handleShellCloseEvent call.
		imgImport = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.lanvovik.core", "icons/etool16/import_wiz.gif").createImage();
		importMsg = importmsg;
	}

	// ----------------------------------------------------------------------
	// configureShell - specify shell properties such as text and image.
	// ----------------------------------------------------------------------

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ImportObservationDialog.MessageDialog.infoTitle.ImportDsn2"));
		newShell.setImage(imgImport);
	}

	// ------------------------------------------------------------------------
	// createDialogArea - This creates a composite area where the widgets are
	//	 created, within the parent widget provided.
	// ------------------------------------------------------------------------

	protected Control createDialogArea(Composite parent) {
		
		content1 = parent;
		GridLayout outerLayout = (GridLayout)content1.getLayout();
		// Reuses the dialog's own composite and widens its grid to two columns: the message
		// composite spans both columns and the button composite takes a cell on the next row.
		outerLayout.numColumns = 2;
		GridData outerData = new GridData(SWT.BEGINNING, SWT.FILL, true, true, 2, 1);
		content1.setLayoutData(outerData);
		
		Composite importContent = new Composite(content1, SWT.NONE);
		GridLayout importLayout = new GridLayout(2, false);
		importContent.setLayout(importLayout);
		GridData importData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		importContent.setLayoutData(importData);
		
		Label importLabel = new Label(importContent, SWT.WRAP);
		importLabel.setText(importMsg);
		GridData labelData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		labelData.horizontalIndent = 5;
		// A 500-pixel width hint makes the wrapping label break long messages instead of widening
		// the window.
		labelData.widthHint = 500;	
		importLabel.setLayoutData(labelData);

		return parent;
	}

	//-------------------------------------------------------------------------------
	// createButtonsForButtonBar - This method to override the standard buttons on 
	// this dialog box.
	//-------------------------------------------------------------------------------  
	
	protected void createButtonsForButtonBar(Composite parent) {
		
     // The button goes into content1 rather than the button bar parent, so it sits in the dialog
     // area below the message; content1 is set only by createDialogArea, which runs first.
     Composite client = new Composite(content1, SWT.NONE);
     GridLayout buttonLayout = new GridLayout(2,false);
     GridData buttonData = new GridData(SWT.RIGHT, SWT.NONE, true, false, 1, 1);
     client.setLayoutData(buttonData);
     client.setLayout(buttonLayout);
     
		// add buttons
		createButton(client, IDialogConstants.OK_ID, Messages.getString("ImportedObservationDialog.Button.Text.Ok"), false);

	}
  
  public void okPressed() {
    // Each closing path disposes the image first and then closes the shell with the matching
    // return code.
    dispose();
    setReturnCode(Dialog.OK);
    close();
  }

  public void cancelPressed() {
  	
  	dispose();
    setReturnCode(Dialog.CANCEL);
    close();
  }
  
  protected void handleShellCloseEvent() {
    // Handles closing through the window's close box, which does not go through okPressed or
    // cancelPressed.
    dispose();
    super.handleShellCloseEvent();
  }

  public void dispose() {
  	imgImport.dispose();
  }
  
	//----------------------------------------
	// showMessage - pop-up informative message
	//----------------------------------------

	private void showMessage(String msgtype, String title, String message) {
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(
					shell, 
					title,
					message);
		}
		else {
			MessageDialog.openInformation(
					shell, 
					title,
					message);
		}
	}
	
	@Override
	public int getShellStyle() {
	    // SYSTEM_MODAL blocks input to other windows until the user acknowledges the result.
	    return SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.SYSTEM_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE;
	}
}
