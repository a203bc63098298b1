package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.models.ScheduleItem;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewObservationDialog extends TitleAreaDialog {

	/**
	 * These widgets are static, so they refer to whichever dialog built them last. A second open
	 * dialog would replace the first one's references.
	 */
	public static NewObservationDialogEditor editor;
	NewObservationDialogMapper mapper;

	public static Label newActive;
	public static String jobActive = "Active";
	public static String jobActiveMulti = "(Active - Multiple Jobs Selected)";
	public static String jobInactive = "Inactive";

	private Composite schedoptionsClient;
	public static Button newMeasureImmediateCheck;
	public static Text newSchdspan;
	public static Text newRunAgainMins;
	public static Text newRunAgainDays;
	public static Text newRunAgainWeeks;
	public static Text newRunAgainFor;
	private Label schdOptionsInstructionsLabel;
	private Label newSchdspanLabel;
	private Label schdspanInstructionsLabel;
	private Label newRunAgainMinsLabel;
	private Label newRunAgainMinsInstr;
	private Label newRunAgainDaysLabel;
	private Label newRunAgainDaysInstr;
	private Label newRunAgainWeeksLabel;
	private Label newRunAgainWeeksInstr;
	private Label repeatInstructionsLabel;
	private Label newRunAgainForLabel;
	private Label newSchdspanImage;
	private Label newRunAgainMinsImage;
	private Label newRunAgainDaysImage;
	private Label newRunAgainWeeksImage;
	private Label newRunAgainForImage;

	private CTabItem items;
	private CTabItem ti7;

	/**
	 * One image is created per dialog and shared by all five stoplight labels.
	 */
	Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
			"images/stopLightTransparent.gif").createImage();
	/**
	 * These are the width hints for the "run again every" and "run again for" labels, which keep
	 * the text fields aligned.
	 */
	int t8runagainminsw = 150;
	int t8runagainforw = 200;

	class Schedule extends Composite {

		Schedule(Composite parent, int style) {
			super(parent, style);
		}

		/**
		 * Each item's data must be a ScheduleItem, otherwise the cast fails. The model flag and
		 * the visible check are set together so they never disagree.
		 */
		public void setAllChecked(Table table, boolean checked) {
			TableItem[] items = table.getItems();
			for (int i = 0; i < items.length; i++) {
				((ScheduleItem)items[i].getData()).setAddtosched(checked);
				items[i].setChecked(checked);
			}
			// The tab edits must run before the light is read, so the tab image reflects the new
			// check state.
			NewObservationDialog.this.doTi7Edits();
			NewObservationDialog.this.ti7.setImage(getLight(editor.ti7Light));
		}

		/**
		 * This copies model to view. Each check is cleared first, so only items flagged in the
		 * model end up checked.
		 */
		public void setCheckedItems(Table table) {
			TableItem[] items = table.getItems();

			for (int i = 0; i < items.length; i++) {

				ScheduleItem scheditem = (ScheduleItem)items[i].getData();
				items[i].setChecked(false);
				if (scheditem.getAddtosched() == true) {
					items[i].setChecked(true);
				}
			}
			NewObservationDialog.this.ti7.setImage(getLight(editor.getTi7Light()));
		}

	}

	class SchedOptions extends Composite {
		public SchedOptions (Composite c, int style) {
			// The style argument passed to this constructor is not forwarded. The parent always
			// receives the fixed value written here.
			super(c, 262144);
			setLayout (new FillLayout());
			schedoptionsClient = new Composite(this, 4);
			// Every row must supply exactly four cells: label, stoplight image, text field, then
			// instructions or a filler. An extra or missing control shifts every later row by one
			// column.
			GridLayout layout = new GridLayout(4, false);
			GridData gd4 = new GridData (SWT.FILL, SWT.FILL, true, true);
			gd4.minimumWidth = 0;
			schedoptionsClient.setLayout(layout);

		    //  TITLE LABEL
			schdOptionsInstructionsLabel = new Label (schedoptionsClient, SWT.NONE);
			// The title is built from the first message piece, then the vendor name, a space, the
			// product name, and the second message piece.
			schdOptionsInstructionsLabel.setText(Messages.getString("NewObservationDialog.T8Label.SchedOptionInstr1") + 
					CorePlugin.getDefault().productextension.getVendorName() + " " +
					CorePlugin.getDefault().productextension.getProductName() + 
					Messages.getString("NewObservationDialog.T8Label.SchedOptionInstr2"));  
			GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 4, 1);
		    gd2.horizontalIndent = 5; 
			schdOptionsInstructionsLabel.setLayoutData(gd2);

			    // JOB IS ACTIVE
			newMeasureImmediateCheck = new Button(schedoptionsClient, SWT.CHECK);
			newMeasureImmediateCheck.setText("Job will be active");
			GridData gd3 = new GridData (SWT.BEGINNING, 
					SWT.CENTER, true, false, 4, 1);
			gd3.horizontalIndent = 15;
			gd3.heightHint = 35;
			gd3.minimumWidth = 200;
			// The mapper and its pme_activejob value must be set before this composite is built.
			// The box starts ticked only for the single-job or multi-job active text, and the
			// match ignores case.
			if (mapper.pme_activejob.equalsIgnoreCase(jobActive) ||
					mapper.pme_activejob.equalsIgnoreCase(jobActiveMulti) ) {
				newMeasureImmediateCheck.setSelection(true);
			}
			newMeasureImmediateCheck.setLayoutData(gd3);
			newMeasureImmediateCheck.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// newActive is a static label created outside this class, and it must exist
					// before the user toggles this box.
					if (newMeasureImmediateCheck.getSelection()) {
						newActive.setText(jobActive);
					} else {
						newActive.setText(jobInactive);
					} 
					NewObservationDialog.this.doTi8Edits();
				}
			});

			// SCHEDULE SPAN
			newSchdspanLabel = new Label(schedoptionsClient, SWT.NONE);
			newSchdspanLabel.setText(Messages.getString("NewObservationDialog.T8Label.SchedSpan"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, 
					false, 1, 1);
			gd2.horizontalIndent = 15;
			// Setting exclude means GridLayout gives the schedule span row no cells. The rows
			// below then fill the four columns as if this row were absent, but the controls still
			// exist and still fire focus events.
			gd2.exclude = true;
			newSchdspanLabel.setLayoutData(gd2);

			newSchdspanImage = new Label(schedoptionsClient, SWT.NONE);
			newSchdspanImage.setImage(imgstoplighttransparent);
			GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			gd.exclude = true;
			newSchdspanImage.setLayoutData(gd);
			
			newSchdspan = new Text(schedoptionsClient, SWT.BORDER);
			newSchdspan.setText(mapper.pme_m_schdspan);
			// A four-character limit caps the schedule span entry, for example at 9999 if it holds
			// digits.
			newSchdspan.setTextLimit(4);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd3.widthHint = 25;
			gd3.exclude = true;
			newSchdspan.setLayoutData(gd3);

			// Validation runs when focus leaves the field, not on every keystroke. A value typed
			// but never left is not checked until another field gains focus.
			newSchdspan.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					NewObservationDialog.this.doTi8Edits();
				}
			});
		
	    	//  Spanning instructions for Schedule Span
			String schdspanInstructions = "";
			schdspanInstructions = Messages.getString("NewObservationDialog.T8Label.SchdSpanInstr1") +
				Messages.getString("NewObservationDialog.T8Label.SchedSpanInstr2");
			schdspanInstructionsLabel = new Label (schedoptionsClient, 4);
			schdspanInstructionsLabel.setText(schdspanInstructions);
			gd2 = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1);
			gd2.horizontalIndent = 15;
			gd2.exclude = true;
			schdspanInstructionsLabel.setLayoutData(gd2);

				//	Label filler for area under schedule span
			Label fillerLabel = new Label(schedoptionsClient, SWT.NONE);
		    fillerLabel.setText("");
		    gd2 = new GridData(SWT.BEGINNING, SWT.TOP, 
					false, false, 4, 1);
		    fillerLabel.setLayoutData(gd2);

		      // RUN AGAIN FOR  (NUMBER OF DAYS)
		    newRunAgainForLabel = new Label(schedoptionsClient, 4);
		    newRunAgainForLabel.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainFor"));
		    gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
						false, false, 1, 1);
		    gd2.horizontalIndent = 15;
			gd2.widthHint = t8runagainforw;
	    	newRunAgainForLabel.setLayoutData(gd2);

	    	newRunAgainForImage = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainForImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			gd.widthHint = 10;
			newRunAgainForImage.setLayoutData(gd);
	
   	            //	Units of Days
		    newRunAgainFor = new Text(schedoptionsClient, SWT.BORDER);
		    newRunAgainFor.setText(mapper.pme_runagainfor);
		    // The text limit caps length only, not content. Two characters allow values up to 99
		    // days.
		    newRunAgainFor.setTextLimit(2);
		    gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		    gd3.widthHint = 15;
			newRunAgainFor.setLayoutData(gd3);
	    	newRunAgainFor.addFocusListener(new FocusAdapter() {
    	    	public void focusLost(FocusEvent e) {
    	    		NewObservationDialog.this.doTi8Edits();
    	    	}
    		});
   		
	    		//  Spanning instructions for Run Again For
			String	repeatInstructions = Messages.getString("NewObservationDialog.T8Label.RunAgainForInstr1") +
				Messages.getString("NewObservationDialog.T8Label.RunAgainForInstr2");
			repeatInstructionsLabel = new Label (schedoptionsClient, 4);
			repeatInstructionsLabel.setText(repeatInstructions);
			gd2 = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
	    	gd2.horizontalIndent = 15;
			repeatInstructionsLabel.setLayoutData(gd2);
			
			// RUN AGAIN EVERY  (MINUTES)
			newRunAgainMinsLabel = new Label(schedoptionsClient, 4);
			newRunAgainMinsLabel.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainMins"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd2.horizontalIndent = 15;
			gd2.widthHint = t8runagainminsw;
			newRunAgainMinsLabel.setLayoutData(gd2);
			
			newRunAgainMinsImage = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainMinsImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd.widthHint = 10;
			newRunAgainMinsImage.setLayoutData(gd);

			//	Units of Minutes
			newRunAgainMins = new Text(schedoptionsClient, SWT.BORDER);
			newRunAgainMins.setText(mapper.pme_runagainmins);
			// A three-character limit allows values up to 999 minutes.
			newRunAgainMins.setTextLimit(3);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			gd3.widthHint = 30;
			newRunAgainMins.setLayoutData(gd3);
			newRunAgainMins.addFocusListener(new FocusAdapter() {
	    		public void focusLost(FocusEvent e) {
	    			NewObservationDialog.this.doTi8Edits();
	    		}
			});
			newRunAgainMinsInstr = new Label(schedoptionsClient, 4);
			newRunAgainMinsInstr.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainMinsInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					true, false, 1, 1);
			gd2.horizontalIndent = 15;
			newRunAgainMinsInstr.setLayoutData(gd2);

			// RUN AGAIN EVERY  (DAYS)
			newRunAgainDaysLabel = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainDaysLabel.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainDays"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd2.horizontalIndent = 15;
			newRunAgainDaysLabel.setLayoutData(gd2);
			
			newRunAgainDaysImage = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainDaysImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd.widthHint = 10;
			newRunAgainDaysImage.setLayoutData(gd);

	   		// Units of Days
			newRunAgainDays = new Text(schedoptionsClient, SWT.BORDER);
			newRunAgainDays.setText(mapper.pme_runagaindays);
			newRunAgainDays.setTextLimit(2);
			gd3 = new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 1, 1);
			gd3.widthHint = 15;
			newRunAgainDays.setLayoutData(gd3);
			newRunAgainDays.addFocusListener(new FocusAdapter() {
	    		public void focusLost(FocusEvent e) {
    	    		NewObservationDialog.this.doTi8Edits();
    	    	}
			});
			newRunAgainDaysInstr = new Label(schedoptionsClient, 4);
			newRunAgainDaysInstr.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainDaysInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd2.horizontalIndent = 15;
			newRunAgainDaysInstr.setLayoutData(gd2);

			// RUN AGAIN EVERY  (WEEKS)
			newRunAgainWeeksLabel = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainWeeksLabel.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainWeeks"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd2.horizontalIndent = 15;
			newRunAgainWeeksLabel.setLayoutData(gd2);
			
			newRunAgainWeeksImage = new Label(schedoptionsClient, SWT.NONE);
			newRunAgainWeeksImage.setImage(imgstoplighttransparent);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd.widthHint = 10;
			newRunAgainWeeksImage.setLayoutData(gd);

	   		// Units of Weeks
			newRunAgainWeeks = new Text(schedoptionsClient, SWT.BORDER);
			newRunAgainWeeks.setText(mapper.pme_runagainweeks);
				// A one-character limit allows a single digit, so at most 9 weeks.
				newRunAgainWeeks.setTextLimit(1);
				gd3 = new GridData(SWT.BEGINNING, SWT.CENTER,
						false, false, 1, 1);
				gd3.widthHint = 15;
				newRunAgainWeeks.setLayoutData(gd3);
				newRunAgainWeeks.addFocusListener(new FocusAdapter() {
	    		public void focusLost(FocusEvent e) {
	    			NewObservationDialog.this.doTi8Edits();
	    		}
			});
			newRunAgainWeeksInstr = new Label(schedoptionsClient, 4);
			newRunAgainWeeksInstr.setText(Messages.getString("NewObservationDialog.T8Label.RunAgainWeeksInstr"));
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, 
					false, false, 1, 1);
			gd2.horizontalIndent = 15;
			newRunAgainWeeksInstr.setLayoutData(gd2);

			// This is called last, after every control exists and holds its mapper value.
			hideshowTi8();

		}
	}
}
