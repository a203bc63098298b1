/*
 * Supplies IProductResources from fixed values: most getters return static fields, while the
 * report XML, log locations and dialog image are resolved through the core plugin's bundle or
 * state location at call time.
 */
package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/* *****************************************************************************
 * ProductResources - gather all the product specific names, paths, params, etc
 * for easy maintenance.
 ******************************************************************************* */
public class ProductResources implements IProductResources {
    private static String	vendorId = "I";
    private static String	vendorName = "Examplecorp";
    private static String	productName = "APA";
    private static String   productFolder = "apaData";
    private static String   reportsFolder = "apaReports";
    private static String	productPrefix = "APA";
    private static String	zosProductId = "CAZ ";
    private static String   printHeader = "Examplecorp A.P.A.";
	private static String	pluginName = "APA";
    private static String   reportsXmlFile = "reports.xml";
    private static boolean  showNewDirsRadio = true;
    private static boolean  showAutoUpdates = false;

    /**
     * Created with no device and held per instance, so every getObsAltRowColor call returns the
     * same Color.
     */
    private final Color obsAltRowColor = new Color(null, 232, 242, 254);
    private static boolean   showApar = true;

	private static String   dialogImageFile = "icons/LanvoVikLogo_16x16.gif";

	/**
	 * Looks for xml/reports.xml under the $nl$ path, which the map points at the current locale so
	 * a locale-specific copy is found first. It then falls back to the plain bundle path and
	 * converts the match to a file URL. Any failure, including no match, is swallowed and returns
	 * null.
	 */
	public URL getReportXmlUrl() {
    	URL fileUrl = null;
    	try {
	    	Map map = new HashMap(1);
	    	map.put("$nl$", Platform.getNL());
	        Path path = new Path("$nl$/"+"xml/"+ reportsXmlFile);
	        URL locationUrl = FileLocator.find(CorePlugin.getDefault().getBundle(), path, map);
	        if (locationUrl == null) {
	        	locationUrl = FileLocator.find(CorePlugin.getDefault().getBundle(), new Path("xml/" + reportsXmlFile), null);
	        }
	        fileUrl = FileLocator.toFileURL(locationUrl);
	    }
	    catch (Exception e) {
	    }
    	return fileUrl;
	}
	/**
	 * propxml names a file inside the plugin's writable state location; the returned File need not
	 * exist.
	 */
	public File getLogFile(String propxml) {
		return CorePlugin.getDefault().getStateLocation().append(propxml).toFile();
	}
	/**
	 * Here propxml is looked up as a resource inside the bundle, not in the state location, so the
	 * two log methods may point to different files.
	 */
	public URL getLogUrl(String propxml) {
		return CorePlugin.getDefault().getBundle().getResource(propxml);
	}
	
	public String getVendorName() {
		return vendorName;
	}
	public String getPluginName() {
		return pluginName;
	}
	public String getProductName() {
		return productName;
	}
	public String getProductFolder() {
		return productFolder;
	}
	public String getReportsFolder() {
		return reportsFolder;
	}
	
	public String getProductPrefix() {
		return productPrefix;
	}

	public String getZosProductId() {
		return zosProductId;
	}

	public String getPrintHeader() {
		return printHeader;
	}
	public boolean showNewDirsRadio() {
		return showNewDirsRadio;
	}
	public boolean showAutoUpdates() {
		return showAutoUpdates;
	}
	public boolean showApar() {
		return showApar;
	}
	/**
	 * Fixed to the core plugin id, independent of pluginName.
	 */
	public String getHelpPluginId() {
		// return the plugin name we want for opening help
		return "com.lanvovik.core";
	}
	public Color getObsAltRowColor() {
		return obsAltRowColor;
	}
	/**
	 * Creates a new Image on every call, which the caller owns and must dispose.
	 */
	public Image getDialogShellImage() {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
				dialogImageFile).createImage();
	}
}
