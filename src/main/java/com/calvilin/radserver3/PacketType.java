package com.calvilin.radserver3;

/**
 * A RADIUS packet type (code) as the server handles it: whether it is a request or a response,
 * and the port it arrives on.
 */
public class PacketType
{
	public static final int ACCESS_ACCEPT = 2;
	public static final int ACCESS_REJECT = 3;
	public static final int ACCESS_CHALLENGE = 11;
	public static final int DISCONNECT_REQUEST = 40;
	public static final int DISCONNECT_NAK = 42;
	public static final int COA_REQUEST = 43;
	public static final int COA_NAK = 45;

	int packetType;
	int direction;			// 1 request (needs a reply), 0 response
	int port;				// 0 authentication, 1 accounting, 2 DM/CoA
	int proxyAttribute;
	private boolean diverted;

	public PacketType()
	{
	}

	/**
	 * @param type the packet code
	 * @param direction 1 for a request, 0 for a response
	 * @param port 0 authentication, 1 accounting, 2 DM/CoA
	 * @param paMode proxy attribute mode
	 */
	public PacketType(int type, int direction, int port, int paMode)
	{
		this.packetType = type;
		this.direction = direction;
		this.port = port;
		this.proxyAttribute = paMode;
	}

	/**
	 * @return the name of a packet code (RFC 2865, RFC 2866, RFC 5176, RFC 5997)
	 */
	public String getName(int code)
	{
		switch (code)
		{
			case 1: return "Access-Request";
			case 2: return "Access-Accept";
			case 3: return "Access-Reject";
			case 4: return "Accounting-Request";
			case 5: return "Accounting-Response";
			case 11: return "Access-Challenge";
			case 12: return "Status-Server";
			case 13: return "Status-Client";
			case 40: return "Disconnect-Request";
			case 41: return "Disconnect-ACK";
			case 42: return "Disconnect-NAK";
			case 43: return "CoA-Request";
			case 44: return "CoA-ACK";
			case 45: return "CoA-NAK";
			default: return "Unknown(" + code + ")";
		}
	}

	public String getName()
	{
		return getName(packetType);
	}

	public int getPacketType()
	{
		return packetType;
	}

	public boolean isRequest()
	{
		return direction == 1;
	}

	public boolean isResponse()
	{
		return direction == 0;
	}

	public boolean isAuthentication()
	{
		return port == 0;
	}

	public boolean isAccounting()
	{
		return port == 1;
	}

	public boolean isDMCOA()
	{
		return port == 2;
	}

	/**
	 * @return true if packets of this type go to the extended packet handler: diverted ones,
	 *         and codes other than those of authentication, accounting and DM/CoA
	 */
	public boolean isExtended()
	{
		// Codes 1 to 5, 11 and 40 to 45 go to the built-in handlers; any other code is extended.
		// So Status-Server (12) is extended and CoA-ACK (44) is not. A diverted type is always
		// extended.
		return diverted || !((packetType >= 1 && packetType <= 5) || packetType == 11 || (packetType >= 40 && packetType <= 45));
	}

	/**
	 * Send packets of this type to the extended packet handler.
	 */
	public void divertExtendedPacket()
	{
		diverted = true;
	}

	/**
	 * Overload keyed on code and port, not Object.equals; direction is ignored.
	 */
	public boolean equals(int type, int port)
	{
		return packetType == type && this.port == port;
	}

	/**
	 * @return the realm: the text after the proxy character in the User-Name, or "" if there is none
	 */
	public String getRealm(AttributeList al, char proxyChar)
	{
		String name = al.getStringAttribute(AttributeType.UserName);
		int i;
		// A missing User-Name and a name without the proxy character both give "".
		if (name == null || (i = name.indexOf(proxyChar)) < 0)
			return "";
		// Splits at the first proxy character, so with '@', "a@b@c" gives "b@c" and "user@" gives
		// "".
		return name.substring(i + 1);
	}

	public String toString()
	{
		return getName() + " (" + packetType + ") " + (isRequest() ? "request" : "response") + " port " + port + (isExtended() ? " extended" : "");
	}
}
