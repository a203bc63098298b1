/*
 * Builds a block of report control statements in `cazctl` and keeps the number of statements in
 * `cazctlcnt`, ending each statement with a carriage return. The caller sets the public fields
 * (datasets, `obs`, `lcmdopt`, `rptformat`, selected reports) and then calls `buildControlCards`.
 * That method clears both results and appends, in order: input PROFILE lines, optional description
 * and notes lines, SECTION lines, optional detail and SETIVAR lines, and a closing CONVERT line.
 * The SECTION lines come from one report code, the selected report list, or every report in the
 * plugin's reports document filtered by preferences. While walking the reports document, each
 * report's options are also saved to a per-report text file.
 */
package com.lanvovik.core.data.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.models.ReportsModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportControlCards {
	private Constants constants = new Constants();
	/**
	 * Becomes one folder level in the options file path built by `persistReportOptions`.
	 */
	public int obsReqnum = 0;
	public String obsDsname = "";
	public String lcmdopt = "";			//Level number of Design Starter/Detail
	public String rptformat = "";
	public List<String> multiaddrdsns = new ArrayList<String>();		//Observation datasets merged from multiple address spaces
	public List<String> variancedsns = new ArrayList<String>();			//Variance datasets derived from the base observation
	public List<ReportsModel> selreports = new ArrayList<ReportsModel>();
	/**
	 * Holds the accumulated statements; `cazctlcnt` is raised once for each statement appended, so
	 * the two must move together.
	 */
	public String cazctl = "";
	public Integer cazctlcnt = 0;
	public boolean wasServantSampling = false;
	public String wasServantObsDsname = "";
	public boolean importedObservation = false;
	String cazctlLang = "";
	/**
	 * When the cookie passed to `buildControlCards` equals this value, the base observation
	 * dataset and any WAS servant dataset are included.
	 */
	public String cookieDefault = "00000000";

	/**
	 * The brackets make "|" a literal character class, so preference strings split on the pipe
	 * character.
	 */
	String styleDelimiter1 = "[|]";
	Pattern styleDelimiterPattern = Pattern.compile(styleDelimiter1);

	public ObservationsModel obs;

	/**
	 * Filled by `loadExcludedRptsList` and never cleared, so entries accumulate across calls;
	 * lookups use `indexOf`, so duplicates do not change results.
	 */
	List<String> excludedRpts = new ArrayList<String>();

	public ReportControlCards () {
		// Supplies the LANG value of the CONVERT statement unless the output format forces
		// another.
		cazctlLang = Messages.getString("ObservationReports.CazctlLang");
	}

	/**
	 * `detailoffset` is either empty or "itag;offset", e.g. "T1;0040" gives itag T1 and offset
	 * 0040; a non-empty value without ";" makes `offsetArr[1]` throw.
	 */
	public void buildControlCards (String rptid, String detailoffset, String cookie) {
		String itag = "";
		String dspoffset = "";
		// Reset so each call produces a fresh statement block rather than appending to a previous
		// one.
		cazctlcnt = 0;
		cazctl = "";
		if (detailoffset.length()>0) {
			String[] offsetArr = detailoffset.split(";");
			itag = offsetArr[0];
			dspoffset = offsetArr[1];
		}
		if (variancedsns.size() > 0) {
			for (int i=0; i<variancedsns.size(); i++) {
				cazctl += "PROFILE 01 INPUTDSN="+variancedsns.get(i)+" TYPE=TAGGED\r";
				cazctlcnt++;
			}
		}
		if (cookie.equals(cookieDefault)) {
			cazctl += "PROFILE 01 INPUTDSN="+obsDsname + "\r";
			cazctlcnt++;
		}
		if (multiaddrdsns.size() > 0) {
			String taggedval = "TAGGED";
			// `obs` must be set whenever multi-address datasets are present, because this reads
			// its extractor flag.
			if (obs.imsExtractor) {
				taggedval = "IMASS";
			}
			for (int i=0;  i<multiaddrdsns.size(); i++) {
				cazctl += "PROFILE 01 INPUTDSN="+multiaddrdsns.get(i)+" TYPE=" + taggedval + "\r";
				cazctlcnt++;
			}
		}
		// The TYPE statement must precede its PROFILE line, giving two statements for the servant
		// dataset.
		if (wasServantSampling && cookie.equals(cookieDefault) && wasServantObsDsname.length() > 0) {
			cazctl += "TYPE=(TAGGED,WASS)"+"\r";
			cazctlcnt++;
			cazctl += "PROFILE 01 INPUTDSN="+wasServantObsDsname + "\r";
			cazctlcnt++;
		}
		//Description and Notes are only added when the release supports the Notes field
		if (CorePlugin.getDefault().versionextension.chkNewField("Notes")) {
			// `obs` and its notes fields must be non-null here; notes are trimmed but the
			// description is written as is.
			cazctl += "DESC=\"" + obs.description + "\"\r";
			cazctlcnt++;
			cazctl += "NOTES1=\"" + obs.notes1.trim() + "\"\r";
			cazctlcnt++;
			cazctl += "NOTES2=\"" + obs.notes2.trim() + "\"\r";
			cazctlcnt++;
			cazctl += "NOTES3=\"" + obs.notes3.trim() + "\"\r";
			cazctlcnt++;
		}
		// Exactly one source of SECTION lines is used: an explicit report code, else the selected
		// reports, else the whole reports document.
		if (rptid.length()>0) {
			String section = "";
			try {
				XPathFactory factory = XPathFactory.newInstance();
				XPath xpath = factory.newXPath();
				//report code is bound as a variable so it cannot alter the expression
				xpath.setXPathVariableResolver(name -> rptid);
				String expression = "//reports/category/report[@code=$code]";
				// Looks for the first report element whose code matches and takes its parent
				// category's id as the section; with no match or an error, `section` stays empty
				// and model cards are still built.
				NodeList nodeList2 = (NodeList) xpath.evaluate(expression, CorePlugin.getDefault().reportsdoc, XPathConstants.NODESET);
				if (nodeList2.getLength()>0) {
					NamedNodeMap atrs2 = nodeList2.item(0).getParentNode().getAttributes();
					section = ((Attr)atrs2.getNamedItem("id")).getNodeValue();
					String rptdesc =((Attr)atrs2.getNamedItem("description")).getNodeValue();
				}
			} catch(Exception e) {
				System.out.println("buildControlCards Exception: "+e);
			}
			buildModelReportCards(section, rptid);
		} else if (selreports.size() > 0) {
			for (int i=0; i<selreports.size(); i++) {
				// Reports whose parent id is "P" get program-mapping cards built from their module
				// and library; all others get option cards.
				if (selreports.get(i).parent.reportid.equals("P")) {
					formatSpmCards(selreports.get(i).reportid, selreports.get(i).spmModule, selreports.get(i).spmLibrary, selreports.get(i).loadLibrary);
				} else {
					buildModelReportCards(selreports.get(i).parent.reportid, selreports.get(i).reportid);
				}
			}
		} else {
			loadExcludedRptsList();
			buildReportCards();
		}
		if (itag.length()>0) {
			// Initial variables are set only for the "p" and "++" levels and go before the
			// SECTDETL line.
			if (lcmdopt.equals("p") || lcmdopt.equals("++") ) {
				buildIVars();
			}
			// E.g. itag T1, offset 0040, level p gives "SECTDETL ITAG=T1 DSPOFF=0040 LCMD=p ".
			cazctl += "SECTDETL ITAG="+itag+" DSPOFF="+dspoffset;
			if (lcmdopt.length()>0) {
				cazctl += " LCMD="+lcmdopt;   //Design Starter and Detail level
			}
			cazctl += " \r";
			cazctlcnt++;
		}
		String ctlLang = cazctlLang;
		// XML and JSON output always use ENU regardless of the configured language.
		if (rptformat.equals("XML") || rptformat.equals("JSON")) {
			ctlLang = "ENU";
		}
		cazctl += "CONVERT Format="+rptformat+" DDNAME=$ LANG="+ctlLang+" \r";
		cazctlcnt++;
	}

	private void buildIVars() {
		String ivar     = " VAR=(";
		String spmSetting = "";
		String spmDwarfSetting = "";
		// A limit of -1 keeps trailing empty entries, so entry positions match the stored
		// settings. The first entry opens the SETIVAR statement and each later entry becomes its
		// own VAR continuation line.
		String[] spmSettings = styleDelimiterPattern.split(CorePlugin.getDefault().getPreferenceStore().getString("spmSettings"), -1);
		cazctl += "SETIVAR"+ivar+spmSettings[0]+")" + " \r";
		cazctlcnt++;
	    for (int i=1; i<spmSettings.length; i++) {
	        // Embedded spaces are written as two single quotes.
	        spmSetting = spmSettings[i].replace(" ", "''");
	        if (spmSetting.indexOf("P01SW04")>=0) {         // action field of PSW04 is always set to "/"
	    		// The setting needs at least five comma fields; the fifth is forced to "/" and any
	    		// fields after the fifth are dropped.
	    		String[] spmSettingVars = spmSetting.split(",");
	    		spmSettingVars[4] = "/";
	    		spmSetting = spmSettingVars[0] + "," + spmSettingVars[1] + "," + spmSettingVars[2] + "," + spmSettingVars[3] + "," + spmSettingVars[4];
	        }
	        cazctl += ivar+spmSetting+")" + " \r";
			cazctlcnt++;
			//Dwarf Analysis gets the same SW03, SW04 and SW06 settings as SPM
	    	if (spmSetting.indexOf("P01SW03")>=0 ||
	    	    spmSetting.indexOf("P01SW04")>=0 ||
	    		spmSetting.indexOf("P01SW06")>=0) {
	    		// Each matching setting is emitted a second time with the P01SW prefix turned into
	    		// P03SW.
	    		spmDwarfSetting = spmSetting.replace("P01SW", "P03SW");
		        cazctl += ivar+spmDwarfSetting+")" + " \r";
				cazctlcnt++;
	    	}
	    }
	}

	@SuppressWarnings("unused")
	private void testControlCardsSPM() {
		String spmP01Args = CorePlugin.getDefault().getPreferenceStore().getString("spmP01Args");
		String[] spmArgs = spmP01Args.split(",");
		cazctl += "MAP TYPE=L FILE=ACS01.COMPILE.LISTING MEMBER=COBSAM01" + "\r";
		cazctl += "SECTION P01 Program=COBSAM01"+"\r";
		cazctlcnt += 2;
		cazctlcnt += 8;
		for (int i=0; i<spmArgs.length;i++) {
	        cazctl += spmArgs[i] + "\r";
		}
		cazctlcnt += spmArgs.length;
	}

	private void formatSpmCards(String reportid, String module, String library, String loadlib) {
		String[] spmSettings = styleDelimiterPattern.split(CorePlugin.getDefault().getPreferenceStore().getString("spmSettings"), -1);
		// `library` may be a plain name or "name(member)", where the name may be two
		// blank-separated words taken as server and scheme.
		int memIdx = library.indexOf("(");
		String tmpspmlib = library;
		if (memIdx > 0) {
		    tmpspmlib = library.substring(0,memIdx).trim();
		}
		// A MAP statement is written only when the load library differs, ignoring case, from the
		// library name. E.g. library "A.B(MEM)" with load library "X.Y" gives "MAP TYPE=L FILE=A.B
		// MEMBER=MEM".
		if (!loadlib.equalsIgnoreCase(tmpspmlib)) {
			if (memIdx >= 0 ) {
			    String pdsLib = library.substring(0,memIdx).trim();
			    int endIdx    = library.indexOf(")");
			    String pdsMem = library.substring(memIdx+1,endIdx).trim();
                String[] libarr = pdsLib.split("\\s+");
                if (libarr.length >= 2) {
                    cazctl += "MAP TYPE=L SERVER="+libarr[0]+" SCHEME="+libarr[1]+" MEMBER="+pdsMem+"\r";
                } else {
                    cazctl += "MAP TYPE=L FILE="+pdsLib+" MEMBER="+pdsMem+"\r";
                }
		        cazctlcnt++;
			} else {
			    String[] libarr = library.split("\\s+");
			    if (libarr.length >= 2) {
	                cazctl += "MAP TYPE=L SERVER="+libarr[0]+" SCHEME="+libarr[1]+"\r";
			    } else {
			        cazctl += "MAP TYPE=L FILE="+library+"\r";
			    }
		        cazctlcnt++;
			}
		}
		cazctl += "SECTION "+reportid+" Program="+module+"\r";
		cazctlcnt++;
        // Reads the fifth field of settings entries 0, 1, 2, 4, 6 and 5, so at least seven entries
        // with five fields each are required; a "/" maps to Y.
        String[] spmSetting = spmSettings[0].split(",");
		cazctl += "AdjLines=" + spmSetting[4] +"\r";
		spmSetting = spmSettings[1].split(",");
		String ArgAllSource = (spmSetting[4].equals("/")) ? "Y" : "N";
		cazctl += "AllSource=" + ArgAllSource +"\r";
		spmSetting = spmSettings[2].split(",");
		String ArgAsmObj = (spmSetting[4].equals("/")) ? "Y" : "N";
		cazctl += "AsmObj=" + ArgAsmObj +"\r";
		spmSetting = spmSettings[4].split(",");
		String ArgHeader = (spmSetting[4].equals("/")) ? "Y" : "N";
		cazctl += "Header=" + ArgHeader+"\r";
		spmSetting = spmSettings[6].split(",");
		String ArgPercent = (spmSetting[4].equals("/")) ? "Y" : "N";
		cazctl += "Percent=" + ArgPercent+"\r";
		spmSetting = spmSettings[5].split(",");
		String ArgPseudo = (spmSetting[4].equals("/")) ? "Y" : "N";
		cazctl += "Pseudo=" + ArgPseudo+"\r";
		// Counts AdjLines, AllSource, AsmObj, Header, Percent and Pseudo.
		cazctlcnt += 6;
	}

	private void loadExcludedRptsList() {
		//Excluded reports are read from the preference store
		String excludedReports = CorePlugin.getDefault().getPreferenceStore().getString("excludedRpts");
		// An empty preference yields a single empty entry.
		String[] rpts = excludedReports.split(",");
		for (int i=0; i<rpts.length;i++) {
		    excludedRpts.add(rpts[i]);
		}
	}

	private void buildReportCards() {
		String section = "";
		NodeList reportNodes = CorePlugin.getDefault().reportsdoc.getElementsByTagName("report");
		for ( int i = 0; i < reportNodes.getLength(); i++ ) {
			Node item = reportNodes.item(i);
			String nodeName = item.getNodeName();
			// If the parent has no id attribute, `section` keeps the previous report's value.
			NamedNodeMap attrs = item.getParentNode().getAttributes();
			for ( int j = 0; j < attrs.getLength(); j++ ) {
				Attr attribute = (Attr) attrs.item(j);
				if (attribute.getNodeName().equals("id")) {
					section = ((Attr)attrs.item(j)).getNodeValue();
					break;
				}
			}
			//get report name
			if(nodeName.equals("report")) {
				attrs = item.getAttributes();
				// The report code is taken from the element's first attribute.
				String rptid = ((Attr)attrs.item(0)).getNodeValue();
				// X05 is kept only with an IMS, DB2 or MQ extractor, and a report is dropped if
				// its code or its section is excluded.
				if (CorePlugin.getDefault().versionextension.chkReportControlCards(rptid, section)
						&& (!rptid.equals("X05") || obs.imsiExtractor || obs.db2iExtractor || obs.mqiExtractor)
						&& excludedRpts.indexOf(rptid) < 0 && excludedRpts.indexOf(section) < 0) {
					// With variance or multi-address datasets, only the V section or multi-address
					// reports qualify; without them, both of those kinds are left out.
					if (variancedsns.size()>0 || multiaddrdsns.size()>0) {
						if (variancedsns.size()>0 && section.equalsIgnoreCase("V")) { //only Variance section
							buildOptionsCards(section, rptid);
						} else if (multiaddrdsns.size()>0 && CorePlugin.getDefault().versionextension.chkIsMultiAddr(rptid, section)) {
							buildOptionsCards(section, rptid);
						}
					} else if (!section.equalsIgnoreCase("V") && !CorePlugin.getDefault().versionextension.chkIsMultiAddr(rptid, section)) {
						buildOptionsCards(section, rptid);
					}
				}
				// Runs for every report element, including ones filtered out above.
				persistReportOptions(rptid, "properties");
			}
		}
	}

	private void buildOptionsCards(String section, String rptid) {
		// Eleven blanks stand in for the SECTION prefix on continuation lines. E.g. accepted
		// options A and B for R01 give "SECTION R01 A" and then B on a blank-prefixed line.
		String blanksection = "           ";
		String rptsection = "SECTION "+rptid;
		String rptOptions = CorePlugin.getDefault().getPreferenceStore().getString(rptid);
		if (rptOptions.length() > 0) {
		    String options[] = CorePlugin.getDefault().getPreferenceStore().getString(rptid).split(",");
			for (int j=0; j<options.length; j++) {
				if ( CorePlugin.getDefault().versionextension.chkReportOptions(section, rptid, options[j]) ) {
					cazctl += rptsection + " " + options[j] + "\r";
					cazctlcnt++;
					rptsection = blanksection;
				}
			}
		} else {
			// With no stored options, a bare SECTION line is written; stored options that are all
			// rejected write nothing.
			cazctl += rptsection + " \r";
			cazctlcnt++;
		}
	}

	private void buildModelReportCards(String section, String rptid) {
		// An unknown code gives index -1, and the list lookup throws.
		ReportsModel report = CorePlugin.getDefault().reports.get(CorePlugin.getDefault().reportId.indexOf(rptid));
		String blanksection = "           ";
		String rptsection = "SECTION "+rptid;
		String options[] = report.optionprefs.split(",");
		for (int j=0; j<options.length; j++) {
			// Empty option entries, including the single entry from empty preferences, produce a
			// bare line with whatever prefix is current.
			if (options[j].length()>0) {
				if (CorePlugin.getDefault().versionextension.chkReportOptions(section, rptid, options[j])) {
					cazctl += rptsection + " " + options[j] + "\r";
					cazctlcnt++;
					rptsection = blanksection;
				}
			} else {
				cazctl += rptsection + " \r";
				cazctlcnt++;
			}
		}
	}

	public void persistReportOptions(String rptid, String src) {
		String optionsFName = "";
		String rptoptions = "";
		ReportsModel report = null;
		Writer outOptions = null;
		try {
			// The file sits under coreDataPath, then the reports folder, connection id, active
			// STC, request number and platform locale.
			optionsFName = CorePlugin.getDefault().productextension.getReportsFolder() + File.separator +
					CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + CorePlugin.getDefault().activeStc + File.separator + obsReqnum + File.separator +
					Platform.getNL() + File.separator +
					rptid + "-options.txt";
			//create the data space folders for this zOS connection if missing
			File optionsFile = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + optionsFName);
			optionsFile.getParentFile().mkdirs();
			try {
			    // An unknown report code throws and the method returns before the file is opened,
			    // so nothing is written.
			    report = CorePlugin.getDefault().reports.get(CorePlugin.getDefault().reportId.indexOf(rptid));
			} catch (Exception e) {
			    return;   //no options to be saved for undefined reports
			}
			outOptions = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(optionsFile), "UTF-8"));
			// "model" saves the report model's option preferences; any other source saves the
			// preference store value under the report code.
			if (src.equals("model")) {
				rptoptions = report.optionprefs;
				if ( rptoptions.length() > 0) {
					rptoptions = rptoptions.substring(0,rptoptions.length());
				}
				report = null;
			} else {
				rptoptions = CorePlugin.getDefault().getPreferenceStore().getString(rptid);
			}
			outOptions.write(rptoptions);
			outOptions.flush();
			outOptions.close();
			optionsFile = null;
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
			String logstr = "persistReportOptions: Exception persisting z/OS dataspace "+optionsFName+". "+ e;
			System.out.println("ReportControlCards "+logstr);
			CorePlugin.getDefault().log.error(logstr);
		} finally {
			// Closes again on error paths; closing an already closed writer has no further effect.
			if (outOptions != null) {
				try {
					outOptions.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
