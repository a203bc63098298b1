/*
 * Changes a report option through ReportOptionsDialog and OptionEditorDialog, then downloads the
 * report again and looks for the option in its header, body and options file. The first test does
 * this from C07's own view, the second from ReportsView for request 17, and the third checks that
 * the option editor does not open for X06, a combined report of requests 11 and 12. The
 * toggleCicsFilter helper drives both dialogs in a fixed order: select the row, Edit, press the
 * CICS filter button in the editor, OK, wait until the editor has closed, then OK and wait until
 * the options dialog has closed. Options dialogs are found by a title made of the report id, a
 * space and the localized ShellTitle.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.ReportReadingJobsTest.closeReports;
import static com.lanvovik.core.tests.ReportReadingJobsTest.file;
import static com.lanvovik.core.tests.ReportReadingJobsTest.open;
import static com.lanvovik.core.tests.ReportReadingJobsTest.run;
import static com.lanvovik.core.tests.ReportReadingJobsTest.select;
import static com.lanvovik.core.tests.TestUi.action;
import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.data.reports.ObservationReports;
import com.lanvovik.core.dialogs.reports.Messages;
import com.lanvovik.core.models.ReportsModel;
import com.lanvovik.core.views.reports.ReportTextView;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;

/**
 * A report option is changed in ReportOptionsDialog and OptionEditorDialog, and the report
 * downloaded again from its view is built with it: the option goes on the report's SECTION card
 * (the host echoes it in the report's header and filters the report by it).
 */
public class ReportOptionsJobTest {

	@Test
	public void anOptionChangeReachesTheControlCardsOfTheNextDownload() throws Exception {
		ReportTextView c07 = open("C07");
		try {
			// The options action is started through async, and the dialog is then found by its
			// title.
			async(action(c07, "reportOptionsAction")::run);
			Shell options = shell("C07 " + Messages.getString("ReportOptionsDialog.ShellTitle"));
			toggleCicsFilter(options);

			run(c07, "downloadReportAction");
			// The view's first StyledText is the report header and the second is the body.
			List<StyledText> texts = ui(() -> widgets(control(c07), StyledText.class));
			// the view reloads the downloaded report after copying it
			for (int i = 0; i < 100 && !ui(texts.get(0)::getText).contains("FltrCICS=Y"); i++) {
				Thread.sleep(100);
			}
			String header = ui(texts.get(0)::getText);
			String body = ui(texts.get(1)::getText);
			assertTrue(header.contains("Options  sequence=VALUE FltrCICS=Y"), header);
			// Filtering by CICS is shown by DFHAIP being kept while the PAYCALC lines drop out.
			assertTrue(body.contains("DFHAIP") && !body.contains("PAYCALC"), body);
			// The C07 options file is read for the same setting, written as FltrCICS=Y.
			assertTrue(Files.readString(file("C07-options.txt").toPath()).contains("FltrCICS=Y"));
		} finally {
			closeReports("C07");
		}
	}

	@Test
	public void optionsSetInTheReportsViewAreKeptForTheirRequest() throws Exception {
		// Request 17's reports are fetched from the test host for PVML, and idle waits until they
		// have been fetched before the options file is read.
		TestHost.connect();
		async(() -> new ObservationReports().getObsReports("PVML", List.of("17")));
		idle();
		// The options file is kept as it was before the change, to compare with after the
		// download.
		String before = Files.readString(file(17, "C07-options.txt").toPath());
		Tree reports = select(17);
		IViewPart reportsView = view("ReportsView");
		// The C07 box is checked before the options action and again before Download, each through
		// checkReport.
		checkReport(reports, "C07");
		async(action(reportsView, "reportOptionsAction")::run);
		toggleCicsFilter(shell("C07 " + Messages.getString("ReportOptionsDialog.ShellTitle")));
		checkReport(reports, "C07");
		run(reportsView, "downloadReportsAction");
		closeReports("C07");
		String after = Files.readString(file(17, "C07-options.txt").toPath());
		// Only the key is tested, not a value, because the toggle turns the filter over from
		// whatever state request 17 already had.
		assertNotEquals(before, after);
		assertTrue(after.contains("FltrCICS="), after);
	}

	@Test
	public void theOptionsOfAMultipleAddressSpacesReportAreNotEdited() throws Exception {
		// X06 exists only after the CICS mass report is built from requests 11 and 12.
		CombinedReportsJobTest.combined("ObservationsView.Action.CicsMassReports", 11, 12);
		ReportTextView x06 = open("X06");
		try {
			async(action(x06, "reportOptionsAction")::run);
			Shell options = shell("X06 " + Messages.getString("ReportOptionsDialog.ShellTitle"));
			// The first option row is selected so that Edit has a target.
			ui(() -> { widgets(options, Table.class).get(0).setSelection(0); return null; });
			press(options, Messages.getString("ReportOptionsDialog.Button.Edit"));
			idle();
			// After Edit and idle, no visible shell may carry the option editor's title.
			assertTrue(ui(() -> Stream.of(Display.getDefault().getShells()).noneMatch(s -> s.isVisible() && s.getText().equals(Messages.getString("OptionEditorDialog.Title")))));
			press(options, "Cancel");
			closed(options);
		} finally {
			closeReports("X06");
		}
	}

	/** Checks the report's box in ReportsView, as a click on it does. */
	private static void checkReport(Tree reports, String rptid) throws Exception {
		ui(() -> {
			for (TreeItem category : reports.getItems()) {
				for (TreeItem item : category.getItems()) {
					// Every item under each category is taken to carry a ReportsModel, and each
					// one whose id matches is checked.
					if (((ReportsModel) item.getData()).reportid.equals(rptid)) {
						TestUi.check(item);
					}
				}
			}
			return null;
		});
	}

	/** Turns the CICS filter over in the open Report options dialog and closes it with OK. */
	private static void toggleCicsFilter(Shell options) throws Exception {
		ui(() -> {
			Table table = widgets(options, Table.class).get(0);
			for (int i = 0; i < table.getItemCount(); i++) {
				// The row is matched on its first column's text; if several rows match the last
				// one is selected, and if none does the selection stays as it was.
				if (table.getItem(i).getText(0).equals("CICS filter")) {
					table.setSelection(i);
				}
			}
			return null;
		});
		press(options, Messages.getString("ReportOptionsDialog.Button.Edit"));
		Shell editor = shell(Messages.getString("OptionEditorDialog.Title"));
		// In the editor, the button labelled CICS filter turns the setting over before OK.
		press(editor, "CICS filter");
		press(editor, Messages.getString("OptionEditorDialog.Button.Text.Ok"));
		closed(editor);
		// The options dialog gets its OK only after the editor has closed.
		press(options, "OK");
		closed(options);
	}
}
