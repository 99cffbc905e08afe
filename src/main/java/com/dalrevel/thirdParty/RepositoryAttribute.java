package com.dalrevel.thirdParty;

import com.dalrevel.agent.Auth;
import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.RepositoryManager;
import com.dalrevel.user.SwivelData;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.user.SwivelUserInterface;
import com.dalrevel.utility.XmlEncoder;

import java.util.HashSet;

/**
 * On login, returns the first value of a configured repository attribute as the result message.
 * Other actions pass with an empty message.
 */
public class RepositoryAttribute implements SwivelThirdParty {

	private ConfigurationGroup	configGroup;
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(RepositoryAttribute.class );

	
	public RepositoryAttribute() {
		logger.debugEntering();
		// The attribute name comes from thirdparty/reposattr/attrname and defaults to empty.
		configGroup = ConfigurationStore.getSection("thirdparty").getGroup("reposattr");
		configGroup.registerString("attrname", "");
		logger.debugLeaving();
	}
	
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
		logger.debugEntering(source, username, action, data);
		
		// The result always succeeds; only the message varies.
		SwivelThirdPartyResult result = new SwivelThirdPartyResult(true, "");
		
		if (action == Auth.Action.LOGIN) {
			SwivelUserInterface repos = RepositoryManager.getRepository();
			if (repos != null) {
				SwivelData user = SwivelDatabase.getUser(username);
				String[] value = repos.getAttribute(user.getRepositoryName(), configGroup.getString("attrname"));
				user.close();

				// Only the first value is used, and it is XML-encoded before it goes into the
				// message.
				if (value != null && value.length > 0)
					result.setMessage(XmlEncoder.encode(value[0]));
			}
		}
		
		logger.debugLeaving(result);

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
	}
	
	public void checkLicense( String licenseKey ) {} 
}
