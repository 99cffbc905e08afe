/*
 * Blocks both reset-code and reset requests unless the selfreset group's user_reset_allowed
 * setting is true. Both hooks use the same check and report AGENT_ERROR_RESET_DISABLED.
 */
package com.dalrevel.policy;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;

/************************************************************************
 *
 * Reset enabled policy
 *
 */
public class ResetEnabled extends Policy
{
	private static ConfigurationGroup selfResetGroup;

	public final static String AGENT_ERROR_RESET_DISABLED = "AGENT_ERROR_RESET_DISABLED";

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(ResetEnabled.class);

	public static void registerConfiguration()
	{
		logger.debugEntering();

		selfResetGroup = policySection.getGroup("selfreset");
		selfResetGroup.registerBoolean("user_reset_allowed", false);

		logger.debugLeaving();
	}

	@Override
	public Result resetCode(SwivelData userData)
	{
		logger.debugEntering(userData);
		Result result;

		// The setting is read on every call instead of being held in this class, and
		// registerConfiguration must already have bound selfResetGroup.
		if(selfResetGroup.getBoolean("user_reset_allowed"))
			result = Result.PASS;
		else
			result = Result.ERROR;

		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result reset(SwivelData userData)
	{
		logger.debugEntering(userData);
		Result result;

		// Same rule as resetCode; changing only one of them would make the two hooks give
		// different results for the same user.
		if(selfResetGroup.getBoolean("user_reset_allowed"))
			result = Result.PASS;
		else
			result = Result.ERROR;

		logger.debugLeaving(result);
		return result;
	}

	@Override
	public String getLastError()
	{
		logger.debugEntering();
		logger.debugLeaving(AGENT_ERROR_RESET_DISABLED);
		return AGENT_ERROR_RESET_DISABLED;
	}
}
