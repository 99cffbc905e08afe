/*
 * Checks the password hiding in RADIUSEncrypt, the response-authenticator check in RADIUSClient,
 * and HMAC_MD5 against fixed packets and expected values. REQUEST and ACCEPT are a request and its
 * reply under SECRET. The constants cut from REQUEST are shared with other tests in this package.
 */
package com.calvilin.radserver3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvilin.radserver3.radutil.HMAC_MD5;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * Published vectors: RFC 2865 section 7.1 (secret "xyzzy5461", password "arctangent") and RFC 2104.
 */
public class RADIUSEncryptTest
{
	static final byte[] SECRET = "xyzzy5461".getBytes(StandardCharsets.US_ASCII);
	static final byte[] REQUEST = Hex.bytes("01000038 0f403f94739780 57bd83d5cb98f4227a 01066e656d6f"
		+ "02120dbe708d93d413ce3196e43f782a0aee 0406c0a80110 050600000003");
	static final byte[] ACCEPT = Hex.bytes("02000026 86fe220e7624ba2a1005f6bf9b55e0b2 0606000000010f0600000000 0e06c0a80103");
	/**
	 * Bytes 4 to 19 of the request are its authenticator.
	 */
	static final byte[] REQUEST_AUTH = Arrays.copyOfRange(REQUEST, 4, 20);
	/**
	 * User-Name fills bytes 20 to 25 and the User-Password header fills 26 and 27, so its 16
	 * hidden bytes are 28 to 43.
	 */
	static final byte[] HIDDEN = Arrays.copyOfRange(REQUEST, 28, 44);

	@Test
	public void userPasswordOfRfc2865Example()
	{
		byte[] plain = RADIUSEncrypt.decrypt(HIDDEN, SECRET, REQUEST_AUTH);
		// trim drops the zero padding that fills the password out to 16 bytes.
		assertEquals("arctangent", new String(RADIUSEncrypt.trim(plain), StandardCharsets.US_ASCII));
		assertArrayEquals(HIDDEN, RADIUSEncrypt.encrypt("arctangent".getBytes(), SECRET, REQUEST_AUTH));
	}

	@Test
	public void longPasswordChainsBlocks()
	{
		byte[] pw = "a password longer than sixteen bytes".getBytes();
		byte[] hidden = RADIUSEncrypt.encrypt(pw, SECRET, REQUEST_AUTH);
		// 36 bytes are padded to the next multiple of 16, which is 48.
		assertEquals(48, hidden.length);
		assertArrayEquals(pw, RADIUSEncrypt.trim(RADIUSEncrypt.decrypt(hidden, SECRET, REQUEST_AUTH)));
	}

	@Test
	public void responseAuthenticatorOfRfc2865Example()
	{
		// The reply is checked using the request authenticator, because the response authenticator
		// is computed over it.
		assertTrue(RADIUSClient.checkAuthenticator(ACCEPT, ACCEPT.length, REQUEST_AUTH, SECRET));
		assertFalse(RADIUSClient.checkAuthenticator(ACCEPT, ACCEPT.length, REQUEST_AUTH, "wrong".getBytes()));
	}

	@Test
	public void tunnelPasswordIsSaltedWithLength()
	{
		byte[] hidden = RADIUSEncrypt.encipherTunnelPassword("tunnelpw".getBytes(), SECRET, REQUEST_AUTH);
		// The 8-byte password plus its length byte make 9, padded to 16, plus a 2-byte salt: 18.
		assertEquals(18, hidden.length);
		// The first salt byte must have its top bit set.
		assertTrue((hidden[0] & 0x80) != 0);
		byte[] string = RADIUSEncrypt.saltDecode(hidden, SECRET, REQUEST_AUTH);
		// The decoded string starts with the password length.
		assertEquals(8, string[0]);
		assertEquals("tunnelpw", new String(string, 1, 8));
		assertArrayEquals(string, RADIUSEncrypt.saltDecode(RADIUSEncrypt.saltEncode(string, SECRET, REQUEST_AUTH, false), SECRET, REQUEST_AUTH));
	}

	@Test
	public void hmacMd5OfRfc2104()
	{
		HMAC_MD5 h = new HMAC_MD5(Hex.bytes("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b"));
		h.addData("Hi There".getBytes());
		assertArrayEquals(Hex.bytes("9294727a3638bb1c13f48ef8158bfc9d"), h.sign());
		h = new HMAC_MD5("Jefe".getBytes());
		h.addData("what do ya want for nothing?".getBytes());
		assertArrayEquals(Hex.bytes("750c783e6ab0b503eaa86e310a5db738"), h.sign());
	}
}
