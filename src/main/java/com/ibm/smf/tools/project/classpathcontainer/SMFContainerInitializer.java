/*
 * Builds the SMF classpath container for a Java project from the project's application profile.
 * The profile's bundles, classpath libraries and boot libraries become library entries. Any equal
 * library or resolved variable entries are removed from the project's raw classpath, and then the
 * container holding those entries is registered with JavaCore for the project. The two-argument
 * initialize supplies a null monitor, the three-argument form loads the profile, and the
 * four-argument form does the work, so a caller that already holds a profile can skip loading.
 */
package com.ibm.smf.tools.project.classpathcontainer;

import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.BaseLibrary;
import com.ibm.smf.tools.project.core.BootLibrary;
import com.ibm.smf.tools.project.core.Bundle;
import com.ibm.smf.tools.project.core.ClasspathLibrary;
import com.ibm.smf.tools.project.core.ProjectUtility;
import com.ibm.smf.tools.project.core.XMLParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * <p>
 * A classpath container initializer that produces instances of 
 * {@link SMFClasspathContainer}, which in turn identifies JARs
 * that are needed on the Java project's classpath.
 * </p>
 */
public class SMFContainerInitializer extends ClasspathContainerInitializer {

	private static final String TRACING_STRING = "com.ibm.smf.tools.project/cpcontainer";
	/**
	 * Read once when the class loads; only the value "true", in any case, turns on the extra
	 * warnings in addLibraryToEntries.
	 */
	private static final boolean TRACING = "true".equalsIgnoreCase(Platform.getDebugOption(TRACING_STRING)); //$NON-NLS-1$

	/**
	 * Creates an instance of this class.
	 */
	public SMFContainerInitializer() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jdt.core.ClasspathContainerInitializer#initialize(org.eclipse.core.runtime.IPath, org.eclipse.jdt.core.IJavaProject)
	 */
	public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
		initialize(containerPath, project, new NullProgressMonitor());
	}
		
	/**
	 * Loads the application profile of the project and sets up the classpath
	 * container from it. Does nothing if no profile could be loaded.
	 */
	public void initialize(IPath containerPath, IJavaProject javaProject, IProgressMonitor monitor) throws CoreException {	
		ApplicationProfile applicationProfile = null;
		try {	
			// Only XMLParseException is caught here; it is logged and the call ends with no
			// container set.
			applicationProfile = ProjectUtility.loadApplicationProfile(
												javaProject.getProject());
		} catch(XMLParseException ex) {
			SMFProjectPlugin
			        .logError(new StringBuffer("SMFContainerInitializer Could not load application profile for project: ")
				.append(javaProject).append(" error: ").append
				(ex.getMessage()).toString(), null);
		}
		
		// A null profile, whether returned by the loader or left by the catch above, means neither
		// the raw classpath nor the container is touched.
		if (applicationProfile == null)
			return;
	
		initialize(containerPath, javaProject, applicationProfile, monitor);
	}

	/**
	 * Sets up the SMF classpath container for an application
	 * whose contents are described by a given application profile.
	 * 
	 * @param containerPath  classpath container ID ({@link SMFClasspathContainer#CONTAINER_PATH}).
	 * @param javaProject  the Java project that the classpath container applies to.
	 * @param applicationProfile  SMF application profile that provides the description
	 *                            of the application environment.
	 * @param monitor  progress monitor to track the progress of this method's actions.
	 * @throws CoreException 
	 */
	public void initialize(
		IPath containerPath,
		IJavaProject javaProject,
		ApplicationProfile applicationProfile, IProgressMonitor monitor)
		throws CoreException {

		// Entries are gathered in order: bundles, then classpath libraries, then boot libraries;
		// within each group the order follows the profile's set iteration.
		List containerClasspathEntries = new ArrayList();

		Iterator bundlesIterator = applicationProfile.getBundles().iterator();
		while (bundlesIterator.hasNext()) {
			Bundle bundle = (Bundle) bundlesIterator.next();
			addLibraryToEntries(containerClasspathEntries, bundle);
		}
		Iterator classpathIterator = applicationProfile.getClasspathLibraries().iterator();
		while (classpathIterator.hasNext()) {
			ClasspathLibrary library = (ClasspathLibrary)classpathIterator.next();
			addLibraryToEntries(containerClasspathEntries, library);
		}

		Iterator bootpathLibraryIterator = applicationProfile.getBootpathLibraries().iterator();
		while (bootpathLibraryIterator.hasNext()) {
			BootLibrary library = (BootLibrary)bootpathLibraryIterator.next();
			addLibraryToEntries(containerClasspathEntries, library);
		}

		// now we must manipulate the standard Java classpath to eliminate duplication
		// but first get the raw classpath as an array list so we can remove
		// duplicates from it.

		List oldClasspathEntries =
			new ArrayList(Arrays.asList(javaProject.getRawClasspath()));
		// The raw classpath is copied into an ArrayList because the list from Arrays.asList is
		// fixed-size and would reject the iterator removals below.
		Iterator oldClasspathEntryIterator = oldClasspathEntries.iterator();
		IClasspathEntry oldClasspathEntry = null;
		boolean changedJavaBuildPath = false;

		while (oldClasspathEntryIterator.hasNext()) {
			oldClasspathEntry =
				(IClasspathEntry) oldClasspathEntryIterator.next();

			// only library and (resolved) variable entries are tested
			switch (oldClasspathEntry.getEntryKind()) {
				// Container, source and project entries are never removed; library entries are
				// compared as they are.
				case IClasspathEntry.CPE_CONTAINER :
				case IClasspathEntry.CPE_SOURCE :
				case IClasspathEntry.CPE_PROJECT :
					continue;
				case IClasspathEntry.CPE_VARIABLE :
					// A variable entry is compared in its resolved form, but the removal below
					// drops the original variable entry, since the iterator still points at it.
					oldClasspathEntry =
						JavaCore.getResolvedClasspathEntry(oldClasspathEntry);
					break;
			}
			// Equality follows IClasspathEntry.equals, so a raw entry matches only when it equals
			// the library entry built for the container.
			if (containerClasspathEntries.contains(oldClasspathEntry)) {
				oldClasspathEntryIterator.remove();
				changedJavaBuildPath = true;
			}
		}
        
        // The raw classpath is written back only when something was removed, keeping the existing
        // output location, and this happens before the container is set.
        if (changedJavaBuildPath) {
            javaProject.setRawClasspath((IClasspathEntry[])oldClasspathEntries.toArray
                (new IClasspathEntry[oldClasspathEntries.size()]), javaProject.getOutputLocation(),
                monitor);
        }
        
        try {
		    // Failure to register the container is logged, not rethrown, so callers see a normal
		    // return even then.
		    JavaCore.setClasspathContainer(SMFClasspathContainer.CONTAINER_PATH, new IJavaProject[] { javaProject },
			    new IClasspathContainer[] { new SMFClasspathContainer((IClasspathEntry[]) containerClasspathEntries.toArray(new IClasspathEntry[0])) }, monitor);
        }
        catch (JavaModelException jme) {
            SMFProjectPlugin.logError("Could not set up classpath container", jme);
        }
	}

	/**
	 * Helper routine that creates Java classpath library entries based on an
	 * SMF application profile's library descriptions of the application's
	 * plugins, classpath, or bootpath.
	 * Plugin-relative libraries whose location can't be resolved get a placeholder
	 * entry; unknown types cause a RuntimeException.
	 * @param classpathEntries  list of IClasspathEntry objects into which this
	 *                          method will add its results (as library entries).
	 *                          The caller of this method will cause these to become
	 *                          contained in the Java project's classpath container.
	 * @param library  an application profile library object to convert into a Java
	 *                 classpath entry.
	 * @see SMFClasspathContainer#SMFClasspathContainer(IClasspathEntry[])
	 * @see SMFClasspathContainer#CONTAINER_PATH
	 */
	private void addLibraryToEntries(List classpathEntries, BaseLibrary library) throws RuntimeException {
		
		// Example for a plugin-relative library without a location: a spec of "abc/lib/x.jar"
		// becomes the path "/UNRESOLVED_PLUGIN_REFERENCE/ABC/lib/x.jar", with its first segment
		// upper-cased. Classpath-variable and absolute libraries use the location and the spec
		// respectively.
		switch(library.getType()) {
			case BaseLibrary.TYPE_PLUGIN_RELATIVE:
				// Every entry made here has no source attachment, since both extra arguments are
				// null.
				if (library.getLocation() != null) {
					classpathEntries.add(JavaCore.newLibraryEntry(
									library.getLocation(), 
									null, 
									null));
				} else {		
					if (TRACING) SMFProjectPlugin.logWarning("Could not resolve Plugin-Relative bundle location, creating bogus placeholder classpath entry", null);
					try {
						IPath bogusBundlePath = new Path(library.getSpec());
						String placeholderPath = new StringBuffer("/UNRESOLVED_PLUGIN_REFERENCE/")
														.append(bogusBundlePath.segment(0).toUpperCase())
																.append('/')
																	.append(bogusBundlePath.removeFirstSegments(1).toString())
																		.toString();
						classpathEntries.add(JavaCore.newLibraryEntry(new Path(placeholderPath),
																					null,
																					null));
					} catch (Exception e) {
						// Any exception while building the placeholder leaves this library out of
						// the container; the warning is logged only when tracing is on.
						if (TRACING) SMFProjectPlugin.logWarning("Tried to make a bogus classpath entry, but couldn't even do that.", e);
					}
				}
				break;
			case BaseLibrary.TYPE_CLASSPATH_VARIABLE:
				classpathEntries.add(JavaCore.newLibraryEntry(
										library.getLocation(), 
										null, 
										null));
				break;
			case BaseLibrary.TYPE_ABSOLUTE:
				// An absolute library uses the spec string itself as the library path, without looking up a
				// location.
				classpathEntries.add(JavaCore.newLibraryEntry(
										new Path(library.getSpec()), 
										null, 
										null));
				break;
			default:
				// Reaching here aborts initialize, so the raw classpath and the container both
				// stay as they were.
				throw new RuntimeException("Unrecognized Bundle Type");
		}
	}
}
