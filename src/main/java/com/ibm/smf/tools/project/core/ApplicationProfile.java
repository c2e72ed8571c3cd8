/*
 * Holds a platform profile and the ordered list of application services an application uses. From
 * those services it derives the merged sets of bundles, classpath, boot and native libraries and
 * dynamic import packages. The constructor enforces that the used services include every service
 * the platform profile requires. fromXMLElement parses an ApplicationProfile element by resolving
 * each UsesApplicationService against the parsed platform profile's services, and toXMLElement
 * writes the platform profile followed by one UsesApplicationService element per used service.
 */
package com.ibm.smf.tools.project.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Contains the parsed description of what the target application needs at runtime.
 * This includes ApplicationServices elements from Platform Profiles, as well as 
 * discovered Application Service, Bundles elements corresponding to the Application
 * Service's Uses Bundles and bundles that they require.
 * 
 * This is just a JavaBean where the properties have been filled in as a service to 
 * the everyone that uses an Application Profile.  It does no work other than some minor 
 * error checking.
 */
public class ApplicationProfile {

	/**
	 * Never null after construction; the constructor throws otherwise.
	 */
	protected PlatformProfile platformProfile;
	/**
	 * Never null; a null argument is replaced by the immutable empty list. A non-null list is kept
	 * as the same reference, so later changes by the caller are visible here.
	 */
	protected List usesApplicationServices;
	
	static final String XML_APPLICATION_PROFILE = "ApplicationProfile";
	private static final String XML_USES_APPLICATION_SERVICE = "UsesApplicationService";

	/**
	 * <p>
	 * Creates an instance of the ApplicationProfile class given a platfrom profile and a 
	 * list of ApplicationServices that the application uses.  usesApplicationServices must
	 * contain platformProfile.getRequiredApplicationServices().  platformProfile cannot 
	 * be null.  usesApplicationServices can be null, which is treated as an empty list.
	 * Any ApplicationServices 
	 * added will be independent of the PlatformProfile's services.  In other words, they are
	 * expected to be a complete set of ApplicationServices.  Dont forget to add the Platform
	 * Profile's required services if necessary.
	 * </p><p>
	 * A constraint of an application profile is that its uses application services
	 * must contain all of the platform profile's required application services.
	 * </p>
	 * @param	platformProfile The platform profile the application requires/uses
	 * @param	usesApplicationServices The application services the application uses
	 */
	public ApplicationProfile(
		PlatformProfile platformProfile,
		List usesApplicationServices) {

		if (platformProfile == null)
			throw new RuntimeException(
				"parameter platformProfile cannot be null");

		this.platformProfile = platformProfile;

		this.usesApplicationServices =
			usesApplicationServices == null ? Collections.EMPTY_LIST : usesApplicationServices;

		// containsAll compares with equals, so each required service must equal some used service;
		// order and extra services do not matter. This also runs for profiles parsed by
		// fromXMLElement, where a failure surfaces as a RuntimeException rather than an
		// XMLParseException.
		if (!this
			.usesApplicationServices
			.containsAll(
				this
					.platformProfile
					.getRequiredApplicationServices()))
			throw new RuntimeException(
				"usesApplicationServices must contain platformProfile.getRequiredApplicationServices()");
	}

	/**
	 * Returns the platform profile that the application profile uses.
	 * @return Platform Profile, e.g. the entire environment described therein.
	 */
	public PlatformProfile getPlatformProfile() {
		return platformProfile;
	}

	/**
	 * Returns the Application Services used by an application 
	 * @return a List of ApplicationServices used by an application, 
	 * specified by the &lt;UsesApplicationService&gt; elements.
	 * In the event the&lt;UsesApplicationService&gt; elements are
	 * processed, and there are none, and empty List is returned.
	 */
	public List getUsesApplicationServices() {
		return usesApplicationServices;
	}

	/**
	 * Returns the Bundles used by the UsesApplicationServices.
	 * @return a Set of Bundles
	 */
	public Set getBundles() {
		// Merges each used service's bundles; a bundle shared by several services appears once, as
		// decided by its equals and hashCode.
		Set bundles = new HashSet();
		for (int counter = 0; counter < usesApplicationServices.size(); counter++) {
			bundles.addAll(((ApplicationService)usesApplicationServices.get(counter)).getBundles());
		}
		// When nothing was found the immutable Collections.EMPTY_SET is returned, so callers must
		// not add to an empty result; a non-empty result is a fresh HashSet.
		return (bundles.isEmpty() ? Collections.EMPTY_SET : bundles);
	}

	/**
	 * Returns the Classpath Libraries used by the UsesApplicationServices.
	 */
	public Set getClasspathLibraries() {
		Set libraries = new HashSet();

		for (int counter = 0; counter < usesApplicationServices.size(); counter++) {
			libraries.addAll(((ApplicationService)usesApplicationServices.get(counter)).getClasspathLibraries());
		}

		// Same pattern as getBundles: duplicates collapse, and an empty result is the immutable
		// empty set.
		return (libraries.isEmpty() ? Collections.EMPTY_SET : libraries);
	}

	/**
	 * Returns the Bootpath Libraries used by the UsesApplicationServices.
	 */
	public Set getBootpathLibraries() {
		Set libraries = new HashSet();

		for (int counter = 0; counter < usesApplicationServices.size(); counter++) {
			libraries.addAll(((ApplicationService)usesApplicationServices.get(counter)).getBootLibraries());
		}

		return (libraries.isEmpty() ? Collections.EMPTY_SET : libraries);
	}

	/**
	 * Returns the Native Libraries used by the UsesApplicationServices.
	 */
	public Set getNativeLibraries() {
		Set libraries = new HashSet();

		for (int counter = 0; counter < usesApplicationServices.size(); counter++) {
			libraries.addAll(((ApplicationService)usesApplicationServices.get(counter)).getNativeLibraries());
		}

		return (libraries.isEmpty() ? Collections.EMPTY_SET : libraries);
	}

	/**
	 * Returns the Dynamic Import Package values used by the UsesApplicationServices
	 */
	public Set getDynamicImportPackage() {
		Set dynamicImportPackage = new HashSet();

		for (int counter = 0; counter < usesApplicationServices.size(); counter++) {
			// Values from all services are merged the same way, and the iteration order of the
			// result is unspecified since it is a HashSet.
			dynamicImportPackage.addAll(((ApplicationService)usesApplicationServices.get(counter)).getDynamicImportPackage());
		}

		return (dynamicImportPackage.isEmpty() ? Collections.EMPTY_SET : dynamicImportPackage);
	}
	
	protected static ApplicationProfile fromXMLElement(Element xmlElement) throws XMLParseException {
		// The element passed must itself be the ApplicationProfile element; any other tag name is
		// rejected, and the message includes the name it had.
		if (!xmlElement.getNodeName().equals(XML_APPLICATION_PROFILE)) {
			throw new XMLParseException(
				new StringBuffer("xmlElement must be ").append(XML_APPLICATION_PROFILE).append("(it was \"").append(xmlElement.getNodeName()).append("\")").toString());
		}
		
		PlatformProfile platformProfile = null;
		List usesApplicationServices = null;
		String usesApplicationServiceID = null;
		String usesApplicationServiceVersion = null;
		ApplicationService usesApplicationService = null;
		NodeList usesApplicationServicesNodeList = null; 
		
		// getElementsByTagName searches all descendants, not only direct children, and only the
		// first PlatformProfile found in document order is parsed.
		if (xmlElement.getElementsByTagName("PlatformProfile").getLength() == 0)
			throw new XMLParseException(
				new StringBuffer(XML_APPLICATION_PROFILE)
					.append(" must have element ")
						.append("PlatformProfile")
							.toString());
		
		// The second argument is passed as null; the parsed platform profile supplies the services
		// that the uses elements are matched against below.
		platformProfile = PlatformProfile
							.fromXMLElement(
								(Element)xmlElement
									.getElementsByTagName(
										"PlatformProfile")
											.item(0),
								null);
		
		usesApplicationServicesNodeList = xmlElement
											.getElementsByTagName(
												XML_USES_APPLICATION_SERVICE);

		// Fails early when uses are listed but the platform profile offers no services at all,
		// since none of them could match.
		if (usesApplicationServicesNodeList.getLength() != 0 &&
			platformProfile.getApplicationServices().isEmpty()) {
			throw new XMLParseException(
				"Could not match RequriedApplicationServices with ApplicationServices");
		}
		
		if (usesApplicationServicesNodeList.getLength() != 0) {
			usesApplicationServices = new ArrayList();
			for (int counter = 0; 
					counter < usesApplicationServicesNodeList.getLength();
					counter++) {
				// Reset for each element so a match from the previous element cannot carry over
				// into this one.
				usesApplicationServiceID = null;
				usesApplicationServiceVersion = null;
				usesApplicationService = null;
				
				usesApplicationServiceID = 
					((Element)usesApplicationServicesNodeList
									.item(counter))
										.getAttribute("ID");
				
				if (usesApplicationServiceID == null) {
					throw new XMLParseException(
						new StringBuffer(XML_USES_APPLICATION_SERVICE)
							.append(" must have attribute ")
								.append("ID")
									.toString());
				}
				
				usesApplicationServiceVersion =
					((Element)usesApplicationServicesNodeList
									.item(counter))
										.getAttribute(
											"Version");
				
				// Set version of used application service to empty string
				// if version attribute did not exist.  This is
				// equivalent to null.
				usesApplicationServiceVersion = 
					usesApplicationServiceVersion == null ?
						"" : usesApplicationServiceVersion;
				
				// Linear search through the platform profile's services, where the first with an
				// equal ID and an equal version wins. Example: ID="x" Version="2" matches only a
				// service whose getID() is "x" and getVersion() is "2"; a service "x" at version
				// "1" is skipped.
				for (Iterator applicationServicesIterator = 
								platformProfile.getApplicationServices()
													.iterator();
						applicationServicesIterator.hasNext() && 
							usesApplicationService == null;) {
					ApplicationService currentApplicationService = 
						(ApplicationService)applicationServicesIterator.next();
					
					if (currentApplicationService.getID().equals(
							usesApplicationServiceID) &&
						currentApplicationService.getVersion().equals(
							usesApplicationServiceVersion)) {
						usesApplicationService = currentApplicationService;
						break;
					}
				}
			
				// An unmatched element fails the whole parse, naming the ID and version that were
				// looked for.
				if (usesApplicationService == null) {
					throw new XMLParseException(
						new StringBuffer("Could not match ")
							.append(XML_USES_APPLICATION_SERVICE)
								.append(" (")
									.append("ID")
										.append("=")
											.append(usesApplicationServiceID)
												.append(" ")
													.append("Version")
														.append("=")
															.append(usesApplicationServiceVersion)
																.append(") with an ApplicationService in the ")
																	.append("PlatformProfile")
																		.toString());
				}
				
				// Services are kept in document order, and a repeated element adds the same
				// service again.
				usesApplicationServices.add(usesApplicationService);
			}
		} else {
			// No uses elements yields the immutable empty list; the constructor then passes only
			// if the platform profile requires no services.
			usesApplicationServices = Collections.EMPTY_LIST;
		}
		
		return new ApplicationProfile(platformProfile, usesApplicationServices);
	}
	
	protected static Element toXMLElement(ApplicationProfile applicationProfile,
												Document document) {
		Element applicationProfileXMLElement = 
			document.createElement(XML_APPLICATION_PROFILE);
		
		// The platform profile element is always the first child, before any
		// UsesApplicationService elements.
		applicationProfileXMLElement.appendChild(
			PlatformProfile.toXMLElement(applicationProfile.getPlatformProfile(),
											document));
		
		List usesApplicationServices = 
			applicationProfile.getUsesApplicationServices();
		
			for (int counter = 0; counter < usesApplicationServices.size();
					counter++) {
				Element usesApplicationServiceXMLElement = 
					document.createElement(XML_USES_APPLICATION_SERVICE);
		
				usesApplicationServiceXMLElement.setAttribute(
						"ID",
							((ApplicationService)usesApplicationServices.get(counter))
								.getID());
		
				// The Version attribute is written only when the service's version has at least
				// one character; the ID is always written.
				if (((ApplicationService)
						usesApplicationServices.get(counter)).getVersion()
									.length() != 0) {
					usesApplicationServiceXMLElement.setAttribute(
							"Version",
								((ApplicationService)usesApplicationServices.get(counter))
									.getVersion());
				}
			
				applicationProfileXMLElement.appendChild(
									usesApplicationServiceXMLElement);
			}

		return applicationProfileXMLElement;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof ApplicationProfile)) {
			return false;
		} else {		
			ApplicationProfile applicationProfile =
				(ApplicationProfile)obj;
		
			// List equality is order-sensitive, so two profiles using the same services in a
			// different order are not equal.
			if (platformProfile.equals(applicationProfile.platformProfile) &&
				usesApplicationServices.equals(applicationProfile.usesApplicationServices)) {
					return true;	
			} else {
				return false;
			}	
		}
	}
	
	public int hashCode() {
		int hashCode = 0;
		// Sum of the two field hashes, consistent with equals since both use the same fields.
		hashCode += platformProfile.hashCode();
		hashCode += usesApplicationServices.hashCode();
		return hashCode;
	}
	
	public String toString() {
		return new StringBuffer("PlatformProfile")
						.append(" = ")
							.append(getPlatformProfile())
								.append(" ")
									.append(XML_USES_APPLICATION_SERVICE)
										.append("s = ")
											.append(getUsesApplicationServices())
												.toString();
	}
}
