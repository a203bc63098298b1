/*
 * Checks that the observations selected in CorePlugin suit a requested action before it runs.
 * doEdits clears the message, requires a remote connection, then sends the action to its checks.
 * Each check walks selobservations, stops at the first observation that fails, and returns 0 or -1
 * with the reason left in msgstr. The action is kept in a field because the reports check reads
 * it.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.models.ObservationsModel;

public class ObservationsEditor {

	//message types
	final String MSGTYPE_ERROR = "E";
	final String MSGTYPE_INFO = "I";
	
	/**
	 * Compared case-insensitively against an observation's variant and status codes.
	 */
	private static String VARIANT_IMSMASS = "I";
	private static String OBS_STATUS_ACTIVE = "A";
	private static String OBS_STATUS_WRITING = "W";
	
	public String msgstr = "";
	public String msgtype = MSGTYPE_ERROR;
	
	ObservationsModel obs;
	public boolean multiobs = false;
	
	String action = "";
	
	/**
	 * An action that matches no branch passes with 0. For the three mass actions the checks run in
	 * order: reports, then minimum selection, then extractor flags. The first failure stops the
	 * rest, so msgstr holds only that message.
	 */
	public int doEdits(String reqaction) {
		
		int rc=0;
		
		msgstr = "";
		msgtype = MSGTYPE_ERROR;
		action = reqaction;
		
		//do general edits first
		doGeneralEdits();
		
		// doGeneralEdits reports failure only through msgstr, so a non-empty message is the signal
		// to stop.
		if (msgstr.length() > 0)
			//general edits failed
			return(-1);
		
		//call specific edits based on the requested action
		if (reqaction.equals(CorePlugin.getDefault().constants.ACTION_SUB))
			rc = doSubEdits();
		else
			if ( (reqaction.equals(CorePlugin.getDefault().constants.ACTION_REPORTS)) | 
					(reqaction.equals(CorePlugin.getDefault().constants.ACTION_TREEREPORTS)) |
					(reqaction.equals(CorePlugin.getDefault().constants.ACTION_VARIANCE)) )
				rc = doReportsEdits();
			else
				if (reqaction.equals(CorePlugin.getDefault().constants.ACTION_CRAG))
					rc = doCragEdits();
				else
					if ( (reqaction.equals(CorePlugin.getDefault().constants.ACTION_CICSMASS)) | 
							(reqaction.equals(CorePlugin.getDefault().constants.ACTION_IMSMASS)) | 
							(reqaction.equals(CorePlugin.getDefault().constants.ACTION_DB2PROC)) ) {
						rc = doReportsEdits();
						if (rc == 0)
							rc = doMinSelEdit();
						if (rc == 0)
							rc = doMultiAddrEdits(reqaction);					
				}
			
		return(rc);
	}
	
	public void doGeneralEdits() {
		
		int rc;
		rc = doRemoteEdit();
		if (rc < 0)
			return;
	}
	
	public int doRemoteEdit() {
		
		int rc=0;
		
		msgtype = MSGTYPE_ERROR;
		msgstr = "";
		// Any data source that sorts before "remote", ignoring case, counts as local: "local"
		// compares negative and fails, while "remote" or "REMOTE" compares 0 and passes.
		if ( CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") < 0) {
			//local connection						
			msgstr = Messages.getString("ObservationsEditor.GeneralEdits.RemoteConnectionReqd");
			msgtype = MSGTYPE_INFO;
			rc = -1;
		}
		
		return(rc);
	}
	
	public int doMinSelEdit() {

		int rc=0;
		
		msgtype = MSGTYPE_ERROR;
		msgstr = "";
		
		// Mass actions need at least two selected observations; one or none fails.
		if (CorePlugin.getDefault().selobservations.size()<=1) {
			//invalid selections
			msgstr = Messages.getString("ObservationsEditor.MinSelEdit.InvalidSelections");
			rc = -1;
			return(rc);
		}
		
		return(rc);
	}
	
	public int doSubEdits() {

		int i;
		int rc=0;

		for (i=0;i<CorePlugin.getDefault().selobservations.size();i++) {
			obs = CorePlugin.getDefault().selobservations.get(i);
			
	     	if (obs.variant.equalsIgnoreCase(VARIANT_IMSMASS)) {
				//invalid selection
	     		msgstr = Messages.getString("ObservationsEditor.SubEdits.InvalidSelection");
				rc = -1;
				break;
	     	}
		}
		
		return(rc);
	}
	
	public int doReportsEdits() {

		int i;
		int rc=0;
		
		if (rc < 0)
			return(rc);

		// Variance and the mass actions also come through here and need a dsname on every
		// observation; only reports and tree reports may leave it empty.
		for (i=0;i<CorePlugin.getDefault().selobservations.size();i++) {
			obs = CorePlugin.getDefault().selobservations.get(i);

			//reports and tree reports may be requested without a dsname
			if ( (obs.dsname.length() <= 0) & ( !((action.equals(CorePlugin.getDefault().constants.ACTION_REPORTS)) |
					(action.equals(CorePlugin.getDefault().constants.ACTION_TREEREPORTS))) ) ) {
				//selection is missing dsname
				msgstr = Messages.getString("ObservationsEditor.Reports.SelectionMissingDsname");
				rc = -1;
				break;
			}

			if (obs.ltbe64) {
				
				if ( !CorePlugin.getDefault().versionextension.isValidObsField("ltbe64") ) {
					//not valid selection for function
					msgstr = Messages.getString("ObservationsEditor.ReportsEdits.SelectionNotLtbe64");
					rc = -1;
					break;
				}
			}
				
		}
		
		return(rc);
	}
	
	public int doCragEdits() {

		int i;
		int rc=0;
		
		// An observation whose status is A (active) or W (writing), in any case, rejects the whole
		// selection.
		for (i=0;i<CorePlugin.getDefault().selobservations.size();i++) {
			obs = CorePlugin.getDefault().selobservations.get(i);

			//not active or writing
			if ( (obs.statusCode.equalsIgnoreCase(OBS_STATUS_ACTIVE)) ||
					(obs.statusCode.equalsIgnoreCase(OBS_STATUS_WRITING)) ) {
					//selection not valid for operation
					msgstr = Messages.getString("ObservationsEditor.CragEdits.InvalidSelection");
					rc = -1;
					break;										
			}

		}
		
		return(rc);
	}
	
	public int doMultiAddrEdits(String reqaction) {
		
		int i;
		int rc=0;
		
		for (i=0;i<CorePlugin.getDefault().selobservations.size();i++) {
			obs = CorePlugin.getDefault().selobservations.get(i);
						
			if (reqaction.equals(CorePlugin.getDefault().constants.ACTION_CICSMASS)) {
				if (!obs.cicsExtractor) {
					msgstr = Messages.getString("ObservationsEditor.MultiObsEdits.SelectionNotCics");
					rc = -1;
					break;
				}
			}
			else if (reqaction.equals(CorePlugin.getDefault().constants.ACTION_IMSMASS)) {
				if (!obs.imsExtractor) {
					msgstr = Messages.getString("ObservationsEditor.MultiObsEdits.SelectionNotIms");
					rc = -1;
					break;
				}				
			}
			else if (reqaction.equals(CorePlugin.getDefault().constants.ACTION_DB2PROC)) {
				// An observation passes if db2Type is P in any case or cdb2 is set; it fails only
				// when both are false.
				if ( (!obs.db2Type.equalsIgnoreCase("P")) && (!obs.cdb2) ) {
					msgstr = Messages.getString("ObservationsEditor.MultiObsEdits.SelectionNotDb2");
					rc = -1;
					break;
				}				
			}
				
		}
		return(rc);
		
	}
}
