package com.ibm.smf.tools.project.operations;

import com.ibm.ive.eccomm.bde.tooling.BundleManifest;
import com.ibm.ive.eccomm.bde.tooling.BundleModelManager;
import com.ibm.ive.eccomm.bde.tooling.IResolvedBundle;
import com.ibm.ive.eccomm.bde.ui.tooling.providers.FileBundleElementProvider;
import com.ibm.ive.eccomm.bde.ui.tooling.providers.IBundleElementProvider;
import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.bundleactivator.BundleActivatorManager;
import com.ibm.smf.tools.project.bundleactivator.IBundleActivatorTemplate;
import com.ibm.smf.tools.project.core.ProjectUtility;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.part.FileEditorInput;

/**
 * <p>
 * Takes the specified JavaProject and adds a Default BundleActivator Template
 */
public class CreateDefaultBundleActivatorOperation implements IRunnableWithProgress
{
   private IJavaProject javaProject;

   /**
    *  Use to instantiate an Create Default Bundle Activator operation
    * 
    * @param javaProject The project to create the Bundle Activator in
    */
   public CreateDefaultBundleActivatorOperation(IJavaProject javaProject)
   {
      super();

      this.javaProject = javaProject;
   }

   /**
    * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
    */
   public void run(IProgressMonitor monitor) throws InvocationTargetException,
         InterruptedException
   {
      // Store a Reference to the PSP Folder that Will Store the Bundle Activator
      IContainer sourceFolder = ProjectUtility.getPSPFolder(this.javaProject);

      // Add a BundleActivator Class to this Source Folder
      try
      {
         // The Java project is rebuilt from the source folder's project.
         IJavaProject sourceFolderJavaProject = JavaCore.create(sourceFolder.getProject());

         // Create a Default Bundle Activator Template
         IBundleActivatorTemplate bundleActivatorTemplate = BundleActivatorManager.getDefault()
               .getBundleActivator(sourceFolderJavaProject, true);

         // Save the Bundle Activator
         BundleActivatorManager.getDefault().saveBundleActivator(bundleActivatorTemplate,
               sourceFolderJavaProject, monitor);
      }
      catch (RuntimeException e)
      {
         // Template failures end the run before the manifest names the activator.
         SMFProjectPlugin.logError("Could not create Bundle Activator", e); //$NON-NLS-1$
         throw new InvocationTargetException(e);
      }

      // Get the Bundle Manifest File Handle
      IResolvedBundle bundle = BundleModelManager.getBundleModelManager()
            .getBundlepathEntryForSourceFolder(sourceFolder).getResolvedBundle();

      // Open a Bundle Manifest Provider for Specified Project
      IBundleElementProvider manifestProvider = new FileBundleElementProvider(0);
      FileEditorInput input = new FileEditorInput((IFile) bundle.getManifestStorage());
      try
      {
         manifestProvider.connect(input);
      }
      catch (CoreException e)
      {
         SMFProjectPlugin.logError("Could not connect to Manifest Provider", e); //$NON-NLS-1$
         throw new InvocationTargetException(e);
      }
      BundleManifest bundleManifest = (BundleManifest) manifestProvider.getBundleElement(input);

      // Replaces any activator header, so only one Bundle-Activator item is left.
      BundleUtils.removeManifestItem(bundleManifest, "Bundle-Activator"); //$NON-NLS-1$
      bundleManifest.addManifestItem("Bundle-Activator", //$NON-NLS-1$
            "ExtensionServicesBundleActivator"); //$NON-NLS-1$

      monitor
            .subTask(OperationsMessages.getString("UpdateSMFProjectOperation.Saving_Bundle_Manifest_24")); //$NON-NLS-1$
      try
      {
         manifestProvider.saveBundleElement(monitor, input, bundleManifest, true);
      }
      catch (CoreException e)
      {
         SMFProjectPlugin.logError("Could not save Bundle Manifest", e); //$NON-NLS-1$
         // Save failures are wrapped so they fit the IRunnableWithProgress contract.
         throw new InvocationTargetException(e);
      }
   }
}
