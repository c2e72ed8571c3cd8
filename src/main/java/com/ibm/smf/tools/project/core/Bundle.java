/*
 * Models a bundle jar as a library and reads its identity from entries inside the jar.
 * getOSGIBundleManifest opens the jar through the inner BundleResourceStorage and parses
 * META-INF/MANIFEST.MF, falling back to META-INF/SYSTEMBUNDLE.MF. It caches the result, and
 * getName, getCanonicalVersion, getURL and getDisplayName all build on that cached manifest. The
 * cache is keyed on the jar's modification time, which initCache captures at construction and
 * validateCache compares before each manifest lookup, so an edited jar is reparsed on the next
 * call. getURL also reads META-INF/IVEATTRS.XML on every call, without caching.
 */
package com.ibm.smf.tools.project.core;

import com.ibm.ive.eccomm.bde.tooling.BundleAttributes;
import com.ibm.ive.eccomm.bde.tooling.BundleManifest;
import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**
 * The <code>Bundle</code> class represents an MF bundle.  Instances know where they are located
 * and read their properties from the bundle's manifest and attributes files.
 * 
 */
public class Bundle extends BaseLibrary {

	// XML element names
	static final String XML_BUNDLE = "Bundle";

	// cached info about the bundle
	private File bundleFile;
	/**
	 * Modification time of bundleFile when the cache was last judged current. File.lastModified
	 * gives 0 for a missing file, so a jar that appears or disappears also counts as a change.
	 */
	private long bundleLastModified;
	/**
	 * Parsed manifest, or null when it has not been read yet or validateCache has discarded it;
	 * getOSGIBundleManifest refills it lazily.
	 */
	private BundleManifest bundleManifest;

	/////////
	// ctor
	/////////
    
	/**
	 * Create a new model object representing a bundle.
	 * Necessary but not sufficient information is passed in to this operation - reducing the
	 * amount of parameter validation needed.
	 * 
	 * @param type the type of this library; defined in <code>BaseLibrary</code>
	 * @param spec a specifier for this library. If type is TYPE_FILE_PATH,
	 *        spec must be either the relative (to the project directory) or absolute
	 *        path to the compiled library jar/zip file.  
	 *        If type is TYPE_PROJECT_NAME spec must be a library project
	 * @see BaseLibrary
	 */
	public Bundle(int type, String spec) {
		super(type, spec);
		// Captures the jar's timestamp after the base constructor has run, so the first
		// validateCache call has a baseline to compare against.
		initCache();
	}

	/**
	 * Create a new model object whose attributes are specified with an XML element that
	 * was generated using the <b>toXMLElement(Library, document)</b> method.
	 * 
	 * @param xmlElement the XML element to parse. <code>xmlElement.getNodeName()</code>
	 *        must be <b>Bundle</b>. This parameter cannot be null
	 */
	public Bundle(Element xmlElement) {
		super(xmlElement);
		// Same baseline capture as the other constructor, for bundles restored from XML.
		initCache();
	}
	
	/////////////
	// base impl
	/////////////
	
	protected String getRootName() {
		return XML_BUNDLE;
	}
	
	/////////////
	// new public impl
	/////////////
    
	/**
	 * If this is the first time this method is being called since the underlying resource was
	 * last changed then it parses the bundle's manifest and returns the corresponding <code>BundleManifest</code> object.
     * Otherwise, it returns the previous <code>BundleManifest</code> object obtained from a previous invocation.
	 * @return the OSGi manifest of this bundle
     * @throws IOException error reading bundle or no manifest found
	 */
	public BundleManifest getOSGIBundleManifest() throws IOException {
		// Runs first so that a jar changed on disk since the last read drops the cached manifest,
		// and the null check below then forces a reparse.
		validateCache();

		if (bundleManifest == null) {
			// try to find bundle's manifest
			BundleResourceStorage storage = new BundleResourceStorage( "META-INF/MANIFEST.MF" );
			// When MANIFEST.MF is absent, the first storage has already closed its jar in its
			// constructor, so it can be replaced without a close.
			if (!storage.exists())
				storage = new BundleResourceStorage( "META-INF/SYSTEMBUNDLE.MF" );
			if (!storage.exists()) {
				SMFProjectPlugin.logError("Could not find Bundle Manifest for bundle " + this, null);
				// Thrown without a message after logging. getDisplayName catches it and falls back
				// to the location or spec.
				throw new IOException();
			}
			// Closing the storage afterward, even when parsing fails, releases both the entry
			// stream opened by getContents and the jar itself.
			try {
				bundleManifest = BundleManifest.fromStorage(null, storage);
			} finally {
				storage.close();
			}
		}
		return bundleManifest;
	}
	
	/**
	 * Obtain the name of this bundle.  The name is inferred from the <b>Bundle-Name</b>
     * property in the bundle's OSGi bundle manifest.
	 * @return the name of this Library
     * @throws IOException error reading bundle
	 */
	public String getName() throws IOException {
		return getOSGIBundleManifest().getManifestItemValue("Bundle-Name");
	}

	/**
	 * Obtain the version of the bundle in canonical SMF format.
	 * The canonical SMF version is a 3 component version string <b>major.minor.micro</b>
	 * built from the <b>Bundle-Version</b> manifest property; missing components are 0.
	 * @return the canonical SMF version of the library
	 * @throws IOException
	 */
	public String getCanonicalVersion() throws IOException {
	 		// Get Bundle version for this bundle
	 		int major = 0;
	 		int minor = 0;
	 		int micro = 0;
            // Only the first three dot-separated components are read, and each must be a decimal
            // integer or Integer.parseInt throws NumberFormatException. Any fourth component is
            // ignored. For example "2.1" gives major 2, minor 1, micro 0, so the result is
            // "2.1.0".
            String version = this.getOSGIBundleManifest().getManifestItemValue("Bundle-Version");
            StringTokenizer tokens = new StringTokenizer(version == null ? "" : version, ".");
            if( tokens.hasMoreTokens() ){
                major = Integer.parseInt(tokens.nextToken());
                if (tokens.hasMoreTokens()) {
                    minor = Integer.parseInt(tokens.nextToken());
                    if (tokens.hasMoreTokens())
                        micro = Integer.parseInt(tokens.nextToken());
                }
            }
    		return new StringBuffer().append(major).append(".").append(minor).append(".").append(micro).toString();	 		
	}
	
	/**
	 * Get the url used to contact this bundle on the device.
	 * @return the url used to contact this bundle
	 * @throws IOException
	 */
	public String getURL() throws IOException {
        // make url format: /<name>?BundleVersion=<version>&Processor=<Processor>&AddressLength=<AddressLength>&Endian=<Endian>&OS=<OS>&OSVersion=<OSVersion>&VM=<VM>&ImplType=<ImplType>&Language=<Language>&Country=<Country>
        BundleAttributes attrs = null;
        // The attributes file is optional. Without it, attrs stays null and every device parameter
        // below is emitted empty, e.g.
        // "/MyBundle?BundleVersion=1.0.0&Processor=&AddressLength=&...".
        BundleResourceStorage storage = new BundleResourceStorage("META-INF/IVEATTRS.XML");
        if (storage.exists()) {
            try {
                attrs = BundleAttributes.fromStorage(storage);
            } finally {
                storage.close();
            }
        }

        // Name and version both come from the manifest, so this throws IOException when no
        // manifest is found, even if the attributes were read.
        StringBuffer buffer = new StringBuffer("/").append(this.getName()).append("?");
        buffer.append("BundleVersion").append("=").append(this.getCanonicalVersion()); 
        buffer.append("&").append("Processor").append("=");
        if (attrs != null)
            buffer.append(attrs.getPcdataValue("Processor"));
        buffer.append("&").append("AddressLength").append("=");
        if (attrs != null)
            buffer.append(attrs.getPcdataValue("AddressLength"));
        buffer.append("&").append("Endian").append("=");
        if (attrs != null)
            buffer.append(attrs.getPcdataValue("Endian"));
        buffer.append("&").append("OS").append("=");
        if (attrs != null)
            buffer.append(attrs.getPcdataValue("OS"));
        buffer.append("&").append("OSVersion").append("=");
        if (attrs != null)
            buffer.append(attrs.getPcdataValue("OSVersion"));
        buffer.append("&").append("VM").append("=");
        if (attrs != null)
            buffer.append(attrs.getPcdataValue("VM"));
        buffer.append("&").append("ImplType").append("=");
        if (attrs != null)
            buffer.append(attrs.getPcdataValue("ImplType"));
        buffer.append("&").append("Language").append("=");
        if (attrs != null)
            buffer.append(attrs.getPcdataValue("Language"));
        buffer.append("&").append("Country").append("=");
        if (attrs != null)
            buffer.append(attrs.getPcdataValue("Country"));
        
        return buffer.toString();
     }

	/**
	 * With no location, bundleFile stays null and validateCache does nothing, so the first
	 * manifest parsed is then kept for the object's lifetime.
	 */
	private void initCache() {
		IPath location = getLocation();
		if (location != null) {
			// get last modified for file
			bundleFile = new File(location.toString());
			bundleLastModified = bundleFile.lastModified();
		}
	}

	private void validateCache() {
		if (bundleFile == null)
			return;
		// compare last modified times
		long modTime = bundleFile.lastModified();
		// Any difference, earlier or later, counts as a change. The new time becomes the baseline,
		// so each change causes only one reparse.
		if( modTime != bundleLastModified ) {
            //Clear info that was read with out-of-date resource
            //Refetch will occur when needed
            bundleManifest = null;	
			bundleLastModified = modTime;
		}
	}
	
	/**
	 * Obtain a display name for this bundle: the bundle name if it can be read,
	 * otherwise the bundle's location or spec.
	 * @return the one-line user-friendly name for this library
	 */
     public String getDisplayName(){
         // Starts empty so that a bundle with no readable manifest, no location and a null spec
         // still yields a non-null name.
         String name = "";
         try {
            // Any exception, not only IOException, triggers the fallback: first the location path,
            // then the spec.
            name = this.getName();
         } catch (Exception e) {
             IPath path = getLocation();
             if (path != null) {
                 name = path.toString();
             } else {
                 if (spec != null)
                     name = spec;
             }
         }
         return name;
     }
     

    /**
     * Class that implements the IStorage interface appropriate for use in jar/zip container.
     * 
     */
    private class  BundleResourceStorage implements IStorage {
        
        /**
         * Stays open only while the requested entry exists. The constructor closes it at once when
         * the entry is missing; otherwise close releases it.
         */
        private JarFile jarFile;
        private JarEntry entry;
        /**
         * Created on the first getContents call and reused afterward, so every reader of this
         * storage shares one stream position.
         */
        private InputStream is;
        
        /**
         * Opens the jar at the bundle's location without signature verification (the false
         * argument). With no location, jarFile and entry both stay null and exists reports false.
         */
        BundleResourceStorage(String resource) throws IOException {
            if( Bundle.this.getLocation() != null ) {
                jarFile = new JarFile(Bundle.this.getLocation().toOSString(), false);
                entry = jarFile.getJarEntry(resource);
                if( entry == null )
                    jarFile.close();
            }
        }
        
        /**
         * Callers must check this before getContents, which uses jarFile and entry directly.
         */
        boolean exists() {
            if( entry != null )
                return true;
            return false;
        }
        
        void close() {
            // Each close is guarded separately, so a failure closing the stream cannot prevent the
            // jar from being closed.
            try { if( is != null ) is.close(); } catch(IOException ex) {}
            try { if( jarFile != null ) jarFile.close(); } catch(IOException ex) {}
        }

        public InputStream getContents() throws CoreException {
            if( is == null ){
                try {
                    is = jarFile.getInputStream(entry);                    
                } catch (IOException ex) {
                    // IStorage.getContents may only throw CoreException, so the IOException is
                    // wrapped in an error status that carries the plugin identifier.
                    throw new CoreException( new Status(IStatus.ERROR, SMFProjectPlugin.getUniqueIdentifier(), 0, ex.getMessage(), ex) );
                }
            }
            return is;
        }

        public IPath getFullPath() {
            throw new RuntimeException();
        }

        public String getName() {
            throw new RuntimeException();
        }

        public boolean isReadOnly() {
            return true;
        }

        public Object getAdapter(Class adapter) {
            throw new RuntimeException();
        }
        
    }
    
}
