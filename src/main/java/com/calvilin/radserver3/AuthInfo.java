package com.calvilin.radserver3;

import com.calvilin.radserver3.bouncycastle.MD5Digest;
import com.calvilin.radserver3.radutil.Util;

import java.io.InputStream;
import java.util.Enumeration;

/**
 * AuthInfo is a {@link PacketInfo} container which holds session specific information. Much of the expected RADIUS server functionality
 * can be carried out from this class.
 */
public class AuthInfo extends PacketInfo
{
	/** no authentication is required */
    public static final int AUTHENTICATION_NEITHER = 3;
	/** MSCHAPv1  */
    public static final int AUTHENTICATION_MSCHAP = 1;
	/** MSCHAPv2 */  
    public static final int AUTHENTICATION_MSCHAPV2 = 2;

	/** Plain text password  */
	public static final boolean PLAINTEXT_PASSWORD = false;
    /** Encrypted password (NT Hash form) */
	public static final boolean NTHASH_PASSWORD = true;

    protected EAPInfo eap=null;
    private InputStream eapTLSDataStream=null;
    private int eapTLSDataStreamLength;

    protected AuthInfo() {
    }
    
    // Ctor for Authentication Protocols
    protected AuthInfo(RADIUSSession rs, G g) {
       super(rs, g);
    }

    
    /**
    * Return true if an Access-Challenge response has been received from the NAS/client.
    */
    public boolean isAccessChallengeResponse() {
    	return rs.radiusInAttrList.exists(AttributeType.MsgState);
    }
	
    /**
    * Return true if an Access-Request has been received from the NAS/client.
    */
    public boolean isAccessRequest() {
    	return !isAccessChallengeResponse();
    }
    
    /**
     * Return an {@link AttributeList} of the Attributes that make up the State object for this session.
     * @return an {@link AttributeList} of the Attributes that make up the State object
     */
    public AttributeList getState() {
        if (rs.radiusInAttrList.exists(AttributeType.MsgState)==false) {
             return null;
        }

	Attribute insA;
	AttributeList al = new AttributeList();

	Enumeration attrEnum = rs.radiusInAttrList.elements();
	while (attrEnum.hasMoreElements())	{
		insA = (Attribute) attrEnum.nextElement();
		if (insA.getTag() == AttributeType.MsgState) {
			al.addAttribute(insA);
		}
	}
	return al;

    }

	/**
	* Sets an Access-Accept as the response
	*/
    public void setAccessAccept() {
	super.setResponseType(PacketType.ACCESS_ACCEPT);
    }
    
	/**
	* Sets an Access-Reject as the response
	*/
    public void setAccessReject() {
	super.setResponseType(PacketType.ACCESS_REJECT);
    }

	/**
	* Sets an Access-Challenge as the response
	*/
    public void setAccessChallenge() {
	super.setResponseType(PacketType.ACCESS_CHALLENGE);
    }

	/**
	 * Compare CHAP Password found in the original request to a CHAP Password calculated from the challenge and the request's password.
	 * @param challenge the CHAP Challenge as a byte[]
	 * @return true if then challenge's algorithm rendered the same CHAP response as the original CHAP Password attribute - false if otherwise.
 	 */
    public boolean cmpCHAP(byte[] challenge) {
        //1) validate password

        byte[] chap = getRequestAttributeList().getBinaryAttribute(AttributeType.CHAPPassword);

        if (chap==null) {
            return false;
	}

        byte[] password = getPassword();

        byte[] retstr;

	MD5Digest md5 = new MD5Digest();
	md5.update(chap, 0, 1);
        md5.update(challenge);
        md5.update(password);
	retstr = md5.digest();

        int count = retstr.length;

        if (count!=(chap.length-1)) {
             return false;
        }

        for (int i=0; i<count; i++) {
            if (retstr[i]!=chap[i+1]) {
                return false;
            }
        }
        return true;
    }

	/** 
	 * Utility method to check for which kind of Microsoft MSCHAP the supplied Access-Request looks like.
	 * @return returns either {@link AuthInfo#AUTHENTICATION_MSCHAPV2 AUTHENTICATION_MSCHAPV2},
	 * {@link AuthInfo#AUTHENTICATION_MSCHAP AUTHENTICATION_MSCHAP} or {@link AuthInfo#AUTHENTICATION_NEITHER AUTHENTICATION_NEITHER} 
	 */
    public int testForMSCHAP()
	{
		AttributeList al = getRequestAttributeList();
        if (al.getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_CHAP2_RESPONSE).length > 0)
			return AUTHENTICATION_MSCHAPV2;
		else if (al.getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_CHAP_RESPONSE).length > 0)
			return AUTHENTICATION_MSCHAP;
    	else
    		return AUTHENTICATION_NEITHER;
    }

	/**
	 * Compare Microsoft MSCHAP calculated using the NT hashed password retrieved from the repository against the MS-CHAP-Challenge and
	 * the MS-CHAP-Response or MS-CHAP2-Response found in the original Access-Request.
	 * @param password the user password in NT hash form retrieved from the server's data store
	 * @return true if the Authentication succeeded and false if it failed
	 * @throws AccessDropException
 	 * @throws AccessRejectException
	 */
    public boolean cmpMSCHAPV2(byte[] password)
		throws AccessRejectException, AccessDropException
	{
        return cmpMSCHAP(password, NTHASH_PASSWORD);
    }
    
     
	/**
	 * Compare MSCHAP (MSCHAP1 or MSCHAP2) calculated using the password retrieved from the repository against the MS-CHAP-Challenge and
	 * MS-CHAP-Response found in the original Access-Request.
	 * @param password the plain text user password retrieved from the server's data store
	 * @return true if the Authentication succeeded and false if it failed
	 * @throws AccessDropException
 	 * @throws AccessRejectException
	 */
    public boolean cmpMSCHAP(byte[] password)
		throws AccessRejectException, AccessDropException
	{
        return cmpMSCHAP(password, PLAINTEXT_PASSWORD);
    }

    
	/**
	 * Compare MSCHAP (MSCHAP1 or MSCHAP2) calculated using the password retrieved from the repository against the MS-CHAP-Challenge and
	 * MS-CHAP-Response found in the original Access-Request.
	 * @param password the user password retrieved from the server's data store
	 * @param passwordType the encoding type of the password. This must be PLAINTEXT_PASSWORD or NTHASH_PASSWORD.
	 * @return true if the Authentication succeeded and false if it failed
	 * @throws AccessDropException
 	 * @throws AccessRejectException
	 */
    public boolean cmpMSCHAP(byte[] password, boolean passwordType)
		throws AccessRejectException, AccessDropException
	{
		AttributeList al = getRequestAttributeList();

		if (al.getVendorSpecific(Microsoft.VENDORID).length == 0)
			throw new AccessDropException("Missing Microsoft Vendor-Specific attribute.");

		Attribute mschallenge[] = al.getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_CHAP_CHALLENGE);	
		Attribute msresponse[] = al.getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_CHAP_RESPONSE);
		Attribute mschapV2response[] = al.getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_CHAP2_RESPONSE);

		
	if (msresponse.length == 0 && mschapV2response.length == 0)
		throw new AccessDropException("Missing Microsoft Vendor-Specific MS-CHAP-Response and MS-CHAP2-Response attribute.");

	if (mschallenge.length == 0 )
		throw new AccessDropException("Missing Microsoft Vendor-Specific MS-CHAP-Challenge attribute.");
		
	if (msresponse.length != 0)
	{
		//Microsoft MSCHAP version of this packet
		return testMSCHAP(password, passwordType, mschallenge[0].getAttributeData(), msresponse[0].getAttributeData());
	}
	else
	{
		//Microsoft MSCHAPv2 version of this packet
		byte[] userName = al.getBinaryAttribute(AttributeType.UserName);
		return testMSCHAP2(al, password, passwordType, mschallenge[0].getAttributeData(), mschapV2response[0].getAttributeData(), userName);
	}
    }
	    
/**
 * Internal way to test supplied data for validity for MSCHAPv1 authentication.
 * @throws AccessDropException
 * @throws AccessRejectException
 */
	private boolean testMSCHAP(byte[] password,  boolean passwordType, byte[] msChallenge, byte[] msResponse) 
		throws AccessRejectException, AccessDropException
	{
		AttributeList al = new AttributeList();
		
		MSChap mschap = null;
					
		try {
			mschap = new MSChap();
		} catch (RADIUSException e) {
			throw new AccessDropException("Can't authentication using MSCHAP - " + e.getMessage());
		}
	
		byte[] msChapErrorPacket = new byte[] {0, 0x45/*E*/,0x3d/*=*/,0x36/*6*/,0x39/*9*/,0x31/*1*/,0x20/*-blank-*/, 
			0x52/*R*/,0x3d/*=*/,0x30/*0*/};
	
		if (msResponse.length != 50) {
			throw new AccessDropException("MS-CHAP: MS-CHAP-Response has the wrong length " + msResponse.length + ", expecting 50.");
		}
	
		byte ident = msResponse[0];
	    byte[] lmResp = null;
	
		if (msResponse[1] == (byte) 0) {
			try {
				lmResp = mschap.LmChallengeResponse(msChallenge, password);
			} catch (RADIUSException e) {
				throw new AccessDropException(e.getMessage());
			}
	
			if (!Util.cmp(lmResp, 0, msResponse, 2, lmResp.length)) {
	
				AccessRejectException re = new AccessRejectException("Missing Microsoft Vendor-Specific MS-CHAP-Response and  MS-CHAP2-Response attribute.");
	
				msChapErrorPacket[0] = ident;

	            VendorSpecific vse = new VendorSpecific(Microsoft.VENDORID);
	            vse.addAttribute(Microsoft.MS_CHAP_ERROR, msChapErrorPacket);
	            al.addAttribute(vse);

				re.setAttributes(al);
				throw re;
			}
		}
	
		byte[] ntResp = null;
	
		try {
			ntResp = mschap.NtChallengeResponse(msChallenge, password, passwordType);
		} catch (RADIUSException e) {
			throw new AccessDropException(e.getMessage());
		}
	
		// check the NT response
			if (Util.cmp(ntResp, 0, msResponse, 26, ntResp.length))
	
				//match!
				return true;
		
		try {
			lmResp = mschap.LmChallengeResponse(msChallenge, password);
		} catch (RADIUSException e) {
			throw new AccessDropException(e.getMessage());
		}
	
		// check the LM response
		if (Util.cmp(lmResp, 0, msResponse, 2, lmResp.length))
			return true;
	
		AccessRejectException re = new AccessRejectException("Microsoft MS-CHAP failed authentication.");
	
		msChapErrorPacket[0] = ident;

		VendorSpecific vse = new VendorSpecific(Microsoft.VENDORID);
		vse.addAttribute(Microsoft.MS_CHAP_ERROR, msChapErrorPacket);
		al.addAttribute(vse);
	
		re.setAttributes(al);
		throw re;
	}

	
	private boolean testMSCHAP2(AttributeList attrList, byte[] password, boolean passwordType, byte[] msChallenge, byte[] msResponse, byte[] userName)
		throws AccessRejectException, AccessDropException
	{

		AttributeList al = new AttributeList();
		byte[] ntResponse=null;
		byte[] peerChallenge;
		
		MSChapV2 mschap = null;
		
		try {
			mschap = new MSChapV2();
		} catch (RADIUSException e) {
			throw new AccessDropException(e.getMessage());
		}


		byte[] msChapErrorPacket = new byte[] {0, 0x45/*E*/,0x3d/*=*/,0x36/*6*/,0x39/*9*/,0x31/*1*/,0x20/*-blank-*/, 
			0x52/*R*/,0x3d/*=*/,0x30/*0*/};

		if (userName == null)
			throw new AccessRejectException("MS-CHAP2: Missing User-Name attribute.");

		if (msResponse.length != 50) {
			throw new AccessRejectException("MS-CHAP2: MS-CHAP2-Response has the wrong length " + msResponse.length + ", expecting 50.");
		}

		byte ident = msResponse[0];

		peerChallenge = new byte[16];

		System.arraycopy(msResponse, 2, peerChallenge, 0, 16);

		try {
			ntResponse = mschap.GenerateNTResponse(msChallenge, peerChallenge, userName, password, passwordType);
		} catch (RADIUSException e) {
			throw new AccessDropException(e.getMessage());
		}
		

		if (!Util.cmp(ntResponse, 0, msResponse, 26, ntResponse.length)) {

			AccessRejectException re = new AccessRejectException("Microsoft MS-CHAP failed authentication.");

			msChapErrorPacket[0] = ident;

	                VendorSpecific vse = new VendorSpecific(Microsoft.VENDORID);
                	vse.addAttribute(Microsoft.MS_CHAP_ERROR, msChapErrorPacket);
	                al.addAttribute(vse);

			re.setAttributes(al);
			throw re;
		}

		byte[] authResponse = Util.toUTF8(mschap.GenerateAuthenticatorResponse(password, 
			passwordType, ntResponse, peerChallenge, msChallenge, userName));

		VendorSpecific vse = new VendorSpecific(Microsoft.VENDORID);

		byte[] mschapRetVal = new byte[1+authResponse.length];
	
		mschapRetVal[0] = ident; // from the original packet
		System.arraycopy(authResponse, 0, mschapRetVal, 1, authResponse.length);

		vse.addAttribute(Microsoft.MS_CHAP2_SUCCESS, mschapRetVal);
		al.addAttribute(vse);

		appendResponseAttributes(al);
		
		return true;

	}

	
	/**
	 * Internal method to perform a binary comparison.
	 */
    public boolean cmp(byte[] buf1, int offset1, byte[] buf2, int offset2, int len) {
       return Util.cmp(buf1, offset1, buf2, offset2, len);
    }

    public EAPInfo getEAP() {
    	return eap;
    }
   

    /**
     * Set a State object to be associated with the message associated with this AuthInfo
     */
    public void setStateObject(Object o) {
	    rs.stateAttribute.addStateObject(PersistentState.STATE_AUTHINFO, this.getNAS(), o);
    }
    
    public void setStateObject(byte type, Object o) {
        super.setStateObject(type, o);
    }
    
    /**
     * Get the State object associated with the message associated with this AuthInfo
     */    
    public Object getStateObject() {
    	return super.getStateObject(PersistentState.STATE_AUTHINFO);
    }
    
    /**
     * Get the State object associated with this session, the type is identified.
     */    
    public Object getStateObject(byte type) {
    	return super.getStateObject(type);
    }


    /**
    * Returns tunnelled EAP-TLS data as an InputStream.
    */
    public InputStream getEAPTLSData() {
    	return eapTLSDataStream;
    }

    /**
    * The length, in bytes, of the EAP-TLS data stream.
    */
    public int getEAPTLSDataLength() {
    	return eapTLSDataStreamLength;
    }


    /**
    * Creates an encrypted tunnel-password attribute.
    */
    public Attribute createTunnelPassword(int tunnelTag, byte[] plain)
	{
		return new Attribute(AttributeType.Tunnel_Password, tunnelTag, RADIUSEncrypt.encipherTunnelPassword(plain, getSecret(), getAuthenticator()));
    }
	
	/** 
	 * Creates the MPPE key attributes for an MS-CHAP (version 1) request; returns an empty list otherwise.
	 */
    public AttributeList createMPPEKeys(byte[] send, boolean plaintext)
	{
		AttributeList al = new AttributeList();

		int auth = testForMSCHAP();
		if (auth == AUTHENTICATION_NEITHER || auth == AUTHENTICATION_MSCHAPV2)
			// MPPE keys applicable for MS-CHAP authentication only
			al = new AttributeList();
		else
		{
			MPPE mppe = new MPPE();
			al = mppe.createMPPEKeys(send, getSecret(), getAuthenticator(), plaintext);
		}
		
		return al;
    }    
}
