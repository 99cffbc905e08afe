/*
 * Runs a two-round EAP-MD5 exchange using the AuthInfo to carry state between requests. For an
 * Identity response that matches User-Name, it makes a random challenge, stores it in an
 * EAPMD5State on the AuthInfo and sets an Access-Challenge reply. The next request reads that
 * state back and checks the identifier. A Nak records the requested type for getNAK and returns
 * false. An MD5-Challenge response is checked against MD5 over identifier, password and challenge,
 * giving either an EAP Success with Access-Accept or an AccessRejectException carrying an EAP
 * Failure. Malformed or mismatched packets throw AccessDropException.
 */
package com.calvilin.radserver3.eap;

import com.calvilin.radserver3.AccessDropException;
import com.calvilin.radserver3.AccessRejectException;
import com.calvilin.radserver3.AttributeList;
import com.calvilin.radserver3.AttributeType;
import com.calvilin.radserver3.AuthInfo;
import com.calvilin.radserver3.EAPPacket;
import com.calvilin.radserver3.PacketType;
import com.calvilin.radserver3.bouncycastle.MD5Digest;
import com.calvilin.radserver3.radutil.RadRand;
import com.calvilin.radserver3.radutil.Util;

/**
* EAPMD5Auth
* Implements EAP-MD5 Authentication
*/

public class EAPMD5Auth {

	public static final int MD5 = 0x01;
	public static final int NO_NAK = 0x00;
	/**
	 * Negative, so it cannot clash with NO_NAK or any type value 0 to 255 taken from a Nak.
	 */
	public static final int NAK_AUTH_UKNOWN = -1;
	private AuthInfo ai;
	private EAPPacket eapIn;
	/**
	 * Stays NO_NAK unless a Nak arrives; then holds its first data byte as 0 to 255, or
	 * NAK_AUTH_UKNOWN if the Nak carried no data.
	 */
	private int NAKAuthRequest;

	/**
	* Create the EAPMD5Auth instance.
	* @param ai the AuthInfo instance for this EAP authentication
	* @param eap The input EAPPacket instance.
	**/
	public EAPMD5Auth( AuthInfo ai, EAPPacket eap ) {

		this.ai = ai;
		this.eapIn = eap;
		this.NAKAuthRequest = NO_NAK;

	}

	/**
	* MD5 perform EAP-MD5 Authentication.
	* @return boolean, True generate a response.
	* @param plainTextPassword the user's password used to compute the expected MD5 response
	* @exception com.calvilin.radserver3.AccessDropException
	* @exception com.calvilin.radserver3.AccessRejectException
	**/
	public boolean MD5( byte[] plainTextPassword ) throws AccessDropException, AccessRejectException {

		// EAP code 2 = Response
		if( eapIn.getCode() != EAPPacket.RESPONSE ) {

			throw new AccessDropException( "EAP Packet code is not Response." );

		}

		AttributeList request = ai.getRequestAttributeList();
		// attribute 1 = User-Name
		byte[] userNameAttr = request.getBinaryAttribute( AttributeType.UserName );
		if( userNameAttr == null ) {

			throw new AccessDropException( "EAP Packet reply to " + eapIn.getTypeName() + " response packet missing User-Name attribute" );

		}

		//
		// EAP-Identity
		//
		if( eapIn.getType() == EAPPacket.IDENTITY ) {

			// The Identity data must equal the User-Name bytes exactly, or the packet is dropped.
			if( Util.cmp( eapIn.getData(), userNameAttr ) == false ) {

				throw new AccessDropException( "EAP Packet reply to EAP-Identity response packet Identity doesn't match User-Name attribute" );

			}

			// name == User-Name attribute in request packet
			EAPMD5State state = new EAPMD5State();
			// The challenge uses the response identifier plus one, so a response with identifier 5
			// gets challenge 6, and the later MD5 reply must carry 6.
			state.identifier = eapIn.getPacketIdentifier() + 1;
			state.state = 1;
			state.name = userNameAttr;
			state.challenge = new byte[17];

			RadRand rnd = new RadRand();
			rnd.nextBytes( state.challenge );
			EAPPacket out = new EAPPacket();
			AttributeList resp = out.createMD5Request( state.identifier, state.challenge );
			// The stored state is what the second round reads back; without it that round is
			// dropped.
			ai.setStateObject( state );
			ai.setResponseAttributes( resp );
			// 11 = Access-Challenge
			ai.setResponseType( PacketType.ACCESS_CHALLENGE );

			return true;

		}

		EAPState state = (EAPState) ai.getStateObject();
		if( state == null ) {

			throw new AccessDropException( "EAP Packet reply to EAP-Identity response packet has no State attribute or has timed out." );

		}

		//
		// EAP-MD5
		//
		if( state.identifier != eapIn.getPacketIdentifier() ) {

			throw new AccessDropException( "EAP Packet reply to EAP-MD5 response packet identifier doesn't match request identifier" );

		}

		// EAP type 3 = NAK
		if( eapIn.getType() == 3 ) {

			byte[] data = eapIn.getData();

			if( data.length == 0 ) {

				this.NAKAuthRequest = NAK_AUTH_UKNOWN;

			} else {

				// Masking gives the unsigned type, so a byte of 0xFE becomes 254 rather than -2.
				this.NAKAuthRequest = data[ 0 ] & 0xFF;

			}

			// False tells the caller no response was built and it should consult getNAK.
			return false;

		}

		// EAP type 4 = MD5-Challenge
		if( eapIn.getType() == EAPPacket.MD5_CHALLENGE ) {

			// The cast relies on the state having been stored by the Identity branch of an earlier
			// round.
			EAPMD5State s = (EAPMD5State) state;
			// name is User-Name attribute in request packet
			byte[] currentUser = s.name;
			if( Util.cmp( currentUser, userNameAttr ) == false ) {

				throw new AccessDropException( "EAP Packet reply to EAP-MD5 response packet Identity doesn't match User-Name attribute" );

			}

			// Hash input is identifier, password, challenge; an 8-byte password with the 17-byte
			// challenge gives 26 bytes.
			byte[] MD5input = new byte[ 1 + plainTextPassword.length + s.challenge.length ];
			// Only the low 8 bits of the identifier enter the hash.
			MD5input[ 0 ] = (byte) s.identifier;
			System.arraycopy( plainTextPassword, 0, MD5input, 1, plainTextPassword.length );
			System.arraycopy( s.challenge, 0, MD5input, 1 + plainTextPassword.length, s.challenge.length );

			MD5Digest MD5 = new MD5Digest();
			MD5.update( MD5input );
			byte[] answer = MD5.digest();
			EAPPacket out = new EAPPacket();
			// now check to see if the answer is correct
			byte[] data = eapIn.getData();

			// The digest is compared from offset 1 after the value-size byte, so 16 digest bytes
			// need at least 17 bytes of data.
			if( data.length < 17 ) {

				AccessRejectException rje = new AccessRejectException( "EAP-Packet: MD5 Response data is the wrong size (expecting at least 17, found " + data.length );
				rje.setAttributes( out.createFailure( s.identifier ) );
				throw rje;

			}

			if( Util.cmp( answer, 0, data, 1, answer.length ) == false ) {

				AccessRejectException rje = new AccessRejectException( "EAP-Packet: MD5 Response failed to match." );
				rje.setAttributes( out.createFailure( s.identifier ) );
				throw rje;

			}

			// send success packet
			ai.appendResponseAttributes( out.createSuccess( s.identifier ) );
			// 2 = Access-Accept
			ai.setResponseType( PacketType.ACCESS_ACCEPT );

		}

		// Also reached for a type that is neither Nak nor MD5-Challenge, returning true without
		// setting a response.
		return true;

	}

	/**
	 * Meaningful only after MD5 returned false for a Nak; otherwise NO_NAK.
	 */
	public int getNAK() {

		return this.NAKAuthRequest;

	}

}
