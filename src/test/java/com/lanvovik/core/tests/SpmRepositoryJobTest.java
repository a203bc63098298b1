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

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.ErrorMessages;
import com.lanvovik.core.dialogs.spm.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The personal SPM libraries, edited in SpmRepositoryDialog, checked and saved on the host. */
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

	/** A VPAM profile path, data set and member separated by a blank, is checked qualifier by qualifier and added. */
	@Test
	public void aVpamProfilePathIsAccepted() throws Exception {
		Shell spm = open();
		try {
			closed(add(spm, "TESTER.CNTL PROFILE"));
			List<String> saved = column(spm, 3);
			assertTrue(saved.contains("TESTER.CNTL PROFILE"), saved.toString());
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
			assertTrue(errors.get(0).startsWith(ErrorMessages.core_rsn_12), errors.toString());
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

	@Test
	public void thePasteDialogsOtherRadioValidatesOnceAndKeepsTheConnection() throws Exception {
		Shell spm = open();
		Clipboard clipboard = ui(() -> new Clipboard(Display.getDefault()));
		AtomicInteger validations = new AtomicInteger();
		IJobChangeListener counter = new JobChangeAdapter() {
			@Override
			public void scheduled(IJobChangeEvent event) {
				if (event.getJob().getName().equals(Messages.getString("PasteMapFilesDialog.Job.Title.ValidateDirsLibs"))) {
					validations.incrementAndGet();
				}
			}
		};
		try {
			press(spm, Messages.getString("SpmRepositoryDialog.Radio.Dirs"));
			// the directories' Paste, the last of the three
			List<Button> pastes = ui(() -> widgets(spm, Button.class).stream().filter(b -> b.getText().equals(Messages.getString("SpmRepository.Button.ClipboardPaste"))).toList());
			// a bare path has not the three fields of a copied directory
			ui(() -> {
				clipboard.setContents(new Object[] { "/u/tester/java\r" }, new Transfer[] { TextTransfer.getInstance() });
				return null;
			});
			async(() -> pastes.get(pastes.size() - 1).notifyListeners(SWT.Selection, new Event()));
			Shell format = shell("message dialog", shell -> shell.getData() instanceof MessageDialog);
			List<String> texts = ui(() -> widgets(format, Label.class).stream().map(Label::getText).toList());
			assertTrue(texts.contains(Messages.getString("SpmRepository.MessageDialog.errorMessage.InvalidPasteFormat").replace("#clipitems#", "/u/tester/java")), texts.toString());
			press(format, IDialogConstants.OK_LABEL);
			// the clipboard as the directories' Copy to Clipboard leaves it; the second is no absolute path
			ui(() -> {
				clipboard.setContents(new Object[] { "CAZ0-00000,01,/u/tester/java\rCAZ0-00000,02,u/tester/java\r" }, new Transfer[] { TextTransfer.getInstance() });
				return null;
			});
			async(() -> pastes.get(pastes.size() - 1).notifyListeners(SWT.Selection, new Event()));
			Shell paste = shell(Messages.getString("PasteMapFilesDialog.ShellTitle"));
			idle();
			List<String> errors = ui(() -> List.of(widgets(paste, Table.class).get(1).getItems()).stream().map(item -> item.getText(4)).toList());
			// the host refuses the relative path with its reason code alone, a reason with no newline
			assertTrue(errors.get(0).isEmpty() && errors.get(1).startsWith(ErrorMessages.core_rsn_8), errors.toString());

			Job.getJobManager().addJobChangeListener(counter);
			// a click on the other radio: SWT deselects the selected one and sends each a selection event
			List<Button> radios = ui(() -> widgets(paste, Button.class).stream().filter(b -> b.getText().equals(Messages.getString("AddMapFileDialog.Radio.MeasurementDirs"))
					|| b.getText().equals(Messages.getString("AddMapFileDialog.Radio.GlobalDirs"))).toList());
			assertTrue(ui(radios.get(0)::getSelection));
			async(() -> {
				radios.get(0).setSelection(false);
				radios.get(0).notifyListeners(SWT.Selection, new Event());
				radios.get(1).setSelection(true);
				radios.get(1).notifyListeners(SWT.Selection, new Event());
			});
			idle();
			assertEquals(1, validations.get());
			assertTrue(TestHost.connected());
			List<String> ids = ui(() -> List.of(widgets(paste, Table.class).get(1).getItems()).stream().map(item -> item.getText(1)).toList());
			String global = CorePlugin.getDefault().activeStc + "-" + CorePlugin.getDefault().constants.reqdefault;
			assertEquals(List.of(global, global), ids);
			press(paste, Messages.getString("AddMapFileDialog.Button.Text.Cancel"));
			closed(paste);
		} finally {
			Job.getJobManager().removeJobChangeListener(counter);
			ui(() -> {
				clipboard.dispose();
				return null;
			});
			close(spm);
		}
	}

	@Test
	public void editAndUpActOnTheirRowPastAnEntryThatShowsNoRow() throws Exception {
		// the host's first personal library has repository M, which has no label in this edition
		Shell spm = open();
		try {
			Table table = ui(() -> widgets(spm, Table.class).get(0));
			closed(add(spm, "TESTER.LOADLIB"));
			closed(add(spm, "PROD.LOADLIB"));
			assertEquals(1, (int) ui(() -> (Integer) table.getItem(0).getData()));
			int last = ui(table::getItemCount) - 1;
			// the added entry's row is selected, past the entry that shows no row
			assertEquals(last, (int) ui(table::getSelectionIndex));
			press(spm, Messages.getString("SpmRepositoryDialog.Button.Edit"));
			Shell edit = shell(Messages.getString("AddMapFileDialog.ShellTitle"));
			assertEquals("PROD.LOADLIB", ui(() -> widgets(edit, Text.class).get(0).getText()));
			ui(() -> {
				widgets(edit, Text.class).get(0).setText("PROD.DB2.CLUSTER");
				return null;
			});
			press(edit, Messages.getString("AddMapFileDialog.Button.Text.Ok"));
			idle();
			closed(edit);
			List<String> rows = column(spm, 3);
			assertEquals(List.of("TESTER.LOADLIB", "PROD.DB2.CLUSTER"), rows.subList(last - 1, last + 1));

			press(spm, Messages.getString("SpmRepositoryDialog.Button.Up"));
			List<String> moved = new ArrayList<>(rows);
			moved.set(last - 1, "PROD.DB2.CLUSTER");
			moved.set(last, "TESTER.LOADLIB");
			assertEquals(moved, column(spm, 3));
			assertEquals(last - 1, (int) ui(table::getSelectionIndex));
			press(spm, Messages.getString("SpmRepositoryDialog.Button.Text.Ok"));
			idle();
			closed(spm);

			// read back from the host: the same rows, and the entry with no row still first
			Shell reopened = open();
			try {
				assertEquals(moved, column(reopened, 3));
				assertEquals(1, (int) ui(() -> (Integer) widgets(reopened, Table.class).get(0).getItem(0).getData()));
			} finally {
				close(reopened);
			}
		} finally {
			close(spm);
		}
	}
}
