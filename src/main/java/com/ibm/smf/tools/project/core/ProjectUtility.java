/*
 * Static helpers for SMF projects. They load and save the .applicationProfile and
 * .smfProjectSettings XML files in a project's root, find the bundle source folder and its
 * resolved bundle, list dirty editors for a set of projects, and flatten a Java classpath across
 * referenced projects. Loading runs from IProject to IFile to an InputStream and into
 * loadXMLElement, which parses the XML and hands the named element to the model's fromXMLElement.
 * Saving builds a fresh DOM around the model's toXMLElement result and writes it through
 * saveXMLDocument. Saving an application profile then revalidates the file's markers.
 */
package com.ibm.smf.tools.project.core;

import com.ibm.ive.eccomm.bde.tooling.BundleModelManager;
import com.ibm.ive.eccomm.bde.tooling.IBundlepathEntry;
import com.ibm.ive.eccomm.bde.tooling.IResolvedBundle;
import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ProjectUtility {

	/**
	 * Both file names are resolved relative to the project root by project.getFile.
	 */
	public final static String APPLICATION_PROFILE_FILE_NAME = ".applicationProfile";

	public final static String PROJECT_SETTINGS_FILE_NAME = ".smfProjectSettings";

	/**
	 * Fallback bundle source folder, used when the project root is not itself a source folder.
	 */
	public final static String PSP_BUNDLE_FOLDER_NAME = "Extension Services Content";

	/**
	 * Gets the ApplicationProfile for an IProject
	 * @param project
	 *            The IProject to read the ApplicationProfile from.
	 * @return The application profile.
	 */
	public static ApplicationProfile loadApplicationProfile(IProject project)
			throws CoreException, XMLParseException {

		// getFile only makes a handle. A missing file surfaces as a CoreException when its
		// contents are read.
		IFile xmlIFile = project.getFile(APPLICATION_PROFILE_FILE_NAME);
		return ProjectUtility.loadApplicationProfile(xmlIFile);
	}

	/**
	 * Parse and create a new ApplicationProfile object from an InputStream.
	 * 
	 * @param in
	 *            The stream to parse and construct from.
	 * @throws XMLParseException
	 *             If the xmlElement is not of the correct type.
	 * @return a new ApplicationProfile built from the xml.
	 */

	public static ApplicationProfile loadApplicationProfile(InputStream in)
			throws CoreException, XMLParseException {

		return ApplicationProfile
				.fromXMLElement(loadXMLElement(in,
						"ApplicationProfile")); //$NON-NLS-1$
	}

	/**
	 * Parses the stream and returns the first element with elementName anywhere in the document,
	 * or null when there is none. Parse failures are logged and thrown as XMLParseException.
	 */
	private static Element loadXMLElement(InputStream in, String elementName) throws XMLParseException {

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		docBuilderFactory.setIgnoringComments(true);
		docBuilderFactory.setIgnoringElementContentWhitespace(true);
		Document xmlDocument = null;
		try {
			// Do not resolve external entities
			docBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			docBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			DocumentBuilder documentBuilder = docBuilderFactory
					.newDocumentBuilder();
			xmlDocument = documentBuilder.parse(in);
		} catch (SAXException e) {
			SMFProjectPlugin.logError("Could not parse XML Element", e);
		} catch (IOException e) {
			SMFProjectPlugin.logError("Could not parse XML Element", e);
		} catch (ParserConfigurationException e) {
			SMFProjectPlugin.logError("Could not parse XML Element", e);
		} finally {
			// The stream is always closed here, so callers that pass getContents() never need to
			// close it themselves.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (xmlDocument == null)
			throw new XMLParseException("Could not parse XML Element");

		return (Element) xmlDocument
				.getElementsByTagName(elementName).item(0);
	}

	/**
	 * Parse and create a new ApplicationProfile object from an IFile.
	 * 
	 * @param file
	 *            The file to parse and construct from.
	 * @return a new ApplicationProfile built from the xml.
	 * @throws XMLParseException
	 *             If the xmlElement is not of the correct type.
	 * @throws CoreException
	 */
	public static ApplicationProfile loadApplicationProfile(IFile file)
			throws CoreException, XMLParseException {

		// Opens the file contents as a stream, which loadXMLElement closes after parsing.
		return ProjectUtility.loadApplicationProfile(file.getContents());
	}

	/**
	 * Looks up the bundle Source folder for a given Java Project
	 * @param javaProject
	 * @returns The resolved bundle
	 */
	public static IResolvedBundle lookupBundle(IJavaProject javaProject) {

		// The bundle model is keyed by source folder, so the same folder rule as getPSPFolder
		// decides which bundle is found.
		IContainer bundleFolder = ProjectUtility.getPSPFolder(javaProject);

		IBundlepathEntry bundlePathEntry = BundleModelManager
				.getBundleModelManager().getBundlepathEntryForSourceFolder(
						bundleFolder);
		// On a cache miss the project is recached and the lookup runs once more. If it still finds
		// nothing, null is returned.
		if (bundlePathEntry == null) {
			try {
				BundleModelManager.recacheProject(javaProject.getProject());
			} catch (Exception e) {
				// A recache failure is logged without the exception, and the second lookup still
				// runs.
				SMFProjectPlugin.logError("Could not recache project "
						+ javaProject.getProject(), null);
			}
			bundlePathEntry = BundleModelManager.getBundleModelManager()
					.getBundlepathEntryForSourceFolder(bundleFolder);

		}

		return bundlePathEntry != null ? bundlePathEntry.getResolvedBundle()
				: null;

	}

	/**
	 * Gets the bundle source folder for a Java project.  The bundle folder will be either
	 * the root project resource or a folder in the project named "Extension Services Content".
	 * 
	 * @param javaProject
	 * @return The IContainer source
	 */
	public static IContainer getPSPFolder(IJavaProject javaProject) {
		// Becomes the project itself when a source classpath entry equals the project path,
		// meaning the project root is the source folder.
		IContainer container = null;

		IClasspathEntry[] classpathEntries = null;
		try {
			classpathEntries = javaProject.getRawClasspath();
		} catch (JavaModelException e) {
			SMFProjectPlugin.logError("Could not read classpath Entries", e);
		}

		// When the raw classpath cannot be read, the method falls back to the named folder.
		if (classpathEntries != null) {
			for (int counter = 0; counter < classpathEntries.length; counter++) {
				if (classpathEntries[counter].getEntryKind() == IClasspathEntry.CPE_SOURCE
						&& classpathEntries[counter].getPath().equals(
								javaProject.getPath())) {
					container = javaProject.getProject();
					break;
				}
			}
		}

		if (container == null) {
			// Returns a folder handle whether or not the folder exists.
			container = javaProject.getProject().getFolder(
					PSP_BUNDLE_FOLDER_NAME);
		}
		return container;
	}
	/**
	 * Returns all of the dirty editors whose input file belongs to one of
	 * the given projects.
	 * 
	 * @return The list of dirty editors.
	 */
	public static List getDirtyEditors(List projects) {
		// Scans every window, page and dirty editor, keeping only editors whose input is a
		// workspace file in one of the given projects.
		List dirtyEditors = new ArrayList(0);

		IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
				.getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IWorkbenchPage page = pages[j];
				IEditorPart[] editors = page.getDirtyEditors();
				for (int k = 0; k < editors.length; k++) {
					IEditorPart editor = editors[k];
					IEditorInput input = editor.getEditorInput();
					if (input instanceof IFileEditorInput) {
						IFile inputFile = ((IFileEditorInput) input).getFile();
						// projects.contains compares IProject instances.
						if (projects.contains(inputFile.getProject())
								&& editor.isDirty()) {
							dirtyEditors.add(editor);
						}
					}
				}
			}
		}
		return dirtyEditors;
	}

	/**
	 * 
	 * Saves the application profile to an IFile using the given Progress
	 * Monitor.
	 * @param applicationProfile - the ApplicationProfile to save
	 * @param file - the IFile to save the profile to
	 * @param monitor - if non <code>null</code>, an indefinite-progress progress monitor is shown during the save.
	 */
	public static void saveApplicationProfile(
			ApplicationProfile applicationProfile, IFile file,
			IProgressMonitor monitor) throws CoreException {

		// The sub-task only labels the monitor; no work amount is reported.
		if (monitor != null) {
			monitor
					.subTask(CoreMessages
							.getString("ProjectUtility.Saving_Application_Profile_5")); //$NON-NLS-1$
		}

		Document document = null;
		try {
			document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException ex) {
			SMFProjectPlugin.logError("", ex);
		} catch (FactoryConfigurationError ex) {
			SMFProjectPlugin.logError("", ex);
		}

		// The profile element becomes the root of a new, empty document.
		document.appendChild(ApplicationProfile.toXMLElement(
				applicationProfile, document));

		// The file is written before validation, so the validator checks the new contents; a
		// failed write throws and leaves the markers as they were.
		saveXMLDocument(file, monitor, document);
		ApplicationProfileValidator validator = new ApplicationProfileValidator(file);
		// Old markers are removed first, so only problems in the saved content remain.
		validator.deleteMarkers();
		validator.validate();
	}

	private static void saveXMLDocument(IFile file, IProgressMonitor monitor,
			Document document) throws CoreException {
		// Output is indented and uses the platform line separator.
		OutputFormat format = new OutputFormat(document);
		format.setIndenting(true);
		format.setLineSeparator(System.getProperty("line.separator"));
		// Serialized into memory first, so the workspace file is written in a single call.
		ByteArrayOutputStream xmlOutput = new ByteArrayOutputStream();
		XMLSerializer serializer = new XMLSerializer(xmlOutput, format);
		try {
			serializer.serialize(document);
		} catch (IOException e) {
			SMFProjectPlugin.logError("Could not serialize xml document", e);
		}

		try {
			// Existing files are overwritten with force and local history kept. Missing files are
			// created with force. Failures are logged and thrown.
			if (file.exists()) {
				file.setContents(new ByteArrayInputStream(xmlOutput
						.toByteArray()), true, true, monitor);
			} else {
				file.create(new ByteArrayInputStream(xmlOutput.toByteArray()),
						true, monitor);
			}
		} catch (CoreException e) {
			SMFProjectPlugin.logError("Could not write XML document to file: "
					+ file, e);
			throw e;
		}
	}

	/**
	 * Gets the project settings for a given project. 
	 * 
	 * @param project - the project to read the project settings from
	 * @return The project settings.
	 */
	public static ProjectSettings loadProjectSettings(IProject project)
			throws CoreException, XMLParseException {

		// Only SMF-nature projects are accepted; any other project gets an unchecked
		// RuntimeException.
		if (project.getNature("com.ibm.smf.tools.project.SMFNature") == null) { //$NON-NLS-1$
			throw new RuntimeException("param project must have SMF nature");
		}
		IFile xmlIFile = project.getFile(PROJECT_SETTINGS_FILE_NAME);

		// Reads the first ProjectSettings element of the file. A missing file makes getContents
		// throw CoreException.
		return ProjectSettings.fromXMLElement(ProjectUtility.loadXMLElement(
				xmlIFile.getContents(), ProjectSettings.XML_PROJECT_SETTINGS));
	}
	
	/**
	 * Saves the project settings to a given project using the given Progress
	 * Monitor.
	 * @param projectSettings - the ProjectSettings to write
	 * @param project - the project to write the project settings to
	 * @param monitor - if non <code>null</code>, an indefinite-progress progress monitor is shown during the save.
	 */
	public static void saveProjectSettings(ProjectSettings projectSettings,
			IProject project, IProgressMonitor monitor) throws CoreException {

		if (monitor != null) {
			monitor
					.subTask(CoreMessages
							.getString("ProjectUtility.Saving_Project_settings")); //$NON-NLS-1$
		}

		Document document = null;
		try {
			document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException ex) {
			SMFProjectPlugin.logError("", ex);
		} catch (FactoryConfigurationError ex) {
			SMFProjectPlugin.logError("", ex);
		}

		document.appendChild(ProjectSettings.toXMLElement(projectSettings,
				document));

		// Always writes to the same fixed file in the project root, replacing earlier settings.
		IFile xmlIFile = project.getFile(PROJECT_SETTINGS_FILE_NAME);
		saveXMLDocument(xmlIFile, monitor, document);
	}
	
	/**
	 * Example: if A references project B, and B exports x.jar, the result is A's output location,
	 * A's libraries, then B's output location and x.jar, with B's entries placed where A's project
	 * entry appears.
	 */
	public static IPath[] getJavaClasspath(IJavaProject javaProject) {

		// Tracks projects already expanded, so reference cycles such as A to B to A end.
		Set visited = new HashSet();
		ArrayList pathList = new ArrayList();

		resolveJavaClasspath(javaProject, visited, pathList, true);
		return (IPath[]) pathList.toArray(new IPath[pathList.size()]);
	}
	
	private static void resolveJavaClasspath(IJavaProject javaProject,
			Set visited, List paths, boolean primaryProject) {
		// Guard from infinite looping.
		if (visited.contains(javaProject)) {
			return;
		}
		// The project is marked before recursing, so a cycle back to it returns at once.
		visited.add(javaProject);

		IWorkspace ws = javaProject.getProject().getWorkspace();

		IClasspathEntry[] classpath = null;
		try {

			// Add the output folder for this project. We assume this is valid,
			// i.e. "exists" and is a folder.
			IResource outputFolder = ws.getRoot()
					.findMember(javaProject.getOutputLocation());
			// Adds the output folder's absolute filesystem location. If the folder is not found in
			// the workspace, it is left out.
			if (outputFolder != null) {
				// outputFolder can be null, for instance, if the IJavaProject
				// has
				// been closed.
				paths.add(outputFolder.getLocation());
			}

			// true ignores classpath entries that cannot be resolved, instead of failing.
			classpath = javaProject.getResolvedClasspath(true);
		} catch (JavaModelException e) {

			SMFProjectPlugin.logError("Exception resolving Java Classpath for project "
							+ javaProject.getElementName(), e);
			// On failure the project's output folder may already be in paths, but none of its
			// classpath entries are.
			return;
		}

		for (int i = 0; i < classpath.length; i++) {
			IClasspathEntry entry = classpath[i];
			// If this is not the "primary" project, we only need consider
			// classpath entries that will be exported.
			if (!primaryProject && !entry.isExported()) {
				// Referenced projects contribute only exported entries, while the first project
				// contributes all of its entries.
				continue;
			}
			// Library paths are added as the entries give them. Source entries and other kinds are
			// ignored.
			if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
				paths.add(entry.getPath());
			} else if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
				IResource member = ws.getRoot()
						.findMember(entry.getPath());
				// Only references to projects that exist in the workspace are followed, each as a
				// non-primary project.
				if (member != null && member.getType() == IResource.PROJECT) {
					// member is obviously valid, so we don't check for
					// existence. We know
					// it refers to a project.
					IProject proj = (IProject) member;
					IJavaProject projJava = JavaCore.create(proj);
					resolveJavaClasspath(projJava, visited, paths, false);
				}
			}
		}
	}
}
