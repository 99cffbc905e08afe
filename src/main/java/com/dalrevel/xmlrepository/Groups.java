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
import org.apache.xmlbeans.XmlToken;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * An ordered sequence of group names, each one a schema token, so whitespace is collapsed under
 * XML Schema rules. Indexed accessors count from zero. The xget forms return the token objects
 * instead of plain strings.
 */
public interface Groups extends XmlObject {

  /**
   * Resolved through this interface's own class loader. It shares its type system name with the
   * other beans, and the handle selects the group list type.
   */
  SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(Groups.class.getClassLoader(),
      "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("groupse34ftype");

  /**
   * Gets array of all "group" elements.
   */
  List<String> getGroupList();

  /**
   * Gets array of all "group" elements.
   */
  String[] getGroupArray();

  /**
   * Gets ith "group" element.
   */
  String getGroupArray(int i);

  /**
   * Gets (as xml) array of all "group" elements.
   */
  List<XmlToken> xgetGroupList();

  /**
   * Gets (as xml) array of all "group" elements.
   */
  XmlToken[] xgetGroupArray();

  /**
   * Gets (as xml) ith "group" element.
   */
  XmlToken xgetGroupArray(int i);

  /**
   * Returns number of "group" element.
   */
  int sizeOfGroupArray();

  /**
   * Sets array of all "group" element.
   */
  void setGroupArray(String[] groupArray);

  /**
   * Sets ith "group" element.
   */
  void setGroupArray(int i, String group);

  /**
   * Sets (as xml) array of all "group" element.
   */
  void xsetGroupArray(XmlToken[] groupArray);

  /**
   * Sets (as xml) ith "group" element.
   */
  void xsetGroupArray(int i, XmlToken group);

  /**
   * Inserts the value as the ith "group" NewElement.
   */
  void insertGroup(int i, String group);

  /**
   * Appends the value as the last "group" element.
   */
  void addGroup(String group);

  /**
   * Inserts and returns a new empty value (as xml) as the ith "group" element.
   */
  XmlToken insertNewGroup(int i);

  /**
   * Appends and returns a new empty value (as xml) as the last "group" element.
   */
  XmlToken addNewGroup();

  /**
   * Removes the ith "group" element.
   */
  void removeGroup(int i);

  /**
   * A factory class with static methods for creating instances of this type.
   */
  static final class Factory {

    /**
     * Factory method.
     */
    public static Groups newInstance() {
      // Creates an empty instance through the thread's context type loader. That loader, not this
      // interface's loader, must be able to see the schema.
      return (Groups) XmlBeans.getContextTypeLoader().newInstance(type, null);
    }

    public static Groups newInstance(XmlOptions options) {
      return (Groups) XmlBeans.getContextTypeLoader().newInstance(type, options);
    }

    /**
     * Parses
     */
    public static Groups parse(String s) throws XmlException {
      // Null options means defaults. Parsing does not validate the result, so call validate() when
      // the content has to conform.
      return (Groups) XmlBeans.getContextTypeLoader().parse(s, type, null);
    }

    public static Groups parse(String s, XmlOptions options) throws XmlException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(s, type, options);
    }

    public static Groups parse(File f) throws XmlException, IOException {
      // IOException signals a read failure. XmlException signals XML that cannot be parsed as this
      // type.
      return (Groups) XmlBeans.getContextTypeLoader().parse(f, type, null);
    }

    public static Groups parse(File f, XmlOptions options) throws XmlException, IOException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(f, type, options);
    }

    public static Groups parse(URL url) throws XmlException, IOException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(url, type, null);
    }

    public static Groups parse(URL url, XmlOptions options) throws XmlException, IOException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(url, type, options);
    }

    public static Groups parse(InputStream is) throws XmlException, IOException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(is, type, null);
    }

    public static Groups parse(InputStream is, XmlOptions options) throws XmlException, IOException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(is, type, options);
    }

    public static Groups parse(Reader r) throws XmlException, IOException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(r, type, null);
    }

    public static Groups parse(Reader r, XmlOptions options) throws XmlException, IOException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(r, type, options);
    }

    public static Groups parse(XMLStreamReader sr) throws XmlException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(sr, type, null);
    }

    public static Groups parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(sr, type, options);
    }

    public static Groups parse(Node node) throws XmlException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(node, type, null);
    }

    public static Groups parse(Node node, XmlOptions options) throws XmlException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(node, type, options);
    }

    public static Groups parse(XMLInputStream xis) throws XmlException, XMLStreamException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(xis, type, null);
    }

    public static Groups parse(XMLInputStream xis, XmlOptions options)
        throws XmlException, XMLStreamException {
      return (Groups) XmlBeans.getContextTypeLoader().parse(xis, type, options);
    }

    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis)
        throws XmlException, XMLStreamException {
      // Wraps the stream so that events are checked against this type as they are read.
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
    }

    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options)
        throws XmlException, XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
    }

    private Factory() {
    } // No instance of this class allowed
  }
}
