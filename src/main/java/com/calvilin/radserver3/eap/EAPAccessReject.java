/*
 * Subclass of EAPException whose constructor only passes its message to the superclass.
 */
package com.calvilin.radserver3.eap;

import com.calvilin.radserver3.EAPException;

public class EAPAccessReject extends EAPException {

	public EAPAccessReject( String msg ) {

		super( msg );

	}

}
