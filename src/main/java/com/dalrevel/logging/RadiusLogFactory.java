/*
 * Gives the RADIUS server library RadiusLog instances that share the log type passed to this
 * factory.
 */
package com.dalrevel.logging;

import com.calvilin.radserver3.LogImpl;
import com.calvilin.radserver3.LogImplFactory;

public class RadiusLogFactory implements LogImplFactory
{
	private RadiusLog.Type _logType;

	public RadiusLogFactory(RadiusLog.Type logType)
	{
		_logType = logType;
	}

	/* (non-Javadoc)
	 * @see com.calvilin.radserver3.LogImplFactory#createLogImpl()
	 */
	public LogImpl createLogImpl()
	{
		return new RadiusLog(_logType);
	}
}
