/*
 * Lets the user pick a template from a local file, a URL or a remote list, shows its command text
 * in an editable preview, and on Load turns that text into a new ObservationDetail exposed through
 * obsdetail. In local mode, readLocalTemplate reads the file into commandLine; loadLocalTemplate
 * then maps it into hmParms with ObservationUtilities.mapCommandParms, and getTemplateParms copies
 * each key onto obsdetail through the group methods. In remote mode, ZosTemplateListDialog picks a
 * template and runObservationDetail fills obsdetail in a background job, then puts the session
 * command line into the preview on the UI thread. The fields commandLine, hmParms and obsdetail
 * are shared state, and hmParms must be filled before getTemplateParms runs.
 */
package com.lanvovik.core.dialogs.templates;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.data.ObservationDetail;
import com.lanvovik.core.data.ObservationUtilities;
import com.lanvovik.core.internal.VersionCompatibilityExtension;
import com.lanvovik.core.models.TemplateModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for loading a template from a local or remote location<br>
 * Uses: TemplateModel
 */
public class LoadTemplateDialog extends TitleAreaDialog {

	/**
	 * Used only by the remote job's done handler, to switch to local mode when the session return
	 * code is above 1000.
	 */
	ZosConnect zosconnect = new ZosConnect();

	/**
	 * Result that callers read after the dialog closes. It is replaced with a new object on each
	 * local parse and each remote fetch, so values never carry over from an earlier load. A parse
	 * that throws partway leaves it partly filled.
	 */
	public ObservationDetail obsdetail;
	/**
	 * Its chkZosTemplates result decides whether the remote radio button takes a place in the
	 * layout.
	 */
	VersionCompatibilityExtension compat = new VersionCompatibilityExtension();
	ObservationUtilities obsutils = new ObservationUtilities();

	Composite content;
	Shell shell;

	Button localRadio;
	Button remoteRadio;
	Label locationLabel;
	Label idLabel;
	Text templateId;
	Text fileName;
	Button getFileButton;
	Text preview;
	File localFile;
	String remoteDataset;
	public String reqAction = "";
	/**
	 * Maps each parm key to an ArrayList of string values. Most group methods read only element 0,
	 * while STEP and SCHDDATE walk every element. It is replaced on each call to
	 * loadLocalTemplate.
	 */
	HashMap hmParms = new HashMap();

	/**
	 * Set from the list dialog's selection. The remote job reads its templateName, both for the
	 * fetch and for the name shown afterwards.
	 */
	TemplateModel remoteTemplate;
	String templateScope = "";
	String userId= "";

	/**
	 * Template text that loadLocalTemplate parses. It is filled by readLocalTemplate, by the
	 * remote job's done handler, or by preview edits when the preview loses focus, and it is
	 * cleared before each new read.
	 */
	String commandLine = "";

	/**
	 * A new image is created per dialog; dispose() frees it on OK and Cancel and when the shell is disposed.
	 */
	Image imgTemplate = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE).createImage();

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 */
	public LoadTemplateDialog(Shell parentShell) {
		super(parentShell);
		// Parent shell is kept as the owner of the file dialog, the template list dialog and every
		// message box, rather than this dialog's own shell.
		shell = parentShell;
	}

	/**
	 * Configures Shell
	 * 
	 * @param shell
	 *            Shell
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("LoadTemplateDialog.ShellTitle.LoadTemplate")); //$NON-NLS-1$
		shell.setImage(imgTemplate);
		// Closing through the window's close box bypasses okPressed and cancelPressed, so this
		// listener still frees the image. SWT ignores a second dispose of an image.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
		// Help context id is the product extension's help plugin id followed by a fixed suffix.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell,CorePlugin.getDefault().productextension.getHelpPluginId() + ".dialogs_LoadTemplateContext"); //$NON-NLS-1$
	}

	/**
	 * Creates the contents
	 * 
	 * @param parent
	 *            composite
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Super call builds the title area, dialog area and button bar; title and message can be
		// set only once the title area exists.
		Control contents = super.createContents(parent);
		String dialogtitle = Messages.getString("LoadTemplateDialog.Title.LoadTemplate"); //$NON-NLS-1$
		setTitle(dialogtitle);
		setMessage(Messages.getString("LoadTemplateDialog.Instructions"), IMessageProvider.INFORMATION); //$NON-NLS-1$

		return contents;
	}

	/**
	 * Creates the dialog area
	 * 
	 * @param parent
	 *            composite
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		content = parent;
		// Relies on the dialog area composite from TitleAreaDialog having a GridLayout. Two
		// columns let the client composite and the button composite sit side by side.
		GridLayout contentlayout = (GridLayout) content.getLayout();
		contentlayout.numColumns = 2;

		GridData gd;

		Composite client = new Composite(content, SWT.NONE); // $NON-NLS-1$
		// Spans both columns with a width hint of 200 and a minimum of 0, so the area can shrink
		// below its hint when the shell is resized.
		GridData gdc = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdc.widthHint = 200;
		gdc.minimumWidth = 0;
		client.setLayoutData(gdc);
		GridLayout layout = new GridLayout(1, false);
		client.setLayout(layout);

		Composite g1 = new Group(client, SWT.NONE); // $NON-NLS-1$
		((Group) g1).setText(Messages.getString("LoadTemplateDialog.GroupLabel.TemplateProfile")); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		g1.setLayoutData(gd);
		// Three columns: the two radios and idLabel fill the first row, and fileName (span 2) plus
		// the browse button fill the second.
		g1.setLayout(new GridLayout(3, false));

		localRadio = new Button(g1, SWT.RADIO);
		localRadio.setText(Messages.getString("LoadTemplateDialog.Radio.Local")); //$NON-NLS-1$
		// Local is the default, so the location field starts with the saved template folder below.
		localRadio.setSelection(true);
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		localRadio.setLayoutData(gd);
		localRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Switching mode empties the location, so a local path is not taken as a remote
				// name or the other way round.
				fileName.setText(""); //$NON-NLS-1$
			}
		});

		remoteRadio = new Button(g1, SWT.RADIO);
		remoteRadio.setText(Messages.getString("LoadTemplateDialog.Radio.Remote")); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd.horizontalIndent = 25;
		// When remote templates are not supported, the remote radio is left out of the grid and
		// takes no cell.
		if (!compat.chkZosTemplates())
			gd.exclude = true;
		remoteRadio.setLayoutData(gd);
		remoteRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fileName.setText(""); //$NON-NLS-1$
			}
		});

		// Empty label fills the third cell of the first row, so fileName starts on a row of its
		// own.
		idLabel = new Label(g1, SWT.NONE);
		idLabel.setText(""); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		idLabel.setLayoutData(gd);

		fileName = new Text(g1, SWT.BORDER);
		fileName.setText(""); //$NON-NLS-1$
		// The preference holds a folder path with a trailing separator. Leaving the field with
		// only that folder makes readLocalTemplate skip it as a directory and try it as a URL;
		// unless that succeeds, the returned error is ignored here and the preview stays empty.
		if (localRadio.getSelection())
			fileName.setText(CorePlugin.getDefault().getPreferenceStore().getString("saveTemplatePath")); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		fileName.setLayoutData(gd);
		// Every focus loss clears commandLine and the preview first. In remote mode, or with an
		// empty field, nothing is read back, so the preview ends empty. In local mode, text that
		// is neither a file nor a URL falls back to the old preview text inside readLocalTemplate,
		// and that text is shown again.
		fileName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commandLine = ""; //$NON-NLS-1$
				if (localRadio.getSelection() & fileName.getText().trim().length() > 0)
					readLocalTemplate();
				preview.setText(commandLine);
			}
		});

		getFileButton = new Button(g1, SWT.PUSH);
		getFileButton.setText(Messages.getString("LoadTemplateDialog.Button.GetLocation")); //$NON-NLS-1$
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 100;
		getFileButton.setLayoutData(gd);
		getFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cleared before browsing, so a cancelled file dialog or a failed read leaves no
				// stale preview.
				commandLine = ""; //$NON-NLS-1$
				preview.setText(commandLine);

				if (localRadio.getSelection()) {
					// A null result means the user cancelled, and the location field keeps its
					// text.
					localFile = getLocalFile();
					if (localFile != null) {
						fileName.setText(localFile.getPath());
						String errmsg = readLocalTemplate();
						// readLocalTemplate returns an empty string on success and the logged
						// error text otherwise; only the success case shows the file contents.
						if (errmsg.length() <= 0) {
							preview.setText(commandLine);
						} else {
							showMessage("error", Messages.getString("LoadTemplateDialog.MessageDialog.infoTitle.LoadTemplate"), Messages.getString("LoadTemplateDialog.MessageDialog.errorMessage.TemplateLoadFailed")); //$NON-NLS-1$
						}
					}
				} else if (remoteRadio.getSelection()) {
					// List templates, choose a template
					ZosTemplateListDialog dlg = new ZosTemplateListDialog(shell);
					// The list dialog is modal, so the selection fields are read only after it
					// closes.
					int rc = dlg.open();
					// The fetch runs as a background job, so the name and preview fill in later
					// from the job's done handler, not on return from this call.
					if (rc == OK && dlg.seltemplate != null) {
						//get the selected template
						remoteTemplate = dlg.seltemplate;
						templateScope = dlg.templateScope;
						userId = dlg.scopeUser;
						//Get template info, commandLine, from the server
						runObservationDetail();
						} else {
							//Clear preview and fileName Text
							commandLine = ""; //$NON-NLS-1$
							preview.setText(commandLine);
							fileName.setText(""); //$NON-NLS-1$
						}
						dlg = null;
					}
			}

		});

		Composite g2 = new Group(client, SWT.NONE); // $NON-NLS-1$
		((Group) g2).setText(Messages.getString("LoadTemplateDialog.GroupLabel.TemplateContents")); //$NON-NLS-1$
		// Height hint of 100 gives the contents area a starting height while it still grabs extra
		// space. The same GridData is also set on the preview below.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd.heightHint = 100;
		g2.setLayoutData(gd);
		g2.setLayout(new GridLayout(1, false));

		preview = new Text(g2, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		preview.setText(""); //$NON-NLS-1$
		// Editable so the user can change the template text; edits reach commandLine only through
		// the focus listener below.
		preview.setEditable(true);
		preview.setLayoutData(gd);
		preview.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Only non-empty trimmed text replaces commandLine. Clearing the preview entirely
				// keeps the previous commandLine, which okPressed will then use.
				String updCommandLine = preview.getText().trim();
				if (updCommandLine.length() > 0) {
					if (commandLine != updCommandLine) {
						commandLine = updCommandLine;
					}
				}
			}
		});

		// Widgets were added straight into the parent, so it is returned as the dialog area.
		return parent;
	}

	/**
	 * Create buttons for Button Bar
	 * 
	 * @param parent
	 *            composite
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Buttons go into a new composite inside the dialog area's two-column grid, right-aligned
		// beside the client, not into the button-bar parent passed in.
		Composite client = new Composite(content, SWT.NONE); // $NON-NLS-1$
		GridLayout layout = new GridLayout(1, false);
		GridData gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1);

		client.setLayoutData(gd);
		client.setLayout(layout);

		// With false as the last argument, neither button is the default button.
		createButton(client, IDialogConstants.OK_ID, Messages.getString("LoadTemplateDialog.Button.Load"), false); //$NON-NLS-1$
		createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("LoadTemplateDialog.Button.Cancel"), false); //$NON-NLS-1$
	}

	/**
	 * Processes OK button press
	 */
	@Override
	public void okPressed() {
		//if Name and Command Line are missing, return code is -1
		int rc = 0;
		// Both checks use non-short-circuit &. The preview is not trimmed here, so whitespace
		// alone counts as content. With rc at -1 the dialog simply stays open.
		if (fileName.getText().trim().length() <= 0 & preview.getText().length() <= 0) {
			rc = -1;
		} else if (localRadio.getSelection()) {
			String errmsg = "";
			if (commandLine.length() <= 0) {
				errmsg = readLocalTemplate();
			}
			if (errmsg.length() <= 0) {
				// loadLocalTemplate shows its own error message before returning -1, so no message
				// is needed here.
				rc = loadLocalTemplate();
			} else {
				showMessage("error", Messages.getString("LoadTemplateDialog.MessageDialog.infoTitle.LoadTemplate"), Messages.getString("LoadTemplateDialog.MessageDialog.errorMessage.TemplateLoadFailed")); //$NON-NLS-1$
				rc = -1;
			}
		}
		// The template image is disposed before closing.
		if (rc == 0) {
			// Reached only when rc is 0; on -1 the dialog stays open so the user can correct the
			// location or text.
			dispose();
			setReturnCode(OK);
			close();
			super.okPressed();
		}
	}

	/**
	 * Processes Cancel button press
	 */
	@Override
	public void cancelPressed() {
		// Image is freed first; the shell's dispose listener may call dispose again as the window
		// closes.
		dispose();
		setReturnCode(CANCEL);
		close();
		super.cancelPressed();
	}

	/**
	 * Lets the user choose a local template file
	 * 
	 * @return File, or null if none was chosen
	 */
	private File getLocalFile() {
		String getfilename = "";
		// Starting folder is the saved preference unless the location field has text, which then
		// wins even if it names a file rather than a folder.
		String getfilepath = CorePlugin.getDefault().getPreferenceStore().getString("saveTemplatePath"); //$NON-NLS-1$
		if (fileName.getText().trim().length() > 0) {
			getfilepath = fileName.getText().trim();
		}

		File file = null;

		FileDialog dialog = null;
		dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setFilterNames(new String[] { "Text Documents (*.txt)", //$NON-NLS-1$
				"HTML Documents (*.html)", //$NON-NLS-1$
				"All Files (*.*)" }); //$NON-NLS-1$
		dialog.setFilterExtensions(new String[] { "*.txt", "*.html", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		dialog.setFilterPath(getfilepath);
		dialog.setFileName(getfilename);
		dialog.setText(Messages.getString("LoadTemplateDialog.Dialog.Text.LoadLocal")); //$NON-NLS-1$

		// Returns the full chosen path, or null when the user cancels.
		getfilename = dialog.open();
		if (getfilename != null) {
			file = new File(getfilename);
			String fpath = file.getParent();
			// Parent folder is saved with exactly one trailing separator, so the next browse and
			// the next dialog's initial field start there. For example, /u/me/t/a.txt is saved as
			// /u/me/t/.
			CorePlugin.getDefault().getPreferenceStore().setValue("saveTemplatePath", //$NON-NLS-1$
					fpath.endsWith(File.separator)?fpath:fpath + File.separator);
		}

		dialog = null;
		return file;
	}

	/**
	 * Reads the local file
	 * 
	 * @return error message, if any
	 */
	private String readLocalTemplate() {
		File templatefile = null;
		URL templateurl = null;
		// Cleared first, so every error path returns with an empty commandLine except the preview
		// fallback below.
		commandLine = "";

		//Check for proper file name and create URL
		//Processes name as is, or if a URL is in the Text field try to extract template bits
		try {
			// First attempt treats the text as a local path; only an existing file that is not a
			// directory becomes a file URL. Any exception is swallowed so that the URL attempt
			// still runs.
			templatefile = new File(fileName.getText().trim());
			if (templatefile != null && templatefile.exists() && !templatefile.isDirectory()) {
				templateurl = templatefile.toURI().toURL();
			}
		} catch (Exception e) {
		}

		try {
			if (templateurl == null) {
				//Check for proper file name and create URL
				String strurl = fileName.getText().trim().replace(" ", "%20");//$NON-NLS-1$
				templateurl = new URL(strurl);
			}
		} catch (MalformedURLException e) {
			//File Opening Error
			//If preview has text, use it as the command line
			if (preview.getText().length() > 0) {
				// When the text is neither a readable file nor a well-formed URL, existing preview
				// text is kept as the command line and counted as success.
				commandLine = preview.getText();
				return "";
			} else {
				//mal-formed url name (e)
				String logstr = "readLocalTemplate: File Error,  Exception " + e; //$NON-NLS-1$
				System.out.println("LoadTemplateDialog - " + logstr); //$NON-NLS-1$
				CorePlugin.getDefault().log.error(logstr);
				return logstr;
			}
		} catch (Exception e) {
			//File Opening Error
			String logstr = "readLocalTemplate: File Error,  Exception " + e; //$NON-NLS-1$
			System.out.println("LoadTemplateDialog - " + logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			return logstr;
		}

		//Read the file and get the PME command
		try {
			// Reads one byte at a time and casts each byte to a char. Single-byte text comes
			// through unchanged, but a multi-byte character becomes several chars.
			InputStream inputLine = templateurl.openStream();
			int content;
			while ((content = inputLine.read()) != -1) {
				commandLine += (char) content;
			}
			inputLine.close();
			return "";

		} catch (IOException ioe) {
			String logstr = "readLocalTemplate: File Error,  Exception " + ioe; //$NON-NLS-1$
			System.out.println("LoadTemplateDialog - " + logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			return logstr;
		} catch (Exception e) {
			String logstr = "loadLocalTemplate: File Error,  Exception " + e; //$NON-NLS-1$
			System.out.println("LoadTemplateDialog - " + logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			return logstr;
		}
	}

	/**
	 * Loads the local file
	 * 
	 * @return return code
	 */
	private int loadLocalTemplate() {
		//Parse the command parms
		int rc = 0;
		try {
			// The fresh map is replaced at once by the result of mapCommandParms. Any exception
			// from that mapping is reported as a map error and stops the load before obsdetail is
			// touched.
			hmParms = null;
			hmParms = new HashMap();
			hmParms = ObservationUtilities.mapCommandParms(commandLine);
		} catch (Exception e) {
			String logstr = "loadLocalTemplate: Template Parameter Mapping Error, Exception " + e; //$NON-NLS-1$
			System.out.println("LoadTemplateDialog - " + logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			showMessage("error", Messages.getString("LoadTemplateDialog.MessageDialog.infoTitle.LoadTemplate"), Messages.getString("LoadTemplateDialog.MessageDialog.errorMessage.TemplateMapError")); //$NON-NLS-1$
			return -1;
		}

		try {
			// Any exception from a group method, such as a short DB2SP value, is reported as an
			// extract failure. obsdetail keeps whatever had been set by then.
			getTemplateParms();
		} catch (Exception e) {
			String logstr = "loadLocalTemplate: Mapping Error, Exception " + e; //$NON-NLS-1$
			System.out.println("LoadTemplateDialog - " + logstr); //$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			showMessage("error", Messages.getString("LoadTemplateDialog.MessageDialog.infoTitle.LoadTemplate"), Messages.getString("LoadTemplateDialog.MessageDialog.errorMessage.TemplateExtractFailed")); //$NON-NLS-1$
			return -1;
		}

		return rc;
	}

	/**
	 * Maps Template Parms
	 * 
	 * @throw exception
	 */
	private void getTemplateParms() throws Exception {

		// New object, so only keys present in hmParms change fields; every other field keeps the
		// ObservationDetail default.
		obsdetail = null;
		obsdetail = new ObservationDetail();

		// Order matters where groups share fields. ITRAN is set in the IMS group and again in the
		// extractors group, and the criteria group runs before the schedule group.
		getJobParms();
		getDb2MassParms();
		getImsMassParms();
		getGeneralParms();
		getOptionsParms();
		getExtractorsParms();
		getStepsParms();
		getCriteriaParms();
		getScheduleParms();
	}

	/**
	 * Maps Template Job Parms
	 * 
	 * @throw exception
	 */
	private void getJobParms() throws Exception {
		if (hmParms.containsKey("JOBNAME")) {
			// Each key's value list comes from mapCommandParms; a single-valued key uses its first
			// element.
			obsdetail.pme_jobname = (String) ((ArrayList) hmParms.get("JOBNAME")).get(0);
		}
		System.out.println("getJobParms: Job Name/Pattern: " + obsdetail.pme_jobname); //$NON-NLS-1$

		if (hmParms.containsKey("SYSTEMS")) {
			obsdetail.pme_systems = (String) ((ArrayList) hmParms.get("SYSTEMS")).get(0);
		}
		System.out.println("getJobParms: System Name: " + obsdetail.pme_systems); //$NON-NLS-1$

		if (hmParms.containsKey("ACTIVE")) {
			String activejob = (String) ((ArrayList) hmParms.get("ACTIVE")).get(0);
			// Case-insensitive Y gives true; any other value gives false.
			obsdetail.activeJob = activejob.equalsIgnoreCase("Y");
			System.out.println("getJobParms: ACTIVE: " + obsdetail.activeJob); //$NON-NLS-1$
		}
		System.out.println("getJobParms: Successfully Loaded ");

	}

	/**
	 * Maps Template DB2MASS Parms
	 * 
	 * @throw exception
	 */
	private void getDb2MassParms() throws Exception {
		if (hmParms.containsKey("DB2SP")) {
			// Needs at least four comma-separated fields: type, subsystem, schema and name, each
			// trimmed. Fewer fields throw an index exception, which fails the whole extract. A
			// fifth field only sets the group-name flag, and its text is not stored.
			String[] db2spparms = ((String) ((ArrayList) hmParms.get("DB2SP")).get(0)).split(",");
			obsdetail.pme_sspr_type = db2spparms[0].trim();
			obsdetail.pme_sspr_subsys = db2spparms[1].trim();
			obsdetail.pme_sspr_schema = db2spparms[2].trim();
			obsdetail.pme_sspr_name = db2spparms[3].trim();
			if (db2spparms.length > 4) {
				obsdetail.pme_ssrp_isGroupName = true;
				System.out.println("DB2 Group Name " + obsdetail.pme_ssrp_isGroupName);
			}
			System.out.println("getDb2MassParms: DB2MASS DB2SP PARMS (type, group subsys, subsystem subsys, schema, name) " + db2spparms);
		}
		System.out.println("getDb2MassParms: Successfully Loaded ");
	}

	/**
	 * Maps Template IMSMASS Parms
	 * 
	 * @throw exception
	 */
	private void getImsMassParms() throws Exception {
		if (hmParms.containsKey("IMSID")) {
			obsdetail.pme_ims_subsystem = (String) ((ArrayList) hmParms.get("IMSID")).get(0);
			System.out.println("getImsMassParms: IMSMASS Subsystem Id " + obsdetail.pme_ims_subsystem); //$NON-NLS-1$
		}
		if (hmParms.containsKey("JOBNAMES")) {
			String imsjobs = (String) ((ArrayList) hmParms.get("JOBNAMES")).get(0);
			// Double quotes are stripped from the job names before they are stored.
			imsjobs = imsjobs.replaceAll("\"", "");
			obsdetail.pme_ims_jobnames = imsjobs;
			System.out.println("getImsMassParms: IMSMASS Jobnames " + obsdetail.pme_ims_jobnames); //$NON-NLS-1$
		}

		//IMS TRAN
		if (hmParms.containsKey("ITRAN")) {
			obsdetail.pme_ims_txncode = (String) ((ArrayList) hmParms.get("ITRAN")).get(0);
			obsdetail.pme_imsmass_txncode = obsdetail.pme_ims_txncode;
			System.out.println("getImsMassParms: IMSMASS Transaction " + obsdetail.pme_ims_txncode); //$NON-NLS-1$
		}
		System.out.println("getImsMassParms: Successfully Loaded ");
	}

	/**
	 * Maps Template General Parms
	 * 
	 * @throw exception
	 */
	private void getGeneralParms() throws Exception {
		// desc
		if (hmParms.containsKey("DESCR")) {
			obsdetail.pme_desc = ((String) ((ArrayList) hmParms.get("DESCR")).get(0)).replace("\"", "");
		}
		System.out.println("getGeneralParms: Description: " + obsdetail.pme_desc); //$NON-NLS-1$

		//SAMPLES
		if (hmParms.containsKey("SAMPLES")) {
			try {
				// A non-numeric value skips only this field, which keeps its default; the same
				// pattern applies to the other numeric keys below.
				obsdetail.pme_samples = Integer.parseInt((String) ((ArrayList) hmParms.get("SAMPLES")).get(0));
				System.out.println("getGeneralParms: Number of Samples: " + obsdetail.pme_samples); //$NON-NLS-1$
			} catch (NumberFormatException ex) {
				System.out.println("getGeneralParms: Number of Samples: ** SKIPPED **  NumberFormatException: " + ex); //$NON-NLS-1$
			}
		}

		//EXPDAYS
		if (hmParms.containsKey("EXPDAYS")) {
			try {
				obsdetail.pme_expdays = Integer.parseInt((String) ((ArrayList) hmParms.get("EXPDAYS")).get(0));
				System.out.println("getGeneralParms: Retain file for (days): " + obsdetail.pme_expdays); //$NON-NLS-1$
			} catch (NumberFormatException ex) {
				System.out.println("getGeneralParms: Retain file for (days): ** SKIPPED **  NumberFormatException: " + ex); //$NON-NLS-1$
			}
		}

		//DURATION
		if (hmParms.containsKey("DURATION")) {
			// Accepts plain seconds or minutes:seconds, with either side allowed to be empty. For
			// example, 90 gives 90, 2:30 gives 2*60+30 = 150, :45 gives 45, and 5: gives 300.
			String durval = (String) ((ArrayList) hmParms.get("DURATION")).get(0);
			String mins = "";
			String secs = "";
			int imins = 0;
			int isecs = 0;
			try {
				if (durval.indexOf(":") < 0) {
					obsdetail.pme_duration = Integer.parseInt(durval);
				} else {
					mins = durval.substring(0, durval.indexOf(":"));
					if (mins.length() <= 0)
						mins = "0";
					imins = (Integer.parseInt(mins)) * 60;
					secs = durval.substring(durval.indexOf(":") + 1, durval.length());
					if (secs.length() <= 0)
						secs = "0";
					isecs = Integer.parseInt(secs);
					obsdetail.pme_duration = imins + isecs;
				}
				System.out.println("getGeneralParms: Duration (sec): " + obsdetail.pme_duration); //$NON-NLS-1$
			} catch (NumberFormatException ex) {
				System.out.println("getGeneralParms: Duration (sec): ** SKIPPED **  NumberFormatException: " + ex); //$NON-NLS-1$
			}
		}

		//DELAYSAMPLING
		if (hmParms.containsKey("DELAYSAMPLING")) {
			try {
				obsdetail.pme_delay = Integer.parseInt((String) ((ArrayList) hmParms.get("DELAYSAMPLING")).get(0));
				System.out.println("getGeneralParms: Delay by (secs): " + obsdetail.pme_delay); //$NON-NLS-1$
			} catch (NumberFormatException ex) {
				System.out.println("getGeneralParms: Delay by (secs): ** SKIPPED **  NumberFormatException: " + ex); //$NON-NLS-1$
			}
		}

		//USSOBS
		if (hmParms.containsKey("USSOBS")) {
			try {
				obsdetail.pme_ussmaxobs = Integer.parseInt((String) ((ArrayList) hmParms.get("USSOBS")).get(0));
				System.out.println("getGeneralParms: USS observations: " + obsdetail.pme_ussmaxobs); //$NON-NLS-1$
			} catch (NumberFormatException ex) {
				System.out.println("getGeneralParms: USS observations: ** SKIPPED **  NumberFormatException: " + ex); //$NON-NLS-1$
			}
		}

		//RUNTOEOS
		if (hmParms.containsKey("RUNTOEOS")) {
			String run2eos = (String) ((ArrayList) hmParms.get("RUNTOEOS")).get(0);
			obsdetail.pme_flags_eos = run2eos.equalsIgnoreCase("Y");
		}

		// The notes lines are printed only when at least one NOTES key is present; each note is
		// set only if its own key exists.
		if (hmParms.containsKey("NOTES1") || hmParms.containsKey("NOTES2") || hmParms.containsKey("NOTES3")) {

			if (hmParms.containsKey("NOTES1")) {
				obsdetail.pme_notes1 = (String) ((ArrayList) hmParms.get("NOTES1")).get(0);
			}
			System.out.println("getGeneralParms: Notes1: " + obsdetail.pme_notes1); //$NON-NLS-1$

			if (hmParms.containsKey("NOTES2")) {
				obsdetail.pme_notes2 = (String) ((ArrayList) hmParms.get("NOTES2")).get(0);
			}
			System.out.println("getGeneralParms: Notes2: " + obsdetail.pme_notes2); //$NON-NLS-1$

			if (hmParms.containsKey("NOTES3")) {
				obsdetail.pme_notes3 = (String) ((ArrayList) hmParms.get("NOTES3")).get(0);
			}
			System.out.println("getGeneralParms: Notes3: " + obsdetail.pme_notes3); //$NON-NLS-1$
		}

		System.out.println("getGeneralParms: Measure to step end: " + obsdetail.pme_flags_eos); //$NON-NLS-1$
		System.out.println("getGeneralParms: Successfully Loaded ");

	}

	/**
	 * Maps Template Options Parms
	 * 
	 * @throw exception
	 */
	private void getOptionsParms() throws Exception {
		// NOTIFY
		if (hmParms.containsKey("NOTIFY")) {
			obsdetail.pme_notify = (String) ((ArrayList) hmParms.get("NOTIFY")).get(0);
		}
		System.out.println("getOptionsParms: Notify TSO User: " + obsdetail.pme_notify); //$NON-NLS-1$

		// DB2IMAX
		if (hmParms.containsKey("DB2IMAX")) {
			try {
				// Integer division by 1000, then narrowing to short. For example, 25000 gives 25
				// and 1500 gives 1. Within this method, only DB2IMAX is also passed to the
				// session's buildCommandParm, formatted with decfmt2.
				Integer idb2imax = Integer.parseInt((String) ((ArrayList) hmParms.get("DB2IMAX")).get(0)) / 1000;
				obsdetail.pme_DB2IMaxTraceSize = idb2imax.shortValue();
				CorePlugin.getDefault().session.buildCommandParm("DB2IMAX", CorePlugin.getDefault().constants.decfmt2.format(idb2imax));
				System.out.println("getOptionsParms: DB2IMax: " + obsdetail.pme_DB2IMaxTraceSize); //$NON-NLS-1$
			} catch (NumberFormatException ex) {
				System.out.println("getOptionsParms: DB2IMax: ** SKIPPED **  NumberFormatException: " + ex); //$NON-NLS-1$
			}
		}

		// IMSIMAX
		if (hmParms.containsKey("IMSIMAX")) {
			try {
				Integer iimsimax = Integer.parseInt((String) ((ArrayList) hmParms.get("IMSIMAX")).get(0)) / 1000;
				obsdetail.pme_IMSIMaxTraceSize = iimsimax.shortValue();
				System.out.println("getOptionsParms: IMSIMax: " + obsdetail.pme_IMSIMaxTraceSize); //$NON-NLS-1$
			} catch (NumberFormatException ex) {
				System.out.println("getOptionsParms: IMSIMax: ** SKIPPED **  NumberFormatException: " + ex); //$NON-NLS-1$
			}
		}

		// MQIMAX
		if (hmParms.containsKey("MQIMAX")) {
			try {
				Integer imqimax = Integer.parseInt((String) ((ArrayList) hmParms.get("MQIMAX")).get(0)) / 1000;
				obsdetail.pme_MQIMaxTraceSize = imqimax.shortValue();
				System.out.println("getOptionsParms: MQIMax: " + obsdetail.pme_MQIMaxTraceSize); //$NON-NLS-1$
			} catch (NumberFormatException ex) {
				System.out.println("getOptionsParms: MQIMax: ** SKIPPED **  NumberFormatException: " + ex); //$NON-NLS-1$
			}
		}

		//ARGDATA
		if (hmParms.containsKey("ARGDATA")) {
			String argdata = (String) ((ArrayList) hmParms.get("ARGDATA")).get(0);
			// Quotes are removed before the split and the data set is quoted again, as
			// ObservationDetail keeps it, so "'MY.DSN',MEM" gives data set 'MY.DSN' and member MEM.
			// The member is optional.
			argdata = argdata.replaceAll("'", "");
			String[] argdataarr = argdata.split(",");
			obsdetail.pme_ARGDSN = "'" + argdataarr[0] + "'";
			System.out.println("getOptionsParms: ARGDSN: " + obsdetail.pme_ARGDSN); //$NON-NLS-1$

			if (argdataarr.length > 1) {
				obsdetail.pme_ARGMem = argdataarr[1];
				System.out.println("getOptionsParms: ARGMem: " + obsdetail.pme_ARGMem); //$NON-NLS-1$
			}
		}

		// Dirs
		if (hmParms.containsKey("DIRS")) {
			// DIRS being present at all turns the directories flag on, whatever its value; double
			// quotes are then stripped from the value.
			obsdetail.pme_flags_dirs = true;
			String dirs = (String) ((ArrayList) hmParms.get("DIRS")).get(0);
			dirs = dirs.replaceAll("\"", "");
			obsdetail.pme_dirs = dirs;
			System.out.println("getOptionsParms: hfs dirs: " + obsdetail.pme_dirs); //$NON-NLS-1$
		}

		// Libs
		if (hmParms.containsKey("LIBS")) {
			String libNames = (String) ((ArrayList) hmParms.get("LIBS")).get(0);
			// Splits on single spaces; each library has its single quotes removed and is appended
			// to listLibs in order.
			String[] libsarr = libNames.split(" ");
			String lib = "";
			for (int i = 0; i < libsarr.length; i++) {
				lib = libsarr[i].trim();
				lib = lib.replaceAll("'", "");
				obsdetail.listLibs.add(lib);
			}
			System.out.println("getOptionsParms: load libs: " + libNames); //$NON-NLS-1$
		}
		System.out.println("getOptionsParms: Successfully Loaded ");
	}

	/**
	 * Maps Template Extractor Parms
	 * 
	 * @throw exception
	 */
	private void getExtractorsParms() throws Exception {
		// Extractor Types
		String featureLine = "";
		if (hmParms.containsKey("FEATURES")) {
			featureLine = (String) ((ArrayList) hmParms.get("FEATURES")).get(0);
			// Spaces are removed so that a list like CICS, DB2 still matches. Each name is
			// compared without case against the extractor type constants; unknown names are
			// ignored and repeats only set the same flag again.
			featureLine = featureLine.replace(" ", "");
			String[] featurearr = featureLine.split(",");
			for (int i = 0; i < featurearr.length; i++) {
				if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_CICS)) {
					obsdetail.cicsExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_CICSI)) {
					obsdetail.cicsiExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_IMS)) {
					obsdetail.imsExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_IMSI)) {
					obsdetail.imsiExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_DB2)) {
					obsdetail.db2Extractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_DB2I)) {
					obsdetail.db2iExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_DB2V)) {
					obsdetail.db2vExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_DB2X)) {
					obsdetail.db2xExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_CDB2)) {
					obsdetail.cdb2Extractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_MQSERIES)) {
					obsdetail.mqsExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_MQI)) {
					obsdetail.mqiExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_JAVA)) {
					obsdetail.javaExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_ADABAS)) {
					obsdetail.adabasExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_NATURAL)) {
					obsdetail.naturalExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_WAS)) {
					obsdetail.wasExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_WLP)) {
					obsdetail.wlpExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_SRB)) {
					obsdetail.srbExtractor = true;
				} else if (featurearr[i].equalsIgnoreCase(CorePlugin.getDefault().constants.EXTRACTORTYPE_SYS)) {
					obsdetail.sysExtractor = true;
				}
			}
		}
		System.out.println("getExtractorsParms: Extractors: " + featureLine); //$NON-NLS-1$

		// CICS TRAN, CTERM, CPGM
		if (hmParms.containsKey("CTRAN")) {
			String pme_cics_trans = (String) ((ArrayList) hmParms.get("CTRAN")).get(0);
			obsdetail.pme_cics_trans = pme_cics_trans;
			System.out.println("getExtractorsParms: CICS transactions: " + pme_cics_trans); //$NON-NLS-1$
		}

		// SYSCTRAN
		if (hmParms.containsKey("SYSCTRAN")) {
			String sysctran = (String) ((ArrayList) hmParms.get("SYSCTRAN")).get(0);
			// SYSCTRAN is read after CTRAN, so the value M replaces any CTRAN list with *. Y sets
			// the build flag, and any other value changes nothing.
			if (sysctran.equalsIgnoreCase("Y")) {
				obsdetail.buildCICSY = true;
				System.out.println("getExtractorsParms: sysctran " + obsdetail.buildCICSY); //$NON-NLS-1$
			} else if (sysctran.equalsIgnoreCase("M")) {
				obsdetail.pme_cics_trans = "*";
				System.out.println("getExtractorsParms: sysctran " + obsdetail.buildCICSY + ", SYSCTRAN=M"); //$NON-NLS-1$
			} else {
				System.out.println("getExtractorsParms: sysctran " + obsdetail.buildCICSY); //$NON-NLS-1$
			}
		}

		if (hmParms.containsKey("CTERM")) {
			String pme_cics_termids = (String) ((ArrayList) hmParms.get("CTERM")).get(0);
			obsdetail.pme_cics_termids = pme_cics_termids;
			System.out.println("getExtractorsParms: CICS terminal ids: " + pme_cics_termids); //$NON-NLS-1$
		}

		// NONCTERM
		if (hmParms.containsKey("NONCTERM")) {
			String noncterm = (String) ((ArrayList) hmParms.get("NONCTERM")).get(0);
			//Initialize false
			obsdetail.noncterm = false;
			if (noncterm.equalsIgnoreCase("Y")) {
				obsdetail.noncterm = true;
			}
			System.out.println("getExtractorsParms: Include CICS non-terminal trans: " + noncterm); //$NON-NLS-1$
		}

		if (hmParms.containsKey("CPGM")) {
			String pme_cics_prog = (String) ((ArrayList) hmParms.get("CPGM")).get(0);
			obsdetail.pme_cics_progs = pme_cics_prog;
			System.out.println("getExtractorsParms: CICS programs: " + pme_cics_prog); //$NON-NLS-1$
		}

		// ITRAN is read again with the same value as in the IMS group, but here only
		// pme_ims_txncode is set.
		if (hmParms.containsKey("ITRAN")) {
			obsdetail.pme_ims_txncode = (String) ((ArrayList) hmParms.get("ITRAN")).get(0);
			System.out.println("getExtractorsParms: IMS Transaction " + obsdetail.pme_ims_txncode); //$NON-NLS-1$
		}

		// IMS IPROG, IUSER
		if (hmParms.containsKey("IPROG")) {
			obsdetail.pme_ims_progname = (String) ((ArrayList) hmParms.get("IPROG")).get(0);
			System.out.println("getExtractorsParms: IMS Program " + obsdetail.pme_ims_progname); //$NON-NLS-1$
		}

		if (hmParms.containsKey("IUSER")) {
			obsdetail.pme_ims_userid = (String) ((ArrayList) hmParms.get("IUSER")).get(0);
			System.out.println("getExtractorsParms: IMS User " + obsdetail.pme_ims_userid); //$NON-NLS-1$
		}

		//DB2 sel parms
		if (hmParms.containsKey("DDFFILTERS")) {
			obsdetail.ddfsel = true;
			String ddfparms = (String) ((ArrayList) hmParms.get("DDFFILTERS")).get(0);
			// Removes every opening parenthesis, drops the last character, joins =,NULL into
			// =NULL, then splits on runs of ) and commas. For example,
			// (CORRID=(ABC),EUSERID=,NULL) becomes CORRID=ABC),EUSERID=NULL and splits into
			// CORRID=ABC and EUSERID=NULL.
			ddfparms = ddfparms.replace("(", "");
			ddfparms = ddfparms.substring(0, ddfparms.length() - 1);
			ddfparms = ddfparms.replace("=,NULL", "=NULL");
			String[] ddfparmsarr = ddfparms.split("[),]+");
			for (int i = 0; i < ddfparmsarr.length; i++) {
				if (ddfparmsarr[i].contains("CORRID=")) {
					String ddfval = getDdfParm(ddfparmsarr[i]);
					// A value of NULL, in any case, sets the matching is-null flag instead of
					// storing text; the two fields stay exclusive within one load.
					if (ddfval.equalsIgnoreCase("NULL")) {
						obsdetail.pme_db2_corrid_isnull = true;
					} else {
						obsdetail.pme_db2_corrid = ddfval;
					}
				} else if (ddfparmsarr[i].contains("EUSERID=")) {
					String ddfval = getDdfParm(ddfparmsarr[i]);
					if (ddfval.equalsIgnoreCase("NULL")) {
						obsdetail.pme_db2_enduserid_isnull = true;
					} else {
						obsdetail.pme_db2_enduserid = ddfval;
					}
				} else if (ddfparmsarr[i].contains("WKSTNID=")) {
					String ddfval = getDdfParm(ddfparmsarr[i]);
					if (ddfval.equalsIgnoreCase("NULL")) {
						obsdetail.pme_db2_wkstnid_isnull = true;
					} else {
						obsdetail.pme_db2_wkstnid = ddfval;
					}
				}
			}
			System.out.println("getExtractorsParms: DDFFILTERS PARMS (corrid, euserid, wkstnid) " + ddfparms);
		}

		// Websphere sel parms
		if (hmParms.containsKey("WASFILTERS")) {
			obsdetail.wasFilterSel = true;
			String wasCommand = (String) ((ArrayList) hmParms.get("WASFILTERS")).get(0);
			// Single quotes are removed, then the value is split on commas, and each element is
			// matched by the key it contains.
			wasCommand = wasCommand.replaceAll("'", "");
			String[] wasParms = wasCommand.split(",");
			for (int i = 0; i < wasParms.length; i++) {
				if (wasParms[i].contains("REQNAME=")) {
					int valStartPosition = wasParms[i].indexOf("=") + 1;
					obsdetail.pme_was_req = wasParms[i].substring(valStartPosition).trim();
				} else if (wasParms[i].contains("APPNAME=")) {
					int valStartPosition = wasParms[i].indexOf("=") + 1;
					obsdetail.pme_was_app = wasParms[i].substring(valStartPosition).trim();
				} else if (wasParms[i].contains("ORIGIN=")) {
					int valStartPosition = wasParms[i].indexOf("=") + 2;
					String was_origType = wasParms[i].substring(valStartPosition).trim();
					obsdetail.pme_was_origHost = false;
					obsdetail.pme_was_origIpadr = false;
					obsdetail.pme_was_origJob = false;
					if (was_origType.contentEquals("I")) {
						obsdetail.pme_was_origIpadr = true;
					} else if (was_origType.contentEquals("J")) {
						obsdetail.pme_was_origJob = true;
					} else if (was_origType.contentEquals("H")) {
						obsdetail.pme_was_origHost = true;
					}
					if (wasParms[i + 1].indexOf("=") < 0) {
						obsdetail.pme_was_orig = wasParms[i + 1].trim().replace(")", "");
					}
				} else if (wasParms[i].contains("NOIMAGES=")) { 
					int valStartPosition = wasParms[i].indexOf("=") + 1;
					String noImages = wasParms[i].substring(valStartPosition).trim();
					obsdetail.pme_was_img = false;
					if (noImages.equalsIgnoreCase("Y")) {
						obsdetail.pme_was_img = true;
					}
				} else if (wasParms[i].contains("FILEEXT=")) {
						int valStartPosition = wasParms[i].indexOf("=") + 1;
						// Carets become spaces again, the reverse of replaceParmVals. For example,
						// gif^jpg gives gif jpg.
						String fileExtensions = wasParms[i].substring(valStartPosition).trim().replace("^", " ");
						obsdetail.pme_was_fex = fileExtensions;
				} 
			}
		}

		// WLP sel parms
		if (hmParms.containsKey("WLPFILTERS")) {
			obsdetail.wlpFilterSel = true;
			String wlpCommand = (String) ((ArrayList) hmParms.get("WLPFILTERS")).get(0);
			wlpCommand = wlpCommand.replaceAll("'", "");
			String[] wlpParms = wlpCommand.split(",");
			for (int i = 0; i < wlpParms.length; i++) {
				if (wlpParms[i].contains("REQNAME=")) {
					int valStartPosition = wlpParms[i].indexOf("=") + 1;
					obsdetail.pme_wlp_req = wlpParms[i].substring(valStartPosition).trim();
				} else if (wlpParms[i].contains("ORIGIN=")) {
					int valStartPosition = wlpParms[i].indexOf("=") + 2;
					String wlp_origType = wlpParms[i].substring(valStartPosition).trim();
					obsdetail.pme_wlp_origHost = false;
					obsdetail.pme_wlp_origIpadr = false;
					if (wlp_origType.contentEquals("I")) {
						obsdetail.pme_wlp_origIpadr = true;
					} else if (wlp_origType.contentEquals("H")) {
						obsdetail.pme_wlp_origHost = true;
					}
					if (wlpParms[i + 1].indexOf("=") < 0) {
						obsdetail.pme_wlp_orig = wlpParms[i + 1].trim().replace(")", "");
					}
				}
			}
		}

		System.out.println("getExtractorsParms: Successfully Loaded ");
	}

	/**
	 * Return DDF selection element
	 * 
	 * @param ddfparm
	 */
	private String getDdfParm(String ddfparm) {

		String ddfReturnVal = null;
		// Takes the text after the first equals sign, then strips parentheses, spaces and vertical
		// bars. If a comma remains anywhere after the first character, the last character is
		// dropped, so ABC, gives ABC.
		int valStartPosition = ddfparm.indexOf("=") + 1;
		String ddfvals = ddfparm.substring(valStartPosition).trim();
		ddfvals = ddfvals.replaceAll("[( | )]", "");

		if (ddfvals.contains(",NULL")) {
			ddfReturnVal = "NULL";
		} else {
			int comaPosition = ddfvals.indexOf(",");
			if (comaPosition > 0) {
				ddfReturnVal = ddfvals.substring(0, ddfvals.length() - 1);
			} else {
				ddfReturnVal = ddfvals;
			}
		}
		return ddfReturnVal;
	}

	/**
	 * Maps Template Step Parms
	 * 
	 * @throw exception
	 */
	private void getStepsParms() throws Exception {
		if (hmParms.containsKey("ALLSTEPS")) {
			String allsteps = (String) ((ArrayList) hmParms.get("ALLSTEPS")).get(0);
			if (allsteps.equalsIgnoreCase("YES")) {
				// Each step entry has four comma-separated fields: step number, program, step name
				// and proc name, with ^ marking an empty field. All steps is stored as * in the
				// first field.
				obsdetail.listSteps.add("*,^,^,^");
				System.out.println("getStepsParms: ALLSTEPS:  Steps Scheduled All Steps"); //$NON-NLS-1$
			}
		}
		if (hmParms.containsKey("STEP")) {
			//Steps
			List stepitemsarr = (ArrayList) hmParms.get("STEP");
			for (int i = 0; i < stepitemsarr.size(); i++) {
				// The field count decides the meaning. 3 gives 3,^,^,^; ,PGMA gives ^,PGMA,^,^;
				// ,,S1.P1 gives ^,^,S1,P1. String.split drops trailing empty fields, so 3,, counts
				// as one field, and four or more fields leave every part as ^.
				String[] steparr = ((String) stepitemsarr.get(i)).split(",");
				String stepNum = "^";
				String stepProgName = "^";
				String stepStepName = "^";
				String stepProcName = "^";
				if (steparr.length == 1) {
					stepNum = steparr[0].trim();
				} else if (steparr.length == 2) {
					stepProgName = steparr[1].trim();
				} else if (steparr.length == 3) {
					String[] stepnamearr = steparr[2].split("\\.");
					stepStepName = stepnamearr[0].trim();
					stepProcName = "^";
					if (stepnamearr.length > 1)
						stepProcName = stepnamearr[1].trim();
				}
				obsdetail.listSteps.add(stepNum + "," + stepProgName + "," + stepStepName + "," + stepProcName);

			}
			System.out.println("getStepsParms: STEPS:  Steps Scheduled " + stepitemsarr.size()); //$NON-NLS-1$
		}
		System.out.println("getStepsParms: Successfully Loaded ");
	}

	/**
	 * Maps Template Schedule Parms
	 * 
	 * @throw exception
	 */
	private void getScheduleParms() throws Exception {
		if (hmParms.containsKey("SCHDDATE")) {
			List schddatearr = (ArrayList) hmParms.get("SCHDDATE");
			for (int i = 0; i < schddatearr.size(); i++) {
				try {
					// Each date is parsed with the shared yyyymmddhhmm3 format. Only dates after
					// the current time are kept; unparsable entries are logged and skipped.
					Date dschdDate = CorePlugin.getDefault().constants.yyyymmddhhmm3.parse((String) schddatearr.get(i));
					if (chkSchdDate(dschdDate)) {
						obsdetail.listSchdDate.add(dschdDate);
						System.out.println("getScheduleParms: schedule date: " + dschdDate); //$NON-NLS-1$
					} else {
						System.out.println("getScheduleParms: schedule date SKIPPED : " + dschdDate);
					}
				} catch (Exception e) {
					System.out.println("Date Parsing Error: " + schddatearr.get(i));
				}
			}
		}

		if (hmParms.containsKey("SCHDSPAN")) {
			try {
				obsdetail.pme_m_schdspan = Short.parseShort((String) ((ArrayList) hmParms.get("SCHDSPAN")).get(0));
				System.out.println("getScheduleParms: schedule span " + obsdetail.pme_m_schdspan); //$NON-NLS-1$
			} catch (NumberFormatException ex) {
				System.out.println("getScheduleParms: schedule span: ** SKIPPED **  NumberFormatException: " + ex); //$NON-NLS-1$
			}
		}

		//RUNAGAIN
		if (hmParms.containsKey("RUNAGAIN")) {
			String runagain = "";
			try {
				runagain = (String) ((ArrayList) hmParms.get("RUNAGAIN")).get(0);
				// Expects minutes, a comma, then text with an equals sign and a count. For
				// example, 30,K=4 gives 30 minutes and a count of 4, and the text before the
				// equals sign is not checked. Any failure is caught, so the minutes may already be
				// set when the count fails.
				String[] runagainArray = runagain.split(",");
				Short runagainmins = Short.valueOf(runagainArray[0]);
				obsdetail.pme_runagainmins = runagainmins.shortValue();
				String[] runagainforarr = runagainArray[1].split("=");
				Short runagainfor = Short.valueOf(runagainforarr[1]);
				obsdetail.pme_runagainfor = runagainfor.shortValue();
				System.out.println("getScheduleParms: runagainmins " + obsdetail.pme_runagainmins + ", runagainfor " + obsdetail.pme_runagainfor);
			} catch (Exception e) {
				System.out.println("Error Processing RUNAGAIN Parm " + runagain);
			}
		}

		//RETRYAFTER
		if (hmParms.containsKey("RETRYAFTER")) {
			String retryafter = "";
			try {
				// Same layout as RUNAGAIN: minutes before the comma give the retry delay, and the
				// number after the equals sign gives the retry count.
				retryafter = (String) ((ArrayList) hmParms.get("RETRYAFTER")).get(0);
				String[] retryafterArray = retryafter.split(",");
				Short retryaftermins = Short.valueOf(retryafterArray[0]);
				obsdetail.pme_retryafter = retryaftermins.shortValue();
				String[] retryafterforarr = retryafterArray[1].split("=");
				Short retryafterfor = Short.valueOf(retryafterforarr[1]);
				obsdetail.pme_retrytimes = retryafterfor.shortValue();
				System.out.println("getScheduleParms: retryaftermins " + obsdetail.pme_retryafter + ", retryafterfor " + obsdetail.pme_retrytimes);
			} catch (Exception e) {
				System.out.println("Error Processing RetryAfter " + retryafter);
			}
		}
		System.out.println("getScheduleParms: Successfully Loaded ");
	}

	/**
	 * Maps Template Criteria Parms
	 * 
	 * @throw exception
	 */
	private void getCriteriaParms() throws Exception {
		if (hmParms.containsKey("TMSEL")) {
			String tmparms = (String) ((ArrayList) hmParms.get("TMSEL")).get(0);
			// Double quotes are removed and the value is split on spaces; each CPU=, ELAPSEDTIME=
			// or EXCP= element stores the text after its equals sign.
			tmparms = tmparms.replaceAll("\"", "");
			String[] tmparmsarr = tmparms.split(" ");
			for (int i = 0; i < tmparmsarr.length; i++) {
				if (tmparmsarr[i].contains("CPU=")) {
					int valStartPosition = tmparmsarr[i].indexOf("=") + 1;
					obsdetail.tm_sel_cpu = tmparmsarr[i].substring(valStartPosition).trim();
					System.out.println("getCriteriaParms: tm_sel_cpu is " + obsdetail.tm_sel_cpu);
				} else if (tmparmsarr[i].contains("ELAPSEDTIME=")) {
					int valStartPosition = tmparmsarr[i].indexOf("=") + 1;
					obsdetail.tm_sel_elapsedtime = tmparmsarr[i].substring(valStartPosition).trim();
					System.out.println("getCriteriaParms: tm_sel_elapsedtime is " + obsdetail.tm_sel_elapsedtime);
				} else if (tmparmsarr[i].contains("EXCP=")) {
					int valStartPosition = tmparmsarr[i].indexOf("=") + 1;
					obsdetail.tm_sel_excp = tmparmsarr[i].substring(valStartPosition).trim();
					System.out.println("getCriteriaParms: tm_sel_excp is " + obsdetail.tm_sel_excp);
				}
			}
		}
		System.out.println("getCriteriaParms: Successfully Loaded ");

	}
	/**
	 * Check schedule date
	 * 
	 * @return boolean ok to schedule date
	 */
	private boolean chkSchdDate (Date dschdDate) {
		
		boolean doextract = true;
		
		try {
			
			Calendar currDate = Calendar.getInstance();
			// Now is formatted and parsed with the same format, so both times are cut to that
			// format's precision before they are compared.
			String scurrDate = CorePlugin.getDefault().constants.yyyymmddhhmm3.format(new Date());
			Date dcurrDate = CorePlugin.getDefault().constants.yyyymmddhhmm3.parse(scurrDate);
			currDate.setTime(dcurrDate);
			
			Calendar schdDate = Calendar.getInstance();
			schdDate.setTime(dschdDate);
			
			long diffMillis = schdDate.getTimeInMillis() - currDate.getTimeInMillis();
		    // A date in the current period at that precision, or earlier, is rejected. If parsing
		    // now fails, the date is accepted.
		    if (diffMillis <= 0) {
		    	doextract = false;
		    }
		    
		}  catch (ParseException ex) {
			System.out.println("LoadTemplateDialog: chkSchdDate: Error Parsing Date " + ex);
		}
		
		return doextract;
	}
	
	/**
	 * RUN Observation Detail Job with status
	 * 
	 */
	public void runObservationDetail() {

		// Fetches the template off the UI thread. Any exception is logged and returned as
		// CANCEL_STATUS, which the done handler reports as a failure.
		Job job0 = new Job(Messages.getString("LoadTemplateDialog.Job.Title.ObservationDetail")) { //$NON-NLS-1$
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("LoadTemplateDialog.Job.Task.GetObservationDetail"), 100);
				monitor.subTask(Messages.getString("LoadTemplateDialog.Job.SubTask.GetObservationDetail"));
				try {
					obsdetail = null;
					// Replaced before the fetch, so obsdetail holds the object being filled for
					// the whole time the job runs.
					obsdetail = new ObservationDetail();
					obsdetail.getTemplateDetail(remoteTemplate.templateName, templateScope, monitor);
					System.out.println("in runObservationDetail, template is " + remoteTemplate.templateName);  //$NON-NLS-1$
				} catch (Exception ex) {
					String logstr = "runObservationDetail: job exception. " + ex; //$NON-NLS-1$
					System.out.println("LoadTemplateDialog " + logstr); //$NON-NLS-1$
					CorePlugin.getDefault().log.error(logstr);
					return Status.CANCEL_STATUS;
				}
				monitor.worked(100);
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		// The done listener runs on the job's thread, so all widget and message work is posted to
		// the display thread with asyncExec.
		job0.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					System.out.println("LoadTemplateDialog runObservationDetail job completed successfully");
				} else {
					System.out.println("LoadTemplateDialog runObservationDetail job did not complete successfully");
				}
				Runnable job0done = new Runnable() {
					public void run() {
						// A job that failed with an exception is reported and goes no further.
						// Otherwise the outcome is judged by the session return code. 0
						// fills the name and preview, above 1000 reports a lost connection and
						// switches to local, and anything else shows the session reason as an
						// error.
						if (!event.getResult().isOK()) {
							showMessage("error", Messages.getString("RemoteTemplatesDialog.MessageDialog.infoTitle.RemoteTemplates"),
									Messages.getString("RemoteTemplatesDialog.MessageDialog.errorMessage.TemplatesListFailed"));
							return;
						}
						if (CorePlugin.getDefault().session.getReturnCode() == 0) {
							//Populate preview
							if (fileName.isDisposed() || preview.isDisposed())
								return;
							fileName.setText(remoteTemplate.templateName);
							// The preview shows the command line the session holds after the
							// fetch, not text read through readLocalTemplate.
							commandLine = CorePlugin.getDefault().session.commandLine;
							preview.setText(commandLine);
						} else if (CorePlugin.getDefault().session.getReturnCode() > 1000) {
							showMessage("info", Messages.getString("RemoteTemplatesDialog.MessageDialog.infoTitle.RemoteTemplates"),
									Messages.getString("RemoteTemplatesDialog.MessageDialog.infoMessage.RemoteConnectionLost")
											+ Messages.getString("RemoteTemplatesDialog.MessageDialog.infoMessage.ReConnect"));
							zosconnect.setConnectLocal();
						} else {
							String logstr = "getTemplatesList:  error RC " + CorePlugin.getDefault().session.getReason();
							System.out.println("RemoteTemplatesDialog - " + logstr);
							CorePlugin.getDefault().log.error(logstr);
							showMessage("error", Messages.getString("RemoteTemplatesDialog.MessageDialog.infoTitle.RemoteTemplates"),
									Messages.getString("RemoteTemplatesDialog.MessageDialog.errorMessage.TemplatesListFailed") + CorePlugin.getDefault().session.getReason());
						}
					}
				};
				Display.getDefault().asyncExec(job0done);

			}
		});

		// Using the workspace root as the scheduling rule keeps this job from running at the same
		// time as other jobs holding that root or any resource under it.
		job0.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job0.schedule();
	}
	
	/**
	 * Displays MessageDialog
	 * 
	 * @param msgType
	 *            type of message
	 * @param title
	 *            title
	 * @param message
	 *            message text
	 */
	private void showMessage(String msgtype, String title, String message) {
		if (msgtype.equalsIgnoreCase("error")) {
			MessageDialog.openError(shell, title, message);
		} else { //info
			MessageDialog.openInformation(shell, title, message);
		}
	}

	/**
	 * get window style
	 * 
	 * @return window style
	 */
	public int getShellStyle() {
		// Modeless with resize, maximize and minimize, so the workbench stays usable while the
		// dialog is open.
		return SWT.MODELESS | SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.TITLE | SWT.BORDER;
	}

	/**
	 * Replace PME template parm values where the value contains a space with a caret character ^
	 * 
	 * @param parmstr String containing the template parms
	 * @return String fixed parms
	 */
	private String replaceParmVals(String parmstr) {
		String line = parmstr;
		
		// Spaces inside a FILEEXT or TMSEL value are turned into carets, so a split on spaces
		// keeps the value whole. For example, FILEEXT='gif jpg' becomes FILEEXT='gif^jpg'.
		// String.replace changes every occurrence of the value text in the line.
		String fileext = extractParmVal(line, "FILEEXT='", "'");
		if (fileext.length() > 0) {
			String rfileext = fileext.replace(" ", "^");
			line = line.replace(fileext, rfileext);
		}
		String tmsel = extractParmVal(line, "TMSEL=(\"", "\"");
		if (tmsel.length() > 0) {
			String rtmsel = tmsel.replace(" ", "^");
			line = line.replace(tmsel, rtmsel);
		}
		return line;
	}
	
	/**
	 * Extract value from a parm string
	 * @param parmstr string with parms
	 * @param sstr string preceding the value
	 * @param estr string following the value
	 * @return String extracted value or empty string
	 */
	private String extractParmVal (String parmstr, String sstr, String estr) {
		String valstr = "";
		// Returns the text between the first sstr and the next estr after it. For example,
		// TMSEL=("CPU=5 EXCP=9") with sstr TMSEL=(" and estr " gives CPU=5 EXCP=9. If sstr is
		// absent, the result is empty; estr must follow sstr, or substring throws.
		int sidx = parmstr.indexOf(sstr);
		if (sidx >= 0) {
			sidx = sidx + sstr.length();
			int eidx = parmstr.indexOf(estr, sidx);
			valstr = parmstr.substring(sidx, eidx);
		}
		return valstr;
	}
	
	/**
	 * Dispose of Images
	 */
	public void dispose() {
		// Frees only the dialog's title image; closing the window is left to okPressed,
		// cancelPressed and the window system.
		imgTemplate.dispose();
	}
}
