/*
 * Sends one observation request to the host as an EXECSTCCMD command in a background Eclipse job
 * and shows any failure in an error dialog on the UI thread. The caller sets the public request
 * fields and then calls runObservationRequestJob, and the job reads them when it runs. All host
 * traffic goes through the plugin's shared session, whose return code decides each status. For a
 * delete request the job then walks the cached observation tree and deletes each descendant
 * request and its reports, followed by the request's own reports.
 */
package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.reports.ObservationReports;
import com.lanvovik.core.models.ObservationsModel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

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

public class ObservationRequestJob {
	public String apaRequest;
	public String apaParms;
	public String apaRequestTitle;
	public Integer reqnum;
	/**
	 * Holds a leading space plus the request number, or stays empty when reqnum is null, so a
	 * title and reqnum 42 become title + " 42".
	 */
	private String sreqnum = "";
	public String ownedby;
	public String dsname;
	public String exportedDsn = "";
	public String validateSystem;
	int modelsize = 0;
	public ByteBuffer bbRespBuffer;

	public Shell shell;
	public TreeViewer v;

	/**
	 * The tree's shell parents any dialogs; the Shell constructor leaves v null.
	 */
	public ObservationRequestJob(TreeViewer tv) {
		v = tv;
		shell = v.getControl().getShell();
	}

	public ObservationRequestJob(Shell shell) {
		this.shell = shell;
	}
	
	/**
	 * Precondition: apaRequest, apaParms, ownedby and validateSystem are set, and reqnum is
	 * non-null for a delete, since the delete path unboxes it.
	 */
	public void runObservationRequestJob() {
		if (reqnum != null) {
			sreqnum = " " + Integer.toString(reqnum.intValue());
		}
		Job job = new Job(apaRequestTitle + sreqnum
				+ Messages.getString("ObservationRequestJob.Job.Title.ActionRequest")) {
			public IStatus run(IProgressMonitor monitor) {
				monitor.subTask(apaRequestTitle + sreqnum
						+ Messages.getString("ObservationRequestJob.Job.SubTask.RequestInProgress"));
				try {
					String commandLine =CorePlugin.
						getDefault().session.execCommand(apaRequest, apaParms);
					// Fields are comma-joined after the verb, e.g. owner U1, system S1, request
					// delete and command line X give "EXECSTCCMD U1,S1,delete,X".
					final String command = "EXECSTCCMD" + " "
					+ ownedby + "," + validateSystem + "," + 
                    apaRequest + "," + commandLine;
                    String logstr = "runObservationRequestJob:  Running "+command;
                    System.out.println("ObservationRequestJob - "+logstr);
                    CorePlugin.getDefault().log.debug(logstr);
					
					// The command goes to the data source named in preferences; a nonzero return
					// code after checkResponse cancels the job with the session's reason and skips
					// any child deletion.
					CorePlugin.getDefault().session.doCmdResp(command, CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
					CorePlugin.getDefault().session.checkResponse();
					if (CorePlugin.getDefault().session.getReturnCode() != 0) {
						return new Status(IStatus.CANCEL, CorePlugin.PLUGIN_ID, CorePlugin.getDefault().session.getReason());
					}
				} catch (Exception ex) {
                    String logstr = "runObservationRequestJob:  Job exception. "+ex;
                    System.out.println("ObservationRequestJob - "+logstr);
                    CorePlugin.getDefault().log.error(logstr);
					return new Status(IStatus.CANCEL, CorePlugin.PLUGIN_ID, ex.toString());
				}
				// deleting remaining requests?
				if (apaRequest.equalsIgnoreCase("delete")) {
					monitor.worked(25);
					monitor.subTask(apaRequestTitle + sreqnum
							+ Messages.getString("ObservationRequestJob.Job.SubTask.DeleteChildrenInProgress"));
					// delete the children of the request
					delChildren(reqnum.intValue());
					monitor.worked(25);
					monitor.subTask(apaRequestTitle + sreqnum
							+ Messages.getString("ObservationRequestJob.Job.SubTask.DeleteReportsInProgress"));
					delReports(reqnum);
					monitor.worked(25);
				} else {
					monitor.worked(100);
				}
				monitor.done();
				// The session's return code is read again here, after child deletions have run
				// their own commands through the session, so it can reflect those rather than only
				// the first command.
				if (CorePlugin.getDefault().session.getReturnCode() == 0) {
					return Status.OK_STATUS;
				} else {
					return new Status(IStatus.CANCEL, CorePlugin.PLUGIN_ID, CorePlugin.getDefault().session.getReason());
				}
			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println(apaRequest + " request completed successfully");
				else
					System.out.println(apaRequest + " request failed");
				// MessageDialog must open on the UI thread, so the result is posted there. A
				// dialog appears only when the job failed; its result carries the host's reason,
				// as the session may already serve the list reload that follows.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Built for every outcome, but the dialog and error log appear only when
						// the result is not OK; the number is appended only when reqnum is set.
						String reqactionmsg = apaRequestTitle + Messages.getString("ObservationRequestJob.MessageDialog.errorTitle.Action");
						String msg = apaRequestTitle +
							Messages.getString("ObservationRequestJob.MessageDialog.errorMessage.Action");
						if (reqnum != null) {
							msg += Messages.getString("ObservationRequestJob.MessageDialog.errorMessage.For") +reqnum;
						}
						if (!event.getResult().isOK()) {
							showMessage("error", reqactionmsg,
									msg + Messages.getString("ObservationRequestJob.MessageDialog.errorMessage.Failed") +
									event.getResult().getMessage());
			                String logstr = "runObservationRequest: job failed, error RC - "+CorePlugin.getDefault().session.getReturnCode();
			                System.out.println("ObservationRequestJob - "+logstr);
			                CorePlugin.getDefault().log.error(logstr);
						}
					}
				});
			}
		});
		// lock the workspace root while the job runs
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	/**
	 * Any type other than "error", in any case, opens an information dialog; this must run on the
	 * UI thread, which the listener ensures through asyncExec.
	 */
	private void showMessage(String msgtyp, String title, String message) {
		if (msgtyp.equalsIgnoreCase("error"))
			MessageDialog.openError(shell, title, message);
		else
			MessageDialog.openInformation(shell, title, message);
	}

	/**
	 * Wraps the single request number in a list, the form ObservationReports takes in its reqnums
	 * field, and runs its delete.
	 */
	private void delReports(Integer ireqnum) {
		// delete reports for selected item
		List<String> selreqnums = new ArrayList<String>();
		selreqnums.add(ireqnum.toString());
		ObservationReports obsrpts = new ObservationReports();
		obsrpts.reqnums = selreqnums;
		obsrpts.runDeleteObsReports();
		obsrpts = null;
		selreqnums = null;
	}

	/**
	 * Finds the node by the position of ireqnum in the plugin's observationId list and reads that
	 * position of observations, so both lists must stay aligned. Each child is deleted on the
	 * host, then recursed into if it has children; the recursion looks the child up in those same
	 * top-level lists, so its reqnum must appear in observationId too.
	 */
	private void delChildren(int ireqnum) {
		ObservationsModel observation = CorePlugin.getDefault().observations.get
			(CorePlugin.getDefault().observationId.indexOf(ireqnum));
		modelsize = observation.getChildren().size() ;
		for (int i = 0; i < observation.getChildren().size(); i++) {
			ObservationsModel child = observation.getChildren().get(i);
			modelsize = modelsize + child.getChildren().size() ;
			deleteNode(child);
			if (child.getChildren().size() > 0) {
				// model has children, delete them
				delChildren(child.reqnum);
			}
		}
	}

	/**
	 * Reuses apaRequest, which is delete here, but overwrites the shared apaParms, e.g.
	 * "REQNUM=42" for reqnum 42. Exceptions are logged and swallowed, and the node's reports are
	 * deleted only when the command and parse succeed.
	 */
	private int deleteNode(ObservationsModel node) {
		try {

			this.apaParms = "REQNUM=" + node.reqnum;
			String commandLine = CorePlugin.getDefault().session.execCommand(apaRequest, apaParms);
			final String command = "EXECSTCCMD" + " "
					+ ownedby + "," + validateSystem + "," + 
                    apaRequest + "," + commandLine;
            String logstr = "deleteNode: Running "+command;
            System.out.println("ObservationRequestJob - "+logstr);
            CorePlugin.getDefault().log.debug(logstr);

			CorePlugin.getDefault().session.doCmdResp(command, CorePlugin.getDefault().getPreferenceStore().
					getString("dataSource"));
			CorePlugin.getDefault().session.parseStructuredErrorResponse();
			delReports(node.reqnum);
		} catch (Exception e) {
            String logstr = "deleteNode: job failed, error RC - "+CorePlugin.getDefault().session.getReturnCode();
            System.out.println("ObservationRequestJob - "+logstr);
            CorePlugin.getDefault().log.error(logstr);
		}
		return CorePlugin.getDefault().session.getReturnCode();
	}
}
