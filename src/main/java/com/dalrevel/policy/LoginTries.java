/*
 * Locks a user once their failed-attempt count reaches a configured limit. registerConfiguration
 * must run first: it stores the policy "general" group in the shared static field and registers
 * logintries (default 3, range 0 to 127). On login and PIN change, checkLoginTries compares the
 * lock count with that limit. At or above it, the user gets the LOCKED flag and timestamp, an
 * account-locked message is sent, a warning is logged and ERROR is returned.
 */
package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.LanguageStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.MessageDispatcher;
import com.dalrevel.user.SwivelData;

/**
 *
 * Policy to check the number of failed logins: at the limit the user is locked.
 *
 */
public class LoginTries extends Policy
{
	/**
	 * Shared by all instances and null until registerConfiguration runs, so checkLoginTries would
	 * throw NullPointerException if called earlier.
	 */
	private static ConfigurationGroup generalGroup;

	public static final String AGENT_ERROR_USER_LOGIN_TRIES_EXCEEDED = "AGENT_ERROR_USER_LOGIN_TRIES_EXCEEDED";

	private static final PINsafeLogger logger = PINsafeLogger.getLogger(LoginTries.class);

	public static void registerConfiguration()
	{
		logger.debugEntering();
		generalGroup = policySection.getGroup("general");
		generalGroup.registerLong("logintries", 3L, 0L, 127L);
		logger.debugLeaving();
	}

	private boolean checkLoginTries(SwivelData userData)
	{
		logger.debugEntering(userData);
		boolean result;
		int loginTries = generalGroup.getLong("logintries").intValue();

		// A limit of 0 disables the check
		if (loginTries != 0 && userData.getLockCount() >= loginTries)
		{
			// Example: with limit 3, a lock count of 3 locks the user while 2 passes. LocalAuth
			// runs this policy before testing the credentials, so the attempt after the third
			// failure is the one refused.
			userData.setPolicyFlag(SwivelData.PolicyFlag.LOCKED, true);
			userData.updateTimestamp(SwivelData.Timestamp.LOCKED);
			MessageDispatcher.sendAccountLocked(userData);
			result = false;
			logger.warn("LOG_USER_LOCKED", userData.getUsername(), LanguageStore
					.getPhrase(AGENT_ERROR_USER_LOGIN_TRIES_EXCEEDED));
		}
		else
		{
			result = true;
		}
		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result login(SwivelData userData, Auth.Channel channel)
	{
		logger.debugEntering(userData, channel);
		Result result = checkLoginTries(userData) ? Result.PASS : Result.ERROR;
		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result changePIN(SwivelData userData, Auth.Channel channel,
            				String newPassword, String newPIN)
	{
		logger.debugEntering(userData, channel);
		Result result = checkLoginTries(userData) ? Result.PASS : Result.ERROR;
		logger.debugLeaving(result);
		return result;
	}

	@Override
	public String getLastError()
	{
		logger.debugEntering();
		logger.debugLeaving(AGENT_ERROR_USER_LOGIN_TRIES_EXCEEDED);
		return AGENT_ERROR_USER_LOGIN_TRIES_EXCEEDED;
	}

}
