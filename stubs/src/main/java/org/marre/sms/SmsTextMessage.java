/*
 * Stand-in for org.marre.sms.SmsTextMessage of smsj (not served by any registry): only the members that
 * com.dalrevel.transport.ClickatellTransport and GsmTransport call. Holds the text of an SMS, its
 * alphabet (0 = GSM default alphabet, 2 = UCS2), its message class and its protocol id (TP-PID).
 */
package org.marre.sms;

public class SmsTextMessage {
	public static final int ALPHABET_GSM = 0;
	public static final int ALPHABET_UCS2 = 2;

	private final String text;
	private final int alphabet;
	private final byte messageClass;
	private final byte protocolId;

	public SmsTextMessage(String text, int alphabet, byte messageClass) {
		this(text, alphabet, messageClass, (byte) 0);
	}

	public SmsTextMessage(String text, int alphabet, byte messageClass, byte protocolId) {
		this.text = text;
		this.alphabet = alphabet;
		this.messageClass = messageClass;
		this.protocolId = protocolId;
	}

	public String getText() {
		return text;
	}

	public int getAlphabet() {
		return alphabet;
	}

	public byte getMessageClass() {
		return messageClass;
	}

	public byte getProtocolId() {
		return protocolId;
	}

	/**
	 * The data coding scheme: message class present, and the alphabet.
	 */
	public int getDataCodingScheme() {
		return 0x10 | (alphabet == ALPHABET_UCS2 ? 0x08 : 0) | (messageClass & 0x03);
	}
}
