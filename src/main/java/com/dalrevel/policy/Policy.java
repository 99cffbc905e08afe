/*
 * Base policy whose hooks all return PASS, so a subclass overrides only the events it checks.
 * PolicyChecker calls one hook per event on each policy. On ERROR or WARN, it asks the same policy
 * for getLastError or getLastWarning to get a message code. The static block binds the policy
 * configuration section before any subclass's registerConfiguration uses policySection.
 */
package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationSection;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;

/************************************************************************
 *
 * Base class for policy checks
 *
 */
public class Policy
{
	/**
	 * ERROR stops a PolicyChecker pass, WARN is collected and the pass goes on, and PASS has no
	 * effect.
	 */
	public enum Result {ERROR, WARN, PASS}

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(Policy.class);

	protected static ConfigurationSection policySection;

	static
	{
		policySection = ConfigurationStore.getSection("policy");
	}

	public static void registerConfiguration()
	{
		logger.debugEntering();
		logger.debugLeaving();
	}

	public Result sessionStart(SwivelData userData)
	{
		logger.debugEntering(userData);
		logger.debugLeaving(Result.PASS);
		return Result.PASS;
	}

	public Result securityStrings(SwivelData userData)
	{
		logger.debugEntering(userData);
		logger.debugLeaving(Result.PASS);
		return Result.PASS;
	}

	@SuppressWarnings("UnusedParameters")
	public Result login(SwivelData userData, Auth.Channel channel)
	{
		logger.debugEntering(userData, channel);
		logger.debugLeaving(Result.PASS);
		return Result.PASS;
	}

	@SuppressWarnings("UnusedParameters")
	public Result changePIN(SwivelData userData, Auth.Channel channel,
            				String newPassword, String newPIN)
	{
		logger.debugEntering(userData, channel);
		logger.debugLeaving(Result.PASS);
		return Result.PASS;
	}

	public Result resetCode(SwivelData userData)
	{
		logger.debugEntering(userData);
		logger.debugLeaving(Result.PASS);
		return Result.PASS;
	}

	public Result reset(SwivelData userData)
	{
		logger.debugEntering(userData);
		logger.debugLeaving(Result.PASS);
		return Result.PASS;
	}

	public Result sendSecurityString(SwivelData userData)
	{
		logger.debugEntering(userData);
		logger.debugLeaving(Result.PASS);
		return Result.PASS;
	}

	/**
	 * Fallback code used when a subclass returns ERROR without overriding this method.
	 */
	public String getLastError()
	{
		logger.debugEntering();
		logger.debugLeaving("AGENT_ERROR_GENERAL");
		return "AGENT_ERROR_GENERAL";
	}

	/**
	 * Returns an empty string, not null, for subclasses that do not override this method.
	 */
	public String getLastWarning()
	{
		logger.debugEntering();
		logger.debugLeaving("");
		return "";
	}
}
