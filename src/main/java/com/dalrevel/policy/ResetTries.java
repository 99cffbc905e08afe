/*
 * Locks a user's account once their count of reset attempts reaches a configured limit.
 * registerConfiguration must run before any check, because it sets the shared static
 * selfResetGroup that checkResetTries reads. resetCode and reset run the same check and turn a
 * failure into Result.ERROR. getLastError then supplies the message key that explains it.
 */
package com.dalrevel.policy;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.LanguageStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.MessageDispatcher;
import com.dalrevel.user.SwivelData;

/**
 *
 * Policy to check the number of reset attempts.
 *
 */
public class ResetTries extends Policy
{
	private static ConfigurationGroup selfResetGroup;

	public static final String AGENT_ERROR_USER_RESET_TRIES_EXCEEDED = "AGENT_ERROR_USER_RESET_TRIES_EXCEEDED";
	
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(ResetTries.class);

	public static void registerConfiguration()
	{
		logger.debugEntering();
		selfResetGroup = policySection.getGroup("selfreset");
		// The limit defaults to 3 and is held between 0 and 127, so the intValue conversion in
		// checkResetTries cannot overflow.
		selfResetGroup.registerLong("reset_tries", 3L, 0L, 127L);
		logger.debugLeaving();
	}

	private boolean checkResetTries(SwivelData userData)
	{
		logger.debugEntering(userData);
		boolean result;
		// The limit is read on every call, so a changed setting applies to the next check without
		// re-registering.
		int resetTries = selfResetGroup.getLong("reset_tries").intValue();

		// A limit of 0 disables the check
		if (resetTries != 0 && userData.getResetCount() >= resetTries)
		{
			// The lock flag, the lock timestamp and the account-locked message are all applied to
			// the same userData before false is returned.
			userData.setPolicyFlag(SwivelData.PolicyFlag.LOCKED, true);
			userData.updateTimestamp(SwivelData.Timestamp.LOCKED);
			MessageDispatcher.sendAccountLocked(userData);
			result = false;
			logger.warn("LOG_USER_LOCKED", userData.getUsername(), LanguageStore
					.getPhrase(AGENT_ERROR_USER_RESET_TRIES_EXCEEDED));
		}
		else
		{
			result = true;
		}
		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result resetCode(SwivelData userData)
	{
		logger.debugEntering(userData);
		Result result = checkResetTries(userData) ? Result.PASS : Result.ERROR;
		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result reset(SwivelData userData)
	{
		logger.debugEntering(userData);
		Result result = checkResetTries(userData) ? Result.PASS : Result.ERROR;
		logger.debugLeaving(result);
		return result;
	}

	@Override
	public String getLastError()
	{
		logger.debugEntering();
		logger.debugLeaving(AGENT_ERROR_USER_RESET_TRIES_EXCEEDED);
		// The same key is returned whether or not a check has failed.
		return AGENT_ERROR_USER_RESET_TRIES_EXCEEDED;
	}

}
