/*
 * Creates two sessions, backdates one past the cleanup age, then fires the scheduled cleanup job
 * and polls until the old session is gone. The checks cover both lookups that SessionQueue keeps:
 * by username and by session ID.
 */
package com.dalrevel.session;

import static org.junit.Assert.*;

import com.dalrevel.PINsafeListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sessions older than server/jobs sessioncleanup are removed when Quartz runs the session queue.
 */
public class SessionQueueTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theCleanUpJobRemovesExpiredSessions() throws Exception
	{
		PINsafeListener listener = new PINsafeListener();
		listener.start(folder.getRoot().getPath());
		try
		{
			LocalSession old = SessionQueue.createLocalSession("alice", null);
			LocalSession fresh = SessionQueue.createLocalSession("bob", null);
			// 121 seconds puts alice's session one second past the limit, while bob's stays new.
			old._createTime -= 121; // sessioncleanup is 120 seconds

			// The job runs on the scheduler's own thread, so the loop below polls up to 100 times
			// 50 ms, about 5 seconds.
			listener.getScheduler().triggerJob("sessioncleanup", "pinsafe");
			for (int i = 0; i < 100 && SessionQueue.getSession("alice") != null; i++)
				Thread.sleep(50);

			assertNull(SessionQueue.getSession("alice"));
			// The old session ID no longer maps to a user; the lookup gives an empty string.
			assertEquals("", SessionQueue.getUsername(old.getSessionID()));
			assertSame(fresh, SessionQueue.getSession("bob"));
			assertEquals("bob", SessionQueue.getUsername(fresh.getSessionID()));
		}
		finally
		{
			listener.stop();
		}
	}
}
