package com.calvilin.radserver3.module.leap;

import com.calvilin.radserver3.AccessRejectException;
import com.calvilin.radserver3.AttributeList;
import com.calvilin.radserver3.AuthInfo;
import com.calvilin.radserver3.EAPException;
import com.calvilin.radserver3.PersistentState;
import com.calvilin.radserver3.RADIUSException;
import com.calvilin.radserver3.module.LEAP;

/**
*Class LEAPImpl provides access to the functions of the Leap class.
*/
public class LEAPImpl extends LEAP
{
	 
	/**
	 * Points to the instance kept in the session state, and every method works through it instead
	 * of this, so a new LEAPImpl built for a later packet drives the Leap created for the first
	 * one.
	 */
	private LEAPImpl leapImpl;
	private Leap leap;
	/**
	 * Constructor - reuses the LEAPImpl kept in the session state, if any.
	 * @param authInfo Authentication packet info
	 * @exception RADIUSException
	 */
	public LEAPImpl( AuthInfo authInfo ) throws RADIUSException
	{
		// No stored object means the first packet: this instance is stored with a new Leap in
		// INITIALIZE. Later packets reuse the stored one and move it to PROCESS.
		leapImpl = (LEAPImpl)authInfo.getStateObject(PersistentState.STATE_LEAP);
		if( leapImpl == null )
		{
			leapImpl = this;
			leap = new Leap();
			this.leap.setVisibleState(STATE_INITIALIZE);
		}
		else
		{	
			leapImpl.leap.setVisibleState(STATE_PROCESS);
			
		}
		// Stored on every packet, so later packets find the same instance.
		authInfo.setStateObject(PersistentState.STATE_LEAP, leapImpl);
	}
	
	/**
	 * Set the User-Name, Identity and Password.
	 * @param userName User-Name
	 * @param identity Identity
	 * @param password User's password
	 * @exception EAPException
	 */
	public void setParameters( String userName, String identity, byte[] password ) 
		throws EAPException
	{
		leapImpl.leap.setParameters( userName, identity, password);
		// Setting the parameters allows process() on the first packet too.
		leapImpl.leap.setVisibleState(STATE_PROCESS);
	}
	
	/**
	 * Set the text of the identity request message
	 * @param identityRequestMessage
	 */
	public void setIdentityRequestMessage(String identityRequestMessage)
	{
		leapImpl.leap.setIdentityRequestMessage(identityRequestMessage);
	}

	/**
	 * Process a packet. This may be called recursively - don't call it again
	 * till it returns.
	 * @param authInfo Authentication packet info
	 * @exception EAPException if there's a protocol error
	 * @exception AccessRejectException just prior to sending an error reply to the request
	 */
	public void process(AuthInfo authInfo)
		throws EAPException, AccessRejectException
	{
		// Both INITIALIZE and COMPLETED are refused here.
		if ( leapImpl.leap.getVisibleState() != STATE_PROCESS )
			throw new EAPException("LEAP Attempting to process data in the "
				+ leapImpl.getStateName()
				+ " state. Must be in the STATE_PROCESS state.");
		boolean result = false;
		result = leapImpl.leap.process(authInfo);
		// COMPLETED only when Leap.process returns true, which it does only at the end of the AP
		// challenge step.
		if (result) leapImpl.leap.setVisibleState(STATE_COMPLETED);
	}
	
	/**
	 * Creates an EAP failure reply for an unknown User-Name and throws it.
	 * @param attributeList radius attributes from the request.
	 * @param userName The User-Name. This may be required to create the error reply.	 
	 * @exception AccessRejectException always, carrying the failure reply
	 * @exception EAPException
	 */
    public void createIdentityFailure( AttributeList attributeList, String userName ) 
		throws AccessRejectException, EAPException
	{
		String msg = "LEAP: Unknown User-Name '" + userName + "'";
        LEAPPacket eReply = new LEAPPacket(attributeList);
        AccessRejectException are = new AccessRejectException( msg );
        // The failure carries the identifier of the request packet.
        are.setAttributes(eReply.createFailure( eReply.getPacketIdentifier() ));
        throw are;
	}
	
	/**
	 * Return the current visible state of the authentication.
	 * @return int
	 */
	public int getState()
	{
		return leapImpl.leap.getVisibleState();
	}
	
	/**
	 * Returns the name of the current visible state of the authentication
	 * @return String
	 */
	public String getStateName()
	{
		String stateName;
		switch (leapImpl.leap.getVisibleState())
		{
			case STATE_INITIALIZE:
				stateName = "INITIALIZE";
				break;
	        case STATE_PROCESS:
	            stateName = "PROCESS";
	            break;
	        case STATE_COMPLETED:
	            stateName = "COMPLETED";
	            break;
	        default:
	            stateName = "UNKNOWN (" + leapImpl.leap.getVisibleState() + ")";
	            break;
		}
		return stateName;
		
	}
}
