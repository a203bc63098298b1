/*
 * Saves observation request 11's reports as XML and JSON from the observations tree's format
 * menus, then saves report C09 as PDF and downloads it from ReportsView, and opens a report file
 * in the stand-alone viewer reached from the STC tree. Every save follows the same order: check a
 * tree item on the UI thread, run a menu item or action, answer the file dialog by its title with
 * chooseFile, wait with idle, then read the written file. The export and checkReport helpers look
 * up the Tree inside the named view's control on each call, so they do not hold widgets between
 * steps.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.ReportReadingJobsTest.check;
import static com.lanvovik.core.tests.ReportReadingJobsTest.chooseFile;
import static com.lanvovik.core.tests.ReportReadingJobsTest.closeReports;
import static com.lanvovik.core.tests.ReportReadingJobsTest.file;
import static com.lanvovik.core.tests.ReportReadingJobsTest.open;
import static com.lanvovik.core.tests.ReportReadingJobsTest.reference;
import static com.lanvovik.core.tests.ReportReadingJobsTest.run;
import static com.lanvovik.core.tests.TestUi.action;
import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.close;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.menu;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.models.ReportsModel;
import com.lanvovik.core.views.Messages;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;

/**
 * Reports saved as XML, JSON or PDF to a chosen file, from the observations list's menus and
 * from ReportsView (whose Download opens the checked reports); and the stand-alone report viewer
 * of the STC tree, which shows a downloaded report file.
 */
public class ReportExportJobsTest {

	@Test
	public void reportsAreSavedAsXmlJsonAndPdfToTheChosenFile() throws Exception {
		// Both reports are closed first, so a C09 reference found after the download can only come
		// from that download.
		closeReports("C07", "C09");
		open("C07");
		closeReports("C07");
		Path dir = Files.createTempDirectory("exports");
		export("Xml", "ObservationsView.Action.DownloadXml", dir.resolve("obs.xml"));
		// The request attribute is written zero-padded to five digits.
		assertTrue(Files.readString(dir.resolve("obs.xml")).contains("<observation request=\"00011\""));
		export("Json", "ObservationsView.Action.DownloadJson", dir.resolve("obs.json"));
		assertTrue(Files.readString(dir.resolve("obs.json")).startsWith("{\"request\":\"00011\""));

		IViewPart reportsView = view("ReportsView");
		checkReport("C09");
		// The PDF action is started through async, and chooseFile then answers the save dialog
		// whose title has #rptformat replaced by PDF.
		async(action(reportsView, "downloadPdfAction")::run);
		chooseFile(com.lanvovik.core.views.reports.Messages.getString("ReportsView.Dialog.Text.SaveReport").replace("#rptformat", "PDF"), dir.resolve("c09.pdf"));
		idle();
		// The bytes are read as ISO-8859-1, which maps each byte to one character, so the binary
		// PDF can be tested for its %PDF header as a string.
		assertTrue(new String(Files.readAllBytes(dir.resolve("c09.pdf")), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		// checkReport is called once before each ReportsView action, here before Download.
		checkReport("C09");
		run(reportsView, "downloadReportsAction");
		try {
			assertNotNull(reference("C09"), "the downloaded report opens");
		} finally {
			closeReports("C09");
		}
	}

	@Test
	public void theStandAloneViewerShowsAChosenReportFile() throws Exception {
		open("C07");
		closeReports("C07");
		// The viewer is reached from the pop-up menu of the first Tree in the STC tree view.
		Tree stcs = ui(() -> widgets(control(view("StcTreeView")), Tree.class).get(0));
		ui(() -> {
			// Only the children of the first root item are searched; every STC whose text starts
			// with the active STC's name is selected, so the last match wins.
			for (TreeItem stc : stcs.getItems()[0].getItems()) {
				if (stc.getText().startsWith(CorePlugin.getDefault().activeStc)) {
					stcs.setSelection(stc);
				}
			}
			return null;
		});
		menu(ui(stcs::getMenu), Messages.getString("StcTreeView.Action.ReportViewer"));
		// The file answered is the C07-base.txt report file from the file helper.
		chooseFile(com.lanvovik.core.dialogs.reports.Messages.getString("ReportViewerDialog.Text.OpenReportFile"), file("C07-base.txt").toPath());
		idle();
		Shell viewer = shell(com.lanvovik.core.dialogs.reports.Messages.getString("ReportViewerDialog.ShellTitle"));
		try {
			// The second StyledText, at index 1, holds the report body.
			String body = ui(() -> widgets(viewer, StyledText.class).get(1).getText());
			// The body must show PAYCALC between spaces, and an arrow character followed by
			// PAYCALC1, the module it maps to.
			assertTrue(body.contains(" PAYCALC ") && body.contains("\u2192 PAYCALC1 "), body);
		} finally {
			close(viewer);
		}
	}

	/** Checks request 11 and saves its reports from the list's menu of this format. */
	private static void export(String format, String key, Path to) throws Exception {
		Tree observations = ui(() -> widgets(control(view("ObservationsView")), Tree.class).get(0));
		ui(() -> {
			// The request is checked by REQNUM, the request number ReportReadingJobsTest uses.
			check(observations.getItems(), ReportReadingJobsTest.REQNUM);
			return null;
		});
		// The menu path is the format's submenu and then the item: for format "Xml", the label
		// from ObservationsView.Menu.Xml, then the item from the given key.
		menu(ui(observations::getMenu), Messages.getString("ObservationsView.Menu." + format), Messages.getString(key));
		// The dialog title takes the format in capitals, so "Json" gives a title with JSON in
		// place of #rptformat.
		chooseFile(Messages.getString("ObservationsView.Dialog.Text.SaveReport").replace("#rptformat", format.toUpperCase()), to);
		// idle runs before the caller reads the file, so the save has finished first.
		idle();
	}

	/** Checks the report's box in ReportsView. */
	private static void checkReport(String rptid) throws Exception {
		Tree reports = ui(() -> widgets(control(view("ReportsView")), Tree.class).get(0));
		ui(() -> {
			for (TreeItem category : reports.getItems()) {
				for (TreeItem item : category.getItems()) {
					// Items whose data is not a ReportsModel are skipped, and every item carrying
					// the report id is checked.
					if (item.getData() instanceof ReportsModel && ((ReportsModel) item.getData()).reportid.equals(rptid)) {
						TestUi.check(item);
					}
				}
			}
			return null;
		});
	}
}
