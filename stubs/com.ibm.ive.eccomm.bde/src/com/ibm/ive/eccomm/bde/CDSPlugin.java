/*
 * Stand-in for the plug-in class of the bundle development tooling. It keeps the shared instance
 * and names the project property that tells whether a bundle's imported packages are managed.
 */
package com.ibm.ive.eccomm.bde;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.QualifiedName;

public class CDSPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.ive.eccomm.bde"; //$NON-NLS-1$

	/**
	 * Persistent project property; "true" when the bundle's Import-Package header is managed.
	 */
	public static final QualifiedName AUTO_MANAGE_IMPORT_PACKAGES = new QualifiedName(PLUGIN_ID,
			"autoManageImportPackages"); //$NON-NLS-1$

	private static CDSPlugin plugin;

	public CDSPlugin(IPluginDescriptor descriptor) {
		super(descriptor);
		plugin = this;
	}

	public static CDSPlugin getDefault() {
		return plugin;
	}
}
