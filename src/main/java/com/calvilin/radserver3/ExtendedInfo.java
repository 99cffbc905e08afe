package com.calvilin.radserver3;

/**
 * An extended packet handed to the {@link ExtendedPacketImpl}, and its reply's type and attributes.
 */
public class ExtendedInfo extends PacketInfo
{
	/**
	 * Package-private, so only code in this package creates one.
	 */
	ExtendedInfo(RADIUSSession rs, G g)
	{
		super(rs, g);
	}
}
