/*
 * Reads the EAP packet from an AuthInfo's request attributes and works with that AuthInfo's
 * response. handleStartPacket() answers an EAP-Start with an Identity Request challenge, and
 * checkEAP() checks the packet code and User-Name before a packet is used.
 */
package com.calvilin.radserver3;

import com.calvilin.radserver3.radutil.Util;

public class EAPInfo {

    public static final int REQUEST=1,RESPONSE=2;

    private EAPPacket eapIn;
    private AuthInfo ai;

    public static final int IDENTITY = 0;

    EAPInfo(AuthInfo ai) throws EAPException {
	this.ai = ai;
	eapIn = new EAPPacket(ai.getRequestAttributeList());
    }

    public EAPPacket getPacket() {
	return eapIn;
    }

    public boolean handleStartPacket(String prefix) {
	// An Identity Response with request type 1 is left for normal handling; otherwise only an
	// EAP-Start packet gets the challenge.
	if(ai.getRequestType() == 1 
	    && eapIn.getType() == EAPPacket.IDENTITY 
	    && eapIn.getCode() == RESPONSE) {
	    return false;
	} else {
	    if(!eapIn.isEAPStart()) {
		return false;
	    }
	}
	// The fresh identifier goes into the Identity Request, whose data is the prefix as UTF-8,
	// empty when prefix is null.
	int id = EAPPacket.createPacketIdentifier();
	EAPPacket p = new EAPPacket();
	if (prefix == null) {
	    prefix = ""; 
	} 
	AttributeList al = p.createIdentityRequest(id, Util.toUTF8(prefix));
	ai.setResponseAttributes(al);
	ai.setAccessChallenge();
	return true;
    }

    private EAPPacket checkEAP(byte[] identity, int code)
	throws EAPException {
	
	if (code==RESPONSE && eapIn.getCode() != RESPONSE) {
	    throw new EAPException("EAP Packet code is not Response.");
	}

	if (code==REQUEST && eapIn.getCode() != REQUEST) {
	    throw new EAPException("EAP Packet code is not Request.");
	}

	// attribute 1 is User-Name
	byte[] eapidentity = ai.getRequestAttributeList().
	    getBinaryAttribute(AttributeType.UserName);
	if (eapidentity == null) 
	    throw new EAPException("User-Name attribute is missing.");
	
	// A null identity skips the match check, so only the User-Name attribute is required.
	if (identity != null && !Util.cmp(identity, eapidentity)) {
	    throw new EAPException("User-Name attribute does not match EAP Identity.");
	}

	return eapIn;
    }
}
