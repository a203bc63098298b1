/*
 * Writes, edits and deletes the sticky notes of request 11 through the observations view, against
 * one connection. A first save sets the observation's sticky-notes flag. Reopening shows the saved
 * text with a trailing newline. Deleting through the tool bar and its confirmation window clears
 * the flag. openNotes checks only that row and runs the view's private action; tool and save drive
 * the notes window.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.action;
import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.check;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.Messages;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.views.ObservationsView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** Write, edit and delete the sticky notes of an observation from the observations list. */
public class StickyNotesJobTest {

	private static ObservationsModel observation11() {
		for (ObservationsModel m : CorePlugin.getDefault().observations) {
			// Integer.valueOf(11).equals also copes with a null reqnum; null is returned when
			// request 11 is absent.
			if (Integer.valueOf(11).equals(m.reqnum)) {
				return m;
			}
		}
		return null;
	}

	/** Checks the row of request 11 and runs the view's Sticky Notes action as its context menu does; returns the notes window. */
	private static Shell openNotes() throws Exception {
		ObservationsView view = (ObservationsView) TestUi.view("ObservationsView");
		Action action = action(view, "stickyNotesAction");
		ui(() -> {
			// Clears checks left by earlier steps or tests, so request 11's row is the only one
			// checked.
			view.clearSelectionsAction.run();
			for (TreeItem item : view.treeViewer.getTree().getItems()) {
				// Identity comparison against the model object each tree item carries.
				if (item.getData() == observation11()) {
					check(item);
				}
			}
			return null;
		});
		// async because the action opens the notes window, which would otherwise block the test
		// thread.
		async(action::run);
		// The window title is built from a template by putting the request number, zero-padded to
		// five digits, in place of #reportname.
		return shell(Messages.getString("StickyNotesDialog.ShellTitle").replace("#reportname", "00011"));
	}

	/** Clicks the notes window's tool bar button with this tool tip. */
	private static void tool(Shell notes, String tip) throws Exception {
		ToolItem item = ui(() -> {
			for (ToolItem candidate : widgets(notes, ToolBar.class).get(0).getItems()) {
				if (tip.equals(candidate.getToolTipText())) {
					return candidate;
				}
			}
			throw new AssertionError("no tool " + tip);
		});
		async(() -> item.notifyListeners(SWT.Selection, new Event()));
		// The empty synchronous call returns once the queued click has run, or once it has opened
		// a modal window whose event loop serves this call.
		ui(() -> null);
	}

	/** Types the text into the notes, saves them and closes the window. */
	private static void save(Shell notes, String text) throws Exception {
		ui(() -> {
			// Index 1 is the second Text in the window in creation order, which is the notes
			// field.
			widgets(notes, Text.class).get(1).setText(text);
			return null;
		});
		tool(notes, Messages.getString("StickyNotesDialog.Tooltip.Save"));
		ui(() -> {
			notes.close();
			return null;
		});
		idle();
	}

	@Test
	public void writeEditAndDeleteTheNotesOfAnObservation() throws Exception {
		TestHost.connect();
		Shell write = openNotes();
		save(write, "first note");
		assertTrue(ui(() -> observation11().getStickyNotes()));

		Shell edit = openNotes();
		// The saved text comes back with a newline appended.
		assertEquals("first note\n", ui(() -> widgets(edit, Text.class).get(1).getText()));
		save(edit, "second note");

		Shell delete = openNotes();
		assertEquals("second note\n", ui(() -> widgets(delete, Text.class).get(1).getText()));
		tool(delete, Messages.getString("StickyNotesDialog.Tooltip.Delete"));
		press(shell(Messages.getString("StickyNotesDialog.Action.Delete")), IDialogConstants.OK_LABEL);
		// The notes window closes once the deletion is confirmed; idle then waits for the
		// resulting jobs before the flag is checked.
		closed(delete);
		idle();
		assertFalse(ui(() -> observation11().getStickyNotes()));
	}
}
