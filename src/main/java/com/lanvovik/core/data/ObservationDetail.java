/*
 * Fetches the definition of one observation request from a host session, decodes its fixed-offset
 * binary fields into public fields, and turns them into a command line of parameters.
 * getObservationDetail (by request number) and getTemplateDetail (by template name and scope)
 * clear the session's command line, send one command, check the return code and hand the response
 * to parseObservationDetail. When the record carries an extension number, getPmexObservationDetail
 * fetches a second record into the same bRespBuffer and parsePMEX decodes its filters.
 * buildMessage then appends every parameter to the session's command line and copies the result
 * into commandLine. A return code of 1000 or more switches the connection to local mode and skips
 * parsing.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.ZosSession;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *
 * This class gets the detailed definition for an observation, including the additional Pme fields and the PmeX.
 * The definition is requested from the remote host and parsed into command parameters.
 */
public class ObservationDetail {

	/**
	 * Provides the number and date formatters (decfmt5, decfmt2, yyyymmddhhmm3) used to turn step
	 * numbers, trace sizes, the extension number and schedule dates into parameter text.
	 */
	Constants constants = new Constants();
	/**
	 * Reads strings and selection flags from whatever buffer was last passed to setBbRespBuffer,
	 * so each response must be handed to it before any field is parsed from that response.
	 */
	ParseUtilities parseutils = new ParseUtilities();
	/**
	 * Used only to switch the connection to local mode when a command returns a connection error.
	 */
	ZosConnect zosconnect= new ZosConnect();

	/**
	 * Filled only at the end of buildMessage, from the session's command line, and empty until
	 * then.
	 */
	public String			commandLine= "";
	/**
	 * Request number as formatted text; it is the argument of the GETOBSDETAIL command.
	 */
	public String 			reqnum= "";
	public Integer			ireqnum;
	public String 			pme_userid= "";
	public byte[] 			pme_version;
	/**
	 * Threshold for the version byte: the DDF selection bit is honoured only when the record's
	 * version is at least this value.
	 */
	int pme_version_4 = 4;
	public int				pme_reqnbr;
	public String 			pme_jobname= "";
	public String 			pme_systems= "";
	/**
	 * Chooses between two readings of the same bytes near the end of the record: schedule span and
	 * run-again values for a job that is not active, or retry values for an active one.
	 */
	public boolean			activeJob;
	public int 				pme_samples;
	public int 				pme_duration;
	public boolean 			pme_flags_eos;	
	public String 			pme_notify= "";
	public String  			pme_desc= "";
	public int 				pme_delay;
	public int 				pme_expdays;
	public int				pme_ussmaxobs;
	public String  			pme_notes1= "";
	public String  			pme_notes2= "";
	public String  			pme_notes3= "";
	public String  			pme_variant;
	public int				pme_stepnbr;
	public String  			pme_progname;
	public String  			pme_stepname;
	public String  			pme_procstep;
	public int 				pme_features;
	public boolean 			cicsExtractor;
	public boolean 			cicsiExtractor;
	public boolean 			imsExtractor;
	public boolean 			imsiExtractor;
	public boolean 			db2Extractor;
	public boolean 			db2iExtractor;
	public boolean 			db2vExtractor;
	public boolean 			db2xExtractor;
	public boolean 			cdb2Extractor;
	public boolean 			mqsExtractor;
	public boolean 			mqiExtractor;
	public boolean 			javaExtractor;
	public boolean 			naturalExtractor;
	public boolean 			adabasExtractor;
	public boolean 			wasExtractor;
	public boolean 			ussFeature;
	public boolean 			srbExtractor;
	public boolean 			sysExtractor;
	public boolean 			wlpExtractor;
	public short 			pme_DB2IMaxTraceSize= 0;
	public short 			pme_IMSIMaxTraceSize= 0;
	public short 			pme_MQIMaxTraceSize= 0;
	public String 			pme_ARGDSN= "";
	public String  			pme_ARGMem= "";
	public boolean 			pme_flags_dirs;
	public String  			pme_dirs;
	/**
	 * Library names from the 44-byte slots of the load area; buildMessage quotes each one into the
	 * LIBS parameter.
	 */
	public List<String> 	listLibs= new ArrayList<String>();
	/**
	 * Each entry holds four comma-separated parts, number, program, step and proc step, with "^"
	 * for an empty part, e.g. "^,PGMA,^,^". The placeholder matters because buildMessage splits
	 * entries with StringTokenizer, which skips empty tokens, so every part must be non-empty to
	 * keep four tokens.
	 */
	public List<String> 	listSteps= new ArrayList<String>();
	public short 			pme_m_steparrctr= 0;
	public String  			stepProgName= "";
	public String  			stepStepName= "";
	public String  			stepProcName= "";
	public short			stepNum;	
	public String 			pme_cics_trans= "";
	public String 			pme_cics_termids= "";
	public String 			pme_cics_progs= "";
	public List<String> 	listCicsTrans= new ArrayList<String>();
	public List<String> 	listCicsTerms= new ArrayList<String>();
	/**
	 * Set from the selection byte and used by buildMessage to pick Y for SYSCTRAN when the CICS
	 * extractor is on.
	 */
	public boolean			buildCICSY= false;
	/**
	 * Starts true, but the parse for a record with a real job name resets it from a selection bit,
	 * so the default survives only for records whose job name is "-".
	 */
	public boolean			noncterm= true;
	public String  			pme_ims_txncode= "";
	public String  			pme_ims_progname= "";
	public String  			pme_ims_userid= "";
	public String  			pme_imsmass_txncode= "";
	public String  			pme_ims_subsystem= "";
	public String 			pme_ims_jobnames= "";
	public String 			pme_imsplex_group= "";
	public String  			pme_sspr_type= "";
	public String  			pme_sspr_subsys= "";
	public String  			pme_sspr_schema= "";
	public String  			pme_sspr_name= "";
	public boolean 			pme_ssrp_isGroupName= false;
	public boolean			ddfsel= false;
	public String 			pme_db2_corrid= "";
	public String 			pme_db2_enduserid= "";
	public String 			pme_db2_wkstnid= "";
	public boolean 			pme_db2_corrid_isnull= false;
	public boolean 			pme_db2_enduserid_isnull= false;
	public boolean 			pme_db2_wkstnid_isnull= false;
	public boolean			wasFilterSel= false;
	/**
	 * The "*" defaults stay in place whenever the extension's length byte for that filter is zero
	 * or negative.
	 */
	public String  			pme_was_req= "*";
	public String  			pme_was_app= "*";
	public String  			pme_was_orig= "*";
	public String  			pme_was_fex= "";
	public boolean 			pme_was_img= false;
	public String 			pme_was_origType= "";
	public boolean 			pme_was_origIpadr= false;
	public boolean 			pme_was_origHost= false;
	/**
	 * Job origin is assumed until the WAS extension's origin type names a host or an IP address.
	 */
	public boolean 			pme_was_origJob= true;
	public boolean			wlpFilterSel= false;
	public String  			pme_wlp_req= "*";
	public String  			pme_wlp_orig= "*";
	public String 			pme_wlp_origType= "";
	/**
	 * For WLP the IP-address origin is the default and is also chosen for origin types 0, 4 and
	 * 12.
	 */
	public boolean 			pme_wlp_origIpadr= true;
	public boolean 			pme_wlp_origHost= false;
	/**
	 * Count of schedule entries; set only when the variant is "M", and null otherwise.
	 */
	public Short 			pme_m_schdarrctr;
	public String 			schedDate= "";
	/**
	 * Schedule times computed from the request time plus each entry's minute offset; buildMessage
	 * emits one SCHDDATE per entry.
	 */
	public List<Date> 		listSchdDate= new ArrayList<Date>();
	public short 			pme_m_schdspan;
	public short 			pme_runagainmins;
	public short 			pme_runagainfor;
	public short			pme_retryafter;
	public short			pme_retrytimes;
	public Short 			pme_tm_sel_dsmll;
	public String 			pme_tm_sel_dsml;
	public boolean 			pme_tm_allsteps=false;
	public String  			tm_sel_cpu= "";
	public String  			tm_sel_elapsedtime= "";
	public String  			tm_sel_excp= "";
	/**
	 * Time the request was made, decoded from an 8-byte clock value; the base from which schedule
	 * offsets are added.
	 */
	public Date 			pme_stck_req= null;
	/**
	 * Built up while library slots are parsed, but buildMessage rebuilds it from listLibs before
	 * use.
	 */
	private String 			libName= "";
	/**
	 * Number of the extension record; a value above zero makes the parser fetch and decode a
	 * second record. It is read only for records whose job name is not "-".
	 */
	public int 				ipme_ext;
	public String 			pme_ext;
	
	/**
	 * Raw bytes of the most recent response. The extension request overwrites it, so parsePMEX and
	 * the private byteBufToString read the extension record, not the main one.
	 */
	public byte [] bRespBuffer;										// response buffer
																
	/**
	 * Monitor saved by the request methods so the extension fetch started from the parser can
	 * receive it.
	 */
	IProgressMonitor progmonitor;
	
	/**
	 * Stores the number and its formatted text, then fetches only for a non-zero number. A
	 * preference value that sorts at or after "remote" (ignoring case) takes the remote path, e.g.
	 * "REMOTE" compares as 0; "local" sorts before it and takes the local path.
	 */
	public void getObservationDetail(Integer ireqnum, IProgressMonitor monitor) throws Exception {
		
		this.ireqnum = ireqnum;
		reqnum= CorePlugin.getDefault().constants.reqdecfmt.format(ireqnum);
		if (ireqnum !=0) {
			// if datasource = "remote" get detail from remote
			if ((CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0)) 
			{
				getRemoteObservationDetail(monitor);
			}
			// else get detail from local
			else
			{
				getLocalObservationDetail(monitor);
			}
		  
		}

	}

	public void getLocalObservationDetail(IProgressMonitor monitor) throws Exception {


	}


	/**
	 * Sends GETOBSDETAIL for reqnum, checks the session return code and, only when it is 0, parses
	 * the response, which also builds the command line.
	 */
	public void getRemoteObservationDetail(IProgressMonitor monitor) throws Exception {


		// Cleared first because buildMessage appends to the session's command line; leftovers from
		// an earlier request would otherwise appear in this one.
		CorePlugin.getDefault().session.commandLine= "";
		progmonitor= monitor;
		String[] commandarr=new String[1];
		commandarr[0]= "GETOBSDETAIL" + " " + reqnum;
		String logstr= "getRemoteObservationDetail:  Running " + commandarr[0];
		System.out.println("ObservationDetail - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);

		// execute the command and put the response in a byte buffer
		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));

		// ByteBuffer.wrap gives big-endian order by default, so every getInt and getShort in the
		// parser reads big-endian values.
		ByteBuffer bbRespBuffer= ByteBuffer.wrap(bRespBuffer);

		// check for valid connection
		CorePlugin.getDefault().session.checkResponse();
		// checkResponse sets the return code read here; 1000 and above are treated as a connection
		// failure, any other non-zero value as a command error that is only logged.
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			logstr= "getRemoteObservationDetail:  Connect error " + CorePlugin.getDefault().session.getReturnCode() +  ", set connect local";
			System.out.println("ObservationDetail - " + logstr);
			CorePlugin.getDefault().log.debug(logstr);
			// switch to local mode
			zosconnect.setConnectLocal();
		}
		else {

			// check to for valid command response
			if (CorePlugin.getDefault().session.getReturnCode() != 0) {
				logstr= "getRemoteObservationDetail:  error RC - " + CorePlugin.getDefault().session.getReturnCode();
				System.out.println("ObservationDetail - " + logstr);
				CorePlugin.getDefault().log.error(logstr);
				
			}
			else {
				// Must precede parsing: the ParseUtilities helpers read strings and flags from
				// this buffer, not from the parameter.
				parseutils.setBbRespBuffer(bbRespBuffer);

				// parse the byte buffer
				parseObservationDetail(bbRespBuffer);
			}
		}
	}

	/**
	 * Same request, check and parse flow as getRemoteObservationDetail, but asks for a template by
	 * name and scope; ireqnum and reqnum are not changed.
	 */
	public void getTemplateDetail(String templateName, String templateScope, IProgressMonitor monitor) throws Exception {

		CorePlugin.getDefault().session.commandLine= "";
		progmonitor= monitor;
		String[] commandarr=new String[1];
		// With name "TPL1" and scope "S" the command sent is "GETTEMPLATEDETAIL TPL1,S".
		commandarr[0]= "GETTEMPLATEDETAIL" + " " + templateName + "," + templateScope;
		String logstr= "getRemoteTemplateDetail:  Running " + commandarr[0];
		System.out.println("ObservationDetail - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);

		// execute the command and put the response in a byte buffer
		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));

		ByteBuffer bbRespBuffer= ByteBuffer.wrap(bRespBuffer);

		// check for valid connection
		CorePlugin.getDefault().session.checkResponse();
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			logstr= "getRemoteTemplateDetail:  Connect error " + CorePlugin.getDefault().session.getReturnCode() +  ", set connect local";
			System.out.println("ObservationDetail - " + logstr);
			CorePlugin.getDefault().log.debug(logstr);
			// switch to local mode
			zosconnect.setConnectLocal();
		}
		else {

			// check to for valid command response
			if (CorePlugin.getDefault().session.getReturnCode() != 0) {
				logstr= "getRemoteTemplateDetail:  error RC - " + CorePlugin.getDefault().session.getReturnCode();
				System.out.println("ObservationDetail - " + logstr);
				CorePlugin.getDefault().log.error(logstr);
				
			}
			else {
				parseutils.setBbRespBuffer(bbRespBuffer);

				// parse the byte buffer
				parseObservationDetail(bbRespBuffer);
			}
		}
	}


	/**
	 * Decodes the main record at fixed offsets into the fields, appends to the lists, optionally
	 * fetches and decodes the extension, and ends with buildMessage. The lists are appended to and
	 * never cleared here, so parsing twice on one object adds to the earlier entries. Its own
	 * locals reqnum and pme_m_steparrctr shadow fields of the same name, which stay unchanged.
	 */
	public void parseObservationDetail(ByteBuffer bbRespBuffer) throws Exception {
		int offset, iMinute, iStepType;
		Integer	reqnum;
		byte[] pme_flags= new byte[1];
		byte[] bStepType= new byte[1];
		byte[] pme_select= new byte[1];
		byte[] pme_select1= new byte[1];
		String  stepPrint= "";

		// Every field position below is relative to the end of the two protocol headers that
		// precede the record.
		offset= ZosSession.bnetHeaderOffset + ZosSession.tcpipHeaderOffset;
		
		pme_version= new byte[1];
		// Offsets are written as hex strings and parsed with radix 16, e.g. "1C" is byte 28 after
		// the headers.
		pme_version[0] = bbRespBuffer.get(offset + Integer.parseInt("1C", 16));
		System.out.println("PME Version is  " + pme_version[0]);
		

		// Flag byte consulted twice below: bit 0x40 gives measure-to-step-end, bit 0x20 says
		// whether the load area holds directories instead of libraries.
		pme_flags[0] = bbRespBuffer.get(offset + Integer.parseInt("39E", 16));

		pme_reqnbr = bbRespBuffer.getInt(offset + Integer.parseInt("8", 16));
		reqnum= pme_reqnbr;
		System.out.println("Request Number " + pme_reqnbr);

		pme_variant= parseutils.byteBufToString(offset + Integer.parseInt("29", 16), 1);
		System.out.println("PME Variant is  " + pme_variant);

		pme_userid= parseutils.byteBufToString(offset + Integer.parseInt("2C", 16), 8);
		System.out.println("Owned By " + pme_userid);

		pme_jobname= parseutils.byteBufToString(offset + Integer.parseInt("34", 16), 8);
        // A job name that fills all 8 characters under variant "J" gets "%" appended unless it
        // already has one, e.g. "PAYROLL1" becomes "PAYROLL1%"; shorter names are left as read.
        if (pme_jobname.length()==8  && pme_variant.equals("J")) {
        	if (!pme_jobname.contains("%")) {
        		pme_jobname= pme_jobname.concat("%");   // add % to jobname
        	}
		}
		System.out.println("Job Name/Pattern " + pme_jobname);

		pme_stepnbr = bbRespBuffer.getInt(offset + Integer.parseInt("3C", 16));
		System.out.println("Step No " + pme_stepnbr);
		
		pme_progname= parseutils.byteBufToString(offset + Integer.parseInt("50", 16), 8);
		System.out.println("Program Name " + pme_progname);
		
		pme_stepname= parseutils.byteBufToString(offset + Integer.parseInt("40", 16), 8);
		System.out.println("Step Name " + pme_stepname);
		
		pme_procstep= parseutils.byteBufToString(offset + Integer.parseInt("48", 16), 8);
		System.out.println("ProcStep Name " + pme_procstep);
		
		pme_systems= parseutils.byteBufToString(offset + Integer.parseInt("68", 16), 8);
		System.out.println("System Name " + pme_systems);
		
		pme_desc= parseutils.byteBufToString(offset + Integer.parseInt("C0", 16), 48);   //48 8charsx6
		System.out.println("Description " + pme_desc);
		
		// Notes are trimmed here explicitly, so trailing blanks from the 48-byte fields never
		// reach NOTES1 to NOTES3.
		pme_notes1= parseutils.byteBufToString(offset + Integer.parseInt("981", 16), 48).trim();
		System.out.println("Notes1 " + pme_notes1);
		
		pme_notes2= parseutils.byteBufToString(offset + Integer.parseInt("9B1", 16), 48).trim();
		System.out.println("Notes2 " + pme_notes2);
		
		pme_notes3= parseutils.byteBufToString(offset + Integer.parseInt("9E1", 16), 48).trim();
		System.out.println("Notes3 " + pme_notes3);

		pme_samples = bbRespBuffer.getInt(offset + Integer.parseInt("94", 16));
		System.out.println("Number of Samples " + pme_samples);
		
		pme_flags_eos = false;
		// The byte is sign-extended to int, but masking keeps only bit 0x40, e.g. 0xC0 (-64) &
		// 0x40 = 0x40.
		int result = 0x40 & pme_flags[0];
		if (result == 0x40) {
			pme_flags_eos = true;
		}
		System.out.println("Measure to step end " + pme_flags_eos);

		pme_duration = bbRespBuffer.getInt(offset + Integer.parseInt("98", 16));
		System.out.println("Duration (min:sec) " + pme_duration);
		
		pme_delay = bbRespBuffer.getInt(offset + Integer.parseInt("3AA", 16));
		System.out.println("Delay by (secs) " + pme_delay);
		
		pme_notify= parseutils.byteBufToString(offset + Integer.parseInt("3A2", 16), 8);
		System.out.println("Notify TSO User " + pme_notify);
		
		// getShort is sign-extended into the int field, so a stored value above 32767 arrives
		// negative.
		pme_expdays = bbRespBuffer.getShort(offset + Short.parseShort("3AE", 16));
		System.out.println("Retain file for (days) " + pme_expdays);
		
		pme_ussmaxobs =  bbRespBuffer.getShort(offset + Short.parseShort("34A", 16));
		System.out.println("USS observations " + pme_ussmaxobs);

		// Selection byte whose bits are tested by name through checkSelect for the active-job
		// flag, the four step parts and the CICS all-transactions choice.
		pme_select[0] = bbRespBuffer.get(offset + Integer.parseInt("2B", 16));   // build parameters for ACTIVE, STEP
		activeJob=false;
		activeJob= parseutils.checkSelect(pme_select, "pme_select_act");
		System.out.println("Active job " + activeJob);
		
		// Builds one step entry from the main step fields, using each part only when its selection
		// bit is set, else "^". With only the program selected and program PGMA the entry is
		// "^,PGMA,^,^".
		boolean buildParm= false;
		String stepText= "";
		buildParm= parseutils.checkSelect(pme_select, "pme_stepnbr");
		if (buildParm) {
			stepText= constants.decfmt5.format(pme_stepnbr);
		}
		else {
			stepText= "^";
		}
		stepText= stepText + ","; 
		
		buildParm= parseutils.checkSelect(pme_select, "pme_progname");
		if (buildParm) {
			stepText= stepText + pme_progname;
		}
		else {
			stepText= stepText + "^";
		}
		stepText= stepText + ","; 
		
		buildParm= parseutils.checkSelect(pme_select, "pme_stepname");
		if (buildParm) {
			stepText= stepText + pme_stepname;
		}
		else {
			stepText= stepText + "^";
		}
		stepText= stepText + ","; 
		
		buildParm= parseutils.checkSelect(pme_select, "pme_procstep");
		if (buildParm) {
			stepText= stepText + pme_procstep;
		}
		else {
			stepText= stepText + "^";
		}

		// With no part selected the entry is "^,^,^,^", which is not stored, so no STEP parameter
		// comes from it.
		if (stepText.equals("^,^,^,^"))  {  
			
		}
		else
			listSteps.add(stepText);

		// set zos feature (extractors) indicators 
		pme_features= bbRespBuffer.getInt(offset + Integer.parseInt("9C", 16));
		// buildExtractors decodes the feature word into flags on parseutils, which are copied
		// here; the WAS flag is not among them and is set later from a separate byte.
		parseutils.buildExtractors(pme_features);
		cicsExtractor= parseutils.cicsExtractor;
		cicsiExtractor= parseutils.cicsiExtractor;
		imsExtractor= parseutils.imsExtractor;
		db2Extractor= parseutils.db2Extractor;
		mqsExtractor= parseutils.mqsExtractor;
		ussFeature= parseutils.ussFeature;
		db2iExtractor= parseutils.db2iExtractor;
		imsiExtractor= parseutils.imsiExtractor;
		javaExtractor= parseutils.javaExtractor;
		db2vExtractor= parseutils.db2vExtractor;
		db2xExtractor= parseutils.db2xExtractor;
		cdb2Extractor= parseutils.cdb2Extractor;
		naturalExtractor= parseutils.naturalExtractor;
		adabasExtractor= parseutils.adabasExtractor;
		srbExtractor= parseutils.srbExtractor;
		mqiExtractor= parseutils.mqiExtractor;
		sysExtractor= parseutils.sysExtractor;
		wlpExtractor= parseutils.wlpExtractor;

		System.out.println("CICS information " + cicsExtractor);
		System.out.println("CICS+ information " + cicsiExtractor);
		System.out.println("MQ call information " + mqsExtractor);
		System.out.println("MQ+ " + mqiExtractor);
		System.out.println("SQL call information " + db2Extractor);
		System.out.println("SQL service/CPU time/counts " + db2iExtractor);
		System.out.println("SQL Variables " + db2vExtractor);
		System.out.println("Db2 Explain Variables " + db2xExtractor);
		System.out.println("Collateral Db2 activity " + cdb2Extractor);
		System.out.println("DLI call information " + imsExtractor);
		System.out.println("DLI service/CPU time/counts " + imsiExtractor);
		System.out.println("Java information " + javaExtractor);
		System.out.println("Natural information " + naturalExtractor);
		System.out.println("ADABAS information " + adabasExtractor);
		System.out.println("SRB Sampling " + srbExtractor);
		System.out.println("SYS Sampling " + sysExtractor);
		System.out.println("WLP Sampling " + wlpExtractor);
		
		
		// Bit 0x20 decides how the 440-byte load area is read: as ten 44-byte library slots when
		// clear, or as one directory string when set.
		pme_flags_dirs = false;
		result = 0x20 & pme_flags[0];
		if (result == 0x20) {
			pme_flags_dirs = true;
		}
		
		String pme_loads= parseutils.byteBufToString(offset + Integer.parseInt("0F0", 16), 440);
		if (pme_loads.length() > 0  ) {
			if (!pme_flags_dirs) {
				System.out.println("Loads ");
				int start= 0;
				int delta= 44;
				// Each library name has a 44-byte slot, and the whole slot is taken. With a
				// length of 100, k is 4 and the slices are [0,44) and [44,88).
				// The third slice is clipped to [88,100), and setting i to 99 ends the loop after
				// it.
				int k=(pme_loads.length()/44) + 2;
				for (int i=1;i<k;i++) {
					if (delta > pme_loads.length()) {
						delta= pme_loads.length();
						i= 99;
					}
					String tempLib= pme_loads.substring(start,delta).trim();
					if (tempLib.length() > 0) {
						// libName gathered here is discarded: buildMessage rebuilds it from
						// listLibs.
						libName= libName + "'" + tempLib + "' ";
						listLibs.add(tempLib);
					}
					start= start + 44;
					delta= delta + 44;
				}
			}
			else {
				System.out.println("hfs dirs ");
				// The whole area is kept as one trimmed string and emitted unchanged as DIRS.
				pme_dirs= pme_loads.trim();
				System.out.println(pme_dirs);
			}
		}
	       
		// Trace sizes are stored as shorts and scaled by 1000 in buildMessage; zero or negative
		// values produce no parameter.
		pme_DB2IMaxTraceSize= bbRespBuffer.getShort(offset + Integer.parseInt("3EA", 16));
		System.out.println("Db2IMaxTraceSize " + pme_DB2IMaxTraceSize);
		
		pme_IMSIMaxTraceSize= bbRespBuffer.getShort(offset + Integer.parseInt("3EC", 16));
		System.out.println("IMSIMaxTraceSize " + pme_IMSIMaxTraceSize);

		pme_MQIMaxTraceSize= bbRespBuffer.getShort(offset + Integer.parseInt("422", 16));
		System.out.println("MQIMaxTraceSize " + pme_MQIMaxTraceSize);
		
		// Read only when the session's version extension reports the field exists; otherwise
		// pme_ARGDSN stays empty and no ARGDATA is built.
		if (CorePlugin.getDefault().versionextension.chkNewField("ArgDsn")) {
			pme_ARGDSN= parseutils.byteBufToString(offset + Integer.parseInt("900", 16), 44);
			// Quotes are added only around a non-empty name, so an empty field stays empty and
			// buildMessage skips it.
			if (pme_ARGDSN.length() > 0)
				pme_ARGDSN= "'" + pme_ARGDSN + "'";
			System.out.println("ARGDSN " + pme_ARGDSN);
			pme_ARGMem= parseutils.byteBufToString(offset + Integer.parseInt("92C", 16), 8);
			System.out.println("ARGMem " + pme_ARGMem);
		}
		
		if (CorePlugin.getDefault().versionextension.chkNewField("CicsProg")) {
			byte[] pme_pgm_cnt= new byte[1];
			// The count byte is signed; the loop reads that many 8-byte slots, and a zero or
			// negative count reads none. Blank slots are skipped, so slots "PROGA", blank, "PROGB"
			// give ",PROGA,PROGB", and the leading comma is cut to leave "PROGA,PROGB".
			pme_pgm_cnt[0]= bbRespBuffer.get(offset + Integer.parseInt("940", 16));
			System.out.println("CICS Program Count is  " + pme_pgm_cnt[0]);
			String pme_cics_prog= "";
			pme_cics_progs= "";
			for (int i = 0; i < pme_pgm_cnt[0]; i++) {	// build parameter for CPGM
				pme_cics_prog= parseutils.byteBufToString(offset + Integer.parseInt("941", 16) + (i * 8), 8, 'e');
				pme_cics_prog= pme_cics_prog.trim();
				if (pme_cics_prog.length() > 0) {
					pme_cics_progs= pme_cics_progs + "," + pme_cics_prog;
				}
			}
			if (pme_cics_progs.length() > 0)	{
				pme_cics_progs= pme_cics_progs.substring(1);
				System.out.println(pme_cics_progs);
			}
		}
		

		// if pme_variant= M  get the steps in the program array
		if (pme_variant.equals("M")) {
			// -1 means all steps: the ALLSTEPS parameter goes straight to the session, and the
			// entry "*,^,^,^" later yields STEP "*". This local count hides the field of the same
			// name.
			short pme_m_steparrctr= bbRespBuffer.getShort(offset + Integer.parseInt("434", 16));
			if (pme_m_steparrctr == -1) {
				System.out.println(reqnum + " Steps Scheduled All Steps");
				CorePlugin.getDefault().session.buildCommandParm("ALLSTEPS", "YES");
				listSteps.add("*,^,^,^");
			}

			// Step entries are read only for a job that is not active and a positive count.
			if (pme_m_steparrctr > 0 && !activeJob){
				System.out.println(reqnum + " Steps Scheduled " + pme_m_steparrctr);
				stepPrint= "";
				int j=0;
				// Each step entry is 22 bytes long, with its type byte at position 21;
				// checkStepType turns that byte into 128 (number), 64 (program) or 32 (step and
				// proc step), and j moves by 22 per entry, so entry 3 starts 44 bytes in.
				for (int i = 0; i < pme_m_steparrctr;i++){
					stepText= "";
					String stepProgName= "";
					String stepStepName= "";
					String stepProcName= "";
					// -1 marks no step number; it formats as "-1" and is turned into "^" below, so
					// only type-128 entries carry a number.
					int stepNum=-1;
					bStepType[0] = bbRespBuffer.get(offset + Integer.parseInt("436", 16) + j + 21);
					iStepType= parseutils.checkStepType(bStepType);
					// A type-128 entry keeps a 2-byte step number at its start; the other types
					// keep 8-byte names at the same start.
					if (iStepType == 128) {
						stepNum=  bbRespBuffer.getShort(offset + Integer.parseInt("436",16) + j);
						stepPrint= Messages.getString("ObservationDetail.Step.StepNumber") + stepNum; //$NON-NLS-1$
					}

					if (iStepType == 64) {
						stepProgName= "";
						stepProgName= parseutils.byteBufToString(offset + Integer.parseInt("436", 16) + j, 8);
						stepProgName= stepProgName.trim();
						stepPrint= Messages.getString("ObservationDetail.Step.ProgName") + stepProgName; //$NON-NLS-1$
					}

					// A type-32 entry holds the step name in its first 8 bytes and the proc step
					// in the next 8; with no proc step only the step name is printed.
					if (iStepType == 32) {
						stepStepName= parseutils.byteBufToString(offset + Integer.parseInt("436", 16) + j, 8);
						stepStepName= stepStepName.trim();
						stepProcName= parseutils.byteBufToString(offset + Integer.parseInt("436" , 16) + j + 8, 8);
						stepProcName= stepProcName.trim();
						if (stepProcName.equals("")) {
							stepPrint= Messages.getString("ObservationDetail.Step.StepName") + stepStepName; //$NON-NLS-1$
						}
						else {
							stepPrint= Messages.getString("ObservationDetail.Step.StepNameProcStep") + stepStepName + Messages.getString("ObservationDetail.Step.ProcStep") + stepProcName; //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
						
					// build the array of steps
					stepText= constants.decfmt5.format(stepNum);
					if (stepText.equals("-1"))
						stepText= "^";
					stepText= stepText + ",";
					
					if (stepProgName.length() > 0) {
						stepText= stepText + stepProgName;
					}
					else {
						stepText= stepText + "^";
					}
					stepText= stepText + ","; 
					if (stepStepName.length() > 0) {
						stepText= stepText + stepStepName;
					}
					else {
						stepText= stepText + "^";
					}
					stepText= stepText + ",";
					if (stepProcName.length() > 0) {
						stepText= stepText + stepProcName;
					}
					else {
						stepText= stepText + "^";
					}
					// An entry whose type matched none of the three checks gives "^,^,^,^" and is
					// dropped.
					if (stepText.equals("^,^,^,^"))  {  // do not add line if all params are null
						
					}
					else
						listSteps.add(stepText);
					
					System.out.println(stepPrint);
					j= j + 22;
				}  

			}
		}
		

		// if job name is '-' get the ims txn, db2 info
		if (pme_jobname.trim().equals("-")) {
			// Reset to 0 so that buildMessage omits USSOBS for these records.
			pme_ussmaxobs= 0;
			pme_sspr_type= parseutils.byteBufToString(offset + Integer.parseInt("2B0", 16), 1);
			System.out.println("Db2 Type " + pme_sspr_type);
			
			// db2 specific fields
			if ((pme_sspr_type.length()) > 0) {
				int sspr_FgrpNm= 0x80;
				byte[] pme_sspr_flags= new byte[1];
				pme_sspr_flags[0] = bbRespBuffer.get(offset + Integer.parseInt("341", 16));
				// Bit 0x80 marks the 4-character subsystem as a group name; buildMessage then
				// places it last in DB2SP instead of second.
				result= sspr_FgrpNm & pme_sspr_flags[0];
				if (result == 0x80 )	{
					pme_ssrp_isGroupName= true;
				}
				System.out.println("Db2 Group Name " + pme_ssrp_isGroupName);
				pme_sspr_subsys= parseutils.byteBufToString(offset + Integer.parseInt("2B1", 16), 4);
				if (pme_ssrp_isGroupName) 
					System.out.println("Db2 Group Name  " + pme_sspr_subsys);
				else 
					System.out.println("Db2 Subsys " + pme_sspr_subsys);
				// Keeps only the first space-separated word, e.g. "SCHEMA1 ..." gives "SCHEMA1";
				// an empty string splits to one empty element, so index 0 always exists.
				String[] work_sspr_schema= parseutils.byteBufToString(offset + Integer.parseInt("2B5", 16), 70).split(" ");
				pme_sspr_schema= work_sspr_schema[0];
				System.out.println("Db2 Schema " + pme_sspr_schema);
				String[] temp_sspr_name= parseutils.byteBufToString(offset + Integer.parseInt("2FB", 16), 70).split(" ");
				pme_sspr_name= temp_sspr_name[0];
				System.out.println("Db2 Name " + pme_sspr_name);
				
			}
			else {
				// ims specific fields
				pme_ims_txncode= parseutils.byteBufToString(offset + Integer.parseInt("318", 16), 8);
				// The mass-transaction code is always a copy of the IMS transaction code.
				pme_imsmass_txncode= pme_ims_txncode;
				pme_ims_subsystem= parseutils.byteBufToString(offset + Integer.parseInt("330", 16), 4);
				if (pme_ims_txncode.length() > 0 ) {
					System.out.println("IMS Transaction " + pme_ims_txncode);
					System.out.println("IMS IMSId       " + pme_ims_subsystem);
				}
			}
		}
		else {    // get transactions and terminal info
			// Up to 16 four-character codes in 64 bytes; the trimmed text only sets how many
			// 4-byte slices are read, and each slice is read back from the buffer.
			String temp_cics_trans= parseutils.byteBufToString(offset + Integer.parseInt("2B1", 16), 64);   // up to 16 transactions
			temp_cics_trans= temp_cics_trans.trim();
			if (temp_cics_trans.length() > 0 ) {
				// Count is length/4 plus 1, plus 1 more for a partial code, and the loop runs
				// count-1 times. Length 9 gives 2+1+1 = 4, so three slices at 0, 4 and 8; length 8
				// gives 2+1 = 3, so two slices.
				int tranCount= temp_cics_trans.length() / 4; 
				tranCount= tranCount + 1;
				int tranModulus= temp_cics_trans.length() % 4; 
				if (tranModulus > 0)
					tranCount= tranCount + 1;
				pme_cics_trans= "";

				for (int i = 0; i < tranCount-1;i++) { // build parameter for CTRAN
					String pme_cics_tran= parseutils.byteBufToString(offset + Integer.parseInt("2B1", 16) + ( i * 4), 4);
					listCicsTrans.add(pme_cics_tran);
					pme_cics_trans= pme_cics_trans + "," + pme_cics_tran;
				}
				if (pme_cics_trans.length() > 0)	{
					pme_cics_trans= pme_cics_trans.substring(1);
					System.out.println(pme_cics_trans);
				}
			}
			// Same slicing as the transactions, with up to 8 four-character terminal ids in 32
			// bytes.
			String temp_cics_termids= parseutils.byteBufToString(offset + Integer.parseInt("2F2", 16), 32);  // up to 8 term ids
			temp_cics_termids= temp_cics_termids.trim();
			if (temp_cics_termids.length() > 0 ) {
				int termCount= temp_cics_termids.length() / 4; 
				termCount= termCount + 1;
				int termModulus= temp_cics_termids.length() % 4; 
				if (termModulus > 0)
					termCount= termCount + 1;
				pme_cics_termids= "";
				for (int i = 0; i < termCount-1;i++) {			// build parameter for CTERM
					String pme_cics_termid= parseutils.byteBufToString(offset + Integer.parseInt("2F2", 16) + (i * 4), 4);
					listCicsTerms.add(pme_cics_termid);
					pme_cics_termids= pme_cics_termids + "," + pme_cics_termid;
				}
				if (pme_cics_termids.length() > 0)	{
					pme_cics_termids= pme_cics_termids.substring(1);
					System.out.println(pme_cics_termids);
				}
			}

			buildCICSY= false;
			buildCICSY= parseutils.checkSelect(pme_select, "pme_select_cicsy");
			
			byte[] pme_flags4= new byte[1];
			// Bit 0x80 of this byte sets the WAS extractor flag, which buildExtractors does not
			// provide.
			pme_flags4[0] = bbRespBuffer.get(offset + Integer.parseInt("372", 16));
			wasExtractor= false;
			result = 0x80 & pme_flags4[0];
			if (result == 0x80) {
				wasExtractor= true;
			}
			System.out.println("wasExtractor is " + wasExtractor);

			// Second selection byte: bit 0x80 sets noncterm, and bit 0x04 selects DDF filters only
			// when the record's version is at least 4.
			pme_select1[0] = bbRespBuffer.get(offset + Integer.parseInt("373", 16));
			result = 0x80 & pme_select1[0];
			noncterm= false;
			if (result == 0x80) {
				noncterm= true;
			}

			ddfsel= false;
			if (pme_version[0] >= pme_version_4) {
				result = 4 & pme_select1[0];
				if (result == 4) {
					ddfsel= true;
				}
			}
			
			// IMS transaction, program and user are also read for records with a real job name,
			// and each produces its own parameter in buildMessage when non-empty.
			pme_ims_txncode= parseutils.byteBufToString(offset + Integer.parseInt("318", 16), 8);
			pme_imsmass_txncode= pme_ims_txncode;
			if (pme_ims_txncode.length() > 0 ) {
				System.out.println("IMS Transaction " + pme_ims_txncode);
			}
			pme_ims_progname= parseutils.byteBufToString(offset + Integer.parseInt("320", 16), 8);
			if (pme_ims_progname.length() > 0 ) {
				System.out.println("IMS Program " + pme_ims_progname);
			}
			pme_ims_userid= parseutils.byteBufToString(offset + Integer.parseInt("328", 16), 8);
			if (pme_ims_userid.length() > 0 ) {
				System.out.println("IMS User " + pme_ims_userid);
			}
			
			// Each DDF field starts marked null and is unmarked only when its text is non-empty;
			// buildMessage writes NULL beside each field still marked.
			if (ddfsel)     // if DDF, set DB2 filters
			{
				pme_db2_corrid_isnull= true;
				pme_db2_corrid= parseutils.byteBufToString(offset + Integer.parseInt("3F0", 16), 12);  //corr_id is len 12
				if (!pme_db2_corrid.isEmpty()) {
					System.out.println("PME_DB2corrId " + pme_db2_corrid);
					pme_db2_corrid_isnull= false;
				}
				
				pme_db2_enduserid_isnull= true;
				pme_db2_enduserid= parseutils.byteBufToString(offset + Integer.parseInt("3FC", 16), 16);   // len 16
				if (!pme_db2_enduserid.isEmpty()) {
					System.out.println("PME_DB2endUserId " + pme_db2_enduserid);
					pme_db2_enduserid_isnull= false;
				}
				
				pme_db2_wkstnid_isnull= true;
				pme_db2_wkstnid= parseutils.byteBufToString(offset + Integer.parseInt("40C", 16), 18);   // len 18
				if (!pme_db2_wkstnid.isEmpty()) {
					System.out.println("PME_DB2wkstnId " + pme_db2_wkstnid);
					pme_db2_wkstnid_isnull= false;
				}
			}

			// A positive value triggers the extension fetch at the end of parsing; its decfmt2
			// text is the argument of that second GETOBSDETAIL.
			ipme_ext = bbRespBuffer.getInt(offset + Integer.parseInt("41E", 16));
			pme_ext= constants.decfmt2.format(ipme_ext);
			
		}
		
		
		if (pme_variant.equals("M")) {
			pme_m_schdarrctr=  bbRespBuffer.getShort(offset + Integer.parseInt("5EE", 16));
			System.out.println("Sched Array Counter is: " + pme_m_schdarrctr);

			// The request time is an 8-byte clock value that parseSTCK turns into a Date; each
			// schedule entry is a minute offset from it.
			long lSTCK = bbRespBuffer.getLong(offset + Integer.parseInt("10", 16));
			pme_stck_req= parseutils.parseSTCK(lSTCK);
			
			int j=0;
			// Schedule entries are 3 bytes each, so entry i starts 3*i bytes into the array.
			if (pme_m_schdarrctr > 0){
				int dstOffset= 0;
				int dstMultiplier= 1;
				for ( int i = 0; i < pme_m_schdarrctr; i++) {
					// each entry holds a 20-bit minute offset from the request time
					byte[] minuteBytes= new byte[4];
					minuteBytes[0] = bbRespBuffer.get(offset + Integer.parseInt("5FC", 16) + j);
					Integer minuteNibble= 0;
					// The low nibble of the first byte and the next two bytes form the minute
					// count. Bytes 0x31, 0x02, 0x10 keep nibble 1 and build 0x00010210, which is
					// 66064 minutes.
					minuteNibble= minuteBytes[0]&15;
					minuteBytes[0]= 0;
					minuteBytes[1]= minuteNibble.byteValue();
					minuteBytes[2] = bbRespBuffer.get(offset + Integer.parseInt("5FC", 16) + j+1);
					minuteBytes[3] = bbRespBuffer.get(offset + Integer.parseInt("5FC", 16) + j+2);
					ByteBuffer minuteBuf = ByteBuffer.wrap(minuteBytes);
					iMinute= minuteBuf.getInt();
					long lReqTime= pme_stck_req.getTime();
					long lMinute = ((long)iMinute);
					// Minutes become milliseconds, e.g. 90 minutes gives 5,400,000.
					long lOffset= lMinute * 60L * 1000L;		// offset in milliseconds
					long schedTime= lReqTime + lOffset;
					Date dSchedDateTime = new Date(schedTime);
					
					TimeZone tz = Calendar.getInstance().getTimeZone();
					
					boolean isTodayDST = TimeZone.getDefault().inDaylightTime(new Date());
					boolean isSchedDateDST= TimeZone.getDefault().inDaylightTime(dSchedDateTime);
					
					// Whether or not today is in daylight time, the multiplier is 0 when the
					// scheduled moment falls in daylight time in the default zone and 1 otherwise.
					// With savings of 3,600,000 ms, a scheduled time outside daylight time moves
					// one hour later.
					if (isTodayDST)  {
						if (isSchedDateDST)
							dstMultiplier= 0;
						else
							dstMultiplier= 1;
					}
					else    {
						if (isSchedDateDST)
							dstMultiplier= 0;
						else
							dstMultiplier= 1;
					}
					
					dstOffset= (tz.getDSTSavings())* dstMultiplier;
					schedTime= lReqTime + lOffset + dstOffset;
					dSchedDateTime = new Date(schedTime);
					
					listSchdDate.add(dSchedDateTime);
					j= j + 3;
				}
			}
		}
		
		// Offset 5FA holds different data by mode: a 2-byte span for a job that is not active, or
		// two single bytes, retry-after and retry count, for an active one.
		if (!activeJob) {
			pme_m_schdspan= bbRespBuffer.getShort(offset + Integer.parseInt("5FA", 16));		
			pme_runagainmins= bbRespBuffer.getShort(offset + Integer.parseInt("3B0", 16));	
			byte[]tmp_runagainfor= new byte[1];
			tmp_runagainfor[0]= bbRespBuffer.get(offset + Integer.parseInt("3B2", 16));
			// The byte widens with its sign, so a stored value above 127 gives a negative count
			// that buildMessage then ignores.
			pme_runagainfor= tmp_runagainfor[0];
		}
		else {
			byte[]tmp_retryafter= new byte[1];
			tmp_retryafter[0]= bbRespBuffer.get(offset + Integer.parseInt("5FA", 16));
			pme_retryafter= tmp_retryafter[0];
			byte[]tmp_retrytimes= new byte[1];
			tmp_retrytimes[0]= bbRespBuffer.get(offset + Integer.parseInt("5FB", 16));
			pme_retrytimes= tmp_retrytimes[0];
		}
        		
		// Only variant "T" has the selection text: bit 0x40 of its flag byte means all steps, and
		// a 2-byte length gives the size of the text that follows.
		if (pme_variant.equals("T")) {
			byte pme_tm_flags= bbRespBuffer.get(offset + Integer.parseInt("42A", 16));
			result = 0x40 & pme_tm_flags;
			pme_tm_allsteps= false;
			if (result == 0x40) {
				pme_tm_allsteps= true;
			}
			pme_tm_sel_dsmll= bbRespBuffer.getShort(offset + Integer.parseInt("46E", 16));
			pme_tm_sel_dsml= parseutils.byteBufToString(offset + Integer.parseInt("470", 16), pme_tm_sel_dsmll);
			if (pme_tm_sel_dsmll > 0) {
				System.out.println(pme_tm_sel_dsmll + " " + pme_tm_sel_dsml);
				String tm_delimiter= " ";
				// The text is split on single spaces, and each token containing CPU=, ELAPSEDTIME=
				// or EXCP= keeps what follows the prefix, e.g. "CPU=5" gives "5" and "EXCP=200"
				// gives "200".
				String[] tm_tokens = pme_tm_sel_dsml.split(tm_delimiter);

			    // split the selection into its tokens
				for (int tm_i = 0; tm_i < tm_tokens.length; tm_i++) 
			    { 
			        System.out.println(tm_tokens[tm_i]); 
			        if (tm_tokens[tm_i].contains("CPU=")) {
			        	tm_sel_cpu= tm_tokens[tm_i].substring(4);   // get # after "cpu="
			        	System.out.println("tm_sel_cpu is " + tm_sel_cpu);
			        }
			        if (tm_tokens[tm_i].contains("ELAPSEDTIME=")) {
			        	tm_sel_elapsedtime= tm_tokens[tm_i].substring(12);   // get # after "elapsedtime="
			        	System.out.println("tm_sel_elapsedtime is " + tm_sel_elapsedtime);
			        }
			        if (tm_tokens[tm_i].contains("EXCP=")) {
			        	tm_sel_excp= tm_tokens[tm_i].substring(5);   // get # after "excp="
			        	System.out.println("tm_sel_excp is " + tm_sel_excp);
			        }
			    }
			}
		}
		
		
		///////////////  Call Extension Block  //////////////////
		// extended message block for pmex
		//

		if (ipme_ext > 0) {
			// The extension is fetched into bRespBuffer; when that fetch fails the method returns
			// before buildMessage, so commandLine keeps its earlier value and no parameters from
			// this parse are copied into it.
			System.out.println( reqnum + " points to pmex " + pme_ext  );
			
			// do command getObservationDetail("pmext")
			int rc= getPmexObservationDetail(progmonitor);
			if (rc != 0) {
				return;
			}
			// parse the pmex
			parsePMEX(offset);
		}
		
		// build the command parameters
		buildMessage();
	}
	

	/**
	 * Reads the extension type from the buffer the extension fetch just filled, with the same
	 * header offset; type 2 decodes WAS filters, type 3 WLP filters, and any other type decodes
	 * nothing.
	 */
	private void parsePMEX(int offset) {
		ByteBuffer bbRespBuffer= ByteBuffer.wrap(bRespBuffer);
		
		byte[] pmex_type= new byte[1];
		pmex_type[0] = bbRespBuffer.get(offset + Integer.parseInt("1D", 16));
		switch (pmex_type[0]) {
		case 2:		// WAS filters
			parsePMEXType2(offset);
			break;
		case 3:		// WLP filters
			parsePMEXType3(offset);
			break;
		}
	}


	/**
	 * Decodes WAS filters from the extension record: an image flag, three wildcard bits, and
	 * length-prefixed file extension, request name, application name and origin, each followed by
	 * its own length byte.
	 */
	private void parsePMEXType2(int offset) {
		
		wasFilterSel=true;
		ByteBuffer bbRespBuffer= ByteBuffer.wrap(bRespBuffer);
		bbRespBuffer.getInt(offset +  Integer.parseInt("8", 16));
		
		byte[] pmex_WasImg= new byte[1];	// include images?
		pmex_WasImg[0]= bbRespBuffer.get(offset +  Integer.parseInt("2A", 16));
		// Only the exact byte value 0x59 sets pme_was_img; any other value clears it.
		if (pmex_WasImg[0] == 0x59) {
			pme_was_img= true;
		}
		else {
			pme_was_img= false;
		}
		
		boolean wasAppendReqWildcard= false;    // WAS Request name
		boolean wasAppendAppWildcard= false;	// WAS Application Name
		boolean wasAppendOrgWildcard= false;	// WAS origin
		
		
		// Bits 0x80, 0x40 and 0x20 append "*" to the request name, application name and origin
		// respectively, and only when that value was read.
		byte PMEX_WasFflags= bbRespBuffer.get(offset +  Integer.parseInt("2B", 16));
		int pmexWasFflags_result= 0x80 & PMEX_WasFflags;
		if (pmexWasFflags_result == 0x80) {
			wasAppendReqWildcard= true;
		}
		pmexWasFflags_result= 0x40 & PMEX_WasFflags;
		if (pmexWasFflags_result == 0x40) {
			wasAppendAppWildcard= true;
		}
		pmexWasFflags_result= 0x20 & PMEX_WasFflags;
		if (pmexWasFflags_result == 0x20) {
			wasAppendOrgWildcard= true;
		}
		
		// The length byte is signed, so a length above 127 reads as negative and leaves the field
		// unread; length 5 reads the 5 bytes after it.
		Byte[] pmex_WasFexLen= new Byte[1]; //filename extension length
		pmex_WasFexLen[0] = bbRespBuffer.get(offset +  Integer.parseInt("2E", 16));	
		if (pmex_WasFexLen[0].intValue() > 0) {	//filename extension
			pme_was_fex= byteBufToString(offset + Integer.parseInt("2F", 16), pmex_WasFexLen[0].intValue());		
		}
		
		Byte[] pmex_WasReqLen= new Byte[1];		// WAS Request name len
		pmex_WasReqLen[0] = bbRespBuffer.get(offset +  Integer.parseInt("7E", 16));		
		if (pmex_WasReqLen[0].intValue() > 0) {	//WAS Request name
			// With wildcard bit 0x80 set and name "ORDERS" the request filter becomes "ORDERS*".
			pme_was_req= byteBufToString(offset + Integer.parseInt("7F", 16), pmex_WasReqLen[0].intValue());	

			if (wasAppendReqWildcard)
				pme_was_req= pme_was_req.concat("*");
		}
		
		Byte[] pmex_WasAppLen= new Byte[1];		// WAS Application Name len
		pmex_WasAppLen[0] = bbRespBuffer.get(offset +  Integer.parseInt("CE", 16));	
		if (pmex_WasAppLen[0].intValue() > 0) {	// WAS app Name
			pme_was_app= byteBufToString(offset + Integer.parseInt("CF", 16), pmex_WasAppLen[0].intValue());
			
			if (wasAppendAppWildcard)
				pme_was_app= pme_was_app.concat("*");
		}

		// Origin types 0 and 12 mean job, 8 host, 4 IP address; any other type leaves the
		// defaults. The boolean flags are only ever set to true here, never cleared.
		byte pmex_WasOrigTyp= bbRespBuffer.get(offset + Integer.parseInt("11E", 16)); 	//WAS origin type			
		if ((pmex_WasOrigTyp == 0x00) || (pmex_WasOrigTyp == 12))  {
			pme_was_origJob= true;
			pme_was_origType= "J";
		}
		
		if (pmex_WasOrigTyp == 8) {
			pme_was_origJob= false;
			pme_was_origHost= true;
			pme_was_origType= "H";
		}
		
		if (pmex_WasOrigTyp == 4) {
			pme_was_origJob= false;
			pme_was_origIpadr= true;
			pme_was_origType= "I";
		}
		
		Byte[] pmex_WasOrigLen= new Byte[1];
		pmex_WasOrigLen[0] = bbRespBuffer.get(offset +  Integer.parseInt("11F", 16));		
		if (pmex_WasOrigLen[0].intValue() > 0) {			// WAS origin
			pme_was_orig= byteBufToString(offset + Integer.parseInt("120", 16), pmex_WasOrigLen[0].intValue());		

			if (wasAppendOrgWildcard)
				pme_was_orig= pme_was_orig.concat("*");
		} 	
		
	}


	/**
	 * Decodes WLP filters the same way as WAS filters, minus the image flag, application name and
	 * file extension; types 0, 4 and 12 all select an IP-address origin.
	 */
	private void parsePMEXType3(int offset) {
		wlpFilterSel= true;
		ByteBuffer bbRespBuffer= ByteBuffer.wrap(bRespBuffer);
		bbRespBuffer.getInt(offset +  Integer.parseInt("8", 16));
		
		boolean wlpAppendReqWildcard= false;    // WLP Request name
		boolean wlpAppendOrgWildcard= false;	// WLP origin
		
		byte PMEX_WlpFflags= bbRespBuffer.get(offset +  Integer.parseInt("2B", 16));
		int pmexWlpFflags_result= 0x80 & PMEX_WlpFflags;
		if (pmexWlpFflags_result == 0x80) {
			wlpAppendReqWildcard= true;
		}
		pmexWlpFflags_result= 0x40 & PMEX_WlpFflags;
		pmexWlpFflags_result= 0x20 & PMEX_WlpFflags;
		if (pmexWlpFflags_result == 0x20) {
			wlpAppendOrgWildcard= true;
		}
		
		Byte[] pmex_WlpReqLen= new Byte[1];		// WLP Request name len
		pmex_WlpReqLen[0] = bbRespBuffer.get(offset +  Integer.parseInt("7E", 16));		
		if (pmex_WlpReqLen[0].intValue() > 0) {	//WLP Request name
			pme_wlp_req= byteBufToString(offset + Integer.parseInt("7F", 16), pmex_WlpReqLen[0].intValue());	
			if (wlpAppendReqWildcard)
				pme_wlp_req= pme_wlp_req.concat("*");
		}
		
		byte pmex_WlpOrigTyp= bbRespBuffer.get(offset + Integer.parseInt("11E", 16)); 	//WLP origin type			
		if ((pmex_WlpOrigTyp == 0x00) || (pmex_WlpOrigTyp == 12))  {
			pme_wlp_origIpadr= true;
			pme_wlp_origType= "I";
		}
		
		if (pmex_WlpOrigTyp == 8) {
			pme_wlp_origHost= true;
			pme_wlp_origType= "H";
		}

		if (pmex_WlpOrigTyp == 4) {
			pme_wlp_origIpadr= true;
			pme_wlp_origType= "I";
		}
		
		Byte[] pmex_WlpOrigLen= new Byte[1];
		pmex_WlpOrigLen[0] = bbRespBuffer.get(offset +  Integer.parseInt("11F", 16));		
		if (pmex_WlpOrigLen[0].intValue() > 0) {			// WLP origin
			pme_wlp_orig= byteBufToString(offset + Integer.parseInt("120", 16), pmex_WlpOrigLen[0].intValue());		

			if (wlpAppendOrgWildcard)
				pme_wlp_orig= pme_wlp_orig.concat("*");
		} 	
		
	}


	/**
	 * Copies length bytes from bRespBuffer, converts them with the platform default charset and
	 * trims them; a length of 0 gives "". An offset past the buffer's end makes ByteBuffer.get
	 * throw IndexOutOfBoundsException.
	 */
	private String byteBufToString( int offset,  int length) {
		ByteBuffer bbRespBuffer= ByteBuffer.wrap(bRespBuffer);
		
		byte[] ba= new byte[length];
		int j;
		for (j = 0; j < length; j++) {
			ba[j] = bbRespBuffer.get(offset + j);
		}  
		String sValue=(new String(ba)).trim();
		return sValue;
	}


	/**
	 * Fetches the extension record named by pme_ext into bRespBuffer and returns 0 on success or
	 * -1 on a connection or command error, so the caller can stop before decoding.
	 */
	public int getPmexObservationDetail(IProgressMonitor monitor) throws Exception {

		int rc=0;	
		int errrc=-1;
		// Saved because the session command line is cleared for this request; restoring it on
		// success keeps parameters already added during parsing, such as ALLSTEPS.
		String savedCommandLine= CorePlugin.getDefault().session.commandLine;
		CorePlugin.getDefault().session.commandLine= "";
		String[] commandarr=new String[1];
		commandarr[0]= "GETOBSDETAIL" + " " + pme_ext;
		String logstr= "getPmexObservationDetail:  Running " + commandarr[0];
		System.out.println("ObservationDetail - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);

		// execute the command and put the response in a byte buffer
		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));

		// bRespBuffer now holds the extension response, so later reads through it see the
		// extension, not the main record.
		ByteBuffer bbRespBuffer= ByteBuffer.wrap(bRespBuffer);

		// check for valid connection
		CorePlugin.getDefault().session.checkResponse();
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			logstr= "getPmexObservationDetail:  Connect error " + CorePlugin.getDefault().session.getReturnCode() +  ", set connect local";
			System.out.println("ObservationDetail - " + logstr);
			CorePlugin.getDefault().log.debug(logstr);
			// switch to local mode
			zosconnect.setConnectLocal();
			
			return errrc;
		}
		else {

			// check to for valid command response
			if (CorePlugin.getDefault().session.getReturnCode() != 0) {
				logstr= "getPmexObservationDetail:  error RC - " + CorePlugin.getDefault().session.getReturnCode();
				System.out.println("ObservationDetail - " + logstr);
				CorePlugin.getDefault().log.error(logstr);
				
				return errrc;
			}
			else {
				// Points the shared parser at the extension so its later reads match the new
				// buffer.
				parseutils.setBbRespBuffer(bbRespBuffer);

				int offset;
				offset= ZosSession.bnetHeaderOffset + ZosSession.tcpipHeaderOffset;
				
				pme_version= new byte[1];
				// Overwrites pme_version with the extension's version byte; the DDF check that
				// used the main record's version has already run.
				pme_version[0] = bbRespBuffer.get(offset + Integer.parseInt("1C", 16));
				System.out.println("PME Version is  " + pme_version[0]);

				
			
				CorePlugin.getDefault().session.commandLine= savedCommandLine;
				return rc;
			}	
		}
	}



	/**
	 * Appends parameters to the session command line in a fixed order: identity and sampling
	 * values, features, trace sizes, libraries or directories, steps, CICS, IMS, Db2, WAS and WLP
	 * filters, then schedule or selection text. It reads only fields set by parsing and finally
	 * copies the session command line into commandLine.
	 */
	public void buildMessage()
	{
		// JOBNAME=pme_jobname
		System.out.println("buildMessage: Job Name/Pattern " + pme_jobname);
		CorePlugin.getDefault().session.buildCommandParm("JOBNAME", pme_jobname);
		
		// SYSTEMS=pme_systems
		System.out.println("buildMessage: System Name " + pme_systems);
		CorePlugin.getDefault().session.buildCommandParm("SYSTEMS", pme_systems);
		
		// DESCR=pme_desc
		System.out.println("buildMessage: Description " + pme_desc);
		CorePlugin.getDefault().session.buildCommandParm("DESCR", pme_desc);
		
		// NOTES1=pme_notes1
		System.out.println("buildMessage: Notes1 " + pme_notes1);
		CorePlugin.getDefault().session.buildCommandParm("NOTES1", pme_notes1);

		// NOTES2=pme_notes2
		System.out.println("buildMessage: Notes2 " + pme_notes2);
		CorePlugin.getDefault().session.buildCommandParm("NOTES2", pme_notes2);
		
		// NOTES3=pme_notes3
		System.out.println("buildMessage: Notes3 " + pme_notes3);
		CorePlugin.getDefault().session.buildCommandParm("NOTES3", pme_notes3);

		// SAMPLES=pme_samples
		System.out.println("buildMessage: Number of Samples " + pme_samples);
		// buildCommandParm is used with String, int and short values, and with two numbers for
		// RUNAGAIN and RETRYAFTER.
		CorePlugin.getDefault().session.buildCommandParm("SAMPLES", pme_samples);
		
		// RUNTOEOS=yesno
		System.out.println("buildMessage: Measure to step end " + pme_flags_eos);
		// The flag always yields a RUNTOEOS parameter, as Y or N.
		if (pme_flags_eos) 
			CorePlugin.getDefault().session.buildCommandParm("RUNTOEOS", "Y");
		else
			CorePlugin.getDefault().session.buildCommandParm("RUNTOEOS", "N");


		// DURATION=pme_duration  - 'Duration (min:sec)'
		System.out.println("buildMessage: Duration (min:sec) " + pme_duration);
		CorePlugin.getDefault().session.buildCommandParm("DURATION", pme_duration);


		// DELAYSAMPLING=pme_delay
		System.out.println("buildMessage: Delay by (secs) " + pme_delay);
		// Zero or negative delay omits DELAYSAMPLING altogether.
		if (pme_delay > 0) {
			CorePlugin.getDefault().session.buildCommandParm("DELAYSAMPLING", pme_delay);
		}

		// NOTIFY=pme_notify
		System.out.println("buildMessage: Notify TSO User " + pme_notify);
		CorePlugin.getDefault().session.buildCommandParm("NOTIFY", pme_notify);

		// Retain file for (days)
		// EXPDAYS=pme_expdays
		System.out.println("buildMessage: Retain file for (days) " + pme_expdays);
		CorePlugin.getDefault().session.buildCommandParm("EXPDAYS", pme_expdays);


		// USSOBS=pme_ussmaxobs
		System.out.println("buildMessage: USS observations " + pme_ussmaxobs);
		if (pme_ussmaxobs > 0) {
			CorePlugin.getDefault().session.buildCommandParm("USSOBS", pme_ussmaxobs);
		}

		
		// FEATURES=pme_features  - get extraction options
		String featureLine= "";
		// Each enabled extractor adds its type name in a fixed order behind a comma; the leading
		// comma is removed afterward, so CICS plus DB2 gives two names joined by one comma, and no
		// extractors gives no FEATURES parameter.
		if (cicsExtractor) {
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_CICS;
		}			
		if (cicsiExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_CICSI;
		}					
		if (imsExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_IMS; 
		}			
		if (imsiExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_IMSI; 
		}				
		if (db2Extractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_DB2;  
		}			
		if (db2iExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_DB2I; 
		}				
		if (db2vExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_DB2V; 
		}				
		if (db2xExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_DB2X; 
		}				
		if (cdb2Extractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_CDB2; 
		}				
		if (mqsExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_MQSERIES; 
		}				
		if (mqiExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_MQI;    
		}				
		if (javaExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_JAVA;     
		}				
		if (adabasExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_ADABAS;  
		}				
		if (naturalExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_NATURAL; 
		}				
		if (wasExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_WAS;     
		}			
		if (srbExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_SRB;     
		}			
		if (sysExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_SYS;     
		}			
		if (wlpExtractor) { 
			featureLine= featureLine + "," + CorePlugin.getDefault().constants.EXTRACTORTYPE_WLP;     
		}			
		
		if (featureLine.length() > 0)	{
			featureLine= featureLine.substring(1);
			System.out.println("buildMessage: Extractors " + featureLine);
			CorePlugin.getDefault().session.buildCommandParm("FEATURES", featureLine);
		}
		

		// DB2IMAX=pme_DB2IMaxTraceSize
		if (pme_DB2IMaxTraceSize > 0) {
			// Stored size is scaled by 1000 before formatting, e.g. 5 becomes 5000.
			Integer idb2imax = new Integer(pme_DB2IMaxTraceSize) * 1000;
			CorePlugin.getDefault().session.buildCommandParm("DB2IMAX", constants.decfmt2.format(idb2imax));
		}

		// IMSIMAX=pme_IMSIMaxTraceSize
		if (pme_IMSIMaxTraceSize > 0) {
			Integer iimsimax= new Integer(pme_IMSIMaxTraceSize) * 1000;
			CorePlugin.getDefault().session.buildCommandParm("IMSIMAX",  constants.decfmt2.format(iimsimax));
		}

		// MQIMAX=pme_MQIMaxTraceSize
		if (pme_MQIMaxTraceSize > 0) {
			Integer imqimax= new Integer(pme_MQIMaxTraceSize) * 1000;
			CorePlugin.getDefault().session.buildCommandParm("MQIMAX",  constants.decfmt2.format(imqimax));
		}

		// The member is appended only when present, giving "'dsn',member" or just "'dsn'".
		if (pme_ARGDSN.length() > 0) {
			String argdsnmem= pme_ARGDSN;
			if (pme_ARGMem.length() > 0)
				argdsnmem= argdsnmem + "," + pme_ARGMem;
			CorePlugin.getDefault().session.buildCommandParm("ARGDATA", argdsnmem);
		}
		
		// LIBS or DIRS
		if (!pme_flags_dirs) {
			// Rebuilt from listLibs so each name is quoted once, e.g. A.LOAD and B.LOAD give
			// "'A.LOAD' 'B.LOAD'" after trimming.
			libName= "";
			for (int i=0;i<listLibs.size();i++) {
				String tempLib= listLibs.get(i);
				libName= libName + "'" + tempLib + "' ";
			}
			System.out.println("buildMessage: load libs " + libName);
			if (libName.length() > 0) {
				CorePlugin.getDefault().session.buildCommandParm("LIBS", libName.trim());
			}
		}
		else {
			// pme_dirs is set only when the load area is non-empty, so it may still be null here.
			if (pme_dirs != null && pme_dirs.length() > 0) {
				System.out.println("buildMessage: hfs dirs " + pme_dirs);
				CorePlugin.getDefault().session.buildCommandParm("DIRS", pme_dirs );
			}
		}
		
		
		// Each step entry becomes up to three STEP parameters: its number, its program behind one
		// comma, and its step name, joined to the proc step with a dot if present, behind two
		// commas. "*,^,^,^" gives STEP "*"; "^,^,STEP1,PROC1" gives STEP ",,STEP1.PROC1".
		for (int i=0;i<listSteps.size();i++) {
			StringTokenizer st = new StringTokenizer(listSteps.get(i), ",");

			String stepNum= st.nextToken().replace("^", "");
			String stepProgName= st.nextToken().replace("^", "");
			String stepStepName= st.nextToken().replace("^", "");
			String stepProcName= st.nextToken().replace("^", "");
			if (stepNum.length() > 0)
				CorePlugin.getDefault().session.buildCommandParm("STEP", stepNum );
			if (stepProgName.length() > 0)
				CorePlugin.getDefault().session.buildCommandParm("STEP", "," + stepProgName );
			if (stepProcName.length() > 0)
				CorePlugin.getDefault().session.buildCommandParm("STEP", ",," + stepStepName + "." + stepProcName );
			else if (stepStepName.length() > 0)
				CorePlugin.getDefault().session.buildCommandParm("STEP", ",," + stepStepName );
		}

		if (pme_cics_trans.length() > 0) {
			System.out.println("buildMessage: cics trans " + pme_cics_trans );
			CorePlugin.getDefault().session.buildCommandParm("CTRAN", pme_cics_trans);
		}

		if (pme_cics_termids.length() > 0) {
			System.out.println("buildMessage: cics terminals " + pme_cics_termids );
			CorePlugin.getDefault().session.buildCommandParm("CTERM", pme_cics_termids);
		}

		if (CorePlugin.getDefault().versionextension.chkNewField("CicsProg")) {
			if (pme_cics_progs.length() > 0) {
				System.out.println("buildMessage: cics programs " + pme_cics_progs );
				CorePlugin.getDefault().session.buildCommandParm("CPGM", pme_cics_progs);
			}
		}
		

		// CICS parameters are built only with the CICS extractor: SYSCTRAN is Y when selected, M
		// when the transaction list is exactly "*", else N; NONCTERM follows noncterm.
		if (cicsExtractor) {   // only build CICS parms if CICS extractor exists
			if (buildCICSY) {
				System.out.println("buildMessage: sysctran " + buildCICSY);
				CorePlugin.getDefault().session.buildCommandParm("SYSCTRAN", "Y");
			}
			else {
				if (pme_cics_trans.equals("*")) {
					System.out.println("buildMessage: sysctran " + buildCICSY + ", SYSCTRAN=M" );								
					CorePlugin.getDefault().session.buildCommandParm("SYSCTRAN", "M");
				} else {
					System.out.println("buildMessage: sysctran " + buildCICSY );
					CorePlugin.getDefault().session.buildCommandParm("SYSCTRAN", "N");
				}
				
			}
			// builds NONCTERM parameter
			System.out.println("buildMessage: noncterm " + noncterm );
			CorePlugin.getDefault().session.buildCommandParm("NONCTERM", noncterm ? "Y" : "N");
		}
		
		
		// IMS build parms
		if (pme_ims_txncode.length() > 0 ) {
			CorePlugin.getDefault().session.buildCommandParm("ITRAN", pme_ims_txncode );
			System.out.println("buildMessage: IMS Transaction " + pme_ims_txncode );
		}
		
		if (pme_ims_progname.length() > 0) {
			CorePlugin.getDefault().session.buildCommandParm("IPROG", pme_ims_progname );
			System.out.println("buildMessage: IMS Program " + pme_ims_progname );
		}
		
		if (pme_ims_userid.length() > 0) {
			CorePlugin.getDefault().session.buildCommandParm("IUSER", pme_ims_userid );
			System.out.println("buildMessage: IMS User " + pme_ims_userid );
		}
		
		if (pme_ims_subsystem.length() > 0 ) {
			CorePlugin.getDefault().session.buildCommandParm("IMSID", pme_ims_subsystem );
			System.out.println("buildMessage: IMS Id " + pme_ims_subsystem );
		}
		
		// Subsystem goes second for a plain subsystem and last for a group name. Type P, subsystem
		// DB2A, schema S, name N give "P,DB2A,S,N", or "P,,S,N,DB2A" as a group.
		if (pme_sspr_type.length() > 0) {
			String db2subsystemparm=",";
			String db2groupparm= "";
			if (pme_ssrp_isGroupName)
				db2groupparm= "," + pme_sspr_subsys;
			else
				db2subsystemparm= pme_sspr_subsys + db2subsystemparm;
			String db2spparms= pme_sspr_type + "," + db2subsystemparm + pme_sspr_schema + "," + pme_sspr_name + db2groupparm;
			CorePlugin.getDefault().session.buildCommandParm("DB2SP", db2spparms );
			System.out.println("buildMessage: DB2SP PARMS (type, group subsys, subsystem subsys, schema, name) " + db2spparms);
		}
		
		if (ddfsel) {		// DB2 DDF specific fields
			// Each field is followed by NULL when it was empty, e.g. corrid ABC with no other
			// values gives "CORRID=(ABC,),EUSERID=(,NULL),WKSTNID=(,NULL)".
			String ddfparms="CORRID=("+ pme_db2_corrid + ",";
			String nullparm=(pme_db2_corrid_isnull)?"NULL":"";
			ddfparms= ddfparms+nullparm+"),";
			ddfparms= ddfparms+"EUSERID=("+ pme_db2_enduserid + ",";
			nullparm=(pme_db2_enduserid_isnull)?"NULL":"";
			ddfparms= ddfparms+nullparm+"),";
			ddfparms= ddfparms+"WKSTNID=("+ pme_db2_wkstnid + ",";
			nullparm=(pme_db2_wkstnid_isnull)?"NULL":"";
			ddfparms= ddfparms+nullparm+")";
			CorePlugin.getDefault().session.buildCommandParm("DDFFILTERS", ddfparms );
			System.out.println("buildMessage: DDFFILTERS PARMS (corrid, euserid, wkstnid) " + ddfparms);
		}
		
		if (wasFilterSel) {
			// Built only after a type-2 extension was decoded; untouched filters keep their "*"
			// defaults, e.g. REQNAME='*',APPNAME='*'.
			String wasparms= "";
			wasparms= wasparms + "REQNAME='" + pme_was_req + "',";
			wasparms= wasparms + "APPNAME='" + pme_was_app + "',"; 
			wasparms= wasparms + "ORIGIN=(" + pme_was_origType + ",'" + pme_was_orig + "'),";
			wasparms= wasparms + "FILEEXT='" + pme_was_fex + "',";
			char pme_was_img_flag= 'N';
			if (pme_was_img) {
				pme_was_img_flag= 'Y';
			}
			wasparms= wasparms + "NOIMAGES=" + pme_was_img_flag;
			CorePlugin.getDefault().session.buildCommandParm("WASFILTERS", wasparms );
			System.out.println("buildMessage: WASFILTERS PARMS " + wasparms);
		}
		
		if (wlpFilterSel) {
			String wlpparms= "";
			wlpparms= wlpparms + "REQNAME='" + pme_wlp_req + "',";
			wlpparms= wlpparms + "ORIGIN=(" + pme_wlp_origType + ",'" + pme_wlp_orig + "'),";
			CorePlugin.getDefault().session.buildCommandParm("WLPFILTERS", wlpparms );
			System.out.println("buildMessage: WLPFILTERS PARMS " + wlpparms);
		}
		
		// Schedule dates and the ACTIVE flag are emitted for every variant except "T", then span
		// and run-again for a job that is not active, or the retry pair for an active one.
		if (!pme_variant.equals("T")) {   // not a transaction

			String schedDate= "";
			for (int i=0;i<listSchdDate.size();i++) {
				
				schedDate= constants.yyyymmddhhmm3.format(listSchdDate.get(i));
				System.out.println("buildMessage: schedule date " + schedDate);
				CorePlugin.getDefault().session.buildCommandParm("SCHDDATE", schedDate);
			}
			
			if (activeJob)
				CorePlugin.getDefault().session.buildCommandParm("ACTIVE", "Y");
			else
				CorePlugin.getDefault().session.buildCommandParm("ACTIVE", "N");		


			if (!activeJob) {		// not active: schedule span and run again
				if (pme_m_schdspan > 0) {
					System.out.println("buildMessage: schedule span " + pme_m_schdspan);
					CorePlugin.getDefault().session.buildCommandParm("SCHDSPAN", pme_m_schdspan);
				}

				// Both values must be positive; otherwise no RUNAGAIN is built.
				if (pme_runagainmins > 0 && (pme_runagainfor > 0)) {
					System.out.println("buildMessage: runagainmins " + pme_runagainmins + ", runagainfor "  + pme_runagainfor);
					CorePlugin.getDefault().session.buildCommandParm("RUNAGAIN", pme_runagainmins, pme_runagainfor );
				}
			}
			else {			// active: retry parms
				if (pme_retryafter > 0 && pme_retrytimes > 0) {
					System.out.println("buildMessage: retry after " + pme_retryafter + ", retrytimes "  + pme_retrytimes);
					CorePlugin.getDefault().session.buildCommandParm("RETRYAFTER", pme_retryafter, pme_retrytimes );
				} 
			}
		}
		
		// Only the "T" variant with a positive text length sends the selection text, unchanged, as
		// TMSEL.
		if (pme_variant.equals("T") && pme_tm_sel_dsmll > 0  ) {   // transaction
			CorePlugin.getDefault().session.buildCommandParm("TMSEL", pme_tm_sel_dsml);
			System.out.println("buildMessage: " + pme_tm_sel_dsmll + " " + pme_tm_sel_dsml);
		}
		
		// The session's command line now holds everything appended since it was cleared before the
		// request.
		commandLine= CorePlugin.getDefault().session.commandLine;
		
	}
	
	
		
	/**
	 * Empty until buildMessage has run after a successful parse.
	 */
	public String getCommandLine() {
		return commandLine;
	}

	/**
	 * Number passed to getObservationDetail; getTemplateDetail never sets it.
	 */
	public Integer getReqnum() {
		return ireqnum;
	}


}
