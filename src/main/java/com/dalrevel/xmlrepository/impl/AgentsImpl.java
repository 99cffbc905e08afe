/*
 * Maps the "agent" child elements of an XML store onto plain strings and onto XmlToken objects.
 * Every outer method other than the constructor locks the object's monitor and runs check_orphaned
 * before it finds, counts, inserts or removes elements matching AGENT$0 by position. The two List
 * views hold no data of their own: each of their calls re-reads the store through the indexed
 * methods. String methods convert through SimpleValue, while the x-methods hand out or copy into
 * the stored XmlToken objects themselves.
 */
package com.dalrevel.xmlrepository.impl;

import com.dalrevel.xmlrepository.Agents;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlToken;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * The "agents" of a repository user: the agent groups it belongs to, as "agent" elements.
 */
public class AgentsImpl extends XmlComplexContentImpl implements Agents {
    /**
     * sType is the schema type this instance is bound to; it is handed straight to
     * XmlComplexContentImpl.
     */
    public AgentsImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Elements are matched by both namespace and local name, so an "agent" element in another
     * namespace is neither counted nor returned.
     */
    private static final QName AGENT$0 =
            new QName("http://dalrevel.com/xmlrepository", "agent");

    /**
     * Gets a List of "agent" elements
     */
    public List<String> getAgentList() {
        // A live view: AbstractList builds iterator, addAll and the other methods on these
        // overrides. Each override makes separate locked calls, so a set or remove, which reads
        // and then writes, is not atomic against other threads.
        final class AgentList extends AbstractList<String> {
            @Override
            public String get(int i) {
                return AgentsImpl.this.getAgentArray(i);
            }

            @Override
            public String set(int i, String o) {
                // The old value is read before it is overwritten, so that set returns the previous
                // string as the List contract requires.
                String old = AgentsImpl.this.getAgentArray(i);
                AgentsImpl.this.setAgentArray(i, o);
                return old;
            }

            @Override
            public void add(int i, String o) {
                // Inserts at position i, so the element that held i and all later ones move up by
                // one.
                AgentsImpl.this.insertAgent(i, o);
            }

            @Override
            public String remove(int i) {
                // The value is captured first, because once removeAgent runs, position i holds the
                // next element or nothing.
                String old = AgentsImpl.this.getAgentArray(i);
                AgentsImpl.this.removeAgent(i);
                return old;
            }

            @Override
            public int size() {
                return AgentsImpl.this.sizeOfAgentArray();
            }

        }

        // The lock and the orphan check cover only the creation of the view; later reads through
        // the view take the lock on every call.
        synchronized (monitor()) {
            check_orphaned();
            return new AgentList();
        }
    }

    /**
     * Gets array of all "agent" elements
     */
    public String[] getAgentArray() {
        synchronized (monitor()) {
            check_orphaned();
            // Unlike the List view, this builds a snapshot: with two agent elements "a" and "b",
            // it returns a new array of length 2 that does not follow later changes.
            List<XmlToken> targetList = new ArrayList<XmlToken>();
            get_store().find_all_element_users(AGENT$0, targetList);
            String[] result = new String[targetList.size()];
            for (int i = 0, len = targetList.size() ; i < len ; i++)
                result[i] = ((SimpleValue)targetList.get(i)).getStringValue();
            return result;
        }
    }

    /**
     * Gets ith "agent" element
     */
    public String getAgentArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // find_element_user returns null when there is no element at position i, for example i
            // = 2 with two agents; that case becomes IndexOutOfBoundsException.
            target = (SimpleValue)get_store().find_element_user(AGENT$0, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) a List of "agent" elements
     */
    public List<XmlToken> xgetAgentList() {
        // Same live view as getAgentList, but it hands out the stored XmlToken objects, so
        // changing one changes the document.
        final class AgentList extends AbstractList<XmlToken> {
            @Override
            public XmlToken get(int i) {
                return AgentsImpl.this.xgetAgentArray(i);
            }

            @Override
            public XmlToken set(int i, XmlToken o) {
                XmlToken old = AgentsImpl.this.xgetAgentArray(i);
                AgentsImpl.this.xsetAgentArray(i, o);
                return old;
            }

            @Override
            public void add(int i, XmlToken o) {
                // An empty element is inserted at i first, and then the value of o is copied into
                // it; o itself is not placed into the store.
                AgentsImpl.this.insertNewAgent(i).set(o);
            }

            @Override
            public XmlToken remove(int i) {
                XmlToken old = AgentsImpl.this.xgetAgentArray(i);
                AgentsImpl.this.removeAgent(i);
                return old;
            }

            @Override
            public int size() {
                return AgentsImpl.this.sizeOfAgentArray();
            }

        }

        synchronized (monitor()) {
            check_orphaned();
            return new AgentList();
        }
    }

    /**
     * Gets array of all "agent" elements
     */
    public XmlToken[] xgetAgentArray() {
        synchronized (monitor()) {
            check_orphaned();
            List<XmlToken> targetList = new ArrayList<XmlToken>();
            get_store().find_all_element_users(AGENT$0, targetList);
            XmlToken[] result = new XmlToken[targetList.size()];
            // The array is pre-sized to the count found, so toArray fills it in document order.
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets (as xml) ith "agent" element
     */
    public XmlToken xgetAgentArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(AGENT$0, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Returns number of "agent" element
     */
    public int sizeOfAgentArray() {
        synchronized (monitor()) {
            check_orphaned();
            // Counts only elements matching AGENT$0; the List views use this count as their size.
            return get_store().count_elements(AGENT$0);
        }
    }

    /**
     * Sets array of all "agent" element
     */
    public void setAgentArray(String[] agentArray) {
        synchronized (monitor()) {
            check_orphaned();
            // Replaces the agent elements with the values of the array, in order.
            arraySetterHelper(agentArray, AGENT$0);
        }
    }

    /**
     * Sets ith "agent" element
     */
    public void setAgentArray(int i, String agent) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(AGENT$0, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            // Changes an existing element only; an index with no element throws instead of
            // appending.
            target.setStringValue(agent);
        }
    }

    /**
     * Sets (as xml) array of all "agent" element
     */
    public void xsetAgentArray(XmlToken[] agentArray) {
        synchronized (monitor()) {
            check_orphaned();
            arraySetterHelper(agentArray, AGENT$0);
        }
    }

    /**
     * Sets (as xml) ith "agent" element
     */
    public void xsetAgentArray(int i, XmlToken agent) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().find_element_user(AGENT$0, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            // Copies the value of the given token into the stored element; the stored object stays
            // the same.
            target.set(agent);
        }
    }

    /**
     * Inserts the value as the ith "agent" element
     */
    public void insertAgent(int i, String agent) {
        synchronized (monitor()) {
            check_orphaned();
            // The new element is created at i, pushing later ones up, and only then receives its
            // string.
            SimpleValue target =
                (SimpleValue)get_store().insert_element_user(AGENT$0, i);
            target.setStringValue(agent);
        }
    }

    /**
     * Appends the value as the last "agent" element
     */
    public void addAgent(String agent) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // Appends after the last agent element, so the new value gets index sizeOfAgentArray()
            // - 1.
            target = (SimpleValue)get_store().add_element_user(AGENT$0);
            target.setStringValue(agent);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "agent" element
     */
    public XmlToken insertNewAgent(int i) {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            // Returns the new, empty element still attached to the store; callers fill it through
            // set, as the XmlToken list's add does.
            target = (XmlToken)get_store().insert_element_user(AGENT$0, i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "agent" element
     */
    public XmlToken addNewAgent() {
        synchronized (monitor()) {
            check_orphaned();
            XmlToken target = null;
            target = (XmlToken)get_store().add_element_user(AGENT$0);
            return target;
        }
    }

    /**
     * Removes the ith "agent" element
     */
    public void removeAgent(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(AGENT$0, i);
        }
    }
}
