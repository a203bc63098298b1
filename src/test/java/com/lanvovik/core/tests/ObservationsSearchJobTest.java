/*
 * Follows a search from the list's Search tool button through the search dialog into the results
 * view and back to the list's selection. search opens the dialog only when no shell has its title,
 * so the call after a refused search reuses the dialog still open. listSelection reads the list
 * view's selection provider and formats the number as the first column shows it. Each test hides
 * the results view in finally.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.page;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.Messages;
import com.lanvovik.core.models.ObservationsModel;

import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart2;
import org.junit.jupiter.api.Test;

/** Search observations: the Search dialog fills the search view, whose rows select requests in the list. */
public class ObservationsSearchJobTest {

	@Test
	public void aSearchListsTheMatchesAndPickingOneSelectsItInTheList() throws Exception {
		TestHost.connect();
		// Searching job names for "payroll" must list 13 and 11, and the first result must become
		// the list's selection.
		search("payroll", Messages.getString("ObservationsSearchDialog.JobName"));
		try {
			IViewPart found = ui(() -> page().findView("com.lanvovik.core.ObservationsSearchView"));
			Table results = ui(() -> widgets(control(found), Table.class).get(0));
			List<String> reqnums = ui(() -> List.of(results.getItems()).stream().map(i -> i.getText(0)).toList());
			// Numbers are compared as the results column shows them, with leading zeros.
			assertTrue(reqnums.containsAll(List.of("00013", "00011")), reqnums.toString());
			assertEquals(ui(() -> results.getItem(0).getText(0)), listSelection());

			// The results view is made active before its row is picked, as a click on it would
			// make it.
			ui(() -> { page().activate(found); return null; });
			async(() -> {
				// get() fails the test when 00011 is not among the results.
				TableItem row = List.of(results.getItems()).stream().filter(i -> i.getText(0).equals("00011")).findFirst().get();
				results.setSelection(row);
				Event e = new Event();
				e.item = row;
				results.notifyListeners(SWT.Selection, e);
			});
			idle();
			assertEquals("00011", listSelection());
		} finally {
			ui(() -> { page().hideView(page().findView("com.lanvovik.core.ObservationsSearchView")); return null; });
		}
	}

	@Test
	public void aSearchNeedsACriterionAndMayFindNothing() throws Exception {
		TestHost.connect();
		String all = Messages.getString("ObservationsSearchDialog.All");
		// This first search sets a list selection that the later search finding nothing must leave
		// as it was.
		search("11", all);
		String selected = listSelection();
		// An empty text makes search skip waiting for the close: the dialog stays open with the
		// reqnum error, and the next search call fills it again.
		Shell shell = search("", null);
		try {
			assertEquals(Messages.getString("ObservationsSearchDialog.errorMessage.ReqnumCheck"), ui(() -> ((TitleAreaDialog) shell.getData()).getErrorMessage()));
			search("no such request", all);
			IViewPart found = ui(() -> page().findView("com.lanvovik.core.ObservationsSearchView"));
			assertEquals(0, (int) ui(() -> widgets(control(found), Table.class).get(0).getItemCount()));
			// The view's content description is expected to begin with the number of matches.
			assertTrue(ui(((IWorkbenchPart2) found)::getContentDescription).startsWith("0 "));
			assertEquals(selected, listSelection());

			// the DateTime search without its date range lists every dated request
			search("any", Messages.getString("ObservationsSearchDialog.DateTime"), "daterangeCheck");
			// Only observations with a reqdate are counted, read straight from the plugin's list.
			long dated = CorePlugin.getDefault().observations.stream().filter(o -> o.reqdate != null).count();
			assertEquals(dated, (long) ui(() -> widgets(control(found), Table.class).get(0).getItemCount()));
		} finally {
			ui(() -> { if (!shell.isDisposed()) shell.close(); page().hideView(page().findView("com.lanvovik.core.ObservationsSearchView")); return null; });
		}
	}

	/**
	 * Opens the search dialog from the list's tool bar (unless it is open), fills it, turns the
	 * check boxes held in the named fields over and presses OK;
	 * returns the dialog's window, closed if the search ran.
	 */
	private static Shell search(String text, String searchFor, String... checks) throws Exception {
		String title = Messages.getString("ObservationsSearchDialog.ShellTitle");
		// Titles are compared exactly; an open search dialog is reused rather than a second one
		// opened.
		if (ui(() -> List.of(org.eclipse.swt.widgets.Display.getDefault().getShells()).stream().noneMatch(s -> s.getText().equals(title)))) {
			ObservationsListJobsTest.tool(view("ObservationsView"), com.lanvovik.core.views.Messages.getString("ObservationsView.Action.Search"));
		}
		Shell shell = shell(title);
		ui(() -> {
			// The first editable Text takes the search criterion.
			widgets(shell, Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).findFirst().get().setText(text);
			if (searchFor != null) {
				Combo combo = widgets(shell, Combo.class).get(0);
				// select sends no event, so Selection is fired by hand for the dialog to react; a
				// choice not in the Combo gives -1 and selects nothing.
				combo.select(combo.indexOf(searchFor));
				combo.notifyListeners(SWT.Selection, new Event());
			}
			return null;
		});
		for (String check : checks) {
			// the boxes lie in an expand bar, whose children GTK does not hand out
			Button box = (Button) TestUi.field(ui(shell::getData), check);
			async(() -> {
				// Each named box is flipped and told of it, as a click does.
				box.setSelection(!box.getSelection());
				box.notifyListeners(SWT.Selection, new Event());
			});
		}
		press(shell, Messages.getString("ObservationsSearchDialog.Button.Text.Ok"));
		// Only a non-empty text is expected to close the dialog.
		if (!text.isEmpty()) {
			closed(shell);
			idle();
		}
		return shell;
	}

	/** The request selected in the observations list, as its first column shows it. */
	private static String listSelection() throws Exception {
		return ui(() -> {
			// getFirstElement is null with nothing selected, and the cast and reqnum read then
			// throw.
			Object selected = ((IStructuredSelection) page().findView("com.lanvovik.core.ObservationsView").getViewSite().getSelectionProvider().getSelection()).getFirstElement();
			return CorePlugin.getDefault().constants.reqdecfmt.format(((ObservationsModel) selected).reqnum);
		});
	}
}
