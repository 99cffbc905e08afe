/*
 * Maps one XML group element onto typed Java accessors: seven repeating child element kinds
 * (boolean, long, string, secret, encrypted, list and choice) and two optional unqualified boolean
 * attributes, hidden and generated. Each element kind gets the same set of operations: a live List
 * view, an array snapshot, indexed get and set, a count, a whole-array replace, insert, append and
 * remove. All of them reach children through the store from get_store(), keyed by QName plus a
 * zero-based position counted only among children of that name. Every public method takes the lock
 * from monitor() and calls check_orphaned() before it touches the store.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.BooleanItem;
import com.dalrevel.xmlconfig.Choice;
import com.dalrevel.xmlconfig.EncryptedItem;
import com.dalrevel.xmlconfig.Group;
import com.dalrevel.xmlconfig.LongItem;
import com.dalrevel.xmlconfig.SecretItem;
import com.dalrevel.xmlconfig.StringItem;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;

/**
 * An XML Group.
 *
 * This is a complex type.
 */
public class GroupImpl extends ItemBaseImpl implements Group
{
    /**
     * Forwards the schema type to ItemBaseImpl and sets nothing else, since every field of this
     * class is static.
     */
    public GroupImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Each element QName lives in the shared config namespace, and each accessor family uses
     * exactly one of them, so positions are counted per name: children boolean, long, boolean give
     * boolean indexes 0 and 1 and long index 0.
     */
    private static final QName BOOLEAN$0 = 
        new QName("http://dalrevel.com/xmlconfig", "boolean");
    private static final QName LONG$2 = 
        new QName("http://dalrevel.com/xmlconfig", "long");
    private static final QName STRING$4 = 
        new QName("http://dalrevel.com/xmlconfig", "string");
    private static final QName SECRET$6 = 
        new QName("http://dalrevel.com/xmlconfig", "secret");
    private static final QName ENCRYPTED$8 = 
        new QName("http://dalrevel.com/xmlconfig", "encrypted");
    private static final QName LIST$10 = 
        new QName("http://dalrevel.com/xmlconfig", "list");
    private static final QName CHOICE$12 = 
        new QName("http://dalrevel.com/xmlconfig", "choice");
    /**
     * Both attribute names use the empty namespace, so they match unprefixed hidden and generated
     * attributes on the group element and not namespace-qualified ones.
     */
    private static final QName HIDDEN$14 = 
        new QName("", "hidden");
    private static final QName GENERATED$16 = 
        new QName("", "generated");
    
    
    /**
     * Gets a live list view of all "boolean" elements
     */
    public List<BooleanItem> getBooleanList()
    {
        // The local class captures this GroupImpl and keeps no element state, so every call goes
        // back to the store through the outer indexed methods. AbstractList builds the rest on
        // these five overrides: iteration walks get(0) to get(size()-1), and add(o) becomes
        // add(size(), o), which appends.
        class BooleanList extends AbstractList<BooleanItem>
        {
            /**
             * An index out of range surfaces as the IndexOutOfBoundsException thrown by
             * getBooleanArray(int), which is what the List contract expects.
             */
            public BooleanItem get(int i)
                { return getBooleanArray(i); }
            
            /**
             * The read and the write each take the monitor on their own, so the pair is not one
             * atomic step with respect to other threads using the same document.
             */
            public BooleanItem set(int i, BooleanItem o)
            {
                BooleanItem old = getBooleanArray(i);
                setBooleanArray(i, o);
                return old;
            }
            
            /**
             * Creates an empty boolean element at position i, which shifts later boolean children
             * up by one, and then fills it from o; with i equal to size() this appends.
             */
            public void add(int i, BooleanItem o)
                { insertNewBoolean(i).set(o); }
            
            /**
             * The element is read before removeBoolean runs so it can be returned; afterwards the
             * remaining boolean children shift down, so index i names what was i+1.
             */
            public BooleanItem remove(int i)
            {
                BooleanItem old = getBooleanArray(i);
                removeBoolean(i);
                return old;
            }
            
            /**
             * Counted afresh on each call, so the size follows inserts and removals made by any
             * path, including the array methods.
             */
            public int size()
                { return sizeOfBooleanArray(); }
            
        }
        
        // Only the orphan check runs under the lock; the returned view does not hold the lock,
        // because each of its methods takes it again through the outer calls.
        synchronized (monitor())
        {
            check_orphaned();
            return new BooleanList();
        }
    }
    
    /**
     * Gets array of all "boolean" elements
     */
    public BooleanItem[] getBooleanArray()
    {
        // Collects every boolean child in document order and returns them in a new array sized to
        // that count; with no boolean children the result is a zero-length array, not null. The
        // array is a snapshot, so later inserts or removals do not change its length or order.
        synchronized (monitor())
        {
            check_orphaned();
            List<BooleanItem> targetList = new ArrayList<BooleanItem>();
            // The store fills targetList in place; handing toArray an array presized to
            // targetList.size() makes the result exactly that long.
            get_store().find_all_element_users(BOOLEAN$0,targetList);
            BooleanItem[] result = new BooleanItem[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "boolean" element
     */
    public BooleanItem getBooleanArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            BooleanItem target = null;
            target = (BooleanItem)get_store().
                find_element_user(BOOLEAN$0, i);

            // A null lookup means there is no boolean child at i, for example i = 2 when only two
            // exist; it becomes an IndexOutOfBoundsException with no message, which the List
            // view's get, set and remove rely on.
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "boolean" element
     */
    public int sizeOfBooleanArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Counts only children named BOOLEAN$0; other element kinds in the group do not add to
            // it.
            return get_store().count_elements(BOOLEAN$0);
        }
    }
    
    /**
     * Sets array of all "boolean" element
     */
    public void setBooleanArray(BooleanItem[] booleanArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // arraySetterHelper, inherited through ItemBaseImpl, brings the boolean children into
            // line with booleanArray as a whole; the other element kinds are left as they are.
            arraySetterHelper(booleanArray, BOOLEAN$0);
        }
    }
    
    /**
     * Sets ith "boolean" element
     */
    public void setBooleanArray(int i, BooleanItem boolean$)
    {
        // Writes into an element that already exists rather than inserting one: the element at i
        // must be present, otherwise IndexOutOfBoundsException, so insertNewBoolean or
        // addNewBoolean is needed to grow the sequence.
        synchronized (monitor())
        {
            check_orphaned();
            BooleanItem target = null;
            target = (BooleanItem)get_store().
                find_element_user(BOOLEAN$0, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // XmlObject.set gives the element found at i the value of boolean$; that element keeps
            // its position among its siblings.
            target.set(boolean$);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "boolean" element
     */
    public BooleanItem insertNewBoolean(int i)
    {
        // Creates an empty boolean element before the current i-th one: with three booleans, i = 1
        // gives the new element index 1 and moves the old 1 and 2 to 2 and 3. The caller fills the
        // returned element.
        synchronized (monitor())
        {
            check_orphaned();
            BooleanItem target = null;
            target = (BooleanItem)get_store().
                insert_element_user(BOOLEAN$0, i);

            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "boolean" element
     */
    public BooleanItem addNewBoolean()
    {
        // Appends after the last boolean child, so with n present the new one gets index n; the
        // list view's add(o) reaches the same result through insertNewBoolean(size()).
        synchronized (monitor())
        {
            check_orphaned();
            BooleanItem target = null;
            target = (BooleanItem)get_store().
                add_element_user(BOOLEAN$0);

            return target;
        }
    }
    
    /**
     * Removes the ith "boolean" element
     */
    public void removeBoolean(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later boolean children shift down by one, so a loop removing by index must either go
            // backwards or keep using the same index.
            get_store().remove_element(BOOLEAN$0, i);
        }
    }
    
    /**
     * Gets a live list view of all "long" elements
     */
    public List<LongItem> getLongList()
    {
        // Same live-view pattern as for booleans, bound to long children; its methods call the
        // long accessors below, each of which takes the monitor again.
        class LongList extends AbstractList<LongItem>
        {
            public LongItem get(int i)
                { return getLongArray(i); }
            
            public LongItem set(int i, LongItem o)
            {
                // The read happens first so it can be returned; an index with no long child throws
                // before any write is attempted.
                LongItem old = getLongArray(i);
                setLongArray(i, o);
                return old;
            }
            
            public void add(int i, LongItem o)
                { insertNewLong(i).set(o); }
            
            public LongItem remove(int i)
            {
                LongItem old = getLongArray(i);
                removeLong(i);
                return old;
            }
            
            public int size()
                { return sizeOfLongArray(); }
            
        }
        
        synchronized (monitor())
        {
            check_orphaned();
            return new LongList();
        }
    }
    
    /**
     * Gets array of all "long" elements
     */
    public LongItem[] getLongArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List<LongItem> targetList = new ArrayList<LongItem>();
            // Long children come back in document order; none present gives a zero-length array.
            get_store().find_all_element_users(LONG$2,targetList);
            LongItem[] result = new LongItem[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "long" element
     */
    public LongItem getLongArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongItem target = null;
            target = (LongItem)get_store().
                find_element_user(LONG$2, i);

            // No long child at i, for example i negative or i at least sizeOfLongArray(), so
            // IndexOutOfBoundsException is thrown.
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "long" element
     */
    public int sizeOfLongArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(LONG$2);
        }
    }
    
    /**
     * Sets array of all "long" element
     */
    public void setLongArray(LongItem[] longArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Affects only the long children; booleans, strings and the other kinds keep their
            // current elements and order.
            arraySetterHelper(longArray, LONG$2);
        }
    }
    
    /**
     * Sets ith "long" element
     */
    public void setLongArray(int i, LongItem long$)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongItem target = null;
            target = (LongItem)get_store().
                find_element_user(LONG$2, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // Changes the value of the element at i in place, leaving the count unchanged.
            target.set(long$);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "long" element
     */
    public LongItem insertNewLong(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongItem target = null;
            // Inserting at i = sizeOfLongArray() places the new element after all existing long
            // children, which is how the list view appends.
            target = (LongItem)get_store().
                insert_element_user(LONG$2, i);

            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "long" element
     */
    public LongItem addNewLong()
    {
        synchronized (monitor())
        {
            check_orphaned();
            LongItem target = null;
            target = (LongItem)get_store().
                add_element_user(LONG$2);

            return target;
        }
    }
    
    /**
     * Removes the ith "long" element
     */
    public void removeLong(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removing shifts later long children down, and any LongList view sees the smaller
            // size on its next call.
            get_store().remove_element(LONG$2, i);
        }
    }
    
    /**
     * Gets a live list view of all "string" elements
     */
    public List<StringItem> getStringList()
    {
        // Live view over string children; since size() and get() read the store on every call, an
        // iterator reflects edits made through other methods in the meantime.
        class StringList extends AbstractList<StringItem>
        {
            public StringItem get(int i)
                { return getStringArray(i); }
            
            public StringItem set(int i, StringItem o)
            {
                StringItem old = getStringArray(i);
                setStringArray(i, o);
                return old;
            }
            
            public void add(int i, StringItem o)
                { insertNewString(i).set(o); }
            
            public StringItem remove(int i)
            {
                StringItem old = getStringArray(i);
                removeString(i);
                return old;
            }
            
            public int size()
                { return sizeOfStringArray(); }
            
        }
        
        synchronized (monitor())
        {
            check_orphaned();
            return new StringList();
        }
    }
    
    /**
     * Gets array of all "string" elements
     */
    public StringItem[] getStringArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List<StringItem> targetList = new ArrayList<StringItem>();
            // The target list is filled in document order, so result[0] is the first string child
            // in the group.
            get_store().find_all_element_users(STRING$4,targetList);
            StringItem[] result = new StringItem[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "string" element
     */
    public StringItem getStringArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringItem target = null;
            target = (StringItem)get_store().
                find_element_user(STRING$4, i);

            // An index with no string child ends here with IndexOutOfBoundsException instead of
            // returning null, so callers never receive a null element from this method.
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "string" element
     */
    public int sizeOfStringArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(STRING$4);
        }
    }
    
    /**
     * Sets array of all "string" element
     */
    public void setStringArray(StringItem[] stringArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After this call the string children match stringArray; an empty array is passed on
            // to the helper like any other.
            arraySetterHelper(stringArray, STRING$4);
        }
    }
    
    /**
     * Sets ith "string" element
     */
    public void setStringArray(int i, StringItem string)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringItem target = null;
            target = (StringItem)get_store().
                find_element_user(STRING$4, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // XmlObject.set gives the i-th string element the value of string; the element's
            // position and the count stay the same.
            target.set(string);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "string" element
     */
    public StringItem insertNewString(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringItem target = null;
            // The new string element starts empty, so until the caller sets it the element is
            // present but carries no value.
            target = (StringItem)get_store().
                insert_element_user(STRING$4, i);

            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "string" element
     */
    public StringItem addNewString()
    {
        synchronized (monitor())
        {
            check_orphaned();
            StringItem target = null;
            // Appending leaves the indexes of existing string children unchanged, unlike
            // insertNewString at a lower index.
            target = (StringItem)get_store().
                add_element_user(STRING$4);

            return target;
        }
    }
    
    /**
     * Removes the ith "string" element
     */
    public void removeString(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(STRING$4, i);
        }
    }
    
    /**
     * Gets a live list view of all "secret" elements
     */
    public List<SecretItem> getSecretList()
    {
        // Live view over secret children, built the same way as the other views; writes through it
        // go through setSecretArray and insertNewSecret.
        class SecretList extends AbstractList<SecretItem> 
        {
            public SecretItem get(int i)
                { return getSecretArray(i); }
            
            public SecretItem set(int i, SecretItem o)
            {
                SecretItem old = getSecretArray(i);
                setSecretArray(i, o);
                return old;
            }
            
            public void add(int i, SecretItem o)
                { insertNewSecret(i).set(o); }
            
            public SecretItem remove(int i)
            {
                SecretItem old = getSecretArray(i);
                removeSecret(i);
                return old;
            }
            
            public int size()
                { return sizeOfSecretArray(); }
            
        }
        
        synchronized (monitor())
        {
            check_orphaned();
            return new SecretList();
        }
    }
    
    /**
     * Gets array of all "secret" elements
     */
    public SecretItem[] getSecretArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List<SecretItem> targetList = new ArrayList<SecretItem>();
            // Only elements named SECRET$6 are collected; the lock is held while the list is
            // filled and turned into an array.
            get_store().find_all_element_users(SECRET$6,targetList);
            SecretItem[] result = new SecretItem[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "secret" element
     */
    public SecretItem getSecretArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SecretItem target = null;
            target = (SecretItem)get_store().
                find_element_user(SECRET$6, i);

            // Out-of-range or missing secret index: reported as IndexOutOfBoundsException,
            // matching the other element kinds.
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "secret" element
     */
    public int sizeOfSecretArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(SECRET$6);
        }
    }
    
    /**
     * Sets array of all "secret" element
     */
    public void setSecretArray(SecretItem[] secretArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Replaces the secret sequence as a whole while leaving every other element kind
            // untouched.
            arraySetterHelper(secretArray, SECRET$6);
        }
    }
    
    /**
     * Sets ith "secret" element
     */
    public void setSecretArray(int i, SecretItem secret)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SecretItem target = null;
            target = (SecretItem)get_store().
                find_element_user(SECRET$6, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // Updates the existing secret element at i in place; it does not insert, so the number
            // of secret children is unchanged.
            target.set(secret);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "secret" element
     */
    public SecretItem insertNewSecret(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SecretItem target = null;
            // Position i counts only secret children, so i = 0 puts the new element before the
            // first existing secret whatever other kinds come earlier.
            target = (SecretItem)get_store().
                insert_element_user(SECRET$6, i);

            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "secret" element
     */
    public SecretItem addNewSecret()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SecretItem target = null;
            target = (SecretItem)get_store().
                add_element_user(SECRET$6);

            return target;
        }
    }
    
    /**
     * Removes the ith "secret" element
     */
    public void removeSecret(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later secret children shift down by one after the removal.
            get_store().remove_element(SECRET$6, i);
        }
    }
    
    /**
     * Gets a live list view of all "encrypted" elements
     */
    public List<EncryptedItem> getEncryptedList()
    {
        // Live view over encrypted children; each operation reaches the store through the
        // encrypted accessors, so it never holds stale contents.
        class EncryptedList extends AbstractList<EncryptedItem>
        {
            public EncryptedItem get(int i)
                { return getEncryptedArray(i); }
            
            public EncryptedItem set(int i, EncryptedItem o)
            {
                EncryptedItem old = getEncryptedArray(i);
                setEncryptedArray(i, o);
                return old;
            }
            
            public void add(int i, EncryptedItem o)
                { insertNewEncrypted(i).set(o); }
            
            public EncryptedItem remove(int i)
            {
                EncryptedItem old = getEncryptedArray(i);
                removeEncrypted(i);
                return old;
            }
            
            public int size()
                { return sizeOfEncryptedArray(); }
        }
        
        synchronized (monitor())
        {
            check_orphaned();
            return new EncryptedList();
        }
    }
    
    /**
     * Gets array of all "encrypted" elements
     */
    
    public EncryptedItem[] getEncryptedArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List<EncryptedItem> targetList = new ArrayList<EncryptedItem>();
            // Snapshot of encrypted children in document order; none present yields an empty
            // array.
            get_store().find_all_element_users(ENCRYPTED$8,targetList);
            EncryptedItem[] result = new EncryptedItem[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "encrypted" element
     */
    public EncryptedItem getEncryptedArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            EncryptedItem target = null;
            target = (EncryptedItem)get_store().
                find_element_user(ENCRYPTED$8, i);

            // No encrypted child at i, so IndexOutOfBoundsException; the list view depends on this
            // to meet the List contract.
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "encrypted" element
     */
    public int sizeOfEncryptedArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(ENCRYPTED$8);
        }
    }
    
    /**
     * Sets array of all "encrypted" element
     */
    public void setEncryptedArray(EncryptedItem[] encryptedArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Only the encrypted children are brought into line with encryptedArray; the rest of
            // the group is unaffected.
            arraySetterHelper(encryptedArray, ENCRYPTED$8);
        }
    }
    
    /**
     * Sets ith "encrypted" element
     */
    public void setEncryptedArray(int i, EncryptedItem encrypted)
    {
        synchronized (monitor())
        {
            check_orphaned();
            EncryptedItem target = null;
            target = (EncryptedItem)get_store().
                find_element_user(ENCRYPTED$8, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // XmlObject.set gives the element at i the value of encrypted; the count stays the
            // same.
            target.set(encrypted);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "encrypted" element
     */
    public EncryptedItem insertNewEncrypted(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            EncryptedItem target = null;
            target = (EncryptedItem)get_store().
                insert_element_user(ENCRYPTED$8, i);

            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "encrypted" element
     */
    public EncryptedItem addNewEncrypted()
    {
        synchronized (monitor())
        {
            check_orphaned();
            EncryptedItem target = null;
            // The new encrypted element is placed after the existing ones, so it gets index
            // sizeOfEncryptedArray() as it was before the call.
            target = (EncryptedItem)get_store().
                add_element_user(ENCRYPTED$8);

            return target;
        }
    }
    
    /**
     * Removes the ith "encrypted" element
     */
    public void removeEncrypted(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removal shifts later encrypted children down; the index refers to encrypted children
            // only.
            get_store().remove_element(ENCRYPTED$8, i);
        }
    }
    
    /**
     * Gets a live list view of all "list" elements
     */
    public List<com.dalrevel.xmlconfig.List> getListList()
    {
        // The element type shares its simple name with java.util.List, which this class imports,
        // so it is written fully qualified wherever it appears, and this view is a java.util.List
        // whose entries are the config package's List type.
        class ListList extends AbstractList<com.dalrevel.xmlconfig.List>
        {
            public com.dalrevel.xmlconfig.List get(int i)
                { return getListArray(i); }
            
            public com.dalrevel.xmlconfig.List set(int i, com.dalrevel.xmlconfig.List o)
            {
                com.dalrevel.xmlconfig.List old = getListArray(i);
                setListArray(i, o);
                return old;
            }
            
            public void add(int i, com.dalrevel.xmlconfig.List o)
                { insertNewList(i).set(o); }
            
            public com.dalrevel.xmlconfig.List remove(int i)
            {
                com.dalrevel.xmlconfig.List old = getListArray(i);
                removeList(i);
                return old;
            }
            
            public int size()
                { return sizeOfListArray(); }
            
        }
        
        synchronized (monitor())
        {
            check_orphaned();
            return new ListList();
        }
    }
    
    /**
     * Gets array of all "list" elements
     */
    
    public com.dalrevel.xmlconfig.List[] getListArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The outer java.util.List is the container and the qualified type is its element
            // type; the store fills it with every child named LIST$10 in document order.
            List<com.dalrevel.xmlconfig.List> targetList = new ArrayList<com.dalrevel.xmlconfig.List>();
            get_store().find_all_element_users(LIST$10,targetList);
            com.dalrevel.xmlconfig.List[] result = new com.dalrevel.xmlconfig.List[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "list" element
     */
    public com.dalrevel.xmlconfig.List getListArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.dalrevel.xmlconfig.List target = null;
            // Looks up the i-th child named LIST$10; null means no such child.
            target = (com.dalrevel.xmlconfig.List)get_store().
                find_element_user(LIST$10, i);

            if (target == null)
            {
                // Same bounds rule as the other kinds: a missing list child at i is reported as
                // IndexOutOfBoundsException.
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "list" element
     */
    public int sizeOfListArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(LIST$10);
        }
    }
    
    /**
     * Sets array of all "list" element
     */
    public void setListArray(com.dalrevel.xmlconfig.List[] listArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Makes the list children match listArray as a whole; other element kinds keep their
            // elements.
            arraySetterHelper(listArray, LIST$10);
        }
    }
    
    /**
     * Sets ith "list" element
     */
    public void setListArray(int i, com.dalrevel.xmlconfig.List list)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.dalrevel.xmlconfig.List target = null;
            target = (com.dalrevel.xmlconfig.List)get_store().
                find_element_user(LIST$10, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // XmlObject.set gives the existing list element at i the value of the given list,
            // rather than adding a new element.
            target.set(list);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "list" element
     */
    public com.dalrevel.xmlconfig.List insertNewList(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.dalrevel.xmlconfig.List target = null;
            // The inserted list element starts empty; the list view's add immediately fills it
            // from the argument.
            target = (com.dalrevel.xmlconfig.List)get_store().
                insert_element_user(LIST$10, i);

            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "list" element
     */
    public com.dalrevel.xmlconfig.List addNewList()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.dalrevel.xmlconfig.List target = null;
            target = (com.dalrevel.xmlconfig.List)get_store().
                add_element_user(LIST$10);

            return target;
        }
    }
    
    /**
     * Removes the ith "list" element
     */
    public void removeList(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes only the i-th list-named child; later ones move down by one.
            get_store().remove_element(LIST$10, i);
        }
    }
    
    /**
     * Gets a live list view of all "choice" elements
     */
    public List<Choice> getChoiceList()
    {
        // Live view over choice children, with the same routing as the other views: get, set, add,
        // remove and size all go through the choice accessors below.
        class ChoiceList extends AbstractList<Choice>
        {
            public Choice get(int i)
                { return getChoiceArray(i); }
            
            public Choice set(int i, Choice o)
            {
                Choice old = getChoiceArray(i);
                setChoiceArray(i, o);
                return old;
            }
            
            public void add(int i, Choice o)
                { insertNewChoice(i).set(o); }
            
            public Choice remove(int i)
            {
                Choice old = getChoiceArray(i);
                removeChoice(i);
                return old;
            }
            
            public int size()
                { return sizeOfChoiceArray(); }
            
        }
        
        synchronized (monitor())
        {
            check_orphaned();
            return new ChoiceList();
        }
    }
    
    /**
     * Gets array of all "choice" elements
     */
    public Choice[] getChoiceArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List<Choice> targetList = new ArrayList<Choice>();
            // Collects choice children in document order into a new array; an empty group yields a
            // zero-length array.
            get_store().find_all_element_users(CHOICE$12,targetList);
            Choice[] result = new Choice[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "choice" element
     */
    public Choice getChoiceArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Choice target = null;
            target = (Choice)get_store().
                find_element_user(CHOICE$12, i);

            // No choice child at i, so IndexOutOfBoundsException, which keeps ChoiceList.get
            // within the List contract.
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "choice" element
     */
    public int sizeOfChoiceArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(CHOICE$12);
        }
    }
    
    /**
     * Sets array of all "choice" element
     */
    public void setChoiceArray(Choice[] choiceArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Brings the choice sequence into line with choiceArray; the other six element kinds
            // are not touched.
            arraySetterHelper(choiceArray, CHOICE$12);
        }
    }
    
    /**
     * Sets ith "choice" element
     */
    public void setChoiceArray(int i, Choice choice)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Choice target = null;
            target = (Choice)get_store().
                find_element_user(CHOICE$12, i);

            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // Overwrites the value of the existing choice element at i; the number of choice
            // children does not change.
            target.set(choice);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "choice" element
     */
    public Choice insertNewChoice(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Choice target = null;
            // With two choices, i = 0 places the new element first and moves the old ones to
            // indexes 1 and 2.
            target = (Choice)get_store().
                insert_element_user(CHOICE$12, i);

            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "choice" element
     */
    public Choice addNewChoice()
    {
        synchronized (monitor())
        {
            check_orphaned();
            Choice target = null;
            target = (Choice)get_store().
                add_element_user(CHOICE$12);

            return target;
        }
    }
    
    /**
     * Removes the ith "choice" element
     */
    public void removeChoice(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, later choice children shift down and ChoiceList.size() drops by one.
            get_store().remove_element(CHOICE$12, i);
        }
    }
    
    /**
     * Gets the "hidden" attribute
     */
    public boolean getHidden()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // Returns null when the hidden attribute is absent, which the next check turns into a
            // default.
            target = (SimpleValue)get_store().find_attribute_user(HIDDEN$14);
            if (target == null)
            {
                // An absent hidden attribute reads as false, so getHidden() alone cannot tell an
                // absent attribute from hidden="false"; isSetHidden() makes that distinction.
                return false;
            }
            // Present attribute: its lexical value is interpreted as an XML boolean.
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "hidden" attribute
     */
    public XmlBoolean xgetHidden()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            // Unlike getHidden(), an absent attribute gives null here rather than a default value.
            target = (XmlBoolean)get_store().find_attribute_user(HIDDEN$14);
            return target;
        }
    }
    
    /**
     * True if has "hidden" attribute
     */
    public boolean isSetHidden()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // True as soon as the attribute is present, whatever its value, so hidden="false"
            // still counts as set.
            return get_store().find_attribute_user(HIDDEN$14) != null;
        }
    }
    
    /**
     * Sets the "hidden" attribute
     */
    public void setHidden(boolean hidden)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(HIDDEN$14);
            // Creates the attribute on first write, so setHidden(false) makes isSetHidden() true
            // even though getHidden() reads the same as before.
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(HIDDEN$14);
            }
            // The value is written only after the attribute is known to exist, whether found or
            // just created.
            target.setBooleanValue(hidden);
        }
    }
    
    /**
     * Sets (as xml) the "hidden" attribute
     */
    public void xsetHidden(XmlBoolean hidden)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(HIDDEN$14);
            if (target == null)
            {
                // Same find-or-create step as setHidden, so the attribute exists before set copies
                // the XmlBoolean's value into it.
                target = (XmlBoolean)get_store().add_attribute_user(HIDDEN$14);
            }
            target.set(hidden);
        }
    }
    
    /**
     * Unsets the "hidden" attribute
     */
    public void unsetHidden()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal getHidden() falls back to false and xgetHidden() returns null.
            get_store().remove_attribute(HIDDEN$14);
        }
    }
    
    /**
     * Gets the "generated" attribute
     */
    public boolean getGenerated()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // Looked up without a namespace, matching the unqualified generated attribute.
            target = (SimpleValue)get_store().find_attribute_user(GENERATED$16);
            if (target == null)
            {
                // An absent generated attribute reads as false; isSetGenerated() tells absence
                // apart from an explicit false.
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "generated" attribute
     */
    public XmlBoolean xgetGenerated()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            // Returns null when the generated attribute is missing, with no default applied.
            target = (XmlBoolean)get_store().find_attribute_user(GENERATED$16);
            return target;
        }
    }
    
    /**
     * True if has "generated" attribute
     */
    public boolean isSetGenerated()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence test only: generated="false" still makes this return true.
            return get_store().find_attribute_user(GENERATED$16) != null;
        }
    }
    
    /**
     * Sets the "generated" attribute
     */
    public void setGenerated(boolean generated)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(GENERATED$16);

            // When the attribute is missing it is added first, so a later getGenerated() returns
            // exactly the value written here.
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(GENERATED$16);
            }
            target.setBooleanValue(generated);
        }
    }
    
    /**
     * Sets (as xml) the "generated" attribute
     */
    public void xsetGenerated(XmlBoolean generated)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(GENERATED$16);

            if (target == null)
            {
                // Find-or-create, as in setGenerated, so set below always has an attribute to
                // write into.
                target = (XmlBoolean)get_store().add_attribute_user(GENERATED$16);
            }
            // Takes the value of the given XmlBoolean as the attribute's value.
            target.set(generated);
        }
    }
    
    /**
     * Unsets the "generated" attribute
     */
    public void unsetGenerated()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the attribute, after which getGenerated() returns false and isSetGenerated()
            // returns false.
            get_store().remove_attribute(GENERATED$16);
        }
    }

}
