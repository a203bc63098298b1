package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.StcModel;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Builds a tree of root, then SYSTEM nodes, then STC nodes. activeStcFound, firstStc and firstSpx
 * are never reset, so a second getStcList on the same instance starts from the earlier results.
 */
public class StcList {
	
/**
 * Use comparator to sort stc list by model level and stcid
 * Comparison ignores case
 */
class SystemStcComparator implements Comparator<StcModel>	{

    @Override
    public int compare(StcModel stca, StcModel stcb) {

        // The model level is prefixed to the key, so nodes group by level first and then by stcid,
        // ignoring case.
        String systemStca = stca.modellevel + stca.stcid;
        String systemStcb = stcb.modellevel + stcb.stcid;

        return systemStca.compareToIgnoreCase(systemStcb);
    }

}

	ZosConnect zosconnect = new ZosConnect();
	Constants constants = new Constants();
	/**
	 * SimpleDateFormat is not thread-safe, and these instances belong to this object.
	 */
	SimpleDateFormat dtfmt = new SimpleDateFormat("yyyy-MM-dd"); 	//$NON-NLS-1$
	SimpleDateFormat tmfmt = new SimpleDateFormat("HH:mm"); 	//$NON-NLS-1$

	String systemname = ""; 	//$NON-NLS-1$
	public String stcid = ""; 	//$NON-NLS-1$
	StcModel parent;
	StcModel stcmodel;
	StcModel stcmodels;
	StcModel root = new StcModel(null);
	
	ByteBuffer bbRespBuffer; 	
	byte [] bRespBuffer;

	String defaultStc = ""; 	//$NON-NLS-1$
	boolean activeStcFound = false;
	String firstStc = ""; 	//$NON-NLS-1$
	String firstSpx = ""; 	//$NON-NLS-1$

	IEclipsePreferences connpref;
	  			
	public StcModel getStcList(IProgressMonitor monitor) throws Exception { 	

		// Connection preferences node
		// /com.lanvovik.core/connections/<connectionId>/DEFAULT_STC
		connpref = 
			InstanceScope.INSTANCE.getNode("/instance/" + "com.lanvovik.core" + "/connections/" + 
					CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId")); 	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		// Get default stc from default_stc node.
		// This allows user choice of default active stc.
		// If no previous default stc,
		// then pick first stc in list.
		defaultStc = connpref.get("DEFAULT_STC", ""); 	//$NON-NLS-1$ //$NON-NLS-2$
	
		// Get local system list.
		// Also gets local stc list, if inactive stcs are shown
		getLocalSystemList(monitor);
		
		// Process each system in list for stc list
		stcmodels = root;
		
		// Get root for connection
		StcModel parent = root;
		try {
		// The last SYSTEM child whose connectionid matches the active connection becomes the
		// parent. When none matches, or the scan throws, remote STCs go under root.
		for (int j = 0; j < stcmodels.child.size(); j++)	{
			if (stcmodels.child.get(j).modellevel.equals("SYSTEM"))	{ 	//$NON-NLS-1$
				if (stcmodels.child.get(j).connectionid.equals(CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId")))	{ 	//$NON-NLS-1$		
					parent = stcmodels.child.get(j);
				}
			}
		}
		} catch (Exception e)	{
			parent = root;
		}
		// Get remote stc list for connection
		getRemoteStcList(monitor, parent);

		// Sort stc list
		if (stcmodels != null) {
		// The root's children and each system node's children are sorted. stcmodels is set back
		// to root afterwards.
		try {
			Collections.sort(root.getChildren(), new SystemStcComparator());
			for (StcModel systemitem : root.getChildren()) {
				if ("SYSTEM".equals(systemitem.modellevel)) { 	//$NON-NLS-1$
					Collections.sort(systemitem.getChildren(), new SystemStcComparator());
				}
			}
		} catch (Exception e)	{
			String logstr = "getStcList:  error sorting STC list " + e.getMessage(); 	//$NON-NLS-1$
			System.out.println("StcList - " + logstr); 	//$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
		}

		// Restore to root 
		stcmodels = root;
		}

		// If the active STC was not found, the first STC becomes active. This is empty when no STC
		// was listed.
		if (activeStcFound == false)	{
			// If active stc not found, use first stc
			CorePlugin.getDefault().activeStc = firstStc;
			CorePlugin.getDefault().activeSpxgname = firstSpx;
		}

		// Set default Stc if never set
		if (defaultStc.length() <= 0)	{
			try {
				connpref.put("DEFAULT_STC", firstStc); 	//$NON-NLS-1$
				connpref.flush();
			}
			catch (BackingStoreException be) {
				String logstr = "getStcList:  BackingStoreException saving defaultSTC: " + be.getMessage(); 	//$NON-NLS-1$
				System.out.println("StcList - " + logstr); 	//$NON-NLS-1$
				CorePlugin.getDefault().log.error(logstr);
			} catch (Exception ex)	{
				System.out.println("Exception saving defaultSTC: " + ex.getMessage()); 	//$NON-NLS-1$
				String logstr = "getStcList:  Exception saving defaultSTC: " + ex.getMessage(); 	//$NON-NLS-1$
				System.out.println("StcList - " + logstr); 	//$NON-NLS-1$
				CorePlugin.getDefault().log.error(logstr);
			}
		}
		
		// Return root
		return stcmodels;
	}
	
	public void getRemoteStcList(IProgressMonitor monitor, StcModel parent) throws Exception 	{

		String[] commandarr = new String[1];
		commandarr[0] = "GETSTCLIST"; 	//$NON-NLS-1$
		
		String logstr = "getRemoteStcList:  Running " + commandarr[0]; 	//$NON-NLS-1$
		System.out.println("StcList - " + logstr); 	//$NON-NLS-1$
		CorePlugin.getDefault().log.debug(logstr);

		// Issue cmd and get response
		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource")); 	//$NON-NLS-1$

		// Check response
		CorePlugin.getDefault().session.checkResponse();
		// A return code of 1000 or above is treated as a connection error. It is logged at debug
		// level and leaves the tree with the local systems only.
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000)	{
			logstr = "getRemoteStcList:  Connect error " + CorePlugin.getDefault().session.getReturnCode() + ", set connect local"; 	//$NON-NLS-1$ //$NON-NLS-2$
			System.out.println("StcList - " + logstr); 	//$NON-NLS-1$
			CorePlugin.getDefault().log.debug(logstr);
			return;
		}
		else if (CorePlugin.getDefault().session.getReturnCode() != 0)	{
			logstr = "getRemoteStcList: error RC - " + CorePlugin.getDefault().session.getReturnCode();  	//$NON-NLS-1$
			System.out.println("StcList - " + logstr); 	//$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
			return;
		}

		// Exit if no response returned
		if (bRespBuffer == null)	{
			return;
		}
		
		// Convert buffer for processing
		bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		
		// Exit if no response returned
		if (bbRespBuffer.limit() <= 0)	{
			return;
		}

		// Parse stc list
		parseStcList(parent);
	}
	
	public void parseStcList(StcModel parent) throws Exception	{
		
		bbRespBuffer.clear();
		
		// Get STC Properties Version (1 byte) 
		Byte bStcPropertiesVersion = bbRespBuffer.get(CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset);
		int stcPropertiesVersion = bStcPropertiesVersion.intValue();
		System.out.println("STC Properties Version is " + stcPropertiesVersion); 	//$NON-NLS-1$

		// Get number of entries in buffer
		int iNumber = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset + 2);
		
		// Get length of each entry
		int iLen = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset + CorePlugin.getDefault().session.lseHeaderOffset_len);

		// Skip to first entry
		int iOffset = CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.lseHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset;
		
		// Entries are fixed-length iLen records. A failing entry is logged by its stcid and
		// skipped, and the offset still advances so later entries stay aligned.
		for (int stcIndex = 0; stcIndex < iNumber; stcIndex++)	{
			// Call procedure to parse
			stcmodel = null;
			try {
				parseStc(iOffset, parent, stcPropertiesVersion);
			} catch (Exception e) {
				// skip invalid entry
				try {
					String stcid = byteBufToString((int)(iOffset+Integer.parseInt("0",16)), 4); 	//$NON-NLS-1$
					String logstr = "getRemoteStcList:  skipped stc id " + stcid + ", error exception: " + e; 	//$NON-NLS-1$ //$NON-NLS-2$
					System.out.println("StcList - " + logstr); 	//$NON-NLS-1$
					CorePlugin.getDefault().log.error(logstr);
				} catch (Exception e2) {
					// skip invalid entry
				}
				
				stcmodel = null;
			}
			// Go to next entry
			iOffset = iOffset + iLen;
		}

	}
	
	/**
	 * Entry layout, relative to iOffset: 0x00 stcid 4, 0x04 version 8, 0x0C jobname 8, 0x14 start
	 * date 4, 0x18 start time 4, 0x1C dsnhlq 17, 0x2D spxgname 8, and 0x35 apar 8 in version 2 and
	 * later. For example, 0x1C + 17 = 0x2D and 0x2D + 8 = 0x35.
	 */
	private void parseStc(int iOffset, StcModel parent, int stcPropertiesVersion) throws Exception	{
		
		// Skip to stcid (4 bytes)
		String sSTCID = byteBufToString((int)(iOffset+Integer.parseInt("0",16)), 4); 	//$NON-NLS-1$
		
		// Get stc 
		int taskidx = -1;  // Used to addupdate, -1 is add;
		try {
			for (int i = 0; i < parent.child.size(); i++)	{
				if (parent.child.get(i).stcid.equals(sSTCID))	{
					taskidx = i;
					break;
				}
			}
		} catch (Exception e) {
			String logstr = "parseStc:  stcid " + sSTCID + ", system  " + CorePlugin.getDefault().hostproperties.sSystemName + " not found."; 	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			System.out.println("ObservationList - " + logstr); 	//$NON-NLS-1$
			CorePlugin.getDefault().log.error(logstr);
		}
		// parseStcList sets stcmodel to null before each call. The entry is parsed into a new
		// model, which replaces a matching child only once the whole entry has been read.
		if (stcmodel == null)	{
			// Stc not in list, only add when data source is remote
			if (taskidx < 0 && CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") < 0) {  	//$NON-NLS-1$//$NON-NLS-2$
				return;
			}
			stcmodel = new StcModel(parent);  
		}
				
		// Extract data from start of header (referenced from lse header offset)
		stcmodel.stcid = sSTCID; // 4 bytes
		stcmodel.systemname = CorePlugin.getDefault().hostproperties.sSystemName; 
		stcmodel.version = byteBufToString((int)(iOffset+Integer.parseInt("4",16)), 8); // 8 bytes 	//$NON-NLS-1$
		stcmodel.jobname = byteBufToString(iOffset+Integer.parseInt("C",16), 8); // 8 bytes 	//$NON-NLS-1$
		
		int iDtStart = bbRespBuffer.getInt(iOffset+20); // 4 bytes 
		Date dtDtStart;
		// The start date arrives with each hex digit holding one decimal digit, so the hex string
		// of the int reads directly as yyyyMMdd. It is then reformatted as yyyy-MM-dd, and a value
		// whose hex form does not parse as a date throws, which skips the whole entry.
		String sDtStart = Integer.toHexString(iDtStart).trim();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd"); 	//$NON-NLS-1$
		dtDtStart = format.parse(sDtStart);
		sDtStart = dtfmt.format(dtDtStart);
		stcmodel.dtstart = sDtStart;
		
		int iTmStart = bbRespBuffer.getInt(iOffset+24);  // 4 bytes
		String sTmStart = Integer.toHexString(iTmStart);
		// toHexString drops leading zeros, so the time is padded back to 8 digits. For example,
		// 0x00123456 gives "123456", which becomes "00123456".
		sTmStart = rightJustify(sTmStart,8,'0');
		stcmodel.tmstart = sTmStart;
		
		stcmodel.dsnhlq = byteBufToString(iOffset+Integer.parseInt("1C",16), 17); // 17 bytes 	//$NON-NLS-1$
		stcmodel.spxgname = byteBufToString(iOffset+Integer.parseInt("2D",16), 8); // 8 bytes 	//$NON-NLS-1$

		// 8 bytes, only in v2
		if (stcPropertiesVersion > 1) {
			stcmodel.apar = byteBufToString(iOffset+Integer.parseInt("35",16), 8); 	//$NON-NLS-1$
		}
		// Test for Remote STC
		if (parent.isRemoteStc)	{
				stcmodel.isRemoteStc = true;
				// A filtered STC returns before the add/set step, so it is neither added nor
				// replaced in the list.
				if (CorePlugin.getDefault().versionextension.filterStc(stcmodel.version) == true) {
					// Exclude from list
					stcmodel.isRemoteStc = false;
					stcmodel = null;
					return;
				}
		} 
		else {
			stcmodel.isRemoteStc = false;
		}
		stcmodel.modellevel = "STC"; 	//$NON-NLS-1$
		// Added for unique key 
		stcmodel.connectionid = parent.connectionid;
		stcmodel.connstcid = stcmodel.connectionid + "_" + stcmodel.stcid; 	//$NON-NLS-1$

		// Default stc selection
		if (stcmodel.stcid.equals(CorePlugin.getDefault().activeStc))	{
			if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0) {  	//$NON-NLS-1$//$NON-NLS-2$
				stcmodel.isRemoteStc = true;  // Flag stc as remote
				if (stcmodel.isRemoteStc == true)	{
					activeStcFound = true;  
					CorePlugin.getDefault().activeSpxgname = stcmodel.spxgname;
				}
			}
			
			else	{
				activeStcFound = true;
				CorePlugin.getDefault().activeSpxgname = stcmodel.spxgname;
			}

			} 
		else if ((firstStc.length() <= 0) ||
				(stcmodel.stcid.equalsIgnoreCase(defaultStc) == true))	{
			if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") >= 0) {  	//$NON-NLS-1$//$NON-NLS-2$
				stcmodel.isRemoteStc = true;  // Flag stc as remote
				if (stcmodel.isRemoteStc == true)	{
					firstStc = stcmodel.stcid;
					firstSpx = stcmodel.spxgname;
				}
			}
			
			else	{
				firstStc = stcmodel.stcid;
				firstSpx = stcmodel.spxgname;
			}
		}
	
		// Add to root STC
		stcmodels = parent;
		// A taskidx of -1 appends a new child, while a found index replaces the existing child in
		// place and keeps its position.
		if (taskidx < 0)	{  // add
			stcmodels.child.add(stcmodel); 	
		} else	 	{  // update
			stcmodels.child.set(taskidx, stcmodel);
		}
		
	}

	/**
	 * Input already at or beyond length is returned unchanged.
	 */
	public String rightJustify(String in, int length, char c){
	    StringBuffer buf = new StringBuffer(in);
	    while(buf.length()<length)
	        buf.insert(0, c);
	    return buf.toString();
	}
	
	private String byteBufToString(int iOffset, int iBytes)	{
	
		// The buffer is re-wrapped on every call. Only absolute gets are used, so position and
		// limit do not matter. Bytes decode with the platform default charset, and trim removes
		// padding spaces.
		bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		byte[] ba = new byte[iBytes];
		for (int j=0; j < iBytes; j++) {						
			ba[j] = bbRespBuffer.get(j+iOffset);  
		}
		String sValue = (new String(ba)).trim();
		return sValue;
	}

	public void getLocalSystemList(IProgressMonitor monitor) throws Exception 	{
		
	    File path = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getProductFolder() + File.separator); 	//$NON-NLS-1$
	    
	    File[] folders = path.listFiles();
	    if (folders == null)	{
	    	return;
	    }
	    for (int i=0; i < folders.length; i++)	{
	    	if (folders[i].isDirectory())	{
	    		System.out.println(folders[i].getName());
	    		
	    		// Search directory for local hostproperties
	    		File[] files = folders[i].listFiles();
	    		for (int j=0; j < files.length; j++)	{
		    		// Only a folder holding GETHOSTPROPERTIES.TXT, matched ignoring case, becomes
		    		// a system node, and the folder name is used as the system name.
		    		if (files[j].getName().equalsIgnoreCase("GETHOSTPROPERTIES.TXT")) { 	//$NON-NLS-1$
		    			
		    			// Use directory name as system name
		    			StcModel parent = addSystem(folders[i].getName());

		    			// Is system added to tree
		    			if (!(parent == null))	{
		    				// Add local stcids to list
		    				if (CorePlugin.getDefault().getPreferenceStore().getBoolean("showInactiveStcs") == true)	{ 	//$NON-NLS-1$
		    					// Requires preference set
		    					getLocalStcList(folders[i].getName(), parent);
		    				}
		    			}
		    		}
	    		}
	    	}
	    }

	}

	/**
	 * A system node is added under root only when getConnectionAttrib returns true. Otherwise null
	 * is returned and its local STCs are not read.
	 */
	private StcModel addSystem(String systemname)	{
		parent = root;
		
		stcmodel = new StcModel(parent);
		stcmodel.stcid = systemname;
		// stcid equals systemname here, so the key is systemname_systemname.
		stcmodel.connstcid = systemname + "_" + stcmodel.stcid; 	//$NON-NLS-1$
		stcmodel.jobname = ""; 	//$NON-NLS-1$
		stcmodel.spxgname = ""; 	//$NON-NLS-1$
		stcmodel.systemname = systemname; 
		stcmodel.version = ""; 	//$NON-NLS-1$
		stcmodel.apar = ""; 	//$NON-NLS-1$
		stcmodel.dtstart = ""; 	//$NON-NLS-1$
		stcmodel.tmstart = ""; 	//$NON-NLS-1$
		stcmodel.dsnhlq = ""; 	//$NON-NLS-1$
		stcmodel.modellevel = "SYSTEM"; 	//$NON-NLS-1$
		
		if (CorePlugin.getDefault().connectionextension.getConnectionAttrib(systemname) == true)	{
            stcmodel.connectionid = CorePlugin.getDefault().connectionextension.getConnectionId();
            stcmodel.connectionname = CorePlugin.getDefault().connectionextension.getConnectionName();
            stcmodel.servername = CorePlugin.getDefault().connectionextension.getServerName();
            stcmodel.portname = CorePlugin.getDefault().connectionextension.getPortName();
            stcmodel.isRemoteStc = CorePlugin.getDefault().connectionextension.getIsConnectionRemote();
            stcmodels = parent;
            stcmodels.child.add(stcmodel);
		}
		else	{
			stcmodel = null;
		}
		return stcmodel;
	
	}
	
	public void getLocalStcList(String systemname, StcModel parent) throws Exception 	{
	
	    File path = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getProductFolder() + File.separator + systemname + File.separator); 	//$NON-NLS-1$
	    
	    // Create system folder if it does not exist
	    if (!path.exists()) path.mkdir();
	    
	    File[] folders = path.listFiles();
	    for (int i=0; i < folders.length; i++)	{
	    	// Only folders with names of up to 4 characters are read, matching the 4-byte stcid.
	    	if (folders[i].isDirectory() && folders[i].getName().length() <= 4)	{
	    		
	    		// Search directory for local stc properties
	    		File[] files = folders[i].listFiles();
	    		for (int j=0; j < files.length; j++)	{
		    		if (files[j].getName().equalsIgnoreCase("GETSTCPROPERTIES.TXT")) { 	//$NON-NLS-1$
		    			chkAddStc(folders[i].getName(), parent);
		    		}
	    		}
	    	}
	    }

	}

	private void chkAddStc(String stcid, StcModel parent)	{
		stcmodel = new StcModel(parent);
		stcmodel.stcid = stcid; // 4 bytes
		stcmodel.jobname = Messages.getString("StcList.Jobname.Inactive"); 	//$NON-NLS-1$
		stcmodel.spxgname = ""; 	//$NON-NLS-1$
		stcmodel.systemname = parent.systemname;
		stcmodel.connectionid = parent.connectionid;
		stcmodel.connstcid = stcmodel.connectionid + "_" + stcmodel.stcid; 	//$NON-NLS-1$
		stcmodel.version = ""; 	//$NON-NLS-1$
		stcmodel.apar = ""; 	//$NON-NLS-1$
		stcmodel.dtstart = ""; 	//$NON-NLS-1$
		stcmodel.tmstart = ""; 	//$NON-NLS-1$
		stcmodel.dsnhlq = ""; 	//$NON-NLS-1$
		stcmodel.isRemoteStc = false;
		stcmodel.modellevel = "STC"; 	//$NON-NLS-1$
		stcmodels = parent;
		stcmodels.child.add(stcmodel);
		
		// Default stc selection
		if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("remote") < 0 & 	//$NON-NLS-1$//$NON-NLS-2$
				stcmodel.stcid.equals(CorePlugin.getDefault().activeStc))	{
			activeStcFound = true;
			CorePlugin.getDefault().activeSpxgname = stcmodel.spxgname;
		}
		
	
	}
	
	/**
	 * An msgtype of "error" or "warning" picks that dialog, and anything else opens an information
	 * dialog. Display.getCurrent is null off the UI thread.
	 */
	private void showMessage(String title, String message, String msgtype)	{
		if (msgtype.equalsIgnoreCase("error"))	{ 	//$NON-NLS-1$
			PlatformUI.getWorkbench().getDisplay();
			MessageDialog.openError(
				Display.getCurrent().getActiveShell(),
				title,
				message);
		} else if (msgtype.equalsIgnoreCase("warning"))	{ 	//$NON-NLS-1$
			PlatformUI.getWorkbench().getDisplay();
			MessageDialog.openWarning(
					Display.getCurrent().getActiveShell(),
					title,
					message);
		} else	{  
			PlatformUI.getWorkbench().getDisplay();
			MessageDialog.openInformation(
					Display.getCurrent().getActiveShell(),
					title,
					message);
		}
	
	}
	
	/**
	 * Returns the active STC under the active connection's system, or the root when none matches,
	 * or null when no model exists.
	 */
	public StcModel getActiveStc()	{
		
		// Start with root
		StcModel stc = CorePlugin.getDefault().getStcModel();
		if (stc != null)	{
			for (int j = 0; j < stc.getChildren().size(); j++)	{
					StcModel systemitem = stc.getChildren().get(j);
					if (systemitem.connectionid.equalsIgnoreCase(CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId")))	{  	//$NON-NLS-1$
						for (int i = 0; i < systemitem.getChildren().size(); i++)	{
							StcModel stcitem = systemitem.getChildren().get(i);
							if (stcitem.stcid.equalsIgnoreCase(CorePlugin.getDefault().activeStc))	{
								return stcitem;
							}
						}
					}
				}	
			return stc;  // return root
		}
		return stc;  // return null
	}
	

}
