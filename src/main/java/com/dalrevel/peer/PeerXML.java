/*
 * Serves the peer protocol over HTTP: each request body is parsed by PeerRequestParser, the sender
 * is authorised by pairing its remote IP with the secret it supplied through PeerManager, and the
 * action then either returns this server's user list or records which users the calling peer
 * holds. Every outcome, including parse and lookup failures, is written back as a PeerResponse
 * document built by failXML or passXML.
 */
package com.dalrevel.peer;

import com.dalrevel.config.LanguageStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.user.SwivelDatabase;
import com.dalrevel.utility.XmlEncoder;
import com.dalrevel.utility.XmlServlet;

import java.io.IOException;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.NDC;

public class PeerXML extends XmlServlet
{

	// Constants
    private static final String PEER_VERSION = "1.0";

    // Error messages
    public static final String PEER_ERROR_XML = "PEER_ERROR_XML";
    /**
     * Phrase keys; each is sent as-is in the Error element and is translated through LanguageStore
     * only for the log.
     */
    public static final String PEER_ERROR_UNAUTHORIZED = "PEER_ERROR_UNAUTHORIZED";
    public static final String PEER_ERROR_ACTION_TYPE = "PEER_ERROR_ACTION_TYPE";
    public static final String PEER_ERROR_GENERAL = "PEER_ERROR_GENERAL";
    
    // Logger
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(PeerXML.class);
    
	
    /**
     * Processes a peer request.
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    @Override
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
        // Start of method
		logger.debugEntering(request, response);

		// Parse the request XML
		String responseXML = null;
		PeerRequestParser peerParser = new PeerRequestParser();
		// The outer catch covers parsing, including the IllegalArgumentException thrown for an
		// empty body; the inner try keeps failures after a successful parse apart as
		// PEER_ERROR_GENERAL.
		try
		{
			// Parse the XML
			peerParser.parse(getRequestXML(request));
			
			// Check the peer exists and has authorized
			try
			{
				String sourceIP = request.getRemoteAddr();
				String peerName = PeerManager.getPeerName(sourceIP, peerParser.getSecret());
				if (peerName == null) {
					responseXML = failXML(PEER_ERROR_UNAUTHORIZED);
					logger.warn("LOG_PEER_XML_ERROR", LanguageStore.getPhrase(PEER_ERROR_UNAUTHORIZED));
				} else {

					// Add peer data to the NDC for logging
					NDC.push(peerName);
					
					// Process the action
					String action = peerParser.getAction();
					// Matched case-insensitively; a request with no Action element leaves the
					// parser's reset value of an empty string and falls through to the
					// unknown-action branch.
					if (action.equalsIgnoreCase("getusers")) {
						responseXML = getUsers(peerParser);
					} else if (action.equalsIgnoreCase("setusers")) {
						responseXML = setUsers(peerName, peerParser);
					} else {
						responseXML = failXML(PEER_ERROR_ACTION_TYPE);
						logger.warn("LOG_PEER_XML_ERROR", LanguageStore.getPhrase(PEER_ERROR_ACTION_TYPE));
					}
				}
			} catch (Exception e) {
				// Also reached if SwivelDatabase.getUsers returns null, since the loop in getUsers
				// then throws.
				responseXML = failXML(PEER_ERROR_GENERAL);
				logger.warn("LOG_PEER_XML_ERROR", e);
			}
			
		} catch (Exception e) {
			responseXML = failXML(PEER_ERROR_XML);
			logger.warn("LOG_PEER_XML_ERROR", LanguageStore.getPhrase(PEER_ERROR_XML));
		}

		// Write the response XML
		writeResponseXML(response, responseXML);
		
		// End of method
        logger.debugLeaving();
    }
	
	
	private String failXML(String error)
	{
		// Start of method
		logger.debugEntering(error);
		
		// Prepare the XML
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuffer.append("<PeerResponse>");
        xmlBuffer.append("<Version>" + PEER_VERSION + "</Version>");
        xmlBuffer.append("<Result>FAIL</Result>");
        // A null or empty code omits the Error element entirely, which is how setUsers reports
        // failure.
        if (error != null && error.length() > 0) {
        	xmlBuffer.append("<Error>" + XmlEncoder.encode(error) + "</Error>");
        }
        xmlBuffer.append("</PeerResponse>");
        String xml = xmlBuffer.toString();
		
		// End of method
        logger.debugLeaving(xml);
        return xml;
	}
	
	
	private String passXML(String data)
	{
		// Start of method
		logger.debugEntering(data);
		
		// Prepare the XML
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuffer.append("<PeerResponse>");
        xmlBuffer.append("<Version>" + PEER_VERSION + "</Version>");
        xmlBuffer.append("<Result>PASS</Result>");
        // Data is appended unescaped, so callers must encode any text they embed.
        if (data != null) {
        	xmlBuffer.append(data);
        }
        xmlBuffer.append("</PeerResponse>");
        String xml = xmlBuffer.toString();
		
		// End of method
        logger.debugLeaving(xml);
        return xml;	
	}
	

	private String getUsers(PeerRequestParser peerParser)
	{
		// Start of method
		String responseXML = null;
		logger.debugEntering(peerParser);
			
		// Prepare the getusers XML
		StringBuffer getUsersData = new StringBuffer();
		getUsersData.append("<Users>");
		// Lists every local user whichever peer asks; the User element name matches what
		// PeerResponseParser collects.
		Set<String> users = SwivelDatabase.getUsers();
		for (String username : users) {
			getUsersData.append("<User>");
			getUsersData.append(XmlEncoder.encode(username));
			getUsersData.append("</User>");
        }
		getUsersData.append("</Users>");	
		responseXML = passXML(getUsersData.toString());
		
		// End of method
		logger.debugLeaving(responseXML);
		return responseXML;
	}
	
	
	private String setUsers(String peerName, PeerRequestParser peerParser)
	{
		// Start of method
		String responseXML = null;
		logger.debugEntering(peerParser);

		// Get the users belonging to this peer
		Set<String> users = peerParser.getUsers();
		// Returns false only when the peer name is no longer in PeerManager's map, for instance
		// after loadPeers rebuilt it between authorisation and this call; users left out of the
		// new list lose their mapping to this peer.
		if (PeerManager.setPeerUsers(peerName, users)) {
			responseXML = passXML(null);
		} else {
			responseXML = failXML(null);
		}		
		
		// End of method
		logger.debugLeaving(responseXML);
		return responseXML;
	}
	
}
