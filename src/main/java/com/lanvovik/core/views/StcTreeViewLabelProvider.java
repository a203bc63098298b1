/*
 * Supplies the icons and text for StcModel items in a tree or table viewer. SYSTEM-level items get
 * an icon chosen by their connection's status and a label built from the connection name. Other
 * items get the workspace icon and their stc id, drawn through a gray styler when the data source
 * is remote but the item is not a remote stc on the active connection. Any item whose id matches
 * its connection's DEFAULT_STC preference gets a suffix. The three images are created with each
 * instance and released in dispose.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.StcModel;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class provides the labels and images for the tree in StcTreeView
 */
public class StcTreeViewLabelProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider,
        ITableColorProvider, DelegatingStyledCellLabelProvider.IStyledLabelProvider {
    FontRegistry registry = new FontRegistry();
	Constants constants = new Constants();
	/**
	 * Overwritten by every getStyledText call with the current item's connection node and default
	 * stc, so they carry nothing between calls.
	 */
	String defaultStc;
	IEclipsePreferences connpref;
	
	/**
	 * Created once per instance; methods hand out these same objects, and dispose releases them.
	 */
	Image connectedImage = AbstractUIPlugin
            .imageDescriptorFromPlugin("com.lanvovik.core", "icons/obj/osprc_obj.gif").createImage();
    Image disconnectedImage = AbstractUIPlugin
            .imageDescriptorFromPlugin("com.lanvovik.core", "icons/obj/osprct_obj.gif").createImage(); 
    Image workspace_obj = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/obj/workspace_obj.gif").createImage();

    /**
     * Only column 0 gets an icon. The workbench's shared file icon, used for non-StcModel
     * elements, is owned by the workbench and is not disposed here.
     */
    public Image getColumnImage(Object element, int columnIndex) {
        Image returnValue = null;
        if (columnIndex == 0) { // first column
            if (element instanceof StcModel) {
                // same icon as disconnectedImage; reuse it instead of creating an undisposed image per call
                returnValue = disconnectedImage;
            } else {
                returnValue = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
            }
        }
        return returnValue;
    }

    /**
     * Casts without checking, so the element must be an StcModel. A SYSTEM status other than
     * connected, disconnected or local leaves the result null, so no icon is shown.
     */
    public Image getImage(Object element) {
        Image returnValue = null;
        
        StcModel stcitem = (StcModel)element;
        String modellevel = stcitem.modellevel;

        if(modellevel.equalsIgnoreCase("SYSTEM")) {
	        // get connection status and return the image.
	        String connstatus = CorePlugin.getDefault().connectionextension.getConnectionStatus(stcitem.connectionid);
	        if(connstatus.equals("connected")) {
	        	returnValue = connectedImage;
	        }else if(connstatus.equals("disconnected")) {
	        	returnValue = disconnectedImage;
	        }else if (connstatus.equals("local")) {
	        	returnValue = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
	        }
        }else {
        	returnValue = workspace_obj;
        }
        
        return returnValue;
    }

    /*	Table/Tree column text */
    public String getColumnText(Object element, int columnIndex) {
    	StcModel stcitem = (StcModel)element;
    	String stcid = stcitem.stcid;
    	
        // Column 0 shows the stc id, 1 the job name and 2 the spxgname; any other index yields
        // null.
        switch (columnIndex) {
            case 0:
                return stcid;
            case 1:
                return ((StcModel)element).jobname;
            case 2:
                return ((StcModel)element).spxgname;
            default:
                return null;
        }
    }

    /*	Table/Tree column font */
    public Font getFont(Object element, int columnIndex) {
    	return null;
    }
    
    /*	Tree text; the plain text of the styled text. */
    public String getText(Object element) {
    	// Taking the plain string of the styled label keeps both forms identical, including the
    	// connection decoration and the default marker.
    	StyledString stext = getStyledText(element);
        return stext.toString();
    }
    
    public void dispose() {
    	connectedImage.dispose();
    	disconnectedImage.dispose();
    	workspace_obj.dispose();
    }
    
    /* tree text; a StyledString. */
    public StyledString getStyledText(Object element) {
    	StyledString styledString = new StyledString();
    	
        StcModel stcitem = (StcModel)element;
        String modellevel = stcitem.modellevel;

        if(modellevel.equalsIgnoreCase("SYSTEM")) {
        	// add the connection name; not the stc name
        	styledString.append(this.getConnectionName(stcitem));
        } else {
        	// add the stc name
        	if(CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0) {
        		// The check above passes for "remote" itself (0) or any value sorting after it,
        		// and fails for e.g. "local". Both operands of & are always evaluated, and only a
        		// remote stc on the activeConnectionId connection keeps the default color.
        		if(stcitem.connectionid.equals(CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId")) & 
        				stcitem.isRemoteStc) {
        			// active connection and remote stc:  use default tree viewer item color 
        			styledString.append(((StcModel)element).stcid);	
        		}else {
        			// not the active connection or a local stc:  use gray tree item foreground color
        			styledString.append(((StcModel)element).stcid, style);
        		}
        	} else {
        		// When the data source sorts before "remote", every stc id is shown unstyled.
        		styledString.append(((StcModel)element).stcid);	
        	}
        }
        
        // mark the connection's default stc
        connpref = InstanceScope.INSTANCE.getNode("/instance/" + "com.lanvovik.core" + "/connections/" + stcitem.connectionid);
        defaultStc = connpref.get("DEFAULT_STC", "");
        // The match ignores case, so a preference of "stc1" marks an item with id "STC1". SYSTEM
        // rows also pass through this check.
        if(stcitem.stcid.equalsIgnoreCase(defaultStc)) {
        	styledString.append(" (" + Messages.getString("StcTreeView.Label.Stc.Default") + ")", StyledString.COUNTER_STYLER);
        }	
        
        return styledString;
    }
    
    /**
     * applyStyles runs when the viewer asks the StyledString for its style ranges, so
     * colorMonochrome is read then. Display.getCurrent() requires the UI thread.
     */
    StyledString.Styler style = new StyledString.Styler() {
    	public void applyStyles(TextStyle textStyle) {
        	if(!CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome")) {
        		textStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
        	}         		
        }
    };
    
    /**
     * For example, connectionname "PROD", servername "host1" and portname "8080" give "PROD
     * (host1:8080)". If either the connection id or the name is empty, only the system name is
     * shown.
     */
    private StyledString getConnectionName(StcModel stcitem) {
    	/* get the connection name; system name. */
		StyledString styledString = new StyledString();
		
		// adds the connection name and servername:portname to the tree, otherwise the system name.
		if(stcitem.connectionid.length()>0 && stcitem.connectionname.length()>0) {
        	styledString.append(stcitem.connectionname);
        	styledString.append(" (" + stcitem.servername + ":" + stcitem.portname + ")", StyledString.DECORATIONS_STYLER);
        }else {
        	styledString.append(stcitem.systemname);
        }


		return styledString;
    }

    /**
     * Null means the viewer's default colors. Gray text comes only from the styler.
     */
    public Color getBackground(Object element, int columnIndex) {
    	return null;
    }

    public Color getForeground(Object element, int columnIndex) {
        return null;
    }
}
