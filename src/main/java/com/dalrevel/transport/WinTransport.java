/*
 * Sends an SMS by POSTing a form with User, Password, RequestID and WIN_XML fields to one of four
 * configured gateway addresses. The constructor registers credentials, a service ID, a url choice
 * of Standard, Secure, Dual or DualSecure (default Standard) and one address per option.
 * sendMessageText picks the address from that choice, wraps the number and text in a
 * WIN_DELIVERY_2_SMS element tree and reads the reply. A static counter supplies a four-digit
 * TRANSACTIONID per send, and extractElement pulls out the REQUESTID, whose part after the last
 * underscore must be R0 for success.
 */
package com.dalrevel.transport;

import com.dalrevel.config.ConfigurationChoice;
import com.dalrevel.logging.PINsafeLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class WinTransport extends SwivelTransport {

	private static final String Standardurl = "http://gateway3.go2mobile.net:10030/gateway/v3/gateway.aspx";
	private static final String Secureurl = "https://gateway3.go2mobile.net:14430/gateway/v3/gateway.aspx";
	private static final String Dualisp = "http://bulk.wingateway.com:3003/gateway/v3/gateway.aspx";
	private static final String SecureDualisp = "http://bulk.wingateway.com:3443/gateway/v3/gateway.aspx";
	/**
	 * Static, so shared by every instance; it is incremented before use, so the first send carries
	 * 0002.
	 */
	private static int transactionID = 1;
	private String padding = "0000";
	private String error, response;

	private static final String typeID = "2";

	private static final PINsafeLogger logger =
			PINsafeLogger.getLogger(WinTransport.class);
	private ConfigurationChoice urlChoice;

	private final static String[] urlOptions =  new String[] {
		"Standard",
		"Secure",
		"Dual",
		"DualSecure"};

	public WinTransport(String instanceID) {
		super(instanceID);
		logger.debugEntering();
		
		configGroup.registerString("usr", "");
		configGroup.registerSecret("pwd");
		configGroup.registerString("SID", "1");
		// Kept in a field because sendMessageText reads the chosen option on each send.
		urlChoice = configGroup.getChoice("url");	
		urlChoice.registerOptions(urlOptions);
		urlChoice.setDefault("Standard");
		configGroup.registerString("standardurl", Standardurl);
		configGroup.registerString("secureurl", Secureurl);
		configGroup.registerString("dualurl", Dualisp);
		configGroup.registerString("dualsecureurl", SecureDualisp);
		
		super.registerConfig();
		
		logger.debugLeaving();
	}

	@Override
	public String getName() {
		logger.debugEntering("WinTransport", null);
		logger.debugLeaving("WinTransport");
		return "WinTransport";
	}
	
	@Override
	protected boolean sendMessageText(String mobile, String messageText, boolean isTransactional) {
		URL url;
		try {
			// Matching ignores case; any value other than Secure, Dual or DualSecure, including
			// Standard, uses standardurl.
			String gateway = urlChoice.getValue();
			if(gateway.equalsIgnoreCase("Secure")) {
				url = new URL(configGroup.getString("secureurl"));
			} else if(gateway.equalsIgnoreCase("Dual")) {
				url = new URL(configGroup.getString("dualurl"));
			} else if(gateway.equalsIgnoreCase("DualSecure")) {
				url = new URL(configGroup.getString("dualsecureurl"));
			}else
				url = new URL(configGroup.getString("standardurl"));

			StringBuffer winrequest = new StringBuffer();

			winrequest.append("User=");
			winrequest.append(URLEncoder.encode(configGroup.getString("usr"), "UTF-8"));

			winrequest.append("&Password=");
			winrequest.append(URLEncoder.encode(configGroup.getSecret("pwd"), "UTF-8"));

			winrequest.append("&RequestID=");
			winrequest.append(URLEncoder.encode("1234", "UTF-8"));

			winrequest.append("&WIN_XML=");
			// The declaration and DOCTYPE lines are encoded separately and, with the encoded
			// element tree appended later, make up the WIN_XML value.
			winrequest.append(URLEncoder.encode("<?xml version=\"1.0\" standalone=\"no\"?>\r\n", "UTF-8"));
			winrequest.append(URLEncoder.encode("<! DOCTYPE WIN_DELIVERY_2_SMS SYSTEM \"winbound_messages_v1.dtd\"> \r\n", "UTF-8"));

			Element windel = new Element("WIN_DELIVERY_2_SMS");

			Element message = new Element("SMSMESSAGE");
			//Put the + sign in front of the mobile number
			if(!mobile.startsWith("+")) 
				mobile = "+".concat(mobile);
			// For example 447700900123 is sent as +447700900123.
			Element dest = new Element("DESTINATION_ADDR",mobile);
			Element text = new Element("TEXT",messageText);

			// The TransactionID cycles from 0 to 9999 and is zero-padded to four digits
			transactionID = (++transactionID>9999) ? 0 : transactionID;
			// Trace: 41 becomes 42, "0000" plus "42" is "000042", and cutting off two characters
			// (the length of "42") leaves "0042"; after 9999 the counter resets to 0, giving
			// "0000".
			String transid = new String(String.valueOf(transactionID));
			int l = transid.length();
			transid = padding.concat(transid);
			transid = transid.substring(l);
			Element tid = new Element("TRANSACTIONID",transid);
			
			// TypeID is always sent as '2'
			Element type = new Element("TYPEID", typeID);

			Element sid = new Element("SERVICEID", configGroup.getString("SID"));

			// This sets how the message is charged
			Element cid = new Element("COSTID", "1");
			
			message.addContent(dest);
			message.addContent(text);
			message.addContent(tid);
			message.addContent(type);
			message.addContent(sid);
			message.addContent(cid);

			windel.addContent(message);
			
			winrequest.append(URLEncoder.encode(windel.toString(), "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput ( true );
            conn.setDoOutput ( true );
            conn.setUseCaches ( false );
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Encoding", "UTF-8");
                    
            DataOutputStream out = new DataOutputStream (conn.getOutputStream());
            out.writeBytes(winrequest.toString());
            out.flush();
            out.close();
     
            int responseCode = conn.getResponseCode();
     
            if (responseCode == HttpURLConnection.HTTP_OK) {
               	String oneline;
     			
            	BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
     			StringBuffer tmp = new StringBuffer();
     			// Reply lines are joined without separators, then URL-decoded as a whole before
     			// parsing.
     			while ((oneline = br.readLine()) != null) {
     				tmp.append(oneline);
     			}
     			
     			br.close();
     			response = URLDecoder.decode(tmp.toString(), "UTF-8");
     			
     			// Example: <REQUESTID>abc_R0</REQUESTID> yields abc_R0, the part after the last
     			// underscore is R0 and the send succeeds; a missing tag yields an empty string and
     			// failure.
     			String requestID = new String(extractElement(response, "REQUESTID"));
     			int c = requestID.lastIndexOf("_");
     			if(c>0) {
     				requestID = requestID.substring(c+1);
     			}
     			if(requestID.equals("R0")) 
     				return true;
     			else {
     				logger.warn("Not OK"+requestID);
     				System.out.println(response);
     				return false;
     			}
     			
     		} else {
     			// Non-200 status: the code is logged and the send fails without reading the body.
     			logger.warn("Not OK"+responseCode);
     			String error = responseCode +": " + conn.getResponseMessage();
     			System.out.println(error);
     	     	return false;
     		}
         } 
        catch (Exception e) {
        	// Any exception, including a malformed configured address, ends the send with false.
        	System.out.println(e);
        	return false;        	
          }
	}
	
	/**
	 * Returns the text between the first opening and first closing tag of the element, or an empty
	 * string if either is absent or substring throws, e.g. when the closing tag comes first; the
	 * exception message is kept in error.
	 */
	private String extractElement(String response, String element) {
        try {
            String startElement = "<" + element + ">";
            String endElement = "</" + element + ">";
            int start = response.indexOf(startElement);
            int end = response.indexOf(endElement);
            if(start == -1 || end == -1)
                return "";
            start += startElement.length();
            return response.substring(start, end);
        } catch(Exception ex) {
            error = ex.getLocalizedMessage();
        }
        return "";
    }

}
