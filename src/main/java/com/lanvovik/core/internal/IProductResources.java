/*
 * Declares the product-specific names, folders, report and log locations, UI switches and visual
 * resources that callers read from one place; ProductResources supplies them.
 */
package com.lanvovik.core.internal;

import java.io.File;
import java.net.URL;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/* *****************************************************************************
 * IProductResources - gather all the product specific names, paths, params, etc
 * for easy maintenance.
 ******************************************************************************* */
public interface IProductResources {
    public URL getReportXmlUrl();

    public String getVendorName();

    public String getPluginName();

    public String getProductName();

    public String getProductFolder();

    public String getReportsFolder();

    public String getProductPrefix();

    public String getZosProductId();

    public String getPrintHeader();

    /**
     * Both log methods take a file name; getLogFile resolves it to a File and getLogUrl to a URL,
     * so the same name can be looked up in either form.
     */
    public File getLogFile(String propxml);

    public URL getLogUrl(String propxml);

    public String getHelpPluginId();

    public boolean showNewDirsRadio();

    public boolean showAutoUpdates();

    public boolean showApar();

    public Color getObsAltRowColor();

    public Image getDialogShellImage();

}
