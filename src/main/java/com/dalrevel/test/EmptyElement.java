/*
 * Element variant built with only a name and optional attributes.
 */
package com.dalrevel.test;

public class EmptyElement extends Element {
    public EmptyElement(String name) {
        this(name, null);        
    }
    
    public EmptyElement(String name, String[] attributes) {
        super(name, EMPTY, attributes);
    }
}
