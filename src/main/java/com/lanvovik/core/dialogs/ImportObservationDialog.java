/*
 * Collects a mainframe dataset name, an optional description and a delete flag, checks them, and
 * asks the mainframe session to import a scanner request from that dataset. okPressed copies the
 * widget values into fields. chkComplete then runs chkImportDsn and chkDsnDescription, which
 * report through the shared errmsg field, and only a clean result starts runImportObservationJob.
 * The job pings the host, sends one IMPORT command, keeps the raw reply in bbRespBuffer and reads
 * the new request number from it with byteBufToString. A job listener then moves to the UI thread
 * to report the outcome; on success it opens ImportedObservationDialog and closes this dialog.
 */
package com.lanvovik.core.dialogs;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.StcProperties;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.ZosSession;

import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/*
 * Purpose	: Gets user input for importing an Observation Scanner request from a
 * 				mainframe dataset, and imports the scanner request.
 */

public class ImportObservationDialog extends TrayDialog {
	
	Constants constants = new Constants();
	/**
	 * Shared connection helper: the job's ping leaves its connect return code here, and the
	 * completion handler reads the same code to decide whether the host was unreachable.
	 */
	ZosConnect zosconnect = new ZosConnect();
	/**
	 * Supplies the PABENT_FLAGS3_DescReqd flag that chkDsnDescription uses to demand a minimum
	 * description length.
	 */
	StcProperties stcproperties = CorePlugin.getDefault().getStcProperties();
	
	/**
	 * Parent shell given to the constructor; the message boxes, the dataset list dialog and the
	 * result dialog all open over it.
	 */
	Shell shell;
	private Label importDsnLabel;
	private Label dsnDescriptionLabel;
	private Text importDsnText;
	private Text dsnDescriptionText;	
	private Button getDatasetListButton;
	private Button deleteDsnCheckbox;
	Composite content;
	Composite content1;

	int reqnum;
	String sreqnum;
	/**
	 * Last validation message; the check methods write it and chkComplete treats any non-empty
	 * value as failure.
	 */
	String errmsg = "";
	
	/**
	 * Copied from the widgets in okPressed, normalized by the checks, and read later on the job
	 * thread to build the command.
	 */
	String importDsn = "";
	String dsnDescription = "";
	boolean deleteDsn = false;
	
	/**
	 * Request number parsed from the reply on the job thread and shown later by the UI-thread
	 * completion handler.
	 */
	String importedReqnum = "";
	
	/**
	 * Wraps the raw reply bytes of the last import command; byteBufToString reads from it by
	 * absolute offset.
	 */
	ByteBuffer bbRespBuffer;
	
	public ImportObservationDialog(Shell parentShell) {
		super(parentShell);
		shell = parentShell;
	}

	// ----------------------------------------------------------------------
	// configureShell - specify shell properties such as text and image,
	//			     and the PF1 help.
	// ----------------------------------------------------------------------

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ImportObservationDialog.ShellTitle"));
		// A new image is created for each shell, and the dispose listener below releases it when
		// the shell goes away, so the image lives as long as the window.
		final Image shellImage = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.lanvovik.core", "icons/etool16/import_wiz.gif").createImage();
		newShell.setImage(shellImage);
		newShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				shellImage.dispose();
			}
		});
        // Ties F1 help to a context id formed from the product extension's help plug-in id plus
        // this dialog's suffix.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, CorePlugin.getDefault().productextension.getHelpPluginId() + ".dialogs_ImportObservationContext");
	}

	// ------------------------------------------------------------------------
	// createDialogArea - This creates a composite area where the widgets are
	//	 created, within the parent widget provided.
	// ------------------------------------------------------------------------

	protected Control createDialogArea(Composite parent) {
		
		content1 = new Composite(parent, SWT.NONE);
		GridLayout outerLayout = new GridLayout(1, false);
		content1.setLayout(outerLayout);
		GridData outerData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		content1.setLayoutData(outerData);
		
		// create instructions stack
		
		Composite importContent = new Composite(content1, SWT.NONE);
		GridLayout importLayout = new GridLayout(1, false);
		importContent.setLayout(importLayout);
		outerData = new GridData(SWT.FILL, SWT.TOP, false, false);
		outerData.widthHint = 450;
		importContent.setLayoutData(outerData);

		Label instructionsLabel1 = new Label(importContent, SWT.WRAP);
		instructionsLabel1.setText(Messages.getString("ImportObservationDialog.Label.Instructions"));
		GridData instructionsData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		instructionsData.horizontalIndent = 5;
		instructionsLabel1.setLayoutData(instructionsData);
		
		// create input stack
		
		content = new Composite(content1, SWT.SINGLE);
		// Three columns: label, entry field and list button on the first row; the description
		// field spans two cells and the checkbox spans all three, which keeps the grid aligned.
		GridLayout contentLayout = new GridLayout(3, false);
		content.setLayout(contentLayout);
		outerData = new GridData(SWT.BEGINNING, SWT.TOP, false, true, 1, 1);
		content.setLayoutData(outerData);

		importDsnLabel = new Label(content, SWT.NONE);
		importDsnLabel.setText(Messages.getString("ImportObservationDialog.Label.Text.ImportDsn"));
		GridData importLabelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		importLabelData.horizontalIndent = 5;
		importDsnLabel.setLayoutData(importLabelData);
		
	    importDsnText = new Text(content, SWT.BORDER);
	    // Defaults to a search pattern of the uppercased tsoid value followed by .*.XMIT, which
	    // the list button can expand; 44 characters is the maximum length of a z/OS dataset name.
	    importDsnText.setText(CorePlugin.getDefault().tsoid.toUpperCase() + ".*.XMIT");
	    importDsnText.setTextLimit(44);
	    GridData importTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
	    importTextData.widthHint = 250;
	    importDsnText.setLayoutData(importTextData);
	    
	    importDsnText.addFocusListener(new FocusAdapter(){

			@Override
			public void focusLost(FocusEvent e) {
				// Shows the trimmed, uppercased form that the checks will use; chkImportDsn
				// uppercases again, so the checks do not depend on this listener having run.
				importDsnText.setText(importDsnText.getText().trim().toUpperCase());
			}});
	    
	    getDatasetListButton = new Button(content, SWT.PUSH);
	    getDatasetListButton.setText(Messages.getString("ImportObservationDialog.Button.Text.GetDatasetList"));
	    GridData buttonData = new GridData(SWT.BEGINNING, SWT.TOP, true, false, 1, 1);
	    buttonData.minimumWidth = 75;
	    getDatasetListButton.setLayoutData(buttonData);
	    
	    getDatasetListButton.addSelectionListener(new SelectionAdapter(){

	    	@Override
			public void widgetSelected(SelectionEvent e) {
	    		// Passes the current entry as the search pattern; only an OK close copies the
	    		// chosen name back, while Cancel leaves the pattern as typed.
	    		DatasetListDialog dld = new DatasetListDialog(shell);
	    		dld.searchDsn = importDsnText.getText();
	    		int dldrc = dld.open();
	    		if (dldrc == Dialog.OK) {
	    			importDsnText.setText(dld.selectedDsn);
	    		}
	    		dld = null;
	       }
	       });	    
	    
		dsnDescriptionLabel = new Label(content, SWT.NONE);
		dsnDescriptionLabel.setText(Messages.getString("ImportObservationDialog.Label.Text.DsnDescription"));
		GridData descLabelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		descLabelData.horizontalIndent = 5;
		dsnDescriptionLabel.setLayoutData(descLabelData);
		
	    dsnDescriptionText = new Text(content, SWT.BORDER);
	    dsnDescriptionText.setText("");
	    // Limited to 48 characters; the focus listener below only trims it and keeps its case.
	    dsnDescriptionText.setTextLimit(48);
	    GridData descTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
	    dsnDescriptionText.setLayoutData(descTextData);
	    
	    dsnDescriptionText.addFocusListener(new FocusAdapter(){

			@Override
			public void focusLost(FocusEvent e) {
				dsnDescriptionText.setText(dsnDescriptionText.getText().trim());
			}});
		
		deleteDsnCheckbox = new Button(content, SWT.CHECK);
		deleteDsnCheckbox.setText(Messages.getString("ImportObservationDialog.Button.Text.DeleteImportDsn"));
		GridData checkData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
		checkData.horizontalIndent = 5;
		checkData.heightHint = 20;
		deleteDsnCheckbox.setLayoutData(checkData);
		
		return parent;
	}

	//-------------------------------------------------------------------------------
	// createButtonsForButtonBar - This method to override the standard buttons on 
	// this dialog box.
	//-------------------------------------------------------------------------------  
	
	protected void createButtonsForButtonBar(Composite parent) {
		
     GridLayout layout = null;
     GridData gd = null;

     Composite client = new Composite(parent, SWT.NONE);
     layout = new GridLayout(2,false);
     gd = new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1);
     client.setLayoutData(gd);
     client.setLayout(layout);
     
     Composite tbclient = new Composite(client, SWT.NONE);
     layout = new GridLayout(1,false);
     gd = new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1);
     tbclient.setLayoutData(gd);
     tbclient.setLayout(layout);

     // The next line adds a column to the button bar's grid because client is placed in the bar
     // directly rather than through createButton.
     ToolBar toolBar = new ToolBar(tbclient, SWT.FLAT | SWT.NO_FOCUS);
     ((GridLayout)parent.getLayout()).numColumns++;

     GridData gd2 = new GridData(SWT.BEGINNING, SWT.NONE, true, false, 1, 1);
     toolBar.setLayoutData(gd2);
     
     // Hand cursor over the toolbar, which fills the left cell of client.
     Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
     toolBar.setCursor(cursor);
     toolBar.addDisposeListener(new DisposeListener() {
       public void widgetDisposed(DisposeEvent e)
       {
       }
     });
     
     Composite buttonclient = new Composite(client, SWT.NONE);
     layout = new GridLayout(2,false);
     gd = new GridData(SWT.RIGHT, SWT.NONE, true, false, 1, 1);
     buttonclient.setLayoutData(gd);
     buttonclient.setLayout(layout);

		// add buttons
		createButton(client, IDialogConstants.OK_ID, Messages.getString("ImportObservationDialog.Button.Text.Ok"), false);
		// Both buttons go into client; JFace createButton adds one column to client's grid for
		// each button it creates.
		createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("ImportObservationDialog.Button.Text.Cancel"), false);

	}
  
  public void okPressed() {
		// Values are read before validation because the checks and the job work on these fields,
		// not on the controls.
		importDsn = importDsnText.getText();
		deleteDsn = deleteDsnCheckbox.getSelection();
		dsnDescription = dsnDescriptionText.getText();
    
    // Does not call the inherited okPressed, so the dialog stays open after a failed check or
    // while the job runs; it closes only when the job reports success.
    boolean isComplete = chkComplete();
    if (isComplete) {
      runImportObservationJob();
    }
  }

  public void cancelPressed() {
    // Closes at once; an import job that is already scheduled is not stopped.
    setReturnCode(Dialog.CANCEL);
    this.close();
  }
  
	//----------------------------------------------------------------------
	// chkComplete - Verify that all form input fields are entered and valid.
	//----------------------------------------------------------------------

	public boolean chkComplete() {
		boolean isComplete = true;
		// Cleared first because chkMandatory returns the field itself, so a message left from an
		// earlier attempt would otherwise count as a new failure.
		errmsg = "";
		
		chkImportDsn();
		if (errmsg.length() <= 0) {
			// The description is checked only when the name passed, so each OK press shows at most
			// one message.
			chkDsnDescription();
		}
		if (errmsg.length() > 0) {
			isComplete = false;
			showMessage("error",
					Messages.getString("ImportObservationDialog.ShellTitle"),
					errmsg);
		}
		
		return isComplete;
	}
	
  	//----------------------------------
  	// chkImportDsn - verify format of import dataset name
  	//----------------------------------

	private boolean chkImportDsn() {
		boolean isValid = true;
		
		// Uppercased before any check and stored back, so this is the value the job sends.
		importDsn = importDsn.toUpperCase();		
		errmsg = chkMandatory(importDsn, Messages.getString("ImportObservationDialog.Label.Text.ImportDsn"));
		if (errmsg.length() > 0) {
			return false;
		}
		
		// Double quotes are rejected outright; single quotes are allowed and stripped after the
		// dot checks.
		if (importDsn.indexOf("\"") >= 0) {
			errmsg = Messages.getString("ImportObservationDialog.chkDsn.InvalidDsn");
			return false;
		}
	
		// Rejects a trailing dot or an empty qualifier inside the name, e.g. USER1..XMIT, which
		// StringTokenizer below would otherwise skip without notice.
		if (importDsn.endsWith(".") || importDsn.indexOf("..") > 0) {
			errmsg = Messages.getString("ImportObservationDialog.chkDsn.InvalidDsn");
			return false;
		}
		
		// Remove single quotes and surrounding blanks.
		importDsn = importDsn.replace("'", "").trim();
		
		StringTokenizer st = new StringTokenizer(importDsn, ".");
		String libext = "";
		
		// Each dot-separated qualifier may be at most 8 characters: USER1.OBS.XMIT passes, while
		// USER1.OBSERVATION.XMIT fails on the 11-character OBSERVATION.
		while(st.hasMoreTokens()) {
			libext = st.nextToken();
			
			if (libext.length() > 8) {
				errmsg = Messages.getString("ImportObservationDialog.chkDsn.InvalidDsn");
				return false;
			}
			
			// A character fault inside a qualifier is reported with the generic invalid-name
			// message instead of the chkIbmName text.
			errmsg = chkIbmName(libext, Messages.getString("ImportObservationDialog.Label.Text.ImportDsn"));
			if (errmsg.length() > 0) {
				errmsg = Messages.getString("ImportObservationDialog.chkDsn.InvalidDsn");
				return false;
			}
		}
		
		// Reached only when every qualifier passed. errmsg then holds the empty string from the
		// last chkIbmName call, or from chkMandatory if there were no qualifiers.
		if (errmsg.length() > 0)
			isValid = false;
		
		return isValid;
  	}

  	//----------------------------------
  	// chkDsnDescription - verify the optional dataset description
  	//----------------------------------

	private boolean chkDsnDescription() {
		boolean isValid = true;
		
		// An empty description is accepted whatever the description-required flag says.
		if (dsnDescription.length() <= 0) {
			return isValid;
		}
		
		// Replace any double quotes in description with single quotes.
		dsnDescription = dsnDescription.replaceAll("\"", "'");
		
		// Validate description length is greater than minimum threshold.
		if (stcproperties.PABENT_FLAGS3_DescReqd & dsnDescription.length() < 8) {
			// Reached when the required flag is set and the description is shorter than 8
			// characters: Nightly (7) is rejected and Nightly1 (8) passes. The quote replacement
			// above does not change the length, and the non-short-circuit & evaluates both sides
			// without side effects.
			errmsg = Messages.getString("ImportObservationDialog.chkDsnDescription.TooSmall");
			return false;
		}
		
		return isValid;
  	}

 	//-------------------------------------------------------------------------
 	// chkIbmName - verify that variable name conforms to IBM naming standards.
 	//-------------------------------------------------------------------------

	private String chkIbmName(String val, String varname) {
		// This local errmsg hides the field, so the method only returns its message and leaves the
		// shared field to the caller.
		String errmsg = "";
		char[] chars = val.toCharArray();
		
		for (int x=0; x < chars.length; x++) {
			char c = chars[x];
			// Accepts letters of either case, digits and $, # or @. A digit fails only at index 0,
			// so A1 passes and 1A fails; an empty string passes because the loop never runs.
			if (c < 'a' || c > 'z') {
				if (c < 'A' || c > 'Z') {
					if (c < '0' || c > '9') {
						if (c != '$' && c != '#' && c != '@') {
							errmsg = Messages.getString("ImportObservationDialog.chkIbmName.Invalid") + varname;
							return errmsg;
						}
					} 
					else {
						if (x <= 0) {
							errmsg = Messages.getString("ImportObservationDialog.chkIbmName.Invalid") + varname;
							return errmsg;
						}
					}
				}
			}
		}
		return errmsg;
	}

 	//---------------------------------------------
 	// chkMandatory - verify no blank input entered
 	//---------------------------------------------

	private String chkMandatory(String val, String varname) {
		// Writes the shared errmsg field and returns it; for a non-empty value it returns whatever
		// the field already held, which chkComplete has just cleared.
		if (val.length() <= 0) {
			errmsg = Messages.getString("ImportObservationDialog.errorMessage.Mandatory") + varname;
	   }

	   return errmsg;
	}

  	//----------------------------------------
  	// showMessage - pop-up informative message
  	//----------------------------------------

	private void showMessage(String msgtype, String title, String message) {
		// The type is compared ignoring case, and any type other than error opens an information
		// box; both kinds block until they are dismissed.
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(
					shell, 
					title,
					message);
		}
		else {
			MessageDialog.openInformation(
					shell, 
					title,
					message);
		}
	}
	
	@Override
	public int getShellStyle() {
	    // MODELESS lets the user keep using the workbench while the import job runs, and RESIZE
	    // and MAX let the form be enlarged.
	    return SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.MODELESS | SWT.BORDER | SWT.TITLE | SWT.RESIZE;
	}
	
	// ----------------------------------------------------------------------------
	// runImportObservationJob - create a job for testing the connection to the
	//     mainframe and sending the command to IMPORT the observation scanner
	//     request from the specified dataset.
	// ----------------------------------------------------------------------------
	   
   public void runImportObservationJob() {
		// Create the job to handle the connection process.
		Job job = new Job(Messages.getString("ImportObservationDialog.Job.Task.Dsn")) {
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("ImportObservationDialog.Job.Title.ImportDsn"), 100);
				// A local data source means there is no host to talk to, so the job cancels before
				// connecting; the completion handler treats the same setting as unavailable.
				if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("local") == 0) {
					return Status.CANCEL_STATUS;
				}
				monitor.worked(10);
				
				monitor.subTask(Messages.getString("ImportObservationDialog.Job.SubTask.Ping"));

				zosconnect.pingZos(monitor);
				// pingZos leaves its result in zosconnect; a non-zero code cancels the job, and
				// the completion handler then reports the connection as lost.
				if (zosconnect.getConnectRc().intValue() != 0) {
					return Status.CANCEL_STATUS;
				}
				
				String submsg = Messages.getString("ImportObservationDialog.Job.SubTask.ImportDsn");
				// #dsn in the localized subtask text is replaced by the validated dataset name.
				submsg = submsg.replace("#dsn", importDsn);				
				monitor.subTask(submsg);

				try {					
					String delcmd = "";
					if (deleteDsn)
						delcmd = "DELETE";					
					// The delete slot is always followed by a comma, so it is either empty or
					// DELETE. For USER1.OBS.XMIT with delete checked and description Nightly the
					// command is IMPORT SF,USER1.OBS.XMIT,DELETE,|Nightly|; with delete unchecked
					// and no description it is IMPORT SF,USER1.OBS.XMIT,,||.
					delcmd = delcmd + ",";
					
					String commandarr[] = new String [1];
					commandarr[0] = "IMPORT" + " " + "SF" + "," + importDsn + "," + delcmd + "|" + dsnDescription + "|";
					System.out.println("Running " + commandarr[0]);
					
					byte[] bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
					bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
					// The reply is kept in bbRespBuffer for parsing below; checkResponse runs
					// before the session's return code and reason are read here and in the
					// completion handler.
					CorePlugin.getDefault().session.checkResponse();					

		    } catch (Exception ex) {
		    	// Failures are logged and not rethrown; the job's status still depends on the
		    	// session return code checked next.
		    	String logstr = "runImportObservationJob: Exception - " + ex;
		    	System.out.println("ImportObservationDialog - " + logstr);
		    	CorePlugin.getDefault().log.error(logstr);
			}				
			monitor.worked(100);
			monitor.done();
			// A zero session return code makes the job OK even if extracting the request number
			// fails, in which case importedReqnum keeps its earlier value.
			if (CorePlugin.getDefault().session.getReturnCode() == 0) {
				try {
					// The imported request number follows the response headers at offset 0xC.
					int offset = ZosSession.bnetHeaderOffset + ZosSession.tcpipHeaderOffset + Integer.parseInt("C", 16);
					// Reads reqbytebufsize bytes that start past both headers plus 0xC (12) bytes,
					// decodes them with the platform default charset (codepage 'A') and trims
					// surrounding blanks.
					importedReqnum = byteBufToString(offset, CorePlugin.getDefault().constants.reqbytebufsize, 'A').trim();
				} catch (Exception ex) {
					String logstr = "runImportObservationJob: Error extracting imported request number, exception - " + ex;
					System.out.println("ImportObservationDialog - " + logstr);
					CorePlugin.getDefault().log.error(logstr);
				}					
				return Status.OK_STATUS;
			}
			else {
				return Status.CANCEL_STATUS;
			}	
			}
		};
		
		job.addJobChangeListener(new JobChangeAdapter() {
			// done runs on the job's thread, so every dialog and close call below is posted to the
			// UI thread through asyncExec.
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("Import Observation job completed successfully");
				}
				else {
					System.out.println("Import Observation job did not complete successfully");
				}
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						System.out.println("Import Observation rc is " + zosconnect.getConnectRc());								
						// Counts as unavailable when the data source is local or the last ping
						// failed; either case shows the reconnect message and switches the
						// connection to local.
						boolean isUnavailable = CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("local") == 0;								
						isUnavailable |= zosconnect.getConnectRc().intValue() != 0;								
						if (isUnavailable) {
							showMessage("info",
									Messages.getString("ImportObservationDialog.MessageDialog.infoTitle.ImportDsn"),
								    Messages.getString("ImportObservationDialog.MessageDialog.infoMessage.RemoteConnectionLost")
									+ Messages.getString("ImportObservationDialog.MessageDialog.infoMessage.ReConnect"));								 

							zosconnect.setConnectLocal();
						}
						else {
						    // On success, #importreq in the message is replaced by the request
						    // number and the result dialog opens blocking; this dialog then closes
						    // with OK.
						    if (CorePlugin.getDefault().session.getReturnCode() == 0) {
						    	String importmsg = Messages.getString("ImportObservationDialog.MessageDialog.infoMessage.ImportSuccess");
						    	importmsg = importmsg.replace("#importreq", importedReqnum);
						    	ImportedObservationDialog impdlg = new ImportedObservationDialog(shell, importmsg);
						    	impdlg.open();
						    	
						    	setReturnCode(Dialog.OK);
						    	close();
						    }
						    else {
						       	// A failure reply shows the session's reason text and leaves this
						       	// dialog open, so the user can change the input and press OK
						       	// again.
						       	String msgstr = CorePlugin.getDefault().session.getReason();
									 showMessage("error",
												Messages.getString("ImportObservationDialog.MessageDialog.infoTitle.ImportDsn"),
												msgstr);
						    }
						}
					}
				});
			}
		});
		   
		// setUser marks the job as user-initiated so the platform shows its progress; schedule
		// returns at once and run executes on a worker thread.
		job.setUser(true);
		job.schedule();
   }
   
	// --------------------------------------------------------------------
	// getHtmlUrl - get the file path of the specified html file name.
	// --------------------------------------------------------------------
	private String getHtmlUrl(String fname) {
		// Resolves html/fname under the $nl$ locale folder of this plug-in's bundle, turns it into
		// a local file URL and returns its absolute path. Any failure is logged and yields an
		// empty string.
		String htmlUrl = "";
		
		try {
			Map map = new HashMap(1);
			map.put("$nl$", Platform.getNL());
			Path path = new Path("$nl$/html/" + fname); 
			URL locationUrl = FileLocator.find(CorePlugin.getDefault().getBundle(), path, map);
			URL fileUrl = FileLocator.toFileURL(locationUrl);
			File in = new File(fileUrl.getFile());
			htmlUrl = in.getAbsolutePath();
		}
		catch (Exception ex) {
			String logstr = "getHtmlUrl: Error accessing file " + fname + ", Exception - " + ex;
			System.out.println("ImportObservationDialog - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		return htmlUrl;
	} 
	
	/**
	 * Copies length bytes from bbRespBuffer starting at the absolute offset, which leaves the
	 * buffer position unchanged. 'E' decodes with the codePage preference and any other char with
	 * the platform default charset. An offset past the buffer end throws out of this method; only
	 * a decoding failure is caught, and it returns null.
	 */
	public String byteBufToString(int offset, int length, char codepage) {
		byte[] ba = new byte[length];
		String sValue = null;
		for (int j=0; j < length; j++) {
			ba[j] = bbRespBuffer.get(offset + j);
		}					
		try {
			if (codepage == 'E')
				sValue = new String(ba, CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
			else
				sValue = new String(ba);
		} catch (Exception e) {
			String logstr = "byteBufToString: offset: " + offset + ", length: " + length
					+ ", codepage: " + codepage + " : Exception " + e; 
			System.out.println("byteBufToString - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		return sValue;
	}	
}
