package com.ibm.smf.tools.project.operations;

import com.ibm.ive.eccomm.bde.base.BundleException;
import com.ibm.ive.eccomm.bde.tooling.BundleModelManager;
import com.ibm.ive.eccomm.bde.ui.tooling.operations.CreateBundleFolderOperation;
import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.ProjectSettings;
import com.ibm.smf.tools.project.core.ProjectUtility;
import com.ibm.smf.tools.project.nature.SMFNature;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * <p>
 * Takes the specified Java Project and modifies the project meta data for use with Bundle Tooling
 * by using the provided Application Profile
 */
public class ConvertJavaToSMFProjectOperation implements IRunnableWithProgress
{
   /**
    * Debug option key; warnings below are logged only when this option is set to true.
    */
   private static final String TRACING_STRING = "com.ibm.smf.tools.project/convertprojectoperation"; //$NON-NLS-1$

   private static final boolean TRACING = Boolean.valueOf(Platform.getDebugOption(TRACING_STRING))
         .booleanValue();

   private IJavaProject javaProject;
   private ApplicationProfile applicationProfile;
   private String copyName;
   private boolean createActivator;
   private boolean manageJavaBuildPath;
   private boolean manageImportPackage;

   /**
    *  Use to instantiate an Convert Java Project to SMF Project operation
    * 
    * @param javaProject The project to enable with PSP - can not be null
    * @param applicationProfile The runtime profile to use - can not be null
    * @param createActivator - Whether to create the Bundle class file
    * @param manageJavaBuildPath - Whether to manage the Java Build Path
    * @param manageImportPackage - Whether to manage the Use of Imported Packages
    * @param copyName - Name to set to copy of project (must be either null or valid name)
    */
   public ConvertJavaToSMFProjectOperation(IJavaProject javaProject,
         ApplicationProfile applicationProfile, boolean createActivator, boolean manageJavaBuildPath,
         boolean manageImportPackage, String copyName)
   {
      super();

      // Both required arguments are checked here, so run can use them without null tests.
      if (javaProject == null)
      {
         throw new RuntimeException("param javaProject must not be null"); //$NON-NLS-1$
      }

      if (applicationProfile == null)
      {
         throw new RuntimeException("param applicationProfile must not be null"); //$NON-NLS-1$
      }

      this.javaProject = javaProject;
      this.applicationProfile = applicationProfile;
      this.createActivator = createActivator;
      this.manageJavaBuildPath = manageJavaBuildPath;
      this.manageImportPackage = manageImportPackage;
      // A null copyName means the project is converted in place; otherwise a copy with this name
      // is converted.
      this.copyName = copyName;
   }

   /**
    * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
    */
   public void run(IProgressMonitor monitor)
         throws InvocationTargetException, InterruptedException
   {
      // If this operation is being used to copy an existing project into a new PSP project
      if (copyName != null)
      {
         // The copy is made from the original's description with only the name changed, and from
         // then on javaProject points to the copy.
         try
         {
            // Get the description of the current project                                
            IProjectDescription projectDescription = javaProject.getProject().getDescription();

            // Change the name of this description to the new name
            projectDescription.setName(copyName);

            // Copy the old project to the new name
            javaProject.getProject().copy(projectDescription, true, monitor);

            // Set javaProject to the copied version
            javaProject = JavaCore.create(SMFProjectPlugin.getWorkspace().getRoot().getProject(
                  copyName));

         }
         catch (CoreException e)
         {
            SMFProjectPlugin.logError("Unable to make copy of project, exiting operation", e); //$NON-NLS-1$
            // If the copy fails, the whole conversion is skipped, so the original project is never
            // converted by mistake.
            return;
         }
      }

      // Create the Bundle Folder and Add it to the Java Classpath
      createBundleFolder(javaProject, monitor);

      // Set the BundleDescription to Inlcude the Entire Project
      try
      {
         BundleUtils.setDescription((IFile) ProjectUtility.lookupBundle(javaProject)
               .getBundleDescriptionStorage(), javaProject, monitor);
      }
      catch (CoreException e)
      {
         // Description and name failures are logged only, and the conversion goes on.
         SMFProjectPlugin.logError("Unable to set Bundle Description file (.bndldesc)", e); //$NON-NLS-1$
      }

      // Set the BundleManifest Header for the Bundle Name to the Project Name
      try
      {
         BundleUtils.setBundleNameToProjectName(javaProject, monitor);
      }
      catch (CoreException e)
      {
         SMFProjectPlugin.logError("Unable to set Bundle Name", e); //$NON-NLS-1$
      }

      // Store the Application Profile to the Project
      new SaveApplicationProfileOperation(applicationProfile, javaProject.getProject())
            .run(monitor);
      try
      {
         // Recaches the project after the profile is saved, so later steps see the new bundle
         // state.
         BundleModelManager.recacheProject(javaProject.getProject());
      }
      catch (BundleException e)
      {
         if (TRACING)
         {
            SMFProjectPlugin.logWarning("Could not recache project", e); //$NON-NLS-1$
         }
      }

      try
      {
         ProjectUtility
               .saveProjectSettings(
                     new ProjectSettings(manageJavaBuildPath, manageImportPackage),
                     javaProject.getProject(), monitor);
      }
      catch (CoreException e)
      {
         throw new InvocationTargetException(e);
      }

      // Convert the Java Project to a SMF Project
      SMFNature.addPSPNature(javaProject.getProject());

      // Create a Default Bundle Activator
      if (createActivator)
      {
         new CreateDefaultBundleActivatorOperation(javaProject).run(monitor);
      }

      try
      {
         // Recaches again, because the activator step changed the manifest.
         BundleModelManager.recacheProject(javaProject.getProject());
      }
      catch (BundleException e)
      {
         if (TRACING)
         {
            SMFProjectPlugin.logWarning("Could not recache project", e); //$NON-NLS-1$
         }
      }

      // Reset the BundleManifest
      new ResetBundleManifestOperation(javaProject.getProject()).run(monitor);
   }

   /**
    * Uses the project root as the bundle folder when the root itself is a source entry. Otherwise
    * it creates a content folder and adds it to the classpath as source. Returns the new manifest
    * from the bundle tooling.
    */
   private static IFile createBundleFolder(IJavaProject javaProject,
         IProgressMonitor monitor) throws InvocationTargetException,
         InterruptedException
   {
      monitor.subTask(OperationsMessages
            .getString("ConvertJavaToSMFProjectOperation.Creating_Bundle_Folder_8")); //$NON-NLS-1$

      // Find the Old Java Classpath Source Path, Which Will be Used to Create the Folder
      IPath bundleFolderPath = null;
      try
      {
         IClasspathEntry[] classpathEntries = javaProject.getRawClasspath();
         for (int counter = 0; counter < classpathEntries.length; counter++)
         {
            if (classpathEntries[counter].getEntryKind() == IClasspathEntry.CPE_SOURCE
                  && classpathEntries[counter].getPath().equals(javaProject.getPath()))
            {
               bundleFolderPath = classpathEntries[counter].getPath();
               break;
            }
         }
      }
      catch (JavaModelException e)
      {
         if (TRACING)
         {
            SMFProjectPlugin.logWarning("Could not read old Classpath Entries", e); //$NON-NLS-1$
         }
      }

      if (bundleFolderPath == null)
      {
         // Create a Bundle Folder if a Source Path Does Not Exist
         IFolder pspFolder = javaProject.getProject().getFolder(new Path(
               "Extension Services Content")); //$NON-NLS-1$
         // An existing folder is reused, so running this again does not fail on creation.
         if (!pspFolder.exists())
         {
            try
            {
               pspFolder.create(true, true, monitor);
            }
            catch (CoreException e)
            {
               SMFProjectPlugin.logError("Could not create folder: " + pspFolder, e); //$NON-NLS-1$
            }
         }
         bundleFolderPath = pspFolder.getFullPath();

         // Add the New Project Location as Source
         try
         {
            // The new source entry is added after the existing entries, and the old entries are
            // kept.
            List classpath = new ArrayList(Arrays.asList(javaProject.getRawClasspath()));
            classpath.add(JavaCore.newSourceEntry(bundleFolderPath));
            javaProject.setRawClasspath((IClasspathEntry[]) classpath
                  .toArray(new IClasspathEntry[0]), monitor);
         }
         catch (JavaModelException e)
         {
            SMFProjectPlugin.logError(
                  "Could not add source classpath entry: " + bundleFolderPath, e); //$NON-NLS-1$
         }
      }

      if (TRACING)
      {
         SMFProjectPlugin.logOK("Creating Bundle Folder in " + bundleFolderPath, null); //$NON-NLS-1$
      }

      // Create the Bundle Folder Using the Bundle Tooling Operation
      CreateBundleFolderOperation createBundleFolderOperation = new CreateBundleFolderOperation(
            bundleFolderPath, false, false);
      try
      {
         createBundleFolderOperation.run(monitor);
      }
      catch (InvocationTargetException e)
      {
         // Bundle-folder failures are logged, and the returned manifest may then be null.
         SMFProjectPlugin.logError("Exception during CreateBundleFolderOperation: Status: "
               + createBundleFolderOperation.getStatus(), e.getTargetException());
      }

      return createBundleFolderOperation.getNewManifest();
   }
}
