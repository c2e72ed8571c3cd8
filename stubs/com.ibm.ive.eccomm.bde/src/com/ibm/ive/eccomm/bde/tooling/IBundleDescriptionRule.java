/*
 * Stand-in for a rule of the tooling's bundle description (.bndldesc): the workspace resource a
 * rule applies to.
 */
package com.ibm.ive.eccomm.bde.tooling;

import org.eclipse.core.runtime.IPath;

public interface IBundleDescriptionRule {

	/** The full workspace path of the resource, e.g. /MyProject. */
	IPath getFullPath();
}
