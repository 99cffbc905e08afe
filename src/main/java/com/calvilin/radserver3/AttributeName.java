package com.calvilin.radserver3;

import com.calvilin.radserver3.dictionary.RADIUSDictionary;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Names of attributes: from the dictionaries added, else from the class registered for the vendor
 * with VendorSpecific.addVendor (A for the standard attributes), whose public static final int fields
 * are named after the attributes, '_' standing for '-'.
 */
public class AttributeName
{
	/**
	 * Both tables are static. addDictionary on any instance affects every instance.
	 */
	private static Vector<RADIUSDictionary> dictionaries = new Vector<RADIUSDictionary>();
	private static Hashtable<Integer, Hashtable<Integer, String>> classNames = new Hashtable<Integer, Hashtable<Integer, String>>();

	public void addDictionary(RADIUSDictionary dictionary)
	{
		dictionaries.add(dictionary);
	}

	/**
	 * @param vendorId the vendor, 0 for the standard attributes
	 * @param tag the attribute type
	 * @return the attribute's name; "Attr-" and the numbers if it has none
	 */
	public String lookup(int vendorId, int tag)
	{
		// Dictionaries take precedence over class fields. The first dictionary added wins.
		for (RADIUSDictionary d : dictionaries)
		{
			String name = d.getAttributeName(vendorId, tag);
			if (name != null)
				return name;
		}
		Hashtable<Integer, String> names = namesOf(vendorId);
		if (names != null && names.containsKey(tag))
			return names.get(tag);
		// Example: vendor 0, type 17 gives "Attr-17". Vendor 311, type 99 gives "Attr-26.311.99".
		return vendorId == 0 ? "Attr-" + tag : "Attr-26." + vendorId + "." + tag;
	}

	/**
	 * This is synchronized so two threads cannot build the same vendor's table at once.
	 */
	private static synchronized Hashtable<Integer, String> namesOf(int vendorId)
	{
		Hashtable<Integer, String> names = classNames.get(vendorId);
		String className = VendorSpecific.getVendorClass(vendorId);
		// A vendor with no registered class gets null and nothing is cached. A class registered
		// later is still found.
		if (names == null && className != null)
		{
			names = new Hashtable<Integer, String>();
			try
			{
				for (Field f : Class.forName(className).getFields())
					if (f.getType() == int.class && Modifier.isStatic(f.getModifiers()) && !f.getName().equals("VENDORID") && !names.containsKey(f.getInt(null)))
						names.put(f.getInt(null), f.getName().replace('_', '-'));
			}
			catch (ReflectiveOperationException e)
			{
			}
			// A class that cannot be loaded or read leaves an empty table cached, so its
			// attributes keep the "Attr-" names.
			classNames.put(vendorId, names);
		}
		return names;
	}
}
