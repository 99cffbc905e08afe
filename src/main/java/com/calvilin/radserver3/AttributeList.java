package com.calvilin.radserver3;

import com.calvilin.misc.ByteIterator;
import com.calvilin.radserver3.radutil.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * An ordered list of RADIUS attributes: the attribute block of a packet.
 * Received attributes keep their order and encoding, so a position found in the list
 * is the position in the block it was read from.
 */
public class AttributeList
{
	/**
	 * Insertion order is kept. It is the order in which attributes are encoded.
	 */
	private ArrayList<Attribute> list = new ArrayList<Attribute>();

	public AttributeList()
	{
	}

	public AttributeList(Attribute[] attributes)
	{
		mergeAttributes(attributes);
	}

	/**
	 * Read an attribute block, adding its attributes in the order received.
	 * @param pkt the packet
	 * @param off where the block starts
	 * @param len the length of the block
	 * @param allowEmpty true to accept attributes with no value (length 2)
	 * @throws ArrayIndexOutOfBoundsException if an attribute's length does not fit the block
	 */
	public void loadRadiusAttributes(byte[] pkt, int off, int len, boolean allowEmpty)
	{
		int end = off + len;
		// The block must lie entirely within pkt.
		if (end > pkt.length)
			throw new ArrayIndexOutOfBoundsException("attribute block of " + len + " bytes is longer than the packet");
		for (int pos = off; pos < end; )
		{
			// If only the type byte remains, the length is taken as 0, so that attribute is
			// rejected.
			int attrLen = pos + 1 < end ? pkt[pos + 1] & 0xff : 0;
			// Example: 01 05 61 62 63 is type 1 with length 5 and value "abc". The length must be
			// at least 3, or at least 2 when allowEmpty is set, and must not run past end.
			if (attrLen < (allowEmpty ? 2 : 3) || pos + attrLen > end)
				throw new ArrayIndexOutOfBoundsException("attribute " + (pkt[pos] & 0xff) + " at offset " + (pos - off) + " has bad length " + attrLen);
			// Tunnel tags stay inside the value here. Callers split them with
			// Attribute.convertToTunnel.
			byte[] data = new byte[attrLen - 2];
			System.arraycopy(pkt, pos + 2, data, 0, data.length);
			list.add(new Attribute(pkt[pos] & 0xff, data));
			pos += attrLen;
		}
	}

	/**
	 * @return the attributes encoded as a packet's attribute block
	 */
	public byte[] createRadiusAttributeBlock()
	{
		// The size is summed first, so the block exactly fits the encoded attributes.
		byte[] block = new byte[getSize()];
		int off = 0;
		for (Attribute a : list)
			off = a.encode(block, off);
		return block;
	}

	/**
	 * Add an attribute at the end; a null attribute is ignored.
	 */
	public void addAttribute(Attribute a)
	{
		if (a != null)
			list.add(a);
	}

	public void addAttribute(int tag, byte[] data)
	{
		list.add(new Attribute(tag, data));
	}

	/**
	 * Add an integer attribute (4 bytes).
	 */
	public void addAttribute(int tag, int value)
	{
		// Example: value 1 gives 00 00 00 01, which encodes as 6 bytes.
		list.add(new Attribute(tag, ByteIterator.decoct(value)));
	}

	/**
	 * Add the Vendor-Specific attribute holding the vendor's attributes.
	 */
	public void addAttribute(VendorSpecific vs)
	{
		list.add(vs.getAttribute());
	}

	/**
	 * Replace the value of the first attribute of this type, or add one.
	 */
	public void setAttribute(int tag, byte[] data)
	{
		int i = indexOf(tag);
		if (i < 0)
			addAttribute(tag, data);
		else
			list.set(i, new Attribute(tag, data));
	}

	public void setAttributeAt(int index, Attribute a)
	{
		list.set(index, a);
	}

	/**
	 * Add all attributes of another list; null adds nothing.
	 */
	public void mergeAttributes(AttributeList al)
	{
		if (al != null)
			list.addAll(al.list);
	}

	public void mergeAttributes(Attribute[] attributes)
	{
		if (attributes != null)
			for (int i = 0; i < attributes.length; i++)
				addAttribute(attributes[i]);
	}

	/**
	 * Delete the first attribute of this type.
	 */
	public void delete(int tag)
	{
		int i = indexOf(tag);
		if (i >= 0)
			list.remove(i);
	}

	public void deleteAll(int tag)
	{
		// Removal runs from the end, so indexes not yet visited do not shift.
		for (int i = list.size() - 1; i >= 0; i--)
			if (list.get(i).getTag() == tag)
				list.remove(i);
	}

	public boolean exists(int tag)
	{
		return indexOf(tag) >= 0;
	}

	/**
	 * @return the attribute at this index, or null if there is none
	 */
	public Attribute getAttributeAt(int index)
	{
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	public Attribute[] getAttributes()
	{
		return list.toArray(new Attribute[0]);
	}

	/**
	 * @return the attributes of this type, in order (an empty array if none)
	 */
	public Attribute[] getAttributeArray(int tag)
	{
		return getAttributeList(tag).getAttributes();
	}

	public AttributeList getAttributeList(int tag)
	{
		AttributeList al = new AttributeList();
		for (Attribute a : list)
			if (a.getTag() == tag)
				al.list.add(a);
		return al;
	}

	/**
	 * @return the number of attributes
	 */
	public int size()
	{
		return list.size();
	}

	/**
	 * @return the length in bytes of the encoded attribute block
	 */
	public int getSize()
	{
		int size = 0;
		for (Attribute a : list)
			size += a.getLength();
		return size;
	}

	public Enumeration elements()
	{
		// The enumeration walks a snapshot, so it is not affected by changes to the list after
		// this call.
		return Collections.enumeration(new ArrayList<Attribute>(list));
	}

	/**
	 * @return the value of the first attribute of this type, or null
	 */
	public byte[] getBinaryAttribute(int tag)
	{
		int i = indexOf(tag);
		return i < 0 ? null : list.get(i).getAttributeData();
	}

	/**
	 * @return the UTF-8 value of the first attribute of this type, or null
	 */
	public String getStringAttribute(int tag)
	{
		return Util.toUTF8(getBinaryAttribute(tag));
	}

	/**
	 * @return the address (IPv4 or IPv6) in the first attribute of this type, or null
	 */
	public InetAddress getIPAttribute(int tag)
	{
		byte[] b = getBinaryAttribute(tag);
		// 4 bytes are read as IPv4 and 16 bytes as IPv6. Any other length gives null, so
		// getByAddress only sees lengths it accepts.
		if (b == null || (b.length != 4 && b.length != 16))
			return null;
		try
		{
			return InetAddress.getByAddress(b);
		}
		catch (UnknownHostException e)
		{
			return null;
		}
	}

	/**
	 * @return all attributes of this vendor, from its Vendor-Specific attributes (an empty array if none)
	 */
	public Attribute[] getVendorSpecific(int vendor)
	{
		return getVendorSpecific(vendor, -1);
	}

	/**
	 * @return the attributes of this vendor and vendor type (an empty array if none)
	 */
	public Attribute[] getVendorSpecific(int vendor, int vtag)
	{
		ArrayList<Attribute> found = new ArrayList<Attribute>();
		for (Attribute a : list)
			if (a.getVendorID() == vendor)
			{
				VendorSpecific vs = new VendorSpecific(a);
				for (int i = 0; i < vs.size(); i++)
					if (vtag < 0 || vs.getAttributeAt(i).getTag() == vtag)
						found.add(vs.getAttributeAt(i));
			}
		return found.toArray(new Attribute[0]);
	}

	/**
	 * @return the byte offset of the first attribute of this type in the encoded attribute block, or -1 if absent
	 */
	public int findPosition(int tag)
	{
		// The offset counts from the start of the attribute block, not the packet. Example:
		// attributes of lengths 6 and 5 come first, so the match is at 11. convertToTunnel keeps
		// the encoded lengths, so received lists stay aligned.
		int pos = 0;
		for (Attribute a : list)
		{
			if (a.getTag() == tag)
				return pos;
			pos += a.getLength();
		}
		return -1;
	}

	private int indexOf(int tag)
	{
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getTag() == tag)
				return i;
		return -1;
	}

	/**
	 * @return the attributes one a line, named, with the attributes inside Vendor-Specific ones below them
	 */
	public String toString()
	{
		// Names and dictionaries are static, so a fresh AttributeName here sees everything already
		// added.
		AttributeName an = new AttributeName();
		StringBuilder sb = new StringBuilder();
		for (Attribute a : list)
		{
			sb.append("    ").append(describe(an, 0, a)).append('\n');
			// Only type 26 with at least 4 bytes has a vendor id of 0 or more.
			if (a.getVendorID() >= 0)
			{
				VendorSpecific vs = new VendorSpecific(a);
				for (int i = 0; i < vs.size(); i++)
					sb.append("        ").append(describe(an, a.getVendorID(), vs.getAttributeAt(i))).append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * @return the attribute as "name type = value", with the name of a 4 byte value if a dictionary gives one
	 */
	private static String describe(AttributeName an, int vendor, Attribute a)
	{
		byte[] d = a.getAttributeData();
		// Only 4-byte values are looked up as named integers.
		String value = d.length == 4 ? AV.lookup(vendor, a.getTag(), ByteIterator.concoctInt(d, 0)) : null;
		return an.lookup(vendor, a.getTag()) + " " + a + (value == null ? "" : " (" + value + ")");
	}
}
