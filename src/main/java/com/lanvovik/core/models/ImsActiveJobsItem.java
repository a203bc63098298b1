package com.lanvovik.core.models;

/**
 * One IMS active job row: an active job row with its IMS id. A row counts as selected while
 * checkitem is non-empty.
 */
public class ImsActiveJobsItem extends ActiveJobsItem {
	public String imsid;

	public String getImsId() {
		return imsid;
	}

	public void setImsId(String imsid) {
		this.imsid = imsid;
	}
}
