package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.models.StepsModel;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for defining an observation. Its widget and model fields are static, so every instance
 * shares them and the latest one built wins.
 */
public class NewObservationDialog extends TitleAreaDialog {
	public static NewObservationDialogEditor editor;
	public static Text newStepNbr, newProgName, newStepName, newProcStep;
	/**
	 * Fixed at 20 slots. Slot 0 is mirrored into the single-step text fields after every table
	 * edit.
	 */
	public static StepsModel stepselements[] = new StepsModel[20];
	StepsModel model[];
	public static TableViewer newSteps;

	/**
	 * <p>
	 * Create a new instance of the composite that contains widgets for defining
	 * an observation containing multiple steps.
	 * </p>
	 * 
	 */
	class MultiSteps extends Composite {
		private Composite client;
		private Composite stepsComposite;  

		public MultiSteps(Composite c, int style) {
			// The style argument is not used. The panel is always created with SWT.NO_BACKGROUND.
			super(c, SWT.NO_BACKGROUND);
			setLayout(new FillLayout());
			client = new Composite(this, SWT.FILL);
			GridLayout layout = new GridLayout(1, false);
			GridData gd4 = new GridData(SWT.FILL, SWT.FILL, false,
					false);
			gd4.minimumWidth = 0;
			client.setLayout(layout);
			String instructions = Messages.getString(
					"NewObservationDialog.T3Label.Instr");
			final StyledText newInstructionsLabel = new StyledText(client,
					SWT.WRAP);
			newInstructionsLabel.setText(instructions);

			// A start of "-1" in the message bundle means this part of the instructions gets no
			// styling.
			if (!Messages.getString(
					"NewObservationDialog.T3Label.Style1.Start")
					.equals("-1")) {
				StyleRange style1 = new StyleRange();
				// If either number fails to parse, that field keeps the StyleRange default and the
				// range is still applied.
				try {
					style1.start = new Integer(
							Messages
									.getString("NewObservationDialog.T3Label.Style1.Start"))
							.intValue();
					style1.length = new Integer(
							Messages
									.getString("NewObservationDialog.T3Label.Style1.Length"))
							.intValue();
				} catch (NumberFormatException e) {
					String logstr = "MultiSteps: "
							+ "Error converting style1 offset to int.  "
							+ instructions;
					System.out.println("NewObservationDialog - " + logstr);
					CorePlugin.getDefault().log.error(logstr);
				}
				style1.fontStyle = SWT.BOLD;
				style1.foreground = Display.getCurrent().getSystemColor(
						SWT.COLOR_BLUE);
				// Offsets count characters of the instructions string, so they must be kept in
				// step with that text in each bundle.
				newInstructionsLabel.setStyleRange(style1);
			}

			if (!Messages.getString(
					"NewObservationDialog.T3Label.Style2.Start")
					.equals("-1")) {
				StyleRange style2 = new StyleRange();
				try {
					style2.start = new Integer(
							Messages
									.getString("NewObservationDialog.T3Label.Style2.Start"))
							.intValue();
					style2.length = new Integer(
							Messages
									.getString("NewObservationDialog.T3Label.Style2.Length"))
							.intValue();
				} catch (NumberFormatException e) {
					String logstr = "MultiSteps: "
							+ "Error converting style2 offset to int. "
							+ instructions;
					System.out.println("NewObservationDialog - " + logstr);
					CorePlugin.getDefault().log.error(logstr);
				}
				style2.underline = true;
				newInstructionsLabel.setStyleRange(style2);
			}

			newInstructionsLabel.setEditable(false);   
			newInstructionsLabel.setEnabled(false);
			GridData gd = new GridData(
					SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
			gd.horizontalIndent = 5;
			newInstructionsLabel.setLayoutData(gd);

			stepsComposite = new Composite(client, SWT.FILL);
			layout = new GridLayout(1, false);
			gd4 = new GridData(SWT.FILL, SWT.TOP, true,
					true, 1, 1);
			gd4.minimumWidth = 0;
			gd4.minimumHeight = 100;
			stepsComposite.setLayout(layout);
			stepsComposite.setLayoutData(gd4);

			newSteps = new TableViewer(
					stepsComposite,
					SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
			newSteps.getTable().setHeaderVisible(true);
			// item, stepno, program, stepname, procstep
			TableColumn tc = new TableColumn(newSteps.getTable(),
					SWT.NONE);
			// NO LABEL
			tc.setWidth(20);
			tc.setText(""); 
			tc = new TableColumn(newSteps.getTable(), SWT.NONE);
			tc.setWidth(100);
			tc.setText(Messages
					.getString("NewObservationDialog.T3StepsColumn.StepNo"));

			tc = new TableColumn(newSteps.getTable(), SWT.NONE);
			tc.setWidth(100);
			tc.setText(Messages
					.getString("NewObservationDialog.T3StepsColumn.Program"));

			tc = new TableColumn(newSteps.getTable(), SWT.NONE);
			tc.setWidth(100);
			tc.setText(Messages
					.getString("NewObservationDialog.T3StepsColumn.StepName"));

			tc = new TableColumn(newSteps.getTable(), SWT.NONE);
			tc.setWidth(100);
			tc.setText(Messages
					.getString("NewObservationDialog.T3StepsColumn.ProcStep"));

			newSteps.setLabelProvider(new StepsLabelProvider()); 
			newSteps.setContentProvider(new StepsContentProvider());

			final String Cols[] = { "item", "stepno", "program", "stepname",
					"procstep" };
			// Step number is limited to 4 characters, and program, step name and proc step to 8
			// each.
			CellEditor[] editors = new CellEditor[Cols.length];
			editors[0] = new TextCellEditor(newSteps.getTable());
			// setting editor text limit
			TextCellEditor ed = new TextCellEditor(newSteps
					.getTable());
			((Text) ed.getControl()).setTextLimit(4);
			editors[1] = ed;
			ed = new TextCellEditor(newSteps.getTable());
			((Text) ed.getControl()).setTextLimit(8);
			editors[2] = ed;
			ed = new TextCellEditor(newSteps.getTable());
			((Text) ed.getControl()).setTextLimit(8);
			editors[3] = ed;
			ed = new TextCellEditor(newSteps.getTable());
			((Text) ed.getControl()).setTextLimit(8);
			editors[4] = ed;
			// Assign the cell editors to the viewer
			newSteps.setCellEditors(editors);

			newSteps.setCellModifier(new ICellModifier() {
				public boolean canModify(Object element, String property) {
					// The item column is never editable, even though editors[0] exists.
					if (property.equalsIgnoreCase("item"))
						return false;

					else
						return true;
				}

				// Any property other than the first four falls through to procstep.
				public Object getValue(Object element, String property) {
					if (property.equalsIgnoreCase(Cols[0]))
						return ((StepsModel) element).item;
					else if (property.equalsIgnoreCase(Cols[1]))
						return ((StepsModel) element).stepno;
					else if (property.equalsIgnoreCase(Cols[2]))
						return ((StepsModel) element).program;
					else if (property.equalsIgnoreCase(Cols[3]))
						return ((StepsModel) element).stepname;
					else
						return ((StepsModel) element).procstep;
				}

				public void modify(Object element, String property,
						Object value) {
					// Unlike canModify and getValue, modify is handed the TableItem, so the row's
					// model is reached through getData().
					TableItem item = (TableItem) element;
					if (property.equalsIgnoreCase(Cols[0]))
						((StepsModel) item.getData()).item = (value.toString());
					else if (property.equalsIgnoreCase(Cols[1])) {

						// Each check gets the new value in its own position plus the row's other
						// current values and counter. It returns the value to store. stepValid is
						// taken from the shared editor right after the call, so nothing may run in
						// between.
						String stepval = editor.chkTi3StepNbr(value
								.toString(),
								((StepsModel) item.getData()).program,
								((StepsModel) item.getData()).stepname,
								((StepsModel) item.getData()).procstep,
								((StepsModel) item.getData()).counter);
						((StepsModel) item.getData()).stepValid = NewObservationDialog.editor.stepValid;
						((StepsModel) item.getData()).stepno = (stepval);
					} else if (property.equalsIgnoreCase(Cols[2])) {
						String stepval = editor.chkTi3ProgName(
								((StepsModel) item.getData()).stepno,
								value.toString(),
								((StepsModel) item.getData()).stepname,
								((StepsModel) item.getData()).procstep,
								((StepsModel) item.getData()).counter);
						((StepsModel) item.getData()).stepValid = NewObservationDialog.editor.stepValid;
						((StepsModel) item.getData()).program = (stepval);
					} else if (property.equalsIgnoreCase(Cols[3])) {
						String stepval = editor.chkTi3StepName(
								((StepsModel) item.getData()).stepno,
								((StepsModel) item.getData()).program,
								value.toString(),
								((StepsModel) item.getData()).procstep,
								((StepsModel) item.getData()).counter);
						((StepsModel) item.getData()).stepValid = NewObservationDialog.editor.stepValid;
						((StepsModel) item.getData()).stepname = (stepval);
					} else {
						String stepval = editor.chkTi3ProcStep(
								((StepsModel) item.getData()).stepno,
								((StepsModel) item.getData()).program,
								((StepsModel) item.getData()).stepname,
								value.toString(),
								((StepsModel) item.getData()).counter);
						((StepsModel) item.getData()).stepValid = NewObservationDialog.editor.stepValid;
						((StepsModel) item.getData()).procstep = (stepval);
					}
					// Slot 0 and its fields must be non-null before any edit reaches here, or the
					// copy into the single-step fields throws.
					StepsModel step0 = NewObservationDialog.stepselements[0];
					newStepNbr.setText(step0.stepno.toString());
					newProgName.setText(step0.program);
					newStepName.setText(step0.stepname);
					newProcStep.setText(step0.procstep);
					
					// The row is refreshed before doTi3Edits runs, so those checks see the stored
					// values.
					newSteps.update(((TableItem) element).getData(), null);
					doTi3Edits();
				}
			});

			// These names are the property strings passed to the cell modifier above.
			newSteps.setColumnProperties(Cols);

			// Enable cell editing with a single click
			TableViewerEditor.create(newSteps,
					new ColumnViewerEditorActivationStrategy(newSteps),
					ColumnViewerEditor.TABBING_HORIZONTAL
							| ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
							| ColumnViewerEditor.TABBING_VERTICAL);
			newSteps.setInput(model);
			newSteps.getTable().setLinesVisible(true);
			// gd4 is the same GridData object set on stepsComposite, so the height hint below
			// applies to both.
			newSteps.getTable().setLayoutData(gd4);
			// Room for 21 rows. For example, an item height of 18 gives 378 pixels, and
			// computeTrim then adds borders and scrollbars.
			int listHeight = (newSteps.getTable().getItemHeight() * 21); 
			Rectangle trim2 = newSteps.getTable().computeTrim(0, 0, 0,
					listHeight);
			gd4 = (GridData) newSteps.getTable().getLayoutData(); 
			gd4.heightHint = trim2.height; 
			newSteps.getTable().setLayoutData(gd4);  
			stepsComposite.layout(false);

		}
	}

	class ActiveJobs extends Composite {
		TableItem checkeditem;
	}

}
