/*
 * Writes report lines decoded from the binary response in bbRespBuffer to the file named by
 * xmlfname, as UTF-8. parseReports reads a header that gives the count and length of the section
 * blocks and derives where the data area starts. For each block it processes, it reads the first
 * and last line offsets and a 100-byte title, and passes a positive first-line offset to
 * getReport. getReport walks a chain of text entries and writes each one whose 0x40 flag is clear.
 * outXML is opened and closed within parseReports, so getReport may run only during that call.
 */
package com.lanvovik.core.data.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.ZosSession;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.eclipse.core.runtime.IProgressMonitor;

public class ReportXmlParser {
	public ByteBuffer	bbRespBuffer;
	public String xmlfname = new String("");
	Constants constants = new Constants();
	
	String sXML;
	Writer outXML = null;
	
	int SectBlkDSPO = 0;
	int blobOffset = 0;
	long recordOffset = 0;
	Long lRecordOffset = null;
	
	boolean section1 = true;
	
	public void parseReports(IProgressMonitor monitor) throws OutOfMemoryError {
		
	     ZosSession session = CorePlugin.getDefault().session;
		
	     int bnetHeaderOffset = ZosSession.bnetHeaderOffset;
	     
	     ZosSession session1 = CorePlugin.getDefault().session;
	     // The header starts at the sum of the two ZosSession offsets.
	     int offset  = bnetHeaderOffset + ZosSession.tcpipHeaderOffset;
		   
			int headerOffset = offset  + 16 + 4;
			
			int NumSectBlk = bbRespBuffer.getInt(offset+8);
			int SectBlkLen = bbRespBuffer.getInt(offset+12);
			SectBlkDSPO =  bbRespBuffer.getInt(offset+16);
			
			// The data area follows the header and every section block, e.g. 3 blocks of 120 bytes
			// after headerOffset 40 start it at 400; line offsets are relative to this point.
			int blobStart = (NumSectBlk * SectBlkLen) + headerOffset;
			int sectBlkOffset = 0;

			int sbkFirstLine = 0;
			int sbkLastLine = 0;
	         
            int monincr = 10;
            // With fewer than 10 blocks pctincr is 0, and the pre-increment test then reports
            // progress on every block.
            int pctincr = Math.abs(NumSectBlk/monincr);
            int moncnt = 0;
			
			
			//initialize XML file
			File reportFile = new File (xmlfname);
			
			try {
				outXML = new BufferedWriter (new OutputStreamWriter (new FileOutputStream(reportFile),"UTF-8"));
				}
				catch (UnsupportedEncodingException e) {
					throw new IllegalStateException("Cannot create " + xmlfname, e);
				}
				catch (IOException e) {
					throw new IllegalStateException("Cannot create " + xmlfname, e);
				}
			
			// The count is reset to 1 after pctincr was computed, so only the first section block
			// is read.
			NumSectBlk = 1;
			try {
			for (int i=1; i <= NumSectBlk; i++) {
				

				sbkFirstLine = bbRespBuffer.getInt(headerOffset + sectBlkOffset);
				
				sbkLastLine = bbRespBuffer.getInt(headerOffset + sectBlkOffset + 4);
				
				String rawData = byteBufToString(headerOffset + sectBlkOffset + 8,100,'E');
				// The report id is the first 3 decoded characters; substring throws if decoding
				// returned fewer, such as the empty string after a decode error.
				String reportName = rawData.substring(0,3);
				String reportTitle = rawData.substring(0,100).trim();
				
				String logstr = "Parse XML :  " + rawData.trim() + " ... " + sbkFirstLine + " - " + sbkLastLine;
				System.out.println("ReportXmlParser - " + logstr);
				CorePlugin.getDefault().log.debug(logstr);
				
				monitor.subTask(Messages.getString("ObservationReports.Job.Monitor.Step3of3") + i + Messages.getString("ObservationReports.Job.Monitor.Step3of3Of") + NumSectBlk + " " + reportTitle);
				monitor.worked(0);
				
				if (sbkFirstLine > 0) {
					getReport(reportName, blobStart, sbkFirstLine);
                    System.gc();
					}
					
				section1 = true;
				sectBlkOffset += SectBlkLen;
	         
                // update progress monitor
                if (++moncnt >= pctincr) {
                    monitor.worked(5);
                    moncnt = 0;
                    }
				
				
				}

			} finally {
			//close the file
			 try {
				 outXML.flush();
				 outXML.close();
			 } catch (Exception e) { }
			}
			
		}
	
	
	private String byteBufToString (
			int offset, 
			int length,
			char codepage) {
		
		if (offset < 0 || length < 0 || length > bbRespBuffer.limit() - offset) {
			throw new IndexOutOfBoundsException("offset " + offset + ", length " + length + ", limit " + bbRespBuffer.limit());
		}
		
		byte[] ba = new byte[length];
		
		ByteBuffer miniBuffer = ByteBuffer.wrap(ba);
		String sValue = new String();
		
		for (int j=0; j < length; j++) {
			ba[j] = bbRespBuffer.get(offset + j);
		}
		Charset charset = Charset.forName(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
		CharsetDecoder decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		
		CharBuffer cbuf = null;
		
		try {
			cbuf = decoder.decode(miniBuffer);
			sValue = cbuf.toString();
			}
			catch(Exception e) {
				System.out.println("codepage error: " + e);	
			}		
		
		return sValue;
	}
	
	/**
	 * The first entry sits at blobStart + sbkFirstLine with its text after a 12-byte header; its
	 * next link, and every later position, is relative to blobStart. The walk stops once a link is
	 * zero or negative, but the flag and length at link+8 and link+10 are read before that test.
	 */
	private void getReport(String reportId, int blobStart, int sbkFirstLine) {
		
		//get Report PGT traversing chain in PGT's
					
		int reportStart = blobStart + sbkFirstLine;
			
		//get 12 bytes of PGT 
		int pgTxtHeader = 12;
			
		int dataStart = reportStart + pgTxtHeader;
		
		short lineLength = bbRespBuffer.getShort(reportStart+10);
		
		sXML = byteBufToString(dataStart,lineLength,'E');
		
		int pgt_next = bbRespBuffer.getInt(reportStart+4);

		byte pgt_flags1 = bbRespBuffer.get(reportStart+8);
		boolean invisble = processPGT_Flags1(pgt_flags1);		
		
			if ((sXML.length() > 0) && (!invisble)) {
				try{
					// Only the first entry gets the encoding name swapped, to match the UTF-8
					// writer; an empty first line is not written.
					sXML = sXML.replace("ebcdic-cp-us", "UTF-8");
					outXML.write(sXML + "\r\n");
					outXML.flush();
				} catch (Exception e) {
					throw new IllegalStateException("Write to " + xmlfname + " failed", e);
				}
			}

		//get the next pgt from the chain
		pgt_flags1 = bbRespBuffer.get(blobStart+pgt_next+8);
		invisble = processPGT_Flags1(pgt_flags1);
			
		lineLength = bbRespBuffer.getShort(blobStart+pgt_next+10);
			
		while (pgt_next > 0) {
			
			sXML = byteBufToString(blobStart+pgt_next+12,lineLength,'E');
			
			try {
				if (!invisble) {
					outXML.write(sXML + "\r\n");
					outXML.flush();
				}
			} catch (Exception e) {
				throw new IllegalStateException("Write to " + xmlfname + " failed", e);
			}

			pgt_next = bbRespBuffer.getInt(blobStart+pgt_next+4);
			
			
			pgt_flags1 = bbRespBuffer.get(blobStart+pgt_next+8);
		    invisble = processPGT_Flags1(pgt_flags1);

			lineLength = bbRespBuffer.getShort(blobStart+pgt_next+10);
				
		}

	}

	/**
	 * Returns true when bit 0x40 is set. The sign-extended byte still passes the test because the
	 * mask keeps only that bit.
	 */
	private Boolean processPGT_Flags1(byte pgt_byte1) {
		
		boolean return_result = false;

		int result;
		
		result = 0x40 & pgt_byte1;
		if (result == 64) {
			return_result = true;
		}

		return return_result;
	}

}
