package com.dalrevel.peer;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelDatabase;

import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Pushes the local user list to every known peer.
 */
public class PeerSyncJob implements Job
{
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(PeerSyncJob.class);

	public PeerSyncJob()
	{
		super();
	}
	

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
        // Start of method
		logger.debugEntering(context);
		
		// Get usernames from the database
		Set<String> users = SwivelDatabase.getUsers();
    	// Null means the user list could not be read; no peer is updated.
    	if (users == null) {
    		logger.error("LOG_PINSAFE_DATA_ERROR");
            logger.debugLeaving();
    		return;
    	}
		
		// Get the local peer data
		Set<Peer> peers = PeerManager.getPeers();
		
		// Update user lists for each peer that has a valid host
		for (Peer p : peers) {
	    	// A failure for one peer is logged and the loop goes on to the others.
	    	if (p.setUsers(users)) {
	        	logger.info("LOG_PEER_SET_USERS_PASSED", p.getName());
	    	} else {
	    		logger.error("LOG_PEER_SET_USERS_FAILED", p.getName(), p.getError());
	    	}
		} 

    	// End of method
        logger.debugLeaving();
    }
}
