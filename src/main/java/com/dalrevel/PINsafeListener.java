package com.dalrevel;

import com.dalrevel.agent.AgentManager;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.LanguageStore;
import com.dalrevel.config.PathStore;
import com.dalrevel.config.SingleChannelStore;
import com.dalrevel.logging.PINsafeLogManager;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.MessageDispatcher;
import com.dalrevel.peer.PeerManager;
import com.dalrevel.peer.PeerSyncJob;
import com.dalrevel.policy.PinExpiry;
import com.dalrevel.policy.PolicyChecker;
import com.dalrevel.radius.RadiusManager;
import com.dalrevel.session.SessionQueue;
import com.dalrevel.thirdParty.ThirdPartyManager;
import com.dalrevel.transport.SwivelTransportManager;
import com.dalrevel.user.RepositoryManager;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.user.UserSyncJob;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.simpl.SimpleJobFactory;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * The start of the web application: creates the program's own classes and sets them going when the
 * servlet container starts it, and stops them in reverse order when it is stopped.
 */
public class PINsafeListener implements ServletContextListener
{
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(PINsafeListener.class);
	private static final String JOB_GROUP = "pinsafe";

	private Scheduler scheduler;
	private ConfigurationGroup jobs;

	public void contextInitialized(ServletContextEvent event)
	{
		start(event.getServletContext().getRealPath("/"));
	}

	public void contextDestroyed(ServletContextEvent event)
	{
		stop();
	}

	/**
	 * Starts the program on the web application folder <i>webAppPath</i>.
	 */
	public void start(String webAppPath)
	{
		try
			{
				// Paths are loaded first, and the WEB-INF folders made, before anything that logs,
				// reads configuration or opens the database.
				PathStore.getInstance().loadPaths(webAppPath);
				for (String folder : new String[] {"conf", "data", "db", "logs"})
					{
						new File(webAppPath, "WEB-INF" + File.separator + folder).mkdirs();
					}
				// Debug appenders come before the configuration is loaded; the full appenders are
				// created only after configuration and language files are in place.
				PINsafeLogManager.getInstance().createDebugAppenders();
				logger.debugEntering(webAppPath);
				ConfigurationStore.getInstance().loadParameters();
				LanguageStore.getInstance().loadLanguageFile();
				PINsafeLogManager.getInstance().createAppenders();
				PolicyChecker.registerConfiguration();
				MessageDispatcher.registerConfiguration();
				SwivelDatabase.open();
				SingleChannelStore.getInstance().loadFiles();
				SessionQueue.getInstance();
				RepositoryManager.getInstance().loadRepositories();
				UserSyncJob.registerConfiguration();
				SwivelTransportManager.getInstance();
				AgentManager.getInstance().loadAgents();
				PeerManager.getInstance().loadPeers();
				ThirdPartyManager.getInstance().loadThirdParties();
				RadiusManager.getInstance().loadServerConfiguration();

				// Read after every manager has loaded, so the schedule items below are registered
				// with their defaults only if none were set.
				jobs = ConfigurationStore.getSection("server").getGroup("jobs");

				// Stops Quartz from checking online for updates at startup.
				System.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
				scheduler = StdSchedulerFactory.getDefaultScheduler();
				// Must be set before any job is scheduled, so the singleton jobs get their shared
				// instances.
				scheduler.setJobFactory(new SingletonJobFactory());
				scheduleJob(SessionQueue.class, "sessioncleanup", 120L);
				// 24 × 60 × 60 = 86400 seconds, once a day.
				scheduleJob(PinExpiry.class, "pinexpiry", 24L * 60 * 60);
				// At second 0 of every tenth minute.
				scheduleCronJob(UserSyncJob.class, "usersync", "0 0/10 * * * ?");
				scheduleJob(SwivelTransportManager.class, "messagequeue", 5L);
				scheduleJob(PeerSyncJob.class, "peersync", 60L);
				scheduler.start();
				logger.debugLeaving();
			}
		catch (Exception e)
			{
				logger.fatal("LOG_STARTUP_FAILED", e);
				// Rethrown so the container marks the application as failed to start.
				throw new RuntimeException(e);
			}
	}

	/**
	 * Stops what {@link #start(String)} started, in reverse order.
	 */
	public void stop()
	{
		logger.debugEntering();
		try
			{
				// shutdown(true) waits for running jobs to finish before the managers they use are
				// stopped below.
				if (scheduler != null) scheduler.shutdown(true);
			}
		catch (SchedulerException e)
			{
				logger.error("LOG_SHUTDOWN_FAILED", e);
			}
		RadiusManager.getInstance().stopServer();
		SwivelTransportManager.getInstance().unloadTransports();
		SwivelDatabase.close();
		logger.debugLeaving();
		// Closed last so the stop steps above can still log.
		PINsafeLogManager.getInstance().close();
	}

	public Scheduler getScheduler()
	{
		return scheduler;
	}

	/**
	 * Schedules <i>jobClass</i> to run every <i>item</i> seconds of server/jobs, registering the item
	 * with <i>defaultSeconds</i> if no class has.
	 */
	private void scheduleJob(Class<? extends Job> jobClass, String item, long defaultSeconds) throws SchedulerException
	{
		// Range 1 to Integer.MAX_VALUE seconds. The long multiply keeps 2147483647 × 1000 ≈ 2.1 ×
		// 10^12 ms from overflowing.
		jobs.registerLong(item, defaultSeconds, 1L, Integer.MAX_VALUE);
		long interval = jobs.getLong(item) * 1000L;
		Trigger trigger = new SimpleTrigger(item, JOB_GROUP, SimpleTrigger.REPEAT_INDEFINITELY, interval);
		// The first run is one interval after scheduling, not immediate; the message queue, for
		// example, first runs 5 seconds in.
		trigger.setStartTime(new java.util.Date(System.currentTimeMillis() + interval));
		scheduler.scheduleJob(new JobDetail(item, JOB_GROUP, jobClass), trigger);
	}

	/**
	 * Schedules <i>jobClass</i> at the Quartz cron expression of the <i>item</i> of server/jobs, registering
	 * the item with <i>defaultCron</i> if no class has. An expression that is not valid (such as the number
	 * an older configuration held) gives way to the default.
	 */
	private void scheduleCronJob(Class<? extends Job> jobClass, String item, String defaultCron) throws Exception
	{
		jobs.registerString(item, defaultCron);
		String cron = jobs.getString(item);
		// An invalid expression falls back to the default rather than failing startup.
		if (!CronExpression.isValidExpression(cron))
			{
				logger.error("LOG_JOB_SCHEDULE_INVALID", item, cron, defaultCron);
				cron = defaultCron;
			}
		scheduler.scheduleJob(new JobDetail(item, JOB_GROUP, jobClass), new CronTrigger(item, JOB_GROUP, cron));
	}

	/**
	 * Hands Quartz the singletons of the jobs whose constructors are private.
	 */
	private static class SingletonJobFactory implements JobFactory
	{
		private final SimpleJobFactory simple = new SimpleJobFactory();

		public Job newJob(TriggerFiredBundle bundle) throws SchedulerException
		{
			// These two classes get their shared instance, so state carries across firings; every
			// other job gets a new instance from SimpleJobFactory on each firing.
			if (bundle.getJobDetail().getJobClass() == SessionQueue.class) return SessionQueue.getInstance();
			if (bundle.getJobDetail().getJobClass() == SwivelTransportManager.class) return SwivelTransportManager.getInstance();
			return simple.newJob(bundle);
		}
	}
}
