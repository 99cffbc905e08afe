/*
 * Holds the attribute type numbers under vendor ID 14122, and constructing an instance registers
 * this class's name with that ID.
 */
package com.calvilin.radserver3;

public class WISPr
{
	public static final int VENDORID = 14122;
	
	public static final int Location_ID = 1;
	public static final int Location_Name = 2;
	public static final int Logoff_URL = 3;
	public static final int Redirection_URL = 4;
	public static final int Bandwidth_Min_Up = 5;
	public static final int Bandwidth_Min_Down = 6;
	public static final int Bandwidth_Max_Up = 7;
	public static final int Bandwidth_Max_Down = 8;
	public static final int Session_Terminate_Time = 9;
	public static final int Session_Terminate_End_Of_Day = 10;
	public static final int Billing_Class_Of_Service = 11;
	
	public WISPr()
	{
		// This runs on every construction, so each new instance repeats the same addVendor call.
		VendorSpecific.addVendor(getClass().getName(),VENDORID);
	}
	
}
