package com.lanvovik.core.tests;

import com.lanvovik.core.CorePlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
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

	/** Closes the view with this id (com.lanvovik.core.<name>). */
	public static void hide(String name) throws Exception {
		IWorkbenchPage page = page();
		ui(() -> {
			page.hideView(page.findView("com.lanvovik.core." + name));
			return null;
		});
	}

	/** The view's action held in this private field. */
	public static Action action(Object view, String field) throws Exception {
		return (Action) field(view, field);
	}

	/** What the object holds in this private field of its class. */
	public static Object field(Object owner, String field) throws Exception {
		Field declared = owner.getClass().getDeclaredField(field);
		declared.setAccessible(true);
		return declared.get(owner);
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

	/** Checks the tree's row as a click on its check box does (call on the display thread). */
	public static void check(TreeItem item) {
		item.setChecked(true);
		Event click = new Event();
		click.item = item;
		click.detail = SWT.CHECK;
		item.getParent().notifyListeners(SWT.Selection, click);
	}

	/** Waits, at most 30 s, for a visible shell whose title contains the text, other than the workbench window. */
	public static Shell shell(String title) throws Exception {
		return shell("window titled " + title, shell -> shell.getText().contains(title) && shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}

	/** Waits, at most 30 s, for a visible shell that passes the test (run on the display thread); what names it when none comes. */
	public static Shell shell(String what, Predicate<Shell> test) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Shell found = ui(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					if (shell.isVisible() && test.test(shell)) {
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
		throw new AssertionError("no " + what);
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

	/** Opens the workbench window's menus along the path of labels, as the user does, and clicks the last item. */
	public static void menu(String... path) throws Exception {
		menu(ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar()), path);
	}

	/** Opens the menu and its submenus along the path of labels (mnemonics and accelerators ignored), as the user does, and clicks the last item. */
	public static void menu(Menu root, String... path) throws Exception {
		MenuItem chosen = ui(() -> {
			Menu menu = root;
			MenuItem found = null;
			for (String label : path) {
				menu.notifyListeners(SWT.Show, new Event());
				found = null;
				for (MenuItem item : menu.getItems()) {
					if (item.getText().replace("&", "").split("\t")[0].equals(label.replace("&", ""))) {
						found = item;
					}
				}
				if (found == null) {
					throw new AssertionError("no menu item " + label);
				}
				menu = found.getMenu();
			}
			return found;
		});
		async(() -> chosen.notifyListeners(SWT.Selection, new Event()));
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

	/** Closes the window unless it is closed already (as its close box does). */
	public static void close(Shell shell) throws Exception {
		ui(() -> {
			if (!shell.isDisposed()) {
				shell.close();
			}
			return null;
		});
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
