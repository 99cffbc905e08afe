/*
 * Models a list item node that holds at most one element-def child, read as the first child of
 * that name, and a repeating group of element children, layered on the XmlBeans store through
 * methods inherited from ItemBaseImpl. Each accessor locks the monitor, checks the object is
 * attached, then reads or writes children by qualified name.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.List;
import com.dalrevel.xmlconfig.ListElement;
import com.dalrevel.xmlconfig.ListElementDef;

import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;

public class ListImpl extends ItemBaseImpl implements List
{
    /**
     * Keys for the single definition child and the repeated element children, in the same
     * namespace as the list element types.
     */
    private static final QName ELEMENTDEF$0 = new QName("http://dalrevel.com/xmlconfig", "element-def");
    private static final QName ELEMENT$2 = new QName("http://dalrevel.com/xmlconfig", "element");

    public ListImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Reads only the first element-def child, returning null when none exists instead of throwing
     * as the positional getters do.
     */
    public ListElementDef getElementDef()
    {
        synchronized (monitor())
        {
            check_orphaned();
            ListElementDef target = null;
            target = (ListElementDef) get_store().find_element_user(ELEMENTDEF$0, 0);

            if (target == null)
            {
                return null;
            }

            return target;
        }
    }

    /**
     * Creates the element-def child on first use, then overwrites its content, so repeated calls
     * keep a single child rather than adding more.
     */
    public void setElementDef(ListElementDef elementDef)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ListElementDef target = null;
            target = (ListElementDef) get_store().find_element_user(ELEMENTDEF$0, 0);

            if (target == null)
            {
                target = (ListElementDef) get_store().add_element_user(ELEMENTDEF$0);
            }

            target.set(elementDef);
        }
    }

    /**
     * Appends a new element-def child without checking for an existing one; when one is already
     * present, getElementDef keeps returning the first.
     */
    public ListElementDef addNewElementDef()
    {
        synchronized (monitor())
        {
            check_orphaned();
            ListElementDef target = null;
            target = (ListElementDef) get_store().add_element_user(ELEMENTDEF$0);
            return target;
        }
    }

    /**
     * Written with the full java.util.List name because List in this file refers to the imported
     * config interface; an empty group yields a zero-length array.
     */
    public ListElement[] getElementArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            java.util.List targetList = new ArrayList();
            get_store().find_all_element_users(ELEMENT$2, targetList);
            ListElement[] result = new ListElement[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Throws IndexOutOfBoundsException when no element child exists at position i.
     */
    public ListElement getElementArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ListElement target = null;
            target = (ListElement) get_store().find_element_user(ELEMENT$2, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            return target;
        }
    }

    public int sizeOfElementArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(ELEMENT$2);
        }
    }

    public void setElementArray(ListElement[] elementArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(elementArray, ELEMENT$2);
        }
    }

    /**
     * Overwrites an existing element child in place; position i must already be filled.
     */
    public void setElementArray(int i, ListElement element)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ListElement target = null;
            target = (ListElement) get_store().find_element_user(ELEMENT$2, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            target.set(element);
        }
    }

    /**
     * Inserts a fresh element child at position i, shifting later element children up one place.
     */
    public ListElement insertNewElement(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ListElement target = null;
            target = (ListElement) get_store().insert_element_user(ELEMENT$2, i);
            return target;
        }
    }

    public ListElement addNewElement()
    {
        synchronized (monitor())
        {
            check_orphaned();
            ListElement target = null;
            target = (ListElement) get_store().add_element_user(ELEMENT$2);
            return target;
        }
    }

    /**
     * Element children after position i each move down one place.
     */
    public void removeElement(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(ELEMENT$2, i);
        }
    }
}
