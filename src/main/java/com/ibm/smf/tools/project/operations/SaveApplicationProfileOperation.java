/*
 * Writes the given application profile to the ".applicationProfile" file at the project root
 * through ProjectUtility. A CoreException from the save is passed to the caller wrapped in
 * InvocationTargetException.
 */
package com.ibm.smf.tools.project.operations;

import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.ProjectUtility;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SaveApplicationProfileOperation implements IRunnableWithProgress {

    private IProject project ;
    private ApplicationProfile applicationProfile ;
    
    /**
     * Both arguments must be non-null. The project is checked first, so when both are null the
     * message names the project.
     */
    public SaveApplicationProfileOperation(ApplicationProfile applicationProfile, IProject project) {
        if (project == null) {
            throw new RuntimeException("param project cannot be null") ; //$NON-NLS-1$
        }
        this.project = project ;
        
        if (applicationProfile == null) {
            throw new RuntimeException("param applicationProfile cannot be null") ; //$NON-NLS-1$
        }
        this.applicationProfile = applicationProfile;
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        
        // getFile only returns a handle, so the file does not need to exist before the save.
        IFile applicationProfileFile = project.getFile(".applicationProfile") ; //$NON-NLS-1$
        
        try {
            ProjectUtility.saveApplicationProfile(applicationProfile, applicationProfileFile, monitor) ;
        } catch (CoreException e) {
            // Unlike the build-path reset, which logs and returns, this passes the failure on to
            // the runnable's caller.
            throw new InvocationTargetException(e) ;
        }
    }

}
