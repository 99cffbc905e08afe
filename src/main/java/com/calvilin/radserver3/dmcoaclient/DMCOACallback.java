package com.calvilin.radserver3.dmcoaclient;

import com.calvilin.radserver3.AttributeList;

/**
 * <p>Implement this interface to respond to a DMCOAClient packet request.</p>
 **/

public interface DMCOACallback {

	/**
	 * This method is called when a Dynamic Auth request packet is received.
	 * The information received with the packet is contained in the packetType 
	 * and receiveList objects.  The response packet type can be set to any valid Dynamic Auth
	 * response type.  Typically, Disconnect-ACK (41)  or NAK(42), 
	 * or CoA-ACK (44) or NAK (45). Custom Vendor Specific response attributes may 
	 * be added to the response.
	 *	      
	 * @return 	The response packet type and response attribute list.
	 *
	 **/
	  
	 public DMCOAResponse dmcoaCallback(int packetType, AttributeList receiveList);
}
