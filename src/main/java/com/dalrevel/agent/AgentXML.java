/*
 * Serves agent XML requests: it parses the request body, checks that the caller is a known agent
 * or peer, chooses a local or peer authenticator from the username, runs the requested action and
 * writes back an SASResponse document. Control runs from processRequest through the parser, the
 * ping and username checks, isPermitted, the Auth choice and one action method, which builds its
 * reply with passXML or failXML. A fresh Auth is created for each request, so the error, warnings
 * and third-party data read after a call belong to that request only. Every path leaves one
 * response string, which is written once at the end.
 */
package com.dalrevel.agent;

import com.dalrevel.config.LanguageStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.peer.PeerAuth;
import com.dalrevel.peer.PeerManager;
import com.dalrevel.session.Session;
import com.dalrevel.session.SessionQueue;
import com.dalrevel.user.LocalAuth;
import com.dalrevel.utility.SecurityString;
import com.dalrevel.utility.XmlServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.NDC;

public class AgentXML extends XmlServlet
{
	/**
	 * The AGENT_ERROR_* values do two jobs: each is sent as-is in the Error element of a fail
	 * response, and each is used as a LanguageStore phrase key when logging.
	 */
	public static final String AGENT_ERROR_ACTION_TYPE = "AGENT_ERROR_ACTION_TYPE";
	public static final String AGENT_ERROR_AGENT_ACCESS = "AGENT_ERROR_AGENT_ACCESS";
	public static final String AGENT_ERROR_GENERAL = "AGENT_ERROR_GENERAL";
	public static final String AGENT_ERROR_NO_AUTH = "AGENT_ERROR_NO_AUTH";
	public static final String AGENT_ERROR_NO_USERNAME = "AGENT_ERROR_NO_USERNAME";
	public static final String AGENT_ERROR_UNAUTHORIZED = "AGENT_ERROR_UNAUTHORIZED";
	public static final String AGENT_ERROR_XML = "AGENT_ERROR_XML";

	/**
	 * Echoed in the Version element of every response, whether pass or fail.
	 */
	private static final String AGENT_VERSION = "3.1";
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(AgentXML.class);
	
	/**
	 * Sends the old and new password and OTC to the authenticator. On success the pass reply
	 * carries the authenticator's warnings and third-party return but no result data; on failure
	 * it carries the authenticator's error.
	 */
	private String changePIN(Auth auth, String source, AgentRequestParser agentParser)
	{
		String responseXML = null;
		
		logger.debugEntering(auth, source, agentParser);
		
		String username = agentParser.getUsername();
		String password = agentParser.getPassword();
		String newPassword = agentParser.getNewPassword();
		String OTC = agentParser.getOTC();
		String newOTC = agentParser.getNewOTC();
		Hashtable<String, String> thirdPartyData = agentParser.getThirdPartyData();	
		boolean result = auth.changePIN(source, username, password, newPassword, OTC, newOTC, thirdPartyData);
		if (result)
		{
			logger.info("LOG_CHANGE_PIN_PASS", username);
			responseXML = passXML(agentParser, auth.getWarnings(), null, auth.getThirdPartyReturn());
		}
		else
		{
			String error = auth.getError();
			// An empty error marks a plain rejection, logged without a phrase; a non-empty one is
			// a phrase key, logged through LanguageStore and sent to the agent.
			if (error.length() == 0)
			{
				logger.info("LOG_CHANGE_PIN_FAIL", username);
			}	
			else
			{
				logger.info("LOG_CHANGE_PIN_ERROR", username, LanguageStore.getPhrase(error));
			}
			responseXML = failXML(agentParser, error);
		}

		logger.debugLeaving(responseXML);
		return responseXML;
	}
	
	/**
	 * Builds a FAIL reply that echoes the request's RequestID. For example, with ID 7 and
	 * AGENT_ERROR_XML it gives Version 3.1, RequestID 7, Result FAIL and Error AGENT_ERROR_XML
	 * inside SASResponse.
	 */
	private String failXML(AgentRequestParser agentParser, String error)
	{
		logger.debugEntering(agentParser, error);
		
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<?xml version=\"1.0\" ?>");
		xmlBuffer.append("<SASResponse>");
		xmlBuffer.append("<Version>" + AGENT_VERSION + "</Version>");
		xmlBuffer.append("<RequestID>" + agentParser.getRequestID() + "</RequestID>");
		xmlBuffer.append("<Result>FAIL</Result>");
		// A null or empty error leaves out the Error element, so a plain rejection returns only
		// Result FAIL.
		if (error != null && error.length() > 0)
		{
			xmlBuffer.append("<Error>" + error + "</Error>");
		}
		xmlBuffer.append("</SASResponse>");
		
		String xml = xmlBuffer.toString();

		logger.debugLeaving(xml);
		
		return xml;
	}
	
	/**
	 * Returns the name of the caller, or null if it is not recognised. The agent lookup by source
	 * IP and secret runs before the peer lookup, so an address and secret that match both resolve
	 * to the agent. A found name is pushed onto the log4j NDC, so later log lines in this thread
	 * carry it.
	 */
	private String isPermitted(String sourceIP, AgentRequestParser agentParser)
	{
		logger.debugEntering(sourceIP, agentParser);
		
		String result = null;
		
		// securitystrings and ping are open to any caller and get the non-null marker "*".
		// processRequest answers ping before it calls this method, so here the marker is only
		// returned for securitystrings.
		if (agentParser.getAction().equalsIgnoreCase("securitystrings") || agentParser.getAction().equalsIgnoreCase("ping"))
		{
			result = "*";
		}
		else
		{
			String agentName = AgentManager.getAgentName(sourceIP, agentParser.getSecret());
			if (agentName != null)
			{
				// Add the agent name to the dynamic diagnostic context of 
				// logging
				NDC.push(agentName);
				result = agentName;
			}
			else
			{
				String peerName = PeerManager.getPeerName(sourceIP, agentParser.getSecret());
				if (peerName != null)
				{
					// Add the peer name to the dynamic diagnostic context of 
					// logging
					NDC.push(peerName);
					result = peerName;
				}
			}
		}
		
		logger.debugLeaving(result);
		return result;
	}
	
	/**
	 * Checks the password and OTC through the authenticator. It reports and logs pass or fail in
	 * the same way as changePIN.
	 */
	private String login(Auth auth, String source, AgentRequestParser agentParser)
	{
		String responseXML = null;
		
		logger.debugEntering(auth, source, agentParser);
		
		String username = agentParser.getUsername();
		String password = agentParser.getPassword();
		String OTC = agentParser.getOTC();
		Hashtable<String, String> thirdPartyData = agentParser.getThirdPartyData();
		boolean result = auth.login(source, username, password, OTC, thirdPartyData);
		if (result)
		{
			logger.info("LOG_LOGIN_PASS", username);
			responseXML = passXML(agentParser, auth.getWarnings(), null, auth.getThirdPartyReturn());
		}
		else
		{
			String error = auth.getError();
			if (error.length() == 0)
			{
				logger.info("LOG_LOGIN_FAIL", username);
			}	
			else
			{
				logger.info("LOG_LOGIN_ERROR", username, LanguageStore.getPhrase(error));
			}
			
			responseXML = failXML(agentParser, error);
		}

		logger.debugLeaving(responseXML);
		
		return responseXML;
	}
	
	/**
	 * Element order is fixed: Version, RequestID, Result PASS, one Warning per entry, the raw
	 * resultData fragment, then one Thirdparty element with Name and Data per key. resultData is
	 * appended unchanged, so callers pass a ready-made fragment such as SessionID or
	 * SecurityStrings. Hashtable keys have no defined order, so Thirdparty elements may come out
	 * in any order.
	 */
	private String passXML(AgentRequestParser agentParser, ArrayList<String> warnings, String resultData, Hashtable<String, String> thirdPartyReturn)
	{
		logger.debugEntering(agentParser, warnings, resultData, thirdPartyReturn);
		
		String xml = null;
		
		StringBuffer xmlBuffer = new StringBuffer();
		
		xmlBuffer.append("<?xml version=\"1.0\" ?>");
		xmlBuffer.append("<SASResponse>");
		xmlBuffer.append("<Version>" + AGENT_VERSION + "</Version>");
		xmlBuffer.append("<RequestID>" + agentParser.getRequestID() + "</RequestID>");
		xmlBuffer.append("<Result>PASS</Result>");

		if (warnings != null)
		{
			for (String warning : warnings)
			{
				xmlBuffer.append("<Warning>" + warning + "</Warning>");
			}
		}
		
		if (resultData != null)
		{
			xmlBuffer.append(resultData);
		}
		
		if (thirdPartyReturn != null)
		{
			for (String thirdParty : thirdPartyReturn.keySet())
			{
				xmlBuffer.append("<Thirdparty>");
				xmlBuffer.append("<Name>" + thirdParty + "</Name>");
				xmlBuffer.append("<Data>" + thirdPartyReturn.get(thirdParty) + "</Data>");
				xmlBuffer.append("</Thirdparty>");
			}
		}
		
		xmlBuffer.append("</SASResponse>");
		xml = xmlBuffer.toString();
		
		logger.debugLeaving(xml);
		
		return xml;
	}

	/**
	 * Uses two try blocks. An exception from parsing reaches the outer catch and gives
	 * AGENT_ERROR_XML; any later exception gives AGENT_ERROR_GENERAL. Each path sets responseXML
	 * before the single write.
	 */
	@Override
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String responseXML = null;
		
		logger.debugEntering(request, response);
		
		// Create the object for handling the client XML and extracting data
		AgentRequestParser agentParser = new AgentRequestParser();
		
		try
		{
			// Parse the xml
			agentParser.parse(getRequestXML(request));
			
			try
			{
				String source = agentParser.getSource();
	
				String username = agentParser.getUsername();
						
				// Handle ping messages
				if (agentParser.getAction().equalsIgnoreCase("ping"))
				{
					responseXML = passXML(agentParser, null, null, null);
				}
				else if (username == null || username.length() == 0)
				{
					// An empty username is rejected before any agent or peer lookup.
					responseXML = failXML(agentParser, AGENT_ERROR_NO_USERNAME);
                    logger.info("LOG_AGENT_XML_ERROR", LanguageStore.getPhrase(AGENT_ERROR_NO_USERNAME));
				}
				else
				{
					String agent;
					// The returned caller name is kept so the local user's agent-group check below
					// can use it.
					if ((agent = isPermitted(request.getRemoteAddr(), agentParser)) == null)
					{
						responseXML = failXML(agentParser, AGENT_ERROR_UNAUTHORIZED);
						logger.warn("LOG_AGENT_XML_ERROR", LanguageStore.getPhrase(AGENT_ERROR_UNAUTHORIZED));
					}
					else
					{
						// Create the correct auth object depending on the user name
						Auth auth = null;
						// LocalAuth is tried first, so a username that both authenticators accept
						// is handled locally. A local user must also be allowed to use the calling
						// agent's group. On refusal, auth goes back to null so dispatch is skipped
						// and the AGENT_ERROR_AGENT_ACCESS reply stands.
						if (LocalAuth.handlesUser(username))
						{
							auth = new LocalAuth();
							if (!((LocalAuth)auth).getUserData(username).canUseAgent(AgentManager.getAgentGroup(agent)))
							{
								auth = null;
								responseXML = failXML(agentParser, AGENT_ERROR_AGENT_ACCESS);
								// The error constant itself is the log key, with the username as
								// its argument.
								logger.info(AGENT_ERROR_AGENT_ACCESS, username);
							}
						}
						else if (PeerAuth.handlesUser(username))
						{
							auth = new PeerAuth();
						}
						else
						{
							// By setting auth to null but responseXML to something
							// other than null, the auth section is bypassed
							if (agentParser.getAction().equalsIgnoreCase("securitystrings"))
							{
								// For a user neither authenticator accepts, securitystrings still
								// passes with locally generated strings, while any other action
								// fails with AGENT_ERROR_NO_AUTH. NO_AUTH is logged in both cases.
								responseXML = securityStrings(null, source, agentParser);
							}
							else
							{
								responseXML = failXML(agentParser, AGENT_ERROR_NO_AUTH);
							}
							logger.info(AGENT_ERROR_NO_AUTH, username);
						}			

						// If auth has been set, ie there hasn't been an error yet
						if (auth != null)
						{
							// Jump to the correct method based on the XML action tag
							// If an action tag is unrecognised the 'else' clause
							// returns an error response
							if (agentParser.getAction().equalsIgnoreCase("sessionstart"))
							{
								// Actions are matched case-insensitively. Each branch delegates to
								// a method that returns the full reply.
								responseXML = sessionStart(auth, source, agentParser);
							}
							else if (agentParser.getAction().equalsIgnoreCase("securitystrings"))
							{
								responseXML = securityStrings(auth, source, agentParser);
							}
							else if (agentParser.getAction().equalsIgnoreCase("login"))
							{
								responseXML = login(auth, source, agentParser);
							}
							else if (agentParser.getAction().equalsIgnoreCase("changepin"))
							{
								responseXML = changePIN(auth, source, agentParser);
							}
							else if (agentParser.getAction().equalsIgnoreCase("reset"))
							{
								responseXML = reset(auth, source, agentParser);
							}
							else if (agentParser.getAction().equalsIgnoreCase("resetcode"))
							{
								responseXML = resetCode(auth, source, agentParser);
							}

							else
							{
								// An action name that none of the branches match is rejected with
								// AGENT_ERROR_ACTION_TYPE.
								responseXML = failXML(agentParser, AGENT_ERROR_ACTION_TYPE);
								logger.warn("LOG_AGENT_XML_ERROR", LanguageStore.getPhrase(AGENT_ERROR_ACTION_TYPE));
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any runtime exception during lookup, permission or authentication ends here, so
				// the agent always gets a FAIL reply instead of an error page.
				responseXML = failXML(agentParser, AGENT_ERROR_GENERAL);
				logger.warn("LOG_AGENT_XML_ERROR", e);
			}
		}
		catch (Exception e)
		{
			// The exception itself is not logged here, only the phrase. The reply echoes whatever
			// request ID the parser holds.
			responseXML = failXML(agentParser, AGENT_ERROR_XML);
			logger.warn("LOG_AGENT_XML_ERROR", LanguageStore.getPhrase(AGENT_ERROR_XML));
		}

		// This is the single point where a reply is written, whichever branch produced it.
		writeResponseXML(response, responseXML);
		
		logger.debugLeaving();
	}
	
	/**
	 * Passes the user's reset code to the authenticator. Its outcome is reported like login.
	 */
	private String reset(Auth auth, String source, AgentRequestParser agentParser)
	{		
		logger.debugEntering(auth, source, agentParser);
		
		String responseXML;
		String username = agentParser.getUsername();
		String resetCode = agentParser.getResetCode();
		Hashtable<String, String> thirdPartyData = agentParser.getThirdPartyData();
		boolean result = auth.reset(source, username, resetCode, thirdPartyData);
		if (result)
		{
			logger.info("LOG_RESET_PASS", username);
			responseXML = passXML(agentParser, auth.getWarnings(), null, auth.getThirdPartyReturn());
		}
		else
		{
			String error = auth.getError();
			if (error.length() == 0)
			{
				logger.info("LOG_RESET_FAIL", username);
			}	
			else
			{
				logger.info("LOG_RESET_ERROR", username, LanguageStore.getPhrase(error));
			}
			responseXML = failXML(agentParser, error);
		}

		logger.debugLeaving(responseXML);
		
		return responseXML;
	}

	/**
	 * Asks the authenticator to act on a reset code using only the username and third-party data.
	 * A pass reply carries no result data.
	 */
	private String resetCode(Auth auth, String source, AgentRequestParser agentParser)
	{
		String responseXML = null;
		
		logger.debugEntering(auth, source, agentParser);
		
		String username = agentParser.getUsername();
		Hashtable<String, String> thirdPartyData = agentParser.getThirdPartyData();
		boolean result = auth.resetCode(source, username, thirdPartyData);
		if (result)
		{
			logger.info("LOG_RESETCODE_PASS", username);
			responseXML = passXML(agentParser, auth.getWarnings(), null, auth.getThirdPartyReturn());
		}
		else
		{
			String error = auth.getError();
			if (error.length() == 0)
			{
				logger.info("LOG_RESETCODE_FAIL", username);
			}	
			else
			{
				logger.info("LOG_RESETCODE_ERROR", username, LanguageStore.getPhrase(error));
			}
			responseXML = failXML(agentParser, error);
		}
		
		logger.debugLeaving(responseXML);
		
		return responseXML;
	}
	
	/**
	 * auth may be null when the user belongs to neither authenticator. If the authenticator
	 * returns a non-empty string, it is wrapped in SecurityStrings and sent with the
	 * authenticator's warnings and third-party data.
	 */
	private String securityStrings(Auth auth, String source, AgentRequestParser agentParser)
	{
		String responseXML = null;
		
		logger.debugEntering(auth, source, agentParser);
		
		String username = agentParser.getUsername();
		Hashtable<String, String> thirdPartyData = agentParser.getThirdPartyData();
		String securityStrings = null;

		StringBuffer securityStringsData = new StringBuffer();
		
		if (auth != null)
		{
			securityStrings = auth.securityStrings(source, username, thirdPartyData);
		}

		if (securityStrings != null && securityStrings.length() > 0)
		{
			logger.info("LOG_SECURITY_STRINGS_PASS", username);
			securityStringsData.append("<SecurityStrings>" + securityStrings + "</SecurityStrings>");
			responseXML = passXML(agentParser, auth.getWarnings(), securityStringsData.toString(), auth.getThirdPartyReturn());
		}
		else
		{
			// Generate security strings locally if the auth object is null
			// or returned none
			if (auth != null)
			{
				// The failure is logged only when an authenticator was asked. The reply below is
				// still PASS, with no warnings and no third-party data.
				logger.info("LOG_SECURITY_STRINGS_ERROR", username, LanguageStore.getPhrase(auth.getError()));
			}
			
			int num = 99;
			
			// Produces a fixed count of 99 strings. Each one is followed by ';', so two strings a
			// and b would give "a;b;" with a trailing separator.
			String[] tokenStrings = SecurityString.create(num, 10L);
	
			securityStringsData.append("<SecurityStrings>");
	
	
			for (int i = 0; i < tokenStrings.length; i++)
			{
				securityStringsData.append(tokenStrings[i]);
				securityStringsData.append(';');
			}
	
			securityStringsData.append("</SecurityStrings>");
			responseXML = passXML(agentParser, null, securityStringsData.toString(), null);
		}

		logger.debugLeaving(responseXML);
		
		return responseXML;
	}

	/**
	 * An empty session ID marks failure, and the authenticator's error is then logged and
	 * returned; unlike the other actions, there is no separate plain-fail log line.
	 */
	private String sessionStart(Auth auth, String source, AgentRequestParser agentParser)
	{	
		String responseXML = null;
		
		logger.debugEntering(auth, source, agentParser);
		
		String username = agentParser.getUsername();
		Hashtable<String, String> thirdPartyData = agentParser.getThirdPartyData();
		String sessionID = auth.sessionStart(source, username, thirdPartyData);
		if (sessionID.length() > 0)
		{
			logger.info("LOG_SESSION_START_PASS", username);
			String context = agentParser.getSessionContext();
			// A non-empty session context is stored on the user's queued session, found by
			// username. If no session is found, the context is dropped without error.
			if (context.length() > 0)
			{
				Session session = SessionQueue.getSession(username);
				if (session != null)
				{
					session.setSessionContext(context);
				}
			}
			StringBuffer sessionData = new StringBuffer("<SessionID>" + sessionID + "</SessionID>");
			
			responseXML = passXML(agentParser, auth.getWarnings(), sessionData.toString(), auth.getThirdPartyReturn());
		}
		else
		{
			logger.info("LOG_SESSION_START_ERROR", username, LanguageStore.getPhrase(auth.getError()));
			responseXML = failXML(agentParser, auth.getError());
		}
		

		logger.debugLeaving(responseXML);
		
		return responseXML;
	}

}
