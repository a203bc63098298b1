/*
 * Drives the STC tree view as a user would and checks how it affects the other views. Selecting an
 * STC sets CorePlugin.activeStc and refills the observations and STC properties views. The tree's
 * context menu stores the default STC in the connection's preference node and marks that row.
 * Selecting the system row switches the STC properties view to host properties and rebuilds the
 * host table. click and menu queue widget events on the display thread, then wait with idle for
 * the jobs those events start, and rows reads the views' texts for the assertions.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.views.Messages;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;

/** Browse STCs: the STC tree picks the active STC, its default, and feeds the properties views. */
public class StcTreeJobsTest {

	@Test
	public void selectingAnStcOrItsSystemReloadsTheViewsAndTheDefaultIsKept() throws Exception {
		TestHost.connect();
		Tree stcs = ui(() -> widgets(control(view("StcTreeView")), Tree.class).get(0));
		// Kept so the check after the system click can show that this row was disposed, meaning
		// the host table was rebuilt rather than updated in place.
		TableItem hostRow = ui(() -> widgets(control(view("HostPropertiesView")), Table.class).get(0).getItem(0));
		// an STC the host no longer runs: its cached data is left from an earlier session
		File cached = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getProductFolder(), TestHost.CONNECTION);
		// A CAZ9 folder holding a copy of CAZ0's properties file gives the tree a cached STC that
		// the host does not report, so it shows only while showInactiveStcs is true.
		Path inactive = Files.createDirectories(cached.toPath().resolve("CAZ9"));
		Files.copy(cached.toPath().resolve("CAZ0/GETSTCPROPERTIES.txt"), inactive.resolve("GETSTCPROPERTIES.txt"));
		CorePlugin.getDefault().getPreferenceStore().setValue("showInactiveStcs", true);
		try {
			click(stcs, "CAZ1");
			assertEquals("CAZ1", CorePlugin.getDefault().activeStc);
			assertTrue(rows(view("ObservationsView")).contains("00021 Java application"));
			assertTrue(rows(view("StcPropertiesView")).contains("CAZ.CAZ1"));
			assertTrue(rows(view("StcTreeView")).contains("CAZ9"), "the inactive STC is listed");

			menu(stcs, Messages.getString("StcTreeView.Action.DefaultStc"));
			// Reads the stored default straight from the connections/standin node; the empty
			// fallback makes a missing key fail the assertion.
			assertEquals("CAZ1", InstanceScope.INSTANCE.getNode(CorePlugin.PLUGIN_ID).node("connections/" + TestHost.CONNECTION).get("DEFAULT_STC", ""));
			assertTrue(rows(view("StcTreeView")).contains("CAZ1 (" + Messages.getString("StcTreeView.Label.Stc.Default") + ")"));

			click(stcs, "Stand-in");
			IViewPart stcprops = view("StcPropertiesView");
			assertEquals(Messages.getString("StcPropertiesView.PartName.HostPropertiesView"), ui(stcprops::getTitle));
			assertTrue(rows(stcprops).contains("Stand-in"));
			assertTrue(ui(hostRow::isDisposed), "the host properties are shown anew");
			assertTrue(rows(view("HostPropertiesView")).contains("SYS1"));
		} finally {
			CorePlugin.getDefault().getPreferenceStore().setValue("showInactiveStcs", false);
			Files.delete(inactive.resolve("GETSTCPROPERTIES.txt"));
			Files.delete(inactive);
			click(stcs, "CAZ0");
			menu(stcs, Messages.getString("StcTreeView.Action.DefaultStc"));
		}
		assertEquals("CAZ0", CorePlugin.getDefault().activeStc);
		assertFalse(rows(view("StcTreeView")).contains("CAZ9"));
	}

	/** Clicks the tree row whose text starts with the given text, as a user does, and waits for what it starts. */
	static void click(Tree tree, String text) throws Exception {
		// Queued with async, not ui, so that a handler opening a modal dialog cannot block the
		// test thread; idle then waits for the work it starts.
		async(() -> {
			for (TreeItem system : tree.getItems()) {
				for (TreeItem item : system.getText().startsWith(text) ? new TreeItem[] { system } : system.getItems()) {
					if (item.getText().startsWith(text)) {
						tree.setSelection(item);
						Event e = new Event();
						e.item = item;
						// setSelection fires no event in SWT, so Selection is sent by hand, with
						// e.item set for listeners that read it.
						tree.notifyListeners(SWT.Selection, e);
						return;
					}
				}
			}
			throw new AssertionError("no row " + text);
		});
		idle();
	}

	/** Picks the entry of the control's context menu whose label starts with the given text. */
	private static void menu(Tree tree, String label) throws Exception {
		async(() -> {
			Menu menu = tree.getMenu();
			// Show lets the menu's listeners fill in their entries before they are searched.
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems()) {
				if (item.getText().replace("&", "").startsWith(label)) {
					item.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new AssertionError("no menu entry " + label);
		});
		idle();
	}

	/** The text of every row of the view's trees and tables, cells joined by blanks. */
	private static List<String> rows(IViewPart view) throws Exception {
		return ui(() -> {
			List<String> rows = new ArrayList<>();
			for (Table table : widgets(control(view), Table.class)) {
				for (TableItem item : table.getItems()) {
					// Only column 1 of each table row is collected.
					rows.add(item.getText(1));
				}
			}
			for (Tree tree : widgets(control(view), Tree.class)) {
				List<TreeItem> items = new ArrayList<>(List.of(tree.getItems()));
				// Breadth-first walk: each item's children are appended to the list being
				// iterated, and the bound is re-read on every pass, so every level is reached.
				for (int i = 0; i < items.size(); i++) {
					items.addAll(List.of(items.get(i).getItems()));
					rows.add(items.get(i).getText() + (tree.getColumnCount() > 3 ? " " + items.get(i).getText(3) : ""));
				}
			}
			return rows;
		});
	}
}
