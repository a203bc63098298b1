package com.lanvovik.core.dialogs.spm;

/**
 * Implementations return each value array and its label array in the same order, index for index.
 */
public interface ISpmConstantsExtension {
	
	// Used to enable including AAServer in list of File Types
	public boolean   getIncludeAaserver();
	
	// File Types
	public String[]  getFileTypes();
	// FileType Labels
	public String[]  getFileTypeLabels();
	// Repositories
	public String[]  getRepositories();
	// Repository Labels
	public String[]  getRepositoryLabels();
	
}
