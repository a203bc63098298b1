/*
 * Lets the user pick a keystore file through an SWT open dialog owned by the stored shell,
 * starting at the current keystore path, and returns the chosen path.
 */
package com.lanvovik.core.preferences;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class PreferencesUtilities {

    Shell shell;

    public PreferencesUtilities(Shell shell) {
        this.shell = shell;
    }

    public String getKeystoreFile(String sslKeystore) {

        String filename = "";
        FileDialog dialog = null;
        
        dialog = new FileDialog(shell, SWT.OPEN);

        dialog.setFilterNames(new String[] { "All Files (*.*)" });
        dialog.setFilterExtensions(new String[] { "*.*" });

        File file = new File(sslKeystore);
        // The dialog starts at the old file only if that file still exists, otherwise at its
        // default location.
        if (file.exists()) {
            dialog.setFileName(file.getName());
            dialog.setFilterPath(file.getAbsoluteFile().getParent());
        } // if

        dialog.setText(Messages.getString("ConnectionsPreferencePage.Dialog.Text.GetKeystoreFile"));

        // Blocks until the dialog closes, giving the selected path or null if cancelled.
        filename = dialog.open();
        dialog = null;

        return filename;
    } // getKeystoreFile
} // class
