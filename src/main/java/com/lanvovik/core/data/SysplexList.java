package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.eclipse.core.runtime.IProgressMonitor;

public class SysplexList {
	
	Constants constants = new Constants();
	byte[] bRespBuffer;
	
	// Array of sysplexes
	public String[] sysplexarr;
	public String[] sysplexlabelarr;
	
	public void getSysplexList(IProgressMonitor monitor) throws Exception {

		// do we have a sysplexgroup name?
		if (CorePlugin.getDefault().activeSpxgname.length() <= 0) {
			
			// With no sysplexgroup, the arrays hold only the system name and no 'ALL' entry.
			int sysplexarrsize = 1;		// Only one sysplex
			
			sysplexarr = new String[sysplexarrsize];	
			sysplexlabelarr = new String[sysplexarrsize];
			
			// cannot set 'ALL' if no sysplexgroup is defined.
			sysplexarr[0] = CorePlugin.getDefault().hostproperties.sSystemName; 
			sysplexlabelarr[0] = CorePlugin.getDefault().hostproperties.sSystemName; 
		}
		else
			// Get list of sysplexes in the sysplexgroup
			getRemoteSysplexList(monitor);
	}
	
	public void getRemoteSysplexList(IProgressMonitor monitor) throws Exception {
			
		// get the LIST of sysplexes for the sysplexgroup
		String[] commandarr = new String[1];
		commandarr[0] = "GETSYSPLEXLIST";
		
		String logstr = "getRemoteSysplexList:  Running " + commandarr[0];
		System.out.println("SysplexList - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);
		
		// Send the GETSYSPLEXLIST command
		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		
		// Get total number of sysplexes from the response header
		int iNumber = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset + 2);
		// Get total len
		int iLen = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset + CorePlugin.getDefault().session.lseHeaderOffset_len);		
		bbRespBuffer.clear();
		
		// Calculate the offset of the location in the buffer to start processing
		int offset = CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.lseHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset;

		// Each sysplex entry holds an 8 byte name, so the count must fit in the response
		long available = (long) bRespBuffer.length - offset;
		// Rejects a negative count or one whose entries would run past the buffer. The long math
		// keeps count times length from overflowing int. With 3 entries of length 16, the last
		// name needs 2*16+8 = 40 bytes after offset.
		if (iNumber < 0 || (long) iNumber * 8 > available
				|| (iNumber > 0 && (long) (iNumber - 1) * iLen + 8 > available)) {
			throw new IOException("Invalid sysplex count in response: " + iNumber);
		}

		int cnt = 0;
		// Index 0 holds 'ALL', so the entries fill 1..iNumber. A count of 0 gives only 'ALL'.
		int sysplexarrsize = iNumber + 1;		// add one for 'ALL'
		
		sysplexarr = new String[sysplexarrsize];	
		sysplexlabelarr = new String[sysplexarrsize];
		
		// Insert 'ALL' at the start of the sysplex array
		sysplexarr[0] = "ALL";								// Value
		sysplexlabelarr[0] = Messages.getString("SysplexList.Array.All");	// Label
		
		// Parse number of sysplexes in this response
		for ( int idx = 0; idx < iNumber; idx++ ) {
			String SLXE_SPXName = byteBufToString(offset + Integer.parseInt("0", 16), 8);
			
			// Up the count to the next position in the array
			cnt++;
			
			// Value
			sysplexarr[cnt] = SLXE_SPXName;
			
			// Label
			sysplexlabelarr[cnt] = SLXE_SPXName;
			
			// Point to next sysplex entry to process
			offset = offset + iLen;
		}	
	}	
	
	/**
	 * Returns the array itself, which is null until a list call has run.
	 */
	public String[] getSysplexResults() {
		return sysplexarr;
	}
	
	public String[] getSysplexLabelResults() {
		return sysplexlabelarr;
	}
	
	/**
	 * Reads length bytes from an absolute offset, decodes them with the platform default charset
	 * and trims surrounding whitespace. Reading past the end throws.
	 */
	private String byteBufToString(int offset, int length) {
		
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		
		byte[] ba = new byte[length];
		
		for (int j = 0; j < length; j++) {
			ba[j] = bbRespBuffer.get(offset + j);
		}
		String sValue = new String(ba);
		sValue = sValue.trim();
		
		return sValue;
	}
}
