package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;

/**
 * This class handles version compatibility among different versions
 * of the GUI as well as the z/OS product being accessed.
 */
public class VersionCompatibilityExtension implements
                                          com.lanvovik.core.internal.IVersionCompatibilityExtension
{
  //
  //  Attributes
  //
  
  //
  //  This string will contain the dlgui value for the z/OS system
  //  being accessed, formatted as:
  //
  //                     nnnnnnnnn.nnnnn  (5 digit build level)
  //
  public String  zOS_dlgui    = "";
 
  //
  //  Constants for the different versions in compare ops.
  //
  String guiVersion_13_1_0_2  = "013001000.00002";
  String guiVersion_13_1_0_3  = "013001000.00003";
  String guiVersion_13_1_0_5  = "013001000.00005";
  String guiVersion_13_1_0_6  = "013001000.00006";
  String guiVersion_13_1_0_7  = "013001000.00007";
  String guiVersion_14_0_0_0  = "014000000.00000";
  String guiVersion_14_0_0_3  = "014000000.00003";
  String guiVersion_14_1_0_0  = "014001000.00000";
  String guiVersion_14_1_0_2  = "014001000.00002";
  String guiVersion_14_1_0_4  = "014001000.00004";
  String guiVersion_14_1_0_5  = "014001000.00005";
  String guiVersion_14_2_0_4  = "014002000.00004";
  String guiVersion_15_1_0_0  = "015001000.00000";
  String guiVersion_15_1_0_3  = "015001000.00003";
  String guiVersion_16_1_0_0  = "016001000.00000";
  
  
  String errmsg      = "";
  
  /**
   * Constructor
   */
  public VersionCompatibilityExtension()
  {
  }

  //
  //  This method will set the zOS_dlgui attribute based on the current environment.
  //
  //  In test mode the value is derived from the plugin version, otherwise
  //  from the session DLGUI value ("[version,build,...]").
  //
  public void setZosDlgGui()
  {

    if ( CorePlugin.getDefault().testmode == true )
    {
      // Split on a literal dot. The plugin version must have at least three levels, or the padding
      // of test_arr[1] and test_arr[2] throws ArrayIndexOutOfBoundsException.
      String[] test_arr = Platform.getResourceString(CorePlugin.getDefault().getBundle(), "%Plugin.version").split("[.]");
      //
      //  Test mode builds the DLGUI value from the plugin bundle version.
      //
      String formatted_version  = CorePlugin.getDefault().util.padString(test_arr[0],"0",3);
      String formatted_release  = CorePlugin.getDefault().util.padString(test_arr[1],"0",3);
      String formatted_modlevel = CorePlugin.getDefault().util.padString(test_arr[2],"0",3);
      String formatted_GUI_version = formatted_version + formatted_release + formatted_modlevel;
      //
      //  This section sets the 5-digit fix pack level.
      //
      String formatted_GUI_fixpack = "";
      if ( test_arr.length > 3 )
      {
        formatted_GUI_fixpack  = "00"+CorePlugin.getDefault().util.padString(test_arr[3],"0",3);
      } else
      {
        //
        //  No fix pack level
        //
        formatted_GUI_fixpack  = "00000";
      }
      // Version, release and mod level take three digits each, then a dot and the five-digit
      // build, matching the guiVersion constants.
      zOS_dlgui             = formatted_GUI_version + "." + formatted_GUI_fixpack;
      return;
    }
 
    //
    //  Strip top and bottom brackets.
    //
    String dlgui = CorePlugin.getDefault().session.DLGUI.substring(1,CorePlugin.getDefault().session.DLGUI.length()-1);
    
    //
    //  tokenize the string, to separate version from current build level
    //
    StringTokenizer st = new StringTokenizer(dlgui, ",");
    
    //
    //  Now build the fully qualified zOS_dlgui string.  Version + "." + buildlevel
    //
    String dlgui_version = st.nextToken();
    // DLGUI needs at least two comma-separated tokens inside its outer characters, otherwise
    // nextToken throws NoSuchElementException.
    String dlgui_build   = st.nextToken();
    // The host tokens are used as sent, without padding, so comparisons rely on the host already
    // sending the fixed widths.
    zOS_dlgui            = dlgui_version + "." + dlgui_build;
  }

  /**
   * Returns the version of the GUI plugin split into its levels.
   *
   * @return String array of 3 or 4 levels of GUI version.
   */
  @Override
  public String[] getPluginVersion ()
  {
    // The "[.]" pattern is needed because split takes a regex, and a bare "." would match every
    // character.
    String[] version = Platform.getResourceString(CorePlugin.getDefault().getBundle(), "%Plugin.version").split("[.]");
    return(version);
  }
  
  //
  //  Download reports
  //
  @Override
  public boolean chkDownloadReports()
  {
    //
    //  Report download is always available.
    //
    boolean downloadAvail = true;
    
    return(downloadAvail);
  }
  
  //
  //  Is report, and control card available?
  //
  @Override
  public boolean chkReportControlCards (String rptid, String section)
  {
    //
    //  Reports and control cards are checked against the connected
    //  z/OS level before being generated.
    //
    
    boolean downloadAvail = true;  //optimistic...
    
    // Recomputed on every call so the result follows the current session or test mode.
    setZosDlgGui();
    
    // The branches only ever set false, so their order does not change the result: a report is
    // unavailable as soon as any rule matches. The comparisons are plain string comparisons, which
    // order versions correctly only because every part is zero-padded to a fixed width. For
    // example, "013001000.00007" sorts before "014000000.00000" because '3' < '4' at the third
    // character.
    if ( rptid.equalsIgnoreCase   ("S10")   &&
         zOS_dlgui.compareToIgnoreCase(guiVersion_13_1_0_2) < 0 )
      downloadAvail = false;
    else 
    if ( ( rptid.equalsIgnoreCase("B13")       ||
           rptid.equalsIgnoreCase("B14")       ||
           rptid.equalsIgnoreCase("B15")       ||
           rptid.equalsIgnoreCase("B16")       ||
           rptid.equalsIgnoreCase("B17")       ||
           rptid.equalsIgnoreCase("B18")       ||
           rptid.equalsIgnoreCase("B19")       ||
           rptid.equalsIgnoreCase("B20")       ||
           rptid.equalsIgnoreCase("B21") )     &&
         zOS_dlgui.compareToIgnoreCase(guiVersion_13_1_0_5) < 0 )
      downloadAvail = false;
    else 
    if ( ( rptid.equalsIgnoreCase("Q11")       ||
           rptid.equalsIgnoreCase("Q12")       ||
           rptid.equalsIgnoreCase("Q13")       ||
           rptid.equalsIgnoreCase("Q14") )     &&
         zOS_dlgui.compareToIgnoreCase(guiVersion_13_1_0_5) < 0 )
      downloadAvail = false;
    else
    //
    //  After GUI compatibility is checked for the above section,
    //  then we need to check the downlevel GUI vs availability of agent
    //  control cards.
    //
    if ( section.equalsIgnoreCase ("K")      &&
         zOS_dlgui.compareToIgnoreCase(guiVersion_13_1_0_3) < 0)
      downloadAvail = false;
    else if (rptid.equalsIgnoreCase("X05")   &&
             zOS_dlgui.compareToIgnoreCase(guiVersion_13_1_0_6) < 0)
      downloadAvail = false;
    else if ( rptid.equalsIgnoreCase("I22")  &&
              zOS_dlgui.compareToIgnoreCase(guiVersion_13_1_0_7) < 0)
      downloadAvail = false;
    else if ( rptid.equalsIgnoreCase("X06")  &&
              zOS_dlgui.compareToIgnoreCase(guiVersion_14_1_0_0) < 0)
      downloadAvail = false;
    else if ( rptid.equalsIgnoreCase("X07")  &&
              zOS_dlgui.compareToIgnoreCase(guiVersion_14_1_0_4) < 0)
      downloadAvail = false;
    else if ( rptid.equalsIgnoreCase("F20")  &&
              zOS_dlgui.compareToIgnoreCase(guiVersion_15_1_0_0) >= 0)
      downloadAvail = false;
    else if ( ( rptid.equalsIgnoreCase("F30")  ||
                rptid.equalsIgnoreCase("F31")  ||
                rptid.equalsIgnoreCase("F32")  ||
                rptid.equalsIgnoreCase("F33")  ||
                rptid.equalsIgnoreCase("F34") ) &&
              zOS_dlgui.compareToIgnoreCase(guiVersion_15_1_0_0) < 0)
      downloadAvail = false;
    else
    if ( ( rptid.equalsIgnoreCase("J18")       ||
           rptid.equalsIgnoreCase("J19") )     &&
         zOS_dlgui.compareToIgnoreCase(guiVersion_15_1_0_0) < 0)
      downloadAvail = false;
    else
    if ( ( rptid.equalsIgnoreCase("Z01")       ||
           rptid.equalsIgnoreCase("Z02")       ||
           rptid.equalsIgnoreCase("Z03") )     &&
         zOS_dlgui.compareToIgnoreCase(guiVersion_15_1_0_3) < 0)
      downloadAvail = false;
    else
    if ( section.equalsIgnoreCase ("L") &&
              zOS_dlgui.compareToIgnoreCase(guiVersion_16_1_0_0) < 0)
     downloadAvail = false;
      
    return(downloadAvail);
  }
  
  //
  //  Is report option available?
  //
  @Override
  public boolean chkReportOptions (String section, String rptid, String rptopt)
  {
    //
    //  New report options may have been added to previously existing reports.
    //  The option is qualified by the section and checked against the
    //  connected z/OS level.
    //
    
    boolean optionAvail = true;  //optimistic...
    
    setZosDlgGui();

    //
    //  CICS filter option is available from 14.2.0.4
    //
    if (rptopt.contains("FltrCICS"))
    {
      // The single | evaluates both tests; with boolean operands the result equals ||. Only
      // sections C and W are gated, and any other section gets the option at every level.
      if ( (section.equalsIgnoreCase("C")) |
          (section.equalsIgnoreCase("W")) )
      {
        if (zOS_dlgui.compareToIgnoreCase(guiVersion_14_2_0_4) < 0 )
          optionAvail = false;
      }
    }

    return(optionAvail);
  }
  
  //
  //  Get required decimal format
  //
  //    Decimal formatter is generally #00000
  //  When connecting to a pre-14.0 system, it must be downleveled to #0000.
  //
  @Override
  public String getReqDecFmt()
  {
    String reqdecfmt = "#00000";
    
    setZosDlgGui();
    
    if ( zOS_dlgui.length() > 0 )
    {
      // For example, "013001000.00007" yields "#0000" and "014000000.00000" yields "#00000".
      if (zOS_dlgui.compareToIgnoreCase(guiVersion_14_0_0_0) < 0 )
        reqdecfmt = "#0000";
    }
    return (reqdecfmt);
  }
  
  //
  //  Get required default size
  //
  //    Default size  is generally 00000
  //    When connecting to a pre-14.0 system, it must be downleveled to 0000.
  //
  @Override
  public String getReqDefaultSize()
  {
    String reqdefault = "00000";
    
    setZosDlgGui();
    
    if ( zOS_dlgui.length() > 0 )
    {
      if (zOS_dlgui.compareToIgnoreCase(guiVersion_14_0_0_0) < 0 )
        reqdefault = "0000";
    }
    return(reqdefault);
  }

  //
  //  Get required byte buffer size
  //
  //    Byte buffer size is generally 5
  //    When connecting to a pre-14.0 system, it must be downleveled to 4.
  //
  @Override
  public int getReqByteBufSize()
  {
    int reqbytebufsize = 5;
    
    setZosDlgGui();
    
    if ( zOS_dlgui.length() > 0 )
    {
      if (zOS_dlgui.compareToIgnoreCase(guiVersion_14_0_0_0) < 0 )
        reqbytebufsize = 4;
    }
    return(reqbytebufsize);
  }

  //
  //  Get required is multiple address space indicator
  //
  //    Section X reports other than X05 are multiple address space reports.
  //
  @Override
  public boolean chkIsMultiAddr(String rptid, String section)
  {
    // Does not consult the host level, so the answer is the same for every z/OS version.
    boolean ismultiaddr = false;
    
    if (section.equalsIgnoreCase("X") &&
        !rptid.equalsIgnoreCase("X05"))
      ismultiaddr = true;
    
    return(ismultiaddr);
  }

  //
  //  Decide whether an Obs STC should be filtered out
  //
  //    Compares the model version of the STC with the version of the
  //    connected z/OS system.  Models below 11 are always filtered; otherwise
  //    STCs on the other side of the version 14 boundary are filtered.
  //
  @Override
  public boolean filterStc(String stcmodelVersion)
  {
    boolean filterStc = false;
    int ilstcVersion_14 = 14;
    
    setZosDlgGui();
    
    
    // The model version must contain a dot, or indexOf returns -1 and substring throws. "15.1"
    // gives 15, and non-digits before the dot throw NumberFormatException.
    Integer obsversion = new Integer(stcmodelVersion.substring(0,stcmodelVersion.indexOf(".")));
    int istcmodelVersion = obsversion.intValue();
    // The first three characters of zOS_dlgui are the version, e.g. "014" gives 14.
    Integer GUIversion = new Integer(zOS_dlgui.substring(0,3));
    int ilstcVersion = GUIversion.intValue();
    
    // With host 13, model 14 is filtered. With host 15, model 13 is filtered but model 14 is kept.
    // With host 14, model 15 is kept.
    if (istcmodelVersion < 11)
    {
      filterStc = true;
    } else
      if ((istcmodelVersion > ilstcVersion) &&
          (ilstcVersion < ilstcVersion_14))
    {
      //
      //  STC Model is newer than a pre-14 system.
      //
      filterStc = true;
    } else
      if (istcmodelVersion < ilstcVersion &&
          istcmodelVersion < ilstcVersion_14 &&
          ilstcVersion >= ilstcVersion_14 )
    {
          filterStc = true;
        }
    
    return(filterStc);
  }
  
  //
  //  Enable / disable observation view actions
  //
  //    Target obs. system is the managed host obs system that is being viewed.
  //    This method reviews the dlgui value returned from the target obs system
  //    and enables or disables actions as required.
  //
  @Override
  public boolean chkObsViewAction(String action)
  {
    boolean showAction = true;
    
    // A dataSource value sorting before "remote", such as "local", returns false here. chkNewField
    // and getJobNameSize return their defaults in that case, and isValidObsField also returns
    // false.
    if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") < 0)
    {
      return(false);
    }  
    
    setZosDlgGui();
    
    // Actions are matched case-sensitively, unlike report ids and field names.
    if (action.equals(CorePlugin.getDefault().constants.ACTION_IMSMASS))
    {
      if (zOS_dlgui.compareToIgnoreCase(guiVersion_14_1_0_0) < 0)
        showAction = false;
    } else if (action.equals(CorePlugin.getDefault().constants.ACTION_DB2PROC))
    {
      if (zOS_dlgui.compareToIgnoreCase(guiVersion_14_1_0_4) < 0)
        showAction = false;
    }
    
    return (showAction);
  }
  
  //
  //  Enable / Display field on new panel
  //
  //    Target obs. system is the managed host obs system that is being viewed.
  //    This method reviews the dlgui value returned from the target obs system
  //    and enables or disables fields on new panels as required.
  //
  @Override
  public boolean chkNewField(String fieldname)
  {
    boolean showFields = true;
    
    if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") < 0)
    {
      return(showFields);
    }  
    
    setZosDlgGui();
    
    if (fieldname.equalsIgnoreCase("ArgDsn"))
    {
      if (zOS_dlgui.compareToIgnoreCase(guiVersion_14_1_0_2) < 0)
        showFields = false;
    } else if (fieldname.equalsIgnoreCase("ProcessId"))
    {
      if (zOS_dlgui.compareToIgnoreCase(guiVersion_14_1_0_2) < 0)
        showFields = false;
    } else if (fieldname.equalsIgnoreCase("CicsProg"))
    {
      if (zOS_dlgui.compareToIgnoreCase(guiVersion_15_1_0_0) < 0)
        showFields = false;
    } else if (fieldname.equalsIgnoreCase("Notes"))
    {
      if (zOS_dlgui.compareToIgnoreCase(guiVersion_16_1_0_0) < 0)
        showFields = false;
    }
    
    return (showFields);
  }
  
  //
  //  Get jobname size
  //
  //    Target obs. system is the managed host obs system that is being viewed.
  //    Systems before 14.1.0.2 use a jobname size of 8, others 9.
  //
  @Override
  public int getJobNameSize()
  {
    int jobnamesize = 9;
    
    
    if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") < 0)
    {
      return(jobnamesize);
    }
    
    setZosDlgGui();
    
    if ( zOS_dlgui.length() > 0 )
    {
      if (zOS_dlgui.compareToIgnoreCase(guiVersion_14_1_0_2) < 0 )
        jobnamesize = 8;
    }
    
    return(jobnamesize);
  }

  //
  //  Allowable obscon address field names
  //
  //    These are allowable field names for the obscon address id, sort, etc.
  //
  @Override
  public boolean isValidObsField(String obsFieldName)
  {
    boolean validField = true;
    
    if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") < 0)
    {
      return(false);
    }
    
    setZosDlgGui();
    
    if (obsFieldName.equalsIgnoreCase("ltbe64") &&
       zOS_dlgui.compareToIgnoreCase(guiVersion_14_1_0_5) <= 0)
      validField = false;
    
    return(validField);
  }

  //
  //  Get error message text, if any
  //
  @Override
  public String getMessageText ()
  {
    //
    //  Return error message text beyond what is shown in the
    //  standard error dialog.  
    //
    return(errmsg);
  }
  
  @Override
  public boolean chkZosTemplates()
  {
    // Always returns false. setZosDlgGui still runs, so a DLGUI value it cannot split still throws
    // here.
    boolean activeFeature = true;
    
    setZosDlgGui();
    
    //  Feature is currently disabled.
        activeFeature = false;
    
    return(activeFeature);
  }
}
