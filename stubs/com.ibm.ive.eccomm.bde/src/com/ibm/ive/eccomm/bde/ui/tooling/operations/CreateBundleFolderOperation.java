/*
 * Stand-in for the tooling's operation that makes a folder of a workspace project a bundle
 * folder: it creates the folder, META-INF/MANIFEST.MF (Manifest-Version, Bundle-Name = the
 * project's name, Bundle-Version 1.0.0) and .bndldesc (one rule including the folder).
 */
package com.ibm.ive.eccomm.bde.ui.tooling.operations;

import com.ibm.ive.eccomm.bde.tooling.BundleDescription;
import com.ibm.ive.eccomm.bde.tooling.BundleInclusionRule;
import com.ibm.ive.eccomm.bde.tooling.BundleManifest;
import com.ibm.ive.eccomm.bde.tooling.BundleModelManager;
import com.ibm.ive.eccomm.bde.tooling.IBundleDescriptionRule;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CreateBundleFolderOperation implements IRunnableWithProgress {

	/** Classpath variable of the bundle API jar (bound by DefaultJarInitializer). */
	public static final IPath DEFAULT_JAR_PATH = new Path("BUNDLE_API_JAR"); //$NON-NLS-1$

	private final IPath folderPath;
	private final boolean replace;
	private final boolean addDefaultJar;
	private IStatus status = Status.OK_STATUS;
	private IFile newManifest;

	/**
	 * @param folderPath full workspace path of the folder, or of the project itself
	 * @param replace whether to write new files over an existing manifest and description
	 * @param addDefaultJar whether to put the DEFAULT_JAR_PATH variable on the Java build path
	 */
	public CreateBundleFolderOperation(IPath folderPath, boolean replace, boolean addDefaultJar) {
		this.folderPath = folderPath;
		this.replace = replace;
		this.addDefaultJar = addDefaultJar;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IContainer folder = folderPath.segmentCount() == 1 ? (IContainer) root.getProject(folderPath.segment(0))
				: root.getFolder(folderPath);
		try {
			if (folder instanceof IFolder && !folder.exists())
				((IFolder) folder).create(true, true, monitor);
			IFolder metaInf = folder.getFolder(new Path("META-INF")); //$NON-NLS-1$
			if (!metaInf.exists())
				metaInf.create(true, true, monitor);
			newManifest = folder.getFile(new Path(BundleModelManager.MANIFEST));
			if (replace || !newManifest.exists()) {
				BundleManifest manifest = new BundleManifest();
				manifest.addManifestItem("Manifest-Version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
				manifest.addManifestItem("Bundle-Name", folder.getProject().getName()); //$NON-NLS-1$
				manifest.addManifestItem("Bundle-Version", "1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
				write(newManifest, manifest.toString(), monitor);
			}
			IFile descriptionFile = folder.getFile(new Path(BundleModelManager.DESCRIPTION));
			if (replace || !descriptionFile.exists()) {
				BundleDescription description = new BundleDescription();
				description.add(new IBundleDescriptionRule[] { BundleInclusionRule.createRule(folder.getFullPath()) });
				write(descriptionFile, description.toString(), monitor);
			}
			if (addDefaultJar) {
				IJavaProject javaProject = JavaCore.create(folder.getProject());
				List entries = new ArrayList(Arrays.asList(javaProject.getRawClasspath()));
				IClasspathEntry jar = JavaCore.newVariableEntry(DEFAULT_JAR_PATH, DEFAULT_JAR_PATH, null);
				if (!entries.contains(jar)) {
					entries.add(jar);
					javaProject.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[0]), monitor);
				}
			}
		} catch (CoreException e) {
			status = e.getStatus();
			throw new InvocationTargetException(e);
		}
	}

	private static void write(IFile file, String text, IProgressMonitor monitor) throws CoreException {
		ByteArrayInputStream contents;
		try {
			contents = new ByteArrayInputStream(text.getBytes("UTF-8")); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
		if (file.exists())
			file.setContents(contents, IResource.FORCE | IResource.KEEP_HISTORY, monitor);
		else
			file.create(contents, IResource.FORCE, monitor);
	}

	/** OK, or the status of the failure of run. */
	public IStatus getStatus() {
		return status;
	}

	/** The manifest file of the bundle folder, once run. */
	public IFile getNewManifest() {
		return newManifest;
	}
}
