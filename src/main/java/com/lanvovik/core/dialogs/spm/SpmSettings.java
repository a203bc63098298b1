/*
 * Builds the body of the SPM settings dialog from the "spmSettings" preference and checks what the
 * user types. The constructor splits that preference on "|" into entries, then splits each entry
 * on ",". Entry 0 gives the adjacent-lines text limit (field 3) and its value (field 4); entries 1
 * to 6 each give one checkbox state in field 4, where "/" means checked. createContents places the
 * text field and six checkboxes, filled from those values, in a three-column grid.
 * SpmSettingsDialog calls createContents when it builds its dialog area, runs chkComplete on OK,
 * and writes the public widgets back into the same preference.
 */
package com.lanvovik.core.dialogs.spm;

import com.lanvovik.core.CorePlugin;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SpmSettings {
	
	// --------------------
	// Widget controls
	// --------------------
	Composite spmComp;
	private Label numAdjacentLinesLabel;
	/**
	 * Public so SpmSettingsDialog can read the entered value when it rebuilds the preference
	 * string.
	 */
	public Text numAdjacentLines;
	public Button displayAllStmts;
	public Button includeAsmObjCode;
	public Button showStmtCntGraph;
	public Button showHeadingDetailInfo;
	public Button showCPseudo;
	public Button displayValuesPct;

	// --------------------
	// Fields
	// --------------------
	String numAdjacentLinesPref = "";
	/**
	 * Each flag starts false and only becomes true when its preference entry holds "/".
	 */
	boolean displayAllStmtsPref = false;
	boolean includeAsmObjCodePref = false;
	boolean showStmtCntGraphPref = false;
	boolean showHeadingDetailInfoPref = false;
	boolean showCPseudoPref = false;
	boolean displayValuesPctPref = false;
	/**
	 * Text limit taken from field 3 of the first preference entry.
	 */
	Integer numAdjacentLinesLen = 0;
	
	/**
	 * Character classes make "|" and "," literal separators rather than regex operators.
	 */
	String styleDelimiter1 = "[|]";
	Pattern s1 = Pattern.compile(styleDelimiter1);
	String styleDelimiter2 = "[,]";
	Pattern s2 = Pattern.compile(styleDelimiter2);

	/**
	 * Shared result of the validation methods; an empty string means no error has been found so
	 * far.
	 */
	String errmsg = "";
	/**
	 * Parent shell for the error dialogs opened by showMessage.
	 */
	Shell shell;
	
	// --------------------
	// Constructor
	// --------------------
	@SuppressWarnings("unused")
	public SpmSettings(Shell shell) {

//		Read the spm preferences
		String spmSettings[] = s1.split(CorePlugin.getDefault().getPreferenceStore().getString("spmSettings"), -1);
		String spmP01Args[] = s2.split(CorePlugin.getDefault().getPreferenceStore().getString("spmP01Args"), -1);

		this.shell = shell;
		
		// An entry's position selects the setting it feeds, so entries past index 6 are ignored.
		// Each entry visited must have at least five comma fields because index 4 is read, and
		// split(",") drops trailing empty fields.
		for (int i = 0; i < spmSettings.length; i++) {
			String spmSetting[] = spmSettings[i].split(",");
			if (i == 0) {
				// Field 3 must parse as an integer or construction throws NumberFormatException.
				// For example, entry "a,b,c,3,10" gives a limit of 3 and initial text "10".
				numAdjacentLinesLen = new Integer(spmSetting[3]);
				numAdjacentLinesPref = spmSetting[4];
			} else if (i == 1) {
				// The comparison ignores case and needs exactly "/". A blank or any other value
				// leaves the flag false.
				if (spmSetting[4].equalsIgnoreCase("/")) {
					displayAllStmtsPref = true;
				}
			} else if (i == 2) {
				if (spmSetting[4].equalsIgnoreCase("/")) {
					includeAsmObjCodePref = true;
				}
			} else if (i == 3) {
				if (spmSetting[4].equalsIgnoreCase("/")) {
					showStmtCntGraphPref = true;
				}
			} else if (i == 4) {
				if (spmSetting[4].equalsIgnoreCase("/")) {
					showHeadingDetailInfoPref = true;
				}
			} else if (i == 5) {
				if (spmSetting[4].equalsIgnoreCase("/")) {
					showCPseudoPref = true;
				}
			} else if (i == 6) {
				if (spmSetting[4].equalsIgnoreCase("/")) {
					displayValuesPctPref = true;
				}
			}
		}
	}

	// --------------------
	// Methods
	// --------------------

	/*
	 * This method is called to create the content of the dialog
	 */
	public Control createContents(Composite parent) {

		// --------------------
		// Create a blank spm area in the spm settings dialog.
		// --------------------
		spmComp = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true,
				true, 1, 1);
		spmComp.setLayoutData(data);
		// Three columns: the label, text field and info label fill one row. A checkbox spanning
		// two columns plus its info label also fills a row, and a checkbox spanning three fills a
		// row alone.
		spmComp.setLayout(new GridLayout(3, false));

		// --------------------
		// Give context help to this client dialog
		// --------------------
		PlatformUI.getWorkbench().getHelpSystem().setHelp(spmComp,
				CorePlugin.getDefault().productextension.getHelpPluginId() + ".preferences_SpmContext");

		// --------------------
		// Number of Adjacent Lines
		// --------------------
		Label numAdjacentLinesLabel = new Label(spmComp, SWT.NONE);
		numAdjacentLinesLabel.setText(Messages.getString("SpmSettings.Label.NumAdjacentLines"));
		GridData gd = new GridData(GridData.BEGINNING, SWT.TOP, false, false, 1, 1);
		numAdjacentLinesLabel.setLayoutData(gd);

		// --------------------
		// Number of adjacent lines to display on statement usage report
		// text field.
		// --------------------
		numAdjacentLines = new Text(spmComp, SWT.BORDER);
		numAdjacentLines.setText(numAdjacentLinesPref);
		// The user can type at most this many characters, e.g. 3 allows "999" but not "1000".
		numAdjacentLines.setTextLimit(numAdjacentLinesLen);
		gd = new GridData(GridData.BEGINNING, SWT.TOP, false, false, 1, 1);
		gd.widthHint = 35;
		numAdjacentLines.setLayoutData(gd);

		numAdjacentLines.addKeyListener(new KeyListener(){

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {	
			}
		});

		// Validation also runs when focus leaves the field, so the error dialog can appear before
		// OK is pressed.
		numAdjacentLines.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				chkComplete();
			}
		});

		Label numAdjacentLinesInfo = new Label(spmComp, SWT.WRAP);
		numAdjacentLinesInfo.setText(Messages.getString("SpmSettings.Label.NumAdjacentLinesInfo"));
		gd = new GridData(GridData.BEGINNING, SWT.TOP, false, false, 1, 1);
		gd.horizontalIndent = 10;
		numAdjacentLinesInfo.setLayoutData(gd);

		// --------------------
		// Spacer label
		// --------------------
		Label spacer = new Label(spmComp, SWT.WRAP);
		spacer.setText("");
		// Spans all three columns, so it forms a blank row at least 20 pixels high between the
		// text field and the checkboxes.
		gd = new GridData(GridData.BEGINNING, SWT.CENTER, false, false, 3, 1);
		gd.minimumHeight = 20;
		spacer.setLayoutData(gd);

		// --------------------
		// Display All Statements.
		// --------------------
		displayAllStmts = new Button(spmComp, SWT.CHECK);
		displayAllStmts.setText(Messages.getString("SpmSettings.Checkbox.DisplayAllStmts"));
		displayAllStmts.setSelection(displayAllStmtsPref);
		gd = new GridData(GridData.BEGINNING, SWT.TOP, false, false, 2, 1);
		displayAllStmts.setLayoutData(gd);

		Label displayAllStmtsInfo = new Label(spmComp, SWT.WRAP);
		displayAllStmtsInfo.setText(Messages.getString("SpmSettings.Label.DisplayAllStmtsInfo"));
		gd = new GridData(GridData.BEGINNING, SWT.TOP, false, false, 1, 1);
		gd.horizontalIndent = 10;
		displayAllStmtsInfo.setLayoutData(gd);

		// --------------------
		// Include Assembler Object Code.
		// --------------------
		includeAsmObjCode = new Button(spmComp, SWT.CHECK);
		includeAsmObjCode.setText(Messages.getString("SpmSettings.Checkbox.IncludeAsmObjCode"));
		includeAsmObjCode.setSelection(includeAsmObjCodePref);
		gd = new GridData(GridData.BEGINNING, SWT.TOP, false, false, 2, 1);
		includeAsmObjCode.setLayoutData(gd);

		Label includeAsmObjCodeInfo = new Label(spmComp, SWT.WRAP);
		includeAsmObjCodeInfo.setText(Messages.getString("SpmSettings.Label.IncludeAsmObjCodeInfo"));
		gd = new GridData(GridData.BEGINNING, SWT.CENTER, false, false, 1, 1);
		gd.horizontalIndent = 10;
		includeAsmObjCodeInfo.setLayoutData(gd);

		// --------------------
		// Display Statement Usage Count Graph.
		// --------------------
		showStmtCntGraph = new Button(spmComp, SWT.CHECK);
		showStmtCntGraph.setText(Messages.getString("SpmSettings.Checkbox.ShowStmtCntGraph"));
		showStmtCntGraph.setSelection(showStmtCntGraphPref);
		// Spans all three columns because this checkbox has no info label beside it.
		gd = new GridData(GridData.BEGINNING, SWT.TOP, false, false, 3, 1);
		showStmtCntGraph.setLayoutData(gd);

		// --------------------
		// Display Heading Detail Information.
		// --------------------
		showHeadingDetailInfo = new Button(spmComp, SWT.CHECK);
		showHeadingDetailInfo.setText(Messages.getString("SpmSettings.Checkbox.ShowHeadingDetailInfo"));
		showHeadingDetailInfo.setSelection(showHeadingDetailInfoPref);
		gd = new GridData(GridData.BEGINNING, SWT.TOP, false, false, 3, 1);
		showHeadingDetailInfo.setLayoutData(gd);

		// --------------------
		// Display C Pseudo Code Mapping.
		// --------------------
		showCPseudo = new Button(spmComp, SWT.CHECK);
		showCPseudo.setText(Messages.getString("SpmSettings.Checkbox.ShowCPseudo"));
		showCPseudo.setSelection(showCPseudoPref);
		gd = new GridData(GridData.BEGINNING, SWT.TOP, false, false, 3, 1);
		showCPseudo.setLayoutData(gd);

		// --------------------
		// Display Command Usage Values as Percentage.
		// --------------------
		displayValuesPct = new Button(spmComp, SWT.CHECK);
		displayValuesPct.setText(Messages.getString("SpmSettings.Checkbox.DisplayValuesPct"));
		displayValuesPct.setSelection(displayValuesPctPref);
		gd = new GridData(GridData.BEGINNING, SWT.TOP, false, false, 2, 1);
		displayValuesPct.setLayoutData(gd);

		Label displayValuesPctInfo = new Label(spmComp, SWT.WRAP);
		displayValuesPctInfo.setText(Messages.getString("SpmSettings.Label.DisplayValuesPctInfo"));
		gd = new GridData(GridData.BEGINNING, SWT.TOP, false, false, 1, 1);
		gd.horizontalIndent = 10;
		displayValuesPctInfo.setLayoutData(gd);

		// Returns the parent rather than spmComp; SpmSettingsDialog does not use the returned
		// control.
		return parent;
	}

	// --------------------
	// In this method, we check the content of the spm fields
	// and return whether they are complete.
	// --------------------
	public boolean chkComplete() {
		// Content of the fields are fine by default
		boolean isComplete = true;

		// Error message string buffer
		errmsg = "";
		
		// Verify the number os adjacent lines to display in the statement
		// usage report.
		if (!chkNumAdjacentLines()) {
			isComplete = false;
		}
		
		// If the user has incorrectly filled in a required field
		// or if there is a field value inconsistency 
		// display the error.
		if (errmsg.length() > 0) {
			// Opens a modal error dialog only when a check left a message, using the dialog's
			// shell title as its title.
			showMessage("error", Messages.getString("SpmSettingsDialog.ShellTitle"), errmsg);
		}		
		// SpmSettingsDialog saves and closes only when this is true.
		return isComplete;		
	}
	
	// --------------------
	// Method to check the mandatory requirements of the 
	// Number of Adjacent Lines Text field. The user
	// is required to enter a value.
	// --------------------
	private boolean chkNumAdjacentLines() {
		boolean isValid = true;
		String cpuport = null;

		// Check manditory fields have input values
		cpuport = numAdjacentLines.getText().trim();
		// chkComplete has already cleared errmsg, so chkMandatory returns "" for non-blank text
		// and the integer check runs only then. Because of trim, whitespace-only input counts as
		// empty.
		errmsg = chkMandatory(cpuport, Messages.getString("SpmSettings.Label.NumAdjacentLines"));
		if (errmsg.length() <= 0) {
			// For example, "abc" yields the not-numeric message, "0" yields the too-small message,
			// and "7" yields "", which makes the field valid.
			errmsg = chkInteger(cpuport, Messages.getString("SpmSettings.Label.NumAdjacentLines"));
		}

		if (errmsg.length() > 0) {
			isValid = false;
		}

		return isValid;
	}

	// --------------------
	// Method to check the mandatory requirements of a text field. 
	// The user is required to enter a value in the field
	// --------------------
	private String chkMandatory(String val, String varname) {
		
		// A blank value overwrites the shared errmsg with the mandatory-field message.
		if (val.length() <= 0) {
			errmsg = Messages.getString("SpmSettingsDialog.errorMessage.Mandatory") + varname;
		}
		// Returns the shared field, so a non-blank value returns whatever errmsg already held.
		return errmsg;
	}

	
	// --------------------
	// Method to verify the entered value is numeric
	// --------------------
	private String chkInteger(String val, String varname) {
		Integer ival = 0;
		// This local hides the field; its result reaches the field only through the assignment in
		// chkNumAdjacentLines.
		String errmsg = "";
		
		try {
			// Decimal parsing: "2.5", "12a" or a value outside the int range throws
			// NumberFormatException and yields the not-numeric message.
			ival = new Integer(val);
		} catch (NumberFormatException nfe) {
			errmsg = varname + Messages.getString("SpmSettingsDialog.chkInteger.NotNumeric");
			return errmsg;
		}
		
	    // Zero and negative counts are rejected, so "1" is the smallest value accepted.
	    if (ival <= 0) {
	      errmsg = varname + Messages.getString("SpmSettingsDialog.chkInteger.ValueTooSmall");
	      return errmsg;
	    }
		return errmsg;
	}
	
	private void showMessage(String msgtype, String title, String message) {

		// "error" in any letter case opens an error dialog; any other type opens an information
		// dialog.
		if (msgtype.equalsIgnoreCase("error")) {		
			MessageDialog.openError(
					this.shell,
					title,
					message);
		} else {			
			MessageDialog.openInformation(
					this.shell,
					title,
					message);
		}
		return;
	}	

	// --------------------
	// Method to restore the values in the spm frame to the default 
	// values retrieved from preferences store
	// --------------------
	@SuppressWarnings("unused")
	public void restoreDefaults() {
				
		// Reads the store's default value, not the user's current setting, so the widgets show
		// factory values until OK saves them.
		String spmSettings[] = s1.split(CorePlugin.getDefault().getPreferenceStore().getDefaultString("spmSettings"), -1);
		String spmP01Args[] = s2.split(CorePlugin.getDefault().getPreferenceStore().getString("spmP01Args"), -1);

		this.shell = shell;
		
		// --------------------
		// Set check boxes to the off state
		// --------------------
		displayAllStmts.setSelection(false);
		includeAsmObjCode.setSelection(false);
		showStmtCntGraph.setSelection(false);
		showHeadingDetailInfo.setSelection(false);
		showCPseudo.setSelection(false);
		displayValuesPct.setSelection(false);

        // The checkboxes were cleared first so that a default entry without "/", or a missing
        // entry, leaves its box unchecked.
        for (int i = 0; i < spmSettings.length; i++) { 
            String spmSetting[] = spmSettings[i].split(",");
            if (i == 0) {
            	// Only the text is reset; the limit set in createContents stays as read in the
            	// constructor.
            	numAdjacentLines.setText(spmSetting[4]);
            } else if (i == 1) {
                if (spmSetting[4].equalsIgnoreCase("/")) {
                	displayAllStmts.setSelection(true);
                }
            } else if (i == 2) {
            	if (spmSetting[4].equalsIgnoreCase("/")) {
            		includeAsmObjCode.setSelection(true);
            	}
            } else if (i == 3) {
            	if (spmSetting[4].equalsIgnoreCase("/")) {
            		showStmtCntGraph.setSelection(true);
            	}
            } else if (i == 4) {
            	if (spmSetting[4].equalsIgnoreCase("/")) {
            		showHeadingDetailInfo.setSelection(true);
            	}
            } else if (i == 5) {
            	if (spmSetting[4].equalsIgnoreCase("/")) {
            		showCPseudo.setSelection(true);
            	}
            } else if (i == 6) {
            	if (spmSetting[4].equalsIgnoreCase("/")) {
            		displayValuesPct.setSelection(true);
            	}
            }
        }
        // Lays out the composite again without flushing cached sizes, so changed widget contents
        // are redrawn in place.
        spmComp.layout(false);
	}
	
}
