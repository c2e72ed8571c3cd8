package com.ibm.smf.tools.project.core;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * PlatformProfile is a class that represents a Platform Profile descriptor.
 * 
 *
 */
public class PlatformProfile {

	private static final String PSP_GENERATED_JCL_ID =
		"PSP_GENERATED_JCL_ID"; //$NON-NLS-1$
	private static final String PSP_GENERATED_JCL_NAME =
		CoreMessages.getString(
			"PlatformProfile.Extension_Services_Generated_JRE_1"); //$NON-NLS-1$

	protected URL uri;
	protected String version;
	protected String provider;
	protected String name;
	protected String description;
	protected JCL jcl;
	protected List applicationServices;
	protected List requiredApplicationServices;
	protected List requiredRuntimeServices;
	//The JCL needs to exist for the profile to resolve
	protected boolean jclExists = true;
	protected String invalidError = null;

	protected static final String XML_PLATFORM_PROFILE = "PlatformProfile"; //$NON-NLS-1$
	private static final String XML_ID = "ID"; //$NON-NLS-1$
	private static final String XML_PROVIDER = "Provider"; //$NON-NLS-1$
	private static final String XML_NAME = "Name"; //$NON-NLS-1$
	private static final String XML_DESCRIPTION = "Description"; //$NON-NLS-1$
	private static final String XML_VERSION = "Version"; //$NON-NLS-1$
	private static final String XML_REQUIRED_APPLICATION_SERVICE =
		"RequiredApplicationService"; //$NON-NLS-1$
	private static final String XML_REQUIRED_RUNTIME_SERVICE =
		"RequiredRuntimeService"; //$NON-NLS-1$

	/**
	 * 
	 * Constructor
	 * 
	 * @param uri the identifier of the platform profile
	 * @param version the version of the platform profile
	 * @param provider the provider of the platform profile
	 * @param name the name of the platform profile
	 * @param description the description of the platform profile
	 * @param jcl the JCL that the platform profile requires for compiling
	 * @param applicationServices the list of application services for the platform profile
	 * @param requiredApplicationServices the list of the application services that the profile requires
	 * @param requiredRuntimeServices the list of the runtime services that the profile requires
	 * 
	 */
	public PlatformProfile(
		URL uri,
		String version,
		String provider,
		String name,
		String description,
		JCL jcl,
		List applicationServices,
		List requiredApplicationServices,
		List requiredRuntimeServices) {
		super();

		if (uri == null) {
			throw new RuntimeException("parameter uri cannot be null"); //$NON-NLS-1$
		}

		this.uri = uri;

		// Version, provider and description are never null after construction; missing values
		// become "". getDisplayNameAndVersion and toXMLElement rely on calling length() on them.
		this.version = version == null ? "" : version; //$NON-NLS-1$
		this.provider = provider == null ? "" : provider; //$NON-NLS-1$
		if (name == null) {
			throw new RuntimeException("parameter name cannot be null"); //$NON-NLS-1$
		}
		this.name = name;
		this.description = description == null ? "" : description; //$NON-NLS-1$

		if (jcl == null) {
			throw new RuntimeException("parameter jcl can not be null"); //$NON-NLS-1$
		}
		this.jcl = jcl;
		// This runs before the service lists are assigned, so createVMifNeeded can only rely on
		// the JCL. It sets jclExists as a side effect, and it throws for an unrecognized JCL type,
		// which makes construction fail.
		createVMifNeeded(this);

		this.applicationServices =
			applicationServices == null
				? Collections.EMPTY_LIST
				: applicationServices;
		this.requiredApplicationServices =
			requiredApplicationServices == null
				? Collections.EMPTY_LIST
				: requiredApplicationServices;
		// The required lists must hold only entries found in applicationServices by equals.
		// fromXMLElement meets this by resolving each reference to an instance taken from that
		// same list.
		if (!this.applicationServices.containsAll(this.requiredApplicationServices)) {
			throw new RuntimeException(
				"requiredApplicationServices must all be contained in applicationServices"); //$NON-NLS-1$
		}
		this.requiredRuntimeServices =
			requiredRuntimeServices == null
				? Collections.EMPTY_LIST
				: requiredRuntimeServices;
		if (!this.applicationServices.containsAll(this.requiredRuntimeServices)) {
			throw new RuntimeException(
				"requiredRuntimeServices must all be contained in applicationServices"); //$NON-NLS-1$
		}

	}

	/**
	 * Gets the displayable name and version in the following
	 * format: name (version)
	 */
	public String getDisplayNameAndVersion() {
		// With an empty version only the name is shown. Otherwise, for example, "Core" with "1.0"
		// becomes "Core (1.0)".
		if (getVersion().length()>0)
			return getName()+" ("+getVersion()+")"; //$NON-NLS-2$ //$NON-NLS-1$
		return getName();
	}
	
	/**
	 * 
	 * @return the identifier of the platform profile
	 */
	public URL getURI() {
		return uri;
	}

	/**
	 * 
	 * @return the version of the platform profile
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * 
	 * @return the provider of the platform profile
	 */
	public String getProvider() {
		return provider;
	}
	/**
	 * 
	 * @return the name of the platform profile
	 */
	public String getName() {
		return name;
	}
	/**
	 * 
	 * @return the description of the platform profile
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * 
	 * @return the JCL that the platform profile requires for compiling
	 */
	public JCL getJCL() {
		return jcl;
	}
	/**
	 * 
	 * @return the list of application services for the platform profile
	 */
	public List getApplicationServices() {
		return applicationServices;
	}
	/**
	 * 
	 * @return the list of the application services that the profile requires
	 */
	public List getRequiredApplicationServices() {
		return requiredApplicationServices;
	}
	/**
	 * 
	 * @return the list of the runtime services that the profile requires
	 */
	public List getRequiredRuntimeServices() {
		return requiredRuntimeServices;
	}
	/**
	 * 
	 * @return a set of all the bundles required for the application
	 * services of the platform profile
	 */
	public Set getAllBundles() {
		Set bundles = new HashSet();
		for (int counter = 0; counter < applicationServices.size(); counter++) {
			bundles.addAll(
				((ApplicationService) applicationServices.get(counter))
					.getBundles());
		}
		return bundles.isEmpty() ? Collections.EMPTY_SET : bundles;
	}

	/**
	 * Parses the given xmlElement as a platform profile
	 */
	protected static PlatformProfile fromXMLElement(
		Element xmlElement,
		ResourceBundle resourceBundle)
		throws XMLParseException {
		if (!xmlElement.getNodeName().equals(XML_PLATFORM_PROFILE)) {
			throw new XMLParseException(
				"xmlElement must be " //$NON-NLS-1$
					+ XML_PLATFORM_PROFILE
					+ " (it was \"" //$NON-NLS-1$
					+ xmlElement.getNodeName()
					+ "\")"); //$NON-NLS-1$
		}

		// ID and Name are required. Version, Provider and Description default to "" when absent.
		if (xmlElement.getAttributes().getNamedItem(XML_ID) == null) {
			throw new XMLParseException(
				XML_PLATFORM_PROFILE + " must have attribute " + XML_ID); //$NON-NLS-1$
		}
		String uriString =
			xmlElement.getAttributes().getNamedItem(XML_ID).getNodeValue();
		URL uri;
		try {
			// The ID has to be a valid URL, because the constructor and equals depend on a
			// non-null uri.
			uri = new URL(uriString);
		} catch (MalformedURLException e) {
			throw new XMLParseException(
				XML_PLATFORM_PROFILE
					+ " attribute " //$NON-NLS-1$
					+ XML_ID
					+ " could not be parsed as a URI"); //$NON-NLS-1$
		}

		String version = null;
		if (xmlElement.getAttributes().getNamedItem(XML_VERSION) != null) {
			version =
				xmlElement
					.getAttributes()
					.getNamedItem(XML_VERSION)
					.getNodeValue();
		} else {
			version = ""; //$NON-NLS-1$
		}

		String provider = null;
		if (xmlElement.getAttributes().getNamedItem(XML_PROVIDER) != null) {
			provider =
				xmlElement
					.getAttributes()
					.getNamedItem(XML_PROVIDER)
					.getNodeValue();
		} else {
			provider = ""; //$NON-NLS-1$
		}

		if (xmlElement.getAttributes().getNamedItem(XML_NAME) == null) {
			throw new XMLParseException(
				XML_PLATFORM_PROFILE + " must have attribute " + XML_NAME); //$NON-NLS-1$
		}
		String name =
			xmlElement.getAttributes().getNamedItem(XML_NAME).getNodeValue();

		String description = null;
		if (xmlElement.getAttributes().getNamedItem(XML_DESCRIPTION) != null) {
			description =
				xmlElement
					.getAttributes()
					.getNamedItem(XML_DESCRIPTION)
					.getNodeValue();
		} else {
			description = ""; //$NON-NLS-1$
		}

		NodeList jclNodeList = xmlElement.getElementsByTagName("JCL"); //$NON-NLS-1$
		if (jclNodeList == null || jclNodeList.getLength() == 0) {
			throw new XMLParseException(
				XML_PLATFORM_PROFILE + " must have element JCL"); //$NON-NLS-1$
		}
		// Only the first JCL element is used. getElementsByTagName searches all descendants, so a
		// JCL nested anywhere under the profile counts.
		JCL jcl = JCL.fromXMLElement((Element) jclNodeList.item(0), resourceBundle);

		List applicationServices = null;
		// This also matches ApplicationService elements at any depth, not just direct children.
		NodeList applicationServicesNodeList =
			xmlElement.getElementsByTagName("ApplicationService"); //$NON-NLS-1$
		if (applicationServicesNodeList.getLength() != 0) {
			applicationServices = new ArrayList();
			for (int counter = 0;
				counter < applicationServicesNodeList.getLength();
				counter++) {
				applicationServices.add(
					ApplicationService.fromXMLElement(
						(Element) applicationServicesNodeList.item(counter), resourceBundle));
			}
		} else {
			applicationServices = Collections.EMPTY_LIST;
		}

		List requiredApplicationServices = null;
		NodeList requiredApplicationServicesNodeList =
			xmlElement.getElementsByTagName(XML_REQUIRED_APPLICATION_SERVICE);
		if (requiredApplicationServicesNodeList.getLength() != 0) {
			// References can only be resolved against declared services, so any reference with
			// none declared is a parse error.
			if (applicationServices == null || applicationServices.size() == 0) {
				throw new XMLParseException(
					"Could not match RequriedApplicationServices with ApplicationServices"); //$NON-NLS-1$
			}

			requiredApplicationServices = new ArrayList();
			for (int counter = 0;
				counter < requiredApplicationServicesNodeList.getLength();
				counter++) {
				Element requiredApplicationServiceElement =
					(Element) requiredApplicationServicesNodeList
						.item(counter);
				ApplicationService requiredApplicationService =
					resolveApplicationServiceReference(
						applicationServices,
						requiredApplicationServiceElement, resourceBundle);
				requiredApplicationServices.add(requiredApplicationService);
			}
		} else {
			requiredApplicationServices = Collections.EMPTY_LIST;
		}

		List requiredRuntimeServices = null;
		NodeList requiredRuntimeServicesNodeList =
			xmlElement.getElementsByTagName(XML_REQUIRED_RUNTIME_SERVICE);
		if (requiredRuntimeServicesNodeList.getLength() != 0) {
			if (applicationServices == null || applicationServices.size() == 0) {
				throw new XMLParseException(
					"Could not match RequriedRuntimeServices with ApplicationServices"); //$NON-NLS-1$
			}

			requiredRuntimeServices = new ArrayList();
			for (int counter = 0;
				counter < requiredRuntimeServicesNodeList.getLength();
				counter++) {
				Element requiredRuntimeServiceElement =
					(Element) requiredRuntimeServicesNodeList.item(counter);
				ApplicationService requiredRuntimeService =
					resolveApplicationServiceReference(
						applicationServices,
						requiredRuntimeServiceElement, resourceBundle);
				requiredRuntimeServices.add(requiredRuntimeService);
			}
		} else {
			requiredRuntimeServices = Collections.EMPTY_LIST;
		}

		//resolve any NL strings
		name = PlatformProfileReader.resolveNLString(name, resourceBundle);
		provider = PlatformProfileReader.resolveNLString(provider, resourceBundle);
		description = PlatformProfileReader.resolveNLString(description, resourceBundle);	
		return new PlatformProfile(
			uri,
			version,
			provider,
			name,
			description,
			jcl,
			applicationServices,
			requiredApplicationServices,
			requiredRuntimeServices);
	}

	/**
	 * Helper used in parsing a platform profile, to resolve an Application Service reference
	 * into a real instance of an Application Service.
	 * 
	 *  @param applicationServices a list of applicationServices
	 *  @param applicationServiceReferenceElement a reference to an application service, ie this will be a <RequiredApplicationService> or <RequiredRuntimeService> parsed from the profile
	 *  
	 *  @return an ApplicationService from the given applicationServices List that is referenced by the given reference element
	 */
	protected static ApplicationService resolveApplicationServiceReference(
		List applicationServices,
		Element applicationServiceReferenceElement, ResourceBundle resourceBundle)
		throws XMLParseException {
		String applicationServiceID =
			applicationServiceReferenceElement.getAttribute(
			XML_ID);
		String applicationServiceVersion =
			applicationServiceReferenceElement.getAttribute(
				XML_VERSION);

		ApplicationService applicationService = null;

		for (Iterator applicationServicesIterator =
			applicationServices.iterator();
			applicationServicesIterator.hasNext()
				&& applicationService == null;
			) {
			ApplicationService currentApplicationService =
				(ApplicationService) applicationServicesIterator.next();
			if (currentApplicationService
				.getID()
				.equals(applicationServiceID)
				&& ((currentApplicationService.getVersion() == null
					&& applicationServiceVersion == null)
					|| currentApplicationService
						.getVersion()
						.equals(applicationServiceVersion))) {
				applicationService = currentApplicationService;
				break;
			}
		}

		if (applicationService == null) {
			throw new XMLParseException(
				"Could not match ApplicationService reference (" //$NON-NLS-1$
					+ XML_ID
					+ "=" //$NON-NLS-1$
					+ applicationServiceID
					+ " " //$NON-NLS-1$
					+ XML_VERSION
					+ "=" //$NON-NLS-1$
					+ applicationServiceVersion
					+ ") with an ApplicationService"); //$NON-NLS-1$
		}

		return applicationService;
	}

	/**
	 * 
	 * Create the XML element that represents the given PlatformProfile instance,
	 * and all of its contents...
	 * 
	 */
	protected static Element toXMLElement(
		PlatformProfile platformProfile,
		Document document) {

		Element platformProfileXMLElement =
			document.createElement(XML_PLATFORM_PROFILE);

		platformProfileXMLElement.setAttribute(
			XML_ID,
			platformProfile.getURI().toString());
		// Empty optional attributes are omitted on write. fromXMLElement reads a missing attribute
		// back as "", so the round trip keeps the value.
		if (platformProfile.getVersion().length() != 0) {
			platformProfileXMLElement.setAttribute(XML_VERSION,
				platformProfile.getVersion());
		}
		if (platformProfile.getProvider().length() != 0) {
			platformProfileXMLElement.setAttribute(XML_PROVIDER,
				platformProfile.getProvider());
		}
		platformProfileXMLElement.setAttribute(
			XML_NAME,
			platformProfile.getName());
		if (platformProfile.getDescription().length() != 0) {
			platformProfileXMLElement.setAttribute(XML_DESCRIPTION,
				platformProfile.getDescription());
		}

		Element jclXMLElement = JCL.toXMLElement(platformProfile.jcl, document);
		platformProfileXMLElement.appendChild(jclXMLElement);

		List applicationServices = platformProfile.getApplicationServices();
		for (Iterator applicationServicesIterator =
			applicationServices.iterator();
			applicationServicesIterator.hasNext();
			) {
			platformProfileXMLElement.appendChild(
				ApplicationService.toXMLElement(
					(ApplicationService) applicationServicesIterator.next(),
					document));
		}

		List requiredApplicationServices =
			platformProfile.getRequiredApplicationServices();
		for (int counter = 0;
			counter < requiredApplicationServices.size();
			counter++) {
			Element requiredApplicationServiceXMLElement =
				document.createElement(XML_REQUIRED_APPLICATION_SERVICE);
			requiredApplicationServiceXMLElement.setAttribute(
				XML_ID,
				((ApplicationService) requiredApplicationServices.get(counter))
					.getID());
			// The Version attribute is always written, even when empty. On read an empty attribute
			// and a missing one both give "", so references still match.
			requiredApplicationServiceXMLElement.setAttribute(
				XML_VERSION,
				((ApplicationService) requiredApplicationServices.get(counter))
					.getVersion());
			platformProfileXMLElement.appendChild(
				requiredApplicationServiceXMLElement);
		}

		List requiredRuntimeServices =
			platformProfile.getRequiredRuntimeServices();
		for (int counter = 0;
			counter < requiredRuntimeServices.size();
			counter++) {
			Element requiredRuntimeServiceXMLElement =
				document.createElement(XML_REQUIRED_RUNTIME_SERVICE);
			requiredRuntimeServiceXMLElement.setAttribute(
				XML_ID,
				((ApplicationService) requiredRuntimeServices.get(counter)).getID());
			requiredRuntimeServiceXMLElement.setAttribute(
				XML_VERSION,
				((ApplicationService) requiredRuntimeServices.get(counter)).getVersion());
			platformProfileXMLElement.appendChild(
				requiredRuntimeServiceXMLElement);
		}

		return platformProfileXMLElement;
	}

	/**
	 * This method will create a vm install if needed.  
	 * 
	 * @param platformProfile the platform profile whose JCL is to be used in this choice
	 * @return a VMInstall, or null if none could be found or created
	 */
	public static IVMInstall createVMifNeeded(PlatformProfile platformProfile) {
		JCL jcl = platformProfile.getJCL();
		IVMInstallType vmInstallType = null;
		IVMInstall vmInstall = null;
		// The two J9 types share the J9 lookup. Any other value marks the JCL missing and throws.
		switch (jcl.getType()) {
			case JCL.TYPE_ECLIPSE_JRE :
				// use the default VM
				vmInstall = JavaRuntime.getDefaultVMInstall();
				// The default VM's own type is used, so for this case vmInstall is already set and
				// nothing is created below.
				vmInstallType = vmInstall.getVMInstallType();
				break;
			case JCL.TYPE_J9_WME :
			case JCL.TYPE_J9_WCE :
				vmInstallType =
					JavaRuntime.getVMInstallType(
						"com.ibm.ive.internal.j9.launcher.J9VMType"); //$NON-NLS-1$
				vmInstall =
					vmInstallType.findVMInstall(
						PSP_GENERATED_JCL_ID + jcl.getSpec());
				//If no J9 install exists at all, create one under the generated id
				try {
					if (vmInstall == null
						&& vmInstallType.getVMInstalls().length == 0) {
						IVMInstall generatedVMInstall =
							vmInstallType.createVMInstall(PSP_GENERATED_JCL_ID);
						generatedVMInstall.setName(PSP_GENERATED_JCL_NAME);
						generatedVMInstall.setInstallLocation(
							vmInstallType.detectInstallLocation());
					}
				} catch (Throwable t) {
					SMFProjectPlugin.logError("Could not find J9 VM", t); //$NON-NLS-1$
					platformProfile.jclExists = false;
					return null;
				}
				break;
			default :
				platformProfile.jclExists = false;
				throw new RuntimeException(
					"Unrecognized JCL_TYPE value"); //$NON-NLS-1$
		}

		// A null type can only come from the J9 lookup, since the default VM case gets its type
		// from an existing install.
		if (vmInstallType == null) {
			// vm install type not found
			SMFProjectPlugin.logWarning(
				"Could not use JCL: " + jcl, //$NON-NLS-1$
				null);
			platformProfile.jclExists = false;
			return null;
		}

		// Reaching here with vmInstall null means no install exists yet under the generated ID for
		// this spec. The later steps build one from the classpath container's entries.
		if (vmInstall == null) {
			// need to create the vm for this spec
			File vmInstallLocation = vmInstallType.detectInstallLocation();
			// Without a detectable install location no VM can be created, so the profile is left
			// in error instead.
			if (vmInstallLocation == null) {
				// no install location
				SMFProjectPlugin.logWarning(
					"Could not find JCL: " + jcl, //$NON-NLS-1$
					null);
				platformProfile.jclExists = false;
				return null;
			}

			// The container is resolved against a project named "dummy". It is only the context
			// for the lookup, and its entries supply the library paths for the new install.
			IClasspathContainer jclContainer = null;
			try {
				jclContainer =
					JavaCore.getClasspathContainer(
						jcl.getJCLAsPath(),
						JavaCore.create(
							SMFProjectPlugin
							.getWorkspace()
								.getRoot()
								.getProject("dummy"))); //$NON-NLS-1$
			} catch (JavaModelException e) {
				SMFProjectPlugin.logWarning(
					"Could not resolve JCL: " + jcl, //$NON-NLS-1$
					e);
			}
			// A null container is treated the same whether the lookup threw or just returned
			// nothing. Both paths log and mark the JCL as missing.
			if (jclContainer == null) {
				SMFProjectPlugin.logWarning(
					"Could not resolve JCL: " + jcl, //$NON-NLS-1$
					null);
				platformProfile.jclExists = false;
				return null;
			}

			IClasspathEntry[] jclLibs =
				jclContainer.getClasspathEntries();
			LibraryLocation[] libraryLocations =
				new LibraryLocation[jclLibs.length];
			// Missing source attachment paths become Path.EMPTY so that each LibraryLocation
			// always gets non-null paths. For example, an entry with no source becomes (path,
			// EMPTY, EMPTY).
			for (int counter = 0; counter < jclLibs.length; counter++) {
				libraryLocations[counter] =
					new LibraryLocation(
						jclLibs[counter].getPath(),
						jclLibs[counter].getSourceAttachmentPath() == null
							? Path.EMPTY
							: jclLibs[counter].getSourceAttachmentPath(),
						jclLibs[counter].getSourceAttachmentRootPath() == null
							? Path.EMPTY
							: jclLibs[counter].getSourceAttachmentRootPath());
			}
			// If the container yields no entries, no install is created. Otherwise later calls
			// would find an install with no libraries under the generated ID.
			if (libraryLocations.length == 0) {
				SMFProjectPlugin.logError(
					"No libraries found for JCL: " + jcl, //$NON-NLS-1$
					null);
				platformProfile.jclExists = false;
				return null;
			}

			// The install ID is the generated prefix plus the spec, so the next call for the same
			// spec finds it through findVMInstall and skips this creation.
			vmInstall =
				vmInstallType.createVMInstall(
					PSP_GENERATED_JCL_ID + jcl.getSpec());
			vmInstall.setName(
				PSP_GENERATED_JCL_NAME + " (" + jcl.getName() + ")"); //$NON-NLS-2$ //$NON-NLS-1$
			vmInstall.setInstallLocation(vmInstallLocation);
			vmInstall.setLibraryLocations(libraryLocations);
		}

		// Every success path resets the flag to true, so a later call can clear an earlier
		// failure.
		platformProfile.jclExists = true;
		return vmInstall;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof PlatformProfile)) {
			return false;
		}
		PlatformProfile platformProfile = (PlatformProfile) obj;
		// Equality uses both uri and version, but hashCode uses only uri. Equal profiles therefore
		// still share a hash code.
		if (uri.equals(platformProfile.uri)
			&& version.equals(platformProfile.version))
			return true;
		return false;
	}

	public int hashCode() {
		return uri.hashCode();
	}
	
	public String toString() {
		return XML_ID
			+ " (uri) = " //$NON-NLS-1$
			+ uri
			+ "\n" //$NON-NLS-1$
			+ XML_PROVIDER
			+ " = " //$NON-NLS-1$
			+ provider
			+ "\n" //$NON-NLS-1$
			+ XML_NAME
			+ " = " //$NON-NLS-1$
			+ name
			+ "\n" //$NON-NLS-1$
			+ XML_DESCRIPTION
			+ " = " //$NON-NLS-1$
			+ description
			+ "\n" //$NON-NLS-1$
			+ "JCL" //$NON-NLS-1$
			+ " = " //$NON-NLS-1$
			+ jcl
			+ "\n" //$NON-NLS-1$
			+ "ApplicationService" //$NON-NLS-1$
			+ "s = " //$NON-NLS-1$
			+ applicationServices
			+ "\n" //$NON-NLS-1$
			+ XML_REQUIRED_APPLICATION_SERVICE
			+ "s = " //$NON-NLS-1$
			+ requiredApplicationServices
			+ "\n" //$NON-NLS-1$
			+ XML_REQUIRED_RUNTIME_SERVICE
			+ "s = " //$NON-NLS-1$
			+ requiredRuntimeServices;
	}
	
	/**
	 * Marks the profile as invalid with the given error message
	 * 
	 * @param message
	 */
	public void setProfileInvalidError(String message) {
		this.invalidError = message;
	}
	
	/**
	 * Indicates that the profile is in an error state because the JCL is
	 * not installed or an invalid error was set
	 * 
	 * @return True indicates that an error has occurred
	 */
	public boolean isInError() {
		// The profile is in error when the JCL could not be set up or when a message was set
		// explicitly.
		if (jclExists && invalidError == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * An error message to display in the ui when the profile is in error
	 * 
	 * @return The error message to display
	 */
	public String getErrorMessage() {
		//Give priority to explicitly set error first
		if (invalidError != null) {
			// An explicitly set message takes precedence over the missing-JCL message.
			return invalidError;
		}
		if (!jclExists) {
			return CoreMessages.getFormattedString("PlatformProfile.JCLNotInstalled", jcl.getName());  //$NON-NLS-1$
		}
		// Null is returned exactly when isInError would return false.
		return null;
	}
}
