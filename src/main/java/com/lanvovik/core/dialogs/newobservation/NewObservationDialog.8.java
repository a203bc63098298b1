package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.ScheduleList;
import com.lanvovik.core.internal.ColumnSorter;
import com.lanvovik.core.models.ScheduleItem;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Dialog for a new observation. The Text and Button fields, schedresults, addSchedDate and editor
 * are static, so every instance shares them. editor must be set before any schedule button or
 * table event fires.
 */
public class NewObservationDialog extends TitleAreaDialog{
	
	ScheduleList schedulelist;

	public static NewObservationDialogEditor editor;

	public TableViewer schedViewer;
	
	/**
	 * This is replaced by schedulelist's results after each successful add.
	 */
	public static List schedresults = new ArrayList();
	
	private ColumnSorter schedDatetimeSorter;
	
	/**
	 * This is true only while the add-to-schedule button runs its edits.
	 */
	public static boolean addSchedDate = false;
	
	/** Schedule date to add to the list */
	public static Text newSchdDate;
	public static String initSchdDate;

	/** Schedule repeat interval */
	public static Text newRepeatInterval;

	/** Schedule repeat times */
	public static Text newRepeatTimes;

	/** Schedule repeat times interval type days */
	public static Button newDaysRadio;
	
	/** Schedule repeat times interval type minutes */
	public static Button newMinutesRadio;

	private Label newSchdDateImage;
	private Label newRepeatTimesImage;
	private Label newRepeatIntervalImage;
	
	private Shell shell;
	private CTabItem ti7;

	Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "images/stopLightTransparent.gif").createImage();
	
	Integer redLight = 9;
	
	/**
	 * Width of the unlabeled checkbox column.
	 */
	int checkedcolw = 25;
	
	/** Measurement schedule table column sizes */
	int schedtablecol2w = 200;
	int schedtablecol3w = 150;

	/** Schedule date field width and schedule table size */
	int t7schddatew = 115;
	int t7schedtablerows = 10;
	/**
	 * Divisor applied to the computed table height. 1.0 means the full number of rows.
	 */
	double t7schedtableh = 1.0;

	
/**
 * A placeholder panel that shows only a message saying there is no Sysplex connection. The style
 * argument is not used.
 */
class Sysplex extends Composite{
	
		private Composite client;
		
		public Sysplex(Composite c,int style) {
			super(c, SWT.NO_BACKGROUND);
			setLayout(new FillLayout());
			
			client = new Composite(this, SWT.FILL);
			GridLayout layout = new GridLayout(1,false);
			GridData gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd4.minimumWidth=0;
			client.setLayout(layout);
			
			//===========
			//Label block
			//===========
			Label noSysplexLabel = new Label(client, SWT.NONE);
			noSysplexLabel.setText("You are not connected to a " + CorePlugin.getDefault().productextension.getVendorName() +" "+ CorePlugin.getDefault().productextension.getProductName() + " for z/OS Sysplex configuration");
			GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
			gd2.horizontalIndent=5;
			noSysplexLabel.setLayoutData(gd2);
		}
	}

/**
 * Schedule tab: a date/time entry, repeat count and interval, an add button, and a checkable table
 * of scheduled items. Every entry field re-runs doTi7Edits when it loses focus.
 */
class Schedule extends Composite{
		
	public DecimalFormat decfmt2 = new DecimalFormat("#0000"); //Zero-padded integer format used to build the date/time string

	/**
	 * yyyymmddhhmm is used for parsing and yymmddhhmm for display. Both use the same pattern, so
	 * any text shown in the field parses back to the same minute.
	 */
	final SimpleDateFormat yyyymmddhhmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	final SimpleDateFormat mmmddhhmm = new SimpleDateFormat("MMM-dd HH:mm");
	final SimpleDateFormat yymmddhhmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public Date dnewSchdDate;
	Calendar newSchdCalDate = Calendar.getInstance();	

	private Table schedTable;	
	
	private Composite client;
	
	private Group measurementSchedGroup;
	private Group measurementRepsGroup;

	public Schedule(Composite c, int style) {
		super(c, SWT.NO_BACKGROUND);
		setLayout(new FillLayout());
		
		client = new Composite(this, SWT.FILL);
		GridLayout layout = new GridLayout(2,true);
		GridData gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd4.minimumWidth=0;
		client.setLayout(layout);
		
		//===========
		//Label block
		//===========
		Label instructionsLabel = new Label(client, SWT.NONE);
		instructionsLabel.setText(Messages.getString("NewObservationDialog.T7Label.SchedInstr"));
		GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2,1);
		gd2.horizontalIndent=5;
		instructionsLabel.setLayoutData(gd2);
		
		//===================
		//New schedule entry
		//===================

		//Schedule date
		Group schdDateGroup = new Group(client, SWT.NULL);
		schdDateGroup.setText(Messages.getString("NewObservationDialog.T7GroupLabel.SchedDateTime"));
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 1,1);
		schdDateGroup.setLayoutData(gd);
		GridLayout sdateGroupLayout = new GridLayout(3,false);
		schdDateGroup.setLayout(sdateGroupLayout);
		
		Label newSchdDateLabel = new Label(schdDateGroup, SWT.NONE);
		newSchdDateLabel.setText(Messages.getString("NewObservationDialog.T7Label.SchedDateTime"));
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent=5;
		newSchdDateLabel.setLayoutData(gd);

		newSchdDateImage = new Label(schdDateGroup, SWT.NONE);
		newSchdDateImage.setImage(imgstoplighttransparent);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
		gd.widthHint=10;
		newSchdDateImage.setLayoutData(gd);
		
		newSchdDate = new Text(schdDateGroup, SWT.BORDER);
		// Seconds are zeroed because the field shows minutes only. The milliseconds from
		// Calendar.getInstance() remain until the round trip below.
		newSchdCalDate.set(Calendar.SECOND,0);
		newSchdDate.setText(yymmddhhmm.format(newSchdCalDate.getTime()));
		// This records the default text shown before any user edit.
		initSchdDate = newSchdDate.getText();
		try {
			// Formatting and then parsing drops the milliseconds, so dnewSchdDate holds an exact
			// minute.
			dnewSchdDate=yyyymmddhhmm.parse(yyyymmddhhmm.format(newSchdCalDate.getTime()));
		} catch (ParseException e3) {
		}
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint=t7schddatew;
		newSchdDate.setLayoutData(gd);
		
		newSchdDate.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				doTi7Edits();
			}
		});

		// Filler
		Label fillerLabel = new Label(schdDateGroup, SWT.NONE);
		fillerLabel.setText("");
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,2,1);
		fillerLabel.setLayoutData(gd);

		// Calendar button
		Button newSchdDateButton = new Button(schdDateGroup, SWT.PUSH);
		newSchdDateButton.setText(Messages.getString("NewObservationDialog.T7Button.Calendar"));
		gd = new GridData(SWT.BEGINNING, SWT.LEFT, true, false,1,1);
		newSchdDateButton.setLayoutData(gd);
		newSchdDateButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				//Pop up a dialog with a calendar and a time picker; OK stores the chosen
				//date and time in the schedule date field.
		        final Shell dialog = new Shell(shell, SWT.DIALOG_TRIM);
		        dialog.setLayout(new GridLayout(1, false));
		        final DateTime calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);
		        final DateTime time = new DateTime(dialog, SWT.TIME | SWT.SHORT);
		        // Calendar.MONTH and DateTime.setMonth are both zero-based, so no adjustment is
		        // needed here, unlike the +1 used when building text.
		        calendar.setYear(newSchdCalDate.get(Calendar.YEAR));
		        calendar.setMonth(newSchdCalDate.get(Calendar.MONTH));
		        calendar.setDay(newSchdCalDate.get(Calendar.DATE));
		        time.setHours(newSchdCalDate.get(Calendar.HOUR_OF_DAY));
		        time.setMinutes(newSchdCalDate.get(Calendar.MINUTE));        
		        time.setSeconds(newSchdCalDate.get(Calendar.SECOND));        
		        new Label(dialog, SWT.NONE); //Filler
		        final Button ok = new Button(dialog, SWT.PUSH);
		        ok.setText(Messages.getString("NewObservationDialog.T7Button.Ok"));
		        ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		        ok.addSelectionListener(new SelectionAdapter() {
		          public void widgetSelected(SelectionEvent e) {
		        	  String logstr = "Schedule: newSchdDate button.  Calendar date selected (MM/DD/YYYY) = " + (calendar.getMonth()+1) + "/" +calendar.getDay()+ "/" + calendar.getYear();
		        	  System.out.println("NewObservationDialog - " + logstr);
		      		  CorePlugin.getDefault().log.debug(logstr);

		              logstr = "Schedule: newSchdDate button.  Time selected (HH:MM) = " + time.getHours() + ":" + time.getMinutes();
		        	  System.out.println("NewObservationDialog - " + logstr);
		      		  CorePlugin.getDefault().log.debug(logstr);

		        	  try {
							// DateTime months are zero-based, hence +1. Each field is padded to
							// four digits, so year 2024, month index 2, day 5, 9:07 gives
							// "2024-0003-0005 0009:0007". SimpleDateFormat reads a numeric field
							// up to the next delimiter, so this parses as 2024-03-05 09:07.
							// Seconds from the time picker are dropped.
							dnewSchdDate=yyyymmddhhmm.parse(decfmt2.format(calendar.getYear())+"-"+
														     decfmt2.format(calendar.getMonth()+1)+"-"+
														     decfmt2.format(calendar.getDay())+" "+
														     decfmt2.format(time.getHours())+":"+
														     decfmt2.format(time.getMinutes()));
							// The text is rewritten from the parsed date, so the field always
							// holds the canonical pattern.
							newSchdDate.setText(yymmddhhmm.format(dnewSchdDate));
							// This keeps newSchdCalDate in step with the chosen value, so the
							// picker opens on it next time.
							newSchdCalDate.setTime(dnewSchdDate);
							doTi7Edits();
						} catch (ParseException ex) {
				      		logstr = "Schedule: newSchdDate button.  "+(calendar.getMonth()+1)+"/"+calendar.getDay()+"/"+calendar.getYear()+"  parse exception: " + ex;
				      		System.out.println("NewObservationDialog - " + logstr);
				      		CorePlugin.getDefault().log.error(logstr);
						}
		        	  	
		        	  // The picker closes whether or not the parse succeeded. On failure the field
		        	  // and newSchdCalDate are left unchanged.
		        	  dialog.close();
		          }
		        });
		        dialog.setDefaultButton(ok);
		        dialog.pack();
		        dialog.open();
			}
		});
		
		//Measurement repeats
		measurementRepsGroup = new Group(client, SWT.NULL);
		measurementRepsGroup.setText(Messages.getString("NewObservationDialog.T7GroupLabel.MeasureReps"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1,1);
		measurementRepsGroup.setLayoutData(gd);
		GridLayout measureGroupLayout = new GridLayout(5,false); 
		measurementRepsGroup.setLayout(measureGroupLayout);
		
		Label repeatLabel = new Label(measurementRepsGroup, SWT.NONE);
		repeatLabel.setText(Messages.getString("NewObservationDialog.T7Label.Repeat"));
		gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		gd2.horizontalIndent=4;
		repeatLabel.setLayoutData(gd2);

		newRepeatTimesImage = new Label(measurementRepsGroup, SWT.NONE);
		newRepeatTimesImage.setImage(imgstoplighttransparent);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
		gd.widthHint=10;
		newRepeatTimesImage.setLayoutData(gd);

		newRepeatTimes = new Text(measurementRepsGroup, SWT.BORDER);
		newRepeatTimes.setText("");
		// Two digits allow at most 99 repeats.
		newRepeatTimes.setTextLimit(2);
		GridData gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		gd3.widthHint=15;
		newRepeatTimes.setLayoutData(gd3);
		newRepeatTimes.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				doTi7Edits();
			}
		});
		
		Label timesLabel = new Label(measurementRepsGroup, SWT.NONE);
		timesLabel.setText(Messages.getString("NewObservationDialog.T7Label.Times"));
		gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,2,1);
		timesLabel.setLayoutData(gd2);
		
		Label afterLabel = new Label(measurementRepsGroup, SWT.NONE);
		afterLabel.setText(Messages.getString("NewObservationDialog.T7Label.After"));
		gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		gd2.horizontalIndent=5;
		afterLabel.setLayoutData(gd2);
	
		newRepeatIntervalImage = new Label(measurementRepsGroup, SWT.NONE);
		newRepeatIntervalImage.setImage(imgstoplighttransparent);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
		gd.widthHint=10;
		newRepeatIntervalImage.setLayoutData(gd);

		newRepeatInterval = new Text(measurementRepsGroup, SWT.BORDER);
		newRepeatInterval.setText("");
		newRepeatInterval.setTextLimit(2);
		gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		gd3.widthHint=20;
		newRepeatInterval.setLayoutData(gd3);
		newRepeatInterval.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				doTi7Edits();
			}
		});
		
		newDaysRadio = new Button(measurementRepsGroup, SWT.RADIO);
		newDaysRadio.setText(Messages.getString("NewObservationDialog.T7Button.Days"));
		newDaysRadio.setSelection(true);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		newDaysRadio.setLayoutData(gd);
		newDaysRadio.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Days allow a two-digit interval (max 99) and minutes a three-digit interval (max
				// 999). The limit changes only through these radio listeners.
				newRepeatInterval.setTextLimit(2);
				measurementRepsGroup.layout(false);
			}
		});

		newMinutesRadio= new Button(measurementRepsGroup, SWT.RADIO);
		newMinutesRadio.setText(Messages.getString("NewObservationDialog.T7Button.Minutes"));
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,1,1);
		newMinutesRadio.setLayoutData(gd);
		newMinutesRadio.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				newRepeatInterval.setTextLimit(3);
				measurementRepsGroup.layout(false);
			}
		});
		
		//Add to schedule
		Button scheduleButton = new Button(client, SWT.PUSH);
		scheduleButton.setText(Messages.getString("NewObservationDialog.T7Button.AddToSchedule"));
		gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 2, 1);		
		gd.horizontalIndent=5;
		scheduleButton.setLayoutData(gd);
		scheduleButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// addSchedDate is true only while this doTi7Edits call runs. It is reset right
				// after, so the focus-lost and table-selection edits always see it false.
				addSchedDate=true;
				doTi7Edits();
				addSchedDate=false;
				// The entry is added only when the tab light is not red after the edits above.
				// Nothing is written to schedulelist when validation fails, so the repeat fields
				// keep what the user typed.
				if (editor.ti7Light == editor.redLight) ; //Don't populate the schedule list if we have errors
				else {
					schedulelist.setSchdDate(newSchdDate.getText());
					schedulelist.setRepeatTimes(newRepeatTimes.getText());
					schedulelist.setRepeatInterval(newRepeatInterval.getText());
					// The interval type defaults to "days" and is overwritten only when the
					// minutes radio is selected.
					schedulelist.setIntervalType("days");
					if (newMinutesRadio.getSelection()) schedulelist.setIntervalType("minutes");
					schedulelist.addScheduleItems();
					schedresults = schedulelist.getSchedResults();
					if (schedulelist.getDupsFound()) System.out.println("Duplicates not added");
					newRepeatTimes.setText("");
					newRepeatInterval.setText("");
					// Calling setSelection programmatically neither deselects the sibling radio
					// nor fires its listener. The minutes radio is cleared explicitly, and the
					// interval text limit is not reset here.
					newDaysRadio.setSelection(true);
					newMinutesRadio.setSelection(false);
					GridData gd = (GridData) measurementSchedGroup.getLayoutData();
					// exclude=false makes GridLayout reserve space for the group again, and
					// setVisible makes it draw. Both take effect only after client.layout.
					gd.exclude=false;
					measurementSchedGroup.setVisible(true);
					client.layout(false);
					// The viewer receives a fresh array copy of schedresults, so each add needs a
					// new setInput to show the new items.
					schedViewer.setInput(schedresults.toArray());
					// Check states are applied after setInput, because new input rebuilds the
					// table items.
					setCheckedItems(schedTable);
					schedViewer.refresh();
				}
			}
		});


		//==========================
		//Existing schedule entries
		//==========================
		measurementSchedGroup = new Group(client, SWT.NULL);
		measurementSchedGroup.setText(Messages.getString("NewObservationDialog.T7GroupLabel.MeasurementSched"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2,1);
		measurementSchedGroup.setLayoutData(gd);
		GridLayout measurementSchedGroupLayout = new GridLayout(1,false); 
		measurementSchedGroup.setLayout(measurementSchedGroupLayout);
		
		Composite measurementSchedComp = new Composite(measurementSchedGroup, SWT.NULL);
		layout = new GridLayout(3,false);
		gd4 = new GridData(SWT.FILL, SWT.TOP, false, false,2,1);
		measurementSchedComp.setLayout(layout);
		measurementSchedComp.setLayoutData(gd4);
		
		schedTable = new Table(measurementSchedComp, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL
		| SWT.BORDER);
		schedTable.setHeaderVisible(true);
		schedViewer = new TableViewer(schedTable);            
		
		TableColumn column = new TableColumn(schedTable, SWT.NONE);
		column.setText("");
		column.setWidth(checkedcolw);
		
		column = new TableColumn(schedTable, SWT.NONE);
		column.setText(Messages.getString("NewObservationDialog.T7SchedColumn.DateTime"));
		column.setToolTipText(Messages.getString("NewObservationDialog.T7SchedColumn.DateTime"));
		column.setWidth(schedtablecol2w);
		// Sorting casts every row to ScheduleItem and orders rows by its datetime.
		schedDatetimeSorter = new ColumnSorter(schedViewer, column) {
			protected int doCompare(Viewer v, Object e1, Object e2) {
				return (((ScheduleItem) e1).datetime.compareTo(((ScheduleItem) e2).datetime));
			}
		};
		
		column = new TableColumn(schedTable, SWT.NONE);
		column.setText(Messages.getString("NewObservationDialog.T7SchedColumn.Status"));
		column.setToolTipText(Messages.getString("NewObservationDialog.T7SchedColumn.Status"));
		column.setWidth(schedtablecol3w);
		
		// Re-run the schedule edits whenever a row is selected
		schedTable.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				int detail = event.detail;
				doTi7Edits();
			}
		});			
		
		schedTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// e.item is the clicked row, and its data is the ScheduleItem supplied through
				// ArrayContentProvider. The check state is copied into addtosched on every
				// selection before the edits run again and the tab image is refreshed.
				TableItem tabitem = (TableItem) e.item;
				((ScheduleItem) tabitem.getData()).addtosched=tabitem.getChecked();
				doTi7Edits();
				ti7.setImage(getLight(editor.getTi7Light()));
			}
		});
		
		// Initial sort on the date/time column
		schedDatetimeSorter.setSorter(schedDatetimeSorter,1);
		
		// JFace requires hash lookup to be enabled before the first setInput.
		schedViewer.setUseHashlookup(true);
		schedViewer.setLabelProvider(new ScheduleLabelProvider());
		schedViewer.setContentProvider(new ArrayContentProvider());
		schedViewer.setInput(schedresults.toArray());
		setCheckedItems(schedTable);
			
		gd4 = new GridData(SWT.FILL, SWT.FILL, true,false,3,1);
		schedTable.setLayoutData(gd4);
		
		// The table is sized for t7schedtablerows rows plus trim. With an item height of 20,
		// listHeight is 200 and the height hint is 200 plus the trim height.
		int listHeight = schedTable.getItemHeight() * t7schedtablerows;
		Rectangle trim2 = schedTable.computeTrim(0, 0, 0, listHeight);
		gd4 = (GridData)schedTable.getLayoutData();
		// A divisor of 1.0 leaves the trimmed height unchanged, and larger values shrink the
		// table. A zero divisor gives infinity, which the int cast turns into Integer.MAX_VALUE.
		double tmph = trim2.height / t7schedtableh;
		gd4.heightHint=(int) tmph;
		schedTable.setLayoutData(gd4);
		measurementSchedComp.layout(false);

		// Select all button
		Button selectallButton = new Button(measurementSchedComp, SWT.PUSH);
		selectallButton.setText(Messages.getString("NewObservationDialog.T7Button.SelectAll"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		selectallButton.setLayoutData(gd);
		selectallButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setAllChecked(schedTable, true); //check all
			}
		});

		// Unselect all button
		Button unselectallButton = new Button(measurementSchedComp, SWT.PUSH);
		unselectallButton.setText(Messages.getString("NewObservationDialog.T7Button.UnselectAll"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		unselectallButton.setLayoutData(gd);
		unselectallButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setAllChecked(schedTable, false); //uncheck all
			}
		});
	}
}

}
