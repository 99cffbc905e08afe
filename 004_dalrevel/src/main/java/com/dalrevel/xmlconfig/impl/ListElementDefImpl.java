/*
 * Gives typed access to four repeating groups of child elements of one XML config node, picked out
 * by the local names boolean, long, string and secret in a shared namespace, on top of the
 * XmlBeans store. Each group has the same operations: read all as an array, read or overwrite one
 * by position, count, replace the whole group, insert or append a fresh child, and remove by
 * position. Every operation takes the object's monitor and calls check_orphaned before touching
 * the store, so calls on one document from several threads run one at a time. Positions count only
 * children with the group's own name, never all children.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.BooleanListElementDef;
import com.dalrevel.xmlconfig.ItemBase;
import com.dalrevel.xmlconfig.ListElementDef;
import com.dalrevel.xmlconfig.LongListElementDef;
import com.dalrevel.xmlconfig.StringListElementDef;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class ListElementDefImpl extends XmlComplexContentImpl implements ListElementDef
{
    /**
     * Keys used to look up each group in the store; all four share one namespace, so the local
     * name alone decides which children a group's methods see.
     */
    private static final QName BOOLEAN$0 = new QName("http://dalrevel.com/xmlconfig", "boolean");
    private static final QName LONG$2 = new QName("http://dalrevel.com/xmlconfig", "long");
    private static final QName STRING$4 = new QName("http://dalrevel.com/xmlconfig", "string");
    private static final QName SECRET$6 = new QName("http://dalrevel.com/xmlconfig", "secret");

    /**
     * Hands the schema type to the XmlBeans base class, which keeps it as this node's type.
     */
    public ListElementDefImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Gathers every boolean child into a list in document order, then sizes the array to the list
     * so toArray fills it exactly; with no boolean children the result is an empty array, not
     * null.
     */
    public BooleanListElementDef[] getBooleanArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(BOOLEAN$0, targetList);
            BooleanListElementDef[] result = new BooleanListElementDef[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Position i counts only boolean children: with children string, boolean, boolean, index 1 is
     * the second boolean, which is the third child overall.
     */
    public BooleanListElementDef getBooleanArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElementDef target = null;
            target = (BooleanListElementDef) get_store().find_element_user(BOOLEAN$0, i);

            // The store gives null when no boolean child sits at position i, for example when i
            // equals the count; this turns that into an IndexOutOfBoundsException instead of
            // returning null.
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            return target;
        }
    }

    /**
     * This count is the exclusive upper bound for the index that the positional boolean methods
     * accept.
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
     * Passes the array and the group's name to the XmlBeans array helper, which makes the boolean
     * children match the given array; children of the other three names are not touched.
     */
    public void setBooleanArray(BooleanListElementDef[] booleanArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(booleanArray, BOOLEAN$0);
        }
    }

    /**
     * Overwrites an existing boolean child rather than adding one, so i must already be in range;
     * to grow the group use insertNewBoolean or addNewBoolean.
     */
    public void setBooleanArray(int i, BooleanListElementDef booleanList)
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElementDef target = null;
            target = (BooleanListElementDef) get_store().find_element_user(BOOLEAN$0, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            // The node found at position i stays where it is; only its content is replaced from
            // the argument.
            target.set(booleanList);
        }
    }

    /**
     * Creates an empty boolean child at position i among the booleans and returns it for the
     * caller to fill; the booleans from i onward move up by one, so with three booleans
     * insertNewBoolean(1) leaves the old index 1 at index 2.
     */
    public BooleanListElementDef insertNewBoolean(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElementDef target = null;
            target = (BooleanListElementDef) get_store().insert_element_user(BOOLEAN$0, i);
            return target;
        }
    }

    /**
     * Appends an empty boolean child after the last one and returns it; its index equals the count
     * before the call, e.g. 2 when two already exist.
     */
    public BooleanListElementDef addNewBoolean()
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElementDef target = null;
            target = (BooleanListElementDef) get_store().add_element_user(BOOLEAN$0);
            return target;
        }
    }

    /**
     * Booleans after position i move down by one, so removing several by ascending index in one
     * loop skips every other element; remove from the highest index down.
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
     * Same steps as getBooleanArray, keyed by LONG$2; an empty group yields an empty array.
     */
    public LongListElementDef[] getLongArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(LONG$2, targetList);
            LongListElementDef[] result = new LongListElementDef[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Throws IndexOutOfBoundsException when fewer than i + 1 long children exist.
     */
    public LongListElementDef getLongArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElementDef target = null;
            target = (LongListElementDef) get_store().find_element_user(LONG$2, i);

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
     * Only the long children are made to match the given array; the other groups keep their
     * children.
     */
    public void setLongArray(LongListElementDef[] longArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(longArray, LONG$2);
        }
    }

    /**
     * Needs an existing long child at position i; it is overwritten in place, never appended.
     */
    public void setLongArray(int i, LongListElementDef longList)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElementDef target = null;
            target = (LongListElementDef) get_store().find_element_user(LONG$2, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            target.set(longList);
        }
    }

    /**
     * Inserts before the long child now at position i, shifting it and later longs up by one.
     */
    public LongListElementDef insertNewLong(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElementDef target = null;
            target = (LongListElementDef) get_store().insert_element_user(LONG$2, i);
            return target;
        }
    }

    public LongListElementDef addNewLong()
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElementDef target = null;
            target = (LongListElementDef) get_store().add_element_user(LONG$2);
            return target;
        }
    }

    /**
     * Later long children move down one position after the removal.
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
     * Collects the string children in document order; no string children gives an empty array.
     */
    public StringListElementDef[] getStringArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(STRING$4, targetList);
            StringListElementDef[] result = new StringListElementDef[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Index counts string children only and must be below sizeOfStringArray, or an
     * IndexOutOfBoundsException is thrown.
     */
    public StringListElementDef getStringArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElementDef target = null;
            target = (StringListElementDef) get_store().find_element_user(STRING$4, i);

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

    public void setStringArray(StringListElementDef[] stringArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(stringArray, STRING$4);
        }
    }

    /**
     * Replaces the content of the string child at position i, which must already exist.
     */
    public void setStringArray(int i, StringListElementDef stringList)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElementDef target = null;
            target = (StringListElementDef) get_store().find_element_user(STRING$4, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            target.set(stringList);
        }
    }

    /**
     * Returns the new empty string child so the caller can fill it; it takes position i and pushes
     * later strings up by one.
     */
    public StringListElementDef insertNewString(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElementDef target = null;
            target = (StringListElementDef) get_store().insert_element_user(STRING$4, i);
            return target;
        }
    }

    /**
     * The new string child's index is the previous sizeOfStringArray value.
     */
    public StringListElementDef addNewString()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElementDef target = null;
            target = (StringListElementDef) get_store().add_element_user(STRING$4);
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
     * The secret group is typed as ItemBase here, so its children are cast to ItemBase rather than
     * to one of the list-element interfaces used by the other groups.
     */
    public ItemBase[] getSecretArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(SECRET$6, targetList);
            ItemBase[] result = new ItemBase[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Throws IndexOutOfBoundsException when no secret child exists at position i.
     */
    public ItemBase getSecretArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            target = (ItemBase) get_store().find_element_user(SECRET$6, i);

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
     * Makes the secret children match the given ItemBase array, leaving other groups alone.
     */
    public void setSecretArray(ItemBase[] secretArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(secretArray, SECRET$6);
        }
    }

    /**
     * Overwrites the content of the existing secret child at position i with that of the given
     * item.
     */
    public void setSecretArray(int i, ItemBase secret)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            target = (ItemBase) get_store().find_element_user(SECRET$6, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }

            target.set(secret);
        }
    }

    /**
     * Creates an empty secret child at position i and returns it typed as ItemBase.
     */
    public ItemBase insertNewSecret(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            target = (ItemBase) get_store().insert_element_user(SECRET$6, i);
            return target;
        }
    }

    public ItemBase addNewSecret()
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            target = (ItemBase) get_store().add_element_user(SECRET$6);
            return target;
        }
    }

    /**
     * Later secret children shift down one position, so cached indexes past i become stale.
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
