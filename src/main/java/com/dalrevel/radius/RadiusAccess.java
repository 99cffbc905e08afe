package com.dalrevel.radius;

import com.dalrevel.agent.AgentXML;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.LanguageStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.policy.Membership;
import com.dalrevel.user.LocalAuth;
import com.dalrevel.user.RepositoryManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelUserInterface;
import com.dalrevel.utility.Tuple;
import com.dalrevel.utility.Utility;
import com.calvilin.radserver3.AccessDropException;
import com.calvilin.radserver3.AccessImpl;
import com.calvilin.radserver3.AccessRejectException;
import com.calvilin.radserver3.AttributeList;
import com.calvilin.radserver3.AuthInfo;
import com.calvilin.radserver3.LogImpl;
import com.calvilin.radserver3.radutil.Util;

import java.util.Set;

/**
 * Authenticates the RADIUS Access-Requests (PAP) of the users in the user database, through
 * {@link LocalAuth}. The User-Password holds the user's password followed by the One Time Code,
 * and by ",NN" or "-NN" when the code answers the token or dual channel string with index NN.
 * The user must be in the RADIUS group and may use the NAS's agent group. Users held by a peer
 * are proxied to the peer before this ({@link RadiusProxy}).
 */
public class RadiusAccess extends AccessImpl
{
	/** RADIUS attribute Filter-Id */
	private static final int FILTER_ID = 11;

	/**
	 * Object for writing server log messages
	 */
	LogImpl svr = null;

	/**
	 * Object for writing debug log messages
	 */
	LogImpl dbg = null;

	private static final PINsafeLogger logger = PINsafeLogger.getLogger(RadiusAccess.class);

	/** 
	 * Pass the log objects into the RadiusAccess instance
	 * 
	 * @param svrLog the server log
	 * @param dbgLog the debug log
	 */
	public void logs(LogImpl svrLog, LogImpl dbgLog)
	{
		svr = svrLog;
		dbg = dbgLog;
	}

	/**
	 * Accept the request if the user's password and One Time Code are right, else reject it
	 * with the reason.
	 * 
	 * @param ai the request, and the place for the reply
	 * @throws AccessRejectException the request is refused
	 * @throws AccessDropException never
	 */
	public void authenticate(AuthInfo ai) throws AccessRejectException, AccessDropException
	{
		// error holds the outcome: null accepts, "" rejects with a generic reason, and any other
		// value is a phrase key for the reason.
		logger.debugEntering(ai);
		String username = ai.getName();
		String source = ai.getSourceAddress().getHostAddress();
		byte[] userPassword = ai.getDecodedUserPassword();
		// A request without a User-Password is handled as an empty string, which then fails the
		// split below.
		String combined = (userPassword == null) ? "" : Util.toUTF8(ai.trim(userPassword));
		LocalAuth auth = new LocalAuth();
		String error;
		String reposName = null;
		// userData is held open until closed below, or in the finally block on early exits.
		SwivelData userData = auth.getUserData(username);

		try
		{
			if (userData == null)
			{
				error = LocalAuth.AGENT_ERROR_NO_USER_DATA;
			}
			else if (!userData.getGroups().contains(SwivelData.Group.RADIUS))
			{
				error = Membership.AGENT_ERROR_USER_NOT_IN_GROUP;
			}
			else if (!userData.canUseAgent(RadiusManager.getAgentGroup(ai.getNAS().NASIdentifier)))
			{
				error = AgentXML.AGENT_ERROR_AGENT_ACCESS;
			}
			else
			{
				// The code length and repository name are read before userData is closed, because
				// neither is available afterwards.
				int otcLength = getOTCLength(userData);
				reposName = userData.getRepositoryName();
				userData.close();
				userData = null;
				String password;
				String OTC;
				try
				{
					password = Utility.extractPassword(combined, otcLength);
					OTC = Utility.extractOTC(combined, otcLength);
				}
				catch (RuntimeException e)
				{
					// Too short for a code of this length
					password = OTC = null;
				}
				// A null OTC means the password was too short to split, so the rejection has no
				// specific reason.
				if (OTC == null)
					error = "";
				else if (auth.login(source, username, password, OTC, null))
					error = null;
				else
					error = auth.getError();
			}
		}
		finally
		{
			// Closes userData only on the rejection paths, where it was not already closed and
			// nulled.
			if (userData != null)
				userData.close();
		}

		if (error != null)
		{
			String reason;
			if (error.length() == 0)
			{
				reason = "Login failed";
				logger.info("LOG_LOGIN_FAIL", username);
			}
			else
			{
				reason = LanguageStore.getPhrase(error, username);
				logger.info("LOG_LOGIN_ERROR", username, reason);
			}
			logger.debugLeaving(reason);
			throw new AccessRejectException(reason);
		}

		logger.info("LOG_LOGIN_PASS", username);
		ai.setAccessAccept();
		// Filter-Ids are added only after the Access-Accept is set, and only when "filterid" is
		// enabled.
		if (ConfigurationStore.getSection("radius").getGroup("server").getBoolean("filterid"))
		{
			addFilterIds(ai, reposName);
		}
		logger.debugLeaving();
	}

	/*
	 * The length of the user's One Time Code: the OTC length of a PINless user, else the length
	 * of the user's PIN.
	 */
	private static int getOTCLength(SwivelData userData)
	{
		if (userData.getGroups().contains(SwivelData.Group.PINLESS))
			return ConfigurationStore.getSection("policy").getGroup("pin").getLong("otclength").intValue();
		Tuple credentials = userData.getCredentials();
		String PIN = (credentials == null) ? null : (String) credentials.b();
		// A user with no credentials or PIN gets length 0.
		return (PIN == null) ? 0 : PIN.length();
	}

	/*
	 * Adds a Filter-Id to the Access-Accept for each repository group of the user.
	 */
	private static void addFilterIds(AuthInfo ai, String reposName)
	{
		SwivelUserInterface repository = RepositoryManager.getRepository();
		// With no repository, or no groups for the user, the accept carries no Filter-Id.
		Set<String> groups = (repository == null) ? null : repository.getGroups(reposName);
		if (groups != null)
		{
			AttributeList filterIds = new AttributeList();
			for (String group : groups)
			{
				filterIds.addAttribute(FILTER_ID, Util.toUTF8(group));
			}
			ai.appendResponseAttributes(filterIds);
		}
	}
}
