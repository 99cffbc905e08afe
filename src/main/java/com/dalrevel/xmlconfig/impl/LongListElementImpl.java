/*
 * Backs one entry of a long list: a single optional value child, read and written as a long or as
 * a typed XmlLong. Each accessor locks monitor(), runs check_orphaned and then works on the value
 * child at index 0 in the XMLBeans store, adding it on the first set.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.LongListElement;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlLong;

/**
 * A long list element.
 */
public class LongListElementImpl extends ItemBaseImpl implements LongListElement {

    public LongListElementImpl(SchemaType sType) {
        super(sType);
    }

    private static final QName VALUE = new QName("http://dalrevel.com/xmlconfig", "value");

    /**
     * Gets the "value" element
     */
    public long getValue() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(VALUE, 0);
            if (target == null) {
                // A missing value reads as 0L, which looks the same as a stored zero unless
                // isSetValue is checked.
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
            target = (XmlLong) get_store().find_element_user(VALUE, 0);
            // Null here means the value child is absent.
            return target;
        }
    }

    /**
     * True if has "value" element
     */
    public boolean isSetValue() {
        synchronized (monitor()) {
            check_orphaned();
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
            // The child is created only when the lookup returns null, so these setters keep at
            // most one value child and later calls overwrite it.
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
            target.set(value);
        }
    }

    /**
     * Unsets the "value" element
     */
    public void unsetValue() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes the first value child; isSetValue then reports false if it was the only one.
            get_store().remove_element(VALUE, 0);
        }
    }
}
