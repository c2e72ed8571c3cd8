package com.ibm.smf.tools.project;

/**
 * This interface defines constants that are used in a
 * <code>PreferenceStore</code> for Foundation New Project wizard.
 * <p>
 * This interface declares only static constants.
 * </p>
 */
public interface ISMFProjectPreferenceConstants {
   /**
    * Preference keys whose defaults are set in SMFProjectPlugin.initializeDefaultPreferences; the
    * string values are the stored keys, so renaming them orphans saved preferences.
    */
   public static final String MANAGE_IMPORT_PACKAGE = "ManageImportPackage";

   public static final String MANAGE_JAVA_BUILD_PATH = "ManageJavaBuildPath";

   public static final String CREATE_DEFAULT_BUNDLEACTIVATOR = "CreateDefaultBundleActivator";
}
