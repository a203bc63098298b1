/*
 * Preference page that shows each status line option as a checkable table row and stores the
 * choices as one preference string. init reads the stored "statusLineOpts" value and the matching
 * display labels, and createContents builds the group and table and fills it through
 * loadStatusLineTable. performDefaults refills the table from the default string without writing
 * the store. performApply and performOk write the rows back through updatePrefs, and performOk
 * also sets the "stcRefresh" flag. The stored format is comma-separated "key|true" or "key|false"
 * entries, read in loadStatusLineTable and written in updatePrefs.
 */
package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;

import java.util.regex.Pattern;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class AppearancePreferencePage extends PreferencePage implements IWorkbenchPreferencePage 
{
	
	PreferencesConstants pconstants = new PreferencesConstants();
	private Group       statusLineGroup;
	private Table       statusLineTable;
	public  TableViewer statusLineViewer;
	String[]					 statusLineOptions;
	String[]					 statusLineOptionsText;
	/**
	 * A single pipe inside a character class matches a literal "|", which separates an option key
	 * from its checked state.
	 */
	String  styleDelimiter1 = "[|]";
	Pattern s1 = Pattern.compile(styleDelimiter1);
	
	public void init(IWorkbench workbench) 
	{
		CorePlugin plugin = CorePlugin.getDefault();
		setPreferenceStore(plugin.getPreferenceStore());
		
		// Get status line options.
		statusLineOptions     = CorePlugin.getDefault().getPreferenceStore().getString("statusLineOpts").split(",");
		// Labels are matched to stored options by position, so this list needs at least as many
		// comma-separated entries as the stored option string.
		statusLineOptionsText = Messages.getString("AppearancePreferencePage.Text.StatusLine.Options").split(",");
	}

	
	protected Control createContents(Composite parent) 
	{
		
		CorePlugin coreplugin = CorePlugin.getDefault();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,coreplugin.productextension.getHelpPluginId()+".preferences_AppearanceContext");
		
		Composite appearanceComp = new Composite(parent, SWT.NONE);
		GridData appearanceGrid = new GridData(GridData.FILL_HORIZONTAL);
		appearanceGrid.grabExcessHorizontalSpace = true;
		appearanceComp.setLayoutData (appearanceGrid);
		GridLayout appearanceCompLayout = new GridLayout();
		appearanceCompLayout.marginHeight = 0;
		appearanceCompLayout.marginWidth = 0;
		appearanceComp.setLayout(appearanceCompLayout);

		this.statusLineGroup = new Group(appearanceComp, SWT.NONE);
		this.statusLineGroup.setText(Messages.getString("AppearancePreferencePage.GroupLabel.StatusLine"));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        statusLineGroup.setLayoutData(gridData);
        statusLineGroup.setLayout(new GridLayout(2, false));

		this.statusLineTable = new Table(statusLineGroup, SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		// The rows are loaded before the height hint is computed, since getItemHeight is measured
		// on the populated table.
		loadStatusLineTable();
		statusLineTable.addListener (SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
			}
		});	
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        statusLineTable.setLayoutData(gridData);
        // Size the table to show eight rows.
        int paneHeight = 8 * statusLineTable.getItemHeight();
        Rectangle trim = statusLineTable.computeTrim(0, 0, 0, paneHeight);
        gridData = (GridData) statusLineTable.getLayoutData();
        double r = 1;
        double q = (double)trim.height / r;
        gridData.heightHint = (int) q;
		return(appearanceComp);
	}
	
	protected void performDefaults() {
		// Only the in-memory array is reset here; the store keeps its value until Apply or OK
		// calls updatePrefs.
		statusLineOptions  = CorePlugin.getDefault().getPreferenceStore().getDefaultString("statusLineOpts").split(",");
		loadStatusLineTable();
	}

	public boolean performOk() {
		updatePrefs();
		
		// Set stcRefresh flag.
		CorePlugin.getDefault().getPreferenceStore().setValue("stcRefresh", true);
		
		return super.performOk();
	}

	public void performApply() {
		updatePrefs();
	}
	/**
	 * Each row becomes "key|checked," built from the key kept in item data, e.g. rows a (checked)
	 * and b (unchecked) give "a|true,b|false". The final substring removes the trailing comma, so
	 * at least one row is assumed.
	 */
	private void updatePrefs()
	{
		// Update status line options.
		String statusOptions = "";
	    TableItem[] items = this.statusLineTable.getItems();
		for (int j = 0; j < items.length; j++) {
			statusOptions += ((String)items[j].getData()) + "|" + items[j].getChecked() + ",";
		}
		statusOptions = statusOptions.substring(0, statusOptions.length()-1);
		CorePlugin plugin = CorePlugin.getDefault();
		plugin.getPreferenceStore().setValue("statusLineOpts", statusOptions);
		
	}

	private void loadStatusLineTable() 
	{
		this.statusLineTable.setRedraw(false);
		this.statusLineTable.removeAll();
	    for (int i = 0; i < statusLineOptions.length; i++) {
	    	// The limit of -1 keeps trailing empty fields, so "key|" gives two parts; an entry
	    	// with no "|" yields one part and options[1] then fails.
	    	String[] options = s1.split(statusLineOptions[i],-1); 
		    TableItem item = new TableItem(statusLineTable,SWT.NONE);
		    item.setText(statusLineOptionsText[i]);
	    	// Any value other than "true" (any case) leaves the row unchecked.
	    	if (options[1].equalsIgnoreCase("true")) {
		    	item.setChecked(true);
			} 
		    // The raw key is kept in item data so updatePrefs writes the key back, not the
		    // displayed label.
		    item.setData(options[0]);
	    }
	    this.statusLineTable.setRedraw(true);
	    for (int j = 1, n = this.statusLineTable.getColumnCount(); j < n; j++) {
	    	this.statusLineTable.getColumn (j).pack ();
	    }

	}
}
