/*
 * Checks the report files and messages the download job produces, reading them from disk or from
 * the error dialog rather than from report views. download runs ObservationReports for request 11
 * and waits for its jobs; lines reads one of that request's report files split on tabs. The first
 * test checks the full base file's header, levels, arrows and links against the first-level copy;
 * the second asks for the detail of a tag the report lacks and reads the host's message from the
 * error dialog.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.reports.Messages;
import com.lanvovik.core.data.reports.ObservationReports;
import com.lanvovik.core.models.ObservationsModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * The rules the report jobs rest on: a PVML stream the host built for a request is parsed into
 * report lines with their levels and links, and a host print log (descriptor 13) is shown with the
 * host's message.
 */
public class ReportStreamRulesTest {

	/**
	 * Request whose reports both tests download; it also fixes the folder lines reads from.
	 */
	private static final int REQNUM = 11;

	@Test
	public void aPvmlStreamIsParsedIntoLinesLevelsAndLinks() throws Exception {
		download(REQNUM + "");
		List<String[]> base = lines("C07-base.txt");
		int body = 0;
		// Header lines have kind "S" in column 2 and all sit at level 0; body ends as the index of
		// the first non-header line, which is also the header's line count.
		while (base.get(body)[2].equals("S")) {
			assertEquals("0", base.get(body++)[1], "the header block is at level 0");
		}
		assertTrue(body > 3 && base.get(body - 1)[5].contains("Percent"), "the header block ends with the column heading");
		List<String> levels = new ArrayList<>();
		List<String[]> first = new ArrayList<>();
		for (String[] line : base.subList(body, base.size())) {
			levels.add(line[1]);
			if (line[1].equals("0")) {
				first.add(line);
			}
			if (line[2].equals("A")) {
				int level = Integer.parseInt(line[1]);
				// Column 4 holds the link and column 6 the line's own tag, so an activity line's
				// link must carry "|tag," pointing back at itself.
				assertTrue(line[4].contains("|" + line[6] + ","), "an activity line links to its own place in the file: " + line[4]);
				// The arrow's place in the text column gives the level: none at level 0, else
				// index 2 × level, so a level-1 line has it at 2 and a level-2 line at 4.
				assertEquals(level == 0 ? -1 : 2 * level, line[5].indexOf('\u2192'), "the arrow sets the level: " + line[5]);
			}
		}
		assertTrue(levels.contains("1") && levels.contains("2"), levels.toString());
		assertTrue(base.get(base.size() - 1)[4].contains("|EC09,"), "the last line links to the other CPU report");

		List<String[]> base0 = lines("C07-base0.txt");
		// C07-base0.txt repeats the header, then only the level-0 body lines in their order, each
		// marked "+" in column 0.
		assertEquals(body + first.size(), base0.size(), "the first-level copy holds the header and the first-level lines");
		for (int i = 0; i < base0.size(); i++) {
			String[] expected = i < body ? base.get(i) : first.get(i - body);
			assertEquals("+", base0.get(i)[0]);
			assertEquals(expected[5], base0.get(i)[5]);
		}
	}

	@Test
	public void aHostPrintLogIsShownWithTheHostsMessage() throws Exception {
		download(REQNUM + "");
		// the observation's reports are listed, as the detail of a report line needs
		view("ReportsView");
		Tree observations = ui(() -> widgets(control(view("ObservationsView")), Tree.class).get(0));
		// Only top-level items are searched; request 11 is selected and sent a Selection event as
		// a click sends.
		async(() -> {
			for (TreeItem item : observations.getItems()) {
				if (item.getData() instanceof ObservationsModel && ((ObservationsModel) item.getData()).reqnum == REQNUM) {
					observations.setSelection(item);
					Event click = new Event();
					click.item = item;
					observations.notifyListeners(SWT.Selection, click);
				}
			}
		});
		idle();
		// the detail of a line the report does not have
		async(() -> new ObservationReports().getObsReports("PVML", List.of(REQNUM + ",C07,C07ZZ;00001000")));
		// shell finds the error dialog by its title, taken from the same message file the program
		// uses.
		Shell error = shell(Messages.getString("ObservationReports.MessageDialog.errorTitle.DownloadReports"));
		try {
			// Joins the text of all Labels in the dialog, so the check passes whichever label
			// holds the request's message and the host's message.
			String message = ui(() -> {
				String text = "";
				for (Label label : widgets(error, Label.class)) {
					text += label.getText();
				}
				return text;
			});
			assertTrue(message.contains(Messages.getString("ObservationReports.MessageDialog.errorMessage.ReportsDownloadFor") + REQNUM)
					&& message.contains("CAZ0410E NO LINE OF REPORT C07 HAS THE TAG C07ZZ"), message);
		} finally {
			// The dialog is closed even when the check fails, so later tests do not find it still
			// open.
			ui(() -> { error.close(); return null; });
		}
		idle();
	}

	/** Downloads all reports of the request through the program's ObservationReports. */
	private static void download(String reqnums) throws Exception {
		TestHost.connect();
		// Runs the program's download job for the given request numbers on the display thread and
		// waits for it with idle.
		async(() -> new ObservationReports().getObsReports("PVML", List.of(reqnums)));
		idle();
	}

	/** The tab-separated lines of a report file of request 11. */
	private static List<String[]> lines(String name) throws Exception {
		// Same layout as the reading tests' file helper: data path and reports folder, then
		// connection, STC, request and locale.
		File file = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getReportsFolder(),
				String.join(File.separator, TestHost.CONNECTION, CorePlugin.getDefault().activeStc, REQNUM + "", Platform.getNL(), name));
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			// The limit -1 keeps trailing empty columns, so indexes up to 6 stay valid on every
			// row.
			lines.add(line.split("\t", -1));
		}
		return lines;
	}
}
