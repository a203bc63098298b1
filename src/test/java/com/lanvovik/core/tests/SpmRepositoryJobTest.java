package com.lanvovik.core.tests;

import static com.lanvovik.core.tests.TestUi.action;
import static com.lanvovik.core.tests.TestUi.async;
import static com.lanvovik.core.tests.TestUi.close;
import static com.lanvovik.core.tests.TestUi.closed;
import static com.lanvovik.core.tests.TestUi.idle;
import static com.lanvovik.core.tests.TestUi.press;
import static com.lanvovik.core.tests.TestUi.shell;
import static com.lanvovik.core.tests.TestUi.ui;
import static com.lanvovik.core.tests.TestUi.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvovik.core.internal.ErrorMessages;
import com.lanvovik.core.dialogs.spm.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Job 20: the personal SPM libraries, edited in SpmRepositoryDialog, checked and saved on the host. */
public class SpmRepositoryJobTest {

	/** Opens the dialog through the STC tree's SPM action and waits until the lists are loaded. */
	private static Shell open() throws Exception {
		TestHost.connect();
		async(action(TestUi.view("StcTreeView"), "spmAction")::run);
		Shell shell = shell(Messages.getString("SpmRepositoryDialog.ShellTitle"));
		idle();
		return shell;
	}

	/** The texts of one column of the shell's first table (the personal libraries, or the pasted ones). */
	private static List<String> column(Shell shell, int column) throws Exception {
		return ui(() -> {
			List<String> texts = new ArrayList<>();
			for (TableItem item : widgets(shell, Table.class).get(0).getItems()) {
				texts.add(item.getText(column));
			}
			return texts;
		});
	}

	/** Presses Add... of the personal libraries, enters the data set and presses OK; the host checks it. */
	private static Shell add(Shell spm, String dataset) throws Exception {
		press(spm, Messages.getString("SpmRepositoryDialog.Button.Add"));
		Shell add = shell(Messages.getString("AddMapFileDialog.ShellTitle"));
		ui(() -> {
			widgets(add, Text.class).get(0).setText(dataset);
			return null;
		});
		press(add, Messages.getString("AddMapFileDialog.Button.Text.Ok"));
		idle();
		return add;
	}

	@Test
	public void anAddedLibraryIsValidatedSavedAndReadBack() throws Exception {
		Shell spm = open();
		try {
			closed(add(spm, "tester.cntl"));
			List<String> saved = column(spm, 3);
			assertTrue(saved.contains("TESTER.CNTL"), saved.toString());
			press(spm, Messages.getString("SpmRepositoryDialog.Button.Text.Ok"));
			closed(spm);
			spm = open();
			assertEquals(saved, column(spm, 3));
		} finally {
			close(spm);
		}
	}

	@Test
	public void theHostRefusesAnAddedLibraryAndAPastedRow() throws Exception {
		Shell spm = open();
		Clipboard clipboard = ui(() -> new Clipboard(Display.getDefault()));
		try {
			List<String> before = column(spm, 3);
			Shell add = add(spm, "TESTER.NOSUCH");
			// the host refuses it as not found (reason 12): its message, in a message dialog
			Shell error = shell("message dialog", shell -> shell.getData() instanceof MessageDialog);
			List<String> texts = ui(() -> widgets(error, Label.class).stream().map(Label::getText).toList());
			assertTrue(texts.stream().anyMatch(text -> text.startsWith(ErrorMessages.core_rsn_12)), texts.toString());
			press(error, IDialogConstants.OK_LABEL);
			assertFalse(ui(add::isDisposed));
			press(add, Messages.getString("AddMapFileDialog.Button.Text.Cancel"));
			closed(add);
			assertEquals(before, column(spm, 3));

			// the clipboard as the dialog's own Copy to Clipboard leaves it: file type,repository,data set, each ended by CR
			ui(() -> {
				clipboard.setContents(new Object[] { "S,O,TESTER.NOSUCH\rS,O,TESTER.CARDS\r" }, new Transfer[] { TextTransfer.getInstance() });
				return null;
			});
			press(spm, Messages.getString("SpmRepository.Button.ClipboardPaste"));
			Shell paste = shell(Messages.getString("PasteMapFilesDialog.ShellTitle"));
			idle();
			assertEquals(List.of("TESTER.NOSUCH", "TESTER.CARDS"), column(paste, 3));
			assertTrue(ui(() -> widgets(paste, Table.class).get(0).getColumn(3).getWidth() > 0));
			List<String> errors = column(paste, 4);
			assertTrue(!errors.get(0).isEmpty() && ErrorMessages.core_rsn_12.startsWith(errors.get(0)), errors.toString());
			assertEquals("", errors.get(1));
			press(paste, Messages.getString("AddMapFileDialog.Button.Text.Ok"));
			closed(paste);
			List<String> after = new ArrayList<>(before);
			after.add("TESTER.CARDS");
			assertEquals(after, column(spm, 3));
		} finally {
			ui(() -> {
				clipboard.dispose();
				return null;
			});
			close(spm);
		}
	}
}
