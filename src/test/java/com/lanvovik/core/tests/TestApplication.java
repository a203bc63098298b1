package com.lanvovik.core.tests;

import com.lanvovik.core.ApplicationWorkbenchAdvisor;
import com.lanvovik.core.CorePlugin;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;

/**
 * Test application, started by ProductIT in place of the product's: it opens the workbench with
 * the program's own advisors, then runs every *Test class of the program's bundle and of this
 * fragment in a background thread (tests reach the UI through Display.syncExec), writes one line
 * per test to the file named by -Dlanvovik.test.results, closes the workbench and returns the
 * number of failed tests as the exit code.
 */
public class TestApplication implements IApplication {

	private int failed = -1;

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
				public void postStartup() {
					super.postStartup();
					Thread runner = new Thread(TestApplication.this::runTests, "test runner");
					runner.setContextClassLoader(TestApplication.class.getClassLoader());
					runner.start();
				}
			});
		} finally {
			display.dispose();
		}
		return Integer.valueOf(failed == 0 ? 0 : 1);
	}

	private void runTests() {
		try (PrintWriter results = new PrintWriter(System.getProperty("lanvovik.test.results"), "UTF-8")) {
			TestUi.waitForGuiData();
			Launcher launcher = LauncherFactory.create();
			int[] counts = new int[2];
			// Classes with @Order (the start's test) run first, the others after them.
			launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(testClasses())
					.configurationParameter("junit.jupiter.testclass.order.default", "org.junit.jupiter.api.ClassOrderer$OrderAnnotation").build(), new TestExecutionListener() {
				public void executionFinished(TestIdentifier id, TestExecutionResult result) {
					if (!id.isTest() && result.getStatus() == TestExecutionResult.Status.SUCCESSFUL) {
						return;
					}
					boolean ok = result.getStatus() == TestExecutionResult.Status.SUCCESSFUL;
					counts[ok ? 0 : 1]++;
					String message = result.getThrowable().map(t -> t.toString().replace('\n', ' ')).orElse("");
					String line = (ok ? "PASS " : "FAIL ") + id.getUniqueId() + "\t" + id.getDisplayName() + "\t" + message;
					System.out.println("[test] " + line);
					result.getThrowable().ifPresent(Throwable::printStackTrace);
					results.println(line);
					results.flush();
				}
			});
			failed = counts[1];
			System.out.println(counts[0] + " passed, " + counts[1] + " failed");
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	/** The *Test classes in the bundle and its fragments, or those named by -Dlanvovik.test.classes. */
	private static List<ClassSelector> testClasses() {
		List<ClassSelector> selectors = new ArrayList<>();
		String only = System.getProperty("lanvovik.test.classes", "");
		Enumeration<URL> entries = CorePlugin.getDefault().getBundle().findEntries("/com/lanvovik", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			if (!name.contains("$") && (only.isEmpty() || ("," + only + ",").contains("," + name.substring(name.lastIndexOf('.') + 1) + ","))) {
				selectors.add(DiscoverySelectors.selectClass(name));
			}
		}
		return selectors;
	}

	public void stop() {
	}
}
