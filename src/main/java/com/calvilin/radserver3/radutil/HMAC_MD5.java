package com.calvilin.radserver3.radutil;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 (RFC 2104), as used by the Message-Authenticator attribute (RFC 3579).
 */
public class HMAC_MD5
{
	private Mac mac;

	/**
	 * Create a signer with the given key (the RADIUS shared secret).
	 */
	public HMAC_MD5(byte[] key)
	{
		try
		{
			// HmacMD5 is a standard JCA name; if it is unavailable the checked error becomes an
			// unchecked IllegalStateException. SecretKeySpec rejects an empty array, hence the
			// padded key below.
			mac = Mac.getInstance("HmacMD5");
			// An empty key is padded with zeros to the block size (RFC 2104 section 2).
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[64] : key, "HmacMD5"));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("HmacMD5 is not available: " + e.getMessage());
		}
	}

	/**
	 * Add data to be signed.
	 */
	public void addData(byte[] data)
	{
		mac.update(data);
	}

	/**
	 * Return the 16 byte signature of the data added, and start again.
	 */
	public byte[] sign()
	{
		// doFinal returns 16 bytes and resets the Mac, so the next addData starts a new signature.
		return mac.doFinal();
	}
}
