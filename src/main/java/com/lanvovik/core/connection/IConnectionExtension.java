/*
 * Contract for a pluggable connection layer. It covers connecting and disconnecting, reads and
 * writes that take a progress monitor, status and identity queries, factories for the
 * connection-related UI actions, and access to an SSL socket. The command handlers reach it
 * through CorePlugin.getDefault().connectionextension.
 */
package com.lanvovik.core.connection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewSite;

public interface IConnectionExtension {
	
	public static final String SHOW_SYSTEM_ACTION_HIDE = "hide";
	public static final String SHOW_SYSTEM_ACTION_INACTIVE = "showinactive";
	public static final String SHOW_SYSTEM_ACTION_ACTIVE = "showactive";

	public void createConnectionListener();
	public String getConnectionPartKey(final String part);
	public void setConnectionStatus(IViewSite part);
	/**
	 * Both calls return an int and take a monitor so long transfers can report progress. What the
	 * int means is left to each implementation.
	 */
	public int zosRead(final String msg, IProgressMonitor monitor);
	public int zosWrite(byte[] bnetMessage, IProgressMonitor monitor);
	public void connectZos(String connectedId);
	/**
	 * Two disconnect entry points. disconnectZosJob returns nothing and is what DisconnectHandler
	 * calls from inside its own job. disconnectZos takes a monitor and returns a status.
	 */
	public void disconnectZosJob();
	public org.eclipse.core.runtime.IStatus disconnectZos( org.eclipse.core.runtime.IProgressMonitor monitor );
	public void forceCancelZos();
	public String showSystemActions();	
	public int checkServerExtension(IProgressMonitor monitor);
	public String getConnectionStatus(String connid);
	public boolean getConnectionAttrib(String connid);
	public String getConnectionId();
	public String getConnectionName();
	public String getServerName();
	public String getPortName();
	public boolean getIsConnectionRemote();
	public Action makeConnectionsAction();
	public Action makeAddSystemAction();
	public Action makeDisconnectAction();
	public Action makeRemoveSystemAction(TreeViewer tv);
	public void establishSSL( String host, int port);
	/**
	 * The SSL accessors and closeSslSocket declare Exception, so callers must catch or rethrow it.
	 * establishSSL declares no checked exception.
	 */
	public java.io.InputStream getSslInputStream() throws Exception;
	public java.io.OutputStream getSslOutputStream() throws Exception;
	public int getSslReceiveBufferSize() throws Exception;
	public void closeSslSocket() throws Exception;

}
