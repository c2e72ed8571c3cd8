package com.ibm.smf.tools.project.bundleactivator;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.jdom.DOMFactory;
import org.eclipse.jdt.core.jdom.IDOMCompilationUnit;
import org.eclipse.jdt.core.jdom.IDOMFactory;
import org.eclipse.jdt.core.jdom.IDOMMethod;
import org.eclipse.jdt.core.jdom.IDOMNode;
import org.eclipse.jdt.core.jdom.IDOMType;

/**
 * The BundleActivatorTemplate is responsible for inserting hooks into the
 * existing ExtensionServicesBundleActivator.java and managing the template file
 * for this particular activator.
 * 
 */
public class BundleActivatorTemplate implements IBundleActivatorTemplate {

    /**
     * The default prefix for methods added to the Bundle Activator
     */
    protected static final String PSP_PREFIX = "extensionServices"; //$NON-NLS-1$

    /**
     * Default name of the construction helper method.
     */
    protected static final String CONSTRUCTOR_HOOK = "ConstructorHook"; //$NON-NLS-1$

    /**
     * Default name of the start helper method.
     */
    protected static final String START_HOOK = "StartHook"; //$NON-NLS-1$

    /**
     * Default name of the stop helper method.
     */
    protected static final String STOP_HOOK = "StopHook"; //$NON-NLS-1$

    /**
     * Contains a set of keys, one for each extension contributing to this
     * BundleActivator.
     */
    protected Set keys = new TreeSet();

    /**
     * DOM representation of template.
     */
    protected IDOMCompilationUnit template;

    /**
     * Factory used to create various pieces of the template.
     */
    protected IDOMFactory jdomFactory = new DOMFactory();

    /**
     * Constructor that initializes a new template from the initial template
     * file.
     * 
     */
    public BundleActivatorTemplate() {
        // The initial template is parsed as a compilation unit named after the activator class;
        // initKeys relies on that class name to find the type node.
        template =
                jdomFactory.createCompilationUnit(loadInitialTemplate(),
                        "ExtensionServicesBundleActivator"); //$NON-NLS-1$
        initKeys();
        if (BundleActivatorManager.TRACING)
            SMFProjectPlugin.logOK(
                    "Created BundleActivatorTemplate with keys: " + keys, null); //$NON-NLS-1$
    }

    /**
     * Constructor that parses the provided Bundle Activator source.
     * 
     * @param contents
     *            Bundle Activator class file contents.
     */
    public BundleActivatorTemplate(String contents) {
        // Keys are rebuilt from the parsed source, so hooks already written into the file are
        // known and are not added a second time.
        template =
                jdomFactory.createCompilationUnit(contents,
                        "ExtensionServicesBundleActivator"); //$NON-NLS-1$
        initKeys();

        if (BundleActivatorManager.TRACING)
            SMFProjectPlugin.logOK(
                    "Created BundleActivatorTemplate with keys: " + keys, null); //$NON-NLS-1$
    }

    /**
     * Initializes the keys for the contributions based on a scan of the
     * template file. This should be called any time a new template file is
     * loaded.
     */
    protected void initKeys() {
        // warning: relies on the particular implementation of jdom used.
        // Clear out existing keys.
        keys.clear();

        // Assumes the source holds a type named ExtensionServicesBundleActivator; otherwise
        // classNode is null and the next line throws.
        IDOMType classNode =
                (IDOMType) template
                        .getChild("ExtensionServicesBundleActivator"); //$NON-NLS-1$

        // A key is taken only from constructor hook methods; for
        // "extensionServices_foo_ConstructorHook" the key is "foo". Start and stop hooks are
        // assumed to exist for each such key.
        Enumeration nodes = classNode.getChildren();
        while (nodes.hasMoreElements()) {
            IDOMNode node = (IDOMNode) nodes.nextElement();

            // Locate method nodes
            if (node.getNodeType() == IDOMNode.METHOD)

                // Methods must start with the PSP prefix
                if (node.getName() != null
                        && // $NON-NLS-1$
                        node.getName().startsWith(PSP_PREFIX + "_") && // $NON-NLS-1$
                        node.getName().endsWith("_" + CONSTRUCTOR_HOOK)) //$NON-NLS-1$
                    keys.add(node
                            .getName()
                            .substring(
                                    node.getName().indexOf(PSP_PREFIX + "_")
                                            + (PSP_PREFIX + "_").length(),
                                    node.getName().indexOf(
                                            "_" + CONSTRUCTOR_HOOK))); //$NON-NLS-1$
        }
    }

    /**
     * Returns the full URL of the template file resource relative to the SMF
     * Tools Project Plugin that provided it.
     * 
     * @return Full URL of the template file resource relative to the SMF
     *         Tools Project Plugin that provided it.
     */
    protected URL getTemplateLocation() {
        // The template is a resource in this plugin; a null URL, when it is missing, makes
        // loadInitialTemplate throw on openStream.
        return SMFProjectPlugin.getDefault().find(new Path(
                "template/SMFBundleActivator.javatemplate")); //$NON-NLS-1$
    }

    /**
     * Loads the file containing the initial template.
     * 
     * @return Initial template as a String.
     */
    protected String loadInitialTemplate() {
        URL templatePath = getTemplateLocation();
        StringBuffer retVal = new StringBuffer();
        BufferedReader reader = null;

        try {
            // The text is normalised to newline-ended lines just as
            // BundleActivatorManager.loadFile does.
            reader =
                    new BufferedReader(new InputStreamReader(templatePath
                            .openStream()));
            String line = reader.readLine();
            while (line != null) {
                retVal.append(line);
                retVal.append("\n"); //$NON-NLS-1$
                line = reader.readLine();
            }
        } catch (IOException e) {
            SMFProjectPlugin.logError(
                    "Could not read Bundle Activator template", e); //$NON-NLS-1$
        } finally {
            try { if (reader != null) reader.close(); } catch (IOException e) {}
        }
        return retVal.toString();
    }

    /**
     * Cleans up the provided source code to ensure that it is correctly indented
     * under the Extension Services Bundle Activator.
     * 
     * Also inserts a comment tag with the extension key.
     * 
     * @param key
     *            Unique identifier for a particular extension.
     * @param code
     *            Code to adjust.
     * @param spaces
     *            Number of extra spaces to add after the comment tag on every
     *            line.
     * 
     * @return Adjusted source code.
     */
    protected static String indentAndPreCommentCode(String key,
            String code, int spaces) {
        // Build spaces string
        StringBuffer spacesBuffer = new StringBuffer("    /*" + //$NON-NLS-1$
                (key == null ? "" : "extensionServices:" + key) + "*/ "); //$NON-NLS-1$ $NON-NLS-2$
        for (int counter = 0; counter < spaces; counter++)
            spacesBuffer.append(" "); //$NON-NLS-1$
        String spacesString = spacesBuffer.toString();

        StringBuffer indentedCode = new StringBuffer(code);

        // find each line break, starting from the end of the string
        int currentLocation = code.length() - 2;
        // The search starts two characters before the end so that a trailing newline gets no
        // prefix after it, leaving no dangling tag line. Inserting from the end backwards keeps
        // the earlier break positions in the original string valid for the buffer.
        int lastLineBreak = code.lastIndexOf("\n", currentLocation); //$NON-NLS-1$
        while (lastLineBreak != -1) {

            // indent everything after the line break
            indentedCode.insert(lastLineBreak + 1, spacesString);

            // find the next last line
            currentLocation = lastLineBreak - 1;
            lastLineBreak = code.lastIndexOf("\n", currentLocation); //$NON-NLS-1$
        }

        // Indent everything on the first line as well
        indentedCode.insert(0, spacesString);

        return indentedCode.toString();
    }

    /**
     * Adds an import statement to the ExtensionServicesBundleActivator.java file
     * if one does not already exist.
     * 
     * @param importSpec
     *            Import specification
     */
    public void addImportIfNecessary(String importSpec) {
        // Skipped when the DOM already has a child named by the import spec, so calling twice adds
        // the import only once.
        if (template.getChild(importSpec) == null) {
            // Walks to the first import node and inserts after it; if no such node exists the
            // walk runs to a null and throws.
            IDOMNode insertAfter = template.getFirstChild();

            // find the first top-level import node
            while (insertAfter.getNodeType() != IDOMNode.IMPORT)
                insertAfter = insertAfter.getNextNode();
            insertAfter
                    .insertSibling(jdomFactory
                            .createImport("/*extensionServices generated*/ import " + importSpec + ";\n")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
        }
    }

    /**
     * Adds code to the construction method of the ExtensionServicesBundleActivator.
     * This code will be invoked during the construction of the
     * ExtensionServicesBundleActivator.
     * 
     * @param key
     *            Unique identifier for the code.
     * @param sourceCode
     *            Source code to add.
     */
    public void addCodeToConstructor(String key, String sourceCode) {
        // All three add methods replace the whole body of the key's hook, so a second call for the
        // same key and hook drops the earlier code.
        addCodeToFunction(key, CONSTRUCTOR_HOOK, sourceCode);
    }

    /**
     * Adds code to the start method of the ExtensionServicesBundleActivator.
     * This code will be invoked during the start() of the
     * ExtensionServicesBundleActivator.
     * 
     * @param key
     *            Unique identifier for the code.
     * @param sourceCode
     *            Source code to add.
     */
    public void addCodeToStart(String key, String sourceCode) {
        addCodeToFunction(key, START_HOOK, sourceCode);
    }

    /**
     * Adds code to the stop method of the ExtensionServicesBundleActivator. This
     * code will be invoked during the stop() of the
     * ExtensionServicesBundleActivator.
     * 
     * @param key
     *            Unique identifier for the code.
     * @param sourceCode
     *            Source code to add.
     */
    public void addCodeToStop(String key, String sourceCode) {
        addCodeToFunction(key, STOP_HOOK, sourceCode);
    }

    /**
     * Helper method used to add the specific helper method hooks.
     * 
     * @param key
     *            Unique identifier for the code.
     * @param functionName
     *            Name of helper method to add to.
     * @param code
     *            Source code to add.
     */
    protected void addCodeToFunction(String key, String functionName,
            String code) {
        // Adding the key first makes sure the per-key hook methods exist before their body is set.
        if (! keys.contains(key))
            addKey(key);

        ((IDOMMethod) template
                .getChild("ExtensionServicesBundleActivator") //$NON-NLS-1$
                .getChild(PSP_PREFIX + "_" + key + "_" + functionName)) //$NON-NLS-1$ $NON-NLS-2$
                .setBody(
                        "{\n" + indentAndPreCommentCode(key, code, 4) //$NON-NLS-1$
                                + (code.endsWith("\n") ? "" : "\n") + //$NON-NLS-1$ $NON-NLS-2$
                                indentAndPreCommentCode(key, "}\n", 0)); //$NON-NLS-1$
    }

    /**
     * Adds <code>sourceCode</code> to the class ensuring that it is after
     * the previous extension's source code.
     * 
     * @param key
     *            Unique identifier for the code.
     * @param sourceCode
     *            Source code to add
     */
    public void addCodeToClass(String key, String sourceCode) {
        // Text is inserted by string search rather than through the DOM, so the whole unit is
        // reparsed afterwards.
        if (! keys.contains(key))
            addKey(key);

        // step 0: get DOM contents
        String templateCode = template.getContents();

        // step 1: get insert location
        int insertLocation =
                templateCode.indexOf("private void " + PSP_PREFIX + "_" + key + //$NON-NLS-1$ $NON-NLS-2$
                        "_" + START_HOOK); //$NON-NLS-1$

        // Put code at beginning of line
        insertLocation =
                templateCode.lastIndexOf("\n", insertLocation); //$NON-NLS-1$

        // step 2: insert code
        StringBuffer templateCodeBuffer = new StringBuffer(templateCode);
        // The code goes before the line that declares this key's start hook, so each key's class
        // code sits next to its own hooks. If that declaration is missing the index is -1 and the
        // insert throws.
        templateCodeBuffer.insert(insertLocation,
                "\n" + indentAndPreCommentCode(key, sourceCode + "\n", 3)); //$NON-NLS-1$ $NON-NLS-2$

        // step 3: reset jdomFactory and template
        jdomFactory = new DOMFactory();
        // The old DOM no longer matches the edited text, so the factory and template are replaced;
        // keys are kept because the text change adds no hook methods.
        template =
                jdomFactory.createCompilationUnit(templateCodeBuffer.toString(),
                        "ExtensionServicesBundleActivator"); //$NON-NLS-1$
    }

    /**
     * Adds a new key to the list and the necessary helper methods to the
     * ExtensionServicesBundleActivator.java.
     * 
     * @param key
     *            Key to add
     */
    protected void addKey(String key) {
        // The set is a TreeSet, so the hooks are called in the keys' natural sort order, not the
        // order in which they were added.
        keys.add(key);

        // Create actual methods
        IDOMMethod constructorHook =
                jdomFactory.createMethod(indentAndPreCommentCode(key, "private void " + //$NON-NLS-1$
                        PSP_PREFIX + "_" + key + "_" + CONSTRUCTOR_HOOK + "() {};\n", 0)); //$NON-NLS-1$ $NON-NLS-2$
        IDOMMethod startHook =
                jdomFactory.createMethod(indentAndPreCommentCode(key, "private void " + //$NON-NLS-1$
                        PSP_PREFIX + "_" + key + "_" + START_HOOK + "(BundleContext context) {};\n", 0)); //$NON-NLS-1$ $NON-NLS-2$
        IDOMMethod stopHook =
                jdomFactory.createMethod(indentAndPreCommentCode(key, "private void " + //$NON-NLS-1$
                        PSP_PREFIX + "_" + key + "_" + STOP_HOOK + "(BundleContext context) {};\n", 0)); //$NON-NLS-1$ $NON-NLS-2$

        // Add methods to template
        template
                .getChild("ExtensionServicesBundleActivator").addChild(constructorHook); //$NON-NLS-1$
        template
                .getChild("ExtensionServicesBundleActivator").addChild(startHook); //$NON-NLS-1$
        template
                .getChild("ExtensionServicesBundleActivator").addChild(stopHook); //$NON-NLS-1$

        // Iterate through keys and modify start/stop to invoke all services
        // Also reset the method bodies of the core methods in case they have
        // changed.
        final String[] functions =
                new String[] { CONSTRUCTOR_HOOK, START_HOOK, STOP_HOOK };
        // Each core method named prefix plus hook, e.g. extensionServicesStartHook, is rewritten
        // to call every key's hook; start and stop pass context, the constructor hook passes
        // nothing.
        for (int counter = 0; counter < functions.length; counter++) {
            Iterator keyIterator = keys.iterator();
            StringBuffer code = new StringBuffer();
            while (keyIterator.hasNext())
                code.append(PSP_PREFIX
                        + "_"
                        + keyIterator.next()
                        + "_"
                        + functions[counter] //$NON-NLS-1$
                        + (functions[counter] == CONSTRUCTOR_HOOK ? "()" : "(context)") + ";\n"); //$NON-NLS-1$ $NON-NLS-2$
            ((IDOMMethod) template
                    .getChild("ExtensionServicesBundleActivator").getChild(PSP_PREFIX + functions[counter])).setBody( //$NON-NLS-1$
                    "{\n" + indentAndPreCommentCode(null, code.toString(), 4) + indentAndPreCommentCode( //$NON-NLS-1$
                            null, "}\n", 0)); //$NON-NLS-1$
        }
    }

    /**
     * Retrieve the contents of the underlying ExtensionServicesBundleActivator file
     * as a string.
     * 
     * @return String representation of underlying class file.
     */
    public String getContents() {
        // Returns the current DOM text, including any edits not yet saved.
        return template.getContents();
    }

}
