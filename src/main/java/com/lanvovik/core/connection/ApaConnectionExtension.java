package com.lanvovik.core.connection;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;

/**
 * This implementation of the IApaConnectionExtension adds the connection
 * contribution to the status line of a view.
 */
public class ApaConnectionExtension implements IApaConnectionExtension {
    @Override
	public void setConnectionStatus(IViewSite viewsite) {
        IActionBars bars = viewsite.getActionBars();
        IContributionItem item=null;
        IStatusLineManager statusline = bars.getStatusLineManager(); 
        // Puts the connection contribution at the front of the "END_GROUP" group of the view's
        // status line. update(true) forces the line to redraw immediately.
        item = new ConnectContribution("1");
        statusline.prependToGroup("END_GROUP", item);
        statusline.update(true);
	}


	@Override
	public void createConnectionListener() {
		
	}
	@Override
	public String getConnectionPartKey(String id){
		// Returns the id unchanged.
		return id;
	}
}
