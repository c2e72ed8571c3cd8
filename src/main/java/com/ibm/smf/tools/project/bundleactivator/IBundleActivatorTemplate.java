package com.ibm.smf.tools.project.bundleactivator;

/**
 * Interface used to modify the contents of the
 * ExtensionServicesBundleActivator file.
 * 
 */
public interface IBundleActivatorTemplate {

    /**
     * Adds an import statement to the ExtensionServicesBundleActivator.java file
     * if one does not already exist.
     * 
     * @param importSpec
     *            Import specification
     */
    public void addImportIfNecessary(String importSpec);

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
    public void addCodeToConstructor(String key, String sourceCode);

    /**
     * Adds code to the start method of the ExtensionServicesBundleActivator. This
     * code will be invoked during the start() of the
     * ExtensionServicesBundleActivator.
     * 
     * @param key
     *            Unique identifier for the code.
     * @param sourceCode
     *            Source code to add.
     */
    public void addCodeToStart(String key, String sourceCode);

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
    public void addCodeToStop(String key, String sourceCode);

    /**
     * Adds <code>sourceCode</code> to the class ensuring that it is after
     * the previous extension's source code.
     * 
     * @param key
     *            Unique identifier for the code.
     * @param sourceCode
     *            Source code to add.
     */
    public void addCodeToClass(String key, String sourceCode);

    /**
     * Returns the current contents of the ExtensionServicesBundleActivator class.
     * 
     * @return Current contents of the ExtensionServicesBundleActivator class.
     */
    public String getContents();
}
