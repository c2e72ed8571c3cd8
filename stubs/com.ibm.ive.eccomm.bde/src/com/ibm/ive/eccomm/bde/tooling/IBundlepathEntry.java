/*
 * Stand-in for an entry of the tooling's bundle path: a bundle folder of a workspace project.
 */
package com.ibm.ive.eccomm.bde.tooling;

public interface IBundlepathEntry {

	IResolvedBundle getResolvedBundle();
}
