/*
 * Stand-in for the tooling's runnable that installs a bundle on a runtime client and keeps the
 * outcome as a status.
 */
package com.ibm.ive.eccomm.bde.ui.client.actions;

import com.ibm.ive.eccomm.bde.CDSPlugin;
import com.ibm.ive.eccomm.bde.base.BundleException;
import com.ibm.ive.eccomm.bde.client.IClient;
import com.ibm.ive.eccomm.bde.ui.client.CDSClientMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class BundleInstallRunnable implements Runnable {

	private final String location;
	private final IClient client;
	private MultiStatus installStatus;

	public BundleInstallRunnable(String location, IClient client) {
		this.location = location;
		this.client = client;
	}

	public void run() {
		installStatus = new MultiStatus(CDSPlugin.PLUGIN_ID, 0,
				CDSClientMessages.getString("InstallBundleAction.Installing_bundles_2"), null); //$NON-NLS-1$
		try {
			client.installBundle(location);
		} catch (BundleException e) {
			installStatus.add(new Status(IStatus.ERROR, CDSPlugin.PLUGIN_ID, 0, e.getMessage(), e));
		}
	}

	/** The outcome of run: OK, or an error for the bundle; null before run. */
	public MultiStatus getInstallStatus() {
		return installStatus;
	}
}
