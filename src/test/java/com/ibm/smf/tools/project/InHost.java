package com.ibm.smf.tools.project;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.After;
import org.junit.Before;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside the headless Eclipse 3.3 host: boots it once per JVM on a new
 * workspace under target/, and runs each test method on the copy of the class that the plug-in's
 * bundle loads (the test classes and JUnit are on its class path through osgi.dev), so the tests
 * reach the plug-in as the host joins it. The workbench runs too, on a thread of its own.
 * <p>
 * The JVM's own copy of a test class is read for its annotations only and cannot resolve the
 * host's classes: a test class keeps Eclipse and plug-in types out of its fields and method
 * signatures (a nested class may hold such helpers).
 */
public class InHost extends BlockJUnit4ClassRunner {

	private static BundleContext context;

	private static Class launcher;

	private final Class hostClass;

	public InHost(Class klass) throws Exception {
		super(klass);
		hostClass = bundle(SMFProjectPlugin.PLUGIN_ID).loadClass(klass.getName());
	}

	protected Object createTest() throws Exception {
		return hostClass.newInstance();
	}

	protected Statement methodInvoker(FrameworkMethod method, Object test) {
		return invoke(new Statement() {
			public void evaluate() {
			}
		}, new FrameworkMethod[] { method }, test, false);
	}

	protected Statement withBefores(FrameworkMethod method, Object target, Statement statement) {
		List befores = getTestClass().getAnnotatedMethods(Before.class);
		return invoke(statement, (FrameworkMethod[]) befores.toArray(new FrameworkMethod[0]), target, false);
	}

	protected Statement withAfters(FrameworkMethod method, Object target, Statement statement) {
		List afters = getTestClass().getAnnotatedMethods(After.class);
		return invoke(statement, (FrameworkMethod[]) afters.toArray(new FrameworkMethod[0]), target, true);
	}

	/** Runs the host copies of <code>methods</code> before (or after) <code>next</code>. */
	private static Statement invoke(final Statement next, final FrameworkMethod[] methods, final Object target,
			final boolean after) {
		return new Statement() {
			public void evaluate() throws Throwable {
				if (after)
					next.evaluate();
				for (int i = 0; i < methods.length; i++)
					try {
						target.getClass().getMethod(methods[i].getName(), new Class[0]).invoke(target, new Object[0]);
					} catch (InvocationTargetException e) {
						throw e.getTargetException();
					}
				if (!after)
					next.evaluate();
			}
		};
	}

	public static synchronized Bundle bundle(String id) throws Exception {
		if (context != null)
			return find(id);
		else {
			File root = new File(".").getCanonicalFile();
			File workspace = new File(root, "target/test-workspace");
			delete(workspace);
			workspace.mkdirs();
			Properties dev = new Properties();
			dev.put(SMFProjectPlugin.PLUGIN_ID, new File(root, "target/test-classes").getPath() + ","
					+ jar(org.junit.Test.class) + "," + jar(org.hamcrest.Matcher.class));
			File devFile = new File(root, "target/test-dev.properties");
			FileOutputStream out = new FileOutputStream(devFile);
			dev.store(out, null);
			out.close();
			Map props = new HashMap();
			props.put("osgi.dev", devFile.toURI().toURL().toString());
			props.put("eclipse.application", "org.eclipse.ui.ide.workbench");
			launcher = Class.forName("Launcher"); // in the default package: target/launcher
			context = (BundleContext) launcher.getMethod("start", new Class[] { File.class, File.class, Map.class })
					.invoke(null, new Object[] { root, workspace, props });
			// The workbench runs on a thread of its own, which is its UI thread.
			Thread ui = new Thread("workbench") {
				public void run() {
					try {
						EclipseStarter.run(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			ui.setDaemon(true);
			ui.start();
			Class platformUI = find("org.eclipse.ui").loadClass("org.eclipse.ui.PlatformUI");
			for (int i = 0; i < 600 && !Boolean.TRUE.equals(platformUI.getMethod("isWorkbenchRunning", new Class[0]).invoke(null, new Object[0])); i++)
				Thread.sleep(100);
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						launcher.getMethod("stop", new Class[0]).invoke(null, new Object[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return find(id);
	}

	private static Bundle find(String id) {
		Bundle[] bundles = context.getBundles();
		for (int i = 0; i < bundles.length; i++)
			if (id.equals(bundles[i].getSymbolicName()))
				return bundles[i];
		throw new IllegalStateException("no bundle " + id);
	}

	private static String jar(Class klass) throws Exception {
		return new File(klass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}
}
