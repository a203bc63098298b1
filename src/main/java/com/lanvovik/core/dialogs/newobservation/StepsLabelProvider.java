/*
 * Tells a JFace table how to draw StepsModel rows. Column 0 shows the item text and a red or
 * transparent icon chosen from stepValid. Columns 1 to 4 show the step number, program, step name
 * and proc step, read directly from the model's fields. Fonts and colors are left to the table.
 * The two images created in the constructor are held until dispose.
 */
package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.models.StepsModel;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class StepsLabelProvider extends LabelProvider implements
		ITableLabelProvider, ITableFontProvider, ITableColorProvider {

	FontRegistry registry;
	Image imgstoplighttransparent;
	Image imgstoplightred;

	/**
	 * Loads the two status images once for the whole table; each instance must be disposed to free
	 * them.
	 */
	public StepsLabelProvider() {
		registry = new FontRegistry();
		imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.lanvovik.core", "images/stopLightTransparent.gif")
				.createImage();

		imgstoplightred = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.lanvovik.core", "images/stopLightRed.gif").createImage();

	}

	public Image getColumnImage(Object element, int columnIndex) {

		// Only column 0 carries an icon: red when stepValid is false, transparent otherwise, so
		// every row's text starts at the same position.
		switch (columnIndex) {
		case 0:
			if (!((StepsModel) element).stepValid) {
				return imgstoplightred;
			} else {
				return imgstoplighttransparent;
			}
		default:
			return null;
		}
	}

	public String getColumnText(Object element, int columnIndex) {

		// Text is read from public StepsModel fields rather than getters; indexes past 4 return
		// null.
		switch (columnIndex) {
		case 0:
			return ((StepsModel) element).item;
		case 1:
			return ((StepsModel) element).stepno;
		case 2:
			return ((StepsModel) element).program;
		case 3:
			return ((StepsModel) element).stepname;
		case 4:
			return ((StepsModel) element).procstep;
		default:
			return null;
		}
	}

	public Font getFont(Object element, int columnIndex) {
		return null;
	}

	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Frees both images; calling getColumnImage after this would hand back disposed images.
	 */
	public void dispose() {
		imgstoplighttransparent.dispose();
		imgstoplightred.dispose();
	}
}
