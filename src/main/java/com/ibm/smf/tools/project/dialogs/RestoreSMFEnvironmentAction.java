package com.ibm.smf.tools.project.dialogs;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens the RestoreSMFEnvironmentDialog on the projects selected where the context menu of
 * projects and Java projects was opened (an objectContribution of plugin.xml).
 */
public class RestoreSMFEnvironmentAction implements IObjectActionDelegate
{
   protected IWorkbenchPart part;
   protected IStructuredSelection selection;

   public void setActivePart(IAction action, IWorkbenchPart targetPart)
   {
      this.part = targetPart;
   }

   public void selectionChanged(IAction action, ISelection selection)
   {
      // Object contributions are offered structured selections only.
      this.selection = (IStructuredSelection) selection;
   }

   public void run(IAction action)
   {
      new RestoreSMFEnvironmentDialog(part.getSite().getShell(), selection).open();
   }
}
