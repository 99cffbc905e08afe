/*
 * Backs a list config item with an XMLBeans store that holds one element-def child and a run of
 * element children. Every accessor locks monitor(), runs check_orphaned, then reads or edits
 * children through get_store() keyed by one of the two QNames. All state lives in the store and
 * nothing is cached. getElementList wraps the indexed element methods in a live java.util.List
 * view, and the array methods copy out or replace the whole run.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.List;
import com.dalrevel.xmlconfig.ListElement;
import com.dalrevel.xmlconfig.ListElementDef;

import java.util.AbstractList;
import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;

/**
 * A list config item holding an "element-def" and any number of "element" elements.
 */
public class ListImpl extends ItemBaseImpl implements List {

    public ListImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Both QNames are in the config namespace, and every store call matches children by these
     * exact names, so changing either string stops the class from finding elements already in
     * stored documents.
     */
    private static final QName ELEMENTDEF$0 =
            new QName("http://dalrevel.com/xmlconfig", "element-def");
    private static final QName ELEMENT$2 =
            new QName("http://dalrevel.com/xmlconfig", "element");


    /**
     * Gets the "element-def" element
     */
    public ListElementDef getElementDef() {
        // Returns the child at index 0 or null when none exists; if addNewElementDef has added
        // more than one, only the first is seen here.
        synchronized (monitor()) {
            check_orphaned();
            ListElementDef target = null;
            target = (ListElementDef) get_store().find_element_user(ELEMENTDEF$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "element-def" element
     */
    public void setElementDef(ListElementDef elementDef) {
        synchronized (monitor()) {
            check_orphaned();
            ListElementDef target = null;
            target = (ListElementDef) get_store().find_element_user(ELEMENTDEF$0, 0);
            // The find and the add run under one lock, so a missing element-def is created once;
            // the argument's content is then copied into the store element rather than the
            // argument being attached.
            if (target == null) {
                target = (ListElementDef) get_store().add_element_user(ELEMENTDEF$0);
            }
            target.set(elementDef);
        }
    }

    /**
     * Appends and returns a new empty "element-def" element
     */
    public ListElementDef addNewElementDef() {
        synchronized (monitor()) {
            check_orphaned();
            ListElementDef target = null;
            // Unlike setElementDef, this appends even when an element-def already exists.
            target = (ListElementDef) get_store().add_element_user(ELEMENTDEF$0);
            return target;
        }
    }

    /**
     * Gets a List of "element" elements
     */
    @Override
    public java.util.List<ListElement> getElementList() {
        synchronized (monitor()) {
            check_orphaned();
            // The view holds no data of its own: each call goes back to the indexed methods, so
            // size and contents follow the store as it changes. AbstractList turns add(o) into
            // add(size(), o), so with three elements it inserts at index 3, a new fourth element,
            // and it builds iteration from get and size.
            class ElementList extends AbstractList<ListElement> {
                public ListElement get(int i) {
                    return ListImpl.this.getElementArray(i);
                }

                public ListElement set(int i, ListElement o) {
                    ListElement old = ListImpl.this.getElementArray(i);
                    ListImpl.this.setElementArray(i, o);
                    return old;
                }

                public void add(int i, ListElement o) {
                    // Inserts an empty element at i and copies o's content into it, so the list
                    // holds a copy rather than o itself.
                    ListImpl.this.insertNewElement(i).set(o);
                }

                public ListElement remove(int i) {
                    ListElement old = ListImpl.this.getElementArray(i);
                    ListImpl.this.removeElement(i);
                    return old;
                }

                public int size() {
                    return ListImpl.this.sizeOfElementArray();
                }
            }

            return new ElementList();
        }
    }

    /**
     * Gets array of all "element" elements
     */
    public ListElement[] getElementArray() {
        synchronized (monitor()) {
            check_orphaned();
            java.util.List targetList = new ArrayList();
            get_store().find_all_element_users(ELEMENT$2, targetList);
            // Sizing the array from the collected list gives a zero-length array when there are no
            // element children.
            ListElement[] result = new ListElement[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets ith "element" element
     */
    public ListElement getElementArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            ListElement target = null;
            target = (ListElement) get_store().find_element_user(ELEMENT$2, i);
            // The store gives null for an index past the end, for example i = 2 with two elements,
            // and that becomes IndexOutOfBoundsException as the java.util.List contract expects.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Returns number of "element" element
     */
    public int sizeOfElementArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(ELEMENT$2);
        }
    }

    /**
     * Sets array of all "element" element
     */
    public void setElementArray(ListElement[] elementArray) {
        synchronized (monitor()) {
            check_orphaned();
            // arraySetterHelper replaces the whole run of element children with the array's
            // contents.
            arraySetterHelper(elementArray, ELEMENT$2);
        }
    }

    /**
     * Sets ith "element" element
     */
    public void setElementArray(int i, ListElement element) {
        synchronized (monitor()) {
            check_orphaned();
            ListElement target = null;
            target = (ListElement) get_store().find_element_user(ELEMENT$2, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            target.set(element);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "element" element
     */
    public ListElement insertNewElement(int i) {
        synchronized (monitor()) {
            check_orphaned();
            ListElement target = null;
            target = (ListElement) get_store().insert_element_user(ELEMENT$2, i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "element" element
     */
    public ListElement addNewElement() {
        synchronized (monitor()) {
            check_orphaned();
            ListElement target = null;
            target = (ListElement) get_store().add_element_user(ELEMENT$2);
            return target;
        }
    }

    /**
     * Removes the ith "element" element
     */
    public void removeElement(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(ELEMENT$2, i);
        }
    }
}
