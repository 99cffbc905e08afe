package com.calvilin.radserver3.bouncycastle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 message digest (RFC 1321), handing the work to the JDK's MD5.
 */
public class MD5Digest implements Digest
{
  private static final int DIGEST_LENGTH = 16;

  private MessageDigest md;

  public MD5Digest()
  {
    // Every Java platform is required to provide MD5, so failure here is turned into an unchecked
    // exception.
    try
    {
      md = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException("MD5 is not available");
    }
  }

  public String getAlgorithmName()
  {
    return "MD5";
  }

  public int getDigestSize()
  {
    return DIGEST_LENGTH;
  }

  public void update(byte in)
  {
    md.update(in);
  }

  public void update(byte[] in, int inOff, int len)
  {
    md.update(in, inOff, len);
  }

  /**
   * update the message digest with a whole byte array.
   */
  public void update(byte[] in)
  {
    md.update(in);
  }

  public int doFinal(byte[] out, int outOff)
  {
    // MessageDigest.digest() resets the digest, so the object is ready for a new message. out
    // needs 16 bytes from outOff.
    System.arraycopy(md.digest(), 0, out, outOff, DIGEST_LENGTH);
    return DIGEST_LENGTH;
  }

  /**
   * close the digest and return its value; the digest is left reset.
   */
  public byte[] digest()
  {
    return md.digest();
  }

  public void reset()
  {
    md.reset();
  }
}
