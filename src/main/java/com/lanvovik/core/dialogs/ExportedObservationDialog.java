/*
 * Shows the data set name produced by an export, with the request number in both the title and the
 * label. An info icon spans two rows beside the label and a read-only text field, and the only
 * button is OK. All three closing paths (OK, Cancel and the shell close button) dispose the export
 * image before the dialog closes.
 */
package com.lanvovik.core.dialogs;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ExportedObservationDialog extends Dialog {

	Constants constants = new Constants();
	ZosConnect zosconnect = new ZosConnect();
	
	Shell shell;
	Composite content;
	Composite contentArea;
	
	int reqnum;
	String sreqnum;
	String errmsg = "";
	String exportedDsn = "";
	String dsname = "";
	String dsnDescription = "";

	Image infoImage;

	/**
	 * Created for each instance and released by dispose() before any close.
	 */
	Image imgExport=AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
	"icons/etool16/export_wiz.gif").createImage();

	public ExportedObservationDialog(Shell parentShell, int reqnum, String exportedDsn) {

		super(parentShell);

		this.shell = parentShell;
		this.sreqnum = CorePlugin.getDefault().constants.reqdecfmt.format(reqnum);
		// The caller supplies the name already trimmed; an empty string gives an empty field.
		this.exportedDsn = exportedDsn;
	}

	@Override
	protected void configureShell(final Shell newShell) {

		super.configureShell(newShell);
		newShell.setText(Messages.getString("ExportedObservationDialog.ShellTitle") + this.sreqnum);
		newShell.setImage(imgExport);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		this.contentArea = parent;

		((GridLayout)this.contentArea.getLayout()).numColumns = 2;
		GridData contentData = new GridData (SWT.LEFT, SWT.FILL, true, true, 2, 1);
		this.contentArea.setLayoutData (contentData);

		Composite exportContent = new Composite(this.contentArea, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		exportContent.setLayout(layout);
		GridData exportContentData = new GridData(GridData.FILL,
		SWT.TOP, true, false, 2, 1);
		exportContent.setLayoutData(exportContentData);

		Label infoLabel = new Label(exportContent, SWT.WRAP);

		final Display display = shell.getDisplay();

		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				infoImage = display.getSystemImage (SWT.ICON_INFORMATION);
			}
		});

		infoLabel.setImage(infoImage);
		// Spanning two rows places the icon left of both the label and the text field, which flow
		// into the second column.
		GridData infoData = new GridData(GridData.BEGINNING, SWT.CENTER, false, false, 1, 2);
		infoData.horizontalIndent = 5;
		infoData.verticalIndent = 5;
		infoLabel.setLayoutData(infoData);

		Label exportLabel = new Label(exportContent, SWT.WRAP);		
		String exporttext = Messages.getString("ExportedObservationDialog.Label.ExportDsn");
		exporttext = exporttext.replace("#reqnum", this.sreqnum);
		exportLabel.setText (exporttext);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gridData.horizontalIndent = 5;
		gridData.widthHint = 400;
		exportLabel.setLayoutData(gridData);

		final Text exportDsnText = new Text(exportContent, SWT.NONE);
		exportDsnText.setText(this.exportedDsn);
		// Non-editable, but the name can still be selected and copied.
		exportDsnText.setEditable(false);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		exportDsnText.setLayoutData(gridData);    

		return parent;
	}

	protected void createButtonsForButtonBar(final Composite parent) {

		// Added under contentArea, the composite the dialog area returned.
		Composite client = new Composite(this.contentArea, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		GridData buttonBarData = new GridData(SWT.RIGHT, SWT.NONE, true, false, 1, 1);
		client.setLayoutData(buttonBarData);	    
		client.setLayout(layout);

		createButton(client, IDialogConstants.OK_ID, Messages.getString("ExportedObservationDialog.Button.Text.Ok"), false); //$NON-NLS-1$
	}

	public void okPressed() {

		dispose();
		setReturnCode(OK);
		close();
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

	public void dispose() {
		imgExport.dispose();
	}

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
}
