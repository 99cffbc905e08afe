/*
 * Backs a choice item that holds an ordered run of option elements, and defines the option type
 * itself. The choice offers the run as an array snapshot, as a live List view, and through indexed
 * get, set, insert, add and remove calls. Each of these locks the monitor, checks that the object
 * is still attached and goes to the store. getOptionArray(i) and setOptionArray(i, ...) need an
 * existing position and throw IndexOutOfBoundsException otherwise. Each option is a string value
 * carried by its superclass plus four unqualified attributes: selected, default, generated and
 * displayValue.
 */
package com.dalrevel.xmlconfig.impl;

import com.dalrevel.xmlconfig.Choice;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.XmlToken;
import org.apache.xmlbeans.impl.values.JavaStringHolderEx;

/**
 * An XML choice(@http://dalrevel.com/xmlconfig).
 *
 * This is a complex type.
 */
public class ChoiceImpl extends ItemBaseImpl implements Choice {
    /**
     * Options are matched in the config namespace, unlike the option's own attributes, which have
     * no namespace.
     */
    private static final QName OPTION = new QName("http://dalrevel.com/xmlconfig", "option");

    public ChoiceImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Gets a List of "option" elements
     */
    public List<Option> getOptionList() {
        // The view stores no elements: get, set, add, remove and size call back into the choice's
        // indexed methods, so it shows the store's current options and its edits go straight into
        // the XML.
        final class OptionList extends AbstractList<Option> {
            @Override
            public Option get(int i) {
                // Inherits the range check of getOptionArray(i), so an index past the end throws
                // IndexOutOfBoundsException, as List expects.
                return getOptionArray(i);
            }

            @Override
            public Option set(int i, Option o) {
                // Fetching first makes a bad index throw before setOptionArray writes anything.
                Option old = getOptionArray(i);
                setOptionArray(i, o);
                return old;
            }

            @Override
            public void add(int i, Option o) {
                // Inserts an empty option at i and fills it from o; AbstractList's add(o) passes
                // size() as i, so appending also goes through this path.
                insertNewOption(i).set(o);
            }

            @Override
            public Option remove(int i) {
                // Looked up before removal so that an out-of-range index throws from
                // getOptionArray and nothing is removed.
                Option old = getOptionArray(i);
                removeOption(i);
                return old;
            }

            @Override
            public int size() {
                // Counts option children in the store on each call, so the size tracks changes
                // made by any path.
                return sizeOfOptionArray();
            }

        }

        // Only creating the view is locked; each later list call takes the lock on its own, so a
        // sequence of list calls is not atomic as a whole.
        synchronized (monitor()) {
            check_orphaned();
            return new OptionList();
        }
    }

    /**
     * Gets array of all "option" elements
     *
     */
    public Option[] getOptionArray() {
        synchronized (monitor()) {
            check_orphaned();
            // Collects the options in the order the store returns them, then copies them into an
            // array of exactly that size; later inserts or removals do not change the array's
            // length.
            List<Option> targetList = new ArrayList<>();
            get_store().find_all_element_users(OPTION, targetList);
            Option[] result = new Option[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets ith "option" element
     *
     */
    public Option getOptionArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            Option target = null;
            target = (Option) get_store().find_element_user(OPTION, i);
            // A null from the store means there is no option at index i, and it is turned into
            // IndexOutOfBoundsException: with two options, i = 0 and 1 succeed and i = 2 throws.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Returns number of "option" element
     *
     */
    public int sizeOfOptionArray() {
        synchronized (monitor()) {
            check_orphaned();
            // Counted fresh from the store each time.
            return get_store().count_elements(OPTION);
        }
    }

    /**
     * Sets array of all "option" element
     */
    public void setOptionArray(Option[] optionArray) {
        synchronized (monitor()) {
            check_orphaned();
            // Sets the option children to match the array's entries through the superclass helper.
            arraySetterHelper(optionArray, OPTION);
        }
    }

    /**
     * Sets ith "option" element
     */
    public void setOptionArray(int i, Option option) {
        synchronized (monitor()) {
            check_orphaned();
            Option target = null;
            target = (Option) get_store().find_element_user(OPTION, i);
            // Only an existing position can be set: with three options, i = 3 throws instead of
            // appending, so use insertNewOption or addNewOption to grow the run.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            target.set(option);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "option" element
     */
    public Option insertNewOption(int i) {
        synchronized (monitor()) {
            check_orphaned();
            Option target = null;
            // The new empty option goes in at position i, and the option that was there and those
            // after it move one place on; inserting at 1 in [a, b] gives [a, new, b].
            target = (Option) get_store().insert_element_user(OPTION, i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "option" element
     */
    public Option addNewOption() {
        synchronized (monitor()) {
            check_orphaned();
            Option target = null;
            // Appends after the last option and returns the new empty element for the caller to
            // fill.
            target = (Option) get_store().add_element_user(OPTION);
            return target;
        }
    }

    /**
     * Removes the ith "option" element
     */
    public void removeOption(int i) {
        synchronized (monitor()) {
            check_orphaned();
            // Options after i move down one index.
            get_store().remove_element(OPTION, i);
        }
    }

    /**
     * An XML option(@http://dalrevel.com/xmlconfig).
     *
     * This is a complex type.
     */
    public static class OptionImpl extends JavaStringHolderEx implements Option {
        /**
         * Names with an empty namespace URI, so these match unqualified attributes on the option
         * element.
         */
        private static final QName SELECTED = new QName("", "selected");
        private static final QName DEFAULT = new QName("", "default");
        private static final QName GENERATED = new QName("", "generated");
        private static final QName DISPLAYVALUE = new QName("", "displayValue");

        public OptionImpl(SchemaType sType) {
            // Passes true for the superclass flag; subclasses choose the flag through the
            // protected constructor below.
            super(sType, true);
        }

        protected OptionImpl(SchemaType sType, boolean b) {
            super(sType, b);
        }

        /**
         * Gets the "selected" attribute
         */
        public String getSelected() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(SELECTED);
                // An unset selected attribute reads as null rather than as a string.
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "selected" attribute
         */
        public XmlToken xgetSelected() {
            synchronized (monitor()) {
                check_orphaned();
                XmlToken target = null;
                target = (XmlToken) get_store().find_attribute_user(SELECTED);
                return target;
            }
        }

        /**
         * True if has "selected" attribute
         */
        public boolean isSetSelected() {
            synchronized (monitor()) {
                check_orphaned();
                // Presence is tested by looking the attribute up, since an XML attribute appears
                // at most once on an element.
                return get_store().find_attribute_user(SELECTED) != null;
            }
        }

        /**
         * Sets the "selected" attribute
         */
        public void setSelected(String selected) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(SELECTED);
                // Added only when missing, so later calls rewrite the same attribute.
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(SELECTED);
                }
                target.setStringValue(selected);
            }
        }

        /**
         * Sets (as xml) the "selected" attribute
         */
        public void xsetSelected(XmlToken selected) {
            synchronized (monitor()) {
                check_orphaned();
                XmlToken target = null;
                target = (XmlToken) get_store().find_attribute_user(SELECTED);
                if (target == null) {
                    target = (XmlToken) get_store().add_attribute_user(SELECTED);
                }
                target.set(selected);
            }
        }

        /**
         * Unsets the "selected" attribute
         */
        public void unsetSelected() {
            synchronized (monitor()) {
                check_orphaned();
                // Afterwards getSelected returns null and isSetSelected false.
                get_store().remove_attribute(SELECTED);
            }
        }

        /**
         * Gets the "default" attribute
         */
        public boolean getDefault() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(DEFAULT);
                // A missing default reads as false; isSetDefault separates that from an explicit
                // false.
                if (target == null) {
                    return false;
                }
                return target.getBooleanValue();
            }
        }

        /**
         * Gets (as xml) the "default" attribute
         */
        public XmlBoolean xgetDefault() {
            synchronized (monitor()) {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_attribute_user(DEFAULT);
                return target;
            }
        }

        /**
         * True if has "default" attribute
         */
        public boolean isSetDefault() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(DEFAULT) != null;
            }
        }

        /**
         * Sets the "default" attribute
         */
        public void setDefault(boolean default1) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(DEFAULT);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(DEFAULT);
                }
                // The parameter is named default1 because default is a Java keyword.
                target.setBooleanValue(default1);
            }
        }

        /**
         * Sets (as xml) the "default" attribute
         */
        public void xsetDefault(XmlBoolean default1) {
            synchronized (monitor()) {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_attribute_user(DEFAULT);
                if (target == null) {
                    target = (XmlBoolean) get_store().add_attribute_user(DEFAULT);
                }
                target.set(default1);
            }
        }

        /**
         * Unsets the "default" attribute
         */
        public void unsetDefault() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(DEFAULT);
            }
        }

        /**
         * Gets the "generated" attribute
         */
        public boolean getGenerated() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(GENERATED);
                // Same rule as default: an absent generated attribute reads as false.
                if (target == null) {
                    return false;
                }
                return target.getBooleanValue();
            }
        }

        /**
         * Gets (as xml) the "generated" attribute
         */
        public XmlBoolean xgetGenerated() {
            synchronized (monitor()) {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_attribute_user(GENERATED);
                return target;
            }
        }

        /**
         * True if has "generated" attribute
         */
        public boolean isSetGenerated() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(GENERATED) != null;
            }
        }

        /**
         * Sets the "generated" attribute
         */
        public void setGenerated(boolean generated) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(GENERATED);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(GENERATED);
                }
                target.setBooleanValue(generated);
            }
        }

        /**
         * Sets (as xml) the "generated" attribute
         */
        public void xsetGenerated(XmlBoolean generated) {
            synchronized (monitor()) {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_attribute_user(GENERATED);
                if (target == null) {
                    target = (XmlBoolean) get_store().add_attribute_user(GENERATED);
                }
                target.set(generated);
            }
        }

        /**
         * Unsets the "generated" attribute
         */
        public void unsetGenerated() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(GENERATED);
            }
        }

        /**
         * Gets the "displayValue" attribute
         */
        public String getDisplayValue() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(DISPLAYVALUE);
                // No displayValue attribute yields null.
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "displayValue" attribute
         */
        public XmlString xgetDisplayValue() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // Typed as XmlString, while selected is an XmlToken, so the two attributes follow
                // the whitespace rules of xs:string and xs:token respectively.
                target = (XmlString) get_store().find_attribute_user(DISPLAYVALUE);
                return target;
            }
        }

        /**
         * True if has "displayValue" attribute
         */
        public boolean isSetDisplayValue() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(DISPLAYVALUE) != null;
            }
        }

        /**
         * Sets the "displayValue" attribute
         */
        public void setDisplayValue(String displayValue) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(DISPLAYVALUE);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(DISPLAYVALUE);
                }
                target.setStringValue(displayValue);
            }
        }

        /**
         * Sets (as xml) the "displayValue" attribute
         */
        public void xsetDisplayValue(XmlString displayValue) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_attribute_user(DISPLAYVALUE);
                if (target == null) {
                    target = (XmlString) get_store().add_attribute_user(DISPLAYVALUE);
                }
                target.set(displayValue);
            }
        }

        /**
         * Unsets the "displayValue" attribute
         */
        public void unsetDisplayValue() {
            synchronized (monitor()) {
                check_orphaned();
                // Afterwards getDisplayValue returns null.
                get_store().remove_attribute(DISPLAYVALUE);
            }
        }
    }
}
