/*
 * Fetches the template list for the active started task from the remote session and builds a
 * one-level TemplateModel tree under a fresh root. getTemplateList checks for an active task, then
 * getRemoteTemplateList sends CONNSTC followed by GETTEMPLATELIST and stops early on any nonzero
 * return code. On success it walks the response entries with parsePME and byteBufToString. Each
 * parsed model is attached to root and recorded in templates and templateId. The session's header
 * offsets locate the count, the record length and the first entry.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.TemplateModel;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class TemplateList {

	Constants constants = new Constants();
	ParseUtilities parseutils = new ParseUtilities();
	
	public final String STATUS_FORMAT_LONG = "long";
	public final String STATUS_FORMAT_SHORT = "short";
	
	boolean displayField;
	byte[] bRespBuffer;
	
	int lrecl = 2048;
	SimpleDateFormat dtfmt = new SimpleDateFormat("yyyyMMddHHmmssSS");
	SimpleDateFormat dtfmtlist = new SimpleDateFormat("EEEE MMM dd yyyy HH:mm:00.00");
	

	TemplateModel parent;
	/**
	 * The entry parsePME is building; the loop in getRemoteTemplateList reads it afterwards to
	 * decide whether the entry is kept.
	 */
	TemplateModel templatemodel;
	TemplateModel templatemodels;
	TemplateModel root = new TemplateModel(null);
	
	public List<TemplateModel> templates;
	/**
	 * Filled in step with templates, so index i in both lists refers to the same template.
	 */
	public List<Integer> templateId;
	public int totalTemplates = 0;

	String templateScope = "";
	String userId = "";
	
	Date tmpdate;
    Date requestDate;

	byte[] pmex_h_type = new byte[1];
	int reqnum;
	byte[] pme_flagse = new byte[1];
	
	boolean errMsgStatus = false;

	/**
	 * With no active task nothing is sent and the previously built tree is returned, which is null
	 * before any successful call; otherwise the scope is passed as the GETTEMPLATELIST argument.
	 */
	public TemplateModel getTemplateList(String scope, String user, IProgressMonitor monitor) throws Exception {

		if (CorePlugin.getDefault().activeStc.length() <= 0) {
			return templatemodels;
		} else {	
			templateScope = scope;
			userId = user;
		
			getRemoteTemplateList(monitor);
		
			templatemodels = root;
			// templateId is recreated on every remote call, so three parsed templates give 2, and
			// an early return or an empty list gives -1.
			totalTemplates = templateId.size() - 1;			
		
			return templatemodels;
		}
	}
	
	/**
	 * Never reset, so ids keep rising across calls on the same instance and also count entries
	 * whose parse failed.
	 */
	int itemplateId = 0;
	
	public void getRemoteTemplateList(IProgressMonitor monitor) throws Exception {
		
		// Get the LIST of templates from the remote
		String[] commandarr = new String[2];
		// These are replaced before any command is sent, so an early return leaves empty lists and
		// a childless root rather than the previous results.
		templates = Collections.synchronizedList(new ArrayList<TemplateModel>());
		templateId = new ArrayList<Integer>();		
		root = new TemplateModel(null);
		
		// CONNSTC to set active STC
		commandarr[0] = "CONNSTC" + " " + CorePlugin.getDefault().activeStc;
		// Then issue GETTEMPLATELIST command
		commandarr[1] = "GETTEMPLATELIST" + " " + templateScope;
		
		// connect to the active STC	
		String logstr = "getRemoteTemplateList:  Running " + commandarr[0];
		System.out.println("TemplateList - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);
		CorePlugin.getDefault().session.doCmdResp(commandarr[0], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
		
		// Check response before going any further
		CorePlugin.getDefault().session.checkResponse();
		// A code of 1000 or more returns without logging, while any other nonzero code is logged
		// as an error; both stop processing.
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			return;
		} else if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			logstr = "getRemoteTemplateList:  error RC - " + CorePlugin.getDefault().session.getReturnCode();
			System.out.println("TemplateList - " + logstr);
			CorePlugin.getDefault().log.error(logstr);			
			return;
		}
		
		logstr = "getRemoteTemplateList:  Running " + commandarr[1];
		System.out.println("TemplateList - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);
		
		// Send the GETTEMPLATELIST command
		bRespBuffer = CorePlugin.getDefault().session.doCmdResp(commandarr[1], CorePlugin.getDefault().getPreferenceStore().getString("dataSource"));
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		
		// Check response before going any further
		CorePlugin.getDefault().session.checkResponse();
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			return;
		} else if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			logstr = "getRemoteTemplateList:  error RC - " + CorePlugin.getDefault().session.getReturnCode();
			System.out.println("TemplateList - " + logstr);
			CorePlugin.getDefault().log.error(logstr);			
			return;
		}
		
		parseutils.setBbRespBuffer(bbRespBuffer);
		short newLen = 0;
		
		// Parse the list
		bbRespBuffer.clear();
		// The entry count sits two bytes past the network and TCP/IP headers, and a record length
		// of zero means each entry carries its own length.
		int iNumber = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset + 2);
		// Get total len
		int iLen = bbRespBuffer.getInt(CorePlugin.getDefault().session.bnetHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset + CorePlugin.getDefault().session.lseHeaderOffset_len);
		int quarterNumber = iNumber / 4; 
		int offset = CorePlugin.getDefault().session.bnetHeaderOffset  + CorePlugin.getDefault().session.lseHeaderOffset + CorePlugin.getDefault().session.tcpipHeaderOffset;
		
				
		Byte[] bSSLOE_version = new Byte[1];
		// The version is read once from the first entry and applied to every entry in the loop.
		bSSLOE_version[0] = bbRespBuffer.get(offset  + Integer.parseInt("2", 16)); // SSLOE version byte
	     
		 int ssloe_version = bSSLOE_version[0];
		
		System.out.println("**THE PME VERSION for TEMPLATELIST IS " + ssloe_version);
		
		// Parse number of templates in this response
		for ( int idx = 0; idx < iNumber && offset >= 0 && offset < bRespBuffer.length; idx++) {
			
			// Cleared first so a model left over from an earlier entry is never attached if this
			// entry fails.
			templatemodel = null;
			
			try {
				// For variable-length entries the leading short is the full entry length and
				// parsing starts ssloeOffset bytes in.
				if (iLen == 0) {
					// Variable length, get the real size
					newLen = bbRespBuffer.getShort(offset + 0);
					offset = offset + CorePlugin.getDefault().session.ssloeOffset;
				}
				// Parse the PME (template)
				parsePME(offset, ssloe_version);				
			} catch (Exception e) {
				//ignore any error on parsePME but log it
				try {					
					// A failing entry is logged and skipped, but the loop still advances the
					// offset and moves on.
					logstr = "getRemoteTemplateList:  skipped template id " + itemplateId + ", error exception: " + e;
					System.out.println("TemplateList - " + logstr);
					CorePlugin.getDefault().log.error(logstr);
					
					templatemodel = null;								
				} catch (Exception ignore) {
					// ignore, it's just a backup plan if things go really bad.
				}
			}
			
			if (templatemodel != null) {
				// root is created anew on every call, so only children from this call are
				// attached.
				templatemodels = root;
				templatemodels.child.add(templatemodel);
				templates.add(templatemodel);
				templateId.add(itemplateId);			
			}
			
			// Adjust the offset based on the record length
			if (iLen == 0) {
				// Net step is newLen: with newLen 400 and ssloeOffset 8, parsing began at start+8
				// and the next entry starts at start+8+392, which is start+400.
				offset = offset + newLen - CorePlugin.getDefault().session.ssloeOffset;
			} else {
				offset = offset + iLen;
			}			
		}
	}

	/**
	 * Reads fixed field offsets relative to the entry start; any read past the buffer end throws
	 * and is caught by the caller's loop.
	 */
	private void parsePME(int offset, int ssloe_version) {
		
		
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		
		// Decode the PME
		int overlay_offset = 0;  
		
	     if ( ssloe_version == 2) {   
	        overlay_offset = 4; // PMEX_HEADER LENGTH
	     }	    
	    if (ssloe_version >= 3) {
	       overlay_offset = 28 + 128; 	    	
	    }
		
		// Incremented before any field is read, so the id matches the count of entries attempted.
		itemplateId++;
		
		// Create a pmemodel for the row from the pme data
		parent = root;
		// Create the model
		templatemodel = new TemplateModel(parent);
		
		
        // ****** PME OVERLAY *********
		
		Date pme_stck_req = null;
		// get reqdate 	
		long lSTCK = bbRespBuffer.getLong(offset + Integer.parseInt("8", 16)); //8
		// The eight bytes at 0x8 hold a STCK clock value that parseutils converts to a Date.
		pme_stck_req = parseutils.parseSTCK(lSTCK);
		templatemodel.reqdate = pme_stck_req;
		tmpdate = pme_stck_req;
		requestDate = pme_stck_req;
		
		// Get variant
		String pme_variant = byteBufToString(offset + Integer.parseInt("18", 16), 1); //18
		templatemodel.variant = pme_variant;
		
		// Get ownedby
		String pme_userid = byteBufToString(offset + Integer.parseInt("1A", 16), 8); //1A
		templatemodel.ownedby = pme_userid;
		
		// get jobname
		String pme_jobname = byteBufToString(offset + Integer.parseInt("22", 16), 8); //22
				
		// A variant J jobname that fills all eight bytes gets a wildcard, so PAYROLL1 becomes
		// PAYROLL1%; shorter names were trimmed to fewer than eight characters and stay unchanged.
		if (pme_jobname.length() == 8 && pme_variant.equals("J")) {
			if (!pme_jobname.contains("%")) {
				pme_jobname = pme_jobname.concat("%");	// Pad with a % sign
			}
		} 
			
		templatemodel.jobname = pme_jobname;
		
		// Get description
		String pme_desc = byteBufToString(offset + Integer.parseInt("66", 16), 48); //66
		templatemodel.description = pme_desc;	
		
		// gets the template name
		String pme_templateName = byteBufToString(offset + Integer.parseInt("17F", 16), 17); //17F
		templatemodel.templateName = new String (pme_templateName);

	}
	
	/**
	 * Decodes with the platform default charset and trims spaces at both ends.
	 */
	private String byteBufToString(int offset, int length) {
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);
		byte[] ba = new byte[length];
		
		for (int j = 0; j < length; j++) {
			ba[j] = bbRespBuffer.get(offset + j);
		}
		
		String sValue = new String(ba);
		sValue = sValue.trim();

		return sValue;		
	}
}
