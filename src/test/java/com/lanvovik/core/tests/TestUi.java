package com.lanvovik.core.tests;

import com.lanvovik.core.CorePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartSite;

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

	/** Queues the code on the display thread without waiting, for code that opens a modal dialog. */
	public static void async(Runnable code) {
		Display.getDefault().asyncExec(code);
	}

	public static IWorkbenchPage page() throws Exception {
		return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	/** The view with this id (com.lanvovik.core.<name>), opened if it is not. */
	public static IViewPart view(String name) throws Exception {
		return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.lanvovik.core." + name));
	}

	/** The view's top control. */
	public static Composite control(IViewPart view) throws Exception {
		// The site's model part holds the widget; read through reflection, since the fragment
		// does not see the e4 model's package.
		return ui(() -> {
			Object part = PartSite.class.getMethod("getModel").invoke(view.getSite());
			return (Composite) part.getClass().getMethod("getWidget").invoke(part);
		});
	}

	/** Every widget of this type under the root, in creation order (call on the display thread). */
	public static <T extends Widget> List<T> widgets(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(widgets(child, type));
			}
		}
		return found;
	}

	/** Waits, at most 30 s, for a visible shell whose title contains the text, other than the workbench window. */
	public static Shell shell(String title) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Shell found = ui(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					if (shell.isVisible() && shell.getText().contains(title) && shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()) {
						return shell;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window titled " + title);
	}

	/** Presses the button with this label (mnemonics ignored) in the shell, as a click does. */
	public static void press(Shell shell, String label) throws Exception {
		Button button = ui(() -> {
			for (Button b : widgets(shell, Button.class)) {
				if (b.getText().replace("&", "").equals(label)) {
					return b;
				}
			}
			throw new AssertionError("no button " + label + " in " + shell.getText());
		});
		async(() -> {
			if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
				button.setSelection(!button.getSelection());
			}
			button.notifyListeners(SWT.Selection, null);
		});
		ui(() -> null);
	}

	/** Waits until the shell is closed, at most 30 s. */
	public static void closed(Shell shell) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!ui(shell::isDisposed)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(ui(shell::getText) + " is still open");
			}
			Thread.sleep(100);
		}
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
