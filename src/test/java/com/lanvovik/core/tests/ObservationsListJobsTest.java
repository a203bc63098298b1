/*
 * Exercises the observations tree through its widgets. Tool bar buttons are found by their action
 * text and fired with a Selection event, while headers and rows receive hand-made Selection and
 * KeyDown events. After each posted event the test waits for idle, then reads the tree, the
 * plugin's selobs and selobservations fields, and other workbench views. pause and tool are
 * package visible; the search test reuses tool.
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
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.ObservationsFilterDialog;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.views.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;

/** The observations list: refresh, sort, filter, expand and collapse, checks, and the detail it drives. */
public class ObservationsListJobsTest {

	@Test
	public void theListRefreshesSortsExpandsAndDrivesTheDetail() throws Exception {
		TestHost.connect();
		IViewPart list = view("ObservationsView");
		Tree tree = ui(() -> widgets(control(list), Tree.class).get(0));
		TreeItem before = ui(() -> tree.getItem(0));
		// Without the pause a refresh in the same second as the last load keeps the list, and the
		// old first row would not be disposed.
		pause();
		tool(list, Messages.getString("ObservationsView.Action.Refresh"));
		assertTrue(ui(before::isDisposed), "the list is built anew");

		// The fifth entry of the comma separated OBSLIST_COLTEXT is looked up among the header
		// texts; if no column has it, indexOf gives -1 and getColumn throws.
		TreeColumn jobname = ui(() -> tree.getColumn(List.of(tree.getColumns()).stream().map(TreeColumn::getText).toList().indexOf(CorePlugin.getDefault().constants.OBSLIST_COLTEXT.split(",")[4])));
		int[] directions = new int[2];
		for (int i = 0; i < 2; i++) {
			// Two clicks on one header: the first makes it the sort column, the second must
			// reverse the direction, which assertNotEquals checks after the loop.
			async(() -> jobname.notifyListeners(SWT.Selection, new Event()));
			idle();
			assertEquals(jobname, ui(tree::getSortColumn));
			directions[i] = ui(tree::getSortDirection);
			List<String> jobs = ui(() -> List.of(tree.getItems()).stream().map(item -> ((ObservationsModel) item.getData()).jobname).toList());
			List<String> sorted = new ArrayList<>(jobs);
			// Ascending for SWT.UP, descending otherwise, ignoring case: job names "b", "A", "c"
			// sorted up are expected as "A", "b", "c".
			sorted.sort(directions[i] == SWT.UP ? String.CASE_INSENSITIVE_ORDER : String.CASE_INSENSITIVE_ORDER.reversed());
			assertEquals(sorted, jobs);
		}
		assertNotEquals(directions[0], directions[1]);

		tool(list, Messages.getString("ObservationsView.Action.ExpandAll"));
		// The first child of request 11 is clicked; the detail check below expects it to be
		// request 12.
		TreeItem sub = ui(() -> row(tree, 11).getItem(0));
		assertTrue(ui(() -> row(tree, 11).getExpanded()));
		// A plain selection click, not a box click, must set selobs and retitle the detail view.
		click(tree, false, sub);
		assertEquals(12, CorePlugin.getDefault().selobs.reqnum);
		IViewPart detail = ui(() -> page().findView("com.lanvovik.core.ObservationView"));
		assertTrue(ui(detail::getTitle).contains(CorePlugin.getDefault().constants.reqdecfmt.format(12)), ui(detail::getTitle));
		tool(list, Messages.getString("ObservationsView.Action.CollapseAll"));
		assertFalse(ui(() -> row(tree, 11).getExpanded()));

		// the list taking the focus leaves a closed reports view closed
		ui(() -> { page().hideView(page().findView("com.lanvovik.core.ReportsView")); page().activate(page().findView("com.lanvovik.core.StcTreeView")); page().activate(list); return null; });
		idle();
		try {
			assertNull(ui(() -> page().findView("com.lanvovik.core.ReportsView")));
		} finally {
			view("ReportsView");
			view("ObservationsView");
		}
	}

	@Test
	public void theFilterTakesOwnerAndJobNamePatterns() throws Exception {
		TestHost.connect();
		IViewPart list = view("ObservationsView");
		tool(list, Messages.getString("ObservationsView.Action.Filter"));
		Shell shell = shell(com.lanvovik.core.dialogs.Messages.getString("ObservationsFilterDialog.ShellTitle"));
		try {
			ObservationsFilterDialog dialog = ui(() -> (ObservationsFilterDialog) shell.getData());
			// validateInput gives 0 for an accepted pattern and its own code for each refusal;
			// these eight inputs pin the codes: three pass, the other five give 1 to 5 in order.
			assertArrayEquals(new int[] { 0, 0, 0, 1, 2, 3, 4, 5 }, ui(() -> new int[] { dialog.validateInput("*"), dialog.validateInput("PAY%"), dialog.validateInput("OTHER*"),
					dialog.validateInput(""), dialog.validateInput("123"), dialog.validateInput("A$-"), dialog.validateInput("AB*C"), dialog.validateInput("P%Y*") }));
			// Only editable fields are kept; the first takes the owner pattern, the second the job
			// name pattern.
			List<Text> fields = ui(() -> widgets(shell, Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).toList());
			ui(() -> { fields.get(0).setText("AB*C"); return null; });
			press(shell, com.lanvovik.core.dialogs.Messages.getString("ObservationsFilterDialog.Button.Text.Ok"));
			// After "AB*C" the dialog stays open and shows the message keyed
			// OwnedByInvalidPatternLastChar.
			assertEquals(com.lanvovik.core.dialogs.Messages.getString("ObservationsFilterDialog.errorMessage.OwnedByInvalidPatternLastChar"), ui(dialog::getErrorMessage));

			// The owner pattern is typed in lower case, yet the rows below must all be owned by
			// OTHERUSR.
			ui(() -> { fields.get(0).setText("other*"); fields.get(1).setText("*"); return null; });
			pause();
			press(shell, com.lanvovik.core.dialogs.Messages.getString("ObservationsFilterDialog.Button.Text.Ok"));
			closed(shell);
			idle();
			List<String> owners = ui(() -> List.of(widgets(control(list), Tree.class).get(0).getItems()).stream().map(i -> ((ObservationsModel) i.getData()).ownedby).toList());
			// allMatch passes on an empty list, so emptiness is checked first.
			assertFalse(owners.isEmpty());
			assertTrue(owners.stream().allMatch("OTHERUSR"::equals), owners.toString());
		} finally {
			ui(() -> { if (!shell.isDisposed()) shell.close(); return null; });
			// The owner filter is written straight to the store and the list refreshed after a
			// pause, so later tests see every owner again.
			CorePlugin.getDefault().getPreferenceStore().setValue("filterOwnedby", "*");
			pause();
			tool(list, Messages.getString("ObservationsView.Action.Refresh"));
		}
	}

	@Test
	public void rowsAreCheckedByTheirBoxAndBySelectingWithShiftOrCtrl() throws Exception {
		TestHost.connect();
		IViewPart list = view("ObservationsView");
		Tree tree = ui(() -> widgets(control(list), Tree.class).get(0));
		tool(list, Messages.getString("ObservationsView.Action.ClearSelections"));
		// Each of these requests must be a top-level row, or row throws.
		TreeItem[] rows = ui(() -> new TreeItem[] { row(tree, 13), row(tree, 14), row(tree, 15), row(tree, 16) });
		try {
			click(tree, true, rows[3]);
			assertEquals(List.of(16), checked(tree));

			// With Shift down, selecting 15, 14 and 13 (13 last) must leave just those three
			// checked, so 16 drops out.
			key(tree, SWT.SHIFT);
			click(tree, false, rows[2], rows[1], rows[0]);
			assertEquals(List.of(13, 14, 15), checked(tree));

			// With Ctrl down, selecting 13 and 16 must leave exactly those two checked.
			key(tree, SWT.CTRL);
			click(tree, false, rows[0], rows[3]);
			assertEquals(List.of(13, 16), checked(tree));

			// A later selection of 14 alone must not change the checks.
			click(tree, false, rows[1]);
			assertEquals(List.of(13, 16), checked(tree));
		} finally {
			tool(list, Messages.getString("ObservationsView.Action.ClearSelections"));
		}
	}

	/**
	 * A user's pause: the program reloads a list at most once a second (it keeps a list loaded
	 * within the second, and tells the views of a reload by the time in seconds).
	 */
	static void pause() throws InterruptedException {
		// 1100 ms rather than 1000, so the next reload falls in a later whole second even when the
		// sleep runs short of the clock.
		Thread.sleep(1100);
	}

	/** The top-level row of this request. */
	private static TreeItem row(Tree tree, int reqnum) {
		// Only top-level items are searched; a nested request is not found here.
		for (TreeItem item : tree.getItems()) {
			if (((ObservationsModel) item.getData()).reqnum == reqnum) {
				return item;
			}
		}
		throw new AssertionError("no request " + reqnum);
	}

	/** The checked requests, as the view keeps them, after checking that the boxes show the same. */
	private static List<Integer> checked(Tree tree) throws Exception {
		return ui(() -> {
			// Both lists are sorted so order does not count; the assertion also proves the boxes
			// and selobservations agree.
			List<Integer> boxes = List.of(tree.getItems()).stream().filter(TreeItem::getChecked).map(i -> ((ObservationsModel) i.getData()).reqnum).sorted().toList();
			assertEquals(boxes, CorePlugin.getDefault().selobservations.stream().map(o -> o.reqnum).sorted().toList());
			return boxes;
		});
	}

	/** A click that leaves these rows selected (the last one clicked), or a click on the box of the first row. */
	private static void click(Tree tree, boolean box, TreeItem... rows) throws Exception {
		async(() -> {
			Event e = new Event();
			// The event's item is the last row, where the click lands; a box click toggles only
			// rows[0], so pass one row for it.
			e.item = rows[rows.length - 1];
			if (box) {
				// The box is flipped before listeners hear of it, with detail SWT.CHECK telling
				// them it was the box.
				rows[0].setChecked(!rows[0].getChecked());
				e.detail = SWT.CHECK;
			} else {
				tree.setSelection(rows);
			}
			tree.notifyListeners(SWT.Selection, e);
		});
		idle();
	}

	/** The key is pressed in the tree; the click that follows is made with it held. */
	private static void key(Tree tree, int keyCode) throws Exception {
		ui(() -> {
			Event e = new Event();
			e.keyCode = keyCode;
			// Only KeyDown is sent here; no KeyUp follows.
			tree.notifyListeners(SWT.KeyDown, e);
			return null;
		});
	}

	/** Clicks the view's tool bar button for this action. */
	static void tool(IViewPart view, String label) throws Exception {
		Widget button = ui(() -> {
			// Only ActionContributionItems count, matched by their exact action text; a missing
			// label fails the test.
			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
				if (item instanceof ActionContributionItem && label.equals(((ActionContributionItem) item).getAction().getText())) {
					return ((ActionContributionItem) item).getWidget();
				}
			}
			throw new AssertionError("no tool " + label);
		});
		// The Selection goes to the tool item's widget, as a click would send it, and idle waits
		// for what it starts.
		async(() -> button.notifyListeners(SWT.Selection, new Event()));
		idle();
	}
}
