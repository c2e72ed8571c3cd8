/*
 * Each test makes a plain Java project, then, inside one UI.run block, opens the wizard through
 * Wizards.open, works the page's controls by type and position, and presses the dialog's buttons.
 * The workspace is checked only after the block returns. pick is the one local helper; both tests
 * use it to drive the project table.
 */
package com.ibm.smf.tools.project.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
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
import com.ibm.smf.tools.project.core.ProjectUtility;
import com.ibm.smf.tools.project.nature.SMFNature;
import com.ibm.smf.tools.project.ui.UI;
import com.ibm.smf.tools.project.ui.Widgets;

/** Job 3: the convert wizard turns the chosen Java project, or a named copy of it, into a bundle project. */
@RunWith(InHost.class)
public class ConvertJavaProjectWizardTest {

	/** Selects the row of the project list named <code>name</code> (none for null); false when it is not listed. */
	static boolean pick(Object table, String name) {
		Table projects = (Table) table;
		// Clearing first means a null name, or a name that is not listed, leaves no row selected,
		// which the null branch of the return relies on.
		projects.deselectAll(); // the list gets the first row when it takes the focus
		// A null name matches no row, because equals(null) is false. Each setSelection call
		// replaces the selection, so if a name were listed twice the last match would win.
		for (int i = 0; i < projects.getItemCount(); i++)
			if (projects.getItem(i).getText().equals(name))
				projects.setSelection(i);
		// The click comes after the selection is final, so it sees the chosen row, or none, rather
		// than the row taken on focus.
		Widgets.click(projects);
		// For example, "ConvertOriginal" listed once gives a count of 1 and true, and a name not
		// listed gives 0 and false; a null name always gives true.
		return name == null || projects.getSelectionCount() == 1;
	}

	@Test
	public void finishConvertsTheNamedCopy() throws Exception {
		// The project has to exist before the wizard opens so that it appears in the page's table.
		Projects.javaProject("ConvertOriginal");
		UI.run(new UI.Block() {
			public void run() throws Exception {
				ConvertJavaProjectWizard wizard = new ConvertJavaProjectWizard();
				WizardDialog dialog = Wizards.open(wizard);
				Control page = Wizards.page(wizard, "ConvertJavaProjectPage");
				assertTrue(pick(Wizards.get(page, Table.class, 0), "ConvertOriginal"));
				// The first check box is ticked before typing, so the first text field names the
				// copy that the asserts below expect.
				Widgets.click((Button) Widgets.checkBoxes(page).get(0), true);
				Wizards.type((Text) Wizards.get(page, Text.class, 0), "ConvertCopy");
				Wizards.next(dialog);
				// The profile chosen here is why the copy's platform profile URI must end in
				// "/desktop".
				Widgets.choose((Combo) Wizards.get(Wizards.page(wizard, "Profile Selection"), Combo.class, 0), "Desktop Device");
				// press throws when Finish is disabled, so this line also proves the page accepted
				// the project and the copy name.
				Wizards.press(dialog, IDialogConstants.FINISH_LABEL);
			}
		});
		IProject original = ResourcesPlugin.getWorkspace().getRoot().getProject("ConvertOriginal");
		IProject copy = ResourcesPlugin.getWorkspace().getRoot().getProject("ConvertCopy");
		// The original keeps neither the nature nor a profile file; only the copy is converted.
		assertFalse(SMFNature.hasPSPNature(original));
		assertFalse(original.getFile(ProjectUtility.APPLICATION_PROFILE_FILE_NAME).exists());
		assertTrue(SMFNature.hasPSPNature(copy));
		assertTrue(ProjectUtility.loadApplicationProfile(copy).getPlatformProfile().getURI().toString().endsWith("/desktop"));
		assertTrue(copy.getFile(ProjectUtility.PROJECT_SETTINGS_FILE_NAME).exists());
		String manifest = Projects.read(copy, ProjectUtility.PSP_BUNDLE_FOLDER_NAME + "/META-INF/MANIFEST.MF");
		// Passing the manifest as the message prints its text when the header is absent.
		assertTrue(manifest, manifest.indexOf("Bundle-Name: ConvertCopy") >= 0);
	}

	@Test
	public void pageWantsAProjectAndAFreeName() throws Exception {
		// This project's name is reused below as the copy name so that the two clash.
		Projects.javaProject("ConvertTaken");
		UI.run(new UI.Block() {
			public void run() throws Exception {
				ConvertJavaProjectWizard wizard = new ConvertJavaProjectWizard();
				WizardDialog dialog = Wizards.open(wizard);
				Control page = Wizards.page(wizard, "ConvertJavaProjectPage");
				pick(Wizards.get(page, Table.class, 0), null);
				// With nothing selected, the error must be exactly this message text, not just any
				// error.
				assertEquals(WizardMessages.getString("ProjectSelectionPage.Select_a_project_to_convert_4"),
						wizard.getPage("ConvertJavaProjectPage").getErrorMessage());
				assertFalse(Wizards.canFinish(dialog));
				assertTrue(pick(Wizards.get(page, Table.class, 0), "ConvertTaken"));
				Widgets.click((Button) Widgets.checkBoxes(page).get(0), true);
				// Naming the copy after an existing project must raise some error; only its
				// presence is checked.
				Wizards.type((Text) Wizards.get(page, Text.class, 0), "ConvertTaken");
				assertNotNull(wizard.getPage("ConvertJavaProjectPage").getErrorMessage());
				assertFalse(Wizards.canFinish(dialog));
				// The dialog is closed without finishing, since Finish was never enabled.
				dialog.close();
			}
		});
	}
}
