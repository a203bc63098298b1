package com.lanvovik.core.dialogs.spm;

/**
 * These are instance fields, so callers create an instance, and the labels are read from the
 * bundle at that point.
 */
public class SpmConstants {
	
	static String ZOSDATASETTYPE_DIRSLIBS = "D"; // Z/OS dataset type for directories and libraries
	static String ZOSDATASETTYPE_VPAM = "V";     // VPAM dataset type

	// SPM List Type Code
	public final String SPMLISTTYPE_DIRS = "A03";         // Directories
	/**
	 * The list type codes are passed to AddMapFileDialog to choose which list it edits.
	 */
	public final String SPMLISTTYPE_LIBSPERSONAL = "A04"; // Personal Dataset Libraries
	public final String SPMLISTTYPE_LIBSCOMMON = "A05";   // Common Dataset Libraries
		
	// Maximum number of entries in SPM lists
	public final int MAXENTRIES_A03 = 99;
	/**
	 * Each limit belongs to the list type code with the same suffix.
	 */
	public final int MAXENTRIES_A04 = 20;
	public final int MAXENTRIES_A05 = 50;
	
	// SPM Signon Authorization levels
	public final String STCAUTHLEVEL_ADMIN = "ADMIN";
	public final String STCAUTHLEVEL_USER = "USER";
	
	// File Type values
	public String FILETYPE_LISTING = "L";
	public String FILETYPE_ADATA = "A";
	public String FILETYPE_LANGX = "S";
	public String FILETYPE_SYSDEBUG = "D";
	public String FILETYPE_TRACEMASTER = "T";
	
	// File Type Labels 
	public String FILETYPELABEL_LISTING = Messages.getString("SPM.FileType.Listing");
	public String FILETYPELABEL_ADATA = Messages.getString("SPM.FileType.Adata");
	public String FILETYPELABEL_LANGX = Messages.getString("SPM.FileType.Langx");
	public String FILETYPELABEL_SYSDEBUG = Messages.getString("SPM.FileType.Sysdebug");
	public String FILETYPELABEL_TRACEMASTER = Messages.getString("SPM.FileType.TraceMaster");
	// Repository values
	public String REPOSITORY_MACRO4 = "M";
	/**
	 * REPOSITORY_3RDPARTY and FILETYPE_TRACEMASTER are both "T". A code only has meaning in its
	 * field: the file type is field 0 of an entry and the repository is field 1.
	 */
	public String REPOSITORY_3RDPARTY = "T";
	public String REPOSITORY_OTHER = "O";

	// Repository Labels 
	public String REPOSITORYLABEL_MACRO4 = Messages.getString("SPM.Repository.Macro4");
	public String REPOSITORYLABEL_3RDPARTY = Messages.getString("SPM.Repository.3rdParty");
	public String REPOSITORYLABEL_OTHER = Messages.getString("SPM.Repository.Other");
}
