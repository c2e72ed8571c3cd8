package com.ibm.smf.tools.project;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside the headless Eclipse 3.3 host: boots it once per JVM on a new
 * workspace under target/, and runs the copy of the class that the plug-in's bundle loads (the
 * test classes are on its class path through osgi.dev), so the tests reach the plug-in as the host
 * joins it.
 */
public class InHost extends BlockJUnit4ClassRunner {

	private static BundleContext context;

	public InHost(Class klass) throws Exception {
		super(bundle(SMFProjectPlugin.PLUGIN_ID).loadClass(klass.getName()));
	}

	public static synchronized Bundle bundle(String id) throws Exception {
		if (context == null) {
			File root = new File(".").getCanonicalFile();
			File workspace = new File(root, "target/test-workspace");
			delete(workspace);
			workspace.mkdirs();
			Properties dev = new Properties();
			dev.put(SMFProjectPlugin.PLUGIN_ID, new File(root, "target/test-classes").getPath());
			File devFile = new File(root, "target/test-dev.properties");
			FileOutputStream out = new FileOutputStream(devFile);
			dev.store(out, null);
			out.close();
			Map props = new HashMap();
			props.put("osgi.dev", devFile.toURI().toURL().toString());
			props.put("osgi.parentClassloader", "app");
			props.put("osgi.compatibility.bootdelegation", "false");
			props.put("org.osgi.framework.bootdelegation",
					"javax.*,org.w3c.*,org.xml.*,sun.*,com.sun.*,org.junit.*,junit.*,org.hamcrest.*");
			context = Launcher.start(root, workspace, props);
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						Launcher.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		Bundle[] bundles = context.getBundles();
		for (int i = 0; i < bundles.length; i++)
			if (id.equals(bundles[i].getSymbolicName()))
				return bundles[i];
		throw new IllegalStateException("no bundle " + id);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}
}
