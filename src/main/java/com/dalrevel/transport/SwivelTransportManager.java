package com.dalrevel.transport;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationListener;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.message.Message;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * Manages access to the different message transport objects.
 * 
 *
 */
public class SwivelTransportManager implements Job, ConfigurationListener {

	/** The singleton object */
	private static SwivelTransportManager manager = null;
	/** Transport ID to transport object lookup table */
	private static ConcurrentHashMap<String,SwivelTransportData> transports = null;
	/** Transport group name to transport ID lookup table */
	private static ConcurrentHashMap<String,String> transportIDs = null;
	/** Alert group name to transport ID lookup table */
	private static ConcurrentHashMap<String,String> alertIDs = null;
	/** PINsafe transport configuration group */
	private static ConfigurationGroup configGroup;
	/** Transport list configuration list */
	private static ConfigurationList transportList;
	/** The lock for the class lookup tables */
	private static final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	/** PINsafe Logger object */
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(SwivelTransportManager.class);
	
	/**
	 * Constructor
	 */
	private SwivelTransportManager() {
		logger.debugEntering();
		
		// The static accessors read these maps, so getInstance() must have run before any of them
		// is called.
		transports = new ConcurrentHashMap<String,SwivelTransportData>();
		transportIDs = new ConcurrentHashMap<String,String>();
		alertIDs = new ConcurrentHashMap<String,String>();
		
		configGroup = ConfigurationStore.getSection("transport").getGroup("general");
		// Any change to this group calls reloadConfiguration(), which rebuilds every transport.
		configGroup.addListener(this);
		// The send timeout defaults to 10 with a minimum of 1, and the retry count defaults to 5
		// with a minimum of 0.
		configGroup.registerLong("sendtimeout", 10L, 1L, Long.MAX_VALUE);
		configGroup.registerLong("retrycount", 5L, 0L, Long.MAX_VALUE);
		
		transportList = configGroup.getList("classes");
		transportList.registerString("id", "");
		transportList.registerString("class", "");
		transportList.registerLong("stringcount", 1L, 1L, 99L);
		transportList.registerString("attribute", "");		
		transportList.registerString("group", "");
		transportList.registerString("alertgroup", "");
		
		loadTransports();
		
		logger.debugLeaving();
	}
	
	/**
	 * Gets the instance of the message transport manager. 
	 * 
	 * @return The singleton object.
	 */
	public static SwivelTransportManager getInstance() {
		logger.debugEntering();
		if (manager == null) {
			manager = new SwivelTransportManager();
		}
		
		logger.debugLeaving(manager);
		return manager;
	}

	/**
	 * If a transport class configuration option is modified, the transport objects are reloaded.
	 * 
	 * @param group The configuration group to reload.
	 */
	public void reloadConfiguration(ConfigurationGroup group) {
		logger.debugEntering(group);
		
		loadTransports();
		
		logger.debugLeaving();
	}

	/**
	 * Unloads configured message transport objects.
	 */
	public void unloadTransports() {
		logger.debugEntering();
		
		SwivelTransportQueue transportQueue;
		
		for (SwivelTransportData transport : transports.values()) {
			// Each old queue thread is interrupted and its pending messages saved before the maps
			// are cleared. New queues are built from scratch, so saved messages are the only thing
			// carried over.
			transport.queueThread.interrupt();
			transport.queueThread = null;
			
			transportQueue = transport.queue;
			transportQueue.saveMessages();
		}
			
		transports.clear();
		transportIDs.clear();
		alertIDs.clear();
		
		logger.debugLeaving();
	}
	
	/**
	 * Loads configured message transport objects, starts their threads.
	 */
	public void loadTransports() {
		logger.debugEntering();
		// The write lock covers the whole clear-and-rebuild, so the locked static accessors never
		// see the maps half filled.
		rwl.writeLock().lock();
		
		String id, transClass, attributeName, groupName, alertGroupName;
		SwivelTransportQueue newQueue;
		int i;
		try {
			//Maintain a copy of the existing transports
			HashMap<String,SwivelTransportData> oldTransports = new HashMap<String,SwivelTransportData>(transports);
			
			// Snapshot taken before unloadTransports() empties the map, so the IDs that vanish
			// from the new list can be found afterwards.
			unloadTransports();
			
			for (i = 0; i < transportList.length(); i++) {
				id = transportList.getString(i, "id");
				transClass = transportList.getString(i, "class");
				attributeName = transportList.getString(i, "attribute");
				groupName = transportList.getString(i, "group");
				alertGroupName = transportList.getString(i, "alertgroup");
				
				// With a duplicate ID or transport group, the first row wins and the later row is
				// skipped entirely.
				if (transports.containsKey(id)) {
					logger.error("LOG_DUPLICATE_TRANSPORT_ID", id);
				} else if (transportIDs.containsKey(groupName)) {
					logger.error("LOG_DUPLICATE_TRANSPORT_GROUP", groupName);
				} else {
					// A duplicate alert group is only logged. The row still loads, and its put
					// replaces the earlier alert mapping, so the last row wins.
					if (alertIDs.containsKey(alertGroupName)) {
						logger.error("LOG_DUPLICATE_TRANSPORT_GROUP", alertGroupName);
					}
					//Must have a transport ID, class name, attribute name and at least one group name
					if ((id.length() > 0) && (transClass.length() > 0) && (attributeName.length() > 0) && ((groupName.length() > 0) || (alertGroupName.length() > 0))) {
						// Rows that fail the check above are dropped without any log entry.
						SwivelTransportData data = new SwivelTransportData();

						try {
							Class<?> transportClass = Class.forName(transClass);
							Constructor<?> cons = transportClass.getConstructor(String.class);
							// The class must have a public constructor taking the transport ID as
							// its only String argument, and it must implement SwivelTransport. Any
							// failure is logged and the row is skipped before anything is put into
							// the maps.
							data.transport = (SwivelTransport)cons.newInstance(id);
							newQueue = new SwivelTransportQueue(id, data.transport);
							data.queue = newQueue;
							// A transport with ID "sms" gets a thread named "PINsafe.sms".
							data.queueThread = new Thread(newQueue, "PINsafe." + id);
							data.queueThread.start();
						} catch (Exception e) {
							logger.error("LOG_TRANSPORT_LOAD_FAILED", transClass, e);
							continue;
						}
						
						// stringcount is registered as 1 to 99, so the int conversion cannot
						// overflow.
						data.stringCount = transportList.getLong(i, "stringcount").intValue();
						data.attribute = attributeName;
						data.id = id;
						
						// Group and alert mappings are added only when their names are non-empty.
						// A transport with only an alert group is reachable through getAlertID
						// alone.
						transports.put(id, data);
						if (groupName.length() > 0) {
							transportIDs.put(groupName, id);
						}
						
						if (alertGroupName.length() > 0) {
							alertIDs.put(alertGroupName, id);
						}
					}
				}				
			}
			
			//Remove any configuration for transports that have been removed
			oldTransports.keySet().removeAll(transports.keySet());
			// Only IDs present before this reload but missing after it lose their configuration
			// group. A row that fails to load also counts as removed.
			for (String removed : oldTransports.keySet()) {
				ConfigurationStore.getSection("transport").removeGroup(removed);
			}
		} finally {
			rwl.writeLock().unlock();
		}
		
		logger.debugLeaving();
	}
	
	/**
	 * Adds a message to the specified message transport queue.
	 * 
	 * @param transportID The message transport to use.
	 * @param message The message to be sent.
	 */
	public static void queueMessage(String transportID, Message message) {
		logger.debugEntering(transportID, message);
		rwl.readLock().lock();
		try {
			// For an unknown transport ID, the message is dropped without a log entry.
			if (transports.containsKey(transportID)) {
				transports.get(transportID).queue.queueMessage(message);
			}
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving();
	}
	
	/**
	 * Gets the number of strings to send to the specified message transport destination.
	 * 
	 * @param transportID The message transport to query.
	 * @return	The number of strings this message transport requires.
	 */
	public static int getStringCount(String transportID) {
		// An unknown transport ID gives 1 string.
		int stringCount = 1;
		logger.debugEntering(transportID);
		rwl.readLock().lock();
		try {
			if (transports.containsKey(transportID)) {
				stringCount = transports.get(transportID).stringCount;
			}
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving(stringCount);
		return stringCount;
	}
	
	/**
	 * Gets the attribute name configured for the specified message transport ID.
	 * 
	 * @param transportID The message transport to query.
	 * @return	The attribute name configured for the specified message transport ID.
	 */
	public static String getAttributeName(String transportID) {
		// An unknown transport ID gives an empty attribute name.
		String attribute = "";
		logger.debugEntering(transportID);
		rwl.readLock().lock();
		try {
			if (transports.containsKey(transportID)) {
				attribute = transports.get(transportID).attribute;
			}
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving(attribute);
		return attribute;
	}
	
	/**
	 * Gets the transport group names.
	 * 
	 * @return A set containing the group names of all configured message transports.
	 */
	public static Set<String> getTransportGroups() {
		Set<String> set = null;
		logger.debugEntering();
		rwl.readLock().lock();
		try {
			// This returns the map's live key view, not a copy, so later reloads change what the
			// caller sees. The lock only covers fetching the view.
			set = transportIDs.keySet();
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving(set);
		return set;
	}
	
	/**
	 * Gets the alert group names.
	 * 
	 * @return A set containing the alert group names of all configured message transports.
	 */
	public static Set<String> getAlertGroups() {
		Set<String> set = null;
		logger.debugEntering();
		rwl.readLock().lock();
		try {
			// This is a live view, just like the set from getTransportGroups().
			set = alertIDs.keySet();
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving(set);
		return set;
	}
	
	/**
	 * Gets a transport ID for the specified group name.
	 * 
	 * @param groupName A group name.
	 * @return The ID contained in the specified group.
	 */
	public static String getTransportID(String groupName) {
		// An unknown group gives an empty ID, not null.
		String id = "";
		logger.debugEntering(groupName);
		rwl.readLock().lock();
		try {
			if (transportIDs.containsKey(groupName)) {
				id = transportIDs.get(groupName);
			}
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving(id);
		return id;
	}
	
	/**
	 * Gets the alert id for the specified group name.
	 * 
	 * @param groupName A group name.
	 * @return The ID contained in the specified group.
	 */
	public static String getAlertID(String groupName) {
		String id = "";
		logger.debugEntering(groupName);
		rwl.readLock().lock();
		try {
			if (alertIDs.containsKey(groupName)) {
				id = alertIDs.get(groupName);
			}
		} finally {
			rwl.readLock().unlock();
		}
		logger.debugLeaving(id);
		return id;
	}
	
	/**
	 * Triggers the sending of the message queues where required.
	 * 
	 * @param context The job execution context.
	 */
	public void execute(JobExecutionContext context) {
		logger.debugEntering();
		SwivelTransportQueue transportQueue;
		
		for (SwivelTransportData transportData : transports.values()) {
			transportQueue = transportData.queue;
			transportQueue.sendMessages();
			
			if (!transportQueue.wasLocked() && transportQueue.isLocked()) {
				logger.error("LOG_TRANSPORT_LOCKED", transportData.id);
			}
		}
		
		logger.debugLeaving();
	}
	
	/**
	 * Transport data.
	 */
	private static class SwivelTransportData {
		public Thread queueThread;
		public SwivelTransportQueue queue;
		public SwivelTransport transport;
		public int stringCount;
		public String id;
		public String attribute;
	}
}
