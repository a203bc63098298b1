/*
 * Reorders the entries of a tab-delimited report file by a key cut from each line's text. It sorts
 * either the top-level entries of a whole section report or the children of one parent line.
 * sortPvml opens the "-active.txt" file twice, once as a sequential UTF-8 reader and once as a
 * random-access file, and writes a "-work.txt" file beside it. A collector scans lines through the
 * reader and stores each entry's key with the byte offset kept in its sixth field, then sorts
 * them; getBlock seeks to each offset and copies that entry with its subordinate lines.
 * writePVMLLine restamps every written line with its new offset. Most state is static and shared,
 * and the work file replaces the active file only when the run neither fails nor is canceled.
 */
package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Only the progress counters, report id, special instructions, monitor and arrow marker belong to
 * an instance. The files, streams, patterns, key lists and sort parameters are static, so every
 * instance shares them and two sorts must not run at once.
 */
public class pvmlSort {

	static File activeFile;
	static File workFile;
	public static SortString ss;
	/**
	 * Second, read-only handle on the active file; getBlock seeks it to stored byte offsets while
	 * active keeps its own sequential position.
	 */
	static RandomAccessFile rBaseFile;
	static PrintStream sysout;
	/**
	 * Sequential UTF-8 reader over the active file. The last line it returned sits in activeLine,
	 * which is how the positioning, collecting and copying steps hand over to each other.
	 */
	static BufferedReader active;
	/**
	 * Output for the work file; writePVMLLine flushes it after every line so workFile.length()
	 * always equals the bytes written so far.
	 */
	static PrintStream work;
	/**
	 * When null, no progress is reported and cancellation is never checked; when the monitor is
	 * canceled, sortPvml keeps the active file.
	 */
	public IProgressMonitor monitor = null;	

	/**
	 * Marker that makes a line a sortable entry in a detail sort and shifts column-mode keys one
	 * token right; the constructor switches it to 0x25BA when the DoubleByte message is "true".
	 */
	public char rightArrow = 0x2192;
	static String windows1252 =  "Cp1252";  
	
	static String tab = "\t";
	/**
	 * Character class holding just a tab; it is compiled into t1 and also passed straight to
	 * String.split in getBlock.
	 */
	static String tabDelimiter = "[" + tab +"]";
	/**
	 * Compiled only in sortPvml, so every splitting helper needs sortPvml to have started first.
	 */
	static Pattern t1;

	static String spaceDelimiter = " +";
	/**
	 * Splits field 5 into columns on runs of spaces for column-mode keys.
	 */
	static Pattern sp1;

	/**
	 * Fields of the line most recently split by getLevel or getItem; getItem takes the byte offset
	 * from its seventh entry.
	 */
	static String [] activeArray = null;
	/**
	 * Set by setInitialPosition to the position of the section ruler minus 6.
	 */
	static int valueStarts = 0;

	/**
	 * One key list per key type; a run fills only the list of its kind. Being static, the lists
	 * would carry entries into the next run, so sortPvml clears all of them afterwards.
	 */
	static ArrayList<SortString> sortLine = new ArrayList<SortString>();  
	static String sortStringKey = "";
	static ArrayList<SortNumber> sortNumberLine = new ArrayList<SortNumber>();
	static Integer sortNumberKey;
	static ArrayList<SortHex> sortHexLine = new ArrayList<SortHex>();
	static Integer sortHexKey;
	static ArrayList<SortToken> sortTokenLine = new ArrayList<SortToken>();
	static Long sortTokenKey;
	static ArrayList<SortFloat> sortFloatLine = new ArrayList<SortFloat>();
	static Float sortFloatKey;
	static ArrayList<SortEbcidic> sortEbcidicLine = new ArrayList<SortEbcidic>();
	static byte[] sortEbcidicKey;
	/**
	 * Field 6 of the line last passed to getItem, which is that line's byte offset in the active
	 * file; the collectors read it right after getItem to record where the keyed entry starts.
	 */
	static String sAddress = "";

	/**
	 * Level (field 1) of the current line. In detail sorts, saveSortLevel keeps the level of the
	 * first collected child so that only its siblings are collected.
	 */
	static int sortLevel = 0;
	static int saveSortLevel = 0;

	/**
	 * A detail sort starts at the first line containing '|' + offset + ','; for example, offset 12
	 * matches '|12,'.
	 */
	static int offset;
	static String sortBy;
	static String activeLine;
	/**
	 * Column index for column-mode keys; 0 selects the fixed-window mode driven by sortStart and
	 * sortLength.
	 */
	static int sortStartColumn; 
	static int sortStart;
	static int sortLength;
	/**
	 * 'A' or 'D', and its effect depends on the key class: SortHex and SortToken go ascending on
	 * 'A', while SortFloat puts larger keys first on 'A'.
	 */
	static char sortOrder;
	/**
	 * Report id; several routines special-case particular ids such as J03, C07, I22, X06, F02 and
	 * Q11.
	 */
	String sortReport = "";
	/**
	 * Progress counters for the section sorts: sortcnt counts emitted entries and sortlines holds
	 * the total. The 5% bucket kept in firstDigit decides when the monitor is updated.
	 */
	int sortcnt = 0;
	float percentDone;
	int firstDigit = 0;
	int ipercentDone = 0;
	int prevFirstDigit = 0;
	int sortlines = 0;
	/**
	 * Third part of the processing instructions: 'NC+', 'L' or 'M' followed by a column number
	 * changes how getItem picks the key.
	 */
	String specialInstructions = "";
	static boolean printOn = false;
	/**
	 * Set by the routines that catch an exception; when true, the work file is not moved over the
	 * active file.
	 */
	static boolean sortFailed = false;
	/**
	 * Groups thousands in progress text, e.g. 1234567 becomes '1,234,567'.
	 */
	public DecimalFormat decfmt = new DecimalFormat("###,###,###,##0");  


	public pvmlSort() {
		if (Messages.getString ("pvmlSort.DoubleByte").equalsIgnoreCase("true")){
			rightArrow = 0x25BA;
		}  
	}


	/**
	 * Sorts one report file. observation, stcid and reportId locate it, offsetParm selects the
	 * parent line of a detail sort, sortByParm names the key, and sortPI is
	 * 'position;sortBy;special' with the last two parts optional. The output is built in the work
	 * file and moved over the active file only on success.
	 */
	public void sortPvml (int observation, String reportId, int offsetParm, String sortByParm, String sortPI, String stcid) {
		String logstr = "";

		// The shared static parameters are reset here so a run does not inherit the previous run's
		// values.
		offset = offsetParm;
		sortBy =  sortByParm;
		sortStartColumn = 0;
		sortStart = 0;
		sortLength = 0;
		sortOrder = 'A';
		sortReport = reportId;
		sortFailed = false;

		logstr = "sortPvml:  Observation - " + observation;
		System.out.println("pvmlSort - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);
		logstr = "sortPvml:  Report - " + reportId;
		System.out.println("pvmlSort - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);
		logstr = "sortPvml:  Offset - " + offset;
		System.out.println("pvmlSort - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);
		logstr = "sortPvml:  SortValue - " + sortBy;
		System.out.println("pvmlSort - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);
		logstr = "sortPvml:  SortPI - " + sortPI;
		System.out.println("pvmlSort - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);

		IPreferenceStore preferenceStore = CorePlugin.getDefault().getPreferenceStore();
		// The active file lies under the data path, reports folder, connection id, stcid,
		// observation and platform locale, and is named '<reportId>-active.txt'; the work file
		// beside it ends in '-work.txt'.
		activeFile = new File(preferenceStore.getString("coreDataPath") 
				+ CorePlugin.getDefault().productextension.getReportsFolder()
				+ File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") 
				+ File.separator + stcid
				+ File.separator + observation
				+ File.separator + Platform.getNL() 
				+ File.separator + reportId 
				+ "-active.txt");

		IPreferenceStore preferenceStore1 = CorePlugin.getDefault().getPreferenceStore();
		workFile = new File(preferenceStore1.getString("coreDataPath") 
				+ CorePlugin.getDefault().productextension.getReportsFolder()
				+ File.separator + CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") 
				+ File.separator + stcid
				+ File.separator + observation
				+ File.separator + Platform.getNL() 
				+ File.separator + reportId 
				+ "-work.txt");

		t1 = Pattern.compile(tabDelimiter);
		sp1 = Pattern.compile(spaceDelimiter);

		try {
			sysout  =  new PrintStream(System.out, true, "UTF-8");		
		} catch (Exception e) {
			logstr = "sortPvml:  Exception allocating sysout print stream. " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}

		// An open failure is only logged and leaves the stream null, so the first later use throws
		// inside whichever routine uses it.
		active = null;
		try {
			active = new BufferedReader(new InputStreamReader( new FileInputStream(activeFile.getAbsolutePath()), "UTF-8"));
		} catch (IOException e) {
			logstr = "sortPvml:  Exception allocating streamreader for file '" + activeFile.getAbsolutePath() + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}

		rBaseFile = null;
		try {
			rBaseFile = new RandomAccessFile(activeFile.getAbsolutePath(), "r");
		} catch (Exception e) {
			logstr = "sortPvml:  Exception allocating randomaccessfile '" + activeFile.getAbsolutePath() + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}

		// FileOutputStream truncates any earlier work file, so every run starts its output and its
		// offsets at byte 0.
		work = null;
		try {
			FileOutputStream outputStream1 = new FileOutputStream(workFile.getAbsolutePath());
			work  =  new PrintStream(outputStream1, true, "UTF-8");		
		} catch (IOException e) {
			logstr = "sortPvml:  Exception allocating file output stream for file '" + workFile.getAbsolutePath() + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}

		activeLine = null;
		System.out.println("Sort Processing Instructions : " + sortPI);
		// The first part chooses how keys are located; for example, 'C3;S-NAME;L' gives column 3,
		// key S-NAME and special instruction L.
		String[] piArray = sortPI.split(";");

		// 'O<start>.<length>' selects a fixed window, e.g. 'O12.8' gives sortStart 12 and
		// sortLength 8.
		if (piArray[0].startsWith("O")) {
			String [] piString = piArray[0].split("[.]");
			sortStart = Integer.parseInt(piString[0].substring(1));
			sortLength = Integer.parseInt(piString[1]);
		}

		// 'C<n>' selects the n-th space-separated column of field 5, e.g. 'C3' gives 3.
		if (piArray[0].startsWith("C")) {
			sortStartColumn = Integer.parseInt(piArray[0].substring(1));
		}

		// '*' copies up to four header lines unchanged and takes the window from the ruler line
		// containing '*....1'. Start is the index of '*' in field 5 minus 6 and length is 6, so
		// '*' at 20 gives start 14. Setting i to 4 ends the loop after the ruler.
		if (piArray[0].startsWith("*")) {
			try {
				for (int i = 1; i <= 4; i++) {
					activeLine = active.readLine();
					writePVMLLine(activeLine);
					if (activeLine.indexOf("*....1") > 0) {
						i = 4;
						String [] tempArray = t1.split(activeLine, -1);
						sortStart = tempArray[5].indexOf("*") - 6;
						sortLength = 6;
					}
				}
			} catch (Exception e) {
				System.out.println (e.toString());
			}
		}

		// A non-empty second part replaces sortByParm, and the third part becomes the special
		// instructions.
		if ( piArray.length > 1) {
			if (piArray[1].length() > 0) sortBy = piArray[1];
			if (piArray.length > 2) specialInstructions = piArray[2];
		}

		// For report Q11 a VALUE key is handled as DURATION with order 'D', which SortFloat turns
		// into smallest first.
		if (sortBy.contains("VALUE") && sortReport.equals("Q11")) {
			sortBy = sortBy.replace("VALUE", "DURATION");
			sortOrder = 'D';
		}		

		// 'S-' keys sort the top-level entries of the whole file; other keys sort the children of
		// the single parent line chosen by offset.
		if (sortBy.startsWith("S-")) {
			sortSection();
		} else {
			sortDetail();
		}
		try {
			sortLine.clear();
			sortNumberLine.clear();
			sortHexLine.clear();
			sortTokenLine.clear();
			sortFloatLine.clear();
			sortEbcidicLine.clear();

			if (rBaseFile != null) rBaseFile.close();
			if (work != null) {
				work.flush();
				work.close();
			}
			if (active != null) active.close();
		} catch (Exception e) {
			logstr = "sortPvml:  Exception in Close Routing. " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}

		// The sorted output replaces the input file only when every step completed and the job
		// was not canceled. The offsets stamped by writePVMLLine then describe this new file.
		if (!sortFailed && (monitor == null || !monitor.isCanceled())) {
			// The target is deleted first because File.renameTo is not guaranteed to replace an
			// existing file.
			activeFile.delete();
			workFile.renameTo(activeFile);
		}

	}
	/*                          Sort routines				*/
	void sortSection() {
		setInitialPosition("S");
		
		if (sortBy.equals("S-NAME") ) sortSectionString();		
		else if (sortBy.equals("S-LOCATION") ) sortSectionHybrid();
		else if (sortBy.equals("S-ADDRESS") ) sortSectionHex();
		else if (sortBy.equals("S-DDNAME") ) sortSectionString();
		else if (sortBy.equals("S-TOKEN") ) sortSectionToken();
		else if (sortBy.equals("S-VALUE") ) sortSectionFloat();
		else if (sortBy.equals("S-THREAD") ) sortSectionString();
		else if (sortBy.equals("S-DURATION") ) sortSectionFloat();
		else if (sortBy.equals("S-CPU") ) sortSectionFloat();
		else if (sortBy.equals("S-COUNT") ) {
			sortOrder = 'D';
			sortSectionHex();
		}
		else if (sortBy.equals("S-FILEID") ) sortSectionString();
		else if (sortBy.equals("S-REQID") ) sortSectionString();
		else if (sortBy.equals("S-REQUEST") ) sortSectionString();
		else if (sortBy.equals("S-PATHNAME") ) sortSectionPath();
		else if (sortBy.equals("S-DEVID")) sortSectionString();
		else if (sortBy.equals("S-DEVICE")) sortSectionNumber();
		else if (sortBy.equals("S-EXCP")) sortSectionNumber();
		else if (sortBy.equals("S-SIZE")) sortSectionNumber();
		else if (sortBy.equals("S-LIBRARY")) sortSectionString();
		else if (sortBy.equals("S-SERVICE")) sortSectionFloat();
		else if (sortBy.equals("S-SS")) sortSectionString();

	}	
	/**
	 * Copies everything up to the parent line and then up to its first arrowed child. The chosen
	 * collector then gathers and rewrites the sorted children, and the rest of the file is copied
	 * unchanged.
	 */
	void sortDetail() {
		int parentLevel = 0;
		try
		{

			setInitialPosition("|" + offset + "," );
			if (activeLine != null) {
				// The parent's level bounds the children: collectors stop at the first line whose
				// level is not greater than this.
				parentLevel = new Integer(getLevel(activeLine));
				writePVMLLine(activeLine);
				activeLine = active.readLine();
				// Lines between the parent and its first arrowed child are written as they stand,
				// ahead of any sorted entries.
				int arrowPosition = activeLine.indexOf(rightArrow);
				while ( arrowPosition == -1) {
					writePVMLLine(activeLine);
					activeLine = active.readLine();
					if (activeLine == null) break;
					arrowPosition = activeLine.indexOf(rightArrow);
				}

			}

			// The key names are distinct, so at most one of these calls runs even though they are
			// separate ifs.
			if (activeLine != null) {
				if (sortBy.equals("NAME") ) sortDetailString(parentLevel);
				if (sortBy.equals("LOCATION") ) sortDetailHybrid(parentLevel);
				if (sortBy.equals("ADDRESS") ) sortDetailHex(parentLevel);
				if (sortBy.equals("CYLINDER") ) sortDetailHex(parentLevel);
				if (sortBy.equals("VALUE") ) sortDetailFloat(parentLevel);
				if (sortBy.equals("CPU") ) sortDetailFloat(parentLevel);
				if (sortBy.equals("SERVICE") ) sortDetailFloat(parentLevel);
				// COUNT forces order 'D', which SortHex turns into largest first.
				if (sortBy.equals("COUNT") ) {
					sortOrder = 'D';
					sortDetailHex(parentLevel);
				}
				if (sortBy.equals("SIZE") ) sortDetailString(parentLevel);
				if (sortBy.equals("LIBRARY") ) sortDetailString(parentLevel);
				if (sortBy.equals("DURATION") ) sortDetailFloat(parentLevel);
				if (sortBy.equals("FILEID") ) sortDetailString(parentLevel);
				if (sortBy.equals("REQID") ) sortDetailString(parentLevel);
				if (sortBy.equals("REQUEST") ) sortDetailString(parentLevel);
				if (sortBy.equals("PATHNAME") ) sortDetailPath(parentLevel);
				if (sortBy.equals("DEVID")) sortDetailString(parentLevel);
				if (sortBy.equals("DEVICE")) sortDetailString(parentLevel);
				if (sortBy.equals("SS")) sortDetailString(parentLevel);
			}

			// After a collector returns, activeLine is the first line not deeper than the parent,
			// or null at end of file; that line and all following lines are copied as they stand.
			System.out.println("restart at " + activeLine);
			if (activeLine != null) writePVMLLine(activeLine);	

			while ((activeLine = active.readLine()) != null) {
				writePVMLLine(activeLine);
			}
		}
		catch (Exception e) {
			sortFailed = true;
			String logstr = "sortDetail:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
	}

	
	/**
	 * Collects every top-level entry line (level 0, type 'A') up to end of file and sorts the
	 * upper-cased keys as strings. Each entry is then written with its subordinate lines through
	 * getBlock in that order.
	 */
	public void sortSectionString() {
		String saveSortStringKey = null;
		try
		{
			while (activeLine != null) {
				// These rewrites change only the text the key is cut from. The output comes from
				// getBlock rereading the original bytes, so the visible label stays 'Total' while
				// its key reads 'ZZZZZ'.
				if ((sortReport.equals("I22") || sortReport.equals("X06")) && activeLine.contains(" Total ") ) activeLine = activeLine.replace(" Total ", " zzzzz ");
				if (sortReport.equals("J03") && activeLine.contains("Note:") )  {
					activeLine = activeLine.replace("0\t0","0\tA");
					activeLine = activeLine.replace("Note:","99999");
					activeLine = activeLine.replace("e a th","-000.00");
				}
				String [] tempArray = t1.split(activeLine, -1);  
				// Only level-0 lines of type 'A' are keyed; getBlock later copies deeper lines and
				// same-level lines of type '0' as part of the entry above them.
				if (Integer.parseInt(tempArray[1]) == 0 && tempArray[2].equals("A")) {
					sortStringKey = getItem(sortBy, activeLine).toUpperCase();
					saveSortStringKey = sortStringKey;
					// For C07, the first NOSYMB, APPLCN or SYSTEM entry stops collection; that
					// line and everything after it are copied unchanged after the sorted entries.
					if (sortReport.equals("C07")) {
						if (saveSortStringKey.equals("NOSYMB") || saveSortStringKey.equals("APPLCN")|| saveSortStringKey.equals("SYSTEM")) {
							break;  
						}
					}
					// The key is encoded with the configured code page and decoded as Cp1252, so
					// the comparison works on the characters this yields rather than on the
					// original text.
					byte[] sortStringKeyBA = sortStringKey.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
					sortStringKey = new String(sortStringKeyBA, windows1252);
					
					sortLevel = 0;
					sortLine.add(new SortString(sortStringKey, sAddress, sortLevel));

				}            		              
				activeLine = active.readLine();
			}

			Collections.sort(sortLine);
			sortlines = sortLine.size();
			Iterator<SortString> i = sortLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortString sorted = (SortString) nextObject;
				String s1 = sorted.sortStringKey.toString().trim();
				String s2 = sorted.sAddress.toString().trim();
				int i1 = sorted.sortLevel;

				// The block id is 'key<tab>offset<tab>level' and getBlock uses only the offset.
				// Keys come from a single tab-split field, so they contain no tab that could shift
				// it.
				getBlock(s1 + tab + s2 + tab + i1);
				sortcnt++;
				if (monitor != null) {	
					percentDone = (((float) sortcnt / sortlines) * 100);
					ipercentDone = (int) percentDone;
					// Progress moves in 5% buckets: entry 37 of 200 is 18.5%, int 18, bucket 3.
					// Entry 40 reaches 20%, bucket 4, so the subtask text is updated and 5 units
					// of work are reported.
					firstDigit= ipercentDone / 5;
					if (firstDigit != prevFirstDigit) {
						monitor.subTask(ipercentDone + Messages.getString ("pvmlSort.Job.SubTask.PctComplete") +(decfmt.format(sortcnt)) + Messages.getString ("pvmlSort.Job.SubTask.Of") + (decfmt.format(sortlines)) + Messages.getString ("pvmlSort.Job.SubTask.RecsSorted"));
						monitor.worked(5);
						prevFirstDigit = firstDigit;
					}
					else {
						// Cancellation is checked only on entries that stay in the same bucket.
						// Breaking out leaves the work file partial, but sortPvml then sees the
						// cancel and keeps the active file.
						if (monitor.isCanceled())   
							break;
					}
				}
			}

			// activeLine is non-null here only after the C07 stop, since the collecting loop
			// otherwise runs to end of file.
			if (activeLine != null) {
				writePVMLLine(activeLine);
			}

			while ((activeLine = active.readLine()) != null) {
				writePVMLLine(activeLine);
			}
		}
		catch (Exception e) {
			sortFailed = true;
			String logstr = "sortSection:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
	}
	
	
	/**
	 * Works like sortSectionString for path names, except that a key of 34 or more characters is
	 * taken to continue on the next line, whose key is appended.
	 */
	public void sortSectionPath() {
		try
		{
			while (activeLine != null) {
				String [] tempArray = t1.split(activeLine, -1);
				if (Integer.parseInt(tempArray[1]) == 0 && tempArray[2].equals("A")) {
					sortStringKey = getItem(sortBy, activeLine).toUpperCase();
					String sortStringKey2 = "";
					if (sortStringKey.length() >= 34) {  
						// getItem on the continuation line overwrites sAddress, so it is restored
						// to keep the offset of the entry's first line.
						String sAddressSaved = sAddress;
						activeLine = active.readLine();
						sortStringKey2 = getItem(sortBy, activeLine).toUpperCase();
						sAddress = sAddressSaved;
					}
					sortStringKey = sortStringKey + sortStringKey2; 
					byte[] sortStringKeyBA = sortStringKey.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
					sortStringKey = new String(sortStringKeyBA, windows1252);
					sortLevel = 0;
					sortLine.add(new SortString(sortStringKey,  sAddress, sortLevel));
				}       		              
				activeLine = active.readLine();
			}

			Collections.sort(sortLine);
			Iterator<SortString> i = sortLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortString sorted = (SortString) nextObject;
				String s1 = sorted.sortStringKey.toString().trim();
				String s2 = sorted.sAddress.toString().trim();
				int i1 = sorted.sortLevel;        		      
				getBlock(s1  + tab + s2 + tab + i1);
			}

			if (activeLine != null) writePVMLLine(activeLine);

			while ((activeLine = active.readLine()) != null) {
				writePVMLLine(activeLine);
			}
		}
		catch (Exception e) {
			sortFailed = true;
			String logstr = "sortSection:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
	}

	/**
	 * Keys are decimal ints ordered by SortNumber, ascending except for S-SIZE, which puts the
	 * largest first. A value parseInt cannot read ends the routine with sortFailed set.
	 */
	public void sortSectionNumber() {


		try
		{
			while (activeLine != null) {
				String [] tempArray = t1.split(activeLine, -1);
				if (Integer.parseInt(tempArray[1]) == 0 && tempArray[2].equals("A")) {
					String sSortNumberKey = getItem(sortBy, activeLine);
					sortNumberKey = Integer.parseInt(sSortNumberKey);
					sortLevel = 0;
					sortNumberLine.add(new SortNumber( sortNumberKey,  sAddress, sortLevel));
				}
				activeLine = active.readLine();
			}

			Collections.sort(sortNumberLine);
			sortlines = sortNumberLine.size();
			Iterator<SortNumber> i = sortNumberLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortNumber sorted = (SortNumber) nextObject;
				String s1 = sorted.sortNumberKey.toString().trim();
				String s2 = sorted.sAddress.toString().trim();
				int i1 = sorted.sortLevel;
				getBlock(s1  + tab + s2 + tab + i1);
				sortcnt++;
				if (monitor != null) {	
					percentDone = (((float) sortcnt / sortlines) * 100);
					ipercentDone = (int) percentDone;
					firstDigit= ipercentDone / 5;
					if (firstDigit != prevFirstDigit) {
						monitor.subTask(ipercentDone + Messages.getString ("pvmlSort.Job.SubTask.PctComplete") +(decfmt.format(sortcnt)) + Messages.getString ("pvmlSort.Job.SubTask.Of") + (decfmt.format(sortlines)) + Messages.getString ("pvmlSort.Job.SubTask.RecsSorted"));
						monitor.worked(5);
						prevFirstDigit = firstDigit;
					}
					else {
						if (monitor.isCanceled())   
							break;
					}
				}
			}

			if (activeLine != null) writePVMLLine(activeLine);
			while ((activeLine = active.readLine()) != null) {
				writePVMLLine(activeLine);
			}
		}
		catch (Exception e) {
			sortFailed = true;
			String logstr = "sortSectionNumber:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
	}

	
	/**
	 * Used for S-LOCATION. getItem turns 'module+hexoffset' into the module padded to 8 characters
	 * followed by the offset as 10 decimal digits, e.g. 'ABC+1F' gives 'ABC     0000000031'. A
	 * plain string compare then orders by module, then numeric offset. Keys are not upper-cased
	 * here.
	 */
	public void sortSectionHybrid() {

		try
		{
			while (activeLine != null) {
				String [] tempArray = t1.split(activeLine, -1);
				if (Integer.parseInt(tempArray[1]) == 0 && tempArray[2].equals("A")) {
					sortStringKey = getItem(sortBy, activeLine);
					byte[] sortStringKeyBA = sortStringKey.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
					sortStringKey = new String(sortStringKeyBA, windows1252);
					sortLevel = 0;
					sortLine.add(new SortString(sortStringKey,  sAddress, sortLevel));
				}       		              
				activeLine = active.readLine();
			}

			Collections.sort(sortLine);
			sortlines = sortLine.size();
			Iterator<SortString> i = sortLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortString sorted = (SortString) nextObject;
				String s1 = sorted.sortStringKey.toString().trim();
				String s2 = sorted.sAddress.toString().trim();
				int i1 = sorted.sortLevel;

				getBlock(s1  + tab + s2 + tab + i1);
				sortcnt++;
				if (monitor != null) {	
					percentDone = (((float) sortcnt / sortlines) * 100);
					ipercentDone = (int) percentDone;
					firstDigit= ipercentDone / 5;
					if (firstDigit != prevFirstDigit) {
						monitor.subTask(ipercentDone + Messages.getString ("pvmlSort.Job.SubTask.PctComplete") +(decfmt.format(sortcnt)) + Messages.getString ("pvmlSort.Job.SubTask.Of") + (decfmt.format(sortlines)) + Messages.getString ("pvmlSort.Job.SubTask.RecsSorted"));
						monitor.worked(5);
						prevFirstDigit = firstDigit;
					}
					else {
						if (monitor.isCanceled())   
							break;
					}
				}
			}

			if (activeLine != null) writePVMLLine(activeLine);

			while ((activeLine = active.readLine()) != null) {
				writePVMLLine(activeLine);
			}
		}
		catch (Exception e) {
			sortFailed = true;
			String logstr = "sortSectionHybrid:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
	}



	/**
	 * Keys are parsed as base-16 ints and ordered by SortHex. Decimal S-COUNT strings parse the
	 * same way, e.g. '1234' gives 4660; because every decimal digit is below 16, their order is
	 * kept. Values above 7FFFFFFF make parseInt throw, which sets sortFailed.
	 */
	public void sortSectionHex() {
		try
		{
			while (activeLine != null) {
				String [] tempArray = t1.split(activeLine, -1);

				if (Integer.parseInt(tempArray[1]) == 0 && tempArray[2].equals("A")) {
					tempArray = t1.split(activeLine, -1);
					sortHexKey = Integer.parseInt(getItem(sortBy, activeLine), 16);
					sortLevel = 0;
					sortHexLine.add(new SortHex( sortHexKey,  sAddress, sortLevel));
				}        		   
				activeLine = active.readLine();
			}


			Collections.sort(sortHexLine);
			sortlines = sortHexLine.size();
			Iterator<SortHex> i = sortHexLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortHex sorted = (SortHex) nextObject;
				int i1 =  sorted.sortHexKey;
				String s2 = sorted.sAddress.toString().trim();
				int i2 = sorted.sortLevel;
				getBlock(i1 + tab + s2 + tab + i2);
				sortcnt++;
				if (monitor != null) {	
					percentDone = (((float) sortcnt / sortlines) * 100);
					ipercentDone = (int) percentDone;
					firstDigit= ipercentDone / 5;
					if (firstDigit != prevFirstDigit) {
						monitor.subTask(ipercentDone + Messages.getString ("pvmlSort.Job.SubTask.PctComplete") +(decfmt.format(sortcnt)) + Messages.getString ("pvmlSort.Job.SubTask.Of") + (decfmt.format(sortlines)) + Messages.getString ("pvmlSort.Job.SubTask.RecsSorted"));
						monitor.worked(5);
						prevFirstDigit = firstDigit;
					}
					else {
						if (monitor.isCanceled())   
							break;
					}
				}
			}

			if (activeLine != null) writePVMLLine(activeLine);
			while ((activeLine = active.readLine()) != null) {
				writePVMLLine(activeLine);
			}
		}  catch (Exception e) {
			sortFailed = true;
			String logstr = "sortSectionHex:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
	}


	/**
	 * Same as sortSectionHex with 64-bit keys, so parseLong accepts up to 7FFFFFFFFFFFFFFF. The
	 * progress text here shows counts without thousands grouping.
	 */
	public void sortSectionToken() {
		try
		{
			while (activeLine != null) {
				String [] tempArray = t1.split(activeLine, -1);

				if (Integer.parseInt(tempArray[1]) == 0 && tempArray[2].equals("A")) {
					tempArray = t1.split(activeLine, -1);
					sortTokenKey = Long.parseLong(getItem(sortBy, activeLine), 16);
					sortLevel = 0;
					sortTokenLine.add(new SortToken( sortTokenKey,  sAddress, sortLevel));
				}        		   
				activeLine = active.readLine();
			}

			Collections.sort(sortTokenLine);
			sortlines = sortTokenLine.size();
			Iterator<SortToken> i = sortTokenLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortToken sorted = (SortToken) nextObject;
				long i1 =  sorted.sortTokenKey;
				String s2 = sorted.sAddress.toString().trim();
				int i2 = sorted.sortLevel;
				getBlock(i1 + tab + s2 + tab + i2);
				sortcnt++;
				if (monitor != null) {	
					percentDone = (((float) sortcnt / sortlines) * 100);
					ipercentDone = (int) percentDone;
					firstDigit= ipercentDone / 5;
					if (firstDigit != prevFirstDigit) {
						monitor.subTask(ipercentDone + Messages.getString ("pvmlSort.Job.SubTask.PctComplete") +sortcnt + Messages.getString ("pvmlSort.Job.SubTask.Of") + sortlines + Messages.getString ("pvmlSort.Job.SubTask.RecsSorted"));
						monitor.worked(5);
						prevFirstDigit = firstDigit;
					}
					else {
						if (monitor.isCanceled())   
							break;
					}
				}

			}

			if (activeLine != null) writePVMLLine(activeLine);
			while ((activeLine = active.readLine()) != null) {
				writePVMLLine(activeLine);
			}
		}  catch (Exception e) {
			sortFailed = true;
			String logstr = "sortSectionToken:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}




	}


	/**
	 * Keys are floats; under the default order 'A', SortFloat puts the largest first.
	 */
	public void sortSectionFloat() {
		try
		{
			while (activeLine != null) {
				if (sortReport.equals("J03") && activeLine.contains("Note:") ) {
					activeLine = activeLine.replace("e a th","000.00");
				}

				// Colons are removed from the whole line before keying, e.g. '1:05.20' reads as
				// 105.20.
				if ( activeLine.contains(":") ) {
					activeLine = activeLine.replaceAll(":", "");
				}

				String [] tempArray = t1.split(activeLine, -1);

				if (Integer.parseInt(tempArray[1]) == 0 && tempArray[2].equals("A")) {
					try { 
						sortFloatKey = new Float(getItem(sortBy, activeLine));
						// Summary lines of J03, I22, X06 and C07 get -0.0. SortFloat compares this
						// equal to 0.0, so these lines sort with the zero keys, after every
						// positive key in the default order.
						if (sortReport.equals("J03") && activeLine.contains("Note:") ) sortFloatKey = -000.00f;
						if ((sortReport.equals("I22") || sortReport.equals("X06")) && activeLine.contains(" Total ") ) sortFloatKey = -000.00f;
						if (sortReport.equals("C07")) {
							if (activeLine.contains("NOSYMB")) sortFloatKey = -000.00f;
							if (activeLine.contains("APPLCN")) sortFloatKey = -000.00f;
							if (activeLine.contains("SYSTEM")) sortFloatKey = -000.00f;
						}
					} catch (Exception e) {
						// An unreadable value gets 999.99, which places it among the first entries
						// in the default order.
						System.out.println(getItem(sortBy, activeLine));
						sortFloatKey = 999.99f;
					}
					sortLevel = 0;
					sortFloatLine.add(new SortFloat( sortFloatKey,  sAddress, sortLevel));
				}        		   

				activeLine = active.readLine();
			}

			// The collecting loop always reads to end of file, so nothing is left to copy
			// afterwards.
			Collections.sort(sortFloatLine);
			sortlines = sortFloatLine.size();
			Iterator<SortFloat> i = sortFloatLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortFloat floatObject = (SortFloat) nextObject;
				float f1 =  floatObject.sortFloatKey;
				String s2 = floatObject.sAddress.toString().trim();
				int i1 = floatObject.sortLevel;
				getBlock(f1 + tab + s2 + tab + i1);
				sortcnt++;
				if (monitor != null) {	
					percentDone = (((float) sortcnt / sortlines) * 100);
					ipercentDone = (int) percentDone;
					firstDigit= ipercentDone / 5;
					if (firstDigit != prevFirstDigit) {
						monitor.subTask(ipercentDone + Messages.getString ("pvmlSort.Job.SubTask.PctComplete") +(decfmt.format(sortcnt)) + Messages.getString ("pvmlSort.Job.SubTask.Of") + (decfmt.format(sortlines)) + Messages.getString ("pvmlSort.Job.SubTask.RecsSorted"));
						monitor.worked(5);
						prevFirstDigit = firstDigit;
					}
					else {
						if (monitor.isCanceled())   
							break;
					}
				}
			}
		}  catch (Exception e) {
			sortFailed = true;
			String logstr = "sortSectionFloat:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
	}

	
	/**
	 * Collects the parent's children at the level of the first arrowed line, keeping only lines
	 * that carry the arrow, and sorts their keys as plain ascending strings. Each is written
	 * through getBlock, and the method returns with activeLine on the first line not deeper than
	 * the parent.
	 */
	public void sortDetailString(int parentLevel) {
		try
		{
			sortLevel = new Integer(getLevel(activeLine));
			sortStringKey = getItem(sortBy, activeLine);
			byte[] sortStringKeyBA = sortStringKey.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
			sortStringKey = new String(sortStringKeyBA, windows1252);
			// The first arrowed line sets the child level only if it is deeper than the parent.
			if (sortLevel > parentLevel) {
				saveSortLevel = sortLevel;
				if (sortStringKey.trim() != null) sortLine.add(new SortString(sortStringKey, sAddress, sortLevel));
			}

			activeLine = active.readLine();
			if (activeLine != null) sortLevel = new Integer(getLevel(activeLine));

			while (sortLevel > parentLevel && activeLine != null) {
				int arrowPosition = activeLine.indexOf(rightArrow);
				sortLevel = new Integer(getLevel(activeLine));
				// Only siblings at the saved level with the arrow past position 0 are collected.
				// Deeper lines are skipped here and reach the output inside their parent's block
				// from getBlock.
				if (sortLevel == saveSortLevel) {
					if (arrowPosition > 0) {
						sortStringKey = getItem(sortBy, activeLine);
						sortStringKeyBA = sortStringKey.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
						sortStringKey = new String(sortStringKeyBA, windows1252);
						if (sortStringKey.trim() != null)	sortLine.add(new SortString(sortStringKey, sAddress, sortLevel));
					}
				}
				activeLine = active.readLine();
				if (activeLine != null) sortLevel = new Integer(getLevel(activeLine));
			}
			// SortString ignores sortOrder, so string keys always go ascending.
			Collections.sort(sortLine);
			Iterator<SortString> i = sortLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortString sorted = (SortString) nextObject;
				String s1 = sorted.sortStringKey.toString().trim();
				String s2 = sorted.sAddress.toString().trim();
				int i1 = sorted.sortLevel;

				getBlock(s1  + tab + s2 + tab + i1);
			}

		}
		catch (Exception e) {
			sortFailed = true;
			String logstr = "sortDetailString:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
	}

	/**
	 * Like sortDetailString for upper-cased path names that may wrap onto a second line, whose key
	 * is then appended. The first key wraps at 31 or more characters, later ones at 32 or more
	 * after trimming.
	 */
	public void sortDetailPath(int parentLevel) {
		try
		{
			sortLevel = new Integer(getLevel(activeLine));

			sortStringKey = getItem(sortBy, activeLine).toUpperCase();
			String sortStringKey2 = "";
			if (sortStringKey.length() >= 31) {
				// The continuation line's getItem call overwrites sAddress, so the first line's
				// offset is saved and restored.
				String sAddressSaved = sAddress;
				activeLine = active.readLine();
				sortStringKey2 = getItem(sortBy, activeLine).toUpperCase();
				sAddress = sAddressSaved;
			}
			sortStringKey = sortStringKey + sortStringKey2;
			byte[] sortStringKeyBA = sortStringKey.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
			sortStringKey = new String(sortStringKeyBA, windows1252);
			if (sortLevel > parentLevel) {

				saveSortLevel = sortLevel;
				sortLine.add(new SortString(sortStringKey, sAddress, sortLevel));
			}

			activeLine = active.readLine();
			if (activeLine != null) sortLevel = new Integer(getLevel(activeLine));

			while (sortLevel > parentLevel && activeLine != null) {
				int arrowPosition = activeLine.indexOf(rightArrow);
				sortLevel = new Integer(getLevel(activeLine));
				if (sortLevel == saveSortLevel) {
					if (arrowPosition > 0) {
						sortStringKey = getItem(sortBy, activeLine).toUpperCase();
						sortStringKey2 = "";
						if (sortStringKey.trim().length() >= 32) {
							String sAddressSaved = sAddress;
							activeLine = active.readLine();
							sortStringKey2 = getItem(sortBy, activeLine).toUpperCase();
							sAddress = sAddressSaved;
						}
						sortStringKey = sortStringKey + sortStringKey2;
						sortStringKeyBA = sortStringKey.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
						sortStringKey = new String(sortStringKeyBA, windows1252);
						sortLine.add(new SortString(sortStringKey, sAddress, sortLevel));
					}
				}
				activeLine = active.readLine();
				if (activeLine != null) sortLevel = new Integer(getLevel(activeLine));
			}
			Collections.sort(sortLine);
			Iterator<SortString> i = sortLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortString sorted = (SortString) nextObject;
				String s1 = sorted.sortStringKey.toString().trim();
				String s2 = sorted.sAddress.toString().trim();
				int i1 = sorted.sortLevel;

				getBlock(s1  + tab + s2 + tab + i1);
			}
		}
		catch (Exception e) {
			sortFailed = true;
			String logstr = "sortDetailString:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
	}

	
	/**
	 * Same walk as sortDetailString for LOCATION keys; getItem's module and offset formatting
	 * makes string order follow the module, then the numeric offset.
	 */
	public void sortDetailHybrid(int parentLevel) {

		try
		{
			sortLevel = new Integer(getLevel(activeLine));
			sortStringKey = getItem(sortBy, activeLine);
			byte[] sortStringKeyBA = sortStringKey.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
			sortStringKey = new String(sortStringKeyBA, windows1252);
			if (sortLevel > parentLevel) {
				saveSortLevel = sortLevel;
				if (sortStringKey.trim() != null) sortLine.add(new SortString(sortStringKey, sAddress, sortLevel));
			}

			activeLine = active.readLine();
			if (activeLine != null) sortLevel = new Integer(getLevel(activeLine));

			while (sortLevel > parentLevel && activeLine != null) {
				int arrowPosition = activeLine.indexOf(rightArrow);
				sortLevel = new Integer(getLevel(activeLine));
				if (sortLevel == saveSortLevel) {
					if (arrowPosition > 0) {
						sortStringKey = getItem(sortBy, activeLine);
						sortStringKeyBA = sortStringKey.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
						sortStringKey = new String(sortStringKeyBA, windows1252);
						if (sortStringKey.trim() != null)	sortLine.add(new SortString(sortStringKey, sAddress, sortLevel));
					}
				}
				activeLine = active.readLine();
				if (activeLine != null) sortLevel = new Integer(getLevel(activeLine));
			}
			Collections.sort(sortLine);
			Iterator<SortString> i = sortLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortString sorted = (SortString) nextObject;
				String s1 = sorted.sortStringKey.toString().trim();
				String s2 = sorted.sAddress.toString().trim();
				int i1 = sorted.sortLevel;

				getBlock(s1  + tab + s2 + tab + i1);
			}

		}
		catch (Exception e) {
			sortFailed = true;
			String logstr = "sortDetailHybrid:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}

	}



	/**
	 * Same walk with float keys ordered by SortFloat. There is no fallback for an unreadable
	 * value, so one ends the routine with sortFailed set.
	 */
	public void sortDetailFloat(int parentLevel) {
		try
		{
			sortLevel = new Integer(getLevel(activeLine));
			sortFloatKey = new Float(getItem(sortBy, activeLine));

			if (sortLevel > parentLevel) {
				saveSortLevel = sortLevel;
				sortFloatLine.add(new SortFloat(sortFloatKey,  sAddress, sortLevel));
			}

			activeLine = active.readLine();
			if (activeLine != null) sortLevel = new Integer(getLevel(activeLine));
			while (sortLevel > parentLevel && activeLine != null) {
				int arrowPosition = activeLine.indexOf(rightArrow);
				sortLevel = new Integer(getLevel(activeLine));
				if (sortLevel == saveSortLevel) {
					if (arrowPosition > 0) {
						sortFloatKey = new Float(getItem(sortBy, activeLine));
						sortFloatLine.add(new SortFloat(sortFloatKey,  sAddress, sortLevel));
					}
				}
				activeLine = active.readLine();
				if (activeLine != null) sortLevel = new Integer(getLevel(activeLine));
			}

			Collections.sort(sortFloatLine);
			Iterator<SortFloat> i = sortFloatLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortFloat floatObject = (SortFloat) nextObject;
				Float f1 = floatObject.sortFloatKey;
				String s2 = floatObject.sAddress.toString().trim();
				int i1 = floatObject.sortLevel;
				getBlock(f1 + tab + s2 + tab + i1);
			}
		}
		catch (Exception e) {
			sortFailed = true;
			String logstr = "sortDetailFloat:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}

	}


	/**
	 * Same walk with base-16 int keys for ADDRESS, CYLINDER and COUNT, ordered by SortHex.
	 */
	public void sortDetailHex(int parentLevel) {
		try
		{
			sortLevel = new Integer(getLevel(activeLine));
			sortHexKey = Integer.parseInt(getItem(sortBy, activeLine), 16); 

			if (sortLevel > parentLevel) {
				saveSortLevel = sortLevel;
				sortHexLine.add(new SortHex(sortHexKey,  sAddress, sortLevel));
			}

			activeLine = active.readLine();
			if (activeLine != null) sortLevel = new Integer(getLevel(activeLine));
			while (sortLevel > parentLevel && activeLine != null) {
				int arrowPosition = activeLine.indexOf(rightArrow);
				sortLevel = new Integer(getLevel(activeLine));
				if (sortLevel == saveSortLevel) {
					if (arrowPosition > 0) {
						sortHexKey = Integer.parseInt(getItem(sortBy, activeLine), 16);
						sortHexLine.add(new SortHex(sortHexKey,  sAddress, sortLevel));
					}
				}
				activeLine = active.readLine();
				if (activeLine != null) sortLevel = new Integer(getLevel(activeLine));
			}

			Collections.sort(sortHexLine);
			Iterator<SortHex> i = sortHexLine.iterator();
			while (i.hasNext()) {
				Object nextObject = i.next();
				SortHex sorted = (SortHex) nextObject;
				Integer i1 = sorted.sortHexKey;
				String s2 = sorted.sAddress.toString().trim();
				int i2 = sorted.sortLevel;
				getBlock(i1 + tab + s2 + tab + i2);
			}

		}
		catch (Exception e) {
			sortFailed = true;
			String logstr = "sortDetailHex:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}

	}
	/*                          Item handlers				*/

	public String getLevel(String itemLine) {
		String itemVal = "";
		activeArray =  t1.split(itemLine, -1);
		itemVal = activeArray[1];
		return itemVal; 
	}

	/**
	 * Cuts the key for itemName out of field 5, by column or by fixed window, applies the per-key
	 * normalisation below and returns it trimmed. As a side effect it sets sAddress to field 6,
	 * the line's byte offset, which the collectors store with the key.
	 */
	public String getItem(String itemName, String itemLine) {
		String itemTempVal = "";
		String [] lineArray = null;
		// The NC+ and L adjustments go to this copy, so the configured column stays the same for
		// the next line.
		int tempSortStartColumn = sortStartColumn;

		activeArray =  t1.split(itemLine, -1);

		if (tempSortStartColumn>0) {
			// A leading run of spaces yields an empty first token: ' A B' splits into '', 'A',
			// 'B', so column 1 is the first word.
			lineArray = sp1.split(activeArray[5]);
			// With NC+, a text without '+' counts its columns one lower.
			if (specialInstructions.equals("NC+") && activeArray[5].indexOf('+') < 0) tempSortStartColumn--;
			// L counts the column from the end, e.g. 10 tokens and column 2 give index 8.
			if (specialInstructions.equals("L"))  tempSortStartColumn = lineArray.length - sortStartColumn;

			// A text containing the arrow marker takes the token one further right.
			if (activeArray[5].indexOf(rightArrow) >= 0) {
				itemTempVal = lineArray[tempSortStartColumn + 1];
			} else {
				itemTempVal = lineArray[tempSortStartColumn];
			}
		} else {
			int itemLength =  activeArray[5].length();
			int maxLength = sortStart + sortLength;

			// With start 14 and length 6, an 18-character text gives characters 14 to 17, and a
			// longer text gives 14 to 19. A text shorter than sortStart makes substring throw.
			if (itemLength <=  maxLength) {
				itemTempVal =  activeArray[5].substring(sortStart);
			} else {
				itemTempVal =  activeArray[5].substring(sortStart,sortStart + sortLength);
				itemTempVal = itemTempVal.trim();
			}
		}
		// 'M<n>' merges a second column into the key. It reads lineArray, which only the column
		// mode fills, so it needs a 'C' instruction as well.
		if (specialInstructions.startsWith("M")) {
			Integer mergeColumn = Integer.parseInt(specialInstructions.substring(1));
			// For F02, column n counted from the end goes in front, e.g. M2 with 7 tokens puts
			// token 5 before the selected column.
			if (sortReport.equals("F02")) {
				String formattedString1 = lineArray[tempSortStartColumn];
				int lastCol = lineArray.length;
				String formattedString2 = lineArray[lastCol - mergeColumn];
				itemTempVal = formattedString2 + formattedString1;

			} else {
				// Otherwise the selected column padded to 8 is followed by column n as an 8-digit
				// number, e.g. 'AB' and '42' give 'AB      00000042'. The final trim removes the
				// line separator that %n adds.
				String formattedString1 = String.format("%1$-8s", lineArray[tempSortStartColumn]);
				Integer tempInt = Integer.parseInt(lineArray[mergeColumn]);
				String formattedString2 = String.format("%08d%n", tempInt);
				itemTempVal = formattedString1  + formattedString2;
				formattedString1 = null;
				formattedString2 = null;
				tempInt = null;
			}
		}

		// Removes 'Cyl_' so the rest parses as hex, e.g. 'Cyl_01F' gives '01F'.
		if (itemName.equals("CYLINDER") ) {
			itemTempVal = itemTempVal.replaceAll("Cyl_", "");
		}

		// Pads the part after the first '-' to 4 digits, e.g. 'SYSUT-1' gives 'SYSUT0001', so
		// numbered names sort by number; parts after a second '-' are dropped.
		if (itemName.contains("DDNAME")) {
			String [] itemSplit = itemTempVal.split("-");
			String tempString = "";
			if (itemSplit.length > 1) {
				tempString = paddString(itemSplit[1],4,'0',true);
			} else {
				tempString = "";
			}
			itemTempVal = itemSplit[0] + tempString;
			tempString = null;
		}

		// For example, '1,234,567' becomes '1234567', so it parses as a number.
		if (itemName.equals("SIZE") || itemName.equals("S-SIZE")) {
			String regex = "(?<=\\d),(?=\\d)"; //This is the regular expression which finds any comma surrounded by digits.
			itemTempVal = itemTempVal.replaceAll(regex, "");
		}

		if (itemName.equals("COUNT") || itemName.equals("S-COUNT")) {
			String regex = "(?<=\\d),(?=\\d)"; //This is the regular expression which finds any comma surrounded by digits.
			itemTempVal = itemTempVal.replaceAll(regex, "");
		}

		// When splitting on '+' leaves a single piece, as for 'A0+', that piece is read as hex on
		// its own; a value without '+' is only padded.
		if (itemName.equals("LOCATION") || itemName.equals("S-LOCATION")) {
			if (itemTempVal.contains("+")) {
				String [] itemSplit = itemTempVal.split("[+]");
				if (itemSplit.length > 1) {
					String modName = String.format("%1$-8s", itemSplit[0]);
					Integer hexVal = Integer.parseInt(itemSplit[1],16);
					String sHexVal = String.format("%010d", hexVal);
					itemTempVal = modName + sHexVal;
				} else {
					Integer hexVal = Integer.parseInt(itemSplit[0],16);
					String sHexVal = String.format("%010d", hexVal);
					itemTempVal = sHexVal; 
				}

			} else {
				itemTempVal = String.format("%1$-8s", itemTempVal);
			}
		}

		// '0-1A2B' keeps '1A2B', while a non-zero prefix as in '1-1A2B' yields '7fffffff', the
		// largest int key. The same applies with '_' as separator.
		if (itemName.equals("ADDRESS") || itemName.equals("S-ADDRESS") || itemName.equals("S-TOKEN")) {
			if (itemTempVal.contains("-")) {
				String [] itemSplit = itemTempVal.split("[-]");
				if (Integer.parseInt(itemSplit[0], 16) > 0) itemSplit[1] = Integer.toString(Integer.MAX_VALUE, 16); 
				itemTempVal = itemSplit[1];
			} 
			if (itemTempVal.contains("_")) {
				String [] itemSplit = itemTempVal.split("[_]");
				if (Integer.parseInt(itemSplit[0], 16) > 0) itemSplit[1] = Integer.toString(Integer.MAX_VALUE, 16); 
				itemTempVal = itemSplit[1];
			}
		}

		// 'SYSOUT-12' becomes 'SYSOUT00000012', so SYSOUT names sort by their number.
		if (itemName.equals("NAME") || itemName.equals("S-NAME")) {
			if (itemTempVal.contains("SYSOUT-")) {
				String [] itemSplit = itemTempVal.split("[-]");
				String tempString = paddString(itemSplit[1],8,'0',true);
				itemTempVal = itemSplit[0] + tempString;
			}

		}
		sAddress = activeArray[6];
		return itemTempVal.trim();
	}


	/**
	 * Copies one entry starting at the byte offset in the middle field of blockID: its first line,
	 * every following deeper line and every same-level line of type '0'. It stops at the next
	 * same-level line of another type, a shallower line or end of file.
	 */
	public void getBlock(String blockID)
	{	
		String directLine = null;
		String [] parmArray = null;
		String [] tempArray = null;
		int saveLevel = 0;
		boolean nextBlock;
		int level = 99;

		parmArray = blockID.split(tabDelimiter);
		long pointer = Long.parseLong(parmArray[1].trim());
		try
		{
			// Relies on field 6 of each active-file line holding that line's byte offset, as
			// writePVMLLine stamps it.
			rBaseFile.seek(pointer);   
			directLine = readUtfLine();
			if (directLine != null) {
				tempArray = directLine.split(tabDelimiter);
				saveLevel = Integer.parseInt(tempArray[1]);
				nextBlock = false;
			}
			else {
				nextBlock = true;
				level = saveLevel;
			}

			// level starts at 99, so the first line counts as deeper and is written. From a
			// level-2 entry, a level-3 line and a level-2 line of type '0' are written, and the
			// next level-2 line of type 'A' ends the block.
			while (level >= saveLevel && directLine != null) {
				if (level > saveLevel) {
					writePVMLLine(directLine);
				}
				else {
					if (tempArray[2].equals("0")) {
						writePVMLLine(directLine);
					}		
					else {
						nextBlock = true;
					}
				}
				if (nextBlock == true) {
					// -1 is below any level, so the loop ends without reading further.
					level = -1;
				}
				else {
					directLine = readUtfLine();
					if (directLine == null) {
						level = saveLevel;
					}
					else {
						tempArray = directLine.split(tabDelimiter);
						level = Integer.parseInt(tempArray[1]);
					}
				}
			} 
		}
		catch (Exception e) {
			sortFailed = true;
			String logstr = "getBlock:  Reset exception, directLine - " + directLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr); 
		}
	}

	/**
	 * Reads bytes up to '\n' and decodes them as UTF-8, because the offsets from getBlock are byte
	 * positions. The buffer starts at 1000 bytes and grows for longer lines. On end of file the result
	 * is null, even if bytes were read, so a last line without a newline is returned as null.
	 */
	public String readUtfLine() {
		byte b;
		byte[] ba = new byte[1000];
		int i = 0;
		boolean eofIndicator = false;

		try {
			b = rBaseFile.readByte();
			// A carriage return before the newline stays part of the line.
			while (b != '\n') {
				if (i == ba.length) ba = Arrays.copyOf(ba, ba.length * 2);
				ba[i] = b;
				i++;
				b = rBaseFile.readByte();
			}
		} catch (EOFException e) {
			eofIndicator = true;
		} catch (IOException e) {
			sortFailed = true;
			String logstr = "readUtfLine:  IO exception. " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr); 
		}

		String tempLine = null;
		if (!eofIndicator) {
			byte[] dst = trimArray(ba,i);
			try { 
				tempLine = new String(dst,"UTF-8");
			} 
			catch (Exception e) {
				String logstr = "readUtfLine:  Exception. " + e;
				System.out.println("pvmlSort - " + logstr);
				CorePlugin.getDefault().log.error(logstr); 
			}
		}
		return tempLine;
	}

	/**
	 * Copies the first newsize bytes; newsize must not exceed input.length.
	 */
	static byte[] trimArray(byte[] input, int newsize) 
	{
		byte[] result = new byte[newsize];
		System.arraycopy(input, 0, result, 0, newsize); 
		return result;
	}


	
	/**
	 * Writes one line to the work file with field 6 replaced by the line's starting byte offset in
	 * that file. After 512 bytes, for example, field 6 becomes '512', so a later sort can seek
	 * straight to it.
	 */
	public void writePVMLLine (String outputLine) {

		// This split drops trailing empty fields, and a line needs at least 7 fields or the
		// assignment below throws.
		String [] pvmlArray = t1.split(outputLine);
		StringBuffer pvmlBuffer = new StringBuffer();

		pvmlArray[6] = Long.toString(workFile.length());

		for (int i=0; i<pvmlArray.length - 1; i++){
			pvmlBuffer.append(pvmlArray[i]);
			pvmlBuffer.append('\t');
		}
		pvmlBuffer.append(pvmlArray[pvmlArray.length - 1]);


		outputLine = pvmlBuffer.toString();
		work.print(outputLine + '\n');
		// Flushing after each line keeps workFile.length() equal to the bytes written, which the
		// next call's offset depends on.
		work.flush();

		outputLine = "";
		pvmlArray = null;
	}


	/**
	 * Copies lines from active to the work file until the line where sorting starts, and leaves
	 * that line unwritten in activeLine. With 'S' it stops at the first line whose type field is
	 * not 'S'; otherwise it stops at the first line containing untilPosition, or leaves activeLine
	 * null at end of file.
	 */
	public void setInitialPosition (String untilPosition) {
		try {
			activeLine = active.readLine();
			if (untilPosition.equals("S")) {
				String[] tempArray =  t1.split(activeLine);   
				while (tempArray[2].equals("S") && activeLine != null){
					if (tempArray[5].indexOf("*....1....2") > 0 ) {
						// The ruler '*....1....2' sets valueStarts to its index in field 5 minus
						// 6.
						valueStarts = (tempArray[5].indexOf("*....1....2")) - 6;
					}
					writePVMLLine(activeLine);
					activeLine = active.readLine();
					tempArray =  t1.split(activeLine);   
				}  
			} else {

				while (activeLine != null && activeLine.indexOf(untilPosition) < 0) {
					writePVMLLine(activeLine);
					activeLine = active.readLine();
				}
			}
		} catch (Exception e) {
			sortFailed = true;
			String logstr = "setInitialPosition:  Exception, activeLine - " + activeLine + ". " + e;
			System.out.println("pvmlSort - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
	}


	/**
	 * Pads s to length n with c on the left or the right, e.g. ('7', 4, '0', true) gives '0007'; a
	 * string of length n or more is returned as it is.
	 */
	public static String paddString(String s, int n, char c, boolean paddingLeft) {  
		int add = n - s.length();
		if(add <= 0){  
			return s;
		}  
		StringBuffer str = new StringBuffer(s);  
		char[] ch = new char[add];  
		Arrays.fill(ch, c);
		if(paddingLeft){  
			str.insert(0, ch);
		}else{  
			str.append(ch);
		}

		return str.toString();  
	}


	/**
	 * Byte-array key compared byte by byte and then by length, so a key that is a prefix of
	 * another sorts first.
	 */
	class SortEbcidic implements Comparable<SortEbcidic> {
		final byte[]  sortEbcidicKey;
		final String sAddress;
		final int sortLevel;

		public int compareTo(SortEbcidic that) {
			byte[] b1 = this.sortEbcidicKey;
			byte[] b2 = that.sortEbcidicKey;
			int len1=b1.length;
			int len2=b2.length; 
			int complen=(len1<len2)?len1:len2; 
			int j=0; int diff;
			while (j<complen){
				// Bytes compare as signed values, so bytes 0x80 to 0xFF order before 0x00 to 0x7F.
				diff=(b1[j])-(b2[j]); 
				if (diff!=0) return diff; j++; 
			}
			return len1-len2;
		}
		/**
		 * Equality is identity, while compareTo can return 0 for distinct keys with the same
		 * bytes.
		 */
		public boolean equals (Object obj){
			if (this == obj) return true; return false;
		}

		public String toString() {
			return sortEbcidicKey + "  " + sAddress + " "  + sortLevel;
		}

		SortEbcidic(byte[] sortEbcidicKey,  String sAddress, int sortLevel){
			this.sortEbcidicKey =  sortEbcidicKey;
			this.sAddress = sAddress;
			this.sortLevel = sortLevel;
		}
	}

	/**
	 * compareTo reads the outer static sortOrder at sort time: on 'D' smaller keys go first,
	 * otherwise larger keys go first. Because it compares with < and >, -0.0 and 0.0 count as
	 * equal.
	 */
	public class SortFloat implements Comparable<SortFloat> {
		final float sortFloatKey;
		final String sAddress;
		final int sortLevel;

		public int compareTo(SortFloat that) {
			if ( this.sortFloatKey < that.sortFloatKey) {
				if (sortOrder == 'D') {
					return -1;
				} else {
					return 1;
				}
			} else if ( this.sortFloatKey > that.sortFloatKey) {
				if (sortOrder == 'D') {
					return 1;
				} else {
					return -1;
				}
			} else {
				return 0;
			}
		}

		public String toString() {
			return sortFloatKey + "  " + sAddress + " "  + sortLevel;
		}

		SortFloat(float sortFloatKey,  String sAddress, int sortLevel){
			this.sortFloatKey =  sortFloatKey;
			this.sAddress = sAddress;
			this.sortLevel = sortLevel;
		}
	}  


	/**
	 * Ascending on sortOrder 'A' and descending on 'D', read from the outer static field while
	 * sorting.
	 */
	public class SortHex implements Comparable<SortHex> {
		final int sortHexKey;
		final String sAddress;
		final int sortLevel;

		public int compareTo(SortHex that) {
			if ( this.sortHexKey < that.sortHexKey) {
				if (sortOrder == 'D') {
					return 1;
				} else {
					return -1;
				}
			} else if ( this.sortHexKey > that.sortHexKey)  {
				if (sortOrder == 'D') {
					return -1;
				} else {
					return 1;
				}
			}
			return 0;  
		}

		public String toString() {
			return sortHexKey + "  " + sAddress + " "  + sortLevel;
		}

		SortHex(int sortHexKey, String sAddress, int sortLevel){
			this.sortHexKey =  sortHexKey;
			this.sAddress = sAddress;
			this.sortLevel = sortLevel;
		}
	}


	/**
	 * Ascending, except that when the outer sortBy is 'S-SIZE', larger keys go first.
	 */
	public class SortNumber implements Comparable<SortNumber> {
		final Integer sortNumberKey;
		final String sAddress;
		final int sortLevel;

		public int compareTo(SortNumber that) {
			if ( this.sortNumberKey < that.sortNumberKey) {
				if (sortBy.equals("S-SIZE"))  {
					return 1;
				} else {
					return -1;
				}
			} else if ( this.sortNumberKey > that.sortNumberKey)  {
				if (sortBy.equals("S-SIZE"))  {
					return -1;
				} else {
					return 1;
				}
			} else {
				return 0;  
			}
		}

		public String toString() {
			return sortNumberKey + "  " + sAddress + " "  + sortLevel;
		}

		SortNumber(int sortNumberKey, String sAddress, int sortLevel){
			this.sortNumberKey =  sortNumberKey;
			this.sAddress = sAddress;
			this.sortLevel = sortLevel;
		}
	}  


	/**
	 * Plain String order, always ascending; sortOrder is not consulted.
	 */
	public class SortString implements Comparable<SortString> {
		final String sortStringKey;
		final String sAddress;
		final int sortLevel;

		public int compareTo(SortString that) {
			return this.sortStringKey.compareTo(that.sortStringKey);
		}
		
 		public SortString(String sortStringKey, String sAddress, int sortLevel){
			this.sortStringKey =  sortStringKey;
			this.sAddress = sAddress;
			this.sortLevel = sortLevel;
		}

		public String toString() {
			return sortStringKey + "  " + sAddress + " "  + sortLevel;
		}        
	}


	/**
	 * Like SortHex for long keys: ascending unless sortOrder is 'D'.
	 */
	public class SortToken implements Comparable<SortToken> {
		final long sortTokenKey;
		final String sAddress;
		final int sortLevel;

		public int compareTo(SortToken that) {
			if ( this.sortTokenKey < that.sortTokenKey) {
				if (sortOrder == 'D') {
					return 1;
				} else {
					return -1;
				}
			} else if ( this.sortTokenKey > that.sortTokenKey) {
				if (sortOrder == 'D') {
					return -1;
				} else {
					return 1;
				}
			} else {
				return 0;
			}
		}

		public String toString() {
			return sortTokenKey + "  " + sAddress + " "  + sortLevel;
		}

		SortToken(long sortTokenKey,  String sAddress, int sortLevel){
			this.sortTokenKey =  sortTokenKey;
			this.sAddress = sAddress;
			this.sortLevel = sortLevel;
		}
	}


}
