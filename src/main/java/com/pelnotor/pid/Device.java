package com.pelnotor.pid;

import java.util.Hashtable;

/**
 * A PositiveID device as stored in the DeviceDatabase. The setters write to the database at
 * once, so every Device object read for the same id sees the change.
 */
public class Device {

	private int _id;
	private String _registrationKey;
	private long _lastAuthTime;
	private String _lastAuthSource;
	private String _lastAuthSessionID;

	Device(int id, String registrationKey, long lastAuthTime, String lastAuthSource, String lastAuthSessionID) {
		_id = id;
		_registrationKey = registrationKey;
		_lastAuthTime = lastAuthTime;
		_lastAuthSource = lastAuthSource;
		_lastAuthSessionID = lastAuthSessionID;
	}

	public int getID() {
		return _id;
	}

	/**
	 * @return the key the device registers with, or null once it has registered
	 */
	public String getRegistrationKey() {
		return _registrationKey;
	}

	public void removeRegistrationKey() {
		// Once REGKEY is NULL, getDevice(String) can no longer find this device, because "REGKEY =
		// ?" never matches NULL.
		DeviceDatabase.removeRegistrationKey(_id);
		_registrationKey = null;
	}

	/**
	 * @return the registered sub-devices keyed by their ids, or null if the device has not registered any
	 */
	public Hashtable<String, SubDevice> getSubDevices() {
		// A new table is read from the database on every call, so changes to the returned table
		// are not stored until setSubDevices is called with it.
		return DeviceDatabase.getSubDevices(_id);
	}

	public void setSubDevices(Hashtable<String, SubDevice> subDevices) {
		// Replaces all of the device's stored sub-devices and their attributes with the given
		// table.
		DeviceDatabase.setSubDevices(_id, subDevices);
	}

	/**
	 * @return the time of the last authentication in milliseconds, 0 if there is none
	 */
	public long getLastAuthTime() {
		return _lastAuthTime;
	}

	public String getLastAuthSource() {
		return _lastAuthSource;
	}

	public String getLastAuthSessionID() {
		return _lastAuthSessionID;
	}

	public void setLastAuth(long time, String source, String sessionID) {
		DeviceDatabase.setLastAuth(_id, time, source, sessionID);
		_lastAuthTime = time;
		_lastAuthSource = source;
		_lastAuthSessionID = sessionID;
	}

	@Override
	public String toString() {
		return "Device " + _id;
	}

}
