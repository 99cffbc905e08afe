/*
 * Backs a boolean list element that holds a single value child in the config namespace, with no
 * default or depends. Every accessor locks the object's monitor, checks that it is still attached,
 * then works on the first value child through the store. getValue maps a missing child to false
 * and xgetValue returns the child or null. The setters find or create it, and unsetValue removes
 * it.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.BooleanListElement;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;

public class BooleanListElementImpl extends ItemBaseImpl implements BooleanListElement {
    private static final QName VALUE = new QName("http://dalrevel.com/xmlconfig", "value");

    public BooleanListElementImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Gets the "value" element
     */
    public boolean getValue() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(VALUE, 0);
            // Missing reads as false; check isSetValue to tell that apart from a stored false.
            if (target == null) return false;
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "value" element
     */
    public XmlBoolean xgetValue() {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_element_user(VALUE, 0);
            return target;
        }
    }

    /**
     * True if has "value" element
     */
    public boolean isSetValue() {
        synchronized (monitor()) {
            check_orphaned();
            // True for one or more value children; reading and writing use only index 0.
            return get_store().count_elements(VALUE) != 0;
        }
    }

    /**
     * Sets the "value" element
     */
    public void setValue(boolean value) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(VALUE, 0);
            // Index 0 is found first, so a second set overwrites the child instead of adding
            // another.
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(VALUE);
            }
            target.setBooleanValue(value);
        }
    }

    /**
     * Sets (as xml) the "value" element
     */
    public void xsetValue(XmlBoolean value) {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_element_user(VALUE, 0);
            // Created on demand as in setValue, then given the XmlBoolean's value.
            if (target == null) {
                target = (XmlBoolean) get_store().add_element_user(VALUE);
            }
            target.set(value);
        }
    }

    /**
     * Unsets the "value" element
     */
    public void unsetValue() {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(VALUE, 0);
        }
    }
}
