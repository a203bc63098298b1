/*
 * Checks the program's start state, marked @Order(1), before any connection. It checks the
 * perspective id and that each of its six views exists. It also checks that the data source
 * preference is "local" and that three views' trees and the properties table are empty. It then
 * gathers every text the main window shows and fails if one holds the "!key!" marker of a message
 * missing from the bundles.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.page;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lanvovik.core.CorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Start the program: the perspective and its views, in their state before any connection. */
@Order(1)
public class PerspectiveTest {

	@Test
	public void theWindowOpensWithThePerspectiveAndItsViewsInLocalMode() throws Exception {
		IWorkbenchPage page = page();
		assertEquals("com.lanvovik.core.Perspective", ui(() -> page.getPerspective().getId()));
		for (String name : new String[] { "StcTreeView", "ObservationsView", "ObservationView", "ReportsView", "StcPropertiesView", "HostPropertiesView" }) {
			assertNotNull(ui(() -> page.findView("com.lanvovik.core." + name)), name);
		}
		// Read from the preference store, not from any widget.
		assertEquals("local", CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
		for (String name : new String[] { "StcTreeView", "ObservationsView", "ReportsView" }) {
			IViewPart view = view(name);
			assertEquals(0, (int) ui(() -> widgets(control(view), Tree.class).get(0).getItemCount()), name);
		}
		IViewPart properties = view("StcPropertiesView");
		assertEquals(0, (int) ui(() -> widgets(control(properties), Table.class).get(0).getItemCount()));
		// Every text shown comes from the bundles: no "!key!" of a missing message.
		List<String> texts = ui(() -> {
			List<String> all = new ArrayList<>();
			Shell window = page.getWorkbenchWindow().getShell();
			for (Widget widget : widgets(window, Widget.class)) {
				try {
					// Reflection reaches getText on any widget class that has one; the others
					// throw NoSuchMethodException and are skipped, and a null text is added as
					// "null".
					all.add(String.valueOf(widget.getClass().getMethod("getText").invoke(widget)));
				} catch (NoSuchMethodException e) {
					// a widget without a text
				}
			}
			// Column headers are read separately from each table and tree.
			for (Table table : widgets(window, Table.class)) {
				for (Item column : table.getColumns()) {
					all.add(column.getText());
				}
			}
			for (Tree tree : widgets(window, Tree.class)) {
				for (Item column : tree.getColumns()) {
					all.add(column.getText());
				}
			}
			// The menu bar is walked down through every submenu.
			menuTexts(window.getMenuBar(), all);
			return all;
		});
		// Matches any text holding "!" then a dotted key then "!"; (?s) lets the match span line
		// breaks.
		assertFalse(texts.stream().anyMatch(text -> text.matches("(?s).*![A-Za-z0-9]+\\.[A-Za-z0-9.]+!.*")), texts.toString());
	}

	/**
	 * Adds each item's text and recurses into its submenu; a null menu throws, so the window needs
	 * a menu bar.
	 */
	private static void menuTexts(Menu menu, List<String> texts) {
		for (MenuItem item : menu.getItems()) {
			texts.add(item.getText());
			if (item.getMenu() != null) {
				menuTexts(item.getMenu(), texts);
			}
		}
	}
}
