package com.lanvovik.core.dialogs.spm;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.preferences.PreferencesConstants;

import java.util.regex.Pattern;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that hosts an SpmSettings panel and writes its values back to the "spmSettings"
 * preference on OK.
 */
public class SpmSettingsDialog extends Dialog {

	// --------------------
	// Fields
	// --------------------
	PreferencesConstants pconstants = new PreferencesConstants();
	Constants constants = new Constants();

	SpmSettings pms;
	
	// --------------------
	// Widget controls
	// --------------------
	
	Composite content;
	
	Shell shell;
	
	Button okButton;
	Button restoreButton;

	// --------------------
	// Fields
	// --------------------
	String styleDelimiter1 = "[|]";
	Pattern s1 = Pattern.compile(styleDelimiter1);
	String styleDelimiter2 = "[,]";
	Pattern s2 = Pattern.compile(styleDelimiter2);

	String errmsg = "";

	// --------------------
	// Constructor
	// --------------------
	public SpmSettingsDialog(Shell parentShell) {
		super(parentShell);
		this.shell = parentShell;
	}

	// --------------------
	// Methods
	// --------------------

	/*
	 * You may override this method in order to configure the new shell in any
	 * manner before it's contents are created, e.g. to set its text, image, or
	 * layout. The shell's layout must not be changed by this method. Use
	 * createDialogArea to add content to the dialog rather than modifying the
	 * shell's layout.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// --------------------
		// Place the dialog title in the dialog shell title bar
		// --------------------
		newShell.setText(Messages.getString("SpmSettingsDialog.ShellTitle"));
		newShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());

	}

	/*
	 * Base class method to create the content of the dialog
	 */
	@Override
	@SuppressWarnings("unused")
	protected Control createDialogArea(Composite parent) {
		
		// --------------------
		// Create a blank spm area in the spm settings dialog.
		// --------------------
		content = parent;
		((GridLayout) content.getLayout()).numColumns = 1;
	
		GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		content.setLayoutData(gd2);

		// The panel reads the current preferences in its constructor, so each dialog opening shows
		// the stored values.
		pms = new SpmSettings(shell);
		Control ctrl = pms.createContents(content);
		
		return parent;
	}

	/*
	 * In this method, we override the base createButtonsForButtonBar so that we
	 * can establish custom text for the default ok and cancel buttons
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		// --------------------
		// Create a composite to hold the restore defaults, ok and cancel buttons
		// --------------------
		Composite client = new Composite(content, SWT.NONE);
		// createButton adds a column to its parent's GridLayout for each button. With the restore
		// button first, the row ends up with three columns.
		GridLayout layout = new GridLayout(1, false);
		GridData gd = new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 3, 1);
		client.setLayoutData(gd);
		client.setLayout(layout);

		// --------------------
		// Add the restore defaults button
		// --------------------
        restoreButton = new Button(client, SWT.PUSH); 
		restoreButton.setText(Messages.getString("SpmSettings.Button.Text.RestoreDefaults"));
		gd = new GridData(GridData.BEGINNING, SWT.TOP, true, false, 1, 1);
		gd.minimumWidth = 100;
		restoreButton.setLayoutData(gd);
		restoreButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
        		pms.restoreDefaults();
			}
		});
	
		// --------------------
		// Add the custom buttons, ok and cancel
		// --------------------
		okButton = createButton(client, IDialogConstants.OK_ID,
				Messages.getString("SpmSettings.Button.Text.Ok"), true);
		createButton(client, IDialogConstants.CANCEL_ID,
				Messages.getString("SpmSettings.Button.Text.Cancel"), false);
	
		content.layout(false);

	}

	// --------------------
	// Context menu
	// --------------------
	private void hookContextMenu() {
	}

	private void fillContextMenu(IMenuManager manager) {

	}

	// --------------------
	// OK button pressed
	// --------------------

	/*
	 * The Ok button has been pressed set the dialog return code to OK
	 */
	@Override
	public void okPressed() {

		// --------------------
		// Verify the spm settings content before closing. If the values
		// are good, save them and return to the parent frame indicating
		// ok was pressed.
		// --------------------
		if (pms.chkComplete()) {
			// Must run before pms is cleared and before close() disposes the widgets it reads. If
			// validation fails, the dialog stays open with the error already shown.
			updateSpmSettings();
			pms = null;
			// okPressed is overridden without calling super, so the return code and close are set
			// here.
			setReturnCode(IDialogConstants.OK_ID);
			close();
		}

	}

	@SuppressWarnings("unused")
	private void updateSpmSettings() {

//      Read the spm preferences
		String spmSettings[] = s1.split(CorePlugin.getDefault().getPreferenceStore().getString("spmSettings"), -1);
		String spmP01Args[] = s2.split(CorePlugin.getDefault().getPreferenceStore().getString("spmP01Args"), -1);

        String spmSettingsParms = "";
        String spmSettingParm = "";

		for (int i = 0; i < spmSettings.length; i++) { 
            String spmSetting[] = spmSettings[i].split(",");
            spmSettingParm = spmSetting[0] + "," + spmSetting[1] + "," + spmSetting[2] + "," + spmSetting[3] + ",";
            if (i == 0) {
            	spmSetting[4] = pms.numAdjacentLines.getText().trim();
            } else if (i == 1) {
            	// An unchecked box is written as a space rather than an empty string, so the fifth
            	// field survives split(",") when read back.
            	spmSetting[4] = (pms.displayAllStmts.getSelection()?"/":" ");
            } else if (i == 2) {
            	spmSetting[4] = (pms.includeAsmObjCode.getSelection()?"/":" ");
            } else if (i == 3) {
            	spmSetting[4] = (pms.showStmtCntGraph.getSelection()?"/":" ");
            } else if (i == 4) {
            	spmSetting[4] = (pms.showHeadingDetailInfo.getSelection()?"/":" ");
            } else if (i == 5) {
            	spmSetting[4] = (pms.showCPseudo.getSelection()?"/":" ");
            } else if (i == 6) {
            	spmSetting[4] = (pms.displayValuesPct.getSelection()?"/":" ");
            }
            
            // "|" goes between records only, never before the first.
            if (i == 0) {
            	spmSettingsParms = spmSettingParm + spmSetting[4];
            } else {
            	spmSettingsParms = spmSettingsParms + "|" + spmSettingParm + spmSetting[4];
            }
        }
        CorePlugin.getDefault().getPreferenceStore().setValue("spmSettings", spmSettingsParms);
		
	}

	// --------------------
	// Cancel button pressed
	// --------------------

	/*
	 * The Cancel button has been pressed just set the dialog return code to
	 * CANCEL
	 */
	@Override
	public void cancelPressed() {

		// --------------------
		// Return to parent frame indicating cancel was pressed - no change
		// --------------------
		setReturnCode(IDialogConstants.CANCEL_ID);
		close();
	}

	// --------------------
	// Utility methods
	// --------------------

	private void showMessage(String msgtype, String title, String message) {

		if (msgtype.equalsIgnoreCase("error")) {
						
			MessageDialog.openError(
					this.shell,
					title,
					message);

		} else {
			
			MessageDialog.openInformation(
					this.shell,
					title,
					message);

		}

		return;
	}

	// --------------------
	// Set the style of the Spm Settings dialog shell
	// --------------------
	public int getShellStyle() {
		// Window reads these bits when it creates the shell; SYSTEM_MODAL blocks input to other
		// windows while the dialog is open.
		return SWT.CLOSE | SWT.TITLE | SWT.SHELL_TRIM | SWT.SYSTEM_MODAL
				| SWT.RESIZE | SWT.BORDER;
	}

	// --------------------
	// Logging
	// --------------------
	private void logMessage(char loglevel, String logstr) {
		// Every message also goes to standard output. Levels other than 'I', 'E' and 'W' are
		// logged as debug.
		System.out
				.println("SpmSettingsDialog" + " - " + logstr);
		switch (loglevel) {
		case 'I':
			CorePlugin.getDefault().log.info(logstr);
			break;
		case 'E':
			CorePlugin.getDefault().log.error(logstr);
			break;
		case 'W':
			CorePlugin.getDefault().log.warn(logstr);
			break;
		default:
			CorePlugin.getDefault().log.debug(logstr);
			break;
		}
	}

}
