package com.lanvovik.core.dialogs.spm;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Add button for the personal dataset list (A04).
 */
class SpmRepository$8 extends SelectionAdapter {
	final SpmRepository repository;

	SpmRepository$8(SpmRepository repository) {
		super();
		this.repository = repository;
	}

	public void widgetSelected(SelectionEvent e) {
		// Open AddMapFileDialog dialog
		// First parameter (shell) supplies shell in which dialog is running
		Shell shell = repository.shell;
		//Set the second parameter to "A04" or "A05" depending on the button clicked
		//						 (See SpmConstants)
		AddMapFileDialog amf = new AddMapFileDialog(shell, repository.spmconstants.SPMLISTTYPE_LIBSPERSONAL, repository.a04List);
		//Third parameter (a04List) supplies the List<String> in memory-table
		//						 that is displayed in the parent Shell

		//After creating the Dialog and creating the constructor, a call to open() for displaying the dialog
		int amfrc = amf.open();
		// Return code 0 means OK. The entry is joined as filetype,repository,dataset, for example
		// "S,O,USR1.IDILANGX". Cancel leaves the list unchanged.
		if (amfrc == 0) {
			String datasetsItem = amf.addFileType + ",";
			datasetsItem += amf.addRepository + ",";
			datasetsItem += amf.addDataset;
			repository.addA04(datasetsItem);
		}
		amf = null;

	}
}
