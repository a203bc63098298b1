package com.lanvovik.core.dialogs.spm;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

class SpmRepository$20 extends SelectionAdapter {
	final SpmRepository this$0;
	
	SpmRepository$20(SpmRepository repository) {
		super();
		
		this.this$0 = repository;
	}
	
	public void widgetSelected(SelectionEvent e) {
		// With no row selected this is -1 and the get() below throws.
		int selidx = this.this$0.a05Table.getSelectionIndex();
		Shell shell = this$0.shell;
		this.this$0.spmconstants.getClass();
		AddMapFileDialog emf = new AddMapFileDialog(shell, "A05", this.this$0.a05List);
		// A row with fewer than three comma-separated fields throws on these reads.
		String[] selitem = this$0.a05List.get(selidx).split(",");
		emf.defaultFileType = selitem[0];
		emf.defaultRepository = selitem[1];
		emf.defaultDataset = selitem[2];
		int emfrc = emf.open();

		if (emfrc == 0) {
			String spmitem = emf.addFileType + ",";
			spmitem = spmitem + emf.addRepository + ",";
			spmitem = spmitem + emf.addDataset;
			// set() keeps the row at selidx, so reselecting by the same index after the reload
			// still hits it.
			this$0.a05List.set(selidx, spmitem);
			this$0.loadA05();
			this$0.a05Table.setSelection(selidx);
			// Marks the list as changed so OK on the dialog runs the server-side update.
			this$0.updA05 = true;
			this$0.enableUpDownA05(selidx);
		}
		emf = null;
	}
}
