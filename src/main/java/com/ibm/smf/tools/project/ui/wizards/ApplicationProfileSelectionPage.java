/*
 * Lets the user choose a platform profile and its application services through an
 * ApplicationProfileComposite, built with the required services given to the constructor.
 * createControl builds the composite and registers a listener that turns each profile change into
 * the page's error message and completion state. It then loads the composite with the profiles
 * returned by PlatformProfileReader. The profile getter and setter pass straight through to the
 * composite, so they need createControl to have run first; before that the field is null.
 */
package com.ibm.smf.tools.project.ui.wizards;

import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.PlatformProfileReader;
import com.ibm.smf.tools.project.ui.ApplicationProfileComposite;
import com.ibm.smf.tools.project.ui.ApplicationProfileSelectionComponent;
import com.ibm.smf.tools.project.ui.ProfileChangeEvent;
import com.ibm.smf.tools.project.ui.ProfileChangeListener;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ApplicationProfileSelectionPage extends WizardPage {
    
    /**
     * Stays null until createControl runs, and both profile accessors dereference it.
     */
    ApplicationProfileComposite applicationProfileComposite;
    
	protected String[] requiredServices;

    public ApplicationProfileSelectionPage(String pageName, String[] requiredServices) {
        super(pageName);
        setTitle(WizardMessages.getString("ApplicationProfileSelectionPage.Platform_Profile_1")); //$NON-NLS-1$
        setDescription(WizardMessages
                .getString("ApplicationProfileSelectionPage.Select_the_Platform_Profile_and_Application_Services._2")); //$NON-NLS-1$
		this.requiredServices = requiredServices;
    }

    public ApplicationProfileSelectionPage(String pageName, String title, ImageDescriptor titleImage, String[] requiredServices) {
        super(pageName, title, titleImage);
		this.requiredServices = requiredServices;
    }

    
    public void createControl(Composite parent) {
        applicationProfileComposite = new ApplicationProfileComposite(parent, SWT.NULL, this.requiredServices);
        setControl(applicationProfileComposite);
        // Added before init, so the page state also follows any change event raised while the
        // profiles are loaded.
        applicationProfileComposite.addProfileChangeListener(new ProfileChangeListener() {
            public void processChange(ProfileChangeEvent e) {
                // The event source is cast to ApplicationProfileSelectionComponent, so a source of
                // any other type would throw ClassCastException.
                ApplicationProfileSelectionComponent editor = (ApplicationProfileSelectionComponent) e.getSource();
                handleProfileChange(editor);
            }
        });
        applicationProfileComposite.init(PlatformProfileReader.getPlatformProfiles());
    }
    
    protected void handleProfileChange(ApplicationProfileSelectionComponent editor) {
        // An error marks the page incomplete, which holds the wizard back from advancing or
        // finishing, and a null message clears any earlier error text.
        if (editor.isInError()) {
            setErrorMessage(editor.getErrorMessage());
            setPageComplete(false);
        } else {
            setErrorMessage(null);
            setPageComplete(true);
        }     
    }
    
    public void setSelectedApplicationProfile(ApplicationProfile applicationProfile) {
        applicationProfileComposite.setSelectedApplicationProfile(applicationProfile);
    }
    
    public ApplicationProfile getApplicationProfile() {
        return applicationProfileComposite.getApplicationProfile();
    }
    
    

}
