package com.calvilin.radserver3;

/**
 * A packet from an address with no NAS entry, handed to the {@link NASCallBack}.
 * It has no NAS yet, so nothing that needs the secret can be asked of it.
 */
public class NASInfo extends PacketInfo
{
	/**
	 * Package-private, so only classes in this package create it.
	 */
	NASInfo(RADIUSSession rs, G g)
	{
		super(rs, g);
	}
}
