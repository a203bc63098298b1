/*
 * Modal dialog for choosing report e-mail recipients. An EmailAddressList table is built into a
 * two-column grid, and the To and Cc buttons copy the table's selected rows into the matching text
 * field through appendEmails. A double-click on the table does the same for the To field. Pressing
 * OK saves the address list and then copies the trimmed field texts into the public toEmail and
 * ccEmail fields, which callers read after open returns OK; Cancel leaves them empty.
 */
package com.lanvovik.core.dialogs.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.EmailAddressList;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class EmailAddressDialog extends Dialog {
	/**
	 * Built in createDialogArea, and its addressTable supplies every appended address, so the
	 * button listeners, the double-click hook and okPressed all depend on createDialogArea having
	 * run.
	 */
	EmailAddressList addr;
	Shell shell;
	private Text toEmailText;
	private Text ccEmailText;
	Composite content;
	Composite contentArea;
	
	String errmsg = "";
	/**
	 * Filled only by okPressed, so it stays empty after Cancel or after the window is closed any
	 * other way.
	 */
	public String toEmail = "";
	public String ccEmail = "";
	
	File addressFile;
	
	/**
	 * Created in makeActions before hookDoubleClickAction attaches the mouse listener that runs
	 * it.
	 */
	private Action doubleClickAction;
	
	public EmailAddressDialog(Shell parentShell) {
		super(parentShell);
		this.shell = parentShell;

    	IPreferenceStore store = CorePlugin.getDefault().getPreferenceStore();
    	addressFile = new File(store.getString("coreDataPath"), 
    			CorePlugin.getDefault().productextension.getProductFolder() +
    			File.separator + "emailAddresses.txt");
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("EmailAddressDialog.ShellTitle"));
	    // A new image is created for each shell, and the dispose listener below frees it, because
	    // SWT images hold system resources until they are disposed.
	    final Image shellImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/email.gif").createImage();
	    newShell.setImage(shellImage);
	    newShell.addDisposeListener(new DisposeListener() {
	        public void widgetDisposed(DisposeEvent e) {
	            shellImage.dispose();
	        }
	    });
	}

	protected Control createDialogArea(Composite parent) {
		
		contentArea = new Composite(parent, SWT.NONE);
    	GridLayout contentLayout = new GridLayout(2, false);
    	contentArea.setLayout(contentLayout);
    	GridData contentData = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1);
    	contentArea.setLayoutData(contentData);
    	
    	// The list is built with the shell given to the constructor, and its controls are added to
    	// contentArea before the To and Cc buttons.
    	addr = new EmailAddressList(shell);
    	addr.createContents(contentArea);
				
		Button toButton = new Button(contentArea, SWT.NULL);
		toButton.setText(Messages.getString("EmailAddressDialog.Button.Text.To"));
		GridData buttonData = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		buttonData.minimumWidth = 55;
		toButton.setLayoutData(buttonData);
	    toButton.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
				// The result is the trimmed current text followed by the table's selected
				// addresses; appendEmails decides whether a separator is needed.
				toEmailText.setText(appendEmails(toEmailText.getText().trim()));
	        }
	    });	
		
		toEmailText = new Text(contentArea, SWT.BORDER);
		toEmailText.setText("");
    	GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    	toEmailText.setLayoutData(textData);
		toEmailText.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
			
		});
		
		Button ccButton = new Button(contentArea, SWT.NULL);
		ccButton.setText(Messages.getString("EmailAddressDialog.Button.Text.Cc"));
		buttonData = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		buttonData.minimumWidth = 55;
		ccButton.setLayoutData(buttonData);
	    ccButton.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
				ccEmailText.setText(appendEmails(ccEmailText.getText().trim()));
	        }
	    });

	    ccEmailText = new Text(contentArea, SWT.BORDER);
	    ccEmailText.setText("");
    	textData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    	ccEmailText.setLayoutData(textData);
	    ccEmailText.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
			
		});
	    
	    makeActions();
	    hookDoubleClickAction();

		return parent;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		
		// JFace creates the dialog area before the button bar, so contentArea already exists here.
		// The OK and Cancel buttons go into a right-aligned row inside it, spanning both grid
		// columns, instead of into the parent button-bar composite.
		Composite client = new Composite(contentArea, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		GridData clientData = new GridData(SWT.RIGHT, SWT.BOTTOM, true, false, 2, 1);
		client.setLayoutData(clientData);
		client.setLayout(layout);
		
		createButton(client, Dialog.OK, Messages.getString("EmailAddressDialog.Button.Text.Ok"), false);
		createButton(client, Dialog.CANCEL, Messages.getString("EmailAddressDialog.Button.Text.Cancel"), false);

		// Lays contentArea out again so the newly added button row is sized and placed; false
		// keeps the children's cached sizes.
		contentArea.layout(false);		
	}
	
	public void okPressed() {
		// The address list is saved before the fields are read, and it is saved even when both
		// fields are empty.
		addr.saveAddressList();
		toEmail = toEmailText.getText().trim();
		ccEmail = ccEmailText.getText().trim();
		setReturnCode(OK);
		close();
	}
	
	public void cancelPressed() {
		setReturnCode(CANCEL);
		close();
	}
	
	private void makeActions() {
		doubleClickAction = new Action() {
			public void run() {
				toEmailText.setText(appendEmails(toEmailText.getText().trim()));
			}
		};
	}
	
	private void hookDoubleClickAction() {
		addr.addressTable.addMouseListener(new MouseListener() {

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}

			public void mouseDoubleClick(MouseEvent e) {
				doubleClickAction.run();
			}

			public void mouseClick(MouseEvent e) {
			}
			
		});
	}
	
	private void showMessage(String msgtype, String title, String message) {
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(shell, title, message);
		} else {
			MessageDialog.openInformation(shell, title, message);
		}
	}
	
	/**
	 * SYSTEM_MODAL blocks input to other windows until the dialog closes, while RESIZE, MIN and
	 * MAX let the user size it.
	 */
	public int getShellStyle() {
		return SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.BORDER | SWT.RESIZE | SWT.SYSTEM_MODAL;
	}
	
	/**
	 * Joins the first-column text of each selected row with ';', skipping rows whose text is
	 * empty, and appends the result to addresses. Example: with an empty field and rows a@x and
	 * b@y selected, the loop builds ";a@x;b@y", the leading ';' is removed, and the method returns
	 * "a@x;b@y". With field "c@z" it returns "c@z;a@x;b@y". With no selection the text comes back
	 * unchanged.
	 */
	private String appendEmails(String addresses) {
		String appendAddresses = "";
		String selection = "";
		TableItem[] selections = addr.addressTable.getSelection();
		for (int i = 0; i < selections.length; i++) {
			selection = selections[i].getText();
			if (selection.length() > 0) {
				appendAddresses = appendAddresses + ";" + selection;
			}
		}
		// no leading separator when the field was empty
		if (appendAddresses.length() > 0 & addresses.length() <= 0) {
			appendAddresses = appendAddresses.substring(1, appendAddresses.length());
		}
		addresses += appendAddresses;
		return addresses;
	}
}
