/*
 * Makes bundle projects with Projects.bundleProject, whose last argument is false when no default
 * activator is to be made and true when the tests then use one. Each operation runs with a
 * NullProgressMonitor, and the test then reads the files in the folder that
 * ProjectUtility.getPSPFolder returns. Operations are run twice, or after a user edit, to show
 * that they do not duplicate manifest headers and that they restore the template text.
 */
package com.ibm.smf.tools.project.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ibm.smf.tools.project.InHost;
import com.ibm.smf.tools.project.Projects;
import com.ibm.smf.tools.project.bundleactivator.BundleActivatorManager;
import com.ibm.smf.tools.project.bundleactivator.BundleActivatorTemplateFactory;
import com.ibm.smf.tools.project.core.ProjectUtility;
import com.ibm.smf.tools.project.nature.SMFNature;

/** Jobs 3, 12, 13 and 14: the operations that make and keep a bundle project. */
@RunWith(InHost.class)
public class OperationsTest {

	@Test
	public void convertMakesBundleFolder() throws Exception {
		// False here means no activator file is made, which the last assertion checks.
		IJavaProject project = Projects.bundleProject("ConvertTest", Projects.applicationProfile("desktop"), false);
		assertTrue(SMFNature.hasPSPNature(project.getProject()));
		IContainer folder = ProjectUtility.getPSPFolder(project);
		assertTrue(Projects.read(folder.getFile(new Path("META-INF/MANIFEST.MF")))
				.indexOf("Bundle-Name: ConvertTest") >= 0);
		// The .bndldesc file in the bundle folder must name the project's workspace path,
		// "/ConvertTest".
		assertTrue(Projects.read(folder.getFile(new Path(".bndldesc"))).indexOf("/ConvertTest") >= 0);
		// The profile stored with the project must read back equal to the one it was made with.
		assertEquals(Projects.applicationProfile("desktop"), ProjectUtility.loadApplicationProfile(project.getProject()));
		assertFalse(folder.getFile(new Path("ExtensionServicesBundleActivator.java")).exists());
	}

	@Test
	public void resetManifestWritesProfileOnce() throws Exception {
		IJavaProject project = Projects.bundleProject("ManifestTest", Projects.applicationProfile("desktop"), true);
		new ResetBundleManifestOperation(project.getProject()).run(new NullProgressMonitor());
		// The second run must not add headers again, so each header counted below appears once.
		new ResetBundleManifestOperation(project.getProject()).run(new NullProgressMonitor());
		// The replaceAll joins manifest continuation lines (a line break followed by one space),
		// so a split value such as "org.osgi.se\r\n rvice.log" reads as "org.osgi.service.log"
		// before the searches.
		String manifest = Projects.read(ProjectUtility.getPSPFolder(project).getFile(
				new Path("META-INF/MANIFEST.MF"))).replaceAll("\r?\n ", "");
		assertTrue(manifest, manifest.indexOf("org.osgi.service.http.HttpService") >= 0);
		assertTrue(manifest, manifest.indexOf("org.osgi.service.log.LogService") >= 0);
		assertEquals(manifest, manifest.indexOf("DynamicImport-Package"), manifest.lastIndexOf("DynamicImport-Package"));
		assertTrue(manifest, manifest.indexOf("javax.servlet.*") >= 0);
		assertEquals(manifest, manifest.indexOf("Bundle-Activator"), manifest.lastIndexOf("Bundle-Activator"));
	}

	@Test
	public void activatorKeepsItsCodeUnlessReset() throws Exception {
		IJavaProject project = Projects.bundleProject("ActivatorTest", Projects.applicationProfile("desktop"), true);
		IFile activator = ProjectUtility.getPSPFolder(project).getFile(
				new Path("ExtensionServicesBundleActivator.java"));
		String code = Projects.read(activator);
		assertTrue(code, code.indexOf("class ExtensionServicesBundleActivator") >= 0);
		// The regex matches the start-hook method header and its opening brace, and "$0" puts that
		// match back, so the println becomes the first statement of the method body.
		String edited = code.replaceFirst("extensionServicesStartHook\\(BundleContext context\\)\\s*\\{",
				"$0 System.out.println(\"kept\");");
		// Writes the edited source with force true and no local history.
		activator.setContents(new java.io.ByteArrayInputStream(edited.getBytes("UTF-8")), true, false, null);
		BundleActivatorManager manager = BundleActivatorManager.getDefault();
		// With false, the manager returns the file as it now stands, so the edit must still be
		// there.
		String kept = manager.getBundleActivator(project, false).getContents();
		assertTrue(kept, kept.indexOf("System.out.println(\"kept\")") >= 0);
		// The create operation writes the template again, so the file must equal the code read
		// before the edit.
		new CreateDefaultBundleActivatorOperation(project).run(new NullProgressMonitor());
		assertEquals(code, Projects.read(activator));
		String manifest = Projects.read(ProjectUtility.getPSPFolder(project).getFile(new Path("META-INF/MANIFEST.MF")));
		// Re-creating the activator must leave one Bundle-Activator header in the manifest, not a
		// second.
		assertEquals(manifest, manifest.indexOf("Bundle-Activator"), manifest.lastIndexOf("Bundle-Activator"));
	}

	@Test
	public void activatorTemplateFallsBackToNatures() throws Exception {
		IJavaProject project = Projects.bundleProject("TemplateTest", Projects.applicationProfile("desktop"), false);
		// The persistent property names a template class that does not exist, so the operation
		// must fall back to the project's natures and still write the activator.
		project.getProject().setPersistentProperty(
				new QualifiedName("com.ibm.smf.tools.project", "BundleActivatorTemplateClass"), "no.such.Template");
		new CreateDefaultBundleActivatorOperation(project).run(new NullProgressMonitor());
		assertTrue(ProjectUtility.getPSPFolder(project).getFile(new Path("ExtensionServicesBundleActivator.java")).exists());
		// Once the project is closed its natures and properties can't be read, and getTemplate
		// must return null.
		project.getProject().close(null);
		assertNull(BundleActivatorTemplateFactory.getTemplate(project));
	}

	@Test
	public void resetBuildPathKeepsOnlySourcesAndJCL() throws Exception {
		IJavaProject project = Projects.bundleProject("BuildPathTest", Projects.applicationProfile("desktop"), false);
		List entries = new ArrayList(Arrays.asList(project.getRawClasspath()));
		// Adds a library entry for the running JRE's home folder, which the reset must drop.
		entries.add(JavaCore.newLibraryEntry(new Path(System.getProperty("java.home")), null, null));
		project.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[0]), null);
		new ResetJavaBuildPathOperation(project).run(new NullProgressMonitor());
		String all = Arrays.asList(project.getRawClasspath()).toString();
		// Three entries must remain, among them the JRE container and the Extension Services
		// Content source folder; the list's text serves as the failure message.
		assertEquals(all, 3, project.getRawClasspath().length);
		assertTrue(all, all.indexOf(JavaRuntime.JRE_CONTAINER) >= 0);
		assertTrue(all, all.indexOf("Extension Services Content") >= 0);
	}
}
