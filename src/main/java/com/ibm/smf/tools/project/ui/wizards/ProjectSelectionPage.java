/*
 * Lets the user pick one Java project from the workspace and, optionally, request a copy of it
 * under a new project name. The table lists the Java projects of the workspace root, narrowed by
 * the filter passed to the constructor. The constructor's selection can preselect a project.
 * selectedProject is shared state: the constructor seeds it and ProjectSelectionListener replaces
 * it. After each selection change, check-box toggle or name edit, validatePage sets the error
 * message and page completeness. createControl must run before getCopyName is called, and makeCopy
 * reports no copy until then.
 */
package com.ibm.smf.tools.project.ui.wizards;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

public class ProjectSelectionPage extends WizardPage {
    
    /**
     * Null means no project is chosen, which keeps the page incomplete.
     */
    private IJavaProject selectedProject;
    private TableViewer projectView;
    /**
     * Supplied by the caller and attached to the table in createControl, so it decides which Java
     * projects the user can pick from.
     */
    private ViewerFilter viewerFilter;
    private Button copyButton;
    private Text copyNameText;
    private Label copyNameLabel;
    
    public ProjectSelectionPage(IWorkbench workbench, IStructuredSelection selection, ViewerFilter filter) {
        super("ConvertJavaProjectPage"); //$NON-NLS-1$
        setTitle(WizardMessages.getString("ConvertJavaProjectPage.title")); //$NON-NLS-1$
        setDescription(WizardMessages.getString("ConvertJavaProjectPage.description")); //$NON-NLS-1$

        // Only the first element counts, and only if it is an IJavaProject; any other selection
        // leaves selectedProject null.
        if (selection != null && !selection.isEmpty()) {
            if (selection.getFirstElement() instanceof IJavaProject) {
                selectedProject = (IJavaProject)selection.getFirstElement();
            }
        }
        
        viewerFilter = filter;
    }

    /**
     * Create the WizardPage control
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 5;
        container.setLayout(layout);
        
        projectView = new TableViewer(container, SWT.SINGLE | SWT.BORDER);
        GridData tableGridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        // Spanning both columns gives the table its own row above the two-column label and control
        // rows.
        tableGridData.horizontalSpan = layout.numColumns;
        projectView.getTable().setLayoutData(tableGridData);
        
        projectView.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                Object[] objects = null;
                try {
                    // The input element is ignored; the elements always come from the Java model
                    // of the workspace root, so setInput below only starts the load.
                    objects = JavaCore.create(SMFProjectPlugin.getWorkspace().getRoot()).getJavaProjects();
                } catch(JavaModelException e) {
                    SMFProjectPlugin.logError("Unable to list Java Projects", e);
                }
                    
                return objects;
            }

            public void dispose() {}

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
        });
        projectView.setLabelProvider(new JavaElementLabelProvider());

        projectView.addFilter(viewerFilter);
        // The listener is attached before the preselection below, so that selection goes through
        // the same listener as user clicks.
        projectView.addSelectionChangedListener(new ProjectSelectionListener());
        projectView.setInput(SMFProjectPlugin.getWorkspace());
        
        if (selectedProject != null) {
            projectView.setSelection(new StructuredSelection(selectedProject));
        }
        
        Label copyLabel = new Label(container, SWT.NONE);
        GridData copyLabelGridData = new GridData();
        copyLabelGridData.horizontalAlignment = GridData.BEGINNING;
        copyLabel.setLayoutData(copyLabelGridData);
        copyLabel.setText(WizardMessages.getString("ProjectSelectionPage.Copy_before_creating___2")); //$NON-NLS-1$
        
        copyButton = new Button(container, SWT.CHECK);
        // Starts unchecked, matching the hidden name label and text field created below.
        copyButton.setSelection(false);
        
        copyButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                boolean selected = ((Button) e.getSource()).getSelection();
                // The name row's visibility follows the check box, and the page is revalidated
                // because makeCopy's result has just changed.
                copyNameLabel.setVisible(selected);
                copyNameText.setVisible(selected);
                setPageComplete(validatePage());
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                throw new RuntimeException();
            }
        });
        
        copyNameLabel = new Label(container, SWT.NONE);
        // Hidden widgets still take their grid cells, so the layout does not shift when the box is
        // toggled.
        copyNameLabel.setVisible(false);
        copyNameLabel.setText(WizardMessages.getString("ProjectSelectionPage.New_name___3")); //$NON-NLS-1$
        
        copyNameText = new Text(container, SWT.BORDER);
        GridData copyNameGridData = new GridData(GridData.FILL_HORIZONTAL);
        copyNameText.setLayoutData(copyNameGridData);
        copyNameText.setVisible(false);
        // Revalidating on every edit keeps the error message in step with the name as it is typed.
        copyNameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e){
                setPageComplete(validatePage());
            }
        });
        
        
        setControl(container);
        // Without a preselected project, the page opens incomplete and shows the select-a-project
        // message.
        setPageComplete(validatePage());
    }
    
    /**
     * Internal selection listener
     */
    private class ProjectSelectionListener implements ISelectionChangedListener {

        /**
         * The table is SWT.SINGLE, so at most one element is selected; the cast relies on the
         * content provider supplying only Java projects.
         */
        public void selectionChanged(SelectionChangedEvent event) {
            ISelection selection = event.getSelection();
            if (selection.isEmpty()) {
                selectedProject = null;
            } else {
                selectedProject = (IJavaProject)((IStructuredSelection)selection).getFirstElement();
            }
            setPageComplete(validatePage());
        }
    }

    public IJavaProject getSelectedProject(){
        return selectedProject;
    }

    public boolean makeCopy() {
        // This guard lets callers ask before createControl has built the check box.
        if (copyButton == null) {
            return false;
        }
        return copyButton.getSelection();
    }
    
    public String getCopyName() {
        // copyNameText exists only after createControl.
        return copyNameText.getText();
    }
    
    /**
     * Checks run in order and stop at the first failure: a project must be selected, then, only
     * when copying, the name must pass the workspace's project-name validation and must not name
     * an existing project. Each failure sets its error message; success clears it, and callers
     * pass the result to setPageComplete.
     */
    public boolean validatePage() {
        if (selectedProject == null) {
            setErrorMessage(WizardMessages.getString("ProjectSelectionPage.Select_a_project_to_convert_4")); //$NON-NLS-1$
            return false;
        }
        
        if (makeCopy()) {
            // For an empty or rejected name, the status is fetched again so the workspace's own
            // explanation is shown.
            if (getCopyName().equals("") || !SMFProjectPlugin.getWorkspace().validateName(getCopyName(), IResource.PROJECT).isOK()) { //$NON-NLS-1$
                IStatus copyNameStatus = SMFProjectPlugin.getWorkspace().validateName(getCopyName(), IResource.PROJECT);
                setErrorMessage(copyNameStatus.getMessage());
                return false;
            }

            // A valid name can still clash with a project already in the workspace root.
            if (SMFProjectPlugin.getWorkspace().getRoot().getProject(getCopyName()).exists()) {
                setErrorMessage(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectExistsMessage);
                return false;
            }
        }
        
        setErrorMessage(null);
        return true;
    }
}
