/*
 * Supplies the text, icons and colours for each cell of a table whose rows are ObservationsModel
 * objects. A column index is turned into a column id through the comma-separated "obsListColumns"
 * preference, which is read once when the provider is built. Each getter matches that id, ignoring
 * case, against the fixed ids in colidarr, so the preference order decides which value lands in
 * which column. Images are created with the provider and released in dispose. Row shading depends
 * on rowcount, which getBackground advances whenever it is asked about column 0.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.models.ObservationsModel;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Provide labels, images and colors for the ObservationsView table.
 * Each value is returned according to the column shown at the given index.
 */
public class ObservationsViewLabelProvider extends LabelProvider implements
		ITableLabelProvider, ITableFontProvider, ITableColorProvider {

    /**
     * colidarr is the fixed set of column ids that the getters index by position, for example
     * colidarr[7] is "Status" and colidarr[10] is "Duration"; field initializers such as colprefs
     * have already run when this body executes.
     */
    public ObservationsViewLabelProvider() {
        colidarr = "Reqnum,Reports,OwnedBy,Description,JobName,DateTime,Samples,Status,DelDays,System,Duration"
                .split(",");
    }
    
	FontRegistry registry = new FontRegistry();
	Constants constants = new Constants();
	Utilities utilities = new Utilities();
	/**
	 * The icons below are owned by this provider and released in dispose, so they must not be
	 * shared with widgets that outlive it.
	 */
	Image imgreport = AbstractUIPlugin.imageDescriptorFromPlugin(
			"com.lanvovik.core", "icons/msBlue14x14.gif").createImage();
	Image imgtagged = AbstractUIPlugin.imageDescriptorFromPlugin(
			"com.lanvovik.core", "icons/tagged14x14.gif").createImage();
	/**
	 * A 14-pixel transparent square for untagged Status cells, so that every row gets the same
	 * height as rows that show the 14x14 tag icon.
	 */
	Image imgtransparent = utilities.createTransparentColumnSquareImage(
			Display.getCurrent(), 14);
	Image imgStickyNotes = AbstractUIPlugin.imageDescriptorFromPlugin(
			"com.lanvovik.core", "icons/stickyNote14x14.gif").createImage();
	/**
	 * Always prints two decimals, so 125.5 seconds becomes "125.50".
	 */
	DecimalFormat durfmt = new DecimalFormat("##.00");
	/**
	 * Counts calls to getBackground for column 0 and decides which rows are shaded; nothing here
	 * resets it.
	 */
	int rowcount = 0;
	/**
	 * Maps a visible column index to a column id, for example "Status,Reqnum" puts status in
	 * column 0; it is read only at construction, and an index past the list size makes get throw.
	 */
	List<String> colprefs = Arrays.asList(CorePlugin.getDefault().getPreferenceStore().getString("obsListColumns").split(","));
	String[] colidarr; // column id array

	/**
	 * Only the Reqnum, Reports and Status columns can get an image; every other id, or a false
	 * flag on Reqnum or Reports, gives null.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
	    String colid = colprefs.get(columnIndex);
	    if (colid != null) {
    		// Every getter casts element to ObservationsModel, so the viewer must only supply that
    		// type.
    		if (colid.equalsIgnoreCase(colidarr[0])) { // Reqnum column, sticky note image
    			if (((ObservationsModel) element).getStickyNotes())
    				return imgStickyNotes;
    		} else if (colid.equalsIgnoreCase(colidarr[1])) { // reports column
    			if (((ObservationsModel) element).getReportsAvail())
    				return imgreport;
    		}
    		else if (colid.equalsIgnoreCase(colidarr[7])) { // Status column
    			// if the observation is tagged show image
    			if (((ObservationsModel) element).getTagObservation())
    				return imgtagged;
    			else
    				// send back transparent square icon to make row height
    				// same for all rows
    				return imgtransparent;
    		}
	    }

		// Null tells the viewer to draw no image in this cell.
		return null;
	}

	/**
	 * Returns the display string for the column id at columnIndex, or null when the id is unknown
	 * or a guarded value is missing.
	 */
	public String getColumnText(Object element, int columnIndex) {

        String colid = colprefs.get(columnIndex);
        if (colid != null) {
    		if (colid.equalsIgnoreCase(colidarr[0])) { // Reqnum column
    			// Uses the plugin-wide request number formatter, not the local Constants instance.
    			return CorePlugin.getDefault().constants.reqdecfmt
    					.format(((ObservationsModel) element).reqnum);
    							
    		} else if (colid.equalsIgnoreCase(colidarr[1])) { // Reports column
    			// The Reports cell only carries the icon from getColumnImage, so its text is
    			// empty.
    			return "";
    		} else if (colid.equalsIgnoreCase(colidarr[2])) { // OwnedBy column
    			// Linked rows (reqlink above zero) leave the owner blank.
    			if (((ObservationsModel) element).getReqlink() > 0)
    				return "";
    			else
    				return ((ObservationsModel) element).ownedby;
    		} else if (colid.equalsIgnoreCase(colidarr[3])) { // Description column
    			return ((ObservationsModel) element).r02Description;
    		} else if (colid.equalsIgnoreCase(colidarr[4])) { // Job column
    			// A linked row shows the job name only when flags3Type is "MJob" or parentVariant
    			// is "I", ignoring case, and is blank otherwise; an unlinked row always shows it.
    			if (((ObservationsModel) element).getReqlink() > 0) {
    				// if mainframe job variant show jobname
    				if (((ObservationsModel) element).flags3Type
    						.equalsIgnoreCase("MJob"))
    					return ((ObservationsModel) element).jobname;
    				else if (((ObservationsModel) element).parentVariant
    						.equalsIgnoreCase("I"))
    					return ((ObservationsModel) element).jobname;
    				else
    					return "";
    			} else {
    				return ((ObservationsModel) element).jobname;
    			}
    		} else if (colid.equalsIgnoreCase(colidarr[5])) { // DateTime column
    			// With no session date the branch falls through to the final return null.
    			if (((ObservationsModel) element).getSessionDateTime() != null) {
    				return constants.mmmddyyyyhhmm.format(
    						((ObservationsModel) element).getSessionDateTime())
    						.toString();
    			}
    		} else if (colid.equalsIgnoreCase(colidarr[6])) { // Samples column
    			// Guarded by getSamples being non-null, while the text comes from getR02Samples.
    			if (((ObservationsModel) element).getSamples() != null) {
    				return constants.decfmt
    						.format(((ObservationsModel) element).getR02Samples());
    			}
    		} else if (colid.equalsIgnoreCase(colidarr[7])) { // Status column
    			// Shows the short status text; the tag icon for the same cell comes from
    			// getColumnImage.
    			return ((ObservationsModel) element).getStatusShort();
    		} else if (colid.equalsIgnoreCase(colidarr[8])) { // DelDays column

    			// if delete days exist show value
    			if (((ObservationsModel) element).getDeleteDays() != null)
    				return CorePlugin.getDefault().constants.decfmt
    						.format(((ObservationsModel) element).getDeleteDays());
    			else
    				return Messages.getString("ObservationsView.ObsListColumn.DelDays.Keep");
    		} else if (colid.equalsIgnoreCase(colidarr[9])) { // System column
    			// Shows the model's system value as is.
    			return ((ObservationsModel) element).getSystem();
    		} else if (colid.equalsIgnoreCase(colidarr[10])) { // Duration column
    			String duration = "";
    			if (((ObservationsModel) element).getSessionDuration() != null) {
    				// Total seconds are minutes times 60 plus seconds, for example 2 minutes and
    				// 5.5 seconds gives 125.5, which durfmt prints as "125.50".
    				Double iduration = (((ObservationsModel) element)
    						.getSessionDurationMin() * 60L)
    						+ ((ObservationsModel) element)
    								.getSessionDurationSec();
    				duration = durfmt.format(iduration);
    			}
    			// An empty string, not null, is returned when there is no session duration.
    			return duration;
    		}
        }

		// Reached for ids that match no column, or when the DateTime or Samples guard fails.
		return null;
	}

	/**
	 * Null keeps the table's default font for every cell.
	 */
	public Font getFont(Object element, int columnIndex) {
		return null;
	}

	public Color getBackground(Object element, int columnIndex) {
		// alternate row background color
		if (columnIndex == 0) {
			// A new row is assumed to start when column 0 is asked for, so the first row gets
			// count 1 (unshaded) and the second gets 2 (shaded); this only holds if the viewer
			// asks for column 0 first on each row.
			rowcount = rowcount + 1;
		}
		// Every cell of an even-counted row gets the alternate colour unless the monochrome
		// preference is on, in which case null keeps the default background.
		if (rowcount % 2 == 0)
		    // if monochrome preference is selected use default background
		    // else use the product alternate row color
			if (CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome"))
			    return null;
			else
                return CorePlugin.getDefault().productextension.getObsAltRowColor();
		else
			return null;
	}

	/**
	 * Only the Samples, Status and DelDays columns get a colour; these branches require
	 * getStatusCode and getVariant to be non-null, because they call equalsIgnoreCase on them.
	 */
	public Color getForeground(Object element, int columnIndex) {

        String colid = colprefs.get(columnIndex);
        if (colid != null) {
    		if (colid.equalsIgnoreCase(colidarr[6])) { // Samples column
    			// use different colors depending on status code
    			// N red
    			// A, F, I, W, X yellow
    			// all others black
    			// Do not use colors when monochrome preference is on
    			if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {
    				if (((ObservationsModel) element).getStatusCode()
    						.equalsIgnoreCase("N"))
    					return Display.getCurrent().getSystemColor(
    							SWT.COLOR_RED);
    				else if (((ObservationsModel) element).getStatusCode()
    						.equalsIgnoreCase("A")
    						|| ((ObservationsModel) element).getStatusCode()
    								.equalsIgnoreCase("F")
    						|| ((ObservationsModel) element).getStatusCode()
    								.equalsIgnoreCase("I")
    						|| ((ObservationsModel) element).getStatusCode()
    								.equalsIgnoreCase("W")
    						|| ((ObservationsModel) element).getStatusCode()
    								.equalsIgnoreCase("X"))
    					return CorePlugin.getDefault().constants.COLOR_DELDAYS_YELLOW;
    				else
    					return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
    			} else
    				return null;
    		} else if (colid.equalsIgnoreCase(colidarr[7])) { // Status column
    			// T variant with status code N red, all others black
    			// Do not use colors when monochrome preference is on
    			if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {
    				if (((ObservationsModel) element).getVariant()
    						.equalsIgnoreCase("T")
    						&& ((ObservationsModel) element).getStatusCode()
    								.equalsIgnoreCase("N"))
    					return Display.getCurrent().getSystemColor(
    							SWT.COLOR_RED);
    				else
    					return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
    			} else
    				return null;
    		} else if (colid.equalsIgnoreCase(colidarr[8])) { // DelDays column
    			if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {
    				// A per-row colour on the model takes precedence, with black as the fallback.
    				if (((ObservationsModel) element).deleteDaysColor != null)
    					return ((ObservationsModel) element).deleteDaysColor;
    				else
    					return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
    			} else
    				return null;
    		}
        }
		// Null leaves the default foreground for all other columns.
		return null;
	}

	/**
	 * Releases the four images created with this provider, so it must not render cells after this
	 * call.
	 */
	public void dispose() {
		imgreport.dispose();
		imgtagged.dispose();
		imgtransparent.dispose();
		imgStickyNotes.dispose();
	}
}
