package com.ibm.smf.tools.project.server;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ServerMessages {

    private static final String BUNDLE_NAME = "com.ibm.smf.tools.project.server.ServerMessages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private ServerMessages() {
    }

    /**
     * A missing key is logged and returned wrapped in '!', e.g. "X" gives "!X!".
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            SMFProjectPlugin.logError("Could not find NLS key \"" + key + "\"", e); //$NON-NLS-1$ //$NON-NLS-2$
            return '!' + key + '!';
        }
    }

    /**
     * Returns the text for the key with {0} replaced by the argument.
     */
    public static String getFormattedString(String key, Object arg) {
        return MessageFormat.format(getString(key), new Object[] { arg });
    }
}
