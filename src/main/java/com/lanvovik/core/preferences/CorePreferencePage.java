/*
 * Default preference page: createContents registers a help context whose ID is built from the
 * product extension's help plugin ID and shows one message label in a margin-free grid layout. The
 * init, apply and defaults hooks do nothing, and performOk just returns the superclass result, so
 * this page stores no values.
 */
package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class CorePreferencePage extends PreferencePage implements IWorkbenchPreferencePage 
{
	
	protected Control createContents(Composite parent) 
	{
		CorePlugin coreplugin = CorePlugin.getDefault();
		
		// The help context ID is the product extension's help plugin ID with
		// ".preferences_DefaultContext" appended.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,coreplugin.productextension.getHelpPluginId()+".preferences_DefaultContext");
		
		Composite prefComp = null;
		prefComp = new Composite(parent, SWT.NONE);
		GridData prefGrid = new GridData(GridData.FILL_HORIZONTAL);
		prefGrid.grabExcessHorizontalSpace = true;
		
		prefComp.setLayoutData (prefGrid);

		// Zero margins let the label line up with the page edge.
		GridLayout prefCompLayout = new GridLayout();
		prefCompLayout.marginHeight = 0;
		prefCompLayout.marginWidth = 0;
		prefComp.setLayout(prefCompLayout);

		// Default preference page panel display
		Label b2 = new Label(prefComp, SWT.NONE);
		b2.setText(Messages.getString("CorePreferencePage.Label.Dflt")); 
		new GridData (SWT.BEGINNING, SWT.TOP, false, false);
		
		return(prefComp);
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
