package com.ibm.smf.tools.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/** Makes the Java projects that the tests start from, as the new Java project wizard would. */
public class Projects {

	public static IJavaProject javaProject(String name) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setRawClasspath(new IClasspathEntry[] {
				JavaCore.newSourceEntry(new Path("/" + name + "/src")),
				JavaCore.newContainerEntry(new Path(JavaRuntime.JRE_CONTAINER)) }, new Path("/" + name + "/bin"), null);
		return javaProject;
	}

	public static String read(IProject project, String path) throws Exception {
		java.io.File file = project.getFile(path).getLocation().toFile();
		byte[] bytes = new byte[(int) file.length()];
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
		in.readFully(bytes);
		in.close();
		return new String(bytes, "UTF-8");
	}

	public static void refresh(IProject project) throws CoreException {
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}
}
