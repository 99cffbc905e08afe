package com.dalrevel.license;

/**
 * The PINsafe licence.
 * <p>
 * This code holds no licence format and no key to verify one with, so no licence can be read:
 * the store always answers as unlicensed, with no licensed users and no client name. Nothing
 * passes or overrides it. Honouring real licences needs the owners' licence format.
 */
public class LicenseStore {

	/**
	 * @return the number of users the licence allows: always 0, as no licence can be read
	 */
	public static int getMaxClients() {
		return 0;
	}

	/**
	 * @return the licensed client's name: always empty, as no licence can be read
	 */
	public static String getClientName() {
		// Empty rather than null, so callers can use the name without a null check.
		return "";
	}
}
