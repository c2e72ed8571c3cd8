/*
 * Holds two per-project flags: whether the Java build path is managed and whether the import
 * package statement is managed. Both are stored as attributes of a ProjectSettings XML element.
 * fromXMLElement reads the attributes and falls back to the plugin's preference defaults when one
 * is absent. toXMLElement always writes both attributes, so a saved file no longer depends on the
 * preferences.
 */
package com.ibm.smf.tools.project.core;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class to encapsulate an SMF projects settings. For now these properties are:
 * <ul>
 *  <li>whether we manage this projects java build path, and
 *  <li>whether we manage this projects import package statement.
 * </ul>
 */
public class ProjectSettings {

	// Whether we manage the Java build path of this project.
	protected boolean manageJavaBuildPath;
	
	// Whether we manage the import package statement of this project.
	protected boolean manageImportPackage;

	// The ProjectSettings XML tag name.
	protected static final String XML_PROJECT_SETTINGS = "ProjectSettings";

	// The ManageJavaBuildPath XML attribute name.
	private static final String XML_MANAGE_JAVA_BUILD_PATH = "ManageJavaBuildPath";

	// The ManageImportPackage XML attribute name.
	private static final String XML_MANAGE_IMPORT_PACKAGE = "ManageImportPackage";
	
	/**
	 * Both values are fixed after construction, since no setters exist.
	 */
	public ProjectSettings(boolean manageJavaBuildPath, boolean manageImportPackage) {
		this.manageJavaBuildPath = manageJavaBuildPath;
		this.manageImportPackage = manageImportPackage;
	}
	
	public boolean isManageJavaBuildPath() {
		return manageJavaBuildPath;
	}

	public boolean isManageImportPackage() {
		return manageImportPackage;
	}
	
	/**
	 * Read the default preferences to see if this project should manage its
	 * java build path.
	 * 
	 * @return whether a project should manage it's java build path by default.
	 */
	public static boolean defaultManageJavaBuildPath() {
		// Workspace-wide default from the plugin preference store under the same key as the XML
		// attribute. A preference store returns false when no value or default is set.
		return SMFProjectPlugin.getDefault().getPreferenceStore().getBoolean(
				"ManageJavaBuildPath"); //$NON-NLS-1$
	}
	
	/**
	 * Read the default preferences to see if this project should manage its
	 * import package statement.
	 * 
	 * @return whether a project should manage it's import package statement.
	 */
	public static boolean defaultManageImportPackage() {
		// Same lookup as defaultManageJavaBuildPath, under the ManageImportPackage key.
		return SMFProjectPlugin.getDefault().getPreferenceStore().getBoolean(
				"ManageImportPackage"); //$NON-NLS-1$
	}

	/**
	 * Parse and create a new ProjectSettings object from a DOM Element.
	 * 
	 * @param xmlElement
	 *            the element to parse and construct from.
	 * @throws XMLParseException
	 *             if the xmlElement is not of the correct type.
	 * @return a new ProjectSettings built from the xml.
	 */
	protected static ProjectSettings fromXMLElement(Element xmlElement)
			throws XMLParseException {
		// Rejects any other element, so a wrong or misnamed root fails with XMLParseException
		// rather than silently using defaults.
		if (!xmlElement.getNodeName().equals(
				ProjectSettings.XML_PROJECT_SETTINGS)) {
			throw new XMLParseException("xmlElement must be "
					+ ProjectSettings.XML_PROJECT_SETTINGS + " (it was \""
					+ xmlElement.getNodeName() + "\")");
		}
		
		// Starts from the preference default and is replaced only when the attribute is present.
		boolean manageJavaBuildPath = defaultManageJavaBuildPath();
		if (xmlElement.getAttributes().getNamedItem(XML_MANAGE_JAVA_BUILD_PATH) != null) {
			// Boolean.valueOf is true only for "true" in any case, so a value like "yes" or "1"
			// reads as false.
			manageJavaBuildPath = Boolean.valueOf(xmlElement.getAttributes()
					.getNamedItem(XML_MANAGE_JAVA_BUILD_PATH).getNodeValue()).booleanValue();	
		}
		
		boolean manageImportPackage = defaultManageImportPackage();
		if (xmlElement.getAttributes().getNamedItem(XML_MANAGE_IMPORT_PACKAGE) != null) {
			manageImportPackage = Boolean.valueOf(xmlElement.getAttributes()
					.getNamedItem(XML_MANAGE_IMPORT_PACKAGE).getNodeValue()).booleanValue();	
		}
		
		return new ProjectSettings(manageJavaBuildPath, manageImportPackage);
	}

	/**
	 * Create a new DOM Element from a ProjectSettings.
	 * 
	 * @param projectSettings
	 *            the ProjectSettings to write to XML.
	 * @param document
	 *            the target document.
	 * @return the XML Element.
	 */
	protected static Element toXMLElement(ProjectSettings projectSettings,
			Document document) {

		// Writes the values as "true" or "false", which fromXMLElement reads back unchanged.
		Element projectSettingsXMLElement = document.createElement(
				ProjectSettings.XML_PROJECT_SETTINGS);
		projectSettingsXMLElement.setAttribute(XML_MANAGE_JAVA_BUILD_PATH,
				String.valueOf(projectSettings.isManageJavaBuildPath()));
		projectSettingsXMLElement.setAttribute(XML_MANAGE_IMPORT_PACKAGE,
				String.valueOf(projectSettings.isManageImportPackage()));
		return projectSettingsXMLElement;
	}

	public String toString() {
		// Example output: "ManageJavaBuildPath = true, ManageImportPackage = false".
		return XML_MANAGE_JAVA_BUILD_PATH + " = " + manageJavaBuildPath + ", " +
		XML_MANAGE_IMPORT_PACKAGE + " = " + manageImportPackage;
	}
}
