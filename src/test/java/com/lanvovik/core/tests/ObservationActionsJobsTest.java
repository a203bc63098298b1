/*
 * Drives the observations view's context menu actions against a connected test host and checks the
 * plugin's model list after each one. Requests are made by importing a data set through the Import
 * dialog. Their rows are checked in the tree to form the selection, and the named action is posted
 * asynchronously. The test then drives the dialogs the action opens, waits for idle and reads each
 * model back by request number. The second test's steps run in order on one request and its
 * sub-request, so each step relies on the state the one before left.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.action;
import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.close;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.Messages;
import com.lanvovik.core.dialogs.ModifyDescriptionDialog;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.views.ObservationsView;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** Modify the description and notes; keep, sub-request, cancel and delete. */
public class ObservationActionsJobsTest {

	private static ObservationsView view() throws Exception {
		return (ObservationsView) TestUi.view("ObservationsView");
	}

	/** Runs the view's action as its context menu entry does, on the display thread. */
	private static void run(String name) throws Exception {
		// Posted with async rather than run inline, so an action that opens a modal dialog does
		// not block the test thread; the test then finds that dialog and drives it.
		async(action(view(), name)::run);
	}

	/**
	 * Returns the first model whose reqnum equals the number, or null when none does;
	 * Integer.valueOf(...).equals compares by value, and a null reqnum simply does not match.
	 */
	private static ObservationsModel find(int reqnum) throws Exception {
		return ui(() -> {
			for (ObservationsModel m : CorePlugin.getDefault().observations) {
				if (Integer.valueOf(reqnum).equals(m.reqnum)) {
					return m;
				}
			}
			return null;
		});
	}

	private static TreeItem item(TreeItem[] items, int reqnum) {
		for (TreeItem item : items) {
			// Depth first: a matching row is returned, otherwise its children are searched, so a
			// sub-request nested under its parent is found too; every row's data must be an
			// ObservationsModel.
			TreeItem found = Integer.valueOf(reqnum).equals(((ObservationsModel) item.getData()).reqnum) ? item : item(item.getItems(), reqnum);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clears the checks and checks the rows of these requests, as clicks on their check boxes do. */
	private static void check(int... reqnums) throws Exception {
		ObservationsView view = view();
		ui(() -> {
			view.clearSelectionsAction.run();
			// Expanding first makes the nested rows exist for item() to reach.
			view.treeViewer.expandAll();
			for (int reqnum : reqnums) {
				TestUi.check(item(view.treeViewer.getTree().getItems(), reqnum));
			}
			return null;
		});
	}

	/** Waits for the message box that shows this text. */
	private static Shell message(String text) throws Exception {
		return shell("message " + text, shell -> shell.getData() instanceof MessageDialog && widgets(shell, Label.class).stream().anyMatch(label -> label.getText().contains(text)));
	}

	/** Imports the data set that holds request 11 under this description, through the Import dialog; returns the new number. */
	private static int importRequest(String description) throws Exception {
		run("importAction");
		Shell dialog = shell(Messages.getString("ImportObservationDialog.ShellTitle"));
		ui(() -> {
			List<Text> texts = widgets(dialog, Text.class);
			texts.get(0).setText("TESTER.R00011.XMIT");
			texts.get(1).setText(description);
			return null;
		});
		press(dialog, Messages.getString("ImportObservationDialog.Button.Text.Ok"));
		// The import ends with an information box, confirmed by its own OK label, before the
		// Import dialog closes.
		press(shell(Messages.getString("ImportObservationDialog.MessageDialog.infoTitle.ImportDsn2")), Messages.getString("ImportedObservationDialog.Button.Text.Ok"));
		closed(dialog);
		idle();
		// The new number is found by description, so each import needs a description no other
		// observation has; otherwise an older match could be returned.
		return ui(() -> {
			for (ObservationsModel m : CorePlugin.getDefault().observations) {
				if (description.equals(m.description)) {
					return m.reqnum;
				}
			}
			throw new AssertionError("not imported: " + description);
		});
	}

	@Test
	public void modifyTheDescriptionAndNotesOfEndedObservations() throws Exception {
		TestHost.connect();
		int[] reqnums = { importRequest("Actions test, to modify"), importRequest("Actions test, to modify too") };
		check(reqnums);
		run("modAction");
		for (int reqnum : reqnums) {
			// One Modify dialog opens per checked request, in turn, and its title carries the
			// number formatted by reqdecfmt; the loop expects them in the order of reqnums.
			Shell dialog = shell(Messages.getString("ModifyDescriptionDialog.ShellTitle").replace("#reqnum", CorePlugin.getDefault().constants.reqdecfmt.format(reqnum)));
			try {
				ModifyDescriptionDialog modify = ui(() -> (ModifyDescriptionDialog) dialog.getData());
				ui(() -> {
					modify.obsDescription.setText("Actions test, modifié été " + reqnum);
					modify.obsNotes1.setText("a note for " + reqnum);
					return null;
				});
				press(dialog, Messages.getString("ModifyDescriptionDialog.Button.Text.Ok"));
				closed(dialog);
			} finally {
				// In finally so a failed step does not leave the modal dialog open for later
				// tests.
				close(dialog);
			}
		}
		idle();
		for (int reqnum : reqnums) {
			assertEquals("Actions test, modifié été " + reqnum, find(reqnum).description);
			assertEquals("a note for " + reqnum, find(reqnum).notes1);
		}
	}

	@Test
	public void keepAddASubRequestCancelItAndDeleteItAfterTheConfirmation() throws Exception {
		TestHost.connect();
		int reqnum = importRequest("Actions test, keep and sub");
		check(reqnum);
		run("keepAction");
		idle();
		assertEquals(1, find(reqnum).deleteFlag[0]);

		check(reqnum);
		run("subAction");
		idle();
		// The sub-request keeps the parent's description, so it is the match with a different
		// number.
		int sub = ui(() -> {
			for (ObservationsModel m : CorePlugin.getDefault().observations) {
				if ("Actions test, keep and sub".equals(m.description) && m.reqnum != reqnum) {
					return m.reqnum;
				}
			}
			throw new AssertionError("no sub-request");
		});
		assertEquals("N", find(sub).getStatusCode());

		check(sub);
		run("cancelAction");
		idle();
		assertEquals("X", find(sub).getStatusCode());

		// This key is in the views bundle, not the dialogs' Messages imported above.
		String confirm = com.lanvovik.core.views.Messages.getString("ObservationsView.ConfirmDialog.ConfirmMessage.DeleteObservation");
		check(sub);
		run("delAction");
		// Cancel on the confirmation must leave the request in place; only OK on the second try
		// removes it.
		press(message(confirm), IDialogConstants.CANCEL_LABEL);
		idle();
		assertNotNull(find(sub));

		check(sub);
		run("delAction");
		press(message(confirm), IDialogConstants.OK_LABEL);
		idle();
		assertNull(find(sub));
	}
}
