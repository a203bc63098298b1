package com.lanvovik.core.dialogs.spm;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Add button for the common dataset list (A05).
 */
class SpmRepository$18 extends SelectionAdapter {
	final SpmRepository repository;

	SpmRepository$18(SpmRepository repository) {
		super();
		this.repository = repository;
	}

	public void widgetSelected(SelectionEvent e) {
		// Open AddMapFileDialog dialog
		// First parameter (shell) supplies shell in which dialog is running
		Shell shell = repository.shell;
		//Set the second parameter to "A04" or "A05" depending on the button clicked
		//						 (See SpmConstants)
		AddMapFileDialog amf = new AddMapFileDialog(shell, repository.spmconstants.SPMLISTTYPE_LIBSCOMMON, repository.a05List);
		//Third parameter (a05List) supplies the List<String> in memory-table
		//						 that is displayed in the parent Shell

		//After creating the Dialog, a call to open() displays the dialog
		int amfrc = amf.open();
		// Return code 0 means OK. The entry is joined as filetype,repository,dataset, for example
		// "L,O,USR1.COBOL.LISTING". Cancel leaves the list unchanged.
		if (amfrc == 0) {
			String datasetsItem = amf.addFileType + ",";
			datasetsItem += amf.addRepository + ",";
			datasetsItem += amf.addDataset;
			repository.addA05(datasetsItem);
		}
		
		amf = null;

	}
}
