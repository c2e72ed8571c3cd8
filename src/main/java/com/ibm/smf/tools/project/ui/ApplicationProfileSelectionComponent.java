/*
 * Builds a form for choosing a platform profile and the application services to use with it, and
 * reports each choice to registered listeners. createControls builds the widgets and
 * createListeners wires them; init then fills the combo from a list whose order must match the
 * combo's, since getSelectedProfile maps the combo index straight back into that list. Combo
 * picks, checkbox toggles and setSelectedApplicationProfile refresh the widgets, rebuild the
 * selection snapshot from the selected profile and checked services, set the modified flag and
 * fire a ProfileChangeEvent. Required services stay checked, and missing ones become an error
 * message.
 */
package com.ibm.smf.tools.project.ui;

import com.ibm.ive.eccomm.bde.tooling.BundleManifest;
import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.core.ApplicationProfile;
import com.ibm.smf.tools.project.core.ApplicationProfileValidator;
import com.ibm.smf.tools.project.core.ApplicationService;
import com.ibm.smf.tools.project.core.BaseLibrary;
import com.ibm.smf.tools.project.core.PlatformProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class ApplicationProfileSelectionComponent {
    /**
     * Lists each platform profile by display name and version, in the same order as
     * platformProfiles.
     */
    protected Combo platformProfileCombo;
    protected Text profileDescriptionText;
    protected Text jclText;
    protected CheckboxTableViewer applicationServicesTableViewer;
    protected Text applicationServicesDescriptionText;
    protected Text bundlesText;
    /**
     * Set by init and grown by setSelectedApplicationProfile; entry i here matches entry i of the
     * combo.
     */
    protected List platformProfiles;
    /**
     * True after a user change, or when a profile loaded by setSelectedApplicationProfile is in
     * error; init and setSelectedApplicationProfile clear it first.
     */
    protected boolean modified;
    protected Composite parent;
    /**
     * Snapshot of the selected platform profile and checked services, rebuilt only when a change
     * is handled; it stays null until init runs, and isInError and getErrorMessage read it.
     */
    protected ApplicationProfile selection;
    /**
     * Listeners are called in the order they were added; adding one twice makes it run twice per
     * event.
     */
    protected Vector profileChangeListeners;
    /**
     * Profile last passed to setSelectedApplicationProfile; its used services are checked again
     * every time profileChanged runs, even after another platform profile is picked.
     */
    protected ApplicationProfile baseApplicationProfile;
    /**
     * Service names the selected platform profile must offer; the loops that read it need it
     * non-null, and an empty array adds no requirement.
     */
    protected String[] requiredServices;
    /**
     * Formatted message naming missing required services, or null when none are missing.
     */
    protected String requiredServicesError = null;

    /**
     * parent must be set before createControls, since every widget is created in getComposite(),
     * and the listeners need the widgets to exist. The combo stays empty until init is called.
     */
    public ApplicationProfileSelectionComponent(Composite parent, String[] requiredServices) {
        this(requiredServices);
        this.parent = parent;
        createControls();
        createListeners();
    }

    /**
     * Sets up the listener list and required names only, without creating widgets or listeners.
     */
    protected ApplicationProfileSelectionComponent(String[] requiredServices) {
        super();
        profileChangeListeners = new Vector();
        this.requiredServices = requiredServices;
    }

    /**
     * Keeps the given list itself, so setSelectedApplicationProfile later adds to the caller's
     * list. A null list leaves the combo empty.
     */
    public void init(List platformProfiles) {
        this.platformProfiles = platformProfiles;
        platformProfileCombo.removeAll();
        if (platformProfiles != null) {
            for (Iterator profileIterator = platformProfiles.iterator(); profileIterator.hasNext();) {
                PlatformProfile p = (PlatformProfile)profileIterator.next();
                platformProfileCombo.add(p.getDisplayNameAndVersion());
            }
        }
        // ensure that there is a selected profile
        platformProfileCombo.select(0);
        // On an empty combo select(0) selects nothing, so getSelectedProfile returns null and
        // profileChanged clears the fields.
        profileChanged();
        // Filling the list is not a user change, so the flag is cleared before the snapshot is
        // taken and listeners are told.
        setModified(false);
        selection = createApplicationProfile();
        computeRequiredServicesError();
        fireProfileChangeEvent();
    }
    
    protected void createListeners() {
        // A user pick of another platform profile: the widgets are refreshed first so the snapshot
        // is rebuilt from the new profile's checked services.
        platformProfileCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                profileChanged();
                ApplicationProfileSelectionComponent.this.selection = createApplicationProfile();
                setModified(true);
                computeRequiredServicesError();
                fireProfileChangeEvent();
            }
        });
        // Fills the description and bundles panes from the first selected service; an empty
        // selection clears both panes.
        applicationServicesTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (!event.getSelection().isEmpty()) {
                    ApplicationService selectedService = (ApplicationService)((IStructuredSelection)event.getSelection()).getFirstElement();
                    applicationServicesDescriptionText.setText(selectedService.getDescription());
                    StringBuffer bundlesTextBuffer = new StringBuffer();
                    // Bundles come first, then boot libraries, then classpath libraries, each
                    // shown on its own line.
                    List jars = new ArrayList(selectedService.getBundles().size()+selectedService.getBootLibraries().size()+selectedService.getClasspathLibraries().size());
                    jars.addAll(selectedService.getBundles());
                    jars.addAll(selectedService.getBootLibraries());
                    jars.addAll(selectedService.getClasspathLibraries());
                    for (Iterator jarsIterator = jars.iterator(); jarsIterator.hasNext();) {
                        BaseLibrary baseLibrary = (BaseLibrary)jarsIterator.next();
                        String name = null;
                        try {
                            // A bundle shows the Bundle-Name header of its manifest, or a
                            // formatted could-not-read message naming its spec when no name is
                            // found; any other library shows its spec.
                            if(baseLibrary instanceof com.ibm.smf.tools.project.core.Bundle){
                                BundleManifest bundleManifest =  ((com.ibm.smf.tools.project.core.Bundle)baseLibrary).getOSGIBundleManifest();
                                if (bundleManifest != null) {
                                    name = bundleManifest.getManifestItemValue("Bundle-Name"); //$NON-NLS-1$
                                }
                                name = (name != null) ? name : UIMessages.getFormattedString("ApplicationProfileSelectionComponent.could_not_read_bundle_name", baseLibrary.getSpec());//$NON-NLS-1$
                            }
                        } catch (IOException e) {
                            SMFProjectPlugin.logError("Could not read Bundle Manifest to get name: " + baseLibrary, e); //$NON-NLS-1$
                        }
                        name = (name != null) ? name : baseLibrary.getSpec();
                        bundlesTextBuffer.append(name);
                        bundlesTextBuffer.append("\n");//$NON-NLS-1$
                    }
                    bundlesText.setText(bundlesTextBuffer.toString());
                } else {
                    applicationServicesDescriptionText.setText("");//$NON-NLS-1$
                    bundlesText.setText("");//$NON-NLS-1$
                }
            }
        });
        // Required services cannot be unchecked: toggling one sets it checked again without
        // rebuilding the snapshot or firing an event. The required-services error is not
        // recomputed here since it depends only on the platform profile.
        applicationServicesTableViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
            	if(getSelectedProfileRequiredServices() != null && 
                        getSelectedProfileRequiredServices().contains(event.getElement())) {
					applicationServicesTableViewer.setChecked(event.getElement(), true);
            	} else {
            		selection = createApplicationProfile();
                    setModified(true);
                    fireProfileChangeEvent();
            	}
            }
        });
    }

    /**
     * Sets requiredServicesError to the message naming the required services that the selected
     * profile lacks, or to null when it has them all.
     */
    private void computeRequiredServicesError() {
        requiredServicesError = findMissingRequiredServices();
        // The space-separated names are wrapped in the localized message.
        if (requiredServicesError != null)
            requiredServicesError = UIMessages.getFormattedString("ApplicationProfileSelectionComponent.The_following_required_services_are_not_included_in_this_profile___1", requiredServicesError);//$NON-NLS-1$
    }

    /**
     * Returns the names in requiredServices that the selected profile does not offer, each
     * followed by a space, or null if all are found. Example: required {a, b} with only a offered
     * gives "b ". A profile must be selected.
     */
    protected String findMissingRequiredServices() {
        StringBuffer ret = new StringBuffer();
        for (int i=0; i<requiredServices.length; i++) {
            if (ApplicationService.findApplicationService(requiredServices[i],
                                                           getSelectedProfile().getApplicationServices()) == null) {
                ret.append(requiredServices[i]);
                ret.append(" "); //$NON-NLS-1$
            }
        }
        if (ret.length() > 0)
            return ret.toString();
        else 
            return null;
    }

    /**
     * Starts from the list that getRequiredApplicationServices returns and appends each service
     * named in requiredServices that the profile offers and the list lacks, so repeated calls add
     * no duplicates. Names the profile does not offer are skipped here;
     * findMissingRequiredServices reports them.
     */
    protected List getSelectedProfileRequiredServices() {
        List list = getSelectedProfile().getRequiredApplicationServices();
        for (int i=0; i<requiredServices.length; i++) {
            ApplicationService reqAppServ = ApplicationService.findApplicationService(requiredServices[i],
                                                                                     getSelectedProfile().getApplicationServices());
            if (reqAppServ != null &&
                !list.contains(reqAppServ)) {
                list.add(reqAppServ);
            }
        }
        return list;
    }

    /**
     * Loads the selected profile's description, JCL name and services into the widgets, or clears
     * them when nothing is selected.
     */
    protected void profileChanged() {
        PlatformProfile currentProfile = getSelectedProfile();
        if(currentProfile!=null) {
            profileDescriptionText.setText(currentProfile.getDescription());
            jclText.setText(currentProfile.getJCL().getName());
            applicationServicesTableViewer.setInput(currentProfile.getApplicationServices());
            // Required services start checked and grayed; a base profile's used services are then
            // checked too, and the required ones stay checked when another profile is chosen.
            applicationServicesTableViewer.setCheckedElements(getSelectedProfileRequiredServices().toArray());
            // Grayed marks a service as required; the check listener is what keeps it from being
            // unchecked.
            applicationServicesTableViewer.setGrayedElements(getSelectedProfileRequiredServices().toArray());
            if (baseApplicationProfile != null &&
                baseApplicationProfile.getUsesApplicationServices() != null) {
                // setCheckedElements replaces the whole checked set, so the required services are
                // checked again afterwards.
                applicationServicesTableViewer.setCheckedElements(baseApplicationProfile.getUsesApplicationServices().toArray());
                for (Iterator required = getSelectedProfileRequiredServices().iterator(); required.hasNext();)
                    applicationServicesTableViewer.setChecked(required.next(), true);
            }
        } else {
            profileDescriptionText.setText(""); //$NON-NLS-1$
            jclText.setText(""); //$NON-NLS-1$
            applicationServicesTableViewer.setInput(null);
        }
        // Table.setSelection sends no event, so a Selection event is raised by hand for the
        // viewer's selection listener to refresh the description and bundles panes; on an empty
        // table the selection request does nothing.
        applicationServicesTableViewer.getTable().setSelection(0);
        applicationServicesTableViewer.getTable().notifyListeners(SWT.Selection, new Event());    
    }

    /**
     * Lays the widgets out on a three-column grid: profile label and combo, description across all
     * columns, separator, JCL label and text, separator, then the services label over two columns
     * beside the description label. The table spans two columns and three rows while the third
     * column stacks the service description, the bundles label and the bundles text.
     */
    protected void createControls() {
        GridLayout applicationProfileLayout = new GridLayout();
        applicationProfileLayout.numColumns = 3;
        getComposite().setLayout(applicationProfileLayout);
        Label platformProfileLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        platformProfileLabel.setText(UIMessages.getString("ApplicationProfileSelectionComponent.Platform_Profile__9")); //$NON-NLS-1$
        platformProfileCombo = createCombo(SWT.DROP_DOWN|SWT.READ_ONLY);
        // Mirrors the combo text into its tooltip so a long profile name can still be read.
        platformProfileCombo.addModifyListener(new ModifyListener() {
	        public void modifyText (ModifyEvent e) {
		        platformProfileCombo.setToolTipText (platformProfileCombo.getText ());
	        }
        });
        GridData platformProfileComboGridData = new GridData(GridData.FILL_HORIZONTAL);
        platformProfileComboGridData.horizontalSpan = 2;
        platformProfileCombo.setLayoutData(platformProfileComboGridData);
        Label descriptionLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        descriptionLabel.setText(UIMessages.getString("ApplicationProfileSelectionComponent.Description__10")); //$NON-NLS-1$
        GridData profileDescriptionLabelGridData = new GridData();
        profileDescriptionLabelGridData.horizontalSpan = 3;
        descriptionLabel.setLayoutData(profileDescriptionLabelGridData);
        profileDescriptionText = createText(SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
        GridData profileDescriptionTextGridData = new GridData(GridData.FILL_BOTH);
        profileDescriptionTextGridData.horizontalSpan = 3;
        // A width hint of 0 keeps long descriptions from widening the grid; the text wraps in
        // whatever width the layout gives it.
        profileDescriptionTextGridData.widthHint = 0;
        // About three lines tall.
        profileDescriptionTextGridData.heightHint = profileDescriptionText.getLineHeight()*3;
        profileDescriptionText.setLayoutData(profileDescriptionTextGridData);
        Label separator = createLabel(SWT.SEPARATOR | SWT.HORIZONTAL | SWT.CENTER);
        GridData separatorGridData = new GridData(GridData.FILL_HORIZONTAL);
        separatorGridData.horizontalSpan = 3;
        separator.setLayoutData(separatorGridData);
        Label jclLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        jclLabel.setText(UIMessages.getString("ApplicationProfileSelectionComponent.JCL__11")); //$NON-NLS-1$
        GridData jclLabelGridData = new GridData();
        jclLabel.setLayoutData(jclLabelGridData);
        jclText = createText(SWT.READ_ONLY);
        // Same tooltip mirroring as the combo, for a long JCL name.
        jclText.addModifyListener(new ModifyListener() {
            public void modifyText (ModifyEvent e) {
                jclText.setToolTipText (jclText.getText ());
            }
        });
        GridData jclTextGridData = new GridData(GridData.FILL_HORIZONTAL);
        jclTextGridData.horizontalSpan = 2;
        jclTextGridData.widthHint = 0;
        jclText.setLayoutData(jclTextGridData);
        Label separator2 = createLabel(SWT.SEPARATOR | SWT.HORIZONTAL | SWT.CENTER);
        GridData separator2GridData = new GridData(GridData.FILL_HORIZONTAL);
        separator2GridData.horizontalSpan = 3;
        separator2.setLayoutData(separator2GridData);
        Label applicationServicesLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        applicationServicesLabel.setText(UIMessages.getString("ApplicationProfileSelectionComponent.Application_Services_12")); //$NON-NLS-1$
        GridData applicationServicesLabelGridData = new GridData();
        applicationServicesLabelGridData.horizontalSpan = 2;
        applicationServicesLabelGridData.horizontalAlignment = GridData.BEGINNING;
        applicationServicesLabel.setLayoutData(applicationServicesLabelGridData);
        Label applicationServicesDescriptionLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        applicationServicesDescriptionLabel.setText(UIMessages.getString("ApplicationProfileSelectionComponent.Description__13")); //$NON-NLS-1$
        GridData applicationServicesDescriptionLabelGridData = new GridData();
        applicationServicesDescriptionLabelGridData.horizontalAlignment =  GridData.BEGINNING;
        applicationServicesDescriptionLabel.setLayoutData(applicationServicesDescriptionLabelGridData);
        Table applicationServicesTable = createTable(SWT.BORDER|SWT.V_SCROLL|SWT.CHECK);
        // The viewer wraps the SWT.CHECK table so services are checked and grayed as objects
        // rather than rows.
        applicationServicesTableViewer = new CheckboxTableViewer(applicationServicesTable);
        GridData applicationServicesGridData = new GridData(GridData.FILL_BOTH);
        applicationServicesGridData.horizontalSpan = 2;
        applicationServicesGridData.verticalSpan = 3;
        applicationServicesTable.setLayoutData(applicationServicesGridData);
        // Input is the profile's list of services; a null input, as profileChanged sets with no
        // profile, shows no rows.
        applicationServicesTableViewer.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                Object[] elements = null;
                if (inputElement != null) {
                    elements = ((List)inputElement).toArray();
                } else {
                    elements = new Object[0];
                }
                return elements;
            }
            public void dispose() {}
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
        });
        // Shows each service by name, with an empty label for a null element or name.
        applicationServicesTableViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                String name = null;
                if (element != null) {
                    name = ((ApplicationService)element).getName();
                }
                return (name == null) ? "" : name; //$NON-NLS-1$
            }
        });
        applicationServicesDescriptionText = createText(SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
        GridData applicationServicesDescriptionTextGridData = new GridData(GridData.FILL_BOTH);
        applicationServicesDescriptionTextGridData.widthHint = 0;
        applicationServicesDescriptionText.setLayoutData(applicationServicesDescriptionTextGridData);
        Label bundlesLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        bundlesLabel.setText(UIMessages.getString("ApplicationProfileSelectionComponent.Bundles__15")); //$NON-NLS-1$
        GridData bundlesLabelGridData = new GridData();
        bundlesLabelGridData.horizontalAlignment =  GridData.BEGINNING;
        bundlesLabel.setLayoutData(bundlesLabelGridData);
        bundlesText = createText(SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
        GridData bundlesTextGridData = new GridData(GridData.FILL_BOTH);
        bundlesTextGridData.widthHint = 0;
        bundlesText.setLayoutData(bundlesTextGridData);
    }

    /**
     * Each factory puts its widget in getComposite(), so all controls share the same parent grid.
     */
    protected Label createLabel(int style) {
        return new Label(getComposite(), style);
    }

    protected Text createText(int style) {
        return new Text(getComposite(), style);
    }

    protected Combo createCombo(int style) {
        return new Combo(getComposite(), style);
    }

    protected Table createTable(int style) {
        return new Table(getComposite(), style);
    }

    protected Composite getComposite() {
        return parent;
    }

    /**
     * Maps the combo index back into platformProfiles, which works because init adds combo entries
     * in list order; no selection gives null.
     */
    protected PlatformProfile getSelectedProfile() {
        PlatformProfile platformProfile = null;
        if(platformProfileCombo.getSelectionIndex() != -1) {
            platformProfile = (PlatformProfile)platformProfiles.get(platformProfileCombo.getSelectionIndex());
        }
        return platformProfile;
    }

    /**
     * Loads an existing application profile: its platform profile is added and the combo rebuilt
     * if absent, then it is selected and its used services checked through baseApplicationProfile.
     * Listeners may be called twice, once by init when the platform profile was added and once at
     * the end.
     */
    public void setSelectedApplicationProfile(ApplicationProfile applicationProfile) {
        ApplicationProfileValidator validator = new ApplicationProfileValidator(applicationProfile);
        validator.validate();
        if (!platformProfiles.contains(applicationProfile.getPlatformProfile())) {
            platformProfiles.add(applicationProfile.getPlatformProfile());
            init(platformProfiles);
        }
        platformProfileCombo.select(platformProfiles.indexOf(applicationProfile.getPlatformProfile()));
        baseApplicationProfile = applicationProfile;
        profileChanged();
        setModified(false);
        selection = createApplicationProfile();
        computeRequiredServicesError();
        // A loaded profile that is in error is reported as modified.
        if (isInError())
            setModified(true);
        fireProfileChangeEvent();
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array of checked elements.
     */
    protected List getCheckedApplicationServices() {
        return Arrays.asList(applicationServicesTableViewer.getCheckedElements());
    }

    /**
     * Pairs the selected platform profile, which may be null, with the checked services; callers
     * store the result in selection.
     */
    final ApplicationProfile createApplicationProfile() {
        return new ApplicationProfile(getSelectedProfile(), getCheckedApplicationServices());
    }

    public boolean isModified() {
        return modified;
    }

    protected void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Returns the last snapshot rather than the live widget state; null before init.
     */
    public ApplicationProfile getApplicationProfile() {
        return selection;
    }

    public void addProfileChangeListener(ProfileChangeListener listener) {
        profileChangeListeners.add(listener);
    }

    /**
     * Builds a fresh event for each listener, with this component as its source.
     */
    protected void fireProfileChangeEvent() {
        for (int i=0; i<profileChangeListeners.size(); i++) {
            ProfileChangeListener listener = (ProfileChangeListener)profileChangeListeners.elementAt(i);
            listener.processChange(new ProfileChangeEvent(this));
        }
    }

    /**
     * Needs selection set by init. True when the selected platform profile reports its own error
     * or required services are missing.
     */
    public boolean isInError() {
        if (selection.getPlatformProfile().isInError() == true ||
                requiredServicesError != null)
            return true;
        else
            return false;
    }

    /**
     * The platform profile's own error takes precedence over the missing-services message; with no
     * error the result is an empty string.
     */
    public String getErrorMessage() {
        if (selection.getPlatformProfile().isInError() == true)
            return selection.getPlatformProfile().getErrorMessage();
        else if (requiredServicesError != null)
            return requiredServicesError;
        else return ""; //$NON-NLS-1$
    }
}
