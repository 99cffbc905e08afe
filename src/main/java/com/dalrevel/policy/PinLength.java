/*
 * Rejects a new PIN shorter than the pinsize setting or longer than 10 characters, reading the
 * setting from the policy pin group that registerConfiguration binds.
 */
package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;

/************************************************************************
 *
 * PIN length policy
 *
 */
public class PinLength extends Policy
{
	private static ConfigurationGroup pinGroup;

	public final static String AGENT_ERROR_PIN_SIZE = "AGENT_ERROR_PIN_SIZE";

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(PinLength.class);

	public static void registerConfiguration()
	{
		logger.debugEntering();

		pinGroup = policySection.getGroup("pin");
		pinGroup.registerLong("pinsize", 4, 4, 10);

		logger.debugLeaving();
	}

	@Override
	public Result changePIN(SwivelData userData, Auth.Channel channel, String newPassword, String newPIN)
	{
		logger.debugEntering(userData, channel);
		Result result;

		// Both bounds are inclusive and count characters of any kind. With pinsize 4, "123" fails,
		// "1234" passes and an 11-character PIN fails. The Long setting is unboxed for the
		// comparison.
		if((newPIN.length() >= pinGroup.getLong("pinsize")) &&
		   (newPIN.length() <= 10))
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
		logger.debugLeaving(AGENT_ERROR_PIN_SIZE);
		return AGENT_ERROR_PIN_SIZE;
	}
}
