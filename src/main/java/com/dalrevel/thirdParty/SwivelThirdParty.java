package com.dalrevel.thirdParty;

import com.dalrevel.agent.Auth;

import java.util.HashSet;

/**
 * One instance per class name is created through a public no-argument constructor and shared by
 * every configured ID naming that class, so any state it keeps serves all of those IDs.
 */
public interface SwivelThirdParty {

	/* processData - Process Third Party Data
	 * 
	 * Arguments:
	 * 
	 * source - The source of the request (typically the access id)
	 * username - The users username.
	 * action - Login/Activate/Deactivate/Challenge
	 * data - Data as supplied by the calling system.
	 * 
	 * Returns SwivelThirdPartyResult.
	 */
	SwivelThirdPartyResult processData(String source, String username, Auth.Action action, String data);
	
	/* setUsers - Synchronize user to third party class.
	 * 
	 * Arguments:
	 * 
	 * users - A list of users to be synchronized.
	 * 
	 * Returns nothing.
	 */
	void setUsers(HashSet<String> users);
	
	/* checkLicense - Check for validity of license key.
	 * 
	 * Arguments:
	 * 
	 * licenseKey - A string representation of the license key to check.
	 * 
	 * Returns nothing.
	 */
	void checkLicense( String licenseKey );
}
