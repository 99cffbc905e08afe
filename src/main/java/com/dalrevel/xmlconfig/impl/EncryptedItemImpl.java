/*
 * Extends the item base, which holds the name attribute, with two optional children in the
 * xmlconfig namespace: a string value and a nested Depends element. Each property has read, write,
 * presence-test and removal methods, all run under the monitor() lock after check_orphaned().
 * Writes create the child when it is absent, the isSet methods count matching children, and the
 * unset methods remove only the first one.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.Depends;
import com.dalrevel.xmlconfig.EncryptedItem;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;

/**
 * Java type: com.dalrevel.xmlconfig.EncryptedItem
 */
public class EncryptedItemImpl extends ItemBaseImpl implements EncryptedItem {

    /**
     * These names are resolved against this item's own store, so they never reach the value
     * element nested inside a Depends child.
     */
    private static final QName VALUE$3 = new QName("http://dalrevel.com/xmlconfig", "value");
    private static final QName DEPENDS$5 = new QName("http://dalrevel.com/xmlconfig", "depends");

    public EncryptedItemImpl(SchemaType sType) {
        super(sType);
    }

    public String getValue() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(VALUE$3, 0);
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
            target = (XmlString) get_store().find_element_user(VALUE$3, 0);
        }
        return target;
    }

    public boolean isSetValue() {
        synchronized (monitor()) {
            check_orphaned();
            // Any count above zero counts as set, whatever text the element holds.
            return get_store().count_elements(VALUE$3) != 0;
        }
    }

    public void setValue(String value) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(VALUE$3, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(VALUE$3);
            }
            target.setStringValue(value);
        }
    }

    public void xsetValue(XmlString value) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(VALUE$3, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(VALUE$3);
            }
            target.set(value);
        }
    }

    public void unsetValue() {
        synchronized (monitor()) {
            check_orphaned();
            // Only the first value element is removed; any others stay in place.
            get_store().remove_element(VALUE$3, 0);
        }
    }

    public Depends getDepends() {
        synchronized (monitor()) {
            check_orphaned();
            Depends target = null;
            // Returns the first depends child, or null when there is none, so callers should check
            // isSetDepends() or test for null before reading its name and value.
            target = (Depends) get_store().find_element_user(DEPENDS$5, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    public boolean isSetDepends() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(DEPENDS$5) != 0;
        }
    }

    public void setDepends(Depends depends) {
        synchronized (monitor()) {
            check_orphaned();
            Depends target = null;
            target = (Depends) get_store().find_element_user(DEPENDS$5, 0);
            if (target == null) {
                // When no depends child exists, one is appended first; set then copies the
                // argument's content into it, replacing what was there.
                target = (Depends) get_store().add_element_user(DEPENDS$5);
            }
            target.set(depends);
        }
    }

    public Depends addNewDepends() {
        Depends target;
        synchronized (monitor()) {
            check_orphaned();
            target = null;
            // Unlike setDepends, this appends without checking for an existing child. Calling it
            // while a depends child exists leaves two, and the other accessors see only the first.
            target = (Depends) get_store().add_element_user(DEPENDS$5);
            return target;
        }
    }

    public void unsetDepends() {
        synchronized (monitor()) {
            check_orphaned();
            // Only the first depends child is removed.
            get_store().remove_element(DEPENDS$5, 0);
        }
    }
}
