/*
 * Defines the typed view of a second schema type with the same four repeating sequences as
 * ListElement, but holding definition items. The Boolean, Long and String sequences use
 * BooleanListElementDef, LongListElementDef and StringListElementDef, while the Secret sequence
 * holds the broader ItemBase type. The type field binds the interface to its SchemaType through
 * the same named type system, located via this interface's class loader, which
 * ListElementDefClassHelper loads and caches on first need. All Factory methods forward to the
 * context type loader with that SchemaType.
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

public abstract interface ListElementDef extends XmlObject {
    /**
     * Same lookup as ListElement.type, but with its own cached Class and its own handle. Because
     * the type-system name matches, both interfaces resolve against one type system. A
     * class-loading failure stops initialization of this interface.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((ListElementDefClassHelper.listElementDefClass == null ? (ListElementDefClassHelper.listElementDefClass = ListElementDefClassHelper.loadClass("com.dalrevel.xmlconfig.ListElementDef")) : ListElementDefClassHelper.listElementDefClass)
                                                                                             .getClassLoader(),
                                                                                        "schemaorg_apache_xmlbeans.system.sF86913FC5E7268E67632D296879D11C1")
                                                                        .resolveHandle("listelementdef06e1type");

    /**
     * Indexed methods take a position inside the Boolean sequence only. insertNewBoolean(i) places
     * the new item before the one at i. For three items, insertNewBoolean(1) leaves four, and the
     * old second item moves to position 2.
     */
    public abstract BooleanListElementDef[] getBooleanArray();
    public abstract BooleanListElementDef getBooleanArray(int i);
    public abstract int sizeOfBooleanArray();
    public abstract void setBooleanArray(BooleanListElementDef[] booleanlistelementdefs);
    public abstract void setBooleanArray(int i, BooleanListElementDef booleanlistelementdef);
    public abstract BooleanListElementDef insertNewBoolean(int i);
    public abstract BooleanListElementDef addNewBoolean();
    public abstract void removeBoolean(int i);
    /**
     * Long sequence, with the same array, indexed, size, insert, append and remove operations.
     * setLongArray with an array replaces every existing Long item at once.
     */
    public abstract LongListElementDef[] getLongArray();
    public abstract LongListElementDef getLongArray(int i);
    public abstract int sizeOfLongArray();
    public abstract void setLongArray(LongListElementDef[] longlistelementdefs);
    public abstract void setLongArray(int i, LongListElementDef longlistelementdef);
    public abstract LongListElementDef insertNewLong(int i);
    public abstract LongListElementDef addNewLong();
    public abstract void removeLong(int i);
    /**
     * String sequence; its positions and count are independent of the Boolean, Long and Secret
     * sequences.
     */
    public abstract StringListElementDef[] getStringArray();
    public abstract StringListElementDef getStringArray(int i);
    public abstract int sizeOfStringArray();
    public abstract void setStringArray(StringListElementDef[] stringlistelementdefs);
    public abstract void setStringArray(int i, StringListElementDef stringlistelementdef);
    public abstract StringListElementDef insertNewString(int i);
    public abstract StringListElementDef addNewString();
    public abstract void removeString(int i);
    /**
     * Unlike ListElement, the Secret items here are typed as ItemBase rather than a
     * string-specific definition. Callers that need a more specific item type have to test and
     * cast the returned objects themselves.
     */
    public abstract ItemBase[] getSecretArray();
    public abstract ItemBase getSecretArray(int i);
    public abstract int sizeOfSecretArray();
    public abstract void setSecretArray(ItemBase[] itembases);
    public abstract void setSecretArray(int i, ItemBase itembase);
    public abstract ItemBase insertNewSecret(int i);
    public abstract ItemBase addNewSecret();
    public abstract void removeSecret(int i);

    /**
     * Static creation and parsing entry points. A null XmlOptions, as the one-argument forms pass,
     * means the loader's defaults.
     */
    public static final class Factory {
        /**
         * Empty instance of type from the context type loader, cast to this interface.
         */
        public static com.dalrevel.xmlconfig.ListElementDef newInstance() {
            return (ListElementDef) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlconfig.ListElementDef.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElementDef newInstance(XmlOptions xmloptions) {
            return (ListElementDef) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlconfig.ListElementDef.type, xmloptions);
        }

        /**
         * Parses markup from a String, File, URL, InputStream or Reader. Malformed XML gives
         * XmlException, and reading a source can also give IOException.
         */
        public static com.dalrevel.xmlconfig.ListElementDef parse(String s)
                throws XmlException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(s, com.dalrevel.xmlconfig.ListElementDef.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(String s, XmlOptions xmloptions)
                throws XmlException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(s, com.dalrevel.xmlconfig.ListElementDef.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(File file)
                throws XmlException, IOException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlconfig.ListElementDef.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(File file, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlconfig.ListElementDef.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(URL url)
                throws XmlException, IOException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(url, com.dalrevel.xmlconfig.ListElementDef.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(URL url, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(url, com.dalrevel.xmlconfig.ListElementDef.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(InputStream inputstream)
                throws XmlException, IOException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(inputstream, com.dalrevel.xmlconfig.ListElementDef.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(InputStream inputstream, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(inputstream, com.dalrevel.xmlconfig.ListElementDef.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(Reader reader)
                throws XmlException, IOException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(reader, com.dalrevel.xmlconfig.ListElementDef.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(Reader reader, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(reader, com.dalrevel.xmlconfig.ListElementDef.type, xmloptions);
        }

        /**
         * These forms take an already opened StAX reader, a DOM Node, or an XMLBeans
         * XMLInputStream, which may also raise XMLStreamException.
         */
        public static com.dalrevel.xmlconfig.ListElementDef parse(XMLStreamReader xmlstreamreader)
                throws XmlException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(xmlstreamreader, com.dalrevel.xmlconfig.ListElementDef.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(XMLStreamReader xmlstreamreader, XmlOptions xmloptions)
                throws XmlException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(xmlstreamreader, com.dalrevel.xmlconfig.ListElementDef.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(Node node)
                throws XmlException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlconfig.ListElementDef.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(Node node, XmlOptions xmloptions)
                throws XmlException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlconfig.ListElementDef.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(XMLInputStream xmlinputstream)
                throws XmlException, XMLStreamException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(xmlinputstream, com.dalrevel.xmlconfig.ListElementDef.type, null);
        }

        public static com.dalrevel.xmlconfig.ListElementDef parse(XMLInputStream xmlinputstream, XmlOptions xmloptions)
                throws XmlException, XMLStreamException {
            return (ListElementDef) XmlBeans.getContextTypeLoader().parse(xmlinputstream, com.dalrevel.xmlconfig.ListElementDef.type, xmloptions);
        }

        /**
         * Returns a stream that validates against type as it is consumed, rather than an instance.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlinputstream)
                throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlinputstream, com.dalrevel.xmlconfig.ListElementDef.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlinputstream, XmlOptions xmloptions)
                throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlinputstream, com.dalrevel.xmlconfig.ListElementDef.type, xmloptions);
        }

        /**
         * Private, so Factory is never instantiated.
         */
        private Factory() {
        }
    }
}// class ListElementDef
