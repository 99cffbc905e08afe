package com.dalrevel.radius;

import com.calvilin.radserver3.AccessDropException;
import com.calvilin.radserver3.AccessRejectException;
import com.calvilin.radserver3.AccountingImpl;
import com.calvilin.radserver3.AccountingInfo;
import com.calvilin.radserver3.LogImpl;

/**
 * Class to handle RADIUS accounting requests
 */
class RadiusAccounting extends AccountingImpl
{
 	/**
	 * Object for writing server log messages
	 */
	LogImpl svr = null;

	/**
	 * Object for writing debug log messages
	 */
	LogImpl dbg = null;

	/**
	 * Create an instance of RadiusAccounting
	 */
	public RadiusAccounting()
	{
	}

	/** 
	 * Pass the log objects into the RadiusAccounting instance
	 * 
	 * @param svrLog the server log
	 * @param dbgLog the debug log
	 */
	public void logs(LogImpl svrLog, LogImpl dbgLog)
	{
		// Both fields stay null until this is called. Accounting requests pass through without any
		// exception being thrown here.
		svr = svrLog;
		dbg = dbgLog;
	}

	/** 
	 * Process an accounting request
	 * 
	 * @param acct the accounting information
	 * @throws AccessDropException
	 * @throws AccessRejectException
	 */
	public void accounting(AccountingInfo acct) throws AccessRejectException, AccessDropException
	{
	}
}
