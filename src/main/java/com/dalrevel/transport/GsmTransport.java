/*
 * Sends SMS through a GSM modem on a serial port, using the smsj library's GSM transport. The
 * constructor rebuilds the serial-port choice from the javax.comm ports found at construction
 * time. It also registers line settings (bitrate, data bits, parity, stop bits, flow control,
 * timeout), the encoding and a replace-message flag. Each sendMessageText call copies those
 * settings as strings into a Properties object, opens a fresh library transport and sends one
 * message. It always disconnects in finally, and it returns true only if send completes without an
 * exception.
 */
package com.dalrevel.transport;

import com.dalrevel.config.ConfigurationChoice;
import com.dalrevel.logging.PINsafeLogger;

import java.util.Enumeration;
import java.util.Properties;

import javax.comm.CommPortIdentifier;

import org.marre.sms.SmsAddress;
import org.marre.sms.SmsTextMessage;

public class GsmTransport extends SwivelTransport {
	
	ConfigurationChoice serialPortChoice;
	ConfigurationChoice parityChoice;
	ConfigurationChoice stopbitsChoice;
	ConfigurationChoice flowcontrolChoice;
	ConfigurationChoice encodingChoice;

	private static final String[] parityOptions = {"NONE", "EVEN", "ODD", "MARK", "SPACE"};
	private static final String[] stopbitsOptions = {"1", "1.5", "2"};
	private static final String[] flowcontrolOptions = {"RTSCTS", "XONXOFF", "NONE"};
	private static final String[] encodingOptions = {"GSM", "UCS2"};
	
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(GsmTransport.class);
	
	public GsmTransport(String identifier) {
		super(identifier);
		
		logger.debugEntering();
		
		serialPortChoice = configGroup.getChoice("serialport");
		
		// The stored port is captured before clearOptions and put back once the list is rebuilt,
		// so a configured port survives the reset; when nothing was stored, the value is left
		// unset.
		String serialPortValue = serialPortChoice.getValue(false);
		serialPortChoice.clearOptions();
		
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		
	    while (portList.hasMoreElements()) {
	        CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
	        
	        // Only serial ports are offered; parallel and other port types are skipped.
	        if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
	        	serialPortChoice.registerOption(portId.getName(), true);
	        }
	    }
		
	    if (serialPortValue != null) {
	    	serialPortChoice.setValue(serialPortValue);
	    }
	    
		configGroup.registerLong("bitrate", 9600L, 300L, 230400L);
		configGroup.registerLong("bits", 8L, 5L, 8L);
		parityChoice = configGroup.getChoice("parity");
		parityChoice.registerOptions(parityOptions);
		stopbitsChoice = configGroup.getChoice("stopbits");
		stopbitsChoice.registerOptions(stopbitsOptions);
		flowcontrolChoice = configGroup.getChoice("flowcontrol");
		flowcontrolChoice.registerOptions(flowcontrolOptions);
		// XONXOFF becomes the default flow control instead of the first listed option.
		flowcontrolChoice.setDefault("XONXOFF");
		// The timeout is kept in seconds here and converted to milliseconds when a message is
		// sent.
		configGroup.registerLong("timeout", 10L, 0L, Long.MAX_VALUE);
		encodingChoice = configGroup.getChoice("encoding");
		encodingChoice.registerOptions(encodingOptions);
		configGroup.registerBoolean("smsreplace", true);
		
		super.registerConfig();
		logger.debugLeaving();
	}
	
	@Override
	public String getName() {
		logger.debugEntering("GsmTransport", null);
		logger.debugLeaving("gsm");
		return "gsm";
	}
	
	@Override
	protected boolean sendMessageText(final String destination,final String text, final boolean alert) {
		boolean result = false;
		logger.debugEntering(destination, "xxxx", Boolean.valueOf(alert));

		// All values are read at send time, so configuration changes apply to the next message
		// without rebuilding the transport.
		final String serialport = serialPortChoice.getValue();
		final String bitrate = String.valueOf(configGroup.getLong("bitrate"));
		final String bits = String.valueOf(configGroup.getLong("bits"));
		final String parity = parityChoice.getValue();
		final String stopbits = stopbitsChoice.getValue();
		final String flowcontrol = flowcontrolChoice.getValue();
		// The library is given milliseconds: the default of 10 seconds becomes the string "10000".
		final String timeout = String.valueOf(configGroup.getLong("timeout").longValue() * 1000L);
		int encoding;
		
		// 0 = GSM alphabet, 2 = UCS2
		if (encodingChoice.getValue().equals("GSM")) {
			encoding = 0;
		} else {
			encoding = 2;
		}

		final Properties props = new Properties();
		props.put("sms.gsm.serialport",serialport);
		props.put("sms.gsm.bitrate",bitrate);
		props.put("sms.gsm.bit",bits);
		props.put("sms.gsm.parity",parity);
		props.put("sms.gsm.stopbits",stopbits);
		props.put("sms.gsm.flowcontrol",flowcontrol);
		props.put("sms.gsm.timeout",timeout);

		org.marre.sms.transport.gsm.GsmTransport trans =
			new org.marre.sms.transport.gsm.GsmTransport();
		
		SmsTextMessage sms;
		
		try {
			
			trans.init(props);
			trans.connect();
			
			// Protocol id 65 marks the message as a replace-type SMS
			if (configGroup.getBoolean("smsreplace") && !alert) {
				// Alerts are always sent as ordinary messages, even when smsreplace is on.
				sms = new SmsTextMessage(text.toString(),
						encoding, (byte) 1, (byte) 65);
			} else {
				sms = new SmsTextMessage(text.toString(),
						encoding, (byte) 1);
			}
			
			// Any failure in init, connect, message building or send lands in the catch below,
			// leaving result false.
			trans.send(sms, new SmsAddress(destination), null);
			
			result = true;
		} catch (final Exception e) {
			logger.warn("LOG_GSM_FAIL", e);
		} finally {
			try {
				// Disconnect errors are ignored so they cannot override the result or hide the
				// warning logged for the send.
				trans.disconnect();
			} catch (Exception e) {
				// Do nothing
			}
		}
		
		logger.debugLeaving(Boolean.valueOf(result));
		return result;
	}

}
