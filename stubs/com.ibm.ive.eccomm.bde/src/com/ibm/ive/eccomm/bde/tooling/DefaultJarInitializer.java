/*
 * Stand-in for the tooling's binding of the classpath variable that
 * CreateBundleFolderOperation.DEFAULT_JAR_PATH names: the jar holding the bundle API
 * (org.osgi.framework) that the running framework was loaded from.
 */
package com.ibm.ive.eccomm.bde.tooling;

import com.ibm.ive.eccomm.bde.CDSPlugin;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.BundleActivator;

public class DefaultJarInitializer extends ClasspathVariableInitializer {

	public void initialize(String variable) {
		File jar = new File(BundleActivator.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		try {
			JavaCore.setClasspathVariable(variable, new Path(jar.getAbsolutePath()), null);
		} catch (JavaModelException e) {
			CDSPlugin.getDefault().getLog().log(e.getStatus());
		}
	}
}
