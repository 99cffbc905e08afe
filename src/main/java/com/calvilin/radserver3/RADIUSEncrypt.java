package com.calvilin.radserver3;

import com.calvilin.radserver3.bouncycastle.MD5Digest;
import com.calvilin.radserver3.radutil.RadRand;

/**
 * Hiding of attribute values with the shared secret: User-Password (RFC 2865 section 5.2),
 * Tunnel-Password (RFC 2868 section 3.5) and the salted Microsoft keys (RFC 2548 section 2.4.2);
 * and request authenticators.
 */
public class RADIUSEncrypt
{
	private static final RadRand rand = new RadRand();

	/**
	 * Hide a User-Password: pad it with NULs to a multiple of 16 bytes (at least 16), then
	 * c(1) = p(1) xor MD5(S + RA), c(i) = p(i) xor MD5(S + c(i-1)).
	 * @param data the password
	 * @param secret the shared secret
	 * @param auth the Request Authenticator
	 */
	public static byte[] encrypt(byte[] data, byte[] secret, byte[] auth)
	{
		// Examples: 0 or 5 bytes become 16, and 17 bytes become 32.
		byte[] out = new byte[Math.max(16, (data.length + 15) / 16 * 16)];
		System.arraycopy(data, 0, out, 0, data.length);
		chain(out, 0, secret, auth, true);
		return out;
	}

	/**
	 * Recover a User-Password hidden by {@link #encrypt}; the NUL padding is kept (see {@link #trim}).
	 */
	public static byte[] decrypt(byte[] data, byte[] secret, byte[] auth)
	{
		// Works on a copy. With a length that is not a multiple of 16, the last part is XORed with
		// only part of a hash.
		byte[] out = data.clone();
		chain(out, 0, secret, auth, false);
		return out;
	}

	/**
	 * @return the bytes without their trailing NUL padding
	 */
	public static byte[] trim(byte[] s)
	{
		if (s == null)
			return null;
		// A password that itself ends in NUL bytes loses them too.
		int n = s.length;
		while (n > 0 && s[n - 1] == 0)
			n--;
		byte[] out = new byte[n];
		System.arraycopy(s, 0, out, 0, n);
		return out;
	}

	/**
	 * Hide a Tunnel-Password (RFC 2868 section 3.5): a random Salt, then the encrypted
	 * Data-Length, password and padding. The tag byte is not included.
	 */
	public static byte[] encipherTunnelPassword(byte[] plain, byte[] secret, byte[] auth)
	{
		return saltEncode(plain, secret, auth, true);
	}

	/**
	 * Salt encryption (RFC 2548 section 2.4.2): a 2 byte Salt with its high bit set, then the
	 * String encrypted with b(1) = MD5(S + R + A), c(i) = p(i) xor b(i), b(i) = MD5(S + c(i-1)).
	 * @param data the key; or, if <code>addLength</code> is false, a String as {@link #saltDecode} returns it
	 * @param secret the shared secret
	 * @param auth the Request Authenticator
	 * @param addLength true to form the String from the key: its length byte, the key and NUL padding
	 */
	public static byte[] saltEncode(byte[] data, byte[] secret, byte[] auth, boolean addLength)
	{
		// The String starts after the 2 byte Salt, and also after the length byte when addLength
		// is true.
		int start = addLength ? 3 : 2;
		// Example: a 10 byte key with addLength gives 1 + 10 = 11, padded to 16, so out is 18
		// bytes.
		byte[] out = new byte[2 + Math.max(16, (start - 2 + data.length + 15) / 16 * 16)];
		byte[] salt = new byte[2];
		rand.nextBytes(salt);
		// RFC 2548 requires the Salt's high bit to be set.
		out[0] = (byte) (salt[0] | 0x80);
		out[1] = salt[1];
		if (addLength)
			out[2] = (byte) data.length;
		System.arraycopy(data, 0, out, start, data.length);
		// The first block's hash input is the Request Authenticator followed by the 2 Salt bytes.
		chain(out, 2, secret, saltedAuth(auth, out), true);
		return out;
	}

	/**
	 * Reverse {@link #saltEncode}.
	 * @return the decrypted String: the key's length byte, the key and its padding
	 */
	public static byte[] saltDecode(byte[] data, byte[] secret, byte[] auth)
	{
		// data must hold at least the 2 byte Salt.
		byte[] out = new byte[data.length - 2];
		System.arraycopy(data, 2, out, 0, out.length);
		chain(out, 0, secret, saltedAuth(auth, data), false);
		return out;
	}

	/**
	 * @return a random 16 byte Request Authenticator
	 */
	public static byte[] genAuthenticator()
	{
		byte[] auth = new byte[16];
		rand.nextBytes(auth);
		return auth;
	}

	private static byte[] saltedAuth(byte[] auth, byte[] salted)
	{
		byte[] ra = new byte[auth.length + 2];
		System.arraycopy(auth, 0, ra, 0, auth.length);
		ra[auth.length] = salted[0];
		ra[auth.length + 1] = salted[1];
		return ra;
	}

	/**
	 * XOR 16 byte blocks from <code>off</code> with MD5(S + first), then MD5(S + previous cipher block).
	 */
	private static void chain(byte[] b, int off, byte[] secret, byte[] first, boolean encrypt)
	{
		MD5Digest md5 = new MD5Digest();
		byte[] prev = first;
		for (int i = off; i < b.length; i += 16)
		{
			md5.update(secret);
			md5.update(prev);
			byte[] hash = md5.digest();
			byte[] cipher = new byte[16];
			// The bound only matters for a final partial block.
			for (int j = 0; j < 16 && i + j < b.length; j++)
			{
				// The chain always feeds on the ciphertext block. It is read before the XOR when
				// decrypting and after it when encrypting.
				if (!encrypt)
					cipher[j] = b[i + j];
				b[i + j] ^= hash[j];
				if (encrypt)
					cipher[j] = b[i + j];
			}
			prev = cipher;
		}
	}
}
