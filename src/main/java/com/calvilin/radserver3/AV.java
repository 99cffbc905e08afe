package com.calvilin.radserver3;

import com.calvilin.radserver3.dictionary.RADIUSDictionary;

import java.util.Vector;

/**
 * Names of attribute values (such as Service-Type Framed-User), from the dictionaries added.
 */
public class AV
{
	/**
	 * Dictionaries are searched in the order they were added. The first that names a value wins.
	 */
	private static Vector<RADIUSDictionary> dictionaries = new Vector<RADIUSDictionary>();

	public static void addDictionary(RADIUSDictionary dictionary)
	{
		dictionaries.add(dictionary);
	}

	/**
	 * @return the name of an attribute's integer value, or null if no dictionary names it
	 */
	public static String lookup(int vendorId, int tag, int value)
	{
		// No dictionaries added means every lookup returns null.
		for (RADIUSDictionary d : dictionaries)
		{
			String name = d.getValueName(vendorId, tag, value);
			if (name != null)
				return name;
		}
		return null;
	}
}
