package com.ibm.smf.tools.project.server;

import com.ibm.ive.eccomm.bde.server.internal.BundleServer;

/**
 * This class creates an implementation of ISMFApplicationManager. It
 * returns the implementation contained in this plugin.
 * 
 *
 */
public class SMFApplicationManagerFactory {
    /**
     * Create a new ISMFApplicationManager
     * 
     * @param managementServer
     *            The server that is managing the application on a given
     *            platform.
     * @return The instance of ISMFApplicationManager to use to interact with a
     *         platform.
     */
    public static ISMFApplicationManager newApplicationManager(
            BundleServer managementServer) {
        // Each call wraps the given server in a new SMFBundleServer; the constructor is
        // package-private, so this factory is how other packages get one.
        return new SMFBundleServer(managementServer);
    }
}
