/*
 * Maintains one client connection to a host server and exchanges framed commands with it.
 * startSession opens a plain socket or asks the plugin's connection extension for SSL streams, and
 * that must happen before any send. sendSystemMessage and doCmdResp frame a command, pass it to
 * the extension's zosWrite and zosRead, then read the reply bytes from a per-command text file
 * whose path comes from queueFile. runGetObsReports, checkResponse, getDescriptor and the parse
 * methods read descriptors and payloads at fixed offsets in the static headerBuffer. Results reach
 * callers through mutable public fields such as doCmdResp_rc, returnCode, reasonCode and reason,
 * so callers read them after each call, and endSession clears the server details and closes the
 * connection.
 */
package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Each instance keeps the state of one connection, but headerBuffer and the offset constants are
 * static, so every instance reads the same buffer.
 */
public class ZosSession
{
    //===============
    Utilities utilities = new Utilities();

    /**
     * Sets the capacity of headerBuffer, so every absolute offset read from that buffer must stay
     * below 1024.
     */
    public static int globalReceiveBufSize = 1024;  // Header and TCP Offset buffer size.
    /**
     * Shared by every instance and read only with absolute get calls, which leave its position
     * alone. ByteBuffer is big-endian by default, which matches the wire format described below,
     * so getShort and getInt decode the host's numbers directly.
     */
    public static ByteBuffer headerBuffer = ByteBuffer.allocate(globalReceiveBufSize);

	/**
	 * Adding bnetHeaderOffset gives 14 + 19 = 33, the payload start used by buildMessage and by
	 * every parse method.
	 */
	public static int tcpipHeaderOffset = 14; 	// Length of TCP/IP header - 10 chars message length, 1 char encoding, 3 chars request count
	/**
	 * In buildMessage these 19 bytes occupy buffer positions 14 through 32, just before the
	 * payload.
	 */
	public static int bnetHeaderOffset = 19;  	// Length of BNET header that follows the TCP/IP header
    public static int lseHeaderOffset = 11; 	// Length of LSE header
    public static int lseHeaderOffset_len = 6; 	// Length of LSE header length bytes
    public static int ssloeOffset = 3;
    
    /**
     * Passed to every zosRead, zosWrite and checkServerExtension call. parseNullTerminatedString
     * reports progress only when it is non-null, and checkResponse sets it back to null for return
     * codes -98 and -99.
     */
    public IProgressMonitor monitor = null;
    
	int reqnum;
	/**
	 * buildCommandParm appends to this, putting parmDelim before each parameter, so the built line
	 * always starts with a delimiter.
	 */
	public String commandLine = new String();
	public int returnCode;
	public int reasonCode;
	public String reason;
	public String stcIs;
	/**
	 * Result of the last operation: 0 for success, 1000, 1001, 1006, 1007, 1015, 1016 or 1017 for
	 * failures set in this class. checkResponse looks up codes of 1000 or more with the core_msg_
	 * prefix, looks up other nonzero codes with core_rsn_, and treats -98 and -99 as valid
	 * conditions.
	 */
	public int doCmdResp_rc = 0;
	public String doCmdResp_errmsg;
	/**
	 * parsePVMLLog fills this with the last "CAZ" plus four digits message from the host log, and
	 * checkResponse prefers it as the reason for descriptor 13.
	 */
	public String zosErrorMessage = "";
	public String memMsg = "";
	public String zosVersion = ""; 
	/**
	 * Taken from the KCON handshake field. A value of 0 becomes 86400, which is one day in
	 * seconds.
	 */
	public int keepAliveSecs = 0;
	/**
	 * Groups whole numbers by thousands, so 1234567 is formatted as "1,234,567" in the progress
	 * sub-task text.
	 */
	public DecimalFormat decfmt = new DecimalFormat("###,###,###,##0");
	
	
	/**
	 * A one-shot override: checkResponse and getDescriptor use it instead of the buffer's
	 * descriptor when it is nonzero, then reset it to 0, so only the first of those calls sees it.
	 */
	short	reportDescriptor = 0;		    // Save off the Report Response response code for parse/display at a later time.
    public String COMPATGUI = "";                  // Host Compatible GUI Indicator 
    public String DLGUI = "";                  // Host Report/Dialog GUI Indicator
    
    /**
     * The MAXOPENOBS handshake field overwrites this default of 1.
     */
    public int maxCookies = 1;                 // Maximum number of open observation streams between host and workstation.
                                               //   A Handshake query is used to identify this parm in order to throttle
                                               //   observation requests being submitted by the client
    public String rptCookie = "";              // Report cookie used to identify the observation report stream between host
                                               //   and workstation.  File name for observation report text.

    public String CommonServerName  = "";
    /**
     * endSession resets these server details to empty strings.
     */
    public String CommonServerVersion  = "";
    public String CommonServerRelease  = "";
    public String CommonServerPort = "";
    public String ConnectionLastSignon = "";   // Date and time of last signon
    
    // APAR levels reported by the server in the HANDSHAKE reply.
    // LSTC_APAR is built from LSTC_PAPAR, LSTC_MAPAR and LSTC_4APAR.
    public String LSTC_VERSION  = "";
    public String LSTC_APAR = "";
    public String LSTC_PAPAR = "";
    public String LSTC_MAPAR = "";
    public String LSTC_4APAR = "";
    /**
     * Set from the LSTC_JOBN handshake field and cleared by endSession, as is LSTC_JOBI below.
     */
    public String LSTC_JOBN = "";              // Job Name
    public String LSTC_JOBI = "";              // Job ID
 
    /**
     * These streams come from the plain socket or from the SSL extension, depending on sslOn.
     */
    public InputStream inputstream = null;
    public OutputStream outputstream = null;
    /**
     * Stays null on the SSL path, which is why endSession closes the socket only when sslOn is
     * false.
     */
    public Socket socket;
    /**
     * sendSystemMessage fills this with the whole reply file. doCmdResp uses a local array of the
     * same name and leaves this field alone.
     */
    public byte[] responseArray;
    
    /**
     * Must be set before startSession, because both startSession and endSession choose their path
     * by it.
     */
    public boolean sslOn = false;
    /**
     * Reset to false at each HANDSHAKE and in endSession.
     */
    public boolean enableEmail = false;
    
    /**
     * The first startSession sets this true, and each later call waits one second before
     * reconnecting. endSession does not clear it.
     */
    public boolean priorConnect = false;
    
    /**
     * The plain socket path stores four times the socket's reported receive buffer size, while the
     * SSL path stores the extension's value unchanged.
     */
    public int socketBufferSize;

    // SSL items
    String[] sslCiphers;
    String[] sslProtocols;
    
    public static String delimSpace = " ";      // Parameter delimeter
    /**
     * Defaults to a single space, so buildCommandParm separates parameters with blanks.
     */
    public String parmDelim = delimSpace;        // Parameter delimeter
    
//     All numbers are big endian unless otherwise noted
//     TCP/IP Header:
//       10 char - length of entire message
//       1 char - 'x' - message encoding (EBCDIC or ASCII)
//       3 char - '000' - request count
    
	// =============
	// CONSTRUCTORS:
	// =============

	public ZosSession() 
    {
        // Records the JVM's current heap and maximum heap, to help diagnose memory trouble with
        // large replies.
        logMessage('I', "Constructor:  Heap Size " + Runtime.getRuntime().totalMemory());
        logMessage('I', "Constructor:  Heap Max Size " + Runtime.getRuntime().maxMemory());
    }

	
	// =======
	// METHODS
	// =======
	//
	public int startSession(String hostName, int port)
	{
        // An interrupted sleep only prints its message, and the connect still goes ahead.
        if (priorConnect) {       // wait a moment before connecting again
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                System.out.println (ie.getMessage());
            }
        } else {
            priorConnect = true;
        }
        
        
		// Reset so that the return value reflects only this attempt.
		doCmdResp_rc = 0;

		logMessage('D', "startSession: SSL : " + sslOn);
		
	    if (sslOn)
	    {
	    	// This call is outside the try, so an exception thrown by establishSSL leaves
	    	// startSession without setting 1015.
	    	CorePlugin.getDefault().connectionextension.establishSSL (hostName, port);
            try
            {
                inputstream = CorePlugin.getDefault().connectionextension.getSslInputStream();
                outputstream = CorePlugin.getDefault().connectionextension.getSslOutputStream();
                // Failure to obtain either SSL stream or the buffer size is reported as 1015.
                socketBufferSize = CorePlugin.getDefault().connectionextension.getSslReceiveBufferSize();
                logMessage('D', "startSession: sslSocket created " + hostName + " " + port);
                logMessage('D', "startSession: receive buffer size : " + socketBufferSize);
    	    }
            catch (Exception e)
            {
                logMessage('E', "Method: startSession - Unable to create ssl socket. " + e.getLocalizedMessage());
                doCmdResp_rc = 1015;
    	    }
	    }
	    else 
	    {
    	    try
    	    {
    	        // The Socket constructor resolves the host and connects at once, so an unknown
    	        // host or a refused connection ends in 1007.
    	        socket = new Socket(hostName, port);
    	        inputstream = socket.getInputStream();
    	        outputstream = socket.getOutputStream();
    	        // The OS receive buffer size is multiplied by 4 here but not on the SSL path.
    	        socketBufferSize = socket.getReceiveBufferSize() * 4;
                logMessage('D', "startSession: socket created " + hostName + " " + port);
                logMessage('D', "startSession: receive buffer size : " + socketBufferSize);
    	    }
    	    catch (Exception e)
    	    {
	            logMessage('E', "Method: startSession - Unable to create socket.");
                doCmdResp_rc = 1007;
            }
	    }
		// Returns 0 on success, 1015 after an SSL stream failure or 1007 after a socket failure.
		return doCmdResp_rc;
	}
	
	/**
	 * Sends a session-level command, frames it with the 14-byte text header only, reads the reply,
	 * takes the return and reason codes from fixed character positions, and for HANDSHAKE and
	 * START fills the session fields. Encoding 'E' encodes the command with the codePage
	 * preference, and any other value uses the platform default charset. Returns doCmdResp_rc: 0,
	 * 1006, 1016 or 1017.
	 */
	public int sendSystemMessage(String command, char encoding) 
	{
		doCmdResp_rc = 0;
		// The EBCDIC path copies into this fixed 1024-byte array, so the encoded command,
		// including START credentials once expanded to hex, must fit in 1024 bytes.
		byte[] bCommand = new byte[1024];
		int commandLength = 0;
		
		// A negative result from the extension check ends the call with 1017 before anything is
		// written.
		if (command.startsWith("HANDSHAKE"))
		{
		    // Handshake indicates that we are establishing a new session with z/OS.  Make sure Server extension is enabled
	        int rc = CorePlugin.getDefault().connectionextension.checkServerExtension(monitor);		    
	        if (rc < 0)
	        {
	            logMessage('E', "Method: sendSystemMessage - Error receiving APA Ready message from z/OS.");
	            doCmdResp_rc = 1017;
		        return doCmdResp_rc;
	        }
		}
		
		
		if (encoding == 'E')
		{
    		byte[] tempCommand = null;
    
    		try
    		{
    			// An unknown codePage name makes getBytes throw, and the method returns 1006
    			// without sending.
    			tempCommand = command.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
    		}
    		catch (Exception e)
    		{
	            logMessage('E', "Method: startSession - Command Encoding Error.");
	            doCmdResp_rc = 1006;
	            return doCmdResp_rc;
    		}
    		
    		for (int i = 0; i < tempCommand.length; i++)
    		{
    		  bCommand[i] = tempCommand[i];
    		}
    		commandLength = tempCommand.length;


    		// START carries comma-separated fields with the user id between the second and third
    		// commas and the password after the third. For "START,A,USER1,PW" the commas sit at 5,
    		// 7 and 13, so uidPosition is 8, uidLength is 5, pswdPosition is 14 and pswdLength is
    		// 2.
    		if (command.startsWith("START"))
    		{
    			// Can't EBCDIC the UID and Password, so hide
    			int firstComma = command.indexOf(',');
    			int secondComma = command.indexOf(',', firstComma + 1);
    			int thirdComma = command.indexOf(',', secondComma + 1);
    			
    			int uidPosition = secondComma + 1;
    			int pswdPosition = thirdComma + 1;
    			int uidLength = thirdComma - secondComma - 1;
    			int pswdLength = command.length() - pswdPosition;
    			

    			// hide the UID 
    			String uid = command.substring(uidPosition, uidPosition + uidLength);
    			// hideString turns each credential into code-page bytes mixed with the key, and
    			// byteArrayToHexString then spells those bytes as two characters each.
    			byte[] encUid = hideString(uid);
    			
    			//hide the Password
    			String pswd = command.substring(pswdPosition);
    			byte[] encPwd = hideString(pswd);
			
    			// The hex form doubles the length, so a 5-byte user id becomes 10 characters
    			// written from uidPosition, overrunning the original comma and password bytes.
    			String useridToZos = byteArrayToHexString(encUid);
    			byte[] hexUserid = null;
    			try
    			{
    			    hexUserid = useridToZos.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
    			}
    			catch (Exception e)
    			{
    			    logMessage('E', "Method: startSession - Userid Encoding Error.");
    			    doCmdResp_rc = 1006;
    			}
    			
    			for (int i=0; i < hexUserid.length; i++)
    			{
    			  bCommand[uidPosition + i] = hexUserid[i];
    			}

    			// replace the comma
                bCommand[uidPosition + uidLength*2] = 0x6B;
                int newPosition = uidPosition + uidLength*2 + 1;
                
    			String passwdToZos = byteArrayToHexString(encPwd);
    			byte[] hexPassword = null;
    			try
    			{
    			    hexPassword = passwdToZos.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
    			}
                catch (Exception e)
                {
                    logMessage('E', "Method: startSession - Password Encoding Error.");
                    doCmdResp_rc = 1006;
                }
                
    			// In the example the 4 hex password characters fill positions 19 to 22.
    			for (int i=0; i < hexPassword.length; i++)
    			{
    			  bCommand[newPosition + i] = hexPassword[i];
    			}
    			
    			// Each credential's length is counted once more because of the hex doubling. The
    			// example gives 16 + 2 + 5 = 23 bytes, which ends exactly at position 22. This
    			// assumes one byte per character in the code page.
    			commandLength = command.length() + pswdLength + uidLength;
    		}
		}
		else 
		{
		    // ASCII
		    bCommand = command.getBytes();
		    // Counts characters rather than encoded bytes, so the copy below assumes a single-byte
		    // default charset.
		    commandLength = command.length();
		}
		
		
		// Header plus command plus one trailing zero byte: 23 + 14 + 1 = 38 in the START example.
		int messageLength = commandLength + tcpipHeaderOffset + 1;
		byte[] bSystemMessage = new byte[messageLength];
		
		for (int i = 0; i < messageLength; i++)
			{bSystemMessage[i] = 0;}
		
		// Add the TCP/IP Header
		String sBNETHeaderLength = String.format("%010d", messageLength);
		String sBNETHeader = sBNETHeaderLength + encoding + "000";
		
		byte[] tempHeader = sBNETHeader.getBytes();
		int startPosition = 0;
		for (int i = 0; i < tempHeader.length; i++)
			{bSystemMessage[i] = tempHeader[i]; startPosition=i;}
		
		// Now add the actual message
		for (int i = 0; i < commandLength; i++)
			{bSystemMessage[i+startPosition+1] = bCommand[i];}
		

		int numBytesRead = 0;
		// The write result is not checked here, so a failed write shows up only through the read
		// that follows.
		CorePlugin.getDefault().connectionextension.zosWrite(bSystemMessage, monitor);
		
		
        try {
            // The first blank-delimited token names both the read and the reply file, so
            // "HANDSHAKE VER" uses "HANDSHAKE".
            String[] commandArray = command.split(" ");
            String fname = commandArray[0];
            numBytesRead = CorePlugin.getDefault().connectionextension.zosRead(fname, monitor);
            

            try {
                // Exceptions while loading the reply file are swallowed here, so the copy below
                // relies on responseArray holding at least numBytesRead bytes.
                String fullFName = queueFile(fname);
                File responseFile = new File(fullFName);
                responseArray = new byte[(int) responseFile.length()];
                DataInputStream dis = new DataInputStream(new FileInputStream(responseFile));
                dis.readFully(responseArray);
                dis.close();
            } catch (Exception e) {
            }

            logMessage('D', "sendSystemMessage: Bytes Received " + numBytesRead);

            // A read of zero or fewer bytes counts as a failure and returns 1006, while a
            // SocketException returns 1016 instead.
            if (numBytesRead <= 0) {
                throw new Exception();
            }
        } catch (SocketException se) {
            logMessage('E', "Method: startSession - Error receiving message from z/OS.");
            doCmdResp_rc = 1016;
            return doCmdResp_rc;
        } catch (Exception e) {
            logMessage('E', "Method: startSession - Error receiving message from z/OS.");
            doCmdResp_rc = 1006;
            return doCmdResp_rc;
        }

		
		// Put the response into string format
		byte[] tempBytes = new byte[numBytesRead];
		// Each x'FA' byte becomes '|' so that the payload boundaries can be found with
		// indexOf('|') below.
		for (int i = 0; i < numBytesRead; i++){
		    tempBytes[i] = responseArray[i];
			if (tempBytes[i] == (byte) 0xfa){
			    tempBytes[i] = 0x7c;  // use | as delimiter instead
			}
		}
		
		String sBNETResponse = null;
		try{
			sBNETResponse = new String(tempBytes, "UTF-8");
		} catch (Exception usex){}
		

		// Skips the 14-character header and 9 more characters, so responseStart is 23. The return
		// code is characters 23 to 26 and the reason is 28 to 31, with character 27 skipped.
		// parseInt throws if those characters are not digits.
		int responseStart = tcpipHeaderOffset + 9;
		
		// Get the return code
		String command_rc = sBNETResponse.substring(responseStart,responseStart+4);
		String command_rsn = sBNETResponse.substring(responseStart+5,responseStart+4+5);

		Integer iCommand_rc = Integer.parseInt(command_rc);
		Integer iCommand_rsn = Integer.parseInt(command_rsn);



		if (command.toUpperCase().startsWith("HANDSHAKE"))
		{
		    // Most of the Handshake reply is in BNET payload
		    //==============================================
		    enableEmail = false;  //reset for each HANDSHAKE
			// The payload lies between the first two bars. Searching from startOfPayload + 1 skips
			// a bar placed right after the first one.
			int startOfPayload = sBNETResponse.indexOf('|') + 1;
			int endOfPayload = sBNETResponse.indexOf('|', startOfPayload + 1);
			String sPayload = sBNETResponse.substring(startOfPayload,endOfPayload).trim();

			if (iCommand_rc <= 4)
			{
				// Split payload into fields and put into token array
				String [] payloadParms = sPayload.split("\\s+");

				for (int i=0; i< payloadParms.length; i++) 
				{
	                logMessage('D', "sendSystemMessage:  Payload parameter " + i + " " + payloadParms[i]);
				    String payloadParm[] = payloadParms[i].split("=");
					if (payloadParm[0].equalsIgnoreCase("VER")) {zosVersion = payloadParm[1];}
                    
					else if (payloadParm[0].equalsIgnoreCase("COMPATGUI")) {COMPATGUI = payloadParm[1];}
                    
                    else if (payloadParm[0].equalsIgnoreCase("DLGUI")) {DLGUI = payloadParm[1];}
                    
					else if (payloadParm[0].equalsIgnoreCase("KCON"))	
					{
					    try
					    {
	                        int kcon = new Integer(payloadParm[1]);
	                        keepAliveSecs = kcon;
	                        // KCON=0 turns into 86400 seconds, while a value that fails to parse
	                        // leaves the previous keepAliveSecs and sets 1006.
	                        if (keepAliveSecs == 0) 
	                            {keepAliveSecs = 86400;}
					    }
					    catch (Exception e)     {logMessage('E', "Method: startSession - Error parsing handshake (kcon) from z/OS.");
					        doCmdResp_rc = 1006;}
						if (keepAliveSecs > 0)
	                        logMessage('D', "sendSystemMessage:  Keep Alive every " + keepAliveSecs + " seconds");
					}
                    
                    else if (payloadParm[0].equalsIgnoreCase("MAXOPENOBS"))  
                    {
                        try
                        {
                            int maxOpenObs = new Integer(payloadParm[1]);
                            // This throttles the number of streams
                            maxCookies = maxOpenObs;
                        }
                        catch (Exception e)     {logMessage('E', "Method: startSession - Error parsing handshake (maxOpenObs) from z/OS.");
                            doCmdResp_rc = 1006;}
                    }
                    
		            else if (payloadParm[0].equalsIgnoreCase("LSTC_VERSION"))  {LSTC_VERSION =  payloadParm[1];}
		            
		            else if (payloadParm[0].equalsIgnoreCase("LSTC_PAPAR"))  {LSTC_PAPAR =  payloadParm[1];}
		            
		            else if (payloadParm[0].equalsIgnoreCase("LSTC_MAPAR"))  {LSTC_MAPAR =  payloadParm[1];}
		            
		            else if (payloadParm[0].equalsIgnoreCase("LSTC_4APAR"))  {LSTC_4APAR =  payloadParm[1];}

                    else if (payloadParm[0].equalsIgnoreCase("LSTC_JOBN"))  {LSTC_JOBN =  payloadParm[1];}

                    else if (payloadParm[0].equalsIgnoreCase("LSTC_JOBI"))  {LSTC_JOBI =  payloadParm[1];}

                    // Runs after every token, so LSTC_APAR is rebuilt from the APAR fields seen so
                    // far, and the final value is the same as one call after the loop.
                    formatAparList();


				} // end of for loop for parsing
			}
			else
			{
			    // A return code above 4 means the handshake was refused, so the server's code
			    // becomes returnCode and the payload text becomes reason.
			    doCmdResp_rc = 1006;  // it actually is not a handshake return code...
                returnCode = iCommand_rc;
                reason = sPayload;
                
                logMessage('D', "sendSystemMessage:  Analyze Handshake Payload: " + sPayload); 
			}   // end if command return code less than or equal to 4 
	        
		}  // end if command is HANDSHAKE
		
		
		
		
		if (command.toUpperCase().startsWith("START")) {
        	String saf_rc = null;
        	String racf_rc = null;
            // Process return codes for authentication errors
	        if (iCommand_rc > 0) {
                if (iCommand_rsn == 28) {
                    int startOfPayload = sBNETResponse.indexOf('|') + 1;
                    int endOfPayload = sBNETResponse.indexOf('|', startOfPayload + 1);
                    String sPayload = sBNETResponse.substring(startOfPayload,endOfPayload).trim();
                    String[] payloadResponse = sPayload.split(",");
                    if (payloadResponse.length > 2) {
    					for (int i=0; i< payloadResponse.length; i++) 
    					{
    					    System.out.println(payloadResponse[i]);
    					}
        	            // Each payload field carries a six-character label before its value, so
        	            // substring(6) keeps only the value. The SAF code also selects the "saf"
        	            // message key.
        	            saf_rc = payloadResponse[0].substring(6);
        	            racf_rc = payloadResponse[1].substring(6);
        	            payloadResponse[2].substring(6);


                        returnCode = new Integer(saf_rc);
                        reasonCode = 0;
                        reason = utilities.getErrorMessage("saf"+saf_rc, racf_rc);
        	            logMessage('E', "sendSystemMessage:  " + reason + "     " + "SAF RC: " + saf_rc + " RACF RC: " + racf_rc);
                        doCmdResp_rc = 1006;
                    }
                    else {
                        
                        // With fewer than three fields the message key comes from the two-digit
                        // return code, so rc 8 looks up "08".
                        returnCode = iCommand_rc;
                        reasonCode = 0;
                        reason = utilities.getErrorMessage("start", String.format("%02d", iCommand_rc));
                        logMessage('E', "sendSystemMessage:  " + reason + " RACF RC: " + racf_rc);
                        doCmdResp_rc = 1006;
                    }
                    
	            }
	            else {
	                
	                returnCode = iCommand_rc;
	                reasonCode = iCommand_rsn;
                    // Other reasons pick the message by the two-digit reason code, for example rsn
                    // 4 gives "04".
                    reason = utilities.getErrorMessage("start", String.format("%02d", iCommand_rsn));
	                logMessage('E', "sendSystemMessage: start rc: " + iCommand_rc + " rsn: " + iCommand_rsn + " " + reason);
                    doCmdResp_rc = 1006;
	            }
	        }
	        else {
	            logMessage('D', "sendSystemMessage:  Received: " + numBytesRead);
	        }
	
		}
	  
		return doCmdResp_rc;
	}
	
    /**
     * Sends a command and returns the bytes of its reply file. Only apasource "remote" writes and
     * reads over the connection; any other value just returns the file that is already stored for
     * that command name. The file is read even after a network failure, so callers check
     * getDoCmdRespRc. A missing file gives an empty array, because File.length() returns 0 before
     * the open fails.
     */
    public byte[] doCmdResp(String command, String apasource)
    {
        doCmdResp_rc = 0;
        returnCode = 0;
        byte[] responseArray;
        responseArray = null;
        
        int writeRC = 0;
        int numBytesWritten = 0;
        
        logMessage('D', "In " + apasource + " Mode");
        
        String[] commandArray = command.split(" ");
        String fname = commandArray[0];
        // queueFile also creates the reply folder and records the signon time, so it runs before
        // the mode check.
        String fullFName = queueFile(fname);
        
        
        // Write the command to the socket.
        // A negative write result or a read count of zero or less is treated as a lost connection.


        if (apasource.equalsIgnoreCase("remote"))
        {
            try
            {
                // The character count is passed as the payload length, and buildMessage corrects
                // it for multi-byte encodings.
                byte[] buf = buildMessage(command, command.length());
                numBytesWritten = buf.length;
                writeRC = CorePlugin.getDefault().connectionextension.zosWrite(buf, monitor);
                logMessage('D', "doCmdResp: Bytes Sent " + numBytesWritten);
            }
            catch (Exception e)
            {
                // writeRC stays 0 after an exception, so the read below is still attempted.
                doCmdResp_rc = 1000;
                returnCode = doCmdResp_rc;
                doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "core_msg_");
                logMessage('E', "doCmdResp: Connection may have been closed, return code: " + doCmdResp_rc );
            }


            // Check return for a valid socket  
            // 0 is good, -1 is bad
            if (writeRC < 0)
            {
                doCmdResp_rc = 1000;
                returnCode = doCmdResp_rc;
                doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "core_msg_");
                logMessage('E', "doCmdResp: Connection may have been closed, return code: " + doCmdResp_rc );
                try
                {
                    throw new IOException();
                }
                catch (IOException e)
                {
                }
            }


            // A non-negative write result is taken as a live connection.
            if (writeRC >= 0)
            {
                //  Read the response
                //===================================
                int numBytesRead = 0;
        
                try
                {
                    numBytesRead = CorePlugin.getDefault().connectionextension.zosRead(fname, monitor);
                    logMessage('D', "doCmdResp: Bytes Received " + numBytesRead);
                    // Zero bytes counts as a lost connection as well as a negative count, which
                    // leads to code 1000.
                    if (numBytesRead <= 0)
                    {
                        throw new IOException();
                    }
                }
                catch (Exception e)
                {
                    // Connection error
                    doCmdResp_rc = 1000;
                    returnCode = doCmdResp_rc;
                    doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "core_msg_");
                    logMessage('E', "doCmdResp: Connection may have been closed, return code: " + doCmdResp_rc);
                }
                
            }  // end if valid socket
        }

        try{
            File responseFile = new File(fullFName);
            responseArray = new byte[(int) responseFile.length()];
            DataInputStream responseStream = new DataInputStream(new FileInputStream(responseFile));
            responseStream.readFully(responseArray);
            responseStream.close();
        } catch (Exception e){}
        
        return responseArray;
        
    }


    /**
     * Sends GETOBSREPORTS, then repeats an exchange while the reply descriptor is 8: the status
     * text is read, any cookie is recorded, "OK" is sent and the next reply is read. Any other
     * descriptor, a read of zero bytes or an error ends the loop. At the end the descriptor is
     * saved in reportDescriptor for checkResponse, descriptor 13 causes the host log to be parsed,
     * and rptCookie is set.
     */
    public void runGetObsReports(String command)
    {
        doCmdResp_rc = 0;
        String tempCookie = "";
        int writeRC = 0;
        
        // Write the GETOBSREPORTS command to the socket
        byte[] buf = buildMessage(command, command.length());
        int length = buf.length;
        writeRC = CorePlugin.getDefault().connectionextension.zosWrite(buf, monitor);

        
        // Check return for a valid socket  
        // 0 is good, -1 is bad
        if (writeRC < 0)
        {
            // A write failure returns at once with 1001 and leaves rptCookie unchanged.
            doCmdResp_rc = 1001;
            returnCode = doCmdResp_rc;
            doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "core_msg_");
            logMessage('E', "runGetObsReports: Write Error.  Connection may have been closed, return code: " + doCmdResp_rc );
            try
            {
                throw new IOException();
            }
            catch (IOException e)
            {
                return;
            }
        }
            

        
        //Start or continue the staged get observation processing
        try
        {
            //  Read the response
            //===================================
            int numBytesRead = 0;
            numBytesRead = CorePlugin.getDefault().connectionextension.zosRead("GETOBSREPORTS", monitor);

            logMessage('D', "runGetObsReports: Bytes Received " + numBytesRead);
            // Unlike doCmdResp, a read of zero bytes is accepted here; only a negative count is an
            // error.
            if (numBytesRead < 0)
            {
                throw new Exception("runGetObsReport read error.");
            }

            int byteCounter = numBytesRead;
            // The descriptor sits at byte 24, the same spot where buildMessage writes its own
            // descriptor.
            int messageType = headerBuffer.getShort(tcpipHeaderOffset + 10);
            String zosReply = null;
            
            // Now start the sub-command loop
            while (messageType == 8)
            {
                // must process the payload for a cookie response
                zosReply = parseNullTerminatedString();
                // substring(0, 6) needs a reply of at least six characters. A STATUS reply whose
                // second comma field exists supplies the cookie.
                if (zosReply.substring(0,6).equals("STATUS"))
                {
                    String[] statusSplit = zosReply.split(",");
                    if (statusSplit.length > 1)
                    {
                        tempCookie = statusSplit[1];
                    }
                }
                
                // Send subcommand to rerun
                String subCommand = null;
                // Every descriptor 8 reply is answered with "OK" to ask the host for the next
                // step.
                subCommand = "OK";
                byte[] buff = buildMessage(subCommand, subCommand.length());
                int length1 = buff.length;
                writeRC = CorePlugin.getDefault().connectionextension.zosWrite(buff, monitor);
                
                // raise error
                if (writeRC < 0)
                {
                    throw new IOException("runGetObsReport write error.");
                }
                    
                // clear only resets position and limit, so the old bytes stay readable until the
                // next read overwrites them.
                headerBuffer.clear();

                
                // do our rerun or error check
                try
                {
                    numBytesRead = CorePlugin.getDefault().connectionextension.zosRead("GETOBSREPORTS", monitor);

                    logMessage('D', "runGetObsReports: Wait Loop1 Bytes Received " + numBytesRead);
                    if (numBytesRead > 0)
                    {
                        // A positive read refreshes the descriptor and continues, so the loop runs
                        // for as long as the host keeps sending descriptor 8.
                        messageType = headerBuffer.getShort(tcpipHeaderOffset + 10);
                        continue;
                    }
                    else
                    {
                        // When doCmdResp_rc is -99, a read with no bytes ends the loop without an
                        // error, and the code stays -99 for checkResponse.
                        if (doCmdResp_rc != (int) -99)
                        {
                            throw new IOException("runGetObsReport read error.");
                        }
                    }
                }
                catch (Exception e)
                {
                    // Connection error
                    System.out.println("Connection Error : " + e.toString());
                    doCmdResp_rc = 1001;
                }
                // Reached only after a read of zero bytes or an error, so the loop never ends by
                // its condition right after a successful read.
                break;
            }
            logMessage('D', "runGetObsReports: byteCounter: " + byteCounter);
            logMessage('D', "runGetObsReports: Done " + headerBuffer.position());
        } catch (Exception e)
        {
            // Covers a parse or read failure before or outside the loop, including a non-numeric
            // byte count in the status text.
            doCmdResp_rc = 1001;
            doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "core_msg_");
            String logstr = "runGetObsReports: Return Code " + doCmdResp_rc + ", Catch error. " + e;
            CorePlugin.getDefault().log.error (logstr);
        }

        
        // See if a VICPRINT log stream has been appended to the error response
        // Check descriptor for 000d error, if error parse for report string
        reportDescriptor = 0;
        try
        {
            // Read from whatever reply the buffer holds last. Descriptor 13 carries a host log
            // that parsePVMLLog extracts.
            reportDescriptor = headerBuffer.getShort(tcpipHeaderOffset + 10);
            if (reportDescriptor == 13)
            {
                parsePVMLLog();
            }
        }
        catch (Exception ex)
        {
            String logstr = "runGetObsReports: Exception extracting error descriptor. " + ex;
            System.out.println("ZosSession - " + logstr);
            CorePlugin.getDefault().log.error(logstr);
        }
        
        // Assigned even after errors, so the cookie is "" unless a STATUS reply with a second
        // field arrived.
        rptCookie = tempCookie;
        return;
        
    }


    // Positions on the null-terminated string into the buffer and puts it into variable.
    private String parseNullTerminatedString()
    {
        int offset = tcpipHeaderOffset + bnetHeaderOffset;
        String messageValue = null;
        messageValue = byteBufToString(offset, 26);
        logMessage('D', "parseNullTerminatedString: messageValue: " + messageValue);
        String[] statusSplit = messageValue.split(",");
        String bytesmsg = statusSplit[0].substring(7, statusSplit[0].length()).trim();
        logMessage('D', "parseNullTerminatedString: bytesmsg: " + bytesmsg);
        // new Float throws on non-numeric text, and runGetObsReports turns that into 1001.
        float fbytesmsg = new Float(bytesmsg);
        if (monitor != null) monitor.subTask(Messages.getString("ZosSession.Job.SubTask.Step1of3") + decfmt.format(fbytesmsg) + Messages.getString("ZosSession.Job.SubTask.BytesFormatted")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return messageValue;
    }

	
	/**
	 * Resets handshake and server details and closes the connection. The socket, the streams and
	 * priorConnect keep their values, so the next startSession still waits one second.
	 */
	public void endSession()
	{
        enableEmail = false;
        
	    CommonServerName = "";
	    CommonServerVersion = "";
	    CommonServerRelease = "";
	    CommonServerPort = "";
        LSTC_VERSION = "";
        LSTC_APAR = "";
        LSTC_PAPAR = "";
        LSTC_MAPAR = "";
        LSTC_4APAR  = "";
        LSTC_JOBN  = "";
        LSTC_JOBI  = "";
	    

	    try
	    {
            if (sslOn)
            {
                CorePlugin.getDefault().connectionextension.closeSslSocket();
            }
            else
            {
                // On the plain path a null socket, left by a failed connect, is skipped. Close
                // errors are only logged.
                if (socket != null)
                {
                    socket.close();
                    logMessage('D', "endSession: socket closed");
                }
            }
	    }
	    catch (Exception e)
	    {
	        logMessage('E', "endSession: Exception error. " + e);
	    }
	   
    }
	
	/**
	 * Frames a payload as: ten length digits, 'B', "000", "CAZ ", then binary fields up to byte
	 * 32, then the payload from byte 33. The caller's length goes into the 4-byte field at 27
	 * after correction for multi-byte characters. For a payload "PING something", which matches no
	 * keyword, bytes 33 to 46 hold it, the position ends at 47, and the message is 48 bytes whose
	 * last byte is zero.
	 */
	public byte[] buildMessage (String sPayload, int iPayloadLen)
	{
		// Leaves 1024 bytes of room, which is more than the 33-byte header and the delimiter bytes
		// written after the payload need.
		int iHdrBuffSize = sPayload.getBytes().length + 1024; // allow 1024 for header
		byte[] bHdrBuf = new byte[iHdrBuffSize];
		ByteBuffer bbHdrBuf = ByteBuffer.wrap(bHdrBuf);

		String sHLQ = "CAZ ";
		byte[] bHLQ = sHLQ.getBytes();
		
		boolean bExecstccmd = false;
        boolean bValidate = false;
		// Keywords are checked only for payloads longer than 13 characters, so short commands such
		// as "OK" are sent unchanged.
		if (sPayload.length() > 13)
		{
            if (sPayload.startsWith("EXECSTCCMD"))
            {
                bExecstccmd = true;
            }    
            // will use pipe (vertical bar) for delimiters
            else if (sPayload.substring(0,8).equals("VALIDATE"))
            {
                bValidate = true;
            }
            else if (sPayload.startsWith("UPDSPMLIST"))
            {
                bValidate = true;
            }    
            else if (sPayload.startsWith("IMPORT"))
            {
                bValidate = true;                    
             }    
            else if (sPayload.startsWith("GETOBSREPORTS"))
            {
                    bValidate = true;
                    // GETOBSREPORTS declares 2 more bytes than its text in the payload length
                    // field.
                    iPayloadLen = iPayloadLen + 2;    
            }    
		}        
		
		bbHdrBuf.clear();
		// Relative put moves the position to 18, and the absolute puts that follow leave it there
		// until it is moved to 33.
		bbHdrBuf.position(14);
		bbHdrBuf.put (bHLQ, 0, sHLQ.length());
		bbHdrBuf.putShort(18, (short) 1);      // BNET Version - 2 bytes
		bbHdrBuf.put(20, (byte)0x00); // FILSEQ  - 1 byte
		bbHdrBuf.put(21, (byte)0x00); // FID     - 1 byte
		bbHdrBuf.put(22, (byte)0x02); // DEVID   - 1 byte
		bbHdrBuf.put(23, (byte)0x01);
		bbHdrBuf.putShort(24, (short) 2); // Descriptor - 2 bytes
		bbHdrBuf.put(26, (byte)0x00); // Recover code - 1 byte
		bbHdrBuf.putInt(27, iPayloadLen);      // Payload length - 4 bytes
		bbHdrBuf.put(31, (byte)0x00);
		bbHdrBuf.put(32, (byte)0x13); // Hex 13
		bbHdrBuf.position(tcpipHeaderOffset + bnetHeaderOffset);
		
		if (!bExecstccmd)
		{
			byte[] bCmd = sPayload.getBytes();
		    bbHdrBuf.put (bCmd, 0, bCmd.length);
		    // Adds the difference between encoded bytes and characters. With 20 characters
		    // encoding to 22 bytes, the field becomes iPayloadLen + 2.
		    bbHdrBuf.putInt(27, iPayloadLen + bCmd.length - sPayload.length());
		    
            if (bValidate)
            {
                // Replace the first two vertical bars with x'FD' delimiters
                int pipePos1 = sPayload.indexOf("|");
                int pipePos2 = sPayload.indexOf("|",pipePos1 + 1);
                pipePos1 = sPayload.substring(0, pipePos1 + 1).getBytes().length - 1;
                pipePos2 = sPayload.substring(0, pipePos2 + 1).getBytes().length - 1;
                bbHdrBuf.position(tcpipHeaderOffset + bnetHeaderOffset + pipePos1);
                bbHdrBuf.put((byte) 0xFD);     // hex FD is -3
                bbHdrBuf.position(tcpipHeaderOffset + bnetHeaderOffset + pipePos2);
                bbHdrBuf.put((byte) 0xFD);
            }    
            
		    
		}
		// Exec Stc Cmd: the payload is trimmed and its parameter delimiters are written as x'FD'
		else
		{
		    // The payload is trimmed, and sCmd1 + sCmd2 gives back the trimmed text unchanged. The
		    // blank after the second word becomes x'FD', and a second x'FD' goes one byte past the
		    // payload. For "EXECSTCCMD STC1 DISPLAY" pos1 is 15 and pos2 is 23, so x'FD' lands at
		    // 48 and 56, and the message is 58 bytes.
		    String sPayload1 = sPayload.trim();
		    int posBlank = sPayload1.indexOf(" ");
		    String sCmd1 = sPayload1.substring(0,posBlank+1);
		    String sCmd2 = sPayload1.substring(posBlank+1);
		    String newPayload = sCmd1 + sCmd2;

            int posA = newPayload.indexOf(" ") + 1;
            int pos1 = newPayload.indexOf(" ",posA +1);
            int pos2 = newPayload.length();
            System.out.println(pos1 + " ... "+pos2 + " ... "+newPayload);
            
            
            byte[] bCmd = newPayload.getBytes();
            bbHdrBuf.put (bCmd, 0, bCmd.length);
            // The trailing x'FD' is not counted in the payload length field.
            bbHdrBuf.putInt(27, iPayloadLen + bCmd.length - newPayload.length());
            pos1 = newPayload.substring(0, pos1 + 1).getBytes().length - 1;
            pos2 = bCmd.length;
            
            bbHdrBuf.position(tcpipHeaderOffset + bnetHeaderOffset + pos1);
            bbHdrBuf.put((byte) 0xFD);     // hex FD is -3
            bbHdrBuf.position(tcpipHeaderOffset + bnetHeaderOffset + pos2);
            bbHdrBuf.put((byte) 0xFD);
		    
		}
		
		
		// Counts one byte past the last one written, using the position left by the final put. In
		// the first example the position is 47, so the length is 48, and "0000000048B000" is
		// written at the front.
		Integer messageLength = bbHdrBuf.position() + 1;
		String sMessageLength = String.format("%010d", messageLength);
		String sVicHeader = sMessageLength + "B" + "000";

		byte[] bVicHeader = sVicHeader.getBytes();	
		// The text header goes last because its digits depend on the final position. It overwrites
		// bytes 0 to 13 only.
		bbHdrBuf.position(0);
        bbHdrBuf.put (bVicHeader, 0, sVicHeader.length());

        int retBufSize = messageLength.intValue();
		byte[] bRetBuf = new byte[retBufSize];
		// Returns just the framed bytes, not the whole working buffer.
		for (int i = 0; i < retBufSize; i++) 
			{bRetBuf [i] = bHdrBuf[i];}
		
		return bRetBuf;
	}

		
	/**
	 * Copies bytes with absolute gets, so the buffer position is untouched, turns x'FA' into '|',
	 * decodes with the platform charset and trims. trim removes leading and trailing characters up
	 * to and including space, including zero padding.
	 */
	public String byteBufToString(int offset, int length)
	{
	    byte[] ba = new byte[length];
	    for (int j = 0; j < length; j++)
	    {
	        ba[j] = headerBuffer.get(offset+j);
            if (ba[j] == (byte) 0xfa)  // x'FA' stands for the vertical bar
                {ba[j] = 0x7c;}
	    }
	    String sValue = new String(ba).trim();
	    return sValue;
	}
	
	
	private void parsePVMLLog()
	{
	
        String zosPrint_log = null;
        String logstr = "Start of Parse zosPrint LOG";
	    System.out.println(logstr);
	    CorePlugin.getDefault().log.error (logstr);
       
	    int offset = tcpipHeaderOffset + bnetHeaderOffset;
	    
	    // Just pull off the payload length
        int payloadLength = headerBuffer.getInt(tcpipHeaderOffset+13);  
        //allocate a byte array for the payload for converting to a string
        byte[] ba = new byte[payloadLength];
        String errorCodePage = "CP1047";
        for (int j = 0; j < payloadLength; j++)
        {
            ba[j] = headerBuffer.get((offset+j));
        }
        // convert the EBCDIC payload into a string.
        try
        {
            // Takes the last "CAZ" plus four digits message and cuts it at the next carriage
            // return. A match at index 0 is treated as no match because of the > 0 test. Without a
            // carriage return, substring throws, is caught and printed, and zosErrorMessage keeps
            // its earlier value.
            zosPrint_log = new String(ba,errorCodePage);
            // extract the last zOS error message
            String hlqRegex = "CAZ\\d\\d\\d\\d";
            Pattern hlqPattern = Pattern.compile(hlqRegex);
            Matcher matcher = hlqPattern.matcher(zosPrint_log);
            int lastMessageLocation = 0;
            while (matcher.find())
            {
                lastMessageLocation = matcher.start();
            }
            if (lastMessageLocation > 0)
            {
                int newLinePosition = zosPrint_log.indexOf("\r",lastMessageLocation);
                zosErrorMessage = zosPrint_log.substring(lastMessageLocation,newLinePosition);
            } 
            else
            {
                zosErrorMessage = "";
            }
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        System.out.print (zosPrint_log);
        CorePlugin.getDefault().log.error (zosPrint_log);

        logstr = "End of Parse zosPrint LOG";
        System.out.println(logstr);
        CorePlugin.getDefault().log.error (logstr);
        	    
	}


	
	
	/**
	 * Sets returnCode, reasonCode and reason from the last operation. A nonzero doCmdResp_rc wins
	 * over everything else. Otherwise descriptor 3 is parsed as a structured error, descriptor 13
	 * becomes return code 13 with reason 132, and any other descriptor leaves all three cleared.
	 */
	public void checkResponse()  
	{
		returnCode = 0;
		reasonCode = 0;
        reason = "";
		
		// Check descriptor for 000d error or a structured response.
		short sDescriptor = 0;
		try
		{
			sDescriptor = headerBuffer.getShort(tcpipHeaderOffset + 10);
			if (reportDescriptor != 0)
			{
			    // Consumes the one-shot override, so calling getDescriptor first would leave this
			    // method with the raw buffer value.
			    sDescriptor = reportDescriptor;
			    reportDescriptor = 0;
			}
		}
		catch (Exception ex)
		{
		    String logstr = "checkResponse: Exception extracting error descriptor. " + ex;
	        System.out.println("ZosSession - " + logstr);
	        CorePlugin.getDefault().log.error (logstr);
		}
		
		if (doCmdResp_rc != 0){
		    returnCode = doCmdResp_rc;
		    // These two codes keep reason as "" and only release the monitor.
		    if (returnCode == (int) -98 || returnCode == (int) -99)
		    {
		        // cleanup skipped as this return code is valid
		        monitor = null;
		    }
		    else
		    {
    		    if (returnCode >= 1000)
    		        {reason = utilities.getErrorMessage(doCmdResp_rc, "core_msg_");}
    		    else
    		        {reason = utilities.getErrorMessage(doCmdResp_rc, "core_rsn_");}   		        
		    }
	        String logstr = "checkResponse: Return Code : " + returnCode + " Reason: " + reason;
	        System.out.println("ZosSession - " + logstr);
	        CorePlugin.getDefault().log.error (logstr);
		} else if (sDescriptor == 0x0003)
		{
			parseStructuredErrorResponse();
		} else if (sDescriptor == 0x000D)
		{
			int retCode = 13;
			int rsnCode = 132;
			String messageValue = utilities.getErrorMessage(rsnCode, "core_rsn_");
			returnCode = retCode;
			reasonCode = rsnCode;
			// Prefers the host's own message taken from the log by parsePVMLLog over the message
			// for reason 132, but the log line always shows the latter.
			if (zosErrorMessage == null || zosErrorMessage.length() == 0) {reason = messageValue;}
			else {reason = zosErrorMessage;}
			String logstr = "checkResponse: Return Code : " + retCode + "  Reason Code: " + rsnCode + " Reason: " + messageValue;
		    System.out.println("ZosSession - " + logstr);
	        CorePlugin.getDefault().log.error (logstr);
		}
		
		return;
	}
	
	
	
	/**
	 * Reads the structured reply from the payload start at 33: one byte is skipped, then the
	 * return code (bytes 34 to 37), the reason (38 to 41), the message length (42 to 43) and a
	 * one-byte message offset (44) counted from the payload start. An offset of 12 points the text
	 * at byte 45.
	 */
	public void parseStructuredErrorResponse()
	{
		int offset = tcpipHeaderOffset + bnetHeaderOffset;
		String messageValue = null;
		
		headerBuffer.get(offset);
		int retCode = headerBuffer.getInt(offset+1);
		int rsnCode = headerBuffer.getInt(offset+5);
		short msgLen = headerBuffer.getShort(offset+9);
		
		if (msgLen > 0)
		{ 
	      // look for a structured message
			int iMsgOffset = new Integer(headerBuffer.get(offset+11));
			int serMsgoffset = offset + iMsgOffset;
			byte[] ba = new byte[msgLen];
			for (int j = 0; j < msgLen; j++)
			{
				ba[j] = headerBuffer.get(serMsgoffset+j);   
				// x'00' separators become line feeds, so multi-part host messages show on separate
				// lines.
				if (ba[j] == (byte) 0x00)  // NUL separators become line feeds
					{ba[j] = 0x0A;}
			}
			//Convert it to a string and append it to the message from the message rc
			String messageText = new String(ba);
			// Text of 8 characters or fewer is dropped, leaving only the reason code's own
			// message.
			if (messageText.length() <= 8){messageText = "";}
			messageValue = utilities.getErrorMessage(rsnCode, "core_rsn_");
			returnCode = retCode;
			reasonCode = rsnCode;
	        // The looked-up message comes first, then a blank line, then the host text.
	        reason = messageValue + ".\n\n" + messageText;
	        if (returnCode != 0 || reasonCode != 0)
	        {
	            // Only trace nz return codes
	            String logstr = "parseStructuredErrorResponse: Return Code : " + retCode + "  Reason Code: " + rsnCode + " Reason: " + messageValue;
                System.out.println("ZosSession - " + logstr);
                CorePlugin.getDefault().log.error (logstr);
	        }
	        else
	        {
	            // Suppress some logging for a valid condition
	            return;
	        }
		}
		else
		{
			// No structured message: use the core_rsn_ message for the reason code
                    messageValue = utilities.getErrorMessage(rsnCode, "core_rsn_").trim();
                returnCode = retCode;
                reasonCode = rsnCode;
                reason = messageValue;
                if (returnCode != 0 || reasonCode != 0)
                {
                    // Only trace nz return codes
                    String logstr = "parseStructuredErrorResponse: (2) Return Code : " + retCode + "  Reason Code: " + rsnCode + " Reason: " + messageValue;
                    System.out.println("ZosSession - " + logstr);
                    CorePlugin.getDefault().log.error (logstr);
                }
		}
		return;
	}
	
	public String parsePositiveAck()
	{
		int offset = tcpipHeaderOffset + bnetHeaderOffset;
		stcIs = null;
		
		// The first ten header digits give the whole message length. For "0000000050" the
		// acknowledgement is 50 - 33 = 17 bytes starting at byte 33, and trimming drops the
		// trailing zero byte.
		int ackLength = Integer.parseInt(byteBufToString(0,10));
		int ackMsgLength = ackLength-offset;  // should subtract the "left" position out
		stcIs = (byteBufToString(offset, ackMsgLength));
		stcIs = stcIs.trim();
		String logstr = "parsePositiveAck: Connecting to " + stcIs;
        System.out.println("ZosSession - " + logstr);
        CorePlugin.getDefault().log.debug (logstr);
		return stcIs;
	}

	//  Gets called after processing the authentication response. 
	public int getReturnCode()
	{ 
		return returnCode;  
	}
	
	//  Gets called after processing the authentication response. 
	public int getReasonCode()
	{
		return reasonCode;
	}
	
	//  Gets called after processing the authentication response.
	public String getReason()
	{ 
		return reason;  
	}

	//  Gets called after processing the authentication response.
	public String getStc()
	{ 
		return stcIs;  
	}

	//  Gets called after processing the doCommResp request 
	public Integer getDoCmdRespRc()
	{ 
		return doCmdResp_rc;  
	}

	//  Gets called after processing the doCommResp request
	public String getDoCmdRespErrmsg()
	{ 
		return doCmdResp_errmsg;  
	}
	
	//  Set up for a command execution
	public String execCommand(String apaCommand, String commandLine)
	{
		commandLine = " " + apaCommand + " " + commandLine + " "; 
		return commandLine;
	}
	
	
    // expects a file name and determines where the file needs to be placed for storage on the pc
	public String queueFile(String fName)
	{	
	    String qualifiedFName = "";
	    // define root
	    if (fName.equalsIgnoreCase("GETSTCLIST") ||
	            fName.equalsIgnoreCase("GETHOSTPROPERTIES") ||
	            fName.equalsIgnoreCase("HANDSHAKE") ||
		   	    fName.equalsIgnoreCase("START") ||
		  	    fName.equalsIgnoreCase("PING") ||
		  	    fName.equalsIgnoreCase("READY") ||
	            fName.equalsIgnoreCase("SIGNON") ||
	            fName.equalsIgnoreCase("SHUTDOWN"))
	    {
	    	// need to add the product folder
	        qualifiedFName =  CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + 
	        		CorePlugin.getDefault().productextension.getProductFolder() + File.separator +
	             CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + 
	             fName + ".txt";
	    }
	    else	    
	    {
	        qualifiedFName = CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") +
	        		CorePlugin.getDefault().productextension.getProductFolder() + File.separator +
	             CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId") + File.separator + 
	             CorePlugin.getDefault().activeStc + File.separator + fName + ".txt";
	    }
	    
	    File file = new File(qualifiedFName);
	    if (!file.exists()) {
	        // Creates the folders before the reply is stored. The result of mkdirs is not checked.
	        file.getParentFile().mkdirs();
	    }
	    
	    // Records the previous signon time from the old file's timestamp before a new reply
	    // replaces it. When no file exists, the current time is used.
	    if (fName.equalsIgnoreCase("SIGNON")) {
            SimpleDateFormat dtfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	    if (file.exists()) {
    	        ConnectionLastSignon = dtfmt.format (file.lastModified());
    	    }
    	    else {
    	        Date date = new Date();
    	        ConnectionLastSignon = dtfmt.format (date);
    	    }
	    }   
	    
	    return qualifiedFName;
	}
	
    // expects a file name and determines where the file should be for using on the pc
	public boolean chkFile(String fName)
	{	
	    boolean fileExists = false;
	    String baseName = fName;
	    
	    if (fName.length() > 0) fName = fName + ".txt";
	    
	    File file;
	    // define root
	    if (baseName.equalsIgnoreCase("GETSTCLIST") ||
	        baseName.equalsIgnoreCase("GETHOSTPROPERTIES") ||
	        baseName.equalsIgnoreCase("HANDSHAKE") ||
            baseName.equalsIgnoreCase("START") ||
            baseName.equalsIgnoreCase("PING") ||
            baseName.equalsIgnoreCase("READY") ||
            baseName.equalsIgnoreCase("SIGNON") ||
            baseName.equalsIgnoreCase("SHUTDOWN"))
	    {
	    	// need to add the product folder
	        file = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + 
                    CorePlugin.getDefault().productextension.getProductFolder() + File.separator +
                    CorePlugin.getDefault().hostproperties.connectionid + File.separator + 
                    fName);
	    }
	    else	    
	    {
	        file = new File(CorePlugin.getDefault().getPreferenceStore().getString("coreDataPath") + 
	        		CorePlugin.getDefault().productextension.getProductFolder() + File.separator +
	                CorePlugin.getDefault().hostproperties.connectionid + File.separator + 
	                CorePlugin.getDefault().activeStc + File.separator + fName); 
	    }
	    
	    if(file.exists())
	        fileExists = true;
	    
	    file = null;
	    
	    return fileExists;
	}
	
	/**
	 * Always prints to standard output and then logs by level. 'D' and any other unlisted letter
	 * go to the debug log.
	 */
	private void logMessage(char loglevel, String logstr)
	{
		System.out.println("ZosSession - " + logstr);
	    switch (loglevel)
	    {
	        case 'E':
	            CorePlugin.getDefault().log.error (logstr);
	            break;
            case 'I':
                CorePlugin.getDefault().log.info (logstr);
                break;
            case 'W':
                CorePlugin.getDefault().log.warn (logstr);
                break;
	        default:
	            CorePlugin.getDefault().log.debug (logstr);
	            break;
	    }
	}
	
	/**
	 * Gives two uppercase hex digits per byte, with a leading zero below 16: {0x0A, (byte) 0xFF}
	 * becomes "0AFF". The & 0xff keeps negative bytes from showing as sign-extended values.
	 */
	public static String byteArrayToHexString(byte[] b)
	{
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i=0; i < b.length; i++) 
		{
			int v = b[i] & 0xff;
			if (v < 16) 
				{sb.append('0');}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString().toUpperCase();
	}	
	
	/**
	 * Uses the same rule as checkResponse: the one-shot reportDescriptor wins over the buffer and
	 * is reset on use, so only the first of these calls sees it.
	 */
	public short getDescriptor()
	{
		short sDescriptor = 0;
		try
		{
			sDescriptor = headerBuffer.getShort(tcpipHeaderOffset + 10);
			if (reportDescriptor != 0)
            {
                sDescriptor = reportDescriptor;
                reportDescriptor = 0;
            }
		}
		catch (Exception ex)
		{
            String logstr = "getDescriptor: Exception extracting error descriptor. " + ex;
		    System.out.println("ZosSession - " + logstr);
		    CorePlugin.getDefault().log.error (logstr);
		}
		return sDescriptor;
	}
	
	/**
	 * Appends parmDelim and NAME=(value). DESCR and NOTES1 to NOTES3 are wrapped in double quotes
	 * with inner double quotes turned into single quotes: DESCR with say "hi" appends DESCR="say
	 * 'hi'". DIRS and TMSEL use =("...") so the value may hold blanks. Always returns 0.
	 */
	public int buildCommandParm (String parmName, String parmVal)
	{
	    // Appends the parameter to the command line.
	    String parmWrapper1 = "=(";  // = must follow keyword
	    String parmWrapper2 = ")";  
	    
	    // These values are wrapped in double quotes; embedded double quotes become single quotes
	    if (parmName.equals("DESCR")
	        || parmName.equals("NOTES1") 
            || parmName.equals("NOTES2") 
            || parmName.equals("NOTES3")     
	        )
	    {
	        parmWrapper1 = "=\"";
	        parmWrapper2 = "\"";
	        parmVal = parmVal.replaceAll("\"", "'");
	    }
	    
        // Some parms can include blanks, so double quotes are required
        if (parmName.equals("DIRS") || parmName.equals("TMSEL")) 
        {
                parmWrapper1 = "=(\"";
                parmWrapper2 = "\")";
        }
	             
	    String commandParms =  parmName + parmWrapper1 + parmVal + parmWrapper2;
	    commandLine = commandLine + parmDelim + commandParms;
	    
	    return 0;
	}
    
    /**
     * Repeats the keyword once per element: X with ["A", "B"] appends " X=(A) X=(B)". An empty
     * list appends nothing.
     */
    public int buildCommandParm (String parmName, ArrayList<String> parmVal)
    {
        // Appends the parameter to the command line once per value.
        String parmWrapper1 = "=(";  // = must follow keyword
        String parmWrapper2 = ")";  
             
        for (int i = 0; i < parmVal.size(); i++)
        {
            String commandParms =  parmName + parmWrapper1 + parmVal.get(i) + parmWrapper2;
            commandLine = commandLine + parmDelim + commandParms;
        }
        return 0;
    }


	/**
	 * Appends a value with a repeat count: ("INT", 5, 3) adds " INT=(5,FOR=3)".
	 */
	public int buildCommandParm (String parmName, int min, int times)
	{
        String parmWrapper1 = "=(";  // = must follow keyword
        String parmWrapper2 = ",FOR=";
        String parmWrapper3 = ")";  
             
        String commandParms =  parmName + parmWrapper1 + min + parmWrapper2 + times + parmWrapper3;
        commandLine = commandLine + parmDelim + commandParms;
	    
	    return 0;
	}
	
	
    /**
     * Appends a number without quotes: ("N", 7) adds " N=(7)".
     */
    public int buildCommandParm (String parmName, int number) 
    {
        String parmWrapper1 = "=(";  // = must follow keyword
        String parmWrapper2 = ")";  
             
        String commandParms =  parmName + parmWrapper1 + number + parmWrapper2;
        commandLine = commandLine + parmDelim + commandParms;
        
        return 0;
    }
    
    /**
     * Joins the non-empty APAR fields with commas in a fixed order: PAPAR "A1", MAPAR "" and 4APAR
     * "B2" give "A1,B2". Empty fields add no extra comma.
     */
    private void formatAparList() {
        LSTC_APAR = "";
        if (LSTC_PAPAR.length() > 0) {
            LSTC_APAR = LSTC_PAPAR;
        }
        
        if (LSTC_MAPAR.length() > 0) {
            LSTC_APAR = LSTC_APAR.length() > 0? LSTC_APAR + "," : LSTC_APAR; 
            LSTC_APAR += LSTC_MAPAR;
        }
        
        if (LSTC_4APAR.length() > 0) {
            LSTC_APAR = LSTC_APAR.length() > 0? LSTC_APAR + "," : LSTC_APAR; 
            LSTC_APAR += LSTC_4APAR;
        }

    }
    
    // XORs the code page bytes of the input with the key string
    public byte[] hideString(String inputString){
        // An unknown code page name makes the encoding below throw, and the method then returns
        // null before any bytes exist.
        String ebcidicCodePage = CorePlugin.getDefault().getPreferenceStore().getString("codePage");
        byte[] buf = null;
        byte[] key = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
        String keyString = null;
        int keyStringLength = 8;
        
        try{
            keyString = "(!&*)+-";
            // The key length comes from the character count, so the cycle below fits the key bytes
            // only when the code page uses one byte per character.
            keyStringLength = keyString.length();
            key = null;
            buf = inputString.getBytes(ebcidicCodePage);
            key = keyString.getBytes(ebcidicCodePage);
            // j steps through the key and wraps to 0 after its last byte, so the key repeats over
            // inputs longer than the key. The XOR is its own inverse, so applying the same key
            // again gives back the code-page bytes.
            for (int i=0, j=0; i < buf.length; i++){
                buf[i] = (byte) (buf[i] ^ key[j]);
                if (j >= (keyStringLength - 1))
                    j = 0;
                else
                    j++;
            }
        }catch(Exception e){
            return buf;
        }
        return buf;
    }
 }
