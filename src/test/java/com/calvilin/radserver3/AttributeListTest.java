/*
 * Exercises AttributeList against parsed and hand-built RADIUS attribute blocks. Each test either
 * parses a block with loadRadiusAttributes and re-encodes it with createRadiusAttributeBlock, or
 * builds a list and reads it back, so encoding and decoding are checked against each other. The
 * tests cover offsets after edits, vendor-specific attributes, tunnel-tagged attributes and the
 * refusal of malformed blocks.
 */
package com.calvilin.radserver3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

public class AttributeListTest
{
	/**
	 * Loads the whole array as one attribute block; allowEmpty decides whether a zero-length value
	 * is accepted, as the last test shows.
	 */
	private static AttributeList parse(byte[] block, boolean allowEmpty)
	{
		AttributeList al = new AttributeList();
		al.loadRadiusAttributes(block, 0, block.length, allowEmpty);
		return al;
	}

	@Test
	public void rfc2865RequestBlockRoundTrips() throws Exception
	{
		// Bytes from 20 onward are the attributes after the 20-byte header: four attributes of 6,
		// 18, 6 and 6 bytes, 36 in all.
		byte[] block = Arrays.copyOfRange(RADIUSEncryptTest.REQUEST, 20, RADIUSEncryptTest.REQUEST.length);
		AttributeList al = parse(block, false);
		assertEquals(4, al.size());
		assertEquals("nemo", al.getStringAttribute(1));
		assertEquals(InetAddress.getByName("192.168.1.16"), al.getIPAttribute(4));
		assertArrayEquals(block, al.createRadiusAttributeBlock());
		assertEquals(0, al.findPosition(1));
		assertEquals(6, al.findPosition(2));
		// Type 5 starts at 6 + 18 + 6 = 30, after User-Name, the 18-byte type 2 and the 6-byte
		// address; a type that is not present gives -1.
		assertEquals(30, al.findPosition(5));
		assertEquals(-1, al.findPosition(80));
	}

	@Test
	public void findPositionLocatesMessageAuthenticatorAfterEdits()
	{
		AttributeList al = new AttributeList();
		al.addAttribute(1, "bob".getBytes());
		al.addAttribute(101, 502);
		al.addAttribute((Attribute) null);
		al.mergeAttributes((AttributeList) null);
		al.addAttribute(80, new byte[16]);
		al.setAttribute(1, "alice".getBytes());
		int pos = al.findPosition(80);
		// "alice" takes 2 + 5 = 7 bytes and the integer attribute 2 + 4 = 6, so the null attribute
		// and the null list add nothing, and setAttribute replaces "bob" where it stands rather
		// than moving or appending it.
		assertEquals(7 + 6, pos);
		byte[] block = al.createRadiusAttributeBlock();
		assertEquals(80, block[pos]);
		// 18 is the 2-byte header plus the 16 zero bytes.
		assertEquals(18, block[pos + 1]);
		assertEquals(al.getSize(), block.length);
	}

	@Test
	public void vendorSpecificAttributesRoundTrip()
	{
		VendorSpecific vs = new VendorSpecific(311);
		vs.addAttribute(11, Hex.bytes("0102030405060708"));
		vs.addAttribute(1, "x".getBytes());
		AttributeList al = new AttributeList();
		al.addAttribute(vs);
		// An empty vendor-specific attribute is encoded too; read back, it yields no
		// sub-attributes for vendor 9.
		al.addAttribute(new VendorSpecific(9).getAttribute());

		AttributeList back = parse(al.createRadiusAttributeBlock(), false);
		assertEquals(311, back.getAttributeAt(0).getVendorID());
		assertEquals(2, back.getVendorSpecific(311).length);
		assertArrayEquals(Hex.bytes("0102030405060708"), back.getVendorSpecific(311, 11)[0].getAttributeData());
		assertEquals(0, back.getVendorSpecific(311, 25).length);
		assertEquals(0, back.getVendorSpecific(9).length);
		// Wrapping a parsed attribute in VendorSpecific and getting its attribute again gives the
		// original data bytes.
		assertArrayEquals(al.getAttributeAt(0).getAttributeData(), new VendorSpecific(back.getAttributeAt(0)).getAttribute().getAttributeData());
	}

	@Test
	public void tunnelTagIsSplitOffAndKeptInEncoding()
	{
		AttributeList al = new AttributeList();
		al.addAttribute(new Attribute(69, 3, Hex.bytes("8123aabbccdd")));
		al.addAttribute(81, "vlan".getBytes());
		byte[] block = al.createRadiusAttributeBlock();
		// 0x45 is type 69, and 9 = 2 header bytes + the tag byte 3 + 6 data bytes, so the tag is
		// written between the header and the data.
		assertArrayEquals(Hex.bytes("4509 03 8123aabbccdd"), Arrays.copyOf(block, 9));

		AttributeList back = parse(block, false);
		Attribute tp = back.getAttributeAt(0);
		tp.convertToTunnel();
		assertEquals(3, tp.getTunnelTag());
		assertArrayEquals(Hex.bytes("8123aabbccdd"), tp.getAttributeData());
		Attribute untagged = back.getAttributeAt(1);
		// The first byte of "vlan" is not taken as a tag: the tag is -1, and the re-encoded block
		// still matches the parsed one.
		untagged.convertToTunnel();
		assertEquals(-1, untagged.getTunnelTag());
		assertArrayEquals(block, back.createRadiusAttributeBlock());
	}

	@Test
	public void badBlocksAreRefused()
	{
		// Each block is malformed: a length of 6 with only 5 bytes, a length of 1 below the 2-byte
		// header, a second attribute with length 0, and an empty type 24 while empties are
		// refused. Each must end in ArrayIndexOutOfBoundsException.
		byte[][] bad = { Hex.bytes("0106616263"), Hex.bytes("010161"), Hex.bytes("0103610200"), Hex.bytes("1802") };
		for (byte[] b : bad)
			try
			{
				parse(b, false);
				throw new AssertionError("accepted " + Arrays.toString(b));
			}
			catch (ArrayIndexOutOfBoundsException expected)
			{
			}
		// With allowEmpty the empty type 24 is kept with zero data beside "a"; a one-byte value is
		// not read as an IP address.
		AttributeList al = parse(Hex.bytes("1802 0103 61"), true);
		assertEquals(0, al.getBinaryAttribute(24).length);
		assertEquals("a", al.getStringAttribute(1));
		assertNull(al.getIPAttribute(1));
	}
}
