package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewObservationDialog extends TitleAreaDialog {
	public static NewObservationDialogEditor editor;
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
	private Label newSchdspanImage;
	private Label newRunAgainMinsLabel;
	private Label newRunAgainMinsImage;
	private Label newRunAgainMinsInstr;
	private Label newRunAgainDaysLabel;
	private Label newRunAgainDaysInstr;
	private Label newRunAgainDaysImage;
	private Label newRunAgainWeeksLabel;
	private Label newRunAgainWeeksInstr;
	private Label newRunAgainWeeksImage;
	private Label newRunAgainForLabel;	
	private Label newRunAgainForImage;	
	private Label repeatInstructionsLabel;
	private Label newCpuImage;
	private Label newElapsedTimeImage;
	private Label newExcpImage;
	private CTabItem ti7;
	private CTabItem ti8;
	private CTabItem ti9;
	
	/**
	 * hideshowTi8 compares ti7's image against these two instances, so ti7 must be given these
	 * exact objects.
	 */
	Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
	"images/stopLightTransparent.gif").createImage();	
	Image imgstoplightgreen = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",
	"images/stopLightGreen.gif").createImage();	
	   
    /**
     * Validates the schedule tab and returns false when the editor reports an error. The editor
     * must return a non-null message, with an empty string meaning valid. The field lights and the
     * tab light are updated either way.
     */
    public boolean doTi8Edits(){
      boolean isValid = true;
      // Clears earlier messages first, so an error from a previous check does not stay shown once
      // the input is valid.
      setErrorMessage(null);
      setMessage(null);
      String errmsg = editor.doTi8Edits();
      newSchdspanImage.setImage(getLight(editor.schdspanLight));
      newRunAgainMinsImage.setImage(getLight(editor.runAgainMinsLight));
      newRunAgainDaysImage.setImage(getLight(editor.runAgainDaysLight));
      newRunAgainWeeksImage.setImage(getLight(editor.runAgainWeeksLight));
      newRunAgainForImage.setImage(getLight(editor.runAgainForLight));
      ti8.setImage(getLight(editor.getTi8Light()));

      if (errmsg.length() > 0){
        setErrorMessage(errmsg);
        isValid = false;
      }      	
	  // Re-applies the layout after every validation, so it keeps matching the current schedule
	  // and active state.
	  hideshowTi8();
      return(isValid);
	}
	
    /**
     * Same contract as doTi8Edits, for the ti9 fields. No layout is changed afterwards.
     */
    public boolean doTi9Edits(){
      boolean isValid = true;
      setErrorMessage(null);
      setMessage(null);
      String errmsg = editor.doTi9Edits();
      newCpuImage.setImage(getLight(editor.cpuLight));
      newElapsedTimeImage.setImage(getLight(editor.elapsedTimeLight));
      newExcpImage.setImage(getLight(editor.excpLight));    
      ti9.setImage(getLight(editor.getTi9Light()));
      
      if (errmsg.length() > 0){
        setErrorMessage(errmsg);
        isValid = false;
      }      	
      return(isValid);
	}
	
	/**
	 * Sets the schedule-options layout from two states: whether ti7 shows the green light
	 * (scheduled) and the newActive text. The checks compare against this dialog's own image
	 * objects, so ti7 must carry one of these instances and must not have a null image. If it
	 * carries neither, no group is changed and only the re-layout runs.
	 */
	public void hideshowTi8(){
		// Check to see if job is currently scheduled
		if (ti7.getImage().equals(imgstoplightgreen)){ // job is scheduled
			// Either active string counts as active here; the multi-job text is matched ignoring
			// case, the single-job text exactly.
			if (newActive.getText().equals(jobActive) | newActive.getText().equalsIgnoreCase(jobActiveMulti)){ // job is active
				showActiveScheduled();
			}
			else{
				showInactiveScheduled();
			}
		}
		else if (ti7.getImage().equals(imgstoplighttransparent)){ // job is not scheduled
			// Without a schedule, any text other than exactly jobInactive is treated as active.
			if (newActive.getText().equals(jobInactive)){ // job is currently inactive
				showInactiveNoSchedule();
			}
			else{  // job is active, but not scheduled
				showActiveNoSchedule();
			}
		}
		// Hidden widgets only give up their space once the parent is laid out again with the
		// changed exclude flags. With false, cached sizes are kept.
		schedoptionsClient.layout(false);
	}
	
	private void showActiveScheduled(){
			schdOptionsInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainForActiveInstr"));
			newMeasureImmediateCheck.setText(Messages.getString("NewObservationDialog.T9Label.MeasureImmedActive"));
			hideshowSchdSpan(true,false);
			newRunAgainForLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainForActive"));
			repeatInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RepeatActiveInstr"));
			newRunAgainMinsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainMinsActive"));		
			hideshowRunAgain("for",false,true);
			hideshowRunAgain("mins",false,true);
			// This must come after hideshowRunAgain("mins"), which always resets the limit to 3.
			// Called earlier, the 2 would be overwritten.
			newRunAgainMins.setTextLimit(2);
			hideshowRunAgain("days",true,false);
			return;
	}

	private void showActiveNoSchedule(){
			String msgstr = Messages.getString("NewObservationDialog.T9Label.SchdOptionsInstrActiveNoSched");
			// The message text carries a #productName placeholder that is filled with the product
			// name at run time.
			msgstr = msgstr.replace("#productName",CorePlugin.getDefault().productextension.getProductName());
			schdOptionsInstructionsLabel.setText(msgstr);
			newMeasureImmediateCheck.setText(Messages.getString("NewObservationDialog.T9Label.MeasureImmedActiveNoSched"));
			hideshowSchdSpan(true,false);
			hideshowRunAgain("for",true,false);
			hideshowRunAgain("mins",true,false);
			hideshowRunAgain("days",true,false);
	}
	
	private void showInactiveScheduled(){
		schdOptionsInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.SchedOptionsInstrInactive"));
		newMeasureImmediateCheck.setText(Messages.getString("NewObservationDialog.T9Label.MeasureImmedInactive"));
		hideshowSchdSpan(false,true);
		newRunAgainForLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainForInactiveNoSched"));
		repeatInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RepeatInstrInactiveNoSched"));		
		newRunAgainMinsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainMinsInactiveNoSched"));
		hideshowRunAgain("for",false,true);
		hideshowRunAgain("mins",false,true);
		hideshowRunAgain("days",true,false);
	}
	
	private void showInactiveNoSchedule(){
		String msgstr = Messages.getString("NewObservationDialog.T9Label.SchedOptInstrInactiveNoSched");
		msgstr = msgstr.replace("#productName",CorePlugin.getDefault().productextension.getProductName());
		schdOptionsInstructionsLabel.setText(msgstr);
		newMeasureImmediateCheck.setText(Messages.getString("NewObservationDialog.T9Label.MeasureImmedInactiveNoSched"));
		hideshowSchdSpan(true,false);
		newRunAgainForLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainForInactiveNoSched"));
		repeatInstructionsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RepeatInstrInactiveNoSched"));		
		newRunAgainMinsLabel.setText(Messages.getString("NewObservationDialog.T9Label.RunAgainMinsInactiveNoSched"));
		hideshowRunAgain("for",false,true);
		hideshowRunAgain("mins",false,true);
		hideshowRunAgain("days",false,true);
	}
	
	/**
	 * exclude takes the widgets out of the grid so they use no space, while visibility only hides
	 * them. The callers always pass opposite values.
	 */
	private void hideshowSchdSpan(boolean bexclude, boolean bvisible){
		// Excluding also empties the field, so a hidden field keeps no value.
		if (bexclude) newSchdspan.setText("");
		GridData gd = (GridData) newSchdspanLabel.getLayoutData();
		gd.exclude = bexclude;
		newSchdspanLabel.setVisible(bvisible);
		gd = (GridData) newSchdspanImage.getLayoutData();
		gd.exclude = bexclude;
		newSchdspanImage.setVisible(bvisible);
		gd = (GridData) newSchdspan.getLayoutData();
		gd.exclude = bexclude;
		newSchdspan.setVisible(bvisible);	
		gd = (GridData) schdspanInstructionsLabel.getLayoutData();
		gd.exclude = bexclude;
		schdspanInstructionsLabel.setVisible(bvisible);
	}

	/**
	 * The group is picked by name, ignoring case. An unknown name changes nothing.
	 */
	private void hideshowRunAgain(String interval, boolean bexclude, boolean bvisible){
		if (interval.equalsIgnoreCase("for")){
			if (bexclude) newRunAgainFor.setText("");
			GridData gd = (GridData) newRunAgainForImage.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainForImage.setVisible(bvisible);
			gd = (GridData) newRunAgainForLabel.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainForLabel.setVisible(bvisible);
			gd = (GridData) newRunAgainFor.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainFor.setVisible(bvisible);
			gd = (GridData) repeatInstructionsLabel.getLayoutData();
			gd.exclude = bexclude;
			repeatInstructionsLabel.setVisible(bvisible);
		}
		else if (interval.equalsIgnoreCase("mins")){
			if (bexclude) newRunAgainMins.setText("");
			GridData gd = (GridData) newRunAgainMinsLabel.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainMinsLabel.setVisible(bvisible);
			gd = (GridData) newRunAgainMinsImage.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainMinsImage.setVisible(bvisible);
			gd = (GridData) newRunAgainMins.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainMins.setVisible(bvisible);
			// The "mins" group always ends with a limit of 3, whatever limit was set before.
			newRunAgainMins.setTextLimit(3);
		}
		else if (interval.equalsIgnoreCase("days")){
			if (bexclude){
				newRunAgainDays.setText("");
				newRunAgainWeeks.setText("");
			}
			// The "days" group also covers the minutes instruction label and all the weeks
			// widgets.
			GridData gd = (GridData) newRunAgainMinsInstr.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainMinsInstr.setVisible(bvisible);
			gd = (GridData) newRunAgainDaysLabel.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainDaysLabel.setVisible(bvisible);
			gd = (GridData) newRunAgainDaysImage.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainDaysImage.setVisible(bvisible);
			gd = (GridData) newRunAgainDays.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainDays.setVisible(bvisible);
			gd = (GridData) newRunAgainDaysInstr.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainDaysInstr.setVisible(bvisible);
			gd = (GridData) newRunAgainWeeksLabel.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainWeeksLabel.setVisible(bvisible);
			gd = (GridData) newRunAgainWeeksImage.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainWeeksImage.setVisible(bvisible);
			gd = (GridData) newRunAgainWeeks.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainWeeks.setVisible(bvisible);
			gd = (GridData) newRunAgainWeeksInstr.getLayoutData();
			gd.exclude = bexclude;
			newRunAgainWeeksInstr.setVisible(bvisible);
		}
	}

}
