/*
 * Sends an SMS by building an XML MESSAGE document, URL-encoding it as the data field of a form
 * body that starts with action=send, and POSTing it to the configured url. The constructor
 * registers credentials, two sender names and the endpoint in configGroup, then calls
 * registerConfig; sendMessageText reads those values on every send. Success needs HTTP 200 and a
 * first response line without ERROR; any other outcome returns false and is logged as
 * LOG_VALUEFIRST_FAIL.
 */
package com.dalrevel.transport;

import com.dalrevel.logging.PINsafeLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ValueFirstTransport extends SwivelTransport {
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(ValueFirstTransport.class);

	
	public ValueFirstTransport(String instanceID) {
		super(instanceID);
		logger.debugEntering();
		
		// Username and fromcdma default to empty and password is a secret; from and url have
		// built-in defaults.
		configGroup.registerString("username", "");
		configGroup.registerSecret("password");
		configGroup.registerString("from", "PINsafe");
		configGroup.registerString("fromcdma", "");
		configGroup.registerString("url", "http://s4.myvaluefirst.com/psms/servlet/psms.Eservice2");
		
		super.registerConfig();
		
		logger.debugLeaving();
	}

	@Override
	public String getName() {
		logger.debugEntering();
		logger.debugLeaving("valuefirst");
		return "valuefirst";
	}

	@Override
	protected boolean sendMessageText(String mobile, String message, boolean isTransactional) {
		boolean result = false;
		// The message text is replaced by a placeholder in the debug trace.
		logger.debugEntering(mobile, "xxxx", Boolean.valueOf(isTransactional));
		try {
			StringBuffer xmlRequestBuffer = new StringBuffer();
			
			xmlRequestBuffer.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
			xmlRequestBuffer.append("<MESSAGE>");
			xmlRequestBuffer.append("<USER USERNAME=\"");
			xmlRequestBuffer.append(configGroup.getString("username"));
			xmlRequestBuffer.append("\" PASSWORD=\"");
			xmlRequestBuffer.append(configGroup.getSecret("password"));
			xmlRequestBuffer.append("\"/>");
				
			xmlRequestBuffer.append("<SMS UDH=\"0\" CODING=\"1\" TEXT=\"");
			xmlRequestBuffer.append(message);
			xmlRequestBuffer.append("\" PROPERTY=\"\" ID=\"1\">");
			xmlRequestBuffer.append("<ADDRESS FROM=\"");
			// Numbers starting 9192 or 9193 use the fromcdma sender, e.g. 919212345678; any other
			// number, e.g. 919812345678, uses from.
			if (mobile.startsWith("9192") || mobile.startsWith("9193")) {
				xmlRequestBuffer.append(configGroup.getString("fromcdma"));
			} else {
				xmlRequestBuffer.append(configGroup.getString("from"));
			}
			xmlRequestBuffer.append("\" TO=\"");
			xmlRequestBuffer.append(mobile);
			xmlRequestBuffer.append("\" SEQ=\"1\" />");
			xmlRequestBuffer.append("</SMS>");
			xmlRequestBuffer.append("</MESSAGE>");
				 
			
	        URL url = new URL(configGroup.getString("url"));
                
	        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	        conn.setDoInput ( true );
	        conn.setDoOutput ( true );
	        conn.setUseCaches ( false );
	        conn.setRequestMethod("POST");
	        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        conn.setRequestProperty("Content-Encoding", "UTF-8");
	                
	        DataOutputStream out = new DataOutputStream (conn.getOutputStream());
	        out.writeBytes("action=send");
	        out.writeBytes("&data=" + 
	        		URLEncoder.encode(xmlRequestBuffer.toString(), "UTF8"));
	        out.flush();
	        out.close();
	                
	        int httpResponseCode = conn.getResponseCode();
	        // A non-200 status logs its code and reason phrase and leaves result false.
	        if (httpResponseCode != HttpURLConnection.HTTP_OK) {
	        	logger.warn("LOG_VALUEFIRST_FAIL", httpResponseCode + " " + conn.getResponseMessage());
	        } else {
	            BufferedReader in = new BufferedReader(new InputStreamReader (conn.getInputStream()));
	            String response = in.readLine();
	            // Only the first reply line is inspected; any occurrence of ERROR in it means
	            // failure.
	            if (response != null && response.indexOf("ERROR") == -1) {
	            	result = true;
	            } else {
	            	result = false;
	            	// For a line containing CODE="X", the text between the quotes, X, is logged.
	            	int psn = response.indexOf("CODE=\"");
	            	if (psn != -1) {
	            		psn += "CODE=\"".length(); 
	            		int end = response.indexOf("\"", psn);
	            		logger.warn("LOG_VALUEFIRST_FAIL", response.substring(psn, end));
	            	}
	            }
	            in.close();
	        }
		} catch (Exception e) {
			// Any exception, from URL parsing, I/O or reading the reply, is logged and gives
			// false.
			logger.warn("LOG_VALUEFIRST_FAIL", e);
			result = false;
		}
        logger.debugLeaving(Boolean.valueOf(result));
		return result;
	}
}
