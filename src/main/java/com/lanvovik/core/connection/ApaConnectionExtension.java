package com.lanvovik.core.connection;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.commands.DisconnectHandler;
import com.lanvovik.core.internal.EncryptDecrypt;
import com.lanvovik.core.models.StcModel;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.service.prefs.Preferences;

/**
 * The working connection back end, declared in plugin.xml under the plug-in's own
 * connectionextension point. It adds the connection contribution to the status line of a view,
 * reads a connection's attributes from its preference node, makes the STC tree actions, sends
 * and receives through one ZosConnectionUtilities, connects through ZosConnect, and sets up SSL
 * as ApaSession does.
 */
public class ApaConnectionExtension implements IApaConnectionExtension, IConnectionExtension {

	private static final String CONNECTIONS_PAGE_ID = "com.lanvovik.core.preferences.ConnectionsPreferencePage";

	ZosConnectionUtilities zosutilities = new ZosConnectionUtilities();
	ZosConnect zosconnect = new ZosConnect();

	// Attributes of the connection last found by getConnectionAttrib
	String connectionId = "";
	String connectionName = "";
	String serverName = "";
	String portName = "";
	boolean isConnectionRemote = false;

	// SSL items
	TrustManager[] tm = null;
	SSLSocketFactory sf = null;
	SSLSocket sslSocket = null;
	SSLContext context = null;
	boolean defaultTrustStore = false;
	boolean proceedUntrustedHost = false;
	String[] sslCiphers;
	String[] sslProtocols;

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

	@Override
	public int zosRead(String msg, IProgressMonitor monitor) {
		return zosutilities.zosRead(msg, monitor);
	}

	@Override
	public int zosWrite(byte[] bnetMessage, IProgressMonitor monitor) {
		return zosutilities.zosWrite(bnetMessage, monitor);
	}

	@Override
	public void connectZos(String connectionid) {
		zosconnect.connectZos(connectionid);
	}

	/**
	 * Runs disconnectZos on the caller's thread. DisconnectHandler calls it inside its own job, and
	 * the callers that switch to local right after it do so once SHUTDOWN has been sent.
	 */
	@Override
	public void disconnectZosJob() {
		disconnectZos(null);
	}

	@Override
	public IStatus disconnectZos(IProgressMonitor monitor) {
		zosutilities.disconnectZos();
		return Status.OK_STATUS;
	}

	@Override
	public void forceCancelZos() {
		zosutilities.forceCancelZos();
	}

	@Override
	public String showSystemActions() {
		return SHOW_SYSTEM_ACTION_ACTIVE;
	}

	/**
	 * There is no server extension to check, so the HANDSHAKE always goes ahead.
	 */
	@Override
	public int checkServerExtension(IProgressMonitor monitor) {
		return 0;
	}

	/**
	 * "local" while the data source is local; otherwise "connected" for a connection on the
	 * connected-hosts list and "disconnected" for any other.
	 */
	@Override
	public String getConnectionStatus(String connid) {
		if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") < 0) {
			return "local";
		}
		if (zosconnect.getAHostById(connid) != null) {
			return "connected";
		}
		return "disconnected";
	}

	/**
	 * Looks the id up among the children of the connections node, ignoring case. As on the
	 * Connections preference page, a node holding one key or none is not a connection. When found,
	 * its attributes are kept for the getters below.
	 */
	@Override
	public boolean getConnectionAttrib(String connid) {
		IEclipsePreferences connprefs = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.PLUGIN_ID + "/connections");
		try {
			String[] connkeys = connprefs.childrenNames();
			for (int i = 0; i < connkeys.length; i++) {
				if (connkeys[i].equalsIgnoreCase(connid)) {
					Preferences connpref = connprefs.node(connkeys[i]);
					if (connpref.keys().length > 1) {
						connectionId = connkeys[i];
						connectionName = connpref.get(CorePlugin.getDefault().constants.CONN_NAME, "");
						serverName = connpref.get(CorePlugin.getDefault().constants.SERVER_NAME, "");
						portName = connpref.get(CorePlugin.getDefault().constants.PORT_NAME, "");
						isConnectionRemote = getConnectionStatus(connectionId).equals("connected");
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public String getConnectionId() {
		return connectionId;
	}

	@Override
	public String getConnectionName() {
		return connectionName;
	}

	@Override
	public String getServerName() {
		return serverName;
	}

	@Override
	public String getPortName() {
		return portName;
	}

	@Override
	public boolean getIsConnectionRemote() {
		return isConnectionRemote;
	}

	/**
	 * Opens the preferences on the Connections page.
	 */
	@Override
	public Action makeConnectionsAction() {
		Action connectionsAction = new Action() {
			@Override
			public void run() {
				PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), CONNECTIONS_PAGE_ID, null, null).open();
			}
		};
		connectionsAction.setText(Messages.getString("ApaConnectionExtension.Action.Connections"));
		connectionsAction.setToolTipText(Messages.getString("ApaConnectionExtension.Tooltip.Connections"));
		connectionsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/connection.gif"));
		return connectionsAction;
	}

	/**
	 * A system joins the tree once its host has been reached, so adding one defines a new
	 * connection and logs on to it.
	 */
	@Override
	public Action makeAddSystemAction() {
		Action addSystemAction = new Action() {
			@Override
			public void run() {
				zosconnect.connectZos("");
			}
		};
		addSystemAction.setText(Messages.getString("ApaConnectionExtension.Action.AddSystem"));
		addSystemAction.setToolTipText(Messages.getString("ApaConnectionExtension.Tooltip.AddSystem"));
		addSystemAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/new_wiz.gif"));
		return addSystemAction;
	}

	@Override
	public Action makeDisconnectAction() {
		Action disconnectAction = new Action() {
			@Override
			public void run() {
				new DisconnectHandler().runDisconnectZos();
			}
		};
		disconnectAction.setText(Messages.getString("ApaConnectionExtension.Action.Disconnect"));
		disconnectAction.setToolTipText(Messages.getString("ApaConnectionExtension.Tooltip.Disconnect"));
		disconnectAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/obj/osprct_obj.gif"));
		return disconnectAction;
	}

	/**
	 * Removes the connection of the selected system, once confirmed, and takes the system off the
	 * tree. Only SYSTEM rows with a connection id are removed.
	 */
	@Override
	public Action makeRemoveSystemAction(final TreeViewer tv) {
		Action removeSystemAction = new Action() {
			@Override
			public void run() {
				StcModel obj = (StcModel) ((IStructuredSelection) tv.getSelection()).getFirstElement();
				// an empty id would name the connections node itself
				if (obj == null || !obj.modellevel.equals("SYSTEM") || obj.connectionid.length() <= 0) {
					return;
				}
				if (MessageDialog.openConfirm(tv.getControl().getShell(), Messages.getString("ApaConnectionExtension.ConfirmDialog.Title.RemoveSystem"),
						Messages.getString("ApaConnectionExtension.ConfirmDialog.Message.RemoveSystem") + obj.connectionname + "?")) {
					try {
						IEclipsePreferences connprefs = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.PLUGIN_ID + "/connections");
						connprefs.node(obj.connectionid).removeNode();
						connprefs.flush();
					} catch (Exception e) {
						String logstr = "removeSystemAction:  Exception removing connection " + obj.connectionid + ": " + e;
						System.out.println("ApaConnectionExtension - " + logstr);
						CorePlugin.getDefault().log.error(logstr);
					}
					tv.remove(obj);
				}
			}
		};
		removeSystemAction.setText(Messages.getString("ApaConnectionExtension.Action.RemoveSystem"));
		removeSystemAction.setToolTipText(Messages.getString("ApaConnectionExtension.Tooltip.RemoveSystem"));
		removeSystemAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/participant_rem.gif"));
		return removeSystemAction;
	}

	/**
	 * Opens the SSL socket as ApaSession does. The truststore, its passphrase, the protocol and the
	 * cipher come from the stored connection with this host and port; empty ones leave the
	 * defaults of the Java runtime.
	 */
	@Override
	public void establishSSL(String hostName, int port) {
		String trustStore = "";
		String trustStorePsw = "";
		String sslProtocol = "";
		String sslCipher = "";
		IEclipsePreferences connprefs = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.PLUGIN_ID + "/connections");
		try {
			String[] connkeys = connprefs.childrenNames();
			for (int i = 0; i < connkeys.length; i++) {
				Preferences connpref = connprefs.node(connkeys[i]);
				if (connpref.get(CorePlugin.getDefault().constants.SERVER_NAME, "").equalsIgnoreCase(hostName)
						&& connpref.get(CorePlugin.getDefault().constants.PORT_NAME, "").equals(String.valueOf(port))) {
					trustStore = connpref.get("SSL_KEYSTORE", "");
					// NewConnectionDialog encrypts the passphrase with the keystore path as seed
					if (connpref.get("SSL_KEYSTORE_PASSWORD", "").length() > 0) {
						trustStorePsw = EncryptDecrypt.textDecrypt(connpref.get("SSL_KEYSTORE_PASSWORD", ""), trustStore);
					}
					sslProtocol = connpref.get(CorePlugin.getDefault().constants.CONNPREF_SSL_PROTOCOL, "");
					sslCipher = connpref.get(CorePlugin.getDefault().constants.CONNPREF_SSL_CIPHER, "");
					break;
				}
			}
		} catch (Exception e) {
		}
		setSsl(trustStore, trustStorePsw, sslProtocol, sslCipher);

		if (defaultTrustStore) {
			try {
				context = SSLContext.getInstance("TLS");
				context.init(null, null, null);
				sf = context.getSocketFactory();
				sslSocket = null;
				sslSocket = (SSLSocket) sf.createSocket(hostName, port);
				setEnabledSuites();
				sslSocket.startHandshake();
			} catch (SSLHandshakeException e) {
				// The host is not trusted by the default truststore: ask, or go on when the
				// warning is switched off
				try {
					if (CorePlugin.getDefault().getPreferenceStore().getBoolean("untrustedHostWarning")) {
						promptNotTrustedHost();
					} else {
						proceedUntrustedHost = true;
					}
					closeSslSocketQuietly();
					sf = null;
					if (proceedUntrustedHost) {
						tm = new TrustManager[] { new X509TrustManager() {
							@Override
							public void checkClientTrusted(X509Certificate[] arg0, String arg1) {}

							@Override
							public void checkServerTrusted(X509Certificate[] arg0, String arg1) {}

							@Override
							public X509Certificate[] getAcceptedIssuers() { return null; }
						}};
					} else {
						tm = null;
					}
					context.init(null, tm, null);
					sf = context.getSocketFactory();
					sslSocket = (SSLSocket) sf.createSocket(hostName, port);
					setEnabledSuites();
				} catch (Exception e1) {
					String logstr = "establishSSL:  Exception creating SSL socket to " + hostName + " " + port + ": " + e1;
					System.out.println("ApaConnectionExtension - " + logstr);
					CorePlugin.getDefault().log.error(logstr);
					closeSslSocketQuietly();
				}
			} catch (Exception e) {
				String logstr = "establishSSL:  Exception connecting to " + hostName + " " + port + ": " + e;
				System.out.println("ApaConnectionExtension - " + logstr);
				CorePlugin.getDefault().log.error(logstr);
				closeSslSocketQuietly();
			}
		} else {
			// the truststore named by the connection is in the system properties
			try {
				context = SSLContext.getInstance("TLS");
				context.init(null, null, new SecureRandom());
				sf = context.getSocketFactory();
				sslSocket = null;
				sslSocket = (SSLSocket) sf.createSocket(hostName, port);
				setEnabledSuites();
			} catch (Exception e) {
				String logstr = "establishSSL:  Exception creating SSL socket to " + hostName + " " + port + ": " + e;
				System.out.println("ApaConnectionExtension - " + logstr);
				CorePlugin.getDefault().log.error(logstr);
				closeSslSocketQuietly();
			}
		}
		String logstr = "establishSSL:  SSL socket to " + hostName + " " + port + (sslSocket != null ? " created" : " not created");
		System.out.println("ApaConnectionExtension - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);
	}

	/**
	 * A truststore is put in the system properties only when none is set there yet; otherwise the
	 * default truststore is used.
	 */
	void setSsl(String trustStore, String trustStorePsw, String sslProtocol, String sslCipher) {
		if (trustStore.length() > 0 & System.getProperty("javax.net.ssl.trustStore") == null) {
			System.setProperty("javax.net.ssl.trustStore", trustStore);
			System.setProperty("javax.net.ssl.trustStorePassword", trustStorePsw);
			defaultTrustStore = false;
		} else {
			defaultTrustStore = true;
		}
		String logstr = "setSsl:  SSL trustStore: " + System.getProperty("javax.net.ssl.trustStore");
		System.out.println("ApaConnectionExtension - " + logstr);
		CorePlugin.getDefault().log.info(logstr);
		// a blank protocol or cipher (the first, blank entry of ConnectionUtilities' cipher list)
		// keeps the runtime's defaults
		sslProtocols = sslProtocol.trim().length() > 0 ? new String[] {sslProtocol} : null;
		sslCiphers = sslCipher.trim().length() > 0 ? new String[] {sslCipher} : null;
	}

	private void setEnabledSuites() {
		if (sslCiphers != null) {
			sslSocket.setEnabledCipherSuites(sslCiphers);
		}
		if (sslProtocols != null) {
			sslSocket.setEnabledProtocols(sslProtocols);
		}
	}

	private void closeSslSocketQuietly() {
		if (sslSocket != null) {
			try {
				sslSocket.close();
			} catch (Exception e) {
			}
		}
		sslSocket = null;
	}

	private void promptNotTrustedHost() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				proceedUntrustedHost = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						com.lanvovik.core.internal.Messages.getString("ApaSession.SSL.unTrustedHostTitle"),
						com.lanvovik.core.internal.Messages.getString("ApaSession.SSL.unTrustedHostMessage"));
			}
		});
	}

	@Override
	public InputStream getSslInputStream() throws Exception {
		return sslSocket.getInputStream();
	}

	@Override
	public OutputStream getSslOutputStream() throws Exception {
		return sslSocket.getOutputStream();
	}

	@Override
	public int getSslReceiveBufferSize() throws Exception {
		return sslSocket.getReceiveBufferSize() * 4;
	}

	@Override
	public void closeSslSocket() throws Exception {
		sslSocket.close();
	}
}
