/*
 * Backs a long-valued config item whose value, default, min and max are each stored as a single
 * child element, with an optional depends child for its dependency. Every accessor locks
 * monitor(), runs check_orphaned, then finds, adds or removes the child at index 0 by QName in the
 * XMLBeans store. Each simple field has a plain form that converts to and from long and an
 * x-prefixed form that reads or writes the typed XmlLong. Both forms touch the same child, so
 * either sees what the other set, and setters create the child on first use.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.Depends;
import com.dalrevel.xmlconfig.LongItem;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlLong;

/**
 * A long config item with value, default, optional bounds and dependency.
 */
public class LongItemImpl extends ItemBaseImpl implements LongItem {

    public LongItemImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * All five names are qualified with the config namespace and must match the element names in
     * stored documents exactly.
     */
    private static final QName VALUE = new QName("http://dalrevel.com/xmlconfig", "value");
    private static final QName DEFAULT = new QName("http://dalrevel.com/xmlconfig", "default");
    private static final QName MIN = new QName("http://dalrevel.com/xmlconfig", "min");
    private static final QName MAX = new QName("http://dalrevel.com/xmlconfig", "max");
    private static final QName DEPENDS = new QName("http://dalrevel.com/xmlconfig", "depends");

    /**
     * Gets the "value" element
     */
    public long getValue() {
        // Holding the monitor() lock across the whole store access keeps a find followed by an add
        // from interleaving with another thread on the same monitor.
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(VALUE, 0);
            if (target == null) {
                // An absent value reads as 0L, the same as a stored zero, so callers that need to
                // tell the two apart call isSetValue first.
                return 0L;
            }
            return target.getLongValue();
        }
    }

    /**
     * Gets (as xml) the "value" element
     */
    public XmlLong xgetValue() {
        synchronized (monitor()) {
            check_orphaned();
            XmlLong target = null;
            // Returns the stored XmlLong itself, or null when no value child exists; no fallback
            // value is substituted here.
            target = (XmlLong) get_store().find_element_user(VALUE, 0);
            return target;
        }
    }

    /**
     * True if has "value" element
     */
    public boolean isSetValue() {
        synchronized (monitor()) {
            check_orphaned();
            // Presence is judged by the count of value children, not by their content.
            return get_store().count_elements(VALUE) != 0;
        }
    }

    /**
     * Sets the "value" element
     */
    public void setValue(long value) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(VALUE, 0);
            // With no value child, setValue(5) finds null, appends one and stores 5; a later
            // setValue(7) finds that child at index 0 and overwrites it, so these setters never
            // add a second value.
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(VALUE);
            }
            target.setLongValue(value);
        }
    }

    /**
     * Sets (as xml) the "value" element
     */
    public void xsetValue(XmlLong value) {
        synchronized (monitor()) {
            check_orphaned();
            XmlLong target = null;
            target = (XmlLong) get_store().find_element_user(VALUE, 0);
            if (target == null) {
                target = (XmlLong) get_store().add_element_user(VALUE);
            }
            // set copies the argument's value into the store's child instead of inserting the
            // argument object.
            target.set(value);
        }
    }

    /**
     * Unsets the "value" element
     */
    public void unsetValue() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes only the first value child.
            get_store().remove_element(VALUE, 0);
        }
    }

    /**
     * Gets the "default" element
     */
    public long getDefault() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(DEFAULT, 0);
            // An absent default also reads as 0L; xgetDefault returning null is how to see that it
            // is missing.
            if (target == null) {
                return 0L;
            }
            return target.getLongValue();
        }
    }

    /**
     * Gets (as xml) the "default" element
     */
    public XmlLong xgetDefault() {
        synchronized (monitor()) {
            check_orphaned();
            XmlLong target = null;
            target = (XmlLong) get_store().find_element_user(DEFAULT, 0);
            return target;
        }
    }

    /**
     * Sets the "default" element
     */
    public void setDefault(long value) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(DEFAULT, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(DEFAULT);
            }
            target.setLongValue(value);
        }
    }

    /**
     * Sets (as xml) the "default" element
     */
    public void xsetDefault(XmlLong value) {
        synchronized (monitor()) {
            check_orphaned();
            XmlLong target = null;
            target = (XmlLong) get_store().find_element_user(DEFAULT, 0);
            if (target == null) {
                target = (XmlLong) get_store().add_element_user(DEFAULT);
            }
            target.set(value);
        }
    }

    /**
     * Gets the "min" element
     */
    public long getMin() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(MIN, 0);
            // Missing bounds read as 0L, so a range check built on getMin or getMax alone would
            // treat an absent bound as zero; isSetMin and isSetMax tell the cases apart.
            if (target == null) {
                return 0L;
            }
            return target.getLongValue();
        }
    }

    /**
     * Gets (as xml) the "min" element
     */
    public XmlLong xgetMin() {
        synchronized (monitor()) {
            check_orphaned();
            XmlLong target = null;
            target = (XmlLong) get_store().find_element_user(MIN, 0);
            return target;
        }
    }

    /**
     * True if has "min" element
     */
    public boolean isSetMin() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(MIN) != 0;
        }
    }

    /**
     * Sets the "min" element
     */
    public void setMin(long min) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(MIN, 0);
            // The new min is not compared with max or value; bounds are stored exactly as given.
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(MIN);
            }
            target.setLongValue(min);
        }
    }

    /**
     * Sets (as xml) the "min" element
     */
    public void xsetMin(XmlLong min) {
        synchronized (monitor()) {
            check_orphaned();
            XmlLong target = null;
            target = (XmlLong) get_store().find_element_user(MIN, 0);
            if (target == null) {
                target = (XmlLong) get_store().add_element_user(MIN);
            }
            target.set(min);
        }
    }

    /**
     * Unsets the "min" element
     */
    public void unsetMin() {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(MIN, 0);
        }
    }

    /**
     * Gets the "max" element
     */
    public long getMax() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(MAX, 0);
            if (target == null) {
                return 0L;
            }
            return target.getLongValue();
        }
    }

    /**
     * Gets (as xml) the "max" element
     */
    public XmlLong xgetMax() {
        synchronized (monitor()) {
            check_orphaned();
            XmlLong target = null;
            target = (XmlLong) get_store().find_element_user(MAX, 0);
            return target;
        }
    }

    /**
     * True if has "max" element
     */
    public boolean isSetMax() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(MAX) != 0;
        }
    }

    /**
     * Sets the "max" element
     */
    public void setMax(long max) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(MAX, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(MAX);
            }
            target.setLongValue(max);
        }
    }

    /**
     * Sets (as xml) the "max" element
     */
    public void xsetMax(XmlLong max) {
        synchronized (monitor()) {
            check_orphaned();
            XmlLong target = null;
            target = (XmlLong) get_store().find_element_user(MAX, 0);
            if (target == null) {
                target = (XmlLong) get_store().add_element_user(MAX);
            }
            target.set(max);
        }
    }

    /**
     * Unsets the "max" element
     */
    public void unsetMax() {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(MAX, 0);
        }
    }

    /**
     * Gets the "depends" element
     */
    public Depends getDepends() {
        synchronized (monitor()) {
            check_orphaned();
            Depends target = null;
            // Returns the first depends child or null when absent; the returned object is bound to
            // the store, so edits through it change the document.
            target = (Depends) get_store().find_element_user(DEPENDS, 0);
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
            // The argument's content is copied into the existing or newly added depends child.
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
            // Appends without checking for an existing depends, so after a second call getDepends
            // still returns the first one and unsetDepends removes only that first.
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
