/*
 * Looks up builder message strings by key in a resource bundle loaded once at class
 * initialization, logging any missing key as an error.
 */
package com.ibm.smf.tools.project.builders;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BuilderMessages {
	private static final String	BUNDLE_NAME = "com.ibm.smf.tools.project.builders.BuilderMessages"; //$NON-NLS-1$

	private static final ResourceBundle	RESOURCE_BUNDLE = ResourceBundle
		.getBundle(BUNDLE_NAME);

	private BuilderMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
	  } 
    catch (MissingResourceException e) {
      SMFProjectPlugin.logError("Could not find NLS key \"" + key + "\"", e);
      // A missing key comes back marked, so "Foo" returns "!Foo!".
      return '!' + key + '!';
		}
	}
}
