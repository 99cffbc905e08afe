/*
 * Describes one element of a string list held as an Apache XmlBeans object: an optional text value
 * and an optional readonly flag. Each can be read as a Java value or as its schema-typed XmlBeans
 * object, and each can be tested and removed. Factory builds instances by passing its input and
 * the type constant to the context type loader, which parses the content and gives it this schema
 * type. The type is found once, at interface initialization, through the class cached in
 * StringListElementClassRef, so every Factory call shares that lookup.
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
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface StringListElement extends ItemBase {
    /**
     * Evaluated once when the interface initializes. If StringListElementClassRef already holds
     * the class, it is reused; otherwise the class is loaded by name and cached, and a missing
     * class becomes NoClassDefFoundError. Its class loader locates the named type system, and
     * resolveHandle returns the SchemaType that Factory passes to the loader on every call.
     */
    static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
            (StringListElementClassRef.stringListElementClass != null
                    ? StringListElementClassRef.stringListElementClass
                    : (StringListElementClassRef.stringListElementClass = StringListElementClassRef.loadClass("com.dalrevel.xmlconfig.StringListElement"))).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("stringlistelementc66etype");

    /**
     * Gives the text as a String; xgetValue gives the same content as an XmlString.
     */
    String getValue();

    XmlString xgetValue();

    /**
     * Value is optional: check this before reading, and call unsetValue to remove it, after which
     * this returns false.
     */
    boolean isSetValue();

    void setValue(String value);

    /**
     * Accepts a typed XmlString for callers that already hold one from another XmlBeans object.
     */
    void xsetValue(XmlString value);

    void unsetValue();

    /**
     * Returns a primitive boolean, so the result alone cannot show whether the flag is present;
     * use isSetReadonly for that.
     */
    boolean getReadonly();

    /**
     * Returns the flag as an XmlBoolean, keeping its schema typing.
     */
    org.apache.xmlbeans.XmlBoolean xgetReadonly();

    /**
     * Reports whether readonly is present on this element; after unsetReadonly it returns false.
     */
    boolean isSetReadonly();

    void setReadonly(boolean readonly);

    /**
     * Sets the flag from an XmlBoolean instead of a Java boolean.
     */
    void xsetReadonly(org.apache.xmlbeans.XmlBoolean readonly);

    void unsetReadonly();

    /**
     * Each method delegates to the context type loader with StringListElement.type and casts the
     * result. Overloads without options pass null, meaning the loader's default options.
     */
    public static final class Factory {
        /**
         * Creates an empty element of this type that is not read from any input.
         */
        public static StringListElement newInstance() {
            return (StringListElement) XmlBeans.getContextTypeLoader().newInstance(StringListElement.type, null);
        }

        public static StringListElement newInstance(XmlOptions options) {
            return (StringListElement) XmlBeans.getContextTypeLoader().newInstance(StringListElement.type, options);
        }

        /**
         * Parses the string as XML markup, not as the element's value; malformed XML raises
         * XmlException.
         */
        public static StringListElement parse(String s) throws XmlException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(s, StringListElement.type, null);
        }

        public static StringListElement parse(String s, XmlOptions options) throws XmlException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(s, StringListElement.type, options);
        }

        /**
         * Reading a file can fail before parsing starts, so IOException is declared alongside
         * XmlException; the URL, InputStream and Reader forms do the same.
         */
        public static StringListElement parse(File file) throws XmlException, IOException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(file, StringListElement.type, null);
        }

        public static StringListElement parse(File file, XmlOptions options) throws XmlException, IOException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(file, StringListElement.type, options);
        }

        public static StringListElement parse(URL url) throws XmlException, IOException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(url, StringListElement.type, null);
        }

        public static StringListElement parse(URL url, XmlOptions options) throws XmlException, IOException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(url, StringListElement.type, options);
        }

        public static StringListElement parse(InputStream stream) throws XmlException, IOException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(stream, StringListElement.type, null);
        }

        public static StringListElement parse(InputStream stream, XmlOptions options) throws XmlException, IOException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(stream, StringListElement.type, options);
        }

        public static StringListElement parse(Reader reader) throws XmlException, IOException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(reader, StringListElement.type, null);
        }

        public static StringListElement parse(Reader reader, XmlOptions options) throws XmlException, IOException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(reader, StringListElement.type, options);
        }

        /**
         * Takes a StAX reader and declares only XmlException.
         */
        public static StringListElement parse(XMLStreamReader reader) throws XmlException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(reader, StringListElement.type, null);
        }

        public static StringListElement parse(XMLStreamReader reader, XmlOptions options) throws XmlException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(reader, StringListElement.type, options);
        }

        /**
         * Reads the element from an existing DOM node.
         */
        public static StringListElement parse(Node node) throws XmlException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(node, StringListElement.type, null);
        }

        public static StringListElement parse(Node node, XmlOptions options) throws XmlException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(node, StringListElement.type, options);
        }

        /**
         * Reads from an XmlBeans XMLInputStream, whose stream errors arrive as XMLStreamException.
         */
        public static StringListElement parse(XMLInputStream stream) throws XmlException, XMLStreamException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(stream, StringListElement.type, null);
        }

        public static StringListElement parse(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
            return (StringListElement) XmlBeans.getContextTypeLoader().parse(stream, StringListElement.type, options);
        }

        /**
         * Wraps the stream so that its events are validated against StringListElement.type as they
         * pass, instead of producing an object.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, StringListElement.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, StringListElement.type, options);
        }

        /**
         * Factory is only a holder for static methods; the private constructor keeps it from being
         * instantiated.
         */
        private Factory() {}
    }
}
