package com.calvilin.radserver3.module;

/**
 * RADIUSModuleException should be thrown if there's a problem with
 * module instantiation.
 */
public class RADIUSModuleException extends Exception
{
	public RADIUSModuleException( String message )
	{
		super( message );
	}

	/**
	 * Only the message is kept; the cause is not attached.
	 */
	public RADIUSModuleException( Exception e )
	{
		super(e.getMessage());
	}
}
