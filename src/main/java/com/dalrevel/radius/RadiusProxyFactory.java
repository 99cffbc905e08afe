/*
 * Gives the RADIUS server a new RadiusProxy on each createProxyImpl call.
 */
package com.dalrevel.radius;

import com.calvilin.radserver3.ProxyImpl;
import com.calvilin.radserver3.ProxyImplFactory;

public class RadiusProxyFactory implements ProxyImplFactory
{
	public ProxyImpl createProxyImpl()
	{
		return new RadiusProxy();
	}
}
