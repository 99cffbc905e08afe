/*
 * Holds a configuration item's name as an unqualified attribute, which EncryptedItemImpl inherits.
 * Reads return null when the attribute is absent, writes add it on first use, and the x-prefixed
 * pair handle the typed token form. All four take the monitor() lock and call check_orphaned()
 * first.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.ItemBase;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlToken;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * Java type: com.dalrevel.xmlconfig.ItemBase
 */
public class ItemBaseImpl extends XmlComplexContentImpl implements ItemBase {

    /**
     * The empty namespace URI makes name an unprefixed attribute, unlike the namespaced name
     * element used by DependsImpl.
     */
    private static final QName NAME$0 = new QName("", "name");

    public ItemBaseImpl(SchemaType sType) {
        super(sType);
    }

    public String getName() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // Attribute lookup takes no index because an element carries at most one attribute
            // with a given name.
            target = (SimpleValue) get_store().find_attribute_user(NAME$0);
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
            target = (XmlToken) get_store().find_attribute_user(NAME$0);
        }
        return target;
    }

    public void setName(String value) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(NAME$0);
            if (target == null) {
                // The attribute is added only when the lookup found none, so repeated calls
                // overwrite a single attribute.
                target = (SimpleValue) get_store().add_attribute_user(NAME$0);
            }
            target.setStringValue(value);
        }
    }

    public void xsetName(XmlToken name) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken) get_store().find_attribute_user(NAME$0);
            if (target == null) {
                target = (XmlToken) get_store().add_attribute_user(NAME$0);
            }
            // The given token's content is copied into the attribute.
            target.set(name);
        }
    }
}
