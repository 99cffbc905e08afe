package com.calvilin.radserver3;

/**
 * Test helper: bytes written as hex digits, spaces allowed.
 */
public class Hex
{
	/**
	 * Spaces are removed first. An odd final digit is ignored.
	 */
	public static byte[] bytes(String s)
	{
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
