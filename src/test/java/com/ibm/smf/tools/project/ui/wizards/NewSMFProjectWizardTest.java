/*
 * The tests drive the new-project wizard on the UI thread through Wizards and Widgets and then
 * check what the workspace holds. The first test runs the full page sequence and checks the
 * nature, the application profile, the settings, and the manifest and files in the bundle folder.
 * The second shows that a taken name or a profile flagged invalid disables Finish. The third shows
 * that a failed Finish leaves the dialog open. field reads private page state by reflection, so
 * that a profile can be marked invalid from outside.
 */
package com.ibm.smf.tools.project.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ibm.smf.tools.project.InHost;
import com.ibm.smf.tools.project.Projects;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.PlatformProfile;
import com.ibm.smf.tools.project.core.ProjectSettings;
import com.ibm.smf.tools.project.core.ProjectUtility;
import com.ibm.smf.tools.project.nature.SMFNature;
import com.ibm.smf.tools.project.ui.ApplicationProfileComposite;
import com.ibm.smf.tools.project.ui.ApplicationProfileSelectionComponent;
import com.ibm.smf.tools.project.ui.UI;
import com.ibm.smf.tools.project.ui.Widgets;

/** Job 2: File > New > Bundle project, from the name page to Finish. */
@RunWith(InHost.class)
public class NewSMFProjectWizardTest {

	@Test
	public void finishMakesBundleProjectWithChosenProfile() throws Exception {
		UI.run(new UI.Block() {
			public void run() throws Exception {
				NewSMFProjectWizard wizard = new NewSMFProjectWizard();
				WizardDialog dialog = Wizards.open(wizard);
				// The first text field of the name page is the project name; it reappears as the
				// manifest's Bundle-Name.
				Wizards.type((Text) Wizards.get(Wizards.page(wizard, "newProjectPage"), Text.class, 0), "WizardProject");
				Wizards.next(dialog);
				Control profilePage = Wizards.page(wizard, "profileSelectionPage");
				// "Foundation Device" is the reason the profile URI must end in "/foundation", and
				// ticking "Log" is the reason for the LogService import.
				Widgets.choose((Combo) Wizards.get(profilePage, Combo.class, 0), "Foundation Device");
				Widgets.check((Table) Wizards.get(profilePage, Table.class, 0), "Log");
				Wizards.next(dialog);
				// The page between the profile page and miscpage is passed over unchanged.
				Wizards.next(dialog);
				List boxes = Widgets.checkBoxes(Wizards.page(wizard, "miscpage"));
				Widgets.click((Button) boxes.get(0), true); // the activator
				// This box is cleared, so isManageImportPackage must come back false; the box at
				// index 1 is left as it was.
				Widgets.click((Button) boxes.get(2), false); // Import-Package
				Wizards.press(dialog, IDialogConstants.FINISH_LABEL);
			}
		});
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("WizardProject");
		assertTrue(SMFNature.hasPSPNature(project));
		ApplicationProfile profile = ProjectUtility.loadApplicationProfile(project);
		assertTrue(profile.getPlatformProfile().getURI().toString().endsWith("/foundation"));
		assertEquals(2, profile.getUsesApplicationServices().size()); // the Framework it needs, and Log
		ProjectSettings settings = ProjectUtility.loadProjectSettings(project);
		assertTrue(settings.isManageJavaBuildPath());
		assertFalse(settings.isManageImportPackage());
		// The bundle folder comes from the Java model, and its project-relative path is used
		// because Projects.read takes a path inside the project.
		IContainer folder = ProjectUtility.getPSPFolder(JavaCore.create(project));
		String manifest = Projects.read(project, folder.getProjectRelativePath() + "/META-INF/MANIFEST.MF");
		assertTrue(manifest, manifest.indexOf("Bundle-Name: WizardProject") >= 0);
		// Matching "\r\n" right after the service name checks that Log is the only entry on that
		// header line; a list of two services would put more text before the line end.
		assertTrue(manifest, manifest.indexOf("Import-Service: org.osgi.service.log.LogService\r\n") >= 0);
		assertTrue(folder.getFile(new Path(".bndldesc")).exists());
		// The activator source exists because the first miscpage box was ticked.
		assertTrue(folder.getFile(new Path("ExtensionServicesBundleActivator.java")).exists());
	}

	/** A field the page keeps to itself (Object in the signature: see InHost). */
	static Object field(Class owner, Object object, String name) throws Exception {
		// getDeclaredField looks only in owner itself, not its superclasses, so owner must be the
		// class that declares the field; setAccessible opens private fields.
		java.lang.reflect.Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void takenNameAndBrokenProfileStopFinish() throws Exception {
		Projects.javaProject("TakenName");
		UI.run(new UI.Block() {
			public void run() throws Exception {
				NewSMFProjectWizard wizard = new NewSMFProjectWizard();
				WizardDialog dialog = Wizards.open(wizard);
				Text name = (Text) Wizards.get(Wizards.page(wizard, "newProjectPage"), Text.class, 0);
				// Typing an existing project's name must show an error and disable Finish.
				Wizards.type(name, "TakenName");
				assertNotNull(wizard.getPage("newProjectPage").getErrorMessage());
				assertFalse(Wizards.canFinish(dialog));
				// Next only succeeds here if the free name cleared the error, since press throws
				// on a disabled button.
				Wizards.type(name, "FreeName");
				Wizards.next(dialog);
				// the last profile as if its class library were not installed
				ApplicationProfileSelectionPage page = (ApplicationProfileSelectionPage) wizard.getPage("profileSelectionPage");
				// Two reflective steps reach the profile list: the composite's editor, then that
				// editor's platformProfiles.
				Object editor = field(ApplicationProfileComposite.class, page.applicationProfileComposite, "editor");
				List profiles = (List) field(ApplicationProfileSelectionComponent.class, editor, "platformProfiles");
				((PlatformProfile) profiles.get(profiles.size() - 1)).setProfileInvalidError("not installed");
				Combo combo = (Combo) Wizards.get(page.getControl(), Combo.class, 0);
				Widgets.choose(combo, combo.getItem(profiles.size() - 1));
				// The page shows the flagged profile's text exactly as it was set.
				assertEquals("not installed", page.getErrorMessage());
				assertFalse(Wizards.canFinish(dialog));
				// Choosing the first profile must clear the error and enable Finish again.
				Widgets.choose(combo, combo.getItem(0));
				assertNull(page.getErrorMessage());
				assertTrue(Wizards.canFinish(dialog));
				dialog.close();
			}
		});
		// Closing the dialog without Finish must leave no project behind.
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("FreeName").exists());
	}

	@Test
	public void failedFinishKeepsTheWizardOpen() throws Exception {
		// A plain file at the workspace root under the project's name is meant to make project
		// creation fail; the result of createNewFile is ignored.
		java.io.File inTheWay = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("InTheWay").toFile();
		inTheWay.createNewFile();
		try {
			UI.run(new UI.Block() {
				public void run() throws Exception {
					NewSMFProjectWizard wizard = new NewSMFProjectWizard();
					WizardDialog dialog = Wizards.open(wizard);
					Wizards.type((Text) Wizards.get(Wizards.page(wizard, "newProjectPage"), Text.class, 0), "InTheWay");
					// Finish is already enabled after the name page alone, so press does not
					// throw.
					Wizards.press(dialog, IDialogConstants.FINISH_LABEL);
					// JFace clears the shell when a dialog closes, so a non-null shell means the
					// failed Finish kept the wizard open.
					assertNotNull("still open", dialog.getShell());
					dialog.close();
				}
			});
		} finally {
			// The file is deleted even when an assert fails, so it does not block later tests.
			inTheWay.delete();
		}
	}
}
