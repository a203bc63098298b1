package com.lanvovik.core.dialogs.spm;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Add button for the directory list (A03).
 */
class SpmRepository$27 extends SelectionAdapter {
	final SpmRepository repository;

	SpmRepository$27(SpmRepository repository) {
		super();
		this.repository = repository;
	}

	public void widgetSelected(SelectionEvent e) {
		// Open AddMapFileDialog dialog
		// First parameter (shell) supplies shell in which dialog is running
		Shell shell = repository.shell;
		//Set the second parameter to "A04" or "A05" or "A03" depending on the button clicked
		//						 (See SpmConstants)
		AddMapFileDialog amf = new AddMapFileDialog(shell, repository.spmconstants.SPMLISTTYPE_DIRS, repository.a03List);
		//Third parameter (a03List) supplies the List<String> in memory-table
		//						 that is displayed in the parent Shell

		//After creating the Dialog and creating the constructor,
		//	a call to open() for displaying the dialog
		int amfrc = amf.open();
		// Unlike the dataset lists, addDir builds the entry from the dialog itself instead of a
		// string being joined here.
		if (amfrc == 0) {
			//add the item to the table and the dirsList object
			repository.addDir(amf);
		}
		amf = null;

	}
}
