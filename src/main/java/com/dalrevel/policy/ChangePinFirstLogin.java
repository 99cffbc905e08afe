/*
 * Blocks login for a user whose data carries the change-PIN-at-first-login flag: it sends a PIN
 * change notice and returns ERROR with a fixed error code, and every other user passes.
 * registerConfiguration registers two boolean settings in the pin group of the policy section,
 * both false by default.
 */
package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.MessageDispatcher;
import com.dalrevel.user.SwivelData;

/************************************************************************
 *
 * Change PIN at first login policy: a user whose PIN was created or reset
 * for him must change it before logging in
 *
 */
public class ChangePinFirstLogin extends Policy
{
	public final static String AGENT_ERROR_CHANGE_PIN_REQUIRED = "AGENT_ERROR_CHANGE_PIN_REQUIRED";

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(ChangePinFirstLogin.class);

	public static void registerConfiguration()
	{
		logger.debugEntering();

		ConfigurationGroup pinGroup = policySection.getGroup("pin");
		pinGroup.registerBoolean("changeaftercreate", false);
		pinGroup.registerBoolean("changeafterreset", false);

		logger.debugLeaving();
	}

	@Override
	public Result login(SwivelData userData, Auth.Channel channel)
	{
		logger.debugEntering(userData, channel);
		Result result;

		if(userData.getPolicyFlag(SwivelData.PolicyFlag.CHANGEPIN_FIRST_LOGIN))
		{
			// The notice goes out before ERROR is returned, so each blocked login attempt sends
			// another message.
			MessageDispatcher.sendPinChangeRequired(userData);
			result = Result.ERROR;
		}
		else
			result = Result.PASS;

		logger.debugLeaving(result);
		return result;
	}

	@Override
	public String getLastError()
	{
		logger.debugEntering();
		// The same code is returned whatever login decided.
		logger.debugLeaving(AGENT_ERROR_CHANGE_PIN_REQUIRED);
		return AGENT_ERROR_CHANGE_PIN_REQUIRED;
	}
}
