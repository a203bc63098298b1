package com.lanvovik.core;

import com.lanvovik.core.connection.ZosConnect;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective factory; keeps the page layout so the private helpers can add shortcuts and views to
 * it.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "com.lanvovik.core.Perspective";
	private IPageLayout factory;
	
	private Utilities util = new Utilities();
	private Constants constants = new Constants();
	private ZosConnect zosconnect = new ZosConnect();

	boolean initialSetup = false;
	
	public void createInitialLayout(IPageLayout factory) {

		// Every helper below reads this field, so it has to be assigned before any of them runs.
		this.factory = factory;
		
	}

	private void addPerspectiveShortcuts() {
		factory.addPerspectiveShortcut("org.eclipse.ui.resourcePerspective");
	}

	private void addViews() {
		// With the editor area hidden, views take up the whole page.
		factory.setEditorAreaVisible(false);
	}

	private void addNewWizardShortcuts() {
		
	}

	private void addViewShortcuts() {
		// These IDs must match the view IDs declared in the plugin extensions, or the shortcut
		// shows nothing.
		factory.addShowViewShortcut("com.lanvovik.core.StcTreeView");
		factory.addShowViewShortcut("com.lanvovik.core.ReportsView");
		factory.addShowViewShortcut("com.lanvovik.core.ObservationView");
	}

	
	
}
