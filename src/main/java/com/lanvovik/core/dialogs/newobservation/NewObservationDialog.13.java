package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.ActiveJobsList;
import com.lanvovik.core.data.ImsActiveJobsList;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ActiveJobsItem;
import com.lanvovik.core.models.ImsActiveJobsItem;
import com.lanvovik.core.models.LibsModel;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

// NewObservationDialog displays the New Observation dialog and encapsulates all processing for it

public class NewObservationDialog extends TitleAreaDialog {

	ActiveJobsList activejobslist = new ActiveJobsList();
	/**
	 * Static, so the IMS job list and its selection are shared by every instance of this dialog.
	 */
	static ImsActiveJobsList imsactivejobslist = new ImsActiveJobsList();
	public static NewObservationDialogEditor editor;
	NewObservationDialogMapper mapper;

	Constants constants = new Constants();

	ZosConnect zosconnect = new ZosConnect();

	public static String reqAction;

	// private input values from the New Observation input menu screen
	private String jobname = "";
	private String imsSubsystem = "";
	private String imsplexGroup = "";
	private String imsTrancode = "";
	private String jobSpxSystem = "";

	public static int imsActiveJobCount = 0;
	public static List imsJobResults = null; // IMS jobs returned by the last IMS active jobs request
	
	// job types dispatched by runPing
	private String job_imsactivejobslist = "ImsActiveJobsList";
	private String job_activejobslist = "ActiveJobsList";
	private String job_loadactivejobs = "LoadActiveJobs";
	private String job_sysplexlist = "SysplexList";
	public static String job_doalledits = "DoAllEdits";
	private String job_runaparequest = "RunApaRequest";
	private String job_validatedirslibs = "runValidateDirsLibsJob";
	private String job_getpidinfo = "GETPIDINFO";
	
	// form controls shared with the methods of this class
	// ActiveJobsList
	public static Text newJobName;
	public static Text newAsid;
	public static Combo newSystem;
	public static Label newActive;
	public static String jobActive = "Active";
	public static String jobActiveMulti = "(Active - Multiple Jobs Selected)";
	public static String jobInactive = "Inactive";
	public static LibsModel[] libselements = new LibsModel[10];
	
	/**
	 * Every one of the ten slots must be non-null. Empty entries are skipped and the rest are
	 * joined by single spaces, e.g. "A.LIB", "", "B.LIB" gives "A.LIB B.LIB".
	 */
	public static String buildLibsParm() {
		String libsparm = "";
		for (int i=0; i<libselements.length;i++) {
			if ( libselements[i].newLibs.length() > 0) {
				libsparm +=  libselements[i].newLibs + " ";
			}
		}
		return libsparm.trim();
	}

	public TableViewer activeJobsViewer;
	public static TableViewer selectedJobsViewer;

	private List results = new ArrayList();
	public static Text newPrefix;

	public String activejobname;

	// ImsActiveJobsList
	public static Text newImsMassTran;
	public static Text newImsSubsystem;
	public TableViewer imsActiveJobsViewer;
	
	public static Text newImsplexGroup;

	public static Button newMeasureImmediateCheck;
	private CTabItem ti4;
	private CTabItem ti5;
	private CTabItem ti7;
	private CTabItem ti8;
	Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
			"images/stopLightTransparent.gif").createImage();
	Image imgstoplightred = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightRed.gif")
			.createImage();
	Image imgstoplightgreen = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
			"images/stopLightGreen.gif").createImage();
	
	List<String> imsSubsystemsList = null; // distinct "system,subsystem" pairs of the selected IMS jobs
	/**
	 * The list is rebuilt from scratch on each call and stays empty when there are no selected
	 * results. Pairs that differ only in case count as one, and the first spelling is kept.
	 */
	public void loadImsSubsystemsList() {
		imsSubsystemsList = null; imsSubsystemsList = new ArrayList();
		String system = ""; String subsystem = "";
		boolean subsystemFound=false;
		if (imsactivejobslist.getSelectedJobResults() != null) {
			for (int i=0; i<imsactivejobslist.getSelectedJobResults().size();i++) {
				system = ((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).system;
				subsystem = ((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).imsid;
				subsystemFound=false;
				for (int j=0; j<imsSubsystemsList.size(); j++) {
					String[] listkey = imsSubsystemsList.get(j).split(",");
					if(system.equalsIgnoreCase(listkey[0])&&subsystem.equalsIgnoreCase(listkey[1])) {
						subsystemFound=true;
						break;
					}
				}
				if(!subsystemFound) {
					imsSubsystemsList.add(system + "," + subsystem);
				}
			}
		}			
	}
	
	// listitem is passed in the form system,subsystem; reqparm selects whether the jobnames parm, the system or the imsid is returned
	String IMSPARM_JOBNAMES = "imsjobnames";
	String IMSPARM_SYSTEMS = "imssystems";
	String IMSPARM_IMSID = "imsid";
	/**
	 * listitem must hold a comma so that split gives two parts. For imsjobnames the matching job
	 * names come back quoted and comma separated, e.g. IMSA and IMSB give "IMSA,IMSB" with the
	 * quotes. The other two parms return the first match's value.
	 */
	public String buildImsParms(String listitem, String reqparm) {
		String[] listkey = listitem.split(",");
		String system = listkey[0];
		String subsystem = listkey[1];
		String jobnamesparm = "\"";
		for (int i=0; i<imsactivejobslist.getSelectedJobResults().size(); i++) {
			// The single & evaluates both comparisons every time. The system and imsid are matched
			// ignoring case.
			if ((system.equalsIgnoreCase(((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).system))&
					(subsystem.equalsIgnoreCase(((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).imsid))) {
				if (reqparm.equals(IMSPARM_JOBNAMES)) {
					jobnamesparm+=((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).jobname+","; // build comma delimeter of jobnames for system and imsid passed in
				}
				else if (reqparm.equals(IMSPARM_SYSTEMS)) {
					return ((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).system; // only expect a single subsystem
				}
				else if (reqparm.equals(IMSPARM_IMSID)) {
					return ((ImsActiveJobsItem) imsactivejobslist.getSelectedJobResults().get(i)).imsid; // only expect a single subsystem
				}
			}
		}
		// expected to fall through to here for IMSPARM_JOBNAMES parameter only; remove trailing comma and add " to the end of string
		jobnamesparm = jobnamesparm.substring(0,jobnamesparm.length()-1);
		jobnamesparm += "\"";
		return jobnamesparm;
	}
	
	//
	// runPing - pings z/OS in remote mode, then runs the requested job
	//
	public void runPing(final String jobtype) {
		Job job = new Job(Messages.getString("NewObservationDialog.Job.Title.Ping")+CorePlugin.getDefault().productextension.getProductName()) { //Ping z/OS Connect
			public IStatus run(IProgressMonitor monitor) {
				System.out.println("Ping "+jobtype);

				if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0) {

					monitor.beginTask(Messages.getString("NewObservationDialog.Job.Monitor.Ping"), 100);

					zosconnect.pingZos(monitor);

					monitor.done();

					if (zosconnect.getConnectRc() != 0) {
						return Status.CANCEL_STATUS;
					}
				}

				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Job completed successfully");
				else
					System.out.println("Job did not complete successfully");

				// The requested job is chosen on the UI thread from getConnectRc, not from the job
				// result. A nonzero rc shows the message, switches to local and runs nothing. An
				// unrecognised jobtype also runs nothing.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// display message to user if ping job was unsuccessful
						System.out.println("Request ping rc is "+zosconnect.getConnectRc());
						boolean runRequestJob = false;
						if (zosconnect.getConnectRc() == 0) {
							runRequestJob = true;
						}
						else {
							showMessage("info", Messages.getString("NewObservationDialog.MessageDialog.infoTitle.Zos")+CorePlugin.getDefault().productextension.getProductName()+Messages.getString("NewObservationDialog.MessageDialog.infoTitle.ConnectionLost"), Messages.getString("NewObservationDialog.MessageDialog.infoMessage.RemoteConnectionLost")+Messages.getString("NewObservationDialog.Messaging.ReConnect"));
							// fall back to local
							zosconnect.setConnectLocal();
						}
						if (runRequestJob) {
							if (jobtype.equals(job_activejobslist)) {
								runActiveJobsList();
							}
							else if (jobtype.equals(job_imsactivejobslist)) {
								runImsActiveJobsList();
							}
							else if (jobtype.equals(job_getpidinfo)) {
								runGetPidInfo();
							}
							else if (jobtype.equals(job_loadactivejobs)) {
								runLoadActiveJobs();
							}
							else if (jobtype.equals(job_sysplexlist)) {
								runSysplexList();
							}
							else if (jobtype.equals(job_validatedirslibs)) {
								runValidateDirsLibsJob();
							}
							else if (jobtype.equals(job_runaparequest)) {
								runZosRequest();
							}
							else if (jobtype.equals(job_doalledits)) {
								doAllEdits();
							}
						}
					}
				});
			}
		});
		// Holding the workspace root rule makes these jobs run one at a time with each other and
		// with other jobs that lock the workspace.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();		
	}

	/**
	 * Must run on the UI thread, since it uses Display.getCurrent. The label is first reset to
	 * Inactive in SWT colour 2 (black), and only a positive check turns it Active in colour 9
	 * (blue). ti4 must already exist, because only ti7 and ti8 are checked for null.
	 */
	private void setJobStatus() {
		newActive.setText(jobInactive);
		newActive.setForeground(Display.getCurrent().getSystemColor(2));
		newJobName.setEnabled(true);
		if (!ti4.isDisposed()) {
			ti4.setImage(imgstoplighttransparent);
		}
		activejobslist.setCheckedItem(newJobName.getText(), newSystem.getText());
		// A name containing % is a pattern. It counts as active when the list returned any job,
		// and the name field stays editable.
		if (newJobName.getText().indexOf("%") >=0) {
			if (activejobslist.getJobResults().size() > 0) {
				newActive.setText(jobActive);
				newActive.setForeground(Display.getCurrent().getSystemColor(9));
			}
		}
		else if (activejobslist.getJobName().length() > 0 ) {
			newActive.setText(jobActive);
			if (selectedJobsViewer.getTable().getItemCount() > 1) {// handle multiple jobs selected by ASID
				newActive.setText(jobActiveMulti);
			}
			newAsid.setText(((ActiveJobsItem) activejobslist.getSelectedJobResults().get(0)).asid);
			newSystem.setText(((ActiveJobsItem) activejobslist.getSelectedJobResults().get(0)).system);
			newActive.setForeground(Display.getCurrent().getSystemColor(9));
			newJobName.setEnabled(false);
			if (!ti4.isDisposed()) {
				ti4.setImage(imgstoplightgreen);
			}
			if ((reqAction.equalsIgnoreCase(constants.ACTION_NEW))|(reqAction.equalsIgnoreCase(constants.ACTION_MODIFY))) {// only enable on NEW / MODIFY and not on RENEW processing
				newMeasureImmediateCheck.setSelection(true);// automatically handle enabling immediate measurement when job entered is verified					
				if ( ti8 != null && !ti8.isDisposed() ) {// can get called from active jobs list before edit tabs are constructed
					doTi8Edits();
				}
			}
		}
		if (ti7 != null && !ti7.isDisposed()) {// can get called from active jobs list before edit tabs are constructed
			doTi7Edits();
		}
		activeJobsViewer.setInput(activejobslist.getJobResults().toArray());
		activeJobsViewer.refresh();

		selectedJobsViewer.setInput(activejobslist.getSelectedJobResults().toArray());
		selectedJobsViewer.refresh();
		// Runs last so that the parms reflect the viewers and fields set above.
		buildZosParms();	// build zos parms when jobs selected
	}
	public void runActiveJobsList() {
		// The single | evaluates both sides, so editor must be non-null even when the prefix is
		// empty.
		if (newPrefix.getText().isEmpty() | (editor.prefixValid == false)) {
			// empty or invalid prefix lists all jobs
			activejobname = "*";
		}
		else {
			activejobname = newPrefix.getText();
		}
		// activejobname and jobSpxSystem are instance fields read later by the background job, so
		// they are set on the UI thread before scheduling.
		jobSpxSystem = getJobSpxSystem();

		Job job = new Job(Messages.getString("NewObservationDialog.Job.ActiveJobsList")) {
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList"), 100);
				monitor.subTask(Messages.getString("NewObservationDialog.Job.SubTask.ActiveJobsList"));

				// Exceptions are only logged, and the job still returns OK so that setJobStatus
				// always refreshes the dialog.
				try {
					// run local job OR for zos job call zos connect to get jobnames and systems
					activejobslist.getActiveJobsList(activejobname, jobSpxSystem, monitor);
				}
				catch (Exception ex) {
					String logstr = "runActiveJobsList:  ActiveJobList Exception. "+ex;
					System.out.println("NewObservationDialog - "+logstr);
					CorePlugin.getDefault().log.error(logstr);
				}

				monitor.worked(20);

				monitor.done();
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Job completed successfully");
				else
					System.out.println("Job did not complete successfully");

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						setJobStatus();
					}
				});
			}
		});
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}
	
	//
	// process job results
	//
	public void runImsActiveJobsList() {
		imsSubsystem = newImsSubsystem.getText().trim();
		imsplexGroup = newImsplexGroup.getText().trim();
		// A plex group replaces any subsystem entered, e.g. group PLX1 is sent as "/pPLX1".
		if (imsplexGroup.length() > 0) {
			imsSubsystem = "/p"+imsplexGroup;
		}
		imsTrancode = newImsMassTran.getText().trim();
		jobSpxSystem = getJobSpxSystem();
		
		Job job = new Job(Messages.getString("NewObservationDialog.Job.ActiveJobsList")) {
			public IStatus run(IProgressMonitor monitor) {
				
				monitor.beginTask(Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList"), 100);
				monitor.subTask(Messages.getString("NewObservationDialog.Job.SubTask.ActiveJobsList"));

				try {
					// run local job OR for zos job call zos connect to get jobnames and systems
					imsactivejobslist.getImsActiveJobsList(imsSubsystem, imsTrancode, jobSpxSystem, monitor);
				}
				catch (Exception ex) {
					String logstr = "runImsActiveJobsList:  ImsActiveJobList Exception. "+ex;
					System.out.println("NewObservationDialog - "+logstr);
					CorePlugin.getDefault().log.error(logstr);
				}

				monitor.worked(20);
				
				monitor.done();
				
				// Success is taken from the session return code rather than from an exception. The
				// UI runnable below reads the same code again.
				if (CorePlugin.getDefault().session.getReturnCode() == 0) {
					return Status.OK_STATUS;
				}
				else {
					return Status.CANCEL_STATUS;
				}
				
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Job completed successfully");
				else
					System.out.println("Job did not complete successfully");

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (CorePlugin.getDefault().session.getReturnCode() == 0) {
							// Clearing the subsystem keeps the group-built "/p" value from being
							// used as a subsystem afterwards.
							if (imsplexGroup.length() > 0) {
								imsSubsystem = ""; // null out subsystem if input was for group
							}
							imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
							imsActiveJobsViewer.refresh();
							imsJobResults = imsactivejobslist.getJobResults();
							imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
							if (imsJobResults == null) {
								showMessage("error", Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList"), Messages.getString("NewObservationDialog.MessageDialog.errorMessage.NoImsJobs"));
								ti5.setImage(imgstoplightred);
							}
							else if (mapper.pme_ims_jobnames.length()> 0 ) {
								selectImsJobs();
							}
						}
						else {
							// On failure the list is reset and the viewer and static counts are
							// refreshed, so no results from an earlier run remain shown.
							imsactivejobslist.initImsActiveJobsList();
							imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
							imsActiveJobsViewer.refresh();
							imsJobResults = imsactivejobslist.getJobResults();
							imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
							// display message: job failed error rc
							showMessage("error", Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList"), Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList")+Messages.getString("NewObservationDialog.MessageDialog.errorMessage.Failed")+CorePlugin.getDefault().session.getReason());
							String logstr = "runImsActiveJobsList: job failed, error RC - "+CorePlugin.getDefault().session.getReturnCode();
							System.out.println("NewObservationDialog - "+logstr);
							CorePlugin.getDefault().log.error(logstr);
						}
					}
				});
			}
		});
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}
	
	private String getJobSpxSystem() {
		String jobSpxSystem = "";
		// an empty system or All means every system
		jobSpxSystem = newSystem.getText();
		// The single | evaluates both sides. The comparison uses the localised "All" text from
		// Messages, not a fixed word.
		if ((newSystem.getText().length()<=0)|(newSystem.getText().equalsIgnoreCase(Messages.getString("NewObservationDialog.Systems.All")))) {
			jobSpxSystem = "*";
		}
		return jobSpxSystem;
	}
	
	//
	// process job results
	//
	public void runLoadActiveJobs() {
		// get active jobs list then mark the entered job active if it is found
		activejobname = newPrefix.getText();
		jobSpxSystem = getJobSpxSystem();

		Job job = new Job(Messages.getString("NewObservationDialog.Job.ActiveJobsList")) {
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("NewObservationDialog.Job.Task.ActiveJobsList"), 100);
				monitor.subTask(Messages.getString("NewObservationDialog.Job.SubTask.ActiveJobsList"));

				try {
					// run local job OR for zos job call zos connect to get jobnames and systems
					activejobslist.getActiveJobsList(activejobname, jobSpxSystem, monitor);
				}
				catch (Exception ex) {
					String logstr = "runActiveJobsList:  ActiveJobList Exception. "+ex;
					System.out.println("NewObservationDialog - "+logstr);
					CorePlugin.getDefault().log.error(logstr);
				}

				monitor.worked(20);

				monitor.done();
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Job completed successfully");
				else
					System.out.println("Job did not complete successfully");

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// validate job in the jobresults
						String jobname = newJobName.getText();
						List results = activejobslist.getJobResults();
						// The match is exact and case-sensitive on the job name. A miss leaves the
						// label as it was and never sets it to Inactive. ti4 is not checked for
						// disposal here.
						for(int i=0; i < results.size(); i++) {
						    if (((ActiveJobsItem) results.get(i)).jobname.equals(jobname)){
								newActive.setText(jobActive);
								newActive.setForeground(Display.getCurrent().getSystemColor(9));
								newJobName.setEnabled(false);
								ti4.setImage(imgstoplightgreen);
								break;
						    }
						}
						
					}
				});
			}
		});
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();		
	}
}
