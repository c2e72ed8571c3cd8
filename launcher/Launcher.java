import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.BundleContext;

/**
 * Starts the Eclipse 3.3 host that the build lays out: the framework, every bundle of
 * target/host/plugins and target/plugins, and the plug-in itself (the checkout's root).
 * <p>
 * <code>java Launcher [workspace [application id]]</code> runs the application (default: the
 * workbench, on the display in $DISPLAY); the tests
 * call {@link #start(File, File, Map)} with eclipse.ignoreApp and stop with {@link #stop()}.
 */
public class Launcher {

	/** Start flags of the bundles that the runtime needs started, by symbolic-name prefix of the jar. */
	private static final String[][] START = { { "org.eclipse.equinox.common-", "@2:start" },
			{ "org.eclipse.core.runtime-", "@start" }, { "org.eclipse.equinox.registry-", "@2" },
			{ "host.defaultvm", "@start" } };

	public static void main(String[] args) throws Exception {
		File root = new File(".").getCanonicalFile();
		File workspace = new File(args.length > 0 ? args[0] : "workspace").getCanonicalFile();
		Map props = new HashMap();
		props.put("eclipse.application", args.length > 1 ? args[1] : "org.eclipse.ui.ide.workbench");
		props.put("osgi.noShutdown", "false");
		start(root, workspace, props);
		try {
			Object result = EclipseStarter.run(null);
			System.exit(result instanceof Integer ? ((Integer) result).intValue() : 0);
		} finally {
			stop();
		}
	}

	/** Boots the framework on the workspace; <code>extra</code> properties override the defaults. */
	public static BundleContext start(File root, File workspace, Map extra) throws Exception {
		File target = new File(root, "target");
		File host = new File(target, "host");
		StringBuffer bundles = new StringBuffer();
		File[] jars = new File(host, "plugins").listFiles();
		File[] stubs = new File(target, "plugins").listFiles();
		Arrays.sort(jars);
		Arrays.sort(stubs);
		File[][] all = { jars, stubs, { root } };
		for (int i = 0; i < all.length; i++)
			for (int j = 0; j < all[i].length; j++) {
				String name = all[i][j].getName();
				if (name.startsWith("org.eclipse.osgi-"))
					continue;
				bundles.append(bundles.length() == 0 ? "" : ",").append("reference:")
						.append(all[i][j].toURI().toURL());
				for (int k = 0; k < START.length; k++)
					if (name.startsWith(START[k][0]))
						bundles.append(START[k][1]);
			}
		Map props = new HashMap();
		props.put("osgi.bundles", bundles.toString());
		props.put("osgi.bundles.defaultStartLevel", "4");
		props.put("osgi.install.area", host.toURI().toURL().toString());
		props.put("osgi.configuration.area", new File(workspace, ".configuration").toURI().toURL().toString());
		props.put("osgi.user.area", new File(workspace, ".user").toURI().toURL().toString());
		props.put("osgi.instance.area", workspace.toURI().toURL().toString());
		props.put("osgi.clean", "true");
		props.put("osgi.parentClassloader", "ext");
		props.put("osgi.java.profile", new File(root, "stubs/host/java17.profile").toURI().toURL().toString());
		props.put("osgi.ws", "gtk");
		props.put("osgi.arch", "amd64".equals(System.getProperty("os.arch")) ? "x86_64" : System.getProperty("os.arch"));
		props.put("host.java8api", new File(host, "java8api.jar").getPath());
		props.put("eclipse.ignoreApp", "true");
		props.putAll(extra);
		if (props.containsKey("eclipse.application"))
			props.remove("eclipse.ignoreApp");
		System.setProperty("org.eclipse.swt.internal.gtk.disablePrinting", "true");
		EclipseStarter.setInitialProperties(props);
		return EclipseStarter.startup(new String[0], null);
	}

	public static void stop() throws Exception {
		if (EclipseStarter.isRunning())
			EclipseStarter.shutdown();
	}
}
