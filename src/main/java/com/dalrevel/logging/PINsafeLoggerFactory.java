/*
 * Lets log4j create a PINsafeLogger whenever PINsafeLogger.getLogger asks for a new name.
 */
package com.dalrevel.logging;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public class PINsafeLoggerFactory implements LoggerFactory
{
	public Logger makeNewLoggerInstance(String name)
	{
		return new PINsafeLogger(name);
	}
}
