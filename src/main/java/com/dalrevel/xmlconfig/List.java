/*
 * Defines the typed XML view of a list item that extends ItemBase. It holds one ElementDef child
 * and repeated Element children, with getters, setters and indexed insert and remove methods for
 * them. The static type field is resolved once, when the interface is first initialized. It comes
 * from a handle looked up in the compiled schema type system, found through this interface's own
 * class loader. Every Factory method passes that type, and the caller's options or null, to the
 * context type loader, then casts the returned object to List.
 */
package com.dalrevel.xmlconfig;

/**
 * An XML list(@).
 *
 * This is a complex type.
 */
public interface List extends com.dalrevel.xmlconfig.ItemBase {
    /**
     * Schema type of this interface, resolved from the compiled type system
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader( com.dalrevel.xmlconfig.List.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43" ).resolveHandle( "list1551type" );
    
    /**
     * Gets the "ElementDef" element
     */
    com.dalrevel.xmlconfig.ListElementDef getElementDef();
    
    /**
     * Sets the "ElementDef" element
     */
    void setElementDef(com.dalrevel.xmlconfig.ListElementDef elementDef);
    
    /**
     * Appends and returns a new empty "ElementDef" element
     */
    com.dalrevel.xmlconfig.ListElementDef addNewElementDef();
    
    /**
     * Gets a List of "Element" elements
     */
    java.util.List<com.dalrevel.xmlconfig.ListElement> getElementList();
    
    /**
     * Gets array of all "Element" elements
     */
    com.dalrevel.xmlconfig.ListElement[] getElementArray();
    
    /**
     * Gets ith "Element" element
     */
    com.dalrevel.xmlconfig.ListElement getElementArray(int i);
    
    /**
     * Returns number of "Element" element
     */
    int sizeOfElementArray();
    
    /**
     * Sets array of all "Element" element
     */
    void setElementArray(com.dalrevel.xmlconfig.ListElement[] elementArray);
    
    /**
     * Sets ith "Element" element
     */
    void setElementArray(int i, com.dalrevel.xmlconfig.ListElement element);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Element" element
     */
    com.dalrevel.xmlconfig.ListElement insertNewElement(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Element" element
     */
    com.dalrevel.xmlconfig.ListElement addNewElement();
    
    /**
     * Removes the ith "Element" element
     */
    void removeElement(int i);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory {
        /**
         * Creates a new empty List instance, passing null so that no options are applied.
         */
        public static com.dalrevel.xmlconfig.List newInstance() {
          // getContextTypeLoader uses the current thread's context class loader, which may differ
          // from the class loader used to resolve the type field above.
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.List.type, null );
        }
        
        /**
         * Same as the no-argument form, except the caller's options are forwarded to the loader
         * unchanged.
         */
        public static com.dalrevel.xmlconfig.List newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.List.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.dalrevel.xmlconfig.List parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the text as a document of List.type; malformed XML is reported by throwing
          // XmlException rather than returning null.
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.dalrevel.xmlconfig.List.type, null );
        }
        
        /**
         * The options object goes straight to the loader, so any parsing settings it carries apply
         * to this call only.
         */
        public static com.dalrevel.xmlconfig.List parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.dalrevel.xmlconfig.List.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.dalrevel.xmlconfig.List parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reading the file can fail in two ways: an I/O problem raises IOException, while
          // content that is not acceptable XML raises XmlException.
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.dalrevel.xmlconfig.List.type, null );
        }
        
        /**
         * File variant that also forwards the caller's options to the loader.
         */
        public static com.dalrevel.xmlconfig.List parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.dalrevel.xmlconfig.List.type, options );
        }
        
        /**
         * Opening and reading the URL happens inside this call, so access failures appear here as
         * IOException.
         */
        public static com.dalrevel.xmlconfig.List parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.dalrevel.xmlconfig.List.type, null );
        }
        
        /**
         * URL variant that forwards the caller's options.
         */
        public static com.dalrevel.xmlconfig.List parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.dalrevel.xmlconfig.List.type, options );
        }
        
        /**
         * Takes raw bytes, so the XML parser decides the character encoding rather than the
         * caller.
         */
        public static com.dalrevel.xmlconfig.List parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.dalrevel.xmlconfig.List.type, null );
        }
        
        /**
         * Byte stream variant that also passes the caller's options through.
         */
        public static com.dalrevel.xmlconfig.List parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.dalrevel.xmlconfig.List.type, options );
        }
        
        /**
         * Takes characters that are already decoded, so the Reader's decoding sets the text the
         * parser sees.
         */
        public static com.dalrevel.xmlconfig.List parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.dalrevel.xmlconfig.List.type, null );
        }
        
        /**
         * Reader variant that forwards the caller's options.
         */
        public static com.dalrevel.xmlconfig.List parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.dalrevel.xmlconfig.List.type, options );
        }
        
        /**
         * Declares only XmlException, unlike the File, URL, stream and Reader forms, which also
         * declare IOException.
         */
        public static com.dalrevel.xmlconfig.List parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.dalrevel.xmlconfig.List.type, null );
        }
        
        /**
         * StAX variant that passes the caller's options through to the loader.
         */
        public static com.dalrevel.xmlconfig.List parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.dalrevel.xmlconfig.List.type, options );
        }
        
        /**
         * Builds the typed view from an existing DOM node instead of from serialized text.
         */
        public static com.dalrevel.xmlconfig.List parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.dalrevel.xmlconfig.List.type, null );
        }
        
        /**
         * DOM variant that forwards the caller's options.
         */
        public static com.dalrevel.xmlconfig.List parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.dalrevel.xmlconfig.List.type, options );
        }
        
        /**
         * Accepts the XmlBeans XMLInputStream type, so XMLStreamException from that stream can
         * escape alongside XmlException.
         */
        public static com.dalrevel.xmlconfig.List parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.dalrevel.xmlconfig.List.type, null );
        }
        
        /**
         * XMLInputStream variant with caller-supplied options.
         */
        public static com.dalrevel.xmlconfig.List parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.dalrevel.xmlconfig.List) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.dalrevel.xmlconfig.List.type, options );
        }
        
        /**
         * Returns a wrapping stream whose events are checked against List.type as they are read;
         * no List object is built.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.dalrevel.xmlconfig.List.type, null );
        }
        
        /**
         * Validating-stream variant that forwards the caller's options.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.dalrevel.xmlconfig.List.type, options );
        }
        
        /**
         * The private constructor prevents Factory from being instantiated, so callers use only
         * its static methods.
         */
        private Factory() { } // No instance of this class allowed
    }
}
