/*
 * Creates an ExtendedPacketImpl, the handler for packet types added to the server.
 */
package com.calvilin.radserver3;

public interface ExtendedPacketImplFactory
{
	public ExtendedPacketImpl createExtendedPacketImpl();
}
