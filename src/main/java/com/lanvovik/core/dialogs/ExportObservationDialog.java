/*
 * Shows a confirmation dialog for exporting the observation with a given request number, and after
 * OK sends an export command to the host in a background job. The constructor finds the
 * observation in CorePlugin's observations list and sets three flags: exportable, exportableTree
 * and enableDependantSelection. createDialogArea picks its text from those flags and may add a
 * checkbox that switches exportableTree on or off. runObsExportJob builds either a single data set
 * command or a tree command, whose list walkTree fills. The job's done listener returns to the UI
 * thread to open ExportedObservationDialog with the data set name parsed from the reply, or to
 * show an error.
 */
package com.lanvovik.core.dialogs;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.ZosSession;
import com.lanvovik.core.models.ObservationsModel;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ExportObservationDialog extends Dialog {

	Constants constants = new Constants();
	ZosConnect zosconnect = new ZosConnect();
	
	Shell shell;
	Composite content;
	
	/**
	 * Copied from ireqnum when the job starts, and passed on to ExportedObservationDialog.
	 */
	int reqnum;
	int ireqnum;
	/**
	 * Request number formatted with reqdecfmt; used in the title, the label text and the single
	 * export command.
	 */
	String sreqnum;
	String errmsg = "";
	/**
	 * Filled by the job from the response buffer and shown by the follow-up dialog; it stays "" if
	 * parsing throws.
	 */
	String exportedDsn = "";
	String dsnname = "";
	String dsnDescription = "";

	Image infoImage;
	/**
	 * Decided in the constructor; it controls the label text, whether Cancel exists, and whether
	 * OK exports or just closes.
	 */
	boolean exportable = false;
	/**
	 * True means the job sends the tree export command; the dependant checkbox can flip it after
	 * construction.
	 */
	boolean exportableTree = false;
	boolean enableDependantSelection = false;
	
	/**
	 * Comma-separated "request-level" entries: the root first, then every descendant in walkTree
	 * order.
	 */
	private String exportlist = "";
	/**
	 * Two-digit tree level, so level 3 becomes "03".
	 */
	private DecimalFormat leveldecfmt = new DecimalFormat("00");
	
	/**
	 * Response from the host wrapped by the job; byteBufToString reads from it, so it must be set
	 * before that call.
	 */
	public ByteBuffer bbRespBuffer;
	
    /**
     * Created for each dialog instance and released by dispose() on every closing path.
     */
    Image imgExport=AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
    		"icons/etool16/export_wiz.gif").createImage();
    
	/**
	 * reqnum must be present in observationId, because its index selects the matching entry in
	 * observations.
	 */
	public ExportObservationDialog(Shell parentShell, int reqnum) {
		
		super(parentShell);
	
		this.shell = parentShell;
		this.sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(reqnum);
		this.ireqnum = reqnum;
		
		ObservationsModel obs = CorePlugin.getDefault().
		observations.get(CorePlugin.getDefault().observationId.indexOf(reqnum));
		
		int numberOfChildren = obs.getChildren().size();
		this.dsnname = obs.dsname.trim();
		String saveDSN = this.dsnname;
		this.exportable = false;

		// A leaf is exportable only if its trimmed data set name is non-empty.
		if(numberOfChildren == 0) {
			if(this.dsnname.length() > 0) {
				this.exportable = true;
			} else {
				this.exportable = false;
			}
		} else {
			// A parent is exportable only if some descendant has a data set name, even when the
			// parent has one itself. The checkbox is offered only when the parent also has a name,
			// so the user can choose between exporting the parent alone and exporting the tree.
			this.exportableTree = checkExportableTree(reqnum);
			if(this.exportableTree) {
				this.exportable = true;
				if(saveDSN.length() > 0) {
					this.enableDependantSelection = true;
				} else {
					this.enableDependantSelection = false;
				} 				
			}
		}
	}

	@Override
	protected void configureShell(final Shell newShell) {
		
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ExportObservationDialog.ShellTitle") + this.sreqnum);
		newShell.setImage(imgExport);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		
		this.content = parent;
		
		((GridLayout)this.content.getLayout()).numColumns = 2;
		GridData contentData = new GridData (SWT.LEFT, SWT.FILL, true, true, 2, 1);
		this.content.setLayoutData (contentData);

		Label infoLabel = new Label(this.content, SWT.NONE);
		  
		final Display display = shell.getDisplay();

		// The system icon belongs to the display, so it is fetched here and not disposed with the
		// dialog.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				infoImage = display.getSystemImage (SWT.ICON_INFORMATION);
			}
		});

		infoLabel.setImage(infoImage);
		
		GridData infoData = new GridData(GridData.BEGINNING,
				SWT.TOP, false, false, 1, 1);
		infoData.horizontalIndent = 10;
		infoData.verticalIndent = 5;
		infoLabel.setLayoutData(infoData);		

		 Composite exportContent = new Composite(this.content, SWT.NONE);
		 
		    GridLayout layout = new GridLayout(1, false);
		    exportContent.setLayout(layout);
		    GridData exportContentData = new GridData(GridData.FILL,
		      SWT.TOP, true, false, 1, 1);
		    exportContent.setLayoutData(exportContentData);
		    
			String exportText = "";
			
			// Four texts in all: dependant choice, tree only, simple export, or not exportable.
			if(this.exportable) {
				if(this.exportableTree) {
					if(this.enableDependantSelection) {
						exportText = Messages.getString("ExportObservationDialog.Label.SingleorExportableTree");
					} else {
						exportText = Messages.getString("ExportObservationDialog.Label.ExportableTree");
					}
				} else {
					exportText = Messages.getString("ExportObservationDialog.Label.SimpleExport");
				}
			} else {
				exportText = Messages.getString("ExportObservationDialog.Label.notExportable");
			}
			
			// The "#reqnum" placeholder in the message text becomes the formatted request number.
			exportText = exportText.replace("#reqnum", this.sreqnum);
			
			Label labelText = new Label(exportContent, SWT.WRAP);
			labelText.setText (exportText);
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
			gridData.widthHint = 400;
			gridData.horizontalIndent = 5;
			labelText.setLayoutData(gridData);
	
			if(this.enableDependantSelection) {
				final Button check = new Button (exportContent, SWT.CHECK);
				check.setText (Messages.getString("ExportObservationDialog.Checkbox.ExportDependants"));
				check.setSelection (false);
				check.setEnabled (true);
				gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
				gridData.horizontalIndent = 5;
				gridData.verticalIndent = 10;
				check.setLayoutData(gridData);
				
				// With the checkbox unticked, the export defaults to the parent's own data set;
				// ticking it selects the tree export.
				this.exportableTree = false;
				
				check.addSelectionListener(new SelectionAdapter() {
			        public void widgetSelected(SelectionEvent event) {
			          if (check.getSelection()) {
			        	  exportableTree = true;
			        	  enableDependantSelection = false;
			          } else {
			        	  exportableTree = false;
			        	  enableDependantSelection = true;
			          }
			        }
				});
			}			
	
		return parent;
	}

	protected void createButtonsForButtonBar(final Composite parent) {
		
		 // The buttons go in a composite that spans both columns of content, not in the parent
		 // passed in. Cancel exists only for exportable observations, so a non-exportable one
		 // offers only OK.
		 Composite client = new Composite(this.content, SWT.NONE);
		    GridLayout layout = new GridLayout(2, false);
		    GridData buttonBarData = new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 2, 1);
		    client.setLayoutData(buttonBarData);	    
		    client.setLayout(layout);
		    
		    createButton(client, IDialogConstants.OK_ID, Messages.getString("ExportObservationDialog.Button.Text.Ok"), false); //$NON-NLS-1$
		    if(this.exportable) {
		    	createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("ExportObservationDialog.Button.Text.Cancel"), false); //$NON-NLS-1$
		    } 
	}

	/**
	 * When exporting, OK only schedules the job and leaves the dialog open; the job's done
	 * listener closes it on success.
	 */
	public void okPressed() {

		if(this.exportable) {
			runObsExportJob();	
		} else {
			dispose();
			setReturnCode(OK);
			close();
		}
	}

	public void cancelPressed() {
		
		dispose();
		setReturnCode(CANCEL);
		close();
	}

	@Override
	protected void handleShellCloseEvent() {
		
		dispose();
		super.handleShellCloseEvent();
	}

	/**
	 * Releases only the export image; the system info icon is not owned here.
	 */
	public void dispose() {
		imgExport.dispose();
	}
	 
	/**
	 * "error", in any letter case, opens an error box; any other type opens an information box.
	 */
	private void showMessage(String msgtype, String title, String message) {

		if(msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(this.shell, title, message);
		} else {
			MessageDialog.openInformation(this.shell, title, message);
		}
	}

	@Override
	public int getShellStyle() {
		
		return SWT.SHELL_TRIM | SWT.BORDER | SWT.SYSTEM_MODAL;
	}
	
	/**
	 * Runs on the UI thread: it builds the command input here, then hands the host call to a Job.
	 */
	public void runObsExportJob() {

		this.reqnum = this.ireqnum;
		this.sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(this.reqnum);
		ObservationsModel obs = CorePlugin.getDefault().
		observations.get(CorePlugin.getDefault().observationId.indexOf(this.reqnum));		
		// For example, a root at tree level 0 starts the list as its formatted request number
		// followed by "-00".
		this.exportlist = CorePlugin.getDefault().constants.reqdecfmt.format(this.reqnum) + "-" + 
		                   leveldecfmt.format(obs.treeLevel);
		
		if(this.exportableTree) {
			walkTree(this.reqnum);
		}
		
		Job job = new Job(Messages.getString("ExportObservationDialog.Title") + //$NON-NLS-1$
				" " + this.sreqnum +  //$NON-NLS-1$
				Messages.getString("ExportObservationDialog.Job.Title.ActionRequest")) { //$NON-NLS-1$

			public IStatus run(IProgressMonitor monitor) {

				monitor.subTask(Messages.getString("ExportObservationDialog.Title") + //$NON-NLS-1$
						" " + sreqnum + //$NON-NLS-1$
						Messages.getString("ExportObservationDialog.Job.SubTask.RequestInProgress")); //$NON-NLS-1$
				
				try { 
					int rc = 0;
					byte[] bRespBuffer;
					String command = "";
					
					// The tree form is "EXPORT HOBS," followed by the list; the single form is
					// "EXPORT SF,<dsn>,<formatted reqnum>".
					if(exportableTree) {
						command = "EXPORT HOBS" + ","+exportlist;
					} else {
						command = "EXPORT SF" + "," + dsnname + "," + sreqnum;
					}

					String logstr = "runObsExportJob:  Running "+ command;
					System.out.println("ObservationRequestJob - "+logstr);
					CorePlugin.getDefault().log.debug(logstr);

					// Sends the command to the data source named in preferences; checkResponse
					// runs before the return code is read from the session.
					bRespBuffer = CorePlugin.getDefault().session.doCmdResp(command, 
							CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
					CorePlugin.getDefault().session.checkResponse();

					rc = CorePlugin.getDefault().session.getReturnCode();

					// A non-zero code ends the job before the response is parsed, so exportedDsn
					// stays as it was.
					if(rc != 0) {
						return Status.CANCEL_STATUS;
					}
					
					bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
					// clear() resets position and limit; byteBufToString uses absolute indexes, so
					// only the offset computed below matters.
					bbRespBuffer.clear();
			
					int offset = ZosSession.bnetHeaderOffset + ZosSession.tcpipHeaderOffset;

					// The exported data set name (44 bytes) sits 0xC bytes past the headers
					exportedDsn = byteBufToString(offset + Integer.parseInt("C", 16),
							44, 'A').trim();
					
				} catch (Exception ex) {
					// Errors here are only logged; the status returned below depends on the
					// session's return code alone.
					String logstr = "runObsExportJob:  Job exception. "+ex;
					System.out.println("ObservationRequestJob - "+logstr);
					CorePlugin.getDefault().log.error(logstr);
				}

				monitor.worked(100);
				monitor.done();
				int rc = CorePlugin.getDefault().session.getReturnCode();

				if(rc == 0) {       
					return Status.OK_STATUS;
				} else {
					return Status.CANCEL_STATUS;
				}	
			}
		};

		// done() runs off the UI thread, so the result handling is posted to the display with
		// asyncExec.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("Export request completed successfully");
				} else {
					System.out.println("Export request failed");
				}

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {

						String reqactionmsg = Messages.getString("ExportObservationDialog.Title") + //$NON-NLS-1$
								Messages.getString("ExportObservationDialog.MessageDialog.errorTitle.Action"); //$NON-NLS-1$
						
						String msg = Messages.getString("ExportObservationDialog.Title") + //$NON-NLS-1$
								Messages.getString("ExportObservationDialog.MessageDialog.errorMessage.Action"); //$NON-NLS-1$
							
						msg = msg + Messages.getString("ExportObservationDialog.MessageDialog.errorMessage.For") + //$NON-NLS-1$
								sreqnum;

						// Success is judged from the shared session's return code, not from the
						// job's status.
						if(CorePlugin.getDefault().session.getReturnCode() == 0) {
							
							// open() blocks until the result dialog is dismissed, and only then
							// does this dialog close.
							ExportedObservationDialog expdlg = new ExportedObservationDialog(shell, reqnum, exportedDsn);
							expdlg.open();
								
							dispose();
							setReturnCode(OK);
							close();
														
						} else {
							showMessage("error", reqactionmsg, msg + //$NON-NLS-1$ 
		    	    	 					Messages.getString("ExportObservationDialog.MessageDialog.errorMessage.Failed") + //$NON-NLS-1$
		    	    	 					CorePlugin.getDefault().session.getReason());
	
							String logstr = "runObsExportJob: job failed, error RC - "+
							CorePlugin.getDefault().session.getReturnCode();
							System.out.println("ExportObservationDialog - "+logstr);							
							CorePlugin.getDefault().log.error(logstr);
						}
					}
				});
			}
		});

		// The workspace root rule makes this job wait for, and exclude, any other job holding a
		// workspace resource rule.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();	
	}
	
	/**
	 * Depth-first, pre-order: each child is appended before its own descendants. For example, if
	 * root A has children B (with child C) and D, at levels 0, 1, 2 and 1, the list becomes
	 * "A-00,B-01,C-02,D-01".
	 */
	private void walkTree(int req) {
		
	    ObservationsModel obs = CorePlugin.getDefault().
		observations.get(CorePlugin.getDefault().observationId.indexOf(req));
		
		List <ObservationsModel> obschildren = obs.getChildren();

		for(int i=0; i < obschildren.size(); i++) {

			ObservationsModel obschild = obschildren.get(i);	
			System.out.println("child is : " + obschild.reqnum + ", link is " + obschild.reqlink +
		    						 ", level is " + obschild.treeLevel);
			
			this.exportlist = this.exportlist + "," + 
					CorePlugin.getDefault().constants.reqdecfmt.format(obschild.reqnum) + "-"+
			                  leveldecfmt.format(obschild.treeLevel);
			
			if(obschild.getChildren().size() > 0) {
				walkTree(obschild.reqnum);
			}
		}
	}
	
	/**
	 * Depth-first search that stops at the first descendant whose dsname has any length; unlike
	 * the constructor, it does not trim the name. It returns false for a node with no children and
	 * also stores the result in the field.
	 */
	private boolean checkExportableTree(int req) {
		
		this.exportableTree = false;
		
	    ObservationsModel obs = CorePlugin.getDefault().
		observations.get(CorePlugin.getDefault().observationId.indexOf(req));
		
		List <ObservationsModel> obschildren = obs.getChildren();

		for(int i=0; i < obschildren.size(); i++) {

			ObservationsModel obschild = obschildren.get(i);	
			
			if(obschild.dsname.length() > 0) {
				this.exportableTree = true;   
				break;
			} else {
			
				if(obschild.getChildren().size() > 0) {
					this.exportableTree = checkExportableTree(obschild.reqnum);
					if(this.exportableTree) {
						break;
					}
				}
			}
		}
		
		return this.exportableTree;
	}
	
    /**
     * Copies length bytes from an absolute offset. 'E' decodes them with the charset named in the
     * codePage preference; any other code uses the platform default. A decoding failure is logged
     * and the method returns null; an index past the buffer throws before the try.
     */
    public String byteBufToString(int offset, int length, char codepage) {
    	
    	byte [] ba = new byte [length];
    	String sValue = null;

    	for (int j = 0; j < length; j++) {
    		ba[j] = bbRespBuffer.get(offset + j);
    	}

    	try {

    		if(codepage == 'E') {
    			sValue = new String(ba, CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
    		} else {
    			sValue = new String(ba);
    		}
    	} catch (Exception e) {
    		String logstr = "byteBufToString: offset: "+offset+", length: "+length+
    		", codepage: "+codepage+" : Exception "+e;
    		System.out.println("byteBufToString - "+logstr);
    		CorePlugin.getDefault().log.error(logstr);
    	}

    	return(sValue);
    }
}
