/*
 * Gives typed access, through XMLBeans, to a boolean configuration item: an instance wraps an XML
 * node of the schema type held in the static type field and exposes a boolean "value", a boolean
 * "default" and a nested Depends element. Each boolean has two forms, a plain Java boolean and an
 * XmlBoolean holding the XML-level value, and both read and write the same element. "value" and
 * "depends" can be tested with isSet and removed with unset, while "default" has neither method,
 * so through this interface it can only be read or replaced. Instances come from the nested
 * Factory, which creates or parses against that same type.
 */
package com.dalrevel.xmlconfig;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML booleanItem.
 *
 * This is a complex type.
 */
public interface BooleanItem extends com.dalrevel.xmlconfig.ItemBase
{
    /**
     * Resolved once, when the interface is first initialized, by loading the named schema type
     * system through this interface's own class loader and looking up the handle in it. Every
     * Factory method passes this object, so all created and parsed instances target this one
     * schema type. Since getValue returns a primitive, a caller that must tell an absent value
     * from false has to ask isSetValue first.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)XmlBeans.typeSystemForClassLoader(BooleanItem.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF86913FC5E7268E67632D296879D11C1").resolveHandle("booleanitem34e3type");
    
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
    void setDefault(boolean xdefault);
    
    /**
     * Sets (as xml) the "default" element
     */
    void xsetDefault(org.apache.xmlbeans.XmlBoolean xdefault);
    
    /**
     * Gets the "depends" element
     */
    Depends getDepends();
    
    /**
     * True if has "depends" element
     */
    boolean isSetDepends();
    
    /**
     * Sets the "depends" element
     */
    void setDepends(Depends depends);
    
    /**
     * Appends and returns a new empty "depends" element
     */
    Depends addNewDepends();
    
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
         * Creates an empty instance with no options. The loader here comes from the calling
         * thread's context class loader, not from the interface's own class loader that resolved
         * the type field.
         */
        public static BooleanItem newInstance() {
          return (BooleanItem) XmlBeans.getContextTypeLoader().newInstance( BooleanItem.type, null ); }
        
        /**
         * Passes the options through unchanged, so a null argument behaves like the no-argument
         * overload above.
         */
        public static BooleanItem newInstance(XmlOptions options) {
          return (BooleanItem) XmlBeans.getContextTypeLoader().newInstance( BooleanItem.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static BooleanItem parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the whole string as XML of this type; malformed input is reported as
          // XmlException, and the parsed object is cast to BooleanItem before it is returned.
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( xmlAsString, BooleanItem.type, null ); }
        
        public static BooleanItem parse(java.lang.String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( xmlAsString, BooleanItem.type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static BooleanItem parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the file from disk, so besides XmlException for bad content, failure to open or
          // read it surfaces as IOException.
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( file, BooleanItem.type, null ); }
        
        public static BooleanItem parse(java.io.File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( file, BooleanItem.type, options ); }
        
        /**
         * Fetches the document from the URL, which adds IOException for failed access on top of
         * parse errors.
         */
        public static BooleanItem parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( u, BooleanItem.type, null ); }
        
        public static BooleanItem parse(java.net.URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( u, BooleanItem.type, options ); }
        
        /**
         * Takes raw bytes, so the parser works out the character encoding from the document
         * itself, unlike the Reader overloads below where the caller has already decoded the text.
         */
        public static BooleanItem parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( is, BooleanItem.type, null ); }
        
        public static BooleanItem parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( is, BooleanItem.type, options ); }
        
        public static BooleanItem parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( r, BooleanItem.type, null ); }
        
        public static BooleanItem parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( r, BooleanItem.type, options ); }
        
        /**
         * Reads from a StAX reader the caller already built; this overload declares only
         * XmlException, not IOException.
         */
        public static BooleanItem parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( sr, BooleanItem.type, null ); }
        
        public static BooleanItem parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( sr, BooleanItem.type, options ); }
        
        /**
         * Builds the instance from an existing DOM node instead of from characters or bytes.
         */
        public static BooleanItem parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( node, BooleanItem.type, null ); }
        
        public static BooleanItem parse(org.w3c.dom.Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( node, BooleanItem.type, options ); }
        
        /**
         * Uses the XMLBeans streaming interface rather than StAX, which is why XMLStreamException
         * from that package is declared alongside XmlException.
         */
        public static BooleanItem parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( xis, BooleanItem.type, null ); }
        
        public static BooleanItem parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (BooleanItem) XmlBeans.getContextTypeLoader().parse( xis, BooleanItem.type, options ); }
        
        /**
         * Instead of building an instance, wraps the stream so that events read through the
         * returned stream are checked against this type; the result is a stream, not a
         * BooleanItem, so no cast is applied.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, BooleanItem.type, null ); }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, BooleanItem.type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}
