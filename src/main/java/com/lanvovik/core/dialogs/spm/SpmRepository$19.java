package com.lanvovik.core.dialogs.spm;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

class SpmRepository$19 extends SelectionAdapter {
	final SpmRepository this$0;
	
	SpmRepository$19(SpmRepository repository) {
		super();
		
		this.this$0 = repository;
	}
	
	public void widgetSelected(SelectionEvent e) {
		Shell shell = this$0.shell;
		this.this$0.spmconstants.getClass();
		// Opens with no prefilled fields, since there is no source row.
		AddMapFileDialog amf = new AddMapFileDialog(shell, "A05", this.this$0.a05List);
		int amfrc = amf.open();
		
		// Only a return code of 0 (OK) adds anything.
		if (amfrc == 0) {
			// Same field order the edit handlers split on, so new rows can later be edited.
			String datasetsItem = amf.addFileType + ",";
			datasetsItem = datasetsItem + amf.addRepository + ",";
			datasetsItem = datasetsItem + amf.addDataset;
			this$0.addA05(datasetsItem);
		}
		amf = null;
	}
}
