package com.ibm.smf.tools.project.projectmanager;

import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.BaseLibrary;
import com.ibm.smf.tools.project.core.Bundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Basic implementation for all SMF Projects.  This implementation interacts
 * with an IProject. 
 * 
 */
public class SMFProject implements ISMFProject {
    protected IProject project;

    /**
     * Constructor
     * 
     * @param project The project associated with this SMF Project
     */
    public SMFProject(IProject project) {
        this.project = project;
    }
    
    /**
     * Get the work location for this project
     */
    protected IPath getWorkLocation() {
        // The working location is taken per project for this plugin's descriptor, so each plugin
        // gets its own area inside the project.
        return project.getPluginWorkingLocation(SMFProjectPlugin.getDefault().getDescriptor());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.smf.tools.project.projectmanager.ISMFProject#getProject()
     */
    public IProject getProject() {
        return project;
    }
    
    /**
     * This implementation returns a placeholder bundle with an empty location
     * 
     * @throws SMFProjectException
     */
    public Bundle getBundle() throws SMFProjectException {
        String location = "";
        // Location is an empty string, not null, so callers that test for null get a value here.
        return new Bundle(BaseLibrary.TYPE_ABSOLUTE, location);
    }

    public static boolean isProjectType(IProject project) {
        boolean ok = false;
        try {
            // A CoreException, such as a project that is closed or does not exist, is swallowed
            // and reported as false.
            ok = project.hasNature("com.ibm.smf.tools.project.SMFNature");
        } catch (CoreException e) {
        }
        return ok;
    }

    /**
     * This is a stub implementation that returns no required services
     * 
     * @return Empty String Array
     */
    public String[] getRequiredServices () {
        // A new empty array is returned on each call, never null.
        return new String[0];
    }
}
