/*
 * Supplies a JFace structured viewer with its rows by returning the viewer's input, which must be
 * a NotesModel array.
 */
package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.models.NotesModel;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class NotesContentProvider implements IStructuredContentProvider {

	
	public Object[] getElements(Object inputElement) {
		
		return (NotesModel[])inputElement;
	}
	
	public void dispose() {
		
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}
	
}
