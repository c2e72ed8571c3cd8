/*
 * Stand-in for the tooling's bundle description, the .bndldesc file of a bundle folder, which
 * says what goes into the bundle. The file is UTF-8 text, one rule a line:
 *   include <full workspace path>
 * Other lines (blank ones, # comments) are ignored. toString gives the file text.
 */
package com.ibm.ive.eccomm.bde.tooling;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.Path;

public class BundleDescription {

	private static final String INCLUDE = "include "; //$NON-NLS-1$

	private final List inclusions = new ArrayList();

	/** A description with no rules. */
	public BundleDescription() {
	}

	/** Reads a description file; only getContents of the storage is called. */
	public static BundleDescription fromStorage(IStorage storage) throws IOException {
		BundleDescription description = new BundleDescription();
		String[] lines = new String(BundleManifest.read(storage), "UTF-8").split("\r\n|\r|\n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith(INCLUDE))
				description.inclusions.add(BundleInclusionRule.createRule(
						new Path(lines[i].substring(INCLUDE.length()).trim())));
		}
		return description;
	}

	/** The inclusion rules, in file order. */
	public IBundleDescriptionRule[] getInclusions() {
		return (IBundleDescriptionRule[]) inclusions.toArray(new IBundleDescriptionRule[inclusions.size()]);
	}

	/** Adds rules at the end; a rule already there is not repeated. */
	public void add(IBundleDescriptionRule[] rules) {
		for (int i = 0; i < rules.length; i++)
			if (!inclusions.contains(rules[i]))
				inclusions.add(rules[i]);
	}

	public void remove(IBundleDescriptionRule[] rules) {
		for (int i = 0; i < rules.length; i++)
			inclusions.remove(rules[i]);
	}

	/** The file text. */
	public String toString() {
		StringBuffer out = new StringBuffer();
		for (Iterator i = inclusions.iterator(); i.hasNext();)
			out.append(INCLUDE).append(((IBundleDescriptionRule) i.next()).getFullPath()).append('\n');
		return out.toString();
	}
}
