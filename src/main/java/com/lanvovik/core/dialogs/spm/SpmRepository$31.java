package com.lanvovik.core.dialogs.spm;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

class SpmRepository$31 extends SelectionAdapter {
	final SpmRepository this$0;
	
	SpmRepository$31(SpmRepository repository) {
		super();
		
		this.this$0 = repository;
	}
	
	public void widgetSelected(SelectionEvent e) {
		// Prefills from the selected A03 row, which must have at least three comma-separated
		// fields.
		int selidx = this.this$0.a03Table.getSelectionIndex();
		String[] dirsArr = this$0.a03List.get(selidx).split(",");
		String idreqnum = dirsArr[0];
		String seldir = dirsArr[2];
		seldir.length();
		Shell shell = this$0.shell;
		this.this$0.spmconstants.getClass();
		AddMapFileDialog amf = new AddMapFileDialog(shell, "A03", this.this$0.a03List);
		amf.defaultIdReqnum = idreqnum;
		amf.defaultDir = seldir;
		int amfrc = amf.open();

		// On OK the result is added as a new entry through addDir; the source row stays unchanged.
		if (amfrc == 0)
			this$0.addDir(amf);
		amf = null;
	}
}
