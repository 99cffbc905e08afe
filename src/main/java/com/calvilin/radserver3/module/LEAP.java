package com.calvilin.radserver3.module;

import com.calvilin.radserver3.AccessRejectException;
import com.calvilin.radserver3.AttributeList;
import com.calvilin.radserver3.AuthInfo;
import com.calvilin.radserver3.EAPException;

/**
 * Interface LEAP abstracts functon archtype of LEAP.
 */
public abstract class LEAP {	

	/**
	 * Possible values of <code>getState()</code>
	 */
	public static final int STATE_INITIALIZE = 1;
	/**
	 * getState returns one of these three values. Only their being distinct matters here, and
	 * getStateName names the same state.
	 */
	public static final int STATE_PROCESS = 2;
	/**
	 * STATE_COMPLETED is the last value. Nothing in this class moves between states; each
	 * implementation does that.
	 */
	public static final int STATE_COMPLETED = 3;
	
	/**
	 * Set the User-Name, Identity and Password.
	 * @param userName User-Name
	 * @param identity Identity
	 * @param password User's password
	 */
	public abstract void setParameters(String
		userName,
		String identity, byte[] password ) throws EAPException; 
	
	
	/**
	 * Set the text of the identity request message
	 * @param identityRequestMessage message
	 */
	public abstract void setIdentityRequestMessage(String identityRequestMessage);

	/**
	 * Process a packet. This may be called recursively - don't call it again
	 * till it returns.
	 * @param authInfo Authentication packet info
	 * @exception EAPException if there's a protocol error
	 * @exception AccessRejectException just prior to sending an error reply to the request
	 */
	public abstract void process( AuthInfo authInfo ) 
		throws EAPException, AccessRejectException;
		
	
	/**
	 * Creates an EAP failure reply for an unknown User-Name and throws it.
	 * @param attributeList radius attributes from the request.
	 * @param userName The User-Name. This may be required to create the error reply.	 
	 */
	public abstract void createIdentityFailure( AttributeList attributeList, String userName ) 
		throws AccessRejectException, EAPException;

	/**
	 * Return the current visible state of the authentication.
	 * @return one of the STATE_ values
	 */
	public abstract int getState();

	/**
	 * Returns the name of the current visible state of the authentication
	 * @return state name
	 */
	public abstract String getStateName();
}
