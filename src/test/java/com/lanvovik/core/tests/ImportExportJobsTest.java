/*
 * Runs ObservationsView's import and export actions against the test host and follows the dialogs
 * they open. One import test picks a data set from the data set list window, and another clears
 * the name to see the refusal. The export test checks request 11 and reads the data set name that
 * the exported window reports. Each action is started through async so the test can go on driving
 * the dialog it opens. Each dialog is found by its title and closed in finally.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.action;
import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.check;
import static com.lanvovik.core.tests.TestUi.close;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.Messages;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.views.ObservationsView;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** Import an observation from a data set, export one to a data set. */
public class ImportExportJobsTest {

	@Test
	public void importAnObservationPickedFromTheDatasetList() throws Exception {
		TestHost.connect();
		// The action's dialog is looked for by title on the next line, so the action is not waited
		// on here.
		async(action(TestUi.view("ObservationsView"), "importAction")::run);
		Shell dialog = shell(Messages.getString("ImportObservationDialog.ShellTitle"));
		try {
			press(dialog, Messages.getString("ImportObservationDialog.Button.Text.GetDatasetList"));
			Shell list = shell(Messages.getString("DatasetListDialog.ShellTitle"));
			// Lets the data set list fill before its rows are read.
			idle();
			ui(() -> {
				Table table = widgets(list, Table.class).get(0);
				for (TableItem item : table.getItems()) {
					// Only the row whose data is TESTER.R00011.XMIT gets a Selection event with
					// its item set, as a click on that row would send.
					if (item.getData().equals("TESTER.R00011.XMIT")) {
						Event click = new Event();
						click.item = item;
						table.notifyListeners(SWT.Selection, click);
					}
				}
				return null;
			});
			press(list, Messages.getString("ImportObservationDialog.Button.Text.Ok"));
			closed(list);
			ui(() -> {
				// The description goes into the dialog's second Text; this relies on widget order,
				// so adding a field in front of it changes which one is written.
				widgets(dialog, Text.class).get(1).setText("Imported by the import test");
				return null;
			});
			press(dialog, Messages.getString("ImportObservationDialog.Button.Text.Ok"));
			// After Ok, an information window must be acknowledged before the import dialog
			// closes.
			press(shell(Messages.getString("ImportObservationDialog.MessageDialog.infoTitle.ImportDsn2")), Messages.getString("ImportedObservationDialog.Button.Text.Ok"));
			closed(dialog);
		} finally {
			close(dialog);
		}
		idle();
		// The new observation is found by the description typed above; a null result means the
		// import never reached the plugin's list, and assertNotNull fails.
		ObservationsModel imported = ui(() -> {
			for (ObservationsModel m : CorePlugin.getDefault().observations) {
				if ("Imported by the import test".equals(m.description)) {
					return m;
				}
			}
			return null;
		});
		assertNotNull(imported);
		// The job name is trimmed so padding around it does not fail the comparison.
		assertEquals("PAYROLL1", imported.jobname.trim());
	}

	@Test
	public void anImportWithoutADatasetNameIsRefused() throws Exception {
		TestHost.connect();
		async(action(TestUi.view("ObservationsView"), "importAction")::run);
		Shell dialog = shell(Messages.getString("ImportObservationDialog.ShellTitle"));
		try {
			ui(() -> {
				// The first Text holds the data set name; leaving it empty is what the dialog must
				// refuse.
				widgets(dialog, Text.class).get(0).setText("");
				return null;
			});
			press(dialog, Messages.getString("ImportObservationDialog.Button.Text.Ok"));
			String title = Messages.getString("ImportObservationDialog.ShellTitle");
			// The refusal has the same title as the import dialog, so the predicate excludes the
			// dialog itself to pick the new window.
			Shell error = shell("second window titled " + title, shell -> shell != dialog && shell.getText().equals(title));
			String text = ui(() -> widgets(error, Label.class).get(1).getText());
			press(error, IDialogConstants.OK_LABEL);
			// The expected message is the mandatory-field text followed by the data set field's
			// label text, read from the refusal's second label.
			assertEquals(Messages.getString("ImportObservationDialog.errorMessage.Mandatory") + Messages.getString("ImportObservationDialog.Label.Text.ImportDsn"), text);
			// The import dialog must stay open after the refusal so the name can still be entered.
			assertFalse(ui(dialog::isDisposed));
		} finally {
			ui(() -> {
				dialog.close();
				return null;
			});
		}
	}

	@Test
	public void exportAnObservationToADataset() throws Exception {
		TestHost.connect();
		ObservationsView view = (ObservationsView) TestUi.view("ObservationsView");
		ui(() -> {
			// Earlier checks are cleared first so that only request 11 is checked when the export
			// runs.
			view.clearSelectionsAction.run();
			for (TreeItem item : view.treeViewer.getTree().getItems()) {
				if (Integer.valueOf(11).equals(((ObservationsModel) item.getData()).reqnum)) {
					check(item);
				}
			}
			return null;
		});
		async(action(view, "exportAction")::run);
		// The export dialog's title ends with the request number padded to five digits, so 11
		// gives 00011.
		Shell dialog = shell(Messages.getString("ExportObservationDialog.ShellTitle") + "00011");
		try {
			press(dialog, Messages.getString("ExportObservationDialog.Button.Text.Ok"));
			Shell exported = shell(Messages.getString("ExportedObservationDialog.ShellTitle") + "00011");
			// The name is read from the exported window's first Text before Ok closes that window.
			String dsn = ui(() -> widgets(exported, Text.class).get(0).getText());
			press(exported, Messages.getString("ExportedObservationDialog.Button.Text.Ok"));
			closed(dialog);
			assertEquals("TESTER.CAZ0.R00011.XMIT", dsn);
		} finally {
			close(dialog);
		}
		idle();
	}
}
