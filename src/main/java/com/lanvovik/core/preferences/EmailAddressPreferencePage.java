/*
 * Preference page that hosts an EmailAddressList and passes the page lifecycle on to it.
 * createContents creates the list in a two-column composite and must run before performDefaults,
 * performApply or performOk, since those use the addr field it sets. Defaults go to
 * restoreDefaults, and both Apply and OK save through saveAddressList.
 */
package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.EmailAddressList;

import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class EmailAddressPreferencePage extends PreferencePage implements IWorkbenchPreferencePage 
{
	private 		Log log     = LogFactory.getLog(getClass());
	
	PreferencesConstants pconstants = new PreferencesConstants();
	EmailAddressList addr;
	Shell shell;
	String  styleDelimiter1 = "[|]";
	Pattern s1 = Pattern.compile(styleDelimiter1);
	public boolean updComplete = false;
	
	protected Control createContents(Composite parent) 
	{
		// The shell is kept so the address list and showMessage can open dialogs over this page.
		shell  = getShell();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,CorePlugin.getDefault().productextension.getHelpPluginId()+".preferences_EmailAddressContext");
		Composite content = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		content.setLayout(layout);
		GridData gd3 = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		content.setLayoutData(gd3);
		// The list builds its widgets inside content, which fills the width and keeps to the top
		// of its cell.
		addr = new EmailAddressList(shell); 	 
		addr.createContents(content);		
		return(parent);
	}
	
	public void init(IWorkbench workbench) 
	{
	}
	
	/**
	 * Resetting is left entirely to the address list.
	 */
	protected void performDefaults() {
		addr.restoreDefaults();
	}

	public boolean performOk() {
		updatePrefs();
		
		return super.performOk();
	}

	public void performApply() {
		updatePrefs();
	}
	/**
	 * Apply and OK share this path, so the list is saved each time either is pressed.
	 */
	private void updatePrefs()
	{
		addr.saveAddressList();

	}

	private void showMessage(String title, String message) {
	    MessageDialog.openInformation(
	    	shell,
	        title,
	        message);
	}

	
}
