/*
 * Decodes one binary response held in bbRespBuffer into a tagged text file named by sqlfname,
 * writing one element per line. parseReports reads fixed-width fields at set positions past a data
 * start of 65, one byte of bit flags, and four length-prefixed strings reached through offset
 * words. It decodes all text through byteBufToString, using the code page from the plugin
 * preferences. Decoded values are also kept in instance fields, so those fields hold the results
 * of the last parse. prepExplain separately rewrites an SQL string into explainSql word by word.
 * bbRespBuffer and sqlfname must be set before parseReports runs.
 */
package com.lanvovik.core.data.reports;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.ZosSession;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.eclipse.core.runtime.IProgressMonitor;

public class ReportSqlParser {
	/**
	 * Read only with absolute get calls, so its position never moves; getShort and getInt use the
	 * buffer's current byte order.
	 */
	public ByteBuffer	bbRespBuffer;
	/**
	 * Must be set before parseReports, which creates the file or truncates an existing one.
	 */
	public String sqlfname = new String("");
	Constants constants = new Constants();
	
	String targetSystem = new String("");
	String db2Id = new String("");
	String db2Version = new String("");
	String stringDelim = new String("");
	String dynamicRules = new String("");
	String planName = new String("");
	String sConToken = new String("");
	String stmtNum = new String("");
	String sectNum = new String("");
	String dbrmName = new String("");
	String collIdText = new String("");
	String qualText = new String("");
	String pathText = new String("");
	String sqlText = new String("");
	String explainSql = new String("");
	/**
	 * These flags are only ever set to true inside parseReports and never reset, so an instance
	 * that parses twice keeps any flag that an earlier parse set.
	 */
	boolean db2V8Compat = false;
	boolean stmtInPkg = false;
	boolean sqlTextOutput = false;
	boolean stmtOpenFetchClose = false;
	boolean storedProcSql = false;
	boolean dynamicSql = false;
	
	
	public void parseReports(
				 IProgressMonitor monitor
     ) throws OutOfMemoryError {
			
			String sqlstr = "";
			
			File sqlFile = new File (sqlfname);
			Writer outSQL = null;
		
			//initialise offsets..
			try {
				
					// Output is always UTF-8 whatever the source code page; an open failure is
					// wrapped in a RuntimeException by the catch below.
					outSQL = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sqlFile),"UTF-8"));

		
					ZosSession session = CorePlugin.getDefault().session;
		            
		     		// All reads are absolute: the data start is fixed at 65, while the header
		     		// position comes from ZosSession.
		     		int offset2Header = ZosSession.tcpipHeaderOffset;
		     		int offset2Data = 65;
				   
				   	int rLen = bbRespBuffer.getShort(offset2Header+10);
				   	
				   	// Fixed-width text is decoded and then trimmed of padding, e.g. the 8 bytes at
				   	// 82 (65+17) give the target system name.
				   	targetSystem = byteBufToString(offset2Data+17,8,'E').trim();
				   	sqlstr = new String ("<TARGET_SYSTEM>" + targetSystem + "</TARGET_SYSTEM>");
					// Each element ends in CRLF and is flushed at once, so a failure partway
					// through leaves every earlier line in the file.
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
				   	
					db2Id = byteBufToString(offset2Data+25,4,'E').trim();
				   	sqlstr = new String ("<DB2_SUBSYSTEM>" + db2Id + "</DB2_SUBSYSTEM>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
					
					db2Version = byteBufToString(offset2Data+29,3,'E').trim();
				   	sqlstr = new String ("<DB2_VERSION>" + db2Version + "</DB2_VERSION>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();

					int dynamicSQL = 128;
					int storeProc = 64;
					int stmtTypeOFC = 32;
					int sqlTextoutput = 16;
					int DB2V8Compat = 2;
					int stmtInPackage = 1;	
					byte [] sqlOutFlags = new byte[1];
					
					int result;
					
					// The byte holds six independent bits, 0x01, 0x02, 0x10, 0x20, 0x40 and 0x80,
					// each mapped to one boolean; bits 0x04 and 0x08 are not read. The byte is
					// sign-extended against the int masks, but each mask keeps only its own bit,
					// e.g. 0x81 (-127 as an int) still yields 128 and 1.
					sqlOutFlags[0] = bbRespBuffer.get(offset2Data+32);
					result = stmtInPackage & sqlOutFlags[0];
					if (result == 1) {
    					stmtInPkg = true;
    				}
				   	
					result = DB2V8Compat & sqlOutFlags[0];
					if (result == 2) {
    					db2V8Compat = true;
    				}

					result = sqlTextoutput & sqlOutFlags[0];
					if (result == 16) {
    					sqlTextOutput = true;
    				}

					result = stmtTypeOFC & sqlOutFlags[0];
					if (result == 32) {
    					stmtOpenFetchClose = true;
    				}

					result = storeProc & sqlOutFlags[0];
					if (result == 64) {
    					storedProcSql = true;
    				}

					result = dynamicSQL & sqlOutFlags[0];
					if (result == 128) {
    					dynamicSql = true;
    				}

					sqlstr = new String ("<STMT_IN_PKG>" + stmtInPkg + "</STMT_IN_PKG>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
				   		
					sqlstr = new String ("<DB2_V8_COMPAT>" + db2V8Compat + "</DB2_V8_COMPAT>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();

					sqlstr = new String ("<SQL_TEXT_OUTPUT>" + sqlTextOutput + "</SQL_TEXT_OUTPUT>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();

					sqlstr = new String ("<STMT_OFC>" + stmtOpenFetchClose + "</STMT_OFC>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();

					sqlstr = new String ("<STORED_PROC_SQL>" + storedProcSql + "</STORED_PROC_SQL>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();

					sqlstr = new String ("<DYNAMIC_SQL>" + dynamicSql + "</DYNAMIC_SQL>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
					
					// The apostrophe text is the default delimiter; a 'Y' or 'y' at data offset 33
					// switches it to the quote text.
					stringDelim = Messages.getString("ReportSqlParser.StringDelimiter.Apos");
					String quote = byteBufToString(offset2Data+33,1,'E');
					if (quote.equalsIgnoreCase("Y")) {
						stringDelim = Messages.getString("ReportSqlParser.StringDelimiter.Quote");
					}	     		
				   	sqlstr = new String ("<STRING_DELIM>" + stringDelim + "</STRING_DELIM>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();

					// The single byte at data offset 34 is upper-cased and mapped to a message
					// text. A blank gives the default text, and any other letter not listed gives
					// an empty element. If decoding failed and returned an empty string, charAt
					// throws.
					String workDynamicRules = byteBufToString(offset2Data+34,1,'E').toUpperCase();
					dynamicRules = null;
					
					char dynamicRulesIndicator = workDynamicRules.charAt(0);
					
					switch (dynamicRulesIndicator) {
					
					case ' ':
						dynamicRules = Messages.getString("ReportSqlParser.DynamicRules.Default");
						break;
					case 'B':
						dynamicRules = Messages.getString("ReportSqlParser.DynamicRules.Bind");
						break;
					case 'D':
						dynamicRules = Messages.getString("ReportSqlParser.DynamicRules.DefineBind");
						break;
					case 'E':
						dynamicRules = Messages.getString("ReportSqlParser.DynamicRules.DefineRun");
						break;
					case 'H':
						dynamicRules = Messages.getString("ReportSqlParser.DynamicRules.InvokeBind");
						break;
					case 'I':
						dynamicRules = Messages.getString("ReportSqlParser.DynamicRules.InvokeRun");
						break;
					default:
						dynamicRules = "";
					}


					sqlstr = new String ("<DYNAMIC_RULES>" + dynamicRules + "</DYNAMIC_RULES>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();

					planName = byteBufToString(offset2Data+36,24,'E').trim();
				   	sqlstr = new String ("<PLAN_NAME>" + planName + "</PLAN_NAME>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
				   	
					// The 8 bytes at data offset 60 become 16 upper-case hex digits with a space
					// after the eighth digit, e.g. 0A 1B 2C 3D 4E 5F 60 71 gives "0A1B2C3D
					// 4E5F6071".
					byte [] conToken = new byte[8];
					
					for (int i=0; i < conToken.length; i++) {
							conToken[i] = bbRespBuffer.get(offset2Data+60+i);
						}
					
					StringBuffer sbConToken = new StringBuffer (conToken.length*2);
					
					for (int i=0; i< conToken.length; i++){
									
									int v = conToken[i] & 0xFF;
									
									// toHexString drops a leading zero, so values below 16 get one
									// added: 0x0A gives "0a", not "a". This keeps the string at 16
									// digits, so the insert at index 8 lands between the fourth
									// and fifth bytes.
									if (v<16) {
										sbConToken.append('0');
									}
									sbConToken.append(Integer.toHexString(v));
								}

					sbConToken.insert(8,' ');
					sConToken = sbConToken.toString().toUpperCase().trim();
					sqlstr = new String ("<CONSISTENCY_TOKEN>" + sConToken + "</CONSISTENCY_TOKEN>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
					
					int iStmtNum = 0;
					// The statement number is a 4-byte int at data offset 68, formatted with
					// constants.decfmt4.
					iStmtNum = bbRespBuffer.getInt(offset2Data+68);
					stmtNum = constants.decfmt4.format(iStmtNum);
					sqlstr = new String ("<STATEMENT_NUMBER>" + stmtNum + "</STATEMENT_NUMBER>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
					
					int iSectNum = 0;
					// The section number is a signed 2-byte short, so raw values above 32767 come
					// out negative.
					iSectNum = bbRespBuffer.getShort(offset2Data+72);
					sectNum = constants.decfmt4.format(iSectNum);
					sqlstr = new String ("<SECTION_NUMBER>" + sectNum + "</SECTION_NUMBER>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
					
					int dbrmOffset =0;
					// The word at data offset 108 is a position relative to offset2Data. A
					// positive value points to a 4-byte length followed by that many text bytes,
					// e.g. offset 200 with length 8 reads the length at 265 and the text at
					// 269..276. A zero or negative value skips the read and leaves dbrmName
					// unchanged, which is empty on a fresh instance.
					dbrmOffset = bbRespBuffer.getInt(offset2Data+108);
					if (dbrmOffset > 0) {
						int dbrmLength = bbRespBuffer.getInt(offset2Data+dbrmOffset);
						dbrmName = byteBufToString(offset2Data+dbrmOffset+4,dbrmLength,'E').trim();
					}
					sqlstr = new String ("<DBRM>" + dbrmName + "</DBRM>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
					
					// Collection id, qualifier, path and SQL text use the same offset-and-length
					// layout, through the words at 112, 116, 120 and 124.
					int collIdOffset =0;
					collIdOffset = bbRespBuffer.getInt(offset2Data+112);
					if (collIdOffset > 0) {
						int collIdLength = bbRespBuffer.getInt(offset2Data+collIdOffset);
						collIdText = byteBufToString(offset2Data+collIdOffset+4,collIdLength,'E').trim();
					}
					sqlstr = new String ("<COLLID>" + collIdText + "</COLLID>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
					
					int qualOffset =0;
					qualOffset = bbRespBuffer.getInt(offset2Data+116);
					if (qualOffset > 0) {
						int qualLength = bbRespBuffer.getInt(offset2Data+qualOffset);
						qualText = byteBufToString(offset2Data+qualOffset+4,qualLength,'E').trim();
					}
					sqlstr = new String ("<QUALIFIER>" + qualText + "</QUALIFIER>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
					
					int pathOffset =0;
					pathOffset = bbRespBuffer.getInt(offset2Data+120);
					if (pathOffset > 0) {
						int pathLength = bbRespBuffer.getInt(offset2Data+pathOffset);
						pathText = byteBufToString(offset2Data+pathOffset+4,pathLength,'E').trim();
					}
					sqlstr = new String ("<PATH>" + pathText + "</PATH>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
					
					
					int sqlTextOffset =0;
					sqlTextOffset = bbRespBuffer.getInt(offset2Data+124);
					if (sqlTextOffset> 0) {
						int sqlTextLength = bbRespBuffer.getInt(offset2Data+sqlTextOffset);
						sqlText = byteBufToString(offset2Data+sqlTextOffset+4,sqlTextLength,'E').trim();
					}
					sqlstr = new String ("<SQLTEXT>" + sqlText + "</SQLTEXT>");
					outSQL.write(sqlstr + "\r\n");
					outSQL.flush();
					
					// The writer is closed again in finally; closing an already closed Writer has
					// no effect.
					outSQL.close();
				 
			}
			catch (IOException e) {
				// Only I/O failures arrive here. Decode exceptions are swallowed inside
				// byteBufToString, while its bounds exception propagates unchecked after finally
				// closes the file.
				throw new RuntimeException(e);
			}
			finally {
				if (outSQL != null) {
					try {
						outSQL.close();
					}
					catch (IOException e) {
					}
				}
			
			}
			
		}
	
	
	/**
	 * Copies length bytes from absolute offset and decodes them with the charset named by the
	 * codePage preference, which is looked up on every call. The bounds test is written as length
	 * > limit - offset so that a large offset cannot overflow the sum. An unknown charset name
	 * throws from Charset.forName, which sits outside the try; a decode exception is printed and
	 * yields an empty string.
	 */
	private String byteBufToString (
			int offset, 
			int length,
			char codepage) {
		
		if (offset < 0 || length < 0 || length > bbRespBuffer.limit() - offset) {
			throw new IndexOutOfBoundsException("offset " + offset + ", length " + length + ", limit " + bbRespBuffer.limit());
		}
		
		byte[] ba = new byte[length];
		
		ByteBuffer miniBuffer = ByteBuffer.wrap(ba);
		String sValue = new String();
		
		for (int j=0; j < length; j++) {
			ba[j] = bbRespBuffer.get(offset + j);
		}
		Charset charset = Charset.forName(CorePlugin.getDefault().getPreferenceStore().getString("codePage"));
		CharsetDecoder decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		
		CharBuffer cbuf = null;
		
		try {
			// Bytes the codepage cannot decode are replaced, so the field is kept.
			cbuf = decoder.decode(miniBuffer);
			sValue = cbuf.toString();
			}
			catch(Exception e) {
				System.out.println("codepage error: " + e);	
			}		
		
		return sValue;
	}
	
	/**
	 * Lower-cases the text using the default locale.
	 */
	private String formatSql(String sqlText){
		String sqlstr = sqlText.toLowerCase();
		return sqlstr;
		}

	/**
	 * Splits the text on runs of whitespace, blanks words in place, then joins the remaining
	 * non-empty words with single spaces into explainSql, ending with a trailing space.
	 */
	private void prepExplain(String sqlString) {
		
		String[] sqlWord = sqlString.split("\\s+");
		
		boolean declareCursor = false;
		int declarePosition = -1;
		int forPosition = -1;
		
		//find any declare cursor
		for (int i=0; i < sqlWord.length-1; i++) {
			// The position is overwritten on each match, so the last DECLARE wins. The scan stops
			// before the final word, so a DECLARE in last place is not seen.
			if (sqlWord[i].equalsIgnoreCase("DECLARE")) {
				declarePosition = i;
			}
		}

		// Blanks everything from the last DECLARE through the first FOR after it. For example, "DECLARE C1
		// CURSOR FOR SELECT A FROM T" keeps "SELECT A FROM T".
		if (declarePosition >= 0) {
			for (int i=0; i < sqlWord.length-1; i++) {
				//look for FOR
				if (sqlWord[i].equalsIgnoreCase("FOR") && i > declarePosition) { 
					declareCursor = true;
				}
			}
		}
				
		if (declareCursor) {
			for (int i=0; i < sqlWord.length-1; i++) {
				//look for FOR
				if (sqlWord[i].equalsIgnoreCase("FOR") && i > declarePosition && forPosition < 0) {
					forPosition = i;
					}
				}
			
			for (int i=declarePosition; i <= forPosition; i++) {
				sqlWord[i] = "";
			}
		}	

		
		//find any select into

		boolean selectInto = false;
		int selectPosition = -1, intoPosition = -1, fromPosition = -1;
		
		//find any select
		for (int i=0; i < sqlWord.length-1; i++) {
			// The last SELECT is kept, and the last INTO after it is taken as intoPosition.
			if (sqlWord[i].equalsIgnoreCase("SELECT")) {
				selectPosition = i;
			}
		}
		if (selectPosition >= 0) {
			for (int i=0; i < sqlWord.length-1; i++) {
				//look for INTO
				if (sqlWord[i].equalsIgnoreCase("INTO") && i > selectPosition) { 
					selectInto = true;
					intoPosition = i;
				}
			}
		}
		
		// FROM is the last FROM anywhere in the words. Words from INTO up to just before it are
		// blanked, e.g. "SELECT A INTO :H FROM T" keeps "SELECT A FROM T".
		if (selectInto) {
			for (int i=0; i < sqlWord.length-1; i++) {
				//look for FROM
				if (sqlWord[i].equalsIgnoreCase("FROM")) {
					fromPosition = i;
					}
				}
			
			for (int i=intoPosition; i <= fromPosition-1; i++) {
				sqlWord[i] = "";
			}
		}

		//find and delete any QUERYNO clause
			boolean isNumeric = false;
			for (int i=0; i < sqlWord.length-1; i++) {
				// QUERYNO and the word after it are dropped only when that word parses as an int,
				// e.g. "QUERYNO 5" goes but "QUERYNO X" stays. The loop bound keeps i+1 in range.
				if (sqlWord[i].equalsIgnoreCase("QUERYNO")) {
					try{
						@SuppressWarnings("unused")
						int iQueryNo = Integer.parseInt(sqlWord[i+1]);
						isNumeric = true;
					}
					
					catch (Exception e) {
						isNumeric = false;
						
					}
					
					if (isNumeric) {
						sqlWord[i] = "";
						sqlWord[i+1] = "";
					}
				}
			}
			
			//find and replace embedded : parameters
			for (int i=0; i < sqlWord.length; i++) {
				// Host variables written as whole words ":H" or ":H:H", or split into ":" followed
				// by "H", become "?". Matching ignores case.
				if (sqlWord[i].equalsIgnoreCase(":H") || sqlWord[i].equalsIgnoreCase(":H:H")) {
					sqlWord[i] = "?";
				}
				if (i+1 < sqlWord.length && sqlWord[i].equalsIgnoreCase(":") && sqlWord[i+1].equalsIgnoreCase("H")) {
					sqlWord[i] = "?";
					sqlWord[i+1] = "";
				}
			}
		
			StringBuffer explainStatement = new StringBuffer ();
			
			for (int i=0; i< sqlWord.length; i++) {
				if (sqlWord[i].length() > 0) {
					explainStatement = explainStatement.append(sqlWord[i] + " ");
				}
			}
			
			// Input made only of whitespace leaves explainSql empty.
			explainSql = explainStatement.toString();
			
	}
	

}
