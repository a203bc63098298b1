/*
 * Fetches a host's system identity (system name, OS name, version, release, mod level, GMT offset)
 * over the plugin's shared session and stores it in public string fields, after choosing the
 * active connection from folders on disk and the connection extension. getHostProperties resolves
 * the connection first, then getRemoteHostProperties sends the host-properties command, checks the
 * session return code and passes the reply to parseHostProperties, which reads fixed-width fields
 * past the session headers. loadHostPropertiesFile does the same for a named connection through
 * setHostProperties and swallows exceptions. State is shared through CorePlugin.getDefault(): the
 * session, the preference store and activeSystemname.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;

import java.io.File;
import java.nio.ByteBuffer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class HostProperties {

	/**
	 * Used only to switch the plugin to local mode when the host cannot be reached.
	 */
	ZosConnect zosconnect =  new ZosConnect();
	Constants constants = new Constants();
	
	/**
	 * These stay empty until a reply is parsed, and keep their previous values whenever a request
	 * exits early.
	 */
	public String sSystemName = "",
		   sOSName = "", sOSVersion = "", sOSRelease = "", sOSMod = "",
		   sGMTO = "";
	
	public String connectionid = "",
				  connectionname = "",
				  servername = "",
				  portname = "";
	
	public boolean isremote = false;
	
	public HostProperties(){}
	
	/**
	 * The connection fields are set from disk and preferences before the host is queried;
	 * exceptions from the remote call propagate to the caller.
	 */
	public void getHostProperties(IProgressMonitor monitor) throws Exception {
		
		getLocalConnection();
		getRemoteHostProperties(monitor);
		
	}
		
	public void getRemoteHostProperties( IProgressMonitor monitor ) throws Exception {
		
		String commandarr[] = new String[1];
		
		commandarr[0] = constants.GETHOSTPROPERTIES;

		String sCommand = "getRemoteHostProperties:  Running " + commandarr[0];
		System.out.println("HostProperties - " + sCommand);	
		CorePlugin.getDefault().log.debug(sCommand);
		
		// The data source name comes from the "dataSource" preference; the reply is the raw byte
		// frame including the session headers.
		byte bRespBuffer[] = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
		
		// Return codes of 1000 or more count as connection failures and switch to local mode
		// instead of logging an error; for example 1004 takes this branch while 8 falls to the
		// next one.
		if ( CorePlugin.getDefault().session.getReturnCode() >= 1000 ) {
			sCommand = "getRemoteHostProperties:  Connect error. " + CorePlugin.getDefault().session.getReturnCode()  + ", set connect local";
			System.out.println("HostProperties - " + sCommand);	
			CorePlugin.getDefault().log.debug(sCommand);
			
			zosconnect.setConnectLocal();
			
			return;
		}
		
		if ( CorePlugin.getDefault().session.getReturnCode() != 0 ) {
			sCommand =  "getRemoteHostProperties:  error RC - " + CorePlugin.getDefault().session.getReturnCode();
			System.out.println("HostProperties - " + sCommand);	
			CorePlugin.getDefault().log.error(sCommand);
			return;
		}
		
		// A null or empty reply leaves every field as it was.
		if ( bRespBuffer == null ) {
			return;
		}
		
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		int iLen = bbRespBuffer.limit();

		if ( iLen <= 0 ) {
			return;
		}


		parseHostProperties(bbRespBuffer);
		
	}  //end of method

	/**
	 * Reads a fixed layout from offset = bnetHeaderOffset + tcpipHeaderOffset: 8-byte system name,
	 * 16-byte OS name at +8, 2-byte version at +24, release at +26, mod at +28, and a 5-byte GMT
	 * offset at +30. Bytes are decoded with the platform default charset, and only the system name
	 * is trimmed.
	 */
	public void parseHostProperties( ByteBuffer bbRespBuffer ) throws Exception {
		
	int offset;

	int j;
	
		
		int iTCPLen = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset+CorePlugin.getDefault().session.tcpipHeaderOffset);
		int iLen = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset+CorePlugin.getDefault().session.tcpipHeaderOffset+CorePlugin.getDefault().session.lseHeaderOffset_len);

		// clear() only resets position and limit; the bytes stay, and every read below uses an
		// absolute index.
		bbRespBuffer.clear();

		// host property fields start right after the headers
		offset = CorePlugin.getDefault().session.bnetHeaderOffset+CorePlugin.getDefault().session.tcpipHeaderOffset;

		byte bSystemLen[] = new byte[4];
		
		byte bSystemName[] = new byte[8];
		byte bGMTOLen[] = new byte[5];
		
		byte bCmd[] = new byte[17];
		byte bSubCmd[] = new byte[2];
		
		byte bOSRel[] = new byte[16];
		
		for ( j=0; j < 8; j++ ) {
			bSystemName[j] =  bbRespBuffer.get(offset+j);
		}
		
		sSystemName = new String(bSystemName).trim();
		
		for ( j=0; j < 16; j++ ) {
			bOSRel[j] =  bbRespBuffer.get(offset+j+8);
		}

		sOSName =  new String(bOSRel);

		for ( j=0; j < 2; j++ ) {
			bSubCmd[j] = bbRespBuffer.get(offset+j+24);
		}
		
		sOSVersion = new String(bSubCmd);

		for ( j=0; j < 2; j++ ) {
			bSubCmd[j] = bbRespBuffer.get(offset+j+26);
		}

		sOSRelease = new String(bSubCmd);
		
		for ( j=0; j < 2; j++ ) {
			bSubCmd[j] = bbRespBuffer.get(offset+j+28);
		}
		
		sOSMod = new String(bSubCmd);

		// The version byte is located from tcpipHeaderOffset alone, not from the field offset
		// computed above.
		byte bHostPropertiesVersion = bbRespBuffer.get(CorePlugin.getDefault().session.tcpipHeaderOffset+12);
		System.out.println("Host Properties Version is " + bHostPropertiesVersion);

		// Replies of version 1 or lower carry no GMT field, so they report "0".
		sGMTO = "0";
		
		// the GMT offset is only sent from version 2 on
		if ( bHostPropertiesVersion > 1 ) {

			for ( j=0; j < 5; j++ ) {
				bGMTOLen[j] =  bbRespBuffer.get(offset+j+30);
			}
		
	                sGMTO = new String(bGMTOLen);
		}


		// Publishes the parsed system name plugin-wide.
		CorePlugin.getDefault().activeSystemname = sSystemName;
		
		System.out.println("System Name " + sSystemName);	
		System.out.println("OS Name " + sOSName);	
		System.out.println("Version " + sOSVersion);	
		System.out.println("Release " + sOSRelease);	
		System.out.println("Mod     " + sOSMod);	
		System.out.println("GMT Offset " + sGMTO);	

	     
	} 
	
	/**
	 * Resolves the connection folder as coreDataPath plus the product folder, creating that last
	 * level when missing. If the "activeConnectionId" preference is empty, the first directory
	 * returned by listFiles becomes the active id and is saved back; that order is not defined by
	 * the File API.
	 */
	public void getLocalConnection() {
		
		File path = new File ( CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + CorePlugin.getDefault().productextension.getProductFolder() + File.separator );
			
		if (!path.exists()) {
			path.mkdir();
		}
				
		connectionid = CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId");
		
		File[] foldersList = path.listFiles();
		   
		for (int i = 0; i < foldersList.length; i++ ) {

			if (foldersList[i].isDirectory()) { 

				// With an id already stored, the loop only stops at a case-insensitive match and
				// leaves connectionid unchanged.
				if (connectionid.length() > 0) { 
					if ( foldersList[i].getName().equalsIgnoreCase(connectionid) ) {
						break;
					}
				} else {
					connectionid = foldersList[i].getName();
					CorePlugin.getDefault().getPreferenceStore().setValue("activeConnectionId",connectionid);
					break;
				}

			}
		}
		
	    // When the extension knows the id, its values overwrite all five connection fields;
	    // otherwise only connectionid has been set here.
	    if ( CorePlugin.getDefault().connectionextension.getConnectionAttrib(connectionid) ) {
				connectionid = CorePlugin.getDefault().connectionextension.getConnectionId();
				connectionname = CorePlugin.getDefault().connectionextension.getConnectionName();
				servername = CorePlugin.getDefault().connectionextension.getServerName();
				portname = CorePlugin.getDefault().connectionextension.getPortName();
				isremote = CorePlugin.getDefault().connectionextension.getIsConnectionRemote();
		}
		
	}
	
	/**
	 * Looks up connectionid among child nodes of the instance preference node for this plugin's
	 * connections, matching case-insensitively, and copies name, server and port with "" as
	 * default. Any exception leaves the fields unchanged.
	 */
	private void getConnectionAttrib() {

			String connkey = "";

			IEclipsePreferences connprefs = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.getDefault().PLUGIN_ID + "/connections");

			try {
	   
				for ( int i=0; i < connprefs.childrenNames().length; i++) {

					connkey = connprefs.childrenNames()[i];

					if (connectionid.equalsIgnoreCase(connkey)) {

						IEclipsePreferences childpref = InstanceScope.INSTANCE.getNode("/instance/" + CorePlugin.getDefault().PLUGIN_ID + "/connections/" + connkey);

						connectionname = childpref.get(CorePlugin.getDefault().constants.CONN_NAME, "");
						servername = childpref.get(CorePlugin.getDefault().constants.SERVER_NAME, "");
						portname = childpref.get(CorePlugin.getDefault().constants.PORT_NAME, "");

						break;
					}
				}

			} catch (Exception e) {

			}
	}

	/**
	 * Same layout as parseHostProperties, but does not publish activeSystemname and throws no
	 * checked exception.
	 */
	private void setHostProperties(ByteBuffer bbRespBuffer) {
		
	int offset;

	int j;
	
		
		int iTCPLen = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset+CorePlugin.getDefault().session.tcpipHeaderOffset);
		int iLen = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset+CorePlugin.getDefault().session.tcpipHeaderOffset+CorePlugin.getDefault().session.lseHeaderOffset_len);

		bbRespBuffer.clear();

		offset = CorePlugin.getDefault().session.bnetHeaderOffset+CorePlugin.getDefault().session.tcpipHeaderOffset;

		byte bSystemLen[] = new byte[4];
		
		byte bSystemName[] = new byte[8];
		byte bGMTOLen[] = new byte[5];
		
		byte bCmd[] = new byte[17];
		byte bSubCmd[] = new byte[2];
		
		byte bOSRel[] = new byte[16];
		
		for ( j=0; j < 8; j++ ) {
			bSystemName[j] =  bbRespBuffer.get(offset+j);
		}
		
		sSystemName = new String(bSystemName).trim();
		
		for ( j=0; j < 16; j++ ) {
			bOSRel[j] =  bbRespBuffer.get(offset+j+8);
		}

		sOSName =  new String(bOSRel);

		for ( j=0; j < 2; j++ ) {
			bSubCmd[j] = bbRespBuffer.get(offset+j+24);
		}
		
		sOSVersion = new String(bSubCmd);

		for ( j=0; j < 2; j++ ) {
			bSubCmd[j] = bbRespBuffer.get(offset+j+26);
		}

		sOSRelease = new String(bSubCmd);
		
		for ( j=0; j < 2; j++ ) {
			bSubCmd[j] = bbRespBuffer.get(offset+j+28);
		}
		
		sOSMod = new String(bSubCmd);

		byte bHostPropertiesVersion = bbRespBuffer.get(CorePlugin.getDefault().session.tcpipHeaderOffset+12);
		System.out.println("Host Properties Version is " + bHostPropertiesVersion);

		sGMTO = "0";
		
		if ( bHostPropertiesVersion > 1 ) {

			for ( j=0; j < 5; j++ ) {
				bGMTOLen[j] =  bbRespBuffer.get(offset+j+30);
			}
		
	                sGMTO = new String(bGMTOLen);
		}

		System.out.println("System Name " + sSystemName);	
		System.out.println("OS Name " + sOSName);	
		System.out.println("Version " + sOSVersion);	
		System.out.println("Release " + sOSRelease);	
		System.out.println("Mod     " + sOSMod);	
		System.out.println("GMT Offset " + sGMTO);	

	     
	}
	/**
	 * The parameter shadows the field of the same name; the command appends it after a space.
	 * Unlike getRemoteHostProperties, no return code is checked, and failures in the call or parse
	 * are swallowed, leaving the fields as they were.
	 */
	public void loadHostPropertiesFile(String connectionid ) throws Exception {
		
		byte bRespBuffer[];
		ByteBuffer bbRespBuffer;
		int iLen;
		
		if ( CorePlugin.getDefault().connectionextension.getConnectionAttrib( connectionid ) ) {
			this.connectionid = CorePlugin.getDefault().connectionextension.getConnectionId();
			this.connectionname = CorePlugin.getDefault().connectionextension.getConnectionName();
			this.servername = CorePlugin.getDefault().connectionextension.getServerName();
			this.portname = CorePlugin.getDefault().connectionextension.getPortName();
			this.isremote = CorePlugin.getDefault().connectionextension.getIsConnectionRemote();
		};
		
		String commandarr[] = new String[1];
		
		commandarr[0] = constants.GETHOSTPROPERTIES + " " + connectionid;

		
		try {
			bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
			
			if ( bRespBuffer == null ) {
				return;
			}

			bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
			iLen = bbRespBuffer.limit();	
			
			if ( iLen <= 0 ) {
				return;
			}

			setHostProperties(bbRespBuffer);
		} catch  (Exception e){
		}
		
	} //loadHostPropertiesFile
	
	
}
