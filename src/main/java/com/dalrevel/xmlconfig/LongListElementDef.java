/*
 * Declares a schema type derived from LongItem that adds no elements of its own. Its objects
 * therefore expose LongItem's accessors for value, default, min, max and depends. What it changes
 * is the `type` constant and the Factory: both are declared again here and hide the ones inherited
 * from LongItem. As a result, LongListElementDef.Factory creates and parses objects of this
 * derived schema type, while LongItem.Factory keeps working with the base type. Code that wants
 * the derived type must go through this interface's Factory, not the one inherited by name from
 * LongItem.
 */
package com.dalrevel.xmlconfig;

/**
 * An XML longlistelementdef.
 * 
 * This is a complex type derived from com.dalrevel.xmlconfig.LongItem.
 */
public interface LongListElementDef extends com.dalrevel.xmlconfig.LongItem {
    /**
     * This field has the same name as LongItem.type, so it hides the inherited one. Inside this
     * interface, an unqualified `type`, including every use in Factory below, means this derived
     * type; code that needs the base type must write LongItem.type.
     */
    org.apache.xmlbeans.SchemaType type =
        (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(
            LongListElementDef.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("longlistelementdef5e76type");

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory {
        /**
         * LongItem.Factory.newInstance() would build an object of the base schema type. Only this
         * method passes the derived `type`, so it is the one to use when the result must be a
         * LongListElementDef.
         */
        public static com.dalrevel.xmlconfig.LongListElementDef newInstance() {
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().newInstance(type, null);
        }


        /**
         * Same as above with caller-supplied XmlOptions in place of null.
         */
        public static com.dalrevel.xmlconfig.LongListElementDef newInstance(
            org.apache.xmlbeans.XmlOptions options) {
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().newInstance(type, options);
        }

        /** @param xmlAsString the string value to parse */
        public static com.dalrevel.xmlconfig.LongListElementDef parse(java.lang.String xmlAsString)
            throws org.apache.xmlbeans.XmlException {
            // The text is read against the derived `type`, so the cast below expects the loader to
            // return that type. Malformed markup raises XmlException instead.
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(xmlAsString, type, null);
        }


        public static com.dalrevel.xmlconfig.LongListElementDef parse(java.lang.String xmlAsString,
            org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(xmlAsString, type, options);
        }

        /** @param file the file from which to load an xml document */
        public static com.dalrevel.xmlconfig.LongListElementDef parse(java.io.File file)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reading a file adds IOException for failures to open or read it, kept apart from
            // XmlException for bad content.
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(file, type, null);
        }


        public static com.dalrevel.xmlconfig.LongListElementDef parse(java.io.File file,
            org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(file, type, options);
        }

        /** @param u the URL from which to load an xml document */
        public static com.dalrevel.xmlconfig.LongListElementDef parse(java.net.URL u)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // The loader fetches the URL's content, so an unreachable resource fails with
            // IOException.
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(u, type, null);
        }


        public static com.dalrevel.xmlconfig.LongListElementDef parse(java.net.URL u,
            org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(u, type, options);
        }

        /** @param is the InputStream from which to load an xml document */
        public static com.dalrevel.xmlconfig.LongListElementDef parse(java.io.InputStream is)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // The caller owns the byte stream; this method only hands it to the loader and neither
            // opens nor closes it.
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(is, type, null);
        }


        public static com.dalrevel.xmlconfig.LongListElementDef parse(java.io.InputStream is,
            org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(is, type, options);
        }

        /** @param r the Reader from which to load an xml document */
        public static com.dalrevel.xmlconfig.LongListElementDef parse(java.io.Reader r)
            throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // A Reader already yields characters, so decoding from bytes is settled before this
            // call.
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(r, type, null);
        }


        public static com.dalrevel.xmlconfig.LongListElementDef parse(java.io.Reader r,
            org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(r, type, options);
        }

        /** @param sr the XMLStreamReader from which to load an xml document */
        public static com.dalrevel.xmlconfig.LongListElementDef parse(javax.xml.stream.XMLStreamReader sr)
            throws org.apache.xmlbeans.XmlException {
            // Only XmlException is declared, since the StAX reader comes in already open.
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(sr, type, null);
        }


        public static com.dalrevel.xmlconfig.LongListElementDef parse(javax.xml.stream.XMLStreamReader sr,
            org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(sr, type, options);
        }

        /** @param node the Node from which to load an xml document */
        public static com.dalrevel.xmlconfig.LongListElementDef parse(org.w3c.dom.Node node)
            throws org.apache.xmlbeans.XmlException {
            // Builds the object from an existing DOM node rather than from text.
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(node, type, null);
        }


        public static com.dalrevel.xmlconfig.LongListElementDef parse(org.w3c.dom.Node node,
            org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(node, type, options);
        }

        /** @param xis the XMLInputStream from which to load an xml document */
        public static com.dalrevel.xmlconfig.LongListElementDef parse(
            org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException,
            org.apache.xmlbeans.xml.stream.XMLStreamException {
            // The XMLBeans stream type can raise its own XMLStreamException besides XmlException.
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(xis, type, null);
        }


        public static com.dalrevel.xmlconfig.LongListElementDef parse(
            org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.dalrevel.xmlconfig.LongListElementDef) org.apache.xmlbeans.XmlBeans
                .getContextTypeLoader().parse(xis, type, options);
        }


        /**
         * Returns a wrapped stream rather than a parsed object. Checking against the derived
         * `type` happens as the caller reads events from it, not during this call.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
            org.apache.xmlbeans.xml.stream.XMLInputStream xis)
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }


        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
            org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
        }

        /**
         * With the final class modifier, this leaves Factory usable only through its static
         * methods.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}
