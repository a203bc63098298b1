package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.ReportReadingJobsTest.closeReports;
import static com.lanvovik.core.tests.ReportReadingJobsTest.file;
import static com.lanvovik.core.tests.ReportReadingJobsTest.open;
import static com.lanvovik.core.tests.ReportReadingJobsTest.run;
import static com.lanvovik.core.tests.TestUi.action;
import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.dialogs.reports.Messages;
import com.lanvovik.core.views.reports.ReportTextView;

import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/**
 * Job 17: a report option is changed in ReportOptionsDialog and OptionEditorDialog, and the report
 * downloaded again from its view is built with it: the option goes on the report's SECTION card
 * (the host echoes it in the report's header and filters the report by it).
 */
public class ReportOptionsJobTest {

	@Test
	public void anOptionChangeReachesTheControlCardsOfTheNextDownload() throws Exception {
		ReportTextView c07 = open("C07");
		try {
			async(action(c07, "reportOptionsAction")::run);
			Shell options = shell("C07 " + Messages.getString("ReportOptionsDialog.ShellTitle"));
			ui(() -> {
				Table table = widgets(options, Table.class).get(0);
				for (int i = 0; i < table.getItemCount(); i++) {
					if (table.getItem(i).getText(0).equals("CICS filter")) {
						table.setSelection(i);
					}
				}
				return null;
			});
			press(options, Messages.getString("ReportOptionsDialog.Button.Edit"));
			Shell editor = shell(Messages.getString("OptionEditorDialog.Title"));
			press(editor, "CICS filter");
			press(editor, Messages.getString("OptionEditorDialog.Button.Text.Ok"));
			closed(editor);
			press(options, "OK");
			closed(options);

			run(c07, "downloadReportAction");
			List<StyledText> texts = ui(() -> widgets(control(c07), StyledText.class));
			// the view reloads the downloaded report after copying it
			for (int i = 0; i < 100 && !ui(texts.get(0)::getText).contains("FltrCICS=Y"); i++) {
				Thread.sleep(100);
			}
			String header = ui(texts.get(0)::getText);
			String body = ui(texts.get(1)::getText);
			assertTrue(header.contains("Options  sequence=VALUE FltrCICS=Y"), header);
			assertTrue(body.contains("DFHAIP") && !body.contains("PAYCALC"), body);
			assertTrue(Files.readString(file("C07-options.txt").toPath()).contains("FltrCICS=Y"));
		} finally {
			closeReports("C07");
		}
	}
}
