package com.lanvovik.core.dialogs.spm;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Edit button for the directory list (A03).
 */
class SpmRepository$28 extends SelectionAdapter {
	final SpmRepository repository;

	SpmRepository$28(SpmRepository repository) {
		super();
		this.repository = repository;
	}

	public void widgetSelected(SelectionEvent e) {
		//Split the selected line into its fields
		int selidx = repository.a03Table.getSelectionIndex();
		// A row must be selected. Field 0 is read as the idreqnum and field 2 as the directory.
		String[] dirsArr = repository.a03List.get(selidx).split(",");
		//Get the idreqnum field
		String idreqnum = dirsArr[0];
		//Get the directory field from the selected line
		String seldir = dirsArr[2];
		seldir.length();
		// Open AddMapFileDialog dialog
		// First parameter (shell) supplies shell in which dialog is running
		Shell shell = repository.shell;
		//Set the second parameter to "A04" or "A05" depending on the
		//						 button clicked (see SpmConstants)
		AddMapFileDialog amf = new AddMapFileDialog(shell, repository.spmconstants.SPMLISTTYPE_DIRS,
				repository.a03List);
		//Third parameter (a03List) supplies the List<String> in memory-table
		//						 that is displayed in the parent Shell
		amf.defaultIdReqnum = idreqnum;
		// Both fields are seeded as defaults, so the dialog opens showing the selected entry.
		amf.defaultDir = seldir;

		//After creating the Dialog and creating the constructor,
		//			a call to open() for displaying the dialog
		int amfrc = amf.open();
		// On OK the entry is handed to addDir in the same way as a new one.
		if (amfrc == 0) {
			repository.addDir(amf);
		}
		amf = null;

	}
}
