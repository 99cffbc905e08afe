package com.calvilin.radserver3.radutil;

import java.util.HashMap;

/**
 * A map from int keys to objects: get(int), put(int, Object) and remove(int) box the key.
 */
public class IntMap extends HashMap<Integer, Object>
{
	/**
	 * Fixed because HashMap is Serializable; keeps the serialized form stable when this class is
	 * rebuilt.
	 */
	private static final long serialVersionUID = 1L;
}
