/*
 * Stand-in for org.marre.sms.SmsAddress of smsj (not served by any registry): only the members that
 * com.dalrevel.transport.ClickatellTransport and GsmTransport call. Holds a phone number.
 */
package org.marre.sms;

public class SmsAddress {
	private final String address;

	public SmsAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
