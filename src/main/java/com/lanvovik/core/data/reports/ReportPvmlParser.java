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
import java.util.Arrays;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Keeps parse state in fields that are reused from line to line and from report to report, so one
 * instance should run one parse at a time.
 */
public class ReportPvmlParser {
Constants constants = new Constants();
	/**
	 * Becomes one directory level in the output path built by getReport.
	 */
	public int reqnum = 0;
	/**
	 * Read only through absolute get, getShort and getInt calls, so its position is never moved;
	 * multi-byte fields are read in the buffer's own byte order.
	 */
	public ByteBuffer bbRespBuffer;	
	/**
	 * Replaces the three-character report id as the file name for P01 and P03 reports.
	 */
	public String spmrptid = "";
	/**
	 * Set by parseReports and never cleared in this class; once true, formatRawData turns \001
	 * into '[' and prints every line.
	 */
	public boolean spmReport = false;
	/**
	 * Chooses the -detailbase and -detailbase0 file suffixes instead of -base and -base0.
	 */
	public boolean detailReport = false;
	/**
	 * outPVML receives every non-empty line, and outPVML0 receives only the lines of level zero;
	 * both are opened and closed in getReport.
	 */
	Writer outPVML = null;
	Writer outPVML0 = null;
	/**
	 * Name of the charset that fromDBCS uses to decode the hex runs inside [D] tags.
	 */
	String internationalCodePage = "";
	/**
	 * Compared case-insensitively with "true" to switch the arrow character and the
	 * horizontal-line mapping.
	 */
	String doubleByteCodePage = "false";
	/**
	 * Recomputed for each report in getReport; it turns on the [HW]> activity rule and the Seqno
	 * header rewrite.
	 */
	boolean db2Report =false;
	/**
	 * Marks indentation: a line's level is (index of this char + 1) / 2, so index 5 gives level 3
	 * and a missing arrow (index -1) gives level 0.
	 */
	char rightArrow =0x2192;
	/**
	 * Each row pairs a PVML char with its display char; getGraphicCode searches column 0, and row
	 * 0 is the fallback for any char not listed.
	 */
	char graphicChars[][] = { 
			{' ',' '}, //spaces
			{'E',0x250C},
			{'N',0x2510},
			{'D',0x2514},
			{'M',0x2518},
			{'×',0x2502},
			{'s',0x2500},  // Hline
			{'F',0x251C}, 
			{'P',0x252C},
			{'O',0x2524},
			{'G',0x2534},
			{'L',0x253C}, 
			{'l',0x2580}, 
			{'m',0x2584}, 
			{'j',0x258C},
			{0x00B1,0x2192 }  // right arrow
	};
	/**
	 * Returned in place of the table entry for 's' when the DBCS flag is "true".
	 */
	char dbcsHline='-';
	private static final char PLUSMINUS = 0x00B1;
	private static final char INPLUSMINUS = 0x00F1;
	private static final char BADCHAR = 0x00AC;
	private static final char LOWVALUES = 0x00;  //low value is a null
	/**
	 * Text of the current line after its tags are removed; getReport writes a record only when
	 * this is non-empty.
	 */
	private String sPVML = new String();
    private String sStylingString = new String();
    /**
     * Comma-separated list of positional styles, and the variant that getReport writes into each
     * record.
     */
    private String sStylingStringPrint = new String();	
    /**
     * True from an [S] line until the next [/S] line; toXML then builds a header element.
     */
    boolean pvmlHeader = false;
    /**
     * Link text of the last [I-...] or [I_...] tag outside an S block; getReport uses it as the
     * prefix of each record's pointer.
     */
    String iTag = "";
    /**
     * True only while the first section block is processed; pointer offsets are computed
     * differently after it.
     */
    boolean section1 = true;
    int SectBlkDSPO = 0;
    /**
     * Added to styling start positions; formatRawData clears it before it is used, then sets it to
     * the line length plus one.
     */
    int blobOffset = 0;
    /**
     * While the active link matches the previous line's link, getReport keeps the level it saved
     * instead of recomputing it from the arrow.
     */
    String saveActiveLink = "";
    String prevActiveLink = "";
    String outString = "";
    String outStringPrint = "";
    /**
     * Line kind written into each record: "0" plain, "A" activity, "S" inside an S block, or empty
     * on the [/S] line; prevPI holds the previous line's value for detecting blank lines.
     */
    String pi = "1";
    String prevPI = "1";
    int printBlobOffset = 0;
    boolean blankLine = false;
    /**
     * Byte length of the base file before the current record is written; it is written into the
     * record and also serves as the activelink of activity lines.
     */
    long recordOffset = 0;
    Long lRecordOffset = null;
    boolean sTagOn = false;
    boolean firstTime = true;

	
	/**
	 * Reads the code page and the DBCS flag from the message bundle; in DBCS mode it changes the
	 * arrow and updates the table row keyed by PLUSMINUS, so the char that getGraphicCode produces
	 * is the same one that level detection searches for.
	 */
	public ReportPvmlParser(){
		internationalCodePage = Messages.getString("ObservationReports.CodePage");
		doubleByteCodePage = Messages.getString("ObservationReports.DoubleByte");
		if (doubleByteCodePage.equalsIgnoreCase("true")){
			rightArrow = 0x25BA;
			for (int i=0; i<graphicChars.length; i++){
				if (graphicChars[i][0] == 0x00B1){
					graphicChars[i][1] = rightArrow;
				}
			}
		}
	}
	
	
	/*
	 * parseReports
	 * Walks the section blocks in bbRespBuffer. Each section block holds the
	 * offsets of the first and last line of one report followed by a 100 byte
	 * report title. The report data starts right after the last section block.
	 * SectBlkDSPO is the displacement used to build the line pointers.
	 * Every report with data is written out by getReport.
	 */
	public void parseReports(IProgressMonitor monitor) throws OutOfMemoryError{

		int offset = 0,sbkFirstLine = 0,sbkLastLine=0;
		int i,moncnt = 0;
		int saveFirstDigit =0, firstDigitComplete=0, monincr=10;
		String rawData = "";
		String reportName=null;
		// The response header starts after the transport header lengths; the block count is at +8,
		// the block length at +12 and the displacement at +16.
		offset = ZosSession.bnetHeaderOffset + ZosSession.tcpipHeaderOffset;
		// Section blocks start 20 bytes into the header; for example, with offset 0 and 3 blocks
		// of 120 bytes, s1start = 3*120 + 20 = 380.
		int hdrlen = offset + 16 + 4;  //points to the first section block
		int size20Offset = bbRespBuffer.getInt(offset + 8);  //number of section blocks
		int size14Offset = bbRespBuffer.getInt(offset + 12); //length of one section block
		SectBlkDSPO  = bbRespBuffer.getInt(offset + 16);
		
		int s1start = size14Offset * size20Offset + hdrlen;//points to beginning of the report data
		int s1base = 0;//offset to the current section block
		int tmp = Math.abs(size20Offset/monincr);
		// With zero or negative blocks, the method sets a response code, lets checkResponse handle
		// it and writes no files.
		if (size20Offset < 1){
			CorePlugin.getDefault().session.doCmdResp_rc=1010;
			CorePlugin.getDefault().session.checkResponse();
			return;			
		}
		// Now parse the report
		for (i=1;i<=size20Offset;++i){
			sbkFirstLine=bbRespBuffer.getInt(hdrlen+s1base);
			// The last-line offset is only logged; getReport stops at the end of the line chain
			// instead.
			sbkLastLine=bbRespBuffer.getInt(hdrlen+s1base+4);

			// The title is the 100 bytes after the two 4-byte offsets, and its first three chars
			// are taken as the report id.
			rawData = byteBufToString(hdrlen+s1base+8,100,'E');
			reportName = rawData.substring(0,3);
            if (rawData.contains("- DETAIL Window")){
            	spmReport = true;
            }

			if (reportName.equalsIgnoreCase("P01") || reportName.equalsIgnoreCase("P03")){
				spmReport = true;
				reportName = spmrptid;
			}
			
			String reportTitle = rawData.substring(0,100).trim();
			int dTagStart = rawData.indexOf("[D]");
			// DBCS runs in the title are decoded so that the progress text can show them.
			if (dTagStart >= 0){
				reportTitle = parseDBCS(rawData);
			}
			String logstr = "parseReports:  "+rawData.trim()+" ... "+sbkFirstLine+" - "+sbkLastLine;
			System.out.println("ReportPvmlParser - "+logstr);
			CorePlugin.getDefault().log.debug(logstr);
			
            monitor.subTask(Messages.getString("ObservationReports.Job.Monitor.Step3of3") + 
            		i + Messages.getString("ObservationReports.Job.Monitor.Step3of3Of")+size20Offset+" "+reportTitle);
	
			
			// A zero first-line offset means the report has no data; section1 is still cleared
			// below, so later reports use relative offsets.
			if (sbkFirstLine > 0){
				getReport(reportName,s1start,sbkFirstLine);
				System.gc();
			}
			section1 = false;

			s1base=s1base+size14Offset;  //point to next section block
			moncnt=moncnt+1;
			float fmoncnt = new Float(moncnt);
			float fsize20Offset = new Float(size20Offset);
			// The monitor advances by 5 each time the tens digit of the percentage changes; with
			// 20 blocks, this happens at 10%, 20% and so on up to 100%, which is 10 calls.
			int percentComplete = (int)((fmoncnt/fsize20Offset)*100);
			saveFirstDigit = firstDigitComplete;
			firstDigitComplete = percentComplete/10;
			if (firstDigitComplete != saveFirstDigit){
				if (monitor != null){
			        monitor.worked(5);	
				}
			}

		}//end of for loop	
	} 

	/*
	 * getReport
	 * Builds one report from the binary PVML data. Each line of the report is
	 * preceded by a 12 byte page header: bytes 4-7 hold the offset of the next
	 * line from the beginning of the report data, bytes 10-11 the length of
	 * the PVML text line. Every line is written to the report file, lines of
	 * level zero also to the level zero file.
	 * 
	 * Parameters
	 * reportName: String, report id
	 * hdrlen: int, offset of the beginning of the report data
	 * s1hdrlen: int, offset of the first line of the report from hdrlen
	 * */
	private void getReport(String reportName,int hdrlen,int s1hdrlen){
		String expandCollapse = "-";
		String rptsuffix = "-base";
		if (detailReport){
			rptsuffix = "-detailbase";
		}
			// Builds the path from coreDataPath, the reports folder, the connection id, activeStc,
			// reqnum and the platform locale.
			File reportDir = new File(
					CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath")
					+CorePlugin.getDefault().productextension.getReportsFolder()
					+File.separator
					+CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId")
					+File.separator
					+CorePlugin.getDefault().activeStc
					+File.separator
					+reqnum+File.separator
					+Platform.getNL());
			File outPVMLFile = new File(reportDir, reportName+rptsuffix+".txt");
			// Compares canonical paths, so a report name that contains separators or ".." would
			// place the file outside reportDir; in that case the method logs and writes nothing.
			if (!isDirectChild(reportDir, outPVMLFile)){
				CorePlugin.getDefault().log.debug("getReport: report name not usable as file name: "+reportName);
				return;
			}
			outPVMLFile.getParentFile().mkdirs();
			try {
	 		   // Both files are written as UTF-8; an open failure becomes an
	 		   // IllegalStateException, which ends parseReports.
	 		   outPVML = new BufferedWriter(
					  new OutputStreamWriter( new FileOutputStream(outPVMLFile),"UTF-8") );
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException("Cannot create " + outPVMLFile, e);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot create " + outPVMLFile, e);
			}
						
			//level zero file name
						rptsuffix = "-base0";
						if (detailReport){
							rptsuffix = "-detailbase0";
						}
							File outPVMLFile0 = new File(reportDir, reportName+rptsuffix+".txt");
									
							try {
					 		   outPVML0 = new BufferedWriter(
									  new OutputStreamWriter( new FileOutputStream(outPVMLFile0),"UTF-8") );
							} catch (UnsupportedEncodingException e) {
								throw new IllegalStateException("Cannot create " + outPVMLFile0, e);
							} catch (IOException e) {
								throw new IllegalStateException("Cannot create " + outPVMLFile0, e);
							}
							// Byte length of the base0 file before the current level-zero record,
							// written as that record's offset.
							long activeOffset = 0;
							recordOffset = 0;	
		
		
		// Each line has a 12-byte header: the next-line offset is in bytes 4-7 and the text length
		// in bytes 10-11, and the text starts right after.
		int s1lineoffset=hdrlen+s1hdrlen; //offset of the first line of the report
		int pgTxtHeader = 12;
		int pgt_next = s1lineoffset+pgTxtHeader; 
		
		String plusplusOffset = null;
		String plusplusPointer = null;
		saveActiveLink = "";
		prevActiveLink = "";
		
		int saveLevel = 0;
		pi = "0";
		prevPI = "0";
		blankLine = false;
		
		int length = bbRespBuffer.getShort(s1lineoffset+10); //length field
		
		String dataLine = byteBufToString(pgt_next,length,'E');
		String hdrLen = String.format("%04d", length);
		sPVML = "";
		
		if (reportName.charAt(0) == 'F' ||	reportName.equalsIgnoreCase("B12") 	|| reportName.equalsIgnoreCase("X05")){
			db2Report = true;
		} else {
			db2Report = false;
		}
		// Tabs, CRs and LFs become spaces so that the tab-separated record keeps its field count.
		dataLine = dataLine.replaceAll("[\\t\\r\\n]", " ");
		formatRawData(dataLine);
		dataLine = null;
		int count = 1;
		int level = 0;
		if (section1){
			 // For example, with a first line at 444 and SectBlkDSPO 4096, the sum 4540 becomes
			 // "11BC" and is padded to "000011BC"; later reports subtract s1hdrlen first.
			 plusplusOffset=Integer.toHexString(s1lineoffset + SectBlkDSPO).toUpperCase();
		} else {
			 plusplusOffset=Integer.toHexString(s1lineoffset + SectBlkDSPO - s1hdrlen).toUpperCase();
		}
		plusplusOffset=padString(plusplusOffset, 8, '0', true);
		// The pointer is iTag, then ';', then the offset; formatRawData may have just updated iTag
		// for this line.
		plusplusPointer = iTag+";"+plusplusOffset;		
			if (sPVML.length() > 0){
			try {
				level = (sPVML.indexOf(rightArrow)+1) / 2;
				if (saveActiveLink.equals(prevActiveLink)){
					level = saveLevel;
				} else {
					prevActiveLink = saveActiveLink;
					saveLevel = level;
				}
				if (db2Report){
				   // A DB2 activity line without an arrow takes its level from the position of
				   // '>'.
				   if (pi.charAt(0) == 'A'){
				      if (sPVML.indexOf(rightArrow) == -1){
				    	  level = (sPVML.indexOf('>') + 1)/2;
				      }
				   }
				}
				expandCollapse = "-";
				// Record fields: expand marker, level, pi, text length + 1, print styling, text,
				// file offset, pointer.
				outString = "\t"+level+"\t"+pi
						+"\t"+(sPVML.length()+1)  //+1 for NULL byte
						+"\t"+sStylingStringPrint 
						+"\t"+sPVML;
				outPVML.write(expandCollapse+outString+ "\t"+recordOffset+"\t"
						+plusplusPointer+"\n");
				outPVML.flush();
				// Level-zero lines are also written to base0, marked "+" and carrying the base0
				// offset instead of the base offset.
				if (level == 0){
					expandCollapse = "+";
					outPVML0.write(expandCollapse+outString+ "\t"+activeOffset+"\t"
							+plusplusPointer+"\n");
					outPVML0.flush();
				}
				count=count+1;
				// The writers were flushed first, so length() includes the record just written and
				// gives the offset of the next record.
				recordOffset = outPVMLFile.length();
				activeOffset = outPVMLFile0.length();
				outString = null;
			} catch (Exception e){
			}
			}
		
		// The next-line offset in header bytes 4-7 is relative to hdrlen, the start of the report
		// data.
		pgt_next = bbRespBuffer.getInt(s1lineoffset+4);
		length = bbRespBuffer.getShort(hdrlen+pgt_next+10); //length field at pgt_next

	// An offset of zero ends the chain of lines.
	while (pgt_next > 0 ){  //read the page text
		dataLine = byteBufToString(hdrlen+pgt_next+12,length,'E');
		sPVML = "";
		// In S02 and D04 reports, the second record is always written as a single blank.
		if ((reportName.equals("S02") || reportName.equals("D04")) && count == 2){
			dataLine = " ";
		}
		// LFs are shown as '.', while the remaining tabs and CRs become spaces.
		if (dataLine.indexOf(10) >= 0){ //separate pvml from lf char
			dataLine = dataLine.replace('\n', '.');
		}
			dataLine = dataLine.replaceAll("[\\t\\r\\n]", " ");
			formatRawData(dataLine);
		dataLine = null;
		// Lines that formatRawData skips, such as [S] and [/S] lines, leave sPVML empty and so
		// produce no record.
		if (sPVML.length() > 0){	
		if (section1){
			// In the first report, the chain offset is used as it stands; later reports subtract
			// s1hdrlen and add SectBlkDSPO.
			plusplusOffset=Integer.toHexString(pgt_next).toUpperCase();
		} else {
			plusplusOffset=Integer.toHexString(
					pgt_next - s1hdrlen + SectBlkDSPO).toUpperCase();
		}
		plusplusOffset=padString(plusplusOffset, 8, '0', true);
		plusplusPointer = iTag+";"+plusplusOffset;
		try {
			level = (sPVML.indexOf(rightArrow)+1) / 2;
			if (saveActiveLink.equals(prevActiveLink)){
				level = saveLevel;
			} else {
				prevActiveLink = saveActiveLink;
				saveLevel = level;
			}
			if (db2Report){
			   if (pi.charAt(0) == 'A'){
			      if (sPVML.indexOf(rightArrow) == -1){
			    	  level = (sPVML.indexOf('>') + 1)/2;
			    	  // A blank DB2 activity line at level 0 inherits the saved level.
			    	  if (blankLine && level == 0){
						  level = saveLevel;
					  }
				  }
			   }
			}			
			if (sTagOn){
				pi = "S";
			}
			// A blank line that follows an activity line is placed at level 1 so that it stays
			// under that activity.
			if (blankLine && level == 0){ 
				level = 1;
			}
			if (reportName.equals("S10")){
				// In S10, an indented plain line becomes an activity at level 4, and blank lines
				// also go to level 4.
				if (level > 0 && pi.equals("0")){
					level = 4;
					pi = "A";
				}
				if (blankLine){
					level = 4;
				}
			}

			if (reportName.equals("J03")){
				if (sPVML.contains("Note:")){
					level = 0;
					pi = "A";
				}
			}
			// For C09 and K02, level comes from the arrow unless the line is an Alternate
			// Disassembly heading; any line with an arrow is then forced to level 1 as an
			// activity.
			if (reportName.equals("C09") || reportName.equals("K02")){ //disassembly reports
				if (sPVML.contains("Alternate Disassembly")){
					level = 1;
					pi = "A";
				} else {
					level = (sPVML.indexOf(rightArrow)+1) / 2;
					saveLevel = level;
				}
				if (blankLine && level == 0){ 
					level = 1;
				}
				if (sPVML.indexOf(rightArrow) != -1){
					level = 1;
					pi = "A";
				}
			}
			blankLine = false;
			// prevPI lets formatRawData treat a blank line after an activity as part of that
			// activity.
			prevPI = pi;
			outString = "\t"+level+"\t"+pi
					+"\t"+(sPVML.length()+1)  //+1 for NULL byte
					+"\t"+sStylingStringPrint 
					+"\t"+sPVML;
			expandCollapse = "-";
			outPVML.write(expandCollapse+outString +"\t"+recordOffset+"\t"
					+plusplusPointer+"\n");
			outPVML.flush();
			if (level == 0){
				expandCollapse = "+";
				outPVML0.write(expandCollapse+outString +"\t"+activeOffset+"\t" 
						+plusplusPointer+"\n");
				outPVML0.flush();
			}
			count=count+1;
		} catch (Exception e){
		}
		// Both offsets are refreshed after every non-empty line, even if writing it threw.
		activeOffset = outPVMLFile0.length();
		recordOffset = outPVMLFile.length();
		outString=null;
		}
		sPVML = null;
		pgt_next=bbRespBuffer.getInt(hdrlen+pgt_next+4);
		length = bbRespBuffer.getShort(hdrlen+pgt_next+10);
	} //end while
	try {
			outPVML.close();
			outPVML0.close();
			} catch (Exception e){}		
	
	}


	/**
	 * Converts one decoded line into sPVML and the two styling strings and sets pi, the link
	 * fields and blankLine; it returns 0 for [S] and [/S] lines, otherwise 1 inside an S block and
	 * 2 outside, and getReport does not use the value.
	 */
	private int formatRawData(java.lang.String pvmlInput){
		StringBuffer stylingStringBuffer = new StringBuffer();
		StringBuffer stylingStringBufferPrint = new StringBuffer();
		boolean skipIt = false;
		String tag="";
		String lineFormat="";
		// Trimmed copy kept for the [HW]> test after the tags have been removed from pvml.
		String tempDataLine = pvmlInput.trim();
		boolean graphicStringFound = false;
		int retCode = 0;
		pi = "0";
		// A "[/I " run is rewritten to "[/I]" only when it is not at index 0.
		if (pvmlInput.indexOf("[/I ") > 0){  //repair malformed end tag
			pvmlInput = pvmlInput.replace("[/I ", "[/I]");
		}
		
        //some DB2 reports return the header lines as [/H] Seqno [HW]
		if (db2Report && pvmlInput.indexOf("[/H] Seqno [HW]") > 0){
				pvmlInput = pvmlInput.replace("[/H] Seqno ", "[HR] Seqno ");
				pvmlInput = pvmlInput.replace("[/H])", "[HR])");				
		}
		// An [S] line only switches on header mode and is not converted to output.
		if (pvmlInput.indexOf("[S]") > -1) {
			sTagOn = true;
			skipIt = true; pvmlHeader = skipIt;
			pi = "S";
		}
		if (firstTime){
			if (!sTagOn){
				blobOffset = 0;
				firstTime = false;
			} else {
				firstTime = false;
			}
		}
		// [/S] ends header mode; the line itself is skipped.
		if (pvmlInput.indexOf("[/S]") > -1) { //reset sTagOn when end tag found
			pvmlHeader = false;
			sTagOn = false;
			pi = "";
			skipIt = true;
			printBlobOffset = printBlobOffset + blobOffset;
			blobOffset = 0;
		}		

		printBlobOffset = 0;
		blobOffset = 0;
		if (skipIt){  
			skipIt = false;
			return 0;
		}

		//check if we have any DBCS characters
		int dTagStart = pvmlInput.indexOf("[D]");
		// DBCS runs are decoded before tag positions are measured, so the styles cover the decoded
		// text.
		if (dTagStart >= 0){
			pvmlInput = parseDBCS(pvmlInput);
			
		}

		StringBuffer pvml = new StringBuffer(pvmlInput);
		pvml.trimToSize();
		if (pvmlInput.equals("[K]")) pvml.append(" ");
		// A trailing end tag makes the loop reach the text after the last real tag; a lone [K]
		// first gets a space so that some text remains.
		pvml.append("[/H]");  // closing tag so the last text is processed
		int startPosition = 0;
		int stringLength = 0;
		int openTag = 0, closeTag = 0;
		openTag=pvml.indexOf("[",0);
		closeTag=pvml.indexOf("]",0)+1;
		char tagVal = ',';
		char tagAttribute = '@';
		String setHAttribute = "";
		String tempAttribute = "";
		String saveAttribute = "";
		String activeLink = "";
		String saveColor = "foreground=bl";
		boolean iTagFound = false;
		//remove all tags starting with a digit
		while (openTag != -1){ 
			tagVal=pvml.charAt(openTag+1);
			if (tagVal >= '0' && tagVal <='9'){
				pvml.delete(openTag,closeTag);
			}
			openTag=pvml.indexOf("[",openTag+1);
			closeTag=pvml.indexOf("]",openTag+1)+1;
		}
		
		
		openTag=pvml.indexOf("[",0);
		closeTag=pvml.indexOf("]",0)+1;
		//find the tag
		while (openTag !=  -1){
			tag = pvml.substring(openTag+1,closeTag-1);
			tagVal=pvml.charAt(openTag+1);


			if (pvml.charAt(openTag+1) == '/'){
				tagVal=pvml.charAt(openTag+2); // use second char if tag has '/'
			}
			boolean printOn = false;
			setHAttribute = "";
			tempAttribute = "";
			int i = 0;
			int multiTag = 0;
			 String setPipe = "|";
			 iTagFound = false;
			switch (tagVal){
			
			case 'H':
				if (pvml.charAt(openTag+1) == '/'){
					graphicStringFound = false;
					break;
				}
				// Each letter after H adds one attribute, joined by '|'; for [HBU] the result is
				// "|foreground=b|underline=true", and saveColor keeps the last colour seen.
				for (i=1; i < tag.length(); i++){
					multiTag = tag.length();
					tagAttribute = tag.charAt(i);
					printOn = true;
					setHAttribute = "";
					switch (tagAttribute){
					case 'B':
						setHAttribute = "foreground=b";
						saveColor = setHAttribute;
						break;
					case 'G':
						setHAttribute = "foreground=g";
						saveColor = setHAttribute;
						break;
					case 'Y':
						setHAttribute = "foreground=y";
						saveColor ="foreground=y";
						break;
					case 'R':
						setHAttribute = "foreground=r";
						saveColor =  setHAttribute;
						break;
					case 'W':
						setHAttribute = "foreground=bl";
						saveColor =  setHAttribute;
						break;
					case 'P':
						setHAttribute = "foreground=p";
						saveColor =  setHAttribute;
						break;
					case 'T':
						setHAttribute = "foreground=t";
						saveColor =  setHAttribute;
						break;
					case 'U':
						setHAttribute = "underline=true";
						break;
					// Inverse turns the foreground attributes collected so far into background
					// attributes.
					case 'I':  //Inverse
						tempAttribute = tempAttribute.replace("fore", "back");
						multiTag = multiTag-1;
						setPipe = "";
						break;
					case 'X':
						tempAttribute = tempAttribute.replace("fore", "back");
						multiTag = multiTag-1;
						setPipe = "";
						break;
					// The text after this tag is mapped through printGraphics, and a default "bl"
					// colour becomes "gr".
					case '+':  //graphic string follows
						if (saveColor.contains("=bl")){
							saveColor = saveColor.replace("=bl", "=gr");
						}
						graphicStringFound = true;
						multiTag = multiTag -1;
						setPipe = "";
						break;
					}//end switch
					
					if (multiTag > 1){
						tempAttribute = tempAttribute + setPipe + setHAttribute;
						multiTag = multiTag-1;
					} else {
						tempAttribute = setHAttribute;
					}
				} //end loop
				break;
				
			case 'I':
				iTagFound = true;
				if (pvml.charAt(openTag+1) != '/'){
					// A "[I.xxx]" link keeps "E" plus its last three chars; for example, "ABCDE12"
					// becomes "EE12".
					if(pvml.charAt(openTag+2) == '.' ){
						activeLink = pvml.substring(openTag+3,closeTag-1);
						activeLink = "E"+activeLink.substring(activeLink.length()-3);
						saveActiveLink = activeLink;
						tempAttribute = tempAttribute + "|foreground=t|underline=true|activelink="+activeLink;
						printOn = true;
					}
					// For "[I-" or "[I_" links, SORT links get an "S" prefix, and any other link
					// becomes the current recordOffset with pi set to "A"; inside an S block the
					// offset is used and iTag is not changed.
					if(pvml.charAt(openTag+2) == '-' ||
					   pvml.charAt(openTag+2) == '_') {
						if (sTagOn){ //no external active link needed if sTagOn
							lRecordOffset = recordOffset;
							activeLink = lRecordOffset.toString();
						} else {
							activeLink = pvml.substring(openTag+3,closeTag-1);
							iTag = activeLink;
							if (activeLink.toUpperCase().contains("SORT")){
								activeLink = "S"+activeLink;
							} else {
								lRecordOffset = recordOffset;
								activeLink = lRecordOffset.toString(); 
								pi = "A"; //activity
							}
						}
						tempAttribute = tempAttribute + "|activelink="+activeLink;
						saveActiveLink = activeLink;
						printOn = true;
					}
				}
				break;
			}
			//remove tag
			pvml.delete(openTag, closeTag);
			if (iTagFound){
				pvml.insert(openTag, ' '); //insert a space char where the I tag was
				startPosition = closeTag - tag.length();

				iTagFound = false;
			} else {
				startPosition = closeTag - tag.length() - 1;
			}
			openTag=pvml.indexOf("[",0);
			closeTag=pvml.indexOf("]",openTag)+1;
			// The run reaches the next tag; in "abc[/H]" the next '[' is at 3, so the length is 3
			// - 1 + 1 = 3.
			stringLength = openTag - startPosition + 1;

			//handle tags for graphic strings.
			if (graphicStringFound){
				String rawGraphicString = "";
				String formattedGraphicString = "";
				// printGraphics keeps the length, so the replaced run keeps every later tag
				// position valid.
				rawGraphicString = pvml.substring(startPosition -1, startPosition +stringLength-1);
				formattedGraphicString = printGraphics(rawGraphicString);
				pvml.replace(startPosition -1, startPosition +stringLength-1, formattedGraphicString);				

				if (tempAttribute.indexOf("bl") >=0){
					tempAttribute = tempAttribute.replace("bl", "gr");
				}
				graphicStringFound = false;
			}
			
			lineFormat = new String();
			// DB2 lines that start with "[HW]> " are activities linked to the current record
			// offset.
			if (db2Report && tempDataLine.startsWith("[HW]> ", 0)){ 
				lRecordOffset = recordOffset;
				activeLink = lRecordOffset.toString(); 
				pi = "A";
				if (pvmlInput.equals(" ")){
					blankLine = true;
				}
			}
			// A blank line after an activity becomes an activity too, with blankLine set for
			// getReport.
			if (prevPI.equals("A") && pvmlInput.equals(" ")){ 
				blankLine = true;				
				lRecordOffset = recordOffset;
				activeLink = lRecordOffset.toString(); 
				pi = "A";
			}
			
			if (printOn == true){
				if (saveAttribute.length() > 0){  //previous pvml tag info
					tempAttribute = tempAttribute + saveAttribute;
				}
				if (tempAttribute.length() == 0){
					tempAttribute = saveAttribute;
				}
				// Converts the 1-based start to 0-based, so "[HB]abc" gives start 0.
				startPosition = startPosition - 1 + blobOffset;
				// When no foreground or background attribute is present, the last colour is added.
				if (tempAttribute.indexOf("ground") < 1 ){
					tempAttribute = tempAttribute + "|"+saveColor;
				}
				if (stringLength > 0){
			
					// The long key=value form is reduced to seven positional slots; for example,
					// "start=0|len=3|foreground=b" becomes "0|3|b||||".
					lineFormat = "start="+startPosition+"|len="+stringLength+tempAttribute;
						if (activeLink.length()>0){
							lineFormat = lineFormat+"|activelink="+activeLink;
						}
					lineFormat = makePositional(lineFormat);
					stylingStringBuffer = stylingStringBuffer.append(lineFormat);
					stylingStringBuffer = stylingStringBuffer.append(",");
					
					// The print variant adds printBlobOffset to the start position.
					int startPositionP = startPosition + printBlobOffset;
					lineFormat = "start="+startPositionP	+"|len="+stringLength+tempAttribute;
					if (activeLink.length()>0){
						lineFormat = lineFormat+"|activelink="+activeLink;
					}
					// The link is cleared so that the next run in this line does not reuse it.
					activeLink = "";
					lineFormat = makePositional(lineFormat);
					stylingStringBufferPrint = stylingStringBufferPrint.append(lineFormat);
					stylingStringBufferPrint = stylingStringBufferPrint.append(",");
				}			
				saveAttribute = "";
			}
		}
	blobOffset =  pvml.length() + blobOffset + 1;
	sPVML = pvml.toString();
	// In SPM reports, \001 stands for a literal '[' that would otherwise have been parsed as a
	// tag.
	if (spmReport){
		if (sPVML.contains("\001")){
			sPVML = sPVML.replaceAll("\001", "[");
		}
		System.out.println(sPVML);
	}
	// Remaps INPLUSMINUS to PLUSMINUS and turns BADCHAR and nulls into spaces.
	sPVML = sPVML.replace(INPLUSMINUS, PLUSMINUS);
	sPVML = sPVML.replace(BADCHAR, ' ');
	sPVML = sPVML.replace(LOWVALUES,' ');
	sStylingString = stylingStringBuffer.toString();
	sStylingStringPrint = stylingStringBufferPrint.toString();
	int stylingLength = sStylingString.length();
	int lastStylingcomma = sStylingString.lastIndexOf(",") +1;
	// Only sStylingString loses its trailing comma, and it becomes a single space when empty; the
	// print string written by getReport keeps its trailing comma.
	if (lastStylingcomma == stylingLength && stylingLength > 0){ //strip trailing comma
		sStylingString  = sStylingString.substring(0,lastStylingcomma-1);
	}
	if (sStylingString.length() == 0){
		sStylingString += " ";
	}
		if (sTagOn){
			retCode = 1;
		} else {
			retCode = 2;
		}
	return retCode;
	}

	/*
	 * This method is used to parse the raw buffer of graphic characters.
	 * */
	private String printGraphics(String graphicString){
		// Maps each char separately, so the output has the same length as the input.
		int i =0;
		StringBuffer graphicStringBuffer = new StringBuffer();
		for (i=0; i < graphicString.length(); i++){
			char graphicCharacter = graphicString.charAt(i);
			graphicStringBuffer.append(getGraphicCode(graphicCharacter));
		}
		return graphicStringBuffer.toString();
	}

	/*
	 * This method is used to obtain the actual graphic character from
	 * the PVML character.
	 * */
	private char getGraphicCode(char pvmlchar){
		int i=0;
		// In DBCS mode, 's' returns dbcsHline before the table is searched.
		if (pvmlchar == 's' && doubleByteCodePage.equalsIgnoreCase("true")){
			return dbcsHline;
		}		
		for (i=0; i < graphicChars.length; i++){
			if (graphicChars[i][0] == pvmlchar){
				return graphicChars[i][1];
			}
		}
		// Any char missing from the table becomes the row 0 value.
		return graphicChars[0][1]; //return "space"	
	}
	
	
	/**
	 * Replaces each [D]hex[/D] run with its decoded text padded by one space on each side, and
	 * searches again after every replacement because the insert shifts indices.
	 */
	private String parseDBCS (String dbcsInput){
		StringBuffer dbcsString = new StringBuffer(dbcsInput);
		int dTagStart = dbcsString.indexOf("[D]");
		if (dTagStart >= 0){
			int dTagEnd = dbcsString.indexOf("[/D]");
			String rawDBCSString = "";
			String formattedDBCSString = "";
			int i=0;
			while (dTagStart > 0 && dTagEnd > 0){ //found a start tag
				rawDBCSString = dbcsString.substring(dTagStart+3,dTagEnd);  //truncate tags
				i = rawDBCSString.length() / 4;
				formattedDBCSString = " "+fromDBCS(rawDBCSString) + " "; //pad dbcs characters with spaces
				//replace dbcs string
				dbcsString.delete(dTagStart,dTagEnd+4);
				dbcsString.insert(dTagStart, formattedDBCSString);
				dTagStart=  dbcsString.indexOf("[D]");
				dTagEnd = dbcsString.indexOf("[/D]");				
			}
		}
		return dbcsString.toString();	
	}

	private String fromDBCS(String dbcsString){   
		// The hex is wrapped in fixed leading and trailing bytes, parsed as a BigInteger and
		// turned into bytes, then decoded with internationalCodePage; malformed or unmappable
		// input is replaced, and any other failure leaves the result null.
		String internationalString = "0E"+dbcsString+"0F";
        byte[] internationalBytes = new java.math.BigInteger(internationalString,16).toByteArray();
        
        java.nio.ByteBuffer dbcsBuffer = java.nio.ByteBuffer.wrap(internationalBytes);
        String decodedString = null;
        try {
        	java.nio.charset.Charset charset = 
        	  java.nio.charset.Charset.forName(internationalCodePage);
        	java.nio.charset.CharsetDecoder decoder = charset.newDecoder().onMalformedInput(java.nio.charset.CodingErrorAction.REPLACE).onUnmappableCharacter(java.nio.charset.CodingErrorAction.REPLACE);
        	java.nio.CharBuffer decodedBuffer = decoder.decode(dbcsBuffer);
        	decodedString = decodedBuffer.toString();
        } catch (Exception e){
        	System.out.println(e.toString());
        }
        return decodedString;
	}

	
	
	//transform each pvml string to its corresponding xml instance in the xml doc
	private String toXML(String pvmlString, String activeLink, String rawPVML){
		String xmlString = "";
		String pvmlValue = "";
		String pvmlName = "";
		int level = pvmlString.indexOf(rightArrow);
		if (level > 0){
			System.out.println("Found indent "+level);
		}
		if (pvmlString.length() > 1){
			if (pvmlString.length() > 10){
				pvmlName = pvmlString.substring(1+level,10+level).trim();
			} else {
				pvmlName = " ";
			}
			if (pvmlString.length() > 34){
				pvmlValue = pvmlString.substring(34,39).trim();
			} else {
				pvmlValue = " ";
			}
			xmlString = "id=\"I"+activeLink+"\" "
					+"pvmlName=\"" + pvmlName + "\" "
					+"pvmlValue=\"" + pvmlValue + "\" "
					+"pvmlText=\"" + rawPVML + "\"";
			xmlString = "<section1 " + xmlString + "/>";
		}
		if (pvmlHeader){ //header section of bnet output
			xmlString = "id=\"header\" "
					+"pvmlText=\"" + rawPVML + "\"";
			xmlString = "<header " + xmlString + "/>";
		}
		return xmlString;
	}	
	
	//transform each pvml string to its corresponding xml instance in the xml doc
	private String getIndexValues(String pvmlString, String activeLink, String rawPVML){
		String xmlString = "";
		String pvmlValue = "";
		String pvmlName = "";
		int level = pvmlString.indexOf(rightArrow);
		if (level > 0){
			System.out.println("Found indent "+level);
		}
		if (pvmlString.length() > 1){
			if (pvmlString.length() > 10){
				pvmlName = pvmlString.substring(1+level,10+level).trim();
			} else {
				pvmlName = " ";
			}
			if (pvmlString.length() > 34){
				pvmlValue = pvmlString.substring(34,39).trim();
			} else {
				pvmlValue = " ";
			}
			xmlString = "id=\"I"+activeLink+"\" "
					+"pvmlName=\"" + pvmlName + "\" "
					+"pvmlValue=\"" + pvmlValue + "\" "
					+"pvmlText=\"" + rawPVML + "\"";
			xmlString = "<section1 " + xmlString + "/>";
		}
		if (pvmlHeader){ //header section of bnet output
			xmlString = "id=\"header\" "
					+"pvmlText=\"" + rawPVML + "\"";
			xmlString = "<header " + xmlString + "/>";
		}
		return activeLink;
	}	

	/**
	 * Splits on '|' and then on '='; start and len default to "0", the other slots to empty, and
	 * background "b" or "p" becomes "lb" or "lp".
	 */
	private String makePositional(String longFormat){
		StringBuffer shortFormat = new StringBuffer();
		String styleElement[] = null;
		String pvmlAttribute[] = null;
		int j=0;
		String stylelabel = null;
	    String styleDelimiter1 = "[|]";
	    Pattern s1 = Pattern.compile(styleDelimiter1);
	    String styleDelimiter2 = "[=]";
	    Pattern s2 = Pattern.compile(styleDelimiter2);
	    String parm1 = "0"; //start
	    String parm2 = "0"; //length
	    String parm3 = ""; //foreground
	    String parm4 = ""; //background
	    String parm5 = "";
	    String parm6 = "";
	    String parm7 = "";
	    
	    styleElement = s1.split(longFormat);
		for (j=0; j<styleElement.length; j++){
			pvmlAttribute = s2.split(styleElement[j]);
			stylelabel = pvmlAttribute[0];
			if (stylelabel.equalsIgnoreCase("start")){
				parm1 = pvmlAttribute[1];  //value
			}
			if (stylelabel.equalsIgnoreCase("len")){
				parm2 = pvmlAttribute[1];  //value
			}
			if (stylelabel.equalsIgnoreCase("foreground")){
				parm3 = pvmlAttribute[1];  //value
			}
			if (stylelabel.equalsIgnoreCase("background")){
				parm4 = pvmlAttribute[1];  //value
				if (parm4.equals("b")){
					parm4 = "lb";
				}
				if (parm4.equals("p")){
					parm4 = "lp";
				}
			}
			if (stylelabel.equalsIgnoreCase("underline")){
				parm5 = pvmlAttribute[1];  //value
			}
			if (stylelabel.equalsIgnoreCase("bold")){
				parm6 = pvmlAttribute[1];  //value
			}
			if (stylelabel.equalsIgnoreCase("activelink")){
				parm7 = pvmlAttribute[1];  //value
			}
		}
		shortFormat.append(parm1);
		shortFormat.append("|");
		shortFormat.append(parm2);
		shortFormat.append("|");
		shortFormat.append(parm3);
		shortFormat.append("|");
		shortFormat.append(parm4);
		shortFormat.append("|");
		shortFormat.append(parm5);
		shortFormat.append("|");
		shortFormat.append(parm6);
		shortFormat.append("|");		
		shortFormat.append(parm7);
		return shortFormat.toString();
	}
	
	/**
	 * Copies length bytes from an absolute offset and decodes them with the charset named by the
	 * codePage preference, replacing bad input; it returns an empty string if decoding throws.
	 */
	private String byteBufToString(int offset, int length,char codepage){
		int j = 0;
		byte ba[] = new byte[length]; //reallocated for each buffer
		java.nio.ByteBuffer miniBuffer = java.nio.ByteBuffer.wrap(ba);
        String sValue = new String();
		for (j=0; j < length; j++){
			ba[j] = bbRespBuffer.get(offset+j);  
		}
        java.nio.charset.Charset charset = 
        	 java.nio.charset.Charset.forName(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
        	java.nio.charset.CharsetDecoder decoder = charset.newDecoder().onMalformedInput(java.nio.charset.CodingErrorAction.REPLACE).onUnmappableCharacter(java.nio.charset.CodingErrorAction.REPLACE);
        	java.nio.CharBuffer cbuf = null;
        	try {
        		cbuf = decoder.decode(miniBuffer);
        		sValue = cbuf.toString();
        	} catch (Exception e){
            	System.out.println("codepage error: "+e);
        	}
        	return sValue;
	}
	
	/**
	 * Canonical paths resolve ".." and links before the parent is compared; an IOException counts
	 * as not a child.
	 */
	private static boolean isDirectChild(File dir, File file){
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		} catch (IOException e){
			return false;
		}
	}

	  /**
	   * Pads to width n; for example, padString("11BC", 8, '0', true) gives "000011BC", and a
	   * string already n or more chars long is returned unchanged.
	   */
	  public static String padString(String s, int n, char c, boolean paddingLeft) {
		    int add = n - s.length(); // may add negative, same as substracting
		    if (add <= 0) {
		      return s;
		    }
		    StringBuffer str = new StringBuffer(s);
		    char[] ch = new char[add];
		    Arrays.fill(ch, c);
		    if (paddingLeft) {
		      str.insert(0, ch); // left
		    } else {
		      str.append(ch); // right
		    }
		    return str.toString();
		  }	


}
