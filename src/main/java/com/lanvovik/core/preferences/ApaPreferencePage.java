/*
 * Provides an Eclipse workbench preference page whose body is an empty composite tied to a help
 * context; OK defers to the base page, and the other lifecycle hooks do nothing.
 */
package com.lanvovik.core.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ApaPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public ApaPreferencePage() {
	}

	protected Control createContents(Composite parent) {
		// Attaching the help context id to the parent lets workbench help on this page resolve to
		// that context.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.lanvovik.core.preferences_ApaGuiContext");
		// Nothing is added to this composite, so the page shows no controls.
		Composite apaComp = new Composite(parent, SWT.NONE);

		return apaComp;
	}

	public void init(IWorkbench workbench) {
	}

	protected void performDefaults() {
	}

	public boolean performOk() {
		return super.performOk();
	}

	public void performApply() {
	}
}
