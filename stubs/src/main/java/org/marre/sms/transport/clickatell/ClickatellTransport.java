/*
 * Stand-in for org.marre.sms.transport.clickatell.ClickatellTransport of smsj (not served by any registry):
 * only the members com.dalrevel.transport.ClickatellTransport calls. Sends an SMS through the Clickatell
 * HTTP API: "auth" (reply "OK: <session id>") then "sendmsg" (reply "ID: <message id>"); any other reply
 * is an error. The API's base URL is property smsj.clickatell.url (default http://api.clickatell.com/http/).
 */
package org.marre.sms.transport.clickatell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.marre.sms.SmsAddress;
import org.marre.sms.SmsTextMessage;

public class ClickatellTransport {
	private Properties props = new Properties();
	private String sessionId;

	public void init(Properties props) {
		this.props = props;
	}

	/**
	 * Authenticates and keeps the session id.
	 */
	public void connect() throws IOException {
		String reply = request("auth?user=" + encode(props.getProperty("smsj.clickatell.username", ""))
				+ "&password=" + encode(props.getProperty("smsj.clickatell.password", ""))
				+ "&api_id=" + encode(props.getProperty("smsj.clickatell.apiid", "")));
		if (!reply.startsWith("OK:")) {
			throw new IOException("Clickatell auth failed: " + reply);
		}
		sessionId = reply.substring(3).trim();
	}

	/**
	 * Sends <i>message</i> to <i>destination</i>, from <i>sender</i> if not null.
	 */
	public void send(SmsTextMessage message, SmsAddress destination, SmsAddress sender) throws IOException {
		if (sessionId == null) {
			throw new IOException("Clickatell transport not connected");
		}
		StringBuilder query = new StringBuilder("sendmsg?session_id=").append(encode(sessionId));
		query.append("&to=").append(encode(destination.getAddress()));
		if (sender != null) {
			query.append("&from=").append(encode(sender.getAddress()));
		}
		query.append("&mclass=").append(message.getMessageClass());
		if (message.getAlphabet() == SmsTextMessage.ALPHABET_UCS2) {
			StringBuilder hex = new StringBuilder();
			for (char c : message.getText().toCharArray()) {
				hex.append(String.format("%04X", (int) c));
			}
			query.append("&unicode=1&text=").append(hex);
		} else {
			query.append("&text=").append(encode(message.getText()));
		}
		String reply = request(query.toString());
		if (!reply.startsWith("ID:")) {
			throw new IOException("Clickatell sendmsg failed: " + reply);
		}
	}

	public void disconnect() {
		sessionId = null;
	}

	private String request(String query) throws IOException {
		URL url = new URL(props.getProperty("smsj.clickatell.url", "http://api.clickatell.com/http/") + query);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Clickatell HTTP " + conn.getResponseCode());
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line = in.readLine();
			in.close();
			return (line == null) ? "" : line.trim();
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}
}
