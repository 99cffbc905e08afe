/*
 * Starts the listener on an empty temporary folder and checks what the start creates: the
 * configuration file, the log file, the database folder and a running scheduler with the user sync
 * job. It then checks that stop shuts the scheduler down.
 */
package com.dalrevel;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PINsafeListenerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startsAndStops() throws Exception
	{
		PINsafeListener listener = new PINsafeListener();
		listener.start(folder.getRoot().getPath());
		assertTrue(new File(folder.getRoot(), "WEB-INF/conf/config.xml").isFile());
		assertTrue(new File(folder.getRoot(), "WEB-INF/logs/pinsafe.log").isFile());
		assertTrue(new File(folder.getRoot(), "WEB-INF/db/pinsafe").isDirectory());
		assertTrue(listener.getScheduler().isStarted());
		// Quartz cron fields begin with seconds and minutes, so this fires at second 0 of every
		// tenth minute, counting from minute 0.
		assertEquals("0 0/10 * * * ?", ((org.quartz.CronTrigger) listener.getScheduler().getTrigger("usersync", "pinsafe")).getCronExpression());
		listener.stop();
		assertTrue(listener.getScheduler().isShutdown());
	}
}
