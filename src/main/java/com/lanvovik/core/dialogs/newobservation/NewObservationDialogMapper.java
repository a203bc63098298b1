package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.data.ObservationDetail;
import com.lanvovik.core.data.ScheduleList;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;
import com.lanvovik.core.models.CicsTermModel;
import com.lanvovik.core.models.CicsTranModel;
import com.lanvovik.core.models.LibsModel;
import com.lanvovik.core.models.StepsModel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds the dialog's field values as display strings and flags, copied from the ObservationDetail
 * given to the constructor. Loading reads NewObservationDialog.reqAction, stcproperties, editor,
 * stepselements and libselements, so these must be set before loadNewObservationDetails runs. The
 * steps and library rows are written into the dialog's own arrays, not into copies.
 */
public class NewObservationDialogMapper 
{
	
	Constants constants = new Constants();
	Utilities utilities = new Utilities();
	
	ObservationDetail obsdetail;
	
    /**
     * Text fields start empty, and later checks test length() <= 0 for "not set". pme_reqnbr left
     * empty is how loadT2OptionsDetails and loadT5CicsIms tell that a request is new.
     */
    public String pme_reqnbr = "";       			// Request Number  PME.PME_REQNUMBER  
    public String pme_jobname = "";					// Job Name    PME.PME_JOB   
    public String pme_systems = "";					// System Name  PME.PME_SYSTEM
    public String pme_activejob = "";  //Active job label    
    public String pme_stepnbr = "";    				// Step Number - Label
    public String pme_progname = "";   				// Program Name
    public String pme_stepname = "";    			// Step Name
    public String pme_procstep = "";    			// Proc Step Name
     
    public String pme_desc = "";     // Description  
    public String pme_samples = ""; // Num Samples 
    public String pme_duration = "";// Measurement Duration
    public boolean pme_flags_eos = false; // End of Scan 
    public String pme_delay = "";	 // Measurement Delay  - Samples  
    public String pme_notify = ""; // Notify UserID
	public String pme_expdays = "";   // Expiry Days  
    public String pme_ussmaxobs = "";// Maximum Observations
    public String pme_notes1 = "";
    public String pme_notes2 = "";
    public String pme_notes3 = "";
    
    public boolean cicsSelected = false;// Filter Add Batch indicator 
    public List<String> selectedextractors = new ArrayList<String>();
    
    // Trace Options
    public String pme_db2imax = "";  // DB2 Trace Max Size
    public String pme_imsimax = "";  // IMS Trace Max Size
    public String pme_mqimax = "";   // MQI Trace Max Size
    
    // ARG
    public String pme_arg_dsn = "";// ARG  Dataset Name
    public String pme_arg_mem = "";// ARG Member Name

    // Directories
    public  boolean pme_flags_dirs;
    public  boolean new_libs_radio;// library enabled
    public String pme_dirs = "";// Chosen LOCAL directories
	public LibsModel[] libsmodel;
	
	// Multistep
	public StepsModel[] stepsmodel;
	
	// Cics
	public boolean new_cics_radio;    // 'CICS Enabled'. User either selected this or set default
	public CicsTranModel[] cicstranmodel;
	public CicsTermModel[] cicstermmodel;
	public boolean buildCICSY	;      //  Subsequent CICS element request. Non Terminal  ?
	public boolean noncterm		; 
	public String pme_cics_tran = ""; 
	public String pme_cics_term = ""; 
	public String pme_cics_prog = ""; 	   
	
	// IMS
	public boolean new_ims_radio;// 'IMS Enabled'. User either selected this or set default
	public String pme_ims_txncode = "";     	// IMS Transaction Code
    public String pme_ims_progname = "";      // IMS Program Name  
    public String pme_ims_userid = "";        // IMS User ID
    public String pme_imsmass_txncode = "";
    public String pme_ims_subsystem = "";// IMS Subsystem Name 
    public String pme_ims_jobnames = "";/// COMP = DEVM,ACTG
	public boolean pme_imssubsystem_radio = true;
	public boolean pme_imsplex_radio = false;
	public String pme_imsplex_group= "";
	
	// DB2  (CDB2 RTSE set if not empty)
	public boolean new_db2_radio; 
	public boolean pme_db2_subsystem_radio = true;
	public boolean pme_db2_group_radio = false;
	public String pme_db2_subsystem = "";// DB2 SSID / group name
	public String pme_db2_schema = "";// DB2 Schema / Creator
	public boolean pme_db2_program = true;// DB2 programs button
	public boolean pme_db2_function = false;// DB2 Functions button
	public String pme_db2_name = "";   // DB2 Program Name
	
	// DDF 
	public boolean new_ddf_radio;// 'DDF Enabled'. User either selected this or set default
	public String pme_db2_corrid = "";   // DB2 Correlation I'd 
	public String pme_db2_enduserid = "";       // DB2 Endusr Id
	public String pme_db2_wkstnid = "";       // DB2 Workstation Name
	public boolean pme_db2_corrid_isnull        = false;
	public boolean pme_db2_enduserid_isnull = false;
	public boolean pme_db2_wkstnid_isnull       = false;
    
	// WAS
	public boolean new_was_radio;// 'WAS Enabled'.
	public String pme_was_req = ""; 
    public String pme_was_app = ""; 
    public String pme_was_orig = ""; 
    public String pme_was_fex  = ""; 
    public boolean pme_was_img = false;
    
    public boolean pme_was_origIpadr = false;
    public boolean pme_was_origHost = false;
    public boolean pme_was_origJob = false;
    
    // WLP
	public boolean new_wlp_radio;// 'WLP Enabled'.
	public String pme_wlp_req = ""; 
    public String pme_wlp_orig = "";   

    public boolean pme_wlp_origIpadr = false;
    public boolean pme_wlp_origHost = false;
    
	// Scheduling
	public ScheduleList schedulelist = new ScheduleList();
	public String pme_m_schdspan = "";
	
	public String pme_runagainmins = "";
	public String pme_runagaindays = "";
	public String pme_runagainweeks = "";
	public String pme_runagainfor = "";
		
	  //Trigger Mapping area
	public String tm_sel_cpu = "";
	public String tm_sel_elapsedtime = "";
	public String tm_sel_excp = "";
	
	
	// *** Defines ***
	public static String jobActive = "Active";
	public static String jobInactive = "Inactive";
	
	/**
	 * No grouping separators and no decimals, so 1234567 prints as "1234567"; a fraction is
	 * rounded half-even.
	 */
	public DecimalFormat decfmt1 = new DecimalFormat("#######");
	DecimalFormat df = new DecimalFormat("#0");
	/**
	 * Pads to two digits, so 5 prints as "05".
	 */
	DecimalFormat df2 = new DecimalFormat("00");

    
	/**
	 * Only keeps the reference; no field is filled until loadNewObservationDetails is called.
	 */
	public NewObservationDialogMapper(ObservationDetail obsdetail)
	{
		this.obsdetail = obsdetail;
		
	}


	// Load the detail into the local storage. 
	public void loadNewObservationDetails()
	{
		
		// A zero or negative request number leaves pme_reqnbr empty, which marks the request as
		// new for the tabs loaded below.
		if (obsdetail.pme_reqnbr > 0)
			pme_reqnbr = CorePlugin.getDefault().constants.reqdecfmt.format(obsdetail.pme_reqnbr);  
		
		// Order matters. This tab sets pme_jobname, which loadT5CicsIms tests against "-". The
		// options tab sets cicsSelected, which loadT5CicsIms reads. The multi-step tab fills
		// stepselements before reading row 0.
		loadT1JobInformationDetails();    // Job Information Tab
		loadT2OptionsDetails();	          // Options Tab
		loadT3MultiStepDetails();         // Multi-step tab
		loadT5CicsIms();				//  CICS and IMS tab
		
		// Only NEW and MODIFY load the schedule tabs, and only TNEW and TMODIFY load the criteria
		// tab. Any other action, TRIGGER included, loads none of them.
		if (NewObservationDialog.reqAction.equals(constants.ACTION_NEW) | NewObservationDialog.reqAction.equals(constants.ACTION_MODIFY))
		{
			loadT7Schedule();				//  Schedule tab
			loadT8ScheduleOptions();	    //  Schedule Options tab
		}
		if (NewObservationDialog.reqAction.equals(constants.ACTION_TNEW) | NewObservationDialog.reqAction.equals(constants.ACTION_TMODIFY))
		{
			loadT9Criteria();		//  Criteria tab
		}
		
	}
	
	/*  Load Job Information Tab  */
	private void loadT1JobInformationDetails()
	{
		// Job Name override for Trigger
		if (!NewObservationDialog.reqAction.equals(constants.ACTION_TRIGGER))
			pme_jobname = obsdetail.pme_jobname;
		
		pme_systems = obsdetail.pme_systems;
    	// "*" from the detail is shown as "ALL".
    	if (pme_systems.equals("*"))  // Client shows "all"  
    		pme_systems = "ALL";
		// An empty system name takes the setting's default: "ALL", or the local system name when
		// PABENT_FLAGS_DefLocSys is set.
		if (pme_systems.length() <= 0)  // Nothing provided, so look at setting to determine the default
		{
			if (!NewObservationDialog.stcproperties.PABENT_FLAGS_DefLocSys) // Default to Not Local System. Setting might have changed. 
				pme_systems = "ALL";
			else  	// Default to the local system
				  pme_systems = CorePlugin.getDefault().hostproperties.sSystemName;  
		}
    	// Always starts as Inactive whatever obsdetail.activeJob holds.
    	pme_activejob = jobInactive;       // Set Job as Inactive. Default
    	
		pme_desc = obsdetail.pme_desc;		
		// With no positive sample count, the field stays empty unless PABENT_FLAGS3_FillDefaults
		// is set.
		if (obsdetail.pme_samples > 0)
			pme_samples = decfmt1.format(obsdetail.pme_samples);
		else   // New values
			if (NewObservationDialog.stcproperties.PABENT_FLAGS3_FillDefaults) // Fill in Defaults?
				pme_samples = NewObservationDialog.stcproperties.nsamples;	   // Value is String
		
		if (obsdetail.pme_duration > 0)
    		pme_duration = NewObservationDialog.editor.fmtMinsSecs(0, obsdetail.pme_duration);
	    else  // New values 
			if (NewObservationDialog.stcproperties.PABENT_FLAGS3_FillDefaults) // Fill in Defaults?
				pme_duration = NewObservationDialog.editor.fmtMinsSecs(0, new Integer(NewObservationDialog.stcproperties.sampledur)); 
		
		pme_flags_eos = obsdetail.pme_flags_eos; // Set	
		
		if (obsdetail.pme_delay > 0)
			pme_delay = decfmt1.format(obsdetail.pme_delay);
        // The request's or template's notify user, else the user's id
		pme_notify = obsdetail.pme_notify.isEmpty() ? CorePlugin.getDefault().getPreferenceStore().getString("credentialUid") : obsdetail.pme_notify;
		  
        // A new request with 0 days takes the default. An existing request keeps 0, so reqnbr 5
        // with expdays 0 shows "0", while reqnbr 0 with expdays 0 shows the default. Negative days
        // fall back to the default.
        if (obsdetail.pme_reqnbr == 0 & obsdetail.pme_expdays == 0) 
			pme_expdays = NewObservationDialog.stcproperties.expirydays;  // Default
        else if (obsdetail.pme_expdays >= 0) // expiry days can be 0 on some lines
                    pme_expdays = decfmt1.format(obsdetail.pme_expdays);
	    	 else
	    		 pme_expdays = NewObservationDialog.stcproperties.expirydays;  // Default
		if (obsdetail.pme_ussmaxobs > 0)
			pme_ussmaxobs = decfmt1.format(obsdetail.pme_ussmaxobs);	
		else 
			if (obsdetail.pme_reqnbr > 0 & obsdetail.pme_ussmaxobs == 0)
				 pme_ussmaxobs =  decfmt1.format(obsdetail.pme_ussmaxobs); 
		// A zero maximum is always shown as an empty field.
		if (obsdetail.pme_ussmaxobs == 0)
			pme_ussmaxobs = ""; 
        pme_notes1 = obsdetail.pme_notes1;
        pme_notes2 = obsdetail.pme_notes2;
        pme_notes3 = obsdetail.pme_notes3;
	}
	
	private void loadT2OptionsDetails()
	{
				
		 // Options Processing
// Extractors	
		if (!NewObservationDialog.reqAction.equals(constants.ACTION_TRIGGER))
		{
	        // Also sets cicsSelected when the CICS extractor is present.
	        setSelectedExtractors();   // Load selected extractors to a simple list
			if (pme_reqnbr.length() <= 0 && selectedextractors.size() <= 0           
					&& NewObservationDialog.reqAction.equalsIgnoreCase(constants.ACTION_NEW) | NewObservationDialog.reqAction.equalsIgnoreCase(constants.ACTION_TNEW))
				setDefaultExtractors();   // New request and nothing is selected. Use defaults
		}		
        else
        {
            // A trigger ignores the detail's extractors and uses only the settings.
            setDefaultExtractors();   // Default extractors based on the Application Properties settings
       	}

// Directories
        if (!NewObservationDialog.reqAction.equals(constants.ACTION_TRIGGER))
        {
            pme_flags_dirs = obsdetail.pme_flags_dirs;  // Local disk file Selection
	        // When local directories are chosen, libsmodel is not built and new_libs_radio keeps
	        // its prior value.
	        if (pme_flags_dirs) 
	        {
	        	pme_dirs = obsdetail.pme_dirs;
	        } 
	        else  // Disk File button set inactive   
	        {
	        	new_libs_radio = true;
				libsmodel = createLibsModel();  // Set up first blank line
			}
        }	
		else   // Job to Trigger
		{
			new_libs_radio = true;
			libsmodel = createLibsModel();  // Set up first blank line			
		}

// Trace Options
        if (obsdetail.pme_reqnbr > 0) // Set ReqANy > 0 = any Request. By nulls or value
        {
	        pme_db2imax = constants.decfmt4.format(obsdetail.pme_DB2IMaxTraceSize); // Set the Trace options
	        pme_imsimax = constants.decfmt4.format(obsdetail.pme_IMSIMaxTraceSize);
	        pme_mqimax = constants.decfmt4.format(obsdetail.pme_MQIMaxTraceSize);
        }
        else   // Default from settings
        {
	        pme_db2imax = NewObservationDialog.stcproperties.db2imax; 
	        pme_imsimax = NewObservationDialog.stcproperties.imsimax;
	        pme_mqimax = NewObservationDialog.stcproperties.mqimax;		
        }
 // ARG
        pme_arg_dsn = obsdetail.pme_ARGDSN;// ARG  Dataset Name
        pme_arg_mem = obsdetail.pme_ARGMem;// ARG Member Name

	}

	private void loadT3MultiStepDetails()
	{	       
		// Must run first: it fills stepselements, and row 0 is read below. For a trigger, row 0 is
		// a new row.
		stepsmodel = createStepsModel();
        if (NewObservationDialog.reqAction.equals(constants.ACTION_TRIGGER))  // Do not use context content details - enter new here
        	;
        else
        {
        	pme_stepnbr = NewObservationDialog.stepselements[0].getStepno();
        	pme_progname = NewObservationDialog.stepselements[0].getProgram();
        	pme_stepname = NewObservationDialog.stepselements[0].getStepname();
        	pme_procstep = NewObservationDialog.stepselements[0].getProcstep();
        }
	}
	
	private void loadT5CicsIms()
	{	       
		buildCICSY = obsdetail.buildCICSY;   // Subsequent CICS element request
		noncterm = obsdetail.noncterm;    // CICS group only request flag - Y if the special Non Terminal group was requested
		
	    if (NewObservationDialog.reqAction.equals(constants.ACTION_TRIGGER))  // Do not use context content details - enter new here
	    	;
	    else
	    {
	    	pme_ims_txncode = obsdetail.pme_ims_txncode; 
   	    	pme_ims_progname = obsdetail.pme_ims_progname;
   	    	pme_ims_userid = obsdetail.pme_ims_userid;
   	    	pme_imsmass_txncode = obsdetail.pme_imsmass_txncode;
   	    	pme_ims_subsystem = obsdetail.pme_ims_subsystem;
   	    	pme_imsplex_group= obsdetail.pme_imsplex_group;
   	    	// A non-empty IMSplex group switches the radio from subsystem to IMSplex.
   	    	if (pme_imsplex_group.length() > 0)
   	    	{	pme_imsplex_radio = true;  // Base on value
  	    		pme_imssubsystem_radio = false;
   	    	}
   	    	
   	    	new_ddf_radio = obsdetail.ddfsel;   // DDF filter request Linked Observation

   	    	pme_db2_corrid = obsdetail.pme_db2_corrid;
   	    	pme_db2_enduserid = obsdetail.pme_db2_enduserid;
   	    	pme_db2_wkstnid = obsdetail.pme_db2_wkstnid;
  	    	pme_db2_corrid_isnull        = obsdetail.pme_db2_corrid_isnull;
  	    	pme_db2_enduserid_isnull = obsdetail.pme_db2_enduserid_isnull;
  	    	pme_db2_wkstnid_isnull       = obsdetail.pme_db2_wkstnid_isnull;
  	    	
  	    	new_was_radio  = obsdetail.wasFilterSel;
	    	pme_was_req = obsdetail.pme_was_req; 
		    pme_was_app = obsdetail.pme_was_app;
		    pme_was_orig = obsdetail.pme_was_orig;
		    
		    pme_was_img = obsdetail.pme_was_img;
		    
		    pme_was_origIpadr = obsdetail.pme_was_origIpadr;
		    pme_was_origHost = obsdetail.pme_was_origHost;
		    pme_was_origJob = obsdetail.pme_was_origJob;
		    
		    pme_was_fex  = obsdetail.pme_was_fex;
		    
  	    	// WLP
		    new_wlp_radio  = obsdetail.wlpFilterSel;
	    	pme_wlp_req = obsdetail.pme_wlp_req; 
		    pme_wlp_orig = obsdetail.pme_wlp_orig;
		    pme_wlp_origIpadr = obsdetail.pme_wlp_origIpadr;
		    pme_wlp_origHost = obsdetail.pme_wlp_origHost;
		    
		    // Filter precedence: any IMS detail selects IMS. Otherwise DDF or WAS leave CICS
		    // unset. Otherwise CICS is loaded only if the CICS extractor was selected. The mass
		    // transaction code is not part of this test.
		    if (pme_ims_txncode.length() <= 0 && pme_ims_progname.length() <= 0 && pme_ims_userid.length() <= 0 && pme_ims_subsystem.length() <= 0 && pme_imsplex_group.length() <= 0 )
		    {	// Any IMS details?  This is where all the filter details are processed.
		    	                   // Filter precedence
		    	if (new_ddf_radio || new_was_radio)
		    		; 		    	// DDF and WAS details are present
		    	else if (cicsSelected)
		    	{	    // CICS details available.  Populated from context details.
           	     // IMS, DDF and WAS are empty. 
	    	     			     		
			    	pme_cics_tran = obsdetail.pme_cics_trans;   // Load transaction and programs. Might be blank.
			    	pme_cics_term = obsdetail.pme_cics_termids;
			        pme_cics_prog = obsdetail.pme_cics_progs;
			        
			        new_cics_radio = true; // Activate the buttons and grid
		    	}
		    }
		    else
		    {	// IMS details available.
		    	new_ims_radio = true;
		    	
		    	pme_ims_jobnames = obsdetail.pme_ims_jobnames;
		    }		
		    // A job name of "-" marks a linked DB2 measure. A type other than F or P leaves
		    // new_db2_radio false and the program/function buttons at their defaults.
		    if (pme_jobname.equals("-"))   // Linked observation DB2 measure
		    {   // DB2 Issues - Get the right buttons set
				if (obsdetail.pme_sspr_type.equalsIgnoreCase("F"))   // Function
				{
					pme_db2_function = true; 
		            pme_db2_program = false;
					new_db2_radio = true;
				}		            	
				else if (obsdetail.pme_sspr_type.equalsIgnoreCase("P")) // Program
				{			            		
					pme_db2_function = false;
					pme_db2_program = true; 
					new_db2_radio = true;
				}		   
				 //	CDB2 buttons
				if (obsdetail.pme_ssrp_isGroupName)   // Group
				{
					pme_db2_group_radio = true; 
					pme_db2_subsystem_radio = false;
				}		            	
				else   // SSID
				{			            		
					pme_db2_group_radio = false;
					pme_db2_subsystem_radio = true;
				}
		        pme_db2_subsystem = obsdetail.pme_sspr_subsys;
	            pme_db2_schema = obsdetail.pme_sspr_schema;
		        pme_db2_name = obsdetail.pme_sspr_name;		
		    }
	    }
	    
		// Default CICS Tran and Term and Prog entries as '*'
	    if (new_cics_radio && cicsSelected && pme_reqnbr.length() <= 0 && NewObservationDialog.reqAction.equalsIgnoreCase(constants.ACTION_NEW)| NewObservationDialog.reqAction.equalsIgnoreCase(constants.ACTION_TNEW)| NewObservationDialog.reqAction.equalsIgnoreCase(constants.ACTION_TRIGGER))
	    {
	    	// Only a transaction, terminal or program left empty by the detail above gets '*'.
	    	if (pme_cics_tran.isEmpty()) pme_cics_tran = "*";
	    	if (pme_cics_term.isEmpty()) pme_cics_term = "*";
	    	if (pme_cics_prog.isEmpty()) pme_cics_prog = "*";
	    }
	}
	
	private void loadT7Schedule()
	{	       
		try
		{  // Compare Schedule Date with now. Discard any in the past	
	        Calendar currDate = Calendar.getInstance(); // Todays Date
	       
	        // Formatting and parsing through yyyymmddhhmm2 keeps only what that pattern holds, so
	        // schedule dates are compared with "now" at that resolution. A parse failure happens
	        // before the loop, so the schedule list stays empty.
	        String scurrDate = (constants.yyyymmddhhmm2.format(new Date()));
	        Date dcurrDate = constants.yyyymmddhhmm2.parse(scurrDate);
	        currDate.setTime(dcurrDate);	       
	        Calendar schdDate = Calendar.getInstance();
	        // Each entry is cast to Date; any other element type throws ClassCastException.
	        for (int i = 0; i < obsdetail.listSchdDate.size(); i ++)	        	
	        {
        		// Convert listed date to Calendar	    		
	        	schdDate.setTime(obsdetail.listSchdDate.get(i));
	        	long DiffMillis = schdDate.getTimeInMillis() - currDate.getTimeInMillis();
	        	// Strictly later than now. A date equal to the current time is dropped as past.
	        	if (DiffMillis > 0)        	// If < Now then discard		        	
	        		schedulelist.addItem(obsdetail.listSchdDate.get(i), Messages.getString("NewObservationDialogMapper.T7.MeasurementScheduled"));	        	
	        }
		} catch (ParseException ex) {
	        System.out.println("loadT7Schedule: Error Parsing Date " + ex);
	     }
	}

	private void loadT8ScheduleOptions()
	{   
         if (obsdetail.pme_m_schdspan > 0)
            pme_m_schdspan = decfmt1.format(obsdetail.pme_m_schdspan); 
         
         // An inactive job shows its run-again settings. An active job shows its retry values in
         // the same fields instead.
         if (!obsdetail.activeJob)
         {	// Job is inactive
	        if (obsdetail.pme_runagainmins > 0)
	        {   // Show in what ever selection value is currently in use.
	        	// Up to 999 is shown as minutes. Exactly 10080, 20160 or 30240 shows as 1, 2 or 3
	        	// weeks (10080 = 7 × 1440). Anything else is shown in whole days by integer
	        	// division: 2880 gives 2, and 1500 gives 1 with the remaining 60 minutes dropped.
	        	if (obsdetail.pme_runagainmins <= 999)  // Minutes
	        	{
	        		pme_runagainmins = decfmt1.format(obsdetail.pme_runagainmins);
	        		pme_runagaindays = "";
	        		pme_runagainweeks = "";
	        	}
	        	else if (obsdetail.pme_runagainmins == 10080 | obsdetail.pme_runagainmins == 20160 | obsdetail.pme_runagainmins == 30240)  // Weeks
	          	{	int runagainweeks = obsdetail.pme_runagainmins / 10080;
	        		pme_runagainweeks = decfmt1.format(runagainweeks);
	        		pme_runagainmins = "";
	        		pme_runagaindays = "";
	          	}
	        	else
	        	{	
	        		// Days
	        		int runagaindays = obsdetail.pme_runagainmins / 1440;
	        		pme_runagaindays = decfmt1.format(runagaindays);
	        		pme_runagainmins = "";
	        		pme_runagainweeks = "";
	        	}
	        }
	        if (obsdetail.pme_runagainfor > 0)
	           pme_runagainfor = decfmt1.format(obsdetail.pme_runagainfor);
         }
         else
         {	// The job is active 
        	 if (obsdetail.pme_retryafter > 0)	 
 	            pme_runagainmins = decfmt1.format(obsdetail.pme_retryafter);
 	         if (obsdetail.pme_retrytimes > 0)
 	       	     pme_runagainfor = decfmt1.format(obsdetail.pme_retrytimes);
         }
	        
	}
	
	private void loadT9Criteria()
	{	       
		tm_sel_cpu = obsdetail.tm_sel_cpu;
		tm_sel_elapsedtime = obsdetail.tm_sel_elapsedtime;
		tm_sel_excp = obsdetail.tm_sel_excp;
	}
	
	
	public void extractNewObservationContents()
	{
		;
	}
	
	
	/**
	 * Fills NewObservationDialog.stepselements up to index 19. The listed steps plus one new row
	 * must fit in that array.
	 */
	private StepsModel[] createStepsModel()
	{
		int i = 0;	
        if (NewObservationDialog.reqAction.equals(constants.ACTION_TRIGGER))  // Do not use context content details - enter new here
    	   ; // do nothing
		else      // Load the existing Model values from the ObsDetail
		{
	        for (i = 0; i < obsdetail.listSteps.size(); i ++)
	        {
	        	// Each entry needs four comma-separated fields. StringTokenizer skips empty fields
	        	// between commas, so fewer than four non-empty tokens throws
	        	// NoSuchElementException. A field of "^" alone becomes an empty string once "^" is
	        	// removed.
	        	StringTokenizer st = new StringTokenizer(obsdetail.listSteps.get(i),","); 
	        	String stepNum      = ((st.nextToken()).replace("^", ""));
	        	String stepProgName = ((st.nextToken()).replace("^", ""));
	        	String stepStepName = ((st.nextToken()).replace("^", ""));
	        	String stepProcName = ((st.nextToken()).replace("^", ""));
		        // Assign to object	        	
		        NewObservationDialog.stepselements[i] = new StepsModel(i,stepNum,stepProgName, stepStepName,stepProcName);
	        }
		}
        
        String stepNum = "";        
        // "*" goes into the new row only when no steps were loaded and all steps are requested.
        if (i == 0 && obsdetail.pme_tm_allsteps == true)
          stepNum = "*";
        
        // Add new line initially
        NewObservationDialog.stepselements[i] = new StepsModel(i,stepNum,"","","");
		i++;
		// Add blank entries for the rest
		for (int j = i; j < 20; j++)
			NewObservationDialog.stepselements[j] = new StepsModel(j,"","","","");  
	    return NewObservationDialog.stepselements;
	}
	
	
	
	/* Create libraries model. Text field left justified */
	private LibsModel[] createLibsModel()
	{
		int i = 0;	
        if (NewObservationDialog.reqAction.equals(constants.ACTION_TRIGGER))  // Do not use context content details - enter new here
    	   ; // do nothing
		else      // Load the existing Model values from the ObsDetail
		{
	        for (i = 0; i < obsdetail.listLibs.size(); i ++)
	        {			        	
		        // Assign to object	        	
		        NewObservationDialog.libselements[i] = new LibsModel(i, "'" + (obsdetail.listLibs.get(i)) + "'");
	        }
		}
		for (int j = i; j < 10; j++)
			NewObservationDialog.libselements[j] = new LibsModel(j,"");   // Add the rest
	    return NewObservationDialog.libselements;
	}
	
	/**
	 * The list follows this fixed order. WAS is left out for TNEW and TMODIFY.
	 */
	private void setSelectedExtractors()
	{
        if (obsdetail.cicsExtractor)
        {
        	selectedextractors.add(constants.EXTRACTORTYPE_CICS);
        	cicsSelected = true;
        }
        if (obsdetail.cicsiExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_CICSI);
        if (obsdetail.imsExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_IMS);
        if (obsdetail.imsiExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_IMSI);
        if (obsdetail.db2Extractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_DB2);
        if (obsdetail.db2iExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_DB2I);
        if (obsdetail.db2vExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_DB2V);
        if (obsdetail.db2xExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_DB2X);
        if (obsdetail.cdb2Extractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_CDB2);
        if (obsdetail.mqsExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_MQSERIES);
        if (obsdetail.mqiExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_MQI);
        if (obsdetail.javaExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_JAVA);
        if (obsdetail.adabasExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_ADABAS);
        if (obsdetail.naturalExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_NATURAL);
        if (obsdetail.wasExtractor & !NewObservationDialog.reqAction.equals(constants.ACTION_TNEW) & !NewObservationDialog.reqAction.equals(constants.ACTION_TMODIFY))// No extractor for WAS
        	selectedextractors.add(constants.EXTRACTORTYPE_WAS);
        if (obsdetail.srbExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_SRB);
        if (obsdetail.sysExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_SYS);
        if (obsdetail.wlpExtractor)
        	selectedextractors.add(constants.EXTRACTORTYPE_WLP);
        
	}
    /* Set up the extractor option button Settings with default values */
	private void setDefaultExtractors()
	{
		 //if default from settings is selected and neither a BTC or STC request is actioned
		if (NewObservationDialog.stcproperties.PABENT_CICS)
		{
			selectedextractors.add(constants.EXTRACTORTYPE_CICS);
			cicsSelected = true;
		}
		// CICSI also puts CICS in the list, without adding it twice when both are set.
		if (NewObservationDialog.stcproperties.PABENT_CICSI)
		{
			selectedextractors.add(constants.EXTRACTORTYPE_CICSI);
			if (!NewObservationDialog.stcproperties.PABENT_CICS)
			{
				selectedextractors.add(constants.EXTRACTORTYPE_CICS);
				cicsSelected = true;
			}
		}
		if (NewObservationDialog.stcproperties.PABENT_IMS)
			selectedextractors.add(constants.EXTRACTORTYPE_IMS);
		if (NewObservationDialog.stcproperties.PABENT_IMSI)
			selectedextractors.add(constants.EXTRACTORTYPE_IMSI);
		if (NewObservationDialog.stcproperties.PABENT_DB2)
			selectedextractors.add(constants.EXTRACTORTYPE_DB2);
		if (NewObservationDialog.stcproperties.PABENT_DB2I)
			selectedextractors.add(constants.EXTRACTORTYPE_DB2I);
		if (NewObservationDialog.stcproperties.PABENT_DB2V)
			selectedextractors.add(constants.EXTRACTORTYPE_DB2V);
		if (NewObservationDialog.stcproperties.PABENT_DB2X)
			selectedextractors.add(constants.EXTRACTORTYPE_DB2X);
		if (NewObservationDialog.stcproperties.PABENT_CDB2)
			selectedextractors.add(constants.EXTRACTORTYPE_CDB2);
		if (NewObservationDialog.stcproperties.PABENT_MQ)
			selectedextractors.add(constants.EXTRACTORTYPE_MQSERIES);
		if (NewObservationDialog.stcproperties.PABENT_MQI)
			selectedextractors.add(constants.EXTRACTORTYPE_MQI);
		if (NewObservationDialog.stcproperties.PABENT_JAVA)
			selectedextractors.add(constants.EXTRACTORTYPE_JAVA);
		if (NewObservationDialog.stcproperties.PABENT_ADA)
			selectedextractors.add(constants.EXTRACTORTYPE_ADABAS);
		if (NewObservationDialog.stcproperties.PABENT_NAT)
			selectedextractors.add(constants.EXTRACTORTYPE_NATURAL);
		if (NewObservationDialog.stcproperties.PABENT_SRB)
			selectedextractors.add(constants.EXTRACTORTYPE_SRB);
		if (NewObservationDialog.stcproperties.PABENT_SYS)
			selectedextractors.add(constants.EXTRACTORTYPE_SYS);
		// Defaults add WAS or WLP, never both, with WAS taking priority. Neither is added for TNEW
		// or TMODIFY.
		if (NewObservationDialog.stcproperties.PABENT_WAS & !NewObservationDialog.reqAction.equals(constants.ACTION_TNEW) & !NewObservationDialog.reqAction.equals(constants.ACTION_TMODIFY))
			selectedextractors.add(constants.EXTRACTORTYPE_WAS);
		else if (NewObservationDialog.stcproperties.PABENT_WLP & !NewObservationDialog.reqAction.equals(constants.ACTION_TNEW) & !NewObservationDialog.reqAction.equals(constants.ACTION_TMODIFY))
			selectedextractors.add(constants.EXTRACTORTYPE_WLP);
	}
	
	
}
