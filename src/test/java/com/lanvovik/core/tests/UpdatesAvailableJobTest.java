/*
 * Checks that logging on to a host whose level is newer shows the updates notice, and that hiding
 * it stops the notice for that level. A HostStandIn serves a copy of the stub host data with its
 * dlgui line rewritten, and is registered as the connection "newer" in the instance preferences.
 * connectZos runs through async, so this thread can answer the logon shell and the notice. After
 * the hide checkbox and OK, the level must sit in the dlGui preference and a second logon must
 * close without a notice. The finally block undoes each change and reconnects the shared host if
 * it was connected before.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.dialogs.Messages;
import com.lanvovik.core.dialogs.UpdatesAvailableDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import hoststandin.HostStandIn;

/** Logging on to a host whose level is newer than the client's brings the updates notice. */
public class UpdatesAvailableJobTest {

	@Test
	public void aNewerHostLevelBringsTheNoticeUntilTheUserHidesIt() throws Exception {
		// Remembered so the finally block can restore the shared connection that other tests may
		// rely on.
		boolean wasConnected = TestHost.connected();
		TestHost.disconnect();
		Path data = Files.createTempFile("host-data", ".txt");
		// The (?m) flag lets ^ and $ match at every line, so only the dlgui line is replaced and
		// the rest of the stub data is kept.
		Files.writeString(data, Files.readString(Path.of(System.getProperty("lanvovik.root"), "stubs", "host-data.txt"))
				.replaceAll("(?m)^dlgui=.*$", "dlgui=016002000,00000"));
		HostStandIn newer = new HostStandIn(data, TestHost.USER, TestHost.PASSWORD);
		IEclipsePreferences node = (IEclipsePreferences) InstanceScope.INSTANCE.getNode(CorePlugin.PLUGIN_ID).node("connections/newer");
		try {
			node.put("CONN_NAME", "Newer host");
			node.put("CREDENTIAL_ID", "");
			node.put("SERVER_NAME", "localhost");
			node.put("PORT_NAME", Integer.toString(newer.start(0)));
			// Flushed before connecting, so the connection stored under "newer" is in place when
			// connectZos is called with that name.
			node.flush();
			async(() -> new ZosConnect().connectZos("newer"));
			Shell logon = TestHost.logon(TestHost.PASSWORD);
			Shell notice = shell(Messages.getString("UpdatesAvailableDialog.ShellTitle"));
			// The third Label of the notice is read as the message; a change in the dialog's
			// layout would shift this index.
			String text = ui(() -> widgets(notice, Label.class).get(2).getText());
			assertTrue(text.contains("16.2.0.0"), text);
			// The checkbox is ticked before OK, since OK closes the notice.
			press(notice, Messages.getString("UpdatesAvailableDialog.Checkbox.HideMessage"));
			press(notice, Messages.getString("UpdatesAvailableDialog.Button.Text.Ok"));
			closed(logon);
			idle();
			assertEquals("016002000.00000", CorePlugin.getDefault().getPreferenceStore().getString("dlGui"));

			// hidden for this level: the next logon ends without the notice
			TestHost.disconnect();
			async(() -> new ZosConnect().connectZos("newer"));
			closed(TestHost.logon(TestHost.PASSWORD));
			idle();
		} finally {
			// ui takes a lambda that returns a value, so null is returned; any notice a failed
			// assertion left open is closed before the host it came from is stopped.
			ui(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					if (shell.getData() instanceof UpdatesAvailableDialog) {
						shell.close();
					}
				}
				return null;
			});
			TestHost.disconnect();
			newer.stop();
			CorePlugin.getDefault().getPreferenceStore().setToDefault("dlGui");
			node.removeNode();
			if (wasConnected) {
				TestHost.connect();
			}
		}
	}
}
