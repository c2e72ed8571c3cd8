package com.ibm.smf.tools.project.nature;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Static helpers for the SMF project nature, whose runtime class is SMFNatureRuntime.
 */
public class SMFNature
{
	/**
	 * Id of the SMF project nature.
	 */
	public static final String NATURE_ID = "com.ibm.smf.tools.project.SMFNature"; //$NON-NLS-1$

	private SMFNature()
	{
	}

	/**
	 * Answers whether the project has the SMF nature.
	 */
	public static boolean hasPSPNature(IProject project)
	{
		return hasNature(project, NATURE_ID);
	}

	/**
	 * Answers whether the project has the given nature; a closed or missing project has none.
	 */
	public static boolean hasNature(IProject project, String natureId)
	{
		try
		{
			return project.hasNature(natureId);
		}
		catch (CoreException e)
		{
			return false;
		}
	}

	/**
	 * Adds the SMF nature to the project description, which configures the nature (and so adds
	 * the SMF builder). A failure is logged.
	 */
	public static void addPSPNature(IProject project)
	{
		if (hasPSPNature(project))
			return;
		try
		{
			IProjectDescription description = project.getDescription();
			String[] natures = description.getNatureIds();
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = NATURE_ID;
			description.setNatureIds(newNatures);
			project.setDescription(description, null);
		}
		catch (CoreException e)
		{
			SMFProjectPlugin.logError("Could not add nature " + NATURE_ID + " to project " + project.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
