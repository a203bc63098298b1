package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.data.ExtractorsList;
import com.lanvovik.core.data.ImsActiveJobsList;
import com.lanvovik.core.data.StcProperties;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ExtractorItem;
import java.util.List;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class NewObservationDialog extends TitleAreaDialog {

	/**
	 * The static fields are shared by every instance of this dialog, so a new dialog sees the
	 * values left by the previous one.
	 */
	static ImsActiveJobsList imsactivejobslist = new ImsActiveJobsList();
	public static ExtractorsList extractorslist;
	public static StcProperties stcproperties;
	public static NewObservationDialogEditor editor;
	public static boolean isMass = false;

	Constants constants = new Constants();

	public TableViewer extractorsViewer;
	public TableViewer selectedExtractorsViewer;

	private Table selectedextractorsTable;

	private Composite ti2client;
	private Composite cicsimsClient;

	public static Text newCicsTran;
	public static Text newCicsTerm;
	public static Text newCicsProg;
	public static Button newCicsRadio;
	public static Button newImsRadio;
	public static Button newDb2Radio;
	public static Button newDdfRadio;

	public static Text newImsTran;
	public static Text newImsProgram;
	public static Text newImsUserid;
	public static Text newImsMassTran;
	public static Text newImsSubsystem;
	public static Text newImsplexGroup;

	private Group imsTransactionsGroup;
	private Group imsMassGroup;
	private Group db2Group;
	private Group cicsTransactionsGroup;
	private Group cicsTerminalsGroup;
	private Group cicsProgramGroup;
	private Group ddfGroup;

	private Group wasGroup;
	private Group wlpGroup;

	private StyledText cicsInstructionsLabel;

	private Shell shell;

	private CTabItem items;

	private Integer fontSize;
	private long fontDataHeight;

	int shellw = 850;
	int shellh = 725;
	int countcolw = 35;
	int libscol2w = 325;
	int checkedcolw = 25;
	int jobnamecolw = 95;
	int jobidcolw = 80;
	int jobtypecolw = 45;
	int cpupctcolw = 55;
	int stepnamecolw = 90;
	int procstepcolw = 80;
	int asidxcolw = 55;
	int systemcolw = 70;
	int imsidcolw = 50;
	int siocolw = 50;
	int t1labelw = 75;
	int t1label2w = 45;
	int t1label3w = 15;
	int stepgroupw = 92;
	int extractorscol1w = 50;
	int extractorscol2w = 175;
	double extractorstableh = 1.0;
	int extractorsrows = 4;
	double t4jobstableh = 1.0;
	int t4jobsrows = 10;
	double t4seljobstableh = 1.0;
	int cicstrancolw = 100;
	double t5cicstrantableh = 1.0;
	int t5cicstranrows = 13;
	int cicstermcolw = 100;
	double t5cicstermtableh = 1.0;
	int t5cicstermrows = 10;
	int schedtablecol2w = 200;
	int schedtablecol3w = 150;
	int t7schddatew = 115;
	int t7schedtablerows = 10;
	double t7schedtableh = 1.0;
	int t8runagainminsw = 150;
	int t8runagainforw = 200;
	String OSenv = "";

	/**
	 * Adds the base extractors that the chosen variants depend on. The CICSI check runs before the
	 * CICS check below, so choosing CICSI also fills the CICS fields.
	 */
	private void selectExtractor() {

		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CICSI)) {
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_CICS);
		}

		// The non-short-circuit | evaluates all three lookups. Any of these types pulls in both
		// DB2 and DB2I; DB2I alone pulls in only DB2.
		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_DB2V)
				| extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_DB2X)
				| extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CDB2)) {
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2I);
		} else {
			if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_DB2I)) {
				extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
			}
		}

		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_IMSI)) {
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMS);
		}

		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_MQI)) {
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_MQSERIES);
		}

		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_SYS)) {
			extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_SRB);
		}

		if (extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CICS)
				| extractorslist.isExtractorSelected(constants.EXTRACTORTYPE_CICSI)) {
			// The CICS radio is forced on only while ti5Light is the same object as
			// transparentLight.
			if (editor.ti5Light == editor.transparentLight) {
				newCicsRadio.setSelection(true);
			}
			// Blank CICS filters default to the "*" wildcard. Non-empty user input is kept.
			if (newCicsTran.getText().isEmpty()) {
				newCicsTran.setText("*");
			}
			if (newCicsTerm.getText().isEmpty()) {
				newCicsTerm.setText("*");
			}
			if (newCicsProg.getText().isEmpty()) {
				newCicsProg.setText("*");
			}
		}

		refreshExtractors();

	}

	private void refreshExtractors() {

		doTi2Edits();
		extractorsViewer.setInput(extractorslist.getDataExtractors().toArray());
		extractorsViewer.refresh();
		selectedExtractorsViewer.setInput(extractorslist
				.getSelectedExtractors().toArray());
		// colorExtractor reads the rows of the selected extractors table, so this must follow the
		// setInput above.
		disableExtractors();
		selectedExtractorsViewer.refresh();

		ti2client.layout(false);

	}

	/**
	 * Every row is reset first, then each selected extractor greys the base extractor it depends
	 * on, mirroring what selectExtractor adds. With no selected extractors nothing is greyed.
	 */
	private void disableExtractors() {

		String extractortype = "";

		List extractors = extractorslist.getSelectedExtractors();

		colorExtractor("");

		for (int i = 0; i < extractors.size(); i++) {
			extractortype = ((ExtractorItem) extractors.get(i)).extractorType;
			if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_CICSI)) {
				colorExtractor(constants.EXTRACTORTYPE_CICS);
			} else {
				if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_DB2V)
						| extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_DB2X)
						| extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_CDB2)) {
					colorExtractor(constants.EXTRACTORTYPE_DB2);
					colorExtractor(constants.EXTRACTORTYPE_DB2I);
				} else {
					if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_DB2I)) {
						colorExtractor(constants.EXTRACTORTYPE_DB2);
					} else {
						if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_IMSI)) {
							colorExtractor(constants.EXTRACTORTYPE_IMS);
						} else {
							if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_MQI)) {
								colorExtractor(constants.EXTRACTORTYPE_MQSERIES);
							} else {
								if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_SYS)) {
									colorExtractor(constants.EXTRACTORTYPE_SRB);
								} else if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_WAS)) {
									// nothing to disable for WAS
								} else if (extractortype.equalsIgnoreCase(constants.EXTRACTORTYPE_WLP)) {
									// nothing to disable for WLP
								}
							}
						}
					}
				}
			}
			// This radio-driven greying sits inside the loop, so it runs once per selected
			// extractor and never when the list is empty. The IMS case applies only while isMass
			// is set.
			if (newDb2Radio.getSelection())
				colorExtractor(constants.EXTRACTORTYPE_DB2);
			else if (newDdfRadio.getSelection()) {
				colorExtractor(constants.EXTRACTORTYPE_DB2);
				colorExtractor(constants.EXTRACTORTYPE_DB2I);
			} else if (newImsRadio.getSelection() & isMass) {
				colorExtractor(constants.EXTRACTORTYPE_IMS);
				colorExtractor(constants.EXTRACTORTYPE_IMSI);
			}
		}

	}

	/**
	 * An empty extractortype resets every row to blue and enabled. Any other value greys and
	 * disables only the first row whose type matches, ignoring case, then returns, so a duplicate
	 * row of that type stays enabled.
	 */
	private void colorExtractor(final String extractortype) {

		final TableItem[] items = selectedextractorsTable.getItems();

		for (int i = 0; i < items.length; i++) {
			if (extractortype.length() <= 0) {
				items[i].setForeground(Display.getCurrent().getSystemColor(
						SWT.COLOR_BLUE));
				((ExtractorItem) items[i].getData()).isDisabled = false;
			} else {
				if (((ExtractorItem) items[i].getData()).extractorType
						.equalsIgnoreCase(extractortype)) {
					items[i].setForeground(Display.getCurrent().getSystemColor(
							SWT.COLOR_DARK_GRAY));
					((ExtractorItem) items[i].getData()).isDisabled = true;
					return;
				}
			}
		}

	}

	private void showMessage(final String msgtyp, final String title,
			final String message) {
		// Any msgtyp other than "error", matched ignoring case, opens an information dialog.
		if (msgtyp.equalsIgnoreCase("error"))
			MessageDialog.openError(shell, title, message);
		else
			MessageDialog.openInformation(shell, title, message);
	}

	@Override
	public int getShellStyle() {
		return 134384;
	}

	/**
	 * Scales the layout fields in place, so a second call compounds the scaling. Each value is
	 * truncated to int, e.g. shellw 850 * 1.25 = 1062.5 becomes 1062. With 1.40 it becomes 1190,
	 * then 1215 once fontDataHeight is below -15.
	 */
	private void setLargeFontSizes() {
		double lgsize = 0;
		double sizemult = 1.25;
		final String OS = System.getProperty("os.name").toLowerCase();
		// This tests OSenv, not the local OS. When the test fails, every size uses 1.1, e.g.
		// shellh 725 becomes 797.
		if (OSenv.startsWith("windows")) {
			if ((this.fontSize > this.constants.FONT_LARGE)
					| (this.fontDataHeight < -15L)) {
				sizemult = 1.40;
			}
		} else sizemult = 1.1;
		lgsize = (double) shellw * sizemult;
		shellw=(int)lgsize;
		if (this.fontDataHeight < -15L) {
			shellw +=25;
		}
		lgsize = (double) shellh * sizemult;
		shellh=(int)lgsize;
		if (this.fontDataHeight < -15L) {
			shellh+=25;
		}
		lgsize = (double) countcolw * sizemult;
		countcolw = (int) lgsize;
		lgsize = (double) libscol2w * sizemult;
		libscol2w = (int) lgsize;
		// The checked column keeps its base width of 25 on Windows XP.
		if (OS.indexOf("windows xp") < 0) {
			lgsize = (double) checkedcolw * sizemult;
			checkedcolw = (int) lgsize;
		}
		lgsize = (double) jobnamecolw * sizemult;
		jobnamecolw = (int) lgsize;
		lgsize = (double) jobidcolw * sizemult;
		jobidcolw = (int) lgsize;
		lgsize = (double) jobtypecolw * sizemult;
		jobtypecolw = (int) lgsize;
		lgsize = (double) cpupctcolw * sizemult;
		cpupctcolw = (int) lgsize;
		lgsize = (double) stepnamecolw * sizemult;
		stepnamecolw = (int) lgsize;
		lgsize = (double) procstepcolw * sizemult;
		procstepcolw = (int) lgsize;
		lgsize = (double) asidxcolw * sizemult;
		asidxcolw = (int) lgsize;
		lgsize = (double) systemcolw * sizemult;
		systemcolw = (int) lgsize;
		lgsize = (double) imsidcolw * sizemult;
		imsidcolw = (int) lgsize;
		lgsize = (double) siocolw * sizemult;
		siocolw = (int) lgsize;
		lgsize = (double) t1labelw * sizemult;
		t1labelw = (int) lgsize;
		lgsize = (double) t1label2w * sizemult;
		t1label2w = (int) lgsize;
		lgsize = (double) t1label3w * sizemult;
		t1label3w = (int) lgsize;
		lgsize = (double) stepgroupw * sizemult;
		stepgroupw = (int) lgsize;
		lgsize = (double) extractorscol1w * sizemult;
		extractorscol1w = (int) lgsize;
		lgsize = (double) extractorscol2w * sizemult;
		extractorscol2w = (int) lgsize;
		lgsize = (double) cicstrancolw * sizemult;
		cicstrancolw = (int) lgsize;
		lgsize = (double) cicstermcolw * sizemult;
		cicstermcolw = (int) lgsize;
		lgsize = (double) t7schddatew * sizemult;
		t7schddatew = (int) lgsize;
		lgsize = (double) t8runagainminsw * sizemult;
		t8runagainminsw = (int) lgsize;
		lgsize = (double) t8runagainforw * sizemult;
		t8runagainforw = (int) lgsize;
		lgsize = (double) schedtablecol2w * sizemult;
		schedtablecol2w = (int) lgsize;
		lgsize = (double) schedtablecol3w * sizemult;
		schedtablecol3w = (int) lgsize;
		// For fontDataHeight below -15 the visible row counts shrink, e.g. 10 jobs rows to 4. The
		// height factors of the remaining tables are always set to sizemult.
		if (this.fontDataHeight < -15L) {
			extractorstableh = sizemult;
			extractorsrows = 2;
			t4jobsrows = 4;
			t4seljobstableh = sizemult;
			t5cicstranrows = 9;
			t5cicstermrows = 9;
			t7schedtablerows = 6;
		}
		t4jobstableh = sizemult;
		t5cicstrantableh = sizemult;
		t5cicstermtableh = sizemult;
		t7schedtableh = sizemult;
	}

	/**
	 * Subsystem names match ignoring case, and an unknown name changes nothing. Setting exclude
	 * before hiding a group keeps the GridLayout from reserving its space.
	 */
	private void resetSubsystemVars(final String subsystem) {
		if (subsystem.equalsIgnoreCase("CICS")) {
			// The CICS filters are kept while the CICS extractor is still selected.
			if (!extractorslist
					.isExtractorSelected(constants.EXTRACTORTYPE_CICS)) {
				newCicsTran.setText("");
				newCicsTerm.setText("");
				newCicsProg.setText("");
			}
			GridData gd = (GridData) cicsTransactionsGroup.getLayoutData();
			gd.exclude = true;
			cicsTransactionsGroup.setVisible(false);
			gd = (GridData) cicsInstructionsLabel.getLayoutData();
			gd.exclude = true;
			cicsInstructionsLabel.setVisible(false);
			gd = (GridData) cicsTerminalsGroup.getLayoutData();
			gd.exclude = true;
			cicsTerminalsGroup.setVisible(false);
			cicsimsClient.layout(false);
			gd = (GridData) cicsProgramGroup.getLayoutData();
			gd.exclude = true;
			cicsProgramGroup.setVisible(false);
		} else {
			if (subsystem.equalsIgnoreCase("DB2")) {
				// Unlike the other groups, the DB2 group is only hidden and not excluded, so its
				// space stays in the layout.
				db2Group.setVisible(false);
			} else if (subsystem.equalsIgnoreCase("DDF")) {
				GridData gd = (GridData) ddfGroup.getLayoutData();
				gd.exclude = true;
				ddfGroup.setVisible(false);
			} else if (subsystem.equalsIgnoreCase("WAS")) {
				// The WAS group is touched only when it was built and WAS is enabled in the
				// properties. The WLP branch below follows the same rule.
				if (wasGroup != null && stcproperties.wasEnabled) {
					GridData gd = (GridData) wasGroup.getLayoutData();
					gd.exclude = true;
					wasGroup.setVisible(false);
				}
			} else if (subsystem.equalsIgnoreCase("WLP")) {
				if (wlpGroup != null && stcproperties.wlpEnabled) {
					GridData gd = (GridData) wlpGroup.getLayoutData();
					gd.exclude = true;
					wlpGroup.setVisible(false);
				}
			} else if (subsystem.equalsIgnoreCase("IMS")) {
				// All IMS filters are cleared and the shared active jobs list is reinitialised.
				newImsTran.setText("");
				newImsProgram.setText("");
				newImsUserid.setText("");
				newImsSubsystem.setText("");
				newImsplexGroup.setText("");
				newImsMassTran.setText("");
				imsactivejobslist.initImsActiveJobsList();
				GridData gd = (GridData) imsTransactionsGroup.getLayoutData();
				gd.exclude = true;
				imsTransactionsGroup.setVisible(false);
				gd = (GridData) imsMassGroup.getLayoutData();
				gd.exclude = true;
				imsMassGroup.setVisible(false);
			}
		}
	}
}
