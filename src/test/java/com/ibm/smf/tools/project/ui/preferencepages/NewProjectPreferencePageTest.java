/*
 * Opens the New Project preference page by its id through PreferencesUtil, sets its three check
 * boxes and presses OK. The new values are then checked in the plug-in's preference store, in the
 * preferences file saved in the workspace, and in the first state of the wizards' MiscPage. The
 * page is then opened again, and Restore Defaults followed by OK must bring back the defaults. All
 * widget work runs inside one UI.run block on the UI thread.
 */
package com.ibm.smf.tools.project.ui.preferencepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ibm.smf.tools.project.InHost;
import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.ui.UI;
import com.ibm.smf.tools.project.ui.Widgets;
import com.ibm.smf.tools.project.ui.wizards.MiscPage;

/** Job 5: the New Project preference page, opened through plugin.xml, and the wizards' start. */
@RunWith(InHost.class)
public class NewProjectPreferencePageTest {

	@Test
	public void okStoresTheDefaultsTheWizardsStartFromAndRestoreDefaultsPutsThemBack() throws Exception {
		UI.run(new UI.Block() {
			public void run() throws Exception {
				IPreferenceStore store = SMFProjectPlugin.getDefault().getPreferenceStore();
				PreferenceDialog dialog = H.open();
				// Create default BundleActivator, manage the Java build path, manage Import-Package.
				List boxes = Widgets.checkBoxes(dialog.getShell());
				// The boxes come in the order they were made; the loop ticks only the first and
				// clears the other two, the reverse of the defaults checked at the end.
				assertEquals(3, boxes.size());
				for (int i = 0; i < 3; i++)
					Widgets.click((Button) boxes.get(i), i == 0);
				Widgets.click(Widgets.button(dialog.getShell(), "OK"));
				assertTrue(store.getBoolean("CreateDefaultBundleActivator"));
				assertFalse(store.getBoolean("ManageJavaBuildPath"));
				assertFalse(store.getBoolean("ManageImportPackage"));
				// Finding the value in the file shows that OK saved the store to disk and did not
				// just change it in memory.
				assertTrue(H.saved().indexOf("CreateDefaultBundleActivator=true") >= 0);

				// MiscPage is built on a throwaway child shell of the workbench shell, and its
				// boxes start from the values just stored.
				Shell shell = new Shell(UI.shell());
				MiscPage misc = new MiscPage();
				misc.createControl(shell);
				assertTrue(misc.makeBundleActivator());
				assertFalse(misc.manageBuildPath());
				assertFalse(misc.manageImportPackage());
				// Disposing the shell closes the page's controls, so they do not stay behind in
				// the workbench.
				shell.dispose();

				// OK closed the first dialog, so a new one is opened for Restore Defaults.
				dialog = H.open();
				Widgets.click(Widgets.button(dialog.getShell(), "Restore Defaults"));
				Widgets.click(Widgets.button(dialog.getShell(), "OK"));
				// The defaults are: no default activator, and both the build path and
				// Import-Package managed.
				assertFalse(store.getBoolean("CreateDefaultBundleActivator"));
				assertTrue(store.getBoolean("ManageJavaBuildPath"));
				assertTrue(store.getBoolean("ManageImportPackage"));
			}
		});
	}

	static class H {
		static PreferenceDialog open() {
			String id = "com.ibm.smf.tools.project.ui.preferencepages.NewProjectPreferencePage";
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(UI.shell(), id, new String[] { id }, null);
			// Without blocking, open returns at once and the test can press buttons on this same
			// UI thread; a blocking open would wait until the dialog closed.
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		}

		/** The plug-in's preferences as saved in the workspace. */
		static String saved() throws Exception {
			// Instance-scope preferences are kept under the workspace's .metadata folder, in a
			// file named for the plug-in.
			java.io.File file = Platform.getLocation().append(
					".metadata/.plugins/org.eclipse.core.runtime/.settings/com.ibm.smf.tools.project.prefs").toFile();
			// The array is sized by the file's length, and readFully fills it exactly before the
			// bytes are decoded as UTF-8.
			byte[] bytes = new byte[(int) file.length()];
			java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
			in.readFully(bytes);
			in.close();
			return new String(bytes, "UTF-8");
		}
	}
}
