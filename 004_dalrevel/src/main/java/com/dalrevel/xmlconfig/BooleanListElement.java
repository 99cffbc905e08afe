/*
 * Gives typed XMLBeans access to a boolean list element that declares one element of its own, an
 * optional boolean "value", readable as a Java boolean or as an XmlBoolean, settable in either
 * form, testable with isSetValue and removable with unsetValue. Unlike BooleanItem in the same
 * package, it declares no "default" or "depends" accessors, though both extend ItemBase. The
 * static type field names its own schema type, and the nested Factory passes that type to the
 * context type loader for every creation, parse and validating stream, so what comes back is an
 * instance of this type rather than of BooleanItem.
 */
package com.dalrevel.xmlconfig;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML booleanListElement.
 *
 * This is a complex type.
 */
public interface BooleanListElement extends com.dalrevel.xmlconfig.ItemBase
{
    /**
     * Looked up, when the interface is first initialized, under its own handle in the same named
     * type system that BooleanItem uses, so both types come from one schema type system yet stay
     * distinct. This factory always targets this type, never BooleanItem's. As with BooleanItem,
     * getValue returns a primitive, so only isSetValue tells an absent value from false.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)XmlBeans.typeSystemForClassLoader(BooleanListElement.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF86913FC5E7268E67632D296879D11C1").resolveHandle("booleanlistelementbff0type");
    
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
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Returns a new empty instance of this type; it holds no "value" element yet, so
         * isSetValue stays false until setValue or xsetValue is called.
         */
        public static BooleanListElement newInstance() {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().newInstance( BooleanListElement.type, null ); }
        
        /**
         * Hands the caller's options to the loader as given; null gives the same result as the
         * overload above.
         */
        public static BooleanListElement newInstance(XmlOptions options) {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().newInstance( BooleanListElement.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static BooleanListElement parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses XML text against this type; a parse failure is thrown as XmlException, and the
          // result is cast to BooleanListElement.
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( xmlAsString, BooleanListElement.type, null ); }
        
        public static BooleanListElement parse(java.lang.String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( xmlAsString, BooleanListElement.type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static BooleanListElement parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the document from a file, so I/O failures come back as IOException next to
          // XmlException.
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( file, BooleanListElement.type, null ); }
        
        public static BooleanListElement parse(java.io.File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( file, BooleanListElement.type, options ); }
        
        /**
         * Loads the document from wherever the URL points, with the same two exception kinds as
         * the file form.
         */
        public static BooleanListElement parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( u, BooleanListElement.type, null ); }
        
        public static BooleanListElement parse(java.net.URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( u, BooleanListElement.type, options ); }
        
        /**
         * Reads bytes, so the parser detects the encoding from the document rather than relying on
         * the caller.
         */
        public static BooleanListElement parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( is, BooleanListElement.type, null ); }
        
        public static BooleanListElement parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( is, BooleanListElement.type, options ); }
        
        /**
         * Reads characters the caller has already decoded, so the encoding has been settled before
         * parsing starts.
         */
        public static BooleanListElement parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( r, BooleanListElement.type, null ); }
        
        public static BooleanListElement parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( r, BooleanListElement.type, options ); }
        
        /**
         * Pulls events from a StAX reader supplied by the caller; only XmlException is declared
         * here.
         */
        public static BooleanListElement parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( sr, BooleanListElement.type, null ); }
        
        public static BooleanListElement parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( sr, BooleanListElement.type, options ); }
        
        /**
         * Takes an existing DOM node as the source instead of text or bytes.
         */
        public static BooleanListElement parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( node, BooleanListElement.type, null ); }
        
        public static BooleanListElement parse(org.w3c.dom.Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( node, BooleanListElement.type, options ); }
        
        /**
         * Reads from the XMLBeans streaming interface, which adds XMLStreamException to the
         * declared exceptions.
         */
        public static BooleanListElement parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( xis, BooleanListElement.type, null ); }
        
        public static BooleanListElement parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (BooleanListElement) XmlBeans.getContextTypeLoader().parse( xis, BooleanListElement.type, options ); }
        
        /**
         * Returns a wrapping stream whose events are checked against this type as they are read;
         * no instance is built and no cast is needed.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, BooleanListElement.type, null ); }
        
        /**
         * Same wrapping as above, with the caller's options passed to the loader.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, BooleanListElement.type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}
