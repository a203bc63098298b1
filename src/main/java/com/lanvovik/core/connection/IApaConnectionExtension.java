/*
 * Declares the view hooks of a connection extension: setting up a connection listener, adding a
 * status-line contribution to a view site, and mapping an id to a part key.
 */
package com.lanvovik.core.connection;

import org.eclipse.ui.IViewSite;

public interface IApaConnectionExtension  { 

	public void createConnectionListener();	
	public void setConnectionStatus(IViewSite viewsite);
	public String getConnectionPartKey(String id);

}
