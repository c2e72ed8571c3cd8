/*
 * Provides the plain library variant of BaseLibrary and adds no state of its own. Both
 * constructors pass straight to the base class, and the only override supplies the XML root
 * element name, ClasspathLibrary, used when instances are written and read back.
 */
package com.ibm.smf.tools.project.core;

import org.w3c.dom.Element;

/**
 * The <code>ClasspathLibrary</code> class represents a generic Library. An instance
 * of this class does not know anything about how it will be used in a class path or
 * in a configuration.

 */
public class ClasspathLibrary extends BaseLibrary {

    ////////////
    // consts
    ////////////

    // XML element names
	static final String XML_CLASSPATHLIBRARY = "ClasspathLibrary";

    /////////
    // ctor 
    /////////
    
	/**
	 * Create a new model object parameterized with the given arguments.
	 * Necessary but not sufficient information is passed in to this operation - reducing the
	 * amount of parameter validation needed.
	 * 
	 * @param type the type of this library; defined in <code>BaseLibrary</code>
	 * @param spec a specifier for this library. If type is TYPE_FILE_PATH,
	 *        spec must be either the relative (to the project directory) or absolute
	 *        path to the compiled library jar/zip file.  
	 *        If type is TYPE_PROJECT_NAME spec must be a library project
	 * @see BaseLibrary
	 */
	public ClasspathLibrary(int type, String spec) {
		super(type, spec);
	}

	/**
	 * Create a new model object whose attributes are specified with an XML element that
	 * was generated using the <b>toXMLElement(Library, document)</b> method.
	 * 
	 * @param xmlElement the XML element to parse. <code>xmlElement.getNodeName()</code>
	 *        must be <b>ClasspathLibrary</b>. This parameter cannot be null
	 */
	public ClasspathLibrary(Element xmlElement) {
		super(xmlElement);
	}
    
    /////////////
	// base impl
	/////////////

	protected String getRootName() {
		// The XML constructor's contract requires an element with this same name, so the value
		// must stay in step with entries saved earlier.
		return XML_CLASSPATHLIBRARY;
	}

}
