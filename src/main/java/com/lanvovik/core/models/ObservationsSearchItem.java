package com.lanvovik.core.models;

/**
 * One result row of an observations search. counter is the result's number in the search.
 */
public class ObservationsSearchItem {
	public Integer reqnum;
	public String description;
	public String jobname;
	public int counter;

	public Integer getReqnum() {
		return reqnum;
	}

	public String getDescription() {
		return description;
	}

	public String getJobname() {
		return jobname;
	}

	public void setReqnum(Integer reqnum) {
		this.reqnum = reqnum;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

}
