/*
 * Shows a read-only preview of a command line in a resizable modal dialog. The text passed to the
 * constructor is kept in a field and later put into a wrapping, scrollable text widget when JFace
 * builds the dialog area. The title and the only button label come from Messages keys.
 */
package com.lanvovik.core.dialogs.newobservation;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PreviewDialog extends Dialog {

	Composite content;
	String commandLine = "";
	Shell shell;

	/**
	 * The command line is stored here because the widgets are not built until JFace calls
	 * createDialogArea.
	 */
	public PreviewDialog(Shell parentShell, String commandLine) {
		super(parentShell);
		this.shell = parentShell;
		this.commandLine = commandLine;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages
				.getString("PreviewDialog.ShellTitle.Preview"));

	}

	/**
	 * Requests a 600 by 150 area; the client composite and the text each have a filling GridData,
	 * so both fill and grow with the dialog.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite client = new Composite(parent, SWT.FILL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 600;
		gd.heightHint = 150;
		gd.minimumWidth = 0;
		client.setLayoutData(gd);
		GridLayout layout = new GridLayout(1, false);
		client.setLayout(layout);

		// Wrapping with both scroll bars lets a long command line stay readable inside the fixed
		// size hint.
		Text preview = new Text(client, SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);

		preview.setText(commandLine);
		// The text is read-only, so the user can view and select the command but not change it.
		preview.setEditable(false);

		preview.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return parent;
	}

	/**
	 * Overrides the default dialog shell style, so the preview can be resized, minimized and
	 * maximized as well as closed.
	 */
	public int getShellStyle() {
		return (SWT.TITLE | SWT.RESIZE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.BORDER);
	}

	/**
	 * Only an OK button is created, set as the default button, so Enter dismisses the preview;
	 * there is no Cancel.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK button
		createButton(parent, IDialogConstants.OK_ID, Messages
				.getString("PreviewDialog.Button.Ok"), true);
	}

}
