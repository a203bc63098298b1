/*
 * Shows a system-modal dialog that hosts an SpmRepository editor and, when OK is pressed after the
 * editor has flagged changes, sends those changes to the server in a background job. The
 * constructor fills the dataset and directory lists from a pipe-delimited preference plus fixed
 * entries. createDialogArea builds the SpmRepository whose update flags okPressed reads, so the
 * dialog area must exist before OK can be handled. runUpdSpmList pings the host, closes
 * observation reports and calls updSpmList. A job listener then returns to the UI thread to
 * re-enable OK and, depending on the connection and session return codes, closes the dialog,
 * switches to local mode or reports the error.
 */
package com.lanvovik.core.dialogs.spm;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.reports.ObservationReports;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.preferences.PreferencesConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class SpmRepositoryDialog extends Dialog {
	PreferencesConstants pconstants = new PreferencesConstants();
	Constants constants = new Constants();
	SpmRepository spr;
	ZosConnect zosconnect = new ZosConnect();
	Composite content;
	Shell shell;
	Button okButton;
	Button settingsButton;
	TableViewer tableviewer;
	Table table;
	TableViewer dirsViewer;
	Table dirsTable;

	/**
	 * The constructor copies these defaults into fileType and repository.
	 */
	private String fileTypeDefault = "L";
	private String repositoryDefault = "O";
	private String fileType = "";
	private String repository = "";
	public String member = "";
	String errmsg = "";
	boolean buttonclicked = false;
	private List<String> datasetsList = new ArrayList<String>();
	private List<String> dirsList = new ArrayList<String>();

	String styleDelimiter1 = "[|]";
	/**
	 * The character class matches a literal pipe; a bare "|" would be regex alternation and split
	 * on every position.
	 */
	Pattern s1 = Pattern.compile(styleDelimiter1);
	
	public SpmRepositoryDialog(Shell parentShell) {
		super(parentShell);
		this.shell = parentShell;
		this.fileType = this.fileTypeDefault;
		this.repository = this.repositoryDefault;
		String spmDatasets = CorePlugin.getDefault().getPreferenceStore().getString("spmDatasets");
		// An empty preference is skipped because splitting "" would still add one empty entry.
		if (spmDatasets.length() > 0)
		{
			// A limit of -1 keeps trailing empty fields, so "a|b|" yields three entries with the
			// last one empty.
			String[] spmDatasetsArr = s1.split(spmDatasets, -1);
			for (int i=0; i < spmDatasetsArr.length; i++)
				datasetsList.add(spmDatasetsArr[i]);
		}

		// File Type, Repository #, Dataset
		// Test SPM Dataset List setdown
		datasetsList.add("S,O,USR1.IDILANGX");
		datasetsList.add("L,O,USR1.COBOL.LISTING");
		datasetsList.add("D,O,USR1.TST.COBOL.DEBUG");
		datasetsList.add("A,O,USR1.ADATA");
		
		// Test SPM Directories List setdown
		dirsList.add("SST,7544,01,/u/java/src");
		// Each directory entry holds four comma-separated fields.
		dirsList.add("SST,7544,02,/u/jtest/pathOne");
		dirsList.add("SST,7537,01,/u/jtest/pathThree/security/Section/src");
		dirsList.add("SST,7537,02,/u/java/src");
		dirsList.add("SST,7537,03,/u/jtest/pathFive/development/source");
		dirsList.add("SST,7537,04,/u/jtest/pathFour");
		dirsList.add("SST,7537,05,/u/jtest/pathTwo/alphaAlpha/bravoBravo/charlieCharli");
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(Messages.getString("SpmRepositoryDialog.ShellTitle"));
		newShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
	}
	
	protected Control createDialogArea(Composite parent) {
		this.content = parent;
		// The cast requires the parent to already use a GridLayout, otherwise it throws
		// ClassCastException.
		GridLayout layout = (GridLayout)this.content.getLayout();
		layout.numColumns = 1;
		GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		this.content.setLayoutData(gd2);

		// okPressed reads the update flags on spr, so this must run before OK can be pressed.
		this.spr = new SpmRepository();
		this.spr.createContents(this.content);

		return parent;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// The buttons are placed in the content composite rather than in the button bar parent
		// passed in.
		Composite client = new Composite(this.content, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);

		GridData gd = new GridData(SWT.END, SWT.CENTER, true, false, 2, 1);
		client.setLayoutData(gd);
		client.setLayout(layout);
		
		// Ids 0 and 1 are the JFace OK and Cancel ids, so Dialog routes these clicks to okPressed
		// and cancelPressed.
		this.okButton = createButton(client, 0, Messages.getString("SpmRepositoryDialog.Button.Text.Ok"), true);
		createButton(client, 1, Messages.getString("SpmRepositoryDialog.Button.Text.Cancel"), false);
		this.buttonclicked = false;
	}
	
	@Override
	public void okPressed() {
		// Update the server-side lists if any entries were added, deleted or updated
		if ((spr.updA03 | spr.updA04) | spr.updA05) {
			// Disabling OK stops a second click from scheduling a second job while this one runs;
			// the job listener enables it again.
			okButton.setEnabled(false);
			runUpdSpmList();
		} else {
			setReturnCode(OK);
			close();
		}
	}
	
	@Override
	public void cancelPressed() {
		setReturnCode(CANCEL);
		close();
	}
	
	private void showMessage(String msgtype, String title, String message) {
		// Any type other than "error", ignoring case, opens an information box.
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(this.shell, 
					title, 
					message);
		} else {
			MessageDialog.openInformation(this.shell, 
					title, 
					message);
		}
	}
	
	public int getShellStyle() {
		// SYSTEM_MODAL makes the dialog block input to other windows while it is open.
		return SWT.TITLE | SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.SYSTEM_MODAL;
	}
	
	private void logMessage(char loglevel, String logstr) {
		String classhdr = "SpmRepositoryDialog - ";
		System.out.println(classhdr + logstr);
		switch (loglevel) {
		case 'E':
			CorePlugin.getDefault().log.error(logstr);
			break;
		case 'W':
			CorePlugin.getDefault().log.warn(logstr);
			break;
		case 'I':
			CorePlugin.getDefault().log.info(logstr);
			break;
		case 'D':
		default:
			CorePlugin.getDefault().log.debug(logstr);
			break;
		}
	}
	
	public void runUpdSpmList(){

		Job job0 = new Job(Messages.getString("SpmRepository.Job.Title.UpdSpmList")) {
			public IStatus run(IProgressMonitor monitor) {

				monitor.beginTask(Messages.getString("SpmRepository.Job.Task.UpdSpmList"), 100);
				
				// Skip if Local mode
				if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("local") == 0) {
					return Status.CANCEL_STATUS;
				}
				 
				monitor.subTask(Messages.getString("SpmRepository.Job.SubTask.Ping"));
				zosconnect.pingZos(monitor);
				// A nonzero ping return code stops the job before reports are closed, and the
				// listener reads the same code again to decide to switch to local.
				if (zosconnect.getConnectRc() != 0)
					return Status.CANCEL_STATUS;
				// Close all observation reports
				monitor.subTask(Messages.getString("SpmRepository.Job.SubTask.CloseObsReports"));
				ObservationReports obsrpts = new ObservationReports();
				// The "*" argument is passed so that all observation reports are closed before the
				// lists are updated.
				obsrpts.runCloseObsReports("*",  monitor);
				obsrpts = null;

				// Update Server-side Libs and Dirs Files 
				//   if any entries were added, deleted or updated
				monitor.subTask(Messages.getString("SpmRepository.Job.SubTask.UpdSpmList"));
				spr.updSpmList(monitor);				

				monitor.done();

				return Status.OK_STATUS;
			}
		};

		job0.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK())
					System.out.println("Update SpmRepository List Job completed successfully");
				else
					System.out.println("Update SpmRepository List Job did not complete successfully");
				// The listener runs on the job's thread, so widget work is posted to the display
				// thread.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// The dialog may already have been closed and its button disposed by the
						// time this runs.
						if (okButton != null && !okButton.isDisposed())
							okButton.setEnabled(true);
						// When running in Local Mode OR 
						// the connection failed, 
						// report the lost connection and switch to local
						if ((CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("local") == 0) |
								(zosconnect.getConnectRc() != 0))
						   {
							showMessage("info", 
										Messages.getString("SpmRepository.MessageDialog.infoTitle.SPM"), 
										Messages.getString("SpmRepository.MessageDialog.infoMessage.RemoteConnectionLost")+
										Messages.getString("SpmRepository.MessageDialog.infoMessage.ReConnect"));
							zosconnect.setConnectLocal();
						} else {
						    // Session return code 0 closes the dialog with OK. A code above 1000,
						    // such as 1004, is treated as a lost connection and switches to local
						    // mode. Any other code, such as 5, is logged with its reason and
						    // shown, and the dialog stays open.
						    if (CorePlugin.getDefault().session.getReturnCode() == 0) {
					        	setReturnCode(OK);
					        	close();
					        } else if (CorePlugin.getDefault().session.getReturnCode() > 1000) {
								showMessage("info", 
										Messages.getString("SpmRepository.MessageDialog.infoTitle.SPM"), 
										Messages.getString("SpmRepository.MessageDialog.infoMessage.RemoteConnectionLost")+
										Messages.getString("SpmRepository.MessageDialog.infoMessage.ReConnect"));
								zosconnect.setConnectLocal();
						    } else {
						    	String logstr = "runUpdSpmList:  error RC " + CorePlugin.getDefault().session.getReason();
						    	logMessage('E', logstr);
								showMessage("error", 
										Messages.getString("SpmRepository.MessageDialog.infoTitle.SPM"), 
										Messages.getString("SpmRepository.MessageDialog.errorMessage.LibsDirsUpdateFailed")+
										CorePlugin.getDefault().session.getReason());
						    }
						}
				
					}});
			}
		});

		// Using the workspace root as the scheduling rule keeps this job from running alongside
		// other jobs that hold workspace rules.
		job0.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job0.schedule();
	}

}
