/*
 * Shows three check boxes for restoring the build path, the bundle activator and the bundle
 * manifest in each selected project, and runs the chosen operations with the inherited progress
 * monitor. The progress controls sit in a composite that stays hidden until OK is pressed. Within
 * each project the steps run in a fixed order: build path, then activator, then manifest. The
 * first failure stops the loop, is shown in an error dialog, and sets the return code to CANCEL.
 */
package com.ibm.smf.tools.project.dialogs;

import com.ibm.smf.tools.project.SMFProjectPlugin;
import com.ibm.smf.tools.project.operations.CreateDefaultBundleActivatorOperation;
import com.ibm.smf.tools.project.operations.ResetBundleManifestOperation;
import com.ibm.smf.tools.project.operations.ResetJavaBuildPathOperation;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 *  Invokes all the operations needed to restore the SMF bundle environment (reconfigure the Java build 
 *  path, restore the bundle manifest, and recreate the bundle activator).
 */
public class RestoreSMFEnvironmentDialog extends ProgressMonitorDialog 
{   
   /**
    * Holds the progress controls built by the superclass, so that okPressed can hide or show them
    * as one unit.
    */
   protected Composite progressComposite;
   /**
    * okPressed reads this selection; each element must be an IProject or an IJavaProject.
    */
   protected IStructuredSelection selection;

   protected Button classpathButton;
   protected Button bundleActivatorButton;
   protected Button manifestButton;

   /**
    * The selection is stored and read only when OK is pressed, so its iterator is taken at that
    * point.
    */
   public RestoreSMFEnvironmentDialog(Shell parent, IStructuredSelection selection)
   {
      super(parent);
      this.selection = selection;
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
    */
   protected Control createDialogArea(Composite parent)
   {
      // Create Label for Option to Reset Java Build Path
      Label classpathLabel = new Label(parent, SWT.NONE);
      classpathLabel.setText(DialogMessages.getString("RestoreSMFEnvironmentDialog.Reset_Java_Build_Path_1")); //$NON-NLS-1$

      // Create Check Box for Option to Reset Java Build Path
      classpathButton = new Button(parent, SWT.CHECK);
      // Each check box follows its label and grabs the spare horizontal space.
      classpathButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));

      // Create Label for Option to Reset Bundle Activator
      Label bundleActivatorLabel = new Label(parent, SWT.NONE);
      bundleActivatorLabel.setText(DialogMessages.getString("RestoreSMFEnvironmentDialog.Reset_Bundle_Activator_2")); //$NON-NLS-1$

      // Create Check Box for Option to Reset Bundle Activator
      bundleActivatorButton = new Button(parent, SWT.CHECK);
      bundleActivatorButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));

      // Create Label for Option to Restore Bundle Manifest
      Label manifestLabel = new Label(parent, SWT.NONE);
      manifestLabel.setText(DialogMessages.getString("RestoreSMFEnvironmentDialog.Restore_Bundle_Manifest_3")); //$NON-NLS-1$

      // Create Check Box for Option to Reset Bundle Manifest
      manifestButton = new Button(parent, SWT.CHECK);
      manifestButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));

      progressComposite = new Composite(parent, SWT.NONE);
      progressComposite.setFont(parent.getFont());
      GridLayout progressLayout = new GridLayout();
      progressLayout.numColumns = 2;
      // This cast requires the parent to use a GridLayout, or a ClassCastException is thrown. The
      // margins and spacing are copied so that the progress area lines up with the option rows.
      progressLayout.marginHeight = ((GridLayout) parent.getLayout()).marginHeight;
      progressLayout.marginWidth = ((GridLayout) parent.getLayout()).marginWidth;
      progressLayout.verticalSpacing = ((GridLayout) parent.getLayout()).verticalSpacing;
      progressLayout.horizontalSpacing = ((GridLayout) parent.getLayout()).horizontalSpacing;
      progressComposite.setLayout(progressLayout);

      GridData progressLayoutData = new GridData(GridData.FILL_BOTH);
      // A span of 2 gives the progress area its own full-width row below the options.
      progressLayoutData.horizontalSpan = 2;
      progressComposite.setLayoutData(progressLayoutData);

      // The superclass's progress controls are built inside progressComposite rather than the
      // parent, so one setVisible call controls them all.
      super.createDialogArea(progressComposite);

      // The progress area stays hidden until okPressed reveals it.
      progressComposite.setVisible(false);

      // The parent, not progressComposite, is returned as the dialog area.
      return parent;
   }

   protected void createButtonsForButtonBar(Composite parent)
   {
      // OK is the default button, so pressing Enter starts the restore.
      createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
      // Kept in the inherited field, which cancelPressed disables.
      cancel = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
   }

   protected void configureShell(Shell shell)
   {
      super.configureShell(shell);
      // A null cursor resets the shell to the platform default.
      shell.setCursor(null);
      shell.setText(DialogMessages.getString("RestoreSMFEnvironmentDialog.Restore_Extension_Services_Environment_4")); //$NON-NLS-1$
   }

   protected void okPressed()
   {
      // Prepare References to Variables to Use Inside the Anonymous Inner Class
      final Iterator projects = this.selection.iterator();
      // The check box states are read here on the UI thread, because the forked runnable below
      // must not touch widgets.
      final boolean resetClasspath = this.classpathButton.getSelection();
      final boolean updateBundleActivator = this.bundleActivatorButton.getSelection();
      final boolean updateManifest = this.manifestButton.getSelection();

      // The progress area is shown before the work starts, so the monitor is visible while it
      // runs.
      progressComposite.setVisible(true);

      try
      {
         // With fork true the runnable runs outside the UI thread, and with cancelable false the
         // user cannot cancel it from the monitor.
         this.run(true, false, new IRunnableWithProgress()
         {
            public void run(IProgressMonitor monitor) throws InvocationTargetException,
                  InterruptedException
            {
               // For Every Selected Project
               while (projects.hasNext())
               {
                  Object unknownProject = projects.next();
                  // A bare IProject is wrapped with JavaCore.create; any other element is cast to
                  // IJavaProject, so other types throw ClassCastException.
                  IJavaProject javaProject = unknownProject instanceof IProject
                        ? JavaCore.create((IProject) unknownProject)
                        : (IJavaProject) unknownProject;
                  IProject project = javaProject.getProject();

                  try
                  {
                     // Restore Java Build Path
                     if (resetClasspath)
                     {
                        // The build path is reset before the activator is created.
                        new ResetJavaBuildPathOperation(javaProject).run(monitor);
                     }

                     // Create Default Bundle Activator
                     if (updateBundleActivator)
                     {
                        // This runs after the build path reset and before the manifest reset.
                        new CreateDefaultBundleActivatorOperation(javaProject).run(monitor);
                     }

                     // Restore Bundle Manifest
                     if (updateManifest)
                     {
                        // The manifest operation takes the plain IProject rather than the Java
                        // project.
                        new ResetBundleManifestOperation(project).run(monitor);
                     }
                  }
                  catch (InvocationTargetException e)
                  {
                     // The wrapped cause is logged with the project name, then rethrown. This ends
                     // the loop, so later projects are skipped, while steps already done in this
                     // project stay applied.
                     SMFProjectPlugin.logError("Could not update project: " + project, e
                           .getTargetException());
                     throw e;
                  }
                  catch (InterruptedException e)
                  {
                     // An interruption is also logged per project and rethrown, which stops the
                     // remaining projects.
                     SMFProjectPlugin.logError("Interrupted while trying to update project: "
                           + project, e);
                     throw e;
                  }
               }
            }
         });
      }
      catch (InvocationTargetException e)
      {
         // A failure is logged and shown, and the dialog closes as cancelled, not with OK.
         SMFProjectPlugin.logError("Could not restore PSP environment", e.getTargetException());
         // The dialog uses the shell title and shows the wrapped cause's message as an error
         // status.
         ErrorDialog.openError(getShell(), DialogMessages.getString("RestoreSMFEnvironmentDialog.Restore_Extension_Services_Environment_4"), //$NON-NLS-1$
               DialogMessages.getString("RestoreSMFEnvironmentDialog.Could_not_restore_5"), new Status(IStatus.ERROR, //$NON-NLS-1$
                     SMFProjectPlugin.PLUGIN_ID, IStatus.OK, e.getTargetException().getMessage(), e.getTargetException()));
         // The return code is set to CANCEL before closing, so the caller sees that the restore
         // failed.
         setReturnCode(CANCEL);
         close();
         return;
      }
      catch (InterruptedException e)
      {
         // An interruption is only logged; control falls through and the dialog still closes with
         // OK.
         SMFProjectPlugin.logError("Could not restore PSP environment", e);
      }

      // Closes the dialog with OK once all selected projects are processed.
      super.okPressed();
   }
}
