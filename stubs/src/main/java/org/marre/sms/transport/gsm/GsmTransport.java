/*
 * Stand-in for org.marre.sms.transport.gsm.GsmTransport of smsj (not served by any registry): only the
 * members com.dalrevel.transport.GsmTransport calls. Sends an SMS through a GSM modem on a serial device
 * with AT commands in text mode (AT+CMGF=1, AT+CSCS, AT+CSMP, AT+CMGS). The device's line settings from
 * the sms.gsm.* properties are applied with stty.
 */
package org.marre.sms.transport.gsm;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.marre.sms.SmsAddress;
import org.marre.sms.SmsTextMessage;

public class GsmTransport {
	private Properties props = new Properties();
	private RandomAccessFile port;
	private long timeout;

	public void init(Properties props) {
		this.props = props;
	}

	/**
	 * Sets up and opens the serial device and puts the modem in text mode.
	 */
	public void connect() throws IOException, InterruptedException {
		String device = props.getProperty("sms.gsm.serialport");
		timeout = Long.parseLong(props.getProperty("sms.gsm.timeout", "10000"));
		List<String> stty = new ArrayList<String>(Arrays.asList("stty", "-F", device, "raw", "-echo",
				props.getProperty("sms.gsm.bitrate", "9600"), "cs" + props.getProperty("sms.gsm.bit", "8")));
		String parity = props.getProperty("sms.gsm.parity", "NONE");
		if (parity.equals("NONE")) {
			stty.add("-parenb");
		} else {
			stty.addAll(Arrays.asList("parenb", (parity.equals("ODD") || parity.equals("MARK")) ? "parodd" : "-parodd",
					(parity.equals("MARK") || parity.equals("SPACE")) ? "cmspar" : "-cmspar"));
		}
		stty.add(props.getProperty("sms.gsm.stopbits", "1").equals("1") ? "-cstopb" : "cstopb");
		String flow = props.getProperty("sms.gsm.flowcontrol", "NONE");
		stty.add(flow.equals("RTSCTS") ? "crtscts" : "-crtscts");
		stty.addAll(flow.equals("XONXOFF") ? Arrays.asList("ixon", "ixoff") : Arrays.asList("-ixon", "-ixoff"));
		stty.addAll(Arrays.asList("min", "0", "time", "1"));
		Process process = new ProcessBuilder(stty).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		if (process.waitFor() != 0) {
			throw new IOException("stty failed on " + device + ": " + output);
		}
		port = new RandomAccessFile(device, "rw");
		command("AT\r", "OK");
		command("ATE0\r", "OK");
		command("AT+CMGF=1\r", "OK");
	}

	/**
	 * Sends <i>message</i> to <i>destination</i>; <i>sender</i> is set by the network.
	 */
	public void send(SmsTextMessage message, SmsAddress destination, SmsAddress sender) throws IOException {
		if (port == null) {
			throw new IOException("GSM transport not connected");
		}
		boolean ucs2 = message.getAlphabet() == SmsTextMessage.ALPHABET_UCS2;
		command("AT+CSCS=\"" + (ucs2 ? "UCS2" : "GSM") + "\"\r", "OK");
		command("AT+CSMP=17,167," + (message.getProtocolId() & 0xff) + "," + message.getDataCodingScheme() + "\r", "OK");
		command("AT+CMGS=\"" + text(destination.getAddress(), ucs2) + "\"\r", ">");
		command(text(message.getText(), ucs2) + "\u001a", "OK");
	}

	public void disconnect() throws IOException {
		if (port != null) {
			port.close();
			port = null;
		}
	}

	private static String text(String value, boolean ucs2) {
		if (!ucs2) {
			return value;
		}
		StringBuilder hex = new StringBuilder();
		for (char c : value.toCharArray()) {
			hex.append(String.format("%04X", (int) c));
		}
		return hex.toString();
	}

	/**
	 * Writes <i>command</i> and reads the reply until it holds <i>expected</i>; an ERROR reply or no
	 * reply within the timeout is an IOException.
	 */
	private void command(String command, String expected) throws IOException {
		port.write(command.getBytes("UTF-8"));
		StringBuilder reply = new StringBuilder();
		byte[] buffer = new byte[256];
		long end = System.currentTimeMillis() + timeout;
		while (reply.indexOf(expected) < 0) {
			if (reply.indexOf("ERROR") >= 0) {
				throw new IOException("GSM modem: " + reply.toString().trim());
			}
			if (System.currentTimeMillis() > end) {
				throw new IOException("GSM modem: no reply to " + command.trim());
			}
			int n = port.read(buffer);
			if (n > 0) {
				reply.append(new String(buffer, 0, n, "UTF-8"));
			}
		}
	}
}
