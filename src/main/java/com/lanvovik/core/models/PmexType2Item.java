package com.lanvovik.core.models;

/**
 * WAS filter values of an exception observation. data/ObservationsList assigns the fields; a text
 * field left null means the filter was not given.
 */
public class PmexType2Item {
	public int was_reqnum;
	public boolean was_img;
	public String was_req = "";
	public String was_app = "";
	public String was_origType;
	public String was_orig = "";
	public String was_fex = "";

	public String getWasReq() {
		return was_req;
	}

	public String getWasApp() {
		return was_app;
	}

	public String getWasOrig() {
		return was_orig;
	}

	public String getWasFex() {
		return was_fex;
	}

	/**
	 * Returns null for any type other than "J", "I" or "H", in either case.
	 */
	public String getWasOrigTypeText()	{
		String origtype = null;
		if ("J".equalsIgnoreCase(this.was_origType)) {
			origtype = Messages.getString("PmexType2Item.WasOrigJob");
		}
		else if ("I".equalsIgnoreCase(this.was_origType)) {
			origtype = Messages.getString("PmexType2Item.WasOrigIpadr");
		}
		else if ("H".equalsIgnoreCase(this.was_origType)) {
			origtype = Messages.getString("PmexType2Item.WasOrigHost");
		}
		return origtype;
	}

	public String getWasImgText() {
		if (this.was_img) {
			return Messages.getString("PmexType2Item.WasImgYes");
		}
		return Messages.getString("PmexType2Item.WasImgNo");
	}

}
