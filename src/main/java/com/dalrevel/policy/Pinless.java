/*
 * Refuses PIN changes for users in the PINLESS group and lets every other user through. Its
 * registerConfiguration adds the otclength setting to the policy pin group.
 */
package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;

/************************************************************************
 *
 * Pinless policy
 *
 */
public class Pinless extends Policy
{
	public final static String AGENT_ERROR_CHANGE_PIN_NOT_ALLOWED = "AGENT_ERROR_CHANGE_PIN_NOT_ALLOWED";

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(Pinless.class);

	public static void registerConfiguration()
	{
		logger.debugEntering();

		ConfigurationGroup group = ConfigurationStore.getSection("policy").getGroup("pin");
		group.registerLong("otclength", 6, 4, 8);

		logger.debugLeaving();
	}

	@Override
	public Result changePIN(SwivelData userData, Auth.Channel channel,
            				String newPassword, String newPIN)
	{
		logger.debugEntering(userData, channel);
		Result result;

		// Group membership is read from the user record on each call, so a user who has been moved
		// into or out of PINLESS is judged by the current record.
		if(!userData.getGroups().contains(SwivelData.Group.PINLESS))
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
		logger.debugLeaving(AGENT_ERROR_CHANGE_PIN_NOT_ALLOWED);
		return AGENT_ERROR_CHANGE_PIN_NOT_ALLOWED;
	}
}
