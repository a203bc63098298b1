package com.lanvovik.core.views.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.models.ReportsModel;

import java.util.List;

public class ReportEditor {
	/**
	 * Callers read msgstr and msgtype after a -1 return. INFO marks missing selections or a
	 * missing remote source; ERROR marks everything else.
	 */
	final String MSGTYPE_ERROR = "E";
    final String MSGTYPE_INFO = "I";
    public String msgstr = "";
	public String msgtype = MSGTYPE_ERROR;
	ObservationsModel obs;
	private static int MAXDSNS = 10;
	public boolean multiobs = false;
		
	public int doAllSelObsReportEdits() {
		int rc = 0;
		this.msgstr = "";
		this.msgtype = MSGTYPE_ERROR;
		
		// checks that the data source is remote.
		this.doRemoteEdit();
		// The return code is ignored. A non-empty msgstr is what stops the edits.
		if(msgstr.length()>0) return -1;
		
		// check that at least one observation is selected to report on
		doGeneralEdits();
		if(msgstr.length()>0) return -1;
		
		return rc;
	}
	
	public int doSelObsReportEdits(List<ReportsModel> selreports, String rptformat) {
		/*
		 * Report edits for the selected reports under observations.
		 */
		int rc = 0;
		this.msgstr = "";
		this.msgtype = MSGTYPE_ERROR;
		
		// checks that the data source is remote.
		this.doRemoteEdit();
		if(msgstr.length()>0) return -1;
		
		// at least one report must be selected
		if (selreports.size()<=0) {
			msgstr = Messages.getString("ReportEditor.GeneralEdits.NoSelection");
			msgtype = MSGTYPE_INFO;
			return -1;
		}
		// obs is taken from CorePlugin once and then kept for later calls on this instance.
		if (obs == null) obs = CorePlugin.getDefault().selobs;

		// Loop through the selected reports in selectedreports.
		for (int i=0; i < selreports.size(); i++) {
			
			// Variance and cics reports: all selected reports must be of the same category.
			if(selreports.get(i).parent.reportid.equalsIgnoreCase("X") | 
				selreports.get(i).parent.reportid.equalsIgnoreCase("V")) {
				// The first variance or cics report checks the whole list. The break then skips
				// the ltbe64 and PVML checks for every report.
				doVarianceCicsMassEdits(selreports.get(i).parent.reportid, selreports);
				break;
			}
			
			// ltbe64 observations need a version that supports the ltbe64 field.
			if (obs.ltbe64 & !CorePlugin.getDefault().versionextension.isValidObsField("ltbe64")) {
				msgstr = Messages.getString("ReportEditor.GeneralEdits.SelectionNotLtbe64");
				return -1;		
			}
			
			// SPM edits for the PVML report format
			if(rptformat.equals("PVML")) {
				String msgstrspm = this.editSpm(selreports.get(i));
				if(msgstrspm.length()>0) {
					msgstr = msgstrspm;
					return -1;
				}
			}
		}

		// message set by the variance/cics edits
		if(msgstr.length()>0) return -1;
		
		return rc;
	}
	
	public String editSpm(ReportsModel selreport) {
		String msgstrspm = "";
		msgtype = MSGTYPE_ERROR; 
		
		if (selreport.parent.reportid.equals("P")) {
			msgstrspm = Messages.getString("ReportEditor.ReportEdits.ActionNotSupported");
		}

		return msgstrspm;
	}
	
	public int doReportEdits() {
		/*
		 * Report edits without the remote check.
		 */
		int rc = 0;
		this.msgstr = "";
		this.msgtype = MSGTYPE_ERROR;
	
		// The general edits only run for a remote source, so a local source passes with rc 0.
		doGeneralEdits();
		if(msgstr.length()>0) return -1;
		
		return rc;
	}
	
	public void doGeneralEdits() {
		// Only checked when the data source is remote.
		if(CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0) {
			if (CorePlugin.getDefault().selobservations.size() <= 0 ) {
				msgstr = Messages.getString("ReportEditor.GeneralEdits.NoSelection");
				msgtype = MSGTYPE_INFO;
				return;
			}
			// If a multi-observations required option is used, ensure more than one
			// observation is selected.
			if (multiobs & (CorePlugin.getDefault().selobservations.size() <= 1)) {
				// msgtype keeps the value set by the caller, ERROR in every caller here.
				msgstr = Messages.getString("ReportEditor.GeneralEdits.ChkMultiObs");
				return;
			}
		}
	}
	
	public int doRemoteEdit() {
		/*
		 * just checks that the data source is remote.
		 */
		int rc = 0;
		msgtype = MSGTYPE_ERROR;
		msgstr = "";
		
		// This is a lexical comparison: any value sorting before "remote", ignoring case, is
		// treated as not remote.
		if(CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")<0) {
			msgstr = Messages.getString("ReportEditor.GeneralEdits.RemoteConnectionReqd");
			msgtype = MSGTYPE_INFO;
			return -1;
		}
		
		return rc;
	}

	/**
	 * This sets msgstr but not msgtype, and its return code is ignored by doSelObsReportEdits.
	 */
	public int doVarianceCicsMassEdits(String category, List<ReportsModel> selreports) {
		/* 
		 * All selected reports must belong to the given category.
		 */

		int rc = 0;

		for (int i=0; i < selreports.size(); i++) {
			if(!selreports.get(i).parent.reportid.equalsIgnoreCase(category)) {
				msgstr = Messages.getString("ReportEditor.VarianceCicsMassEdits.InvalidSelection");
				return -1;
			}
		}
		
		return rc;
	}
	
	public int doActiveReportEdits() {
		int rc = 0;
		this.msgstr = "";
		this.msgtype = MSGTYPE_ERROR;
		
		// checks that the data source is remote.
		this.doRemoteEdit();
		if(msgstr.length()>0) return -1;

		return rc;
	}
}
