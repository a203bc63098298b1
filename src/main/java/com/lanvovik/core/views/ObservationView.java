/*
 * Shows the details of one observation as read-only label and value rows, grouped under titled
 * boxes inside a scrolling composite. createPartControl builds every group once, and many rows and
 * whole groups start excluded from the layout. After that, setObservationData is the one place
 * that fills values and decides, row by row, whether GridData.exclude and visibility hide a row.
 * It is reached from workbench selections made in the observations view, from setFocus and from
 * the initDetail preference, and these read or pass the observation held in CorePlugin's selobs.
 * Widgets must exist before any render, and dispose removes both listeners and frees the images
 * created by the fields.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.models.ObservationsModel;
import com.lanvovik.core.models.PmexType2Item;
import com.lanvovik.core.models.PmexType3Item;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Detail view showing the properties of the observation selected in the
 * observations view.
 */

public class ObservationView extends ViewPart implements ISelectionListener {

	/**
	 * View id passed to findView when the obsLoaded preference brings this view to the front. It
	 * has to match the id the view is registered under, or that lookup finds nothing.
	 */
	public static final String ID = "com.lanvovik.core.ObservationView"; //$NON-NLS-1$

	/**
	 * Scrolling host whose single content is client. Its minimum size is recomputed from client
	 * after every render, so the scroll bars follow rows that appear or vanish.
	 */
	private ScrolledComposite sc2;
	/**
	 * Holds every group in a grid of four equal-width columns. Each group spans two or four of
	 * those columns.
	 */
	private Composite client;
	/**
	 * Each group field is declared as Composite but created as a Group, so the code casts back to
	 * Group wherever a title is set.
	 */
	private Composite generalgroup;
	private Composite criteriagroup;
	private Composite measurementgroup;
	private Composite datagroup;
    private Composite informationgroup;
    private Composite triggergroup;
    private Composite db2group;
    /**
     * imsmasscomp sits inside informationgroup and shows the IMS subsystem and transaction code
     * above the schedule table. imsinformationcomp sits inside imsinformationgroup and holds the
     * separate IMS selection rows.
     */
    private Composite imsmasscomp, imsinformationgroup, imsinformationcomp;
    /**
     * Each filter group wraps one inner composite that carries its rows. setObservationData
     * excludes and hides the composite and the group together, so neither is left taking space
     * alone.
     */
    private Composite wasinformationgroup, wasinformationcomp;
    private Composite wlpinformationgroup, wlpinformationcomp;

    /**
     * Values are single-line Text controls made non-editable, so users can select and copy a value
     * but cannot change it.
     */
    private Text generalReqnum;
	private Text generalDescription;
    /**
     * Rows whose visibility setObservationData toggles keep their Label in a field. That lets the
     * label's GridData be excluded together with the value's, so the whole row collapses.
     */
    private Label generalNotes1Label;
    private Text generalNotes1;
    private Label generalNotes2Label;
    private Text generalNotes2;
    private Label generalNotes3Label;
    private Text generalNotes3;
	private Text generalStatus;
    private Label generalFailedReasonLabel;
    private Text generalFailedReason;
	private Text generalOwnedby;
	private Text generalRequestTime;
    private Label generalSessionStartLabel;
    private Text generalSessionStart;
    private Label generalSessionEndLabel;
    private Text generalSessionEnd;
    private Label generalSessionDurationLabel;
    private Text generalSessionDuration;
    private Label generalSessionDeleteDateLabel;
    private Text generalSessionDeleteDate;
    private Label generalRepeatTimesLabel;
    private Text generalRepeatTimes;
    private Label generalRepeatBeforeDateLabel;
    private Text generalRepeatBeforeDate;

    private Text criteriaJobname;
	private Text criteriaSysname;
    private Label criteriaStepNumLabel;
	private Text criteriaStepNum;
    private Label criteriaStepNameLabel;
	private Text criteriaStepName;
    private Label criteriaProcStepLabel;
	private Text criteriaProcStep;
    private Label criteriaProgNameLabel;
	private Text criteriaProgName;
    private Label criteriaSelectMstepLabel;
	private Text criteriaSelectMstep;
	private Text criteriaSampleInterval;
	private Text criteriaDuration;

    /**
     * The measurement rows are toggled one by one. The three run-again rows at the end share one
     * gate, computed from the scheduled step and item counts.
     */
    private Label measurementSampleFileDsnLabel;
	private Text measurementSampleFileDsn;
    private Label measurementSamplesRequestedLabel;
	private Text measurementSamplesRequested;
    private Label measurementSamplesDoneLabel;
	private Text measurementSamplesDone;
    private Label measurementStepsSchedLabel;
	private Text measurementStepsSched;
    private Label measurementItemsSchedLabel;
	private Text measurementItemsSched;
    private Label measurementThresSettingsLabel;
    private Text measurementThresSettings;
    private Label measurementAsidLabel;
    private Text measurementAsid;
    private Label measurementJobidLabel;
	private Text measurementJobid;
    private Label measurementRunAgainCtrLabel;
    private Text measurementRunAgainCtr;
    private Label measurementRunAgainMinsLabel;
    private Text measurementRunAgainMins;
    private Label measurementRunAgainForLabel;
    private Text measurementRunAgainFor;

    /**
     * One wrapping text that receives the observation's whole data extractor string.
     */
    private Text dataExtractors;

    /**
     * The Db2 activity row and the subsystem, schema and name rows are never shown at the same
     * time. The observation's cdb2 flag chooses between them.
     */
    private Label db2Cdb2Label, db2SubsystemLabel, db2SchemaLabel, db2NameLabel;
    private Text db2Cdb2, db2Subsystem, db2Schema, db2Name;

    /**
     * IMS rows come in two sets. The Mass pair goes with schedule info, and the other four fill
     * the IMS selection group.
     */
    private Label imsMassSubsystemIdLabel, imsMassTranCodeLabel, imsSubsystemIdLabel, imsTranCodeLabel, imsProgramNameLabel, imsUserIdLabel;
    private Text imsMassSubsystemId, imsMassTranCode, imsSubsystemId, imsTranCode, imsProgramName, imsUserId;

    /**
     * WAS and WLP values come from per-request items that CorePlugin keeps, not from the
     * observation itself.
     */
    private Label wasReqLabel, wasAppLabel, wasOrigTypeLabel, wasOrigLabel, wasFexLabel, wasImgLabel;
    private Text wasReq, wasApp, wasOrigType, wasOrig, wasFex, wasImg;

    private Label wlpReqLabel, wlpOrigTypeLabel, wlpOrigLabel;
    private Text wlpReq, wlpOrigType, wlpOrig;

    private List informationList;
	/**
	 * Shared by two row formats. Schedule entries fill all four visible columns, while step
	 * entries fill only the date column.
	 */
	private Table informationTable;
    /**
     * Holds at most one row, built from the observation's single trigger string.
     */
    private Table triggerTable;
	
	/**
	 * Supplies the decimal, request number and date-time formats, the font size thresholds and the
	 * colors used across the view.
	 */
	Constants constants = new Constants();
	Utilities utilities = new Utilities();
    FontRegistry registry = new FontRegistry();
    Font boldfont = registry.getBold(Display.getCurrent().getSystemFont().getFontData()[0].getName());
    /**
     * These images are built in field initializers, which run on the thread that creates the view.
     * Display.getCurrent() returns a display only on a UI thread, so the view must be created on
     * one. All four images are disposed in dispose().
     */
    Image imgblue = Utilities.createSquareImage(Display.getCurrent(),constants.COLOR_BLUE);
    Image imggrey = Utilities.createSquareImage(Display.getCurrent(),constants.COLOR_GREY);
    Image imgtransparent = Utilities.createTransparentSquareImage(Display.getCurrent());
    Image checkbox = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/banknetcheckbox.gif").createImage();
    /**
     * Boxed so it can hold the shell font height. Comparisons with the Constants thresholds unbox
     * it.
     */
    private Integer fontSize;
    private long fontDataHeight;

    /**
     * Width hint in pixels for the label column of the general, criteria, measurement and Db2
     * groups. createPartControl scales it before building any row, because each GridData copies
     * the int when it is assigned and later changes would not reach rows already built.
     */
    int labelw = 150;
    /**
     * The same kind of hint for the IMS, WAS and WLP labels. It is scaled by the same factor as
     * labelw.
     */
    int imslabelw = 150;

    /**
     * This listens on the "com.lanvovik.core" instance preferences. It is added in
     * createPartControl and removed in dispose().
     */
    private final IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
        // Runs for every key changed in this plugin's instance node. Only two keys are acted on,
        // and all others pass through with no effect.
        public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
            // initDetail re-renders the view from CorePlugin's selobs, the same source setFocus
            // uses, so another component can push a refresh without making a workbench selection.
            if (event.getKey().equals("initDetail")) {
            	setObservationData(CorePlugin.getDefault().selobs);
            } else if (event.getKey().equals("obsLoaded")) {
    			// obsLoaded looks up the reports view on this page. findView returns null when
    			// that view is not open, and the report step is then skipped.
    			IViewPart reportpart = getSite().getPage().findView("com.lanvovik.core.ReportsView");
    			if (reportpart != null) {
    				String reqnum = "";
    				if (CorePlugin.getDefault().selobs != null)
    					reqnum =  CorePlugin.getDefault().constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum);
    				reportpart.getTitle().replaceAll("com.lanvovik.core.ReportsView", Messages.getString("ReportsView.View.Name.Reports") + reqnum + ")");
    			}
            	// After an observation load, this view is found again by ID through the page and
            	// brought to the top of its stack.
            	getSite().getPage().bringToTop(getSite().getPage().findView(ID));
            }
        }
    };
    
    
    /**
     * Called by the workbench before createPartControl. After the superclass records the site,
     * CorePlugin's connection extension is asked to create its connection listener.
     */
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    	CorePlugin.getDefault().connectionextension.createConnectionListener();

    }

	/**
	 * Builds all groups, labels and tables of the view.
	 */
	public void createPartControl(Composite parent) {
        // Only Windows reads the real shell font height. Other platforms use FONT_LARGE, which by
        // the rule below always gives the 1.25 factor whenever FONT_LARGE exceeds FONT_NORMAL,
        // since FONT_LARGE is never greater than itself.
        String OSenv = System.getProperty("os.name").toLowerCase();
        if (OSenv.startsWith("windows")) {
        	fontSize = getViewSite().getShell().getFont().getFontData()[0].getHeight();
        } else {
        	fontSize = constants.FONT_LARGE;
        }
        // Label widths grow with the font: by 1.25 above FONT_NORMAL and by 1.4 above FONT_LARGE.
        // From the base of 150 that gives 187 (187.5 truncated by the int cast) or 210 pixels. At
        // or below FONT_NORMAL both widths stay 150.
        if (fontSize > constants.FONT_NORMAL) {
        	double lgsize = 0.0;
        	double sizemult = 1.25;
        	if (fontSize > constants.FONT_LARGE)
        		sizemult = 1.4;
        	
        	// Both label widths are scaled through a double and truncated, never rounded, so 150
        	// times 1.25 yields 187, not 188.
        	lgsize = labelw*sizemult;
			labelw = (int)lgsize;
        	lgsize = imslabelw*sizemult;
			imslabelw = (int)lgsize;
        }
        
        // The font size is written both to standard output and to CorePlugin's log, so it shows up
        // in console and log file alike.
        String logstr = "Font Size :  " + fontSize;
        System.out.println("ObservationView " + logstr);
        CorePlugin.getDefault().log.info(logstr);
        logstr = "Font Height :  " + fontDataHeight;
        System.out.println("ObservationView " + logstr);
        CorePlugin.getDefault().log.info(logstr);

        // The listener is attached to this plugin's instance-scope node and must be removed from
        // the same node in dispose. Otherwise the node keeps calling into a view whose widgets are
        // disposed.
        IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core");
        preferencesI.addPreferenceChangeListener(preferenceChangeListener);

        // With both expand flags set, the content fills the viewport. Scroll bars appear only when
        // the viewport is smaller than the minimum size taken from client.
        sc2 = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		sc2.setExpandHorizontal(true);
		sc2.setExpandVertical(true);

		// client is the single child set as content. Every group below is a child of client, so
		// one layout and one computeSize on client cover the whole view.
		client = new Composite(sc2,SWT.NONE);
        sc2.setContent(client);
		
		// Four equal columns. General spans two columns and two rows, which leaves room beside it
		// for two groups of two columns each; the four-column groups each take a full row.
		GridLayout layout = new GridLayout(4, true);
		// This one variable is reassigned for every control, and each control gets a freshly built
		// GridData. SWT does not allow one GridData instance to be shared between controls.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        RowLayout rowLayout = new RowLayout();
        rowLayout.wrap = true;
        rowLayout.fill = true;
        rowLayout.pack = false;
        rowLayout.justify = true;
		sc2.setLayout(rowLayout);
		client.setLayout(layout);
		
		//*****************************
		// General Information Section
		//*****************************
		generalgroup = new Group(client, SWT.NULL);
        ((Group)generalgroup).setText(Messages.getString("ObservationView.GroupLabel.General"));
        // General spans two columns and two rows and keeps its natural height, since it aligns to
        // the top and does not grab vertical space.
        generalgroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 2));
        // Each group has two columns of unequal width: the label, then the value.
        generalgroup.setLayout(new GridLayout(2, false));
        
		// Pattern repeated for every row: the label gets a 20 px indent and the labelw width hint
		// without grabbing space; the value gets a 10 px indent, grabs the spare width and is
		// read-only.
		Label generalReqnumLabel = new Label(generalgroup, SWT.NONE);
        generalReqnumLabel.setText(Messages.getString("ObservationView.Label.RequestNumber"));
       gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
       gd.horizontalIndent = 20;
       gd.widthHint = labelw;
       generalReqnumLabel.setLayoutData(gd);
		generalReqnum = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		generalReqnum.setLayoutData(gd);
	    generalReqnum.setEditable(false);
        
	    Label generalDescriptionLabel = new Label(generalgroup, SWT.NONE);
	    generalDescriptionLabel.setText(Messages.getString("ObservationView.Label.RequestDescription"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        generalDescriptionLabel.setLayoutData(gd);
		generalDescription = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		generalDescription.setLayoutData(gd);
	    generalDescription.setEditable(false);

	    // The three notes rows start excluded from the layout, and setObservationData decides
	    // whether they appear. Only the first carries the Notes label; the second and third labels
	    // are blank, so extra notes read as continuation lines.
	    generalNotes1Label = new Label(generalgroup, SWT.NONE);
	    generalNotes1Label.setText(Messages.getString("ObservationView.Label.Notes"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        gd.exclude =  true;
        generalNotes1Label.setLayoutData(gd);
	    generalNotes1 = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		gd.exclude =  true;
	    generalNotes1.setLayoutData(gd);
	    generalNotes1.setEditable(false);
	        
	    generalNotes2Label = new Label(generalgroup, SWT.NONE);
	    generalNotes2Label.setText("");
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        gd.exclude =  true;
        generalNotes2Label.setLayoutData(gd);
	    generalNotes2 = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		gd.exclude =  true;
	    generalNotes2.setLayoutData(gd);
	    generalNotes2.setEditable(false);
	        
	    generalNotes3Label = new Label(generalgroup, SWT.NONE);
	    generalNotes3Label.setText("");
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        gd.exclude =  true;
        generalNotes3Label.setLayoutData(gd);
	    generalNotes3 = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		gd.exclude =  true;
	    generalNotes3.setLayoutData(gd);
	    generalNotes3.setEditable(false);
	        
        // Status is always shown, so its label stays a local.
        Label generalStatusLabel = new Label(generalgroup, SWT.NONE);
        generalStatusLabel.setText(Messages.getString("ObservationView.Label.Status"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        generalStatusLabel.setLayoutData(gd);
		generalStatus = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		generalStatus.setLayoutData(gd);
	    generalStatus.setEditable(false);
	        
        // The failed-reason row starts included, but is hidden on every render where the
        // observation has no failed reason.
        generalFailedReasonLabel = new Label(generalgroup, SWT.NONE);
        generalFailedReasonLabel.setText(Messages.getString("ObservationView.Label.FailedReason"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        generalFailedReasonLabel.setLayoutData(gd);
		generalFailedReason = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
        generalFailedReason.setLayoutData(gd);
        generalFailedReason.setEditable(false);
	        
		Label generalOwnedbyLabel = new Label(generalgroup, SWT.NONE);
		generalOwnedbyLabel.setText(Messages.getString("ObservationView.Label.OwnerId"));
       gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
       gd.horizontalIndent = 20;
       gd.widthHint = labelw;
		generalOwnedbyLabel.setLayoutData(gd);
	    generalOwnedby = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		generalOwnedby.setLayoutData(gd);
	    generalOwnedby.setEditable(false);

	    Label generalRequestTimeLabel = new Label(generalgroup, SWT.NONE);
	    generalRequestTimeLabel.setText(Messages.getString("ObservationView.Label.TimeOfRequest"));
       gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
       gd.horizontalIndent = 20;
       gd.widthHint = labelw;
	    generalRequestTimeLabel.setLayoutData(gd);
		generalRequestTime = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		generalRequestTime.setLayoutData(gd);
	    generalRequestTime.setEditable(false);
	    
	    // The session start, end, duration and delete date rows, and the two repeat rows after
	    // them, start visible. setObservationData hides each one when its value is null.
	    generalSessionStartLabel = new Label(generalgroup, SWT.NONE);
	    generalSessionStartLabel.setText(Messages.getString("ObservationView.Label.SessionStartTime"));
	    gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
	    gd.horizontalIndent = 20;
	    gd.widthHint = labelw;
	    generalSessionStartLabel.setLayoutData(gd);
		generalSessionStart = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
	    generalSessionStart.setLayoutData(gd);
	    generalSessionStart.setEditable(false);
	    
	    generalSessionEndLabel = new Label(generalgroup, SWT.NONE);
	    generalSessionEndLabel.setText(Messages.getString("ObservationView.Label.SessionEndTime"));
	    gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
	    gd.horizontalIndent = 20;
	    gd.widthHint = labelw;
	    generalSessionEndLabel.setLayoutData(gd);
		generalSessionEnd = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
	    generalSessionEnd.setLayoutData(gd);
	    generalSessionEnd.setEditable(false);

	    generalSessionDurationLabel = new Label(generalgroup, SWT.NONE);
	    generalSessionDurationLabel.setText(Messages.getString("ObservationView.Label.SessionDuration"));
	    gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
	    gd.horizontalIndent = 20;
	    gd.widthHint = labelw;
	    generalSessionDurationLabel.setLayoutData(gd);
		generalSessionDuration = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
	    generalSessionDuration.setLayoutData(gd);
	    generalSessionDuration.setEditable(false);
	    
	    generalSessionDeleteDateLabel = new Label(generalgroup, SWT.NONE);
	    generalSessionDeleteDateLabel.setText(Messages.getString("ObservationView.Label.SessionDeleteDate"));
	    gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
	    gd.horizontalIndent = 20;
	    gd.widthHint = labelw;
	    generalSessionDeleteDateLabel.setLayoutData(gd);
		generalSessionDeleteDate = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
	    generalSessionDeleteDate.setLayoutData(gd);
	    generalSessionDeleteDate.setEditable(false);
        
	    generalRepeatTimesLabel = new Label(generalgroup, SWT.NONE);
	    generalRepeatTimesLabel.setText(Messages.getString("ObservationView.Label.RepeatTimes"));
	    gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
	    gd.horizontalIndent = 20;
	    gd.widthHint = labelw;
	    generalRepeatTimesLabel.setLayoutData(gd);
		generalRepeatTimes = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
	    generalRepeatTimes.setLayoutData(gd);
	    generalRepeatTimes.setEditable(false);
	    
	    generalRepeatBeforeDateLabel = new Label(generalgroup, SWT.NONE);
	    generalRepeatBeforeDateLabel.setText(Messages.getString("ObservationView.Label.RepeatBeforeDate"));
	    gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
	    gd.horizontalIndent = 20;
	    gd.widthHint = labelw;
	    generalRepeatBeforeDateLabel.setLayoutData(gd);
		generalRepeatBeforeDate = new Text(generalgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
	    generalRepeatBeforeDate.setLayoutData(gd);
	    generalRepeatBeforeDate.setEditable(false);

        //*****************************
		// Criteria Section
		//*****************************
		criteriagroup = new Group(client, SWT.NULL);
        ((Group)criteriagroup).setText(Messages.getString("ObservationView.GroupLabel.MeasurementCriteria"));
        // Criteria takes two columns and one row of the client grid.
        criteriagroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        criteriagroup.setLayout(new GridLayout(2, false));
        Label criteriaJobnameLabel = new Label(criteriagroup, SWT.NONE);
        criteriaJobnameLabel.setText(Messages.getString("ObservationView.Label.SelectByJobName"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        // Only the job name row sets minimum widths: 130 px for the label and 200 px for the
        // value.
        gd.minimumWidth = 130;
        criteriaJobnameLabel.setLayoutData(gd);
		criteriaJobname = new Text(criteriagroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		gd.minimumWidth = 200;
		criteriaJobname.setLayoutData(gd);
		criteriaJobname.setEditable(false);
		
		// The system name label has no width hint. Its column is still as wide as the widest label
		// in the group, so it lines up with the others.
		Label criteriaSysnameLabel = new Label(criteriagroup, SWT.NONE);
		criteriaSysnameLabel.setText(Messages.getString("ObservationView.Label.SelectBySysName"));
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
		criteriaSysnameLabel.setLayoutData(gd);
		criteriaSysname = new Text(criteriagroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		criteriaSysname.setLayoutData(gd);
		criteriaSysname.setEditable(false);
		
		// The step number, step name, proc step, program name and selected step rows are hidden on
		// render when their values are zero or empty.
		criteriaStepNumLabel = new Label(criteriagroup, SWT.NONE);
		criteriaStepNumLabel.setText(Messages.getString("ObservationView.Label.SelectByStepNum"));
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.horizontalIndent = 20;
		gd.widthHint = labelw;
		criteriaStepNumLabel.setLayoutData(gd);
		criteriaStepNum = new Text(criteriagroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		criteriaStepNum.setLayoutData(gd);
		criteriaStepNum.setEditable(false);
		
		criteriaStepNameLabel = new Label(criteriagroup, SWT.NONE);
		criteriaStepNameLabel.setText(Messages.getString("ObservationView.Label.SelectByStepName"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        criteriaStepNameLabel.setLayoutData(gd);
		criteriaStepName = new Text(criteriagroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		criteriaStepName.setLayoutData(gd);
		criteriaStepName.setEditable(false);
		
		criteriaProcStepLabel = new Label(criteriagroup, SWT.NONE);
		criteriaProcStepLabel.setText(Messages.getString("ObservationView.Label.SelectByProcStep"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        criteriaProcStepLabel.setLayoutData(gd);
		criteriaProcStep = new Text(criteriagroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		criteriaProcStep.setLayoutData(gd);
		criteriaProcStep.setEditable(false);
		
		criteriaProgNameLabel = new Label(criteriagroup, SWT.NONE);
		criteriaProgNameLabel.setText(Messages.getString("ObservationView.Label.SelectByPgmName"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        criteriaProgNameLabel.setLayoutData(gd);
		criteriaProgName = new Text(criteriagroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		criteriaProgName.setLayoutData(gd);
		criteriaProgName.setEditable(false);
		
		criteriaSelectMstepLabel = new Label(criteriagroup, SWT.NONE);
		criteriaSelectMstepLabel.setText(Messages.getString("ObservationView.Label.SelectedByStep"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
		criteriaSelectMstepLabel.setLayoutData(gd);
		criteriaSelectMstep = new Text(criteriagroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		criteriaSelectMstep.setLayoutData(gd);
		criteriaSelectMstep.setEditable(false);
		
		// The sample interval and duration rows are always shown. A missing value leaves them
		// blank.
		Label criteriaSampleIntervalLabel = new Label(criteriagroup, SWT.NONE);
		criteriaSampleIntervalLabel.setText(Messages.getString("ObservationView.Label.SampleInterval"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
		criteriaSampleIntervalLabel.setLayoutData(gd);
		criteriaSampleInterval = new Text(criteriagroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		criteriaSampleInterval.setLayoutData(gd);
		criteriaSampleInterval.setEditable(false);
		
		Label criteriaDurationLabel = new Label(criteriagroup, SWT.NONE);
		criteriaDurationLabel.setText(Messages.getString("ObservationView.Label.Duration"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
		criteriaDurationLabel.setLayoutData(gd);
		criteriaDuration = new Text(criteriagroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		criteriaDuration.setLayoutData(gd);
		criteriaDuration.setEditable(false);

        //*****************************
		// Measurement Information Section
		//*****************************
		measurementgroup = new Group(client, SWT.NULL);
        ((Group)measurementgroup).setText(Messages.getString("ObservationView.GroupLabel.MeasurementInformation"));
        measurementgroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        measurementgroup.setLayout(new GridLayout(2, false));
		// The sample file value aligns to the start instead of filling the column, so it is only
		// as wide as its text.
		measurementSampleFileDsnLabel = new Label(measurementgroup, SWT.BEGINNING);
		measurementSampleFileDsnLabel.setText(Messages.getString("ObservationView.Label.SampleFileDSN"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        gd.minimumWidth = 130;
		measurementSampleFileDsnLabel.setLayoutData(gd);
		measurementSampleFileDsn = new Text(measurementgroup, SWT.NONE);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
        measurementSampleFileDsn.setLayoutData(gd);
		measurementSampleFileDsn.setEditable(false);
		
		// Samples requested is always shown, even though its label is kept in a field.
		measurementSamplesRequestedLabel = new Label(measurementgroup, SWT.NONE);
		measurementSamplesRequestedLabel.setText(Messages.getString("ObservationView.Label.SamplesRequested"));
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
		measurementSamplesRequestedLabel.setLayoutData(gd);
		measurementSamplesRequested = new Text(measurementgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		measurementSamplesRequested.setLayoutData(gd);
		measurementSamplesRequested.setEditable(false);
		
		measurementSamplesDoneLabel = new Label(measurementgroup, SWT.NONE);
		measurementSamplesDoneLabel.setText(Messages.getString("ObservationView.Label.SamplesDone"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
		measurementSamplesDoneLabel.setLayoutData(gd);
		measurementSamplesDone = new Text(measurementgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		measurementSamplesDone.setLayoutData(gd);
		measurementSamplesDone.setEditable(false);
		
		measurementStepsSchedLabel = new Label(measurementgroup, SWT.NONE);
		measurementStepsSchedLabel.setText(Messages.getString("ObservationView.Label.StepsScheduled"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
		measurementStepsSchedLabel.setLayoutData(gd);
		measurementStepsSched = new Text(measurementgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		measurementStepsSched.setLayoutData(gd);
		measurementStepsSched.setEditable(false);
		
		measurementItemsSchedLabel = new Label(measurementgroup, SWT.NONE);
		measurementItemsSchedLabel.setText(Messages.getString("ObservationView.Label.ItemsScheduled"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
		measurementItemsSchedLabel.setLayoutData(gd);
		measurementItemsSched = new Text(measurementgroup, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 10;
		measurementItemsSched.setLayoutData(gd);
		measurementItemsSched.setEditable(false);
        
        measurementThresSettingsLabel = new Label(measurementgroup, SWT.NONE);
        measurementThresSettingsLabel.setText(Messages.getString("ObservationView.Label.ThresholdSettings"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        measurementThresSettingsLabel.setLayoutData(gd);
        measurementThresSettings = new Text(measurementgroup, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        measurementThresSettings.setLayoutData(gd);
        measurementThresSettings.setEditable(false);
        
        measurementAsidLabel = new Label(measurementgroup, SWT.NONE);
        measurementAsidLabel.setText(Messages.getString("ObservationView.Label.ASID"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        measurementAsidLabel.setLayoutData(gd);
        measurementAsid = new Text(measurementgroup, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        measurementAsid.setLayoutData(gd);
        measurementAsid.setEditable(false);
        
        measurementJobidLabel = new Label(measurementgroup, SWT.NONE);
        measurementJobidLabel.setText(Messages.getString("ObservationView.Label.JOBID"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        measurementJobidLabel.setLayoutData(gd);
        measurementJobid = new Text(measurementgroup, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        measurementJobid.setLayoutData(gd);
        measurementJobid.setEditable(false);
        
        // Run again for, run again counter and run again minutes are created visible. A render
        // shows them only for observations with no scheduled steps or items.
        measurementRunAgainForLabel = new Label(measurementgroup, SWT.NONE);
        measurementRunAgainForLabel.setText(Messages.getString("ObservationView.Label.RunAgainFor"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        measurementRunAgainForLabel.setLayoutData(gd);
        measurementRunAgainFor = new Text(measurementgroup, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        measurementRunAgainFor.setLayoutData(gd);
        measurementRunAgainFor.setEditable(false);
        
        measurementRunAgainCtrLabel = new Label(measurementgroup, SWT.NONE);
        measurementRunAgainCtrLabel.setText(Messages.getString("ObservationView.Label.RunAgainCtr"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        measurementRunAgainCtrLabel.setLayoutData(gd);
        measurementRunAgainCtr = new Text(measurementgroup, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        measurementRunAgainCtr.setLayoutData(gd);
        measurementRunAgainCtr.setEditable(false);

        measurementRunAgainMinsLabel = new Label(measurementgroup, SWT.NONE);
        measurementRunAgainMinsLabel.setText(Messages.getString("ObservationView.Label.RunAgainMins"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        measurementRunAgainMinsLabel.setLayoutData(gd);
        measurementRunAgainMins = new Text(measurementgroup, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        measurementRunAgainMins.setLayoutData(gd);
        measurementRunAgainMins.setEditable(false);
		
        //*****************************
		// Data Extractors Section
		//*****************************
		datagroup = new Group(client, SWT.NULL);
        ((Group)datagroup).setText(Messages.getString("ObservationView.GroupLabel.DataExtractors"));
        datagroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        // Eight equal columns with the text spanning all eight. The 100 px width hint together
        // with SWT.WRAP makes a long extractor list wrap inside the group instead of widening it.
        datagroup.setLayout(new GridLayout(8, true));
		dataExtractors = new Text(datagroup, SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.TOP, true, true, 8, 1);
		gd.horizontalIndent = 10;
        gd.widthHint = 100;
		dataExtractors.setLayoutData(gd);
	    dataExtractors.setEditable(false);

        //*****************************
		// Db2 Data Lookup Parameters Section
		//*****************************
		db2group = new Group(client, SWT.NULL);
        ((Group)db2group).setText(Messages.getString("ObservationView.GroupLabel.Db2StoredProcParms"));
        // The Db2 group starts excluded and grabs vertical space when shown. It is included only
        // by setObservationData, when the observation has a Db2 group title.
        gd = new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1);
        gd.exclude = true;
        db2group.setLayoutData(gd);
        db2group.setLayout(new GridLayout(2, false));

        db2Cdb2Label = new Label(db2group, SWT.NONE);
        db2Cdb2Label.setText(Messages.getString("ObservationView.Label.Db2SpActivity"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        db2Cdb2Label.setLayoutData(gd);
        db2Cdb2 = new Text(db2group, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        // The activity and subsystem values keep at least 200 px.
        gd.minimumWidth = 200;
        db2Cdb2.setLayoutData(gd);
        db2Cdb2.setEditable(false);
        
        db2SubsystemLabel = new Label(db2group, SWT.NONE);
        db2SubsystemLabel.setText(Messages.getString("ObservationView.Label.Db2Subsystem"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        db2SubsystemLabel.setLayoutData(gd);
        db2Subsystem = new Text(db2group, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        gd.minimumWidth = 200;
        db2Subsystem.setLayoutData(gd);
        db2Subsystem.setEditable(false);
        
        db2SchemaLabel = new Label(db2group, SWT.NONE);
        db2SchemaLabel.setText(Messages.getString("ObservationView.Label.Schema"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        db2SchemaLabel.setLayoutData(gd);
        db2Schema = new Text(db2group, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        db2Schema.setLayoutData(gd);
        db2Schema.setEditable(false);
        
        db2NameLabel = new Label(db2group, SWT.NONE);
        db2NameLabel.setText(Messages.getString("ObservationView.Label.Name"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = labelw;
        db2NameLabel.setLayoutData(gd);
        db2Name = new Text(db2group, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        db2Name.setLayoutData(gd);
        db2Name.setEditable(false);
        
        //*****************************
        // IMS Information Section
        //*****************************
        imsinformationgroup = new Group(client, SWT.NULL);
        ((Group)imsinformationgroup).setText(Messages.getString("ObservationView.GroupLabel.ImsSelectionParameters"));
        // The IMS selection group and its inner composite both start excluded. They are shown
        // together only when the observation has IMS values and no schedule info.
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        gd.exclude = true;
        imsinformationgroup.setLayout(new GridLayout(1, true));
        imsinformationgroup.setLayoutData(gd);

        imsinformationcomp = new Composite(imsinformationgroup, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        gd.exclude = true;
        imsinformationcomp.setLayout(new GridLayout(2, false));
        imsinformationcomp.setLayoutData(gd);

        imsSubsystemIdLabel = new Label(imsinformationcomp, SWT.NONE);
        imsSubsystemIdLabel.setText(Messages.getString("ObservationView.Label.ImsSubsystemId"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        imsSubsystemIdLabel.setLayoutData(gd);
        imsSubsystemId = new Text(imsinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        imsSubsystemId.setLayoutData(gd);
        imsSubsystemId.setEditable(false);
        
        imsTranCodeLabel = new Label(imsinformationcomp, SWT.NONE);
        imsTranCodeLabel.setText(Messages.getString("ObservationView.Label.ImsTranCode"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        imsTranCodeLabel.setLayoutData(gd);
        imsTranCode = new Text(imsinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        imsTranCode.setLayoutData(gd);
        imsTranCode.setEditable(false);
        
        imsProgramNameLabel = new Label(imsinformationcomp, SWT.NONE);
        imsProgramNameLabel.setText(Messages.getString("ObservationView.Label.ImsProgramName"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        imsProgramNameLabel.setLayoutData(gd);
        imsProgramName = new Text(imsinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        imsProgramName.setLayoutData(gd);
        imsProgramName.setEditable(false);
        
        imsUserIdLabel = new Label(imsinformationcomp, SWT.NONE);
        imsUserIdLabel.setText(Messages.getString("ObservationView.Label.ImsUserId"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        imsUserIdLabel.setLayoutData(gd);
        imsUserId = new Text(imsinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        imsUserId.setLayoutData(gd);
        imsUserId.setEditable(false);
        
        //*****************************
        // Schedule Information Section
        //*****************************
        informationgroup = new Group(client, SWT.NULL);
        // The schedule group has no title yet. setObservationData gives it either the schedule
        // title or the step-information title.
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        gd.exclude = true;
        informationgroup.setLayout(new GridLayout(1, true));
        informationgroup.setLayoutData(gd);

        imsmasscomp = new Composite(informationgroup, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd.exclude = true;
        imsmasscomp.setLayout(new GridLayout(2, false));
        imsmasscomp.setLayoutData(gd);

        {
            // These two labels are locals inside this block, and the same-named fields are not
            // assigned. Only the value texts are referenced later.
            Label imsMassSubsystemIdLabel = new Label(imsmasscomp, SWT.NONE);
            imsMassSubsystemIdLabel.setText(Messages.getString("ObservationView.Label.ImsSubsystemId"));
            gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
            gd.horizontalIndent = 15;
            gd.widthHint = imslabelw;
            imsMassSubsystemIdLabel.setLayoutData(gd);
            imsMassSubsystemId = new Text(imsmasscomp, SWT.NONE);
            gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            gd.horizontalIndent = 10;
            imsMassSubsystemId.setLayoutData(gd);
            imsMassSubsystemId.setEditable(false);
            
            Label imsMassTranCodeLabel = new Label(imsmasscomp, SWT.NONE);
            imsMassTranCodeLabel.setText(Messages.getString("ObservationView.Label.ImsTranCode"));
            gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
            gd.horizontalIndent = 15;
            gd.widthHint = imslabelw;
            imsMassTranCodeLabel.setLayoutData(gd);
            imsMassTranCode = new Text(imsmasscomp, SWT.NONE);
            gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            gd.horizontalIndent = 10;
            imsMassTranCode.setLayoutData(gd);
            imsMassTranCode.setEditable(false);
        }

        // The table allows single selection with full-row highlight, and shows no header or grid
        // lines. Its height hint is set on each render from the number of rows.
        informationTable = new Table(informationgroup, SWT.SINGLE | SWT.FULL_SELECTION);
        informationTable.setHeaderVisible(false);
        informationTable.setLinesVisible(false);
        informationTable.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1));
        // Column 0 has zero width and cannot be resized, so it takes no space. Every row writes
        // its values into columns 1 to 4 only.
        TableColumn column = new TableColumn(informationTable, SWT.NONE);
		column.setWidth(0);
		column.setResizable(false);
        column = new TableColumn(informationTable, SWT.LEFT);
        column.setText(Messages.getString("ObservationView.InfoColumn.Date"));
        column = new TableColumn(informationTable, SWT.LEFT);
        column.setText(Messages.getString("ObservationView.InfoColumn.Status"));
        column = new TableColumn(informationTable, SWT.LEFT);
        column.setText(Messages.getString("ObservationView.InfoColumn.Reqnum"));
        column = new TableColumn(informationTable, SWT.LEFT);
        column.setText(Messages.getString("ObservationView.InfoColumn.Jobname"));

        // Packing starts at 1 so the hidden column stays at zero width. Here the widths fit the
        // header text, and they are packed again once rows are added.
        for (int i = 1; i < informationTable.getColumnCount(); i++) {
            informationTable.getColumn(i).pack();
        }

        //*****************************
        // Was Filter Parameters Section
        //*****************************
        wasinformationgroup = new Group(client, SWT.NULL);
        ((Group)wasinformationgroup).setText(Messages.getString("ObservationView.GroupLabel.WasFilterParameters"));
        // The WAS and WLP groups each take two columns and start excluded. Each is shown when
        // CorePlugin holds an item for the observation's request number.
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        gd.exclude = true;
        wasinformationgroup.setLayout(new GridLayout(1, true));
        wasinformationgroup.setLayoutData(gd);

        wasinformationcomp = new Composite(wasinformationgroup, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd.exclude = true;
        wasinformationcomp.setLayout(new GridLayout(2, false));
        wasinformationcomp.setLayoutData(gd);

        wasReqLabel = new Label(wasinformationcomp, SWT.NONE);
        wasReqLabel.setText(Messages.getString("ObservationView.Label.WasReq"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        wasReqLabel.setLayoutData(gd);
        wasReq = new Text(wasinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        wasReq.setLayoutData(gd);
        wasReq.setEditable(false);
        
        wasAppLabel = new Label(wasinformationcomp, SWT.NONE);
        wasAppLabel.setText(Messages.getString("ObservationView.Label.WasApp"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        wasAppLabel.setLayoutData(gd);
        wasApp = new Text(wasinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        wasApp.setLayoutData(gd);
        wasApp.setEditable(false);
        
        wasOrigTypeLabel = new Label(wasinformationcomp, SWT.NONE);
        wasOrigTypeLabel.setText(Messages.getString("ObservationView.Label.WasOrigType"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        wasOrigTypeLabel.setLayoutData(gd);
        wasOrigType = new Text(wasinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        wasOrigType.setLayoutData(gd);
        wasOrigType.setEditable(false);
        
        wasOrigLabel = new Label(wasinformationcomp, SWT.NONE);
        wasOrigLabel.setText(Messages.getString("ObservationView.Label.WasOrig"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        wasOrigLabel.setLayoutData(gd);
        wasOrig = new Text(wasinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        wasOrig.setLayoutData(gd);
        wasOrig.setEditable(false);
        
        wasFexLabel = new Label(wasinformationcomp, SWT.NONE);
        wasFexLabel.setText(Messages.getString("ObservationView.Label.WasFex"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        wasFexLabel.setLayoutData(gd);
        wasFex = new Text(wasinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        wasFex.setLayoutData(gd);
        wasFex.setEditable(false);
        
        wasImgLabel = new Label(wasinformationcomp, SWT.NONE);
        wasImgLabel.setText(Messages.getString("ObservationView.Label.WasImg"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        wasImgLabel.setLayoutData(gd);
        wasImg = new Text(wasinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        wasImg.setLayoutData(gd);
        wasImg.setEditable(false);
        
        //*****************************
        // WLP Filter Parameters Section
        //*****************************
        wlpinformationgroup = new Group(client, SWT.NULL);
        ((Group)wlpinformationgroup).setText(Messages.getString("ObservationView.GroupLabel.WlpFilterParameters"));
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        gd.exclude = true;
        wlpinformationgroup.setLayout(new GridLayout(1, false));
        wlpinformationgroup.setLayoutData(gd);
        
        wlpinformationcomp = new Composite(wlpinformationgroup, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd.exclude = true;
        wlpinformationcomp.setLayout(new GridLayout(2, false));
        wlpinformationcomp.setLayoutData(gd);
        
        wlpReqLabel = new Label(wlpinformationcomp, SWT.NONE);
        wlpReqLabel.setText(Messages.getString("ObservationView.Label.WlpReq"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        wlpReqLabel.setLayoutData(gd);
        wlpReq = new Text(wlpinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        wlpReq.setLayoutData(gd);
        wlpReq.setEditable(false);
        
        wlpOrigTypeLabel = new Label(wlpinformationcomp, SWT.NONE);
        // The WLP rows reuse the WAS origin type and origin label texts.
        wlpOrigTypeLabel.setText(Messages.getString("ObservationView.Label.WasOrigType"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        wlpOrigTypeLabel.setLayoutData(gd);
        wlpOrigType = new Text(wlpinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        wlpOrigType.setLayoutData(gd);
        wlpOrigType.setEditable(false);
        
        wlpOrigLabel = new Label(wlpinformationcomp, SWT.NONE);
        wlpOrigLabel.setText(Messages.getString("ObservationView.Label.WasOrig"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.horizontalIndent = 20;
        gd.widthHint = imslabelw;
        wlpOrigLabel.setLayoutData(gd);
        wlpOrig = new Text(wlpinformationcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 10;
        wlpOrig.setLayoutData(gd);
        wlpOrig.setEditable(false);
        
        //*****************************
        // Trigger History Section
        //*****************************
        triggergroup = new Group(client, SWT.NULL);
        // The trigger group spans all four columns and starts excluded.
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        gd.exclude = true;
        triggergroup.setLayout(new GridLayout(1, true));
        triggergroup.setLayoutData(gd);
        
        triggerTable = new Table(triggergroup, SWT.SINGLE | SWT.FULL_SELECTION);
        triggerTable.setHeaderVisible(false);
        triggerTable.setLinesVisible(false);
        gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1);
        triggerTable.setLayoutData(gd);
        // Same hidden first column as the schedule table. Trigger values go into columns 1 to 4 as
        // date, status, action and request number.
        TableColumn tcolumn = new TableColumn(triggerTable, SWT.NONE);
		tcolumn.setWidth(0);
		tcolumn.setResizable(false);
        tcolumn = new TableColumn(triggerTable, SWT.LEFT);
        tcolumn.setText(Messages.getString("ObservationView.TriggerColumn.Date"));
        tcolumn = new TableColumn(triggerTable, SWT.LEFT);
        tcolumn.setText(Messages.getString("ObservationView.TriggerColumn.Status"));
        tcolumn = new TableColumn(triggerTable, SWT.LEFT);
        tcolumn.setText(Messages.getString("ObservationView.TriggerColumn.Action"));
        tcolumn = new TableColumn(triggerTable, SWT.LEFT);
        tcolumn.setText(Messages.getString("ObservationView.TriggerColumn.Reqnum"));
        for (int i = 1; i < triggerTable.getColumnCount(); i++) {
            triggerTable.getColumn(i).pack();
        }        
        // The initial minimum scroll size is computed from the widgets as built, and excluded rows
        // are not counted.
        sc2.setMinSize(client.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                
		// Listen for selection changes in the workbench.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().addSelectionListener(this);
        // Called only after every widget exists, handing this view's site to CorePlugin's
        // connection extension. The selection listener just above was added to the active window's
        // service; dispose removes it through the site's window.
        CorePlugin.getDefault().connectionextension.setConnectionStatus(getViewSite());

	 }

    // Returns the connection's part key if there is one, otherwise the default property.
    public String getPartProperty(String key) {
        // A non-empty key from the connection extension overrides the workbench part property, and
        // an empty string falls back to the superclass value. The returned key must not be null,
        // since its length is read.
        String partkey = CorePlugin.getDefault().connectionextension.getConnectionPartKey(key);
        if (partkey.length() > 0)
            return partkey;
        else
        return super.getPartProperty(key);
    }
    
	/**
	 * Sets the context help and refreshes the view from the selected observation.
	 */
	public void setFocus() {
        // Context help is attached to the shell only when the page has an active part. The help id
        // is the product's help plugin id followed by .views_ObservationViewContext.
        if (getSite().getPage().getActivePart() != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(sc2.getShell(), CorePlugin.getDefault().productextension.getHelpPluginId() + ".views_ObservationViewContext");
        }
        // Each gain of focus re-renders the whole view from selobs, so the values follow
        // CorePlugin even without a new selection. With no selobs, the current content stays.
        if (CorePlugin.getDefault().selobs != null) {
        	setObservationData(CorePlugin.getDefault().selobs);
        }
	}
    
    public void dispose() {
        // Listener removal sits in a try that swallows any exception, so the images below are
        // still disposed and the superclass still runs.
        try {
            IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core");
            preferencesI.removePreferenceChangeListener(preferenceChangeListener);
            getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
        } catch (Exception e) {
        }
        // This view created these images, and SWT does not free them on its own, so they are
        // disposed here before the superclass dispose.
        imgblue.dispose();
        imggrey.dispose();
        imgtransparent.dispose();
        checkbox.dispose();
        super.dispose();
    }
    

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Selections made in this view itself are ignored.
		if (part != this) {
		    if ( !selection.isEmpty() ) {
		    	// Values are taken only from parts whose toString contains ObservationsView after
		    	// the first character, and only while the widgets are alive. The first selected
		    	// element must be an ObservationsModel, or the cast throws ClassCastException.
		    	if (!generalReqnum.isDisposed() && part.toString().indexOf("ObservationsView") > 0) {
					ObservationsModel observation = (ObservationsModel)((IStructuredSelection)selection).getFirstElement(); 
		    		setObservationData(observation);
		    	}
	        } else
	        {
	        	// An empty selection from any other part clears the values through
	        	// setObservationDefaults. Rows and groups keep their current visibility.
	        	if (!generalReqnum.isDisposed()) 
	        		setObservationDefaults();
	        }
		}
	}
	
	/**
	 * Fills every section from the given observation, which must not be null. Each row follows the
	 * same steps: set the text, set exclude on both the label's and the value's GridData, set
	 * visibility to match, then lay out the group. excludeLabel and visibleLabel are always
	 * opposite and are reused for every row, so each block sets both before applying them.
	 */
	private void setObservationData(ObservationsModel observation) {
		
        // Set again by every block below before it is used.
        boolean excludeLabel =  true;
        boolean visibleLabel =  false;

		// The view title uses selobs, not the observation argument. With no selobs, the title
		// stays as it was.
		if (CorePlugin.getDefault().selobs != null) {
        	setPartName(Messages.getString("ObservationView.View.Name.Details") + constants.reqdecfmt.format(CorePlugin.getDefault().selobs.reqnum) + ")");
        	}
		
		// This reqdecfmt comes from CorePlugin's Constants instance, while the title above uses
		// this view's own instance.
		generalReqnum.setText( CorePlugin.getDefault().constants.reqdecfmt.format(observation.getReqnum()) );
				
		// A description of only blanks passes this check and trims to an empty field. An empty
		// description shows the no-description message instead.
		if (observation.getDescription().length() > 0)
			generalDescription.setText(observation.getDescription().trim());
		else
			generalDescription.setText(Messages.getString("ObservationView.GeneralDescription.NoDescription"));
		
		generalStatus.setText(observation.getStatusLong());
		
        // The non-short-circuit | calls all three getters. All three notes rows share one
        // decision: if any note is non-empty, all three rows show, including the empty ones.
        boolean notesExist = (observation.getNotes1().length() > 0) | (observation.getNotes2().length() > 0) | (observation.getNotes3().length() > 0);
        if (notesExist) {
            excludeLabel =  false;
            visibleLabel =  true;
        } else {
            excludeLabel =  true;
            visibleLabel =  false;
        }

        // The text is cleared first, so the previous observation's note does not remain when the
        // getter gives null.
        generalNotes1.setText("");
        if (observation.getNotes1() != null)
        	generalNotes1.setText(observation.getNotes1());
        // The cast relies on every row having been given a GridData in createPartControl. The flag
        // is set on that same object, so no new layout data is needed.
        GridData gd = (GridData) generalNotes1Label.getLayoutData();
        gd.exclude = excludeLabel;
        generalNotes1Label.setVisible(visibleLabel);
        gd = (GridData) generalNotes1.getLayoutData();
        gd.exclude = excludeLabel;
        generalNotes1.setVisible(visibleLabel);
        // layout(false) places the group's children again using cached sizes. It must follow each
        // exclude change, or excluded rows keep their space until the next layout.
        generalgroup.layout(false);

        generalNotes2.setText("");
        if (observation.getNotes2() != null)
        	generalNotes2.setText(observation.getNotes2());
        gd = (GridData) generalNotes2Label.getLayoutData();
        gd.exclude = excludeLabel;
        generalNotes2Label.setVisible(visibleLabel);
        gd = (GridData) generalNotes2.getLayoutData();
        gd.exclude = excludeLabel;
        generalNotes2.setVisible(visibleLabel);
        generalgroup.layout(false);
        
        generalNotes3.setText("");
        if (observation.getNotes3() != null)
        	generalNotes3.setText(observation.getNotes3());
        gd = (GridData) generalNotes3Label.getLayoutData();
        gd.exclude = excludeLabel;
        generalNotes3Label.setVisible(visibleLabel);
        gd = (GridData) generalNotes3.getLayoutData();
        gd.exclude = excludeLabel;
        generalNotes3.setVisible(visibleLabel);
        generalgroup.layout(false);

        // The row is hidden only for null. An empty failed reason still shows the row with a blank
        // value.
        if (observation.getFailedReason() == null) {
            generalFailedReason.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
            generalFailedReason.setText(observation.getFailedReason());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) generalFailedReasonLabel.getLayoutData();
        gd.exclude = excludeLabel;
        generalFailedReasonLabel.setVisible(visibleLabel);
        gd = (GridData) generalFailedReason.getLayoutData();
        gd.exclude = excludeLabel;
        generalFailedReason.setVisible(visibleLabel);
        generalgroup.layout(false);

        generalOwnedby.setText(observation.getOwnedby());

		// Request time stays visible and is blank when there is no request date.
		if (observation.getReqdate() == null)
			generalRequestTime.setText("");
		else
			generalRequestTime.setText(constants.dtfmt.format(observation.getReqdate()).toString());
		
        // The session start, end, duration, delete date and both repeat rows follow one rule: null
        // hides the row, and any value shows it.
        if (observation.getSessionStart() == null) {
            generalSessionStart.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	generalSessionStart.setText(constants.dtfmt.format(observation.getSessionStart()).toString());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) generalSessionStartLabel.getLayoutData();
        gd.exclude = excludeLabel;
        generalSessionStartLabel.setVisible(visibleLabel);
        gd = (GridData) generalSessionStart.getLayoutData();
        gd.exclude = excludeLabel;
        generalSessionStart.setVisible(visibleLabel);
        generalgroup.layout(false);

        if (observation.getSessionEnd() == null) {
            generalSessionEnd.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	generalSessionEnd.setText(constants.dtfmt.format(observation.getSessionEnd()).toString());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) generalSessionEndLabel.getLayoutData();
        gd.exclude = excludeLabel;
        generalSessionEndLabel.setVisible(visibleLabel);
        gd = (GridData) generalSessionEnd.getLayoutData();
        gd.exclude = excludeLabel;
        generalSessionEnd.setVisible(visibleLabel);
        generalgroup.layout(false);

        if (observation.getSessionDuration() == null) {
            generalSessionDuration.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	// Visibility depends on getSessionDuration, while the text comes from the separate
        	// minute and second getters. For example, 5 and 30 give 5, the minutes word, a comma,
        	// 30 and the seconds word.
        	String minutes = observation.getSessionDurationMin().toString() + " " +  Messages.getString("ObservationView.SessionDuration.Minutes");
        	String seconds = observation.getSessionDurationSec().toString() + " " +  Messages.getString("ObservationView.SessionDuration.Seconds");
        	generalSessionDuration.setText(minutes + ", " + seconds);
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) generalSessionDurationLabel.getLayoutData();
        gd.exclude = excludeLabel;
        generalSessionDurationLabel.setVisible(visibleLabel);
        gd = (GridData) generalSessionDuration.getLayoutData();
        gd.exclude = excludeLabel;
        generalSessionDuration.setVisible(visibleLabel);
        generalgroup.layout(false);

        // The delete date arrives already formatted for display and is shown as it is.
        String deleteDate = observation.getDisplaySessionDeleteDate();
        if (deleteDate == null) {
            generalSessionDeleteDate.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	generalSessionDeleteDate.setText(deleteDate);
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) generalSessionDeleteDateLabel.getLayoutData();
        gd.exclude = excludeLabel;
        generalSessionDeleteDateLabel.setVisible(visibleLabel);
        gd = (GridData) generalSessionDeleteDate.getLayoutData();
        gd.exclude = excludeLabel;
        generalSessionDeleteDate.setVisible(visibleLabel);
        generalgroup.layout(false);

        if (observation.getRepeatTimes() == null) {
            generalRepeatTimes.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	// The repeat count uses the decimal format, and the repeat-before date uses the
        	// date-time format.
        	generalRepeatTimes.setText(constants.decfmt.format(observation.getRepeatTimes()));
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) generalRepeatTimesLabel.getLayoutData();
        gd.exclude = excludeLabel;
        generalRepeatTimesLabel.setVisible(visibleLabel);
        gd = (GridData) generalRepeatTimes.getLayoutData();
        gd.exclude = excludeLabel;
        generalRepeatTimes.setVisible(visibleLabel);
        generalgroup.layout(false);

        if (observation.getRepeatBeforeDate() == null) {
            generalRepeatBeforeDate.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	generalRepeatBeforeDate.setText(constants.dtfmt.format(observation.getRepeatBeforeDate()));
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) generalRepeatBeforeDateLabel.getLayoutData();
        gd.exclude = excludeLabel;
        generalRepeatBeforeDateLabel.setVisible(visibleLabel);
        gd = (GridData) generalRepeatBeforeDate.getLayoutData();
        gd.exclude = excludeLabel;
        generalRepeatBeforeDate.setVisible(visibleLabel);
        generalgroup.layout(false);

        // Job name and system are always visible.
        criteriaJobname.setText(observation.getJobname());
		criteriaSysname.setText(observation.getSystem());

		// getStepNum() is unboxed for the comparison, and zero hides the row.
		if (observation.getStepNum() != 0) {
			criteriaStepNum.setText(observation.getStepNum().toString());
            excludeLabel =  false;
            visibleLabel =  true;
        } else {
            excludeLabel =  true;
            visibleLabel =  false;
        }
        gd = (GridData) criteriaStepNumLabel.getLayoutData();
        gd.exclude = excludeLabel;
        criteriaStepNumLabel.setVisible(visibleLabel);
        gd = (GridData) criteriaStepNum.getLayoutData();
        gd.exclude = excludeLabel;
        criteriaStepNum.setVisible(visibleLabel);
        criteriagroup.layout(false);
        
		// The step name, proc step, program name and selected step rows hide when the value has
		// length zero, and their text is cleared then.
		if (observation.getStepName().length() <= 0) {
			criteriaStepName.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	criteriaStepName.setText(observation.getStepName());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) criteriaStepNameLabel.getLayoutData();
        gd.exclude = excludeLabel;
        criteriaStepNameLabel.setVisible(visibleLabel);
        gd = (GridData) criteriaStepName.getLayoutData();
        gd.exclude = excludeLabel;
        criteriaStepName.setVisible(visibleLabel);
        criteriagroup.layout(false);

		if (observation.getProcStep().length() <= 0) {
			criteriaProcStep.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	criteriaProcStep.setText(observation.getProcStep());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) criteriaProcStepLabel.getLayoutData();
        gd.exclude = excludeLabel;
        criteriaProcStepLabel.setVisible(visibleLabel);
        gd = (GridData) criteriaProcStep.getLayoutData();
        gd.exclude = excludeLabel;
        criteriaProcStep.setVisible(visibleLabel);
        criteriagroup.layout(false);

        if (observation.getProgName().length() <= 0) {
			criteriaProgName.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	criteriaProgName.setText(observation.getProgName());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) criteriaProgNameLabel.getLayoutData();
        gd.exclude = excludeLabel;
        criteriaProgNameLabel.setVisible(visibleLabel);
        gd = (GridData) criteriaProgName.getLayoutData();
        gd.exclude = excludeLabel;
        criteriaProgName.setVisible(visibleLabel);
        criteriagroup.layout(false);
        
		if (observation.getSelectMstep().length() <= 0) {
			criteriaSelectMstep.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
            criteriaSelectMstep.setText(observation.getSelectMstep());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) criteriaSelectMstepLabel.getLayoutData();
        gd.exclude = excludeLabel;
        criteriaSelectMstepLabel.setVisible(visibleLabel);
        gd = (GridData) criteriaSelectMstep.getLayoutData();
        gd.exclude = excludeLabel;
        criteriaSelectMstep.setVisible(visibleLabel);
        criteriagroup.layout(false);

		// The interval gets the microseconds unit and the duration the seconds unit, both
		// formatted with decfmt. Null leaves the row blank but visible.
		if (observation.getInterval() == null)
			criteriaSampleInterval.setText("");
		else
            criteriaSampleInterval.setText(constants.decfmt.format(observation.getInterval()) + " " +  Messages.getString("ObservationView.CriteriaSampleInterval.Microseconds"));
		if (observation.getDuration() == null)
			criteriaDuration.setText("");
		else
			criteriaDuration.setText(constants.decfmt.format(observation.getDuration()) +  " " + Messages.getString("ObservationView.CriteriaDuration.Seconds"));
	        
		// An empty dataset name hides the row. Otherwise a true UDSN flag adds a leading plus
		// sign, so a name A.B shows as +A.B.
		if (observation.getDsname().length() == 0) {
	        measurementSampleFileDsn.setText("");
	        excludeLabel =  true;
	        visibleLabel =  false;
	    } else {
	        if (observation.getUDSN()) {
	        	measurementSampleFileDsn.setText("+" + observation.getDsname());	        	
	        } else {
	        	measurementSampleFileDsn.setText(observation.getDsname());
	        }
            excludeLabel =  false;
            visibleLabel =  true;
	    }
	    gd = (GridData) measurementSampleFileDsnLabel.getLayoutData();
	    gd.exclude = excludeLabel;
	    measurementSampleFileDsnLabel.setVisible(visibleLabel);
	    gd = (GridData) measurementSampleFileDsn.getLayoutData();
	    gd.exclude = excludeLabel;
	    measurementSampleFileDsn.setVisible(visibleLabel);
	    measurementgroup.layout(false);

		// Samples requested has no visibility toggle, and null gives a blank value.
		if (observation.getSamples() == null) {
			measurementSamplesRequested.setText("");
		} else {
			measurementSamplesRequested.setText(constants.decfmt.format(observation.getSamples()));
		}

		// Samples done, steps scheduled and items scheduled hide at zero. The steps count is shown
		// through its display string, and the items count through decfmt.
		if (observation.getSamplesDone() == 0) {
	        measurementSamplesDone.setText("");
	        excludeLabel =  true;
	        visibleLabel =  false;
	    } else {
	            measurementSamplesDone.setText(constants.decfmt.format(observation.getSamplesDone()));
	            excludeLabel =  false;
	            visibleLabel =  true;
	    }
	    gd = (GridData) measurementSamplesDoneLabel.getLayoutData();
	    gd.exclude = excludeLabel;
	    measurementSamplesDoneLabel.setVisible(visibleLabel);
	    gd = (GridData) measurementSamplesDone.getLayoutData();
	    gd.exclude = excludeLabel;
	    measurementSamplesDone.setVisible(visibleLabel);
	    measurementgroup.layout(false);

		if (observation.getStepsSched() == 0) {
	        measurementStepsSched.setText("");
	        excludeLabel =  true;
	        visibleLabel =  false;
	    } else {
        	measurementStepsSched.setText(observation.getDisplayStepsSched());
            excludeLabel =  false;
            visibleLabel =  true;
	    }
	    gd = (GridData) measurementStepsSchedLabel.getLayoutData();
	    gd.exclude = excludeLabel;
	    measurementStepsSchedLabel.setVisible(visibleLabel);
	    gd = (GridData) measurementStepsSched.getLayoutData();
	    gd.exclude = excludeLabel;
	    measurementStepsSched.setVisible(visibleLabel);
	    measurementgroup.layout(false);
	    
		if (observation.getItemsSched() == 0) {
	        measurementItemsSched.setText("");
	        excludeLabel =  true;
	        visibleLabel =  false;
	    } else {
        	measurementItemsSched.setText(constants.decfmt.format(observation.getItemsSched()));
            excludeLabel =  false;
            visibleLabel =  true;
	    }
	    gd = (GridData) measurementItemsSchedLabel.getLayoutData();
	    gd.exclude = excludeLabel;
	    measurementItemsSchedLabel.setVisible(visibleLabel);
	    gd = (GridData) measurementItemsSched.getLayoutData();
	    gd.exclude = excludeLabel;
	    measurementItemsSched.setVisible(visibleLabel);
	    measurementgroup.layout(false);
	    
        // Threshold settings hide only for null, while ASID and JOBID hide when empty.
        if (observation.getThresSettings() == null) {
            measurementThresSettings.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	measurementThresSettings.setText(observation.getThresSettings());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) measurementThresSettingsLabel.getLayoutData();
        gd.exclude = excludeLabel;
        measurementThresSettingsLabel.setVisible(visibleLabel);
        gd = (GridData) measurementThresSettings.getLayoutData();
        gd.exclude = excludeLabel;
        measurementThresSettings.setVisible(visibleLabel);
        measurementgroup.layout(false);
        
        if (observation.getAsid().length() == 0) {
            measurementAsid.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	measurementAsid.setText(observation.getAsid());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) measurementAsidLabel.getLayoutData();
        gd.exclude = excludeLabel;
        measurementAsidLabel.setVisible(visibleLabel);
        gd = (GridData) measurementAsid.getLayoutData();
        gd.exclude = excludeLabel;
        measurementAsid.setVisible(visibleLabel);
        measurementgroup.layout(false);
        
        if (observation.getJobid().length() == 0) {
            measurementJobid.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	measurementJobid.setText(observation.getJobid());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) measurementJobidLabel.getLayoutData();
        gd.exclude = excludeLabel;
        measurementJobidLabel.setVisible(visibleLabel);
        gd = (GridData) measurementJobid.getLayoutData();
        gd.exclude = excludeLabel;
        measurementJobid.setVisible(visibleLabel);
        measurementgroup.layout(false);
        
        // The run-again rows need both scheduled counts at zero or below and a positive
        // run-again-for count; & evaluates both sides. For example, steps 0, items 0 and for 3
        // show the rows, while steps 2 hides all three whatever the other values are.
        boolean displayRunAgain = false;
	    if ((observation.getStepsSched() <= 0)&(observation.getItemsSched() <= 0))
	    	if (observation.getRunAgainFor() > 0)
		    	displayRunAgain = true;
        
        if (!displayRunAgain) {
            measurementRunAgainFor.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	measurementRunAgainFor.setText(observation.getRunAgainFor().toString());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) measurementRunAgainForLabel.getLayoutData();
        gd.exclude = excludeLabel;
        measurementRunAgainForLabel.setVisible(visibleLabel);
        gd = (GridData) measurementRunAgainFor.getLayoutData();
        gd.exclude = excludeLabel;
        measurementRunAgainFor.setVisible(visibleLabel);
        measurementgroup.layout(false);
        
        // The counter row uses the same gate as run-again-for, so the two always appear together.
        if (!displayRunAgain) {
            measurementRunAgainCtr.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	measurementRunAgainCtr.setText(observation.getRunAgainCtr().toString());
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) measurementRunAgainCtrLabel.getLayoutData();
        gd.exclude = excludeLabel;
        measurementRunAgainCtrLabel.setVisible(visibleLabel);
        gd = (GridData) measurementRunAgainCtr.getLayoutData();
        gd.exclude = excludeLabel;
        measurementRunAgainCtr.setVisible(visibleLabel);
        measurementgroup.layout(false);
        
        // The minutes row also needs a positive minute count. With for 3 but minutes 0, the for
        // and counter rows show while the minutes row hides.
        if (observation.getRunAgainMins() <= 0)
        	displayRunAgain = false;
        
        if (!displayRunAgain) {
            measurementRunAgainMins.setText("");
            excludeLabel =  true;
            visibleLabel =  false;
        } else {
        	Integer runAgainDuration = observation.getRunAgainMins();
        	String appendUnits = "";
        	// Durations of a full day (1440 minutes) or more are shown in whole days, using integer
        	// division by 1440 so partial days are dropped. For example, 2880 shows as 2 days and
        	// 1500 shows as 1 day. Exactly 1000 still shows as 1000 minutes.
        	if (runAgainDuration >= 1440) {
        		runAgainDuration = runAgainDuration / 1440;
        		appendUnits = Messages.getString("ObservationView.Label.RunAgainDays");
        	} else {
        		appendUnits = Messages.getString("ObservationView.Label.RunAgainMinutes");
        	}
        	measurementRunAgainMins.setText(runAgainDuration.toString() + " " + appendUnits);
            excludeLabel =  false;
            visibleLabel =  true;
        }
        gd = (GridData) measurementRunAgainMinsLabel.getLayoutData();
        gd.exclude = excludeLabel;
        measurementRunAgainMinsLabel.setVisible(visibleLabel);
        gd = (GridData) measurementRunAgainMins.getLayoutData();
        gd.exclude = excludeLabel;
        measurementRunAgainMins.setVisible(visibleLabel);
        measurementgroup.layout(false);
        
        // Extractors are always shown as one text. The group is laid out again so the wrapped
        // height follows the new text.
        dataExtractors.setText(observation.getDataExtractors());
        datagroup.layout(false);

        //*****************************
        // DB2 Data Lookup Parameters
        //*****************************
        if (observation.getDb2GroupTitle().length() > 0) {
            ((Group)db2group).setText(observation.getDb2GroupTitle());
            // With a Db2 title, the title becomes the group label. When cdb2 is set, only the
            // activity row shows, with a fixed message; the flags are then flipped so the shared
            // block after the branch hides subsystem, schema and name, whose texts are cleared.
            if (observation.cdb2) {
            	db2Cdb2.setText(Messages.getString("ObservationView.Value.Db2SpActivity"));
                excludeLabel =  false;
                visibleLabel =  true;
                gd = (GridData) db2Cdb2Label.getLayoutData();
                gd.exclude = excludeLabel;
                db2Cdb2Label.setVisible(visibleLabel);
                gd = (GridData) db2Cdb2.getLayoutData();
                gd.exclude = excludeLabel;
                db2Cdb2.setVisible(visibleLabel);
            	excludeLabel =  true;
                visibleLabel =  false;
            	db2Subsystem.setText("");
            	db2Schema.setText("");
            	db2Name.setText("");
            } else {
                // Without cdb2, the activity row hides and the flags are flipped to show the other
                // three rows. db2IsGroup switches the first label between group name and
                // subsystem.
                excludeLabel =  true;
                visibleLabel =  false;
                gd = (GridData) db2Cdb2Label.getLayoutData();
                gd.exclude = excludeLabel;
                db2Cdb2Label.setVisible(visibleLabel);
                gd = (GridData) db2Cdb2.getLayoutData();
                gd.exclude = excludeLabel;
                db2Cdb2.setVisible(visibleLabel);
                excludeLabel =  false;
                visibleLabel =  true;
        		if (observation.db2IsGroup) {
                    db2SubsystemLabel.setText(Messages.getString("ObservationView.Label.Db2GroupName"));
        		} else {
                    db2SubsystemLabel.setText(Messages.getString("ObservationView.Label.Db2Subsystem"));
        		}
            	db2Subsystem.setText(observation.getDb2Subsystem());
            	db2Schema.setText(observation.getDb2Schema());
            	db2Name.setText(observation.getDb2Name());
            }
        	// Applies to the subsystem, schema and name rows whichever state the branch above
        	// left.
        	gd = (GridData) db2SubsystemLabel.getLayoutData();
            gd.exclude = excludeLabel;
            db2SubsystemLabel.setVisible(visibleLabel);
            gd = (GridData) db2Subsystem.getLayoutData();
            gd.exclude = excludeLabel;
            db2Subsystem.setVisible(visibleLabel);
        	gd = (GridData) db2SchemaLabel.getLayoutData();
            gd.exclude = excludeLabel;
            db2SchemaLabel.setVisible(visibleLabel);
            gd = (GridData) db2Schema.getLayoutData();
            gd.exclude = excludeLabel;
            db2Schema.setVisible(visibleLabel);
        	gd = (GridData) db2NameLabel.getLayoutData();
            gd.exclude = excludeLabel;
            db2NameLabel.setVisible(visibleLabel);
            gd = (GridData) db2Name.getLayoutData();
            gd.exclude = excludeLabel;
            db2Name.setVisible(visibleLabel);
            // Set back to shown so the group itself is included below.
            excludeLabel =  false;
            visibleLabel =  true;
        } else {
        	// With no Db2 title, all values are cleared and the group is excluded.
        	db2Cdb2.setText("");
        	db2Subsystem.setText("");
        	db2Schema.setText("");
        	db2Name.setText("");
       	    excludeLabel =  true;
            visibleLabel =  false;
        }
        // The rows are laid out first. Then the group's own exclude and visibility are set, and
        // layout(true) flushes cached sizes so the changed group is measured afresh.
        db2group.layout(false);
        gd = (GridData) db2group.getLayoutData();
        gd.exclude = excludeLabel;
        db2group.setVisible(visibleLabel);
        db2group.layout(true);

        //*****************************
        // IMS Filter Parameters
        //*****************************
        if (observation.getSchedInfo() != null) {
        	// Schedule info takes precedence here. The IMS selection group is hidden, and the
        	// schedule group below shows the IMS subsystem and transaction code instead when the
        	// variant is I.
        	excludeLabel =  true;
       	    visibleLabel =  false;
        	} else if ((observation.getImsTxnCode().length() > 0)|(observation.getImsProgramName().length() > 0)|(observation.getImsUserId().length() > 0)|(observation.getImsSubsystemId().length() > 0)) {
			// Otherwise the group shows when any of the four IMS values is non-empty. Each row
			// shows only for its own non-empty value.
			if (observation.getImsTxnCode().length() > 0) {
				imsTranCode.setText(observation.getImsTxnCode());
	            excludeLabel =  false;
	            visibleLabel =  true;
	        } else {
	           	excludeLabel =  true;
	           	visibleLabel =  false;
	        }
        	gd = (GridData) imsTranCodeLabel.getLayoutData();
            gd.exclude = excludeLabel;
            imsTranCodeLabel.setVisible(visibleLabel);
            gd = (GridData) imsTranCode.getLayoutData();
            gd.exclude = excludeLabel;
            imsTranCode.setVisible(visibleLabel);
            
        	if (observation.getImsSubsystemId().length() > 0) {
        		imsSubsystemId.setText(observation.getImsSubsystemId());
	            excludeLabel =  false;
	            visibleLabel =  true;
	        } else {
	        	excludeLabel =  true;
	        	visibleLabel =  false;
	        }
        	gd = (GridData) imsSubsystemIdLabel.getLayoutData();
            gd.exclude = excludeLabel;
            imsSubsystemIdLabel.setVisible(visibleLabel);
            gd = (GridData) imsSubsystemId.getLayoutData();
            gd.exclude = excludeLabel;
            imsSubsystemId.setVisible(visibleLabel);
            
        	if (observation.getImsProgramName().length() > 0) {
        		imsProgramName.setText(observation.getImsProgramName());
	            excludeLabel =  false;
	            visibleLabel =  true;
	        } else {
	        	excludeLabel =  true;
	        	visibleLabel =  false;
	        }
        	gd = (GridData) imsProgramNameLabel.getLayoutData();
            gd.exclude = excludeLabel;
            imsProgramNameLabel.setVisible(visibleLabel);
        	gd = (GridData) imsProgramName.getLayoutData();
            gd.exclude = excludeLabel;
            imsProgramName.setVisible(visibleLabel);

            if (observation.getImsUserId().length() > 0) {
        		imsUserId.setText(observation.getImsUserId());
	            excludeLabel =  false;
	            visibleLabel =  true;
	        } else {
	         	excludeLabel =  true;
	         	visibleLabel =  false;
	        }
        	gd = (GridData) imsUserIdLabel.getLayoutData();
            gd.exclude = excludeLabel;
            imsUserIdLabel.setVisible(visibleLabel);
            gd = (GridData) imsUserId.getLayoutData();
            gd.exclude = excludeLabel;
            imsUserId.setVisible(visibleLabel);
           	// Set back to shown so the composite and group are included once at least one IMS
           	// value exists.
           	excludeLabel =  false;
           	visibleLabel =  true;
        } else {
        	excludeLabel =  true;
        	visibleLabel =  false;
        }
    	// The composite and then the group take the final state. layout(true) on the group
    	// recomputes its size after the row changes.
    	gd = (GridData) imsinformationcomp.getLayoutData();
        gd.exclude = excludeLabel;
        imsinformationcomp.setVisible(visibleLabel);
        imsinformationcomp.layout(false);
    	gd = (GridData) imsinformationgroup.getLayoutData();
        gd.exclude = excludeLabel;
        imsinformationgroup.setVisible(visibleLabel);
        imsinformationgroup.layout(true);

        //*****************************
        // WAS Filter Parameters
        //*****************************
        PmexType2Item wasitem = (PmexType2Item) CorePlugin.getDefault().wasitems.get(observation.getPmexReqnum());
        // wasitem is the WAS item CorePlugin holds under this observation's Pmex request number.
        // When there is none, the WAS group is hidden.
        if (wasitem == null) {
        	excludeLabel =  true;
       	    visibleLabel =  false;
        	} else {
            // Each WAS field shows only when it is non-null. An empty string still shows its row.
            if (wasitem.getWasReq() != null) {
            	wasReq.setText(wasitem.getWasReq());
	            excludeLabel =  false;
	            visibleLabel =  true;
            } else {
               	excludeLabel =  true;
               	visibleLabel =  false;
            }
            gd = (GridData) wasReqLabel.getLayoutData();
            gd.exclude = excludeLabel;
            wasReqLabel.setVisible(visibleLabel);
            gd = (GridData) wasReq.getLayoutData();
            gd.exclude = excludeLabel;
            wasReq.setVisible(visibleLabel);
            
    		if (wasitem.getWasApp() != null) {
            	wasApp.setText(wasitem.getWasApp());
	            excludeLabel =  false;
	            visibleLabel =  true;
	        } else {
	        	excludeLabel =  true;
	        	visibleLabel =  false;
	        }
        	gd = (GridData) wasAppLabel.getLayoutData();
            gd.exclude = excludeLabel;
            wasAppLabel.setVisible(visibleLabel);
            gd = (GridData) wasApp.getLayoutData();
            gd.exclude = excludeLabel;
            wasApp.setVisible(visibleLabel);

            if (wasitem.getWasOrigTypeText() != null) {
            	wasOrigType.setText(wasitem.getWasOrigTypeText());
	            excludeLabel =  false;
	            visibleLabel =  true;
	        } else {
	         	excludeLabel =  true;
	         	visibleLabel =  false;
	        }
        	gd = (GridData) wasOrigTypeLabel.getLayoutData();
            gd.exclude = excludeLabel;
            wasOrigTypeLabel.setVisible(visibleLabel);
            gd = (GridData) wasOrigType.getLayoutData();
            gd.exclude = excludeLabel;
            wasOrigType.setVisible(visibleLabel);
            
            if (wasitem.getWasOrig() != null) {
            	wasOrig.setText(wasitem.getWasOrig());
	            excludeLabel =  false;
	            visibleLabel =  true;
	        } else {
	         	excludeLabel =  true;
	         	visibleLabel =  false;
	        }
        	gd = (GridData) wasOrigLabel.getLayoutData();
            gd.exclude = excludeLabel;
            wasOrigLabel.setVisible(visibleLabel);
            gd = (GridData) wasOrig.getLayoutData();
            gd.exclude = excludeLabel;
            wasOrig.setVisible(visibleLabel);
            
            if (wasitem.getWasFex() != null) {
            	wasFex.setText(wasitem.getWasFex());
	            excludeLabel =  false;
	            visibleLabel =  true;
	        } else {
	         	excludeLabel =  true;
	         	visibleLabel =  false;
	        }
        	gd = (GridData) wasFexLabel.getLayoutData();
            gd.exclude = excludeLabel;
            wasFexLabel.setVisible(visibleLabel);
            gd = (GridData) wasFex.getLayoutData();
            gd.exclude = excludeLabel;
            wasFex.setVisible(visibleLabel);
            
            if (wasitem.getWasImgText() != null) {
            	wasImg.setText(wasitem.getWasImgText());
	            excludeLabel =  false;
	            visibleLabel =  true;
	        } else {
	         	excludeLabel =  true;
	         	visibleLabel =  false;
	        }
        	gd = (GridData) wasImgLabel.getLayoutData();
            gd.exclude = excludeLabel;
            wasImgLabel.setVisible(visibleLabel);
            gd = (GridData) wasImg.getLayoutData();
            gd.exclude = excludeLabel;
            wasImg.setVisible(visibleLabel);

            // Once an item exists the group shows, even if every field in it was null and hidden.
            excludeLabel =  false;
           	visibleLabel =  true;
        }
    	gd = (GridData) wasinformationcomp.getLayoutData();
        gd.exclude = excludeLabel;
        wasinformationcomp.setVisible(visibleLabel);
        wasinformationcomp.layout(false);
    	gd = (GridData) wasinformationgroup.getLayoutData();
        gd.exclude = excludeLabel;
        wasinformationgroup.setVisible(visibleLabel);
        wasinformationgroup.layout(true);

        //*****************************
        // WLP Filter Parameters
        //*****************************
        PmexType3Item wlpitem = (PmexType3Item) CorePlugin.getDefault().wlpitems.get(observation.getPmexReqnum());
        // WLP works like WAS, with the item taken from wlpitems and three fields.
        if (wlpitem == null) {
        	excludeLabel =  true;
       	    visibleLabel =  false;
        	} else {
            if (wlpitem.getWlpReq() != null) {
            	wlpReq.setText(wlpitem.getWlpReq());
	            excludeLabel =  false;
	            visibleLabel =  true;
            } else {
               	excludeLabel =  true;
               	visibleLabel =  false;
            }
            gd = (GridData) wlpReqLabel.getLayoutData();
            gd.exclude = excludeLabel;
            wlpReqLabel.setVisible(visibleLabel);
            gd = (GridData) wlpReq.getLayoutData();
            gd.exclude = excludeLabel;
            wlpReq.setVisible(visibleLabel);
            
            if (wlpitem.getWlpOrigTypeText() != null) {
            	wlpOrigType.setText(wlpitem.getWlpOrigTypeText());
	            excludeLabel =  false;
	            visibleLabel =  true;
	        } else {
	         	excludeLabel =  true;
	         	visibleLabel =  false;
	        }
        	gd = (GridData) wlpOrigTypeLabel.getLayoutData();
            gd.exclude = excludeLabel;
            wlpOrigTypeLabel.setVisible(visibleLabel);
            gd = (GridData) wlpOrigType.getLayoutData();
            gd.exclude = excludeLabel;
            wlpOrigType.setVisible(visibleLabel);
            
            if (wlpitem.getWlpOrig() != null) {
            	wlpOrig.setText(wlpitem.getWlpOrig());
	            excludeLabel =  false;
	            visibleLabel =  true;
	        } else {
	         	excludeLabel =  true;
	         	visibleLabel =  false;
	        }
        	gd = (GridData) wlpOrigLabel.getLayoutData();
            gd.exclude = excludeLabel;
            wlpOrigLabel.setVisible(visibleLabel);
            gd = (GridData) wlpOrig.getLayoutData();
            gd.exclude = excludeLabel;
            wlpOrig.setVisible(visibleLabel);
            
            excludeLabel =  false;
           	visibleLabel =  true;
        }
    	gd = (GridData) wlpinformationcomp.getLayoutData();
        gd.exclude = excludeLabel;
        wlpinformationcomp.setVisible(visibleLabel);
        wlpinformationcomp.layout(false);
    	gd = (GridData) wlpinformationgroup.getLayoutData();
        gd.exclude = excludeLabel;
        wlpinformationgroup.setVisible(visibleLabel);
        wlpinformationgroup.layout(true);
        
        //*****************************
        // Schedule Information
        //*****************************
        if (observation.getSchedInfo() != null) {
        	((Group)informationgroup).setText(observation.getSchedGroupTitle());
			// The schedule table is rebuilt with redraw off, so the removal and insertion are
			// painted once when redraw is turned back on.
			String[] schedInfo = observation.getSchedInfo();
			informationTable.setRedraw(false);
			informationTable.removeAll();
			int clen = schedInfo.length;
			// The table height is derived from the entry count. Fewer than 12 entries gives (count
			// - 1) rows, but at least one; 12 or more gives a fixed 10 rows and the table scrolls.
			// For example, with an item height of 20 px, 5 entries give 80 px and 30 entries give
			// 200 px, before computeTrim adds the border and header trim.
			int listHeight = informationTable.getItemHeight() * 10;
			if (clen < 12)
				listHeight = informationTable.getItemHeight() * Math.max(clen-1, 1);
	        // computeTrim turns the content height into a control height that includes the
	        // borders, and that becomes the height hint.
	        Rectangle trim = informationTable.computeTrim(0, 0, 0, listHeight);
	        gd = (GridData) informationTable.getLayoutData();
	        gd.heightHint = trim.height;
	        informationTable.setLayoutData(gd);
        
	        imsMassSubsystemId.setText(observation.getImsSubsystemId());
	        imsMassTranCode.setText(observation.getImsTranCode());
	        if (observation.getVariant().equalsIgnoreCase("I")) {
	        	excludeLabel =  false;
		        visibleLabel =  true;
	        } else {
	        	excludeLabel =  true;
			    visibleLabel =  false;
	        }
	        gd = (GridData) imsmasscomp.getLayoutData();
	        gd.exclude = excludeLabel;
	        imsmasscomp.setVisible(visibleLabel);
	        informationgroup.layout(false);
        
	        for (int i=0; i < clen; i++) {
	    	    // Each entry must hold four |-separated tokens: date, status, request number and
	    	    // job name. StringTokenizer skips empty tokens, so an entry such as d||r|j yields
	    	    // three and the fourth nextToken throws NoSuchElementException. Tokens beyond the
	    	    // fourth are ignored.
	    	    StringTokenizer st = new StringTokenizer(schedInfo[i],"|");
	    	    String dtstr = st.nextToken();
	    	    String status = st.nextToken();
				String reqnum = st.nextToken();
				String jobname = st.nextToken();				
				TableItem tableItem;
				// Values go into columns 1 to 4, leaving the zero-width column 0 empty.
				tableItem = new TableItem(informationTable, SWT.NONE);
				tableItem.setText(1, dtstr);
				tableItem.setText(2, status);
				tableItem.setText(3, reqnum);
				tableItem.setText(4, jobname);
	        }
	        
			informationTable.setRedraw(true);
	        // Columns are packed after the rows are in, so each width fits its longest value.
	        // Column 0 stays at zero width.
	        for (int i = 1; i < informationTable.getColumnCount(); i++) {
	            informationTable.getColumn(i).pack();
	        }    	

		    excludeLabel =  false;
	        visibleLabel =  true;        
        } else if (observation.getStepInfo() != null ) {
        	((Group)informationgroup).setText(Messages.getString("ObservationView.GroupLabel.StepInformation"));
			// Step info puts each whole entry into the date column, a single blank into status,
			// and nothing into the request and job columns. The IMS composite is not touched in
			// this branch.
			String[] stepInfo = observation.getStepInfo();
			informationTable.setRedraw(false);
			informationTable.removeAll();
			int clen = stepInfo.length;
			// Same height rule as the schedule table: (count - 1) rows, at least one, below 12
			// entries, otherwise 10 rows with scrolling.
			int listHeight = informationTable.getItemHeight() * 10;
			if (clen < 12)
				listHeight = informationTable.getItemHeight() * Math.max(clen-1, 1);
	        Rectangle trim = informationTable.computeTrim(0, 0, 0, listHeight);
	        gd = (GridData) informationTable.getLayoutData();
	        gd.heightHint = trim.height;
	        informationTable.setLayoutData(gd);
        
	        for (int i=0; i < clen; i++) {
				String dtstr = stepInfo[i];
				String status = " ";
				String reqnum = "";
				String jobname = "";				
				TableItem tableItem;
				tableItem = new TableItem(informationTable, SWT.NONE);
				tableItem.setText(1, dtstr);
				tableItem.setText(2, status);
				tableItem.setText(3, reqnum);
				tableItem.setText(4, jobname);
	        }
	        
			informationTable.setRedraw(true);
	        for (int i = 1; i < informationTable.getColumnCount(); i++) {
	            informationTable.getColumn(i).pack();
	        }    	

		    excludeLabel =  false;
	        visibleLabel =  true;                	
        } else {
		    excludeLabel =  true;
	        visibleLabel =  false;                	        	
        }
	    // Applies the final state from whichever branch ran to the table and then to its group.
	    gd = (GridData) informationTable.getLayoutData();
        gd.exclude = excludeLabel;
        informationTable.setVisible(visibleLabel);
        informationgroup.layout(false);
    	gd = (GridData) informationgroup.getLayoutData();
        gd.exclude = excludeLabel;
        informationgroup.setVisible(visibleLabel);
        informationgroup.layout(true);        

        //*****************************
        // Trigger Information
        //*****************************
        if (observation.getTriggerInfo() != null) {
        	((Group)triggergroup).setText(Messages.getString("ObservationView.GroupLabel.TriggerInformation"));
			// Trigger info is a single string, not a list, so at most one row is built.
			String triggerInfo = observation.getTriggerInfo();
			triggerTable.setRedraw(false);
			triggerTable.removeAll();
			// A fixed content height of 12 px before trim, not derived from the item height.
			int listHeight = 12;
	        Rectangle trim = triggerTable.computeTrim(0, 0, 0, listHeight);
	        gd = (GridData) triggerTable.getLayoutData();
	        gd.heightHint = trim.height;
	        triggerTable.setLayoutData(gd);

    	    // Tokens come in this order: date, status, action, request number. Fewer than four
    	    // non-empty tokens make nextToken throw NoSuchElementException.
    	    StringTokenizer st = new StringTokenizer(triggerInfo,"|");
    	    String dtstr = st.nextToken();
    	    String status = st.nextToken();
			String action = st.nextToken();
			String reqnum = st.nextToken();				
			TableItem tableItem;
			tableItem = new TableItem(triggerTable, SWT.NONE);
			tableItem.setText(1, dtstr);
			tableItem.setText(2, status);
			tableItem.setText(3, action);
			tableItem.setText(4, reqnum);
	        
			// Redraw is turned back on before packing, so the columns are sized from the row now
			// in the table.
			triggerTable.setRedraw(true);
	        for (int i = 1; i < triggerTable.getColumnCount(); i++) {
	            triggerTable.getColumn(i).pack();
	        }    	

		    excludeLabel =  false;
	        visibleLabel =  true;                	
        } else {
		    excludeLabel =  true;
	        visibleLabel =  false;                	        	
        }
	    gd = (GridData) triggerTable.getLayoutData();
        gd.exclude = excludeLabel;
        triggerTable.setVisible(visibleLabel);
        triggergroup.layout(false);
    	gd = (GridData) triggergroup.getLayoutData();
        gd.exclude = excludeLabel;
        triggergroup.setVisible(visibleLabel);
        triggergroup.layout(true);        
        // Once all groups have changed, client is laid out again and the scroll minimum is
        // recomputed. Without this, newly shown sections could be clipped with no scroll bar, and
        // hidden ones would leave extra scroll range.
        client.layout(false);
        sc2.setMinSize(client.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Blanks the main text values and empties both tables. It leaves row and group visibility,
	 * group titles and the part name as they are, and does not touch the notes, IMS, WAS, WLP, Db2
	 * activity or run-again values.
	 */
	private void setObservationDefaults() {

        generalReqnum.setText("");
		generalDescription.setText("");
		generalStatus.setText("");
		generalFailedReason.setText("");
		generalOwnedby.setText("");
		generalRequestTime.setText("");
		generalSessionStart.setText("");
		generalSessionEnd.setText("");
		generalSessionDuration.setText("");
		generalSessionDeleteDate.setText("");
		generalRepeatTimes.setText("");
		generalRepeatBeforeDate.setText("");
		
		criteriaJobname.setText("");
		criteriaSysname.setText("");
   		criteriaStepNum.setText("");
        criteriaStepName.setText("");
        criteriaProcStep.setText("");
        criteriaProgName.setText("");
        criteriaSelectMstep.setText("");
        criteriaSampleInterval.setText("");
        criteriaDuration.setText("");
        
        
        measurementSampleFileDsn.setText("");
        measurementSamplesRequested.setText("");
		measurementSamplesDone.setText("");
		measurementAsid.setText("");
		measurementJobid.setText("");
		measurementThresSettings.setText("");
		measurementStepsSched.setText("");
        measurementItemsSched.setText("");

		dataExtractors.setText("");
        db2Subsystem.setText("");
        db2Schema.setText("");
        db2Name.setText("");
		// removeAll drops the rows but keeps the columns, including the hidden first column.
		informationTable.removeAll();
		triggerTable.removeAll();

	}
    
}
