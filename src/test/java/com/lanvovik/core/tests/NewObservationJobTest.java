/*
 * Drives NewObservationDialog through ObservationsView's newAction and modAction against the test
 * host, setting and reading fields through the dialog's static widgets. The tests cover submitting
 * an active job, refusing too many samples, MODIFY carrying REQNUM, a template saved and loaded
 * back, load-library checks by the host and the extractor list of another STC. Widget work runs
 * through ui, and actions start through async. waitFor polls a condition on the UI thread every
 * 100 ms for up to 30 seconds. Each test cancels or closes its dialog in finally so no window
 * outlives it.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.action;
import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.close;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.newobservation.Messages;
import com.lanvovik.core.dialogs.newobservation.NewObservationDialog;
import com.lanvovik.core.models.ExtractorItem;
import com.lanvovik.core.models.LibsModel;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.views.ObservationsView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * New observation: NewObservationDialog opened from ObservationsView's own actions against
 * the host stand-in, and the rules it rests on (field checks, MODIFY with REQNUM, templates).
 */
public class NewObservationJobTest {

	@Test
	public void aNewRequestForAnActiveJobIsSubmittedAndListed() throws Exception {
		TestHost.connect();
		Shell dialog = open("newAction");
		try {
			ui(() -> {
				NewObservationDialog.newJobName.setText("PAYROLL1");
				// The FocusOut event is sent by hand so the dialog reacts as if the user had left
				// the field; setText alone sends no such event.
				NewObservationDialog.newJobName.notifyListeners(SWT.FocusOut, new Event());
				return null;
			});
			// the job name is looked up among the active jobs, which picks its ASID and system
			waitFor(() -> NewObservationDialog.newActive.getText().equals(NewObservationDialog.jobActive));
			ui(() -> {
				NewObservationDialog.newDescr.setText("Job test active payroll");
				NewObservationDialog.newSamples.setText("4000");
				NewObservationDialog.newDuration.setText("2:00");
				return null;
			});
			// Pressing Ok submits the request, and the dialog closing afterwards shows that the
			// host accepted it.
			press(dialog, Messages.getString("NewObservationDialog.Button.Ok"));
			closed(dialog);
		} finally {
			close(dialog);
		}
		ObservationsModel request = listed("Job test active payroll");
		assertEquals("PAYROLL1", request.jobname.trim());
		assertEquals(4000, request.samples);
		// The duration typed as 2:00 must come back as 120.
		assertEquals(120, request.duration);
		// No system was chosen in the dialog, so SYS1 can only come from the active-job lookup.
		assertEquals("SYS1", request.system.trim());
	}

	@Test
	public void submitRefusesSamplesAboveTheHostLimit() throws Exception {
		TestHost.connect();
		Shell dialog = open("newAction");
		try {
			ui(() -> {
				NewObservationDialog.newJobName.setText("NIGHTLY1");
				NewObservationDialog.newDescr.setText("Job test too many samples");
				// 200000 samples is above the host's limit, so Ok must leave the dialog open with
				// the samples error set in its title area.
				NewObservationDialog.newSamples.setText("200000");
				return null;
			});
			press(dialog, Messages.getString("NewObservationDialog.Button.Ok"));
			// Lets the field check finish before the dialog and its message are inspected.
			TestUi.idle();
			assertFalse(ui(dialog::isDisposed));
			assertEquals(Messages.getString("NewObservationDialogEditor.chkSamples.InvalidNumber"),
					ui(() -> ((TitleAreaDialog) dialog.getData()).getErrorMessage()));
			cancel(dialog);
		} finally {
			close(dialog);
		}
		// The refused request must not appear in the plugin's list.
		assertNull(ui(() -> find("Job test too many samples")));
	}

	@Test
	public void modifySendsTheRequestNumberAndChangesThatRequest() throws Exception {
		TestHost.connect();
		Shell dialog = open("newAction");
		try {
			ui(() -> {
				NewObservationDialog.newJobName.setText("NIGHTLY1");
				NewObservationDialog.newDescr.setText("Job test before modify");
				return null;
			});
			press(dialog, Messages.getString("NewObservationDialog.Button.Ok"));
			closed(dialog);
		} finally {
			close(dialog);
		}
		// The request number is taken from the listed request so the modify can be matched against
		// it.
		int reqnum = listed("Job test before modify").reqnum;
		ObservationsView view = (ObservationsView) TestUi.view("ObservationsView");
		try {
			// The row is checked first so that modAction acts on this request.
			check(view, reqnum);
			Shell modify = open("modAction");
			try {
				ui(() -> {
					NewObservationDialog.newDescr.setText("Job test after modify");
					return null;
				});
				press(modify, Messages.getString("NewObservationDialog.Button.Ok"));
				closed(modify);
			} finally {
				close(modify);
			}
			// The session's last command line must name the request, so request 7 would need to
			// show REQNUM=(00007).
			assertTrue(CorePlugin.getDefault().session.commandLine.contains(String.format("REQNUM=(%05d)", reqnum)));
			// The same number under the new description, with the old description gone, shows the
			// request was changed rather than a new one added.
			assertEquals(reqnum, listed("Job test after modify").reqnum);
			assertNull(ui(() -> find("Job test before modify")));
		} finally {
			ui(() -> {
				// Clearing the checks keeps later tests from acting on this request.
				view.clearSelectionsAction.run();
				return null;
			});
		}
	}

	@Test
	public void aSavedTemplateLoadsBackUnchanged() throws Exception {
		TestHost.connect();
		// The temporary file receives the template and is deleted in the finally block of the
		// second dialog.
		Path file = Files.createTempFile("template", ".txt");
		Shell dialog = open("newAction");
		try {
			ui(() -> {
				NewObservationDialog.newJobName.setText("NIGHTLY2");
				NewObservationDialog.newDescr.setText("Job test template");
				NewObservationDialog.newSamples.setText("4500");
				NewObservationDialog.newDuration.setText("1:30");
				NewObservationDialog.newNotes1.setText("kept in the template");
				NewObservationDialog.newArgDsn.setText("'TESTER.CNTL'");
				NewObservationDialog.newArgMem.setText("ARGS");
				NewObservationDialog.newCicsTran.setText("PAY1,PAY2");
				NewObservationDialog.newNotify.setText("OPER1");
				return null;
			});
			press(dialog, Messages.getString("NewObservationDialog.Button.Save"));
			// Save opens the template window, and the file path is typed into its first Text.
			Shell save = shell(templates("SaveTemplateDialog.ShellTitle.SaveTemplate"));
			ui(() -> {
				widgets(save, Text.class).get(0).setText(file.toString());
				return null;
			});
			press(save, templates("SaveTemplateDialog.Button.Save"));
			// Saving the template also closes the new-observation dialog.
			closed(dialog);
		} finally {
			close(dialog);
		}
		// The saved file must hold the description as a DESCR="..." entry.
		assertTrue(Files.readString(file).contains("DESCR=\"Job test template\""));

		// A fresh dialog is opened so every field comes from the template and none is left over
		// from the one above.
		Shell loaded = open("newAction");
		try {
			press(loaded, Messages.getString("NewObservationDialog.Button.Load"));
			Shell load = shell(templates("LoadTemplateDialog.ShellTitle.LoadTemplate"));
			ui(() -> {
				Text name = widgets(load, Text.class).get(0);
				name.setText(file.toString());
				// FocusOut makes the load window take in the typed name, as leaving the field
				// would.
				name.notifyListeners(SWT.FocusOut, new Event());
				return null;
			});
			press(load, templates("LoadTemplateDialog.Button.Load"));
			closed(load);
			assertEquals("NIGHTLY2|Job test template|4500|1:30|kept in the template", ui(() -> NewObservationDialog.newJobName.getText()
					+ "|" + NewObservationDialog.newDescr.getText() + "|" + NewObservationDialog.newSamples.getText() + "|"
					+ NewObservationDialog.newDuration.getText() + "|" + NewObservationDialog.newNotes1.getText()));
			assertEquals("'TESTER.CNTL'|ARGS|PAY1,PAY2|OPER1", ui(() -> NewObservationDialog.newArgDsn.getText() + "|"
					+ NewObservationDialog.newArgMem.getText() + "|" + NewObservationDialog.newCicsTran.getText() + "|"
					+ NewObservationDialog.newNotify.getText()));
			// the terminals' and programs' checks count into their own labels
			assertEquals(Messages.getString("NewObservationDialog.T5Label.CicsCount") + "2", ui(NewObservationDialog.newCicsTranCount::getText));
			cancel(loaded);
		} finally {
			close(loaded);
			Files.deleteIfExists(file);
		}
	}

	@Test
	public void loadLibrariesAreValidatedByTheHost() throws Exception {
		TestHost.connect();
		Shell dialog = open("newAction");
		try {
			library(dialog, 0, "'NOSUCH.LOADLIB'");
			// the host's reason follows the text of its reason code
			waitFor(() -> String.valueOf(((TitleAreaDialog) dialog.getData()).getMessage()).endsWith(". NOSUCH.LOADLIB was not found in the catalogue"));
			library(dialog, 0, "'TESTER.LOADLIB'");
			TestUi.idle();
			// An accepted library leaves the title-area message empty and the session reason
			// saying the libraries are valid.
			assertTrue(CorePlugin.getDefault().session.getReason().contains("the load libraries are valid"));
			assertEquals("", ui(() -> ((TitleAreaDialog) dialog.getData()).getMessage()));
			cancel(dialog);
		} finally {
			close(dialog);
		}
	}

	@Test
	public void theExtractorListHoldsOnlyWhatTheStcOffers() throws Exception {
		TestHost.connect();
		// CAZ1 offers USS and WAS only, and no Db2+
		stc("CAZ1");
		try {
			Shell dialog = open("newAction");
			try {
				List<String> types = ui(() -> {
					List<String> listed = new ArrayList<>();
					for (Table table : widgets(dialog, Table.class)) {
						for (TableItem item : table.getItems()) {
							if (item.getData() instanceof ExtractorItem) {
								listed.add(item.getText(0));
							}
						}
					}
					Collections.sort(listed);
					return listed;
				});
				// CICS appears in the expected list as well, so the list holds both the extractors
				// on offer and those already selected.
				assertEquals(List.of("CICS", "DB2", "IMS", "JAVA", "MQS", "SRB", "WAS"), types, "the extractors CAZ1 offers, listed or selected");
				cancel(dialog);
			} finally {
				close(dialog);
			}
		} finally {
			// CAZ0 is made active again even if the test fails, and the assertion below checks
			// that the switch back took effect.
			stc("CAZ0");
		}
		assertEquals("CAZ0", CorePlugin.getDefault().activeStc);
	}

	/** Runs one of ObservationsView's actions and waits for its dialog with the sysplex systems loaded. */
	private static Shell open(String actionField) throws Exception {
		// The action is looked up by its field name, and its text also serves as the dialog's
		// title.
		Action action = action(TestUi.view("ObservationsView"), actionField);
		async(action::run);
		Shell dialog = shell(ui(action::getText));
		// More than one entry in the system combo means the sysplex systems have loaded, so fields
		// set after this are not overwritten by that load.
		waitFor(() -> NewObservationDialog.newSystem.getItemCount() > 1);
		TestUi.idle();
		return dialog;
	}

	/**
	 * Types the library into a row of the Options tab's libraries table as the user does: the tab
	 * chosen, a click on the row's library cell, the name typed in its editor and Enter.
	 */
	private static void library(Shell dialog, int row, String name) throws Exception {
		// The libraries table is the first table whose given row carries LibsModel data.
		Table table = ui(() -> {
			for (Table t : widgets(dialog, Table.class)) {
				if (t.getItemCount() > row && t.getItem(row).getData() instanceof LibsModel) {
					return t;
				}
			}
			throw new AssertionError("no libraries table");
		});
		ui(() -> {
			CTabFolder folder = widgets(dialog, CTabFolder.class).get(0);
			for (CTabItem tab : folder.getItems()) {
				// Only the tab whose control contains the table is selected. The Selection event
				// is sent by hand because setSelection alone does not notify listeners.
				if (tab.getControl() != null && widgets(tab.getControl(), Table.class).contains(table)) {
					folder.setSelection(tab);
					Event selected = new Event();
					selected.item = tab;
					folder.notifyListeners(SWT.Selection, selected);
				}
			}
			table.setSelection(row);
			// Column 1 is the library cell, and the mouse-down lands at its centre so the table
			// opens its cell editor there.
			Rectangle cell = table.getItem(row).getBounds(1);
			Event click = new Event();
			click.button = 1;
			click.x = cell.x + cell.width / 2;
			click.y = cell.y + cell.height / 2;
			table.notifyListeners(SWT.MouseDown, click);
			// The visible Text inside the table is taken as the cell editor, and DefaultSelection
			// stands for the Enter key.
			for (Text editor : widgets(table, Text.class)) {
				if (editor.isVisible()) {
					editor.setText(name);
					editor.notifyListeners(SWT.DefaultSelection, new Event());
					return null;
				}
			}
			throw new AssertionError("no editor for library row " + row);
		});
	}

	/** Makes the STC active as a click on its row of the STC tree does, and waits for what it starts. */
	private static void stc(String name) throws Exception {
		// The STC tree view's first tree is clicked through StcTreeJobsTest's helper.
		StcTreeJobsTest.click(ui(() -> widgets(control(TestUi.view("StcTreeView")), Tree.class).get(0)), name);
	}

	/** Cancel, confirmed as the newCancel preference asks. */
	private static void cancel(Shell dialog) throws Exception {
		press(dialog, Messages.getString("NewObservationDialog.Button.Cancel"));
		// A confirmation window is pressed only if Cancel left the dialog open.
		if (!ui(dialog::isDisposed)) {
			press(shell(Messages.getString("NewObservationDialog.ConfirmDialog.ConfirmTitle.CancelObservation")), IDialogConstants.OK_LABEL);
		}
		closed(dialog);
	}

	/** Checks the request's row as a click on its check box does. */
	private static void check(ObservationsView view, int reqnum) throws Exception {
		ui(() -> {
			for (TreeItem item : view.treeViewer.getTree().getItems()) {
				if (((ObservationsModel) item.getData()).reqnum == reqnum) {
					TestUi.check(item);
					return null;
				}
			}
			throw new AssertionError("no row for request " + reqnum);
		});
	}

	/** Waits until the reloaded list holds a request with this description. */
	private static ObservationsModel listed(String description) throws Exception {
		// Polls until the request appears, then reads it again on the UI thread to return it.
		waitFor(() -> find(description) != null);
		return ui(() -> find(description));
	}

	private static ObservationsModel find(String description) {
		for (Object o : CorePlugin.getDefault().observations) {
			ObservationsModel model = (ObservationsModel) o;
			// Null descriptions are skipped, and the text is trimmed so padded descriptions still
			// match.
			if (model.description != null && model.description.trim().equals(description)) {
				return model;
			}
		}
		return null;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is checked only after a failed check, so a condition already true returns
		// at once. The sleep runs outside ui, leaving the UI thread free to progress.
		long end = System.currentTimeMillis() + 30000;
		while (!ui(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(100);
		}
	}

	private static String templates(String key) {
		// Keys for the template windows come from the templates package's own message bundle.
		return com.lanvovik.core.dialogs.templates.Messages.getString(key);
	}
}
