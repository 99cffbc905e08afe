package com.dalrevel.xmlrepository;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;

/**
 * An XML agentsf550(@).
 *
 * This is a complex type.
 */
public interface Agents extends org.apache.xmlbeans.XmlObject {

  /**
   * The type is resolved once, when this interface is initialised. The class comes from
   * AgentsClassLookup and is cached in agentsClass. Its class loader finds the compiled type
   * system by name, and the handle selects this type within it. If any step fails, initialisation
   * fails and every later use of Agents fails with it. The system name and handle are tied to the
   * compiled schema.
   */
  public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
          (AgentsClassLookup.agentsClass == null ? (AgentsClassLookup.agentsClass = AgentsClassLookup.lookupClass("com.dalrevel.xmlrepository.Agents")) : AgentsClassLookup.agentsClass).getClassLoader(), "schemaorg_apache_xmlbeans.system.sF86913FC5E7268E67632D296879D11C1").resolveHandle("agentsf550type");

  /**
   * Gets array of all "agent" elements
   */
  java.lang.String[] getAgentArray();

  /**
   * Gets ith "agent" element
   */
  java.lang.String getAgentArray(int i);

  /**
   * Gets (as xml) array of all "agent" elements
   */
  org.apache.xmlbeans.XmlToken[] xgetAgentArray();

  /**
   * Gets (as xml) ith "agent" element
   */
  org.apache.xmlbeans.XmlToken xgetAgentArray(int i);

  /**
   * Returns number of "agent" element
   */
  int sizeOfAgentArray();

  /**
   * Sets array of all "agent" element
   */
  void setAgentArray(java.lang.String[] agentArray);

  /**
   * Sets ith "agent" element
   */
  void setAgentArray(int i,
          java.lang.String agent);

  /**
   * Sets (as xml) array of all "agent" element
   */
  void xsetAgentArray(org.apache.xmlbeans.XmlToken[] agentArray);

  /**
   * Sets (as xml) ith "agent" element
   */
  void xsetAgentArray(int i,
          org.apache.xmlbeans.XmlToken agent);

  /**
   * Inserts the value as the ith "agent" element
   */
  void insertAgent(int i,
          java.lang.String agent);

  /**
   * Appends the value as the last "agent" element
   */
  void addAgent(java.lang.String agent);

  /**
   * Inserts and returns a new empty value (as xml) as the ith "agent" element
   */
  org.apache.xmlbeans.XmlToken insertNewAgent(int i);

  /**
   * Appends and returns a new empty value (as xml) as the last "agent" element
   */
  org.apache.xmlbeans.XmlToken addNewAgent();

  /**
   * Removes the ith "agent" element
   */
  void removeAgent(int i);

  /**
   * A factory class with static methods for creating instances
   * of this type.
   */
  public static final class Factory {

    public static com.dalrevel.xmlrepository.Agents newInstance() {
      // Creates an empty instance in a new document. Null options means the library defaults.
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlrepository.Agents.type, null);
    }

    public static com.dalrevel.xmlrepository.Agents newInstance(org.apache.xmlbeans.XmlOptions options) {
      // As above, but the given options apply to the new document.
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().newInstance(com.dalrevel.xmlrepository.Agents.type, options);
    }

    /**
     * @param xmlAsString the string value to parse
     */
    public static com.dalrevel.xmlrepository.Agents parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
      // Parses against Agents.type. Malformed XML, or a root element of another type, raises
      // XmlException, so the cast does not see a mismatched object.
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.dalrevel.xmlrepository.Agents.type, null);
    }

    public static com.dalrevel.xmlrepository.Agents parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.dalrevel.xmlrepository.Agents.type, options);
    }

    /**
     * @param file the file from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Agents parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // Problems reading the file come as IOException, kept apart from XmlException for bad
      // content.
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlrepository.Agents.type, null);
    }

    public static com.dalrevel.xmlrepository.Agents parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(file, com.dalrevel.xmlrepository.Agents.type, options);
    }

    /**
     * @param u the URL from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Agents parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // The content behind the URL is fetched during this call.
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(u, com.dalrevel.xmlrepository.Agents.type, null);
    }

    public static com.dalrevel.xmlrepository.Agents parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(u, com.dalrevel.xmlrepository.Agents.type, options);
    }

    /**
     * @param is the stream from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Agents parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // Bytes are read, so the character encoding is taken from the XML itself.
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(is, com.dalrevel.xmlrepository.Agents.type, null);
    }

    public static com.dalrevel.xmlrepository.Agents parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(is, com.dalrevel.xmlrepository.Agents.type, options);
    }

    /**
     * @param r the reader from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Agents parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      // The reader supplies characters that are already decoded.
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(r, com.dalrevel.xmlrepository.Agents.type, null);
    }

    public static com.dalrevel.xmlrepository.Agents parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(r, com.dalrevel.xmlrepository.Agents.type, options);
    }

    /**
     * @param sr the XMLStreamReader from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Agents parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
      // Reading starts at the stream reader's current position.
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(sr, com.dalrevel.xmlrepository.Agents.type, null);
    }

    public static com.dalrevel.xmlrepository.Agents parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(sr, com.dalrevel.xmlrepository.Agents.type, options);
    }

    /**
     * @param node the Node from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Agents parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlrepository.Agents.type, null);
    }

    public static com.dalrevel.xmlrepository.Agents parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(node, com.dalrevel.xmlrepository.Agents.type, options);
    }

    /**
     * @param xis an XMLInputStream from which to load an xml document
     */
    public static com.dalrevel.xmlrepository.Agents parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      // XMLInputStream is the older XmlBeans streaming interface, with its own XMLStreamException.
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(xis, com.dalrevel.xmlrepository.Agents.type, null);
    }

    public static com.dalrevel.xmlrepository.Agents parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      return (com.dalrevel.xmlrepository.Agents) XmlBeans.getContextTypeLoader().parse(xis, com.dalrevel.xmlrepository.Agents.type, options);
    }

    public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      // Wraps the stream so that its events are checked against Agents.type as they are read.
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.dalrevel.xmlrepository.Agents.type, null);
    }

    public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.dalrevel.xmlrepository.Agents.type, options);
    }

    /**
     * The private constructor leaves only the static methods for use.
     */
    private Factory() {
    } // No instance of this class allowed

  }
}
