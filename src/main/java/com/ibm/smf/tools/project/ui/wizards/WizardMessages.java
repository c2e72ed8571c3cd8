/*
 * Looks up wizard strings in the WizardMessages resource bundle, which is loaded once at class
 * initialization. A missing key is logged and returned wrapped in exclamation marks, so key "x"
 * gives "!x!" instead of an exception.
 */
package com.ibm.smf.tools.project.ui.wizards;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WizardMessages {
    private static final String BUNDLE_NAME = "com.ibm.smf.tools.project.ui.wizards.WizardMessages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = 
    			ResourceBundle.getBundle(BUNDLE_NAME);

    private WizardMessages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            SMFProjectPlugin.logError("Could not find NLS key \"" + key + "\"", e);
            return '!' + key + '!';
        }
    }
}
