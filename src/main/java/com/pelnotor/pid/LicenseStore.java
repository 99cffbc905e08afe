package com.pelnotor.pid;

import java.util.Date;

/**
 * The PositiveID licence.
 * <p>
 * This code holds no licence format and no key to verify one with, so no licence key can be
 * decoded: every key leaves the store unlicensed (not valid, no users, no client name, no expiry
 * date). Nothing passes or overrides it. Honouring real licences needs the owners' licence format.
 */
public class LicenseStore {
	
	/**
	 * The instance is created lazily by getInstance. It holds no state, so it always gives the
	 * same answers.
	 */
	private static LicenseStore instance = null;
	
	private LicenseStore() {
	}
	
	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized LicenseStore getInstance() {
		if (instance==null) {
			instance = new LicenseStore();
		}
		return instance;
	}
	
	/**
	 * Reads a licence key. No format is known, so the key is not accepted.
	 * @param licenseKey the key from the third party's configuration
	 */
	public void decodeLicense(String licenseKey) {
	}
	
	/**
	 * @return false: no licence has been accepted
	 */
	public boolean isValid() {
		return false;
	}
	
	/**
	 * @return the empty string, as no licence has been accepted
	 */
	public String getClientName() {
		return "";
	}
	
	/**
	 * @return 0, as no licence has been accepted
	 */
	public int getMaxUsers() {
		return 0;
	}
	
	/**
	 * @return null, as no licence has been accepted
	 */
	public Date getExpiryDate() {
		return null;
	}
	
}
