/*
 * Runs the SPM settings preference page: createContents puts an SpmSettings widget set on the page
 * and attaches a help context, and init binds the page to the plugin's preference store. OK and
 * Apply both need pms.chkComplete() to pass, then rebuild the stored "spmSettings" string from the
 * widgets. Defaults resets both the widgets and that store key. pms is created only in
 * createContents, so the other handlers rely on it having run first.
 */
package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.spm.SpmSettings;

import java.util.regex.Pattern;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class SpmPreferencePage	extends PreferencePage implements IWorkbenchPreferencePage {

	PreferencesConstants pconstants = new PreferencesConstants();
	SpmSettings pms;
	Shell shell;
	
	/**
	 * The pipe sits in a character class because a bare "|" is regex alternation and would split
	 * between every character.
	 */
	String styleDelimiter1 = "[|]";
	Pattern pipePattern = Pattern.compile(styleDelimiter1);
	String styleDelimiter2 = "[,]";
	Pattern commaPattern = Pattern.compile(styleDelimiter2);
	
	
	
	protected Control createContents(Composite parent) {
		
		shell = getShell();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				parent, CorePlugin.getDefault().productextension.getHelpPluginId() + ".preferences_SpmContext");

		// Field set here is the one the default, OK and Apply handlers later read widget values
		// from.
		pms = new SpmSettings(shell);
		pms.createContents(parent);
		
		return parent;
		
	}
	
	
	public void init(IWorkbench workbench) {
		setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
	}

	
	/* Reset the pref page to the defaults.
	 */
	@Override
	protected void performDefaults() {
		pms.restoreDefaults();
		
		// Widgets and stored value are both reset, so the store matches what the page now shows
		// without waiting for OK.
		CorePlugin.getDefault().getPreferenceStore().setValue("spmSettings", CorePlugin.getDefault().getPreferenceStore().getDefaultString("spmSettings"));         

	}

	
	/* Update preferences store based on new values entered by user, in response
	 * to OK button on the preferences page.
	 */
	@Override
	public boolean performOk() {
		
		// When input is incomplete, the store is left unchanged and the page stays open.
		if ( ! pms.chkComplete())
			return false;

		updateSpmSettings();
		
		return super.performOk();
		
	}

	
	/* Update preferences store based on new values entered by user, in response
	 * to APPLY button on the preferences page.
	 * 
	 */
	public void performApply() {
		
		if ( ! pms.chkComplete())
			return;

		updateSpmSettings();
		
	}
	
	
	private void updateSpmSettings() {
		
		String[] spmSettings = pipePattern.split(CorePlugin.getDefault().getPreferenceStore().getString("spmSettings"), -1);
		
		String[] spmP01Args = commaPattern.split(CorePlugin.getDefault().getPreferenceStore().getString("spmP01Args"), -1);
		
		String spmSettingsParms = "";
		String spmSettingParm = "";
		// Each pipe-separated entry keeps its first four comma fields and gets a new fifth field.
		// For example, "A,B,C,D,3|E,F,G,H,/" with numAdjacentLines "5 " and displayAllStmts
		// unchecked becomes "A,B,C,D,5|E,F,G,H, ". Entries past index 6 keep their stored fifth
		// field.
		for ( int i=0; i<spmSettings.length; i++ ) {
			
			String[] spmSetting = spmSettings[i].split(",");
			spmSettingParm = spmSetting[0] + "," + spmSetting[1] + "," +
								spmSetting[2] + "," + spmSetting[3] + ",";
			if ( i == 0 ) {
				spmSetting[4] = pms.numAdjacentLines.getText().trim();
			} else if ( i == 1 ) {
				spmSetting[4] = pms.displayAllStmts.getSelection() ? "/" : " ";
			} else if ( i == 2 ) {
				spmSetting[4] = pms.includeAsmObjCode.getSelection() ? "/" : " ";
			} else if ( i == 3 ) {
				spmSetting[4] = pms.showStmtCntGraph.getSelection() ? "/" : " ";
			} else if ( i == 4 ) {
				spmSetting[4] = pms.showHeadingDetailInfo.getSelection() ? "/" : " ";
			} else if ( i == 5 ) {
				spmSetting[4] = pms.showCPseudo.getSelection() ? "/" : " ";
			} else if ( i == 6 ) {
				spmSetting[4] = pms.displayValuesPct.getSelection() ? "/" : " ";
			}
			
			if ( i == 0 ) {
				// The first entry starts the string, so no leading pipe is written.
				spmSettingsParms = spmSettingParm + spmSetting[4];
			} else {
				spmSettingsParms += "|" + spmSettingParm + spmSetting[4];
			}
		}
		
		CorePlugin.getDefault().getPreferenceStore().setValue("spmSettings", spmSettingsParms);
	}


}
