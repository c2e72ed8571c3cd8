/*
 * Stand-in for the tooling's view of the bundles a project can see: the bundle jars in the
 * folders that installed plug-ins offer through the extension point com.ibm.ive.eccomm.bde.bundles
 * (<bundles folder="..."/>, relative to the contributing plug-in), whatever the project's build
 * path holds, and the bundle folders of the workspace projects. It gives the services they
 * export (Export-Service header).
 */
package com.ibm.ive.eccomm.bde.tooling;

import com.ibm.ive.eccomm.bde.CDSPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class VisibleBundles {

	private static final String EXPORT_SERVICE = "Export-Service"; //$NON-NLS-1$

	private final List exported = new ArrayList();

	VisibleBundles(IResolvedBundle[] workspaceBundles) {
		IConfigurationElement[] folders = Platform.getExtensionRegistry().getConfigurationElementsFor(
				CDSPlugin.PLUGIN_ID, "bundles"); //$NON-NLS-1$
		for (int i = 0; i < folders.length; i++) {
			URL url = Platform.getBundle(folders[i].getNamespaceIdentifier()).getEntry(folders[i].getAttribute("folder")); //$NON-NLS-1$
			File[] jars;
			try {
				jars = url == null ? null : new File(FileLocator.toFileURL(url).getPath()).listFiles();
			} catch (IOException e) {
				jars = null;
			}
			for (int j = 0; jars != null && j < jars.length; j++) {
				try {
					JarFile jar = new JarFile(jars[j]);
					Manifest manifest = jar.getManifest();
					jar.close();
					if (manifest != null)
						exported.addAll(BundleServiceId.parse(manifest.getMainAttributes().getValue(EXPORT_SERVICE)));
				} catch (IOException e) {
					// not a jar: exports nothing
				}
			}
		}
		for (int i = 0; i < workspaceBundles.length; i++) {
			try {
				exported.addAll(BundleServiceId.parse(workspaceBundles[i].getBundleManifest().getManifestItemValue(EXPORT_SERVICE)));
			} catch (CoreException e) {
				// unreadable manifest: exports nothing
			}
		}
	}

	/** The exported services, sorted by the comparator. */
	public BundleServiceId[] getExportedServiceIds(Comparator comparator) {
		BundleServiceId[] ids = (BundleServiceId[]) exported.toArray(new BundleServiceId[exported.size()]);
		Arrays.sort(ids, comparator);
		return ids;
	}
}
