/*
 * Stand-in for the tooling's provider of bundle elements stored in workspace files; an input is
 * anything that adapts to its IFile, as FileEditorInput does. Type 0 serves BundleManifest
 * (META-INF/MANIFEST.MF), type 3 BundleDescription (.bndldesc). It touches no display, so it runs
 * in any thread.
 */
package com.ibm.ive.eccomm.bde.ui.tooling.providers;

import com.ibm.ive.eccomm.bde.CDSPlugin;
import com.ibm.ive.eccomm.bde.tooling.BundleDescription;
import com.ibm.ive.eccomm.bde.tooling.BundleManifest;
import com.ibm.ive.eccomm.bde.tooling.BundleModelManager;
import com.ibm.ive.eccomm.bde.tooling.IBundlepathEntry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FileBundleElementProvider implements IBundleElementProvider {

	private static final int MANIFEST = 0;

	private final int type;
	/** Input to element read or saved. */
	private final Map elements = Collections.synchronizedMap(new HashMap());

	/** @param type 0 for the manifest, 3 for the bundle description */
	public FileBundleElementProvider(int type) {
		this.type = type;
	}

	public void connect(Object input) throws CoreException {
		IFile file = (IFile) ((IAdaptable) input).getAdapter(IFile.class);
		try {
			if (type == MANIFEST) {
				// the manifest belongs to the bundle of the folder holding META-INF
				IBundlepathEntry entry = BundleModelManager.getBundleModelManager()
						.getBundlepathEntryForSourceFolder(file.getParent().getParent());
				elements.put(input, BundleManifest.fromStorage(entry == null ? null : entry.getResolvedBundle(), file));
			} else {
				elements.put(input, BundleDescription.fromStorage(file));
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, CDSPlugin.PLUGIN_ID, 0,
					"Could not read " + file.getFullPath(), e)); //$NON-NLS-1$
		}
	}

	public Object getBundleElement(Object input) {
		return elements.get(input);
	}

	public void saveBundleElement(IProgressMonitor monitor, Object input, Object element, boolean overwrite)
			throws CoreException {
		IFile file = (IFile) ((IAdaptable) input).getAdapter(IFile.class);
		InputStream contents;
		try {
			contents = new ByteArrayInputStream(element.toString().getBytes("UTF-8")); //$NON-NLS-1$
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
		int force = overwrite ? IResource.FORCE : IResource.NONE;
		if (file.exists())
			file.setContents(contents, force | IResource.KEEP_HISTORY, monitor);
		else
			file.create(contents, force, monitor);
		elements.put(input, element);
	}
}
