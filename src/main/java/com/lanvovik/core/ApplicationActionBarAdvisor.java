/*
 * Builds the standard workbench actions for one window and arranges them into File, Window and
 * Help menus plus a single cool bar entry. makeActions creates each action once, from
 * ActionFactory or ContributionItemFactory, and keeps it in a field. fillMenuBar and fillCoolBar
 * only read those fields, so makeActions must run first or the menus would receive null items.
 * Each action passed to register is tied to the window, so the advisor can dispose of it along
 * with the window.
 */
package com.lanvovik.core;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor 
{
    // Actions - important to allocate these only in makeActions, and then use
    // them
    // in the fill methods. This ensures that the actions aren't recreated
    // when fillActionBars is called with FILL_PROXY.
    private IWorkbenchAction iExitAction;
    private IWorkbenchAction iAboutAction;
    private IWorkbenchAction printAction;
    private IWorkbenchAction iSaveAction;

    private IWorkbenchAction showHelpAction;
    private IWorkbenchAction searchHelpAction;

    private IWorkbenchAction cutAction;
    private IWorkbenchAction copyAction;
    private IWorkbenchAction pasteAction;
    private IWorkbenchAction deleteAction;
    private IWorkbenchAction preferencesAction;

    private IWorkbenchAction findAction;
    private IWorkbenchAction saveAction;
    private IWorkbenchAction closeAction;
    private IWorkbenchAction closeAllAction;
    private IWorkbenchAction selectAllAction;

    private IWorkbenchAction resetViewAction;
    private IWorkbenchAction saveViewAction;

    /**
     * The two shortlists are contribution items rather than actions, so they never go through
     * register and are only placed in the Window submenus.
     */
    private IContributionItem perspectiveList;
    private IContributionItem viewList;
    private IContributionItem connectList;


    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) 
    {
        super(configurer);
    }

    /**
     * Each action is created against the given window and then registered, which also exposes it
     * to key bindings. Where setText is called, the menu label becomes the string looked up under
     * that key; the other actions keep the factory's default label.
     */
    protected void makeActions(final IWorkbenchWindow window) 
    {
        iExitAction = ActionFactory.QUIT.create(window);
        register(iExitAction);

        printAction = ActionFactory.PRINT.create(window);
        register(printAction);

        iSaveAction = ActionFactory.SAVE.create(window);
        register(iSaveAction);

        iAboutAction = ActionFactory.ABOUT.create(window);
        iAboutAction.setText(Messages.getString("ApplicationActionBarAdvisor.Action.About"));
        register(iAboutAction);

        cutAction = ActionFactory.CUT.create(window);
        register(cutAction);
        copyAction = ActionFactory.COPY.create(window);
        register(copyAction);
        pasteAction = ActionFactory.PASTE.create(window);
        register(pasteAction);
        deleteAction = ActionFactory.DELETE.create(window);
        register(deleteAction);
        preferencesAction = ActionFactory.PREFERENCES.create(window);
        register(preferencesAction);

        // These shortlists have no fixed entries: when the menu is shown they expand into the
        // views and perspectives that the active perspective lists as shortcuts.
        viewList = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
        perspectiveList = ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window);

        resetViewAction = ActionFactory.RESET_PERSPECTIVE.create(window);
        register(resetViewAction);

        saveViewAction = ActionFactory.SAVE_PERSPECTIVE.create(window);
        register(saveViewAction);

        showHelpAction = ActionFactory.HELP_CONTENTS.create(window);
        showHelpAction.setText(Messages.getString("ApplicationActionBarAdvisor.Action.HelpContents"));
        register(showHelpAction);

        searchHelpAction = ActionFactory.HELP_SEARCH.create(window);
        searchHelpAction.setText(Messages.getString("ApplicationActionBarAdvisor.Action.HelpSearch"));        
        register(searchHelpAction);

        findAction = ActionFactory.FIND.create(window);
        register(findAction);

        saveAction = ActionFactory.SAVE_AS.create(window);
        register(saveAction);

        closeAction = ActionFactory.CLOSE.create(window);
        register(closeAction);

        closeAllAction = ActionFactory.CLOSE_ALL.create(window);
        register(closeAllAction);

        selectAllAction = ActionFactory.SELECT_ALL.create(window);
        register(selectAllAction);            
    }

    /**
     * Menus appear on the bar in the order they are added: File, Window, Help. Each MenuManager
     * gets a fixed id ("file", "window", "help") alongside its translated label, so the id stays
     * the same in every language.
     */
    protected void fillMenuBar(IMenuManager menuBar) 
    {
        MenuManager fileMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.Menu.File"), "file"); //$NON-NLS-1$
        menuBar.add(fileMenu);
        // Exit action, surrounded by separators
        fileMenu.add(new Separator());
        // Exit is the only item in the File menu, with a separator above and below it.
        fileMenu.add(iExitAction);
        fileMenu.add(new Separator());

        // Window Menu, with sub-menu
        MenuManager windowMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.Menu.Window"), "window");
        // The named "top" separator marks a group at the head of the Window menu, ahead of the
        // submenus.
        windowMenu.add(new Separator("top"));
        menuBar.add(windowMenu); 

        // Open Perspective and Show View are submenus that hold the shortlists created in
        // makeActions, so those fields must already be set.
        MenuManager openPerspectiveMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.Menu.OpenPerspective"), "openPerspective");		
        openPerspectiveMenu.add(perspectiveList);
        windowMenu.add(openPerspectiveMenu);
    
        MenuManager viewMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.Menu.ShowView"), "showView");		
        viewMenu.add(viewList);
        windowMenu.add(viewMenu);
        windowMenu.add(new Separator("additions"));
        // Save and reset of the perspective sit in their own group after the submenus, and
        // preferences follows in a further group.
        windowMenu.add(saveViewAction);
        windowMenu.add(resetViewAction);

        windowMenu.add(new Separator("additions"));
        windowMenu.add(preferencesAction);

        // Help menu
        MenuManager helpMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.Menu.Help"), "help");
        menuBar.add(helpMenu);  
        helpMenu.add(showHelpAction);
        helpMenu.add(searchHelpAction);
        helpMenu.add(iAboutAction);
    }

    /**
     * The tool bar is created with no items, using a flat style with text placed to the right of
     * images, and is added to the cool bar under the id "main".
     */
    protected void fillCoolBar(ICoolBarManager coolBar) 
    {
        IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);		    
        coolBar.add(new ToolBarContributionItem(toolbar, "main"));  //$NON-NLS-1$
    }
}
