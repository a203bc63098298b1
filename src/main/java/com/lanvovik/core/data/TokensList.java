/*
 * Fetches observed-report tokens from the remote session with GETOBSREPTOKNS and keeps them as
 * sorted semicolon-joined strings. getTokensList creates a fresh list, getRemoteTokensList sends
 * the command and checks the return code, and parseTokensList reads each fixed-length record into
 * tokensList. The response bytes are held in bRespBuffer and bbRespBuffer, which parseTokensList
 * and byteBufToString read. tokensList must exist before parsing, so getTokensList is the call
 * that sets it up.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class TokensList {

	Constants constants = new Constants();
	ZosConnect zosconnect = new ZosConnect();
	ParseUtilities parseUtilities = new ParseUtilities();
	
	/**
	 * Each entry has the form seqno;stc;reqno;token.
	 */
	public List<String> tokensList;

	public byte[] bRespBuffer;
	public ByteBuffer bbRespBuffer;
	
	
	public void getTokensList(IProgressMonitor monitor) throws Exception {
		tokensList = new ArrayList<String>();
		
		// Make the calls to get the list of TOKENS
		getRemoteTokensList(monitor);
	}
	
	public void getRemoteTokensList(IProgressMonitor monitor) throws Exception {    

		// Get the LIST of tokens from the remote
		String[] commandarr = new String[1];

		commandarr[0] = "GETOBSREPTOKNS";	
		// Get the LIST of TOKENS ready for selection
		String logstr = "getRemoteTokensList:  Running " + commandarr[0];
		System.out.println("TokensList - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);
		// Send the GETOBSREPTOKNS command
		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));


		// Check the response before going any further
		CorePlugin.getDefault().session.checkResponse();

		// Codes of 1000 or more are logged at debug level and other nonzero codes as errors; in
		// both cases the list stays empty.
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			logstr = "getRemoteTokensList:  Connect error " + CorePlugin.getDefault().session.getReturnCode() + ", set connect local";
			System.out.println("TokensList - " + logstr);
			CorePlugin.getDefault().log.debug(logstr);
			return;									
		} else if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			logstr = "getRemoteTokensList: error RC - " + CorePlugin.getDefault().session.getReturnCode();
			System.out.println("TokensList - " + logstr);
			CorePlugin.getDefault().log.error(logstr);			
			return;
		}

		bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		// if the tokens list is empty then exit now.
		if (bbRespBuffer.limit() <= 0) {
			return;
		}

		// Parse the requested tokensresults
		parseTokensList();		
	}
	

	public void parseTokensList() throws Exception {
		// Parse each record and add it to the tokens list

		short payloadDescriptor = bbRespBuffer.getShort(CorePlugin.getDefault().session.tcpipHeaderOffset + 10);
		System.out.println("Payload Descriptor is : " + payloadDescriptor);
	
		bbRespBuffer.clear();
		int iNumber = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset + 2);
		// Get Len
		int iLen = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset + CorePlugin.getDefault().session.lseHeaderOffset_len);
		System.out.println("Number of tokens : " + iNumber);
		// Get to the start of the loop processing
		int offset = CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.lseHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset;
	
		// Only records with payload descriptor 16 (SLORT) are processed
		if (payloadDescriptor == 16 ) { 
			// Records are a fixed iLen bytes apart; the task name and request number are trimmed,
			// but the token keeps its padding.
			for (int idx = 0; idx < iNumber; idx++) {
						String slort_token = byteBufToString(offset + Integer.parseInt("0", 16), 8,  'A');
						String slort_stc = byteBufToString(offset + Integer.parseInt("8", 16), 4, 'A');
						String slort_reqno = byteBufToString(offset + Integer.parseInt("C", 16), constants.reqbytebufsize, 'A'); //reqbytebufsize
						// get the sequential number
						int slort_seqno = bbRespBuffer.getInt(offset + Integer.parseInt("10", 16));
	
						tokensList.add(slort_seqno + ";" + slort_stc.trim() + ";" + slort_reqno.trim() + ";" + slort_token);
						String logstr = "getRemoteTokensList:  "  + slort_seqno + " " + slort_stc  + " " + slort_reqno + " " + slort_token;		
						System.out.println("TokensList - " + logstr);
						CorePlugin.getDefault().log.debug(logstr);												
						offset = offset + iLen;
			}			
		} //PayloadDescriptor = 16
	
     // This is a string sort, so seqno 10 sorts before seqno 9 because 1 precedes 9.
     Collections.sort(tokensList);   
		
	}

	/**
	 * Codepage E decodes with the charset named in the codePage preference, anything else uses the
	 * platform default, and a decoding failure is logged and returns null.
	 */
	public String byteBufToString(int offset, int length, char codepage) {
		byte[] ba = new byte[length];
		String sValue = null;

		for (int j = 0; j < length; j++) {
			ba[j] = bbRespBuffer.get(offset + j);
		}

		try {
			if (codepage == 'E')	sValue = new String(ba, CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
			else					sValue = new String(ba);
		} catch (Exception e) {
			String logstr = "byteBufToString: offset: " + offset + ", length: " + length + ", codepage: " + codepage + " : Exception " + e;
			System.out.println("byteBufToString - " + logstr);
			CorePlugin.getDefault().log.error(logstr);		
		}

		return sValue;
	}
}
