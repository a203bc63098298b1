package com.lanvovik.core.dialogs.spm;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

class SpmRepository$9 extends SelectionAdapter {
	final SpmRepository this$0;
	
	SpmRepository$9(SpmRepository repository) {
		super();
		
		this.this$0 = repository;
	}

	public void widgetSelected(SelectionEvent e) {
		// With no row selected this is -1 and the get() below throws.
		int selidx = this.this$0.a04Table.getSelectionIndex();
		Shell shell = this$0.shell;

		this.this$0.spmconstants.getClass();
		AddMapFileDialog emf = new AddMapFileDialog(shell, "A04", this.this$0.a04List);
		String[] selitem = this$0.a04List.get(selidx).split(",");
		emf.defaultFileType = selitem[0];
		emf.defaultRepository = selitem[1];
		emf.defaultDataset = selitem[2];
		int emfrc = emf.open();
		
		if (emfrc == 0) {
			String spmitem = emf.addFileType + ",";
			spmitem = spmitem + emf.addRepository + ",";
			spmitem = spmitem + emf.addDataset;
			// set() keeps the row at selidx, so it can be reselected by the same index after
			// loadA04.
			this$0.a04List.set(selidx, spmitem);
			this$0.loadA04();
			this$0.a04Table.setSelection(selidx);
			// Marks the list as changed so OK on the dialog runs the server-side update.
			this$0.updA04 = true;
			this$0.enableUpDownA04(selidx);
		}
		emf = null;
	}
}
