/*
 * Checked exception thrown when XML has an unexpected structure, such as a wrong element name.
 */
package com.ibm.smf.tools.project.core;

/**
 * An exception to indicate a problem parsing some XML.
 */
public class XMLParseException extends Exception {
	
	public XMLParseException() {
		super();
	}
	
	public XMLParseException(String message) {
		super(message);
	}
}
