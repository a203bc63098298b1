/*
 * Looks up dialog text by key from a bundle loaded once at class initialization.
 */
package com.lanvovik.core.dialogs.newobservation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.lanvovik.core.dialogs.newobservation.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "title" returns "!title!", so the gap shows in the UI instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
