/*
 * Backs a boolean item with three child elements in the config namespace: value, default and
 * depends. Each accessor takes the object's monitor, checks that the object is still attached,
 * then reads or edits the element through the store. The typed getters turn a missing value or
 * default into false, and the x-getters return the stored XmlBoolean or null. The setters reuse
 * the first matching element or create it. Calls can come in any order, since every method looks
 * the element up in the store again.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.BooleanItem;
import com.dalrevel.xmlconfig.Depends;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;

public class BooleanItemImpl extends ItemBaseImpl implements BooleanItem {
    /**
     * Qualified names in one namespace; the store matches children by these exact QNames, so a
     * child with another namespace or local name is not reached by any accessor here.
     */
    private static final QName VALUE = new QName("http://dalrevel.com/xmlconfig", "value");
    private static final QName DEFAULT = new QName("http://dalrevel.com/xmlconfig", "default");
    private static final QName DEPENDS = new QName("http://dalrevel.com/xmlconfig", "depends");

    public BooleanItemImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Gets the "value" element
     */
    public boolean getValue() {
        // Holding the monitor across the lookup and the conversion keeps other locked calls on
        // this object from changing the store between the two steps.
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(VALUE, 0);
            // An absent element reads as false, the same as an explicit false; isSetValue tells
            // the two apart. For example, an item with no value child returns false here and false
            // from isSetValue.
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
            // Null when there is no value element, whereas getValue reports false.
            return target;
        }
    }

    /**
     * True if has "value" element
     */
    public boolean isSetValue() {
        synchronized (monitor()) {
            check_orphaned();
            // Counts every value child, so this is true for one or more; the other accessors use
            // only the first.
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
            // Index 0 is looked up first so that repeated calls overwrite the one element instead
            // of appending: setValue(true) followed by setValue(false) leaves a single value child
            // holding false.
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
            // Same find-or-create step as setValue, so an absent element is added before the given
            // XmlBoolean's value is set into it.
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
            // Removes only the first value child, at index 0.
            get_store().remove_element(VALUE, 0);
        }
    }

    /**
     * Gets the "default" element
     */
    public boolean getDefault() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(DEFAULT, 0);
            // Absence also reads as false here; this class has no isSet method for default, so
            // xgetDefault returning null is how to tell an unset default from a false one.
            if (target == null) return false;
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "default" element
     */
    public XmlBoolean xgetDefault() {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_element_user(DEFAULT, 0);
            return target;
        }
    }

    /**
     * Sets the "default" element
     */
    public void setDefault(boolean value) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(DEFAULT, 0);
            // Created on first use; later calls change that same element.
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(DEFAULT);
            }
            target.setBooleanValue(value);
        }
    }

    /**
     * Sets (as xml) the "default" element
     */
    public void xsetDefault(XmlBoolean value) {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_element_user(DEFAULT, 0);
            if (target == null) {
                target = (XmlBoolean) get_store().add_element_user(DEFAULT);
            }
            target.set(value);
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
            // With no depends child the caller gets null and must check before use.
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
            // Appends even when a depends element already exists; getDepends, setDepends and
            // unsetDepends only ever touch the first, so a second call leaves a child those
            // accessors don't reach.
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
            get_store().remove_element(DEPENDS, 0);
        }
    }
}
