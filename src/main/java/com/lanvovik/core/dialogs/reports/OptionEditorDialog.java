package com.lanvovik.core.dialogs.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;

import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This dialog class provides a Option editing window to open a
 * report id and option selected for Reports. 
 * 
 *
 */
public class OptionEditorDialog extends Dialog {
	// ///////////////////////////////////////////////////////////
	// Declaration of members.
	// ///////////////////////////////////////////////////////////

		Constants constants = new Constants();
		
		Composite content;
		Shell shell;

		Composite checkboxgroup;
		Composite combogroup;
		Composite textgroup;
		
		public Text findText;
		public Button optionCheck;
		public Button upRadio;
		public Button downRadio;
		public Combo optionCombo;
		public Text optionText;
		public Button okButton;

		Button nextButton;

		public String finddir = "down";
		boolean initialSetup = false;
		public String[] optionsarr = null;
		/**
		 * Comma-separated "id=value" entries, e.g. "a=1,b=Y,". Every non-empty entry must contain
		 * '=' or the substring calls that cut out the id throw. The caller sets this before
		 * opening and reads the rebuilt string back afterwards.
		 */
		public String options = "";
		
		/**
		 * Static, so every instance shares it. It must hold the report XML before the dialog
		 * opens, since configureShell reads it.
		 */
		public static Document doc;
		public String rptid = "";
		public String optid = "";
		public String optval = "";
		public String nextoptid = "";
		public String nextoptval = "";
		public String navaction = "";
		/**
		 * Stays 0 when optid matches no entry, so the dialog then behaves as if the first option
		 * were selected.
		 */
		private int optidx = 0;
		private String dfltval = "";
		private String dfltlabelval = "";
		private String opttype = "";
		private String optdatatype = "";
		private int opttextlimit = 0;
		private String optdecpos = "";
		private String optminval = "";
		private String optmaxval = "";
		private String optvalues = "";
		private String optlabels = "";
		private Action backwardAction;
		private Action forwardAction;
		ToolBarManager toolBarMgr;
		
		String errmsg = "";
		public String[] optionslabelsarr = null;
		public String optionslabels = "";
		public String optionlabel = "";
		private int optlabelidx = 0;
		private String optlabel = "";
		/**
		 * The pipe sits in a character class so the regex treats it literally. A pipe alone would
		 * match the empty string.
		 */
		String styleDelimiter1 = "[|]";		//regex chars are used; |, []
		Pattern styleDelimiterPattern = Pattern.compile(styleDelimiter1);									
		private Integer fontSize;
		private long fontDataHeight;
		/**
		 * Only enlarged on Windows when the font is larger than normal. See setLargeFontSizes.
		 */
		int shellw = 255;		//original size of shell
		int shellh = 200;							
		String OSenv = "";	//font check is done only if OS=Windows	
		
	/**
	 * The constructor with the parent shell given as a parameter.
	 * 
	 * @param parentShell
	 */
	public OptionEditorDialog(Shell parentShell) {

		super(parentShell);
		shell = parentShell;
		
	}

	/**
	 * Configures the shell and sets the title.
	 *             
	 * @param newShell
	 */
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);
		newShell.setImage(CorePlugin.getDefault().productextension.getDialogShellImage());

		// os.name is lower-cased first, so "Windows 10" and "windows" both match.
		OSenv = System.getProperty("os.name").toLowerCase();	//handle non windows font differently
		if (OSenv.startsWith("windows")) {						//Do not use font resize logic for non windows systems	
		     fontSize = newShell.getFont().getFontData()[0].getHeight();		//get font
		     
		     // The height is read from the first FontData of the shell font.
		     if (fontSize > constants.FONT_NORMAL) {	//Font is set larger than normal, var hold's value.
		    	 setLargeFontSizes();
		     }
		}
		
		newShell.setText(Messages.getString("OptionEditorDialog.Title"));	//$NON-NLS-1$

		//create an array of defined options to do back/forward item
		optionsarr = options.split(",");
		// Runs in configureShell, which JFace calls before createDialogArea. So options,
		// optionslabels, optid, rptid and doc must all be set before open(). split drops trailing
		// empty strings, so a trailing comma adds no entry. An empty string still yields one empty
		// entry, which leaves both arrows disabled.
		optionslabelsarr = optionslabels.split(",");

		// get index of option selected from preferences 
		getOptionPreferenceIndex();

		// get the option label text based on optionId
		optionlabel = getOptionLabelIndex(optid);

		// get index of option selected from preferences 
		getOptionPreferenceIndex();

		// retrieve option default from the report xml 
		getReportOptionDefault();


		// Both actions are built here because createDialogArea adds them to the toolbar and runs
		// after this method.
		backwardAction = new Action("Back", Action.AS_DROP_DOWN_MENU) {
			public void run() {;
				// process the action...
				navaction = "backward";
				doNextOption(optidx-1);
			}
		};
		
		backwardAction.setText(Messages.getString("OptionEditorDialog.Action.Text.Back")); //$NON-NLS-1$
		backwardAction.setToolTipText(Messages.getString("OptionEditorDialog.Action.ToolTip.Back")); //$NON-NLS-1$
		backwardAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/nav_backward.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		backwardAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/dlcl16/nav_backward.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		backwardAction.setEnabled(true);
		// Index 0 has nothing before it. The dropdown would list nothing anyway.
		if(optidx==0) {		//first item, disable backward action
			backwardAction.setEnabled(false);
		}
		backwardAction.setMenuCreator(backwardMenuCreator);
		
		forwardAction = new Action() {
			public void run() {;
				// process the action...
				navaction = "forward";
				doNextOption(optidx+1);
			}
		};
		forwardAction.setText(Messages.getString("OptionEditorDialog.Action.Text.Forward")); //$NON-NLS-1$
		forwardAction.setToolTipText(Messages.getString("OptionEditorDialog.Action.ToolTip.Forward")); //$NON-NLS-1$
		forwardAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/nav_forward.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		forwardAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/dlcl16/nav_forward.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		forwardAction.setEnabled(true);
		// This compares against the array length, so a trailing empty entry in the middle of
		// options still counts as a position.
		if(optidx==optionsarr.length-1) {		//last item, disable forward action
			forwardAction.setEnabled(false);
		}
		forwardAction.setMenuCreator(forwardMenuCreator);
		
	}

	/**
	 * Scales the shell size; the cast truncates. Example: 255 x 200 at 1.25 gives 318 x 250. At
	 * 1.40 it gives 357 x 280.
	 */
	private void setLargeFontSizes() {

		double lgsize = 0;
		double sizemult = 1.25;
		
		boolean xlsize = (fontSize > constants.FONT_LARGE) | (fontDataHeight < constants.FONTDATA_LARGE);	//xl may be user set or system

		if (xlsize) {
			sizemult = 1.40;		
		}
		
		lgsize = shellw * sizemult;
		shellw = (int) lgsize;

		lgsize = shellh * sizemult;
		shellh = (int) lgsize;
		
	}

	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		if (OSenv.startsWith("windows") && fontSize > constants.FONT_NORMAL) {
			return new Point(Math.max(size.x, shellw), Math.max(size.y, shellh));
		}
		return size;
	}

	/**
	 * Create content area.
	 * 
	 * @param parent
	 * 
	 * @return Control
	 */
	protected Control createDialogArea(Composite parent) {

		content = parent;

		// Reuses the GridLayout JFace already put on the dialog area. One column stacks the
		// toolbar above the option widget.
		GridLayout glayout = (GridLayout) content.getLayout();	//keep and set to 1 (content/buttonbar)
		glayout.numColumns = 1;

		GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);	
		content.setLayoutData(gd2);

		// create the toolbar
		ToolBar toolBar = new ToolBar(content, SWT.HORIZONTAL);
		toolBarMgr = new ToolBarManager(toolBar);
		toolBarMgr.add(backwardAction);
		toolBarMgr.add(forwardAction);
		toolBarMgr.update(true);

	    GridData toolBarData = new GridData(SWT.RIGHT, SWT.BEGINNING, true, false, 1, 1);
		toolBar.setLayoutData(toolBarData);

		// Create a combo, text or checkbox depending on the option type label
		if (opttype.equalsIgnoreCase("checkbox")) {	//$NON-NLS-1$
			createCheckbox();
		} else {
			if (opttype.equalsIgnoreCase("combo")) {	//$NON-NLS-1$
				createCombo();
			} else {
				if (opttype.equalsIgnoreCase("text")) {	//$NON-NLS-1$
					createText();
				}			
			}
		}		
		// When opttype is none of checkbox, combo or text, only the toolbar is built. optionCheck,
		// optionCombo and optionText then stay null.
		return parent;
	}

	/**
	 * This method overrides the createButtonsForButtonBar method within the superclass which
	 * is creating a button for all dialogs.
	 * 
	 * @param parent 
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create a composite area to hold the buttons in a grid
		Composite client = new Composite(content, SWT.SINGLE);
		// The buttons go into content, not the button-bar parent. createButton expects its parent
		// to have a GridLayout, so this one must be set first.
		GridLayout layout = new GridLayout(2, false);

		// create a layout for the buttons
		GridData gd = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
		client.setLayoutData(gd);
		client.setLayout(layout);

		createButton(client, IDialogConstants.OK_ID, (Messages.getString("OptionEditorDialog.Button.Text.Ok")), false); //$NON-NLS-1$
		createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("OptionEditorDialog.Button.Text.Cancel"), false); //$NON-NLS-1$
	}

	/**
	 * Saves the option preferences and closes the dialog.
	 * 
	 */
	public void okPressed() {
	
		// save the options prefs before closing
		updateOptionPreferences();

		// The option string is rebuilt before closing so the caller can read the edited value from
		// options.
		setReturnCode(IDialogConstants.OK_ID);
		close();

        super.okPressed();

	}
	
	/**
	 * Closes the dialog without saving the option preferences.
	 * 
	 */
	public void cancelPressed() {

		setReturnCode(IDialogConstants.CANCEL_ID);
		close();

        super.cancelPressed();

	}

	/**
	 * Create a Checkbox widget for a 1 option action for selected report
	 * 
	 */
	private void createCheckbox() {

		// optval holds "Y" or "N". Only those two letters are written back by the checkbox itself.
		checkboxgroup = new Group(content, SWT.NONE);
		((Group)checkboxgroup).setText("");	//$NON-NLS-1$

		checkboxgroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		checkboxgroup.setLayout(new GridLayout(2, false));

		Label spacer1 = new Label(checkboxgroup, SWT.NONE);
		spacer1.setText(" ");	//$NON-NLS-1$
		GridData spacerData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		spacerData.widthHint = 50;
		spacer1.setLayoutData(spacerData);

		optionCheck = new Button(checkboxgroup, SWT.CHECK);
		optionCheck.setText(optionlabel);
		// Any value other than "Y" or "y", including empty, shows unchecked.
		optionCheck.setSelection((optval.equalsIgnoreCase("Y")==true?true:false));	//$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		gd.horizontalIndent = 10;
		gd.heightHint = 30;
		optionCheck.setLayoutData(gd);
		optionCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				optval = (optionCheck.getSelection()==true ? "Y" : "N");	//$NON-NLS-1$
			}
		});
	
		Label spacer = new Label(checkboxgroup, SWT.NONE);
		spacer.setText(" ");	//$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		gd.widthHint = 50;
		spacer.setLayoutData(gd);
	
		Button defaultsButton = new Button(checkboxgroup, SWT.PUSH);
		defaultsButton.setText(Messages.getString("OptionEditorDialog.Checkbox.Button.Text.RestoreDefault"));	//$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
		defaultsButton.setLayoutData(gd);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				optionCheck.setSelection((dfltval.equalsIgnoreCase("Y")==true?true:false));
				checkboxgroup.layout(false);
				// dfltval is copied as read from the XML, so it may differ in case from what the
				// checkbox listener writes.
				optval = dfltval;
			}
		});
	
	}

	/**
	 * Create a combo widget for a report option action for the selected report
	 * 
	 */
	private void createCombo() {

		//setup the combo...
		combogroup = new Group(content, SWT.NONE);
		((Group)combogroup).setText("");	//$NON-NLS-1$
		
		combogroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		combogroup.setLayout(new GridLayout(2, false));
	
		Label comboLabel = new Label(combogroup, SWT.NONE);
		comboLabel.setText(optionlabel + " : ");	//$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent = 10;
		gd.minimumWidth = 50;
		comboLabel.setLayoutData(gd);
	
		// Labels are shown and values are kept as widget data keyed by label text. Two equal
		// labels would share one key, and the later value wins.
		optionCombo = new Combo(combogroup, SWT.READ_ONLY);
		String [] valuesarr = optvalues.split(",");	//$NON-NLS-1$
		String [] labelsarr = optlabels.split(",");	//$NON-NLS-1$
		// valuesarr and labelsarr come from getOptionValue with one label per value. A comma
		// inside a label or value would shift the pairs.
		for (int i=0; i < valuesarr.length; i++) {
			optionCombo.add(labelsarr[i]);
			optionCombo.setData(labelsarr[i], valuesarr[i]);
			// When no value equals optval, nothing is selected and optval is kept unchanged.
			if(valuesarr[i].equals(optval)) {	//select the current value
				optionCombo.select(i);
			}
		}
	
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		gd.heightHint = 30;
		optionCombo.setLayoutData(gd);
		optionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Maps the shown label back to its value through the data set above.
				optval = (String)optionCombo.getData(optionCombo.getText());	//$NON-NLS-1$
			}
		});
	
		Label spacer = new Label(combogroup, SWT.NONE);
		spacer.setText(" ");	//$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		spacer.setLayoutData(gd);
	
		Button defaultsButton = new Button(combogroup, SWT.PUSH);
		defaultsButton.setText(Messages.getString("OptionEditorDialog.Combo.Button.Text.RestoreDefault"));	//$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		defaultsButton.setLayoutData(gd);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The default is found by its label, not its value.
				for (int i=0; i < optionCombo.getItemCount(); i++) {
					if(optionCombo.getItem(i).equals(dfltlabelval)) {
						optionCombo.select(i);
					}
				}
				combogroup.layout(false);
				optval = dfltval;
			}
		});
	
	}

	/**
	 * Create a text widget for a report option action for the selected report
	 * 
	 */
	private void createText() {

		textgroup = new Group(content, SWT.NONE);
		((Group)textgroup).setText("");	//$NON-NLS-1$
		
		textgroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		textgroup.setLayout(new GridLayout(2, false));
	
		Label textLabel = new Label(textgroup, SWT.NONE);
		textLabel.setText(optionlabel + " : ");	//$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent = 10;
		textLabel.setLayoutData(gd);
		
		optionText = new Text(textgroup, SWT.BORDER);
		optionText.setText(optval);
		// A textlimit of 0, or none in the XML, leaves the field unlimited.
		if (opttextlimit > 0) {
			optionText.setTextLimit(opttextlimit);
		}
		
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		gd.widthHint = 50;
		optionText.setLayoutData(gd);
		optionText.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				optval = optionText.getText();
			}
		});
		optionText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// optval takes the typed text before validation. An error only shows a message,
				// and the text remains what OK or navigation saves.
				optval = optionText.getText();
				errmsg = "";
				if (optdatatype.equalsIgnoreCase("int")) {			//$NON-NLS-1$
					errmsg = chkInteger(optval, optid);
				} else {
					if (optdatatype.equalsIgnoreCase("long")) {		//$NON-NLS-1$
						errmsg = chkLong(optval, optid);
					} else {
						if (optdatatype.equalsIgnoreCase("pct")) {	//$NON-NLS-1$
							errmsg = chkPercent(optval, optid, optdecpos);
						}			
					}
				}
				// Only int, long and pct are validated. Other datatypes pass as is.
				if (errmsg.length() > 0) {
					showMessage("error", Messages.getString("OptionEditorDialog.MessageDialog.Title.EditError"), errmsg);
				}
			}
		});
	
		Label spacer = new Label(textgroup, SWT.NONE);
		spacer.setText(" ");	//$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		spacer.setLayoutData(gd);
	
		Button defaultsButton = new Button(textgroup, SWT.PUSH);
		defaultsButton.setText(Messages.getString("OptionEditorDialog.Textbox.Button.Text.RestoreDefault"));	//$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		defaultsButton.setLayoutData(gd);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				optionText.setText(dfltval);
				textgroup.layout(false);
				optval = dfltval;
			}
		});
	
	}

	/**
	 * Sets the index of the selected option 
	 * within the options array
	 */
	private void getOptionPreferenceIndex() {

		String option = "";
		
		for (int i=0; i < optionsarr.length; i++) {
			if(optionsarr[i].length()>0) {
				// The id is the text before the first '='. The first matching entry wins.
				option = optionsarr[i].substring(0,optionsarr[i].indexOf("="));	//$NON-NLS-1$
				if(option.equals(optid)) {
					optidx = i;
					return;
				}
			}
		}
	}

	/**
	 * Returns the label for the preference option 
	 * out of the option labels array
	 *
	 * @return String
	 */
	private String getOptionLabelIndex(String option) {

		// Entries are "id|label". An entry whose id matches but has no '|' throws on index 1.
		// Returns "" when no id matches.
		String [] optionslabel = null;
		String optionlabel = "";
	
		for (int i=0; i < optionslabelsarr.length; i++) {
			// The -1 limit keeps an empty label after the pipe, so "x|" yields an empty label
			// instead of a one-element array.
			optionslabel = styleDelimiterPattern.split(optionslabelsarr[i], -1);
			if (optionslabel[0].equals(option)) {
				optionlabel = optionslabel[1];
				break;
			}
		}
		return optionlabel;

	}

	/**
	 * Retrieves the report options default value and label 
	 */
	private void getReportOptionDefault() {

		String nodeName = "";
		int i=0;
	
		// The report id is compared only with the first attribute of each report node. Every
		// matching report is scanned, so a later duplicate overwrites the fields.
		NodeList childNodes = doc.getElementsByTagName("report");		//$NON-NLS-1$
		
		Node item = null;
		for (i=0;i<childNodes.getLength(); i++) {
			item = childNodes.item(i);			
			nodeName = item.getNodeName();						
			if (nodeName.equals("report"))	{		//$NON-NLS-1$
				// get name/value attributes for the report node
				NamedNodeMap atrs = item.getAttributes();
				// is this the report we are looking for?
				if (rptid.equals(((Attr)atrs.item(0)).getNodeValue())) {
					// go through the report's option nodes
					getReportOption(item);
				}
			}
		}
	}

	/**
	 * Retrieves the report options default value and label 
	 */
	private void getReportOption(Node node) {

		// The fields are filled from each reportOption in turn. The scan stops after the option
		// whose value equals optid, so the fields end with that option's attributes.
		String nodeName = "";
		String option = "";
		int i, j = 0;

		NodeList childNodes = node.getChildNodes();
		
		Node item = null;
		for (i=0;i<childNodes.getLength(); i++) {
			item = childNodes.item(i);			
			nodeName = item.getNodeName();
			// get option info
			if (nodeName.equals("reportOption")) {	//$NON-NLS-1$
				NamedNodeMap atrs = item.getAttributes();
				// get each attribute type
				for (j=0;j < atrs.getLength(); j++) {
					if (((Attr)atrs.item(j)).getNodeName().equals("type")) {	//$NON-NLS-1$
						opttype = ((Attr)atrs.item(j)).getNodeValue();
					} else {
						if (((Attr)atrs.item(j)).getNodeName().equals("datatype")) {	//$NON-NLS-1$
							optdatatype = ((Attr)atrs.item(j)).getNodeValue();
						} else {
							if (((Attr)atrs.item(j)).getNodeName().equals("decpos")) {	//$NON-NLS-1$
								optdecpos = ((Attr)atrs.item(j)).getNodeValue();
							} else {
								if (((Attr)atrs.item(j)).getNodeName().equals("textlimit")) {	//$NON-NLS-1$
									// A non-numeric textlimit throws NumberFormatException here.
									opttextlimit = new Integer(((Attr)atrs.item(j)).getNodeValue());
								} else {
									if (((Attr)atrs.item(j)).getNodeName().equals("minval")) {	//$NON-NLS-1$
										optminval = ((Attr)atrs.item(j)).getNodeValue();
									} else {
										if (((Attr)atrs.item(j)).getNodeName().equals("maxval")) {	//$NON-NLS-1$
											optmaxval = ((Attr)atrs.item(j)).getNodeValue();
										} else {
											if (((Attr)atrs.item(j)).getNodeName().equals("label")) {	//$NON-NLS-1$
												// collect the option values and the default value
												dfltval = getOptionValue(item);
											} else {
												if (((Attr)atrs.item(j)).getNodeName().equals("value")) {	//$NON-NLS-1$
													option = ((Attr)atrs.item(j)).getNodeValue();
												}									
											}
										}
									}
								}
							}
						}
					}
				} 
			}
				
			// stop searching once the desired option has been read
			if (option.equals(optid)) {
				// The check runs after every attribute of the node has been read, so the order of
				// value and label inside the element does not matter.
				return;
			}
		}

	}

	/**
	 * Returns the value for the default selected option in the 
	 * value array and sets the value and label arrays by the
	 * option selected. 
	 *
	 * @param node the report option node
	 *
	 * @return String
	 */
	private String getOptionValue(Node node) {
	
		// The local dfltval is returned and stored by the caller. dfltlabelval is set directly.
		// Both are empty when no optionValue has default="1".
		String val = "";
		String labelval = "";
		String dfltval = "";
		dfltlabelval = "";
	
		String nodeName = "";
		int j = 0;
		
		NodeList childNodes = node.getChildNodes();

		// initialize arrays
		optvalues = "";
		optlabels = "";
		
		Node item = null;
		for (j=0;j<childNodes.getLength(); j++) {
			item = childNodes.item(j);			
			nodeName = item.getNodeName();	
			if (nodeName.equals("optionValue")) {	//$NON-NLS-1$
				NamedNodeMap atrs = item.getAttributes();
				Node valatr = atrs.getNamedItem("value");	//$NON-NLS-1$
				Node labelatr = atrs.getNamedItem("label");	//$NON-NLS-1$
				Node dfltatr = atrs.getNamedItem("default");	//$NON-NLS-1$
				Node sorthdrpi = atrs.getNamedItem("sorthdrpi");	//$NON-NLS-1$
				// build the value arr and save the default value & label
				val = valatr.getNodeValue();
				labelval = labelatr.getNodeValue();
				// An empty label falls back to the value. Example: value "a" with label "" shows
				// "a".
				if (labelval.length() <= 0) {
					labelval = val;
				}
				// An empty sort priority removes the option from the values & labels array
				if  (sorthdrpi != null) {
					// A present but empty sorthdrpi drops the entry. An absent one keeps it. A
					// dropped entry marked default leaves an empty default.
					if (sorthdrpi.getNodeValue().length() <= 0) {
						val = "";
						labelval = "";
					}
				}
				// Add to arrays if value is present
				if (val.length() > 0) {
					optvalues += val + ",";	//$NON-NLS-1$
					optlabels += labelval + ",";	//$NON-NLS-1$
				}
				if (dfltatr.getNodeValue().equals("1")) {	//$NON-NLS-1$
					dfltval = val;
					dfltlabelval = labelval;
				}
			}
		}
		
		// remove last delimiter from label and values arrays
		optvalues = optvalues.substring(0,optvalues.length()-1);
		// At least one optionValue must be kept, or the empty strings make these substring calls
		// throw. Example: "a,b," becomes "a,b".
		optlabels = optlabels.substring(0,optlabels.length()-1);
		
		return dfltval;
	
	}

	/**
	 * Updates the options preferences using the selected option id as the key
	 *
	 */
	private void updateOptionPreferences() {

		// Rewrites only the entry for optid and copies the others. Example: optionsarr
		// {"a=1","b=N"}, optid "b", optval "Y" gives "a=1,b=Y,".
		String optionprefs = "";
		String option = "";
		
		// build the options string
		for (int i=0; i < optionsarr.length; i++) {
			if(optionsarr[i].length()>0) {
				option = optionsarr[i].substring(0,optionsarr[i].indexOf("="));	//$NON-NLS-1$
				if(optid.equals(option)) {
					optionprefs += option + "=" + optval;	//$NON-NLS-1$
				} else {
					optionprefs += optionsarr[i];
				}
				optionprefs += ",";	//$NON-NLS-1$
			}
		}
		
		// optionsarr is not rebuilt, so it still holds the values from when the dialog was
		// configured.
		options = optionprefs;
	}		

	 /**
	  * The dropdown lists the options before the current one, indices 0 to optidx-1.
	  */
	 private IMenuCreator backwardMenuCreator = new IMenuCreator() {
		    private Menu menu;

		    public void dispose() {
		    }

		    public Menu getMenu(Control parent) {
		      // The menu is rebuilt on every open, so the old one is disposed first.
		      if (menu != null)
		        menu.dispose();
		      menu = new Menu(parent);
		      
				// add sub menu items
		      	String option = "";
				int sidx = 0;
				int eidx = optidx;
				for (int i=sidx; i < eidx; i++) {
					if(optionsarr[i].length()>0) {
						option = optionsarr[i].substring(0,optionsarr[i].indexOf("="));	//$NON-NLS-1$
						MenuItem item = new MenuItem(menu, SWT.CHECK);
						item.setText(getOptionLabelIndex(option));
						// The index is stored as data and parsed back from its string form when
						// the item is chosen.
						item.setData(i);
						item.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								doNextOption(new Integer(e.widget.getData().toString()));
							}
						});
					}
				}
				
		      return menu;
		    }

		    public Menu getMenu(Menu parent) {
		      return menu;
		    }
		  };

	 private IMenuCreator forwardMenuCreator = new IMenuCreator() {
		    private Menu menu;

		    public void dispose() {
		    }

		    public Menu getMenu(Control parent) {
		      if (menu != null)
		        menu.dispose();
		      menu = new Menu(parent);
		      
				// add sub menu items
		      	String option = "";
				// The forward list runs from optidx+1 to the last index.
				int sidx = optidx+1;
				int eidx = optionsarr.length-1;
				for (int i=sidx; i <= eidx; i++) {
					if(optionsarr[i].length()>0) {
						option = optionsarr[i].substring(0,optionsarr[i].indexOf("="));	//$NON-NLS-1$
						MenuItem item = new MenuItem(menu, SWT.CHECK);
						item.setText(getOptionLabelIndex(option));
						item.setData(i);
						item.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								doNextOption(new Integer(e.widget.getData().toString()));
							}
						});
					}
				}
				
		      return menu;
		    }

		    public Menu getMenu(Menu parent) {
		      return menu;
		    }
		  };

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
	}
	
	/**
	 * Valid only for whole numbers greater than zero within int range. Decimals fail as
	 * non-numeric.
	 */
	private String chkInteger(String val, String varname) {

		Integer ival = 0;
		String errmsg = "";

		try {
			ival = new Integer(val);
		} catch (NumberFormatException e) {
				errmsg = varname +	Messages.getString("OptionEditorDialog.errorMessage.MustBeNumeric");     //$NON-NLS-1$
			return errmsg;
		}
		if (ival <= 0) {
			errmsg = varname +	Messages.getString("OptionEditorDialog.errorMessage.GreaterThanZero");     //$NON-NLS-1$
			return errmsg;
		} else {
			return errmsg;
		}
		
	}

	/**
	 * The order is numeric check, then decimal places, then range. The first failure returns its
	 * message. Example with decpos "2": "12.50" passes, "12.5" fails the format and "101.00" fails
	 * the range.
	 */
	private String chkPercent(String val, String varname, String decpos) {

		String errmsg = "";
		
		errmsg = chkFloat(val, varname);
		if (errmsg.length() > 0) {
			return errmsg;
		}

		errmsg = chkDecPos(val, varname, decpos);
		if (errmsg.length() > 0) {
			return errmsg;
		}

		try {
			float lpct = new Float(val).floatValue();
			// The range defaults to 0 through 100, both inclusive, unless minval or maxval is set.
			float minpct = new Float("00.00").floatValue();
			float maxpct = new Float("100.00").floatValue();
			if (optminval.length() > 0) {
				minpct = new Float(optminval);
			}
			if (optmaxval.length() > 0) {
				maxpct = new Float(optmaxval);
			}
			// The message uses the raw minval and maxval strings, or 0 and 100 when the
			// defaults apply.
			if ((lpct > maxpct) | (lpct < minpct)) {
				errmsg = varname + Messages.getString("OptionEditorDialog.chkPercent.ErrorMessage.MustBeBetween") + (optminval.length() > 0 ? optminval : "0") + Messages.getString("OptionEditorDialog.chkPercent.ErrorMessage.And") + (optmaxval.length() > 0 ? optmaxval : "100");
				return errmsg;
			} else {
				return errmsg;
			}
		} catch (NumberFormatException e) {
			// A non-numeric minval or maxval ends the check with no error.
			return errmsg;
		}
		
	}

	private String chkDecPos(String val, String varname, String decpos) {

		String errmsg = "";
	
		// A value with no '.' fails even when decpos is 0.
		if (val.indexOf(".") < 0) {	//$NON-NLS-1$
			errmsg = varname + Messages.getString("OptionEditorDialog.errorMessage.MustBeFormatted") + decpos + Messages.getString("OptionEditorDialog.errorMessage.DecimalPos"); //$NON-NLS-1$ //$NON-NLS-3$
			return errmsg;
		}
		
		// Counts every character after the first '.'. Example: "7.250" has 3.
		String valdecpos = val.substring((val.indexOf(".")+1), val.length());		//substring of right side of the decimal point
		// decpos must be an integer string when datatype is pct. Otherwise this throws out of
		// chkPercent.
		int idecpos = new Integer(decpos).intValue();	//decimal positions as determined in xml config
		if (idecpos != valdecpos.length()) {
			errmsg = varname + Messages.getString("OptionEditorDialog.errorMessage.MustBeFormatted") + decpos + Messages.getString("OptionEditorDialog.errorMessage.DecimalPos"); //$NON-NLS-1$ //$NON-NLS-3$
			return errmsg;
		} else {
			return errmsg;
		}
	}

	/**
	 * Same rule as chkInteger, but within long range.
	 */
	private String chkLong(String val, String varname) {

		long lval = 0;
		String errmsg = "";

		try {
			lval = new Long(val);
		} catch (NumberFormatException e) {
				errmsg = varname +	Messages.getString("OptionEditorDialog.errorMessage.MustBeNumeric");     //$NON-NLS-1$
			return errmsg;
		}
		if (lval <= 0) {
			errmsg = varname +	Messages.getString("OptionEditorDialog.errorMessage.GreaterThanZero");     //$NON-NLS-1$
			return errmsg;
		} else {
			return errmsg;
		}
		
	}

	private String chkFloat(String val, String varname) {

		String errmsg = "";
		
		try {
			new Float(val).floatValue();
			return errmsg;
		} catch (NumberFormatException e) {
			errmsg = varname + Messages.getString("OptionEditorDialog.errorMessage.MustBeNumeric");     //$NON-NLS-1$
			return errmsg;
		}
		
	}

    private void showMessage(String msgtype, String title, String message) {

    	// "error" in any case opens an error dialog. Any other type opens an information dialog.
    	if (msgtype.equalsIgnoreCase("error")) {
    		CorePlugin.getDefault().getWorkbench().getDisplay();
       		// Display.getCurrent is only non-null on the UI thread, so this must be called from
       		// SWT event code.
       		MessageDialog.openError(Display.getCurrent().getActiveShell(), title, message);
    	} else {
    		CorePlugin.getDefault().getWorkbench().getDisplay();
       		MessageDialog.openInformation(Display.getCurrent().getActiveShell(), title, message);
    	}	
    }

	private void doNextOption(int optionidx) {

		// save the options prefs before going to next option
		updateOptionPreferences();

		// The option string is rebuilt first so the edit survives the switch. The caller receives
		// return code 3 with nextoptid, nextoptval and options.
		String option = optionsarr[optionidx];
		nextoptid = option.substring(0,option.indexOf("="));	//$NON-NLS-1$
		nextoptval = option.substring(option.indexOf("=")+1,option.length());	//$NON-NLS-1$		
		// return code telling the caller to open the next option
		setReturnCode(3);
		close();
	}

	public int getShellStyle() {
		// SYSTEM_MODAL blocks input to every other window while the dialog is open. RESIZE and MAX
		// let the user enlarge it.
		return SWT.BORDER|SWT.CLOSE|SWT.TITLE|SWT.MIN|SWT.MAX|SWT.RESIZE|SWT.SYSTEM_MODAL;
	}
	
}
