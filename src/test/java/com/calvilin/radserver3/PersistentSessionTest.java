/*
 * Checks that PersistentSession hands out integer keys for stored values, drops entries on remove
 * and expires them through emptyBucket. A key that is no longer stored shows up as a
 * RADIUSServerException.
 */
package com.calvilin.radserver3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PersistentSessionTest
{
	private static void assertGone(PersistentSession ps, int key)
	{
		try
		{
			ps.get(key);
			throw new AssertionError("key " + key + " still present");
		}
		catch (RADIUSServerException expected)
		{
		}
	}

	@Test
	public void entriesAreStoredRemovedAndExpire() throws Exception
	{
		PersistentSession ps = new PersistentSession("test");
		ps.setTTL(2);
		int a = ps.put("a");
		int b = ps.put("b");
		assertEquals("a", ps.get(a));
		assertEquals(2, ps.size());
		ps.remove(a);
		assertGone(ps, a);

		ps.emptyBucket();
		assertEquals("b", ps.get(b));
		// With a TTL of 2, an entry outlives the first emptyBucket and is gone after the second.
		ps.emptyBucket();
		assertGone(ps, b);
	}
}
