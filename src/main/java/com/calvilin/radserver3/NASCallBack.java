package com.calvilin.radserver3;

/**
 * Asked, written by the server's user, when a packet comes from an address with no NAS entry.
 */
public abstract class NASCallBack
{
	/**
	 * Receives the server and debug logs before the server starts.
	 */
	public abstract void logs(LogImpl svrLog, LogImpl dbgLog);

	/**
	 * @param ni the packet from the unknown address
	 * @return the NAS to handle this packet as coming from, or null to drop it
	 */
	public abstract NAS unknownNAS(NASInfo ni);
}
