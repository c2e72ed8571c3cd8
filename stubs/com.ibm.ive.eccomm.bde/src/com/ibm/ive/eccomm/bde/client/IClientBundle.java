/*
 * Stand-in for a bundle installed on the device runtime that the tooling's client talks to.
 */
package com.ibm.ive.eccomm.bde.client;

import com.ibm.ive.eccomm.bde.base.BundleException;

public interface IClientBundle {

	/** The location the bundle was installed from. */
	String getLocation();

	/** Removes the bundle from the runtime; fails when it is no longer installed. */
	void uninstall() throws BundleException;
}
