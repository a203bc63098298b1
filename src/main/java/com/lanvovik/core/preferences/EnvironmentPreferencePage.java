/*
 * Builds a workbench preference page that edits the plug-in's preference store: a checkable list
 * of repository folders, data-loading checkboxes, a text-encoding choice and a monochrome coloring
 * checkbox. init loads the comma-separated folder list and the selected folder into fields, and
 * createContents then builds the widgets from them. Widget listeners change only these fields and
 * widgets. Nothing is written until performOk or performApply passes chkComplete and calls
 * updatePrefs, which writes the values back. performDefaults resets the widgets from the store's
 * defaults without saving.
 */
package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;

import java.io.File;
import java.util.ArrayList;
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
import org.eclipse.swt.widgets.DirectoryDialog;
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

public class EnvironmentPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Field initializers run in textual order, so this must stay above codePagePrefs, which reads
     * CODEPAGE_PREFS from it.
     */
    PreferencesConstants pconstants = new PreferencesConstants();
    Shell shell;
    private Button codePageDefault;
    private Button otherCodePage;
    private Combo codePageList;
    private Button autoUpdates;
    private Button showInactiveStcs;
    private Button addRepositoryButton;
    private Button removeRepositoryButton;
    private Table repositoryTable;
    private Button untrustedHostWarning;
    private Button colorMonochrome;

    private static String GLOBALBUFSIZE_LABEL = Messages.getString("EnvironmentPreferencePage.Label.GlobalBufSize");
    /**
     * Each comma-separated entry becomes one item of the code page combo.
     */
    private String[] codePagePrefs = pconstants.CODEPAGE_PREFS.split(",");
    private String codePage = "";
    String[] repositoryLocations;
    private List<String> repositoryList = new ArrayList<String>();
    private String repositoryLocation = "";
    private String errmsg = "";

    /**
     * Runs before createContents, so repositoryList and repositoryLocation are already filled when
     * the table is built.
     */
    public void init(IWorkbench workbench) {
        setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
        loadRepositoryLocations();
    }

    @Override
    protected Control createContents(Composite parent) {
        // Read from the store each time the page is built. The radio and combo states below are
        // derived from this value.
        codePage = CorePlugin.getDefault().getPreferenceStore().getString("codePage");
        shell = parent.getShell();
        // The help context id is the product's help plug-in id followed by a fixed suffix.
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(parent, CorePlugin.getDefault().productextension.getHelpPluginId() + ".preferences_EnvironmentContext");
        Composite repositoryComp = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        repositoryComp.setLayoutData(data);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        repositoryComp.setLayout(layout);
        Composite repositoryGroup = new Group(repositoryComp, SWT.NONE);
        String msgstr = Messages.getString("EnvironmentPreferencePage.GroupLabel.Repository");
        // Replaces the #productname placeholder in the localized group label with the product's
        // name.
        msgstr = msgstr.replace("#productname", CorePlugin.getDefault().productextension.getProductName());
        ((Group) repositoryGroup).setText(msgstr);
        repositoryGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        repositoryGroup.setLayout(new GridLayout(2, false));
        // table containing repositories
        repositoryTable = new Table(repositoryGroup, SWT.BORDER | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
        loadRepositoryTable();
        // SWT.Selection also fires when a row's check box is toggled, and this handler makes the
        // checks behave like radio buttons. Checking a row makes it the selected repository.
        // Unchecking the selected row falls back to the first list entry. Example: with rows A and
        // B and A selected, checking B makes B the location and clears A's check.
        repositoryTable.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event) {
                int index = event.index;
                TableItem[] tabitems = repositoryTable.getItems();
                TableItem item = (TableItem) event.item;
                if (item != null) {
                    if (item.getChecked()) {
                        // selected repository, set with selection
                        repositoryLocation = item.getText();
                    } else {
                        // was selected, but being unchecked, set to first repository
                        if (item.getText().equals(repositoryLocation))
                            repositoryLocation = repositoryList.get(0);
                    }
                    // Re-syncs every check mark with repositoryLocation. A lone row is always kept
                    // checked and becomes the location.
                    for (int i = 0; i < tabitems.length; i++) {
                        if (tabitems.length == 1) {
                            tabitems[i].setChecked(true);
                            repositoryLocation = tabitems[i].getText();
                        } else {
                            tabitems[i].setChecked(tabitems[i].getText().equals(repositoryLocation));
                        }
                    }
                }
            }
        });
        repositoryTable.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e) {
            }
        });
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        repositoryTable.setLayoutData(tableData);
        // height for four rows
        int listHeight = repositoryTable.getItemHeight() * 4;
        // computeTrim adds border and scrollbar sizes to the four-row height, so the height hint
        // leaves room for four fully visible rows.
        Rectangle trim = repositoryTable.computeTrim(0, 0, 0, listHeight);
        tableData = (GridData) repositoryTable.getLayoutData();
        double trimHeight = trim.height / 1;
        tableData.heightHint = (int) trimHeight;

        // buttons for adding/removing repositories
        Composite buttonsComp = new Composite(repositoryGroup, SWT.NONE);
        buttonsComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false, 1, 1));
        buttonsComp.setLayout(new GridLayout(1, false));
        // add repository
        addRepositoryButton = new Button(buttonsComp, SWT.PUSH);
        addRepositoryButton.setText(Messages.getString("EnvironmentPreferencePage.Button.AddRepository"));
        GridData buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
        buttonData.minimumWidth = 70;
        addRepositoryButton.setLayoutData(buttonData);
        addRepositoryButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e) {
                // An empty string means the dialog was cancelled. There is no duplicate check, so
                // the same folder can be added twice.
                String repository = getRepositoryLocation();
                if (repository.length() > 0) {
                    repositoryList.add(repository);
                    // Rebuilding keeps the current location. The new row is checked only if
                    // repositoryLocation was empty.
                    loadRepositoryTable();
                }
            }
        });
        // remove repository
        removeRepositoryButton = new Button(buttonsComp, SWT.PUSH);
        removeRepositoryButton.setText(Messages.getString("EnvironmentPreferencePage.Button.RemoveRepository"));
        buttonData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
        buttonData.minimumWidth = 70;
        removeRepositoryButton.setLayoutData(buttonData);
        removeRepositoryButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e) {
                // Acts on the highlighted row, not the checked one. Nothing happens when no row is
                // highlighted.
                if (repositoryTable.getSelection().length > 0) {
                    TableItem item = repositoryTable.getSelection()[0];
                    // The last remaining entry is never removed. Instead it is checked again and
                    // kept as the location.
                    if ((item.getText().equals(repositoryList.get(0))) & (repositoryList.size() <= 1)) {
                        repositoryLocation = repositoryList.get(0);
                        item.setChecked(true);
                    } else {
                        // Removes the first entry whose text matches. If that entry was the
                        // checked location, the location is cleared, so loadRepositoryTable checks
                        // the first remaining row instead.
                        for (int i = 0; i < repositoryList.size(); i++) {
                            if (item.getText().equals(repositoryList.get(i))) {
                                if (item.getText().equals(repositoryLocation)) {
                                    repositoryLocation = "";
                                }
                                repositoryList.remove(i);
                                break;
                            }
                        }
                    }
                    loadRepositoryTable();
                }
            }
        });

        // data loading
        Composite dataLoadingGroup = new Group(repositoryComp, SWT.NONE);
        ((Group) dataLoadingGroup).setText(Messages.getString("EnvironmentPreferencePage.GroupLabel.DataLoading"));
        dataLoadingGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        dataLoadingGroup.setLayout(new GridLayout(1, false));
        // checkbox: show inactive STCs
        showInactiveStcs = new Button(dataLoadingGroup, SWT.CHECK);
        showInactiveStcs.setText(Messages.getString("EnvironmentPreferencePage.Checkbox.ShowInactiveStcs"));
        showInactiveStcs.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("showInactiveStcs"));
        GridData checkData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
        showInactiveStcs.setLayoutData(checkData);
        // The auto-update checkbox exists only when the product extension enables it.
        // performDefaults and updatePrefs repeat the same test because autoUpdates is otherwise
        // null.
        if (CorePlugin.getDefault().productextension.showAutoUpdates()) {
            // checkbox: auto updates
            autoUpdates = new Button(dataLoadingGroup, SWT.CHECK);
            autoUpdates.setText(Messages.getString("EnvironmentPreferencePage.Checkbox.AutoUpdates"));
            autoUpdates.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("autoUpdates"));
            checkData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            autoUpdates.setLayoutData(checkData);
        }
        // checkbox: untrusted warning
        untrustedHostWarning = new Button(dataLoadingGroup, SWT.CHECK);
        untrustedHostWarning.setText(Messages.getString("EnvironmentPreferencePage.Checkbox.UntrustedHostWarning"));
        untrustedHostWarning.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("untrustedHostWarning"));
        checkData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
        untrustedHostWarning.setLayoutData(checkData);

        // text encoding
        Composite textEncodingGroup = new Group(repositoryComp, SWT.NONE);
        ((Group) textEncodingGroup).setText(Messages.getString("EnvironmentPreferencePage.GroupLabel.TextEncoding"));
        textEncodingGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        textEncodingGroup.setLayout(new GridLayout(2, false));
        // radio: default
        codePageDefault = new Button(textEncodingGroup, SWT.RADIO);
        codePageDefault.setText(Messages.getString("EnvironmentPreferencePage.Radio.Default"));
        codePageDefault.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
        // Only the default radio can be set here, because the other radio and the combo do not
        // exist yet. The non-default case is handled after the combo is built.
        if (codePage.equals(CorePlugin.getDefault().getPreferenceStore().getDefaultString("codePage")))
            codePageDefault.setSelection(true);
        // Selecting Default resets codePage to the store default and disables the combo. The
        // combo's selection then moves to that default if it is listed.
        codePageDefault.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                codePageDefault.setSelection(true);
                codePage = CorePlugin.getDefault().getPreferenceStore().getDefaultString("codePage");
                otherCodePage.setSelection(false);
                codePageList.setEnabled(false);
                setCodePageSelect();
            }
        });
        Label codePageDefaultLabel = new Label(textEncodingGroup, SWT.NONE);
        codePageDefaultLabel.setText("(" + CorePlugin.getDefault().getPreferenceStore().getDefaultString("codePage") + ")");
        codePageDefaultLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
        // radio: other
        otherCodePage = new Button(textEncodingGroup, SWT.RADIO);
        otherCodePage.setText(Messages.getString("EnvironmentPreferencePage.Radio.Other"));
        otherCodePage.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
        // Choosing Other only enables the combo. codePage keeps its value until an item is picked.
        otherCodePage.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                codePageDefault.setSelection(false);
                otherCodePage.setSelection(true);
                codePageList.setEnabled(true);
            }
        });
        // code page list
        codePageList = new Combo(textEncodingGroup, SWT.READ_ONLY);
        // Starts disabled. The check after the combo listener enables it when the stored code page
        // is not the default.
        codePageList.setEnabled(false);
        for (int i = 0; i < codePagePrefs.length; i++) {
            codePageList.add(codePagePrefs[i]);
        }
        // Pre-selects the stored code page. If that value is not among codePagePrefs, the combo is
        // left without a selection.
        setCodePageSelect();
        codePageList.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
        codePageList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                codePage = codePageList.getText();
            }
        });
        // Must run after codePageList exists, since it enables the combo. Example: if the store's
        // default is one listed code page and the saved value is another, Other is selected and
        // the combo is active on the saved entry.
        if (!codePage.equals(CorePlugin.getDefault().getPreferenceStore().getDefaultString("codePage"))) {
            codePageDefault.setSelection(false);
            otherCodePage.setSelection(true);
            codePageList.setEnabled(true);
        }

        // platform coloring
        Composite coloringGroup = new Group(repositoryComp, SWT.NONE);
        ((Group) coloringGroup).setText(Messages.getString("EnvironmentPreferencePage.GroupLabel.Coloring"));
        coloringGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        coloringGroup.setLayout(new GridLayout(1, false));
        // checkbox: monochrome coloring
        colorMonochrome = new Button(coloringGroup, SWT.CHECK);
        colorMonochrome.setText(Messages.getString("EnvironmentPreferencePage.Checkbox.ColorMonochrome"));
        colorMonochrome.setSelection(CorePlugin.getDefault().getPreferenceStore().getBoolean("colorMonochrome"));
        checkData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
        colorMonochrome.setLayoutData(checkData);

        return repositoryComp;
    }

    /**
     * performOk and performApply save only when this returns true. An error dialog is shown only
     * if errmsg is non-empty at the check.
     */
    public boolean chkComplete() {
        boolean isComplete = true;
        errmsg = "";

        // check message
        if (errmsg.length() > 0) {
            showMessage("error", Messages.getString("EnvironmentPreferencePage.MessageDialog.errorTitle"), errmsg);
        }

        return isComplete;
    }

    @Override
    protected void performDefaults() {
        if (CorePlugin.getDefault().productextension.showAutoUpdates()) {
            autoUpdates.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("autoUpdates"));
        }
        untrustedHostWarning.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("untrustedHostWarning"));
        codePageDefault.setSelection(true);
        codePage = CorePlugin.getDefault().getPreferenceStore().getDefaultString("codePage");
        codePageDefault.setSelection(true);
        otherCodePage.setSelection(false);
        codePageList.setEnabled(false);
        setCodePageSelect();
        colorMonochrome.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("colorMonochrome"));
        showInactiveStcs.setSelection(CorePlugin.getDefault().getPreferenceStore().getDefaultBoolean("showInactiveStcs"));
        repositoryList = null;
        repositoryList = new ArrayList<String>();
        repositoryLocation = CorePlugin.getDefault().getPreferenceStore().getDefaultString("coreDataPath");
        repositoryList.add(repositoryLocation);
        loadRepositoryTable();
    }

    @Override
    public boolean performOk() {
        // Returning false keeps the preference dialog open. On success the values are written
        // before the base class completes.
        if (chkComplete() == true) {
            updatePrefs();
            return super.performOk();
        } else {
            return false;
        }
    }

    @Override
    public void performApply() {
        if (chkComplete() == true) {
            updatePrefs();
        }
    }

    private void updatePrefs() {
        // Save plug-in preferences
        CorePlugin.getDefault().getPreferenceStore().setValue("codePage", codePageList.getItem(codePageList.getSelectionIndex()));
        if (CorePlugin.getDefault().productextension.showAutoUpdates()) {
            CorePlugin.getDefault().getPreferenceStore().setValue("autoUpdates", autoUpdates.getSelection());
        }
        CorePlugin.getDefault().getPreferenceStore().setValue("untrustedHostWarning", untrustedHostWarning.getSelection());
        // The checked repository is stored separately from the full list.
        CorePlugin.getDefault().getPreferenceStore().setValue("coreDataPath", repositoryLocation);
        // Joins the list with commas; for example, folders /a/ and /b/ become "/a/,/b/".
        // loadRepositoryLocations splits on the same comma, so a folder name containing a comma
        // would come back as two entries.
        StringBuilder wrkstr = new StringBuilder();
        for (int i = 0; i < repositoryList.size(); i++) {
            if (wrkstr.length() > 0) {
                wrkstr.append(",");
            }
            wrkstr.append(repositoryList.get(i));
        }
        CorePlugin.getDefault().getPreferenceStore().setValue("workspaceLocations", wrkstr.toString());
        CorePlugin.getDefault().getPreferenceStore().setValue("showInactiveStcs", showInactiveStcs.getSelection());
        CorePlugin.getDefault().getPreferenceStore().setValue("colorMonochrome", colorMonochrome.getSelection());
    }

    private void setCodePageSelect() {
        for (int i = 0; i < codePageList.getItemCount(); i++) {
            if (codePage.equals(codePageList.getItem(i)))
                codePageList.select(i);
        }
    }

    /**
     * Opens a folder chooser that starts at the selected repository. Returns an empty string on
     * cancel, otherwise the path with a trailing separator; for example, /data/repo becomes
     * /data/repo/ where the separator is a slash.
     */
    public String getRepositoryLocation() {
        String foldername = "";
        DirectoryDialog dialog = null;
        // Open directory dialog
        dialog = new DirectoryDialog(shell, SWT.OPEN);
        dialog.setFilterPath(repositoryLocation);
        dialog.setText(Messages.getString("EnvironmentPreferencePage.Dialog.Text.Repository"));
        foldername = dialog.open();
        // dialog cancelled
        if (foldername == null) {
            foldername = "";
        }
        if (foldername.length() > 0) {
            if (!foldername.endsWith(File.separator))
                foldername += File.separator;
        }
        dialog = null;
        return foldername;
    }

    private void loadRepositoryLocations() {
        // Every comma-separated piece of workspaceLocations becomes one list entry, in stored
        // order.
        repositoryLocations = CorePlugin.getDefault().getPreferenceStore().getString("workspaceLocations").split(",");
        for (int i = 0; i < repositoryLocations.length; i++) {
            repositoryList.add(repositoryLocations[i]);
        }
        repositoryLocation = CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath");
    }

    /**
     * Rebuilds all rows from repositoryList and checks the row matching repositoryLocation. If the
     * location is empty, the first row becomes the location and is checked. Redraw is suspended
     * during the rebuild so the table repaints once.
     */
    private void loadRepositoryTable() {
        repositoryTable.setRedraw(false);
        repositoryTable.removeAll();
        for (int i = 0; i < repositoryList.size(); i++) {
            TableItem item = new TableItem(repositoryTable, SWT.NONE);
            item.setText(repositoryList.get(i));
            if (repositoryList.get(i).equals(repositoryLocation))
                item.setChecked(true);
            else if (repositoryLocation.length() <= 0) {
                repositoryLocation = repositoryList.get(i);
                item.setChecked(true);
            }
        }
        repositoryTable.setRedraw(true);
        for (int i = 1; i < repositoryTable.getColumnCount(); i++) {
            repositoryTable.getColumn(i).pack();
        }
    }

    /**
     * Opens an error dialog when msgtype is "error", compared case-insensitively; any other
     * msgtype opens an information dialog.
     */
    private void showMessage(String msgtype, String title, String message) {
        if (msgtype.equalsIgnoreCase("error")) {
            MessageDialog.openError(this.getShell(), title, message);
        } else {
            MessageDialog.openInformation(this.getShell(), title, message);
        }
    }
}
