/*
 * Checks MSChap, MSChapV2 and MPPE against fixed expected values. Most values are computed both
 * from the plain password and from its NT hash, so the two input forms must agree. The MPPE test
 * decrypts the hidden key attribute with RADIUSEncrypt and rebuilds the 32 bytes it must hold.
 */
package com.calvilin.radserver3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calvilin.misc.ByteIterator;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Published vectors: RFC 2433 appendix B (password "MyPw") and RFC 2759 section 9.2 ("User", "clientPass").
 */
public class MSChapTest
{
	/**
	 * The 8-byte challenge for the version 1 responses.
	 */
	private static final byte[] CHALLENGE = Hex.bytes("102DB5DF085D3041");
	/**
	 * Authenticator and peer challenges, 16 bytes each, for version 2; NT_RESPONSE is the 24-byte
	 * answer they give with "User" and "clientPass".
	 */
	private static final byte[] AUTH_CHALLENGE = Hex.bytes("5B5D7C7D7B3F2F3E3C2C602132262628");
	private static final byte[] PEER_CHALLENGE = Hex.bytes("21402324255E262A28295F2B3A337C7E");
	private static final byte[] NT_RESPONSE = Hex.bytes("82309ECD8D708B5EA08FAA3981CD83544233114A3D85D6DF");
	/**
	 * The 16-byte hash that stands in for "clientPass" wherever a method is told its password
	 * argument is already hashed.
	 */
	private static final byte[] CLIENT_PASS_HASH = Hex.bytes("44EBBA8D5312B8D611474411F56989AE");

	@Test
	public void msChapV1OfRfc2433() throws Exception
	{
		MSChap m = new MSChap();
		// The NT hash is taken over the toUnicode form of the password, not over its raw bytes.
		byte[] hash = m.NtPasswordHash(m.toUnicode("MyPw".getBytes()));
		assertArrayEquals(Hex.bytes("FC156AF7EDCD6C0EDDE3337D427F4EAC"), hash);
		byte[] nt = Hex.bytes("4E9D3C8F9CFD385D5BF4D3246791956CA4C351AB409A3D61");
		assertArrayEquals(nt, m.NtChallengeResponse(CHALLENGE, "MyPw".getBytes(), false));
		// With true, the second argument is taken as the NT hash, so both calls must give the same
		// 24-byte response.
		assertArrayEquals(nt, m.NtChallengeResponse(CHALLENGE, hash, true));
		// The LM hash and the LM response take the raw password bytes, with no Unicode step.
		assertArrayEquals(Hex.bytes("7503016D2BD92B3ACAD8FA35CA45E15B"), m.LmPasswordHash("MyPw".getBytes()));
		assertArrayEquals(Hex.bytes("91881D0152AB0C33C524135EC24A95EE64E23CDC2D33347D"), m.LmChallengeResponse(CHALLENGE, "MyPw".getBytes()));
	}

	@Test
	public void msChapV2OfRfc2759() throws Exception
	{
		MSChapV2 m = new MSChapV2();
		byte[] user = "User".getBytes();
		assertArrayEquals(NT_RESPONSE, m.GenerateNTResponse(AUTH_CHALLENGE, PEER_CHALLENGE, user, "clientPass".getBytes(), false));
		// A DOMAIN\ prefix on the user name leaves the response unchanged.
		assertArrayEquals(NT_RESPONSE, m.GenerateNTResponse(AUTH_CHALLENGE, PEER_CHALLENGE, "DOMAIN\\User".getBytes(), CLIENT_PASS_HASH, true));
		// "S=" followed by 40 hex digits, which is 20 bytes.
		String success = "S=407A5589115FD0D6209F510FE9C04566932CDA56";
		assertEquals(success, m.GenerateAuthenticatorResponse("clientPass".getBytes(), false, NT_RESPONSE, PEER_CHALLENGE, AUTH_CHALLENGE, user));
		assertEquals(success, m.GenerateAuthenticatorResponse(CLIENT_PASS_HASH, true, NT_RESPONSE, PEER_CHALLENGE, AUTH_CHALLENGE, user));
	}

	@Test
	public void mppeKeysHoldLmKeyAndPasswordHashHash() throws Exception
	{
		byte[] secret = "xyzzy5461".getBytes(StandardCharsets.US_ASCII);
		AttributeList al = new MPPE().createMPPEKeys("clientPass".getBytes(), secret, RADIUSEncryptTest.REQUEST_AUTH, false);
		assertArrayEquals(ByteIterator.decoct(1), al.getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_MPPE_ENCRYPTION_POLICY)[0].getAttributeData());
		assertArrayEquals(ByteIterator.decoct(6), al.getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_MPPE_ENCRYPTION_TYPES)[0].getAttributeData());

		byte[] hidden = al.getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_CHAP_MPPE_KEYS)[0].getAttributeData();
		// The hidden value keeps the 32-byte length of the plain keys.
		assertEquals(32, hidden.length);
		byte[] keys = RADIUSEncrypt.decrypt(hidden, secret, RADIUSEncryptTest.REQUEST_AUTH);
		// The expected plain keys are 8 bytes of the LM hash, then the 16 given bytes, then 8 zero
		// bytes left at the end.
		byte[] expected = new byte[32];
		System.arraycopy(new MSChap().LmPasswordHash("clientPass".getBytes()), 0, expected, 0, 8);
		System.arraycopy(Hex.bytes("41C00C584BD2D91C4017A2A12FA59F3F"), 0, expected, 8, 16);
		assertArrayEquals(expected, keys);

		AttributeList fromHash = new MPPE().createMPPEKeys(CLIENT_PASS_HASH, secret, RADIUSEncryptTest.REQUEST_AUTH, true);
		keys = RADIUSEncrypt.decrypt(fromHash.getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_CHAP_MPPE_KEYS)[0].getAttributeData(), secret, RADIUSEncryptTest.REQUEST_AUTH);
		// Given only the NT hash, the first 8 bytes are expected to be zero while the rest stays
		// the same.
		System.arraycopy(new byte[8], 0, expected, 0, 8);
		assertArrayEquals(expected, keys);
	}
}
