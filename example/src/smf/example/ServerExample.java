/*
 * Runs the bundle server and then the runtime client through one sequence and prints what each
 * holds after every step. It first tries to connect before the server is started and prints the
 * failure status, then starts the server and connects. It stocks the first platform profile and
 * one of its bundles, and lists the server folder's jars. Next it installs the profile's required
 * runtime services and all its application services on the client, then uninstalls the chosen
 * bundle. The finally block stops the server on every exit path, and any SMFServerException from
 * the main sequence is printed and gives exit code 1.
 */
package smf.example;

import com.ibm.ive.eccomm.bde.client.ClientCore;
import com.ibm.ive.eccomm.bde.client.IClient;
import com.ibm.ive.eccomm.bde.client.IClientBundle;
import com.ibm.ive.eccomm.bde.server.internal.BundleServer;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.Bundle;
import com.ibm.smf.tools.project.core.PlatformProfile;
import com.ibm.smf.tools.project.core.PlatformProfileReader;
import com.ibm.smf.tools.project.server.ISMFApplicationManager;
import com.ibm.smf.tools.project.server.SMFApplicationManagerFactory;
import com.ibm.smf.tools.project.server.SMFRuntime;
import com.ibm.smf.tools.project.server.SMFServerException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The application smf.example.server: uses the bundle server (job 16) and the runtime client
 * (job 17) of the plug-in on the first platform profile and prints what they then hold. The
 * server's folder is "bundleserver" in the workspace unless the system property
 * com.ibm.ive.eccomm.bde.server.folder names another.
 */
public class ServerExample implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		// The property is set only when absent, so a value given with -D wins; it is settled
		// before the folder is read below, so the folder printed and listed matches the server's.
		if (System.getProperty(BundleServer.FOLDER_PROPERTY) == null)
			System.setProperty(BundleServer.FOLDER_PROPERTY,
					Platform.getLocation().append("bundleserver").toOSString());
		File folder = new File(System.getProperty(BundleServer.FOLDER_PROPERTY));
		BundleServer server = new BundleServer();
		ISMFApplicationManager manager = SMFApplicationManagerFactory.newApplicationManager(server);

		System.out.println("== Bundle server (" + folder + ")");
		try {
			// This attempt comes before server.start(); the status of the SMFServerException it
			// raises is printed and the run carries on.
			manager.connect(1000);
		} catch (SMFServerException e) {
			print("connect(1000) while the server is down:", e.getStatus());
		}
		server.start();
		try {
			manager.connect(1000);
			System.out.println("connect(1000) after start: connected");

			// When there are no profiles, the early return still passes through the finally block,
			// which stops the server.
			List profiles = PlatformProfileReader.getPlatformProfiles();
			if (profiles.isEmpty()) {
				System.out.println("No platform profiles found");
				return EXIT_OK;
			}
			PlatformProfile profile = (PlatformProfile) profiles.get(0);
			System.out.println("Platform profile: " + profile.getDisplayNameAndVersion() + ", id " + profile.getURI());
			print("stockPlatformProfile:", manager.stockPlatformProfile(profile, new NullProgressMonitor()));
			// one bundle of the profile that is neither the osgi nor the system bundle
			Bundle one = null;
			// The loop condition ends the search at the first bundle whose name is neither "osgi"
			// nor "SMF System Bundle".
			for (Iterator iter = profile.getAllBundles().iterator(); iter.hasNext() && one == null;) {
				Bundle bundle = (Bundle) iter.next();
				if (!"osgi".equals(bundle.getName()) && !"SMF System Bundle".equals(bundle.getName()))
					one = bundle;
			}
			// The true flag is what the output below reports as "replace".
			manager.stockBundle(one, profile, true);
			System.out.println("stockBundle " + one.getName() + " (replace): done");
			// The listing is sorted so output order is stable; only .jar names are printed, each
			// with its sibling file of the same name plus ".platforms" (e.g. "a.jar" with
			// "a.jar.platforms") read as UTF-8 lines, or null when that file does not exist.
			File[] files = folder.listFiles();
			Arrays.sort(files);
			System.out.println("The server holds:");
			for (int i = 0; i < files.length; i++)
				if (files[i].getName().endsWith(".jar")) {
					File platforms = new File(folder, files[i].getName() + ".platforms");
					System.out.println("  " + files[i].getName() + "  platforms "
							+ (platforms.exists() ? Files.readAllLines(platforms.toPath(), StandardCharsets.UTF_8) : null));
				}

			System.out.println("== Runtime client");
			IClient client = ClientCore.getDefault().getClient();
			SMFRuntime runtime = new SMFRuntime(client);
			runtime.setRuntimePlatform(profile);
			// The platform id is read back from the client property to show what
			// setRuntimePlatform stored.
			System.out.println("setRuntimePlatform: platform id " + client.getProperty("com.ibm.osg.smf.platformId"));
			// The order matters here: the runtime platform is set first, then the required
			// services are installed, then the application profile built from every application
			// service, and finally the bundle stocked above is uninstalled.
			runtime.installRequiredRuntimeServices(profile, new NullProgressMonitor());
			printClient("after installRequiredRuntimeServices:", client);
			ApplicationProfile application = new ApplicationProfile(profile, profile.getApplicationServices());
			runtime.installApplicationProfile(application, new NullProgressMonitor());
			printClient("after installApplicationProfile (every service of the profile):", client);
			runtime.uninstallBundle(one);
			printClient("after uninstallBundle " + one.getName() + ":", client);
		} catch (SMFServerException e) {
			print("failed:", e.getStatus());
			// Exit code 1 marks a server failure; the finally block still stops the server before
			// the return.
			return new Integer(1);
		} finally {
			server.stop();
		}
		return EXIT_OK;
	}

	public void stop() {
	}

	/**
	 * An OK status prints "OK" and any other status prints its message, followed by one indented
	 * line per child status.
	 */
	private static void print(String title, IStatus status) {
		System.out.println(title + " " + (status.isOK() ? "OK" : status.getMessage()));
		IStatus[] children = status.getChildren();
		for (int i = 0; i < children.length; i++)
			System.out.println("  " + children[i].getMessage());
	}

	/**
	 * Prints the title, then one indented line per bundle location the client reports.
	 */
	private static void printClient(String title, IClient client) {
		System.out.println(title);
		IClientBundle[] bundles = client.getBundles();
		for (int i = 0; i < bundles.length; i++)
			System.out.println("  " + bundles[i].getLocation());
	}
}
