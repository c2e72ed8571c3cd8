/*
 * Exception type for project-manager failures. Each constructor passes its arguments unchanged to
 * the matching SMFException constructor, which handles the message, optional detail, chained cause
 * or IStatus.
 */
package com.ibm.smf.tools.project.projectmanager;

import com.ibm.smf.tools.project.core.SMFException;

import org.eclipse.core.runtime.IStatus;

/**
 * SMF Project specific exception class.
 * 
 */
public class SMFProjectException extends SMFException {
    public SMFProjectException(String message) {
        super(message);
    }
    
    public SMFProjectException(String message, Throwable toChain) {
        super(message, toChain);
    }
    
    public SMFProjectException(String message, String detail, Throwable toChain) {
        super(message, detail, toChain);
    }

    public SMFProjectException(IStatus status) {
        super(status);
    }
}
