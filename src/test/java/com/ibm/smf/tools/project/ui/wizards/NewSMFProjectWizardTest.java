package com.ibm.smf.tools.project.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.jdt.core.JavaCore;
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

/** Job 2: File > New > Bundle project, from the name page to Finish. */
@RunWith(InHost.class)
public class NewSMFProjectWizardTest {

	@Test
	public void finishMakesBundleProjectWithChosenProfile() throws Exception {
		UI.run(new UI.Block() {
			public void run() throws Exception {
				NewSMFProjectWizard wizard = new NewSMFProjectWizard();
				WizardDialog dialog = Widgets.open(wizard);
				Widgets.type((Text) Widgets.get(Widgets.page(wizard, "newProjectPage"), Text.class, 0), "WizardProject");
				Widgets.next(dialog);
				Control profilePage = Widgets.page(wizard, "profileSelectionPage");
				Widgets.choose((Combo) Widgets.get(profilePage, Combo.class, 0), "Foundation Device");
				Widgets.check((Table) Widgets.get(profilePage, Table.class, 0), 1, true); // Log
				Widgets.next(dialog);
				Widgets.next(dialog);
				Control miscPage = Widgets.page(wizard, "miscpage");
				Widgets.check((Button) Widgets.get(miscPage, Button.class, 0), true); // the activator
				Widgets.check((Button) Widgets.get(miscPage, Button.class, 2), false); // Import-Package
				Widgets.press(dialog, IDialogConstants.FINISH_LABEL);
			}
		});
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("WizardProject");
		assertTrue(SMFNature.hasPSPNature(project));
		ApplicationProfile profile = ProjectUtility.loadApplicationProfile(project);
		assertTrue(profile.getPlatformProfile().getURI().toString().endsWith("/foundation"));
		assertEquals("[Framework, Log]", names(profile));
		ProjectSettings settings = ProjectUtility.loadProjectSettings(project);
		assertTrue(settings.isManageJavaBuildPath());
		assertFalse(settings.isManageImportPackage());
		IContainer folder = ProjectUtility.getPSPFolder(JavaCore.create(project));
		assertNotNull(folder);
		String manifest = Projects.read(project, folder.getProjectRelativePath() + "/META-INF/MANIFEST.MF");
		assertTrue(manifest, manifest.indexOf("Bundle-Name: WizardProject") >= 0);
		assertTrue(folder.getFile(new org.eclipse.core.runtime.Path(".bndldesc")).exists());
		assertTrue(folder.getFile(new org.eclipse.core.runtime.Path("ExtensionServicesBundleActivator.java")).exists());
	}

	/** The names of the services a profile uses (Object: see InHost). */
	static String names(Object profile) {
		java.util.List names = new java.util.ArrayList();
		for (java.util.Iterator i = ((ApplicationProfile) profile).getUsesApplicationServices().iterator(); i.hasNext();)
			names.add(((com.ibm.smf.tools.project.core.ApplicationService) i.next()).getName());
		return names.toString();
	}

	/** A field the page keeps to itself (Object: see InHost). */
	static Object field(Class owner, Object object, String name) throws Exception {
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
				WizardDialog dialog = Widgets.open(wizard);
				Text name = (Text) Widgets.get(Widgets.page(wizard, "newProjectPage"), Text.class, 0);
				Widgets.type(name, "TakenName");
				assertNotNull(wizard.getPage("newProjectPage").getErrorMessage());
				assertFalse(Widgets.canFinish(dialog));
				Widgets.type(name, "FreeName");
				Widgets.next(dialog);
				// a profile whose class library is not installed
				ApplicationProfileSelectionPage page = (ApplicationProfileSelectionPage) wizard.getPage("profileSelectionPage");
				Object editor = field(ApplicationProfileComposite.class, page.applicationProfileComposite, "editor");
				java.util.List profiles = (java.util.List) field(ApplicationProfileSelectionComponent.class, editor, "platformProfiles");
				((PlatformProfile) profiles.get(profiles.size() - 1)).setProfileInvalidError("not installed");
				Combo combo = (Combo) Widgets.get(page.getControl(), Combo.class, 0);
				Widgets.choose(combo, combo.getItem(profiles.size() - 1));
				assertEquals("not installed", page.getErrorMessage());
				assertFalse(Widgets.canFinish(dialog));
				Widgets.choose(combo, combo.getItem(0));
				assertEquals(null, page.getErrorMessage());
				assertTrue(Widgets.canFinish(dialog));
				dialog.close();
			}
		});
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("FreeName").exists());
	}
}
