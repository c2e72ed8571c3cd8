package com.ibm.smf.tools.project.server;

import com.ibm.smf.tools.project.core.Bundle;
import com.ibm.smf.tools.project.core.PlatformProfile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Specification for managing an SMF Application.
 * 
 *
 */
public interface ISMFApplicationManager {
    /**
     * Stocks the bundles contained in the corresponding PlatformProfile
     * on the application manager
     * 
     * @param platformProfile
     *            The platform profile whose bundles are to be stocked
     * 
     * @param monitor
     *            An IProgressMonitor that shows the progress of this installation
     * 
     * @returns The status of stocking of all of the bundles in this profile
     * 
     * @throws SMFServerException
     */
    public IStatus stockPlatformProfile(PlatformProfile platformProfile, IProgressMonitor monitor)
            throws SMFServerException;

    /**
     * Stocks the bundle for this platform
     * 
     * @param bundle
     *            The bundle to stock
     * @param platformProfile
     *            The platform profile the bundle is stocked for.
     * @param replace
     *            Flag indicating whether an existing bundle should be replaced.
     * 
     * @throws SMFServerException
     */
    public void stockBundle(Bundle bundle, PlatformProfile platformProfile, boolean replace)
            throws SMFServerException;

    /**
     * Connect to the management application on this platform
     * 
     * @param timeout
     *            The time in milliseconds to keep trying to connect
     * @throws SMFServerException
     */
    public void connect(int timeout) throws SMFServerException;
}
