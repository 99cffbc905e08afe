package com.dalrevel.xmlconfig;

/**
 * An XML ListElementDef(@).
 *
 * This is a complex type.
 */
public interface ListElementDef extends org.apache.xmlbeans.XmlObject {
    /**
     * Schema type of this interface, resolved from the compiled type system
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader( com.dalrevel.xmlconfig.ListElementDef.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43" ).resolveHandle( "listelementdef2a5atype" );
    
    /**
     * Gets a List of "Boolean" elements
     */
    java.util.List<com.dalrevel.xmlconfig.BooleanListElementDef> getBooleanList();
    
    /**
     * Gets array of all "Boolean" elements
     */
    com.dalrevel.xmlconfig.BooleanListElementDef[] getBooleanArray();
    
    /**
     * Gets ith "Boolean" element
     */
    com.dalrevel.xmlconfig.BooleanListElementDef getBooleanArray(int i);
    
    /**
     * Returns number of "Boolean" element
     */
    int sizeOfBooleanArray();
    
    /**
     * Sets array of all "Boolean" element
     */
    void setBooleanArray(com.dalrevel.xmlconfig.BooleanListElementDef[] booleanArray);
    
    /**
     * Sets ith "Boolean" element
     */
    void setBooleanArray(int i, com.dalrevel.xmlconfig.BooleanListElementDef bool);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Boolean" element
     */
    com.dalrevel.xmlconfig.BooleanListElementDef insertNewBoolean(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Boolean" element
     */
    com.dalrevel.xmlconfig.BooleanListElementDef addNewBoolean();
    
    /**
     * Removes the ith "Boolean" element
     */
    void removeBoolean(int i);
    
    /**
     * Gets a List of "Long" elements
     */
    java.util.List<com.dalrevel.xmlconfig.LongListElementDef> getLongList();
    
    /**
     * Gets array of all "Long" elements
     */
    com.dalrevel.xmlconfig.LongListElementDef[] getLongArray();
    
    /**
     * Gets ith "Long" element
     */
    com.dalrevel.xmlconfig.LongListElementDef getLongArray(int i);
    
    /**
     * Returns number of "Long" element
     */
    int sizeOfLongArray();
    
    /**
     * Sets array of all "Long" element
     */
    void setLongArray(com.dalrevel.xmlconfig.LongListElementDef[] longArray);
    
    /**
     * Sets ith "Long" element
     */
    void setLongArray(int i, com.dalrevel.xmlconfig.LongListElementDef llong);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Long" element
     */
    com.dalrevel.xmlconfig.LongListElementDef insertNewLong(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Long" element
     */
    com.dalrevel.xmlconfig.LongListElementDef addNewLong();
    
    /**
     * Removes the ith "Long" element
     */
    void removeLong(int i);
    
    /**
     * Gets a List of "String" elements
     */
    java.util.List<com.dalrevel.xmlconfig.StringListElementDef> getStringList();
    
    /**
     * Gets array of all "String" elements
     */
    com.dalrevel.xmlconfig.StringListElementDef[] getStringArray();
    
    /**
     * Gets ith "String" element
     */
    com.dalrevel.xmlconfig.StringListElementDef getStringArray(int i);
    
    /**
     * Returns number of "String" element
     */
    int sizeOfStringArray();
    
    /**
     * Sets array of all "String" element
     */
    void setStringArray(com.dalrevel.xmlconfig.StringListElementDef[] stringArray);
    
    /**
     * Sets ith "String" element
     */
    void setStringArray(int i, com.dalrevel.xmlconfig.StringListElementDef string);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "String" element
     */
    com.dalrevel.xmlconfig.StringListElementDef insertNewString(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "String" element
     */
    com.dalrevel.xmlconfig.StringListElementDef addNewString();
    
    /**
     * Removes the ith "String" element
     */
    void removeString(int i);
    
    /**
     * Gets a List of "Secret" elements
     */
    java.util.List<com.dalrevel.xmlconfig.ItemBase> getSecretList();
    
    /**
     * Gets array of all "Secret" elements
     */
    com.dalrevel.xmlconfig.ItemBase[] getSecretArray();
    
    /**
     * Gets ith "Secret" element
     */
    com.dalrevel.xmlconfig.ItemBase getSecretArray(int i);
    
    /**
     * Returns number of "Secret" element
     */
    int sizeOfSecretArray();
    
    /**
     * Sets array of all "Secret" element
     */
    void setSecretArray(com.dalrevel.xmlconfig.ItemBase[] secretArray);
    
    /**
     * Sets ith "Secret" element
     */
    void setSecretArray(int i, com.dalrevel.xmlconfig.ItemBase secret);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Secret" element
     */
    com.dalrevel.xmlconfig.ItemBase insertNewSecret(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Secret" element
     */
    com.dalrevel.xmlconfig.ItemBase addNewSecret();
    
    /**
     * Removes the ith "Secret" element
     */
    void removeSecret(int i);
    
    /**
     * Gets a List of "Encrypted" elements
     */
    java.util.List<com.dalrevel.xmlconfig.ItemBase> getEncryptedList();
    
    /**
     * Gets array of all "Encrypted" elements
     */
    com.dalrevel.xmlconfig.ItemBase[] getEncryptedArray();
    
    /**
     * Gets ith "Encrypted" element
     */
    com.dalrevel.xmlconfig.ItemBase getEncryptedArray(int i);
    
    /**
     * Returns number of "Encrypted" element
     */
    int sizeOfEncryptedArray();
    
    /**
     * Sets array of all "Encrypted" element
     */
    void setEncryptedArray(com.dalrevel.xmlconfig.ItemBase[] encryptedArray);
    
    /**
     * Sets ith "Encrypted" element
     */
    void setEncryptedArray(int i, com.dalrevel.xmlconfig.ItemBase encrypted);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Encrypted" element
     */
    com.dalrevel.xmlconfig.ItemBase insertNewEncrypted(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Encrypted" element
     */
    com.dalrevel.xmlconfig.ItemBase addNewEncrypted();
    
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
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory {
        /**
         * Creates a ListElementDef with every child list empty, so each sizeOf...Array() call
         * returns 0. Unlike ListElement, this type has no readonly attribute.
         */
        public static com.dalrevel.xmlconfig.ListElementDef newInstance() {
          // Here Secret and Encrypted children are ItemBase, whereas in ListElement they are
          // StringListElement. Code that copies between a definition and a value list must convert
          // those two lists, not just the String, Long and Boolean ones.
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.ListElementDef.type, null );
        }
        
        /**
         * Works like newInstance(), with the given options applied. A null value gives the same
         * object as the no-argument form.
         */
        public static com.dalrevel.xmlconfig.ListElementDef newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.dalrevel.xmlconfig.ListElementDef.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.dalrevel.xmlconfig.ListElementDef parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the string as one ListElementDef. No schema check runs here, so call validate()
          // on the result to reject content the schema forbids.
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.dalrevel.xmlconfig.ListElementDef.type, null );
        }
        
        /**
         * Works like parse(String), with parser settings from options. A null value gives the
         * defaults.
         */
        public static com.dalrevel.xmlconfig.ListElementDef parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.dalrevel.xmlconfig.ListElementDef.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.dalrevel.xmlconfig.ListElementDef parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the whole file before returning. A failed read surfaces as IOException and
          // malformed XML as XmlException.
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.dalrevel.xmlconfig.ListElementDef.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Works like parse(File), with parser settings taken from options.
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.dalrevel.xmlconfig.ListElementDef.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The loader opens and reads the URL itself. Access failures raise IOException, separate
          // from XmlException for bad content.
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.dalrevel.xmlconfig.ListElementDef.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.dalrevel.xmlconfig.ListElementDef.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Byte input is decoded according to the XML declaration or byte order mark, not the
          // platform default charset.
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.dalrevel.xmlconfig.ListElementDef.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.dalrevel.xmlconfig.ListElementDef.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // A Reader already supplies characters, so the XML declaration's encoding does not
          // affect how this input is decoded.
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.dalrevel.xmlconfig.ListElementDef.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.dalrevel.xmlconfig.ListElementDef.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Builds the ListElementDef from the StAX reader's events. Only XmlException is
          // declared, so reader failures reach the caller wrapped in it.
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.dalrevel.xmlconfig.ListElementDef.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.dalrevel.xmlconfig.ListElementDef.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Builds a ListElementDef from the DOM node's content. The type argument is what makes
          // the cast to ListElementDef hold.
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.dalrevel.xmlconfig.ListElementDef.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.dalrevel.xmlconfig.ListElementDef.type, options );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Same result as the other parse forms, fed from the XmlBeans XMLInputStream. Stream
          // failures surface as XMLStreamException.
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.dalrevel.xmlconfig.ListElementDef.type, null );
        }
        
        public static com.dalrevel.xmlconfig.ListElementDef parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.dalrevel.xmlconfig.ListElementDef) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.dalrevel.xmlconfig.ListElementDef.type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a stream that validates events against ListElementDef.type as they are read.
          // Errors may therefore appear midway through the stream rather than up front.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.dalrevel.xmlconfig.ListElementDef.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.dalrevel.xmlconfig.ListElementDef.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
