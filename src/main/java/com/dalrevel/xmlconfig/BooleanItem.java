/*
 * Declares the typed XML view of a boolean item: a schema type handle, accessors for an optional
 * "value" element, a "default" element and an optional "depends" element, and a nested Factory
 * that creates or parses instances. Every Factory method hands the shared type handle and the
 * caller's XmlOptions, or null, to the context type loader and casts what comes back to
 * BooleanItem, so all instances, whatever their source, are tied to that one handle. Callers then
 * read and change the item through the accessors. The x-prefixed pairs work on XmlBoolean objects
 * instead of plain booleans.
 */
package com.dalrevel.xmlconfig;

import org.apache.xmlbeans.SchemaType;

/**
 * Extends ItemBase, so an instance also answers to whatever ItemBase declares, and
 * BooleanListElementDef extends this interface in turn. getValue and getDefault return a primitive
 * boolean, so the getter alone cannot tell an absent value from false; isSetValue is the presence
 * check and unsetValue removes the element. The default element has no isSet or unset method here,
 * so callers can change it but cannot remove it through this interface. addNewDepends appends a
 * fresh empty depends element, while setDepends takes one the caller already holds.
 */
public interface BooleanItem extends ItemBase
{
    /**
     * Resolved once, when the interface is initialised, by loading the type system through
     * BooleanItem's own class loader and looking up the handle by name. The Factory methods below
     * ask the thread's context type loader instead, so both loaders must see the same type system
     * for the casts there to hold.
     */
    public static final SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(BooleanItem.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("booleanitem92dctype");
    
    /**
     * Gets the "value" element
     */
    boolean getValue();
    
    /**
     * Gets (as xml) the "value" element
     */
    org.apache.xmlbeans.XmlBoolean xgetValue();
    
    /**
     * True if has "value" element
     */
    boolean isSetValue();
    
    /**
     * Sets the "value" element
     */
    void setValue(boolean value);
    
    /**
     * Sets (as xml) the "value" element
     */
    void xsetValue(org.apache.xmlbeans.XmlBoolean value);
    
    /**
     * Unsets the "value" element
     */
    void unsetValue();
    
    /**
     * Gets the "default" element
     */
    boolean getDefault();
    
    /**
     * Gets (as xml) the "default" element
     */
    org.apache.xmlbeans.XmlBoolean xgetDefault();
    
    /**
     * Sets the "default" element
     */
    void setDefault(boolean value);
    
    /**
     * Sets (as xml) the "default" element
     */
    void xsetDefault(org.apache.xmlbeans.XmlBoolean value);
    
    /**
     * Gets the "depends" element
     */
    com.dalrevel.xmlconfig.Depends getDepends();
    
    /**
     * True if has "depends" element
     */
    boolean isSetDepends();
    
    /**
     * Sets the "depends" element
     */
    void setDepends(com.dalrevel.xmlconfig.Depends depends);
    
    /**
     * Appends and returns a new empty "depends" element
     */
    com.dalrevel.xmlconfig.Depends addNewDepends();
    
    /**
     * Unsets the "depends" element
     */
    void unsetDepends();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Builds an empty instance with default options. Nothing is parsed, so the caller fills in
         * the elements afterwards.
         */
        public static com.dalrevel.xmlconfig.BooleanItem newInstance() {
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.BooleanItem.type, null );
        }
        
        /**
         * Same as the no-argument form but forwards the caller's XmlOptions; that form simply
         * passes null here.
         */
        public static com.dalrevel.xmlconfig.BooleanItem newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.BooleanItem.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.dalrevel.xmlconfig.BooleanItem parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // The argument is the XML text itself, not a file name. Text that cannot be parsed makes
          // the loader throw XmlException before the cast is reached.
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.dalrevel.xmlconfig.BooleanItem.type, null );
        }
        
        public static com.dalrevel.xmlconfig.BooleanItem parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // Options are forwarded unchanged, so the single-argument form is this call with null.
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.dalrevel.xmlconfig.BooleanItem.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.dalrevel.xmlconfig.BooleanItem parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The loader opens and reads the file. Read failures come back as IOException and parse
          // failures as XmlException.
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.dalrevel.xmlconfig.BooleanItem.type, null );
        }
        
        public static com.dalrevel.xmlconfig.BooleanItem parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.dalrevel.xmlconfig.BooleanItem.type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static com.dalrevel.xmlconfig.BooleanItem parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The URL is opened by the loader, so an unreachable resource surfaces as IOException
          // rather than XmlException.
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.dalrevel.xmlconfig.BooleanItem.type, null );
        }
        
        public static com.dalrevel.xmlconfig.BooleanItem parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.dalrevel.xmlconfig.BooleanItem.type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.dalrevel.xmlconfig.BooleanItem parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Takes raw bytes, so the parser, not this method, works out the character encoding from
          // the document.
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.dalrevel.xmlconfig.BooleanItem.type, null );
        }
        
        public static com.dalrevel.xmlconfig.BooleanItem parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.dalrevel.xmlconfig.BooleanItem.type, options );
        }
        
        /** @param r the Reader from which to load an xml document */
        public static com.dalrevel.xmlconfig.BooleanItem parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The Reader supplies characters the caller has already decoded, so the document's own
          // encoding declaration does not change how the text is read.
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.dalrevel.xmlconfig.BooleanItem.type, null );
        }
        
        public static com.dalrevel.xmlconfig.BooleanItem parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.dalrevel.xmlconfig.BooleanItem.type, options );
        }
        
        /** @param sr an XMLStreamReader from which to load an xml document */
        public static com.dalrevel.xmlconfig.BooleanItem parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Pulls events from a StAX reader. Unlike the file, URL and stream forms, it declares no
          // IOException.
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.dalrevel.xmlconfig.BooleanItem.type, null );
        }
        
        public static com.dalrevel.xmlconfig.BooleanItem parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.dalrevel.xmlconfig.BooleanItem.type, options );
        }
        
        /** @param node the Node from which to load an xml document */
        public static com.dalrevel.xmlconfig.BooleanItem parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Builds the typed view from an existing DOM node instead of from serialized text; only
          // XmlException is declared.
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.dalrevel.xmlconfig.BooleanItem.type, null );
        }
        
        public static com.dalrevel.xmlconfig.BooleanItem parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.dalrevel.xmlconfig.BooleanItem.type, options );
        }
        
        /**
         * Reads from the library's own XMLInputStream interface, which is why XMLStreamException
         * is declared alongside XmlException.
         */
        public static com.dalrevel.xmlconfig.BooleanItem parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.dalrevel.xmlconfig.BooleanItem.type, null );
        }
        
        public static com.dalrevel.xmlconfig.BooleanItem parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.dalrevel.xmlconfig.BooleanItem) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.dalrevel.xmlconfig.BooleanItem.type, options );
        }
        
        /**
         * Unlike the parse methods, this returns a stream rather than a BooleanItem. The loader
         * wraps xis so that its events are checked against BooleanItem.type as they are read, and
         * the caller keeps reading from the returned stream.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.dalrevel.xmlconfig.BooleanItem.type, null );
        }
        
        /**
         * Same wrapping, with the caller's options passed to the loader instead of null.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.dalrevel.xmlconfig.BooleanItem.type, options );
        }
        
        /**
         * Factory is final and its only constructor is private, so it can be neither subclassed
         * nor instantiated. Every method above is static and is reached through the class name.
         */
        private Factory() { } // No instance of this class allowed
    }
}
