/*
 * Decides which host features are available from the dlgui version string kept in the plugin's
 * session. Every check first calls setZosDlgGui, so it always uses the session's current value.
 * That value is turned into a zero-padded "version.build" string and compared, case-insensitively
 * and as text, with fixed thresholds. A failed check in chkFeatureV11_1_0_2 or chkDownloadReports
 * leaves its message in errmsg for getMessageText.
 */
package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/*
 * Checks which features the dlgui version reported by the host supports.
 * Versions are compared as strings.
 */

public class VersionCompatibility {
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Empty until setZosDlgGui runs; hideString in ApaEncryptDecrypt reads it directly after
	 * calling that method.
	 */
	public String zOS_dlgui = "";
	/**
	 * Thresholds use a nine-digit version, a dot and a five-digit build; the fixed widths make
	 * text order match numeric order.
	 */
	String guiVersion_11_1_0_0 = "011001000.00000";
	String guiVersion_11_1_0_2 = "011001000.00002";
	String guiVersion_11_1_0_3 = "011001000.00003";
	String guiVersion_11_1_0_4 = "011001000.00004";
	String guiVersion_12_1_0_0 = "012001000.00000";
	String guiVersion_12_1_0_2 = "012001000.00002";
	String guiVersion_12_1_0_4 = "012001000.00004";

	String errmsg = "";

	// parses version and build out of the session's dlgui string
	public void setZosDlgGui () {
		// Drops the first and last characters of DLGUI and then splits on commas. DLGUI needs at
		// least two comma-separated tokens, or nextToken throws; a value like "(011001000,00003)"
		// yields "011001000.00003".
		String dlgui = CorePlugin.getDefault().session.DLGUI.substring(1,CorePlugin.getDefault().session.DLGUI.length()-1);
		StringTokenizer st = new StringTokenizer(dlgui, ",");
		String dlgui_version = st.nextToken();
		String dlgui_build = st.nextToken();
		zOS_dlgui = dlgui_version + "." + dlgui_build;
	}
	
	public boolean chkFeatureV11_1_0_2() {
		String versionNum = "11.1 APAR PM34080";
		boolean featureAvail = true;
		setZosDlgGui();
		
		// Only a failing check writes errmsg; a passing check leaves any earlier message in place.
		if(zOS_dlgui.compareToIgnoreCase(guiVersion_11_1_0_2) < 0){
			featureAvail = false;
			String featureText = Messages.getString("VersionCompatibility.MessageDialog.ErrorMessage.IncompatibleFeature");  //$NON-NLS-1$
			errmsg = featureText.replace("#version", versionNum);
		}
		return featureAvail;	
	}	

	// chkDownloadReports - Downloads with request report
	public boolean chkDownloadReports() {
		boolean downloadAvail = true;
		setZosDlgGui();
		if(zOS_dlgui.compareToIgnoreCase(guiVersion_11_1_0_0) < 0){
			downloadAvail = false;
			errmsg = Messages.getString("VersionCompatibility.MessageDialog.ErrorMessage.DownloadReports");  //$NON-NLS-1$
		}
		return downloadAvail;
	}
	
	// Uppercasing is needed only below version 11.1.0.3
	public boolean chkUcasePassword(){
		boolean doUcase = true;
		setZosDlgGui();
		if(zOS_dlgui.compareToIgnoreCase(guiVersion_11_1_0_3) >= 0){
			doUcase = false;
		}
		return doUcase;
	}

	public boolean chkDdfEnabled(){
		boolean doDdf = false;
		setZosDlgGui();
		
		if(zOS_dlgui.compareToIgnoreCase(guiVersion_11_1_0_4) >= 0){
			doDdf = true;
		}
		
		return doDdf;
	}

	public boolean chkWasEnabled(){
		boolean doWas = false;
		setZosDlgGui();
		
		if(zOS_dlgui.compareToIgnoreCase(guiVersion_12_1_0_0) >= 0){
			doWas = true; //WAS data is available
			
		}
		return doWas;
	}
	
	public boolean chkCragEnabled(){
		boolean doCrag = false;
		setZosDlgGui();
		
		if(zOS_dlgui.compareToIgnoreCase(guiVersion_12_1_0_4) >= 0){
			doCrag = true; //Crag is available
			
		}
		return doCrag;
	}
	
	// checks whether the report control cards feature is available
	public boolean chkReportControlCards(String rptid) {
		boolean downloadAvail = true;
		setZosDlgGui();
		if (rptid.equalsIgnoreCase("") & zOS_dlgui.compareToIgnoreCase(guiVersion_12_1_0_0) < 0) { //$NON-NLS-1$
			downloadAvail = false;
		}else if(rptid.equalsIgnoreCase("") & zOS_dlgui.compareToIgnoreCase(guiVersion_12_1_0_2) < 0) { //$NON-NLS-1$
			downloadAvail = false;				
		}
		return downloadAvail;
	}

	// checks whether the report options feature is available
	public boolean chkReportOptions(String rptid, String rptopt) {
		boolean downloadAvail = true;
		String rptoptuc = rptopt.toUpperCase();
		setZosDlgGui();
		if (rptid.equalsIgnoreCase("") & rptoptuc.startsWith("SYSVIEW") & zOS_dlgui.compareToIgnoreCase(guiVersion_12_1_0_2) < 0) { //$NON-NLS-1$ //$NON-NLS-2$
			downloadAvail = false;
		}
		return downloadAvail;
	}
	
	/**
	 * Returns the message from the most recent failing check, or an empty string if none has
	 * failed.
	 */
	public String getMessageText(){
		return errmsg;
	}
}
