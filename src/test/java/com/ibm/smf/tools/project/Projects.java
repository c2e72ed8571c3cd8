/*
 * Builds fresh projects for the in-host tests. javaProject recreates a workspace project by name
 * with only the Java nature, a src folder and a class path of src plus the JRE container.
 * bundleProject hands such a project to ConvertJavaToSMFProjectOperation. platformProfile and
 * applicationProfile find profiles by the last segment of their ID. read takes file contents
 * straight from disk, and refresh brings files written outside the workspace back into it.
 */
package com.ibm.smf.tools.project;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.PlatformProfile;
import com.ibm.smf.tools.project.core.PlatformProfileReader;
import com.ibm.smf.tools.project.operations.ConvertJavaToSMFProjectOperation;

/**
 * Makes the projects that the tests start from: Java projects as the new Java project wizard
 * would, and bundle projects converted from them by the plug-in's own operation.
 */
public class Projects {

	public static IJavaProject javaProject(String name) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		// An existing project of that name is deleted along with its contents, so each test starts
		// from an empty project.
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The nature list is replaced rather than extended, so the project carries the Java nature
		// and nothing else.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		IJavaProject javaProject = JavaCore.create(project);
		// For name "Foo" the source entry is /Foo/src and the output folder is /Foo/bin.
		javaProject.setRawClasspath(new IClasspathEntry[] {
				JavaCore.newSourceEntry(new Path("/" + name + "/src")),
				JavaCore.newContainerEntry(new Path(JavaRuntime.JRE_CONTAINER)) }, new Path("/" + name + "/bin"), null);
		return javaProject;
	}

	/** The platform profile whose ID ends with <code>name</code>. */
	public static PlatformProfile platformProfile(String name) {
		for (Iterator i = PlatformProfileReader.getPlatformProfiles().iterator(); i.hasNext();) {
			PlatformProfile profile = (PlatformProfile) i.next();
			// The match includes the leading "/", so "desktop" matches an ID ending in "/desktop"
			// but not one ending in "/xdesktop"; when nothing matches, IllegalArgumentException is
			// thrown.
			if (profile.getURI().toString().endsWith("/" + name))
				return profile;
		}
		throw new IllegalArgumentException("no profile " + name);
	}

	/** The application profile of that platform profile that uses every one of its services. */
	public static ApplicationProfile applicationProfile(String name) {
		PlatformProfile profile = platformProfile(name);
		return new ApplicationProfile(profile, profile.getApplicationServices());
	}

	public static IJavaProject bundleProject(String name, ApplicationProfile profile, boolean activator) throws Exception {
		IJavaProject project = javaProject(name);
		// The activator flag is passed straight to the conversion, which runs synchronously on a
		// null progress monitor.
		new ConvertJavaToSMFProjectOperation(project, profile, activator, true, true, null).run(new NullProgressMonitor());
		return project;
	}

	public static String read(IProject project, String path) throws Exception {
		return read(project.getFile(path));
	}

	public static String read(IFile resource) throws Exception {
		// The file is read through its local location rather than through the workspace, so the
		// text is what is on disk even if the workspace has not been refreshed.
		java.io.File file = resource.getLocation().toFile();
		// The whole file is read in one readFully call into a buffer sized from the file length,
		// then decoded as UTF-8.
		byte[] bytes = new byte[(int) file.length()];
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
		in.readFully(bytes);
		in.close();
		return new String(bytes, "UTF-8");
	}

	public static void refresh(IProject project) throws CoreException {
		// The refresh covers every depth below the project, so files written outside the workspace
		// become visible to it.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}
}
