package com.lanvovik.core;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This workbench advisor creates the window advisor, and specifies the
 * perspective id for the initial window.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor
{
    /**
     * Must stay equal to Perspective.ID. The first window opens with this perspective.
     */
    private static final String PERSPECTIVE_ID = "com.lanvovik.core.Perspective";
    
    private Logger log = Logger.getLogger(getClass());

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) 
    {
        // Each workbench window gets its own window advisor.
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    
    public void preStartup() {
    }

    public String getInitialWindowPerspectiveId() 
    {
        return PERSPECTIVE_ID;
    }
    
    /**
	 * Tell the workbench to save and restore its state, and make dialog help available.
	 * 
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#initialize(org.eclipse.ui.application.IWorkbenchConfigurer)
	 */
    @Override
    public void initialize(IWorkbenchConfigurer configurer) 
    {
        super.initialize(configurer);
  
        // With save and restore on, the layout saved from the last session replaces the initial
        // perspective layout on restart.
        configurer.setSaveAndRestore(true);
       
        TrayDialog.setDialogHelpAvailable(true);
    }
}
