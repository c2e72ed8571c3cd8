/*
 * Stand-in for the exception of the bundle development tooling: a bundle model, bundle server or
 * runtime client operation failed.
 */
package com.ibm.ive.eccomm.bde.base;

public class BundleException extends Exception {

	public BundleException(String message) {
		super(message);
	}

	public BundleException(String message, Throwable cause) {
		super(message, cause);
	}
}
