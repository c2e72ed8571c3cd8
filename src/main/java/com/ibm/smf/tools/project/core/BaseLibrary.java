/*
 * An abstract reference to a library, stored as a type constant (plugin-relative, classpath
 * variable or absolute) and a spec string. Subclasses supply the XML tag through getRootName,
 * which both the element constructor and toXMLElement call, so each subclass is read and written
 * under its own tag. getLocation turns the type and spec into a file-system path, resolving it
 * again on every call. equals and hashCode compare by that resolved path when there is one, and
 * fall back to type and spec when there is not. getRootName is called from this constructor before
 * a subclass's fields are set, so overrides must not depend on instance state.
 */
package com.ibm.smf.tools.project.core;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jdt.core.JavaCore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for library references
 */
public abstract class BaseLibrary {
    
    /**
     * Constant for plugin relative type
     */
    public final static int TYPE_PLUGIN_RELATIVE = 1;
    /**
     * Constant for classpath variable type
     */
    public final static int TYPE_CLASSPATH_VARIABLE = 2;
    /**
     * Constant for absolute path type
     */
    public final static int TYPE_ABSOLUTE = 3;
    
    
    
    //XML Constants    
    private static final String XML_NAME = "Name";
    /**
     * Values of the ReferenceType attribute, matched case-sensitively against the three type
     * constants.
     */
    private static final String XML_TYPE = "ReferenceType";
    private static final String XML_TYPE_VALUES_PLUGIN_RELATIVE = "PLUGIN_RELATIVE";
    private static final String XML_TYPE_VALUES_ABSOLUTE = "ABSOLUTE";
    private static final String XML_TYPE_VALUES_CLASSPATH_VARIABLE = "CLASSPATH_VARIABLE";
    
    
    /**
     * Both constructors only ever set type to TYPE_PLUGIN_RELATIVE, TYPE_CLASSPATH_VARIABLE or
     * TYPE_ABSOLUTE.
     */
    protected int type;
    protected String spec;
    

    
    /**
     * @return The XML element name for this kind of library
     */
    protected abstract String getRootName();
    
    
    /**
     * Constructor
     * @param type Constant describing type of library reference
     * @param locationString Name of reference or path to JAR file
     */
    public BaseLibrary(int type, String locationString) {
        // Any other integer is rejected. A null locationString is stored as the empty string.
        if (type != TYPE_PLUGIN_RELATIVE
         && type != TYPE_ABSOLUTE
         && type != TYPE_CLASSPATH_VARIABLE)
            throw new RuntimeException("param type must be one of TYPE_PLUGIN_RELATIVE, " +
                "TYPE_ABSOLUTE, or TYPE_CLASSPATH_VARIABLE");
        this.type = type;
        this.spec = (locationString == null ? "" : locationString);
        
       
    }
    
    /**
     * Creates a Library from  XML DOM Element.
     *
     * @param xmlElement  - An element to convert to a Library
     */
    
    public BaseLibrary(Element xmlElement) {
        
        // Validate element
        if (!xmlElement.getNodeName().equals(getRootName()))
            throw new RuntimeException(new StringBuffer("xmlElement must be a Bundle (it was \"")
                .append(xmlElement.getNodeName())
                .append("\")").toString());
        
        // The ReferenceType attribute is required. Without it the constructor throws before any
        // type mapping happens.
        String typeXML = null;
        if (xmlElement.getAttributes().getNamedItem(XML_TYPE) != null)
            typeXML = xmlElement.getAttributes().getNamedItem(XML_TYPE).getNodeValue();
        
        if (typeXML == null)
            throw new RuntimeException("Attribute ReferenceType cannot be empty");
            
      
        // The mapping is exact and case-sensitive, so a value like "absolute" falls through to the
        // exception.
        type = 0;
        if (typeXML.equals(XML_TYPE_VALUES_PLUGIN_RELATIVE))
            type = TYPE_PLUGIN_RELATIVE;
        else if (typeXML.equals(XML_TYPE_VALUES_ABSOLUTE))
            type = TYPE_ABSOLUTE;
        else if (typeXML.equals(XML_TYPE_VALUES_CLASSPATH_VARIABLE))
            type = TYPE_CLASSPATH_VARIABLE;
        else
            throw new RuntimeException(new StringBuffer("Attribute ")
                .append(XML_TYPE)
                .append(" must be one of: ")
                .append(XML_TYPE_VALUES_PLUGIN_RELATIVE)
                .append(", ")
                .append(XML_TYPE_VALUES_ABSOLUTE)
                .append(", ")
                .append(XML_TYPE_VALUES_CLASSPATH_VARIABLE)
                .toString());

        
        // The spec is the value of the element's first child node. An element with no children
        // gives the empty string, as the other constructor does for a null spec.
        spec="";
        
        if (xmlElement.getFirstChild() != null) {
            spec = xmlElement.getFirstChild().getNodeValue();
        }
        
    }
    
    /**
     * @return The type of Library reference (one of TYPE_PLUGIN_RELATIVE,
     * TYPE_ABSOLUTE, or TYPE_CLASSPATH_VARIABLE)
     */
    public int getType() { return type; }
    
    /**
     * @return Name of Library or path to JAR file
     */
    public String getSpec() { return spec; }
    
    
    /**
     * @return path of Library
     */
    public IPath getLocation()
    {
        // Returns null whenever resolution fails. Failures are logged through SMFProjectPlugin
        // rather than thrown.
        IPath resolvedPath = null;
        
        switch (type) {
            case (TYPE_PLUGIN_RELATIVE) :
                
                // A plugin-relative spec is a plugin ID followed by a separator and a path. It
                // splits at the first separator of either kind: "org.foo/lib/a.jar" splits at 7
                // into "org.foo" and "/lib/a.jar".
                int pluginSeparatorIndex = Math.max(spec.indexOf("/"),spec.indexOf("\\"));
                if (spec.indexOf("/") >= 0 && spec.indexOf("\\") >= 0)
                    pluginSeparatorIndex = Math.min(spec.indexOf("/"),spec.indexOf("\\"));
                Plugin plugin = null;
                try {
                    // With no separator at all the index is -1, so substring throws
                    // StringIndexOutOfBoundsException. That is a RuntimeException, so the catch
                    // logs it and plugin stays null.
                    plugin  = Platform.getPlugin(spec.substring(0,pluginSeparatorIndex));
                } catch (RuntimeException e) {
                    SMFProjectPlugin.logError("Could not get plugin", e);
                }
                URL url = null;
                if (plugin != null) {
                    try {
                        // The plugin's install URL is resolved through Platform.resolve, and the
                        // remainder of the spec, including its leading separator, is appended to
                        // its string form.
                        url = plugin.getDescriptor().getInstallURL();
                        url= Platform.resolve(url);                            
                        url = new URL(new StringBuffer(url.toString())
                            .append(spec.substring(pluginSeparatorIndex))
                            .toString());
                    } catch (MalformedURLException e) {
                        SMFProjectPlugin.logError(new StringBuffer ("Malformed Plugin-relative Bundle Spec: ")
                            .append(spec)
                            .toString(), e);
                        url = null;
                    } catch (IOException e) {
                        SMFProjectPlugin.logError(new StringBuffer("Could not resolve plugin-relative bundle spec: ")
                            .append(spec)
                            .toString(), e);
                        url = null;
                    }
                } else {
                    SMFProjectPlugin.logError(new StringBuffer("Could not find Plugin for spec: ")
                        .append(spec)
                        .toString(), null);
                }
                
                // Only the path part of the final URL becomes the IPath. The scheme and host are
                // dropped.
                if (url != null)
                    resolvedPath = new Path(url.getPath());
                else
                    SMFProjectPlugin.logError(new StringBuffer("Unable to resolve Plugin-relative bundle spec: ")
                        .append(spec)
                        .toString(), null);
                break;
                
            case (TYPE_CLASSPATH_VARIABLE) :

                // The spec's first segment is taken as a classpath variable name. JavaCore returns
                // null when it cannot be resolved, and that null is returned unchanged.
                resolvedPath = JavaCore.getResolvedVariablePath(new Path(spec));
                break;
                
            case (TYPE_ABSOLUTE) :
                
                // An absolute spec becomes a path with no further lookup.
                resolvedPath = new Path(spec);                
                break;
                
            // Both constructors accept only the three constants, so this branch is reached only if
            // a subclass changes the protected type field.
            default :
                SMFProjectPlugin.logError(new StringBuffer("Unknown type: ")
                    .append(type)
                    .append(" for bundle spec: ")
                    .append(spec)
                    .toString(), null);
                break;     
        }
        
        return resolvedPath;
    }
    
    
    /**
     * Creates an XML DOM Element from a Library object
     *
     * @param document - The Document used to create the element
     */
    protected Element toXMLElement (Document document) {

        // The tag comes from getRootName, so a subclass element is written under the same name its
        // constructor validates on reading.
        Element libraryXMLElement = document.createElement(getRootName());
        
        String typeXMLValue;
        
        switch (getType()) {
            case TYPE_ABSOLUTE :
                typeXMLValue =  XML_TYPE_VALUES_ABSOLUTE;
                break;
            case TYPE_PLUGIN_RELATIVE :
                typeXMLValue =  XML_TYPE_VALUES_PLUGIN_RELATIVE;
                break;
            case TYPE_CLASSPATH_VARIABLE :
                typeXMLValue =  XML_TYPE_VALUES_CLASSPATH_VARIABLE;
                break;
            default :
                throw new RuntimeException("unrecognized type");
        }
        
        libraryXMLElement.setAttribute(XML_TYPE, typeXMLValue);
        // An empty spec writes no text child. Reading such an element back therefore gives a null
        // spec.
        if (getSpec().length() != 0)
            libraryXMLElement.appendChild(document.createTextNode(getSpec()));
        
        return libraryXMLElement;
    }

    /**
     * Determine if another Library is equal to this one
     *
     * Libraries are equal if they have the same String representation,
     * or the same ultimate (resolved) path
     *
     *
     *
     * @param obj the Object to compare
     *
     * @return true if obj is an Library, and has the same path or string
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof BaseLibrary))
            return false;
        
        BaseLibrary other = (BaseLibrary)obj;
        // The root names are compared as references. This matches when both subclasses return the
        // same string constant.
        if (getRootName() != other.getRootName())
            return false;
            
        // Both locations are resolved again here, so equals can log plugin-resolution errors and
        // gives results that depend on the current platform state.
        IPath location = getLocation();
        IPath otherLocation = other.getLocation();
        
        // If neither side resolves, type and spec are compared. If only one side resolves, they
        // are unequal. If both resolve, only the paths count, so an absolute "/x/a.jar" equals a
        // classpath variable reference that resolves to "/x/a.jar".
        if (location == null) {
            if (otherLocation == null)
                //Use string compare
                if (type != other.type || !spec.equals(other.spec))
                    return false;
                else
                    return true;
            else
                return false;
        } else {
            if (otherLocation == null)
                return false;
            else
                return (location.equals(otherLocation));
        }        
    }
    
    /**
     * @return A hashcode for the Library. Will be the hashCode
     * of the resolved path if possible, otherwise the combination
     * of type and spec
     */
    public int hashCode() {
        // Follows the same split as equals: the resolved path's hash when there is one, otherwise
        // type plus the spec's hash.
        IPath location = getLocation();
        if (location != null) // Can compare by resolved path
            return location.hashCode();
        else
            //Cannot be resolved; compare by string
            return type + spec.hashCode();
    }
    
    /**
     * @return String details for library
     */
    public String toString() {
        return new StringBuffer("ReferenceType= ")
            .append(type == TYPE_PLUGIN_RELATIVE ? XML_TYPE_VALUES_PLUGIN_RELATIVE :
                type == TYPE_ABSOLUTE ? XML_TYPE_VALUES_ABSOLUTE :
                type == TYPE_CLASSPATH_VARIABLE ? XML_TYPE_VALUES_CLASSPATH_VARIABLE :
                new StringBuffer("unrecognized: ").append(type).toString())
            .append(" spec = ")
            .append(spec)
            .toString();
    }
}
