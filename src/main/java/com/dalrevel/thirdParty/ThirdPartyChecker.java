package com.dalrevel.thirdParty;

import com.dalrevel.agent.Auth;
import com.dalrevel.logging.PINsafeLogger;

import java.util.Hashtable;

public class ThirdPartyChecker {
	
	private Hashtable<String, String>		_thirdPartyReturn;
	private String							_error;
	
	public static final String AGENT_ERROR_THIRDPARTY = "AGENT_ERROR_THIRDPARTY";
	public static final String AGENT_ERROR_NO_THIRDPARTY = "AGENT_ERROR_NO_THIRDPARTY";
	
	private static final PINsafeLogger logger = PINsafeLogger.getLogger( ThirdPartyChecker.class );

	
	public ThirdPartyChecker() {
		logger.debugEntering();
		logger.debugLeaving();
	}
	
	/* checkThirdParty - Process Third Parties
	 * 
	 * Arguments:
	 * 
	 * source - The source of the request (typically the access id)
	 * username - The users username.
	 * action - Login/Activate/Deactivate/Challenge
	 * thirdPartyData - Data as supplied by the calling system.
	 * 
	 * Returns
	 * true - The third party has allowed the action.
	 * false - The third party has denied the action.
	 */
	public boolean checkThirdParty(String source, String username, Auth.Action action, Hashtable<String, String> thirdPartyData) {
		
		boolean result = true;

		logger.debugEntering(source, username, action, thirdPartyData);
		
		// Reset on every call, so getThirdPartyReturn and getError describe only the most recent
		// check.
		_thirdPartyReturn = new Hashtable<String, String>();
		_error = "";

		// Loop through third party classes.
		Hashtable<String, SwivelThirdParty> thirdParties = ThirdPartyManager.getThirdParties();
		// Every party is consulted even after one has denied, so each one sees every request.
		for (String ID : thirdParties.keySet()) {	
			SwivelThirdParty tp = thirdParties.get(ID);
			// Extract third party specific data from aggregated data.
			String tpData = null;
			if (thirdPartyData != null && thirdPartyData.containsKey(ID)) {
				tpData = thirdPartyData.get(ID);
				// Consumed entries are removed from the caller's map. Whatever is left afterwards
				// names IDs with no configured party.
				thirdPartyData.remove(ID);
			}
			// Process third party
			SwivelThirdPartyResult tpResult = tp.processData(source, username, action, tpData);
			// A missing result counts as a denial.
			if (tpResult == null) {
				logger.error("LOG_NO_THIRD_PARTY_RESULT", ID);
				_error = AGENT_ERROR_THIRDPARTY;
				result = false;
				continue;
			}
			
			if (tpResult.getResult()) {
				String tpMessage = tpResult.getMessage(); 
				if (tpMessage != null && tpMessage.length() > 0) {
					_thirdPartyReturn.put(ID, tpMessage);
				}
			} else {
				// When several parties fail, _error keeps the last reason set. Leftover data below
				// overrides it with AGENT_ERROR_NO_THIRDPARTY.
				_error = AGENT_ERROR_THIRDPARTY;
				result = false;
			}
		}

		if (thirdPartyData != null && thirdPartyData.size() > 0) {
			for (String ID : thirdPartyData.keySet()) {
				logger.warn("LOG_NO_THIRD_PARTY_CLASS", ID);
			}
			_error = AGENT_ERROR_NO_THIRDPARTY;
			result = false;
		}


		// Messages are handed back only when every party allowed and all supplied data was
		// matched.
		if (!result) {
			_thirdPartyReturn.clear();
		}
		
		logger.debugLeaving(result);

		return result;
	}

	public Hashtable<String, String> getThirdPartyReturn() {
		logger.debugEntering();
		logger.debugLeaving(_thirdPartyReturn);
		return _thirdPartyReturn;
	} 
	
 
	public String getError() {
		logger.debugEntering();
		logger.debugLeaving(_error);
		return _error;
	}
}
