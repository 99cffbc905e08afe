/*
 * Constructing it registers vendor 529. With no attribute fields, its attributes take dictionary
 * names or "Attr-26.529." and the type.
 */
package com.calvilin.radserver3;

import java.io.Serializable;

/**
 * Ascend Vendor-Specific RADIUS Attributes.
 */
public class Ascend implements Serializable
{
	public static final int VENDORID = 529;

	public Ascend()
	{
		VendorSpecific.addVendor(getClass().getName(), VENDORID);
	}
}
