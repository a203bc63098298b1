/*
 * Fetches the observation list from a remote session and turns each binary record of the reply
 * into an ObservationsModel node in a tree that hangs from root. getObservationsList drives
 * getRemoteObservationsList, which sends a connect command and a list command through the plugin
 * session and passes the reply to parseObservationsList. That loop walks fixed- or variable-length
 * records, dispatches on the variant byte to parsePME or parsePMEX, and links each built node
 * under its parent, found by position in the plugin's parallel observations and observationId
 * lists. Records whose parent is not yet registered are parked as strings and relinked by
 * setOrphanReq once the whole reply is parsed. The helpers share state through instance fields
 * (current node, request date, request numbers, flag bytes, counters), so they depend on
 * parsePME's order of calls; exception types 2 and 3 only fill the plugin's wasitems and wlpitems
 * maps.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.models.PmexType2Item;
import com.lanvovik.core.models.PmexType3Item;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * All parse state lives in fields shared by the helpers; root is created once per instance, so a
 * second getObservationsList call on the same instance appends more children to the same root.
 */
public class ObservationsList {

	Constants constants = new Constants();
	ParseUtilities parseutils = new ParseUtilities();

	/**
	 * Passed to buildStatusDescription; only STATUS_FORMAT_SHORT changes its behaviour, and any
	 * other value yields the long form.
	 */
	public final String STATUS_FORMAT_LONG = "long";
	public final String STATUS_FORMAT_SHORT = "short";

	/**
	 * Scratch result of the latest checkSelect or flag test; it is reused for each field, so its
	 * value only matters right after it is set.
	 */
	boolean displayField;

	/**
	 * Raw reply of the list command; every parse helper wraps this array afresh, so the offsets
	 * passed between helpers are absolute positions in it.
	 */
	byte[] bRespBuffer;

	int lrecl = 2048;

	SimpleDateFormat dtfmt = new SimpleDateFormat("yyyyMMddHHmmssSS");
	/**
	 * Used for schedule lines; the ":00.00" part contains no pattern letters and prints literally,
	 * so seconds show as 00.00 whatever the date holds.
	 */
	SimpleDateFormat dtfmtlist = new SimpleDateFormat("EEEE MMM dd yyyy HH:mm:00.00");

	/**
	 * Request number of the record being parsed; appended to observationId when its node is
	 * registered, which keeps the id list in step with the observations list.
	 */
	public Integer iReqnum;
	/**
	 * Parent request number of the current record, or 0 for a top-level node; parsePME resets it
	 * to 0 when the parent is not yet registered, which makes parseObservationsList attach the
	 * node to root.
	 */
	public Integer iReqlink;

	/**
	 * Node the current record's model is created under: root unless a registered parent was found.
	 */
	ObservationsModel parent;
	/**
	 * Model built by the current record; parseObservationsList sets it to null before each record,
	 * so null after parsing means no tree node: exception types 2 and 3, an unknown exception
	 * type, or a failed parse.
	 */
	ObservationsModel obsmodel;
	/**
	 * Working reference to the node a child is added to; at the end of getObservationsList it
	 * holds root and is what that method returns.
	 */
	ObservationsModel obsmodels;
	/**
	 * Top of the tree; getRemoteObservationsList registers it with id 0, and every node without a
	 * usable parent link is added to its child list.
	 */
	ObservationsModel root = new ObservationsModel(null);

	/**
	 * Entries are "reqnum,reqlink" strings, split back on the comma in setOrphanReq.
	 */
	List<String> listOrphanReq = new ArrayList<String>();

	/**
	 * Request date of the current record; the overlay parsers and the repeat and schedule
	 * calculations read it after parsePME or parsePMEXType1 has set it.
	 */
	Date tmpdate;
	/**
	 * Set only by parsePME; the DST check in parsePME_M_Overlay compares the schedule date against
	 * it.
	 */
	Date requestDate;

	/**
	 * Step and schedule entry counts from the latest M overlay; buildStatusDescription reads them,
	 * and they keep their values until the next M record overwrites them.
	 */
	int pme_m_steparrctr;
	int pme_m_schdarrctr;
	/**
	 * Exception type byte from the latest type-1 exception record; read by buildStatusDescription
	 * and by the sample-count choice at the end of parsePME.
	 */
	byte[] pmex_h_type = new byte[1];

	/**
	 * Request number of the current record for log messages; set by parsePME and by the skip
	 * handler in parseObservationsList.
	 */
	int reqnum;

	/**
	 * Flag byte read in parsePME only when ssloe_version is above 2 and read again by
	 * parsePME_Overlay for the UDSN flag; for lower versions it keeps the byte from the last
	 * record that set it.
	 */
	byte[] pme_flagse = new byte[1];
	/**
	 * Error-message flag for the status text; cleared and reread only inside parsePME's
	 * ssloe_version above 2 block, and consulted by buildStatusDescription for status 'C'.
	 */
	boolean errMsgStatus = false;

	/**
	 * Returns the tree root after fetching and parsing, or, with no active connection name,
	 * whatever obsmodels already held, which is null on the first call. Orphans are relinked only
	 * after every record is registered, so a child listed before its parent still ends up under it
	 * when the parent is present in the reply.
	 */
	public ObservationsModel getObservationsList(IProgressMonitor monitor) throws Exception {

		// An empty activeStc skips the remote call, so nothing is added to the plugin lists.
		if (CorePlugin.getDefault().activeStc.length() <= 0) {
			return obsmodels;
		}

		// get the remote copy of the observations
		getRemoteObservationsList(monitor);

		// setOrphanReq needs all records registered first, because it looks parents up by position
		// in the plugin lists.
		if (listOrphanReq.size() > 0) {
			setOrphanReq();
		}

		// Root is returned even when getRemoteObservationsList stopped early on a bad return code;
		// it then holds only the children added before that point.
		obsmodels = root;

		return obsmodels;

	}

	/**
	 * Registers root, optionally connects, sends the list request and parses the reply. A return
	 * code of 1000 or more returns quietly, any other non-zero code is logged, and either way
	 * nothing is parsed. Each call appends root and id 0 to the plugin lists again.
	 */
	public void getRemoteObservationsList(IProgressMonitor monitor) throws Exception {

		String[] commandarr = new String[2];

		// Code to add root (holding tree)
		CorePlugin.getDefault().observations.add(root);
		// ** add the reqnum as used for searching the list
		CorePlugin.getDefault().observationId.add(0);

		// The connect command carries the active connection name; the list command carries the
		// owner and jobname filters from preferences, comma-separated, plus SORTBYNUM, so filters
		// "ABC" and "JOB*" give "GETOBSLIST ABC,JOB*,SORTBYNUM".
		commandarr[0] = "CONNSTC" + " " + CorePlugin.getDefault().activeStc;
		commandarr[1] = "GETOBSLIST" + " " + CorePlugin.getDefault().getPreferenceStore().getString("filterOwnedby") + "," + CorePlugin.getDefault().getPreferenceStore().getString("filterJobname") + "," + "SORTBYNUM";

		// send connstc command for required dataSource connection type

		if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0) {

			// The connect step runs only when dataSource compares at or after "remote" ignoring
			// case: "remote" or "Remote" gives 0 and runs it, while "local" compares below it and
			// goes straight to the list command.
			String logstr = "getRemoteObservationsList:  Running " + commandarr[0];
			System.out.println("ObservationList - " + logstr);
			CorePlugin.getDefault().log.debug( logstr );
			CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));

			CorePlugin.getDefault().session.checkResponse();
			// Codes of 1000 and above end the fetch without logging; other non-zero codes are
			// logged as errors before returning.
			if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
				return;
			} else if (CorePlugin.getDefault().session.getReturnCode() != 0) {
				logstr = "getRemoteObservationList:  error RC - " + CorePlugin.getDefault().session.getReturnCode();
				System.out.println("ObservationList - " + logstr);
				CorePlugin.getDefault().log.error( logstr );
				return;
			}

		}

		String logstr = "getRemoteObservationsList:  Running " + commandarr[1];
		System.out.println("ObservationList - " + logstr);
		CorePlugin.getDefault().log.debug( logstr );
		// The reply is kept in bRespBuffer because every parse helper rewraps that field rather
		// than using the buffer argument.
		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[1], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		// Same return-code handling as the connect step, now for the list reply, and checked
		// before any parsing.
		CorePlugin.getDefault().session.checkResponse();
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			return;
		} else if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			logstr = "getRemoteObservationList:  error RC - " + CorePlugin.getDefault().session.getReturnCode();
			System.out.println("ObservationList - " + logstr);
			CorePlugin.getDefault().log.error( logstr );
			return;
		}

		// Pass on data to parse utilities buffer
		parseutils.setBbRespBuffer(bbRespBuffer);

		// parseutils was given the same ByteBuffer first, so both objects read from one reply.
		parseObservationsList(bbRespBuffer);

	}

	/**
	 * Walks the iNumber records of the reply in order. Each helper reads bRespBuffer directly, so
	 * the buffer passed here must wrap that same array, as it does when getRemoteObservationsList
	 * calls this. A record that throws is logged and skipped without stopping the loop, and the
	 * offset still advances by the record length.
	 */
	public void parseObservationsList(ByteBuffer bbRespBuffer) throws Exception {
		short newLen = 0;
		// clear() sets position to 0 and limit to capacity; all reads here use absolute indexes,
		// which ByteBuffer checks against the limit.
		bbRespBuffer.clear();
		// Record count, read big-endian (the ByteBuffer default) two bytes past the combined bnet
		// and tcpip headers.
		int iNumber = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset + 2);
		// Record length; 0 means each record starts with its own 2-byte length, handled inside the
		// loop.
		int iLen = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset + CorePlugin.getDefault().session.lseHeaderOffset_len);

		int quarterNumber = iNumber / 4;

		// The first record begins after all three headers; the version byte sits at 0x2 from
		// there.
		int offset = CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.lseHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset;

		Byte[] ssloeVersionHolder = new Byte[1];
		// The version is a signed byte, so values 0x80 and above come out negative; parsePME then
		// uses overlay offset 0 and skips every version-gated field.
		ssloeVersionHolder[0] = bbRespBuffer.get(offset + Integer.parseInt("2", 16));
		int ssloe_version = ssloeVersionHolder[0];
		System.out.println("**THE PME VERSION IS " + ssloe_version);

		// An iNumber of 0 or less parses nothing and leaves root without new children.
		for (int obsIndex = 0; obsIndex < iNumber; ++obsIndex) {

			// Reset so a record that builds no model cannot re-add the previous record's node.
			obsmodel = null;

			try {

				// Variable-length records: newLen is the record's 2-byte length at its start and
				// covers the prefix region, so fields begin ssloeOffset bytes in. With offset 100,
				// ssloeOffset 8 and newLen 600, fields are read from 108 and the next record
				// starts at 108 + 600 - 8 = 700.
				if (iLen == 0) {
					newLen = bbRespBuffer.getShort(offset + 0);
					offset += CorePlugin.getDefault().session.ssloeOffset;
				}

				// The variant byte sits at 0x18 in both layouts; if it trims to an empty string,
				// charAt throws and the catch skips the record.
				String sVariant = byteBufToString(offset + Integer.parseInt("18", 16), 1);

				char cVariant = sVariant.charAt(0);

				// 'X' records go to the exception parser; 'P' and every other variant go to
				// parsePME, which branches on the variant again to pick its overlay.
				switch (cVariant) {
				case 'P': /* Process */
					parsePME(offset,ssloe_version);
					break;
				case 'X':
					parsePMEX(offset);
					break;
				default:
					parsePME(offset,ssloe_version);
					break;
				}

			} catch (Exception e) {

				// skip any bad observations
				try {
					// Reads the request number from the record start only for the log line; this
					// read can fail too, so it has its own catch.
					int pme_reqnbr = bbRespBuffer.getInt(offset + Integer.parseInt("0", 16));
					reqnum = pme_reqnbr;

					String logstr = "getRemoteObservationList:  skipped observation reqnum " + reqnum + ", error exception: " + e;
					System.out.println("ObservationList - " + logstr);
					CorePlugin.getDefault().log.error( logstr );
				} catch (Exception ee) {
					// ignore errors here
				}

				// Clearing obsmodel keeps a half-built node from a failed parse out of the tree.
				obsmodel = null;
			}

			// The finishing setters run in this order; walkUpTree and setWasServantObsDsname run
			// only for linked nodes whose parent was found, since iReqlink was zeroed for all
			// others.
			if (obsmodel != null) {

				obsmodel.setDeleteDays();
				if (iReqlink > 0) {
					obsmodel.walkUpTree();
				}
				obsmodel.setReportsAvail();
				obsmodel.setStickyNotes();
				obsmodel.setTreeLevel();

				if (iReqlink > 0) {
					obsmodel.setWasServantObsDsname();
					// Finds the parent by position: the index of iReqlink in observationId is the
					// index of the parent's model in observations, since both lists are appended
					// together.
					obsmodels = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(iReqlink));
					obsmodels.child.add(obsmodel);
				} else {
					obsmodels = root;
					obsmodels.child.add(obsmodel);
				}
				// Registering after linking makes this node available as a parent to later
				// records; the id and the model are appended together so their positions stay
				// aligned.
				CorePlugin.getDefault().observations.add(obsmodel);
				// ** add the reqnum as used for searching the list
				CorePlugin.getDefault().observationId.add(iReqnum);
			}
			if (iLen == 0) {
				offset = offset + newLen - CorePlugin.getDefault().session.ssloeOffset;
			} else {
				offset += iLen;
			}
		}
	}

	/**
	 * ************************************************************************************************************************ Parse
	 * Process Observations (PME type)
	 */
	@SuppressWarnings("unused")
	private void parsePME(int offset,int ssloe_version) {

		// Reads the common record fields at fixed offsets from the record start and links the node
		// to its parent, then calls the variant overlay parser at offset + overlay_offset. The
		// overlay call and the status text come last because they use the counters, dates and
		// flags set before them.
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		// Start of the variant overlay past the common fields: 0 for versions below 2, 4 for
		// version 2, 28 + 128 = 156 for versions 3 and 4, 207 + 256 = 463 for version 5 and above.
		int overlay_offset = 0;
		
		if (ssloe_version == 2) {
			overlay_offset = 4;
		}
		if ( (ssloe_version == 3) || (ssloe_version == 4) ) {
			overlay_offset = 28;
			overlay_offset += 128;
		}
		
		if (ssloe_version >= 5) {
			overlay_offset = 207;
			overlay_offset += 256;
		}

		Date pme_stck_req = null;

		long lSTCK = 0l;

		// The request number sits at 0x0; reqnum keeps it for log messages.
		int pme_reqnbr = bbRespBuffer.getInt(offset + Integer.parseInt("0", 16));
		reqnum = pme_reqnbr;

		// convert reqnum into iReqnum (Int).
		iReqnum = 0;
		iReqnum = pme_reqnbr;

		int pme_reqlink = bbRespBuffer.getInt(offset + Integer.parseInt("4", 16));
		// A record linked to itself is treated as having no parent: reqnum 42 with reqlink 42
		// gives reqlink 0, and the node goes under root.
		if (pme_reqlink == reqnum)
			pme_reqlink = 0;
		iReqlink = 0;
		iReqlink = pme_reqlink;

		parent = root;

		// When the parent is not registered yet, the failed lookup parks "reqnum,reqlink" for
		// setOrphanReq and the node is built under root with reqlink 0.
		if (iReqlink > 0) {
			// look up parent in HashList
			try {
				parent = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(iReqlink));
			} catch (Exception e) {

				String logstr = "parsePME:  observation reqnum " + reqnum + ", linked reqnum " + iReqlink + " not found, added to orphans list.";
				System.out.println("ObservationList - " + logstr);
				listOrphanReq.add(iReqnum + "," + iReqlink);
				iReqlink = 0;
				parent = root;
			}
		}

		// For a parked orphan the model's reqlink stays 0; setOrphanReq later changes its parent
		// but not this field.
		obsmodel = new ObservationsModel(parent);
		obsmodel.reqnum = iReqnum;
		obsmodel.reqlink = iReqlink;

		// Check for long date passed in r02observations10 (SMPEX var)
		lSTCK = bbRespBuffer.getLong(offset + Integer.parseInt("8", 16));
		// The 8-byte clock value is converted by parseutils; tmpdate and requestDate keep the
		// result for the overlays and the repeat and schedule calculations.
		pme_stck_req = parseutils.parseSTCK(lSTCK);
		obsmodel.reqdate = pme_stck_req;

		tmpdate = pme_stck_req;
		requestDate = pme_stck_req;

		// samplesDone is the first candidate for r02Samples, chosen at the end of this method.
		int pme_samples_done = bbRespBuffer.getInt(offset + Integer.parseInt("10", 16));
		obsmodel.samplesDone = new Integer(pme_samples_done);

		byte[] pme_version = new byte[1];
		byte temp = bbRespBuffer.get(offset + Integer.parseInt("14", 16));
		pme_version[0] = temp;

		byte[] pme_pmex_type = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("15", 16));
		pme_pmex_type[0] = temp;

		byte[] bpme_reason = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("16", 16));
		bpme_reason[0] = temp;
		// The reason is a signed byte, so codes above 0x7F are stored as negative numbers.
		int pme_reason = bpme_reason[0];
		obsmodel.reasonCode = pme_reason;

		String pme_status = new String();
		String sStatus = byteBufToString(offset + Integer.parseInt("17", 16), 1);
		pme_status = sStatus;
		obsmodel.statusCode = pme_status;

		String pme_variant = byteBufToString(offset + Integer.parseInt("18", 16), 1);
		obsmodel.variant = pme_variant;

		byte[] pme_select = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("19", 16));
		pme_select[0] = temp;

		// Text fields are fixed-width; byteBufToString decodes them with the platform charset and
		// trims them, so blank padding never reaches the model.
		String pme_userid = byteBufToString(offset + Integer.parseInt("1A", 16), 8);
		obsmodel.ownedby = pme_userid;

		String pme_jobname = byteBufToString(offset + Integer.parseInt("22", 16), 8);
		// A full 8-character jobname on a 'J' variant gets a trailing "%" unless it already has
		// one, so "PAYROLL1" becomes "PAYROLL1%"; shorter names are left as they are.
		if (pme_jobname.length() == 8 && pme_variant.equals("J") && !pme_jobname.contains("%")) {
			pme_jobname = pme_jobname.concat("%");
		}
		obsmodel.jobname = pme_jobname;

		// Step name, procstep and progname checks
		int pme_stepnbr = bbRespBuffer.getInt(offset + Integer.parseInt("2A", 16));
		// When checkSelect reports a field as unselected in the pme_select byte, the model gets 0
		// or "" for it, while the wrk_ copies keep the raw names for the description built further
		// down.
		displayField = parseutils.checkSelect(pme_select, "pme_stepnbr");
		if (!displayField)
			pme_stepnbr = 0;
		obsmodel.stepNum = new Integer(pme_stepnbr);

		String pme_stepname = byteBufToString(offset + Integer.parseInt("2E", 16), 8);
		String wrk_stepname = pme_stepname;
		displayField = parseutils.checkSelect(pme_select, "pme_stepname");
		if (!displayField)
			pme_stepname = "";
		obsmodel.stepName = new String(pme_stepname);

		String pme_procstep = byteBufToString(offset + Integer.parseInt("36", 16), 8);
		String wrk_procstep = pme_procstep;
		displayField = parseutils.checkSelect(pme_select, "pme_procstep");
		if (!displayField)
			pme_procstep = "";
		obsmodel.procStep = new String(pme_procstep);

		String pme_progname = byteBufToString(offset + Integer.parseInt("3E", 16), 8);
		String wrk_progname = pme_progname;
		displayField = parseutils.checkSelect(pme_select, "pme_progname");
		if (!displayField)
			pme_progname = "";
		obsmodel.progName = new String(pme_progname);

		// pme_select_mstep
		String pme_select_mstep = "";
		displayField = false;
		
		// Only threshold variants test this flag byte, which lies at 337 + overlay_offset + 722
		// into the record: 1522 for version 5, 1215 for versions 3 and 4, 1063 for version 2. A
		// read past the buffer end is swallowed and leaves displayField false.
		if (pme_variant.equals("T")) {
			try {
				int pme_lrecl = 337;
				int offset_to_PME_TM_Flags = 722;
				int offset_to_flags = pme_lrecl + overlay_offset + offset_to_PME_TM_Flags;

				byte pme_tm_flags = bbRespBuffer.get(offset + offset_to_flags);
				// Bit 0x40 set shows all steps directly; otherwise the select byte decides.
				int result = 0x40 & pme_tm_flags;

				if (result == 64) {
					displayField = true;
				} else {
					displayField = parseutils.checkSelect(pme_select, "pme_select_mstep");
				}
			} catch (Exception e) {
				/* do nothing ... */
			}
		}
		// -- PME_TM_FLAGS checks end here

		if (displayField)
			pme_select_mstep = Messages.getString("ObservationsList.Step.AllSteps");
		// Non-threshold variants get an empty selectMstep, since displayField was cleared above
		// and only the 'T' branch can set it.
		obsmodel.selectMstep = pme_select_mstep;

		String pme_systems = byteBufToString(offset + Integer.parseInt("46", 16), 8);
		obsmodel.system = pme_systems;

		int pme_interval = bbRespBuffer.getInt(offset + Integer.parseInt("4E", 16));
		obsmodel.interval = pme_interval;

		int pme_samples = bbRespBuffer.getInt(offset + Integer.parseInt("52", 16));
		obsmodel.samples = pme_samples;

		int pme_duration = bbRespBuffer.getInt(offset + Integer.parseInt("56", 16));
		obsmodel.duration = pme_duration;

		// Features
		int pme_features = bbRespBuffer.getInt(offset + Integer.parseInt("5A", 16));
		// buildExtractors sets parseutils' flag fields from the feature word, and the model copies
		// them straight away; the WAS flags are copied later in this method.
		parseutils.buildExtractors(pme_features);
		obsmodel.cicsExtractor = new Boolean(parseutils.cicsExtractor);
		obsmodel.cicsiExtractor = new Boolean(parseutils.cicsiExtractor);
		obsmodel.imsExtractor = new Boolean(parseutils.imsExtractor);
		obsmodel.imsiExtractor = new Boolean(parseutils.imsiExtractor);
		obsmodel.db2Extractor = new Boolean(parseutils.db2Extractor);
		obsmodel.db2iExtractor = new Boolean(parseutils.db2iExtractor);
		obsmodel.db2vExtractor = new Boolean(parseutils.db2vExtractor);
		obsmodel.db2xExtractor = new Boolean(parseutils.db2xExtractor);
		obsmodel.cdb2Extractor = new Boolean(parseutils.cdb2Extractor);

		obsmodel.mqseriesExtractor = new Boolean(parseutils.mqsExtractor);
		obsmodel.javaExtractor = new Boolean(parseutils.javaExtractor);
		obsmodel.naturalExtractor = new Boolean(parseutils.naturalExtractor);
		obsmodel.adabasExtractor = new Boolean(parseutils.adabasExtractor);
		obsmodel.srbExtractor = new Boolean(parseutils.srbExtractor);
		obsmodel.mqiExtractor = new Boolean(parseutils.mqiExtractor);
		obsmodel.sysExtractor = new Boolean(parseutils.sysExtractor);
		obsmodel.wlpExtractor = new Boolean(parseutils.wlpExtractor);

		Date pme_exp_date = null;
		// An expiry clock of 0 or less leaves sessionDeleteDate null.
		lSTCK = bbRespBuffer.getLong(offset + Integer.parseInt("5E", 16));
		if (lSTCK > 0)
			pme_exp_date = parseutils.parseSTCK(lSTCK);
		obsmodel.sessionDeleteDate = pme_exp_date;

		String pme_desc = byteBufToString(offset + Integer.parseInt("66", 16), 48);
		obsmodel.description = pme_desc;

		// Run period observations use this length field
		int pme_te_samp = bbRespBuffer.getInt(offset + Integer.parseInt("96", 16));

		// 9A - CHECK for DB2 zCacheOBD jobname = "-"
		if (pme_jobname.equals("-")) {

			// A jobname of "-" marks a DB2 record; schema and name are cut at the first space
			// after trimming, so "SCHEMA1 X" gives "SCHEMA1".
			String pme_sspr_type = byteBufToString(offset + Integer.parseInt("9A", 16), 1);
			String pme_sspr_subsys = byteBufToString(offset + Integer.parseInt("9B", 16), 4);
			String[] work_sspr_schema = byteBufToString(offset + Integer.parseInt("9F", 16), 70).split(" ");
			String pme_sspr_schema = work_sspr_schema[0];
			String[] temp_sspr_name = byteBufToString(offset + Integer.parseInt("E5", 16), 70).split(" ");
			String pme_sspr_name = temp_sspr_name[0];
			boolean pme_ssrp_isGroupName = false;
			int sspr_FgrpNm = 128;

			byte[] pme_sspr_flags = new byte[1];
			pme_sspr_flags[0] = bbRespBuffer.get(offset + Integer.parseInt("17B", 16));
			// The byte is sign-extended before masking, yet the bit survives: flag byte 0x80 is
			// -128 as an int, and -128 & 128 is 128, so the group flag is set.
			int result = sspr_FgrpNm & pme_sspr_flags[0];
			if (result == sspr_FgrpNm)
				pme_ssrp_isGroupName = true;

			obsmodel.db2Type = pme_sspr_type;
			obsmodel.db2Subsystem = pme_sspr_subsys;
			obsmodel.db2Schema = pme_sspr_schema;
			obsmodel.db2Name = pme_sspr_name;
			obsmodel.db2IsGroup = pme_ssrp_isGroupName;

		} else {
			// Non-DB2 records get empty DB2 fields and false for the group flag, so these are
			// never left null.
			obsmodel.db2Type = "";
			obsmodel.db2Subsystem = "";
			obsmodel.db2Schema = "";
			obsmodel.db2Name = "";
			obsmodel.db2IsGroup = false;
		}

		short sspr_text_length = bbRespBuffer.getShort(offset + Integer.parseInt("12B", 16));

		byte[] pme_select1 = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("12D", 16));
		pme_select1[0] = temp;

		String pme_spxservsys = byteBufToString(offset + Integer.parseInt("12E", 16), 8);

		// DELETE_FLAG
		byte[] pme_delete_flag = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("136", 16));
		pme_delete_flag[0] = temp;

		if (pme_delete_flag[0] == 1) {
			// -Possible place to put a 130190 msg to explain deletion and
			// reset color in tree and observation dbl click
		}
		obsmodel.deleteFlag = pme_delete_flag;

		int pme_run_again_mins = 0;
		// Run-again minutes are a signed 2-byte value and the two count bytes after it are signed
		// single bytes; runAgainCtr also serves as the repeat count used in the RAG block.
		short run_again_mins = bbRespBuffer.getShort(offset + Integer.parseInt("137", 16));
		pme_run_again_mins = run_again_mins;
		obsmodel.runAgainMins = pme_run_again_mins;

		int pme_run_again_for = 0;
		byte[] run_again_for = new byte[1];
		run_again_for[0] = bbRespBuffer.get(offset + Integer.parseInt("139", 16));
		pme_run_again_for = run_again_for[0];
		obsmodel.runAgainFor = pme_run_again_for;

		int pme_run_again_ctr = 0;
		byte[] run_again_ctr = new byte[1];
		run_again_ctr[0] = bbRespBuffer.get(offset + Integer.parseInt("13A", 16));
		int pme_repeat_times = run_again_ctr[0];
		pme_run_again_ctr = run_again_ctr[0];
		obsmodel.runAgainCtr = pme_run_again_ctr;

		String pme_origsysname = byteBufToString(offset + Integer.parseInt("13B", 16), 8);

		// USSSTP FLAG
		byte[] pme_flags2 = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("143", 16));
		pme_flags2[0] = temp;
		// flags2 and flags3 are decoded by checkFlags2 and checkFlags3, one named flag per call.
		boolean USSStp = checkFlags2(pme_flags2, "USSStp");

		// BBRAG check
		byte[] pme_flags3 = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("144", 16));
		pme_flags3[0] = temp;
		// RAG needs bit 0x80 set with bit 0x40 clear; see checkFlags3.
		boolean bRAG = checkFlags3(pme_flags3, "RAG");
		// MJob check
		boolean bMJob = false;
		bMJob = checkFlags3(pme_flags3, "MJob");
		String flags3_type = "";
		if (bMJob) {
			flags3_type = "MJob";
		}
		obsmodel.flags3Type = flags3_type;
		obsmodel.importedObservation = checkFlags3(pme_flags3, "Imprt");
		obsmodel.cdb2 = checkFlags3(pme_flags3, "CDB2");

		String r02_desc = "";
		// look for a linked observation (session chain) and use the session
		// details for the description if available.
		if (pme_reqlink > 0) {
			// For a linked record the description joins the unmasked program, step and procstep
			// names with three spaces; if all three are blank the joined text trims to empty and
			// the record's own description is used instead.
			r02_desc = wrk_progname + "   " + wrk_stepname + "   " + wrk_procstep;
			if (r02_desc.trim().length() <= 0) {
				r02_desc = pme_desc;
			}
		} else {
			r02_desc = pme_desc;
		}
		// override the session wildcards if a multijob if found
		if (bMJob) {
			// A multijob record clears the description; otherwise a USS step record with the Java
			// flag gets " *Java*" appended, e.g. "PGM1   STEP1   PROC1 *Java*".
			r02_desc = "";
		} else if (USSStp) {
			boolean JVFnd = checkFlags2(pme_flags2, "JVFnd");
			if (JVFnd)
				r02_desc = r02_desc + " *Java*";
		}
		obsmodel.r02Description = r02_desc;

		// For RAG records the repeat-before date is request time plus run-again minutes: 90
		// minutes adds 90 * 60 * 1000 = 5,400,000 ms. Zero minutes, or a repeat count of zero or
		// less, leaves the matching field null.
		if (bRAG) {
			long lReqTime = tmpdate.getTime();
			long lMinute = pme_run_again_mins;
			long lOffset = 1000 * 60 * lMinute;
			long schedTime = lReqTime + lOffset;
			Date dRepeatDateTime = new Date(schedTime);
			if (pme_repeat_times > 0) {
				obsmodel.repeatTimes = pme_repeat_times;
			} else {
				obsmodel.repeatTimes = null;
			}
			if (pme_run_again_mins > 0) {
				obsmodel.repeatBeforeDate = dRepeatDateTime;
			} else {
				obsmodel.repeatBeforeDate = null;
			}
		} else {
			obsmodel.repeatTimes = null;
			obsmodel.repeatBeforeDate = null;
		}

		int pme_trgd_reqnum = bbRespBuffer.getInt(offset + Integer.parseInt("145", 16));
		obsmodel.triggers = pme_trgd_reqnum;

		int pme_ptrg_reqnum = bbRespBuffer.getInt(offset + Integer.parseInt("149", 16));
		obsmodel.triggeredBy = pme_ptrg_reqnum;

		short secs = bbRespBuffer.getShort(offset + Integer.parseInt("14D", 16));

		short pme_min_time = bbRespBuffer.getShort(offset + Integer.parseInt("14F", 16));

		String pme_IMS_IMSTranCode = byteBufToString(offset + Integer.parseInt("102", 16), 8);
		obsmodel.imsTranCode = pme_IMS_IMSTranCode;

		String pme_IMS_IMSId = byteBufToString(offset + Integer.parseInt("151", 16), 4);
		obsmodel.imsSubsystemId = pme_IMS_IMSId;

		String pme_IMS_TxnCode = "";
		String pme_IMS_ProgName = "";
		String pme_IMS_UserId = "";
		String pme_jobid = "";

		// Test for MMS pmex software level for TE etc
			if (ssloe_version > 2) {
				// Fields from 0x155 on are read only for ssloe_version above 2; otherwise the IMS
				// names and jobid stay "", pmexReqnum and ltbe64 are not set on the model, and
				// errMsgStatus keeps its previous value.
				pme_IMS_TxnCode = byteBufToString(offset + Integer.parseInt("155", 16), 8);
				pme_IMS_ProgName = byteBufToString(offset + Integer.parseInt("15D", 16), 8);
				pme_IMS_UserId = byteBufToString(offset + Integer.parseInt("165", 16), 8);

				byte[] pme_flags4 = new byte[1];
				temp = bbRespBuffer.get(offset + Integer.parseInt("16D", 16));
				pme_flags4[0] = temp;
				parseutils.parsePME_flags4(pme_flags4);

				int pme_ext = bbRespBuffer.getInt(offset + Integer.parseInt("16E", 16));
				obsmodel.pmexReqnum = pme_ext;

				try {
					// A jobid that is not entirely ASCII letters and digits, including an empty
					// one, becomes ""; "JOB12345" is kept, while "J0B 1" with its inner space is
					// dropped.
					pme_jobid = byteBufToString(offset + Integer.parseInt("172", 16), 8);
					if (!pme_jobid.matches("^([A-Za-z]|[0-9])+$")) {
						pme_jobid = "";
					}
				} catch (Exception e) {
				}

				// pme_flagse error message flag
				errMsgStatus = false;
				try {
					// The byte goes into the field rather than a local because parsePME_Overlay
					// reads it again for the UDSN flag.
					this.pme_flagse[0] = bbRespBuffer.get(offset + Integer.parseInt("17A", 16));
					errMsgStatus = parseutils.parsePME_flagse(pme_flagse, "flage_Err");
				} catch (Exception e) {
					// do nothing
				}

				// pme_flag5_ltbe64
				boolean ltbe64 = false;
				try {
					byte[] pme_flags5 = new byte[1];
					temp = bbRespBuffer.get(offset + Integer.parseInt("17E", 16));
					pme_flags5[0] = temp;
					// Read failures in these optional flags leave their default of false.
					ltbe64 = parseutils.parsePME_flags5(pme_flags5);
				} catch (Exception e) {
					// do nothing
				}
				obsmodel.ltbe64 = ltbe64;

			}

		// Check for non-blank values passed back in the notes fields
		if (ssloe_version >=5) {
			// The three notes exist only for version 5 and above; they are copied only when at
			// least one is non-blank, and with all three blank the model keeps its defaults.
			String pme_notes1 = byteBufToString(offset + Integer.parseInt("17F", 16), 48);
			String pme_notes2 = byteBufToString(offset + Integer.parseInt("1AF", 16), 48);
			String pme_notes3 = byteBufToString(offset + Integer.parseInt("1DF", 16), 48);

			// Check/set observations note field passing
			if (pme_notes1.length() > 0 || pme_notes2.length() > 0 || pme_notes3.length() > 0) {
				obsmodel.notes1 = pme_notes1.trim();
				obsmodel.notes2 = pme_notes2.trim();
				obsmodel.notes3 = pme_notes3.trim();
			}
	
		}
		obsmodel.jobid = pme_jobid;
		obsmodel.imsTxnCode = pme_IMS_TxnCode;
		obsmodel.imsProgramName = pme_IMS_ProgName;
		obsmodel.imsUserId = pme_IMS_UserId;

		// The WAS flags are read from parseutils here, after the version-gated flag parsing, not
		// together with the other extractor flags.
		obsmodel.wasExtractor = new Boolean(parseutils.wasExtractor);
		obsmodel.wasServantSampling = new Boolean(parseutils.wasServantSampling);

		// Overwrite r00obs_sysname with spxservsys if not blank
		String racfSysname = "?";
		// System used for validation: a non-blank spxservsys wins; otherwise the systems field
		// unless it is blank or "*"; otherwise the origin system name; otherwise "?". Blank
		// spxservsys, systems "*" and origin "SYS2" give "SYS2".
		if (pme_spxservsys.trim().length() == 0) {
			if ((pme_systems.trim().length() == 0) || pme_systems.trim().equals("*")) {
				if (pme_origsysname.trim().length() == 0) {
					racfSysname = "?";
				} else {
					racfSysname = pme_origsysname.trim();
				}
			} else {
				racfSysname = pme_systems.trim();
			}
		} else {
			racfSysname = pme_spxservsys.trim();
		}
		obsmodel.validateSystem = new String(racfSysname);

		// Now parse VARIANT specific data.

		char cVariant = pme_variant.charAt(0);

		// 'I' and 'T' mostly clear the session fields, 'M' reads step and schedule entries, 'X'
		// adds nothing, and every other variant, 'P' included, takes the general overlay.
		switch (cVariant) {
		case 'I': /* IMS */
			parsePME_I_Overlay(offset + overlay_offset);
			break;
		case 'M': /* M Job */
			parsePME_M_Overlay(offset + overlay_offset);
			break;
		case 'T': /* Threshold */
			parsePME_T_Overlay(offset + overlay_offset);
			break;
		case 'X': /* Exception */
			break;
		default:
			parsePME_Overlay(offset + overlay_offset, pme_variant, pme_status);
			break;
		}

		// Sample count shown: start with samples done; status 'W' or 'A' uses the run-period
		// count; an 'X' variant uses it when the last exception type was 1; a zero result falls
		// back to planned samples; status 'X' overrides everything with samples done. Status 'A',
		// done 10, run-period 0, planned 60 gives 60.
		int iSamples = pme_samples_done;
		if (pme_status.equalsIgnoreCase("W") || pme_status.equalsIgnoreCase("A")) {
			iSamples = pme_te_samp;
		}
		if (pme_variant.equalsIgnoreCase("X")) {
			if (pmex_h_type[0] == 1) {
				iSamples = pme_te_samp;
			}
		}
		if (iSamples == 0) {
			iSamples = pme_samples;
		}
		if (pme_status.equalsIgnoreCase("X")) {
			iSamples = pme_samples_done;
		}
		obsmodel.r02Samples = iSamples;

		// The status text is built after the overlay because the 'M' label depends on the counters
		// that parsePME_M_Overlay sets.
		String pme_status_long = buildStatusDescription(pme_status, pme_variant, STATUS_FORMAT_LONG, bRAG);
		obsmodel.statusLong = pme_status_long;

		String pme_status_short = buildStatusDescription(pme_status, pme_variant, STATUS_FORMAT_SHORT, bRAG);
		obsmodel.statusShort = pme_status_short;

	}

	/**
	 * ************************************************************************************************************************ Parse
	 * Process Observations (PME type)
	 */
	private void parsePME_Overlay(int offset, String sVariant, String sStatus) {
		// Fills session start, end, duration, dataset name and ASID from the general overlay, with
		// offsets relative to the overlay start passed in, and clears the step, schedule and
		// threshold fields.
		Date pme_stck_start = null;
		Date pme_stck_end = null;

		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		long lsSTCK = 0l;
		long leSTCK = 0l;

		if (sVariant.equals("P")) {
			// Start and end clocks are read only for 'P' records with status C, F, X or I; any
			// other combination keeps both dates null, and a clock of 0 or less leaves its own
			// date null.
			if (sStatus.equalsIgnoreCase("C") || sStatus.equalsIgnoreCase("F") || sStatus.equalsIgnoreCase("X") || sStatus.equalsIgnoreCase("I")) {
				lsSTCK = bbRespBuffer.getLong(offset + Integer.parseInt("151", 16));
				if (lsSTCK > 0)
					pme_stck_start = parseutils.parseSTCK(lsSTCK);
				leSTCK = bbRespBuffer.getLong(offset + Integer.parseInt("159", 16));
				if (leSTCK > 0)
					pme_stck_end = parseutils.parseSTCK(leSTCK);
			}
		}
		obsmodel.sessionStart = pme_stck_start;
		obsmodel.sessionEnd = pme_stck_end;

		Long lDSTCKDuration = null; // null if pme_stck_start or end is null
		if (pme_stck_start != null && pme_stck_end != null) {
			// Calculate the duration from ESTCK
			String sSTCKStart = Long.toHexString(lsSTCK);
			String sESTCKEnd = Long.toHexString(leSTCK);
			// The duration is computed from the hexadecimal text of the two raw clock values, not
			// from the converted dates, and stays null unless both dates were set.
			lDSTCKDuration = computeDuration(sSTCKStart, sESTCKEnd);
		}
		obsmodel.sessionDuration = lDSTCKDuration;

		boolean UDSN_status = false;
		try {
			// UDSN uses the pme_flagse field that parsePME filled before calling this.
			UDSN_status = parseutils.parsePME_flagse(pme_flagse, "flage_UDSN");

		} catch (Exception e) {
			// do nothing
		}
		obsmodel.udsn = UDSN_status;

		String pme_dsname = byteBufToString(offset + Integer.parseInt("161", 16), 44);
		obsmodel.dsname = pme_dsname;

		// The ASID becomes uppercase hex left-padded to four digits, so 0x2A gives "002A"; an
		// all-zero ASID gives "".
		Short work_asid = bbRespBuffer.getShort(offset + Integer.parseInt("18D", 16));
		String lc_asid = Integer.toHexString(work_asid);
		String pme_asid = lc_asid.toUpperCase();
		for (int i = pme_asid.length(); i < 4; i++) {
			pme_asid = "0" + pme_asid;
		}
		if (pme_asid.equalsIgnoreCase("0000")) {
			pme_asid = "";
		}
		obsmodel.asid = pme_asid;

		// Get the later of pme_stck_end, tmpdate
		Date datetime = null;
		// Takes the later of session end and request date, or the request date when there is no
		// end.
		if (pme_stck_end != null) {
			if (pme_stck_end.compareTo(tmpdate) < 0) {
				datetime = tmpdate;
			} else {
				datetime = pme_stck_end;
			}
		} else {
			datetime = tmpdate;
		}
		obsmodel.sessionDateTime = datetime;

		// not in use
		// 18F dynminSampling
		// 194 dynminTime
		// 19A dynmaxSampling
		// 1A0 dynmaxTime
		// 1A6 dynminRMFSplt
		// 1AE dynmaxRMFSplt
		// 1B6 dynminPointer
		// 1B8 dynmaxPointer
		// 1BA pme_dynperiod
		// 1BC checkDynaCond[8][0]

		obsmodel.thresSettings = null;
		// The M-only fields are cleared so a general record carries no step or schedule data.
		obsmodel.stepsSched = 0;
		obsmodel.itemsSched = 0;
		obsmodel.stepInfo = null;
		obsmodel.schedInfo = null;

	}

	/**
	 * ************************************************************************************************************************ Parse
	 * Observations (PME_I type)
	 */
	private void parsePME_I_Overlay(int offset) {

		// IMS records read nothing from the overlay; session, step and schedule fields are cleared
		// and the request date stands as the session time.
		obsmodel.thresSettings = null;
		obsmodel.stepsSched = 0;
		obsmodel.itemsSched = 0;
		obsmodel.stepInfo = null;
		obsmodel.schedInfo = null;

		obsmodel.sessionStart = null;
		obsmodel.sessionEnd = null;
		obsmodel.sessionDuration = null;
		obsmodel.dsname = "";
		obsmodel.asid = "";

		obsmodel.sessionDateTime = tmpdate;

	}

	/**
	 * ************************************************************************************************************************ Parse
	 * Observations (PME_M type)
	 */
	private void parsePME_M_Overlay(int offset) {
		// Reads a multijob overlay: a count of 22-byte step entries at 0x151 with the entries from
		// 0x153, then a count of 3-byte schedule entries at 0x30B with the entries from 0x311.
		// Step text is built only when there are no schedule entries, and each schedule entry
		// becomes one formatted date line.
		int j;

		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		obsmodel.sessionEnd = null;
		obsmodel.sessionDuration = null;
		obsmodel.dsname = "";
		obsmodel.asid = "";

		obsmodel.sessionDateTime = tmpdate;

		// Both counts go into the fields that buildStatusDescription reads, so this must run
		// before the status text is built.
		Short tmp_m_steparrctr = bbRespBuffer.getShort(offset + Integer.parseInt("151", 16));
		pme_m_steparrctr = tmp_m_steparrctr;
		obsmodel.stepsSched = pme_m_steparrctr;

		Short tmp_m_schdarrctr = bbRespBuffer.getShort(offset + Integer.parseInt("30B", 16));
		pme_m_schdarrctr = tmp_m_schdarrctr;
		obsmodel.itemsSched = pme_m_schdarrctr;

		boolean skipStepArray = false;
		// Steps are skipped when any schedule entry exists or the step count is negative.
		if (pme_m_schdarrctr > 0 || pme_m_steparrctr < 0)
			skipStepArray = true;
		if (skipStepArray == false) {
			j = 0;
			String[] stepTextArr = new String[pme_m_steparrctr];
			short stepNum = 0;
			String stepProgName = "";
			String stepStepName = "";
			String stepProcName = "";
			byte[] bStepType = new byte[1];

			for (int i = 0; i < pme_m_steparrctr; i++) {
				// Entry i starts 22 * i bytes after 0x153, so entry 2 starts at 0x153 + 44 =
				// 0x17F; its last byte, at +21, holds the type bits, and checkStepType's result
				// selects among 128, 64 and 32 below.
				String tmpString = byteBufToString(offset + Integer.parseInt("153", 16) + j, 22);
				bStepType[0] = bbRespBuffer.get(offset + Integer.parseInt("153", 16) + j + 21);
				int iStepType = parseutils.checkStepType(bStepType);

				// Type 128 reads a step number from the entry's first two bytes, 64 a program
				// name, 32 a step name with an optional procstep in the next 8 bytes; any other
				// result leaves stepTextArr[i] null.
				if (iStepType == 128) { // step num
					stepNum = bbRespBuffer.getShort(offset + Integer.parseInt("153", 16) + j);
					tmpString = Messages.getString("ObservationsList.Step.StepNumber") + stepNum;
					stepTextArr[i] = Messages.getString("ObservationsList.Step.StepNumber") + stepNum;
				}
				if (iStepType == 64) { // prog name
					stepProgName = byteBufToString(offset + Integer.parseInt("153", 16) + j, 8);
					tmpString = Messages.getString("ObservationsList.Step.ProgName") + stepProgName;
					stepTextArr[i] = Messages.getString("ObservationsList.Step.ProgName") + stepProgName;
				}
				if (iStepType == 32) { // step and proc step name
					stepStepName = byteBufToString(offset + Integer.parseInt("153", 16) + j, 8);
					stepProcName = byteBufToString(offset + Integer.parseInt("153", 16) + j + 8, 8);
					// A blank procstep trims to "" and is left out of the text.
					if (stepProcName.equals("")) {
						tmpString = Messages.getString("ObservationsList.Step.StepName") + stepStepName;
						stepTextArr[i] = Messages.getString("ObservationsList.Step.StepName") + stepStepName;
					} else {
						tmpString = Messages.getString("ObservationsList.Step.StepName") + stepStepName + Messages.getString("ObservationsList.Step.ProcStep") + stepProcName;
						stepTextArr[i] = Messages.getString("ObservationsList.Step.StepName") + stepStepName + Messages.getString("ObservationsList.Step.ProcStep") + stepProcName;
					}
				}
				j = j + 22;
			}
			obsmodel.stepInfo = stepTextArr;
		} else {
			obsmodel.stepInfo = null;
		}

		// retry_schtm
		short local_m_retry_schtm = bbRespBuffer.getShort(offset + Integer.parseInt("30D", 16));

		// retry_minutes
		byte[] pme_m_retryafter = new byte[1];
		byte temp = bbRespBuffer.get(offset + Integer.parseInt("30F", 16));
		pme_m_retryafter[0] = temp;

		// retry_times
		byte[] pme_m_retrytimes = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("310", 16));
		pme_m_retrytimes[0] = temp;

		j = 0;
		// A zero count gives an empty array, and schedInfo is then set to null.
		String[] schedTextArr = new String[pme_m_schdarrctr];
		for (int i = 0; i < pme_m_schdarrctr; i++) {

			String str = byteBufToString(offset + Integer.parseInt("311", 16) + j, 3);

			byte[] schedByte = new byte[1];
			schedByte[0] = bbRespBuffer.get(offset + Integer.parseInt("311", 16) + j);

			String sched = "";
			// parseutils turns the first byte into the schedule label; that byte's low nibble also
			// feeds the minute count below.
			sched = parseutils.checkScheduleFlags(schedByte);

			// Mask out the schedule indicator nibble, and shift the next 3 bytes
			// over
			byte[] bmins = new byte[4];

			bmins[0] = bbRespBuffer.get(offset + Integer.parseInt("311", 16) + j);
			Integer ibmins = 0;
			// Minutes form a 20-bit big-endian value from the low nibble of the first byte and the
			// next two bytes, laid into an int as 00, nibble, byte1, byte2. Bytes 0x21 0x05 0xA0
			// give 0x000105A0 = 66976 minutes.
			ibmins = (bmins[0] & 0xF);

			bmins[0] = 0;
			bmins[1] = ibmins.byteValue();
			bmins[2] = bbRespBuffer.get(offset + Integer.parseInt("311", 16) + j + 1);
			bmins[3] = bbRespBuffer.get(offset + Integer.parseInt("311", 16) + j + 2);

			ByteBuffer bb = ByteBuffer.wrap(bmins);
			// Number of minutes between run again executions. Add to request
			// date/time.
			int iMinute = bb.getInt(); // minutes to run again by
			long lReqTime = tmpdate.getTime();
			long lMinute = iMinute;
			// Minutes become milliseconds in long arithmetic, since lMinute is a long, and are
			// added to the request time.
			long lOffset = 1000 * 60 * lMinute;
			long schedTime = lReqTime + lOffset;

			Date dSchedDateTime = new Date(schedTime);

			// Adjust sched time if the request date of the observation was in a different DST than schedTime
			TimeZone tz = Calendar.getInstance().getTimeZone();
			// Taken together the four tests depend only on the request and schedule dates: -1 when
			// the request is outside DST and the schedule inside it, +1 for the reverse, else 0.
			// In a zone with one-hour savings, a request at 09:00 standard time plus 1440 minutes
			// landing in DST would format as 10:00, and subtracting 3,600,000 ms shows 09:00.
			boolean isTodayDST = TimeZone.getDefault().inDaylightTime(new Date());
			boolean isSchedDateDST = TimeZone.getDefault().inDaylightTime(dSchedDateTime);
			boolean isReqDateDST = TimeZone.getDefault().inDaylightTime(requestDate);
			int dstOffset = 0;
			int dstMultiplier = 0;

			// Check DST, today and request date vs sched date/time for correct offset
			if (isTodayDST && !isReqDateDST && isSchedDateDST) {
				dstMultiplier = -1;
			}
			if (isTodayDST && isReqDateDST && !isSchedDateDST) {
				dstMultiplier = 1;
			}
			if (!isTodayDST && !isReqDateDST && isSchedDateDST) {
				dstMultiplier = -1;
			}
			if (!isTodayDST && isReqDateDST && !isSchedDateDST) {
				dstMultiplier = 1;
			}

			dstOffset = tz.getDSTSavings() * dstMultiplier;
			schedTime = lReqTime + lOffset + dstOffset;

			dSchedDateTime = new Date(schedTime);

			// Formatted in the default time zone, the same zone the DST tests used.
			String sSchedDateTime = dtfmtlist.format(dSchedDateTime);

			// Each line is "date|label| | ", with two blank columns after the label.
			schedTextArr[i] = sSchedDateTime + "|" + sched + "| | ";

			j = j + 3;
		}

		if (pme_m_schdarrctr > 0) {
			obsmodel.schedInfo = schedTextArr;
		} else {
			obsmodel.schedInfo = null;
		}

		obsmodel.thresSettings = null;

	}

	/**
	 * ************************************************************************************************************************ Parse
	 * Observations (PME_T type)
	 */
	private void parsePME_T_Overlay(int offset) {
		// Threshold records keep only a length-prefixed settings string, a 2-byte length at 0x151
		// followed by that many bytes from 0x153, trimmed; the session, step and schedule fields
		// are cleared.
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		obsmodel.sessionStart = null;
		obsmodel.sessionEnd = null;
		obsmodel.sessionDuration = null;
		obsmodel.dsname = "";
		obsmodel.asid = "";
		obsmodel.stepsSched = 0;
		obsmodel.itemsSched = 0;
		obsmodel.stepInfo = null;
		obsmodel.schedInfo = null;
		obsmodel.sessionDateTime = tmpdate;
		Short pme_tm_sel_dsmll = bbRespBuffer.getShort(offset + Integer.parseInt("151", 16));
		// A length of 0 gives an empty string; a negative length makes the array allocation in
		// byteBufToString throw, and parseObservationsList then skips the record.
		String pme_tm_sel_dsml = byteBufToString(offset + Integer.parseInt("153", 16), pme_tm_sel_dsmll);
		obsmodel.thresSettings = new String(pme_tm_sel_dsml);

	}

	/**
	 * ************************************************************************************************************************ Parse
	 * Exception Observations
	 */
	private void parsePMEX(int offset) {

		// Dispatches on the exception type byte at 0xD: type 1 builds a tree node, types 2 and 3
		// only fill plugin maps, and any other type does nothing, so obsmodel stays null and the
		// record adds no node.
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		byte[] pmex_type = new byte[1];
		byte temp = bbRespBuffer.get(offset + Integer.parseInt("D", 16));
		pmex_type[0] = temp;

		switch (pmex_type[0]) {
		case 1: /* Exception Condition */
			parsePMEXType1(offset);
			break;
		case 2: /* WebSphere Info */
			parsePMEXType2(offset);
			break;
		case 3: /* WebLogic Info */
			parsePMEXType3(offset);
			break;

		}

	}

	/**
	 * ************************************************************************************************************************ Parse
	 * Exception Observation Type1
	 */
	private void parsePMEXType1(int offset) {

		// Type-1 exceptions use their own layout: the clock at 0x4 and the type at 0xD, the shared
		// offsets from 0x17 to 0x96, then different offsets again from 0x98. Fields the process
		// parser sets, such as the IMS, DB2, repeat and run-again values, get explicit defaults
		// here.
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		Date pme_stck_req_x = null;
		Date pme_stck_start_x = null;
		Date pme_stck_end_x = null;

		long lSTCK = 0l;
		long lsSTCK = 0l;
		long leSTCK = 0l;

		int pmex_h_reqnbr = bbRespBuffer.getInt(offset + Integer.parseInt("0", 16));

		// convert reqnum into iReqnum (Int).
		iReqnum = 0;
		iReqnum = new Integer(pmex_h_reqnbr);

		// iReqlink is zeroed before the lookup test, so type-1 exception nodes are built under
		// root and parseObservationsList adds them to root.
		iReqlink = 0;
		parent = root;

		if (iReqlink == reqnum) {
			iReqlink = 0;
		}

		if (iReqlink > 0) {
			// look up parent in HashList
			try {
				parent = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(iReqlink));
			} catch (Exception e) {

				String logstr = "parsePMEXType1:  observation reqnum " + reqnum + ", linked reqnum " + iReqlink + " not found, added to orphans list.";
				System.out.println("ObservationList - " + logstr);
				listOrphanReq.add(iReqnum + "," + iReqlink);
				iReqlink = 0;
				parent = root;
			}
		}

		obsmodel = new ObservationsModel(parent);
		obsmodel.reqnum = iReqnum;
		obsmodel.reqlink = iReqlink;

		// CHECK FOR LONG DATE PASSED IN R02OBSERVATIONS10 (SMPEX VAR)
		// pme_stck_req_x
		lSTCK = bbRespBuffer.getLong(offset + Integer.parseInt("4", 16));
		pme_stck_req_x = parseutils.parseSTCK(lSTCK);
		obsmodel.reqdate = pme_stck_req_x;

		tmpdate = pme_stck_req_x;

		byte[] pmex_h_version = new byte[1];
		byte temp = bbRespBuffer.get(offset + Integer.parseInt("C", 16));
		pmex_h_version[0] = temp;

		temp = bbRespBuffer.get(offset + Integer.parseInt("D", 16));
		// Kept in the field so buildStatusDescription, and the sample choice of later process
		// records, can read the type.
		pmex_h_type[0] = temp;

		// MMS Origin System name pmex_procname

		String pmex_procname = byteBufToString(offset + Integer.parseInt("E", 16), 8);

		// PMEX_HFLAGS

		byte[] pmex_h_flags = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("16", 16));
		pmex_h_flags[0] = temp;

		// PMEX_STATUS
		String pme_h_status = new String();
		String sStatus = byteBufToString(offset + Integer.parseInt("17", 16), 1);
		pme_h_status = sStatus;
		obsmodel.statusCode = pme_h_status;

		String pmex_variant_h = byteBufToString(offset + Integer.parseInt("18", 16), 1);
		obsmodel.variant = pmex_variant_h;

		byte[] pme_select_x = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("19", 16));
		pme_select_x[0] = temp;

		// Session owner
		String pme_userid_x = byteBufToString(offset + Integer.parseInt("1A", 16), 8);
		obsmodel.ownedby = pme_userid_x;

		// Jobname
		String pme_jobname_x = byteBufToString(offset + Integer.parseInt("22", 16), 8);
		obsmodel.jobname = pme_jobname_x;

		// Stepnum
		int pme_stepnbr_x = bbRespBuffer.getInt(offset + Integer.parseInt("2A", 16));
		obsmodel.stepNum = pme_stepnbr_x;

		// Step name, procstep and progname checks
		String pme_stepname_x = byteBufToString(offset + Integer.parseInt("2E", 16), 8);
		obsmodel.stepName = pme_stepname_x;

		String pme_procstep_x = byteBufToString(offset + Integer.parseInt("36", 16), 8);
		obsmodel.procStep = new String(pme_procstep_x);

		String pme_progname_x = byteBufToString(offset + Integer.parseInt("3E", 16), 8);
		obsmodel.progName = new String(pme_progname_x);

		// pme_select_mstep
		String pme_select_mstep_x = "";
		// Unlike parsePME, the select byte alone decides the all-steps text, and the step fields
		// are not masked.
		displayField = parseutils.checkSelect(pme_select_x, "pme_select_mstep_x");
		if (displayField)
			pme_select_mstep_x = Messages.getString("ObservationsList.Step.AllSteps");
		obsmodel.selectMstep = new String(pme_select_mstep_x);

		String pme_systems_x = byteBufToString(offset + Integer.parseInt("46", 16), 8);
		obsmodel.system = pme_systems_x;

		int pme_interval_x = bbRespBuffer.getInt(offset + Integer.parseInt("4E", 16));
		obsmodel.interval = pme_interval_x;

		int pme_samples_x = bbRespBuffer.getInt(offset + Integer.parseInt("52", 16));
		obsmodel.samples = pme_samples_x;
		// r02Samples is the planned sample count here.
		obsmodel.r02Samples = pme_samples_x;

		int pme_duration_x = bbRespBuffer.getInt(offset + Integer.parseInt("56", 16));
		obsmodel.duration = pme_duration_x;

		// Features
		int pme_features_x = bbRespBuffer.getInt(offset + Integer.parseInt("5A", 16));
		parseutils.buildExtractors(pme_features_x);
		obsmodel.cicsExtractor = new Boolean(parseutils.cicsExtractor);
		obsmodel.cicsiExtractor = new Boolean(parseutils.cicsiExtractor);
		obsmodel.imsExtractor = new Boolean(parseutils.imsExtractor);
		obsmodel.imsiExtractor = new Boolean(parseutils.imsiExtractor);
		obsmodel.db2Extractor = new Boolean(parseutils.db2Extractor);
		obsmodel.db2iExtractor = new Boolean(parseutils.db2iExtractor);
		obsmodel.db2vExtractor = new Boolean(parseutils.db2vExtractor);
		obsmodel.db2xExtractor = new Boolean(parseutils.db2xExtractor);
		obsmodel.cdb2Extractor = new Boolean(parseutils.cdb2Extractor);
		obsmodel.mqseriesExtractor = new Boolean(parseutils.mqsExtractor);
		obsmodel.javaExtractor = new Boolean(parseutils.javaExtractor);
		obsmodel.naturalExtractor = new Boolean(parseutils.naturalExtractor);
		obsmodel.adabasExtractor = new Boolean(parseutils.adabasExtractor);
		obsmodel.wasExtractor = new Boolean(parseutils.wasExtractor);
		obsmodel.wasServantSampling = new Boolean(parseutils.wasServantSampling);
		obsmodel.srbExtractor = new Boolean(parseutils.srbExtractor);
		obsmodel.mqiExtractor = new Boolean(parseutils.mqiExtractor);
		obsmodel.sysExtractor = new Boolean(parseutils.sysExtractor);
		obsmodel.wlpExtractor = new Boolean(parseutils.wlpExtractor);

		// Observation exp date
		Date pme_exp_date_x = null;
		lSTCK = bbRespBuffer.getLong(offset + Integer.parseInt("5E", 16));
		if (lSTCK > 0)
			pme_exp_date_x = parseutils.parseSTCK(lSTCK);
		obsmodel.sessionDeleteDate = pme_exp_date_x;

		String pme_desc_x = byteBufToString(offset + Integer.parseInt("66", 16), 48);
		obsmodel.description = pme_desc_x;

		// The record's description doubles as r02Description; no description is built from linked
		// names.
		obsmodel.r02Description = pme_desc_x;

		// Run period observations use this length field
		int pme_te_samp_x = bbRespBuffer.getShort(offset + Integer.parseInt("96", 16));

		// From here the offsets differ from the process layout: servant system at 0x98, delete
		// flag at 0xA0, origin system at 0xA1, flag bytes at 0xA9 and 0xAA.
		String pme_spxservsys_x = byteBufToString(offset + Integer.parseInt("98", 16), 8);

		// DELETE_FLAG
		byte[] pme_delete_flag_x = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("A0", 16));
		pme_delete_flag_x[0] = temp;

		if (pme_delete_flag_x[0] == 1) {
			/* possible place to put message 130190 */
		}
		obsmodel.deleteFlag = pme_delete_flag_x;

		String pme_origsysname_x = byteBufToString(offset + Integer.parseInt("A1", 16), 8);

		// USSStp Flag
		byte[] pme_flags2_x = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("A9", 16));
		pme_flags2_x[0] = temp;

		// BBRAG check
		byte[] pme_flags3_x = new byte[1];
		temp = bbRespBuffer.get(offset + Integer.parseInt("AA", 16));
		pme_flags3_x[0] = temp;
		// RAG only controls the " +" on the status text; the repeat fields are set to null further
		// down.
		boolean bRAG = checkFlags3(pme_flags3_x, "RAG");

		// MJob check
		boolean bMJob = false;
		bMJob = checkFlags3(pme_flags3_x, "MJob");
		String flags3_type = "";
		if (bMJob) {
			flags3_type = "MJob";
		}
		obsmodel.flags3Type = flags3_type;

		obsmodel.importedObservation = checkFlags3(pme_flags3_x, "Imprt");
		obsmodel.cdb2 = checkFlags3(pme_flags3_x, "CDB2");


		int pme_trgd_reqnum_x = bbRespBuffer.getInt(offset + Integer.parseInt("AB", 16));
		obsmodel.triggers = pme_trgd_reqnum_x;

		int pme_ptrg_reqnum_x = bbRespBuffer.getInt(offset + Integer.parseInt("AF", 16));
		obsmodel.triggeredBy = pme_ptrg_reqnum_x;

		short secs_x = bbRespBuffer.getShort(offset + Integer.parseInt("B3", 16));

		short pme_min_time_x = bbRespBuffer.getShort(offset + Integer.parseInt("B5", 16));

		// Start and end clocks are read only for status 'C'; a clock of 0 or less leaves its date
		// null.
		if (pme_h_status.equalsIgnoreCase("C")) {
			lsSTCK = bbRespBuffer.getLong(offset + Integer.parseInt("B7", 16));
			if (lsSTCK > 0) {
				pme_stck_start_x = parseutils.parseSTCK(lsSTCK);
			}

			leSTCK = bbRespBuffer.getLong(offset + Integer.parseInt("BF", 16));
			if (leSTCK > 0) {
				pme_stck_end_x = parseutils.parseSTCK(leSTCK);
			}
		}
		obsmodel.sessionStart = pme_stck_start_x;
		obsmodel.sessionEnd = pme_stck_end_x;

		Long lDSTCKDuration = null; // null if pme_stck_start or end is null
		if (pme_stck_start_x != null && pme_stck_end_x != null) {
			// Calculate the duration from ESTCK
			String sSTCKStart = Long.toHexString(lsSTCK);
			String sESTCKEnd = Long.toHexString(leSTCK);
			lDSTCKDuration = computeDuration(sSTCKStart, sESTCKEnd);
		}
		obsmodel.sessionDuration = lDSTCKDuration;

		// The dataset name is read as 8 bytes here, while the general overlay reads 44.
		String pme_dsname_x = byteBufToString(offset + Integer.parseInt("C7", 16), 8);
		obsmodel.dsname = new String(pme_dsname_x);

		Short work_asid = bbRespBuffer.getShort(offset + Integer.parseInt("F3", 16));
		String lc_asid = Integer.toHexString(work_asid);
		String pme_asid_x = lc_asid.toUpperCase();
		for (int i = pme_asid_x.length(); i < 4; i++) {
			pme_asid_x = "0" + pme_asid_x;
		}
		if (pme_asid_x.equalsIgnoreCase("0000")) {
			pme_asid_x = "";
		}
		obsmodel.asid = new String(pme_asid_x);

		// not in use
		// dynminSampling_x
		// dynminTime_x
		// dynmaxSampling_x
		// dynmaxTime_x
		// dynminRMFSplt_x
		// dynmaxRMFSplt_x
		// dynmin_pointer_x
		// dynmax_pointer_x
		// ignitim_x
		// ctl_metrics_x[8][0]

		String pme_notes1 = byteBufToString(offset + Integer.parseInt("F5", 16), 48);
		// Unlike parsePME, the notes are read with no version check.
		String pme_notes2 = byteBufToString(offset + Integer.parseInt("125", 16), 48);
		String pme_notes3 = byteBufToString(offset + Integer.parseInt("155", 16), 48);

		// Check/set observations note field passing
		if (pme_notes1.length() > 0 || pme_notes2.length() > 0 || pme_notes3.length() > 0) {
			obsmodel.notes1 = pme_notes1;
			obsmodel.notes2 = pme_notes2;
			obsmodel.notes3 = pme_notes3;
		}

		obsmodel.jobid = "";

		String pme_status_long = buildStatusDescription(pme_h_status, pmex_variant_h, STATUS_FORMAT_LONG, bRAG);
		obsmodel.statusLong = pme_status_long;

		String pme_status_short = buildStatusDescription(pme_h_status, pmex_variant_h, STATUS_FORMAT_SHORT, bRAG);
		obsmodel.statusShort = pme_status_short;

		// Preset for items latter assumed to have values.
		obsmodel.reqlink = 0;
		obsmodel.samplesDone = 0;
		obsmodel.thresSettings = null;

		// Overwrite r00obs_sysname with spxservsys if not blank
		String racfSysname = "?";
		if (pme_spxservsys_x.trim().length() == 0) {
			if ((pme_systems_x.trim().length() == 0) || pme_systems_x.trim().equals("*")) {
				if (pme_origsysname_x.trim().length() == 0) {
					racfSysname = "?";
				} else {
					racfSysname = pme_origsysname_x.trim();
				}
			} else {
				racfSysname = pme_systems_x.trim();
			}
		} else {
			racfSysname = pme_spxservsys_x.trim();
		}
		obsmodel.validateSystem = new String(racfSysname);

		obsmodel.db2Type = "";
		obsmodel.db2Subsystem = "";
		obsmodel.db2Schema = "";
		obsmodel.db2Name = "";

		// Every type-1 record gets the fixed reason code 22.
		obsmodel.reasonCode = 22;

		// observations
		obsmodel.stepsSched = 0;
		obsmodel.itemsSched = 0;
		obsmodel.stepInfo = null;
		obsmodel.schedInfo = null;

		obsmodel.repeatTimes = null;
		obsmodel.repeatBeforeDate = null;

		// Obs ims items.
		obsmodel.imsTranCode = "";
		obsmodel.imsSubsystemId = "";
		obsmodel.imsUserId = "";
		obsmodel.imsTxnCode = "";
		obsmodel.imsProgramName = "";
		obsmodel.imsUserId = "";

		obsmodel.pmexReqnum = 0;

		// Use the session start time if available, otherwise the request date.
		Date datetime = null;
		// Session time is the start time, or the request date without one, unlike the later-of
		// rule in parsePME_Overlay.
		if (pme_stck_start_x != null) {
			datetime = pme_stck_start_x;
		} else {
			datetime = tmpdate;
		}
		obsmodel.sessionDateTime = datetime;

		obsmodel.runAgainMins = 0;
		obsmodel.runAgainFor = 0;
		obsmodel.runAgainCtr = 0;

	}

	/**
	 * ************************************************************************************************************************ Parse
	 * Exception Observation Type2 (WAS)
	 */
	private void parsePMEXType2(int offset) {

		// Builds a PmexType2Item from four length-prefixed texts (fex, request, application,
		// origin) plus an origin type, and stores it in the plugin's wasitems keyed by request
		// number; no tree node is made.
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		int pmex_h_reqnbr = bbRespBuffer.getInt(offset + Integer.parseInt("0", 16));

		boolean pmex_was_img = false;
		// Only an exact "Y" marks an image.
		String pmex_WasImg = byteBufToString(offset + Integer.parseInt("19", 16), 1); // Was image flag Y||N
		if (pmex_WasImg.equals("Y")) {
			pmex_was_img = true;
		} else {
			pmex_was_img = false;
		}

		// Check for set of WILDCARD Flags
		boolean wasAppendReqWildcard = false;
		boolean wasAppendAppWildcard = false;
		boolean wasAppendOrgWildcard = false;
		int result = 0;
		// Bits 0x80, 0x40 and 0x20 add a trailing "*" to the request, application and origin
		// texts.
		byte PMEX_WasFflags = bbRespBuffer.get(offset + Integer.parseInt("1A", 16));
		// REQ
		result = 0x80 & PMEX_WasFflags;
		if (result == 0x80) {
			wasAppendReqWildcard = true;
		}
		// APP
		result = 0x40 & PMEX_WasFflags;
		if (result == 0x40) {
			wasAppendAppWildcard = true;
		}
		// ORG
		result = 0x20 & PMEX_WasFflags;
		if (result == 0x20) {
			wasAppendOrgWildcard = true;
		}

		// pmex_WasFex
		// 1B FEX LEN
		Byte[] pmex_WasFexLen = new Byte[1];
		pmex_WasFexLen[0] = bbRespBuffer.get(offset + Integer.parseInt("1B", 16));
		String pmex_WasFexTxt = null;
		// Length bytes are signed: 1 to 127 read that many bytes, while 0 or any value from 0x80
		// up leaves the text null.
		if (pmex_WasFexLen[0] > 0) {
			pmex_WasFexTxt = byteBufToString(offset + Integer.parseInt("1C", 16), pmex_WasFexLen[0]);
		}

		// pmex_WasReq
		// 6B REQ LEN
		Byte[] pmex_WasReqLen = new Byte[1];
		pmex_WasReqLen[0] = bbRespBuffer.get(offset + Integer.parseInt("6B", 16));
		String pmex_WasReqTxt = null;
		if (pmex_WasReqLen[0] > 0) {
			pmex_WasReqTxt = byteBufToString(offset + Integer.parseInt("6C", 16), pmex_WasReqLen[0]);
			if (wasAppendReqWildcard) {
				pmex_WasReqTxt = pmex_WasReqTxt.concat("*");
			}
		}

		// pmex_WasFapp
		// BB APP LEN
		Byte[] pmex_WasAppLen = new Byte[1];
		pmex_WasAppLen[0] = bbRespBuffer.get(offset + Integer.parseInt("BB", 16));
		String pmex_WasAppTxt = null;
		if (pmex_WasAppLen[0] > 0) {
			pmex_WasAppTxt = byteBufToString(offset + Integer.parseInt("BC", 16), pmex_WasAppLen[0]);
			if (wasAppendAppWildcard) {
				pmex_WasAppTxt = pmex_WasAppTxt.concat("*");
			}
		}

		// pmex_WasForig , pmex_was_origType
		// 10B ORG TYPE
		// 10C ORG LEN
		String pmex_was_origType = "";
		// Origin type codes 12, 8 and 4 map to "J", "H" and "I"; any other code leaves "".
		byte pmex_WasOrigTyp = bbRespBuffer.get(offset + Integer.parseInt("10B", 16));
		if (pmex_WasOrigTyp == 12) {
			pmex_was_origType = "J";
		}
		if (pmex_WasOrigTyp == 8) {
			pmex_was_origType = "H";
		}
		if (pmex_WasOrigTyp == 4) {
			pmex_was_origType = "I";
		}

		Byte[] pmex_WasOrigLen = new Byte[1];
		pmex_WasOrigLen[0] = bbRespBuffer.get(offset + Integer.parseInt("10C", 16));
		String pmex_WasOrigTxt = null;
		if (pmex_WasOrigLen[0] > 0) {
			pmex_WasOrigTxt = byteBufToString(offset + Integer.parseInt("10D", 16), pmex_WasOrigLen[0]);
			if (wasAppendOrgWildcard) {
				pmex_WasOrigTxt = pmex_WasOrigTxt.concat("*");
			}
		}

		PmexType2Item wasitem = new PmexType2Item();
		wasitem.was_reqnum = pmex_h_reqnbr;
		wasitem.was_img = pmex_was_img;
		wasitem.was_req = pmex_WasReqTxt;
		wasitem.was_app = pmex_WasAppTxt;
		wasitem.was_origType = pmex_was_origType;
		wasitem.was_orig = pmex_WasOrigTxt;
		wasitem.was_fex = pmex_WasFexTxt;
		CorePlugin.getDefault().wasitems.put(pmex_h_reqnbr, wasitem);

	}

	/**
	 * ************************************************************************************************************************ Parse
	 * Exception Observation Type3
	 */
	private void parsePMEXType3(int offset) {

		// Same scheme as type 2 with only a request text and an origin, each two bytes further
		// along: request length at 0x6D, origin type at 0x10D, origin length at 0x10E. The item
		// goes into the plugin's wlpitems.
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		int pmex_h_reqnbr = bbRespBuffer.getInt(offset + Integer.parseInt("0", 16));

		// Check for set of WILDCARD Flags
		boolean wlpAppendReqWildcard = false;
		boolean wlpAppendOrgWildcard = false;
		int result = 0;
		byte PMEX_WlpFflags = bbRespBuffer.get(offset + Integer.parseInt("1A", 16));
		// REQ
		result = 0x80 & PMEX_WlpFflags;
		if (result == 0x80) {
			wlpAppendReqWildcard = true;
		}
		// ORG
		result = 0x20 & PMEX_WlpFflags;
		if (result == 0x20) {
			wlpAppendOrgWildcard = true;
		}

		// PMEX_WLPREQ
		// 6D REQ LENGTH
		Byte[] pmex_WlpReqLen = new Byte[1];
		pmex_WlpReqLen[0] = bbRespBuffer.get(offset + Integer.parseInt("6D", 16));
		String pmex_WlpReqTxt = null;
		if (pmex_WlpReqLen[0] > 0) {
			pmex_WlpReqTxt = byteBufToString(offset + Integer.parseInt("6E", 16), pmex_WlpReqLen[0]);
			if (wlpAppendReqWildcard) {
				pmex_WlpReqTxt = pmex_WlpReqTxt.concat("*");
			}
		}

		// wlp origin type
		String pmex_wlp_origType = "";
		// Only codes 8 and 4 are mapped here, so code 12 gives "".
		byte pmex_WlpOrigTyp = bbRespBuffer.get(offset + Integer.parseInt("10D", 16));
		if (pmex_WlpOrigTyp == 8) {
			pmex_wlp_origType = "H";
		}
		if (pmex_WlpOrigTyp == 4) {
			pmex_wlp_origType = "I";
		}

		// pmex_WlpForig
		// 10E ORG LEN
		Byte[] pmex_WlpOrigLen = new Byte[1];
		pmex_WlpOrigLen[0] = bbRespBuffer.get(offset + Integer.parseInt("10E", 16));
		String pmex_WlpOrigTxt = null;
		if (pmex_WlpOrigLen[0] > 0) {
			pmex_WlpOrigTxt = byteBufToString(offset + Integer.parseInt("10F", 16), pmex_WlpOrigLen[0]);
			if (wlpAppendOrgWildcard) {
				pmex_WlpOrigTxt = pmex_WlpOrigTxt.concat("*");
			}
		}

		PmexType3Item wlpitem = new PmexType3Item();
		wlpitem.wlp_reqnum = pmex_h_reqnbr;
		wlpitem.wlp_req = pmex_WlpReqTxt;
		wlpitem.wlp_origType = pmex_wlp_origType;
		wlpitem.wlp_orig = pmex_WlpOrigTxt;
		CorePlugin.getDefault().wlpitems.put(pmex_h_reqnbr, wlpitem);

	}

	/**************************************************************************************************************************
	 * Convert from byte buffer to String
	 */
	private String byteBufToString(int offset, int length) {
		// Copies length bytes from an absolute offset in bRespBuffer, decodes them with the
		// platform default charset and trims characters up to space at both ends, so an all-blank
		// field yields "". A read past the end of the array throws IndexOutOfBoundsException to
		// the caller.
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		byte[] ba = new byte[length];
		for (int j = 0; j < length; j++) {
			ba[j] = bbRespBuffer.get(offset + j);
		}
		String sValue = new String(ba);
		sValue = sValue.trim();
		return sValue;
	}

	/**************************************************************************************************************************
	 * Build Status descriptions
	 */
	private String buildStatusDescription(String sStatusCode, String sVariant, String statusFmt, boolean bRAG) {
		String sStatus = new String();
		// Both codes must be non-empty; an empty one makes charAt throw, which skips the record in
		// parseObservationsList.
		char cStatus = sStatusCode.charAt(0);
		char cVariant = sVariant.charAt(0);

		String appendplus = "";
		if (bRAG) {
			appendplus = " +";
		}

		if (!statusFmt.equalsIgnoreCase(STATUS_FORMAT_SHORT) || !(cStatus == 'F' || cStatus == 'I' || cStatus == 'X')) {
			switch (cVariant) {
			case 'I': /* IMS */
				sStatus = Messages.getString("ObservationsList.Status.IMS");
				break;
			case 'J': /* Multi Job */
				sStatus = Messages.getString("ObservationsList.Status.MultJb");
				break;
			case 'U': /* USS */
				sStatus = Messages.getString("ObservationsList.Status.USS");
				break;
			case 'T': /* Threshold */
				sStatus = Messages.getString("ObservationsList.Status.Thresh");
				break;
			// The exception label comes from pmex_h_type: only type 1 gets one, in its short or
			// long form, and other types fall through to the status label.
			case 'X': /* Exception */
				if (pmex_h_type[0] == 1) {
					if (statusFmt.equalsIgnoreCase(STATUS_FORMAT_SHORT)) {
						sStatus = Messages.getString("ObservationsList.Status.Trig");
					} else {
						sStatus = Messages.getString("ObservationsList.Status.Trigger");
					}
				}
				break;
			case 'M': /* Repeat or steps */
				// 'M' prefers the repeat label when schedule entries exist, then the steps label
				// when steps exist, else the status label.
				if (pme_m_schdarrctr != 0) {
					sStatus = Messages.getString("ObservationsList.Status.REPEAT");
				} else if (pme_m_steparrctr != 0) {
					sStatus = Messages.getString("ObservationsList.Status.Steps");
				}
				break;
			default:
				break;
			}
		}
		if (sStatus.length() == 0) {
			switch (cStatus) {
			case 'A': /* Active RUN-UNTIL */
				sStatus = Messages.getString("ObservationsList.Status.Active");
				break;
			case 'C':
				sStatus = Messages.getString("ObservationsList.Status.Ended");
				break;
			case 'N':
				sStatus = Messages.getString("ObservationsList.Status.New");
				break;
			case 'F':
				sStatus = Messages.getString("ObservationsList.Status.Failed");
				break;
			case 'I':
				sStatus = Messages.getString("ObservationsList.Status.Incomplete");
				break;
			case 'W':
				sStatus = Messages.getString("ObservationsList.Status.Writing");
				break;
			case 'X':
				sStatus = Messages.getString("ObservationsList.Status.Cancelled");
				break;
			case 'D':
				sStatus = Messages.getString("ObservationsList.Status.Delete");
				break;
			default:
				sStatus = "????";
				break;
			}
			// Set errMsg status if found
			if (cStatus == 'C' && errMsgStatus) {
				// A completed record with the error flag shows the error label instead of the
				// ended label; this applies only when no variant label was chosen.
				sStatus = Messages.getString("ObservationsList.Status.Errmsg");
			}
		}

		// Add "+" if applicable
		sStatus = sStatus + appendplus;

		return sStatus;

	}

	/**
	 * Appends "0" to each text and parses it with the pattern yyyyMMddHHmmssSSS, returning end
	 * minus start in milliseconds; if either parse throws, the failure is printed with reqnum and
	 * 0 is returned.
	 */
	public long computeDuration(String sSTCKStart, String sESTCKEnd) {

		long dDiff = 0L;
		try {

			sSTCKStart = sSTCKStart + "0";
			sESTCKEnd = sESTCKEnd + "0";

			Date dtSTCKStart = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(sSTCKStart);
			Date dtESTCKEnd = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(sESTCKEnd);

			long dDiffe = dtESTCKEnd.getTime();
			long dDiffs = dtSTCKStart.getTime();
			dDiff = dDiffe - dDiffs;

		} catch (Exception e) {
			System.out.println("Date Parsing Error in computeDuration, reqnum: " + reqnum + ", sSTCKStart: " + sSTCKStart + ", sESTCKEnd: " + sESTCKEnd);
		}

		return dDiff;

	}

	/**
	 * Tests each bit of the byte but reports just two: "USSStp" returns bit 0x10 and "JVFnd"
	 * returns bit 0x08; the other bits have no effect, and any other name returns false. parsePME
	 * passes these two literals.
	 */
	private boolean checkFlags2(byte[] flags2, String flag) {
		boolean USSStp = false;
		boolean JVFnd = false;
		boolean returnVal = false;
		int result = 0;

		// TCP
		result = 0x01 & flags2[0];
		if (result == 1) {
			// TCPIPOS
		}

		// PMEXTR2
		result = 0x02 & flags2[0];
		if (result == 2) {
			// TraceActiveExit02
		}

		// TRACE2
		result = 0x04 & flags2[0];
		if (result == 4) {
			// TraceActiveNoExit02
		}

		// JVFnd
		result = 0x08 & flags2[0];
		if (result == 8) {
			JVFnd = true;
		}

		// USSStp
		result = 0x10 & flags2[0];
		if (result == 16) {
			USSStp = true;
		}

		// NUFS
		result = 0x20 & flags2[0];
		if (result == 32) {
			// CheckUSS
		}

		// UNix
		result = 0x40 & flags2[0];
		if (result == 64) {
			// CheckOMVS
		}

		// CICSUp
		result = 0x80 & flags2[0];
		if (result == 128) {
			// CICSUp
		}

		if (flag == "USSStp" && USSStp) {
			returnVal = true;
		}
		if (flag == "JVFnd" && JVFnd) {
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * Returns the bit for the named flag: RAG is true only with 0x80 set and 0x40 clear (0x80
	 * gives true, 0xC0 false), MJob is 0x20, and Imprt 0x08 and CDB2 0x02 are matched
	 * case-insensitively; any other name returns false.
	 */
	private boolean checkFlags3(byte[] flags3, String flag) {

		// Check for bb-rag AA
		boolean ragsl = false;
		boolean ragcm = false;
		boolean multj = false;
		boolean imprt = false;
		boolean cdb2 = false;
		boolean returnVal = false;

		int result = 0;
		result = 0x02 & flags3[0];
		if (result == 2) {
			cdb2 = true;
		}
		result = 0x08 & flags3[0];
		if (result == 8) {
			imprt = true;
		}
		result = 0x10 & flags3[0];
		if (result == 16) {
			// MJRep
		}

		result = 0x20 & flags3[0];
		if (result == 32) {
			multj = true;
		}

		// BBRAG CM ragcm
		result = 0x40 & flags3[0];
		if (result == 64) {
			ragcm = true;
		}
		// BBRAG SL ragsl
		result = 0x80 & flags3[0];
		if (result == 128) {
			ragsl = true;
		}

		if (flag.equals("RAG") && ragsl && !ragcm) {
			returnVal = true;
		}
		if (flag.equals("MJob") && multj) {
			returnVal = true;
		}
		if (flag.toUpperCase().equals("IMPRT") && imprt) {
			returnVal = true;
		}
		if (flag.toUpperCase().equals("CDB2") && cdb2) {
			returnVal = true;
		}

		return returnVal;
	}

	/**
	 * Relinks each parked node: finds it and its parent by position in the plugin lists, points it
	 * at the parent, reruns the derived setters including walkUpTree and setWasServantObsDsname,
	 * then moves it from root's children to the parent's.
	 */
	private void setOrphanReq() {

		Integer orphanreq = 0;
		Integer orphanreqlink = 0;

		for (int i = 0; i < listOrphanReq.size(); i++) {

			// Each entry splits back into the request number and its link.
			String[] orphanarr = listOrphanReq.get(i).split(",");

			orphanreq = new Integer(orphanarr[0]);
			orphanreqlink = new Integer(orphanarr[1]);

			// redo the processing to reset the parent

			try {
				// A record that was parked and then skipped was never registered, and a parent
				// that is still missing is not either: either lookup throws, the node stays where
				// it is and the failure is logged.
				ObservationsModel obsmodel = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(orphanreq));

				// This runs after every record is registered, so a parent that appeared later in
				// the reply is found now.
				parent = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(orphanreqlink));

				obsmodel.parent = parent;
				obsmodel.setDeleteDays();
				obsmodel.walkUpTree();
				obsmodel.setReportsAvail();
				obsmodel.setStickyNotes();
				obsmodel.setWasServantObsDsname();
				obsmodel.setTreeLevel();

				obsmodels = parent;
				obsmodels.child.add(obsmodel);

				// parseObservationsList had placed the node under root, so removing it from root's
				// children completes the move.
				obsmodels = root;
				obsmodels.child.remove(obsmodel);

			} catch (Exception e) {

				String logstr = "setOrphanReq:  observation reqnum " + orphanreq + ", linked reqnum " + orphanreqlink + " orphaned.";
				System.out.println("ObservationList - " + logstr);
				CorePlugin.getDefault().log.error(logstr);

			}

		}

	}

}
