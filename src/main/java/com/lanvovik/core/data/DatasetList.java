/*
 * Sends a GETDATASETLIST command carrying the search pattern through the plugin's shared session,
 * then walks the binary reply and collects the names of entries whose type is "A" into dsnList.
 * getDatasetList stores the pattern and resets the list before calling getRemoteDatasetList, which
 * reads searchDsn to build the command. A return code of 1000 or more switches the connection to
 * local mode, and any other nonzero code is logged; in both cases nothing is added.
 * byteBufToString reads from bbRespBuffer, so it only works once a reply has been wrapped.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.ZosSession;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class to retrieve dataset list from z/OS based in the supplied high level qualifier name/pattern
 *
 */
public class DatasetList {

	public List<String> dsnList;
	private String searchDsn;
	private static String DSNTYPE_NONVSAM = "A";
	public byte[] bRespBuffer;
	public ByteBuffer bbRespBuffer;
	
	Constants constants = new Constants();
	ZosConnect zosconnect = new ZosConnect();
	ParseUtilities parseUtilities = new ParseUtilities();

	/**
	 * Get dataset list from z/OS
	 * @param monitor : progress monitor display
	 * @param searchDsn : dataset name/pattern to be searched
	 * @throws Exception
	 */
	public void getDatasetList(IProgressMonitor monitor, String searchDsn) throws Exception {

		this.searchDsn = searchDsn;
		// A fresh list per call keeps results of earlier searches from piling up.
		dsnList = null;
		dsnList = new ArrayList<String>();
		getRemoteDatasetList(monitor);
	}

	/**
	 * Get remote dataset list 
	 * @param monitor : progress monitor display
	 * @throws Exception
	 */
	public void getRemoteDatasetList(IProgressMonitor monitor) throws Exception {
		int i;
		short SLDSE_ELen;
		String SLDSE_DSNType;
		String SLDSE_DSN;
		byte SLDSE_DSNL;
		int offset;
		String[] commandarr = new String[1];
		// Keyword and pattern are joined by one space, e.g. pattern "ABC.*" gives "GETDATASETLIST
		// ABC.*".
		commandarr[0] = "GETDATASETLIST" + " " + searchDsn;
		String logstr = "getRemoteDatasetList:  Running "+commandarr[0];
		System.out.println("DatasetList - "+logstr);
		CorePlugin.getDefault().log.debug(logstr);
		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0],CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
		CorePlugin.getDefault().session.checkResponse();

		// Return codes of 1000 or more are tested first, so a connection failure is handled as
		// such and not just logged as an ordinary error.
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			logstr = "getRemoteDatasetList:  Connect error "+CorePlugin.getDefault().session.getReturnCode()+", set connect local";
			System.out.println("DatasetList - "+logstr);
			CorePlugin.getDefault().log.debug(logstr);
			zosconnect.setConnectLocal();
			return;
		} else if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			logstr = "getRemoteDatasetList: error RC - "+CorePlugin.getDefault().session.getReturnCode();
			System.out.println("DatasetList - "+logstr);
			CorePlugin.getDefault().log.error(logstr);
			return;
		}

		bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		if (bbRespBuffer.limit() <= 0) {
			return;
		}
		short SLDS_action = bbRespBuffer.getShort(CorePlugin.getDefault().session.tcpipHeaderOffset + 10);
		bbRespBuffer.clear();
		// The entry count is an int two bytes past the combined bnet and tcpip headers.
		int iNumber = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset	+ 
				CorePlugin.getDefault().session.tcpipHeaderOffset + 2);
		int iBufferLen = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset
				+ CorePlugin.getDefault().session.tcpipHeaderOffset + 
				CorePlugin.getDefault().session.lseHeaderOffset_len);
		System.out.println("Number of datasets : " + iNumber);

		// The first entry starts right after all three headers.
		offset = CorePlugin.getDefault().session.bnetHeaderOffset + 
				CorePlugin.getDefault().session.lseHeaderOffset + 
				CorePlugin.getDefault().session.tcpipHeaderOffset;
		
		// Each entry has a 2-byte length at +0, a 1-byte type at +2, a 1-byte name length at +3
		// and the name from +4; the parsed hex strings give 0, 2, 3 and 4. The offset advances by
		// the entry's own length, e.g. an entry of length 20 at offset 100 puts the next one at
		// 120.
		for (i = 0; i < iNumber; i++) {
			SLDSE_ELen = bbRespBuffer.getShort(offset
					+ Integer.parseInt("0", 16));

			SLDSE_DSNType = byteBufToString(offset
					+ Integer.parseInt("2", 16), 1, 'E');

			SLDSE_DSNL = bbRespBuffer.get(offset
					+ Integer.parseInt("3", 16));
			SLDSE_DSN = byteBufToString(offset
					+ Integer.parseInt("4", 16), SLDSE_DSNL, 'E');

			// Entries of any other type are skipped, but the offset still moves past them.
			if (SLDSE_DSNType.equalsIgnoreCase(DSNTYPE_NONVSAM)){
				dsnList.add(SLDSE_DSN);
			}
			offset += SLDSE_ELen;
		}
  }

	/**
	 * Copies length bytes from the absolute offset; 'E' decodes them with the charset named by the
	 * codePage preference, anything else with the platform default. If decoding throws, the error
	 * is logged and null is returned.
	 */
	public String byteBufToString(int offset, int length, char codepage) {
		String sValue = null;
		byte[] ba = new byte[length];
		int j;
		for (j = 0; j < length; j++) {
			ba[j] = bbRespBuffer.get(offset + j);
		}
		try {
			if (codepage == 'E') {
				sValue = new String(ba, CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
			} else {
				sValue = new String(ba);
			}
		} catch (Exception e) {
			String logstr = "byteBufToString: offset: "+offset+", length: "+length+", codepage: "+codepage+" : Exception "+e;
			System.out.println("byteBufToString - "+logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		return sValue;
	}

}
