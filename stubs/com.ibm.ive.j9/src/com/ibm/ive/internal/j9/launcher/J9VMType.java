/*
 * Stand-in for the device VM tooling's VM install type, through which the platform profiles'
 * device class libraries (JCL types 2 and 3) get their VM installs. It has no VM of its own: its
 * installs stand on a VM install of another type (the default VM first) and take that VM's
 * install location and libraries, the Java API. While JDT reads its saved VM installs no other VM
 * exists yet, so saved installs of this type are dropped and made again when needed.
 */
package com.ibm.ive.internal.j9.launcher;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.launching.AbstractVMInstall;
import org.eclipse.jdt.launching.AbstractVMInstallType;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;

public class J9VMType extends AbstractVMInstallType {

	public String getName() {
		return "Device VM (stand-in)"; //$NON-NLS-1$
	}

	protected IVMInstall doCreateVMInstall(String id) {
		return new AbstractVMInstall(this, id) {
		};
	}

	public File detectInstallLocation() {
		IVMInstall vm = javaVM();
		return vm == null ? null : vm.getInstallLocation();
	}

	public LibraryLocation[] getDefaultLibraryLocations(File installLocation) {
		return javaAPI();
	}

	/** Valid is the install location of the VM this type stands on. */
	public IStatus validateInstallLocation(File installLocation) {
		IVMInstall vm = javaVM();
		if (vm != null && installLocation.equals(vm.getInstallLocation()))
			return Status.OK_STATUS;
		return new Status(IStatus.ERROR, "com.ibm.ive.j9", 0, "No Java VM installed at " + installLocation, null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The libraries of the VM install this type stands on; none when there is no such VM. */
	public static LibraryLocation[] javaAPI() {
		IVMInstall vm = javaVM();
		return vm == null ? new LibraryLocation[0] : JavaRuntime.getLibraryLocations(vm);
	}

	/**
	 * The VM install of another type that this type stands on: the default VM unless it is of this
	 * type, else the first one found. JDT asks detectInstallLocation while it sets up its VMs, when
	 * none exists yet and asking for the default VM would start that set-up again; so the default
	 * VM is asked for only once a VM of another type exists.
	 */
	private static IVMInstall javaVM() {
		IVMInstallType[] types = JavaRuntime.getVMInstallTypes();
		for (int i = 0; i < types.length; i++) {
			IVMInstall[] vms = types[i] instanceof J9VMType ? new IVMInstall[0] : types[i].getVMInstalls();
			if (vms.length > 0) {
				IVMInstall vm = JavaRuntime.getDefaultVMInstall();
				return vm == null || vm.getVMInstallType() instanceof J9VMType ? vms[0] : vm;
			}
		}
		return null;
	}
}
