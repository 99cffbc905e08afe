package com.calvilin.radserver3;

import com.calvilin.radserver3.radutil.Util;

import java.net.InetAddress;

/**
 * A NAS known to the server: a RADIUS client, or the NAS entry of a proxy target.
 * It holds the address, a name and the shared secret, whether Disconnect and CoA
 * requests (RFC 5176) may be sent to it, and the vendors whose Vendor-Specific
 * attributes it sends with long tags. Two NAS entries are equal when their addresses are.
 */
public class NAS
{
	/**
	 * Public fields set once by the constructor; assigning secret later leaves secretBytes
	 * unchanged.
	 */
	public InetAddress NASAddress;
	public String NAS_Address;
	public String NASIdentifier;
	public String secret;
	public byte[] secretBytes;

	private boolean coaRequests = true;
	private boolean dmRequests = true;
	/**
	 * Vendor IDs added by addLongVendorSpecificTags. The array is replaced, never changed in
	 * place, and duplicates are kept.
	 */
	private int[] longVSATags = new int[0];

	/**
	 * @param address the NAS's IP address
	 * @param secret the shared secret
	 */
	public NAS(InetAddress address, String secret)
	{
		this(address, "", secret);
	}

	/**
	 * @param address the NAS's IP address
	 * @param name the NAS's name (NAS-Identifier)
	 * @param secret the shared secret
	 */
	public NAS(InetAddress address, String name, String secret)
	{
		NASAddress = address;
		// getHostAddress gives the address as text, without a name lookup.
		NAS_Address = address == null ? null : address.getHostAddress();
		NASIdentifier = name == null ? "" : name;
		this.secret = secret;
		// The secret is kept as UTF-8 bytes for encryption. A null secret stays null and is
		// rejected by verify().
		secretBytes = secret == null ? null : Util.toUTF8(secret);
	}

	/**
	 * Check the entry is complete: an address and a secret (which may be empty).
	 */
	public void verify() throws RADIUSServerException
	{
		if (NASAddress == null)
			throw new RADIUSServerException("NAS has no IP address.");
		// An empty secret passes; only null is rejected.
		if (secret == null)
			throw new RADIUSServerException("NAS " + NAS_Address + " has no secret.");
	}

	public void enableCoARequests(boolean b)
	{
		coaRequests = b;
	}

	public void enableDMRequests(boolean b)
	{
		dmRequests = b;
	}

	public boolean allowCoARequests()
	{
		return coaRequests;
	}

	public boolean allowDisconnectRequests()
	{
		return dmRequests;
	}

	/**
	 * Record that this NAS sends the Vendor-Specific attributes of a vendor with long tags.
	 * @param vendorId the vendor
	 */
	public synchronized void addLongVendorSpecificTags(int vendorId)
	{
		int[] old = longVSATags;
		longVSATags = new int[old.length + 1];
		System.arraycopy(old, 0, longVSATags, 0, old.length);
		longVSATags[old.length] = vendorId;
	}

	public synchronized boolean hasLongVendorSpecificTags(int vendorId)
	{
		for (int i = 0; i < longVSATags.length; i++)
			if (longVSATags[i] == vendorId)
				return true;
		return false;
	}

	/**
	 * Equality and hash depend only on the address, so entries with the same address but different
	 * secrets are equal. A null address hashes to 0.
	 */
	public int hashCode()
	{
		return NASAddress == null ? 0 : NASAddress.hashCode();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof NAS))
			return false;
		InetAddress a = ((NAS) o).NASAddress;
		return NASAddress == null ? a == null : NASAddress.equals(a);
	}

	public String toString()
	{
		return "NAS " + NAS_Address + " (" + NASIdentifier + "), DisconnectReq " + dmRequests + ", CoAReq " + coaRequests;
	}
}
