package com.lanvovik.core.dialogs.templates;

import com.lanvovik.core.CorePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * <p>Save Template Dialog shows the command line of the current session as a template
 * and saves it to a local file.</p>
 */
public class SaveTemplateDialog extends TitleAreaDialog
{
	Composite content;
	Shell shell;

	String commandLine = "";
	Button localRadio;			// current choice to persist the file
	Button remoteRadio;
	Label idLabel;
	Text templateId;
	Text fileName;				// save file name
	Button getFileButton;
	File localFile;
	String remoteDataset;		// template dataset name

	public SaveTemplateDialog(Shell parentShell)
	{
		super(parentShell);
		this.shell = parentShell;

		// get the complete command line from the current session, strip off ASID and PID sections since
		// they should not be saved in the file.
		this.commandLine = CorePlugin.getDefault().session.commandLine;
		// ASID= and PID= values are removed before saving. For example, "NEW A=1 ASID=12 PID=7
		// B=2" becomes "NEW A=1 B=2".
		this.commandLine = zapParm(commandLine,"ASID=");
		// If PID= is last, the blank before it stays behind, and the trim below removes it.
		this.commandLine = zapParm(commandLine,"PID=");

		// strip starting and ending blanks
		this.commandLine = this.commandLine.trim();
		
		// establish a command line for the save template....start with TNEW or NEW and add the complete command line
		
		String clarray[] = this.commandLine.split("\\s+");

		// The split happens after trimming, so a leading blank cannot yield an empty first token.
		// contains() matches both NEW and TNEW as the first word, and then no prefix is added.
		if ( clarray[0].toLowerCase().contains("new") )
		{
			// NEW already exists
		}
		else
		{
			// TMSEL= anywhere on the line, in any case, selects TNEW. For example, "tmsel=3 X=1"
			// becomes "TNEW tmsel=3 X=1;".
			if ( commandLine.toLowerCase().contains("tmsel=") )
			{
				this.commandLine = "TNEW " + this.commandLine;
			}
			else
			{
				this.commandLine = "NEW " + this.commandLine;
			}
		}

		// does it end with a ; if not add one.
		if ( commandLine.charAt(this.commandLine.length()-1) != ';' )	 this.commandLine += ";";
	}

	/*
	 * Remove the parameter starting with reqstr from the command line so it is not saved.
	 */
	private String zapParm(String commandstr,String reqstr)
	{

		String tstline = commandstr;
		// Only the first occurrence is located, and indexOf is case-sensitive. The cut runs up to
		// and including the next blank, or to the end of the line when none follows.
		int sidx = tstline.indexOf(reqstr);
		if ( sidx >= 0 )
		{
			String teststr = tstline.substring(sidx);
			int sidx2 = teststr.indexOf(" ");
			// the parameter may be the last one on the line
			if ( sidx2 >= 0 ) teststr = teststr.substring(0,sidx2+1);
			// replace() removes every occurrence of that exact text, not only the one found.
			String chgline = tstline.replace(teststr,"");
			commandstr = chgline;
		}

		return commandstr;
	}
	/* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell dialogShell)
    {
        super.configureShell(dialogShell);
        dialogShell.setText(Messages.getString("SaveTemplateDialog.ShellTitle.SaveTemplate"));
        final Image shellImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/saveas_edit.gif").createImage();
        dialogShell.setImage(shellImage);
        dialogShell.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                shellImage.dispose();
            }
        });
        
        // Register dialog for context help
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchHelpSystem workbenchHelpSystem = workbench.getHelpSystem();
        workbenchHelpSystem.setHelp(dialogShell, CorePlugin.getDefault().productextension.getHelpPluginId()+".dialogs_SaveTemplateContext");
    }

    /**
     * We need some text elements in the dialog header area takeen from the message bundle, we will
     * go after the area and create the contents of it.
     */
    @Override
    protected Control createContents(Composite parent)
    {
    	Control contents = super.createContents(parent);

        String dialogtitle;
        dialogtitle = Messages.getString("SaveTemplateDialog.Title.SaveTemplate");
    	setTitle(dialogtitle);

        setMessage(Messages.getString("SaveTemplateDialog.Instructions"), IMessageProvider.INFORMATION);
        
    	return contents;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		content = parent;
		((GridLayout)content.getLayout()).numColumns = 2;

		Composite client = new Composite(content, SWT.FILL);
		GridData clientGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		clientGridData.widthHint = 300;
		clientGridData.minimumWidth = 0;
		client.setLayoutData(clientGridData);
		client.setLayout(new GridLayout(1, false));

	    Composite profileGroup = new Group(client, SWT.NONE);
		((Group)profileGroup).setText(Messages.getString("SaveTemplateDialog.GroupLabel.TemplateProfile"));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		profileGroup.setLayoutData(gridData);
		profileGroup.setLayout(new GridLayout(6, false));

		// label and text field for the save file name.
		Label fileNameLabel = new Label(profileGroup, SWT.NONE);
        fileNameLabel.setText(Messages.getString("SaveTemplateDialog.Label.FileName"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		fileNameLabel.setLayoutData(gridData);

		fileName = new Text(profileGroup, SWT.BORDER);
		// The field starts with the remembered directory, so pressing Save without choosing a file
		// name fails the directory check.
		fileName.setText(CorePlugin.getDefault().getPreferenceStore().getString("saveTemplatePath"));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		fileName.setLayoutData(gridData);
		fileName.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
			}
		});

		getFileButton = new Button(profileGroup, SWT.PUSH);
		getFileButton.setText(Messages.getString("SaveTemplateDialog.Button.GetLocation"));
		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.widthHint = 100;
		getFileButton.setLayoutData(gridData);
		getFileButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// A cancelled file dialog returns null and leaves the typed name unchanged.
				localFile = getLocalSaveFile();
				if ( localFile != null ) fileName.setText(localFile.getPath());
			}
		});

	    Composite contentsGroup = new Group(client, SWT.NONE);
		((Group)contentsGroup).setText(Messages.getString("SaveTemplateDialog.GroupLabel.TemplateContents"));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 100;
		contentsGroup.setLayoutData(gridData);
		contentsGroup.setLayout(new GridLayout(1, false));

		// This read-only preview shows exactly the text that saveLocalTemplate writes.
		Text preview = new Text(contentsGroup, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		preview.setText(commandLine);
		preview.setEditable(false);
		preview.setLayoutData(gridData);


	    return parent;
	}

	/**
	 * Create the Save and Cancel buttons in their own composite.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The buttons go in a composite under the dialog area rather than in the given parent.
		// Save is the default button, so Enter calls okPressed.
		Composite client = new Composite(content, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		GridData gridData = new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
		client.setLayoutData(gridData);
		client.setLayout(layout);

		createButton(client,IDialogConstants.OK_ID,Messages.getString("SaveTemplateDialog.Button.Save"),true);
		createButton(client,IDialogConstants.CANCEL_ID,Messages.getString("SaveTemplateDialog.Button.Cancel"),false);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	public void okPressed()
	{
		// Only a successful write closes the dialog. On -1 it stays open so the name can be
		// changed.
		int rc = saveLocalTemplate();
		if ( rc < 0 ) return;

		setReturnCode(OK);
		close();
		super.okPressed();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	@Override
	public void cancelPressed()
	{
		setReturnCode(CANCEL);
		close();
		super.cancelPressed();
	}

	/**
	 * Save the local template
	 * @return
	 */
	private int saveLocalTemplate()
	{
		int rc = 0;		// return success code
		String fname = fileName.getText().trim();

		try
		{
			// An empty name or a directory returns -1 without any message. Only exceptions are
			// reported to the user.
			if ( fname.length() <= 0 ) return -1;

			File sfile = new File(fname);

			// Output file must not be a directory.
			if ( sfile.isDirectory()) return -1;

	        FileOutputStream os = null;
	        PrintStream tstream = null;

	        // An existing file at this path is overwritten.
	        os = new FileOutputStream(sfile);
	        tstream = new PrintStream(os, true);
	        tstream.print(commandLine);
			boolean writeFailed = tstream.checkError();
			os.close();
			if ( writeFailed ) throw new IOException("Error writing " + fname);
			os = null;
			tstream = null;
			localFile = null;

			// Save the file name for future use
			CorePlugin.getDefault().getPreferenceStore().setValue("saveTemplatePath", sfile.getAbsoluteFile().getParent());
		}
		catch (Exception e )
		{
			// Any failure, such as an unwritable path, returns -1 and is logged, printed and shown
			// in an error box.
			rc = -1;
			String logstr = "saveLocal:  exception " + e;
			System.out.println("SaveTemplateDialog " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			MessageDialog.openError(shell, Messages.getString("SaveTemplateDialog.MessageDialog.errorTitle.SaveError"), e.getLocalizedMessage());
		}

		return rc;
	}

	/**
	 * This call will establish the local file for future processing.
	 * @return
	 */
	private File getLocalSaveFile( )
	{
		File file = null;
		String filename = "";
		boolean runSaveDialog = true;

		String getfilepath = CorePlugin.getDefault().getPreferenceStore().getString("saveTemplatePath");
		// Text typed in the field takes priority over the stored path as the starting folder.
		if ( fileName.getText().trim().length() > 0  ) getfilepath = fileName.getText().trim();
		FileDialog dialog = null;
		// The loop runs exactly once, because both branches end it.
		while ( runSaveDialog )
		{
			dialog = new FileDialog(shell, SWT.SAVE);
			dialog.setFilterPath(getfilepath);
			dialog.setFilterNames(new String[] { "Text Documents (*.txt)", "HTML Documents (*.html)", "All Files (*.*)" });
			dialog.setFilterExtensions(new String[] { "*.txt", "*.html", "*.*" });
			dialog.setFileName(filename);
			dialog.setText(Messages.getString("SaveTemplateDialog.Dialog.Text.SaveLocal"));
			filename = dialog.open();
			if (filename != null)
			{
				file = new File(filename);
				String fpath = file.getParent();
				if (!fpath.endsWith(File.separator))
					fpath += File.separator;
				// The path is stored with a trailing separator, so a file in C:\tmp gives C:\tmp\.
				// saveLocalTemplate stores the parent without one.
				CorePlugin.getDefault().getPreferenceStore().setValue("saveTemplatePath", fpath);
				runSaveDialog = false;
			}
			else
			{
				runSaveDialog = false;
			}
		}
		dialog = null;

		// Value may be null at this point.
		return file;
	}

	/**
	 * Display a message dialog.
	 * 
	 * @param title Dialog title
	 * @param message Message text
	 */
	private void showMessage(String title, String message)
	{
		MessageDialog.openInformation(shell, title, message);
	}

	@Override
	public int getShellStyle()
	{
		return SWT.RESIZE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.TITLE | SWT.BORDER; // include the X close plus surrounding border.
	}
}
