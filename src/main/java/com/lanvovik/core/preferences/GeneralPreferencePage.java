/*
 * Shows four checkboxes, each bound to a boolean key of the same name in the core plugin's
 * preference store. createContents reads the stored values into the boxes. performDefaults resets
 * only the boxes to the store's defaults. performOk and performApply both go through updatePrefs,
 * which writes the four box states back. The buttons exist only after createContents has run, and
 * the other methods dereference them, so those methods rely on the page having been built first.
 */
package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class GeneralPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	PreferencesConstants pconstants = new PreferencesConstants();
	private Button newConfirm;
	private Button newCancel;
	private Button newWarnSuppress;
	private Button cicsTranUcase;

	protected Control createContents(Composite parent) {
		// Attaches a help context whose id is the product extension's help plugin id followed by a
		// fixed suffix.
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						parent,
						CorePlugin.getDefault().productextension
								.getHelpPluginId()
								+ ".preferences_GeneralContext");
		
		// Create main parent for all page elements
		Composite generalComp = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		generalComp.setLayoutData(data);
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		generalComp.setLayout(layout);
		
		GridData gd;
		
		// New Observation related preferences
		Composite g3 = new Group(generalComp, SWT.NONE);
		((Group)g3).setText(Messages.getString("GeneralPreferencePage.GroupLabel.NewObservation")); //$NON-NLS-1$
		g3.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		// The group has two columns and each checkbox below spans both, so every checkbox sits on
		// its own row.
		g3.setLayout(new GridLayout(2,false));

		newConfirm = new Button(g3, SWT.CHECK);
		newConfirm.setText(Messages.getString("GeneralPreferencePage.Checkbox.NewConfirm")); //$NON-NLS-1$		
		// The initial state comes from the current stored value, not the default; under the usual
		// JFace store rules an absent key with no default reads as false.
		newConfirm.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("newConfirm"));
		gd = new GridData(GridData.BEGINNING,SWT.CENTER,false,false,2,1);
		// heightHint fixes each checkbox row at 20 pixels rather than the font's natural height.
		gd.heightHint = 20;
		newConfirm.setLayoutData(gd);
		
		newCancel = new Button(g3, SWT.CHECK);
		newCancel.setText(Messages.getString("GeneralPreferencePage.Checkbox.NewCancel")); //$NON-NLS-1$		
		newCancel.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("newCancel"));
		gd = new GridData(GridData.BEGINNING,SWT.CENTER,false,false,2,1);
		gd.heightHint = 20;
		newCancel.setLayoutData(gd);

		newWarnSuppress = new Button(g3, SWT.CHECK);
		newWarnSuppress.setText(Messages.getString("GeneralPreferencePage.Checkbox.NewWarnSuppress")); //$NON-NLS-1$		
		newWarnSuppress.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("newWarnSuppress"));
		gd = new GridData(GridData.BEGINNING,SWT.CENTER,false,false,2,1);
		gd.heightHint = 20;
		newWarnSuppress.setLayoutData(gd);

		cicsTranUcase = new Button(g3, SWT.CHECK);
		cicsTranUcase.setText(Messages.getString("GeneralPreferencePage.Checkbox.CicsTranUcase")); //$NON-NLS-1$		
		cicsTranUcase.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("cicsTranUcase"));
		gd = new GridData(GridData.BEGINNING,SWT.CENTER,false,false,2,1);
		gd.heightHint = 20;
		cicsTranUcase.setLayoutData(gd);

		return generalComp;
	}

	/**
	 * Registers the plugin store as this page's store; the other methods call CorePlugin directly,
	 * so both routes reach the same store.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
	}

	/**
	 * Only the checkbox states change here; nothing reaches the store until OK or Apply calls
	 * updatePrefs, so Cancel after Restore Defaults leaves the stored values as they were.
	 */
	protected void performDefaults() {
		newConfirm.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("newConfirm"));
		newCancel.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("newCancel"));
		newWarnSuppress.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("newWarnSuppress"));
		cicsTranUcase.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("cicsTranUcase"));
	}
	
	@Override
	public boolean performOk() {
		// Stores the checkbox states first, then defers to the superclass, whose result decides
		// whether the dialog may close.
		updatePrefs();
		return super.performOk();
	}

	/**
	 * Overrides the JFace default, which would call performOk; here Apply writes the same four
	 * values directly through updatePrefs.
	 */
	public void performApply() {
		updatePrefs();
	}

	/**
	 * The keys written here must match those read in createContents and performDefaults; renaming
	 * one in only one place would make a box read one entry and write another.
	 */
	private void updatePrefs() {
		CorePlugin.getDefault().getPreferenceStore().setValue("newConfirm",newConfirm.getSelection());
		CorePlugin.getDefault().getPreferenceStore().setValue("newCancel",newCancel.getSelection());
		CorePlugin.getDefault().getPreferenceStore().setValue("newWarnSuppress",newWarnSuppress.getSelection());
		CorePlugin.getDefault().getPreferenceStore().setValue("cicsTranUcase",cicsTranUcase.getSelection());
	}
}
