package com.ibm.smf.tools.project.server;

import com.ibm.ive.eccomm.bde.base.BundleException;
import com.ibm.ive.eccomm.bde.client.ClientCore;
import com.ibm.ive.eccomm.bde.client.IClient;
import com.ibm.ive.eccomm.bde.client.IClientBundle;
import com.ibm.ive.eccomm.bde.ui.client.CDSClientMessages;
import com.ibm.ive.eccomm.bde.ui.client.actions.BundleInstallRunnable;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.ApplicationService;
import com.ibm.smf.tools.project.core.Bundle;
import com.ibm.smf.tools.project.core.PlatformProfile;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Represents an SMF Runtime
 * 
 * Utility class that uses an IClient to install SMF Runtime Services and
 * application bundles for an SMF Platform Profile.
 * 
 * 
 */
public class SMFRuntime {
	/**
	 * Bare bundle names are prefixed with this value to form their install location.
	 */
	protected final static String SMFBD_PROTOCOL = "smfbd:/";
	protected final static String SMF_SYSTEM_BUNDLE_NAME = "SMF System Bundle";
	protected final static String OSGI_BUNDLE_NAME = "osgi";
	protected final static String KEY_PLATFORMID = "com.ibm.osg.smf.platformId";

	protected IClient client;

	public SMFRuntime(IClient client) {
		this.client = client;
	}

	/**
	 * Sets the platform ID property of the client to the URI of the profile
	 */
	public void setRuntimePlatform(PlatformProfile platformProfile)
			throws SMFServerException {
		String platformId = platformProfile.getURI().toString();
		try {
            client.setProperty(KEY_PLATFORMID, platformId);
        } catch (BundleException e) {
            throw new SMFServerException(
                    ServerMessages.getString("SMFRuntime.assignPlatformToRuntimeError"), null, e);
        }
	}

	/**
	 * A method for installing SMF Runtime Services on a PlatformProfile
	 * 
	 * @param platformProfile
	 *            The platform profile to install the SMF Runtime Services to.
	 * @param monitor
	 *            An IProgressMonitor that can be used to show the installation
	 *            process
	 * @throws SMFServerException
	 */
	public void installRequiredRuntimeServices(PlatformProfile platformProfile,
			IProgressMonitor monitor) throws SMFServerException {
		List appServices = platformProfile.getRequiredRuntimeServices();
		for (Iterator appIter = appServices.iterator(); appIter.hasNext();) {
			List bundles = ((ApplicationService) appIter.next()).getBundles();
			for (Iterator bundleIter = bundles.iterator(); bundleIter.hasNext();) {
				Bundle bundle = (Bundle) bundleIter.next();
				installBundle(bundle, platformProfile);
			}
		}
	}

	/**
	 * A method for installing application bundles on an IClient
	 * 
	 * @param appProfile
	 *            The application profile whose bundles are installed
	 * @param monitor
	 *            A progress monitor for this installation.
	 * @throws SMFServerException
	 */
	public void installApplicationProfile(ApplicationProfile appProfile, IProgressMonitor monitor)
			throws SMFServerException {
		Set bundles = appProfile.getBundles();
		for (Iterator bundleIter = bundles.iterator(); bundleIter.hasNext();) {
			Bundle bundle = (Bundle) bundleIter.next();
			installBundle(bundle, appProfile.getPlatformProfile());
		}
	}

	/**
	 * Installs an individual bundle. The bundle name is expected to be an
	 * arbitrary file/url name, such as c:\bundle.jar or
	 * file:/c:/dev/bundles/osgi.jar. If it does not contain a protocol, 
	 * then smfbd:/ is prefixed to it.
	 * 
	 * @param bundle
	 *            The bundle to install
	 * @param profile
	 *            The platform profile
	 * @throws SMFServerException
	 */
	public void installBundle(Bundle bundle, PlatformProfile profile) throws SMFServerException {
		String bundleName;
		try {
		    bundleName = bundle.getName();
		} catch (IOException e) {
            throw new SMFServerException(ServerMessages
                    .getFormattedString("SMFRuntime.bundleNameError",
                                        bundle.getDisplayName()),
                    null, e);
		}
		
		// The system (SMF System Bundle) and osgi bundles are not installed here
		if (skipBundle(bundleName))
		    return;
		
		IProgressMonitor clientMonitor = ClientCore.getDefault().getClient()
	    	.getClientMonitor();
	    // The shared client monitor is begun before the installed check, so each path below must
	    // call done() on it.
	    clientMonitor.beginTask(CDSClientMessages
				    	.getString("InstallBundleAction.Installing_bundles_2"),  //$NON-NLS-1$
				    	                              IProgressMonitor.UNKNOWN );

	    String bundleLocation = makeURLLocation(bundleName);

		// Bundles already on the client, matched by exact location string, are not installed
		// again.
		if (isAlreadyInstalled(bundleLocation)) {
			clientMonitor.done();
			return;
		}

		BundleInstallRunnable installer = new BundleInstallRunnable(
				bundleLocation, client);
		installer.run();
		// A null install status is taken as success.
		MultiStatus installStatus = installer.getInstallStatus();
		
		clientMonitor.done();
		if (installStatus != null && !installStatus.isOK())
			throw new SMFServerException(installStatus);
	}

	/**
	 * Uninstalls an individual bundle. The bundle name is expected to be an
	 * arbitrary file/url name, such as c:\bundle.jar or
	 * file:/c:/dev/bundles/osgi.jar. If it does not contain a protocol,
	 * then smfbd:/ is prefixed to it.
	 * 
	 * @param bundle
	 *            The bundle to uninstall
	 * @throws SMFServerException
	 */
	public void uninstallBundle(Bundle bundle) throws SMFServerException {
		String bundleName;
		try {
		    bundleName = bundle.getName();
		} catch (IOException e) {
            throw new SMFServerException(ServerMessages
                    .getFormattedString("SMFRuntime.bundleNameError",
                                        bundle.getDisplayName()),
                    null, e);
		}

		// The system (SMF System Bundle) and osgi bundles are never uninstalled here
		if (skipBundle(bundleName))
		    return;
		
		String bundleLocation = makeURLLocation(bundleName);
		IClientBundle clientBundle = getClientBundle(bundleLocation);
		if (clientBundle != null) {
			try {
				clientBundle.uninstall();
			} catch (BundleException e) {
				throw new SMFServerException(ServerMessages
						.getFormattedString(
								"SMFRuntime.bundleUninstallError",
								bundleName), null, e);
			}
		}
	}

	protected String makeURLLocation(String bundleName) {

		// a prefix before ':' without a '/' is taken as a protocol
		// (like file: or http:) or a drive (like C:\foo.jar), and the
		// name is used as is
		int index = bundleName.indexOf(':');
		// "file:/c:/a.jar" has prefix "file" with no '/', so it is kept as is. "dir/x:y.jar" has
		// '/' in its prefix, so it becomes "smfbd:/dir/x:y.jar". "a.jar" has no ':' and becomes
		// "smfbd:/a.jar".
		if (index >= 0) {
			String protocol = bundleName.substring(0, index);
			if (!(protocol.indexOf('/') >= 0))
				return bundleName;
		}

		// otherwise the name is made relative to the smfbd protocol
		return SMFBD_PROTOCOL + bundleName;
	}

	protected boolean isAlreadyInstalled(String location) {
		if (getClientBundle(location) != null)
			return true;
		return false;
	}

	protected IClientBundle getClientBundle(String location) {
		IClientBundle[] bundles = client.getBundles();
		for (int i = 0; i < bundles.length; i++) {
			// The match is an exact, case-sensitive string comparison against the location built
			// by makeURLLocation.
			if (bundles[i].getLocation().equals(location)) {
				return bundles[i];
			}
		}
		return null;
	}
	
	protected boolean skipBundle(String bundleName) {
	    // The names are compared exactly, so a path such as "osgi.jar" is not skipped.
	    if (SMF_SYSTEM_BUNDLE_NAME.equals(bundleName) || OSGI_BUNDLE_NAME.equals(bundleName))
	        return true;
	    return false;
	}
}
