/*
 * Models a native library tagged with an operating system and a processor, each stored as an index
 * into a table of accepted names. The XML_ tables list the names accepted when reading a
 * NativeLibrary element, and their first entry is the name written back. The JAVA_ tables list the
 * spellings matched against the os.name and os.arch system properties. A static initializer runs
 * findTypeIndex on the JAVA_ tables to set SYSTEM_OS and SYSTEM_PROCESSOR once at class load, and
 * the XML constructor runs it on the XML_ tables. equals extends the base comparison with both
 * indices.
 */
package com.ibm.smf.tools.project.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>NativeLibrary</code> class represents a native object for a particular
 * O/S and Processor (e.g. X86 Linux).
 * 
 */
public class NativeLibrary extends BaseLibrary {

    ///////////////////////////////////
    // consts
    ///////////////////////////////////
    
	// XML element names
	static final String XML_NATIVELIBRARY = "NativeLibrary";
	/**
	 * Attribute name for the OS on the serialized element; the processor attribute below is named
	 * Processor.
	 */
	static final String XML_OS = "OS";
    static final String XML_ARCH = "Processor";
    
    // Values of OS.
	/** Linux OS - corresponds to <code>XML_OS_VALUES[OS_LINUX]</code> */
	static final int OS_LINUX = 0;		
 	/** Win2000 OS - corresponds to <code>XML_OS_VALUES[OS_WIN2000]</code> */
	static final int OS_WIN2000 = 1;		
 	/** WinXP OS - corresponds to <code>XML_OS_VALUES[OS_WINXP]</code> */
	static final int OS_WINXP = 2;		
    
	// Various lists of OS names
    static final String[][] XML_OS_VALUES = new String[][] { 
        new String[] {"Linux"}, // OS == 0
        new String[] {"Windows2000", "Windows 2000", "Win2000"}, // OS == 1
        new String[] {"WindowsXP", "Windows XP", "WinXP"}, // OS == 2
    };
    /**
     * Matched case-insensitively against os.name. Row order must stay aligned with the OS_
     * constants and XML_OS_VALUES, because the same index is used for both.
     */
    static final String[][] JAVA_OS_VALUES = new String[][] { 
        new String[] {"Linux"},
        new String[] {"Windows2000", "Windows 2000", "Win2000"},
        new String[] {"WindowsXP", "Windows XP", "WinXP"},
    };
    
    // Values of Processor.
	/** x86 arch - corresponds to <code>XML_ARCH_VALUES[ARCH_X86]</code> */
	static final int ARCH_X86 = 0;		
	/** 68k arch - corresponds to <code>XML_ARCH_VALUES[ARCH_68K]</code> */
	static final int ARCH_68K = 1;		
	/** ARM arch - corresponds to <code>XML_ARCH_VALUES[ARCH_ARM]</code> */
	static final int ARCH_ARM = 2;		
	/** ALPHA arch - corresponds to <code>XML_ARCH_VALUES[ARCH_ALPHA]</code> */
	static final int ARCH_ALPHA = 3;		
	/** IGNITE arch - corresponds to <code>XML_ARCH_VALUES[ARCH_IGNITE]</code> */
	static final int ARCH_IGNITE = 4;		
	/** MIPS arch - corresponds to <code>XML_ARCH_VALUES[ARCH_MIPS]</code> */
	static final int ARCH_MIPS = 5;		
	/** PARISC arch - corresponds to <code>XML_ARCH_VALUES[ARCH_PARISC]</code> */
	static final int ARCH_PARISC = 6;		
	/** POWERPC arch - corresponds to <code>XML_ARCH_VALUES[ARCH_POWERPC]</code> */
	static final int ARCH_POWERPC = 7;		
	/** Sparc arch - corresponds to <code>XML_ARCH_VALUES[ARCH_SPARC]</code> */
	static final int ARCH_SPARC = 8;		
	
	// Various lists of ARCH names
    static final String[][] XML_ARCH_VALUES = new String[][] { 
        new String[] {"x86"}, // ARCH == 0
        new String[] {"68k"}, // ARCH == 1
        new String[] {"ARM"}, // ARCH == 2
        new String[] {"Alpha"}, // ARCH == 3
        new String[] {"Ignite"}, // ARCH == 4
        new String[] {"Mips"}, // ARCH == 5
        new String[] {"Parisc"}, // ARCH == 6
        new String[] {"PowerPC"}, // ARCH == 7
        new String[] {"Sparc"}, // ARCH == 8
    };
    /**
     * Matched against os.arch. Several spellings share a row, so "x86_64" and "x86" both resolve
     * to ARCH_X86, and "ppc64" resolves to ARCH_POWERPC.
     */
    static final String[][] JAVA_ARCH_VALUES = new String[][] { 
        new String[] {"x86", "x86_64"},
        new String[] {"68k"},
        new String[] {"arm", "armv41"},
        new String[] {"alpha"},
        new String[] {"Ignite"},
        new String[] {"mips"},
        new String[] {"Parisc", "PA-RISC"},
        new String[] {"PowerPC", "ppc64", "ppc", "Power"},
        new String[] {"sparc"},		
    };
    
    /** OS and processor of the running system; -1 if not recognized */
    public static int SYSTEM_OS = -1;
    /**
     * Both stay -1 when the running system's name appears in no row. They are public and
     * non-final, so other code can overwrite them after class load.
     */
    public static int SYSTEM_PROCESSOR = -1;
    
    static {
        // compute what system OS and processor is
        String curOS = System.getProperty("os.name", JAVA_OS_VALUES[OS_LINUX][0]);
        // If os.name is unset, the default Linux spelling is used and SYSTEM_OS becomes OS_LINUX.
        // The same default pattern applies to os.arch below, giving ARCH_X86.
        SYSTEM_OS = findTypeIndex(curOS, JAVA_OS_VALUES);
        // Get System architecture
        String curArch = System.getProperty("os.arch", JAVA_ARCH_VALUES[ARCH_X86][0]);
        SYSTEM_PROCESSOR = findTypeIndex(curArch, JAVA_ARCH_VALUES);   
    }
    
    
	///////////////
	// data members
	///////////////
	
    protected int os, arch;

    /////////
    // ctor 
    /////////
    
	/**
	 * Create a new model object parameterized with the given arguments.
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
	public NativeLibrary(int type, String spec) {
		// os and arch are not set here, so they keep the int default 0, meaning OS_LINUX and
		// ARCH_X86, and toXMLElement writes Linux and x86.
		super(type, spec);
	}


    /**
     * Create a new model object whose attributes are specified with an XML element that
     * was generated using the <b>toXMLElement(Library, document)</b> method.
     * 
     * @param xmlElement the XML element to parse. <code>xmlElement.getNodeName()</code>
     *        must be <b>NativeLibrary</b>. This parameter cannot be null
     */
    public NativeLibrary(Element xmlElement) {
        super(xmlElement);
        
        // Get OS
        String osXML = null;
        if( xmlElement.getAttributes().getNamedItem(XML_OS)!= null )
            osXML = xmlElement.getAttributes().getNamedItem(XML_OS).getNodeValue();
        // A missing OS attribute passes null, which matches no entry and gives -1, so it is
        // rejected like an unknown name. An alias such as "Windows XP" resolves to OS_WINXP and is
        // written back as WindowsXP.
        os = findTypeIndex(osXML, XML_OS_VALUES);
        if( os == -1 ) 
            throw new RuntimeException( "Attribute " + XML_OS + " must be one of: "
                    + XML_OS_VALUES[OS_LINUX][0]
                    + ","+ XML_OS_VALUES[OS_WIN2000][0]
                    +  "," + XML_OS_VALUES[OS_WINXP][0]);

        // Get Processor
        String archXML = null;
        if( xmlElement.getAttributes().getNamedItem(XML_ARCH)!= null )
            archXML = xmlElement.getAttributes().getNamedItem(XML_ARCH).getNodeValue();
        // Same rules as for the OS; the error message lists only the first name of each row.
        arch = findTypeIndex(archXML, XML_ARCH_VALUES);
        if( arch == -1 ) 
            throw new RuntimeException( "Attribute " + XML_ARCH + " must be one of: "
                    + XML_ARCH_VALUES[ARCH_X86][0]
                    + ","+ XML_ARCH_VALUES[ARCH_68K][0]
                    +  ","+ XML_ARCH_VALUES[ARCH_ARM][0]
                    +  ","+ XML_ARCH_VALUES[ARCH_ALPHA][0]
                    +  ","+ XML_ARCH_VALUES[ARCH_IGNITE][0]
                    +  ","+ XML_ARCH_VALUES[ARCH_MIPS][0]
                    +  ","+ XML_ARCH_VALUES[ARCH_PARISC][0]
                    +  ","+ XML_ARCH_VALUES[ARCH_POWERPC][0]
                    +  ","+ XML_ARCH_VALUES[ARCH_SPARC][0]
                    );
     }
    
    /////////////
	// base impl
	/////////////

	protected String getRootName() {
		return XML_NATIVELIBRARY;
	}

    /////////////
    // public impl
	/////////////
	
    /**
     * Obtain the OS provided at construction time; return value one of:
     *  {@link #OS_LINUX}, {@link #OS_WIN2000}, {@link #OS_WINXP}
     * @return the int representing the OS the library contains
     */
    public int getOS() {
        return os;
    }
    
    /**
     * Obtain the processor provided at construction time; return value one of:
     *  {@link #ARCH_X86}, {@link #ARCH_68K}, {@link #ARCH_ARM}, {@link #ARCH_ALPHA},
     *  {@link #ARCH_IGNITE}, {@link #ARCH_MIPS}, {@link #ARCH_PARISC}, {@link #ARCH_POWERPC}, {@link #ARCH_SPARC}
     * @return the int representing the processor the library contains
     */
    public int getProcessor() {
        return arch;
    }
    
    /////////////
	// other impl
	/////////////
	
    protected Element toXMLElement(Document document) {
        // Writes the first name of each row, so any alias read in comes out in its canonical
        // spelling.
        Element libraryElement = super.toXMLElement(document);
        
		// OS
		libraryElement.setAttribute(XML_OS, XML_OS_VALUES[os][0]);
		// Processor
		libraryElement.setAttribute(XML_ARCH, XML_ARCH_VALUES[arch][0]);
        
        return libraryElement;
    }
    
    ///////////
	// static
	///////////
	
	/**
	 * Helper method that returns the index of item 'X' in the array toSearch[][] such that:
	 * <code>(toSearch[X] contains an entry == toFind)</code> or returns -1 if no matching
	 * index could be found.  Search is case-insensitive using <code>String.equalsIgnoreCase()</code>
	 * method.
	 * @param toFind the string to search the 2-dimensional array for
	 * @param toSearch the array to search
     * @return the int representing the type toFind.  Returns -1 if not found
	 */
	public static int findTypeIndex(String toFind, String[][] toSearch) {
		// Rows are scanned in order and the first match wins, so a name listed in two rows
		// resolves to the earlier one. A null toFind never matches, because equalsIgnoreCase
		// returns false for null, so the result is -1.
		for (int i = 0; i < toSearch.length; i++) {
            String[] names = toSearch[i];
			for (int j = 0; j < names.length; j++)
			 	if (names[j].equalsIgnoreCase(toFind)) 
			 		return i;
		}
		return -1;
	}
	
	/////////////
	// equals
	/////////////
	
	/* (non-javadoc)
	 * @see com.ibm.smf.tools.project.core.BaseLibrary#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Requires the other object to be a NativeLibrary as well, then adds OS and processor to
		// the base comparison. Two libraries that differ only in processor are unequal.
		if (!(obj instanceof NativeLibrary))
			return false;
		NativeLibrary other = (NativeLibrary)obj;
		if (!super.equals(obj) || 
			this.getOS() != other.getOS() ||
			this.getProcessor() != other.getProcessor())
			return false;
		return true;
	}
}
