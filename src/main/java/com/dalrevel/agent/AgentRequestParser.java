package com.dalrevel.agent;

import com.dalrevel.logging.PINsafeLogger;

import java.io.IOException;
import java.io.StringReader;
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
 * Parses the XML data of an agent request.
 * 
 */
public class AgentRequestParser extends DefaultHandler
{
  /**
   * Parsed fields are empty strings after parse and stay null until the first call. The shared
   * text buffer makes an instance fit for one parse at a time.
   */
  private String version;
  private String secret;
  private String requestID;
  private String source;
  private String action;
  private String username;
  private String password;
  private String newpassword;
  private String otc;
  private String newotc;
  private String resetCode;
  private String thirdPartyName;
  private String sessionContext;

  private Hashtable<String, String> thirdPartyData;
  private StringBuffer textBuffer;

  private static final PINsafeLogger logger = PINsafeLogger.getLogger(AgentRequestParser.class);

  public AgentRequestParser()
  {
    logger.debugEntering();
    textBuffer = new StringBuffer();
    logger.debugLeaving();
  }

  /**
   * Parses the supplied string using SAX.
   * 
   * @param message
   *          XML-formatted string
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   *           Reading the parsing data.
   */
  public void parse(String message) throws ParserConfigurationException, SAXException, IOException
  {
    // The message holds the secret and passwords, so only a placeholder is logged.
    logger.debugEntering("xxxx");
    // Resetting before the empty check means a rejected message still clears the values from the
    // previous parse.
    reset();

    if (message == null || message.length() == 0)
    {
      throw new IllegalArgumentException();
    }
    else
    {
      // External entity and DTD loading are turned off, so the message cannot make the parser read
      // files or network resources.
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
   * @return The version number of the supplied agent request data
   */
  public String getVersion()
  {
    logger.debugEntering();
    logger.debugLeaving(version);
    return version;
  }

  /**
   * @return The shared secret used by the agent and the server
   */
  public String getSecret()
  {
    logger.debugEntering();
    // Secret, password and OTC getters log a placeholder rather than the value.
    logger.debugLeaving("xxxx");
    return secret;
  }

  /**
   * @return The agent specified request ID for the authentication request.
   */
  public String getRequestID()
  {
    logger.debugEntering();
    logger.debugLeaving(requestID);
    return requestID;
  }

  /**
   * @return The source identifier for the agent
   */
  public String getSource()
  {
    logger.debugEntering();
    logger.debugLeaving(source);
    return source;
  }

  /**
   * @return action The action to be performed.
   */
  public String getAction()
  {
    logger.debugEntering();
    logger.debugLeaving(action);
    return action;
  }

  /**
   * @return username The username to be authenticated
   */
  public String getUsername()
  {
    logger.debugEntering();
    logger.debugLeaving(username);
    return username;
  }

  /**
   * @return sessionContext The session context supplied by the agent.
   */
  public String getSessionContext()
  {
    logger.debugEntering();
    logger.debugLeaving(sessionContext);
    return sessionContext;
  }

  /**
   * @return The users current password.
   */
  public String getPassword()
  {
    logger.debugEntering();
    logger.debugLeaving("xxxx");
    return password;
  }

  /**
   * @return The users new password.
   */
  public String getNewPassword()
  {
    logger.debugEntering();
    logger.debugLeaving("xxxx");
    return newpassword;
  }

  /**
   * @return The users current OTC.
   */
  public String getOTC()
  {
    logger.debugEntering();
    logger.debugLeaving("xxxx");
    return otc;
  }

  /**
   * @return The users new OTC.
   */
  public String getNewOTC()
  {
    logger.debugEntering();
    logger.debugLeaving("xxxx");
    return newotc;
  }

  /**
   * @return The reset code.
   */
  public String getResetCode()
  {
    logger.debugEntering();
    logger.debugLeaving(resetCode);
    return resetCode;
  }

  /**
   * @return The third party data, keyed by name.
   */
  public Hashtable<String, String> getThirdPartyData()
  {
    logger.debugEntering();
    logger.debugLeaving(thirdPartyData);
    return thirdPartyData;
  }


  private void reset()
  {
    version = "";
    secret = "";
    requestID = "";
    source = "";
    action = "";
    username = "";
    password = "";
    newpassword = "";
    otc = "";
    sessionContext = "";
    newotc = "";
    resetCode = "";
    thirdPartyName = "";
    thirdPartyData = new Hashtable<String, String>();
  }

  /**
   * Sets up all of the data needed in order to receive the text between
   * elements.
   * 
   * @see DefaultHandler#startElement(String, String, String, Attributes)
   */
  public void startElement(String uri, String localName, String qname, Attributes attrs) throws SAXException
  {
    logger.debugEntering(uri, localName, qname, attrs);
    // Clearing here drops any text a parent element had before this child.
    textBuffer.setLength(0);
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
    // Element names are matched on qName whatever their nesting, and a repeated element overwrites
    // the earlier value.
    String data = textBuffer.toString().trim();
    textBuffer.setLength(0);

    // Only this tag is matched case-sensitively, so only lowercase "version" is picked up.
    if (qName.equals("version"))
    {
      version = data;
    }
    else if (qName.equalsIgnoreCase("secret"))
    {
      secret = data;
    }
    else if (qName.equalsIgnoreCase("requestid"))
    {
      requestID = data;
    }
    else if (qName.equalsIgnoreCase("source"))
    {
      source = data;
    }
    else if (qName.equalsIgnoreCase("action"))
    {
      action = data;
    }
    else if (qName.equalsIgnoreCase("username"))
    {
      username = data;
    }
    else if (qName.equalsIgnoreCase("password"))
    {
      password = data;
    }
    else if (qName.equalsIgnoreCase("newpassword"))
    {
      newpassword = data;
    }
    else if (qName.equalsIgnoreCase("otc"))
    {
      otc = data;
    }
    else if (qName.equalsIgnoreCase("newotc"))
    {
      newotc = data;
    }
    else if (qName.equalsIgnoreCase("resetcode"))
    {
      resetCode = data;
    }
    else if (qName.equalsIgnoreCase("sessioncontext"))
    {
      sessionContext = data;
    }
    else if (qName.equalsIgnoreCase("name"))
    {
      // The name applies to each following data element until another name arrives.
      thirdPartyName = data;
    }
    else if (qName.equalsIgnoreCase("data"))
    {
      // A data element with no earlier name is stored under an empty key, and a repeated name
      // overwrites the earlier value.
      thirdPartyData.put(thirdPartyName, data);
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
    // SAX may deliver one text node in several chunks, so the text is appended here and read in
    // endElement.
    textBuffer.append(ch, start, length);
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
    // Rethrowing makes recoverable parse errors abort the parse too, instead of being ignored by
    // DefaultHandler.
    throw exception;
  }
}
