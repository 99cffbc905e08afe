/*
 * Holds a few standard RADIUS attribute type numbers under shorter names. Each equals the A
 * constant for the same attribute; for example, MsgState and A.State are both 24.
 */
package com.calvilin.radserver3;

/**
 * Standard RADIUS attribute types (RFC 2865, RFC 2868, RFC 3162, RFC 5176).
 */
public class AttributeType
{
	public static final int UserName = 1;
	public static final int CHAPPassword = 3;
	public static final int NASIPAddress = 4;
	/** State */
	public static final int MsgState = 24;
	public static final int NASIdentifier = 32;
	public static final int Tunnel_Password = 69;
	public static final int NASIPv6Address = 95;
	public static final int ErrorCause = 101;
}
