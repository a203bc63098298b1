/*
 * Runs one host request as an Eclipse background job. The caller sets the public fields and then
 * calls runApaRequestJob, which builds a comma-separated command and sends it through the plugin's
 * shared session. A non-zero session return code turns the job into a cancellation. For a delete
 * request, the job then walks the request's child observations depth first, deleting each one with
 * the same command form and removing its reports. A completion listener posts an error dialog to
 * the UI thread whenever the job result is not OK.
 */
package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.reports.ObservationReports;
import com.lanvovik.core.models.ObservationsModel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings({"unused","restriction"})
public class ApaRequestJob {
	private Logger log = Logger.getLogger(getClass());
	// Used for request, parms and title.
	public String apaRequest;
	public String apaParms;
	public String apaRequestTitle;
	public Integer reqnum;
	// Holds a space plus reqnum, so reqnum 42 gives " 42" and titles read "title 42…"; it stays
	// empty when reqnum is null.
	private String sreqnum = "";
	public String ownedby;
	public String dsname;
	public String exportedDsn = "";
	public String validateSystem;
	int modelsize = 0;
	public ByteBuffer bbRespBuffer;
	public Shell shell;
	public TreeViewer v;
	
	// The shell comes from the viewer's control so dialogs have a parent; the Shell constructor
	// leaves v null.
	public ApaRequestJob(TreeViewer tv){
		this.v = tv;
		shell = v.getControl().getShell();
	}
	
	public ApaRequestJob(Shell shell){
		this.shell = shell;
	}
	
	// This method runs a job
	public void runApaRequestJob(){	
		// apaRequest, apaParms, apaRequestTitle, ownedby and validateSystem must be set before
		// this call; reqnum is optional here but the delete path passes it to delChildren and
		// delReports.
		if (reqnum != null) {
			sreqnum = (" " + Integer.toString(reqnum));
		}	
		Job job = new Job(apaRequestTitle+sreqnum+Messages.getString("ApaRequestJob.Job.Title.ActionRequest")) { //$NON-NLS-1$

			@Override
			public IStatus run(IProgressMonitor monitor) {
				monitor.subTask(apaRequestTitle+sreqnum+Messages.getString("ApaRequestJob.Job.SubTask.RequestInProgress")); //$NON-NLS-1$
				try {
					String commandLine = CorePlugin.getDefault().session.execCommand(apaRequest,
							apaParms);
					// The command has the form " owner,system,request,commandLine"; for example,
					// owner U1, system S1, request delete and command line X give "
					// U1,S1,delete,X".
					String command = "" + " " + ownedby + ",",
							logstr = "";
					command = command + validateSystem + ",";
					command = command + apaRequest + ",";
					command = command + commandLine;
					logstr = "runApaRequestJob:  Running "+ command;
					System.out.println("ApaRequestJob - " + logstr); //$NON-NLS-1$
					log.debug(logstr);
					CorePlugin.getDefault().session.doCmdResp(command, CorePlugin.getDefault().getPreferenceStore().getString("apaSource"));	
					//check for successful request 
					CorePlugin.getDefault().session.checkResponse();
					// A non-zero return code ends the job here, before any child or report
					// deletion starts.
					if (CorePlugin.getDefault().session.getReturnCode() != 0) {
						return Status.CANCEL_STATUS;
					}
				} catch (Exception ex) {
					
					String logstr = "runApaRequestJob:  Job exception. " + ex; //$NON-NLS-1$
					System.out.println("ApaRequestJob - " + logstr); //$NON-NLS-1$
					log.error(logstr);
					return Status.CANCEL_STATUS;
				}
								
				// Delete request also deletes children and reports
				if (apaRequest.equalsIgnoreCase("delete")) { //$NON-NLS-1$
					monitor.worked(25);
					monitor.subTask(apaRequestTitle+sreqnum+Messages.getString("ApaRequestJob.Job.SubTask.DeleteChildrenInProgress")); //$NON-NLS-1$
					delChildren(reqnum);
					monitor.worked(25);
					monitor.subTask(apaRequestTitle+sreqnum+Messages.getString("ApaRequestJob.Job.SubTask.DeleteReportsInProgress")); //$NON-NLS-1$
					delReports(reqnum);
					monitor.worked(25);			
				} else {
					monitor.worked(100);
				}
				monitor.done();

				// The return code is read again because the delete steps send further commands
				// through the same session after the first check.
				if (CorePlugin.getDefault().session.getReturnCode() == 0) {
					return Status.OK_STATUS;
				} else {
					return Status.CANCEL_STATUS;
				}
			}

		};
		// register callback
		job.addJobChangeListener(new JobChangeAdapter() {
			// done runs off the UI thread, so the dialog is posted with asyncExec; any non-OK
			// result, including the cancel returned on exceptions and on non-zero return codes,
			// leads to the error dialog.
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println(apaRequest + " request completed successfully"); //$NON-NLS-1$
				else {
					System.out.println(apaRequest + " request failed"); //$NON-NLS-1$
				}
				Display.getDefault().asyncExec(new Runnable() {						
					public void run() {
						String reqactionmsg = apaRequestTitle+Messages.getString("ApaRequestJob.MessageDialog.ErrorTitle.Action"); //$NON-NLS-1$
						String msg = apaRequestTitle+Messages.getString("ApaRequestJob.MessageDialog.ErrorMessage.Action"); //$NON-NLS-1$
						if (reqnum != null) {
							msg += Messages.getString("ApaRequestJob.MessageDialog.ErrorMessage.For") + reqnum; //$NON-NLS-1$
						}
						if (!event.getResult().isOK()) {
							showMessage("error", reqactionmsg, //$NON-NLS-1$
									msg + Messages.getString("ApaRequestJob.MessageDialog.ErrorMessage.Failed") + CorePlugin.getDefault().session.getReason()); //$NON-NLS-1$
							String logstr = "runApaRequest: job failed, error RC - " //$NON-NLS-1$ 
									+ CorePlugin.getDefault().session.getReturnCode();
							System.out.println("ApaRequestJob - " + logstr); //$NON-NLS-1$
							log.error(logstr);
						}
						
					}
				});
			}
		});
		// With the workspace root as its scheduling rule, this job does not run at the same time
		// as other jobs that hold workspace resource rules.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}
	
	// Shows an information or error message dialog
	private void showMessage(String msgtyp, String title, String message) {
		// Any type other than "error", compared case-insensitively, opens an information dialog.
		if (msgtyp.equalsIgnoreCase("error"))//$NON-NLS-1$
			MessageDialog.openError(shell, title, message);
		else
			MessageDialog.openInformation(shell, title, message);
	}
	
	// For delete this deletes the reports
	private void delReports(Integer ireqnum){
		// Deletes the reports of exactly one request number by handing ObservationReports a
		// one-element list.
		ObservationReports obsrpts;							
		List<String> selreqnums = new ArrayList<String>();
		selreqnums.add(ireqnum.toString());
		obsrpts = new ObservationReports();
		obsrpts.reqnums = selreqnums;
		obsrpts.runDeleteObsReports();
		obsrpts = null;
		selreqnums = null;	
	}
	
	// Need to call delete for all children of request
	@SuppressWarnings("unchecked")
	private void delChildren(int ireqnum){	
		// The observation is found at reqnum's position in observationId and read from the same
		// position in observations, so both lists must stay aligned and must contain reqnum.
		ObservationsModel observation = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(ireqnum));
		modelsize = observation.getChildren().size(); //added for debugging runApaRequestJob recursive calls
		for(int i = 0; i < observation.getChildren().size(); i++){
			ObservationsModel child = observation.getChildren().get(i);
			modelsize = modelsize + child.getChildren().size(); //added for debugging runApaRequestJob recursive calls
			deleteNode(child);
			// Recursion goes depth first: each child is deleted before its own children are
			// visited.
			if (child.getChildren().size() > 0){
				delChildren(child.reqnum);
			}
		}
	}

	private int deleteNode(ObservationsModel node){		
		try {
			// This overwrites the shared apaParms field, so after a delete the field holds the
			// last node's request number, not the caller's parameters.
			apaParms = "REQNUM=" + node.reqnum;  //$NON-NLS-1$
			String commandLine = CorePlugin.getDefault().session.execCommand(apaRequest,
					apaParms);
			String command = "" + " " + ownedby + ",", //$NON-NLS-1$ //$NON-NLS-2$
					logstr = "";  //$NON-NLS-1$
			command = command + validateSystem + ","; //$NON-NLS-1$
			command = command + apaRequest + ","; //$NON-NLS-1$
			command = command + commandLine;
			logstr = "deleteNode: Running "+ command; //$NON-NLS-1$
			System.out.println("ApaRequestJob - " + logstr); //$NON-NLS-1$
			log.debug(logstr);
			CorePlugin.getDefault().session.doCmdResp(command, CorePlugin.getDefault().getPreferenceStore().getString("apaSource"));
			//check for successful request 
			CorePlugin.getDefault().session.parseStructuredErrorResponse();
			//Remove any associated reports and control cards
			delReports(node.reqnum);
		
		} catch (Exception e) {
			// The failure is logged and not rethrown, so the loop in delChildren goes on with the
			// remaining children.
			String logstr = "deleteNode: job failed, error RC - " //$NON-NLS-1$
					+ CorePlugin.getDefault().session.getReturnCode();
			System.out.println("ApaRequestJob - " + logstr); //$NON-NLS-1$
			log.error(logstr);
		}
		return CorePlugin.getDefault().session.getReturnCode();
	}
}
