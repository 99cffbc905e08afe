package com.calvilin.radserver3;

/**
 * ProxyServer implementation.
 */

public abstract class ProxyImpl {

	/**
	 * Receives the logs used for proxied packets.
	 * @param request Log for the request
	 * @param response Log for the response
	 */
	public abstract void logs(LogImpl request, LogImpl response);
	
	/**
	 * Applies the changes to the client request.
	 * @param pi The packet info
	 * @throws AccessDropException The packet is not to be sent
	 * @throws AccessRejectException The packet is not be sent and a reject is sent instead
	 */
	public abstract void changeRequest(ProxyInfo pi) throws AccessDropException, AccessRejectException;
	
	/**
	 * Applies the changes to the server response.
	 * @param pi The packet info
	 * @throws AccessDropException the packet is not to be sent
	 * @throws AccessRejectException the packet is not be sent and a reject is sent instead
	 */
	public abstract void changeResponse(ProxyInfo pi) throws AccessDropException, AccessRejectException;
  

}
