/*
 * Stand-in for the Resource perspective of the Eclipse 3.3 IDE application: the Project Explorer
 * on the left, the editors, the Problems view below them.
 */
package org.eclipse.ui.internal.ide.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ResourcePerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		String editors = layout.getEditorArea();
		layout.addView("org.eclipse.ui.navigator.ProjectExplorer", IPageLayout.LEFT, 0.25f, editors); //$NON-NLS-1$
		layout.addView(IPageLayout.ID_PROBLEM_VIEW, IPageLayout.BOTTOM, 0.7f, editors);
	}
}
