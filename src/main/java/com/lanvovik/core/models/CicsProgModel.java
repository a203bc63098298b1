/*
 * Row model that pairs a cicsprog name with a zero-based counter. getItem shows the counter plus
 * one, so counter 0 displays as 1.
 */
package com.lanvovik.core.models;

import java.text.DecimalFormat;

public class CicsProgModel {
	public int counter;
	public String item;
	public String cicsprog;
	public boolean cicsprogValid = true;

	DecimalFormat df2 = new DecimalFormat("#0");

	public CicsProgModel(int counter, String cicsprog) {
		this.counter = counter;
		this.item = "";
		this.cicsprog = cicsprog;
	}

	public String getItem() {
		int displaycnt = counter+1;
		return df2.format(displaycnt);
	}

	public String getCicsprog() {
		return cicsprog;
	}
}
