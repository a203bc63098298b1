/*
 * Builds a dynamic menu of connect commands from the connections saved under the plugin's instance
 * preferences. getContributionItems clears the shared list, adds the last active connection first,
 * then every other saved connection, and finally a "new connection" entry. addConnection turns
 * each label and connection key into a push command item that carries the key as its command
 * parameter.
 */
package com.lanvovik.core.commands;

import com.lanvovik.core.CorePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class ConnectContributionItem extends CompoundContributionItem {
	List<IContributionItem> menuContributionList = new ArrayList<IContributionItem>();	
	
	CommandContributionItemParameter parameter;
	CommandContributionItem item;
	
	/**
	 * Return the contribution items to display.
	 */
	@Override
	protected IContributionItem[] getContributionItems() {
		// The list is rebuilt each time the menu is shown
		menuContributionList.clear();
		//get connection key from preferences
		IScopeContext context = InstanceScope.INSTANCE;
		IEclipsePreferences connprefs = context.getNode("/instance/" + "com.lanvovik.core" + "/connections");
		String connkey = "";
		String hostname = "";
		
		String prevconnkey = CorePlugin.getDefault().getPreferenceStore().getString("activeConnectionId");
		//add quick access to the latest connection id
		try { 
			// An empty stored id means no connection was active, so no quick-access entry is
			// added.
			if (prevconnkey.length() > 0) {
				IScopeContext context1 = InstanceScope.INSTANCE;
				IEclipsePreferences childpref = context1.getNode("/instance/" + "com.lanvovik.core" + "/connections/" + prevconnkey);
				String[] cnames = childpref.keys();
				// The entry is added only if the node holds stored values, so a key with no saved
				// data yields no item.
				if (cnames.length > 0) {
					hostname = childpref.get("CONN_NAME", "");
					addConnection(hostname, prevconnkey);
				}
			}
			
			for (int i=0; i<connprefs.childrenNames().length; i++) {
				connkey = connprefs.childrenNames()[i];
				// The case-insensitive skip keeps the active connection, already listed first,
				// from appearing twice.
				if (prevconnkey.equalsIgnoreCase(connkey)) {
					continue;
				} else {
					IScopeContext context1 = InstanceScope.INSTANCE;
					IEclipsePreferences childpref = context1.getNode("/instance/" + "com.lanvovik.core" + "/connections/" + connkey);
					hostname = childpref.get("CONN_NAME", "");
					
					addConnection(hostname, connkey);
				}
			}
		} catch(Exception e) {
		}

		//all connections are listed
		
		//now add a 'new connection' item, connkey is an empty string
		addConnection(Messages.getString("ConnectAction.MenuItem.NewConnection"), "");
		
		return menuContributionList.toArray(new IContributionItem[menuContributionList.size()]);
	}
	
	private void addConnection(String hostname, String connkey) {
		parameter = new CommandContributionItemParameter(CorePlugin.getDefault().getWorkbench(),
				 null,
				 ICommandIds.CMD_CONNECT, CommandContributionItem.STYLE_PUSH);
		parameter.label = hostname;
		parameter.parameters = new HashMap(1);
		parameter.parameters.put(ICommandIds.CMDPARM_CONNECT, connkey);
		//add icon if new connection entry
		if (connkey.length() <= 0) {
			parameter.icon = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_TOOL_NEW_WIZARD");
		}
		item = new CommandContributionItem(parameter);
		item.setVisible(true);
		menuContributionList.add(item);
		// The fields are cleared so each call builds a fresh parameter and item.
		parameter = null;
		item = null;
	}
}
