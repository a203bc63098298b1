/*
 * Holds one observation request as a tree node: public fields filled through setters, plus derived
 * display text for schedules, extractors, triggers, session durations, delete dates and failure
 * reasons. Nodes are linked in two ways. The parent field and child list form the object tree used
 * by setTreeLevel, toString and getChildren. The reqlink field holds the numeric id of the parent
 * request, which is resolved through the plugin's observations list at that id's position in
 * observationId; walkUpTree, setReportsAvail and setWasServantObsDsname follow it. walkUpTree
 * pushes schedule rows and delete-day colors into every ancestor, so setDeleteDays must run on a
 * node before its walkUpTree, and walkUpTree must run on descendants before an ancestor's
 * getSchedInfo.
 */
package com.lanvovik.core.models;

import com.lanvovik.core.CorePlugin;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Color;

public class ObservationsModel 
{
	/**
	 * Object link to the enclosing node; null marks a root, which ends the recursion in toString
	 * and must not be reached by setTreeLevel.
	 */
	public ObservationsModel parent;
	/**
	 * Raw list of ObservationsModel children; setReportsAvail casts each entry back, and
	 * getChildren hands it out as a typed list.
	 */
	public ArrayList child = new ArrayList();
	public Integer reqnum = null;
	/**
	 * Request number of the parent observation; the reqlink walks stop when it is zero or
	 * negative, and it must be non-null wherever those loops unbox it.
	 */
	public Integer reqlink = null; 
	public String variant = null; 
	public String ownedby = null; 
	public String description = null; 
	public String jobname = null; 
	/**
	 * getTriggerInfo formats this date for the linked request, so a linked request must have it
	 * set.
	 */
	public Date reqdate = null; 
	public Integer samplesDone = null; 
	public String statusCode = null; 
	public String notes1 = ""; 
	public String notes2 = ""; 
	public String notes3 = ""; 
	public String dsname = null; 
	public Integer samples = null; 
	public String asid = null; 
	public String jobid = null; 
	public String system = null; 
	public Integer interval = null; 
	public Integer duration = null; 
	public Date sessionStart = null; 
	public Date sessionEnd = null; 
	/**
	 * Milliseconds, split into whole minutes and leftover seconds by the two duration getters
	 * below.
	 */
	public Long sessionDuration = null;
	public Date sessionDeleteDate = null;
	public Integer repeatTimes = null;
	public Date repeatBeforeDate = null;
	public boolean cicsExtractor = false;
	public boolean cicsiExtractor = false;
	public boolean imsExtractor = false;
	public boolean imsiExtractor = false;
	public boolean db2Extractor = false;
	public boolean db2iExtractor = false;
	public boolean db2vExtractor = false;
	public boolean db2xExtractor = false;
	public boolean cdb2Extractor = false;
	public boolean mqseriesExtractor = false;
	public boolean javaExtractor = false;
	public boolean naturalExtractor = false;
	public boolean adabasExtractor = false;
	public boolean wasExtractor = false;
	public boolean srbExtractor = false;
	public boolean mqiExtractor = false; 
	public boolean sysExtractor = false;
	public boolean wlpExtractor = false;
	public String thresSettings = null;
	public String statusLong = null; 
	public String statusShort = null; 
	/**
	 * Only the first byte is read: a value of 1 keeps the session, so it shows the do-not-delete
	 * text and gets no day count. The array must hold at least one byte before those methods run.
	 */
	public byte[] deleteFlag;
	/**
	 * One-based position in the localized pipe-delimited reason list read by getFailedReason.
	 */
	public Integer reasonCode = null; 
	public Integer r02Samples = null; 
	/**
	 * Date placed at the front of each row that walkUpTree pushes to ancestors; it must be set
	 * before that walk.
	 */
	public Date sessionDateTime = null; 
	public Integer stepNum = null; 
	public String stepName = null; 
	public String procStep = null; 
	public String progName = null; 
	public String selectMstep = null;
	/**
	 * Formatted for display by getDisplayStepsSched, where -1 shows the localized All text.
	 */
	public Integer stepsSched = null;
	public Integer itemsSched = null;
	public String[] stepInfo = null;
	/**
	 * Pipe-delimited schedule entries: the first field is a date in the dtfmt pattern, and the
	 * second is the flag that getSchedInfo filters on.
	 */
	public String[] schedInfo = null;
	/**
	 * Rows appended by descendants in walkUpTree; getSchedInfo shows all of them, unfiltered,
	 * alongside the kept schedInfo entries.
	 */
	public List<String> listSchedInfo = new ArrayList<String>();
	public String db2Type = null;
	public String db2Subsystem = null;
	public String db2Schema = null;
	public String db2Name = null;
	public boolean db2IsGroup  = false;
	public boolean cdb2 = false;
	public String imsSubsystemId = null;
	public String imsTranCode = null;
	public String imsTxnCode = null;
	public String imsProgramName = null;
	public String imsUserId = null;
	public String parentVariant = "";
	public String validateSystem = null;
	/**
	 * Request numbers linked by triggering; zero means no link, and getTriggerInfo unboxes both,
	 * so neither may be null.
	 */
	public Integer triggers = null;
	public Integer triggeredBy = null;
	public String r02Description = null; 
	public String flags3Type = null;
	public boolean reportsAvail = false;
	public String reportsDownloaded = "";
	public boolean tagObservation = false;
	public boolean importedObservation = false;
	public Integer deleteDays;
	/**
	 * Null, green, yellow or red as set by setDeleteDays; walkUpTree lets a child's color replace
	 * an ancestor's under the rules given there.
	 */
	public Color deleteDaysColor = null;
	public Integer runAgainCtr = 0;
	public Integer runAgainMins = 0;
	public Integer runAgainFor = 0;
	public boolean stickyNotes = false;
	public boolean udsn = false;
	/**
	 * Label of this node that toString joins into the dotted path.
	 */
	public int counter;
	/**
	 * Stays -1 until setTreeLevel runs, so a child of a node that was never leveled gets 0.
	 */
	public int treeLevel = -1;
	public int pmexReqnum = 0;
	public boolean wasServantSampling = false;
	public String wasServantObsDsname = "";
	public boolean ltbe64 = false;
	public String templateName = "";
	
	/**
	 * The character class matches one literal pipe, so split does not read the bar as regex
	 * alternation.
	 */
	String styleDelimiter1 = "[|]";
	Pattern s1 = Pattern.compile(styleDelimiter1);
	/**
	 * One pattern parses and formats schedule rows, trigger rows and walkUpTree rows. getSchedInfo
	 * matches sorted entries by comparing formatted dates against the stored text, so every writer
	 * and reader of those rows must use this exact pattern.
	 */
	SimpleDateFormat dtfmt = new SimpleDateFormat("EEEE MMM dd yyyy HH:mm:ss.SS");
	
	/**
	 * Only links the parent: this node is not added to the parent's child list here, and every
	 * other field keeps its default.
	 */
	public ObservationsModel(ObservationsModel parent) { this.parent = parent; }
  
	// get methods for local variables
	
	public Integer getReqnum() { return this.reqnum; }
	public Integer getReqlink() { return this.reqlink; }
	public String getVariant() { return this.variant; }
	public String getOwnedby() { return this.ownedby; }
	public String getDescription() { return this.description; }
  	public String getJobname() { return this.jobname; }
	public Date getReqdate() { return this.reqdate; }
	public Integer getSamplesDone() { return this.samplesDone; }
	public String getStatusCode() { return this.statusCode; }
	public String getNotes1() { return this.notes1; }
	public String getNotes2() { return this.notes2; }
	public String getNotes3() { return this.notes3; }
	public String getDsname() { return this.dsname; }
	public boolean getUDSN() { return this.udsn; }
	public Integer getSamples() { return this.samples; }
	public String getAsid() { return this.asid; }
	public String getJobid() { return this.jobid; }
	public String getSystem() { return this.system; }
	public Integer getInterval() { return this.interval; }
	public Integer getDuration() { return this.duration; }
	public Date getSessionStart() { return this.sessionStart;	}
	public Date getSessionEnd() { return this.sessionEnd; }
	public Long getSessionDuration() { return this.sessionDuration; }
	public Date getSessionDeleteDate() { return this.sessionDeleteDate; }
	public Integer getRepeatTimes() { return this.repeatTimes; }
	public Date getRepeatBeforeDate() { return this.repeatBeforeDate; }
	public boolean getCicsExtractor() { return this.cicsExtractor; }
	public boolean getCicsiExtractor() { return this.cicsiExtractor; }
	public boolean getImsExtractor() { return this.imsExtractor; }
	public boolean getImsiExtractor() { return this.imsiExtractor; }
	public boolean getDb2Extractor() { return this.db2Extractor; }
	public boolean getDb2iExtractor() { return this.db2iExtractor; }
	public boolean getDb2vExtractor() { return this.db2vExtractor; }
	public boolean getDb2xExtractor() { return this.db2xExtractor; }
	public boolean getCdb2Extractor() { return this.cdb2Extractor; }
	public boolean getMqseriesExtractor() { return this.mqseriesExtractor; }
	public boolean getJavaExtractor() { return this.javaExtractor; }
	public boolean getNaturalExtractor() { return this.naturalExtractor; } 
	public boolean getAdabasExtractor() { return this.adabasExtractor; }
	public boolean getSrbExtractor() { return this.srbExtractor; }
	public String getThresSettings() { return this.thresSettings; }
	public Integer getStepNum() { return this.stepNum; }
	public String getStepName() { return this.stepName; }
	public String getProcStep() { return this.procStep; }
	public String getProgName() { return this.progName; }
	public String getSelectMstep() { return this.selectMstep; }
	public Integer getStepsSched() { return this.stepsSched; }
	public Integer getItemsSched() { return this.itemsSched; }
	public String getStatusLong() { return this.statusLong; }
	public String getStatusShort() { return this.statusShort; }
	public byte[] getDeleteFlag() { return this.deleteFlag; }
	public Integer getReasonCode() { return this.reasonCode; }
	public Integer getR02Samples() { return this.r02Samples; }
	public Date getSessionDateTime() { return this.sessionDateTime; }
	public String getR02Description() { return this.r02Description; }
	public String getFlags3Type() { return this.flags3Type; }
	public String[] getStepInfo() { return this.stepInfo; }	
	/**
	 * Returns the kept schedule entries sorted by date, or null when there are none or the variant
	 * is P. The array is sized by the number of dates that parsed.
	 */
	public String[] getSchedInfo() 
	{
		int listidx = 0;
		String[] list = null;
		String[] scheditem = null;
		ArrayList listdates = new ArrayList(); 
		List displaySched = new ArrayList();

		// no scheduling info on p-data observations...
		if (variant.equalsIgnoreCase("P"))  
		{
			// P-variant observations carry no schedule rows, so null is returned before any
			// parsing; variant must be non-null.
			return list;
		}

		//---------------------------------------------------------------------------
		// put active values into a display list, and the date into another list 
		//---------------------------------------------------------------------------
		
		if (schedInfo != null)
		{
			for (int i = 0; i < schedInfo.length; i++)
			{
				// Limit -1 keeps trailing empty fields, so an entry with a blank flag still has
				// index 1; an entry with no pipe at all has no index 1 and fails here.
				scheditem = s1.split(schedInfo[i], -1); 	
				
				// Kept only when the flag is blank or equals the localized Expired text; for
				// example, a flag of spaces trims to length 0 and is kept, while any other flag
				// drops the entry.
				if (scheditem[1].trim().length() <= 0 || 
					scheditem[1].equalsIgnoreCase(Messages.getString("ObservationsModel.Schedflag.Expired")))
				{
					displaySched.add(schedInfo[i]);
					// A parse failure is logged to the console and to the plugin log. The entry
					// stays in displaySched but has no date, so it never reaches the result.
					try {
						Date dt = dtfmt.parse(scheditem[0]);
						listdates.add(dt);
					} catch (ParseException ex) {
						String logstr = "getSchedInfo:  Error Parsing schedInfo Date. " + ex;
						System.out.println("ObservationsModel: " + logstr);
						CorePlugin.getDefault().log.error(logstr);
					}
				}
			}
		}
		
		if (listSchedInfo.size() > 0)
		{
			for (int j = 0; j < listSchedInfo.size(); j++) 
			{
				// Descendant rows skip the flag filter; only their date field is used.
				scheditem = s1.split(listSchedInfo.get(j), -1); 	

				displaySched.add(listSchedInfo.get(j));
				try {
					Date dt = dtfmt.parse(scheditem[0]);
					listdates.add(dt);
				} catch (ParseException ex) {
					String logstr = "getSchedInfo:  Error Parsing listSchedInfo Date. " + ex;
					System.out.println("ObservationsModel: " + logstr);
					CorePlugin.getDefault().log.error(logstr);
				}
			}
		}
		
		//---------------------------------------------------------------------------
		// create new sorted list, sorted by date
		//---------------------------------------------------------------------------		

		if (listdates.size() > 0)
		{
			// Each sorted date is formatted back and paired with the first remaining entry whose
			// date field matches. Removing that entry lets two entries with the same date fill two
			// slots instead of one entry matching twice. A slot stays null if no remaining entry
			// matches the formatted text.
			Collections.sort(listdates);
			list = new String[listdates.size()];
			Iterator dateIterator = listdates.iterator();
			while(dateIterator.hasNext()) 
			{
				Date dt = (Date)dateIterator.next();
				String sortedDate = dtfmt.format(dt);
				for (int j = 0; j < displaySched.size(); j++) 
				{
					scheditem = s1.split(displaySched.get(j).toString(), -1); 	
					if (sortedDate.equals(scheditem[0]))
					{
						list[listidx] = (String)displaySched.remove(j);
						++listidx;
						break;
					}
				}
			} 
		}
			
		return (list);
	}
	
	public String getSchedGroupTitle()
	{
		String title = "";
		
		// variant must be non-null; any variant other than J, I, M, T or U leaves the title empty.
		if (variant.equalsIgnoreCase("J"))
		{
			title = Messages.getString("ObservationsModel.SchedGroupTitle.MultiJob");
		}
		else if (variant.equalsIgnoreCase("I"))
		{
			title = Messages.getString("ObservationsModel.SchedGroupTitle.ImsMassInfo");
		}
		else if (variant.equalsIgnoreCase("M"))
		{
			// For M, the title depends on whether statusShort equals the localized Steps status,
			// so statusShort must be non-null.
			if (statusShort.equalsIgnoreCase(Messages.getString("ObservationsModel.Status.Steps")))
			{
				title = Messages.getString("ObservationsModel.SchedGroupTitle.StepInfo");
			}
			else
			{
				title = Messages.getString("ObservationsModel.SchedGroupTitle.ScheduleInfo");
			}
		}
		else if (variant.equalsIgnoreCase("T"))
		{
			title = Messages.getString("ObservationsModel.SchedGroupTitle.ThresholdInfo");
		}
		else if (variant.equalsIgnoreCase("U"))
		{
			title = Messages.getString("ObservationsModel.SchedGroupTitle.UssInfo");
		}
		
		return (title);
	}
	
	public String getValidateSystem() { return this.validateSystem; }
	public boolean getReportsAvail() { return this.reportsAvail; }
	public boolean getStickyNotes() { return this.stickyNotes; }
	
	/**
	 * Builds a list of the enabled extractors' names in the fixed order below, each added with a
	 * comma and space in front.
	 */
	public String getDataExtractors() 
	{ 
		String extractors = "";
		
		if (this.cicsExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORTYPE_CICS;
		}
		if (this.cicsiExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORTYPE_CICSI;
		}
		if (this.imsExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORTYPE_IMS;
		}
		if (this.imsiExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORTYPE_IMSI;
		}
		if (this.db2Extractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORDESC_DB2;
		}
		if (this.db2iExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORDESC_DB2I;
		}
		if (this.db2vExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORDESC_DB2V;
		}
		if (this.db2xExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORDESC_DB2X;
		}
		if (this.cdb2Extractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORDESC_CDB2;
		}
		if (this.mqseriesExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORDESC_MQSERIES;
		}
		if (this.javaExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORTYPE_JAVA;
		}
		if (this.naturalExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORDESC_NATURAL;
		}
		if (this.adabasExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORDESC_ADABAS;
		}
		if (this.wasExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORTYPE_WAS;
		}
		if (this.srbExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORTYPE_SRB;
		}
		if (this.mqiExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORTYPE_MQI;
		}
		if (this.sysExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORTYPE_SYS;
		}
		if (this.wlpExtractor)
		{
			extractors = extractors + ", " + CorePlugin.getDefault().constants.EXTRACTORTYPE_WLP;
		}
		
		// Example: with the CICS and Java flags set, the string is ", A, B", where A and B are the
		// two constants, and the trim leaves "A, B". With no flag set, the localized no-extractors
		// text is returned.
		if (extractors.length() > 0)
		{
			// get rid of the leading comma and space
			extractors = extractors.substring(2);
		}
		else if (extractors.length() <= 0)
		{
			extractors = Messages.getString("ObservationsModel.Extractors.NoExtractors");
		} 
		
		return (extractors);
	}
	
	/**
	 * cdb2 takes precedence. Otherwise a non-empty db2Type builds the title from three localized
	 * parts, with F choosing the user-function part and any other type the stored-procedure part.
	 * An empty type gives an empty title, and db2Type must be non-null when cdb2 is false.
	 */
	public String getDb2GroupTitle()
	{
		String db2Title = "";
		
		if (cdb2)
		{
			db2Title = Messages.getString("ObservationsModel.Db2Title.Cdb2"); 
		}
		else if (db2Type.length() > 0)
		{
			db2Title = Messages.getString("ObservationsModel.Db2Title.SpecificDb2"); 
			if (db2Type.equalsIgnoreCase("F"))
			{
				db2Title = db2Title + Messages.getString("ObservationsModel.Db2Title.UserFunction");
			}
			else 
			{
				db2Title = db2Title + Messages.getString("ObservationsModel.Db2Title.StoredProcedure");
			}
			db2Title = db2Title + Messages.getString("ObservationsModel.Db2Title.Parameters");
		}
		
		return (db2Title);
	}
		
	public String getDb2Type() { return this.db2Type; }
	public String getDb2Subsystem() { return this.db2Subsystem; }
	public String getDb2Schema() { return this.db2Schema; }
	public String getDb2Name() { return this.db2Name; }
	public boolean getDb2IsGroup() { return this.db2IsGroup; }
	public boolean getCdb2() { return this.cdb2; }
	
	/**
	 * Builds one schedule-style row "date|status|label|Req n" for the linked request, or returns
	 * null when both links are zero. triggeredBy is checked first, so when both are set only the
	 * triggering request is reported.
	 */
	public String getTriggerInfo() 
	{
		String triggerInfo = null;
		ObservationsModel obs = null;
		
		if (triggeredBy != 0)
		{
			// The linked model is found at its request number's index in observationId, so that
			// list and observations must stay in the same order and the number must be present.
			obs = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(triggeredBy));
			String trigstat = obs.statusShort;
			
			// A REPEAT status is shown as the localized Sched text.
			if (trigstat.equalsIgnoreCase(Messages.getString("ObservationsModel.Status.REPEAT")))
			{
				trigstat = Messages.getString("ObservationsModel.Status.Sched");
			}
			triggerInfo = dtfmt.format(obs.getReqdate()) + "|" + trigstat + "|Triggered by|Req " + triggeredBy;
		}
		else if (triggers != 0)
		{
			obs = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(triggers));
			// This row uses the linked request's date but this observation's own status, while the
			// triggered-by row uses the linked request's status.
			String trigstat = statusShort;
			
			if (trigstat.equalsIgnoreCase(Messages.getString("ObservationsModel.Status.REPEAT")))
			{
				trigstat = Messages.getString("ObservationsModel.Status.Sched");
			}
			triggerInfo = dtfmt.format(obs.getReqdate()) + "|" + trigstat + "|Triggers|Req " + triggers;
		}
		
		obs = null;
		
		return (triggerInfo); 
	}
	
	public Integer getTriggers() { return this.triggers; }
	public Integer getTriggeredBy() { return this.triggeredBy; }
	/**
	 * Whole minutes of a millisecond duration by integer division; for example, 125000 gives 2.
	 * Zero or negative durations give 0, and a null duration cannot be unboxed.
	 */
	public Long getSessionDurationMin() 
	{
		Long minutes = new Long(0);
		
		if (this.sessionDuration > 0)
		{
			minutes =  this.sessionDuration/60000L; 
		}
			
		return (minutes);
	}
	
	public Double getSessionDurationSec() 
	{
		Double seconds = new Double(0);
		
		if (this.sessionDuration > 0)
		{
			// Seconds left after the whole minutes, fraction kept; for example, 125500 % 60000 is
			// 5500, giving 5.5.
			seconds =  ((double)this.sessionDuration%60000)/1000; 	
		}	
			
		return (seconds);
	}
	
	public String getDisplaySessionDeleteDate()
	{
		String deleteDate = null;
		
		// The do-not-delete text takes priority over any delete date; with neither, null is
		// returned.
		if (deleteFlag[0] == 1)
		{
			deleteDate = Messages.getString("ObservationsModel.DoNotDelete");
		}
		else if (this.sessionDeleteDate != null)
		{
			deleteDate = CorePlugin.getDefault().constants.dtfmt.format(this.sessionDeleteDate);
		}
		
		return (deleteDate);
	}
	
	public String getDisplayStepsSched()
	{
		
		// stepsSched must be non-null: it is formatted first and then replaced by the All text
		// when it equals -1.
		String strStepsSched = CorePlugin.getDefault().constants.decfmt.format(stepsSched);  
		
		if (stepsSched == -1)
		{
			strStepsSched = Messages.getString("ObservationsModel.StepsSched.All");
		}
		
		return (strStepsSched);
	}
	
	public String getFailedReason() 
	{
		String failedReason = null;
		String reason;
		String DELIM = "|";
		StringTokenizer st;
		int cnt = 0;
		 
		if ( (statusCode.equalsIgnoreCase("X")) || (statusCode.equalsIgnoreCase("F")) || 
		     (statusCode.equalsIgnoreCase("I"))  
		   )
		{		   
			// StringTokenizer skips empty tokens, so two adjacent pipes do not take up a position.
			// Example: reasonCode 3 returns the third token, while zero, a negative code or a code
			// past the last token leaves the result null.
			st = new StringTokenizer(Messages.getString("ObservationsModel.Reason.Descriptions"), DELIM);
			while (st.hasMoreTokens()) 
			{
				reason = st.nextToken();
				++cnt;
				if (reasonCode == cnt)
				{
					failedReason = reason;
					break;
				}
			} 
		}
				
		return (failedReason); 
	}
	
	public boolean getTagObservation() { return this.tagObservation; }
	public boolean getImportedObservation() { return this.importedObservation; }
	public String getImsSubsystemId() { return this.imsSubsystemId; }
	public String getImsTranCode() { return this.imsTranCode; }
	public String getImsTxnCode() { return this.imsTxnCode; }
	public String getImsProgramName() { return this.imsProgramName; }
	public String getImsUserId() { return this.imsUserId; }
	public Integer getDeleteDays() { return this.deleteDays; }
	public int getPmexReqnum() { return this.pmexReqnum; }
	public boolean getWasServantSampling() { return this.wasServantSampling; }
	public String getWasServantObsDsname() { return this.wasServantObsDsname; }
	public String getTemplateName() { return this.templateName; }
	
	// set methods for local variables
	
	public void setReqnum(Integer reqnum) { this.reqnum = reqnum; }
	public void setReqlink(Integer reqlink) { this.reqlink = reqlink; }
	public void setVariant(String variant) { this.variant = variant; }
	public void setOwnedby(String ownedby) { this.ownedby = ownedby; }
	public void setDescription(String description) { this.description = description; }
	public void setJobname(String jobname) { this.jobname = jobname; }
	public void setReqdate(Date reqdate) { this.reqdate = reqdate; }
	public void setSamplesDone(Integer samplesDone) { this.samplesDone = samplesDone; }
	public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
	public void setDsname(String dsname) { this.dsname = dsname; }
	public void setUDSN(boolean udsn) { this.udsn = udsn; }
	public void setSamples(Integer samples) { this.samples = samples; }
	public void setAsid(String asid) { this.asid = asid; }
	public void setJobid(String jobid) { this.jobid = jobid; }
	public void setSystem(String system) { this.system = system; }
	public void setInterval(Integer interval) { this.interval = interval; }
	public void setDuration(Integer duration) { this.duration = duration; }
	public void setSessionStart(Date sessionStart) { this.sessionStart = sessionStart; }
	public void setSessionEnd(Date sessionEnd) { this.sessionEnd = sessionEnd; }
	public void setSessionDuration(Long sessionDuration) { this.sessionDuration = sessionDuration; }
	public void setSessionDeleteDate(Date sessionDeleteDate) { this.sessionDeleteDate = sessionDeleteDate; }
	public void setRepeatTimes(Integer repeatTimes) { this.repeatTimes = repeatTimes; }
	public void setRepeatBeforeDate(Date repeatBeforeDate) { this.repeatBeforeDate = repeatBeforeDate; }
	public Integer getRunAgainCtr() { return this.runAgainCtr; }
	public Integer getRunAgainMins() { return this.runAgainMins; }
	public Integer getRunAgainFor() { return this.runAgainFor; }
	public void setCicsExtractor(boolean cicsExtractor) { this.cicsExtractor = cicsExtractor; }
	public void setCicsiExtractor(boolean cicsiExtractor) { this.cicsiExtractor = cicsiExtractor; }
	public void setImsExtractor(boolean imsExtractor) { this.imsExtractor = imsExtractor; }
	public void setImsiExtractor(boolean imsiExtractor) { this.imsiExtractor = imsiExtractor; }
	public void setDb2Extractor(boolean db2Extractor) { this.db2Extractor = db2Extractor; }
	public void setDb2iExtractor(boolean db2iExtractor) { this.db2iExtractor = db2iExtractor; }
	public void setDb2vExtractor(boolean db2vExtractor) { this.db2vExtractor = db2vExtractor; }
	public void setDb2xExtractor(boolean db2xExtractor) { this.db2xExtractor = db2xExtractor; }
	public void setCdb2Extractor(boolean cdb2Extractor) { this.cdb2Extractor = cdb2Extractor; }
	public void setMqseriesExtractor(boolean mqseriesExtractor) { this.mqseriesExtractor = mqseriesExtractor; }
	public void setJavaExtractor(boolean javaExtractor) { this.javaExtractor = javaExtractor; }
	public void setNaturalExtractor(boolean naturalExtractor) { this.naturalExtractor = naturalExtractor; }
	public void setAdabasExtractor(boolean adabasExtractor) { this.adabasExtractor = adabasExtractor; }
	public void setWasExtractor(boolean wasExtractor) { this.wasExtractor = wasExtractor; }
	public void setSrbExtractor(boolean srbExtractor) { this.srbExtractor = srbExtractor; }
	public void setMqiExtractor(boolean mqiExtractor) { this.mqiExtractor = mqiExtractor; }
	public void setThresSettings(String thresSettings) { this.thresSettings = thresSettings; }
	public void setStepNum(Integer stepNum) { this.stepNum = stepNum; }
	public void setStepName(String stepName) { this.stepName = stepName; }
	public void setProcStep(String procStep) { this.procStep = procStep; }
	public void setProgName(String progName) { this.progName = progName; }
	public void setSelectMstep(String selectMstep) { this.selectMstep = selectMstep; }
	public void setStepsSched(Integer stepsSched) { this.stepsSched = stepsSched; }
	public void setItemsSched(Integer itemsSched) { this.itemsSched = itemsSched; }
	public void setStatusLong(String statusLong) { this.statusLong = statusLong; }
	public void setStatusShort(String statusShort) { this.statusShort = statusShort; }
	public void setDeleteFlag(byte[] deleteFlag) { this.deleteFlag = deleteFlag; }
	public void setReasonCode(Integer reasonCode) { this.reasonCode = reasonCode; }
	public void setR02Samples(Integer r02Samples) { this.r02Samples = r02Samples; }
	public void setSessionDateTime(Date sessionDateTime) { this.sessionDateTime = sessionDateTime; }
	public void setR02Description(String r02Description) { this.r02Description = r02Description; }
	public void setFlags3Type(String flags3Type) { this.flags3Type = flags3Type; }
	public void setStepInfo(String[] stepInfo) { this.stepInfo = stepInfo; }
	public void setImportedObservation(boolean importedObservation) { this.importedObservation = importedObservation; }
	
	/**
	 * Walks from this observation up the reqlink chain to the root. For each ancestor it may
	 * append a "date|status|Req n|" row to that ancestor's listSchedInfo, and it passes this
	 * observation's delete-day color upward. Each call appends again, so running it twice on one
	 * node gives duplicate rows, and the chain must end at a reqlink of zero or less.
	 */
	public void walkUpTree()
	{
		int parent;
		ObservationsModel obs;
		String listInfo = "";
		String listJob = "";
		
		//-------------------------------------------------------------
		// Add (if Peeking or Profiling) job name to the listSchedInfo
		// entry for each parent that includes date | status | req row 
		//-------------------------------------------------------------
		
		listInfo = dtfmt.format(this.getSessionDateTime()) + "|" + 
				   statusShort + "|" + 
				   "Req " + reqnum + "|";
		
		for (parent = this.reqlink; parent > 0; parent = obs.reqlink)
		{
			obs = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(parent));
			
			listJob = " ";
			
			if (obs.variant.equalsIgnoreCase("J") || obs.variant.equalsIgnoreCase("I"))
			{
				parentVariant = obs.variant;
				listJob = jobname;
			}
			
			// display "incomplete sample" message for USS, instead of status of CO
			if (this.variant.equalsIgnoreCase("U") &&
				this.getStatusCode().equalsIgnoreCase("C") &&
				this.sessionEnd == null	)
			{
				// A USS sample with status C and no end time gets an incomplete-sample row,
				// whatever the ancestor's variant.
				obs.listSchedInfo.add(listInfo + Messages.getString("ObservationsModel.IncompleteSample"));
			}
			
			// Only P-variant observations add the regular row with the job slot.
			if (this.variant.equalsIgnoreCase("P"))
			{
				obs.listSchedInfo.add(listInfo + listJob);
			}
			
			// The ancestor takes this color when it has none, when it is green, or when this color
			// is red. Example: a yellow ancestor stays yellow against a green or yellow child and
			// turns red only for a red child. A null child color changes nothing.
			if (this.deleteDaysColor != null)
			{
				if (obs.deleteDaysColor == null)
				{
					obs.deleteDaysColor = this.deleteDaysColor;
				}
				else if (obs.deleteDaysColor.equals(CorePlugin.getDefault().constants.COLOR_DELDAYS_GREEN))
				{
					obs.deleteDaysColor = this.deleteDaysColor;
				}
				else if (this.deleteDaysColor.equals(CorePlugin.getDefault().constants.COLOR_RED))
				{
					obs.deleteDaysColor = this.deleteDaysColor;
				}
			}
		}	
		obs = null;
	}
	
	public void setSchedInfo(String[] schedInfo) { this.schedInfo = schedInfo; }
	public void setValidateSystem(String validateSystem) { this.validateSystem = validateSystem; }
	
	/**
	 * Resets this node to unavailable, then scans its report folder, which is built from the data
	 * path preference, the product reports folder, the connection id, activeStc, the request
	 * number and the platform locale. A file name containing "-base" after its first character
	 * calls setReportsAvail(true), marking this node and every reqlink ancestor. When nothing is
	 * found, the ancestors are not touched.
	 */
	public void setReportsAvail() 
	{ 
		this.reportsAvail = false;
		this.reportsDownloaded = "unavail";
		
        String path = CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + 
                      CorePlugin.getDefault().productextension.getReportsFolder() + File.separator +
                      CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator +
                      CorePlugin.getDefault().activeStc + File.separator +
                      reqnum + File.separator +
                      Platform.getNL();
		
		String url = path;
		File dir = new File(url);
		
		// listFiles returns null when the folder is missing or is not a directory, which leaves
		// the node unavailable.
		if (dir.listFiles() != null)
		{
			File[] files = dir.listFiles();  // find any report file
			
			for (int i = 0; i < files.length; i++) 
			{
				// check to see if we have a base report
				
				if (files[i].getName().indexOf("-base") > 0)
				{
					setReportsAvail(true); 		// all the way up the tree
					break;
				}
			}
		}
	}
	
	/**
	 * Sets this node's flag and its avail or unavail text, then updates the ancestors along
	 * reqlink; reqlink must be non-null.
	 */
	public void setReportsAvail(boolean reportsAvail) 
	{
		this.reportsAvail = reportsAvail;
		this.reportsDownloaded = "unavail";
		
		if (reportsAvail)
		{
			this.reportsDownloaded = "avail";
		}
		
		ObservationsModel obs;
		
		if (this.reqlink > 0)
		{
			// Walks up every ancestor. Turning reports on marks each ancestor available; turning
			// them off keeps an ancestor available while its own report files or any direct child
			// still has reports.
			for (int parent = this.reqlink; parent > 0; parent = obs.reqlink)
			{
				obs = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(parent));
				
				if (reportsAvail)
				{
					obs.reportsAvail = true;
					obs.reportsDownloaded = "avail";
				}
				else
				{
					// Rescanning the ancestor's own folder resets it first. If that finds a base
					// report, it calls setReportsAvail(true) from the ancestor, which marks every
					// higher ancestor before this loop moves on. The child check then reads flags
					// already set, including this node's new false value when this node is in
					// obs.child.
					obs.setReportsAvail();
					
					// for the unavail case, we need to walk the child tree
					// to see if there are other children where reports are available
					
					for (int i = 0; i < obs.child.size(); i++) 
					{
						ObservationsModel obschild = (ObservationsModel) obs.child.get(i);
						
						if (obschild.reportsAvail)
						{
							obs.reportsAvail = true;
							obs.reportsDownloaded = "avail";
							break;
						}
					}
				}
			}	
			obs = null;
		}
	}
	
	/**
	 * Sets stickyNotes only from whether a file named by the request number plus
	 * "-stickyNotes.txt" exists in the same locale report folder that setReportsAvail scans.
	 */
	public void setStickyNotes() 
	{ 
		this.stickyNotes = false;
		
		String path = CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + 
                      CorePlugin.getDefault().productextension.getReportsFolder() + File.separator +
                      CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator +
                      CorePlugin.getDefault().activeStc + File.separator +
                      reqnum + File.separator +
                      Platform.getNL() + File.separator +
                      reqnum + "-stickyNotes.txt";
		
		File stickyFile = new File(path);
		
		if (stickyFile.exists())
		{
			this.stickyNotes = true;
		}
	}
	
	public void setDb2Type(String db2Type) { this.db2Type = db2Type; }
	public void setDb2Subsystem(String db2Subsystem) { this.db2Subsystem = db2Subsystem; }
	public void setDb2Schema(String db2Schema) { this.db2Schema = db2Schema; }
	public void setDb2Name(String db2Name) { this.db2Name = db2Name; }
	public void setDb2IsGroup(boolean db2IsGroup) { this.db2IsGroup = db2IsGroup; }
	public void setCdb2(boolean cdb2) { this.cdb2 = cdb2; }
	public void setTriggers(Integer triggers) { this.triggers = triggers; }
	public void setTriggeredBy(Integer triggeredBy) { this.triggeredBy = triggeredBy; }
	public void setTagObservation(boolean tagObservation) { this.tagObservation = tagObservation; }
	public void setImsSubsystemId(String imsSubsystemId) { this.imsSubsystemId = imsSubsystemId; }
	public void setImsTranCode(String imsTranCode) { this.imsTranCode = imsTranCode; }
	public void setImsTxnCode(String imsTxnCode) { this.imsTxnCode = imsTxnCode; }
	public void setImsProgramName(String imsProgramName) { this.imsProgramName = imsProgramName; }
	public void setImsUserId(String imsUserId) { this.imsUserId = imsUserId; }
	
	/**
	 * Computes the days left before the session delete date and the warning color that walkUpTree
	 * later passes up. A missing delete date or a do-not-delete flag gives no count and green.
	 * When expWarnDays is 255, this method sets no color in any branch.
	 */
	public void setDeleteDays()
	{
		Date today = new Date();
		
		deleteDays = 0;
		deleteDaysColor = null;
		
		if (sessionDeleteDate == null)
		{
			deleteDays = null;
			if (CorePlugin.getDefault().expWarnDays != 255)
			{
				deleteDaysColor = CorePlugin.getDefault().constants.COLOR_DELDAYS_GREEN;
			}
		}
		else if (deleteFlag[0] == 1)
		{
			deleteDays = null;
			if (CorePlugin.getDefault().expWarnDays != 255)
			{
				deleteDaysColor = CorePlugin.getDefault().constants.COLOR_DELDAYS_GREEN;
			}
		}
		else
		{
			double deleteMillis = sessionDeleteDate.getTime();
			double todayMillis = today.getTime();
			double daysDivisor = 24 * 60 * 60 * 1000;
			double dateDiff = (deleteMillis - todayMillis) / daysDivisor; 
			// Rounding adds 0.5 and then truncates toward zero: a difference of 2.6 days gives 3,
			// 2.4 gives 2, and -0.7 gives 0 rather than -1.
			deleteDays = (int) (dateDiff + 0.5);
			
			boolean colorEligible = false;
			
			// only certain statuses can turn yellow or red
			
			if (getStatusCode().equalsIgnoreCase("C") ||
				getStatusCode().equalsIgnoreCase("X") ||
				getStatusCode().equalsIgnoreCase("F"))
			{
				colorEligible = true;
			}
						
			if (CorePlugin.getDefault().expWarnDays != 255 &&
				colorEligible)
			{
				// The unrounded difference is compared. With expWarnDays 7, a difference of 3.2
				// gives yellow, 0.4 or any past date gives red, and 10 leaves the color null.
				// Statuses other than C, X and F get no color here.
				if (dateDiff < CorePlugin.getDefault().expWarnDays)
				{
					if (dateDiff < 1)
					{
						deleteDaysColor = CorePlugin.getDefault().constants.COLOR_RED;
					}
					else
					{
						deleteDaysColor = CorePlugin.getDefault().constants.COLOR_DELDAYS_YELLOW;
					}
				}
			}
		}
	}
	
	public void setPmexReqnum(int pmexReqnum) { this.pmexReqnum = pmexReqnum; }
	public void setWasServantSampling(boolean wasServantSampling) { this.wasServantSampling = wasServantSampling; }
	
	/**
	 * Copies the data set name of the reqlink observation when servant sampling is on; otherwise,
	 * or when reqlink is null, the name stays empty.
	 */
	public void setWasServantObsDsname() 
	{
		wasServantObsDsname = "";
		
		if (wasServantSampling)
		{
			if (reqlink != null)
			{
				ObservationsModel obs = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(reqlink));
				wasServantObsDsname = obs.dsname;
			}
		}
	}
	
	public void setTemplateName() 
	{
		this.templateName = templateName; 
	}
	
	/**
	 * Reads the parent's level, so levels must be assigned from the root down; for example, a
	 * parent at 0 gives 1. parent must be non-null.
	 */
	public void setTreeLevel()
	{
		this.treeLevel = parent.treeLevel + 1;
	}

	public ObservationsModel getParent() 
	{ 
		return this.parent; 
	}
	
	/**
	 * Builds a dotted path of counters from the root. The root gives the localized item text
	 * followed by its counter, and each child adds a dot and its own counter, so a root with
	 * counter 2 and a child with counter 5 gives that text followed by 2.5.
	 */
	@Override
	public String toString() 
	{ 
		String rv = Messages.getString("ObservationsModel.ToString.Item");
		
		if (this.parent != null) 
		{
			rv = this.parent.toString() + ".";
		}
		
		rv = rv + this.counter;
		
		return rv; 
	}
	
	/**
	 * Returns the child list itself rather than a copy, so changes made through it change this
	 * node.
	 */
	public java.util.List<ObservationsModel> getChildren() { return this.child; }
	
}
