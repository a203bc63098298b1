/*
 * Builds a page where the user picks and orders the columns of the observations list, chooses a
 * default sort column from the checked ones, and sets several boolean options, all held in the
 * core plugin's preference store. Column data flows from the comma-separated obsListColumns string
 * through initColsList into colslist, the ordered "key,label" entries, and colprefs, the checked
 * keys; loadColsTable then renders them. Checks and moves made in the table are read back by
 * buildcolprefs into obscolsprefs, which updateColsListPrefs validates before storing. The sort
 * combo is rebuilt from the checked rows on each table selection event, so it is created only
 * after the table has been filled.
 */
package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ObservationsListPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	PreferencesConstants pconstants = new PreferencesConstants();
	private Button confirmDelete;
	private Button confirmNotesDelete;
	private Combo sortSeq;
	private Button launchXml;
	private Button launchPdf;
	private Button obsListDoubleClick;
	private Table colstable;
	private Button upButton;
	private Button downButton;
	Shell shell;
	/**
	 * Keys of the checked columns. loadColsTable checks a row when its key appears here, so
	 * buildcolprefs must refresh this list before any reload that should keep the user's checks.
	 */
	List<String> colprefs = new ArrayList<String>();
	/**
	 * Display order of every available column, each entry "key,label"; the Up and Down handlers
	 * reorder this list and then reload the table from it.
	 */
	List<String> colslist = new ArrayList<String>();
	/**
	 * Comma-joined keys of the checked rows in table order, rebuilt by buildcolprefs and written
	 * as obsListColumns when a save succeeds.
	 */
	String obscolsprefs = "";

	protected Control createContents(Composite parent) {
		// Kept as the parent for the dialogs that showMessage opens.
		shell = getShell();
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						parent,
						CorePlugin.getDefault().productextension
								.getHelpPluginId()
								+ ".preferences_GeneralContext");
		
		// Create main parent for all page elements
		Composite generalComp = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		generalComp.setLayoutData(data);
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		generalComp.setLayout(layout);
		
		GridData gd;
		
		// Observations List/Table Columns related preferences		
		Composite g3 = new Group(generalComp, SWT.NONE);
		((Group)g3).setText(Messages.getString("ObservationsListPreferencePage.GroupLabel.ObsListColumns")); //$NON-NLS-1$
		g3.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		g3.setLayout(new GridLayout(2,false));
		
		// create the table columns 
		colstable = new Table (g3, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// The table must hold its rows before the sort combo is built further down, because
		// loadSortSeq reads the checked rows.
		initColsList("pref");
		loadColsTable();
		// SWT sends this event both when a row is selected and when its check box is toggled.
		colstable.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event e) {
				int selcnt = 0;
				TableItem[] items = colstable.getItems();
				for (int i=0; i<items.length; i++) {
					String colkey = (String) items[i].getData();
					// Reqnum and Reports are re-checked on every event, so a toggle that clears
					// either is undone at once.
					if ((colkey.equalsIgnoreCase("Reqnum")) || (colkey.equalsIgnoreCase("Reports")))	
						items[i].setChecked(true);
					if (items[i].getChecked()) selcnt++;
				}	
				// The current sort key is read before the combo is rebuilt and then reselected if
				// its column is still checked; if that column was unchecked, the combo falls back
				// to its first entry.
				String sortseq = (String) sortSeq.getData(String.valueOf(sortSeq.getSelectionIndex()));
				loadSortSeq();
				setSortSeq(sortseq);
			}
		});
		GridData gd4 = new GridData(SWT.FILL,SWT.FILL,true,false,1,1);
		colstable.setLayoutData(gd4);
		// size the table to show four rows
		int listHeight = colstable.getItemHeight() * 4;
		// computeTrim adds the table's border and scroll bars to four rows of item height, so the
		// height hint leaves room for four full rows.
		Rectangle trim2 = colstable.computeTrim(0, 0, 0, listHeight);
		gd4 = (GridData) colstable.getLayoutData();
		double tmph = trim2.height / 1;
		gd4.heightHint = (int) tmph;
		
        // create the buttons for selecting the columns sequence 
        Composite buttonsComposite = new Composite(g3, SWT.NONE);
        // A one-column composite in the group's second column stacks Up above Down beside the
        // table.
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        buttonsComposite.setLayout(gridLayout);
        buttonsComposite.setLayoutData(new GridData (SWT.FILL, SWT.BEGINNING, false, false));
        // Add Listener buttons
        upButton = new Button(buttonsComposite, SWT.PUSH);
		upButton.setText("Up");
		upButton.setEnabled(true);		
		GridData gdb = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gdb.minimumWidth = 75;
		upButton.setLayoutData(gdb);
		upButton.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				// get the selected item index/position
				int selidx = colstable.getSelectionIndex();
				int newselidx = 0;
				// Create a temp list so I can modify the order of the colslist
				List<String> tmplist = new ArrayList<String>();
				// do nothing if selected item is at the top of table
				if (selidx <= 2) return;	
				// determine current checked/unchecked table items
				buildcolprefs();
				// Example: in rows [A,B,C,D,E] with E (index 4) selected, step i=3 adds E and then
				// D, giving [A,B,C,E,D] with newselidx 3, which is E's new row. Checks were
				// captured just before because loadColsTable re-checks rows only from colprefs.
				for (int i=0; i < colslist.size(); i++) {
					// place the selected item before the item above it
					if (i == (selidx - 1)) {
						tmplist.add(colslist.get(selidx));
						newselidx = i;
						tmplist.add(colslist.get(i));
					}
					// do nothing if this was the selected item
					else if (i == selidx) {
						
					}
					else {
						tmplist.add(colslist.get(i));
					}
				}
				colslist = tmplist;
				tmplist = null;
				// reload the cols table to show new cols order
				loadColsTable();
				// reset the selection item to its highlited position in the table
				colstable.setSelection(newselidx);
			}
		});
		downButton = new Button(buttonsComposite, SWT.PUSH);
		downButton.setText("Down");
		downButton.setEnabled(true);		
		gdb = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gdb.minimumWidth = 75;
		downButton.setLayoutData(gdb);
		downButton.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				// get the selected item index/position
				int selidx = colstable.getSelectionIndex();
				int newselidx = 0;
				// Create a temp list so I can modify the order of the colslist
				List<String> tmplist = new ArrayList<String>();
				// do nothing if selected item is at the bottom of table
				if ((selidx >= (colslist.size() - 1)) || (selidx <= 1)) return;	
				// determine current checked/unchecked table items
				buildcolprefs();
				// Example: in rows [A,B,C,D] with C (index 2) selected, step i=3 adds D and then
				// C, giving [A,B,D,C] with newselidx 3, which is C's new row.
				for (int i=0; i < colslist.size(); i++) {
					// place the item below the selected item before it
					if (i == (selidx + 1)) {
						tmplist.add(colslist.get(i));
						newselidx = i;
						tmplist.add(colslist.get(selidx));
					}
					// do nothing if this was the selected item
					else if (i == selidx) {
						
					}
					else {
						tmplist.add(colslist.get(i));
					}
				}
				colslist = tmplist;
				tmplist = null;
				// reload the cols table to show new cols order
				loadColsTable();
				// reset the selection item to its highlited position in the table
				colstable.setSelection(newselidx);
			}
		});
		
		// Observations List related preferences
		Composite g2 = new Group(generalComp, SWT.NONE);
		((Group)g2).setText(Messages.getString("ObservationsListPreferencePage.GroupLabel.Observations")); //$NON-NLS-1$
		g2.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		g2.setLayout(new GridLayout(2,false));
		
		Label sortseqLabel = new Label(g2, SWT.NONE);
		sortseqLabel.setText(Messages.getString("ObservationsListPreferencePage.Label.DfltSortSeq")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING,SWT.TOP,false,false);
		
		// create the combo for selecting default sort sequence 
		sortSeq = new Combo(g2, SWT.READ_ONLY);
		// The stored sort key is lowercased to match the lowercase keys that loadSortSeq attaches
		// to the combo entries.
		loadSortSeq();
		setSortSeq(CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").toLowerCase());
		
		confirmDelete = new Button(g2, SWT.CHECK);
		confirmDelete.setText(Messages.getString("ObservationsListPreferencePage.Checkbox.DelPrompt")); //$NON-NLS-1$		
		confirmDelete.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("confirmDelete"));
		gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false,2,1);
		gd.heightHint = 20;
		confirmDelete.setLayoutData(gd);
		
		confirmNotesDelete = new Button(g2, SWT.CHECK);
		confirmNotesDelete.setText(Messages.getString("ObservationsListPreferencePage.Checkbox.NotesDelPrompt")); //$NON-NLS-1$		
		confirmNotesDelete.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("confirmNotesDelete"));
		gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false,2,1);
		gd.heightHint = 20;
		confirmNotesDelete.setLayoutData(gd);
		
		launchXml = new Button(g2, SWT.CHECK);
		launchXml.setText(Messages.getString("ObservationsListPreferencePage.Checkbox.LaunchXml")); //$NON-NLS-1$		
		launchXml.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("launchXml"));
		gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false,2,1);
		gd.heightHint = 20;
		launchXml.setLayoutData(gd);

		launchPdf = new Button(g2, SWT.CHECK);
		launchPdf.setText(Messages.getString("ObservationsListPreferencePage.Checkbox.LaunchPdf")); //$NON-NLS-1$		
		launchPdf.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("launchPdf"));
		gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false,2,1);
		gd.heightHint = 20;
		launchPdf.setLayoutData(gd);

		obsListDoubleClick = new Button(g2, SWT.CHECK);
		obsListDoubleClick.setText(Messages.getString("ObservationsListPreferencePage.Checkbox.ObsListDoubleClick")); //$NON-NLS-1$		
		obsListDoubleClick.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("obsListDoubleClick"));
		gd = new GridData(SWT.BEGINNING,SWT.CENTER,false,false,2,1);
		gd.heightHint = 20;
		obsListDoubleClick.setLayoutData(gd);

		return generalComp;
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
	}

	protected void performDefaults() {
		// Rebuilds the columns, the table and the combo from the default column string; the store
		// is untouched until OK or Apply.
		initColsList("default");
		loadColsTable();
		loadSortSeq();
		// Unlike in createContents, the default key is not lowercased, so it matches a combo entry
		// only if it is already stored in lowercase.
		setSortSeq(CorePlugin.getDefault().getPreferenceStore().getDefaultString("sortSeq"));
		launchXml.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("launchXml"));
		launchPdf.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("launchPdf"));
		confirmDelete.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("confirmDelete"));
		confirmNotesDelete.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("confirmNotesDelete"));
		obsListDoubleClick.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("obsListDoubleClick"));
	}
	
	@Override
	public boolean performOk() {
		// A false result from the column check keeps the preference dialog open so the user can
		// correct the selection.
		if (!updatePrefs()) return false;
		return super.performOk();
	}

	public void performApply() {
		// The result is ignored here; when the column check fails, the error has already been
		// shown and nothing was written.
		updatePrefs();
	}

	private void initColsList(String pref) {
		// Any argument other than "pref", ignoring case, reads the store's default column list
		// instead of the current one.
		if (pref.equalsIgnoreCase("pref"))
			colprefs = Arrays.asList(CorePlugin.getDefault().getPreferenceStore().getString("obsListColumns").split(","));
		else
			colprefs = Arrays.asList(CorePlugin.getDefault().getPreferenceStore().getDefaultString("obsListColumns").split(","));
		// all available column keys, in their default order
		String[] obscolsarr = "Reqnum,Reports,OwnedBy,Description,JobName,DateTime,Samples,Status,DelDays,System,Duration".split(",");
		// Labels pair with keys by position, so OBSLIST_COLTEXT needs at least eleven
		// comma-separated entries or the loop below throws.
		String[] obscolstextarr = CorePlugin.getDefault().constants.OBSLIST_COLTEXT.split(",");
		colslist = new ArrayList<String>();
		for (int i=0; i < obscolsarr.length; i++) {
			colslist.add(obscolsarr[i] + "," + obscolstextarr[i]);
		}
		// Checked columns move to the top in their stored order, so the page shows the saved order.
		for (int i=colprefs.size()-1; i >= 0; i--) {
			for (int j=0; j < colslist.size(); j++) {
				if (colslist.get(j).startsWith(colprefs.get(i) + ",")) colslist.add(0, colslist.remove(j));
			}
		}
	}
	
	private boolean updatePrefs() {
		// The column check runs first, so a failure stores none of the other values either.
		if (updateColsListPrefs() < 0) return false;
		// The value stored is the lowercase column key attached to the selected combo entry, not
		// its visible label.
		CorePlugin.getDefault().getPreferenceStore().setValue("sortSeq", 
			(String) sortSeq.getData(String.valueOf(sortSeq.getSelectionIndex())));
		CorePlugin.getDefault().getPreferenceStore().setValue("confirmDelete",confirmDelete.getSelection());
		CorePlugin.getDefault().getPreferenceStore().setValue("launchXml",launchXml.getSelection());
		CorePlugin.getDefault().getPreferenceStore().setValue("launchPdf",launchPdf.getSelection());
		CorePlugin.getDefault().getPreferenceStore().setValue("obsListDoubleClick",obsListDoubleClick.getSelection());
		CorePlugin.getDefault().getPreferenceStore().setValue("confirmNotesDelete",confirmNotesDelete.getSelection());
		return true;
	}

	private int updateColsListPrefs() {
		int rc = 0;
		buildcolprefs();
		// Fewer than five checked columns shows the error and returns -1 without storing anything.
		// For example, Reqnum, Reports and two more count as four.
		if (colprefs.size() <= 4) {
			showMessage("error",
		    		   Messages.getString("ObservationsListPreferencePage.MessageDialog.ColumnErrorTitle"),
		    		   Messages.getString("ObservationsListPreferencePage.chkSelection.Minimum"));
			rc = -1;
			return rc;
		}
		// The stored keys keep the table's current order, which initColsList later uses to rebuild
		// the same row order.
		CorePlugin.getDefault().getPreferenceStore().setValue("obsListColumns", obscolsprefs);
		return rc;
	}
	
	private void buildcolprefs() {
		// Example: checked rows Reqnum, Reports and Status yield "Reqnum,Reports,Status" once the
		// trailing comma is cut.
		obscolsprefs = "";
		TableItem[] items = colstable.getItems();
		for (int i=0; i<items.length; i++) {
			if (items[i].getChecked()) {
				obscolsprefs += (String) items[i].getData() + ",";
			}	
		}
		// With no checked rows the string stays empty and colprefs keeps its previous contents.
		if (obscolsprefs.length() > 0) {
			obscolsprefs = obscolsprefs.substring(0,obscolsprefs.length() - 1);
			colprefs = Arrays.asList(obscolsprefs.split(","));
		}
	}
	
	private void showMessage(String msgtype,String title,String message) {
		// Any type other than "error", compared ignoring case, opens an information dialog.
		if (msgtype.equalsIgnoreCase("error"))
			MessageDialog.openError(shell, title, message);
		else 
			MessageDialog.openInformation(shell, title, message);
	}
	
	private void loadColsTable() {
		int cnt = 0;
		// Redraw is suspended while every row is removed and re-added, so the table is not
		// repainted row by row during the rebuild.
		colstable.setRedraw(false);
		colstable.removeAll();
		for (int i=0; i < colslist.size(); i++) {
			cnt++;
			String[] colarr = colslist.get(i).split(",");
			TableItem item = new TableItem( colstable, SWT.NONE);
			// The label is shown and the key is kept as item data; the key is what buildcolprefs,
			// loadSortSeq and the selection listener read back.
			item.setText(colarr[1]);
			item.setData(colarr[0]);
			// Rows 0 and 1 are checked whatever colprefs holds, and the key lookup is
			// case-sensitive.
			if ((colprefs.indexOf(colarr[0]) >= 0) || (i <= 1)) item.setChecked(true);
		}
		// removeAll clears the selection, so the first row is selected after each reload; the Up
		// and Down handlers then move the selection to the shifted row.
		if (colstable.getSelectionIndex() < 0) {
			int selidx = 0;
			colstable.setSelection(selidx);
		}
		colstable.setRedraw(true);
		// Pack the columns
		for (int i=1, n=colstable.getColumnCount(); i<n; i++) {
			colstable.getColumn(i).pack();
		}
	}
	
	private void loadSortSeq() {
		// set the list for the default sort sequence (based upon what cols are checked)
		sortSeq.setRedraw(false);
		sortSeq.removeAll();
		TableItem[] items = colstable.getItems();
		for (int i=0; i<items.length; i++) {
			if (items[i].getChecked()) {
				String coldata = (String) items[i].getData();
				// Each data key is the entry's index as a string. Example: checked Reqnum, Reports
				// and Status give key "0" the value "reqnum", "1" the value "reports" and "2" the
				// value "status".
				sortSeq.setData(String.valueOf(sortSeq.getItemCount()),coldata.trim().toLowerCase());
				sortSeq.add(items[i].getText());
			}	
		}
		// removeAll leaves no selection, so the first entry becomes the fallback sort column.
		if (sortSeq.getSelectionIndex() < 0) sortSeq.select(0);
		sortSeq.setRedraw(true);
	}
	
	private void setSortSeq(String sortseq) {
		if (sortseq != null) {
			for (int i=0; i < sortSeq.getItemCount(); i++) {
			// Matching is a case-sensitive substring test and the loop does not stop early, so the
			// last matching entry wins. With no match, or a null argument, the selection that
			// loadSortSeq set stays.
			if (sortseq.indexOf((String) sortSeq.getData(String.valueOf(i)))	!= -1)	
				sortSeq.select(i);
			}
		}
	}
	
}
