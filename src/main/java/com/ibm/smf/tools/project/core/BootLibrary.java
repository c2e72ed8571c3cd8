/*
 * A BootLibrary is a BaseLibrary that also carries a position saying where it is placed: prepend,
 * append or default. The position is read from and written to the optional Position attribute, and
 * it is part of equality.
 */
package com.ibm.smf.tools.project.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class representing a BootLibrary in a ApplicationService
 */
public class BootLibrary extends BaseLibrary{
        //XML Constants    
    static final String XML_BOOTLIBRARY = "BootLibrary";
    
    /**
     * Constant for position prepend
     */
    public final static int POSITION_PREPEND = 1;
    /**
     * Constant for position append
     */
    public final static int POSITION_APPEND = 2;
    
    /**
     * Constant for position default
     */
    public final static int POSITION_DEFAULT = 3;    
    
    public final static int TREAT_DEFAULT_AS = POSITION_APPEND;    
    
    //XML Constants    
    private static final String XML_POSITION = "Position";
    private static final String XML_POSITION_VALUES_PREPEND = "PREPEND";
    private static final String XML_POSITION_VALUES_APPEND = "APPEND";

    
    /**
     * Always holds one of the three POSITION constants.
     */
    protected int position;
    

    
    /**
     * Constructor
     * @param type Constant describing type of bootLibrary reference
     * @param spec Name of reference or path to JAR file
     */
    public BootLibrary(int type, String spec) {
        super(type, spec);
        position = POSITION_DEFAULT;
    }
    
    /**
     * Creates a BootLibrary from  XML DOM Element.
     *
     * @param xmlElement  - An element to convert to a BootLibrary
     */
    
    public BootLibrary(Element xmlElement) {
        
        // The base constructor runs first, checking the tag against "BootLibrary" and reading
        // ReferenceType and the spec.
        super(xmlElement);
        
        String positionXML = null;
        
        if (xmlElement.getAttributes().getNamedItem(XML_POSITION) != null)
            positionXML = xmlElement.getAttributes().getNamedItem(XML_POSITION).getNodeValue();
        
            
        position = 0;
        
        // A missing attribute means POSITION_DEFAULT. Only the exact values "PREPEND" and "APPEND"
        // are accepted, and any other value throws.
        if (positionXML == null)
            position = POSITION_DEFAULT;
        else if ( positionXML.equals(XML_POSITION_VALUES_PREPEND))
            position = POSITION_PREPEND;
        else if ( positionXML.equals(XML_POSITION_VALUES_APPEND))
            position = POSITION_APPEND;
        else
            throw new RuntimeException(new StringBuffer("Attribute ")
                .append(XML_POSITION)
                .append(" must be one of: ")
                .append(XML_POSITION_VALUES_APPEND)
                .append(", ")
                .append(XML_POSITION_VALUES_PREPEND)
                .toString());
        
    }
   
    /**
     * @return "BootLibrary"
     */
    protected String getRootName() {
        // Returns a static constant, which is why it gives the right tag even when BaseLibrary's
        // constructor calls it before this class's fields are set.
        return XML_BOOTLIBRARY;
    }
    
    /**
     * @return The position
     */
    public int getPosition() { return position; }
    
 
    
    
    /**
     * Creates an XML DOM Element from a BootLibrary object
     *
     * @param document - The Document used to create the element
     */
    protected Element toXMLElement (Document document) {

        // POSITION_DEFAULT returns with no Position attribute, so reading the element back yields
        // POSITION_DEFAULT again.
        Element bootLibraryElement = super.toXMLElement(document);
        
        String positionXMLValue;
        
        switch (getPosition()) {
            case POSITION_PREPEND :
                positionXMLValue =  XML_POSITION_VALUES_PREPEND;
                break;
            case POSITION_DEFAULT :
                return bootLibraryElement;                    
            case POSITION_APPEND :
                positionXMLValue =  XML_POSITION_VALUES_APPEND;
                break;
            default :
                throw new RuntimeException("unrecognized type");
        }
        
        bootLibraryElement.setAttribute(XML_POSITION, positionXMLValue);
        return bootLibraryElement;
    }
    
    /**
     * Determine if another BootLibrary is equal to this one
     *
     * BootLibraries are equal if they are equal as libraries
     * and have the same position
     *
     *
     *
     * @param obj the Object to compare
     *
     * @return true if obj is a BootLibrary, and has the same path or string and position
     */
    public boolean equals(Object obj) {
        // Requires a BootLibrary on the other side, base equality by resolved path or by type and
        // spec, and the same position. The inherited hashCode ignores position, which stays
        // consistent because equal objects also pass the base comparison.
        if (!(obj instanceof BootLibrary))
            return false;
        
        BootLibrary other = (BootLibrary)obj;

	    if (super.equals(obj) && getPosition() == other.getPosition())
                return true;
	    else
		return false;
    }
    
 
}
