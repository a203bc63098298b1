/*
 * Supplies the dialog's file type and repository choices as parallel arrays of codes and labels,
 * built from one SpmConstants instance. Each call returns a new array, so callers may change it
 * freely, and index i of a code array matches index i of its label array.
 */
package com.lanvovik.core.dialogs.spm;

public class SpmConstantsExtension implements ISpmConstantsExtension {

	SpmConstants spmconstants = new SpmConstants();
	// Set to true to enable AAServer
	boolean includeAaserver = false;
	
	public String[]  getFileTypes() {
		String[] FILETYPES = {spmconstants.FILETYPE_LISTING, spmconstants.FILETYPE_ADATA,
			spmconstants.FILETYPE_LANGX, spmconstants.FILETYPE_SYSDEBUG};
		return FILETYPES;
	}

	public String[]  getFileTypeLabels() {
		String[] FILETYPELABELS = {spmconstants.FILETYPELABEL_LISTING,
				spmconstants.FILETYPELABEL_ADATA, spmconstants.FILETYPELABEL_LANGX, 
				spmconstants.FILETYPELABEL_SYSDEBUG};
		return FILETYPELABELS;
	}
	
	/**
	 * Other comes before third party here, and the label array below keeps that same order.
	 */
	public String[]  getRepositories() {
		String[] REPOSITORIES = {spmconstants.REPOSITORY_OTHER, 
				spmconstants.REPOSITORY_3RDPARTY};
		return REPOSITORIES;
	}
	
	public String[]  getRepositoryLabels() {
		String[] REPOSITORYLABELS = {spmconstants.REPOSITORYLABEL_OTHER,
				spmconstants.REPOSITORYLABEL_3RDPARTY};
		return REPOSITORYLABELS;
	}
	
	public boolean getIncludeAaserver() {
		return includeAaserver;
	}

}
