package com.lanvovik.core.connection;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.SelectStcDialog;
import com.lanvovik.core.dialogs.UpdatesAvailableDialog;
import com.lanvovik.core.dialogs.connection.LogonDialog;
import com.lanvovik.core.dialogs.connection.NewConnectionDialog;
import com.lanvovik.core.internal.ZosSession;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.models.StcModel;

import java.io.File;
import java.io.FileFilter;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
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

/**
 * Class that handles the APA connection processing
 *
 */
public class ApaConnect {
	
	/**
	 * Log4j
	 */
	private Logger log = Logger.getLogger(this.getClass());
	
	/** Constants class */
	Constants constants = new Constants();
	/** Utilities class */
	Utilities utilities = new Utilities();
	
	/** Connect return code */
	public Integer connectrc = 0;
	/** Connected to local only Reason */
	public String localReason = "";
	
	/** Host address to connect to on z/os */
	public String shostAddress = "";
	/** CPU Port to connect to on z/os */
	public String scpuPort = "";
	/** z/OS passkey */
	public String decodedPsw = "";
	
	/** z/OS SSL Connection Flag */
	public boolean sslConnect = false;
	/** z/OS SSL Truststore Path */
	public String sslTrustStore = "";
	/** z/OS SSL Truststore Password */
	public String sslTrustStorePsw = "";
	/** z/OS SSL Protocol */
	public String sslProtocol = "";
	/** z/OS SSL Cipher */
	public String sslCipher = "";
	
	/** z/OS Compatible GUI version */
	public String compatgui_version = "";
	/** z/OS Compatible GUI fixpack */
	public String compatgui_build = "";
	/** z/OS APA Downloadable GUI version */
	String dlgui_version = "";
	/** z/OS APA Downloadable GUI fixpack */
	String dlgui_fixpack = "";
	/** Display z/OS Downloadable GUI as a single field */
	String zOS_dlgui = "";
	/** Display z/OS Compatible GUI as a single field */
	String ZOS_compatgui = "";
	/** Display z/OS Compatible GUI as a single field */
	String zOS_compatgui = "";
	/** z/OS Downloadable GUI */
	String dlgui = "";
	
	/*
	 * API Connection error
	 */
	/** API Connection rc */
	public int connrc = 0;
	/** API Connection reason */
	public String connrsn = "";
	/** Error Message */
	public String errmsg = "";

	/** This shell */
	Shell shell = null;	
	
	/**
	 * Constructor
	 */
	public ApaConnect() {
		super();
	}
	
	
	/**
	 * Process request to ping the APA API 
	 * 
	 * @param monitor IProgressMonitor object
	 */
	public void pingApa (IProgressMonitor monitor) {
		connectrc = 0;
		
		/*
		 * Ping connection to the server=====================================================================================START
		 */
		monitor.subTask(Messages.getString("ApaConnect.Job.SubTask.Ping"));
		
		byte[] bRespBuffer = CorePlugin.getDefault().session.doCmdResp("PING",CorePlugin.getDefault().getPreferenceStore().getString("apaSource")); 
		ByteBuffer.wrap(bRespBuffer);
		
		connectrc = CorePlugin.getDefault().session.getDoCmdRespRc();
		
		// Any positive code ends the session. The keep-alive loop reads this code through
		// getConnectRc and stops on non-zero.
		if(connectrc > 0) {
			disconnectApa();
			monitor.worked(20);
		}
		/*
		 * Ping connection to the server======================================================================================END
		 */
	}
	
	
	/**
	 * Connect to APA
	 * 
	 */
	public void connectApa() {
		
		/*
		 * Get already established connection id
		 */
		if(CorePlugin.getDefault().getPreferenceStore().getString("apaSource").compareToIgnoreCase("remote") >= 0) {
			// Source values that sort at or after "remote", ignoring case, count as remote.
			// "local" and "" sort before it and take the local path. The stored id may be empty,
			// which opens the new-connection dialog.
			connectApa(CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId"));
		} else {
			downloadApaDataJob();
		}
	}
	
	/**
	 * Open connection and logon dialog
	 * 
	 * @param connectionid user's connection Id
	 */
	public void connectApa(String connectionid) {
		
		int logonrc = 0;

		/*
		 * Open this connection================================================================================================START
		 */
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		/*
		 * Display a dialog with connections available======================================================================START
		 */
		if(logonrc == 0 && connectionid.length() <= 0) {
			// Shown only when no connection id was given. A return of 0 is OK, and the chosen id
			// is used for the logon.
			NewConnectionDialog ncd = new NewConnectionDialog(shell.getShell());
			logonrc = ncd.open();		  
			if(logonrc == 0) connectionid  = ncd.connectionid;
			ncd = null;
		}
		/*
		 * Display a dialog with connections available==========================================================================END
		 */

		/*
		 * Display a logon dialog===========================================================================================START
		 */
		if(logonrc == 0) {
			LogonDialog dialog = new LogonDialog(shell.getShell(),connectionid);
			logonrc = dialog.open();		  
			
		    // 0 is OK. The download job runs asynchronously and this method returns at once.
		    if (logonrc == 0) {
		    	downloadApaDataJob();
		    }
		    /*
		     * Cancel
		     */
			else {
		    	// 1 is the dialog's Cancel code. With a remote source, cancel outstanding
		    	// requests, switch to local and load the local data. forceApa only schedules a
		    	// job, so it may still be running when the download job starts.
		    	if(logonrc == 1 && CorePlugin.getDefault().getPreferenceStore().getString("apaSource").compareToIgnoreCase("remote") >= 0) {
		    		forceApa();
		    		setConnectLocal();
		    		downloadApaDataJob();
		    	}
			}
			dialog = null;
		}
		/*
		 * Display a logon dialog===============================================================================================END
		 */
		/*
		 * Open this connection====================================================================================================END
		 */
	}
	
	
	/** 
	 * Logon to z/OS
	 */
	public void logonApa() {

		connrc = 0;
		connrsn = "";
		errmsg = "";
		
		/*
		 * Default source to remote
		 */
		CorePlugin.getDefault().getPreferenceStore().setValue("apaSource", "remote");
		
		/*
		 * Logon to z/OS======================================================================================START
		 */
		/*
		 * Log Logon Started
		 */		
		logMessage('D', "**********");
		logMessage('D',"logonApa:  Logging on to z/os started " + constants.yyyymmddhhmmss.format(new Date()));

		/*
		 * Start APA session
		 */
		if(CorePlugin.getDefault().session == null) CorePlugin.getDefault().session = new ZosSession();

    	/*
    	 * CPU port
    	 */		
		int iPortNum = new Integer(scpuPort).intValue();
					
		/*
		 * SSL
		 * Set variables in APA session
		 */
		logMessage('D',"logonApa:  SSL Connection: " + sslConnect);
		if(sslTrustStore.length() > 0) {
			logMessage('D',"logonApa:  SSL Truststore:   " + sslTrustStore);
		} else {
			logMessage('D',"logonApa:  SSL Truststore (Defined outside of plugin): " + System.getProperty("javax.net.ssl.trustStore"));			
		}
		/* Log only - hide passkey */
		logMessage('D',"logonApa:  SSL Passkey:    " + (sslTrustStorePsw != null && sslTrustStorePsw.length() > 0 ? "********" : ""));
		logMessage('D',"logonApa:  SSL Protocol:   " + sslProtocol);
		logMessage('D',"logonApa:  SSL Cipher:     " + sslCipher);

		CorePlugin.getDefault().session.sslOn = sslConnect;
			    	
		logMessage('D',"logonApa:  Start APA Session, " + shostAddress + ", " + iPortNum);
		int rc = CorePlugin.getDefault().session.startSession(shostAddress,iPortNum);
		
		/*
		 * Get any errors: internal errors 
		 */
		CorePlugin.getDefault().session.checkResponse();
		// The code from startSession is replaced by the one checkResponse leaves in the session.
		rc = CorePlugin.getDefault().session.getReturnCode();
				
		/*
		 * Internal error
		 * Set disconnected
		 */
		if(rc != 0) {
			setConnectError();
			return;
		}

		CorePlugin.getDefault().firstTake = 1;
		CorePlugin.getDefault().connaddr = shostAddress;
		CorePlugin.getDefault().connport = scpuPort;

    	/*
    	 * Send handshake to z/os
    	 */
		logMessage('I',"logonApa:  Sending z/OS Listener version: " + CorePlugin.getDefault().formatted_GUI_version + "," + CorePlugin.getDefault().formatted_GUI_fixpack);
		String command = "HANDSHAKE" + " " + CorePlugin.getDefault().formatted_GUI_version + "," + CorePlugin.getDefault().formatted_GUI_fixpack;
		
		logMessage('D',"logonApa:  Running SENDHANDSHAKE: " + command);
		rc = CorePlugin.getDefault().session.sendSystemMessage(command,'A');
		
		/*
		 * Get any errors
		 * Set connection error
		 */
		CorePlugin.getDefault().session.checkResponse();		
		// Codes above 1000 from sendSystemMessage are treated as handshake failures.
		if(rc > 1000) {
			setConnectError();
			return;
		}
		
		/*
		 * Compare Compatgui and APA reported versions
		 */
		chkCOMPATGUI();
		
		/*
		 * Get any errors
		 * Set connection error
		 */
		CorePlugin.getDefault().session.checkResponse();		
		rc = CorePlugin.getDefault().session.getReturnCode();
		if(rc != 0) {
			setConnectError();
			return;
		}		
				    	
    	/*
    	 * Start APASERV job
    	 */
		command = "START" + " " + "0001,WS_FE_ServerSubTask" + "," + CorePlugin.getDefault().tsoid + "," + decodedPsw;
		/* Log only - hide password */
		System.out.println("Running " + command.substring(0, command.lastIndexOf(",")));		
		logMessage('D',"logonApa:  Running START: " + command.substring(0, command.lastIndexOf(",")));
		rc = CorePlugin.getDefault().session.sendSystemMessage(command, 'E');
		
		/*
		 * Get any errors
		 */
		if(rc == 1006) {
			setConnectError();
			return;
		}

		CorePlugin.getDefault().session.checkResponse();
		rc = CorePlugin.getDefault().session.getReturnCode();
		if(rc != 0) {
			setConnectError();
			return;
		}

    	/*
    	 * Signon with userid
    	 */		
		command = "SIGNON" + " " + CorePlugin.getDefault().tsoid;
		
		logMessage('D',"logonApa:  Running SIGNON: " + command);
		
		/*
		 * Run SIGNON
		 */
		CorePlugin.getDefault().session.doCmdResp(command,CorePlugin.getDefault().getPreferenceStore().getString("apaSource")); 
		CorePlugin.getDefault().session.checkResponse();
		rc = CorePlugin.getDefault().session.getReturnCode();
		
		/*
		 * Get any errors
		 * Set connection error
		 */
		if(rc > 0) {
			setConnectError();
			return;
		}

		System.out.println("logging on to z/os completed");
		    	
		/*
		 * Store this hostAddress, cpuport and userid
		 */
		CorePlugin.getDefault().getPreferenceStore().setValue("hostAddress", shostAddress);
		CorePlugin.getDefault().getPreferenceStore().setValue("cpuPortPreference", scpuPort);
		CorePlugin.getDefault().getPreferenceStore().setValue("credentialUid", CorePlugin.getDefault().tsoid);		
		
	}	
	
	private void setConnectError() {
		connrc = CorePlugin.getDefault().session.getReturnCode();
		connrsn = CorePlugin.getDefault().session.getReason();
		logMessage('E',"connect:  error RC " + connrc + " - " + connrsn);
		
		String message = CorePlugin.getDefault().session.getReason();
		// 1008 is the code chkCOMPATGUI stores when z/OS reports a newer compatible GUI. Only then
		// is the "<version>" placeholder in the reason replaced.
		if(CorePlugin.getDefault().session.doCmdResp_rc == 1008) {
    		/*
    		 * Strip leading zeros from GUI version
    		 * Ensure all zeros have proper numbers
    		 */
    		String version = stripChar(compatgui_version.substring(0, 3), '0');
    		String release = stripChar(compatgui_version.substring(3, 6), '0');
    		String modlevel = stripChar(compatgui_version.substring(6, 9), '0');
    		String fixpack = stripChar(compatgui_build.substring(0, 5), '0');
    		String formatted_version =  String.format("%s.%s.%s.%s", version, release, modlevel, fixpack);
			message = message.replace("<version>", formatted_version);
		}
		errmsg = message;
	}
	
	/**
	 * Select STC
	 * 
	 * @return boolean - always true
	 */
	public boolean selectStc() {
		// Always true. The dialog result is not checked.
		boolean isValid = true;

		StcModel stc = CorePlugin.getDefault().getStcModel();
		if(stc != null) {
			// Called from the connection job thread. syncExec blocks until the dialog closes, so
			// doConnect sees the chosen STC.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					/*
					 * Display a dialog with STCs available
					 */
					shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					SelectStcDialog dialog = new SelectStcDialog(shell.getShell());
					dialog.open();
				}
			});
		} 		

		return isValid;
	}
	

	/**
	 * Compare compatgui and APA reported versions
	 */
	public void chkCOMPATGUI() {
		try {
			setCompatGui();

			/*
			 * If compatgui matches APA version
			 */
			if(zOS_compatgui.compareToIgnoreCase(CorePlugin.getDefault().formatted_GUI_versionfixpack) == 0) {
				logMessage('D',"chkCOMPATGUI:  zOS COMPATGUI (" + zOS_compatgui + ") = APAGUI (" + CorePlugin.getDefault().formatted_GUI_versionfixpack + ")  :  versions match"); 						
				
			/*
			 * z/OS reports an older compatible version
			 */
			} else if(zOS_compatgui.compareToIgnoreCase(CorePlugin.getDefault().formatted_GUI_versionfixpack) < 0) {
				/*
				 * Downloadable GUI is older than APA version too
				 */
				if(zOS_dlgui.compareToIgnoreCase(CorePlugin.getDefault().formatted_GUI_versionfixpack) < 0) {
					logMessage('E',"chkCOMPATGUI:  zOS COMPATGUI (" + zOS_compatgui + ") AND DLGUI (" + zOS_dlgui + ") < APAGUI (" + CorePlugin.getDefault().formatted_GUI_versionfixpack + ") :  APAGUI is newer version than z/OS."); 						
					
				/*
				 * DLGUI is more
				 */
				} else {
					logMessage('D',"chkCOMPATGUI:  zOS COMPATGUI (" + zOS_compatgui + ") < APAGUI (" + CorePlugin.getDefault().formatted_GUI_versionfixpack + ") :  COMPATGUI is older version ... compatible release, download is not required"); 
				}
				
			/*
			 * Incompatible newer version
			 */
			} else {
				// Read later by setConnectError to build the unsupported-release message.
				CorePlugin.getDefault().session.doCmdResp_rc = 1008;
				logMessage('E',"chkCOMPATGUI:  zOS COMPATGUI (" + zOS_compatgui + ") > APAGUI (" + CorePlugin.getDefault().formatted_GUI_versionfixpack + ") :  1008 - COMPATGUI is newer version ... ERROR, unsupported APA Release, download new product"); 
			}
		} catch(Exception e) {
		}
	}
	
	private void setCompatGui() {

		try {
			StringTokenizer st;
			
			/*
			 * Get compatible GUI and version/fixpack
			 */			
			String compatgui = CorePlugin.getDefault().session.COMPATGUI.substring(1, CorePlugin.getDefault().session.COMPATGUI.length() - 1);
			st = new StringTokenizer(compatgui,",");
			compatgui_version = st.nextToken();
			compatgui_build = st.nextToken();
			ZOS_compatgui = compatgui_version + "." + compatgui_build;
			zOS_compatgui = ZOS_compatgui;
			
			/*
			 * Get downloadable GUI and version/fixpack
			 */			
			dlgui = CorePlugin.getDefault().session.DLGUI.substring(1, CorePlugin.getDefault().session.DLGUI.length() - 1);
			st = new StringTokenizer(dlgui,",");
			dlgui_version = st.nextToken();
			dlgui_fixpack = st.nextToken();
			zOS_dlgui = dlgui_version + "." + dlgui_fixpack;
		} catch(Exception e) {
		}
	}
	
	/**
	 * Check whether APA updates are available
	 */
	public void chkUpdatesAvailable() {

		/*
		 * Parse COMPATGUI and DLGUI
		 */
		setCompatGui();
		
		/*
		 * If autoUpdates preference is set
		 */
		if (!CorePlugin.getDefault().getPreferenceStore().getBoolean("autoUpdates")) return;

		/*
		 * Is this a new version available
		 */
		if(zOS_dlgui.compareToIgnoreCase(CorePlugin.getDefault().formatted_GUI_versionfixpack) > 0) {
			logMessage('D',"checkUpdatesAvailable:  DLGUI (" + zOS_dlgui + ") > APAGUI (" + CorePlugin.getDefault().formatted_GUI_versionfixpack + ") :  DLGUI is newer version ... INFO, APA updates available."); 

			/*
			 * Already downloaded this update
			 */
			if(zOS_dlgui.compareToIgnoreCase(CorePlugin.getDefault().getPreferenceStore().getString("dlGui")) == 0) {
				return;
			} 
			
			/*
			 * Display a dialog with updates available
			 */
			shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			UpdatesAvailableDialog dialog = new UpdatesAvailableDialog(shell.getShell(),dlgui_version,dlgui_fixpack);
			dialog.open();

		}

	}	
	
	
	public void downloadApaDataJob() {
		
		/*
		 * Instantiate Job
		 */
		Job job = new Job(Messages.getString("ApaConnect.Job.Title.ConnectingZos")) {

			int jobrc = 0;
			
			/**
			 * Connection job
			 */
			@Override
			public IStatus run(IProgressMonitor monitor) {
				String logstr = "downloadApaDataJob:  connecting to z/os started ";
				/*
				 * Start ApaSession
				 */
				System.out.println("ApaConnect - " + logstr);
				log.debug(logstr);
				monitor.beginTask(Messages.getString("ApaConnect.Job.SubTask.ApaConnection"), 100);					
					if(CorePlugin.getDefault().session == null) CorePlugin.getDefault().session = new ZosSession();
	
					/*
					 * Get Host and APA properties
					 */
					monitor.subTask(Messages.getString("ApaConnect.Job.SubTask.GetHostProperties"));
					CorePlugin.getDefault().getHostProperties(monitor);
					int rc = CorePlugin.getDefault().session.getDoCmdRespRc();
					// Each step cancels the job on a positive code. Progress units add up to the
					// 100 given to beginTask: 10 and 20 here, then 20 and 10 in doDownloads.
					if(rc > 0) return Status.CANCEL_STATUS;			
					monitor.worked(10);
			
					/*
					 * Get STC string from file system or host
					 */
					monitor.subTask(Messages.getString("ApaConnect.Job.SubTask.GetStcModel"));
					CorePlugin.getDefault().getStcModel(monitor);
					rc = CorePlugin.getDefault().session.getDoCmdRespRc();
					if(rc > 0) return Status.CANCEL_STATUS;
					monitor.worked(20);
					
					/*
					 * No active STC connection
					 */
					if((CorePlugin.getDefault().getPreferenceStore().getString("connectStc").length() <= 0) 
					 & (CorePlugin.getDefault().getPreferenceStore().getString("credentialUid").length() > 0)) {
						selectStc();
					}
					
					/*
					 * Connect to the selected STC
					 */
					rc = doConnect(monitor);
					if(rc > 0) return Status.CANCEL_STATUS;
	
					/*
					 * Downloads
					 */
					rc = doDownloads(monitor);
					if(rc > 0) return Status.CANCEL_STATUS;
	
				logstr = "downloadApaDataJob:  connecting to z/os completed ";
				System.out.println("ApaConnect - " + logstr);
				log.debug(logstr);

				return Status.OK_STATUS;
			}
		};		
		
		/*
		 * Add Job Listener
		 */
		job.addJobChangeListener(new JobChangeAdapter() {
			
			public void done(org.eclipse.core.runtime.jobs.IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Job completed successfully");
				else
					System.out.println("Job cancelled");
			    
				/*
				 * Fall back to local or start keep-alive ping
				 */
				Display.getDefault().asyncExec(new Runnable() {
			    	public void run() {
			    		if(CorePlugin.getDefault().getPreferenceStore().getString("apaSource").compareToIgnoreCase("local") != 0) {
			    			/*
			    			 * z/OS unsuccessful
			    			 */
			    			if(localReason.length() > 0) {
			    				localReason = "";
			    				forceApa();
			    				setConnectLocal();
			    				
			    			/*
			    			 * Start keep-alive ping
			    			 */
			    			} else if(CorePlugin.getDefault().session.getReturnCode() == 0 && CorePlugin.getDefault().session.keepAliveSecs > 0) {
			    				runKeepAlive();
			    			}
		    			}
			    	}
			    });			
			}
		});
		
		/*
		 * Run connection Job
		 */
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
		
	}	/* END downloadApaDataJob */
	
	
	/**
	 * Connect to the selected STC
	 * 
	 * @return connectrc - zero=connected
	 */
	public int doConnect(IProgressMonitor monitor) {
		// This local variable shadows the field, so doConnect never changes what getConnectRc
		// returns. That value comes only from pingApa.
		int connectrc = 0;
		
		/*
		 * Run where apaSource is remote 
		 */
		if(CorePlugin.getDefault().getPreferenceStore().getString("apaSource").compareToIgnoreCase("remote") >= 0) {
			
			/*
			 * Connect to STC
			 */
			monitor.subTask(Messages.getString("ApaConnect.Job.SubTask.ConnectingToStc"));
			
			String connectedStc = getConnectedStc();
			if(connectedStc.length() <= 0) {
				localReason = Messages.getString("ApaConnect.MessageDialog.InfoMessage.NoActiveStcs");
				// 30 means no STC was found. localReason is set so the job listener falls back to
				// local.
				return 30;
			}
			
			CorePlugin.getDefault().activeStc = connectedStc;				
			
			/*
			 * "CONNSTC" Run "CONNSTC" to active connected STC on host 
			 */
			String cmd = "CONNSTC" + " " + CorePlugin.getDefault().activeStc;
			
			String logstr = "doConnect:  Running " + cmd;
			System.out.println("ApaConnect - " + logstr);
			log.debug(logstr);
			
			byte[] bRespBuffer = CorePlugin.getDefault().session.doCmdResp(cmd,CorePlugin.getDefault().getPreferenceStore().getString("apaSource")); 
			ByteBuffer.wrap(bRespBuffer);
			
			CorePlugin.getDefault().session.checkResponse();
			if(CorePlugin.getDefault().session.getReturnCode() != 0) {
				
				/*
				 * If in GUI keep alive, set connected local
				 */
				if(CorePlugin.getDefault().getStcModel() != null
				 && !CorePlugin.getDefault().getPreferenceStore().getBoolean("apaConnected")) {
					setConnectLocal();
				}
				CorePlugin.getDefault().activeStc = "";
				// 10 means CONNSTC failed, and the active STC is cleared.
				return 10;
			}
			
			/*
			 * Get any errors
			 */
			connectrc = CorePlugin.getDefault().session.getDoCmdRespRc();
			
			if(connectrc >= 4) return connectrc;
			
		}
		
		return connectrc;

	}
	
	/**
	 * Get connected STC
	 */
	public String getConnectedStc() {
		
		String stcid = "";
		String activestc = "";
		
		StcModel stc = CorePlugin.getDefault().getStcModel();
		if(stc != null) {
			// The model's first child holds the STC list, and get(0) throws if the model has no
			// children. The priority is: the first STC, then one matching the connectStc
			// preference, then the highlighted activeStc.
			StcModel stcitems = stc.getChildren().get(0);

			/*
			 * Loop each STC
			 */
			for(int i = 0; i < stcitems.getChildren().size(); i++) {
		    	StcModel stcitem = stcitems.getChildren().get(i);
		    	
		    	/*
		    	 * Get first stcid
		    	 */
		    	if(i == 0) stcid = stcitem.stcid;
		    	
				/*
				 * Get selected connectedStc
				 * Skip local STCs when source is remote
				 */
		    	if(!(!stcitem.isRemoteStc & CorePlugin.getDefault().getPreferenceStore().getString("apaSource").compareToIgnoreCase("remote") >= 0)) {
			    	if(stcitem.stcid.equalsIgnoreCase(CorePlugin.getDefault().getPreferenceStore().getString("connectStc"))) stcid = stcitem.stcid;
			    	
			    	/*
			    	 * Track highlighted stc in layers
			    	 */
			    	if(stcitem.stcid.equalsIgnoreCase(CorePlugin.getDefault().activeStc) & CorePlugin.getDefault().activeStc.length() > 0) activestc = stcitem.stcid;
		    	}
		    }

		}
		
		/*
		 * Stc is highlighted
		 */
		if(activestc.length() > 0) stcid = activestc;
		
		return stcid;
	}
	
	/**
	 * Do downloads
	 */
	public int doDownloads(IProgressMonitor monitor) {
		int connectrc = 0;
		
		/*
		 * Run where apaSource is remote 
		 */
		if(CorePlugin.getDefault().getPreferenceStore().getString("apaSource").compareToIgnoreCase("remote") >= 0) {	
			/*
			 * Get remote STC list
			 */
			monitor.subTask(Messages.getString("ApaConnect.Job.SubTask.GetStcList"));
			CorePlugin.getDefault().getStcModel(monitor);
			monitor.worked(20);
			
			
			/*
			 * Get properties for connected STC
			 */
			monitor.subTask(Messages.getString("ApaConnect.Job.SubTask.GetStcProperties"));
			CorePlugin.getDefault().getStcProperties(monitor);
			monitor.worked(10);
			
			
			CorePlugin.getDefault().getPreferenceStore().setValue("apaConnected", true);			
			
			
		/*
		 * Local source
		 */
		} else {
			
			if(!CorePlugin.getDefault().session.chkFile("")) {
				// 40 means the local data directory check failed. localReason names the STC that
				// was missing.
				connectrc = 40;
				localReason = Messages.getString("ApaConnect.MessageDialog.ErrorMessage.StcFile") + CorePlugin.getDefault().activeStc + Messages.getString("ApaConnect.MessageDialog.ErrorMessage.NotFound");
				CorePlugin.getDefault().activeStc = "";
				/*
				 * Required files are present
				 */
			} else if(CorePlugin.getDefault().session.chkFile("GETSTCLIST") & CorePlugin.getDefault().session.chkFile("GETHOSTPROPERTIES")) {
				/*
				 * Get host properties from file
				 */
				CorePlugin.getDefault().getHostProperties(monitor);			
				
				/*
				 * Get STC model from file
				 */
				CorePlugin.getDefault().getStcModel(monitor);		
				
			}
			
			/*
			 * Active STC not selected (highlighted)
			 * Default to zOS selected
			 */
			if(CorePlugin.getDefault().activeStc.length() <= 0) {
				String connectedStc = getConnectedStc();
				if(connectedStc.length() <= 0) {
					CorePlugin.getDefault().activeStc = CorePlugin.getDefault().getPreferenceStore().getString("connectStc");
				} else {
					CorePlugin.getDefault().activeStc = connectedStc;
				}

			}
			if(CorePlugin.getDefault().activeStc.length() > 0) {
				/*
				 * Get observations file
				 */
				CorePlugin.getDefault().getStcProperties(monitor);
			} else {
				connectrc = 0;
				localReason = "";
			}
			
			// Writing true before false makes the stored value change, so listeners always get a
			// change event ending at false, even when it was already false.
			CorePlugin.getDefault().getPreferenceStore().setValue("apaConnected", true);
			CorePlugin.getDefault().getPreferenceStore().setValue("apaConnected", false);
			CorePlugin.getDefault().getPreferenceStore().setValue("apaSource", "local");
			
			cancelKeepAlive();
		}

		/*
		 * Start observation downloads
		 */
		String logstr = "doConnect:  Started observations download";
		System.out.println("ApaConnect - " + logstr);
		log.debug(logstr);

		return connectrc;

	}	
	
	
	/**
     * Start a keep alive ping loop
	 */	
	public void runKeepAlive() {
	
		cancelKeepAlive();

		/*
		 * Start loop
		 */
		CorePlugin.getDefault().jobKeepAlive = new Job(Messages.getString("ApaConnect.Job.Title.KeepAlivePing")) {
			
			@Override
			public IStatus run(IProgressMonitor monitor)  {
		    	/*
		    	 * Keep alive ping and wait for a response
		    	 */
		        String logstr = "runKeepAlive:  " + constants.yyyymmddhhmmss.format(new Date()) + " " + this.getName();
				System.out.println("ApaConnect - " + logstr);
				log.debug(logstr);
		        
				if(CorePlugin.getDefault().getPreferenceStore().getString("apaSource").compareToIgnoreCase("remote") >= 0) {
					
					monitor.beginTask(Messages.getString("ApaConnect.Job.Task.Ping"), 100);
					pingApa(monitor);
					monitor.done();
					
					/*
					 * Successful ping
					 */
					if(getConnectRc() == 0 && !monitor.isCanceled()) {
						
						/*
	    				 * Convert keep alive seconds to milliseconds
	    				 */
						int keepAlive = CorePlugin.getDefault().session.keepAliveSecs * 1000;

						/*
						 * Schedule next keep alive ping
						 */
						schedule(keepAlive);
						
						return Status.OK_STATUS;
					}
				}
		        
				/*
				 * All else set ping job to cancel
				 */
				return Status.CANCEL_STATUS;
			}
		};

		/* 
		 * Handle ping job completion
		 */
		CorePlugin.getDefault().jobKeepAlive.addJobChangeListener(new JobChangeAdapter() {
		    // Runs after every ping, successful or not. UI work is handed to the display thread
		    // because this listener runs on a job thread.
		    public void done(IJobChangeEvent event) {
		    	/*
		    	 * Ping failed
		    	 */
		    	if (!event.getResult().isOK()) {
					String logstr = "runKeepAlive:  " + constants.yyyymmddhhmmss.format(new Date()) + " Local Connection -  Keep Alive Ping Cancelled.";
					System.out.println("ApaConnect - " + logstr);
					log.debug(logstr);
		    	}
		    	
				/*
				 * If ping was canceled
				 */
				Display.getDefault().asyncExec(new Runnable() {
		    		public void run() {
				    	/*
				    	 * Ping was not successful
				    	 */
				    	if(getConnectRc() != 0) {
							showMessage(Messages.getString("ApaConnect.MessageDialog.InfoTitle.Zos") + CorePlugin.getDefault().productextension.getProductName() + Messages.getString("ApaConnect.MessageDialog.InfoMessage.ConnectionLost")
							,Messages.getString("ApaConnect.MessageDialog.InfoMessage.RemoteConnectionLost") + Messages.getString("ApaConnect.MessageDialog.InfoMessage.ReConnect")
							,"info"
							);
							setConnectLocal();
				    	}
		    		}
		    	});
		    }
		});
			    
		/*
		 * Run Job immediately, then relaunches
		 */
		CorePlugin.getDefault().jobKeepAlive.setRule(ResourcesPlugin.getWorkspace().getRoot());
		CorePlugin.getDefault().jobKeepAlive.schedule();

	}	/* END runKeepAlive */	
	
	/**
	 * Cancel the keep alive job
	 */
	private void cancelKeepAlive() {
		if(CorePlugin.getDefault().jobKeepAlive != null) {
			// Stops further scheduled pings. The reference is cleared so a later runKeepAlive
			// starts a fresh job.
			CorePlugin.getDefault().jobKeepAlive.cancel();
			CorePlugin.getDefault().jobKeepAlive = null;
	        
			String logstr = "cancelKeepAlive:  Cancelling KeepAlive Job";
			System.out.println("ApaConnect - " + logstr);
		}
	}
	
	/**
	 * Disconnect from z/os
	 */
	public void disconnectApa() {
		
		// SHUTDOWN is sent only for a remote source. Errors while ending the session are ignored
		// so apaConnected is still reset.
		if(CorePlugin.getDefault().getPreferenceStore().getString("apaSource").compareToIgnoreCase("remote") >= 0) CorePlugin.getDefault().session.doCmdResp("SHUTDOWN",CorePlugin.getDefault().getPreferenceStore().getString("apaSource"));
		
		try {
			CorePlugin.getDefault().session.endSession();
		} catch (Exception e) {
			/*
			 * If disposed connection has an issue, continue
			 */
		}
		
		CorePlugin.getDefault().getPreferenceStore().setValue("apaConnected", false);

	}
	
	/**
	 * Set activeSource to local
	 */
	public void setConnectLocal() {
		CorePlugin.getDefault().getPreferenceStore().setValue("apaSource", "local");
		// Same true-then-false write as in doDownloads, so listeners always see a change to false.
		CorePlugin.getDefault().getPreferenceStore().setValue("apaConnected", true);
		CorePlugin.getDefault().getPreferenceStore().setValue("apaConnected", false);
		
		cancelKeepAlive();
	}

	
	/**
	 * Force block - cancel all apa requests
	 */
	public void forceApa () {
		
		/*
		 * Instantiate 
		 */
		Job jobA = new Job(Messages.getString("ApaConnect.Job.Title.Force")) {
			
		    // Scheduled with no scheduling rule, so it is not blocked by a connection or
		    // keep-alive job that holds the workspace root.
		    public IStatus run(IProgressMonitor monitor) {

				monitor.beginTask(Messages.getString("ApaConnect.Job.Task.CancelReq"), 100);

				String logstr = "forceApa:  Cancelling Session";
				System.out.println("ApaConnect - " + logstr);
				log.debug(logstr);

				try {
					CorePlugin.getDefault().session.endSession();
				} catch (Exception e) {
					/*
					 * If disposed connection has an issue, continue
					 */
				}
				
				monitor.done();

				CorePlugin.getDefault().getPreferenceStore().setValue("apaConnected", false);

				return Status.OK_STATUS;
		    }

		};		

		/*
		 * Run Job
		 */
		jobA.schedule();
		
	}	/* END forceApa */

	/**
	 * Show Message Box
	 * 
	 * @param title Message Box Title
	 * @param message Message 
	 * @param msgtype info=Information, warning=Warning
	 */
	private void showMessage(String title, String message, String msgtype) {
		
		if(msgtype.equalsIgnoreCase("warning")) {
			CorePlugin.getDefault().getWorkbench().getDisplay();
			// Display.getCurrent() is null off the UI thread, so this must be called from the
			// display thread, as the keep-alive listener does.
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), title, message);
			
		} else {
			CorePlugin.getDefault().getWorkbench().getDisplay();
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, message);
		}
	}

	/**
	 * Return stc directory for currect host
	 * @return stcdir name of the most recently modified stc directory
	 */
	public String getStcDir() {
		
		String stcdir = "";
		
		/*
		 * Get most recently updated stcdir as default stcid 
		 */
		SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss");
		File dir = new File(CorePlugin.getDefault().getPreferenceStore().getString("apaDataPath"), "apaData" + File.separator + CorePlugin.getDefault().activeSystemname + File.separator);
		File[] files = new File(CorePlugin.getDefault().getPreferenceStore().getString("apaDataPath"), "apaData" + File.separator + CorePlugin.getDefault().activeSystemname + File.separator).listFiles();
		/*
		 * Only use directories 
		 */
		FileFilter dirFilter = new FileFilter() {
			public boolean accept(File dir) {
				return dir.isDirectory();
			}
			};
			files = dir.listFiles(dirFilter);
			
		/*
		 * Find most recently modified stc directory
		 */
		Long recentdt = null;
		Long dirdt = null;
		try {
			for (int i = 0; i < files.length; i++) {
				// Modification times are compared as yyyyMMddHHmmss numbers, so the resolution is
				// one second and the first directory listed wins a tie. A missing directory makes
				// files null; the resulting exception is caught and "" is returned.
				dirdt = new Long(df2.format(new Date(files[i].lastModified())));
				if (recentdt == null) {
					recentdt = dirdt;
					stcdir = files[i].getName();
				} else if (dirdt > recentdt) {
					recentdt = dirdt;
					stcdir = files[i].getName();
				}
			}
			return stcdir;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return stcdir;
	}		

	/**
	 * @return  the connectrc
	 */
	public Integer getConnectRc() {
		return connectrc;
	}
	
	/**
	 * @param loglevel
	 * @param logstr
	 */
	private void logMessage(char loglevel, String logstr) {
		System.out.println("ApaConnect - " + logstr);
		switch(loglevel) {
		    case 'E':
		    	log.error(logstr);
		    	break;
		    case 'I':
		    	log.info(logstr);
		    	break;
		    case 'W':
		    	log.warn(logstr);
		    	break;
		    default:
		    	log.debug(logstr);
		}		
	}
	
	/**
	 * @param val
	 * @param stripchar
	 * @return stripped string
	 */
	public String stripChar(String val, char stripchar) {
		
		String strippedval = "";
		if(val.indexOf(stripchar) < 0) return val;
		
		/*
		 * Check each character for a zero 
		 */
	    for (int i = 0; i < val.length(); i++) {
	        if (val.charAt(i) != stripchar) {
	        	strippedval = val.substring(i, val.length());
	        	break;
	        }
	    }
	    // Only the leading run of stripchar is removed, and a value made entirely of it keeps its
	    // last character: "012" gives "12", "000" gives "0". A value without stripchar, including
	    // "", is returned unchanged.
	    if(strippedval.length() <= 0) strippedval = val.substring(val.length() - 1);
		
		return strippedval;	    
	}	
}
