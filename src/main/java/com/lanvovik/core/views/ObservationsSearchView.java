/*
 * Shows the results of the observations search in a three-column table: request number,
 * description and job name. doSearch reruns the search held in items and reloads the table. It
 * runs when the part is created, when addPage's job posts it to the UI thread, and when the
 * stcViewSel preference changes. The constructor registers the preference listener on the
 * com.lanvovik.core instance node and dispose removes it. The columns' ColumnSorters are built in
 * createPartControl, and setSortColumn picks the active one from the sortSeq preference.
 */
package com.lanvovik.core.views;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.internal.ColumnSorter;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.models.ObservationsSearchItem;
import com.lanvovik.core.models.ObservationsSearchItems;
import com.lanvovik.core.preferences.PreferencesConstants;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Workbench view listing the search results of the observations model
 * in a sortable table.
 */

public class ObservationsSearchView extends ViewPart implements SelectionListener {

	public static final String ID = "com.lanvovik.core.ObservationsSearchView";

    private Table table;
    private TableViewer tableViewer;
    /**
     * Set up in the constructor with grouping and exactly four decimals, so 1234.5 formats as
     * 1,234.5000 in a locale that groups with commas.
     */
    private NumberFormat priceFormat = NumberFormat.getInstance();
    private List pages = new ArrayList();

    /**
     * Sort directions passed to ColumnSorter.setSorter: request number sorts descending, the other
     * columns ascending.
     */
    public static final int ASC = 1;
    public static final int NONE = 0;
    public static final int DESC = -1;

    /**
     * The constructor.
     */
    public ObservationsSearchView() {
        priceFormat.setGroupingUsed(true);
        priceFormat.setMinimumIntegerDigits(1);
        priceFormat.setMinimumFractionDigits(4);
        priceFormat.setMaximumFractionDigits(4);
        // Listens on the instance node com.lanvovik.core. dispose removes the listener from the
        // same node, so the node stops calling into a closed view.
        IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core");
        preferencesI.addPreferenceChangeListener(preferenceChangeListener);
    }

    
    /**
     * Initializes the view and creates the connection listener.
     */
    @Override
    public void init(IViewSite site) throws PartInitException {
    	super.init(site);
    	// Runs after super.init so the site is set before the connection listener is created.
    	CorePlugin.getDefault().connectionextension.createConnectionListener();
    }
  
    /**
     * This is a callback that will allow us
     * to create the viewer and initialize it.
     */
    public void createPartControl(Composite parent) {

    	//create the table
        Composite client = new Composite(parent, 64);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout = new GridLayout(1, false);
        client.setLayout(layout);
        
        // The same GridData is set on both the client composite and the table, so each fills and
        // grows with its parent.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        client.setLayoutData(gd);

        table = new Table(client, 
        		SWT.V_SCROLL | SWT.H_SCROLL |
              SWT.FULL_SELECTION | SWT.MULTI);
        table.setHeaderVisible(true);
        table.setLinesVisible(false);
        table.setLayoutData(gd);
        
        tableViewer = new TableViewer(table);

        //columns
        TableColumn column = new TableColumn(table, SWT.LEFT);
        column.setWidth(85);
        column.setToolTipText(Messages.getString("ObservationsSearchView.SearchListColumn.ReqNum"));
        column.setText(Messages.getString("ObservationsSearchView.SearchListColumn.ReqNum"));
        column.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            }
        });
        // Request numbers compare with their own compareTo; description and job name below compare
        // ignoring case.
        reqnumSorter = new ColumnSorter(tableViewer, column) {
            protected int doCompare(Viewer v, Object e1, Object e2) {
                return ((ObservationsSearchItem)e1).reqnum.compareTo(((ObservationsSearchItem)e2).reqnum);
            }
        };

        column = new TableColumn(table, SWT.LEFT);
        column.setWidth(100);
        column.setText(Messages.getString("ObservationsSearchView.SearchListColumn.Description"));
        column.setToolTipText(Messages.getString("ObservationsSearchView.SearchListColumn.Description"));
        column.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            }
        });
        descriptionSorter = new ColumnSorter(tableViewer, column) {
            protected int doCompare(Viewer v, Object e1, Object e2) {
                return ((ObservationsSearchItem)e1).description.compareToIgnoreCase(((ObservationsSearchItem)e2).description);
            }
        };
        
        column = new TableColumn(table, SWT.LEFT);
        column.setWidth(65);
        column.setText(Messages.getString("ObservationsSearchView.SearchListColumn.JobName"));
        column.setToolTipText(Messages.getString("ObservationsSearchView.SearchListColumn.JobName"));
        column.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            }
        });
        jobnameSorter = new ColumnSorter(tableViewer, column) {
            protected int doCompare(Viewer v, Object e1, Object e2) {
                return ((ObservationsSearchItem)e1).jobname.compareToIgnoreCase(((ObservationsSearchItem)e2).jobname);
            }
        };


        // Must come after all three sorters are assigned, since setSortColumn calls setSorter on
        // one of them.
        setSortColumn();
        
        tableViewer.setUseHashlookup(true);

        // The label and content providers must be set before doSearch calls setInput.
        tableViewer.setLabelProvider(labelProvider);
        tableViewer.setContentProvider(new ArrayContentProvider());
              
        //perform search
        if (CorePlugin.getDefault().getObservationsModel() != null)
        	doSearch();

        // provide the table selection to the workbench
        getViewSite().setSelectionProvider(tableViewer);
     }

    /**
     * Returns the connection part key for the given key if there is one,
     * otherwise the inherited part property.
     */
    @Override
	public String getPartProperty(String key) { 
    	       
    	// An empty key from the connection extension means it has no value for this property, so
    	// the inherited part property is used.
    	String partkey = CorePlugin.getDefault().connectionextension.getConnectionPartKey(key);
    	
    	if (partkey.length() > 0) 
    		return partkey;
    	else
    		return super.getPartProperty(key);
    }
    
    public void addPage() {

    	// The job does no searching itself. It only queues doSearch on the display thread, because
    	// doSearch clears and refills the table widget. setUser(true) shows the job to the user as
    	// it runs.
    	Job job = new Job(Messages.getString("ObservationsSearchView.Job.Title.Searching")) {
    		protected IStatus run(IProgressMonitor monitor) {
    			
    	        table.getDisplay().asyncExec(new Runnable() { 
    	            public void run() {
    	            	doSearch();

    	            } 
    	        }); 
    			return Status.OK_STATUS;
    		}
    	};
    	
    	job.setUser(true);  
    	job.schedule();	    	
    }

    private void doSearch() {
    	
       // Clears the table, reruns the search, then shows the result count ahead of the message
       // text in the view description, e.g. 3 results give "3" followed by that text.
       table.removeAll();  
       items.searchModel();

       //set description (selections count)
       setContentDescription(String.valueOf(items.getResults().size()) +
    		   Messages.getString("ObservationsSearchView.SearchDescription.Results"));
       
       // The first row is read after setInput, so it is the first item in the active sort order,
       // not necessarily the first in the results list. The size check keeps an empty result from
       // indexing an empty table.
       tableViewer.setInput(items.getResults().toArray());
       
       //set selection to first item
       if (items.getResults().size() > 0)
    	   tableViewer.setSelection(new StructuredSelection(tableViewer.getTable().getItems()[0].getData()));
    }
    
    /**
     * Sets the context help for the view.
     */
    public void setFocus() {
        // The help context ID is the product's help plugin ID with
        // ".views_ObservationsSearchContext" appended.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getSite().getShell(),
        		CorePlugin.getDefault().productextension.getHelpPluginId() + ".views_ObservationsSearchContext");
    }

    @Override
    public void dispose() {
        // Removes the listener from the same node it was added to in the constructor, so
        // preference changes no longer reach a disposed view.
        IEclipsePreferences preferencesI = InstanceScope.INSTANCE.getNode("com.lanvovik.core");
        preferencesI.removePreferenceChangeListener(preferenceChangeListener);
        // Hides the editor area of the active page. Any exception, such as a missing window or
        // page, is printed and dispose carries on to super.dispose.
        try {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window.getActivePage();
            page.setEditorAreaVisible(false);
        } catch (Exception e) {
            System.out.println(e);
        }
        super.dispose();
    }
    
	protected List results = new ArrayList();
	
    Constants constants = new Constants();
	PreferencesConstants pconstants = new PreferencesConstants();
	/**
	 * Holds the search and its results; doSearch is the only code here that runs the search and
	 * reads them.
	 */
	ObservationsSearchItems items = new ObservationsSearchItems();

	ObservationsSearchViewLabelProvider labelProvider = new ObservationsSearchViewLabelProvider();

	private Action historyMenu;
	private Action refreshAction;
	private Action removeCurrentAction;
	private Action removeAllAction;
       
    private final IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = new StcSelectionSearchListener();
	class StcSelectionSearchListener implements
			IEclipsePreferences.IPreferenceChangeListener {
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			// Only a change to the stcViewSel key refreshes the table, and only once an
			// observations model exists; the two negated key tests can never change that outcome.
			if (!event.getKey().equals("coreConnected") && !event.getKey().equals("obsReports")
					&& event.getKey().equals("stcViewSel")
					&& CorePlugin.getDefault().getObservationsModel() != null)
	        	doSearch();
		}
	}

	
    /**
     * getMenu(Control) disposes the previous menu before making a new one, so at most one exists.
     * getMenu(Menu) returns the last one built, which is null until getMenu(Control) has run.
     */
    private IMenuCreator menuCreator = new IMenuCreator() {
        private Menu menu;

        public void dispose() {
        }

        public Menu getMenu(Control parent) {
            if (menu != null)           
            	menu.dispose();
            menu = new Menu(parent);
            return menu;
        }

        public Menu getMenu(Menu parent) {
            return menu;
        }

    };
	
	public void widgetDefaultSelected(SelectionEvent e) {
	}
    
    public void widgetSelected(SelectionEvent e) {
    	    	
    	System.out.println("In widgetSelected()");
    }
	
    private ColumnSorter reqnumSorter;
    private ColumnSorter descriptionSorter;
    private ColumnSorter jobnameSorter;
    
    private void setSortColumn() {

       // A sortSeq value matching neither the description nor the job-name constant, including an
       // empty one, falls back to request number descending.
       if ( CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_REQNUM) ) {
	    		//req#
	    		reqnumSorter.setSorter(reqnumSorter, DESC);
       }
       else {
          if ( CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_DESCRIPTION) ) {
	    		//description
	    		descriptionSorter.setSorter(descriptionSorter, ASC);
          } else {
	          if ( CorePlugin.getDefault().getPreferenceStore().getString("sortSeq").equalsIgnoreCase(pconstants.SORTSEQ_JOBNAME) ) {
		    		//jobname
		    		jobnameSorter.setSorter(jobnameSorter, ASC);
          	}  else {
          		//req#
	    		reqnumSorter.setSorter(reqnumSorter, DESC);
    		}
     	}
       }
    }

}
