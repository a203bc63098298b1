package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.models.ExtractorItem;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Text-only table of ExtractorItem rows with two columns: extractor type and extractor name. Both
 * the available and the selected extractors tables use it.
 */
public class ExtractorLabelProvider extends LabelProvider implements
		ITableLabelProvider, ITableColorProvider {

	public void dispose() {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		ExtractorItem item = (ExtractorItem) element;

		switch (columnIndex) {
		case 0:
			return item.getExtractorType();
		case 1:
			return item.getExtractorName();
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
