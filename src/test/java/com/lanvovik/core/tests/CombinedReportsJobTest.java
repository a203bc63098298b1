package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.ReportReadingJobsTest.check;
import static com.lanvovik.core.tests.ReportReadingJobsTest.file;
import static com.lanvovik.core.tests.ReportReadingJobsTest.run;
import static com.lanvovik.core.tests.TestUi.close;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.menu;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.views.Messages;

import java.nio.file.Files;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/**
 * The combined reports of checked observations, from the Reports menu of the observations
 * list: variance (V reports), CICS and IMS multiple address spaces (X reports) of the first
 * checked observation with the others' data sets; Db2 stored procedure reports only for
 * observations that measured them.
 */
public class CombinedReportsJobTest {

	@Test
	public void combinedReportsOfTheCheckedObservations() throws Exception {
		TestHost.connect();
		combined("ObservationsView.Action.VarianceReports", 11, 12);
		assertTrue(Files.readString(file(11, "V01-base.txt").toPath()).contains("R00012"), "request 12 is compared with 11");
		combined("ObservationsView.Action.CicsMassReports", 11, 12);
		assertTrue(Files.readString(file(11, "X06-base.txt").toPath()).contains("CICSPRD1"), "request 12's address space is in 11's reports");
		combined("ObservationsView.Action.ImsMassReports", 17, 18);
		assertTrue(Files.readString(file(17, "X06-base.txt").toPath()).contains("IMSMPP2"));

		combined("ObservationsView.Action.Db2ProcReports", 11, 12);
		Shell refused = shell(Messages.getString("ObservationsView.Action.Db2ProcReports"));
		try {
			String message = ui(() -> {
				String text = "";
				for (Label label : widgets(refused, Label.class)) {
					text += label.getText();
				}
				return text;
			});
			assertTrue(message.contains(Messages.getString("ObservationsEditor.MultiObsEdits.SelectionNotDb2")), message);
		} finally {
			close(refused);
			run(view("ObservationsView"), "clearSelectionsAction");
		}
	}

	/** Checks the observations, in this order, and picks the action from the list's Reports menu. */
	static void combined(String key, int... reqnums) throws Exception {
		run(view("ObservationsView"), "expandAllAction");
		Tree observations = ui(() -> widgets(control(view("ObservationsView")), Tree.class).get(0));
		ui(() -> {
			check(observations.getItems(), reqnums);
			return null;
		});
		menu(ui(observations::getMenu), Messages.getString("ObservationsView.Menu.Reports"), Messages.getString(key));
		idle();
	}
}
