package com.dalrevel.radius;

import com.dalrevel.config.ConfigurationChoice;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationListener;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.logging.RadiusLog;
import com.dalrevel.logging.RadiusLogFactory;
import com.calvilin.radserver3.RADIUSServer;

import java.util.HashSet;
import java.util.Set;

public class RadiusManager implements ConfigurationListener
{
	private RadiusConfiguration conf;
	private RADIUSServer rs;
	ConfigurationGroup serverConfigGroup;
	private static ConfigurationList nasList;

	private static final PINsafeLogger logger = PINsafeLogger.getLogger(RadiusManager.class);

	private static final String[] loggingOptions =
	{ "none", "failure", "success", "both" };

	/**
	 * Get a Swivel group for a given RADIUS agent (may be empty)
	 * 
	 * @param agent
	 * @return the group associated with this RADIUS agent, or empty string if none
	 */
	public static String getAgentGroup(String agent)
	{
		// Scans from the last entry down, so if two NAS entries share a name, the later one wins.
		// Requires getInstance to have run, because nasList is set only in the constructor.
		int g = nasList.length();
		while (g-- > 0)
		{
			if (agent.equals(nasList.getString(g, "name")))
			{
				return nasList.getString(g, "group");
			}
		}
		return "";
	}

	public static Set<String> getAgentGroups()
	{
		int nAgents;
		// Makes sure nasList has been created and registered before it is read.
		getInstance();
		Set<String> s = new HashSet<String>(nAgents = nasList.length());
		while (nAgents-- > 0)
		{
			String g;
			// NAS entries with an empty group are left out of the set.
			if ((g = nasList.getString(nAgents, "group")).length() > 0)
			{
				s.add(g);
			}
		}
		return s;
	}

	private static RadiusManager rm = null;

	public static RadiusManager getInstance()
	{
		logger.debugEntering();
		// Lazily created, and the constructor registers the listeners and configuration items.
		if (rm == null)
		{
			rm = new RadiusManager();
		}
		logger.debugLeaving(rm);
		return rm;
	}

	private RadiusManager()
	{
		logger.debugEntering();
		// Register self with configuration store
		serverConfigGroup = ConfigurationStore.getSection("radius").getGroup("server");
		// Changes to the server, nas and peers groups all come back through reloadConfiguration.
		serverConfigGroup.addListener(this);

		// Register server configuration items
		serverConfigGroup.registerBoolean("enabled", false);
		serverConfigGroup.registerString("hostip", "");
		serverConfigGroup.registerLong("authorizationport", 1812, 1, 65535);
		serverConfigGroup.registerLong("accountingport", 1813, 1, 65535);
		serverConfigGroup.registerLong("sessions", 50, 1, 500);
		serverConfigGroup.registerBoolean("emptyattributes", false);
		serverConfigGroup.registerBoolean("filterid", false);
		ConfigurationChoice loggingChoice = serverConfigGroup.getChoice("logging");

		loggingChoice.registerOptions(loggingOptions);
		serverConfigGroup.registerBoolean("debug", false);

		// Register for NAS changes
		ConfigurationGroup nasConfigGroup = ConfigurationStore.getSection("radius").getGroup("nas");
		nasConfigGroup.addListener(this);
		nasList = nasConfigGroup.getList("nas");
		nasList.registerString("name", "");
		nasList.registerString("ip", "");
		nasList.registerSecret("secret");
		nasList.registerString("group", "");

		// Register for proxy server changes
		ConfigurationGroup peerConfigGroup = ConfigurationStore.getSection("server").getGroup("peers");
		peerConfigGroup.addListener(this);
		
		logger.debugLeaving();
	}

	/**
	 * Read the server's configuration and take appropriate actions
	 */
	public void loadServerConfiguration()
	{
		logger.debugEntering();
		if (serverConfigGroup.getBoolean("enabled"))
		{
			// conf is non-null only while the server runs, because startServer and stopServer null
			// it on failure or stop.
			if (conf == null)
			{
				// Not running, start server
				startServer();
			}
			else
			{
				// Server already running, check if one-off configuration values have changed
				if (conf.oneTimeConfigChanged())
				{
					// One-off config values have changed require a stop/start
					stopServer();
					// Values read only at start need a full restart to take effect.
					startServer();
				}
				else
				{
					// One-off configuration values unaffected - just dynamically reconfigure what we can
					conf.readConfig();
				}
			}
		}
		else
		{
			// Service disabled, stop it
			stopServer();
		}
		logger.debugLeaving();
	}
	
	/* (non-Javadoc)
	 * @see com.dalrevel.config.ConfigurationListener#reloadConfiguration(com.dalrevel.config.ConfigurationGroup)
	 */
	@Override
	public void reloadConfiguration(ConfigurationGroup group)
	{
		logger.debugEntering(group);
		// Dispatches on the group name. NAS and proxy lists are reread only while the server runs,
		// because startServer reads them anyway.
		if (group.getName().equals("server"))
		{
			loadServerConfiguration();
		}
		else if (group.getName().equals("nas"))
		{
			if (conf != null)
			{
				// Server is running, reconfigure NAS list
				conf.readNASList();
			}
		}
		else if (group.getName().equals("peers"))
		{
			if (conf != null)
			{
				// Server is running, reconfigure proxy list
				conf.readProxyList();
			}
		}
		logger.debugLeaving();		
	}
	
	/**
	 * Start the server and apply its configuration.
	 */
	private void startServer()
	{
		logger.debugEntering();
		try
		{
			rs = new RADIUSServer();
			rs.startSNMP();
			rs.setProxyCharacter('\0');
			rs.setServerLogImplFactory(new RadiusLogFactory(RadiusLog.Type.SERVER));
			rs.setDebugLogImplFactory(new RadiusLogFactory(RadiusLog.Type.DEBUG));
			// Configuration, NAS and proxy lists, and handler factories are all set before the
			// authentication and accounting listeners start, so the first request already sees
			// them.
			conf = new RadiusConfiguration(rs);
			conf.readOneTimeConfig();
			conf.readConfig();
			conf.readNASList();
			conf.readProxyList();
			rs.setAccessImplFactory(new RadiusAccessFactory());
			rs.setAccountingImplFactory(new RadiusAccountingFactory());
			rs.setProxyImplFactory(new RadiusProxyFactory());
			rs.startAuthenticationServer();
			rs.startAccountingServer();
			rs.setAcctDuplicateTTL(15);
			rs.setAuthDuplicateTTL(15);
			rs.setStateTTL(30);
		}
		catch (Exception e)
		{
			logger.error("LOG_RADIUS_SERVER_START_FAILED", e);
			// Tidy up here
			try
			{
				if (rs != null)
				{
					rs.stopServer();
					rs.stopSNMP();
				}
				// Clearing rs and conf marks the server as stopped, so the next
				// loadServerConfiguration with "enabled" tries a fresh start.
				rs = null;
				conf = null;
			}
			catch (Exception ex)
			{
				// Ignore errors
			}
		}
		logger.debugLeaving(null);
	}

	/**
	 * Stop the RADIUS server
	 */
	public void stopServer()
	{
		logger.debugEntering();
		try
		{
			if (rs != null)
			{
				rs.stopServer();
				rs.stopSNMP();
			}
			// Cleared even when the server was not running, so conf == null stays the "stopped"
			// marker.
			rs = null;
			conf = null;
		}
		catch (Exception e)
		{
			// Ignore errors
		}
		logger.debugLeaving(null);
	}

}
