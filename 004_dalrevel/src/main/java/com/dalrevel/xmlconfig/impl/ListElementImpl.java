/*
 * Exposes four repeating groups of children of one XML config node, boolean, long, string and
 * secret in one namespace, as typed arrays with positional read, overwrite, insert, append and
 * remove, all stored in the XmlBeans store. Every method locks the object's monitor, checks the
 * object is still attached, then calls the store with the group's qualified name, so a group's
 * index always counts only children of that name. Unlike the definition-side counterpart, the
 * secret group here is typed as StringListElement, the same type as the string group, while still
 * being stored under its own element name.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.BooleanListElement;
import com.dalrevel.xmlconfig.ListElement;
import com.dalrevel.xmlconfig.LongListElement;
import com.dalrevel.xmlconfig.StringListElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class ListElementImpl extends XmlComplexContentImpl implements ListElement
{
    /**
     * Qualified names that select each group; only the local part differs, so it alone decides
     * which children each method reads or writes.
     */
    private static final QName BOOLEAN$0 = new QName("http://dalrevel.com/xmlconfig", "boolean");
    private static final QName LONG$2 = new QName("http://dalrevel.com/xmlconfig", "long");
    private static final QName STRING$4 = new QName("http://dalrevel.com/xmlconfig", "string");
    private static final QName SECRET$6 = new QName("http://dalrevel.com/xmlconfig", "secret");

    /**
     * Gives the schema type to the XmlBeans base class, which holds it for this node.
     */
    public ListElementImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Fills a list with all boolean children in document order, then copies it into an array of
     * exactly that size; an empty group gives a zero-length array.
     */
    public BooleanListElement[] getBooleanArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(BOOLEAN$0, targetList);
            BooleanListElement[] result = new BooleanListElement[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * The index is among boolean children only; the lookup returns null past the end, and that
     * null becomes an IndexOutOfBoundsException.
     */
    public BooleanListElement getBooleanArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElement target = null;
            target = (BooleanListElement) get_store().find_element_user(BOOLEAN$0, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            return target;
        }
    }

    /**
     * Number of boolean children; valid positions run from 0 to this value minus one.
     */
    public int sizeOfBooleanArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(BOOLEAN$0);
        }
    }

    /**
     * Uses the XmlBeans array helper to make the boolean children match the given array, leaving
     * long, string and secret children in place.
     */
    public void setBooleanArray(BooleanListElement[] booleanArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(booleanArray, BOOLEAN$0);
        }
    }

    /**
     * Works only on an existing child: with two booleans, i = 2 throws rather than appending.
     */
    public void setBooleanArray(int i, BooleanListElement boolean$)
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElement target = null;
            target = (BooleanListElement) get_store().find_element_user(BOOLEAN$0, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            // The child keeps its position; only its content is replaced from the argument.
            target.set(boolean$);
        }
    }

    /**
     * New empty boolean child at position i; the booleans that were at i and after each move up
     * one place.
     */
    public BooleanListElement insertNewBoolean(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElement target = null;
            target = (BooleanListElement) get_store().insert_element_user(BOOLEAN$0, i);
            return target;
        }
    }

    /**
     * Appends a boolean child and returns it; with n booleans before the call, the new one is at
     * index n.
     */
    public BooleanListElement addNewBoolean()
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElement target = null;
            target = (BooleanListElement) get_store().add_element_user(BOOLEAN$0);
            return target;
        }
    }

    /**
     * After removal, the booleans after position i each move down one place.
     */
    public void removeBoolean(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(BOOLEAN$0, i);
        }
    }

    /**
     * Same steps as the boolean getter, keyed by LONG$2, returning long children in document
     * order.
     */
    public LongListElement[] getLongArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(LONG$2, targetList);
            LongListElement[] result = new LongListElement[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Fails with IndexOutOfBoundsException when position i holds no long child.
     */
    public LongListElement getLongArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElement target = null;
            target = (LongListElement) get_store().find_element_user(LONG$2, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            return target;
        }
    }

    public int sizeOfLongArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(LONG$2);
        }
    }

    /**
     * Replaces the long group as a whole through the array helper.
     */
    public void setLongArray(LongListElement[] longArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(longArray, LONG$2);
        }
    }

    /**
     * The long child at position i must already exist; its content is overwritten in place.
     */
    public void setLongArray(int i, LongListElement long$)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElement target = null;
            target = (LongListElement) get_store().find_element_user(LONG$2, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            target.set(long$);
        }
    }

    /**
     * Shifts the long children at i and after up one place to make room for the new one.
     */
    public LongListElement insertNewLong(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElement target = null;
            target = (LongListElement) get_store().insert_element_user(LONG$2, i);
            return target;
        }
    }

    public LongListElement addNewLong()
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElement target = null;
            target = (LongListElement) get_store().add_element_user(LONG$2);
            return target;
        }
    }

    /**
     * Long children after position i each move down one place once it is removed.
     */
    public void removeLong(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(LONG$2, i);
        }
    }

    /**
     * Returns the string children in document order, or an empty array when there are none.
     */
    public StringListElement[] getStringArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(STRING$4, targetList);
            StringListElement[] result = new StringListElement[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Index must be below sizeOfStringArray, otherwise IndexOutOfBoundsException is thrown.
     */
    public StringListElement getStringArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement) get_store().find_element_user(STRING$4, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            return target;
        }
    }

    public int sizeOfStringArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(STRING$4);
        }
    }

    public void setStringArray(StringListElement[] stringArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(stringArray, STRING$4);
        }
    }

    /**
     * Overwrites the content of an existing string child; use insertNewString or addNewString to
     * grow the group.
     */
    public void setStringArray(int i, StringListElement string)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement) get_store().find_element_user(STRING$4, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            target.set(string);
        }
    }

    /**
     * New string child at position i; the one previously there becomes i + 1.
     */
    public StringListElement insertNewString(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement) get_store().insert_element_user(STRING$4, i);
            return target;
        }
    }

    public StringListElement addNewString()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement) get_store().add_element_user(STRING$4);
            return target;
        }
    }

    public void removeString(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(STRING$4, i);
        }
    }

    /**
     * Secret children are read under SECRET$6 but cast to StringListElement, so callers handle
     * them with the same type as the string group.
     */
    public StringListElement[] getSecretArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(SECRET$6, targetList);
            StringListElement[] result = new StringListElement[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Throws IndexOutOfBoundsException when fewer than i + 1 secret children exist.
     */
    public StringListElement getSecretArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement) get_store().find_element_user(SECRET$6, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            return target;
        }
    }

    public int sizeOfSecretArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(SECRET$6);
        }
    }

    /**
     * Makes the secret children match the given array through the helper, without touching the
     * string group even though both share one element type.
     */
    public void setSecretArray(StringListElement[] secretArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(secretArray, SECRET$6);
        }
    }

    /**
     * Overwrites the content of the secret child at position i, which must already exist.
     */
    public void setSecretArray(int i, StringListElement secret)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement) get_store().find_element_user(SECRET$6, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            target.set(secret);
        }
    }

    /**
     * Creates an empty secret child at position i, pushing later secret children up one place.
     */
    public StringListElement insertNewSecret(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement) get_store().insert_element_user(SECRET$6, i);
            return target;
        }
    }

    /**
     * Appends a secret child whose index equals the count before the call.
     */
    public StringListElement addNewSecret()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement) get_store().add_element_user(SECRET$6);
            return target;
        }
    }

    /**
     * Removing by ascending index in a loop skips elements, since later secret children shift
     * down.
     */
    public void removeSecret(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(SECRET$6, i);
        }
    }
}
