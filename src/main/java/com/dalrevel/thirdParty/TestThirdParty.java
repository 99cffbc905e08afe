package com.dalrevel.thirdParty;

import com.dalrevel.agent.Auth;

import java.util.HashSet;

/**
 * Prints its arguments and allows every action. Its "Hello" message is passed back by
 * ThirdPartyChecker under the configured ID.
 */
public class TestThirdParty implements SwivelThirdParty {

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
	public SwivelThirdPartyResult processData(String source, String username, Auth.Action action, String data) {	
		
		System.out.println("*** processData Called ***");
		System.out.println("source: " + source);
		System.out.println("username: " + username);
		System.out.println("action: " + action);
		System.out.println("data: " + data);
		
		
		SwivelThirdPartyResult result = new SwivelThirdPartyResult();
		result.setResult(true);
		// A non-empty message on an allowed result is what makes the checker include this party in
		// getThirdPartyReturn.
		result.setMessage("Hello");
		return result;
	}
	
	/* setUsers - Synchronize user to third party class.
	 * 
	 * Arguments:
	 * 
	 * users - A list of users to be synchronized.
	 * 
	 * Returns nothing.
	 */
	public synchronized void setUsers(HashSet<String> users) {
		System.out.println("*** synchronizeUsers Called +++");
		System.out.println("users: " + users);
	}
	
	/**
	 * Accepts any license key, so loading this class never fails on the license.
	 */
	public void checkLicense( String licenseKey ) {
		System.out.println("*** checkUsers called ***");		
	}

}
