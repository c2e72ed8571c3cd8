/*
 * Opens the Application Profile property page of a bundle project through PreferencesUtil, works
 * its profile combo, service table and option boxes with Widgets, and after OK reads the project's
 * .applicationProfile, .smfProjectSettings and manifest. A second test rewrites the profile to one
 * the workspace doesn't know and checks that the page is invalid and the file stays unchanged. A
 * third drives ApplicationProfileSelectionComponent directly on a throwaway shell.
 */
package com.ibm.smf.tools.project.ui.propertypages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ibm.smf.tools.project.InHost;
import com.ibm.smf.tools.project.Projects;
import com.ibm.smf.tools.project.core.PlatformProfileReader;
import com.ibm.smf.tools.project.ui.ApplicationProfileSelectionComponent;
import com.ibm.smf.tools.project.ui.UI;
import com.ibm.smf.tools.project.ui.Widgets;

/** Job 4: the Application Profile property page of a bundle project, opened through plugin.xml. */
@RunWith(InHost.class)
public class ApplicationProfilePropertyPageTest {

	@Test
	public void okSavesTheOtherProfileAndTheSettingsAndResetsTheManifest() throws Exception {
		// The project starts on the foundation profile, so choosing Desktop Device below is a real
		// change.
		final IProject project = Widgets.bundleProject("PropertyPage", "foundation");
		UI.run(new UI.Block() {
			public void run() throws Exception {
				PreferenceDialog dialog = H.open(project);
				ApplicationProfilePropertyPage page = (ApplicationProfilePropertyPage) dialog.getSelectedPage();
				// The first combo on the page lists the platform profiles.
				Combo profiles = (Combo) Widgets.all(page.getControl(), Combo.class).get(0);
				assertTrue(profiles.getText().startsWith("Foundation Device"));
				// choose selects the first entry starting with the text and fires Selection, as a
				// user's pick would.
				Widgets.choose(profiles, "Desktop Device");
				// Ticking the HTTP row adds the HTTP service, whose Import-Service and
				// DynamicImport-Package entries are checked in the manifest.
				Widgets.check((Table) Widgets.all(page.getControl(), Table.class).get(0), "HTTP");
				// Options tab: the Java build path box, then the Import-Package box.
				Widgets.click((Button) Widgets.checkBoxes(page.getControl()).get(1), false);
				Widgets.click(Widgets.button(dialog.getShell(), "OK"));
				assertNull("closed", dialog.getShell());
			}
		});
		Projects.refresh(project);
		String profile = Projects.read(project, ".applicationProfile");
		assertTrue(profile.indexOf("ID=\"http://localhost/profiles/desktop\"") >= 0);
		assertTrue(profile.indexOf("<UsesApplicationService ID=\"org.example.log\"") >= 0);
		assertTrue(profile.indexOf("<UsesApplicationService ID=\"org.example.http\"") >= 0);
		String settings = Projects.read(project, ".smfProjectSettings");
		assertTrue(settings.indexOf("ManageImportPackage=\"false\" ManageJavaBuildPath=\"true\"") >= 0);
		String manifest = Projects.read(project, "Extension Services Content/META-INF/MANIFEST.MF");
		// This check runs on the raw text, so the whole header must sit on one manifest line.
		assertTrue(manifest, manifest.indexOf("DynamicImport-Package: javax.servlet.*") >= 0);
		// Joining continuation lines first lets "[^\r]*" match across wrapped values but stop at
		// the end of the Import-Service header, so both services must be in that header, in either
		// order.
		String imports = manifest.replaceAll("\r\n ", "");
		assertTrue(imports, imports.matches("(?s).*Import-Service: [^\r]*org.osgi.service.http.HttpService.*")
				&& imports.matches("(?s).*Import-Service: [^\r]*org.osgi.service.log.LogService.*"));
	}

	@Test
	public void aProfileUnknownToTheWorkspaceBlocksOk() throws Exception {
		final IProject project = Widgets.bundleProject("UnknownProfile", "personal");
		// Renames the profile in its URI to one that no platform profile has.
		String text = Projects.read(project, ".applicationProfile").replaceAll("profiles/personal", "profiles/retired");
		project.getFile(".applicationProfile").setContents(new ByteArrayInputStream(text.getBytes("UTF-8")), true, false, null);
		UI.run(new UI.Block() {
			public void run() throws Exception {
				PreferenceDialog dialog = H.open(project);
				IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
				// A profile the workspace doesn't know must leave the page invalid, with an error
				// message and OK disabled, from the moment it opens.
				assertFalse(page.isValid());
				assertNotNull(page.getErrorMessage());
				assertFalse(Widgets.button(dialog.getShell(), "OK").isEnabled());
				Widgets.click(Widgets.button(dialog.getShell(), "Cancel"));
			}
		});
		// Cancel must leave the rewritten file exactly as the test wrote it.
		assertTrue(Projects.read(project, ".applicationProfile").equals(text));
	}

	@Test
	public void missingRequiredServiceIsAnErrorFromTheStart() throws Exception {
		UI.run(new UI.Block() {
			public void run() throws Exception {
				Shell shell = new Shell(UI.shell());
				try {
					// The required service name is in no profile, so the component must be in
					// error straight after init, before any profile is chosen, and its message
					// must name the service once a profile is set.
					ApplicationProfileSelectionComponent component = new ApplicationProfileSelectionComponent(shell,
							new String[] { "No Such Service" });
					component.init(PlatformProfileReader.getPlatformProfiles());
					assertTrue(component.isInError());
					component.setSelectedApplicationProfile(Projects.applicationProfile("desktop"));
					assertTrue(component.getErrorMessage(), component.getErrorMessage().indexOf("No Such Service") >= 0);
				} finally {
					// Disposing the shell in finally removes the component even when an assertion
					// fails.
					shell.dispose();
				}
			}
		});
	}

	static class H {
		static PreferenceDialog open(IProject project) {
			PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(UI.shell(), project,
					"com.ibm.smf.tools.project.ui.propertypages.ApplicationProfilePropertyPage", null, null);
			// A non-blocking open returns at once, so the caller can work the page on this same UI
			// thread.
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		}
	}
}
