/*
 * Maintains one TCP or SSL connection to an APA server on z/OS and exchanges framed messages with
 * it. Both kinds of sent frame begin with a 14-byte text header: a ten-digit total length, a type
 * character and "000". Request frames from buildMessage add fixed fields up to byte 32 and put the
 * command text at byte 33. Callers set SSL options with setSsl, open the link with startSession,
 * send HANDSHAKE and START through sendSystemMessage, issue commands through doCmdResp or
 * runGetObsReports, read the outcome with checkResponse or getDescriptor, and close with
 * endSession. The socket, streams and receive buffers are static, so all instances share one
 * connection and one bBuf; checkResponse and getDescriptor can repoint bBuf to reportCache, and
 * doCmdResp points it back.
 */
package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Client connection to the APA started task (STC) on z/OS.
 *
 * {@link #startSession} opens the plain or SSL socket connection,
 * {@link #sendSystemMessage} and {@link #doCmdResp} send APA commands and
 * receive the responses, and {@link #endSession} closes the connection.
 * {@link #runGetObsReports} streams large report downloads to a file in the
 * workspace through a separate report cache.
 */

public class ApaSession {
	private Logger log = Logger.getLogger(this.getClass());

	Utilities utilities = new Utilities();
	/**
	 * Hides the user id and password of START commands in sendSystemMessage.
	 */
	ApaEncryptDecrypt apaEncryptDecrypt = new ApaEncryptDecrypt();
	/**
	 * Supplies the server level that sendSystemMessage compares to choose how START credentials
	 * are placed in the message.
	 */
	VersionCompatibility compat = new VersionCompatibility();
	/**
	 * Capacity of bBuf in bytes (25,600,000); doCmdResp stops with code 1004 when a reply
	 * announces a larger total length.
	 */
	static int globalReceiveBufSize = 25600000;
	/**
	 * Replaced by a new 10 MiB direct buffer on every runGetObsReports call; reportCacheToString
	 * and parsePVMLLog read from it, and so do checkResponse and getDescriptor once a report left
	 * a descriptor.
	 */
	public static ByteBuffer reportCache = null;
	static ServerSocketChannel ssChannel;
	static SocketChannel sChannel;
	/**
	 * Shared receive buffer for sendSystemMessage and doCmdResp. checkResponse and getDescriptor
	 * can reassign it to reportCache, so code that fills it must first restore it from receiveBuf,
	 * as doCmdResp does.
	 */
	public static ByteBuffer bBuf =ByteBuffer.allocateDirect(globalReceiveBufSize);			// receive buffer max size
	/**
	 * Keeps the original full-size buffer so doCmdResp can undo a switch to reportCache.
	 */
	private static final ByteBuffer receiveBuf = bBuf;	// full-size receive buffer
	/**
	 * When set, receives progress subtasks and work units and is polled for cancel; checkResponse
	 * clears it after a user cancel.
	 */
	public IProgressMonitor       monitor   = null;

	int reqnum;
	Short pme_m_steparrctr;   // not used at this time
	Short pme_m_schdarrctr;   // not used at this time
	byte[] pmex_h_type=new byte[1];
	/**
	 * Built up by the buildCommandParm overloads, each of which appends a space and one parameter.
	 */
	public String commandLine = new String();
	/**
	 * Matches the sent header: ten length digits, one type character and "000" give 14. Reply
	 * fields such as the descriptor short at byte 24 are read relative to it.
	 */
	public static int tcpipHeaderOffset = 14;  // length of VTAM/TCPIP header
	/**
	 * Added to tcpipHeaderOffset this gives 33, where buildMessage writes the command text and
	 * where status text, positive acknowledgements, logs and structured errors are read.
	 */
	public static int bnetHeaderOffset = 19;  // length of BNET header
	public static int lseHeaderOffset = 11;
	public static int lseHeaderOffset_len = 6;
	public static int ssloeOffset = 3;
	/**
	 * Set by sendSystemMessage, checkResponse and parseStructuredErrorResponse, either from the
	 * server reply or from doCmdResp_rc.
	 */
	public int returnCode;
	public int reasonCode;
	public String reason;
	public String stcIs;
	/**
	 * Result of the last exchange: 0 for success, 1000 and up for local connection, file or parse
	 * failures, and -98 or -99 for a user cancel; checkResponse turns it into returnCode and
	 * reason.
	 */
	public int doCmdResp_rc = 0;
	public String doCmdResp_errmsg;
	
	/**
	 * Last CAZ message found by parsePVMLLog; when it is not empty, checkResponse reports it for
	 * descriptor 13.
	 */
	public String CAZErrorMessage = "";
	public String memMsg = "";
	public String zosVersion = "";
	/**
	 * Taken from the KCON value of a HANDSHAKE reply; left unchanged when the reply has no KCON or
	 * its value fails to parse.
	 */
	public int keepAliveSecs = 0;
	/**
	 * Groups digits by thousands for progress text; in an English locale 1234567 becomes
	 * "1,234,567".
	 */
	public DecimalFormat decfmt = new DecimalFormat("###,###,###,##0");
	/**
	 * Descriptor read from reportCache at the end of runGetObsReports. checkResponse and
	 * getDescriptor use it once in place of bBuf's own descriptor and then reset it to 0.
	 */
	short reportDescriptor = 0;
	public String COMPATGUI = "";
	public String DLGUI = "";
	/**
	 * Set from the MAXOPENOBS value of a HANDSHAKE reply.
	 */
	public int maxCookies = 1;
	/**
	 * Second comma field of the last STATUS message seen by runGetObsReports, or empty when none
	 * came.
	 */
	public String rptCookie = "";
	/**
	 * Streams, sockets and SSL state are static, so a startSession on any instance replaces the
	 * connection used by all of them.
	 */
	static InputStream  inputstream = null;
	static OutputStream outputstream = null;
	static Socket socket;
	/**
	 * Sized in startSession to four times the socket receive buffer; each read fills it and is
	 * then copied into bBuf or reportCache.
	 */
	byte[] responseArray;
	/**
	 * Chooses between the SSL and plain socket in startSession, and decides which socket
	 * endSession and cancelSession close.
	 */
	public boolean sslOn = false;
	/**
	 * True only after a HANDSHAKE reply with ENABLE_EMAIL=Y; endSession and cancelSession clear it
	 * again.
	 */
	public boolean enableEmail = false;
	/**
	 * Set by the first startSession, so later calls on this instance wait one second before
	 * reconnecting.
	 */
	public boolean priorConnect = false;
	static TrustManager[] tm = null;
	static SSLSocketFactory sf = null;
	static SSLSocket sslSocket = null;
	static SSLContext context = null;
	/**
	 * True when setSsl left the JVM trust store properties as they were; establishSSL then
	 * handshakes at once and may fall back to asking the user.
	 */
	static boolean defaultTrustStore = false;
	/**
	 * Set by promptNotTrustedHost from the user's answer, or to true when the untrusted host
	 * warning preference is off.
	 */
	static boolean proceedUntrustedHost = false;
	/**
	 * One-element arrays built by setSsl and applied to every SSL socket that establishSSL
	 * creates.
	 */
	String[] sslCiphers;
	String[] sslProtocols;
	/**
	  * Logs the current heap sizes.
	  */
	public ApaSession() {
		
		   logMessage('I',"Constructor:  Heap Size " + Runtime.getRuntime().totalMemory());
		   logMessage('I',"Constructor:  Heap Max Size " + Runtime.getRuntime().maxMemory());
		
	}
	
	/**
	 * Records the SSL choice and the single protocol and cipher that establishSSL uses. The trust
	 * store system properties are set only when a store path is given and javax.net.ssl.trustStore
	 * is still unset. They are JVM-wide, so after one call has set them, later calls take the
	 * default-store branch. The protocol and cipher arrays are stored even when SSL is off.
	 */
	public void setSsl(boolean sslConnect,String trustStore,String trustStorePsw,String sslProtocol,String sslCipher){
		sslOn = sslConnect;
		if (sslOn){
			if (trustStore.length() > 0 & System.getProperty("javax.net.ssl.trustStore") == null ){
				System.clearProperty("javax.net.ssl.trustStore");
				System.clearProperty("javax.net.ssl.trustStorePassword");
				System.setProperty("javax.net.ssl.trustStore",trustStore);
				System.setProperty ("javax.net.ssl.trustStorePassword",trustStorePsw);
				defaultTrustStore = false;
			}else{
				defaultTrustStore = true;
			}
			logMessage('I',"SSL trustStore: " + System.getProperty("javax.net.ssl.trustStore"));
		}
		String [] protocolsArr = {sslProtocol};
		String [] ciphersArr = {sslCipher};
		sslProtocols = protocolsArr;
		sslCiphers = ciphersArr;
	}

	/**
	 * Opens the connection to the APA STC, over SSL when it is enabled.
	 * 
	 * @param  hostName host name or IP address of the z/OS system
	 * @param  port port of the APA STC
	 * @return doCmdResp_rc   0 no errors, <> 0  errors when connecting
     */
	public int startSession(String hostName, int port) {
		
		/* Pause briefly before reconnecting */
		if (priorConnect){
			// Only repeat calls on the same instance pause, because priorConnect is an instance
			// field.
			try{Thread.sleep(1000);}
			catch (InterruptedException ie) { System.out.println(ie.getMessage());}
		}
		priorConnect = true;
		doCmdResp_rc = 0;
		logMessage('D',"startSession: SSL : " + sslOn);
		if (sslOn){
			// establishSSL leaves sslSocket null when it fails; getInputStream then throws, and
			// the catch reports 1015.
			establishSSL(hostName,port,defaultTrustStore);
			try{
				inputstream = sslSocket.getInputStream();
				outputstream = sslSocket.getOutputStream();
				// Every later read in the session is bounded by this length, four times the
				// receive buffer size reported for the socket.
				int socketBufferSize = sslSocket.getReceiveBufferSize() * 4;
				responseArray = new byte[socketBufferSize];
				logMessage('D',"startSession: sslSocket created " + hostName + " " + port);
				logMessage('D',"startSession: receive buffer size : " + socketBufferSize);
			}
			catch (Exception e) {
				logMessage('E',"Method: startSession - Unable to create ssl socket. " + e.getLocalizedMessage());
				e.printStackTrace();
				doCmdResp_rc = 1015;  // ssl create socket error
				bBuf.clear();
				return doCmdResp_rc;
			}
		}else{
			try {
				// The plain connect blocks until the host accepts or refuses; any failure, an
				// unknown host included, returns 1007.
				socket = new Socket(hostName, port);
				inputstream = socket.getInputStream();
				outputstream = socket.getOutputStream();
				int socketBufferSize = socket.getReceiveBufferSize() * 4;
				responseArray = new byte[socketBufferSize];
				logMessage('D',"startSession: socket created " + hostName + " " + port);
				logMessage('D',"startSession: receive buffer size : " + socketBufferSize);
			}
			catch (Exception e) {
				logMessage('E',"Method: startSession - Unable to create socket.");
				e.printStackTrace();
				doCmdResp_rc = 1007;  // socket create error
				bBuf.clear();
				return doCmdResp_rc;
			}
		}

		return doCmdResp_rc;
	}
	   
	   
    /* 
     * Formats and sends a system message (e.g. HANDSHAKE or START) to the
     * z/OS server and reads the reply.
     *  
     * @param command	APA specific parameters for host server
     * @param encoding  'E' to encode the command with the configured code page,
     *                  otherwise the platform default encoding is used
     * @return doCmdResp_rc   0 no errors, <> 0  errors when sending
     */
    public int sendSystemMessage(String command, char encoding) { 
    	doCmdResp_rc = 0;
     
    	// Construct the Command Text that follows the BNET header
    
    	byte[] bCommand = new byte[1024];
    	// With encoding 'E' the command is copied into a fixed 1024-byte array, so encoded
    	// commands, hex-expanded START credentials included, must fit in it; commandLength, not
    	// the array length, decides how much is sent.
    	int commandLength = 0;
    	if (encoding == 'E') {
    		byte[] pswd = null;
			try {
				// The code page comes from the plugin preference codePage; an unknown name throws,
				// and the call ends with 1006 before anything is sent.
				pswd = command.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
			} catch (Exception e) {
				logMessage('E',"Method: startSession - Command Encoding Error.");
				e.printStackTrace();
				doCmdResp_rc = 1006;  //	send command failure
				bBuf.clear();
				return doCmdResp_rc;
			}

			for (int i = 0; i < pswd.length; i++){
				bCommand[i] = pswd[i];
			}
			commandLength = pswd.length;
    		if (command.startsWith("START")) {
//				Locate the user id and password in the START command and hide them
    			int firstComma = command.indexOf(',');
    			int secondComma = command.indexOf(',',firstComma + 1);
    			int thirdComma = command.indexOf(',',secondComma + 1);
    			// Expects START,<field>,<user id>,<password>: the user id lies between the second
    			// and third commas and the password runs to the end. For "START,A,USER1,PW" the
    			// commas are at 5, 7 and 13, giving uidPosition 8, uidLength 5, pswdPosition 14
    			// and pswdLength 2.
    			int uidPosition = secondComma + 1;
    			int pswdPosition =thirdComma + 1;
    			int uidLength = thirdComma - secondComma - 1;
    			int pswdLength = command.length() - pswdPosition;
			
    			String rawUserId = command.substring(uidPosition,uidPosition + uidLength);
    			byte[] encryptedsUserId = apaEncryptDecrypt.hideString(rawUserId);
    			String rawPassword = command.substring(pswdPosition);
    			byte[] encryptedsPassword = apaEncryptDecrypt.hideString(rawPassword);

    			compat.setZosDlgGui();

//		Older server levels take the hidden user id and password in place,
//		newer ones take them as hex strings separated by a comma
			if (compat.zOS_dlgui.compareToIgnoreCase(compat.guiVersion_11_1_0_3) <=0) {
				// The hidden bytes overwrite the raw characters in place, so the message keeps
				// command.length() bytes.
				for (int i = 0; i < encryptedsUserId.length; i++){
					bCommand[uidPosition + i] = encryptedsUserId[i];
				}
	            for (int i = 0; i < encryptedsPassword.length; i++){
	            	  bCommand[pswdPosition + i] = encryptedsPassword [i];
	            }
	            commandLength = command.length();
			}else {
				// Each hidden byte becomes two hex characters, so the user id and password double
				// in length as they are copied.
				String useridToZos = byteArrayToHexString(encryptedsUserId);
				byte[] hexUserId = null;
				try {
					hexUserId = useridToZos.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
				} catch (Exception e) {
					logMessage('E',"Method: startSession - Userid Encoding Error.");
					e.printStackTrace();
					doCmdResp_rc = 1006;  //	send command failure
					bBuf.clear();
				}
				for (int i = 0; i < hexUserId.length; i++){
					bCommand[uidPosition + i] = hexUserId[i];
				}
	            // The 'k' byte lands right after the hex user id when the hidden id has uidLength
	            // bytes; the hex password follows it in place of the comma.
	            bCommand[uidPosition+uidLength*2] = 'k';
				int newPosition = uidPosition+uidLength*2+1;
				String passwdToZos = byteArrayToHexString(encryptedsPassword);
				byte[] hexpswd = null;
				try {
					hexpswd = passwdToZos.getBytes(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
				} catch (Exception e) {
					logMessage('E',"Method: startSession - Password Encoding Error.");
					e.printStackTrace();
					doCmdResp_rc = 1006;  //	send command failure
				}
				for (int i = 0; i < hexpswd.length; i++){
					bCommand[newPosition + i] = hexpswd[i];
				}
				// Counts the doubled fields. For the example, 16 + 2 + 5 = 23, which is 8 prefix
				// bytes, 10 hex user id bytes, 1 separator and 4 hex password bytes.
				commandLength = command.length() + pswdLength + uidLength;
			}
    		}
       	} else {
       		// Without 'E' the platform default charset is used, and commandLength is the character
       		// count, which equals the byte count only for single-byte text.
       		bCommand = command.getBytes();
       		commandLength = command.length();
    }
    
   // The frame is the 14-byte header, the command and one trailing zero byte; a 9-character
   // HANDSHAKE command gives 24.
   int messageLength = commandLength + tcpipHeaderOffset + 1;
   byte[] bSystemMessage = new byte[messageLength];
   
   for (int i = 0; i < messageLength; i++)
      bSystemMessage[i] = 0;
   
  //  Construct the BNET Header to the STC using the parameters to the method
   
       String sBNETHeaderLength = String.format("%010d", messageLength );  // BNET Header Length
       
	   // The header is the ten-digit length, the encoding character and "000", 14 bytes to match
	   // tcpipHeaderOffset; for 24 it starts "0000000024".
	   String sBNETHeader = sBNETHeaderLength + encoding + "000";
	   byte[] tempHeader = sBNETHeader.getBytes();
	   
	   int startPosition = 0;
	   
	   for (int i = 0; i < tempHeader.length; i++){
		   bSystemMessage[i] = tempHeader[i];
		   // startPosition ends at 13, the last header index, so the command is copied from index
		   // 14.
		   startPosition = i;
	   }

//    Place the Command(s) into the output buffer
	   
	   for (int i = 0; i < commandLength; i++){
		   bSystemMessage[i + startPosition + 1] = bCommand[i];
	   }
	   
	   if (log.isDebugEnabled()){
		   dumpMessage("Send",bSystemMessage,"ALL");
	   }
	   
//   Send the Command via standard outbound socket or SSL
     
    int numBytesRead = 0;  
    
    // Write the data and send
    
    try {
    	outputstream.write(bSystemMessage);
    	outputstream.flush();
		logMessage('D',"sendSystemMessage: Bytes Sent " + bSystemMessage.length);
    }
    catch (SSLHandshakeException e) {
    	logMessage('E',"Method: startSession - SSL Handshake Exception. " + e.getMessage());
    	e.printStackTrace();
    	doCmdResp_rc = 1011;  // ssl handshake exception
    	bBuf.clear();
    	return doCmdResp_rc;
     }
    catch (SSLKeyException e) {
    	logMessage('E',"Method: startSession - SSL Key Exception. " + e.getMessage());
    	e.printStackTrace();
    	doCmdResp_rc = 1012;  // ssl key exception
    	bBuf.clear();
    	return doCmdResp_rc;
    }
    catch (SSLProtocolException e) {
    	logMessage('E',"Method: startSession - SSL Protocol Exception. " + e.getMessage());
    	e.printStackTrace();
    	doCmdResp_rc = 1013;  // ssl protocol exception
    	bBuf.clear();
    	return doCmdResp_rc;
    }
    catch (SSLException e) {
    	logMessage('E',"Method: startSession - SSL Exception. " + e.getMessage());
    	e.printStackTrace();
    	doCmdResp_rc = 1014;  // ssl exception
    	bBuf.clear();
    	return doCmdResp_rc;
    }
    catch (Exception e) {
    	logMessage('E',"Method: startSession - Error sending message to z/OS. " + e.getMessage());
    	e.printStackTrace();
    	doCmdResp_rc = 1006;  // send command failure
    	bBuf.clear();
    	return doCmdResp_rc;
    }
    
 //  Get the Response as a byte buffer 
    
    try {
      bBuf.clear();
      // One read returns only what has arrived so far; the loop fetches the rest of a long reply.
      // A read of -1 makes put throw, and the generic catch maps that to 1006, as it does for a
      // zero count.
      numBytesRead = inputstream.read(responseArray );
	  bBuf.put(responseArray,0,numBytesRead);
	  logMessage('D',"sendSystemMessage: Bytes Received " + numBytesRead);
      if (numBytesRead <= 0)
    	  throw new Exception();
    }
    catch (SocketException e) {
    	logMessage('E',"Method: startSession - Error receiving message from z/OS.");
        e.printStackTrace();
        doCmdResp_rc = 1016;  // read TCP/SSL socket error
        bBuf.clear();
        return doCmdResp_rc;
    }
    catch (Exception e) {
    	logMessage('E',"Method: startSession - Error receiving message from z/OS.");
        e.printStackTrace();
        doCmdResp_rc = 1006;  // receive command failure
        bBuf.clear();
        return doCmdResp_rc;
    }
    
//  Get the total length of the Response from its header and receive
//  any additional message segments.
    
    int respHeaderLen = Integer.parseInt(byteBufToString(0,10)); 
    // The first ten characters of the reply give its total length, header included. Reading
    // continues until that many bytes have arrived, and flip then makes bBuf readable from 0.
    int totalBytesRead = numBytesRead;   

	try{
		while (totalBytesRead < respHeaderLen) {
			numBytesRead = inputstream.read(responseArray);
			bBuf.put(responseArray,0,numBytesRead);
			logMessage('D',"sendSystemMessage: Bytes Received " + numBytesRead);
			totalBytesRead += numBytesRead;
		}
		bBuf.flip();
    } catch (Exception e) {
    	logMessage('E',"Method: startSession - Error receiving additional message segments from z/OS.");
        e.printStackTrace();
        doCmdResp_rc = 1006;
        bBuf.clear();
    }
    // tempBytes serves only the debug dump.
    byte[] tempBytes = new byte[totalBytesRead];
    for (int i=0; i < totalBytesRead;i++){
    	tempBytes[i] = responseArray[i];
    }
    if (log.isDebugEnabled()){
		   dumpMessage("Receive",tempBytes,"ALL");
	   }
	
//  Extract the return code and reason code from the z/OS message segment
	
    String sBNETResponse = byteBufToString(0, numBytesRead);
    // Return code and reason code are four-character fields at offsets 23 and 28, nine bytes past
    // the 14-byte header; a non-numeric field makes parseInt throw to the caller.
    int responseStart = tcpipHeaderOffset + 9;
    String command_rc = sBNETResponse.substring(responseStart, responseStart + 4);
    String command_rsn = sBNETResponse.substring(responseStart + 5, responseStart + 4 + 5);
    
    Integer iCommand_rc = Integer.parseInt(command_rc);
    Integer iCommand_rsn = Integer.parseInt(command_rsn);

    // HANDSHAKE replies carry space-separated KEY=VALUE pairs between the first two '|'
    // characters, which byteBufToString maps from the wire delimiter. A return code up to 4
    // accepts them, and unknown keys are ignored. For example, "KCON=30 MAXOPENOBS=5" sets
    // keepAliveSecs to 30 and maxCookies to 5. enableEmail is reset first, so it ends up true only
    // when the reply says ENABLE_EMAIL=Y.
    if (command.toUpperCase().startsWith("HANDSHAKE")) {  // Read the server parameters returned by the HANDSHAKE request
    	enableEmail = false;
		int startOfPayload = sBNETResponse.indexOf('|') + 1;
		int endOfPayload = sBNETResponse.indexOf('|',startOfPayload + 1);
		String sPayload = sBNETResponse.substring(startOfPayload,endOfPayload).trim();
		if (iCommand_rc <= 4){
			String[] payloadParms = sPayload.split(" ");
			for (int i = 0; i < payloadParms.length; i++) {
				logMessage('D',"sendSystemMessage:  Payload parameter " + i + " " + payloadParms[i]);
				String[] payloadParm = payloadParms[i].split("=");
				if (payloadParm[0].equalsIgnoreCase("VER")) {
					zosVersion = payloadParm[1];
				}else if (payloadParm[0].equalsIgnoreCase("COMPATGUI")) {
					COMPATGUI = payloadParm[1];
				}else if (payloadParm[0].equalsIgnoreCase("DLGUI")) {
					DLGUI = payloadParm[1];
				}else if (payloadParm[0].equalsIgnoreCase("KCON")){
					try {
						int kcon = new Integer(payloadParm[1]);
						keepAliveSecs = kcon;  
					} catch (Exception e) {
				    	logMessage('E',"Method: startSession - Error parsing handshake (kcon) from z/OS.");
					    e.printStackTrace();
					    doCmdResp_rc = 1006;  // Parse Error
					    bBuf.clear();
					}
					if (keepAliveSecs > 0)
						logMessage('D',"sendSystemMessage:  Keep Alive every " + keepAliveSecs + " seconds");
				}else if (payloadParm[0].equalsIgnoreCase("MAXOPENOBS") ){
					try {
						int maxOpenObs = new Integer(payloadParm[1]);
						maxCookies = maxOpenObs;  
					} catch (Exception e) {
				    	logMessage('E',"Method: startSession - Error parsing handshake (maxOpenObs) from z/OS.");
					    e.printStackTrace();
					    doCmdResp_rc = 1006;  // Parse Error
					    bBuf.clear();
					}
				}else if (payloadParm[0].equalsIgnoreCase("ENABLE_EMAIL") ){
					if (payloadParm[1].equalsIgnoreCase("Y")){
						enableEmail = true;
					}
				}
			}
		}else {
			// A rejected handshake keeps the payload text as the reason for the caller.
			doCmdResp_rc = 1006;  // Handshake rejected
			returnCode = iCommand_rc;
			reason = sPayload;
			logMessage('D',"sendSystemMessage:  Analyze Handshake Payload: " + sPayload);
		    bBuf.clear();
		}
    }

    // START succeeds only with return code 0. Reason 28 carries comma fields after the first '|'.
    // With three or more fields, the SAF rc becomes returnCode and the text is looked up under
    // "saf" plus that rc. With fewer fields the return code is looked up under "start". Any other
    // reason code is itself looked up under "start".
    if (command.toUpperCase().startsWith("START")) {
    	String saf_rc = null;
    	String racf_rc = null;
      if (iCommand_rc > 0) {
    	  if (iCommand_rsn == 28){
    	      int startOfPayload = sBNETResponse.indexOf('|') + 1;
    	      int endOfPayload = sBNETResponse.indexOf('|',startOfPayload + 1);
    	      String sPayload = sBNETResponse.substring(startOfPayload,endOfPayload).trim();
    	      String[] payloadResponse = sPayload .split(",");
    	      if (payloadResponse.length > 2) {
	   	    		for (int i = 0; i < payloadResponse.length; i++) {
	   	    			System.out.println(payloadResponse[i]);
	   	    		}
    	    	  // The first six characters of each field are dropped to leave the number; a
    	    	  // field "ABCDE=8" yields "8".
    	    	  saf_rc = payloadResponse[0].substring(6);
    	    	  racf_rc = payloadResponse[1].substring(6);
    	    	  String rexx_rc = payloadResponse[2].substring(6);
    	    	  returnCode = new Integer(saf_rc);
    	    	  reasonCode = 0;  // supress mainframe reason codes when RACF errors occur.
    		      reason = utilities.getErrorMessage("saf" + saf_rc, racf_rc);  
    	          logMessage('E',"sendSystemMessage:  " + reason + "     SAF RC: " + saf_rc + " RACF RC: " + racf_rc);
    	          doCmdResp_rc = 1006;  //	Connection error message - start
    	          bBuf.clear();
    	      }else {
   	   	    	  returnCode = iCommand_rc;
	    	      reasonCode = 0; // supress mainframe reason codes when RACF errors occur.
	    		  reason = utilities.getErrorMessage("start",iCommand_rc.toString());
	 	    	  logMessage('E',"sendSystemMessage:  " + reason + " RACF RC: " + racf_rc);
		    	  doCmdResp_rc = 1006;  //	Connection error message - start
		    	  bBuf.clear();
    	      }
    	  }else{
    		  returnCode = iCommand_rc;
    		  reasonCode = iCommand_rsn;
    		  reason = utilities.getErrorMessage("start",iCommand_rsn.toString());
    		  logMessage('E',"sendSystemMessage: start rc: " + iCommand_rc + " rsn: " + iCommand_rsn + " " + reason);
    		  doCmdResp_rc = 1006;  //	Connection error message - start
    		  bBuf.clear();
    	  }
    	} else {
    		logMessage('D',"sendSystemMessage:  Received: " + numBytesRead);
    	}
    }

    return doCmdResp_rc;
  }

	   /**
	    * Sends one command and returns the whole reply as a new byte array. With apasource "local"
	    * it instead replays the workspace file named by the command's first word. Replies to
	    * commands starting with GET are also written to that same file by persistBuffer, which is
	    * what a later local call reads. Errors are reported through doCmdResp_rc and
	    * doCmdResp_errmsg, and the returned array may then be null, empty or partial.
	    */
	   public byte[] doCmdResp(String command, String apasource) {
	   	doCmdResp_rc = 0;
	   	returnCode = 0;
	   	int numBytesWritten = 0;
	   	// Restores the full-size buffer in case checkResponse or getDescriptor left bBuf pointing
	   	// at reportCache.
	   	bBuf = receiveBuf;
	   	bBuf.clear();
	   	byte[] bytes = null;  
	   	logMessage('D',"In " + apasource + " Mode");
	   	if(apasource.equalsIgnoreCase("local")) {
	   		command = command.trim();
		    int spacePos = command.indexOf(" ");
		    String fname="";
		    if (spacePos > 0) 
		    	fname = command.substring(0,spacePos);
		    else
		    	fname = command;
		    String fullFName = queueFile(fname);
		    FileInputStream finWorkspace = null;
		    try {
		      bBuf.clear();
		      finWorkspace = new FileInputStream(fullFName);
		      FileChannel fcinWorkspace = finWorkspace.getChannel();
		      // One channel read fills bBuf from position 0; the position it reaches is the byte
		      // count copied out.
		      fcinWorkspace.read(bBuf);
		      fcinWorkspace.close();
		      int bBufLen = bBuf.position();   // return entire buffer
		      bBuf.clear();
		      bytes = new byte[bBufLen];
		      bBuf.get(bytes,0,bytes.length);
		    } catch (Exception e) {
		      doCmdResp_rc = 1001;
		      doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "apa_msg_");
		      logMessage('E',"doCmdResp: Unable to read local file " + fullFName + ". " + e);
		    } finally {
		      if (finWorkspace != null) {
		        try { finWorkspace.close(); } catch (IOException ce) { }
		      }
		    }
	   	}else {
		   	try {
		   		// A send failure is only recorded as 1000; the method still tries to read a reply.
		   		byte[] buf = buildMessage(command, command.length());
		   		numBytesWritten = buf.length;
		   		outputstream.write(buf);
		   		outputstream.flush();
		   		logMessage('D',"doCmdResp: Bytes Sent " +numBytesWritten);
		   	}catch (Exception e) {
		   		doCmdResp_rc = 1000;
		   		doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "apa_msg_");
		   		logMessage('E',"doCmdResp: Connection may have been closed, return code: " + doCmdResp_rc);
		   	} 
		     
		     int numBytesRead = 0;
		     try {
		    	 bBuf.clear();
		    	 numBytesRead = inputstream.read(responseArray);
		         bBuf.put(responseArray,0,numBytesRead);
		         logMessage('D',"doCmdResp: Bytes Received " + numBytesRead);
		         if (numBytesRead <= 0)
		        	 throw new IOException();    // dont HANG
		   	
		   		// get the total length of the Response
		         int respHeaderLen = Integer.parseInt(byteBufToString(0, 10));   
		         float frespHeaderLen = new Float(respHeaderLen);
		         // Reading stops when the announced total is reached. The size check sits inside
		         // the loop, so it applies only when the first read did not already bring the
		         // whole reply; a reply above 25,600,000 bytes closes the session with 1004.
		         int byteCounter = numBytesRead;   
		         float fbyteCounter = 0;
				  int firstDigit =0;
				  int ipercentDone=0;
				  int prevFirstDigit=0;
			
		         // get any additional message segments
		         while (byteCounter < respHeaderLen) {
			             if (respHeaderLen > globalReceiveBufSize) {
			 	              logMessage('E',"doCmdResp: Report size of " + respHeaderLen + " bytes exceeds available storage of " + globalReceiveBufSize + " bytes.");
				              endSession(); 
			 	              doCmdResp_rc = 1004;  //  expected total exceeds the receive buffer
			 	              break;
			              }
		            numBytesRead = inputstream.read(responseArray);
	                bBuf.put(responseArray,0,numBytesRead);
		            logMessage('D',"doCmdResp: Bytes Received " + numBytesRead);
		            byteCounter += numBytesRead;
		            fbyteCounter = new Float(byteCounter);
		            // A read of zero bytes closes the session with 1005; a read of -1 instead
		            // makes put throw, which ends in the generic 1001 catch.
		            if (numBytesRead == 0) {
		            	logMessage('E',"doCmdResp: Out of Memory error receiving data. Increase Windows Memory setting in Workspace preferences and re-start APA.   Failed at byteCounter " + byteCounter + ", respHeaderLen: " + respHeaderLen);
		            	endSession(); 
		            	doCmdResp_rc = 1005;  //  out of memory error
		            	break;
		        		}
		            // report percent done via progress monitor
		    		if (monitor != null) {
	  			        	  // Progress is reported when the tens digit of the percentage
	  			        	  // changes: with 10,000,000 of 25,000,000 bytes received the
	  			        	  // percentage is 40 and the digit is 4. Cancel is checked only on
	  			        	  // reads that leave the digit unchanged.
	  			        	  float percentDone = (float)byteCounter/ (float)respHeaderLen * 100;
	  			        	  ipercentDone = (int)percentDone;
	  			        	  // get first digit and update progress percentage every 10% change
		  			          firstDigit = ipercentDone / 10;  
		  			          if (firstDigit != prevFirstDigit){
		  			        	  
	  				        	  String sizemsg = "\n" + decfmt.format(fbyteCounter) + Messages.getString("ApaSession.Job.SubTask.Of") + decfmt.format(frespHeaderLen) + 
	  				        	  Messages.getString("ApaSession.Job.SubTask.BytesDownloaded");
  				        	  monitor.subTask(Messages.getString("ApaSession.Job.SubTask.Step2of3") + ipercentDone + Messages.getString("ApaSession.Job.SubTask.PctComplete") + sizemsg);
	  		    			  monitor.worked(5);
	  		    			  prevFirstDigit = firstDigit;
		  			          }else{
		  		    			  if (monitor.isCanceled()) {
		  		    				  endSession(); 
		  		    				  doCmdResp_rc = -99;             // user cancel
		  		    				  break;
						 		  }
		  			          }
					   }
		          } // end of while loop
	
		          logMessage('D',"doCmdResp: Total Bytes Received : " + bBuf.position());
		          if (command.substring(0, 3).equals("GET")){
//		        	  save bBuf to disk
		        	  persistBuffer(command);
		          }


		     } catch (Exception e) { 
		         doCmdResp_rc = 1001;
		         doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "apa_msg_");
		         String logstr = "doCmdResp: Return Code " + doCmdResp_rc + ", Catch error. " + e;
			     log.error(logstr);
			     
		     }
		     // Whether the loop finished or broke out, everything put so far, from 0 to the
		     // current position, is returned; flip sets the limit there.
		     int bBufLen = bBuf.position();    // return entire buffer
		     bBuf.flip();
		     bytes = new byte[bBufLen];
		     bBuf.get(bytes,0,bytes.length);
	   	}
	  // Only the first 132 bytes of remote replies are dumped.
	  if (log.isDebugEnabled() & apasource.equalsIgnoreCase("remote"))
		   dumpMessage("Receive",bytes,"132");
	   
	  return  bytes;
    }
	   /**
	    * Downloads a report stream to GETOBSREPORTS.txt in the active STC folder, so its size is
	    * limited by the disk and not by the 10 MiB cache. The server first sends zero or more
	    * messages with descriptor 8 carrying STATUS text. Each gets an OK reply, or CANCEL once
	    * the monitor is cancelled, until a message with another descriptor starts the report. The
	    * report length comes from that message's first ten characters.
	    */
	   public byte[] runGetObsReports(String command) {
		   doCmdResp_rc = 0;
		   String tempCookie = "";
		   // 10 MiB is 10,485,760 bytes, and flushing above 9 MiB (9,437,184) leaves 1 MiB for the
		   // next read; a larger read would make put throw BufferOverflowException, which is
		   // caught as 1001.
		   int cacheSize = 1024 * 1024 * 10;  // 1024 * 1024 = 1 MB 
		   int dumpCache = 1024 * 1024 * 9;
		   reportCache = ByteBuffer.allocateDirect(cacheSize);   // cache size for dumping
		   WritableByteChannel zosBlob = null;
		   try {
			   String fname = "GETOBSREPORTS";
			   String qualifiedFName = CorePlugin.getDefault().getPreferenceStore().getString("apaDataPath") + "apaData" + File.separator + CorePlugin.getDefault().activeSystemname + File.separator  + CorePlugin.getDefault().activeStc + File.separator   + fname + ".txt";
			   // Both branches build the same path; queueFile is called only when the file is
			   // missing, so that it creates the parent folders first.
			   if (!chkFile(fname)){
				   qualifiedFName = queueFile(fname);
			   }
			   // Opening a FileOutputStream truncates any earlier download in this file.
			   zosBlob = new FileOutputStream(qualifiedFName).getChannel();
		   }catch (Exception e) {
			   System.out.println("Allocate File Error " + e.toString() );
			   doCmdResp_rc = 1001;
			   doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "apa_msg_");
			   logMessage('E',"runGetObsReports: Unable to open report file. " + e);
			   return new byte[0];
		   }
		   try {
			   byte[] buf = buildMessage(command, command.length());
			   int numBytesWritten = buf.length;
			   outputstream.write(buf);
			   outputstream.flush();
			   logMessage('D',"runGetObsReports: Bytes Sent " + numBytesWritten);
		   }catch (IOException e) {
			   // A failed send is recorded, but the method still reads what the server sends.
			   doCmdResp_rc = 1000;
			   doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "apa_msg_");
		       logMessage('E',"runGetObsReports: Return Code " + doCmdResp_rc +", Connection may have been closed ");
		   } catch (Exception e) {
			   doCmdResp_rc = 1002;     // socket exception 
			   doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "apa_msg_");
		       logMessage('E',"runGetObsReports: Return Code " + doCmdResp_rc + ", Connection exception. " + e);
		   }
		   try {
			   reportCache.clear();
			   int numBytesRead = 0;
			   numBytesRead = inputstream.read(responseArray);
			   reportCache.put(responseArray,0,numBytesRead);
			   logMessage('D',"runGetObsReports: Bytes Received " + numBytesRead);   
			   if (numBytesRead <= 0)
				   throw new IOException();    // dont HANG

			   // get the first report length of the Response
			   int respHeaderLen = Integer.parseInt(reportCacheToString(0, 10));
			   int byteCounter = numBytesRead;   

			   if (log.isDebugEnabled()){
				   int breportCacheLen = reportCache.position();
				   reportCache.clear();
				   byte [] bytes = new byte[breportCacheLen];
				   reportCache.get(bytes,0,bytes.length);
				   dumpMessage("Receive",bytes,"132");
			   }
			   // process any status messages before the report data
			   int messageType = reportCache.getShort((tcpipHeaderOffset + 10));  
			   String zosReply = null;		
			   // Each pass parses the status text, sends one reply, and reads the next message
			   // into a cleared cache, so after the loop the cache holds only the latest read,
			   // which starts the report. A read failure ends the loop with 1001; a CANCEL reply
			   // ends it with -98 after the server's answer is read.
			   while (messageType == 8) {
				   // loop through STATUS messages and reply OK (or CANCEL) to z/OS
				   zosReply = parseNullTerminatedString();
				   // Only STATUS texts update tempCookie, from their second comma field; a text
				   // shorter than six characters makes substring throw to the outer catch, which
				   // sets 1001.
				   if (zosReply.substring(0, 6).equals("STATUS")) {
					   String[] statusSplit = zosReply.split(",");
					   if (statusSplit.length > 1) 
					   { tempCookie = statusSplit[1];   }
				   }
				   String subCommand = null;
				   try {
					   subCommand = "OK";  // default
					   if (monitor != null && monitor.isCanceled()) {
						   subCommand = "CANCEL";  // trap user cancel
					   }
					   byte[] buff = buildMessage(subCommand, subCommand.length());
					   int numBytesWritten = buff.length;
					   outputstream.write(buff);
					   outputstream.flush();
					   logMessage('D',"runGetObsReports: Wait Loop1 Bytes Sent " + numBytesWritten);
				   } catch (IOException e) {
					   doCmdResp_rc = 1001;
					   doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "apa_msg_");
					   logMessage('E',"runGetObsReports: Return Code " + doCmdResp_rc +", messageType 8 IO Exception. " + e);
				   } catch (Exception e) {
					   doCmdResp_rc = 1002;    // socket exception 
					   doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "apa_msg_");
					   logMessage('E',"runGetObsReports: Return Code " + doCmdResp_rc +", messageType 8 Exception. " + e);
				   }

				   // get any additional waiting messages
				   try {
					   reportCache.clear();
					   numBytesRead = 0;
					   numBytesRead = inputstream.read(responseArray);
					   reportCache.put(responseArray,0,numBytesRead);
					   if (log.isDebugEnabled()){
						   int breportCacheLen = reportCache.position();
						   reportCache.clear();
						   byte [] bytes = new byte[breportCacheLen];
						   reportCache.get(bytes,0,bytes.length);
						   dumpMessage("Receive",bytes,"132");
					   }
					   logMessage('D',"runGetObsReports: Wait Loop1 Bytes Received " + numBytesRead);   
					   messageType = reportCache.getShort((tcpipHeaderOffset + 10));  
						   
					   if ((subCommand.equals("CANCEL"))) {
						   doCmdResp_rc = -98;      // user cancel
						   break;
					   }
				   } catch (Exception e) { 
					   System.out.println("Connection Error : " + e.toString());
					   doCmdResp_rc = 1001;
					   break;
				   }
			   }
			   // re-assert first group result set specifics for downloading
			   byteCounter = numBytesRead;   
			   respHeaderLen = Integer.parseInt(reportCacheToString(0, 10));
			   int i = respHeaderLen / (1024 * 1000);
			   float frespHeaderLen = new Float(respHeaderLen);
			   float fbyteCounter = 0;
			   int firstDigit =0;
			   int ipercentDone=0;
			   int prevFirstDigit=0;
			   if (monitor != null)
				   monitor.subTask(Messages.getString("ApaSession.Job.SubTask.Step2of3DownloadingReports"));
			
			   // receive the report data, writing the cache to the file whenever it fills
			   while (byteCounter < respHeaderLen) {
				   // Any failure or cancel recorded earlier, a failed send included, stops the
				   // download before more is read.
				   if (doCmdResp_rc != 0)
					   break;
				   try {
					   numBytesRead = inputstream.read(responseArray);
					   reportCache.put(responseArray,0,numBytesRead);
					   logMessage('D',"runGetObsReports: Loop Bytes Received " + numBytesRead);
				   } catch (IOException e) {
					   System.out.println("runGetObsReports while remote:  reportCache read exception ");
					   doCmdResp_rc = 1001;
					   doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "apa_msg_");
					   break;
				   }
				   byteCounter += numBytesRead;
				   fbyteCounter = new Float(byteCounter);
				   if (numBytesRead == 0) {
					   System.out.println("Buffer capacity: " + reportCache.capacity());
					   System.out.println("Buffer limit: " + reportCache.limit());
					   logMessage('E',"runGetObsReports: Out of Memory error receiving data. Increase Windows Memory setting in Workspace preferences and re-start APA.   Failed at byteCounter " + byteCounter + ", respHeaderLen: " + respHeaderLen);
					   endSession(); 
					   doCmdResp_rc = 1005;  
					   break;
				   }
				   // Above 9 MiB the cache is flipped and written to the file. compact keeps any
				   // unwritten bytes at the start, and clear is used otherwise, so the next read
				   // appends after them.
				   if (reportCache.position() > dumpCache){
					   reportCache.flip();
					   zosBlob.write(reportCache);
					   if (reportCache.hasRemaining()){
						   reportCache.compact();
					   }else{
						   reportCache.clear();
					   }
				   }
				   // report percent done via progress monitor
				   if (monitor != null) {
					   float percentDone = (float)byteCounter/ (float)respHeaderLen * 100;
					   ipercentDone = (int)percentDone;
					   firstDigit = ipercentDone / 10;  
					   if (firstDigit != prevFirstDigit){
							 String megmsg = "";
							 megmsg = "\n" + decfmt.format(fbyteCounter) + Messages.getString("ApaSession.Job.SubTask.BytesOf") + decfmt.format(frespHeaderLen) + 
							 Messages.getString("ApaSession.Job.SubTask.BytesDownloaded");  
							 monitor.subTask(Messages.getString("ApaSession.Job.SubTask.Step2of3Downloading") + ipercentDone + Messages.getString("ApaSession.Job.SubTask.PctComplete")+ megmsg);
							 monitor.worked(5);
							 prevFirstDigit = firstDigit; 
					   }else{
						   if (monitor.isCanceled()) {
							   endSession(); 
							   doCmdResp_rc = -99;  // user cancel 
							   break;
						   }
					   }
				   }

			   } // end of while
			   logMessage('D',"runGetObsReports: byteCounter: " + byteCounter);
			   logMessage('D',"runGetObsReports: Done " + reportCache.position());
	//  Write the remaining data to the file
			   reportCache.flip();
			   // The tail is written the same way after the loop, whatever ended it.
			   zosBlob.write(reportCache);
			   if (reportCache.hasRemaining()){
				   reportCache.compact();
			   }else{
				   reportCache.clear();
			   }
			   
			   

		   }catch (Exception e) {
			   doCmdResp_rc = 1001;
			   doCmdResp_errmsg = utilities.getErrorMessage(doCmdResp_rc, "apa_msg_");
			   String logstr = "runGetObsReports: Return Code " + doCmdResp_rc + ", Catch error. " + e;
			   log.error(logstr);
		   }
		   reportDescriptor = 0; // reset
		   try{
			   // The absolute getShort reads index 24 whatever the position. The value is kept in
			   // reportDescriptor, where any non-zero value overrides bBuf's own descriptor in
			   // checkResponse and getDescriptor; a value of 13 also triggers parsePVMLLog.
			   reportDescriptor = reportCache.getShort((tcpipHeaderOffset + 10));  
			   if (reportDescriptor ==  13) {
				   parsePVMLLog();
			   }
		   }catch (Exception ex ){
			   String logstr = "runGetObsReports: Exception extracting error descriptor. " + ex ;
			   System.out.println("ApaSession - " + logstr);
			   log.error(logstr);
		   }
		   // Returns the bytes still between 0 and the cache position after the final write, which
		   // is empty when the file write took everything.
		   int reportCacheLen = reportCache.position();
		   reportCache.clear();
		   byte [] bytes = new byte[reportCacheLen];
		   reportCache.get(bytes,0,bytes.length);
		   try{
			   zosBlob.close();
			   zosBlob = null;
		   }catch (Exception e){
			   logMessage('E',"runGetObsReports: zosBlob close exception. " + e);
		   }
		   // rptCookie is replaced even when no STATUS message came, and then becomes empty.
		   rptCookie = tempCookie;
		   return  bytes;
	   }
    /**
     * Takes 26 characters at offset 33 of reportCache as the status text and parses the part of
     * its first comma field after seven characters as a number for the monitor. For a field
     * "STATUS 12345" the value 12,345 is shown. A non-numeric value makes the Float constructor
     * throw to runGetObsReports.
     */
    private String parseNullTerminatedString() {
		int offset = tcpipHeaderOffset + bnetHeaderOffset;  
		String messageValue = null;
		   // get the status message that follows the headers
		messageValue = reportCacheToString(offset, 26);
		logMessage('D',"parseNullTerminatedString: messageValue: " + messageValue);
		String[] statusSplit = messageValue.split(",");
		String bytesmsg = statusSplit[0].substring(7,statusSplit[0].length()).trim();
		logMessage('D',"parseNullTerminatedString: bytesmsg: " +bytesmsg);
		float fbytesmsg = new Float(bytesmsg);
		if (monitor != null) {
			monitor.subTask(Messages.getString("ApaSession.Job.SubTask.Step1of3") + decfmt.format(fbytesmsg) + Messages.getString("ApaSession.Job.SubTask.BytesFormatted"));
		}			   
		return messageValue;
    }
   /**
    * Closes the socket connection.
    */
   public void endSession() {
		// Closes whichever socket sslOn selects; closing a socket also closes its streams, so
		// startSession must run again before any further send.
		enableEmail = false;
		try{
			if (sslOn){
				if (sslSocket != null){
					sslSocket.close();
					logMessage('D',"endSession: sslSocket closed");
				}
			}else{
				if (socket != null){
					socket.close();
					logMessage('D',"endSession: socket closed");
				}
			}
		} catch (Exception e) {
	    	logMessage('E',"endSession: Exception error. " + e);
		}
	   }
	   /**
	    * Closes the socket connection during cancel.
	    */
		public void cancelSession() {
			// Matches endSession apart from the log text; closing the socket also makes a read
			// blocked on it in another thread end with an exception.
			enableEmail = false;
			try{
				if (sslOn){
					if (sslSocket != null){
						sslSocket.close();
						
				    	logMessage('D',"cancelSession: sslSocket closed");
					}
				}else{
					if (socket != null){
						socket.close();
				    	logMessage('D',"cancelSession: socket closed");
					}
				}
			} catch (Exception e) {
		    	logMessage('E',"cancelSession: Exception error. " + e);
			}
		}

		/**
		 * Builds a request frame: a 14-byte text header, the "CAZ " eye-catcher and fixed fields
		 * up to byte 32, then the command text from byte 33. The length field at 27 is set from
		 * iPayloadLen, adjusted to the byte count. Payloads longer than 13 characters that start
		 * with VALIDATE, UPDSPMLIST, IMPORT or GETOBSREPORTS get their first two '|' replaced by
		 * the byte -3. EXECSTCCMD gets that byte after its second word and after its end.
		 */
		public byte[] buildMessage(String sPayload,int iPayloadLen) {
			// The extra 1024 bytes cover the 33 header bytes plus the trailing delimiter and zero
			// byte.
			int iHdrBuffSize = sPayload.getBytes().length + 1024;   // header buffer based upon payload length + 1kb
			byte[] bHdrBuf = new byte[iHdrBuffSize];
			ByteBuffer bbHdrBuf = ByteBuffer.wrap(bHdrBuf);
			String sCAZ = "CAZ ";
			byte[] bCAZ = sCAZ.getBytes();
			int starti = 14;
			boolean bExecstccmd = false;
			boolean bValidate = false;
			if (sPayload.length() >13) {
				if (sPayload.startsWith("EXECSTCCMD")){
					
					bExecstccmd = true;
				}else if (sPayload.substring(0, 8).equals("VALIDATE") | 
					    sPayload.startsWith("UPDSPMLIST")|
					    sPayload.startsWith("IMPORT")
				){
					bValidate = true;
				}else if (sPayload.startsWith("GETOBSREPORTS")){
					// GETOBSREPORTS counts two more than its characters in the length field, so a
					// 15-character command gives 17.
					iPayloadLen +=2;
					bValidate = true;
				}
			}
			bbHdrBuf.clear();
			bbHdrBuf.position(starti);
			bbHdrBuf.put(bCAZ,0,sCAZ.length());
			
			// fixed header fields following the "CAZ " eye-catcher
			short sUnit=1;
			bbHdrBuf.putShort(18, sUnit);       //  value 0x0001     18    2
			
			byte bUnitKeyField=0;
			bbHdrBuf.put(20, bUnitKeyField);        //  value 0x00      20   1
			
			byte  bUTK=0;
			bbHdrBuf.put(21, bUTK);       //                 21   1
			
			byte  bO=2;
			bbHdrBuf.put(22, bO);   //         	  		22   1
			
			byte  bUT=1;
			bbHdrBuf.put(23, bUT);   //                 23   1

			short sUHL=2;
			bbHdrBuf.putShort(24, sUHL);  //                  24   2

			byte  bM=0;
			bbHdrBuf.put(26, bM);               //      26   1 

			int iUDLEC=iPayloadLen;
			bbHdrBuf.putInt(27, iUDLEC);    // payload length       27   4
			
			byte bUD = 0;
			bbHdrBuf.put(31, bUD);                     //  		31  1
			
			short sUHLAK = 19;
			bbHdrBuf.put(32, (byte) sUHLAK);       //  		32  1
				
	// Construct the command that follows the header

			byte[] bCmd = null;
			int pos1 = 0;
			int pos2 = 0;
			int posA = 0;
			// The command text starts at byte 33, right after the fixed field at 32.
			bbHdrBuf.position(tcpipHeaderOffset + bnetHeaderOffset);
			if (!bExecstccmd) {
				bCmd = sPayload.getBytes();
				bbHdrBuf.put(bCmd,0,bCmd.length);
				// Adds the difference between the byte and character counts, so the field holds
				// the encoded length; for single-byte text it stays iPayloadLen.
				bbHdrBuf.putInt(27, iPayloadLen + bCmd.length - sPayload.length());
				if (bValidate) { // set the delimiters for VALIDATE
					pos1 = sPayload.indexOf("|");
					pos2 = sPayload.indexOf("|",pos1+1);
					// Character indexes of the '|' become byte indexes by encoding the text up to
					// and including each one; in "VALIDATE|a|b" they are 8 and 10, written at 41
					// and 43. The position then rests one past the second delimiter, which decides
					// where the frame ends.
					pos1 = sPayload.substring(0, pos1 + 1).getBytes().length - 1;
					pos2 = sPayload.substring(0, pos2 + 1).getBytes().length - 1;
					bbHdrBuf.position(tcpipHeaderOffset + bnetHeaderOffset +pos1);
					bbHdrBuf.put((byte)-3);      
					bbHdrBuf.position(tcpipHeaderOffset + bnetHeaderOffset +pos2);
					bbHdrBuf.put((byte)-3);      
				}
			}else{
				String sPayload1 = sPayload;
		        sPayload1 = sPayload1.trim();
		        int posBlank = sPayload1.indexOf(" ");
		        // For "EXECSTCCMD AB CD" the second space is at 13, so byte 46 becomes the
		        // delimiter. The text ends at 49, where another delimiter goes, and the frame is
		        // 51 bytes.
		        String sCmd1 = sPayload1.substring(0,posBlank + 1);
		        String sCmd2 = sPayload1.substring(posBlank + 1);
		        String newPayload = sCmd1+sCmd2;
		        posA = newPayload.indexOf(" ") + 1;
				pos1 = newPayload.indexOf(" ",posA + 1);
				pos2 = newPayload.length();
				System.out.println(pos1 + " ... " + pos2 + " ... " + newPayload);
				bCmd = newPayload.getBytes();
				bbHdrBuf.put(bCmd,0,bCmd.length);
				bbHdrBuf.putInt(27, iPayloadLen + bCmd.length - newPayload.length());
				pos1 = newPayload.substring(0, pos1 + 1).getBytes().length - 1;
				pos2 = bCmd.length;
				bbHdrBuf.position(tcpipHeaderOffset + bnetHeaderOffset +pos1);
				bbHdrBuf.put((byte)-3);         
				bbHdrBuf.position(tcpipHeaderOffset + bnetHeaderOffset +pos2);
				bbHdrBuf.put((byte)-3);      
			}
			// The frame length is the current position plus one trailing zero byte. It is written
			// as ten digits followed by "B000" over bytes 0 to 13, the space left free at the
			// start.
			Integer messageLength = bbHdrBuf.position() + 1;
			String sMessageLength = String.format("%010d", messageLength);
			String sVicHeader = sMessageLength + "B" + "000";
			byte[] bVicHeader = sVicHeader.getBytes();
			bbHdrBuf.position(0);
			bbHdrBuf.put(bVicHeader,0,sVicHeader.length());
			int retBufSize = messageLength;
			byte[] bRetBuf = new byte[retBufSize];
			for (int i = 0; i < retBufSize; i++) {
				bRetBuf[i] = bHdrBuf[i];
			}
			if (log.isDebugEnabled()){
				dumpMessage("Send",bRetBuf,"ALL");
			}

			return bRetBuf;
		   }
           /**
            *  Reads a string from bBuf, mapping 0xFA bytes to '|'.
            */
	   private String byteBufToString(int offset, int length) {
		   // Absolute gets leave bBuf's position and limit unchanged. Bytes are decoded with the
		   // platform charset and trimmed, so padded numeric fields parse with Integer.parseInt.
		   byte[] ba = new byte[length];
		   for (int j = 0; j < length; j++) {
			   ba[j] = bBuf.get(offset + j);
			   if ((int)ba[j] == -6)
				   ba[j] = (byte) 124;
		   }

		   String sValue = new String(ba).trim();
		   return sValue;
	   }  
	// create a String only based upon report buffer
	   private String reportCacheToString(int offset, int length) {
		   // Reads reportCache the same way as byteBufToString but without mapping delimiter
		   // bytes.
		   byte[] reportCacheBa = new byte[length];
		   for (int j = 0; j < length; j++) {
			   reportCacheBa[j] = reportCache.get(offset + j);
		   }
		   String sValue = new String(reportCacheBa).trim();
		   reportCacheBa = null;
		   return sValue;
	   }

	   /**
	    * Add a single command line parm and substitute value
	    */
	public int buildCommandParm(String parmName, String parmVal) {
	       // Appends " NAME=(value)" to commandLine. DESCR gets NAME="value" and DIRS or TMSEL get
	       // NAME=("value"); for example, ("DESCR","abc") appends " DESCR="abc"".
	       String parmWrapper1 = "=(";
	       String parmWrapper2 = ")";
	       if (parmName.equals("DESCR")) {
	               parmWrapper1 = "=\"";
	               parmWrapper2 = "\"";
	       }
	       if ((parmName.equals("DIRS"))|(parmName.equals("TMSEL"))) {
	               parmWrapper1 = "=(\"";
	               parmWrapper2 = "\")";
	       }  // DIRS and TMSEL values are quoted like DESCR
	          
	       String commandParms = new String(parmName + parmWrapper1
	                       + parmVal + parmWrapper2);
	       commandLine = new String(commandLine + " " + commandParms);
	       return 0;
		}
//		method to accept a single name with a defined array collection of occurrences
	
	   public int buildCommandParm(String parmName, ArrayList<String> parmVal) {
		       // Appends one NAME=(value) item per list element, without the quoting the
		       // single-value form gives DIRS; ["A","B"] for DIRS gives " DIRS=(A) DIRS=(B)", and
		       // an empty list appends nothing.
		       String parmWrapper1 = "=(";
		       String parmWrapper2 = ")";
		       for(int i = 0; i < parmVal.size(); i++){
			       String commandParms = new String(parmName + parmWrapper1
			                       + parmVal.get(i) + parmWrapper2);
			       commandLine = new String(commandLine + " " + commandParms);
		       }
		       return 0;
	  }
	// build a specific type of DI=(0,FOR=n)  min and number of times
	
	   public int buildCommandParm(String parmName, int min, int times) {
		       // For ("DI", 0, 3) this appends " DI=(0,FOR=3)".
		       String parmWrapper1 = "=(";
		       String parmWrapper2 = ",FOR=";
		       String parmWrapper3 = ")";
		       String commandParms = new String(parmName + parmWrapper1
		                       + min  + parmWrapper2 + times + parmWrapper3);
		       commandLine = new String(commandLine + " " + commandParms);
		       return 0;
	  }
	// build a parameter with a one integer value
	   public int buildCommandParm(String parmName, int number) {
		       // For ("N", 5) this appends " N=(5)".
		       String parmWrapper1 = "=(";
		       String parmWrapper2 = ")";
		       String commandParms = new String(parmName + parmWrapper1
		                       + number + parmWrapper2);
		       commandLine = new String(commandLine + " " + commandParms);
		       return 0;

	  }
	   // Decodes the CP1047 log in reportCache, logs it and keeps its last CAZnnnn message
	   private void parsePVMLLog() {
		   // The text starts at byte 33 and is decoded with the CP1047 code page. The last match
		   // of CAZ followed by four digits, up to the next carriage return, becomes
		   // CAZErrorMessage; a match at index 0 counts as none. When no carriage return follows,
		   // substring throws, the error is printed and CAZErrorMessage keeps its earlier value.
		   String cazprint_log = null;
		   String logstr ="Start of Parse CAZPRINT LOG";
		   System.out.println(logstr);
		   log.error(logstr);

		   int offset = tcpipHeaderOffset + bnetHeaderOffset;

		   // The payload length is the int at byte 27, the same field buildMessage fills; a length
		   // beyond the cache content makes get throw to the caller's catch, which logs it.
		   int payloadLength = reportCache.getInt(tcpipHeaderOffset + 13);

		   byte[] ba = new byte[payloadLength];
		   String errorCodePage = "CP1047";
		   for (int j = 0; j < payloadLength; j++) {
			   ba[j] = reportCache.get(offset + j);
		   }
		   try {
			   cazprint_log = new String(ba,errorCodePage);
			   String cazRegex = "CAZ\\d\\d\\d\\d"; //Pattern of the regular expression you want to match
			   Pattern cazPattern = Pattern.compile(cazRegex); //Compile the pattern
			   Matcher matcher = cazPattern.matcher(cazprint_log); //Pass in the String to search
			   int lastMessageLocation = 0;
			   while (matcher.find()){
				   lastMessageLocation = matcher.start();
			   }		   
			   if (lastMessageLocation > 0){
				   int CAZnewLine = cazprint_log.indexOf("\r",lastMessageLocation);
			       CAZErrorMessage = cazprint_log.substring(lastMessageLocation, CAZnewLine);
			   } else {
			       CAZErrorMessage = "" ;
			   }	   
		   } catch (Exception e) { 
			   System.out.println(e);
		   }
		   System.out.print(cazprint_log);
		   log.error(cazprint_log);
		   logstr ="End of Parse CAZPRINT LOG";
		   System.out.println(logstr);
		   log.error(logstr);
	   }
          /**
           *  Checks whether the z/OS server returned an error and sets
           *  returnCode, reasonCode and reason.
           */
	   public void checkResponse() {
		   // Resets the results, then checks in order: a local failure code in doCmdResp_rc,
		   // descriptor 3 through parseStructuredErrorResponse, and descriptor 13 with fixed codes
		   // 13 and 132. Any other descriptor leaves returnCode 0. A pending reportDescriptor is
		   // used once and repoints bBuf to reportCache, so parseStructuredErrorResponse reads the
		   // report data until doCmdResp restores bBuf.
		   returnCode = 0;
		   reasonCode = 0;
		   reason = "";
		   short sDescriptor = 0;
		   try{
			   sDescriptor = bBuf.getShort(tcpipHeaderOffset + 10);
			   if (reportDescriptor != 0){
				   sDescriptor = reportDescriptor;
				   bBuf = reportCache;
				   reportDescriptor = 0;      // reset it
			   }
		   }catch (Exception ex ){
			   String logstr = "checkResponse: Exception extracting error descriptor. " + ex ;
			   System.out.println("ApaSession - " + logstr);
			   log.error(logstr);
		   }
		   if (doCmdResp_rc != 0) {
			   returnCode = doCmdResp_rc;
			   // -98 and -99 clear the monitor and leave reason empty; codes of 1000 and up are
			   // looked up under apa_msg_, and the others under apa_rsn_.
			   if (returnCode == -98 | returnCode == -99)  // set monitor to null if user bailed out
				   monitor = null;
			   else if (returnCode >= 1000)
			       reason = utilities.getErrorMessage(doCmdResp_rc, "apa_msg_");
			   else 
			       reason = utilities.getErrorMessage(doCmdResp_rc, "apa_rsn_");
			   String logstr = "checkResponse: Return Code : " + returnCode + " Reason: " + reason;
			   System.out.println("ApaSession - " + logstr);
			   log.error(logstr);
		   }else if(sDescriptor == 0x3) {
			   parseStructuredErrorResponse();
		   }else if(sDescriptor == 13){
			   int retCode = 13;
			   int rsnCode = 132;
			   String messageValue = utilities.getErrorMessage(rsnCode, "apa_rsn_");
			   returnCode = retCode;
			   reasonCode = rsnCode;
			   if (CAZErrorMessage == null || CAZErrorMessage.isEmpty()){
				   reason = messageValue;
			   }else{
				   reason = CAZErrorMessage;
			   }
			   String logstr = "checkResponse: Return Code : " + retCode + "  Reason Code: " + reasonCode + " Reason: " + messageValue;
			   System.out.println("ApaSession - " + logstr);
			   log.error(logstr);
		   }
	   }
          /**
           *  Reads the return code, reason code and optional message text of a
           *  structured error response from bBuf.
           */
	   public void parseStructuredErrorResponse() {
		   // Layout from byte 33: one byte, the return code int at 34, the reason code int at 38,
		   // and the message length short at 42. When that length is positive, a one-byte offset
		   // at 44, counted from 33, locates the message text. Zero bytes in the text become
		   // newlines, and text of eight characters or fewer is dropped, leaving only the
		   // looked-up reason.
		   int offset = tcpipHeaderOffset + bnetHeaderOffset;
		   String messageValue = null;
		   byte returnCodeHB = bBuf.get(offset);
		   int retCode = bBuf.getInt(offset + 1);
		   int rsnCode = bBuf.getInt(offset + 5);
		   short msgLen = bBuf.getShort(offset + 9);
		   if (msgLen > 0){
			   int iMsgOffset = new Integer(bBuf.get(offset + 11));
			   int serMsgoffset = offset + iMsgOffset;

			   byte[] ba = new byte[msgLen];
			   for (int j = 0; j < msgLen; j++) {
				   ba[j] = bBuf.get(serMsgoffset + j);
				   if ((int)ba[j] == 0x00) {
					   ba[j] = 0x0A;
				   }
			   }
			   String messageText = new String(ba);
			   if (messageText.length() <= 8)
				   messageText = "";
			   messageValue = utilities.getErrorMessage(rsnCode, "apa_rsn_");
			   returnCode = retCode;
			   reasonCode = rsnCode;
			   reason = messageValue + ".\n\n" + messageText;
			   String logstr = "parseStructuredErrorResponse: Return Code : " + retCode + "  Reason Code: " + reasonCode + " Reason: " + messageValue;
			   System.out.println("ApaSession - " + logstr);
			   log.error(logstr);
		   } else {
			   messageValue = utilities.getErrorMessage(rsnCode, "apa_rsn_").trim();
			   returnCode = retCode;
			   reasonCode = rsnCode;
			   reason = messageValue;
			   String logstr = "parseStructuredErrorResponse: (2) Return Code : " + retCode + "  Reason Code: " + reasonCode + " Reason: " + messageValue;
			   System.out.println("ApaSession - " + logstr);
			   log.error(logstr);
		   }
	   }

// read the STC name from a positive acknowledgement
	   public String parsePositiveAck() {
		   int offset = tcpipHeaderOffset + bnetHeaderOffset;
		   stcIs = null;
		   // The STC name runs from byte 33 up to the total length given in the first ten
		   // characters; a total of 41 gives an 8-byte name, which is then trimmed.
		   int ackLength = Integer.parseInt(byteBufToString(0, 10));
		   int ackMsgLength = ackLength - offset ;
		   stcIs = byteBufToString(offset,ackMsgLength );   
		   stcIs = stcIs.trim();
		   String logstr = "parsePositiveAck: Connecting to " + stcIs;
		   System.out.println("ApaSession - " + logstr);
		   log.debug(logstr);
		   return stcIs;
	   }



	   public int getReturnCode() { return returnCode; }

	   public int getReasonCode() { return reasonCode; }

	   public String getReason() { return reason; }

	   public String getStc() { return stcIs; }

	   public Integer getDoCmdRespRc() { return doCmdResp_rc; }

	   public String getDoCmdRespErrmsg() { return doCmdResp_errmsg; }

	   public String execCommand(String apaCommand, String commandLine) {
		   // The parameter shadows the commandLine field, which stays unchanged; the result is the
		   // command and parameters padded by single spaces, so "GET" and "X" give " GET X ".
		   commandLine = " " + apaCommand + " " + commandLine + " ";
		   return commandLine;
	   }
	   /**
	    * Writes the received bBuf to the workspace file named after the command.
	    * @param fullCommand command whose first word names the file
	    * @return always 0
	    */
		   private int persistBuffer(String fullCommand){
		    int persistResult = 0;
			   // flip sets the limit to the bytes received, so the channel writes exactly those
			   // from 0. When the write completes, the position is back at that limit, and
			   // doCmdResp's later position() still gives the same count.
			   bBuf.flip();
			   fullCommand = fullCommand.trim();
			   int spacePos = fullCommand.indexOf(" ");
			   String fname="";
			   if (spacePos >0) 
				    fname = fullCommand.substring(0,spacePos);
				 else
				    fname = fullCommand;
			   // The file is named after the command's first word and is overwritten on each GET
			   // reply.
			   String fullFName = queueFile(fname);    // generate full name
			   FileOutputStream foutWorkspace = null;
			   try {
				    foutWorkspace = new FileOutputStream(fullFName);
					FileChannel fcoutWorkspace = foutWorkspace.getChannel();
					fcoutWorkspace.write(bBuf);
					fcoutWorkspace.close();
					fcoutWorkspace = null;
				  } catch (Exception e) {
					logMessage('E',"persistBuffer: Unable to write " + fullFName + ". " + e);
				  } finally {
					if (foutWorkspace != null) {
						try { foutWorkspace.close(); } catch (IOException ce) { }
					}
				  }
			return persistResult;
		}

	   private String queueFile(String fName) {
			   String qualifiedFName = "";
			   // GETSTCLIST and GETHOSTPROPERTIES live under apaDataPath plus apaData and the
			   // system name; everything else sits one folder deeper, under the active STC.
			   // apaDataPath is joined without a separator. Missing parent folders are created,
			   // but the file itself is not.
			   if(fName.equalsIgnoreCase("GETSTCLIST") | fName.equalsIgnoreCase("GETHOSTPROPERTIES") ){
				   qualifiedFName = CorePlugin.getDefault().getPreferenceStore().getString("apaDataPath") + "apaData" + File.separator + CorePlugin.getDefault().activeSystemname + File.separator  + fName + ".txt";
			   } else {
				   qualifiedFName = CorePlugin.getDefault().getPreferenceStore().getString("apaDataPath") + "apaData" + File.separator + CorePlugin.getDefault().activeSystemname + File.separator  + CorePlugin.getDefault().activeStc + File.separator   + fName + ".txt";
			   }
			File file = new File(qualifiedFName);
		    if (file.exists() == false) {
		       	file.getParentFile().mkdirs();
		    } 					// Ensure the appropriate file stucture exists
		   file = null;
		   return qualifiedFName;
		}
		   public boolean chkFile(String fName) {
			   boolean fileExists = false;
			   // Uses the same folders as queueFile, matching the special names case-insensitively
			   // after ".txt" is appended; an empty name tests the folder itself.
			   if (fName.length()>0){
				   fName = fName + ".txt";
			   }
			   File file;
			   if(fName.equalsIgnoreCase("GETSTCLIST.TXT") | fName.equalsIgnoreCase("GETHOSTPROPERTIES.TXT")){
				   //	Specific to the Host Properties/STCList
				   file = new File(CorePlugin.getDefault().getPreferenceStore().getString("apaDataPath") + "apaData" + File.separator + CorePlugin.getDefault().activeSystemname + File.separator  +  fName);
			   }else{ 
				   file = new File(CorePlugin.getDefault().getPreferenceStore().getString("apaDataPath") + "apaData" + File.separator + CorePlugin.getDefault().activeSystemname + File.separator + CorePlugin.getDefault().activeStc + File.separator   +  fName);
			   }
			   if (file.exists() == true) {
				   fileExists = true;
			   }
			   return fileExists;
		   }
		   private void logMessage(char loglevel,String logstr){
			   // Every message also goes to standard output. 'E', 'I' and 'W' pick error, info and
			   // warn, and any other character, such as 'D', logs at debug.
			   System.out.println("ApaSession - " + logstr);
			   switch (loglevel){
			   case 'E' :log.error(logstr);break;
			   case 'I' :log.info(logstr);break;
			   case 'W' :log.warn(logstr);break;
			   default  :log.debug(logstr);break;
			   }
		   }
		   public void dumpMessage(String function, byte[] message, String dumpLength){
			   int byteCount = 0;
			   int formatCount = 0;
			   int messageOffset = 0;
			   int messageLength = 0;
			   // Prints up to dumpLength bytes ("ALL" or a number, capped at the array length), 16
			   // per line. Each line shows the offset, every byte as 0x.., then printable ASCII 32
			   // to 126 with dots for the rest. An empty array prints a note instead, and a
			   // dumpLength that is not a number makes parseInt throw.
			   if (dumpLength.equalsIgnoreCase("ALL"))
			       messageLength = message.length;
			   else{
			       messageLength = Integer.parseInt(dumpLength);
			       if (messageLength > message.length)
				       messageLength = message.length;
			   }
				   
			   if (message.length == 0){
				   System.out.println("No message to print");
				   return;
			   }
			   System.out.println(function + " Message:");
			   log.debug(function + " Message:");
			   StringBuilder messageBuffer = new StringBuilder();
			   String hexMessage ="";
			   String asciiMessage ="";
			   byteCount=0;
			   messageOffset = 0;
			   while(byteCount < messageLength){
	               // A line is emitted only when the next one starts, so the last, possibly short
	               // line is printed after the loop.
	               if(byteCount%16==0){
	            	   if (byteCount != 0){
	            	   messageBuffer.append(hexMessage);
	            	   messageBuffer.append("\t");
	            	   messageBuffer.append(asciiMessage);
					   log.debug(messageBuffer.toString());
					   System.out.println(messageBuffer.toString());
					   messageBuffer.setLength(0);
	               }
	            	asciiMessage = "";
	            	hexMessage = String.format("%#06x ", messageOffset);
	           }
	           hexMessage = hexMessage.concat(String.format("%#04x ",message[byteCount]));
                     if (message[byteCount] > 31 & message[byteCount] < 127){
	             asciiMessage = asciiMessage.concat(String.valueOf((char) message[byteCount]));
                     }else{
                 	 asciiMessage = asciiMessage.concat(".");
                     }
	           byteCount++;
	           messageOffset++;
	       }
	       if (byteCount%16 > 0){
               // Each missing byte is padded with five spaces, the width of one "0x.. " entry, so
               // the ASCII column lines up; 20 bytes leave 4 on the last line and 12 pads.
               for(formatCount=0;formatCount <(16 - (byteCount%16));formatCount++){
            	   hexMessage = hexMessage.concat("     ");
              }

           }
           messageBuffer.append(hexMessage);
           messageBuffer.append("\t");
           messageBuffer.append(asciiMessage);
		   log.debug(messageBuffer.toString());
		   System.out.println(messageBuffer.toString());
	   }
         	public static String byteArrayToHexString(byte[] b){
         		// Two uppercase hex digits per byte, zero-padded, so {0x0A, (byte) 0xFF} gives
         		// "0AFF"; the 0xff mask keeps negative bytes from sign-extending.
         		StringBuffer sb = new StringBuffer(b.length * 2);
         		for (int i = 0; i < b.length; i++){
         			int v = b[i] & 0xff;
         			if (v < 16) {
         				sb.append('0');
         			}
         			sb.append(Integer.toHexString(v));
         		}
         	    return sb.toString().toUpperCase();
         	}

       public short getDescriptor()
       {
     	   // Returns the descriptor short at byte 24 of bBuf, or the pending reportDescriptor,
     	   // which is consumed and repoints bBuf to reportCache as in checkResponse; whichever of
     	   // the two runs first uses up the pending value.
     	   short sDescriptor = 0;
     	   try{
     		   sDescriptor = bBuf.getShort(tcpipHeaderOffset + 10);
     		   if (reportDescriptor != 0){
     			   sDescriptor = reportDescriptor;
     			   bBuf = reportCache;
     			   reportDescriptor = 0;      //    reset it
     		   }
     	   }catch (Exception ex ){
     		   String logstr = "getDescriptor: Exception extracting error descriptor. " + ex;
     		   System.out.println("ApaSession - " + logstr);
     		   log.error(logstr);
     	   }
     	   return sDescriptor;
       }
      	/**
      	 * Branches on the static defaultTrustStore set by setSsl. With the default store it
      	 * handshakes at once. If that fails, it asks the user when the untrustedHostWarning
      	 * preference is on and proceeds otherwise, then re-initialises the context and opens a new
      	 * socket, with the trust managers built here when proceeding or the default ones when not.
      	 * With a configured store no explicit handshake is made; it happens on first use, such as
      	 * getSession in displaySecureSocket. Failures leave sslSocket null.
      	 */
      	public void establishSSL(String hostName,int port,boolean defaultTrustSore){
    		if (defaultTrustStore){
    	    	try {
    	    		context = SSLContext.getInstance("TLS");
    	            context.init(null, null, null);
    	            sf = context.getSocketFactory();
    				sslSocket = (SSLSocket) sf.createSocket(hostName, port); 
    				sslSocket.setEnabledCipherSuites(sslCiphers);
    				sslSocket.setEnabledProtocols(sslProtocols);
    				sslSocket.startHandshake();
    	    	} catch (Exception e) {
    	    		try{
    	    			if (CorePlugin.getDefault().getPreferenceStore().getBoolean("untrustedHostWarning")){
    	    				promptNotTrustedHost();
    	    			}else{
    	    				proceedUntrustedHost = true;
    	    				
    	    			}
    	    			if (proceedUntrustedHost){
    	    				sslSocket.close();
    	    				sslSocket = null;
    	    				sf = null;
    	    				tm = new TrustManager[]{ new X509TrustManager() {
									@Override
									public void checkClientTrusted(java.security.cert.X509Certificate[] arg0, String arg1) {}
									
									@Override
									public void checkServerTrusted(java.security.cert.X509Certificate[] arg0, String arg1) {}
									
									@Override
									public X509Certificate[] getAcceptedIssuers() { return null; }
    	    				}};
    	    			}else{
    	    				if (sslSocket != null){
    	    					sslSocket.close();
    	    				}
    	    				tm = null;
    	    			}
    	    			context.init(null, tm, null);
    	    			sf = context.getSocketFactory();
    					sslSocket = (SSLSocket) sf.createSocket(hostName, port); 
    					sslSocket.setEnabledCipherSuites(sslCiphers);
    					sslSocket.setEnabledProtocols(sslProtocols);
    	    		} catch (Exception e1){
    	    			logMessage('E',"establishSSL: Unable to create ssl socket. " + e1);
    	    			sslSocket = null;
    	    		}
    	    	}
        	} else {
    			// create a context that uses the default trust managers of the configured trust store
    			try {
    				context = SSLContext.getInstance("TLS");
    				context.init(null, null, new SecureRandom());
    	    		sf = context.getSocketFactory();
    				sslSocket = (SSLSocket) sf.createSocket(hostName, port);
    				sslSocket.setEnabledCipherSuites(sslCiphers);
    				sslSocket.setEnabledProtocols(sslProtocols);
    			} catch (Exception e){
    				logMessage('E',"establishSSL: Unable to create ssl socket. " + e);
    				sslSocket = null;
    			}
    		}
    		if (sslSocket != null){
    			displaySecureSocket();
    		}
    	}
       	public void promptNotTrustedHost(){
    		// syncExec runs the confirm dialog on the SWT UI thread and blocks the caller until it
    		// is answered, so proceedUntrustedHost is set by the time the method returns.
    		Display.getDefault().syncExec(new Runnable() {
    		@Override
    		public void run()
    		{
   				proceedUntrustedHost = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),Messages.getString("ApaSession.SSL.unTrustedHostTitle"), Messages.getString("ApaSession.SSL.unTrustedHostMessage"));
    		}
    		});
    	}	
    	public void displaySecureSocket(){
    		String methodName = "displaySecureSocket ";
    		try {
    	    	// getSession starts the handshake if it has not run yet. Only the first
    	    	// certificate of the peer chain is logged; a failure in this block is printed, and
    	    	// the protocol and cipher lists are still logged at debug level.
    	    	SSLSession session = sslSocket.getSession();
    	    	javax.security.cert.X509Certificate[] peerCertArray = session.getPeerCertificateChain();
                logMessage('I',methodName + ":  Java Version:           " + System.getProperty("java.version"));
                logMessage('I',methodName + ":  SSL Cipher:             " + session.getCipherSuite());
                logMessage('I',methodName + ":  SSL Protocol:           " + session.getProtocol());
                logMessage('I',methodName + ":  Peer Host:              " + session.getPeerHost());
                logMessage('I',methodName + ":  Client DN:              " + peerCertArray[0].getSubjectDN().getName());
                logMessage('I',methodName + ":  Issuer:                 " + peerCertArray[0].getIssuerDN().getName());
                logMessage('I',methodName + ":  SigAlgName:             " + peerCertArray[0].getSigAlgName());
                logMessage('I',methodName + ":  sigAlgOID:              " + peerCertArray[0].getSigAlgOID());
                logMessage('I',methodName + ":  Max Allowed Key Length: " + Cipher.getMaxAllowedKeyLength(peerCertArray[0].getSigAlgName()));
                logMessage('I',methodName + ":  Untrusted Host Connection Warning:           " + CorePlugin.getDefault().getPreferenceStore().getBoolean("untrustedHostWarning"));
    		} catch (Exception e){System.out.println(e.toString());}

    		logMessage('D',methodName  + "List of Supported Protocols");
    		logMessage('D',methodName  + "===========================");
    		String[] supportedProtocols = sslSocket.getSupportedProtocols();
    		for (int i = 0;i < supportedProtocols.length;i++){
        		logMessage('D',methodName + supportedProtocols[i]);
    		}

    		logMessage('D',methodName  + "List of Supported Cipher Suites");
    		logMessage('D',methodName  + "===============================");
    		String[] supportedCiphers = sslSocket.getSupportedCipherSuites();
    		for (int i = 0;i < supportedCiphers.length;i++){
        		logMessage('D',methodName + supportedCiphers[i]);
    		}

    		logMessage('D',methodName  + "List of Enabled Protocols");
    		logMessage('D',methodName  + "===========================");
    		String[] enabledProtocols = sslSocket.getEnabledProtocols();
    		for (int i = 0;i < enabledProtocols.length;i++){
        		logMessage('D',methodName + enabledProtocols[i]);
    		}

    		logMessage('D',methodName  + "List of Enabled Cipher Suites");
    		logMessage('D',methodName  + "=============================");
    		String[] enabledCiphers = sslSocket.getEnabledCipherSuites();
    		for (int i = 0;i < enabledCiphers.length;i++){
        		logMessage('D',methodName + enabledCiphers[i]);
    		}
    		
    	}
}
