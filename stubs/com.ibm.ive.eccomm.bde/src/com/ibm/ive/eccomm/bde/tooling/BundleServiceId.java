/*
 * Stand-in for the tooling's service id: the name of a service that a bundle exports
 * (Export-Service header) or imports (Import-Service header).
 */
package com.ibm.ive.eccomm.bde.tooling;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

public class BundleServiceId {

	/** Orders service ids by full name, ignoring case. */
	public static final Comparator SERVICEID_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			return ((BundleServiceId) o1).getFullSvcIdName().compareToIgnoreCase(
					((BundleServiceId) o2).getFullSvcIdName());
		}
	};

	private final String fullName;

	public BundleServiceId(String fullName) {
		this.fullName = fullName;
	}

	/** The full service name, e.g. org.osgi.service.log.LogService. */
	public String getFullSvcIdName() {
		return fullName;
	}

	public boolean equals(Object o) {
		return o instanceof BundleServiceId && fullName.equals(((BundleServiceId) o).fullName);
	}

	public int hashCode() {
		return fullName.hashCode();
	}

	public String toString() {
		return fullName;
	}

	/**
	 * The ids of a service header value: comma-separated names, each possibly followed by
	 * ";attribute" parts, which are dropped. A null value gives none.
	 */
	static List parse(String header) {
		List ids = new ArrayList();
		if (header != null) {
			for (StringTokenizer t = new StringTokenizer(header, ","); t.hasMoreTokens();) { //$NON-NLS-1$
				String name = t.nextToken();
				if (name.indexOf(';') >= 0)
					name = name.substring(0, name.indexOf(';'));
				if (name.trim().length() > 0)
					ids.add(new BundleServiceId(name.trim()));
			}
		}
		return ids;
	}
}
