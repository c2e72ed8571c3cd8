/*
 * Stand-in for the tooling's bundle manifest model: the headers of META-INF/MANIFEST.MF of a
 * bundle folder or a bundle jar. Adding a header appends it, as a further line of the file, even
 * when one of that name is already there; the Import-Service header is set in place. Header names
 * match ignoring case. toString gives the file text:
 * lines of at most 72 UTF-8 bytes, longer ones continued on lines starting with a space, CR LF
 * line ends; sections after the main one (per-entry sections) are kept as read.
 */
package com.ibm.ive.eccomm.bde.tooling;

import com.ibm.ive.eccomm.bde.ui.client.editors.KeyValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;

public class BundleManifest {

	private static final String NL = "\r\n"; //$NON-NLS-1$
	private static final String IMPORT_SERVICE = "Import-Service"; //$NON-NLS-1$

	/** KeyValue items of the main section, in file order. */
	private final List items = new ArrayList();
	/** The sections after the main one, as read, without the blank line before them. */
	private String sections = ""; //$NON-NLS-1$
	private IResolvedBundle bundle;

	/** An empty manifest, belonging to no bundle. */
	public BundleManifest() {
	}

	/**
	 * Reads a manifest.
	 * @param bundle the workspace bundle the manifest belongs to, or null (e.g. for a jar)
	 * @param storage the manifest file or jar entry; a manifest file that does not exist reads as empty
	 */
	public static BundleManifest fromStorage(IResolvedBundle bundle, IStorage storage) throws IOException {
		BundleManifest manifest = new BundleManifest();
		manifest.bundle = bundle;
		boolean missing = storage instanceof IFile && !((IFile) storage).exists();
		String[] lines = (missing ? "" : new String(read(storage), "UTF-8")).split("\r\n|\r|\n", -1); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuffer item = null;
		for (int i = 0; i < lines.length; i++) {
			if (item != null && lines[i].startsWith(" ")) { //$NON-NLS-1$
				item.append(lines[i].substring(1));
				continue;
			}
			if (item != null)
				manifest.add(item.toString());
			item = null;
			if (lines[i].length() == 0) {
				StringBuffer rest = new StringBuffer();
				for (int j = i + 1; j < lines.length; j++)
					rest.append(lines[j]).append(NL);
				manifest.sections = rest.toString().trim();
				break;
			}
			item = new StringBuffer(lines[i]);
		}
		if (item != null)
			manifest.add(item.toString());
		return manifest;
	}

	/** Adds one "Name: value" line; a line without a colon is dropped. */
	private void add(String line) {
		int colon = line.indexOf(':');
		if (colon > 0)
			addManifestItem(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
	}

	/** The whole contents of a storage; the stream is closed. */
	static byte[] read(IStorage storage) throws IOException {
		InputStream in;
		try {
			in = storage.getContents();
		} catch (CoreException e) {
			throw new IOException(e.getMessage(), e);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The workspace bundle this manifest belongs to, or null. */
	public IResolvedBundle getBundle() {
		return bundle;
	}

	/** The header of that name, or null. */
	public IKeyValue getManifestItem(String key) {
		for (Iterator i = items.iterator(); i.hasNext();) {
			IKeyValue item = (IKeyValue) i.next();
			if (item.getKey().equalsIgnoreCase(key))
				return item;
		}
		return null;
	}

	/** The value of the header of that name, or null. */
	public String getManifestItemValue(String key) {
		IKeyValue item = getManifestItem(key);
		return item == null ? null : item.getValue();
	}

	/** Appends a header. */
	public void addManifestItem(String key, String value) {
		items.add(new KeyValue(key, value));
	}

	/** Removes the headers that match one of the given items by name and value. */
	public void removeManifestItems(IKeyValue[] remove) {
		for (int r = 0; r < remove.length; r++) {
			for (Iterator i = items.iterator(); i.hasNext();) {
				IKeyValue item = (IKeyValue) i.next();
				if (item.getKey().equalsIgnoreCase(remove[r].getKey())
						&& item.getValue().equals(remove[r].getValue()))
					i.remove();
			}
		}
	}

	/** The services of the Import-Service header. */
	public BundleServiceId[] getImportSvcs() {
		return (BundleServiceId[]) BundleServiceId.parse(getManifestItemValue(IMPORT_SERVICE))
				.toArray(new BundleServiceId[0]);
	}

	/** Adds services to the Import-Service header; ones already there are not repeated. */
	public void addImportSvcs(BundleServiceId[] ids) {
		List services = BundleServiceId.parse(getManifestItemValue(IMPORT_SERVICE));
		for (int i = 0; i < ids.length; i++)
			if (!services.contains(ids[i]))
				services.add(ids[i]);
		setImportSvcs(services);
	}

	/** Removes services from the Import-Service header; the header goes when none is left. */
	public void removeImportSvcs(BundleServiceId[] ids) {
		List services = BundleServiceId.parse(getManifestItemValue(IMPORT_SERVICE));
		for (int i = 0; i < ids.length; i++)
			services.remove(ids[i]);
		setImportSvcs(services);
	}

	private void setImportSvcs(List services) {
		StringBuffer value = new StringBuffer();
		for (Iterator i = services.iterator(); i.hasNext();)
			value.append(value.length() > 0 ? "," : "").append(i.next()); //$NON-NLS-1$ //$NON-NLS-2$
		IKeyValue old = getManifestItem(IMPORT_SERVICE);
		if (services.isEmpty()) {
			if (old != null)
				items.remove(old);
		} else if (old == null) {
			addManifestItem(IMPORT_SERVICE, value.toString());
		} else {
			items.set(items.indexOf(old), new KeyValue(old.getKey(), value.toString()));
		}
	}

	/** The manifest file text. */
	public String toString() {
		StringBuffer out = new StringBuffer();
		for (Iterator i = items.iterator(); i.hasNext();) {
			IKeyValue item = (IKeyValue) i.next();
			String line = item.getKey() + ": " + item.getValue(); //$NON-NLS-1$
			int bytes = 0;
			for (int c = 0; c < line.length();) {
				int cp = line.codePointAt(c);
				int size = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
				if (bytes + size > 72) {
					out.append(NL).append(' ');
					bytes = 1;
				}
				out.append(Character.toChars(cp));
				bytes += size;
				c += Character.charCount(cp);
			}
			out.append(NL);
		}
		if (sections.length() > 0)
			out.append(NL).append(sections).append(NL);
		return out.toString();
	}
}
