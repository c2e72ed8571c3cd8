package com.ibm.smf.tools.project.ui.wizards;

import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.operations.ConvertJavaToSMFProjectOperation;
import com.ibm.smf.tools.project.projectmanager.SMFProject;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.JavaCapabilityConfigurationPage;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * This class defines the "New Extension Services Bundle Project" wizard.
 * To generate the actual project, this wizard uses the same approach as a basic Java Project
 * wizard.
 * <pre>
 *     1) Call newProjectPage.getProjectHandle() -> IProject
 *     2) Use that to directly create a IJavaProject
 *     3) Configure the build path etc using javaConfigPage
 *     4) Convert the java project to a PSP project
*  </pre>
 *
 * Once the process has succeeded, the wizard selects and reveals the new project in the workbench.
 * 
 * @see com.ibm.smf.tools.project.operations.ConvertJavaToSMFProjectOperation
 * @see org.eclipse.jdt.ui.wizards.JavaProjectWizardFirstPage
 * @see org.eclipse.jdt.ui.wizards.JavaProjectWizardSecondPage 
 * @see org.eclipse.ui.INewWizard
 * @see org.eclipse.core.runtime.IExecutableExtension
 */

public class NewSMFProjectWizard extends Wizard implements INewWizard, IExecutableExtension {

    private WizardNewProjectCreationPage newProjectPage;

    private ApplicationProfileSelectionPage profilePage;
    
    private JavaCapabilityConfigurationPage javaConfigPage;
    
    private MiscPage miscPage;

    private IConfigurationElement configElement;
    
    private IWorkbench workbench;    
    
     /*
      * (non-Javadoc)
      * 
      * @see org.eclipse.jface.wizard.IWizard#addPages() Pages added include the
      * project name page, and the Java Capabilities Configuration page, from
      * the Java Project Wizard.
      */
    public void addPages() {
         newProjectPage = new WizardNewProjectCreationPage("newProjectPage"); //$NON-NLS-1$
         newProjectPage.setTitle(WizardMessages.getString("NewSMFProjectWizard.Extension_Services_Bundle_Project")); //$NON-NLS-1$
         newProjectPage.setDescription(WizardMessages.getString("NewSMFProjectWizard.Create_a_new_Extension_Services_Bundle_Project")); //$NON-NLS-1$
         addPage(newProjectPage);
         profilePage = new ApplicationProfileSelectionPage("profileSelectionPage", new SMFProject(null).getRequiredServices()); //$NON-NLS-1$
         addPage(profilePage);
         javaConfigPage = new JavaCapabilityConfigurationPage();
         addPage(javaConfigPage);
        miscPage = new MiscPage();
        addPage(miscPage);
    }

     /**
      * Steps taken to complete the Project creation:
      * <code><ol>
      * <li> Calls newProjectPage.getProjectHandle() -> IProject </li>
      * <li> Use that to directly create a IJavaProject using initJavaConfigPage()</li>
      * <li> Configure the build path etc using javaConfigPage.configureJavaProject() </li>
      * <li> Convert the java project to a PSP project using ConvertJavaToSMFProjectOperation</li>
      * </ol><code>
      */
    public boolean performFinish() {
        // Any failure is logged and performFinish returns false, so the wizard stays open with the
        // user's input.
        try {
            getContainer().run(false, false,  new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        IProject project = newProjectPage.getProjectHandle();
                        try {
                            // create fails with CoreException if the project already exists; the
                            // error is logged and rethrown wrapped so the run stops before the
                            // Java setup.
                            project.create(monitor);
                            if (!project.isOpen()) {
                                project.open(monitor);
                            }
                            
                        } catch (CoreException e) {
                            SMFProjectPlugin.logError("Could not create or open project", e); //$NON-NLS-1$
                            throw new InvocationTargetException(e);
                        }
                        // If the user pressed Finish without reaching the Java page, getNextPage
                        // never initialised it, so it is initialised here before configuring.
                        if (javaConfigPage.getJavaProject() == null) {
                            initJavaConfigPage();
                        }
                        try {
                          javaConfigPage.configureJavaProject(monitor);  
                        } catch (CoreException e) {
                            SMFProjectPlugin.logError("Could not create java project", e); //$NON-NLS-1$
                            throw new InvocationTargetException(e);
                        }
                        IJavaProject javaProject = javaConfigPage.getJavaProject();
                        ApplicationProfile applicationProfile = profilePage.getApplicationProfile();
                        new ConvertJavaToSMFProjectOperation(javaProject,
                                applicationProfile,
                                miscPage.makeBundleActivator(),
                                miscPage.manageBuildPath(),
                                miscPage.manageImportPackage(),
                                null).run(monitor);
                        // Cleanup runs after conversion because conversion may change the output
                        // location and source entries that decide whether bin is still used.
                        deleteBinIfNecessary(javaProject, monitor);
                        // Perspective switch and selection run inside the runnable, so they happen
                        // only when every earlier step succeeded.
                        BasicNewProjectResourceWizard.updatePerspective(configElement);
                        BasicNewResourceWizard.selectAndReveal(project,
                                workbench.getActiveWorkbenchWindow());
                    }
         
            });
        } catch (InvocationTargetException e) {
            SMFProjectPlugin.logError("Could not create PSP Project", e); //$NON-NLS-1$
            return false;
        } catch (InterruptedException e) {
            SMFProjectPlugin.logError("Could not create PSP Project", e); //$NON-NLS-1$            
            return false;
        }

        return true;
    }
    
    /**
     * By default, Java projects have a folder called bin, which is configured
     * in the output location. Delete this bin folder if it is unused
     * @param javaProject
     * @param monitor
     */
    protected void deleteBinIfNecessary(IJavaProject javaProject, IProgressMonitor monitor) {
        // remove the bin folder that is created by default if we aren't actually using it
        try {
            IPath binFolder = javaProject.getProject().getFolder("bin").getFullPath();
            IPath projectOutputLocation = javaProject.getOutputLocation();
            // Keep bin when it is the project output folder, when it is a source folder, or when
            // it is the output folder of some source entry; otherwise it is deleted.
            if (projectOutputLocation.equals(binFolder))
                return; 
            IClasspathEntry[] classpathEntries = javaProject.getRawClasspath();
            for (int counter=0;counter<classpathEntries.length;counter++) {
                if (classpathEntries[counter].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                    if  (classpathEntries[counter].getPath().equals(binFolder)
                            || (classpathEntries[counter].getOutputLocation() != null 
                            && classpathEntries[counter].getOutputLocation().equals(binFolder))) {
                        return;
                    }
                    
                }
            }
            // Forced delete with no local history, so unsynchronised files under bin go too.
            javaProject.getProject().getFolder("bin").delete(true, false, monitor); //$NON-NLS-1$

        } catch (Exception ex) {
            SMFProjectPlugin.logError("Error cleaning up bin folder", ex); //$NON-NLS-1$
        }
    }
     
    /**
     * Sets the window title, the default page image and progress monitor use,
     * and remembers the workbench.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        setWindowTitle(WizardMessages.getString("NewSMFProjectWizard.title")); //$NON-NLS-1$
        setDefaultPageImageDescriptor(SMFProjectPlugin.getImageDescriptor("wizban/bunproj_create_wiz.gif")); //$NON-NLS-1$
        setNeedsProgressMonitor(true);
        this.workbench = workbench;
    }


    public IWizardPage getNextPage(IWizardPage page) {
        IWizardPage nextPage = super.getNextPage(page);
        // The Java page is re-initialised each time it is reached, so it always uses the current
        // project name from the first page.
        if (nextPage == javaConfigPage)
            initJavaConfigPage();

        return nextPage;
    }
    
    private void initJavaConfigPage() {
        // The Java project handle can be created before the project exists on disk; the null
        // arguments leave the output location and classpath at the page defaults.
        javaConfigPage.init(JavaCore.create(newProjectPage.getProjectHandle()), null, null, true);
    }

    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        // Stored for updatePerspective, which uses it to decide on the perspective switch after
        // creation.
        this.configElement = config;
    }   
}
