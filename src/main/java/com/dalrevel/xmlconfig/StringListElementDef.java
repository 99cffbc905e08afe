/*
 * Specializes StringItem as a string list element definition with its own schema type. It adds no
 * accessors, so value, default, regexp and depends all come from StringItem. Its Factory creates
 * and parses instances typed as StringListElementDef.type rather than StringItem.type. That type
 * is resolved once, when the interface initializes, through the class cached in
 * StringListElementDefClassRef, and every Factory method passes it, with optional XmlOptions, to
 * the context type loader.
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
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * Because it extends StringItem, any StringListElementDef can be used wherever a StringItem is
 * expected, and the inherited accessors apply unchanged.
 */
public interface StringListElementDef extends StringItem {
    /**
     * Hides the inherited StringItem.type, so the two stay distinct: StringItem.Factory yields the
     * parent type and this Factory yields the subtype. The class is cached in
     * StringListElementDefClassRef on first use, and a failed load becomes NoClassDefFoundError.
     * resolveHandle then selects the subtype from the named type system.
     */
    static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
            (StringListElementDefClassRef.stringListElementDefClass != null
                    ? StringListElementDefClassRef.stringListElementDefClass
                    : (StringListElementDefClassRef.stringListElementDefClass = StringListElementDefClassRef.loadClass("com.dalrevel.xmlconfig.StringListElementDef"))).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("stringlistelementdef364btype");

    /**
     * Each method mirrors StringItem.Factory but passes StringListElementDef.type, so results are
     * cast to this subinterface. Null options mean the loader's defaults.
     */
    public static final class Factory {
        /**
         * Creates an empty definition that is not read from any input.
         */
        public static StringListElementDef newInstance() {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().newInstance(StringListElementDef.type, null);
        }

        public static StringListElementDef newInstance(XmlOptions options) {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().newInstance(StringListElementDef.type, options);
        }

        /**
         * Parses the string as XML markup, not as a value; malformed XML raises XmlException.
         */
        public static StringListElementDef parse(String s) throws XmlException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(s, StringListElementDef.type, null);
        }

        public static StringListElementDef parse(String s, XmlOptions options) throws XmlException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(s, StringListElementDef.type, options);
        }

        /**
         * File, URL, InputStream and Reader sources can fail while reading, so these overloads
         * also declare IOException.
         */
        public static StringListElementDef parse(File file) throws XmlException, IOException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(file, StringListElementDef.type, null);
        }

        public static StringListElementDef parse(File file, XmlOptions options) throws XmlException, IOException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(file, StringListElementDef.type, options);
        }

        /**
         * Fetches and parses the content at the URL.
         */
        public static StringListElementDef parse(URL url) throws XmlException, IOException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(url, StringListElementDef.type, null);
        }

        public static StringListElementDef parse(URL url, XmlOptions options) throws XmlException, IOException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(url, StringListElementDef.type, options);
        }

        /**
         * Parses from a raw byte stream.
         */
        public static StringListElementDef parse(InputStream stream) throws XmlException, IOException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(stream, StringListElementDef.type, null);
        }

        public static StringListElementDef parse(InputStream stream, XmlOptions options) throws XmlException, IOException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(stream, StringListElementDef.type, options);
        }

        /**
         * Parses from a character stream.
         */
        public static StringListElementDef parse(Reader reader) throws XmlException, IOException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(reader, StringListElementDef.type, null);
        }

        public static StringListElementDef parse(Reader reader, XmlOptions options) throws XmlException, IOException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(reader, StringListElementDef.type, options);
        }

        /**
         * StAX input declares only XmlException.
         */
        public static StringListElementDef parse(XMLStreamReader reader) throws XmlException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(reader, StringListElementDef.type, null);
        }

        public static StringListElementDef parse(XMLStreamReader reader, XmlOptions options) throws XmlException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(reader, StringListElementDef.type, options);
        }

        /**
         * Builds the definition from an existing DOM node.
         */
        public static StringListElementDef parse(Node node) throws XmlException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(node, StringListElementDef.type, null);
        }

        public static StringListElementDef parse(Node node, XmlOptions options) throws XmlException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(node, StringListElementDef.type, options);
        }

        /**
         * Uses the XmlBeans XMLInputStream, whose stream errors surface as XMLStreamException.
         */
        public static StringListElementDef parse(XMLInputStream stream) throws XmlException, XMLStreamException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(stream, StringListElementDef.type, null);
        }

        public static StringListElementDef parse(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
            return (StringListElementDef) XmlBeans.getContextTypeLoader().parse(stream, StringListElementDef.type, options);
        }

        /**
         * Returns a stream that validates its events against StringListElementDef.type as they are
         * read.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, StringListElementDef.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, StringListElementDef.type, options);
        }

        /**
         * Factory holds only static methods, and this private constructor keeps it from being
         * instantiated.
         */
        private Factory() {}
    }
}
