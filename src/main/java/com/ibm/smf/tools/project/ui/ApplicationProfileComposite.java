/*
 * Hosts an ApplicationProfileSelectionComponent inside a scrolled area that fills this composite,
 * and passes each public call straight through to that component. The constructor builds the
 * component first and then sizes its content to the first enclosing composite that already has a
 * height.
 */
package com.ibm.smf.tools.project.ui;

import com.ibm.smf.tools.project.core.ApplicationProfile;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class ApplicationProfileComposite extends Composite {
    protected ApplicationProfileSelectionComponent editor;

    public ApplicationProfileComposite(Composite parent, int style, String[] requiredServices) {
        super(parent, style);
        setLayout(new FillLayout());
        ScrolledComposite scrolledComposite = new ScrolledComposite(this, SWT.NONE);
        Composite myComposite = new Composite (scrolledComposite, SWT.NONE);
        scrolledComposite.setContent(myComposite);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // The component creates its widgets in myComposite, so getComposite() below returns that
        // content composite.
        this.editor = new ApplicationProfileSelectionComponent(myComposite, requiredServices);
        
        // walk up to the first ancestor that already has a size
        Composite sizedComposite = editor.getComposite();
        // A composite that has not been laid out yet has a zero-height client area; if no
        // composite up the chain has a height, the content keeps its default size.
        while ((sizedComposite != null) &&
               (sizedComposite.getClientArea().height == 0)) {
            sizedComposite = sizedComposite.getParent();
        }
        if (sizedComposite != null) {
            // The ancestor's client width and height are the hints, so the content is sized to
            // that visible area rather than to its own preferred size.
            editor.getComposite().setSize(editor.getComposite().computeSize(
                    sizedComposite.getClientArea().width, sizedComposite.getClientArea().height));
        }
    }
    
    public void init(List platformProfiles) {
        editor.init(platformProfiles);
    }
    
    public void setSelectedApplicationProfile(ApplicationProfile applicationProfile) {
        editor.setSelectedApplicationProfile(applicationProfile);
    }

    /**
     * Returns null until init has run on the component.
     */
    public ApplicationProfile getApplicationProfile() {
        return editor.getApplicationProfile();
    }

    public boolean isModified() {
        return editor.isModified();
    }

    public void addProfileChangeListener(ProfileChangeListener listener) {
        editor.addProfileChangeListener(listener);
    }
}
