/*
 * Mutable row model for an extractor, with type, name, a selected flag, a disabled flag and a
 * counter. setCounter unboxes its Integer, so passing null throws NullPointerException.
 */
package com.lanvovik.core.models;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><em>Extractor Item Model</em>  This class defines the model for an extractor item.</p>
 *
 */
public class ExtractorItem {

	public boolean 			extractorSelected = false;
	public String 				extractorType;
	public String 				extractorName;
	public boolean 			isDisabled = false;
	public int 					counter;


	public boolean getExtractorSelected() {
		return extractorSelected;
	}

	public void setExtractorSelected(boolean extractorSelected) {
		this.extractorSelected = extractorSelected;
	}

	public String getExtractorType() {
		return extractorType;
	}

	public void setExtractorType(String extractorType) {
		this.extractorType = extractorType;
	}

	public String getExtractorName() {
		return extractorName;
	}

	public void setExtractorName(String extractorName) {
		this.extractorName = extractorName;
	}

	public int getCounter()	{
		return this.counter;
	}

	public void setCounter(Integer counter)	{
		this.counter = counter.intValue();
	}

	/**
	 * Returns the live list created with the item, which starts empty; adding to it changes the
	 * item itself.
	 */
	public List getChildren() {
		return this.children;
	}


	private List children = new ArrayList();


}
