/*
 * Looks up message text by key from a resource bundle that is loaded once, when the class
 * initializes. A missing key is logged and returned wrapped in exclamation marks instead of
 * throwing.
 */
package com.ibm.smf.tools.project.projectmanager;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * SMF Project message accessor.
 * 
 */
public class ProjectMessages {

    private final static String BUNDLE_NAME = "com.ibm.smf.tools.project.projectmanager.ProjectMessages"; //$NON-NLS-1$

    private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private ProjectMessages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            SMFProjectPlugin.logError("Could not find NLS key \"" + key + "\"", e);
            // For example, an unknown key "a.b" comes back as "!a.b!".
            return '!' + key + '!';
        }
    }
}
