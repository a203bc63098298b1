package com.lanvovik.core.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestFactory;

/**
 * Runs the built product (target/product) in subprocesses under the X display that the build
 * runs in (xvfb-run), each with fresh configuration and workspace folders: once as the README
 * starts it, and once with the test fragment, whose TestApplication runs the job tests inside
 * the started framework. Each test that ran inside shows here as a test of its own.
 */
public class ProductIT {

	static final Path ROOT = Path.of("").toAbsolutePath();
	static final Path PRODUCT = Path.of(System.getProperty("product.dir", "target/product"));

	@Test
	public void startsAsTheReadmeDoesWithThePerspectiveAndItsViews() throws Exception {
		Path home = Files.createTempDirectory("lanvovik-start");
		ProcessBuilder pb = new ProcessBuilder("sh", ROOT.resolve("start.sh").toString()).directory(home.toFile())
				.redirectErrorStream(true).redirectOutput(home.resolve("console.txt").toFile());
		pb.environment().put("LANVOVIK_HOME", home.toString());
		Process product = pb.start();
		Path workspace = home.resolve("workspace");
		Path log = workspace.resolve("lanvovik.log");
		String title = read(ROOT.resolve("plugin.properties")).replaceAll("(?s).*Plugin\\.name=([^\\n]*).*", "$1").trim();
		// The window shows, then is closed as a user closes it, through the window manager's
		// WM_DELETE_WINDOW message, so that the workbench saves its layout.
		boolean seen = false, closed = false;
		try {
			for (int i = 0; i < 120 && !closed && product.isAlive(); i++) {
				Thread.sleep(2000);
				closed = seen && closeWindow(title, true);
				seen = Files.exists(log) && read(log).contains("Started") && closeWindow(title, false);
			}
			assertTrue(closed, "no window titled " + title + "\n" + read(home.resolve("console.txt")));
			assertTrue(product.waitFor(60, TimeUnit.SECONDS), "the product did not end after its window closed");
		} finally {
			product.destroyForcibly();
		}
		String console = read(home.resolve("console.txt"));
		assertEquals(0, product.exitValue(), console);
		String model = read(workspace.resolve(".metadata/.plugins/org.eclipse.e4.workbench/workbench.xmi"));
		assertTrue(model.contains("com.lanvovik.core.Perspective"), "perspective not in the saved layout");
		for (String view : new String[] { "StcTreeView", "ObservationsView", "ObservationView", "ReportsView", "StcPropertiesView", "HostPropertiesView" }) {
			assertTrue(model.contains("elementId=\"com.lanvovik.core." + view + "\""), view + " not in the saved layout");
		}
		String errors = console + read(workspace.resolve(".metadata/.log")) + read(log);
		assertFalse(errors.matches("(?s).*(Exception|ERROR|!ENTRY [^\\n]* 4 ).*"), errors);
		assertFalse(console.matches("(?s).*![A-Za-z]+\\.[A-Za-z.]+!.*"), "a label without its message: " + console);
	}

	@TestFactory
	public Stream<DynamicTest> jobTestsInsideTheProgram() throws Exception {
		Path home = Files.createTempDirectory("lanvovik-tests");
		Path config = Files.createDirectories(home.resolve("configuration"));
		String ini = read(PRODUCT.resolve("configuration/config.ini"))
				.replaceFirst("(?m)^(osgi\\.bundles=.*)$", "$1,reference\\\\:file\\\\:" + new File(System.getProperty("test.fragment")).getAbsolutePath())
				.replaceFirst("(?m)^eclipse\\.application=.*$", "eclipse.application=com.lanvovik.core.testapplication");
		Files.writeString(config.resolve("config.ini"), ini);
		Path results = home.resolve("results.txt");
		List<String> command = new ArrayList<>(List.of("java", "-Dlanvovik.test.results=" + results, "-Dlanvovik.root=" + ROOT,
				"-Dlanvovik.test.classes=" + System.getProperty("lanvovik.test.classes", ""), "-jar",
				PRODUCT.resolve("plugins/org.eclipse.equinox.launcher.jar").toString(), "-install", PRODUCT.toString(),
				"-configuration", config.toString(), "-data", home.resolve("workspace").toString(), "-consoleLog", "-nosplash"));
		// run in the test's own folder: what the program writes to its working directory (a
		// print to file) stays there
		Process tests = new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true).redirectOutput(home.resolve("console.txt").toFile()).start();
		boolean ended = tests.waitFor(30, TimeUnit.MINUTES);
		String console = read(home.resolve("console.txt"));
		System.out.println(console);
		if (!ended) {
			tests.destroyForcibly();
			fail("the tests did not end in 30 minutes");
		}
		List<DynamicTest> found = new ArrayList<>();
		for (String line : read(results).split("\n")) {
			if (line.isEmpty()) {
				continue;
			}
			String[] parts = line.split("\t", 3);
			found.add(DynamicTest.dynamicTest(parts[0].substring(5) + " " + parts[1], () -> assertTrue(line.startsWith("PASS"), parts[2])));
		}
		assertFalse(found.isEmpty(), "no test ran inside the program:\n" + console);
		return found.stream();
	}

	/** Finds the top-level window with this title and, if asked, sends it WM_DELETE_WINDOW; true when found. */
	static boolean closeWindow(String title, boolean close) throws IOException, InterruptedException {
		String script = "import sys\nfrom Xlib import display, X, protocol\n"
				+ "d = display.Display()\nr = d.screen().root\ndel_ = d.intern_atom('WM_DELETE_WINDOW')\nprot = d.intern_atom('WM_PROTOCOLS')\n"
				+ "def walk(w):\n  for c in w.query_tree().children:\n    if (c.get_wm_name() or '').strip() == sys.argv[1]:\n      return c\n    f = walk(c)\n    if f: return f\n"
				+ "w = walk(r)\nif not w: sys.exit(1)\nif sys.argv[2] != 'close': sys.exit(0)\n"
				+ "w.send_event(protocol.event.ClientMessage(window=w, client_type=prot, data=(32, [del_, X.CurrentTime, 0, 0, 0])))\nd.flush()\n";
		Process p = new ProcessBuilder("/usr/bin/python3", "-c", script, title, close ? "close" : "look").inheritIO().start();
		return p.waitFor() == 0;
	}

	static String read(Path file) throws IOException {
		return Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : "";
	}
}
