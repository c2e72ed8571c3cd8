/*
 * Stand-in for the registry compatibility fragment of Eclipse 3.3, which Maven Central does not
 * serve: IExtension as the registry declares it, with the Eclipse 2.x method
 * getDeclaringPluginDescriptor() that plug-ins written for 2.x call.
 */
package org.eclipse.core.runtime;

public interface IExtension {
	IConfigurationElement[] getConfigurationElements() throws InvalidRegistryObjectException;

	String getNamespace() throws InvalidRegistryObjectException;

	String getNamespaceIdentifier() throws InvalidRegistryObjectException;

	IContributor getContributor() throws InvalidRegistryObjectException;

	String getExtensionPointUniqueIdentifier() throws InvalidRegistryObjectException;

	String getLabel() throws InvalidRegistryObjectException;

	String getSimpleIdentifier() throws InvalidRegistryObjectException;

	String getUniqueIdentifier() throws InvalidRegistryObjectException;

	boolean equals(Object o);

	boolean isValid();

	/** @deprecated the descriptor of the plug-in that declares this extension. */
	default IPluginDescriptor getDeclaringPluginDescriptor() throws InvalidRegistryObjectException {
		return Platform.getPluginRegistry().getPluginDescriptor(getNamespaceIdentifier());
	}
}
