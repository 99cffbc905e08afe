/*
 * Creates an EncryptImpl, which decrypts received packets and encrypts sent ones.
 */
package com.calvilin.radserver3;

public interface EncryptImplFactory
{
	public EncryptImpl createEncryptImpl();
}
