package com.dalrevel.peer;

import com.dalrevel.agent.AgentResponseParser;
import com.dalrevel.agent.Auth;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.session.SessionQueue;
import com.dalrevel.utility.XmlEncoder;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An Auth implementation that forwards each operation to the agent of the user's peer as an
 * SASRequest document. It reports the outcome through getError and the parser's warnings and
 * third-party return data.
 */
public class PeerAuth implements Auth
{
	/**
	 * One parser is reused for every call, so getWarnings and getThirdPartyReturn reflect the last
	 * response parsed. If a later call fails before parsing, they still return the earlier call's
	 * data.
	 */
	private AgentResponseParser agentParser;

	/**
	 * Holds the error of the most recent call only. Each operation overwrites it, so one instance
	 * carries the state of one call at a time.
	 */
	private String _error;

	/**
	 * Sent as the Version element of every request.
	 */
	private static final String AGENT_VERSION = "3.1";

	// Error condition keys.
	public static final String PEER_AUTH_ERROR_XML = "PEER_AUTH_ERROR_XML";
	/**
	 * These values are keys identifying the error condition, not display text. _error holds one of
	 * them or an error taken from the peer or parser.
	 */
	public static final String PEER_AUTH_ERROR_GENERAL = "PEER_AUTH_ERROR_GENERAL";
	public static final String PEER_AUTH_ERROR_SECURITYSTRINGS_NOT_SUPPORTED = "PEER_AUTH_ERROR_SECURITYSTRINGS_NOT_SUPPORTED";

	private static final PINsafeLogger logger = PINsafeLogger.getLogger(PeerAuth.class);

	/**
	 * The constructor.
	 */
	public PeerAuth()
	{
		logger.debugEntering();
		agentParser = new AgentResponseParser();
		logger.debugLeaving();
	}

	/**
	 * Return whether this auth method handles this username.
	 * 
	 * @param username
	 *            the username.
	 * @return whether this auth method handles this username.
	 */
	public static boolean handlesUser(String username)
	{
		logger.debugEntering(username);
		// True only when PeerManager maps this user to a peer; each operation relies on that
		// mapping.
		boolean result = PeerManager.hasUserPeer(username);
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Return the last error message.
	 * 
	 * @return the last error message.
	 */
	public String getError()
	{
		logger.debugEntering();
		logger.debugLeaving(_error);
		return _error;
	}

	/**
	 * Return the PINsafe warnings.
	 * 
	 * @return the PINsafe warnings.
	 */
	public ArrayList<String> getWarnings()
	{
		logger.debugEntering();
        ArrayList<String> warnings = agentParser.getWarnings();
        logger.debugLeaving(warnings);
		return warnings;
	}

	/**
	 * Return the thirdparty return data.
	 * 
	 * @return the thirdparty return data.
	 */
	public Hashtable<String, String> getThirdPartyReturn()
	{
		logger.debugEntering();
        Hashtable<String, String> thirdPartyReturn = agentParser.getThirdPartyReturn();
        logger.debugLeaving(thirdPartyReturn);
		return thirdPartyReturn;
	}

	/**
	 * Request a PINsafe session for this user.
	 * 
     * @param source
     *            the source application.
	 * @param username
	 *            the username.
	 * @param thirdPartyData
	 *            parameters relevant to third party authentication providers.
	 * @return a new PINsafe session ID.
	 */
	public String sessionStart(String source, String username, Hashtable<String, String> thirdPartyData)
	{
	    String sessionID = "";
	    try
	    {
	        logger.debugEntering(source, username, thirdPartyData);
	        Peer userPeer = PeerManager.getUserPeer(username);
	        // The peer's shared secret is placed in the request, so each peer is sent its own
	        // secret.
	        String agentRequest = requestXML(userPeer.getSecret(), source, "sessionstart", username, null, thirdPartyData);
	        String agentResponse = userPeer.agentXml(agentRequest);
	        // A null response means the peer could not be reached or answered badly. The reason
	        // comes from the peer, not the parser.
	        if (agentResponse == null)
	        {
	            _error = userPeer.getError();
	        } else
	        {
	            try
	            {
	                agentParser.parse(agentResponse);
	                sessionID = agentParser.getSessionID();
	                // The parser's error is copied even on success, so _error always matches the
	                // latest response.
	                _error = agentParser.getError();
	                // A session is queued only when the agent returned a non-empty ID. An empty ID
	                // is returned on every failure path, with the reason in _error.
	                if (sessionID.length() > 0)
	                    SessionQueue.createPeerSession(username, sessionID, userPeer.getName());
	            } catch (Exception e)
	            {
	                // Anything thrown while parsing or reading the parsed values is reported as an
	                // XML error. A failure earlier in the call, such as looking up the peer or
	                // building the request, falls to the outer catch and is reported as a general
	                // error.
	                _error = PEER_AUTH_ERROR_XML;
	            }
	        }
	    } catch (Exception e)
	    {
	        logger.warn("LOG_SESSIONSTART_EXCEPTION", username, e);
	        _error = PEER_AUTH_ERROR_GENERAL;
	    }
	    logger.debugLeaving(sessionID);
	    return sessionID;
	}

	/**
	 * Check a security code for an existing PINsafe session.
	 * 
     * @param source
     *            the source application.
	 * @param username
	 *            the username.
	 * @param password
	 *            the password.
	 * @param OTC
	 *            the One Time Code.
	 * @param thirdPartyData
	 *            parameters relevant to third party authentication providers.
	 * @return success.
	 */
	public boolean login(String source, String username, String password, String OTC, Hashtable<String, String> thirdPartyData)
	{
	    boolean result = false;
	    try
	    {
	        logger.debugEntering(source, username, thirdPartyData);
	        StringBuffer loginData = new StringBuffer();
	        // Each value is encoded before it is wrapped, because requestXML appends this block
	        // without encoding it.
	        loginData.append("<Password>");
	        loginData.append(XmlEncoder.encode(password));
	        loginData.append("</Password>");
	        loginData.append("<OTC>");
	        loginData.append(XmlEncoder.encode(OTC));
	        loginData.append("</OTC>");
	        Peer userPeer = PeerManager.getUserPeer(username);
	        String agentRequest = requestXML(userPeer.getSecret(), source, "login", username, loginData.toString(), thirdPartyData);
	        String agentResponse = userPeer.agentXml(agentRequest);
	        if (agentResponse == null)
	        {
	            _error = userPeer.getError();
	        } else
	        {
	            try
	            {
	                agentParser.parse(agentResponse);
	                // The comparison ignores case, so "pass" also succeeds. Any other result
	                // yields false. A null result would throw inside the inner try and be reported
	                // as PEER_AUTH_ERROR_XML.
	                result = agentParser.getResult().equalsIgnoreCase("PASS");
	                _error = agentParser.getError();
	            } catch (Exception e)
	            {
	                _error = PEER_AUTH_ERROR_XML;
	            }
	        }
	    } catch (Exception e)
	    {
	        logger.warn("LOG_LOGIN_EXCEPTION", username, e);
	        _error = PEER_AUTH_ERROR_GENERAL;
	    }
	    logger.debugLeaving(result);
	    return result;
	}
	
    /**
     * Change the PIN for the specified user.
     * 
     * @param source
     *            the source application.
     * @param username
     *            the username.
     * @param password
     *            the password.
     * @param newPassword
     *            the new password.
     * @param OTC
     *            the One Time Code.
     * @param newOTC
     *            the new One Time Code.
     * @param thirdPartyData
     *            parameters relevant to third party authentication providers.
     * 
     * @return success.
     */
   public boolean changePIN(String source, String username, String password, String newPassword, String OTC, String newOTC, Hashtable<String, String> thirdPartyData)
   {
       logger.debugEntering(source, username, thirdPartyData);
       boolean result = false;
       try
       {
           logger.debugEntering(source, username, thirdPartyData);
           StringBuffer changePINData = new StringBuffer();
           changePINData.append("<Password>");
           changePINData.append(XmlEncoder.encode(password));
           changePINData.append("</Password>");
           changePINData.append("<NewPassword>");
           changePINData.append(XmlEncoder.encode(newPassword));
           changePINData.append("</NewPassword>");
           changePINData.append("<OTC>");
           changePINData.append(XmlEncoder.encode(OTC));
           changePINData.append("</OTC>");
           changePINData.append("<NewOTC>");
           changePINData.append(XmlEncoder.encode(newOTC));
           changePINData.append("</NewOTC>");
           Peer userPeer = PeerManager.getUserPeer(username);
           String agentRequest = requestXML(userPeer.getSecret(), source, "changepin", username, changePINData.toString(), thirdPartyData);
           String agentResponse = userPeer.agentXml(agentRequest);
           if (agentResponse == null)
           {
               _error = userPeer.getError();
           } else
           {
               try
               {
                   agentParser.parse(agentResponse);
                   result = agentParser.getResult().equalsIgnoreCase("PASS");
                   _error = agentParser.getError();
               } catch (Exception e)
               {
                   _error = PEER_AUTH_ERROR_XML;
               }
           }
       } catch (Exception e)
       {
           logger.warn("LOG_LOGIN_EXCEPTION", username, e);
           _error = PEER_AUTH_ERROR_GENERAL;
       }
       logger.debugLeaving(result);
       return result;
   }
   
	/**
	 * Start a Reset Code session for this username.
	 * 
     * @param source
     *            the source application.
	 * @param username
	 *            the username.
	 * @param thirdPartyData
	 *            parameters relevant to third party authentication providers.
	 * @return success.
	 */
	public boolean resetCode(String source, String username, Hashtable<String, String> thirdPartyData)
	{
	    boolean result = false;
	    try
	    {
	        logger.debugEntering(source, username, thirdPartyData);
	        Peer userPeer = PeerManager.getUserPeer(username);
	        String agentRequest = requestXML(userPeer.getSecret(), source, "resetcode", username, null, thirdPartyData);
	        String agentResponse = userPeer.agentXml(agentRequest);
	        if (agentResponse == null)
	        {
	            _error = userPeer.getError();
	        } else
	        {
	            try
	            {
	                agentParser.parse(agentResponse);
	                result = agentParser.getResult().equalsIgnoreCase("PASS");
	                _error = agentParser.getError();
	            } catch (Exception e)
	            {
	                _error = PEER_AUTH_ERROR_XML;
	            }
	        }
	    } catch (Exception e)
	    {
	        logger.warn("LOG_RESETCODE_EXCEPTION", username, e);
	        _error = PEER_AUTH_ERROR_GENERAL;
	    }
	    logger.debugLeaving(result);
	    return result;
	}

	/**
	 * Reset the security for an existing PINsafe session.
	 * 
     * @param source
     *            the source application.
     * @param username
     *            the username.
	 * @param resetCode
	 *            the challenge response.
	 * @param thirdPartyData
	 *            parameters relevant to third party authentication providers.
	 * @return success.
	 */
	public boolean reset(String source, String username, String resetCode, Hashtable<String, String> thirdPartyData)
	{
	    boolean result = false;
	    try
	    {
	        logger.debugEntering(source, username, thirdPartyData);
	        StringBuffer resetData = new StringBuffer();
	        resetData.append("<ResetCode>");
	        resetData.append(XmlEncoder.encode(resetCode));
	        resetData.append("</ResetCode>");
	        Peer userPeer = PeerManager.getUserPeer(username);
	        String agentRequest = requestXML(userPeer.getSecret(), source, "reset", username, resetData.toString(),
	                thirdPartyData);
	        String agentResponse = userPeer.agentXml(agentRequest);
	        if (agentResponse == null)
	        {
	            _error = userPeer.getError();
	        } else
	        {
	            try
	            {
	                agentParser.parse(agentResponse);
	                result = agentParser.getResult().equalsIgnoreCase("PASS");
	                _error = agentParser.getError();
	            } catch (Exception e)
	            {
	                _error = PEER_AUTH_ERROR_XML;
	            }
	        }
	    } catch (Exception e)
	    {
	        logger.warn("LOG_RESET_EXCEPTION", username, e);
	        _error = PEER_AUTH_ERROR_GENERAL;
	    }
	    logger.debugLeaving(result);
	    return result;
	}

	/**
	 * Get the list of security strings for the specified username.
	 * 
     * @param source
     *            the source application.
	 * @param username
	 *            the username.
	 * @param thirdPartyData
	 *            parameters relevant to third party authentication providers.
	 * @return the list of security strings for the specified username.
	 */
	public String securityStrings(String source, String username, Hashtable<String, String> thirdPartyData)
	{
	    logger.debugEntering(source, username, thirdPartyData);
	    // The peer is never contacted here. The call always returns an empty string and sets this
	    // error key.
	    _error = PEER_AUTH_ERROR_SECURITYSTRINGS_NOT_SUPPORTED;
	    logger.debugLeaving("");
	    return "";
	}

	/**
	 * Create a PINsafe Request.
	 * 
	 * @param secret
	 *            the shared secret.
	 * @param source
	 *            the source application.
	 * @param action
	 *            the action.
	 * @param username
	 *            the username.
	 * @param actionData
	 *            any action specific data.
	 * @param thirdPartyData
	 *            optional third party parameters.
	 * 
	 * @return the request.
	 */
	private String requestXML(String secret, String source, String action, String username, String actionData,
			Hashtable<String, String> thirdPartyData)
	{
		logger.debugEntering(action, username, thirdPartyData);
		StringBuffer agentRequest = new StringBuffer();
		// Element order is fixed: Version, Secret, Source, Action and Username, then any action
		// data, then any third-party entries.
		agentRequest.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		agentRequest.append("<SASRequest>");
		agentRequest.append("<Version>" + AGENT_VERSION + "</Version>");
		agentRequest.append("<Secret>");
		agentRequest.append(XmlEncoder.encode(secret));
		agentRequest.append("</Secret>");
		agentRequest.append("<Source>");
		agentRequest.append(XmlEncoder.encode(source));
		agentRequest.append("</Source>");
		agentRequest.append("<Action>");
		agentRequest.append(XmlEncoder.encode(action));
		agentRequest.append("</Action>");
		agentRequest.append("<Username>");
		agentRequest.append(XmlEncoder.encode(username));
		agentRequest.append("</Username>");
		// Action data is appended as is, so each caller must XML-encode the contents of its own
		// elements first, as login, changePIN and reset do.
		if (actionData != null)
			agentRequest.append(actionData);
		if (thirdPartyData != null)
		{
			// Hashtable key order is unspecified, so the order of the Thirdparty elements can
			// differ from call to call. For example, {"a"="b"} adds
			// <Thirdparty><Name>a</Name><Data>b</Data></Thirdparty>.
			for (String thirdParty : thirdPartyData.keySet())
			{
				agentRequest.append("<Thirdparty>");
				agentRequest.append("<Name>" + XmlEncoder.encode(thirdParty) + "</Name>");
				agentRequest.append("<Data>" + XmlEncoder.encode(thirdPartyData.get(thirdParty)) + "</Data>");
				agentRequest.append("</Thirdparty>");
			}
		}
		agentRequest.append("</SASRequest>");
		String requestXML = agentRequest.toString();
		logger.debugLeaving();
		return requestXML;
	}
}
