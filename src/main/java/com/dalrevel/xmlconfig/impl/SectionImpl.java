/*
 * Backs a config section: an ordered run of group children plus an optional unqualified hidden
 * attribute, all kept in the XMLBeans store. Each accessor locks monitor(), runs check_orphaned
 * and then works on the store by QName, by index for groups and by name for the attribute.
 * getGroupList exposes the indexed group methods as a live java.util.List, while getGroupArray and
 * setGroupArray copy out or replace the whole run. No state is held outside the store.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.Group;
import com.dalrevel.xmlconfig.Section;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;

/**
 * A config section.
 */
public class SectionImpl extends ItemBaseImpl implements Section {

    public SectionImpl(SchemaType sType) {
        super(sType);
    }

    private static final QName GROUP = new QName("http://dalrevel.com/xmlconfig", "group");
    /**
     * The empty namespace makes hidden an unqualified attribute, so it must appear without a
     * prefix in the document to be found.
     */
    private static final QName HIDDEN = new QName("", "hidden");

    /**
     * Gets a List of "group" elements
     */
    public List<Group> getGroupList() {
        synchronized (monitor()) {
            check_orphaned();
            // Each view call goes back to the store, so size and contents follow edits made
            // through either the list or the array methods. Through AbstractList, add(g) on a list
            // of two groups becomes add(2, g), which inserts a new third group and copies g's
            // content into it.
            class GroupList extends AbstractList<Group> {
                public Group get(int i) {
                    return SectionImpl.this.getGroupArray(i);
                }

                public Group set(int i, Group o) {
                    Group old = SectionImpl.this.getGroupArray(i);
                    SectionImpl.this.setGroupArray(i, o);
                    return old;
                }

                public void add(int i, Group o) {
                    // A fresh empty group is inserted first and then filled from o, so the list
                    // never holds o itself.
                    SectionImpl.this.insertNewGroup(i).set(o);
                }

                public Group remove(int i) {
                    Group old = SectionImpl.this.getGroupArray(i);
                    SectionImpl.this.removeGroup(i);
                    return old;
                }

                public int size() {
                    return SectionImpl.this.sizeOfGroupArray();
                }
            }
            ;
            return new GroupList();
        }
    }

    /**
     * Gets array of all "group" elements
     */
    public Group[] getGroupArray() {
        synchronized (monitor()) {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(GROUP, targetList);
            // With no group children the result is a zero-length array, not null.
            Group[] result = new Group[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets ith "group" element
     */
    public Group getGroupArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            Group target = null;
            target = (Group) get_store().find_element_user(GROUP, i);
            // An index past the end, for example 3 in a section of three groups, gives null from
            // the store and becomes IndexOutOfBoundsException.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Returns number of "group" element
     */
    public int sizeOfGroupArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(GROUP);
        }
    }

    /**
     * Sets array of all "group" element
     */
    public void setGroupArray(Group[] groupArray) {
        synchronized (monitor()) {
            check_orphaned();
            // arraySetterHelper replaces the run of group children with the array's contents in
            // order.
            arraySetterHelper(groupArray, GROUP);
        }
    }

    /**
     * Sets ith "group" element
     */
    public void setGroupArray(int i, Group group) {
        synchronized (monitor()) {
            check_orphaned();
            Group target = null;
            target = (Group) get_store().find_element_user(GROUP, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            target.set(group);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "group" element
     */
    public Group insertNewGroup(int i) {
        synchronized (monitor()) {
            check_orphaned();
            Group target = null;
            // insert_element_user places the new group at i, and later groups move up by one
            // index.
            target = (Group) get_store().insert_element_user(GROUP, i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "group" element
     */
    public Group addNewGroup() {
        synchronized (monitor()) {
            check_orphaned();
            Group target = null;
            target = (Group) get_store().add_element_user(GROUP);
            return target;
        }
    }

    /**
     * Removes the ith "group" element
     */
    public void removeGroup(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(GROUP, i);
        }
    }

    /**
     * Gets the "hidden" attribute
     */
    public boolean getHidden() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(HIDDEN);
            if (target == null) {
                // An absent attribute reads as false, the same as hidden=false; use isSetHidden to
                // tell the two apart.
                return false;
            }
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "hidden" attribute
     */
    public XmlBoolean xgetHidden() {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(HIDDEN);
            return target;
        }
    }

    /**
     * True if has "hidden" attribute
     */
    public boolean isSetHidden() {
        synchronized (monitor()) {
            check_orphaned();
            // An attribute occurs at most once per element, so presence is checked with a lookup
            // rather than with a count as for elements.
            return get_store().find_attribute_user(HIDDEN) != null;
        }
    }

    /**
     * Sets the "hidden" attribute
     */
    public void setHidden(boolean hidden) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(HIDDEN);
            // A missing attribute is added before the boolean is written; an existing one is
            // overwritten.
            if (target == null) {
                target = (SimpleValue) get_store().add_attribute_user(HIDDEN);
            }
            target.setBooleanValue(hidden);
        }
    }

    /**
     * Sets (as xml) the "hidden" attribute
     */
    public void xsetHidden(XmlBoolean hidden) {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(HIDDEN);
            if (target == null) {
                target = (XmlBoolean) get_store().add_attribute_user(HIDDEN);
            }
            target.set(hidden);
        }
    }

    /**
     * Unsets the "hidden" attribute
     */
    public void unsetHidden() {
        synchronized (monitor()) {
            check_orphaned();
            // After removal, getHidden falls back to false and xgetHidden returns null.
            get_store().remove_attribute(HIDDEN);
        }
    }
}
