package com.ibm.smf.tools.project.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ibm.smf.tools.project.InHost;
import com.ibm.smf.tools.project.Projects;
import com.ibm.smf.tools.project.core.ProjectUtility;
import com.ibm.smf.tools.project.nature.SMFNature;
import com.ibm.smf.tools.project.ui.UI;

/** Job 3: the convert wizard turns the chosen Java project, or a named copy of it, into a bundle project. */
@RunWith(InHost.class)
public class ConvertJavaProjectWizardTest {

	/** Picks the row of the project list named <code>name</code> (none for null); false when it is not listed. */
	static boolean pick(Object table, String name) {
		Table projects = (Table) table;
		projects.deselectAll();
		for (int i = 0; i < projects.getItemCount(); i++)
			if (projects.getItem(i).getText().equals(name))
				projects.setSelection(i);
		projects.notifyListeners(SWT.Selection, new Event());
		return name == null || projects.getSelectionCount() == 1;
	}

	@Test
	public void finishConvertsTheNamedCopy() throws Exception {
		Projects.javaProject("ConvertOriginal");
		UI.run(new UI.Block() {
			public void run() throws Exception {
				ConvertJavaProjectWizard wizard = new ConvertJavaProjectWizard();
				WizardDialog dialog = Widgets.open(wizard);
				Control page = Widgets.page(wizard, "ConvertJavaProjectPage");
				assertTrue(pick(Widgets.get(page, Table.class, 0), "ConvertOriginal"));
				Widgets.check((Button) Widgets.get(page, Button.class, 0), true);
				Widgets.type((Text) Widgets.get(page, Text.class, 0), "ConvertCopy");
				Widgets.next(dialog);
				Widgets.choose((Combo) Widgets.get(Widgets.page(wizard, "Profile Selection"), Combo.class, 0), "Desktop Device");
				Widgets.press(dialog, IDialogConstants.FINISH_LABEL);
			}
		});
		IProject original = ResourcesPlugin.getWorkspace().getRoot().getProject("ConvertOriginal");
		IProject copy = ResourcesPlugin.getWorkspace().getRoot().getProject("ConvertCopy");
		assertFalse(SMFNature.hasPSPNature(original));
		assertFalse(original.getFile(ProjectUtility.APPLICATION_PROFILE_FILE_NAME).exists());
		assertTrue(SMFNature.hasPSPNature(copy));
		assertTrue(ProjectUtility.loadApplicationProfile(copy).getPlatformProfile().getURI().toString().endsWith("/desktop"));
		assertTrue(copy.getFile(ProjectUtility.PROJECT_SETTINGS_FILE_NAME).exists());
		String classpath = java.util.Arrays.asList(JavaCore.create(copy).getRawClasspath()).toString();
		assertTrue(classpath, classpath.indexOf("com.ibm.smf.tools.project.classpathcontainer") >= 0);
		String manifest = Projects.read(copy, ProjectUtility.PSP_BUNDLE_FOLDER_NAME + "/META-INF/MANIFEST.MF");
		assertTrue(manifest, manifest.indexOf("Bundle-Name: ConvertCopy") >= 0);
	}

	@Test
	public void pageWantsAProjectAndAFreeName() throws Exception {
		Projects.javaProject("ConvertTaken");
		UI.run(new UI.Block() {
			public void run() throws Exception {
				ConvertJavaProjectWizard wizard = new ConvertJavaProjectWizard();
				WizardDialog dialog = Widgets.open(wizard);
				Control page = Widgets.page(wizard, "ConvertJavaProjectPage");
				pick(Widgets.get(page, Table.class, 0), null);
				assertEquals(WizardMessages.getString("ProjectSelectionPage.Select_a_project_to_convert_4"),
						wizard.getPage("ConvertJavaProjectPage").getErrorMessage());
				assertFalse(Widgets.canFinish(dialog));
				assertTrue(pick(Widgets.get(page, Table.class, 0), "ConvertTaken"));
				Widgets.check((Button) Widgets.get(page, Button.class, 0), true);
				Widgets.type((Text) Widgets.get(page, Text.class, 0), "ConvertTaken");
				assertTrue(wizard.getPage("ConvertJavaProjectPage").getErrorMessage() != null);
				assertFalse(Widgets.canFinish(dialog));
				dialog.close();
			}
		});
	}
}
