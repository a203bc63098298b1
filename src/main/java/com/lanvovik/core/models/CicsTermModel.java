/*
 * Holds one CICS terminal row: a zero-based counter, the terminal text, and a validity flag that
 * starts true.
 */
package com.lanvovik.core.models;

import java.text.DecimalFormat;

public class CicsTermModel {
	public int counter;
	public String item;
	public String cicsterm;
	public boolean cicstermValid = true;

	DecimalFormat df2 = new DecimalFormat("#0");

	public CicsTermModel(int counter, String cicsterm) {
		this.counter = counter;
		// item is set empty here, and getItem does not read it; getItem derives the row number
		// from counter.
		this.item = "";
		this.cicsterm = cicsterm;
	}

	public String getItem() {
		// Displays the counter one-based, e.g. counter 0 shows as "1".
		int displaycnt = counter+1;
		return df2.format(displaycnt);
	}

	public String getCicsterm() {
		return cicsterm;
	}
}
