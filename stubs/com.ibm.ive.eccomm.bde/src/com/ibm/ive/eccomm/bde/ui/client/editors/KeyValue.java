/*
 * Stand-in for the tooling's manifest item value class: a header name and its value.
 */
package com.ibm.ive.eccomm.bde.ui.client.editors;

import com.ibm.ive.eccomm.bde.tooling.IKeyValue;

public class KeyValue implements IKeyValue {

	private final String key;
	private final String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return key + ": " + value; //$NON-NLS-1$
	}
}
