package com.lanvovik.core.dialogs;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.preferences.PreferencesConstants;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

// TitleAreaDialog with corresponding methods
public class ObservationsFilterDialog extends TitleAreaDialog {
	PreferencesConstants pconstants = new PreferencesConstants();
	Constants constants = new Constants();

	private Text jobnameText;
	private Text ownedbyText;
	private Combo sortSeq;
	Composite content;
	private Integer fontSize;
	private long fontDataHeight;
	int labelw = 100;
    String OSenv = "";

	/**
	 * This image is disposed by dispose(), which both okPressed and cancelPressed call before
	 * closing, and again when the dialog shell is disposed.
	 */
	Image imgFilter = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/filter_ps.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$

	public ObservationsFilterDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell dialogShell) {
		super.configureShell(dialogShell);	
		
		dialogShell.setText(Messages.getString("ObservationsFilterDialog.ShellTitle")); //$NON-NLS-1$
		final Image shellImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/filter_ps.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
		dialogShell.setImage(shellImage);
		dialogShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				shellImage.dispose();
				imgFilter.dispose();
			}
		});
		
		// Only on Windows is the dialog font size checked; elsewhere labelw stays 100.
		OSenv = System.getProperty("os.name").toLowerCase();
		if (OSenv.startsWith("windows")) { //$NON-NLS-1$
			fontSize = dialogShell.getFont().getFontData()[0].getHeight();
			// configureShell runs before createDialogArea, so a widened labelw is already set when
			// the labels take it as widthHint.
			if (fontSize > constants.FONT_NORMAL) {
				setLargeFontSizes();
			}
		}
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(dialogShell, CorePlugin.getDefault().productextension.getHelpPluginId()+".dialogs_ObservationsFilterContext"); //$NON-NLS-1$
	}

	// Adjust label width based on current large font size.
	private void setLargeFontSizes() {
		double lgsize = 0.0;
		// Labels grow by 25%, or by 40% above FONT_LARGE: labelw 100 becomes 125 or 140, truncated
		// by the int cast.
		double sizemult = 1.25;

		// Adjust for Large Font size
		if ((fontSize > constants.FONT_LARGE) | (fontDataHeight < constants.FONTDATA_LARGE)) {
			sizemult = 1.40;
		}
		lgsize = labelw * sizemult;
		labelw = (int) lgsize;
		
		return;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// The title area exists only after super.createContents, so the title and message are set
		// afterwards.
		Control contents = super.createContents(parent);
		setTitle(Messages.getString("ObservationsFilterDialog.Title")); //$NON-NLS-1$
		setMessage(Messages.getString("ObservationsFilterDialog.Instruction"), IMessageProvider.INFORMATION); //$NON-NLS-1$
		return contents;
	}

	// Create the filter and sort fields
	@Override
	protected Control createDialogArea(Composite parent) {

	    content = parent;

	    ((GridLayout)content.getLayout()).numColumns = 2;

		Label ownedbyLabel = new Label(content, SWT.NONE);
		ownedbyLabel.setText(Messages.getString("ObservationsFilterDialog.Label.Text.OwnedBy")); //$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent = 20;
		gd.widthHint = labelw;
		ownedbyLabel.setLayoutData(gd);

		ownedbyText = new Text(content, SWT.BORDER);
		// Fields start from the stored preferences. A key never set reads as an empty string,
		// which okPressed rejects with code 1.
		ownedbyText.setText(CorePlugin.getDefault().getPreferenceStore().getString("filterOwnedby")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.horizontalIndent = 20;
		gd.widthHint = 50;
		ownedbyText.setLayoutData(gd);
		
		Label jobnameLabel = new Label(content, SWT.NONE);
		jobnameLabel.setText(Messages.getString("ObservationsFilterDialog.Label.Text.JobName")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent = 20;
		gd.widthHint = labelw;
		jobnameLabel.setLayoutData(gd);

		jobnameText = new Text(content, SWT.BORDER);
		jobnameText.setText(CorePlugin.getDefault().getPreferenceStore().getString("filterJobname")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.horizontalIndent = 20;
		// The job name filter is capped at 8 characters; the owner field has no limit.
		jobnameText.setTextLimit(8);
		gd.widthHint = 75;
		jobnameText.setLayoutData(gd);
		
		Label sortseqLabel = new Label(content, SWT.NONE);
		sortseqLabel.setText(Messages.getString("ObservationsFilterDialog.Label.Text.SortSequence")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent = 20;
		gd.widthHint = labelw;
		sortseqLabel.setLayoutData(gd);
		sortSeq = new Combo(content, SWT.READ_ONLY);
		// Each item's sort constant is stored under its index as a string. It is set before add(),
		// while getItemCount() still equals that index: "0" maps to SORTSEQ_REQNUM, "1" to
		// SORTSEQ_OWNEDBY, and so on. setSortSeq and okPressed read the constants back through
		// these keys.
		sortSeq.setData(String.valueOf(sortSeq.getItemCount()), pconstants.SORTSEQ_REQNUM);
		sortSeq.add(Messages.getString("ObservationsFilterDialog.ReqNum")); //$NON-NLS-1$
		sortSeq.setData(String.valueOf(sortSeq.getItemCount()), pconstants.SORTSEQ_OWNEDBY);
		sortSeq.add(Messages.getString("ObservationsFilterDialog.OwnedBy")); //$NON-NLS-1$
		sortSeq.setData(String.valueOf(sortSeq.getItemCount()), pconstants.SORTSEQ_DESCRIPTION);
		sortSeq.add(Messages.getString("ObservationsFilterDialog.Description")); //$NON-NLS-1$
		sortSeq.setData(String.valueOf(sortSeq.getItemCount()), pconstants.SORTSEQ_JOBNAME);
		sortSeq.add(Messages.getString("ObservationsFilterDialog.JobName")); //$NON-NLS-1$
		sortSeq.setData(String.valueOf(sortSeq.getItemCount()), pconstants.SORTSEQ_DATETIME);
		sortSeq.add(Messages.getString("ObservationsFilterDialog.DateTime")); //$NON-NLS-1$
		sortSeq.setData(String.valueOf(sortSeq.getItemCount()), pconstants.SORTSEQ_SAMPLES);
		sortSeq.add(Messages.getString("ObservationsFilterDialog.Samples")); //$NON-NLS-1$
		sortSeq.setData(String.valueOf(sortSeq.getItemCount()), pconstants.SORTSEQ_STATUS);
		sortSeq.add(Messages.getString("ObservationsFilterDialog.Status")); //$NON-NLS-1$
		// The stored value is lower-cased before matching.
		setSortSeq(CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").toLowerCase()); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.horizontalIndent = 20;
		gd.widthHint = 75;
		sortSeq.setLayoutData(gd);

		return(parent);
		
	}

	// Create button bar
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		Composite client = new Composite(content, SWT.NONE);

		GridLayout layout = new GridLayout(1, false);	    
		client.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true, 1, 1));
		client.setLayout(layout);
		
		createButton(client, IDialogConstants.OK_ID, Messages.getString("ObservationsFilterDialog.Button.Text.Ok"), true); //$NON-NLS-1$

		createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("ObservationsFilterDialog.Button.Text.Cancel"), false); //$NON-NLS-1$
		
		return;
		
	}
	
	/**
	 * The job name is checked first and the owner only if it passes, so at most one error message
	 * shows. Any nonzero code keeps the dialog open.
	 */
	public void okPressed() {
		int rc = 0;
		// Verify the filter jobname and ownedby prefix strings are valid before closing the dialog
		rc = validateInput(jobnameText.getText());
		switch (rc) {
		case 1  :  setErrorMessage(Messages.getString("ObservationsFilterDialog.errorMessage.JobNameFilterMissing"));  //$NON-NLS-1$
		   		   break;
		case 2  :  setErrorMessage(Messages.getString("ObservationsFilterDialog.errorMessage.JobNameInvalidPatternFirstChar")); //$NON-NLS-1$
			   	   break;
		case 3  :  setErrorMessage(Messages.getString("ObservationsFilterDialog.errorMessage.JobNameInvalidPattern")); //$NON-NLS-1$
		   	   	   break;
		case 4  :  setErrorMessage(Messages.getString("ObservationsFilterDialog.errorMessage.JobNameInvalidPatternLastChar")); //$NON-NLS-1$
		   	   	   break;
		case 5  :  setErrorMessage(Messages.getString("ObservationsFilterDialog.errorMessage.JobNameInvalidPatternWildCard")); //$NON-NLS-1$
		   	   	   break;
		}
		// Only do the next check if the first passed validation
		if (rc==0) {
			rc = validateInput(ownedbyText.getText());
			switch (rc) {
			case 1  :  setErrorMessage(Messages.getString("ObservationsFilterDialog.errorMessage.OwnedByFilterMissing"));  //$NON-NLS-1$
			   		   break;
			case 2  :  setErrorMessage(Messages.getString("ObservationsFilterDialog.errorMessage.OwnedByInvalidPatternFirstChar")); //$NON-NLS-1$
				   	   break;
			case 3  :  setErrorMessage(Messages.getString("ObservationsFilterDialog.errorMessage.OwnedByInvalidPattern")); //$NON-NLS-1$
		   	   		   break;
			case 4  :  setErrorMessage(Messages.getString("ObservationsFilterDialog.errorMessage.OwnedByInvalidPatternLastChar")); //$NON-NLS-1$
		   	   		   break;
			case 5  :  setErrorMessage(Messages.getString("ObservationsFilterDialog.errorMessage.OwnedByInvalidPatternWildCard")); //$NON-NLS-1$
		   	  		   break;
			}
		}
		
		// If rc = 0 then we have good validation on both fields, ok to close and set.
		if (rc == 0) {
			// ok to update all the preferences and run
			CorePlugin.getDefault().getPreferenceStore().setValue("filterJobname", jobnameText.getText().toUpperCase()); //$NON-NLS-1$
			// Filters are saved upper-cased. The sort order is saved as the constant attached to
			// the selected item, not its display text.
			CorePlugin.getDefault().getPreferenceStore().setValue("filterOwnedby", ownedbyText.getText().toUpperCase()); //$NON-NLS-1$
			if (sortSeq.getSelectionIndex() >= 0) {
				CorePlugin.getDefault().getPreferenceStore().setValue("sortSeq", (String) sortSeq.getData(String.valueOf(sortSeq.getSelectionIndex()))); //$NON-NLS-1$
			}
			dispose();
			setReturnCode (Window.OK);
			close();
			super.okPressed();
		}

	}
	
	// close with cancel clicked
	public void cancelPressed() {
		
		dispose();
		setReturnCode (Window.CANCEL);
		close();
		super.cancelPressed();

	}

	private void setSortSeq(String sortseq) { 
		if (sortseq!=null) {
			for (int i=0;i <sortSeq.getItemCount();i++) {
				// Matching is by containment, and the loop does not stop on a hit. When several
				// constants occur in the stored string, the last item matched is selected; if none
				// match, nothing is selected.
				if (sortseq.indexOf((String) sortSeq.getData(String.valueOf(i))) != -1 )
					sortSeq.select(i); 
			}
		}
	}

	// Dispose of any resources that were allocated.
	public void dispose() {
		imgFilter.dispose();
	}

	// Control the display having Min and Max buttons
    public int getShellStyle() {
    	// Resizable, with minimize, maximize and close buttons, and modal to the whole system.
    	return (SWT.TITLE | SWT.BORDER | SWT.MIN | SWT.MAX | SWT.CLOSE | SWT.RESIZE | SWT.SYSTEM_MODAL);
    }
    
	/**
	 * Return codes map to okPressed's messages: 0 valid, 1 empty, 2 no letter or *, %, @, #, 3
	 * nothing usable after the first character, 4 a * that is not last, 5 * mixed with %.
	 * matches() covers the whole string, so "123" returns 2 while "1A" passes that test.
	 */
	public int validateInput(String fieldValue) {
		int rc = 0;

		//Check for field length greater than zero
		if (fieldValue.length() <= 0)
			return(1);
		
		// Reject values made up only of characters other than letters, *, %, @ and #
		if (fieldValue.matches("[^A-Za-z*%@#]+$")) //$NON-NLS-1$
			return(2);

		// Reject values where every character after the first is other than letters, digits, *, %, @ and #
		if ((fieldValue.length() > 1) && (fieldValue.matches("^.[^A-Za-z0-9*%@#]+$")))  { //$NON-NLS-1$
			// "A$-" returns 3, while "A$1" passes because one digit is allowed after the first
			// character.
			return(3);
		}

		// Validate the * is the last character. No support for * being embedded in the filter pattern
		if (fieldValue.indexOf("*") > 0) { //$NON-NLS-1$
    		// A * at position 0 skips this test, so "*AB" passes here. "AB*" passes and "AB*C"
    		// returns 4.
    		int testLen = fieldValue.length();
    		int testPos = fieldValue.indexOf("*") + 1; //$NON-NLS-1$
    		if (testPos < testLen) {
    			return(4);
    		}
    	}

		// Validate that if the * is used, there is no % in the filter pattern
		if (fieldValue.indexOf("*") >= 0) { //$NON-NLS-1$
			// Any * together with any %, wherever placed, returns 5: "A%B*".
			if (fieldValue.indexOf("%") >= 0) { //$NON-NLS-1$
				return(5);
			}
    	}

		return(rc);
	}

}
