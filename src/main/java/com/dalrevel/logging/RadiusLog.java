/*
 * Adapts the RADIUS server library's log sink to PINsafeLogger, writing each message through the
 * LOG_RADIUS_MSG phrase at DEBUG or INFO depending on the type given at construction.
 */
package com.dalrevel.logging;

import com.calvilin.radserver3.LogImpl;

public class RadiusLog extends LogImpl
{
	public enum Type
	{
		SERVER,
		DEBUG
	};

	private Type _logType;

	private static final PINsafeLogger logger = PINsafeLogger.getLogger(RadiusLog.class);

	public RadiusLog(Type logType)
	{
		_logType = logType;
	}

	public void open()
	{
		// Already open
	}

	public void close()
	{
		// Always leave open
	}

	/* (non-Javadoc)
	 * @see com.calvilin.radserver3.LogImpl#write(java.lang.String)
	 */
	public synchronized void write(String logMsg)
	{
		// Any type other than DEBUG logs at INFO.
		if (_logType == Type.DEBUG)
		{
			logger.debug("LOG_RADIUS_MSG", logMsg);
		}
		else
		{
			logger.info("LOG_RADIUS_MSG", logMsg);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.calvilin.radserver3.LogImpl#write(java.lang.String, java.lang.String)
	 */
	public synchronized void write(String name, String logMsg)
	{
		// Prefixes the name, so ("auth", "ok") logs "auth: ok".
		write(name + ": " + logMsg);
	}
}
