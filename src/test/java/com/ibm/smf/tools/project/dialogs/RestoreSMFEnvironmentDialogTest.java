/*
 * Works the restore dialog on the UI thread through UI.run, ticking its option buttons and
 * pressing OK or Cancel, then checks the projects' build path, activator source and manifest back
 * on the test thread. H.spoiled adds one library entry to a project, so a build-path reset shows
 * up as a library count of zero. H.open builds the dialog on a StructuredSelection of one or two
 * elements. The failure test turns on ErrorDialog.AUTOMATED_MODE for its own run only, and turns
 * it off again in a finally block.
 */
package com.ibm.smf.tools.project.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ibm.smf.tools.project.InHost;
import com.ibm.smf.tools.project.Projects;
import com.ibm.smf.tools.project.ui.UI;
import com.ibm.smf.tools.project.ui.Widgets;

/** Job 6: the restore environment dialog on the selected projects, opened as its action does. */
@RunWith(InHost.class)
public class RestoreSMFEnvironmentDialogTest {

	/**
	 * The manifest's path relative to the project, used to delete it before a restore and to read
	 * it afterwards.
	 */
	static final String MANIFEST = "Extension Services Content/META-INF/MANIFEST.MF";

	@Test
	public void okRunsTheChosenOperationsOnEachSelectedProject() throws Exception {
		final IProject a = H.spoiled(Widgets.bundleProject("RestoreA", "desktop"));
		final IProject b = H.spoiled(Widgets.bundleProject("RestoreB", "foundation"));
		// Deleting a's manifest means the restore must write a new one, and the last two
		// assertions check headers in that new file.
		a.getFile(MANIFEST).delete(true, null);
		UI.run(new UI.Block() {
			public void run() throws Exception {
				// A project from the Navigator, a Java project from the Package Explorer.
				RestoreSMFEnvironmentDialog dialog = H.open(a, JavaCore.create(b));
				// Each click sets the box's selection and then fires a Selection event, so the
				// dialog sees the state a user's tick would give.
				Widgets.click(dialog.classpathButton, true);
				Widgets.click(dialog.bundleActivatorButton, true);
				Widgets.click(dialog.manifestButton, true);
				// Pressing OK is what runs the three chosen operations; the loop below looks for
				// their effects on disk.
				Widgets.click(Widgets.button(dialog.getShell(), "OK"));
				assertNull("closed", dialog.getShell());
			}
		});
		IProject[] projects = { a, b };
		for (int i = 0; i < projects.length; i++) {
			// The refresh brings in changes made outside the resource tree before the files are
			// read.
			Projects.refresh(projects[i]);
			// Zero library entries means the build-path reset dropped the lib.jar entry that
			// spoiled added.
			assertEquals(0, H.libraries(projects[i]));
			assertTrue(projects[i].getFile("Extension Services Content/ExtensionServicesBundleActivator.java").exists());
			assertTrue(Projects.read(projects[i], MANIFEST).indexOf("Bundle-Activator: ExtensionServicesBundleActivator") >= 0);
		}
		assertTrue(Projects.read(a, MANIFEST).indexOf("Bundle-ClassPath: .") >= 0);
		// The "\r\n" in the search string requires LogService to end its manifest line, so it must
		// be the last value of Import-Service on that line.
		assertTrue(Projects.read(a, MANIFEST).indexOf("Import-Service: org.osgi.service.log.LogService\r\n") >= 0);
	}

	@Test
	public void cancelClosesTheDialogAndChangesNothing() throws Exception {
		// After spoiled this project has exactly one library entry, and the final count of 1 shows
		// that Cancel ran no reset even with the classpath box ticked.
		final IProject c = H.spoiled(Widgets.bundleProject("RestoreC", "personal"));
		UI.run(new UI.Block() {
			public void run() throws Exception {
				RestoreSMFEnvironmentDialog dialog = H.open(c, null);
				Widgets.click(dialog.classpathButton, true);
				Widgets.click(Widgets.button(dialog.getShell(), "Cancel"));
				assertNull("closed", dialog.getShell());
			}
		});
		assertEquals(1, H.libraries(c));
	}

	@Test
	public void failedRestoreIsShownAndNotClosedWithOK() throws Exception {
		final IProject d = Widgets.bundleProject("RestoreD", "desktop");
		// Removing the whole META-INF folder, not just the manifest, is what makes the manifest
		// restore fail in this test.
		d.getFolder("Extension Services Content/META-INF").delete(true, null);
		UI.run(new UI.Block() {
			public void run() throws Exception {
				// In automated mode ErrorDialog does not open a window that would wait on this UI
				// thread, so the test can go on after the failure.
				ErrorDialog.AUTOMATED_MODE = true;
				try {
					RestoreSMFEnvironmentDialog dialog = H.open(d, null);
					Widgets.click(dialog.manifestButton, true);
					Widgets.click(Widgets.button(dialog.getShell(), "OK"));
					assertNull("closed", dialog.getShell());
					// A CANCEL return code after pressing OK shows that the failed restore was not
					// reported as success.
					assertEquals(Window.CANCEL, dialog.getReturnCode());
				} finally {
					// Resetting the static flag in finally lets later tests show error dialogs
					// normally, even when an assertion above fails.
					ErrorDialog.AUTOMATED_MODE = false;
				}
			}
		});
	}

	static class H {
		/** Adds a library to the build path, which a reset of the build path drops. */
		static IProject spoiled(IProject project) throws Exception {
			IJavaProject javaProject = JavaCore.create(project);
			// The raw classpath is copied into an array one slot longer, and the new library entry
			// goes in the last slot; for example, a project with 2 raw entries ends up with 3, the
			// third a CPE_LIBRARY entry for /<name>/lib.jar.
			IClasspathEntry[] old = javaProject.getRawClasspath(), entries = new IClasspathEntry[old.length + 1];
			System.arraycopy(old, 0, entries, 0, old.length);
			entries[old.length] = JavaCore.newLibraryEntry(new Path("/" + project.getName() + "/lib.jar"), null, null);
			javaProject.setRawClasspath(entries, null);
			return project;
		}

		/**
		 * Counts only the CPE_LIBRARY entries of the raw classpath; source and container entries
		 * each add 0.
		 */
		static int libraries(IProject project) throws Exception {
			IClasspathEntry[] entries = JavaCore.create(project).getRawClasspath();
			int libraries = 0;
			for (int i = 0; i < entries.length; i++)
				libraries += entries[i].getEntryKind() == IClasspathEntry.CPE_LIBRARY ? 1 : 0;
			return libraries;
		}

		/** Opens the dialog as RestoreSMFEnvironmentAction does, on the projects given. */
		static RestoreSMFEnvironmentDialog open(Object first, Object second) {
			// The selection holds only first when second is null, and both otherwise, so a test
			// can mix an IProject with an IJavaProject as the two views give them.
			RestoreSMFEnvironmentDialog dialog = new RestoreSMFEnvironmentDialog(UI.shell(), new StructuredSelection(
					second == null ? new Object[] { first } : new Object[] { first, second }));
			dialog.open();
			return dialog;
		}
	}
}
