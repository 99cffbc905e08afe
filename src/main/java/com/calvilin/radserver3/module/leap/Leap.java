package com.calvilin.radserver3.module.leap;

import com.calvilin.radserver3.AccessRejectException;
import com.calvilin.radserver3.Attribute;
import com.calvilin.radserver3.AttributeList;
import com.calvilin.radserver3.AuthInfo;
import com.calvilin.radserver3.Cisco;
import com.calvilin.radserver3.EAPException;
import com.calvilin.radserver3.MSChap;
import com.calvilin.radserver3.RADIUSEncrypt;
import com.calvilin.radserver3.RADIUSException;
import com.calvilin.radserver3.VendorSpecific;
import com.calvilin.radserver3.bouncycastle.MD5Digest;
import com.calvilin.radserver3.radutil.RadRand;
import com.calvilin.radserver3.radutil.Util;

/**
 * This is where the nitty gritty is done :-)
 */
public class Leap
{
	/**
	 * Protocol steps of the LEAP exchange
	 */
	protected static final int IDENTITY_STEP1 			= 1;
	protected static final int CLIENT_CHALLENGE_STEP2 	= 2;
	protected static final int MSCHAP_RESPONSE_STEP3 	= 3;
	protected static final int SEND_SUCCESS_STEP4 		= 4;
	protected static final int APC_REQUEST_STEP5 		= 5;
	protected static final int SEND_APC_RESPONSE_STEP6 	= 6;
	public static final int SEND_SUCCESS 				= 7;

	/**
	 * The current VERSION.
	 */
	public static final byte LEAPVersion = (byte)1;
	
	private static final String CISCO_ATTRIBUTE_STRING = "leap:session-key=";
	private static final byte [] CISCO_ATTRIBUTE_BYTES = Util.toUTF8(CISCO_ATTRIBUTE_STRING);
	/**
	 * Length of "leap:session-key=" (17 bytes); the key is copied right after
	 * CISCO_ATTRIBUTE_BYTES, so the two lengths must agree.
	 */
	private static final int CISCO_AVP_STRING_LENGTH = 17;


	/**
	 * Received NT responses longer than 24 bytes and AP challenges longer than 8 are cut to these
	 * lengths.
	 */
	private static final int RESPONSE_LENGTH 			= 24;
	private static final int CHALLENGE_LENGTH 			= 8;

	protected static final int REQUEST  	= 1;
	protected static final int	RESPONSE 	= 2;

	//variables
	private int leapState = IDENTITY_STEP1;
	private int visibleState;
	private String identityMessage = "What's your name";
	private byte[] password, identity, userName;
	private MSChap msc = new MSChap();
	private int currentPacketId;
	private byte [] pChallenge, pResponse;
	private RadRand rand = new RadRand();
		
	/**
	 * Constructor
	 * @exception RADIUSException
	 */
	public Leap() throws RADIUSException
	{
		this.leapState = IDENTITY_STEP1;
	}
	
	/**
	 * Set the visible state of the authentication.
	 * @param state One of the required Module.LEAP STATE_ variables
	 */
	protected void setVisibleState( int state )
	{
		visibleState = state;
	}
	
	/**
	 * Return the visible state of the authentication.
	 * @return STATE_INITIALIZE, STATE_PROCESS or STATE_COMPLETED
	 */
	protected int getVisibleState()
	{
		return visibleState;
	}

	/**
	 * Set the User-Name, Identity and Password.
	 * @param userName User-Name
	 * @param password User's password
	 * @param identity Identity
	 */
	protected void setParameters(String userName, String identity, byte[] password)
		throws EAPException 
	{
		if( userName == null || userName.length() == 0 )
			throw new EAPException( "User-Name is null or empty" );
		
		this.userName = Util.toUTF8(userName);
		// With no identity the User-Name is expected as the identity.
		if (identity == null)
			this.identity = this.userName;
		else
			this.identity = Util.toUTF8(identity);
		// A null password becomes empty so the hash steps still run.
		this.password = password==null ? new byte[0] : password;
	}
	public void setIdentityRequestMessage(String identityRequestMessage)
	{
		this.identityMessage = identityRequestMessage;
	}

	/**
	 * Process a packet. This may be called recursively - don't call it again
	 * till it returns.
	 * @param authInfo Authentication packet info
	 * @exception EAPException if there's a protocol error
	 * @exception AccessRejectException just prior to sending an error reply to the request
	 */
	public boolean process( AuthInfo authInfo )
		throws EAPException, AccessRejectException
	{

		boolean result = false;
		AttributeList requestAttributes = authInfo.getRequestAttributeList();
		LEAPPacket eap;
		// make sure our state is correct (79 = EAP-Message)
		if( !requestAttributes.exists(79) )
				throw new  EAPException( "RADIUS packet does not contain an EAP-Message." );

		//check packet sent back from the access point
		eap = new LEAPPacket(requestAttributes);
		eap.getCode();
		currentPacketId = eap.getPacketIdentifier();
		
		// Only steps 1, 3 and 5 are entered here: 1 moves to 3, and 3 to 5. Step 5 leaves
		// leapState as it is and returns true. The other steps and unknown values fall to the
		// default and return false.
		switch (leapState)
		{
			case IDENTITY_STEP1:			
				// EAP-Start gets an identity request and leapState stays at step 1, so the next
				// packet must be the identity.
				if( eap.isEAPStart() )
				{
					// send the request
					authInfo.setResponseAttributes( eap.createIdentityRequest( currentPacketId, Util.toUTF8(identityMessage) ));
					authInfo.setAccessChallenge( );
					break;	
				}
				else if( !eap.isIdentity() )
				{
					// not identity - some things are are requiring an id before they do EAP | MS-CHAP
                	authInfo.setResponseAttributes( eap.createFailure(currentPacketId) );
					throw new  AccessRejectException(  "Expecting EAP Identity, found " + eap.getCodeName() );
				}
					
				// got an identity
				byte [] responseIdentity = eap.getIdentityBytes();
				// Check the response from the packet and make sure that it has the identity
				// that is being test in the setup [for example]
	            if( !Util.cmp( identity, responseIdentity) &&
	            	!Util.cmp( identity, 2, responseIdentity, 0, responseIdentity.length) )
				{
					// identity does not match
                	authInfo.setResponseAttributes( eap.createFailure(currentPacketId) );
					throw new AccessRejectException( "EAP packet Identity ["
						+ Util.toUTF8(responseIdentity) + "doesn't match the expected identity ["
						+ Util.toUTF8(identity) );
				}
							
				// Kept for checking the step 3 response and for the session key in step 5.
				pChallenge = this.msc.createChallenge( );
				authInfo.setResponseAttributes( new LEAPPacket( currentPacketId, REQUEST, pChallenge, identity ).toServerAttributeList() );
				authInfo.setAccessChallenge();
				this.leapState = MSCHAP_RESPONSE_STEP3;
				break;
				
			case MSCHAP_RESPONSE_STEP3:
				if ( eap.getCode() != RESPONSE )
				{
					// sent back the wrong type or code of packet
                	authInfo.setResponseAttributes( eap.createFailure(currentPacketId) );
					throw new AccessRejectException( "EAP packet code is " + eap.getCodeName()
						+ " expecting RESPONSE" );
				}
				
				if( eap.getType() != 17 ) // EAP type LEAP
				{
					// sent back the wrong type or code of packet
					authInfo.setResponseAttributes( eap.createFailure(currentPacketId) );
					throw new EAPException( "LEAP: Expected type LEAP, got "
						+ eap.getTypeName());
				}
				
				//This will check the Hash that was sent by the access point
				byte[] hash = eap.getLEAPData();
				// Only the first 24 bytes are compared.
				if( hash.length > RESPONSE_LENGTH )
				{
					byte[] newHash = new byte[RESPONSE_LENGTH];
					System.arraycopy(hash, 0, newHash, 0, RESPONSE_LENGTH);
					hash = newHash;
				}
				try
				{
					
		            // Kept because the step 5 session key digest uses it.
		            pResponse = this.msc.NtChallengeResponse(pChallenge, password, false);
				}
				catch (RADIUSException e)
				{
						throw new AccessRejectException(
							"Can't access DES encoding algorithm - " + e.getMessage());
				}
				
				if( !Util.cmp(hash,pResponse))
				{
					// the challenge response doesn't match
					authInfo.setResponseAttributes( eap.createFailure(currentPacketId) );
					throw new AccessRejectException(
						"LEAP: incorrect NtChallengeResponse. Received 0x"
						+ Util.toHexString(hash));
				}
				
				// The user is accepted here; the next packet should be the peer's own challenge.
				authInfo.setResponseAttributes( eap.createSuccess(currentPacketId) );
				authInfo.setAccessAccept();
				this.leapState = APC_REQUEST_STEP5;
				break;

			case APC_REQUEST_STEP5:
				// In this step the peer sends a Request carrying its challenge, not a Response.
				if ( eap.getCode() != REQUEST )
				{
					// sent back the wrong type or code of packet
					authInfo.setResponseAttributes( eap.createFailure(currentPacketId) );
					throw new AccessRejectException( "EAP packet code is " + eap.getCodeName()
						+ " expecting RESPONSE" );
				}
				
				if( eap.getType() != 17 ) // EAP type LEAP
				{
					// sent back the wrong type or code of packet
					authInfo.setResponseAttributes( eap.createFailure(currentPacketId) );
					throw new AccessRejectException( "EAP packet code is " + eap.getCodeName()
						+ " expecting RESPONSE" );
				}
				
				byte[] apChallenge = eap.getLEAPData();
				byte[] apResponse;
				if( apChallenge.length > CHALLENGE_LENGTH )
				{
					byte[] truncated = new byte[CHALLENGE_LENGTH];
					System.arraycopy(apChallenge, 0, truncated, 0, CHALLENGE_LENGTH);
					apChallenge = truncated;
				}
				// The double hash pp answers the peer challenge and seeds the session key.
				byte[] unicodePassword = msc.toUnicode( password );
				byte[] p = msc.NtPasswordHash( unicodePassword );
				byte[] pp = msc.HashNtPasswordHash( p );
				try
				{
					apResponse = msc.ChallengeResponse( apChallenge, pp );
				}
				catch (RADIUSException e)
				{
						throw new AccessRejectException(
							"Can't access DES encoding algorithm - " + e.getMessage());
				}

				//Generate the MsChallengeResponse using the Md5 algorithum
				byte[] msChallengeResponse = new byte[16];
				// MD5 over pp, AP challenge, AP response, server challenge and NT response, in
				// that order; changing the order changes the key.
				MD5Digest msChallengeDigest = new MD5Digest();
				msChallengeDigest.update(pp);
				msChallengeDigest.update(apChallenge);
				msChallengeDigest.update(apResponse);
				msChallengeDigest.update(pChallenge);
				msChallengeDigest.update(pResponse);
				byte[] digestTmp = msChallengeDigest.digest();
				System.arraycopy(digestTmp, 0, msChallengeResponse, 0, 16); 
									
				// generate session key (Cisco vendor id 9)
				byte[] sessionKey = RADIUSEncrypt.encipherTunnelPassword( msChallengeResponse, authInfo.getSecret(), authInfo.getAuthenticator());
				VendorSpecific vsa = new VendorSpecific(Cisco.VENDORID);
				// Room for the 17-byte prefix followed by the enciphered key.
				byte [] second = new byte[CISCO_AVP_STRING_LENGTH+sessionKey.length];
				System.arraycopy(CISCO_ATTRIBUTE_BYTES, 0, second, 0, CISCO_ATTRIBUTE_BYTES.length);		
				System.arraycopy(sessionKey,0,second,CISCO_ATTRIBUTE_BYTES.length, sessionKey.length);
				
				// Cisco vendor attribute 1 carries "leap:session-key=" plus the key.
				vsa.addAttribute( new Attribute(1, second) );
				
				AttributeList responseList = new AttributeList();
				
				responseList.addAttribute(vsa.getAttribute());
				responseList.mergeAttributes( new LEAPPacket(currentPacketId, RESPONSE, apResponse, identity).toServerAttributeList() );
				
				// if we made it to here we've authorised the user successfully
				
				authInfo.setResponseAttributes(responseList);
				authInfo.setAccessAccept();
				// Returning true is what marks the LEAPImpl COMPLETED.
				return true;

			case SEND_SUCCESS_STEP4:
			case SEND_APC_RESPONSE_STEP6:
			default:
				break;
		} 
		
		return result;
	}

	/**
	 * What step are we currently in?
	 * @return one of the _STEP values
	 */
	protected int getState()
	{
		return leapState;
	}

	/**
	 * Get the current step name
	 * @return see getState()
	 */
	private String getStateName()
	{
		String t;
		switch( leapState )
		{
		   case MSCHAP_RESPONSE_STEP3:
		   	t = "MSCHAP_RESPONSE_STEP3";
			break;
		   case SEND_SUCCESS_STEP4:
		   	t = "SEND_SUCCESS_STEP4";
			break;
		   case APC_REQUEST_STEP5:
		   	t = "APC_REQUEST_STEP5";
			break;
		   case SEND_APC_RESPONSE_STEP6:
		   	t = "SEND_APC_RESPONSE_STEP6";
			break;
		   case IDENTITY_STEP1:
		   	t = "IDENTITY_STEP1";
			break;
		   case CLIENT_CHALLENGE_STEP2:
		   	t = "CLIENT_CHALLENGE_STEP2";
			break;
		   default:
		   	t = "Unknown (" + leapState + ")";
		}
		return t;
	}
		
}
