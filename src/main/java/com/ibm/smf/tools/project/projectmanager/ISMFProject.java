package com.ibm.smf.tools.project.projectmanager;

import com.ibm.smf.tools.project.core.Bundle;

import org.eclipse.core.resources.IProject;

/**
 * Methods for accessing an SMF project.
 * 
 */
public interface ISMFProject {
    /**
     * Answers the project.
     */
    public IProject getProject();

    /**
     * Get a bundle representing the project.
     */
    public Bundle getBundle() throws SMFProjectException;

    /**
     * Get the services required by this project.
     */
    public String[] getRequiredServices();

}
