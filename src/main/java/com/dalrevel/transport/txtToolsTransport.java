package com.dalrevel.transport;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.utility.XmlEncoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class txtToolsTransport extends SwivelTransport {
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(txtToolsTransport.class);

	
	public txtToolsTransport(String instanceID) {
		super(instanceID);
		logger.debugEntering();
		
		configGroup.registerString("username", "");
		configGroup.registerSecret("password");
		configGroup.registerString("url", "http://www.txttools.co.uk/connectors/XML/xml.jsp");

		super.registerConfig();
		
		logger.debugLeaving();
	}

	@Override
	public String getName() {
		logger.debugEntering();
		logger.debugLeaving("txttools");
		return "txttools";
	}

	@Override
	protected boolean sendMessageText(String mobile, String message, boolean isTransactional) {
		boolean result = false;
		// The message text is logged as a fixed placeholder, so its content never reaches the
		// debug log; only the number and flag appear.
		logger.debugEntering(mobile, "xxxx", Boolean.valueOf(isTransactional));
		try {
			// Numbers without a leading "+" or "00" get "00" prepended, so "4412345" becomes
			// "004412345", while "+4412345" and "004412345" pass unchanged.
			if (!(mobile.startsWith("+") || mobile.startsWith("00"))){
				mobile = "00" + mobile;
			}
			
			// Username, password, message and phone are each XML-escaped before insertion, so
			// characters such as "<" or "&" in them cannot break the request document.
			StringBuffer xmlRequestBuffer = new StringBuffer();
			
			xmlRequestBuffer.append("<?xml version=\"1.0\"?>");
			xmlRequestBuffer.append("<Request>");
			xmlRequestBuffer.append("<Authentication>");
			xmlRequestBuffer.append("<Username>");
			xmlRequestBuffer.append(XmlEncoder.encode(configGroup.getString("username")));
			xmlRequestBuffer.append("</Username>");
			xmlRequestBuffer.append("<Password>");
			xmlRequestBuffer.append(XmlEncoder.encode(configGroup.getSecret("password")));
			xmlRequestBuffer.append("</Password>");
			xmlRequestBuffer.append("</Authentication>");
			xmlRequestBuffer.append("<Message>");
			xmlRequestBuffer.append("<MessageText>");
			xmlRequestBuffer.append(XmlEncoder.encode(message));
			xmlRequestBuffer.append("</MessageText>");
			xmlRequestBuffer.append("<Phone>");
			xmlRequestBuffer.append(XmlEncoder.encode(mobile));
			xmlRequestBuffer.append("</Phone>");
			xmlRequestBuffer.append("<Type>1</Type>");
			xmlRequestBuffer.append("</Message>");
			xmlRequestBuffer.append("</Request>");
				 
			// The whole XML request is URL-encoded as UTF-8 and sent as the single XMLPost query
			// parameter of a GET to the configured URL.
			URL url = new URL(configGroup.getString("url") + "?XMLPost="+URLEncoder.encode(xmlRequestBuffer.toString(), "UTF8"));			
	        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	        conn.setRequestMethod("GET");
	        // Success is decided by the HTTP status alone: only 200 sets the result to true, and
	        // any other code is logged with its message and returns false.
	        int httpResponseCode = conn.getResponseCode();
	        if (httpResponseCode == HttpURLConnection.HTTP_OK) {
	            String oneline;
	            // The reply is read line by line until end of stream, and the reader is then
	            // closed.
	            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            StringBuffer results = new StringBuffer();
	            while ((oneline = br.readLine()) != null) {
	            	results.append(oneline);
	            }
	            br.close();
	           	result = true;
	        } else {
	        	logger.warn("LOG_TXTTOOLS_FAIL", httpResponseCode + " " + conn.getResponseMessage());
	        }
	
		} catch (Exception e) {
			logger.warn("LOG_TXTTOOLS_FAIL", e);
			result = false;
		}
        logger.debugLeaving(Boolean.valueOf(result));
		return result;
	}
}
