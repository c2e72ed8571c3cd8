/*
 * Checks through the workspace description API that adding the nature puts its builder ahead of
 * the Java builder, and that setting the nature ids back to Java alone takes that builder out
 * again. It also checks that SMFProjectManager gives a project type only once the nature is
 * present. Each test makes its own Java project and calls SMFNature and SMFProjectManager
 * directly.
 */
package com.ibm.smf.tools.project.nature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ibm.smf.tools.project.InHost;
import com.ibm.smf.tools.project.Projects;
import com.ibm.smf.tools.project.projectmanager.SMFProject;
import com.ibm.smf.tools.project.projectmanager.SMFProjectException;
import com.ibm.smf.tools.project.projectmanager.SMFProjectManager;

/** Jobs 7 and 15: the nature, its builder and the project types, through plugin.xml. */
@RunWith(InHost.class)
public class SMFNatureTest {

	@Test
	public void natureAddsBuilderFirstAndRemovingTakesItOut() throws Exception {
		IProject project = Projects.javaProject("NatureTest").getProject();
		SMFNature.addPSPNature(project);
		assertTrue(SMFNature.hasPSPNature(project));
		ICommand[] spec = project.getDescription().getBuildSpec();
		// The SMF builder must come first in the build spec; the second of the two commands is the
		// Java project's own builder.
		assertEquals("com.ibm.smf.tools.project.SMFBuilder", spec[0].getBuilderName());
		assertEquals(2, spec.length);

		IProjectDescription description = project.getDescription();
		// Replacing the nature list, rather than calling a removal method, lets the platform
		// deconfigure the dropped nature, and that step must remove its builder.
		description.setNatureIds(new String[] { "org.eclipse.jdt.core.javanature" });
		project.setDescription(description, null);
		spec = project.getDescription().getBuildSpec();
		assertEquals(1, spec.length);
		assertEquals("org.eclipse.jdt.core.javabuilder", spec[0].getBuilderName());
		assertFalse(SMFNature.hasPSPNature(project));
	}

	@Test
	public void projectTypeFollowsNature() throws Exception {
		IProject project = Projects.javaProject("ProjectTypeTest").getProject();
		try {
			// Without the nature, getPSPProject must throw SMFProjectException; reaching fail
			// means no exception was thrown.
			SMFProjectManager.getInstance().getPSPProject(project);
			fail("a project without the nature has no project type");
		} catch (SMFProjectException expected) {
		}
		SMFNature.addPSPNature(project);
		assertTrue(SMFProjectManager.getInstance().getPSPProject(project) instanceof SMFProject);
	}
}
