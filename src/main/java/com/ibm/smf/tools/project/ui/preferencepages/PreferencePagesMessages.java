/*
 * Looks up preference-page texts by key in a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.ibm.smf.tools.project.ui.preferencepages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PreferencePagesMessages {

	private static final String BUNDLE_NAME = "com.ibm.smf.tools.project.ui.preferencepages.PreferencePagesMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private PreferencePagesMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, for example "!A.B!" for
			// key "A.B", instead of an exception.
			return '!' + key + '!';
		}
	}
}
