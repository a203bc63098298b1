/*
 * Holds the client's shared fixed values: display colors, the request strings in the ZOSMESSAGE_
 * fields, action and extractor codes, date and number formatters, report codes and setting keys.
 * Every member is an instance field, so each new Constants object builds its own Color,
 * SimpleDateFormat and DecimalFormat objects. Callers read the fields directly. Field initializers
 * run top to bottom, so extractorTypes depends on the EXTRACTORTYPE_ fields staying declared above
 * it.
 */
package com.lanvovik.core.internal;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.eclipse.swt.graphics.Color;

/**
 * No methods and no constructor body; all values come from field initializers, so constructing the
 * class is where any failure in a Color or Messages lookup surfaces.
 */
public class Constants {

	/**
	 * Each Color is made with a null device and fixed RGB components in the 0 to 255 range; SWT
	 * rejects components outside that range, so a bad edit here fails as soon as Constants is
	 * constructed.
	 */
	public final Color COLOR_ALT_ROW_GREEN = new Color(null, 235, 247, 233);
	public final Color COLOR_ALT_ROW = new Color(null, 232, 242, 254);
	public final Color COLOR_YELLOW = new Color(null, 255, 255, 0);
	public final Color COLOR_ALT_YELLOW = new Color(null, 255, 255, 224);
	public final Color COLOR_DARK_YELLOW = new Color(null, 255, 153, 0);
	public final Color COLOR_DELDAYS_YELLOW = new Color(null,255,160,0); //orange
	public final Color COLOR_TURQUOISE = new Color(null, 64, 224, 208);
	public final Color COLOR_RED = new Color(null, 255, 0, 0);
	public final Color COLOR_DARK_RED = new Color(null, 200, 0, 0);
	public final Color COLOR_GREEN = new Color(null, 0, 128, 0);
	public final Color COLOR_DELDAYS_GREEN = new Color(null, 0, 200, 0);
	public final Color COLOR_BRIGHTGREEN = new Color(null, 0, 255, 0);
	public final Color COLOR_BLUE = new Color(null, 0, 0, 255);
	public final Color COLOR_WHITE = new Color(null, 255, 255, 255);
	public final Color COLOR_GREY = new Color(null, 224, 224, 224);
	public final Color COLOR_ALT_ROW_PEACH = new Color(null, 254, 241, 231);
	public final Color COLOR_CHART_ROW_YELLOW = new Color(null, 255, 255, 240);

	/**
	 * Four-character version string; the same digits also appear as literal text inside
	 * ZOSMESSAGE_SENDAPPLID, so changing one leaves the other as it was.
	 */
	public final String ZOSMESSAGE_ZOSLISTENERVERSION = "0001";

	public final String ZOSMESSAGE_SENDHANDSHAKE = "HANDSHAKE";
	
	public final String ZOSMESSAGE_SENDAPPLID = "START 0001,WS_FE_ServerSubTask";
	public final String ZOSMESSAGE_SIGNON = "SIGNON";
	public final String GETHOSTPROPERTIES = "GETHOSTPROPERTIES";
	public final String ZOSMESSAGE_GETSTCLIST = "GETSTCLIST";
	public final String ZOSMESSAGE_GETSTCPROPERTIES = "GETSTCPROPERTIES";
	public final String ZOSMESSAGE_CONNSTC = "CONNSTC";
	public final String ZOSMESSAGE_GETOBSLIST = "GETOBSLIST";
	public final String ZOSMESSAGE_GETOBSDETAIL = "GETOBSDETAIL";
	public final String ZOSMESSAGE_GETACTIVEJOBLIST = "GETACTIVEJOBLIST";
	public final String ZOSMESSAGE_GETSYSPLEXLIST = "GETSYSPLEXLIST";
	/**
	 * Some request strings contain a space, such as VALIDATE HFSDIRS and EXPORT SF, so any code
	 * that splits a request on spaces sees two words for these.
	 */
	public final String ZOSMESSAGE_VALIDATE_HFSDIRS = "VALIDATE HFSDIRS";
	public final String ZOSMESSAGE_VALIDATE_LOADLIBS = "VALIDATE LOADLIBS";
	public final String ZOSMESSAGE_VERIFY_CARDFILE = "VERIFY CARDFILE";
	public final String ZOSMESSAGE_GETOBSREPORTS = "GETOBSREPORTS";
	public final String GETACTIVEJOBLISTFORIMS = "GETACTIVEJOBLISTFORIMS";
	public final String ZOSMESSAGE_CLOSEOBSREPORTS = "CLOSEOBSREPORTS";
	public final String ZOSMESSAGE_GETSPMLIST = "GETSPMLIST";
	public final String ZOSMESSAGE_UPDSPMLIST = "UPDSPMLIST";
	public final String ZOSMESSAGE_VALIDATE_SPM = "VALIDATE SPM";
	public final String ZOSMESSAGE_GETOBSREPTOKNS = "GETOBSREPTOKNS";
	public final String ZOSMESSAGE_SHUTDOWN = "SHUTDOWN";
	public final String ZOSMESSAGE_EXECSTCCMD = "EXECSTCCMD";
	/**
	 * ZOSMESSAGE_IMPORTOBS holds the same text as ACTION_IMPORT, so an equals check on the value
	 * alone cannot tell the two apart.
	 */
	public final String ZOSMESSAGE_IMPORTOBS = "IMPORT";
	public final String ZOSMESSAGE_GETDATASETLIST = "GETDATASETLIST";
	public final String ZOSMESSAGE_EXPORTOBS = "EXPORT SF";
	public final String ZOSMESSAGE_EXPORTHOBS = "EXPORT HOBS";
	public final String ZOSMESSAGE_GETPIDINFO = "GETPIDInfo";
	public final String ZOSMESSAGE_GETTEMPLATELIST = "GETTEMPLATELIST";
	public final String ZOSMESSAGE_GETTEMPLATEDETAIL = "GETTEMPLATEDETAIL";

	/**
	 * The ACTION_ and EXTRACTORTYPE_ strings are not final, so a caller can reassign them on one
	 * instance without touching other instances.
	 */
	public String ACTION_NEW = "NEW";
	public String ACTION_MULTINEW = "MULTINEW";
	public String ACTION_SUB = "SUB";
	public String ACTION_TNEW = "TNEW";
	public String ACTION_MODIFY = "MODIFY";
	public String ACTION_TMODIFY = "TMOD";
	public String ACTION_TRIGMODIFY = "TRIGMODIFY";
	public String ACTION_MODIFYDESC = "MODDESC";
	public String ACTION_KEEP = "KEEP";
	public String ACTION_CRAG = "CRAG";
	public String ACTION_TRIGGER = "TRIGGER";
	public String ACTION_DELETE = "DELETE";
	public String ACTION_CANCEL = "CANCEL";
	public String ACTION_COMPARE = "COMPARE";
	public String ACTION_IMPORT = "IMPORT";
	public String ACTION_EXPORT = "EXPORT";
	public String ACTION_REPORTS = "REPORTS";
	public String ACTION_VARIANCE = "VARIANCE";
	public String ACTION_CICSMASS = "CICSMASS";
	public String ACTION_IMSMASS = "IMSMASS";
	public String ACTION_REFRESH = "REFRESH";
	public String ACTION_TREEREPORTS = "TREEREPORTS";
	public String ACTION_DB2PROC = "DB2PROC";
	public String ACTION_DATALAB = "DATALAB";
	
	/**
	 * Codes pair with an EXTRACTORDESC_ display text where one exists. For example, DB2 shows as
	 * Db2 and MQS as MQ, while CICS, CICS+, IMS, IMS+, MQ+, WAS, SRB, SYS and WLP have no
	 * description field.
	 */
	public String EXTRACTORTYPE_CICS = "CICS";
	public String EXTRACTORTYPE_CICSI = "CICS+";
	public String EXTRACTORTYPE_IMS = "IMS";
	public String EXTRACTORTYPE_IMSI = "IMS+";
	public String EXTRACTORTYPE_DB2 = "DB2";
	public String EXTRACTORDESC_DB2 = "Db2";
	public String EXTRACTORTYPE_DB2I = "DB2+";
	public String EXTRACTORDESC_DB2I = "Db2+";
	public String EXTRACTORTYPE_DB2V = "DB2V";
	public String EXTRACTORDESC_DB2V = "Db2 Variables";
	public String EXTRACTORTYPE_DB2X = "DB2X";
	public String EXTRACTORDESC_DB2X = "Db2 Bind Explain";
	public String EXTRACTORTYPE_CDB2 = "CDB2";
	public String EXTRACTORDESC_CDB2 = "CDb2";
	public String EXTRACTORTYPE_MQSERIES = "MQS";
	public String EXTRACTORDESC_MQSERIES = "MQ";
	public String EXTRACTORTYPE_MQI = "MQ+";
	public String EXTRACTORTYPE_JAVA = "JAVA";
	public String EXTRACTORDESC_JAVA = "Java";
	public String EXTRACTORTYPE_ADABAS = "ADA";
	public String EXTRACTORDESC_ADABAS = "Adabas";
	public String EXTRACTORTYPE_NATURAL = "NAT";
	public String EXTRACTORDESC_NATURAL = "Natural";
	
	public String EXTRACTORTYPE_WAS = "WAS";
	public String EXTRACTORTYPE_SRB = "SRB";
	public String EXTRACTORTYPE_SYS = "SYS";
	public String EXTRACTORTYPE_WLP = "WLP";
	
	
	/**
	 * Holds 18 codes, in an order that places DB2V before CDB2 before DB2X, unlike the
	 * declarations. The array copies the field values at construction, so reassigning an
	 * EXTRACTORTYPE_ field later leaves the array unchanged.
	 */
	public String [] extractorTypes = {EXTRACTORTYPE_CICS,EXTRACTORTYPE_CICSI,
			EXTRACTORTYPE_IMS,EXTRACTORTYPE_IMSI,EXTRACTORTYPE_DB2,EXTRACTORTYPE_DB2I,EXTRACTORTYPE_DB2V,EXTRACTORTYPE_CDB2,
			EXTRACTORTYPE_DB2X,
			EXTRACTORTYPE_MQSERIES,EXTRACTORTYPE_MQI,
			EXTRACTORTYPE_JAVA,
			EXTRACTORTYPE_ADABAS,
			EXTRACTORTYPE_NATURAL,
			EXTRACTORTYPE_WAS,EXTRACTORTYPE_SRB,EXTRACTORTYPE_SYS,
			EXTRACTORTYPE_WLP
			};
	
	/**
	 * Splits the Constants.ExtractorNames message on commas, giving one element per entry in
	 * order; any spaces around the commas stay part of the entries.
	 */
	public String [] extractorNames = Messages.getString("Constants.ExtractorNames").split(","); //$NON-NLS-1$
	
	
	// DateTime formats
	
	public SimpleDateFormat dtfmt = new SimpleDateFormat("EEEE MMM dd yyyy HH:mm:ss.SS");
	/**
	 * yyyymmddhhmm writes the date digits, a space and the 24-hour time with no separators. The 2
	 * and 3 variants put dashes or slashes in the date, and the 3 variant puts an @ before the
	 * time.
	 */
	public SimpleDateFormat yyyymmddhhmm = new SimpleDateFormat("yyyyMMdd HHmm");
	public SimpleDateFormat yyyymmddhhmm2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public SimpleDateFormat yyyymmddhhmm3 = new SimpleDateFormat("yyyy/MM/dd@HH:mm");
	public SimpleDateFormat yyyymmddhhmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public SimpleDateFormat mmmddhhmm = new SimpleDateFormat("MMM-dd HH:mm");
	public SimpleDateFormat mmmddyyhhmm = new SimpleDateFormat("MMM-dd-yy HH:mm");
	public SimpleDateFormat mmmddyyyyhhmm = new SimpleDateFormat("MMM-dd-yyyy HH:mm");
	/**
	 * decfmt groups thousands with the default locale's separator, so 1234567 prints as 1,234,567
	 * in an English locale; the final 0 in the pattern makes zero print as 0.
	 */
	public DecimalFormat decfmt = new DecimalFormat("###,###,##0");
	/**
	 * decfmt2 pads to at least four digits: 42 becomes 0042, while 12345 keeps all five digits.
	 */
	public DecimalFormat decfmt2 = new DecimalFormat("#0000");
	/**
	 * decfmt3 forces two integer and two fraction digits, so 3.5 becomes 03.50; extra fraction
	 * digits are rounded with DecimalFormat's default half-even mode.
	 */
	public DecimalFormat decfmt3 = new DecimalFormat("00.00");
	public DecimalFormat decfmt4 = new DecimalFormat("#####0");
	public DecimalFormat decfmt5 = new DecimalFormat("####");
	public DecimalFormat portdecfmt = new DecimalFormat("#####");
	/**
	 * reqdecfmt pads to at least five digits, so 42 becomes 00042, matching the five characters of
	 * reqdefault and the value of reqbytebufsize below; a number of 100000 or more gives six
	 * characters.
	 */
	public DecimalFormat reqdecfmt = new DecimalFormat("#00000");

	public String reqdefault = "00000";
	public int reqbytebufsize = 5;
	public final Integer FONT_NORMAL = Integer.valueOf(9);
	public final Integer FONT_LARGE = Integer.valueOf(10);
	
	public final long FONTDATA_NORMAL = -12;
	public final long FONTDATA_LARGE = -15;
	public final long FONTDATA_XLARGE = -18;
	
	public final String REPORT_LCMD_DETAIL = "";
	/**
	 * REPORT_LCMD_PLUSPLUS and REPORT_LCMD_SPMJAVA hold the same ++ text, so a comparison by value
	 * matches both.
	 */
	public final String REPORT_LCMD_PLUSPLUS = "++";
	public final String REPORT_LCMD_SPM = "p";
	public final String REPORT_LCMD_SPMJAVA = "++";
	public final String REPORT_LCMD_MODULE = "m";
	public final String REPORT_LCMD_DB2EXPLAIN = "ex";
	public final String REPORT_FORMAT_PVML = "PVML";
	public final String REPORT_FORMAT_XML = "XML";
	public final String REPORT_FORMAT_JSON = "JSON";
	public final String REPORT_FORMAT_PDF = "PDF";
	
	public final String REPORT_CATEGORY_JAVA = "J";
	public final String REPORT_CATEGORY_DB2 = "F";
	public final String REPORT_CATEGORY_VARIANCE = "V";
	public final String REPORT_CATEGORY_MULTIADDR = "X";
	public final String REPORT_CATEGORY_WAS = "B";
	public final String REPORT_CATEGORY_SPM = "P";
	public final String REPORT_CATEGORY_CPUUSAGE = "C";
	public final String REPORT_CATEGORY_CPUWAIT = "W";
	
	public final String REPORT_CAZCTLLANG_ENU = "ENU";
	
	public final String STCLEVEL_CONNECTION = "CONNECTION";
	public final String STCLEVEL_SYSTEM = "SYSTEM";
	public final String STCLEVEL_STC = "STC";
	
	public final String WASORIGINTYPE_IPADR = "I";   // IP Address
	public final String WASORIGINTYPE_HOST = "H";
	public final String WASORIGINTYPE_JOB = "J";
	
	public final String CONN_NAME = "CONN_NAME";
	public final String CREDENTIAL_ID = "CREDENTIAL_ID";
	public final String SERVER_NAME = "SERVER_NAME";
	public final String PORT_NAME = "PORT_NAME";
	public final String OVERRIDE_SSL = "OVERRIDE_SSL";
	public final String CONNPREF_SSL_PROTOCOL = "SSL_PROTOCOL";
	public final String CONNPREF_SSL_CIPHER = "SSL_CIPHER";
	public final String DEFAULT_STC = "DEFAULT_STC";
	
	/**
	 * Eleven comma-separated column identifiers in a fixed order. OBSLIST_COLTEXT comes from the
	 * message bundle separately, so nothing here keeps its entries in step with these names.
	 */
	public final String OBSLIST_COLUMNS = "Reqnum,Reports,OwnedBy,Description,JobName,DateTime,Samples,Status,DelDays,System,Duration";
	public final String OBSLIST_COLTEXT = Messages.getString("Constants.ObsList.ColText");

}
