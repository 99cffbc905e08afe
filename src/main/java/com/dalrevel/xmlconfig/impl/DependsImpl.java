/*
 * Exposes a configuration dependency as two child elements in the xmlconfig namespace: name, typed
 * as a token, and value, typed as a string. Both are kept in the XmlBeans store inherited from
 * XmlComplexContentImpl. Every accessor takes the monitor() lock and calls check_orphaned() before
 * touching get_store(), so reads and writes on one document are serialized. The plain getters and
 * setters work with Java strings, while the x-prefixed pair work with the typed XmlBeans values.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.Depends;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.XmlToken;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * Java type: com.dalrevel.xmlconfig.Depends
 */
public class DependsImpl extends XmlComplexContentImpl implements Depends {

    /**
     * Lookups use index 0, so if a document holds several elements with one of these names, only
     * the first is read or written.
     */
    private static final QName NAME$0 = new QName("http://dalrevel.com/xmlconfig", "name");
    private static final QName VALUE$2 = new QName("http://dalrevel.com/xmlconfig", "value");

    /**
     * The schema type goes straight to the superclass, which binds this object to its store.
     */
    public DependsImpl(SchemaType sType) {
        super(sType);
    }

    public String getName() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // A missing name element yields null rather than an empty string, so callers can tell
            // an absent name from a blank one.
            target = (SimpleValue) get_store().find_element_user(NAME$0, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    public XmlToken xgetName() {
        XmlToken target;
        synchronized (monitor()) {
            check_orphaned();
            target = null;
            // This returns null when no name element exists; the lookup runs under the lock, but
            // the object is handed back after the lock is released.
            target = (XmlToken) get_store().find_element_user(NAME$0, 0);
        }
        return target;
    }

    public void setName(String value) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(NAME$0, 0);
            // The element is created on first use, so after setName a later getName no longer
            // returns null.
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(NAME$0);
            }
            target.setStringValue(value);
        }
    }

    public void xsetName(XmlToken name) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken) get_store().find_element_user(NAME$0, 0);
            if (target == null) {
                target = (XmlToken) get_store().add_element_user(NAME$0);
            }
            // set copies the content of the given token into the element instead of inserting the
            // passed object itself.
            target.set(name);
        }
    }

    public String getValue() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // This is the same first-element lookup as getName, keyed on the value element.
            target = (SimpleValue) get_store().find_element_user(VALUE$2, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    public XmlString xgetValue() {
        XmlString target;
        synchronized (monitor()) {
            check_orphaned();
            target = null;
            target = (XmlString) get_store().find_element_user(VALUE$2, 0);
        }
        return target;
    }

    public void setValue(String value) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(VALUE$2, 0);
            // A missing value element is added first, so the string always has a node to land in.
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(VALUE$2);
            }
            target.setStringValue(value);
        }
    }

    public void xsetValue(XmlString value) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(VALUE$2, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(VALUE$2);
            }
            target.set(value);
        }
    }
}
