/*
 * Stand-in for a Java runtime that JDT 3.3 can read. JDT 3.3 finds no libraries in a Java 17
 * install, so this bundle, started by the launcher, makes a VM install of the standard type whose
 * library is the Java 8 API jar that the build makes from the JDK's ct.sym (the launcher passes
 * its path as host.java8api) and sets it as the default VM.
 */
package host.defaultvm;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;
import org.eclipse.jdt.launching.VMStandin;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String VM_ID = "host.java8api";

	public void start(BundleContext context) throws Exception {
		String library = context.getProperty("host.java8api");
		if (library == null)
			return;
		IVMInstallType type = JavaRuntime.getVMInstallType("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType");
		IVMInstall vm = type.findVMInstall(VM_ID);
		if (vm == null) {
			VMStandin standin = new VMStandin(type, VM_ID);
			standin.setName("Java 8 API");
			standin.setInstallLocation(new File(System.getProperty("java.home")));
			standin.setLibraryLocations(new LibraryLocation[] {
					new LibraryLocation(new Path(library), Path.EMPTY, Path.EMPTY) });
			vm = standin.convertToRealVM();
		}
		JavaRuntime.setDefaultVMInstall(vm, null, false);
	}

	public void stop(BundleContext context) throws Exception {
	}
}
