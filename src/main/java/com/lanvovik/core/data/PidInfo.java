/*
 * Fetches the job details for one process from the remote system and keeps them as text in the
 * public SLAJPE_ fields. getPidInfo stores the pid and the system name, then getRemotePidInfo
 * sends a GETPIDInfo command through the plugin session, checks the return code and decodes one
 * fixed-layout entry from the response bytes. On an error it returns early, and the fields keep
 * their earlier values, which are empty strings on a new object.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.ZosSession;
import com.lanvovik.core.models.ActiveJobsItem;

import java.nio.ByteBuffer;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class PidInfo {

	byte bRespBuffer[];
	ActiveJobsItem activeJobsItem;
	private List jobresults;
	private int jobcounter;
	public List selectedjobs;
	String pid;
	String system;
	Constants constants = new Constants();

	public String SLAJPE_Jobname = "";
	public String SLAJPE_JobType = "";
	public String SLAJPE_ASID = "";
	public String SLAJPE_ASIDX = "";
	public String SLAJPE_PID = "";
	public String SLAJPE_PIDX = "";
	public String SLAJPE_SysName = "";

	public void getPidInfo(String pid, String spxSystem,
					IProgressMonitor monitor) throws Exception {

		this.pid = pid;

		// system name "*" is sent as an empty system name
		if (spxSystem.equals("*"))
			system = "";
		else
			system = spxSystem;

		getRemotePidInfo(monitor);
	}

	// Retrieve the job information for a process from the remote z/OS machine
	public void getRemotePidInfo(IProgressMonitor monitor) throws Exception {

		String commandarr[] = new String[1];
		// With pid 1234 and system "*", the command text is "GETPIDInfo 1234," because getPidInfo
		// turned "*" into an empty name.
		commandarr[0] = "GETPIDInfo" + " " + pid + "," + system;
		String logstr = "PidInfo: Running " + commandarr[0];
		System.out.println(logstr);

		CorePlugin.getDefault().log.debug("PidInfo:  getRemotePidInfo,  "
						+ logstr);

		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0],
						CorePlugin.getDefault().getPreferenceStore()
										.getString("dataSource"));

		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		int iByteCount = bbRespBuffer.getInt(ZosSession.bnetHeaderOffset
						+ ZosSession.tcpipHeaderOffset + 2);

		int entrylen = 0; // Entry length in bytes
		entrylen = bbRespBuffer.getInt(ZosSession.bnetHeaderOffset
						+ ZosSession.tcpipHeaderOffset
						+ ZosSession.lseHeaderOffset_len);
		CorePlugin.getDefault().session.checkResponse(); // check errors

		// Codes of 1000 and above are treated as connection failures and logged only at debug
		// level; any other nonzero code is logged as an error. Both cases leave the fields
		// unchanged.
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			logstr = "getRemotePidInfo:  Connect error "
							+ CorePlugin.getDefault().session.getReturnCode()
							+ ", set connect local";
			System.out.println("PidInfo - " + logstr);
			CorePlugin.getDefault().log.debug(logstr);
			return;
		}

		if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			logstr = "getPidInfo: error RC - "
							+ CorePlugin.getDefault().session.getReturnCode();
			System.out.println("PidInfo - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			return;
		}
		if (bbRespBuffer.limit() <= 0)
			return; // No records

		bbRespBuffer.clear(); // Reset buffer for processing

		// PME header not included in command output, only lseHeader and tcpip
		// header
		// so read that in and shift the offset
		int offset = ZosSession.bnetHeaderOffset
						+ ZosSession.lseHeaderOffset
						+ ZosSession.tcpipHeaderOffset;

		// The entry starts after the bnet, LSE and TCP/IP headers. Its fields sit at hex offsets 0
		// (8 bytes), 8 (1), 9 (5), E (8), 16 (8), 1E (8) and 26 (8), so the PID field begins at
		// offset plus 22 and the entry spans 46 bytes.
		try {
			SLAJPE_Jobname = byteBufToString(
							offset + Integer.parseInt("0", 16), 8);
			SLAJPE_JobType = byteBufToString(
							offset + Integer.parseInt("8", 16), 1);
			// The single-letter types J, S and T become JOB, STC and TSU; any other letter is kept
			// as read.
			if (SLAJPE_JobType.equalsIgnoreCase("J"))
				SLAJPE_JobType = "JOB";
			else if (SLAJPE_JobType.equalsIgnoreCase("S"))
				SLAJPE_JobType = "STC";
			else if (SLAJPE_JobType.equalsIgnoreCase("T"))
				SLAJPE_JobType = "TSU";
			SLAJPE_ASID = byteBufToString(
							offset + Integer.parseInt("9", 16), 5);
			SLAJPE_ASIDX = byteBufToString(
							offset + Integer.parseInt("E", 16), 8);
			SLAJPE_PID = byteBufToString(
							offset + Integer.parseInt("16", 16), 8);
			SLAJPE_PIDX = byteBufToString(
							offset + Integer.parseInt("1E", 16), 8);
			SLAJPE_SysName = byteBufToString(offset
							+ Integer.parseInt("26", 16), 8);
			System.out.println(SLAJPE_Jobname + " " + SLAJPE_JobType + " "
							+ SLAJPE_ASID + " " + SLAJPE_ASIDX + " "
							+ SLAJPE_PID + " " + SLAJPE_PIDX + " "
							+ SLAJPE_SysName);
			offset += entrylen;
		} catch (NumberFormatException ex) {
			System.out.println("PidInfo format exception " + ex);
		}
	}

	/**
	 * Wraps bRespBuffer afresh on each call, decodes with the platform default charset and trims
	 * blanks. Reading past the array throws IndexOutOfBoundsException, which the
	 * NumberFormatException handler does not catch, so it propagates out of getRemotePidInfo.
	 */
	private String byteBufToString(int offset, int length) {
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		byte bytes[] = new byte[length];

		for (int j = 0; j < length; j++)
			bytes[j] = bbRespBuffer.get(offset + j);
		String sValue = new String(bytes).trim();
		return sValue;
	}
}
