/*
 * Connects to the test host, checks the first row of the observations tree whose status code is C,
 * runs Cancel from the tree's menu and reads the error window that opens. It then asserts that the
 * window shows both the host's reason text and the five-digit request number. The window is closed
 * in a finally block so a failed assertion leaves no dialog behind.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.check;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.menu;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.internal.ErrorMessages;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.views.Messages;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * The host stand-in seen from the program's jobs (connecting and listing through it are
 * ConnectionJobsTest's): the host's structured refusal of a command reaches the user.
 */
public class HostStandInJobsTest {

	@Test
	public void cancellingAnEndedRequestShowsTheHostsRefusal() throws Exception {
		TestHost.connect();
		Tree tree = ui(() -> widgets(control(view("ObservationsView")), Tree.class).get(0));
		int reqnum = ui(() -> {
			for (TreeItem item : tree.getItems()) {
				// The code is compared without regard to case, and the first matching row wins. If
				// no row has it, the test fails here rather than cancelling some other request.
				if (((ObservationsModel) item.getData()).statusCode.equalsIgnoreCase("C")) {
					check(item);
					return ((ObservationsModel) item.getData()).reqnum;
				}
			}
			throw new AssertionError("no ended request in the list");
		});
		String cancel = Messages.getString("ObservationsView.Action.Cancel");
		menu(ui(tree::getMenu), cancel);
		// The error window's title is the Cancel label followed by the job's error-title suffix,
		// so changing either message key changes the title looked for.
		Shell error = shell(cancel + com.lanvovik.core.internal.Messages.getString("ObservationRequestJob.MessageDialog.errorTitle.Action"));
		try {
			String text = ui(() -> {
				String all = "";
				for (Label label : widgets(error, Label.class)) {
					// The text of every label is joined with newlines so the assertion need not
					// know which label holds the reason and which holds the request.
					all += label.getText() + "\n";
				}
				return all;
			});
			// %05d pads the number to five digits, so request 11 must appear as "request 00011".
			assertTrue(text.contains(ErrorMessages.core_rsn_8) && text.contains(String.format("request %05d", reqnum)), text);
		} finally {
			ui(() -> {
				error.close();
				return null;
			});
			// Lets queued UI work finish after the close, before the next test starts.
			idle();
		}
	}
}
