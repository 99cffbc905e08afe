package com.calvilin.radserver3;

/**
 * An encryption of whole packets, written by the server's user: each packet received
 * is decrypted before it is read, and each packet sent is encrypted.
 */
public abstract class EncryptImpl
{
	/**
	 * @param pkt the packet as received
	 * @return the RADIUS packet
	 */
	public abstract byte[] decrypt(byte[] pkt);

	/**
	 * @param pkt the RADIUS packet to send
	 * @param inProxyNetwork true if it carries a Proxy-State attribute
	 * @return the packet to send
	 */
	public abstract byte[] encrypt(byte[] pkt, boolean inProxyNetwork);
}
