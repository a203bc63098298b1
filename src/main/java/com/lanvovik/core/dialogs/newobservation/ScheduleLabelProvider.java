package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ScheduleItem;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Text-only table of ScheduleItem rows with three columns: check, date/time and status.
 */
public class ScheduleLabelProvider extends LabelProvider implements
		ITableLabelProvider, ITableColorProvider {

	Constants constants = new Constants();

	public void dispose() {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * The date/time is shown in the same form as the schedule date field, e.g. "2024-05-01 09:00".
	 */
	public String getColumnText(Object element, int columnIndex) {
		ScheduleItem item = (ScheduleItem) element;

		switch (columnIndex) {
		case 0:
			return item.getCheckitem();
		case 1:
			return constants.yyyymmddhhmm2.format(item.getDatetime());
		case 2:
			return item.getStatus();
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
