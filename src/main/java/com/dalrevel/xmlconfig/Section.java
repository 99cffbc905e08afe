/*
 * XML Type:  section
 * Namespace: http://dalrevel.com/xmlconfig
 * Java type: com.dalrevel.xmlconfig.Section
 *
 * Automatically generated - do not modify.
 */
package com.dalrevel.xmlconfig;


/**
 * An XML section(@http://dalrevel.com/xmlconfig).
 *
 * This is a complex type.
 */
public interface Section extends com.dalrevel.xmlconfig.ItemBase
{
    /**
     * Resolved once, when the interface is first initialized: the named type system is loaded
     * through the class loader of Section itself, and the handle is resolved inside it. Every
     * Factory method below passes this value to the loader, so each object it creates or parses is
     * bound to this schema type, and the cast to Section relies on that binding.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Section.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("section3066type");
    
    /**
     * Gets a List of "group" elements
     */
    java.util.List<com.dalrevel.xmlconfig.Group> getGroupList();
    
    /**
     * Gets array of all "group" elements
     * @deprecated
     */
    @Deprecated
    com.dalrevel.xmlconfig.Group[] getGroupArray();
    
    /**
     * Gets ith "group" element
     */
    com.dalrevel.xmlconfig.Group getGroupArray(int i);
    
    /**
     * Returns number of "group" element
     */
    int sizeOfGroupArray();
    
    /**
     * Sets array of all "group" element
     */
    void setGroupArray(com.dalrevel.xmlconfig.Group[] groupArray);
    
    /**
     * Sets ith "group" element
     */
    void setGroupArray(int i, com.dalrevel.xmlconfig.Group group);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "group" element
     */
    com.dalrevel.xmlconfig.Group insertNewGroup(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "group" element
     */
    com.dalrevel.xmlconfig.Group addNewGroup();
    
    /**
     * Removes the ith "group" element
     */
    void removeGroup(int i);
    
    /**
     * Gets the "hidden" attribute
     */
    boolean getHidden();
    
    /**
     * Gets (as xml) the "hidden" attribute
     */
    org.apache.xmlbeans.XmlBoolean xgetHidden();
    
    /**
     * True if has "hidden" attribute
     */
    boolean isSetHidden();
    
    /**
     * Sets the "hidden" attribute
     */
    void setHidden(boolean hidden);
    
    /**
     * Sets (as xml) the "hidden" attribute
     */
    void xsetHidden(org.apache.xmlbeans.XmlBoolean hidden);
    
    /**
     * Unsets the "hidden" attribute
     */
    void unsetHidden();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty Section. The loader used is the one XmlBeans builds from the current
         * thread's context class loader, looked up again on every call, while type was resolved
         * through the class loader of Section. Passing null options leaves the loader's defaults
         * in force.
         */
        public static com.dalrevel.xmlconfig.Section newInstance() {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null ); }
        
        /**
         * Works like the no-argument form, but the given options are handed to the loader
         * unchanged; null gives the same result as newInstance().
         */
        public static com.dalrevel.xmlconfig.Section newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.dalrevel.xmlconfig.Section parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the whole string as XML text and binds the result to type. Text that is not
          // well-formed XML is reported as XmlException rather than returned.
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null ); }
        
        /**
         * Options are passed through unchanged; null options behave like the one-argument parse of
         * a string.
         */
        public static com.dalrevel.xmlconfig.Section parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static com.dalrevel.xmlconfig.Section parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the document from the file. Callers must handle two failures: a read error
          // surfaces as IOException, and XML that cannot be parsed surfaces as XmlException.
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null ); }
        
        /**
         * Same as parse(File), with the given options handed to the loader; null behaves like the
         * one-argument form.
         */
        public static com.dalrevel.xmlconfig.Section parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options ); }
        
        /**
         * Fetches the document from the URL and parses it. Failures while fetching come back as
         * IOException, and parse errors come back as XmlException.
         */
        public static com.dalrevel.xmlconfig.Section parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null ); }
        
        /**
         * Same as parse(URL), with options passed through to the loader unchanged.
         */
        public static com.dalrevel.xmlconfig.Section parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options ); }
        
        /**
         * Parses the bytes of the stream. Under the XML standard, the character encoding comes
         * from the document itself, not from the caller.
         */
        public static com.dalrevel.xmlconfig.Section parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null ); }
        
        /**
         * Same as parse(InputStream), with the given options handed to the loader.
         */
        public static com.dalrevel.xmlconfig.Section parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options ); }
        
        /**
         * Parses characters from the reader. The encoding was therefore already fixed by whoever
         * built the Reader, and any encoding declaration in the text cannot change it.
         */
        public static com.dalrevel.xmlconfig.Section parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null ); }
        
        /**
         * Same as parse(Reader), with options passed through unchanged; null behaves like the
         * one-argument form.
         */
        public static com.dalrevel.xmlconfig.Section parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options ); }
        
        /**
         * Builds the Section from the events delivered by a StAX reader rather than from raw text;
         * only XmlException is declared.
         */
        public static com.dalrevel.xmlconfig.Section parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null ); }
        
        /**
         * Same as parse(XMLStreamReader), with the given options handed to the loader.
         */
        public static com.dalrevel.xmlconfig.Section parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options ); }
        
        /**
         * Builds the Section from a DOM node instead of serialized text; only XmlException is
         * declared, with no IOException.
         */
        public static com.dalrevel.xmlconfig.Section parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null ); }
        
        /**
         * Same as parse(Node), with options passed through unchanged.
         */
        public static com.dalrevel.xmlconfig.Section parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        @Deprecated
        public static com.dalrevel.xmlconfig.Section parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Reads from the XmlBeans XMLInputStream type. Stream errors surface as
          // XMLStreamException, alongside XmlException for parse problems.
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        @Deprecated
        public static com.dalrevel.xmlconfig.Section parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Same as parse(XMLInputStream), with the given options handed to the loader.
          return (com.dalrevel.xmlconfig.Section) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        @Deprecated
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Parses nothing itself. It returns a stream from the loader that validates the events
          // of xis against type as they are read.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        @Deprecated
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Same as the one-argument form, with options passed to the loader unchanged.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options ); }
        
        /**
         * The class is final and this constructor is private, so Factory serves only as a holder
         * for the static methods above.
         */
        private Factory() { } // No instance of this class allowed
    }
}
