/*
 * Stand-in for the texts of the tooling's runtime client user interface.
 */
package com.ibm.ive.eccomm.bde.ui.client;

public class CDSClientMessages {

	private static final String[][] MESSAGES = {
		{ "InstallBundleAction.Installing_bundles_2", "Installing bundles" }, //$NON-NLS-1$ //$NON-NLS-2$
	};

	/** The text of the key, or the key between exclamation marks. */
	public static String getString(String key) {
		for (int i = 0; i < MESSAGES.length; i++)
			if (MESSAGES[i][0].equals(key))
				return MESSAGES[i][1];
		return '!' + key + '!';
	}
}
