package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;

import java.util.Set;

/************************************************************************
 *
 * Group membership policy: a user authenticates only through the channels
 * of the groups the user is in (single channel, dual channel, token)
 *
 */
public class Membership extends Policy
{
	public final static String AGENT_ERROR_USER_NOT_IN_GROUP = "AGENT_ERROR_USER_NOT_IN_GROUP";

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(Membership.class);

	@Override
	public Result sessionStart(SwivelData userData)
	{
		logger.debugEntering(userData);
		Set<SwivelData.Group> groups = userData.getGroups();
		Result result;

		// A session string is shown on the single channel or sent on the dual channel
		if(groups.contains(SwivelData.Group.SINGLE) || groups.contains(SwivelData.Group.DUAL))
			result = Result.PASS;
		else
			result = Result.ERROR;

		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result securityStrings(SwivelData userData)
	{
		logger.debugEntering(userData);
		// Security strings are only issued to members of the token group.
		Result result = userData.getGroups().contains(SwivelData.Group.TOKEN) ? Result.PASS : Result.ERROR;
		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result login(SwivelData userData, Auth.Channel channel)
	{
		logger.debugEntering(userData, channel);
		Result result;

		// The channel name must match a group constant. A null channel gives ERROR, and a name
		// with no matching constant makes valueOf throw.
		if((channel != null) && userData.getGroups().contains(SwivelData.Group.valueOf(channel.name())))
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
		logger.debugLeaving(AGENT_ERROR_USER_NOT_IN_GROUP);
		return AGENT_ERROR_USER_NOT_IN_GROUP;
	}
}
