/*
 * EAP state that adds the random challenge sent in the MD5 request, so the reply can be verified
 * later.
 */
package com.calvilin.radserver3.eap;

public class EAPMD5State extends com.calvilin.radserver3.eap.EAPState {

	public byte[] challenge;

}
