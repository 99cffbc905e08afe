/*
 * Rejects a new PIN whose digits repeat more often than the maxrepeats setting allows, or that
 * Utility.isSequence flags while patternsok is false. Both settings live in the policy section's
 * pin group. registerConfiguration must bind that group before changePIN runs, because changePIN
 * reads the settings through the static group field.
 */
package com.dalrevel.policy;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelData;
import com.dalrevel.utility.Utility;

/************************************************************************
 *
 * PIN composition policy
 *
 */
public class PinComposition extends Policy
{
	public final static String AGENT_ERROR_PIN_COMPOSITION = "AGENT_ERROR_PIN_COMPOSITION";

	private final static PINsafeLogger logger = PINsafeLogger.getLogger(PinComposition.class);
	private static ConfigurationGroup group;

	public static void registerConfiguration()
	{
		logger.debugEntering();

		group = ConfigurationStore.getSection("policy").getGroup("pin");
		group.registerLong("maxrepeats", 0, 0, 10);
		group.registerBoolean("patternsok", true);

		logger.debugLeaving();
	}

	@Override
	public Result changePIN(SwivelData userData, Auth.Channel channel,
            				String newPassword, String newPIN)
	{
		logger.debugEntering(userData, channel);
		Result result = Result.PASS;

		// Occurrences seen so far of each digit 0 to 9, indexed by c - '0'.
		int[] digitCount = new int[10];
		int repeatedDigits = 0;

		int length = newPIN.length();
		for(int i = 0; i < length;)
		{
			char c;
			// Non-digit characters are skipped, and each later occurrence of a digit adds one
			// repeat, so "1121" gives 2 repeats.
			if((Character.isDigit(c = newPIN.charAt(i++))) &&
				(digitCount[c - '0']++ > 0))
				repeatedDigits++;
		}

		// Both checks run, and either can set ERROR; neither can restore PASS.
		if(repeatedDigits > group.getLong("maxrepeats").intValue()) result = Result.ERROR;

		if(!group.getBoolean("patternsok") &&
			Utility.isSequence(newPIN))
				result = Result.ERROR;

		logger.debugLeaving(result);
		return result;
	}

	@Override
	public String getLastError()
	{
		logger.debugEntering();
		logger.debugLeaving(AGENT_ERROR_PIN_COMPOSITION);
		return AGENT_ERROR_PIN_COMPOSITION;
	}
}
