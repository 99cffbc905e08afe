package com.calvilin.radserver3;

/**
 * The handling of Accounting-Requests, written by the server's user. An Accounting-Response
 * is sent when it returns.
 */
public abstract class AccountingImpl
{
	/**
	 * Receives the server and debug logs before the server starts.
	 */
	public abstract void logs(LogImpl svrLog, LogImpl dbgLog);

	/**
	 * Record one Accounting-Request.
	 * @param ai the request, and the place for the response's attributes
	 * @throws AccessRejectException a reject is sent instead
	 * @throws AccessDropException no response is sent
	 */
	public abstract void accounting(AccountingInfo ai) throws AccessRejectException, AccessDropException;
}
