package com.lanvovik.core.connection;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.ZosSession;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Handles the socket side of a session: framed responses are read into a disk file and a header
 * buffer, commands are written, sessions are ended, and messages are logged or dumped in hex.
 */
public class ZosConnectionUtilities {

	public	String[]		blankarr		= {" "};
	public 	String[] 		supportedProtocols = null;
	public 	String[] 		supportedCiphers = null;

	/**
	 * zosRead - handles reading from the remote tcp/ip stream.
	 * The complete response is saved to a disk file.
	 * The first 1000 bytes are loaded into a header buffer for use by various functions.
	 * 
	 * @param command
	 * @param monitor
	 * @return
	 */


	public int zosRead(String command, IProgressMonitor monitor){

		int				numBytesRead = 0;
		int 			totalBytesRead = 0;
		int 			byteCounter = 0;
		float 			fbyteCounter = 0;
		// The first read asks for exactly this many bytes, so the length field and the body read
		// are counted from the same header size.
		int 			headerLength = ZosSession.tcpipHeaderOffset;
		int				maxDumpLength = 1000;

		int				blockSize = 0;

		try{

			blockSize = CorePlugin.getDefault().session.socketBufferSize;
		}catch (Exception e){
		}
		byte			tempArray[] = new byte[blockSize];
		int				saveHeaderLength = 1000;

		int 			messageLength;
		int 			respHeaderLen;
		String 			sValue;
		int 			percentComplete = 0;
		int 			firstDigitComplete = 0;
		int 			saveFirstDigit = 0;
		int				bytesToRead =0;

		DecimalFormat	decfmt = new DecimalFormat("###,###,###,##0");				

		if (monitor == null)
			monitor = CorePlugin.getDefault().monitor;

		String				qualifiedFName = null;

		ByteBuffer			tempBuffer = null;

		// read z/OS Response Header

		try {

			// get first header length bytes

			numBytesRead = CorePlugin.getDefault().session.inputstream.read(tempArray , 0, headerLength );
			tempBuffer = ByteBuffer.wrap(tempArray , 0, numBytesRead );
			totalBytesRead = numBytesRead;

		} catch (Exception e) {
			CorePlugin.getDefault().session.doCmdResp_rc = -99;
			logMessage('I', "Command : " + command + " exception while reading z/OS Response Header.  Numbytes read : " + totalBytesRead);
			if (totalBytesRead > 0)
				dumpMessage("zosREAD", tempArray, Integer.toString(totalBytesRead));
			return -1;
		}

		// A single read may return fewer bytes than asked. A short first read ends the call with
		// -1; the header is not put together over several reads.
		if (numBytesRead < headerLength) {
			logMessage('I', "Command : " + command + " Unable to receive complete z/OS Response Header.  Bytes read: " + numBytesRead);
			if (totalBytesRead > 0)
				dumpMessage("zosREAD", tempArray, Integer.toString(totalBytesRead));
			return -1;
		}

		// the first 10 bytes of the header hold the total message length
		sValue = new String(tempArray , 0, 10).trim();
		firstDigitComplete = 0;
		try {
			// The length counts the header too. For example, "      5000" with a 20-byte header
			// leaves 4980 body bytes.
			messageLength = Integer.parseInt(sValue);
		} catch (NumberFormatException e) {
			messageLength = -1;
		}
		// A non-numeric field becomes -1 here, so it is rejected along with any length shorter
		// than the header.
		if (messageLength < headerLength) {
			logMessage('I', "Command : " + command + " Invalid message length in z/OS Response Header: " + sValue);
			dumpMessage("zosREAD", tempArray, Integer.toString(totalBytesRead));
			return -1;
		}
		// This is the body length. It sets the first read size and is the denominator for
		// progress.
		respHeaderLen = messageLength - headerLength;
		// only the leading bytes of the message are kept in memory for the header buffer
		byte	messageArray[] = new byte[Math.min(messageLength, saveHeaderLength)];

		// FileOutputStream truncates an existing file, so each response replaces the previous file
		// for this command.
		qualifiedFName = CorePlugin.getDefault().session.queueFile(command);
		FileOutputStream foutWorkspace = null;
		FileChannel fcoutWorkspace= null;
		try {
			foutWorkspace = new FileOutputStream( qualifiedFName );
			fcoutWorkspace = foutWorkspace.getChannel( );
		} catch (Exception e) {
			logMessage('I', "Command : " + command + ".  Unable to allocate file " + qualifiedFName  );
			return -1;
		}


		// save the header bytes to the file
		try {
			// The header goes to the file before any body bytes, so the file holds the whole
			// message in wire order.
			fcoutWorkspace.write( tempBuffer );
			System.arraycopy(tempArray, 0, messageArray, 0, Math.min(headerLength, messageArray.length));
		} catch (Exception e) {
			logMessage('I', "Command : " + command + " Unable to persist z/OS Response Header " );
			try {
				foutWorkspace.close();
			} catch (Exception e1){
				logMessage('I', "Command : " + command + ".  Unable to close file " + qualifiedFName  );
			}
			return -1;
		}


		//	remaining read until complete message is received

		if (respHeaderLen > blockSize)
			bytesToRead = blockSize;
		else
			bytesToRead = respHeaderLen;
		// Reads are capped at blockSize and at the bytes still owed, so no read consumes bytes
		// beyond this message.
		while (totalBytesRead < messageLength) {
			tempBuffer.clear();

			try {
				numBytesRead = CorePlugin.getDefault().session.inputstream.read(tempArray , 0, bytesToRead );
				// At end of stream the loop stops early, and the short total is returned.
				if (numBytesRead < 0)
					break;
				tempBuffer = ByteBuffer.wrap(tempArray , 0, numBytesRead );
				fcoutWorkspace.write( tempBuffer );
				// Only bytes that fall within the first messageArray.length positions are kept.
				// The copy offset is the running total before this read is added.
				if (totalBytesRead < messageArray.length)
					System.arraycopy(tempArray, 0, messageArray, totalBytesRead, Math.min(numBytesRead, messageArray.length - totalBytesRead));
				totalBytesRead += numBytesRead;  

			} catch (Exception e) {
				logMessage('I', "Command : " + command + " Error Reading z/OS Response  ");
				try {
					foutWorkspace.close();
					return -1;
				} catch (Exception e1){
					logMessage('I', "Command : " + command + ".  Unable to close file " + qualifiedFName  );
				}
			}
			if (messageLength - totalBytesRead > blockSize)
				bytesToRead = blockSize;
			else
				bytesToRead = messageLength - totalBytesRead;

			// Only body bytes are counted, to match respHeaderLen. For example, 2490 of 4980 bytes
			// gives 50%.
			byteCounter += numBytesRead;
			fbyteCounter = new Float(byteCounter);
			float frespHeaderLen = new Float(respHeaderLen);
			percentComplete = (int) ((fbyteCounter/frespHeaderLen)*100);	
			saveFirstDigit = firstDigitComplete;
			// The tens digit changes only when a 10% boundary is crossed, so the monitor is
			// updated at most about ten times.
			firstDigitComplete = percentComplete/10;
			String workstr;

			if (firstDigitComplete != saveFirstDigit){
				// Progress is shown only for GETOBSREPORTS bodies over 60 bytes.
				if ((monitor != null) &
						(command.equalsIgnoreCase("GETOBSREPORTS")) &
						(respHeaderLen > 60)
						)	{

					workstr = ("\n" + decfmt.format(fbyteCounter) + Messages.getString("ZosConnectionUtilities.Job.SubTask.Of") + decfmt.format(frespHeaderLen) + Messages.getString("ZosConnectionUtilities.Job.SubTask.BytesDownloaded"));
					monitor.subTask(Messages.getString("ZosConnectionUtilities.Job.SubTask.Step2of3") + percentComplete + Messages.getString("ZosConnectionUtilities.Job.SubTask.PctComplete") + "\n"
							+ decfmt.format(fbyteCounter) + Messages.getString("ZosConnectionUtilities.Job.SubTask.Of") + decfmt.format(frespHeaderLen)	+ Messages.getString("ZosConnectionUtilities.Job.SubTask.BytesDownloaded"));
					monitor.worked(5);
				}

			}

		}

		// wrap up
		try {

			fcoutWorkspace.close();
			fcoutWorkspace = null;
			foutWorkspace.close();
			foutWorkspace = null;

		} catch (Exception e){
			logMessage('I', "Command : " + command + ".  Unable to close files."  );
		}

		// save header information in header buffer
		// normally just save the first 1000 bytes

		ZosSession.headerBuffer.clear();
		// The header buffer is static and shared. It is cleared and then refilled from the start
		// of every response.
		if (messageArray.length >= saveHeaderLength){
			dumpMessage("zosREAD", messageArray, Integer.toString(maxDumpLength));
			ZosSession.headerBuffer.put(messageArray , 0, saveHeaderLength );
		}else{
			dumpMessage("zosREAD", messageArray, Integer.toString(messageArray.length-1));
			ZosSession.headerBuffer.put(messageArray , 0, messageArray.length-1 );
		}


		// The count includes the header bytes.
		return totalBytesRead;

	}

	/**
	 * zosWrite sends a specified tcp/ip message to the remote host.
	 * 
	 * @param bnetMessage - byte array containing message to send
	 * @param monitor - progress monitor
	 * @return 0 - success, -1- failure
	 */

	public int zosWrite(byte[] bnetMessage, IProgressMonitor monitor){

		//	write z/OS Command

		int writeRC=0;

		// The full outgoing message is dumped only when debug logging is on.
		if (CorePlugin.getDefault().log.isDebugEnabled()){
			dumpMessage("zosWrite", bnetMessage, Integer.toString(bnetMessage.length));
		}

		try {
			CorePlugin.getDefault().session.outputstream.write(bnetMessage);
			// The flush pushes the command out before the caller waits on the response.
			CorePlugin.getDefault().session.outputstream.flush();

		} catch(Exception e) {
			// Any write failure is reported only as -1; the exception is dropped.
			writeRC = -1;
		}

		return writeRC;
	}

	/**
	 * disconnectZos terminates the tcp/ip connection: sends a shutdown for a remote
	 * data source and ends the session.
	 * 
	 * Upon disconnect, the connection id is taken off of the connectedhost list so that
	 * one can reconnect with another account.
	 */


	public void disconnectZos(){

		String	DataSource;

		// send a shutdown

		DataSource = CorePlugin.getDefault().getPreferenceStore().getString("dataSource");

		// SHUTDOWN is sent when dataSource equals "remote" ignoring case, or sorts after it.
		if (DataSource.compareToIgnoreCase("remote")>= 0)
			CorePlugin.getDefault().session.doCmdResp("SHUTDOWN", CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));

		// do the rest of the shutdown
		try {
			// Failures while ending the session are ignored, so the host is still removed and the
			// connected flag is still cleared.
			CorePlugin.getDefault().session.endSession();
		} catch (Exception e) {}
		CorePlugin.getDefault().connectedHosts.remove(CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId"));
		CorePlugin.getDefault().getPreferenceStore().setValue("coreConnected",false);

	}

	/**
	 * forceCancelZos schedules a job that ends the current ZosSession and
	 * marks the active connection as disconnected.
	 */

	public void forceCancelZos(){

		// This runs as a background job so the caller does not block. Unlike disconnectZos, it
		// sends no SHUTDOWN.
		Job jobA = new Job(Messages.getString("ZosConnect.Job.Title.Force"))
		{
			public IStatus run(IProgressMonitor monitor)
			{

				monitor.beginTask(Messages.getString("ZosConnect.Job.Task.CancelReq"), 100);

				String	logstr = "forceCancelZos:  ";

				System.out.println("ZosConnect - " + logstr + "Cancelling Session");	
				CorePlugin.getDefault().log.debug(logstr + "Cancelling Session");

				try {
					CorePlugin.getDefault().session.endSession();
				} catch (Exception e) {}

				monitor.done();


				CorePlugin.getDefault().connectedHosts.remove(CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId"));
				CorePlugin.getDefault().getPreferenceStore().setValue("coreConnected",false);

				return Status.OK_STATUS;

			}
		};

		jobA.schedule();

	}

	/**
	 * logMessage prints the passed in string to the console and writes it to the log
	 * at the given level.
	 *  
	 *  @param loglevel - 'E' error, 'I' info, 'W' warning, ['D' debug]
	 *  @param logstr - string to be printed	
	 */

	public void logMessage(char loglevel, String logstr) {

		System.out.println("ZosSession - " + logstr);	
		switch(loglevel){
		case 'E':
			CorePlugin.getDefault().log.error(logstr);
			break;
		case 'I':
			CorePlugin.getDefault().log.info(logstr);
			break;
		case 'W':
			CorePlugin.getDefault().log.warn(logstr);
			break;
		default:
			CorePlugin.getDefault().log.debug(logstr);
		}

	}

	/**
	 * dumpMessage dumps the first x number of bytes in hexadecimal and ascii
	 *  
	 *  @param function - string to describe identification of dump
	 *  @param message - byte array to be dumped	
	 *  @param dumpLength - number of characters to dump, or "ALL"
	 */

	public void dumpMessage(String function, byte[] message, String dumpLength){

		int				byteCount = 0;	
		int				formatCount = 0;
		int				messageOffset = 0;
		int				messageLength = 0;

		// dumpLength is "ALL" or a decimal count, and the count is clipped to the array length.
		// Other text throws NumberFormatException.
		if(dumpLength.equalsIgnoreCase("ALL")){
			messageLength = message.length;
		}else{
			messageLength = Integer.parseInt(dumpLength);
			if (messageLength>message.length){
				messageLength = message.length;
			}
		}

		if(message.length == 0){
			System.out.println("No message to print");
			return;
		}

		System.out.println(function + " Message:" );
		CorePlugin.getDefault().log.debug(function + " Message:" );

		StringBuilder	messageBuffer = new StringBuilder();
		String hexMessage = "";
		String asciiMessage = "";

		byteCount = 0;
		messageOffset = 0;

		// print 16 bytes per line

		while (byteCount < messageLength){

			// Each line starts with its offset. For example, %#06x of 16 gives "0x0010".
			if (byteCount % 16 == 0) {
				if (byteCount != 0) {
					messageBuffer.append(hexMessage);
					messageBuffer.append("\t");
					messageBuffer.append(asciiMessage);
					CorePlugin.getDefault().log.debug(messageBuffer.toString());
					System.out.println(messageBuffer.toString());
					messageBuffer.setLength(0);
				}
				asciiMessage = "";
				hexMessage = String.format("%#06x ", messageOffset);

			}

			// Each byte takes five characters, for example "0xff ". Formatter shows a negative
			// byte as its unsigned value.
			hexMessage = hexMessage.concat(String.format("%#04x ", message[byteCount]));
			// Only printable ASCII 0x20 to 0x7E is shown as text. Bytes above 0x7F are negative in
			// Java and become '.'.
			if (message[byteCount] > 0x1F   && message[byteCount] < 0x7F) {

				asciiMessage = asciiMessage.concat(String.valueOf((char)message[byteCount]));	

			} else {
				asciiMessage  = asciiMessage.concat(".");	
			}

			byteCount = byteCount + 1;
			messageOffset = messageOffset + 1;

		}

		// account for last line

		if((byteCount % 16) > 0){
			// Each missing byte is padded with five spaces so the text column lines up. With 20
			// bytes, the last line gets 12 pads.
			for(formatCount=0;formatCount <  (16-(byteCount % 16));formatCount++ ){
				hexMessage = hexMessage.concat("     ");
			}
		}

		messageBuffer.append(hexMessage);
		messageBuffer.append("\t");
		messageBuffer.append(asciiMessage);
		CorePlugin.getDefault().log.debug(messageBuffer.toString());
		System.out.println(messageBuffer.toString());

	}

}
