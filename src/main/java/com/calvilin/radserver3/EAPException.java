package com.calvilin.radserver3;

/**
 * Signals a failure while processing EAP; the message gives the reason.
 */

public class EAPException extends Exception {
    
    /**
     * Create an EAPException with <code>reason</code>
     */
    public EAPException(String reason) {
	super(reason);
    }

    /**
     * Only the message is kept; the wrapped exception's stack trace is dropped.
     */
    public EAPException(Exception e) {
	super(e.getMessage());
    }
}
