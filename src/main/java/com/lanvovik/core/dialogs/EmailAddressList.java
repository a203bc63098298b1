/*
 * Keeps a list of email addresses that is stored as one address per line in a text file, and
 * builds an SWT panel for adding, copying and deleting addresses. The constructor finds the file
 * and reads it into addressList. createContents must run before loadAddressTable or any button
 * handler, because they all use addressTable. Adding, deleting and restoreDefaults change only the
 * in-memory list and the table. Nothing goes back to disk until saveAddressList is called.
 */
package com.lanvovik.core.dialogs;

import com.lanvovik.core.CorePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class EmailAddressList {
	Shell shell;
	private Text addEmail;
	public Table addressTable;
	Composite content;
	Composite content1;
	/**
	 * Shared by chkComplete, chkAddEmail and chkMandatory; an empty string means no validation
	 * error.
	 */
	String errmsg = "";
	String reportTitle = "";
	public String toEmail = "";
	public String ccEmail = "";
	/**
	 * getAddressList and restoreDefaults replace this with a new ArrayList, so any reference taken
	 * earlier keeps pointing at the old list.
	 */
	public List<String> addressList;
	File addressFile;

	private Action copyAction;
	private Action deleteAction;
	private Action doubleClickAction;

	public EmailAddressList(Shell parentShell){
		shell = parentShell;
		IPreferenceStore prefStore = CorePlugin.getDefault().getPreferenceStore();
		// The parent directory comes from the coreDataPath preference; the child path is the
		// product folder, a separator and emailAddresses.txt.
		addressFile = new File( prefStore.getString("coreDataPath"), 
						CorePlugin.getDefault().productextension.getProductFolder()  + File.separator + "emailAddresses.txt");

		// Runs before any widget exists; getAddressList fills only the list, so a null
		// addressTable does no harm here.
		getAddressList();
	}
	
	/**
	 * Returns the parent passed in, not the content1 composite built here.
	 */
	public Control createContents(Composite parent) {
		content1 = new Composite(parent, SWT.NONE);
		GridLayout addressLayout = new GridLayout(2, false);
		content1.setLayout(addressLayout);
		GridData gd3 = new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1);
		content1.setLayoutData(gd3);
		
		Group add = new Group(content1, SWT.NONE);
		add.setText( Messages.getString("EmailAddressList.Group.Text.NewAddress") );
		gd3 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		add.setLayoutData(gd3);
		add.setLayout( new GridLayout(2, false) );
		
		addEmail = new Text(add, SWT.BORDER);
		addEmail.setText("");
		gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd3.minimumWidth=225;
		addEmail.setLayoutData(gd3);

		Button addSelection = new Button(add, SWT.NONE);
		addSelection.setText(Messages.getString("EmailAddressList.Button.Text.Add") );
		gd3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd3.minimumWidth=25;
		addSelection.setLayoutData(gd3);
		addSelection.addSelectionListener(new SelectionAdapter()	{
			public void widgetSelected(SelectionEvent e) {
				// Validation rejects only blank or whitespace-only text; an address already in the
				// list is added again as a duplicate.
				if( chkComplete() ){
					String addaddr = addEmail.getText();
					addressList.add(addaddr);
					// The list is sorted before the reload so row order matches list order, and
					// loadAddressTable can select the new entry by its text.
					Collections.sort(addressList);
					addEmail.setText("");
					loadAddressTable(addaddr);
				}
			}
		});

		Group address = new Group(content1, SWT.NONE);
		address.setText( Messages.getString("EmailAddressList.Group.Text.AddressList") );
		gd3 = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		address.setLayoutData(gd3);
		address.setLayout( new GridLayout(2, false) );
		
		// SWT.MULTI lets several rows be selected; the delete handler uses them all, but copy
		// takes only the first.
		addressTable = new Table( address, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		loadAddressTable("");

		addressTable.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
			}
		});

		gd3 = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
		gd3.minimumWidth=225;
		addressTable.setLayoutData(gd3);
		// The table is sized to show eight rows; for example, an item height of 20 gives 160
		// pixels before computeTrim adds the border and scrollbar trim.
		int lineWidth = 8;
		int height = addressTable.getItemHeight() * lineWidth;
		Rectangle rect = addressTable.computeTrim (0, 0, 0, height);
		gd3 = (GridData) addressTable.getLayoutData ();
		double rarea = rect.height/1;
		gd3.heightHint = (int) rarea; 
		addressTable.setLayoutData(gd3);

		Button copyAddress = new Button(address, SWT.NONE);
		copyAddress.setText(Messages.getString("EmailAddressList.Button.Text.Copy") );
		gd3 = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd3.minimumWidth=25;
		copyAddress.setLayoutData(gd3);
		
		copyAddress.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String clipStr;
			    // Copy the data to the global clipboard
				TableItem selItems[] = addressTable.getSelection();

				if( selItems.length > 0 ){
					// A hidden StyledText is used to reach the system clipboard: set its text,
					// select all, copy, then dispose it.
					StyledText clipBoardHelper = new StyledText(content1,SWT.NONE);
					clipBoardHelper.setVisible(false);
					clipStr = "";
					clipStr = selItems[0].getText();
					clipBoardHelper.setText( clipStr );
					clipBoardHelper.selectAll();
					clipBoardHelper.copy();
					clipBoardHelper.dispose();
				}
			}
		});

		Button deleteAddress = new Button(address, SWT.NONE);
		deleteAddress.setText(Messages.getString("EmailAddressList.Button.Text.Delete") );
		gd3 = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd3.minimumWidth=25;
		deleteAddress.setLayoutData(gd3);

		deleteAddress.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem selItems[] = addressTable.getSelection();

				for( int i=0; i < selItems.length; i++ ){
					// List.remove(Object) drops only the first equal string, so each selected row
					// removes one copy of a duplicate address.
					addressList.remove( selItems[i].getText() );
				}

				Collections.sort(addressList);
				// Reloading with an empty string selects the first row.
				loadAddressTable("");
			}
		});

		return parent;
	}

	/**
	 * Creates the copy and delete actions for the context menu; their bodies do the same work as
	 * the Copy and Delete buttons.
	 */
	private void makeActions() {
		copyAction = new Action() {
			@Override
			public void run() {
				String clipStr;
			    // Copy the data to the global clipboard
				TableItem selItems[] = addressTable.getSelection();

				if( selItems.length > 0 ){
					StyledText clipBoardHelper = new StyledText(content1,SWT.NONE);
					clipBoardHelper.setVisible(false);
					clipStr = "";
					clipStr = selItems[0].getText();
					clipBoardHelper.setText( clipStr );
					clipBoardHelper.selectAll();
					clipBoardHelper.copy();
				}
			}
		};
		copyAction.setText(Messages.getString("EmailAddressList.Action.Copy"));
		copyAction.setToolTipText(Messages.getString("EmailAddressList.Tooltip.Copy"));
		copyAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_TOOL_COPY));

		deleteAction = new Action() {
			@Override
			public void run() {
				TableItem selItems[] = addressTable.getSelection();

				for( int i=0; i < selItems.length; i++ ){
					addressList.remove( selItems[i].getText() );
				}

				Collections.sort(addressList);
				loadAddressTable("");
			}
		};
		deleteAction.setText(Messages.getString("EmailAddressList.Action.Delete"));
		deleteAction.setToolTipText(Messages.getString("EmailAddressList.Tooltip.Delete"));
		deleteAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
	}

	/**
	 * With setRemoveAllWhenShown, the menu is emptied and refilled by fillContextMenu each time it
	 * opens; makeActions must have run first so the actions are not null.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(addressTable.getShell());
		addressTable.setMenu(menu);
	}

	private void fillContextMenu(IMenuManager manager) {
		//only put on menu if something is selected
		if( addressTable.getSelection().length > 0 ){
			manager.add(copyAction);
			manager.add(deleteAction);
		}
	}


	/**
	 * Resets errmsg, runs the field checks, and shows one error dialog if any check left a
	 * message.
	 */
	public boolean chkComplete(){
		boolean isComplete = true;

		errmsg = "";

		//check the new address and return false if it is blank
		if( !chkAddEmail() ){ isComplete = false; }

		if( errmsg.length() > 0 ){
			isComplete = false;
			showMessage("error", Messages.getString("EmailAddressList.ShellTitle"), errmsg );
		}

		return( isComplete );
	}

	private boolean chkAddEmail() {
		boolean isValid = true;

		// check required fields
		errmsg = chkMandatory( addEmail.getText().trim(), Messages.getString("EmailAddressList.Label.To") );
		if( errmsg.length() > 0 ){ return( false ); }

		if( errmsg.length() > 0 ){ isValid = false; }

		return(isValid);
	}

	private String chkMandatory(String val, String varname){
		// The error text is the mandatory-field message followed directly by the field label.
		if( val.length() <= 0 ){ errmsg = Messages.getString("EmailAddressList.ErrorMessage.Mandatory")+varname; }
		return(errmsg);
	}


	private void showMessage( String msgtype, String title, String message ){
		// Any type other than "error" (in any letter case) opens an information dialog instead.
		if( msgtype.equalsIgnoreCase("error") ){
			MessageDialog.openError(shell, title, message);
		} else {
			MessageDialog.openInformation(shell, title, message);
		}
	}


	/**
	 * Style bits for a host dialog shell: closable, resizable, minimizable and maximizable, with a
	 * title and border.
	 */
	public int getShellStyle() {
	  return  SWT.CLOSE |SWT.RESIZE| SWT.MIN | SWT.MAX |  SWT.TITLE | SWT.BORDER;
	}

	/**
	 * Rebuilds every row from addressList and selects the row equal to seladdr, or row 0 when
	 * seladdr is empty; for example, with [a, b, c], "b" selects row 1 and "" selects row 0.
	 */
	public void loadAddressTable( String seladdr ){
		// Turning redraw off stops the table repainting for each row while it is cleared and
		// refilled.
		addressTable.setRedraw(false);
		addressTable.removeAll();

		for( int i=0; i < addressList.size(); i++ ){
			TableItem item = new TableItem(addressTable, SWT.NONE);
			item.setText( addressList.get(i) );
			// setSelection(i) replaces the current selection, so if an address appears twice, the
			// last matching row is the one left selected.
			if( ( ( (seladdr.length() <= 0) & (i == 0) ) | ( seladdr.equals(addressList.get(i)) ) ) ){ addressTable.setSelection( i ); }
		}

		addressTable.setRedraw(true);

		// createContents adds no TableColumn, so getColumnCount is 0 and this loop does nothing
		// for that table.
		for( int i=1; i < addressTable.getColumnCount(); i++ ){
			// pack columns: leave off first column
			addressTable.getColumn( i ).pack();
		}		
	}

	private void getAddressList(){
		String addressLine = "";
		BufferedReader reader = null;
		addressList = null; //clear the old list
		addressList = new ArrayList<String>();

		// A missing file leaves the list empty; if an IOException happens, the lines read before
		// it stay in the list and the error is not reported.
		if(addressFile.exists()){
			try{
				// Reads with the platform default charset; each line, including a blank one,
				// becomes one entry.
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(addressFile.getAbsolutePath())));

				while((addressLine = reader.readLine()) != null ){
					addressList.add( addressLine );
				}

				reader.close();
			} catch (IOException e) {
			}
		}

		return;
	}

	public void saveAddressList(){
		PrintStream out = null;
		
		try{
			// Creates the file or truncates it; if it cannot be opened, for example because its
			// folder does not exist, the exception message is shown. String.valueOf turns a null
			// message into "null".
			FileOutputStream fos = new FileOutputStream( addressFile.getAbsolutePath() );
			out=new PrintStream(fos, true);
		} catch (IOException e1) {
			showMessage("error", Messages.getString("EmailAddressList.ShellTitle"), String.valueOf(e1.getMessage()) );
			return;
		}

		try{
			// one address per line
			for( int i=0; i < addressList.size(); i++){
				// Always writes '\n' as the line end, which readLine accepts when the file is read
				// back.
				out.print( addressList.get(i) + '\n' );
				out.flush();
			}
		} catch (Exception e2) {
		}

		//finally close out file
		try{
			// Flushes and closes the stream; any exception here is ignored.
			out.flush();
			out.close();
		} catch (Exception e3) {
		}

	}

	/**
	 * Empties the list and the table but does not touch the file; a later saveAddressList writes
	 * an empty file.
	 */
	public void restoreDefaults(){
		addressList = null; //clear the old list
		addressList = new ArrayList<String>();
		loadAddressTable("");
	}
}
