/*
 * Before each test, a new Setup makes a bundle server on a new workspace folder named by a system
 * property, an application manager bound to that server, and the runtime client with every
 * installed bundle uninstalled. Tests start the server themselves, stock bundles into the folder
 * through the manager, and install into the client through SMFRuntime. They then compare the
 * folder's files or the client's bundle locations with the platform profile's bundles. tearDown
 * stops the server and clears the property, so the next Setup starts from its own folder.
 */
package com.ibm.smf.tools.project.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ive.eccomm.bde.client.ClientCore;
import com.ibm.ive.eccomm.bde.client.IClient;
import com.ibm.ive.eccomm.bde.client.IClientBundle;
import com.ibm.ive.eccomm.bde.server.internal.BundleServer;
import com.ibm.smf.tools.project.InHost;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.ApplicationService;
import com.ibm.smf.tools.project.core.BaseLibrary;
import com.ibm.smf.tools.project.core.Bundle;
import com.ibm.smf.tools.project.core.PlatformProfile;
import com.ibm.smf.tools.project.core.PlatformProfileReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Jobs 16 and 17: the bundle server and the runtime client, on the first platform profile that the
 * repository gives, against the stand-ins of the bundle tooling.
 */
@RunWith(InHost.class)
public class SMFServerTest {

	/** A bundle server on a new folder (not started), the runtime client emptied, the profile. */
	static class Setup {
		/**
		 * System.nanoTime gives each Setup a new folder name, so jars stocked by one test do not
		 * show up in the next.
		 */
		final File folder = ResourcesPlugin.getWorkspace().getRoot().getLocation()
				.append("server" + System.nanoTime()).toFile();
		final BundleServer server;
		final ISMFApplicationManager manager;
		final IClient client = ClientCore.getDefault().getClient();
		final SMFRuntime runtime = new SMFRuntime(client);
		/**
		 * The tests need at least one platform profile, since get(0) throws on an empty list.
		 */
		final PlatformProfile profile = (PlatformProfile) PlatformProfileReader.getPlatformProfiles().get(0);
		final NullProgressMonitor monitor = new NullProgressMonitor();

		Setup() throws Exception {
			// The folder property is set before the BundleServer is made, so that server can take
			// this test's folder.
			System.setProperty(BundleServer.FOLDER_PROPERTY, folder.getPath());
			server = new BundleServer();
			manager = SMFApplicationManagerFactory.newApplicationManager(server);
			// Every bundle left in the client is uninstalled, so the bundle counts in the install
			// tests start from zero.
			IClientBundle[] installed = client.getBundles();
			for (int i = 0; i < installed.length; i++)
				installed[i].uninstall();
		}
	}

	/** Setup keeps host types out of this class's fields, which the runner reads outside the host. */
	private Setup s;

	@Before
	public void setUp() throws Exception {
		s = new Setup();
	}

	@After
	public void tearDown() {
		// Stops the server and clears the folder property that Setup set.
		s.server.stop();
		System.clearProperty(BundleServer.FOLDER_PROPERTY);
	}

	// Job 16: the bundle server

	@Test
	public void connectWithNoServerThrowsAfterItsTimeout() throws Exception {
		long start = System.currentTimeMillis();
		try {
			// No server is running yet, so connect must wait out its 600 ms timeout and then throw
			// SMFServerException.
			s.manager.connect(600);
			fail();
		} catch (SMFServerException e) {
			assertTrue(System.currentTimeMillis() - start >= 600);
		}
		s.server.start();
		// The same call succeeds once the server has started.
		s.manager.connect(600);
	}

	@Test
	public void stockPlatformProfilePutsAllButOsgiWithTheProfileId() throws Exception {
		s.server.start();
		assertTrue(s.manager.stockPlatformProfile(s.profile, s.monitor).isOK());
		for (Iterator iter = s.profile.getAllBundles().iterator(); iter.hasNext();) {
			Bundle bundle = (Bundle) iter.next();
			// The jar's file name is the last segment of the bundle location; the file must exist
			// in the folder exactly when the bundle is not named osgi.
			String jar = bundle.getLocation().lastSegment();
			boolean osgi = "osgi".equals(bundle.getName());
			assertEquals(jar, !osgi, new File(s.folder, jar).exists());
			// Each stocked jar must have a "<jar>.platforms" file beside it whose one line is the
			// profile's URI.
			if (!osgi)
				assertEquals(Collections.singletonList(s.profile.getURI().toString()),
						Files.readAllLines(new File(s.folder, jar + ".platforms").toPath()));
		}
	}

	@Test
	public void stockBundleWithNoLocationThrows() throws Exception {
		s.server.start();
		try {
			// The classpath variable is not defined, so the bundle has no location, and
			// stockBundle must throw before any file reaches the folder.
			Bundle nowhere = new Bundle(BaseLibrary.TYPE_CLASSPATH_VARIABLE, "NO_SUCH_VARIABLE/a.jar");
			s.manager.stockBundle(nowhere, s.profile, true);
			fail();
		} catch (SMFServerException e) {
			assertEquals(0, s.folder.list().length);
		}
	}

	// Job 17: the runtime client

	@Test
	public void installApplicationProfileInstallsEachBundleOnceSkippingSystemAndOsgi() throws Exception {
		s.server.start();
		s.manager.stockPlatformProfile(s.profile, s.monitor);
		// a bundle whose name is a URL is installed from that URL
		File jar = new File(s.folder.getParentFile(), s.folder.getName() + ".jar");
		String url = jar.toURI().toString();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		// The Bundle-Name is the jar's file URL, so the client installs this bundle from that URL
		// and reports the URL as its location.
		manifest.getMainAttributes().putValue("Bundle-Name", url);
		// The jar holds only its manifest; closing the stream writes it.
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		List services = new ArrayList(s.profile.getApplicationServices());
		List given = Collections.singletonList(new Bundle(BaseLibrary.TYPE_ABSOLUTE, jar.getPath()));
		// Adds a service named "given" whose one bundle is the jar at its absolute path; the other
		// constructor arguments are null.
		services.add(new ApplicationService("given", "given", "1.0", null, given, null, null, null, null, null));
		ApplicationProfile application = new ApplicationProfile(s.profile, services);

		s.runtime.installApplicationProfile(application, s.monitor);
		// Installing the same profile a second time must not add any bundle twice.
		s.runtime.installApplicationProfile(application, s.monitor);

		// The expected locations are the jar's URL plus "smfbd:/" followed by the name of each
		// profile bundle that is not skipped; a bundle named X becomes "smfbd:/X".
		Set expected = new HashSet(Collections.singleton(url));
		for (Iterator iter = s.profile.getAllBundles().iterator(); iter.hasNext();) {
			String name = ((Bundle) iter.next()).getName();
			if (!skipped(name))
				expected.add("smfbd:/" + name);
		}
		IClientBundle[] installed = s.client.getBundles();
		Set locations = new HashSet();
		for (int i = 0; i < installed.length; i++)
			locations.add(installed[i].getLocation());
		assertEquals(expected, locations);
		// The Set would hide duplicates, so comparing its size with the array length checks that
		// no bundle was installed twice.
		assertEquals(expected.size(), installed.length);
	}

	@Test
	public void uninstallBundleRemovesIt() throws Exception {
		s.server.start();
		s.manager.stockPlatformProfile(s.profile, s.monitor);
		Bundle bundle = null;
		// The loop advances until it holds a bundle that is not skipped, and throws
		// NoSuchElementException if every bundle is skipped.
		for (Iterator iter = s.profile.getAllBundles().iterator(); bundle == null || skipped(bundle.getName());)
			bundle = (Bundle) iter.next();
		s.runtime.installBundle(bundle, s.profile);
		// The client was emptied in Setup, so this one install is its only bundle.
		assertEquals(1, s.client.getBundles().length);
		s.runtime.uninstallBundle(bundle);
		assertEquals(0, s.client.getBundles().length);
	}

	/**
	 * osgi and the SMF System Bundle are the names that installApplicationProfile leaves out, and
	 * these tests do not install them either.
	 */
	private static boolean skipped(String name) {
		return name.equals("osgi") || name.equals("SMF System Bundle");
	}
}
