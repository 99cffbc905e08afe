package com.calvilin.radserver3;

import com.calvilin.misc.ByteIterator;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The attributes of one vendor, carried in a Vendor-Specific attribute (26) in the format
 * RFC 2865 section 5.26 recommends: Vendor-Id, then per attribute its vendor type, length and value.
 * Also the registry of the vendor classes (such as Cisco and WISPr) naming each vendor's attributes.
 */
public class VendorSpecific
{
	/**
	 * Shared by all instances and keyed by vendor id. Registering the same id again replaces the
	 * earlier class name.
	 */
	private static Hashtable<Integer, String> vendors = new Hashtable<Integer, String>();

	private int vendorId;
	private ArrayList<Attribute> list = new ArrayList<Attribute>();

	public VendorSpecific(int vendorId)
	{
		this.vendorId = vendorId;
	}

	/**
	 * Read the vendor's attributes out of a Vendor-Specific attribute.
	 */
	public VendorSpecific(Attribute vsa)
	{
		vendorId = vsa.getVendorID();
		byte[] d = vsa.getAttributeData();
		// Sub-attributes start after the 4-byte Vendor-Id, and each needs at least its type and
		// length bytes.
		for (int off = 4; off + 2 <= d.length; )
		{
			int len = d[off + 1] & 0xff;
			// A length under 2, or one running past the data, ends the parse. Attributes read
			// before it are kept.
			if (len < 2 || off + len > d.length)
				break;
			// The length byte counts the type and length bytes too, so a length of 6 gives a
			// 4-byte value.
			byte[] value = new byte[len - 2];
			System.arraycopy(d, off + 2, value, 0, value.length);
			list.add(new Attribute(d[off] & 0xff, value));
			off += len;
		}
	}

	/**
	 * Register the class naming a vendor's attributes.
	 * @param className the class, whose public static final int fields are the vendor's attribute types
	 * @param vendorId the vendor's SMI Network Management Private Enterprise Code
	 */
	public static void addVendor(String className, int vendorId)
	{
		vendors.put(vendorId, className);
	}

	/**
	 * @return the name of the class registered for the vendor, or null
	 */
	static String getVendorClass(int vendorId)
	{
		return vendors.get(vendorId);
	}

	public void addAttribute(Attribute a)
	{
		list.add(a);
	}

	public void addAttribute(int tag, byte[] data)
	{
		list.add(new Attribute(tag, data));
	}

	/**
	 * @return the Vendor-Specific attribute (26) holding the vendor's attributes
	 */
	public Attribute getAttribute()
	{
		// The 4 bytes of the Vendor-Id plus each attribute's length. encode must write exactly
		// that many bytes.
		int size = 4;
		for (Attribute a : list)
			size += a.getLength();
		byte[] d = new byte[size];
		System.arraycopy(ByteIterator.decoct(vendorId), 0, d, 0, 4);
		int off = 4;
		for (Attribute a : list)
			off = a.encode(d, off);
		return new Attribute(26, d);
	}

	public Attribute getAttributeAt(int index)
	{
		return list.get(index);
	}

	public void setAttributeAt(int index, Attribute a)
	{
		list.set(index, a);
	}

	public int size()
	{
		return list.size();
	}
}
