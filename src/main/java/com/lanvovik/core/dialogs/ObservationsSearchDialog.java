/*
 * Builds a search dialog that collects a search string, a field choice from a combo, a
 * case-sensitivity flag and three optional ranges (request date and time, request number, sample
 * count), then writes them to the plugin preference store and opens the search view. The dialog
 * framework calls configureShell, createContents, createDialogArea and createButtonsForButtonBar
 * in that order; createDialogArea stores the area in content, which the button method then reuses.
 * The from and to date values live in three forms that are kept in step: a Calendar that seeds the
 * pop-up pickers, a Date kept to the minute, and a display String. The pop-up OK handlers update
 * all three, and okPressed reads the Dates. Each range checkbox enables or disables its own from
 * and to fields. okPressed refuses an empty search string when no range is ticked.
 */
package com.lanvovik.core.dialogs;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ObservationsSearchItems;
import com.lanvovik.core.views.ObservationsSearchView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ObservationsSearchDialog extends TitleAreaDialog
{
  /**
   * Its decfmt2 formatter builds each part of the date string that the calendar pop-ups parse.
   */
  Constants constants = new Constants();

  /**
   * Set only by the view-based constructor; other methods here never read it.
   */
  protected IViewPart view;

  private Text jobnameText;
  private Text searchtextText;
  private Combo searchforCombo;
  private ExpandItem itemdatecheck;
  private ExpandItem itemreqnumcheck;
  private ExpandItem itemsamplescheck;
  Composite content;
  Shell shell;
  Text fromdateText;
  Text todateText;
  Button caseCheck;
  Button reqnumCheck;
  Button samplesCheck;
  Button daterangeCheck;
  Text fromreqnumText;
  Text toreqnumText;
  Text fromsamplesText;
  Text tosamplesText;
  Label fromreqnumLabel;
  Label toreqnumLabel;
  Label fromsamplesLabel;
  Label tosamplesLabel;
  Label fromdateLabel;
  Label todateLabel;
  /**
   * yyyymmddhhmm is the form kept in Date values and preferences; mmmddyyyyhhmm is the form shown
   * in the read-only date fields.
   */
  final SimpleDateFormat yyyymmddhhmm = new SimpleDateFormat();
  final SimpleDateFormat mmmddyyyyhhmm = new SimpleDateFormat();
  final SimpleDateFormat yyyymmddhhmm2 = new SimpleDateFormat();
  final SimpleDateFormat mmmddyyyyhhmm2 = new SimpleDateFormat();

  { // initialize embedded SimpleDateFormat objects  
    // An instance initializer runs in textual order with the field initializers, so the patterns
    // are in place before the todate initializer below formats with mmmddyyyyhhmm.
    yyyymmddhhmm.applyPattern("yyyy-MM-dd HH:mm");
    mmmddyyyyhhmm.applyPattern("MMM-dd-yyyy HH:mm");
    yyyymmddhhmm2.applyPattern("yyyy-MM-dd 00:00");
    mmmddyyyyhhmm2.applyPattern("MMM-dd-yyyy 00:00");
  }

  public String fromdate;
  /**
   * Formats the construction time in the display pattern. createDialogArea later overwrites it
   * from tocaldate.
   */
  public String todate = mmmddyyyyhhmm.format(new Date());
  Date widgetdate;
  /**
   * dfromdate and dtodate are the range bounds that okPressed saves. They hold whole minutes
   * because they are parsed from a yyyy-MM-dd HH:mm string.
   */
  public Date dfromdate;
  public Date dtodate;

  /**
   * Both calendars capture the construction time. tocaldate stays as "now" until a pick is made,
   * and fromcaldate is moved back to the previous midnight in createDialogArea.
   */
  Calendar tocaldate = Calendar.getInstance();
  Calendar fromcaldate = Calendar.getInstance();

  /**
   * createImage allocates a new platform image that must be disposed explicitly. The shell's
   * dispose listener and dispose() both release it.
   */
  Image imgSearch = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/etool16/search_src.gif").createImage();

  public ObservationsSearchDialog(Shell parentShell)
  {
    super(parentShell);
  }

  /**
   * Parents the dialog on the view site's shell and keeps the view reference.
   */
  public ObservationsSearchDialog(IViewPart view)
  {
    super(view.getViewSite().getShell());
    this.view = view;
  }

  /**
   * Sets the window title, icon and help context, and keeps the shell so the calendar pop-ups can
   * be its children.
   */
  @Override
  protected void configureShell(Shell dialogShell)
  {
    super.configureShell(dialogShell);
    dialogShell.setText(Messages.getString("ObservationsSearchDialog.ShellTitle")); 

    shell = dialogShell;
    dialogShell.setImage(imgSearch);
    dialogShell.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(DisposeEvent e)
      {
        imgSearch.dispose();
      }
    });

    // The help context id is the product extension's help plugin id plus a fixed dialog suffix.
    PlatformUI.getWorkbench().getHelpSystem().setHelp(dialogShell, CorePlugin.getDefault().productextension.getHelpPluginId() + ".dialogs_ObservationsSearchContext"); //$NON-NLS-1$
  }

  /**
   * The title and message are set after super.createContents, because the title area widgets exist
   * only once it has run.
   */
  @Override
  protected Control createContents(Composite parent)
  {
    Control contents = super.createContents(parent);
    setTitle(Messages.getString("ObservationsSearchDialog.Title"));
    setMessage(Messages.getString("ObservationsSearchDialog.Instructions"), IMessageProvider.INFORMATION);

    return contents;
  }

  /**
   * Uses the passed parent directly as the content grid and returns it. The cast requires the
   * parent's layout to be a GridLayout and throws ClassCastException otherwise. The grid has three
   * columns: row 1 is the search label across all three, then the text over two and the case
   * checkbox. Row 2 is the search-for label and combo. Row 3 is the expand bar with the date,
   * request number and sample sections.
   */
  protected Control createDialogArea(Composite parent)
  {
    GridData gd;

    content = parent;
    GridLayout layout = (GridLayout)content.getLayout();
    layout.numColumns = 3;

    // row 1
    Label searchtextLabel = new Label(content, SWT.NONE);
    searchtextLabel.setText(Messages.getString("ObservationsSearchDialog.Label.Text.SearchString"));

    // Spanning all three columns forces the text field onto the next row.
    gd = new GridData(SWT.FILL, SWT.TOP, true, true, 3, 1);
    gd.horizontalIndent = 15;
    gd.widthHint = 100;
    searchtextLabel.setLayoutData(gd);

    searchtextText = new Text(content, SWT.BORDER);
    searchtextText.setText("");

    gd = new GridData(SWT.FILL, SWT.TOP, false, true, 2, 1);
    gd.horizontalIndent = 20;
    gd.widthHint = 350;
    searchtextText.setLayoutData(gd);

    caseCheck = new Button(content, SWT.CHECK);
    caseCheck.setText(Messages.getString("ObservationsSearchDialog.Button.Text.CaseSensitive"));
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    caseCheck.setLayoutData(gd);

    // row 2
    Label searchforLabel = new Label(content, SWT.NONE);
    searchforLabel.setText(Messages.getString("ObservationsSearchDialog.Label.Text.SearchFor"));

    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd.horizontalIndent = 15;
    searchforLabel.setLayoutData(gd);

    searchforCombo = new Combo(content, SWT.READ_ONLY);
    searchforCombo.add(Messages.getString("ObservationsSearchDialog.All"));
    searchforCombo.add(Messages.getString("ObservationsSearchDialog.ReqNum"));
    searchforCombo.add(Messages.getString("ObservationsSearchDialog.OwnedBy"));
    searchforCombo.add(Messages.getString("ObservationsSearchDialog.Description"));
    searchforCombo.add(Messages.getString("ObservationsSearchDialog.JobName"));
    searchforCombo.add(Messages.getString("ObservationsSearchDialog.DateTime"));
    searchforCombo.add(Messages.getString("ObservationsSearchDialog.Samples"));
    searchforCombo.add(Messages.getString("ObservationsSearchDialog.Status"));

    // Index 0 is the first entry added, so the combo starts on the "All" choice.
    searchforCombo.select(0);
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
    gd.horizontalIndent = 20;
    gd.widthHint = 75;
    searchforCombo.setLayoutData(gd);

    searchforCombo.addSelectionListener(new SelectionAdapter()
    {

      public void widgetSelected(SelectionEvent e)
      {        // change with item selected

        // Matches the combo text against the same localized strings, ignoring case. Only the date,
        // request number and sample choices act; any other choice leaves checkboxes, enabled
        // states and expansion as they are.
        if (searchforCombo.getText().equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.DateTime")))
        {
          // setSelection in code does not fire the checkbox's selection listener, so the fields
          // that listener would enable are enabled by hand here.
          daterangeCheck.setSelection(true);
          fromdateLabel.setEnabled(true);
          fromdateText.setEnabled(true);
          todateLabel.setEnabled(true);
          todateText.setEnabled(true);
          // Exactly one section is left open: the one matching the choice.
          itemdatecheck.setExpanded(true);
          itemreqnumcheck.setExpanded(false);
          itemsamplescheck.setExpanded(false);
        }
        else if (searchforCombo.getText().equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.ReqNum")))
        {
          reqnumCheck.setSelection(true);
          fromreqnumLabel.setEnabled(true);
          fromreqnumText.setEnabled(true);
          toreqnumLabel.setEnabled(true);
          toreqnumText.setEnabled(true);
          itemdatecheck.setExpanded(false);
          itemreqnumcheck.setExpanded(true);
          itemsamplescheck.setExpanded(false);
        }
        else if (searchforCombo.getText().equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.Samples")))
        {
          samplesCheck.setSelection(true);
          fromsamplesLabel.setEnabled(true);
          fromsamplesText.setEnabled(true);
          tosamplesLabel.setEnabled(true);
          tosamplesText.setEnabled(true);
          itemdatecheck.setExpanded(false);
          itemreqnumcheck.setExpanded(false);
          itemsamplescheck.setExpanded(true);
        }
      }
    });

    // ROW 3 -- expandable options list
    ExpandBar bar = new ExpandBar(content, SWT.V_SCROLL);
    bar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 3, 1));

    // This icon is shared by all three expand items and is released when the bar is disposed.
    final Image image = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/eclipse.png").createImage();
    bar.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(DisposeEvent e)
      {
        image.dispose();
      }
    });
    Composite composite;

    // ext1 - Request Date/Time
    composite = new Composite(bar, SWT.NONE);

    layout = new GridLayout();
    layout.marginBottom = 10;
    layout.marginRight = 10;
    layout.marginTop = 10;
    layout.marginLeft = 10;
    layout.numColumns = 3;
    composite.setLayout(layout);
    daterangeCheck = new Button(composite, SWT.CHECK);
    daterangeCheck.setText( Messages.getString("ObservationsSearchDialog.Button.Text.LimitDateTime")); 
    gd = new GridData(SWT.FILL, SWT.TOP, true, true, 3, 1);
    gd.horizontalIndent = 10;
    daterangeCheck.setLayoutData(gd);

    // Ticking enables the from and to date labels and fields, and unticking disables them. The
    // range is also saved only while ticked.
    daterangeCheck.addSelectionListener(new SelectionAdapter()
    {

      public void widgetSelected(SelectionEvent e)
      {        // change with check item selected
        if (daterangeCheck.getSelection())
        {
          fromdateLabel.setEnabled(true);
          fromdateText.setEnabled(true);
          todateLabel.setEnabled(true);
          todateText.setEnabled(true);
        }
        else
        {
          fromdateLabel.setEnabled(false);
          fromdateText.setEnabled(false);
          todateLabel.setEnabled(false);
          todateText.setEnabled(false);
        }
      }
    });

    // Start of Calendar implementation 
    fromdateLabel = new Label(composite, SWT.NONE);
    fromdateLabel.setText(Messages.getString("ObservationsSearchDialog.Label.Text.From"));
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd.horizontalIndent = 20;
    gd.widthHint = 25;
    fromdateLabel.setLayoutData(gd);
    fromdateLabel.setEnabled(false);

    fromdateText = new Text(composite, SWT.BORDER);
    // default start: midnight of the previous day
    fromcaldate.add(Calendar.DAY_OF_YEAR, -1);
    fromcaldate.set(Calendar.HOUR_OF_DAY, 0);
    fromcaldate.set(Calendar.MINUTE, 0);
    fromcaldate.set(Calendar.SECOND, 0);
    fromdate = mmmddyyyyhhmm.format(fromcaldate.getTime());
    try
    {
      // Formatting and re-parsing through yyyy-MM-dd HH:mm drops seconds and milliseconds, so
      // dfromdate is whole minutes. The catch only logs, leaving dfromdate null.
      dfromdate = yyyymmddhhmm.parse(yyyymmddhhmm.format(fromcaldate.getTime()));
    }
    catch (ParseException ex)
    {
      String logstr = "createDialog: fromDate " + fromdate + "  parse exception: " + ex;
      System.out.println("ObservationsSearchDialog - " + logstr);
      CorePlugin.getDefault().log.error(logstr);
    }
    fromdateText.setText(fromdate); // mmmddyyyyhhmm
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd.widthHint = 75;
    fromdateText.setLayoutData(gd);
    fromdateText.setEnabled(false);
    // Not editable, so this text changes only through the calendar pop-up.
    fromdateText.setEditable(false);

    // This button has a image on it.
    Button fromdateButton = new Button(composite, SWT.PUSH);
    // One calendar image serves both the from and to buttons. Its disposal is tied to the from
    // button.
    final Image calendarImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/calendar.gif").createImage();
    fromdateButton.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(DisposeEvent e)
      {
        calendarImage.dispose();
      }
    });

    fromdateButton.setImage(calendarImage);
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    fromdateButton.setLayoutData(gd);

    // The button's listener opens a pop-up window with a datetime calendar widget
    fromdateButton.addSelectionListener(new SelectionAdapter()
    {
      // Opens a small child shell at a fixed screen position, holding a calendar, a time widget
      // and an OK button. Shell.open returns at once, so nothing is read until OK is pressed.
      // Closing the pop-up any other way leaves the from values unchanged.
      public void widgetSelected(SelectionEvent e)
      {
        final Shell dialog = new Shell(shell, SWT.TITLE | SWT.CLOSE | SWT.BORDER);
        dialog.setLayout(new GridLayout(1, false));
        dialog.setLocation(350, 180);
        final DateTime calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);
        final DateTime time = new DateTime(dialog, SWT.TIME | SWT.LONG);
        // fromcaldate loaded with fromdate
        calendar.setYear(fromcaldate.get(Calendar.YEAR));
        // Both Calendar.MONTH and the SWT calendar month are zero-based, so no adjustment is
        // needed when loading.
        calendar.setMonth(fromcaldate.get(Calendar.MONTH));
        calendar.setDay(fromcaldate.get(Calendar.DATE));
        time.setHours(fromcaldate.get(Calendar.HOUR_OF_DAY));
        time.setMinutes(fromcaldate.get(Calendar.MINUTE));
        // Seconds are shown in the time widget, but the OK handler ignores them.
        time.setSeconds(fromcaldate.get(Calendar.SECOND));

        Label spacer = new Label(dialog, SWT.NONE); // spacer above the OK button
        Button ok = new Button(dialog, SWT.PUSH);
        ok.setText(Messages.getString("ObservationsSearchDialog.Button.Text.Ok")); 
        ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        ok.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent ok_e)
          {
            String logstr;
            logstr = "createDialog: fromDate button,  Calendar date selected (MM/DD/YYYY) = " + (calendar.getMonth() + 1) + "/" + calendar.getDay()
            + "/" + calendar.getYear();
            System.out.println("ObservationsSearchDialog - " + logstr);
            CorePlugin.getDefault().log.debug(logstr);
            logstr = "createDialog: fromDate button,  Time selected (HH:MM) = " + time.getHours() + ":" + time.getMinutes();
            System.out.println("ObservationsSearchDialog - " + logstr);
            CorePlugin.getDefault().log.debug(logstr);
            try
            {
              // getMonth is zero-based, hence the +1 before parsing. The string is built in
              // yyyy-MM-dd HH:mm form from the widget parts, each passed through decfmt2. On a
              // successful parse, the Date, the display string, the text field and fromcaldate are
              // all updated. fromcaldate matters because the next pop-up opens on it.
              dfromdate = yyyymmddhhmm.parse(constants.decfmt2.format(calendar.getYear()) + "-" + constants.decfmt2.format(calendar.getMonth() + 1) + "-" + constants.decfmt2.format(calendar.getDay()) + " " + constants.decfmt2.format(time.getHours())+ ":" + constants.decfmt2.format(time.getMinutes()));
              fromdate = mmmddyyyyhhmm.format(dfromdate);
              fromdateText.setText(fromdate);
              fromcaldate.setTime(dfromdate);
            }
            catch (ParseException ex)
            {
              // On a parse failure, the previous from values are kept and the failure is only
              // logged.
              logstr = "createDialog: fromDate button,  " + (calendar.getMonth() + 1) + "/" + calendar.getDay() + "/" + calendar.getYear()
              + "  parse exception: " + ex;
              System.out.println("ObservationsSearchDialog - " + logstr);
              CorePlugin.getDefault().log.error(logstr);
            }
            // Closes the pop-up whether or not the parse succeeded.
            dialog.close();
          }
        });

        dialog.setDefaultButton(ok);
        dialog.pack();
        dialog.open();
      }
    });
    // End of Calendar implementation

    todateLabel = new Label(composite, SWT.NONE);
    todateLabel.setText(Messages.getString("ObservationsSearchDialog.Label.Text.ToColon"));
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd.horizontalIndent = 20;
    gd.widthHint = 57;
    todateLabel.setLayoutData(gd);
    todateLabel.setEnabled(false);

    todateText = new Text(composite, SWT.BORDER);
    // tocaldate has not been changed since construction, so the default end is the time the dialog
    // object was created, and the same minute-truncating round trip is applied to it.
    todate = mmmddyyyyhhmm.format(tocaldate.getTime());
    try
    {
      dtodate = yyyymmddhhmm.parse(yyyymmddhhmm.format(tocaldate.getTime()));
    }
    catch (ParseException ex)
    {
      String logstr = "createDialog: toDate " + todate + "  parse exception: " + ex;
      System.out.println("ObservationsSearchDialog - " + logstr);
      CorePlugin.getDefault().log.error(logstr);
    }
    todateText.setText(todate); // mmmddyyyyhhmm
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd.widthHint = 75;
    todateText.setLayoutData(gd);
    // Starts disabled to match the unticked date checkbox.
    todateText.setEnabled(false);
    todateText.setEditable(false);

    // This button has a image on it.
    Button todateButton = new Button(composite, SWT.PUSH);
    todateButton.setImage(calendarImage);
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    todateButton.setLayoutData(gd);

    // The button's listener opens a pop-up window with a datetime calendar widget
    todateButton.addSelectionListener(new SelectionAdapter()
    {
      // Mirrors the from-date pop-up but reads and writes tocaldate, dtodate, todate and
      // todateText.
      public void widgetSelected(SelectionEvent e)
      {
        final Shell dialog = new Shell(shell, SWT.TITLE | SWT.CLOSE | SWT.BORDER);
        dialog.setLayout(new GridLayout(1, false));
        dialog.setLocation(350, 180);
        final DateTime calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);
        final DateTime time = new DateTime(dialog, SWT.TIME | SWT.LONG);
        calendar.setYear(tocaldate.get(Calendar.YEAR));
        calendar.setMonth(tocaldate.get(Calendar.MONTH));
        calendar.setDay(tocaldate.get(Calendar.DATE));
        time.setHours(tocaldate.get(Calendar.HOUR_OF_DAY));
        time.setMinutes(tocaldate.get(Calendar.MINUTE));
        time.setSeconds(tocaldate.get(Calendar.SECOND));

        Label spacer = new Label(dialog, SWT.NONE); // spacer above the OK button
        Button ok = new Button(dialog, SWT.PUSH);
        ok.setText(Messages.getString("ObservationsSearchDialog.Button.Text.Ok"));
        ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        ok.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent ok_e)
          {
            String logstr;
            logstr = "createDialog: toDate button, Calendar date selected (MM/DD/YYYY) = " + (calendar.getMonth() + 1) + "/" + calendar.getDay() + "/"
            + calendar.getYear();
            System.out.println("ObservationsSearchDialog - " + logstr);
            CorePlugin.getDefault().log.debug(logstr);
            logstr = "createDialog: toDate button, Time selected (HH:MM) = " + time.getHours() + ":" + time.getMinutes();
            System.out.println("ObservationsSearchDialog - " + logstr);
            CorePlugin.getDefault().log.debug(logstr);
            try
            {
              // The same zero-based month adjustment and minute-level parse as the from picker.
              // Seconds from the time widget are dropped.
              dtodate = yyyymmddhhmm.parse(constants.decfmt2.format(calendar.getYear()) + "-" + constants.decfmt2.format(calendar.getMonth() + 1) + "-" + constants.decfmt2.format(calendar.getDay()) + " " + constants.decfmt2.format(time.getHours())+ ":" + constants.decfmt2.format(time.getMinutes()));
              todate = mmmddyyyyhhmm.format(dtodate);
              todateText.setText(todate);
              tocaldate.setTime(dtodate);
            }
            catch (ParseException ex)
            {
              logstr = "createDialog: toDate button,  " + (calendar.getMonth() + 1) + "/" + calendar.getDay() + "/" + calendar.getYear()
              + "  parse exception: " + ex;
              System.out.println("ObservationsSearchDialog - " + logstr);
              CorePlugin.getDefault().log.error(logstr);
            }
            dialog.close();
          }
        });

        dialog.setDefaultButton(ok);
        dialog.pack();
        dialog.open();
      }
    });

    itemdatecheck = new ExpandItem(bar, SWT.NONE, 0);
    itemdatecheck.setText(Messages.getString("ObservationsSearchDialog.ExpandItem.Text.RequestDateTime"));
    // The item height is taken from the section's preferred size, so it must be computed after all
    // of the section's children exist.
    itemdatecheck.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    itemdatecheck.setControl(composite);
    itemdatecheck.setImage(image);

    // ext2 - Samples
    composite = new Composite(bar, SWT.NONE);
    layout = new GridLayout(2, false);
    layout.marginBottom = 10;
    layout.marginRight = 10;
    layout.marginTop = 10;
    layout.marginLeft = 10;
    layout.verticalSpacing = 10;
    composite.setLayout(layout);
    samplesCheck = new Button(composite, SWT.CHECK);
    samplesCheck.setText( Messages.getString("ObservationsSearchDialog.Button.Text.LimitSampleSizeRange")); 
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    gd.horizontalIndent = 10;
    // The samples checkbox gets its own GridData spanning both columns of this two-column section.
    samplesCheck.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1));

    // Same enable and disable pattern as the date checkbox, for the sample-count fields.
    samplesCheck.addSelectionListener(new SelectionAdapter()
    {

      public void widgetSelected(SelectionEvent e)
      {        // change with check item selected
        if (samplesCheck.getSelection())
        {
          fromsamplesLabel.setEnabled(true);
          fromsamplesText.setEnabled(true);
          tosamplesLabel.setEnabled(true);
          tosamplesText.setEnabled(true);
        }
        else
        {
          fromsamplesLabel.setEnabled(false);
          fromsamplesText.setEnabled(false);
          tosamplesLabel.setEnabled(false);
          tosamplesText.setEnabled(false);
        }
      }
    });

    fromsamplesLabel = new Label(composite, SWT.NONE);
    fromsamplesLabel.setText(Messages.getString("ObservationsSearchDialog.Label.Text.From"));
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd.horizontalIndent = 10;
    gd.widthHint = 57;
    fromsamplesLabel.setEnabled(false);    
    fromsamplesLabel.setLayoutData(gd);

    fromsamplesText = new Text(composite, SWT.BORDER);
    // Both sample bounds default to "0". The text is saved as typed, with no numeric check in this
    // class.
    fromsamplesText.setText("0");
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    gd.widthHint = 50;
    fromsamplesText.setEnabled(false);    
    fromsamplesText.setLayoutData(gd);

    tosamplesLabel = new Label(composite, SWT.NONE);
    tosamplesLabel.setText(Messages.getString("ObservationsSearchDialog.Label.Text.To"));
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd.horizontalIndent = 10;
    gd.widthHint = 25;
    tosamplesLabel.setEnabled(false);    
    tosamplesLabel.setLayoutData(gd);

    tosamplesText = new Text(composite, SWT.BORDER);
    tosamplesText.setText("0");
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    gd.widthHint = 50;
    tosamplesText.setEnabled(false);    
    tosamplesText.setLayoutData(gd);

    // Inserted at index 1, right after the date section.
    itemsamplescheck = new ExpandItem(bar, SWT.NONE, 1);
    itemsamplescheck.setText(Messages.getString("ObservationsSearchDialog.ExpandItem.Text.LimitSampleSize"));
    itemsamplescheck.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    itemsamplescheck.setControl(composite);
    itemsamplescheck.setImage(image);

    // ext3 - Request Number
    composite = new Composite(bar, SWT.NONE);
    layout = new GridLayout(2, false);
    layout.marginBottom = 10;
    layout.marginRight = 10;
    layout.marginTop = 10;
    layout.marginLeft = 10;
    layout.verticalSpacing = 10;
    composite.setLayout(layout);
    reqnumCheck = new Button(composite, SWT.CHECK);
    reqnumCheck.setText( Messages.getString("ObservationsSearchDialog.Button.Text.LimitRequestNumberRange")); 
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    gd.horizontalIndent = 10;
    reqnumCheck.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1));

    reqnumCheck.addSelectionListener(new SelectionAdapter()
    {

      public void widgetSelected(SelectionEvent e)
      {        // change with check item selected
        if (reqnumCheck.getSelection())
        {
          fromreqnumLabel.setEnabled(true);
          fromreqnumText.setEnabled(true);
          toreqnumLabel.setEnabled(true);
          toreqnumText.setEnabled(true);
        }
        else
        {
          fromreqnumLabel.setEnabled(false);
          fromreqnumText.setEnabled(false);
          toreqnumLabel.setEnabled(false);
          toreqnumText.setEnabled(false);
        }
      }
    });

    fromreqnumLabel = new Label(composite, SWT.NONE);
    fromreqnumLabel.setText(Messages.getString("ObservationsSearchDialog.Label.Text.From"));
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd.horizontalIndent = 10;
    gd.widthHint = 57;
    fromreqnumLabel.setEnabled(false);    
    fromreqnumLabel.setLayoutData(gd);

    fromreqnumText = new Text(composite, SWT.BORDER);
    // set fromreqnumText default value from constants.reqdefault
    fromreqnumText.setText(CorePlugin.getDefault().constants.reqdefault);
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    gd.widthHint = 50;
    fromreqnumText.setEnabled(false);    
    fromreqnumText.setLayoutData(gd);

    toreqnumLabel = new Label(composite, SWT.NONE);
    toreqnumLabel.setText(Messages.getString("ObservationsSearchDialog.Label.Text.To"));
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    gd.horizontalIndent = 10;
    gd.widthHint = 25;
    toreqnumLabel.setEnabled(false);    
    toreqnumLabel.setLayoutData(gd);

    toreqnumText = new Text(composite, SWT.BORDER);
    toreqnumText.setText("99999");
    gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    gd.widthHint = 50;
    toreqnumText.setEnabled(false);    
    toreqnumText.setLayoutData(gd);

    // Also inserted at index 1, which pushes the samples item to index 2. The final order is date,
    // request number, samples.
    itemreqnumcheck = new ExpandItem(bar, SWT.NONE, 1);
    itemreqnumcheck.setText(Messages.getString("ObservationsSearchDialog.ExpandItem.Title.LimitRequestNumber"));
    itemreqnumcheck.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    itemreqnumcheck.setControl(composite);
    itemreqnumcheck.setImage(image);

    // The date section starts open, even though its checkbox starts unticked.
    itemdatecheck.setExpanded(true);

    bar.setSpacing(8);

    return parent;
  }

  /**
   * Ignores the supplied button-bar parent and puts OK and Cancel in a one-column composite inside
   * content, aligned right. This relies on createDialogArea having set content first. createButton
   * registers the ids, so presses are routed to okPressed and cancelPressed.
   */
  protected void createButtonsForButtonBar(Composite parent)
  {
    Composite client = new Composite(content, SWT.NONE);

    GridLayout layout = new GridLayout(1, true);

    client.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true, 2, 2));
    client.setLayout(layout);
    createButton(client, IDialogConstants.OK_ID, Messages.getString("ObservationsSearchDialog.Button.Text.Ok"), true);
    createButton(client, IDialogConstants.CANCEL_ID, Messages.getString("ObservationsSearchDialog.Button.Text.Cancel"), false);
  }

  @Override
  public void okPressed()
  {
    // require search text or at least one range limit
    if ((searchtextText.getText().length() <= 0)&
        (daterangeCheck.getSelection()==false)&
        (reqnumCheck.getSelection()==false)&
        (samplesCheck.getSelection()==false))
    {
      setErrorMessage(  Messages.getString("ObservationsSearchDialog.errorMessage.ReqnumCheck") );
    }
    else
    {
      ObservationsSearchItems items = new ObservationsSearchItems();
      items.setSearchText(searchtextText.getText());
      // The chosen options leave the dialog only through these preference keys. The search text,
      // choice and flags are written on every accepted OK.
      CorePlugin.getDefault().getPreferenceStore().setValue("SEARCHTEXT", searchtextText.getText()); //$NON-NLS-1$
      CorePlugin.getDefault().getPreferenceStore().setValue("SEARCHFOR", searchforCombo.getText()); //$NON-NLS-1$
      CorePlugin.getDefault().getPreferenceStore().setValue("DATERANGECHECK", daterangeCheck.getSelection()); //$NON-NLS-1$
      CorePlugin.getDefault().getPreferenceStore().setValue("REQNUMCHECK", reqnumCheck.getSelection()); //$NON-NLS-1$
      CorePlugin.getDefault().getPreferenceStore().setValue("SAMPLESCHECK", samplesCheck.getSelection()); //$NON-NLS-1$
      CorePlugin.getDefault().getPreferenceStore().setValue("CASESENSITIVE", caseCheck.getSelection()); //$NON-NLS-1$
      // The range keys are written only when their checkbox is ticked. Otherwise the store keeps
      // whatever values those keys already had.
      if (daterangeCheck.getSelection())
      // save yyyy-MM-dd HH:mm date-time format 
      {
        // Dates are saved in yyyy-MM-dd HH:mm form from the Date fields, not from the display
        // strings.
        CorePlugin.getDefault().getPreferenceStore().setValue("FROMDATE", yyyymmddhhmm.format(dfromdate)); //$NON-NLS-1$
        CorePlugin.getDefault().getPreferenceStore().setValue("TODATE", yyyymmddhhmm.format(dtodate)); //$NON-NLS-1$
      }
      if (reqnumCheck.getSelection())
      {
        CorePlugin.getDefault().getPreferenceStore().setValue("FROMREQNUM", fromreqnumText.getText()); //$NON-NLS-1$
        CorePlugin.getDefault().getPreferenceStore().setValue("TOREQNUM", toreqnumText.getText()); //$NON-NLS-1$
      }
      if (samplesCheck.getSelection())
      {
        CorePlugin.getDefault().getPreferenceStore().setValue("FROMSAMPLES", fromsamplesText.getText()); //$NON-NLS-1$
        CorePlugin.getDefault().getPreferenceStore().setValue("TOSAMPLES", tosamplesText.getText()); //$NON-NLS-1$
      }
      // bring up the Observations Search View
      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      IWorkbenchPage page = window.getActivePage();
      try 
      {
        // showView opens or activates the view with this id. The result is cast before addPage is
        // called on it. Any failure, including a failed cast, is only logged, and the dialog still
        // closes.
        ObservationsSearchView view = (ObservationsSearchView) page.showView("com.lanvovik.core.ObservationsSearchView");
        view.addPage();
      }
      catch(Exception e) {
        String logstr = "okPressed:  exception in ObservationsSearchDialog: " + e; 
        System.out.println("ObservationsSearchDialog - " + logstr);
        CorePlugin.getDefault().log.error(logstr);}
      // Releases the search icon, then sets the OK return code and closes.
      dispose();
      setReturnCode(OK);
      close();
      super.okPressed();
    }
  }

  /**
   * Releases the search icon and closes with the CANCEL return code.
   */
  @Override
  public void cancelPressed()
  {
    dispose();
    setReturnCode(CANCEL);
    close();
    super.cancelPressed();
  }

  public int getShellStyle()
  {
    // SYSTEM_MODAL blocks input to other windows while the dialog is open. MIN, MAX and RESIZE let
    // the user size and minimize it.
    return SWT.TITLE | SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.SYSTEM_MODAL;
  }

  /**
   * Disposes only the search icon. The expand bar icon and the calendar icon are released by their
   * own widgets' dispose listeners.
   */
  public void dispose()
  {
    imgSearch.dispose();
  }
}
