/*
 * Holds one schedule entry: a check text, a send flag, a date and time, and a status, each with a
 * getter and a setter that store the value as given.
 */
package com.lanvovik.core.models;

import java.util.Date;

/**
 * One schedule entry. addtosched marks the entry to be sent with the request.
 */
public class ScheduleItem {
	public String checkitem;
	public boolean addtosched;
	/**
	 * ScheduleLabelProvider formats this date for column 1.
	 */
	public Date datetime;
	public String status;

	public String getCheckitem() {
		return checkitem;
	}

	public boolean getAddtosched() {
		return addtosched;
	}

	public Date getDatetime() {
		return datetime;
	}

	public String getStatus() {
		return status;
	}

	public void setCheckitem(String checkitem) {
		this.checkitem = checkitem;
	}

	public void setAddtosched(boolean addtosched) {
		this.addtosched = addtosched;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
