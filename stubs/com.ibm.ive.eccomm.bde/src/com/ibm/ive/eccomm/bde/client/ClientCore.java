/*
 * Stand-in for the tooling's client core, which gives the client of the device runtime. The
 * runtime here is a plain one in this JVM: it reads each bundle jar it installs (the jar must have
 * a manifest) and keeps the installed bundles and the properties in memory.
 */
package com.ibm.ive.eccomm.bde.client;

import com.ibm.ive.eccomm.bde.base.BundleException;
import com.ibm.ive.eccomm.bde.server.internal.BundleServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ClientCore {

	private static final String SMFBD = "smfbd:/"; //$NON-NLS-1$
	private static final ClientCore core = new ClientCore();

	private final IClient client = new Client();

	public static ClientCore getDefault() {
		return core;
	}

	public IClient getClient() {
		return client;
	}

	private static final class Client implements IClient {

		private final List bundles = new ArrayList();
		private final Properties properties = new Properties();
		private final IProgressMonitor monitor = new NullProgressMonitor();

		public IProgressMonitor getClientMonitor() {
			return monitor;
		}

		public synchronized IClientBundle[] getBundles() {
			return (IClientBundle[]) bundles.toArray(new IClientBundle[bundles.size()]);
		}

		public synchronized IClientBundle installBundle(String location) throws BundleException {
			IClientBundle[] installed = getBundles();
			for (int i = 0; i < installed.length; i++)
				if (installed[i].getLocation().equals(location))
					return installed[i];
			try {
				InputStream in = open(location);
				try {
					if (new JarInputStream(in).getManifest() == null)
						throw new BundleException("Not a bundle (no manifest): " + location); //$NON-NLS-1$
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new BundleException("Could not read bundle " + location, e); //$NON-NLS-1$
			}
			IClientBundle bundle = new ClientBundle(location, this);
			bundles.add(bundle);
			return bundle;
		}

		private static InputStream open(String location) throws IOException, BundleException {
			if (location.startsWith(SMFBD))
				return new FileInputStream(BundleServer.getStockedBundle(location.substring(SMFBD.length())));
			try {
				return new URL(location).openStream();
			} catch (MalformedURLException e) {
				return new FileInputStream(location);
			}
		}

		public synchronized void setProperty(String key, String value) throws BundleException {
			properties.setProperty(key, value);
		}

		public synchronized String getProperty(String key) {
			return properties.getProperty(key);
		}

		synchronized boolean remove(IClientBundle bundle) {
			return bundles.remove(bundle);
		}
	}

	private static final class ClientBundle implements IClientBundle {

		private final String location;
		private final Client client;

		ClientBundle(String location, Client client) {
			this.location = location;
			this.client = client;
		}

		public String getLocation() {
			return location;
		}

		public void uninstall() throws BundleException {
			if (!client.remove(this))
				throw new BundleException("Bundle is not installed: " + location); //$NON-NLS-1$
		}
	}
}
