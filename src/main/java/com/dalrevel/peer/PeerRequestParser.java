package com.dalrevel.peer;

import com.dalrevel.logging.PINsafeLogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class PeerRequestParser extends DefaultHandler
{
	// Data
    private String version;
    private String action;
    private String secret;
    private HashSet<String> users;

	// Parsing
    private StringBuffer charBuffer;

    // Logging
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(PeerRequestParser.class);
    
    
	public PeerRequestParser()
	{
		// Start of constructor
		logger.debugEntering();
		
		// Create the character buffer
		charBuffer = new StringBuffer();
        
		// End of constructor
		logger.debugLeaving();
	}
	

	public void parse(String xmlData) throws ParserConfigurationException, SAXException, IOException
	{
		// Start of method (the request contains the peer secret, so it is not logged)
		logger.debugEntering();
		
		// Reset the parsers data
		reset();
		
		// Check the XML data is valid
		if (xmlData == null || xmlData.length() == 0)
		{
			throw new IllegalArgumentException();
		}

        // Create XML reader	
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Any document with a DOCTYPE fails to parse, so no entity declarations are read; a parser
        // lacking this feature throws ParserConfigurationException here.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        StringReader xmlReader = new StringReader(xmlData);
        InputSource xmlSource = new InputSource(xmlReader);
        
        // Parse the XML
        SAXParser saxParser = factory.newSAXParser();
        saxParser.parse(xmlSource, this);
        
		// End of method
		logger.debugLeaving();
	}
	
	
	public String getVersion()
	{
		// Start of method
		logger.debugEntering();
		
		// Return the version
		logger.debugLeaving(version);
		return version;
	}
	
	
	public String getAction()
	{
		// Start of method
		logger.debugEntering();
		
		// Return the action
		logger.debugLeaving(action);
		return action;
	}

	public String getSecret()
	{
		// Start of method
		logger.debugEntering();

		// Return the secret
		logger.debugLeaving("xxxx");
		return secret;
	}

	/**
	 * Returns the parser's own set, not a copy.
	 */
	public HashSet<String> getUsers()
	{
		// Start of method
		logger.debugEntering();

		// Return the users
		logger.debugLeaving(users);
		return users;
	}
	
			
	/**
	 * Missing elements read as "" rather than null; an absent Action matches no action.
	 */
	private void reset()
	{
		// Start of method
		logger.debugEntering();
		
		// Reset the data
		version = "";
		action = "";
		secret = "";
		users = new HashSet<String>();
		
		// End of method
		logger.debugLeaving();
	}
	

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Start of method
		logger.debugEntering(uri, localName, qName, attributes);

		// Prepare the char data buffer
		charBuffer.setLength(0);
		
		// End of method
		logger.debugLeaving();
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Start of method
		logger.debugEntering(uri, localName, qName);
		
		// Get the data
		String data = charBuffer.toString().trim();
		charBuffer.setLength(0);
		
		// Store the data
		if (qName.equalsIgnoreCase("version")) {
			version = data;
		} else if (qName.equalsIgnoreCase("action")) {
			action = data;
		} else if (qName.equalsIgnoreCase("secret")) {
			secret = data;
		} else if (qName.equalsIgnoreCase("user")) {
            users.add(data);
		} 

		// End of method
		logger.debugLeaving();
	}
	
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Start of method
		logger.debugEntering(ch, start, length);
		
		// Store the character data
		charBuffer.append(ch, start, length);
		
		// End of method
		logger.debugLeaving();
	}
	

	@Override
	public void error(SAXParseException e) throws SAXException
	{
		// Start of method
		logger.debugEntering(e);
		
        // Pass the exception onward
        logger.debugLeaving();
        // Recoverable errors abort the parse rather than being ignored as in DefaultHandler.
        throw e;
	}
	
}
