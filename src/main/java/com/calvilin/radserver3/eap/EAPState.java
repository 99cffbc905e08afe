/*
 * Identifier, step number and user name kept between rounds of one EAP exchange.
 */
package com.calvilin.radserver3.eap;

public class EAPState {

	public int identifier;
	public int state;
	public byte[] name;

}
