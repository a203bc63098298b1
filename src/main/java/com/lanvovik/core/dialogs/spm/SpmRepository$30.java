package com.lanvovik.core.dialogs.spm;

import com.lanvovik.core.CorePlugin;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

class SpmRepository$30 extends SelectionAdapter {
	final SpmRepository this$0;
	
	SpmRepository$30(SpmRepository repository) {
		super();
		
		this.this$0 = repository;
	}
	
	public void widgetSelected(SelectionEvent e) {
		int selidx = this.this$0.a03Table.getSelectionIndex();
		// Row layout: field 0 is the id-reqnum, field 2 the directory; field 1 is not read here.
		String[] dirsArr = this$0.a03List.get(selidx).split(",");
		String idreqnum = dirsArr[0];
		String seldir = dirsArr[2];
		seldir.length();

		Shell shell = this$0.shell;
		this.this$0.spmconstants.getClass();
		AddMapFileDialog emf = new AddMapFileDialog(shell, "A03", this.this$0.a03List);
		emf.defaultIdReqnum = idreqnum;
		emf.defaultDir = seldir;
		int emfrc = emf.open();
		if (emfrc == 0) {
			// Example: activeStc "SST", selReqnum "7544" and directory "/u/java/src" give
			// "SST-7544,00,/u/java/src".
			String idReqNum = CorePlugin.getDefault().activeStc + "-";
			if (emf.addGlobalDirs)
				idReqNum = idReqNum + CorePlugin.getDefault().constants.reqdecfmt.format(0L);
			else
				idReqNum = idReqNum + this$0.selReqnum;
			String spmitem = idReqNum + ",";
			// Field 1 is always written as "00"; sequenceA03List runs next, before the table is
			// reloaded.
			spmitem = spmitem + "00" + ",";
			spmitem = spmitem + emf.addDir;
			this$0.a03List.set(selidx, spmitem);
			this$0.sequenceA03List();
			this$0.updA03 = true;
			this$0.getSelDir(emf.addDir);
			this$0.loadA03();
			this$0.a03Table.setSelection(selidx);

			this$0.enableUpDownA03(selidx);
		}
		emf = null;
	}
}
