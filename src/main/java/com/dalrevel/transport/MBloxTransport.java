/*
 * Sends SMS through an mBlox gateway by posting an XML NotificationRequest, URL-encoded as the
 * XMLDATA form field, to one of two configured URLs. The urlNumber field chooses url1 or url2 and
 * persists between calls. After a non-200 reply or any exception, switchURL moves to the other
 * address so the next send tries it, but only when url2 is set. A 200 reply is read whole and
 * passed to the inner SAX handler. Its request, notification and subscriber result codes must all
 * be "0" for the send to succeed.
 */
package com.dalrevel.transport;

import com.dalrevel.config.ConfigurationChoice;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.utility.XmlEncoder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class MBloxTransport extends SwivelTransport {
	/**
	 * One handler serves every send of this instance. Each parse clears its fields first, so it
	 * reports only the latest reply.
	 */
	private ResultParser parser;
	
	/**
	 * Holds 1 or 2 and starts at 1; it selects which configured URL the next send uses.
	 */
	private int urlNumber;
	
	private ConfigurationChoice senderTypeChoice;

	private static final String[] senderTypeOptions = {"Alpha", "Numeric", "Shortcode"};
	
	private static final String REQUEST_VERSION = "3.4";
	
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(MBloxTransport.class);
	
	public MBloxTransport(String identifier) {
		super(identifier);
		logger.debugEntering(identifier);
		
		parser = new ResultParser();
		urlNumber = 1;
		
		configGroup.registerString("partnername", "");
		configGroup.registerSecret("partnerpassword");
		configGroup.registerString("profile", "");
		// Both URLs default to empty. While url2 stays empty, switchURL always lands on 1.
		configGroup.registerString("url1", "");
		configGroup.registerString("url2", "");
		senderTypeChoice = configGroup.getChoice("sendertype");
		senderTypeChoice.registerOptions(senderTypeOptions);
		senderTypeChoice.setDefault("alpha");
		configGroup.registerString("sender", "PINsafe");
		
		super.registerConfig();
		logger.debugLeaving();
	}
	
	@Override
	public String getName() {
		logger.debugEntering();
		logger.debugLeaving("mblox");
		return "mblox";
	}
	
	/**
	 * Trace: at 1 with url2 empty, it stays 1; at 1 with url2 set, it becomes 2; at 2, it returns
	 * to 1 whatever url2 holds.
	 */
	private void switchURL() {
		logger.debugEntering();
		if (urlNumber==1 && configGroup.getString("url2").length()>0) {
			urlNumber=2;
		} else {
			urlNumber=1;
		}
		logger.debugLeaving();
	}

	@Override
	protected boolean sendMessageText(String destination,
			String text, boolean alert) {
		boolean result = false;
		logger.debugEntering(destination, "xxxx", Boolean.valueOf(alert));
		
		try {
			// Configured values, the text and the destination pass through XmlEncoder before being
			// placed between tags.
			StringBuffer xmlBuffer = new StringBuffer();
			xmlBuffer.append("<?xml version=\"1.0\"?>");
			xmlBuffer.append("<NotificationRequest Version=\"" + REQUEST_VERSION + "\">");
			xmlBuffer.append("<NotificationHeader>");
			xmlBuffer.append("<PartnerName>");
			xmlBuffer.append(XmlEncoder.encode(configGroup.getString("partnername")));
			xmlBuffer.append("</PartnerName>");
			xmlBuffer.append("<PartnerPassword>");
			xmlBuffer.append(XmlEncoder.encode(configGroup.getSecret("partnerpassword")));
			xmlBuffer.append("</PartnerPassword>");
			xmlBuffer.append("</NotificationHeader>");
			// Batch and sequence numbers are fixed at 1 because each request carries exactly one
			// notification.
			xmlBuffer.append("<NotificationList BatchID=\"1\">");
			xmlBuffer.append("<Notification SequenceNumber=\"1\" MessageType=\"SMS\">");
			xmlBuffer.append("<Message>");
			xmlBuffer.append(XmlEncoder.encode(text));
			xmlBuffer.append("</Message>");
			xmlBuffer.append("<Profile>");
			xmlBuffer.append(XmlEncoder.encode(configGroup.getString("profile")));
			xmlBuffer.append("</Profile>");
			xmlBuffer.append("<SenderID Type=\"" + senderTypeChoice.getValue() + "\">");
			xmlBuffer.append(XmlEncoder.encode(configGroup.getString("sender")));
			xmlBuffer.append("</SenderID>");
			xmlBuffer.append("<Subscriber>");
			xmlBuffer.append("<SubscriberNumber>");
			xmlBuffer.append(XmlEncoder.encode(destination));
			xmlBuffer.append("</SubscriberNumber>");
			xmlBuffer.append("</Subscriber>");
			xmlBuffer.append("</Notification>");
			xmlBuffer.append("</NotificationList>");
			xmlBuffer.append("</NotificationRequest>");
			
			URL url;
			
			// Any value other than 1 selects url2.
			if (urlNumber==1) {
				url = new URL(configGroup.getString("url1"));
			} else {
				url = new URL(configGroup.getString("url2"));
			}
						
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Encoding", "ISO-8859-1");
			// Connecting is limited to 60000 ms, one minute.
			conn.setConnectTimeout(60000);
			
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// The whole XML document becomes the value of the single XMLDATA form field,
			// URL-encoded using ISO-8859-1.
			out.writeBytes("XMLDATA=" + URLEncoder.encode(xmlBuffer.toString(), "ISO-8859-1"));
			out.flush();
			out.close();
	
			final int httpResponseCode = conn.getResponseCode();
			
			if (httpResponseCode==HttpURLConnection.HTTP_OK) {
			
				StringBuffer b = new StringBuffer();
				final BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				
				// Reply lines are joined without separators before parsing.
				while ((line = in.readLine()) != null) {
					b.append(line);
				}
					
				in.close();
				
				parser.parse(b.toString());
				
				// Levels are checked in order: request, then notification, then subscriber. Only
				// the first non-zero level is logged with its text. A code missing from the reply
				// stays "" after reset rather than "0", so it also fails.
				if (parser.getRequestResultCode().equals("0")) {
					if (parser.getNotificationResultCode().equals("0")) {
						if (parser.getSubscriberResultCode().equals("0")) {
							// Success
							result = true;
						} else {
							logger.warn("LOG_MBLOX_FAIL", parser.getSubscriberResultCode(), parser.getSubscriberResultText());
						}
					} else {
						logger.warn("LOG_MBLOX_FAIL", parser.getNotificationResultCode(), parser.getNotificationResultText());
					}
				} else {
					logger.warn("LOG_MBLOX_FAIL", parser.getRequestResultCode(), parser.getRequestResultText());
				}
			} else {
				// if not http ok then some http status code
				logger.warn("LOG_MBLOX_FAIL", String.valueOf(httpResponseCode), conn.getResponseMessage());
				// The current message is not retried here. The switch only affects which URL the
				// next call uses, and result stays false.
				this.switchURL();
			}
		} catch (Exception e) {
			// This path also covers parse failures, such as the IllegalArgumentException for an
			// empty reply body, so any of them moves the next send to the other URL.
			this.switchURL();
			logger.warn("LOG_MBLOX_FAIL", "N/A", e);
			result = false;
		}
		
		logger.debugLeaving(Boolean.valueOf(result));
		return result;
	}
	
	/**
	 * Collects the text of known result elements by tag name, ignoring case and nesting. If a tag
	 * appears more than once, the last occurrence wins.
	 */
	private class ResultParser extends DefaultHandler {
		private String requestResultCode;
		private String requestResultText;
		
		private String notificationResultCode;
		private String notificationResultText;
		
		private String subscriberResultCode;
		private String subscriberResultText;
		
		private String retry;
		
		/**
		 * Cleared at every start and end tag, so when an element closes it holds only the text
		 * seen since the previous tag.
		 */
		private StringBuffer charBuffer = new StringBuffer();
		
		public ResultParser() {
		}
		
		public void parse(String xmlData) throws ParserConfigurationException,
				SAXException, IOException {
			
			// Reset runs before the input check, so values from an earlier reply never survive,
			// even when the new input is rejected.
			reset();
			
			// A null or empty reply fails here, before any parser is created.
			if (xmlData == null || xmlData.length()==0) {
				throw new IllegalArgumentException();
			}
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities in the gateway response
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			StringReader xmlReader = new StringReader(xmlData);
			InputSource xmlSource = new InputSource(xmlReader);
			SAXParser saxParser = factory.newSAXParser();
			// Passing this handler means the result fields are filled by endElement while the
			// parse runs, and are complete once it returns.
			saxParser.parse(xmlSource, this);
		}

		public String getNotificationResultCode() {
			return notificationResultCode;
		}

		public String getNotificationResultText() {
			return notificationResultText;
		}

		public String getRequestResultCode() {
			return requestResultCode;
		}

		public String getRequestResultText() {
			return requestResultText;
		}

		public String getSubscriberResultCode() {
			return subscriberResultCode;
		}

		public String getSubscriberResultText() {
			return subscriberResultText;
		}

		public String getRetry() {
			return retry;
		}

		private void reset() {
			this.requestResultCode = "";
			this.requestResultText = "";
			
			this.notificationResultCode = "";
			this.notificationResultText = "";
			
			this.subscriberResultCode = "";
			this.subscriberResultText = "";
			
			this.retry = "";
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Discards text from before this tag so an element's value does not include
			// surrounding content.
			charBuffer.setLength(0);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Example: "<RequestResultCode> 0 </RequestResultCode>" stores "0" after trimming.
			final String data = charBuffer.toString().trim();
			
			charBuffer.setLength(0);
			
		    if (qName.equalsIgnoreCase("RequestResultCode")) {
		        this.requestResultCode = data;
		    } else if (qName.equalsIgnoreCase("RequestResultText")) {
		        this.requestResultText = data;
		    } else if (qName.equalsIgnoreCase("NotificationResultCode")) {
		        this.notificationResultCode = data;
		    } else if (qName.equalsIgnoreCase("NotificationResultText")) {
		        this.notificationResultText = data;
		    } else if (qName.equalsIgnoreCase("SubscriberResultCode")) {
		        this.subscriberResultCode = data;
		    } else if (qName.equalsIgnoreCase("SubscriberResultText")) {
		        this.subscriberResultText = data;
		    } else if (qName.equalsIgnoreCase("Retry")) {
		        this.retry = data;
		    }
		}
		
		@Override
		public void characters(char buf[], int offset, int len) throws SAXException {
		    // SAX may deliver one text node in several chunks, so the pieces are appended rather
		    // than assigned.
		    charBuffer.append(buf, offset, len);
		}
		
		@Override
		public void error(SAXParseException exception) throws SAXException {
			// Rethrowing makes recoverable parse errors fatal. parse then throws, and
			// sendMessageText's catch logs the failure and switches URL.
			throw exception;
		}
	}
}
