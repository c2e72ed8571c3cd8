package com.ibm.smf.tools.project.nature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Project nature that adds or removes the SMF builder from a project's build spec when the nature
 * is configured or deconfigured.
 */
public class SMFNatureRuntime implements IProjectNature 
{

	//The project to which the builder is added.
	private IProject project;

/**
 * @see org.eclipse.core.resources.IProjectNature#configure()
 */
public void configure() throws CoreException 
{
	//This should be not null, but, to be safe, also place on test.
	if( project != null )
		addBuilderToProject(project, "com.ibm.smf.tools.project.SMFBuilder" , new NullProgressMonitor());
}

/**
 * @see org.eclipse.core.resources.IProjectNature#deconfigure()
 */
public void deconfigure() throws CoreException 
{
	//This should be not null, but, to be safe, also place on test.
	if( project != null )
		removeBuilderFromProject(project, "com.ibm.smf.tools.project.SMFBuilder" , new NullProgressMonitor());
}

/**
 * Accessor method.
 * @return the project for this object.
 */
public IProject getProject() 
{
	return project;
}

/**
 * Method used for associating a Project with this object
 * @param The project to assign to this object.
 */
public void setProject(IProject project) 
{
	this.project = project;
}

/**
 * Method used save the builder ID in the project builder list.
 */
public static void addBuilderToProject(IProject proj, String builderId, IProgressMonitor monitor) throws CoreException 
{
   // Get the description.
   IProjectDescription description = proj.getDescription();
   ICommand[] prevCommands = description.getBuildSpec();

   // Add the builder to the new command array.
   ICommand[] newCommands = new ICommand[prevCommands.length + 1];
   ICommand newBuilder = description.newCommand();
   newBuilder.setBuilderName(builderId);
   // Existing commands are shifted one slot right so the new builder runs first. For example, [A,
   // B] becomes [SMF, A, B]. No duplicate check is made, so running this twice adds the builder
   // twice.
   System.arraycopy(prevCommands, 0, newCommands, 1, prevCommands.length);
   newCommands[0] = newBuilder;
        
   // Commit the spec change into the project
   description.setBuildSpec(newCommands);
   // Nothing changes on the project until the description is written back here.
   proj.setDescription(description, monitor);
}

/**
 * Method used remove the builderId from the projects builder list.
 */
public static void removeBuilderFromProject(IProject proj, String builderId, IProgressMonitor monitor) throws CoreException 
{
   // Get the description.
   IProjectDescription description = proj.getDescription();
   ICommand[] prevCommands = description.getBuildSpec();
   List newCommands = new ArrayList(Arrays.asList(prevCommands));
			
   // find the builder to be removed.
   ICommand cmd = null;
   // The loop stops at the first command whose builder name matches, so any duplicates after it
   // remain.
   for(Iterator i = newCommands.iterator();i.hasNext(); )
   {
	  cmd = (ICommand) i.next();
	  // A command with a null builder name would throw NullPointerException here.
	  if( cmd.getBuilderName().equals(builderId)) break;
   }

   // remove the builder.
   if( cmd != null && cmd.getBuilderName().equals(builderId))
   {
	  // Only one command is removed. The project is saved only when a match was found, and an
	  // empty build spec saves nothing.
	  newCommands.remove(cmd);

	  // Store the remaining builders in the description.
	  description.setBuildSpec((ICommand[])newCommands.toArray(new ICommand[newCommands.size()]));

	  // Save the description back to the project.
	  proj.setDescription(description, monitor);
   }
}
}
