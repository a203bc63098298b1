package com.lanvovik.core.dialogs.spm;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

class SpmRepository$10 extends SelectionAdapter {
	final SpmRepository this$0;
	
	SpmRepository$10(SpmRepository repository) {
		super();
		
		this.this$0 = repository;
	}
	
	public void widgetSelected(SelectionEvent e) {
		int selidx = this.this$0.a04Table.getSelectionIndex();
		String []selitem = this$0.a04List.get(selidx).split(",");
		Shell shell = this$0.shell;

		this.this$0.spmconstants.getClass();
		AddMapFileDialog amf = new AddMapFileDialog(shell, "A04", this.this$0.a04List);
		amf.defaultFileType = selitem[0];
		amf.defaultRepository = selitem[1];
		amf.defaultDataset = selitem[2];
		int amfrc = amf.open();

		// A return code of 0 means the dialog ended with OK; any other code discards the input.
		if (amfrc == 0) {
			String datasetsItem = amf.addFileType + ",";
			datasetsItem = datasetsItem + amf.addRepository + ",";
			datasetsItem = datasetsItem + amf.addDataset;
			// Fields are joined in the order type, repository, dataset, matching the split above.
			this$0.addA04(datasetsItem);
		}
		amf = null;
	}
}
