package com.pelnotor.pid;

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
 * Parses the XML data of a PositiveID request, the counterpart of the PIDResponse PidXML writes:
 * <pre>
 * &lt;PIDRequest&gt;
 *   &lt;Action&gt;register|authenticate&lt;/Action&gt;
 *   &lt;RegistrationKey&gt;key given to the device (register)&lt;/RegistrationKey&gt;
 *   &lt;DeviceID&gt;id returned by register (authenticate)&lt;/DeviceID&gt;
 *   &lt;SubDevices&gt;
 *     &lt;SubDevice&gt;
 *       &lt;ID&gt;Kind_n, e.g. BIOS_0 (see PolicyChecker)&lt;/ID&gt;
 *       &lt;Key&gt;the sub-device's hardware key&lt;/Key&gt;
 *       &lt;Attribute&gt;&lt;Name&gt;SerialNumber&lt;/Name&gt;&lt;Value&gt;...&lt;/Value&gt;&lt;/Attribute&gt;
 *     &lt;/SubDevice&gt;
 *   &lt;/SubDevices&gt;
 * &lt;/PIDRequest&gt;
 * </pre>
 * Element names are matched regardless of case; attributes are optional.
 */
public class PidRequestParser extends DefaultHandler {

	private String action;
	private String registrationKey;
	private String deviceID;
	private Hashtable<String, SubDevice> subDevices;

	private String subDeviceID;
	private String subDeviceKey;
	private Hashtable<String, String> attributes;
	private String attributeName;
	private String attributeValue;

	private StringBuffer textBuffer;

	public PidRequestParser() {
		textBuffer = new StringBuffer();
	}

	/**
	 * Parses the supplied string using SAX.
	 * @param message XML-formatted string
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void parse(String message) throws ParserConfigurationException, SAXException, IOException {
		// The fields are reset before the argument check, so a reused parser never returns the
		// previous request's values, even when the call fails.
		reset();

		if (message == null || message.length() == 0) {
			throw new IllegalArgumentException();
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// A parser that does not recognise this feature makes setFeature throw, so parse fails
		// before any of the message is read.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(new InputSource(new StringReader(message)), this);
	}

	/**
	 * @return the action to be performed, "" if none was given
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @return the registration key of the device, "" if none was given
	 */
	public String getRegistrationKey() {
		return registrationKey;
	}

	/**
	 * @return the device id as sent, "" if none was given
	 */
	public String getDeviceID() {
		return deviceID;
	}

	/**
	 * @return the sub-devices keyed by their ids, empty if none were given
	 */
	public Hashtable<String, SubDevice> getSubDevices() {
		return subDevices;
	}

	private void reset() {
		action = "";
		registrationKey = "";
		deviceID = "";
		subDevices = new Hashtable<String, SubDevice>();
	}

	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		// Text is collected per element. Clearing here keeps a parent's text from including its
		// children's, so a parent ends with only the text after its last child.
		textBuffer.setLength(0);

		if (qName.equalsIgnoreCase("subdevice")) {
			subDeviceID = "";
			subDeviceKey = "";
			attributes = new Hashtable<String, String>();
		} else if (qName.equalsIgnoreCase("attribute")) {
			attributeName = "";
			attributeValue = "";
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Surrounding whitespace is trimmed: "<ID> BIOS_0 </ID>" yields "BIOS_0".
		String data = textBuffer.toString().trim();
		textBuffer.setLength(0);

		if (qName.equalsIgnoreCase("action")) {
			action = data;
		} else if (qName.equalsIgnoreCase("registrationkey")) {
			registrationKey = data;
		} else if (qName.equalsIgnoreCase("deviceid")) {
			deviceID = data;
		} else if (qName.equalsIgnoreCase("id")) {
			subDeviceID = data;
		} else if (qName.equalsIgnoreCase("key")) {
			subDeviceKey = data;
		} else if (qName.equalsIgnoreCase("name")) {
			attributeName = data;
		} else if (qName.equalsIgnoreCase("value")) {
			attributeValue = data;
		} else if (qName.equalsIgnoreCase("attribute") && attributes != null) {
			attributes.put(attributeName, attributeValue);
		} else if (qName.equalsIgnoreCase("subdevice")) {
			// A repeated sub-device id replaces the earlier entry. A SubDevice without an ID is
			// stored under "".
			subDevices.put(subDeviceID, new SubDevice(subDeviceID, subDeviceKey, attributes));
			// Cleared so that later Attribute elements cannot join this sub-device's table.
			attributes = null;
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		textBuffer.append(ch, start, length);
	}

	/**
	 * Rethrows SAX parse errors so that parsing fails.
	 */
	public void error(SAXParseException exception) throws SAXException {
		// DefaultHandler ignores recoverable errors, so without this rethrow parsing would
		// continue past them.
		throw exception;
	}

}
