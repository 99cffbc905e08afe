/*
 * Abstract log sink whose subclasses implement open, close and plain or tagged writes, with a
 * public level and flags.
 */
package com.calvilin.radserver3;

public abstract class LogImpl
{
	public int state;

	public int level;

	public boolean isOpen = false;

	public boolean enabled = false;

	public abstract void open();

	public abstract void close();

	public abstract void write(String str);

	public abstract void write(String tag, String msg);

}
