/*
 * Holds a major.minor.micro version parsed from a dotted string, with missing or non-numeric parts
 * treated as 0. compareTo orders versions component by component. Example: "1.2" becomes 1.2.0,
 * and "1.x.3" becomes 1.0.3.
 */
package com.ibm.smf.tools.project.core;

import java.util.StringTokenizer;

/**
 * A mini representation of a major.minor.micro version.
 */

class Version {

	/** The major component */
	int major = 0;

	/** The minor component */
	int minor = 0;

	/** The micro component */
	int micro = 0;
	
	public Version(String version) {
		StringTokenizer tokens = new StringTokenizer(version, ".");
		if (tokens.hasMoreTokens()) {
			major = parseInt(tokens.nextToken());
			if (tokens.hasMoreTokens()) {
				minor = parseInt(tokens.nextToken());
				if (tokens.hasMoreTokens()) {
					micro = parseInt(tokens.nextToken());
				}
			}
		}
	}
	
	/**
	 * Compares numerically, not as text, so 1.10 sorts after 1.9. Returns only -1, 0 or 1.
	 */
	public int compareTo(Version v) {
		// check if major is equal
		if (this.major != v.getMajor()) return this.major > v.getMajor() ? 1 : - 1;
		// check if minor is equal
		if (this.minor != v.getMinor()) return this.minor > v.getMinor() ? 1 : - 1;
		// check if micro is equal
		if (this.micro != v.getMicro()) return this.micro > v.getMicro() ? 1 : - 1;
		// same version
		return 0;
	}
	
	public int getMajor() {
		return major;
	}
	
	public int getMinor() {
		return minor;
	}
	public int getMicro() {
		return micro;
	}
	
	// Non-numeric components count as 0
	private int parseInt(String s) {
		int rslt = 0;
		try {
			rslt = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// ignore
		}
		return rslt;
	}

}
