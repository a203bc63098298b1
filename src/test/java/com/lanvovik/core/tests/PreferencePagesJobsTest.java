/*
 * Opens each preference page through PreferencesUtil, as the workbench does. It changes widgets
 * with press, setText and hand-made events, presses OK and checks both the store and where the
 * program reads the value. That may be the prefs file, the reopened observations list, the status
 * line or the address book file. Most tests press Restore Defaults first, so changes start from
 * known values, and end with restore to leave the defaults for later tests. closeDialogs closes
 * whatever a failed step left open. Tests that need a given connection state record TestHost's
 * state and put it back in finally.
 */
package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.control;
import static com.lanvovik.core.tests.TestUi.hide;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.view;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.EncryptDecrypt;
import com.lanvovik.core.preferences.Messages;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Preferences: each page, opened where Window > Preferences opens it, restores its
 * defaults, saves a change on OK (the store, and where the program reads it, show the change) and
 * shows the stored value when it opens again; and the checks a page makes before it saves.
 */
public class PreferencePagesJobsTest {

	private static IPreferenceStore store() {
		return CorePlugin.getDefault().getPreferenceStore();
	}

	/** Opens the preferences dialog at the page, as the workbench's Preferences action does. */
	private static Shell open(String page) throws Exception {
		// open blocks while a modal dialog shows, so it is posted with async; the shell is then
		// found by the JFace dialog title.
		async(() -> PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"com.lanvovik.core.preferences." + page, null, null).open());
		return shell(JFaceResources.getString("PreferenceDialog.title"));
	}

	/** The open page's widgets of this type, in the order the page made them. */
	private static <T extends Widget> List<T> all(Shell dialog, Class<T> type) throws Exception {
		// Only the selected page's control is searched, so the dialog's own buttons, such as OK,
		// are not among the results.
		return ui(() -> widgets(((PreferencePage) ((PreferenceDialog) dialog.getData()).getSelectedPage()).getControl(), type));
	}

	private static void ok(Shell dialog) throws Exception {
		// The & mnemonic marker is taken out of the JFace label before it is used as the button
		// text.
		press(dialog, JFaceResources.getString("PreferencesDialog.okButtonLabel").replace("&", ""));
	}

	private static void defaults(Shell dialog) throws Exception {
		press(dialog, JFaceResources.getString("defaults").replace("&", ""));
	}

	/** Presses Restore Defaults and OK. */
	private static void restore(Shell dialog) throws Exception {
		defaults(dialog);
		ok(dialog);
		// closed waits for the dialog to go, so a page that refuses its defaults fails here.
		closed(dialog);
	}

	/** Waits for the error message with this title, hands back its text and presses OK on it. */
	private static String error(String title) throws Exception {
		Shell message = shell(title);
		// Every label's text is joined with spaces, so callers use contains or trim.
		String text = ui(() -> widgets(message, Label.class).stream().map(Label::getText).collect(Collectors.joining(" ")));
		press(message, IDialogConstants.OK_LABEL);
		closed(message);
		return text;
	}

	/** Clicks a row of a table or tree, on its check box when checked is given, as the mouse does. */
	private static void click(Item item, Boolean checked) throws Exception {
		// A null checked makes a plain row click; true or false sets the box to that value first
		// and marks the event SWT.CHECK. Items other than TableItem and TreeItem throw
		// ClassCastException.
		ui(() -> {
			Event event = new Event();
			event.item = item;
			if (checked != null) {
				event.detail = SWT.CHECK;
				if (item instanceof TableItem) {
					((TableItem) item).setChecked(checked);
				} else {
					((TreeItem) item).setChecked(checked);
				}
			}
			(item instanceof TableItem ? ((TableItem) item).getParent() : ((TreeItem) item).getParent()).notifyListeners(SWT.Selection, event);
			return null;
		});
	}

	private static void type(Text text, String value) throws Exception {
		ui(() -> {
			// setText fires Modify listeners but no focus or key events.
			text.setText(value);
			return null;
		});
	}

	private static boolean checked(Shell dialog, String key) throws Exception {
		for (Button box : all(dialog, Button.class)) {
			// Boxes are matched by their label from the preferences bundle; the first match is
			// used.
			if (ui(box::getText).equals(Messages.getString(key))) {
				return ui(box::getSelection);
			}
		}
		throw new AssertionError("no box " + key);
	}

	/** Closes what a failed test left open, the newest window first. */
	@AfterEach
	public void closeDialogs() throws Exception {
		ui(() -> {
			Shell[] shells = Display.getDefault().getShells();
			// Newest first, since later shells sit on top of earlier ones; only shells whose data
			// is a JFace Window are closed.
			for (int i = shells.length - 1; i >= 0; i--) {
				if (shells[i].getData() instanceof Window) {
					((Window) shells[i].getData()).close();
				}
			}
			return null;
		});
	}

	@Test
	public void generalAndLoggingPagesSaveTheirBoxes() throws Exception {
		// The starting value is read first, so the test works whichever way the box starts; one
		// press flips it.
		boolean confirm = store().getBoolean("newConfirm");
		Shell dialog = open("GeneralPreferencePage");
		press(dialog, Messages.getString("GeneralPreferencePage.Checkbox.NewConfirm"));
		ok(dialog);
		closed(dialog);
		assertEquals(!confirm, store().getBoolean("newConfirm"));
		dialog = open("GeneralPreferencePage");
		assertEquals(!confirm, checked(dialog, "GeneralPreferencePage.Checkbox.NewConfirm"));
		restore(dialog);
		assertEquals(store().getDefaultBoolean("newConfirm"), store().getBoolean("newConfirm"));

		// the debug level: saved where the next start's CorePlugin.configureLog4j2 reads it
		dialog = open("LoggingPreferencePage");
		// Defaults first, so the press turns the box on and the level becomes "debug".
		defaults(dialog);
		press(dialog, Messages.getString("LoggingPreferencePage.Checkbox.LogLevel"));
		ok(dialog);
		closed(dialog);
		assertEquals("debug", store().getString("logLevel"));
		// The workspace's .metadata prefs file is where the store is flushed; finding the line
		// there shows OK wrote it to disk.
		File saved = Platform.getLocation().append(".metadata/.plugins/org.eclipse.core.runtime/.settings/com.lanvovik.core.prefs").toFile();
		assertTrue(Files.readAllLines(saved.toPath()).contains("logLevel=debug"));
		dialog = open("LoggingPreferencePage");
		assertTrue(checked(dialog, "LoggingPreferencePage.Checkbox.LogLevel"));
		restore(dialog);
		assertEquals("info", store().getString("logLevel"));
		// After restore the test expects the line gone from the file.
		assertFalse(Files.readAllLines(saved.toPath()).contains("logLevel=debug"));
	}

	@Test
	public void observationsListPageSetsTheColumnsTheirOrderAndTheSortAndRefusesTooFewColumns() throws Exception {
		boolean connected = TestHost.connected();
		// reopening the observations list marks the program disconnected, so it is done disconnected
		TestHost.disconnect();
		try {
			Shell dialog = open("ObservationsListPreferencePage");
			defaults(dialog);
			Table columns = all(dialog, Table.class).get(0);
			// Duration up before System, Delete Days off, sorted by Duration
			ui(() -> {
				// Row 10 moves up one with the Up button and lands at row 9, read below as the
				// sort column's text; row 8 is then clicked with false to uncheck it.
				columns.setSelection(10);
				return null;
			});
			press(dialog, "Up");
			click(ui(() -> columns.getItem(8)), false);
			String duration = ui(() -> columns.getItem(9).getText());
			// The checked rows, in table order, are the columns the list must show.
			List<String> shown = ui(() -> Arrays.stream(columns.getItems()).filter(TableItem::getChecked).map(TableItem::getText).collect(Collectors.toList()));
			Combo sort = all(dialog, Combo.class).get(0);
			ui(() -> {
				// The sort Combo is set to the moved column's text; a text not in it gives -1 and
				// selects nothing.
				sort.select(sort.indexOf(duration));
				return null;
			});
			ok(dialog);
			closed(dialog);
			// Only checked columns are stored, in the new order, with Duration ahead of System.
			assertEquals("Reqnum,Reports,OwnedBy,Description,JobName,DateTime,Samples,Status,Duration,System", store().getString("obsListColumns"));
			assertEquals("duration", store().getString("sortSeq"));
			Tree list = reopenObservationsList();
			// The rebuilt tree's column tool tips must equal the checked labels, in the same
			// order.
			assertEquals(shown, ui(() -> Arrays.stream(list.getColumns()).map(TreeColumn::getToolTipText).collect(Collectors.toList())));
			assertEquals(duration, ui(() -> list.getSortColumn().getToolTipText()));

			dialog = open("ObservationsListPreferencePage");
			Table reopened = all(dialog, Table.class).get(0);
			assertEquals(shown, ui(() -> Arrays.stream(reopened.getItems()).filter(TableItem::getChecked).map(TableItem::getText).collect(Collectors.toList())));
			// Unchecking rows 4 to 10 leaves too few columns, so OK must show the minimum error
			// and keep the dialog open.
			for (int row = 4; row < 11; row++) {
				int index = row;
				click(ui(() -> reopened.getItem(index)), false);
			}
			ok(dialog);
			assertEquals(Messages.getString("ObservationsListPreferencePage.chkSelection.Minimum"),
					error(Messages.getString("ObservationsListPreferencePage.MessageDialog.ColumnErrorTitle")).trim());
			assertFalse(ui(dialog::isDisposed), "too few columns are not saved");
			restore(dialog);
			assertEquals(store().getDefaultString("obsListColumns"), store().getString("obsListColumns"));
			Tree restored = reopenObservationsList();
			// The defaults give an eleven column tree again.
			assertEquals(11, ui(restored::getColumnCount));
		} finally {
			if (connected) {
				TestHost.connect();
			}
		}
	}

	private static Tree reopenObservationsList() throws Exception {
		// Hiding and reopening the view makes it build a new tree from the stored preferences.
		hide("ObservationsView");
		Composite list = control(view("ObservationsView"));
		return ui(() -> widgets(list, Tree.class).get(0));
	}

	@Test
	public void appearancePageChoosesTheStatusLineItems() throws Exception {
		boolean connected = TestHost.connected();
		TestHost.connect();
		try {
			Shell dialog = open("AppearancePreferencePage");
			defaults(dialog);
			// After defaults, row 1's box is checked, which the stored string shows as
			// hostAddress|true.
			click(ui(() -> all(dialog, Table.class).get(0).getItem(1)), true);
			ok(dialog);
			closed(dialog);
			assertEquals("credentialUid|true,hostAddress|true,cpuPort|false", store().getString("statusLineOpts"));
			// Hiding and showing the view again makes the status line show the new option.
			hide("HostPropertiesView");
			view("HostPropertiesView");
			String status = ui(() -> {
				for (CLabel label : widgets(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), CLabel.class)) {
					// The first visible CLabel holding the user's name is taken; "" when none,
					// which fails the check below.
					if (label.isVisible() && label.getText().contains(TestHost.USER)) {
						return label.getText();
					}
				}
				return "";
			});
			// The status line must show the user and the connection address joined by " @ ".
			assertTrue(status.contains(TestHost.USER + " @ " + CorePlugin.getDefault().connaddr), status);
			restore(open("AppearancePreferencePage"));
			assertEquals(store().getDefaultString("statusLineOpts"), store().getString("statusLineOpts"));
		} finally {
			if (!connected) {
				TestHost.disconnect();
			}
		}
	}

	@Test
	public void environmentPageSavesTheSwitchesAndTheCodePage() throws Exception {
		Shell dialog = open("EnvironmentPreferencePage");
		defaults(dialog);
		// After defaults each press flips one box, so each stored value must be the opposite of
		// its default.
		press(dialog, Messages.getString("EnvironmentPreferencePage.Checkbox.ShowInactiveStcs"));
		press(dialog, Messages.getString("EnvironmentPreferencePage.Checkbox.UntrustedHostWarning"));
		press(dialog, Messages.getString("EnvironmentPreferencePage.Checkbox.ColorMonochrome"));
		press(dialog, Messages.getString("EnvironmentPreferencePage.Radio.Other"));
		Combo codePages = all(dialog, Combo.class).get(0);
		String other = ui(() -> {
			// Index 1 if 0 is selected, else 0, so the code page always changes; Selection is sent
			// by hand since select sends none.
			codePages.select(codePages.getSelectionIndex() == 0 ? 1 : 0);
			codePages.notifyListeners(SWT.Selection, new Event());
			return codePages.getText();
		});
		Table repositoryTable = all(dialog, Table.class).get(0);
		List<String> repositories = ui(() -> Arrays.stream(repositoryTable.getItems()).map(TableItem::getText).collect(Collectors.toList()));
		ok(dialog);
		closed(dialog);
		assertEquals(!store().getDefaultBoolean("showInactiveStcs"), store().getBoolean("showInactiveStcs"));
		assertEquals(!store().getDefaultBoolean("untrustedHostWarning"), store().getBoolean("untrustedHostWarning"));
		assertEquals(!store().getDefaultBoolean("colorMonochrome"), store().getBoolean("colorMonochrome"));
		assertEquals(other, store().getString("codePage"));
		// The repositories table is saved as well, joined by commas in table order.
		assertEquals(String.join(",", repositories), store().getString("workspaceLocations"));
		dialog = open("EnvironmentPreferencePage");
		// On reopen only the monochrome box is compared against its default.
		assertTrue(checked(dialog, "EnvironmentPreferencePage.Checkbox.ColorMonochrome") != store().getDefaultBoolean("colorMonochrome"));
		restore(dialog);
		for (String key : new String[] { "showInactiveStcs", "untrustedHostWarning", "colorMonochrome", "codePage" }) {
			assertEquals(store().getDefaultString(key), store().getString(key), key);
		}
	}

	@Test
	public void emailPageRefusesABadPortAndStoresThePasswordEncrypted() throws Exception {
		Shell dialog = open("EmailPreferencePage");
		defaults(dialog);
		// sender e-mail, SMTP address, port, account, password
		List<Text> fields = all(dialog, Text.class);
		// Fields come in page order, so the port is index 2, the account 3 and the password 4.
		type(fields.get(2), "abc");
		ok(dialog);
		String message = error(Messages.getString("EmailPreferencePage.MessageDialog.errorTitle"));
		// The error must name the port's label followed by the not-numeric text.
		assertTrue(message.contains(Messages.getString("EmailPreferencePage.Label.SmtpPort") + Messages.getString("EmailPreferencePage.chkInteger.NotNumeric")), message);
		type(fields.get(2), "587");
		// After defaults this press turns SMTP authentication on.
		press(dialog, Messages.getString("EmailPreferencePage.Checkbox.SmtpAuth"));
		type(fields.get(3), "user1");
		type(fields.get(4), "pw1");
		ok(dialog);
		closed(dialog);
		assertEquals("587", store().getString("smtpPort"));
		assertTrue(store().getBoolean("smtpAuth"));
		String stored = store().getString("smtpPassword");
		assertNotEquals("pw1", stored);
		// The stored value differs from the password yet decrypts to it with the account name, and
		// the reopened page shows the plain password.
		assertEquals("pw1", EncryptDecrypt.textDecrypt(stored, "user1"));
		dialog = open("EmailPreferencePage");
		assertEquals("pw1", ui(all(dialog, Text.class).get(4)::getText));
		restore(dialog);
		assertEquals("25", store().getString("smtpPort"));
		// Restore puts the port back to 25 and empties the password.
		assertEquals("", store().getString("smtpPassword"));
	}

	@Test
	public void emailAddressesPageWritesTheAddressBook() throws Exception {
		Shell dialog = open("EmailAddressPreferencePage");
		defaults(dialog);
		type(all(dialog, Text.class).get(0), "reader@example.com");
		press(dialog, com.lanvovik.core.dialogs.Messages.getString("EmailAddressList.Button.Text.Add"));
		ok(dialog);
		closed(dialog);
		// The address book is a file in the product folder under coreDataPath, with one address
		// per line.
		File book = new File(store().getString("coreDataPath"), CorePlugin.getDefault().productextension.getProductFolder() + File.separator + "emailAddresses.txt");
		assertEquals(List.of("reader@example.com"), Files.readAllLines(book.toPath()));
		dialog = open("EmailAddressPreferencePage");
		Table addresses = all(dialog, Table.class).get(0);
		assertEquals("reader@example.com", ui(() -> addresses.getItem(0).getText()));
		restore(dialog);
		// Restore leaves the file in place but empty.
		assertEquals(List.of(), Files.readAllLines(book.toPath()));
	}

	@Test
	public void reportDownloadPageSavesCategoriesAndOptionsAndRefusesNoCategory() throws Exception {
		Shell dialog = open("ReportDownloadPreferencePage");
		defaults(dialog);
		Tree reports = all(dialog, Tree.class).get(0);
		// Categories are top rows whose text starts with a letter and " -"; get() fails when none
		// matches.
		TreeItem dataSets = ui(() -> Arrays.stream(reports.getItems()).filter(i -> i.getText().startsWith("D -")).findFirst().get());
		// A plain click on the D row must leave excludedRpts at "D" once saved.
		click(dataSets, false);
		TreeItem cpu = ui(() -> Arrays.stream(reports.getItems()).filter(i -> i.getText().startsWith("C -")).findFirst().get());
		ui(() -> {
			Event event = new Event();
			event.item = cpu;
			// The Expand event goes out before setExpanded, as when a user expands a row, so
			// listeners may fill the children before getItem(0) reads them.
			reports.notifyListeners(SWT.Expand, event);
			cpu.setExpanded(true);
			return null;
		});
		// A plain click on the first report under C fills the options table with its options.
		click(ui(() -> cpu.getItem(0)), null);
		Table options = all(dialog, Table.class).get(0);
		// Each option row reads as column 1 "=" column 2.
		List<String> before = ui(() -> Arrays.stream(options.getItems()).map(i -> i.getText(1) + "=" + i.getText(2)).collect(Collectors.toList()));
		ui(() -> {
			options.setSelection(1);
			return null;
		});
		press(dialog, Messages.getString("ReportDownloadPreferencePage.Button.Edit"));
		Shell editor = shell(com.lanvovik.core.dialogs.reports.Messages.getString("OptionEditorDialog.Title"));
		// The editor's button labelled with the option's column 1 text is pressed, which the test
		// expects to change the value.
		press(editor, ui(() -> options.getItem(1).getText(1)));
		press(editor, com.lanvovik.core.dialogs.reports.Messages.getString("OptionEditorDialog.Button.Text.Ok"));
		closed(editor);
		List<String> after = ui(() -> Arrays.stream(options.getItems()).map(i -> i.getText(1) + "=" + i.getText(2)).collect(Collectors.toList()));
		assertNotEquals(before, after);
		ok(dialog);
		closed(dialog);
		assertEquals("D", store().getString("excludedRpts"));
		// The changed option is saved in the C07 preference as FltrCICS=Y.
		assertTrue(store().getString("C07").contains("FltrCICS=Y"), store().getString("C07"));

		dialog = open("ReportDownloadPreferencePage");
		// With every category unselected, OK must show the mandatory error and the page stays open
		// for restore.
		press(dialog, Messages.getString("ReportDownloadPreferencePage.Button.UnselectAll"));
		ok(dialog);
		assertEquals(Messages.getString("ReportDownloadPreferencePage.ErrorMessage.Mandatory"),
				error(Messages.getString("ReportDownloadPreferencePage.PageTitle")).trim());
		restore(dialog);
		assertEquals("", store().getString("excludedRpts"));
		assertTrue(store().getString("C07").contains("FltrCICS=N"), store().getString("C07"));
	}

	@Test
	public void spmPageRefusesABadLineCountAndSavesTheSettings() throws Exception {
		Shell dialog = open("SpmPreferencePage");
		defaults(dialog);
		Text lines = all(dialog, Text.class).get(0);
		ui(() -> {
			// The field holds the focus first, so moving the focus to OK makes the field check
			// itself.
			lines.setFocus();
			lines.setText("x");
			return null;
		});
		// the mouse pressed on OK takes the focus from the field, which checks itself; OK checks it again
		Button ok = ui(dialog::getDefaultButton);
		async(ok::setFocus);
		String title = com.lanvovik.core.dialogs.spm.Messages.getString("SpmSettingsDialog.ShellTitle");
		// The first error comes from the focus change and the second from OK; both must carry the
		// same text.
		String message = error(title);
		ok(dialog);
		assertEquals(message, error(title));
		assertTrue(message.contains(com.lanvovik.core.dialogs.spm.Messages.getString("SpmSettings.Label.NumAdjacentLines")), message);
		type(lines, "3");
		press(dialog, com.lanvovik.core.dialogs.spm.Messages.getString("SpmSettings.Checkbox.DisplayAllStmts"));
		ok(dialog);
		closed(dialog);
		// The setting is split on "|"; the first part must end with the line count ",3" and the
		// second with ",/" after the box press.
		String[] saved = store().getString("spmSettings").split("[|]");
		assertTrue(saved[0].endsWith(",3") && saved[1].endsWith(",/"), Arrays.toString(saved));
		dialog = open("SpmPreferencePage");
		assertEquals("3", ui(all(dialog, Text.class).get(0)::getText));
		restore(dialog);
		assertEquals(store().getDefaultString("spmSettings"), store().getString("spmSettings"));
	}
}
