package com.lanvovik.core.views;

import com.lanvovik.core.models.ObservationsModel;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content for ObservationsView. The input is the root ObservationsModel, and each node holds
 * its children in its own child list.
 */
public class ObservationsViewContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return ((ObservationsModel) inputElement).getChildren().toArray();
	}

	public void dispose() {}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

	public Object[] getChildren(Object parentElement) {
		return getElements(parentElement);
	}

	public Object getParent(Object element) {
		if (element == null) {
			return null;
		}
		return ((ObservationsModel) element).getParent();
	}

	public boolean hasChildren(Object element) {
		if (((ObservationsModel) element).child.size() > 0) {
			return true;
		}
		return false;
	}
}
