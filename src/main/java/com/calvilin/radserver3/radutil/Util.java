package com.calvilin.radserver3.radutil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte array and string helpers shared by the RADIUS server.
 */
public class Util
{
	/**
	 * Indexed by a 4-bit nibble, so 0xAB prints as "AB".
	 */
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Compare two byte arrays.
	 * @return true if both hold the same bytes (or both are null)
	 */
	public static boolean cmp(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}

	/**
	 * Compare <code>len</code> bytes of two arrays, starting at the given offsets.
	 * @return true if the ranges hold the same bytes; false if they differ or either range lies outside its array
	 */
	public static boolean cmp(byte[] a, int aOff, byte[] b, int bOff, int len)
	{
		// Bounds are checked first so a bad range returns false rather than letting Arrays.equals
		// throw.
		if (a == null || b == null || aOff < 0 || bOff < 0 || len < 0 || aOff + len > a.length || bOff + len > b.length)
			return false;
		return Arrays.equals(a, aOff, aOff + len, b, bOff, bOff + len);
	}

	/**
	 * Return the bytes as upper case hexadecimal digits, two per byte.
	 */
	public static String toHexString(byte[] b)
	{
		// A null array gives the text "null" instead of throwing.
		if (b == null)
			return "null";
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++)
			sb.append(HEX[(b[i] >> 4) & 0x0f]).append(HEX[b[i] & 0x0f]);
		return sb.toString();
	}

	/**
	 * Encode a string as UTF-8.
	 */
	public static byte[] toUTF8(String s)
	{
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Decode UTF-8 bytes into a string.
	 */
	public static String toUTF8(byte[] b)
	{
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	/**
	 * Return the stack trace of a throwable as a string.
	 */
	public static String dumpStack(Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
