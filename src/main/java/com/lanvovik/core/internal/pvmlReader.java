/*
 * Loads a tab-separated report file into text buffers and passes its style ranges to an attached
 * view or dialog. processReport reads the file as UTF-8 line by line, hands each line with more
 * than one field to parseLine, and reports progress in steps of ten percent to the optional
 * monitor. parseLine adds the text field to the print buffer and to the header or body buffer,
 * then forwards each style element with running offsets. Callers set monitor and one of rtv, rvd
 * or rdd before processReport. Buffers, offsets and headerFound are never reset, so a second call
 * continues from the first.
 */
package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.reports.ReportDetailDialog;
import com.lanvovik.core.dialogs.reports.ReportViewerDialog;
import com.lanvovik.core.views.reports.ReportTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p><em> pvmlReader </em></p><br>
 *
 * <p><em>Usage: </em> Reads a tab-delimited PVML report file into header, body and print
 * buffers and passes the style ranges of each line to the attached report view or dialog.</p><br>
 *  
 */
@SuppressWarnings("unused")
public class pvmlReader {

	/**
	 * Print gets field 5 of every parsed line. Header gets section S lines only when rtv or rvd is
	 * set, and Body gets all other lines. Each appended line ends with a newline.
	 */
	public StringBuilder PVMLHeader = new StringBuilder();
	public StringBuilder PVMLBody = new StringBuilder();
	public StringBuilder PVMLPrint = new StringBuilder();
	/**
	 * These receive the style ranges. parseLine uses rdd first, then rvd, then rtv.
	 */
	public ReportTextView rtv;
	public ReportDetailDialog rdd;
	public ReportViewerDialog rvd;
   public IProgressMonitor monitor = null;
	/**
	 * Fields of the current line, shared by the format check in processReport and by parseLine.
	 */
	public String[] tokens;
	String detailOffset = "";
	/**
	 * Pattern.split drops trailing empty strings, so an empty last field does not count toward
	 * tokens.length.
	 */
	String tabDelimiter = "[\t]"; 
	String styleDelimiter1 = "[,]";
	Pattern t1 = Pattern.compile(tabDelimiter);    
	Pattern s1 = Pattern.compile(styleDelimiter1); 
	String sectiontype = "";
	/**
	 * pageOffset restarts at zero on the first body line after header lines. printPageOffset never
	 * resets. Both grow by each line's length field.
	 */
	int pageOffset = 0;
	int printPageOffset = 0;
	int lineLength = 0;
	boolean headerFound = false;
	/**
	 * Holds only the most recent format error; such lines are skipped rather than thrown.
	 */
	public String errmsg = "";
	public DecimalFormat decfmt = new DecimalFormat("###,###,###,##0");
	
	public pvmlReader() {
			}
	
	// test main method
	public static void main(String[] args) {
		try {			
			pvmlReader pr = new pvmlReader();
			// Test run with no monitor and no view or dialog attached.
			pr.processReport("c://eclipseworkspace//TestEclipseProjects//pvml//c01Print.txt", "c01", false);
		}
		catch (OutOfMemoryError oem) {
			System.out.println("pvmlReader main processReport out of memory exception " + oem);
		}
		catch (Exception ex) {
			System.out.println("pvmlReader main processReport exception xx " + ex);
		}
	} // end of main



	// start processReport method
	public void processReport(String reportName, String reportTitle, boolean htmlformat) throws Exception, OutOfMemoryError {
		File fInputFile;
		String pvmlLine = null;
	   // fileSize is the length in bytes, while lineSize sums line lengths in characters without
	   // terminators. For a file with line breaks the final percentage therefore stays below 100.
	   float fileSize = 0f;
	   float lineSize = 0f;
	   String sfileSize = "";
	   String slineSize = "";
	   int percentRead = 0;
	   int lastDigit = 0;
	   // Starts at 100 so a first line reaching 0% still reports. After that it holds the last
	   // reported step, so each step reports once.
	   int saveRead = 100;
	   int pctincr = 10;
		if (this.monitor != null ) { this.monitor.worked(0); }
		// read input File
		try {
			fInputFile = new File(reportName);
			fileSize = fInputFile.length();
		   sfileSize = decfmt.format(fileSize);
			BufferedReader brStyle = new BufferedReader( new InputStreamReader(new FileInputStream(fInputFile),"UTF-8"));
			try {
			while ((pvmlLine = brStyle.readLine()) !=null) {   //obtain input report rows
		   	lineSize = pvmlLine.length() + lineSize;
		   	slineSize = decfmt.format(lineSize);
				tokens = t1.split(pvmlLine);
				// parseLine reads fields 2 to 5, so a line passed on needs at least six fields.
				if (tokens.length>1) {
					parseLine(pvmlLine);
				}
				else {
					this.errmsg = Messages.getString("pvmlReader.MessageDialog.errorMessage.FileFormat") + "\n" + pvmlLine;
				}
		    	// Example: a 2,000-byte file after 410 characters gives 20. lastDigit is 0 and
		    	// saveRead is 10, so the step reports and worked adds 10. A jump from 19 to 21
		    	// reports nothing.
		    	percentRead = (int)(lineSize / fileSize * 100);
		    	lastDigit = (percentRead % 10);
				if ((lastDigit == 0) && (saveRead != percentRead)) {
					if (this.monitor != null ) {
						// Cancellation is seen only at a reported step, and the buffers keep the
						// lines parsed so far.
						if (monitor.isCanceled()) {
							break;
						}
				  	  	this.monitor.subTask(percentRead + 
				  	  			Messages.getString("pvmlReader.Job.SubTask.PctComplete") +
				  	  			slineSize + 
				  	  			Messages.getString("pvmlReader.Job.SubTask.Of") +
				  	  			sfileSize +
				  	  			Messages.getString("pvmlReader.Job.SubTask.BytesLoaded"));
				  	  	this.monitor.worked(pctincr);
					}
			    	saveRead = percentRead;
				}
			} // end while
			} finally {
		    // Closes the reader even when parseLine throws.
		    brStyle.close();
			}
			fInputFile = null;
		}
		catch (OutOfMemoryError oem) {
			// Logs the last line read and the percentage, then rethrows. A missing file arrives
			// here as FileNotFoundException.
			String logstr = "processReport:  Out of Memory exception. pvmlLine: " + pvmlLine + ", percentRead: " + percentRead + ". " + oem;
			System.out.println("pvmlReader - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			throw oem;
		}
	   catch (IOException e) {
			String logstr = "processReport:  IO exception. pvmlLine: " + pvmlLine + ", percentRead: " + percentRead + ". " + e;
			System.out.println("pvmlReader - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
	      throw e;
	   }
	} // end of processReport method

		
	// start parseLine method
	private void parseLine(String pvmlLine) throws Exception, OutOfMemoryError {
		
		//  initialize storage and variables
		tokens = t1.split(pvmlLine);       //remove the column delimiters
		// Field 3 gives the length that advances the offsets. A non-numeric value throws
		// NumberFormatException, which neither handler in processReport catches.
		sectiontype = tokens[2];
		lineLength = Integer.parseInt(tokens[3]);
		this.PVMLPrint.append(tokens[5]);
		this.PVMLPrint.append("\n");
		if ((sectiontype.equals("S")) && 
			(((this.rtv != null) | (this.rvd != null)))) {
			// With only rdd attached, section S lines go to the body instead.
			this.headerFound = true;
			this.PVMLHeader.append(tokens[5]);
			this.PVMLHeader.append("\n");
		}
		else {
			// The first non-header line after header lines sets the offset back to zero, so
			// offsets for body lines count from that line.
			if (this.headerFound == true) {
				pageOffset = 0;
				this.headerFound = false;
			}
			this.PVMLBody.append(tokens[5]);
			this.PVMLBody.append("\n");
		}

		// extract detail details from tokens
		detailOffset = "";
		// If field 7 is empty and last, split drops it and detailOffset stays empty.
		if (tokens.length >= 8) {
			detailOffset = tokens[7];
		}
		String PVMLStyle = tokens[4];
		String styleLine = null;
		int i = 0;
		// Only comma-separated elements with a '|' after their first character are forwarded.
		String[] styleArray = s1.split(PVMLStyle);       //split style elements into subelements
		for ( ; i < styleArray.length;  i++) {
			String[] styleArray2 = s1.split(styleArray[i]);
			if (styleArray[i].indexOf("|") > 0) {
				styleLine = styleArray[i];
         	if (this.rdd != null) {
					this.rdd.setReportStyleRange(styleLine, sectiontype,
							pageOffset, printPageOffset);
         	}
				else
				if (this.rvd != null) {
					this.rvd.setReportStyleRange(styleLine, sectiontype,
							pageOffset, printPageOffset, detailOffset);
				}
				else {
					this.rtv.setReportStyleRange(styleLine, sectiontype,
							pageOffset, printPageOffset, detailOffset);
				}
				styleLine = null;
			}
		}
		// The offsets advance after the style calls, so each line's ranges use the offset of its
		// own start. For example, lines of length 80 and 60 get offsets 0 and 80.
		pageOffset = pageOffset + lineLength;
		printPageOffset = printPageOffset + lineLength;
	} // end of parseLine method
} // end of pvmlReader class
