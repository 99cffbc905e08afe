/*
 * Defines the typed view of a long-valued item that extends ItemBase. It exposes a value, a
 * default, min and max bounds, and a Depends child. Each numeric field has two forms: a plain long
 * accessor, and an XmlLong accessor that works on the schema-typed value. The type field resolves
 * this interface's SchemaType from the shared type system, with LongItemClassHelper caching the
 * Class whose loader finds it. Factory's create and parse methods all hand that SchemaType to the
 * context type loader.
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
import org.apache.xmlbeans.XmlLong;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public abstract interface LongItem extends ItemBase {
    /**
     * Resolved on first initialization, like the sibling interfaces, with its own cached Class and
     * handle. A failed class load surfaces as NoClassDefFoundError.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((LongItemClassHelper.longItemClass == null ? (LongItemClassHelper.longItemClass = LongItemClassHelper.loadClass("com.dalrevel.xmlconfig.LongItem")) : LongItemClassHelper.longItemClass)
                                                                                            .getClassLoader(),
                                                                                        "schemaorg_apache_xmlbeans.system.sF86913FC5E7268E67632D296879D11C1")
                                                                        .resolveHandle("longitem8ea9type");

    /**
     * Value is optional: isSetValue reports whether it is present and unsetValue removes it.
     * getValue and setValue work with a Java long, while the x-prefixed pair reads or replaces the
     * XmlLong object itself.
     */
    public abstract long getValue();
    public abstract XmlLong xgetValue();
    public abstract boolean isSetValue();
    public abstract void setValue(long l);
    public abstract void xsetValue(XmlLong xmllong);
    public abstract void unsetValue();
    /**
     * Default has getters and setters in both forms but no isSet or unset pair. Unlike Value, Min
     * and Max, this interface offers no way to test for it or remove it.
     */
    public abstract long getDefault();
    public abstract XmlLong xgetDefault();
    public abstract void setDefault(long l);
    public abstract void xsetDefault(XmlLong xmllong);
    /**
     * Min is optional, with its own isSet and unset. No method here checks Min against Max or
     * Value.
     */
    public abstract long getMin();
    public abstract XmlLong xgetMin();
    public abstract boolean isSetMin();
    public abstract void setMin(long l);
    public abstract void xsetMin(XmlLong xmllong);
    public abstract void unsetMin();
    /**
     * Max is optional in the same way as Min and is kept independently of it.
     */
    public abstract long getMax();
    public abstract XmlLong xgetMax();
    public abstract boolean isSetMax();
    public abstract void setMax(long l);
    public abstract void xsetMax(XmlLong xmllong);
    public abstract void unsetMax();
    /**
     * Depends is a single optional child. addNewDepends creates an empty one to fill in,
     * setDepends takes an existing one, and isSetDepends and unsetDepends test for and remove it.
     */
    public abstract Depends getDepends();
    public abstract boolean isSetDepends();
    public abstract void setDepends(Depends depends);
    public abstract Depends addNewDepends();
    public abstract void unsetDepends();

    /**
     * Static creation and parsing entry points. Each overload takes an optional XmlOptions, and
     * null, as the one-argument forms pass, leaves the loader's defaults.
     */
    public static final class Factory {
        /**
         * Empty instance of type from the context type loader, cast to LongItem.
         */
        public static com.dalrevel.xmlconfig.LongItem newInstance() {
            return (LongItem) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlconfig.LongItem.type, null);
        }

        public static com.dalrevel.xmlconfig.LongItem newInstance(XmlOptions xmloptions) {
            return (LongItem) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlconfig.LongItem.type, xmloptions);
        }

        /**
         * Parses markup from a String, File, URL, InputStream or Reader. Malformed XML raises
         * XmlException, and reading a source may also raise IOException.
         */
        public static com.dalrevel.xmlconfig.LongItem parse(String s)
                throws XmlException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(s, com.dalrevel.xmlconfig.LongItem.type, null);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(String s, XmlOptions xmloptions)
                throws XmlException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(s, com.dalrevel.xmlconfig.LongItem.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(File file) throws XmlException, IOException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlconfig.LongItem.type, null);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(File file, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlconfig.LongItem.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(URL url) throws XmlException, IOException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(url, com.dalrevel.xmlconfig.LongItem.type, null);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(URL url, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(url, com.dalrevel.xmlconfig.LongItem.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(InputStream inputstream)
                throws XmlException, IOException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(inputstream, com.dalrevel.xmlconfig.LongItem.type, null);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(InputStream inputstream, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(inputstream, com.dalrevel.xmlconfig.LongItem.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(Reader reader)
                throws XmlException, IOException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(reader, com.dalrevel.xmlconfig.LongItem.type, null);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(Reader reader, XmlOptions xmloptions)
                throws XmlException, IOException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(reader, com.dalrevel.xmlconfig.LongItem.type, xmloptions);
        }

        /**
         * These forms start from an already opened StAX reader, a DOM Node, or an XMLBeans
         * XMLInputStream. The XMLInputStream forms also declare XMLStreamException.
         */
        public static com.dalrevel.xmlconfig.LongItem parse(XMLStreamReader xmlstreamreader)
                throws XmlException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(xmlstreamreader, com.dalrevel.xmlconfig.LongItem.type, null);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(XMLStreamReader xmlstreamreader, XmlOptions xmloptions)
                throws XmlException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(xmlstreamreader, com.dalrevel.xmlconfig.LongItem.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(Node node) throws XmlException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlconfig.LongItem.type, null);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(Node node, XmlOptions xmloptions)
                throws XmlException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlconfig.LongItem.type, xmloptions);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(XMLInputStream xmlinputstream)
                throws XmlException, XMLStreamException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(xmlinputstream, com.dalrevel.xmlconfig.LongItem.type, null);
        }

        public static com.dalrevel.xmlconfig.LongItem parse(XMLInputStream xmlinputstream, XmlOptions xmloptions)
                throws XmlException, XMLStreamException {
            return (LongItem) XmlBeans.getContextTypeLoader().parse(xmlinputstream, com.dalrevel.xmlconfig.LongItem.type, xmloptions);
        }

        /**
         * Wraps the stream so it is validated against type while being read; no LongItem is built.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlinputstream)
                throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlinputstream, com.dalrevel.xmlconfig.LongItem.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlinputstream, XmlOptions xmloptions)
                throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlinputstream, com.dalrevel.xmlconfig.LongItem.type, xmloptions);
        }

        /**
         * Private, so Factory is used only through its static methods.
         */
        private Factory() {
        }
    }
}// class LongItem
