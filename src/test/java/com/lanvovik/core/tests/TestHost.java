package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.commands.DisconnectHandler;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.dialogs.connection.LogonDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Shell;

import hoststandin.HostStandIn;

/**
 * The host stand-in for the job tests: started once per run, in this JVM, on a free port, with a
 * fresh copy of stubs/host-data.txt, and the user TESTER / SECRET. connect() logs on through the
 * program's own ZosConnect and LogonDialog, as the Connect command does.
 */
public final class TestHost {

	public static final String USER = "TESTER";
	public static final String PASSWORD = "SECRET";
	public static final String CONNECTION = "standin";

	private static HostStandIn standIn;
	private static int port;

	private TestHost() {
	}

	public static synchronized int port() throws Exception {
		if (standIn == null) {
			Path data = Files.createTempFile("host-data", ".txt");
			Files.copy(Path.of(System.getProperty("lanvovik.root"), "stubs", "host-data.txt"), data, StandardCopyOption.REPLACE_EXISTING);
			standIn = new HostStandIn(data, USER, PASSWORD);
			port = standIn.start(0);
		}
		return port;
	}

	/** Stores the connection as the Connections page does: a node under connections with its attributes. */
	public static void defineConnection() throws Exception {
		IEclipsePreferences node = (IEclipsePreferences) InstanceScope.INSTANCE.getNode(CorePlugin.PLUGIN_ID).node("connections/" + CONNECTION);
		node.put("CONN_NAME", "Stand-in");
		node.put("CREDENTIAL_ID", "");
		node.put("SERVER_NAME", "localhost");
		node.put("PORT_NAME", Integer.toString(port()));
		node.put("OVERRIDE_SSL", "false");
		node.flush();
	}

	public static boolean connected() {
		return CorePlugin.getDefault().getPreferenceStore().getBoolean("coreConnected");
	}

	/** Connects, through the LogonDialog, unless connected already; the models are loaded when it returns. */
	public static void connect() throws Exception {
		if (connected()) {
			return;
		}
		defineConnection();
		async(() -> new ZosConnect().connectZos(CONNECTION));
		Shell logon = logon(PASSWORD);
		TestUi.closed(logon);
		idle();
	}

	/** Fills the open LogonDialog with the user and this password and presses OK. */
	public static Shell logon(String password) throws Exception {
		Shell logon = shell(com.lanvovik.core.dialogs.connection.Messages.getString("LogonDialog.ShellTitle"));
		LogonDialog dialog = ui(() -> (LogonDialog) logon.getData());
		ui(() -> {
			dialog.credentialId.setText(USER);
			dialog.connectionPsw.setText(password);
			return null;
		});
		press(logon, com.lanvovik.core.dialogs.connection.Messages.getString("CredentialSettings.Button.Text.Ok"));
		return logon;
	}

	public static void disconnect() throws Exception {
		if (connected()) {
			async(() -> new DisconnectHandler().runDisconnectZos());
			idle();
		}
	}
}
