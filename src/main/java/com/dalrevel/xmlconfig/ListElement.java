package com.dalrevel.xmlconfig;

/**
 * An XML ListElement(@).
 *
 * This is a complex type.
 */
public interface ListElement extends org.apache.xmlbeans.XmlObject {
    /**
     * Schema type of this interface, resolved from the compiled type system
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader( com.dalrevel.xmlconfig.ListElement.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43" ).resolveHandle( "listelemente4bftype" );
    
    /**
     * Gets a List of "Boolean" elements
     */
    java.util.List<com.dalrevel.xmlconfig.BooleanListElement> getBooleanList();
    
    /**
     * Gets array of all "Boolean" elements
     */
    com.dalrevel.xmlconfig.BooleanListElement[] getBooleanArray();
    
    /**
     * Gets ith "Boolean" element
     */
    com.dalrevel.xmlconfig.BooleanListElement getBooleanArray(int i);
    
    /**
     * Returns number of "Boolean" element
     */
    int sizeOfBooleanArray();
    
    /**
     * Sets array of all "Boolean" element
     */
    void setBooleanArray(com.dalrevel.xmlconfig.BooleanListElement[] booleanArray);
    
    /**
     * Sets ith "Boolean" element
     */
    void setBooleanArray(int i, com.dalrevel.xmlconfig.BooleanListElement bool);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Boolean" element
     */
    com.dalrevel.xmlconfig.BooleanListElement insertNewBoolean(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Boolean" element
     */
    com.dalrevel.xmlconfig.BooleanListElement addNewBoolean();
    
    /**
     * Removes the ith "Boolean" element
     */
    void removeBoolean(int i);
    
    /**
     * Gets a List of "Long" elements
     */
    java.util.List<com.dalrevel.xmlconfig.LongListElement> getLongList();
    
    /**
     * Gets array of all "Long" elements
     */
    com.dalrevel.xmlconfig.LongListElement[] getLongArray();
    
    /**
     * Gets ith "Long" element
     */
    com.dalrevel.xmlconfig.LongListElement getLongArray(int i);
    
    /**
     * Returns number of "Long" element
     */
    int sizeOfLongArray();
    
    /**
     * Sets array of all "Long" element
     */
    void setLongArray(com.dalrevel.xmlconfig.LongListElement[] longArray);
    
    /**
     * Sets ith "Long" element
     */
    void setLongArray(int i, com.dalrevel.xmlconfig.LongListElement llong);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Long" element
     */
    com.dalrevel.xmlconfig.LongListElement insertNewLong(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Long" element
     */
    com.dalrevel.xmlconfig.LongListElement addNewLong();
    
    /**
     * Removes the ith "Long" element
     */
    void removeLong(int i);
    
    /**
     * Gets a List of "String" elements
     */
    java.util.List<com.dalrevel.xmlconfig.StringListElement> getStringList();
    
    /**
     * Gets array of all "String" elements
     */
    com.dalrevel.xmlconfig.StringListElement[] getStringArray();
    
    /**
     * Gets ith "String" element
     */
    com.dalrevel.xmlconfig.StringListElement getStringArray(int i);
    
    /**
     * Returns number of "String" element
     */
    int sizeOfStringArray();
    
    /**
     * Sets array of all "String" element
     */
    void setStringArray(com.dalrevel.xmlconfig.StringListElement[] stringArray);
    
    /**
     * Sets ith "String" element
     */
    void setStringArray(int i, com.dalrevel.xmlconfig.StringListElement string);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "String" element
     */
    com.dalrevel.xmlconfig.StringListElement insertNewString(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "String" element
     */
    com.dalrevel.xmlconfig.StringListElement addNewString();
    
    /**
     * Removes the ith "String" element
     */
    void removeString(int i);
    
    /**
     * Gets a List of "Secret" elements
     */
    java.util.List<com.dalrevel.xmlconfig.StringListElement> getSecretList();
    
    /**
     * Gets array of all "Secret" elements
     */
    com.dalrevel.xmlconfig.StringListElement[] getSecretArray();
    
    /**
     * Gets ith "Secret" element
     */
    com.dalrevel.xmlconfig.StringListElement getSecretArray(int i);
    
    /**
     * Returns number of "Secret" element
     */
    int sizeOfSecretArray();
    
    /**
     * Sets array of all "Secret" element
     */
    void setSecretArray(com.dalrevel.xmlconfig.StringListElement[] secretArray);
    
    /**
     * Sets ith "Secret" element
     */
    void setSecretArray(int i, com.dalrevel.xmlconfig.StringListElement secret);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Secret" element
     */
    com.dalrevel.xmlconfig.StringListElement insertNewSecret(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Secret" element
     */
    com.dalrevel.xmlconfig.StringListElement addNewSecret();
    
    /**
     * Removes the ith "Secret" element
     */
    void removeSecret(int i);
    
    /**
     * Gets a List of "Encrypted" elements
     */
    java.util.List<com.dalrevel.xmlconfig.StringListElement> getEncryptedList();
    
    /**
     * Gets array of all "Encrypted" elements
     */
    com.dalrevel.xmlconfig.StringListElement[] getEncryptedArray();
    
    /**
     * Gets ith "Encrypted" element
     */
    com.dalrevel.xmlconfig.StringListElement getEncryptedArray(int i);
    
    /**
     * Returns number of "Encrypted" element
     */
    int sizeOfEncryptedArray();
    
    /**
     * Sets array of all "Encrypted" element
     */
    void setEncryptedArray(com.dalrevel.xmlconfig.StringListElement[] encryptedArray);
    
    /**
     * Sets ith "Encrypted" element
     */
    void setEncryptedArray(int i, com.dalrevel.xmlconfig.StringListElement encrypted);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Encrypted" element
     */
    com.dalrevel.xmlconfig.StringListElement insertNewEncrypted(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Encrypted" element
     */
    com.dalrevel.xmlconfig.StringListElement addNewEncrypted();
    
    /**
     * Removes the ith "Encrypted" element
     */
    void removeEncrypted(int i);
    
    /**
     * Gets a List of "Choice" elements
     */
    java.util.List<com.dalrevel.xmlconfig.Choice> getChoiceList();
    
    /**
     * Gets array of all "Choice" elements
     */
    com.dalrevel.xmlconfig.Choice[] getChoiceArray();
    
    /**
     * Gets ith "Choice" element
     */
    com.dalrevel.xmlconfig.Choice getChoiceArray(int i);
    
    /**
     * Returns number of "Choice" element
     */
    int sizeOfChoiceArray();
    
    /**
     * Sets array of all "Choice" element
     */
    void setChoiceArray(com.dalrevel.xmlconfig.Choice[] choiceArray);
    
    /**
     * Sets ith "Choice" element
     */
    void setChoiceArray(int i, com.dalrevel.xmlconfig.Choice choice);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Choice" element
     */
    com.dalrevel.xmlconfig.Choice insertNewChoice(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Choice" element
     */
    com.dalrevel.xmlconfig.Choice addNewChoice();
    
    /**
     * Removes the ith "Choice" element
     */
    void removeChoice(int i);
    
    /**
     * Gets the "readonly" attribute
     */
    boolean getReadonly();
    
    /**
     * Gets (as xml) the "readonly" attribute
     */
    org.apache.xmlbeans.XmlBoolean xgetReadonly();
    
    /**
     * True if has "readonly" attribute
     */
    boolean isSetReadonly();
    
    /**
     * Sets the "readonly" attribute
     */
    void setReadonly(boolean readonly);
    
    /**
     * Sets (as xml) the "readonly" attribute
     */
    void xsetReadonly(org.apache.xmlbeans.XmlBoolean readonly);
    
    /**
     * Unsets the "readonly" attribute
     */
    void unsetReadonly();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory {
        /**
         * Creates a ListElement with no child elements and no readonly attribute. isSetReadonly()
         * stays false until setReadonly or xsetReadonly is called.
         */
        public static com.dalrevel.xmlconfig.ListElement newInstance() {
          // String, Secret and Encrypted children all share the StringListElement type, so only
          // the element name separates them. Code that moves values between those lists gets no
          // help from the compiler.
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.ListElement.type, null );
        }
        
        /**
         * Works like newInstance(), with the given options applied. A null value matches the
         * no-argument form.
         */
        public static com.dalrevel.xmlconfig.ListElement newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.ListElement.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.dalrevel.xmlconfig.ListElement parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the string as one ListElement. No schema validation is done here, so a document
          // with an unexpected child or a non-boolean readonly value can still parse. Call
          // validate() on the result to catch that.
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.dalrevel.xmlconfig.ListElement.type, null );
        }
        
        /**
         * Works like parse(String), with parser settings from options. A null value gives the
         * defaults, exactly as the one-argument form does.
         */
        public static com.dalrevel.xmlconfig.ListElement parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.dalrevel.xmlconfig.ListElement.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.dalrevel.xmlconfig.ListElement parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the whole file before returning. I/O failures come back as IOException and
          // malformed XML as XmlException, so callers must handle both.
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.dalrevel.xmlconfig.ListElement.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Works like parse(File), with parser settings taken from options.
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.dalrevel.xmlconfig.ListElement.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The loader opens the URL itself. Unreachable or unreadable resources raise IOException
          // before any parsing happens.
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.dalrevel.xmlconfig.ListElement.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.dalrevel.xmlconfig.ListElement.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Byte input is decoded according to the XML declaration or byte order mark, not the
          // platform default charset.
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.dalrevel.xmlconfig.ListElement.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.dalrevel.xmlconfig.ListElement.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // A Reader already delivers characters, so any encoding named in the XML declaration has
          // no effect on decoding.
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.dalrevel.xmlconfig.ListElement.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.dalrevel.xmlconfig.ListElement.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Builds the ListElement from the events the StAX reader supplies. Only XmlException is
          // declared, so stream failures reach the caller wrapped in it.
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.dalrevel.xmlconfig.ListElement.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.dalrevel.xmlconfig.ListElement.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Builds a ListElement from the DOM node's content. The cast relies on the loader
          // returning an object of ListElement.type, which the type argument asks for.
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.dalrevel.xmlconfig.ListElement.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.dalrevel.xmlconfig.ListElement.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Same result as the other parse forms, but fed from the XmlBeans XMLInputStream. Stream
          // failures surface as XMLStreamException.
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.dalrevel.xmlconfig.ListElement.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElement parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.dalrevel.xmlconfig.ListElement) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.dalrevel.xmlconfig.ListElement.type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a stream that checks each event against ListElement.type while it is read.
          // Structural errors can therefore appear part way through reading, not only at the
          // start.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.dalrevel.xmlconfig.ListElement.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.dalrevel.xmlconfig.ListElement.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
