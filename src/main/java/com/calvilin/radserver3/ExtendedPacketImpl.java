package com.calvilin.radserver3;

/**
 * The handling of the packet types added to the server (extended packets), written by the
 * server's user. It sets the reply type with {@link PacketInfo#setResponseType(int)}.
 */
public abstract class ExtendedPacketImpl
{
	/**
	 * Handle one extended request.
	 * @throws AccessDropException no reply is sent
	 * @throws AccessRejectException an Access-Reject is sent
	 */
	public abstract void packet(ExtendedInfo ei) throws AccessDropException, AccessRejectException;
}
