/*
 * Holds one application service: its ID, name, version and description, plus lists of bundles,
 * boot, classpath and native libraries, imported service names and dynamic import packages.
 * fromXMLElement reads an ApplicationService element, builds library objects from nested elements
 * and resolves the translated name and description through PlatformProfileReader before calling
 * the constructor. toXMLElement writes the same data back as an element tree. Equality and hashing
 * use only ID and version, while findApplicationService matches IDs ignoring case. The constructor
 * swaps every null list for the shared immutable empty list, so getters never return null, but
 * that empty list cannot be added to.
 */
package com.ibm.smf.tools.project.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * An ApplicationService with its bundles, libraries and imported services.
 */
public class ApplicationService {

    /**
     * Never null after construction. ID_COMPARATOR compares it ignoring case, but equals compares
     * it case-sensitively.
     */
    protected String ID;
    protected String name;
    protected String version;
    protected String description;
    /**
     * Raw lists. toXMLElement casts their elements to Bundle, BootLibrary, ClasspathLibrary and
     * NativeLibrary, so other element types fail there with ClassCastException.
     */
    protected List bundles;
    protected List bootLibraries;
    protected List classpathLibraries;
    protected List nativeLibraries;
    /**
     * Both this list and dynamicImportPackage hold plain Strings, which toXMLElement casts and
     * writes as element text.
     */
    protected List importServices;
    protected List dynamicImportPackage;

    /**
     * Constructor
     *
     * @param ID The ID of the ApplicationService
     * @param name The name of the ApplicationService
     * @param version The version of the ApplicationService
     * @param description The description of the ApplicationService
     * @param bundles Bundles defined by this ApplicationService
     * @param importServices services consumed by this ApplicationService
     */
    public ApplicationService(String ID, String name, String version, String description,  List bundles,
        List bootLibraries, List classpathLibraries,
        List nativeLibraries, List importServices, List dynamicImportPackages) {
        // ID, name and version are required and reject null with a RuntimeException. A null
        // description becomes the empty string instead.
        if (ID == null)
            throw new RuntimeException("parameter ID cannot be null");
        this.ID = ID;
        if (name == null)
            throw new RuntimeException("parameter name cannot be null");
        this.name = name;
        if (version == null)
            throw new RuntimeException("parameter version cannot be null");
        this.version = version;
        this.description = (description == null ? "" : description);

        // The caller's list is stored by reference, not copied, so later changes the caller makes
        // to it show through the getters.
        this.bundles = (bundles == null ? Collections.EMPTY_LIST : bundles);
        
        this.bootLibraries = bootLibraries == null ? Collections.EMPTY_LIST : bootLibraries;
        this.classpathLibraries = classpathLibraries == null ? Collections.EMPTY_LIST : classpathLibraries;
        this.nativeLibraries = nativeLibraries == null ? Collections.EMPTY_LIST : nativeLibraries;
        this.importServices = importServices == null ? Collections.EMPTY_LIST : importServices;
        this.dynamicImportPackage = dynamicImportPackages == null ? Collections.EMPTY_LIST : dynamicImportPackages; 
    }


    /**
     * @return ID of the ApplicationService.
     */
    public String getID() {
        return ID;
    }


    /**
     * @return Name of the ApplicationService.
     */
    public String getName() {
        return name; 
    }


    /**
     * @return Version of the ApplicationService.
     */
    public String getVersion() {
        return version; 
    }


    /**
     * @return Description of the ApplicationService.
     */
    public String getDescription() {
        return description; 
    }


    /**
     * @return A list of ImportService(s) (Strings) of the ApplicationService.
     */
    public List getImportServices() {
        // Like the other list getters, this returns the stored list itself. It may be the
        // immutable empty list.
        return importServices;
    }


    /**
     * @return A list of DynamicImport(s) (Strings) of the ApplicationService.
     */
    public List getDynamicImportPackage() {
        return dynamicImportPackage;
    }


    /**
     * @return A list of Bundles of the ApplicationService.
     */
    public List getBundles() {
        return bundles;
    }

    /**
     * @return A list of bootLibraries of the ApplicationService.
     */
    public List getBootLibraries() {
        return bootLibraries;
    }

    /**
     * @return A list of classpathLibraries of the ApplicationService.
     */
    public List getClasspathLibraries() {
        return classpathLibraries;
    }

    /**
     * @return A list of nativeLibraries of the ApplicationService.
     */
    public List getNativeLibraries() {
        return nativeLibraries;
    }

    /**
     * Orders services by ID ignoring case, so "abc" and "ABC" compare as 0. Only
     * findApplicationService uses it.
     */
    private static final Comparator ID_COMPARATOR = new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((ApplicationService) o1).ID.compareToIgnoreCase(((ApplicationService) o2).ID);
            }};

    //XML Constants
    static final String XML_APPLICATION_SERVICE = "ApplicationService";
    /**
     * XML_ID and XML_VERSION are package-visible, unlike the private name, description and import
     * constants.
     */
    static final String XML_ID ="ID";
    private static final String XML_NAME ="Name";
    static final String XML_VERSION ="Version";
    private static final String XML_DESCRIPTION ="Description";
    private static final String XML_IMPORT_SERVICE ="ImportService";
    private static final String XML_DYNAMICIMPORT_PACKAGE ="DynamicImport-Package";

    /**
     * Finds an ApplicationService in a list by searching for a matching ID
     * (compared ignoring case) in a sorted copy of the list.
     * 
     * @param id ID of ApplicationService to find
     * @param list A list of ApplicationService's
     * 
     * @return The ApplicationService with the matching ID, or
     *         null if the ApplicationService was not in the list.
     */
    public static ApplicationService findApplicationService(String id, List list) {
        // The probe carries only the ID that is searched for. The empty name and version pass the
        // constructor's non-null checks, but a null id makes the constructor throw a
        // RuntimeException.
        ApplicationService dummyApplicationService = new ApplicationService(id, "", "", null, null, null,
                null, null, null, null);
        // The list is sorted as a copy so the caller's order is left alone. Every element must be
        // an ApplicationService, or the comparator throws ClassCastException.
        List tempList = new ArrayList(list);
        Collections.sort(tempList, ID_COMPARATOR);
        // binarySearch needs the list sorted by the same comparator, which the line above ensures.
        // If several services share an ID that differs only in case, which one is returned is not
        // defined. A negative index means there was no match.
        int findIndex = Collections.binarySearch(tempList, dummyApplicationService, ID_COMPARATOR);
        return findIndex < 0 ? null : (ApplicationService)tempList.get(findIndex);
    }

    /**
     * Creates an ApplicationService from  XML DOM Element.
     *
     * @param xmlElement  - An element to convert to an ApplicationService
     * @param resourceBundle - Bundle of translated String values
     */
    protected static ApplicationService fromXMLElement(Element xmlElement, ResourceBundle resourceBundle) 
        throws XMLParseException {
            
        // The tag name must match "ApplicationService" exactly, including case, or an
        // XMLParseException is thrown.
        if (!xmlElement.getNodeName().equals(XML_APPLICATION_SERVICE))
            throw new XMLParseException(new StringBuffer("xmlElement must be an ")
                .append(XML_APPLICATION_SERVICE)
                .append(" (it was \"")
                .append(xmlElement.getNodeName())
                .append("\")")
                .toString());

        // ID and Name are required attributes and throw XMLParseException when missing. Version
        // and Description are optional.
        if (xmlElement.getAttributes().getNamedItem(XML_ID) == null)
            throw new XMLParseException(new StringBuffer("ApplicationService Attribute ")
                .append(XML_ID)
                .append(" must be present")
                .toString());

        String ID = xmlElement.getAttributes().getNamedItem(XML_ID).getNodeValue();

        if (xmlElement.getAttributes().getNamedItem(XML_NAME) == null)
            throw new XMLParseException(new StringBuffer("ApplicationService Attribute ")
                .append(XML_NAME)
                .append(" must be present")
                .toString());

        String name = xmlElement.getAttributes().getNamedItem(XML_NAME).getNodeValue();
        // A missing Version becomes the empty string, and toXMLElement leaves the attribute out
        // when the value is empty, so its absence survives a round trip.
        String version =null;
        if (xmlElement.getAttributes().getNamedItem(XML_VERSION) != null)
            version = xmlElement.getAttributes().getNamedItem(XML_VERSION).getNodeValue();
        else
            version="";

        String description =null;
        if (xmlElement.getAttributes().getNamedItem(XML_DESCRIPTION) != null)
            description = xmlElement.getAttributes().getNamedItem(XML_DESCRIPTION).getNodeValue();
        else
            description="";

        List bundles = null;
        // getElementsByTagName matches descendants at any depth in document order, not only direct
        // children. Each match is passed to the Bundle constructor.
        NodeList bundlesNodeList = xmlElement.getElementsByTagName("Bundle");
        if (bundlesNodeList.getLength() != 0) {
            bundles = new ArrayList();
            for (int counter = 0; counter < bundlesNodeList.getLength(); counter++)
                bundles.add(new Bundle((Element)bundlesNodeList.item(counter)));
        } else {
            // When there are no matches, the shared immutable empty list is used instead of a
            // fresh ArrayList.
            bundles = Collections.EMPTY_LIST;
        }

        List bootLibraries = null;
        NodeList bootLibrariesNodeList = xmlElement.getElementsByTagName(BootLibrary.XML_BOOTLIBRARY);
        if (bootLibrariesNodeList.getLength() != 0) {
            bootLibraries = new ArrayList();
            // The BootLibrary element constructor throws a RuntimeException for a bad
            // ReferenceType or Position attribute, and that exception passes out of this method
            // uncaught.
            for (int counter = 0; counter < bootLibrariesNodeList.getLength(); counter++)
                bootLibraries.add(new BootLibrary((Element)bootLibrariesNodeList.item(counter)));
        } else {
            bootLibraries = Collections.EMPTY_LIST;
        }

        List classpathLibraries = null;
        NodeList classpathLibrariesNodeList = xmlElement.getElementsByTagName("ClasspathLibrary");
        if (classpathLibrariesNodeList.getLength() != 0) {
            classpathLibraries = new ArrayList();
            for (int counter = 0; counter < classpathLibrariesNodeList.getLength(); counter++)
                classpathLibraries.add(new ClasspathLibrary((Element)classpathLibrariesNodeList.item(counter)));
        } else {
            classpathLibraries = Collections.EMPTY_LIST;
        }

        List nativeLibraries = null;
        NodeList nativeLibrariesNodeList = xmlElement.getElementsByTagName("NativeLibrary");
        if (nativeLibrariesNodeList.getLength() != 0) {
            nativeLibraries = new ArrayList();
            for (int counter = 0; counter < nativeLibrariesNodeList.getLength(); counter++)
                nativeLibraries.add(new NativeLibrary((Element)nativeLibrariesNodeList.item(counter)));
        } else {
            nativeLibraries = Collections.EMPTY_LIST;
        }

        
        List importServices = null;
        // Each ImportService element adds the value of its first child node, which holds the
        // service name when the element has one text child, as toXMLElement writes it.
        NodeList importServicesNodeList = xmlElement.getElementsByTagName(XML_IMPORT_SERVICE);
        if (importServicesNodeList.getLength() != 0) {
            importServices = new ArrayList();
            for (int counter = 0; counter < importServicesNodeList.getLength(); counter++)
                importServices.add(importServicesNodeList.item(counter).getFirstChild().getNodeValue());
        } else {
            importServices = Collections.EMPTY_LIST;
        }


        List dynamicImportPackage = null;
        // The tag searched for is "DynamicImport-Package", and values are read the same way as
        // import services.
        NodeList dynamicImportPackagesNodeList = xmlElement.getElementsByTagName(XML_DYNAMICIMPORT_PACKAGE);
        if (dynamicImportPackagesNodeList.getLength() != 0) {
            dynamicImportPackage = new ArrayList();
            for (int counter = 0; counter < dynamicImportPackagesNodeList.getLength(); counter++)
                dynamicImportPackage.add(dynamicImportPackagesNodeList.item(counter).getFirstChild().getNodeValue());
        } else {
            dynamicImportPackage = Collections.EMPTY_LIST;
        }
        // Name and description are resolved through the resource bundle only after parsing. The
        // object therefore holds the resolved text, and toXMLElement writes that text rather than
        // the raw attribute.
        name = PlatformProfileReader.resolveNLString(name, resourceBundle);
        description = PlatformProfileReader.resolveNLString(description, resourceBundle);
            
        return new ApplicationService(ID, name, version, description, bundles,
            bootLibraries, classpathLibraries, nativeLibraries,
            importServices, dynamicImportPackage);
    }

    /**
     * Creates an XML DOM Element from an ApplicationService.
     *
     * @param applicationService  - An ApplicationService to convert to an XML Element
     * @param document - The Document used to create the element
     */
    protected static Element toXMLElement(ApplicationService applicationService, Document document) {

        // ID and Name are always written. Version and Description are written only when non-empty,
        // matching the defaults fromXMLElement applies when they are absent.
        Element applicationServiceXMLElement = document.createElement(XML_APPLICATION_SERVICE);
        applicationServiceXMLElement.setAttribute(XML_ID, applicationService.getID());
        applicationServiceXMLElement.setAttribute(XML_NAME, applicationService.getName());
        if (!applicationService.getVersion().equals(""))
            applicationServiceXMLElement.setAttribute(XML_VERSION, applicationService.getVersion());
        if (!applicationService.getDescription().equals(""))
            applicationServiceXMLElement.setAttribute(XML_DESCRIPTION,  applicationService.getDescription());  
            

        // Children are appended in a fixed order: bundles, boot, classpath and native libraries,
        // then import services, then dynamic imports. Each library builds its own element from the
        // same document.
        List bundles = applicationService.getBundles();
        Iterator bundlesIterator = bundles.iterator();
        while (bundlesIterator.hasNext()) {
            applicationServiceXMLElement.appendChild(((Bundle)bundlesIterator.next()).toXMLElement(document));
        }

        List bootLibraries = applicationService.getBootLibraries();
        Iterator bootIterator = bootLibraries.iterator();
        while (bootIterator.hasNext()) {
            applicationServiceXMLElement.appendChild(((BootLibrary)bootIterator.next()).toXMLElement(document));
        }

        List classpathLibraries = applicationService.getClasspathLibraries();
        Iterator classpathIterator = classpathLibraries.iterator();
        while (classpathIterator.hasNext()) {
            applicationServiceXMLElement.appendChild(((ClasspathLibrary)classpathIterator.next()).toXMLElement(document));
        }

        List nativeLibraries = applicationService.getNativeLibraries();
        Iterator nativeIterator = nativeLibraries.iterator();
        while (nativeIterator.hasNext()) {
            applicationServiceXMLElement.appendChild(((NativeLibrary)nativeIterator.next()).toXMLElement(document));
        }

        List importServices = applicationService.getImportServices();
        // Each string becomes an element with one text child, for example "svc.a" gives an
        // ImportService element whose text is "svc.a", which fromXMLElement reads back through
        // getFirstChild.
        for (int counter = 0; counter < importServices.size(); counter++) {
            Element  importServiceXMLElement = document.createElement(XML_IMPORT_SERVICE);
            Text importServiceXMLElementText = document.createTextNode((String)importServices.get(counter));
            importServiceXMLElement.appendChild(importServiceXMLElementText);
            applicationServiceXMLElement.appendChild(importServiceXMLElement);
        }

        List dynamicImportPackage = applicationService.getDynamicImportPackage();
        for (int counter = 0; counter < dynamicImportPackage.size(); counter++) {
            Element  dynamicImportPackageXMLElement = document.createElement(XML_DYNAMICIMPORT_PACKAGE);
            Text dynamicImportPackageXMLElementText = document.createTextNode((String)dynamicImportPackage.get(counter));
            dynamicImportPackageXMLElement.appendChild(dynamicImportPackageXMLElementText);
            applicationServiceXMLElement.appendChild(dynamicImportPackageXMLElement);
        }
        
        return applicationServiceXMLElement;
    }


    /**
     * Determine if another ApplicationService is equal to this one
     *
     * ApplicationService are equal if they have the same ID and version
     * 
     * @param obj the Object to compare
     *
     * @return true if obj is an ApplicationService, and has the same ID and version
     */
    public boolean equals(Object obj) {
        // Only ID and version count, both compared case-sensitively. Name, description and all
        // lists are ignored, so "abc" and "ABC" at the same version are unequal here even though
        // findApplicationService treats them as one ID.
        if (!(obj instanceof ApplicationService))
            return false;
        ApplicationService applicationService = (ApplicationService) obj;
        if ( !ID.equals(applicationService.ID) || !version.equals(applicationService.version))
            return false;
                
        return true;
    }
    /**
     * @return A hashcode for the ApplicationService
     */
    public int hashCode() {
        // The sum of the ID and version hashes uses exactly the fields equals compares, so equal
        // services always share a hash code.
        int hashCode = 0;
        hashCode += ID.hashCode();
        hashCode += version.hashCode();
        return hashCode;
    }

    /**
     * @return String details for the ApplicationService object
     */
    public String toString() {
        // Prints ID, name, version, description, import services, dynamic imports and bundles. The
        // boot, classpath and native library lists are left out.
        return new StringBuffer("ID=")
            .append(ID)
            .append(" ")
            .append(XML_NAME)
            .append("=")
            .append(name)
            .append(" ")
            .append(XML_VERSION)
            .append(" = ")
            .append(version)
            .append(" ")
            .append(XML_DESCRIPTION)
            .append(" = ")
            .append(description)
            .append(" ")
            .append(XML_IMPORT_SERVICE)
            .append("s = ")
            .append(importServices)
            .append(" ")
            .append(XML_DYNAMICIMPORT_PACKAGE)
            .append(" = ")
            .append(dynamicImportPackage)
            .append(" ")
            .append("Bundle")
            .append("s = ")
            .append(bundles)
            .toString();
    }

}
