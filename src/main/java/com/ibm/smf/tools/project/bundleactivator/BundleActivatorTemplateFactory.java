package com.ibm.smf.tools.project.bundleactivator;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IJavaProject;

/**
 * The Bundle Activator Template Factory is responsible for reading all of the
 * bundleactivatortemplate extensions in SMF Tools Project, obtaining
 * meta-data for each extension such as the associated class name and matching
 * nature constraints and making the various template classes
 * available for further manipulation.
 * 
 */
public class BundleActivatorTemplateFactory {

    /**
     * Key used to save the BundleActivator class name to a project's persistent
     * values.
     */
    protected static final QualifiedName BUNDLE_ACTIVATOR_TEMPLATE_CLASS =
            new QualifiedName("com.ibm.smf.tools.project", //$NON-NLS-1$
                    "BundleActivatorTemplateClass"); //$NON-NLS-1$

    /**
     * Names of the attribute and of the child element values read from each template extension.
     */
    private static final String EXTENSION_CLASS_NAME = "ClassName"; //$NON-NLS-1$

    private static final String EXTENSION_MATCHING_NATURE = "MatchingNature"; //$NON-NLS-1$

    /**
     * Singleton that provides access to this factory.
     */
    private static BundleActivatorTemplateFactory singleton = null;

    /**
     * Returns an instance of the default factory.
     * 
     * @return the default instance of this factory.
     */
    protected static BundleActivatorTemplateFactory getInstance() {

        // Built lazily without synchronization; the extension registry is read only once, so
        // templates installed later are not seen.
        if (singleton == null)
            singleton = new BundleActivatorTemplateFactory();

        return singleton;
    }

    /**
     * Contains a map of class names to a list of nature ids
     */
    Map templateMap = new HashMap(2);

    /**
     * Contains a map of template class names to the plugin id
     */
    Map templateToPluginMap = new HashMap(2);

    /**
     * Default constructor
     *  
     */
    private BundleActivatorTemplateFactory() {

        IExtension[] bundleActivatorTemplateExtensions =
                Platform
                        .getPluginRegistry()
                        .getExtensionPoint(
                                "com.ibm.smf.tools.project.bundleactivatortemplate").getExtensions(); //$NON-NLS-1$

        for (int extensionIndex = 0; extensionIndex < bundleActivatorTemplateExtensions.length; extensionIndex++) {
            // Only the first configuration element of each extension is read; any others are
            // ignored.
            IConfigurationElement templateElement =
                    bundleActivatorTemplateExtensions[extensionIndex]
                            .getConfigurationElements()[0];
            IConfigurationElement[] matchingNatures =
                    templateElement.getChildren();

            List matchingNaturesList = new ArrayList(matchingNatures.length);
            for (int counter = 0; counter < matchingNatures.length; counter++)
                matchingNaturesList.add(matchingNatures[counter].getValueAsIs());

            // Keyed by class name, so a second extension declaring the same class overwrites the
            // first.
            templateMap.put(
                    templateElement.getAttribute(EXTENSION_CLASS_NAME),
                    matchingNaturesList);

            templateToPluginMap
                    .put(
                            templateElement
                                    .getAttribute(EXTENSION_CLASS_NAME),
                            bundleActivatorTemplateExtensions[extensionIndex]
                                    .getDeclaringPluginDescriptor()
                                    .getUniqueIdentifier());
        }

        if (BundleActivatorManager.TRACING)
            SMFProjectPlugin
                    .logOK(
                            "BundleActivatorFactory cached Bundle Activator templates: " //$NON-NLS-1$
                                    + templateMap, null);
    }

    /**
     * Returns the appropriate template by matching the project natures to the
     * registered bundle activator templates.
     * 
     * @param javaProject
     *            Project to find template for.
     * 
     * @return Appropriate Bundle Activator template or <code>null</code>.
     */
    public static Class getTemplate(IJavaProject javaProject) {

        BundleActivatorTemplateFactory factory =
                BundleActivatorTemplateFactory.getInstance();

        // check for persistent property set for this project
        // use that property if it exists.
        String bestTemplateMatch = null;
        try {
            bestTemplateMatch =
                    javaProject.getProject()
                            .getPersistentProperty(BUNDLE_ACTIVATOR_TEMPLATE_CLASS);
        } catch (CoreException e) {
            if (BundleActivatorManager.TRACING)
                SMFProjectPlugin
                        .logWarning(
                                "Could not read persistent property " + BUNDLE_ACTIVATOR_TEMPLATE_CLASS + " from project", //$NON-NLS-1$ $NON-NLS-2$
                                e);
        }

        // A stored name that no installed template registers counts as none.
        if (!factory.templateToPluginMap.containsKey(bestTemplateMatch))
            bestTemplateMatch = null;

        // Natures are matched only when no template name is stored on the project.
        if (bestTemplateMatch == null) {
            // Get project's natures as a list.
            List natures = Collections.EMPTY_LIST;
            try {
                // If the natures cannot be read the list stays empty, so no template matches.
                natures = Arrays.asList(javaProject.getProject()
                        .getDescription().getNatureIds());
            } catch (CoreException e) {
                SMFProjectPlugin.logError(
                        "Could not get list of natures for project: " + //$NON-NLS-1$
                                javaProject.getProject(), e);
            }

            if (BundleActivatorManager.TRACING)
                SMFProjectPlugin.logOK("Project Natures are: " + natures, null); //$NON-NLS-1$

            // Starting at zero means a template that lists no natures, scoring zero, is never
            // chosen, and on a tie the first one found in HashMap order wins.
            int bestTemplateMatchPoints = 0;

            // Get list of registered templates
            Iterator templateIterator = factory.templateMap.keySet().iterator();

            // find the most appropriate template 
            // the templates are processed as follows:
            //    -- the template is ignored if its natures are not a subset
            //       of the project's natures
            //    -- the number of points is equal to the number of natures 
            //       count is initialized to 0
            String currentTemplate;
            while (templateIterator.hasNext()) {

                currentTemplate = (String) templateIterator.next();

                // Calculate this template's point total
                int currentTemplatePoints = 0;
                List matchingNatures =
                        (List) factory.templateMap.get(currentTemplate);

                // If every nature matches then the points are #natures, 
                // otherwise skip this template
                if (natures.containsAll(matchingNatures))
                    currentTemplatePoints = matchingNatures.size();

                // Only a strictly higher score replaces the current best, so the most specific
                // fitting template wins; e.g. one with two matching natures beats one with a
                // single nature.
                if (currentTemplatePoints > bestTemplateMatchPoints) {
                    bestTemplateMatchPoints = currentTemplatePoints;
                    bestTemplateMatch = currentTemplate;
                }
            }
        }

        if (BundleActivatorManager.TRACING)
            SMFProjectPlugin.logOK("Selected template "
                    + bestTemplateMatch
                    + " for project " //$NON-NLS-1$ $NON-NLS-2$
                    + javaProject.getProject().getName(), null);

        // Load the class
        Class retVal = null;
        if (bestTemplateMatch != null) {
            try {
                // The class is loaded through the declaring plugin's class loader, because this
                // plugin's loader cannot see classes in other plugins.
                retVal =
                        Platform.getPlugin(
                                (String) factory.templateToPluginMap
                                        .get(bestTemplateMatch)).getDescriptor()
                                .getPluginClassLoader().loadClass(
                                        bestTemplateMatch);
            } catch (ClassNotFoundException e) {
                SMFProjectPlugin.logError(
                        "Could not load BundleActivator template class " + bestTemplateMatch, //$NON-NLS-1$
                        e);
            }
        } else
            SMFProjectPlugin.logError(
                    "Could not find appropriate BundleActivatorTemplate", null); //$NON-NLS-1$

        return retVal;
    }

}
