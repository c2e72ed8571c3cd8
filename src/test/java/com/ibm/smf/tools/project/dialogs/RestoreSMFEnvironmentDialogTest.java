package com.ibm.smf.tools.project.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ibm.smf.tools.project.InHost;
import com.ibm.smf.tools.project.Projects;
import com.ibm.smf.tools.project.ui.UI;
import com.ibm.smf.tools.project.ui.Widgets;

/** Job 6: the restore environment dialog on selected projects. */
@RunWith(InHost.class)
public class RestoreSMFEnvironmentDialogTest {

	@Test
	public void explore() throws Exception {
		final IProject a = Widgets.bundleProject("RestoreA", "desktop");
		final IProject b = Widgets.bundleProject("RestoreB", "foundation");
		Projects.refresh(a);
		System.out.println("CP " + Arrays.asList(JavaCore.create(a).getRawClasspath()));
		System.out.println(Arrays.asList(a.members()));
		System.out.println(Arrays.asList(a.getFolder("Extension Services Content").members()));
		System.out.println(Projects.read(a, "Extension Services Content/META-INF/MANIFEST.MF"));
		UI.run(new UI.Block() {
			public void run() throws Exception {
				RestoreSMFEnvironmentDialog dialog = new RestoreSMFEnvironmentDialog(UI.shell(),
						new StructuredSelection(new Object[] { a, JavaCore.create(b) }));
				dialog.open();
				Widgets.click(dialog.classpathButton, true);
				Widgets.click(dialog.bundleActivatorButton, true);
				Widgets.click(dialog.manifestButton, true);
				Widgets.click(Widgets.button(dialog.getShell(), "OK"));
				System.out.println("closed " + (dialog.getShell() == null));
			}
		});
		Projects.refresh(a);
		System.out.println("CP " + Arrays.asList(JavaCore.create(a).getRawClasspath()));
		System.out.println(Arrays.asList(a.getFolder("Extension Services Content").members()));
		System.out.println(Projects.read(a, "Extension Services Content/META-INF/MANIFEST.MF"));
		System.out.println(Projects.read(b, "Extension Services Content/META-INF/MANIFEST.MF"));
	}
}
