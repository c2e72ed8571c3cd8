/*
 * Holds a fixed array of library entries and exposes it to JDT as an application-kind classpath
 * container under one constant path; the caller supplies the entries and the description text
 * comes from the message bundle.
 */
package com.ibm.smf.tools.project.classpathcontainer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;

/**
 * <p>
 * An implementation of the interface {@link IClasspathContainer} that holds
 * the library entries an SMF application needs on its classpath.
 * </p><p>
 * Instances of this class can be referenced in a Java project's <code>.classpath</code> file 
 * as follows: <code>&lt;classpathentry&nbsp;kind="con"&nbsp;path="com.ibm.smf.tools.project.classpathcontainer"/&gt;</code>.
 * </p>
 */
public class SMFClasspathContainer implements IClasspathContainer {
	
	/**
	 * The classpath container ID. This is the path of this container.
	 */
	public static final IPath CONTAINER_PATH = new Path("com.ibm.smf.tools.project.classpathcontainer");
	
	/**
	 * Stored as passed to the constructor and returned as is by getClasspathEntries, so callers
	 * share the same array.
	 */
	private IClasspathEntry [] classpathEntries;
	
	/**
	 * Creates an instance of this class.
	 * @param classpathEntries  entries in this container.
	 */
	public SMFClasspathContainer (IClasspathEntry [] classpathEntries) {
		this.classpathEntries = classpathEntries;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getClasspathEntries()
	 */
	public IClasspathEntry[] getClasspathEntries() {
		return classpathEntries;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getDescription()
	 */
	public String getDescription() {
		// Looked up on each call; a missing key yields the key between exclamation marks.
		return ClasspathContainerMessages.getString("SMFClasspathContainer.Extension_Services_Classpath_2"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getKind()
	 */
	public int getKind() {
		return K_APPLICATION;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.IClasspathContainer#getPath()
	 */
	public IPath getPath() {
		// Always the shared constant, so every instance reports the same container ID whatever its
		// entries.
		return CONTAINER_PATH;
	}

}
