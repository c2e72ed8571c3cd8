/*
 * A CoreException subclass whose constructors all build an IStatus under the plugin id
 * "com.ibm.smf.tools.project" with code OK. The message-only and message-with-throwable forms
 * create a single ERROR Status. The three-argument form builds a MultiStatus carrying the message
 * and adds one ERROR child holding the nested detail, so the top-level severity comes from that
 * child. Callers can also wrap an existing status directly.
 */
package com.ibm.smf.tools.project.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * The SMFException is thrown when a CoreException is necessary.
 */
public class SMFException extends CoreException {
	
	/**
	 * A convenience ctor. The resulting exception's status will have ERROR
	 * severity and the specified message.
	 * 
	 * @param message
	 */
	public SMFException(String message) {
		// No nested exception, so the status carries only the message.
		this(new Status(IStatus.ERROR, "com.ibm.smf.tools.project", //$NON-NLS-1$
				Status.OK, message, null));
	}
	
	/**
	 * A convenience ctor. The resulting exception's status will hold a reference to the
	 * specified Throwable and display the given message.
	 * 
	 * @param message
	 * @param nestedException The Throwable to associate with this SMFException's status.
	 */
	public SMFException(String message, Throwable nestedException) {
		this(new Status(IStatus.ERROR, "com.ibm.smf.tools.project", Status.OK, //$NON-NLS-1$
				message, nestedException));
	}

	/**
	 * A convenience ctor. The resulting exception's status will 
	 * be a Multi-Status containing a child Status which contains
	 * the supplied nested message and Throwable.
	 * 
	 * @param message
	 * @param nestedMessage Message from the exception
	 * @param nestedException Thrown exception
	 */
	public SMFException(String message, String nestedMessage, Throwable nestedException) {
		// The MultiStatus starts at OK severity. Adding the ERROR child below raises it to ERROR.
		this(new MultiStatus("com.ibm.smf.tools.project", Status.OK, //$NON-NLS-1$
         		message, null));
		
		// The child message is chosen in this order: nestedMessage, then the exception's message,
		// then the exception's toString, then an empty string.
		if(nestedMessage == null) {
			if(nestedException != null) {
				nestedMessage = nestedException.getMessage();
				if(nestedMessage == null) {
					nestedMessage = nestedException.toString();
				}
			} else {
				nestedMessage = "";
			}
		}

		((MultiStatus) this.getStatus()).add(
			new Status(IStatus.ERROR, "com.ibm.smf.tools.project", Status.OK, //$NON-NLS-1$
					 	nestedMessage, nestedException));
			
	}
	/**
	 * Creates a new SMFException that qualifies the specified status.
	 * 
	 * <p>This class should only be constructed from within the
	 * infrastructure of this plug-in. From clients this class
	 * should only be thrown to report problems in an SMF project.
	 * </p>
	 * 
	 * @param status the status information
	 */
	public SMFException(IStatus status) {
		super(status);
	}
}
