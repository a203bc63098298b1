package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.data.ActiveJobsList;
import com.lanvovik.core.data.StcProperties;
import com.lanvovik.core.internal.ColumnSorter;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ActiveJobsItem;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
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
import org.eclipse.swt.widgets.Combo;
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
 * Dialog for defining an observation. The static fields hold the last-built widgets and request
 * state, so they are shared by every instance. reqAction, stcproperties and editor must be set
 * before the ActiveJobs composite is built.
 */
public class NewObservationDialog extends TitleAreaDialog {
	
	ActiveJobsList activejobslist = new ActiveJobsList();

	public static NewObservationDialogEditor editor;
	NewObservationDialogMapper mapper;
	Constants constants = new Constants();
	public static StcProperties stcproperties;
	public static String reqAction;
	String reqnum;
	
	private String jobname = "";
	private String job_activejobslist = "ActiveJobsList";
	private String job_loadactivejobs = "LoadActiveJobs";
		
	private Composite ti1client;
	public static Text newProcessId;
	public static Text newJobName;
	public static Text newAsid;
	public static Combo newSystem;
	public static Label newActive;
	public static String jobActive = "Active";
	public static String jobActiveMulti = "(Active - Multiple Jobs Selected)";
	public static String jobInactive = "Inactive";
	/**
	 * Stays 0 until ActiveJobs is constructed. With a limit of 0, no job can be checked in the
	 * active-jobs table.
	 */
	Integer imultijoblimit = 0;
	/**
	 * Per-request job limit used when the action is TNEW, so TNEW requests can select only one
	 * job.
	 */
	Integer tnewMultijoblimit = 1;
		
	public TableViewer activeJobsViewer;	
	public static TableViewer selectedJobsViewer;
	
	private Group jobsGroup;
	private Group selectedJobsGroup;
	public static Text newPrefix;
	private List results = new ArrayList();
	
	private Composite activejobsclient;
	private Label newPrefixImage;
	
	private Table jobsTable;
	private Table selectedjobsTable;
	
	public static Button newMeasureImmediateCheck;

	private ColumnSorter jobnameSorter;
	private ColumnSorter typeSorter;
	private ColumnSorter jobidSorter;
	private ColumnSorter stepnameSorter;
	private ColumnSorter procstepSorter;
	private ColumnSorter asidSorter;
	private ColumnSorter asidxSorter;
	private ColumnSorter systemSorter;
	private ColumnSorter cpuSorter;
	private ColumnSorter sioSorter;
	private ColumnSorter selectedJobnameSorter;

	private CTabItem items;
	private CTabItem ti4;

	/**
	 * Each dialog instance creates its own copy of these images when it is constructed.
	 */
	Image imgstoplighttransparent = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", //$NON-NLS-1$
			"images/stopLightTransparent.gif").createImage(); //$NON-NLS-1$

	Image imgstoplightgreen = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", //$NON-NLS-1$
			"images/stopLightGreen.gif").createImage(); //$NON-NLS-1$
	
	int checkedcolw = 25;
	int jobnamecolw = 95;
	int jobidcolw = 80;
	int jobtypecolw = 45;
	int cpupctcolw = 55;
	int stepnamecolw = 90;
	int procstepcolw = 80;
	int asidxcolw = 55;
	int systemcolw = 70;
	int siocolw = 50;
	double t4jobstableh = 1.0;
	int t4jobsrows = 10;
	double t4seljobstableh = 1.0;
	int t4seljobsrows = 2;


	/**
	 * Two tables: all active jobs, plus the jobs picked for the observation. Both are backed by
	 * activejobslist and its selected-jobs list.
	 */
	class ActiveJobs extends Composite {

		TableItem checkeditem;
		
		public ActiveJobs(Composite c, int style) {
			super(c, SWT.NO_BACKGROUND);

			// Reads the static reqAction and stcproperties, so both must be non-null before this
			// composite is created.
			if (reqAction.equalsIgnoreCase(constants.ACTION_TNEW)){
				imultijoblimit = tnewMultijoblimit;
			} else {
				imultijoblimit = stcproperties.imultijoblimit;
			}

			this.setLayout(new FillLayout());

			activejobsclient = new Composite(this, SWT.NONE);

			GridLayout layout = new GridLayout(4, false);
			GridData gd4 = new GridData(SWT.FILL, SWT.TOP, false,
					false);

			gd4.minimumWidth = 0;

			activejobsclient.setLayout(layout);
			GridData gd;
			jobsGroup = new Group(activejobsclient, SWT.NONE);
			jobsGroup.setText(Messages.getString("NewObservationDialog.T4GroupLabel.ActiveJobs")); //$NON-NLS-1$

			gd = new GridData(SWT.FILL, SWT.TOP, true,
					false, 4, 1);
			jobsGroup.setLayoutData(gd);
			jobsGroup.setLayout(new GridLayout(4, false));

			GridData gd2;

			Label activeJobsLabel = new Label(jobsGroup, SWT.NONE);
			activeJobsLabel.setText(Messages.getString("NewObservationDialog.T4Label.ActiveJobsInstr")); //$NON-NLS-1$
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 4, 1);
			gd2.horizontalIndent = 5;
			activeJobsLabel.setLayoutData(gd2);

			Label newPrefixLabel = new Label(jobsGroup, SWT.NONE);
			newPrefixLabel.setText(Messages.getString("NewObservationDialog.T4Label.Prefix")); //$NON-NLS-1$
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 1, 1);
			gd2.horizontalIndent = 5;
			newPrefixLabel.setLayoutData(gd2);

			newPrefixImage = new Label(jobsGroup, SWT.NONE);
			newPrefixImage.setImage(imgstoplighttransparent);
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 1, 1);
			gd2.widthHint = 10;
			newPrefixImage.setLayoutData(gd2);
			
			newPrefix = new Text(jobsGroup, SWT.BORDER);
			// mapper must be assigned before the composite is built. The prefix field starts with
			// the mapper's job name.
			newPrefix.setText(mapper.pme_jobname);

			// load the active jobs for an existing request
			if (reqnum.length() > 0
					&& reqAction.equals(constants.ACTION_NEW)) {
				// Runs only for an existing request (non-empty reqnum) whose action matches
				// ACTION_NEW exactly. This test is case-sensitive, while the other action checks
				// ignore case.
				runPing(job_loadactivejobs);
			}

			GridData gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 1, 1);
			gd3.widthHint = 75;
			newPrefix.setLayoutData(gd3);
						
			// Both handlers are empty; prefix validation happens on focus loss and on the Get Jobs
			// button.
			newPrefix.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
				}
			});
			
			newPrefix.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doTi4Edits();
				}
			});

			Button getJobsButton = new Button(jobsGroup, SWT.PUSH);
			getJobsButton.setText(Messages.getString("NewObservationDialog.T4Button.ActiveJobs")); //$NON-NLS-1$
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 1, 1);
			gd2.horizontalIndent = 5;
			getJobsButton.setLayoutData(gd2);

			getJobsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					// This cast relies on the GridData set on jobsGroup above. Clearing exclude
					// and laying out again makes a hidden group take space once more.
					GridData gd = (GridData) jobsGroup.getLayoutData();
					gd.exclude = false;
					jobsGroup.setVisible(true);
					activejobsclient.layout(false);
					
					// establish edits for page
					doTi4Edits();

					// prefixValid is read after doTi4Edits has run, so the list request follows
					// the result of those edits.
					if( editor.prefixValid ) {
						runPing(job_activejobslist);
					}
				}
			});

			jobsTable = new Table(jobsGroup, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL	);
			jobsTable.setHeaderVisible(true);
	
			activeJobsViewer = new TableViewer(jobsTable);
			
			TableColumn column = new TableColumn(jobsTable, SWT.NONE);
			column.setText("");
			column.setWidth(checkedcolw);
			
			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobName")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.JobName")); //$NON-NLS-1$
			column.setWidth(jobnamecolw);
			
			jobnameSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					// All sorters compare the text values without regard to case. CPU, SIO and
					// ASID are compared as strings, so "9" sorts after "10". A null field in any
					// row throws when that column is sorted.
					return ((ActiveJobsItem) e1).jobname
							.compareToIgnoreCase(((ActiveJobsItem) e2).jobname);
				}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.Type")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.Type")); //$NON-NLS-1$
			column.setWidth(jobtypecolw);
			
			typeSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).jobtype
							.compareToIgnoreCase(((ActiveJobsItem) e2).jobtype);
					}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.JobId")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.JobId")); //$NON-NLS-1$
			column.setWidth(jobidcolw);
			
			jobidSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).jobid
							.compareToIgnoreCase(((ActiveJobsItem) e2).jobid);
			}
			};
			
			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.StepName")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.StepName")); //$NON-NLS-1$
			column.setWidth(stepnamecolw);
			
			stepnameSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).stepname
							.compareToIgnoreCase(((ActiveJobsItem) e2).stepname);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ProcStep")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.ProcStep")); //$NON-NLS-1$
			column.setWidth(procstepcolw);
			
			procstepSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).procstep
							.compareToIgnoreCase(((ActiveJobsItem) e2).procstep);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASID")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.ASID")); //$NON-NLS-1$
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);
			
			asidSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).asid
							.compareToIgnoreCase(((ActiveJobsItem) e2).asid);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.ASIDX")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.ASIDX")); //$NON-NLS-1$
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);
			
			asidxSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).asidx
							.compareToIgnoreCase(((ActiveJobsItem) e2).asidx);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.System")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.System")); //$NON-NLS-1$
			column.setWidth(systemcolw);
			
			systemSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).system
							.compareToIgnoreCase(((ActiveJobsItem) e2).system);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.CpuPct")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.CpuPct")); //$NON-NLS-1$
			column.setWidth(cpupctcolw);
			column.setAlignment(SWT.RIGHT);
			
			cpuSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).cpu
							.compareToIgnoreCase(((ActiveJobsItem) e2).cpu);
			}
			};

			column = new TableColumn(jobsTable, SWT.NONE);
			column.setText(Messages.getString("NewObservationDialog.T4ActiveJobsColumn.SIO")); //$NON-NLS-1$
			column.setToolTipText(Messages
					.getString("NewObservationDialog.T4ActiveJobsColumn.SIO")); //$NON-NLS-1$
			column.setWidth(siocolw);
			column.setAlignment(SWT.RIGHT);
			
			sioSorter = new ColumnSorter(activeJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).sio
							.compareToIgnoreCase(((ActiveJobsItem) e2).sio);
			}
			};

			// Both this listener and the SelectionAdapter below fire on every selection. This one
			// only tells a check-box click (detail == SWT.CHECK) from a plain row selection.
			jobsTable.addListener(SWT.Selection, new Listener() {
		      public void handleEvent (Event event) {
		       if (event.detail == SWT.CHECK) {
		    	   System.out.println("You checked " + event.item);
		       } else {
		    	   System.out.println("You selected " + event.item);
		       }
		      }
		   });

			jobsTable.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					// A plain row click on an unchecked row also reaches this handler and takes
					// the else branch. The non-short-circuit & evaluates the list size even when
					// the row is unchecked.
					TableItem tabitem = (TableItem) e.item;
					
					// accept a checked job only while below the multi-job limit
					if((tabitem.getChecked() 
							& activejobslist.getSelectedJobResults().size() < imultijoblimit  )){
						((ActiveJobsItem) tabitem.getData()).jobselected = true;
						activejobslist.addSelectedJob(((ActiveJobsItem) tabitem.getData()));
						System.out.println("selected item " + ((ActiveJobsItem) tabitem.getData()).counter);
					} else {
						((ActiveJobsItem) tabitem.getData()).jobselected = false;
						// Takes the tick back off a job refused at the limit. Unchecking a row
						// here clears jobselected but leaves the selected-jobs list unchanged;
						// removal happens only in the selected-jobs table.
						tabitem.setChecked(false);
					}
						
					checkeditem = tabitem;
					
					// Both viewers are rebuilt from activejobslist on every click, so the tables
					// always show the list's current contents.
					activeJobsViewer.setInput(activejobslist.getJobResults().toArray());
					activeJobsViewer.refresh();
					selectedJobsViewer.setInput(activejobslist
							.getSelectedJobResults().toArray());
					selectedJobsViewer.refresh();

					// getJobName reads the selected table refreshed just above, so that refresh
					// has to come first. A non-empty name locks the job name field and marks the
					// tab with the green light. More than one selected row switches the status to
					// the multi-job text.
					newJobName.setText(getJobName());
					if (newJobName.getText().length()>0) {
						newActive.setText(jobActive);
						if (selectedJobsViewer.getTable().getItemCount()>1) {
							newActive.setText(jobActiveMulti);
						}
						newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));

						newJobName.setEnabled(false);
						
						ti4.setImage(imgstoplightgreen);
					} else {
						newActive.setText(jobInactive);
						newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

						newJobName.setEnabled(true);
						
						ti4.setImage(imgstoplighttransparent);
					}
				
					ti1client.layout(false);
					
					// The non-short-circuit | evaluates both comparisons. For NEW and MODIFY, any
					// change to the selection turns Measure Immediately on.
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						newMeasureImmediateCheck.setSelection(true);	
					}
					
					
					// Runs after the job name, ASID, system and status fields are updated, so the
					// edits see the new selection.
					doTi1Edits();			
					doTi4Edits();

					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						doTi8Edits();
					}
				}
			});

			// Sets the initial ordering by job name.
			jobnameSorter.setSorter(jobnameSorter, 1);
			

			// Hash lookup maps rows by the elements' equals and hashCode, so ActiveJobsItem
			// identity decides which row is updated.
			activeJobsViewer.setUseHashlookup(true);
			activeJobsViewer.setLabelProvider(new ActiveJobsLabelProvider());
			activeJobsViewer.setContentProvider(new ArrayContentProvider());
			// results is never filled here, so both tables start empty until jobs are loaded.
			activeJobsViewer.setInput(results.toArray());

			gd4 = new GridData(SWT.FILL, SWT.FILL, true,
					false, 4, 1);
			jobsTable.setLayoutData(gd4);
			
			// size the table to show a fixed number of rows
			int listHeight = jobsTable.getItemHeight() * t4jobsrows;
			// Example: with 18-pixel rows and 10 rows, the body height is 180. computeTrim adds
			// the table's borders to that, and the total is then divided by t4jobstableh. A
			// divisor of 1.0 leaves the height unchanged, and larger values shrink the table.
			Rectangle trim2 = jobsTable.computeTrim(0, 0, 0, listHeight);
			gd4 = (GridData) jobsTable.getLayoutData();
			double tmph = trim2.height/t4jobstableh;
			gd4.heightHint = (int)tmph;
			jobsTable.setLayoutData(gd4);
			
			jobsGroup.layout(false);
			
			selectedJobsGroup = new Group(activejobsclient, SWT.NONE);
			selectedJobsGroup
					.setText(Messages.getString("NewObservationDialog.T4GroupLabel.SelectedJobs")); //$NON-NLS-1$

			gd = new GridData(SWT.FILL, SWT.TOP,
					true, false, 4, 1);
			selectedJobsGroup.setLayoutData(gd);
			selectedJobsGroup.setLayout(new GridLayout(4, false));

			Label selectedJobsLabel = new Label(selectedJobsGroup, SWT.NONE);
			selectedJobsLabel.setText(Messages.getString("NewObservationDialog.T4Label.SelectedJobsInstr")); //$NON-NLS-1$
			gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false, 4, 1);
			gd2.horizontalIndent = 5;
			selectedJobsLabel.setLayoutData(gd2);

			selectedjobsTable = new Table(selectedJobsGroup, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL	);
			// The columns match the active table's order and widths, so the shared
			// ActiveJobsLabelProvider fills both tables the same way without headers. ASID and
			// ASIDX share asidxcolw in both tables.
			selectedjobsTable.setHeaderVisible(false);
			selectedjobsTable.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
			selectedJobsViewer = new TableViewer(selectedjobsTable);

			
			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setText("");
			column.setWidth(checkedcolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(jobnamecolw);
			
			selectedJobnameSorter = new ColumnSorter(selectedJobsViewer, column) {
				protected int doCompare(Viewer v, Object e1, Object e2) {
					return ((ActiveJobsItem) e1).jobname
							.compareToIgnoreCase(((ActiveJobsItem) e2).jobname);
				}
			};
			selectedJobnameSorter.setSorter(selectedJobnameSorter, 1);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(jobtypecolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(jobidcolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(stepnamecolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(procstepcolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(asidxcolw);
			column.setAlignment(SWT.RIGHT);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(systemcolw);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(cpupctcolw);
			column.setAlignment(SWT.RIGHT);

			column = new TableColumn(selectedjobsTable, SWT.NONE);
			column.setWidth(siocolw);
			column.setAlignment(SWT.RIGHT);

			selectedjobsTable.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					TableItem tabitem = (TableItem) e.item;
					// In this table, checking a row removes the job from the selected list.
					// Clicking an unchecked row only sets jobselected back to true and does not
					// re-add the job.
					if(tabitem.getChecked()){
							((ActiveJobsItem) tabitem.getData()).jobselected = false;
							activejobslist.removeSelectedJob(((ActiveJobsItem) tabitem.getData()));
							System.out.println("unselected item " + ((ActiveJobsItem) tabitem.getData()).counter);
						} else {
							((ActiveJobsItem) tabitem.getData()).jobselected = true;
					}

					checkeditem = tabitem;
	
					activeJobsViewer.setInput(activejobslist.getJobResults().toArray());
					activeJobsViewer.refresh();
					selectedJobsViewer.setInput(activejobslist
							.getSelectedJobResults().toArray());
					selectedJobsViewer.refresh();

					newJobName.setText(getJobName());
					if (newJobName.getText().length()>0) {
						newActive.setText(jobActive);
						if (selectedJobsViewer.getTable().getItemCount()>1) {
							newActive.setText(jobActiveMulti);
						}

						newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));

						newJobName.setEnabled(false);
						
						ti4.setImage(imgstoplightgreen);
					} else {
						newActive.setText(jobInactive);
						newActive.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

						newJobName.setEnabled(true);
						// Only this path clears the process id when the last selected job is
						// removed.
						newProcessId.setText("");
						
						ti4.setImage(imgstoplighttransparent);						
					}	
				
					ti1client.layout(false);
					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						newMeasureImmediateCheck.setSelection(true);	
					}
					
					doTi1Edits();			
					doTi4Edits();

					if (reqAction.equalsIgnoreCase(constants.ACTION_NEW)
							| reqAction.equalsIgnoreCase(constants.ACTION_MODIFY)) {
						doTi8Edits();
					}
				}
			});

			selectedJobsViewer.setUseHashlookup(true);
			selectedJobsViewer.setLabelProvider(new ActiveJobsLabelProvider());
			selectedJobsViewer.setContentProvider(new ArrayContentProvider());
			selectedJobsViewer.setInput(results.toArray());

			gd4 = new GridData(SWT.FILL, SWT.FILL, true,
					false, 4, 1);
			selectedjobsTable.setLayoutData(gd4);
			
			// Same sizing as the active table, but for 2 rows, divided by t4seljobstableh.
			listHeight = selectedjobsTable.getItemHeight() * t4seljobsrows;
			trim2 = selectedjobsTable.computeTrim(0, 0, 0, listHeight);
			gd4 = (GridData) selectedjobsTable.getLayoutData();
			tmph = trim2.height/t4seljobstableh;
			gd4.heightHint = (int)tmph;
			selectedjobsTable.setLayoutData(gd4);
			
			selectedJobsGroup.layout(false);
		}
	}


	/**
	 * Returns the name of the first job in the selected list, which is list order rather than the
	 * sorted display order. As a side effect it writes that job's ASID and system into newAsid and
	 * newSystem. When nothing is selected, it blanks both fields and returns "".
	 */
	public String getJobName() {
		String jobname = "";
		String asid = "";
		String system = "";
	
		// the first selected job supplies the job name, ASID and system
		TableItem[] items = selectedjobsTable.getItems();
		if (items.length > 0) {
			jobname = ((ActiveJobsItem) activejobslist.getSelectedJobResults()
							.get(0)).jobname;
			asid = ((ActiveJobsItem) activejobslist.getSelectedJobResults()
					.get(0)).asid;
			system = ((ActiveJobsItem) activejobslist.getSelectedJobResults()
					.get(0)).system;
		}
		newAsid.setText(asid);
		newSystem.setText(system);	
		return jobname;
	}

}
