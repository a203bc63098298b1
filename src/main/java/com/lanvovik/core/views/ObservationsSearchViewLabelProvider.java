/*
 * Supplies the text for the three search-result columns and paints every second row yellow unless
 * the monochrome preference is set.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ObservationsSearchItem;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Provides the labels for the observations search view.
 */
public class ObservationsSearchViewLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

	Constants constants = new Constants();
	
	/**
	 * Counts rows by going up on each column-0 background request, so the striping depends on the
	 * order the table asks for them. Nothing in this class resets it.
	 */
	int rowcount = 0;
	
	public ObservationsSearchViewLabelProvider() {
	}

	public void dispose() {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {

		ObservationsSearchItem item = (ObservationsSearchItem) element;
		
	    switch (columnIndex) {
	    case 0:
            //req#
            return(CorePlugin.getDefault().constants.reqdecfmt.format(item.getReqnum()));
	    case 1:
            //description
            return(item.getDescription());
	    case 2:
            //jobname
            return(item.getJobname());
		
		default:
			return null;
	   }
	}

	public Color getBackground(Object element, int columnIndex) {
		
		if (columnIndex==0)
			rowcount++;
						
		// The first row's column 0 makes rowcount 1, which is odd, so it gets no colour. The
		// second makes it 2, so that row is yellow.
		if ( (Integer.signum(rowcount % 2) == 0) && (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) )
			return constants.COLOR_ALT_YELLOW;
		else
			return null;
	}
	
	
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

}
