/*
 * Creates a NASCallBack, which picks the NAS for packets from unlisted addresses.
 */
package com.calvilin.radserver3;

public interface NASCallBackFactory
{
	public NASCallBack createNASCallBack();
}
