/*
 * Builds a find box with a search field, a Find Next button, a match-case checkbox, Up and Down
 * direction radios and a Cancel button, all laid out in a three-column grid on the dialog area.
 * The standard button bar is left empty. The direction radios write "up" or "down" into the public
 * finddir field. Find Next saves the typed text under the preference key "findText" and sets
 * return code 2. Cancel sets CANCEL and closes the dialog.
 */
package com.lanvovik.core.dialogs.templates;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.views.reports.ReportTextView;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/*
 * <p>Set up the Find locator dialog.</p>
 */
public class FindTemplateDialog extends Dialog
{
	Composite content;
	Shell shell;

	public Text findText;
	public Button caseCheck;
	public Button upRadio;
	public Button downRadio;
	Button nextButton;
	public ReportTextView rtv;

	/**
	 * Only the direction radio listeners change this field. It starts at "down" to match the Down
	 * radio, which is selected when the dialog opens.
	 */
	public String finddir = "down";		// move down the file

	boolean initialSetup = false;

	public FindTemplateDialog(Shell parentShell, ReportTextView rtv)
	{
		super(parentShell);

		// The parent shell is kept as the parent for showMessage's information box.
		this.shell = parentShell;
		this.rtv  = rtv;
	}

	/**
	 * This constructor leaves rtv null.
	 */
	public FindTemplateDialog(Shell parentShell)
	{
		super(parentShell);
		this.shell = parentShell;
	}

	/* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        // Both the title and the icon are set on the new shell before its contents are created.
        newShell.setText(Messages.getString("FindTemplateDialog.ShellTitle"));
        newShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());
    }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// parent contains three columns
		this.content = parent;
		((GridLayout)content.getLayout()).numColumns = 3;
		// Only the column count of the existing layout is changed, so the dialog's default margins
		// stay. The width hint of 380 sets the preferred width of the area.
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		layoutData.widthHint = 380;
        content.setLayoutData(layoutData);

		// first line is an empty spacer row across all three columns.
		Label spacer = new Label(content, SWT.NONE);
		spacer.setText("");
		// The horizontal span of 3 fills one whole row, so the label and field below start on a
		// new row.
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
		spacer.setLayoutData(layoutData);

		// label for the search string.
		Label findLabel = new Label(content, SWT.NONE);
		findLabel.setText(Messages.getString("FindTemplateDialog.Label.Text.FindWhat"));
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		findLabel.setLayoutData(gridData);

		// next is the findText.
		findText = new Text(content, SWT.BORDER);
		findText.setText("");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.widthHint = 160;
		findText.setLayoutData(gridData);
		// After each key release with non-empty text, Find Next becomes the shell's default
		// button, so Enter triggers it. Clearing the field does not undo this.
		findText.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent event) { }
			public void keyReleased(KeyEvent event)
			{
				if (!findText.getText().isEmpty())
				{
				    FindTemplateDialog.this.content.getShell().setDefaultButton(nextButton);
				}
			}
		});
	    nextButton = new Button(content, SWT.PUSH);
	    nextButton.setText(Messages.getString("FindTemplateDialog.Button.Text.FindNext"));
	    // Grabbing horizontal space lets this third column take any extra width. The minimum width
	    // of 75 keeps the button from collapsing.
	    gridData = new GridData(SWT.BEGINNING, SWT.TOP, true, false, 1, 1);
	    gridData.minimumWidth = 75;
	    nextButton.setLayoutData(gridData);
	    nextButton.addSelectionListener(new SelectionAdapter()
	    {
			public void widgetSelected(SelectionEvent event)
			{
                // Remember the search string.
                CorePlugin.getDefault().getPreferenceStore().setValue("findText", findText.getText());
                
			    // In JFace, OK is 0 and CANCEL is 1, so 2 is a separate code. The dialog is not
			    // closed here.
			    setReturnCode(2);
			}
		});

		// second line is spare space between the groups
		Label spacer2 = new Label(content, SWT.NONE);
		spacer2.setText("");
		// The height hint of 5 leaves only a thin gap between the rows.
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
		layoutData.heightHint = 5;
		spacer2.setLayoutData(layoutData);

		// third line is the case checkbox, direction group and cancel button
		caseCheck = new Button(content, SWT.CHECK);
		caseCheck.setText(Messages.getString("FindTemplateDialog.Button.Text.MatchCase"));
		gridData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false);
		gridData.horizontalIndent = 10;
		gridData.heightHint = 30;
		caseCheck.setLayoutData(gridData);

		// The two-column grid inside the group places Up and Down side by side.
		Composite radioGroup = new Group(content, SWT.NONE);
		((Group)radioGroup).setText(Messages.getString("FindTemplateDialog.Group.Text.Direction"));
		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		radioGroup.setLayoutData(gridData);
		radioGroup.setLayout(new GridLayout(2, false));

		Button upRadio = new Button(radioGroup, SWT.RADIO);
		upRadio.setText(Messages.getString("FindTemplateDialog.Button.Text.Up"));
		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		upRadio.setLayoutData(gridData);
		upRadio.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				finddir = "up";
			}
		});

		Button downRadio = new Button(radioGroup, SWT.RADIO);
		downRadio.setText(Messages.getString("FindTemplateDialog.Button.Text.Down"));
		// Down is preselected so that the radios agree with finddir's initial value.
		downRadio.setSelection(true);
		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		downRadio.setLayoutData(gridData);
		downRadio.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				finddir = "down";
			}
		});

	    Button cancelButton = new Button(content, SWT.PUSH );
	    cancelButton.setText(Messages.getString("FindTemplateDialog.Button.Text.Cancel"));
	    gridData = new GridData(SWT.BEGINNING, SWT.TOP, true, false, 1, 1);
	    gridData.minimumWidth = 75;
	    cancelButton.setLayoutData(gridData);
	    cancelButton.addSelectionListener(new SelectionAdapter()
	    {
			public void widgetSelected(SelectionEvent event)
			{
				// The return code is set explicitly because there is no button bar to supply it.
				setReturnCode(CANCEL);
				close();
			}
		});


	    // The parent itself is returned, so every widget sits directly in its three-column grid.
	    return parent;
	}

	/**
	 * Fill up the button bar wiht some buttons, but not now.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// do not create the button bar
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

	/**
	 * SYSTEM_MODAL makes the shell modal across the system. The other bits give a resizable,
	 * titled, bordered window with close, minimize and maximize controls.
	 */
	@Override
	public int getShellStyle()
	{
		return SWT.SYSTEM_MODAL | SWT.RESIZE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.TITLE | SWT.BORDER;

	}
}
