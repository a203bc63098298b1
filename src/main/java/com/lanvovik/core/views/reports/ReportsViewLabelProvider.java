/*
 * Labels ReportsModel rows as "id - name" and adds a sticky-note icon to rows whose stickyNotes
 * flag is set. Rows with an even counter are shaded green unless the colorMonochrome preference is
 * on. The provider owns one image, created with the instance and released in dispose.
 */
package com.lanvovik.core.views.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.models.ReportsModel;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class provides the Reports View's columns text & images.
 */
public class ReportsViewLabelProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider, ITableColorProvider {

    FontRegistry registry = new FontRegistry();
	Constants constants = new Constants();
	Utilities utilities = new Utilities();

	Image imgStickyNotes = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/stickyNote14x14.gif").createImage();

	public ReportsViewLabelProvider() {
	}

    /**
     * columnIndex is ignored, so a flagged row shows the icon in every column.
     */
    public Image getColumnImage(Object element, int columnIndex) {
        if (((ReportsModel)element).stickyNotes) {
        	return imgStickyNotes;
        }
    	return null;
    }

    /**
     * Every column shows the same text; reportid "P" and reportname "Summary" give "P - Summary".
     */
    public String getColumnText(Object element, int columnIndex) {
        return ((ReportsModel)element).reportid + " - " +((ReportsModel)element).reportname;
    }

    public Font getFont(Object element, int columnIndex) {
        return null;
    }

    public Color getBackground(Object element, int columnIndex) {
		// The element's position in the report tree decides the shading, so a repaint or
		// refresh gives each row the same colour again. In monochrome mode, no row is shaded.
		if(((ReportsModel)element).counter%2== 0 && !CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {
			// For example, counter 4 gets the green background and counter 5 gets null, which
			// means the viewer default.
			return constants.COLOR_ALT_ROW_GREEN;
		}

        return null;
    }

    public Color getForeground(Object element, int columnIndex) {
        return null;
    }
    
    /**
     * Only the sticky-note image belongs to this provider, so it is the only one released.
     */
    public void dispose() {
    	imgStickyNotes.dispose();
    }

}
