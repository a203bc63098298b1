package com.lanvovik.core.dialogs.spm;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

class SpmRepository$29 extends SelectionAdapter {
	final SpmRepository this$0;
	
	SpmRepository$29(SpmRepository repository) {
		super();
		
		this.this$0 = repository;
	}

	public void widgetSelected(SelectionEvent e)
	{
		Shell shell = this$0.shell;
		this.this$0.spmconstants.getClass();
		// Opens with no defaults.
		AddMapFileDialog amf = new AddMapFileDialog(shell, "A03", this.this$0.a03List);
		int amfrc = amf.open();
		if (amfrc == 0)
			this$0.addDir(amf);
		amf = null;
	}
}
