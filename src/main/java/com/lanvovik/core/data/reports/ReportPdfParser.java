/*
 * Copies PDF bytes from a response buffer into a file: parseReports reads a start offset from a
 * header byte past the session's TCP/IP header offset, then writes the buffer from there to its
 * limit into pdffname, replacing any earlier file. Set bbRespBuffer and pdffname before calling.
 */
package com.lanvovik.core.data.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.eclipse.core.runtime.IProgressMonitor;

public class ReportPdfParser {
	
	//for pdf based incoming reports
	public ByteBuffer bbRespBuffer;
    public String pdffname = "";
    Constants constants = new Constants();	

    public void parseReports(IProgressMonitor monitor)
 	    	throws OutOfMemoryError
 	 {
		int tcpipOffset = CorePlugin.getDefault().session.tcpipHeaderOffset;
		
		// header byte holding the start position of the pdf data
		byte offset = bbRespBuffer.get(tcpipOffset + 18);
		
	 	boolean appendFlag = false;   // create the pdf, replacing any earlier file
	    File pdfFile = new File(pdffname);
	    
       try{
    	   FileOutputStream pdfStreamOut;
    	   pdfStreamOut = new FileOutputStream(pdfFile,appendFlag);
    	   FileChannel pdfchannel = pdfStreamOut.getChannel();
    	   
   		// Positioning first makes the channel write take only the bytes from offset to the limit.
   		bbRespBuffer.position(offset); 
		pdfchannel.write(bbRespBuffer);

   		pdfchannel.close();
   		
       	} 
       catch(IOException e){
    	   throw new IllegalStateException("Cannot write " + pdffname, e);
		}
	}
}
