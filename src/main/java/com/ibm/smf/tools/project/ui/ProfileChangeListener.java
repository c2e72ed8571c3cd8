/*
 * Callback each registered listener implements to receive profile change events.
 */
package com.ibm.smf.tools.project.ui;

public interface ProfileChangeListener {
	public void processChange(ProfileChangeEvent event);
}
