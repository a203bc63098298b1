/*
 * Handles clicks on a column of the observations viewer: a second click on the active sort column
 * flips its direction, and any other click makes this column's sorter active in ascending
 * direction 1.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.views.ObservationsView.ColumnSorter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ObservationsViewColumnListener extends SelectionAdapter
{
	final ColumnSorter sorter;
	
	ObservationsViewColumnListener(ColumnSorter sorter)
	{
		this.sorter = sorter;
	}
	
	public void widgetSelected(SelectionEvent e) 
	{
		if (sorter.viewer.getComparator() != null) 
		{
			// Only when this sorter is already installed does the click toggle direction; a
			// direction other than 1 or -1 is left unchanged.
			if (sorter.viewer.getComparator() == sorter)
			{
				int tdirection = sorter.direction;
				
				if (tdirection == 1) 
				{
					sorter.setSorter(sorter, -1);
				} 
				else if (tdirection == -1) 
				{
					sorter.setSorter(sorter, 1);
				}
			} 
			else 
			{
				// Another column's sorter was active, so this one starts fresh at direction 1.
				sorter.setSorter(sorter, 1);
			}
		} 
		else 
		{
			sorter.setSorter(sorter, 1);
		}
	}

}
