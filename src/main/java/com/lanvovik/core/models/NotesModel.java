package com.lanvovik.core.models;

import java.text.DecimalFormat;

/**
 * <p><em>Notes Model</em>  This class defines the Notes Model object.</p>
 *
 */
public class NotesModel {

	/**
	 * The constructor does not set counter, so it stays 0 unless assigned directly.
	 */
	public int counter;
	public String newNotes;
	DecimalFormat df2 = new DecimalFormat("#0");


	public NotesModel(String newNotes) {
		this.newNotes = newNotes;
	}


	public String getNewNotes() {
		return newNotes;
	}


}
