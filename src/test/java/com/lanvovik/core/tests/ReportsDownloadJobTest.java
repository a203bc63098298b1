/*
 * Walks through downloading and listing a request's reports the way a user does: check the
 * observation, pick Download reports, then open reports from ReportsView. The observation is found
 * by description in ObservationsView, and its request number gives the folder the download must
 * fill. Deleting C07-base.txt first makes the file's presence prove that this download wrote it.
 * The same test then checks ReportsView's row shading, opens C07 by double-click and C09 by check
 * and View, and reads the opened view's header and body.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.page;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.models.ReportsModel;
import com.lanvovik.core.views.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.junit.jupiter.api.Test;

/**
 * The reports of a checked observation are downloaded from its context menu and listed in
 * ReportsView; a report opens in ReportTextView on a double-click, checked ones with View.
 */
public class ReportsDownloadJobTest {

	@Test
	public void downloadedReportsAreListedAndOpenFromTheList() throws Exception {
		TestHost.connect();
		Tree observations = ui(() -> widgets(control(view("ObservationsView")), Tree.class).get(0));
		// find searches at any depth, and the trimmed description must equal the key exactly.
		TreeItem payroll = ui(() -> find(observations.getItems(), "Payroll month end"));
		assertNotNull(payroll, "request 11 is listed");
		int reqnum = ui(() -> ((ObservationsModel) payroll.getData()).reqnum);
		File folder = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder(),
				TestHost.CONNECTION + File.separator + CorePlugin.getDefault().activeStc + File.separator + reqnum + File.separator + Platform.getNL());
		// Deleted first so that the isFile check below can only pass if this download wrote the
		// file.
		new File(folder, "C07-base.txt").delete();
		IViewPart reportsView = view("ReportsView");

		// check its box, then pick Download reports from the context menu
		async(() -> {
			payroll.setChecked(true);
			Event check = new Event();
			check.item = payroll;
			// detail CHECK marks the event as a checkbox toggle, as SWT sends when the box is
			// clicked, rather than a row selection.
			check.detail = SWT.CHECK;
			observations.notifyListeners(SWT.Selection, check);
			Menu menu = observations.getMenu();
			// The Show event gives the menu's listeners their chance to fill in items before the
			// search; Hide afterwards ends the menu as closing it would.
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems()) {
				// Matched with startsWith, so any item whose text begins with the label is run.
				if (item.getText().startsWith(Messages.getString("ObservationsView.Action.DownloadReports"))) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
			menu.notifyListeners(SWT.Hide, new Event());
		});
		idle();
		assertTrue(new File(folder, "C07-base.txt").isFile(), "the reports are written under the request's folder");
		// The plugin's selobservations must be empty after the download, since the checks are
		// cleared.
		assertTrue(CorePlugin.getDefault().selobservations.isEmpty(), "the checks are cleared after the download");

		// ReportsView lists the categories with their reports for the selected observation
		Tree reports = ui(() -> widgets(control(reportsView), Tree.class).get(0));
		// texts flattens the tree depth-first, so category rows and report rows can be looked for
		// in one list.
		List<String> rows = ui(() -> texts(reports.getItems()));
		assertTrue(rows.contains("C - CPU usage") && rows.contains("C07 - CPU usage by module"), rows.toString());
		// the rows alternate their shading, and a row drawn again keeps its colour
		ReportReadingJobsTest.run(reportsView, "expandAllAction");
		// The first category and its first report must differ in background; updating the
		// category's element through the viewer must leave its own colour unchanged.
		Color shade = ui(() -> reports.getItem(0).getBackground(0));
		assertNotEquals(shade, ui(() -> reports.getItem(0).getItem(0).getBackground(0)));
		TreeViewer viewer = (TreeViewer) TestUi.field(reportsView, "viewer");
		ui(() -> { viewer.update(reports.getItem(0).getData(), null); return null; });
		assertEquals(shade, ui(() -> reports.getItem(0).getBackground(0)));

		// C07 opens on a double-click; C09 is checked and opened with View, which clears the checks
		TreeItem c07 = ui(() -> find(reports.getItems(), "C07"));
		TreeItem c09 = ui(() -> find(reports.getItems(), "C09"));
		async(() -> {
			reports.setSelection(c07);
			Event doubleClick = new Event();
			doubleClick.item = c07;
			reports.notifyListeners(SWT.DefaultSelection, doubleClick);
			c09.setChecked(true);
			Event check = new Event();
			check.item = c09;
			check.detail = SWT.CHECK;
			reports.notifyListeners(SWT.Selection, check);
			for (IContributionItem item : reportsView.getViewSite().getActionBars().getToolBarManager().getItems()) {
				if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction().getText()
						.equals(com.lanvovik.core.views.reports.Messages.getString("ReportsView.Action.ViewReport"))) {
					((ActionContributionItem) item).getAction().run();
				}
			}
		});
		idle();
		String stc = CorePlugin.getDefault().activeStc;
		// Views are found by the ReportTextView id and the secondary id stc|request|report; null
		// means the report did not open.
		IViewReference text = ui(() -> page().findViewReference("com.lanvovik.core.ReportTextView", stc + "|" + reqnum + "|C07"));
		IViewReference text2 = ui(() -> page().findViewReference("com.lanvovik.core.ReportTextView", stc + "|" + reqnum + "|C09"));
		try {
			assertTrue(!ui(c09::getChecked), "View clears the checks");
			assertNotNull(text, "the report opens in its own view");
			assertNotNull(text2, "the checked report opens in its own view");
			List<StyledText> shown = ui(() -> widgets(control(text.getView(false)), StyledText.class));
			String header = ui(() -> shown.get(0).getText());
			String body = ui(() -> shown.get(1).getText());
			// %05d pads the request number to five digits, so request 11 shows as "Request 00011".
			assertTrue(header.contains("Payroll month end") && header.contains(String.format("Request %05d", reqnum)), header);
			assertTrue(body.contains("PAYCALC") && body.contains("SYSTEM"), body);
			// The arrow appears only on lines below the first level, so its absence shows those
			// lines stay closed.
			assertEquals(-1, body.indexOf('\u2192'), "the report opens with its lines under the first level closed");
		} finally {
			ui(() -> {
				// Either reference may be null when an assertion failed first, so each is checked
				// before hiding.
				for (IViewReference opened : new IViewReference[] { text, text2 }) {
					if (opened != null) {
						page().hideView(opened);
					}
				}
				return null;
			});
		}
	}

	/** The item whose model is this observation or report (by description or report id), at any depth. */
	private static TreeItem find(TreeItem[] items, String key) {
		// Depth-first: a node is compared before its children, so the first match in pre-order
		// wins; observations match on the trimmed description, reports on the report id, and null
		// comes back when nothing matches.
		for (TreeItem item : items) {
			Object data = item.getData();
			if (data instanceof ObservationsModel && key.equals(((ObservationsModel) data).description.trim())
					|| data instanceof ReportsModel && key.equals(((ReportsModel) data).reportid)) {
				return item;
			}
			TreeItem found = find(item.getItems(), key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<String> texts(TreeItem[] items) {
		List<String> texts = new ArrayList<>();
		// Each parent's text comes before all of its descendants' texts.
		for (TreeItem item : items) {
			texts.add(item.getText());
			texts.addAll(texts(item.getItems()));
		}
		return texts;
	}
}
