package com.dalrevel.radius;

import com.calvilin.radserver3.AccessImpl;
import com.calvilin.radserver3.AccessImplFactory;

/**
 * Class to instantiate instances of RadiusAccess
 */
public class RadiusAccessFactory implements AccessImplFactory
{
	/**
	 * Create a RadiusAccess object
	 */
	public AccessImpl createAccessImpl()
	{
		// Each call returns a new RadiusAccess; no instance is shared.
		return new RadiusAccess();
	}
}
