/*
 * Stand-in for the tooling's view of the bundles a project can see: the bundle jars on the
 * project's resolved Java build path (where a profile's bundles are put) and the bundle folders
 * of the workspace projects. It gives the services they export (Export-Service header).
 */
package com.ibm.ive.eccomm.bde.tooling;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class VisibleBundles {

	private static final String EXPORT_SERVICE = "Export-Service"; //$NON-NLS-1$

	private final List exported = new ArrayList();

	VisibleBundles(IProject project, IResolvedBundle[] workspaceBundles) {
		try {
			IClasspathEntry[] entries = JavaCore.create(project).getResolvedClasspath(true);
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].getEntryKind() != IClasspathEntry.CPE_LIBRARY)
					continue;
				IResource member = project.getWorkspace().getRoot().findMember(entries[i].getPath());
				File file = member != null && member.getLocation() != null ? member.getLocation().toFile()
						: entries[i].getPath().toFile();
				if (!file.isFile())
					continue;
				try {
					JarFile jar = new JarFile(file);
					Manifest manifest = jar.getManifest();
					jar.close();
					if (manifest != null)
						exported.addAll(BundleServiceId.parse(manifest.getMainAttributes().getValue(EXPORT_SERVICE)));
				} catch (IOException e) {
					// not a jar: exports nothing
				}
			}
		} catch (JavaModelException e) {
			// no Java build path: only the workspace bundles are seen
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
