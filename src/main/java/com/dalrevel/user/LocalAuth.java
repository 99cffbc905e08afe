package com.dalrevel.user;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.MessageDispatcher;
import com.dalrevel.policy.Policy;
import com.dalrevel.policy.PolicyChecker;
import com.dalrevel.session.LocalSession;
import com.dalrevel.session.Session;
import com.dalrevel.session.SessionQueue;
import com.dalrevel.thirdParty.ThirdPartyChecker;
import com.dalrevel.utility.SecurityString;
import com.dalrevel.utility.SwivelCodec;
import com.dalrevel.utility.Tuple;
import com.dalrevel.utility.Utility;
import com.dalrevel.utility.Validate;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Authenticates the users held in the local user database ({@link SwivelDatabase}). Every
 * action first runs the policy checks ({@link PolicyChecker}); the third party checks
 * ({@link ThirdPartyChecker}) run before the action takes effect.
 * <p>
 * An OTC answers either the security string of the user's session (shown on the single
 * channel or sent on the dual channel) or, when it ends in ",NN" or "-NN", the token string
 * (or failing that the dual channel string) with index NN. A PINless user's OTC is the
 * string itself; any other OTC decodes ({@link SwivelCodec}) to the user's PIN.
 */
public class LocalAuth implements Auth
{
	/**
	 * Phrase IDs left in _error; callers read them back through getError.
	 */
	public static final String AGENT_ERROR_GENERAL = "AGENT_ERROR_GENERAL";
	public static final String AGENT_ERROR_NO_USER_DATA = "AGENT_ERROR_NO_USER_DATA";
	public static final String AGENT_ERROR_SESSION = "AGENT_ERROR_SESSION";

	/** Number of token strings handed out at a time: a token index has two digits */
	private static final int TOKEN_STRING_COUNT = 99;

	/**
	 * One instance of each checker per LocalAuth. The action methods read the checker's warnings,
	 * error and return values after each call.
	 */
	private PolicyChecker policyChecker;
	private ThirdPartyChecker thirdPartyChecker;

	/**
	 * Per-action state is cleared by startAction, so a LocalAuth serves one action at a time.
	 */
	private String _error = "";
	private ArrayList<String> _warnings = new ArrayList<String>();
	private Hashtable<String, String> _thirdPartyReturn = null;

	/** The channel and session the OTC being checked answers (set by findChannel) */
	private Auth.Channel _channel;
	private LocalSession _session;

	private static final PINsafeLogger logger = PINsafeLogger.getLogger(LocalAuth.class);

	/**
	 * The constructor.
	 */
	public LocalAuth()
	{
		logger.debugEntering();
		policyChecker = new PolicyChecker();
		thirdPartyChecker = new ThirdPartyChecker();
		logger.debugLeaving();
	}

	/**
	 * Return whether this auth method handles this username.
	 * 
	 * @param username
	 *            the username.
	 * @return whether the user is in the user database.
	 */
	public static boolean handlesUser(String username)
	{
		logger.debugEntering(username);
		// The lookup answers only whether the user is in the local database, not whether the user
		// may act.
		boolean result = SwivelDatabase.containsUser(username);
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Return the user's data, which the caller closes.
	 * 
	 * @param username
	 *            the username.
	 * @return the user's data, or null for an unknown user.
	 */
	public SwivelData getUserData(String username)
	{
		logger.debugEntering(username);
		SwivelData userData = SwivelDatabase.getUser(username);
		logger.debugLeaving(userData);
		return userData;
	}

	/**
	 * Return the last error: a phrase ID, or "" when the action just failed.
	 * 
	 * @return the last error.
	 */
	public String getError()
	{
		logger.debugEntering();
		logger.debugLeaving(_error);
		return _error;
	}

	/**
	 * Return the policy warnings of the last action.
	 * 
	 * @return the warnings, as phrase IDs.
	 */
	public ArrayList<String> getWarnings()
	{
		logger.debugEntering();
		logger.debugLeaving(_warnings);
		return _warnings;
	}

	/**
	 * Return what the third parties returned for the last action.
	 * 
	 * @return the third party data, keyed by third party ID.
	 */
	public Hashtable<String, String> getThirdPartyReturn()
	{
		logger.debugEntering();
		logger.debugLeaving(_thirdPartyReturn);
		return _thirdPartyReturn;
	}

	/**
	 * Start a session for this user, with a fresh security string. When a check fails
	 * the user gets a fake session instead, so no earlier session stays valid.
	 * 
	 * @param source
	 *            the source of the request.
	 * @param username
	 *            the username.
	 * @param thirdPartyData
	 *            parameters relevant to third party authentication providers.
	 * @return the session ID, or "" when a check failed.
	 */
	public String sessionStart(String source, String username, Hashtable<String, String> thirdPartyData)
	{
		logger.debugEntering(source, username, thirdPartyData);
		String sessionID = "";
		SwivelData userData = null;
		// Clears the error, warnings, third party return, channel and session the previous action
		// left.
		startAction();
		try
		{
			userData = SwivelDatabase.getUser(username);
			if (userData == null)
			{
				_error = AGENT_ERROR_NO_USER_DATA;
			}
			else if (passPolicy(policyChecker.checkSessionStart(userData))
					&& passThirdParty(source, username, Action.SESSIONSTART, thirdPartyData))
			{
				LocalSession session = SessionQueue.createLocalSession(username, userData);
				if (session != null)
					sessionID = session.getSessionID();
				else
					_error = AGENT_ERROR_GENERAL;
			}
			// This also runs for an unknown user and for any failed check, so a failed start
			// leaves a fake session in place of the user's earlier one.
			if (sessionID.length() == 0)
			{
				SessionQueue.createFakeSession(username);
			}
		}
		catch (Exception e)
		{
			logger.warn("LOG_SESSIONSTART_EXCEPTION", username, e);
			_error = AGENT_ERROR_GENERAL;
		}
		finally
		{
			close(userData);
		}
		logger.debugLeaving(sessionID);
		return sessionID;
	}

	/**
	 * Check a password and OTC. A wrong one counts towards locking the user.
	 * 
	 * @param source
	 *            the source of the request.
	 * @param username
	 *            the username.
	 * @param password
	 *            the password.
	 * @param OTC
	 *            the One Time Code, followed by ",NN" for a token or dual channel string.
	 * @param thirdPartyData
	 *            parameters relevant to third party authentication providers.
	 * @return success.
	 */
	public boolean login(String source, String username, String password, String OTC, Hashtable<String, String> thirdPartyData)
	{
		logger.debugEntering(source, username, thirdPartyData);
		boolean result = false;
		SwivelData userData = null;
		startAction();
		try
		{
			userData = SwivelDatabase.getUser(username);
			if (userData == null)
			{
				_error = AGENT_ERROR_NO_USER_DATA;
			}
			else if (Validate.validateOTC(OTC) && findChannel(userData, username, OTC)
					&& passPolicy(policyChecker.checkLogin(userData, _channel)))
			{
				// Fetching an indexed string deletes it and every lower index, so a wrong OTC
				// still uses it up.
				if (!checkCredentials(userData, password, OTC, getSecurityString(userData, OTC)))
				{
					// Only a wrong password or OTC counts towards the lock. A policy or third
					// party failure leaves the count alone.
					userData.incLockCount();
				}
				else if (passThirdParty(source, username, Action.LOGIN, thirdPartyData))
				{
					userData.resetLockCount();
					userData.updateTimestamp(SwivelData.Timestamp.LOGIN);
					result = true;
				}
			}
		}
		catch (Exception e)
		{
			logger.warn("LOG_LOGIN_EXCEPTION", username, e);
			_error = AGENT_ERROR_GENERAL;
		}
		finally
		{
			close(userData);
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Change the password and PIN: the old OTC and the new OTC answer the same string.
	 * 
	 * @param source
	 *            the source of the request.
	 * @param username
	 *            the username.
	 * @param oldPassword
	 *            the password.
	 * @param newPassword
	 *            the new password.
	 * @param oldOTC
	 *            the One Time Code of the current PIN.
	 * @param newOTC
	 *            the One Time Code of the new PIN.
	 * @param thirdPartyData
	 *            parameters relevant to third party authentication providers.
	 * @return success.
	 */
	public boolean changePIN(String source, String username, String oldPassword, String newPassword, String oldOTC, String newOTC, Hashtable<String, String> thirdPartyData)
	{
		logger.debugEntering(source, username, thirdPartyData);
		boolean result = false;
		SwivelData userData = null;
		startAction();
		try
		{
			userData = SwivelDatabase.getUser(username);
			if (userData == null)
			{
				_error = AGENT_ERROR_NO_USER_DATA;
			}
			else if (Validate.validateOTC(oldOTC) && Validate.validateOTC(newOTC) && findChannel(userData, username, oldOTC))
			{
				// The same string decodes both OTCs, so the new OTC must answer the string the old
				// one answered.
				String securityString = getSecurityString(userData, oldOTC);
				// With no string the new PIN is "". checkCredentials then fails on the null
				// string, so "" is never stored.
				String newPIN = (securityString == null) ? "" : SwivelCodec.decode(newOTC, securityString);

				// The policy check comes before the credential check because it has to see the new
				// password and the new PIN.
				if (passPolicy(policyChecker.checkChangePIN(userData, _channel, newPassword, newPIN)))
				{
					if (!checkCredentials(userData, oldPassword, oldOTC, securityString))
					{
						userData.incLockCount();
					}
					else if (passThirdParty(source, username, Action.CHANGEPIN, thirdPartyData))
					{
						userData.setCredentials(newPassword, newPIN);
						userData.updateTimestamp(SwivelData.Timestamp.CHANGEPIN);
						// Clears the flag that forces a PIN change at first login, since the
						// change has now been made.
						userData.setPolicyFlag(SwivelData.PolicyFlag.CHANGEPIN_FIRST_LOGIN, false);
						userData.resetLockCount();
						MessageDispatcher.sendPinChanged(userData);
						result = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.warn("LOG_LOGIN_EXCEPTION", username, e);
			_error = AGENT_ERROR_GENERAL;
		}
		finally
		{
			close(userData);
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Create new token strings for this user, replacing the unused ones.
	 * 
	 * @param source
	 *            the source of the request.
	 * @param username
	 *            the username.
	 * @param thirdPartyData
	 *            parameters relevant to third party authentication providers.
	 * @return the strings, each followed by ';', or "" when a check failed.
	 */
	public String securityStrings(String source, String username, Hashtable<String, String> thirdPartyData)
	{
		logger.debugEntering(source, username, thirdPartyData);
		StringBuffer strings = new StringBuffer();
		SwivelData userData = null;
		startAction();
		try
		{
			userData = SwivelDatabase.getUser(username);
			if (userData == null)
			{
				_error = AGENT_ERROR_NO_USER_DATA;
			}
			else if (passPolicy(policyChecker.checkSecurityStrings(userData))
					&& passThirdParty(source, username, Action.SECURITYSTRINGS, thirdPartyData))
			{
				// A default string is 10 characters long. For a PINless user the string itself is
				// the OTC, so it takes the policy's OTC length.
				long length = 10L;
				if (userData.getGroups().contains(SwivelData.Group.PINLESS))
					length = ConfigurationStore.getSection("policy").getGroup("pin").getLong("otclength").longValue();

				// setTokenStrings stores these at indices 0 to 98, so a two-digit suffix reaches
				// every one.
				String[] tokenStrings = SecurityString.create(TOKEN_STRING_COUNT, length);
				if (userData.setTokenStrings(tokenStrings))
				{
					for (String tokenString : tokenStrings)
					{
						strings.append(tokenString);
						strings.append(';');
					}
				}
				else
					_error = AGENT_ERROR_GENERAL;
			}
		}
		catch (Exception e)
		{
			logger.warn("LOG_SECURITY_STRINGS_ERROR", username, e);
			_error = AGENT_ERROR_GENERAL;
			// Drops any half-built list, so a failure always returns "".
			strings.setLength(0);
		}
		finally
		{
			close(userData);
		}
		// The strings are secrets, so only a placeholder is logged.
		logger.debugLeaving("xxxx");
		return strings.toString();
	}

	/**
	 * Start a reset session for this user and send its reset code by the alert transport.
	 * 
	 * @param source
	 *            the source of the request.
	 * @param username
	 *            the username.
	 * @param thirdPartyData
	 *            parameters relevant to third party authentication providers.
	 * @return success.
	 */
	public boolean resetCode(String source, String username, Hashtable<String, String> thirdPartyData)
	{
		logger.debugEntering(source, username, thirdPartyData);
		boolean result = false;
		SwivelData userData = null;
		startAction();
		try
		{
			userData = SwivelDatabase.getUser(username);
			if (userData == null)
			{
				_error = AGENT_ERROR_NO_USER_DATA;
			}
			else if (passPolicy(policyChecker.checkResetCode(userData))
					&& passThirdParty(source, username, Action.RESETCODE, thirdPartyData))
			{
				result = MessageDispatcher.sendResetCode(userData);
				if (!result)
					_error = AGENT_ERROR_GENERAL;
			}
		}
		catch (Exception e)
		{
			logger.warn("LOG_RESETCODE_EXCEPTION", username, e);
			_error = AGENT_ERROR_GENERAL;
		}
		finally
		{
			close(userData);
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Check the reset code of the user's reset session and send the user new credentials.
	 * A wrong code counts towards locking the user.
	 * 
	 * @param source
	 *            the source of the request.
	 * @param username
	 *            the username.
	 * @param resetCode
	 *            the reset code the user received.
	 * @param thirdPartyData
	 *            parameters relevant to third party authentication providers.
	 * @return success.
	 */
	public boolean reset(String source, String username, String resetCode, Hashtable<String, String> thirdPartyData)
	{
		logger.debugEntering(source, username, thirdPartyData);
		boolean result = false;
		SwivelData userData = null;
		startAction();
		try
		{
			userData = SwivelDatabase.getUser(username);
			if (userData == null)
			{
				_error = AGENT_ERROR_NO_USER_DATA;
			}
			else if (passPolicy(policyChecker.checkReset(userData)))
			{
				Session session = SessionQueue.getSession(username);
				String code = (session instanceof LocalSession) ? ((LocalSession) session).getResetCode() : null;

				// With no reset session, or one without a code, the action fails without counting
				// against the user.
				if ((code == null) || (code.length() == 0))
				{
					_error = AGENT_ERROR_SESSION;
				}
				else if (!code.equals(resetCode))
				{
					// A wrong code counts towards the reset count, not the lock count. The reset
					// session stays, so the same code can be tried again.
					userData.incResetCount();
				}
				else if (passThirdParty(source, username, Action.RESET, thirdPartyData))
				{
					// The reset session is removed only after every check passes, so the code
					// cannot be used twice.
					SessionQueue.removeSession(username);
					userData.resetResetCount();
					userData.updateTimestamp(SwivelData.Timestamp.SELF_RESET);
					MessageDispatcher.sendCredentials(userData);
					result = true;
				}
			}
		}
		catch (Exception e)
		{
			logger.warn("LOG_RESET_EXCEPTION", username, e);
			_error = AGENT_ERROR_GENERAL;
		}
		finally
		{
			close(userData);
		}
		logger.debugLeaving(result);
		return result;
	}

	// Clears what the previous action left
	private void startAction()
	{
		_error = "";
		_warnings = new ArrayList<String>();
		_thirdPartyReturn = null;
		_channel = null;
		_session = null;
	}

	// Takes the policy checker's result: its warnings, and its error on ERROR
	private boolean passPolicy(Policy.Result result)
	{
		logger.debugEntering(result);
		// Warnings are kept whether or not the check passed.
		_warnings = policyChecker.getWarnings();
		if (result == Policy.Result.ERROR)
			_error = policyChecker.getError();
		logger.debugLeaving(result != Policy.Result.ERROR);
		return result != Policy.Result.ERROR;
	}

	// Runs the third party checks: their error on failure, what they return on success
	private boolean passThirdParty(String source, String username, Action action, Hashtable<String, String> thirdPartyData)
	{
		logger.debugEntering(source, username, action);
		boolean result = thirdPartyChecker.checkThirdParty(source, username, action, thirdPartyData);
		if (result)
			_thirdPartyReturn = thirdPartyChecker.getThirdPartyReturn();
		else
			_error = thirdPartyChecker.getError();
		logger.debugLeaving(result);
		return result;
	}

	// The index of a token or dual channel string the OTC ends with, or -1
	private static int getIndex(String OTC)
	{
		// A string of fewer than 3 characters cannot hold a separator and two digits, so it is
		// never indexed.
		return (OTC.length() >= 3) ? Utility.extractIndex(OTC) : -1;
	}

	/*
	 * Finds the channel by which the OTC's string came: token or dual channel for an
	 * indexed OTC, else the channel the user's session string was delivered by. The session
	 * is used up. Without a delivered session string the error is AGENT_ERROR_SESSION.
	 */
	private boolean findChannel(SwivelData userData, String username, String OTC)
	{
		logger.debugEntering(username);
		// An indexed OTC goes to the token strings only while the user is in TOKEN and has some
		// left; otherwise it is read as a dual channel index.
		if (getIndex(OTC) >= 0)
		{
			if (userData.getGroups().contains(SwivelData.Group.TOKEN) && (userData.getUnusedTokenStrings() > 0))
				_channel = Auth.Channel.TOKEN;
			else
				_channel = Auth.Channel.DUAL;
		}
		else
		{
			Session session = SessionQueue.getSession(username);
			if ((session instanceof LocalSession) && ((LocalSession) session).getStringDelivered())
			{
				// The session is removed before the OTC is checked, so a session string answers
				// one attempt, right or wrong.
				SessionQueue.removeSession(username);
				_session = (LocalSession) session;
				_channel = _session.getDeliveredChannel();
			}
			// _channel is still null from startAction when no session had a delivered string.
			if (_channel == null)
				_error = AGENT_ERROR_SESSION;
		}
		logger.debugLeaving(_channel);
		return _channel != null;
	}

	// The string the OTC answers, on the channel findChannel found; a used string is gone
	private String getSecurityString(SwivelData userData, String OTC)
	{
		int index = getIndex(OTC);
		// Reached only after findChannel returned true, so for an unindexed OTC _session is set.
		if (index < 0)
			return _session.getSecurityString();
		if (_channel == Auth.Channel.TOKEN)
			return userData.getTokenString(index);
		return userData.getTransportString(index);
	}

	// Checks the password, and the OTC against the string
	private boolean checkCredentials(SwivelData userData, String password, String OTC, String securityString)
	{
		logger.debugEntering(userData);
		boolean result = false;
		Tuple credentials = userData.getCredentials();

		if ((credentials != null) && (securityString != null) && (securityString.length() > 0)
				&& nonNull((String) credentials.a()).equals(nonNull(password)))
		{
			// Strips the three-character index suffix: "4821,07" checks as "4821".
			if (getIndex(OTC) >= 0)
				OTC = OTC.substring(0, OTC.length() - 3);

			if (userData.getGroups().contains(SwivelData.Group.PINLESS))
			{
				result = OTC.equals(securityString);
			}
			else
			{
				String PIN = nonNull((String) credentials.b());
				// An empty stored PIN never matches, even if the decoded OTC is also empty.
				result = (PIN.length() > 0) && PIN.equals(SwivelCodec.decode(OTC, securityString));
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * A null password or PIN compares as "".
	 */
	private static String nonNull(String s)
	{
		return (s == null) ? "" : s;
	}

	private static void close(SwivelData userData)
	{
		if (userData != null)
			userData.close();
	}
}
