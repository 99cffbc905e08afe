package com.calvilin.radserver3;

/**
 * AccessDropException
 *
 * Thrown by an implementation when the packet is to be dropped: no response is sent.
 */
public class AccessDropException extends Exception {

    /**
     * No packet carries this message back to the client.
     */
    public AccessDropException(String msg) {
        super(msg);
    }
}
