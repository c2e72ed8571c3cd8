/*
 * Stand-in for the device VM tooling's class library containers, J2ME_CONTAINER and WCE_CONTAINER
 * (the class library's name is the path's second segment). Both resolve to the Java API library:
 * the libraries of the VM install that the stand-in VM install type stands on.
 */
package com.ibm.ive.j9.containers;

import com.ibm.ive.internal.j9.launcher.J9VMType;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.LibraryLocation;

public class ClassLibraryContainerInitializer extends ClasspathContainerInitializer {

	public void initialize(final IPath containerPath, IJavaProject project) throws CoreException {
		LibraryLocation[] libraries = J9VMType.javaAPI();
		final IClasspathEntry[] entries = new IClasspathEntry[libraries.length];
		for (int i = 0; i < libraries.length; i++)
			entries[i] = JavaCore.newLibraryEntry(libraries[i].getSystemLibraryPath(),
					orNull(libraries[i].getSystemLibrarySourcePath()), orNull(libraries[i].getPackageRootPath()));
		IClasspathContainer container = new IClasspathContainer() {
			public IClasspathEntry[] getClasspathEntries() {
				return entries;
			}
			public String getDescription() {
				return "Class library " + containerPath.lastSegment(); //$NON-NLS-1$
			}
			public int getKind() {
				return K_SYSTEM;
			}
			public IPath getPath() {
				return containerPath;
			}
		};
		JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project },
				new IClasspathContainer[] { container }, null);
	}

	/** An empty source path means none. */
	private static IPath orNull(IPath path) {
		return path == null || path.isEmpty() ? null : path;
	}
}
