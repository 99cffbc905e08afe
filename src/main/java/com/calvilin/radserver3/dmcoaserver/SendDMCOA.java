package com.calvilin.radserver3.dmcoaserver;

import com.calvilin.radserver3.Attribute;
import com.calvilin.radserver3.AttributeList;
import com.calvilin.radserver3.AuthInfo;
import com.calvilin.radserver3.ClientReceiveException;
import com.calvilin.radserver3.ClientSendException;
import com.calvilin.radserver3.NAS;
import com.calvilin.radserver3.PacketType;
import com.calvilin.radserver3.RADIUSClient;
import com.calvilin.radserver3.RADIUSServer;

import java.io.IOException;
import java.net.SocketException;
import java.util.Date;

/**
 * Transmit Dynamic Authorization packets to an NAS.  
 */

public class SendDMCOA  {

	/**
	 * Milliseconds allowed for each try.
	 */
	public static final int TIMEOUT = 1000;
	public static final int RETRIES = 3;
	
	/**
	 * Attributes identifying a session. extractIdentfiers copies them in this order.
	 */
	private static final int [] RetainList = { 
		4,	// NAS-IP-Address
		32,	// NAS-Identifier
		95,	// NAS-IPv6-Address
		1,	// User-Name
		5,	// NAS-Port
		8,	// Framed-IP-Address
		30,	// Called-Station-Id
		31,	// Calling-Station-Id
		44,	// Acct-Session-Id
		50,	// Acct-Multi-Session-Id
		61,	// NAS-Port-Type
		87,	// NAS-Port-Id
		94,	// Originating-Line-Info
		96,	// Framed-Interface-Id
		97	// Framed-IPv6-Prefix
	};
		
	/**
	 * If clientDebugFile is null, debug output goes to the log.
	 */
	private boolean clientDebug = false;
	private String clientDebugFile;
	private RADIUSClient rc;
	private int packetType;
	private int timeout;
	private int retries;
	private NAS nas;
	private AuthInfo auth;
	/**
	 * Packet type of the last response. It is 0 before any response and also keeps an unexpected
	 * type.
	 */
	private int result;
	private AttributeList originalList;
	private AttributeList requestList;
	
		
	public SendDMCOA(int ptyp, NAS nas) {
		this.nas = nas;
		this.timeout = TIMEOUT;
		this.retries = RETRIES;
		this.packetType = ptyp;
		}
	
	public void setTimeout(int ms) {
		timeout = ms;
	}
	
	/**
	 * Enable the internal RADIUS Client debug messages, written to the given file.
	 * This method provides a convenient way to turn them on and off dynamically.
	 */
	public void setDebug(boolean on, String fileName) throws IOException {
		clientDebug = on;				
		clientDebugFile = fileName;
	}
	
	/**
	 * Enables the internal debug messages to the log.
	 * 
	 */
	public void setDebug(boolean on) {
		clientDebug = on;	
	}
	
	/**
	 * Set the number of retries the Client will transmit a 
	 * RADIUS request without a response before throwing 
	 * ClientReceiveException. 
	 **/	

	public void setRetries(int retries){
		this.retries = retries;
	}
	
	/**
	 * Set the request attributes that will be sent in the
	 * Dynamic Authorization packet sent to the NAS.  
	 */
	public void setRequestAttributes(AttributeList requestList) {
		// Must be set before send(), which adds Event-Timestamp to this list.
		this.requestList = requestList;
	}
						 	
	public int send() throws SocketException, ClientReceiveException, 
	                          ClientSendException, IOException {
				
		// A new client is made for each send, using the NAS's address, the DM/CoA port and the
		// NAS's secret.
		rc = new RADIUSClient( nas.NASAddress,
				  			   RADIUSServer.DMCOA_PORT,
				  			   nas.secret, 
				  			   timeout);
			
		if (clientDebugFile !=null)
			rc.setDebug(clientDebug, clientDebugFile);
		else 
			rc.setDebug(clientDebug);		
		
		// retries counts all tries. With 0 or less, nothing is sent and the exception follows at
		// once.
		for (int i = retries; i>0; i--) {
			try {
				// Event-Timestamp (55) is refreshed on each try, so every retransmission carries
				// the current time.
				requestList.setAttribute(55, new Attribute(55, new Date()).getAttributeData());
				result = rc.authenticate(packetType, requestList);		
				if (packetType == PacketType.DISCONNECT_REQUEST ) {	// Disconnect-Request
					// A NAK counts as an answer and is returned. Any other type is treated like no
					// response and retried.
					if (!(result == 42 || result== 41))
						throw new ClientReceiveException("Unexpected result: " + new PacketType().getName(result));
				} else {
					if (!(result == 45 || result == 44))
						throw new ClientReceiveException("Unexpected result: " + new PacketType().getName(result));
				}				
				return result;
				}
			catch (ClientReceiveException cre) {
			rc.reset();
			rc.logToDebug("Client failed to respond in " + timeout + " ms., Retry #" + i);
			continue;
		}			
		}
										
		throw new ClientReceiveException("Completed " + retries + " retries with no response.");
			}
	
	
	/**
	 * Returns the received result of the sent Dynamic Authorization request.
	 * Typically, Disconnect-ACK (41)  or NAK(42), or CoA-ACK (44) or NAK(45)
	 */
	public int getPacketType() {
		return result;
	}

	/**
	 * Return the receive error code, if any, for the Dynamic Authorization response.
	 * @see RADIUSClient#getError()
	 */
	public int getError() {
		// Valid only after send(), which creates rc.
		return rc.getError();
	}

	/**
	 * Return the receive error description, if any, for the Dynamic Authorization response.
	 * @see RADIUSClient#getErrorString()
	 */
	public String getErrorString() {
		return rc.getErrorString();
	}

	/**
	 * Return the list of receiving attributes from the Dynamic Authorization response.
	 */
	public AttributeList getAttributes() {
		return rc.getAttributes();
	}

	/**
	 * Returns an AttributeList object that contains those 
	 * attributes necessary for the receiving NAS to uniquely 
	 * identify the session that is to be disconnected.
	 * The attributes retained are:
	 * <pre>
	 *   NAS-IP-Address 
	 *   NAS-Identifier 
	 *   NAS-IPv6-Address
	 *   User-Name 
	 *   NAS-Port
	 *   Framed-IP-Address
	 *   Called-Station-Id
	 *   Calling-Station-Id 
	 *   Acct-Session-Id
	 *   Acct-Multi-Session-Id
	 *   NAS-Port-Type 
	 *   NAS-Port-Id 
	 *   Originating-Line-Info
	 *   Framed-Interface-Id
	 *   Framed-IPv6-Prefix 
	 * </pre>
	 */
	 
	public static AttributeList extractIdentfiers(AttributeList al) {
		
		// Absent attributes are skipped. Every instance of a retained attribute is copied.
		AttributeList nx = new AttributeList();
		for (int i=0; i< RetainList.length; i++)
			if (al.exists(RetainList[i])) 
				nx.mergeAttributes(al.getAttributeArray(RetainList[i]));
		return nx;
	}	
	
}
