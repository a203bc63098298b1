/*
 * Sends a GETACTIVEJOBLIST command, parses the fixed-layout records in the reply into
 * ActiveJobsItem objects, and keeps a list of selected jobs alongside the results.
 * getActiveJobsList resets the results, then getRemoteActiveJobsList fetches and parses the reply,
 * and finally flags from selectedjobs are copied onto matching results. Jobs match on job name and
 * system. getJobResults leaves out selected jobs. The caller must assign selectedjobs before any
 * method that reads it.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.ZosSession;
import com.lanvovik.core.models.ActiveJobsItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ActiveJobsList {


	/**
	 * Raw reply from the last command; byteBufToString reads every field from it, so it must be
	 * set before parsing.
	 */
	byte[]				bRespBuffer;

	ActiveJobsItem		activeJobsItem;
	private List		jobresults;
	/**
	 * Numbers items in the order they are built; after each reset the first item gets 1.
	 */
	private int			jobcounter;
	/**
	 * Never created here, so the caller must assign it before getActiveJobsList, the selection
	 * methods or getJobName.
	 */
	public List			selectedjobs;

	String jobname;
	String spxSystem;
	Constants constants = new Constants();

	/**
	 * Scratch fields for the record being parsed; each record overwrites them, and addActiveJob
	 * then copies them into a new item.
	 */
	String SLAJE_Jobname	= "";
	String SLAJE_JobType	= "";
	String SLAJE_JobID		= "";
	String SLAJE_JobStep	= "";
	String SLAJE_JobPStep	= "";
	String SLAJE_ASID		= "";
	String SLAJE_ASIDX		= "";
	String SLAJE_CPU		= "";
	String s_percent_cpu	= "";
	String SLAJE_SIO		= "";
	String s_percent_sio	= "";
	String SLAJE_SysName	= "";

	public void getActiveJobsList(String jobName, String spxSystem, IProgressMonitor monitor) throws Exception{

		this.jobname = jobName;
		this.spxSystem = spxSystem;
		jobresults = new ArrayList();
		jobcounter = 0;

		getRemoteActiveJobsList(monitor);

		// Reapplies earlier selections to the fresh results, so selected jobs stay hidden from
		// getJobResults.
		if (selectedjobs.size() > 0){
			updateActiveJobsItems();
		}

	}

	/**
	 * Appends ten fixed sample items without contacting the host; jobresults must already exist,
	 * which getActiveJobsList ensures.
	 */
	public void getLocalActiveJobsList(IProgressMonitor monitor) throws Exception{

		for (int loopIndex = 0; loopIndex < 10; loopIndex++) {

			activeJobsItem = new ActiveJobsItem();
			this.jobcounter++;	

			activeJobsItem.setCheckitem("");
			activeJobsItem.setJobname("ACS01X" + Integer.toString(loopIndex));
			activeJobsItem.setJobtype("TSO");
			activeJobsItem.setJobid("TSU03003");
			activeJobsItem.setStepname("BNETPROC");
			activeJobsItem.setProcstep("PRGPROC");
			activeJobsItem.setAsid("0071");
			activeJobsItem.setAsidx("0071");
			activeJobsItem.setSystem("X235");
			activeJobsItem.setCpu("87.91" + Integer.toString(loopIndex));
			activeJobsItem.setSio("23.97"+ Integer.toString(loopIndex));
			activeJobsItem.setJobSelected(false);
			activeJobsItem.setCounter(jobcounter);

			jobresults.add(activeJobsItem);
		}

	}

	public void getRemoteActiveJobsList(IProgressMonitor monitor) throws Exception{

		String[] 		commandarr = new String[1];;

		// For example, job name ABC* and system SYS1 give "GETACTIVEJOBLIST ABC*,,SYS1".
		commandarr[0] = "GETACTIVEJOBLIST" + " " + jobname + ",," + spxSystem;

		String		logstr = "ActiveJobsList: Running " + commandarr[0];
		System.out.println(logstr);
		CorePlugin.getDefault().log.debug("ActiveJobsList:  " + "getRemoteActiveJobsList,  " + logstr);

		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().
				getString("dataSource"));

		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		// an error or a lost connection is reported by checkResponse, and its reply is not a list
		CorePlugin.getDefault().session.checkResponse();
		// A non-zero return code leaves jobresults empty for this call.
		if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			return;
		}
		parseActiveJobsList(bbRespBuffer);

	}

	public void parseActiveJobsList(ByteBuffer bbRespBuffer) throws Exception{

		// The record count sits 2 bytes past the bnet and tcpip headers, and the per-record length
		// sits at lseHeaderOffset_len. Both are read as 4-byte ints in the buffer's default
		// big-endian order.
		int iNumber = bbRespBuffer.getInt(ZosSession.bnetHeaderOffset + ZosSession.tcpipHeaderOffset + 2);		

		int iLen = bbRespBuffer.getInt(ZosSession.bnetHeaderOffset + 
				ZosSession.tcpipHeaderOffset + ZosSession.lseHeaderOffset_len);
		// Only position and limit are reset; the absolute reads below are unaffected.
		bbRespBuffer.clear();
		int offset = ZosSession.bnetHeaderOffset + 
		ZosSession.lseHeaderOffset + ZosSession.tcpipHeaderOffset;

		for (int jobIndex = 0; jobIndex < iNumber; jobIndex++){

			// Field offsets are hex within each record: name 0x00 (8 bytes), type 0x08 (1), id
			// 0x09 (8), step 0x11 (8), proc step 0x19 (8), ASID 0x21 (5), ASIDX 0x26 (4), CPU 0x2A
			// (5), SIO 0x2F (7), system 0x36 (8). Together they span 62 bytes.
			SLAJE_Jobname = byteBufToString(offset + Integer.parseInt("0", 16), 8);
			SLAJE_JobType = byteBufToString(offset + Integer.parseInt("8", 16), 1);
			// Only J, S and T are expanded; any other code is kept as read.
			if(SLAJE_JobType.equalsIgnoreCase("J")){
				SLAJE_JobType = "JOB";
			}else if(SLAJE_JobType.equalsIgnoreCase("S")){
				SLAJE_JobType = "STC";
			}else if(SLAJE_JobType.equalsIgnoreCase("T")){
				SLAJE_JobType = "TSU";
			}
			SLAJE_JobID = byteBufToString(offset + Integer.parseInt("9", 16), 8);
			SLAJE_JobStep = byteBufToString(offset + Integer.parseInt("11", 16), 8);
			SLAJE_JobPStep = byteBufToString(offset + Integer.parseInt("19", 16), 8);
			SLAJE_ASID = byteBufToString(offset + Integer.parseInt("21", 16), 5);
			SLAJE_ASIDX = byteBufToString(offset + Integer.parseInt("26", 16), 4);
			SLAJE_CPU = byteBufToString(offset + Integer.parseInt("2A", 16), 5);

			// The text is a number scaled by 100, so "01234" becomes 12.34. Non-numeric text
			// throws NumberFormatException out of this method, and the items already added are
			// kept.
			float f_percent_cpu = (Float.valueOf(SLAJE_CPU)/100);
			s_percent_cpu = constants.decfmt3.format(f_percent_cpu);

			SLAJE_SIO = byteBufToString(offset + Integer.parseInt("2F", 16), 7);
			float f_percent_sio = (Float.valueOf(SLAJE_SIO)/100);
			s_percent_sio = constants.decfmt3.format(f_percent_sio);

			SLAJE_SysName = byteBufToString(offset + Integer.parseInt("36", 16), 8);	

			addActiveJob();

			// Steps by the record length from the header rather than the 62 bytes read, so any
			// extra trailing bytes are skipped.
			offset = offset + iLen;

		}	

	}

	private void addActiveJob(){

		activeJobsItem = new ActiveJobsItem();
		this.jobcounter++;	

		activeJobsItem.setCheckitem("");
		activeJobsItem.setJobname(SLAJE_Jobname);
		activeJobsItem.setJobtype(SLAJE_JobType);
		activeJobsItem.setJobid(SLAJE_JobID);
		activeJobsItem.setStepname(SLAJE_JobStep);
		activeJobsItem.setProcstep(SLAJE_JobPStep);
		activeJobsItem.setAsid(SLAJE_ASID);
		activeJobsItem.setAsidx(SLAJE_ASIDX);
		activeJobsItem.setSystem(SLAJE_SysName);
		activeJobsItem.setCpu(s_percent_cpu);
		activeJobsItem.setSio(s_percent_sio);
		activeJobsItem.setJobSelected(false);
		activeJobsItem.setCounter(jobcounter);

		jobresults.add(activeJobsItem);	

	}

	/**
	 * Builds a new list each call, holding the same item objects that are not flagged as selected.
	 */
	public List getJobResults(){
		List results = new ArrayList();
		for (int i=0; i < jobresults.size(); i++) {
			if(((ActiveJobsItem)jobresults.get(i)).jobselected != true){
				results.add(((ActiveJobsItem)jobresults.get(i)));		
			}
		}		
		return results;
	}

	public List getSelectedJobResults(){
		return selectedjobs;
	}

	/**
	 * For each selected job, only the first result with the same name and system takes its flag.
	 */
	private void updateActiveJobsItems(){

		for (int i=0; i < selectedjobs.size(); i++) {

			for (int j=0; j < jobresults.size(); j++) {
				if((((ActiveJobsItem)jobresults.get(j)).jobname.equals(((ActiveJobsItem)selectedjobs.get(i)).jobname)
						&& 
						((ActiveJobsItem)jobresults.get(j)).system.equals(((ActiveJobsItem)selectedjobs.get(i)).system))
				){
					((ActiveJobsItem)jobresults.get(j)).jobselected =  ((ActiveJobsItem)selectedjobs.get(i)).jobselected;
					break;
				}
			}

		}

	}

	/**
	 * Clears the flag on the first result with the same name and system.
	 */
	private void updateActiveJobsItem(ActiveJobsItem selecteditem, String checked){

		for (int j=0; j < jobresults.size(); j++) {
			if((((ActiveJobsItem)jobresults.get(j)).jobname.equals(selecteditem.jobname)
					&& 
					((ActiveJobsItem)jobresults.get(j)).system.equals(selecteditem.system))
			){
				((ActiveJobsItem)jobresults.get(j)).jobselected =  false;
				break;
			}
		}

	}


	/**
	 * When a job with the same name and system is already listed, every such entry is flagged as
	 * selected and the given item is not added.
	 */
	public void addSelectedJob(ActiveJobsItem item){

		boolean 		itemfound=false;
		ActiveJobsItem	selecteditem;

		for (int i=0; i < selectedjobs.size(); i++) {
			selecteditem = (ActiveJobsItem)selectedjobs.get(i);
			if(item.jobname.equals(selecteditem.jobname)
					&&
					item.system.equals(selecteditem.system)){
				selecteditem.jobselected =  true ;
				itemfound = true;
			}
		}

		if (!itemfound)
			selectedjobs.add(item);


	}

	public void removeSelectedJob(ActiveJobsItem item){

		ActiveJobsItem	selecteditem;

		// Clearing the flag first makes the job show up again in getJobResults.
		updateActiveJobsItem(item, "");


		for (int i=0; i < selectedjobs.size(); i++) {
			selecteditem = (ActiveJobsItem)selectedjobs.get(i);
			if(item.jobname.equals(selecteditem.jobname)
					&&
					item.system.equals(selecteditem.system)){
				selectedjobs.remove(i);
				break;
			}
		}

	}

	public void setCheckedItem(String jobname, String spxSystem){

		for (int i=0; i < jobresults.size(); i++) {

			// Because && binds tighter than ||, a result is skipped when any job is already
			// selected, when its name differs, or when a non-empty system filter other than ALL
			// differs. So only the first match is auto-selected, and only while nothing is
			// selected.
			if (((selectedjobs.size() > 0) ||
					(!((ActiveJobsItem)jobresults.get(i)).jobname.equals(jobname)) ||
					(spxSystem.length() > 0) &&
					(!spxSystem.equalsIgnoreCase("ALL")) &&
					(!((ActiveJobsItem)jobresults.get(i)).system.equals(spxSystem)))){
				// nothing
			}else{

				if (((ActiveJobsItem)jobresults.get(i)).jobselected != true){
					((ActiveJobsItem)jobresults.get(i)).jobselected = true;
					addSelectedJob(((ActiveJobsItem)jobresults.get(i)));		
				}
				break;
			}

		}		

	}

	/**
	 * Returns the first selected job's name, or an empty string when none is selected.
	 */
	public String getJobName(){

		String jobname = "";

		if (selectedjobs.size() > 0){
			jobname = ((ActiveJobsItem)selectedjobs.get(0)).jobname;
		}

		return jobname;

	}

	// reads a trimmed string of the given length from the response buffer
	private String byteBufToString(int offset, int length){

		// Absolute reads past the end of the reply throw IndexOutOfBoundsException. The bytes are
		// decoded with the platform default charset and then trimmed.
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		byte[]	ba = new byte[length]; 

		for (int j = 0; j < length; j++) {
			ba[j] = bbRespBuffer.get(offset + j);
		}
		String sValue = (new String(ba)).trim();

		return sValue;

	}	

}
