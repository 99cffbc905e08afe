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

public class PeerResponseParser extends DefaultHandler
{
	// Data
    private String version;
    private String result;
    private String error;
    private HashSet<String> users;

	// Parsing
    private StringBuffer charBuffer;

    // Logging
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(PeerResponseParser.class);
    
    
	public PeerResponseParser()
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
		// Start of method
		logger.debugEntering(xmlData);

		// Reset the parsers data
		reset();
		
		// Check the XML data is valid
		if (xmlData == null || xmlData.length() == 0)
		{
			throw new IllegalArgumentException();
		}

        // Create XML reader	
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // A document with a DOCTYPE fails to parse, so no entity declarations are read; without
        // parser support for this feature, ParserConfigurationException is thrown.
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
	
	
	public String getResult()
	{
		// Start of method
		logger.debugEntering();
		
		// Return the result
		logger.debugLeaving(result);
		return result;
	}

	public String getError()
	{
		// Start of method
		logger.debugEntering();

		// Return the error
		logger.debugLeaving(error);
		return error;
	}

	/**
	 * The returned set is the one the parser fills, not a copy.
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
	 * After a parse, a response without an Error element yields "" from getError, never null.
	 */
	private void reset()
	{
		// Start of method
		logger.debugEntering();
		
		// Reset the data
		version = "";
		result = "";
		error = "";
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
		} else if (qName.equalsIgnoreCase("result")) {
			result = data;
		} else if (qName.equalsIgnoreCase("error")) {
			error = data;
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
		// Recoverable errors abort parsing instead of being ignored.
		throw e;
	}	
}
