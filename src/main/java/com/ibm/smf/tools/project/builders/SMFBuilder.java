package com.ibm.smf.tools.project.builders;

import com.ibm.ive.eccomm.bde.CDSPlugin;
import com.ibm.ive.eccomm.bde.base.BundleException;
import com.ibm.ive.eccomm.bde.tooling.BundleModelManager;
import com.ibm.ive.eccomm.bde.tooling.IResolvedBundle;
import com.ibm.ive.eccomm.bde.ui.tooling.operations.CreateBundleFolderOperation;
import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.classpathcontainer.SMFClasspathContainer;
import com.ibm.smf.tools.project.classpathcontainer.SMFContainerInitializer;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.ApplicationProfileValidator;
import com.ibm.smf.tools.project.core.JCL;
import com.ibm.smf.tools.project.core.ProjectSettings;
import com.ibm.smf.tools.project.core.ProjectUtility;
import com.ibm.smf.tools.project.core.XMLParseException;
import com.ibm.smf.tools.project.operations.BundleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * The build() method of this class gets invoked to do incremental
 * and full builds. 
 */
public class SMFBuilder extends IncrementalProjectBuilder {
  /**
   * This is the id of this builder
   */
  public static final String  BUILDER_ID = "com.ibm.smf.tools.project.SMFBuilder";

  /**
   * Key of the session property marking the project
   * as having been configured by this builder.
   */
  private static final QualifiedName BUILDER_VISITED = new QualifiedName(SMFProjectPlugin.PLUGIN_ID, "CoreBuilder_Visited");

  private static final IPath APPLICATION_PROFILE_FILE_NAME_PATH = new Path(".applicationProfile");

  private static final IPath PROJECT_SETTINGS_FILE_NAME_PATH = new Path(".smfProjectSettings");

  private static final IPath DOT_CLASSPATH_FILE_PATH = new Path(".classpath");

  /**
   * Indicates whether the builder is tracing
   */
  private static final String TRACING_STRING = SMFProjectPlugin.PLUGIN_ID + "/corebuilder";
  private static final boolean TRACING = Boolean.valueOf(Platform.getDebugOption(TRACING_STRING)).booleanValue();   
  
  /**
   * Default Constructor
   */
  public SMFBuilder() {
    //Do nothing
  }

  /**
   * Steps run in order: a rename check when there is no delta, a one-time configure per
   * session, then classpath updates driven by which settings files changed. A null delta means all
   * files are treated as changed. Always returns null, so no other projects' deltas are requested.
   */
  protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
    long startTime=0;
    if (TRACING)
      startTime = System.currentTimeMillis();
    IProject proj = getProject();
    //1.  Initialize possible objects before loading them
    IJavaProject javaProject = null;
    ProjectSettings projectSettings = null;
    ApplicationProfile applicationProfile = null;
    IResourceDelta delta = getDelta(proj);
    // A null delta is taken as a possible project rename, since no resource delta is then
    // available to show what changed (the host runs such a build as a full build).
    if (delta == null) {
      if (TRACING)
        SMFProjectPlugin.logOK("SMFBuilder suspects the name of the project was changed", null);
      ///////////////////////////////////////////////////////////////
      // 1. Check for change in project name
      //    This only occurs when delta is null when a lock manager 
      //    is not installed and then it is butterly impossible to 
      //    determine a change in the project name.
      ///////////////////////////////////////////////////////////////
      if (javaProject==null)
        javaProject = JavaCore.create(proj);
      // The Java project is created again here unconditionally, whatever the preceding null check
      // did.
      javaProject = JavaCore.create(proj);
      IResolvedBundle bundle = ProjectUtility.lookupBundle(javaProject);
      BundleException bundleException=null;
      if (bundle==null) {
        try {
          // The bundle may not be cached yet, so one recache is tried before giving up.
          BundleModelManager.recacheProject(proj);
          bundle = ProjectUtility.lookupBundle(javaProject);
        }
        catch (BundleException ex1) {
          bundleException = ex1;
        }
      }
      if (bundle!=null) {
        // The first inclusion path's first segment is the project name the bundle was recorded
        // under; a mismatch with the current project name means a rename.
        String oldProjectName = bundle.getBundleDescription().getInclusions()[0].getFullPath().segment(0);
        if (!oldProjectName.equals(getProject().getFullPath().segment(0))) {
          monitor.beginTask(BuilderMessages.getString("SMFBuilder.Detected_project_name_change_6"), 100); 
          // The bundle name is only renamed when it still equals the old project name, so
          // user-chosen names are kept.
          if (bundle.getBundleManifest().getManifestItem("Bundle-Name").getValue().equals(oldProjectName))
            BundleUtils.setBundleNameToProjectName(javaProject, monitor);
          monitor.worked(50);
          try {
            // Failure to update the description is logged, not rethrown, so the rest of the build
            // still runs.
            BundleUtils.setDescription((IFile)bundle.getBundleDescriptionStorage(), javaProject, monitor);
            try {
              BundleModelManager.recacheProject(proj);
              bundle = ProjectUtility.lookupBundle(javaProject);
            }
            catch (BundleException ex) {
              if (TRACING)
                SMFProjectPlugin.logWarning("Could not recache project", ex);
            } 
          }
          catch (CoreException e) {
            SMFProjectPlugin.logError("SMFBuilder was unable to change the "
              + ".bndldesc"
              + " file after a project name change", e); 
          }
          monitor.done();
        }
        else {
          if (TRACING)
            SMFProjectPlugin.logWarning("SMFBuilder was wrong! The name of the project did not change.", null);
        }
      }
      else {
        if (TRACING)
          SMFProjectPlugin.logWarning("Could not recache project "+javaProject.toString(), bundleException);
      }
    }
    ///////////////////////////////////////////////////////////////
    // 1. Configure the project if this is a configure project request   
    //    this only occurs once for each project.
    ///////////////////////////////////////////////////////////////
    if (getProject().getSessionProperty(BUILDER_VISITED) == null) {
      if (projectSettings == null) {
        try {
          projectSettings = ProjectUtility.loadProjectSettings(proj);
        }
        catch (CoreException ex) {
          SMFProjectPlugin.logError("SMF Builder unable to read project settings", ex);
        }
        catch (XMLParseException ex) {
          SMFProjectPlugin.logError("SMF Builder unable to parse project settings xml", ex);
        }
      }
      // Only turns auto-managed import packages on; it is turned off later only in step C.2.
      if (projectSettings != null && projectSettings.isManageImportPackage()) {
        try {
          proj.setPersistentProperty(CDSPlugin.AUTO_MANAGE_IMPORT_PACKAGES, Boolean.TRUE.toString());
        }
        catch (CoreException e) {
          SMFProjectPlugin.logError("Could not set AUTO_MANAGE_IMPORT_PACKAGES SMFBD flag", e);
        }
      }
      if (TRACING)
        SMFProjectPlugin.logOK("CoreBuilder configured project " + proj.getName(), null);
      //Validate the project.
      ApplicationProfileValidator applicationProfileValidator = new ApplicationProfileValidator(proj);
		// Validation runs every session before the visited flag is set.
		applicationProfileValidator.validate();
      // Setting the flag marks the project configured so later builds in this session skip this
      // block.
      getProject().setSessionProperty(BUILDER_VISITED, "yes");
    }
    ///////////////////////////////////////////////////////////////
    // 2.A In the case that one of the following settings
    // <p>
    //    <li>the application profile dependencies</li>
    //    <li> the project settings </li>
    //    <li> the .classpath file </li>
    // <p>
    // has changed, the builder must set the project classpath to be
    // consistent with the JCL component defined in the application profile.
    ///////////////////////////////////////////////////////////////
    if (delta == null || delta.findMember(APPLICATION_PROFILE_FILE_NAME_PATH) != null
      || delta.findMember(PROJECT_SETTINGS_FILE_NAME_PATH) != null
      || delta.findMember(DOT_CLASSPATH_FILE_PATH) != null) {
      if (javaProject==null)
        javaProject = JavaCore.create(proj);
      if (applicationProfile==null)
        try {
          applicationProfile = ProjectUtility.loadApplicationProfile(proj);
        }
        catch (XMLParseException ex) {
          SMFProjectPlugin.logError("SMFBuilder Could not load application profile for project: " + javaProject+" error: " + ex.getMessage(), null);
        }
      if (applicationProfile == null) {
        // Without an application profile the remaining steps are skipped entirely, including 2.C.
        return null;
     	}
      else {
        ///////////////////////////////////////////////
        // A.1  Only manage the Java classpath if this
        //      is set in the project settings.
        ///////////////////////////////////////////////
        if (projectSettings==null) {
          try {
            projectSettings = ProjectUtility.loadProjectSettings(proj);
          }
          catch (CoreException ex) {
            SMFProjectPlugin.logError("SMF Builder unable to read project settings", ex);
          }
          catch (XMLParseException ex) {
            SMFProjectPlugin.logError("SMF Builder unable to parse project settings xml", ex);
          }
        }
        // Missing or unreadable settings also end the build here, skipping 2.B and 2.C.
        if (projectSettings == null) 
          return null;
      
          if (projectSettings.isManageJavaBuildPath()) {
            IClasspathEntry[] originalBuildPath = javaProject.getRawClasspath();
            List newBuildPath = new ArrayList(originalBuildPath.length+1);
            newBuildPath.addAll(Arrays.asList(originalBuildPath));
            // Iterates the original array while removing entries from the copy, so removals do not
            // disturb the loop index.
            for (int counter=0; counter<originalBuildPath.length; counter++) {
              IClasspathEntry buildPathEntry = originalBuildPath[counter];
              String buildPathEntryPath = buildPathEntry.getPath().toString();
              // Any existing JRE, J9 or rt.jar entry is dropped so the only system library is the
              // profile's JCL container added next.
              if (   buildPathEntryPath.startsWith("JRE_LIB")
                  || buildPathEntryPath.startsWith(JCL.ECLIPSE_JRE_CONTAINER)
                  || buildPathEntryPath.startsWith("com.ibm.ive.j9.containers.WCE_CONTAINER")
                  || buildPathEntryPath.startsWith("com.ibm.ive.j9.containers.J2ME_CONTAINER")
                  || buildPathEntryPath.endsWith("rt.jar")) 
              {						
                newBuildPath.remove(buildPathEntry);
              }
            }
            // Example: a raw path [src, JRE_LIB] becomes [src, JCL container].
            newBuildPath.add(JavaCore.newContainerEntry(applicationProfile.getPlatformProfile().getJCL().getJCLAsPath()));
            javaProject.setRawClasspath((IClasspathEntry[])newBuildPath.toArray(new IClasspathEntry[0]), javaProject.getOutputLocation(), monitor);
          }
      }
    }
    ///////////////////////////////////////////////////////////////
    // 2.B In the case that one of the following settings
    // <p>
    //    <li>the application profile dependencies has changed</li>
    // <p>
    // the builder must set the SMF classpath container to be
    // consistent with the application profile 
    // <b>and</b> reinitailize the SMF classpath container.
    ///////////////////////////////////////////////////////////////
    if (delta == null || delta.findMember(APPLICATION_PROFILE_FILE_NAME_PATH) != null) {
      if (javaProject==null)
        javaProject = JavaCore.create(proj);
      if (applicationProfile==null)
        try {
          applicationProfile = ProjectUtility.loadApplicationProfile(proj);
        }
        catch (XMLParseException ex) {
          SMFProjectPlugin.logError("SMFBuilder Could not load application profile for project: " + javaProject+" error: " + ex.getMessage(), null);
        }
      if (applicationProfile == null) {
        return null;
      }
      else {
        ///////////////////////////////////////////////
        // B.1  Initialize the SMF Classpath
        ///////////////////////////////////////////////
        SMFContainerInitializer containerInitializer = new SMFContainerInitializer();
        // Rebuilds the SMF container content from the current profile whenever the profile changed
        // or on a full build.
        containerInitializer.initialize(SMFClasspathContainer.CONTAINER_PATH, javaProject, applicationProfile, monitor);
      }
    }
    ///////////////////////////////////////////////////////////////
    // 2.C In the case that one of the following settings
    // <p>
    //    <li>the project settings has changed</li>
    //	<li> the .classpath file							  </li>				
    // <p>
    // the builder must ensure that the project includes the correct
    // SMF classpath container.
    ///////////////////////////////////////////////////////////////
    if (delta == null || delta.findMember(PROJECT_SETTINGS_FILE_NAME_PATH) != null
        || delta.findMember(DOT_CLASSPATH_FILE_PATH) != null) {
      if (projectSettings==null) {
        try {
          projectSettings = ProjectUtility.loadProjectSettings(proj);
        }
        catch (CoreException ex) {
          SMFProjectPlugin.logError("SMF Builder unable to read project settings", ex);
        }
        catch (XMLParseException ex) {
          SMFProjectPlugin.logError("SMF Builder unable to parse project settings xml", ex);
        }
      }
      if (projectSettings == null) 
        return null;
      if (javaProject==null) {
        javaProject = JavaCore.create(proj);
      }
      IClasspathEntry[] originalBuildPath = javaProject.getRawClasspath();
      // The variable entry and container entry are alternatives; exactly one of them is kept on
      // the classpath.
      IClasspathEntry smfVariable = JavaCore.newVariableEntry(CreateBundleFolderOperation.DEFAULT_JAR_PATH, CreateBundleFolderOperation.DEFAULT_JAR_PATH, null);
      IClasspathEntry smfContainer = JavaCore.newContainerEntry(SMFClasspathContainer.CONTAINER_PATH);
      boolean manageBuildPath = projectSettings.isManageJavaBuildPath();
      List newBuildPath = new ArrayList(originalBuildPath.length+1);
      newBuildPath.addAll(Arrays.asList(originalBuildPath));
      // Both candidates are removed first, relying on entry equality, so repeated builds never add
      // duplicates.
      newBuildPath.remove(smfVariable);
      newBuildPath.remove(smfContainer);
      // A managed build path uses the SMF container; otherwise it uses the default jar variable.
      if (manageBuildPath)
        newBuildPath.add(smfContainer);
      else
        newBuildPath.add(smfVariable);
      javaProject.setRawClasspath((IClasspathEntry[])newBuildPath.toArray(new IClasspathEntry[0]), javaProject.getOutputLocation(), monitor);

      ///////////////////////////////////////////////
      // C.2  Sync the AUTO_MANAGE_IMPORT_PACKAGES property if necessary
      ///////////////////////////////////////////////
      if (projectSettings.isManageImportPackage() != 
          Boolean.valueOf(proj.getPersistentProperty(CDSPlugin.AUTO_MANAGE_IMPORT_PACKAGES)).booleanValue())
      {
        // The persistent AUTO_MANAGE_IMPORT_PACKAGES property differs from the project settings, so update it.
        try {
          proj.setPersistentProperty( CDSPlugin.AUTO_MANAGE_IMPORT_PACKAGES, 
                                 new Boolean(projectSettings.isManageImportPackage()).toString() );
        }
        catch (CoreException e) {
          SMFProjectPlugin.logError("Could not set AUTO_MANAGE_IMPORT_PACKAGES SMFBD flag", e);
        }
      }
    }
    // startTime is only set when TRACING is true, so the elapsed time is valid only under tracing.
    if (TRACING)
      System.out.println("SMF Builder finished in "+(System.currentTimeMillis()-startTime) + " milliseconds");
    return null;
  }
  
}
