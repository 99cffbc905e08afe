/*
 * Sends SMS by posting a URL-encoded form to an iTagg gateway, choosing the standard or secure URL
 * from the protocol setting. Before posting, plus signs and a leading zero in the destination are
 * turned into spaces and the number is trimmed. Route 8 is then replaced by route 7 for numbers
 * beginning with 44 or 07. A send counts as successful only on HTTP 200 with a second reply line
 * whose first pipe-separated field is "0". Any other outcome, including an exception, returns
 * false.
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

public class ITaggTransport extends SwivelTransport {
	private ConfigurationChoice routeChoice;
	
	private static final String[] routeOptions = {"4", "7", "8"};
	
	private ConfigurationChoice protocolChoice;
	
	private static final String[] protocolOptions = {"http", "https"};
	
	private static final String standardURL = "http://www.itagg.com/smsg/sms.mes";
	private static final String secureURL = "https://secure.itagg.com/smsg/sms.mes";
	
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(ITaggTransport.class);
	
	public ITaggTransport(String identifier) {
		super(identifier);
		logger.debugEntering();

		configGroup.registerString("usr", "");
		configGroup.registerSecret("pwd");
		configGroup.registerString("from", "PINsafe");

		routeChoice = configGroup.getChoice("route");
		routeChoice.registerOptions(routeOptions);
		// Route 7 is the default when no route has been chosen.
		routeChoice.setDefault("7");
		
		protocolChoice = configGroup.getChoice("protocol");
		protocolChoice.registerOptions(protocolOptions);
		// Both gateway addresses are settings, so the URL used follows whatever is configured; the
		// constants are only their defaults.
		configGroup.registerString("standardurl", standardURL);
		configGroup.registerString("secureurl", secureURL);

		super.registerConfig();
		logger.debugLeaving();
	}
	
	@Override
	public String getName() {
		logger.debugEntering("ITaggTransport", null);
		logger.debugLeaving("itagg");
		return "itagg";
	}
	
	@Override
	protected boolean sendMessageText(String destination,
			final String text, final boolean alert) {

		boolean result = false;
		logger.debugEntering(destination, "xxxx", Boolean.valueOf(alert));

		try {
			URL url;

			if (protocolChoice.getValue().equals("http")) {
				url = new URL(configGroup.getString("standardurl"));
			} else {
				url = new URL(configGroup.getString("secureurl"));
			}

			// Example: "+447700900123" becomes " 447700900123" and, after the trim below,
			// "447700900123".
			if (destination.contains("+")) {
				destination = destination.replace("+", " ");
			}
			
			// Only the first zero is replaced: "07700900123" becomes " 7700900123", then
			// "7700900123" after trimming.
			if (destination.startsWith("0")) {
				destination = destination.replaceFirst("0", " ");
			}
			
			destination = destination.trim();
			
			String route = routeChoice.getValue();

			// Example: with route 8 configured, "447700900123" is sent on route 7, while other
			// prefixes keep route 8.
			if (route.equals("8") && (destination.startsWith("44") || destination.startsWith("07"))) {
				route = "7";
			}
			
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Encoding", "UTF-8");

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Credentials, sender and text are each URL-encoded as UTF-8 before being joined into
			// the form body.
			out.writeBytes("usr=" + URLEncoder.encode(configGroup.getString("usr"), "UTF8"));
			out.writeBytes("&pwd=" + URLEncoder.encode(configGroup.getSecret("pwd"), "UTF8"));
			out.writeBytes("&from=" + URLEncoder.encode(configGroup.getString("from"), "UTF8"));
			out.writeBytes("&to=" + destination);
			out.writeBytes("&type=text");
			out.writeBytes("&route=" + route);
			out.writeBytes("&txt=" + URLEncoder.encode(text, "UTF8"));
			out.flush();
			out.close();

			// Reading the response code completes the request and waits for the gateway's status.
			final int httpResponseCode = conn.getResponseCode();

			if (httpResponseCode != HttpURLConnection.HTTP_OK) {
				// if not http ok then some http status code
				logger.warn("LOG_ITAGG_FAIL", String.valueOf(httpResponseCode) + " " + conn.getResponseMessage());
			} else {
				final BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	
				// Skip the first line; the result is on the second
	
				in.readLine();
				String response = in.readLine();
	
				if (response != null) {
					// The limit of 3 keeps any further pipes inside the third field. For example,
					// "0|OK|abc" gives success, while a line with fewer than three fields leaves
					// result false without a warning.
					final String[] responseParts = response.split("\\|", 3);
	
					if (responseParts.length == 3) {
						if (responseParts[0].equals("0")) {
							result = true;
						} else {
							logger.warn("LOG_ITAGG_FAIL", responseParts[0] + " " + responseParts[1]);
						}
					}
				}
	
				in.close();
			}

		} catch (Exception e) {
			logger.warn("LOG_ITAGG_FAIL", e);
			// Result is forced back to false so an exception never reports success.
			result = false;
		}

		logger.debugLeaving(Boolean.valueOf(result));
		return result;
	}

}
