/*
 * Feeds a JFace structured viewer its rows by returning the viewer's input array as is, holding no
 * state.
 */
package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.models.CicsTermModel;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CicsTermContentProvider implements IStructuredContentProvider {

	public CicsTermContentProvider() {
	}

	public Object[] getElements(Object inputElement) {
		// Input must be a CicsTermModel array; any other type throws ClassCastException.
		return (CicsTermModel[])inputElement;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
