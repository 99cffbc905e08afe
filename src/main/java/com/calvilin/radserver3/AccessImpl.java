package com.calvilin.radserver3;

/**
 * The authentication of Access-Requests, written by the server's user. It must set the reply
 * with {@link AuthInfo#setAccessAccept()}, {@link AuthInfo#setAccessReject()} or
 * {@link AuthInfo#setAccessChallenge()}, or throw.
 */
public abstract class AccessImpl
{
	/**
	 * Receives the server and debug logs before the server starts.
	 */
	public abstract void logs(LogImpl svrLog, LogImpl dbgLog);

	/**
	 * Authenticate one Access-Request.
	 * @param ai the request, and the place for the reply
	 * @throws AccessRejectException an Access-Reject is sent, with the exception's attributes
	 * @throws AccessDropException no reply is sent
	 */
	public abstract void authenticate(AuthInfo ai) throws AccessRejectException, AccessDropException;
}
