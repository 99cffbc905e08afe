package com.dalrevel.thirdParty;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationListener;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps the configured parties keyed by ID and rebuilds them whenever the server "thirdparty"
 * configuration group changes.
 */
public class ThirdPartyManager implements ConfigurationListener {

	private static ThirdPartyManager		manager = null;
	
	private static ConcurrentHashMap<String, ThirdPartyData> thirdParties = null;	
	private static ConfigurationList 		thirdPartyList;	
	// Distinct third party class instances, indexed by class name
	private static Hashtable<String, SwivelThirdParty>	thirdPartyClasses;
	private static final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();	
	
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(ThirdPartyManager.class );
	
	
	// Third party data class
	private static class ThirdPartyData {
		
		public SwivelThirdParty		thirdParty;
		public String				ID;
		public String				group;
	}
	
	
	/**
	 * Constructor.
	 */
	private ThirdPartyManager() {
		logger.debugEntering();
		
		// Get configuration group for third parties and register for configuration change
		ConfigurationGroup configGroup = ConfigurationStore.getSection("server").getGroup("thirdparty");
		configGroup.addListener(this);

		// Register each class with the configuration store.
		thirdPartyList = configGroup.getList("classes");
		// Empty defaults make entries that lack an id, class or group get skipped by
		// loadThirdParties.
		thirdPartyList.registerString("id", "");
		thirdPartyList.registerString("class", "");
		thirdPartyList.registerString("group", "");
		thirdPartyList.registerString("license", "");

		int thirdPartyCount = thirdPartyList.length();
		// Concurrency level 1, because writes happen only while the write lock is held.
		thirdParties = new ConcurrentHashMap<String, ThirdPartyData>(thirdPartyCount, (float) 0.75, 1);
		thirdPartyClasses = new Hashtable<String, SwivelThirdParty>(thirdPartyCount);
		logger.debugLeaving();
	}
	
	/* getInstance - Get an instance of the ThirdPartyManager
	 * 
	 * Arguments:
	 * 
	 * None.
	 * 
	 * Returns:
	 * 
	 */
    public static ThirdPartyManager getInstance() {
		logger.debugEntering();
    	// The static getters use maps created by this constructor, so getInstance must have run
    	// before any of them is called.
    	if (manager == null) {
    		manager = new ThirdPartyManager();
    	}
		logger.debugLeaving(manager);
    	return manager;
    }
	
	/* reloadConfiguration - Reload configuration.
	 * 
	 * Arguments:
	 * 
	 * configGroup - Reloaded configurationn group. (Ignored)
	 * 
	 * Returns nothing.
	 */
	public void reloadConfiguration(ConfigurationGroup configGroup) {
		logger.debugEntering(configGroup);
		// The passed group is ignored, and the list obtained in the constructor is re-read
		// instead.
		loadThirdParties();
		logger.debugLeaving();
	}
	
	/* loadThirdParties - Load third parties from configuration data.
	 * 
	 * Arguments:
	 * 
	 * None.
	 * 
	 * Returns nothing.
	 */
	public void loadThirdParties() {
		logger.debugEntering();
		// Readers wait on this lock, so none sees the map emptied or partly rebuilt.
		rwl.writeLock().lock();
		try {
			String className, id, group, licenseKey;
			
			// Clear current data structure
			thirdParties.clear();
			
			HashSet<String> thirdPartyGroups = new HashSet<String>();
			
			// Process each third party option
			for (int i = 0; i < thirdPartyList.length(); i++) {
				id = thirdPartyList.getString(i, "id");
				className = thirdPartyList.getString(i, "class");
				group = thirdPartyList.getString(i, "group");
				licenseKey = thirdPartyList.getString(i, "license");
				
				// Duplicates are only logged. A later entry with the same ID replaces the earlier
				// one, and a repeated group is still loaded.
				if (thirdParties.containsKey(id)) {
					logger.error("LOG_DUPLICATE_THIRDPARTY_ID", id);
				}
				if (thirdPartyGroups.contains(group)) {
					logger.error("LOG_DUPLICATE_THIRDPARTY_GROUP", group);
				}
				
				if (id.length() > 0 && className.length() > 0 && group.length() > 0) {
					ThirdPartyData data = new ThirdPartyData();
					// If it's a class we've already configured reuse previous instance
					if (thirdPartyClasses.containsKey(className)) {
						data.thirdParty = thirdPartyClasses.get(className);
						// A reused instance is re-checked with this entry's key. An exception here
						// is not caught, so it ends the whole reload and later entries stay
						// unloaded.
						data.thirdParty.checkLicense( licenseKey );
					} else {
						try {
							data.thirdParty = (SwivelThirdParty) Class.forName(className).newInstance();
							data.thirdParty.checkLicense( licenseKey );
							// Cached only after the license check passes. A failing entry is
							// skipped, and the next entry with the same class builds a fresh
							// instance.
							thirdPartyClasses.put(className, data.thirdParty);
						} catch (Exception e) {
							logger.error("LOG_THIRDPARTY_LOAD_FAILED", className, e);
							continue;
						}
					}
					
					data.ID = id;
					data.group = group;
					
					thirdParties.put(id, data);
					thirdPartyGroups.add(group);
				}
			}
		} finally {
			rwl.writeLock().unlock();
		}
		logger.debugLeaving();
	}
	
	/* getThirdParties - Get a list of third parties and their instances.
	 * 
	 * Arguments:
	 * 
	 * None.
	 * 
	 * Returns:
	 * 
	 * A Hashtable containing third party classes indexed by their ID. 
	 */
	public static Hashtable<String, SwivelThirdParty> getThirdParties() {
		logger.debugEntering();
		Hashtable<String, SwivelThirdParty> parties;
		rwl.readLock().lock();
		try {
			// A copy, so callers iterate without holding the lock and are unaffected by a later
			// reload. The instances themselves are shared.
			parties = new Hashtable<String, SwivelThirdParty>(thirdParties.size());
			for (String id : thirdParties.keySet()) {
				parties.put(id, thirdParties.get(id).thirdParty);
			}
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving(parties);
		return parties;
	}
	
	/* getThirdParty - Get third party interface for a specific third party
	 * 
	 * Arguments:
	 * 
	 * ID - Each third party is defined with a unique ID in the configuration file.
	 * 
	 * Returns:
	 * 
	 * A reference to the appropriate object representing the third party class.
	 * null - Not found 
	 */
	public static SwivelThirdParty getThirdParty(String ID) {
		SwivelThirdParty trans = null;
		logger.debugEntering(ID);
		rwl.readLock().lock();
		try {
			if (thirdParties.containsKey(ID)) {
				trans = thirdParties.get(ID).thirdParty;
			}
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving(trans);
		return trans;		
	}
	
	/* getThirdPartyClass - Get third party interface for a specific third party class.
	 * 
	 * Arguments:
	 * 
	 * className - The fully qualified class name of the third party class.
	 * 
	 * Returns:
	 * 
	 * A reference to the appropriate object representing the third party class.
	 * null - Not found 
	 */
	public static SwivelThirdParty getThirdPartyClass(String className) {
		SwivelThirdParty party = null;
		logger.debugEntering(className);
		rwl.readLock().lock();
		try {
			// Classes no longer in the configuration are also found here.
			party = thirdPartyClasses.get(className);
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving(party);
		return party;		
	}
	
	/* getThirdPartyGroups - Get third party groups.
	 * 
	 * Arguments:
	 * 
	 * None.
	 * 
	 * Returns:
	 * 
	 * A HashSet containing the third party groups. 
	 */
	public static HashSet<String> getThirdPartyGroups() {
		HashSet<String> groups = null;
		logger.debugEntering();
		rwl.readLock().lock();
		try {
			// Groups are de-duplicated here even though loading allows repeats.
			groups = new HashSet<String>(thirdParties.size());
			for (ThirdPartyData data : thirdParties.values()) {
				groups.add(data.group);
			}
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving(groups);
		return groups;
	}
	
	/* getThirdPartyGroup - Get third party group for a third party specified by ID.
	 * 
	 * Arguments:
	 * 
	 * ID - Each third party is defined with a unique ID in the configuration file.
	 * 
	 * Returns:
	 * 
	 * A String containing the third party group. 
	 */
	public static String getThirdPartyGroup(String ID) {
		String group = null;
		logger.debugEntering(ID);
		rwl.readLock().lock();
		try {
			if (thirdParties.containsKey(ID)) {
				group = thirdParties.get(ID).group;
			}
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving(group);
		return group;
	}
}
