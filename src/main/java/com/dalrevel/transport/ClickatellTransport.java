/*
 * Sends one SMS per call through the smsj library's Clickatell HTTP transport, using account
 * settings kept in the inherited configuration group. The constructor registers username,
 * password, API id, gateway URL and an encoding choice, then hands the group to the superclass.
 * sendMessageText reads those settings fresh on every send, builds a new library transport, and
 * reports success only when send returns without throwing.
 */
package com.dalrevel.transport;

import com.dalrevel.config.ConfigurationChoice;
import com.dalrevel.logging.PINsafeLogger;

import java.util.Properties;

import org.marre.sms.SmsAddress;
import org.marre.sms.SmsTextMessage;

public class ClickatellTransport extends SwivelTransport {
	
	ConfigurationChoice encodingChoice;

	private static final String[] encodingOptions = {"GSM", "UCS2"};
		
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(ClickatellTransport.class);
	
	public ClickatellTransport (String identifier) {
		super(identifier);
		logger.debugEntering();
		configGroup.registerString("username", "");
		configGroup.registerSecret("password");
		configGroup.registerString("apiid", "");
		configGroup.registerString("url", "http://api.clickatell.com/http/");
		encodingChoice = configGroup.getChoice("encoding");
		// The encoding choice is kept as a field because sendMessageText reads its value on each
		// send to pick the alphabet code.
		encodingChoice.registerOptions(encodingOptions);
		super.registerConfig();
		logger.debugLeaving();
	}
	
	@Override
	public String getName() {
		logger.debugEntering("getName", null);
		logger.debugLeaving("clickatell");
		return "clickatell";
	}

	@Override
	protected boolean sendMessageText(final String destination, final String text, final boolean alert) {
		boolean result = false;
		// A fixed mask is logged in place of the message text, so the text itself never reaches
		// the debug log.
		logger.debugEntering(destination, "xxxx", Boolean.valueOf(alert));
		
		final String user = configGroup.getString("username");
		final String pass = configGroup.getSecret("password");
		final String apiid = configGroup.getString("apiid");
		int encoding;
		
		// 0 = GSM alphabet, 2 = UCS2
		if (encodingChoice.getValue().equals("GSM")) {
			encoding = 0;
		} else {
			encoding = 2;
		}
		
		final Properties props = new Properties();
		props.put("smsj.clickatell.username", user);
		props.put("smsj.clickatell.password", pass);
		props.put("smsj.clickatell.apiid", apiid);
		props.put("smsj.clickatell.url", configGroup.getString("url"));
		
		// A new library transport is built for each message, so no connection is shared between
		// sends.
		org.marre.sms.transport.clickatell.ClickatellTransport trans =
			new org.marre.sms.transport.clickatell.ClickatellTransport();
		
		try {
			trans.init(props);
			trans.connect();
			
			SmsTextMessage sms = new SmsTextMessage(text, encoding, (byte) 1);
			
			trans.send(sms, new SmsAddress(destination), null);
			
			// This is reached only if init, connect and send all return normally.
			result = true;
		} catch (Exception e) {
			logger.warn("LOG_CLICKATELL_FAIL", e);
		} finally {
			// disconnect runs even when init or connect failed. Its exceptions are swallowed so
			// they cannot change the result or replace the warning already logged.
			try {
				trans.disconnect();
			} catch (Exception e) {
				// Do nothing
			}
		}
		
		logger.debugLeaving(Boolean.valueOf(result));
		return result;
	}

}
