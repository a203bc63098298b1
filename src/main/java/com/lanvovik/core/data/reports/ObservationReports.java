/*
 * Downloads observation reports for one or more request entries from a remote host session and
 * stores them locally. getObsReports checks the data source and a version extension.
 * runPingObsReports then runs a background job that pings the host and fetches detail for the
 * first request, and only when that works does it call runGetObsReports. The download job handles
 * each entry in turn: initObsReports parses it, control cards are built, parseRemoteReports sends
 * GETOBSREPORTS and passes the response file to a format-specific parser, and setObsReports
 * records the result. Host report sets are identified by cookies from the token list, and
 * getCookie, getDsns and runCloseObsReports reuse or close them. Many instance fields carry
 * per-entry state between these steps, so the steps must run in this order on one instance.
 */
package com.lanvovik.core.data.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.ObservationDetail;
import com.lanvovik.core.data.StcProperties;
import com.lanvovik.core.data.TokensList;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.models.ReportsModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ObservationReports {
	
	Constants constants = new Constants();
	ZosConnect zosconnect = new ZosConnect();

	/**
	 * Read once in the constructor; parseRemoteReports takes the secure-import flag from it.
	 */
	StcProperties stcproperties;
	TokensList tokenslist = new TokensList();
	public ReportControlCards ccards = new ReportControlCards();
	ByteBuffer bbRespBuffer;	//holds the returned report(s)
	byte[] bRespBuffer;  //holds the returned report(s)

	public ObservationsModel obs;
	public List<String> reqnums;
	PrintStream sysout = null;
	int zosOffset = 0;
	
	boolean db2Report = false;
	
	/**
	 * Set by initObsReports when an entry has a third field, and handed to the PVML parser.
	 */
	public boolean detailReport = false;
	String rpttyp = "";
	/**
	 * Fourth field of an entry, also copied into the control cards; the value "ex" makes
	 * initObsReports pick a "-db2.txt" output file.
	 */
	public String lcmdopt = "";
	/**
	 * Assigned only when an entry has a fourth field and never reset, so later entries without one
	 * keep the earlier value.
	 */
	public String spmrptid = "";
	/**
	 * Cookie sent when no open host report set is reused; getCookie and getDsns return it, and
	 * getDsns compares against it.
	 */
	String cookieDefault = "00000000";
	/**
	 * Overwritten by runCloseObsReports for every token it inspects, not only for the ones it
	 * closes.
	 */
	String closereqnum = "";
	String closereqcookie = "";
	/**
	 * Token count at which getCookie closes the oldest report set; starts at 1 and is raised from
	 * the session in the constructor when that value is positive.
	 */
	int maxCookies = 1;
	
	String styleDelimiter1 = "[|]" ;
	/**
	 * The brackets make the pipe a literal character, so this pattern matches a single "|" and not
	 * an empty alternation.
	 */
	Pattern s1 = Pattern.compile(styleDelimiter1);

	String errmsg = "";
	
	/**
	 * Passed by reference into ccards on every card build; getDsns replaces the list object, so
	 * ccards sees the new list only at its next build.
	 */
	public List<String> multiaddrdsns = new ArrayList<String>();
	public List<String> variancedsns = new ArrayList<String>();
	int reqcnt = 0;     //count of reports to download
	int curreq = 0;     //counter of reports downloaded
	String[] reqarr;    //Request parameters - num, reportid, offset, etc.  Delimited by ",".
	public String rptid = "";   //Report Id
	int reqnum = 0;     //Observation request number
    public String rptformat = "";
    String sreqnum = "";
    public String detailoffset = "";
    public String cookie = "";
    String rptcat = "";
    String fcname = "";
    String dataspacefname = "";
    /**
     * When non-empty it must be index-parallel to reqnums, because entry i takes file name i.
     */
    public List<String> saveReportFnames;   //Names of files to hold parsed reports
    public String saveReportFname = "";   //Name of file to hold parsed report
    /**
     * Set by the download job and read by its done listener on the UI thread; 0 and -98 lead to no
     * error dialog, -99 means the connection closed, and 13 gets its own message.
     */
    public int getobsrc = 0;
    public String getobsrsn = "";
    
	/**
	 * The session cookie limit is read only here, so a later change to it does not reach an
	 * existing instance.
	 */
	public ObservationReports() {

		stcproperties = CorePlugin.getDefault().getStcProperties();
		if (CorePlugin.getDefault().session.maxCookies > 0) {
			maxCookies = CorePlugin.getDefault().session.maxCookies;
		}
		
	}
	
	/**
	 * Entry point. The list is stored by reference. compareToIgnoreCase is lexicographic, so a
	 * data source sorting before "remote" (for example "local", since 'l' precedes 'r') shows the
	 * info message and stops, while "remote" or anything sorting after it goes on to the version
	 * check.
	 */
	public void getObsReports(String rptformat, List reqnums) {

		this.reqnums = reqnums;
        this.rptformat = rptformat;

		if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") < 0) {
			this.showMessage("info", 
					Messages.getString("ObservationReports.MessageDialog.infoTitle.DownloadReports"), 
					Messages.getString("ObservationReports.MessageDialog.infoMessage.RemoteConnectionReqd"));
		} 
		else if (!CorePlugin.getDefault().versionextension.chkDownloadReports()) {
			this.showMessage("error", 
					Messages.getString("ObservationReports.MessageDialog.infoTitle.DownloadReports"), 
					CorePlugin.getDefault().versionextension.getMessageText());
		} 
		else {
			// Only starts the asynchronous chain; the method returns before any download takes
			// place.
			runPingObsReports();
		}
	}

	/**
	 * The first entry in reqnums must start with a numeric request number before any comma, or the
	 * integer parse inside the job throws.
	 */
	public void runPingObsReports() {		
		Job pingJob = new Job(Messages.getString("ObservationReports.Job.Title.PingApa")) {
			public IStatus run(IProgressMonitor monitor) {
				System.out.println("Ping GetObsReports");
				CorePlugin.getDefault().session.monitor = monitor;
			   	monitor.beginTask(Messages.getString("ObservationReports.Job.Monitor.Ping"), 100);
			   	// The ping result is read back through getConnectRc; a nonzero code ends the job
			   	// as cancelled before the detail fetch.
			   	zosconnect.pingZos(monitor);
			   	if (zosconnect.getConnectRc() != 0) {
					return Status.CANCEL_STATUS;
				}
				// Only the first entry is checked here; the rest are handled only by the download
				// job.
				String[] reqarr = reqnums.get(0).split(",");
				int reqnum = (new Integer(reqarr[0])).intValue();

				try {
					//Fetch the observation detail to confirm the connection is good
					ObservationDetail obsdetail = new ObservationDetail();
					obsdetail.getObservationDetail(reqnum, monitor);
					// The detail fetch reports failure through the shared session return code, and
					// the listener reads that same code again after the job ends.
					if (CorePlugin.getDefault().session.getReturnCode() != 0) {
						return Status.CANCEL_STATUS;
					}
				} 
				catch (Exception ex) {
					System.out.println("ObservationReports Ping runObservationDetail Exception: " + ex);
					return Status.CANCEL_STATUS;
				} 		
				
			    monitor.done();
			    return Status.OK_STATUS;
			  }
			};
		// The listener runs whether the job ended OK or cancelled; whether to continue depends on
		// the session and connect codes, not on the job result.
		pingJob.addJobChangeListener(new JobChangeAdapter() {
	  		public void done(IJobChangeEvent event) {
	    		if (event.getResult().isOK() ) {
	    			System.out.println("Job completed successfully");
	    		}
	    		else {
	    			System.out.println("Job did not complete successfully");							
	    		}
			    
	    		//Continue with the download if the connection is good
			    Display.getDefault().asyncExec(new Runnable() {
					// Posted with asyncExec because the listener runs on a job thread and the
					// dialogs need the UI thread. A session error is checked before the connect
					// code, and a lost connection switches the plugin to local mode.
					public void run() {
						System.out.println("Request ping rc is " + zosconnect.getConnectRc());
						
						if (CorePlugin.getDefault().session.getReturnCode() != 0) {
						       showMessage("info", Messages.getString("ObservationReports.MessageDialog.infoTitle.ReportsDownload"), 
						    		   Messages.getString("ObservationReports.MessageDialog.errorMessage.DownloadFailed") + CorePlugin.getDefault().session.getReason());
						} 
						else if (zosconnect.getConnectRc() == 0) {
							runGetObsReports();
						} 
						else {
					           showMessage("info", 
					        		   Messages.getString("ObservationReports.MessageDialog.infoTitle.Zos") + CorePlugin.getDefault().productextension.getProductName() + Messages.getString("ObservationReports.MessageDialog.infoTitle.ConnectionLost"), 
					        		   Messages.getString("ObservationReports.MessageDialog.infoMessage.RemoteConnectionLost") + Messages.getString("ObservationReports.Messaging.ReConnect"));
					        	zosconnect.setConnectLocal();
						}
					}
	    		});						    		
			    
	    	}
	    }	
	    );
			
		// The rule on the workspace root stops this job from running at the same time as other
		// jobs that hold a conflicting rule.
		pingJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
	    pingJob.schedule();
	}
	
	/**
	 * The download job processes entries in order and stops at the first failure or cancel. On
	 * failure, the failing entry is saved under the preference "reportDetail" if it names a
	 * report, otherwise under "obsReports".
	 */
	public void runGetObsReports() {
		
		    Job downloadJob = new Job(Messages.getString("ObservationReports.Job.Title.DownloadingReports")) {
		      public IStatus run(IProgressMonitor monitor) {

		    	// These are instance fields shared with initObsReports, which increments curreq so
		    	// that progress reads "1 of 3", "2 of 3" and so on.
		    	reqcnt = reqnums.size();
			   	curreq = 0;
			   	rptid = "";   //request id built-in or Xn report
			   	reqnum = 0;
			    sreqnum = "";
			    detailoffset = "";
			    CorePlugin.getDefault().session.monitor = monitor;

			    for (int i=0; i<reqcnt; i++) {

				    // Must run before the card build, because it sets reqnum, rptid, detailoffset,
				    // lcmdopt, obs and cookie, which the lines below read.
				    initObsReports(monitor, i);

				    //Build the control cards to send with GETOBSREPORTS
				    ccards.obs = obs;
				    // Cards are rebuilt for each entry from the current fields; both dsn lists are
				    // handed over by reference.
				    ccards.obsReqnum = reqnum;
				    ccards.obsDsname = obs.dsname;
				    ccards.lcmdopt = lcmdopt;
				    ccards.rptformat = rptformat;
				    ccards.multiaddrdsns = multiaddrdsns;
				    ccards.variancedsns = variancedsns;
				    ccards.wasServantSampling = obs.wasServantSampling;
				    ccards.wasServantObsDsname = obs.wasServantObsDsname;
				    ccards.importedObservation = obs.importedObservation;
				    ccards.buildControlCards(rptid,detailoffset,cookie);

					// Failure is not returned from this call; it shows only in the session return
					// code checked next.
					parseRemoteReports(monitor, sreqnum);
						
					if (CorePlugin.getDefault().session.getReturnCode() != 0) {    //cancelled or failed			    	
						this.setName("");
					    
					    if (rptid.length() > 0) {
					    	CorePlugin.getDefault().getPreferenceStore().setValue("reportDetail", reqnums.get(i));
					    }
					    else {
					    	CorePlugin.getDefault().getPreferenceStore().setValue("obsReports", reqnums.get(i));
					    }
					    
						getobsrc = CorePlugin.getDefault().session.getReturnCode();
						getobsrsn = CorePlugin.getDefault().session.getReason();    //return code message text
						// When the reason starts with the product id, everything up to and
						// including the first space is dropped. If there is no space, indexOf
						// gives -1, the substring starts at 0, and the whole text is kept.
						if (getobsrsn.startsWith(CorePlugin.getDefault().productextension.getZosProductId())) {
							getobsrsn = getobsrsn.substring(getobsrsn.indexOf(" ")+1, getobsrsn.length());
						}										

						//close any open reports for this request
						runCloseObsReports(sreqnum, monitor);

						return Status.CANCEL_STATUS;
					}

					// Runs only after the return code check, so the preferences and flags record
					// only entries that downloaded without error.
					setObsReports(monitor, i);	
							
				    // Advance progress monitor...   
					monitor.worked(100); 
				    // Cancel is checked only between entries, so the entry in progress always
				    // finishes first.
				    if (monitor.isCanceled()) {
					   	this.setName("");
	            		return Status.CANCEL_STATUS;
					}
				}    

			    monitor.done();
				this.setName("");
		        return Status.OK_STATUS;
		      }
		    };
		    downloadJob.addJobChangeListener(new JobChangeAdapter() {
		  		public void done(IJobChangeEvent event) {
		    		// The dialog choice comes from getobsrc, not from the job status; a cancel
		    		// leaves getobsrc at 0, as initObsReports set it, and so reaches the launch
		    		// branch.
		    		event.getResult().isOK();
		    	    // syncExec holds the job's listener thread until the dialog is dismissed or
		    	    // the launch job is scheduled.
		    	    Display.getDefault().syncExec(new Runnable() {
		    	        public void run() {
							if (getobsrc != 0 && getobsrc != -98) {
								if (getobsrc == -99) {
									showMessage("info", 
											Messages.getString("ObservationReports.MessageDialog.infoTitle.DownloadReports"), 
											Messages.getString("ObservationReports.MessageDialog.infoMessage.RemoteConnectionClosed") + Messages.getString("ObservationReports.Messaging.ReConnect"));
									zosconnect.setConnectLocal();
								} 
								else if (getobsrc == 13) {
									showMessage("error", 
											Messages.getString("ObservationReports.MessageDialog.errorTitle.DownloadReports"), 
											Messages.getString("ObservationReports.MessageDialog.errorMessage.ReportsDownloadFor") + obs.reqnum + Messages.getString("ObservationReports.MessageDialog.errorMessage.FailedCheckApa") + getobsrsn);									
								} 
								else {
									showMessage("error", 
											Messages.getString("ObservationReports.MessageDialog.errorTitle.DownloadReports"), 
											Messages.getString("ObservationReports.MessageDialog.errorMessage.ReportsDownloadFor2") + obs.reqnum + Messages.getString("ObservationReports.MessageDialog.errorMessage.Failed") + getobsrsn);											
								}			
							}
							else {
								// The non-short-circuit | and & evaluate both sides but give the
								// same result as || and &&. Only JSON or XML with launchXml, or
								// PDF with launchPdf, open a viewer; PVML never does. The file
								// opened is saveReportFname of the last entry processed.
								if ((rptformat.equals("JSON") | rptformat.equals("XML")) & 
										CorePlugin.getDefault().getPreferenceStore().getBoolean("launchXml")) {
										runLaunchProgram();
								}
								else if (rptformat.equals("PDF") & 
										CorePlugin.getDefault().getPreferenceStore().getBoolean("launchPdf")) {
										runLaunchProgram();
								}
							}
		    	        }
		    	    });
		    	}
		    }	
		    );
			
		    // The plugin-wide schedrule serializes this job with other jobs that use the same
		    // rule; setUser shows progress to the user.
		    downloadJob.setRule(CorePlugin.getDefault().schedrule);
			downloadJob.setUser(true);
			downloadJob.setPriority(Job.SHORT);
		    downloadJob.schedule();

	}

    /**
     * Entry format is "reqnum[,rptid[,detailoffset[,lcmdopt]]]". For example, "42,X1" gives
     * request 42, report "X1", no detail, and category "X", so saved dsns are loaded.
     * "42,S1,100,ex" gives a detail report at offset "100" with lcmdopt "ex", and an output name
     * ending in "S1-db2.txt".
     */
    private void initObsReports(IProgressMonitor monitor, int obsidx) {

		curreq++;
		reqarr = reqnums.get(obsidx).split(",");		
		// Throws NumberFormatException when the first field is not an integer.
		reqnum = (new Integer(reqarr[0])).intValue();
		sreqnum = reqarr[0];
		rptid = "";   //request id built-in or Xn report
		// With no preset names, saveReportFname keeps its value from the previous entry unless the
		// "ex" branch below replaces it.
		if (saveReportFnames != null && saveReportFnames.size() > 0) {
			saveReportFname = saveReportFnames.get(obsidx);
		}
	    getobsrc = 0;
	    getobsrsn = "";
		lcmdopt = "";
		if (reqarr.length > 1) {
		      rptid = reqarr[1]; 
		}
		detailoffset = "";
		detailReport = false;
		if (reqarr.length > 2) {
			detailoffset = reqarr[2];  //offset for report detail
			detailReport = true;
		}
		if (reqarr.length > 3) {
			lcmdopt = reqarr[3].toString();  //SPM option types
			spmrptid = rptid;
		}
		// Deletes detail files left by an earlier download of the same report, so the parsers do
		// not find old output. The path is coreDataPath plus reports folder, connection id, STC,
		// request number and locale.
		if (detailReport) {	//report detail download
			CorePlugin.getDefault().getPreferenceStore().setValue("reportDetail", "");
			File tmpfile = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") +
					CorePlugin.getDefault().productextension.getReportsFolder() + File.separator +
					CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + 
					CorePlugin.getDefault().activeStc + File.separator + reqnum + File.separator + Platform.getNL() + 
					File.separator + rptid + "-detail.txt");
			if (tmpfile.exists()) {  
				tmpfile.delete();
			}
			tmpfile = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") +
					CorePlugin.getDefault().productextension.getReportsFolder() + File.separator +
					CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + 
					CorePlugin.getDefault().activeStc + File.separator + reqnum + File.separator + Platform.getNL() + 
					File.separator + rptid + "-detailbase.txt");
			if (tmpfile.exists()) {  
				tmpfile.delete();
			}
			if (lcmdopt.equals("ex")) {  //DB2 Explain
				saveReportFname = CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") +
						CorePlugin.getDefault().productextension.getReportsFolder() + File.separator +
						CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + 
						CorePlugin.getDefault().activeStc + File.separator + reqnum + File.separator + Platform.getNL() + 
						File.separator + rptid + "-db2.txt";
				tmpfile = new File(saveReportFname);
				if (tmpfile.exists()) {  
					tmpfile.delete();
				}
			}
		}
		else {
			// Cleared here; setObsReports stores the entry under this key again only when the
			// download succeeds.
			CorePlugin.getDefault().getPreferenceStore().setValue("obsReports", "");
		}

		// observationId and observations are used as parallel lists, and the request number must
		// be present in observationId for this lookup to find its model.
		obs = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(reqnum));
		
		monitor.beginTask(Messages.getString("ObservationReports.Job.Monitor.Downloading") + curreq + 
			Messages.getString("ObservationReports.Job.Monitor.Of") + reqcnt + 
			Messages.getString("ObservationReports.Job.Monitor.ReportsForObservation") + sreqnum + " ...", 100);

		// Variance dsns loaded for an earlier entry mean host reports may still be open for this
		// request, so they are closed before a cookie is chosen.
		if (variancedsns.size() > 0) {
		   	runCloseObsReports(sreqnum, monitor);	//close reports opened with previous cookie
		}
        
        
        //Determine cookie (token) for this reqnum
		cookie = getCookie(CorePlugin.getDefault().constants.reqdecfmt.format(obs.reqnum).toString(), monitor);
		
		//if a cross-memory report is selected, load the saved dsns
		rptcat = "";
		// The category is the first character of rptid; an empty rptid leaves it empty.
		if (rptid.length() > 0) {
			rptcat = rptid.substring(0,1);  //report category
		}
		// For an X report, or when dsns are already loaded, getDsns replaces multiaddrdsns from
		// the saved file. If the cookie is not the default, it closes that report set and returns
		// the default, so GETOBSREPORTS opens a new set with the dsn list.
		if (rptcat.equalsIgnoreCase("X") | multiaddrdsns.size() > 0) {
			cookie = getDsns(cookie, sreqnum, "multiaddrdsns", monitor);
		}
    }	
	
	/*
	 * Parse remote Reports
	 * If the session descriptor is 20 the response is parsed as SQL
	 * 
	 */
	public void parseRemoteReports(IProgressMonitor monitor, String sreqnum) {

		// Sends one GETOBSREPORTS command built from the cookie, the observation and the control
		// cards, then parses the response file. Any nonzero return code ends the method quietly,
		// and the caller reads the code from the session.
		monitor.subTask(Messages.getString("ObservationReports.Job.Monitor.Step1of3"));
		//Create command to be passed on command line.
		String[] commandarr = new String[1];
		String systemName = obs.validateSystem;

		boolean secureImport;

		secureImport = stcproperties.PABENT_FLAGS3_SecImp;
		boolean importedObservation = obs.importedObservation;
		// Use the host system name if imported and not set up for secure import
		if (importedObservation && !secureImport) {
			// An imported observation without secure import is addressed with the host system name
			// instead of its validateSystem value.
			systemName = CorePlugin.getDefault().hostproperties.sSystemName;
		}

		System.out.println("System Name : " + systemName);	
		System.out.println("Secure Import : " + secureImport);	
		System.out.println("ImportedObservation : " + importedObservation);	
				


    	// The fields are cookie, owner, system, STC, request number, two empty fields, card count
    	// and the cards between pipes, as in "GETOBSREPORTS
    	// 00000000,OWNER,SYS1,STC1,42,,,3,|cards|".
    	commandarr[0] = "GETOBSREPORTS" + " " + 
			cookie + "," + obs.ownedby + "," + systemName + "," + CorePlugin.getDefault().activeStc + "," + 
			sreqnum + ",,"          + "," +
			ccards.cazctlcnt + "," + "|" + ccards.cazctl + "|";
  	

		String logstr = "parseRemoteReports:  Running " + commandarr[0];
		System.out.println("ObservationReports - " + logstr);
    	CorePlugin.getDefault().log.debug(logstr);

    	monitor.worked(1);
    	
 	    CorePlugin.getDefault().session.monitor = monitor;
    	CorePlugin.getDefault().session.runGetObsReports(commandarr[0]);
		CorePlugin.getDefault().session.checkResponse();
		// All three branches return the same way; the separate codes matter only to the listener
		// in runGetObsReports, which reads getobsrc.
		if (CorePlugin.getDefault().session.getReturnCode() == 13) {
			return;
		}
		
		else if (CorePlugin.getDefault().session.getReturnCode() == -98 | 
			CorePlugin.getDefault().session.getReturnCode() == -99) {
			return;
		}
		else if (CorePlugin.getDefault().session.getReturnCode() != 0) {
    		return;
		}
		
		if (bbRespBuffer != null) bbRespBuffer.clear();
		//Read the contents of the returned Session file and parse it
		
		fcname = CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + 
				 CorePlugin.getDefault().productextension.getProductFolder() + File.separator + 
				 CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator +
				 CorePlugin.getDefault().activeStc + File.separator + "GETOBSREPORTS.txt";

		// Descriptor 20 takes precedence over the format. JSON goes through the XML parser, and an
		// unrecognized format parses nothing and sets no error code.
		if (CorePlugin.getDefault().session.getDescriptor() == 20) {
			parseSql(monitor);
		}
		else if (rptformat.equals("PVML")) {
			parsePvml(monitor);
		}
		else if (rptformat.equals("XML")) {
			parseXml(monitor);
		}
		else if (rptformat.equals("JSON")) {
			parseXml(monitor);
		}
		else if (rptformat.equals("PDF")) {
			parsePdf(monitor);
		}
				
		// Drops references and asks the JVM to collect, since memory-mapped buffers made by the
		// parse methods are released only when they are garbage-collected.
		bbRespBuffer = null;
		System.gc(); System.runFinalization();
		
	}


	/*
	 *   Read the contents of the file and parse PVML
	 */
	private void parsePvml(IProgressMonitor monitor) {
		
		// The PVML parser receives reqnum, spmrptid and detailReport, while the other parsers
		// receive an output file name.
		ReportPvmlParser pvmlparser;
		FileChannel fc = null;
		
		//Pvml entity
		pvmlparser = new ReportPvmlParser();
		pvmlparser.reqnum = obs.reqnum;
		pvmlparser.spmrptid = spmrptid;
    	pvmlparser.detailReport = detailReport;

		try {
			//try with memory mapped file on GETOBSREPORTS.txt
			fc = new FileInputStream(new File(fcname)).getChannel();
			if (pvmlparser.bbRespBuffer != null) pvmlparser.bbRespBuffer.clear();
			// A mapping stays valid after its channel is closed, so closing fc below does not
			// affect the parser's buffer.
			pvmlparser.bbRespBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		} catch (OutOfMemoryError oem) {
			//A file too large to map gives OutOfMemory; log it
			String logstr = "parsePvml: parsePvml out of memory exception mapping file " + fcname  + " error: " + oem; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		} catch (Exception e1) {
		}
		
		//If setting selected persist mapped file to dataspace
    	if (CorePlugin.getDefault().getPreferenceStore().getBoolean("saveZosDataspace")) {
    		// The copy is taken from the file on disk, so it does not depend on whether the
    		// mapping above succeeded.
    		persistDataspace();
	    }

		//close the file channel 
		try {
			// If opening the file failed, fc is still null and this call throws, which the catch
			// below logs.
			fc.close();
			fc = null;
		} catch (Exception e) {
			String logstr = "parsePvml: Exception closing file " + fcname + ". " + e; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		
		try {
			// Parser exceptions are logged rather than rethrown, and an IndexOutOfBoundsException
			// is dropped without a log, so parseRemoteReports returns normally either way.
			pvmlparser.parseReports(monitor);
		} catch (OutOfMemoryError oem) {
			String logstr = "parsePvml: parsePvml out of memory exception in parseReports. " + oem; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		} catch (IndexOutOfBoundsException e) {
		} catch (Exception ex) {
			String logstr = "parsePvml: parsePvml exception in parseReports. " + ex; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		
		pvmlparser = null;
		
	}
	
	
	/*
	 *   Read the contents of the file and parse XML
	 */
	private void parseXml(IProgressMonitor monitor) {
		
		ReportXmlParser xmlparser;
		FileChannel fc = null;
		
		xmlparser = new ReportXmlParser();

		// The XML parser, also used for JSON, writes its output to saveReportFname.
		xmlparser.xmlfname = saveReportFname;

		try {
			//try with memory mapped file on GETOBSREPORTS.txt
			fc = new FileInputStream(new File(fcname)).getChannel();
			if (xmlparser.bbRespBuffer != null) xmlparser.bbRespBuffer.clear();
			xmlparser.bbRespBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		} catch (OutOfMemoryError oem) {
			//A file too large to map gives OutOfMemory; log it
			String logstr = "parseXml: parseXml out of memory exception mapping file " + fcname  + " error: " + oem; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		} catch (Exception e1) {
		}
		
		//If setting selected persist mapped file to dataspace
    	if (CorePlugin.getDefault().getPreferenceStore().getBoolean("saveZosDataspace")) {
    		persistDataspace();
	    }

		//close the file channel 
		try {
			fc.close();
			fc = null;
		} catch (Exception e) {
			String logstr = "parseXml: Exception closing file " + fcname + ". " + e; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		
		try {
			// Exceptions are logged and not rethrown, like the PVML path.
			xmlparser.parseReports(monitor);
		} catch (OutOfMemoryError oem) {
			String logstr = "parseXml: parseXml out of memory exception in parseReports. " + oem; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		} catch (Exception ex) {
			String logstr = "parseXml: parseXml exception in parseReports. " + ex; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		
		xmlparser = null;
		
	}

	/*
	 *   Read the contents of the file and parse PDF
	 */
	private void parsePdf(IProgressMonitor monitor) {
		
		ReportPdfParser pdfparser;
		FileChannel fc = null;
		
		pdfparser = new ReportPdfParser();

		// The PDF parser writes its output to saveReportFname.
		pdfparser.pdffname = saveReportFname;

		try {
			//try with memory mapped file on GETOBSREPORTS.txt
			fc = new FileInputStream(new File(fcname)).getChannel();
			if (pdfparser.bbRespBuffer != null) pdfparser.bbRespBuffer.clear();
			pdfparser.bbRespBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		} catch (OutOfMemoryError oem) {
			//A file too large to map gives OutOfMemory; log it
			String logstr = "parsePdf: parsePdf out of memory exception mapping file " + fcname  + " error: " + oem; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		} catch (Exception e1) {
		}
		
		//If setting selected persist mapped file to dataspace
    	if (CorePlugin.getDefault().getPreferenceStore().getBoolean("saveZosDataspace")) {
    		persistDataspace();
	    }

		//close the file channel 
		try {
			fc.close();
			fc = null;
		} catch (Exception e) {
			String logstr = "parsePdf: Exception closing file " + fcname + ". " + e; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		
		try {
			pdfparser.parseReports(monitor);
		} catch (OutOfMemoryError oem) {
			String logstr = "parsePdf: parsePdf out of memory exception in parseReports. " + oem; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		} catch (Exception ex) {
			String logstr = "parsePdf: parsePdf exception in parseReports. " + ex; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		
		pdfparser = null;
		
	}

	
	//---------------------
	//parseSql
	//---------------------
	
	private void parseSql(IProgressMonitor monitor) {
		
		ReportSqlParser sqlparser;
		FileChannel fc = null;
		
		sqlparser = new ReportSqlParser();

		// The SQL parser writes to saveReportFname, which the "ex" detail branch in initObsReports
		// may have set to a "-db2.txt" path.
		sqlparser.sqlfname = saveReportFname;

		try {
			//try with memory mapped file on GETOBSREPORTS.txt
			fc = new FileInputStream(new File(fcname)).getChannel();
			if (sqlparser.bbRespBuffer != null) sqlparser.bbRespBuffer.clear();
			sqlparser.bbRespBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		} catch (OutOfMemoryError oem) {
			//A file too large to map gives OutOfMemory; log it
			String logstr = "parseSql: parseSql out of memory exception mapping file " + fcname  + " error: " + oem; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		} catch (Exception e1) {
		}
		
		//If setting selected persist mapped file to dataspace
    	if (CorePlugin.getDefault().getPreferenceStore().getBoolean("saveZosDataspace")) {
    		persistDataspace();
	    }

		//close the file channel 
		try {
			fc.close();
			fc = null;
		} catch (Exception e) {
			String logstr = "parseSql: Exception closing file " + fcname + ". " + e; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		
		try {
			sqlparser.parseReports(monitor);
		} catch (OutOfMemoryError oem) {
			String logstr = "parseSql: parseSql out of memory exception in parseReports. " + oem; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			// The reference is cleared only on the error paths; on success it is released when the
			// method returns.
			sqlparser = null;
		} catch (Exception ex) {
			String logstr = "parseSql: parseSql exception in parseReports. " + ex; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			sqlparser = null;
		}
		
	}
	
	/**
	 * The target is coreDataPath plus reports folder, connection id, STC, request number and
	 * "<reqnum>-zosDataspace.txt"; unlike the report paths, it has no locale folder.
	 */
	private void persistDataspace() {
		   //Copy GETOBSREPORTS.txt (the session dataspace) to the reports dir
		   String fullFName = CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + 
				   CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator +
				   CorePlugin.getDefault().activeStc + File.separator + obs.reqnum + 
				   File.separator + obs.reqnum + "-zosDataspace.txt";
		   FileChannel srcChannel = null;
		   FileChannel dstChannel = null;
		   try {
				//Get the Session dataspace file channel
			    File filefrom = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + 
						CorePlugin.getDefault().productextension.getProductFolder() + File.separator + 
						CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + 
						File.separator + CorePlugin.getDefault().activeStc + 
						File.separator + "GETOBSREPORTS.txt");
				srcChannel = new FileInputStream(filefrom).getChannel();
				
				//make our target file 
				File fileto = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + fullFName);
				// Creates the request directory if it is missing; FileOutputStream truncates any
				// earlier copy.
				fileto.getParentFile().mkdirs();
			    dstChannel = new FileOutputStream(fileto).getChannel();
				
				//Write the dataspace to our persisted file in chunks
			    int maxCount = (64 * 1024 * 1024) - (32 * 1024);
			    long size = srcChannel.size();
			    long position = 0;
			    while (position < size) {
			    	// transferTo may move fewer bytes than asked, so the loop adds the count
			    	// actually moved. A 150,000,000-byte file takes at least three calls, and an
			    	// empty file takes none.
			    	position += srcChannel.transferTo(position, maxCount, dstChannel);
			      }
				
				//Close the channels...
				srcChannel.close();
				// The finally block closes both channels again; closing an already closed channel
				// has no effect.
				dstChannel.close();				
			} catch (IOException e) {
				String logstr = "persistDataspace: Exception persisting z/OS dataspace " + fullFName + ". " + e;
				System.out.println("ObservationReports " + logstr);
				CorePlugin.getDefault().log.error(logstr);
			} finally {
				try {
					if (srcChannel != null) srcChannel.close();
				} catch (IOException e) {
				}
				try {
					if (dstChannel != null) dstChannel.close();
				} catch (IOException e) {
				}
			}
	}

	/*
	 * setObsReports
	 * 
	 * Persist report options and record the downloaded reports...
	 */
	private void setObsReports(IProgressMonitor monitor, int obsidx) {

		//--------------------------------------------
		//Write report controls cards sent to APA
		//--------------------------------------------
	
	    if (rptid.length() > 0) {
	    	// With a report id, its options are persisted. Otherwise dsns are written only when
	    	// the list is non-empty, so a plain report list leaves an earlier dsns file in place.
	    	ccards.persistReportOptions(rptid, "model");
	    }
		else if (multiaddrdsns.size() > 0) {
	    	persistDsns("multiaddrdsns");
		}

		//set observation to reports avail
        if (rptformat.equals("PVML")) {
		    // Only a PVML download marks the observation as having reports available.
		    obs.setReportsAvail(true);
        }

    	//save report list 
    	if (detailoffset.length() > 0) {
    		// Uses the same keys as the failure path, so the preference ends up holding the last
    		// entry processed.
    		CorePlugin.getDefault().getPreferenceStore().setValue("reportDetail", reqnums.get(obsidx));
    	}
    	else {
    		CorePlugin.getDefault().getPreferenceStore().setValue("obsReports", reqnums.get(obsidx));
    	}
				
    	// Host reports are closed unless the download is PVML without variance dsns; those stay
    	// open, so getCookie finds their cookie on the next request for the same observation.
    	if (variancedsns.size() > 0 |
		    rptformat.equals("XML") |
	        rptformat.equals("JSON") |
		    rptformat.equals("PDF")) {
    	
    		runCloseObsReports(sreqnum, monitor);	//close reports opened with previous cookie

    	}

    }

	/**
	 * Must be called on the UI thread, because Display.getCurrent returns null on other threads.
	 * Any msgtype other than "error", in any case, opens an information dialog.
	 */
	private void showMessage(String msgtype, String title, String message) {

		if (msgtype.equalsIgnoreCase("error")) {
			CorePlugin.getDefault().getWorkbench().getDisplay();
			MessageDialog.openError(Display.getCurrent().getActiveShell(),
				title,
				message);
		}
		else {
			CorePlugin.getDefault().getWorkbench().getDisplay();
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
				title, 
				message);
		}
	}	

	/**
	 * Removes only local report files and sends no host command. Entries here must be plain
	 * request numbers; a comma-separated download entry throws NumberFormatException.
	 */
	public void runDeleteObsReports() {
			
		// Cleared before the job runs; inside the loop it is set to each entry in turn and ends
		// with the last one.
		CorePlugin.getDefault().getPreferenceStore().setValue("obsReports", "");
		
	    Job job = new Job(Messages.getString("ObservationReports.Job.Title.DeletingReports")) {
	      public IStatus run(IProgressMonitor monitor) {
	    	int reqcnt = reqnums.size();
	    	int reqnum = 0;
	    	int curreq = 0;
	 	    CorePlugin.getDefault().session.monitor = monitor;
	    	for (int i=0; i<reqcnt; i++) {
	    		curreq++;
				reqnum = (new Integer(reqnums.get(i))).intValue();
	    		monitor.beginTask(Messages.getString("ObservationReports.Job.Monitor.Deleting") + curreq + 
	    			Messages.getString("ObservationReports.Job.Monitor.Of") + 
	    			reqcnt + Messages.getString("ObservationReports.Job.Monitor.ReportsForObservation") + reqnums.get(i) + " ...", 100);
	    		try {
		    	   	//Delete the downloaded report files
			    	File dir = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") +
			    		CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + 
			    		CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + CorePlugin.getDefault().activeStc + File.separator + reqnums.get(i) + 
			    		File.separator + Platform.getNL() + File.separator); 
		            // listFiles returns null when the directory is missing, so nothing is removed.
		            // Files are deleted one level deep, and dir.delete succeeds only if that left
		            // the directory empty.
		            File[] files = dir.listFiles(); 

			        if (files != null) { 
			        	for(int ii=0;ii<files.length;ii++) {
			        		files[ii].delete(); 
			        	}
			        	
			        	dir.delete();
			        } 		        	        		
			        
	    		} catch (Exception e) {
					System.out.println(e.toString());
				}

			    // The availability flag is cleared only for observations present in the loaded
			    // list, and errors doing so are ignored.
			    if (CorePlugin.getDefault().observationId.indexOf(reqnum) >= 0) {
			    	try {
			    		obs = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(reqnum));
				    	obs.setReportsAvail(false);
			    	} catch (Exception e){}
			    }
			    
		    	//save report list 
		        CorePlugin.getDefault().getPreferenceStore().setValue("obsReports", reqnums.get(i));
		        
			    // Advance progress monitor...   
				monitor.worked(100); 					
			    if (monitor.isCanceled()) {
	           		return Status.CANCEL_STATUS;
				}

	    	}
	
		    monitor.done();
	        return Status.OK_STATUS;
	      }
	    };
	    job.addJobChangeListener(new JobChangeAdapter() {
	  		public void done(IJobChangeEvent event) {
	    		event.getResult().isOK();
	    	    Display.getDefault().syncExec(new Runnable() {
	    	        public void run() {
	    	 			// Checks whatever return code the last session command left, since this
	    	 			// job sends none; 0 or -99 show nothing. The message names the last
	    	 			// observation assigned to obs.
	    	 			if (CorePlugin.getDefault().session.getReturnCode() == 0 | CorePlugin.getDefault().session.getReturnCode() == -99) {
	    	 			}
	    	 			else {
	    					showMessage("error", 
	    							Messages.getString("ObservationReports.MessageDialog.errorTitle.DeleteReports"), 
	    							Messages.getString("ObservationReports.MessageDialog.errorMessage.ReportsDeleteFor") + obs.reqnum + 
	    							Messages.getString("ObservationReports.MessageDialog.errorMessage.ReportsDeleteFailed") + CorePlugin.getDefault().session.getReason());
	    					String logstr = "runDeleteObsReports:  Reports Delete for " + obs.reqnum + " failed.  " +
	    					CorePlugin.getDefault().session.getReason();
	    					System.out.println("ObservationReports - " + logstr);
	    					CorePlugin.getDefault().log.debug(logstr);
	    	 			}
	    	        }
	    	    });
	    	}
	    }	
	    );
	    	    
	    job.schedule();
	}
	
	/**
	 * Tokens have the form "x;STC;reqnum;cookie", so each needs at least four ";" fields. With
	 * active STC "STC1", the token "a;STC1;42;C9" and reqnum "42" return "C9". Otherwise
	 * cookieDefault is returned.
	 */
	public String getCookie(String reqnum, IProgressMonitor monitor) {
			
		String cookie = "";
		String cookieitem = "";
		List<String> tokens = new ArrayList<String>();

		try {
			// The token list is fetched again on every call; if fetching fails, the list stays
			// empty, no report set is closed, and the default cookie is returned.
			tokenslist.getTokensList(monitor);
			tokens = tokenslist.tokensList;
		} catch (Exception e) {
			String logstr = "getCookie Exception: " + e;
			System.out.println("ObservationReports - " + logstr);
			CorePlugin.getDefault().log.error(logstr);			
		}

		//Find STC and request and get cookie
		for (int i=0;  i < tokens.size(); i++) {
			cookieitem = tokens.get(i);
			String[] cookieArr = cookieitem.split(";");
			// reqnum must match the token field exactly as text, which is why initObsReports
			// formats it with reqdecfmt before calling.
			if (cookieArr[1].equals(CorePlugin.getDefault().activeStc) & cookieArr[2].equals(reqnum)) {
				return cookieArr[3];
			}
		}
		//If cookie not found and if tokens list greater than max # cookies then close obsdetail with oldest token, return 00000000
		if (tokens.size() >= maxCookies) {
			String cookieitem0 = tokens.get(0);
			String[] cookieArr = cookieitem0.split(";");
			//Close obs reports using the oldest token
			runCloseObsReports(cookieArr[2], monitor);
		}
		cookie = cookieDefault;
		
		return cookie;
	}
	
	/**
	 * A reqnum of "*" closes every listed token. A specific reqnum closes only the first token
	 * that matches and then returns. The first error stops the loop, leaving any later tokens
	 * open.
	 */
	public void runCloseObsReports(String sreqnum, IProgressMonitor monitor) {
		
		List<String> tokens = new ArrayList<String>();
		String reqnum = sreqnum;
		closereqnum = "";
		int curreq = 0;
	    String logstr = "";

    	logstr = "runCloseObsReports:  Start ";
		System.out.println("ObservationReports - " + logstr);
    	CorePlugin.getDefault().log.debug(logstr);

		//Get tokens list 
		try {
			tokenslist.getTokensList(monitor);
			tokens = tokenslist.tokensList;
		} catch (Exception e) {
			logstr = "runCloseObsReports Exception: " + e;
			System.out.println("ObservationReports - " + logstr);
			CorePlugin.getDefault().log.error(logstr);			
			return;
		}

		//Find reqnum & cookie and run CLOSEOBSREPORTS; a reqnum of "*" closes all open reports.
		for (int i=0;  i < tokens.size(); i++) {
			// Counts every token inspected, not just the ones closed, so the subtask shows a
			// position in the whole list.
			curreq++;

			String cookieItem = tokens.get(i);
			String[] cookieArr = cookieItem.split(";");
			closereqnum = cookieArr[2];
			closereqcookie = cookieArr[3];
			if (reqnum.equals("*") || reqnum.equals(closereqnum)) {
				monitor.subTask(Messages.getString("ObservationReports.Job.Monitor.Closing") + curreq + Messages.getString("ObservationReports.Job.Monitor.Of") + tokens.size() + 
						Messages.getString("ObservationReports.Job.Monitor.ReportsForObservation") + closereqnum + " ...");
				String[] commandarr = new String[1];

				commandarr[0] = "CLOSEOBSREPORTS" + " " + closereqcookie;
    
				logstr = "runCloseObsReports:  Running " + commandarr[0] + " for reqnum " + closereqnum + ", cookie " + closereqcookie;
				System.out.println("ObservationReports - " + logstr);
		    	CorePlugin.getDefault().log.debug(logstr);

		    	// Sent through the configured data source, and the reply is checked in two stages
		    	// below.
		    	CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
				
				//Check the server response
				if (CorePlugin.getDefault().session.getReturnCode() < 1000 && CorePlugin.getDefault().session.getReturnCode() != 0) {
					logstr = "runCloseObsReports:  error RC - " + CorePlugin.getDefault().session.getReturnCode();
					System.out.println("ObservationReports - " + logstr);
			    	CorePlugin.getDefault().log.error(logstr);
					return;
				}
				CorePlugin.getDefault().session.checkResponse();
				if (CorePlugin.getDefault().session.getReturnCode() != 0) {
					logstr = "runCloseObsReports:  error RC - " + CorePlugin.getDefault().session.getReturnCode();
					System.out.println("ObservationReports - " + logstr);
			    	CorePlugin.getDefault().log.error(logstr);
					return;
				}

				// For a single request, the first successful close is enough and the remaining
				// tokens are not examined.
				if (reqnum.equals(closereqnum)) {
					return;
				}
			}
		}
		
		return;
		
	}
	
	/**
	 * Writes the list as one line to "<dsnstype>.txt" under the request's locale folder. ["A.B",
	 * "C.D"] prints as "[A.B, C.D]" and is stored as "A.B, C.D". An unknown type or an empty list
	 * writes an empty file, replacing any earlier content.
	 */
	public void persistDsns(String dsnstype) {
		
		String dsnsFName = "";
    	String dsns = "";
		Writer outDsns = null;

		try {
			dsnsFName = CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + 
					CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator +
					CorePlugin.getDefault().activeStc + File.separator + obs.reqnum + 
					File.separator + Platform.getNL() + File.separator + dsnstype + ".txt";

	    	File dsnsFile = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + dsnsFName);
	    	dsnsFile.getParentFile().mkdirs();
			// UTF-8 is always supported by the Java platform, so the UnsupportedEncodingException
			// branch below is not reached.
			outDsns = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dsnsFile),"UTF-8"));
			
			if (dsnstype.equalsIgnoreCase("multiaddrdsns") && multiaddrdsns.size() > 0) {
				dsns = multiaddrdsns.toString();
			}
			else if (dsnstype.equalsIgnoreCase("variancedsns") && variancedsns.size() > 0) {
				dsns = variancedsns.toString();
			}
			
	    	if (dsns.length() > 0) {
	    		dsns = dsns.replace("[", "");
	    		dsns = dsns.replace("]", "");
	    	}

	    	outDsns.write(dsns);
	    	outDsns.flush(); outDsns.close();
	    	dsnsFile = null;

		} catch (UnsupportedEncodingException e) {
			
		} catch (IOException e) {
			String logstr = "persistDsns: Exception persisting Dsns " + dsnsFName + ". " + e; 
			System.out.println("ObservationReports " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		} finally {
			if (outDsns != null) {
				try {
					outDsns.close();
				} catch (IOException e) {
				}
			}
		}

	}
	
	/**
	 * Reads only the first line of the dsns file and splits it on commas. A missing or empty file
	 * produces an empty list, which still replaces the matching field.
	 */
	public String getDsns(String cookie, String sreqnum, String dsnstype, IProgressMonitor monitor) {
		
		List<String> dsnslist = new ArrayList<String>();

		String dsns = "";
    	String dsnsFName = CorePlugin.getDefault().productextension.getReportsFolder() + File.separator + 
				CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator +
				CorePlugin.getDefault().activeStc + File.separator + obs.reqnum + 
				File.separator + Platform.getNL() + File.separator + dsnstype + ".txt";
    	File dsnsFile = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + dsnsFName);
    	if (dsnsFile.exists()) {
         BufferedReader rddsns = null;
		 try {
				rddsns = new BufferedReader(new InputStreamReader(new FileInputStream(dsnsFile.getAbsolutePath()),"UTF-8"));
				dsns = rddsns.readLine();
				if (dsns != null && dsns.length() > 0) {
					String[] dsnsarr = dsns.split(",");
					for (int i = 0; i < dsnsarr.length; i++)
					{
						dsnslist.add(dsnsarr[i]);
					}
				}
				
				rddsns.close();
				dsnsFile = null;

			} catch (IOException e) {
				String logstr = "getDsns: Exception reading Dsns " + dsnsFName + ". " + e; 
				System.out.println("ObservationReports " + logstr);
				CorePlugin.getDefault().log.error(logstr);
			} finally {
				if (rddsns != null) {
					try {
						rddsns.close();
					} catch (IOException e) {
					}
				}
			}	
		
    	}

		//Handle any open cookie and return a default cookie
	    if (!cookie.equals(cookieDefault)) {
    	   	  runCloseObsReports(sreqnum, monitor);	//close reports opened with cookie
  	    	  cookie = cookieDefault;
	    }

	    // For any other dsnstype, the list just read is discarded and neither field changes.
	    if (dsnstype.equalsIgnoreCase("multiaddrdsns")) {
			multiaddrdsns = dsnslist;
	    }
    	else if (dsnstype.equalsIgnoreCase("variancedsns")) {
			variancedsns = dsnslist;
    	}
	    
		return cookie;
	} 	

	/**
	 * Opens saveReportFname of the last downloaded entry in an external viewer on a separate user
	 * job.
	 */
	public void runLaunchProgram() {
	    Job job = new Job(Messages.getString("ObservationReports.Job.Title.OpenFile")) {
	      public IStatus run(IProgressMonitor monitor) {
	    	    System.out.println("Launching default file viewer");
			   	monitor.beginTask(Messages.getString("ObservationReports.Job.Monitor.OpenFile"), 100);

			   	monitor.subTask(Messages.getString("ObservationReports.Job.Monitor.OpenFile"));

 			    try {
	    	    	// With no dot, lastIndexOf gives -1, so the whole lowercased name is used. An
	    	    	// extension containing "htm", such as "html", opens in the external browser;
	    	    	// anything else uses the system file association. Errors are ignored and the
	    	    	// job still returns OK.
	    	    	String launchext = saveReportFname.substring(saveReportFname.lastIndexOf(".")+1, saveReportFname.length()).toLowerCase();   	    
	    	    	if (launchext.contains("htm")) {
	    	        	File launchFile = new File(saveReportFname);
	    			    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(launchFile.toURI().toURL());
	    	    	}
	    	    	else {
	    	    		Program.launch(saveReportFname);
	    	    	}	        
	    		} catch (Exception e) {
				}

			    monitor.done();
		        return Status.OK_STATUS;
		      }
		    };
		    
		    job.addJobChangeListener(new JobChangeAdapter() {
		  		public void done(IJobChangeEvent event) {
		    	}
		    }
		    );		    
		    job.setUser(true);
		    job.schedule();
	}
	
	/**
	 * Builds cards outside the download loop with an empty report id and offset and the current
	 * cookie, so obs must already be set. The selected reports are replaced only when the given
	 * list is non-empty; otherwise ccards keeps its earlier selection.
	 */
	public void buildControlCards(List<ReportsModel> selreports) {
		
	    String rptid = "";
	    String detailoffset = "";
	    ccards.obs = obs;
	    ccards.obsReqnum = obs.reqnum;
	    ccards.obsDsname = obs.dsname;
	    ccards.lcmdopt = lcmdopt;
	    ccards.rptformat = rptformat;
	    ccards.multiaddrdsns = multiaddrdsns;
	    ccards.variancedsns = variancedsns;
	    ccards.wasServantSampling = obs.wasServantSampling;
	    ccards.wasServantObsDsname = obs.wasServantObsDsname;
	    ccards.importedObservation = obs.importedObservation;
    	if (selreports.size() > 0) ccards.selreports = selreports;
	    ccards.buildControlCards(rptid, detailoffset, cookie);

	}

}
