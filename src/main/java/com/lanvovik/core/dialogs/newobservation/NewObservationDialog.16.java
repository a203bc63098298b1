package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.ImsActiveJobsList;
import com.lanvovik.core.data.PidInfo;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ImsActiveJobsItem;

import java.nio.ByteBuffer;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewObservationDialog extends TitleAreaDialog {

	//Instances
	Constants constants = new Constants();
	PidInfo 		pidinfo = new PidInfo();
	public static NewObservationDialogEditor editor;
	NewObservationDialogMapper mapper;
	static ImsActiveJobsList imsactivejobslist = new ImsActiveJobsList();	
	
	//ImsActiveJobsList stuff
	private String pid = "";		
	private String jobSpxSystem = "";
	public static int imsActiveJobCount = 0;
	public static List imsJobResults = null;
	private String job_activejobslist = "ActiveJobsList";
	
	//Composite
	private Composite ti1client;
	
	//Text Boxes
	public static Text newProcessId;
	public static Text newJobName;
	public static Text newAsid;
	public static Combo newSystem;
	
	private Label newProcessIdImage;
	private Label newArgDsnImage;
	public static Text newArgDsn;
	public static Text newArgMem;
	public static Text newPrefix;
	public static Table imsJobsTable;
	
	//Tabs 
	private CTabItem items;
	private CTabItem ti1;
	private CTabItem ti2;
		
	//Image
	Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightTransparent.gif").createImage();
	Image imgstoplightred = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightRed.gif").createImage();
	Image imgstoplightgreen = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightGreen.gif").createImage();
	Image imgstoplightyellow = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightYellow.gif").createImage();
	
	Integer greenLight  = 1;
	Integer yellowLight = 2;
	Integer redLight    = 9;

	//ARG DSN / directories-libraries validate command
	String[] dirslibscommandarr = null;

	//Worker Jobs
	String argdsn = "";
	String argmem = "";

	/**
	 * Two checks run in order: the ARG DSN card file first, then the directories and libraries.
	 * Widget text is read here on the UI thread because the job body runs on a worker thread.
	 */
	public void runValidateDirsLibsJob() {
		
		//1. Retrieve Directories list
		if( newArgDsn.getText() != null) {
			argdsn = newArgDsn.getText().trim();
			argmem = newArgMem.getText().trim();
		}

		Job job = new Job(Messages.getString("NewObservationDialogEditor.Job.Title.ValidateDirsLibs")) { //$NON-NLS-1$
			public IStatus run(IProgressMonitor monitor) {

				int rc = 0;				
				
				//taskbar & monitor update.
				monitor.beginTask(Messages.getString("NewObservationDialogEditor.Job.Task.DirsLIbsList"), 100); //$NON-NLS-1$
				monitor.subTask( Messages.getString("NewObservationDialogEditor.Job.SubTask.ValidateDirsLibs")); //$NON-NLS-1$


				if( argdsn.length() > 0 ){
					try {
						// Single quotes are stripped, so 'A.B' with member M is sent as "VERIFY
						// CARDFILE,A.B,M".
						String argdsnnq = argdsn.replaceAll("'", "");
						dirslibscommandarr = null;
						dirslibscommandarr = new String[1];
						dirslibscommandarr[0] = "VERIFY CARDFILE"+","+argdsnnq; //$NON-NLS-1$
						if( argmem.length() > 0){
							dirslibscommandarr[0] = dirslibscommandarr[0]+","+argmem;
						}

						System.out.println("Running "+dirslibscommandarr[0]); //$NON-NLS-1$
						byte[] bRespBuffer = CorePlugin.getDefault().session.doCmdResp(dirslibscommandarr[0],CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
						ByteBuffer.wrap(bRespBuffer);
						
						CorePlugin.getDefault().session.parseStructuredErrorResponse();
						rc = CorePlugin.getDefault().session.getReturnCode();
					} catch (Exception ex) {
						System.out.println("ARG DSN Validate Exception: "+ ex);  //$NON-NLS-1$
					}
				}

				// The directories and libraries check runs only if the card file check returned 0.
				// When no ARG DSN was given, rc stays 0, so this check still runs.
				if( (editor.dirsLibsData.length()>0) & ( rc==0 )){
					//run validate command for DirectoriesLibraries.
					try {
						dirslibscommandarr = null;
						dirslibscommandarr = new String[1];
						// The data is sent between pipe characters after the command text.
						dirslibscommandarr[0] = editor.dirsLibsCommand+",|"+editor.dirsLibsData+"|"; //$NON-NLS-1$
						System.out.println("Running "+dirslibscommandarr[0]); //$NON-NLS-1$
						byte[] bRespBuffer = CorePlugin.getDefault().session.doCmdResp(dirslibscommandarr[0],CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
						ByteBuffer.wrap(bRespBuffer);
						CorePlugin.getDefault().session.parseStructuredErrorResponse();
					}catch ( Exception ex ) {
						System.out.println("Directories/Libraries Validate Exception: "+ ex);  //$NON-NLS-1$
					}
				}

				//Let the task know you are done.
				monitor.worked(100);
				monitor.done();

				//Check the session return code.
				if (CorePlugin.getDefault().session.getReturnCode() == 0) {
					return Status.OK_STATUS;
				} else {
					return Status.CANCEL_STATUS;
				}
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("Job completed successfully"); //$NON-NLS-1$
				} else {
					System.out.println("Job did not complete successfully"); //$NON-NLS-1$
				}

				// Widgets may only be touched on the SWT UI thread, so the stoplight and message
				// updates are posted there.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						//update message and stoplight

						if (CorePlugin.getDefault().session.getReturnCode() == 0 ) {
							ti2.setImage(imgstoplightgreen);
						} else if ((dirslibscommandarr[0].startsWith("VALIDATE LOADLIBS"))
								| dirslibscommandarr[0].startsWith("VERIFY CARDFILE")) {
							String errmsg = CorePlugin.getDefault().session.getReason().replace("\n\n"," ");
							//check to see if any libraries failed, or if it was not a loadlib
							if (CorePlugin.getDefault().session.getReason().indexOf(Messages.getString("NewObservationDialogEditor.Job.Error.NotALoadlib")) > 0) {
								setMessage(errmsg, IMessageProvider.ERROR);
								ti2.setImage(imgstoplightred);
								if (dirslibscommandarr[0].startsWith("VERIFY CARDFILE")){
									newArgDsnImage.setImage(imgstoplightred);
								}
							} else {
								//only warn if not suppressed.
								if (CorePlugin.getDefault().getPreferenceStore().getBoolean("newWarnSuppress")) {
								} else {
									setMessage(errmsg, IMessageProvider.WARNING);
									ti2.setImage(imgstoplightyellow);
									if (dirslibscommandarr[0].startsWith("VERIFY CARDFILE")){
										newArgDsnImage.setImage(imgstoplightyellow);
									}
								}
							}
						} else {
							//if it is not validate loadlibs, it is an error
							String errmsg = CorePlugin.getDefault().session.getReason().replace("\n\n"," ");
							setMessage(errmsg, IMessageProvider.ERROR);
							ti2.setImage(imgstoplightred);
							if (dirslibscommandarr[0].startsWith("VERIFY CARDFILE")){
								newArgDsnImage.setImage(imgstoplightred);
							}
						}
					}
				});
			}
		});
		// Because of the workspace root rule, this job never runs at the same time as another job
		// holding a conflicting rule.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	public void runGetPidInfo(){

		// The PID and system are captured on the UI thread before the worker job starts.
		pid = newProcessId.getText().trim();
		jobSpxSystem = getJobSpxSystem();

		Job job = new Job(Messages.getString("NewObservationDialog.Job.GetPidInfo")){ //$NON-NLS-1$
			public IStatus run(IProgressMonitor monitor) {

				monitor.beginTask(Messages.getString("NewObservationDialog.Job.Task.GetPidInfo"), 100); //$NON-NLS-1$
				monitor.subTask( Messages.getString("NewObservationDialog.Job.SubTask.GetPidInfo")); //$NON-NLS-1$

				try {
					pidinfo.getPidInfo(pid,jobSpxSystem, monitor);

				} catch (Exception ex) {
					String logstr = "runGetPidInfo:  GetPidInfo Exception. "+ex;
					System.out.println("NewObservationDialog - "+logstr);
					CorePlugin.getDefault().log.error(logstr);
				}
				//Let the task know you are done.
				monitor.worked(100);
				monitor.done();
				// The job always reports OK, so the listener judges success only by the session
				// return code.
				return Status.OK_STATUS;

			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("runGetPidInfo Job completed successfully"); //$NON-NLS-1$
				} else {
					System.out.println("runGetPidInfo Job did not complete successfully"); //$NON-NLS-1$
				}

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {

						if( CorePlugin.getDefault().session.getReturnCode() == 0) {
							// Fields are refilled, and the follow-up edits and ping are run, only
							// when the job name differs from the one shown.
							if( !newJobName.getText().equals(pidinfo.SLAJPE_Jobname ) ){
								newJobName.setText(pidinfo.SLAJPE_Jobname);
								newAsid.setText(pidinfo.SLAJPE_ASID);
								newSystem.setText(pidinfo.SLAJPE_SysName);
								// The prefix defaults to the job name that was just set.
								newPrefix.setText(newJobName.getText());
								doTi4Edits();
								doTi1Edits();
								runPing(job_activejobslist); //$NON-NLS-1$
							}

						} else {
							String errmsg = CorePlugin.getDefault().session.getReason().replace("\n\n"," ");;
							setMessage(errmsg ,IMessageProvider.ERROR);
							ti1.setImage(imgstoplightred);
							newProcessIdImage.setImage(imgstoplightred);
							ti1client.layout(false);
						}
					}

				});
			}
		});
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}



	private void selectImsJobs() {
		//split mapper IMS job names and check the matching table rows.
		String selectjob = "";
		TableItem[] items = imsJobsTable.getItems();
		// Names come in comma-separated and may be double-quoted, so "IMSA","IMSB" becomes IMSA
		// and IMSB.
		String[] imsjobarr = mapper.pme_ims_jobnames.split(",");

		for (int i=0;i<imsjobarr.length; i++){
			selectjob=imsjobarr[i].replaceAll("\"", "");
			for ( int j=0; j< items.length; j++ ){
				ImsActiveJobsItem tabitem = (ImsActiveJobsItem)items[j].getData();
				// Matching ignores case, and only the first matching row is checked. Names with no
				// row are skipped.
				if (tabitem.jobname.equalsIgnoreCase(selectjob)){
					items[j].setChecked(true);
					tabitem.checkitem="checked";
					break;
				}
			}
		}
		imsJobResults = imsactivejobslist.getJobResults();
		imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
		//update IMS Table Tab
		doTi5Edits();
		// Clearing the names means this preset is applied once only.
		mapper.pme_ims_jobnames = "";

	}

	Image getLight(Integer ilight) {
		// These are reference comparisons on Integer. They match because 1, 2 and 9 autobox to
		// cached instances, so light codes must stay within -128..127. Any other code gets the
		// transparent light.
		if ( ilight == redLight ) {
			return imgstoplightred;
		} else {
			if ( ilight == yellowLight ) {
				return imgstoplightyellow;
			} else {
				if  ( ilight == greenLight ) {
					return imgstoplightgreen;
				} else {
					return imgstoplighttransparent;
				}
			}
		}

	}
	
	/**
	 * The four stoplight images are created by this dialog's field initializers, so the dialog
	 * owns them and releases them here.
	 */
	public void dispose() {
		imgstoplighttransparent.dispose();
		imgstoplightred.dispose();
		imgstoplightyellow.dispose();
		imgstoplightgreen.dispose();
	}


}
