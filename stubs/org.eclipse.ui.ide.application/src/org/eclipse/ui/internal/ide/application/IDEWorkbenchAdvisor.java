/*
 * Stand-in for the workbench advisor of the Eclipse 3.3 IDE application: the IDE's adapters and
 * images, the workspace root as page input, the workspace saved on exit, and windows with a File
 * menu (New, Save, Exit) and a Window menu (Preferences).
 */
package org.eclipse.ui.internal.ide.application;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.NewWizardMenu;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.IDEInternalWorkbenchImages;
import org.eclipse.ui.internal.ide.model.WorkbenchAdapterBuilder;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class IDEWorkbenchAdvisor extends WorkbenchAdvisor {

	/** Symbolic names and icons (in org.eclipse.ui.ide) of the images the IDE's views ask for. */
	private static final String[][] IMAGES = { { IDE.SharedImages.IMG_OBJ_PROJECT, "obj16/prj_obj.gif" }, //$NON-NLS-1$
			{ IDE.SharedImages.IMG_OBJ_PROJECT_CLOSED, "obj16/cprj_obj.gif" }, //$NON-NLS-1$
			{ IDEInternalWorkbenchImages.IMG_OBJS_ERROR_PATH, "obj16/error_tsk.gif" }, //$NON-NLS-1$
			{ IDEInternalWorkbenchImages.IMG_OBJS_WARNING_PATH, "obj16/warn_tsk.gif" }, //$NON-NLS-1$
			{ IDEInternalWorkbenchImages.IMG_OBJS_INFO_PATH, "obj16/info_tsk.gif" }, //$NON-NLS-1$
			{ IDEInternalWorkbenchImages.IMG_ETOOL_PROBLEM_CATEGORY, "etool16/problem_category.gif" } }; //$NON-NLS-1$

	/**
	 * Declares only the six images in IMAGES, each as a shared image. The Eclipse IDE
	 * application's own advisor declares many more, such as wizard banners and build and task
	 * icons. Any other IDE image name is therefore left undeclared in this stub.
	 */
	public void initialize(IWorkbenchConfigurer configurer) {
		WorkbenchAdapterBuilder.registerAdapters();
		for (int i = 0; i < IMAGES.length; i++)
			configurer.declareImage(IMAGES[i][0], AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui.ide", //$NON-NLS-1$
					"icons/full/" + IMAGES[i][1]), true); //$NON-NLS-1$
	}

	public String getInitialWindowPerspectiveId() {
		return IDE.RESOURCE_PERSPECTIVE_ID;
	}

	public IAdaptable getDefaultPageInput() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	public void postShutdown() {
		try {
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e) {
			ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
		}
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
				return new MenuAdvisor(bars);
			}
		};
	}

	/** The File and Window menus. */
	static class MenuAdvisor extends ActionBarAdvisor {

		MenuAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		protected void makeActions(IWorkbenchWindow window) {
			register(ActionFactory.SAVE.create(window));
			register(ActionFactory.QUIT.create(window));
			register(ActionFactory.PREFERENCES.create(window));
		}

		protected void fillMenuBar(IMenuManager menuBar) {
			IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
			MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
			MenuManager newMenu = new MenuManager("&New", ActionFactory.NEW.getId()); //$NON-NLS-1$
			newMenu.add(new NewWizardMenu(window));
			file.add(newMenu);
			file.add(new GroupMarker(IWorkbenchActionConstants.NEW_EXT));
			file.add(new Separator());
			file.add(getAction(ActionFactory.SAVE.getId()));
			file.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
			file.add(new Separator());
			file.add(getAction(ActionFactory.QUIT.getId()));
			MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$
			windowMenu.add(getAction(ActionFactory.PREFERENCES.getId()));
			menuBar.add(file);
			menuBar.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
			menuBar.add(windowMenu);
		}
	}
}
