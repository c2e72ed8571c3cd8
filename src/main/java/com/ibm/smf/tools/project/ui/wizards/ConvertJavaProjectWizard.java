package com.ibm.smf.tools.project.ui.wizards;

import com.ibm.ive.eccomm.bde.tooling.BundleModelManager;
import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.nature.SMFNature;
import com.ibm.smf.tools.project.operations.ConvertJavaToSMFProjectOperation;
import com.ibm.smf.tools.project.operations.ResetJavaBuildPathOperation;
import com.ibm.smf.tools.project.projectmanager.SMFProject;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This class provides the implementation of the Convert Java Project to SMF Project wizard
 * It provides a number of pages that can be used to configure the actual conversion
 * process. When the wizard page is created, a number of filters are created, as a broad
 * warning to the users that only certain projects can be converted to SMF projects.
 * 
 * Once the user has selected a project, a page is displayed to choose the 
 * SMFProfile for the application bundle. When the user selects 
 * <em>Finish</em>, this project is converted to an SMFProject, 
 * using the ConvertJavaToSMFProjectOperation
 * 
 * @see com.ibm.smf.tools.project.operations.ConvertJavaToSMFProjectOperation
 * @see org.eclipse.ui.INewWizard
 */
public class ConvertJavaProjectWizard extends Wizard implements INewWizard {

    /**
     * The project selection page of the wizard.
     */
    protected ProjectSelectionPage projectSelectionPage;

    /**
     * The profile launch configuration page for the wizard.
     */
    protected ApplicationProfileSelectionPage profilePage;
    
    /**
     * The configuration page for the wizard.
     */
    protected MiscPage miscPage;
    
    /**
     * Workbench for the wizard. The workbench is set during the init
     * method.
     */
    private IWorkbench workbench;
    
    /**
     * Structured selection for the wizard. The selection is set during the init method.
     */
    private IStructuredSelection selection;
    
    /**
     * A viewer filter that filters out various types of projects.
     */
    protected ViewerFilter projectFilter = new ViewerFilter() {
        private List allSourceBundles;
        {
            // The resolved bundle list is fetched once, when the filter object is created, and is
            // not used by select.
            allSourceBundles = Arrays.asList((BundleModelManager.getBundleModelManager().getResolvedBundles(4)));
        }
        // A project is shown only when it has none of the PSP nature, a bundle path container or
        // the web nature; any one of them hides it.
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // Elements given to this filter are assumed to be Java projects; anything else fails
            // the cast.
            IJavaProject project = (IJavaProject) element;
            // Do not include the SMF extension bundles project
            if ((!(SMFNature.hasPSPNature(project.getProject())
                    || BundleModelManager.getBundleModelManager().isBundlepathContainer(project.getProject())
                    || SMFNature.hasNature(project.getProject(), "com.ibm.etools.j2ee.WebNature"))))
                return true;       
            
            return false;
        }
    };
    

    /**
     * Add the various wizard pages, including the following pages:
     * 
     * <ul>
     * <li>Project Selection Page - all Java projects in the workspace, except those that are for SMF
     * projects</li>
     * <li>Profile Selection Page - choose an application profile</li>
     * <li>Misc Page - create a default bundleActivator</li>
     * </ul>
     * 
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public void addPages() {
        projectSelectionPage = new ProjectSelectionPage(workbench, selection, projectFilter);
        addPage(projectSelectionPage);
        // SMFProject is built with a null argument only to read the required service names passed
        // to the profile page.
        profilePage = new ApplicationProfileSelectionPage("Profile Selection", new SMFProject(null).getRequiredServices()); //$NON-NLS-1$
        addPage(profilePage);
        miscPage = new MiscPage();
        addPage(miscPage);
    }

    public boolean performFinish() {
        IJavaProject javaProject = projectSelectionPage.getSelectedProject();
        ApplicationProfile applicationProfile = profilePage.getApplicationProfile();
        // The copy name is passed only when a copy was requested; null tells the operation to
        // convert the selected project itself.
        IRunnableWithProgress operation = new ConvertJavaToSMFProjectOperation(javaProject, 
                applicationProfile, 
                miscPage.makeBundleActivator(),
                miscPage.manageBuildPath(),
                miscPage.manageImportPackage(),
                projectSelectionPage.makeCopy() ? projectSelectionPage.getCopyName() : null );
        try {
            // Runs in the UI thread (fork false) and without cancel, so an InterruptedException is
            // not expected from the user.
            getContainer().run(false, false, operation);
            // After a copy, later steps must act on the new project, so the handle is re-resolved
            // from the workspace by the copy name.
            if (projectSelectionPage.makeCopy()) {
                javaProject = JavaCore.create(  
                SMFProjectPlugin.getWorkspace().getRoot().getProject(projectSelectionPage.getCopyName()));
            }
            // The build path reset runs only after the conversion has finished, as a second
            // separate operation.
            if (miscPage.manageBuildPath()) {
                getContainer().run(false, false, new ResetJavaBuildPathOperation(javaProject));
            }
            return true;
        } catch (InvocationTargetException e) {
            SMFProjectPlugin.logError(
                    "Could not create PSP Project", e.getTargetException()); //$NON-NLS-1$
            return false;
        } catch (InterruptedException e) {
            SMFProjectPlugin.logError(
                    "Could not create PSP Project", e); //$NON-NLS-1$
            return false;
        }
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        this.selection = selection;
        setWindowTitle(WizardMessages.getString("ConvertJavaProjectWizard.title")); //$NON-NLS-1$
        setDefaultPageImageDescriptor(SMFProjectPlugin
                .getImageDescriptor("wizban/bunproj_convert_wiz.gif")); //$NON-NLS-1$
        setNeedsProgressMonitor(true);

    }
}
