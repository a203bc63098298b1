/*
 * Supplies the cell texts of a templates table, one TemplateModel per row, with no images and no
 * colors; each text comes straight from a template getter, and only the request date is formatted.
 */
package com.lanvovik.core.dialogs.templates;

import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.TemplateModel;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Text-only table of TemplateModel rows: an empty first column, then template name, description,
 * owner and date, in the order ZosTemplateListDialog creates the columns.
 */
public class TemplatesLabelProvider extends LabelProvider implements
		ITableLabelProvider, ITableColorProvider {

	/**
	 * Holds the date format used for column 4; each provider gets its own Constants instance.
	 */
	Constants constants = new Constants();

	public void dispose() {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		TemplateModel template = (TemplateModel) element;

		switch (columnIndex) {
		case 0:
			// Column 0 carries no template value, so every row shows a blank there.
			return "";
		case 1:
			return template.getTemplateName();
		case 2:
			return template.getDescription();
		case 3:
			return template.getOwnedby();
		case 4:
			return constants.mmmddyyyyhhmm.format(template.getReqdate());
		default:
			// Any index above 4 gives no text.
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
