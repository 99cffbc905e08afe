package com.dalrevel.xmlconfig;

import org.apache.xmlbeans.SchemaType;

/**
 * Holds an ordered list of "option" child elements, indexed from 0 in document order.
 * insertNewOption(i) puts the new element at i and moves later ones up. With 3 options,
 * insertNewOption(1) leaves 4, and the old options 1 and 2 move to 2 and 3. removeOption(i) moves
 * later ones down: removing index 1 of 4 leaves 3, with the old option 2 at index 1. Re-read
 * sizeOfOptionArray after either call before indexing again.
 */
public interface Choice extends ItemBase
{
    /**
     * Resolved once, when the interface is first initialized, from the type system named here and
     * found through this interface's own class loader. If that resolution throws, the interface
     * fails to initialize, and every later use of it fails too. resolveHandle yields a general
     * schema component, so the cast narrows it to a type.
     */
    public static final SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Choice.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("choicef4d4type");
    
    /**
     * Gets a List of "option" elements
     */
    java.util.List<com.dalrevel.xmlconfig.Choice.Option> getOptionList();
    
    /**
     * Gets array of all "option" elements
     */
    com.dalrevel.xmlconfig.Choice.Option[] getOptionArray();
    
    /**
     * Gets ith "option" element
     */
    com.dalrevel.xmlconfig.Choice.Option getOptionArray(int i);
    
    /**
     * Returns number of "option" element
     */
    int sizeOfOptionArray();
    
    /**
     * Sets array of all "option" element
     */
    void setOptionArray(com.dalrevel.xmlconfig.Choice.Option[] optionArray);
    
    /**
     * Sets ith "option" element
     */
    void setOptionArray(int i, com.dalrevel.xmlconfig.Choice.Option option);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "option" element
     */
    com.dalrevel.xmlconfig.Choice.Option insertNewOption(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "option" element
     */
    com.dalrevel.xmlconfig.Choice.Option addNewOption();
    
    /**
     * Removes the ith "option" element
     */
    void removeOption(int i);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates a new, empty Choice. The instance comes from the thread's context type loader,
         * but it is built for the type resolved above.
         */
        public static com.dalrevel.xmlconfig.Choice newInstance() {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.Choice.type, null );
        }
        
        /**
         * Same as newInstance(), with the given options applied; the no-argument form passes null,
         * meaning defaults.
         */
        public static com.dalrevel.xmlconfig.Choice newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.Choice.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.dalrevel.xmlconfig.Choice parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // xmlAsString is the XML text itself, not a path or URL. Malformed text raises
          // XmlException.
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.dalrevel.xmlconfig.Choice.type, null );
        }
        
        public static com.dalrevel.xmlconfig.Choice parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.dalrevel.xmlconfig.Choice.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.dalrevel.xmlconfig.Choice parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // A failure reading the file surfaces as IOException; bad XML surfaces as XmlException.
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.dalrevel.xmlconfig.Choice.type, null );
        }
        
        public static com.dalrevel.xmlconfig.Choice parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.dalrevel.xmlconfig.Choice.type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static com.dalrevel.xmlconfig.Choice parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The URL is opened and read during this call, so a remote URL makes it wait on the
          // network.
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.dalrevel.xmlconfig.Choice.type, null );
        }
        
        public static com.dalrevel.xmlconfig.Choice parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.dalrevel.xmlconfig.Choice.type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.dalrevel.xmlconfig.Choice parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The stream supplies bytes, so the parser works out the character encoding from the
          // document itself.
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.dalrevel.xmlconfig.Choice.type, null );
        }
        
        public static com.dalrevel.xmlconfig.Choice parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.dalrevel.xmlconfig.Choice.type, options );
        }
        
        /** @param r the Reader from which to load an xml document */
        public static com.dalrevel.xmlconfig.Choice parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The Reader supplies characters that are already decoded, so an encoding declared in
          // the document does not change how the input was read.
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.dalrevel.xmlconfig.Choice.type, null );
        }
        
        public static com.dalrevel.xmlconfig.Choice parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.dalrevel.xmlconfig.Choice.type, options );
        }
        
        /** @param sr an XMLStreamReader from which to load an xml document */
        public static com.dalrevel.xmlconfig.Choice parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.dalrevel.xmlconfig.Choice.type, null );
        }
        
        public static com.dalrevel.xmlconfig.Choice parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.dalrevel.xmlconfig.Choice.type, options );
        }
        
        /** @param node the Node from which to load an xml document */
        public static com.dalrevel.xmlconfig.Choice parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Builds the Choice from an existing DOM node instead of from text.
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.dalrevel.xmlconfig.Choice.type, null );
        }
        
        public static com.dalrevel.xmlconfig.Choice parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.dalrevel.xmlconfig.Choice.type, options );
        }
        
        public static com.dalrevel.xmlconfig.Choice parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.dalrevel.xmlconfig.Choice.type, null );
        }
        
        public static com.dalrevel.xmlconfig.Choice parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.dalrevel.xmlconfig.Choice) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.dalrevel.xmlconfig.Choice.type, options );
        }
        
        /**
         * Returns a stream that checks each event against this type as it is read, rather than
         * building an object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.dalrevel.xmlconfig.Choice.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.dalrevel.xmlconfig.Choice.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
    
    /**
     * An XML option element.
     */
    public interface Option extends org.apache.xmlbeans.XmlToken
    {
        /**
         * The element's text is an xs:token, so its whitespace rule is collapse. "default" and
         * "generated" are read back as primitive booleans, which cannot express absence. Call
         * isSetDefault or isSetGenerated to tell a missing attribute from an explicit false. The
         * same applies to isSetSelected and isSetDisplayValue before relying on their strings.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
                org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Option.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("option54a3elemtype");
        
        /**
         * Gets the "selected" attribute
         */
        java.lang.String getSelected();
        
        /**
         * Gets (as xml) the "selected" attribute
         */
        org.apache.xmlbeans.XmlToken xgetSelected();
        
        /**
         * True if has "selected" attribute
         */
        boolean isSetSelected();
        
        /**
         * Sets the "selected" attribute
         */
        void setSelected(java.lang.String selected);
        
        /**
         * Sets (as xml) the "selected" attribute
         */
        void xsetSelected(org.apache.xmlbeans.XmlToken selected);
        
        /**
         * Unsets the "selected" attribute
         */
        void unsetSelected();
        
        /**
         * Gets the "default" attribute
         */
        boolean getDefault();
        
        /**
         * Gets (as xml) the "default" attribute
         */
        org.apache.xmlbeans.XmlBoolean xgetDefault();
        
        /**
         * True if has "default" attribute
         */
        boolean isSetDefault();
        
        /**
         * Sets the "default" attribute
         */
        void setDefault(boolean value);
        
        /**
         * Sets (as xml) the "default" attribute
         */
        void xsetDefault(org.apache.xmlbeans.XmlBoolean value);
        
        /**
         * Unsets the "default" attribute
         */
        void unsetDefault();
        
        /**
         * Gets the "generated" attribute
         */
        boolean getGenerated();
        
        /**
         * Gets (as xml) the "generated" attribute
         */
        org.apache.xmlbeans.XmlBoolean xgetGenerated();
        
        /**
         * True if has "generated" attribute
         */
        boolean isSetGenerated();
        
        /**
         * Sets the "generated" attribute
         */
        void setGenerated(boolean value);
        
        /**
         * Sets (as xml) the "generated" attribute
         */
        void xsetGenerated(org.apache.xmlbeans.XmlBoolean generated);
        
        /**
         * Unsets the "generated" attribute
         */
        void unsetGenerated();
        
        /**
         * Gets the "displayValue" attribute
         */
        java.lang.String getDisplayValue();
        
        /**
         * Gets (as xml) the "displayValue" attribute
         */
        org.apache.xmlbeans.XmlString xgetDisplayValue();
        
        /**
         * True if has "displayValue" attribute
         */
        boolean isSetDisplayValue();
        
        /**
         * Sets the "displayValue" attribute
         */
        void setDisplayValue(java.lang.String displayValue);
        
        /**
         * Sets (as xml) the "displayValue" attribute
         */
        void xsetDisplayValue(org.apache.xmlbeans.XmlString displayValue);
        
        /**
         * Unsets the "displayValue" attribute
         */
        void unsetDisplayValue();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            /**
             * Only newInstance is offered for Option, with no parse methods. Options read from XML
             * therefore arrive through the owning Choice's accessors.
             */
            public static com.dalrevel.xmlconfig.Choice.Option newInstance() {
              return (com.dalrevel.xmlconfig.Choice.Option) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.Choice.Option.type, null );
            }
            
            public static com.dalrevel.xmlconfig.Choice.Option newInstance(org.apache.xmlbeans.XmlOptions options) {
              return (com.dalrevel.xmlconfig.Choice.Option) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.Choice.Option.type, options );
            }
            
            private Factory() { } // No instance of this class allowed
        }
    }
}
