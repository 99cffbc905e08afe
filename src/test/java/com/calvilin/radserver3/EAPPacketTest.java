/*
 * Drives EAPPacket and LEAPPacket through their RADIUS form, where an EAP packet travels in one or
 * more type 79 attributes. Packets are built, turned into attribute lists and parsed back. The
 * tests cover splitting of long packets, the fixed request and result encodings, EAP-Start and
 * truncated input.
 */
package com.calvilin.radserver3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvilin.radserver3.module.leap.LEAPPacket;

import java.util.Arrays;

import org.junit.Test;

public class EAPPacketTest
{
	@Test
	public void longPacketIsSplitAndJoined() throws Exception
	{
		byte[] data = new byte[600];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		EAPPacket p = new EAPPacket();
		p.setCode(EAPPacket.RESPONSE);
		p.setPacketIdentifier(7);
		// 600 data bytes plus the 4-byte header and the type byte make a 605-byte packet.
		p.setData(13, data);
		AttributeList al = p.toServerAttributeList();
		Attribute[] parts = al.getAttributeArray(79);
		// At most 253 bytes fit in one attribute, so 605 bytes need three: 253, 253 and 605 - 506
		// = 99.
		assertEquals(3, parts.length);
		assertEquals(253, parts[0].getAttributeData().length);
		assertEquals(605 - 2 * 253, parts[2].getAttributeData().length);

		// A 16-byte type 80 attribute sits beside the parts, and reading back still joins the
		// three type 79 values into the original data.
		al.addAttribute(80, new byte[16]);
		EAPPacket back = new EAPPacket(al);
		assertEquals(EAPPacket.RESPONSE, back.getCode());
		assertEquals(7, back.getPacketIdentifier());
		assertEquals("EAP-TLS", back.getTypeName());
		assertArrayEquals(data, back.getData());
	}

	@Test
	public void identityAndMd5ChallengeRequests() throws Exception
	{
		EAPPacket identity = new EAPPacket(new EAPPacket().createIdentityRequest(300, "Who?".getBytes()));
		assertTrue(identity.isIdentity());
		assertEquals("Request", identity.getCodeName());
		// The identifier keeps only its low byte: 300 & 0xff = 44.
		assertEquals(300 & 0xff, identity.getPacketIdentifier());
		assertArrayEquals("Who?".getBytes(), identity.getIdentityBytes());

		byte[] challenge = Hex.bytes("0102030405060708090a0b0c0d0e0f10");
		AttributeList al = new EAPPacket().createMD5Request(9, challenge);
		// Code 1 and identifier 9 come first, then length 0x16 = 22, which is 4 header bytes + 1
		// type byte + 1 value-size byte + 16 challenge bytes; type 4 and value size 0x10 follow.
		assertArrayEquals(Hex.bytes("01090016 04 10 0102030405060708090a0b0c0d0e0f10"), al.getBinaryAttribute(79));
		// Success (3) and Failure (4) carry only the 4-byte header, so their length field is 4.
		assertArrayEquals(Hex.bytes("03090004"), new EAPPacket().createSuccess(9).getBinaryAttribute(79));
		assertArrayEquals(Hex.bytes("04090004"), new EAPPacket().createFailure(9).getBinaryAttribute(79));
	}

	@Test
	public void startAndBrokenMessages() throws Exception
	{
		AttributeList start = new AttributeList();
		start.addAttribute(79, new byte[0]);
		// A type 79 attribute with no data counts as EAP-Start.
		assertTrue(new EAPPacket(start).isEAPStart());

		AttributeList cut = new AttributeList();
		// The header claims 10 bytes but only 5 follow, so construction throws EAPException.
		cut.addAttribute(79, Hex.bytes("0209000a01"));
		try
		{
			new EAPPacket(cut);
			throw new AssertionError("accepted a truncated EAP packet");
		}
		catch (EAPException expected)
		{
		}
	}

	@Test
	public void leapPacketRoundTrips() throws Exception
	{
		byte[] challenge = Hex.bytes("0011223344556677");
		AttributeList al = new LEAPPacket(5, EAPPacket.REQUEST, challenge, "bob".getBytes()).toServerAttributeList();
		LEAPPacket back = new LEAPPacket(al);
		assertEquals("LEAP", back.getTypeName());
		assertEquals(5, back.getPacketIdentifier());
		// Three bytes precede the 8-byte challenge, the third being its length 8, and the name
		// "bob" comes last; getLEAPData returns bytes 3 to 13, the challenge and name, 11 bytes in
		// all.
		assertArrayEquals(Hex.bytes("01 00 08 0011223344556677 626f62"), back.getData());
		assertArrayEquals(Arrays.copyOfRange(back.getData(), 3, 14), back.getLEAPData());
	}
}
