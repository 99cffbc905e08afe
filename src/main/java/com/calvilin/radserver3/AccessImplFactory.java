/*
 * Creates an AccessImpl, the code that authenticates each Access-Request.
 */
package com.calvilin.radserver3;

public interface AccessImplFactory
{
	public AccessImpl createAccessImpl();
}
