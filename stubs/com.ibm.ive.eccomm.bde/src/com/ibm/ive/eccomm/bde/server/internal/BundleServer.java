/*
 * Stand-in for the tooling's bundle server, which stocks the bundles that device runtimes
 * install. It runs in this JVM and needs no network address: start brings it up, stop takes it
 * down, and it answers only while up. Stocked jars keep their file names in a folder named by the
 * system property com.ibm.ive.eccomm.bde.server.folder (by default "bundleserver" in this
 * plug-in's state location); the platform ids recorded for a jar are the lines of the file
 * <jar name>.platforms beside it. Runtime clients read a stocked bundle as smfbd:/<Bundle-Name>.
 */
package com.ibm.ive.eccomm.bde.server.internal;

import com.ibm.ive.eccomm.bde.CDSPlugin;
import com.ibm.ive.eccomm.bde.base.BundleException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.eclipse.core.runtime.IPath;

public class BundleServer {

	public static final String FOLDER_PROPERTY = "com.ibm.ive.eccomm.bde.server.folder"; //$NON-NLS-1$

	private static volatile BundleServer running;

	private final File folder;

	public BundleServer() {
		String setting = System.getProperty(FOLDER_PROPERTY);
		folder = setting != null ? new File(setting)
				: CDSPlugin.getDefault().getStateLocation().append("bundleserver").toFile(); //$NON-NLS-1$
	}

	/** Brings this server up; it replaces any other server of this JVM. */
	public void start() {
		folder.mkdirs();
		running = this;
	}

	public void stop() {
		if (running == this)
			running = null;
	}

	/** The users of the server: the user who runs it. */
	public String[] listUsers() throws BundleException {
		check();
		return new String[] { System.getProperty("user.name") }; //$NON-NLS-1$
	}

	/** Stocks a bundle jar; an already stocked jar of that name is replaced only when asked. */
	public synchronized void uploadBundle(IPath location, boolean replace) throws BundleException {
		check();
		File target = new File(folder, location.lastSegment());
		if (target.exists() && !replace)
			throw new BundleException("Bundle is already stocked: " + target.getName()); //$NON-NLS-1$
		try {
			Files.copy(location.toFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new BundleException("Could not stock bundle " + location, e); //$NON-NLS-1$
		}
	}

	/**
	 * Records that a stocked bundle serves a platform.
	 * @param bundleUrl /&lt;Bundle-Name&gt;?BundleVersion=&lt;major.minor.micro&gt;&amp;... (further parameters ignored)
	 */
	public synchronized void addPlatformToBundle(String bundleUrl, String platformId) throws BundleException {
		check();
		int query = bundleUrl.indexOf('?');
		String name = bundleUrl.substring(bundleUrl.startsWith("/") ? 1 : 0, query < 0 ? bundleUrl.length() : query); //$NON-NLS-1$
		String version = null;
		String[] parameters = query < 0 ? new String[0] : bundleUrl.substring(query + 1).split("&"); //$NON-NLS-1$
		for (int i = 0; i < parameters.length; i++)
			if (parameters[i].startsWith("BundleVersion=")) //$NON-NLS-1$
				version = parameters[i].substring("BundleVersion=".length()); //$NON-NLS-1$
		File record = new File(folder, find(name, version).getName() + ".platforms"); //$NON-NLS-1$
		try {
			List ids = record.exists() ? Files.readAllLines(record.toPath(), StandardCharsets.UTF_8) : Collections.EMPTY_LIST;
			if (!ids.contains(platformId))
				Files.write(record.toPath(), Collections.singletonList(platformId), StandardCharsets.UTF_8,
						new StandardOpenOption[] { StandardOpenOption.CREATE, StandardOpenOption.APPEND });
		} catch (IOException e) {
			throw new BundleException("Could not record platform of " + bundleUrl, e); //$NON-NLS-1$
		}
	}

	/** The jar stocked on the running server whose Bundle-Name is name. */
	public static File getStockedBundle(String name) throws BundleException {
		BundleServer server = running;
		if (server == null)
			throw new BundleException("No bundle server is running"); //$NON-NLS-1$
		return server.find(name, null);
	}

	private void check() throws BundleException {
		if (running != this)
			throw new BundleException("Bundle server is not running"); //$NON-NLS-1$
	}

	/**
	 * The stocked jar of that Bundle-Name and, unless null, that canonical Bundle-Version; a jar
	 * with no manifest has its headers in META-INF/SYSTEMBUNDLE.MF (the system bundle).
	 */
	private File find(String name, String version) throws BundleException {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].getName().endsWith(".jar")) //$NON-NLS-1$
				continue;
			try {
				JarFile jar = new JarFile(files[i]);
				Manifest manifest = jar.getManifest();
				ZipEntry system = manifest == null ? jar.getEntry("META-INF/SYSTEMBUNDLE.MF") : null; //$NON-NLS-1$
				if (system != null)
					manifest = new Manifest(jar.getInputStream(system));
				jar.close();
				Attributes headers = manifest == null ? new Attributes() : manifest.getMainAttributes();
				if (name.equals(headers.getValue("Bundle-Name")) //$NON-NLS-1$
						&& (version == null || version.equals(canonical(headers.getValue("Bundle-Version"))))) //$NON-NLS-1$
					return files[i];
			} catch (IOException e) {
				// not a jar
			}
		}
		throw new BundleException("No stocked bundle " + name + (version == null ? "" : " " + version)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** major.minor.micro, missing parts 0. */
	private static String canonical(String version) {
		String[] parts = (version == null ? "" : version.trim()).split("\\."); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < 3; i++)
			result.append(i > 0 ? "." : "").append(i < parts.length && parts[i].length() > 0 ? parts[i] : "0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return result.toString();
	}
}
