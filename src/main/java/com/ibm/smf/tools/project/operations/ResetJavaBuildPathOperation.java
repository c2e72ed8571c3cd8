/*
 * Rebuilds a Java project's raw classpath so that it keeps only source folders, project
 * references, a few JRE variables and three named JRE or J9 containers, then writes it back with
 * the project's current output location. The constructor fixes the project, and run does all the
 * work in one pass. Read or write failures are logged and run returns normally instead of
 * throwing, so callers cannot tell a failed reset from a successful one.
 */
package com.ibm.smf.tools.project.operations;

import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.JCL;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ResetJavaBuildPathOperation implements IRunnableWithProgress {

    /**
     * Fixed by the constructor; the constructor rejects null, so run can use it without checking.
     */
    private IJavaProject javaProject ;
    
    public ResetJavaBuildPathOperation(IJavaProject javaProject) {
        if (javaProject == null) {
            throw new RuntimeException("param javaProject cannot be null") ; //$NON-NLS-1$
        } 
        this.javaProject = javaProject ;
    }
    
    
    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
    {
        monitor.subTask(OperationsMessages.getString("ResetJavaBuildPathOperation.Resetting_Java_Build_Path")) ; //$NON-NLS-1$
        
        // Starts as null so that the check below can catch a read that returns no array without
        // throwing.
        IClasspathEntry[] originalBuildPath = null ;
        try {
            originalBuildPath = javaProject.getRawClasspath() ;
        } catch (JavaModelException e) {
            SMFProjectPlugin.logError("Could not read java build path", e) ; //$NON-NLS-1$
            return ;
        }
        if (originalBuildPath == null) {
            SMFProjectPlugin.logError("Could not read java build path", null) ; //$NON-NLS-1$
            return ;
        }
        
        // Sized to the original length because entries are only ever kept or dropped, never added,
        // so the new path cannot grow past it.
        List newBuildPath = new ArrayList(originalBuildPath.length) ;
        
        for (int counter = 0 ; counter < originalBuildPath.length ; counter++) {
            // Entries keep their original order. Library entries (CPE_LIBRARY) match no case and
            // there is no default, so every library entry is dropped.
            switch (originalBuildPath[counter].getEntryKind()) {
                // For project references and source folders 
                // add to new build path
                case IClasspathEntry.CPE_PROJECT :
                case IClasspathEntry.CPE_SOURCE :
                    newBuildPath.add(originalBuildPath[counter]) ;
                    break ;
                    
                // For Variables, we only want JRE_LIB, JRE_SRC, JRE_SRCROOT, and any rt.jar
                case IClasspathEntry.CPE_VARIABLE :
                    // The whole variable path is compared, so a path such as "MY_HOME/lib/rt.jar"
                    // is kept through the suffix test, while "JRE_LIB/extra" or "MY_LIB" is
                    // dropped.
                    String variable = originalBuildPath[counter].getPath().toString() ;
                    if ( variable.equals("JRE_LIB") //$NON-NLS-1$ 
                         ||
                        variable.equals("JRE_SRC")  //$NON-NLS-1$
                         ||
                        variable.equals("JRE_SRCROOT")  //$NON-NLS-1$
                         ||
                        variable.endsWith("rt.jar")) //$NON-NLS-1$
                    {
                        newBuildPath.add(originalBuildPath[counter]) ;
                    }
                    break ;
                
                // For Container, just check for the JRE and J9 classpath containers
                case IClasspathEntry.CPE_CONTAINER :
                    // Only the first segment is compared, so a container path with extra segments
                    // after a matching ID, for example a VM name, is still kept.
                    String containerSpec = originalBuildPath[counter].getPath().segment(0) ;
                    if (containerSpec.equals(JCL.ECLIPSE_JRE_CONTAINER)
                                 ||
                        containerSpec.equals("com.ibm.ive.j9.containers.WCE_CONTAINER") //$NON-NLS-1$
                                 ||
                        containerSpec.equals("com.ibm.ive.j9.containers.J2ME_CONTAINER") //$NON-NLS-1$
                        )
                    {
                        newBuildPath.add(originalBuildPath[counter]) ;
                    }
                    break ;
            }
        }
        
        try {
            // The output location is read again here and passed on unchanged. A JavaModelException
            // thrown while reading it is handled by the same catch as a failed write.
            javaProject.setRawClasspath(
                    (IClasspathEntry[]) newBuildPath.toArray(new IClasspathEntry[newBuildPath.size()]),
                    javaProject.getOutputLocation(),
                    monitor) ; 
        } catch (JavaModelException e) {
            SMFProjectPlugin.logError("Could not reset Java Build Path", e) ; //$NON-NLS-1$
        }
            
    }
}
