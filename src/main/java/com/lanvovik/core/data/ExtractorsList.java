/*
 * Builds the list of extractor items from the parallel type and name arrays in Constants, dropping
 * types that the STC properties disable or that the requested action hides, and tracks which of
 * them are selected. dataextractors is the master list with a selected flag on each item, while
 * selectedextractors mirrors the selected ones. The constructor's list is read as type strings,
 * but getSelectedExtractors replaces it with ExtractorItem objects, and the methods that cast its
 * entries to ExtractorItem rely on that replaced form. Add and remove methods keep the flags and
 * selectedextractors in step.
 */
package com.lanvovik.core.data;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ExtractorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to construct a list of TweamMon Extractors
 *
 */

public class ExtractorsList {

	/**
	 * One ExtractorItem per type kept by loadDataExtractors, in Constants order.
	 */
	private List dataextractors;
	ExtractorItem extractorItem;
	/**
	 * Holds type strings when constructed and ExtractorItem objects after getSelectedExtractors
	 * rebuilds it.
	 */
	public List selectedextractors;
	Constants constants = new Constants();
	String extractorType;
	/**
	 * Compared against ACTION_TNEW and ACTION_TMODIFY to hide the WAS and WLP extractors.
	 */
	String reqaction = "";

	public ExtractorsList(List selectedExtractors, String reqaction1) {
		selectedextractors = selectedExtractors;
		reqaction = reqaction1;
		// Loading happens at once, so CorePlugin must already supply the STC properties.
		loadDataExtractors();
	}
	
	/**
	 * Load the data extractors (based on the STC properties)
	 */
	public void loadDataExtractors() {
		
		StcProperties stcproperties;
		
		stcproperties = CorePlugin.getDefault().getStcProperties();
		boolean additem = true;
		
		dataextractors = null;
		dataextractors = new ArrayList();
		
		for (int i = 0; i < constants.extractorTypes.length; i++) {
						
	   	    // Each type is included unless the first matching branch of the chain excludes it.
	   	    additem = true;
	   	    
		    if ((stcproperties.adabasEnabled == false) & constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_ADABAS)) {
		    	additem = false;
		    }
		    else if ((stcproperties.naturalEnabled == false) & constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_NATURAL)) {
		    	additem = false;
		    }
		    else if ((stcproperties.cicsiEnabled == false) & constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_CICSI)) {
		    	additem = false;
		    }
		    else if ((stcproperties.imsiEnabled == false) & constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_IMSI)) {
				additem = false;
			}
		    else if ((stcproperties.mqiEnabled == false) & constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_MQI)) {
				additem = false;
			}
		    else if ((stcproperties.db2iEnabled == false) &
				    (constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_DB2I) |
				    constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_DB2V) |
				    constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_DB2X) |
				    constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_CDB2))) {
				additem = false;
			}
			else if ((stcproperties.db2xEnabled == false) & constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_DB2X)) {
				additem = false;
			}
		    else if (constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_WAS)) {
				if (!stcproperties.wasEnabled | reqaction.equals(constants.ACTION_TNEW) | reqaction.equals(constants.ACTION_TMODIFY)) {
					additem = false;
				}
			}
		    else if ((stcproperties.sysEnabled == false) & constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_SYS)) {
		    	additem = false;
		    }
			else if (constants.extractorTypes[i].equalsIgnoreCase(constants.EXTRACTORTYPE_WLP)) {
					if (!stcproperties.wlpEnabled | reqaction.equals(constants.ACTION_TNEW) | reqaction.equals(constants.ACTION_TMODIFY)) {
						additem = false;
					}
				}

			if (additem) {
				addExtractorItem(i);
			}
		}
	}
	
	/**
	 * Create an ExtractorItem object
	 * @param extractoridx : index in the extractor types
	 */
	private void addExtractorItem(int extractoridx) {

		boolean extractorSelected;
		String selectedtype;
	
		extractorSelected = false;
		selectedtype = "";
		
		// Matching is case-insensitive against the type strings passed to the constructor; each
		// entry is cast to String here.
		for (int j = 0; j < selectedextractors.size(); j++) {
		    selectedtype = ((String) selectedextractors.get(j));
	        if (selectedtype.equalsIgnoreCase(constants.extractorTypes[extractoridx])){
		        extractorSelected = true;
			    break;
		     }
		}
		
		extractorItem = new ExtractorItem();
		extractorItem.setExtractorSelected(extractorSelected);
		extractorItem.setExtractorType(constants.extractorTypes[extractoridx]);
		extractorItem.setExtractorName(constants.extractorNames[extractoridx]); 
		dataextractors.add(extractorItem);	
	}
	
	
	
	/**
	 * Get extractors list (only not selected)
	 * @return List : list of Data Extractors
	 */
	public List getDataExtractors() {

		// Builds a new list of the unselected items; the items themselves are shared with the
		// master list.
		List dataExtractors = new ArrayList();
		
		for (int i = 0; i < dataextractors.size(); i++) {
			// List only not selected
		    if (!((ExtractorItem)dataextractors.get(i)).extractorSelected) {
		    	dataExtractors.add((ExtractorItem)dataextractors.get(i));
		    }
		}
		
		return dataExtractors;
	}
	
	/**
	 * Get extractor information
	 * @param extractortype : extractor type
	 * @return ExtractorItem : Data Extractor item 
	 */
	public ExtractorItem getExtractorItem(String extractortype) {

		ExtractorItem item = null;
		
		// Returns the first case-insensitive match, or null when the type was not loaded.
		for (int i = 0; i < dataextractors.size(); i++) {
		    if (extractortype.equalsIgnoreCase(((ExtractorItem)dataextractors.get(i)).extractorType)) {
		    	item = (ExtractorItem)dataextractors.get(i);
		    	break;
			}
		}
		return item;
	}
	
	
	/**
	 * Get only the selected extractors
	 * @return List : list of selected Data Extractors
	 */
	public List getSelectedExtractors() {
		
		// Rebuilt from the flags in the master list, replacing the caller's list, so later add and
		// remove calls change this new list.
		selectedextractors=null;
		selectedextractors=new ArrayList();

		for (int i = 0; i < dataextractors.size(); i++) {
		    if (((ExtractorItem)dataextractors.get(i)).extractorSelected == true) {
		      selectedextractors.add((ExtractorItem)dataextractors.get(i));
		    }
		}
		return selectedextractors;
	}
	
	/**
	 * Update data extractors based in the selected extractors  
	 */
	private void updateDataExtractorsItems() {

		int i;
		int j;
		
		// For each selected item, copies its flag onto the master item whose type matches exactly.
		for (i = 0; i < selectedextractors.size(); i++) {
			for (j = 0; j < dataextractors.size(); j++) {
				if (((ExtractorItem)dataextractors.get(j)).extractorType.equals(((ExtractorItem)selectedextractors.get(i)).extractorType)) {
					((ExtractorItem)dataextractors.get(j)).extractorSelected = ((ExtractorItem)selectedextractors.get(i)).extractorSelected;
					break;
				}
			}
		}
	}


	/**
	 * Check if the data extractor is selected
	 * @return true : data extractor selected
	 */
	public boolean isExtractorSelected(String extractortype) {
		int i;
		boolean extractorselected;
		
		extractorselected = false;

		// Checks membership of selectedextractors rather than the flags, ignoring case.
		for (i = 0; i < selectedextractors.size(); i++) {
			if (((ExtractorItem)selectedextractors.get(i)).extractorType.equalsIgnoreCase(extractortype)) {
				extractorselected = true;
				break;
			}
		}
		return extractorselected;
	}
	
	
	/**
	 * Update Extractor Item 
	 */
	private void updateExtractorItem(ExtractorItem selecteditem, boolean checked) {
		int j;
		
		// Sets the flag on the first master item whose type matches exactly.
		for (j = 0; j < dataextractors.size(); j++) {
			if (((ExtractorItem)dataextractors.get(j)).extractorType.equals(selecteditem.extractorType)) {
				((ExtractorItem)dataextractors.get(j)).extractorSelected = checked;
				break;
			}
		}		
	}
	

	/**
	 * Add selected extractor
	 */
	public void addSelectedExtractor(ExtractorItem item) {

		ExtractorItem selecteditem;
		boolean itemfound;
		
		itemfound = false;
		
		// Every entry with the same type gets the incoming flag; the item is appended only when
		// none matched, so it is not listed twice.
		for (int i = 0; i < selectedextractors.size(); i++) {

			selecteditem = ((ExtractorItem)selectedextractors.get(i));
			
			if (item.extractorType.equals(selecteditem.extractorType)) {
				selecteditem.extractorSelected = item.extractorSelected;
				itemfound = true;
			}			
		}

		if (!itemfound) {
			selectedextractors.add(item);
		}
	}
	
	/**
	 * Add selected extractor
	 */
	public void addSelectedExtractor(String extractortype) {
		
		// The type must be among the loaded extractors, since getExtractorItem returns null
		// otherwise; the item is appended without a duplicate check.
		ExtractorItem eitem = getExtractorItem(extractortype);
		eitem.setExtractorSelected(true);
		selectedextractors.add(eitem);
	}
	
	
	/**
	 * Remove selected extractor
	 */
	public void removeSelectedExtractor(ExtractorItem item) {

		ExtractorItem selecteditem;

		// The master flag is cleared first, then only the first matching entry is removed from the
		// selection.
		updateExtractorItem(item, false);
		
		for (int i = 0; i < selectedextractors.size(); i++) {
			selecteditem = ((ExtractorItem) selectedextractors.get(i));
		    if (item.extractorType.equals(selecteditem.extractorType)) {
		    	selectedextractors.remove(i);
		    	break;
		    }
		}
	}
	
	/**
	 * Remove selected extractor
	 */
	public void removeSelectedExtractor(String extractortype) {

		// Same precondition as the String overload of addSelectedExtractor: the type must be
		// loaded.
		ExtractorItem eitem = getExtractorItem(extractortype);
		removeSelectedExtractor(eitem);
	}
	
	
	/**
	 * Get Extractor job name
	 * @return String : extractor jobname (always empty)
	 */
	public String getJobName() {
		
		String jobname = "";
		return jobname;
	}
	
	/**
	 * Select item on list
	 */
	public void setCheckedItem(String extractorType) {
		
		for (int i = 0; i < dataextractors.size(); i++) {
		    if(((ExtractorItem)dataextractors.get(i)).extractorType.equals(extractorType)){
		    	// Only an unselected item is flagged and added, so checking it again does nothing.
		    	if (((ExtractorItem)dataextractors.get(i)).extractorSelected == false){
		    	   ((ExtractorItem)dataextractors.get(i)).extractorSelected = true;
		    	   addSelectedExtractor((ExtractorItem)dataextractors.get(i));
		    	}
		    	break;
		    }
		}
	}
	
}
