package com.lanvovik.core.views;

import com.lanvovik.core.models.StcModel;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content for StcTreeView. The input is the root StcModel; a null input, as before the
 * first connection, gives no elements.
 */
public class StcTreeViewContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement == null) {
			return new Object[0];
		}
		return ((StcModel) inputElement).getChildren().toArray();
	}

	public void dispose() {}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

	public Object[] getChildren(Object parentElement) {
		return getElements(parentElement);
	}

	/**
	 * Used by the drill-down adapter to go back up the tree.
	 */
	public Object getParent(Object element) {
		if (element == null) {
			return null;
		}
		return ((StcModel) element).parent;
	}

	public boolean hasChildren(Object element) {
		if (((StcModel) element).child.size() > 0) {
			return true;
		}
		return false;
	}
}
