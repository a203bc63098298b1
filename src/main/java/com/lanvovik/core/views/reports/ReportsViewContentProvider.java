package com.lanvovik.core.views.reports;

import com.lanvovik.core.models.ReportsModel;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content for ReportsView. The input is the root ReportsModel, and each node holds its
 * children in its own child list.
 */
public class ReportsViewContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return ((ReportsModel) inputElement).child.toArray();
	}

	public void dispose() {}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

	public Object[] getChildren(Object parentElement) {
		// Root and nodes keep their children in the same list, so both lookups share one path.
		return getElements(parentElement);
	}

	public Object getParent(Object element) {
		if (element == null) {
			return null;
		}
		return ((ReportsModel) element).parent;
	}

	public boolean hasChildren(Object element) {
		if (((ReportsModel) element).child.size() > 0) {
			return true;
		}
		return false;
	}
}
