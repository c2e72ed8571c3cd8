/*
 * Stand-in for the tooling's bundle attributes: the XML file META-INF/IVEATTRS.XML of a bundle
 * jar, whose elements (Processor, OS, VM, ...) hold the device attributes as text.
 */
package com.ibm.ive.eccomm.bde.tooling;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IStorage;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class BundleAttributes {

	private final Document document;

	private BundleAttributes(Document document) {
		this.document = document;
	}

	/** Parses the attributes file; only getContents of the storage is called. */
	public static BundleAttributes fromStorage(IStorage storage) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			return new BundleAttributes(factory.newDocumentBuilder().parse(
					new ByteArrayInputStream(BundleManifest.read(storage))));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** The trimmed text of the first element of that name, or "" when there is none. */
	public String getPcdataValue(String element) {
		NodeList nodes = document.getElementsByTagName(element);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim(); //$NON-NLS-1$
	}
}
