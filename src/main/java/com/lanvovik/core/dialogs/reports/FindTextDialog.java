/*
 * Builds a find-text dialog that has a search field, a Find Next button, a match-case checkbox,
 * Up/Down direction radios and a Cancel button, all placed in the dialog area instead of the
 * standard button bar. Each constructor records one search target (a ReportTextView,
 * ReportDetailDialog or ReportViewerDialog) and leaves the other two null. The radio listeners
 * keep the direction in finddir as "up" or "down". Find Next saves the typed text to the plugin
 * preference store and sets return code 2 without closing the dialog. The text field and checkbox
 * are kept in public fields.
 */
package com.lanvovik.core.dialogs.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.views.reports.ReportTextView;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FindTextDialog extends Dialog {
	
	Composite content;
	Shell shell;
	public Text findText;
	public Button caseCheck;
	public Button upRadio;
	public Button downRadio;
	Button nextButton;
	public ReportTextView rtv;
	/**
	 * Only the target passed to the constructor in use is non-null, so code reading these fields
	 * must check which one is set.
	 */
	public ReportDetailDialog rdd=null;
	public ReportViewerDialog rvd=null;
	/**
	 * Starts as "down" to match the Down radio, which is preselected when the area is built.
	 */
	public String finddir = "down"; //$NON-NLS-1$
	
	boolean initialSetup = false;
	
	public FindTextDialog(Shell parentShell,ReportTextView rtv) {
		super(parentShell);
		this.shell = parentShell;
		this.rtv = rtv;
		
	}
	public FindTextDialog(Shell parentShell,ReportDetailDialog rdd) {
		super(parentShell);
		this.shell = parentShell;
		this.rdd = rdd;
	}
	public FindTextDialog(Shell parentShell,ReportViewerDialog rvd) {
		super(parentShell);
		this.shell = parentShell;
		this.rvd = rvd;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("FindTextDialog.ShellTitle")); //$NON-NLS-1$
		newShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
	}
	
	/**
	 * Reuses the parent composite directly as a three-column grid. Row one is a spacer spanning
	 * all columns. Row two is the label, the text field and Find Next. A short spacer follows, and
	 * the last row holds the match-case box, the direction group and Cancel.
	 */
	protected Control createDialogArea(Composite parent) {		
	    content=parent;
	    ((GridLayout)content.getLayout()).numColumns=3;	    
	    GridData gd2=new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		gd2.widthHint=380;
		content.setLayoutData(gd2);
		Label spacer = new Label(content,SWT.NONE);
		spacer.setText(""); //$NON-NLS-1$
		gd2=new GridData(SWT.BEGINNING,SWT.CENTER,false,false,3,1);
		spacer.setLayoutData(gd2);
		Label findLabel = new Label(content,SWT.NONE);
		findLabel.setText(Messages.getString("FindTextDialog.Label.Text.FindWhat")); //$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent=10;
		findLabel.setLayoutData(gd);
		findText = new Text(content,SWT.BORDER);
		findText.setText(""); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint=160;
		findText.setLayoutData(gd);
		findText.addKeyListener(new KeyListener(){

			@Override
			public void keyPressed(KeyEvent e) {
				
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Makes Find Next the default button once the field holds text, so Enter triggers
				// it; while the field is empty the default button is left as it was.
				if (!findText.getText().isEmpty()){
					content.getShell().setDefaultButton(nextButton);
				}
			}
		});
		
		nextButton = new Button(content,SWT.PUSH);
		nextButton.setText(Messages.getString("FindTextDialog.Button.Text.FindNext")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.TOP, true, false,1,1);
		gd.minimumWidth = 75;
		nextButton.setLayoutData(gd);
		nextButton.addSelectionListener(new SelectionAdapter(){
		      public void widgetSelected(SelectionEvent e) {
		    	  // Stores the current search text under the preference key "findText" before the
		    	  // return code is set.
		    	  CorePlugin.getDefault().getPreferenceStore().setValue("findText", findText.getText());
		    	  // Sets only the return code, leaving the dialog open; Cancel, by contrast, also
		    	  // closes it.
		    	  setReturnCode(2);
		      }
		    });
		Label spacer2 = new Label(content,SWT.NONE);
		spacer2.setText(""); //$NON-NLS-1$
		gd2=new GridData(SWT.BEGINNING,SWT.CENTER,false,false,3,1);
		gd2.heightHint=5;
		spacer2.setLayoutData(gd2);
		caseCheck = new Button(content,SWT.CHECK);
		caseCheck.setText(Messages.getString("FindTextDialog.Button.Text.MatchCase")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false);
		gd.horizontalIndent=10;
		gd.heightHint=30;
		caseCheck.setLayoutData(gd);

		// Both radios sit in this one group, so selecting one clears the other.
		Composite g1 = new  Group(content,SWT.NONE);
		((Group)g1).setText(Messages.getString("FindTextDialog.Group.Text.Direction")); //$NON-NLS-1$
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		g1.setLayoutData(gd);
		g1.setLayout(new GridLayout(2,false));
		Button upRadio = new Button(g1,SWT.RADIO);
		upRadio.setText(Messages.getString("FindTextDialog.Button.Text.Up")); //$NON-NLS-1$
		gd = new GridData(SWT.CENTER,SWT.CENTER,false,false);
		upRadio.setLayoutData(gd);
		upRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				finddir = "up"; //$NON-NLS-1$
			}
		});
		Button downRadio = new Button(g1,SWT.RADIO);
		downRadio.setText(Messages.getString("FindTextDialog.Button.Text.Down")); //$NON-NLS-1$
		downRadio.setSelection(true);
		gd = new GridData(SWT.CENTER,SWT.CENTER,false,false);
		downRadio.setLayoutData(gd);
		downRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				finddir = "down"; //$NON-NLS-1$
			}
		});
		Button cancelButton = new Button(content,SWT.PUSH);
		cancelButton.setText(Messages.getString("FindTextDialog.Button.Text.Cancel")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.TOP, true, false,1,1);
		gd.minimumWidth = 75;
		cancelButton.setLayoutData(gd);
		cancelButton.addSelectionListener(new SelectionAdapter(){
		      public void widgetSelected(SelectionEvent e) {
		    	  // Sets CANCEL before closing so the dialog's open call returns CANCEL.
		    	  setReturnCode(CANCEL);
		    	  close();	  
		      }
		    });
		return parent;
	}
	/**
	 * Left empty so the default OK/Cancel bar is not created; the dialog's own buttons are built
	 * in the dialog area.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
	}
	
	 private void showMessage(String title,String message){
			MessageDialog.openInformation(shell, title, message);
		}
	  /**
	   * Makes the dialog system-modal while still allowing resize, minimize and maximize.
	   */
	  public int getShellStyle() {
		    return SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.SYSTEM_MODAL | SWT.RESIZE | SWT.MIN | SWT.MAX;
		  }

}
