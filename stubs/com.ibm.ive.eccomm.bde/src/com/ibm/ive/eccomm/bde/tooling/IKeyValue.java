/*
 * Stand-in for the tooling's manifest item: one header of a bundle manifest.
 */
package com.ibm.ive.eccomm.bde.tooling;

public interface IKeyValue {

	String getKey();

	String getValue();
}
