package com.lanvovik.core.tests;

import com.lanvovik.core.CorePlugin;

import java.util.concurrent.Callable;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * What the tests need to drive the running program from the test thread: code run on the display
 * thread, and waits for the program's background jobs.
 */
public final class TestUi {

	private TestUi() {
	}

	/** Runs the code on the display thread and hands back its result or its exception. */
	public static <T> T ui(Callable<T> code) throws Exception {
		Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = code.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		if (result[1] instanceof Exception) {
			throw (Exception) result[1];
		}
		if (result[1] instanceof Error) {
			throw (Error) result[1];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	public static IWorkbenchPage page() throws Exception {
		return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	/** Waits until the display thread has run what was queued and no job runs or waits, at most 60 s. */
	public static void idle() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		do {
			ui(() -> null);
			Thread.sleep(100);
		} while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end);
		ui(() -> null);
	}

	/** Waits until the window advisor has loaded the GUI data and its jobs have ended. */
	public static void waitForGuiData() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!CorePlugin.getDefault().guiDataLoaded && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		idle();
	}
}
