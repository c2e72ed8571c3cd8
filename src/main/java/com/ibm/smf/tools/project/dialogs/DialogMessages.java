/*
 * Looks up the dialogs' UI strings in one resource bundle, which is loaded once when the class
 * initializes, and logs any key the bundle lacks.
 */
package com.ibm.smf.tools.project.dialogs;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings for the dialogs.
 */
public class DialogMessages
{
   private static final String BUNDLE_NAME = "com.ibm.smf.tools.project.dialogs.DialogMessages"; //$NON-NLS-1$

   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

   private DialogMessages()
   {
   }

   public static String getString(String key)
   {
      try
      {
         return RESOURCE_BUNDLE.getString(key);
      }
      catch (MissingResourceException e)
      {
         SMFProjectPlugin.logError("Could not find NLS key \"" + key + "\"", e);

         // A missing key does not throw; key X comes back as !X!, so the gap shows in the UI.
         return '!' + key + '!';
      }
   }
}
