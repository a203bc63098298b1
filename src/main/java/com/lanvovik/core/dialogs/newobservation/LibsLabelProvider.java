/*
 * Draws LibsModel rows in a JFace table with a three-state icon in column 0. A valid row shows the
 * transparent image. An invalid row shows yellow when its libLight matches yellowLight and red
 * otherwise. Column 0 text comes from the model's toString and column 1 from newLibs. All three
 * images are owned here and released in dispose.
 */
package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.models.LibsModel;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LibsLabelProvider extends LabelProvider implements
		ITableLabelProvider, ITableFontProvider, ITableColorProvider {

	FontRegistry registry;
	Image imgstoplighttransparent;
	Image imgstoplightred;
	Image imgstoplightyellow;
	/**
	 * Public, so callers can change which libLight value counts as the yellow level; the default
	 * is 2.
	 */
	public Integer yellowLight = 2;
	public Integer redLight = 9;

	public LibsLabelProvider() {
		registry = new FontRegistry();
		imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.lanvovik.core", "images/stopLightTransparent.gif")
				.createImage();

		imgstoplightred = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.lanvovik.core", "images/stopLightRed.gif").createImage();
		imgstoplightyellow = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.lanvovik.core", "images/stopLightYellow.gif")
				.createImage();

	}

	/**
	 * For example, an invalid row with libLight 2 gets the yellow icon, while an invalid row with
	 * libLight 5 gets red.
	 */
	public Image getColumnImage(Object element, int columnIndex) {

		switch (columnIndex) {
		case 0:
			if (!((LibsModel) element).isValid) {
				if (((LibsModel) element).libLight == yellowLight) {
					return imgstoplightyellow;
				} else {
					return imgstoplightred;
				}
			} else {
				return imgstoplighttransparent;
			}
		default:
			return null;
		}
	}

	/**
	 * Column 0 text relies on LibsModel's toString; column 1 reads the newLibs field directly.
	 */
	public String getColumnText(Object element, int columnIndex) {

		switch (columnIndex) {
		case 0:
			return element.toString();
		case 1:
			return ((LibsModel) element).newLibs;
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
		if (((LibsModel) element).counter % 2 == 0)
			return null;
		else
			return null;
	}

	/**
	 * Disposes the transparent, red and yellow images.
	 */
	public void dispose() {
		imgstoplighttransparent.dispose();
		imgstoplightred.dispose();
		imgstoplightyellow.dispose();
	}
}
