/*
 * Asks the host, over the plugin's shared session, for the jobs active in an IMS subsystem,
 * transaction code and system, and decodes each fixed-length record of the reply into an
 * ImsActiveJobsItem appended to jobresults. getImsActiveJobsList or initImsActiveJobsList must run
 * first, since they create the list and reset the counter. The reply bytes are kept in bRespBuffer
 * so that byteBufToString can read from them, and the selection methods filter the list by each
 * item's checkitem.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ImsActiveJobsItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ImsActiveJobsList {

	byte bRespBuffer[];
	
	ImsActiveJobsItem activeJobsItem;

	/**
	 * jobresults is null until one of the init methods runs.
	 */
	private List jobresults, selectedjobs;
	
	private int jobcounter;

	String imsSubsystem;
	String imsTrancode;
	String imsSystem;

	Constants constants = new Constants();
	
	public ImsActiveJobsList(){}
	
	/**
	 * Each call replaces the previous results and restarts numbering at 1.
	 */
	public void getImsActiveJobsList(String imsSubsystem, String imsTrancode, String imsSystem, IProgressMonitor monitor) throws Exception {
		
		this.imsSubsystem = imsSubsystem;
		this.imsTrancode = imsTrancode;
		this.imsSystem = imsSystem;
		
		this.jobresults = new ArrayList();
		
		this.jobcounter = 0;
		
		getRemoteImsActiveJobsList(monitor);
		
	}
	
	public void getRemoteImsActiveJobsList(IProgressMonitor monitor) throws Exception {
		
		String commandarr[] = new String[1];
		
		// Arguments are comma-separated with an empty third slot, e.g. subsystem IMS1, trancode
		// TRN1, system SYSA give "IMS1,TRN1,,SYSA".
		commandarr[0] = constants.GETACTIVEJOBLISTFORIMS + " " + imsSubsystem + "," + imsTrancode + ",," + imsSystem;
		String logstr = "ImsActiveJobsList: Running " + commandarr[0];
		System.out.println(logstr);		
		CorePlugin.getDefault().log.debug("ImsActiveJobsList:  getRemoteImsActiveJobsList,  " + logstr);
		
		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
		
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		
		// A nonzero return code leaves the list empty.
		CorePlugin.getDefault().session.checkResponse();
		
		if ( CorePlugin.getDefault().session.getReturnCode() != 0 ) {
			return;
		}

		// The record count sits 2 bytes into the header block and the record length at
		// lseHeaderOffset_len; records start after all three headers.
		int iNumber = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset+CorePlugin.getDefault().session.tcpipHeaderOffset+2);
		int iLen = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset+CorePlugin.getDefault().session.tcpipHeaderOffset+CorePlugin.getDefault().session.lseHeaderOffset_len);

		bbRespBuffer.clear();

		int offset = CorePlugin.getDefault().session.bnetHeaderOffset+CorePlugin.getDefault().session.lseHeaderOffset+CorePlugin.getDefault().session.tcpipHeaderOffset;

		// one fixed-length entry per active job, field offsets in hex
		for ( int i=0; i < iNumber; i++ ) {
			
			String SLAJE_Jobname = byteBufToString(offset + Integer.parseInt("0",16), 8 );
			String SLAJE_JobType = byteBufToString(offset + Integer.parseInt("8",16), 1 );
				
			// Codes other than J, S and T are kept as received.
			if ( SLAJE_JobType.equalsIgnoreCase("J")) {
				SLAJE_JobType = "JOB";
			} else if ( SLAJE_JobType.equalsIgnoreCase("S")) {
				SLAJE_JobType = "STC";
			} else if ( SLAJE_JobType.equalsIgnoreCase("T")) {
				SLAJE_JobType = "TSU";
			} 
				
			String SLAJE_JobID = byteBufToString(offset + Integer.parseInt("9",16), 8 );
			String SLAJE_JobStep = byteBufToString(offset + Integer.parseInt("11",16), 8 );
			String SLAJE_JobPStep = byteBufToString(offset + Integer.parseInt("19",16), 8 );
			String SLAJE_ASID = byteBufToString(offset + Integer.parseInt("21",16), 5 );
			String SLAJE_ASIDX = byteBufToString(offset + Integer.parseInt("26",16), 4 );
			String SLAJE_CPU = byteBufToString(offset + Integer.parseInt("2A",16), 5 );
			// The field holds hundredths, so "01234" becomes 12.34; non-numeric text throws
			// NumberFormatException, leaving items already added in the list.
			float f_percent_cpu = Float.valueOf( SLAJE_CPU ) / 100;
			String s_percent_cpu = constants.decfmt3.format(f_percent_cpu);
			String SLAJE_SIO = byteBufToString(offset + Integer.parseInt("2F",16), 7 );
			float f_percent_sio = Float.valueOf( SLAJE_SIO ) / 100;
			String s_percent_sio = constants.decfmt3.format(f_percent_sio);
			String SLAJE_SysName = byteBufToString(offset + Integer.parseInt("36",16), 8 );
			String SLAJE_IMSId = byteBufToString(offset + Integer.parseInt("3E",16), 4 );
		
			activeJobsItem = new ImsActiveJobsItem();
			
			// 1-based running number for the item.
			jobcounter = jobcounter + 1;
			
			activeJobsItem.setCheckitem("");
			activeJobsItem.setJobname(SLAJE_Jobname);
			activeJobsItem.setJobtype(SLAJE_JobType);
			activeJobsItem.setJobid(SLAJE_JobID);
			activeJobsItem.setStepname(SLAJE_JobStep);
			activeJobsItem.setProcstep(SLAJE_JobPStep);
			activeJobsItem.setAsid(SLAJE_ASID);
			activeJobsItem.setAsidx(SLAJE_ASIDX);
			activeJobsItem.setSystem(SLAJE_SysName);
			activeJobsItem.setImsId(SLAJE_IMSId);
			activeJobsItem.setCpu(s_percent_cpu);
			activeJobsItem.setSio(s_percent_sio);

			activeJobsItem.setCounter(jobcounter);

			jobresults.add(activeJobsItem);
		
			offset = offset + iLen;
		}

	}
	
	public List getJobResults() {
		return jobresults;
	}
	
	/**
	 * Returns a new list of items whose checkitem is non-empty, and an empty list when no results
	 * exist.
	 */
	public List getSelectedJobResults() {
		
		List selectedjobs = new ArrayList();
		
		if ( jobresults != null ) {
			for (int i=0; i < jobresults.size(); i++) {

				if ( ((ImsActiveJobsItem)jobresults.get(i)).checkitem.length() > 0 ) {
				  selectedjobs.add(((ImsActiveJobsItem)jobresults.get(i)));
				}

			}
		} else {
			return selectedjobs;
		}
		
		return selectedjobs;
		
	}
	
	/**
	 * Counts the same items as getSelectedJobResults but needs jobresults to be set, otherwise the
	 * loop throws.
	 */
	public Integer getSelectedJobCount() {
		
		int selcnt = 0;
		
			for (int i=0; i < jobresults.size(); i++) {

				if ( ((ImsActiveJobsItem)jobresults.get(i)).checkitem.length() > 0 ) {
					selcnt = selcnt + 1;
				}

			}
		return selcnt;
		
	}
	
	/**
	 * Reads length bytes at an absolute offset of the stored reply, decodes them with the default
	 * charset and trims surrounding blanks.
	 */
	private String byteBufToString(int offset,int length) {

		ByteBuffer bbRespBuffer = ByteBuffer.wrap(this.bRespBuffer);

		byte ba[] = new byte[length];
		for ( int j=0; j < length; j++ ) {
			ba[j] =  bbRespBuffer.get(offset+j);
		}

		String sValue = new String(ba).trim();

		return sValue;
	} 
	
	/**
	 * Clears results and counter without contacting the host.
	 */
	public void initImsActiveJobsList() {
		
		this.jobresults = new ArrayList();
		this.jobcounter = 0;
	}
	
}
