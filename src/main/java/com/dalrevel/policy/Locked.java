/*
 * Refuses every policy action for a user whose LOCKED policy flag is set. Each of the six
 * overridden checks hands off to checkLocked, which reads the flag and answers ERROR or PASS.
 * getLastError then gives one fixed phrase ID to explain any refusal.
 */
package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;

/************************************************************************
 *
 * Locked account policy: a locked user can do nothing until unlocked
 *
 */
public class Locked extends Policy
{
	public final static String AGENT_ERROR_USER_LOCKED = "AGENT_ERROR_USER_LOCKED";

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(Locked.class);

	private Result checkLocked(SwivelData userData)
	{
		logger.debugEntering(userData);
		// Only reads the flag; in the shown code LoginTries is what sets it, so this class can
		// never unlock a user.
		Result result = userData.getPolicyFlag(SwivelData.PolicyFlag.LOCKED) ? Result.ERROR : Result.PASS;
		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result sessionStart(SwivelData userData)
	{
		return checkLocked(userData);
	}

	@Override
	public Result securityStrings(SwivelData userData)
	{
		return checkLocked(userData);
	}

	@Override
	public Result login(SwivelData userData, Auth.Channel channel)
	{
		return checkLocked(userData);
	}

	@Override
	public Result changePIN(SwivelData userData, Auth.Channel channel,
            				String newPassword, String newPIN)
	{
		return checkLocked(userData);
	}

	@Override
	public Result resetCode(SwivelData userData)
	{
		return checkLocked(userData);
	}

	@Override
	public Result reset(SwivelData userData)
	{
		return checkLocked(userData);
	}

	@Override
	public String getLastError()
	{
		logger.debugEntering();
		logger.debugLeaving(AGENT_ERROR_USER_LOCKED);
		// Constant whatever the user, since ERROR here has only the one cause.
		return AGENT_ERROR_USER_LOCKED;
	}
}
