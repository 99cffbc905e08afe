/*
 * Applies the stored radius settings to one RADIUSServer. The constructor binds the server group,
 * the logging choice, the NAS list and the peers list. readOneTimeConfig copies the host IP, ports
 * and session count into fields, so oneTimeConfigChanged can later compare them with the live
 * configuration. readConfig applies the settings that can change while the server runs.
 * readNASList and readProxyList rebuild the server's client and proxy-target lists.
 * RadiusManager's startServer calls the four read methods in that order, and later reloads call
 * only the ones that can be changed live.
 */
package com.dalrevel.radius;

import com.dalrevel.config.ConfigurationChoice;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.calvilin.radserver3.NAS;
import com.calvilin.radserver3.ProxyTarget;
import com.calvilin.radserver3.RADIUSServer;
import com.calvilin.radserver3.RADIUSServerException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class RadiusConfiguration
{
	private RADIUSServer rs;
	private ConfigurationGroup serverConfigGroup;
	ConfigurationChoice loggingChoice;
	private ConfigurationList nasList;
	private ConfigurationList proxyList;

	/**
	 * These start as values that no stored setting can match, so oneTimeConfigChanged returns true
	 * until readOneTimeConfig has run.
	 */
	private String hostIP = "";
	private int hostAuthport = -1;
	private int hostAccport = -1;
	private int maxSessions = -1;

	private static final String defaultHostName = "pinsafe";
	private static final String defaultHostIP = "127.0.0.1";

	private static final PINsafeLogger logger = PINsafeLogger.getLogger(RadiusConfiguration.class);

	public RadiusConfiguration(RADIUSServer rs)
	{
		logger.debugEntering(rs);
		serverConfigGroup = ConfigurationStore.getSection("radius").getGroup("server");
		loggingChoice = serverConfigGroup.getChoice("logging");
		nasList = ConfigurationStore.getSection("radius").getGroup("nas").getList("nas");
		proxyList = ConfigurationStore.getSection("server").getGroup("peers").getList("peers");
		this.rs = rs;
		logger.debugLeaving();
	}

	/**
	 * Check whether the one-off config values have changed (i.e. changes that require a stop/start of server)
	 * 
	 * @return true if one of the one-off configuration parameters has changed
	 */
	public boolean oneTimeConfigChanged()
	{
		logger.debugEntering();

		// A difference in any one of the four values is enough; RadiusManager then stops and
		// restarts the server instead of reconfiguring it.
		boolean result = !hostIP.equals(serverConfigGroup.getString("hostip"))
				|| hostAuthport != serverConfigGroup.getLong("authorizationport").intValue()
				|| hostAccport != serverConfigGroup.getLong("accountingport").intValue()
				|| maxSessions != serverConfigGroup.getLong("sessions").intValue();

		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Read the server's one-off configuration (i.e. parameters that require the server to be restarted)
	 * 
	 * @throws UnknownHostException
	 * @throws RADIUSServerException
	 */
	public void readOneTimeConfig() throws UnknownHostException, RADIUSServerException
	{
		logger.debugEntering();
		if (serverConfigGroup.getBoolean("debug"))
		{
			rs.startDebug();
		}
		else
		{
			rs.stopDebug();
		}
		hostAuthport = serverConfigGroup.getLong("authorizationport").intValue();
		hostAccport = serverConfigGroup.getLong("accountingport").intValue();
		if (hostAuthport > 0 && hostAccport > 0)
		{
			hostIP = serverConfigGroup.getString("hostip");
			InetAddress hostAddr;

			// An empty host IP turns on multihome and gives the server the loopback address as its
			// own address.
			if (hostIP.length() == 0)
			{
				rs.setMultihome(true);
				hostAddr = InetAddress.getByName(defaultHostIP);
			}
			else
			{
				rs.setMultihome(false);
				hostAddr = InetAddress.getByName(hostIP);
			}
			rs.setServerInfo(hostAddr, defaultHostName, hostAuthport, hostAccport);

		}
		maxSessions = serverConfigGroup.getLong("sessions").intValue();
		rs.setMaximumPackets(maxSessions);
		// The minimum is half the maximum with a floor of 1: 50 sessions gives 25, and 1 session
		// gives 0, which is raised to 1.
		int minSessions = Math.max(maxSessions / 2, 1);
		rs.setMinimumPackets(minSessions);
		logger.debugLeaving(null);
	}

	/**
	 * Read this server's configuration information
	 */
	public void readConfig()
	{
		logger.debugEntering();
		if (serverConfigGroup.getBoolean("debug"))
		{
			rs.startDebug();
		}
		else
		{
			rs.stopDebug();
		}

		String loggingValue = loggingChoice.getValue();

		// Any value other than failure, success or both, including none, turns server logging off.
		if (loggingValue.equals("failure"))
		{
			rs.setServerLogFailure();
		}
		else if (loggingValue.equals("success"))
		{
			rs.setServerLogSuccess();
		}
		else if (loggingValue.equals("both"))
		{
			rs.setServerLogAll();
		}
		else
		{
			rs.setServerLogNone();
		}

		rs.allowEmptyAttributes(serverConfigGroup.getBoolean("emptyattributes"));
		logger.debugLeaving();
	}

	/**
	 * Read the NAS list from the configuration
	 */
	public void readNASList()
	{
		logger.debugEntering();
		int count = nasList.length();
		ArrayList<NAS> newList = new ArrayList<NAS>(count);
		for (int i = 0; i < count; i++)
		{
			String name = nasList.getString(i, "name");
			String ip = nasList.getString(i, "ip");
			String secret = nasList.getSecret(i, "secret");
			// Rows with an empty name or IP are dropped without a log entry. A row whose address
			// fails to resolve is logged and skipped, and the remaining rows are still added.
			if (name.length() > 0 && ip.length() > 0)
			{
				try
				{
					InetAddress address = InetAddress.getByName(ip);
					NAS nas = new NAS(address, name, secret);
					newList.add(nas);
				}
				catch (Exception e)
				{
					logger.error("LOG_NAS_ERROR", name, e);
				}
			}
		}
		try
		{
			// The whole list is replaced in one call, so entries removed from the configuration
			// stop being accepted, and an empty configuration gives an empty array.
			rs.replaceNASList(newList.toArray(new NAS[newList.size()]));
		}
		catch (Exception e)
		{
			logger.error("LOG_NAS_LIST_ERROR", e);
		}
		logger.debugLeaving(null);
	}

	/**
	 * Read the list of proxy servers
	 */
	public void readProxyList()
	{
		logger.debugEntering();
		try
		{
			// Clearing first lets targets deleted from the configuration disappear. If clearing
			// fails, the error is logged and the loop still adds the current targets.
			rs.clearProxyTarget();
		}
		catch (Exception e)
		{
			logger.error("LOG_RADIUS_PROXY_ERROR", e);
		}
		for (int i = 0; i < proxyList.length(); i++)
		{
			String name = proxyList.getString(i, "name");
			String host = proxyList.getString(i, "host");
			int authPort = proxyList.getLong(i, "radiusauthport").intValue();
			int accPort = proxyList.getLong(i, "radiusaccport").intValue();
			String secret = proxyList.getSecret(i, "secret");
			if (name.length() > 0 && host.length() > 0)
			{
				try
				{
					InetAddress proxyAddress = InetAddress.getByName(host);
					rs.addProxyTarget(new ProxyTarget(name, proxyAddress, authPort, accPort, secret));
				}
				catch (UnknownHostException uhe)
				{
					// Host could not be resolved - skip this proxy target
				}
				catch (RADIUSServerException rse)
				{
					// A target the server refuses is logged, and the loop goes on to the next row.
					logger.error("LOG_RADIUS_PROXY_ERROR", rse);
				}
			}
		}
		logger.debugLeaving();
	}
}
