package com.calvilin.radserver3.dictionary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A RADIUS dictionary: the vendors, and for each vendor (0 for the standard attributes) the names,
 * types and value names of its attributes. A reader such as {@link FreeRadius} fills it.
 * Attribute names may be given with '_' in place of '-'.
 */
public abstract class RADIUSDictionary
{
	/** Data types; TUNNEL marks an attribute carrying a tag (RFC 2868). */
	public static final int INTEGER = 1;
	public static final int OCTETS = 2;
	public static final int STRING = 4;
	public static final int DATE = 8;
	public static final int TUNNEL = 0x20;

	/**
	 * Written together by addVendor so that a name and its id look each other up.
	 */
	private Hashtable<String, Integer> vendorIds = new Hashtable<String, Integer>();
	private Hashtable<Integer, String> vendorNames = new Hashtable<Integer, String>();
	/**
	 * Per vendor, attributes in the order read. One list may hold several attributes with the same
	 * number.
	 */
	private Hashtable<Integer, ArrayList<Attr>> vendorAttributes = new Hashtable<Integer, ArrayList<Attr>>();
	/**
	 * One entry per name across all vendors, stored under the name and under its '_' form.
	 */
	private Hashtable<String, Attr> attributes = new Hashtable<String, Attr>();
	/**
	 * Defaults to 0, the standard attributes.
	 */
	private int vendorId;

	private static class Attr
	{
		String name;
		int vendor, tag, type;
		Hashtable<Integer, String> values = new Hashtable<Integer, String>();
	}

	/**
	 * Read the dictionary.
	 */
	public abstract void read() throws IOException;

	/**
	 * @return the vendor's name, or null if unknown
	 */
	public String getVendorName(int id)
	{
		return vendorNames.get(id);
	}

	/**
	 * @return the vendor's id, or -1 if unknown
	 */
	public int getVendorId(String name)
	{
		Integer id = vendorIds.get(name);
		return id == null ? -1 : id;
	}

	/**
	 * Select the vendor that attributeIterator, getTag and getDataType work on.
	 */
	public void setVendorId(int id)
	{
		vendorId = id;
	}

	/**
	 * @return the names of the selected vendor's attributes, in the order read
	 */
	public Iterator attributeIterator()
	{
		ArrayList<String> names = new ArrayList<String>();
		// The names are copied, so later changes to the dictionary do not affect the returned
		// iterator.
		for (Attr a : list(vendorId))
			names.add(a.name);
		return names.iterator();
	}

	/**
	 * @return the type number of the selected vendor's attribute of this name, or -1
	 */
	public int getTag(String name)
	{
		Attr a = attributes.get(name);
		// A name that belongs to another vendor gives -1.
		return a != null && a.vendor == vendorId ? a.tag : -1;
	}

	/**
	 * @return the data type of the selected vendor's attribute, or 0 if unknown
	 */
	public int getDataType(int tag)
	{
		Attr a = find(vendorId, tag, false);
		return a == null ? 0 : a.type;
	}

	/**
	 * @return the attribute's name, or null if unknown
	 */
	public String getAttributeName(int vendor, int tag)
	{
		Attr a = find(vendor, tag, true);
		return a == null ? null : a.name;
	}

	/**
	 * @return the name of an attribute's value, or null if unknown
	 */
	public String getValueName(int vendor, int tag, int value)
	{
		Attr a = find(vendor, tag, true);
		return a == null ? null : a.values.get(value);
	}

	protected void addVendor(String name, int id)
	{
		vendorIds.put(name, id);
		vendorNames.put(id, name);
	}

	/**
	 * Add an attribute; one of the same name read before is replaced.
	 */
	protected void addAttribute(String name, int vendor, int tag, int type)
	{
		Attr old = attributes.get(name);
		// The replaced attribute leaves its own vendor's list, which may differ from the new
		// one's.
		if (old != null)
			list(old.vendor).remove(old);
		Attr a = new Attr();
		a.name = name;
		a.vendor = vendor;
		a.tag = tag;
		a.type = type;
		list(vendor).add(a);
		attributes.put(name, a);
		attributes.put(name.replace('-', '_'), a);
	}

	protected void addValue(String attributeName, String valueName, int value)
	{
		Attr a = attributes.get(attributeName);
		// The first name given to a value wins. A VALUE line for an attribute not yet read is
		// dropped.
		if (a != null && !a.values.containsKey(value))
			a.values.put(value, valueName);
	}

	private ArrayList<Attr> list(int vendor)
	{
		ArrayList<Attr> l = vendorAttributes.get(vendor);
		// Creates an empty list on demand, so list never returns null.
		if (l == null)
			vendorAttributes.put(vendor, l = new ArrayList<Attr>());
		return l;
	}

	/**
	 * @param last true for the last attribute read with this number, the one that names it (as in
	 *             FreeRADIUS); false for the first
	 */
	private Attr find(int vendor, int tag, boolean last)
	{
		Attr found = null;
		ArrayList<Attr> l = vendorAttributes.get(vendor);
		if (l != null)
			for (Attr a : l)
				if (a.tag == tag && (last || found == null))
					found = a;
		return found;
	}
}
