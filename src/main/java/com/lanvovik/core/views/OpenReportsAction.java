/*
 * Opens a report viewer dialog for the active system and active stc. The dialog is parented to the
 * shell of the tree view's viewer control.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.reports.ReportViewerDialog;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

class OpenReportsAction extends Action {	
	final StcTreeView treeView;

	OpenReportsAction(StcTreeView view) {
		this.treeView = view;
	}

	@Override
	public void run() {
		Shell shell = treeView.tviewer.getControl().getShell();
		IPreferenceStore preferenceStore = CorePlugin.getDefault().getPreferenceStore();
		// The coreDataPath preference is joined directly to the reports folder, with no separator
		// between them. The system name and stc are each followed by File.separator, so the path
		// always ends with a separator.
		ReportViewerDialog rvd = new ReportViewerDialog(shell,preferenceStore.getString("coreDataPath")+CorePlugin.getDefault().productextension.getReportsFolder()+File.separator+CorePlugin.getDefault().activeSystemname+File.separator+CorePlugin.getDefault().activeStc+File.separator);
		rvd.open();
		rvd = null;
	}

}
