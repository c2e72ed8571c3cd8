package com.ibm.smf.tools.project.operations;

import com.ibm.ive.eccomm.bde.base.BundleException;
import com.ibm.ive.eccomm.bde.tooling.BundleManifest;
import com.ibm.ive.eccomm.bde.tooling.BundleModelManager;
import com.ibm.ive.eccomm.bde.tooling.BundleServiceId;
import com.ibm.ive.eccomm.bde.tooling.VisibleBundles;
import com.ibm.ive.eccomm.bde.ui.tooling.providers.FileBundleElementProvider;
import com.ibm.ive.eccomm.bde.ui.tooling.providers.IBundleElementProvider;
import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.ApplicationService;
import com.ibm.smf.tools.project.core.ProjectUtility;
import com.ibm.smf.tools.project.core.XMLParseException;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Reset the manifest of a bundle.
 *
 */
public class ResetBundleManifestOperation implements IRunnableWithProgress
{           
    // Tracing
    private static final String TRACING_STRING = "com.ibm.smf.tools.project/resetbundlemanifestoperation" ; //$NON-NLS-1$
    private static final boolean TRACING = Boolean.valueOf(Platform.getDebugOption(TRACING_STRING)).booleanValue() ;
        
    private IProject project ;
    private IJavaProject javaProject ;
    private ApplicationProfile applicationProfile;
    
    /** Reset all aspects of the bundle manifest */
    public ResetBundleManifestOperation(IProject project) {
        if (project == null) {
            throw new RuntimeException("param project must not be null"); //$NON-NLS-1$
        }
        this.project = project ;
    }
        
    /**
     * The project-only constructor keeps these defaults, so every part of the manifest is reset.
     */
    private boolean configureImportService = true ;
    private boolean configureBundleClasspath = true ;
    private boolean configureBundleActivator = true ;
    private boolean configureDynamicImportPackage = true ;
    
    /** Allows the fine grained control of the reset */
    public ResetBundleManifestOperation(
            IJavaProject javaProject, ApplicationProfile applicationProfile, 
            boolean configureImportService, boolean configureBundleClasspath, 
            boolean configureBundleActivator, boolean configureDynamicImportPackage)
    {
        // Save java project
        if (javaProject == null) {
            throw new RuntimeException(OperationsMessages.getString("ResetBundleManifestOperation.param_project_must_not_be_null_1")) ; //$NON-NLS-1$
        }
        this.javaProject = javaProject ;
        
        // Save application profile 
        if (applicationProfile == null) {
            throw new RuntimeException("parameter applicationProfile must not be null") ;
        }
        this.applicationProfile = applicationProfile ;
                
        // The project is taken from the Java project so that both fields always refer to the same
        // project.
        this.project = javaProject.getProject() ;
        
        // Save configuration flags
        this.configureImportService = configureImportService ;
        this.configureBundleClasspath = configureBundleClasspath ;
        this.configureBundleActivator = configureBundleActivator ;
        this.configureDynamicImportPackage = configureDynamicImportPackage ;
    }
    
    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(final IProgressMonitor monitor) throws InvocationTargetException
    {
        monitor.subTask(OperationsMessages.getString("ResetBundleManifestOperation.Resetting_Bundle_Manifest")) ; //$NON-NLS-1$
                
        // Find the bundle manifest
        javaProject = ((javaProject == null)? JavaCore.create(project) : javaProject) ; 
        IFile manifestFile = (IFile) ProjectUtility.lookupBundle(javaProject).getManifestStorage() ;
        
        // Make sure have the application profile
        if (applicationProfile == null) {                    
            try {
                applicationProfile = ProjectUtility.loadApplicationProfile(project);
            } catch (CoreException e) {
                SMFProjectPlugin.logError("Could not read Application Profile for project: " + project, e); //$NON-NLS-1$
            } catch (XMLParseException e) {
                SMFProjectPlugin.logError("Could not parse Application Profile for project: " + project, e); //$NON-NLS-1$
            }
            
            // A profile that can't be loaded or parsed ends the run without changing the manifest,
            // and no exception reaches the caller.
            if (applicationProfile == null) {
                SMFProjectPlugin.logError("Could not reset bundle manifest for project: " + project, null); //$NON-NLS-1$
                return ;
            }
        }
        
        // Read the Bundle Manifest
        IBundleElementProvider manifestProvider = new FileBundleElementProvider(0) ;
        FileEditorInput input = new FileEditorInput(manifestFile) ;
        try {
            manifestProvider.connect(input) ;
        } catch (CoreException e) {
            // A failed connect ends the run before the manifest is changed, wrapped as for a
            // failed save.
            SMFProjectPlugin.logError("Could not connect to Manifest Provider", e) ; //$NON-NLS-1$
            throw new InvocationTargetException(e) ;
        }
        BundleManifest bundleManifest = (BundleManifest) manifestProvider.getBundleElement(input) ;
        
        // Recache the project to make sure the imports available are updated
        try {
            // The project is recached before the import services are reset so that
            // getVisibleBundles sees the current exported services.
            BundleModelManager.recacheProject(manifestFile.getProject()) ;
        } catch (BundleException e) {
            // A failed recache is logged only when tracing is on, and the reset continues with the
            // cached model.
            if (TRACING) {
                SMFProjectPlugin.logWarning("Could not recache project", e) ; //$NON-NLS-1$
            }
        }
        
        // Make the necessary configuration changes to the bundleManifest
        if (configureImportService) {
            resetImportService(applicationProfile, bundleManifest) ;
        }
        if (configureBundleClasspath) {
            setBundleClasspath(javaProject, bundleManifest) ;
        }
        if (configureBundleActivator) {
            resetBundleActivatorInManifest(javaProject, bundleManifest) ;
        }
        if (configureDynamicImportPackage) {
            setDynamicImportPackage(applicationProfile, bundleManifest) ;
        }
                
        // Write out the Bundle Manifest
        monitor.subTask(OperationsMessages.getString("UpdateSMFProjectOperation.Saving_Bundle_Manifest_24")) ; //$NON-NLS-1$
        try {
            manifestProvider.saveBundleElement(monitor, input, bundleManifest, true) ;
        } catch (CoreException e) {
            SMFProjectPlugin.logError("Could not save Bundle Manifest", e) ; //$NON-NLS-1$
            // A failed save reaches the caller wrapped, as required by IRunnableWithProgress.
            throw new InvocationTargetException(e) ;
        }
    }
    
    private void resetImportService(ApplicationProfile applicationProfile, BundleManifest bundleManifest) {
        // Lookup the bundle model information
        VisibleBundles visibleBundles = BundleModelManager.getBundleModelManager()
                .getVisibleBundles(bundleManifest.getBundle().getResolvedProject()) ;
            
        // A set, so an import service listed by several application services is added to the
        // manifest only once.
        Set importServices = new HashSet() ;
        
        // Sort the array of available ImportSvcs
        BundleServiceId [] availableBundleServiceIds = visibleBundles.getExportedServiceIds(BundleServiceId.SERVICEID_COMPARATOR) ;
        
        for (Iterator applicationServicesIterator = applicationProfile.getUsesApplicationServices().iterator(); applicationServicesIterator.hasNext();) {
            ApplicationService applicationService = (ApplicationService) applicationServicesIterator.next() ;
            for (Iterator importServicesIterator = applicationService.getImportServices().iterator(); importServicesIterator.hasNext();) {
                String importService = (String) importServicesIterator.next();
                
                // Search bundle model services to be sure ImportService
                // actually exists
                int index = Arrays.binarySearch(availableBundleServiceIds, importService, IMPORT_SERVICE_COMPARATOR) ;
                if (index < 0) {
                    if (TRACING) {
                        SMFProjectPlugin.logWarning(
                                new StringBuffer("ImportService: ") //$NON-NLS-1$
                                    .append(importService)
                                    .append(" not found in in available bundles") //$NON-NLS-1$
                                    .toString(), null) ;
                    }
                    // Unknown import services are dropped, and a warning is written only when
                    // tracing is on.
                    continue ;
                } else {
                    importServices.add(availableBundleServiceIds[index]) ;
                }
            }
        }
        
        // Remove all ImportSvcs 
        bundleManifest.removeImportSvcs(bundleManifest.getImportSvcs()) ;
        
        // Add the new set of values
        bundleManifest.addImportSvcs((BundleServiceId[]) importServices.toArray(new BundleServiceId[0])) ;
    }

    private void setBundleClasspath(IJavaProject javaProject, BundleManifest bundleManifest) {
        
        // First we need to get rid of the current Bundle Classpath
        // The old header is removed first so that only one Bundle-ClassPath item is left.
        BundleUtils.removeManifestItem(bundleManifest, "Bundle-ClassPath") ; //$NON-NLS-1$

        // Get the raw classpath entries
        IClasspathEntry[] classpathEntries ;
        try {
            classpathEntries = javaProject.getRawClasspath() ;
        } catch (JavaModelException e) {
            SMFProjectPlugin.logError("Could not get Java Classpath", e) ; //$NON-NLS-1$
            // If the raw classpath can't be read, the header is still written as "." alone.
            classpathEntries = new IClasspathEntry[0] ;
        }
            
        StringBuffer bundleClasspath = new StringBuffer() ;
        
        // Set the classpath to "." which is the project root plus any libs
        bundleClasspath.append(".") ; //$NON-NLS-1$
        
        // Strip out any libs not associated with project
        
        for (int counter = 0 ; counter < classpathEntries.length ; counter++) {
            // Only library entries whose first path segment is this project's name are kept;
            // external jars and other projects' jars are not put on the bundle classpath.
            if ((classpathEntries[counter].getEntryKind() == IClasspathEntry.CPE_LIBRARY)
                    &&
                (classpathEntries[counter].getPath().segment(0).equals(
                        javaProject.getProject().getName())))
            {
                bundleClasspath.append(",") ; //$NON-NLS-1$
                // The project segment is removed, giving a project-relative path; for example
                // /proj/lib/a.jar becomes lib/a.jar, and the header reads ".,lib/a.jar".
                bundleClasspath.append(classpathEntries[counter].getPath().removeFirstSegments(1).makeRelative().toString()) ;
            }
        }
        
        bundleManifest.addManifestItem("Bundle-ClassPath", bundleClasspath.toString()) ; //$NON-NLS-1$
    }

    private void resetBundleActivatorInManifest(IJavaProject javaProject, BundleManifest bundleManifest) {
        IType bundleActivator = null ;
        try {
            bundleActivator = javaProject.findType("ExtensionServicesBundleActivator") ; //$NON-NLS-1$
        } catch (JavaModelException e) {
            SMFProjectPlugin.logError("Error trying to find finding BundleActivator", e) ; //$NON-NLS-1$
        }
        
        // The default activator is set only if the type is found in the project and the manifest
        // has no activator or an empty one; an activator that is already set is kept.
        if ((bundleActivator != null) && bundleActivator.exists())
        {
            // Figure out if there is already a specified bundle activator
            // If not specify the default
            if ((bundleManifest.getManifestItem("Bundle-Activator") == null //$NON-NLS-1$
                      ||
                 bundleManifest.getManifestItem("Bundle-Activator").getValue() == null  //$NON-NLS-1$
                      ||
                 bundleManifest.getManifestItem("Bundle-Activator").getValue().equals(""))) //$NON-NLS-1$ //$NON-NLS-2$
            {            
                bundleManifest.addManifestItem("Bundle-Activator", "ExtensionServicesBundleActivator") ; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    /**
     * Writes the profile's dynamic imports as a comma-separated list; an empty list still adds the
     * header with an empty value.
     */
    private void setDynamicImportPackage(ApplicationProfile applicationProfile, BundleManifest bundleManifest) {
        // Use the application profile's dynamic imports
            Iterator dynamicImportPackageIterator = applicationProfile.getDynamicImportPackage().iterator() ;
            StringBuffer dynamicImportPackageBuffer = new StringBuffer() ;
            if (dynamicImportPackageIterator.hasNext()) {
                dynamicImportPackageBuffer.append((String) dynamicImportPackageIterator.next()) ;
                while (dynamicImportPackageIterator.hasNext()) {
                    dynamicImportPackageBuffer.append(",") ; //$NON-NLS-1$
                    dynamicImportPackageBuffer.append((String) dynamicImportPackageIterator.next()) ;
                }
            }
            
            // The old header is removed first so that only one DynamicImport-Package item is left.
            BundleUtils.removeManifestItem(bundleManifest, "DynamicImport-Package") ; //$NON-NLS-1$
            
            // Add the new set of values
            bundleManifest.addManifestItem(
                    "DynamicImport-Package",  //$NON-NLS-1$
                    dynamicImportPackageBuffer.toString());
        
    }

    /**
     * Compares a String import service name with a BundleServiceId in either argument order, so
     * Arrays.binarySearch can pass the key first or second; any other pair of types throws
     * ClassCastException.
     */
    private static final Comparator IMPORT_SERVICE_COMPARATOR = new Comparator() {

            /**
             * (non-Javadoc)
             * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
             */
            public int compare(Object o1, Object o2) {
                if (o1 instanceof String) {
                    return compareTyped((String) o1, (BundleServiceId) o2) ;
                } else {
                    // With the arguments reversed the sign is flipped, so compare(id, name) always
                    // equals -compare(name, id).
                    return (-1 * compareTyped((String) o2, (BundleServiceId) o1)) ;
                }
            }
            
            /**
             * Compare an import service name with a BundleServiceId
             */
            public int compareTyped(String importService, BundleServiceId bundleServiceId) {
                // Matching ignores case, so "a.B" and "A.b" find the same service id.
                return importService.compareToIgnoreCase(bundleServiceId.getFullSvcIdName()) ;
            }
    } ;
}
