package com.dalrevel.agent;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * All authentication classes must implement this interface. This allows the
 * presentation layer of the authentication system to remain the same without
 * having to apply case logic everywhere.
 * 
 * Each authentication returns data but it is up to the implementing interface
 * to decide what this data means.
 * 
 * <p><B>INTERFACE PARAMETERS</B>
 * <table>
 * <tr><td>source</td><td>String</td><td>The system making the request</td></tr>
 * <tr><td>username</td><td>String</td><td>This is the username of the user currently being authenticated</td></tr>
 * <tr><td>password</td><td>String</td><td>This is the challenge data that is sent to the authenticating system.</td></tr>
 * <tr><td>newPassword</td><td>String</td><td>This is the new challenge data that is sent to the authenticating system.</td></tr>
 * <tr>
     <td>thirdPartyData</td>
     <td>Hashtable</td>
     <td>The user attributes third party data in HashTable format where the key is the attribute name and the 
     object is the user submitted data.
     </td>
 * </tr>
 * <tr>
     <td>OTC</td>
     <td>String</td>
     <td>This is the OTC data that is sent to the authenticating system.</td>
 * </tr>
 * <tr>
 *   <td>newOTC</td>
 *   <td>String</td>
 *   <td>This is the new OTC data that is sent to the authenticating system.</td>
 * </tr>
 * <tr><td>resetCode</td><td>String</td><td>The reset code supplied by the user</td></tr>
 * </table>
 */
public interface Auth
{
	/**
	 * One constant per operation of this interface, listed in the same order as the methods below;
	 * keep the two in step when an operation is added.
	 */
	public enum Action { SESSIONSTART, LOGIN, CHANGEPIN, SECURITYSTRINGS, RESETCODE, RESET };
	
	public enum Channel { SINGLE, DUAL, TOKEN };
	
	/**
	 * Returns the error message passed back from the internal authentication 
	 * mechanism. This must be a language phrase 
	 */
	public String getError();
	
	/**
	 * Return any messages that may be meaningful to the user following a successful authentication
	 */
	public ArrayList<String> getWarnings();
	
	/**
	 * @return A HashTable containing key value pairs where the key is the attribute name and the 
	 *         value is the returned text data.
	 *         This data requires interpretation by the interface
	 */
	public Hashtable<String, String> getThirdPartyReturn();
	
	/**
	 * Starts a session
	 * @return The session ID
	 */
	public String sessionStart(String source, String username, Hashtable<String, String> thirdPartyData);
	
	/**
	 * Returns true on success. On false the reason comes from getError(), and on true
	 * getWarnings() may hold messages for the user.
	 */
	public boolean login(String source, String username, String password, String OTC, Hashtable<String, String> thirdPartyData);

	/**
	 * Takes the old and new values of both the password and the OTC in one call; which of them an
	 * implementation checks or changes is up to it.
	 */
	public boolean changePIN(String source, String username, String oldPassword, String newPassword, String oldOTC, String newOTC, Hashtable<String, String> thirdPartyData);
	
	public String securityStrings(String source, String username, Hashtable<String, String> thirdPartyData);
	
	public boolean resetCode(String source, String username, Hashtable<String, String> thirdPartyData);

	/**
	 * The resetCode argument is the code the user supplied; checking it is left to the
	 * implementation.
	 */
	public boolean reset(String source, String username, String resetCode, Hashtable<String, String> thirdPartyData);
}
