package com.calvilin.radserver3;

import com.calvilin.radserver3.radutil.RadRand;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * MS-CHAP version 1 (RFC 2433): password hashes and challenge responses.
 */
public class MSChap
{
	/**
	 * Fixed plaintext that each 7-byte half of the upper-cased password encrypts.
	 */
	private static final byte[] LM_MAGIC = "KGS!@#$%".getBytes(StandardCharsets.US_ASCII);

	/**
	 * One Cipher is re-initialised for every block. A Cipher is not safe for concurrent use, so an
	 * MSChap instance must not be shared between threads.
	 */
	private Cipher des;
	private RadRand rand = new RadRand();

	/**
	 * @throws RADIUSException if DES is not available
	 */
	public MSChap() throws RADIUSException
	{
		try
		{
			des = Cipher.getInstance("DES/ECB/NoPadding");
		}
		catch (GeneralSecurityException e)
		{
			throw new RADIUSException("DES is not available: " + e.getMessage());
		}
	}

	/**
	 * @return a random 8 byte challenge
	 */
	public byte[] createChallenge()
	{
		byte[] challenge = new byte[8];
		rand.nextBytes(challenge);
		return challenge;
	}

	/**
	 * @return the (UTF-8) password in Unicode, UTF-16 little-endian
	 */
	public byte[] toUnicode(byte[] password)
	{
		// Bytes that are not valid UTF-8 become U+FFFD. "ab" gives 61 00 62 00.
		return new String(password, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_16LE);
	}

	/**
	 * NtPasswordHash: MD4 of the Unicode password.
	 */
	public byte[] NtPasswordHash(byte[] unicodePassword)
	{
		return md4(unicodePassword);
	}

	/**
	 * HashNtPasswordHash: MD4 of the NT password hash.
	 */
	public byte[] HashNtPasswordHash(byte[] passwordHash)
	{
		return md4(passwordHash);
	}

	/**
	 * LmPasswordHash: the password in upper case, padded or cut to 14 bytes, each half a DES key encrypting "KGS!@#$%".
	 */
	public byte[] LmPasswordHash(byte[] password) throws RADIUSException
	{
		// ISO-8859-1 maps each byte to one char and back. Upper-case forms outside that set become
		// '?', and copyOf then cuts the result to 14 bytes or pads it with zeros.
		byte[] pw = Arrays.copyOf(new String(password, StandardCharsets.ISO_8859_1).toUpperCase(Locale.ROOT).getBytes(StandardCharsets.ISO_8859_1), 14);
		byte[] hash = new byte[16];
		System.arraycopy(desEncrypt(LM_MAGIC, pw, 0), 0, hash, 0, 8);
		System.arraycopy(desEncrypt(LM_MAGIC, pw, 7), 0, hash, 8, 8);
		return hash;
	}

	/**
	 * ChallengeResponse: the 16 byte password hash, zero padded to 21 bytes, as three DES keys each encrypting the challenge.
	 * @return the 24 byte response
	 */
	public byte[] ChallengeResponse(byte[] challenge, byte[] passwordHash) throws RADIUSException
	{
		// Zero padding to 21 bytes gives three 7-byte keys at offsets 0, 7 and 14.
		byte[] keys = Arrays.copyOf(passwordHash, 21);
		byte[] response = new byte[24];
		for (int i = 0; i < 3; i++)
			System.arraycopy(desEncrypt(challenge, keys, 7 * i), 0, response, 8 * i, 8);
		return response;
	}

	/**
	 * NtChallengeResponse.
	 * @param password the password, or its NT hash if <code>isNtHash</code>
	 */
	public byte[] NtChallengeResponse(byte[] challenge, byte[] password, boolean isNtHash) throws RADIUSException
	{
		return ChallengeResponse(challenge, isNtHash ? password : NtPasswordHash(toUnicode(password)));
	}

	/**
	 * LmChallengeResponse (LAN Manager compatible).
	 */
	public byte[] LmChallengeResponse(byte[] challenge, byte[] password) throws RADIUSException
	{
		return ChallengeResponse(challenge, LmPasswordHash(password));
	}

	private static byte[] md4(byte[] data)
	{
		MD4Digest md4 = new MD4Digest();
		md4.update(data, 0, data.length);
		byte[] hash = new byte[16];
		md4.doFinal(hash, 0);
		return hash;
	}

	/**
	 * DES-encrypt 8 bytes with the 7 byte key at <code>key[off]</code>, spread over 8 bytes of 7 bits each.
	 */
	private byte[] desEncrypt(byte[] clear, byte[] key, int off) throws RADIUSException
	{
		// The 56 key bits are spread 7 per byte, each shifted left once, so the low bit of every
		// key byte is 0; DES ignores that parity bit.
		long bits = 0;
		for (int i = 0; i < 7; i++)
			bits = bits << 8 | (key[off + i] & 0xff);
		byte[] k = new byte[8];
		for (int i = 0; i < 8; i++)
			k[i] = (byte) ((bits >>> (49 - 7 * i)) << 1);
		try
		{
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
			// A clear block whose length is not a multiple of 8 bytes makes doFinal fail, which
			// surfaces as RADIUSException.
			return des.doFinal(clear);
		}
		catch (GeneralSecurityException e)
		{
			throw new RADIUSException("DES encryption failed: " + e.getMessage());
		}
	}
}
