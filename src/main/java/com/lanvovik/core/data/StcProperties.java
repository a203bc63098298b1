/*
 * Fetches the settings of the active stc and keeps them in public fields, either by decoding a
 * fixed-layout record returned by the host or, for a local connection, by filling fixed values.
 * getStcProperties sends the request only when an active stc name is set. getRemoteStcProperties
 * sends the GETSTCPROPERTIES command through the plugin session and stores the raw reply in
 * bRespBuffer. It then reads text fields, big-endian shorts and bit-flag bytes at hex
 * displacements past the session headers. byteBufToString reads from bRespBuffer, so the reply
 * must be stored before any field is decoded.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.VersionCompatibilityExtension;
import com.lanvovik.core.internal.ZosSession;

import java.nio.ByteBuffer;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Each call to one of the get methods overwrites only the fields it reaches, so values from an
 * earlier call stay in any field that a later call skips.
 */
public class StcProperties {

	/**
	 * Supplies decfmt4, which formats every numeric setting into its string field.
	 */
	Constants constants = new Constants();
	VersionCompatibilityExtension compat = new VersionCompatibilityExtension();
	/**
	 * Raw reply of the last remote request; byteBufToString wraps this array on every call.
	 */
	byte[] bRespBuffer;
	
	/**
	 * String forms of the settings, each produced by decfmt4 from the parsed number, except
	 * expiryprot, which is the raw one-character flag.
	 */
	public String maxsamplerate;
	public String maxsamplesize;
	public String sampledur;
	public String nsamples;
	public String expirydays;
	public String expiryprot;
	public String ussmaxobs;
	public String db2imax;
	public String imsimax;
	/**
	 * Starts empty and is set only when the reply is long enough to hold the MQI maximum.
	 */
	public String mqimax = "";
	/**
	 * Parsed numeric forms of the sample size and rate, kept alongside their formatted strings.
	 */
	public Integer imaxsamplesize;
	public Integer imaxsamplerate;
	public boolean ussobsallowed;
	public boolean imsiEnabled;
	public boolean db2iEnabled;
	public boolean cicsiEnabled;
	public boolean mqiEnabled;
	public boolean adabasEnabled;
	public boolean naturalEnabled;
	public boolean wasEnabled;
	public boolean db2xEnabled;
	public boolean sysEnabled;
	public boolean wlpEnabled;
	public boolean PABENT_FLAGS3_DescReqd;
	public boolean PABENT_FLAGS3_FillDefaults;
	public boolean PABENT_FLAGS3_DB2IDisp;
	public boolean PABENT_FLAGS3_IMSIDisp;
	public boolean PABENT_FLAGS5_MQIDisp;
	public boolean PABENT_FLAGS3_CICSIEna;              
	public boolean PABENT_FLAGS3_SecImp;        
	public boolean PABENT_CICS;
	public boolean PABENT_CICSI;
	public boolean PABENT_DB2;
	public boolean PABENT_DB2I;
	public boolean PABENT_DB2V;
	public boolean PABENT_DB2X;
	public boolean PABENT_IMS;
	public boolean PABENT_IMSI;
	public boolean PABENT_MQ;
	public boolean PABENT_MQI;
	public boolean PABENT_JAVA;
	public boolean PABENT_ADA;
	public boolean PABENT_NAT;
	public boolean PABENT_CDB2;
	public boolean PABENT_WAS;
	public boolean PABENT_SRB;
	public boolean PABENT_SYS;
	public boolean PABENT_WLP;
	public boolean PABENT_FLAGS_DefLocSys;
	/**
	 * Falls back to 20 when the reply holds no usable positive value.
	 */
	public Integer imultijoblimit;


	//================================================================
	/**
	 * Method getStcProperties
	 * Get the properties of the active stc, if one is set
	 * 
	 * @param   	monitor
	 * @return 		void
	 * @exception 	Exception
	 */
	public void getStcProperties(IProgressMonitor monitor) throws Exception {

		try {
			// With an empty name no request is sent and every field keeps its previous value.
			if (CorePlugin.getDefault().activeStc.length() > 0) {
				getRemoteStcProperties(monitor);
			}
		} catch (Exception e) {
			// Rethrows the same exception, so the caller sees request and decoding failures
			// unchanged.
			throw(e); 
		}
	}

	/**
	 * Method getLocalStcProperties
	 * When connected LOCAL there are no stc properties, so set up
	 * those which are valid for connect LOCAL
	 * 
	 * @param   	monitor
	 * @return 		void
	 * @exception 	Exception
	 */
	public void getLocalStcProperties(IProgressMonitor monitor)
		throws Exception {

		try {
			// Leading zeros fall away in the parse, so "099999" becomes 99999 and "00001000"
			// becomes 1000 before formatting.
			String smaxsamplerate = "099999";
			imaxsamplerate = new Integer(smaxsamplerate);
			maxsamplerate = constants.decfmt4.format(imaxsamplerate); 

			String smaxsamplesize = "150000";
			imaxsamplesize = new Integer(smaxsamplesize);
			maxsamplesize = constants.decfmt4.format(imaxsamplesize);

			String ssampledur = "0030";
			Integer isampledur = new Integer(ssampledur);
			sampledur = constants.decfmt4.format(isampledur);

			String snsamples = "00001000";
			Integer insamples = new Integer(snsamples);
			nsamples = constants.decfmt4.format(insamples);

			String sexpirydays = "0180";
			Integer iexpirydays = new Integer(sexpirydays);
			expirydays = constants.decfmt4.format(iexpirydays);

			// Only these seven values are set for a local connection; the intercept flags,
			// maximums and default-extractor flags are left as they were.
			expiryprot = "Y";

			String sussmaxobs = "20";
			Integer iussmaxobs = new Integer(sussmaxobs);
			ussmaxobs = constants.decfmt4.format(iussmaxobs);

			ussobsallowed = true;

		} catch (NumberFormatException ex) {
			System.out.println("StcProperties Number format exception " + ex);
		}
	}

	/**
	 * Method getRemoteStcProperties
	 *
	 * Request the properties of the active stc from the host and
	 * parse them from the response buffer
	 * 
	 * @param   	monitor
	 * @return 		void
	 * @exception 	Exception
	 */

	public void getRemoteStcProperties(IProgressMonitor monitor)
		throws Exception {

		// The command is the keyword, one space and the active stc name.
		String[] commandarr = new String[1];
		commandarr[0] =
			"GETSTCPROPERTIES"
				+ " "
				+ CorePlugin.getDefault().activeStc;

		String logstr =
			"getRemoteStcProperties:  Running " + commandarr[0];
		System.out.println("StcProperties" + " - " + logstr);
		CorePlugin.getDefault().log.debug(logstr);

		// The reply is sent to the data source named by the "dataSource" preference and returned
		// as raw bytes.
		bRespBuffer =
			CorePlugin.getDefault().session.doCmdResp(
				commandarr[0],
				CorePlugin.getDefault().getPreferenceStore().getString(
					"dataSource"));

		// A null reply ends the method before any field is touched.
		if (bRespBuffer == null) {
			logstr = "getRemoteStcProperties:  null response buffer";
			System.out.println("StcProperties" + " - " + logstr);
			CorePlugin.getDefault().log.debug(logstr);
			return;
		}
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		// checkResponse runs before getReturnCode is read, and the two return-code tests depend on
		// that order.
		CorePlugin.getDefault().session.checkResponse();

		// Codes of 1000 and above are logged as a connect error at debug level, other non-zero
		// codes as an error; in both cases no field is changed.
		if (CorePlugin.getDefault().session.getReturnCode() >= 1000) {
			logstr = "getRemoteStcProperties:  Connect error " + CorePlugin.getDefault().session.getReturnCode()+ ", set connect local";
			System.out.println("StcProperties" + " - " + logstr);
			CorePlugin.getDefault().log.debug(logstr);
			return;
		}
		if (CorePlugin.getDefault().session.getReturnCode() != 0) {
			logstr = "getRemoteStcProperties: error RC - " + CorePlugin.getDefault().session.getReturnCode();
			System.out.println("StcProperties" + " - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
			return;
		}

		if (bbRespBuffer.limit() <= 0)
			return;

		ZosSession session = CorePlugin.getDefault().session;
		int bnetHeaderOffset = ZosSession.bnetHeaderOffset;
		ZosSession session1 = CorePlugin.getDefault().session;
		// Record base: every displacement below is added to the combined length of the two session
		// headers.
		int offset = bnetHeaderOffset + ZosSession.tcpipHeaderOffset;
		
		try {

			// Hex "16" is 22, so the 17-byte value starts 22 bytes past the base; it is only
			// printed.
			int ioffset = offset + Integer.parseInt("16",16);
			String pabent_hlq = byteBufToString(ioffset,17);
			System.out.println("pabent_hlq " + pabent_hlq);
			
			ioffset = offset + Integer.parseInt("31",16);
			
			// The numeric text fields sit back to back: 6 bytes at 0x31, 6 at 0x37, 4 at 0x3D and
			// 8 at 0x41, ending at 0x49.
			String smaxsamplerate = byteBufToString(ioffset,6);
			// Text that is blank or not a decimal number throws NumberFormatException, which jumps
			// to the final catch and leaves every later field unchanged.
			imaxsamplerate = new Integer(smaxsamplerate);
			maxsamplerate = constants.decfmt4.format(imaxsamplerate);

			ioffset = offset + Integer.parseInt("37",16);
			String smaxsamplesize = byteBufToString(ioffset,6);
			imaxsamplesize = new Integer(smaxsamplesize);
			maxsamplesize = constants.decfmt4.format(imaxsamplesize);

			ioffset = offset + Integer.parseInt("3D",16);
			String ssampledur = byteBufToString(ioffset,4);
			Integer isampledur = new Integer(ssampledur);
			sampledur = constants.decfmt4.format(isampledur);

			ioffset = offset + Integer.parseInt("41",16);
			String snsamples = byteBufToString(ioffset,8);
			Integer insamples = new Integer(snsamples);
			nsamples = constants.decfmt4.format(insamples);

			int result = 0;
			imsiEnabled = false;
			db2iEnabled = false;

			PABENT_FLAGS_DefLocSys = false;
			byte[] pabent_flags = new byte[1];
			result = 0;
			// The bytes at 0x4D through 0x51 are read without a length check, so a reply that ends
			// earlier throws IndexOutOfBoundsException out of the method. Each flag is tested by
			// masking one bit; for example 0x1A sets DefLocSys (16), DB2 intercept (8) and IMS
			// intercept (2).
			pabent_flags[0] = bbRespBuffer.get(offset + Integer.parseInt("4D",16));
			result = 16 & pabent_flags[0];
			if (result == 16) {
				PABENT_FLAGS_DefLocSys = true;
				System.out.println("DefLocSys is enabled");
			}			
			result =  8 & pabent_flags[0];
			if (result == 8) {
				db2iEnabled = true;
				System.out.println("DB2 Intercept is enabled");
			}			
			result =  2 & pabent_flags[0];
			if (result == 2) {
				imsiEnabled = true;
				System.out.println("IMS Intercept is enabled");
			}			
			
			// ByteBuffer reads big-endian by default, and the short is signed, so a value above
			// 32767 formats as negative.
			short pabent_DB2IMax =  bbRespBuffer.getShort(offset + Integer.parseInt("52",16));
			db2imax = constants.decfmt4.format(pabent_DB2IMax);

			short pabent_IMSIMax =  bbRespBuffer.getShort(offset + Integer.parseInt("54",16));
			imsimax = constants.decfmt4.format(pabent_IMSIMax);
			
			ioffset = offset + Integer.parseInt("56",16);
			String sexpirydays = byteBufToString(ioffset,4);
			Integer iexpirydays = new Integer(sexpirydays);
			expirydays = constants.decfmt4.format(iexpirydays);

			ioffset = offset + Integer.parseInt("5A",16);
			expiryprot = byteBufToString(ioffset,1);

			ioffset = offset + Integer.parseInt("5B",16);
			String sExpirySuppression = byteBufToString(ioffset,1);

			ioffset = offset + Integer.parseInt("5C",16);
			// Same big-endian signed short read as the DB2 and IMS maximums.
			Short hussmaxobs = bbRespBuffer.getShort(ioffset);
			ussmaxobs = constants.decfmt4.format(hussmaxobs);
			System.out.println("USSMaxObs " + ussmaxobs);

			String pabent_mjlimit = "";
			imultijoblimit = 0;
			// Any failure here, including a blank two-byte field that trims to an empty string, is
			// swallowed and leaves the limit at 0.
			try {
				pabent_mjlimit = byteBufToString(offset + Integer.parseInt("5E",16),2);
				imultijoblimit = new Integer(pabent_mjlimit);
			} catch (NumberFormatException e) {
				//it was not a valid integer
			} catch (Exception e) {
			}
			// Zero, negative and unparsed values all become 20.
			if (imultijoblimit <= 0) {
				imultijoblimit = 20;
			}
			System.out.println("imultijoblimit " + imultijoblimit);


			// The header version byte is counted from the start of the buffer at
			// tcpipHeaderOffset+12, not from the record base.
			Byte ihdrversion = bbRespBuffer.get(ZosSession.tcpipHeaderOffset+12);
			System.out.println("Version is " + ihdrversion);
			// 255 stays in place for replies with version 1 or lower, which have no warning-days
			// byte.
			CorePlugin.getDefault().expWarnDays = 255;
			if (ihdrversion > 1) {
				byte temp_expWarnDays = bbRespBuffer.get(offset + Integer.parseInt("60",16));
				// A byte of 0xC8 reads as -56 and becomes 200, so the stored value lies in 0..255.
				int pabent_expWarnDays = twosComplement(temp_expWarnDays);
				CorePlugin.getDefault().expWarnDays = pabent_expWarnDays;
			}
			System.out.println("Expiry Warn Days : " + CorePlugin.getDefault().expWarnDays);

			wasEnabled=false;
			db2xEnabled = false;
			// Of all the record bytes read here, only those from "62" onwards are checked against
			// the buffer limit first. A shorter record leaves these flags false.
			if ( bbRespBuffer.limit() > (offset + Integer.parseInt("62",16))) {
				result = 0;
				byte[] pabent_flags4 = new byte[1];
				pabent_flags4[0] = bbRespBuffer.get(offset + Integer.parseInt("62",16));
				result = 16 & pabent_flags4[0];
				if (result == 16) {
					wasEnabled=true;
				}
				System.out.println("WAS Enabled : "+wasEnabled);

				result =  2 & pabent_flags4[0];				
				if (result == 2) {
					db2xEnabled = true;	
				}
				System.out.println("DB2X Enabled : "+db2xEnabled);		
			}

			mqiEnabled = false;
			sysEnabled = false;
			wlpEnabled = false;
			PABENT_FLAGS5_MQIDisp = false;
			boolean mqiActive = false;
			PABENT_WLP = false;
			// Every flag in this block depends on the byte at 0x63 existing; a shorter reply
			// leaves all of them false.
			if ( bbRespBuffer.limit() > (offset + Integer.parseInt("63",16))) {
				result = 0;
				byte[] pabent_flags5 = new byte[1];
				pabent_flags5[0] = bbRespBuffer.get(offset + Integer.parseInt("63",16));
				result = 128 & pabent_flags5[0];
				if (result == 128) {
					mqiEnabled = true;
				}
				System.out.println("MQI Enabled : "+mqiEnabled);
				result = 16 & pabent_flags5[0];
				if (result == 16) {
					wlpEnabled = true;
				}
				System.out.println("WLP Extractor enabled : "+wlpEnabled);
				result = 8 & pabent_flags5[0];
				if (result == 8) {
					sysEnabled = true;
				}
				System.out.println("SYS Extractor enabled : "+sysEnabled);
				result = 64 & pabent_flags5[0];
				if (result == 64) {
					mqiActive = true;
				}
				System.out.println("MQI Active : "+mqiActive);
				
				result = 32 & pabent_flags5[0];
				if (result == 32) {
					// MQI max trace is enabled
					PABENT_FLAGS5_MQIDisp = true;
				}
				System.out.println("MQI Display Max Trace : "+ PABENT_FLAGS5_MQIDisp);
				
				// The limit test checks that the second byte of the short, at 0x65, is inside the
				// reply before reading from 0x64.
				if ( bbRespBuffer.limit() > (offset + Integer.parseInt("65",16))) {
					short pabent_MQIMax = bbRespBuffer.getShort(offset + Integer.parseInt("64",16));
					mqimax = constants.decfmt4.format(pabent_MQIMax);
					System.out.println("pabent_MQIMax " + mqimax);
				}
			}
			
			PABENT_FLAGS3_DescReqd = false;
			PABENT_FLAGS3_FillDefaults = false;
			PABENT_FLAGS3_DB2IDisp = false;
			PABENT_FLAGS3_IMSIDisp = false;
			PABENT_FLAGS3_CICSIEna = false;
			PABENT_FLAGS3_SecImp = false;
			cicsiEnabled = false;

			int pabentFlags3_result  = 0;
			byte[] pabent_flags3 = new byte[1];
			// Byte 0x4F holds the options used when creating a new entry: 64 description required,
			// 32 fill defaults, 8 secure import, 4 DB2I display, 2 IMSI display and 1 CICSI.
			pabent_flags3[0] = bbRespBuffer.get(offset + Integer.parseInt("4F",16));
			pabentFlags3_result = 64 & pabent_flags3[0];
			if (pabentFlags3_result == 64) {
				
				//Description is required field on NEW
				PABENT_FLAGS3_DescReqd  = true;
				System.out.println("Description required in NEW");
			}
			pabentFlags3_result =  32 & pabent_flags3[0];
			if (pabentFlags3_result == 32) {
				
				//Default is YES to auto fill the defaults 
				PABENT_FLAGS3_FillDefaults  = true;
				System.out.println("Fill defaults on NEW");
			}

			pabentFlags3_result =  8 & pabent_flags3[0];
			if (pabentFlags3_result == 8) {
				
				//Secure import is enabled
				PABENT_FLAGS3_SecImp  = true;
			}
			System.out.println("Secure Import "+ PABENT_FLAGS3_SecImp);
			
			pabentFlags3_result =  4 & pabent_flags3[0];
			if (pabentFlags3_result == 4) {
				
				//DB2IDisp is enabled
				PABENT_FLAGS3_DB2IDisp  = true;
			}
			System.out.println("DB2IDisp is "+PABENT_FLAGS3_DB2IDisp);

			pabentFlags3_result =  2 & pabent_flags3[0];
			if (pabentFlags3_result == 2) {
				
				//IMSIDisp is enabled
				PABENT_FLAGS3_IMSIDisp  = true;
			}
			System.out.println("IMSIDisp is "+PABENT_FLAGS3_IMSIDisp);
			
			// Bit 1 drives both cicsiEnabled and PABENT_FLAGS3_CICSIEna, so the two always end
			// with the same value.
			pabentFlags3_result =  1 & pabent_flags3[0];
			if (pabentFlags3_result == 1) {
				
				//CICSI intercept is enabled
				cicsiEnabled  = true;
				System.out.println("CICSI Intercept Enabled");
			}
			pabentFlags3_result =  1 & pabent_flags3[0];
			if (pabentFlags3_result == 1) {
				
				//CICSI is selected by default
				PABENT_FLAGS3_CICSIEna  = true;
				System.out.println("CICSI Default Selected");
			}
			
			//Default extractors for NEW
			PABENT_CICS = false;
			PABENT_DB2 = false;
			PABENT_DB2I = false;
			PABENT_DB2V = false;
			PABENT_DB2X = false;
			PABENT_IMS = false;
			PABENT_IMSI = false;
			PABENT_MQ = false;
			PABENT_JAVA = false;
			PABENT_SYS = false;
			
			int pabentExt_result = 0;
			byte[] pabent_exton = new byte[1];
			// Byte 0x50 marks the default extractors from CICS at 128 down to JAVA at 1, one bit
			// each.
			pabent_exton[0] = bbRespBuffer.get(offset + Integer.parseInt("50",16));
			pabentExt_result = 128 & pabent_exton[0];
			if (pabentExt_result == 128) {
				
				PABENT_CICS  = true;
				System.out.println("CICS Default Selected");
			}

			pabentExt_result =  64 & pabent_exton[0];
			if (pabentExt_result == 64) {
				PABENT_DB2 = true;
				System.out.println("DB2 Default Selected");
			}

			pabentExt_result =  32 & pabent_exton[0];
			if (pabentExt_result == 32) {
				PABENT_DB2I = true;
				System.out.println("DB2I Default Selected");
			}

			pabentExt_result =  16 & pabent_exton[0];
			if (pabentExt_result == 16) {
				PABENT_DB2V = true;
				System.out.println("DB2V Default Selected");
			}
			pabentExt_result =  8 & pabent_exton[0];
			if (pabentExt_result == 8) {
				PABENT_IMS = true;
				System.out.println("IMS Default Selected");
			}
			pabentExt_result =  4 & pabent_exton[0];
			if (pabentExt_result == 4) {
				PABENT_IMSI = true;
				System.out.println("IMSI Default Selected");
			}
			pabentExt_result =  2 & pabent_exton[0];
			if (pabentExt_result == 2) {
				PABENT_MQ = true;
				System.out.println("MQ Default Selected");
			}
			pabentExt_result =  1 & pabent_exton[0];
			if (pabentExt_result == 1) {
				PABENT_JAVA = true;
				System.out.println("JAVA Default Selected");
			}

			//Flags for PABENT_ADA,PABENT_NAT,PABENT_CDB2,PABENT_CICSI,PABENT_WAS,PABENT_DB2X,PABENT_SRB,PABENT_MQI
			//are in the second byte of the extractors
					
			PABENT_ADA = false;
			PABENT_NAT = false;
			PABENT_CDB2 = false;
			PABENT_CICSI = false;
			PABENT_WAS = false;
			PABENT_DB2X = false;
			PABENT_SRB = false;
			PABENT_MQI = false;
			PABENT_WLP = false;
			byte[] pabent_exton2 = new byte[1];
			// Byte 0x51 continues the extractor bits from ADA at 128 down to MQI at 1.
			pabent_exton2[0] = bbRespBuffer.get(offset + Integer.parseInt("51",16));
			pabentExt_result = 128 & pabent_exton2[0];
			if (pabentExt_result == 128) {
				PABENT_ADA  = true;
				System.out.println("ADA Default Selected");
			}

			pabentExt_result =  64 & pabent_exton2[0];
			if (pabentExt_result == 64) {
				PABENT_NAT = true;
				System.out.println("Natural Default Selected");
			}

			pabentExt_result =  32 & pabent_exton2[0];
			if (pabentExt_result == 32) {
				PABENT_CDB2 = true;
				System.out.println("CDB2 Default Selected");
			}

			pabentExt_result =  16 & pabent_exton2[0];
			if (pabentExt_result == 16) {
				PABENT_CICSI = true;
				System.out.println("CICS+ Default Selected");
			}
			pabentExt_result =  8 & pabent_exton2[0];
			if (pabentExt_result == 8) {
				PABENT_WAS = true;
				System.out.println("WAS Default Selected");
			}
			pabentExt_result =  4 & pabent_exton2[0];
			if (pabentExt_result == 4) {
				PABENT_DB2X = true;
				System.out.println("DB2X Default Selected");
			}
			pabentExt_result =  2 & pabent_exton2[0];
			if (pabentExt_result == 2) {
				PABENT_SRB = true;
				System.out.println("SRB Default Selected");
			}
			pabentExt_result =  1 & pabent_exton2[0];
			if (pabentExt_result == 1) {
				PABENT_MQI = true;
				System.out.println("MQI Default Extractor Selected");
			}
			int pabentExtOn3_result = 0;
			byte[] pabent_exton3 = new byte[1];
			// When the reply ends before 0x66 the array element stays 0, so the WLP test below
			// finds the bit clear.
			if ( bbRespBuffer.limit() > (offset + Integer.parseInt("66",16)))
				pabent_exton3[0] = bbRespBuffer.get(offset + Integer.parseInt("66",16));
			pabentExtOn3_result = 128 & pabent_exton3[0];
			if (pabentExtOn3_result == 128) {
				PABENT_WLP  = true;
				System.out.println("WLP Default Selected");
			}

			byte[] pabent_flags2 = new byte[1];
			ussobsallowed = false;
			adabasEnabled = false;
			naturalEnabled = false;
			// Byte 0x4E holds USS observation (4), ADABAS (128) and Natural (2); USS observation
			// is reset to false first, unlike the local default of true.
			pabent_flags2[0] = bbRespBuffer.get(offset + Integer.parseInt("4E",16));
			result = 4 & pabent_flags2[0];
			if (result == 4) {
				ussobsallowed = true;
			}
			result = 128 & pabent_flags2[0];
			if (result == 128) {
				adabasEnabled = true;
				System.out.println("ADABAS Enabled");
			}
			result = 2 & pabent_flags2[0];
			if (result == 2) {
				naturalEnabled = true;
				System.out.println("Natural Enabled");
			}

		} catch (NumberFormatException ex) {
			// The exception is only printed, not rethrown; fields assigned before the failing
			// parse keep their new values.
			System.out.println("StcProperties Number format exception " + ex);
		}
	}

	//=========================================================================
	/**
	 * Method byteBufToString
	 * Convert byte buffer string to string
	 * 
	 * @param   	int offset, int length
	 * @return 		String sValue
	 */
	private String byteBufToString(int offset, int length) {
		// Reads use absolute indexes, so the wrapper's position is irrelevant; an index past the
		// end of the reply throws IndexOutOfBoundsException.
		ByteBuffer bbRespBuffer = ByteBuffer.wrap(bRespBuffer);

		byte[] ba = new byte[length];
		for (int j = 0; j < length; j++) {
			ba[j] = bbRespBuffer.get(offset + j);
		}
		// The bytes are decoded with the platform default charset and trimmed, so padding spaces
		// are removed before the caller parses the text.
		String sValue = new String(ba).trim();
		return sValue;
	}

	/**
	 * It returns the correct integer value corresponding to the
	 * byte value after twos complement was applied
	 * @param expWarnDays
	 * @return int
	 */
    private int twosComplement(byte expWarnDays) {
    	int returnValue = 0;
    	// A negative byte is masked to its unsigned value, so -1 gives 255; non-negative bytes
    	// pass through unchanged.
    	if(expWarnDays < 0){
    		returnValue = expWarnDays & 0xFF;
    	}else{
    		returnValue = expWarnDays;
    	}
    	return returnValue;
    }
	
}
