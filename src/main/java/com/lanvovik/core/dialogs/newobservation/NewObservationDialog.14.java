package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.ActiveJobsList;
import com.lanvovik.core.data.ExtractorsList;
import com.lanvovik.core.data.ObservationDetail;
import com.lanvovik.core.data.SysplexList;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ActiveJobsItem;
import com.lanvovik.core.models.ObservationsModel;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewObservationDialog extends TitleAreaDialog {
  ActiveJobsList activejobslist = new ActiveJobsList();
  public static ExtractorsList extractorslist;
  SysplexList sysplexlist = new SysplexList();
  public static NewObservationDialogEditor editor;
  NewObservationDialogMapper mapper;
  Constants constants = new Constants();
  ObservationDetail obsdetail;

  public static String reqAction;

  public static boolean isMass = false;

  String reqnum;
  public Integer ireqnum;
  public String apaRequest;
  public String apaParms;
  public String ownedby;

  public String validateSystem;

  private String sreqnum = "";
  private String jobname = "";

  public static int imsActiveJobCount = 0;

  private Composite ti1client;
  private Label newProcessIdLabel;
  public static Text newProcessId;
  public static Text newJobName;
  private Label newAsidLabel;
  public static Text newAsid;
  public static Combo newSystem;
  private static Button getJobsButton;
  public static Text newStepNbr;
  public static Text newProgName;
  public static Text newStepName;
  public static Text newProcStep;
  public static Text newDelaySampling;
  private Button newRunToEos;
  private Composite cicsimsClient;
  public static Button newCicsRadio;
  public static Button newImsRadio;
  public static Button newDb2Radio;
  private Group imsTransactionsGroup;
  private Group imsMassGroup;
  private Group db2Group;
  private Group cicsTransactionsGroup;
  private Group cicsTerminalsGroup;
  private Group cicsProgramGroup;
  private StyledText cicsInstructionsLabel;
  List<String> imsSubsystemsList = null;
  String IMSPARM_JOBNAMES = "imsjobnames";
  String IMSPARM_SYSTEMS = "imssystems";
  String IMSPARM_IMSID = "imsid";
  public static Button newDb2Program;

  public static Button newDb2Function;

  public static Button newDb2SubsystemRadio;
  public static Button newDb2GroupRadio;
  public static Text newDb2Subsystem;
  public static Text newDb2Schema;
  public static Text newDb2Name;
  private Group ddfGroup;
  public static Button newDdfRadio;
  private Group wasGroup;
  public static Button newWasRadio;
  private Group wlpGroup;
  public static Button newWlpRadio;

  private CTabItem ti3;

  private CTabItem ti4;

  private CTabItem ti5;

  private CTabItem ti7;

  private CTabItem ti8;

  public void runSysplexList() {
    Job job = new Job(Messages.getString("NewObservationDialog.Job.SysplexList")) { //$NON-NLS-1$
      public IStatus run(IProgressMonitor monitor) {

      monitor.beginTask(Messages.getString("NewObservationDialog.Job.Task.SysplexList"), 100); //$NON-NLS-1$
      monitor.subTask(Messages.getString("NewObservationDialog.Job.SubTask.SysplexList")); //$NON-NLS-1$
       try {
         // A failure is only logged and the job still returns OK, so the combo is refilled from
         // whatever sysplexlist holds.
         sysplexlist.getSysplexList(monitor);
       } catch (Exception ex) {
         String logstr = "runSysplexList:  SysplexList Exception. " + ex; //$NON-NLS-1$
         System.out.println("NewObservationDialog - " + logstr); //$NON-NLS-1$
         CorePlugin.getDefault().log.error(logstr);
       }
       monitor.worked(20);

        monitor.done();
        return Status.OK_STATUS;
      }
     };

    job.addJobChangeListener(new JobChangeAdapter() {
      public void done(IJobChangeEvent event) {
        if (event.getResult().isOK()){
          System.out.println("Job completed successfully"); //$NON-NLS-1$
        } else {
          System.out.println("Job did not complete successfully"); //$NON-NLS-1$
        }

        // done() runs on the job's thread, so the combo has to be refilled through the display
        // thread.
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            newSystem.removeAll();
            // This assumes sysplexlabelarr is at least as long as sysplexarr. Each label is shown,
            // and the system id is stored under that label as combo data.
            for (int i = 0; i < sysplexlist.sysplexarr.length; i++){
              newSystem.setData(sysplexlist.sysplexlabelarr[i], sysplexlist.sysplexarr[i]);
              newSystem.add(sysplexlist.sysplexlabelarr[i]);

              // The system saved in the mapper is preselected when it appears in the list.
              if (mapper.pme_systems.equalsIgnoreCase(sysplexlist.sysplexarr[i]) ) {
                newSystem.setText(sysplexlist.sysplexlabelarr[i]);
                newSystem.select(i);
              } else if (i == 0){  // this is the initial default
                newSystem.setText(sysplexlist.sysplexlabelarr[i]);
                newSystem.select(1);
              }
            }

            ti1client.layout(false);

          }
        });
      }
    });

    // Start the Job
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    job.schedule();

  }

  private void runZosRequest() {

    ireqnum = 0;

    validateSystem = null;
    // An empty reqnum means a new request. Otherwise it must be numeric, since new Integer throws
    // NumberFormatException outside the job, and it picks the existing observation whose system is
    // validated.
    if (reqnum.length() > 0){
      ireqnum =  new Integer(reqnum);
      ObservationsModel obs = (ObservationsModel)CorePlugin.getDefault().observations.get( CorePlugin.getDefault().observationId.indexOf((Integer)ireqnum) );
      validateSystem = obs.validateSystem;
      // The leading space separates the request number from apaRequest in the job and monitor
      // titles.
      sreqnum = " " + reqnum;
      System.out.println("run apa request for " + reqnum); //$NON-NLS-1$
    }

    // These values are read here on the UI thread because the job runs on a worker thread, where
    // SWT widgets such as newJobName cannot be read.
    apaParms = CorePlugin.getDefault().session.commandLine;
    ownedby = (String)obsdetail.pme_userid;
    jobname = newJobName.getText();

    Job job = new Job(apaRequest + sreqnum + Messages.getString("NewObservationDialog.Job.ActionRequest")) { //$NON-NLS-1$
      public IStatus run(IProgressMonitor monitor) {

      monitor.subTask(apaRequest + sreqnum + Messages.getString("NewObservationDialog.Job.Monitor.RequestInProgress") ); //$NON-NLS-1$

      try {

          String jobnameparm = "JOBNAME=(" + jobname + ")"; //$NON-NLS-1$ $NON-NLS-2$

          // Each later request is built from this untouched copy, so substitutions never pile up.
          // Only the first subsystem's or first job's values are swapped out, e.g. with
          // SYSTEMS=(SYSA) in the original and a second job on SYSB, that request carries
          // SYSTEMS=(SYSB).
          String apaParmsOrig = apaParms;

          execZosRequest();

          // A nonzero return code stops the remaining requests, and the job ends with
          // CANCEL_STATUS so the done listener shows the error.
          if (CorePlugin.getDefault().session.getReturnCode() != 0) return Status.CANCEL_STATUS;

            if (isMass && imsActiveJobCount > 0){
                // repeat the request for each further IMS subsystem, swapping its parameters in
                String imsidparmOrig = "IMSID=(" + buildImsParms( imsSubsystemsList.get(0), IMSPARM_IMSID) + ")";
                String jobnamesparmOrig = "JOBNAMES=(" + buildImsParms( imsSubsystemsList.get(0), IMSPARM_JOBNAMES) + ")";
                String imssystemsparmOrig = "SYSTEMS=(" + buildImsParms( imsSubsystemsList.get(0), IMSPARM_SYSTEMS) + ")";

                for (int is = 1; is < imsSubsystemsList.size(); is++){

                  String imsidparm = "IMSID=(" + buildImsParms( imsSubsystemsList.get(is), IMSPARM_IMSID) + ")";
                  String jobnamesparm = "JOBNAMES=(" + buildImsParms( imsSubsystemsList.get(is), IMSPARM_JOBNAMES) + ")";
                  String imssystemsparm = "SYSTEMS=(" + buildImsParms( imsSubsystemsList.get(is), IMSPARM_SYSTEMS) + ")";

                  apaParms = apaParmsOrig.replace(imsidparmOrig, imsidparm);
                  apaParms = apaParms.replace(jobnamesparmOrig, jobnamesparm);
                  apaParms = apaParms.replace(imssystemsparmOrig, imssystemsparm);
                  execZosRequest();

                  if (CorePlugin.getDefault().session.getReturnCode() != 0) return Status.CANCEL_STATUS;
                }
            } else {
              // repeat the request for each further selected active job
              String systemsparmOrig = ""; //$NON-NLS-1$
              String asidparmOrig = "";

              if (activejobslist.getSelectedJobResults().size() > 0){
              // The first selected job's system and ASID are the values already in the command
              // line, so they are the text replaced for every later job. With no selected jobs
              // these stay empty and the loop below does not run.
              systemsparmOrig = "SYSTEMS=(" + ((ActiveJobsItem)activejobslist.getSelectedJobResults().get(0)).system  + ")";
              asidparmOrig = "ASID=(" + ((ActiveJobsItem)activejobslist.getSelectedJobResults().get(0)).asid  + ")";
              }
              for (int i = 1; i < activejobslist.getSelectedJobResults().size(); i++){
                String activejob = (String)((ActiveJobsItem)activejobslist.getSelectedJobResults().get(i)).jobname; //$NON-NLS-1$
                String systemsparm = "SYSTEMS=(" + ((ActiveJobsItem)activejobslist.getSelectedJobResults().get(i)).system + ")";
                String asidparm = "ASID=(" + ((ActiveJobsItem)activejobslist.getSelectedJobResults().get(i)).asid + ")";

                apaParms = apaParmsOrig.replace(jobnameparm, "JOBNAME=(" + activejob + ")");
                apaParms = apaParms.replace(systemsparmOrig, systemsparm);
                apaParms = apaParms.replace(asidparmOrig, asidparm);
                execZosRequest();

               if (CorePlugin.getDefault().session.getReturnCode() != 0) return Status.CANCEL_STATUS;
             }
            }

      } catch (Exception ex) {
        String logstr = "runZosRequest: job exception. " + ex; //$NON-NLS-1$
        System.out.println("NewObservationDialog - " + logstr); //$NON-NLS-1$
        CorePlugin.getDefault().log.error(logstr);
      }

      monitor.done();
      // The final status follows the session return code rather than whether an exception was
      // caught, so a logged exception after a successful request still ends as OK.
      if (CorePlugin.getDefault().session.getReturnCode() == 0) return Status.OK_STATUS;
      return Status.CANCEL_STATUS;
      }
     };

    job.addJobChangeListener(new JobChangeAdapter() {
      public void done(IJobChangeEvent event) {
        if (event.getResult().isOK()){
          System.out.println(apaRequest + " request completed successfully"); //$NON-NLS-1$
        } else {
          System.out.println(apaRequest + " request failed"); //$NON-NLS-1$
        }

        // On a zero return code the dialog is closed with code 0. Otherwise it stays open and
        // shows the session's reason.
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
          String reqactionmsg = apaRequest + Messages.getString("NewObservationDialog.Message.Action"); //$NON-NLS-1$
          String msg = reqactionmsg;
          if (reqnum != null) msg = msg + Messages.getString("NewObservationDialog.Message.For") + reqnum; //$NON-NLS-1$

          if (CorePlugin.getDefault().session.getReturnCode() == 0) {
            NewObservationDialog.this.dispose();
            setReturnCode(0);
            close();
          } else {
            showMessage("error", //$NON-NLS-1$
                reqactionmsg,
                msg + Messages.getString("NewObservationDialog.MessageDialog.errorMessage.Failed") + CorePlugin.getDefault().session.getReason() //$NON-NLS-1$
                );

            String logstr = "runZosRequest: job failed, error RC - " + CorePlugin.getDefault().session.getReturnCode(); //$NON-NLS-1$
            System.out.println("NewObservationDialog - " + logstr); //$NON-NLS-1$
            CorePlugin.getDefault().log.error(logstr);
          }
          }
        });


      }
    });

    // Start the Job
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    job.schedule();

  }

  private void execZosRequest(){

      String reqaction = apaRequest;

      // For the TMODIFY action the command carries reqAction itself in place of apaRequest.
      if (reqAction.equalsIgnoreCase(constants.ACTION_TMODIFY)) reqaction = reqAction;

      String commandLine = CorePlugin.getDefault().session.execCommand(reqaction, apaParms);
      // The command is sent as EXECSTCCMD owner,system,action,commandLine. The session return code
      // it leaves is what runZosRequest checks after each call.
      String command = "EXECSTCCMD " + ownedby + "," + validateSystem + "," + reqaction + "," + commandLine; //$NON-NLS-1$
      String logstr = "runZosRequest:  Running " + command; //$NON-NLS-1$
      System.out.println("NewObservationDialog - " + logstr); //$NON-NLS-1$
      CorePlugin.getDefault().log.info(logstr);
      CorePlugin.getDefault().session.doCmdResp(command, CorePlugin.getDefault().getPreferenceStore().getString("dataSource")); //$NON-NLS-1$
      CorePlugin.getDefault().session.checkResponse();


  }

  /**
   * Switches the dialog to mass mode. Single-job fields are cleared and disabled, CICS, DDF, WAS
   * and WLP choices are turned off, and tabs 3, 4, 7 and 8 are disposed. removeDb2Mass creates
   * them again.
   */
  public void setupDb2Mass(){
    isMass = true;

    newProcessIdLabel.setVisible(false);
    newProcessId.setText(""); //$NON-NLS-1$
    newProcessId.setVisible(false);

    newAsidLabel.setVisible(false);
    newAsid.setText(""); //$NON-NLS-1$
    newAsid.setVisible(false);
    getJobsButton.setVisible(false);

    newStepNbr.setText(""); //$NON-NLS-1$
    newStepNbr.setEditable(false);
    newStepNbr.setEnabled(false);

    newProgName.setText(""); //$NON-NLS-1$
    newProgName.setEditable(false);
    newProgName.setEnabled(false);

    newStepName.setText(""); //$NON-NLS-1$
    newStepName.setEditable(false);
    newStepName.setEnabled(false);

    newProcStep.setText(""); //$NON-NLS-1$
    newProcStep.setEditable(false);
    newProcStep.setEnabled(false);

    newRunToEos.setSelection(false);
    newRunToEos.setEnabled(false);

    newDelaySampling.setText(""); //$NON-NLS-1$
    newDelaySampling.setEditable(false);
    newDelaySampling.setEnabled(false);

    newCicsRadio.setEnabled(false);
    newCicsRadio.setSelection(false);

    newDb2Radio.setEnabled(true);

    // An IMS selection keeps IMS and adds both IMS extractors. Anything else forces DB2 and adds
    // the DB2 extractor.
    if (newImsRadio.getSelection()){
      newDb2Radio.setSelection(false);
      extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMSI);
      extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_IMS);

    } else {
      newImsRadio.setSelection(false);
      newDb2Radio.setSelection(true);
      extractorslist.addSelectedExtractor(constants.EXTRACTORTYPE_DB2);
    }
    refreshExtractors();

    GridData gd = null;

    if (newImsRadio.getSelection()){

      gd = (GridData)imsMassGroup.getLayoutData();
      // The exclude flag and visibility are set together, so hidden groups take no layout space.
      // layout(false) below applies the change.
      gd.exclude = false;
      imsMassGroup.setVisible(true);

      gd = (GridData)imsTransactionsGroup.getLayoutData();
      gd.exclude = true;
      imsTransactionsGroup.setVisible(false);

      db2Group.setVisible(false);

    } else {
      newDb2Program.setSelection(mapper.pme_db2_program);

      // When the mapper has neither program nor function set, program is the default. The same
      // holds below for subsystem over group.
      if (! mapper.pme_db2_program && ! mapper.pme_db2_function) newDb2Program.setSelection(true);
      newDb2SubsystemRadio.setSelection(mapper.pme_db2_subsystem_radio);

      if (! mapper.pme_db2_subsystem_radio && ! mapper.pme_db2_group_radio) newDb2SubsystemRadio.setSelection(true);

      newDb2GroupRadio.setSelection(mapper.pme_db2_group_radio);
      newDb2Function.setSelection(mapper.pme_db2_function);

      newDb2Subsystem.setText(mapper.pme_db2_subsystem);
      newDb2Schema.setText(mapper.pme_db2_schema);
      newDb2Name.setText(mapper.pme_db2_name);

      gd = (GridData)db2Group.getLayoutData();
      gd.exclude = false;
      db2Group.setVisible(true);

      gd = (GridData)imsTransactionsGroup.getLayoutData();
      gd.exclude = true;
      imsTransactionsGroup.setVisible(false);

    }

    gd = (GridData)cicsTransactionsGroup.getLayoutData();
    gd.exclude = true;
    cicsTransactionsGroup.setVisible(false);

    gd = (GridData)cicsInstructionsLabel.getLayoutData();
    gd.exclude = true;
    cicsInstructionsLabel.setVisible(false);

    gd = (GridData)cicsTerminalsGroup.getLayoutData();
    gd.exclude = true;
    cicsTerminalsGroup.setVisible(false);

    gd = (GridData)cicsProgramGroup.getLayoutData();
    gd.exclude = true;
    cicsProgramGroup.setVisible(false);

    newDdfRadio.setEnabled(false);
    newDdfRadio.setSelection(false);
    gd = (GridData)ddfGroup.getLayoutData();
    gd.exclude = true;
    ddfGroup.setVisible(false);

    newWasRadio.setEnabled(false);
    newWasRadio.setSelection(false);
    gd = (GridData)wasGroup.getLayoutData();
    gd.exclude = true;
    wasGroup.setVisible(false);

    // The WLP group may not have been created, so it is skipped when null.
    if (wlpGroup != null) {
      newWlpRadio.setEnabled(false);
      newWlpRadio.setSelection(false);
      gd = (GridData)wlpGroup.getLayoutData();
      gd.exclude = true;
      wlpGroup.setVisible(false);
    }

    cicsimsClient.layout(false);

    // Tab 5 is re-validated and its status image refreshed before the other tabs are disposed.
    editor.doTi5Edits();
    ti5.setImage(getLight(editor.getTi5Light()));
    ti3.dispose();
    ti4.dispose();
    ti7.dispose();
    ti8.dispose();

  }

  public void removeDb2Mass(){
    isMass = false;

    // The process id field is shown again only when the version extension reports the ProcessId
    // field.
    if ( CorePlugin.getDefault().versionextension.chkNewField("ProcessId") ){
      newProcessIdLabel.setVisible(true);
      newProcessId.setVisible(true);
    }


    newAsidLabel.setVisible(true);
    newAsid.setVisible(true);
    getJobsButton.setVisible(true);

    newStepNbr.setEditable(true);
    newStepNbr.setEnabled(true);

    newProgName.setEditable(true);
    newProgName.setEnabled(true);

    newStepName.setEditable(true);
    newStepName.setEnabled(true);

    newRunToEos.setEnabled(true);

    newDelaySampling.setEditable(true);
    newDelaySampling.setEnabled(true);

    // Tab 5 is disposed and re-added after tabs 3 and 4, so it sits between them and tabs 7 and 8
    // again.
    ti5.dispose();

    addTi3Tab();
    addTi4Tab();
    addTi5Tab();

    addTi7Tab();
    addTi8Tab();

    refreshExtractors();

  }



}
