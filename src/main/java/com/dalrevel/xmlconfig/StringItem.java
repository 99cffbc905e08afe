/*
 * Describes a string configuration item held as an Apache XmlBeans object: value, default and
 * regexp text fields, each readable as a Java String or as an XmlString, plus an optional Depends
 * child. The nested Factory turns strings, files, URLs, streams, readers and DOM nodes into
 * StringItem instances by handing each input, together with the type constant, to the context type
 * loader. That type is looked up once, when the interface is first initialized, through the class
 * cached in StringItemClassRef.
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

public interface StringItem extends ItemBase {
    /**
     * Runs once during interface initialization. The ternary reuses
     * StringItemClassRef.stringItemClass when it is set; otherwise it loads this interface by name
     * and stores it, so later lookups skip Class.forName. A failed load surfaces as
     * NoClassDefFoundError. That class's loader finds the named type system, and resolveHandle
     * picks this item's SchemaType from it for every Factory method.
     */
    static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
            (StringItemClassRef.stringItemClass != null
                    ? StringItemClassRef.stringItemClass
                    : (StringItemClassRef.stringItemClass = StringItemClassRef.loadClass("com.dalrevel.xmlconfig.StringItem"))).getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("stringitemfa37type");

    /**
     * Returns the value as a plain String; xgetValue returns the same content as an XmlString that
     * keeps its schema typing.
     */
    String getValue();

    XmlString xgetValue();

    /**
     * Value is optional: this reports whether it is present, and after unsetValue it returns
     * false.
     */
    boolean isSetValue();

    void setValue(String value);

    /**
     * Sets value from an already typed XmlString instead of a Java String.
     */
    void xsetValue(XmlString value);

    void unsetValue();

    /**
     * Default has getters and setters but no isSet or unset pair, so this interface cannot remove
     * it once it is set.
     */
    String getDefault();

    XmlString xgetDefault();

    void setDefault(String defaultValue);

    void xsetDefault(XmlString defaultValue);

    /**
     * Regexp is optional in the same way as value: check isSetRegexp before relying on it, and use
     * unsetRegexp to drop it.
     */
    String getRegexp();

    XmlString xgetRegexp();

    boolean isSetRegexp();

    void setRegexp(String regexp);

    void xsetRegexp(XmlString regexp);

    void unsetRegexp();

    /**
     * Depends is a nested child rather than text, so it has no XmlString form. addNewDepends
     * creates an empty Depends, attaches it and returns it for filling in, while setDepends copies
     * in an existing one.
     */
    Depends getDepends();

    boolean isSetDepends();

    void setDepends(Depends depends);

    Depends addNewDepends();

    void unsetDepends();

    /**
     * Each method passes its input and StringItem.type to the context type loader and casts the
     * result. The overloads without options pass null, which gives the loader's default options.
     */
    public static final class Factory {
        /**
         * Builds an empty StringItem of this type that is not read from any input.
         */
        public static StringItem newInstance() {
            return (StringItem) XmlBeans.getContextTypeLoader().newInstance(StringItem.type, null);
        }

        public static StringItem newInstance(XmlOptions options) {
            return (StringItem) XmlBeans.getContextTypeLoader().newInstance(StringItem.type, options);
        }

        /**
         * Treats the string as XML text to parse, not as the item's value; malformed XML raises
         * XmlException.
         */
        public static StringItem parse(String s) throws XmlException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(s, StringItem.type, null);
        }

        public static StringItem parse(String s, XmlOptions options) throws XmlException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(s, StringItem.type, options);
        }

        /**
         * The File, URL, InputStream and Reader overloads also declare IOException, because
         * reading the source can fail before parsing.
         */
        public static StringItem parse(File file) throws XmlException, IOException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(file, StringItem.type, null);
        }

        public static StringItem parse(File file, XmlOptions options) throws XmlException, IOException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(file, StringItem.type, options);
        }

        public static StringItem parse(URL url) throws XmlException, IOException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(url, StringItem.type, null);
        }

        public static StringItem parse(URL url, XmlOptions options) throws XmlException, IOException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(url, StringItem.type, options);
        }

        public static StringItem parse(InputStream stream) throws XmlException, IOException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(stream, StringItem.type, null);
        }

        public static StringItem parse(InputStream stream, XmlOptions options) throws XmlException, IOException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(stream, StringItem.type, options);
        }

        public static StringItem parse(Reader reader) throws XmlException, IOException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(reader, StringItem.type, null);
        }

        public static StringItem parse(Reader reader, XmlOptions options) throws XmlException, IOException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(reader, StringItem.type, options);
        }

        /**
         * Reads from a StAX reader, so only XmlException is declared.
         */
        public static StringItem parse(XMLStreamReader reader) throws XmlException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(reader, StringItem.type, null);
        }

        public static StringItem parse(XMLStreamReader reader, XmlOptions options) throws XmlException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(reader, StringItem.type, options);
        }

        /**
         * Builds the item from an existing DOM node instead of text.
         */
        public static StringItem parse(Node node) throws XmlException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(node, StringItem.type, null);
        }

        public static StringItem parse(Node node, XmlOptions options) throws XmlException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(node, StringItem.type, options);
        }

        /**
         * Reads the XmlBeans XMLInputStream, whose stream errors surface as XMLStreamException.
         */
        public static StringItem parse(XMLInputStream stream) throws XmlException, XMLStreamException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(stream, StringItem.type, null);
        }

        public static StringItem parse(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
            return (StringItem) XmlBeans.getContextTypeLoader().parse(stream, StringItem.type, options);
        }

        /**
         * Returns a wrapped stream that checks events against StringItem.type as they are read,
         * instead of building an object.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, StringItem.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream stream, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, StringItem.type, options);
        }

        /**
         * Factory has only static methods, and this private constructor keeps it from being
         * instantiated.
         */
        private Factory() {}
    }
}
