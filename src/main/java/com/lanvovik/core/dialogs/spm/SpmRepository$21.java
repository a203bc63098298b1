package com.lanvovik.core.dialogs.spm;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

class SpmRepository$21 extends SelectionAdapter {
	final SpmRepository this$0;
	
	SpmRepository$21(SpmRepository repository) {
		super();
		
		this.this$0 = repository;
	}
	
	public void widgetSelected(SelectionEvent e) {
		int selidx = this.this$0.a05Table.getSelectionIndex();
		// The selected A05 row is only a template; on OK the result is added as a new entry rather
		// than replacing it.
		String[] selitem = this$0.a05List.get(selidx).split(",");
		Shell shell = this$0.shell;
		this.this$0.spmconstants.getClass();
		AddMapFileDialog amf = new AddMapFileDialog(shell, "A05", this.this$0.a05List);
		amf.defaultFileType = selitem[0];
		amf.defaultRepository = selitem[1];
		amf.defaultDataset = selitem[2];
		int amfrc = amf.open();

		if (amfrc == 0) {
			String datasetsItem = amf.addFileType + ",";
			datasetsItem = datasetsItem + amf.addRepository + ",";
			datasetsItem = datasetsItem + amf.addDataset;
			// Leaves the source row untouched.
			this$0.addA05(datasetsItem);
		}
		amf = null;
	}
}
