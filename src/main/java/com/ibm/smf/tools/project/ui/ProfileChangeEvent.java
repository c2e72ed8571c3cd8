/*
 * Event object handing listeners the component whose profile choice changed.
 */
package com.ibm.smf.tools.project.ui;

public class ProfileChangeEvent {

	Object source;
	
	public ProfileChangeEvent(Object source) {
		super();
		this.source = source;
	}
	
	public Object getSource() {
		return source;
	}
}
