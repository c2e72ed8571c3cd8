/*
 * Stand-in for the tooling's inclusion rule: a bundle description rule that puts a workspace
 * resource (and everything under it) into the bundle.
 */
package com.ibm.ive.eccomm.bde.tooling;

import org.eclipse.core.runtime.IPath;

public class BundleInclusionRule implements IBundleDescriptionRule {

	private final IPath fullPath;

	private BundleInclusionRule(IPath fullPath) {
		this.fullPath = fullPath;
	}

	public static BundleInclusionRule createRule(IPath fullPath) {
		return new BundleInclusionRule(fullPath);
	}

	public IPath getFullPath() {
		return fullPath;
	}

	public boolean equals(Object o) {
		return o instanceof BundleInclusionRule && fullPath.equals(((BundleInclusionRule) o).fullPath);
	}

	public int hashCode() {
		return fullPath.hashCode();
	}
}
