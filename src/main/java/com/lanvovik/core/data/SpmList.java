/*
 * Fetches a list of SPM entries from the remote host by sending a GETSPMLIST command through the
 * plugin's shared session, then decodes the binary reply into comma-separated strings in
 * spmListArray. getSpmList stores the list type and calls getRemoteSpmList, which checks the
 * return code, reads a payload descriptor and entry count at fixed header offsets, and walks
 * variable-length entries in one of two layouts (0x000E or 0x000F). byteBufToString and entryFits
 * both read bbRespBuffer, so that field must hold the current reply before they run.
 * getSpmAdminFlag sends PING and reads an admin flag from its reply.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.dialogs.spm.SpmConstants;
import com.lanvovik.core.internal.ZosSession;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;

public class SpmList {

	ZosConnect zosconnect = new ZosConnect();
	/**
	 * Replaced only once an entry count has been read, so after an early return it still holds the
	 * previous call's result, or null.
	 */
	public String[] spmListArray;
	public byte[] bRespBuffer;

	public ByteBuffer bbRespBuffer; // from the response
	private String spmListType; // list area, e.g. A03
	ParseUtilities parseUtilities = new ParseUtilities();
	SpmConstants spmconstants = new SpmConstants();
	
	public SpmList() {

	}

	/**
	 * The type is stored first because getRemoteSpmList reads it both for the command text and for
	 * the A03 check.
	 */
	public void getSpmList(IProgressMonitor monitor, String spmt) throws Exception {
		
		spmListType=spmt;
		
		getRemoteSpmList(monitor);
	}

	public void getRemoteSpmList(IProgressMonitor monitor) throws Exception  {
	
		String[] commandarr = new String[1];

		commandarr[0] = "GETSPMLIST" + " " + spmListType;

		String logstr = "getRemoteSpmList:  Running " + commandarr[0];
		System.out.println("SpmList - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);

		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0],
				CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
	
		CorePlugin.getDefault().session.checkResponse();

		// Codes of 1000 and above count as connection failures and switch to local mode; any other
		// nonzero code is only logged.
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			logstr = "getRemoteSpmList:  Connect error " + CorePlugin.getDefault().session.getReturnCode()
					+ ", set connect local";
			System.out.println("SpmList - " + logstr);
			CorePlugin.getDefault().log.debug(logstr);
			zosconnect.setConnectLocal();
			return;
		} else if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			logstr = "getRemoteSpmList: error RC - " + CorePlugin.getDefault().session.getReturnCode();
			System.out.println("SpmList - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			return;
		}

		bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		if (bbRespBuffer.limit() <= 0) {
			return;
		}
		
		// The descriptor selects the entry layout parsed below; any value other than 0x000E or
		// 0x000F leaves an array of numberOfLists nulls.
		short payloadDescriptor = bbRespBuffer
				.getShort(ZosSession.tcpipHeaderOffset + 10);
		
		System.out.println("Payload Descriptor is : " + payloadDescriptor);
		
		// Every read below uses an absolute index, so the buffer position plays no part.
		bbRespBuffer.clear();

		int numberOfLists=bbRespBuffer.getInt(
				ZosSession.bnetHeaderOffset
						+ ZosSession.tcpipHeaderOffset
						+ 2);
		
		int lseLength=bbRespBuffer.getInt(
				ZosSession.bnetHeaderOffset
						+ ZosSession.tcpipHeaderOffset
						+ ZosSession.lseHeaderOffset_len);
		
		System.out.println("Number of spm datasets : " + numberOfLists);
		
		// offset from start of buffer to the data
		int dataOffset = ZosSession.bnetHeaderOffset
				+ ZosSession.lseHeaderOffset + ZosSession.tcpipHeaderOffset;

		// Each entry takes at least one byte, so the count cannot exceed the bytes left; with
		// limit 100 and dataOffset 40, at most 60 entries are allowed.
		if (numberOfLists < 0 || dataOffset < 0 || numberOfLists > bbRespBuffer.limit() - dataOffset) {
			logstr = "getRemoteSpmList: invalid number of lists - " + numberOfLists;
			System.out.println("SpmList - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			return;
		}

		int currentOffset = dataOffset;
		short entriesLen=0;
		int loops = numberOfLists;
		spmListArray=new String[loops];
		// Entries parsing
		if (payloadDescriptor == 0x000E) { 
			entriesLen=0;
			
			// Entry layout: 2-byte total length, 4-byte sequence at 2, type at 6, repository at 7,
			// name length at 8, name at 9; the next entry starts entriesLen bytes on.
			for (int i = 0; i < loops; i++, currentOffset += entriesLen) {
			
				// On a short entry truncateList cuts the array to the i entries already filled, so
				// callers see no trailing nulls.
				if (!entryFits(currentOffset, 0x09)) {
					truncateList(i);
					break;
				}
				entriesLen = bbRespBuffer.getShort((currentOffset) + Integer.parseInt("0",16));
				String mas_SeqNumber = byteBufToString((currentOffset) + Integer.parseInt("2",16), 4, 'E');
				String mas_FileType = byteBufToString((currentOffset) + Integer.parseInt("6",16), 1, 'E');
				String mas_Repository = byteBufToString((currentOffset) + Integer.parseInt("7",16), 1, 'E');
				byte[] byDSNLength = new byte[1];
				byDSNLength[0]=bbRespBuffer.get((currentOffset) + Integer.parseInt("8",16));
				// Masking turns the signed byte into 0 to 255, so a length byte of 0xC8 gives 200
				// rather than -56.
				int iDSNLength=byDSNLength[0] & 0xFF;
				// A name length of 20 needs 29 bytes from the entry start.
				if (!entryFits(currentOffset + 0x09, iDSNLength)) {
					truncateList(i);
					break;
				}
				String mas_DSN = byteBufToString((currentOffset) + Integer.parseInt("9",16), iDSNLength, 'E');
				
				if (!spmListType.equals("A03")) {
					mas_DSN=mas_DSN.replace("/"," ");
				}
				

				System.out.println(mas_SeqNumber + " " + mas_FileType + " " + mas_Repository + " " + mas_DSN);
				
				// Stored as "type,repository,name".
				spmListArray[i]=mas_FileType.trim()+","+mas_Repository.trim()+","+mas_DSN.trim();
			
			} // for each entry

		} // parse
		
		if (payloadDescriptor == 0x000F) {
			entriesLen=0;
			// request numbers of 5 or more bytes shift the following fields by one byte
			int increaseOffset=1;
			// The request number occupies reqbytebufsize bytes from offset 2; with 5 bytes it ends
			// at offset 6, pushing the sequence to 7 and the fixed part from 29 to 30 bytes.
			if (CorePlugin.getDefault().constants.reqbytebufsize < 5){
				increaseOffset=0;
			}
			
			for (int i = 0; i < loops; i++, currentOffset += entriesLen) {
			
				if (!entryFits(currentOffset, 0x1D + increaseOffset)) {
					truncateList(i);
					break;
				}
				entriesLen = bbRespBuffer.getShort((currentOffset) + Integer.parseInt("0",16));
				
				String req_Number = byteBufToString((currentOffset) + Integer.parseInt("2",16), CorePlugin.getDefault().constants.reqbytebufsize, 'E');
   				
				String req_SrchSeq = byteBufToString((currentOffset) + Integer.parseInt("6",16)+increaseOffset, 2, 'E');
				
				String req_RequestTime = byteBufToString((currentOffset) + Integer.parseInt("8",16)+increaseOffset, 16, 'E');
				
				String req_ProfId = byteBufToString((currentOffset) + Integer.parseInt("18",16)+increaseOffset, 4, 'E');
				
				byte[] byPathLength = new byte[1];
				byPathLength[0]=bbRespBuffer.get((currentOffset) + Integer.parseInt("1C",16)+increaseOffset);
				int iPathLength=byPathLength[0] & 0xFF;
				// The path starts at 0x1D plus the shift and runs for the unsigned length byte
				// just read.
				if (!entryFits(currentOffset + 0x1D + increaseOffset, iPathLength)) {
					truncateList(i);
					break;
				}
			
				String req_RequestPath="";
				
				req_RequestPath = byteBufToString((currentOffset) + Integer.parseInt("1D",16)+increaseOffset, iPathLength, 'E');

				System.out.println(req_Number+" "+req_SrchSeq+" "+req_RequestTime+" "+req_ProfId+" "+req_RequestPath);
				
				// Stored as "profile-number,sequence,path".
				spmListArray[i]=req_ProfId.trim()+"-"+req_Number.trim()+","+req_SrchSeq.trim()+","+req_RequestPath.trim() ;
			
			} 	
			
		}

	}
	
	/**
	 * Uses the same return-code handling as the list call and returns true only when the second
	 * comma field of the reply is Y, ignoring case and spaces; every error path returns false.
	 */
	public boolean getSpmAdminFlag(IProgressMonitor monitor) {
		boolean spmadmin = false;

		bRespBuffer = CorePlugin.getDefault().session.doCmdResp("PING",
				CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));

		CorePlugin.getDefault().session.checkResponse();

		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			String logstr = "getRemoteSpmList:  Connect error " + CorePlugin.getDefault().session.getReturnCode()
					+ ", set connect local";
			System.out.println("SpmList - " + logstr);
			CorePlugin.getDefault().log.debug(logstr);
			zosconnect.setConnectLocal();
			return spmadmin;
		} else if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			String logstr = "getRemoteSpmList: error RC - " + CorePlugin.getDefault().session.getReturnCode();
			System.out.println("SpmList - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			return spmadmin;
		}

		bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		bbRespBuffer.clear();
		System.out.println("Ping Response size is : " + bbRespBuffer.limit());

		// A PING reply has no list header, so its text starts right after the network and TCP/IP
		// headers.
		int dataOffset = ZosSession.bnetHeaderOffset
				+ ZosSession.tcpipHeaderOffset;

		int pingResponseLength = bbRespBuffer.limit() - dataOffset;
		System.out.println("Ping Response length is : " + pingResponseLength);

		// A negative length means the reply is shorter than its headers.
		if (dataOffset < 0 || pingResponseLength < 0) {
			String logstr = "getSpmAdminFlag: invalid response length - " + pingResponseLength;
			System.out.println("SpmList - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			return spmadmin;
		}

		// Decoded with the platform default charset rather than the codePage preference.
		String ping_Response = byteBufToString((dataOffset) + Integer.parseInt("0", 16), pingResponseLength, 'A');

		System.out.println("Response from Ping is : " + ping_Response);
		String[] parray=ping_Response.split(",");
		if (parray.length > 1 && parray[1].trim().toUpperCase().equals("Y")) {
			spmadmin=true;
		}
		return spmadmin;
	}
	
	/**
	 * Copies length bytes from an absolute offset; 'E' decodes with the codePage preference, any
	 * other code with the platform default.
	 */
	public String byteBufToString(int offset, int length, char code) {

		byte[] ba = new byte[length];

		String sValue = null;

		for (int j = 0; j < length; j++) {
			// An index past the limit throws here, outside the try, so it reaches the caller.
			ba[j] = bbRespBuffer.get(offset + j);
		}

		try {
			if (code == 'E') {				
				sValue = new String(ba, CorePlugin.getDefault().getPreferenceStore().getString("codePage"));				
			} else {
				sValue = new String(ba);
			}
		} catch (Exception e) {
			String logstr = "byteBufToString: offset: " + offset + ", length: " + length + ", codepage: " + code
					+ " : Exception " + e;
			System.out.println("byteBufToString - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}

		return sValue;

	}
	
	public String[] getspmListResults (){
		return spmListArray;
	}

	private boolean entryFits(int offset, int length) {
		// Comparing against limit minus length avoids the int overflow that offset plus length
		// could cause; with limit 50, offset 40 and length 12, 40 <= 38 is false.
		return offset >= 0 && length >= 0 && offset <= bbRespBuffer.limit() - length;
	}

	private void truncateList(int count) {
		String logstr = "getRemoteSpmList: entry " + count + " exceeds response length";
		System.out.println("SpmList - " + logstr);
		CorePlugin.getDefault().log.error(logstr);
		// Keeps the first count entries; a count of 0 gives an empty array.
		spmListArray = Arrays.copyOf(spmListArray, count);
	}

}
