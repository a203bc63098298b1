/*
 * Offers a debug-logging checkbox and a saveZosDataspace checkbox, both backed by the core
 * plugin's preference store. The log level is stored as a string, and the page maps it to one
 * checkbox: a value equal to "debug", ignoring case, shows it checked. On OK the box is mapped
 * back to a string, and saveZosDataspace is stored as a plain boolean. The page does not override
 * performApply, so Apply reaches performOk through the JFace default and stores values the same
 * way.
 */
package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;

import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class LoggingPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	PreferencesConstants pconstants = new PreferencesConstants();
	private Button logLevel;
	private Button saveZosDataspace;
	Button console;
	IExtensionRegistry registry;
	IExtensionPoint extensionPoint;
	PreferenceStore preferences = new PreferenceStore();

	public void init(IWorkbench workbench) {
		setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
	}

	protected Control createContents(Composite parent) {
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						parent,
						CorePlugin.getDefault().productextension
								.getHelpPluginId()
								+ ".preferences_LoggingContext");
		
		// Create main parent for all page elements
		Composite loggingComp = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		loggingComp.setLayoutData(data);

		// Create main layout
		GridLayout layout = new GridLayout(2,false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		loggingComp.setLayout(layout);
		GridData gd;

		gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
		logLevel = new Button(loggingComp, SWT.CHECK);
		logLevel.setText(Messages.getString("LoggingPreferencePage.Checkbox.LogLevel")); //$NON-NLS-1$
		boolean bloglevel = false;
		// Example: a stored "DEBUG" or "Debug" checks the box. Any other level leaves it
		// unchecked, so the page cannot show which non-debug level is stored.
		if (CorePlugin.getDefault().getPreferenceStore().getString("logLevel").equalsIgnoreCase("debug"))
			bloglevel = true;
		logLevel.setSelection(bloglevel);
		gd = new GridData(SWT.FILL,SWT.TOP,false,false,2,1);
		gd.heightHint = 20;
		logLevel.setLayoutData(gd);
		
		saveZosDataspace = new Button(loggingComp, SWT.CHECK);
		saveZosDataspace.setText(Messages.getString("LoggingPreferencePage.Checkbox.SaveZosDataspace")); //$NON-NLS-1$
		saveZosDataspace.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("saveZosDataspace"));
		gd = new GridData(SWT.FILL,SWT.TOP,false,false,2,1);
		gd.heightHint = 20;
		saveZosDataspace.setLayoutData(gd);

		return loggingComp;
	}

	protected void performDefaults() {
		// The log box is cleared outright rather than read from the store's default, while the
		// dataspace box takes its store default; neither change is stored until OK.
		logLevel.setSelection(false);
		saveZosDataspace.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("saveZosDataspace"));
	}

	@Override
	public boolean performOk() {
		// When the box is unchecked, the store's default log level is written, so a non-debug
		// level set elsewhere is replaced by the default on OK. When it is checked, lowercase
		// "debug" is written.
		String psloglevel = CorePlugin.getDefault().getPreferenceStore().getDefaultString("logLevel");
		if (logLevel.getSelection())
			psloglevel = "debug";
		CorePlugin.getDefault().getPreferenceStore().setValue("logLevel", psloglevel);
		CorePlugin.getDefault().getPreferenceStore().setValue("saveZosDataspace",saveZosDataspace.getSelection());
		return super.performOk();
	}

}
