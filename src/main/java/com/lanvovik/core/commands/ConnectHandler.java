/*
 * Command handler that picks a connection id and starts a connection unless the core is already
 * connected. An explicit command parameter wins. Otherwise the saved "activeConnectionId"
 * preference is used, but only when it is non-empty and the connection extension returns true from
 * getConnectionAttrib for it. In every other case an empty id is passed on.
 */
package com.lanvovik.core.commands;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ConnectHandler extends AbstractHandler {
	
	private ZosConnect zosconnect = new ZosConnect();
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Read before the try. If the connection extension rejects the saved id, it is not used.
		String prevconnkey = CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId");		 
	    
	    try {
	    	String connectionid = "";
	    	
	    	if (event.getParameter("com.lanvovik.core.commands.connect.parameter") != null) {
	    		connectionid = event.getParameter("com.lanvovik.core.commands.connect.parameter");
	    	} else {
	    		// Example: with no parameter, a saved id "A" and getConnectionAttrib("A") false,
	    		// connectionid stays "".
	    		if ((prevconnkey.length() > 0) && (CorePlugin.getDefault().connectionextension.getConnectionAttrib(prevconnkey)))
	    			connectionid = prevconnkey;
	    	}
	    	
	    	// While the "coreConnected" preference is true, execute does nothing, so repeated
	    	// invocations do not reconnect.
	    	if (! CorePlugin.getDefault().getPreferenceStore().getBoolean("coreConnected")) {
	    		runConnectZos(connectionid);
	    	}
	    	
	    } catch (Exception e) {
	    }
	
		// Always returns null. Any exception from the steps above is discarded without being
		// logged.
		return null;
	}
	
	public void runConnectZos(String connectionid) {
		zosconnect.connectZos(connectionid);
	}
}
