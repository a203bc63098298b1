/*
 * Bean for one entry with a request number, request text, an origin and an origin type code.
 * getWlpOrigTypeText turns the code into message text.
 */
package com.lanvovik.core.models;

public class PmexType3Item {
	public int wlp_reqnum;
	public String wlp_req = "";
	public String wlp_orig = "";
	public String wlp_origType;
	public boolean wlp_origIpadr;
	public boolean wlp_origHost;

	public int getWlpReqnum() {
		return wlp_reqnum;
	}

	public String getWlpReq() {
		return wlp_req;
	}

	public String getWlpOrig() {
		return wlp_orig;
	}
	
	public String getWlpOrigType() {
		return wlp_origType;
	}
	
	public String getWlpOrigTypeText()	{
		String origtype = null;
		if (this.wlp_origType.trim() != "") {
			if (this.wlp_origType.equalsIgnoreCase("I")) {
				origtype = Messages.getString("PmexType2Item.WasOrigIpadr");
			}
			else if (this.wlp_origType.equalsIgnoreCase("H")) {
				origtype = Messages.getString("PmexType2Item.WasOrigHost");
			}
		}
		return origtype;
	}
	
	public boolean getWlpOrigIpadr() {
		return wlp_origIpadr;
	}
	
	public boolean getWlpOrigHost() {
		return wlp_origHost;
	}
	
	public void setWlpReqnum(int wlp_reqnum) {
		this.wlp_reqnum = wlp_reqnum;
	}

	public void setWlpReq(String wlp_req) {
		this.wlp_req = wlp_req;
	}

	public void setWlpOrig(String wlp_orig) {
		this.wlp_orig = wlp_orig;
	}

	public void setWlpOrigType(String wlp_origType) {
		this.wlp_origType = wlp_origType;
	}

	public void setWlpOrigIpadr(boolean wlp_origIpadr) {
		this.wlp_origIpadr = wlp_origIpadr;
	}

	public void setWlpOrigHost(boolean wlp_origHost) {
		this.wlp_origHost = wlp_origHost;
	}

}
