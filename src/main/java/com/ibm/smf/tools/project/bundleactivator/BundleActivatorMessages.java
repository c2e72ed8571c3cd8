package com.ibm.smf.tools.project.bundleactivator;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to manage natural-language string values.
 */
public class BundleActivatorMessages {

    /** Resource bundle property name. **/
    private static final String BUNDLE_NAME =
            "com.ibm.smf.tools.project.bundleactivator.BundleActivatorMessages"; //$NON-NLS-1$

    /** Resource bundle object. **/
    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Only static access is intended, so the constructor is private.
     */
    private BundleActivatorMessages() {
        // Prevent class instantiation by utility class.
    }

    /**
     * Answers the value for the key provided or returns a default value for the
     * key.
     * 
     * @param key
     *            The key for which the value is desired.
     * @return The value for the provided key, or a default value.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key is logged rather than thrown so the user interface keeps working.
            SMFProjectPlugin.logError("Could not find NLS key \"" + key + "\"", //$NON-NLS-1$//$NON-NLS-2$
                    e);
            // The key is wrapped in exclamation marks, e.g. "!Some.Key!", so an untranslated
            // string stands out on screen.
            return "!" + key + '!'; //$NON-NLS-1$
        }
    }
}
