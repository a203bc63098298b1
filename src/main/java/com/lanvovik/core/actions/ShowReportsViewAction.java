/*
 * Workbench window action that opens the reports view on the active page, or brings it forward if
 * it is already open. Any failure is printed to standard output and written to the plugin log. The
 * selection and dispose callbacks are empty.
 */
package com.lanvovik.core.actions;

import com.lanvovik.core.CorePlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class ShowReportsViewAction implements IWorkbenchWindowActionDelegate {
	
	@SuppressWarnings("unused")
	private Shell shell;

	private IWorkbenchWindow window;	
	
    public void init(IWorkbenchWindow window) {
    	this.window = window;
    }

	public void run(IAction action) {
		
	      // The active window is looked up on every run, and this happens before the try.
	      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	      
	      // Every Throwable from showView, errors included, is caught, reported to stdout and the
	      // plugin log, and then dropped.
	      try {
			page.showView("com.lanvovik.core.ReportsView");

	      } catch (Throwable t) {
	   	    String logstr = "ShowReportsViewAction run exception.  " + t;
	    	System.out.println("ShowReportsViewAction " + logstr);
	    	CorePlugin.getDefault().log.error(logstr);
	      }
		
	}
	
	public void selectionChanged(IAction action, ISelection selection) { 
		
	}

	public void dispose() {
	}
}
