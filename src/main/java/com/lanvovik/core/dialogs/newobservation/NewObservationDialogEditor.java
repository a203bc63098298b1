/*
 * Validates and normalises the entries of a new-observation dialog, reading and rewriting its
 * widgets through static fields of NewObservationDialog, and scores each group of entries with an
 * integer light code. Each doTiNEdits method resets its group light and the shared errmsgs buffer,
 * runs a fixed chain of chk methods that trim, upper-case or reformat widget text and append
 * messages through buildErrmsgs, and returns the collected text. The getTiNLight methods then turn
 * a non-red light green when the group holds accepted data, and getObservationStatus accepts the
 * observation only while each group light it tests (ti1 to ti9 without ti6) stays below redLight.
 * The chk methods share state: errmsgs, the per-field light and valid flags, validJobStepInfo for
 * the step-combination rules, and minssecs, which chkMinSec fills for its caller to write back.
 * Library and directory checks only stage dirsLibsCommand, dirsLibsData and zosvalidatedirslibs
 * for a caller to act on.
 */
package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.StcProperties;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.IPValidator;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.models.ExtractorItem;
import com.lanvovik.core.models.ScheduleItem;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Holds the state of one dialog session: lights, valid flags, the errmsgs buffer and staged
 * validation data persist between calls, so the getters and getObservationStatus read whatever the
 * most recent edit passes left behind.
 */
public class NewObservationDialogEditor {
	
    Constants constants = new Constants();
    Utilities utilities = new Utilities();
    ZosConnect zosconnect = new ZosConnect();
	/**
	 * Captured once when the editor is built; chkSamples and chkDuration take imaxsamplesize and
	 * imaxsamplerate from this reference, while the other checks read
	 * NewObservationDialog.stcproperties.
	 */
	StcProperties stcproperties = CorePlugin.getDefault().getStcProperties();
	IPValidator ipv = new IPValidator(); 
	
	/**
	 * Light codes are ordered so getObservationStatus can test each group light with one
	 * comparison against redLight: any value below 9 passes, so unchecked (-1), blank (0), green
	 * (1) and yellow (2) all count as acceptable and only red blocks.
	 */
	public Integer unchecked = -1;
	public Integer transparentLight = 0; // blank
	public Integer greenLight = 1;		// green
	public Integer yellowLight = 2;		// yellow
	public Integer redLight = 9;		// red
	/**
	 * Each group light starts as unchecked and becomes transparentLight through
	 * initNewObservationEditor or the first edit pass for its group.
	 */
	public Integer ti1Light = unchecked;
	public Integer ti2Light = unchecked;
	public Integer ti3Light = unchecked;
	public Integer ti4Light = unchecked;
	public Integer ti5Light = unchecked;
	public Integer ti6Light = unchecked;
	public Integer ti7Light = unchecked;
	public Integer ti8Light = unchecked;
	public Integer ti9Light = unchecked;
	
	/**
	 * Per-field lights are null until their chk method first runs; each such method resets its
	 * light to transparentLight on entry and raises it to yellowLight or redLight only on a
	 * finding, so the value reflects the latest check of that field.
	 */
	public Integer processIdLight;
	public Integer jobNameLight;
	public Integer systemLight;
	public Integer stepNbrLight;
	public Integer progNameLight;
	public Integer stepNameLight;
	public Integer procStepLight;
	public Integer descrLight;
	public Integer samplesLight;
	public Integer durationLight;
	public Integer delaySamplingLight;
	public Integer notifyLight;
	public Integer expdaysLight;
	public Integer ussobsLight;
	public Integer db2imaxLight;
	public Integer imsimaxLight;
	public Integer mqimaxLight;
	public Integer argdsnLight;
	public Integer argmemLight;
	public Integer libsLight;
	public Integer stepsLight;
	
	public Integer imstranLight;
	public Integer imsprogramLight;
	public Integer imsuseridLight;
	public Integer imsmasstranLight;
	public Integer imssubsystemLight;
	public Integer imsplexgroupLight;
	public Integer db2subsystemLight;
	public Integer db2schemaLight;
	public Integer db2nameLight;
	
	public Integer prefixLight;
	public Integer schdDateLight;
	public Integer repeatTimesLight;
	public Integer repeatIntervalLight;
	public Integer schdspanLight;
	public Integer runAgainMinsLight;
	public Integer runAgainDaysLight;
	public Integer runAgainWeeksLight;
	public Integer runAgainForLight;
	public Integer cpuLight;
	public Integer elapsedTimeLight;
	public Integer excpLight;
	
	public Integer db2corridLight;
	public Integer db2enduseridLight;
	public Integer db2wkstnidLight;
	public boolean db2corridValid;
	public boolean db2enduseridValid;
	public boolean db2wkstnidValid;
	
	public Integer wasReqLight;
	public Integer wasAppLight;
	public Integer wasOrigLight;
	public Integer wasOrigTypeLight;
	public Integer wasFexLight;
	public boolean wasReqValid;
	public boolean wasAppValid;
	public boolean wasOrigValid;
	public boolean wasOrigTypeValid;
	public boolean wasFexValid;
	
	public Integer wlpReqLight;
	public Integer wlpOrigLight;
	public Integer wlpOrigTypeLight;
	public boolean wlpReqValid;
	public boolean wlpOrigValid;
	public boolean wlpOrigTypeValid;
	
	/**
	 * Valid flags follow the same pattern as the field lights: set true when the matching check
	 * starts and cleared on an error, so a flag means something only after its check has run at
	 * least once.
	 */
	public boolean processIdValid;
	public boolean jobNameValid;
	public boolean systemValid;
	public boolean descrValid;
	public boolean stepNbrValid;
	public boolean progNameValid;
	public boolean stepNameValid;
	public boolean procStepValid;
	public boolean argDsnValid;
	public boolean zosvalidatedirslibs = false;
	public boolean libValid;
	public boolean stepValid;
	/**
	 * Reset to true by doTi1Edits, doTi1GlobalEdits and each chkTi3 method; chkStepNbr,
	 * chkProgName, chkStepName and chkProcStep clear it when they find a combination conflict.
	 * While it is false the latter three skip their combination rules, so one conflict yields one
	 * message, and the chkTi1 methods only turn their field light red for a format error found
	 * before any conflict.
	 */
	private boolean validJobStepInfo;
	public boolean cicsTranValid;
	public Integer cicsTranLight;
	public boolean cicsTermValid;
	public Integer cicsTermLight;
	public boolean cicsProgValid;
	public Integer cicsProgLight;
	public boolean prefixValid;
	public boolean schdDateValid;
	public boolean repeatTimesValid;
	public boolean repeatIntervalValid;
	public boolean schdspanValid;
	public boolean runAgainMinsValid;
	public boolean runAgainDaysValid;
	public boolean runAgainWeeksValid;
	public boolean runAgainForValid;
	public boolean cpuValid;
	public boolean elapsedTimeValid;
	public boolean excpValid;
	/**
	 * Set when a group holds accepted data; getTi5Light, getTi8Light and getTi9Light turn a
	 * non-red light green only when their flag is true, so a group with no entries stays blank
	 * rather than green.
	 */
	public boolean ti5Populated;
	public boolean ti8Populated;
	public boolean ti9Populated;
	/**
	 * Cleared by chkLib for the dirslibs request, by chkLibs and by chkDirs whenever a validation
	 * may be staged; nothing in this class sets it true.
	 */
	public boolean fileverified;
	
	private boolean measureImmediate = false;
	private String chgMeasureImmediate = "";
	String newline = "\n";
	/**
	 * Newline-joined message buffer filled by buildErrmsgs; it is emptied at the start of every
	 * doTiNEdits method except doTi3Edits, which reports through ti3errmsg instead.
	 */
	String errmsgs = "";
	/**
	 * Written by chkMinSec only when a time parses, as minutes, a colon and two-digit seconds;
	 * chkDuration, chkCpu and chkElapsedTime copy it into their widget only after chkMinSec
	 * returned no error, because a failed call leaves the previous value here.
	 */
	String minssecs = "";
    String MESSAGE_TYPE_WARNING = "WARNING";
    String MESSAGE_TYPE_ERROR = "ERROR";
	/**
	 * Holds MESSAGE_TYPE_WARNING or MESSAGE_TYPE_ERROR for the latest ti2 finding, or stays empty
	 * when there was none, so the caller can present ti2 messages with the right severity.
	 */
	public String ti2msgtyp = "";
	public String ti2errmsgs = "";
	/**
	 * Library message text: chkLib sets it on a rejected name and empties it otherwise, and
	 * chkLibs appends each invalid entry's libErrmsg to it separated by a comma and space;
	 * doTi2Edits returns it after the library or directory step.
	 */
	public String ti2errmsg = "";
	/**
	 * ti3errmsg carries the single step error from the chkTi3 methods or chkSteps; ti5errmsg is a
	 * copy of errmsgs taken at the end of doTi5Edits.
	 */
	public String ti3errmsg = "";
	public String ti5errmsg = "";
	/**
	 * df prints whole numbers without padding (5 gives "5"), df2 pads to two digits (7 gives
	 * "07"), dfpid pads process ids to eight digits (123 gives "00000123"), and ratefmt keeps two
	 * decimals (2.5 gives "2.50").
	 */
	DecimalFormat df = new DecimalFormat("#0");
	DecimalFormat df2 = new DecimalFormat("00");
	DecimalFormat dfpid = new DecimalFormat("00000000");
	DecimalFormat ratefmt = new DecimalFormat("###0.00");
	/**
	 * dirsLibsCommand, dirsLibsData and zosvalidatedirslibs together describe a pending host-side
	 * validation. chkLib, chkLibs and chkDirs set the command ("VALIDATE LOADLIBS" or "VALIDATE
	 * HFSDIRS"), its data and the flag, and clear fileverified. doTi2Edits lowers the flag and
	 * clears the data before checking.
	 */
	public String dirsLibsCommand;
	public String dirsLibsData = "";
	/**
	 * Count of schedule entries flagged by getAddtosched; only chkTi7CrossEdits updates it, and
	 * only when ti7Light is not already red, while chkTi8CrossEdits reads it, so the ti8 rule sees
	 * the count from the latest successful doTi7Edits pass.
	 */
	int addtoschedcnt = 0;
	/**
	 * Two-decimal text form of the last rate computed by calcSamplingRate, such as "0.50" for 45
	 * samples over 90 seconds.
	 */
	public String samplingrate = "";

	/**
	 * Moves all nine group lights from unchecked to blank before any edit pass runs; the per-field
	 * lights are not touched here.
	 */
	public void initNewObservationEditor() {
        ti1Light = transparentLight;
        ti2Light = transparentLight;
        ti3Light = transparentLight;
        ti4Light = transparentLight;
        ti5Light = transparentLight;
        ti6Light = transparentLight;
        ti7Light = transparentLight;
        ti8Light = transparentLight;
        ti9Light = transparentLight;
	}
	
	/**
	 * Runs the ti1 field checks in a fixed order and returns the newline-joined messages.
	 * chkSystem runs first because it reads the trimmed process id text; chkSamples precedes
	 * chkDuration because the rate test inside chkDuration divides the sample count by the freshly
	 * normalised duration; and chkTi1CrossEdits runs last because it only promotes ti1Light when
	 * no earlier check turned it red.
	 */
	public String doTi1Edits() {

        ti1Light = transparentLight;
        errmsgs = "";
        // Reset before the step checks so that a conflict flagged in an earlier pass does not mute
        // the combination rules of this one.
        validJobStepInfo = true;

        chkSystem();
        
        // Skip chkProcessId() if newProcessId text box is empty.
        // Skip chkJobName() if newJobName text box is blank and
        // newProcessId text box has data in it.
        chkProcessId();
        // When this early return is taken, the result holds only messages from chkSystem and
        // chkProcessId, and ti1Light keeps whatever those two set, because the cross edits are
        // skipped.
        if (!NewObservationDialog.newProcessId.getText().isEmpty()
        		& NewObservationDialog.newJobName.getText().isEmpty()) {
           	return errmsgs;
        }
        chkJobName();
        
        chkTi1StepNbr();
        chkTi1ProgName();
        chkTi1StepName();
        chkTi1ProcStep();
        chkDescr();
        chkSamples();
        chkDuration();
		chkDelaySampling();
		chkNotify();
        chkExpDays();
        chkUssObs();
        chkNotes();
        
        chkTi1CrossEdits();
        
        return errmsgs;

	}
	

	
	/**
	 * Edits only the job name, through globalchkJobName: description, samples and the other ti1
	 * fields are neither normalised nor checked here, so ti1Light can end only blank or red.
	 */
	public String doTi1GlobalEdits() {

        ti1Light = transparentLight;
        errmsgs = "";
        validJobStepInfo = true;
       
        globalchkJobName();
                      
        return errmsgs;

	}
	
	/**
	 * Checks the extractor selection, the enabled max-count fields, the argument data set and then
	 * either directories or libraries, stopping at the first stage that produces messages. The
	 * result is errmsgs when an early stage stops the pass, and ti2errmsg when the last stage is
	 * reached.
	 */
	public String doTi2Edits() {

		ti2Light = transparentLight;
		db2imaxLight = transparentLight;
		imsimaxLight = transparentLight;
		ti2msgtyp = "";
		ti2errmsg = "";
		errmsgs = "";
		// Clearing the staged validation means a command prepared by an earlier pass is not acted
		// on unless chkLib, chkLibs or chkDirs stage it again in this pass.
		zosvalidatedirslibs = false;
		dirsLibsData = "";
		chkExtractors();
		
       	if (NewObservationDialog.stcproperties.PABENT_FLAGS3_DB2IDisp) {
          	chkDb2iMax();
        }
       	
       	if (NewObservationDialog.stcproperties.PABENT_FLAGS3_IMSIDisp) {
          	chkImsiMax();
        }
       	
       	if (NewObservationDialog.stcproperties.PABENT_FLAGS5_MQIDisp) {
          	chkMqiMax();
        }
       	// Any message from the stages above stops the pass, including a max-count warning, because
       	// warnings are also added to errmsgs; the data set and library checks then wait for a
       	// later pass.
       	if (errmsgs.length() > 0) {
       		return errmsgs;
       	}
		
        // chkArgDsn returns ti2errmsg when the name is rejected, so the library message is moved
        // into errmsgs here and ti2 turns red.
        buildErrmsgs(chkArgDsn());
        if (errmsgs.length() > 0) {
        	ti2Light = redLight;
        	return errmsgs;
        }
       	if (NewObservationDialog.newDirsRadio.getSelection()) {
       		chkDirs();
		} else {
       		chkLibs();
		}

        // The returned value is ti2errmsg, not errmsgs: it is empty after chkDirs and holds the
        // joined messages when chkLibs found invalid entries.
        ti2errmsgs = "";
        return ti2errmsg;

	}
	
	/**
	 * Checks no field itself: chkSteps reads the stepValid flags left on each row of
	 * NewObservationDialog.stepselements, so rows must have been checked through the chkTi3
	 * methods as they were edited.
	 */
	public String doTi3Edits() {

		ti3Light = transparentLight;
       	chkSteps();
        return ti3errmsg;

	}
	
	/**
	 * The green light needs both an accepted prefix and at least one row in selectedJobsViewer;
	 * with no rows the light stays blank even for a valid prefix.
	 */
	public String doTi4Edits() {

		ti4Light = transparentLight;
		errmsgs = "";
        chkPrefix();
		if (errmsgs.length() > 0) {
			return errmsgs;
        }

		if(NewObservationDialog.selectedJobsViewer.getTable().getItemCount() >= 1) {
			ti4Light = greenLight;
		}
        
        return errmsgs;

	}
	
	/**
	 * Checks the ti5 filter fields for whichever radio is selected and returns the collected
	 * messages, also stored in ti5errmsg. The green light is decided later by getTi5Light from
	 * ti5Populated, except on the isMass newImsRadio route.
	 */
	public String doTi5Edits() {

 		ti5Light = transparentLight;
		ti5Populated = false;
 		errmsgs = "";
 		// Only one branch of this chain runs, chosen by the first selected radio; inside a branch
 		// each later check runs only while errmsgs is still empty, so at most one message comes
 		// from the branch and it names the first failing field.
 		if (NewObservationDialog.newCicsRadio.getSelection()) {
  			chkCicsTran();
  			if (errmsgs.length() <= 0) {
 				chkCicsTerm();
 			}
 			if (errmsgs.length() <= 0) {
 				chkCicsProg();
 			}
		} else if (NewObservationDialog.newDb2Radio.getSelection()) {
			chkDb2Subsystem();
  			if (errmsgs.length() <= 0) {
 				chkDb2Schema();
 			}
 			if (errmsgs.length() <= 0) {
 				chkDb2Name();
 			}
		} else if (NewObservationDialog.isMass & NewObservationDialog.newImsRadio.getSelection()) {
			imssubsystemLight = transparentLight;
			imsplexgroupLight = transparentLight;
			if (NewObservationDialog.newImsSubsystemRadio.getSelection()) {
				chkImsSubsystem();	
			} else {
				chkImsplexGroup();
			}
			if (errmsgs.length() <= 0) {
 				chkImsMassTran();
 			}
 			if (errmsgs.length() <= 0) {
 				chkImsActiveJobs();
 			}
		} else if (NewObservationDialog.newDdfRadio.getSelection()) {
			chkDb2CorrId();
  			if (errmsgs.length() <= 0) {
			 	chkDb2EndUserId();
 			}
 			if (errmsgs.length() <= 0) {
 				chkDb2WkstnId();
 			}
		} else if (NewObservationDialog.newWasRadio != null && NewObservationDialog.newWasRadio.getSelection()) {
			chkWasReq();
  			if (errmsgs.length() <= 0) {
			 	chkWasApp();
 			}
 			if (errmsgs.length() <= 0) {
 				chkWasOrig();
 			}
 			if (errmsgs.length() <= 0) {
 				chkWasFex();
 			}
		}
 		// The newWlpRadio check stands outside the chain above, so it runs whichever branch ran;
 		// the null test lets the method proceed when newWlpRadio is null.
 		if (NewObservationDialog.newWlpRadio != null && NewObservationDialog.newWlpRadio.getSelection()) {
			chkWlpReq();
  			if (errmsgs.length() <= 0) {
 				chkWlpOrig();
 			}
		}
 		
		// For newImsRadio without isMass, all three checks run regardless of earlier messages and
		// each can add its own line; blank fields are accepted and leave ti5Populated alone.
		if (!NewObservationDialog.isMass & NewObservationDialog.newImsRadio.getSelection()) {
  			chkImsTran();
  			chkImsProgram();
  			chkImsUserid();
  		}
 		ti5errmsg = errmsgs;
        return ti5errmsg;

	}

	/**
	 * chkSchdDate and chkRepeatTimes always run; chkAfter runs only when both passed, because its
	 * rule depends on the repeat count; chkTi7CrossEdits returns at once on red; and chkSchdDates
	 * runs last, only when nothing has failed, to test every flagged schedule entry against the
	 * current time.
	 */
	public String doTi7Edits() {

 		ti7Light = transparentLight;
        errmsgs = "";
		chkSchdDate();
		chkRepeatTimes();
		if (errmsgs.length() <= 0) {
			chkAfter();
		}
		chkTi7CrossEdits();
		if (errmsgs.length() <= 0) {
			chkSchdDates();
		}
		return errmsgs;
	}
	
	/**
	 * chkRunAgainFor is skipped once an earlier field has failed, and chkTi8CrossEdits reads
	 * addtoschedcnt from the latest doTi7Edits pass, so running doTi7Edits first keeps that rule
	 * current.
	 */
	public String doTi8Edits() {
		
 		ti8Light = transparentLight;
		ti8Populated = false;
        errmsgs = "";
        chkMeasureImmediate();
		chkSchdspan();
		chkRunAgainMins();
		chkRunAgainDays();
		chkRunAgainWeeks();
		if (errmsgs.length() <= 0) {
			chkRunAgainFor();
		}
		chkTi8CrossEdits();
		return errmsgs;

	}
	
	/**
	 * The three limits are checked in turn and the chain stops at the first failure;
	 * chkTi9CrossEdits then rejects the group when newCpu, newElapsedTime and newExcp are all
	 * blank.
	 */
	public String doTi9Edits() {

 		ti9Light = transparentLight;
		ti9Populated = false;
        errmsgs = "";
		chkCpu();
		if (errmsgs.length() <= 0) {
			chkElapsedTime();
		}
		if (errmsgs.length() <= 0) {
			chkExcp();
		}
		chkTi9CrossEdits();
		return errmsgs;

	}

	/**
	 * Trims the process id and accepts it blank; a value that parses as an Integer is rewritten
	 * with dfpid, so "123" becomes "00000123", and text that does not parse is left as typed.
	 */
	public void chkProcessId() {

		Integer ipid = 0;
		String errmsg = "";
		
		processIdValid = true;
		processIdLight = transparentLight;
		NewObservationDialog.newProcessId.setText(NewObservationDialog.newProcessId.getText().trim());
		if (NewObservationDialog.newProcessId.getText().isEmpty()) {
			return;
		}
        try {
            ipid = new Integer(NewObservationDialog.newProcessId.getText());
           	NewObservationDialog.newProcessId.setText(dfpid.format(ipid));
         } catch (NumberFormatException e) {
         }
		if (errmsg.length() > 0) {
			buildErrmsgs(errmsg);
			processIdValid = false;
			processIdLight = redLight;
			ti1Light = redLight;
 			return;
		}
	}

	/**
	 * Trims and upper-cases the job name and returns the first message found, also added to
	 * errmsgs, with jobNameLight and ti1Light red. A blank name is always an error; the rules then
	 * run in order from wildcard forms to the character test, and each returns as soon as it
	 * decides the case.
	 */
	public String chkJobName() {
		String errmsg = "";
		jobNameValid = true;
		jobNameLight = transparentLight;
		NewObservationDialog.newJobName.setText(NewObservationDialog.newJobName.getText().trim());
		if (NewObservationDialog.newJobName.getText().isEmpty()) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkJobName.JobNameMissing");
			buildErrmsgs(errmsg);
			jobNameLight = redLight;
			ti1Light = redLight;
			jobNameValid = false;
			return errmsg;
		}
		// Upper-casing before the tests means the later chkIbmName call only ever sees capital
		// letters.
		NewObservationDialog.newJobName.setText(NewObservationDialog.newJobName.getText().toUpperCase());
		String jobname = NewObservationDialog.newJobName.getText();
		if (jobname.equals("*") || jobname.equals("%")) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkJobName.InvalidValue4");
			buildErrmsgs(errmsg);
			jobNameLight = redLight;
			ti1Light = redLight;
			jobNameValid = false;
			return errmsg;
		}

		// A name that begins with '*' is accepted here without the remaining tests, so "*PAY"
		// passes as typed.
		if (jobname.equals("*") || jobname.indexOf("*") == 0) {
			return errmsg;
		}
		// A lone "-" is accepted only when reqAction is ACTION_NEW or ACTION_MODIFY, compared
		// ignoring case; for any other action it is rejected.
		if (jobname.equals("-")) {
			if (NewObservationDialog.reqAction.equalsIgnoreCase(constants.ACTION_NEW)
		    		| NewObservationDialog.reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
				return errmsg;
			}
			errmsg = Messages.getString("NewObservationDialogEditor.chkJobName.InvalidValue1");
			buildErrmsgs(errmsg);
			jobNameLight = redLight;
			ti1Light = redLight;
			jobNameValid = false;
			return errmsg;
		}
  
		// For ACTION_TRIGGER requests a '%' anywhere in the name is rejected.
		if (NewObservationDialog.reqAction.equals(constants.ACTION_TRIGGER) 
				& jobname.indexOf("%") >= 0) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkJobName.InvalidValue2");
			buildErrmsgs(errmsg);
			jobNameLight = redLight;
			ti1Light = redLight;
			jobNameValid = false;
			return errmsg;
		}
 		
		// Rejects doubled wildcards and any mix of the two kinds: "PAY**", "PAY%%" and "P*Y%" all
		// fail.
		if (jobname.indexOf("**") >= 0 || jobname.indexOf("%%") >= 0
				     || (jobname.indexOf("*") >= 0 && jobname.indexOf("%") >= 0)) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkJobName.InvalidJobName");
			buildErrmsgs(errmsg);
			jobNameLight = redLight;
			ti1Light = redLight;
			jobNameValid = false;
			return errmsg;
		}
		// Nine characters are allowed only when the ninth is '%': "PAYROLL1%" passes this test
		// while "PAYROLL12" fails.
		if (jobname.length() == 9 && !jobname.substring(8, 9).equals("%")) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkJobName.InvalidValue5");
			buildErrmsgs(errmsg);
			jobNameLight = redLight;
			ti1Light = redLight;
			jobNameValid = false;
			return errmsg;
		}
 		
			// Wildcards are stripped before the name test, so "PAY%" is checked as "PAY", while
			// "%1AB" becomes "1AB" and fails because chkIbmName rejects a leading digit.
			String wrkjobname1 = jobname.replace("*", "");
			String wrkjobname = wrkjobname1.replace("%", "");
			errmsg = chkIbmName(wrkjobname, Messages.getString("NewObservationDialogEditor.chkJobName.JobName"));
			if (errmsg.length() > 0) {
				buildErrmsgs(errmsg);
				jobNameLight = redLight;
				ti1Light = redLight;
				jobNameValid = false;
				return errmsg;
			}
			if (errmsg.length() > 0) {
				buildErrmsgs(errmsg);
				jobNameLight = redLight;
				ti1Light = redLight;
				jobNameValid = false;
				return errmsg;
			}
	 		return errmsg;

	}
	
	/**
	 * Reads the job name untrimmed and rejects any '*' in it; '%' and every other character pass
	 * unchecked.
	 */
	public String globalchkJobName() {
		String errmsg = "";
		jobNameValid = true;
		jobNameLight = transparentLight;
		String jobname = NewObservationDialog.newJobName.getText();
 		if (jobname.indexOf("*") >= 0) {
 			errmsg = Messages.getString("NewObservationDialogEditor.chkJobName.InvalidValue3");
 			buildErrmsgs(errmsg);
 			jobNameLight = redLight;
 			ti1Light = redLight;
 			jobNameValid = false;
 			return errmsg;
 		}
	
		return errmsg;

	}

	/**
	 * Trims the system name and accepts it blank; otherwise only one combination is refused, and
	 * on refusal systemLight and ti1Light go red.
	 */
	public String chkSystem() {

		String errmsg = "";
		systemValid = true;
		systemLight = transparentLight;
		NewObservationDialog.newSystem.setText(NewObservationDialog.newSystem.getText().trim());
		if (NewObservationDialog.newSystem.getText().trim().length() <= 0) {
			return errmsg;
		}
		// Rejects the localized All keyword, compared ignoring case, when a process id is present;
		// the process id is trimmed here because chkProcessId has not yet run in doTi1Edits.
		if ((NewObservationDialog.newProcessId.getText().trim().length() > 0		
			  	& NewObservationDialog.newSystem.getText().equalsIgnoreCase
                    		(Messages.getString("NewObservationDialogEditor.chkSystem.All")))) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkSystem.InvalidAll");
		}
 		if (errmsg.length() > 0) {
 			buildErrmsgs(errmsg);
 			systemLight = redLight;
 			ti1Light = redLight;
 			systemValid = false;
 			return errmsg;
 		}
		return errmsg;

	}
		
	
	/**
	 * A blank or "*" step number is accepted; any other value goes to chkStepNbr, which requires a
	 * positive integer and no program, step name or procedure step beside it.
	 */
	public void chkTi1StepNbr() {
		
		String errmsg = "";
		stepNbrValid = true;
		stepNbrLight = transparentLight;
		NewObservationDialog.newStepNbr.setText(NewObservationDialog.newStepNbr.getText().trim());
        if (NewObservationDialog.newStepNbr.getText().isEmpty()
        		|| NewObservationDialog.newStepNbr.getText().equals("*")) {
			return;
		}
		errmsg = chkStepNbr(NewObservationDialog.newStepNbr.getText(), NewObservationDialog.newProgName.getText(), 
				  NewObservationDialog.newStepName.getText(), NewObservationDialog.newProcStep.getText());
  		if (errmsg.length() > 0) {
   			buildErrmsgs(errmsg);
  			ti1Light = redLight;
			stepNbrValid = false;
  			// After a conflict chkStepNbr has cleared validJobStepInfo, so stepNbrLight turns red
  			// only for a format error such as "0" or "A", while a conflict still adds its message
  			// and turns ti1Light red.
  			if (validJobStepInfo) {
  				stepNbrLight = redLight;
  			}
		}

		return;

	}
	
	/**
	 * Upper-cases the program name and checks it with chkProgName against the step number and step
	 * name as they stand; a conflict adds a message and turns ti1Light red, but progNameLight goes
	 * red only for a format error found before any conflict.
	 */
	public void chkTi1ProgName() {
		
		String errmsg = "";
		progNameValid = true;
		progNameLight = transparentLight;
		NewObservationDialog.newProgName.setText(NewObservationDialog.newProgName.getText().trim());
        if (NewObservationDialog.newProgName.getText().isEmpty()) {
			return;
		}
        NewObservationDialog.newProgName.setText(NewObservationDialog.newProgName.getText().toUpperCase());
		errmsg = chkProgName(NewObservationDialog.newStepNbr.getText(), NewObservationDialog.newProgName.getText(), 
				NewObservationDialog.newStepName.getText());
		if (errmsg.length() > 0) {
			buildErrmsgs(errmsg);
			ti1Light = redLight;
			progNameValid = false;
			if (validJobStepInfo) {
				progNameLight = redLight;
			}
		}

		return;

	}
	
	/**
	 * Same pattern for the step name through chkStepName, which refuses a step number or program
	 * beside it.
	 */
	public void chkTi1StepName() {

		String errmsg = "";
		stepNameValid = true;
		stepNameLight = transparentLight;
		NewObservationDialog.newStepName.setText(NewObservationDialog.newStepName.getText().trim());
        if (NewObservationDialog.newStepName.getText().isEmpty()) {
			return;
		}
        NewObservationDialog.newStepName.setText(NewObservationDialog.newStepName.getText().toUpperCase());
		errmsg = chkStepName(NewObservationDialog.newStepNbr.getText(), NewObservationDialog.newProgName.getText(), 
				NewObservationDialog.newStepName.getText());
		if (errmsg.length() > 0) {
			buildErrmsgs(errmsg);
			ti1Light = redLight;
			stepNameValid = false;
			if (validJobStepInfo) {
				stepNameLight = redLight;
			}
		}

		return;

	}
	
	/**
	 * A procedure step is accepted only beside a step name and with no step number or program:
	 * step name "STEP1" with procedure step "PROC1" passes, while a procedure step alone gets the
	 * combination message.
	 */
	public void chkTi1ProcStep() {
		
		String errmsg = "";
		procStepValid = true;
		procStepLight = transparentLight;
		NewObservationDialog.newProcStep.setText(NewObservationDialog.newProcStep.getText().trim());
        if (NewObservationDialog.newProcStep.getText().isEmpty()) {
			return;
		}
        NewObservationDialog.newProcStep.setText(NewObservationDialog.newProcStep.getText().toUpperCase());
		errmsg = chkProcStep(NewObservationDialog.newStepNbr.getText(), NewObservationDialog.newProgName.getText(), 
									NewObservationDialog.newStepName.getText(), NewObservationDialog.newProcStep.getText());
		if (errmsg.length() > 0) {
	  		buildErrmsgs(errmsg);
  			ti1Light = redLight;
			procStepValid = false;
  			if (validJobStepInfo) {
  				procStepLight = redLight;
  			}
  		}
	  		
		return;
	  		
	 }
	  	
	/**
	 * Trims the description, then applies the PABENT_FLAGS3_DescReqd rules: under that flag a
	 * short or missing description is an error, otherwise a missing one is at most a warning.
	 */
	public String chkDescr() {

		String errmsg = "";
		descrValid = true;
		descrLight = transparentLight;
		NewObservationDialog.newDescr.setText(NewObservationDialog.newDescr.getText().trim());
		if (!NewObservationDialog.newDescr.getText().isEmpty()) {
			// Double quotes become apostrophes, so He said "hi" is stored as He said 'hi'.
			NewObservationDialog.newDescr.setText(NewObservationDialog.newDescr.getText().replaceAll("\"", "'"));
			// Under PABENT_FLAGS3_DescReqd a description under 8 characters fails: "Payroll" (7)
			// is rejected, "Payroll1" (8) passes.
			if (NewObservationDialog.stcproperties.PABENT_FLAGS3_DescReqd
	 	    		& NewObservationDialog.newDescr.getText().length() < 8) {
				errmsg = Messages.getString("NewObservationDialogEditor.chkDescr.TooSmall");
	  			buildErrmsgs(errmsg);
	  			descrLight = redLight;
      			ti1Light = redLight;
      			descrValid = false;
	 			return errmsg;
			}
		} else {
			// A missing description only matters when a job name is present: it is an error under
			// PABENT_FLAGS3_DescReqd and otherwise a yellow warning unless the newWarnSuppress
			// preference is on; ti1Light moves to yellow only when it is not already red.
			if (!NewObservationDialog.newJobName.getText().isEmpty()) {
				if (NewObservationDialog.stcproperties.PABENT_FLAGS3_DescReqd) {
					errmsg = Messages.getString("NewObservationDialogEditor.chkDescr.DescrRequired");
			  		buildErrmsgs(errmsg); 
			  		descrLight = redLight;
		  			ti1Light = redLight;
		  			descrValid = false;
		 			return errmsg;
				} else if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("newWarnSuppress")) {
					descrLight = yellowLight;
					if (ti1Light != redLight) {
						ti1Light = yellowLight;
					}
				}
			}
		}
		
  		return errmsg;
  			
  	}
  	
    /**
     * A blank sample count gives a yellow warning when a job name is present and warnings are not
     * suppressed; otherwise the count must be a positive integer no greater than
     * stcproperties.imaxsamplesize.
     */
    public void chkSamples() {

 		Integer isamples = 0;
  		String errmsg = "";
  		samplesLight = transparentLight;
  		NewObservationDialog.newSamples.setText(NewObservationDialog.newSamples.getText().trim());
  		if (NewObservationDialog.newSamples.getText().isEmpty()) {
			if (!NewObservationDialog.newJobName.getText().isEmpty()
	    			& !CorePlugin.getDefault().getPreferenceStore().getBoolean("newWarnSuppress")) {
  				samplesLight = yellowLight;
				if (ti1Light != redLight) {
					ti1Light = yellowLight;
				}
			}
  			return;
  		}
  		errmsg = chkInteger(NewObservationDialog.newSamples.getText(), Messages.getString("NewObservationDialogEditor.chkSamples.Samples"));
  		if (errmsg.length() <= 0) {
  			try {
  				isamples = new Integer(NewObservationDialog.newSamples.getText());
  				if (isamples > stcproperties.imaxsamplesize) {
  					errmsg = Messages.getString("NewObservationDialogEditor.chkSamples.InvalidNumber");
 				}
  			} catch (NumberFormatException e) {
              	return;
  			} 
  		}
   		if (errmsg.length() > 0) {
 	  		buildErrmsgs(errmsg);
  			samplesLight = redLight;
  			ti1Light = redLight;
   		}
  		return;
  		
  	}
  	
	/**
	 * Normalises the duration through chkMinSec and writes the result back, then checks the
	 * sampling rate it implies. A blank duration is only a yellow warning when a job name is
	 * present and warnings are not suppressed.
	 */
	public void chkDuration() {

		String errmsg = "";
 		String invalidDurationmsg = Messages.getString("NewObservationDialogEditor.chkDuration.InvalidDuration");
 		durationLight = transparentLight;
 		NewObservationDialog.newDuration.setText(NewObservationDialog.newDuration.getText().trim());
		if (NewObservationDialog.newDuration.getText().isEmpty()) {
			if (!NewObservationDialog.newJobName.getText().isEmpty()
    	    		& !CorePlugin.getDefault().getPreferenceStore().getBoolean("newWarnSuppress")) {
   				durationLight = yellowLight;
  				if (ti1Light != redLight) {
  					ti1Light = yellowLight;
				}
			}
 			return;
		}
 		// chkMinSec adds its own generic message for rejected forms, so this method only sets the
 		// lights; on success minssecs holds the normalised form, with "90" becoming "1:30".
 		errmsg = chkMinSec(NewObservationDialog.newDuration.getText(), Messages.getString("NewObservationDialogEditor.chkDuration.Duration"));

 		if (errmsg.length() > 0) {
  			durationLight = redLight;
  			ti1Light = redLight;
 			return;
 		}
   		    
 		NewObservationDialog.newDuration.setText(minssecs);

 		// The rate divides the sample count by the total seconds: 600 samples over "1:00" gives 10
 		// per second, rejected when above stcproperties.imaxsamplerate. chkMinSec has already
 		// refused every zero duration, so the divisor is at least one second.
 		if (!NewObservationDialog.newSamples.getText().isEmpty()) {
 			try {
		  		Integer isamplingrate = calcSamplingRate();
		  		if (isamplingrate > stcproperties.imaxsamplerate) {
		  			errmsg = Messages.getString("NewObservationDialogEditor.chkDuration.SamplingTooHigh");
	  				buildErrmsgs(errmsg);
	   				durationLight = redLight;
		  			ti1Light = redLight;
		 		}
  			} catch (NumberFormatException e) {
              	return;
  			} 
 		} 

 		return;

  	}
  	
  	
  	
  	/**
  	 * Accepts blank or any integer of zero or more; "-5" parses but is rejected as negative, and
  	 * "abc" gets the chkNumeric message.
  	 */
  	public void chkDelaySampling() {
  		
  		Integer isampling = 0;
  		String errmsg = "";
  		delaySamplingLight = transparentLight;
  		NewObservationDialog.newDelaySampling.setText(NewObservationDialog.newDelaySampling.getText().trim());
  		if (NewObservationDialog.newDelaySampling.getText().isEmpty()) {
  			return;
  		}
  		errmsg = chkNumeric(NewObservationDialog.newDelaySampling.getText(), Messages.getString("NewObservationDialogEditor.chkDelaySampling.DelaySampling"));
  		if (errmsg.length() <= 0) {
  			try {
				isampling = new Integer(NewObservationDialog.newDelaySampling.getText());
				if (isampling < 0) {
					errmsg = Messages.getString("NewObservationDialogEditor.chkDelaySampling.InvalidValue");
 				}
  			} catch (NumberFormatException e) {
              	return;
  			} 
  		}
  		if (errmsg.length() > 0) {
  			buildErrmsgs(errmsg);
  			delaySamplingLight = redLight;
 			ti1Light = redLight;
  			return;
  		}
		return;

  	}

	/**
	 * Upper-cases and trims the notify id, then requires letters, digits after the first
	 * character, or '$', '#' and '@' through chkIbmName; no length is checked here.
	 */
	public String chkNotify() {

		String errmsg = "";
 		notifyLight = transparentLight;
 		if (!NewObservationDialog.newNotify.getText().isEmpty()) {
 			NewObservationDialog.newNotify.setText(NewObservationDialog.newNotify.getText().toUpperCase());
 			NewObservationDialog.newNotify.setText(NewObservationDialog.newNotify.getText().trim());
 			errmsg = chkIbmName(NewObservationDialog.newNotify.getText(), Messages.getString("NewObservationDialogEditor.chkNotify.Notify"));
 			if (errmsg.length() > 0) {
 				buildErrmsgs(errmsg);
 				notifyLight = redLight;
 				ti1Light = redLight;
 			}
 		}

 		return errmsg;

 	}

 	/**
 	 * A blank retention is rewritten as "0"; otherwise the value must be an integer from 0 to 3660
 	 * inclusive, so 3660 passes and 3661 fails.
 	 */
 	public void chkExpDays() {

 		Integer iexpdays = 0;
 		String errmsg = "";
 		expdaysLight = transparentLight;
 		NewObservationDialog.newExpDays.setText(NewObservationDialog.newExpDays.getText().trim());
 		if (NewObservationDialog.newExpDays.getText().isEmpty()) {
 			NewObservationDialog.newExpDays.setText("0");
 			return;
 		} 
 		errmsg = chkNumeric(NewObservationDialog.newExpDays.getText(), Messages.getString("NewObservationDialogEditor.chkExpDays.RetainFile"));
 		if (errmsg.length() <= 0) {
 			try {
 				iexpdays = new Integer(NewObservationDialog.newExpDays.getText());
 				if (iexpdays < 0) {
 					errmsg = Messages.getString("NewObservationDialogEditor.chkExpDays.InvalidValue");
 				} else if (iexpdays > 3660) {
 		          	errmsg = Messages.getString("NewObservationDialogEditor.chkExpDays.ValueTooHigh");
 				}
 			} catch (NumberFormatException e) {
              	return;
 			} 
 		}
  		if (errmsg.length() > 0) {
	  		buildErrmsgs(errmsg);
 			expdaysLight = redLight;
 			ti1Light = redLight;
  			return;
 		}

  		return;

   	}

  	/**
  	 * Blank is accepted; otherwise an integer from 0 to 20 inclusive is required.
  	 */
  	public void chkUssObs() {
  		
  		String errmsg = "";
  		ussobsLight = transparentLight;
  		NewObservationDialog.newUssObs.setText(NewObservationDialog.newUssObs.getText().trim());
  		if (NewObservationDialog.newUssObs.getText().isEmpty()) {
  			return;
  		}
  		errmsg = chkNumeric(NewObservationDialog.newUssObs.getText(), Messages.getString("NewObservationDialogEditor.chkUssObs.UssObs"));
  		if (errmsg.length() <= 0) {
  			try {
  				Integer iussobs = new Integer(NewObservationDialog.newUssObs.getText());
  				if (iussobs < 0) {
		          	errmsg = Messages.getString("NewObservationDialogEditor.chkUssObs.ValueTooSmall");
  				}
  				if (iussobs > 20) {
  		          	errmsg = Messages.getString("NewObservationDialogEditor.chkUssObs.ValueTooHigh");
  				}
  			} catch (NumberFormatException e) {
              	return;
  			} 
  		}
   		if (errmsg.length() > 0) {
  			buildErrmsgs(errmsg);
  			ussobsLight = redLight;
  			ti1Light = redLight;
 			return;
 		}
   		return;
  	  			
  	}
  	
  	/**
  	 * Trims the three note fields and turns double quotes into apostrophes, as chkDescr does; it
  	 * never returns a message.
  	 */
  	public String chkNotes() {
  		
  		String errmsg = "";
  		NewObservationDialog.newNotes1.setText(NewObservationDialog.newNotes1.getText().trim());
  		NewObservationDialog.newNotes2.setText(NewObservationDialog.newNotes2.getText().trim());
  		NewObservationDialog.newNotes3.setText(NewObservationDialog.newNotes3.getText().trim());
  		if (!NewObservationDialog.newNotes1.getText().isEmpty()) {
  			NewObservationDialog.newNotes1.setText(NewObservationDialog.newNotes1.getText().replaceAll("\"", "'"));
  		}
  		if (!NewObservationDialog.newNotes2.getText().isEmpty()) {
  			NewObservationDialog.newNotes2.setText(NewObservationDialog.newNotes2.getText().replaceAll("\"", "'"));
  		}
  		if (!NewObservationDialog.newNotes3.getText().isEmpty()) {
  			NewObservationDialog.newNotes3.setText(NewObservationDialog.newNotes3.getText().replaceAll("\"", "'"));
  		}

  		return errmsg;
  			
  	}
  	
 	/**
 	 * Promotes ti1Light to green only when no check turned it red and job name, description,
 	 * samples and duration are all filled; a yellow light from a missing field stays yellow.
 	 */
 	private void chkTi1CrossEdits() {
		if (ti1Light == redLight) {
			return;
		}
		if (!NewObservationDialog.newJobName.getText().isEmpty() 
				& !NewObservationDialog.newDescr.getText().isEmpty()
				& !NewObservationDialog.newSamples.getText().isEmpty()
				& !NewObservationDialog.newDuration.getText().isEmpty()) {
			ti1Light = greenLight;
		}
	}
	
	public Integer getTi1Light() {
		return ti1Light;
	}
	
	/**
	 * A selection with no extractors leaves ti2Light blank; otherwise ti2Light starts green and is
	 * turned red by either type conflict below.
	 */
	public void chkExtractors() {
		
		String errmsg = "";
		String extractortype = "";
		if (NewObservationDialog.extractorslist.getSelectedExtractors().size() <= 0) {
			return;
		}
		ti2Light = greenLight;
		
//		WAS and WLP extractors cannot be selected together.
		List extractors = NewObservationDialog.extractorslist.getSelectedExtractors();
		String[] selarr = new String[extractors.size()];
		for (int i = 0; i < extractors.size(); i++) {
			extractortype = ((ExtractorItem) extractors.get(i)).extractorType;
			selarr[i] = extractortype;
		}
		// Collapsing the types into a set makes the tests membership checks, so the same type
		// selected twice counts once for the type rules while extractors.size() still counts both.
		Set<String> stringSet = new HashSet<String>(Arrays.asList(selarr));
		if (stringSet.contains(constants.EXTRACTORTYPE_WAS)
				& stringSet.contains(constants.EXTRACTORTYPE_WLP)) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkExtractors.WasWlp");
			buildErrmsgs(errmsg);
			ti2Light = redLight;
			return;
		}
		
//		When WAS or WLP is requested with other extractors, those other extractors
//		must not include any of the types checked below.
		if ((stringSet.contains(constants.EXTRACTORTYPE_WAS) 
				| stringSet.contains(constants.EXTRACTORTYPE_WLP))
				& extractors.size() > 1) {
			if (stringSet.contains(constants.EXTRACTORTYPE_CICSI) 								
					| stringSet.contains(constants.EXTRACTORTYPE_IMS)							
					| stringSet.contains(constants.EXTRACTORTYPE_IMSI)							
					| stringSet.contains(constants.EXTRACTORTYPE_ADABAS)			
					| stringSet.contains(constants.EXTRACTORTYPE_NATURAL)		
					| stringSet.contains(constants.EXTRACTORTYPE_SRB)			
					| stringSet.contains(constants.EXTRACTORTYPE_SYS)) {	
				// Example: EXTRACTORTYPE_WAS with EXTRACTORTYPE_SYS is rejected and the message
				// names the WAS type in place of #extractortype; the WAS type alone, or with a
				// type outside this list, passes and ti2Light stays green.
				errmsg = Messages.getString("NewObservationDialogEditor.chkExtractors.Was");
				if (stringSet.contains(constants.EXTRACTORTYPE_WAS)) {
					errmsg = errmsg.replaceAll("#extractortype", constants.EXTRACTORTYPE_WAS);
				} else if (stringSet.contains(constants.EXTRACTORTYPE_WLP)) {
					errmsg = errmsg.replaceAll("#extractortype", constants.EXTRACTORTYPE_WLP);
				}
	  			buildErrmsgs(errmsg);
	  			ti2Light = redLight;
				return;
			}
		}
		
		return;
	}

	/**
	 * Checks newDb2iMax against the stcproperties.db2imax default: blank takes the default,
	 * negative values are errors, and values above the default are clamped to it with a warning.
	 */
	public void chkDb2iMax() {
		
		String errmsg = "";
		String warnmsg = "";
		db2imaxLight = transparentLight;
		NewObservationDialog.newDb2iMax.setText(NewObservationDialog.newDb2iMax.getText().trim());
		if (NewObservationDialog.newDb2iMax.getText().trim().length() <= 0) {
			// A blank entry is replaced by the default and accepted without further checks.
			NewObservationDialog.newDb2iMax.setText(NewObservationDialog.stcproperties.db2imax);
 			return;
		}
		errmsg = chkNumeric(NewObservationDialog.newDb2iMax.getText(), Messages.getString("NewObservationDialogEditor.chkDb2iMax.Db2Max"));
		if (errmsg.length() <= 0) {
			try {
				Integer propdb2imax = new Integer(NewObservationDialog.stcproperties.db2imax);
				Integer idb2imax = new Integer(NewObservationDialog.newDb2iMax.getText());
				if (idb2imax < 0) {
		    		errmsg = Messages.getString("NewObservationDialogEditor.chkDb2iMax.ValueTooSmall");
				}
				// An entry above the default is clamped rather than rejected: with db2imax "50",
				// an entry of "80" is rewritten to "50" and produces a warning, while "-1" is an
				// error.
				if (idb2imax > propdb2imax) {
					NewObservationDialog.newDb2iMax.setText(NewObservationDialog.stcproperties.db2imax);
			    	warnmsg = Messages.getString("NewObservationDialogEditor.chkDb2iMax.ValueTooHigh");
				}
			} catch (NumberFormatException e) {
	          	// If either value fails to parse as an Integer, including a non-numeric db2imax
	          	// property, the method returns without a message.
	          	return;
			} 
		}
	 	if (errmsg.length() <= 0) {
	 	} else {
			buildErrmsgs(errmsg);
			db2imaxLight = redLight;
			ti2Light = redLight;
			return;
	 	}
    	if (warnmsg.length() <= 0) {
    	} else {
    		// Warnings are dropped when newWarnSuppress is on, though the clamped value stays in
    		// the field; when shown they set ti2msgtyp to the warning type and leave ti2Light
    		// unchanged.
    		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("newWarnSuppress")) {
		    	buildErrmsgs(warnmsg);
		    	ti2msgtyp = MESSAGE_TYPE_WARNING;
		    	db2imaxLight = yellowLight;
		    	return;
			}
    	}

	}
	
	/**
	 * Same flow as chkDb2iMax for newImsiMax against stcproperties.imsimax: blank takes the
	 * default, a negative value turns ti2 red, and a value above the default is clamped to it with
	 * a warning.
	 */
	public void chkImsiMax() {
		
		String errmsg = "";
		String warnmsg = "";
		imsimaxLight = transparentLight;
		NewObservationDialog.newImsiMax.setText(NewObservationDialog.newImsiMax.getText().trim());
		if (NewObservationDialog.newImsiMax.getText().trim().length() <= 0) {
			NewObservationDialog.newImsiMax.setText(NewObservationDialog.stcproperties.imsimax);
			return;
		}
		errmsg = chkNumeric(NewObservationDialog.newImsiMax.getText(), 
									Messages.getString("NewObservationDialogEditor.chkImsiMax.ImsiMax"));
		if (errmsg.length() <= 0) {
			try {
				Integer propimsimax = new Integer(NewObservationDialog.stcproperties.imsimax);
				Integer iimsimax = new Integer(NewObservationDialog.newImsiMax.getText());
				if (iimsimax < 0) {
		    		errmsg = Messages.getString("NewObservationDialogEditor.chkImsiMax.ValueTooSmall");
				}
				if (iimsimax > propimsimax) {
    				NewObservationDialog.newImsiMax.setText(NewObservationDialog.stcproperties.imsimax);
			    	warnmsg = Messages.getString("NewObservationDialogEditor.chkImsiMax.ValueTooHigh");
				}
			} catch (NumberFormatException e) {
	          	return;
			} 
		}
	 	if (errmsg.length() <= 0) {
	 	} else {
			buildErrmsgs(errmsg);
			imsimaxLight = redLight;
			ti2Light = redLight;
			return;
	 	}
    	if (warnmsg.length() <= 0) {
    	} else {
    		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("newWarnSuppress")) {
		    	buildErrmsgs(warnmsg);
		    	ti2msgtyp = MESSAGE_TYPE_WARNING;
		    	imsimaxLight = yellowLight;
		    	return;
			}
    	}

	}
	
	/**
	 * Same flow for newMqiMax against stcproperties.mqimax; doTi2Edits calls it only when
	 * PABENT_FLAGS5_MQIDisp is set, and mqimaxLight is reset only here on entry.
	 */
	public void chkMqiMax() {
		
		String errmsg = "";
		String warnmsg = "";
		mqimaxLight = transparentLight;
		NewObservationDialog.newMqiMax.setText(NewObservationDialog.newMqiMax.getText().trim());
		if (NewObservationDialog.newMqiMax.getText().trim().length() <= 0) {
			NewObservationDialog.newMqiMax.setText(NewObservationDialog.stcproperties.mqimax);
 			return;
		}
		errmsg = chkNumeric(NewObservationDialog.newMqiMax.getText(), Messages.getString("NewObservationDialogEditor.chkMqiMax.MqiMax"));
		if (errmsg.length() <= 0) {
			try {
				Integer propmqimax = new Integer(NewObservationDialog.stcproperties.mqimax);
				Integer imqimax = new Integer(NewObservationDialog.newMqiMax.getText());
				if (imqimax < 0) {
		    		errmsg = Messages.getString("NewObservationDialogEditor.chkMqiMax.ValueTooSmall");
				}
				if (imqimax > propmqimax) {
					NewObservationDialog.newMqiMax.setText(NewObservationDialog.stcproperties.mqimax);
			    	warnmsg = Messages.getString("NewObservationDialogEditor.chkMqiMax.ValueTooHigh");
				}
			} catch (NumberFormatException e) {
	          	return;
			} 
		}
	 	if (errmsg.length() <= 0) {
	 	} else {
			buildErrmsgs(errmsg);
			mqimaxLight = redLight;
			ti2Light = redLight;
			return;
	 	}
    	if (warnmsg.length() <= 0) {
    	} else {
    		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("newWarnSuppress")) {
		    	buildErrmsgs(warnmsg);
		    	ti2msgtyp = MESSAGE_TYPE_WARNING;
		    	mqimaxLight = yellowLight;
		    	return;
			}
    	}

	}
	
	/**
	 * Checks the argument data set through chkLib, accepting a blank name; the returned text is
	 * empty on success and the chkLib message on failure.
	 */
	public String chkArgDsn() {

        String errmsg = "";

        argDsnValid = true;
		argdsnLight = transparentLight;
		String argDsn = NewObservationDialog.newArgDsn.getText().trim();
		if (argDsn.length() <= 0) {
			argDsnValid = true;
			return errmsg;
		}
		// The argdsn request type keeps chkLib from recording dirsLibsData and dirsLibsCommand, so
		// this name is only checked for syntax and qualified.
		String libval = chkLib(argDsn, "argdsn");
		if (libValid) {
			// On success the field shows the quoted, fully qualified, upper-case name chkLib
			// built, and the member name is upper-cased to match.
			NewObservationDialog.newArgDsn.setText(libval.toUpperCase());
			NewObservationDialog.newArgMem.setText(NewObservationDialog.newArgMem.getText().toUpperCase());
		} else {
			argDsnValid = false;
			// argdsnLight copies libsLight, which chkLib has set to red for every rejection.
			argdsnLight = libsLight;
			errmsg = ti2errmsg;
		}

		return errmsg;
	
	}

	/**
	 * Checks a data set name and returns it quoted and qualified; validity is reported through
	 * libValid, libsLight and ti2errmsg rather than the return value. A blank name is returned
	 * unchanged and counts as valid.
	 */
	public String chkLib(String lib, String reqtype) {

        String errmsg = "";

		libValid = true;
		libsLight = transparentLight;
		ti2errmsg = "";
		if (lib.length() <= 0) {
			libValid = true;
			return lib;
		}
		lib = lib.toUpperCase();
		// Rejects a double quote anywhere and a trailing or doubled period: "A.B." and "A..B"
		// fail. Single quotes are kept because they mark a name that needs no prefix.
		if (lib.indexOf("\"") >= 0) {
			libsLight = redLight;
			libValid = false;
			ti2errmsg = Messages.getString("NewObservationDialogEditor.chkLib.InvalidDsn");
			return lib;
		}
		if (lib.endsWith(".") || lib.indexOf("..") > 0) {
			libsLight = redLight;
			libValid = false;
			ti2errmsg = Messages.getString("NewObservationDialogEditor.chkLib.InvalidDsn");
			return lib;
		}
		// An unquoted name gets the credentialUid preference and a period in front, then quotes:
		// with uid USER1, my.load becomes 'USER1.MY.LOAD' with the quotes included. The uid is
		// added after upper-casing, so it keeps the case stored in the preference.
		if (!lib.startsWith("'")) {
			lib = "'" + CorePlugin.getDefault().getPreferenceStore().getString("credentialUid") + "." + lib;
		}
		if (!lib.endsWith("'")) {
			lib = lib + "'";
		}
		String wrklib = lib;
		wrklib = wrklib.replace("'", "").trim();
		// Only the qualifiers after the first are tested: each must be at most 8 characters and
		// pass chkIbmName, so A.PAYLOAD12 fails on length and A.1LOAD fails on its leading digit.
		StringTokenizer st = new StringTokenizer(wrklib, ".");
		String libext = st.nextToken();
		while (st.hasMoreTokens()) {
			libext = st.nextToken();
			if (libext.length() > 8) {
				libsLight = redLight;
				libValid = false;
				ti2errmsg = Messages.getString("NewObservationDialogEditor.chkLib.InvalidDsn");
				return lib;
			}
			errmsg = chkIbmName(libext, Messages.getString("NewObservationDialogEditor.chkLib.LibraryName"));
			if (errmsg.length() > 0) {
				libsLight = redLight;
				libValid = false;
				ti2errmsg = Messages.getString("NewObservationDialogEditor.chkLib.InvalidDsn");
				return lib;
			}
		}
		
		// Only the dirslibs request stages the name as dirsLibsData with the VALIDATE LOADLIBS
		// command; the argdsn request leaves both untouched.
		if (reqtype.equalsIgnoreCase("dirslibs")) {
			fileverified = false;
			dirsLibsData = lib;
			dirsLibsCommand = "VALIDATE LOADLIBS";
		}
		
		ti2errmsg = "";
		if (ti2errmsg.length() > 0) {
			libsLight = ti2Light;
			libValid = false;
			return lib;
		}
		// Reached for every accepted non-empty name, whatever the request type.
		zosvalidatedirslibs = true;
		return lib;
	
	}
	
	/**
	 * Gathers the per-entry results held in NewObservationDialog.libselements, whose isValid,
	 * libLight and libErrmsg were set elsewhere, into ti2Light, ti2msgtyp and ti2errmsg, then
	 * stages the whole list for validation when nothing is red.
	 */
	public void chkLibs() {
		
		boolean libsfilled = false;
		fileverified = false;
		for (int i = 0; i < NewObservationDialog.libselements.length; i++) {
			if (NewObservationDialog.libselements[i].newLibs.length() <= 0) {
				continue;
			}
			// Each invalid non-empty entry adds its libErrmsg. The first one decides ti2Light and
			// ti2msgtyp, and a later red entry still overrides a non-red one: a yellow entry
			// followed by a red one ends with ti2Light red and ti2msgtyp ERROR.
			if (!NewObservationDialog.libselements[i].isValid) {
				if (ti2errmsg.length() > 0) {
					ti2errmsg = ti2errmsg + ", ";
				}
				ti2errmsg = ti2errmsg + NewObservationDialog.libselements[i].libErrmsg;
 				if (ti2Light != redLight) {
 					if (NewObservationDialog.libselements[i].libLight == redLight) {
 						ti2Light = redLight;
 						ti2msgtyp = MESSAGE_TYPE_ERROR;
 					} else {
 						ti2Light = NewObservationDialog.libselements[i].libLight;
 						ti2msgtyp = MESSAGE_TYPE_WARNING;
 					}
 				}
			}
			// Invalid entries also count as filled, though the red case returns before the staging
			// below.
			libsfilled = true;
		}
		if (ti2Light == redLight) {
			return;
		}
		// A tab with an error has returned above, so filled libraries are always validated.
		if (libsfilled) {
			// A non-red warning light is replaced by green here, and the list built by
			// NewObservationDialog.buildLibsParm is staged for VALIDATE LOADLIBS.
			ti2Light = greenLight;
			dirsLibsData = NewObservationDialog.buildLibsParm();
			dirsLibsCommand = "VALIDATE LOADLIBS";
			zosvalidatedirslibs = true;
		}
		
		return;
	
	}
	
	/**
	 * Stages the directory list for validation; blank text leaves everything as it was apart from
	 * clearing fileverified.
	 */
	public void chkDirs() {

		fileverified = false;
		if (NewObservationDialog.newDirs.getText().trim().length() <= 0) {
			return;
		}
		// When the dataSource preference is local, in any case, the directories are accepted at
		// once and nothing is staged; otherwise ti2Light is left as it was and the trimmed text is
		// staged for VALIDATE HFSDIRS.
		if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").equalsIgnoreCase("local")) {
			ti2Light = greenLight;
			return;
		}
		dirsLibsData = NewObservationDialog.newDirs.getText().trim();
		dirsLibsCommand = "VALIDATE HFSDIRS";
		zosvalidatedirslibs = true;

		return;
	
	}
	
	public Integer getTi2Light() {
		return ti2Light;
	}
	
	/**
	 * Overrides ti2Light from outside this class; getObservationStatus reads whatever value was
	 * set last.
	 */
	public void setTi2Light(Integer ti2light) {
		ti2Light = ti2light;
	}
	
	/**
	 * Checks one step row with the step number first and reports through stepValid and ti3errmsg,
	 * not errmsgs. The other fields follow in a fixed order, each only while no error has been
	 * found, so the row gets one message and the edited field's own error takes precedence.
	 */
	public String chkTi3StepNbr(String stepnbr, String progname, String stepname, String procstep, Integer idx) {
	
		String errmsg = "";
		validJobStepInfo = true;
		stepValid = true;
   		ti3errmsg = "";
   		if (stepnbr.length() > 0) {
   			stepnbr = stepnbr.trim();
   			// On the first row (idx 0) a step number of "*" skips the integer test; on any other
   			// row "*" fails chkInteger.
   			if (idx == 0 && stepnbr.equals("*")) {
   				// Don't do anything
   			} else {
   				errmsg = chkStepNbr(stepnbr, progname, stepname, procstep);
   			}
		}
   		if (errmsg.length() <= 0 && progname.length() > 0) {
   			errmsg = chkProgName(stepnbr, progname, stepname);
		}
   		if (errmsg.length() <= 0 && stepname.length() > 0) {
   			errmsg = chkStepName(stepnbr, progname, stepname);
		}
   		if (errmsg.length() <= 0 && procstep.length() > 0) {
   			errmsg = chkProcStep(stepnbr, progname, stepname, procstep);
		}
   		if (errmsg.length() > 0) {
   			ti3errmsg = errmsg;
   			stepValid = false;
   		}
		// Returns the trimmed step number for the caller to write back.
		return stepnbr;
	
	}

	/**
	 * Same row check with the program name first: it is upper-cased and trimmed, checked, and then
	 * the step number (unless it is "*" on row 0), step name and procedure step follow until one
	 * fails. Returns the normalised program name.
	 */
	public String chkTi3ProgName(String stepnbr, String progname, String stepname, String procstep, Integer idx) {
	
		String errmsg = "";
		validJobStepInfo = true;
		stepValid = true;
   		ti3errmsg = "";
		
		if (progname.length() > 0) {
			progname = progname.toUpperCase();
			progname = progname.trim();
			errmsg = chkProgName(stepnbr, progname, stepname);
		}
		if (errmsg.length() <= 0 && stepnbr.length() > 0 && (idx != 0 || !stepnbr.equals("*"))) {
   			errmsg = chkStepNbr(stepnbr, progname, stepname, procstep);
		}
   		if (errmsg.length() <= 0 && stepname.length() > 0) {
   			errmsg = chkStepName(stepnbr, progname, stepname);
		}
   		if (errmsg.length() <= 0 && procstep.length() > 0) {
   			errmsg = chkProcStep(stepnbr, progname, stepname, procstep);
		}
		if (errmsg.length() > 0) {
   			ti3errmsg = errmsg;
   			stepValid = false;
   		}
		return progname;
	
	}

	/**
	 * Same row check led by the step name, which is upper-cased and trimmed before chkStepName;
	 * returns the normalised step name.
	 */
	public String chkTi3StepName(String stepnbr, String progname, String stepname, String procstep, Integer idx) {
	
		String errmsg = "";
		validJobStepInfo = true;
		stepValid = true;
   		ti3errmsg = "";
		if (stepname.length() > 0) {
			stepname = stepname.toUpperCase();
			stepname = stepname.trim();
   			errmsg = chkStepName(stepnbr, progname, stepname);
		}
   		if (errmsg.length() <= 0 && stepnbr.length() > 0 && (idx != 0 || !stepnbr.equals("*"))) {
	   		errmsg = chkStepNbr(stepnbr, progname, stepname, procstep);
		}
   		if (errmsg.length() <= 0 && progname.length() > 0) {
	   		errmsg = chkProgName(stepnbr, progname, stepname);
		}
   		if (errmsg.length() <= 0 && procstep.length() > 0) {
	   		errmsg = chkProcStep(stepnbr, progname, stepname, procstep);
		}
		if (errmsg.length() > 0) {
	   		ti3errmsg = errmsg;
	   		stepValid = false;
	   	}
		return stepname;
	
	}

	/**
	 * Same row check led by the procedure step, which is upper-cased and trimmed before
	 * chkProcStep; returns the normalised procedure step.
	 */
	public String chkTi3ProcStep(String stepnbr, String progname, String stepname, String procstep, Integer idx) {
	
		String errmsg = "";
		validJobStepInfo = true;
		stepValid = true;
   		ti3errmsg = "";
		if (procstep.length() > 0) {
			procstep = procstep.toUpperCase();
			procstep = procstep.trim();
   			errmsg = chkProcStep(stepnbr, progname, stepname, procstep);
		}
   		if (errmsg.length() <= 0 && stepnbr.length() > 0 && (idx != 0 || !stepnbr.equals("*"))) {
   			errmsg = chkStepNbr(stepnbr, progname, stepname, procstep);
		}
   		if (errmsg.length() <= 0 && progname.length() > 0) {
   			errmsg = chkProgName(stepnbr, progname, stepname);
		}
   		if (errmsg.length() <= 0 && stepname.length() > 0) {
   			errmsg = chkStepName(stepnbr, progname, stepname);
		}
   		if (errmsg.length() > 0) {
   			ti3errmsg = errmsg;
   			stepValid = false;
   		}
	return procstep;
	
	}

	/**
	 * Turns the row results into ti3Light and ti3errmsg: the first row with stepValid false makes
	 * the group red with a general message and stops the scan.
	 */
	public void chkSteps() {
		
		boolean stepfilled = false;

		int stepcnt = 0;
		for (int i = 0; i < NewObservationDialog.stepselements.length; i++) {
			if (!NewObservationDialog.stepselements[i].stepValid) {
				ti3Light = redLight;
	   			ti3errmsg = Messages.getString("NewObservationDialogEditor.chkSteps.InvalidStep");
 				return;
			}
	    	// A row counts as filled when it has a step number, program or step name; a procedure
	    	// step alone does not count.
	    	if (NewObservationDialog.stepselements[i].stepno.length() > 0
	    			|| NewObservationDialog.stepselements[i].program.length() > 0
	        		|| NewObservationDialog.stepselements[i].stepname.length() > 0) {
	    		stepfilled = true;
	    		stepcnt = stepcnt + 1;
	    	}
		}
		
		// Two or more filled rows are rejected when newJobName contains '%'.
		if (stepcnt > 1) {
			if (NewObservationDialog.newJobName.getText().indexOf("%") >= 0) {
		   		ti3errmsg = Messages.getString("NewObservationDialogEditor.chkSteps.MultJobSteps");
				ti3Light = redLight;
			}
		}
		
		// With no filled rows and no error ti3Light stays blank, as doTi3Edits left it.
		if (stepfilled
				&& ti3Light != redLight) {
			ti3Light = greenLight;
		}
  		return;
  			
	}
	
	public Integer getTi3Light() {
		return ti3Light;
	}
	
	/**
	 * Upper-cases and trims the prefix, then applies wildcard rules similar to chkJobName's and
	 * the chkIbmName character test to what remains.
	 */
	public void chkPrefix() {
		
		String errmsg = "";
		prefixValid = true;
		prefixLight = transparentLight;
		// The blank test runs on untrimmed text, so a prefix of spaces is trimmed to empty below
		// and then passes, because chkIbmName accepts an empty string.
		if (NewObservationDialog.newPrefix.getText().isEmpty()) {
			return;
		}
		NewObservationDialog.newPrefix.setText(NewObservationDialog.newPrefix.getText().toUpperCase());
		NewObservationDialog.newPrefix.setText(NewObservationDialog.newPrefix.getText().trim());
		String prefix = NewObservationDialog.newPrefix.getText();

		// "*" or "%" alone is rejected; any other prefix that starts with '*' or '%' is accepted
		// without further tests, so "*PAY" and "%PAY" pass as typed.
		if (prefix.equals("*") ||  prefix.equals("%")) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkPrefix.InvalidValue");
			buildErrmsgs(errmsg);
			prefixLight = redLight;
			prefixValid = false;
			return;
		}
		if (prefix.equals("*") || prefix.indexOf("*") == 0) {
			return;
		}
		if (prefix.equals("%") || prefix.indexOf("%") == 0) {
			return;
		}
		// Doubled or mixed wildcards fail, and this is the only rejection here that also turns
		// ti4Light red; the others mark prefixLight and add a message, which still makes
		// doTi4Edits return before its green step.
		if (prefix.indexOf("**") >= 0 || prefix.indexOf("%%") >= 0
		     || (prefix.indexOf("*") >= 0 && prefix.indexOf("%") >= 0)) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkPrefix.InvalidValue");
			buildErrmsgs(errmsg);
			ti4Light = redLight;
			prefixLight = redLight;
			prefixValid = false;
			return;
		}
		
		// Wildcards are removed before chkIbmName, so "PA*" is checked as "PA" and "P1%" as "P1".
		String wrkprefix1 = prefix.replace("*", "");
		String wrkprefix = wrkprefix1.replace("%", "");
		errmsg = chkIbmName(wrkprefix, Messages.getString("NewObservationDialogEditor.chkPrefix.Prefix"));
		if (errmsg.length() > 0) {
			buildErrmsgs(errmsg);
			prefixLight = redLight;
			prefixValid = false;
			return;
		}
		if (errmsg.length() > 0) {
			buildErrmsgs(errmsg);
			prefixLight = redLight;
			prefixValid = false;
		}
	}

	/**
	 * Reports green whenever newActive reads active, ignoring case, whatever the prefix checks
	 * found; otherwise it returns the light doTi4Edits left.
	 */
	public Integer getTi4Light() {
		if (NewObservationDialog.newActive.getText().equalsIgnoreCase("active")) {
			ti4Light = greenLight;
		}
		return ti4Light;
	}
	
	// Up to 16 comma-separated CICS transactions are accepted;
	// the count of values is shown in newCicsTranCount.
	
	public void chkCicsTran() {

		String errmsg = "";

		String cicstran = "";
		String cicslist = "";
		cicsTranLight = transparentLight;
		// The split happens before the blank test, and String.split drops trailing empty parts, so
		// "A,B," counts as two values.
		String[] cicstranarr = NewObservationDialog.newCicsTran.getText().trim().split(",");

		// A blank list becomes "*" with a count of 1 and returns without setting ti5Populated.
		if (NewObservationDialog.newCicsTran.getText().trim().length() <= 0) {
			NewObservationDialog.newCicsTran.setText("*");
			NewObservationDialog.newCicsTranCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") 
															+ "1");
			return;
		}
		
		// Values are trimmed, upper-cased only when the cicsTranUcase preference is on, and
		// rejoined without spaces: " a , b " becomes "a,b" or "A,B". The first value that fails
		// chkCicsImsName stops the loop, and on any error the field keeps its original text.
		if (cicstranarr.length <= 16) {
    			NewObservationDialog.newCicsTranCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") 
						+ df.format(cicstranarr.length));
				for (int i = 0; i < cicstranarr.length; i++) {
					cicstran = cicstranarr[i].trim();
		    		if (CorePlugin.getDefault().getPreferenceStore().getBoolean("cicsTranUcase")) {
		    			cicstran = cicstran.toUpperCase();
					}
					if (i > 0) {
						cicslist = cicslist + ",";
					}
					cicslist = cicslist + cicstran;
					errmsg = chkCicsImsName(cicstran, Messages.getString("NewObservationDialogEditor.chkCicsTran.CicsTran"));
					if (errmsg.length() > 0) {
						break;
					}
				}
		} else {
			errmsg = Messages.getString("NewObservationDialogEditor.chkCics.CicsTranTooMany");
		}
		if (errmsg.length() > 0) {
   			buildErrmsgs(errmsg);
  			cicsTranLight = redLight;
  			ti5Light = redLight;
  			return;
		}

		// Only a fully accepted list is written back and marks the group as populated.
		NewObservationDialog.newCicsTran.setText(cicslist);
		ti5Populated = true;
  		return;
	
	}
	
	/**
	 * Up to 8 comma-separated terminals, checked and rebuilt like chkCicsTran but never
	 * upper-cased. The count goes to newCicsTermCount.
	 */
	public void chkCicsTerm() {
		
		String errmsg = "";
		
		String cicsterm = "";
		String cicslist = "";
		cicsTermLight = transparentLight;
		// More than 8 parts give CicsTermTooMany and leave the count label as it was; an accepted
		// list such as " t1 , t2" is rewritten as "t1,t2".
		String[] cicstermarr = NewObservationDialog.newCicsTerm.getText().trim().split(",");
		
		if (NewObservationDialog.newCicsTerm.getText().trim().length() <= 0) {
			NewObservationDialog.newCicsTerm.setText("*");
			NewObservationDialog.newCicsTermCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") 
																		+ "1");
			return;
		}
		if (cicstermarr.length <= 8) {
			NewObservationDialog.newCicsTermCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") 
																		+ df.format(cicstermarr.length));
			for (int i = 0; i < cicstermarr.length; i++) {
				cicsterm = cicstermarr[i].trim();
				if (i > 0) {
					cicslist = cicslist + ",";
				}
				cicslist = cicslist + cicsterm;
				errmsg = chkCicsImsName(cicsterm, Messages.getString("NewObservationDialogEditor.chkCicsTerm.CicsTerm"));
				if (errmsg.length() > 0) {
					break;
				}
			}
		} else {
			errmsg = Messages.getString("NewObservationDialogEditor.chkCics.CicsTermTooMany");
		}
		if (errmsg.length() > 0) {
			buildErrmsgs(errmsg);
			cicsTermLight = redLight;
			ti5Light = redLight;
			return;
		}
		NewObservationDialog.newCicsTerm.setText(cicslist);
		ti5Populated = true;
		return;
	
	}
	
	/**
	 * Up to 8 comma-separated programs, always upper-cased. The count goes to
	 * newCicsProgCount.
	 */
	public void chkCicsProg() {
		
		String errmsg = "";
		
		String cicsprog = "";
		String cicslist = "";
		cicsProgLight = transparentLight;
		// Each part is trimmed and upper-cased before the name test, so " p1 ,p2 " becomes
		// "P1,P2"; more than 8 parts give CicsProgTooMany and leave the count label as it was.
		String[] cicsprogarr = NewObservationDialog.newCicsProg.getText().trim().split(",");
		
		if (NewObservationDialog.newCicsProg.getText().trim().length() <= 0) {
			NewObservationDialog.newCicsProg.setText("*");
			NewObservationDialog.newCicsProgCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") 
																			+ "1");
			return;
		}
		if (cicsprogarr.length <= 8) {
			NewObservationDialog.newCicsProgCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") 
																			+ df.format(cicsprogarr.length));
			for (int i = 0; i < cicsprogarr.length; i++) {
				cicsprog = cicsprogarr[i].trim().toUpperCase();
				if (i > 0) {
					cicslist = cicslist + ",";
				}
				cicslist = cicslist + cicsprog;
				errmsg = chkCicsImsName(cicsprog, Messages.getString("NewObservationDialogEditor.chkCicsTerm.CicsProg"));
				if (errmsg.length() > 0) {
					break;
				}
			}
		} else {
			errmsg = Messages.getString("NewObservationDialogEditor.chkCics.CicsProgTooMany");
		}
		if (errmsg.length() > 0) {
			buildErrmsgs(errmsg);
			cicsProgLight = redLight;
			ti5Light = redLight;
			return;
		}
		NewObservationDialog.newCicsProg.setText(cicslist);
		ti5Populated = true;
		return;
	
	}

	/**
	 * Blank is accepted and leaves ti5Populated alone; "*" is accepted as is; any other value is
	 * upper-cased and must pass chkCicsImsName.
	 */
	public void chkImsTran() {
		
		String errmsg = "";
		imstranLight = transparentLight;
		if (NewObservationDialog.newImsTran.getText().trim().isEmpty()) {
			return;
		}
		NewObservationDialog.newImsTran.setText(NewObservationDialog.newImsTran.getText().trim().toUpperCase());
		if (!NewObservationDialog.newImsTran.getText().equals("*")) {
			errmsg = chkCicsImsName(NewObservationDialog.newImsTran.getText(), 
									Messages.getString("NewObservationDialogEditor.chkImsTran.ImsTran"));
		}
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			imstranLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Same as chkImsTran, but the program name must pass the stricter chkIbmName test, so "PGM-1"
	 * fails here even though chkCicsImsName would accept it.
	 */
	public void chkImsProgram() {
		
		String errmsg = "";
		imsprogramLight = transparentLight;
		if (NewObservationDialog.newImsProgram.getText().trim().isEmpty()) {
			return;
		}
		NewObservationDialog.newImsProgram.setText(NewObservationDialog.newImsProgram.getText().trim().toUpperCase());
		if (!NewObservationDialog.newImsProgram.getText().equals("*")) {
			errmsg = chkIbmName(NewObservationDialog.newImsProgram.getText(), 
								Messages.getString("NewObservationDialogEditor.chkImsProgram.ImsProgram"));
		}
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			imsprogramLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Same pattern as chkImsTran for newImsUserid, using chkCicsImsName.
	 */
	public void chkImsUserid() {
		
		String errmsg = "";
		imsuseridLight = transparentLight;
		if (NewObservationDialog.newImsUserid.getText().trim().isEmpty()) {
			return;
		}
		NewObservationDialog.newImsUserid.setText(NewObservationDialog.newImsUserid.getText().trim().toUpperCase());
		if (!NewObservationDialog.newImsUserid.getText().equals("*")) {
			errmsg = chkCicsImsName(NewObservationDialog.newImsUserid.getText(), 
									Messages.getString("NewObservationDialogEditor.chkImsUserid.ImsUserid"));
		}
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			imsuseridLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Required on the isMass route when newImsSubsystemRadio is selected: blank gives the Missing
	 * message, otherwise chkCicsImsName applies. Success does not set ti5Populated;
	 * chkImsActiveJobs decides the green light for this route.
	 */
	public void chkImsSubsystem() {
		
		String errmsg = "";
		imssubsystemLight = transparentLight;
		NewObservationDialog.newImsSubsystem.setText(NewObservationDialog.newImsSubsystem.getText().trim().toUpperCase());
		if (NewObservationDialog.newImsSubsystem.getText().trim().isEmpty()) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkImsSubsystem.Missing");
		}
		if (errmsg.length() <= 0) {
			errmsg = chkCicsImsName(NewObservationDialog.newImsSubsystem.getText(), 
									Messages.getString("NewObservationDialogEditor.chkImsSubsystem.ImsSubsystem"));
		}
		if (errmsg.length() > 0) {
			buildErrmsgs(errmsg);
			imssubsystemLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Used instead of chkImsSubsystem when newImsSubsystemRadio is not selected, with the same
	 * rules for newImsplexGroup.
	 */
	public void chkImsplexGroup() {
		
		String errmsg = "";
		imsplexgroupLight = transparentLight;
		NewObservationDialog.newImsplexGroup.setText(NewObservationDialog.newImsplexGroup.getText().trim().toUpperCase());
		if (NewObservationDialog.newImsplexGroup.getText().trim().isEmpty()) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkImsplexGroup.Missing");
		}
		if (errmsg.length() <= 0) {
			errmsg = chkCicsImsName(NewObservationDialog.newImsplexGroup.getText(), 
						   Messages.getString("NewObservationDialogEditor.chkImsplexGroup.ImsplexGroup"));
		}
		if (errmsg.length() > 0) {
			buildErrmsgs(errmsg);
			imsplexgroupLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Required on the isMass route; reuses the chkImsTran message keys for its missing and name
	 * messages.
	 */
	public void chkImsMassTran() {
		
		String errmsg = "";
		imsmasstranLight = transparentLight;
		NewObservationDialog.newImsMassTran.setText(NewObservationDialog.newImsMassTran.getText().trim().toUpperCase());
		if (NewObservationDialog.newImsMassTran.getText().trim().isEmpty()) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkImsTran.Missing");
		}
		if (errmsg.length() <= 0) {
			errmsg = chkCicsImsName(NewObservationDialog.newImsMassTran.getText(), 
									Messages.getString("NewObservationDialogEditor.chkImsTran.ImsTran"));
		}
		if (errmsg.length() > 0) {
			buildErrmsgs(errmsg);
			imsmasstranLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Requires that an active-job list be present and that at least one job in it be selected
	 * before the isMass route can turn green.
	 */
	public void chkImsActiveJobs() {
		
		String errmsg = "";
		// When imsJobResults is null, the error appears only when newImsSubsystem and
		// newImsMassTran are both filled, so the plex group route with a blank subsystem reports
		// nothing here.
		if (NewObservationDialog.imsJobResults == null) {
			if (!NewObservationDialog.newImsSubsystem.getText().trim().isEmpty()
					& !NewObservationDialog.newImsMassTran.getText().trim().isEmpty()) {
	  			errmsg = Messages.getString("NewObservationDialogEditor.chkImsActiveJobs.GetIMSActiveJobs");
	  			buildErrmsgs(errmsg);
				ti5Light = redLight;
			}
		} else {
			// A non-empty result list with imsActiveJobCount of 0 is rejected; any selection sets
			// ti5Populated and green directly; an empty list with no selection reports nothing and
			// leaves the light as it was.
			if ((NewObservationDialog.imsJobResults.size() > 0)
					& NewObservationDialog.imsActiveJobCount <= 0) {
				errmsg = Messages.getString("NewObservationDialogEditor.chkImsActiveJobs.NonSelected");
	  			buildErrmsgs(errmsg);
				ti5Light = redLight;
			} else if (NewObservationDialog.imsActiveJobCount > 0) {
				ti5Populated = true;
				ti5Light = greenLight;
			}
		}
			
		return;
	
	}
	

	/**
	 * Required when newDb2Radio is selected: the field is trimmed and upper-cased, blank gives the
	 * Missing message, and otherwise chkCicsImsName must accept it. doTi5Edits runs chkDb2Schema
	 * and chkDb2Name only after this passes.
	 */
	public void chkDb2Subsystem() {
		
		String errmsg = "";
		db2subsystemLight = transparentLight;
		NewObservationDialog.newDb2Subsystem.setText(NewObservationDialog.newDb2Subsystem.getText().trim().toUpperCase());
		if (NewObservationDialog.newDb2Subsystem.getText().trim().isEmpty()) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkDb2Subsystem.Missing");
		}
		if (errmsg.length() <= 0) {
			errmsg = chkCicsImsName(NewObservationDialog.newDb2Subsystem.getText(), 
					Messages.getString("NewObservationDialogEditor.chkDb2Subsystem.Db2Subsystem"));
		}
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			db2subsystemLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Same rules as chkDb2Subsystem for newDb2Schema.
	 */
	public void chkDb2Schema() {
		
		String errmsg = "";
		db2schemaLight = transparentLight;
		NewObservationDialog.newDb2Schema.setText(NewObservationDialog.newDb2Schema.getText().trim().toUpperCase());
		if (NewObservationDialog.newDb2Schema.getText().trim().isEmpty()) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkDb2Schema.Missing");
		}
		if (errmsg.length() <= 0) {
			errmsg = chkCicsImsName(NewObservationDialog.newDb2Schema.getText(), 
									Messages.getString("NewObservationDialogEditor.chkDb2Schema.Db2Schema"));
		}
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			db2schemaLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Same rules as chkDb2Subsystem for newDb2Name.
	 */
	public void chkDb2Name() {
		
		String errmsg = "";
		db2nameLight = transparentLight;
		NewObservationDialog.newDb2Name.setText(NewObservationDialog.newDb2Name.getText().trim().toUpperCase());
		if (NewObservationDialog.newDb2Name.getText().trim().isEmpty()) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkDb2Name.Missing");
		}
		if (errmsg.length() <= 0) {
			errmsg = chkCicsImsName(NewObservationDialog.newDb2Name.getText(), 
									Messages.getString("NewObservationDialogEditor.chkDb2Name.Db2Name"));
		}
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			db2nameLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Accepts letters, digits, a fixed set of punctuation that includes '*', '%', ',' and the
	 * double quote, and two characters written as Unicode escapes; the first other character
	 * returns the Invalid message with varname appended. An empty value passes.
	 */
	private String chkCicsImsName(String val, String varname) {
		
		String errmsg = "";
	    char[] chars = val.toCharArray();
	 
	    for(int x = 0 ; x < chars.length ; x++) {
	      char c = chars[x];
	      if ((c >= 'a' && c <= 'z') 
	    		  || (c >= 'A' && c <= 'Z') 
	    		  || (c >= '0' && c <= '9')
	    		  || c == '*'
	    		  || c == '\u00d8'
	    		  || c == '.'
	    		  || c == '<'
	    		  || c == '|'
	    		  || c == '&'
	    		  || c == '!'
	    		  || c == '$'
	    		  || c == ';'
	    		  || c == '\u00ac'
	    		  || c == '-'
	    		  || c == '/'
	    		  || c == ','
	    		  || c == '%'
	    		  || c == '_'
	    		  || c == '>'
	    		  || c == '?'
	    		  || c == ':'
	    		  || c == '#'
	    		  || c == '@'
	    		  || c == '='
	    		  || c == '"'	    		 
	    	) {
	    		  
	      } else {
	    	  errmsg = Messages.getString("NewObservationDialogEditor.chkCicsImsName.Invalid") + varname;
	    	  return errmsg;
	      }
	    }

		return errmsg;
	
	}
	
	public void chkDb2CorrId() {
		
		String errmsg = "";
		db2corridLight = transparentLight;
		// DB2 Correlation Id
		String db2corrid = NewObservationDialog.newDb2CorrId.getText().trim();
	    
		// One pass of replace collapses each non-overlapping "**" pair, so "**ABC" becomes "*ABC"
		// and passes, while "***ABC" becomes "**ABC" and fails the start test.
		db2corrid = db2corrid.replace("**", "*");
		if ((db2corrid.startsWith("**")) 
				|| (db2corrid.endsWith("**"))) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkDdf.InvalidStartEnd");
		}
		
		// A blank value becomes "*" unless newDb2CorrIdIsNull is selected, in which case it stays
		// blank; both cases count as populated.
		if (db2corrid.length() <= 0 && !NewObservationDialog.newDb2CorrIdIsNull.getSelection()) {
			db2corrid = "*";
		}
		NewObservationDialog.newDb2CorrId.setText(db2corrid);

		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			db2corridLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	public void chkDb2EndUserId() {
		
		String errmsg = "";
		db2enduseridLight = transparentLight;
		// DB2 End User Id
		String db2enduserid = NewObservationDialog.newDb2EndUserId.getText().trim();
	    
		// Same collapse and start/end rule as chkDb2CorrId; newDb2EndUserIdIsNull keeps a blank
		// value blank instead of "*".
		db2enduserid = db2enduserid.replace("**", "*");
		if ((db2enduserid.startsWith("**")) 
				|| (db2enduserid.endsWith("**"))) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkDdf.InvalidStartEnd");
		}

		if (db2enduserid.length() <= 0 && !NewObservationDialog.newDb2EndUserIdIsNull.getSelection()) {
			db2enduserid = "*";
		}
		NewObservationDialog.newDb2EndUserId.setText(db2enduserid);

		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			db2enduseridLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	public void chkDb2WkstnId() {
		
		String errmsg = "";
		db2wkstnidLight = transparentLight;
		// DB2 Workstation Id
		String db2wkstnid = NewObservationDialog.newDb2WkstnId.getText().trim();
	    
		// Same collapse and start/end rule as chkDb2CorrId; newDb2WkstnIdIsNull keeps a blank
		// value blank instead of "*".
		db2wkstnid = db2wkstnid.replace("**", "*");
		if ((db2wkstnid.startsWith("**")) 
				|| (db2wkstnid.endsWith("**"))) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkDdf.InvalidStartEnd");
		}

		if (db2wkstnid.length() <= 0 && !NewObservationDialog.newDb2WkstnIdIsNull.getSelection()) {
			db2wkstnid = "*";
		}
		NewObservationDialog.newDb2WkstnId.setText(db2wkstnid);

		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			db2wkstnidLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	public void chkWasReq() {
		
		String errmsg = "";
		wasReqLight = transparentLight;
		// WAS Request
		String wasReq = NewObservationDialog.newWasReq.getText().trim();
		// A blank request becomes "*" after the collapse, and that value passes the test below.
		wasReq = wasReq.replace("**", "*");

		if (wasReq.length() <= 0) {
			wasReq = "*";
		}
		NewObservationDialog.newWasReq.setText(wasReq);

		// The first '*' must be the last character: "ORDERS*" passes, "*ORDERS" and "OR*DERS"
		// fail. A space anywhere replaces that message with the format message.
		if (wasReq.indexOf("*") >= 0 && wasReq.indexOf("*") != (wasReq.length() - 1)) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkWasReq.AsteriskLocation");
		}
		
		if (wasReq.contains(" ")) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkWasReq.InvalidReqNameFormat");
		}
		
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			wasReqLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Same rules as chkWasReq for newWasApp: "**" collapsed, blank becomes "*", '*' only at the
	 * end, and no spaces.
	 */
	public void chkWasApp() {
		
		String errmsg = "";
		wasAppLight = transparentLight;
		// WAS Application
		String wasApp = NewObservationDialog.newWasApp.getText().trim();
		wasApp = wasApp.replace("**", "*");

		if (wasApp.length() <= 0) {
			wasApp = "*";
		}
		NewObservationDialog.newWasApp.setText(wasApp);

		if (wasApp.indexOf("*") >= 0 && wasApp.indexOf("*") != (wasApp.length() - 1)) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkWasApp.AsteriskLocation");
		}
		
		if (wasApp.contains(" ")) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkWasApp.InvalidAppNameFormat");
		}
		
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			wasAppLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Requires one of the address, host or job radios; otherwise it adds the InvalidType message
	 * and turns the originator type and ti5 lights red.
	 */
	public void chkWasOrigType() {
		
		String errmsg = "";
		wasOrigTypeLight = transparentLight;
		if (!NewObservationDialog.newWasOrigIpadr.getSelection() 
				& !NewObservationDialog.newWasOrigHost.getSelection() 
				& !NewObservationDialog.newWasOrigJob.getSelection() ) {
	  		errmsg = Messages.getString("NewObservationDialogEditor.chkWasOrigType.InvalidType");
	  		buildErrmsgs(errmsg);
	  		wasOrigTypeLight = redLight;
	  		ti5Light = redLight;
		}
 		return;
	}
	
	/**
	 * Normalises the originator and checks it by the selected type: address, host name or job
	 * name. The first failing test supplies the message, and only an accepted value marks the
	 * group populated.
	 */
	public void chkWasOrig() {
		
		String errmsg = "";
		boolean validIP = true;
		wasOrigLight = transparentLight;
		wasOrigTypeLight = transparentLight;
		// WAS Originator
		String wasOrig = NewObservationDialog.newWasOrig.getText().trim();
		wasOrig = wasOrig.replace("**", "*");

		if (wasOrig.length() <= 0) {
			wasOrig = "*";
		}
		NewObservationDialog.newWasOrig.setText(wasOrig);

		
		// "*" or blank, rewritten as "*", accepts every originator and skips the type test.
		if (wasOrig.equals("*")) {
			ti5Populated = true;
			return;
		}
	  		
		chkWasOrigType();

		// If several type radios are selected the last test wins, so job beats host and host beats
		// address; with none selected chkWasOrigType has already reported the error and the switch
		// matches no case.
		int getSelection = 0;
		
		if (NewObservationDialog.newWasOrigIpadr.getSelection()) {
			getSelection = 1;
		}
		if (NewObservationDialog.newWasOrigHost.getSelection()) {
			getSelection = 2;
		}
		if (NewObservationDialog.newWasOrigJob.getSelection()) {
			getSelection = 3;
		}
		switch(getSelection) {
			case 1:
				errmsg = chkWildCard(wasOrig, Messages.getString("NewObservationDialogEditor.chkWasOrig.AsteriskLocation"));
				if (errmsg.length() <= 0) {
		    		validIP = ipv.validateIP(wasOrig);
		    		if (!validIP) {
			    		errmsg = Messages.getString("NewObservationDialogEditor.chkWasOrig.InvalidIpAddrFormat");
		    		}
				}
				break;
			case 2:
				errmsg = chkWildCard(wasOrig, Messages.getString("NewObservationDialogEditor.chkWasOrig.AsteriskLocation"));
				if (errmsg.length() <= 0) {
					// Host names are told apart from numeric forms by splitting on '.' and ':':
					// one part, such as "host1", uses the short host pattern; a last part of
					// letters only, as in "a.b.cc", uses the long host pattern; anything else,
					// such as "a.b.9", goes to IPValidator.
					String[] wasOrigArray = wasOrig.split("[.:]");
					if(wasOrigArray.length == 1) {
						errmsg = chkString(wasOrig, Messages.getString("NewObservationDialogEditor.chkWasOrig.InvalidHostNameFormat"), "wasShortHostName");	
					} else if(wasOrigArray[(wasOrigArray.length - 1)].matches("[a-zA-Z]*")) {
						errmsg = chkString(wasOrig, Messages.getString("NewObservationDialogEditor.chkWasOrig.InvalidHostNameFormat"), "wasLongHostName");	
					} else {
						validIP = ipv.validateIP(wasOrig);
						if (!validIP) {
				    		errmsg = Messages.getString("NewObservationDialogEditor.chkWasOrig.InvalidIpAddrFormat");
						}
					}
				}
				break;
			case 3:
				// The field is upper-cased first; a value longer than 8 characters, counting any
				// '*', is rejected, and a shorter one may hold only a trailing '*' plus letters,
				// digits, '$', '#' and '@'.
				NewObservationDialog.newWasOrig.setText(wasOrig.toUpperCase());
				if (wasOrig.length() > 8 ) {
					wasOrig = wasOrig.toUpperCase();
					errmsg = Messages.getString("NewObservationDialogEditor.chkWasOrig.InvalidJobNameSize");
				} else {
					errmsg = chkWildCard(wasOrig, Messages.getString("NewObservationDialogEditor.chkWasOrig.AsteriskLocation"));
					if (errmsg.length() <= 0) {
						errmsg = chkString(wasOrig, Messages.getString("NewObservationDialogEditor.chkWasOrig.InvalidJobNameFormat"), "alphaNational");
					}
				}					
				break;
		}
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			wasOrigLight = redLight;
			ti5Light = redLight;
		}
	  		
		return;

	}
	
	public void chkWasFex() {
		
		String errmsg = "";
		wasFexLight = transparentLight;
		// WAS File Extension
		String wasFex = NewObservationDialog.newWasFex.getText().trim();


		if (wasFex.length() > 0) {
			// Extensions are separated by one or more spaces; each may hold letters, digits and
			// periods and must start with '.', so ".jsp .html" passes, "jsp" gives
			// MissingStartingPeriod and ".j-s" the name message. The first failure stops the loop,
			// and a blank field is accepted.
			String[] fileExtensionsArray = wasFex.trim().split(" +");
			for (int i = 0; i < fileExtensionsArray.length; i++) {
				errmsg = chkString(fileExtensionsArray[i], Messages.getString("NewObservationDialogEditor.chkWasFex.InvalidExtensionName"), "wasFEXName");
				if (errmsg.length() <= 0) {
					if (!fileExtensionsArray[i].startsWith(".")) {
						errmsg = Messages.getString("NewObservationDialogEditor.chkWasFex.MissingStartingPeriod");
						break;
					}
				} else {
					break;
				}
			}
		}

		
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			wasFexLight = redLight;
			ti5Light = redLight;
			}
		return;
	
	}

	public void chkWlpReq() {
		
		String errmsg = "";
		wlpReqLight = transparentLight;
		// WLP Request
		String wlpReq = NewObservationDialog.newWlpReq.getText().trim();
		// Same rules as chkWasReq for newWlpReq: "**" collapsed, blank becomes "*", '*' only at
		// the end, and no spaces.
		wlpReq = wlpReq.replace("**", "*");

		if (wlpReq.length() <= 0) {
			wlpReq = "*";
		}
		NewObservationDialog.newWlpReq.setText(wlpReq);

		if (wlpReq.indexOf("*") >= 0 && wlpReq.indexOf("*") != (wlpReq.length() - 1)) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkWlpReq.AsteriskLocation");
		}
		
		if (wlpReq.contains(" ")) {
    		errmsg = Messages.getString("NewObservationDialogEditor.chkWlpReq.InvalidReqNameFormat");
		}
		
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			wlpReqLight = redLight;
			ti5Light = redLight;
		}
		return;
	
	}
	
	/**
	 * Requires the address or host radio; the job-name type is not offered for this originator.
	 */
	public void chkWlpOrigType() {
		
		String errmsg = "";
		wlpOrigTypeLight = transparentLight;
		if (!NewObservationDialog.newWlpOrigIpadr.getSelection() 
				& !NewObservationDialog.newWlpOrigHost.getSelection() ) {
	  		errmsg = Messages.getString("NewObservationDialogEditor.chkWlpOrigType.InvalidType");
	  		buildErrmsgs(errmsg);
	  		wlpOrigTypeLight = redLight;
	  		ti5Light = redLight;
		}
 		return;
	}
	
	/**
	 * Same flow as chkWasOrig without the job-name type: "*" or blank is accepted, host beats
	 * address when both are selected, and the host branch picks the short host, long host or
	 * address test by the same split.
	 */
	public void chkWlpOrig() {
		
		String errmsg = "";
		boolean validIP = true;
		wlpOrigLight = transparentLight;
		wlpOrigTypeLight = transparentLight;
		// WLP Originator
		String wlpOrig = NewObservationDialog.newWlpOrig.getText().trim();
		wlpOrig = wlpOrig.replace("**", "*");

		if (wlpOrig.length() <= 0) {
			wlpOrig = "*";
		}
		NewObservationDialog.newWlpOrig.setText(wlpOrig);

		
		if (wlpOrig.equals("*")) {
			ti5Populated = true;
			return;
		}
	  		
		chkWlpOrigType();

		int getSelection = 0;
		
		if (NewObservationDialog.newWlpOrigIpadr.getSelection()) {
			getSelection = 1;
		}
		if (NewObservationDialog.newWlpOrigHost.getSelection()) {
			getSelection = 2;
		}
		switch(getSelection) {
			case 1:
				errmsg = chkWildCard(wlpOrig, Messages.getString("NewObservationDialogEditor.chkWlpOrig.AsteriskLocation"));
				if (errmsg.length() <= 0) {
		    		validIP = ipv.validateIP(wlpOrig);
		    		if (!validIP) {
			    		errmsg = Messages.getString("NewObservationDialogEditor.chkWlpOrig.InvalidIpAddrFormat");
		    		}
				}
				break;
			case 2:
				errmsg = chkWildCard(wlpOrig, Messages.getString("NewObservationDialogEditor.chkWlpOrig.AsteriskLocation"));
				if (errmsg.length() <= 0) {
					String[] wlpOrigArray = wlpOrig.split("[.:]");
					if(wlpOrigArray.length == 1) {
						errmsg = chkString(wlpOrig, Messages.getString("NewObservationDialogEditor.chkWlpOrig.InvalidHostNameFormat"), "wasShortHostName");	
					} else if(wlpOrigArray[(wlpOrigArray.length - 1)].matches("[a-zA-Z]*")) {
						errmsg = chkString(wlpOrig, Messages.getString("NewObservationDialogEditor.chkWlpOrig.InvalidHostNameFormat"), "wasLongHostName");	
					} else {
						validIP = ipv.validateIP(wlpOrig);
						if (!validIP) {
				    		errmsg = Messages.getString("NewObservationDialogEditor.chkWlpOrig.InvalidIpAddrFormat");
						}
					}
				}
				break;
		}
		if (errmsg.length() <= 0) {
			ti5Populated = true;
		} else {
			buildErrmsgs(errmsg);
			wlpOrigLight = redLight;
			ti5Light = redLight;
		}
		return;

	}

	/**
	 * Turns a non-red ti5Light green once ti5Populated is set, except on the isMass newImsRadio
	 * route, where only chkImsActiveJobs sets green.
	 */
	public Integer getTi5Light() {
		if (ti5Light != redLight) {
			if (ti5Populated) {
				if (NewObservationDialog.isMass) {
					if (!NewObservationDialog.newImsRadio.getSelection()) {
						ti5Light = greenLight;
					}
				} else {
					ti5Light = greenLight;
				}
			}
		}
		return ti5Light;
	}
	
	/**
	 * Parses the entered schedule date and requires it to lie after the current time and at most
	 * 365 whole days ahead; failures mark schdDateLight and ti7Light red.
	 */
	public void chkSchdDate() {

		String errmsg = "";
		schdDateValid = true;
		schdDateLight = transparentLight;
		Date dschdDate = new Date();
		// An entry still equal to initSchdDate is skipped unless addSchedDate is set.
		if (NewObservationDialog.newSchdDate.getText().equals(NewObservationDialog.initSchdDate)
				& !NewObservationDialog.addSchedDate) {
			return;
		}
		try {
			// Leniency is turned off so a malformed date fails the parse rather than being rolled
			// over.
			constants.yyyymmddhhmm2.setLenient(false);
			dschdDate = constants.yyyymmddhhmm2.parse(NewObservationDialog.newSchdDate.getText());
		} catch (ParseException e) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkSchdDate.InvalidDateTime");
		} 
      	if (errmsg.length() == 0) {
      		try {
      			Calendar currDate = Calendar.getInstance();
      			// The current time is formatted and parsed with the same format so both sides have
      			// the same precision; a date equal to that truncated time gives a difference of 0
      			// and counts as past.
      			String scurrDate = constants.yyyymmddhhmm2.format(new Date());
      			Date dcurrDate = constants.yyyymmddhhmm2.parse(scurrDate);
      			currDate.setTime(dcurrDate);
      			Calendar schdDate = Calendar.getInstance();
      			schdDate.setTime(dschdDate);
      			long diffMillis = schdDate.getTimeInMillis() - currDate.getTimeInMillis();
      			if (diffMillis <= 0) {
      				errmsg = Messages.getString("NewObservationDialogEditor.chkSchdDate.DateInPast");
   				}
   				if (errmsg.length() <= 0) {
   					// Whole days by integer division: 365 days and 23 hours gives 365 and passes,
   					// 366 days gives 366 and fails.
   					long diffDays = diffMillis / (24 * 60 * 60 * 1000);
   					if (diffDays > 365) {
	   					errmsg = Messages.getString("NewObservationDialogEditor.chkSchdDate.DateInFuture");
   					}
   				}
   			} catch (ParseException ex) {
   				System.out.println("chkSchdDate: Error Parsing Date " + ex);
   			}
   		}
 	  	if (errmsg.length() > 0) {
   			buildErrmsgs(errmsg);
  			schdDateLight = redLight;
 			ti7Light = redLight;
 			schdDateValid = false;
   			return;
   		}

	}
	
	/**
	 * Tests each schedule entry flagged by getAddtosched against the current time, both reduced to
	 * the format's precision; any entry at or before that time sets the single Invalid message and
	 * turns ti7Light red.
	 */
	public void chkSchdDates() {

		String errmsg = "";
		Date dschdDate = new Date();
		Calendar currDate = Calendar.getInstance();
		constants.yyyymmddhhmm2.setLenient(false);
		String scurrDate = constants.yyyymmddhhmm2.format(new Date());
		try {
			Date dcurrDate = constants.yyyymmddhhmm2.parse(scurrDate);
			currDate.setTime(dcurrDate);
		} catch (ParseException ex) {
			System.out.println("chkSchdDates: Error Parsing current Date " + ex);
		}
		for (int i = 0; i < NewObservationDialog.schedresults.size(); i++) {
			if (!((ScheduleItem) NewObservationDialog.schedresults.get(i)).getAddtosched()) {
				continue;
			}
			Calendar schdDate = Calendar.getInstance();
			try {
				String tmpdate = constants.yyyymmddhhmm2.format(((ScheduleItem) NewObservationDialog.schedresults.get(i)).getDatetime());
				dschdDate = constants.yyyymmddhhmm2.parse(tmpdate);
				schdDate.setTime(dschdDate);
				long diffMillis = schdDate.getTimeInMillis() - currDate.getTimeInMillis();
				if (diffMillis <= 0) {
					errmsg = Messages.getString("NewObservationDialogEditor.chkSchdDates.Invalid");
	    		}
			} catch (ParseException ex) {
				System.out.println("chkSchdDates: Error Parsing Date " + ex);
			}
		}
 	  	if (errmsg.length() > 0) {
   			buildErrmsgs(errmsg);
 			ti7Light = redLight;
   			return;
   		}

	}
	
	/**
	 * Blank or "0" repeats are accepted; otherwise the value must parse as a non-negative integer
	 * and, added to the flagged schedule entries, stay within the total below.
	 */
	public void chkRepeatTimes() {
		
		String errmsg = "";
		repeatTimesValid = true;
		repeatTimesLight = transparentLight;
		NewObservationDialog.newRepeatTimes.setText(NewObservationDialog.newRepeatTimes.getText().trim());
		if (NewObservationDialog.newRepeatTimes.getText().isEmpty()
				| NewObservationDialog.newRepeatTimes.getText().equals("0")) {
			return;
		}
	    
		int ival = 0;
      	try {
      		ival = new Integer(NewObservationDialog.newRepeatTimes.getText());
      	} catch (NumberFormatException e) {
      		errmsg = Messages.getString("NewObservationDialogEditor.chkRepeatTimes.NotNumeric");
      	}  
      	if (errmsg.length() <= 0) {
          	if (ival < 0) {
      			errmsg = Messages.getString("NewObservationDialogEditor.chkRepeatTimes.ValueTooSmall");
          	}
      	}
      	// Repeats plus flagged entries may total at most 105: 100 repeats with 6 flagged entries
      	// gives 106 and is rejected with 106 appended to the message. The count uses a local
      	// variable, so the addtoschedcnt field is not changed here.
      	if (errmsg.length() <= 0) {
   			int addtoschedcnt = 0;
   			for (int i = 0; i < NewObservationDialog.schedresults.size(); i++) {
   				if (((ScheduleItem) NewObservationDialog.schedresults.get(i)).getAddtosched()) {
   					addtoschedcnt = addtoschedcnt + 1;
   				}
   			}
   			int totitems = ival + addtoschedcnt;
   			if (totitems > 105) {
   				errmsg = Messages.getString("NewObservationDialogEditor.chkRepeatTimes.TooManyDates") + totitems;
   			}
      	}
   		if (errmsg.length() > 0) {
   			buildErrmsgs(errmsg);
  			repeatTimesLight = redLight;
 			ti7Light = redLight;
 			repeatTimesValid = false;
   			return;
   		}

	}

	/**
	 * A blank or "0" interval is accepted only when the repeat count is also blank or "0"; with
	 * repeats set it gives the Missing message, and any other interval must parse as a
	 * non-negative integer.
	 */
	public void chkAfter() {
		
		String errmsg = "";
		repeatIntervalValid = true;
		repeatIntervalLight = transparentLight;
		NewObservationDialog.newRepeatInterval.setText(NewObservationDialog.newRepeatInterval.getText().trim());
		if (NewObservationDialog.newRepeatInterval.getText().isEmpty()
				| NewObservationDialog.newRepeatInterval.getText().equals("0")) {
			if (NewObservationDialog.newRepeatTimes.getText().isEmpty()
					| NewObservationDialog.newRepeatTimes.getText().equals("0")) {
				return;
			} else {
	    		errmsg = Messages.getString("NewObservationDialogEditor.chkAfter.Missing");
			}
		}
	    
		int ival = 0;
		if (errmsg.length() <= 0) {
	      	try {
	      		ival = new Integer(NewObservationDialog.newRepeatInterval.getText());
	      	} catch (NumberFormatException e) {
	      		errmsg = Messages.getString("NewObservationDialogEditor.chkAfter.ValueNotNumeric");
	      	}  
		}
		if (errmsg.length() <= 0) {
	      	if (ival < 0) {
	      		errmsg = Messages.getString("NewObservationDialogEditor.chkAfter.ValueTooSmall");
	      	}
		}
   		if (errmsg.length() > 0) {
   			buildErrmsgs(errmsg);
  			repeatIntervalLight = redLight;
 			ti7Light = redLight;
 			repeatIntervalValid = false;
   			return;
   		}

	}
	
	/**
	 * Recounts the flagged schedule entries into addtoschedcnt, then rejects more than 105 of
	 * them, or more than one when newJobName contains '%'. A red ti7Light from earlier checks
	 * skips the whole method, recount included.
	 */
	private void chkTi7CrossEdits() {

		if (ti7Light == redLight) {
			return;
		}
		addtoschedcnt = 0;
		for (int i = 0; i < NewObservationDialog.schedresults.size(); i++) {
			if (((ScheduleItem) NewObservationDialog.schedresults.get(i)).getAddtosched()) {
				addtoschedcnt = addtoschedcnt + 1;
			}
		}
		if (addtoschedcnt > 105) {
    		buildErrmsgs(Messages.getString("NewObservationDialogEditor.chkTi7CrossEdits.TooManyDates") + addtoschedcnt);
  			ti7Light = redLight;
  			return;
		}
		if (addtoschedcnt > 1) {
			if (NewObservationDialog.newJobName.getText().indexOf("%") >= 0) {
	   			buildErrmsgs(Messages.getString("NewObservationDialogEditor.chkTi7CrossEdits.MultJobSchedules"));
	  			ti7Light = redLight;
				return;
			}
		}

		return;
	
	}
	

	
	/**
	 * Recomputes a non-red light from the schedule list alone: green when any entry is flagged,
	 * blank otherwise, whatever the field checks left.
	 */
	public Integer getTi7Light() {
		if (ti7Light != redLight) {
			ti7Light = transparentLight;
			for (int i = 0; i < NewObservationDialog.schedresults.size(); i++) {
				if (((ScheduleItem) NewObservationDialog.schedresults.get(i)).getAddtosched()) {
					ti7Light = greenLight;
					break;
				}
			}
		}
		return ti7Light;
	}
	
	/**
	 * A selected check box alone marks the group populated, so getTi8Light can go green with every
	 * other ti8 field blank; clearing the box does not reset chgMeasureImmediate.
	 */
	public void chkMeasureImmediate() {
		if (NewObservationDialog.newMeasureImmediateCheck.getSelection()) {
			chgMeasureImmediate = "populated";
			ti8Populated = true;
		}
	}
	
	/**
	 * Blank is accepted; any value that parses as an Integer, including a negative one, marks the
	 * group populated.
	 */
	public void chkSchdspan() {
		
		String errmsg = "";
		schdspanValid = true;
		schdspanLight = transparentLight;
		NewObservationDialog.newSchdspan.setText(NewObservationDialog.newSchdspan.getText().trim());
		if (NewObservationDialog.newSchdspan.getText().isEmpty()) {
			return;
		}
		errmsg = chkNumeric(NewObservationDialog.newSchdspan.getText(), Messages.getString("NewObservationDialogEditor.chkSchdspan.ExpiryInterval"));
  		if (errmsg.length() > 0) {
  			buildErrmsgs(errmsg);
  			schdspanLight = redLight;
  			ti8Light = redLight;
  			schdspanValid = false;
  			return;
  		}
		    
		ti8Populated = true;
      	return;

	}

	/**
	 * Blank is accepted without marking the group; a non-blank value goes through the zero rule
	 * and then must be a positive integer.
	 */
	public void chkRunAgainMins() {
		
      	String errmsg = "";
		runAgainMinsValid = true;
		runAgainMinsLight = transparentLight;
		NewObservationDialog.newRunAgainMins.setText(NewObservationDialog.newRunAgainMins.getText().trim());
		if (NewObservationDialog.newRunAgainMins.getText().isEmpty()) {
			return;
		}
		// "0" is accepted without marking the group when newRunAgainFor is blank or "0", and gives
		// the Missing message otherwise; newRunAgainFor is read here before chkRunAgainFor trims
		// it.
		if (NewObservationDialog.newRunAgainMins.getText().isEmpty()
				| NewObservationDialog.newRunAgainMins.getText().equals("0")) {
			if (NewObservationDialog.newRunAgainFor.getText().isEmpty()
					| NewObservationDialog.newRunAgainFor.getText().equals("0")) {
				return;
			} else {
	    		errmsg = Messages.getString("NewObservationDialogEditor.chkRunAgainMins.Missing");
			}
		}
       	    
		int ival = 0;
		if (errmsg.length() <= 0) {
	      	try {
	      		ival = new Integer(NewObservationDialog.newRunAgainMins.getText());
	       	} catch (NumberFormatException e) {
	      		errmsg = Messages.getString("NewObservationDialogEditor.chkRunAgainMins.ValueNotNumeric");
	      	}  
		}
      	if (errmsg.length() <= 0) {
          	if (ival <= 0) {
      			errmsg = Messages.getString("NewObservationDialogEditor.chkRunAgainMins.ValueTooSmall");
          	}
      	}
   		if (errmsg.length() > 0) {
   			buildErrmsgs(errmsg);
  			runAgainMinsLight = redLight;
  			ti8Light = redLight;
  			runAgainMinsValid = false;
   			return;
   		}
		    
		ti8Populated = true;
      	return;

	}
	
	/**
	 * Blank is accepted; otherwise the value must be an integer from 1 to 22 inclusive, so 22
	 * passes and 0 or 23 fail.
	 */
	public void chkRunAgainDays() {
		
		String errmsg = "";
		runAgainDaysValid = true;
		runAgainDaysLight = transparentLight;
		NewObservationDialog.newRunAgainDays.setText(NewObservationDialog.newRunAgainDays.getText().trim());
		if (NewObservationDialog.newRunAgainDays.getText().isEmpty()) {
			return;
		}
	    
		int ival = 0;
		if (errmsg.length() <= 0) {
	      	try {
	      		ival = new Integer(NewObservationDialog.newRunAgainDays.getText());
	       	} catch (NumberFormatException e) {
	      		errmsg = Messages.getString("NewObservationDialogEditor.chkRunAgainDays.ValueNotNumeric");
	      	}  
		}
      	if (errmsg.length() <= 0) {
          	if (ival < 1 || ival > 22) {
      			errmsg = Messages.getString("NewObservationDialogEditor.chkRunAgainDays.ValueTooSmall");
          	}
      	}
   		if (errmsg.length() > 0) {
   			buildErrmsgs(errmsg);
  			runAgainDaysLight = redLight;
  			ti8Light = redLight;
  			runAgainDaysValid = false;
   			return;
   		}
		    
 		ti8Populated = true;
		return;

	}
	
	/**
	 * Blank is accepted; otherwise the value must be an integer from 1 to 3 inclusive.
	 */
	public void chkRunAgainWeeks() {
		
		String errmsg = "";
		runAgainWeeksValid = true;
		runAgainWeeksLight = transparentLight;
		NewObservationDialog.newRunAgainWeeks.setText(NewObservationDialog.newRunAgainWeeks.getText().trim());
		if (NewObservationDialog.newRunAgainWeeks.getText().isEmpty()) {
			return;
		}
	    
		int ival = 0;
		if (errmsg.length() <= 0) {
	      	try {
	      		ival = new Integer(NewObservationDialog.newRunAgainWeeks.getText());
	       	} catch (NumberFormatException e) {
	      		errmsg = Messages.getString("NewObservationDialogEditor.chkRunAgainWeeks.ValueNotNumeric");
	      	}  
		}
      	if (errmsg.length() <= 0) {
          	if (ival < 1 || ival > 3) {
      			errmsg = Messages.getString("NewObservationDialogEditor.chkRunAgainWeeks.ValueTooSmall");
          	}
      	}
   		if (errmsg.length() > 0) {
   			buildErrmsgs(errmsg);
  			runAgainWeeksLight = redLight;
  			ti8Light = redLight;
  			runAgainWeeksValid = false;
   			return;
   		}
		    
		ti8Populated = true;
      	return;

	}
	
	/**
	 * A blank or "0" duration is accepted only when newRunAgainMins is blank; beside a minutes
	 * value it gives the Missing message, and any other duration must be a positive integer. Days
	 * and weeks do not require it here.
	 */
	public void chkRunAgainFor() {
		
      	String errmsg = "";
		runAgainForValid = true;
		runAgainForLight = transparentLight;
		NewObservationDialog.newRunAgainFor.setText(NewObservationDialog.newRunAgainFor.getText().trim());
		if (NewObservationDialog.newRunAgainFor.getText().isEmpty()
				| NewObservationDialog.newRunAgainFor.getText().equals("0")) {
			if (NewObservationDialog.newRunAgainMins.getText().isEmpty()) {
				return;
			} else {
	    		errmsg = Messages.getString("NewObservationDialogEditor.chkRunAgainFor.Missing");
			}
		}
       	    
		int ival = 0;
		if (errmsg.length() <= 0) {
	      	try {
	      		ival = new Integer(NewObservationDialog.newRunAgainFor.getText());
	       	} catch (NumberFormatException e) {
	      		errmsg = Messages.getString("NewObservationDialogEditor.chkRunAgainFor.ValueNotNumeric");
	      	}  
		}
      	if (errmsg.length() <= 0) {
          	if (ival <= 0) {
      			errmsg = Messages.getString("NewObservationDialogEditor.chkRunAgainFor.ValueTooSmall");
          	}
      	}
   		if (errmsg.length() > 0) {
   			buildErrmsgs(errmsg);
  			runAgainForLight = redLight;
  			ti8Light = redLight;
  			runAgainForValid = false;
   			return;
   		}
		    
 		ti8Populated = true;
      	return;

	}
	
	/**
	 * Allows at most one interval kind: minutes with days or weeks, or days with weeks, is
	 * TooManyIntervals. A duration with no interval is rejected only when addtoschedcnt is above
	 * 0, using the count from the latest doTi7Edits pass.
	 */
	private void chkTi8CrossEdits() {
		String errmsg = "";

		if (ti8Light == redLight) {
			return;
		}
		if (!NewObservationDialog.newRunAgainMins.getText().isEmpty()
				& (!NewObservationDialog.newRunAgainDays.getText().isEmpty()
				| !NewObservationDialog.newRunAgainWeeks.getText().isEmpty())) {
      		errmsg = Messages.getString("NewObservationDialogEditor.chkTi8CrossEdits.TooManyIntervals");
		} else if (NewObservationDialog.newRunAgainMins.getText().isEmpty()
					& (!NewObservationDialog.newRunAgainDays.getText().isEmpty()
					& !NewObservationDialog.newRunAgainWeeks.getText().isEmpty())) {
      		errmsg = Messages.getString("NewObservationDialogEditor.chkTi8CrossEdits.TooManyIntervals");
      	} else if (NewObservationDialog.newRunAgainMins.getText().isEmpty()
	  					& NewObservationDialog.newRunAgainDays.getText().isEmpty()
	  					& NewObservationDialog.newRunAgainWeeks.getText().isEmpty()
	  					& !NewObservationDialog.newRunAgainFor.getText().isEmpty()) {
      		
      		if (addtoschedcnt > 0) {
	      		errmsg = Messages.getString("NewObservationDialogEditor.chkTi8CrossEdits.Missing");
      		}
		}
		if (errmsg.length() > 0) {
  			buildErrmsgs(errmsg);
 			ti8Light = redLight;
 			return;
		}
		return;
	}
	
	/**
	 * Turns a non-red light green once any ti8 check marked the group populated.
	 */
	public Integer getTi8Light() {
		if (ti8Light != redLight) {
			if (ti8Populated) {
				ti8Light = greenLight;
			}
		}
		return ti8Light;
	}
	
	/**
	 * Normalises the CPU limit through chkMinSec, so "90" is stored as "1:30"; chkMinSec has
	 * already added its message for rejected forms, so this method only sets the lights.
	 */
	public void chkCpu() {
		
		String errmsg = "";
		cpuValid = true;
		cpuLight = transparentLight;
		NewObservationDialog.newCpu.setText(NewObservationDialog.newCpu.getText().trim());
		if (NewObservationDialog.newCpu.getText().isEmpty()) {
			return;
		}
 		errmsg = chkMinSec(NewObservationDialog.newCpu.getText(), 
 												Messages.getString("NewObservationDialogEditor.chkCpu.CpuTime"));
 		if (errmsg.length() > 0) {
  			cpuLight = redLight;
  			ti9Light = redLight;
			cpuValid = false;
  			return;
 		}
 		    
 		NewObservationDialog.newCpu.setText(minssecs);
 		ti9Populated = true;
		return;

	}
	
	/**
	 * Same flow as chkCpu for newElapsedTime: chkMinSec normalises the value and reports rejected
	 * forms itself.
	 */
	public void chkElapsedTime() {
		
      	String errmsg = "";
		elapsedTimeValid = true;
		elapsedTimeLight = transparentLight;
		NewObservationDialog.newElapsedTime.setText(NewObservationDialog.newElapsedTime.getText().trim());
		if (NewObservationDialog.newElapsedTime.getText().isEmpty()) {
			return;
		}
	    
 		errmsg = chkMinSec(NewObservationDialog.newElapsedTime.getText(), 
 				Messages.getString("NewObservationDialogEditor.chkElapsedTime.ElapsedTime"));
 		if (errmsg.length() > 0) {
  			elapsedTimeLight = redLight;
  			ti9Light = redLight;
 			elapsedTimeValid = false;
 			return;
 		}
  		    
 		NewObservationDialog.newElapsedTime.setText(minssecs);
 		ti9Populated = true;
		return;

	}
	
	/**
	 * Parses the count as a long, so values past the int range such as 5000000000 are accepted;
	 * zero and negative values are rejected.
	 */
	public void chkExcp() {
		
      	String errmsg = "";
		excpValid = true;
		excpLight = transparentLight;
		NewObservationDialog.newExcp.setText(NewObservationDialog.newExcp.getText().trim());
		if (NewObservationDialog.newExcp.getText().isEmpty()) {
			return;
		}
		errmsg = chkLong(NewObservationDialog.newExcp.getText(), Messages.getString("NewObservationDialogEditor.chkExcp.ExcpCount"));
   		if (errmsg.length() > 0) {
   			buildErrmsgs(errmsg);
  			excpLight = redLight;
  			ti9Light = redLight;
 			excpValid = false;
   			return;
   		}
		    
 		ti9Populated = true;
      	return;

	}
	
	/**
	 * Rejects the group when newCpu, newElapsedTime and newExcp are all blank, unless an earlier
	 * check already turned it red.
	 */
	private void chkTi9CrossEdits() {

		if (ti9Light == redLight) {
			return;
		}
		if (NewObservationDialog.newCpu.getText().isEmpty()
				& NewObservationDialog.newElapsedTime.getText().isEmpty()
				& NewObservationDialog.newExcp.getText().isEmpty()) {
	   		String errmsg = Messages.getString("NewObservationDialogEditor.chkTi9CrossEdits.MissingCriteria");
   			buildErrmsgs(errmsg);
  			ti9Light = redLight;
		}
		
		return;
	
	}

	/**
	 * Turns a non-red light green once any ti9 limit was accepted.
	 */
	public Integer getTi9Light() {
		if (ti9Light != redLight) {
			if (ti9Populated) {
				ti9Light = greenLight;
			}
		}
		return ti9Light;
	}
	
	/**
	 * A step number must be a positive integer and must stand alone: any program, step name or
	 * procedure step beside it gives the combination message and clears validJobStepInfo, whatever
	 * that flag held before.
	 */
	public String chkStepNbr(String stepnbr, String progname, String stepname, String procstep) {
	
		String errmsg = "";
		
 		errmsg = chkInteger(stepnbr, Messages.getString("NewObservationDialogEditor.chkStepNbr.StepNumber"));
		if (errmsg.length() > 0) {
			return errmsg;
		}

		if (progname.length() > 0 
				|| stepname.length() > 0
				|| procstep.length() > 0) {
			errmsg = Messages.getString("NewObservationDialogEditor.chkStepNbr.InvalidStepInfo");
			validJobStepInfo = false;
		}

		return errmsg;
	
	}
	
	/**
	 * Checks the program name with chkIbmName, then, while no conflict has been recorded, refuses
	 * a step number or step name beside it and clears validJobStepInfo on that conflict.
	 */
	public String chkProgName(String stepnbr, String progname, String stepname) {
	
		String errmsg = "";
		
		if (errmsg.length() == 0) {
			errmsg = chkIbmName(progname, Messages.getString("NewObservationDialogEditor.chkProgName.ProgName"));
			if (errmsg.length() > 0) {
				return errmsg;
			}
			errmsg = "";
		}
		
		if (validJobStepInfo) {
			if (stepnbr.length() > 0 
				|| stepname.length() > 0) {
				errmsg = Messages.getString("NewObservationDialogEditor.chkProgName.InvalidStepInfo");
				validJobStepInfo = false;
			}
		}
		
		return errmsg;
	
	}
	
	/**
	 * Checks the step name with chkIbmName, then, while no conflict has been recorded, refuses a
	 * step number or program beside it.
	 */
	public String chkStepName(String stepnbr, String progname, String stepname) {
	
		String errmsg = "";
		
		if (errmsg.length() == 0) {
			errmsg = chkIbmName(stepname, Messages.getString("NewObservationDialogEditor.chkStepName.StepName"));
			if (errmsg.length() > 0) {
				return errmsg;
			}
			errmsg = "";
		}
		
		if (validJobStepInfo) {
			if (stepnbr.length() > 0 
				|| progname.length() > 0) {
				errmsg = Messages.getString("NewObservationDialogEditor.chkStepName.InvalidStepInfo");
				validJobStepInfo = false;
			}
		}
		
		return errmsg;
	
	}
	
	/**
	 * Checks the procedure step with chkIbmName, then, while no conflict has been recorded,
	 * requires a step name and refuses a step number or program. Together with the other three,
	 * the accepted forms are a step number alone, a program alone, a step name alone, or a step
	 * name with a procedure step.
	 */
	public String chkProcStep(String stepnbr, String progname, String stepname, String procstep) {
	
		String errmsg = "";
		
		if (errmsg.length() == 0) {
			errmsg = chkIbmName(procstep, Messages.getString("NewObservationDialogEditor.chkProcStep.ProcStep"));
			if (errmsg.length() > 0) {
				return errmsg;
			}
			errmsg = "";
		}
		
		if (validJobStepInfo) {
			if (stepnbr.length() > 0 
				|| progname.length() > 0
				|| stepname.length() == 0) {
				errmsg = Messages.getString("NewObservationDialogEditor.chkProcStep.InvalidStepInfo");
				validJobStepInfo = false;
			}
		}
		
		return errmsg;
	
	
	}

	/**
	 * Accepts the observation when each tested group light is below redLight, so yellow warnings,
	 * blank groups and unchecked groups all pass; ti6Light is not among the lights tested.
	 */
	public boolean getObservationStatus() {
		
		boolean validObservation = false;
		
		if (ti1Light < redLight
				&& ti2Light < redLight
				&& ti3Light < redLight
				&& ti4Light < redLight
				&& ti5Light < redLight
				&& ti7Light < redLight
				&& ti8Light < redLight
				&& ti9Light < redLight) {

			validObservation = true;
			return validObservation;
		}
		
		return validObservation;
	
	}
	
 	/**
 	 * Requires a value that chkNumeric accepts and that is greater than zero: "0" and "-3" get
 	 * ValueTooSmall, "abc" gets the chkNumeric message.
 	 */
 	private String chkInteger(String val, String varname) {

 		Integer ival = 0;
 		String errmsg = "";
 		errmsg = chkNumeric(val, varname);
 		if (errmsg.length() > 0) {
 			return errmsg;
 		}
      	try {
      		ival = new Integer(val);
      	} catch (NumberFormatException e) {
        	errmsg = varname + Messages.getString("NewObservationDialogEditor.chkInteger.NotNumeric");
 			return errmsg;
      	}
      	if (ival <= 0) {
      		errmsg = varname + Messages.getString("NewObservationDialogEditor.chkInteger.ValueTooSmall");
			return errmsg;
      	}

 		return errmsg;
 	
 	}
 	
 	/**
 	 * Passes any text Integer parsing accepts: "+5" and "-5" pass, while " 5" with a space and
 	 * "3000000000", which overflows an int, fail.
 	 */
 	private String chkNumeric(String val, String varname) {

 		String errmsg = "";
 	   	try {
   			new Integer(val);
     	} catch (NumberFormatException e) {
     		errmsg = varname + Messages.getString("NewObservationDialogEditor.chkNumeric.NotNumeric");
    		return errmsg;
      	} 
 		return errmsg;
 	
 	}
 	
 	/**
 	 * Requires text that parses as a long and is greater than zero.
 	 */
 	private String chkLong(String val, String varname) {

 		long lval = 0;
 		String errmsg = "";
 		try {
 			lval = new Long(val);
     	} catch (NumberFormatException e) {
     		errmsg = varname + Messages.getString("NewObservationDialogEditor.chkLong.NotNumeric");
    		return errmsg;
      	} 
     	if (lval <= 0) {
     		errmsg = varname + Messages.getString("NewObservationDialogEditor.chkLong.ValueTooSmall");
			return errmsg;
      	}
 		return errmsg;
 	
 	}
 	
 	/**
 	 * Letters of either case and '$', '#' or '@' are allowed anywhere, digits anywhere but the
 	 * first position, and nothing else: "A1$" passes, "1A" and "A-B" fail. An empty value passes
 	 * and no length is checked.
 	 */
 	private String chkIbmName(String val, String varname) {

 		String errmsg = "";
 	    char[] chars = val.toCharArray();
 	 
 	    for(int x = 0 ; x < chars.length ; x++) {
 	      char c = chars[x];
 	      if ((c >= 'a' && c <= 'z') 
 	    		  || (c >= 'A' && c <= 'Z')) {
 	      } else if ((c >= '0' && c <= '9')) {
 	    	  if (x <= 0) {
     	    	  errmsg = Messages.getString("NewObservationDialogEditor.chkIbmName.Invalid") + varname;
     	    	  return errmsg;
 	    	  }
 	      } else if (c == '$'
 	      	    		  || c == '#'
 	    		  || c == '@') {
 	    		  
 	      } else {
 	    	  errmsg = Messages.getString("NewObservationDialogEditor.chkIbmName.Invalid") + varname;
 	    	  return errmsg;
 	      }
 	    }

 		return errmsg;
 	
 	}
 	
 	/**
 	 * Splits a minutes:seconds value, checks both parts and on success stores the normalised form
 	 * in minssecs. The rejected cases add the generic Invalid message for varname to errmsgs
 	 * themselves, so callers only set lights.
 	 */
 	public String chkMinSec(String val, String varname) {
 		
 		String errmsg = "";
 		String mins = "";
 		String secs = "";
 		String invalidval = Messages.getString("NewObservationDialogEditor.chkIbmName.Invalid") + varname;
 		// A lone ':' is rejected at once.
 		if (val.equals(":")) {
 			errmsg = invalidval;
 			buildErrmsgs(invalidval);
			return errmsg;
 		}
 	
 		// Without a colon the whole value is seconds, so "75" means 0 minutes 75 seconds; an empty
 		// part on either side of a colon becomes "0", so ":30" is 0:30 and "5:" is 5:00.
 		if (val.indexOf(":") < 0) {
 			mins = "0";
 			secs = val;
 		} else {
 			mins = val.substring(0, val.indexOf(":"));
 	 		if (mins.length() <= 0) {
 	 	 		mins = "0";
 	 		}
 			secs = val.substring(val.indexOf(":") + 1, val.length());
	 		if (secs.length() <= 0) {
	 	 		secs = "0";
	 		}
 		}
 		
 		// Zero minutes fail chkInteger but are allowed when written as "0" or "00"; any other
 		// failing minutes value, such as "-1", is rejected.
 		errmsg = chkInteger(mins, varname);
 		if (errmsg.length() > 0) {
 			if (mins.equals("0") || mins.equals("00")) {
 		     	errmsg = "";
 			} else {
 		 		buildErrmsgs(invalidval);
 	         	return errmsg;
 			}
 		}
 		// Zero seconds are allowed only after non-zero minutes, so "5:0" passes while "0:0" and
 		// "00:00" are rejected; other failing seconds values are rejected.
 		errmsg = chkInteger(secs, varname);
 		if (errmsg.length() > 0) {
 			if ((mins.equals("0") || mins.equals("00")) 
 					&& (secs.equals("0") || secs.equals("00"))) {
 		 		buildErrmsgs(invalidval);
 	         	return errmsg;
 			} else if (secs.equals("0") || secs.equals("00")) {
 		     	errmsg = "";
 			} else {
 		 		buildErrmsgs(invalidval);
 	         	return errmsg;
 			}
 		}
 		
      	try {
      		Integer imins = new Integer(mins);
      		Integer isecs = new Integer(secs);
      		// minssecs changes only here, after both parts have passed.
      		minssecs = fmtMinsSecs(imins, isecs);
      	} catch (NumberFormatException e) {
      		;
      	}

 		return errmsg;
 	
 	}
 	
 	/**
 	 * Carries whole minutes out of the seconds and formats the result with two-digit seconds: (1,
 	 * 125) becomes 3 minutes and 5 seconds, returned as "3:05".
 	 */
 	public String fmtMinsSecs(int imins, int isecs) {
 		
 	 	String minsSecs = "";
 	 	try {
 	 		int ismin = isecs / 60;
 	 		int issec = isecs % 60;
 	 		imins = imins + ismin;
 	 		isecs = issec;
 			String mins = df.format(imins);
 			String secs = df2.format(isecs);
 			minsSecs = mins + ":" + secs;
 		} catch (NumberFormatException e) {
 	 		;
 		}

 		return minsSecs;
 		
 	}
 	
 	/**
 	 * Ignores empty messages and joins the rest with newline, so errmsgs never starts with a blank
 	 * line.
 	 */
 	public void buildErrmsgs(String errmsg) {
 		
	      	if (errmsg.length() > 0) {
   			if (errmsgs.length() > 0) {
   	  			errmsgs = errmsgs + newline;
   			}
   			errmsgs = errmsgs + errmsg;
		}

 	}
 	
    /**
     * Allows '*' only as the last character, judged by its first occurrence: "AB*" passes, "*AB"
     * fails. The message is always the chkWasOrig asterisk message, whatever varname holds.
     */
    private String chkWildCard(String val, String varname) {

 		String errmsg = "";

 		if (val.contains("*") && val.indexOf("*") != (val.length() - 1)) {
 			errmsg = Messages.getString("NewObservationDialogEditor.chkWasOrig.AsteriskLocation");
 		}
 		
 		return errmsg;
 	
 	}
    
    /**
     * Strips one trailing '*', then requires a full match of the pattern for checkType:
     * alphaNational allows letters, digits, '$', '#' and '@'; the host patterns add '_' and '-',
     * the long one also '.'; wasFEXName allows letters, digits and '.'.
     */
    private String chkString(String val, String varname, String checkType) {
    	
    	// Drop the trailing wildcard before matching
    	if (val.endsWith("*")) {
    		val = val.substring(0, (val.length() - 1));
    	}

 		String errmsg = "";
 		String regexString = "";
 		if (checkType.equals("alphaNational")) {
 			regexString = "^[a-zA-Z0-9\\$#@]*$";
 		}
 		if (checkType.equals("alphaNumeric")) {
 			regexString = "^[a-zA-Z0-9]*$";
 		}
 		if (checkType.equals("wasShortHostName")) {
 			regexString = "^[a-zA-Z0-9_-]*$";
 		}
 		if (checkType.equals("wasLongHostName")) {
 			regexString = "^[a-zA-Z0-9\\._-]*$";
 		}
 		if (checkType.equals("wasFEXName")) {
 			regexString = "^[a-zA-Z0-9\\.]*$";
 		}
 		// An unmatched value returns varname itself, so callers pass the full message text in that
 		// parameter.
 		if (!val.matches(regexString)) {
 			errmsg = varname;
 		}
 		
 		return errmsg;
 	
 	}
 	
	/**
	 * Computes samples per second from newDuration, which chkDuration has already normalised, and
	 * newSamples, storing the two-decimal text in samplingrate and returning the whole part.
	 * Example: 45 samples over "1:30" is 90 seconds, giving 0.5, text "0.50" and a result of 0. A
	 * part that does not parse returns 0.
	 */
	public Integer calcSamplingRate() {
	    
		String duration = "";
  		String mins = "";
  		String secs = "";
  		Integer isamplingrate = 0;
  		Integer minsecs = 0;

  		duration = NewObservationDialog.newDuration.getText();
  		if (duration.indexOf(":") < 0) {
  			mins = "0";
  			secs = duration;
  		} else {
  			mins = duration.substring(0, duration.indexOf(":"));
  			secs = duration.substring(duration.indexOf(":") + 1, duration.length());
  		}

 		if (!NewObservationDialog.newSamples.getText().isEmpty()) {
  			try {
  				Integer isamples = new Integer(NewObservationDialog.newSamples.getText());
		  		Integer imins = new Integer(mins);
		  		Integer isecs = new Integer(secs);
		  		minsecs = (imins * 60) + isecs;
		  		double num = (double)isamples / minsecs;
		  		samplingrate = ratefmt.format(num);
		  		// samplingrate always carries two decimals, so take the whole part from num
		  		isamplingrate = (int) num;
  			} catch (NumberFormatException e) {
 	  			return isamplingrate;
  			} 
 		} 
 		
 		return isamplingrate;

	}	
		
	
}
