/*
 * Feeds a JFace structured viewer its rows by returning the viewer's input array as is, holding no
 * state.
 */
package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.models.CicsTranModel;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CicsTranContentProvider implements IStructuredContentProvider {

	public CicsTranContentProvider() {
	}

	public Object[] getElements(Object inputElement) {
		// Input must be a CicsTranModel array; any other type throws ClassCastException.
		return (CicsTranModel[])inputElement;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
