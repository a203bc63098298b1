/*
 * Hides each view on the captured page whose id contains "reporttextview", ignoring case. The page
 * comes from the constructor's view, and both run methods perform the same sweep.
 */
package com.lanvovik.core.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * close all of the report views
 * 
 */
public class DisposeReportsAction extends Action implements IViewActionDelegate 
{
	private IWorkbenchPage 	page;
	
	public DisposeReportsAction(IViewPart view)
	{
		page = view.getSite().getPage();
	}

	@Override
	public void init(IViewPart view) 
	{
	}
	
	public void run() 
	{
		run(this);
	}

	/**
	 * Close all of the previously opened reports
	 */
	public void run(IAction action) 
	{
		// Walks downward because hiding can shrink the reference array, which is fetched again on
		// each pass. A failure on one view is swallowed so the rest are still checked.
		for(int i=page.getViewReferences().length-1; i>=0; i--) 
		{
			try{
				String vid = page.getViewReferences()[i].getId().toLowerCase();
				if(vid.contains("reporttextview"))
				{
					page.hideView(page.getViewReferences()[i]);
				}
			}catch(Exception ignore){}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) 
	{
		
	}
}
