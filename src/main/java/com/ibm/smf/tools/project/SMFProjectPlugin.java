package com.ibm.smf.tools.project;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SMFProjectPlugin extends AbstractUIPlugin {

  /****************************************
   *    Project Extension Point Definition
   ***************************************/

  /**
   * ID String for the "platformprofilerepository" extension point.
   */
  public static final String              PLATFORM_PROFILE_REPOSITORY_EXTENSION_POINT = "platformprofilerepository";

  /**
   * ID String for the "bundleactivatortemplate" extension point.
   */
  public static final String              BUNDLE_ACTIVATOR_TEMPLATE_EXTENSION_POINT = "bundleactivatortemplate";

  /**
   * ID String for the "ProjectType" extension point.
   */
  public static final String              PSP_PROJECT_EXTENSION_POINT 					= "ProjectType";
  
  public static final String 							PLUGIN_ID																= "com.ibm.smf.tools.project";

  /**
   * The single instance of this plug-in runtime class.
   */
  private static SMFProjectPlugin                 plugin      = null;

  /**
   * The resource bundle containing externalized strings for this plug-in.
   */
  private ResourceBundle resourceBundle = null;

  /**
   * Constructor for the UI plugin.
   * 
   * @param descriptor
   */
  public SMFProjectPlugin(IPluginDescriptor descriptor) {
    // The constructor runs once per plugin activation, so the static plugin field always holds the
    // latest activated instance.
    super(descriptor);

    // 1. Set the plugin field of this object, so that other objects of this
    // plugin can access this object including the getDefault() method of
    // this object.
    plugin = this;

    // 2. Initialize the resourceBundle instance variable.
    try {
      // Loads PSPPluginResources under the plugin id package; a missing bundle leaves the field
      // null rather than failing plugin startup.
      this.resourceBundle = ResourceBundle.getBundle(PLUGIN_ID + ".PSPPluginResources");
    }
    catch (MissingResourceException e) {
      // Callers must tolerate a null bundle; getResourceString as written would then throw a
      // NullPointerException instead of returning the key.
      this.resourceBundle = null;
    }

    // 3. Set the CDS plugin instance variable - needed by the static method 
    // CDSPlugin.getDefault()
    Platform.getPlugin("com.ibm.ive.eccomm.bde");
  }

  /**
   * Returns the shared instance of this plug-in.
   * @return the shared instance of this plug-in
   */
  public static SMFProjectPlugin getDefault() {
    // Returns null until the constructor has run, and every static helper here dereferences this
    // result.
    return plugin;
  }

  /**
   * Returns the workspace instance.
   */
  public static IWorkspace getWorkspace() {
    return ResourcesPlugin.getWorkspace();
  }

  /**
   * Returns the string from the plugin's resource bundle,
   * or 'key' if not found.
   */
  public static String getResourceString(String key) {
    // The bundle may be null if it failed to load in the constructor.
    ResourceBundle bundle = SMFProjectPlugin.getDefault().getResourceBundle();
    try {
      return bundle.getString(key);
    }
    catch (MissingResourceException e) {
      // Falling back to the key itself keeps UI text non-empty when a translation is missing.
      return key;
    }
  }

  /**
   * Returns the plugin's resource bundle,
   */
  public ResourceBundle getResourceBundle() {
    return this.resourceBundle;
  }

  /**
   * Returns an image descriptor for the image file at the given
   * plug-in relative path.
   *
   * @param name the image file name below the icons folder
   * @return the image descriptor
   */
  public static ImageDescriptor getImageDescriptor(String name) {
    String  iconPath = "icons/";
    URL url = null;

    try {
      // Resolves the icon relative to the plugin install location, e.g. name "wizard.gif" gives
      // installURL + "icons/wizard.gif".
      url = new URL(getDefault().getDescriptor().getInstallURL(), iconPath + name);
    }
    catch (MalformedURLException e) {
      // should not happen
    } 

    // The url stays null if the URL was malformed; the descriptor is built from it regardless.
    return ImageDescriptor.createFromURL(url);
  }

  /**
   * Returns the plugin id of this plugin.
   * @return Returns the plugin id of this plugin.
   */
  public static String getUniqueIdentifier() {
    return getDefault().getDescriptor().getUniqueIdentifier();
  }
  /**
   * Returns the install URL for this plugin.
   * @return Returns the install URL for this plugin.
   */
  public static URL getInstallURL() {
    return getDefault().getDescriptor().getInstallURL();
  }

  public static void logError(String errMsg, Throwable errTbl) {
    log(errMsg, errTbl, IStatus.ERROR);
  }

  public static void logWarning(String warningMsg, Throwable warningTbl) {
    log(warningMsg, warningTbl, IStatus.WARNING);
  }

  public static void logOK(String msg, Throwable tbl) {
    log(msg, tbl, IStatus.OK);
  }

  /**
   * Errors are always logged; warnings and OK messages only when debugging. Output falls back to
   * the console when no plugin log is available or logging itself throws.
   */
  private static void log(String msg, Throwable tbl, int errorLevel) {
    boolean print = false;
    try {
      // getDefault() is dereferenced before its null check, so a failure here lands in the catch
      // and switches to console output.
      if ((errorLevel==IStatus.ERROR) || SMFProjectPlugin.getDefault().isDebugging()) {
        if (SMFProjectPlugin.getDefault()!=null && SMFProjectPlugin.getDefault().getLog() !=null) {
          SMFProjectPlugin.getDefault().getLog().log(
            new Status(errorLevel, PLUGIN_ID, 0, msg, tbl));
          // In debug mode a message goes both to the plugin log and to the console.
          if (SMFProjectPlugin.getDefault().isDebugging())
            print = true;
        }
        else
          print = true;
      }
    } 
    catch (Throwable e) {
      // Any failure while logging must not propagate to the caller; the message is printed
      // instead.
      print = true;
    } 

    finally {
      // Errors go to System.err and everything else to System.out, for both the message line and
      // the stack trace.
      if (print) {
        ((errorLevel==IStatus.ERROR)? System.err : System.out).
          println( PLUGIN_ID +
                   ":(" +
                    ((errorLevel==IStatus.OK)? "OK" : (errorLevel==IStatus.WARNING)? "WARNING" : (errorLevel==IStatus.ERROR)? "Error":  "") +
                   "): " + msg );
        if (tbl != null) {
          tbl.printStackTrace(((errorLevel==IStatus.ERROR)? System.err : System.out));
        }
      }
    }
  }

  /**
   * Initializes a preference store with default preference values
   * for this plug-in.
   *
   * @param store the preference store to fill
   */
  protected void initializeDefaultPreferences(IPreferenceStore store) {
    // The superclass defaults are applied first so these three entries are added on top of them.
    super.initializeDefaultPreferences(store);

    ////////////////////////////////////////////////////
    // Initialize preferences for "Create New Project" Wizard.
    ////////////////////////////////////////////////////
    store.setDefault(ISMFProjectPreferenceConstants.CREATE_DEFAULT_BUNDLEACTIVATOR,   false);
    // Default bundle activator creation is off while import package and build path management are
    // on for new projects.
    store.setDefault(ISMFProjectPreferenceConstants.MANAGE_IMPORT_PACKAGE,            true);
    store.setDefault(ISMFProjectPreferenceConstants.MANAGE_JAVA_BUILD_PATH,           true);
  }
}
