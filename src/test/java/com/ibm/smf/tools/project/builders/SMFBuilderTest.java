/*
 * Builds projects converted by Projects.bundleProject and checks the builder's side effects. One
 * test checks class path containers and that a second build leaves .classpath untouched. Another
 * checks that a project rename shows up in the generated manifest and .bndldesc. The third checks
 * that an unknown platform profile leaves one error marker. Each test makes its own project, so
 * the tests do not depend on one another.
 */
package com.ibm.smf.tools.project.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ibm.ive.eccomm.bde.CDSPlugin;
import com.ibm.smf.tools.project.InHost;
import com.ibm.smf.tools.project.Projects;
import com.ibm.smf.tools.project.core.ApplicationProfileValidator;

/** Jobs 7 and 9: a build keeps the build path and validates the application profile. */
@RunWith(InHost.class)
public class SMFBuilderTest {

	@Test
	public void buildPutsContainersAndSettles() throws Exception {
		// The project uses the foundation profile and no activator.
		IJavaProject project = Projects.bundleProject("BuildTest", Projects.applicationProfile("foundation"), false);
		project.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
		String all = Arrays.asList(project.getRawClasspath()).toString();
		assertTrue(all, all.indexOf("com.ibm.smf.tools.project.classpathcontainer") >= 0);
		assertTrue(all, all.indexOf("com.ibm.ive.j9.containers.J2ME_CONTAINER/foundation") >= 0);
		// After the build, the JRE container set up by javaProject must be gone, having given way
		// to the SMF and J2ME foundation containers.
		assertTrue(all, all.indexOf(JavaRuntime.JRE_CONTAINER) < 0);
		// If the modification stamp is unchanged after an incremental build, the builder did not
		// rewrite .classpath when nothing had changed.
		long stamp = project.getProject().getFile(".classpath").getModificationStamp();
		project.getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		assertEquals(stamp, project.getProject().getFile(".classpath").getModificationStamp());
		assertEquals("true", project.getProject().getPersistentProperty(CDSPlugin.AUTO_MANAGE_IMPORT_PACKAGES));
		assertEquals(0, project.getProject().findMarkers(ApplicationProfileValidator.APPLICATION_PROFILE_PROBLEM_MARKER,
				true, IResource.DEPTH_INFINITE).length);
	}

	@Test
	public void buildFollowsProjectRename() throws Exception {
		IProject project = Projects.bundleProject("RenameTest", Projects.applicationProfile("desktop"), false).getProject();
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IProjectDescription description = project.getDescription();
		description.setName("RenamedTest");
		project.move(description, true, null);
		// The pause and the join on the auto-build family together wait for the build triggered by
		// the move before the generated files are read.
		Thread.sleep(1000);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		IProject renamed = ResourcesPlugin.getWorkspace().getRoot().getProject("RenamedTest");
		// The folder name contains spaces and is used as a path prefix inside the renamed project.
		String folder = "Extension Services Content/";
		// The manifest's Bundle-Name and the .bndldesc path must both carry the new project name.
		assertTrue(Projects.read(renamed, folder + "META-INF/MANIFEST.MF").indexOf("Bundle-Name: RenamedTest") >= 0);
		assertTrue(Projects.read(renamed, folder + ".bndldesc").indexOf("/RenamedTest") >= 0);
	}

	@Test
	public void unknownPlatformProfileLeavesMarker() throws Exception {
		IProject project = Projects.bundleProject("MarkerTest", Projects.applicationProfile("desktop"), false).getProject();
		IFile file = project.getFile(".applicationProfile");
		// Every "profiles/desktop" reference is redirected to "profiles/none", a profile that does
		// not exist, so validation has to fail.
		String text = Projects.read(project, ".applicationProfile").replaceAll("profiles/desktop", "profiles/none");
		file.setContents(new ByteArrayInputStream(text.getBytes("UTF-8")), true, false, null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IMarker[] markers = project.findMarkers(ApplicationProfileValidator.APPLICATION_PROFILE_PROBLEM_MARKER, true,
				IResource.DEPTH_INFINITE);
		assertEquals(1, markers.length);
		// The default of -1 makes a marker without a severity attribute fail the assertion.
		assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));
	}
}
