package com.calvilin.radserver3.dmcoaclient;

import com.calvilin.radserver3.AttributeList;

/**
 * The class used to store the response data of a DMCO Client request.
 * 
 */

public class DMCOAResponse {
	
	/**
	 * Stays 0 until setPacketType is called, and any int is accepted as the response type.
	 */
	protected int responseType;
	/**
	 * Null until setResponseAttributes is called; the caller's list is kept by reference, so later
	 * changes to it show through.
	 */
	protected AttributeList responseList;

	/**
	 * Set the packet type for a response to be sent to the DMCO Client.
	 * @param packetType A valid Dynamic Auth response packet type.
	 * @see com.calvilin.radserver3.PacketType
	 */	
	public void setPacketType (int packetType) {
		responseType = packetType;
	}

	/**
	 * Set the attribute list for a response to be sent to the DMCO Client.
	 * @param attributeList The list of custom attributes to send to the DMC Client.
	 */
	public void setResponseAttributes (AttributeList attributeList) {
		responseList = attributeList;
	}
	
	/**
	 * @return The configured response packet type.
	 */
	public int getPacketType() {
		return responseType;
	}
	
	/**
	 * @return The configured custom response attributes. 
	 */
	public AttributeList getResponseAttributes() {
		return responseList;
	}
}
