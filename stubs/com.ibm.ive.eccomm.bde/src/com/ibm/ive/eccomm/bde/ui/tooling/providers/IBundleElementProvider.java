/*
 * Stand-in for the tooling's provider of bundle elements (a manifest or a bundle description)
 * read from and saved to inputs (editor inputs of the files).
 */
package com.ibm.ive.eccomm.bde.ui.tooling.providers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IBundleElementProvider {

	/** Reads the element of the input; getBundleElement gives it afterwards. */
	void connect(Object input) throws CoreException;

	/** The element read for the input, or null when the input was not connected. */
	Object getBundleElement(Object input);

	/**
	 * Writes the element to the input.
	 * @param overwrite whether to write even when the file is out of sync with the file system
	 */
	void saveBundleElement(IProgressMonitor monitor, Object input, Object element, boolean overwrite)
			throws CoreException;
}
