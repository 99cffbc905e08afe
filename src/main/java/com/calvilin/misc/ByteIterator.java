package com.calvilin.misc;

/**
 * Sequential writer over a byte array, with big-endian integer helpers and a hex dump.
 */
public class ByteIterator
{
	private byte[] data;
	private int position;

	/**
	 * @param data the array to work on
	 * @param copy true to work on a copy of <code>data</code>, false to write into it directly
	 */
	public ByteIterator(byte[] data, boolean copy)
	{
		// With copy false, every write goes straight into the caller's array, and the caller sees
		// it at once.
		this.data = copy ? data.clone() : data;
	}

	/**
	 * Return an int as 4 bytes, most significant first.
	 */
	public static byte[] decoct(int value)
	{
		// Example: 0x01020304 gives {1, 2, 3, 4}, and -1 gives four 0xFF bytes.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/**
	 * Read 4 bytes, most significant first, as an int.
	 */
	public static int concoctInt(byte[] b, int off)
	{
		// The & 0xff masks stop negative bytes from sign-extending over the higher bytes. Bytes
		// off to off + 3 must exist.
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
	}

	/**
	 * Move the write position.
	 */
	public void seek(int position)
	{
		this.position = position;
	}

	public void write(byte[] b)
	{
		// If b does not fit, arraycopy throws before position moves.
		System.arraycopy(b, 0, data, position, b.length);
		position += b.length;
	}

	public void writeByte(byte b)
	{
		data[position++] = b;
	}

	/**
	 * Write 2 bytes, most significant first.
	 */
	public void writeShort(short s)
	{
		data[position++] = (byte) (s >>> 8);
		data[position++] = (byte) s;
	}

	/**
	 * Return a hex dump of <code>len</code> bytes from <code>off</code>: 16 bytes a line, with offset and printable characters.
	 */
	public String dump(int off, int len)
	{
		StringBuilder sb = new StringBuilder();
		// The dump is cut short at the end of the array. Printed offsets count from off, not from
		// 0.
		int end = Math.min(off + len, data.length);
		for (int line = off; line < end; line += 16)
		{
			StringBuilder text = new StringBuilder();
			sb.append(String.format("%04X ", line - off));
			for (int i = line; i < line + 16; i++)
			{
				if (i < end)
				{
					sb.append(String.format(" %02X", data[i] & 0xff));
					// Bytes of 0x80 and above are negative as Java bytes, so they fail this test
					// and show as '.'.
					text.append(data[i] >= 0x20 && data[i] < 0x7f ? (char) data[i] : '.');
				}
				else
					sb.append("   ");
			}
			sb.append("  ").append(text).append('\n');
		}
		return sb.toString();
	}
}
