/*
 * Drives an opened report through the UI the way a user would and checks the report's files on
 * disk after each step. Every test starts with open, which downloads request 11's reports, selects
 * the request in ObservationsView and double-clicks the report in ReportsView; reference then
 * finds the opened view by its secondary id. The active and base files are read back with lines,
 * so the checks on opening, closing and sorting look at the rewritten active file rather than at
 * the widget. Actions run on the display thread through async, and each step waits with idle
 * before its check; the first two tests hide their views in finally with closeReports.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.action;
import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.menu;
import static com.lanvovik.core.tests.TestUi.page;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.reports.ObservationReports;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.models.ReportsModel;
import com.lanvovik.core.views.reports.Messages;
import com.lanvovik.core.views.reports.ReportTextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewReference;
import org.junit.jupiter.api.Test;

/**
 * A report is read in its ReportTextView: its lines open and close, it is sorted, its links
 * open other reports, it is searched, copied, printed, saved, closed, and its local files deleted.
 * The helpers here drive the report views for the other report job tests too.
 */
public class ReportReadingJobsTest {

	/**
	 * Request whose reports every helper downloads, opens and reads; it is part of each opened
	 * view's secondary id and of each report file's path.
	 */
	static final int REQNUM = 11;

	@Test
	public void linksAndSortsRewriteTheActiveFile() throws Exception {
		ReportTextView c07 = open("C07");
		// C07-base0.txt holds the header and the first-level lines only, so its line count is the
		// length of the active file while every line is closed.
		int collapsed = lines("C07-base0.txt").size();
		try {
			assertEquals(collapsed, lines("C07-active.txt").size(), "a report opens with its first level only");
			// Clicks, with button 1, the link on the first body line holding "PAYCALC ", which
			// opens that line's children in the active file.
			click(c07, 1, "PAYCALC ", 1);
			List<String[]> expanded = lines("C07-active.txt");
			// Finds PAYCALC's row by its text column, column 5, which starts with a blank before
			// the name.
			int paycalc = 0;
			while (!expanded.get(paycalc)[5].startsWith(" PAYCALC ")) {
				paycalc++;
			}
			// Column 0 is the open or closed marker and column 1 the level: the opened line shows
			// "-" and the next two rows are its level-1 children.
			assertEquals(List.of("-", "1", "1"), List.of(expanded.get(paycalc)[0], expanded.get(paycalc + 1)[1], expanded.get(paycalc + 2)[1]), "a click opens the line");
			click(c07, 1, "PAYCALC ", 1);
			assertEquals(collapsed, lines("C07-active.txt").size(), "a second click closes it");

			// A right-click (button 3) on the Name heading in the header part; the heading's menu
			// entry then sorts the first-level lines, here into alphabetical order.
			click(c07, 0, "Name", 3);
			linkMenu(c07, 0, Messages.getString("ReportTextView.Action.SortBy") + "Name");
			assertEquals(List.of("DFHAIP", "DSNHLI", "PAYCALC", "PAYPRINT", "SYSTEM"), names(lines("C07-active.txt")), "sorted by name from the heading's menu");

			// Expand All brings the active file up to the full length of C07-base.txt, and
			// Collapse All back to the first-level length.
			run(c07, "expandAllAction");
			assertEquals(lines("C07-base.txt").size(), lines("C07-active.txt").size());
			run(c07, "collapseAllAction");
			assertEquals(collapsed, lines("C07-active.txt").size());

			// The "See also" link names another report; clicking it opens C09 in a view of its
			// own, which finally closes along with C07.
			click(c07, 1, "See also", 1);
			assertNotNull(reference("C09"), "the link to another report opens it");
		} finally {
			closeReports("C07", "C09");
		}
	}

	@Test
	public void findCopyPrintAndSave() throws Exception {
		ReportTextView c07 = open("C07");
		Path saved = Files.createTempDirectory("saved");
		File printed = new File(System.getProperty("user.dir"), "output.pdf");
		try {
			// The action is started with async so the test gets control back and can reach the
			// Find dialog's shell while it is open.
			async(action(c07, "findAction")::run);
			Shell find = shell(com.lanvovik.core.dialogs.reports.Messages.getString("FindTextDialog.ShellTitle"));
			ui(() -> {
				// The lower-case search text still selects "PAYPRINT" in the body, StyledText 1,
				// so the search ignores case.
				widgets(find, Text.class).get(0).setText("payprint");
				return null;
			});
			press(find, com.lanvovik.core.dialogs.reports.Messages.getString("FindTextDialog.Button.Text.FindNext"));
			press(find, com.lanvovik.core.dialogs.reports.Messages.getString("FindTextDialog.Button.Text.Cancel"));
			assertEquals("PAYPRINT", ui(() -> widgets(control(c07), StyledText.class).get(1).getSelectionText()));

			run(c07, "selectAllAction");
			run(c07, "copyAction");
			String copied = ui(() -> (String) new Clipboard(Display.getCurrent()).getContents(TextTransfer.getInstance()));
			// The copied text spans header and body: the request number as "Request 00011" and the
			// SYSTEM line.
			assertTrue(copied.contains("Request 00011") && copied.contains("SYSTEM"), copied);

			// printed to the file of the print dialog's "Print to File"
			printed.delete();
			async(action(c07, "printAction")::run);
			// Gives the print dialog three seconds to appear and take focus; xdotool then sends
			// Down and Alt+P to the focused window, and a nonzero exit fails the test.
			Thread.sleep(3000);
			assertEquals(0, new ProcessBuilder("xdotool", "key", "Down", "alt+p").inheritIO().start().waitFor());
			// Polls up to 100 times at 100 ms, about 10 seconds, for the file to get content;
			// File.length is 0 while the file does not exist, which is why it was deleted first.
			for (int i = 0; i < 100 && printed.length() == 0; i++) {
				Thread.sleep(100);
			}
			idle();
			// ISO-8859-1 maps every byte to one char, so the binary file reads without decoding
			// errors and the check is on its first four bytes.
			assertTrue(new String(Files.readAllBytes(printed.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

			// Saves twice through the same action, once per file name; the checks below expect
			// plain text with CRLF line ends in the .txt file and HTML in the .html file.
			for (String name : new String[] { "c07.txt", "c07.html" }) {
				async(action(c07, "saveAction")::run);
				chooseFile(Messages.getString("ReportTextView.Dialog.Text.SaveReport"), saved.resolve(name));
				idle();
			}
			String text = Files.readString(saved.resolve("c07.txt"));
			assertTrue(text.startsWith("C07:  CPU usage by module (") && text.contains("\r\n PAYPRINT "), text);
			String html = Files.readString(saved.resolve("c07.html"));
			assertTrue(html.contains("<html") && html.contains("PAYPRINT"), html);
		} finally {
			printed.delete();
			closeReports("C07");
		}
	}

	@Test
	public void closeCloseAllAndDeleteTheLocalReports() throws Exception {
		// Close Report closes only the view whose action runs.
		run(open("C07"), "disposeReportAction");
		assertNull(reference("C07"), "Close Report closes it");
		open("C07");
		// open returns the C09 view; its Close All Reports action must close C07 as well.
		run(open("C09"), "disposeReportsAction");
		assertNull(reference("C07"), "Close All Reports closes every report");
		assertNull(reference("C09"));

		open("C07");
		// Request 11 is checked in the observation tree before Reports > Delete reports is picked
		// from the tree's context menu; check walks the items, so it runs on the display thread
		// through ui.
		Tree observations = ui(() -> widgets(control(view("ObservationsView")), Tree.class).get(0));
		ui(() -> {
			check(observations.getItems(), REQNUM);
			return null;
		});
		menu(ui(observations::getMenu), com.lanvovik.core.views.Messages.getString("ObservationsView.Menu.Reports"),
				com.lanvovik.core.views.Messages.getString("ObservationsView.Action.DeleteReports"));
		idle();
		assertNull(reference("C07"), "deleting the reports closes them");
		// The deletion removes the files from disk as well as closing the views.
		assertFalse(file("C07-base.txt").exists(), "and deletes their files");
	}

	@Test
	public void deletingAChildsReportsLeavesTheParentsOwnReportsListed() throws Exception {
		open("C07");
		// Opening and closing C07 leaves request 11's files downloaded, so there is something for
		// the deletion below to leave in place.
		closeReports("C07");
		// Downloads request 12 the same way, so that it has reports of its own to delete.
		async(() -> new ObservationReports().getObsReports("PVML", List.of("12")));
		idle();
		Tree observations = ui(() -> widgets(control(view("ObservationsView")), Tree.class).get(0));
		ui(() -> {
			// Only request 12 is checked, so request 11's files and its ReportsView list must
			// survive the deletion.
			check(observations.getItems(), 12);
			return null;
		});
		menu(ui(observations::getMenu), com.lanvovik.core.views.Messages.getString("ObservationsView.Menu.Reports"),
				com.lanvovik.core.views.Messages.getString("ObservationsView.Action.DeleteReports"));
		idle();
		assertTrue(file("C07-base.txt").exists());
		Tree reports = select(REQNUM);
		assertTrue(ui(reports::getItemCount) > 0, "the parent's own reports are still listed");
	}

	/** Downloads the reports of request 11, lists them in ReportsView and opens this one with a double-click. */
	static ReportTextView open(String rptid) throws Exception {
		TestHost.connect();
		// The download runs on every call, also for a report that is already open or was just
		// closed.
		async(() -> new ObservationReports().getObsReports("PVML", List.of(REQNUM + "")));
		idle();
		Tree reports = select(REQNUM);
		// The report tree has two levels, categories and their reports; every item whose
		// ReportsModel has this report id is selected and sent DefaultSelection, the event a
		// double-click sends.
		async(() -> {
			for (TreeItem category : reports.getItems()) {
				for (TreeItem item : category.getItems()) {
					if (((ReportsModel) item.getData()).reportid.equals(rptid)) {
						reports.setSelection(item);
						Event doubleClick = new Event();
						doubleClick.item = item;
						reports.notifyListeners(SWT.DefaultSelection, doubleClick);
					}
				}
			}
		});
		idle();
		// The view is found by its secondary id; if none opened, the assertion fails with the
		// report id in its message.
		IViewReference opened = reference(rptid);
		assertNotNull(opened, rptid + " opens");
		return (ReportTextView) ui(() -> opened.getView(false));
	}

	/** Selects the observation, at any depth, as a click does, and hands back ReportsView's tree with every category open. */
	static Tree select(int reqnum) throws Exception {
		// Expand All first, so that nested observations have tree items the walk below can reach.
		run(view("ObservationsView"), "expandAllAction");
		Tree observations = ui(() -> widgets(control(view("ObservationsView")), Tree.class).get(0));
		async(() -> {
			// Breadth-first walk: the list grows as each item's children are appended, so the
			// index loop reaches every depth without recursion; every match is selected and sent a
			// Selection event as a click would.
			List<TreeItem> items = new ArrayList<>(List.of(observations.getItems()));
			for (int i = 0; i < items.size(); i++) {
				TreeItem item = items.get(i);
				items.addAll(List.of(item.getItems()));
				if (item.getData() instanceof ObservationsModel && ((ObservationsModel) item.getData()).reqnum == reqnum) {
					observations.setSelection(item);
					Event click = new Event();
					click.item = item;
					observations.notifyListeners(SWT.Selection, click);
				}
			}
		});
		idle();
		// ReportsView now lists the selected observation's reports; Expand All opens every
		// category so callers can reach the report items.
		run(view("ReportsView"), "expandAllAction");
		return ui(() -> widgets(control(view("ReportsView")), Tree.class).get(0));
	}

	static IViewReference reference(String rptid) throws Exception {
		// A report view's secondary id is activeStc|11|report id; findViewReference gives null
		// when no such view is open, which the close tests assert.
		return ui(() -> page().findViewReference(ReportTextView.ID, CorePlugin.getDefault().activeStc + "|" + REQNUM + "|" + rptid));
	}


	static void closeReports(String... rptids) throws Exception {
		for (String rptid : rptids) {
			IViewReference opened = reference(rptid);
			// Reports that are not open are skipped, so a finally block may name reports a failed
			// test never reached.
			if (opened != null) {
				ui(() -> {
					page().hideView(opened);
					return null;
				});
			}
		}
	}

	/** The tab-separated lines of a report file of request 11. */
	static List<String[]> lines(String name) throws Exception {
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8)) {
			// The limit -1 keeps trailing empty fields, so every row keeps all its columns even
			// when the last ones are empty.
			lines.add(line.split("\t", -1));
		}
		return lines;
	}

	static File file(String name) {
		return file(REQNUM, name);
	}

	static File file(int reqnum, String name) {
		// The data path and the reports folder are joined as strings, then connection, STC,
		// request number and platform locale make the folders below them.
		return new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder(),
				String.join(File.separator, TestHost.CONNECTION, CorePlugin.getDefault().activeStc, reqnum + "", Platform.getNL(), name));
	}

	/** The first word of each first-level activity line. */
	static List<String> names(List<String[]> lines) {
		List<String> names = new ArrayList<>();
		for (String[] line : lines) {
			// Column 1 is the level and column 2 the kind: "0" and "A" keep the first-level
			// activity lines and drop the header's "S" lines; a text column " PAYCALC 12" trims
			// and splits to "PAYCALC".
			if (line[1].equals("0") && line[2].equals("A")) {
				names.add(line[5].trim().split(" ")[0]);
			}
		}
		return names;
	}

	/** Scrolls to the first line holding the text, in the header (0) or the body (1), and clicks (button 1) or right-clicks (3) its link. */
	static void click(ReportTextView report, int part, String text, int button) throws Exception {
		// the view may still be reloading the report after the last action
		for (int i = 0; i < 100; i++) {
			// Runs on the display thread; the first underlined range, a link, whose line holds the
			// text is clicked and later ones never are.
			boolean clicked = ui(() -> {
				StyledText styled = widgets(control(report), StyledText.class).get(part);
				for (StyleRange range : styled.getStyleRanges()) {
					if (range.underline && styled.getLine(styled.getLineAtOffset(range.start)).contains(text)) {
						// Scrolling the line to the top first puts the offset's location inside
						// the visible area.
						styled.setTopIndex(styled.getLineAtOffset(range.start));
						// One character into the link and two pixels below the line's top, so the
						// point lies inside the link rather than on its edge.
						Point at = styled.getLocationAtOffset(range.start + 1);
						Event up = new Event();
						up.x = at.x;
						up.y = at.y + 2;
						up.button = button;
						// A single MouseUp carries the button; no MouseDown is sent.
						styled.notifyListeners(SWT.MouseUp, up);
						return true;
					}
				}
				return false;
			});
			if (clicked) {
				idle();
				return;
			}
			// No matching link yet: wait 100 ms and look again, up to 100 times, about 10 seconds,
			// before failing.
			Thread.sleep(100);
		}
		throw new AssertionError("no link on a line with " + text);
	}

	/** Picks the item of the header's (0) or the body's (1) context menu. */
	static void linkMenu(ReportTextView report, int part, String label) throws Exception {
		// idle waits for the jobs the chosen menu item starts.
		menu(ui(() -> widgets(control(report), StyledText.class).get(part).getMenu()), label);
		idle();
	}

	/** Checks the observations with these numbers, at any depth (call on the display thread). */
	static void check(TreeItem[] items, int... reqnums) {
		// Walks the whole tree once per number, recursing into every item's children, so an
		// observation is found at any depth; a number with no item checks nothing.
		for (int reqnum : reqnums) {
			for (TreeItem item : items) {
				if (item.getData() instanceof ObservationsModel && ((ObservationsModel) item.getData()).reqnum == reqnum) {
					TestUi.check(item);
				}
				check(item.getItems(), reqnum);
			}
		}
	}

	/** Runs the view's action held in this field, as its tool bar button or menu item does, and waits for its jobs. */
	static void run(Object view, String field) throws Exception {
		// async lets an action that opens a dialog hand control back to the test; idle then waits
		// for its jobs.
		async(action(view, field)::run);
		idle();
	}

	/** Types the path into the open GTK file chooser with this title and confirms it. */
	static void chooseFile(String title, Path file) throws Exception {
		// search --sync waits until a visible window with this title exists, %1 focuses its first
		// match, Ctrl+A selects the current name so the typed path replaces it, and each key is
		// typed 40 ms apart.
		Process xdotool = new ProcessBuilder("xdotool", "search", "--sync", "--onlyvisible", "--name", title,
				"windowfocus", "--sync", "%1", "key", "ctrl+a", "type", "--delay", "40", file.toString()).inheritIO().start();
		assertEquals(0, xdotool.waitFor());
		// a first Return may only close the chooser's completion
		for (int i = 0; i < 3 && new ProcessBuilder("xdotool", "search", "--onlyvisible", "--name", title).start().waitFor() == 0; i++) {
			assertEquals(0, new ProcessBuilder("xdotool", "key", "Return").inheritIO().start().waitFor());
			Thread.sleep(1000);
		}
	}
}
