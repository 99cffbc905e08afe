package com.calvilin.radserver3;

import com.calvilin.misc.ByteIterator;
import com.calvilin.radserver3.radutil.Util;

import java.util.Date;

/**
 * A RADIUS attribute (RFC 2865 section 5): its type and its value, kept as the bytes it is sent as.
 * A tunnel attribute (RFC 2868) may carry a tag byte in front of its value.
 */
public class Attribute
{
	public static final int USER_PASSWORD = 2;
	public static final int STATE = 24;
	public static final int PROXY_STATE = 33;

	private int tag;
	private int tunnelTag = -1;		// -1: no tag byte split off
	private byte[] data;

	/**
	 * @param tag attribute type
	 * @param data attribute value
	 */
	public Attribute(int tag, byte[] data)
	{
		this.tag = tag;
		// A null value is stored as an empty array, so getLength and encode never meet null.
		this.data = data == null ? new byte[0] : data;
	}

	/**
	 * Create a tunnel attribute (RFC 2868) whose value is preceded by a tag byte.
	 * @param tag attribute type
	 * @param tunnelTag the tag, grouping attributes of one tunnel (0x00 - 0x1F)
	 * @param data attribute value, without the tag
	 */
	public Attribute(int tag, int tunnelTag, byte[] data)
	{
		this(tag, data);
		this.tunnelTag = tunnelTag;
	}

	/**
	 * Create a time attribute: seconds since 1 January 1970 UTC, in 4 bytes.
	 */
	public Attribute(int tag, Date date)
	{
		// Milliseconds are truncated to whole seconds. Example: 1,700,000,000,000 ms gives
		// 1,700,000,000 s, sent as 65 53 F1 00. The int cast makes times after 2^31 - 1 seconds
		// negative.
		this(tag, ByteIterator.decoct((int) (date.getTime() / 1000)));
	}

	public byte[] getAttributeData()
	{
		return data;
	}

	public int getTag()
	{
		return tag;
	}

	/**
	 * @return the tunnel tag, or -1 if none has been split off the value
	 */
	public int getTunnelTag()
	{
		return tunnelTag;
	}

	/**
	 * @return the Vendor-Id of a Vendor-Specific attribute (26), -1 for any other
	 */
	public int getVendorID()
	{
		// Fewer than 4 bytes cannot hold a Vendor-Id, so those values also give -1.
		if (tag != 26 || data.length < 4)
			return -1;
		return ByteIterator.concoctInt(data, 0);
	}

	/**
	 * Split the tag byte (RFC 2868 section 3) off the front of the value, if the value starts with one.
	 */
	public void convertToTunnel()
	{
		// This splits only once, and only when the first byte is 0x00 to 0x1F. Other values are
		// left whole.
		if (tunnelTag >= 0 || data.length == 0 || (data[0] & 0xff) > 0x1f)
			return;
		tunnelTag = data[0];
		byte[] d = new byte[data.length - 1];
		System.arraycopy(data, 1, d, 0, d.length);
		data = d;
	}

	/**
	 * @return the encoded length, including the type and length bytes
	 */
	public int getLength()
	{
		// Example: a 4-byte value with a tunnel tag gives 2 + 1 + 4 = 7.
		return 2 + (tunnelTag < 0 ? 0 : 1) + data.length;
	}

	/**
	 * Write the encoded attribute into <code>out</code> at <code>off</code>.
	 * @return the offset after it
	 */
	int encode(byte[] out, int off)
	{
		out[off++] = (byte) tag;
		// Only the low 8 bits are written, so the whole attribute must fit in 255 bytes.
		out[off++] = (byte) getLength();
		if (tunnelTag >= 0)
			out[off++] = (byte) tunnelTag;
		System.arraycopy(data, 0, out, off, data.length);
		return off + data.length;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder().append(tag);
		if (tunnelTag >= 0)
			sb.append(':').append(tunnelTag);
		sb.append(" = ");
		// An empty value counts as non-text and prints as "0x". Bytes of 0x80 and above are
		// negative, so they force hex.
		boolean text = data.length > 0;
		for (int i = 0; i < data.length; i++)
			text &= data[i] >= 0x20 && data[i] < 0x7f;
		if (text)
			sb.append('"').append(Util.toUTF8(data)).append('"');
		else
			sb.append("0x").append(Util.toHexString(data));
		return sb.toString();
	}
}
