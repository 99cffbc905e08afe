package com.calvilin.radserver3;

/**
 *  RADIUSServerException
 *
 * The RADIUSServerException contains a RADIUS server protocol
 * exception.
 *
 */

public class RADIUSServerException extends Exception {

    public RADIUSServerException( String msg ) {
        super( msg );
    }

    /**
     * Keeps only e's message, not e itself; a null e throws NullPointerException.
     */
    public RADIUSServerException( Exception e ) {
        super( e.getMessage() );
    }
}
