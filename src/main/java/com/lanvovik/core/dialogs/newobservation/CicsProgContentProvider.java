/*
 * Supplies a JFace structured viewer with its rows by returning the viewer's input, which must
 * already be a CicsProgModel array.
 */
package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.models.CicsProgModel;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CicsProgContentProvider implements IStructuredContentProvider {
	
	public Object[] getElements(Object inputElement) {
		
		// The input itself is the element array; any other input type makes this cast throw
		// ClassCastException.
		return (CicsProgModel[]) inputElement;
	}
	
	public void dispose() {
		
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}
	
}
