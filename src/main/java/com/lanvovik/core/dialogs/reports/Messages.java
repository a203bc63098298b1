package com.lanvovik.core.dialogs.reports;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 
 * Messages bundle for com.lanvovik.core.dialogs.reports
 * 
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.lanvovik.core.dialogs.reports.messages"; //$NON-NLS-1$

    /**
     * The bundle is loaded once, during class initialization. If the bundle is missing, the first
     * use of Messages fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Get string property from the messages bundle
     * 
     * @param key
     *            the key of the property to retrieve
     * @return the value of the property
     */
    public static String getString(String key) {
        try {
        	String s = RESOURCE_BUNDLE.getString(key);
			return s;
        } catch (MissingResourceException e) {
            // A missing key comes back as !key! instead of throwing, so untranslated text shows up
            // visibly in the UI.
            return '!' + key + '!';
        }
    }
}
