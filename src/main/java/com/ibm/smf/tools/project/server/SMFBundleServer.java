/*
 * Adapts a BundleServer to ISMFApplicationManager by uploading bundle files to that server and
 * tagging each uploaded bundle with a platform URI. stockPlatformProfile walks every bundle of a
 * profile, calls stockBundle for each one, and then associates the bundle URL with the profile
 * URI. Recoverable problems are collected as warnings in a MultiStatus instead of stopping the
 * loop. connect polls the server with a probe call until it answers or the timeout passes.
 */
package com.ibm.smf.tools.project.server;

import com.ibm.ive.eccomm.bde.base.BundleException;
import com.ibm.ive.eccomm.bde.server.internal.BundleServer;
import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.Bundle;
import com.ibm.smf.tools.project.core.PlatformProfile;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Implements ISMFApplicationManager for the SMFServer.
 * 
 *
 */
public class SMFBundleServer implements ISMFApplicationManager {
    /**
     * A bundle whose resolved name equals this value is skipped when a whole profile is stocked.
     */
    protected final static String OSGI_BUNDLE_NAME = "osgi";
    protected final static String XML4J_BUNDLE_NAME = "XML4JParser";
    protected final static String JCL_GWP = "jclGwp";

    private BundleServer bundleServer;

    /**
     * Creates an instance of the bundle server. This should only be created by a
     * factory that returns and ISMFApplicationManager
     * 
     * @param bundleServer
     *            The instance of the bundle server.
     */
    SMFBundleServer(BundleServer bundleServer) {
        this.bundleServer = bundleServer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.smf.tools.project.server.ISMFApplicationManager#stockPlatformProfile(com.ibm.smf.tools.project.core.PlatformProfile,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public IStatus stockPlatformProfile(PlatformProfile platformProfile, IProgressMonitor monitor)
            throws SMFServerException {
        // The MultiStatus starts as OK and only gains WARNING children below, so a caller checks
        // its severity to learn whether any bundle had trouble.
        MultiStatus status = new MultiStatus("com.ibm.smf.tools.project", IStatus.OK, ServerMessages.getString("SMFBundleServer.stockProblems"), null);
        
        Set bundles = platformProfile.getAllBundles();
        Iterator iter = bundles.iterator();
        // Kept outside the loop so the error log in the catch below can name the URL.
        String bundleUrl = null;
        while (iter.hasNext()) {
            Bundle bundle = (Bundle) iter.next();
            String bundleName;
            try {
                // A bundle whose name cannot be resolved is recorded as a warning and logged, then
                // skipped; the remaining bundles are still processed.
                bundleName = bundle.getName();
            } catch (IOException e) {
                status.add(new Status(Status.WARNING, "com.ibm.smf.tools.project", IStatus.OK, 
                        ServerMessages.getFormattedString("SMFBundleServer.unableToResolveBundleLocation", bundle.getDisplayName()), e));
                SMFProjectPlugin.logError("Unable to resolve location of bundle " + bundle.getDisplayName(), e);
                continue;
            }
            // The OSGi framework bundle is neither uploaded nor tagged with the platform.
            if (OSGI_BUNDLE_NAME.equals(bundleName))
                continue;
            // An upload failure is not fatal here. The platform association below is still
            // attempted, and this flag decides whether a failure there becomes a warning or is
            // rethrown.
            boolean gotStockBundleException = false;
            try {
                // With replace set to false, a bundle already on the server is kept.
                stockBundle(bundle, platformProfile, false);
            } catch (SMFServerException e) {
                // remembered and reported if associating the platform fails below
                gotStockBundleException = true;
            }
            try {
                bundleUrl = bundle.getURL();
                bundleServer.addPlatformToBundle(bundleUrl,
                        platformProfile.getURI().toString());
            } catch (Exception e) {
                // Ignore exception if it was of type BundleException.  This
                // ensures that the platform ID is not set, but allows server
                // install to complete.  If an exception other than BundleException
                // was thrown, and there was no exception trying to stock the 
                // bundle to CDS, the addPlatformToBundle attempt failed, so 
                // throw an exception
                if (!(e instanceof BundleException) && !gotStockBundleException) {
                    // A BundleException always becomes a warning. Any other exception becomes a
                    // warning only when the upload had already failed; otherwise it is thrown
                    // here. Throwing ends the loop, so later bundles are not stocked and the
                    // warnings gathered so far are not returned.
                    throw new SMFServerException(
                            ServerMessages.getFormattedString("SMFBundleServer.addPlatformToBundleError", bundleName),
                            null, e);
                }
                // The message names the upload error when the upload failed, and the association
                // error otherwise.
                status.add(new Status(
                        Status.WARNING,
                        "com.ibm.smf.tools.project",
                        IStatus.OK,
                        ServerMessages.getFormattedString(gotStockBundleException ? "SMFBundleServer.addBundleToAppMgrError" 
                                                                                  : "SMFBundleServer.addPlatformToBundleError",
                                                          bundleName), 
                        e));
                SMFProjectPlugin.logError("Exception associating platform " + platformProfile.getURI()
                        + " with bundle " + bundleUrl, e);
            }
        }
        // Returned even when every bundle produced a warning; only an unexpected association error
        // is thrown.
        return status;       
    }
    
    /* (non-Javadoc)
     * @see com.ibm.smf.tools.project.server.ISMFApplicationManager#stockBundle(com.ibm.smf.tools.project.core.Bundle,
     *      com.ibm.smf.tools.project.core.PlatformProfile, boolean)
     */
    public void stockBundle(Bundle bundle, PlatformProfile platformProfile, boolean replace) throws SMFServerException {       
        // With no location there is nothing to upload, so this fails before the server is
        // contacted.
        IPath location = bundle.getLocation();
        
        if (location == null) {
            throw new SMFServerException(
                ServerMessages.getFormattedString("SMFBundleServer.unableToResolveBundleLocation", bundle.getDisplayName()));
        }   
        
        try {
            // Any exception from the upload, checked or runtime, is wrapped so callers see only
            // SMFServerException.
            bundleServer.uploadBundle(location, replace);
        } catch (Exception e) {
            throw new SMFServerException(
                    ServerMessages
                            .getFormattedString(
                                    "SMFBundleServer.addBundleToAppMgrError",
                                    bundle.getDisplayName()),
                    null, e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.smf.tools.project.server.ISMFApplicationManager#connect(int)
     */
    public void connect(int timeout) throws SMFServerException {
        // Holds the latest failure, which becomes the cause if the server never answers.
        Exception failureReason = null;
        boolean isRunning = false;
        boolean timeIsUp = false;
        // The deadline is tested before each attempt, so one more attempt is still made on the
        // pass that finds time is up. Even a timeout of zero therefore tries at least once.
        long endTime = System.currentTimeMillis() + timeout;
        while (!isRunning && !timeIsUp) {
            timeIsUp = System.currentTimeMillis() > endTime;
            try {
                // Used only as a probe: the result is ignored, and any exception means the server
                // is not reachable yet.
                bundleServer.listUsers();
                isRunning = true;
            } catch (Exception e) {
                failureReason = e;
            }
            if (!isRunning && !timeIsUp) {
                try {
                  // Waits 500 ms between attempts, so a 2000 ms timeout gives roughly five or six
                  // attempts.
                  Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt ends the waiting early and becomes the reported cause.
                    failureReason = e;
                    timeIsUp = true;
                }
            }
        }
        // failureReason is non-null here, because leaving the loop without success takes a failed
        // attempt or an interrupt.
        if (!isRunning) {
            throw new SMFServerException(ServerMessages
                    .getString("SMFBundleServer.connectError"), null,
                    failureReason);
        }
    }
}
