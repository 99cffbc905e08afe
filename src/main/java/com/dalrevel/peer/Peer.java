package com.dalrevel.peer;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.utility.XmlEncoder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * Client for one peer server. Each call builds its URL from the base URL below. Only failures
 * write the error field, so it holds the latest failure and is not cleared by a later success.
 */
public class Peer
{
	private String _name;
	private String _secret;
	private String _error;
	private String peerURL;

	private static PINsafeLogger logger = PINsafeLogger.getLogger(Peer.class);

	/**
	 * The constructor.
	 * 
	 * @param name
	 * @param host
	 * @param port
	 * @param ssl
	 * @param context
	 * @param secret
	 */
	public Peer(String name, String host, int port, boolean ssl, String context, String secret)
	{
		logger.debugEntering(name, host, port, ssl, context);
		_name = name;
		_secret = secret;
		if (ssl)
            peerURL = "https://";
		else
            peerURL = "http://";
		peerURL += host+":"+port+"/"+context+"/";
		logger.debugLeaving();
	}

	/**
	 * Return the Peer name.
	 * 
	 * @return the Peer name.
	 */
	public String getName()
	{
		logger.debugEntering();
		logger.debugLeaving(_name);
		return _name;
	}

	/**
	 * Return the Peer secret.
	 * 
	 * @return the Peer secret.
	 */
	public String getSecret()
	{
		logger.debugEntering();
		// Unlike the other getters, the return value is not passed to the leaving log, which keeps
		// the secret out of debug output.
		logger.debugLeaving();
		return _secret;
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
	 * Process an agent request.
	 * 
	 * @param agentRequest
	 *            the agent request.
	 * @return an agent response.
	 */
	public String agentXml(String agentRequest)
	{
		logger.debugEntering();
		// Returns null on a transport or HTTP failure, with the reason left in the error field.
		String agentResponse = postRequest("AgentXML", agentRequest);
		logger.debugLeaving(agentResponse);
		return agentResponse;
	}

	/**
	 * Get the delayed challenge message for this session ID or username.
	 * 
	 * The username is not used if a session ID is provided.
	 * 
	 * @param sessionID
	 *            the session ID.
	 * @param username
	 *            the username.
	 * @return the delayed challenge message.
	 */
	public String dcMessage(String sessionID, String username)
	{
		logger.debugEntering(sessionID, username);
		String response = null;
		try
		{
			String path = "DCMessage";
			// A non-null session ID wins. With a null session ID the username must be non-null:
			// encoding null throws, which is caught and gives a null result.
			if (sessionID != null)
			{
				path += "?sessionid="+URLEncoder.encode(sessionID, "UTF-8");
			} else
			{
				path += "?username="+URLEncoder.encode(username, "UTF-8");
			}
			// Any failure here, encoding included, ends in null; only the request helpers write
			// the error field.
			response = getString(path);
		} catch (Exception e)
		{
			// use the default response null
		}
		logger.debugLeaving(response);
		return response;
	}

	/**
	 * Get the security code image for this session ID or username.
	 * 
	 * The username is not used if a session ID is provided.
	 * 
	 * @param sessionID
	 *            the session ID.
	 * @param username
	 *            the username.
	 * @return the security code image.
	 */
	public InputStream scImage(String sessionID, String username)
	{
		logger.debugEntering(sessionID, username);
		// The caller owns the returned open stream and must close it; null means the request
		// failed.
		InputStream is = null;
		try
		{
			String path = "SCImage";
			if (sessionID != null)
			{
				path += "?sessionid="+URLEncoder.encode(sessionID, "UTF-8");
			} else
			{
				path += "?username="+URLEncoder.encode(username, "UTF-8");
			}
			is = getInputStream(path);
		} catch (Exception e)
		{
			// use the default stream null
		}
		logger.debugLeaving(is);
		return is;
	}

	/**
	 * Get the security code text for this session ID or username.
	 * 
	 * The username is not used if a session ID is provided.
	 * 
	 * @param sessionID
	 *            the session ID.
	 * @param username
	 *            the username.
	 * @return the security code text.
	 */
	public String scText(String sessionID, String username)
	{
		logger.debugEntering(sessionID, username);
		String response = null;
		try
		{
			String path = "SCText";
			if (sessionID != null)
			{
				path += "?sessionid="+URLEncoder.encode(sessionID, "UTF-8");
			} else
			{
				path += "?username="+URLEncoder.encode(username, "UTF-8");
			}
			response = getString(path);
		} catch (Exception e)
		{
			// use the default response null
		}
		logger.debugLeaving(response);
		return response;
	}

	/**
	 * Get the list of users managed by this Peer.
	 * 
	 * @return the list of users managed by this Peer.
	 */
	public Collection<String> getUsers()
	{
		Collection<String> users = null;

		logger.debugEntering();
		String peerRequest = requestXML("getusers", null);
		String peerResponse = postRequest("PeerXML", peerRequest);
		// A null response keeps the error set by postRequest and returns null users.
		if (peerResponse != null)
		{
			try
			{
				PeerResponseParser peerParser = new PeerResponseParser();
				peerParser.parse(peerResponse);
				// The result is compared without case. If the parser yields no result, this throws
				// and is reported as PEER_ERROR_XML.
				boolean result = peerParser.getResult().equalsIgnoreCase("PASS");
				if (result)
					users = peerParser.getUsers();
				else
					_error = peerParser.getError();
			} catch (Exception e)
			{
				_error = "PEER_ERROR_XML";
			}
		}
		logger.debugLeaving(users);
		return users;
	}

	/**
	 * Set the list of users managed by this Peer.
	 * 
	 * @param users the list of users managed by this Peer.
	 * @return success.
	 */
	public boolean setUsers(Collection<String> users)
	{
		boolean result = false;

		logger.debugEntering(users);
		StringBuffer setUsersData = new StringBuffer();
		setUsersData.append("<Users>");
		// Each username is XML-escaped. A null collection throws here before any request is sent.
		for (String username : users)
		{
			setUsersData.append("<User>");
			setUsersData.append(XmlEncoder.encode(username));
			setUsersData.append("</User>");
		}
		setUsersData.append("</Users>");
		String peerRequest = requestXML("setusers", setUsersData.toString());
		String peerResponse = postRequest("PeerXML", peerRequest);
		if (peerResponse != null)
		{
			try
			{
				PeerResponseParser peerParser = new PeerResponseParser();
				peerParser.parse(peerResponse);
                result = peerParser.getResult().equalsIgnoreCase("PASS");
                if (!result)
                    _error = peerParser.getError();
			} catch (Exception e)
			{
				_error = "PEER_ERROR_XML";
			}
		}
		logger.debugLeaving(result);
		return result;
	}

	/**
	 * Create a Peer Request.
	 * 
	 * @param action
	 *            the action.
	 * @param data
	 *            optional action data, appended as is.
	 * @return the request.
	 */
	private String requestXML(String action, String data)
	{
		logger.debugEntering(action, data);
		// Only the secret is escaped; the action goes in unescaped and the data as is, so callers
		// must pass fixed action names and well-formed XML.
		StringBuffer peerRequest = new StringBuffer();
		peerRequest.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		peerRequest.append("<PeerRequest>");
		peerRequest.append("<Secret>");
		peerRequest.append(XmlEncoder.encode(_secret));
		peerRequest.append("</Secret>");
		peerRequest.append("<Action>");
		peerRequest.append(action);
		peerRequest.append("</Action>");
		if (data != null)
		{
			peerRequest.append(data);
		}
		peerRequest.append("</PeerRequest>");
		String requestXML = peerRequest.toString();
		// The built request is not logged on exit because it carries the secret.
		logger.debugLeaving();
		return requestXML;
	}

	/**
	 * Post a request to this Peer.
	 * 
	 * @param servlet
	 *            the servlet name.
	 * @param request
	 *            the request.
	 * @return the response, or null if an error occurred.
	 */
	private String postRequest(String servlet, String request)
	{
	    String response = null;
	    
	    logger.debugEntering(servlet);
		try
		{
			URL url = new URL(peerURL+servlet);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Encoding", "UTF-8");

			// The whole XML document is URL-encoded and sent as the raw body with no form field
			// name.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low byte of each char; that is enough because URL-encoded
			// text is pure ASCII.
			out.writeBytes(URLEncoder.encode(request, "UTF-8"));
			out.flush();
			out.close();

			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				// The reader uses the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuffer tmp = new StringBuffer();
				String oneline;
				// Lines are joined with no separator, so line breaks in the response are dropped,
				// unlike getString which keeps them.
				while ((oneline = br.readLine()) != null)
					tmp.append(oneline);
				br.close();
				response = tmp.toString();
			} else
			{
				// A non-200 reply gives null with "code: message" in the error field, e.g. "500:
				// Internal Server Error".
				_error = responseCode+": "+conn.getResponseMessage();
			}
		} catch (Exception e)
		{
            _error = e.getLocalizedMessage();
            response = null;
		}
        logger.debugLeaving(response);
		return response;
	}

	/**
	 * Get a string from this Peer.
	 * 
	 * @param path
	 *            the request path.
	 * @return the response, or null if an unexpected response occurs. The error attribute is set if there is an exception.
	 */
	private String getString(String path)
	{
		String response = null;
		
		logger.debugEntering(path);
		try
		{
			InputStream is = getInputStream(path);
			if (is != null)
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer tmp = new StringBuffer();
				String oneline;
				while ((oneline = br.readLine()) != null)
					tmp.append(oneline).append('\n');
				br.close();
				response = tmp.toString();
			}
		} catch (Exception e)
		{
			_error = e.getLocalizedMessage();
			response = null;
		}
		logger.debugLeaving(response);
		return response;
	}

	/**
	 * Get an input stream from this Peer.
	 * 
	 * @param path
	 *            the request path.
	 * @return the stream, or null if an unexpected response occurs. The error attribute is set on a non-OK response or an exception.
	 */
	private InputStream getInputStream(String path)
	{
		InputStream is = null;
		logger.debugEntering(path);
		try
		{
			// The path is appended as given; callers must already have encoded query values.
			URL url = new URL(peerURL+path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");

			// getResponseCode sends the request. On 200 the open stream is handed to the caller,
			// who must close it.
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				is = conn.getInputStream();
			} else
			{
				_error = responseCode+": "+conn.getResponseMessage();
			}
		} catch (Exception e)
		{
			_error = e.getLocalizedMessage();
			is = null;
		}
        logger.debugLeaving(is);
		return is;
	}
}
