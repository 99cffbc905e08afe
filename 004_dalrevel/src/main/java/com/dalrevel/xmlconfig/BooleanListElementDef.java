/*
 * Defines a boolean list element type as a refinement of BooleanItem: it declares no accessors of
 * its own, so "value", "default" and "depends" are all reached through the inherited BooleanItem
 * methods. What sets it apart is the separate schema type in its static type field; the nested
 * Factory hands that type to the context type loader, so instances are created and parsed against
 * this type even though they are used through BooleanItem's accessors. Because it extends
 * BooleanItem, an instance can be passed wherever a BooleanItem is expected, but not where a
 * BooleanListElement is, since it does not extend that interface.
 */
package com.dalrevel.xmlconfig;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML booleanListElementDef.
 *
 * This is a complex type.
 */
public interface BooleanListElementDef extends com.dalrevel.xmlconfig.BooleanItem
{
    /**
     * Resolved on first initialization of the interface from the same named type system as
     * BooleanItem, but under a handle of its own, so this type and BooleanItem's stay separate
     * objects even though this interface adds no members. Passing this field rather than
     * BooleanItem.type is what makes the factory below produce this type.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)XmlBeans.typeSystemForClassLoader(BooleanListElementDef.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF86913FC5E7268E67632D296879D11C1").resolveHandle("booleanlistelementdef6db7type");
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty instance of this type; the cast is to BooleanListElementDef, and the
         * result can go to any code that takes a BooleanItem.
         */
        public static BooleanListElementDef newInstance() {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().newInstance( BooleanListElementDef.type, null ); }
        
        /**
         * Forwards the caller's options unchanged; passing null matches the overload above.
         */
        public static BooleanListElementDef newInstance(XmlOptions options) {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().newInstance( BooleanListElementDef.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static BooleanListElementDef parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the text as this type and casts the result; bad XML is reported as
          // XmlException.
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( xmlAsString, BooleanListElementDef.type, null ); }
        
        public static BooleanListElementDef parse(java.lang.String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( xmlAsString, BooleanListElementDef.type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static BooleanListElementDef parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads from a file, so open and read failures surface as IOException in addition to
          // parse errors.
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( file, BooleanListElementDef.type, null ); }
        
        public static BooleanListElementDef parse(java.io.File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( file, BooleanListElementDef.type, options ); }
        
        /**
         * Loads from the URL, with the same two declared exceptions as the file form.
         */
        public static BooleanListElementDef parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( u, BooleanListElementDef.type, null ); }
        
        public static BooleanListElementDef parse(java.net.URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( u, BooleanListElementDef.type, options ); }
        
        /**
         * Takes bytes, so the encoding is found from the document itself.
         */
        public static BooleanListElementDef parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( is, BooleanListElementDef.type, null ); }
        
        public static BooleanListElementDef parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( is, BooleanListElementDef.type, options ); }
        
        /**
         * Takes already decoded characters, so the caller has fixed the encoding before parsing.
         */
        public static BooleanListElementDef parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( r, BooleanListElementDef.type, null ); }
        
        public static BooleanListElementDef parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( r, BooleanListElementDef.type, options ); }
        
        /**
         * Reads from a caller's StAX reader; only XmlException is declared.
         */
        public static BooleanListElementDef parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( sr, BooleanListElementDef.type, null ); }
        
        public static BooleanListElementDef parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( sr, BooleanListElementDef.type, options ); }
        
        /**
         * Uses an existing DOM node as the source rather than raw text.
         */
        public static BooleanListElementDef parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( node, BooleanListElementDef.type, null ); }
        
        public static BooleanListElementDef parse(org.w3c.dom.Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( node, BooleanListElementDef.type, options ); }
        
        /**
         * Reads the XMLBeans streaming interface, hence the extra XMLStreamException.
         */
        public static BooleanListElementDef parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( xis, BooleanListElementDef.type, null ); }
        
        public static BooleanListElementDef parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (BooleanListElementDef) XmlBeans.getContextTypeLoader().parse( xis, BooleanListElementDef.type, options ); }
        
        /**
         * Wraps the stream so events read through it are checked against this type; it returns a
         * stream, not an instance.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, BooleanListElementDef.type, null ); }
        
        /**
         * As above, with the caller's options handed to the loader.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, BooleanListElementDef.type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}
