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
 * An ordered sequence of agent names, each one a schema token, which collapses whitespace under
 * XML Schema rules. Indexed accessors count from zero. The xget forms return the token objects
 * instead of plain strings.
 */
public interface Agents extends XmlObject {

  /**
   * Resolved through this interface's own class loader, unlike the cached class lookups used by
   * the other beans. The system name is the same as theirs, so all of them share one type system.
   */
  SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(Agents.class.getClassLoader(),
      "schemaorg_apache_xmlbeans.system.sFF087771732BF089CA96AC838F11EE43").resolveHandle("agents9909type");

  /**
   * Gets array of all "agent" elements.
   */
  List<String> getAgentList();

  /**
   * Gets array of all "agent" elements.
   */
  String[] getAgentArray();

  /**
   * Gets ith "agent" element.
   */
  String getAgentArray(int i);

  /**
   * Gets (as xml) array of all "agent" elements.
   */
  List<XmlToken> xgetAgentList();

  /**
   * Gets (as xml) array of all "agent" elements.
   */
  XmlToken[] xgetAgentArray();

  /**
   * Gets (as xml) ith "agent" element.
   */
  XmlToken xgetAgentArray(int i);

  /**
   * Returns number of "agent" element.
   */
  int sizeOfAgentArray();

  /**
   * Sets array of all "agent" element.
   */
  void setAgentArray(String[] agentArray);

  /**
   * Sets ith "agent" element.
   */
  void setAgentArray(int i, String agent);

  /**
   * Sets (as xml) array of all "agent" element.
   */
  void xsetAgentArray(XmlToken[] agentArray);

  /**
   * Sets (as xml) ith "agent" element.
   */
  void xsetAgentArray(int i, XmlToken agent);

  /**
   * Inserts the value as the ith "agent" NewElement.
   */
  void insertAgent(int i, String agent);

  /**
   * Appends the value as the last "agent" element.
   */
  void addAgent(String agent);

  /**
   * Inserts and returns a new empty value (as xml) as the ith "agent" element.
   */
  XmlToken insertNewAgent(int i);

  /**
   * Appends and returns a new empty value (as xml) as the last "agent" element.
   */
  XmlToken addNewAgent();

  /**
   * Removes the ith "agent" element.
   */
  void removeAgent(int i);

  /**
   * A factory class with static methods for creating instances of this type.
   */
  static final class Factory {

    /**
     * Factory method.
     */
    public static Agents newInstance() {
      // Creates an empty instance through the thread's context type loader, so the caller's
      // context loader must be able to see the schema.
      return (Agents) XmlBeans.getContextTypeLoader().newInstance(type, null);
    }

    public static Agents newInstance(XmlOptions options) {
      return (Agents) XmlBeans.getContextTypeLoader().newInstance(type, options);
    }

    /**
     * Parses
     */
    public static Agents parse(String s) throws XmlException {
      // Null options means defaults. The document is not validated against the schema, so call
      // validate() where conformance matters.
      return (Agents) XmlBeans.getContextTypeLoader().parse(s, type, null);
    }

    public static Agents parse(String s, XmlOptions options) throws XmlException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(s, type, options);
    }

    public static Agents parse(File f) throws XmlException, IOException {
      // Read failures come back as IOException. Malformed XML comes back as XmlException.
      return (Agents) XmlBeans.getContextTypeLoader().parse(f, type, null);
    }

    public static Agents parse(File f, XmlOptions options) throws XmlException, IOException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(f, type, options);
    }

    public static Agents parse(URL url) throws XmlException, IOException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(url, type, null);
    }

    public static Agents parse(URL url, XmlOptions options) throws XmlException, IOException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(url, type, options);
    }

    public static Agents parse(InputStream is) throws XmlException, IOException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(is, type, null);
    }

    public static Agents parse(InputStream is, XmlOptions options)
        throws XmlException, IOException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(is, type, options);
    }

    public static Agents parse(Reader r) throws XmlException, IOException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(r, type, null);
    }

    public static Agents parse(Reader r, XmlOptions options) throws XmlException, IOException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(r, type, options);
    }

    public static Agents parse(XMLStreamReader sr) throws XmlException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(sr, type, null);
    }

    public static Agents parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(sr, type, options);
    }

    public static Agents parse(Node node) throws XmlException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(node, type, null);
    }

    public static Agents parse(Node node, XmlOptions options) throws XmlException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(node, type, options);
    }

    public static Agents parse(XMLInputStream xis) throws XmlException, XMLStreamException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(xis, type, null);
    }

    public static Agents parse(XMLInputStream xis, XmlOptions options)
        throws XmlException, XMLStreamException {
      return (Agents) XmlBeans.getContextTypeLoader().parse(xis, type, options);
    }

    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis)
        throws XmlException, XMLStreamException {
      // Wraps the stream so that each event is checked against this type while it is read.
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
