/*
 * Connects the plugin to a remote host session held on CorePlugin, checks that the host's
 * compatible GUI level is supported, signs on, then loads the data models in a background job and
 * keeps the link alive with a self-rescheduling ping job. connectZos chooses a connection and
 * shows the logon dialog when remote, or loads models directly when local. A remote logon runs
 * lanvovikConnect to start the session and then logonZos for the HANDSHAKE, START and SIGNON
 * exchange. Failures are copied into connrc, connrsn and errmsg by setConnectError. Shared state
 * lives on CorePlugin.getDefault(): the session, the dataSource preference and the jobKeepAlive
 * reference.
 */
package com.lanvovik.core.connection;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.UpdatesAvailableDialog;
import com.lanvovik.core.dialogs.connection.ConnectionDialog;
import com.lanvovik.core.dialogs.connection.LogonDialog;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.internal.ZosSession;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ZosConnect {

	/**
	 * Supplies the yyyymmddhhmmss formatter used to timestamp log lines.
	 */
	Constants constants = new Constants();
	Utilities utilities = new Utilities();
	
	/**
	 * Set by pingZos from the PING return code and read by the keep-alive job through
	 * getConnectRc; a nonzero value ends the ping loop.
	 */
	public Integer connectrc = 0;
	public String localReason = "";

	public String shostAddress = "";		// host address
	/**
	 * Parsed with Integer in lanvovikConnect, so it must hold a plain number; an empty or
	 * non-numeric value throws NumberFormatException there.
	 */
	public String scpuPort = "";			// cpu port number
	/**
	 * Sent as the last comma-separated field of the START command, which is why the START log line
	 * is cut at the last comma.
	 */
	public String decodedPsw = "";          // Userid password

	/**
	 * Copied into session.sslOn before the session is started.
	 */
	public boolean sslConnect = false;		// Flag to indicate an SSL connection
	public String sslTrustStore = "";		// SSL  trust store name
	public String sslTrustStorePsw = "";	// SSL  trust store file password
	public String sslProtocol = "";			// SSL  protocol 
	public String sslCipher = "";			// SSL cipher 
	
	/**
	 * Filled by setCompatGui; setConnectError reads the version as three 3-character parts and the
	 * build as its first 5 characters.
	 */
	public String compatgui_version     = "";
	public String compatgui_build       = "";
	
	/**
	 * The zOS_ strings hold each version and build joined by a dot, and they are compared as text
	 * against the plugin level.
	 */
	String dlgui_version   = "";
	String dlgui_fixpack   = "";
	String zOS_dlgui       = "";
	String zOS_compatgui   = "";
	String dlgui           = "";
	
    /**
     * Reset at the start of lanvovikConnect and logonZos and filled only by setConnectError, so
     * after a failed step they describe that step.
     */
    public int    connrc   =  0;            // return code of command being run
    public String connrsn  = "";            // reason
    public String errmsg   = "";
    
    /**
     * Assigned only by chkUpdatesAvailable; connectZos declares its own local shell.
     */
    Shell shell=null;
    
// PingZos - Checks connection is still available

	public void pingZos(IProgressMonitor monitor) {
		// Cleared first so that a failure from an earlier ping does not end the current run.
		connectrc =0;

		// -- Ping host to see if still alive
		monitor.subTask(Messages.getString("ZosConnect.Job.SubTask.Ping"));
			CorePlugin.getDefault().session.doCmdResp("PING", 
					CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
			connectrc=CorePlugin.getDefault().session.getDoCmdRespRc();
			// A positive code forces the session cancel here, before the keep-alive job reads
			// connectrc.
			if (connectrc > 0  ) {
				CorePlugin.getDefault().connectionextension.forceCancelZos();
				monitor.worked(20);
			}
		}

	public void connectZos() {
		
		// -- connect to remote or local
		
		if (CorePlugin.getDefault().session==null) {
			CorePlugin.getDefault().session = new ZosSession();
		}
		// "remote" compares as 0 and "local" as negative, because 'l' sorts before 'r'. Any value
		// that sorts at or after "remote" also takes the remote path.
		if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0) {		
		connectZos(CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId"));
	    }
		else {
			loadModelsJob();
		}

}

	/**
	 * A JFace dialog's open returns 0 for OK and 1 for Cancel. An empty id first shows
	 * ConnectionDialog to pick one. The logon dialog is shown only if that choice was confirmed or
	 * was not needed.
	 */
	public void connectZos(String connectionid) {

		int logonrc = 0;
		// The dialogs need the active workbench window's shell, so this runs on the UI thread.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		if (connectionid.length()<=0) {
			ConnectionDialog ncd = new ConnectionDialog(shell.getShell(),connectionid);
			logonrc = ncd.open();
			if (logonrc==0) {
			connectionid=ncd.connectionid;
			}
			ncd=null;
		}
		// When connectionid was already set, logonrc is still 0 here and the logon dialog opens
		// directly.
		if (logonrc==0) {
			LogonDialog dialog = new LogonDialog(shell.getShell(),connectionid);
			logonrc = dialog.open();
			if (logonrc==0) {
				loadModelsJob();
            } else if (logonrc == 1 && CorePlugin.getDefault().getPreferenceStore().
            getString("dataSource").compareToIgnoreCase("remote")>=0) {
            	// -- logon dialog cancelled while remote, so set to local and reload
            	CorePlugin.getDefault().connectionextension.forceCancelZos();	
                // The order matters: the remote session is cancelled and the keep-alive job
                // stopped before dataSource becomes local, so the model reload reads local data.
                setConnectLocal();
                loadModelsJob();
			}
			dialog=null;
		}
	}


	/**
	 * Opens the transport session only. dataSource is set to remote before the start is attempted,
	 * and on failure the error fields are filled for the caller to read.
	 */
	public void lanvovikConnect() {
		connrc = 0;
		connrsn = "";
		errmsg = "";
		
		CorePlugin.getDefault().getPreferenceStore().setValue("dataSource","remote"); 

		logMessage('D', "**********");
		logMessage('D',"logonZos:  Logging on to z/os started " +
				constants.yyyymmddhhmmss.format(new Date()));

		if (CorePlugin.getDefault().session==null) {
			CorePlugin.getDefault().session = new ZosSession();
		}

		// For example, "8080" gives 8080.
		int iPortNum = new Integer(scpuPort).intValue();
		
		// SSL settings are cleared on every connect, so only the sslConnect flag carries into the
		// session.
		sslTrustStore = "";
		sslTrustStorePsw = "";
		sslProtocol = "";
		sslCipher = "";
		
		logMessage('D',"logonZos:  SSL Connection: " + sslConnect);
		CorePlugin.getDefault().session.sslOn = sslConnect;
		
		logMessage('D',"logonZos:  Start  Session, " + shostAddress + ", " + iPortNum);
		int rc = CorePlugin.getDefault().session.startSession(shostAddress, iPortNum);
		CorePlugin.getDefault().session.checkResponse();
		
		// startSession's own result is replaced by the session return code after checkResponse,
		// and only that code decides success.
		rc = CorePlugin.getDefault().session.getReturnCode();
		if (rc != 0) {
			setConnectError();
			return;
		}
	}


	/**
	 * logonZos - use userid/password
	 * 
	 * This method performs the following steps:
	 * (1) A "HANDSHAKE" message is sent with the plugin GUI version and fixpack,
	 *     then the z/OS COMPATGUI level is checked.
	 * (2) A "START ---" message is sent to the GUI subtask ( returnCode/Reason values (if any)).
	 * (3) A "SIGNON" message is sent to the GUI subtask.
	 */
	
	public void logonZos() {
		
		// -- Start z/OS Session

		connrc = 0;
		// The session is used without a null check, so it must already exist, as lanvovikConnect
		// or connectZos create it.
		connrsn = "";
		errmsg = "";

		int rc = 0;
		
		CorePlugin.getDefault().getPreferenceStore().setValue("dataSource","remote");
		CorePlugin.getDefault().firstTake = 1;
		
		// The address and port are copied to the plugin before the exchange starts, so they are
		// set even if a later step fails.
		CorePlugin.getDefault().connaddr = shostAddress;
		CorePlugin.getDefault().connport = scpuPort;

		logMessage('I', "logonZos:  Sending z/OS Listener version: " + CorePlugin.getDefault().formatted_GUI_version + "," + CorePlugin.getDefault().formatted_GUI_fixpack);

		String command = "HANDSHAKE" + " " + CorePlugin.getDefault().formatted_GUI_version + "," + CorePlugin.getDefault().formatted_GUI_fixpack;
		logMessage('D', "logonZos:  Running SENDHANDSHAKE: " + command);
			// Only codes above 1000 stop the logon here; lower codes go on to the compatibility
			// check.
			rc = CorePlugin.getDefault().session.sendSystemMessage(command, 'A');
		CorePlugin.getDefault().session.checkResponse();
		
		// -- don't start session in error
		if (rc > 1000) {
			setConnectError();
			return;
		}
		
		// Also reloads the request size settings from the version extension, whatever the version
		// outcome.
		chkCOMPATGUI();

		CorePlugin.getDefault().session.checkResponse();
		rc = CorePlugin.getDefault().session.getReturnCode();
		if (rc != 0) {
			setConnectError();
			return;

		}
		// -- start of gui subtask -- 
		command = "START 0001,WS_FE_ServerSubTask" + ","
		+ CorePlugin.getDefault().tsoid + "," + decodedPsw;
		
		// -- password is the last field, never print it
		System.out.println("Running "+ command.substring(0, command.lastIndexOf(",")));
		
		// For "START 0001,WS_FE_ServerSubTask,USER1,secret" this logs "START
		// 0001,WS_FE_ServerSubTask,USER1".
		logMessage('D', "logonZos:  Running START: " + command.substring(0, command.lastIndexOf(",")));
		rc = CorePlugin.getDefault().session.sendSystemMessage(command, 'E');  
		
		// 1006 is tested on the send result before checkResponse, so the error is recorded from
		// the session state as it stands.
		if (rc == 1006) {
			// -- host cannot start another subtask
			setConnectError();
			return;
		}
		
		CorePlugin.getDefault().session.checkResponse();
		rc = CorePlugin.getDefault().session.getReturnCode();
		
		if (rc != 0) {
			setConnectError();
			return;
		}
		
		// -- signon to start Finite State Machine
		command = "SIGNON" + " " + CorePlugin.getDefault().tsoid;
		logMessage('D', "logonZos:  Running SIGNON: " + command);
		// dataSource was set to remote at the start of this method, so SIGNON goes to the host.
		CorePlugin.getDefault().session.doCmdResp(command, CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));  // -- FSM
		CorePlugin.getDefault().session.checkResponse();
		rc = CorePlugin.getDefault().session.getReturnCode();
		// Only positive codes fail this step.
		if (rc > 0) {
			setConnectError();
			return;
		}
		
		System.out.println("logging on to z/os completed");
		// -- save connection details
		CorePlugin.getDefault().getPreferenceStore().setValue("hostAddress",shostAddress);
		CorePlugin.getDefault().getPreferenceStore().setValue("cpuPortPreference",scpuPort);
		CorePlugin.getDefault().getPreferenceStore().setValue("credentialUid",CorePlugin.getDefault().tsoid);
		
		
		CorePlugin.getDefault().activeStc = "";       // -- No STC until user selects one

	}

	/**
	 * Reads the session return code and reason into the public fields. When chkCOMPATGUI has
	 * marked the session with 1008, it fills the #version and #productname placeholders in the
	 * reason.
	 */
	private void setConnectError() {

		connrc = CorePlugin.getDefault().session.getReturnCode();
		connrsn = CorePlugin.getDefault().session.getReason();
		
		String message = CorePlugin.getDefault().session.getReason();
		
		if (CorePlugin.getDefault().session.doCmdResp_rc == 1008) {

			// -- format release details
            String version = stripChar(compatgui_version.substring(0,3), '0');
            // compatgui_version must have at least 9 characters and compatgui_build at least 5, or
            // substring throws.
            String release = stripChar(compatgui_version.substring(3, 6), '0');
            String modlevel = stripChar(compatgui_version.substring(6, 9), '0');
            String fixpack = stripChar(compatgui_build.substring(0, 5), '0');
			String formatted_version = String.format("%s.%s.%s.%s", version,release,modlevel,fixpack);
			
			// -- replace meta fields
			message = message.replaceAll("#version", formatted_version);
			message = message.replaceAll("#productname", CorePlugin.getDefault().productextension.getProductName());
			
		}
		logMessage('E',"connect:  error RC " + connrc + " - " + message);
		
		errmsg = message;
	}

	
	/**
	 * The host level is compared with the plugin level as text, not as numbers. Equal or lower
	 * host levels pass, while a higher level marks the session with 1008 for setConnectError. Text
	 * order matches numeric order only for fixed-width zero-padded fields: "001002003.00004" sorts
	 * before "001002003.00010".
	 */
	public void chkCOMPATGUI() {

//	  -- compare z/os compat gui with plugin version/fixpack
//	  -- if z/os compat gui is <= plugin version/fixpack ... ok
//	  -- if z/os compat gui is >  plugin version/fixpack ... error 1008
	
	try {
		setCompatGui();
		     
		if (zOS_compatgui.compareToIgnoreCase(CorePlugin.getDefault().formatted_GUI_versionfixpack)==0 ) {
			logMessage('D', "chkCOMPATGUI:  zOS COMPATGUI ("+zOS_compatgui+") = PLUGIN_GUI ("+CorePlugin.getDefault().formatted_GUI_versionfixpack+")  :  versions match");
		} else if (zOS_compatgui.compareToIgnoreCase(CorePlugin.getDefault().formatted_GUI_versionfixpack)<0 ) {
			// -- compatible release, only the log level differs with the DLGUI level
			if (zOS_dlgui.compareToIgnoreCase(CorePlugin.getDefault().formatted_GUI_versionfixpack)<0) {
			logMessage('I', "chkCOMPATGUI:  zOS COMPATGUI (" + zOS_compatgui + ") AND DLGUI (" +
					zOS_dlgui + ") < PLUGIN_GUI (" + CorePlugin.getDefault().formatted_GUI_versionfixpack + 
					") :  PLUGIN_GUI is newer version than z/OS.");
			} else {
			logMessage('D', "chkCOMPATGUI:  zOS COMPATGUI (" + zOS_compatgui + ") < PLUGIN_GUI (" +
						CorePlugin.getDefault().formatted_GUI_versionfixpack + ") :  COMPATGUI is older version ... " +
								"compatible release, download is not required");
			}
	    } else {

			// This flag is what setConnectError tests to format the unsupported-release message.
			CorePlugin.getDefault().session.doCmdResp_rc = 1008;
	    	// -- compat release too far ...  must download a supported release
			logMessage('E', "chkCOMPATGUI:  zOS COMPATGUI (" + zOS_compatgui + ") > PLUGIN_GUI (" +
		                   CorePlugin.getDefault().formatted_GUI_versionfixpack + ") :  1008 - COMPATGUI is newer version ... ERROR, unsupported "+
					"Release, download new product"); 	
	    }  	
	 	    	
	} catch (Exception e) {}

		// These lines sit outside the try, so they run even when the comparison throws.
		CorePlugin.getDefault().constants.reqdefault    = CorePlugin.getDefault().versionextension.getReqDefaultSize();
		CorePlugin.getDefault().constants.reqdecfmt     = new DecimalFormat (CorePlugin.getDefault().versionextension.getReqDecFmt());
		CorePlugin.getDefault().constants.reqbytebufsize = CorePlugin.getDefault().versionextension.getReqByteBufSize();

	}
	
	// -- extract version/build from compatgui and dlgui
	
	private void setCompatGui() {
		try {
			// Drops the first and last characters of COMPATGUI, splits the rest at commas and uses
			// the first two tokens. A missing token throws into the empty catch, which also skips
			// the DLGUI parse and leaves the remaining fields with their earlier values.
			String compatgui = CorePlugin.getDefault().session.COMPATGUI.substring(1,CorePlugin.getDefault().session.COMPATGUI.length()-1);
			StringTokenizer st = new StringTokenizer(compatgui,",");
			compatgui_version = st.nextToken();
			compatgui_build  = st.nextToken();
			zOS_compatgui = new StringBuilder().append(compatgui_version).append(".").append(compatgui_build).toString();
			
			// DLGUI is parsed the same way into the download version and fixpack.
			dlgui = CorePlugin.getDefault().session.DLGUI.substring(1,CorePlugin.getDefault().session.DLGUI.length()-1);
			st = new StringTokenizer(dlgui,",");
			dlgui_version = st.nextToken();
			dlgui_fixpack  = st.nextToken();
			zOS_dlgui = new StringBuilder().append(dlgui_version).append(".").append(dlgui_fixpack).toString();
	} catch (Exception e) {}
}

	/**
	 * Prompts only when auto updates are on, the host's DLGUI level sorts above the plugin level,
	 * and it differs from the level saved in the dlGui preference; this method does not write that
	 * preference itself.
	 */
	public void chkUpdatesAvailable() {
		setCompatGui();
		
		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("autoUpdates")) return;
		
		if (zOS_dlgui.compareToIgnoreCase(CorePlugin.getDefault().formatted_GUI_versionfixpack)>0) {
		logMessage('D', "checkUpdatesAvailable:  DLGUI (" + zOS_dlgui + ") > PLUGIN_GUI (" +
				CorePlugin.getDefault().formatted_GUI_versionfixpack + ") :  DLGUI is newer version ..."+ 
		" INFO, updates available.");

		
		// -- Check preference for what dlgui available has been reported
		if (zOS_dlgui.compareToIgnoreCase(CorePlugin.getDefault().getPreferenceStore().getString("dlGui"))==0) return;

		// -- prompt for download of client updates       
		shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();	
		// The dialog receives the raw DLGUI version and fixpack tokens.
		UpdatesAvailableDialog dialog = new UpdatesAvailableDialog(shell.getShell(), dlgui_version,dlgui_fixpack );
		dialog.open();
		}
	}
	
// -- creates job to keep-alive-ping host connection

	public void runKeepAlive() {
		
		// Any running keep-alive job is cancelled first, so jobKeepAlive holds at most one job.
		cancelKeepAlive();
		// Each run pings once. On success the job reschedules itself. On failure it reports the
		// lost connection on the UI thread, clears jobKeepAlive and stops.
		CorePlugin.getDefault().jobKeepAlive = new Job(Messages.getString("ZosConnect.Job.Title.KeepAlivePing")) {

			@Override
			public IStatus run(IProgressMonitor monitor) {
			
				String logstr =  "runKeepAlive:  " + constants.yyyymmddhhmmss.format(new Date()) + " " + getName();
				System.out.println("ZosConnect - " + logstr);
				CorePlugin.getDefault().log.debug(logstr);

				// A local dataSource returns CANCEL without clearing jobKeepAlive; that reference
				// stays set until cancelKeepAlive clears it.
				if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")<0) {
					// not needed for local connection
					return Status.CANCEL_STATUS;
				} else {
				monitor.beginTask(Messages.getString("ZosConnect.Job.Task.Ping"),100);	
				pingZos(monitor);
				
				if  (getConnectRc()!=0 ) {
				// The job runs off the UI thread, so the dialog is posted with asyncExec;
				// showMessage needs Display.getCurrent.
				Display.getDefault().asyncExec(new Runnable() {
		   	                public void run() {
		   	                	showMessage(Messages.getString("ZosConnect.MessageDialog.infoTitle.Zos")+
		   	                			 CorePlugin.getDefault().productextension.getProductName()+
		   	                			 Messages.getString("ZosConnect.MessageDialog.infoMessage.ConnectionLost"),
		   	                			 Messages.getString("ZosConnect.MessageDialog.infoMessage.RemoteConnectionLost")+
		   	                			 Messages.getString("ZosConnect.MessageDialog.infoMessage.ReConnect"), "info");
		   	                	}	
				  });	
				
		     	// Returning CANCEL ends the reschedule loop. pingZos has already forced the
		     	// session cancel. The reference is released, so the next logon starts a new job.
		     	CorePlugin.getDefault().jobKeepAlive=null;
		     	return Status.CANCEL_STATUS;
				} else {
		     	// -- set timer
				monitor.done();
				// Seconds to milliseconds: a keepAliveSecs of 60 schedules the next ping in 60000
				// ms.
				int keepAlive = CorePlugin.getDefault().session.keepAliveSecs*1000;
		        // cancelKeepAlive cancels the running job's monitor, which stops the reschedule
		        // here.
		        if (!monitor.isCanceled()) schedule(keepAlive); 
		       
		        return Status.OK_STATUS;
				}
				}
			}
		};
		
		
		// -- add a listener to log when the keep alive job ends without OK status
		//
		CorePlugin.getDefault().jobKeepAlive.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
			// Fires when each run ends but logs only non-OK results, which covers both the local
			// exit and the lost-connection exit.
			if(!event.getResult().isOK()) {
				String logstr =  "runKeepAlive:  " + constants.yyyymmddhhmmss.format(new Date()) + " Local Connection -  Keep Alive Ping Cancelled."; 
				System.out.println("ZosConnect - " + logstr);
				CorePlugin.getDefault().log.debug(logstr);
			}	
		}});			
		
		// The workspace root rule keeps this job from running at the same time as the
		// model-loading job, which uses the same rule.
		CorePlugin.getDefault().jobKeepAlive.setRule(ResourcesPlugin.getWorkspace().getRoot());
		CorePlugin.getDefault().jobKeepAlive.schedule();
	}
	
	// ------------------------------------------------------------------
	// -- cancel keep alive job
	// ------------------------------------------------------------------
	
	private void  cancelKeepAlive() {
		// The reference is cleared as well as the job cancelled, so loadModelsJob's null check can
		// start a new keep-alive.
		if (CorePlugin.getDefault().jobKeepAlive != null) {
			CorePlugin.getDefault().jobKeepAlive.cancel();
			CorePlugin.getDefault().jobKeepAlive=null;	
		    String logstr =  "cancelKeepAlive:  Cancelling KeepAlive Job"; 
		    System.out.println("ZosConnect - " + logstr);	
		}
	}

	
	// ---------------------------------------------------------------
	// -- Disconnect, set connection to local and enable local connection
	// -- preference logic
	// ---------------------------------------------------------------
	
	public void setConnectLocal() {
		// Stopping the ping first keeps it from running against a session marked local.
		cancelKeepAlive();
		CorePlugin.getDefault().getPreferenceStore().setValue("dataSource","local");
		CorePlugin.getDefault().getPreferenceStore().setValue("coreConnected",false);
	}

	// ---- Show Messages at main UI window ----

	private void showMessage(String title, String message, String msgtype) {

		// Display.getCurrent is null off the UI thread, so every caller must run this on it. Any
		// type other than error or warning shows an information dialog.
		if (msgtype.equalsIgnoreCase("error")){
			PlatformUI.getWorkbench().getDisplay();
			MessageDialog.openError(Display.getCurrent().getActiveShell(),
					title,message);
		} else if (msgtype.equalsIgnoreCase("warning")){
			PlatformUI.getWorkbench().getDisplay();
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
					title,message);
		} else {
			PlatformUI.getWorkbench().getDisplay();
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
					title,message);
		}	
	}

	// -- return connect rc 
	public Integer getConnectRc() {
		return connectrc;
	}

	// -- log messages
	private void logMessage(char loglevel, String logstr) {
		// 'E', 'I' and 'W' map to their log levels; every other code, including 'D', logs at
		// debug.
		System.out.println("ZosConnect - " + logstr);
        switch(loglevel) 
        {
        case 'E': 
            CorePlugin.getDefault().log.error(logstr);
            break;
        case 'I':
            CorePlugin.getDefault().log.info(logstr);
            break;
        case 'W': 
        	CorePlugin.getDefault().log.warn(logstr);
            break;
        default:
        	CorePlugin.getDefault().log.debug(logstr);
        }    
	}
	
    /**
     * Strips only leading copies of stripchar and keeps at least one character: "001" gives "1",
     * "000" gives "0", "100" is unchanged, and an empty string is returned as it is.
     */
    public String stripChar (String val, char stripchar) {
    	String strippedval="";
    	if (val.indexOf(stripchar)<0) { return val; }
    	for (int i=0; i<val.length(); i++) {
    		if (val.charAt(i)!=stripchar) {
    			strippedval = val.substring(i,val.length());
    			break;
    		}
    	}
    	if (strippedval.length()<=0) {
    		strippedval = val.substring(val.length()-1);
    	}
    	return strippedval;
    }
   
// -- check connectionid matches an already connected      

    public String getAHostById(String connectionid) {
   	
    	// Linear, case-sensitive scan of connectedHosts; it returns the stored id on a match,
    	// otherwise null.
    	for (Iterator hosts = CorePlugin.getDefault().connectedHosts.iterator(); hosts.hasNext();) {
			String hostID=(String)hosts.next();
			
				if(hostID.equals(connectionid)) {
				return hostID;
				}
	    }
    	return null;
    }
    
// -- Load models after connection established and stcs selected

    public int loadModelsJob() {
    	
    	
        // This local value shadows the field and is never changed, so the method always returns 0;
        // the outcome is handled in the job listener.
        int connectrc=0;
		
		// Loads host properties, the STC list, STC properties and observations in that order,
		// stopping with CANCEL at the first nonzero session return code. Each completed stage adds
		// 10 of the 100 progress units.
		final Job job2 = new Job("Loading Models") {

			@Override
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Begin Loading Models", 100);
				monitor.subTask("Load System Properties Model");
				System.out.println("Load System Properties Model");  
				CorePlugin.getDefault().getHostProperties(monitor);
				if (CorePlugin.getDefault().session.getReturnCode() != 0) {
					return Status.CANCEL_STATUS ;
				}
				monitor.worked(10);

				monitor.subTask("Load STC Model");
				System.out.println("Load STC Model");  
				CorePlugin.getDefault().getStcModel(monitor);
				if (CorePlugin.getDefault().session.getReturnCode() != 0) {
					return Status.CANCEL_STATUS ;
				}
				monitor.worked(10);
				monitor.subTask("Load STC Properties Model");
				System.out.println("Load STC Properties Model");  
				CorePlugin.getDefault().getStcProperties(monitor);
				if (CorePlugin.getDefault().session.getReturnCode() != 0) {
					return Status.CANCEL_STATUS ;
				}
				monitor.worked(10);
				monitor.subTask("Load Observations List Model");
				System.out.println("Load ObservationsList Model");  
				CorePlugin.getDefault().getObservationsModel(monitor);
				if (CorePlugin.getDefault().session.getReturnCode() != 0) {
					return Status.CANCEL_STATUS ;
				}
				System.out.println("Load ObservationsList Model Complete");  
				monitor.worked(10);

				return Status.OK_STATUS;
			}

			
		};
				
		job2.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Job completed successfully");
				else
					System.out.println("Job cancelled");
				Display.getDefault().asyncExec(new Runnable() {
	   	                public void run() {
	   	                
				// The keep-alive starts only after a clean remote load with a positive interval
				// and no keep-alive job already held.
				if (((CorePlugin.getDefault().session.getReturnCode()==0)&
			    		  (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0)&
						  (CorePlugin.getDefault().session.keepAliveSecs>0)&
						  (CorePlugin.getDefault().jobKeepAlive==null))) {
					runKeepAlive();
				}  else if (CorePlugin.getDefault().session.getReturnCode()!=0)   {
					
					String errmsg =CorePlugin.getDefault().session.reason;
					// A doCmdResp error message, when present, replaces the session reason in the
					// dialog.
					if (CorePlugin.getDefault().session.getDoCmdRespErrmsg() != null) {
						errmsg=CorePlugin.getDefault().session.getDoCmdRespErrmsg();
					}
					
				showMessage(
		       			 Messages.getString("ZosConnect.MessageDialog.errorTitle.ZosConnection"),
		       			 Messages.getString("ZosConnect.MessageDialog.infoMessage.ConnectionFailed")+
		                 "  " + errmsg,
                         "error");
				
					// A remote failure with a code of 1000 or more also starts a disconnect after
					// the error dialog is closed.
					if (((CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote")>=0)&
						 (CorePlugin.getDefault().session.getReturnCode()>=1000))){
				// -- if remote and rc >= 1000 disconnect
					CorePlugin.getDefault().connectionextension.disconnectZosJob();
			
				}
			}
				// Set after every load, whether it succeeded or failed.
				CorePlugin.getDefault().getPreferenceStore().setValue("stcRefresh",true);
	   	                	
				}});
			}
	
		});
		
		job2.setRule(ResourcesPlugin.getWorkspace().getRoot());
		// Scheduling returns at once; the result reaches the UI only through the listener above.
		job2.schedule();
		return connectrc;
	}

}
