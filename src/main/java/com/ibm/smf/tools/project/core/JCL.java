/*
 * Describes an immutable class library entry as a name, one of three type codes and a spec string,
 * and maps it to a classpath container path. getJCLAsPath picks the container id for the type and
 * appends the spec as a further segment. fromXMLElement and toXMLElement convert to and from a JCL
 * element that holds the name and type as attributes and the spec as text content. The text is
 * omitted when the spec is empty, so reading the element back yields the empty spec again. equals
 * and hashCode both use all three fields, so equal entries hash alike.
 */
package com.ibm.smf.tools.project.core;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.launching.JavaRuntime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * This class is the model object for a single JCL entry.  This class defines constants
 * which specify what specifics are needed to make each one of the various JCL types work
 * properly as IClasspathEntry instances.  This class is immutable.
 * 
 * <p>Clients may instantiate this class; not intended to be subclassed by
 * clients.</p>
 * 
 */
public class JCL {

	/** Corresponds to an Eclipse JRE */
	public static final int TYPE_ECLIPSE_JRE = 1;
	/** Corresponds to J9 WME */
	public static final int TYPE_J9_WME = 2;
	/** Corresponds to J9 WCE */
	public static final int TYPE_J9_WCE = 3;
	
	/** JCL container constant for Eclipse JRE */
	public static final String ECLIPSE_JRE_CONTAINER = JavaRuntime.JRE_CONTAINER;
	/** JCL container constant for J9 WME */
	public static final String J9_WME_CONTAINER = "com.ibm.ive.j9.containers.J2ME_CONTAINER";
	/** JCL container constant for J9 WCE*/
	public static final String J9_WCE_CONTAINER = "com.ibm.ive.j9.containers.WCE_CONTAINER";
	
    // state
    private String name;
    /**
     * Always one of the three TYPE_ constants, because the constructor rejects anything else and
     * no setter exists. The default branches below therefore cannot be reached for a constructed
     * object.
     */
    private int type;
    /**
     * Never null, which lets equals, hashCode, toString and toXMLElement use it without checks.
     */
    private String spec;
    
	///////////////
	// XML Element names
	///////////////
    // class JCL
	static final String XML_JCL = "JCL";
	/**
	 * Attribute names of the serialized element; fromXMLElement and toXMLElement must agree on
	 * them.
	 */
	private static final String XML_NAME = "Name";
	private static final String XML_TYPE = "Type";
    // XML_TYPE values
	private static final String XML_TYPE_VALUES_JCL_TYPE_ECLIPSE_JRE = "ECLIPSE_JRE";
	/**
	 * Serialized spellings of the type codes. fromXMLElement matches them case-sensitively, so
	 * "j9_wce" is rejected.
	 */
	private static final String XML_TYPE_VALUES_TYPE_J9_WCE = "J9_WCE";
	private static final String XML_TYPE_VALUES_TYPE_J9_WME = "J9_WME";


	////////////////////////
    // Constructors
    ////////////////////////

	/** 
     * Create a new immutable JCL object.
     * 
	 * @param name the name of this JCL.  Must not be null
	 * @param type the type of this JCL.  Must be TYPE_ECLIPSE_JRE, TYPE_J9_WCE, or TYPE_J9_WME
	 * @param spec the spec of this JCL.  A null spec is stored as the empty string
     */
    public JCL( String name, int type, String spec) {
        // Checked first, so a null name is reported even when the type is also invalid.
        if( name == null )
            throw new RuntimeException("param name cannot be null");
        this.name = name;
        
        if( type != TYPE_ECLIPSE_JRE && type != TYPE_J9_WCE && type != TYPE_J9_WME )
            throw new RuntimeException("param type must be one of TYPE_ECLIPSE_JRE, TYPE_J9_WCE, or TYPE_J9_WME");
        this.type = type;
        
        // This mapping makes a constructor call with an empty spec and XML with no text content
        // produce equal objects.
        this.spec = spec != null ? spec : ""; // a null spec must be mapped to empty string
    }
    
  
    //////////////////////////////////////////////////////////////////
	// accessors
	//////////////////////////////////////////////////////////////////

	/**
	 * Obtains the name of this JCL.  The name is suitable for display.
	 * Its value is never <code>null</code>.
	 *
	 * @return the name of this JCL
	 */
	public String getName() {
		return name;
	}
    
	/**
	 * Obtains the type of this JCL.
	 * 
	 * @return value of one of TYPE_ECLIPSE_JRE, TYPE_J9_WCE, or TYPE_J9_WME
	 */
	public int getType() {
		return type;
	}
    
	/**
	 * Obtains the specification (spec) of this JCL.
	 * The value is always a string whose value may be the empty string but is never 
     * <code>null</code>.
     * 
	 * @return the spec of this JCL
	 */
	public String getSpec() {
		return spec;
	}
    
    /**
     * Creates and returns an IPath representing the spec of this JCL.
     * This operation always succeeds (but the IPath may not exist).
     * The IPath is suitable to use as the argument to JavaCore.newContainerEntry.
     * This method never modifies this object; it is recomputed each time
     * based on this object's fields.
     * 
     * @return the IPath of this JCL's container with the spec appended
     * @see JavaCore#newContainerEntry
     */
    public IPath getJCLAsPath() {
        IPath jclPath;
        // Selects the container id for the type. For TYPE_J9_WME with spec "foo", the result is
        // com.ibm.ive.j9.containers.J2ME_CONTAINER followed by the segment foo.
        switch( type ) {
            case TYPE_ECLIPSE_JRE:
               jclPath = new Path(ECLIPSE_JRE_CONTAINER);
               break;
            case TYPE_J9_WME:
                jclPath = new Path(J9_WME_CONTAINER);
                break;
            case TYPE_J9_WCE:
                jclPath = new Path(J9_WCE_CONTAINER);
                break;
            default:
                throw new RuntimeException("Unrecognized type");
        }
        jclPath = jclPath.append(new StringBuffer().append("/").append(spec).toString());
        return jclPath;
    }
    
    
    /////////////////////////////////////////////////////////
	// converter for XML Element (model object XML serialization)
	/////////////////////////////////////////////////////////

	/**
	 * Attempts to create a <code>JCL</code> object from an XML element.
     * The root of this XML element must be XML_JCL.
	 * 
	 * @param xmlElement the XML element to parse. xmlElement.getNodeName()
	 *        must be "JCL". xmlElement cannot be null.
     * @param resourceBundle the resourceBundle used to substitute placeholder values with
     *        matching messages from the resourceBundle.
	 * @return a new JCL object built from xmlElement and resourceBundle
	 */
	protected static JCL fromXMLElement(Element xmlElement, ResourceBundle resourceBundle) {
		// Checked before any attribute is read, so an element of another kind is rejected outright
		// rather than partly parsed.
		if( !xmlElement.getNodeName().equals(XML_JCL) )
			throw new RuntimeException("xmlElement must be a JCL (it was \"" + xmlElement.getNodeName() +"\")");
        
		// Get Name
		String name = null;
		// A missing Name attribute leaves name null and is rejected, while an attribute that is
		// present with an empty value passes.
		if( xmlElement.getAttributes().getNamedItem(XML_NAME)!= null )
			name = xmlElement.getAttributes().getNamedItem(XML_NAME).getNodeValue();
        if( name  == null )
            throw new RuntimeException("Attribute Name cannot be empty");
        
		// Get Type
        String typeXML = null;
		if( xmlElement.getAttributes().getNamedItem(XML_TYPE)!= null )
            typeXML = xmlElement.getAttributes().getNamedItem(XML_TYPE).getNodeValue();
        if( typeXML == null )
            throw new RuntimeException("Attribute Type cannot be empty");
        // map value to an int
        int type = 0;
        // Maps the attribute text back to the int code, reversing the switch in toXMLElement.
        if( typeXML.equals(XML_TYPE_VALUES_JCL_TYPE_ECLIPSE_JRE) )
            type = JCL.TYPE_ECLIPSE_JRE;
        else if( typeXML.equals(XML_TYPE_VALUES_TYPE_J9_WCE) )
            type = JCL.TYPE_J9_WCE;
        else if( typeXML.equals(XML_TYPE_VALUES_TYPE_J9_WME) )
            type = JCL.TYPE_J9_WME;
        else
            throw new RuntimeException("Attribute Type must be one of: " +  XML_TYPE_VALUES_JCL_TYPE_ECLIPSE_JRE + ", " +  XML_TYPE_VALUES_TYPE_J9_WCE + ", " +  XML_TYPE_VALUES_TYPE_J9_WME);
            			
 		// Get spec
		String spec = null;
        // The first child's value is taken as the spec. With no child, spec stays null and the
        // constructor turns it into the empty string; an element child has a null node value, with
        // the same result.
        if( xmlElement.getFirstChild() != null )
            spec = xmlElement.getFirstChild().getNodeValue();

        // substitute the strings and return
        name    = PlatformProfileReader.resolveNLString(name, resourceBundle);
 		return new JCL(name, type, spec);
	}

	/**
	 * Converts a <code>JCL</code> into an XML <code>Element</code>.
	 * Subelements of the xmlElement will have the <code>Document</code> instance as
	 * their owner.  The caller must insert this returned Element object
	 * into <code>Document</code> instance.
     * The root of this XML element will be XML_JCL.
	 *
	 * @param jcl the JCL to be converted.  Cannot be null.
	 * @param document the document to be the owner of the newly created element
	 * @return new XML element containing the attributes of the <code>jcl</code> object
	 */
	protected static Element toXMLElement(JCL jcl, Document document) {
		Element jclXMLElement = document.createElement(XML_JCL);
        
		// Name
		jclXMLElement.setAttribute(XML_NAME, jcl.getName());

		// Type
        String typeXMLValue;
        // Reverses the mapping in fromXMLElement, so a JCL written here reads back with the same
        // type.
        switch( jcl.getType() ) {
            case JCL.TYPE_ECLIPSE_JRE:
                typeXMLValue = XML_TYPE_VALUES_JCL_TYPE_ECLIPSE_JRE;
                break;
            case JCL.TYPE_J9_WME:
                typeXMLValue = XML_TYPE_VALUES_TYPE_J9_WME;
                break;
            case JCL.TYPE_J9_WCE:
                typeXMLValue = XML_TYPE_VALUES_TYPE_J9_WCE;
                break;
            default:
                throw new RuntimeException("unrecognized type");
        }
		jclXMLElement.setAttribute(XML_TYPE, typeXMLValue);

        // spec is saved as PCDATA; don't save it if it's empty
        if( jcl.getSpec().length() != 0) {
            // For example, spec "foo" gives a JCL element whose only child is the text foo.
            Text textNode = document.createTextNode(jcl.getSpec());
            jclXMLElement.appendChild(textNode);
        }
        
		return jclXMLElement;
	}

    /////////////////////////////////////////////////////////////////////////////
    // object methods
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Returns <code>true</code> iff the {@link #getName()}, {@link #getType()}, {@link #getSpec()}
     * of <code>this</code> and <code>object</code> are equal.
     * @param object the object to compare
	 * @return true if the given object is the same as this object
	 */
	public boolean equals(Object object) {
		if (!(object instanceof JCL)) {
			return false;
		}
		JCL other = (JCL)object;
		
		// order of checking: short-circuit if unequal is as soon as possible
		if (!this.name.equals(other.name)) return false;
		if (this.type != other.type) return false;
		if (!this.spec.equals(other.spec)) return false;
		return true;
	}

	/**
	 * Returns the hash code for this <code>JCL</code>.
	 */
	public int hashCode() {
		// Sum of both string hashes plus the type code. Objects equal under equals therefore
		// always get the same value, though unequal ones may share a sum.
		int hashCode = 0;
		hashCode += this.name.hashCode();
		hashCode += this.type;
		hashCode += this.spec.hashCode();
		return hashCode;
	}
    
	/* (Intentionally not specified)
	 * @see Object#toString()
	 */
	public String toString() {
		// Produces e.g. "Name=J9 Type= J9_WME spec = foo". The unrecognized branch cannot occur
		// for constructed objects.
		return new StringBuffer()
			.append("Name=")
			.append(this.name)
			.append(" ").append("Type")
			.append("= ")
			.append(this.type == TYPE_ECLIPSE_JRE ? XML_TYPE_VALUES_JCL_TYPE_ECLIPSE_JRE : 
							this.type == TYPE_J9_WCE ? XML_TYPE_VALUES_TYPE_J9_WCE :
							this.type == TYPE_J9_WME ? XML_TYPE_VALUES_TYPE_J9_WME : "unrecognized: " + this.type)
			.append(" spec = ")
                    .append(this.spec)
                    .toString();
    }

}
