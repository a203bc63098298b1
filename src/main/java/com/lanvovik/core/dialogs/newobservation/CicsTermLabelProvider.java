/*
 * Tells a JFace table how to draw CicsTermModel rows. Column 0 shows the item text plus a red or
 * transparent status icon, and column 1 shows the terminal value. Fonts and colors come from the
 * table.
 */
package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.models.CicsTermModel;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CicsTermLabelProvider extends LabelProvider implements
		ITableLabelProvider, ITableFontProvider, ITableColorProvider {

	Image imgstoplighttransparent;
	Image imgstoplightred;

	/**
	 * Each provider instance creates its own two images, so each instance must be disposed to free
	 * them.
	 */
	public CicsTermLabelProvider() {

		imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.lanvovik.core", "images/stopLightTransparent.gif")
				.createImage();

		imgstoplightred = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.lanvovik.core", "images/stopLightRed.gif").createImage();

	}

	public Image getColumnImage(Object element, int columnIndex) {

		// A row whose cicstermValid flag is false is marked red in column 0; other columns get no
		// image.
		switch (columnIndex) {
		case 0:
			if (!((CicsTermModel) element).cicstermValid) {
				return imgstoplightred;
			} else {
				return imgstoplighttransparent;
			}
		default:
			return null;
		}
	}

	public String getColumnText(Object element, int columnIndex) {

		// Column 0 takes the item from getItem and column 1 takes the value from getCicsterm;
		// other indexes return null.
		switch (columnIndex) {
		case 0:
			return ((CicsTermModel) element).getItem();
		case 1:
			return ((CicsTermModel) element).getCicsterm();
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
	 * Frees the images created in the constructor; the viewer calls this when it drops the
	 * provider.
	 */
	public void dispose() {
		imgstoplighttransparent.dispose();
		imgstoplightred.dispose();
	}
}
