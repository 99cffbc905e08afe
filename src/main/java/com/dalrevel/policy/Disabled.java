/*
 * Refuses the session start, security strings, login, PIN change, reset code and reset actions for
 * a user whose data carries the DISABLED flag, returning ERROR, and returns PASS otherwise. All
 * six overrides share checkDisabled, so the flag is read again on each call. The channel, new
 * password and new PIN are ignored. getLastError always returns the disabled-user code.
 */
package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;

/************************************************************************
 *
 * Disabled account policy: a disabled user can do nothing until enabled
 *
 */
public class Disabled extends Policy
{
	public final static String AGENT_ERROR_USER_DISABLED = "AGENT_ERROR_USER_DISABLED";

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(Disabled.class);

	private Result checkDisabled(SwivelData userData)
	{
		logger.debugEntering(userData);
		// For example, a user with DISABLED set gets ERROR from login and from reset alike.
		Result result = userData.getPolicyFlag(SwivelData.PolicyFlag.DISABLED) ? Result.ERROR : Result.PASS;
		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result sessionStart(SwivelData userData)
	{
		return checkDisabled(userData);
	}

	@Override
	public Result securityStrings(SwivelData userData)
	{
		return checkDisabled(userData);
	}

	@Override
	public Result login(SwivelData userData, Auth.Channel channel)
	{
		return checkDisabled(userData);
	}

	@Override
	public Result changePIN(SwivelData userData, Auth.Channel channel,
            				String newPassword, String newPIN)
	{
		return checkDisabled(userData);
	}

	@Override
	public Result resetCode(SwivelData userData)
	{
		return checkDisabled(userData);
	}

	@Override
	public Result reset(SwivelData userData)
	{
		return checkDisabled(userData);
	}

	@Override
	public String getLastError()
	{
		logger.debugEntering();
		logger.debugLeaving(AGENT_ERROR_USER_DISABLED);
		return AGENT_ERROR_USER_DISABLED;
	}
}
