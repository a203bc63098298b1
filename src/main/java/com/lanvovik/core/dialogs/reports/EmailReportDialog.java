/*
 * Builds and sends a report by email from a modal SWT dialog, using SMTP settings read from the
 * plugin preference store. configureShell must run before createDialogArea because it derives the
 * title, the sticky-notes file path, the initial attachment lists and the SMTP property key names
 * from the public report fields. The Send button validates the To field, assembles the HTML body,
 * subject and recipient arrays into fields, then runEmailReportJob runs sendMail on a background
 * Job. sendMail reports failure only by setting errmsg, which the job's listener reads to choose
 * between an error dialog and closing the dialog.
 */
package com.lanvovik.core.dialogs.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.EncryptDecrypt;
import com.lanvovik.core.preferences.PreferencesConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The default button bar is suppressed, so sending is driven by the dialog's own Send button and
 * the dialog closes itself only after a successful send.
 */
public class EmailReportDialog extends Dialog {
	Constants constants = new Constants();
	PreferencesConstants pconstants = new PreferencesConstants();
	EncryptDecrypt encryptdecrypt = new EncryptDecrypt();

	Shell shell;
	private Text toEmail;
	private Text ccEmail;
	private Text fromEmail;
	private Text attachFileLabel;
	private Text emailComments;

	private Button sendButton;
	private Button attachStickyNotesCheckbox;
	private Button attachButton;
	
	Composite content;
	Composite content1;
	String errmsg = "";
	String reportTitle = "";
	/**
	 * SMTP host, port, sender and the SSL and auth flags are read once when the dialog object is
	 * created, so preference changes made while it is open are not seen.
	 */
	String server = CorePlugin.getDefault().getPreferenceStore().getString("smtpAddress");
	String port = CorePlugin.getDefault().getPreferenceStore().getString("smtpPort");
	String from = CorePlugin.getDefault().getPreferenceStore().getString("senderEmail");
	String[] tos = null;
	String[] ccs = null;
	String toEmails = "";
	String ccEmails = "";
	String subject = "";
	boolean smtpSsl = CorePlugin.getDefault().getPreferenceStore().getBoolean("smtpSsl");
	boolean smtpAuth = CorePlugin.getDefault().getPreferenceStore().getBoolean("smtpAuth");
	
	String[] filenames = new String[] { "APA_SST_C01_6196.txt" };	

	String message = "";
	String msgfooter = "";
	
	String[] files = new String[] { "c:\\APA_SST_C01_6196.txt" };
	
	File notesFile;
	boolean attachStickyNotes;
	/**
	 * Parallel semicolon-separated lists of attachment paths and display names; sendMail splits
	 * attachfiles on ";" to get the files to attach.
	 */
	String attachfiles = "";
	String attachfnames = "";

	/**
	 * These must be set before open(), because configureShell reads them; reportPath is joined
	 * directly to rptid and rptfname, so it has to end with a path separator to form a valid path.
	 */
	public String reportPath = "";
	public String rptprefix = "";
	public String rptid = "";
	public String rpttitle = "";
	public String reportText = "";
	public String rptfname = "";	

	/**
	 * Plain SMTP property keys; configureShell swaps them for the smtps variants when smtpSsl is
	 * set, and sendMail writes host, port, submitter and auth under whichever keys are current.
	 */
	String propkeyHost = "mail.smtp.host";
	String propkeyPort = "mail.smtp.port";
	String propkeySubmitter = "mail.smtp.submitter";
	String propkeyAuth = "mail.smtp.auth";
		
	public EmailReportDialog(Shell parentShell) {
		super(parentShell);
		this.shell = parentShell;
	}
	
	protected void configureShell(org.eclipse.swt.widgets.Shell newShell) {
		super.configureShell(newShell);
		this.reportTitle = Messages.getString("EmailReportDialog.ShellTitle");
		this.reportTitle = this.reportTitle.replace("#reportname", this.rpttitle);
		// For example reportPath "/r/" and rptid "42" give "/r/42-stickyNotes.txt"; this path
		// decides whether the notes checkbox is shown and what may be attached.
		this.notesFile = new File(this.reportPath + this.rptid + "-stickyNotes.txt");
		// In attach format the report file is preloaded as the first attachment, and a trailing
		// ";" is added when a notes file exists so the Send handler can append the notes path
		// without adding a separator.
		if (CorePlugin.getDefault().getPreferenceStore().getString("mailReportFormat").equals(pconstants.MAILRPTFORMAT_ATTACH)) {
			this.attachfiles = this.reportPath + this.rptfname;
			this.attachfnames = this.rptprefix + this.rptfname;
			if (this.notesFile.exists()) {
			    this.attachfiles += ";";
			    this.attachfnames += ";";
			}
		}	
		if (smtpSsl) {
			this.propkeyHost = "mail.smtps.host";
			this.propkeyPort = "mail.smtps.port";
			this.propkeySubmitter = "mail.smtps.submitter";
			this.propkeyAuth = "mail.smtps.auth";
		}
		newShell.setText(this.reportTitle);
		// The image is an OS resource not owned by the shell, so it is disposed explicitly when
		// the shell is disposed.
		final Image shellImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/email.gif").createImage();
		newShell.setImage(shellImage);
		newShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				shellImage.dispose();
			}
		});
		newShell.setSize(500, 300);
		newShell.setLocation(385, 150);		
	}

	/**
	 * Lays widgets into a four-column grid in creation order, so reordering the creation calls
	 * changes which cell each widget lands in.
	 */
	protected Control createDialogArea(Composite parent) {
		// Composite
		content1 = new Composite(parent, SWT.FILL);

		// Set the layout data
		GridLayout layout1 = new GridLayout(4, false);
		content1.setLayout(layout1);
		GridData gd3 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		content1.setLayoutData(gd3);

		//Button
		sendButton = new Button(content1, SWT.PUSH);
		final Image sendImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/email.gif").createImage();
		sendButton.setImage(sendImage);
		sendButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				sendImage.dispose();
			}
		});
		sendButton.setText(Messages.getString("EmailReportDialog.Button.Text.Send"));
		// Spanning three rows keeps the Send button in the first column beside the From, To and Cc
		// rows.
		gd3 = new GridData(SWT.BEGINNING, SWT.FILL, false, false, 1, 3); 
		gd3.minimumWidth = 55;
		sendButton.setLayoutData(gd3);
		sendButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (chkComplete()) {
					// The user's comments become a styled HTML paragraph, with each platform line
					// separator turned into a break so line breaks survive in the HTML body.
					message = "<p><font style='font-family:verdana,geneva,sans-serif; font-size:12px; color:#333399;'>"+emailComments.getText().trim()+"</font></p>";
					message = message.replace(System.getProperty("line.separator"), "<br />");
					// In embed format the report HTML follows the comments; loadReportHtml gives
					// an empty string when the file is missing, so the mail then carries only
					// comments and footer.
					if (CorePlugin.getDefault().getPreferenceStore().getString("mailReportFormat").equals(pconstants.MAILRPTFORMAT_IMBED)) {
						message += loadReportHtml();
					}
					String msgstr = Messages.getString("EmailReportDialog.MessageFooter.GuiGenerated");
					msgstr = msgstr.replace("#productname", CorePlugin.getDefault().productextension.getProductName());					
					msgfooter = "<br /><p><font style='font-family:verdana,geneva,sans-serif; font-size:11px; color:#333333;'>"+msgstr+"</font></p>";
					message += msgfooter;					
					subject = Messages.getString("EmailReportDialog.Text.Subject.Report");
					subject = subject.replace("#reportname", rpttitle);
					subject = subject.replace("#productname", CorePlugin.getDefault().productextension.getProductName());					
					toEmails = toEmail.getText().trim();
					ccEmails = ccEmail.getText().trim();
					tos = null;
					ccs = null;
					// String.split drops trailing empty entries, so "a@x;b@y;" left by the address
					// dialog gives exactly two recipients; an empty field leaves the array null
					// and sendMail skips it.
					if (toEmails.length() > 0) {					
						tos = toEmails.split(";");
					}
					if (ccEmails.length() > 0) {
						ccs = ccEmails.split(";");
					}
					// The contains check stops the notes path being appended twice when Send is
					// pressed again after a failed send re-enabled the button.
					if (attachStickyNotesCheckbox.getSelection() && !attachfiles.contains(notesFile.getAbsolutePath())) {
					    attachfiles += notesFile.getAbsolutePath();
					    attachfnames += rptprefix + notesFile.getName();
					}	
					// Disabled so a second job cannot start while one is sending; the job listener
					// re-enables it only when errmsg reports a failure.
					sendButton.setEnabled(false);
					runEmailReportJob();
				}	
			}
		});

		// Create the label
		Label fromLabel = new Label (content1, SWT.NONE);
		fromLabel.setText(Messages.getString("EmailReportDialog.Label.From"));
		GridData gd1 = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		fromLabel.setLayoutData(gd1);
		
		// Create the text box
		fromEmail = new Text (content1, SWT.NONE);
		fromEmail.setText(CorePlugin.getDefault().getPreferenceStore().getString("senderEmail"));
		fromEmail.setEditable(false);
		GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 2, 1);
		fromEmail.setLayoutData(gd);	
					
		//Button
		final Button toButton = new Button(content1, SWT.PUSH);
		toButton.setText(Messages.getString("EmailReportDialog.Label.To"));
		gd1 = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gd1.minimumWidth = 55;
		toButton.setLayoutData(gd1);		
		toButton.addSelectionListener(new SelectionAdapter() {
		  public void widgetSelected(SelectionEvent e) {
			  //Add Address(es) to To and Cc dialog
			  EmailAddressDialog ead = new EmailAddressDialog(shell);
			  // A return of 0 is the OK code; each non-empty result is prepended with a ";" so
			  // existing addresses are kept, for example "n@x" before "a@y" gives "n@x;a@y".
			  int eadrc = ead.open();
			  if (eadrc == 0) {
				  if (ead.toEmail.length() > 0) {
					  toEmail.setText(ead.toEmail + ";" + toEmail.getText().trim());
				  }
				  if (ead.ccEmail.length() > 0) {
					  ccEmail.setText(ead.ccEmail + ";" + ccEmail.getText().trim());
				  }
			  }	
			  ead = null;
		  }
		});

		//Text
		toEmail = new Text(content1, SWT.BORDER);
		toEmail.setText("");
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		toEmail.setLayoutData(gd);	
		toEmail.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
			}
		});
		toEmail.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {

			}
		});

		//Button
		final Button ccButton = new Button(content1, SWT.PUSH);
		ccButton.setText(Messages.getString("EmailReportDialog.Label.Cc"));
		gd1 = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gd1.minimumWidth = 55;
		ccButton.setLayoutData(gd1);
		// Opens the same address dialog as the To button and fills both the To and Cc fields from
		// its result.
		ccButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//Add Address(es) to To and Cc dialog
				  EmailAddressDialog ead = new EmailAddressDialog(shell);
				  int eadrc = ead.open();
				  if (eadrc == 0) {
					  if (ead.toEmail.length() > 0) {
						  toEmail.setText(ead.toEmail + ";" + toEmail.getText().trim());
					  }
					  if (ead.ccEmail.length() > 0) {
						  ccEmail.setText(ead.ccEmail + ";" + ccEmail.getText().trim());
					  }
				  }	
				  ead = null;
			}
		});
	
		//Text
		ccEmail = new Text(content1, SWT.BORDER);
		ccEmail.setText("");
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		ccEmail.setLayoutData(gd);			
		ccEmail.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
			}
		});		
		
		//Spacer 1 column
		Label spacer = new Label (content1, SWT.NONE);
		gd1 = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1);
		// In embed format with no notes file nothing can be attached by default, so the spacer is
		// excluded from the layout and takes no cell.
		if (CorePlugin.getDefault().getPreferenceStore().getString("mailReportFormat").equals(pconstants.MAILRPTFORMAT_IMBED) & !notesFile.exists()) gd1.exclude = true;
		spacer.setLayoutData(gd1);
		
		//Button
		final Button attachButton = new Button(content1, SWT.PUSH);
		attachButton.setText(Messages.getString("EmailReportDialog.Label.Attachments"));
		gd1 = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gd1.minimumWidth = 55;
		attachButton.setLayoutData(gd1);
		attachButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getAttachFile();
				attachFileLabel.setText(attachfnames);
			}
		});

		//Text
		attachFileLabel = new Text(content1, SWT.NONE);
		attachFileLabel.setText(attachfnames);
		gd1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		if (CorePlugin.getDefault().getPreferenceStore().getString("mailReportFormat").equals(pconstants.MAILRPTFORMAT_IMBED) & !notesFile.exists()) gd1.exclude = true;
		attachFileLabel.setLayoutData(gd1);	
		
		// The checkbox is labelled and preselected from the attachStickyNotes preference only when
		// the notes file exists; otherwise its layout data excludes it below.
		attachStickyNotesCheckbox = new Button(content1, SWT.CHECK);
		if (notesFile.exists()) {
	        attachStickyNotesCheckbox.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("attachStickyNotes"));
	        attachStickyNotesCheckbox.setText(notesFile.getName());
		}
        // In embed format the attachment text may be excluded, so the checkbox spans two columns;
        // otherwise it sits right-aligned in the one column left on the attachment row.
        if (CorePlugin.getDefault().getPreferenceStore().getString("mailReportFormat").equals(pconstants.MAILRPTFORMAT_IMBED)) {
    		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 2, 1);			                    
        }	
        else {
    		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);			                    
        }	
        if (!notesFile.exists()) gd.exclude = true;
        attachStickyNotesCheckbox.setLayoutData(gd);
		
		//Email Content Text Area
		emailComments = new Text(content1, SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		emailComments.setText("");
		// Spans all four columns and grabs the remaining space, so the comment area grows when the
		// dialog is resized.
		GridData commentsData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		emailComments.setLayoutData(commentsData);
		
		toEmail.setFocus();

		return parent;
	}
	
	/**
	 * Returning null suppresses the standard OK and Cancel buttons.
	 */
	@Override
	protected Composite createButtonBar(final Composite parent) {     
	    return null;
	}	
	 	
	/**
	 * Reads the report file as UTF-8 line by line, ending every line with "\n" whatever the file
	 * used; the result is empty when the file is missing, is empty or an IOException occurs.
	 */
	private String loadReportHtml() {
		//Read the report HTML file into a string
		String reporthtml = "";
		StringBuilder html = new StringBuilder();
		String htmlLine = "";
		BufferedReader htmlrdr = null;
		File htmlFile = new File(this.reportPath + this.rptfname);
		if (htmlFile.exists()) {
			try {
		        htmlrdr = new BufferedReader(new InputStreamReader(new FileInputStream(htmlFile.getAbsolutePath()), "UTF-8"));
				while ((htmlLine = htmlrdr.readLine()) != null) {
					html.append(htmlLine);
					html.append("\n");
				}
			    htmlrdr.close();
			    if (html.length() > 0) reporthtml = html.toString();
			} 
			catch (IOException e2) {
			}	
		}
		return reporthtml;
	}
	
	/**
	 * errmsg is cleared first because chkMandatory returns whatever errmsg holds; the only rule
	 * checked is that the To field is not blank, and a failure shows an error dialog.
	 */
	public boolean chkComplete() {
		boolean isComplete = true;
		this.errmsg = "";
		chkToEmail();
		if (errmsg.length() > 0) {
			isComplete = false;
			showMessage("error", Messages.getString("EmailReportDialog.ShellTitle"), errmsg);
		}	
		return isComplete;	
	}

	private boolean chkToEmail() {
		boolean isValid = true;
		this.errmsg = chkMandatory(toEmail.getText().trim(), Messages.getString("EmailReportDialog.Label.To"));
		if (errmsg.length() > 0) {
			return false;
		}
		if (errmsg.length() > 0) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Sets errmsg only when the value is empty, for example an empty To field gives the mandatory
	 * message followed by the To label; a non-empty value returns errmsg as it already was.
	 */
	private String chkMandatory(String val, String varname) {
		if (val.length() <= 0) {
			errmsg = Messages.getString("EmailReportDialog.errorMessage.Mandatory") + varname;
		}
		return errmsg;
	}

	private void showMessage(String msgtype, String title, String message) {
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(this.shell, title, message);
		}	
		else {
			MessageDialog.openInformation(this.shell, title, message);
		}	
	}	
	
	/**
	 * System-modal, resizable shell with close, minimise and maximise controls.
	 */
	public int getShellStyle() {
		//Get Dialog Style Settings...
		return SWT.CLOSE | SWT.SYSTEM_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE | SWT.MIN | SWT.MAX;
	}
	
	/**
	 * Appends the chosen file only if it exists, always ending the lists with ";"; for example
	 * "/r/a.html" plus "/t/b.pdf" gives "/r/a.html;/t/b.pdf;". Returns the chosen path, or null
	 * when cancelled.
	 */
	private String getAttachFile() {	
		String filename = "";
		FileDialog dialog = null;
		dialog = new FileDialog(this.shell, SWT.OPEN);
		dialog.setFilterNames(new String[] {"All Files (*.*)"});
		dialog.setFilterExtensions(new String[] {"*.*"});	
		dialog.setFilterPath("c:\\");
		dialog.setText(Messages.getString("EmailReportDialog.Label.GetAttachFile"));
		filename = dialog.open();		
		// open() returns null when the dialog is cancelled
		if (filename != null) {
			File file = new File(filename);
			
			if (file.exists()) {
				if (this.attachfiles.length() > 0 && !this.attachfiles.endsWith(";")) {
					this.attachfiles += ";";
					this.attachfnames += ";";
				}
				this.attachfiles += file.getAbsolutePath()+";";
				this.attachfnames += file.getName()+";";
			}	
		}
		dialog = null;
		return filename;
	}	
	
	/**
	 * Runs sendMail off the UI thread using the recipients, subject and body fields the Send
	 * handler just set; the listener then hands the outcome back to the display thread, because
	 * dialogs and widgets may only be touched there.
	 */
	public void runEmailReportJob(){
		Job job = new Job(Messages.getString("EmailReportDialog.Job.Title.EmailReport")) {
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("EmailReportDialog.Job.Task.SendingEmail"), 100);
				monitor.subTask(Messages.getString("EmailReportDialog.Job.Task.SendingEmail"));	
				sendMail(server, port, from, tos, ccs, 
					         subject, message, smtpAuth, files, filenames);	
				//CHECK FOR ERROR
				if (errmsg.length() > 0) {
			    	  // CANCEL_STATUS is not OK, so the listener takes its failure branch and
			    	  // keeps the specific errmsg sendMail already set.
			    	  return Status.CANCEL_STATUS;
				}
				//Mark the job done...
				monitor.worked(100);
				monitor.done();	
				return Status.OK_STATUS;	
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("Email Report job completed successfully");
				} else {
					System.out.println("Email Report job did not complete successfully");	
					// Fills errmsg from the job status only when sendMail left none, so a failure
					// from the job framework still produces an error dialog.
					if (errmsg.length() <= 0) {
						errmsg = Messages.getString("EmailReportDialog.MessageDialog.errorMessage.EmailError") + "\n" + event.getResult().getMessage();
					}	
				}
	
				Display.getDefault().asyncExec(new Runnable(){
					public void run() {
						//check for errors, and then email has been sent	
						String logstr = "runEmailReportJob Send Email ... SUBJECT: "+subject+" FROM: "+from+" TO: "+toEmails+" ATTACHMENTS: "+attachfnames+" " +
							"SSL: "+smtpSsl+" Auth: "+smtpAuth;
								    	        					            
						System.out.println("EmailReportDialog - "+logstr);
						CorePlugin.getDefault().log.info(logstr);	
						
						if (errmsg.length() > 0) {
							// The dialog may have been closed while the job ran, so the button is
							// checked for disposal before it is re-enabled.
							if (!sendButton.isDisposed()) sendButton.setEnabled(true);
							String msg = errmsg;
							msg = msg.replace("#reportname", subject);	
							MessageDialog.openError(shell, Messages.getString("EmailReportDialog.MessageDialog.Title"), msg);		
						}	
						else {
							String msg = Messages.getString("EmailReportDialog.MessageDialog.infoMessage.EmailSent");
							msg = msg.replace("#reportname", (rptprefix+rptid));
							MessageDialog.openInformation(shell, Messages.getString("EmailReportDialog.MessageDialog.Title"), msg);
							// A successful send sets the OK return code so the caller of open()
							// can tell the mail went out.
							setReturnCode(OK);
							close();		
						}			

					}
				});
			}
		});
		// The workspace-root rule keeps this job from running alongside other jobs whose
		// scheduling rules conflict with the workspace root.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}	
	 
	/**
	 * Works from the fields for the SMTP flags, property keys and attachment lists as well as from
	 * its arguments; any failure is recorded in errmsg instead of being thrown.
	 */
	public void sendMail(String mailServer, String mailPort, String from, String[] tos, String[] ccs,
			             String subject, String messageBody, boolean smtpAuth, String[] attachments, String[] attachmentNames) {	
			Authenticator authenticator = null;
			// The JVM-wide trust store is set from preferences only when none is set yet, so after
			// the first send the earlier values stay in force; the stored passphrase is decrypted
			// with the SMTP account as the second argument.
			if (CorePlugin.getDefault().getPreferenceStore().getBoolean("sslConnection")) {
				if ((System.getProperty("javax.net.ssl.trustStore") == null) & (CorePlugin.getDefault().getPreferenceStore().getString("sslKeystore").length() > 0)) { 
					final String sslTrustStore = CorePlugin.getDefault().getPreferenceStore().getString("sslKeystore");
					String pwd = "";
					try {
						pwd = EncryptDecrypt.textDecrypt( 
				  		      CorePlugin.getDefault().getPreferenceStore().getString("sslKeystorePass"),
						      CorePlugin.getDefault().getPreferenceStore().getString("smtpAccount"));
					} 
					catch (Exception ex) {
						String logstr = "sendMail -  Error decoding keystore passphrase: "+ ex;
						System.out.println("EmailReportDialog: "+logstr);
						CorePlugin.getDefault().log.error(logstr);
						errmsg = Messages.getString("EmailReportDialog.MessageDialog.errorMessage.EmailError") + "\n" + ex.getLocalizedMessage();
						// Returning with errmsg set makes the job report cancellation, so no mail
						// is attempted when the passphrase cannot be decrypted.
						return;
					}	
					final String sslTrustStorePsw = pwd;
					System.setProperty("javax.net.ssl.trustStore", sslTrustStore);
					System.setProperty("javax.net.ssl.trustStorePassword", sslTrustStorePsw);
				}
				String logstr = "sendMail -  SSL trustStore: "+ System.getProperty("javax.net.ssl.trustStore");
				System.out.println("EmailReportDialog: "+logstr);
				CorePlugin.getDefault().log.info(logstr);
			}
			//Setup mail server
			Properties props = System.getProperties();
			if (smtpSsl) {
				props.put("mail.transport.protocol", "smtps");
				//Don't wait for the server's reply to QUIT
				props.put("mail.smtps.quitwait", "false");
			}
			props.put(this.propkeyHost, mailServer);
			props.put(this.propkeyPort, mailPort);

			Session session = null;
			if (smtpAuth) {
				// The authenticator reads the account and decrypts the password once; the account
				// name is also recorded as the submitter.
				authenticator = new Authenticator();
				props.put(this.propkeySubmitter, authenticator.getPasswordAuthentication().getUserName());
				props.put(this.propkeyAuth, "true");
				// getInstance builds a new session on each call, so the current properties and
				// authenticator take effect.
				session = Session.getInstance(props, authenticator);
			}
			else {
				props.put(this.propkeyAuth, "false");
				session = Session.getInstance(props, null);
			}	

			try {
				//Create a message
				Message message = new MimeMessage(session);
				// An address that cannot be parsed throws, which the catch below turns into
				// errmsg, so one bad recipient stops the whole send.
				message.setFrom(new InternetAddress(from));
				if (tos != null) {
					for (int i = 0; i <= tos.length-1; i++) { 
						message.addRecipient(Message.RecipientType.TO, new InternetAddress(tos[i]));
					}	
				}	
				if (ccs != null) {	
					for (int i = 0; i <= ccs.length-1; i++) { 
						message.addRecipient(Message.RecipientType.CC, new InternetAddress(ccs[i]));
					}	
				}	

				message.setSubject(subject);

				// create the message part 
				BodyPart messageBodyPart = new MimeBodyPart();
				messageBodyPart.setContent(messageBody, "text/html; charset=utf-8");
				messageBodyPart.setHeader("Content-Transfer-Encoding", "quoted-printable");
				
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(messageBodyPart);

				//add any attachments
				if (this.attachfiles.length() > 0) {
					addAttachments(attachfiles.split(";"), attachfnames.split(";"), multipart);
				}	
				
				message.setContent(multipart);	
				// With SSL the transport comes from mail.transport.protocol, set to smtps above;
				// connect without arguments uses the session properties and authenticator, and
				// close runs in finally even when sending fails.
				if (smtpSsl) {
					Transport tr = session.getTransport();
					try {
						tr.connect();
						tr.sendMessage(message, message.getAllRecipients());
					}
					finally {
						tr.close();
					}
				}	
				else {
					Transport.send(message);  
				}	
			}	
			catch (Exception ex) {
				String logstr = "sendMail Exception: "+ ex;
				System.out.println("EmailReportDialog - "+logstr);
				CorePlugin.getDefault().log.error(logstr);
				errmsg = Messages.getString("EmailReportDialog.MessageDialog.errorMessage.EmailError") + "\n" + ex.getLocalizedMessage();
			}	
		}	

    /**
     * Attaches each path in order with attachFile, which takes the attachment's name from the
     * file; a missing file throws, ending sendMail in its catch block.
     */
    protected void addAttachments(String[] attachments, String[] attachmentNames, Multipart multipart) throws Exception {	
		for (int i = 0; i <= attachments.length-1; i++) {
	        String filename = attachments[i];	        
	        MimeBodyPart attachmentBodyPart = new MimeBodyPart();
	        attachmentBodyPart.attachFile(filename);
	        multipart.addBodyPart(attachmentBodyPart);
		}
    } 	

    /**
     * Supplies the SMTP credentials read from preferences when the session needs to authenticate.
     */
    private class Authenticator extends javax.mail.Authenticator {
    	private PasswordAuthentication authentication;

        private Authenticator() {
        	String smtpAccount = "";
        	String smtpPassword = "";
        	smtpAccount = CorePlugin.getDefault().getPreferenceStore().getString("smtpAccount");
      		smtpPassword = EncryptDecrypt.textDecrypt(
			 	      CorePlugin.getDefault().getPreferenceStore().getString("smtpPassword"),
			 	      CorePlugin.getDefault().getPreferenceStore().getString("smtpAccount"));
      		authentication = new PasswordAuthentication(smtpAccount, smtpPassword);
    	}
    	
        /**
         * Returns the credentials built in the constructor, so every request in this session gets
         * the same account and password.
         */
        protected PasswordAuthentication getPasswordAuthentication() {
        	return authentication;
        }
    }	
    
}
