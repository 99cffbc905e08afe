/*
 * Rejects a PIN change that has no password while the enforcepassword setting of the password
 * group is on, and otherwise lets every PIN change pass. registerConfiguration stores the group in
 * a static field that changePIN reads. It must therefore be called first, or passwordGroup is
 * still null.
 */
package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;

/************************************************************************
 *
 * Enforce password policy: when passwords are enforced, a new PIN must
 * come with a password
 *
 */
public class EnforcePassword extends Policy
{
	private static ConfigurationGroup passwordGroup;

	public final static String AGENT_ERROR_PASSWORD_REQUIRED = "AGENT_ERROR_PASSWORD_REQUIRED";

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(EnforcePassword.class);

	public static void registerConfiguration()
	{
		logger.debugEntering();

		passwordGroup = policySection.getGroup("password");
		passwordGroup.registerBoolean("enforcepassword", false);

		logger.debugLeaving();
	}

	@Override
	public Result changePIN(SwivelData userData, Auth.Channel channel,
            				String newPassword, String newPIN)
	{
		logger.debugEntering(userData, channel);
		Result result;

		// Null and the empty string both count as no password. With the setting off, which is its
		// default, both of them pass.
		if(passwordGroup.getBoolean("enforcepassword") &&
		   ((newPassword == null) || (newPassword.length() == 0)))
			result = Result.ERROR;
		else
			result = Result.PASS;

		logger.debugLeaving(result);
		return result;
	}

	@Override
	public String getLastError()
	{
		logger.debugEntering();
		logger.debugLeaving(AGENT_ERROR_PASSWORD_REQUIRED);
		return AGENT_ERROR_PASSWORD_REQUIRED;
	}
}
