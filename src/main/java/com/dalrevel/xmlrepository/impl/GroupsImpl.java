/*
 * Maps the "group" child elements of an XML store onto strings and onto XmlToken objects. Every
 * outer method other than the constructor locks the object's monitor and calls check_orphaned
 * before it touches elements matching GROUP$0 by position. The live List views keep no copy: get,
 * set, add, remove and size each call the indexed methods again. Array getters return snapshots,
 * and the string forms convert through SimpleValue, while the x-forms use the stored tokens.
 */
package com.dalrevel.xmlrepository.impl;

import com.dalrevel.xmlrepository.Groups;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlToken;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * The "groups" of a repository user: the group names, as "group" elements.
 */
public class GroupsImpl extends XmlComplexContentImpl implements Groups {
    /**
     * The schema type passed here is what this instance is bound to; XmlComplexContentImpl keeps
     * it.
     */
    public GroupsImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Matching uses both the repository namespace and the local name "group"; elements in other
     * namespaces are ignored.
     */
    private static final QName GROUP$0 =
            new QName("http://dalrevel.com/xmlrepository", "group");

    /**
     * Gets a List of "group" elements
     */
    public List<String> getGroupList() {
        // A view over the store, not a copy. AbstractList derives iteration and bulk methods from
        // these overrides, and each override locks separately, so compound steps are not atomic.
        final class GroupList extends AbstractList<String> {
            @Override
            public String get(int i) {
                return GroupsImpl.this.getGroupArray(i);
            }

            @Override
            public String set(int i, String o) {
                // The previous value is read first, so that set can return it as the List contract
                // requires.
                String old = GroupsImpl.this.getGroupArray(i);
                GroupsImpl.this.setGroupArray(i, o);
                return old;
            }

            @Override
            public void add(int i, String o) {
                // Inserting at i shifts the element at i and every later one up by one position.
                GroupsImpl.this.insertGroup(i, o);
            }

            @Override
            public String remove(int i) {
                // The value must be read before removal, since position i then refers to the
                // following element or to nothing.
                String old = GroupsImpl.this.getGroupArray(i);
                GroupsImpl.this.removeGroup(i);
                return old;
            }

            @Override
            public int size() {
                return GroupsImpl.this.sizeOfGroupArray();
            }

        }

        // Only the creation is locked here; the view's own calls each lock again when they reach
        // the store.
        synchronized (monitor()) {
            check_orphaned();
            return new GroupList();
        }
    }

    /**
     * Gets array of all "group" elements
     */
    public String[] getGroupArray() {
        synchronized (monitor()) {
            check_orphaned();
            // Builds a one-time copy: with group elements "x", "y" and "z", it returns a new array
            // of length 3 that later edits do not update.
            List<XmlToken> targetList = new ArrayList<XmlToken>();
            get_store().find_all_element_users(GROUP$0, targetList);
            String[] result = new String[targetList.size()];
            for (int i = 0, len = targetList.size() ; i < len ; i++)
                result[i] = ((SimpleValue)targetList.get(i)).getStringValue();
            return result;
        }
    }

    /**
     * Gets ith "group" element
     */
    public String getGroupArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // No element at position i yields null, for example i = 3 with three groups; it is
            // turned into IndexOutOfBoundsException.
            target = (SimpleValue)get_store().find_element_user(GROUP$0, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) a List of "group" elements
     */
    public List<XmlToken> xgetGroupList() {
        // Like getGroupList, but it exposes the stored XmlToken objects, so edits through them
        // change the document.
        final class GroupList extends AbstractList<XmlToken> {
            @Override
            public XmlToken get(int i) {
                return GroupsImpl.this.xgetGroupArray(i);
            }

            @Override
            public XmlToken set(int i, XmlToken o) {
                XmlToken old = GroupsImpl.this.xgetGroupArray(i);
                GroupsImpl.this.xsetGroupArray(i, o);
                return old;
            }

            @Override
            public void add(int i, XmlToken o) {
                // Creates an empty element at i, then copies the value of o into it; o itself is
                // not inserted.
                GroupsImpl.this.insertNewGroup(i).set(o);
            }

            @Override
            public XmlToken remove(int i) {
                XmlToken old = GroupsImpl.this.xgetGroupArray(i);
                GroupsImpl.this.removeGroup(i);
                return old;
            }

            @Override
            public int size() {
                return GroupsImpl.this.sizeOfGroupArray();
            }

        }

        synchronized (monitor()) {
            check_orphaned();
            return new GroupList();
        }
    }

    /**
     * Gets array of all "group" elements
     */
    public XmlToken[] xgetGroupArray() {
        synchronized (monitor()) {
            check_orphaned();
            List<XmlToken> targetList = new ArrayList<XmlToken>();
            get_store().find_all_element_users(GROUP$0, targetList);
            XmlToken[] result = new XmlToken[targetList.size()];
            // The array is sized to the match count beforehand, so it is filled in document order
            // without reallocation.
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets (as xml) ith "group" element
     */
    public XmlToken xgetGroupArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(GROUP$0, i);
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
            // The count of GROUP$0 elements only; both List views report it as their size.
            return get_store().count_elements(GROUP$0);
        }
    }

    /**
     * Sets array of all "group" element
     */
    public void setGroupArray(String[] groupArray) {
        synchronized (monitor()) {
            check_orphaned();
            // Replaces the group elements with the values of the array, in the same order.
            arraySetterHelper(groupArray, GROUP$0);
        }
    }

    /**
     * Sets ith "group" element
     */
    public void setGroupArray(int i, String group) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(GROUP$0, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            // Overwrites an existing element; it never appends, and a missing index throws.
            target.setStringValue(group);
        }
    }

    /**
     * Sets (as xml) array of all "group" element
     */
    public void xsetGroupArray(XmlToken[] groupArray) {
        synchronized (monitor()) {
            check_orphaned();
            arraySetterHelper(groupArray, GROUP$0);
        }
    }

    /**
     * Sets (as xml) ith "group" element
     */
    public void xsetGroupArray(int i, XmlToken group) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(GROUP$0, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            // Copies the token's value into the element already in the store rather than replacing
            // the element object.
            target.set(group);
        }
    }

    /**
     * Inserts the value as the ith "group" element
     */
    public void insertGroup(int i, String group) {
        synchronized (monitor()) {
            check_orphaned();
            // The element is inserted at i first, shifting later ones, and then given its string
            // value.
            SimpleValue target =
                (SimpleValue)get_store().insert_element_user(GROUP$0, i);
            target.setStringValue(group);
        }
    }

    /**
     * Appends the value as the last "group" element
     */
    public void addGroup(String group) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // Appends after the last group, so the new value ends at index sizeOfGroupArray() - 1.
            target = (SimpleValue)get_store().add_element_user(GROUP$0);
            target.setStringValue(group);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "group" element
     */
    public XmlToken insertNewGroup(int i) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            // The empty element returned stays attached to the store, and the XmlToken list's add
            // fills it right away.
            target = (XmlToken)get_store().insert_element_user(GROUP$0, i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "group" element
     */
    public XmlToken addNewGroup() {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().add_element_user(GROUP$0);
            return target;
        }
    }

    /**
     * Removes the ith "group" element
     */
    public void removeGroup(int i) {
        synchronized (monitor()) {
            check_orphaned();
            // Removes the element at position i, so every later group moves down one index.
            get_store().remove_element(GROUP$0, i);
        }
    }
}
