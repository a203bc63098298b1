package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.ExtractorsList;
import com.lanvovik.core.data.StcProperties;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ExtractorItem;
import com.lanvovik.core.models.LibsModel;
import com.lanvovik.core.models.StepsModel;
import java.util.List;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Dialog for a new observation. The static widgets and shared objects hold whatever the most
 * recently built MeasurementOptions created.
 */
public class NewObservationDialog extends TitleAreaDialog
{

        public static ExtractorsList extractorslist;
        public static NewObservationDialogEditor editor;
        NewObservationDialogMapper mapper;

        Constants constants = new Constants();
        public static StcProperties stcproperties;

        private Button newLibsRadio;
        public static Button newDirsRadio;
        private Table selectedextractorsTable;
        public TableViewer extractorsViewer;
        public TableViewer selectedExtractorsViewer;
        private Composite ti2client;
        private Composite ti2imax;
        private Label newDb2iMaxImage;
        private Label newImsiMaxImage;
        private Label newDb2iMaxTypeLabel;
        private Label newImsiMaxTypeLabel;
        private Label newDb2iMaxLabel;
        public static Text newDb2iMax;
        public static Text newImsiMax;
        private Composite ti2arg;
        private Label newArgDsnImage;
        private Label newArgMemImage;
        private Label newArgDsnLabel;
        private Label newArgMemLabel;
        public static Text newArgDsn;
        public static Text newArgMem;
        private Label newMqiMaxImage;
        private Label newMqiMaxTypeLabel;
        public static Text newMqiMax;
        /**
         * Ten library slots, all null until filled.
         */
        public static LibsModel[] libselements = new LibsModel[10];
        public static Text newDirs;
    	StepsModel model[];

        Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightTransparent.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$

        int countcolw = 35;
        int libscol2w = 325;
        int extractorscol1w = 50;
        int extractorscol2w = 175;
        double extractorstableh = 1.0;
        int extractorsrows = 4;


// Measurement options: data extractor lists, maximum count fields, argument fields
// and the libraries or directories controls.
class MeasurementOptions extends Composite
{
	    private TableViewer newLibs;

        private Label charCountLabel;
        private Text charCount;
        private Table extractorsTable;

        private Composite libsComposite;
        private Composite dirsComposite;

/**
 * extractorslist, stcproperties, mapper and CorePlugin.getDefault() are dereferenced while
 * building, so they must be set before this runs. Otherwise a NullPointerException ends
 * construction. Static widget fields are overwritten on every construction.
 */
public MeasurementOptions(Composite parent, int style)
{
	        super(parent, SWT.NO_BACKGROUND);
	        setLayout(new FillLayout());

            ti2client = new Composite(this, SWT.FILL);
            // Eight-column grid. Full-width rows span 8, and the two extractor groups span 4 each
            // so they sit side by side.
            GridLayout layout = new GridLayout (8, false);
            GridData gd4 = new GridData (SWT.FILL, SWT.FILL, false, true);
            gd4.minimumWidth = 0;
            ti2client.setLayout(layout);

            // On Linux only, a read-only note spans the full grid above the extractor lists.
            if (System.getProperty("os.name").toLowerCase().startsWith("linux")) { //$NON-NLS-1$ //$NON-NLS-2$
                Text	linuxtxt = new Text(ti2client, SWT.NONE);
                linuxtxt.setText(Messages.getString("NewObservationDialog.T2Label.LinuxText")); //$NON-NLS-1$
                linuxtxt.setEditable(false);
                GridData gdl = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 8, 1);
                gdl.horizontalIndent = 5;
                linuxtxt.setLayoutData(gdl);
            }

	        Composite extractorsgroup2 = new Group(ti2client, SWT.NONE);
	        ((Group) extractorsgroup2).setText(Messages.getString("NewObservationDialog.T2GroupLabel.DataExtractorsList")); //$NON-NLS-1$
    		extractorsgroup2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
	        extractorsgroup2.setLayout(new GridLayout (1, false));

	        Label dataExtractorsLabel = new Label(extractorsgroup2, SWT.NONE);
	        dataExtractorsLabel.setText(Messages.getString("NewObservationDialog.T2Label.DataExtractorsInstr")); //$NON-NLS-1$
	        GridData gd5 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	        dataExtractorsLabel.setLayoutData(gd5);

	        extractorsTable = new Table( extractorsgroup2, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	        extractorsViewer = new TableViewer( extractorsTable);
	        TableColumn column = new TableColumn( extractorsTable, SWT.NONE);
	        column.setToolTipText(Messages.getString("NewObservationDialog.T7SchedColumn.DateTime")); //$NON-NLS-1$
	        column.setWidth(extractorscol1w);
	        column = new TableColumn( extractorsTable, SWT.NONE);
	        column.setToolTipText(Messages.getString("NewObservationDialog.T7SchedColumn.Status")); //$NON-NLS-1$
	        column.setWidth(extractorscol2w);

	        extractorsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
	                public void selectionChanged(SelectionChangedEvent event) {
	                        try {
	                                // Only the first selected element is used; an empty selection
	                                // yields null and is ignored. Choosing an available extractor
	                                // flags it and adds it to the selected list.
	                                Object obj = ((IStructuredSelection)event.getSelection()).getFirstElement();
	                                if(obj != null)
	                                {
	                                        ExtractorItem item = (ExtractorItem) obj;
	                                        item.extractorSelected = true;
	                                        extractorslist.addSelectedExtractor(item);
	                                        selectExtractor();
	                                }
	                        } catch (Exception ex) {
	                        }
	                }
	        });
	        // With hash lookup, mapping elements to table items relies on ExtractorItem's equals
	        // and hashCode.
	        extractorsViewer.setUseHashlookup(true);
	        extractorsViewer.setLabelProvider(new ExtractorLabelProvider());
	        extractorsViewer.setContentProvider(new ArrayContentProvider());
	        List dataextractors;
	        dataextractors = extractorslist.getDataExtractors();
	        extractorsViewer.setInput(dataextractors.toArray());

	        gd4 = new GridData( SWT.FILL, SWT.TOP, true, false, 3, 1);
	        extractorsTable.setLayoutData(gd4);

    		// Height hint for four visible rows plus the border and scroll bar trim. With an item
    		// height of 18, listHeight3 is 72 and the hint is 72 plus the trim. Dividing by
    		// extractorstableh (1.0) leaves it unchanged; a larger divisor would shrink both
    		// tables.
    		int listHeight3 =  extractorsTable.getItemHeight() * extractorsrows;
    		Rectangle trim3 = extractorsTable.computeTrim (0, 0, 0, listHeight3);
    		gd4 = (GridData) extractorsTable.getLayoutData();
    		double tmph = trim3.height / extractorstableh;
    		gd4.heightHint = (int) tmph;
    		extractorsTable.setLayoutData(gd4);
    		
	        extractorsgroup2.layout(false);

	        Composite selectedExtractorsGroup = new Group(ti2client, SWT.NONE);
	        ((Group) selectedExtractorsGroup).setText(Messages.getString("NewObservationDialog.T2GroupLabel.SelectedExtractorsList")); //$NON-NLS-1$
    		selectedExtractorsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
    		selectedExtractorsGroup.setLayout(new GridLayout (1, false));

	        Label selectedExtractorsLabel = new Label(selectedExtractorsGroup, SWT.NONE);
	        selectedExtractorsLabel.setText(Messages.getString("NewObservationDialog.T2Label.SelectedExtractorsInstr")); //$NON-NLS-1$
	        GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	        selectedExtractorsLabel.setLayoutData(gd);

	        selectedextractorsTable = new Table( selectedExtractorsGroup, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	        selectedextractorsTable.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
	        selectedExtractorsViewer = new TableViewer( selectedextractorsTable);
	        column = new TableColumn(selectedextractorsTable, SWT.NONE);
	        column.setWidth(extractorscol1w);
	        column = new TableColumn(selectedextractorsTable, SWT.NONE);
	        column.setWidth(extractorscol2w);

	        selectedExtractorsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
	                public void selectionChanged(SelectionChangedEvent event) {
	                        try {
	                                Object obj = ((IStructuredSelection)event.getSelection()).getFirstElement();
	                                if(obj != null)
	                                {
	                                        ExtractorItem item = (ExtractorItem) obj;
	                                        // Disabled extractors stay in the selected list, and
	                                        // clicking them changes nothing.
	                                        if (!item.isDisabled)	{
		                                        item.extractorSelected = false;
		                                        extractorslist.removeSelectedExtractor(item);
		                                        selectExtractor();
	                                        }
	                                }
	                        } catch (Exception ex) {
	                        }
	                }
	        });
	        selectedExtractorsViewer.setUseHashlookup(true);
	        selectedExtractorsViewer.setLabelProvider(new ExtractorLabelProvider());
	        selectedExtractorsViewer.setContentProvider(new ArrayContentProvider());
	        selectedExtractorsViewer.setInput(extractorslist.getSelectedExtractors().toArray());

	        gd4 = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
	        selectedextractorsTable.setLayoutData(gd4);

    		int listHeight4 =  selectedextractorsTable.getItemHeight() * extractorsrows;
    		selectedextractorsTable.computeTrim (0, 0, 0, listHeight4);
    		gd4 = (GridData) selectedextractorsTable.getLayoutData();
    		// The selected-extractors table reuses tmph from the available-extractors table, so
    		// both lists always get the same height hint.
    		gd4.heightHint = (int) tmph;
    		selectedextractorsTable.setLayoutData(gd4);
    		
    		selectedExtractorsGroup.layout(false);

    		ti2imax = new Composite(ti2client, SWT.NONE);
    		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 8, 1);
            // The whole maximum-count row is hidden only when PABENT_FLAGS3_DB2IDisp,
            // PABENT_FLAGS3_IMSIDisp and PABENT_FLAGS5_MQIDisp are all false. Each type's label,
            // light and field are then hidden by its own flag below.
            if ((!stcproperties.PABENT_FLAGS3_DB2IDisp) &&
                (!stcproperties.PABENT_FLAGS3_IMSIDisp) &&
                (!stcproperties.PABENT_FLAGS5_MQIDisp))	{
            	gd.exclude = true;
            	ti2imax.setVisible(false);
            }
            ti2imax.setLayoutData(gd);
	        ti2imax.setLayout(new GridLayout(10, false));

            newDb2iMaxLabel = new Label(ti2imax, SWT.NONE);
            newDb2iMaxLabel.setText(Messages.getString("NewObservationDialog.T2Label.Db2iMaxDesc")); //$NON-NLS-1$
            gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
            // Same three-flag test as ti2imax, so the description disappears together with the
            // row.
            if ((!stcproperties.PABENT_FLAGS3_DB2IDisp) &&
                (!stcproperties.PABENT_FLAGS3_IMSIDisp) &&
                (!stcproperties.PABENT_FLAGS5_MQIDisp))	{
            	gd.exclude = true;
            	newDb2iMaxLabel.setVisible(false);
            }
            newDb2iMaxLabel.setLayoutData(gd);

            newDb2iMaxTypeLabel = new Label(ti2imax, SWT.NONE);
            newDb2iMaxTypeLabel.setText(constants.EXTRACTORDESC_DB2I);
            newDb2iMaxTypeLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
    	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
    	    gd.horizontalIndent = 35;
    	    // The DB2I type label, light and field each test PABENT_FLAGS3_DB2IDisp on their own.
    	    if (!stcproperties.PABENT_FLAGS3_DB2IDisp)	{
    	    	gd.exclude = true;
    	    	newDb2iMaxTypeLabel.setVisible(false);
    	    }
            newDb2iMaxTypeLabel.setLayoutData(gd);

            newDb2iMaxImage = new Label(ti2imax, SWT.NONE);
            newDb2iMaxImage.setImage(imgstoplighttransparent);
    	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
    	    gd.widthHint = 10;
    	    if (!stcproperties.PABENT_FLAGS3_DB2IDisp)	{
    	    	gd.exclude = true;
    	    	newDb2iMaxImage.setVisible(false);
    	    }
            newDb2iMaxImage.setLayoutData(gd);

            newDb2iMax = new Text(ti2imax, SWT.BORDER);
            newDb2iMax.setText(mapper.pme_db2imax);
            // Maximum-count fields accept at most four characters, as do the IMSI and MQI fields.
            newDb2iMax.setTextLimit(4);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 35;
    	    if (!stcproperties.PABENT_FLAGS3_DB2IDisp)	{
    	    	gd.exclude = true;
    	    	newDb2iMax.setVisible(false);
    	    }
            newDb2iMax.setLayoutData(gd);
            // Each editable field re-runs doTi2Edits when it loses focus, so checks happen on
            // leaving the field rather than on every keystroke.
            newDb2iMax.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    doTi2Edits();
                }
            });

            newImsiMaxTypeLabel = new Label(ti2imax, SWT.NONE);
            newImsiMaxTypeLabel.setText(constants.EXTRACTORTYPE_IMSI);
            newImsiMaxTypeLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
    	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
    	    if (!stcproperties.PABENT_FLAGS3_IMSIDisp)	{
    	    	gd.exclude = true;
    	    	newImsiMaxTypeLabel.setVisible(false);
    	    }
    	    gd.horizontalIndent = 30;
            newImsiMaxTypeLabel.setLayoutData(gd);

            newImsiMaxImage = new Label(ti2imax, SWT.NONE);
            newImsiMaxImage.setImage(imgstoplighttransparent);
    	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
    	    gd.widthHint = 10;
    	    if (!stcproperties.PABENT_FLAGS3_IMSIDisp)	{
    	    	gd.exclude = true;
    	    	newImsiMaxImage.setVisible(false);
    	    }
            newImsiMaxImage.setLayoutData(gd);

            newImsiMax = new Text(ti2imax, SWT.BORDER);
            newImsiMax.setText(mapper.pme_imsimax);
            newImsiMax.setTextLimit(4);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 35;
    	    if (!stcproperties.PABENT_FLAGS3_IMSIDisp)	{
    	    	gd.exclude = true;
    	    	newImsiMax.setVisible(false);
    	    }
            newImsiMax.setLayoutData(gd);
            newImsiMax.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    doTi2Edits();
                }
            });

            newMqiMaxTypeLabel = new Label(ti2imax, SWT.NONE);
            newMqiMaxTypeLabel.setText(constants.EXTRACTORTYPE_MQI);
            newMqiMaxTypeLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
    	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
    	    gd.horizontalIndent = 30;
    	    if (!stcproperties.PABENT_FLAGS5_MQIDisp)	{
    	    	gd.exclude = true;
    	    	newMqiMaxTypeLabel.setVisible(false);
    	    }
            newMqiMaxTypeLabel.setLayoutData(gd);

            newMqiMaxImage = new Label(ti2imax, SWT.NONE);
            newMqiMaxImage.setImage(imgstoplighttransparent);
            gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
    	    gd.widthHint = 10;
    	    if (!stcproperties.PABENT_FLAGS5_MQIDisp)	{
    	    	gd.exclude = true;
    	    	newMqiMaxImage.setVisible(false);
    	    }
            newMqiMaxImage.setLayoutData(gd);

            newMqiMax = new Text(ti2imax, SWT.BORDER);
            newMqiMax.setText(mapper.pme_mqimax);
            newMqiMax.setTextLimit(4);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 35;
    	    if (!stcproperties.PABENT_FLAGS5_MQIDisp)	{
    	    	gd.exclude = true;
    	    	newMqiMax.setVisible(false);
    	    }
            newMqiMax.setLayoutData(gd);
            newMqiMax.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    doTi2Edits();
                }
            });

            ti2arg = new Composite(ti2client, SWT.NONE);
            gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 8, 1);
            ti2arg.setLayoutData(gd);
	        ti2arg.setLayout(new GridLayout(6, false));

            newArgDsnLabel = new Label(ti2arg, SWT.NONE);
            newArgDsnLabel.setText(Messages.getString("NewObservationDialog.T2Label.ArgDsn")); //$NON-NLS-1$
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            newArgDsnLabel.setLayoutData(gd);

            newArgDsnImage = new Label(ti2arg, SWT.NONE);
            newArgDsnImage.setImage(imgstoplighttransparent);
            gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 10;
            newArgDsnImage.setLayoutData(gd);

            newArgDsn = new Text(ti2arg, SWT.BORDER);
            newArgDsn.setText(mapper.pme_arg_dsn);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
            gd.widthHint = 350;
            newArgDsn.setLayoutData(gd);
            newArgDsn.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    doTi2Edits();
                }
            });

            newArgMemLabel = new Label(ti2arg, SWT.NONE);
            newArgMemLabel.setText(Messages.getString("NewObservationDialog.T2Label.ArgMember")); //$NON-NLS-1$
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.horizontalIndent = 5;
            newArgMemLabel.setLayoutData(gd);

            newArgMemImage = new Label(ti2arg, SWT.NONE);
            newArgMemImage.setImage(imgstoplighttransparent);
            gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 10;
            newArgMemImage.setLayoutData(gd);

            newArgMem = new Text(ti2arg, SWT.BORDER);
            newArgMem.setText(mapper.pme_arg_mem);
            newArgMem.setTextLimit(8);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.widthHint = 65;
            newArgMem.setLayoutData(gd);
            newArgMem.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    doTi2Edits();
                }
            });

            // When chkNewField("ArgDsn") returns false the whole argument row is excluded from the
            // grid.
            if (!CorePlugin.getDefault().versionextension.chkNewField("ArgDsn")) { //$NON-NLS-1$
                gd = (GridData) ti2arg.getLayoutData();
                gd.exclude = true;
            }

            String instructions = Messages.getString("NewObservationDialog.T2Label.LibsDirsInstr"); //$NON-NLS-1$
            Label newInstructionsLabel = new Label(ti2client, SWT.WRAP);
            newInstructionsLabel.setText(instructions);
            gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1);
            gd.horizontalIndent = 5;
            gd.widthHint = 175;
            newInstructionsLabel.setLayoutData(gd);

            newLibsRadio = new Button(ti2client, SWT.RADIO);
            newLibsRadio.setText(Messages.getString("NewObservationDialog.T2Radio.Libs")); //$NON-NLS-1$
            newLibsRadio.setSelection(mapper.new_libs_radio);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
            gd.horizontalIndent = 10;
            newLibsRadio.setLayoutData(gd);
            newLibsRadio.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // setText fires no key event, so the character counter would keep its old
                    // value; it is cleared here explicitly.
                    newDirs.setText(""); //$NON-NLS-1$
                    charCount.setText(""); //$NON-NLS-1$

                    // Both exclude and visibility are set. Exclude frees the grid space and
                    // setVisible stops the control drawing; setVisible alone leaves an empty gap.
                    GridData gd = (GridData) libsComposite.getLayoutData();
                    gd.exclude = false;
                    libsComposite.setVisible(true);
                    gd = (GridData) dirsComposite.getLayoutData();
                    gd.exclude = true;
                    dirsComposite.setVisible(false);

                    // The exclude flags only take effect on the next layout pass, so ti2client is
                    // reflowed after swapping which composite is shown.
                    ti2client.layout(false);

                    doTi2Edits();
                }
            });

            // SWT radios in the same parent are mutually exclusive, so selecting one clears the
            // other. Their initial states come from two separate mapper flags.
            newDirsRadio = new Button(ti2client, SWT.RADIO);
            newDirsRadio.setSelection(mapper.pme_flags_dirs);
            newDirsRadio.setText(Messages.getString("NewObservationDialog.T2Radio.Dirs")); //$NON-NLS-1$
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 7, 1);
            gd.horizontalIndent = 10;
            newDirsRadio.setLayoutData(gd);
            newDirsRadio.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Every libselements slot must hold a LibsModel before this runs, since the
                    // array starts as ten nulls and each entry is dereferenced. Switching to
                    // directories empties every library row and marks it valid, then setInput
                    // redraws the table.
                    for (int i = 0; i < libselements.length; i++) {
                        libselements[i].newLibs = ""; //$NON-NLS-1$
                        libselements[i].isValid = true;
                    }
                    newLibs.setInput(libselements);

                    GridData gd = (GridData) libsComposite.getLayoutData();
                    gd.exclude = true;
                    libsComposite.setVisible(false);
                    gd = (GridData) dirsComposite.getLayoutData();
                    gd.exclude = false;
                    dirsComposite.setVisible(true);

                    // Reflow needed for the same reason as in the libraries radio.
                    ti2client.layout(false);

                    doTi2Edits();
                }
            });

            libsComposite = new Composite (ti2client, SWT.FILL);
                layout = new GridLayout(1, false);
                gd4 = new GridData (SWT.FILL, SWT.TOP, false, true, 8, 1);
                gd4.minimumWidth = 0;
                gd4.minimumHeight = 100;
                // At start exactly one of libsComposite and dirsComposite takes part in the
                // layout, chosen by mapper.pme_flags_dirs.
                if (mapper.pme_flags_dirs)
                    gd4.exclude = true;
                libsComposite.setLayout(layout);
                libsComposite.setLayoutData(gd4);

             newLibs = new TableViewer(libsComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
             newLibs.getTable().setHeaderVisible(false);
             TableColumn tc = new TableColumn(newLibs.getTable(), SWT.NONE);
             tc.setWidth(countcolw);
             tc.setText(Messages.getString("NewObservationDialog.T2LibsColumn.Item")); //$NON-NLS-1$

             tc = new TableColumn(newLibs.getTable(), SWT.NONE);
             tc.setWidth(libscol2w);
             tc.setText(Messages.getString("NewObservationDialog.T2LibsColumn.Lib")); //$NON-NLS-1$

             newLibs.setLabelProvider( new LibsLabelProvider());
             newLibs.setContentProvider( new LibsContentProvider());

             // The order of these property names must match the table columns and the editors
             // array: index 0 is "item", 1 is "libs". The cell modifier compares them ignoring
             // case.
             String[] columnNames = 
                     { // need to match the columns
                     "item", "libs", //$NON-NLS-1$ //$NON-NLS-2$
                     };

                     CellEditor[] editors = new CellEditor[columnNames.length];
                     editors[0] = new TextCellEditor(newLibs.getTable());
                     TextCellEditor textEditor = new TextCellEditor(newLibs.getTable());
                     ((Text) textEditor.getControl()).setTextLimit(44);
                     editors[1] = textEditor;
                     newLibs.setCellEditors(editors);
                     newLibs.setCellModifier(new ICellModifier() {
                             // The item number column is read-only; every other property is
                             // editable.
                             public boolean canModify(Object element, String property) {
                                     if (property.equalsIgnoreCase("item")) { //$NON-NLS-1$
                                             return false;
                                     }
                                     return true;
                             }

                             public Object getValue(Object element, String property) {
                                     if (property.equalsIgnoreCase("item")) { //$NON-NLS-1$
                                             return ((LibsModel) element).counter;
                                     } else  if (property.equalsIgnoreCase("libs")) { //$NON-NLS-1$
                                             return ((LibsModel) element).newLibs;
                                     } else return null;
                             }

                             // JFace passes the TableItem here, not the model, so the LibsModel is
                             // reached through getData(). For "libs" the trimmed text goes through
                             // editor.chkLib first. The editor fields libValid, libsLight and
                             // ti2errmsg are read only after that call, so keep that order.
                             public void modify(Object element, String property, Object value) {
                                     TableItem item = (TableItem) element;
                                    if (property.equalsIgnoreCase("libs")) { //$NON-NLS-1$
                                        String libval = editor.chkLib(value.toString().trim(), "dirslibs"); //$NON-NLS-1$
                                        ((LibsModel) item.getData()).isValid = editor.libValid;
                                        ((LibsModel) item.getData()).libLight = editor.libsLight;
                                        ((LibsModel) item.getData()).libErrmsg = editor.ti2errmsg;
                                        ((LibsModel) item.getData()).newLibs = libval;
                                    } else {
                                         ((LibsModel) item.getData()).counter = Integer.parseInt(value.toString());
                                     }
                                     // Passing null properties refreshes every label of the row
                                     // before doTi2Edits runs.
                                     newLibs.update(item.getData(), null);
                                     doTi2Edits();
                            }
                     });

                     newLibs.setColumnProperties(columnNames);

                     TableViewerEditor.create(newLibs, 
                             new ColumnViewerEditorActivationStrategy(
                                     newLibs), 
                                     26);

                     LibsModel[] model = mapper.libsmodel;
                     newLibs.setInput(model);

                     newLibs.getTable().setLinesVisible(true);
                     newLibs.getTable().setLayoutData(gd4);
                     // Sized for ten visible rows plus trim. With an item height of 20 the inner
                     // height is 200.
                     int listHeight =  newLibs.getTable().getItemHeight() * 10;
                     Rectangle trim2 = newLibs.getTable().computeTrim (0, 0, 0, listHeight);
                     gd4 = (GridData) newLibs.getTable().getLayoutData();
                     gd4.heightHint = trim2.height;
                     newLibs.getTable().setLayoutData(gd4);

                     libsComposite.layout(false);

                dirsComposite = new Composite (ti2client, SWT.FILL);
                    layout = new GridLayout(2, false);
                    gd4 = new GridData (SWT.FILL, SWT.TOP, true, true, 8, 1);
                    if (!mapper.pme_flags_dirs)
                        gd4.exclude = true;
                    dirsComposite.setLayout(layout);
                    dirsComposite.setLayoutData(gd4);

                    newDirs = new Text(dirsComposite, SWT.BORDER | SWT.WRAP);
                    newDirs.setText(mapper.pme_dirs);
                    // Directory text holds at most 440 characters, and its height hint is 75
                    // pixels plus trim.
                    newDirs.setTextLimit(440);
                    gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
                    gd.horizontalIndent = 10;
                    Rectangle trim = newDirs.computeTrim (0, 0, 0, 75);
                    gd.heightHint = trim.height;
                    newDirs.setLayoutData(gd);
                    newDirs.addKeyListener(new KeyListener() {
                        @Override
                        public void keyPressed(KeyEvent e) {
                    }
                        @Override
                        public void keyReleased(KeyEvent e) {
                        // The count is read on key release, after the keystroke has changed the
                        // text, so the counter matches the content.
                        String cnt = Integer.toString(newDirs.getCharCount());
                        charCount.setText(cnt);
                        // Because && binds tighter than |, this reads (longer than one character
                        // and ends with "/") | (ends with " "). A trailing space runs doTi2Edits
                        // at any length, while a trailing slash does so only once there are at
                        // least two characters. Both sides of | are always evaluated.
                        if (newDirs.getText().length() > 1 && newDirs.getText().endsWith("/") | newDirs.getText().endsWith(" ")) //$NON-NLS-1$ //$NON-NLS-2$
                            doTi2Edits();
                    }
                    });
                    newDirs.addFocusListener(new FocusAdapter() {
                        public void focusLost(FocusEvent e) {
                            doTi2Edits();
                        }
                    });

                    charCountLabel = new Label(dirsComposite, SWT.NONE);
                    charCountLabel.setText(Messages.getString("NewObservationDialog.T2Label.DirsChars")); //$NON-NLS-1$
                    gd = new GridData(SWT.END, SWT.CENTER, true, false, 1, 1);
                    charCountLabel.setLayoutData(gd);

                    charCount = new Text(dirsComposite, SWT.BORDER);
                    charCount.setText(""); //$NON-NLS-1$
                    charCount.setEditable(false);
                    gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
                    gd.widthHint = 25;
                    charCount.setLayoutData(gd);

                // When the product hides the directories option, both radios are removed. The
                // instructions are swapped for text whose #productname placeholder is replaced by
                // the product name.
                if (!CorePlugin.getDefault().productextension.showNewDirsRadio()) {
                    instructions = Messages.getString("NewObservationDialog.T2Label.LibsInstr"); //$NON-NLS-1$
                    instructions = instructions.replace("#productname", CorePlugin.getDefault().productextension.getProductName()); //$NON-NLS-1$
                    newInstructionsLabel.setText(instructions);

                    gd = (GridData) newLibsRadio.getLayoutData();
                    gd.exclude = true;
                    newLibsRadio.setVisible(false);
                    gd = (GridData) newDirsRadio.getLayoutData();
                    gd.exclude = true;
                    newDirsRadio.setVisible(false);
                    ti2client.layout(false);
                }

	}
}
}
