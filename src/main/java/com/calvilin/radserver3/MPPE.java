package com.calvilin.radserver3;

import com.calvilin.misc.ByteIterator;

/**
 * MPPE keys for the Access-Accept of an MS-CHAP (version 1) request: MS-CHAP-MPPE-Keys (RFC 2548
 * section 2.4.1; the keys RFC 3079 section 2 derives the session keys from), MS-MPPE-Encryption-Policy
 * and MS-MPPE-Encryption-Types.
 */
public class MPPE
{
	/** MS-MPPE-Encryption-Policy: encryption allowed */
	private static final int ENCRYPTION_ALLOWED = 1;
	/** MS-MPPE-Encryption-Types: RC4 with 40 or 128 bit keys */
	private static final int RC4_40_OR_128 = 6;

	/**
	 * @param password the user's password: plain text, or its NT hash if <code>isNtHash</code>
	 *        (AuthInfo.PLAINTEXT_PASSWORD or NTHASH_PASSWORD); an NT hash gives no LAN Manager key
	 * @param secret the shared secret
	 * @param requestAuth the Request Authenticator
	 * @return the Microsoft Vendor-Specific attributes
	 */
	public AttributeList createMPPEKeys(byte[] password, byte[] secret, byte[] requestAuth, boolean isNtHash)
	{
		// LM-Key (8 bytes) and NT-Key (16 bytes); encrypt() adds the 8 bytes of padding.
		byte[] keys = new byte[24];
		// Bytes 0-7 hold the first half of the LM hash and bytes 8-23 the MD4 of the NT hash. When
		// an NT hash is given, the LM part stays zero.
		try
		{
			MSChap mschap = new MSChap();
			if (!isNtHash)
				System.arraycopy(mschap.LmPasswordHash(password), 0, keys, 0, 8);
			byte[] ntHash = isNtHash ? password : mschap.NtPasswordHash(mschap.toUnicode(password));
			System.arraycopy(mschap.HashNtPasswordHash(ntHash), 0, keys, 8, 16);
		}
		catch (RADIUSException e)
		{
			// MSChap fails here only when DES is unavailable; that failure is rethrown unchecked
			// with its message.
			throw new IllegalStateException(e.getMessage());
		}

		AttributeList al = new AttributeList();
		al.addAttribute(vsa(Microsoft.MS_MPPE_ENCRYPTION_POLICY, ByteIterator.decoct(ENCRYPTION_ALLOWED)));
		al.addAttribute(vsa(Microsoft.MS_MPPE_ENCRYPTION_TYPES, ByteIterator.decoct(RC4_40_OR_128)));
		al.addAttribute(vsa(Microsoft.MS_CHAP_MPPE_KEYS, RADIUSEncrypt.encrypt(keys, secret, requestAuth)));
		return al;
	}

	/**
	 * Each attribute gets its own Vendor-Specific wrapper for vendor 311.
	 */
	private static VendorSpecific vsa(int tag, byte[] value)
	{
		VendorSpecific vs = new VendorSpecific(Microsoft.VENDORID);
		vs.addAttribute(tag, value);
		return vs;
	}
}
