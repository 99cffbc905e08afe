/*
 * Gives typed Java access to a list element held in an XMLBeans store: six kinds of repeated child
 * element (boolean, long, string, secret, encrypted, choice) and one optional readonly attribute.
 * Each kind gets the same operations, all keyed on one QName constant: a live java.util.List view,
 * a snapshot array, indexed get and set, a count, whole-array replacement, insertion at a
 * position, appending and removal. Every accessor of the outer class takes monitor() and calls
 * check_orphaned before touching get_store(), so calls sharing that monitor run one at a time and
 * a detached object fails early. The List views keep no data of their own and route each call back
 * through the indexed accessors.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.BooleanListElement;
import com.dalrevel.xmlconfig.Choice;
import com.dalrevel.xmlconfig.ListElement;
import com.dalrevel.xmlconfig.LongListElement;
import com.dalrevel.xmlconfig.StringListElement;

import java.util.AbstractList;
import java.util.List;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML list element.
 *
 * This is a complex type.
 */
public class ListElementImpl extends XmlComplexContentImpl implements ListElement
{
    /**
     * Element names in the shared namespace. Each kind's accessors see only children whose name
     * matches its constant exactly, so a different local name or namespace here would make that
     * kind look empty.
     */
    private static final javax.xml.namespace.QName BOOLEAN$0 = 
        new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "boolean");
    private static final javax.xml.namespace.QName LONG$2 = 
        new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "long");
    private static final javax.xml.namespace.QName STRING$4 = 
        new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "string");
    private static final javax.xml.namespace.QName SECRET$6 = 
        new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "secret");
    private static final javax.xml.namespace.QName ENCRYPTED$8 = 
        new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "encrypted");
    private static final javax.xml.namespace.QName CHOICE$10 = 
        new javax.xml.namespace.QName("http://dalrevel.com/xmlconfig", "choice");
    /**
     * The readonly attribute uses an empty namespace URI, so it is matched as an unqualified
     * attribute, unlike the namespaced child elements above.
     */
    private static final javax.xml.namespace.QName READONLY$12 = 
        new javax.xml.namespace.QName("", "readonly");
    

    /**
     * The schema type is passed to the XMLBeans base class, which ties this object's content
     * handling to that type.
     */
    public ListElementImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Returns a fresh view object on each call rather than a copy of the elements. Reads and
     * writes through the view go straight to the store, and each view method locks on its own, so
     * a loop over the view is not atomic as a whole.
     */
    public List<BooleanListElement> getBooleanList()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // The local class is an inner class of this instance, so its unqualified calls such as
            // getBooleanArray(i) resolve to this object's accessors.
            class BooleanList extends AbstractList<BooleanListElement>
            {
                public BooleanListElement get(int i)
                {
                    return ListElementImpl.this.getBooleanArray(i);
                }
                
                /**
                 * getBooleanArray(i) runs first, so an index with no element throws
                 * IndexOutOfBoundsException before anything is written.
                 */
                public BooleanListElement set(int i, BooleanListElement e)
                {
                    BooleanListElement old = getBooleanArray(i);
                    setBooleanArray(i, e);
                    return old;
                }
                
                /**
                 * Creates an empty boolean element at position i, then copies e's content into it;
                 * e itself is not attached. AbstractList.add(e) calls add(size(), e), so with 2
                 * booleans present, add(e) becomes insertNewBoolean(2) and appends.
                 */
                public void add(int i, BooleanListElement e)
                {
                    insertNewBoolean(i).set(e);
                }
                
                /**
                 * The element is looked up before removal, so a bad index throws from the lookup
                 * and the store is left unchanged.
                 */
                public BooleanListElement remove(int i)
                {
                    BooleanListElement old = getBooleanArray(i);
                    removeBoolean(i);
                    return old;
                }
                
                /**
                 * Counted from the store on every call, so the view's size follows elements added
                 * or removed through any other accessor.
                 */
                public int size()
                {
                    return sizeOfBooleanArray();
                }
                
            }
            
            return new BooleanList();
        }
    }
    
    /**
     * Builds a snapshot: the array's length and membership are fixed when it is built, although
     * each entry is the store's own element object, not a copy.
     */
    public BooleanListElement[] getBooleanArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            java.util.List targetList = new java.util.ArrayList();
            // The store fills targetList with every child named boolean, in document order; with
            // none present the result is an empty array, not null.
            get_store().find_all_element_users(BOOLEAN$0, targetList);
            BooleanListElement[] result = new BooleanListElement[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * The index counts only boolean children. With children boolean, string, boolean, index 1
     * returns the third child, and index 2 throws.
     */
    public BooleanListElement getBooleanArray(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            BooleanListElement target = null;
            target = (BooleanListElement)get_store().find_element_user(BOOLEAN$0, i);
            // A null from the store means there is no boolean at that index, which is reported as
            // IndexOutOfBoundsException rather than returned.
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Counts only children named boolean; other kinds in the same element do not add to it.
     */
    public int sizeOfBooleanArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            return get_store().count_elements(BOOLEAN$0);
        }
    }
    
    public void setBooleanArray(BooleanListElement[] booleanArray)
    {
        synchronized(monitor())
        {
            check_orphaned();
            // arraySetterHelper makes the run of boolean children match the array, so its length
            // becomes the new count and its entries supply the contents.
            arraySetterHelper(booleanArray, BOOLEAN$0);
        }
    }
    
    /**
     * Replaces the content of an existing boolean in place; it never creates one, so i must be
     * below sizeOfBooleanArray().
     */
    public void setBooleanArray(int i, BooleanListElement aBoolean)
    {
        synchronized(monitor())
        {
            check_orphaned();
            BooleanListElement target = null;
            target = (BooleanListElement)get_store().find_element_user(BOOLEAN$0, i);
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            
            // set copies aBoolean's value into the stored element, so later changes to aBoolean do
            // not reach the document.
            target.set(aBoolean);
        }
    }
    
    /**
     * Creates an empty boolean at position i among the boolean children and returns it for the
     * caller to fill. With 3 booleans, i = 3 places it after the last one.
     */
    public BooleanListElement insertNewBoolean(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            BooleanListElement target = null;
            target = (BooleanListElement)get_store().insert_element_user(BOOLEAN$0, i);
            return target;
        }
    }
    
    /**
     * Appends an empty boolean after the existing booleans and returns it, so the count grows by
     * one.
     */
    public BooleanListElement addNewBoolean()
    {
        synchronized(monitor())
        {
            check_orphaned();
            BooleanListElement target = null;
            target = (BooleanListElement)get_store().add_element_user(BOOLEAN$0);
            return target;
        }
    }
    
    /**
     * The booleans after i shift down by one, so index i then names what was at i + 1.
     */
    public void removeBoolean(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            get_store().remove_element(BOOLEAN$0, i);
        }
    }
    
    /**
     * The long view works like the boolean one but over children named long, routing through
     * getLongArray(i), setLongArray, insertNewLong, removeLong and sizeOfLongArray.
     */
    public List<LongListElement> getLongList()
    {
        synchronized(monitor())
        {
            check_orphaned();
            class LongList extends AbstractList<LongListElement>
            {
                public LongListElement get(int i)
                {
                    return ListElementImpl.this.getLongArray(i);
                }
                
                public LongListElement set(int i, LongListElement e)
                {
                    LongListElement old = getLongArray(i);
                    setLongArray(i, e);
                    return old;
                }
                
                public void add(int i, LongListElement e)
                {
                    // insertNewLong(i) makes a blank long at i, then set copies e into it. On an
                    // empty list add(0, e) gives one long holding e's value.
                    insertNewLong(i).set(e);
                }
                
                public LongListElement remove(int i)
                {
                    LongListElement old = getLongArray(i);
                    removeLong(i);
                    return old;
                }
                
                public int size()
                {
                    return sizeOfLongArray();
                }
                
            }
            
            return new LongList();
        }
    }
    
    public LongListElement[] getLongArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Filled in document order with every long child; the array is sized from the filled
            // list, so it never has trailing null slots.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(LONG$2, targetList);
            LongListElement[] result = new LongListElement[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Position i counts long children only. With children string, long, long, index 0 returns the
     * second child.
     */
    public LongListElement getLongArray(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            LongListElement target = null;
            target = (LongListElement)get_store().find_element_user(LONG$2, i);
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    public int sizeOfLongArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            return get_store().count_elements(LONG$2);
        }
    }
    
    public void setLongArray(LongListElement[] longArray)
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Makes the long children match longArray in count and content; an empty array leaves
            // no long children.
            arraySetterHelper(longArray, LONG$2);
        }
    }
    
    /**
     * Overwrites the value of the long already at i; out of range gives IndexOutOfBoundsException,
     * not an append.
     */
    public void setLongArray(int i, LongListElement aLong)
    {
        synchronized(monitor())
        {
            check_orphaned();
            LongListElement target = null;
            target = (LongListElement)get_store().find_element_user(LONG$2, i);
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            
            target.set(aLong);
        }
    }
    
    public LongListElement insertNewLong(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            LongListElement target = null;
            // The new long is placed at index i among the long children, and any long that held i
            // moves to i + 1.
            target = (LongListElement)get_store().insert_element_user(LONG$2, i);
            return target;
        }
    }
    
    /**
     * Always adds at the end of the long run, which is the same as
     * insertNewLong(sizeOfLongArray()).
     */
    public LongListElement addNewLong()
    {
        synchronized(monitor())
        {
            check_orphaned();
            LongListElement target = null;
            target = (LongListElement)get_store().add_element_user(LONG$2);
            return target;
        }
    }
    
    public void removeLong(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            get_store().remove_element(LONG$2, i);
        }
    }
    
    /**
     * The string view maps List calls onto the string accessors of this object; it stores nothing,
     * so two views from separate calls see the same data.
     */
    public List<StringListElement> getStringList()
    {
        synchronized(monitor())
        {
            check_orphaned();
            class StringList extends AbstractList<StringListElement>
            {
                public StringListElement get(int i)
                {
                    return ListElementImpl.this.getStringArray(i);
                }
                
                public StringListElement set(int i, StringListElement e)
                {
                    StringListElement old = getStringArray(i);
                    setStringArray(i, e);
                    return old;
                }
                
                public void add(int i, StringListElement e)
                {
                    // Inserting at i shifts existing strings at i and beyond up by one before e's
                    // content is copied into the new element.
                    insertNewString(i).set(e);
                }
                
                public StringListElement remove(int i)
                {
                    StringListElement old = getStringArray(i);
                    removeString(i);
                    return old;
                }
                
                public int size()
                {
                    return sizeOfStringArray();
                }
                
            }
            
            return new StringList();
        }
    }
    
    public StringListElement[] getStringArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Captures the string children present now; strings added or removed later do not
            // change this array's length.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(STRING$4, targetList);
            StringListElement[] result = new StringListElement[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    public StringListElement getStringArray(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            // The cast holds because the store creates users for this name from the schema type; a
            // null means no string at index i.
            target = (StringListElement)get_store().find_element_user(STRING$4, i);
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    public int sizeOfStringArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            return get_store().count_elements(STRING$4);
        }
    }
    
    public void setStringArray(StringListElement[] stringArray)
    {
        synchronized(monitor())
        {
            check_orphaned();
            // The run of string children is made to match stringArray, adding or removing elements
            // as the lengths require.
            arraySetterHelper(stringArray, STRING$4);
        }
    }
    
    public void setStringArray(int i, StringListElement string)
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement)get_store().find_element_user(STRING$4, i);
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            
            // Copies the given value into the existing string element; the argument object is not
            // placed in the document.
            target.set(string);
        }
    }
    
    public StringListElement insertNewString(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement)get_store().insert_element_user(STRING$4, i);
            return target;
        }
    }
    
    public StringListElement addNewString()
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            // The returned element is already attached at the end of the string run, so its value
            // can be set after the call.
            target = (StringListElement)get_store().add_element_user(STRING$4);
            return target;
        }
    }
    
    public void removeString(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            get_store().remove_element(STRING$4, i);
        }
    }
    
    /**
     * Secret, string and encrypted children all use StringListElement; they differ only by QName,
     * so each view sees only its own name.
     */
    public List<StringListElement> getSecretList()
    {
        synchronized(monitor())
        {
            check_orphaned();
            class SecretList extends AbstractList<StringListElement>
            {
                public StringListElement get(int i)
                {
                    return ListElementImpl.this.getSecretArray(i);
                }
                
                public StringListElement set(int i, StringListElement e)
                {
                    StringListElement old = getSecretArray(i);
                    setSecretArray(i, e);
                    return old;
                }
                
                public void add(int i, StringListElement e)
                {
                    // Adds a blank secret at i and copies e into it; appending through add(e) uses
                    // i equal to the current secret count.
                    insertNewSecret(i).set(e);
                }
                
                public StringListElement remove(int i)
                {
                    StringListElement old = getSecretArray(i);
                    removeSecret(i);
                    return old;
                }
                
                public int size()
                {
                    return sizeOfSecretArray();
                }
                
            }
            
            return new SecretList();
        }
    }
    
    public StringListElement[] getSecretArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Collects only children named secret; string or encrypted children are left out even
            // though they share the Java type.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(SECRET$6, targetList);
            StringListElement[] result = new StringListElement[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    public StringListElement getSecretArray(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            // With 2 secrets present, indexes 0 and 1 return them and index 2 gives a null from
            // the store and then the exception below.
            target = (StringListElement)get_store().find_element_user(SECRET$6, i);
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    public int sizeOfSecretArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            return get_store().count_elements(SECRET$6);
        }
    }
    
    public void setSecretArray(StringListElement[] secretArray)
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Replaces all secret children together; string and encrypted children with the same
            // Java type are not touched.
            arraySetterHelper(secretArray, SECRET$6);
        }
    }
    
    public void setSecretArray(int i, StringListElement secret)
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement)get_store().find_element_user(SECRET$6, i);
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            
            // The value of secret is copied into the element already at index i.
            target.set(secret);
        }
    }
    
    public StringListElement insertNewSecret(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            // Inserts a blank secret at i; values at i and above move up one place.
            target = (StringListElement)get_store().insert_element_user(SECRET$6, i);
            return target;
        }
    }
    
    public StringListElement addNewSecret()
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement)get_store().add_element_user(SECRET$6);
            return target;
        }
    }
    
    public void removeSecret(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            get_store().remove_element(SECRET$6, i);
        }
    }
    
    /**
     * The encrypted view routes get, set, add, remove and size to the encrypted accessors, so each
     * step takes and drops the lock again.
     */
    public List<StringListElement> getEncryptedList()
    {
        synchronized(monitor())
        {
            check_orphaned();
            class EncryptedList extends AbstractList<StringListElement>
            {
                public StringListElement get(int i)
                {
                    return ListElementImpl.this.getEncryptedArray(i);
                }
                
                public StringListElement set(int i, StringListElement e)
                {
                    StringListElement old = getEncryptedArray(i);
                    setEncryptedArray(i, e);
                    return old;
                }
                
                public void add(int i, StringListElement e)
                {
                    // insertNewEncrypted(i) creates the element, then set copies e's content into
                    // it.
                    insertNewEncrypted(i).set(e);
                }
                
                public StringListElement remove(int i)
                {
                    StringListElement old = getEncryptedArray(i);
                    removeEncrypted(i);
                    return old;
                }
                
                public int size()
                {
                    return sizeOfEncryptedArray();
                }
                
            }
            
            return new EncryptedList();
        }
    }
    
    public StringListElement[] getEncryptedArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            java.util.List targetList = new java.util.ArrayList();
            // The store adds each encrypted child to the list in document order, then the list is
            // copied into a typed array of the same size.
            get_store().find_all_element_users(ENCRYPTED$8, targetList);
            StringListElement[] result = new StringListElement[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Index i counts encrypted children only; an index not below sizeOfEncryptedArray() raises
     * IndexOutOfBoundsException.
     */
    public StringListElement getEncryptedArray(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement)get_store().find_element_user(ENCRYPTED$8, i);
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    public int sizeOfEncryptedArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            return get_store().count_elements(ENCRYPTED$8);
        }
    }
    
    public void setEncryptedArray(StringListElement[] encryptedArray)
    {
        synchronized(monitor())
        {
            check_orphaned();
            arraySetterHelper(encryptedArray, ENCRYPTED$8);
        }
    }
    
    /**
     * The element at i must already exist; its content is replaced by a copy of encrypted.
     */
    public void setEncryptedArray(int i, StringListElement encrypted)
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement)get_store().find_element_user(ENCRYPTED$8, i);
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            
            target.set(encrypted);
        }
    }
    
    public StringListElement insertNewEncrypted(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement)get_store().insert_element_user(ENCRYPTED$8, i);
            return target;
        }
    }
    
    /**
     * The new encrypted element goes after the existing ones and comes back empty for the caller
     * to fill.
     */
    public StringListElement addNewEncrypted()
    {
        synchronized(monitor())
        {
            check_orphaned();
            StringListElement target = null;
            target = (StringListElement)get_store().add_element_user(ENCRYPTED$8);
            return target;
        }
    }
    
    /**
     * After removal, later encrypted children each move down by one index.
     */
    public void removeEncrypted(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            get_store().remove_element(ENCRYPTED$8, i);
        }
    }
    
    /**
     * The choice view is backed by the choice accessors, so writes through it go straight to the
     * document.
     */
    public List<Choice> getChoiceList()
    {
        synchronized(monitor())
        {
            check_orphaned();
            class ChoiceList extends AbstractList<Choice>
            {
                public Choice get(int i)
                {
                    return ListElementImpl.this.getChoiceArray(i);
                }
                
                public Choice set(int i, Choice e)
                {
                    Choice old = getChoiceArray(i);
                    setChoiceArray(i, e);
                    return old;
                }
                
                public void add(int i, Choice e)
                {
                    // Creates a blank choice at i and copies e into it. With 1 choice present,
                    // add(1, e) appends a second one.
                    insertNewChoice(i).set(e);
                }
                
                public Choice remove(int i)
                {
                    Choice old = getChoiceArray(i);
                    removeChoice(i);
                    return old;
                }
                
                public int size()
                {
                    return sizeOfChoiceArray();
                }
                
            }
            
            return new ChoiceList();
        }
    }
    
    public Choice[] getChoiceArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Collected in document order; an element without choice children gives a zero-length
            // array.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(CHOICE$10, targetList);
            Choice[] result = new Choice[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Looks up the i-th child named choice; a null from the store becomes
     * IndexOutOfBoundsException.
     */
    public Choice getChoiceArray(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            Choice target = null;
            target = (Choice)get_store().find_element_user(CHOICE$10, i);
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    public int sizeOfChoiceArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            return get_store().count_elements(CHOICE$10);
        }
    }
    
    public void setChoiceArray(Choice[] choiceArray)
    {
        synchronized(monitor())
        {
            check_orphaned();
            // The choice children are made to match choiceArray, which sets both their count and
            // their contents.
            arraySetterHelper(choiceArray, CHOICE$10);
        }
    }
    
    public void setChoiceArray(int i, Choice choice)
    {
        synchronized(monitor())
        {
            check_orphaned();
            Choice target = null;
            target = (Choice)get_store().find_element_user(CHOICE$10, i);
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            
            // Copies choice's content into the existing element at index i; nothing is inserted.
            target.set(choice);
        }
    }
    
    public Choice insertNewChoice(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            Choice target = null;
            // The new choice takes index i, and the choices from i onward each move up one.
            target = (Choice)get_store().insert_element_user(CHOICE$10, i);
            return target;
        }
    }
    
    public Choice addNewChoice()
    {
        synchronized(monitor())
        {
            check_orphaned();
            Choice target = null;
            target = (Choice)get_store().add_element_user(CHOICE$10);
            return target;
        }
    }
    
    /**
     * Deletes the i-th choice child; the rest close the gap, so sizeOfChoiceArray() falls by one.
     */
    public void removeChoice(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            get_store().remove_element(CHOICE$10, i);
        }
    }
    
    /**
     * Reads readonly as a Java boolean; when the attribute is absent the result is false, so false
     * alone cannot tell absent from an explicit false.
     */
    public boolean getReadonly()
    {
        synchronized(monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(READONLY$12);
            if(target == null)
            {
                return false;
            }
            // The attribute's text is read through the XMLBeans simple-value conversion to
            // boolean.
            return target.getBooleanValue();
        }
    }
    
    /**
     * Unlike getReadonly, this returns null when the attribute is absent, and otherwise the live
     * attribute object.
     */
    public XmlBoolean xgetReadonly()
    {
        synchronized(monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(READONLY$12);
            return target;
        }
    }
    
    /**
     * True exactly when the attribute is present, whatever its value; use this to tell absent from
     * an explicit false.
     */
    public boolean isSetReadonly()
    {
        synchronized(monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(READONLY$12) != null;
        }
    }
    
    /**
     * Creates the attribute when absent, then writes the value, so after this call isSetReadonly()
     * is true.
     */
    public void setReadonly(boolean readonly)
    {
        synchronized(monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(READONLY$12);
            if(target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(READONLY$12);
            }
            // Writes the boolean into the attribute found or just created above.
            target.setBooleanValue(readonly);
        }
    }
    
    /**
     * Like setReadonly, but copies the value from an XmlBoolean into the attribute instead of
     * taking a Java boolean.
     */
    public void xsetReadonly(XmlBoolean readonly)
    {
        synchronized(monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(READONLY$12);
            if(target == null)
            {
                target = (XmlBoolean)get_store().add_attribute_user(READONLY$12);
            }
            target.set(readonly);
        }
    }
    
    /**
     * Removes the attribute; afterwards getReadonly() returns false and xgetReadonly() returns
     * null.
     */
    public void unsetReadonly()
    {
        synchronized(monitor())
        {
            check_orphaned();
            get_store().remove_attribute(READONLY$12);
        }
    }
}
