/*
 * Backs a string-valued config item with an optional value child and an optional depends child in
 * the XMLBeans store. Each accessor locks monitor(), runs check_orphaned and reads, adds or
 * removes the child at index 0 by QName. The plain methods convert to and from String, while the
 * x-prefixed ones work on the typed XmlString. Setters add the child when it is absent and
 * overwrite it otherwise.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.Depends;
import com.dalrevel.xmlconfig.SecretItem;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;

/**
 * A secret config item.
 */
public class SecretItemImpl extends ItemBaseImpl implements SecretItem {

    public SecretItemImpl(SchemaType sType) {
        super(sType);
    }

    private static final QName VALUE = new QName("http://dalrevel.com/xmlconfig", "value");
    private static final QName DEPENDS = new QName("http://dalrevel.com/xmlconfig", "depends");

    /**
     * Gets the "value" element
     */
    public String getValue() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(VALUE, 0);
            // Returns null when no value child exists, unlike the long items, which fall back to
            // 0L.
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "value" element
     */
    public XmlString xgetValue() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(VALUE, 0);
            return target;
        }
    }

    /**
     * True if has "value" element
     */
    public boolean isSetValue() {
        synchronized (monitor()) {
            check_orphaned();
            // Presence depends only on the child existing, not on its text.
            return get_store().count_elements(VALUE) != 0;
        }
    }

    /**
     * Sets the "value" element
     */
    public void setValue(String value) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(VALUE, 0);
            // The lookup and the add happen under one lock, so two setters on the same monitor
            // cannot both add a value child.
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(VALUE);
            }
            target.setStringValue(value);
        }
    }

    /**
     * Sets (as xml) the "value" element
     */
    public void xsetValue(XmlString value) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(VALUE, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(VALUE);
            }
            // Copies the XmlString's value into the stored child; the argument object itself is
            // not attached.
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

    /**
     * Gets the "depends" element
     */
    public Depends getDepends() {
        synchronized (monitor()) {
            check_orphaned();
            Depends target = null;
            target = (Depends) get_store().find_element_user(DEPENDS, 0);
            // Null means no depends child; a non-null result is the store-bound object, so edits
            // through it change the document.
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "depends" element
     */
    public boolean isSetDepends() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(DEPENDS) != 0;
        }
    }

    /**
     * Sets the "depends" element
     */
    public void setDepends(Depends depends) {
        synchronized (monitor()) {
            check_orphaned();
            Depends target = null;
            target = (Depends) get_store().find_element_user(DEPENDS, 0);
            if (target == null) {
                target = (Depends) get_store().add_element_user(DEPENDS);
            }
            target.set(depends);
        }
    }

    /**
     * Appends and returns a new empty "depends" element
     */
    public Depends addNewDepends() {
        synchronized (monitor()) {
            check_orphaned();
            Depends target = null;
            // Always appends; if a depends already exists, getDepends and setDepends keep working
            // on the first one.
            target = (Depends) get_store().add_element_user(DEPENDS);
            return target;
        }
    }

    /**
     * Unsets the "depends" element
     */
    public void unsetDepends() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes only the child at index 0.
            get_store().remove_element(DEPENDS, 0);
        }
    }
}
