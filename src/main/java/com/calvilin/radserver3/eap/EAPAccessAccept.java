/*
 * Subclass of EAPException whose constructor only passes its message to the superclass.
 */
package com.calvilin.radserver3.eap;

import com.calvilin.radserver3.EAPException;

public class EAPAccessAccept extends EAPException {

	public EAPAccessAccept( String msg ) {

		super( msg );

	}

}
