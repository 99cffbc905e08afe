/*
 * Enforces PIN age. Once the latest PIN change or reset is pinexpirydays or more days old, the
 * account is locked, a lock message is sent and ERROR is returned. Inside the warning window, a
 * PIN expiry message is sent and WARN is returned. Every entry point first calls
 * updateThresholdDays, which turns the settings into local day numbers relative to today, and
 * pinExpired then compares the user's change day against them. The same check also runs as a
 * Quartz job over every unlocked user, where the result is discarded and only the locking and
 * messages matter.
 */
package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.LanguageStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.MessageDispatcher;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/************************************************************************
 *
 * PIN expiry policy
 *
 */
public class PinExpiry extends Policy implements Job
{
	public final static String AGENT_WARN_PIN_EXPIRY = "AGENT_WARN_PIN_EXPIRY";
	public final static String AGENT_ERROR_PIN_EXPIRED = "AGENT_ERROR_PIN_EXPIRED";

	/**
	 * 86,400,000 ms; the int product fits, so it does not overflow before it is widened to long.
	 */
	private final static long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(PinExpiry.class);
	/**
	 * Instance state refreshed by updateThresholdDays in every entry point; pinExpired reads it,
	 * so it must not run before that refresh.
	 */
	private int pinExpiryDays;
	private long expireDay;
	private long warnDay;

	private static ConfigurationGroup pinGroup;

	public static void registerConfiguration()
	{
		logger.debugEntering();

		pinGroup = policySection.getGroup("pin");
		pinGroup.registerLong("pinexpirydays",    0, 0, Integer.MAX_VALUE);
		pinGroup.registerLong("pinexpirywarndays", 7, 0, Integer.MAX_VALUE);

		logger.debugLeaving();
	}

	private void updateThresholdDays()
	{
		logger.debugEntering();

		pinExpiryDays = pinGroup.getLong("pinexpirydays").intValue();

		// Day numbers count back from now. With 90 expiry days and 7 warn days, expireDay is today
		// minus 90 and warnDay is today minus 83.
		GregorianCalendar expireDate = new GregorianCalendar();
		expireDate.add(Calendar.DAY_OF_MONTH, -pinExpiryDays);
		expireDay = unixDay(expireDate);

		GregorianCalendar warnDate = new GregorianCalendar();
		warnDate.add(Calendar.DAY_OF_MONTH,
					 pinGroup.getLong("pinexpirywarndays").intValue() - pinExpiryDays);
		warnDay = unixDay(warnDate);

		logger.debugLeaving();
	}

	private Result pinExpired(SwivelData userData)
	{
		logger.debugEntering(userData);
		Result result;

		// A setting of 0 turns expiry off for everyone, and the user flag turns it off for one
		// user.
		if((pinExpiryDays == 0) ||
		   (userData.getPolicyFlag(SwivelData.PolicyFlag.PIN_NEVER_EXPIRES)))
		{
			result = Result.PASS;
		}
		else
		{
			Date lastChangePin = userData.getTimestamp(SwivelData.Timestamp.CHANGEPIN);
			Date lastPinReset = userData.getTimestamp(SwivelData.Timestamp.PIN_RESET);

			// Takes the later of the two timestamps, or whichever one is non-null. With neither
			// set, the PIN is treated as not expiring.
			Date latestChange = lastChangePin;
			if((latestChange == null) ||
			   ((lastPinReset != null) && (lastPinReset.after(latestChange))))
				latestChange = lastPinReset;

			if(latestChange != null)
			{
				GregorianCalendar changeDate = new GregorianCalendar();
				changeDate.setTime(latestChange);

				long changeDay = unixDay(changeDate);

				/* If the PIN has expired */
				if(changeDay <= expireDay)
				{
					/* Lock the account */
					userData.setPolicyFlag(SwivelData.PolicyFlag.LOCKED, true);
					userData.updateTimestamp(SwivelData.Timestamp.LOCKED);
					MessageDispatcher.sendAccountLocked(userData);

					result = Result.ERROR;

					logger.warn("LOG_USER_LOCKED", userData.getUsername(),
								LanguageStore.getPhrase(AGENT_ERROR_PIN_EXPIRED));
				}

				/* If the PIN is about to expire */
				else
					if(changeDay <= warnDay)
					{
						// The count passed is the number of days remaining: a change 85 days ago
						// with 90 expiry days gives 5.
						MessageDispatcher.sendPinExpiry(userData, (int)(changeDay - expireDay));
						result = Result.WARN;
					}

				else
					result = Result.PASS;
			}
			else
				result = Result.PASS;
		}

		logger.debugLeaving(result);
		return result;
	}

	private long unixDay(Calendar date)
	{
		logger.debugEntering();

		// Adding the zone and DST offsets puts the day boundary at local midnight instead of UTC
		// midnight. Using floor keeps days before 1970 counting down correctly.
		long offset = date.get(Calendar.ZONE_OFFSET) + date.get(Calendar.DST_OFFSET);

		long day = (long)Math.floor((date.getTimeInMillis() + offset) / (double)MILLISECS_PER_DAY);

		logger.debugLeaving(day);
		return day;
	}

	@Override
	public Result login(SwivelData userData, Auth.Channel channel)
	{
		logger.debugEntering(userData, channel);

		updateThresholdDays();
		Result result = pinExpired(userData);

		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result changePIN(SwivelData userData, Auth.Channel channel,
            				String newPassword, String newPIN)
	{
		logger.debugEntering(userData, channel);

		updateThresholdDays();
		Result result = pinExpired(userData);

		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result resetCode(SwivelData userData)
	{
		logger.debugEntering(userData);

		updateThresholdDays();
		Result result = pinExpired(userData);

		logger.debugLeaving(result);
		return result;
	}

	@Override
	public Result reset(SwivelData userData)
	{
		logger.debugEntering(userData);

		updateThresholdDays();
		Result result = pinExpired(userData);

		logger.debugLeaving(result);
		return result;
	}

	@Override
	public String getLastError()
	{
		logger.debugEntering();
		logger.debugLeaving(AGENT_ERROR_PIN_EXPIRED);
		return AGENT_ERROR_PIN_EXPIRED;
	}

	@Override
	public String getLastWarning()
	{
		logger.debugEntering();
		logger.debugLeaving(AGENT_WARN_PIN_EXPIRY);
		return AGENT_WARN_PIN_EXPIRY;
	}

	@Override
	public void execute(JobExecutionContext context)
	{
		logger.debugEntering(context);

		updateThresholdDays();

		Set<String> users = SwivelDatabase.getUsers();

		if(users == null)
		{
			logger.error("LOG_PINSAFE_DATA_ERROR");
			return;
		}

		else
		{
			for(String username : users)
			{
				SwivelData userData = null;

				try {
					userData = SwivelDatabase.getUser(username);

					// Already locked users are skipped so they are not locked or messaged again;
					// the result is not needed here.
					if(!userData.getPolicyFlag(SwivelData.PolicyFlag.LOCKED))
						pinExpired(userData);
				}
				finally
				{
					// Closes each user record even when the check throws, but only if getUser
					// returned a record.
					if(userData != null)
						userData.close();
				}
			}
		}

		logger.debugLeaving();
	}
}
