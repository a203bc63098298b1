/*
 * Drives the window and help menus of the workbench through the TestUi helpers. It finds dialogs
 * by their workbench message titles, reads and sets widgets on the UI thread through ui, and
 * presses buttons by label with the "&" mnemonic removed. Tests that hide the host properties view
 * or save a perspective rely on cleanup: the AfterEach closes every shell whose data is a JFace
 * Window and shows that view again, and the perspective test deletes what it saved. The Help
 * Contents check runs only when a Browser can be created.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.close;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.hide;
import static com.lanvovik.core.tests.TestUi.menu;
import static com.lanvovik.core.tests.TestUi.page;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.Messages;
import com.lanvovik.core.Perspective;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.views.IViewDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The window and help menus: Show View, Save and Reset Perspective, Open Perspective, About, Help. */
public class WindowMenusJobTest {

	/**
	 * The view the tests hide and look for, and the one the AfterEach shows again after every
	 * test.
	 */
	private static final String HOST_PROPERTIES = "com.lanvovik.core.HostPropertiesView";

	private static String window() {
		return Messages.getString("ApplicationActionBarAdvisor.Menu.Window");
	}

	/** Closes what a failed test left open, the newest window first, and shows the view a test closed. */
	@AfterEach
	public void closeDialogs() throws Exception {
		IWorkbenchPage page = page();
		ui(() -> {
			Shell[] shells = Display.getDefault().getShells();
			for (int i = shells.length - 1; i >= 0; i--) {
				if (shells[i].getData() instanceof Window) {
					((Window) shells[i].getData()).close();
				}
			}
			// showView returns the view part, which also serves as the lambda's value.
			return page.showView(HOST_PROPERTIES);
		});
	}

	@Test
	public void showViewListsTheProgramsViewsAndOpensOne() throws Exception {
		IWorkbenchPage page = page();
		// Hidden first, so that finding it after the dialog's Open proves the dialog opened it.
		hide("HostPropertiesView");
		menu(window(), Messages.getString("ApplicationActionBarAdvisor.Menu.ShowView"), WorkbenchMessages.ShowView_title);
		Shell dialog = shell(WorkbenchMessages.ShowView_shellTitle);
		Tree tree = ui(() -> widgets(dialog, Tree.class).get(0));
		List<String> listed = ui(() -> {
			List<String> names = new ArrayList<>();
			for (TreeItem category : tree.getItems()) {
				Event event = new Event();
				event.item = category;
				// The Expand event is sent with the item set, so a listener that fills children on
				// expansion has run before getItems is read.
				tree.notifyListeners(SWT.Expand, event);
				category.setExpanded(true);
				for (TreeItem view : category.getItems()) {
					names.add(view.getText());
				}
			}
			return names;
		});
		String hostProperties = null;
		for (IViewDescriptor view : PlatformUI.getWorkbench().getViewRegistry().getViews()) {
			// Only the program's own views are required in the list; views from other plug-ins are
			// not checked.
			if (view.getId().startsWith("com.lanvovik.core.")) {
				assertTrue(listed.contains(view.getLabel()), view.getLabel() + " in " + listed);
				// Keeps the label of the host properties view; if that id is not registered it
				// stays null and no item is selected below.
				hostProperties = view.getId().equals(HOST_PROPERTIES) ? view.getLabel() : hostProperties;
			}
		}
		String label = hostProperties;
		ui(() -> {
			for (TreeItem category : tree.getItems()) {
				for (TreeItem view : category.getItems()) {
					if (view.getText().equals(label)) {
						tree.setSelection(view);
						// setSelection does not send a Selection event in SWT, so the event is
						// sent by hand for the dialog to take the choice before Open is pressed.
						tree.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
			return null;
		});
		press(dialog, WorkbenchMessages.ShowView_open_button_label.replace("&", ""));
		closed(dialog);
		assertNotNull(ui(() -> page.findView(HOST_PROPERTIES)));
	}

	@Test
	public void savePerspectiveOpenPerspectiveAndResetPerspective() throws Exception {
		IWorkbenchPage page = page();
		IPerspectiveRegistry registry = PlatformUI.getWorkbench().getPerspectiveRegistry();
		// Kept so the finally block can return the page to the program's perspective.
		IPerspectiveDescriptor program = registry.findPerspectiveWithId(Perspective.ID);
		menu(window(), WorkbenchMessages.SavePerspective_text);
		Shell save = shell(WorkbenchMessages.SavePerspective_shellTitle);
		ui(() -> {
			widgets(save, Text.class).get(0).setText("Saved by the test");
			return null;
		});
		press(save, WorkbenchMessages.SavePerspective_saveButtonLabel.replace("&", ""));
		closed(save);
		// Looked up by the label typed above; the assertion that follows expects saving to make it
		// the active perspective.
		IPerspectiveDescriptor saved = registry.findPerspectiveWithLabel("Saved by the test");
		try {
			assertEquals(saved, ui(page::getPerspective));
			menu(window(), Messages.getString("ApplicationActionBarAdvisor.Menu.OpenPerspective"), WorkbenchMessages.PerspectiveMenu_otherItem);
			Shell open = shell(WorkbenchMessages.SelectPerspective_shellTitle);
			ui(() -> {
				Table list = widgets(open, Table.class).get(0);
				for (TableItem item : list.getItems()) {
					if (item.getText().equals(program.getLabel())) {
						list.setSelection(item);
						list.notifyListeners(SWT.Selection, new Event());
					}
				}
				return null;
			});
			press(open, WorkbenchMessages.SelectPerspective_open_button_label.replace("&", ""));
			closed(open);
			assertEquals(Perspective.ID, ui(() -> page.getPerspective().getId()));

			hide("HostPropertiesView");
			menu(window(), WorkbenchMessages.ResetPerspective_text);
			Shell reset = shell(WorkbenchMessages.ResetPerspective_title);
			// Reset must bring back the view hidden just before, as the program's perspective lays
			// it out.
			press(reset, WorkbenchMessages.ResetPerspective_buttonLabel.replace("&", ""));
			closed(reset);
			assertNotNull(ui(() -> page.findView(HOST_PROPERTIES)));
		} finally {
			ui(() -> {
				// The program's perspective is set first so the page still has one active when the
				// saved one is closed without saving and deleted from the registry.
				page.setPerspective(program);
				page.closePerspective(saved, false, false);
				registry.deletePerspective(saved);
				return null;
			});
		}
	}

	@Test
	public void aboutOpensFromTheHelpMenu() throws Exception {
		menu(Messages.getString("ApplicationActionBarAdvisor.Menu.Help"), Messages.getString("ApplicationActionBarAdvisor.Action.About"));
		// The About dialog is found by a title equal to the active workbench window's shell text.
		Shell about = shell(ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getText()));
		String text = ui(() -> widgets(about, StyledText.class).get(0).getText());
		assertEquals(Platform.getProduct().getProperty("aboutText"), text);
		press(about, IDialogConstants.CLOSE_LABEL.replace("&", ""));
		closed(about);
	}

	@Test
	public void contextHelpOfTheStartedTasksAndTheHelpContents() throws Exception {
		IWorkbenchPage page = page();
		String description = "The Started Tasks view lists the connected hosts";
		Tree tree = ui(() -> widgets(control(view("StcTreeView")), Tree.class).get(0));
		// what F1 (Ctrl+F1 on GTK) sends to the focused tree
		ui(() -> {
			tree.setFocus();
			tree.notifyListeners(SWT.Help, new Event());
			return null;
		});
		try {
			String shown = "";
			// The Help view fills in after the event, so its text is polled every 100 ms for up to
			// 30 seconds; the loop stops as soon as the description appears, and the assertion
			// prints what was last read.
			for (long end = System.currentTimeMillis() + 30000; !shown.contains(description) && System.currentTimeMillis() < end; Thread.sleep(100)) {
				// the Help view's forms text as read aloud, through reflection: the fragment does not see the forms package
				shown = ui(() -> {
					IViewPart help = page.findView("org.eclipse.help.ui.HelpView");
					String text = "";
					// While the Help view is not open, the empty list leaves the text empty and
					// the loop keeps polling.
					for (Control c : help == null ? List.<Control>of() : widgets(control(help), Control.class)) {
						if (c.getClass().getSimpleName().equals("FormText")) {
							Object model = TestUi.field(c, "model");
							text += model.getClass().getMethod("getAccessibleText").invoke(model) + "\n";
						}
					}
					return text;
				});
			}
			assertTrue(shown.contains(description), shown);
		} finally {
			ui(() -> {
				IViewPart help = page.findView("org.eclipse.help.ui.HelpView");
				if (help != null) {
					// Hidden in finally so the Help view does not stay open for later tests, even
					// when the assertion fails.
					page.hideView(help);
				}
				return null;
			});
		}

		// Help > Help Contents opens the help window, where a browser (libwebkit2gtk) can be had
		boolean browser = ui(() -> {
			// A throwaway shell tests whether a Browser can be created; it is disposed whether or
			// not creation threw, and an SWTError skips the Help Contents check.
			Shell probe = new Shell();
			try {
				new Browser(probe, SWT.NONE);
				return true;
			} catch (SWTError e) {
				return false;
			} finally {
				probe.dispose();
			}
		});
		if (browser) {
			menu(Messages.getString("ApplicationActionBarAdvisor.Menu.Help"), Messages.getString("ApplicationActionBarAdvisor.Action.HelpContents"));
			Shell help = shell("Help - " + Platform.getProduct().getName());
			try {
				// The help window must hold exactly one Browser; it is closed in finally even when
				// the count differs.
				assertEquals(1, ui(() -> widgets(help, Browser.class).size()));
			} finally {
				close(help);
			}
		}
	}
}
