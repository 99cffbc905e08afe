package com.calvilin.radserver3;

import com.calvilin.radserver3.radutil.Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * MS-CHAP version 2 (RFC 2759): the NT-Response and the Authenticator Response.
 */
public class MSChapV2
{
	private static final byte[] MAGIC1 = "Magic server to client signing constant".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] MAGIC2 = "Pad to make it do more than one iteration".getBytes(StandardCharsets.US_ASCII);

	private MSChap mschap;
	/**
	 * Shared between calls. Each use ends with digest(), which resets it, but an instance must not
	 * be used by two threads at once.
	 */
	private MessageDigest sha;

	/**
	 * @throws RADIUSException if DES or SHA-1 is not available
	 */
	public MSChapV2() throws RADIUSException
	{
		mschap = new MSChap();
		try
		{
			sha = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RADIUSException("SHA-1 is not available");
		}
	}

	/**
	 * GenerateNTResponse (RFC 2759 section 8.1).
	 * @param password the password, or its NT hash if <code>isNtHash</code>
	 * @return the 24 byte NT-Response
	 */
	public byte[] GenerateNTResponse(byte[] authChallenge, byte[] peerChallenge, byte[] userName, byte[] password, boolean isNtHash) throws RADIUSException
	{
		return mschap.ChallengeResponse(ChallengeHash(peerChallenge, authChallenge, userName), passwordHash(password, isNtHash));
	}

	/**
	 * GenerateAuthenticatorResponse (RFC 2759 section 8.7).
	 * @return "S=" and 40 upper case hex digits
	 */
	public String GenerateAuthenticatorResponse(byte[] password, boolean isNtHash, byte[] ntResponse, byte[] peerChallenge, byte[] authChallenge, byte[] userName)
	{
		// ChallengeHash uses the same digest, so it must finish before the password hash is fed in
		// below.
		byte[] challenge = ChallengeHash(peerChallenge, authChallenge, userName);
		sha.update(mschap.HashNtPasswordHash(passwordHash(password, isNtHash)));
		sha.update(ntResponse);
		sha.update(MAGIC1);
		byte[] digest = sha.digest();
		// The second SHA-1 covers the first digest, the 8-byte challenge hash and MAGIC2.
		sha.update(digest);
		sha.update(challenge);
		sha.update(MAGIC2);
		return "S=" + Util.toHexString(sha.digest());
	}

	private byte[] passwordHash(byte[] password, boolean isNtHash)
	{
		return isNtHash ? password : mschap.NtPasswordHash(mschap.toUnicode(password));
	}

	/**
	 * ChallengeHash: the first 8 bytes of SHA1(PeerChallenge + AuthenticatorChallenge + UserName),
	 * the user name without any domain in front of it.
	 */
	private byte[] ChallengeHash(byte[] peerChallenge, byte[] authChallenge, byte[] userName)
	{
		int start = 0;
		for (int i = 0; i < userName.length; i++)
			if (userName[i] == '\\')
				start = i + 1;
		sha.update(peerChallenge);
		sha.update(authChallenge);
		sha.update(userName, start, userName.length - start);
		// The 20-byte SHA-1 digest is cut to its first 8 bytes.
		return Arrays.copyOf(sha.digest(), 8);
	}
}
