/*
 * Tests profile and library handling inside the host: reading the platform profiles, including a
 * broken file and a missing folder, and library XML round trips with their version fallback. It
 * also checks the JCL type per profile, the entries of the SMF classpath container, and saving and
 * loading the application profile and project settings. The first test writes into the profiles
 * bundle's own folder and renames that folder, restoring both in finally blocks so later tests
 * still see the three shipped profiles.
 */
package com.ibm.smf.tools.project.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.smf.tools.project.InHost;
import com.ibm.smf.tools.project.Projects;
import com.ibm.smf.tools.project.classpathcontainer.SMFClasspathContainer;

/** Jobs 8, 10 and 11: the platform profiles, the SMF container and the profile files. */
@RunWith(InHost.class)
public class ProfilesTest {

	@Test
	public void profilesAreTranslatedAndBrokenFileSkipped() throws Exception {
		// The profiles entry is turned into a file URL so the test can write into, and rename, the
		// real folder on disk.
		File folder = new File(FileLocator.toFileURL(Platform.getBundle("com.ibm.smf.tools.profiles").getEntry("profiles")).getPath());
		File broken = new File(folder, "broken.xml");
		FileWriter out = new FileWriter(broken);
		// This profile's ID is not a URL and its JCL name is empty; the count of 3 below shows the
		// reader skips it instead of failing.
		out.write("<PlatformProfile ID=\"urn:not-a-url\" Name=\"Broken\"><JCL Name=\"\" Type=\"ECLIPSE_JRE\"/></PlatformProfile>");
		out.close();
		try {
			List names = new ArrayList();
			for (Iterator i = PlatformProfileReader.getPlatformProfiles().iterator(); i.hasNext();) {
				PlatformProfile profile = (PlatformProfile) i.next();
				names.add(profile.getName());
				// Each profile's application services must include all of its required ones.
				assertTrue(profile.getName(), profile.getApplicationServices().containsAll(profile.getRequiredApplicationServices()));
			}
			assertEquals(3, names.size());
			assertTrue(names.toString(), names.contains("Desktop Device") && names.contains("Personal Device"));
			PlatformProfile foundation = Projects.platformProfile("foundation");
			assertEquals("Foundation Device", foundation.getName());
			assertEquals("Example Devices", foundation.getProvider());
		} finally {
			// The broken file is deleted even when an assertion fails, so other tests are not
			// affected by it.
			broken.delete();
		}
		File moved = new File(folder.getPath() + ".moved");
		// With the folder renamed away, the reader must return an empty list rather than throw;
		// the finally block puts the folder back.
		assertTrue(folder.renameTo(moved));
		try {
			assertEquals(0, PlatformProfileReader.getPlatformProfiles().size());
		} finally {
			moved.renameTo(folder);
		}
	}

	@Test
	public void librariesKeepSpecPositionAndVersion() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element element = document.createElement("Bundle");
		element.setAttribute("ReferenceType", "ABSOLUTE");
		// An element that has ReferenceType ABSOLUTE but no spec attribute must read as an
		// absolute Bundle with an empty spec.
		assertEquals(new Bundle(BaseLibrary.TYPE_ABSOLUTE, ""), new Bundle(element));
		BootLibrary boot = new BootLibrary(BaseLibrary.TYPE_ABSOLUTE, "/lib/boot.jar");
		// Converting a BootLibrary to XML and back must give an equal object.
		assertEquals(boot, new BootLibrary(boot.toXMLElement(document)));
		// The temporary jar's manifest has no Bundle-Version, so getCanonicalVersion must fall
		// back to "0.0.0".
		File jar = File.createTempFile("noversion", ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue("Bundle-Name", "NoVersion");
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		try {
			assertEquals("0.0.0", new Bundle(BaseLibrary.TYPE_ABSOLUTE, jar.getPath()).getCanonicalVersion());
		} finally {
			jar.delete();
		}
	}

	@Test
	public void eachJclKindGetsVM() {
		String[] names = { "desktop", "foundation", "personal" };
		for (int i = 0; i < names.length; i++) {
			PlatformProfile profile = Projects.platformProfile(names[i]);
			// The JCL types run 1, 2, 3 in array order, so i + 1 gives desktop 1, foundation 2 and
			// personal 3.
			assertEquals(i + 1, profile.getJCL().getType());
			assertNotNull(names[i], PlatformProfile.createVMifNeeded(profile));
		}
	}

	@Test
	public void containerGivesProfileBundles() throws Exception {
		IJavaProject project = Projects.bundleProject("ContainerTest", Projects.applicationProfile("desktop"), false);
		IClasspathEntry[] entries = JavaCore.getClasspathContainer(SMFClasspathContainer.CONTAINER_PATH, project).getClasspathEntries();
		String all = java.util.Arrays.asList(entries).toString();
		for (Iterator i = Projects.applicationProfile("desktop").getBundles().iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			// Only the part of each spec from its last "/" is searched for; for example
			// "/lib/x.jar" gives "/x.jar", found in the printed entry list.
			assertTrue(all, all.indexOf(bundle.getSpec().substring(bundle.getSpec().lastIndexOf('/'))) >= 0);
		}
		// Every container entry must point at a file that exists on disk.
		for (int i = 0; i < entries.length; i++)
			assertTrue(entries[i].getPath().toString(), entries[i].getPath().toFile().isFile());
	}

	@Test
	public void profileFilesRoundTrip() throws Exception {
		IProject project = Projects.bundleProject("RoundTripTest", Projects.applicationProfile("foundation"), false).getProject();
		ApplicationProfile profile = Projects.applicationProfile("personal");
		// The personal profile is written over the project's foundation profile, and loading it
		// back must give an equal profile.
		ProjectUtility.saveApplicationProfile(profile, project.getFile(".applicationProfile"), null);
		assertEquals(profile, ProjectUtility.loadApplicationProfile(project));
		ProjectSettings settings = new ProjectSettings(false, true);
		ProjectUtility.saveProjectSettings(settings, project, null);
		// The loaded settings must have build path management off and import package management
		// on, as they were saved.
		ProjectSettings loaded = ProjectUtility.loadProjectSettings(project);
		assertEquals(false, loaded.isManageJavaBuildPath());
		assertEquals(true, loaded.isManageImportPackage());
	}

	@Test
	public void brokenOrUnwritableProfileFilesThrow() throws Exception {
		try {
			// Truncated XML must raise XMLParseException; fail() catches the case where it does
			// not.
			ProjectUtility.loadApplicationProfile(new ByteArrayInputStream("<ApplicationProfile".getBytes()));
			fail();
		} catch (XMLParseException e) {
		}
		IProject project = Projects.bundleProject("UnwritableTest", Projects.applicationProfile("foundation"), false).getProject();
		try {
			// The folder "gone" does not exist in the project, so saving into it must throw
			// CoreException.
			ProjectUtility.saveApplicationProfile(Projects.applicationProfile("personal"), project.getFile("gone/.applicationProfile"), null);
			fail();
		} catch (CoreException e) {
		}
	}
}
