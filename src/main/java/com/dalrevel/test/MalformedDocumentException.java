/*
 * Checked exception signalling that parsed markup does not form a document.
 */
package com.dalrevel.test;

public class MalformedDocumentException extends Exception {
    public MalformedDocumentException() {;}
    public MalformedDocumentException(String s) {
        super(s);
    }
}
