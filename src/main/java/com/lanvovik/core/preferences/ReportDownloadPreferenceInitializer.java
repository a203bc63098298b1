package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;

import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDownloadPreferenceInitializer {
	
	/**
	 * Static, so every instance shares the last Document passed in; both public methods set it
	 * before getReportNodes reads it.
	 */
	private static Document doc;
	private String[] optionprefs;
	String styleDelimiter1 = "[|]";
	Pattern pipePattern = Pattern.compile(styleDelimiter1);
	
	
	/*
	 * Get report option defaults from xml configuration file and
	 * return them as "rptid:option=value,..." entries.
	 * 
	 */
	public String[] getPreferenceDefaults(Document doc) {
		
		this.doc = doc;
		getReportNodes();
		
		return optionprefs;		
	}
	
	
	/*
	 * Get a list of all Report nodes in XML file to get default options
	 * for each report type.
	 * 
	 */
	private void getReportNodes(){


		// Get report nodes.
		NodeList childNodes;
		Node item;
		String nodeName = "";
		String rptid = "";
		String prefs = "";
        String options = "";
        
		childNodes = doc.getElementsByTagName("report");

		for(int i=0;i<childNodes.getLength();i++)		{
			item = childNodes.item(i);
			nodeName = item.getNodeName();

			if ( !nodeName.equals("report")) continue;
 
			NamedNodeMap atrs = item.getAttributes();

			// The report id is read by position, not by name: whatever attribute sits at index 0
			// becomes the key.
			rptid = ((Attr)atrs.item(0)).getNodeValue();

			options = getReportOptions(item);
			
			// Reports without any options are left out of the result entirely.
			if (options.length() > 0) {
				prefs += rptid + ":" + options + "|";
			}

		}  // End childNodes.getLength() loop.

		// Drops the trailing "|", e.g. "r1:a=x,b=y|r2:c=z|" becomes "r1:a=x,b=y|r2:c=z", which
		// splits into two entries.
		if (prefs.length() > 0)
			prefs = prefs.substring(0,prefs.length()-1);
		// With a -1 limit and no reports, this yields one empty entry rather than an empty array;
		// callers must tolerate it.
		optionprefs = pipePattern.split( prefs, -1 );

	}
	
	
	/*
	 * For the report represented by this XML Node, loop through the report options
	 * and build the "option=value,..." string of default options.
	 * 
	 */
	private String getReportOptions(Node node) {


		// Get report options nodes.
		NodeList childNodes;
		Node item;
		String nodeName;
        String options = "";

		childNodes = node.getChildNodes();

		for(int i=0;i<childNodes.getLength();i++)	{
			item = childNodes.item(i);
			nodeName = item.getNodeName();


			if ( !nodeName.equals("reportOption")) continue;

			NamedNodeMap atrs = item.getAttributes();
			
			for (int k=0; k<atrs.getLength(); k++) {
				// Only the "value" attribute names the option; other attributes on reportOption
				// are ignored.
				if ( !((Attr)atrs.item(k)).getNodeName().equals("value")) continue;
	
				String option = ((Attr)atrs.item(k)).getNodeValue();
	
				String val = getOptionValue(item);
				// Names and values must not contain ',', '=', ':' or '|', since those characters
				// separate entries when this string is split later.
				options += option + "=" + val + ",";
			}
			
		}

		if (options.length() > 0)
			options = options.substring(0,options.length()-1);
		
		return options;
		
	}
	
	
	/*
	 * For the option represented by this XML Node, return the default value
	 * (the last value if none is marked as default).
	 * 
	 */
	private String getOptionValue(Node node) {
		
		// Get option values nodes.
		NodeList childNodes;
		Node item;
		String nodeName;
		String val = "";
		
        childNodes = node.getChildNodes();
          
        for(int i=0;i<childNodes.getLength();i++)
        {
        	item  = childNodes.item(i);
        	nodeName = item.getNodeName();

   			// Every optionValue must carry both "value" and "default" attributes, or getNamedItem
   			// returns null here. With no child marked default="1", the last one wins; with no
   			// children, the result is "".
   			if ( !nodeName.equals("optionValue")) continue;
          
            NamedNodeMap atrs = item.getAttributes();
            Node valatr = atrs.getNamedItem("value");
            Node dfltatr = atrs.getNamedItem("default");
            val = valatr.getNodeValue();
            if (dfltatr.getNodeValue().equals("1")) {
            	break;
            }

        }  // End childNodes.getLength() loop.
        return val;

	}
	
	
	/*
	 * Check if any new reports have been introduced since the previous
	 * App Configuration file was downloaded and added to the preferences store.  If so,
	 * then add the report options to the preferences store.
	 * 
	 * For existing reports, add new options and delete options that are no longer
	 * in the configuration.
	 * 
	 */
	public void checkNewReport(Document doc)	{
		String dfltoptions = "";
		String prefoptions = "";
		String rptid = "";
				
		this.doc = doc;
		getReportNodes();
		
		for ( int i=0; i<optionprefs.length; i++ ) {
			String[] optionpref = optionprefs[i].split(":");
			
			rptid = optionpref[0];
		// Skips entries with no options, including the single empty entry produced when there are
		// no reports.
		if (optionpref.length > 1) {	
			dfltoptions = optionpref[1];
			String[] dfltoptionsarr = dfltoptions.split(",");
			
			// An empty stored string counts as a new report, and the defaults are stored
			// unchanged.
			if ( CorePlugin.getDefault().getPreferenceStore().getString(rptid).length() > 0 ) {
				prefoptions = CorePlugin.getDefault().getPreferenceStore().getString(rptid);
				String[] prefoptionsarr = prefoptions.split(",");
				
				// Additions run first. checkDelOptions then rereads the store but compares only
				// the old stored options, so options just added are never candidates for deletion.
				checkNewOptions(rptid, dfltoptionsarr, prefoptionsarr);
				
				checkDelOptions(rptid, dfltoptionsarr, prefoptionsarr);
				
			} else {
				String newprefoptions = dfltoptions;

				CorePlugin.getDefault().getPreferenceStore().setValue(rptid, newprefoptions);
				String logstr = "checkNewReport:  New report " + rptid + ": " + newprefoptions;
				System.out.println("ReportDownloadPreferenceInitializer - " + logstr);
				CorePlugin.getDefault().log.debug(logstr);
			}
		}
			
		}
		
	}
	
	
	private void checkNewOptions (String rptid, String[] dfltoptions, String[] prefoptions) {
		
		String dfltopt = "";
		String prefopt = "";
		String dfltval = "";
		boolean optfound = false;
		
		// Check if new option introduced since previous config download.
		for ( int i=0; i<dfltoptions.length; i++ ) {
			// Each entry must contain "=", or substring fails on index -1. For example, "rows=10"
			// gives option "rows" and value "10".
			dfltopt = dfltoptions[i].substring(0, dfltoptions[i].indexOf("="));
			dfltval = dfltoptions[i].substring((dfltoptions[i].indexOf("=")+1), dfltoptions[i].length());
			optfound = false;
			
			for ( int j=0; j<prefoptions.length; j++ ) {
				prefopt = prefoptions[j].substring(0, prefoptions[j].indexOf("="));

				// Names match case-insensitively; a matched option keeps its stored value.
				if (prefopt.equalsIgnoreCase(dfltopt)) {
					optfound = true;
					break;
				}
			}

			if (optfound == false) {
				// Rereads the store each time, so several new options accumulate in one pass.
				String newprefoptions = 
					CorePlugin.getDefault().getPreferenceStore().getString(rptid) + "," + dfltopt + "=" + dfltval;

				CorePlugin.getDefault().getPreferenceStore().setValue(rptid, newprefoptions);
				String logstr = "checkNewOptions:  New report " + rptid + ": " + newprefoptions;
				System.out.println("ReportDownloadPreferenceInitializer - " + logstr);
				CorePlugin.getDefault().log.debug(logstr);
			}

		}

		return;
		
	}
	
	
	private void checkDelOptions (String rptid, String[] dfltoptions, String[] prefoptions) {
		
		String dfltopt = "";
		String prefopt = "";
		String prefval = "";
		boolean optfound = false;
		
		// Check if option deleted since previous config download.
		for ( int i=0; i<prefoptions.length; i++ ) {
			prefopt = prefoptions[i].substring(0, prefoptions[i].indexOf("="));
			prefval = prefoptions[i].substring((prefoptions[i].indexOf("=")+1), prefoptions[i].length());
			optfound = false;
			
			for ( int j=0; j<dfltoptions.length; j++ ) {
				dfltopt = dfltoptions[j].substring(0, dfltoptions[j].indexOf("="));

				if (prefopt.equalsIgnoreCase(dfltopt)) {
					optfound = true;
					break;
				}
			}

			if (optfound == false) {
				
				String delprefoption = prefopt + "=" + prefval;
				// Example: deleting "b=2" from "a=1,b=2,c=3" leaves "a=1,,c=3", which the cleanup
				// below turns into "a=1,c=3".
				String delprefoptions = CorePlugin.getDefault().getPreferenceStore().getString(rptid).replace(delprefoption, "");
				// Remove separators left over by the deleted option.
				delprefoptions = delprefoptions.replace(",,", ",");
				if (delprefoptions.startsWith(",")) delprefoptions = delprefoptions.substring(1);
				if (delprefoptions.endsWith(",")) delprefoptions = delprefoptions.substring(0, delprefoptions.length()-1);
				
				CorePlugin.getDefault().getPreferenceStore().setValue(rptid, delprefoptions);
				String logstr = "checkDelOptions:  Delete report " + rptid + ": " + delprefoption;
				System.out.println("ReportDownloadPreferenceInitializer - " + logstr);
				CorePlugin.getDefault().log.debug(logstr);
			}

		}

		return;
		
	}

}
