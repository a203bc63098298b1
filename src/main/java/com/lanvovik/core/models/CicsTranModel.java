/*
 * Holds one CICS transaction row: a zero-based counter, the transaction text, and a validity flag
 * that starts true.
 */
package com.lanvovik.core.models;

import java.text.DecimalFormat;

public class CicsTranModel {
	public int counter;
	public String item;
	public String cicstran;
	public boolean cicstranValid = true;

	DecimalFormat df2 = new DecimalFormat("#0");

	public CicsTranModel(int counter, String cicstran) {
		this.counter = counter;
		// item is set empty here, and getItem does not read it; getItem derives the row number
		// from counter.
		this.item = "";
		this.cicstran = cicstran;
	}

	public String getItem() {
		// Displays the counter one-based, e.g. counter 0 shows as "1".
		int displaycnt = counter+1;
		return df2.format(displaycnt);
	}

	public String getCicstran() {
		return cicstran;
	}
}
