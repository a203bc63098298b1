package com.lanvovik.core.models;

import java.text.DecimalFormat;

/**
 * One library row. isValid starts true; libLight and libErrmsg are set together with it by the
 * cell editor.
 */
public class LibsModel {
	public int counter;
	public String newLibs;
	public boolean isValid = true;
	public Integer libLight;
	public String libErrmsg;

	DecimalFormat df2 = new DecimalFormat("#0");

	public LibsModel(int counter, String newLibs) {
		this.counter = counter;
		this.newLibs = newLibs;
	}

	/**
	 * The row number shown in column 0, one-based: counter 0 shows as "1".
	 */
	@Override
	public String toString() {
		int displaycnt = counter+1;
		return df2.format(displaycnt);
	}
}
