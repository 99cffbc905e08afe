/*
 * Defines the typed view of one schema type. Its content is four repeating child sequences:
 * Boolean, Long, String and Secret, where String and Secret both hold StringListElement items. The
 * static type field binds the interface to its SchemaType, which is found in the type system
 * reachable from this interface's own class loader. ListElementClassHelper caches the Class object
 * used for that lookup. Every Factory method hands that SchemaType and its input to
 * XmlBeans.getContextTypeLoader(), so creating or parsing needs type to be resolved, which happens
 * when the interface is first initialized.
 */
package com.dalrevel.xmlconfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public abstract interface ListElement extends XmlObject {
    /**
     * Evaluated once, when the interface initializes. If the helper's cached Class is null, it is
     * loaded by name and stored. Its class loader then yields the named type system, and the named
     * handle resolves to the SchemaType. If Class.forName fails, the helper throws
     * NoClassDefFoundError, which aborts initialization of this interface and of any code that
     * reads type.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((ListElementClassHelper.listElementClass == null ? (ListElementClassHelper.listElementClass = ListElementClassHelper.loadClass("com.dalrevel.xmlconfig.ListElement")) : ListElementClassHelper.listElementClass)
                                                                                            .getClassLoader(),
                                                                                        "schemaorg_apache_xmlbeans.system.sF86913FC5E7268E67632D296879D11C1")
                                                                        .resolveHandle("listelementc706type");

    /**
     * Boolean sequence in the XMLBeans accessor pattern. The no-argument getter returns every item
     * as an array, the int overload returns one item by position, and sizeOf gives the count. The
     * array setter replaces the whole sequence and the indexed setter replaces one item. insertNew
     * creates an empty item at a position, addNew appends one, and remove deletes by position.
     */
    public abstract BooleanListElement[] getBooleanArray();
    public abstract BooleanListElement getBooleanArray(int i);
    public abstract int sizeOfBooleanArray();
    public abstract void setBooleanArray(BooleanListElement[] booleanelements);
    public abstract void setBooleanArray(int i, BooleanListElement booleanelement);
    public abstract BooleanListElement insertNewBoolean(int i);
    public abstract BooleanListElement addNewBoolean();
    public abstract void removeBoolean(int i);
    /**
     * Long sequence, with the same operations; positions count only within this sequence.
     */
    public abstract LongListElement[] getLongArray();
    public abstract LongListElement getLongArray(int i);
    public abstract int sizeOfLongArray();
    public abstract void setLongArray(LongListElement[] longelements);
    public abstract void setLongArray(int i, LongListElement longelement);
    public abstract LongListElement insertNewLong(int i);
    public abstract LongListElement addNewLong();
    public abstract void removeLong(int i);
    /**
     * The String and Secret sequences share the StringListElement item type but are separate
     * sequences, each with its own count and positions.
     */
    public abstract StringListElement[] getStringArray();
    public abstract StringListElement getStringArray(int i);
    public abstract int sizeOfStringArray();
    public abstract void setStringArray(StringListElement[] stringelements);
    public abstract void setStringArray(int i, StringListElement stringelement);
    public abstract StringListElement insertNewString(int i);
    public abstract StringListElement addNewString();
    public abstract void removeString(int i);
    public abstract StringListElement[] getSecretArray();
    public abstract StringListElement getSecretArray(int i);
    public abstract int sizeOfSecretArray();
    public abstract void setSecretArray(StringListElement[] stringelements);
    public abstract void setSecretArray(int i, StringListElement stringelement);
    public abstract StringListElement insertNewSecret(int i);
    public abstract StringListElement addNewSecret();
    public abstract void removeSecret(int i);

    /**
     * Each overload pairs one input source with an optional XmlOptions. The one-argument forms
     * pass null, which leaves the loader's default options in place.
     */
    public static final class Factory {
        /**
         * Builds an empty instance of type through the context type loader. The cast relies on
         * that loader returning an object that implements this interface for this SchemaType.
         */
        public static com.dalrevel.xmlconfig.ListElement newInstance() {
            return (ListElement) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlconfig.ListElement.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElement newInstance(XmlOptions xmloptions) {
            return (ListElement) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlconfig.ListElement.type, xmloptions);
        }

        /**
         * These parse forms differ only in where the markup comes from: a String, File, URL,
         * InputStream or Reader. Bad XML raises XmlException, and the forms that read a source can
         * also raise IOException.
         */
        public static com.dalrevel.xmlconfig.ListElement parse(String s)
                throws XmlException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(s, com.dalrevel.xmlconfig.ListElement.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(String s, XmlOptions xmloptions)
                throws XmlException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(s, com.dalrevel.xmlconfig.ListElement.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(File file) throws XmlException, IOException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlconfig.ListElement.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(File file, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlconfig.ListElement.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(URL url) throws XmlException, IOException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(url, com.dalrevel.xmlconfig.ListElement.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(URL url, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(url, com.dalrevel.xmlconfig.ListElement.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(InputStream inputstream)
                throws XmlException, IOException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(inputstream, com.dalrevel.xmlconfig.ListElement.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(InputStream inputstream, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(inputstream, com.dalrevel.xmlconfig.ListElement.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(Reader reader)
                throws XmlException, IOException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(reader, com.dalrevel.xmlconfig.ListElement.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(Reader reader, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(reader, com.dalrevel.xmlconfig.ListElement.type, xmloptions);
        }

        /**
         * These forms take input the caller has already opened or built: a StAX reader, a DOM
         * Node, or an XMLBeans XMLInputStream. The XMLInputStream forms also declare
         * XMLStreamException.
         */
        public static com.dalrevel.xmlconfig.ListElement parse(XMLStreamReader xmlstreamreader)
                throws XmlException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(xmlstreamreader, com.dalrevel.xmlconfig.ListElement.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(XMLStreamReader xmlstreamreader, XmlOptions xmloptions)
                throws XmlException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(xmlstreamreader, com.dalrevel.xmlconfig.ListElement.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(Node node) throws XmlException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlconfig.ListElement.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(Node node, XmlOptions xmloptions)
                throws XmlException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlconfig.ListElement.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(XMLInputStream xmlinputstream)
                throws XmlException, XMLStreamException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(xmlinputstream, com.dalrevel.xmlconfig.ListElement.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElement parse(XMLInputStream xmlinputstream, XmlOptions xmloptions)
                throws XmlException, XMLStreamException {
            return (ListElement) XmlBeans.getContextTypeLoader().parse(xmlinputstream, com.dalrevel.xmlconfig.ListElement.type, xmloptions);
        }

        /**
         * Builds no instance; instead returns the given stream wrapped so that it is checked
         * against type while the caller reads it.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlinputstream)
                throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlinputstream, com.dalrevel.xmlconfig.ListElement.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlinputstream, XmlOptions xmloptions)
                throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlinputstream, com.dalrevel.xmlconfig.ListElement.type, xmloptions);
        }

        /**
         * Private, so Factory is used only through its static methods.
         */
        private Factory() {
        }
    }
}// class ListElement
