/*
 * Collects the remaining conversion options: whether to create a default BundleActivator, and
 * whether the Java build path and the imported packages are managed. createControl lays out a
 * checkbox and a ProjectSettingsBlock in a two-column grid. The checkbox starts from the plugin
 * preference, and the block starts from the ProjectSettings defaults. The three query methods read
 * the live controls, and before createControl they fall back to fixed values. This lets callers
 * read the options even when the page was never shown. For example, makeBundleActivator then
 * returns false and manageBuildPath returns ProjectSettings.defaultManageJavaBuildPath().
 */
package com.ibm.smf.tools.project.ui.wizards;

import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.ProjectSettings;
import com.ibm.smf.tools.project.ui.ProjectSettingsBlock;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Handles other settings, including selecting whether to create
 * a default BundleActivator, and whether build path entries should be 
 * used or Manifest file entries. 
 * 
 * @see com.ibm.smf.tools.project.ui.wizards.NewSMFProjectWizard
 * @see com.ibm.smf.tools.project.ui.wizards.ConvertJavaProjectWizard
 */
public class MiscPage extends WizardPage {

    /**
     * Both controls stay null until createControl runs, and the query methods below check for
     * that.
     */
    private Button bundleActivatorButton;
    private ProjectSettingsBlock projectSettingsBlock;
    
    public MiscPage() {
        super("miscpage"); //$NON-NLS-1$
        setTitle(WizardMessages.getString("MiscPage.title")); //$NON-NLS-1$
        setDescription(WizardMessages.getString("MiscPage.description")); //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);

        GridLayout layout = new GridLayout();
        // Two columns put the label and its checkbox on one row. The settings block below spans
        // both columns.
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 5;
        container.setLayout(layout);

        //	Create the bundle activator composite
        Label bundleActivatorLabel = new Label(container, SWT.NULL);
        GridData bundleActivatorLabelGridData = new GridData();
        bundleActivatorLabelGridData.horizontalAlignment = GridData.BEGINNING;
        bundleActivatorLabel.setLayoutData(bundleActivatorLabelGridData);
        bundleActivatorLabel.setText(WizardMessages.getString("MiscPage.Create_Default_BundleActivator")); //$NON-NLS-1$
        bundleActivatorButton  = new Button(container, SWT.CHECK);
        // If the preference is unset, getBoolean returns the store's default, which is false for
        // booleans.
        bundleActivatorButton.setSelection(SMFProjectPlugin.getDefault().getPreferenceStore().getBoolean("CreateDefaultBundleActivator")); //$NON-NLS-1$
        
        // Starts from the same defaults that the query methods return when the controls do not
        // exist, so the values agree either way.
        projectSettingsBlock = new ProjectSettingsBlock(
                ProjectSettings.defaultManageImportPackage(),
                ProjectSettings.defaultManageJavaBuildPath()  
        ); 
        projectSettingsBlock.createControl(container);
        GridData projectSettingsBlockGridData = new GridData();
        projectSettingsBlockGridData.horizontalAlignment = GridData.BEGINNING;
        projectSettingsBlockGridData.horizontalSpan = 2;
        projectSettingsBlock.setLayoutData(projectSettingsBlockGridData);
        
        setControl(container);
        // Every option already has a value, so the page is complete as soon as it is built.
        setPageComplete(true);
    }
    
    public boolean makeBundleActivator() {
        return (bundleActivatorButton == null) ? false : bundleActivatorButton.getSelection();
    }
    
    public boolean manageBuildPath() {
         return (projectSettingsBlock == null)
         ? ProjectSettings.defaultManageJavaBuildPath()
         : projectSettingsBlock.manageJavaBuildPath();
    }
    
    public boolean manageImportPackage() {
        return (projectSettingsBlock == null)
        ? ProjectSettings.defaultManageImportPackage()
        : projectSettingsBlock.manageImportPackage();
    }
    

}
