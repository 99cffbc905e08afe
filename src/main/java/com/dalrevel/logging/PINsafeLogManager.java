/*
 * Builds the log4j appenders and keeps their settings in step with the logging and server SMTP
 * configuration. createDebugAppenders attaches a location-aware XML debug file and a console
 * appender directly to the root logger. createAppenders then registers the configuration keys,
 * builds the XML file, syslog and two SMTP appenders, applies the stored settings through
 * reloadConfiguration and places them behind two asynchronous appenders on the root and policy
 * loggers. Because the xml reload changes the debug appender's threshold, createDebugAppenders
 * must run before createAppenders. Later edits to a listened group call reloadConfiguration again,
 * which updates the shared appender fields in place, and close detaches and closes them all.
 */
package com.dalrevel.logging;

import com.dalrevel.config.ConfigurationChoice;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationListener;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.PathStore;

import java.io.IOException;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.net.SMTPAppender;
import org.apache.log4j.net.SyslogAppender;
import org.apache.log4j.xml.XMLLayout;

/**
 * Creates the log appenders and keeps them in line with the logging configuration.
 *
 */
public class PINsafeLogManager implements ConfigurationListener
{
	/**
	 * Level names offered for the xml and syslog level choices; reloadConfiguration parses the
	 * chosen one with Level.toLevel, and OFF silences the appender.
	 */
	private static final String[] LEVEL_OPTIONS = {"FATAL", "ERROR", "WARN", "INFO", "OFF"};
	/**
	 * Facility names offered for syslog; reloadConfiguration hands the chosen one to
	 * SyslogAppender.setFacility unchanged.
	 */
	private static final String[] SYSLOG_FACILITY_OPTIONS = {"KERN", "USER", "MAIL", "DAEMON", "AUTH", "SYSLOG", "LPR", "NEWS", "UUCP", "CRON", "AUTHPRIV", "FTP", "LOCAL0", "LOCAL1", "LOCAL2", "LOCAL3", "LOCAL4", "LOCAL5", "LOCAL6", "LOCAL7"};

	private ConfigurationGroup xmlGroup;
	private ConfigurationChoice xmlLevelChoice;

	private ConfigurationGroup syslogGroup;
	private ConfigurationChoice syslogLevelChoice;
	private ConfigurationChoice syslogFacilityChoice;

	private ConfigurationGroup smtpServerGroup;
	private ConfigurationGroup smtpLoggingGroup;

	private RollingFileAppender debugAppender;
	private ConsoleAppender consoleAppender;

	private AsyncAppender serverAsyncAppender;
	private RollingFileAppender xmlAppender;
	private SyslogAppender syslogAppender;
	private SMTPAppender smtpAppender;

	private AsyncAppender policyAsyncAppender;
	private SMTPAppender policyAppender;

	/**
	 * getInstance creates it on the first call with a plain null check and no synchronization.
	 */
	private static PINsafeLogManager instance = null;

	/**
	 * This class implements the singleton pattern. This method should be called
	 * to get the singleton instance. This class should not be instantiated
	 * directly by any other class.
	 *
	 * @return The singleton instance of this class.
	 */
	public static PINsafeLogManager getInstance()
	{
		if (instance == null)
		{
			instance = new PINsafeLogManager();
		}

		return instance;
	}

	private PINsafeLogManager()
	{
	}


	/**
	 * Declares every key, default and range in the logging and server sections and subscribes this
	 * object to the four groups, so later edits arrive through reloadConfiguration.
	 * createAppenders calls it first, before any appender reads its settings.
	 */
	private void registerConfiguration()
	{
		xmlGroup = ConfigurationStore.getSection("logging").getGroup("xml");
		xmlGroup.addListener(this);
		xmlLevelChoice = xmlGroup.getChoice("level");
		xmlLevelChoice.registerOptions(LEVEL_OPTIONS);
		xmlLevelChoice.setDefault("INFO");
		// Size in KiB, at least 1; reloadConfiguration multiplies it by 1024.
		xmlGroup.registerLong("filesize", 256L, 1L, 9007199254740991L);			// kib.
		// Number of rolled backups kept, where 0 makes the file truncate on rollover. The
		// Integer.MAX_VALUE bound lets reloadConfiguration narrow it to int without loss.
		xmlGroup.registerLong("files", 10L, 0L, Integer.MAX_VALUE);
		xmlGroup.registerBoolean("debug", false);

		syslogGroup = ConfigurationStore.getSection("logging").getGroup("syslog");
		syslogGroup.addListener(this);
		syslogLevelChoice = syslogGroup.getChoice("sysloglevel");
		syslogLevelChoice.registerOptions(LEVEL_OPTIONS);
		syslogLevelChoice.setDefault("OFF");
		// An empty host makes reloadConfiguration set the syslog appender to OFF, whatever level
		// is chosen.
		syslogGroup.registerString("sysloghost", "");
		syslogFacilityChoice = syslogGroup.getChoice("syslogfacility");
		syslogFacilityChoice.registerOptions(SYSLOG_FACILITY_OPTIONS);
		syslogFacilityChoice.setDefault("LOCAL0");

		smtpServerGroup = ConfigurationStore.getSection("server").getGroup("smtp");
		smtpServerGroup.addListener(this);
		smtpServerGroup.registerString("host", "localhost");
		smtpServerGroup.registerLong("port", 25L, 1L, 65535L);
		smtpServerGroup.registerBoolean("authenabled", false);
		smtpServerGroup.registerString("username", "");
		// Read only when authenabled is true; otherwise both mail appenders get null username and
		// password.
		smtpServerGroup.registerSecret("password");

		smtpLoggingGroup = ConfigurationStore.getSection("logging").getGroup("smtp");
		smtpLoggingGroup.addListener(this);
		smtpLoggingGroup.registerString("from", "PINsafe");
		smtpLoggingGroup.registerBoolean("senderrors", false);
		smtpLoggingGroup.registerString("toerrors", "");
		smtpLoggingGroup.registerString("subjecterrors", "PINsafe Error");
		smtpLoggingGroup.registerBoolean("sendpolicy", false);
		smtpLoggingGroup.registerString("topolicy", "");
		smtpLoggingGroup.registerString("subjectpolicy", "PINsafe Account Locked");
	}


	/* (non-Javadoc)
	 * @see com.dalrevel.config.ConfigurationListener#reloadConfiguration(com.dalrevel.config.ConfigurationGroup)
	 */
	public void reloadConfiguration(ConfigurationGroup group)
	{
		// xml
		if (group.getName().equals("xml"))
		{
			// The filesize is stored in KiB, so the default 256 becomes 262144 bytes per file
			// before it rolls.
			xmlAppender.setMaximumFileSize(xmlGroup.getLong("filesize") * 1024);
			xmlAppender.setMaxBackupIndex((int)xmlGroup.getLong("files").longValue());
			xmlAppender.setThreshold(Level.toLevel(xmlLevelChoice.getValue()));

			// Only switches the debug file between DEBUG and OFF. debugAppender is set by
			// createDebugAppenders, which therefore has to run before the first reload.
			if (xmlGroup.getBoolean("debug"))
			{
				debugAppender.setThreshold(Level.DEBUG);
			}
			else
			{
				debugAppender.setThreshold(Level.OFF);
			}
		}

		// syslog
		if (group.getName().equals("syslog"))
		{
			String syslogHost = syslogGroup.getString("sysloghost");
			// With no host the appender is only silenced, and the host and facility it had before
			// are left as they were.
			if (syslogHost.length() > 0)
			{
				syslogAppender.setSyslogHost(syslogHost);
				syslogAppender.setFacility(syslogFacilityChoice.getValue());
				syslogAppender.setThreshold(Level.toLevel(syslogLevelChoice.getValue()));
			}
			else
			{
				syslogAppender.setThreshold(Level.OFF);
			}
		}

		// smtp
		if (group.getName().equals("smtp"))
		{
			// This branch reads both the server and the logging smtp groups, so each mail appender
			// gets host, port and credentials together with its own recipients.
			String toErrors = smtpLoggingGroup.getString("toerrors");
			boolean smtpAuth = smtpServerGroup.getBoolean("authenabled");
			// Error mail needs both the flag and a recipient. The INFO threshold lets INFO and
			// above fill the 10-event buffer, while SMTPAppender's default evaluator sends a mail
			// only on ERROR or worse.
			if (smtpLoggingGroup.getBoolean("senderrors") && toErrors.length() > 0)
			{
				smtpAppender.setThreshold(Level.INFO);
				smtpAppender.setSMTPHost(smtpServerGroup.getString("host"));
				smtpAppender.setSMTPPort(smtpServerGroup.getLong("port").intValue());
				smtpAppender.setSMTPUsername(smtpAuth ? smtpServerGroup.getString("username") : null);
				smtpAppender.setSMTPPassword(smtpAuth ? smtpServerGroup.getSecret("password") : null);
				smtpAppender.setFrom(smtpLoggingGroup.getString("from"));
				smtpAppender.setTo(toErrors);
				smtpAppender.setSubject(smtpLoggingGroup.getString("subjecterrors"));
				// Comes after all the setters so the appender takes up the new host, credentials
				// and addresses.
				smtpAppender.activateOptions();
			}
			else
			{
				smtpAppender.setThreshold(Level.OFF);
			}

			String toPolicy = smtpLoggingGroup.getString("topolicy");
			if (smtpLoggingGroup.getBoolean("sendpolicy") && toPolicy.length() > 0)
			{
				// The WARN threshold matches WarnEvaluator, so every policy event that gets
				// through also triggers a mail carrying up to the last 5 buffered events.
				policyAppender.setThreshold(Level.WARN);
				policyAppender.setSMTPHost(smtpServerGroup.getString("host"));
				policyAppender.setSMTPPort(smtpServerGroup.getLong("port").intValue());
				policyAppender.setSMTPUsername(smtpAuth ? smtpServerGroup.getString("username") : null);
				policyAppender.setSMTPPassword(smtpAuth ? smtpServerGroup.getSecret("password") : null);
				policyAppender.setFrom(smtpLoggingGroup.getString("from"));
				policyAppender.setTo(toPolicy);
				policyAppender.setSubject(smtpLoggingGroup.getString("subjectpolicy"));
				policyAppender.activateOptions();
			}
			else
			{
				policyAppender.setThreshold(Level.OFF);
			}
		}
	}
	

	/**
	 * Attaches the debug file and the console straight to the root logger, outside the
	 * asynchronous appenders, so they are written on the logging thread.
	 */
	public void createDebugAppenders() throws IOException
	{
		XMLLayout debugLayout = new XMLLayout();
		// Location info makes each debug record carry the caller's class, method and line, which
		// log4j finds using PINsafeLogger's FQCN.
		debugLayout.setLocationInfo(true);
		debugAppender = new RollingFileAppender(debugLayout, PathStore.getPath("DebugLogFile"));
		debugAppender.setEncoding("UTF-8");
		// Starts at DEBUG; the first xml reload in createAppenders sets it to OFF unless the debug
		// flag is true.
		debugAppender.setThreshold(Level.DEBUG);

		PatternLayout consoleLayout = new PatternLayout("%-5p: %m\n");
		consoleAppender = new ConsoleAppender(consoleLayout);
		// Only ERROR and FATAL reach the console.
		consoleAppender.setThreshold(Level.ERROR);

		Logger root = Logger.getRootLogger();
		root.addAppender(debugAppender);
		root.addAppender(consoleAppender);
	}


	/**
	 * Builds every configurable appender silenced, then the three reload calls apply the stored
	 * settings before anything is attached to a logger.
	 */
	public void createAppenders() throws IOException
	{
		registerConfiguration();

        xmlAppender = new RollingFileAppender(new XMLLayout(), PathStore.getPath("LogFile"));
        xmlAppender.setEncoding("UTF-8");
        xmlAppender.setThreshold(Level.OFF);

        PatternLayout syslogLayout = new PatternLayout("PINsafe[%t]: %-5p %x - %m");
		syslogAppender = new SyslogAppender();
		syslogAppender.setLayout(syslogLayout);
		syslogAppender.setThreshold(Level.OFF);

        PatternLayout smtpLayout = new PatternLayout("%d{yyyy-MM-dd HH:mm:ss Z}: %-5p %x - %m\n");
		smtpAppender = new SMTPAppender();
		smtpAppender.setLayout(smtpLayout);
		// Keeps the last 10 events to include in each error mail.
		smtpAppender.setBufferSize(10);

        PatternLayout policyLayout = new PatternLayout("Date: %d{yyyy-MM-dd HH:mm:ss Z}\nAgent: %x\nMessage: %m\n");
		// WarnEvaluator replaces SMTPAppender's default ERROR trigger, so WARN events already send
		// a mail.
		policyAppender = new SMTPAppender(new WarnEvaluator());
		policyAppender.setLayout(policyLayout);
		policyAppender.setBufferSize(5);

		reloadConfiguration(xmlGroup);
		reloadConfiguration(syslogGroup);
		// smtpLoggingGroup stands for the whole smtp branch, which also reads the server smtp
		// group.
		reloadConfiguration(smtpLoggingGroup);

		serverAsyncAppender = new AsyncAppender();
		// Filters before the hand-off, so DEBUG events never reach the xml, syslog or mail
		// appenders whatever their own thresholds.
		serverAsyncAppender.setThreshold(Level.INFO);

		policyAsyncAppender = new AsyncAppender();
		policyAsyncAppender.setThreshold(Level.WARN);

		serverAsyncAppender.addAppender(xmlAppender);
		serverAsyncAppender.addAppender(syslogAppender);
		serverAsyncAppender.addAppender(smtpAppender);

		policyAsyncAppender.addAppender(policyAppender);

		Logger root = Logger.getRootLogger();
		root.addAppender(serverAsyncAppender);

		// Policy events go to the policy mail appender; with log4j's default additivity they also
		// reach the root logger's appenders.
		Logger policy = PINsafeLogger.getLogger("com.dalrevel.policy");
		policy.addAppender(policyAsyncAppender);
	}


	/**
	 * Detaches each asynchronous appender from its logger before closing it, so no new events are
	 * queued to a closed appender. It then closes the inner appenders and last the debug and
	 * console appenders.
	 */
	public void close()
	{
		Logger root = Logger.getRootLogger();
		root.removeAppender(serverAsyncAppender);

		serverAsyncAppender.close();

		Logger policy = PINsafeLogger.getLogger("com.dalrevel.policy");
		policy.removeAppender(policyAsyncAppender);

		policyAsyncAppender.close();

		xmlAppender.close();
		syslogAppender.close();
		smtpAppender.close();
		policyAppender.close();

		root.removeAppender(debugAppender);
		root.removeAppender(consoleAppender);
		debugAppender.close();
		consoleAppender.close();
	}
}
