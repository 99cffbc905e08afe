/*
 * Checks how PacketTypeList finds registered packet types through search, how divertPacketType
 * makes a type show as extended, and how PacketType takes the realm from User-Name.
 */
package com.calvilin.radserver3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PacketTypeListTest
{
	@Test
	public void typesAreFoundByPortAndDiverted()
	{
		PacketTypeList ptl = new PacketTypeList();
		ptl.addAuth(1, 1, 1);
		ptl.addAcct(4, 1, 1);
		ptl.addAuth(12, 1, 1);

		PacketType access = ptl.search(1, 0);
		assertTrue(access.isRequest() && access.isAuthentication() && !access.isExtended());
		assertEquals("Access-Request", access.getName());
		assertNull(ptl.search(1, 1));
		// Code 12 is registered by addAuth just like code 1, yet it is reported as extended.
		assertTrue(ptl.search(12, 0).isExtended());

		ptl.divertPacketType(4);
		assertTrue(ptl.search(4, 1).isAccounting() && ptl.search(4, 1).isExtended());
	}

	@Test
	public void realmFollowsProxyCharacter()
	{
		AttributeList al = new AttributeList();
		al.addAttribute(1, "bob@example.com".getBytes());
		PacketType pt = new PacketType();
		assertEquals("example.com", pt.getRealm(al, '@'));
		// With '\0' as the proxy character no realm is split off, which gives an empty string.
		assertEquals("", pt.getRealm(al, '\0'));
		assertFalse(pt.isRequest());
	}
}
