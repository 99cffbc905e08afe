package com.calvilin.radserver3.radutil;

import java.security.SecureRandom;

/**
 * Random source for authenticators, challenges and identifiers.
 */
public class RadRand extends SecureRandom
{
	/**
	 * Fixed because SecureRandom is Serializable; keeps the serialized form stable when this class
	 * is rebuilt.
	 */
	private static final long serialVersionUID = 1L;
}
