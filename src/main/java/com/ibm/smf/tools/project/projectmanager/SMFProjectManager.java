package com.ibm.smf.tools.project.projectmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Platform;

/**
 * Manages SMF Projects.  
 * 
 * 
 */
public class SMFProjectManager {
    private static SMFProjectManager pspProjectManager;

    private Map pspProjects;
    private CollectionMap projectConstructors;

    private SMFProjectManager() {
        this.pspProjects = new HashMap();
        this.projectConstructors = new CollectionMap();
        initProjectTypes();
    }

    /**
     * Get an instance of the manager
     * 
     * @return The instance of this SMFProjectManager
     */
    public static SMFProjectManager getInstance() {
        // Lazy creation without synchronization; two threads arriving together can each build a
        // manager, and only the one assigned last is kept.
        if (pspProjectManager == null)
            pspProjectManager = new SMFProjectManager();
        return pspProjectManager;
    }

    /**
     * Get the PSP Project for an IProject
     * 
     * @param project
     *            The project whose PSPProject is to be returned
     * 
     * @return The PSPProject Object that can be used to interact with the
     *         PSPProject
     */
    public ISMFProject getPSPProject(IProject project) throws SMFProjectException {
        // A newly built project is not stored in the map; unless a caller passes it to
        // putPSPProject, every call builds a new instance.
        ISMFProject pspProj = (ISMFProject) pspProjects.get(project);
        if (pspProj == null)
            pspProj = newPSPProject(project);

        return pspProj;
    }

    /**
     * Put a PSPProject value into the map.
     * 
     * @param pspProject
     *            The project to put into the map.
     */
    public void putPSPProject(ISMFProject pspProject) {
        // Entries are keyed by the IProject, so putting a second wrapper for the same project
        // replaces the first.
        pspProjects.put(pspProject.getProject(), pspProject);
    }

    /**
     * Remove a PSPProject entry from the map
     * 
     * @param project
     *            The project corresponding to the entry to remove
     */
    public void removePSPProject(IProject project) {
        pspProjects.remove(project);
    }

    /**
     * Initialize the project types into the CollectionMap.  PSP Projects provide
     * an extension point mapping the natures of a project to a class name that
     * represents the project.  This is read in and put into a CollectionMap.
     */
    private void initProjectTypes() {
        // The extension registry is read only once, when the singleton is built, so project types
        // contributed after that are not seen.
        IExtension[] extensions = Platform.getPluginRegistry().getExtensionPoint(
                "com.ibm.smf.tools.project.ProjectType").getExtensions();
        for (int extInx = 0; extInx < extensions.length; extInx++) {
            IPluginDescriptor pluginDescriptor = extensions[extInx].getDeclaringPluginDescriptor();
            IConfigurationElement[] projectElems = extensions[extInx].getConfigurationElements();
            for (int projInx = 0; projInx < projectElems.length; projInx++) {
                IConfigurationElement projectTypeElement = projectElems[projInx];
                if (projectTypeElement.getName().equals("ProjectType")) {
                    String className = projectTypeElement.getAttributeAsIs("class");
                    // Nature ids are kept in declaration order in a list, and that list becomes
                    // the CollectionMap key. Two declarations with the same natures in the same
                    // order equal each other, so the one read later replaces the earlier.
                    Collection natureCollection = new ArrayList();
                    IConfigurationElement[] natures = projectTypeElement.getChildren("nature");
                    for (int natureInx = 0; natureInx < natures.length; natureInx++) {
                        String natureName = natures[natureInx].getAttributeAsIs("name");
                        natureCollection.add(natureName);
                    }
                    // The declaring plugin's descriptor is kept so the class can later be loaded
                    // through that plugin's class loader.
                    projectConstructors.put(natureCollection, new PSPProjectConstructor(className,
                            pluginDescriptor));
                }
            }
        }
    }

    /**
     * Create a new PSP Project matching the natures of the given project
     * @param project
     * @return The new ISMFProject
     */
    private ISMFProject newPSPProject(IProject project) throws SMFProjectException {
        Collection natures;
        try {
            natures = Arrays.asList(project.getDescription().getNatureIds());
        } catch (CoreException e) {
            throw new SMFProjectException(ProjectMessages.getString("SMFProjectManager.invalidNatures"), null, e);
        }

        // The most specific project type is chosen. For a project with natures {A,B,C}, a type
        // declared for {A,B} wins over one declared for {A}.
        PSPProjectConstructor constructor = (PSPProjectConstructor) projectConstructors
                .getLargestMatchingSubset(natures);
        // No declared type has all of its natures on the project.
        if (constructor == null)
            throw new SMFProjectException(ProjectMessages.getString("SMFProjectManager.invalidNatures"));
        return constructor.newPSPProject(project);
    }

    /**
     * A class representing an ISMFProject implementation.
     * 
     * @see com.ibm.smf.tools.project.projectmanager.ISMFProject
     *
     */
    private class PSPProjectConstructor {
        private String className;
        private IPluginDescriptor pluginDescriptor;

        /**
         * Create a PSPProjectConstructor
         * 
         * @param className
         *            The name of the class that implements ISMFProject
         * 
         * @param pluginDescriptor
         *            The plugin to use to load this class.
         * 
         * @see com.ibm.smf.tools.project.projectmanager.ISMFProject
         */
        PSPProjectConstructor(String className, IPluginDescriptor pluginDescriptor) {
            this.className = className;
            this.pluginDescriptor = pluginDescriptor;
        }

        /**
         * Create a new instance of the ISMFProject implementation.
         * 
         * @param project
         *            The IProject to construct the ISMFProject on.
         * @return An instance of ISMFProject
         */
        ISMFProject newPSPProject(IProject project) throws SMFProjectException {
            try {
                // The implementation class must have a public constructor that takes exactly one
                // IProject.
                Class pspProjClass = pluginDescriptor.getPluginClassLoader().loadClass(className);
                return (ISMFProject) pspProjClass.getConstructor(new Class[] { IProject.class})
                        .newInstance(new Object[] { project});
            } catch (Exception e) {
                throw new SMFProjectException(ProjectMessages.getString("SMFProjectManager.ESWEProjectConstructorError"), null, e);
            }

        }
    }
}
