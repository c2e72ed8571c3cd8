/*
 * Property page for a project with two tabs: one for picking the project's Application Profile
 * from the platform profiles, and one holding the ProjectSettingsBlock options. Both tabs are
 * filled from what the project has saved. When loading fails they fall back to empty required
 * services, the composite's own selection, or the ProjectSettings defaults. Profile errors
 * reported by the composite mark the page invalid through handleProfileChange. On OK, a modified
 * profile is saved, any Java Build Path page in the dialog is rebuilt and the bundle manifest is
 * reset; the options are saved on every OK.
 */
package com.ibm.smf.tools.project.ui.propertypages;

import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.PlatformProfileReader;
import com.ibm.smf.tools.project.core.ProjectSettings;
import com.ibm.smf.tools.project.core.ProjectUtility;
import com.ibm.smf.tools.project.core.XMLParseException;
import com.ibm.smf.tools.project.operations.ResetBundleManifestOperation;
import com.ibm.smf.tools.project.operations.SaveApplicationProfileOperation;
import com.ibm.smf.tools.project.projectmanager.SMFProjectException;
import com.ibm.smf.tools.project.projectmanager.SMFProjectManager;
import com.ibm.smf.tools.project.ui.ApplicationProfileComposite;
import com.ibm.smf.tools.project.ui.ApplicationProfileSelectionComponent;
import com.ibm.smf.tools.project.ui.ProfileChangeEvent;
import com.ibm.smf.tools.project.ui.ProfileChangeListener;
import com.ibm.smf.tools.project.ui.ProjectSettingsBlock;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.preferences.BuildPathsPropertyPage;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class ApplicationProfilePropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {

	private static final String TRACING_STRING = "com.ibm.smf.tools.project/propertypage";

	/**
	 * Boolean.valueOf returns false for a missing option, so tracing stays off unless the debug
	 * option is set to true.
	 */
	private static final boolean TRACING = Boolean.valueOf(Platform
			.getDebugOption(TRACING_STRING)).booleanValue();

	private ApplicationProfileComposite applicationProfileComposite;

	private ProjectSettingsBlock projectSettingsBlock;

	public ApplicationProfilePropertyPage() {
		super();
		// Hides the Restore Defaults and Apply buttons, so changes are applied only through
		// performOk.
		super.noDefaultAndApplyButton();
	}

	protected Control createContents(Composite parent) {
		
		// Each tab's control is built with the TabFolder as its parent before the TabItem is given
		// that control.
		TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
		
		TabItem applicationProfileTabItem = new TabItem(tabFolder, SWT.NONE);
		applicationProfileTabItem.setControl(createApplicationProfileTab(tabFolder));
		applicationProfileTabItem.setText(PropertyPagesMessages.getString("ApplicationProfilePropertyPage.Application_Profile_1")); //$NON-NLS-1$
		
		TabItem optionsTabItem = new TabItem(tabFolder, SWT.NONE);
		optionsTabItem.setControl(createOptionsTab(tabFolder));
		optionsTabItem.setText(PropertyPagesMessages.getString("ApplicationProfilePropertyPage.Options_2")); //$NON-NLS-1$
		
		return tabFolder;
	}

	private Control createApplicationProfileTab(Composite parent) {
		String[] requiredServices; 
	    try {
			requiredServices = SMFProjectManager.getInstance().getPSPProject((IProject) getElement()).getRequiredServices();
		} catch (SMFProjectException e) {
			// When the project manager cannot supply the project, the composite is built with no
			// required services.
			requiredServices = new String[]{};
		}
		
	    applicationProfileComposite = new ApplicationProfileComposite(parent, SWT.NONE, requiredServices);
		// The listener is registered before init and the saved selection are applied, so any
		// change events those steps raise already update the page's validity.
		applicationProfileComposite.addProfileChangeListener(new ProfileChangeListener() {
			public void processChange(ProfileChangeEvent e) {
				ApplicationProfileSelectionComponent editor = (ApplicationProfileSelectionComponent) e.getSource();
				handleProfileChange(editor);
			}
		});
		
	    applicationProfileComposite.init(PlatformProfileReader.getPlatformProfiles());
	    
		ApplicationProfile applicationProfile = null;
		try {
			// Load failures are logged and leave the profile null, so the composite keeps the
			// selection that init made.
			applicationProfile = ProjectUtility.loadApplicationProfile((IProject) getElement());
		} catch (CoreException e) {
			SMFProjectPlugin.logError("Could not load project's Application Profile", e); //$NON-NLS-1$
		} catch (XMLParseException e) {
			SMFProjectPlugin.logError("Could not load project's Application Profile[" + e.getMessage() + "]", null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (applicationProfile != null) {
			if (TRACING) {
				SMFProjectPlugin.logOK("Application Profile loaded from project: " + applicationProfile, null);
			}	
			this.applicationProfileComposite.setSelectedApplicationProfile(applicationProfile);
		}
		
		return this.applicationProfileComposite;
	}

	private Control createOptionsTab(Composite parent) {
		IProject project = (IProject) this.getElement();
		ProjectSettings projectSettings = null;
		try {
			projectSettings = ProjectUtility.loadProjectSettings(project);
		} catch (CoreException e) {
			SMFProjectPlugin.logError(
					"Unable to load current project settings for project"
							+ project, e);
		} catch (XMLParseException e) {
			SMFProjectPlugin.logError(
					"Unable to load current project settings for project"
							+ project, e);
		}
		// Defaults stand in for both options when the saved settings could not be loaded.
		boolean manageImportPackage = projectSettings == null ? ProjectSettings
				.defaultManageImportPackage()
				: projectSettings.isManageImportPackage();
		boolean manageJavaBuildPath = projectSettings == null ? ProjectSettings
				.defaultManageJavaBuildPath()
				: projectSettings.isManageJavaBuildPath();

		this.projectSettingsBlock = new ProjectSettingsBlock(
				manageImportPackage, manageJavaBuildPath);

		return this.projectSettingsBlock.createControl(parent);
	}

	/**
	 * An editor in error shows its message and marks the page invalid, which keeps OK disabled.
	 * Otherwise the message is cleared and the page is made valid again.
	 */
	protected void handleProfileChange(ApplicationProfileSelectionComponent editor) {
		if (editor.isInError()) {
			setErrorMessage(editor.getErrorMessage());
			setValid(false);
		} else {
			setErrorMessage(null);
			setValid(true);
		}
	}

	public boolean performOk() {
		IProject project = (IProject) this.getElement();
		
		// Process Application Profile changes
		if (this.applicationProfileComposite.isModified()) {
			// Reached only when the composite reports a modification; otherwise the save, the
			// build-path refresh and the manifest reset are all skipped.
			ApplicationProfile applicationProfile = this.applicationProfileComposite
					.getApplicationProfile();
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(
					getShell());
			try {
				// Both operations run in the UI thread with no cancel option. Failures are logged
				// and the later steps still run.
				dialog.run(false, false, new SaveApplicationProfileOperation(
						applicationProfile, project));
			} catch (InterruptedException e) {
				SMFProjectPlugin.logError("Could not save Application Profile",
						e);
			} catch (InvocationTargetException e) {
				SMFProjectPlugin.logError("Could not save Application Profile",
						e.getTargetException());
			}

			try {
				// Walks every node of the containing dialog in pre-order to find pages that were
				// already created. A container that is not a PreferenceDialog, or a page that is
				// not an IWorkbenchPropertyPage, throws ClassCastException and ends the walk.
				Iterator pageNodeIterator = ((PreferenceDialog) this.getContainer())
						.getPreferenceManager().getElements(
								PreferenceManager.PRE_ORDER).iterator();
				while (pageNodeIterator.hasNext()) {
					IPreferenceNode pageNode = (IPreferenceNode) pageNodeIterator
							.next();
					IWorkbenchPropertyPage page = (IWorkbenchPropertyPage) pageNode
							.getPage();
					if ((page != null)
							&& (page instanceof BuildPathsPropertyPage)) {
						if (TRACING) {
							SMFProjectPlugin.logOK(
									"Found Java Build Paths page, forcing it to re-initialize: "
											+ page, null);
						}
						// Re-creating the control makes the Java Build Path page read the
						// classpath again after the profile has been saved.
						page.createControl(this.applicationProfileComposite.getParent());
					}
				}
			} catch (ClassCastException e) {
				// The failure is logged only when tracing is on.
				if (TRACING) {
					SMFProjectPlugin
							.logWarning(
									"Unable to re-initialize Java Build Path page - classpath may be incorrect",
									e);
				}
			}

			try {
				dialog.run(false, false, new ResetBundleManifestOperation(
						JavaCore.create(project), applicationProfile, true,
						false, false, true));
			} catch (InterruptedException e) {
				SMFProjectPlugin
						.logError(
								"Unable to reset Bundle Manifest for Application Profile change",
								e);
			} catch (InvocationTargetException e) {
				SMFProjectPlugin
						.logError(
								"Unable to reset Bundle Manifest for Application Profile change",
								e);
			}
		}

		// Process Project Settings changes
		try {
			// Project settings are saved on every OK, whether or not the profile changed, using
			// the block's current check box states.
			ProjectUtility.saveProjectSettings(new ProjectSettings(this.projectSettingsBlock.manageJavaBuildPath(), this.projectSettingsBlock.manageImportPackage()), project, new NullProgressMonitor());
		} catch (CoreException e) {
			SMFProjectPlugin.logError("Could not save Project Settings", e);
		}
		
		// Save failures above are only logged, so they do not block OK.
		return super.performOk();
	}


}
