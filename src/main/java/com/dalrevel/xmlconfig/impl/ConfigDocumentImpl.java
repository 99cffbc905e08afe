/*
 * Backs a document whose root is a single config element, and defines that config type, which
 * holds an ordered run of section elements. The document finds, sets or appends the config child.
 * The config exposes its sections as an array snapshot, a live List view, and indexed get, set,
 * insert, add and remove calls. Every accessor locks the object's monitor, checks that the object
 * is still attached and then works through the store. The only fields are static names, so no
 * other state is kept in these objects.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.ConfigDocument;
import com.dalrevel.xmlconfig.Section;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * A document containing one config(@http://dalrevel.com/xmlconfig) element.
 *
 * This is a complex type.
 */
public class ConfigDocumentImpl extends XmlComplexContentImpl implements ConfigDocument {
    /**
     * Root element name in the config namespace.
     */
    private static final QName CONFIG = new QName("http://dalrevel.com/xmlconfig", "config");

    public ConfigDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Gets the "config" element
     */
    public Config getConfig() {
        synchronized (monitor()) {
            check_orphaned();
            Config target = null;
            target = (Config) get_store().find_element_user(CONFIG, 0);
            // A document with no config child returns null here.
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "config" element
     */
    public void setConfig(Config config) {
        synchronized (monitor()) {
            check_orphaned();
            Config target = null;
            target = (Config) get_store().find_element_user(CONFIG, 0);
            // Reuses the first config child when there is one, so setting twice does not add a
            // second root; the given config's content is set into it.
            if (target == null) {
                target = (Config) get_store().add_element_user(CONFIG);
            }
            target.set(config);
        }
    }

    /**
     * Appends and returns a new empty "config" element
     */
    public Config addNewConfig() {
        synchronized (monitor()) {
            check_orphaned();
            Config target = null;
            // Appends even when a config child already exists; getConfig and setConfig only reach
            // the first one.
            target = (Config) get_store().add_element_user(CONFIG);
            return target;
        }
    }

    /**
     * An XML config(@http://dalrevel.com/xmlconfig).
     *
     * This is a complex type.
     */
    public static class ConfigImpl extends XmlComplexContentImpl implements Config {
        /**
         * Sections are matched by this qualified name.
         */
        private static final QName SECTION = new QName("http://dalrevel.com/xmlconfig", "section");

        public ConfigImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * Gets a List of "section" elements
         */
        public List<Section> getSectionList() {
            // A view backed by the store: get, set, add, remove and size call the indexed section
            // methods, so it reflects the current sections and its edits go straight into the XML.
            final class SectionList extends AbstractList<Section> {
                @Override
                public Section get(int i) {
                    return getSectionArray(i);
                }

                @Override
                public Section set(int i, Section o) {
                    // Fetched first so that a bad index throws before setSectionArray writes
                    // anything.
                    Section old = getSectionArray(i);
                    setSectionArray(i, o);
                    return old;
                }

                @Override
                public void add(int i, Section o) {
                    // Also the path for add(s), which AbstractList turns into add(size(), s).
                    insertNewSection(i).set(o);
                }

                @Override
                public Section remove(int i) {
                    Section old = getSectionArray(i);
                    removeSection(i);
                    return old;
                }

                @Override
                public int size() {
                    return sizeOfSectionArray();
                }

            }

            // Only creating the view is locked; each list call then locks on its own.
            synchronized (monitor()) {
                check_orphaned();
                return new SectionList();
            }
        }

        /**
         * Gets array of all "section" elements
         *
         */
        public Section[] getSectionArray() {
            synchronized (monitor()) {
                check_orphaned();
                // A snapshot in the store's order, with its length fixed at the count found now.
                List<Section> targetList = new ArrayList<>();
                get_store().find_all_element_users(SECTION, targetList);
                Section[] result = new Section[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Gets ith "section" element
         *
         */
        public Section getSectionArray(int i) {
            synchronized (monitor()) {
                check_orphaned();
                Section target = null;
                target = (Section) get_store().find_element_user(SECTION, i);
                // Null from the store means there is no section at i; with one section, i = 1
                // throws IndexOutOfBoundsException.
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        /**
         * Returns number of "section" element
         *
         */
        public int sizeOfSectionArray() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().count_elements(SECTION);
            }
        }

        /**
         * Sets array of all "section" element
         */
        public void setSectionArray(Section[] sectionArray) {
            synchronized (monitor()) {
                check_orphaned();
                // Makes the section children match the array through the superclass helper.
                arraySetterHelper(sectionArray, SECTION);
            }
        }

        /**
         * Sets ith "section" element
         */
        public void setSectionArray(int i, Section section) {
            synchronized (monitor()) {
                check_orphaned();
                Section target = null;
                target = (Section) get_store().find_element_user(SECTION, i);
                // Does not grow the run: i must name an existing section.
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                target.set(section);
            }
        }

        /**
         * Inserts and returns a new empty value (as xml) as the ith "section" element
         */
        public Section insertNewSection(int i) {
            synchronized (monitor()) {
                check_orphaned();
                Section target = null;
                // Placed at i, and later sections move one index on.
                target = (Section) get_store().insert_element_user(SECTION, i);
                return target;
            }
        }

        /**
         * Appends and returns a new empty value (as xml) as the last "section" element
         */
        public Section addNewSection() {
            synchronized (monitor()) {
                check_orphaned();
                Section target = null;
                target = (Section) get_store().add_element_user(SECTION);
                return target;
            }
        }

        /**
         * Removes the ith "section" element
         */
        public void removeSection(int i) {
            synchronized (monitor()) {
                check_orphaned();
                // Sections after i move down one index.
                get_store().remove_element(SECTION, i);
            }
        }
    }
}
