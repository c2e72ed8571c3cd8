/*
 * Checks an SMF application profile against the workspace platform profile with the same URI,
 * reporting problems both in a MultiStatus and as problem markers on the profile file. A validator
 * is built from a project, a profile file or a loaded profile. validate loads the profile when
 * needed, clears old markers, looks up the workspace platform profile in a cache shared by all
 * instances, and compares versions. When the workspace copy is newer, each used service is
 * replaced by the workspace service with the same ID, and the migrated profile is saved back to
 * the file.
 */
package com.ibm.smf.tools.project.core;

import com.ibm.smf.tools.project.SMFProjectPlugin;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class encapsulates the logic to validate SMF Application Profiles, which
 * describe the SMF platform profile, application services, and other miscellaneous
 * files used by the SMF runtimes.  
 */
public class ApplicationProfileValidator {

	/**
	 * Marker type created by addErrorMarker and removed by deleteMarkers.
	 */
	public static final String APPLICATION_PROFILE_PROBLEM_MARKER = "com.ibm.smf.tools.project.ApplicationProfileProblemMarker";

	private IProject project;
    private IFile applicationProfileFile; 
	/**
	 * Set by the third constructor or loaded by validate; once set, later validate calls reuse it
	 * rather than reloading.
	 */
	private ApplicationProfile applicationProfile;
	/**
	 * Set only when validate finds the file through the project; stays false for validators built
	 * from a file or a profile.
	 */
	private boolean profileExists;
    /**
     * Static, so it is filled once by the first lookup and shared by every validator; the lookup
     * is synchronized, so no validator sees it partly filled. Nothing refreshes it.
     */
    private static HashMap workspaceProfiles; // hashtable of workspace profiles keyed by URI
    
    /**
     * Creates an instance of this class for a specified Java project.  The
     * profile is read from the project's file named <code>.applicationProfile</code>.
     * @param project  the Java project to inspect.
     */
	public ApplicationProfileValidator(IProject project) {
		this.project = project;
	}

    /**
     * Creates an instance of this class for a specified application profile file
     * rather than for a Java project.  This constructor can be used by a thread
     * that isn't associated with a project but is associated with a specified
     * SMF application profile file.
     * @param applicationProfileFile  an SMF application profile file instance
     */
    public ApplicationProfileValidator(IFile applicationProfileFile) {
        this.applicationProfileFile = applicationProfileFile;
    }

    /**
     * Creates an instance of this class for a specified application profile object.
     * This constructor can be used by a thread that already has a reference to a 
     * certain application profile that it wants to validate.
     * @param  applicationProfile  an SMF application profile instance.
     */    
	public ApplicationProfileValidator(ApplicationProfile applicationProfile) {
		this.applicationProfile = applicationProfile;
	}
	
    /**
     * Validates the application profile with which an instance of this class
     * is associated.  The profile must first be loadable.  Then the platform
     * profile is validated with respect to the corresponding
     * platform profile in the workspace.
     * 
     * <ol>
     * <li>If the profile is out-of-date, i.e., previous version, it
     *     is updated to match the version of the profile in the workspace.</li>
     * <li>If the profile is up-to-date with the workspace, then everything is good.</li>
     * <li>If the profile is later version than the one in the workspace, 
     *     then this is an error, and the profile validation is failed with
     *     an error.</li>
     * <li>If the profile references a PlatformProfile that doesn't exist in
     *      the workspace, then this is also an error.</li>
     * </ol>
     * 
     * @return A multi-status that has an entry for each error.
     */
	public IStatus validate() {
		MultiStatus status = 
			new MultiStatus(
				"com.ibm.smf.tools.project",
				IStatus.OK,
				CoreMessages.getString(
					"ApplicationProfileValidator.profileProblems"),
				null);

		// see if an application profile has been associated with
        // this validator, or the other constructors have been 
        // invoked instead, where one of them supplied a project
        // or project file to pick up the application profile file
        // from.
		if (applicationProfile == null) {
            // With a project and no file, the file is ".applicationProfile" at the project root; a
            // missing file returns the still-OK status without adding an error.
            if (applicationProfileFile == null && project != null) {
                applicationProfileFile = project.getFile(".applicationProfile");
                profileExists = applicationProfileFile.exists();
                if (!profileExists) return status;
            } 
            
            try {
                // Any exception from loading replaces the file's old markers with an error in the
                // status and a marker on the file, and validation stops there.
                applicationProfile = ProjectUtility.loadApplicationProfile(applicationProfileFile);
            } catch (Exception e) {
                deleteMarkers();
                addError(
                    status,
                    null,
                    CoreMessages.getString("ApplicationProfileValidator.ApplicationProfileLoadError"),
                    e);
                return status;
            }
        }

		// Old markers are cleared once a profile is in hand, or on a load error above, so each
		// run leaves just the markers for its own errors.
		deleteMarkers();

		PlatformProfile applicationPlatformProfile =
			applicationProfile.getPlatformProfile();
		PlatformProfile workspacePlatformProfile =
			getWorkspacePlatformProfile(applicationPlatformProfile.getURI());
		
		// An unknown URI leaves no workspace profile to compare with, so validation ends with that
		// single error.
		if (workspacePlatformProfile == null) {
			addError(
				status,
				applicationPlatformProfile,
				CoreMessages.getString(
					"ApplicationProfileValidator.undefinedPlatformProfile"),
				null);
			return status;
		}
		// The workspace version is the first argument: a negative result means the application's
		// platform profile is newer than the workspace one, and a positive result means it is
		// older.
		int compare = compareVersions(workspacePlatformProfile.getVersion(), applicationPlatformProfile.getVersion());
		if (compare < 0) {
			addError(
				status,
				applicationPlatformProfile,
				CoreMessages.getString(
					"ApplicationProfileValidator.backlevelPlatformProfile"),
				null);
			return status;
		} else if (compare > 0) {  // in clear, but out-of-date with workspace, so need to migrate uses application services
            List wsProfileServices = workspacePlatformProfile.getApplicationServices();
            // A later workspace service whose ID is already present replaces the earlier one, so
            // each ID maps to one service whatever its version.
            HashMap wsServicesMap = new HashMap();
            Iterator iter = wsProfileServices.iterator();
            while (iter.hasNext()) {
                ApplicationService service = (ApplicationService) iter.next();
                wsServicesMap.put (service.getID(), service);
            }
            
            ArrayList newUsesServices = new ArrayList();
            List appProfileServices = applicationProfile.getUsesApplicationServices();
            iter = appProfileServices.iterator();
            while (iter.hasNext()) {
                ApplicationService appService = (ApplicationService) iter.next();
                // Matching is by ID only; the workspace service replaces the used one whatever its
                // version.
                ApplicationService wsService = (ApplicationService) wsServicesMap.get (appService.getID());
                if (wsService != null)
                    newUsesServices.add (wsService);
                else // uses service not in workspace!
                    addError (status,
                    		applicationPlatformProfile,
                        CoreMessages.getFormattedString(
                            "ApplicationProfileValidator.missingService", //$NON-NLS-1$
                            appService.getName()),
                        null);
            }

			// Migration happens only when every used service was found; the constructor may still
			// throw if the migrated list lacks a service the workspace profile requires.
			if (status.isOK())
				migrateProfile (new ApplicationProfile (workspacePlatformProfile, newUsesServices));
			return status;
		}
		// Equal versions reach here with an OK status and nothing migrated.
		return status;
	}

    /**
     * Returns whether the validator found an application profile file.
     * @return {@code true} if the file exists, {@code false} otherwise.
     */
    public boolean hasProfile() {
        return profileExists;
    }

    /**
     * Removes markers from the application profile.
     */
	public void deleteMarkers() {
		if (applicationProfileFile != null) {
			try {
				// Removes only markers of exactly this type, not subtypes, and only on the file
				// itself, not its children.
				applicationProfileFile.deleteMarkers(
					APPLICATION_PROFILE_PROBLEM_MARKER,
					false,
					IResource.DEPTH_ZERO);
			} catch (CoreException e) {
				SMFProjectPlugin.logError(
					new StringBuffer(
						"ApplicationProfileValidator: Unable to delete markers for ")
						.append(applicationProfileFile.getName())
						.toString(), e);
			}
		}
	}
	
    /**
     * Adds an exception and message to the status of the application profile.
     * Also marks the profile with an error, which then shows up in the IDE
     * when looking at the contents of the profile, sort of like what it 
     * does with Java code when there's a compilation error.
     */
	private void addError(MultiStatus status, PlatformProfile profile, String errmsg, Exception e) {
		// Adding an ERROR child makes the MultiStatus report ERROR, which is what the isOK check
		// in validate relies on.
		status.add(
			new Status(
				IStatus.ERROR,
				"com.ibm.smf.tools.project",
				IStatus.OK,
				errmsg,
				e));
		addErrorMarker(errmsg);
		// With no platform profile, as for load errors, only the status and the marker record the
		// problem.
		if (profile != null) profile.setProfileInvalidError (errmsg);
	}
	
    /**
     * Adds the error message to the profile.
     * @param errmsg  error message to associate with the application profile.
     */
	private void addErrorMarker(String errmsg) {
		// Validators built from a loaded profile have no file, so no marker is created and only
		// the status records the error.
		if (applicationProfileFile != null) {
			try {
				IMarker marker =
					applicationProfileFile.createMarker(APPLICATION_PROFILE_PROBLEM_MARKER);
				marker.setAttribute(IMarker.MESSAGE, errmsg);
				marker.setAttribute(
					IMarker.SEVERITY,
					IMarker.SEVERITY_ERROR);
			} catch (CoreException e) {
				SMFProjectPlugin.logError(
					new StringBuffer(
						"ApplicationProfileValidator: Unable to process markers for ")
						.append(applicationProfileFile.getName())
						.toString(), e);
			}
		}
	}

    /**
     * Compares two version strings for their relative order, or equality.
     * Instances of {@link Version} are used to perform the compare if a 
     * lexigraphical compare doesn't produce equality.
     * @return <0 if ver1 < ver2
     *          0 if ver1 == ver2
     *         >0 if ver1 > ver2
     */
	private int compareVersions(String ver1, String ver2) {
		// Equal strings return 0 without parsing; only differing strings are parsed into Version
		// objects and ordered by Version.compareTo. Example: "1.0" against "1.0" returns 0
		// directly.
		int rslt = ver1.compareTo(ver2);
		if (rslt != 0) {
			Version version1 = new Version(ver1);
			Version version2 = new Version(ver2);
			rslt = version1.compareTo(version2);
		}
		return rslt;
	}
	
	/**
     * Get the platform profile in the workspace that has a matching {@code URI}.
     * The workspace profiles are read once and cached.
	 * @return the found platform profile.  Returns {@code null} 
     * if none found.
	 */
	private static synchronized PlatformProfile getWorkspacePlatformProfile(URL uri) {
		if (workspaceProfiles == null) {
			List profileList = PlatformProfileReader.getPlatformProfiles();
		    Iterator profileIter = profileList.iterator();
		    workspaceProfiles = new HashMap();
		    while (profileIter.hasNext()) {
		        PlatformProfile prof = (PlatformProfile) profileIter.next();
		        workspaceProfiles.put (prof.getURI(), prof);
		    }
		}		
		// Lookup is by the URL each profile reported when the cache was filled; the result is null
		// when no workspace profile has that URI.
		return (PlatformProfile) workspaceProfiles.get(uri);
	}
	
    /**
     * Saves the migrated application profile to the application profile file.
     * @param newProfile  an SMF application profile instance containing
     *                    the latest application services. 
     */
	private void migrateProfile(ApplicationProfile newProfile) {
		// Without a file, as for a validator built from a profile, the migrated profile is not
		// saved anywhere.
		if (applicationProfileFile != null) {
			try {
				ProjectUtility.saveApplicationProfile(newProfile, applicationProfileFile, null);
			} catch (CoreException e) {
				SMFProjectPlugin.logError("Could not save migrated Application Profile", e);
			}
		}
	}
}
