/*
 * Drives the running workbench as a user would, against the test host: dialogs are found by their
 * localized titles, buttons are pressed by their labels, and fields are filled by their position.
 * Each test then checks the result in the instance preferences, in the views' trees and tables,
 * and on the status line. Every widget read or write goes through ui(), and a dialog that would
 * block the caller is opened with async(). That leaves the test thread free to find and drive the
 * dialog. Tests that change the connection state put it back in finally blocks, so the next test
 * starts from a known state.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.close;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.menu;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.dialogs.connection.CredentialSettingsDialog;
import com.lanvovik.core.internal.ErrorMessages;
import com.lanvovik.core.views.StcTreeView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The connections against the host stand-in: add, edit and remove connections on the Connections page;
 * a new connection from the Connect menu logs on and loads the host's data; disconnect; a refused
 * logon; the page's import of a bad file and of its own export.
 */
public class ConnectionJobsTest {

	/**
	 * Taken from JFace's own resources, so it matches the preference dialog's title in whatever
	 * locale runs.
	 */
	private static final String PREFERENCES = JFaceResources.getString("PreferenceDialog.title");
	/**
	 * The label of the preference dialog's OK button, which applies the page and closes the
	 * dialog.
	 */
	private static final String APPLY_AND_CLOSE = JFaceResources.getString("PreferencesDialog.okButtonLabel");

	/**
	 * This helper and the next two differ only in the bundle they read. A wrong key gives "!key!"
	 * rather than an exception, so it shows up as a title or label that no widget carries.
	 */
	private static String conn(String key) {
		return com.lanvovik.core.dialogs.connection.Messages.getString(key);
	}

	private static String connectionMessage(String key) {
		return com.lanvovik.core.connection.Messages.getString(key);
	}

	private static String page(String key) {
		return com.lanvovik.core.preferences.Messages.getString(key);
	}

	/** File > Connect > the connection's name. */
	private static void connectMenu(String name) throws Exception {
		// The File label comes from the core bundle, the Connect label from the plug-in's own
		// %Menu.Connect resource, and the last item is the connection name itself.
		menu(com.lanvovik.core.Messages.getString("ApplicationActionBarAdvisor.Menu.File"),
				Platform.getResourceString(CorePlugin.getDefault().getBundle(), "%Menu.Connect"), name);
	}

	/** The texts of the connection items on the workbench window's status line. */
	private static List<String> statusLine() throws Exception {
		// Collects every CLabel in the window's shell, not only the status line's, so callers test
		// with contains or anyMatch rather than comparing positions.
		return ui(() -> {
			List<String> texts = new ArrayList<>();
			for (CLabel label : widgets(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), CLabel.class)) {
				texts.add(label.getText());
			}
			return texts;
		});
	}

	/** The text of the message dialog with this title, which the test then closes. */
	private static String message(String title) throws Exception {
		Shell dialog = shell(title);
		// The texts are joined with newlines, so a contains check matches text from any one label.
		String text = ui(() -> {
			String all = "";
			for (Label label : widgets(dialog, Label.class)) {
				all += label.getText() + "\n";
			}
			return all;
		});
		// The text is read before closing, because the labels are disposed with the dialog.
		close(dialog);
		return text;
	}

	/** Opens the Connections preference page through the STC tree's own Connections action. */
	private static Shell connectionsPage() throws Exception {
		StcTreeView tree = (StcTreeView) view("StcTreeView");
		// Run asynchronously because the action opens a modal dialog; a synchronous call would not
		// return until that dialog closed, and the test could never reach it.
		async(tree.connectionsAction::run);
		return shell(PREFERENCES);
	}

	private static Table connectionsTable(Shell prefs) throws Exception {
		// The page's first table is the connections table.
		return ui(() -> widgets(prefs, Table.class).get(0));
	}

	private static List<String> rows(Table table) throws Exception {
		return ui(() -> {
			List<String> names = new ArrayList<>();
			for (TableItem item : table.getItems()) {
				// Column 1 holds the connection name.
				names.add(item.getText(1));
			}
			return names;
		});
	}

	private static IEclipsePreferences connections() {
		// Each stored connection is a child node of this node, with the name in CONN_NAME and the
		// host, port and credential id in sibling keys.
		return InstanceScope.INSTANCE.getNode(CorePlugin.PLUGIN_ID + "/connections");
	}

	/** The stored connection with this name, or null. */
	private static IEclipsePreferences stored(String name) throws Exception {
		// Node keys are not the names, so the children are scanned by CONN_NAME; the first match
		// wins.
		for (String key : connections().childrenNames()) {
			if (connections().node(key).get("CONN_NAME", "").equals(name)) {
				return (IEclipsePreferences) connections().node(key);
			}
		}
		return null;
	}

	/** Types the path into the open GTK file chooser with this title and presses Enter, as a user does. */
	private static void chooseFile(String title, Path file) throws Exception {
		// The native file chooser is not an SWT widget, so xdotool waits for the visible window
		// with this title and focuses it. Ctrl+A selects any text already there, and the path is
		// then typed at one key per 40 ms.
		Process xdotool = new ProcessBuilder("xdotool", "search", "--sync", "--onlyvisible", "--name", title,
				"windowfocus", "--sync", "%1", "key", "ctrl+a", "type", "--delay", "40", file.toString()).inheritIO().start();
		// A non-zero exit means the window was not found or the typing failed.
		assertEquals(0, xdotool.waitFor());
		// Return is sent only after the typing process has ended, so the whole path is in the
		// field before the chooser accepts it.
		assertEquals(0, new ProcessBuilder("xdotool", "key", "Return").inheritIO().start().waitFor());
	}

	/** Fills the open Connection Settings dialog: name, and host and port when given. */
	private static Shell settings(String name, String host, String port) throws Exception {
		Shell settings = shell(conn("ConnectionSettingsDialog.ShellTitle"));
		ui(() -> {
			// The fields are, in order: name at 0, host at 1 and port at 2. A null host leaves
			// host and port as they were, which the rename step relies on.
			List<Text> fields = widgets(settings, Text.class);
			fields.get(0).setText(name);
			if (host != null) {
				fields.get(1).setText(host);
				fields.get(2).setText(port);
			}
			return null;
		});
		return settings;
	}

	/** The Connection dialog's name, host and port fields, without the title area's read-only text. Call on the UI thread. */
	private static List<Text> connectionFields(Shell dialog) {
		List<Text> fields = widgets(dialog, Text.class);
		// Dropping the read-only fields moves the name to index 0, the same as in settings().
		fields.removeIf(field -> (field.getStyle() & SWT.READ_ONLY) != 0);
		return fields;
	}

	/** Selects the row of this connection and presses Remove, as a user does. */
	private static void remove(Shell prefs, String name) throws Exception {
		Table table = connectionsTable(prefs);
		ui(() -> {
			// The row is found by name through rows(), so the name must be in the table.
			table.setSelection(rows(table).indexOf(name));
			return null;
		});
		press(prefs, page("ConnectionsPreferencePage.Button.Remove"));
	}

	/** Waits, at most 30 s, until the condition holds. */
	private static void until(Callable<Boolean> condition) throws Exception {
		// At most 300 rounds of 100 ms, that is 30 s. The final assertion checks the condition
		// again, so a timeout fails the test rather than passing silently.
		for (int i = 0; i < 300 && !ui(condition); i++) {
			Thread.sleep(100);
		}
		assertTrue(ui(condition));
	}

	@Test
	public void defineEditAndRemoveConnectionsOnTheConnectionsPage() throws Exception {
		// Kept as text because both the port field and the stored PORT_NAME value are strings.
		String port = Integer.toString(TestHost.port());
		Shell prefs = connectionsPage();
		// The finally block closes the page even when a step fails, so no dialog is left open for
		// later tests.
		try {
			press(prefs, page("ConnectionsPreferencePage.Button.Add"));
			Shell settings = settings("Job test define", "localhost", port);
			press(settings, conn("ConnectionSettingsDialog.Button.AddCredential"));
			Shell credential = shell(conn("CredentialSettingsDialog.ShellTitle"));
			ui(() -> {
				// The credential dialog can be reached as the shell's data, so its fields are set
				// directly.
				CredentialSettingsDialog dialog = (CredentialSettingsDialog) credential.getData();
				dialog.credentialNameText.setText("Job test credential");
				dialog.userIdText.setText(TestHost.USER);
				dialog.passwordText.setText(TestHost.PASSWORD);
				return null;
			});
			press(credential, conn("CredentialSettings.Button.Text.Ok"));
			// The settings dialog sits under the modal credential dialog, so the test waits until
			// the credential dialog is gone before pressing OK on the settings dialog.
			closed(credential);
			press(settings, conn("ConnectionSettings.Button.Text.Ok"));
			closed(settings);
			// the new row is the selected one
			press(prefs, page("ConnectionsPreferencePage.Button.Edit"));
			Shell edit = shell(conn("ConnectionSettingsDialog.ShellTitle"));
			// a key in the host field leaves the saved name as it is
			assertEquals("Job test define", ui(() -> {
				// A key event in the host field at index 1 must not overwrite the saved name at
				// index 0.
				widgets(edit, Text.class).get(1).notifyListeners(SWT.KeyUp, new Event());
				return widgets(edit, Text.class).get(0).getText();
			}));
			settings = settings("Job test edited", null, null);
			press(settings, conn("ConnectionSettings.Button.Text.Ok"));
			closed(settings);
			press(prefs, page("ConnectionsPreferencePage.Button.Add"));
			settings = settings("Job test second", "localhost", port);
			press(settings, conn("ConnectionSettings.Button.Text.Ok"));
			closed(settings);
			// Changes reach the preferences only when this button is pressed, so stored() is
			// checked after it.
			press(prefs, APPLY_AND_CLOSE);
			closed(prefs);
		} finally {
			close(prefs);
		}
		IEclipsePreferences node = stored("Job test edited");
		assertEquals("localhost", node.get("SERVER_NAME", ""));
		assertEquals(port, node.get("PORT_NAME", ""));
		// The connection refers to its credential by CREDENTIAL_ID under /credentials. The default
		// "-" makes a missing id read as "", which fails the check; only the name and user at the
		// start of the value are compared.
		String credential = InstanceScope.INSTANCE.getNode(CorePlugin.PLUGIN_ID + "/credentials").get(node.get("CREDENTIAL_ID", "-"), "");
		assertTrue(credential.startsWith("Job test credential|" + TestHost.USER + "|"), credential);
		assertTrue(stored("Job test second") != null);

		// The second visit removes both connections, so a rerun starts without them.
		Shell again = connectionsPage();
		try {
			remove(again, "Job test edited");
			remove(again, "Job test second");
			press(again, APPLY_AND_CLOSE);
			closed(again);
		} finally {
			close(again);
		}
		assertEquals(null, stored("Job test edited"));
		assertEquals(null, stored("Job test second"));
		idle();
	}

	@Test
	public void aNewConnectionFromTheConnectMenuLogsOnAndLoadsTheHostsData() throws Exception {
		// Starts disconnected, so the Connect menu offers a new connection and the logon that
		// follows is a fresh one.
		TestHost.disconnect();
		connectMenu(com.lanvovik.core.commands.Messages.getString("ConnectAction.MenuItem.NewConnection"));
		Shell dialog = shell(conn("ConnectionDialog.ShellTitle"));
		ui(() -> {
			List<Text> fields = connectionFields(dialog);
			fields.get(0).setText("Job test connect");
			// setText fires no key events, so KeyUp is sent by hand to run the dialog's key
			// listeners.
			fields.get(0).notifyListeners(SWT.KeyUp, new Event());
			// a name typed by the user stays when host and port are typed after it
			fields.get(1).setText("localhost");
			fields.get(1).notifyListeners(SWT.KeyUp, new Event());
			fields.get(2).setText(Integer.toString(TestHost.port()));
			fields.get(2).notifyListeners(SWT.KeyUp, new Event());
			return null;
		});
		press(dialog, conn("ConnectionSettings.Button.Text.Ok"));
		// Declared outside the try so the finally block closes it only if the logon step was
		// reached.
		Shell logon = null;
		try {
			// Log On > Edit Connection... keeps the saved name when the host field is left
			Shell first = shell(conn("LogonDialog.ShellTitle"));
			press(first, conn("LogonDialog.Button.Text.EditConnection"));
			Shell edit = shell(conn("ConnectionDialog.ShellTitleEdit"));
			ui(() -> {
				// FocusOut stands for the user leaving the host field without typing.
				connectionFields(edit).get(1).notifyListeners(SWT.FocusOut, new Event());
				return null;
			});
			press(edit, conn("ConnectionSettings.Button.Text.Ok"));
			closed(edit);
			// Returns the logon dialog after submitting this password; the dialog closes once the
			// logon succeeds.
			logon = TestHost.logon(TestHost.PASSWORD);
			closed(logon);
			idle();
			assertTrue(TestHost.connected());
			// Pairs each system node with its started tasks, as "system/stc".
			List<String> stcs = ui(() -> {
				List<String> texts = new ArrayList<>();
				for (TreeItem system : widgets(control(view("StcTreeView")), Tree.class).get(0).getItems()) {
					for (TreeItem stc : system.getItems()) {
						texts.add(system.getText() + "/" + stc.getText());
					}
				}
				return texts;
			});
			assertTrue(stcs.stream().anyMatch(s -> s.startsWith("Job test connect") && s.contains("/CAZ0")), stcs.toString());
			assertTrue(ui(() -> widgets(control(view("StcPropertiesView")), Table.class).get(0).getItemCount()) > 0);
			assertTrue(ui(() -> widgets(control(view("HostPropertiesView")), Table.class).get(0).getItemCount()) > 0);
			assertTrue(ui(() -> widgets(control(view("ObservationsView")), Tree.class).get(0).getItemCount()) > 0);
			// Trimmed because the status text begins the label rather than matching it whole.
			String connected = connectionMessage("ApplicationActionBarAdvisor.Status.Remote").trim();
			assertTrue(statusLine().stream().anyMatch(s -> s.startsWith(connected)), statusLine().toString());
		} finally {
			close(dialog);
			if (logon != null) {
				close(logon);
			}
			// back on the stand-in's connection, which reloads the tree without the one removed here
			TestHost.disconnect();
			// The connection made here is removed and the store flushed, so it does not stay in
			// the preferences for other tests.
			IEclipsePreferences node = stored("Job test connect");
			if (node != null) {
				node.removeNode();
				connections().flush();
			}
			// Reconnects so the following tests find the program connected.
			TestHost.connect();
		}
	}

	@Test
	public void disconnectReturnsToLocalData() throws Exception {
		TestHost.connect();
		// a user disconnects later than the second the views were refreshed in (stcViewSel holds
		// that second, and an unchanged value refreshes nothing)
		Thread.sleep(1000);
		menu(com.lanvovik.core.Messages.getString("ApplicationActionBarAdvisor.Menu.File"),
				Platform.getResourceString(CorePlugin.getDefault().getBundle(), "%Command.Disconnect.name"));
		backInLocalMode();
	}

	/** The host has ended the session on SHUTDOWN, and the views and status line show local data. */
	private static void backInLocalMode() throws Exception {
		String local = com.lanvovik.core.views.Messages.getString("ObservationsView.View.Name.Local");
		// The view title changes to the local suffix once the disconnect has finished in the
		// background, so the test polls for it.
		until(() -> view("ObservationsView").getTitle().endsWith(local));
		assertFalse(TestHost.connected());
		// session.reason records why the session ended; on SHUTDOWN it names the user whose
		// session ended.
		assertTrue(CorePlugin.getDefault().session.reason.contains("session of " + TestHost.USER + " ended"), CorePlugin.getDefault().session.reason);
		assertTrue(statusLine().contains(connectionMessage("ApplicationActionBarAdvisor.Status.Local")), statusLine().toString());
		assertTrue(ui(() -> widgets(control(view("ObservationsView")), Tree.class).get(0).getItemCount()) > 0);
	}

	@Test
	public void theSystemNodesDisconnectDisconnectsAsTheFileMenuDoes() throws Exception {
		TestHost.connect();
		// Waits for the same reason as in disconnectReturnsToLocalData.
		Thread.sleep(1000);
		Tree tree = ui(() -> widgets(control(view("StcTreeView")), Tree.class).get(0));
		ui(() -> {
			for (TreeItem system : tree.getItems()) {
				if (system.getText().startsWith("Stand-in")) {
					tree.setSelection(system);
				}
			}
			return null;
		});
		menu(ui(tree::getMenu), com.lanvovik.core.views.Messages.getString("StcTreeView.Action.Stop")
				.replace("#productname", CorePlugin.getDefault().productextension.getProductName() + " Stand-in"));
		backInLocalMode();
	}

	@Test
	public void aLostConnectionTellsTheUserSo() throws Exception {
		TestHost.connect();
		// the line to the host drops
		CorePlugin.getDefault().session.socket.close();
		CorePlugin.getDefault().jobKeepAlive.wakeUp();
		// The dialog title is built from three parts: the info title, the product name and the
		// connection-lost text.
		String title = connectionMessage("ZosConnect.MessageDialog.infoTitle.Zos") + CorePlugin.getDefault().productextension.getProductName()
				+ connectionMessage("ZosConnect.MessageDialog.infoMessage.ConnectionLost");
		try {
			String text = message(title);
			assertTrue(text.contains(connectionMessage("ZosConnect.MessageDialog.infoMessage.RemoteConnectionLost")), text);
		} finally {
			// the lost session leaves the program remote without a session; the next test logs on
			// from local mode, as after a disconnect
			idle();
			// Puts the program back into local mode, since the lost session leaves it remote with
			// no session.
			new ZosConnect().setConnectLocal();
		}
	}

	@Test
	public void aWrongPasswordShowsTheHostsRefusalAndStaysLocal() throws Exception {
		TestHost.disconnect();
		TestHost.defineConnection();
		connectMenu("Stand-in");
		Shell logon = TestHost.logon("WRONG");
		try {
			String text = message(conn("LogonDialog.MessageDialog.errorTitle.ConnectionFailed"));
			// The refusal text carries the host's error message for the rejected password.
			assertTrue(text.contains(ErrorMessages.core_saf08_08), text);
			assertFalse(TestHost.connected());
		} finally {
			// After a refusal the logon dialog stays open, so it is cancelled here.
			press(logon, conn("CredentialSettings.Button.Text.Cancel"));
			closed(logon);
		}
		idle();
		assertFalse(TestHost.connected());
		// dataSource still reads "local", so the failed logon changed nothing.
		assertEquals("local", CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
	}

	@Test
	public void importRefusesABadFileAndBringsBackAnExportedConnection() throws Exception {
		TestHost.defineConnection();
		Path folder = Files.createTempDirectory("connections");
		// The file is cut off after its opening tags, so it is not well-formed XML.
		Path bad = Files.writeString(folder.resolve("bad.xml"), "<connections><type type=\"com.lanvovik.core.connection\">");
		Path exported = folder.resolve("exported.xml");
		Shell prefs = connectionsPage();
		try {
			// a name with "&" is exported as well-formed XML and comes back as it was
			press(prefs, page("ConnectionsPreferencePage.Button.Add"));
			Shell settings = settings("R&D", "localhost", Integer.toString(TestHost.port()));
			press(settings, conn("ConnectionSettings.Button.Text.Ok"));
			closed(settings);
			idle();
			Table table = connectionsTable(prefs);
			List<String> before = rows(table);
			press(prefs, page("ConnectionsPreferencePage.Button.Import"));
			chooseFile(page("ConnectionsPreferencePage.Dialog.Text.Open"), bad);
			message(page("ConnectionsPreferencePage.MessageDialog.errorTitle.OpenError"));
			// A refused import leaves the table as it was.
			assertEquals(before, rows(table));

			press(prefs, page("ConnectionsPreferencePage.Button.Export"));
			chooseFile(page("ConnectionsPreferencePage.Dialog.Text.SaveAs"), exported);
			// The file may not exist yet when the chooser closes, so the test waits up to 10 s
			// (100 rounds of 100 ms) until the file exists and is not empty.
			for (int i = 0; i < 100 && !(Files.exists(exported) && Files.size(exported) > 0); i++) {
				Thread.sleep(100);
			}
			// The export stores the port as an XML attribute.
			assertTrue(Files.readString(exported).contains("port=\"" + TestHost.port() + "\""));
			remove(prefs, "Stand-in");
			remove(prefs, "R&D");
			assertFalse(rows(table).contains("Stand-in"));
			assertFalse(rows(table).contains("R&D"));
			press(prefs, page("ConnectionsPreferencePage.Button.Import"));
			chooseFile(page("ConnectionsPreferencePage.Dialog.Text.Open"), exported);
			message(page("ConnectionsPreferencePage.MessageDialog.infoTitle.ImportConnection"));
			// The same row count as before the removal shows that both exported connections came
			// back.
			assertEquals(before.size(), rows(table).size());
			assertTrue(rows(table).contains("Stand-in"));
			assertTrue(rows(table).contains("R&D"), rows(table).toString());
		} finally {
			close(prefs);
		}
	}
}
