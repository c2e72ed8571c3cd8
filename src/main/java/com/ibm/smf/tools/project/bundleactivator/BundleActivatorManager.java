package com.ibm.smf.tools.project.bundleactivator;

import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.ProjectUtility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;

/**
 * <p>
 *
 * The Bundle Activator Manager controls the generation of the
 * ExtensionServicesBundleActivator.java class for each project to which it is
 * bound. The Template that is used is dynamically chosen based on the natures
 * associated with the project. This allows for multiple runtime specific
 * implementations of the template to exist.
 *
 */
public class BundleActivatorManager {
  /**
   * Tracing string as obtained from the property
   * com.ibm.smf.tools.project/bundleactivator
   */
  private static final String TRACING_STRING = "com.ibm.smf.tools.project/bundleactivator"; //$NON-NLS-1$

  /**
   * Master tracing switch initialized based on value of TRACING_STRING.
   */
  @SuppressWarnings("boxing")
  static final boolean TRACING = Boolean.valueOf(Platform
      .getDebugOption(TRACING_STRING));

  /**
   * File name of the generated Bundle Activator.
   */
  private static final Path BUNDLE_ACTIVATOR_FILE_NAME = new Path(
      "ExtensionServicesBundleActivator.java"); //$NON-NLS-1$

  /**
   * Name of the Bundle Activator class used in signatures related to the
   * ExtensionServicesBundleActivator.
   */
  public static final String BUNDLE_ACTIVATOR_QNAME = "ExtensionServicesBundleActivator";

  /**
   * Singleton holder.
   */
  private static BundleActivatorManager defaultBAM;

  /**
   * The default constructor is private to ensure that only the singleton can
   * create the manager.
   *
   * @see #getDefault
   */
  private BundleActivatorManager() {
  }

  /**
   * Retrieves the already created instance of the BundleActivatorManager or
   * creates a new instance if none yet exists.
   *
   * @return The BundleActivatorManager for the plugin etc.
   */
  public static BundleActivatorManager getDefault() {
    // The instance is created lazily without synchronization, so two threads calling at the same
    // moment can each create one; callers keep no state in it, so either result serves.
    if (defaultBAM == null) {
      defaultBAM = new BundleActivatorManager();
    }

    return defaultBAM;
  }

  /**
   * Retrieve the correct BundleActivatorTemplate and initialize it based on the
   * content of any existing ExtensionServicesBundleActivator.java file for this
   * project.
   *
   * @param javaProject
   *          Java project to find Bundle Activator for.
   *
   * @param reset
   *          Ignore existing BundleActivator and create an initial template.
   *
   * @return Appropriate IBundleActivatorTemplate for the project.
   */
  public IBundleActivatorTemplate getBundleActivator(
      IJavaProject javaProject, boolean reset) {
    // The activator always lives directly in the project's PSP folder, so the same path is
    // computed here and in saveBundleActivator and both must stay in step.
    IFile bundleActivatorFile = ProjectUtility.getPSPFolder(javaProject)
      .getFile(BUNDLE_ACTIVATOR_FILE_NAME);
    IBundleActivatorTemplate template = null;

    try {
      // A null template class, when no registered template matches, makes the call below throw a
      // NullPointerException, which none of the catch blocks handle.
      Class templateClass = BundleActivatorTemplateFactory
          .getTemplate(javaProject);
      // An existing file is parsed through the template's String constructor so earlier
      // contributions are kept; with reset set, or no file yet, the no-argument constructor starts
      // again from the initial template.
      if (bundleActivatorFile.exists() && ! reset)
        template = (IBundleActivatorTemplate) templateClass.getConstructor(
            new Class[] { String.class })
            .newInstance(new String[] { loadFile(bundleActivatorFile) });
      else
        template = (IBundleActivatorTemplate) templateClass.newInstance();
    } catch (InstantiationException e) {
      // Every failure is logged and null is returned, so callers must check for null before using
      // the template.
      SMFProjectPlugin.logError(
          "Could not instantiate IBundleActivatorTemplate", e); //$NON-NLS-1$
    } catch (IllegalAccessException e) {
      SMFProjectPlugin.logError(
          "Could not instantiate IBundleActivatorTemplate", e); //$NON-NLS-1$
    } catch (InvocationTargetException e) {
      SMFProjectPlugin.logError(
          "Could not instantiate IBundleActivatorTemplate", e); //$NON-NLS-1$
    } catch (NoSuchMethodException e) {
      SMFProjectPlugin.logError(
          "Could not instantiate IBundleActivatorTemplate", e); //$NON-NLS-1$
    } catch (CoreException e) {
      SMFProjectPlugin.logError(
          "Could not instantiate IBundleActivatorTemplate", e); //$NON-NLS-1$
    }

    // Null here means either no template could be chosen or it could not be built.
    return template;
  }

  /**
   * Loads file contents into a String.
   *
   * @param file
   *          File to load.
   *
   * @return String containing file contents.
   *
   * @throws CoreException
   *           if file contents cannot be loaded.
   */
  protected String loadFile(IFile file) throws CoreException {
    // Each line is re-terminated with a single newline, so a file with Windows line endings comes
    // back with plain newlines, and a last line without one gains one.
    StringBuffer retVal = new StringBuffer();
    BufferedReader reader = null;
    try {
      // The stream is read with the platform default charset, not the file's declared encoding.
      reader = new BufferedReader(new InputStreamReader(file
          .getContents()));
      String line = reader.readLine();
      while (line != null) {
        retVal.append(line);
        retVal.append("\n"); //$NON-NLS-1$
        line = reader.readLine();
      }
    } catch (IOException e) {
      // On a read error the text gathered so far is returned, so the template may be built from a
      // partial file.
      SMFProjectPlugin.logError("Could not read existing Bundle Activator", e); //$NON-NLS-1$
    } finally {
      try { if (reader != null) reader.close(); } catch (IOException e) {}
    }
    return retVal.toString();
  }

  /**
   * Saves the Bundle Activator in the appropriate location.
   *
   * @param template
   *          Bundle Activator template to save.
   *
   * @param javaProject
   *          Project being saved to.
   *
   * @param monitor
   *          Progress monitor to update or <code>null</code> for no progress
   *          information.
   */
  public void saveBundleActivator(IBundleActivatorTemplate template,
      IJavaProject javaProject, IProgressMonitor monitor) {
    IFile bundleActivatorFile = ProjectUtility.getPSPFolder(javaProject)
      .getFile(BUNDLE_ACTIVATOR_FILE_NAME);

    if (monitor != null)
      monitor.subTask(BundleActivatorMessages
          .getString("BundleActivatorManager.Saving_Bundle_Activator_11")); //$NON-NLS-1$

    try {
      // An existing file is overwritten with force and history kept; otherwise its missing parent
      // folders are made first, because creating a file under a folder that does not exist fails.
      if (bundleActivatorFile.exists())
        bundleActivatorFile
            .setContents(
                new ByteArrayInputStream(template.getContents().getBytes()),
                true, true, monitor);
      else {
        createFoldersIfNecessary(bundleActivatorFile.getParent());
        // The contents are turned into bytes with the platform default charset.
        bundleActivatorFile.create(new ByteArrayInputStream(template
            .getContents().getBytes()), true, monitor);
      }
    } catch (CoreException e) {
      // A failed write is only logged; the template class name is still stored below.
      SMFProjectPlugin.logError("Could not save BundleActivator", e); //$NON-NLS-1$
    }

    // The template class name is stored on the project so that
    // BundleActivatorTemplateFactory.getTemplate picks the same template next time, no matter how
    // the natures change.
    try {
      javaProject.getProject()
        .setPersistentProperty(
            BundleActivatorTemplateFactory.BUNDLE_ACTIVATOR_TEMPLATE_CLASS,
            template.getClass().getName());
    } catch (CoreException e) {
      SMFProjectPlugin
          .logError(
              "Unable to save Bundle Activator template name in project's persistent properties", //$NON-NLS-1$
              e);
    }
  }

  /**
   * Creates the specified folder along with all ancestor folders. Assumes that
   * the project has already been created.
   *
   * @param folder
   *          Folder to create.
   */
  protected void createFoldersIfNecessary(IContainer folder) {
    // Ancestors are made first by recursion, since a folder can only be created inside one that
    // exists. The cast to IFolder assumes every missing container is a folder, which holds only if
    // the project itself already exists.
    if (! folder.exists()) {
      // check parents
      if (! folder.getParent().exists())
        createFoldersIfNecessary(folder.getParent());

      // create the folder
      try {
        ((IFolder) folder).create(true, true, null);
      } catch (CoreException e) {
        SMFProjectPlugin.logError("Could not create folder: " + folder, e); //$NON-NLS-1$
      }
    }
  }
}
