package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.page;
import static com.lanvovik.core.tests.TestUi.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.Test;

/** Job 1, start the program: the perspective and its views, in their state before any connection. */
public class PerspectiveTest {

	@Test
	public void theWindowOpensWithThePerspectiveAndItsViews() throws Exception {
		IWorkbenchPage page = page();
		assertEquals("com.lanvovik.core.Perspective", ui(() -> page.getPerspective().getId()));
		for (String view : new String[] { "StcTreeView", "ObservationsView", "ObservationView", "ReportsView", "StcPropertiesView", "HostPropertiesView" }) {
			assertNotNull(ui(() -> page.findView("com.lanvovik.core." + view)), view);
		}
	}
}
