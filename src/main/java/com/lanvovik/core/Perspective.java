/*
 * Builds the initial page layout for this perspective: it hides the editor area, arranges six view
 * folders around it, and adds one perspective shortcut and three show-view shortcuts.
 * createInitialLayout stores the layout in the factory field before calling the private helpers,
 * because every helper reads that field instead of taking a parameter.
 */
package com.lanvovik.core;

import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	public static final String ID = "com.lanvovik.core.Perspective";
	private IPageLayout factory;
	
	private Utilities util = new Utilities();
	private Constants constants = new Constants();
	private ZosConnect zosconnect = new ZosConnect();

	boolean initialSetup = false;
	
	/**
	 * Called by the workbench with a fresh layout. The helpers below would fail with a null
	 * factory if the assignment came after them.
	 */
	public void createInitialLayout(IPageLayout factory) {

		this.factory = factory;
		addViews();
		addPerspectiveShortcuts();
		addNewWizardShortcuts();
		addViewShortcuts();
	}

	private void addPerspectiveShortcuts() {
		factory.addPerspectiveShortcut("org.eclipse.ui.resourcePerspective");
	}

	private void addViews() {
		// The editor area stays hidden, but its id is still used as the reference part for the
		// "left" and "top" folders.
		factory.setEditorAreaVisible(false);
		String editorArea = factory.getEditorArea();
		IFolderLayout left = factory.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea);
		left.addView("com.lanvovik.core.StcTreeView");
		// This folder splits "left" by its id, so "left" must already exist. The same rule applies
		// to "bottomLeft", which splits "top", and to "bottomRight", which splits "bottomLeft".
		IFolderLayout leftBottom = factory.createFolder("leftBottom", IPageLayout.BOTTOM, 0.55f, "left");
		leftBottom.addView("com.lanvovik.core.StcPropertiesView");
		leftBottom.addView("com.lanvovik.core.HostPropertiesView");
		IFolderLayout top = factory.createFolder("top", IPageLayout.TOP, 0.5f, editorArea);
		top.addView("com.lanvovik.core.ObservationsView");
		// A placeholder reserves this folder as the place where the search view opens, without
		// opening it now.
		top.addPlaceholder("com.lanvovik.core.ObservationsSearchView");
		IFolderLayout bottomLeft = factory.createFolder("bottomLeft", IPageLayout.BOTTOM, 0.5f, "top");
		bottomLeft.addView("com.lanvovik.core.ObservationView");
		IFolderLayout bottomRight = factory.createFolder("bottomRight", IPageLayout.RIGHT, 0.4f, "bottomLeft");
		bottomRight.addView("com.lanvovik.core.ReportsView");
		// The ":*" suffix matches any secondary id, so every instance of the report text view
		// opens in this folder.
		bottomRight.addPlaceholder("com.lanvovik.core.ReportTextView:*");
	}

	/**
	 * Adds no new-wizard shortcuts.
	 */
	private void addNewWizardShortcuts() {
		
	}

	private void addViewShortcuts() {
		factory.addShowViewShortcut("com.lanvovik.core.StcTreeView");
		factory.addShowViewShortcut("com.lanvovik.core.ReportsView");
		factory.addShowViewShortcut("com.lanvovik.core.ObservationView");
	}

	
	
}
