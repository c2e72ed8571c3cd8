/*
 * Exception type for server and runtime failures. Every constructor forwards its arguments
 * unchanged to SMFException, which holds the message, an optional detail string, a chained cause
 * or an IStatus.
 */
package com.ibm.smf.tools.project.server;

import com.ibm.smf.tools.project.core.SMFException;

import org.eclipse.core.runtime.IStatus;

/**
 * SMF Server specific exception class.
 * 
 */
public class SMFServerException extends SMFException {
    public SMFServerException(String message) {
        super(message);
    }
    
    public SMFServerException(String message, Throwable toChain) {
        super(message, toChain);
    }
    
    public SMFServerException(String message, String detail, Throwable toChain) {
        super(message, detail, toChain);
    }

    public SMFServerException(IStatus status) {
        super(status);
    }
}
