package com.dalrevel.xmlrepository;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;

/**
 * An XML groupsa016(@).
 *
 * This is a complex type.
 */
public interface Groups extends org.apache.xmlbeans.XmlObject {

  /**
   * Resolved once, when Groups is initialised: GroupsClassLookup finds and caches the class, whose
   * loader locates the named type system, and the handle selects this type. Any failure here makes
   * initialisation fail, and with it every later use of Groups. The system name and handle must
   * stay in step with the compiled schema.
   */
  public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
          (GroupsClassLookup.groupsClass == null ? (GroupsClassLookup.groupsClass = GroupsClassLookup.lookupClass("com.dalrevel.xmlrepository.Groups")) : GroupsClassLookup.groupsClass).getClassLoader(), "schemaorg_apache_xmlbeans.system.sF86913FC5E7268E67632D296879D11C1").resolveHandle("groupsa016type");

  /**
   * Gets array of all "group" elements
   */
  java.lang.String[] getGroupArray();

  /**
   * Gets ith "group" element
   */
  java.lang.String getGroupArray(int i);

  /**
   * Gets (as xml) array of all "group" elements
   */
  org.apache.xmlbeans.XmlToken[] xgetGroupArray();

  /**
   * Gets (as xml) ith "group" element
   */
  org.apache.xmlbeans.XmlToken xgetGroupArray(int i);

  /**
   * Returns number of "group" element
   */
  int sizeOfGroupArray();

  /**
   * Sets array of all "group" element
   */
  void setGroupArray(java.lang.String[] groupArray);

  /**
   * Sets ith "group" element
   */
  void setGroupArray(int i,
          java.lang.String group);

  /**
   * Sets (as xml) array of all "group" element
   */
  void xsetGroupArray(org.apache.xmlbeans.XmlToken[] groupArray);

  /**
   * Sets (as xml) ith "group" element
   */
  void xsetGroupArray(int i,
          org.apache.xmlbeans.XmlToken group);

  /**
   * Inserts the value as the ith "group" element
   */
  void insertGroup(int i,
          java.lang.String group);

  /**
   * Appends the value as the last "group" element
   */
  void addGroup(java.lang.String group);

  /**
   * Inserts and returns a new empty value (as xml) as the ith "group" element
   */
  org.apache.xmlbeans.XmlToken insertNewGroup(int i);

  /**
   * Appends and returns a new empty value (as xml) as the last "group" element
   */
  org.apache.xmlbeans.XmlToken addNewGroup();

  /**
   * Removes the ith "group" element
   */
  void removeGroup(int i);

  /**
   * A factory class with static methods for creating instances
   * of this type.
   */
  public static final class Factory {

    public static com.dalrevel.xmlrepository.Groups newInstance() {
      // A fresh, empty instance in its own document. Null options means defaults.
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlrepository.Groups.type, null);
    }

    public static com.dalrevel.xmlrepository.Groups newInstance(org.apache.xmlbeans.XmlOptions options) {
      // As above, with the given options applied to the new document.
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlrepository.Groups.type, options);
    }

    /**
     * @param xmlAsString the string value to parse
     */
    public static com.dalrevel.xmlrepository.Groups parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
      // The input must have a root of type Groups. Otherwise, or when it is malformed,
      // XmlException is thrown before the cast.
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.dalrevel.xmlrepository.Groups.type, null);
    }

    public static com.dalrevel.xmlrepository.Groups parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.dalrevel.xmlrepository.Groups.type, options);
    }

    /**
     * @param file the file from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Groups parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // File read errors come as IOException, and invalid content comes as XmlException.
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlrepository.Groups.type, null);
    }

    public static com.dalrevel.xmlrepository.Groups parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlrepository.Groups.type, options);
    }

    /**
     * @param u the URL from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Groups parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // The URL's content is fetched during this call.
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(u, com.dalrevel.xmlrepository.Groups.type, null);
    }

    public static com.dalrevel.xmlrepository.Groups parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(u, com.dalrevel.xmlrepository.Groups.type, options);
    }

    /**
     * @param is the stream from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Groups parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // The encoding is taken from the XML bytes themselves.
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(is, com.dalrevel.xmlrepository.Groups.type, null);
    }

    public static com.dalrevel.xmlrepository.Groups parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(is, com.dalrevel.xmlrepository.Groups.type, options);
    }

    /**
     * @param r the reader from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Groups parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // Characters come already decoded from the reader.
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(r, com.dalrevel.xmlrepository.Groups.type, null);
    }

    public static com.dalrevel.xmlrepository.Groups parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(r, com.dalrevel.xmlrepository.Groups.type, options);
    }

    /**
     * @param sr the XMLStreamReader from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Groups parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
      // Reading begins at the stream reader's current position.
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(sr, com.dalrevel.xmlrepository.Groups.type, null);
    }

    public static com.dalrevel.xmlrepository.Groups parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(sr, com.dalrevel.xmlrepository.Groups.type, options);
    }

    /**
     * @param node the Node from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Groups parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlrepository.Groups.type, null);
    }

    public static com.dalrevel.xmlrepository.Groups parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlrepository.Groups.type, options);
    }

    /**
     * @param xis an XMLInputStream from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Groups parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      // Uses the older XmlBeans stream interface, with its own XMLStreamException.
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(xis, com.dalrevel.xmlrepository.Groups.type, null);
    }

    public static com.dalrevel.xmlrepository.Groups parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      return (com.dalrevel.xmlrepository.Groups) XmlBeans.getContextTypeLoader().parse(xis, com.dalrevel.xmlrepository.Groups.type, options);
    }

    public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      // Returns a wrapper that checks events against Groups.type while the caller reads them.
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.dalrevel.xmlrepository.Groups.type, null);
    }

    public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.dalrevel.xmlrepository.Groups.type, options);
    }

    /**
     * Only the static methods are meant to be used; no instance is ever made.
     */
    private Factory() {
    } // No instance of this class allowed

  }
}
