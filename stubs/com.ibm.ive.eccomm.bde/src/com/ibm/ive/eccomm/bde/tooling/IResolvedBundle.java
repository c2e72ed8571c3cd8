/*
 * Stand-in for the tooling's resolved bundle: a bundle folder of a workspace project, holding
 * META-INF/MANIFEST.MF and the bundle description file .bndldesc.
 */
package com.ibm.ive.eccomm.bde.tooling;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;

public interface IResolvedBundle {

	/** The manifest file (an IFile), whether or not it exists. */
	IStorage getManifestStorage();

	/** The bundle description file (an IFile), whether or not it exists. */
	IStorage getBundleDescriptionStorage();

	/** The manifest as the file holds it now. */
	BundleManifest getBundleManifest() throws CoreException;

	/** The bundle description as the file holds it now. */
	BundleDescription getBundleDescription() throws CoreException;

	IProject getResolvedProject();
}
