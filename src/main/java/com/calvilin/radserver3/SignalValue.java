/*
 * Holds a boolean and a message that one thread sets and another reads, such as a start result.
 */
package com.calvilin.radserver3;

/**
 * SignalValue
 *
 * Used to emulate pass by reference.
 *
 */
public class SignalValue {
    public boolean bvalue;
    private String message;

    public SignalValue( boolean bvalue_arg ) {
        bvalue = bvalue_arg;
    }

    /**
     * Defaults to true, so it reads as success unless set false.
     */
    public SignalValue() {
        bvalue = true;
    }

    public void setValue( boolean bvalue_arg ) {
        bvalue = bvalue_arg;
    }

    public boolean getValue() {
        return bvalue;
    }
    
    public void setMessage( String message ) {
    	this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
