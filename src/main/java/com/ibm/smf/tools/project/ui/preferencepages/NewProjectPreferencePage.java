/*
 * Preference page with three check boxes that set the default options for new bundle projects:
 * creating a default BundleActivator, managing the Java build path, and managing the
 * Import-Package key. Each box is a BooleanFieldEditor bound by key to the plug-in's preference
 * store, so the base class loads, stores and restores the values.
 */
package com.ibm.smf.tools.project.ui.preferencepages;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NewProjectPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public NewProjectPreferencePage() {
		// GRID lays the field editors out in a grid of columns on the page's field-editor parent.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(SMFProjectPlugin.getDefault().getPreferenceStore());
		setDescription(PreferencePagesMessages
				.getString("NewProjectPreferencePage.Specify_the_options_used_as_default_by_the_New_Extension_Services_Bundle_Project_creation_wizard__1")); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	protected void createFieldEditors() {
		// The first argument is the key the value is kept under in the store set in the
		// constructor; the label text comes from the message bundle.
		addField(new BooleanFieldEditor("CreateDefaultBundleActivator",PreferencePagesMessages.getString("NewProjectPreferencePage.Create_Default_BundleActivator_2"),getFieldEditorParent())); //$NON-NLS-1$ //$NON-NLS-2$
		addField(new BooleanFieldEditor("ManageJavaBuildPath",PreferencePagesMessages.getString("NewProjectPreferencePage.Use_Platform_Profile_to_manage_Java_Build_Path_3"),getFieldEditorParent())); //$NON-NLS-1$ //$NON-NLS-2$
		addField(new BooleanFieldEditor("ManageImportPackage",PreferencePagesMessages.getString("NewProjectPreferencePage.Automatically_manage_Import-Package_key_in_Bundle_Manifest_4"),getFieldEditorParent())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

}
