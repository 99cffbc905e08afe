package com.dalrevel.xmlrepository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.List;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * A document containing one "users" element: the users of the XML file repository.
 */
public interface UsersDocument extends XmlObject {

  /**
   * Resolved once, when this interface is first initialized, from the compiled schema visible to
   * this interface's class loader. Every Factory method passes it, so new and parsed objects are
   * typed as a users document.
   */
  SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(UsersDocument.class.getClassLoader(),
      "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("usersae81doctype");

  /**
   * Gets the "users" element.
   */
  Users getUsers();

  /**
   * Sets the "users" element.
   */
  void setUsers(Users users);

  /**
   * Appends and returns a new empty "users" element.
   */
  Users addNewUsers();

  /**
   * The "users" element: any number of "user" elements.
   */
  interface Users extends XmlObject {

    /**
     * The "users" element has its own type handle, separate from the document's. Users.Factory
     * uses it to make a bare "users" element with no enclosing document.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(Users.class.getClassLoader(),
        "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("users01f5elemtype");

    /**
     * Gets a List of "user" elements.
     */
    List<User> getUserList();

    /**
     * Gets array of all "user" elements.
     */
    User[] getUserArray();

    /**
     * Gets ith "user" element.
     */
    User getUserArray(int i);

    /**
     * Returns number of "user" element.
     */
    int sizeOfUserArray();

    /**
     * Sets array of all "user" element.
     */
    void setUserArray(User[] userArray);

    /**
     * Sets ith "user" element.
     */
    void setUserArray(int i, User user);

    /**
     * Inserts and returns a new empty value (as xml) as the ith "user" element.
     */
    User insertNewUser(int i);

    /**
     * Appends and returns a new empty value (as xml) as the last "user" element.
     */
    User addNewUser();

    /**
     * Removes the ith "user" element.
     */
    void removeUser(int i);

    /**
     * A factory class with static methods for creating instances of this type.
     */
    static final class Factory {

      public static Users newInstance() {
        // The new Users holds no "user" elements yet. Null options means library defaults.
        return (Users) XmlBeans.getContextTypeLoader().newInstance(type, null);
      }

      public static Users newInstance(XmlOptions options) {
        return (Users) XmlBeans.getContextTypeLoader().newInstance(type, options);
      }

      /**
       * Private so that Factory is used only through its static methods.
       */
      private Factory() {
      } // No instance of this class allowed
    }
  }

  /**
   * A factory class with static methods for creating instances of this type.
   */
  static final class Factory {

    /**
     * Factory method.
     */
    public static UsersDocument newInstance() {
      // The new document holds no "users" element yet. Call addNewUsers or setUsers before reading
      // users from it.
      return (UsersDocument) XmlBeans.getContextTypeLoader().newInstance(type, null);
    }

    public static UsersDocument newInstance(XmlOptions options) {
      return (UsersDocument) XmlBeans.getContextTypeLoader().newInstance(type, options);
    }

    /**
     * Parses
     */
    public static UsersDocument parse(String s) throws XmlException {
      // Throws XmlException when the text is not well-formed XML or its root element does not
      // match this document type. Element content is not checked against the schema until
      // validate() is called.
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(s, type, null);
    }

    /**
     * The one-argument form passes null options, so both forms behave alike when options is null.
     */
    public static UsersDocument parse(String s, XmlOptions options) throws XmlException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(s, type, options);
    }

    /**
     * A file that cannot be read surfaces as IOException. Bad XML in a readable file surfaces as
     * XmlException.
     */
    public static UsersDocument parse(File f) throws XmlException, IOException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(f, type, null);
    }

    public static UsersDocument parse(File f, XmlOptions options) throws XmlException, IOException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(f, type, options);
    }

    /**
     * The URL is opened and read during this call, so failures to fetch it surface here as
     * IOException.
     */
    public static UsersDocument parse(URL url) throws XmlException, IOException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(url, type, null);
    }

    public static UsersDocument parse(URL url, XmlOptions options) throws XmlException, IOException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(url, type, options);
    }

    public static UsersDocument parse(InputStream is) throws XmlException, IOException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(is, type, null);
    }

    public static UsersDocument parse(InputStream is, XmlOptions options) throws XmlException, IOException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(is, type, options);
    }

    /**
     * A Reader already supplies characters, so an encoding named in the XML declaration does not
     * change how the text is decoded.
     */
    public static UsersDocument parse(Reader r) throws XmlException, IOException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(r, type, null);
    }

    public static UsersDocument parse(Reader r, XmlOptions options) throws XmlException, IOException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(r, type, options);
    }

    public static UsersDocument parse(XMLStreamReader sr) throws XmlException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(sr, type, null);
    }

    public static UsersDocument parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(sr, type, options);
    }

    /**
     * The node's root element must match this document type; otherwise XmlException is thrown.
     */
    public static UsersDocument parse(Node node) throws XmlException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(node, type, null);
    }

    public static UsersDocument parse(Node node, XmlOptions options) throws XmlException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(node, type, options);
    }

    /**
     * This older stream API reports stream failures as XMLStreamException, in addition to
     * XmlException for content that does not match.
     */
    public static UsersDocument parse(XMLInputStream xis) throws XmlException, XMLStreamException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(xis, type, null);
    }

    public static UsersDocument parse(XMLInputStream xis, XmlOptions options)
        throws XmlException, XMLStreamException {
      return (UsersDocument) XmlBeans.getContextTypeLoader().parse(xis, type, options);
    }

    /**
     * The returned stream checks events against this document type as they are read, so invalid
     * content fails during reading rather than afterwards.
     */
    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis)
        throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
    }

    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options)
        throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
    }

    /**
     * Private so that Factory is never instantiated.
     */
    private Factory() {
    } // No instance of this class allowed
  }
}
