package com.dalrevel.agent;

import com.dalrevel.logging.PINsafeLogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the XML data of an agent response.
 * 
 */
public class AgentResponseParser extends DefaultHandler
{
  /**
   * Fields are empty strings after parse and null before the first one. One instance should parse
   * one message at a time.
   */
  private String version;
  private String requestID;
  private String result;
  private String sessionID;
  private String securityStrings;
  private String resetCode;
  private String error;

  private ArrayList<String> warnings;
  private String thirdPartyName;

  private Hashtable<String, String> thirdPartyReturn;
  private StringBuffer charBuffer;

  private static final PINsafeLogger logger = PINsafeLogger.getLogger(AgentResponseParser.class);

  public AgentResponseParser()
  {
    logger.debugEntering();
    charBuffer = new StringBuffer();
    logger.debugLeaving();
  }

  /**
   * @param message String to parse
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException Reading the parsing data.
   */
  public void parse(String message) throws ParserConfigurationException, SAXException, IOException
  {
    // Unlike the request parser, the whole message is logged here.
    logger.debugEntering(message);
    // Resetting before the empty check clears earlier values even when the message is rejected.
    reset();

    if (message == null || message.length() == 0)
    {
      throw new IllegalArgumentException();
    }
    else
    {
      // External entities and DTDs are not loaded, so the response cannot pull in outside content.
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      StringReader messageReader = new StringReader(message);
      InputSource messageSource = new InputSource(messageReader);

      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse(messageSource, this);
    }
    logger.debugLeaving();
  }

  /**
   * The version of the response
   * @return version version of the response
   */
  public String getVersion()
  {
    logger.debugEntering();
    logger.debugLeaving(version);
    return version;
  }

  /**
   * <BR>The request identifier supplied by the agent.
   * @return requestID requestID supplied by the agent
   */
  public String getRequestID()
  {
    logger.debugEntering();
    logger.debugLeaving(requestID);
    return requestID;
  }

  /**
   * The result of the authentication.
   * @return result The result of the authentication
   */
  public String getResult()
  {
    logger.debugEntering();
    logger.debugLeaving(result);
    return result;
  }

  /**
   * The server generated session identifier
   */
  public String getSessionID()
  {
    logger.debugEntering();
    logger.debugLeaving(sessionID);
    return sessionID;
  }

  /**
   * @return The security string returned in the response
   */
  public String getSecurityStrings()
  {
    logger.debugEntering();
    logger.debugLeaving(securityStrings);
    return securityStrings;
  }

  /**
   * @return resetCode The reset code returned in the response
   */
  public String getResetCode()
  {
    logger.debugEntering();
    logger.debugLeaving(resetCode);
    return resetCode;
  }

  /**
   * The error code returned. 
   */
  public String getError()
  {
    logger.debugEntering();
    logger.debugLeaving(error);
    return error;
  }

  public ArrayList<String> getWarnings()
  {
    logger.debugEntering();
    logger.debugLeaving(warnings);
    return warnings;
  }

  /**
   * The returned third party data.
   */
  public Hashtable<String, String> getThirdPartyReturn()
  {
    logger.debugEntering();
    logger.debugLeaving(thirdPartyReturn);
    return thirdPartyReturn;
  }

  private void reset()
  {
    logger.debugEntering();
    version = "";
    requestID = "";
    result = "";
    sessionID = "";
    securityStrings = "";
    resetCode = "";
    error = "";
    // A new list per parse keeps one response's warnings from carrying over into the next.
    warnings = new ArrayList<String>();
    thirdPartyName = "";
    thirdPartyReturn = new Hashtable<String, String>();
    logger.debugLeaving();
  }

  /**
   * Sets up all of the data needed in order to receive the text  between
   * elements.
   * 
   * @see DefaultHandler#startElement(String, String, String, Attributes)
   */
  public void startElement(String uri, String localName, String qname, Attributes attrs) throws SAXException
  {
    logger.debugEntering(uri, localName, qname, attrs);
    // Clearing here drops any text a parent element had before this child.
    charBuffer.setLength(0);
    logger.debugLeaving();
  }

  /**
   * Stores the text between the element tags.
   * 
   * @see DefaultHandler#endElement(String, String, String)
   */
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    logger.debugEntering(uri, localName, qName);
    // Element names are matched case-insensitively on qName whatever their nesting. Single-valued
    // elements keep the last value seen.
    String data = charBuffer.toString().trim();
    charBuffer.setLength(0);

    if (qName.equalsIgnoreCase("version"))
    {
      version = data;
    }
    else if (qName.equalsIgnoreCase("requestid"))
    {
      requestID = data;
    }
    else if (qName.equalsIgnoreCase("result"))
    {
      result = data;
    }
    else if (qName.equalsIgnoreCase("sessionid"))
    {
      sessionID = data;
    }
    else if (qName.equalsIgnoreCase("securitystring"))
    {
      // Only the last securitystring element is kept, despite the plural field name.
      securityStrings = data;
    }
    else if (qName.equalsIgnoreCase("resetCode"))
    {
      resetCode = data;
    }
    else if (qName.equalsIgnoreCase("error"))
    {
      error = data;
    }
    else if (qName.equalsIgnoreCase("warning"))
    {
      // Each warning element is added in document order, and duplicates are kept.
      warnings.add(data);
    }
    else if (qName.equalsIgnoreCase("name"))
    {
      thirdPartyName = data;
    }
    else if (qName.equalsIgnoreCase("data"))
    {
      // Uses the most recent name. Data with no earlier name goes under an empty key, and a
      // repeated name overwrites.
      thirdPartyReturn.put(thirdPartyName, data);
    }
    logger.debugLeaving();
  }

  /**
   * Populates the text buffer.
   * 
   * @see DefaultHandler#characters(char[], int, int)
   */
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    logger.debugEntering(ch, Integer.valueOf(start), Integer.valueOf(length));
    // Text may arrive in several chunks, so it is gathered here until endElement.
    charBuffer.append(ch, start, length);
    logger.debugLeaving();
  }

  /**
   * Rethrows SAX parse errors so that parsing fails.
   * 
   * @see DefaultHandler#error(SAXParseException)
   */
  public void error(SAXParseException exception) throws SAXException
  {
    logger.debugEntering(exception);
    logger.debugLeaving();
    // Rethrowing turns recoverable parse errors into a failed parse.
    throw exception;
  }
}
