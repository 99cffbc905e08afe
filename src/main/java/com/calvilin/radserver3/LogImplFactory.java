/*
 * Single-method factory through which callers obtain a LogImpl without naming its subclass.
 */
package com.calvilin.radserver3;

public interface LogImplFactory
{
	public LogImpl createLogImpl();
}
