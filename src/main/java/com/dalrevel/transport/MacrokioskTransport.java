/*
 * Sends text messages as SMS through an HTTP bulk-SMS gateway. The constructor registers the
 * gateway settings in the inherited configGroup: user, secret pass, sender, link choice and url.
 * sendMessageText reads those settings back on every send and posts them as a form-encoded
 * request. It reports success only when the HTTP status is 200 and the first line of the response
 * contains "200". Every failure, including exceptions, is logged and returned as false rather than
 * thrown.
 */
package com.dalrevel.transport;

import com.dalrevel.config.ConfigurationChoice;
import com.dalrevel.logging.PINsafeLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MacrokioskTransport extends SwivelTransport {
	/**
	 * Kept as a field because its current value is read on every send, not just at registration.
	 */
	private ConfigurationChoice linkChoice;
	
	/**
	 * Only these values are offered for the link setting, and the chosen one is written to the
	 * request body without URL-encoding.
	 */
	private static final String[] linkOptions = { "0", "1", "8", "10" };
	/**
	 * Default for the "url" setting; sendMessageText uses whatever value is configured at send
	 * time.
	 */
	private static final String serviceURL = "http://202.9.104.108/bulksms/pbsgen.aspx";
	
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(MacrokioskTransport.class);
	
	public MacrokioskTransport(String identifier) {
		super(identifier);
		
		logger.debugEntering(identifier);
		
		configGroup.registerString("user", "");
		configGroup.registerSecret("pass");
		configGroup.registerString("from", "PINsafe");
		linkChoice = configGroup.getChoice("link");
		linkChoice.registerOptions(linkOptions);
		configGroup.registerString("url", serviceURL);
		// Runs after this transport's own keys are already in configGroup.
		super.registerConfig();
		
		logger.debugLeaving();
	}

	@Override
	public String getName() {
		logger.debugEntering();
		
		logger.debugLeaving("macrokiosk");
		return "macrokiosk";
	}

	@Override
	protected boolean sendMessageText(String destination, String text, boolean alert) {
		boolean result = false;
		
		// The message text is replaced by "xxxx" so its content never reaches the debug log.
		logger.debugEntering(destination, "xxxx", alert);
		
		// The first line of the response is checked for the "200" status
		try {
			URL url = new URL(configGroup.getString("url"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Encoding", "UTF-8");
			
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each value is URL-encoded, so a destination of "+60 12" is sent as "%2B60+12"; type
			// is fixed at 0.
			out.writeBytes("user=" + URLEncoder.encode(configGroup.getString("user"), "UTF8"));
			out.writeBytes("&pass=" + URLEncoder.encode(configGroup.getSecret("pass"), "UTF8"));
			out.writeBytes("&to=" + URLEncoder.encode(destination, "UTF8"));
			out.writeBytes("&from=" + URLEncoder.encode(configGroup.getString("from"), "UTF8"));
			out.writeBytes("&text=" + URLEncoder.encode(text, "UTF8"));	
			out.writeBytes("&type=0");
			out.writeBytes("&link=" + linkChoice.getValue());
			out.flush();
			out.close();
			
			int httpResponseCode = conn.getResponseCode();
			if (httpResponseCode != HttpURLConnection.HTTP_OK) {
				logger.warn("LOG_MACROKIOSK_FAIL", String.valueOf(httpResponseCode) + " " + conn.getResponseMessage());
			} else {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String response = in.readLine();
				// An empty response body leaves result false without logging a warning.
				if (response != null) {
					if (response.contains("200")) {
						result = true;
					} else {
						logger.warn("LOG_MACROKIOSK_FAIL", response);
					}
				}
				in.close();
			}
		} catch (Exception e) {
			logger.warn("LOG_MACROKIOSK_FAIL", e);
			result = false;
		}
		
		logger.debugLeaving(result);
		return result;
	}

}
