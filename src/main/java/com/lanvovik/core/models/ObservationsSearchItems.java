/*
 * Filters the observations tree held by CorePlugin using criteria read from the plugin preference
 * store. searchModel reloads the criteria, starts a fresh result list and tests, through
 * checkNode, every node one to six levels below the root. The root itself and deeper nodes are not
 * tested. checkNode applies the main test chosen by SEARCHFOR, then the optional date, reqnum and
 * samples filters, and adds an ObservationsSearchItem for each node that passes. getResults
 * returns that list.
 */
package com.lanvovik.core.models;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.Messages;
import com.lanvovik.core.internal.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p><em>ObservationsSearchItems Model</em>  This class defines the model for the search
 * request.</p>
 *
 */
public class ObservationsSearchItems {

	Constants	constants 	= new Constants();
	public String		searchText;
	public String		searchFor;
	public Integer		isearchText 		= null;
	public String		searchTextLC;
	public Date		fromDate;
	public Date		toDate;

	private boolean	caseSensitive;
	private boolean	daterangeCheck;
	private boolean	reqnumCheck;
	private boolean	samplesCheck;
	private Integer	fromReqnum	= null;
	private Integer	toReqnum		= null;
	private Integer	fromSamples	= null;
	private Integer	toSamples	= null;
	
	/**
	 * Date preferences must have the form year-month-day hour:minute on a 24-hour clock.
	 */
	final SimpleDateFormat yyyymmddhhmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private List results;
	int modelsize = 0;
	int counter = 0;


	// public methods
	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String name) {
		this.searchText = name;
	}

	public void loadSearchList() {
		 searchModel();
	 }

	public void searchModel() {

		// Criteria are read again on every search, so preference changes apply on the next call.
		getSearchVars();
			
		// Items from a previous search are dropped, but counter is not reset, so item numbers
		// continue from the last search.
		results = new ArrayList();
		
		// An exception, for example from a missing observations model, ends the walk silently and
		// keeps the items found so far.
		try {
			ObservationsModel observations = CorePlugin.getDefault().getObservationsModel();
			// modelsize starts as the top-level count, and each loop adds the child count of every
			// node it visits.
			this.modelsize = observations.getChildren().size();
			for ( int i=0; i < observations.getChildren().size(); i++) {
				ObservationsModel child = observations.getChildren().get(i);
				this.modelsize = this.modelsize + child.getChildren().size();
				checkNode(child);
				if (child.getChildren().size() > 0) {
					childLoop(child);
				}
			}
		}
		catch (Exception ex) { }
	}


	// private methods

	private void getSearchVars() {
		// An empty SEARCHTEXT makes checkNode accept every node before the range filters.
		this.searchText = CorePlugin.getDefault().getPreferenceStore().getString("SEARCHTEXT");
		this.searchTextLC = this.searchText.toLowerCase();
		this.searchFor = CorePlugin.getDefault().getPreferenceStore().getString("SEARCHFOR");
		this.caseSensitive = CorePlugin.getDefault().getPreferenceStore().getBoolean("CASESENSITIVE");
		this.daterangeCheck = CorePlugin.getDefault().getPreferenceStore().getBoolean("DATERANGECHECK");
		this.reqnumCheck = CorePlugin.getDefault().getPreferenceStore().getBoolean("REQNUMCHECK");
		this.samplesCheck = CorePlugin.getDefault().getPreferenceStore().getBoolean("SAMPLESCHECK");

		// Only these three modes use a numeric form of the text. A non-number sets isearchText
		// to null.
		if ((this.searchFor.equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.All"))) | 
			 (this.searchFor.equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.ReqNum"))) | 
			 (this.searchFor.equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.Samples")))) {
			// Parsed from the stored text. For example, "0042" gives 42, which equals reqnum 42.
			try {
				this.isearchText = new Integer(CorePlugin.getDefault().getPreferenceStore().getString("SEARCHTEXT"));
			}
			catch (NumberFormatException nfe) { this.isearchText = null; }
		}
	
		if (daterangeCheck == true) {
			try {
				// On a parse error the dates keep their previous values, null at first, which
				// matchDate takes as open ends.
				this.fromDate = yyyymmddhhmm.parse(CorePlugin.getDefault().getPreferenceStore().getString("FROMDATE"));
				// If FROMDATE parses but TODATE does not, fromDate takes the new value and toDate
				// keeps its old one.
				this.toDate = yyyymmddhhmm.parse(CorePlugin.getDefault().getPreferenceStore().getString("TODATE"));
			}
			catch (ParseException ex) {
				String logstr =  "getSearchVars:  Error Parsing ObservationsSearchItems fromDate/toDate. " + ex;
	  			System.out.println("ObservationsSearchItems: " + logstr);
	  			CorePlugin.getDefault().log.error(logstr);
			}
		}

		// The bounds are cleared first, so values from an earlier search cannot survive an empty
		// field.
		if (reqnumCheck == true) {
			
			this.fromReqnum = null;
			this.toReqnum = null;
			try {
				// An empty or non-numeric value throws NumberFormatException. The bound then stays
				// null, which means open-ended. Each bound is read in its own try.
				if (CorePlugin.getDefault().getPreferenceStore().getString("FROMREQNUM") != null) {
					this.fromReqnum = new Integer(CorePlugin.getDefault().getPreferenceStore().getString("FROMREQNUM"));
				}
			}
			catch (NumberFormatException nfe) {		}
			try {
				if (CorePlugin.getDefault().getPreferenceStore().getString("TOREQNUM") != null) {
					this.toReqnum = new Integer(CorePlugin.getDefault().getPreferenceStore().getString("TOREQNUM"));
				}
			}
			catch (NumberFormatException nfe) {		}
		}
		
		// Same pattern as the reqnum bounds: clear both, then parse each one separately.
		if (samplesCheck == true) {
			this.fromSamples = null;
			this.toSamples = null;
			try {
				if (CorePlugin.getDefault().getPreferenceStore().getString("FROMSAMPLES") !=	null) {
					this.fromSamples = new Integer(CorePlugin.getDefault().getPreferenceStore().getString("FROMSAMPLES"));
				}
			}
			catch (NumberFormatException nfe) {		}
			try {
				if (CorePlugin.getDefault().getPreferenceStore().getString("TOSAMPLES") != null) {
					this.toSamples = new Integer(CorePlugin.getDefault().getPreferenceStore().getString("TOSAMPLES"));
				}
			}
			catch (NumberFormatException nfe) {		}
		}
	}


	/**
	 * childLoop through child5Loop are the same except that each one calls the next level down.
	 */
	private void childLoop(ObservationsModel tree) {
		for (int i=0; i < tree.getChildren().size(); i++) {
			ObservationsModel child = tree.getChildren().get(i);
			this.modelsize = this.modelsize + child.getChildren().size();
			checkNode(child);
			if (child.getChildren().size() > 0) {
				child2Loop(child);
			}
		}
	}

	private void child2Loop(ObservationsModel tree) {
		for (int i=0; i < tree.getChildren().size(); i++) {
			ObservationsModel child = tree.getChildren().get(i);
			this.modelsize = this.modelsize + child.getChildren().size();
			checkNode(child);
			if (child.getChildren().size() > 0) {
				child3Loop(child);
			}
		}
	}

	private void child3Loop(ObservationsModel tree) {
		for (int i=0; i < tree.getChildren().size(); i++) {
			ObservationsModel child = tree.getChildren().get(i);
			this.modelsize = this.modelsize + child.getChildren().size();
			checkNode(child);
			if (child.getChildren().size() > 0) {
				child4Loop(child);
			}
		}
	}

	private void child4Loop(ObservationsModel tree) {
		for (int i=0; i < tree.getChildren().size(); i++) {
			ObservationsModel child = tree.getChildren().get(i);
			this.modelsize = this.modelsize + child.getChildren().size();
			checkNode(child);
			if (child.getChildren().size() > 0) {
				child5Loop(child);
			}
		}
	}

	/**
	 * Deepest level: nodes here are checked, and their child counts go into modelsize, but their
	 * children are not visited.
	 */
	private void child5Loop(ObservationsModel tree) {
		for (int i=0; i < tree.getChildren().size(); i++) {
			ObservationsModel child = tree.getChildren().get(i);
			this.modelsize = this.modelsize + child.getChildren().size();
			checkNode(child);
		}
	}
	

	private void checkNode(ObservationsModel node) {
		boolean	additem = false;

		// This test comes before the mode test, so a DateTime search with empty text accepts every
		// node unless the date range filter rejects it.
		if (this.searchText.length() <= 0) {
			additem = true;
		}
		else if (this.searchFor.equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.All"))) {       // test all
			if (this.isearchText != null) {
				additem = matchInteger(node.reqnum);
			}
			if (additem == false) {
			   additem = matchString(node.ownedby);
			}
			if (additem == false) {
				additem = matchString(node.r02Description);
			}
			if (additem == false) {
				additem = matchString(node.jobname);
			}
			if (additem == false) {
				if (this.isearchText != null) {
					additem = matchInteger(node.samples);
				}
			}
			if (additem == false) {
				additem = matchString(node.statusShort);
			}
		}
		else if ((this.isearchText != null) && this.searchFor.equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.ReqNum"))) {
			additem = matchInteger(node.reqnum);
		}
		else if (this.searchFor.equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.OwnedBy"))) {
			additem = matchString(node.ownedby);
		}
		else if (this.searchFor.equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.Description"))) {
				additem = matchString(node.r02Description);
		}
		else if (this.searchFor.equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.DateTime"))) {
			// The DateTime mode ignores the search text and uses the fromDate/toDate range, which
			// is parsed only when DATERANGECHECK is set; without it every dated node matches.
			additem = matchDate(node.reqdate);
		}
		else if ((this.isearchText != null) && this.searchFor.equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.Samples"))) {
				additem = matchInteger(node.samples);
		}
		else if (this.searchFor.equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.JobName"))) {
			additem = matchString(node.jobname);
		}
		else if (this.searchFor.equalsIgnoreCase(Messages.getString("ObservationsSearchDialog.Status"))) {
			additem = matchString(node.statusShort);
		}

		// process extended selection criteria
		if (additem == true) {
			// process date range criteria
			if (daterangeCheck == true) {
				// The filters below run only on nodes already accepted, and they can only reject
				// them. They apply in every mode.
				additem = matchDate(node.reqdate);
			}
		}
			
		if (additem == true) {
			if (reqnumCheck	== true) {
				// Example: FROMREQNUM 100 with an empty TOREQNUM gives bounds 100 and null, so
				// reqnum 150 passes and 99 fails.
				additem = matchIntegerRange(node.reqnum, this.fromReqnum, this.toReqnum);
			}
		}

		if (additem == true) {
			if (samplesCheck	== true) {
				additem = matchIntegerRange(node.samples, this.fromSamples, this.toSamples);
			}
		}

		if (additem == true) {
			// counter numbers accepted items from 1 for a new instance.
			this.counter++;
			ObservationsSearchItem item = new ObservationsSearchItem();
			item.setReqnum(node.reqnum);
			item.setDescription(node.r02Description);
			item.setJobname(node.jobname);
			item.setCounter(counter);
			this.results.add(item);
		}

	}

	/**
	 * Substring test. The case-sensitive path searches for searchText as is; otherwise both sides
	 * are lower-cased. A null field never matches.
	 */
	private boolean matchString(String itemString) {
		boolean	matchfound = false;

		if (itemString == null) {
			return matchfound;
		}
		String itemStringLC = itemString.toLowerCase();
		if (this.caseSensitive == true) {
			if (itemString.indexOf(this.searchText) >=0 ) {
				matchfound = true;
			}
		}
		else {
			if (itemStringLC.indexOf(this.searchTextLC) >=0 ) {
				matchfound = true;
			}
		}
		return matchfound;
	}

	private boolean matchDate(Date itemDatetime) {
		boolean	matchfound = false;
		
		// A node without a date never matches, even when both ends are open.
		if (itemDatetime == null) {
			return matchfound;
		}
		// Both ends are exclusive: a node dated exactly at fromDate or toDate does not match. A
		// null end is open, as in matchIntegerRange: without the date range every date matches.
		boolean inBetween = 
			(fromDate == null || fromDate.before(itemDatetime)) && (toDate == null || toDate.after(itemDatetime));
		if (inBetween == true) {
			matchfound = true;
		}
		return matchfound;
	}

	/**
	 * Exact equality with isearchText. A null field or a null isearchText gives false.
	 */
	private boolean matchInteger(Integer itemInt) {
		boolean	matchfound = false;

		if (itemInt == null) {
			return matchfound;
		}
  		if (itemInt.equals(this.isearchText)) {
  			matchfound = true;
		}
		return matchfound;
	}

	/**
	 * Both bounds are inclusive, unlike the exclusive ends in matchDate. isBefore records the
	 * lower-bound test and isAfter the upper-bound test.
	 */
	private boolean matchIntegerRange(Integer itemInt, Integer fromInt, Integer toInt) {
		boolean	matchfound = false;
		boolean isBefore = false;
		boolean isAfter = false;

		if (itemInt == null) {
			return matchfound;
		}
		if ((fromInt != null) ) {
			if (itemInt.intValue() >= fromInt.intValue()) {
				isBefore = true;
			}
		}
		else {
			isBefore = true;
		}
		if ((toInt != null)) {
			if (itemInt.intValue() <= toInt.intValue()) {
				isAfter = true;
			}
		}
		else {
			isAfter = true;
		}
		if (isBefore && isAfter) {
  			matchfound = true;
		}
		return matchfound;
	}

	// alternate loop
	private void walkObservations() {
		for (int i=0; i<CorePlugin.getDefault().observations.size(); i++) {
			// The index lookup gives i unless the same id appears earlier in observationId; in
			// that case the earlier node is tested again.
			ObservationsModel temp = CorePlugin.getDefault().observations.get(CorePlugin.getDefault().observationId.indexOf(CorePlugin.getDefault().observationId.get(i)));
			// checkNode adds to results, so this needs the list that searchModel creates.
			checkNode(temp);
		}
	}

	/**
	 * Null until searchModel runs; after that, the list the last search filled.
	 */
	public List getResults() {
		return this.results;
	}




}
