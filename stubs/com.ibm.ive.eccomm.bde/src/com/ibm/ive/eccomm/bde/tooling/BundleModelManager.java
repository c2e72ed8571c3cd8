/*
 * Stand-in for the tooling's bundle model: finds and caches the bundles of workspace projects.
 * A bundle is a folder holding .bndldesc, with or without its META-INF/MANIFEST.MF; the folders
 * looked at are the project itself and the project's source folders. A project is scanned the first time it
 * is asked about and again on recacheProject.
 */
package com.ibm.ive.eccomm.bde.tooling;

import com.ibm.ive.eccomm.bde.CDSPlugin;
import com.ibm.ive.eccomm.bde.base.BundleException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class BundleModelManager {

	/** Bundle folder paths of the manifest and the bundle description. */
	public static final String MANIFEST = "META-INF/MANIFEST.MF"; //$NON-NLS-1$
	public static final String DESCRIPTION = ".bndldesc"; //$NON-NLS-1$

	/** getResolvedBundles kind: bundles made from workspace folders, the only kind held here. */
	private static final int SOURCE_BUNDLES = 4;

	private static final BundleModelManager manager = new BundleModelManager();

	/** IProject to WorkspaceBundle[]. */
	private final Map cache = Collections.synchronizedMap(new HashMap());

	public static BundleModelManager getBundleModelManager() {
		return manager;
	}

	/** Scans the project again for its bundle folders. */
	public static void recacheProject(IProject project) throws BundleException {
		if (!project.isAccessible())
			throw new BundleException("Project is not open: " + project.getName()); //$NON-NLS-1$
		manager.scan(project);
	}

	/** The bundles of all open workspace projects when kind holds 4, else none. */
	public IResolvedBundle[] getResolvedBundles(int kind) {
		List bundles = new ArrayList();
		if ((kind & SOURCE_BUNDLES) != 0) {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (int i = 0; i < projects.length; i++)
				bundles.addAll(Arrays.asList(bundles(projects[i])));
		}
		return (IResolvedBundle[]) bundles.toArray(new IResolvedBundle[bundles.size()]);
	}

	/** Whether the project holds a bundle folder. */
	public boolean isBundlepathContainer(IProject project) {
		return bundles(project).length > 0;
	}

	/** The cached bundle of that folder, or null. */
	public IBundlepathEntry getBundlepathEntryForSourceFolder(IContainer folder) {
		WorkspaceBundle[] bundles = bundles(folder.getProject());
		for (int i = 0; i < bundles.length; i++)
			if (bundles[i].folder.equals(folder))
				return bundles[i];
		return null;
	}

	/** What the bundles of that project can see: the same for every project. */
	public VisibleBundles getVisibleBundles(IProject project) {
		return new VisibleBundles(getResolvedBundles(SOURCE_BUNDLES));
	}

	/** The cached bundles; the project is scanned when it is not cached or a bundle is gone. */
	private WorkspaceBundle[] bundles(IProject project) {
		WorkspaceBundle[] bundles = (WorkspaceBundle[]) cache.get(project);
		for (int i = 0; bundles != null && i < bundles.length; i++)
			if (!((IFile) bundles[i].getBundleDescriptionStorage()).exists())
				bundles = null;
		return bundles != null ? bundles : scan(project);
	}

	private WorkspaceBundle[] scan(IProject project) {
		if (!project.isAccessible()) {
			cache.remove(project);
			return new WorkspaceBundle[0];
		}
		List found = new ArrayList();
		List folders = new ArrayList();
		folders.add(project);
		try {
			IClasspathEntry[] entries = JavaCore.create(project).getRawClasspath();
			for (int i = 0; i < entries.length; i++) {
				IPath path = entries[i].getPath();
				if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE && path.segmentCount() > 1
						&& path.segment(0).equals(project.getName()))
					folders.add(project.getFolder(path.removeFirstSegments(1)));
			}
		} catch (JavaModelException e) {
			// not a Java project: only the project itself can be a bundle folder
		}
		for (int i = 0; i < folders.size(); i++) {
			IContainer folder = (IContainer) folders.get(i);
			if (folder.getFile(new Path(DESCRIPTION)).exists())
				found.add(new WorkspaceBundle(folder));
		}
		WorkspaceBundle[] bundles = (WorkspaceBundle[]) found.toArray(new WorkspaceBundle[found.size()]);
		cache.put(project, bundles);
		return bundles;
	}

	/** A bundle folder of a workspace project. */
	private static final class WorkspaceBundle implements IResolvedBundle, IBundlepathEntry {

		final IContainer folder;

		WorkspaceBundle(IContainer folder) {
			this.folder = folder;
		}

		public IResolvedBundle getResolvedBundle() {
			return this;
		}

		public IStorage getManifestStorage() {
			return folder.getFile(new Path(MANIFEST));
		}

		public IStorage getBundleDescriptionStorage() {
			return folder.getFile(new Path(DESCRIPTION));
		}

		public BundleManifest getBundleManifest() throws CoreException {
			try {
				return BundleManifest.fromStorage(this, getManifestStorage());
			} catch (IOException e) {
				throw failure(getManifestStorage(), e);
			}
		}

		public BundleDescription getBundleDescription() throws CoreException {
			try {
				return BundleDescription.fromStorage(getBundleDescriptionStorage());
			} catch (IOException e) {
				throw failure(getBundleDescriptionStorage(), e);
			}
		}

		public IProject getResolvedProject() {
			return folder.getProject();
		}

		private static CoreException failure(IStorage file, IOException e) {
			return new CoreException(new Status(IStatus.ERROR, CDSPlugin.PLUGIN_ID, 0,
					"Could not read " + ((IFile) file).getFullPath(), e)); //$NON-NLS-1$
		}

		public String toString() {
			return folder.getFullPath().toString();
		}
	}
}
