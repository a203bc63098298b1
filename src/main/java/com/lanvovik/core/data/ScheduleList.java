package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ScheduleItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds the schedule entries for a start date repeated at a fixed interval. A date already in the
 * list is never added twice.
 */
public class ScheduleList {

	Constants constants = new Constants();
	ScheduleItem scheduleItem;

	private List schedresults;
	private int schedcounter;

	private String schdDate;
	private int repeatTimes;
	private int repeatInterval;

	private String intervalType;

	/**
	 * These are 60,000 ms per minute and 86,400,000 ms per day. Multiplying the int interval by
	 * these longs keeps the product in long.
	 */
	long min = 1000 * 60;
	long day = min * 60 * 24;

	String STATUS_PENDINGADD = Messages.getString("ScheduleList.PendingAdd");
	boolean dupsfound = false;

	public ScheduleList() {
		schedresults = new ArrayList();
	}

	// Add the schedule entries for the three types of add schedule
	public void addScheduleItems() {

		dupsfound = false; // reset dups flag

		// if DST on/off TZ value is not correct. Based on the start
		// date, get an offset if needed
		int dstMultiplier = 1;
		int dstOffset = 0;
		TimeZone tz = Calendar.getInstance().getTimeZone();

		// Add first time with original date. Set up retry variables here
		try {

			// Start with the first scheduled time, and go from there
			Date dschedDate = constants.yyyymmddhhmm2.parse(schdDate);
			addItem(dschedDate, STATUS_PENDINGADD);
			// if original time is DST and new one is not, then a DST MUST be
			// added
			// if original time is not DST and new time is DST, then a DST MUST
			// be subtracted
			// get this information now
			boolean saveTZone = tz.inDaylightTime(dschedDate);

			// repeatTimes includes the first entry, so 3 gives the start plus two more, and 0 or 1
			// gives only the start. Each step is measured from the previous entry. Any
			// intervalType other than "minutes" means days.
			for (int i = 1; i < repeatTimes; i++) {

				long litemdate = 0;

				if (intervalType.equals("minutes")) {
					litemdate = dschedDate.getTime() + (repeatInterval * min);
				} else {
					litemdate = dschedDate.getTime() + (repeatInterval * day);
				}
				// get new date, then format into same date
				Date tempdate = new Date(litemdate);

				// check for change in TZ and state of DST change.
				if (saveTZone == tz.inDaylightTime(tempdate)) {
					dstOffset = 0; // the same, no change in DST
				} else {
					// they were not the same
					// set it positive or negative amount based on the correct
					// settings
					dstMultiplier = (saveTZone) ? 1 : -1;
					// Keeps local wall time across DST changes. A daily 09:00 entry crossing from
					// DST to standard time lands at 08:00 after 24 hours, and adding one DST
					// saving restores 09:00. The reverse crossing subtracts it.
					dstOffset = (tz.getDSTSavings() * dstMultiplier);
				}

				//add to time stamp
				litemdate = litemdate + dstOffset;

				// take the new date, and change the format back to desired
				// string
				//takes back to string and format back to date
				dschedDate = constants.yyyymmddhhmm2.parse(constants.yyyymmddhhmm2.format(litemdate));

				// reset the key variables for next pass, if any
				addItem(dschedDate, STATUS_PENDINGADD);
				// The next step is compared against this entry, not the first one.
				saveTZone = tz.inDaylightTime(dschedDate);
			}
		} catch (ParseException ex) {
			// A parse failure stops the series, but entries already added stay in the list.
			String logstr = "addScheduleItems: schdDate: " + schdDate + " : "
							+ "Error Parsing Date " + ex;
			System.out.println("ScheduleList - " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
	}

	public void addItem(Date dschedDate, String schedStatus) {

		String itemaction = ""; // will be add, dup or changed
		// check for duplicate dates, only add if unique
		itemaction = chkDupItems(dschedDate);

		if (itemaction.equals("add")) {
			scheduleItem = new ScheduleItem();
			scheduleItem.setCheckitem(""); // tag to indicate that item
											// is checked for removal
			scheduleItem.setAddtosched(true); // Tag to add to schedule, in
												// preparation for saving
			scheduleItem.setDatetime(dschedDate);
			scheduleItem.setStatus(schedStatus);
			schedresults.add(scheduleItem);
		}
	}

	/**
	 * Returns "dup" when an unsaved entry has the same time, and also sets dupsfound. Returns
	 * "changed" when only saved entries match, marking them for adding. Otherwise returns "add".
	 */
	public String chkDupItems(Date currdatetime) {

		String itemaction = "add"; // add as default for no duplicate found

		// compare rest of list to current item if any
		for (int i = 0; i < schedresults.size(); i++) {

			// does the item already exist?
			if (((ScheduleItem) schedresults.get(i)).getDatetime().equals(
							currdatetime)) {

				if (((ScheduleItem) schedresults.get(i)).getAddtosched()) {
					// was scheduled, just was added, not yet saved this is a
					// duplicate
					itemaction = "dup"; // it's a duplicate
					dupsfound = true; // turn on indicator that dups were found
					return itemaction;
				}

				// just change the checked tag, nothing to add, already exists
				((ScheduleItem) schedresults.get(i)).setAddtosched(true);
				itemaction = "changed";
			}
		}
		return itemaction;
	}

	public int getSchedCounter() {
		return schedcounter;
	}

	public List getSchedResults() {
		return schedresults;
	}

	public boolean getDupsFound() {
		return dupsfound;
	}

	public void setSchdDate(String schdDate) {
		this.schdDate = schdDate;
	}

	/**
	 * An empty string means one run; non-numeric text throws NumberFormatException.
	 */
	public void setRepeatTimes(String repeatTimes) {
		if (repeatTimes.length() <= 0)
			this.repeatTimes = 1;
		else
			this.repeatTimes = new Integer(repeatTimes);
	}

	public void setRepeatInterval(String repeatInterval) {
		if (repeatInterval.length() <= 0)
			this.repeatInterval = 0;
		else
			this.repeatInterval = new Integer(repeatInterval);
	}

	public void setIntervalType(String intervalType) {
		this.intervalType = intervalType;
	}
}
