/*
 * Status-line item that shows the connection state in a label. When the "dataSource" preference
 * equals "local", ignoring case, the label shows the local message only. Otherwise it shows remote
 * text built from the "statusLineOpts" preference, together with an icon. The icon is the SSL icon
 * only when a session exists and its sslOn flag is true. The image is created in fill and disposed
 * together with the label.
 */
package com.lanvovik.core.connection;

import com.lanvovik.core.CorePlugin;

import java.util.regex.Pattern;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ConnectContribution extends ContributionItem 
{
	public CLabel label;

	/**
	 * The brackets make "|" a literal character in the regex rather than alternation, so an entry
	 * such as "cpuPort|true" splits into name and value.
	 */
	String styleDelimiter1 = "[|]";  // Delimiter for status line options specification
	Pattern s1 = Pattern.compile(styleDelimiter1);

	
	public ConnectContribution(String id) {
		
		super(id);
		
	}

	public void fill(Composite parent) {

		label = new CLabel(parent, SWT.NONE);

		if (CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("local") == 0) {
			label.setText(Messages.getString("ApplicationActionBarAdvisor.Status.Local"));
		} else {
			String imgname = "images/connection.gif";
			// The session null check comes before sslOn is read. Without a session the plain
			// connection icon is kept.
			if ((CorePlugin.getDefault().getPreferenceStore().getString("dataSource").compareToIgnoreCase("local") != 0) & (CorePlugin.getDefault().session != null)) {
				if (CorePlugin.getDefault().session.sslOn) {
					imgname = "images/sslConnection.gif";
				}
			}

			label.setText(buildRemoteStatus());
			// A new image is created each time fill runs. The dispose listener frees it when the
			// label is disposed, so widget and image share one lifetime.
			final Image image = AbstractUIPlugin.imageDescriptorFromPlugin("com.lanvovik.core",imgname).createImage();
			label.setImage(image);
			label.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}

	}

	
	private String buildRemoteStatus() {

		boolean credentialUid = false;
		boolean hostAddress = false; 
		boolean cpuPort = false;
		
		String statusLineText1 = "";
		String statusLineText2 = "";
		String statusLineText3 = "";
		String statusLineText = "";
		
		String delimiter1 = "";
		String delimiter2 = "";
		
		// The preference holds comma-separated name|value entries. An empty preference yields one
		// empty entry that matches no option. A known name with no "|" after it leaves option with
		// a single element, and reading option[1] then throws.
		String[] statusLineOptions = CorePlugin.getDefault().getPreferenceStore().getString("statusLineOpts").split( "," );
		for (int i = 0; i < statusLineOptions.length; i++) {

			// The -1 limit keeps a trailing empty value, so "hostAddress|" gives {"hostAddress",
			// ""}, which is not "true".
			String[] option = s1.split( statusLineOptions[i], -1);

			if (option[0].equals("credentialUid") && option[1].equals("true")) {
				statusLineText1 = CorePlugin.getDefault().tsoid;
				credentialUid = true;
			} else if (option[0].equals("hostAddress") && option[1].equals("true")) {
				statusLineText2 = CorePlugin.getDefault().connaddr;
				hostAddress = true;
			} else if (option[0].equals("cpuPort") && option[1].equals("true")) {		    
				statusLineText3 = CorePlugin.getDefault().connport;
				cpuPort = true;
			}

		}

		// Example: uid, host and port all on gives "uid @ host : port". Uid and port only give
		// "uid  port". Host only gives just the host.
		if ((credentialUid == true) && (hostAddress == true)) {
			delimiter1 = " @ ";
		} else if ((credentialUid == true) && (cpuPort == true)) {
			delimiter1 = "  ";
		}
		
		if ((hostAddress == true) && (cpuPort == true)) {
			delimiter2 = " : ";
		}
		
		statusLineText = Messages.getString("ApplicationActionBarAdvisor.Status.Remote").trim() + statusLineText1 + delimiter1 + statusLineText2 + delimiter2 + statusLineText3;

		// Example: with only cpuPort on and port 23, the text is the trimmed remote message, then
		// "23", then ")". No space is added between the message and the first part.
		statusLineText = statusLineText.trim() + ")";
		
		return statusLineText;
	}
	
}
