package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.models.ActiveJobsItem;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Text-only table of ActiveJobsItem rows with eleven columns, 0 to 10, and no images or colors.
 * Both the active jobs table and the selected jobs table use it.
 */
public class ActiveJobsLabelProvider extends LabelProvider implements
		ITableLabelProvider, ITableColorProvider {

	public void dispose() {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * The case order must match the order in which the table's columns are created; any index
	 * above 10 shows an empty cell.
	 */
	public String getColumnText(Object element, int columnIndex) {
		ActiveJobsItem item = (ActiveJobsItem) element;

		switch (columnIndex) {
		case 0:
			return item.getCheckitem();
		case 1:
			return item.getJobname();
		case 2:
			return item.getJobtype();
		case 3:
			return item.getJobid();
		case 4:
			return item.getStepname();
		case 5:
			return item.getProcstep();
		case 6:
			return item.getAsid();
		case 7:
			return item.getAsidx();
		case 8:
			return item.getSystem();
		case 9:
			return item.getCpu();
		case 10:
			return item.getSio();
		default:
			return null;
		}
	}

	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	public Color getForeground(Object element, int columnIndex) {
		return null;
	}
}
