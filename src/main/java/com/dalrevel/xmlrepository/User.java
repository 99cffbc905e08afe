package com.dalrevel.xmlrepository;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;

/**
 * An XML user51cd(@).
 *
 * This is a complex type.
 */
public interface User extends org.apache.xmlbeans.XmlObject {

  /**
   * Only optional elements carry isSet and unset methods. firstName, lastName, email, phone,
   * custom, password, pin and agents have them, but username and groups do not. Every text element
   * is a schema token, and its xget form returns the token object. Groups and agents are nested
   * beans. They are either set whole or created empty through addNew. The class reference is
   * cached in UserClassLookup on first use, and its class loader must be able to see the named
   * type system. The handle must name a type inside that system.
   */
  public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
          (UserClassLookup.userClass == null ? (UserClassLookup.userClass = UserClassLookup.lookupClass("com.dalrevel.xmlrepository.User")) : UserClassLookup.userClass).getClassLoader(), "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("userfdc6type");

  /**
   * Gets the username element
   */
  java.lang.String getUsername();

  /**
   * Gets (as xml) the username element
   */
  org.apache.xmlbeans.XmlToken xgetUsername();

  /**
   * Sets the username element
   */
  void setUsername(java.lang.String username);

  /**
   * Sets (as xml) the username element
   */
  void xsetUsername(org.apache.xmlbeans.XmlToken username);

  /**
   * Gets the first name element
   */
  java.lang.String getFirstName();

  /**
   * Gets (as xml) the first name element
   */
  org.apache.xmlbeans.XmlToken xgetFirstName();

  /**
   * True if has first name element
   */
  boolean isSetFirstName();

  /**
   * Sets the first name element
   */
  void setFirstName(java.lang.String firstName);

  /**
   * Sets (as xml) the first name element
   */
  void xsetFirstName(org.apache.xmlbeans.XmlToken firstName);

  /**
   * Unsets the first name element
   */
  void unsetFirstName();

  /**
   * Gets the last name element
   */
  java.lang.String getLastName();

  /**
   * Gets (as xml) the last name element
   */
  org.apache.xmlbeans.XmlToken xgetLastName();

  /**
   * True if has last name element
   */
  boolean isSetLastName();

  /**
   * Sets the last name element
   */
  void setLastName(java.lang.String lastName);

  /**
   * Sets (as xml) the last name element
   */
  void xsetLastName(org.apache.xmlbeans.XmlToken lastName);

  /**
   * Unsets the last name element
   */
  void unsetLastName();

  /**
   * Gets the email element
   */
  java.lang.String getEmail();

  /**
   * Gets (as xml) the email element
   */
  org.apache.xmlbeans.XmlToken xgetEmail();

  /**
   * True if has email element
   */
  boolean isSetEmail();

  /**
   * Sets the email element
   */
  void setEmail(java.lang.String email);

  /**
   * Sets (as xml) the email element
   */
  void xsetEmail(org.apache.xmlbeans.XmlToken email);

  /**
   * Unsets the email element
   */
  void unsetEmail();

  /**
   * Gets the phone element
   */
  java.lang.String getPhone();

  /**
   * Gets (as xml) the phone element
   */
  org.apache.xmlbeans.XmlToken xgetPhone();

  /**
   * True if has phone element
   */
  boolean isSetPhone();

  /**
   * Sets the phone element
   */
  void setPhone(java.lang.String phone);

  /**
   * Sets (as xml) the phone element
   */
  void xsetPhone(org.apache.xmlbeans.XmlToken phone);

  /**
   * Unsets the phone element
   */
  void unsetPhone();

  /**
   * Gets the custom element
   */
  java.lang.String getCustom();

  /**
   * Gets (as xml) the custom element
   */
  org.apache.xmlbeans.XmlToken xgetCustom();

  /**
   * True if has custom element
   */
  boolean isSetCustom();

  /**
   * Sets the custom element
   */
  void setCustom(java.lang.String custom);

  /**
   * Sets (as xml) the custom element
   */
  void xsetCustom(org.apache.xmlbeans.XmlToken custom);

  /**
   * Unsets the custom element
   */
  void unsetCustom();

  /**
   * Gets the password element
   */
  java.lang.String getPassword();

  /**
   * Gets (as xml) the password element
   */
  org.apache.xmlbeans.XmlToken xgetPassword();

  /**
   * True if has password element
   */
  boolean isSetPassword();

  /**
   * Sets the password element
   */
  void setPassword(java.lang.String password);

  /**
   * Sets (as xml) the password element
   */
  void xsetPassword(org.apache.xmlbeans.XmlToken password);

  /**
   * Unsets the password element
   */
  void unsetPassword();

  /**
   * Gets the pin element
   */
  java.lang.String getPin();

  /**
   * Gets (as xml) the pin element
   */
  org.apache.xmlbeans.XmlToken xgetPin();

  /**
   * True if has pin element
   */
  boolean isSetPin();

  /**
   * Sets the pin element
   */
  void setPin(java.lang.String pin);

  /**
   * Sets (as xml) the pin element
   */
  void xsetPin(org.apache.xmlbeans.XmlToken pin);

  /**
   * Unsets the pin element
   */
  void unsetPin();

  /**
   * Gets the groups element
   */
  com.dalrevel.xmlrepository.Groups getGroups();

  /**
   * Sets the groups element
   */
  void setGroups(com.dalrevel.xmlrepository.Groups groups);

  /**
   * Appends and returns a new empty groups element
   */
  com.dalrevel.xmlrepository.Groups addNewGroups();

  /**
   * Gets the agents element
   */
  com.dalrevel.xmlrepository.Agents getAgents();

  /**
   * True if has agents element
   */
  boolean isSetAgents();

  /**
   * Sets the agents element
   */
  void setAgents(com.dalrevel.xmlrepository.Agents agents);

  /**
   * Appends and returns a new empty agents element
   */
  com.dalrevel.xmlrepository.Agents addNewAgents();

  /**
   * Unsets the agents element
   */
  void unsetAgents();

  /**
   * A factory class with static methods for creating instances
   * of this type.
   */
  public static final class Factory {

    public static com.dalrevel.xmlrepository.User newInstance() {
      // Creates an empty user through the thread's context type loader. Elements that have no
      // isSet method still start out empty, so fill them before serialising if the document is
      // meant to conform.
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlrepository.User.type, null);
    }

    public static com.dalrevel.xmlrepository.User newInstance(org.apache.xmlbeans.XmlOptions options) {
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlrepository.User.type, options);
    }

    /**
     * @param xmlAsString the string value to parse
     */
    public static com.dalrevel.xmlrepository.User parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
      // Null options means library defaults. Parsing does not run schema validation, so a document
      // that lacks username or groups can still parse. Call validate() on the result where
      // conformance matters.
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.dalrevel.xmlrepository.User.type, null);
    }

    public static com.dalrevel.xmlrepository.User parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.dalrevel.xmlrepository.User.type, options);
    }

    /**
     * @param file the file from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.User parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // A failure to read the file comes back as IOException. XML that cannot be read as this type
      // comes back as XmlException.
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlrepository.User.type, null);
    }

    public static com.dalrevel.xmlrepository.User parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlrepository.User.type, options);
    }

    /**
     * @param u the URL from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.User parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // The URL is opened and read during this call. Network and read failures surface as
      // IOException.
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(u, com.dalrevel.xmlrepository.User.type, null);
    }

    public static com.dalrevel.xmlrepository.User parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(u, com.dalrevel.xmlrepository.User.type, options);
    }

    /**
     * @param is the stream from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.User parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // The stream is read as bytes, so the declared document encoding applies.
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(is, com.dalrevel.xmlrepository.User.type, null);
    }

    public static com.dalrevel.xmlrepository.User parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(is, com.dalrevel.xmlrepository.User.type, options);
    }

    /**
     * @param r the reader from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.User parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // The reader already supplies characters, so a declared encoding in the document plays no
      // part in decoding.
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(r, com.dalrevel.xmlrepository.User.type, null);
    }

    public static com.dalrevel.xmlrepository.User parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(r, com.dalrevel.xmlrepository.User.type, options);
    }

    /**
     * @param sr the XMLStreamReader from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.User parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
      // Builds the user from the events this reader delivers.
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(sr, com.dalrevel.xmlrepository.User.type, null);
    }

    public static com.dalrevel.xmlrepository.User parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(sr, com.dalrevel.xmlrepository.User.type, options);
    }

    /**
     * @param node the Node from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.User parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
      // The node's content is read into a new object.
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlrepository.User.type, null);
    }

    public static com.dalrevel.xmlrepository.User parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlrepository.User.type, options);
    }

    /**
     * @param xis an XMLInputStream from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.User parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(xis, com.dalrevel.xmlrepository.User.type, null);
    }

    public static com.dalrevel.xmlrepository.User parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      return (com.dalrevel.xmlrepository.User) XmlBeans.getContextTypeLoader().parse(xis, com.dalrevel.xmlrepository.User.type, options);
    }

    public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      // Wraps the stream so that each event is checked against the user type as it is read. It
      // does not build a user object.
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.dalrevel.xmlrepository.User.type, null);
    }

    public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.dalrevel.xmlrepository.User.type, options);
    }

    private Factory() {
    } // No instance of this class allowed

  }
}
