/*
 * Looks up message text by key in a resource bundle that is loaded once when the class
 * initializes, and never fails on a missing key.
 */
package com.ibm.smf.tools.project.classpathcontainer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access for localized strings for messages.
 */
@SuppressWarnings({"nls"})
public class ClasspathContainerMessages {
	
	/**
	 * The name of the bundle used to get locale-specific strings from.
	 */
	private static final String BUNDLE_NAME = "com.ibm.smf.tools.project.classpathcontainer.ClasspathContainerMessages";
	
	/**
	 * The resulting resource bundle.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * This class can't be instantiated.
	 */
	private ClasspathContainerMessages() 
	{ };

	/**
	 * Retrieves a locale-specific string from the resource bundle.
	 * 
	 * @param key  key to look up in the resource bundle for the corresponding message.
	 * @return    locale-specific string corresponding to the key or '!' + key + '!'
	 *            if the key was not found.
	 */
	public static String getString(String key) {
		try {
			// The bundle was resolved for the default locale at class load, so later locale
			// changes are not picked up.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, e.g. "Foo.bar" becomes
			// "!Foo.bar!", so absent text shows up visibly instead of throwing.
			return '!' + key + '!';
		}
	}
}
