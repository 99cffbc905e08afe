/*
 * Holds vendor 311's attribute type numbers; constructing an instance registers this class's name
 * for that vendor with VendorSpecific.
 */
package com.calvilin.radserver3;

import java.io.Serializable;

/**
 * Microsoft Vendor-Specific RADIUS Attributes (RFC 2548).
 */
public class Microsoft implements Serializable
{
	public static final int VENDORID = 311;

	public Microsoft()
	{
		// The registry keeps one class name per vendor id, so a later registration for 311
		// replaces this one.
		VendorSpecific.addVendor(getClass().getName(), VENDORID);
	}

	public static final int MS_CHAP_RESPONSE = 1;
	public static final int MS_CHAP_ERROR = 2;
	public static final int MS_MPPE_ENCRYPTION_POLICY = 7;
	public static final int MS_MPPE_ENCRYPTION_TYPES = 8;
	public static final int MS_CHAP_CHALLENGE = 11;
	public static final int MS_CHAP_MPPE_KEYS = 12;
	public static final int MS_MPPE_SEND_KEY = 16;
	public static final int MS_MPPE_RECV_KEY = 17;
	public static final int MS_CHAP2_RESPONSE = 25;
	public static final int MS_CHAP2_SUCCESS = 26;
}
