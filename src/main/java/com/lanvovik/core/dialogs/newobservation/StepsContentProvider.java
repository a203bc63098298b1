/*
 * Feeds a JFace structured viewer its rows, taking the viewer input as a StepsModel array.
 */
package com.lanvovik.core.dialogs.newobservation;

import com.lanvovik.core.models.StepsModel;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class  StepsContentProvider implements IStructuredContentProvider
{
	public StepsContentProvider() { }

	public Object[] getElements ( Object inputElement )
	{
		// Input of any other type throws ClassCastException; null casts to null.
		return ( StepsModel[] ) inputElement;
	}

	public void dispose ( ) { }

	public void inputChanged ( Viewer v , Object oldInput , Object newInput )
	{ }
}
