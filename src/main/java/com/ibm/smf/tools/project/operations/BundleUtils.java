package com.ibm.smf.tools.project.operations;

import com.ibm.ive.eccomm.bde.tooling.BundleDescription;
import com.ibm.ive.eccomm.bde.tooling.BundleInclusionRule;
import com.ibm.ive.eccomm.bde.tooling.BundleManifest;
import com.ibm.ive.eccomm.bde.tooling.IBundleDescriptionRule;
import com.ibm.ive.eccomm.bde.tooling.IKeyValue;
import com.ibm.ive.eccomm.bde.ui.client.editors.KeyValue;
import com.ibm.ive.eccomm.bde.ui.tooling.providers.FileBundleElementProvider;
import com.ibm.ive.eccomm.bde.ui.tooling.providers.IBundleElementProvider;
import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.ProjectUtility;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.ui.part.FileEditorInput;

/**
 * <p>
 * Takes a BundleDescription, adds a BundleInclusionRule for the specified IJavaProject, sets the
 * Bundle-Name header in the BundleManifest to be specified IJavaProject's IProject name, and saves
 * these files
 */
public class BundleUtils
{
   /**
    * Replaces every inclusion rule with a single rule covering the whole project path, then saves
    * the description file.
    */
   public static void setDescription(IFile bundleDescriptionFile, IJavaProject javaProject,
         IProgressMonitor monitor)
         throws CoreException
   {
      monitor.subTask(OperationsMessages.getFormattedString(
            "BundleUtils.Setting_Bundle_Description", bundleDescriptionFile.toString())); //$NON-NLS-1$

      // Create a Bundle Description Provider for the Bundle Description Storage File
      IBundleElementProvider bundleDescriptionProvider = new FileBundleElementProvider(3);

      // Open a Connection to the Bundle Description Storage File for Manipulation
      FileEditorInput input = new FileEditorInput(bundleDescriptionFile);
      try
      {
         // A failed connect is logged and rethrown, as a failed save is below.
         bundleDescriptionProvider.connect(input);
      }
      catch (CoreException e)
      {
         SMFProjectPlugin.logError("Could not connect to BundleDescription Provider", e); //$NON-NLS-1$
         throw e;
      }

      // Set the Bundle Description to use only the Project Source Containing Java Classes
      BundleDescription bundleDescription = (BundleDescription) bundleDescriptionProvider
            .getBundleElement(input);
      // Old inclusions must be removed first, or they would stay alongside the new whole-project
      // rule.
      bundleDescription.remove(bundleDescription.getInclusions());
      bundleDescription.add(new IBundleDescriptionRule[]
      {
         BundleInclusionRule.createRule(javaProject.getProject().getFullPath())
      });

      // Save the Bundle Description
      monitor.subTask(OperationsMessages.getString("BundleUtils.Saving_Bundle_Description_4")); //$NON-NLS-1$
      try
      {
         bundleDescriptionProvider.saveBundleElement(monitor, input, bundleDescription,
               true);
      }
      catch (CoreException e)
      {
         SMFProjectPlugin.logError("Could not save Bundle Description", e); //$NON-NLS-1$
         // A save failure is rethrown so the caller can decide what to do.
         throw e;
      }
   }

   /**
    * Replaces the Bundle-Name header with the project's name and saves the manifest.
    */
   public static void setBundleNameToProjectName(IJavaProject javaProject, IProgressMonitor monitor)
         throws CoreException
   {
      monitor.subTask(OperationsMessages.getFormattedString("BundleUtils.Setting_Bundle_Name", //$NON-NLS-1$
            javaProject.getProject().getName()));

      // Store the BundleManifest Handle
      IFile manifestFile = (IFile) ProjectUtility.lookupBundle(javaProject).getManifestStorage();

      // Create a Bundle Manifest Provider for the Bundle Manifest File
      IBundleElementProvider bundleManifestProvider = new FileBundleElementProvider(0);

      // Open a Connection With the Bundle Manifest File Storage for Manipulation
      FileEditorInput input = new FileEditorInput(manifestFile);
      try
      {
         bundleManifestProvider.connect(input);
      }
      catch (CoreException e)
      {
         SMFProjectPlugin.logError("Could not connect to BundleManifest Provider", e); //$NON-NLS-1$
         throw e;
      }

      // Set the Bundle Manifest Name to the IProject Name
      BundleManifest bundleManifest = (BundleManifest) bundleManifestProvider
            .getBundleElement(input);
      // Removing needs the current key and value pair, so a manifest with no Bundle-Name header
      // would fail on getValue.
      bundleManifest.removeManifestItems(new IKeyValue[]
      {
         new KeyValue("Bundle-Name", bundleManifest //$NON-NLS-1$
               .getManifestItem("Bundle-Name").getValue()) //$NON-NLS-1$
      });
      // Added after the removal, so only one Bundle-Name entry remains.
      bundleManifest.addManifestItem("Bundle-Name", javaProject.getProject() //$NON-NLS-1$
            .getName());

      // Save the Bundle Manifest 
      monitor.subTask(OperationsMessages.getString("BundleUtils.Saving_Bundle_Manifest_9")); //$NON-NLS-1$
      try
      {
         bundleManifestProvider.saveBundleElement(monitor, input, bundleManifest, true);
      }
      catch (CoreException e)
      {
         SMFProjectPlugin.logError("Could not save Bundle Manifest", e); //$NON-NLS-1$
         throw e;
      }
   }

   /**
    * Removes the manifest's header of that name, if it has one, so that a header added next is the
    * only one of its name.
    */
   static void removeManifestItem(BundleManifest bundleManifest, String key)
   {
      IKeyValue keyValue = bundleManifest.getManifestItem(key);
      if (keyValue != null)
      {
         bundleManifest.removeManifestItems(new IKeyValue[] { keyValue });
      }
   }
}
