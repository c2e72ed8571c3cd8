/*
 * Checks in one test, run inside the host, that the plug-in is started correctly. The test
 * confirms that the registered plug-in is the singleton and has a resource bundle, and that the
 * com.ibm.ive.eccomm.bde bundle is active. It also checks the default preferences, that the
 * workbench is running, and that a wizard banner image resolves to image data.
 */
package com.ibm.smf.tools.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

/** Job 1: the host builds the plug-in through its IPluginDescriptor constructor. */
@RunWith(InHost.class)
public class SMFProjectPluginTest {

	@Test
	public void hostStartsPlugin() throws Exception {
		// Platform.getPlugin must return the same instance that getDefault holds, or the host
		// built a second copy.
		Plugin plugin = Platform.getPlugin(SMFProjectPlugin.PLUGIN_ID);
		assertSame(SMFProjectPlugin.getDefault(), plugin);
		assertNotNull(SMFProjectPlugin.getDefault().getResourceBundle());
		assertEquals(Bundle.ACTIVE, Platform.getBundle("com.ibm.ive.eccomm.bde").getState());
		IPreferenceStore store = SMFProjectPlugin.getDefault().getPreferenceStore();
		// The expected defaults are no default bundle activator, with import package management
		// and build path management both on.
		assertEquals(false, store.getBoolean(ISMFProjectPreferenceConstants.CREATE_DEFAULT_BUNDLEACTIVATOR));
		assertEquals(true, store.getBoolean(ISMFProjectPreferenceConstants.MANAGE_IMPORT_PACKAGE));
		assertEquals(true, store.getBoolean(ISMFProjectPreferenceConstants.MANAGE_JAVA_BUILD_PATH));
		assertTrue(PlatformUI.isWorkbenchRunning());
		assertNotNull(SMFProjectPlugin.getImageDescriptor("wizban/bunproj_create_wiz.gif").getImageData());
	}
}
