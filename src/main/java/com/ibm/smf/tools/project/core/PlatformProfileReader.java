/*
 * Collects PlatformProfile objects from XML files in directories contributed by extensions of the
 * platformprofilerepository extension point. getPlatformProfiles takes each extension, joins the
 * declaring plugin's install URL with the configured relative directory, and resolves that URL to
 * a local directory. It then lists the directory's .xml files and passes each file to read,
 * together with the plugin's class loader. read parses the file, looks up an optional resource
 * bundle through getResourceBundle, and converts every PlatformProfile element. A file that cannot
 * be read is skipped, so one corrupt file does not stop the others. resolveNLString maps "%key"
 * strings through such a bundle.
 */
package com.ibm.smf.tools.project.core;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PlatformProfileReader {

	/**
	 * Debug option key. Boolean.valueOf gives false when the option is absent, so tracing is off
	 * unless it is set to "true".
	 */
	private static final String TRACING_STRING = "com.ibm.smf.tools.project/platformprofilereader"; //$NON-NLS-1$
	/**
	 * Read once when the class loads, so changing the option later has no effect until the class
	 * is reloaded.
	 */
	public static final boolean TRACING = Boolean.valueOf(Platform.getDebugOption(TRACING_STRING)).booleanValue();

	/**
	 * Attribute on the first PlatformProfile element that names the resource bundle used for
	 * translations.
	 */
	private static final String XML_PROPERTY_FILE = "PropertyFile";
    
	// Prefix for messages from xml. Within message,
	//  represents prefix of key into Resource Bundle.
	protected static final String KEY_PREFIX = "%";
	// double prefix is interpreted as prefixed by single "%".
	protected static final String KEY_DOUBLE_PREFIX = "%%";

	// Prevent instantiation
	private PlatformProfileReader() {}
	
	// Get all PlatformProfiles from all XML configuration
	//  files in the platform profile repository directories.
	public static List getPlatformProfiles() {
		// Get all platform profile repository extensions.
		IExtension platformProfileRepositoryExtensions[] = Platform
				.getPluginRegistry()
				.getExtensionPoint(
						"com.ibm.smf.tools.project.platformprofilerepository") //$NON-NLS-1$
				.getExtensions();

		// Accumulates profiles from every repository and file. It stays empty when no extension is
		// registered.
		List platformProfiles = new ArrayList();

		// Only the value of the first configuration element of each extension is used, as a
		// directory relative to that plugin's install location.
		for (int counter = 0; counter < platformProfileRepositoryExtensions.length; counter++) {
			// Each extension should have an element which specifies
			//  the path to the xml configuration files
			String relativeDirectory = platformProfileRepositoryExtensions[counter]
					.getConfigurationElements()[0].getValueAsIs();

			if (TRACING)
				SMFProjectPlugin.logOK(new StringBuffer("Found Platform Profile Repository: ").append( //$NON-NLS-1$
								platformProfileRepositoryExtensions[counter].getLabel()).append(":").append( //$NON-NLS-1$
								relativeDirectory).toString(), null);

			// Built by plain string concatenation, so the install URL and relativeDirectory must
			// join into a valid URL with no separator added.
			URL directoryURL = null;
			try {
				// Construct URL for platform profile directory
				directoryURL = new URL(platformProfileRepositoryExtensions[counter]
						.getDeclaringPluginDescriptor().getInstallURL().toString()
						+ relativeDirectory);
			} catch (MalformedURLException e) {
				SMFProjectPlugin.logError("Could not get URL", e);
			}
			// Resolve the platform URL
			try {
				// Turns the plugin-relative URL into a local one, whose host and path can then
				// form a filesystem path.
				directoryURL = Platform.resolve(directoryURL);
			} catch (IOException e) {
				SMFProjectPlugin.logError("Could not resolve URL", e);
			}
			
			if (TRACING) SMFProjectPlugin.logOK(
					new StringBuffer("Searching directory: ").append( //$NON-NLS-1$
							directoryURL.getHost()).append(
							directoryURL.getPath()).toString(), null);

			// Get list of xml files
			List xmlFiles = new ArrayList();
			// The directory path is the resolved URL's host followed by its path. Only entries
			// accepted by the filter below are kept, in the order listFiles returns them; a
			// directory that is missing or cannot be listed gives none.
			File[] listedFiles = new File(directoryURL.getHost() + directoryURL.getPath())
					.listFiles(new FileFilter() {
						public boolean accept(File pathname) {
							String name = pathname.getName();
							// Accepts names longer than four characters ending in ".xml" in any
							// case. For example "zos.XML" passes, while a file named exactly
							// ".xml" does not.
							if (name.length() > 4
									&& name.substring(name.length() - 4,
											name.length()).equalsIgnoreCase(
											".xml")) { //$NON-NLS-1$
								return true;
							} else {
								return false;
							}
						}
					});
			if (listedFiles != null)
				xmlFiles.addAll(Arrays.asList(listedFiles));

			if (TRACING)
				SMFProjectPlugin.logOK(new StringBuffer(
						"Found XML files: ").append(xmlFiles).toString(), //$NON-NLS-1$
						null);

			// For each platform profile xml file found, read
			//  and extract the platform profile(s).
			Iterator xmlFilesIterator = xmlFiles.iterator();
			while (xmlFilesIterator.hasNext()) {
				File xmlFile = (File) xmlFilesIterator.next();

			    if (TRACING)
			        SMFProjectPlugin.logOK(new StringBuffer(
                        "Reading from XML file: ").append( //$NON-NLS-1$
                        xmlFile).toString(), null);

				// The declaring plugin's class loader becomes the parent for the bundle lookup in
				// getResourceBundle.
				List platformProfilesTemp = read(xmlFile,
                        platformProfileRepositoryExtensions[counter]
                        .getDeclaringPluginDescriptor()
                        .getPluginClassLoader());
				// read returns null when the file failed to parse or held no PlatformProfile
				// elements, so nothing is added in that case.
				if (platformProfilesTemp != null) {
					if (TRACING)
						SMFProjectPlugin.logOK(
								new StringBuffer(
										"Read Platform Profile(s): ").append( //$NON-NLS-1$
										platformProfilesTemp).toString(), null);
					platformProfiles.addAll(platformProfilesTemp);
				}
			}
		}

		return platformProfiles;
	}

	// Return a list of platform profiles contained in
	//  the xml file located at xmlFile.
	protected static List read(File xmlFile, ClassLoader pluginClassLoader) {
	    // Assume failure
		List retVal = null;
		// Any exception from parsing, bundle lookup or conversion is caught below and only traced.
		// The method then returns whatever retVal holds.
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Comments and ignorable whitespace are dropped so they do not show up as child nodes.
			docBuilderFactory.setIgnoringComments(true);
			docBuilderFactory.setIgnoringElementContentWhitespace(true);
			// Do not resolve external entities
			docBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			// With both external entity features off, the parser does not read other files or URLs
			// referenced from the XML.
			docBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			Document xmlDocument = docBuilderFactory
					.newDocumentBuilder().parse(xmlFile);
			
			// Get all PlatformProfile elements
			NodeList platformProfileNodeList = xmlDocument
					.getElementsByTagName("PlatformProfile"); //$NON-NLS-1$
            
			// Find and load translation from resource bundle (if any)
			ResourceBundle resourceBundle = getResourceBundle(
                    (Element) platformProfileNodeList.item(0),
                    xmlFile, pluginClassLoader);

			// If there are PlatformProfile elements, extract them.
			if (platformProfileNodeList.getLength() != 0) {
				// Create list large enough to hold all
				//  platform profiles.
				retVal = new ArrayList(platformProfileNodeList
						.getLength());
				// Add each platform profile to list
				for (int counter = 0; counter < platformProfileNodeList
						.getLength(); counter++) {
					
				    // Every element shares the one bundle found for the file. If a conversion
				    // throws part way through, the profiles converted so far are still returned.
				    retVal
							.add(PlatformProfile
									.fromXMLElement(
                                            (Element) platformProfileNodeList
											.item(counter), resourceBundle));	
				}
			}
		} catch (Exception ex) {
			// Catch all exceptions since it makes sense
			//  to continue processing non-corrupted XML configuration
			//  files even if one cannot be read
			if (TRACING)
				SMFProjectPlugin.logWarning(
						new StringBuffer(
								"Exception reading from XML file: ").append(xmlFile) //$NON-NLS-1$
								.append("[").append(ex.getMessage()).append( //$NON-NLS-1$
										"]").toString(), null); //$NON-NLS-1$
		}
		
		// Null if the parse or bundle lookup failed or there were no PlatformProfile elements;
		// otherwise one entry per element, in document order.
		return retVal;
	}
	
	// Load the ResourceBundle named by the PropertyFile attribute of
	//  the given PlatformProfile element, searched for in the same
	//  directory as the platform profile xml file.
	// If the attribute is missing or empty, the xml file name
	//  (without ".xml") is used as the bundle name.
	// Return null if no such bundle exists.
    private static ResourceBundle getResourceBundle(Element platformProfileElement, File xmlFile, 
            ClassLoader pluginClassLoader) throws MalformedURLException {
        // If element does not contain this attribute, use empty string.
        String baseName = ""; //$NON-NLS-1$
        // Only an element named PlatformProfile can supply the bundle name.
        if (platformProfileElement.getNodeName()
                .equals("PlatformProfile")) { //$NON-NLS-1$
            // DOM getAttribute returns an empty string for a missing attribute, so that case falls
            // through to the file-name default.
            baseName = platformProfileElement.getAttribute(
                    XML_PROPERTY_FILE);
        }

        // Example: for "zos.xml" with no PropertyFile attribute, baseName becomes "zos". Files
        // that come through getPlatformProfiles always have more than four characters.
        if (baseName.equals("")) { //$NON-NLS-1$
            // Use xml file name (without ".xml")
            baseName = xmlFile.getName();
            if (baseName.substring(baseName.length() - 4,
                    baseName.length()).equalsIgnoreCase(".xml")) {//$NON-NLS-1$
                baseName = baseName.substring(0, baseName
                        .length() - 4);
            }
        }

        // Stays null when no bundle exists for the name. Profiles are then built with a null
        // bundle, and resolveNLString leaves their strings unchanged.
        ResourceBundle resourceBundle = null;
        try {
            // The URLClassLoader searches the XML file's own directory, with the plugin loader as
            // parent, so a file such as zos.properties or zos_fr.properties next to zos.xml is
            // found for the default locale.
            resourceBundle = ResourceBundle.getBundle(baseName,
                    Locale.getDefault(), new URLClassLoader( 
                    new URL[]{xmlFile.getParentFile().toURL()}, pluginClassLoader));
        }
        catch (MissingResourceException e) {}
        if (TRACING) {
            SMFProjectPlugin.logOK("Reading translation from " +
                    resourceBundle +
                    " for platform profile xml file " + baseName, null);
        }
        return resourceBundle;
    }
    
    // Resolve a "%key" string through the resource bundle.
    //  A "%%" prefix yields the text with a single "%".
    protected static String resolveNLString(String string, ResourceBundle resourceBundle) {
    	// Null passes through so callers can hand over missing attributes directly.
    	if (string == null) {
    		return null;
    	}
    	// Handle the case where it's a "%key".
    	String trimmed = string.trim();
    	// With no bundle, a blank value or no leading "%", the original untrimmed string is
    	// returned. This includes "%%" strings when the bundle is null.
    	if (resourceBundle == null || trimmed.equals("") ||
    			!trimmed.startsWith(KEY_PREFIX)) {
    		return string;
    	}
    	// Check for double prefix.
    	if (trimmed.startsWith(KEY_DOUBLE_PREFIX)) {
    		// Return single-prefixed message.
    		return trimmed.substring(1);
    	}
    	
    	// The key is everything after the first character of the trimmed text, so " %title"
    	// looks up "title".
    	String key = trimmed.substring(1);
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key leaves the literal text, e.g. "%title", visible to the user.
			return string;
		}
	}
}
