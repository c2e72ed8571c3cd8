/*
 * Stand-in for the tooling's client of a device runtime: it installs and lists bundles and holds
 * the runtime's properties.
 */
package com.ibm.ive.eccomm.bde.client;

import com.ibm.ive.eccomm.bde.base.BundleException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IClient {

	/** The monitor that reports the client's progress. */
	IProgressMonitor getClientMonitor();

	/** The installed bundles. */
	IClientBundle[] getBundles();

	/**
	 * Installs the bundle jar at a location: a URL, a file path, or smfbd:/ followed by the
	 * Bundle-Name of a bundle stocked on the running BundleServer. A bundle already installed from
	 * that location is returned as it is.
	 */
	IClientBundle installBundle(String location) throws BundleException;

	void setProperty(String key, String value) throws BundleException;

	/** The property's value, or null. */
	String getProperty(String key);
}
