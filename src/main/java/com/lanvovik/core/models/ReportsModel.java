/*
 * Tree node for a report entry. It holds a parent link, a counter, report settings kept as
 * strings, and a list of children. The constructor fills the settings; spm, moduleinfo, spmModule,
 * spmLibrary and loadLibrary keep their empty defaults, and no method in this class sets them.
 */
package com.lanvovik.core.models;

import java.util.ArrayList;
import java.util.List;

public class ReportsModel {
  public int counter;
  public String elementtype;
  public String reportid;
  public String reportname;
  public String optionprefs;
  public String optionslabels;
  public String sortoptions;
  public String sortlabels;
  public boolean stickyNotes;
  public String spm = "";
  public String moduleinfo = "";
  public String spmModule = "";   
  public String spmLibrary = "";  
  public String loadLibrary = ""; 
  public ReportsModel parent;	
  /**
   * A raw list returned by getChildren as List<ReportsModel> through an unchecked conversion. The
   * live list is returned, so adding through it changes the tree.
   */
  public ArrayList child;

  /**
   * No argument is checked, and a null parent is stored as is. The new node is not added to the
   * parent's children; to link both ways it must also be added to parent.getChildren().
   */
  public ReportsModel(int count, String elementtype, String reportid, String reportname,	String optionprefs, 
		              String optionslabels, String sortoptions, String sortlabels, boolean stickyNotes, 
		              ReportsModel parent) {
  	child = new ArrayList();			
	
	this.parent = parent;
	this.counter = count;
	this.elementtype = elementtype;
	this.reportid = reportid;
	this.reportname = reportname;
	this.optionprefs = optionprefs;
	this.optionslabels = optionslabels;
	this.sortoptions = sortoptions;
	this.sortlabels = sortlabels;
	this.stickyNotes = stickyNotes;
	}


  /**
   * Get the children of the receiver.
   * @return list of the child report models.
   */
  public List<ReportsModel> getChildren() {
  	return child;
}

  public String getElementtype() {
    return elementtype;
  }

  public String getReportid() {
    return reportid;
  }

  public String getReportname() {
    return reportname;
  }

  public String getOptionPrefs() {
    return optionprefs;
  }

  public String getOptionsLabels() {
    return optionslabels;
  }

  public String getSortOptions() {
    return sortoptions;
  }

  public String getSortLabels() {
    return sortlabels;
  }

  public boolean getStickyNotes() {
    return stickyNotes;
  }

  public void setElementtype(String data) {
     this.elementtype = data;
  }
  
  public void setReportid(String data) {
     this.reportid = data;
  }
  
  public void setReportname(String data) {
     this.reportname = data;
  }
  
  public void setOptionprefs(String data) {
     this.optionprefs = data;
  }
  
  public void setOptionsLabels(String data) {
     this.optionslabels = data;
  }
  
  public void setSortOptions(String data) {
     this.sortoptions = data;
  }
  
  public void setSortLabels(String data) {
     this.sortlabels = data;
  }
  
  public void setStickyNotes(boolean data) {
     this.stickyNotes = data;
  }



}
