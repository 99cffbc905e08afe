package com.calvilin.radserver3;

import com.calvilin.radserver3.radutil.RadRand;

import java.io.ByteArrayOutputStream;

/**
 * An EAP packet (RFC 3748 section 4): Code, Identifier, Length and, in a Request or Response, a Type
 * and its Type-Data. RADIUS carries it split over EAP-Message attributes (RFC 3579 section 3.1).
 */
public class EAPPacket
{
	public static final int REQUEST = 1;
	public static final int RESPONSE = 2;
	public static final int SUCCESS = 3;
	public static final int FAILURE = 4;

	public static final int IDENTITY = 1;
	public static final int MD5_CHALLENGE = 4;

	private static final int EAP_MESSAGE = 79;
	private static final int MAX_PART = 253;
	/**
	 * Starts at a random value from 0 to 255 and counts up from there.
	 */
	private static int nextIdentifier = new RadRand().nextInt(256);

	private int code;
	private int identifier;
	private int type;
	private byte[] data = new byte[0];
	private boolean start;

	public EAPPacket()
	{
	}

	/**
	 * Join the EAP-Message attributes of a request into the EAP packet they carry.
	 * EAP-Message attributes with no data are an EAP-Start.
	 * @throws EAPException if they do not hold a whole EAP packet
	 */
	public EAPPacket(AttributeList al) throws EAPException
	{
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		Attribute[] parts = al.getAttributeArray(EAP_MESSAGE);
		for (int i = 0; i < parts.length; i++)
			joined.write(parts[i].getAttributeData(), 0, parts[i].getAttributeData().length);
		byte[] pkt = joined.toByteArray();
		if (pkt.length == 0)
		{
			start = true;
			return;
		}
		// Length is bytes 2 and 3, big-endian: 0x00, 0x0A gives 10. Bytes past that length are
		// ignored. Fewer than 4 bytes gives 0, which throws.
		int length = pkt.length < 4 ? 0 : ((pkt[2] & 0xff) << 8) | (pkt[3] & 0xff);
		if (length < 4 || length > pkt.length)
			throw new EAPException("EAP-Message holds " + pkt.length + " bytes, not a whole EAP packet (length " + length + ")");
		code = pkt[0] & 0xff;
		identifier = pkt[1] & 0xff;
		// A Request or Response of exactly 4 bytes has no Type, so it keeps type 0 and empty data.
		if ((code == REQUEST || code == RESPONSE) && length > 4)
		{
			type = pkt[4] & 0xff;
			// Type-Data follows the 4 header bytes and the Type byte: length 10 gives 5 bytes.
			data = new byte[length - 5];
			System.arraycopy(pkt, 5, data, 0, data.length);
		}
	}

	/**
	 * @return a new EAP Identifier (0 - 255)
	 */
	public static synchronized int createPacketIdentifier()
	{
		// The mask keeps the result within 0 to 255 even after the counter passes 255 or
		// overflows: 256 gives 0.
		return nextIdentifier++ & 0xff;
	}

	/**
	 * @return the EAP-Message attributes of an Identity Request showing <code>prompt</code>
	 */
	public AttributeList createIdentityRequest(int id, byte[] prompt)
	{
		return create(REQUEST, id, IDENTITY, prompt);
	}

	public AttributeList createFailure(int id)
	{
		return create(FAILURE, id, 0, null);
	}

	public AttributeList createSuccess(int id)
	{
		return create(SUCCESS, id, 0, null);
	}

	/**
	 * @return the EAP-Message attributes of an MD5-Challenge Request: the challenge's length, then the challenge
	 */
	public AttributeList createMD5Request(int id, byte[] challenge)
	{
		byte[] value = new byte[1 + challenge.length];
		// The length is stored in one byte, so a challenge must be at most 255 bytes.
		value[0] = (byte) challenge.length;
		System.arraycopy(challenge, 0, value, 1, challenge.length);
		return create(REQUEST, id, MD5_CHALLENGE, value);
	}

	private static AttributeList create(int code, int id, int type, byte[] data)
	{
		EAPPacket p = new EAPPacket();
		p.setCode(code);
		p.setPacketIdentifier(id);
		if (data != null)
			p.setData(type, data);
		return p.toServerAttributeList();
	}

	/**
	 * @return this packet split over EAP-Message attributes of at most 253 bytes each
	 */
	public AttributeList toServerAttributeList()
	{
		boolean typed = code == REQUEST || code == RESPONSE;
		// Success and Failure are the 4 header bytes only. An Identity Request with a 5-byte
		// prompt is 4 + 1 + 5 = 10 bytes.
		byte[] pkt = new byte[4 + (typed ? 1 + data.length : 0)];
		pkt[0] = (byte) code;
		pkt[1] = (byte) identifier;
		pkt[2] = (byte) (pkt.length >>> 8);
		pkt[3] = (byte) pkt.length;
		if (typed)
		{
			pkt[4] = (byte) type;
			System.arraycopy(data, 0, pkt, 5, data.length);
		}
		AttributeList al = new AttributeList();
		// EAP-Message attributes hold at most 253 bytes each, so a 600-byte packet becomes parts
		// of 253, 253 and 94.
		for (int off = 0; off < pkt.length; off += MAX_PART)
		{
			byte[] part = new byte[Math.min(MAX_PART, pkt.length - off)];
			System.arraycopy(pkt, off, part, 0, part.length);
			al.addAttribute(EAP_MESSAGE, part);
		}
		return al;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public String getCodeName()
	{
		switch (code)
		{
			case REQUEST: return "Request";
			case RESPONSE: return "Response";
			case SUCCESS: return "Success";
			case FAILURE: return "Failure";
			default: return "Unknown(" + code + ")";
		}
	}

	/**
	 * @return the Type of a Request or Response, 0 for others
	 */
	public int getType()
	{
		return type;
	}

	public String getTypeName()
	{
		switch (type)
		{
			case IDENTITY: return "Identity";
			case 2: return "Notification";
			case 3: return "Nak";
			case MD5_CHALLENGE: return "MD5-Challenge";
			case 5: return "One-Time Password";
			case 6: return "Generic Token Card";
			case 13: return "EAP-TLS";
			case 17: return "LEAP";
			case 21: return "EAP-TTLS";
			case 25: return "PEAP";
			case 26: return "EAP-MSCHAPv2";
			default: return "Unknown(" + type + ")";
		}
	}

	/**
	 * @return the Type-Data (empty if none)
	 */
	public byte[] getData()
	{
		return data;
	}

	public void setData(int type, byte[] data)
	{
		this.type = type;
		// Keeps the caller's array as it is, without a copy.
		this.data = data;
	}

	public int getPacketIdentifier()
	{
		return identifier;
	}

	public void setPacketIdentifier(int id)
	{
		// Only the low 8 bits are kept: 256 becomes 0.
		identifier = id & 0xff;
	}

	/**
	 * @return true if the EAP-Message was empty: an EAP-Start
	 */
	public boolean isEAPStart()
	{
		return start;
	}

	/**
	 * @return true for an Identity Request or Response
	 */
	public boolean isIdentity()
	{
		return (code == REQUEST || code == RESPONSE) && type == IDENTITY;
	}

	/**
	 * @return the identity, the Type-Data of an Identity packet
	 */
	public byte[] getIdentityBytes()
	{
		return data;
	}
}
