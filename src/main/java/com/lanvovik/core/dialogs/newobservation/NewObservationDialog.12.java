package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.ActiveJobsList;
import com.lanvovik.core.data.ExtractorsList;
import com.lanvovik.core.data.StcProperties;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ActiveJobsItem;
import com.lanvovik.core.models.ExtractorItem;
import com.lanvovik.core.models.ScheduleItem;
import com.lanvovik.core.models.StepsModel;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * buildZosParms reads the widgets through these static fields, so they must exist and reqnum and
 * reqAction must be set before it is called.
 */
public class NewObservationDialog extends TitleAreaDialog
{
	ActiveJobsList activejobslist = new ActiveJobsList();
	public static ExtractorsList extractorslist;
	Constants constants = new Constants();
	public static StcProperties stcproperties;
	
	public static String reqAction;
	public static boolean isMass = false;
	String reqnum;
	
	public static int imsActiveJobCount = 0;
	
	//  z/OS
	//
	public static Text newProcessId;
	public static Text newJobName;
	public static Combo newSystem;
	public static Label newActive;
	public static String jobActive = "Active";
	public static String jobActiveMulti = "(Active - Multiple Jobs Selected)";
	public static String jobInactive = "Inactive";
	public static Text newDescr;
	public static Text newSamples;
	public static Text newDuration;
	public static Text newDelaySampling;
	private Button newRunToEos;
	public static Text newNotify;
	public static Text newExpDays;
	public static Text newUssObs;
	public static Text newNotes1;
	public static Text newNotes2;
	public static Text newNotes3;
	
	public static Button newDirsRadio;
	public static Text newDb2iMax;
	public static Text newImsiMax;
	public static Text newArgDsn;  // args data set qualified name
	public static Text newArgMem;  // args data set member name
	public static Text newMqiMax;
	public static Text newDirs;
	
	/**
	 * buildZosParms walks all 20 entries, so each slot must hold a StepsModel before it runs.
	 */
	public static StepsModel[] stepselements = new StepsModel[20];
	
	//  CICS
	//
	public static Text newCicsTran;
	public static Text newCicsTerm;
	public static Text newCicsProg;
	public static Button newCicsRadio;
	public static Button newImsRadio;
	public static Button newDb2Radio;
	private Button newSysCTranCheck;
	private Button newNonCTermCheck;
	
	//	IMS
	//
	public static Text newImsTran;
	public static Text newImsProgram;
	public static Text newImsUserid;
	public static Text newImsMassTran;
	List<String> imsSubsystemsList = null;
	String IMSPARM_JOBNAMES = "imsjobnames";
	String IMSPARM_SYSTEMS = "imssystems";
	String IMSPARM_IMSID = "imsid";
	
	//  DB2
	//
	public static Button newDb2Function; // yes means function, no means program
	public static Button newDb2GroupRadio;
	public static Text newDb2Subsystem;
	public static Text newDb2Schema;
	public static Text newDb2Name; //function/program name
	
	public static Button newDdfRadio;
	public static Text newDb2CorrId;
	public static Text newDb2EndUserId;
	public static Text newDb2WkstnId;  //workstation id
	public static Button newDb2CorrIdIsNull;
	public static Button newDb2EndUserIdIsNull;
	public static Button newDb2WkstnIdIsNull;
	
	//  WAS
	//
	public static Button newWasRadio;
	public static Text newWasReq;
	public static Text newWasApp;
	public static Text newWasOrig;
	public static Text newWasFex;
	public static Button newWasImg;
	public static Button newWasOrigIpadr;
	public static Button newWasOrigHost;
	
	//  WLP
	//
	public static Button newWlpRadio;
	public static Text newWlpReq;
	public static Text newWlpOrig;
	public static Button newWlpOrigHost;

	//  Scheduling
	//
	public static List schedresults = new ArrayList();
	public static Text newSchdspan;
	public static Text newRunAgainMins;
	public static Text newRunAgainDays;
	public static Text newRunAgainWeeks;
	public static Text newRunAgainFor;
	
	//  Threshold
	//
	public static Text newCpu;
	public static Text newElapsedTime;
	public static Text newExcp;
	
	//  Build the command line parameters from the dialog fields
	//
	public void buildZosParms()
	{
		// Every call rebuilds the command line from scratch. Parameters appear in the order of the
		// buildCommandParm calls below.
		CorePlugin.getDefault().session.commandLine = "";  // start over
		
		// 0 request number
		if (reqnum.length()>0) {
			// Triggers link to the threshold request with TRIGREQLINK, and modify actions resend
			// REQNUM. New requests send neither, even when reqnum is set.
			if (reqAction.equalsIgnoreCase(constants.ACTION_TRIGGER))
			{	//  this is a trigger from a Threshold
				CorePlugin.getDefault().session.buildCommandParm("TRIGREQLINK",reqnum);
			}
			else
				if (reqAction.equalsIgnoreCase(constants.ACTION_MODIFY) |
					reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY) |
					reqAction.equalsIgnoreCase(constants.ACTION_TRIGMODIFY))
				{	
					CorePlugin.getDefault().session.buildCommandParm("REQNUM",reqnum);
				}
		}
		// 1 PID
		if (!newProcessId.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("PID",newProcessId.getText());
		// 2 JOBNAME
		CorePlugin.getDefault().session.buildCommandParm("JOBNAME",newJobName.getText());
		// 3 DURATION
		if (!newDuration.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("DURATION",newDuration.getText());
		// 4 SAMPLES
		if (!newSamples.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("SAMPLES",newSamples.getText());
		// 5 DESCR
		CorePlugin.getDefault().session.buildCommandParm("DESCR",newDescr.getText());
		// 6 DELAYSAMPLING
		if (!newDelaySampling.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("DELAYSAMPLING",newDelaySampling.getText());
		// 7 RUNTOEOS
		CorePlugin.getDefault().session.buildCommandParm("RUNTOEOS",(newRunToEos.getSelection())? "Y":"N");
		// 8 NOTIFY
		if (!newNotify.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("NOTIFY",newNotify.getText());
		// 9 ACTIVE
		System.out.println("*** buildZosParms: "+newActive.getText());
		if (newActive.getText().equalsIgnoreCase(jobActive) |
			(newActive.getText().equalsIgnoreCase(jobActiveMulti))) {
			
			CorePlugin.getDefault().session.buildCommandParm("ACTIVE","Y");
			// The ASID is taken from the first selected job only for a single named job. Masked
			// names containing "%" and mass observations send no ASID.
			if ((newJobName.getText().indexOf("%")<0)&&(!isMass))
				CorePlugin.getDefault().session.buildCommandParm("ASID",((ActiveJobsItem) activejobslist.getSelectedJobResults().get( 0 )).asid);
		} else {
			CorePlugin.getDefault().session.buildCommandParm("ACTIVE","N");
		
			// If Active = N, no need to check for multi-system
			//
			int i;
			// A "*" step number in the first entry means all steps, and the other entries are
			// ignored. Otherwise every one of the 20 slots is read, so none may be null.
			if (!(stepselements[0].stepno.equalsIgnoreCase("*"))) {
				for (i=0; i<stepselements.length; i++) {
					String stepparm = buildStepParm(i);
					
					if (stepparm.length()>0)
						CorePlugin.getDefault().session.buildCommandParm("STEP", stepparm);
				}
			} else {
				CorePlugin.getDefault().session.buildCommandParm("ALLSTEPS", "YES");
			}
		} // end Active=N

		
		// 10 SYSTEMS
		if (CorePlugin.getDefault().activeSpxgname.length()>0) {
			// if spog active, specify the spog members
			String systemsparm = newSystem.getText();
			if (newActive.getText().equalsIgnoreCase(jobInactive)) {
				// Only the "All" choice for inactive jobs is turned into "*". Other system names
				// pass through as shown.
				if (systemsparm.equalsIgnoreCase
					(Messages.getString("NewObservationDialog.Systems.All")))
					systemsparm = "*";
			} else if (
				((isMass) & (imsActiveJobCount > 0))) {
				// IMS - Active - subsystem: get list of mass obs. systems for imssystems parm
				loadImsSubsystemsList();
				// Mass IMS observations with active jobs take their systems from the first loaded
				// IMS subsystem entry, so that list must not be empty here.
				systemsparm = buildImsParms(imsSubsystemsList.get(0),IMSPARM_SYSTEMS);
			} else {
				// Active: get system from active job (single or mass obs.)
				systemsparm = getJobSpxSystem();
			}
			CorePlugin.getDefault().session.buildCommandParm("SYSTEMS",systemsparm);
		}
		
		// 11 EXPDAYS
		CorePlugin.getDefault().session.buildCommandParm("EXPDAYS",newExpDays.getText());
		// 12 USSOBS
		if (!newUssObs.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("USSOBS",newUssObs.getText());
		// 13 NOTES1
		CorePlugin.getDefault().session.buildCommandParm("NOTES1",newNotes1.getText());
		// 14 NOTES2
		CorePlugin.getDefault().session.buildCommandParm("NOTES2",newNotes2.getText());
		// 15 NOTES3
		CorePlugin.getDefault().session.buildCommandParm("NOTES3",newNotes3.getText());
		
		// features
		String featuresparm = buildFeaturesParm();
		if (featuresparm.length()>0)
			CorePlugin.getDefault().session.buildCommandParm("FEATURES",featuresparm);
		
		// if CICS extractor selected, parse CICS screen objects
		if ((newCicsRadio.getSelection()) |
			(extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CICS))) {
			if (!newCicsTran.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("CTRAN",newCicsTran.getText());
			if (!newCicsTerm.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("CTERM",newCicsTerm.getText());
			// CPGM is only sent when the version extension reports the CicsProg field as
			// supported.
			if (!newCicsProg.getText().isEmpty() & (CorePlugin.getDefault().versionextension.chkNewField("CicsProg")))
				CorePlugin.getDefault().session.buildCommandParm("CPGM",newCicsProg.getText());


			// SYSCTRAN and NONCTERM are only passed when the CICS extractor is selected.
			if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CICS)) {
				String sysctran = "N";
				// SYSCTRAN is Y when checked. It is M when several active jobs are selected or the
				// job name holds "%", and N otherwise.
				if (newSysCTranCheck.getSelection())
					sysctran = "Y";
				else
					// if obs name has "%" or active and multiple jobs selected, then set sys ctran to "M"
					if ((newActive.getText().equalsIgnoreCase(jobActiveMulti) |
						(newJobName.getText().indexOf("%")>=0)))
						sysctran = "M";
				CorePlugin.getDefault().session.buildCommandParm("SYSCTRAN",sysctran);
	
				String noncterm = "N";
				if (newNonCTermCheck.getSelection())
					noncterm = "Y";
				CorePlugin.getDefault().session.buildCommandParm("NONCTERM",noncterm);
			}
		} else if (newDb2Radio.getSelection()) {
			String functionprogram = "P";
			if (newDb2Function.getSelection())
				functionprogram = "F";
			String db2subsystemparm = ",";
			String db2groupparm = "";
			if (newDb2GroupRadio.getSelection())
				db2groupparm = "," + newDb2Subsystem.getText().trim();
			else
				db2subsystemparm = newDb2Subsystem.getText().trim() + db2subsystemparm;
			// With the group radio on, the name moves to the end and the subsystem slot stays
			// empty. Schema S, name N and subsystem DSN1 give "P,DSN1,S,N" as a member and
			// "P,,S,N,DSN1" as a group.
			String db2spparms = functionprogram+
								","+
								db2subsystemparm+
								newDb2Schema.getText()+
								","+
								newDb2Name.getText()+
								db2groupparm;
			CorePlugin.getDefault().session.buildCommandParm("DB2SP", db2spparms);
		} else if (newDdfRadio.getSelection()) {
			// Each filter is always sent as (value,NULL-flag). A blank correlation id, an end user
			// flagged null and nothing else give "CORRID=(,),EUSERID=(,NULL),WKSTNID=(,)".
			String ddfparms = "CORRID=("+newDb2CorrId.getText().trim()+",";
			String nullparm = (newDb2CorrIdIsNull.getSelection()) ? "NULL" : "";
			ddfparms = ddfparms + nullparm + "),";
			ddfparms = ddfparms + "EUSERID=("+newDb2EndUserId.getText().trim()+",";
			nullparm = (newDb2EndUserIdIsNull.getSelection()) ? "NULL" : "";
			ddfparms = ddfparms + nullparm + "),";
			ddfparms = ddfparms + "WKSTNID=("+newDb2WkstnId.getText().trim()+",";
			nullparm = (newDb2WkstnIdIsNull.getSelection()) ? "NULL" : "";
			ddfparms = ddfparms + nullparm + ")";
			CorePlugin.getDefault().session.buildCommandParm("DDFFILTERS", ddfparms);
		} // end DB2 subparms processing
		
		// if WAS extractor selected, parse Websphere screen objects
		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_WAS)) {
			if (newWasRadio.getSelection()) {
				String wasparms = "";
				String wasReqParm = newWasReq.getText().trim();
				String wasAppParm = newWasApp.getText().trim();
				String wasOrigParm = newWasOrig.getText().trim();

				if (wasReqParm.length()>0) {
					wasparms = wasparms + "REQNAME='" + wasReqParm + "',";
				}
				if (wasAppParm.length()>0) {
					wasparms = wasparms + "APPNAME='" + wasAppParm + "',";
				}
				String origtype = "J";
				if (newWasOrigIpadr.getSelection()) 
					origtype = "I";
				else if (newWasOrigHost.getSelection()) 
					origtype = "H";
				// The origin type is never empty, so ORIGIN is always added, even when the origin
				// text is blank.
				if (origtype.length()>0) {
					wasparms = wasparms + "ORIGIN=(";
					wasparms = wasparms + origtype + ",'";
					wasparms = wasparms + wasOrigParm + "'),";
				}
				String wasimgparm = (newWasImg.getSelection()) ? "Y" : "N";
				wasparms = wasparms + "NOIMAGES="+wasimgparm;
				
				if (newWasFex.getText().trim().length()>0) {
					wasparms = wasparms + ",FILEEXT='"+newWasFex.getText().trim()+"'";
				}
				
					// if defaults, skip the parameter
				if (!wasparms.equals
					("REQNAME='*',APPNAME='*',ORIGIN=(J,'*'),NOIMAGES=N" ))		
					CorePlugin.getDefault().session.buildCommandParm("WASFILTERS", wasparms);
			}
		} else {
			// Extractor WLP
			if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_WLP)) {
				// if WLP extractor selected, parse Liberty screen objects
				if (newWlpRadio.getSelection()) {
					String wlpparms = "";
					String wlpReqParm = newWlpReq.getText().trim();
					String wlpOrigParm = newWlpOrig.getText().trim();

					if (wlpReqParm.length()>0) {
						wlpparms = wlpparms + "REQNAME='" + wlpReqParm + "',";
					}
					String origtype = "I";
					if (newWlpOrigHost.getSelection()) 
						origtype = "H";
					if (origtype.length()>0) {
						wlpparms = wlpparms + "ORIGIN=(";
						wlpparms = wlpparms + origtype + ",'";
						wlpparms = wlpparms + wlpOrigParm + "')";
					}
					
					// WLP filters are only looked at when the WAS extractor is not selected.
					if (!wlpparms.equals
						("REQNAME='*',ORIGIN=(I,'*')" ))		
						CorePlugin.getDefault().session.buildCommandParm("WLPFILTERS", wlpparms);
				}
			}
		}
		
		// if IMS radio button on
		if (newImsRadio.getSelection()) {
			if (isMass) {
				// mass obs.: build the imsid parm from the IMS subsystems list
				loadImsSubsystemsList();
				// With an empty subsystem list, IMSID and JOBNAMES are skipped but ITRAN is still
				// sent.
				if (imsSubsystemsList.size()>0) {
					String imssubsystem = buildImsParms(imsSubsystemsList.get( 0 ),
													    IMSPARM_IMSID);
					CorePlugin.getDefault().session.buildCommandParm("IMSID",imssubsystem);
				
					// if there is an active job, get the jobnames
					if (imsActiveJobCount > 0) {
						String jobnamesparm = buildImsParms(imsSubsystemsList.get( 0 ),
															IMSPARM_JOBNAMES);
					
						CorePlugin.getDefault().session.buildCommandParm("JOBNAMES",jobnamesparm);
					}
				}
				CorePlugin.getDefault().session.buildCommandParm("ITRAN",newImsMassTran.getText());
			} else {
				// 1 TRAN
				if (!newImsTran.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("ITRAN",newImsTran.getText());
				// 2 PROG
				if (!newImsProgram.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("IPROG",newImsProgram.getText());
				// 3 USER
				if (!newImsUserid.getText().isEmpty()) CorePlugin.getDefault().session.buildCommandParm("IUSER",newImsUserid.getText());
			}
		}
		
		// If DB2I extractor is selected and it is displayed, set the db2imax parameter.
		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_DB2I))
			if (stcproperties.PABENT_FLAGS3_DB2IDisp) {
				// The field holds thousands. "5" is sent as 5000 after formatting with decfmt2.
				// Non-numeric text throws NumberFormatException, which is not caught here.
				Integer idb2imax = new Integer (newDb2iMax.getText()).intValue()*1000;
				CorePlugin.getDefault().session.buildCommandParm("DB2IMAX",constants.decfmt2.format(idb2imax));
			}	
		
		// If IMSI extractor is selected and it is displayed, set the imsimax parameter.
		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_IMSI))
			if (stcproperties.PABENT_FLAGS3_IMSIDisp) {
				Integer iimsimax = new Integer (newImsiMax.getText()).intValue()*1000;
				CorePlugin.getDefault().session.buildCommandParm("IMSIMAX",constants.decfmt2.format(iimsimax));
			}
		
		// if MQI extractor selected, and it is displayed, set the mqimax parameter
		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_MQI))
			if (stcproperties.PABENT_FLAGS5_MQIDisp) {
				Integer imqimax = new Integer (newMqiMax.getText()).intValue()*1000;
				CorePlugin.getDefault().session.buildCommandParm("MQIMAX",constants.decfmt2.format(imqimax));
			}
	
		// A member without a data set name is ignored. Both give "DSN,MEM".
		if (!newArgDsn.getText().isEmpty()) {
			String argdsnmem = newArgDsn.getText().trim();
			if (!newArgMem.getText().isEmpty())
				argdsnmem = argdsnmem+","+newArgMem.getText().trim();
			CorePlugin.getDefault().session.buildCommandParm("ARGDATA",argdsnmem);
		}
		
		// DIRS and LIBS are exclusive and follow the radio button.
		if (newDirsRadio.getSelection()) {
			if (newDirs.getText().trim().length()>0)
				CorePlugin.getDefault().session.buildCommandParm("DIRS",newDirs.getText().trim());
		} else {
			String libsparm = buildLibsParm();
			if (libsparm.length()>0)
				CorePlugin.getDefault().session.buildCommandParm("LIBS",libsparm);
		}
		
		
		//  Scheduling
		if ((reqAction.equalsIgnoreCase(constants.ACTION_NEW))|
			(reqAction.equalsIgnoreCase(constants.ACTION_MODIFY))) {
			// add a SCHDDATE parm for each schedule entry marked addtosched
			int i;
			// One SCHDDATE is added per schedule entry marked for scheduling, in list order.
			for (i=0; i<schedresults.size(); i++) {
				if (((ScheduleItem)schedresults.get( i )).getAddtosched()) {
					CorePlugin.getDefault().session
					.buildCommandParm("SCHDDATE", constants.yyyymmddhhmm3.format(((ScheduleItem) schedresults
							.get(i)).getDatetime()));
				}
			}
			// A span of "0" is treated like an empty span and not sent.
			if (( 	(!newSchdspan.getText().isEmpty()) &
					(!(newSchdspan.getText().equals("0")))))
				CorePlugin.getDefault().session.buildCommandParm("SCHDSPAN",newSchdspan.getText());
	
			// Run Again parms (in minutes)
			Integer irunagaintime = Integer.valueOf( 0 );
	
			// Minutes win over days and days over weeks; only the first non-empty field is used.
			// Days are scaled by 1440 and weeks by 10080, so 2 days gives 2880 minutes and 1 week
			// gives 10080. If the parse fails the value stays 0, and RUNAGAIN or RETRYAFTER is
			// still sent with 0 when the "for" field is filled.
			try {
				if (!newRunAgainMins.getText().isEmpty())
					irunagaintime = new Integer(newRunAgainMins.getText());
				else if (!newRunAgainDays.getText().isEmpty()) {
					irunagaintime = new Integer(newRunAgainDays.getText());
					irunagaintime = irunagaintime * 1440;
				} else if (!newRunAgainWeeks.getText().isEmpty()) {
					irunagaintime = new Integer(newRunAgainWeeks.getText());
					irunagaintime = irunagaintime * 10080;
				}
			} catch( NumberFormatException ex) {
				String logstr = "buildZosParms:  Run Again numeric exception. "+ ex;
				System.out.println("NewObservationDialog - "+logstr);
				CorePlugin.getDefault().log.error(logstr);
			}
			
			// Active jobs get RETRYAFTER and inactive jobs get RUNAGAIN. The "for" count is parsed
			// without a catch.
			if (!newRunAgainFor.getText().isEmpty())
				//  active jobs get RETRYAFTER, inactive jobs get RUNAGAIN
				if ( newActive.getText().equals(jobActive) |
					 newActive.getText().equalsIgnoreCase(jobActiveMulti))
					CorePlugin.getDefault().session.buildCommandParm("RETRYAFTER",irunagaintime.intValue(),new Integer(newRunAgainFor.getText()).intValue());
				else
					CorePlugin.getDefault().session.buildCommandParm("RUNAGAIN",irunagaintime.intValue(),new Integer(newRunAgainFor.getText()).intValue());
		}
		
		// threshold fields (TMSEL)
		if ((reqAction.equalsIgnoreCase(constants.ACTION_TNEW))|
		    (reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY))) {
			// Each threshold starts with a space and the result is trimmed. CPU 5 and EXCP 100
			// give "CPU=5 EXCP=100".
			String tmselparms = "";
			if (!newCpu.getText().isEmpty())
				tmselparms = " CPU=" + newCpu.getText();
			if (!newElapsedTime.getText().isEmpty())
				tmselparms = tmselparms + " ELAPSEDTIME=" + newElapsedTime.getText();
			if (!newExcp.getText().isEmpty())
				tmselparms = tmselparms + " EXCP=" + newExcp.getText();
	
			if (tmselparms.length()>0) {
				CorePlugin.getDefault().session.buildCommandParm
					("TMSEL", tmselparms.trim());
			}
		}
	}
	//  build a job step parameter
	private String buildStepParm(int i)
	{
		String stepparm = "";
		
		// Only one form is produced, by priority. Step number alone gives "3", program alone gives
		// ",PGM", and step name plus proc step gives ",,STEP1.PROC1". An all-blank entry returns
		// "" and the caller skips it.
		if (stepselements[i].stepno.length()>0)
			stepparm = stepselements[i].stepno;
		else
			if (stepselements[i].program.length()>0)
				stepparm = ","+stepselements[i].program;
			else if (stepselements[i].stepname.length()>0) {
				stepparm = ",,"+stepselements[i].stepname;
				if (stepselements[i].procstep.length()>0) {
					stepparm = stepparm + "." + stepselements[i].procstep;
				}
			}
		return stepparm;
	}
	//  Build Features parameter string from features list
	private String buildFeaturesParm()
	{
		// Types are joined with commas, and the leading one is cut off. Two selected extractors
		// give "A,B", and none gives "".
		String featuresparm = "";
		List selectedextractors = extractorslist.getSelectedExtractors();
		
		for (int i = 0; i < selectedextractors.size(); i++) {
			featuresparm = featuresparm +","+ ((ExtractorItem)selectedextractors.get( i )).getExtractorType();
		}
		//  remove leading comma
		if (featuresparm.length()>0) featuresparm = featuresparm.substring(1);
		
		return featuresparm;	
	}

}
