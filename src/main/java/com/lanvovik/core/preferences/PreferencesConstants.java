package com.lanvovik.core.preferences;

/**
 * Plain instance fields, neither static nor final, so each caller reads them through its own
 * instance and can reassign its own copy.
 */
public class PreferencesConstants {
	
	public String SORTSEQ_REPORTS = "reports";
	public String SORTSEQ_REQNUM = "reqnum";
	public String SORTSEQ_OWNEDBY = "ownedby";  // req owner
	public String SORTSEQ_DESCRIPTION = "description";
	public String SORTSEQ_JOBNAME = "jobname";
	public String SORTSEQ_DATETIME = "datetime";
	public String SORTSEQ_SAMPLES = "samples";
	public String SORTSEQ_STATUS = "status";
	public String SORTSEQ_DELDAYS = "deldays";  // Days-to-delete
	public String SORTSEQ_SYSTEM = "system";
	public String SORTSEQ_DURATION = "duration";
	
	public String LOGLEVEL_OFF = "off";  // No logging
	public String LOGLEVEL_FATAL = "fatal";  // Severe re other messages
	public String LOGLEVEL_ERROR = "error";  // Errors like Exception messages
	public String LOGLEVEL_WARN = "warn";  // Warnings like config errors
	public String LOGLEVEL_INFO = "info";  // General information messages
	public String LOGLEVEL_DEBUG = "debug"; // Detailed information for debugging
	public String LOGLEVEL_ALL = "all"; // Very detailed information for debugging
	
	/**
	 * A single comma-separated string holding nine values, not an array.
	 */
	public String WINDOWSMEMORY_PREFS = "50,64,75,100,110,128,200,225,250";
	public String CODEPAGE_PREFS = "IBM1047";
	
	public String MAILRPTFORMAT_IMBED = "imbed";
	public String MAILRPTFORMAT_ATTACH = "attach";
	

}
