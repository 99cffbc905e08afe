/*
 * Names the standard RADIUS attribute types as int constants, which AttributeName turns into
 * display names by reflection. Constructing an instance registers this class as vendor 0 through
 * VendorSpecific.addVendor. AttributeName.lookup then reads each public static int field other
 * than VENDORID and maps its value to the field name with '_' replaced by '-', so User_Name
 * becomes "User-Name". A dictionary added to AttributeName names an attribute before these fields
 * do. Types with no field here, such as 17, 21, 54 and 93, fall back to "Attr-" and the number.
 */
package com.calvilin.radserver3;

import java.io.Serializable;

/**
 * The standard RADIUS attributes (RFC 2865, 2866, 2867, 2868, 2869, 3162, 3580, 4072, 4372, 4675,
 * 4849, 5176), registered as vendor 0 to name them.
 */
public class A implements Serializable
{
	/**
	 * Vendor 0 is the number AttributeName.lookup uses for standard attributes. Reflection skips
	 * this field by its name, so it never becomes an attribute name.
	 */
	public static final int VENDORID = 0;

	public A()
	{
		// AttributeName builds and caches a vendor's names only once a class is registered for it.
		// A lookup made before the first instance is built gives "Attr-" names, and that result is
		// not cached.
		VendorSpecific.addVendor(getClass().getName(), VENDORID);
	}

	/**
	 * Display names come from these field names, so renaming a field changes the text
	 * AttributeList.toString prints. Each value appears once, so no two fields compete for the
	 * same type.
	 */
	public static final int User_Name = 1;
	public static final int User_Password = 2;
	public static final int CHAP_Password = 3;
	public static final int NAS_IP_Address = 4;
	public static final int NAS_Port = 5;
	public static final int Service_Type = 6;
	public static final int Framed_Protocol = 7;
	public static final int Framed_IP_Address = 8;
	public static final int Framed_IP_Netmask = 9;
	public static final int Framed_Routing = 10;
	public static final int Filter_Id = 11;
	public static final int Framed_MTU = 12;
	public static final int Framed_Compression = 13;
	public static final int Login_IP_Host = 14;
	public static final int Login_Service = 15;
	public static final int Login_TCP_Port = 16;
	public static final int Reply_Message = 18;
	public static final int Callback_Number = 19;
	public static final int Callback_Id = 20;
	public static final int Framed_Route = 22;
	public static final int Framed_IPX_Network = 23;
	/**
	 * Attribute.STATE and AttributeType.MsgState give this type the same number, 24.
	 */
	public static final int State = 24;
	public static final int Class = 25;
	/**
	 * Attribute.getVendorID treats type 26 as Vendor-Specific and reads the Vendor-Id from its
	 * first 4 bytes. AttributeList.toString then lists the vendor's attributes beneath it.
	 */
	public static final int Vendor_Specific = 26;
	public static final int Session_Timeout = 27;
	public static final int Idle_Timeout = 28;
	public static final int Termination_Action = 29;
	public static final int Called_Station_Id = 30;
	public static final int Calling_Station_Id = 31;
	public static final int NAS_Identifier = 32;
	public static final int Proxy_State = 33;
	public static final int Login_LAT_Service = 34;
	public static final int Login_LAT_Node = 35;
	public static final int Login_LAT_Group = 36;
	public static final int Framed_AppleTalk_Link = 37;
	public static final int Framed_AppleTalk_Network = 38;
	public static final int Framed_AppleTalk_Zone = 39;
	public static final int Acct_Status_Type = 40;
	public static final int Acct_Delay_Time = 41;
	public static final int Acct_Input_Octets = 42;
	public static final int Acct_Output_Octets = 43;
	public static final int Acct_Session_Id = 44;
	public static final int Acct_Authentic = 45;
	public static final int Acct_Session_Time = 46;
	public static final int Acct_Input_Packets = 47;
	public static final int Acct_Output_Packets = 48;
	public static final int Acct_Terminate_Cause = 49;
	public static final int Acct_Multi_Session_Id = 50;
	public static final int Acct_Link_Count = 51;
	public static final int Acct_Input_Gigawords = 52;
	public static final int Acct_Output_Gigawords = 53;
	public static final int Event_Timestamp = 55;
	public static final int Egress_VLANID = 56;
	public static final int Ingress_Filters = 57;
	public static final int Egress_VLAN_Name = 58;
	public static final int User_Priority_Table = 59;
	public static final int CHAP_Challenge = 60;
	public static final int NAS_Port_Type = 61;
	public static final int Port_Limit = 62;
	public static final int Login_LAT_Port = 63;
	public static final int Tunnel_Type = 64;
	public static final int Tunnel_Medium_Type = 65;
	public static final int Tunnel_Client_Endpoint = 66;
	public static final int Tunnel_Server_Endpoint = 67;
	public static final int Acct_Tunnel_Connection = 68;
	public static final int Tunnel_Password = 69;
	public static final int ARAP_Password = 70;
	public static final int ARAP_Features = 71;
	public static final int ARAP_Zone_Access = 72;
	public static final int ARAP_Security = 73;
	public static final int ARAP_Security_Data = 74;
	public static final int Password_Retry = 75;
	public static final int Prompt = 76;
	public static final int Connect_Info = 77;
	public static final int Configuration_Token = 78;
	/**
	 * EAPPacket joins its packets from attributes of this type and splits them over attributes of
	 * at most 253 bytes each.
	 */
	public static final int EAP_Message = 79;
	public static final int Message_Authenticator = 80;
	public static final int Tunnel_Private_Group_Id = 81;
	public static final int Tunnel_Assignment_Id = 82;
	public static final int Tunnel_Preference = 83;
	public static final int ARAP_Challenge_Response = 84;
	public static final int Acct_Interim_Interval = 85;
	public static final int Acct_Tunnel_Packets_Lost = 86;
	public static final int NAS_Port_Id = 87;
	public static final int Framed_Pool = 88;
	public static final int Chargeable_User_Identity = 89;
	public static final int Tunnel_Client_Auth_Id = 90;
	public static final int Tunnel_Server_Auth_Id = 91;
	public static final int NAS_Filter_Rule = 92;
	public static final int Originating_Line_Info = 94;
	public static final int NAS_IPv6_Address = 95;
	public static final int Framed_Interface_Id = 96;
	public static final int Framed_IPv6_Prefix = 97;
	public static final int Login_IPv6_Host = 98;
	public static final int Framed_IPv6_Route = 99;
	public static final int Framed_IPv6_Pool = 100;
	public static final int Error_Cause = 101;
}
