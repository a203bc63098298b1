/*
 * Implements the connection extension contract with methods that all do nothing. Every void method
 * returns at once. Every method returning String, Action, IStatus or a stream returns null, every
 * int method returns 0, and both boolean methods return false. No state is kept between calls. A
 * caller that chooses a saved connection only when getConnectionAttrib is true never chooses one
 * here.
 */
package com.lanvovik.core.connection;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewSite;

public class ConnectionExtension implements IConnectionExtension {

	@Override
	public void createConnectionListener() {
		return;
	}

	@Override
	public String getConnectionPartKey(String key) {
		return null;
	}

	@Override
	public void setConnectionStatus(IViewSite viewsite) {
		return;
	}

	/**
	 * Returns 0 without reading anything or using the monitor.
	 */
	@Override
	public int zosRead(String command, IProgressMonitor monitor) {
		return 0;
	}

	/**
	 * The message bytes are ignored and 0 is returned.
	 */
	@Override
	public int zosWrite(byte[] bnetMessage, IProgressMonitor monitor) {
		return 0;
	}

	@Override
	public void connectZos(String connectionid) {
		return;
	}

	/**
	 * Does nothing, so DisconnectHandler here only closes reports and then switches to local and reloads.
	 */
	@Override
	public void disconnectZosJob() {
		return;
	}

	/**
	 * Returns null rather than an IStatus, so a caller that inspects the status has to handle
	 * null.
	 */
	@Override
	public IStatus disconnectZos(IProgressMonitor monitor) {
		return null;
	}

	@Override
	public void forceCancelZos() {
		return;
	}

	@Override
	public String showSystemActions() {
		return null;
	}

	@Override
	public int checkServerExtension(IProgressMonitor monitor) {
		return 0;
	}

	@Override
	public String getConnectionStatus(String connid) {
		return null;
	}

	/**
	 * Always false, whatever the id, including null.
	 */
	@Override
	public boolean getConnectionAttrib(String connid) {
		return false;
	}

	@Override
	public String getConnectionId() {
		return null;
	}

	@Override
	public String getConnectionName() {
		return null;
	}

	@Override
	public String getServerName() {
		return null;
	}

	@Override
	public String getPortName() {
		return null;
	}

	/**
	 * Reports the connection as not remote on every call.
	 */
	@Override
	public boolean getIsConnectionRemote() {
		return false;
	}

	/**
	 * This factory and the three after it return null, so any menu or toolbar built from them gets
	 * no action.
	 */
	@Override
	public Action makeConnectionsAction() {
		return null;
	}

	@Override
	public Action makeAddSystemAction() {
		return null;
	}

	@Override
	public Action makeDisconnectAction() {
		return null;
	}

	@Override
	public Action makeRemoveSystemAction(TreeViewer tv) {
		return null;
	}

	@Override
	public void establishSSL(String hostName, int port) {
		return;
	}

	/**
	 * Declared to throw but never does. It returns null, as getSslOutputStream does.
	 */
	@Override
	public InputStream getSslInputStream() throws Exception {
		return null;
	}

	@Override
	public OutputStream getSslOutputStream() throws Exception {
		return null;
	}

	/**
	 * A buffer size of 0 comes back, even though no SSL socket exists.
	 */
	@Override
	public int getSslReceiveBufferSize() throws Exception {
		return 0;
	}

	@Override
	public void closeSslSocket() throws Exception {
		return;
	}

}
