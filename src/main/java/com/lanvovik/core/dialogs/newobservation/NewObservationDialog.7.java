package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.ExtractorsList;
import com.lanvovik.core.data.ImsActiveJobsList;
import com.lanvovik.core.data.StcProperties;
import com.lanvovik.core.internal.ColumnSorter;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ImsActiveJobsItem;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The dialog for defining a new observation. Most widgets and state are public static so other
 * classes can read them. Each new dialog overwrites them, so only the latest dialog's widgets are
 * reachable.
 */
public class NewObservationDialog extends TitleAreaDialog {

	/**
	 * One jobs list is shared by every dialog instance, because the field is static.
	 */
	static ImsActiveJobsList imsactivejobslist = new ImsActiveJobsList();
	public static ExtractorsList extractorslist;

	public static NewObservationDialogEditor editor;
	/**
	 * The mapper supplies every initial widget value and must be set before Subsystems is built.
	 */
	NewObservationDialogMapper mapper;
	Constants constants = new Constants();
	public static StcProperties stcproperties;

	// The type of new request we are handling
	public static String reqAction;

	// Are we dealing with mass transactions - switches the screen layout
	public static boolean isMass = false;

	private String jobname = "";

	/**
	 * These mirror the jobs list after each rebuild or selection change.
	 */
	public static int imsActiveJobCount = 0;
	public static List imsJobResults = null;

	private String job_imsactivejobslist = "ImsActiveJobsList";

	// The new job information label widget
	public static Text newJobName;
	public static Label newActive;

	public static String jobActive = "Active";
	public static String jobActiveMulti = "(Active - Multiple Jobs Selected)";

	// The limit on how many jobs can be selected
	Integer imultijoblimit = 0;

	private java.util.List results = new ArrayList<>();

	// CICS new observation widget definitions
	public static Text newCicsTran;
	public static Text newCicsTranCount;
	private Label newCicsTranImage;
	public static Text newCicsTerm;
	public static Text newCicsTermCount;
	private Label newCicsTermImage;
	public static Text newCicsProg;
	public static Text newCicsProgCount;
	private Label newCicsProgImage;

	// Subsystem input widget definitions
	private Composite cicsimsClient;
	// All of the subsystem radio buttons go in this composite
	private Composite subsystemsRadios;
	public static Button newCicsRadio;
	public static Button newImsRadio;
	public static Button newDb2Radio;
	private Button newSysCTranCheck;
	private Button newNonCTermCheck;
	private org.eclipse.swt.widgets.Group imsTransactionsGroup;
	private org.eclipse.swt.widgets.Group imsMassGroup;
	private org.eclipse.swt.widgets.Group db2Group;
	private org.eclipse.swt.widgets.Group cicsTransactionsGroup;
	private org.eclipse.swt.widgets.Group cicsTerminalsGroup;
	private org.eclipse.swt.widgets.Group cicsProgramGroup;

	// CICS instruction label widget
	private StyledText cicsInstructionsLabel;

	public static Text newImsTran;
	public static Text newImsProgram;
	public static Text newImsUserid;
	public static Text newImsMassTran;
	public static Text newImsSubsystem;
	public TableViewer imsActiveJobsViewer;
	// Label for the "get ims jobs" instructions
	private Label imsActiveJobsInstructions;
	public static Table imsJobsTable;
	public static Text newImsplexGroup;
	public static Button newImsSubsystemRadio;
	public static Button newImsplexGroupRadio;
	private Label newImsTranImage;
	private Label newImsProgramImage;
	private Label newImsUseridImage;
	private Label newImsMassTranImage;
	private Label newImsSubsystemImage;
	private Label newImsplexGroupImage;
	public static Button newDb2Program;
	public static Button newDb2Function;
	public static Button newDb2SubsystemRadio;
	public static Button newDb2GroupRadio;
	public static Text newDb2Subsystem;
	public static Text newDb2Schema;
	public static Text newDb2Name;
	private Label newDb2SubsystemImage;
	private Label newDb2SchemaImage;
	private Label newDb2NameImage;

	private org.eclipse.swt.widgets.Group ddfGroup;
	public static Button newDdfRadio;
	public static Text newDb2CorrId;
	public static Text newDb2EndUserId;
	public static Text newDb2WkstnId;
	public static Button newDb2CorrIdIsNull;
	public static Button newDb2EndUserIdIsNull;
	public static Button newDb2WkstnIdIsNull;
	private Label newDb2CorrIdImage;
	private Label newDb2EndUserIdImage;
	private Label newDb2WkstnIdImage;

	private Group wasGroup;
	public static Button newWasRadio;
	public static Text newWasReq;
	public static Text newWasApp;
	public static Text newWasOrig;
	public static Text newWasFex;
	public static Button newWasImg;
	public static Button newWasOrigIpadr;
	public static Button newWasOrigHost;
	public static Button newWasOrigJob;
	private Label newWasReqImage;
	private Label newWasAppImage;
	private Label newWasOrigImage;
	private Label newWasOrigTypeImage;
	private Label newWasFexImage;


	private Group wlpGroup;
	public static Button newWlpRadio;
	public static Text newWlpReq;
	public static Text newWlpOrig;
	public static Button newWlpOrigIpadr;
	public static Button newWlpOrigHost;
	private Label newWlpReqImage;
	private Label newWlpOrigImage;
	private Label newWlpOrigTypeImage;

	private ColumnSorter jobnameSorter;
	private ColumnSorter typeSorter;
	private ColumnSorter jobidSorter;
	private ColumnSorter stepnameSorter;
	private ColumnSorter procstepSorter;
	private ColumnSorter asidSorter;
	private ColumnSorter asidxSorter;
	private ColumnSorter systemSorter;
	private ColumnSorter imsidSorter;
	private ColumnSorter cpuSorter;
	private ColumnSorter sioSorter;

	/**
	 * The transparent stop light is the initial image of every validation light label.
	 */
	Image imgstoplighttransparent = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightTransparent.gif").createImage();
	Integer redLight = 9;
	/**
	 * Formats counts with no decimals, e.g. 3 becomes "3".
	 */
	DecimalFormat df2 = new DecimalFormat("#0");

	// Column widths

	int checkedcolw = 25;
	/**
	 * Column widths in pixels for the IMS jobs table. The ASID and ASIDX columns both use
	 * asidxcolw.
	 */
	int jobnamecolw = 95;
	int jobidcolw = 80;
	int jobtypecolw = 45;
	int cpupctcolw = 55;
	int stepnamecolw = 90;
	int procstepcolw = 80;
	int asidxcolw = 55;
	int systemcolw = 70;

	/**
	 * Builds the subsystem radio row and one group per subsystem inside cicsimsClient. A group is
	 * hidden by setting both gd.exclude and setVisible(false), and the layout is then redone;
	 * exclude alone would still paint it, and visibility alone would keep its space. The
	 * constructor reads mapper, newJobName, stcproperties and reqAction, so these must be set
	 * first. The style argument is not passed on; the composite always uses SWT.NO_BACKGROUND.
	 */
	class Subsystems extends Composite {
		public Subsystems(Composite c, int style) {
			super(c, SWT.NO_BACKGROUND);
			setLayout(new FillLayout());
			cicsimsClient = new Composite(this, SWT.NONE);
			GridLayout layout = new GridLayout(4, false);
			GridData gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd4.minimumWidth = 0;
			cicsimsClient.setLayout(layout);

			// Composite holding the subsystem radio buttons
			subsystemsRadios = new Composite(cicsimsClient, SWT.NONE);
			// Six columns fit all six subsystem radios on one row. They share this parent, so SWT
			// keeps at most one of them selected.
			layout = new GridLayout(6, false);
			gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd4.minimumWidth = 0;
			subsystemsRadios.setLayout(layout);

			// CICS radio (shows CICS tasks)
			newCicsRadio = new Button(subsystemsRadios, SWT.RADIO);
			newCicsRadio.setText(Messages.getString("NewObservationDialog.T5Radio.CICS"));
			newCicsRadio.setSelection(mapper.new_cics_radio);
			GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.horizontalIndent = 10;
			newCicsRadio.setLayoutData(gd);
			newCicsRadio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {
					// Each radio handler resets the other subsystems, shows its own group and then
					// calls layout(false). Without that final layout, the exclude changes would
					// not move anything.
					resetSubsystemVars("IMS");

					// Show the CICS task info
					GridData gd = (GridData) cicsTransactionsGroup.getLayoutData();
					gd.exclude = false;
					cicsTransactionsGroup.setVisible(true);
					gd = (GridData) cicsInstructionsLabel.getLayoutData();
					gd.exclude = false;
					cicsInstructionsLabel.setVisible(true);
					gd = (GridData) cicsTerminalsGroup.getLayoutData();
					gd.exclude = false;
					cicsTerminalsGroup.setVisible(true);
					// Show the CICS program group depending on the version extension check
					if(!CorePlugin.getDefault().versionextension.chkNewField("CicsProg")) {
						gd = (GridData) cicsProgramGroup.getLayoutData();
						gd.exclude = false;
						cicsProgramGroup.setVisible(true);
					}

					resetSubsystemVars("DB2");
					resetSubsystemVars("DDF");
					resetSubsystemVars("WAS");
					resetSubsystemVars("WLP");
					cicsimsClient.layout(false);

				}
			});
			// DB2 subsystem group
			newDb2Radio = new Button(subsystemsRadios, SWT.RADIO);
			newDb2Radio.setText(Messages.getString("NewObservationDialog.T5Radio.DB2"));

			// The DB2 radio is only available when the job name is the generic STC ("-")
			if (!newJobName.getText().equals("-")) {
				newDb2Radio.setEnabled(false);
				newDb2Radio.setSelection(false);
			}
			else {

			// When DB2 is allowed, mapper.new_db2_radio both enables and selects the radio, so a
			// disabled DB2 radio is never left selected.
			newDb2Radio.setEnabled(mapper.new_db2_radio);
			newDb2Radio.setSelection(mapper.new_db2_radio);
			}
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newDb2Radio.setLayoutData(gd);
			newDb2Radio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {

					resetSubsystemVars("CICS");
					resetSubsystemVars("IMS");

					GridData gd = (GridData) db2Group.getLayoutData();
					gd.exclude = false;
					db2Group.setVisible(true);

					resetSubsystemVars("DDF");
					resetSubsystemVars("WAS");
					resetSubsystemVars("WLP");
					cicsimsClient.layout(false);

				}
			});

			// DDF subsystem group

			newDdfRadio = new Button(subsystemsRadios, SWT.RADIO);
			newDdfRadio.setText(Messages.getString("NewObservationDialog.T5Radio.DDF"));
			newDdfRadio.setSelection(mapper.new_ddf_radio);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newDdfRadio.setLayoutData(gd);
			newDdfRadio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {
					resetSubsystemVars("CICS");
					resetSubsystemVars("DB2");
					resetSubsystemVars("IMS");
					// Only for a new request: an empty field whose null checkbox is unticked
					// defaults to "*". A field flagged as null stays empty.
					if(reqAction.equals(constants.ACTION_NEW)) {
						if( (newDb2CorrId.getText().length() <= 0) & (newDb2CorrIdIsNull.getSelection() ? false : true) ) {
							newDb2CorrId.setText("*");
						}
						if((newDb2EndUserId.getText().length() <= 0) & (newDb2EndUserIdIsNull.getSelection() ? false : true)) {
							newDb2EndUserId.setText("*");
						}
						if((newDb2WkstnId.getText().length() <= 0) & (newDb2WkstnIdIsNull.getSelection() ? false : true)) {
							newDb2WkstnId.setText("*");
						}
					}
					GridData gd = (GridData) ddfGroup.getLayoutData();
					gd.exclude = false;
					ddfGroup.setVisible(true);
					cicsimsClient.layout(false);
					// The DB2 and DB2I extractors are added before the WAS and WLP resets, and
					// refreshExtractors runs last so the shown list reflects both.
					extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
					extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2I);
					resetSubsystemVars("WAS");
					resetSubsystemVars("WLP");
					refreshExtractors();

				}
			});
			// IMS subsystem/transaction group

			newImsRadio = new Button(subsystemsRadios, SWT.RADIO);
			newImsRadio.setText(Messages.getString("NewObservationDialog.T5Radio.IMS"));
			newImsRadio.setSelection(mapper.new_ims_radio);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newImsRadio.setLayoutData(gd);
			newImsRadio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {

					resetSubsystemVars("CICS");

					// Do some special stuff if we are working with IMS mass transactions
					if (isMass) {
						extractorslist.removeSelectedExtractor(constants.EXTRACTORTYPE_DB2);
						extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMSI);
						refreshExtractors();

						newImsSubsystemRadio.setSelection(true);
						newImsplexGroupRadio.setSelection(false);
						newImsplexGroup.setEditable(false);
						newImsplexGroup.setEnabled(false);
						newImsSubsystem.setEditable(true);
						newImsSubsystem.setEnabled(true);
						// This rebuild, setInput, refresh and copy into imsJobResults and
						// imsActiveJobCount recur as one block wherever the jobs list is reset.
						// The static copies must stay in step with what the viewer shows.
						imsactivejobslist.initImsActiveJobsList();
						imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
						imsActiveJobsViewer.refresh();
						imsJobResults = imsactivejobslist.getJobResults();
						imsActiveJobCount = imsactivejobslist.getSelectedJobCount();

						GridData gd = (GridData) imsMassGroup.getLayoutData();
						gd.exclude = false;
						imsMassGroup.setVisible(true);
						gd = (GridData) imsTransactionsGroup.getLayoutData();
						gd.exclude = true;
						imsTransactionsGroup.setVisible(false);
						// Validation reruns because the subsystem and IMSplex fields were just
						// re-enabled or disabled.
						doTi5Edits();
					}
					else {
						GridData gd = (GridData) imsTransactionsGroup.getLayoutData();
						gd.exclude = false;
						imsTransactionsGroup.setVisible(true);
					}
					resetSubsystemVars("DB2");
					resetSubsystemVars("DDF");
					resetSubsystemVars("WAS");
					resetSubsystemVars("WLP");
					cicsimsClient.layout(false);

				}
			});
			
			// No WAS radio is created when WAS is disabled. Code that touches newWasRadio must
			// check stcproperties.wasEnabled first, as the WAS reset near the end does.
			if (stcproperties.wasEnabled) {
				// WAS group
				newWasRadio = new Button(subsystemsRadios, SWT.RADIO);
				newWasRadio.setText(Messages.getString("NewObservationDialog.T5Radio.WAS"));
				newWasRadio.setSelection(mapper.new_was_radio);
				// For TNEW and TMODIFY the WAS radio is disabled and deselected even when the
				// mapper selected it.
				if (reqAction.equalsIgnoreCase(constants.ACTION_TNEW) |
						reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY)) {
						newWasRadio.setEnabled(false);
						newWasRadio.setSelection(false);
				}
				gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,
						1);
				gd.horizontalIndent = 10;
				newWasRadio.setLayoutData(gd);
				newWasRadio.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(final SelectionEvent e) {

						resetSubsystemVars("CICS");

						resetSubsystemVars("DB2");
						resetSubsystemVars("IMS");
						resetSubsystemVars("DDF");
						resetSubsystemVars("WLP");
						reqAction.equals(constants.ACTION_NEW);
						GridData gd = (GridData) wasGroup.getLayoutData();
						gd.exclude = false;
						wasGroup.setVisible(true);
						cicsimsClient.layout(false);
						extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_WAS);
						refreshExtractors();

					}
				});
			}

			if (stcproperties.wlpEnabled) {
				// WLP group
				newWlpRadio = new Button(subsystemsRadios, SWT.RADIO);
				newWlpRadio.setText(Messages.getString("NewObservationDialog.T5Radio.WLP"));
				newWlpRadio.setSelection(mapper.new_wlp_radio);
				// For TNEW and TMODIFY the WLP radio is disabled and deselected even when the
				// mapper selected it.
				if (reqAction.equalsIgnoreCase(constants.ACTION_TNEW) |
						reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY)) {
						newWlpRadio.setEnabled(false);
						newWlpRadio.setSelection(false);
				}
				gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,
						1);
				gd.horizontalIndent = 10;
				newWlpRadio.setLayoutData(gd);
				newWlpRadio.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(final SelectionEvent e) {

						resetSubsystemVars("CICS");

						resetSubsystemVars("DB2");
						resetSubsystemVars("IMS");
						resetSubsystemVars("DDF");
						resetSubsystemVars("WAS");
						reqAction.equals(constants.ACTION_NEW);
						GridData gd = (GridData) wlpGroup.getLayoutData();
						gd.exclude = false;
						wlpGroup.setVisible(true);
						cicsimsClient.layout(false);
						extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_WLP);
						refreshExtractors();

					}
				});
			}

// CICS group
			String instructions = Messages.getString("NewObservationDialog.T5Label.CicsInstr");
			cicsInstructionsLabel = new StyledText(cicsimsClient, SWT.WRAP);
			cicsInstructionsLabel.setText(instructions);
			// If we couldn't get the style definition then don't set style1
			if (!Messages.getString("NewObservationDialog.T5Label.Style1.Start").equals("-1")) {
			StyleRange style1 = new StyleRange();
			try {
			// The start and length come from message strings and must lie inside the instructions
			// text, or setStyleRange throws IllegalArgumentException. For example, start 10 and
			// length 5 would bold characters 10 to 14.
			style1.start = new Integer(Messages.getString("NewObservationDialog.T5Label.Style1.Start"));
			style1.length = new Integer(Messages.getString("NewObservationDialog.T5Label.Style1.Length"));
			}
			catch (NumberFormatException e3) {
				String logstr = "Subsystems:  Error converting style1 offset to int. " + instructions;
				System.out.println("NewObservationDialog - " + logstr);
				CorePlugin.getDefault().log.error(logstr);
			}

			style1.fontStyle = SWT.BOLD;
			style1.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
			cicsInstructionsLabel.setStyleRange(style1); }
			// If we couldn't get the style definition then don't set style2
			if (!Messages.getString("NewObservationDialog.T5Label.Style2.Start").equals("-1")) {
			StyleRange style2 = new StyleRange();
			try {
			style2.start = new Integer(Messages.getString("NewObservationDialog.T5Label.Style2.Start"));
			style2.length = new Integer(Messages.getString("NewObservationDialog.T5Label.Style2.Length"));
			}
			catch (NumberFormatException e3) {
			System.out.println("Error converting style2 offset to int");
			String logstr = "Subsystems:  Error converting style2 offset to int. " + instructions;
			System.out.println("NewObservationDialog - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			}

			style2.fontStyle = SWT.BOLD;
			style2.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
			// setStyleRange only replaces styles inside its own range, so the style1 and style2
			// ranges coexist unless they overlap.
			cicsInstructionsLabel.setStyleRange(style2); }

			// Read-only and disabled, so the instructions take neither input nor focus.
			cicsInstructionsLabel.setEditable(false);
			cicsInstructionsLabel.setEnabled(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 4, 1);
			gd.horizontalIndent = 5;
			// The CICS widgets are excluded only when IMS is preselected. Other preselected
			// subsystems rely on the CICS resets made after their groups are built.
			if (mapper.new_ims_radio)
				gd.exclude = true;
			cicsInstructionsLabel.setLayoutData(gd);

			cicsTransactionsGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			cicsTransactionsGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.CicsTran"));
			gd = new GridData(SWT.FILL, SWT.TOP, false, false, 4, 1);
			if (mapper.new_ims_radio)
				gd.exclude = true;
			cicsTransactionsGroup.setLayoutData(gd);
			cicsTransactionsGroup.setLayout(new GridLayout(2, false));

			// Instruction for transaction
			Label cicsTranInstructions = new Label(cicsTransactionsGroup, SWT.WRAP);
			cicsTranInstructions.setText(Messages.getString("NewObservationDialog.T5Label.CicsTranInstr"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			gd.horizontalIndent = 5;
			cicsTranInstructions.setLayoutData(gd);

			// Validation image
			newCicsTranImage = new Label(cicsTransactionsGroup, SWT.NONE);
			newCicsTranImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newCicsTranImage.setLayoutData(gd);

			newCicsTran = new Text(cicsTransactionsGroup, SWT.BORDER);
			newCicsTran.setText(mapper.pme_cics_tran);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			gd.horizontalIndent = 5;
			newCicsTran.setLayoutData(gd);
			newCicsTran.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					// Counts comma-separated entries after trimming. "A, B,C" gives 3, and "A,B,"
					// gives 2 because split drops trailing empty parts. The length guard is needed
					// because splitting an empty string yields one element, not zero.
					int cicstrancnt = 0;
					if (newCicsTran.getText().trim().length() > 0)
					{
						String[] cicstranarr = newCicsTran.getText().trim().split(",");
						cicstrancnt = cicstranarr.length;						
					}
					newCicsTranCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicstrancnt));

				}
			});

			// Leaving the field reruns validation of all subsystem inputs.
			newCicsTran.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();

				}
			});
			
			// Spacer label
			Label newCicsTranSpacer = new Label(cicsTransactionsGroup, SWT.NONE);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 15; 
			newCicsTranSpacer.setLayoutData(gd);

			newCicsTranCount = new Text(cicsTransactionsGroup, SWT.WRAP);
			// The same count is computed from the mapper value so the label is right before the
			// first key release.
			int cicstrancnt = 0;
			if (mapper.pme_cics_tran.trim().length() > 0)
			{
				String[] cicstranarr = mapper.pme_cics_tran.trim().split(",");
				cicstrancnt = cicstranarr.length;
			}
			newCicsTranCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicstrancnt));
			newCicsTranCount.setEditable(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
			newCicsTranCount.setLayoutData(gd);
			
			newSysCTranCheck = new Button(cicsTransactionsGroup, SWT.CHECK | SWT.WRAP);
			newSysCTranCheck.setText(Messages.getString("NewObservationDialog.T5Label.SysCTran"));
			newSysCTranCheck.setSelection(mapper.buildCICSY);
			GridData gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
			gd3.horizontalIndent = 25;
			gd3.heightHint = 25;
			newSysCTranCheck.setLayoutData(gd3);

			cicsTerminalsGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			cicsTerminalsGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.CicsTerm"));
			gd = new GridData(SWT.FILL, SWT.TOP, false, false, 4, 1);
			if(mapper.new_ims_radio) gd.exclude = true;
			cicsTerminalsGroup.setLayoutData(gd);
			cicsTerminalsGroup.setLayout(new GridLayout(2, false));

			Label cicsTermInstructions = new Label(cicsTerminalsGroup, SWT.WRAP);
			cicsTermInstructions.setText(Messages.getString("NewObservationDialog.T5Label.CicsTermInstr"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			gd.horizontalIndent = 5;

			cicsTermInstructions.setLayoutData(gd);
			
			// Validation image
			newCicsTermImage = new Label(cicsTerminalsGroup, SWT.NONE);
			newCicsTermImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newCicsTermImage.setLayoutData(gd);


			newCicsTerm = new Text(cicsTerminalsGroup, SWT.BORDER);
			newCicsTerm.setText(mapper.pme_cics_term);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			gd.horizontalIndent = 5;
			newCicsTerm.setLayoutData(gd);
			newCicsTerm.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					int cicstermcnt = 0;
					if (newCicsTerm.getText().trim().length() > 0)
					{
						String[] cicstermarr = newCicsTerm.getText().trim().split(",");
						cicstermcnt = cicstermarr.length;						
					}
					newCicsTermCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicstermcnt));

				}
			});

			newCicsTerm.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();

				}
			});

			Label newCicsTermSpacer = new Label(cicsTerminalsGroup, SWT.NONE);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 15; 
			newCicsTermSpacer.setLayoutData(gd);

			newCicsTermCount = new Text(cicsTerminalsGroup, SWT.WRAP);
			int cicstermcnt = 0;
			if (mapper.pme_cics_term.trim().length() > 0)
			{
				String[] cicstermarr = mapper.pme_cics_term.trim().split(",");
				cicstermcnt = cicstermarr.length;
			}
			newCicsTermCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicstermcnt));
			newCicsTermCount.setEditable(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
			newCicsTermCount.setLayoutData(gd);

			newNonCTermCheck = new Button(cicsTerminalsGroup, SWT.CHECK | SWT.WRAP);
			newNonCTermCheck.setText(Messages.getString("NewObservationDialog.T5Label.NonCTerm"));
			newNonCTermCheck.setSelection(mapper.noncterm);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
			gd3.horizontalIndent = 25;
			gd3.heightHint = 25;
			newNonCTermCheck.setLayoutData(gd3);
			
			cicsProgramGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			cicsProgramGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.CicsProg"));
			gd = new GridData(SWT.FILL, SWT.TOP, false, false, 4, 1);
			cicsProgramGroup.setLayoutData(gd);
			cicsProgramGroup.setLayout(new GridLayout(2, false));
			// Hide the CICS program group depending on the version extension check
			if(!CorePlugin.getDefault().versionextension.chkNewField("CicsProg")) {
				gd = (GridData) cicsProgramGroup.getLayoutData();
				gd.exclude = true;
				cicsProgramGroup.setVisible(false);	
			}

			Label cicsProgInstructions = new Label(cicsProgramGroup, SWT.WRAP);
			cicsProgInstructions.setText(Messages.getString("NewObservationDialog.T5Label.CicsProgInstr"));
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
			gd.horizontalIndent = 5;

			cicsProgInstructions.setLayoutData(gd);
			
			// Validation image
			newCicsProgImage = new Label(cicsProgramGroup, SWT.NONE);
			newCicsProgImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newCicsProgImage.setLayoutData(gd);

			newCicsProg = new Text(cicsProgramGroup, SWT.BORDER);
			newCicsProg.setText(mapper.pme_cics_prog);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			gd.horizontalIndent = 5;
			newCicsProg.setLayoutData(gd);
			newCicsProg.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					int cicsprogcnt = 0;
					if (newCicsProg.getText().trim().length() > 0)
					{
						String[] cicsprogarr = newCicsProg.getText().trim().split(",");
						cicsprogcnt = cicsprogarr.length;						
					}
					newCicsProgCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicsprogcnt));

				}
			});

			newCicsProg.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();

				}
			});
			
			Label newCicsProgSpacer = new Label(cicsProgramGroup, SWT.NONE);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 15; 
			newCicsProgSpacer.setLayoutData(gd);

			newCicsProgCount = new Text(cicsProgramGroup, SWT.WRAP);
			int cicsprogcnt = 0;
			if (mapper.pme_cics_prog.trim().length() > 0)
			{
				String[] cicsprogarr = mapper.pme_cics_prog.trim().split(",");
				cicsprogcnt = cicsprogarr.length;
			}
			newCicsProgCount.setText(Messages.getString("NewObservationDialog.T5Label.CicsCount") + df2.format(cicsprogcnt));
			newCicsProgCount.setEditable(false);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
			newCicsProgCount.setLayoutData(gd);
					

			// IMS Transaction group definition
			imsTransactionsGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			imsTransactionsGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.ImsTran"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false,
					4, 1);
			if (!mapper.new_ims_radio) gd.exclude = true;
			imsTransactionsGroup.setLayoutData(gd);
			imsTransactionsGroup.setLayout(new GridLayout(9, false));

			Label imsTranInstructions = new Label(imsTransactionsGroup, SWT.NONE);
			imsTranInstructions.setText(Messages.getString("NewObservationDialog.T5Label.ImsTranInstr"));
			GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					9, 1);
			gd2.horizontalIndent = 5;
			imsTranInstructions.setLayoutData(gd2);

			Label newImsTranLabel = new Label(imsTransactionsGroup, SWT.NONE);
			newImsTranLabel.setText(Messages.getString("NewObservationDialog.T5Label.ImsTran"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 5;
			newImsTranLabel.setLayoutData(gd2);
			
			// Validation image
			newImsTranImage = new Label(imsTransactionsGroup, SWT.NONE);
			newImsTranImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newImsTranImage.setLayoutData(gd);

			newImsTran = new Text(imsTransactionsGroup, SWT.BORDER);
			newImsTran.setText(mapper.pme_ims_txncode);
			newImsTran.setTextLimit(8);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd3.widthHint = 65;
			
			newImsTran.setLayoutData(gd3);
			newImsTran.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});
			
			Label newImsProgramLabel = new Label(imsTransactionsGroup, SWT.NONE);
			newImsProgramLabel.setText(Messages.getString("NewObservationDialog.T5Label.ImsProg"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newImsProgramLabel.setLayoutData(gd2);
			
			// Validation image
			newImsProgramImage = new Label(imsTransactionsGroup, SWT.NONE);
			newImsProgramImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newImsProgramImage.setLayoutData(gd);

			newImsProgram = new Text(imsTransactionsGroup, SWT.BORDER);
			newImsProgram.setText(mapper.pme_ims_progname);
			newImsProgram.setTextLimit(8);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,	1, 1);
			gd3.widthHint = 65;
			newImsProgram.setLayoutData(gd3);
			newImsProgram.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});
			
			Label newImsUseridLabel = new Label(imsTransactionsGroup, SWT.NONE);
			newImsUseridLabel.setText(Messages.getString("NewObservationDialog.T5Label.ImsUser"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newImsUseridLabel.setLayoutData(gd2);
			
			// Validation image
			newImsUseridImage = new Label(imsTransactionsGroup, SWT.NONE);
			newImsUseridImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newImsUseridImage.setLayoutData(gd);

			newImsUserid = new Text(imsTransactionsGroup, SWT.BORDER);
			newImsUserid.setText(mapper.pme_ims_userid);
			newImsUserid.setTextLimit(8);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,	1, 1);
			gd3.widthHint = 65; 
			newImsUserid.setLayoutData(gd3);
			newImsUserid.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			// IMS Mass Transaction group definition
			imsMassGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			// This group is always excluded at construction. Only the IMS radio handler in mass
			// mode shows it.
			imsMassGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.ImsTran"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			gd.exclude = true;
			imsMassGroup.setLayoutData(gd);
			// Seven columns take the first row: subsystem radio, light and text (3), then IMSplex
			// radio, light and a text spanning 2 (4).
			imsMassGroup.setLayout(new GridLayout(7, false));

			Label imsMassInstructions = new Label(imsMassGroup, SWT.NONE);
			imsMassInstructions.setText(Messages.getString("NewObservationDialog.T5Label.ImsMassInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 7, 1);
			gd2.horizontalIndent = 5;
			imsMassInstructions.setLayoutData(gd2);

			newImsSubsystemRadio = new Button(imsMassGroup, SWT.RADIO);
			newImsSubsystemRadio.setText(Messages.getString("NewObservationDialog.T5Label.ImsSubsystem"));
			newImsSubsystemRadio.setSelection(mapper.pme_imssubsystem_radio);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd2.horizontalIndent = 5;
			newImsSubsystemRadio.setLayoutData(gd2);
			newImsSubsystemRadio.addSelectionListener(new SelectionAdapter() {

				// Choosing the subsystem clears and disables the IMSplex group field. The IMSplex
				// radio does the reverse, so only one of the two fields carries a value.
				public void widgetSelected(final SelectionEvent e) {
					newImsSubsystemRadio.setSelection(true);
					newImsplexGroupRadio.setSelection(false);
					newImsplexGroup.setText("");
					newImsplexGroup.setEditable(false);
					newImsplexGroup.setEnabled(false);
					newImsSubsystem.setEditable(true);
					newImsSubsystem.setEnabled(true);
					imsMassGroup.layout(false);
					doTi5Edits();
					// Runs after validation. A red light on the subsystem, IMSplex group or mass
					// transaction rebuilds the jobs list, so no job list stays on show for input
					// that failed.
					if (editor.imssubsystemLight == editor.redLight |
						editor.imsplexgroupLight == editor.redLight |
						editor.imsmasstranLight == editor.redLight) {
						imsactivejobslist.initImsActiveJobsList();
						imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
						imsActiveJobsViewer.refresh();
						imsJobResults = imsactivejobslist.getJobResults();
						imsActiveJobCount = imsactivejobslist.getSelectedJobCount();}
				}

			});
			newImsSubsystemImage = new Label(imsMassGroup, SWT.NONE);
			newImsSubsystemImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newImsSubsystemImage.setLayoutData(gd);

			
			newImsSubsystem = new Text(imsMassGroup, SWT.BORDER);
			newImsSubsystem.setText(mapper.pme_ims_subsystem);
			newImsSubsystem.setTextLimit(4);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd3.widthHint = 40;
			newImsSubsystem.setLayoutData(gd3);
			newImsSubsystem.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			newImsplexGroupRadio = new Button(imsMassGroup, SWT.RADIO);
			newImsplexGroupRadio.setText(Messages.getString("NewObservationDialog.T5Label.ImsplexGroup"));
			newImsplexGroupRadio.setSelection(mapper.pme_imsplex_radio);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			gd2.horizontalIndent = 5;

			newImsplexGroupRadio.setLayoutData(gd2);
			newImsplexGroupRadio.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					newImsSubsystemRadio.setSelection(false);
					newImsplexGroupRadio.setSelection(true);
					newImsSubsystem.setText("");
					newImsplexGroup.setEditable(true);
					newImsplexGroup.setEnabled(true);
					newImsSubsystem.setEditable(false);
					newImsSubsystem.setEnabled(false);
					imsMassGroup.layout(false);
					doTi5Edits();
					if (editor.imssubsystemLight == editor.redLight |
						editor.imsplexgroupLight == editor.redLight |
						editor.imsmasstranLight == editor.redLight) {	
						imsactivejobslist.initImsActiveJobsList();
						imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
						imsActiveJobsViewer.refresh();
						imsJobResults = imsactivejobslist.getJobResults();
						imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
					}
				}

			});
			newImsplexGroupImage = new Label(imsMassGroup, SWT.NONE);
			newImsplexGroupImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newImsplexGroupImage.setLayoutData(gd);

			newImsplexGroup = new Text(imsMassGroup, SWT.BORDER);
			newImsSubsystem.setText(mapper.pme_ims_subsystem);
			newImsplexGroup.setTextLimit(8);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);

			gd3.widthHint = 80;
			newImsplexGroup.setLayoutData(gd3);
			newImsplexGroup.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});


			Label newImsMassTranLabel = new Label(imsMassGroup, SWT.NONE);
			newImsMassTranLabel.setText(Messages.getString("NewObservationDialog.T5Label.ImsTran"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;

			newImsMassTranLabel.setLayoutData(gd2);
			newImsMassTranImage = new Label(imsMassGroup, SWT.NONE);
			newImsMassTranImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			
			newImsMassTranImage.setLayoutData(gd);
			newImsMassTran = new Text(imsMassGroup, SWT.BORDER);
			newImsMassTran.setText(mapper.pme_imsmass_txncode);
			newImsMassTran.setTextLimit(8);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			gd3.widthHint = 65;
			newImsMassTran.setLayoutData(gd3);

			newImsMassTran.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();
					if (editor.imssubsystemLight == editor.redLight |
						editor.imsplexgroupLight == editor.redLight |
						editor.imsmasstranLight == editor.redLight) {
						imsactivejobslist.initImsActiveJobsList();
						imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
						imsActiveJobsViewer.refresh();
						imsJobResults = imsactivejobslist.getJobResults();
						imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
					}

				}
			});
			
			// Get IMS Jobs Button
			Button getImsJobsButton = new Button(imsMassGroup, SWT.PUSH);
			getImsJobsButton.setText(Messages.getString("NewObservationDialog.T5Button.ImsActiveJobs"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					3, 1);
			gd2.horizontalIndent = 5;

			getImsJobsButton.setLayoutData(gd2);
			getImsJobsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doTi5Edits();
					// The active jobs ping runs only when none of the three inputs is red.
					// Otherwise the jobs list is rebuilt and the table is left as it was.
					if (editor.imssubsystemLight == editor.redLight |
							editor.imsplexgroupLight == editor.redLight |
							editor.imsmasstranLight == editor.redLight) {
						imsactivejobslist.initImsActiveJobsList();
						imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
						imsActiveJobsViewer.refresh();
						imsJobResults = imsactivejobslist.getJobResults();
						imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
					}
					else {
					GridData gd = (GridData) imsJobsTable.getLayoutData();
					gd.exclude = false;
					imsActiveJobsInstructions.setVisible(true);
					imsJobsTable.setVisible(true);
					cicsimsClient.layout(false);
					runPing(job_imsactivejobslist);
					}
				}
			});

			// row spacer
			Label spacer = new Label(imsMassGroup, SWT.NONE);
			// This spans all 7 columns, so it can never share a row and starts a new one.
			spacer.setText("");
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 7, 1);
			gd2.horizontalIndent = 5;
			spacer.setLayoutData(gd2);

			// Label for the "get ims jobs" instructions
			imsActiveJobsInstructions = new Label(imsMassGroup, SWT.NONE);
			imsActiveJobsInstructions.setText(Messages.getString("NewObservationDialog.T5Label.ImsActiveJobsInstr"));
			imsActiveJobsInstructions.setVisible(false);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 7, 1);
			gd2.horizontalIndent = 5;
			imsActiveJobsInstructions.setLayoutData(gd2);

			// IMS jobs table
			imsJobsTable = new Table(imsMassGroup, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

			imsJobsTable.setHeaderVisible(true);
			imsJobsTable.setVisible(false);

			imsActiveJobsViewer = new TableViewer(imsJobsTable);

			// JOB check column
			TableColumn column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText("");
			column.setWidth(checkedcolw);

			// Jobname column
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobName"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobName"));
			column.setWidth(jobnamecolw);
			// All sorters compare the string fields ignoring case, including the ASID, CPU and SIO
			// columns. Numbers therefore sort as text, so "10" comes before "9".
			jobnameSorter = new ColumnSorter(imsActiveJobsViewer, column) {

				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).jobname.compareToIgnoreCase(((ImsActiveJobsItem) e2).jobname);

				}
			};

			// Job type
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.Type"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.Type"));
			column.setWidth(jobtypecolw);
			typeSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).jobtype.compareToIgnoreCase(((ImsActiveJobsItem) e2).jobtype);
				}
			};

			// Jobid
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobId"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobId"));
			column.setWidth(jobidcolw);
			jobidSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).jobid.compareToIgnoreCase(((ImsActiveJobsItem) e2).jobid);
				}
			};

			// Stepname
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.StepName"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.StepName"));
			column.setWidth(stepnamecolw);
			stepnameSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).stepname.compareToIgnoreCase(((ImsActiveJobsItem) e2).stepname);
				}
			};

			// Proc step
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ProcStep"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ProcStep"));
			column.setWidth(procstepcolw);
			procstepSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).procstep.compareToIgnoreCase(((ImsActiveJobsItem) e2).procstep);
				}
			};

			// ASID
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASID"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASID"));
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);
			asidSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).asid.compareToIgnoreCase(((ImsActiveJobsItem) e2).asid);
				}
			};

			// ASIDX
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASIDX"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASIDX"));
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);
			asidxSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).asidx.compareToIgnoreCase(((ImsActiveJobsItem) e2).asidx);
				}
			};

			// System
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.System"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.System"));
			column.setWidth(systemcolw);
			systemSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).system.compareToIgnoreCase(((ImsActiveJobsItem) e2).system);
				}
			};

			// IMSId
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ImsId"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ImsId"));
			column.setWidth(imsidcolw);
			imsidSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).imsid.compareToIgnoreCase(((ImsActiveJobsItem) e2).imsid);
				}
			};

			// CPU Percent
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.CpuPct"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.CpuPct"));
			column.setWidth(cpupctcolw);
			column.setAlignment(SWT.RIGHT);
			cpuSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).cpu.compareToIgnoreCase(((ImsActiveJobsItem) e2).cpu);
				}
			};

			// SIO Rate
			column = new TableColumn(imsJobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.SIO"));
			column.setToolTipText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.SIO"));
			column.setWidth(siocolw);
			column.setAlignment(SWT.RIGHT);
			sioSorter = new ColumnSorter(imsActiveJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ImsActiveJobsItem) e1).sio.compareToIgnoreCase(((ImsActiveJobsItem) e2).sio);
				}
			};

			// Every selection event reaches both this untyped listener and the SelectionAdapter
			// below. This one was added first, so it runs first; it only prints.
			imsJobsTable.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (event.detail == SWT.CHECK) {
						System.out.println("You checked " + event.item);
					} else {
						System.out.println("You selected " + event.item);
					}

				}
			});

			imsJobsTable.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final TableItem tabitem = (TableItem) e.item;

					
					// A check is kept only while fewer jobs than imultijoblimit are already
					// selected. Anything else clears the item's checkitem and unticks the box, so
					// unchecking and over-limit checks end the same way. For example, with a limit
					// of 3 and 3 jobs selected, ticking a fourth undoes the tick.
					if ((tabitem.getChecked() & imsactivejobslist.getSelectedJobCount().intValue() < imultijoblimit.intValue())) {
						((ImsActiveJobsItem) tabitem.getData()).checkitem = "checked";
						System.out.println("selected item " + ((ImsActiveJobsItem) tabitem.getData()).counter);
					} else {
						((ImsActiveJobsItem) tabitem.getData()).checkitem = "";
						tabitem.setChecked(false);
					}
					// Update the active jobs count variable in the dialog initiator
					// too
					imsActiveJobCount = imsactivejobslist.getSelectedJobCount();
					if (imsActiveJobCount > 0) {
						newActive.setText(jobActive);
						if (imsActiveJobCount > 1) {
							newActive.setText(jobActiveMulti);
						}
						newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
					}

					// Input is set again so the label provider redraws every row from the
					// checkitem values just changed.
					imsActiveJobsViewer.setInput(imsactivejobslist.getJobResults().toArray());
					imsActiveJobsViewer.refresh();
					doTi5Edits();

				}
			});
			// Initial sort by job name
			jobnameSorter.setSorter(jobnameSorter, 1);

			// Hash lookup must be enabled before the viewer's first setInput, which JFace refuses
			// otherwise. It is placed after the table setup and just before the first setInput for
			// that reason.
			imsActiveJobsViewer.setUseHashlookup(true);

			imsActiveJobsViewer.setLabelProvider(new ImsActiveJobsLabelProvider());
			// ArrayContentProvider matches the toArray() input given to setInput throughout.
			imsActiveJobsViewer.setContentProvider(new ArrayContentProvider());
			imsActiveJobsViewer.setInput(results.toArray());

			gd4 = new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1);
			imsJobsTable.setLayoutData(gd4);
			// Height for five rows: item height times 5, plus the trim computeTrim adds for
			// border, header and scroll bars. For example, an 18-pixel item height gives a
			// 90-pixel client area before trim.
			int imsListHeight = imsJobsTable.getItemHeight() * 5;
			Rectangle imstrim2 = imsJobsTable.computeTrim(0, 0, 0, imsListHeight);
			gd4 = (GridData) imsJobsTable.getLayoutData();
			gd4.heightHint = imstrim2.height;
			imsJobsTable.setLayoutData(gd4);
			imsMassGroup.layout(false);
			
			// Show the jobs list when an IMS transaction is already set
			if (mapper.new_ims_radio && mapper.pme_ims_txncode.length() > 0)
			{
			gd = (GridData) imsJobsTable.getLayoutData();
			gd.exclude = false;
			imsActiveJobsInstructions.setVisible(true);
			imsJobsTable.setVisible(true);
			cicsimsClient.layout(false);
			runPing(job_imsactivejobslist);
			}


			
// DB2 subsystem group
			db2Group = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			db2Group.setText(Messages.getString("NewObservationDialog.T5GroupLabel.Db2"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			if (!mapper.new_db2_radio) gd.exclude = true;
			db2Group.setLayoutData(gd);
			db2Group.setLayout(new GridLayout(4, false));

			// Db2 subsystem instruction
			Label db2Instructions = new Label(db2Group, SWT.NONE);
			db2Instructions.setText(Messages.getString("NewObservationDialog.T5Label.Db2Instr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					4, 1);
			gd2.horizontalIndent = 5;
			gd2.minimumHeight = 30;
			db2Instructions.setLayoutData(gd2);

			// Subsystem row
			Composite db2subsysComp = new Composite(db2Group, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			db2subsysComp.setLayoutData(gd);
			db2subsysComp.setLayout(new GridLayout(4, false));

			newDb2SubsystemRadio = new Button(db2subsysComp, SWT.RADIO);

			newDb2SubsystemRadio.setText(Messages.getString("NewObservationDialog.T5Radio.Db2Subsystem"));
			newDb2SubsystemRadio.setSelection(mapper.pme_db2_subsystem_radio);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			newDb2SubsystemRadio.setLayoutData(gd);
			newDb2SubsystemRadio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {
				}

			});
			newDb2GroupRadio = new Button(db2subsysComp, SWT.RADIO);

			newDb2GroupRadio.setText(Messages.getString("NewObservationDialog.T5Radio.Db2Group"));
			newDb2GroupRadio.setSelection(mapper.pme_db2_group_radio);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			newDb2GroupRadio.setLayoutData(gd);
			newDb2GroupRadio.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				}

			});
			newDb2SubsystemImage = new Label(db2subsysComp, SWT.NONE);
			newDb2SubsystemImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2SubsystemImage.setLayoutData(gd);
			
			newDb2Subsystem = new Text(db2subsysComp, SWT.BORDER);
			newDb2Subsystem.setText(mapper.pme_db2_subsystem);
			newDb2Subsystem.setTextLimit(4);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd3.widthHint = 40;
			newDb2Subsystem.setLayoutData(gd3);

			newDb2Subsystem.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			
// Collection Schema label
			Label newDb2SchemaLabel = new Label(db2Group, SWT.NONE);
			newDb2SchemaLabel.setText(Messages.getString("NewObservationDialog.T5Label.Db2Schema"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					2, 1);
			gd2.horizontalIndent = 10;
			newDb2SchemaLabel.setLayoutData(gd2);

			newDb2SchemaImage = new Label(db2Group, SWT.NONE);
			newDb2SchemaImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2SchemaImage.setLayoutData(gd);

			newDb2Schema = new Text(db2Group, SWT.BORDER);
			newDb2Schema.setText(mapper.pme_db2_schema);
			newDb2Schema.setTextLimit(70);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd3.widthHint = 250;

			newDb2Schema.setLayoutData(gd3);
			newDb2Schema.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});
// Collection name/program row
			Composite db2nameComp = new Composite(db2Group, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			db2nameComp.setLayoutData(gd);
			db2nameComp.setLayout(new GridLayout(4, false));

			newDb2Program = new Button(db2nameComp, SWT.RADIO);

			newDb2Program.setText(Messages.getString("NewObservationDialog.T5Radio.Db2Program"));
			newDb2Program.setSelection(mapper.pme_db2_program);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			newDb2Program.setLayoutData(gd);

			newDb2Program.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(final SelectionEvent e) {
				}

			});
			newDb2Function = new Button(db2nameComp, SWT.RADIO);
			newDb2Function.setText(Messages.getString("NewObservationDialog.T5Radio.Db2Function"));
			newDb2Function.setSelection(mapper.pme_db2_function);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			newDb2Function.setLayoutData(gd);
			newDb2Function.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				}

			});
			newDb2NameImage = new Label(db2nameComp, SWT.NONE);
			newDb2NameImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2NameImage.setLayoutData(gd);

			newDb2Name = new Text(db2nameComp, SWT.BORDER);
			newDb2Name.setText(mapper.pme_db2_name);
			newDb2Name.setTextLimit(70);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER,
					true, false, 1, 1);

			gd3.widthHint = 250;
			newDb2Name.setLayoutData(gd3);
			newDb2Name.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			// Hide the DB2 group unless the job name is the generic STC ("-")
			if (!newJobName.getText().equals("-")) {
				db2Group.setVisible(false);
			}


			// DDF subsystem input group
			ddfGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			ddfGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.Ddf"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			if(!mapper.new_ddf_radio) gd.exclude = true;
			ddfGroup.setLayoutData(gd);
			ddfGroup.setLayout(new GridLayout(4, false));

			// DDF subsystem instruction
			Label ddfInstructions = new Label(ddfGroup, SWT.NONE);
			ddfInstructions.setText(Messages.getString("NewObservationDialog.T5Label.DdfInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					4, 1);
			gd2.horizontalIndent = 5;
			gd2.minimumHeight = 30;
			ddfInstructions.setLayoutData(gd2);

			// Correlation Id
			Label newDb2CorrIdLabel = new Label(ddfGroup, SWT.NONE);
			newDb2CorrIdLabel.setText(Messages.getString("NewObservationDialog.T5Label.Db2CorrId"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newDb2CorrIdLabel.setLayoutData(gd2);
			newDb2CorrIdImage = new Label(ddfGroup, SWT.NONE);
			newDb2CorrIdImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2CorrIdImage.setLayoutData(gd);

			newDb2CorrId = new Text(ddfGroup, SWT.BORDER);
			newDb2CorrId.setText(mapper.pme_db2_corrid);
			newDb2CorrId.setTextLimit(12);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,	1, 1);
			gd3.widthHint = 80;

			newDb2CorrId.setLayoutData(gd3);
			newDb2CorrId.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				// A value that validates unticks the null checkbox. Ticking null clears the text,
				// so a field never holds both a value and the null flag.
				if(editor.db2corridValid) {newDb2CorrIdIsNull.setSelection(false); }
				}
			});

			newDb2CorrIdIsNull= new Button(ddfGroup, SWT.CHECK);
			newDb2CorrIdIsNull.setText(Messages.getString("NewObservationDialog.T5Button.NullDb2CorrId"));
			newDb2CorrIdIsNull.setSelection(mapper.pme_db2_corrid_isnull);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newDb2CorrIdIsNull.setLayoutData(gd);

			newDb2CorrIdIsNull.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				doTi5Edits();
				if (newDb2CorrIdIsNull.getSelection()) {
					newDb2CorrId.setText("");}
				}
			});

			// End User Id
			Label newDb2EndUserIdLabel = new Label(ddfGroup, SWT.NONE);
			newDb2EndUserIdLabel.setText(Messages.getString("NewObservationDialog.T5Label.Db2EndUserId"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newDb2EndUserIdLabel.setLayoutData(gd2);
			newDb2EndUserIdImage = new Label(ddfGroup, SWT.NONE);
			newDb2EndUserIdImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2EndUserIdImage.setLayoutData(gd);

			newDb2EndUserId = new Text(ddfGroup, SWT.BORDER);
			newDb2EndUserId.setText(mapper.pme_db2_enduserid);
			newDb2EndUserId.setTextLimit(16);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,	1, 1);
			gd3.widthHint = 100;

			newDb2EndUserId.setLayoutData(gd3);
			newDb2EndUserId.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();
					// A valid end user id unticks its null checkbox.
					if(editor.db2enduseridValid)  {newDb2EndUserIdIsNull.setSelection(false); }

					}
			});

			newDb2EndUserIdIsNull= new Button(ddfGroup, SWT.CHECK);
			newDb2EndUserIdIsNull.setText(Messages.getString("NewObservationDialog.T5Button.NullDb2EndUserId"));
			newDb2EndUserIdIsNull.setSelection(mapper.pme_db2_enduserid_isnull);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newDb2EndUserIdIsNull.setLayoutData(gd);

			newDb2EndUserIdIsNull.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				doTi5Edits();
				if (newDb2EndUserIdIsNull.getSelection()) {
					newDb2EndUserId.setText("");}
				}
			});
			

			// Workstation id
			Label newDb2WkstnIdLabel = new Label(ddfGroup, SWT.NONE);
			newDb2WkstnIdLabel.setText(Messages.getString("NewObservationDialog.T5Label.Db2WkstnId"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newDb2WkstnIdLabel.setLayoutData(gd2);
			newDb2WkstnIdImage = new Label(ddfGroup, SWT.NONE);
			newDb2WkstnIdImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newDb2WkstnIdImage.setLayoutData(gd);

			newDb2WkstnId = new Text(ddfGroup, SWT.BORDER);
			newDb2WkstnId.setText(mapper.pme_db2_wkstnid);
			newDb2WkstnId.setTextLimit(18);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,	1, 1);
			gd3.widthHint = 120;

			newDb2WkstnId.setLayoutData(gd3);
			newDb2WkstnId.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();
					// A valid workstation id unticks its null checkbox.
					if (editor.db2wkstnidValid)  {newDb2WkstnIdIsNull.setSelection(false); }

				}
			});

			newDb2WkstnIdIsNull= new Button(ddfGroup, SWT.CHECK);
			newDb2WkstnIdIsNull.setText(Messages.getString("NewObservationDialog.T5Button.NullDb2WkstnId"));
			newDb2WkstnIdIsNull.setSelection(mapper.pme_db2_wkstnid_isnull);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.horizontalIndent = 10;
			newDb2WkstnIdIsNull.setLayoutData(gd);

			newDb2WkstnIdIsNull.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				doTi5Edits();
				if (newDb2WkstnIdIsNull.getSelection()) {
					newDb2WkstnId.setText("");}
				}
			});

			// Because the CICS groups were laid out unless IMS was preselected, a preselected DDF
			// radio resets CICS here.
			if (newDdfRadio.getSelection()) {
				resetSubsystemVars("CICS");
			}

			// WAS subsystem input group
			wasGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			wasGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.Was"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			if (!mapper.new_was_radio) gd.exclude = true;
			wasGroup.setLayoutData(gd);
			wasGroup.setLayout(new GridLayout(6, false));

			// instruction
			Label wasInstructions = new Label(wasGroup, SWT.NONE);
			wasInstructions.setText(Messages.getString("NewObservationDialog.T5Label.WasInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					6, 1);
			gd2.horizontalIndent = 5;
			gd2.minimumHeight = 30;
			wasInstructions.setLayoutData(gd2);

			// WAS request id
			Label newWasReqLabel = new Label(wasGroup, SWT.NONE);
			newWasReqLabel.setText(Messages.getString("NewObservationDialog.T5Label.WasReq"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWasReqLabel.setLayoutData(gd2);
			newWasReqImage = new Label(wasGroup, SWT.NONE);
			newWasReqImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWasReqImage.setLayoutData(gd);

			newWasReq = new Text(wasGroup, SWT.BORDER);
			newWasReq.setText(mapper.pme_was_req);
			newWasReq.setTextLimit(79);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWasReq.setLayoutData(gd3);
			newWasReq.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			// Application
			Label newWasAppLabel = new Label(wasGroup, SWT.NONE);
			newWasAppLabel.setText(Messages.getString("NewObservationDialog.T5Label.WasApp"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWasAppLabel.setLayoutData(gd2);
			newWasAppImage = new Label(wasGroup, SWT.NONE);
			newWasAppImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWasAppImage.setLayoutData(gd);

			newWasApp = new Text(wasGroup, SWT.BORDER);
			newWasApp.setText(mapper.pme_was_app);
			newWasApp.setTextLimit(79);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWasApp.setLayoutData(gd3);
			newWasApp.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			Label filler2Label = new Label(wasGroup, SWT.NONE);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					6, 1);
			filler2Label.setLayoutData(gd2);
			
			
			// scope of request
			Label newWasOrigTypeLabel = new Label(wasGroup, SWT.NONE);
			newWasOrigTypeLabel.setText(Messages.getString("NewObservationDialog.T5Label.WasOrigType"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWasOrigTypeLabel.setLayoutData(gd2);
			newWasOrigTypeImage = new Label(wasGroup, SWT.NONE);
			newWasOrigTypeImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWasOrigTypeImage.setLayoutData(gd);

			// These three are the only radios in wasGroup, so SWT keeps at most one of them
			// selected.
			newWasOrigIpadr = new Button(wasGroup, SWT.RADIO);
			newWasOrigIpadr.setText(Messages.getString("NewObservationDialog.T5Radio.WasOrigIpadr"));
			newWasOrigIpadr.setSelection(mapper.pme_was_origIpadr);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			newWasOrigIpadr.setLayoutData(gd);
			newWasOrigIpadr.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					doTi5Edits();
				}
			});
			
			newWasOrigHost = new Button(wasGroup, SWT.RADIO);
			newWasOrigHost.setText(Messages.getString("NewObservationDialog.T5Radio.WasOrigHost"));
			newWasOrigHost.setSelection(mapper.pme_was_origHost);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			newWasOrigHost.setLayoutData(gd);
			newWasOrigHost.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					doTi5Edits();
				}
			});
			
			newWasOrigJob= new Button(wasGroup, SWT.RADIO);
			newWasOrigJob.setText(Messages.getString("NewObservationDialog.T5Radio.WasOrigJob"));
			newWasOrigJob.setSelection(mapper.pme_was_origJob);
			// The origin type row fills the group's six columns: label 1, light 1, IP address 1,
			// host 1 and job 2.
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					2, 1);
			newWasOrigJob.setLayoutData(gd);
			newWasOrigJob.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					doTi5Edits();
				}
			});
			
			
			// Origin
			Label newWasOrigLabel = new Label(wasGroup, SWT.NONE);
			newWasOrigLabel.setText(Messages.getString("NewObservationDialog.T5Label.WasOrig"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWasOrigLabel.setLayoutData(gd2);
			newWasOrigImage = new Label(wasGroup, SWT.NONE);
			newWasOrigImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWasOrigImage.setLayoutData(gd);

			newWasOrig = new Text(wasGroup, SWT.BORDER);
			newWasOrig.setText(mapper.pme_was_orig);
			newWasOrig.setTextLimit(79);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWasOrig.setLayoutData(gd3);
			newWasOrig.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				// An origin that trims to "*" leaves no origin type selected.
				if (newWasOrig.getText().trim().equals("*")) 
				{
					// deselect all of the type of origin buttons
					newWasOrigIpadr.setSelection(false);
					newWasOrigHost.setSelection(false);
					newWasOrigJob.setSelection(false);
					wasGroup.layout(false);
				}

				}
			});

			Label filler3Label = new Label(wasGroup, SWT.NONE);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					6, 1);
			filler3Label.setLayoutData(gd2);
// filter
			Label newWasFexLabel = new Label(wasGroup, SWT.NONE);
			newWasFexLabel.setText(Messages.getString("NewObservationDialog.T5Label.WasFex"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWasFexLabel.setLayoutData(gd2);
			newWasFexImage = new Label(wasGroup, SWT.NONE);
			newWasFexImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWasFexImage.setLayoutData(gd);

			newWasFex = new Text(wasGroup, SWT.BORDER);
			newWasFex.setText(mapper.pme_was_fex);
			newWasFex.setTextLimit(79);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWasFex.setLayoutData(gd3);
			newWasFex.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				}
			});

			// Take a WAS image checkbox
			newWasImg= new Button(wasGroup, SWT.CHECK);
			newWasImg.setText(Messages.getString("NewObservationDialog.T5Button.WasImg"));
			newWasImg.setSelection(mapper.pme_was_img);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 6, 1);
			gd.horizontalIndent = 10;
			newWasImg.setLayoutData(gd);
			newWasImg.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
				doTi5Edits();
				}
			});
			
			// Reset the WAS settings when WAS is not enabled
			if (!stcproperties.wasEnabled)
			{
				resetSubsystemVars("WAS");
			}
			else if (newWasRadio.getSelection()) {
				// With WAS preselected, CICS and WLP are reset. newWasRadio is only read in this
				// branch, where it was created.
				resetSubsystemVars("CICS");
				resetSubsystemVars("WLP");
			}
			
			// WLP subsystem input group
			wlpGroup = new org.eclipse.swt.widgets.Group(cicsimsClient, SWT.NONE);
			wlpGroup.setText(Messages.getString("NewObservationDialog.T5GroupLabel.Wlp"));
			gd = new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1);
			if (!mapper.new_wlp_radio) gd.exclude = true;
			wlpGroup.setLayoutData(gd);
			wlpGroup.setLayout(new GridLayout(6, false));

			Label wlpInstructions = new Label(wlpGroup, SWT.NONE);
			wlpInstructions.setText(Messages.getString("NewObservationDialog.T5Label.WlpInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					6, 1);
			gd2.horizontalIndent = 5;

			gd2.minimumHeight = 30;
			wlpInstructions.setLayoutData(gd2);

			// WLP request id
			Label newWlpReqLabel = new Label(wlpGroup, SWT.NONE);
			newWlpReqLabel.setText(Messages.getString("NewObservationDialog.T5Label.WlpReq"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWlpReqLabel.setLayoutData(gd2);
			newWlpReqImage = new Label(wlpGroup, SWT.NONE);
			newWlpReqImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWlpReqImage.setLayoutData(gd);

			newWlpReq = new Text(wlpGroup, SWT.BORDER);
			newWlpReq.setText(mapper.pme_wlp_req);
			newWlpReq.setTextLimit(78);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWlpReq.setLayoutData(gd3);
			newWlpReq.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi5Edits();
				}});

			Label fillerWlpLabel = new Label(wlpGroup, SWT.NONE);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					6, 1);
			fillerWlpLabel.setLayoutData(gd2);
			

			
			// scope of request
			Label newWlpOrigTypeLabel = new Label(wlpGroup, SWT.NONE);
			newWlpOrigTypeLabel.setText(Messages.getString("NewObservationDialog.T5Label.WlpOrigType"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWlpOrigTypeLabel.setLayoutData(gd2);
			newWlpOrigTypeImage = new Label(wlpGroup, SWT.NONE);
			newWlpOrigTypeImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWlpOrigTypeImage.setLayoutData(gd);

			// The two origin type radios are the only radios in wlpGroup, so SWT keeps at most one
			// selected.
			newWlpOrigIpadr = new Button(wlpGroup, SWT.RADIO);
			newWlpOrigIpadr.setText(Messages.getString("NewObservationDialog.T5Radio.WlpOrigIpadr"));
			newWlpOrigIpadr.setSelection(mapper.pme_wlp_origIpadr);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			newWlpOrigIpadr.setLayoutData(gd);
			newWlpOrigIpadr.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					doTi5Edits();
				}
			});
			
			newWlpOrigHost = new Button(wlpGroup, SWT.RADIO);
			newWlpOrigHost.setText(Messages.getString("NewObservationDialog.T5Radio.WlpOrigHost"));
			newWlpOrigHost.setSelection(mapper.pme_wlp_origHost);
			// Spanning 3 makes the row label 1, light 1, IP address 1 and host 3, filling all six
			// columns.
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false,
					3, 1);
			newWlpOrigHost.setLayoutData(gd);
			newWlpOrigHost.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					doTi5Edits();
				}
			});
			
			// Origin
			Label newWlpOrigLabel = new Label(wlpGroup, SWT.NONE);
			newWlpOrigLabel.setText(Messages.getString("NewObservationDialog.T5Label.WlpOrig"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd2.horizontalIndent = 10;
			newWlpOrigLabel.setLayoutData(gd2);
			newWlpOrigImage = new Label(wlpGroup, SWT.NONE);
			newWlpOrigImage.setImage(imgstoplighttransparent);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
					1, 1);
			gd.widthHint = 10; 
			newWlpOrigImage.setLayoutData(gd);

			newWlpOrig = new Text(wlpGroup, SWT.BORDER);
			newWlpOrig.setText(mapper.pme_wlp_orig);
			newWlpOrig.setTextLimit(79);
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			newWlpOrig.setLayoutData(gd3);
			newWlpOrig.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
				doTi5Edits();
				// An origin that trims to "*" leaves no origin type selected.
				if (newWlpOrig.getText().trim().equals("*")) 
				{
					// deselect all of the type of origin buttons
					newWlpOrigIpadr.setSelection(false);
					newWlpOrigHost.setSelection(false);

					wlpGroup.layout(false);
				}

				}
			});

			// Reset the WLP settings when WLP is not enabled
			if (!stcproperties.wlpEnabled)
			{
				resetSubsystemVars("WLP");
			}
			else if (newWlpRadio.getSelection()) {
				// With WLP preselected, CICS and WAS are reset. newWlpRadio is only read in this
				// branch, where it was created.
				resetSubsystemVars("CICS");
				resetSubsystemVars("WAS");
			}

		}
	}
}
