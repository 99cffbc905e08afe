/*
 * Runs every registered policy, in a fixed order, against one event such as login, PIN change or
 * reset, and merges their results. Each check method walks the list and stops at the first ERROR,
 * recording that policy's error code. On the way it collects the warning code of each WARN. The
 * outcome stays in the instance for getError and getWarnings, so a caller reads them after a check
 * and before the next check on the same checker. registerConfiguration must run before any check,
 * because the policies read static configuration groups that it binds.
 */
package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;

import java.util.ArrayList;

/************************************************************************
 *
 * Policy checker
 *
 */
@SuppressWarnings("UnusedDeclaration")
public class PolicyChecker
{
	/**
	 * The order sets priority: an earlier ERROR hides the results of later policies, so Locked and
	 * Disabled are consulted before the PIN and reset rules.
	 */
	private ArrayList<Policy> policies;

	private String _error;
	private ArrayList<String> _warnings;

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(PolicyChecker.class);

	public PolicyChecker()
	{
		logger.debugEntering();
		policies = new ArrayList<Policy>();

		policies.add(new Locked());
		policies.add(new Disabled());
		policies.add(new Membership());
		policies.add(new PinExpiry());
		policies.add(new LoginTries());
		policies.add(new ChangePinFirstLogin());
		policies.add(new EnforcePassword());
		policies.add(new PinLength());
		policies.add(new ResetEnabled());
		policies.add(new ResetTries());
		policies.add(new Pinless());
		policies.add(new PinComposition());

		logger.debugLeaving();
	}

	/**
	 * Binds each policy's static configuration group, following the same list as the constructor.
	 */
	public static void registerConfiguration()
	{
		logger.debugEntering();

		Locked.registerConfiguration();
		Disabled.registerConfiguration();
		Membership.registerConfiguration();
		PinExpiry.registerConfiguration();
		LoginTries.registerConfiguration();
		ChangePinFirstLogin.registerConfiguration();
		EnforcePassword.registerConfiguration();
		PinLength.registerConfiguration();
		ResetEnabled.registerConfiguration();
		ResetTries.registerConfiguration();
		Pinless.registerConfiguration();
		PinComposition.registerConfiguration();

		logger.debugLeaving();
	}

	public Policy.Result checkSessionStart(SwivelData userData)
	{
		logger.debugEntering(userData);
		// Clearing these fields means getError and getWarnings describe only this check.
		_error = "";
		_warnings = new ArrayList<String>();
		// Starts at PASS. A WARN moves it to WARN, and it stays there through later PASS results
		// unless an ERROR follows.
		Policy.Result result = Policy.Result.PASS;

		for(Policy p : policies)
		{
			switch(p.sessionStart(userData))
			{
				// This break leaves only the switch; the break after the switch then ends the
				// loop. WARN and PASS use continue to skip that second break.
				case ERROR:
					result = Policy.Result.ERROR;
					_error = p.getLastError();
					break;
				case WARN:
					result = Policy.Result.WARN;
					_warnings.add(p.getLastWarning());
					continue;
				case PASS:
					continue;
			}

			break;
		}

		logger.debugLeaving(result);
		return result;
	}

	public Policy.Result checkSecurityStrings(SwivelData userData)
	{
		logger.debugEntering(userData);
		_error = "";
		_warnings = new ArrayList<String>();
		Policy.Result result = Policy.Result.PASS;

		for(Policy p : policies)
		{
			switch(p.securityStrings(userData))
			{
				case ERROR:
					result = Policy.Result.ERROR;
					_error = p.getLastError();
					break;
				case WARN:
					result = Policy.Result.WARN;
					_warnings.add(p.getLastWarning());
					continue;
				case PASS:
					continue;
			}

			break;
		}

		logger.debugLeaving(result);
		return result;
	}

	/**
	 * For PinExpiry, login can lock the account as a side effect; its ERROR then stops the loop,
	 * so later policies are skipped.
	 */
	public Policy.Result checkLogin(SwivelData userData, Auth.Channel channel)
	{
		logger.debugEntering(userData);
		_error = "";
		_warnings = new ArrayList<String>();
		Policy.Result result = Policy.Result.PASS;

		for(Policy p : policies)
		{
			switch(p.login(userData, channel))
			{
				case ERROR:
					result = Policy.Result.ERROR;
					_error = p.getLastError();
					break;
				case WARN:
					result = Policy.Result.WARN;
					_warnings.add(p.getLastWarning());
					continue;
				case PASS:
					continue;
			}

			break;
		}

		logger.debugLeaving(result);
		return result;
	}

	public Policy.Result checkChangePIN(SwivelData userData, Auth.Channel channel,
            					 String newPassword, String newPIN)
	{
		logger.debugEntering(userData, channel);
		_error = "";
		_warnings = new ArrayList<String>();
		Policy.Result result = Policy.Result.PASS;

		for(Policy p : policies)
		{
			switch(p.changePIN(userData, channel, newPassword, newPIN))
			{
				// Example: if PinExpiry warns, the policies in between pass and PinLength fails,
				// the result is ERROR. _error is then AGENT_ERROR_PIN_SIZE, and the warnings list
				// still holds AGENT_WARN_PIN_EXPIRY.
				case ERROR:
					result = Policy.Result.ERROR;
					_error = p.getLastError();
					break;
				case WARN:
					result = Policy.Result.WARN;
					_warnings.add(p.getLastWarning());
					continue;
				case PASS:
					continue;
			}

			break;
		}

		logger.debugLeaving(result);
		return result;
	}

	public Policy.Result checkResetCode(SwivelData userData)
	{
		logger.debugEntering(userData);
		_error = "";
		_warnings = new ArrayList<String>();
		Policy.Result result = Policy.Result.PASS;

		for(Policy p : policies)
		{
			switch(p.resetCode(userData))
			{
				case ERROR:
					result = Policy.Result.ERROR;
					_error = p.getLastError();
					break;
				case WARN:
					result = Policy.Result.WARN;
					_warnings.add(p.getLastWarning());
					continue;
				case PASS:
					continue;
			}

			break;
		}

		logger.debugLeaving(result);
		return result;
	}

	public Policy.Result checkReset(SwivelData userData)
	{
		logger.debugEntering(userData);
		_error = "";
		_warnings = new ArrayList<String>();
		Policy.Result result = Policy.Result.PASS;

		for(Policy p : policies)
		{
			switch(p.reset(userData))
			{
				case ERROR:
					result = Policy.Result.ERROR;
					_error = p.getLastError();
					break;
				case WARN:
					result = Policy.Result.WARN;
					_warnings.add(p.getLastWarning());
					continue;
				case PASS:
					continue;
			}

			break;
		}

		logger.debugLeaving(result);
		return result;
	}

	public Policy.Result checkSendSecurityString(SwivelData userData)
	{
		logger.debugEntering(userData);
		Policy.Result result = Policy.Result.PASS;

		for(Policy p : policies)
		{
			switch(p.sendSecurityString(userData))
			{
				case ERROR:
					result = Policy.Result.ERROR;
					_error = p.getLastError();
					break;
				case WARN:
					result = Policy.Result.WARN;
					_warnings.add(p.getLastWarning());
					continue;
				case PASS:
					continue;
			}

			break;
		}

		logger.debugLeaving(result);
		return result;
	}

	public String getError()
	{
		logger.debugEntering();
		logger.debugLeaving(_error);
		return _error;
	}

	/**
	 * Returns the checker's own list, not a copy, so changes made by the caller alter what later
	 * readers see until a check replaces the list.
	 */
	public ArrayList<String> getWarnings()
	{
		logger.debugEntering();
		logger.debugLeaving(_warnings);
		return _warnings;
	}
}
