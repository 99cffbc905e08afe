/*
 * Gives typed read and write access to the child elements of a list-definition XML element, and
 * keeps no data of its own: every call reads or edits the underlying XmlBeans store through
 * get_store(), finding children by one of six qualified names. Each child kind gets the same set
 * of operations: a live java.util.List view, a whole-array getter and setter, an indexed getter
 * and setter, a count, insert at an index, append, and remove. Each store-touching method first
 * takes the lock from monitor() and calls check_orphaned(), so it runs against an attached object
 * under a single lock. The list views copy nothing; each of their methods calls back into the
 * indexed methods, so they read the document as it is at that moment.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.BooleanListElementDef;
import com.dalrevel.xmlconfig.Choice;
import com.dalrevel.xmlconfig.ItemBase;
import com.dalrevel.xmlconfig.ListElementDef;
import com.dalrevel.xmlconfig.LongListElementDef;
import com.dalrevel.xmlconfig.StringListElementDef;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML ListElementDef(@http://dalrevel.com/xmlconfig).
 *
 * This is a complex type.
 */
public class ListElementDefImpl extends XmlComplexContentImpl implements ListElementDef
{
    /**
     * Qualified names of the six kinds of child element. All six share one namespace URI, so only
     * the local part tells the groups apart. Each group of methods below passes only its own name
     * to the store, so it never sees or changes the other kinds.
     */
    private static final QName BOOLEAN_QNAME = new QName("http://dalrevel.com/xmlconfig", "boolean");
    private static final QName LONG_QNAME = new QName("http://dalrevel.com/xmlconfig", "long");
    private static final QName STRING_QNAME = new QName("http://dalrevel.com/xmlconfig", "string");
    /**
     * Secret children are found by this name but exposed as the general ItemBase type, as
     * encrypted children are below, so the name alone keeps those two groups apart.
     */
    private static final QName SECRET_QNAME = new QName("http://dalrevel.com/xmlconfig", "secret");
    private static final QName ENCRYPTED_QNAME = new QName("http://dalrevel.com/xmlconfig", "encrypted");
    private static final QName CHOICE_QNAME = new QName("http://dalrevel.com/xmlconfig", "choice");

    /**
     * Passes the schema type straight to the XmlBeans base class; this class adds no fields beyond
     * the shared name constants.
     */
    public ListElementDefImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Returns a live view over the boolean children rather than a copy. Every method of the
     * returned list re-reads the store through the indexed methods below, so children added
     * elsewhere after this call still show up, and edits made through the list change the
     * document.
     */
    public List<BooleanListElementDef> getBooleanList()
    {
        synchronized (monitor())
        {
            // Checked once when the view is made; each later list call repeats the check through
            // the methods it delegates to.
            check_orphaned();
            return new AbstractList<BooleanListElementDef>()
            {
                @Override
                public BooleanListElementDef get(int i)
                {
                    // An index outside 0 to size()-1 surfaces as IndexOutOfBoundsException from
                    // getBooleanArray(int), matching the List contract.
                    return getBooleanArray(i);
                }

                @Override
                public BooleanListElementDef set(int i, BooleanListElementDef o)
                {
                    // The current element is fetched before the overwrite so it can be returned,
                    // as List.set requires.
                    BooleanListElementDef old = getBooleanArray(i);
                    
                    setBooleanArray(i, o);
                    return old;
                }

                @Override
                public void add(int i, BooleanListElementDef o)
                {
                    // Inserts a fresh empty element at position i, shifting later boolean children
                    // up by one, then copies o's content into it. AbstractList's add(o) calls this
                    // with i equal to size(), so a plain add appends after the last boolean child.
                    // Example: with three children, add(1, x) puts x at index 1 and moves the old
                    // index 1 to index 2.
                    insertNewBoolean(i).set(o);
                }

                @Override
                public BooleanListElementDef remove(int i)
                {
                    // Read before the removal, because afterwards index i refers to the next
                    // child.
                    BooleanListElementDef old = getBooleanArray(i);
                    
                    removeBoolean(i);
                    return old;
                }

                @Override
                public int size()
                {
                    // Counted fresh on each call, so the view's length follows the document rather
                    // than the moment the list was built.
                    return sizeOfBooleanArray();
                }
                
            };
        }
    }
    
    /**
     * Gathers every boolean child into a new array in document order. The array's length and order
     * are fixed when it is built, so later inserts or removals do not change it. An element with
     * no boolean children yields a zero-length array, not null.
     */
    public BooleanListElementDef[] getBooleanArray()
    {
        // The lock covers both the lookup and the copy into the array, so the result reflects the
        // store at one moment.
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(BOOLEAN_QNAME, targetList);
            BooleanListElementDef[] result = new BooleanListElementDef[targetList.size()];
            // The array is sized exactly to the match count, so toArray fills it in place and the
            // typed array is what gets returned.
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Finds the i-th boolean child counting only children with this name, so other kinds in
     * between do not shift the index. Example: with children boolean, string, boolean, index 1
     * returns the second boolean, not the string.
     */
    public BooleanListElementDef getBooleanArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElementDef target = null;
            target = (BooleanListElementDef)get_store().find_element_user(BOOLEAN_QNAME, i);
            // The store answers null when there is no i-th match; this turns that into an
            // exception instead of handing null to the caller.
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    public int sizeOfBooleanArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Counts only boolean children; the result is zero when there are none.
            return get_store().count_elements(BOOLEAN_QNAME);
        }
    }
    
    public void setBooleanArray(BooleanListElementDef[] booleanArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The base class helper replaces the boolean children with the array's entries in
            // order, leaving as many boolean children as the array has entries; children of the
            // other five names are untouched.
            arraySetterHelper(booleanArray, BOOLEAN_QNAME);
        }
    }
    
    /**
     * Overwrites the content of an existing child in place rather than swapping in a new node, so
     * its position among its siblings stays the same. It never grows the list: an index equal to
     * the current count throws.
     */
    public void setBooleanArray(int i, BooleanListElementDef boolean1)
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElementDef target = null;
            target = (BooleanListElementDef)get_store().find_element_user(BOOLEAN_QNAME, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // set copies the given object's value into target, which stays part of this document.
            target.set(boolean1);
        }
    }
    
    /**
     * Creates an empty boolean child that becomes index i among the boolean children; the caller
     * fills it through the returned object. Example: with two booleans, insertNewBoolean(0) makes
     * the new one index 0 and moves the old ones to 1 and 2.
     */
    public BooleanListElementDef insertNewBoolean(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElementDef target = null;
            target = (BooleanListElementDef)get_store().insert_element_user(BOOLEAN_QNAME, i);
            return target;
        }
    }
    
    /**
     * Appends an empty boolean child after the existing ones and returns it for filling; its index
     * equals the count before the call.
     */
    public BooleanListElementDef addNewBoolean()
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanListElementDef target = null;
            target = (BooleanListElementDef)get_store().add_element_user(BOOLEAN_QNAME);
            return target;
        }
    }
    
    /**
     * Removes the i-th boolean child, after which each later boolean child moves down by one
     * index.
     */
    public void removeBoolean(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(BOOLEAN_QNAME, i);
        }
    }
    
    /**
     * Live list over the long children, built the same way as the boolean view. Any List method,
     * including the inherited iterator and contains, works through get and size below, so it reads
     * the current document.
     */
    public List<LongListElementDef> getLongList()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return new AbstractList<LongListElementDef>()
            {
                @Override
                public LongListElementDef get(int i)
                {
                    return getLongArray(i);
                }

                @Override
                public LongListElementDef set(int i, LongListElementDef o)
                {
                    LongListElementDef old = getLongArray(i);
                    
                    setLongArray(i, o);
                    return old;
                }

                @Override
                public void add(int i, LongListElementDef o)
                {
                    // add at index 0 places the new long child first; the value arrives by copying
                    // o into the newly inserted element, not by storing o itself.
                    insertNewLong(i).set(o);
                }

                @Override
                public LongListElementDef remove(int i)
                {
                    LongListElementDef old = getLongArray(i);
                    
                    removeLong(i);
                    return old;
                }

                @Override
                public int size()
                {
                    return sizeOfLongArray();
                }
                
            };
        }
    }
    
    /**
     * Example: with four long children present, this returns an array of length four, in the order
     * they appear in the document.
     */
    public LongListElementDef[] getLongArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(LONG_QNAME, targetList);
            LongListElementDef[] result = new LongListElementDef[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Index 0 is the first long child even if children of other kinds come before it.
     */
    public LongListElementDef getLongArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElementDef target = null;
            target = (LongListElementDef)get_store().find_element_user(LONG_QNAME, i);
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
            return get_store().count_elements(LONG_QNAME);
        }
    }
    
    /**
     * Passing an empty array leaves no long children, and the other kinds stay as they are.
     */
    public void setLongArray(LongListElementDef[] longArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(longArray, LONG_QNAME);
        }
    }
    
    /**
     * Throws when i equals the current count, so use insertNewLong or addNewLong to grow the list.
     */
    public void setLongArray(int i, LongListElementDef long1)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElementDef target = null;
            target = (LongListElementDef)get_store().find_element_user(LONG_QNAME, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            target.set(long1);
        }
    }
    
    public LongListElementDef insertNewLong(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElementDef target = null;
            // The returned element is already in the document, at position i among the long
            // children.
            target = (LongListElementDef)get_store().insert_element_user(LONG_QNAME, i);
            return target;
        }
    }
    
    public LongListElementDef addNewLong()
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongListElementDef target = null;
            // Example: with two long children, the new one gets index 2.
            target = (LongListElementDef)get_store().add_element_user(LONG_QNAME);
            return target;
        }
    }
    
    public void removeLong(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Index i counts long children only.
            get_store().remove_element(LONG_QNAME, i);
        }
    }
    
    /**
     * String view; its set and remove each return the element read just before the change.
     */
    public List<StringListElementDef> getStringList()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return new AbstractList<StringListElementDef>()
            {
                @Override
                public StringListElementDef get(int i)
                {
                    return getStringArray(i);
                }

                @Override
                public StringListElementDef set(int i, StringListElementDef o)
                {
                    StringListElementDef old = getStringArray(i);
                    
                    setStringArray(i, o);
                    return old;
                }

                @Override
                public void add(int i, StringListElementDef o)
                {
                    // The insert and the copy are two separate calls; the element exists, empty,
                    // between them.
                    insertNewString(i).set(o);
                }

                @Override
                public StringListElementDef remove(int i)
                {
                    StringListElementDef old = getStringArray(i);
                    
                    removeString(i);
                    return old;
                }

                @Override
                public int size()
                {
                    return sizeOfStringArray();
                }
                
            };
        }
    }
    
    /**
     * Returns a zero-length array, never null, when no string children exist.
     */
    public StringListElementDef[] getStringArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(STRING_QNAME, targetList);
            StringListElementDef[] result = new StringListElementDef[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * An i equal to sizeOfStringArray() is the smallest index that throws.
     */
    public StringListElementDef getStringArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElementDef target = null;
            target = (StringListElementDef)get_store().find_element_user(STRING_QNAME, i);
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
            return get_store().count_elements(STRING_QNAME);
        }
    }
    
    /**
     * Example: given three entries while two string children exist, the string children end up
     * three in number and hold the three entries in order.
     */
    public void setStringArray(StringListElementDef[] stringArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(stringArray, STRING_QNAME);
        }
    }
    
    public void setStringArray(int i, StringListElementDef string)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElementDef target = null;
            target = (StringListElementDef)get_store().find_element_user(STRING_QNAME, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // Only the content of the existing string child changes; its place in the document
            // stays the same.
            target.set(string);
        }
    }
    
    public StringListElementDef insertNewString(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElementDef target = null;
            // Later string children shift up by one; children of other names keep their places.
            target = (StringListElementDef)get_store().insert_element_user(STRING_QNAME, i);
            return target;
        }
    }
    
    public StringListElementDef addNewString()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringListElementDef target = null;
            // Returns the new empty child so the caller can fill it.
            target = (StringListElementDef)get_store().add_element_user(STRING_QNAME);
            return target;
        }
    }
    
    public void removeString(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Afterwards sizeOfStringArray() is one smaller.
            get_store().remove_element(STRING_QNAME, i);
        }
    }
    
    /**
     * The secret children are typed as ItemBase, so this view and the encrypted view share one
     * element type; only the qualified name used keeps them apart.
     */
    public List<ItemBase> getSecretList()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return new AbstractList<ItemBase>()
            {
                @Override
                public ItemBase get(int i)
                {
                    return getSecretArray(i);
                }

                @Override
                public ItemBase set(int i, ItemBase o)
                {
                    ItemBase old = getSecretArray(i);
                    
                    setSecretArray(i, o);
                    return old;
                }

                @Override
                public void add(int i, ItemBase o)
                {
                    // The new secret element takes o's content; o itself is not placed into the
                    // document.
                    insertNewSecret(i).set(o);
                }

                @Override
                public ItemBase remove(int i)
                {
                    ItemBase old = getSecretArray(i);
                    
                    removeSecret(i);
                    return old;
                }

                @Override
                public int size()
                {
                    return sizeOfSecretArray();
                }
                
            };
        }
    }
    
    /**
     * Collects only elements named secret; encrypted children, though also ItemBase, are never
     * included.
     */
    public ItemBase[] getSecretArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(SECRET_QNAME, targetList);
            ItemBase[] result = new ItemBase[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    public ItemBase getSecretArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            // The cast is to ItemBase because secret children are exposed only at that general
            // type.
            target = (ItemBase)get_store().find_element_user(SECRET_QNAME, i);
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
            return get_store().count_elements(SECRET_QNAME);
        }
    }
    
    public void setSecretArray(ItemBase[] secretArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Replaces only the secret children, so encrypted children of the same Java type are
            // untouched.
            arraySetterHelper(secretArray, SECRET_QNAME);
        }
    }
    
    public void setSecretArray(int i, ItemBase secret)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            target = (ItemBase)get_store().find_element_user(SECRET_QNAME, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // Copies the given item's content into the existing secret child at index i.
            target.set(secret);
        }
    }
    
    public ItemBase insertNewSecret(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            // Example: insertNewSecret(1) with one secret child places the new child after it, at
            // index 1.
            target = (ItemBase)get_store().insert_element_user(SECRET_QNAME, i);
            return target;
        }
    }
    
    public ItemBase addNewSecret()
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            target = (ItemBase)get_store().add_element_user(SECRET_QNAME);
            return target;
        }
    }
    
    public void removeSecret(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removal counts secret children only.
            get_store().remove_element(SECRET_QNAME, i);
        }
    }
    
    /**
     * Same live-view scheme as the secret list, but every call goes through the encrypted methods
     * and their name.
     */
    public List<ItemBase> getEncryptedList()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return new AbstractList<ItemBase>()
            {
                @Override
                public ItemBase get(int i)
                {
                    return getEncryptedArray(i);
                }

                @Override
                public ItemBase set(int i, ItemBase o)
                {
                    ItemBase old = getEncryptedArray(i);
                    
                    setEncryptedArray(i, o);
                    return old;
                }

                @Override
                public void add(int i, ItemBase o)
                {
                    // List.add appends via an index equal to size(), which inserts after the last
                    // encrypted child.
                    insertNewEncrypted(i).set(o);
                }

                @Override
                public ItemBase remove(int i)
                {
                    ItemBase old = getEncryptedArray(i);
                    
                    removeEncrypted(i);
                    return old;
                }

                @Override
                public int size()
                {
                    return sizeOfEncryptedArray();
                }
                
            };
        }
    }
    
    public ItemBase[] getEncryptedArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            // Only elements named encrypted are gathered, in document order.
            get_store().find_all_element_users(ENCRYPTED_QNAME, targetList);
            ItemBase[] result = new ItemBase[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    public ItemBase getEncryptedArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            // A null here means there is no i-th encrypted child; it is reported as an exception,
            // never returned.
            target = (ItemBase)get_store().find_element_user(ENCRYPTED_QNAME, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    public int sizeOfEncryptedArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(ENCRYPTED_QNAME);
        }
    }
    
    public void setEncryptedArray(ItemBase[] encryptedArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // An empty array leaves no encrypted children.
            arraySetterHelper(encryptedArray, ENCRYPTED_QNAME);
        }
    }
    
    public void setEncryptedArray(int i, ItemBase encrypted)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            target = (ItemBase)get_store().find_element_user(ENCRYPTED_QNAME, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // The child keeps its position; only its content changes.
            target.set(encrypted);
        }
    }
    
    public ItemBase insertNewEncrypted(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            // Indices at or above i among encrypted children each move up by one.
            target = (ItemBase)get_store().insert_element_user(ENCRYPTED_QNAME, i);
            return target;
        }
    }
    
    public ItemBase addNewEncrypted()
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemBase target = null;
            // The new encrypted child goes after the existing ones.
            target = (ItemBase)get_store().add_element_user(ENCRYPTED_QNAME);
            return target;
        }
    }
    
    public void removeEncrypted(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(ENCRYPTED_QNAME, i);
        }
    }
    
    /**
     * Live view over the choice children; its length is read from the store on every size() call.
     */
    public List<Choice> getChoiceList()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return new AbstractList<Choice>()
            {
                @Override
                public Choice get(int i)
                {
                    return getChoiceArray(i);
                }

                @Override
                public Choice set(int i, Choice o)
                {
                    Choice old = getChoiceArray(i);
                    
                    setChoiceArray(i, o);
                    return old;
                }

                @Override
                public void add(int i, Choice o)
                {
                    // The new choice child is inserted first and then filled from o, so an index
                    // equal to size() appends.
                    insertNewChoice(i).set(o);
                }

                @Override
                public Choice remove(int i)
                {
                    Choice old = getChoiceArray(i);
                    
                    removeChoice(i);
                    return old;
                }

                @Override
                public int size()
                {
                    return sizeOfChoiceArray();
                }
                
            };
        }
    }
    
    /**
     * Example: with no choice children, this returns a zero-length Choice array.
     */
    public Choice[] getChoiceArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(CHOICE_QNAME, targetList);
            Choice[] result = new Choice[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    public Choice getChoiceArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Choice target = null;
            // Counts only children named choice when finding index i.
            target = (Choice)get_store().find_element_user(CHOICE_QNAME, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    public int sizeOfChoiceArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(CHOICE_QNAME);
        }
    }
    
    public void setChoiceArray(Choice[] choiceArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Leaves as many choice children as the array has entries, filled in the array's
            // order.
            arraySetterHelper(choiceArray, CHOICE_QNAME);
        }
    }
    
    public void setChoiceArray(int i, Choice choice)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Choice target = null;
            target = (Choice)get_store().find_element_user(CHOICE_QNAME, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // Copies choice's content into the existing child rather than replacing the node.
            target.set(choice);
        }
    }
    
    public Choice insertNewChoice(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Choice target = null;
            // Example: with three choice children, insertNewChoice(3) adds a fourth at the end,
            // the same as addNewChoice().
            target = (Choice)get_store().insert_element_user(CHOICE_QNAME, i);
            return target;
        }
    }
    
    public Choice addNewChoice()
    {
        synchronized (monitor())
        {
            check_orphaned();
            Choice target = null;
            // The appended child's index equals the choice count before the call.
            target = (Choice)get_store().add_element_user(CHOICE_QNAME);
            return target;
        }
    }
    
    public void removeChoice(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Each later choice child moves down by one index.
            get_store().remove_element(CHOICE_QNAME, i);
        }
    }
}
