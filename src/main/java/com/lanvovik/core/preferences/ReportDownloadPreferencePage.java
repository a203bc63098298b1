/*
 * Lets the user choose which report categories and reports to download, and edit each report's
 * options. init parses the report XML into the shared static doc. It also builds optionprefs, an
 * in-memory array of "rptid:option=value,..." entries read from the preference store and checked
 * against the XML, and it loads the excluded-report list. createContents turns doc into a tree of
 * ReportDownloadModel nodes whose reportchecked flags hold the real check state; tree listeners
 * change those flags and setCheckedItems copies them back onto the widgets. Clicking a report
 * fills the option table from optionprefs, and editOption changes optionprefs through
 * OptionEditorDialog. The store is written only by performOk or performApply, after they check
 * that at least one category is checked.
 */
package com.lanvovik.core.preferences;

import com.lanvovik.core.CorePlugin;
import com.lanvovik.core.dialogs.reports.OptionEditorDialog;
import com.lanvovik.core.internal.Constants;
import com.lanvovik.core.internal.Utilities;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDownloadPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	PreferencesConstants pconstants = new PreferencesConstants();

	/**
	 * Invisible root of the tree model; its children are categories and their children are
	 * reports.
	 */
	private ReportDownloadModel reportdownloadmodel = null;
	/**
	 * Model of the report whose options are shown in the table; set by loadOptionPreferences and
	 * read by getOptionLabel, getSortLabel and editOption, so a report must have been clicked
	 * before those run.
	 */
	private ReportDownloadModel reportdownloadmodel2 = null;
	private Bundle bundle;
	/**
	 * Static, so every instance of this page, and OptionEditorDialog through editOption, works on
	 * the document last parsed by init.
	 */
	private static Document doc;
	/**
	 * Running count handed to each new model node as its counter.
	 */
	private int nodecnt = 0;
	/**
	 * Filled in step with reportId in getReportNodes, so the model at index i belongs to the
	 * report id at index i; loadOptionPreferences relies on this.
	 */
	List <ReportDownloadModel>reports;
	List reportId;
	Tree tree;
	Table table;
	XPathFactory factory = XPathFactory.newInstance();
	XPath xpath = factory.newXPath();
	/**
	 * Holds the result of the latest XPath query made in chkReportXmlOption.
	 */
	NodeList nodeList;
	private Button editOptionButton;
	private Button selectAllButton;
	private Button unselectAllButton;
	private TreeViewer viewer;
	private Combo expandReport;
	/**
	 * Id of the report last clicked in the tree; editOption and performDefaults act on it.
	 */
	private String selrptid = "";
	private String seloption = "";
	private Action doubleClickAction;
	private Action expandAllAction;
	private Action collapseAllAction;
	/**
	 * Regex character class matching a literal '|', the separator between optionprefs entries and
	 * inside value|label pairs.
	 */
	String styleDelimiter = "[|]";
	Pattern styleDelimiterPattern = Pattern.compile(styleDelimiter);
	/**
	 * One entry per report in document order, "rptid:opt=val,opt=val", or "rptid:" when it has no
	 * options; this working copy is edited on the page and written out by updatePreferences.
	 */
	private String[] optionprefs;
	String errmsg = "";
	/**
	 * Report and category ids loaded from the "excludedRpts" preference; getReportNodes tests
	 * membership by exact element match.
	 */
	List <String> excludedRpts = new ArrayList<String>();
	
	/**
	 * Must run before createContents, since every later step reads doc, optionprefs and
	 * excludedRpts.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(CorePlugin.getDefault().getPreferenceStore());
		try {
			// The report XML location comes from the product extension and is opened as a local
			// file path.
			URL fileUrl = CorePlugin.getDefault().productextension.getReportXmlUrl();
			File in = new File(fileUrl.getFile());
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off, so the parser does not load
			// other files or URLs named in the XML.
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			doc = builder.parse(in);
		} catch (Exception ex) {
			// A parse failure is logged and the page carries on to the two loads below.
			String logstr = "init: ReportDownloadPreferencePage initialization exception. " + ex;
			System.out.println("ReportDownloadPreferencePage " + logstr);
			CorePlugin.getDefault().log.error(logstr);
		}
		loadOptionPrefsArray();
		loadExcludedRptsList();
	}

	/**
	 * Builds optionprefs from each report element in document order, reading the stored options
	 * for its id and keeping only those validateOptions accepts. The report id is the element's
	 * first attribute, and its section is the parent element's "id" attribute. Example: R1 stored
	 * as "a=1,b=2" and R2 with nothing give "R1:a=1,b=2|R2:", which the split turns into
	 * {"R1:a=1,b=2", "R2:"}.
	 */
	private void loadOptionPrefsArray() {
	   String rptid = "";		
	   String prefs = "";
	   String options = "";
	   String section = "";
	   
	   NodeList childNodes = doc.getElementsByTagName("report");  
	   for (int index = 0; index < childNodes.getLength(); index++) {    
          Node item = childNodes.item(index);    
          String nodeName = item.getNodeName();
          if(nodeName.equals("report")){
       	    NamedNodeMap atrs = item.getAttributes();
       	    section = item.getParentNode().getAttributes().getNamedItem("id").getNodeValue();
       	    rptid = ((Attr) atrs.item(0)).getNodeValue();
       	    options = validateOptions(section, rptid, CorePlugin.getDefault().getPreferenceStore().getString(rptid));
            prefs = prefs + rptid + ":"  + options + "|"; 
          } 
	   }
	   // Drops the trailing '|' left after the last report.
	   prefs = prefs.substring(0,prefs.length()-1);
	   // Limit -1 keeps trailing empty strings, so every report keeps its entry.
	   optionprefs = styleDelimiterPattern.split(prefs,-1);
	}

	/**
	 * Returns the comma-separated option=value pairs from options that both the version extension
	 * and the report XML accept, in their original order; an empty input returns "". An exception
	 * thrown by either check is swallowed and that option is kept. Example: "sequence=2,x=1",
	 * where x has no optionValue in the XML, gives "sequence=2".
	 */
	private String validateOptions(String section, String rptid, String options) {
		String rptoptions = "";
		String [] optsarr = options.split(",");
		String [] optarr;
		String option = "";
		String val = "";
		int rc;
		if (options.length() > 0){
			for (int i=0; i<optsarr.length; i++) {
				// Limit -1 so a pair with an empty value still yields two elements.
				optarr = optsarr[i].split("=", -1);
				option = optarr[0];
				val = optarr[1];
				try {
					// The version extension can rule out an option for this section and report.
					if (!CorePlugin.getDefault().versionextension.chkReportOptions(section,rptid,option)){
						continue;
					}
					rc = chkReportXmlOption(rptid, option, val);
					if (rc < 0) {
						continue;
					}
				   } catch (Exception e) {}
				rptoptions = rptoptions + option + "=" + val + ",";
			}
			if (rptoptions.length() > 0){
			   // Removes the comma added after the last kept pair.
			   rptoptions = rptoptions.substring(0, rptoptions.length()-1);
			}
			return rptoptions; 
		}
		else {
			return rptoptions; 
		}	
	}

	/**
	 * Returns 0 when the XML has at least one optionValue under the reportOption whose value
	 * attribute is rptoption, inside the report whose code attribute is rptid. Returns -1 when
	 * there is none or the query throws. val appears only in the log message.
	 */
	private int chkReportXmlOption(String rptid, String rptoption, String val) {
		 int rc = 0; 
		 try {
			 // The ids are inserted directly into the XPath string between single quotes.
			 String expression = "//reports/category/report[@code='" + rptid + "']/reportOption[@value='" + rptoption + "']/optionValue";   
			 nodeList = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET); 
	         if (nodeList.getLength() > 0){
	           rc = 0;
	         }
		     else {
		       rc = -1;
		     }
	     
		 } catch (Exception e){
			String logstr = "chkReportXmlOption:  Exception reading xml: " + rptid + "/" + rptoption + "/" + val + " - " + ". " + e; 
			System.out.println("ReportDownloadPreferencePage - " + logstr);	
			rc = -1;
		 }
		 return rc; 
	}

	/**
	 * Splits the stored comma list into excludedRpts; an empty preference yields one empty string.
	 */
	private void loadExcludedRptsList() {
		String [] rpts = CorePlugin.getDefault().getPreferenceStore().getString("excludedRpts").split(",");
		for (int i=0; i<rpts.length; i++) {
			excludedRpts.add(rpts[i]);
		}
	}
	
	/**
	 * Builds the category combo, the checkbox tree of categories and reports with its toolbar and
	 * select buttons, and the option table with its edit button. The tree model is built from doc
	 * here, so init must have run first.
	 */
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,CorePlugin.getDefault().productextension.getHelpPluginId() +".preferences_ReportOptionsContext");

		// The actions must exist before the toolbar manager below adds them.
		makeActions();

		Composite reportlistComp = new Composite(parent, SWT.NONE);
        reportlistComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true, 1, 1));
		final GridLayout layout = new GridLayout(1, false);
		reportlistComp.setLayout(layout);
		
		Composite grpt = new Composite(reportlistComp, SWT.NONE);
		grpt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		grpt.setLayout(new GridLayout(2, false));

		Label expandReportLabel = new Label(grpt, SWT.NONE);
		expandReportLabel.setText(Messages.getString("ReportDownloadPreferencePage.Label.ExpandDflt"));
		GridData gridData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		expandReport = new Combo(grpt, SWT.READ_ONLY);
		// The combo is filled first so the stored category can be found among its items.
		loadExpandReport();
		selectExpandReport(CorePlugin.getDefault().getPreferenceStore().getString("expandReport"));

		Composite g1 = new Composite(reportlistComp, SWT.NONE);
		g1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true, 1, 1));
		g1.setLayout(new GridLayout(2, false));

		// SWT.CHECK gives each item a checkbox; its state is copied to and from the models'
		// reportchecked flags.
		tree = new Tree(g1, SWT.MULTI | SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tree.setLayoutData(gd);
		((GridData) tree.getLayoutData()).heightHint = 125;
		TableLayout tableLayout = new TableLayout();
		tableLayout.addColumnData(new ColumnWeightData(100));
		tree.setLayout(tableLayout);
		
		viewer = new TreeViewer(tree);
		// Builds the model and the reports/reportId lists that the listeners below use.
		reportdownloadmodel = getReportDownloadModel();
		// Only categories are shown at first; their reports appear when a category is expanded.
		viewer.setAutoExpandLevel(1);
		TreeColumn treeColumn = new TreeColumn(tree, SWT.NONE);
		treeColumn.setText(Messages.getString("ReportDownloadPreferencePage.ReportsColumn.Reports"));

		tree.addSelectionListener(new SelectionListener()
		   {
		       // Fires both for a plain click and for a checkbox toggle; in both cases the item's
		       // current checkbox state is written to its model, and the rules below then adjust
		       // it.
		       public void widgetSelected(SelectionEvent e)
		       {
		          TreeItem treeitem =  (TreeItem) e.item;
		          boolean checked = treeitem.getChecked();
		          ReportDownloadModel reportmodel = (ReportDownloadModel)  treeitem.getData();
		          reportmodel.reportchecked = checked;
		          // A category passes its state to all its reports and clears the option table,
		          // since categories have no options to edit.
		          if(reportmodel.elementtype.equals("category")){
		        	  // category "V" can never be unchecked
		        	  if (reportmodel.reportid.equalsIgnoreCase("V")){
		        		 checked = true;
		        		 treeitem.setChecked(checked);
		        		 reportmodel.reportchecked = checked;
		        	  }
			          List<ReportDownloadModel> childmodels = reportmodel.child;
				      for(int i=0; i<childmodels.size(); i++){
					      childmodels.get(i).reportchecked = checked;
				      }
				      updateTable();
		          }
		          else {
		        	 // For a report, checking it checks its category. Unchecking is refused when
		        	 // the category is "V" or the version extension calls the report
		        	 // multi-address. Otherwise the category is unchecked once no report in it is
		        	 // still checked.
		        	 boolean parentchecked = false;
		        	 ReportDownloadModel parentmodel = reportmodel.parent;
		        	 if (checked){
		        		 parentmodel.reportchecked = true;
		        	 }
		        	 else {
		        		 if (parentmodel.reportid.equalsIgnoreCase("V") || CorePlugin.getDefault().versionextension.chkIsMultiAddr(reportmodel.reportid,  parentmodel.reportid)){
		        			 checked = true;
		        			 treeitem.setChecked(checked);
		        			 reportmodel.reportchecked = checked;
		        		 } 
		        		 else {
			        		 // the category stays checked while any of its reports is checked
			        		 List<ReportDownloadModel> childmodels = parentmodel.child;
			                 for(int i=0; i<childmodels.size(); i++){
			               	     if (childmodels.get(i).reportchecked){
			        	 	          parentchecked  = true;
			        	 	          break;
			              	     }
			                 }
			                 if (parentchecked == false){
			               	     parentmodel.reportchecked = false;
			                 }
		        		 }
		        	 }
		        	 // Any click on a report makes it the current report and shows its options.
		        	 selrptid = reportmodel.reportid; 
		        	 loadOptionPreferences(selrptid);
		          }
		          // Redraws every checkbox from the models, so changes made to parent or sibling
		          // flags become visible.
		          setCheckedItems();
		       }		  		  
		       public void widgetDefaultSelected(SelectionEvent e){}		  		  
		   });

		// Newly expanded report items get their checkboxes from the models.
		tree.addListener(SWT.Expand, new Listener(){
			public void handleEvent(Event event){
				TreeItem[] childitems = ((TreeItem) event.item).getItems();
				// A first child that carries no data has no model yet, so nothing is set.
				ReportDownloadModel reportitem = (ReportDownloadModel) childitems[0].getData();
				if (reportitem != null){
				   for (int j = 0; j < childitems.length; j++){
					 reportitem = (ReportDownloadModel) childitems[j].getData();
					 childitems[j].setChecked(false);
					 if (reportitem.reportchecked){
						childitems[j].setChecked(true);
					 } 
				   }
				} else  
					return;
			}
		});

	    viewer.setContentProvider(new ReportsViewContentProvider());
		viewer.setLabelProvider(new ReportsViewLabelProvider());
		viewer.setInput(reportdownloadmodel);
		// Items exist only after setInput, so their checkboxes can be set only now.
		setCheckedItems();
		
		Composite reportButtonsComposite = new Composite(g1, SWT.NONE);
		GridLayout reportButtonsLayout = new GridLayout(2, false);
		reportButtonsLayout.marginHeight = 0;
		reportButtonsLayout.marginWidth = 0;
		reportButtonsComposite.setLayout(reportButtonsLayout);
		reportButtonsComposite.setLayoutData(new GridData(SWT.FILL, 1, false, false));
		
		final ToolBar toolBar = new ToolBar(reportButtonsComposite, SWT.HORIZONTAL);
	    ToolBarManager toolBarMgr = new ToolBarManager(toolBar);
	    toolBarMgr.add (expandAllAction);
	    toolBarMgr.add (collapseAllAction);
	    toolBarMgr.update(true);	      
	    
	    GridData toolBarData = new GridData(SWT.RIGHT, SWT.BEGINNING, false, false, 2, 1);
	    toolBarData.widthHint = 75;
	    toolBar.setLayoutData(toolBarData);
	      
		selectAllButton = new Button(reportButtonsComposite, SWT.PUSH);
		selectAllButton.setText(Messages.getString("ReportDownloadPreferencePage.Button.SelectAll"));
		GridData selectAllData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		selectAllData.minimumWidth = 75;
		selectAllButton.setLayoutData(selectAllData);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectAllReports();
			}
		});

		unselectAllButton = new Button(reportButtonsComposite, SWT.PUSH);
		unselectAllButton.setText(Messages.getString("ReportDownloadPreferencePage.Button.UnselectAll"));
		selectAllData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		selectAllData.minimumWidth = 75;
		unselectAllButton.setLayoutData(selectAllData);
		unselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clears every category and report flag, including category "V", which the tree
				// listener otherwise keeps checked; performOk then refuses to save until a
				// category is checked again.
				List<ReportDownloadModel> rptlist = reportdownloadmodel.child;
				for (int i=0; i<rptlist.size(); i++){
					rptlist.get(i).reportchecked = false;
					List<ReportDownloadModel> childlist = rptlist.get(i).child;
					for (int j=0; j<childlist.size(); j++){
						childlist.get(j).reportchecked = false;
					}
				}
				setCheckedItems();
			}
		});

		Label label2 = new Label(reportlistComp, SWT.NONE);
		label2.setText(Messages.getString("ReportDownloadPreferencePage.Label.DownloadOptions"));
		
		Composite g2 = new Composite(reportlistComp, SWT.NONE);
		g2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true, 1, 1));
		g2.setLayout(new GridLayout(2, false));
		
		table = new Table(g2, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(false); 
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true));
		((GridData) table.getLayoutData()).heightHint = 100;

		// hidden first column; option and value go in columns 1 and 2
		TableColumn column = new TableColumn(table,SWT.NONE);
		// Width 0 without resizing keeps this column out of view.
		column.setWidth(0); 
		column.setResizable(false);

	    column = new TableColumn(table,SWT.LEFT);
		column.setText(Messages.getString("ReportDownloadPreferencePage.OptionsColumn.Option"));
		    
	    column = new TableColumn(table,SWT.LEFT);
		column.setText(Messages.getString("ReportDownloadPreferencePage.OptionsColumn.Value"));
	
		// Starts at 1 so the hidden column keeps width 0.
		for (int i = 1; i < table.getColumnCount(); i++) {
			table.getColumn(i).pack();
		}

	    table.addSelectionListener(new SelectionAdapter (){
		    public void widgetSelected(SelectionEvent e) {
		    	// Any selected row can be edited.
		    	editOptionButton.setEnabled(true);
		    }
	    });
	    
	    table.addMouseListener(new MouseAdapter(){
		    public void mouseDown(MouseEvent e){
			  // A click outside every row clears the selection.
			  if(table.getItem(new Point(e.x,e.y))==null) 
				  table.deselectAll();
		    }
		    public void mouseDoubleClick(MouseEvent e) {
		    	// The table shows labels, so the option label is mapped back to its option id and,
		    	// for "sequence", the sort label back to its value before the editor opens.
		    	TableItem[] items = table.getSelection();
		    	if (items.length == 0){
		    		return;
		    	}
		    	String opt = getOptionLabel("getvalue",items[0].getText(1));
		    	String val = items[0].getText(2);
		    	if(opt.equalsIgnoreCase("sequence")){
		    		val = getSortLabel("getvalue",val);	
		    	}
		        editOption(opt,val);
		    }
	    });
	    
	    Composite buttonsComposite = new Composite(g2, SWT.NONE);
	    GridLayout gridLayout = new GridLayout(1, false);
	    gridLayout.marginHeight = 0; 
	    gridLayout.marginWidth = 0;
	    buttonsComposite.setLayout(gridLayout);
	    buttonsComposite.setLayoutData(new GridData(SWT.FILL, 1, false, false));
	
	    
	    editOptionButton = new Button(buttonsComposite, SWT.PUSH);
		editOptionButton.setText(Messages.getString("ReportDownloadPreferencePage.Button.Edit"));
	    GridData editData = new GridData(SWT.FILL, SWT.BEGINNING,true,false);
	    editData.minimumWidth = 75;
	    editOptionButton.setLayoutData(editData);
	    editOptionButton.addSelectionListener(new SelectionAdapter(){
		    public void widgetSelected(SelectionEvent e) {
		    	TableItem[] items = table.getSelection();
		    	if (items.length == 0){
		    		return;
		    	}
		    	// Same lookup as the double-click handler above.
		    	String opt = getOptionLabel("getvalue",items[0].getText(1));
		    	String val = items[0].getText(2);
		    	if(opt.equalsIgnoreCase("sequence")){
		    		val = getSortLabel("getvalue",val);	
		    	}
		        editOption(opt,val);
		    }
	    });
	    // Stays disabled until options are loaded or a row is selected.
	    editOptionButton.setEnabled(false);
	    
		return reportlistComp;
	}

	/**
	 * Copies reportchecked from every model onto its tree item, for categories and for the reports
	 * under them. A category whose first child item carries no data is skipped; the expand
	 * listener sets those reports later.
	 */
	public void setCheckedItems() {
		TreeItem[] items = tree.getItems();			         
        for (int i = 0; i < items.length; i++) {
        	ReportDownloadModel reportitem = (ReportDownloadModel) items[i].getData();
        	items[i].setChecked(false);
        	if (reportitem.reportchecked){
        		items[i].setChecked(true);
			}
	
            TreeItem[] childitems = items[i].getItems();
            if (childitems.length > 0){
            	reportitem = (ReportDownloadModel) childitems[0].getData();
	        	if (reportitem != null){
	        		for (int j = 0; j < childitems.length; j++){
	    				reportitem = (ReportDownloadModel) childitems[j].getData();
	    				childitems[j].setChecked(false);
	    				if (reportitem.reportchecked){
	    				   childitems[j].setChecked(true);
	    				}
	    			}
	        	} 
            }
        }
	}
	
	/**
	 * Edits option optid of the current report selrptid, starting from value optval, on a local
	 * copy of that report's option string. Result 0 (OK) saves the copy into optionprefs through
	 * setOptions, refreshes the table and selects the edited option. Result 1 (Cancel) drops the
	 * copy, including changes made to earlier options in the same loop. Any other result keeps the
	 * copy and moves on to nextoptid and nextoptval.
	 */
	private void editOption(String optid, String optval){
		boolean exitedit = false;
		int editoptrc;
		String seloptid = optid;
		String seloptval = optval;
		String optionprefs = "";
		
		optionprefs = getOptions(selrptid);
		// the dialog is reopened for the next option until it is closed with OK or Cancel
		while (exitedit == false) {
			OptionEditorDialog editopt = new OptionEditorDialog(table.getShell());
			// The dialog reads the same static document as this page.
			OptionEditorDialog.doc = doc;
			editopt.rptid = selrptid;
			editopt.optid = seloptid;
			editopt.optval = seloptval;
			editopt.options = optionprefs;
			// Labels come from the report last loaded into the table by loadOptionPreferences.
			editopt.optionslabels = reportdownloadmodel2.optionslabels;
			editoptrc = editopt.open();
			if (editoptrc == 0) {
			  	optionprefs = editopt.options;
			  	setOptions(editopt.rptid, optionprefs);
			  	loadOptionPreferences(selrptid);
			    setOptionSelected(editopt.optid);
			    exitedit = true;
			}
			else if (editoptrc == 1) {
				exitedit = true;
			}
			else {
				optionprefs = editopt.options;
				seloptid = editopt.nextoptid;
				seloptval = editopt.nextoptval;
				// Keeps the table selection on the option the dialog moves to.
				setOptionSelected(seloptid);
			}
			editopt = null;
		}
	}
	
	/**
	 * Creates the expand-all and collapse-all toolbar actions with icons from this plug-in.
	 */
	private void makeActions() {
        expandAllAction = new Action() {
            public void run() {
            	viewer.expandAll();
    			// Expanding creates report items, which then take their checkboxes from the
    			// models.
    			setCheckedItems();
            }
        };
        expandAllAction.setText(Messages.getString("ReportDownloadPreferencePage.Action.ExpandAll"));
        expandAllAction.setToolTipText(Messages.getString("ReportDownloadPreferencePage.Tooltip.ExpandAll"));
	    expandAllAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/expandall.gif"));
	    expandAllAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/dlcl16/expandseall.gif"));
	    expandAllAction.setEnabled(true);

        collapseAllAction = new Action() {
            public void run() {
                viewer.collapseAll();
            }
        };
        collapseAllAction.setText(Messages.getString("ReportDownloadPreferencePage.Action.CollapseAll"));
        collapseAllAction.setToolTipText(Messages.getString("ReportDownloadPreferencePage.Tooltip.CollapseAll"));
	    collapseAllAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/elcl16/collapseall.gif"));
	    collapseAllAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core", "icons/dlcl16/collapseall.gif"));
	    collapseAllAction.setEnabled(true);
	}
	
	/**
	 * Selects each top-level item whose label starts with "S -", meaning a category with id S
	 * under the "id - name" label, and collapses the others; with several matches the last one
	 * stays selected.
	 */
	private void setDefaultSelected(){
		 TreeItem[] tvitems = viewer.getTree().getItems();
    	 for (int i=0; i<tvitems.length; i++){
			 if (tvitems[i].getText().startsWith("S -")){
		         viewer.setSelection(new StructuredSelection(tvitems[i].getData()));
			 }
			 else {
			     tvitems[i].setExpanded(false);
			 }
    	 }
	}
	
	/**
	 * Selects the first top-level item whose whole label equals rptid.
	 */
	private void setReportSelected(String rptid){
		 TreeItem[] tvitems = viewer.getTree().getItems();
   	     for (int i=0; i<tvitems.length; i++){
			 if (tvitems[i].getText().equals(rptid)){
		         viewer.setSelection(new StructuredSelection(tvitems[i].getData()));
		         break;
			 }
   	     }
	}
	
	/**
	 * Maps each row's option label back to its id and selects the first row matching optid; no
	 * match leaves the selection unchanged.
	 */
	private void setOptionSelected(String optid){
		 TableItem[] items = table.getItems();
   	     for (int i=0; i<items.length; i++){
			 if (getOptionLabel("getvalue", items[i].getText(1)).equals(optid)){
				 table.setSelection(i);
				 break;
			 }
   	     }
	}
	
	/**
	 * Resets the combo, the in-memory options and all checkboxes to their defaults without writing
	 * to the store; OK or Apply still has to save them.
	 */
	protected void performDefaults() {
			selectExpandReport(CorePlugin.getDefault().getPreferenceStore().getDefaultString("expandReport"));
	        ReportDownloadPreferenceInitializer downloadinit = new ReportDownloadPreferenceInitializer();
	        optionprefs = null;
	        // The initializer builds the default array from doc and replaces optionprefs
	        // wholesale, so its entries must use the "rptid:options" form that getOptions and
	        // updatePreferences parse.
	        optionprefs = downloadinit.getPreferenceDefaults(doc);
	        downloadinit = null;
			// With a report already chosen, its default options are shown at once; otherwise
			// category S is selected.
			if (selrptid.length() > 0){
				setReportSelected(selrptid);
				loadOptionPreferences(selrptid);
			}
			else {
				setDefaultSelected();
			}
			selectAllReports();
	}

	/**
	 * Sets every category and report flag and redraws the checkboxes; performDefaults also uses
	 * this as the default state.
	 */
	private void selectAllReports(){
		List<ReportDownloadModel> rptlist = reportdownloadmodel.child;
		for (int i=0; i<rptlist.size(); i++){
			rptlist.get(i).reportchecked = true;
			List<ReportDownloadModel> childlist = rptlist.get(i).child;
			for (int j=0; j<childlist.size(); j++){
				childlist.get(j).reportchecked = true;
			}
		}
		setCheckedItems();
	}

	/**
	 * Nothing is stored, and the page stays open, while no category is checked.
	 */
	@Override
	public boolean performOk() {
	    if (chkComplete()){
			// The combo's selected index is the key under which loadExpandReport stored the
			// category id.
			CorePlugin.getDefault().getPreferenceStore().setValue("expandReport", (String) expandReport.getData(String.valueOf(expandReport.getSelectionIndex())));
			updatePreferences();
			return super.performOk();
	    }
	    else {
	    	return false;
	    }
	}
	
	/**
	 * Same validation and saving as performOk, without closing the page.
	 */
	public void performApply() {
	    if (chkComplete()){
			CorePlugin.getDefault().getPreferenceStore().setValue("expandReport", (String) expandReport.getData(String.valueOf(expandReport.getSelectionIndex())));
			updatePreferences();
	    }
	}

	/**
	 * Writes each report's options under its report id, then the excluded list under
	 * "excludedRpts".
	 */
	private void updatePreferences() {
		 IPreferenceStore preferenceStore = CorePlugin.getDefault().getPreferenceStore(); 
		 String[] optionpref;
	     for (int i=0; i<optionprefs.length; i++){
	    	 optionpref = optionprefs[i].split(":");
	    	 // An entry like "R2:" splits into one element, since String.split drops trailing
	    	 // empty strings, so nothing is written for R2 and its earlier stored value stays.
	    	 if (optionpref.length > 1){
	    		 preferenceStore.setValue(optionpref[0],optionpref[1]);
	    	 }
	     } 
	     // an unchecked category is stored by itself, otherwise its unchecked reports are stored
	     String excludedRpts = "";
	     // Example: category A checked with A1 checked and A2 unchecked, plus category B
	     // unchecked, gives "A2,B"; B's reports are not listed because getReportNodes unchecks
	     // every report of an excluded category.
	     List<ReportDownloadModel> rptlist = reportdownloadmodel.child;
	     for (int i=0; i<rptlist.size(); i++){
	    	 if (rptlist.get(i).reportchecked){
	    		 List<ReportDownloadModel> childlist = rptlist.get(i).child;
	    		 for (int j=0; j<childlist.size(); j++){
	    			if (childlist.get(j).reportchecked == false){
	    			    excludedRpts = excludedRpts + childlist.get(j).reportid + ",";
	    		    } 
	    		 }
	    	 } 
	    	 else {
	    	 excludedRpts = excludedRpts + rptlist.get(i).reportid + ",";
	    	 }
	     }
	     if (excludedRpts.length() > 0){
	    	// Removes the trailing comma.
	    	excludedRpts = excludedRpts.substring(0,excludedRpts.length()-1);
	     }
  	     preferenceStore.setValue("excludedRpts", excludedRpts);
	}
	
	/**
	 * Clears errmsg, runs the checks and shows any message they set in an error dialog; returns
	 * false when a check failed.
	 */
	public boolean chkComplete() {
		boolean isComplete = true;
		errmsg = "";
		
		if (!chkMandatory()){
		  	isComplete = false;
		}			  
	    if (errmsg.length() > 0){
	    	showMessage("error",Messages.getString("ReportDownloadPreferencePage.PageTitle"),errmsg);
	    }	
		return isComplete;
	}

	/**
	 * Returns true as soon as one category is checked; otherwise sets the mandatory-selection
	 * message and returns false. Report flags are not looked at.
	 */
	private boolean chkMandatory() {
		boolean isValid = false;
		List<ReportDownloadModel> rptlist = reportdownloadmodel.child;
		for (int i=0; i<rptlist.size(); i++){
			if (rptlist.get(i).reportchecked){
				return true;
			}
		}
		errmsg = Messages.getString("ReportDownloadPreferencePage.ErrorMessage.Mandatory");
		return isValid;
	}
	
	/**
	 * Makes rptid the current report and refills the table with one row per option=value pair from
	 * optionprefs. Each row shows the option's label and, for "sequence", the sort label of its
	 * value; for example "sequence=2,x=1" yields two rows. The edit button is enabled exactly when
	 * rows exist.
	 */
	private void loadOptionPreferences(String rptid) {
		// reportId and reports share indexes, so this finds the model built for rptid.
		reportdownloadmodel2 = reports.get(reportId.indexOf(rptid));
		String enopt = "";
		String opt = "";
		String val = "";
		String options = getOptions(rptid);
		String [] optionpreflist = options.split(",");
	    // Redraw is held off while the rows are rebuilt.
	    table.setRedraw(false);		
		table.removeAll();
		for (int i=0; i<optionpreflist.length; i++){
			// An empty options string splits into one empty entry, which is skipped.
			if (optionpreflist[i].length() > 0){
				// Only the first '=' separates the id from the value, so the value keeps any later
				// '='.
				enopt = optionpreflist[i].substring(0,optionpreflist[i].indexOf("="));
	    		opt = getOptionLabel("getlabel", enopt);
				val = optionpreflist[i].substring(optionpreflist[i].indexOf("=")+1,optionpreflist[i].length());
	    		if (enopt.equalsIgnoreCase("sequence")){
	    		    val = getSortLabel("getlabel", val);
	    	    }
      			TableItem tableItem = new TableItem(table, SWT.NONE);
      			tableItem.setText(1, opt);
      			tableItem.setText(2, val);
			}
		}
	    if (table.getItemCount() == 0){
	    	editOptionButton.setEnabled(false);
	    }
	    else {
	    	editOptionButton.setEnabled(true);
	    }
		table.setRedraw(true);
		for (int i = 1; i < table.getColumnCount(); i++) {
			table.getColumn(i).pack();
		}
	}

	/**
	 * Translates through the current report's "value|label" pairs: req "getlabel" maps an option
	 * id to its label, and any other req maps a label back to its id; input with no match is
	 * returned unchanged. Example: with pairs "copies|Copies,sequence|Sort order", getlabel of
	 * "sequence" gives "Sort order" and getvalue of "Copies" gives "copies".
	 */
	private String getOptionLabel(String req, String val){
		String [] optionslabel;
		String optionlabel = val;		
		String [] optionslabels = reportdownloadmodel2.optionslabels.split(",");
		for (int i=0; i<optionslabels.length; i++){
			optionslabel = styleDelimiterPattern.split(optionslabels[i],-1);
			if (req.equals("getlabel")){
			   if (val.equals(optionslabel[0])){
			     return optionslabel[1];
			   }
			}
			else {
			   if (val.equals(optionslabel[1])){
			     return optionslabel[0];
			   }	
			}
		}
		return optionlabel;
	}
	
	/**
	 * Same translation as getOptionLabel, using the current report's sort value|label pairs for
	 * the "sequence" option.
	 */
	private String getSortLabel(String req, String val){
		String[] sortoptions;
		String sortlabel = val;		
		String [] sorts = reportdownloadmodel2.sortlabels.split(",");
		for (int i=0; i<sorts.length; i++){
			sortoptions = styleDelimiterPattern.split(sorts[i],-1);
			if (req.equals("getlabel")){
			   if (val.equals(sortoptions[0])){
			       return sortoptions[1];
			   }
			}
			else {
			   if (val.equals(sortoptions[1])){
					return sortoptions[0];
			   }	
			}
		}
		return sortlabel;
	}
	
	/**
	 * Returns the text after ':' in the optionprefs entry for rptid, or "" when that entry has no
	 * options or no entry matches. Example: "R1:a=1,b=2" gives "a=1,b=2".
	 */
	private String getOptions(String rptid) {
		String [] optionpref;
		for (int i=0; i<optionprefs.length; i++){
			optionpref = optionprefs[i].split(":");
			if (rptid.equals(optionpref[0])){
				if (optionpref.length > 1){
			    	return optionpref[1];
			    }
			    else {
		    		return "";
			    }
			}
		} 
		return "";
	}
	
	/**
	 * Replaces the first optionprefs entry for rptid with "rptid:options"; an unknown id changes
	 * nothing.
	 */
	private void setOptions(String rptid, String options) {
		String [] optionpref;
		for (int i=0; i<optionprefs.length; i++){
			optionpref = optionprefs[i].split(":");
			if (rptid.equals(optionpref[0])){
				 optionprefs[i] = rptid + ":" + options;
				 break;
			}
		} 
	}

	/**
	 * Empties the option table and disables editing; used when a category is clicked.
	 */
	private void updateTable() {
	    table.setRedraw(false);		
		table.removeAll();
    	editOptionButton.setEnabled(false);
	    table.setRedraw(true);
		for (int i = 1; i < table.getColumnCount(); i++) {
			table.getColumn(i).pack();
		}
	}
	
	/**
	 * Builds a fresh checked root and fresh reports/reportId lists, then adds category and report
	 * models from the children of the document's first node.
	 */
	private ReportDownloadModel getReportDownloadModel() {
		ReportDownloadModel root = new ReportDownloadModel(0,"","","","","","","",true,null);
		root.counter = 0;
		reports = Collections.synchronizedList(new ArrayList<ReportDownloadModel>());
		reportId = new ArrayList();

		Node firstNode = doc.getFirstChild();
		getCategoryNodes(firstNode, root);

		return root;
	}
	
	/**
	 * Passes each direct child named "category" to getReportNodes, attaching all categories to the
	 * root.
	 */
	private void getCategoryNodes(Node node, ReportDownloadModel root) {
		String nodeValue = null;    
		NodeList childNodes = node.getChildNodes();  
		   for (int i = 0; i < childNodes.getLength(); i++) {    
		       ReportDownloadModel parentModel = root;    
		       
		       Node item = childNodes.item(i);    
		       String nodeName = item.getNodeName();
		       nodeValue = item.getNodeValue();
		       if (nodeName.equals("category")){
		    	   getReportNodes(item, parentModel);
		       }
		   }  
	}
	
	/**
	 * Adds the category's model just before its first report and the report models beneath it, so
	 * a category with no report children gets no node. Report id and name come from the report's
	 * first and second attributes, and the category's id and name from its second and first. A
	 * report starts unchecked when its id is excluded or its category is unchecked; an excluded
	 * category starts unchecked.
	 */
	private void getReportNodes(Node node, ReportDownloadModel root) {
		   ReportDownloadModel parentModel = root;   
		   ReportDownloadModel mother;
		   String section = "";
		   boolean addparent = true;
		   NodeList childNodes = node.getChildNodes();  
		   for (int index = 0; index < childNodes.getLength(); index++) {    
	           Node item = childNodes.item(index);    
	           String nodeName = item.getNodeName();
	           if(nodeName.equals("report")){
	        	    NamedNodeMap atrs = item.getAttributes();
	        	    String rptid = ((Attr) atrs.item(0)).getNodeValue();
	        	    String rptname = ((Attr) atrs.item(1)).getNodeValue();
	                String optionprefs = CorePlugin.getDefault().getPreferenceStore().getString(rptid);
	                String lcoptionprefs = optionprefs.toLowerCase();
	        	    String sortoptions = "";
	        	    String sortlabels = "";
	        	    String optionslabels = getReportOptions(item,"optionslabels");
			        if (optionslabels.length() > 0){
			           optionslabels = optionslabels.substring(0,optionslabels.length()-1);		           
			        }
           	        // Sort options are loaded only when this report's stored options mention
           	        // "sequence", ignoring case; sort labels are loaded for every report.
           	        if (lcoptionprefs.indexOf("sequence") >= 0){
       	               sortoptions = getReportOptions(item,"sortoptions");
       	            }
       	            sortlabels = getReportOptions(item,"sortlabels");
          	        boolean reportchecked = true;
          	        // Exact match against the stored excluded ids.
          	        if (excludedRpts.indexOf(rptid) >= 0){
          	        	reportchecked = false;
          	        }
          	        // the category node is added once, before its first report
          	        if (addparent){
                    	atrs  = node.getAttributes();
                	    String parentrptid = ((Attr) atrs.item(1)).getNodeValue();
                        String parentoptionprefs = CorePlugin.getDefault().getPreferenceStore().getString(parentrptid);
                	    boolean parentreportchecked = true;
	          	        if (excludedRpts.indexOf(((Attr) atrs.item(1)).getNodeValue()) >= 0){
	          	        	parentreportchecked = false;
	          	        	reportchecked = false;
	          	        }
                	    mother = new ReportDownloadModel(nodecnt,node.getNodeName(),((Attr) atrs.item(1)).getNodeValue(),((Attr) atrs.item(0)).getNodeValue(),parentoptionprefs,"","","",parentreportchecked,parentModel); 
                	    parentModel.child.add(mother); 
                        // Later reports in this category are attached to the category model.
                        parentModel = mother;
                        nodecnt++;
               	        addparent = false;
               	        // The category id is the section passed to the control-card check below.
               	        section = parentModel.reportid;
          	        }
	        	    if (parentModel.reportchecked == false){
	        	    	reportchecked = false;
	        	    }
	        	    try {
	                   // Reports the version extension rules out are left out of the tree and both
	                   // lists; an exception from the check keeps the report.
	                   if (!CorePlugin.getDefault().versionextension.chkReportControlCards(rptid,section)){
		               	   continue;
	                   }
	        	    } catch (Exception e){}
       	            mother = new ReportDownloadModel(nodecnt,nodeName,rptid,rptname,optionprefs,optionslabels,sortoptions,sortlabels,reportchecked,parentModel);
                    parentModel.child.add(mother); 
                    nodecnt++;
                    // Added to both lists together to keep their indexes matched.
                    reports.add(mother);
                    reportId.add(rptid);
	           }  
		   }
	}
	
	/**
	 * For "optionslabels", returns "value|label," for every reportOption child, with a trailing
	 * comma that the caller strips. For "sortlabels" or "sortoptions", returns the getOptionValue
	 * list of a reportOption whose value is "sequence"; "sortoptions" also needs a sort attribute.
	 * When several qualify, the result comes from the last one, and "" when none does.
	 */
	private String getReportOptions(Node node, String req){
		String nodeName = "";   
		String options = "";    
		String val = "";
		NodeList childNodes = node.getChildNodes();  
		for (int index = 0; index < childNodes.getLength(); index++) {   
            Node item = childNodes.item(index);    
            nodeName = item.getNodeName();
            if(nodeName.equals("reportOption")){
                NamedNodeMap atrs = item.getAttributes();
                Node valatr = atrs.getNamedItem("value");    
                Node labelatr = atrs.getNamedItem("label");
                Node sortatr = atrs.getNamedItem("sort");
                if (req.equalsIgnoreCase("optionslabels")){
                	val = val + valatr.getNodeValue() + "|" + labelatr.getNodeValue() + ",";
                }
                else {
         	        if (valatr.getNodeValue().equalsIgnoreCase("sequence")){
	       	           if (req.equalsIgnoreCase("sortoptions") && sortatr != null){	
	       	        	   val = getOptionValue(item, req);
	       		           options = options + val + ",";
	       	           }
	       	           else if(req.equalsIgnoreCase("sortlabels")){
	       	        	   val = getOptionValue(item, req);
	       		           options = options + val + ",";
	       	           }      	           		
	       	        }
                }

            }    
        }  
		return val;
	}

	/**
	 * Joins the optionValue children of one reportOption with commas, each as "value|label", or
	 * for "sortoptions" as "value|label|default|sorthdrpi|sortbodypi". Example: two values give
	 * "1|First,2|Second"; no values give "".
	 */
	private String getOptionValue(Node node, String req){
		String nodeName = "";
		String vals = "";
		NodeList childNodes = node.getChildNodes();  
		   for (int index = 0; index < childNodes.getLength(); index++) {               
	           Node item = childNodes.item(index);    
	           nodeName = item.getNodeName();
	           if(nodeName.equals("optionValue")){
	        	    NamedNodeMap atrs = item.getAttributes();
	        	    Node valatr = atrs.getNamedItem("value"); 
	       	        Node labelatr = atrs.getNamedItem("label");
	        	    if (req.equalsIgnoreCase("sortoptions")){
	        	    	Node dfltatr = atrs.getNamedItem("default"); 
	        	        Node hdrcolatr = atrs.getNamedItem("sorthdrpi");
	        	        Node bodycolatr = atrs.getNamedItem("sortbodypi");
	      	            vals = vals + valatr.getNodeValue() + "|" + labelatr.getNodeValue() + "|" + dfltatr.getNodeValue() + "|" + hdrcolatr.getNodeValue() + "|" + bodycolatr.getNodeValue() + ",";
	        	    }
	        	    else {
	      	            vals = vals + valatr.getNodeValue() + "|" + labelatr.getNodeValue() + ",";
	        	    }
	            }
	        }  
		   if (vals.length() > 0){
		      vals = vals.substring(0,vals.length()-1);
		   }
		   return vals;
	}
	
	
	/**
	 * Adds one "id - name" item per category in document order, with the id from the second
	 * attribute and the name from the first.
	 */
	private void loadExpandReport() {
		 String rptid = "";
		 String rptname = "";
		 NodeList childNodes = doc.getElementsByTagName("category");  
		 for (int index = 0; index < childNodes.getLength(); index++) {  
	        Node item = childNodes.item(index);    
	        NamedNodeMap atrs = item.getAttributes();
	        rptid = ((Attr) atrs.item(1)).getNodeValue();
	        rptname = ((Attr) atrs.item(0)).getNodeValue();
	        // the category id is kept as item data under the item's index
	        expandReport.setData(String.valueOf(expandReport.getItemCount()),rptid);
	        expandReport.add(rptid + " - " + rptname);
		 }
	}

	/**
	 * Selects the combo item whose stored category id equals rptid; null or an unmatched id leaves
	 * the selection as it was.
	 */
	private void selectExpandReport(String rptid) {
		if (rptid != null){
		   for (int i=0; i<expandReport.getItemCount(); i++){
			 if (rptid.equals((String) expandReport.getData(String.valueOf(i)))){
				 expandReport.select(i);
			 }
		   }
		}
	}
	

	/**
	 * One tree node: the root, a category or a report. reportchecked is the state the page saves;
	 * tree items only mirror it through setCheckedItems. Reports carry their option and sort label
	 * strings, while categories get empty ones.
	 */
	public class ReportDownloadModel {    
	   public ReportDownloadModel parent;    
	   /**
	    * Raw list of ReportDownloadModel children; categories hold reports and reports hold none.
	    */
	   public ArrayList child = new ArrayList();    
	   /**
	    * Creation order taken from nodecnt; the root uses 0.
	    */
	   public int counter;    
	   public String elementtype;    
	   public String reportid;    
	   public String reportname; 
	   public String optionprefs;
	   public String optionslabels;    
	   public String sortoptions;  
	   public String sortlabels;
	   public boolean reportchecked;
	   
	   public ReportDownloadModel(int counter, String elementtype, String reportid, String reportname, String optionprefs, String optionslabels, String sortoptions, String sortlabels, boolean reportchecked, ReportDownloadModel parent){
	      this.parent = parent;
	      this.counter = counter;
	      this.elementtype = elementtype;
	      this.reportid = reportid;
	      this.reportname = reportname;
	      this.optionprefs = optionprefs;      	
	      this.optionslabels = optionslabels;
	      this.sortoptions = sortoptions;
	      this.sortlabels = sortlabels;
	      this.reportchecked = reportchecked;
	   }   
	}
	
	/**
	 * Shows every node as "id - name" and draws categories in a bold version of the system font.
	 */
	public class ReportsViewLabelProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider {

		FontRegistry registry = JFaceResources.getFontRegistry();
		Constants constants = new Constants();
		Utilities utilities =  new Utilities();
		int rowcount = 0;
		
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
	    }
		
		public String getColumnText(Object element, int columnIndex) {
			return ((ReportDownloadModel) element).reportid + " - " + ((ReportDownloadModel) element).reportname;
		}
		  
		public Font getFont(Object element, int columnIndex) {
			if (((ReportDownloadModel) element).elementtype.equals("category")){
		        // Bold variant from the JFace font registry, looked up by the system font's face
		        // name.
		        return registry.getBold(Display.getCurrent().getSystemFont().getFontData()[0].getName());  
			}
			else {
			    return null;
			}
		}
	}
	
	/**
	 * Serves the models' child lists directly, so the same lookup answers for top-level elements
	 * and for children.
	 */
	public class ReportsViewContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object inputElement) {
			return ((ReportDownloadModel) inputElement).child.toArray();
		}

		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

		public Object[] getChildren(Object parentElement) {
			
			return getElements(parentElement);
		}

		public Object getParent(Object element) {
			if(element == null){
					return null;
			}
			return ((ReportDownloadModel) element).parent;
		}

		public boolean hasChildren(Object element) {
			if(((ReportDownloadModel) element).child.size() >0){
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Propagates a tri-state checkbox upward: the item becomes checked and grayed when any child
	 * is grayed or differs from checked, otherwise it takes checked as given, and then its parent
	 * is updated the same way. Once grayed, every ancestor ends up checked and grayed. Example:
	 * one checked and one unchecked child make the parent checked and grayed.
	 */
	static void checkPath(TreeItem item, boolean checked, boolean grayed) {
		if (item == null) return;
		if (grayed) {
			checked = true;
		} else {
			int index = 0;
			TreeItem[] items = item.getItems();
			while (index < items.length) {
				TreeItem child = items[index];
				if (child.getGrayed() || checked != child.getChecked()) {
					checked = grayed = true;
					break;
				}
				index++;
			}
		}
		item.setChecked(checked);
		item.setGrayed(grayed);
		checkPath(item.getParentItem(), checked, grayed);
	}

	/**
	 * Sets checked on item and its whole subtree and clears any graying.
	 */
	static void checkItems(TreeItem item, boolean checked) {
		item.setGrayed(false);
		item.setChecked(checked);
		TreeItem[] items = item.getItems();
		for (int i = 0; i < items.length; i++) {
			checkItems(items[i], checked);
		}
	}
	
	/**
	 * Opens an error dialog for msgtype "error", ignoring case, and an information dialog
	 * otherwise, on the table's shell.
	 */
	private void showMessage(String msgtype, String title, String message) {
		if (msgtype.equalsIgnoreCase("error")){
		      MessageDialog.openError(table.getShell(), title, message);
		}
		else {
		      MessageDialog.openInformation(table.getShell(), title, message);
		}
	}

}
