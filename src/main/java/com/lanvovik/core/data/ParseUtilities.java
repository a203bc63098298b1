/*
 * Decodes fields of a response held in a ByteBuffer, and turns single flag bytes or a feature int
 * into booleans, codes and message text. setBbRespBuffer must be called before either
 * byteBufToString overload, because both read that buffer by absolute index. buildExtractors,
 * parsePME_flags4 and parsePME_flags5 store their results in the public boolean fields for callers
 * to read afterwards; the other check methods only return a value.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParseUtilities {
	/**
	 * Set only through setBbRespBuffer; the readers use absolute get calls, so its position never
	 * moves and the same bytes can be read again.
	 */
	private ByteBuffer bbRespBuffer;
	/*
	 * These flags indicate whether or not this client handles data from the
	 * following types of extractors.
	 */
	public boolean cicsExtractor; // CICS/TS extractor
	public boolean cicsiExtractor; // CICSi
	public boolean imsExtractor; // IMS/DB extractor
	public boolean imsiExtractor; // IMSi
	public boolean db2Extractor; // DB2 extractor
	public boolean db2iExtractor; // DB2i
	public boolean db2vExtractor; // DB2v
	public boolean db2xExtractor; // DB2x
	public boolean cdb2Extractor; // CDB2 extractor
	public boolean mqsExtractor; // MQS extractor
	public boolean javaExtractor; // Java extractor
	public boolean naturalExtractor; // Natural extractor
	public boolean adabasExtractor; // ADABAS extractor
	public boolean wasExtractor; // WAS extractor
	public boolean ussFeature; // USS/OMVS feature
	public boolean srbExtractor; // SRB extractor
	public boolean mqiExtractor; // MQi extractor
	public boolean sysExtractor; // SYS extractor
	public boolean wlpExtractor; // WLP extractor
	public boolean wasServantSampling; // WAS servant sampling
	public boolean ltbe64; // 64 bit Long Trap supported

	/**
	 * Copies length bytes starting at offset, decodes them with the platform default charset and
	 * trims surrounding blanks; an index past the buffer limit throws IndexOutOfBoundsException.
	 */
	public String byteBufToString(int offset, int length) {

		byte bytes[] = new byte[length];
		for (int j = 0; j < length; j++)
			bytes[j] = bbRespBuffer.get(offset + j);
		String sValue = new String(bytes).trim();
		return sValue;
	}

	/**
	 * Decodes with the charset named by the codePage preference and does not trim; the codepage
	 * argument only appears in the log message. If decoding throws, the error is printed and
	 * logged and null is returned.
	 */
	public String byteBufToString(int offset, int length, char codepage) {

		byte bytes[] = new byte[length];
		String sValue = null;
		for (int j = 0; j < length; j++)
			bytes[j] = bbRespBuffer.get(offset + j);
		try {
			sValue = new String(bytes,
							CorePlugin.getDefault().getPreferenceStore()
											.getString("codePage"));
		} catch (Exception e) {
			String logstr = "byteBufToString: offset: " + offset + ", length: "
							+ length + ", codepage: " + codepage + " : "
							+ "Exception " + e;
			System.out.println("ParseUtiities - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		return sValue;
	}

	public void setBbRespBuffer(ByteBuffer bbRespBuffer) {
		this.bbRespBuffer = bbRespBuffer;
	}

	// From PME_headerstructure
	public Date parseSTCK(long lSTCK) {

		Date dSTCK = new Date();
		// The hex digits of the value are parsed with the pattern yyyyMMddHHmmssSS; if the text
		// holds letters a to f or otherwise fails to parse, the error is logged and the Date
		// created above, holding the current time, is returned.
		String sSTCK = Long.toHexString(lSTCK).trim();
		try {
			dSTCK = new SimpleDateFormat("yyyyMMddHHmmssSS").parse(sSTCK);
		} catch (Exception e) {
			String logstr = "parseSTCK: STCK: " + lSTCK + " : "
							+ "Error Parsing Date " + e;
			System.out.println("ParseUtiities - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		return dSTCK;
	}

	// From javadoc for PME_selectflags field in PME_SelectedData structure
	public boolean checkSelect(byte selectFlags[], String fieldName) {

		// Only selectFlags[0] is read; each name maps to one bit from 0x40 down to 0x01, and an
		// unknown name returns false. For example 0x48 gives true for pme_stepnbr (0x40) and
		// pme_progname (0x08).
		if (fieldName.equals("pme_stepnbr")) {
			int result = 0x40 & selectFlags[0];
			if (result == 64)
				return true;
		}
		if (fieldName.equals("pme_stepname")) {
			int result = 0x20 & selectFlags[0];
			if (result == 32)
				return true;
		}
		if (fieldName.equals("pme_procstep")) {
			int result = 0x10 & selectFlags[0];
			if (result == 16)
				return true;
		}
		if (fieldName.equals("pme_progname")) {
			int result = 0x08 & selectFlags[0];
			if (result == 8)
				return true;
		}
		if (fieldName.equals("pme_select_act")) {
			int result = 0x04 & selectFlags[0];
			if (result == 4)
				return true;
		}
		if (fieldName.equals("pme_select_cicsy")) {
			int result = 0x02 & selectFlags[0];
			if (result == 2)
				return true;
		}
		if (fieldName.equals("pme_select_mstep")) {
			int result = 0x01 & selectFlags[0];
			if (result == 1)
				return true;
		}

		return false;
	}

	// From javadoc for pme_steptype field in the PME_StepNameMessage structure

	public int checkStepType(byte stepType[]) {

		// The checks run from the low bit to the high one, each overwriting returnVal, so the
		// highest of 0x20, 0x40 and 0x80 that is set wins: 0x60 returns 64, and a byte with none
		// of them returns 0.
		int returnVal = 0;
		int result = 0x20 & stepType[0];
		if (result == 32)
			returnVal = 32;
		result = 0x40 & stepType[0];
		if (result == 64)
			returnVal = 64;
		result = 0x80 & stepType[0];
		if (result == 128)
			returnVal = 128;
		return returnVal;
	}

	// From javadoc for entrspzflags field in the PME_EntrySpecialData structure

	public String checkScheduleFlags(byte schedflag[]) {

		// A single blank is returned when neither 0x80 nor 0x40 is set; later checks overwrite
		// earlier ones, so 0x80 alone gives the Scheduled text and 0x40 alone the Expired text.
		String retString = " ";
		int result = 0xC0 & schedflag[0];
		if (result == 192)
			retString = Messages
							.getString("ParseUtilities.Schedflag.ScheduledOrExpired");
		result = 0x80 & schedflag[0];
		if (result == 128)
			retString = Messages.getString("ParseUtilities.Schedflag.Scheduled");
		result = 0x40 & schedflag[0];
		if (result == 64)
			retString = Messages.getString("ParseUtilities.Schedflag.Expired");
		return retString;
	}

	public void parsePME_flags4(byte pme_flags4[]) {

		int result = 0x00;
		// Cleared first, so a value left from an earlier call does not survive when bit 0x20 is
		// off.
		wasServantSampling = false;
		result = 0x20 & pme_flags4[0];
		if (result == 32)
			wasServantSampling = true;
	}

	public boolean parsePME_flags5(byte pme_flags5[]) {

		int result = 0x00;
		// Reset, then set from bit 0x10 of the first byte; the result is both stored and returned.
		ltbe64 = false;
		result = 0x10 & pme_flags5[0];
		if (result == 16)
			ltbe64 = true;

		return ltbe64;
	}

	public boolean parsePME_flagse(byte pme_flagse[], String flage_test) {

		// "flage_Err" tests bit 0x10 and "flage_UDSN" tests bit 0x08 of the first byte; any other
		// test name falls through to false.
		if (flage_test == "flage_Err") {
			int result = 0x10 & pme_flagse[0];
			if (result == 16)
				return true;
		}
		
		if (flage_test == "flage_UDSN") {
			int result = 0x08 & pme_flagse[0];
			if (result == 8)
				return true;
		}
		
		return false;
	}
	
	// From javadoc for pme_reqflags field in the PME_RequestRecord structure
	// Determine which extractors are supported

	public void buildExtractors(int iFeatures) {

		// Every extractor flag is cleared before the bits are tested, so each call fully replaces
		// the previous result; wasServantSampling and ltbe64 are left alone because they are set
		// from other flag bytes.
		cicsExtractor = false;
		cicsiExtractor = false;
		imsExtractor = false;
		db2Extractor = false;
		mqsExtractor = false;
		ussFeature = false;
		db2iExtractor = false;
		imsiExtractor = false;
		javaExtractor = false;
		db2vExtractor = false;
		db2xExtractor = false;
		cdb2Extractor = false;
		adabasExtractor = false;
		naturalExtractor = false;
		wasExtractor = false;
		srbExtractor = false;
		mqiExtractor = false;
		sysExtractor = false;
		wlpExtractor = false;

		// The bit numbers in these comments count the most significant bit of the 32-bit int as
		// bit 0, so mask 0x000002 is bit 30. For example, iFeatures 0x000006 sets only
		// cicsExtractor and imsExtractor.
		int result = 0x000002 & iFeatures; // bit 30
		if (result == 2)
			cicsExtractor = true;

		result = 0x000004 & iFeatures; // bit 29
		if (result == 4)
			imsExtractor = true;

		result = 0x000008 & iFeatures; // bit 28
		if (result == 8)
			db2Extractor = true;

		result = 0x000010 & iFeatures; // bit 27
		if (result == 16)
			mqsExtractor = true;

		result = 0x000040 & iFeatures; // bit 25
		if (result == 64)
			naturalExtractor = true;

		result = 0x000200 & iFeatures; // bit 22
		if (result == 512)
			db2iExtractor = true;

		result = 0x000400 & iFeatures; // bit 21
		if (result == 1024)
			imsiExtractor = true;

		result = 0x000800 & iFeatures; // bit 20
		if (result == 2048)
			javaExtractor = true;

		result = 0x002000 & iFeatures; // bit 18
		if (result == 8192)
			db2vExtractor = true;

		result = 0x004000 & iFeatures; // bit 17
		if (result == 16384)
			adabasExtractor = true;

		result = 0x008000 & iFeatures; // bit 16
		if (result == 32768)
			cdb2Extractor = true;

		result = 0x020000 & iFeatures; // bit 14
		if (result == 131072)
			cicsiExtractor = true;

		result = 0x040000 & iFeatures; // bit 13
		if (result == 262144)
			wasExtractor = true;

		result = 0x080000 & iFeatures; // bit 12
		if (result == 524288)
			db2xExtractor = true;

		result = 0x100000 & iFeatures; // bit 11
		if (result == 1048576)
			srbExtractor = true;

		result = 0x200000 & iFeatures; // bit 10
		if (result == 2097152)
			mqiExtractor = true;

		result = 0x400000 & iFeatures; // bit 9
		if (result == 4194304)
			sysExtractor = true;

		result = 0x800000 & iFeatures; // bit 8
		if (result == 8388608)
			wlpExtractor = true;

	}

}
