package com.dalrevel.peer;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationListener;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.config.LanguageStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelDatabase;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Tracks configured peers and which peer serves each user. The maps are static, shared by all
 * instances and guarded by one read-write lock.
 */
public class PeerManager implements ConfigurationListener
{
	// Singleton instance
    private static PeerManager instance = null;
	
	// Local data
	private static ConfigurationList peerList;
	private static Hashtable<String, PeerData> peers; 			// Peer name -> peer data
    private static ConcurrentHashMap<String, PeerData> userPeers; // Username -> Peer data
	private static ConcurrentHashMap<String, String> peerNames; // Peer ip + secret -> Peer name
	/**
	 * Readers take the read lock so they never see the maps part way through a rebuild in
	 * loadPeers; every write holds the write lock.
	 */
	private static final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock(); // Locking for thread safety
	
	// Logger
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(PeerManager.class);
	
	private PeerManager()
	{
        // Start of method
		logger.debugEntering();
		
		// Register for configuration updates
        ConfigurationGroup peerGroup = ConfigurationStore.getSection("server").getGroup("peers");
        peerGroup.addListener(this);
        
        // Register peers
		peerList = peerGroup.getList("peers");
		peerList.registerString("name", "");
		peerList.registerString("host", "");
		peerList.registerLong("httpport", 8080, 1, 65535);
		peerList.registerBoolean("ssl", false);
		peerList.registerString("context", "pinsafe");
		peerList.registerLong("radiusauthport", 1812, 1, 65535);
		peerList.registerLong("radiusaccport", 1813, 1, 65535);
		peerList.registerSecret("secret");
		
		// Create data structures of the appropriate size
		int peerCount = peerList.length();
		peers = new Hashtable<String, PeerData>(peerCount);
		// Capacities are only sizing hints. Concurrency level 1 fits because all writes hold the
		// write lock.
		userPeers = new ConcurrentHashMap<String, PeerData>(peerCount * SwivelDatabase.getUserCount(), 0.75f, 1);
		peerNames = new ConcurrentHashMap<String, String>(peerCount, 0.75f, 1);
		
        // End of method
		logger.debugLeaving();
	}
	
	
	/**
	 * The first call builds the maps and registers the listener; the static accessors need the
	 * maps to exist. Peers stay empty until loadPeers runs.
	 */
	public static PeerManager getInstance()	
	{
        // Start of method
		logger.debugEntering();
		
		// Create the PeerManager instance if it doesn't already exist
		if (instance == null) {
			instance = new PeerManager();
		}
		
		// End of method
		logger.debugLeaving(instance);
		return instance;
	}
	
	public static Set<Peer> getPeers()
	{
        // Start of method
		logger.debugEntering();

		// Get all of the peers
		Set<Peer> ps = null;
		rwl.readLock().lock();
		try {
			// Each call returns new Peer objects, so error state in one caller's Peer does not
			// reach another.
			ps = new HashSet<Peer> (peers.size());
			for (PeerData pData : peers.values() ) {
				ps.add(new Peer(pData.name, pData.host, pData.port, pData.ssl, pData.context, pData.secret));
			}	
		} finally {
			rwl.readLock().unlock();	
		} 
		
		// End of method
		logger.debugLeaving(ps);
		return ps;
	}
	
	public static Peer getPeer(String peerName)
	{
        // Start of method
		logger.debugEntering();
		
		// Get matching peer
		Peer p = null;
		rwl.readLock().lock();
		try {
			PeerData pData = peers.get(peerName);
			if (pData != null) {
				p = new Peer(pData.name, pData.host, pData.port, pData.ssl, pData.context, pData.secret);
			}
		} finally {
			rwl.readLock().unlock();	
		} 
		
        // End of method
		logger.debugLeaving(p);
		return p;
	}


    public static Peer getUserPeer(String username)
    {
        // Start of method
        logger.debugEntering();

        // Get matching peer
        Peer p = null;
        rwl.readLock().lock();
        try {
            PeerData pData = userPeers.get(username);
            if (pData != null) {
                p = new Peer(pData.name, pData.host, pData.port, pData.ssl, pData.context, pData.secret);
            }
        } finally {
            rwl.readLock().unlock();
        }

        // End of method
        logger.debugLeaving(p);
        return p;
    }


    public static boolean hasUserPeer(String username)
    {
        // Start of method
        logger.debugEntering();

        // Check peer for user
        boolean result = false;
        rwl.readLock().lock();
        try {
            result = userPeers.containsKey(username);
        } finally {
            rwl.readLock().unlock();
        }

        // End of method
        logger.debugLeaving(result);
        return result;
    }


    public static String getPeerName(String ip, String secret)
	{
        // Start of method
		logger.debugEntering(ip, "xxxx");
		
		// Get peer name for the host
		String name;
		rwl.readLock().lock();
		try {
			// The key must be built exactly as in loadPeers: the resolved host address string
			// followed directly by the secret.
			name = peerNames.get(ip + secret);
		} finally {
			rwl.readLock().unlock();
		}
		
		// End of method
		logger.debugLeaving(name);
		return name;
	}
	
	
	/**
	 * Under the write lock, users missing from the new list are unmapped, then every listed user
	 * is mapped to this peer, replacing any earlier peer for that user. An unknown peer name
	 * changes nothing and returns false. The given collection is stored as is.
	 */
	public static boolean setPeerUsers(String peerName, Collection<String> peerUsers)
	{
        // Start of method
		logger.debugEntering(peerName, peerUsers);
		
		// Set the peers users
		boolean result = false;
        rwl.writeLock().lock();
        try {

        	// Check peer exists
			if (peers.containsKey(peerName))
			{
				// Update user to peer mapping
				PeerData pData = peers.get(peerName);
				Collection<String> currentPeerUsers = pData.users;
				if (currentPeerUsers != null) {
					for (String username : currentPeerUsers) {
						if (!peerUsers.contains(username)) {
							userPeers.remove(username);
						}
					}
				}
				for (String username : peerUsers) {
					userPeers.put(username, pData);
				}
				
				// Update the peer users
				pData.users = peerUsers;
				result =  true;
			}

        } finally {
        	rwl.writeLock().unlock();
        }
        
        // End of method
        logger.debugLeaving(result);
        return result;
	}
	
	
	public void reloadConfiguration(ConfigurationGroup group)
	{
        // Start of method
		logger.debugEntering(group);
		
		// Load peers from configuration
		loadPeers();
		
        // End of method
		logger.debugLeaving();
	}
	
	
	public void loadPeers()
	{
        // Start of method
        logger.debugEntering();
		
		// Load the new set of peers
        rwl.writeLock().lock();
        try {
        	
        	// Reset the current peers
        	peers.clear();
        	userPeers.clear();
        	peerNames.clear();

    		for (int i=0;i<peerList.length();i++)
    		{
    			// Get the peer data	
    			String name = peerList.getString(i, "name");
    			String host = peerList.getString(i, "host");
    			int port = peerList.getLong(i, "httpport").intValue();
    			boolean ssl = peerList.getBoolean(i, "ssl");
    			String context = peerList.getString(i, "context");
    			String secret = peerList.getSecret(i, "secret");

    			// Check the peer data is valid (blank secrets are not allowed)
				if (name.length() > 0 && host.length() > 0 && context.length() > 0 && secret.length() > 0)
				{
					// Check the host is still valid	
					
					InetAddress peerAddress;
					try {
						// The host is resolved once here; an unresolvable host is logged and the
						// peer is left out entirely.
						peerAddress = InetAddress.getByName(host);
					} catch (UnknownHostException e) {
						logger.error("LOG_INVALID_PEER_HOST", host);
						continue;
					}
					
					Peer p = new Peer(name, host, port, ssl, context, secret);
		    		Collection<String> pUsers = p.getUsers();
		    		// A peer whose user list could not be fetched is still registered, with null
		    		// users and no user mappings.
		    		if (pUsers == null) {
		    			logger.error("LOG_PEER_GET_USERS_FAILED", name, LanguageStore.getPhrase(p.getError()));
		    		} else {
		    			logger.info("LOG_PEER_GET_USERS_PASSED", name);
		    		}
					
					PeerData pData = new PeerData();
					pData.name = name;
					pData.host = host;
					pData.port = port;
					pData.ssl = ssl;
					pData.context = context;
					pData.secret = secret;
					pData.users = pUsers;
					
					// Add peer - user mappings
					peers.put(name, pData);
					if (pUsers != null) {
						for (String username : pUsers) {
							userPeers.put(username, pData);
						}
					}
					// This key format must match the lookup in getPeerName.
					peerNames.put(peerAddress.getHostAddress()+secret, name);
				}
    		}
	
        } finally {
        	rwl.writeLock().unlock();
        }
        
        // End of method
        logger.debugLeaving();
	}
	
	
	// Peer data wrapper class
	private static class PeerData
	{
		/**
		 * Mutable holder. The users field is replaced only under the write lock.
		 */
		public String name;
		public String host;
		public int port;
		public boolean ssl;
		public String context;
		public String secret;
		public Collection<String> users;
	}
}
