/*
 * Shows the current host's system and OS properties as rows of a two-column property/value table
 * in an Eclipse view. The constructor subscribes to the plugin's instance-scope preference node,
 * and a change to the "stcViewSel" key triggers a rebuild of the table. init creates the
 * connection listener before createPartControl builds the table and fills it once; getPartProperty
 * asks the connection extension first. updateView assumes the table exists, so it runs only after
 * createPartControl.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.HostProperties;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class HostPropertiesView extends ViewPart 
{
	public static final String ID = "com.lanvovik.core.HostPropertiesView";
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Holds the object fetched by the most recent updateView; it is replaced on every rebuild.
	 */
	HostProperties hostproperties;
	
    SimpleDateFormat hhmmss = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat dtfmt = new SimpleDateFormat("yyyy-MM-ddHHmmssSS");

	private Table table;
	
	/**
	 * Preference events can arrive off the UI thread, so the rebuild is posted to the display
	 * thread with asyncExec instead of touching the table directly; every other key is ignored.
	 */
	private final IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener()
	{
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
			{
				String key = event.getKey();
				if (key.equals("stcViewSel"))
				{
				    Display.getDefault().asyncExec(new Runnable()
				    {
						public void run()
						{
							// The view may close between posting and running, so a disposed table
							// is skipped rather than redrawn.
							if (!table.isDisposed())
								updateView();
						}
				    });
				}
			}
	};

	
	public HostPropertiesView() 
	{
		IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core");
		// The listener is removed in dispose from the same node name, so the two strings must stay
		// identical.
		preferencesI.addPreferenceChangeListener(preferenceChangeListener);
	}

	public void createPartControl(Composite parent) 
	{
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		table = new Table(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gd);
		
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setWidth(85);
		column.setToolTipText(Messages.getString("HostPropertiesView.PropertiesColumn.Tooltip.Property"));
		column.setText(Messages.getString("HostPropertiesView.PropertiesColumn.Property"));

		column = new TableColumn(table, SWT.LEFT);
		column.setWidth(175);
		column.setToolTipText(Messages.getString("HostPropertiesView.PropertiesColumn.Tooltip.Value"));
		column.setText(Messages.getString("HostPropertiesView.PropertiesColumn.Value"));

		// The layout sets the parent of the table, and the two equal weights split the available
		// width 50/50 between the columns.
		TableColumnLayout tableLayout = new TableColumnLayout();
		parent.setLayout(tableLayout);

		tableLayout.setColumnData(table.getColumn(0), new ColumnWeightData(50));
		tableLayout.setColumnData(table.getColumn(1), new ColumnWeightData(50));
		
        updateView();
        CorePlugin.getDefault().connectionextension.setConnectionStatus(getViewSite());

	}
	
    @Override 
    public void init(IViewSite site) throws PartInitException 
    { 
    	super.init(site); 
    	CorePlugin.getDefault().connectionextension.createConnectionListener();
    }
    
    @Override
    public String getPartProperty(String key)
    {
        // An empty string means the extension has no value for this key, and the view falls back
        // to the property stored by ViewPart.
        String partkey = CorePlugin.getDefault().connectionextension.getConnectionPartKey(key);
        if (partkey.length() > 0)
        	return partkey;
        else
        	return super.getPartProperty(key);
    }

	public void setFocus() 
	{
		
	}

	@Override
	public void dispose() 
	{
		IEclipsePreferences	preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core");
		// Unregistering before super.dispose stops later preference changes from scheduling
		// updates for this view.
		preferencesI.removePreferenceChangeListener(preferenceChangeListener);
		super.dispose();
	}

	private void updateView()
	{
		// Redraw stays off while rows are cleared and re-added, and is turned back on at the end
		// even when no rows are added.
		table.setRedraw(false);
		table.removeAll();

		String logstr = "updateView: HostProperties Active Stc " +  CorePlugin.getDefault().activeStc;
        System.out.println("HostPropertiesView " + logstr);
        log.debug(logstr);

        hostproperties = CorePlugin.getDefault().getHostProperties();
		// With no host properties the table is left empty; otherwise exactly five rows are added
		// in a fixed order.
		if (hostproperties != null)
		{
			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.SystemName"));
			tableItem.setText(1, hostproperties.sSystemName);
	
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.OSName"));
			tableItem.setText(1, hostproperties.sOSName);
	
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.OSVersion"));
			tableItem.setText(1, hostproperties.sOSVersion);
	
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.OSRelease"));
			tableItem.setText(1, hostproperties.sOSRelease);
	
			tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(0, Messages.getString("HostPropertiesView.PropertiesText.OSMod"));
			tableItem.setText(1, hostproperties.sOSMod);
		}
		
		table.setRedraw(true);
	}
}
