/*
 * Opens the C07 and F02 reports through ReportReadingJobsTest's helpers, picks a line with click
 * and the report view's link menu, and reads back the dialog that menu item opens. The dialog
 * helper clicks the PAYCALC line, runs the link menu item whose label comes from the given message
 * key, finds the shell titled with that same label and waits until its first StyledText is filled.
 * The detail helper reads that text and closes the dialog. Every dialog and report is closed in a
 * finally block, so a failed assertion does not leave windows open for the next test.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.ReportReadingJobsTest.click;
import static com.lanvovik.core.tests.ReportReadingJobsTest.closeReports;
import static com.lanvovik.core.tests.ReportReadingJobsTest.linkMenu;
import static com.lanvovik.core.tests.ReportReadingJobsTest.open;
import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.close;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.reports.Messages;
import com.lanvovik.core.models.ReportsModel;
import com.lanvovik.core.views.reports.ReportTextView;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

/**
 * The detail of a report line is asked for from the link menu of the report view and
 * shown in ReportDetailDialog (the line, its module's information, its source mapping with the
 * SPM settings at hand) or, for an SQL statement of a Db2 report, in Db2ExplainDialog.
 */
public class ReportDetailJobsTest {

	@Test
	public void detailModuleInformationAndSourceMappingOfALine() throws Exception {
		ReportTextView c07 = open("C07");
		try {
			// Each detail call clicks the PAYCALC line again before using the menu, so the two
			// lookups do not depend on each other's selection.
			assertTrue(detail(c07, "ReportTextView.Action.ReportDetail").contains("Detail of PAYCALC"));
			assertTrue(detail(c07, "ReportTextView.Action.ModuleInfo").contains("Load Module: PAYCALC  LIB: TESTER.LOADLIB"));
			Shell spm = dialog(c07, "ReportTextView.Action.SPM");
			try {
				// In the source mapping dialog, the first StyledText holds the mapping text,
				// including the member it was mapped from.
				assertTrue(ui(() -> widgets(spm, StyledText.class).get(0).getText()).contains("Mapped by: TESTER.LISTINGS(PAYCALC)"));
				// The window must be at least 750 pixels wide.
				assertTrue(ui(() -> spm.getSize().x) >= 750, "a source mapping gets the wider window");
				// listed stays false unless some report in some category has spmModule PAYCALC1;
				// the |= keeps an earlier match while later reports are still compared.
				boolean listed = false;
				for (Object category : CorePlugin.getDefault().getReportsModel().getChildren()) {
					for (Object report : ((ReportsModel) category).getChildren()) {
						listed |= ((ReportsModel) report).spmModule.equals("PAYCALC1");
					}
				}
				assertTrue(listed, "the mapped CSECT is listed with the reports");
				// the SPM settings from the dialog's tool bar
				async(() -> {
					// Only tool items backed by an ActionContributionItem are looked at, and the
					// one whose action text matches the localized SPM settings label gets a
					// Selection event.
					for (ToolItem item : widgets(spm, ToolBar.class).get(0).getItems()) {
						if (item.getData() instanceof ActionContributionItem && ((ActionContributionItem) item.getData()).getAction().getText().equals(Messages.getString("ReportDetailDialog.Action.SpmSettings"))) {
							item.notifyListeners(SWT.Selection, new Event());
						}
					}
				});
				// The settings dialog's texts come from the spm package's own Messages class, not
				// the reports one imported above.
				Shell settings = shell(com.lanvovik.core.dialogs.spm.Messages.getString("SpmSettingsDialog.ShellTitle"));
				// Cancel leaves the SPM settings as they were, and closed(settings) is awaited
				// before the finally block closes the mapping dialog.
				press(settings, com.lanvovik.core.dialogs.spm.Messages.getString("SpmSettings.Button.Text.Cancel"));
				closed(settings);
			} finally {
				close(spm);
			}
		} finally {
			closeReports("C07");
		}
	}

	@Test
	public void db2ExplainOfAnSqlStatement() throws Exception {
		ReportTextView f02 = open("F02");
		try {
			// The statement is picked in two clicks, first the module name and then the statement
			// name, before the link menu is used.
			click(f02, 1, "PAYCALC ", 1);
			click(f02, 1, "STMT0010", 3);
			linkMenu(f02, 1, com.lanvovik.core.views.reports.Messages.getString("ReportTextView.Action.Db2Explain"));
			// The shell title is the template with its #rptid placeholder replaced by nothing.
			Shell explain = shell(Messages.getString("Db2ExplainDialog.ShellTitle").replace("#rptid", ""));
			try {
				// Each Text field's content is followed by a bar, so fields A, PAYCALC and X give
				// "A|PAYCALC|X|", and "|PAYCALC|" matches a field holding exactly PAYCALC, unless
				// it is the first field.
				String fields = ui(() -> {
					String text = "";
					for (Text field : widgets(explain, Text.class)) {
						text += field.getText() + "|";
					}
					return text;
				});
				assertTrue(fields.contains("|PAYCALC|") && fields.contains("SELECT EMPNO, SALARY INTO :H, :H FROM TESTER.PAYCALC"), fields);
			} finally {
				close(explain);
			}
		} finally {
			closeReports("F02");
		}
	}

	/** The text of the dialog the link menu's item opens for the PAYCALC line; the dialog is closed. */
	private static String detail(ReportTextView report, String key) throws Exception {
		// The dialog is already filled, or its wait has run out, when it comes back here.
		Shell dialog = dialog(report, key);
		try {
			return ui(() -> widgets(dialog, StyledText.class).get(0).getText());
		} finally {
			close(dialog);
		}
	}

	private static Shell dialog(ReportTextView report, String key) throws Exception {
		// The trailing space in "PAYCALC " is part of the text the click looks for.
		click(report, 1, "PAYCALC ", 3);
		// One localized label serves both as the link menu item and as the title of the dialog it
		// opens.
		String label = com.lanvovik.core.views.reports.Messages.getString(key);
		linkMenu(report, 1, label);
		Shell dialog = shell(label);
		// The text is polled every 100 ms for at most 10 seconds; if it is still empty then, the
		// dialog is returned anyway and the caller's assertion fails on the empty text.
		long end = System.currentTimeMillis() + 10000;
		while (ui(() -> widgets(dialog, StyledText.class).get(0).getText()).isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		return dialog;
	}
}
