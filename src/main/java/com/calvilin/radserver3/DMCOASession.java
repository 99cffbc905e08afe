package com.calvilin.radserver3;

import com.calvilin.radserver3.dmcoaserver.SendDMCOA;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;

/**
 * Session for Disconnect and CoA packets. It takes over the field values of the RADIUSSession it
 * is made from, and keeps that session so a NAK can be sent with its original reply details.
 */
public class DMCOASession extends RADIUSSession {

	/**
	 * Filled once, from the class of the first session passed to copy, then shared by every
	 * instance. sync guards only this first fill.
	 */
	private static Field[] rsField = null;
	private static SignalValue sync = new SignalValue();
	private RADIUSSession rs = null;

	private static final int DIRECTION_IN	= 0x01;
	private static final int DIRECTION_OUT	= 0x03;
	
	// error codes
	private static final int EC_502 = 502;
	private static final int EC_505 = 505;


	protected DMCOASession(G g) {
		super(g);
	}
	
	/**
	 * Copies the value of each public or protected field of rs into this session. Private fields
	 * are left as they are. A field that throws IllegalAccessException keeps its own value.
	 */
	protected void copy(RADIUSSession rs) {
		this.rs = rs;
		
		/*
			if the the class-static memory has not been initialized, get the declared 
			fields for RADIUSSession in order to extract the copied values from the
			passed object.
		*/
		synchronized (sync) {
			if (rsField == null)
				rsField = rs.getClass().getDeclaredFields();
		}
		
		int i;
		for (i=0; i < rsField.length; i++) {
			Field f = rsField[i];
			int mod = f.getModifiers();
			if (Modifier.isPublic(mod) || Modifier.isProtected(mod)) {
				// Accessable field...
				try {
					f.set(this, f.get(rs));
				} catch (IllegalAccessException ex) {
				}
			}
		}
	}
	
	/**
	 * Packets that fail checkEAPMA are dropped without a reply.
	 */
	protected void processDMCOA() {
		
		if (!checkEAPMA())
			return;
			
		if (packetType.isResponse()) {
			handleDMCOAResponse();
		} else {
			handleDMCOARequest();
		}
	}

	/**
	 * Forwards a request to the NAS it names. If no client matches, or that client forbids this
	 * request type, a NAK with error 502 is sent. A proxy loop gets a NAK with error 505.
	 */
	private void handleDMCOARequest() {

		/*
			Check to see if can find a match in the proxy target sources configuration for this packet.
			If not, then drop the packet.
		*/

		ProxyTarget pt = checkReverseNAS();
		if (pt == null) {
			logDropped(packetType.getName() + " FROM " + radiusInAddress.getHostAddress() + " DROPPED - No matching Proxy Target Sources.");
			return;
		}
		
		packetNAS = pt.getNAS();
		
		/*
			Try to identify the NAS/client that this request is really intended for, first among the
			proxy servers, then through the DM/CoA router.
		*/
		targetProxyNAS = findServerNAS();
		if (targetProxyNAS == null) { // no Proxy Server NAS found, look for Client NAS
			targetProxyNAS = g.dmcoaRouter.find( radiusInAttrList );
			if (targetProxyNAS == null) {
				logMalformed(packetType.getName() + " FROM " + radiusInAddress.getHostAddress() + " REJECTED - No matching client for packet.");
				// We can not match the attributes of this one to a configured client.
				sendNAK( radiusPacketType, EC_502 );
				return;
			}
			// This permission check applies only to a NAS found through dmcoaRouter. A NAS found
			// among the proxy servers is not checked here.
			if( (radiusPacketType == PacketType.COA_REQUEST ? targetProxyNAS.allowCoARequests() : targetProxyNAS.allowDisconnectRequests()) == false ) {
				logMalformed(packetType.getName() + " FROM " + radiusInAddress.getHostAddress() + " REJECTED - NAS forbids " + packetType.getName() + "s.");
				sendNAK( radiusPacketType, EC_502 );
				return;
			}
		}

		// The Proxy-State must be built before radiusReplyPort is replaced below, so that it
		// records the port the request came from.
		proxyStateAttribute = createProxyState( targetProxyNAS, radiusReplyAddress, radiusReplyPort );

		radiusOutAttrList.mergeAttributes( radiusInAttrList );
		
		// Dynamic Authorization port
		radiusReplyPort = RADIUSServer.DMCOA_PORT;

		// If the target NAS already appears in the Proxy-State there is a loop in the proxy routing, so the packet is dropped.
		if( checkProxyLoop(radiusOutAttrList))
		{
			logMalformed("Packet DROPPED: Proxy Target target is in a Proxy Loop (Configuration error).");
			sendNAK( radiusPacketType, EC_505 );
			return;
		}

		// Forward the request to the target NAS.
		send(false);
	}

	private void handleDMCOAResponse() {

		/*
			Drop the response packet if it does not match our known NAS configurations.
		*/

		if( !checkNAS() ) {
			return;
		}

		// Pass the response back to the proxy.
		sendProxy(true);
	}
	
	/**
	 * Returns the first proxy target whose address is the packet's source and which allows this
	 * request type. Packet types other than Disconnect-Request and CoA-Request never match, so
	 * they get null.
	 */
	private ProxyTarget checkReverseNAS() {
		/*
			Find the proxy target the packet came from which permits this kind of request
			(Disconnect-Request or CoA-Request).
		*/

		ProxyTarget[] dmcoaNASList = g.server.getProxyTargetList();
		int i;
		ProxyTarget returnObj = null;
		
		for (i = 0; i < dmcoaNASList.length; i++) {

			if (radiusInAddress.equals(dmcoaNASList[i].targetAddr)) {
				// DMCOA source address found
				
				if (radiusPacketType == PacketType.DISCONNECT_REQUEST) {
					if (dmcoaNASList[i].allowDisconnectRequests())
						return dmcoaNASList[i];
				} else if (radiusPacketType == PacketType.COA_REQUEST && dmcoaNASList[i].allowCoARequests()) {
					return dmcoaNASList[i];
				}
			}
		}

		// no matching proxy target found, so return null
		return returnObj;
	}
	
	private NAS findClientNAS() {
		return findNAS(radiusInAttrList, g.getClientList());
	}
	
	private NAS findServerNAS() {
		return findNAS(radiusInAttrList, g.getProxyServerList());
	}
	
    /**
     * Sends a Disconnect-NAK or a CoA-NAK to the current accessing client.
     * 1) It sets the Error-Cause attribute (using the supplied code) in the return packet.
     * 2) It copies the identifying attributes of the request into the return packet.
     * 3) It restores the proxy state and reply port of the original session.
     */
    private void sendNAK(int requestType, int errorCode) {
    	
		// now create the packet for sending
		radiusOutAttrList = new AttributeList();
		radiusOutAttrList.addAttribute( AttributeType.ErrorCause, errorCode );
		radiusOutAttrList.mergeAttributes( SendDMCOA.extractIdentfiers(radiusInAttrList) );

		// Takes back the values the request arrived with. Routing may have overwritten
		// targetProxyNAS, proxyStateAttribute and radiusReplyPort before the NAK.
		proxyState = rs.proxyState;
		proxyStateAttribute = rs.proxyStateAttribute;
		targetProxyNAS = rs.targetProxyNAS;
		radiusReplyPort = rs.radiusReplyPort;
		
		// Any request type other than Disconnect-Request gets a CoA-NAK.
		if (requestType == PacketType.DISCONNECT_REQUEST)
			radiusPacketType = PacketType.DISCONNECT_NAK;
		else
			radiusPacketType = PacketType.COA_NAK;

		send(true);
    }

	/**
	 * nas could have one of three things as its unique identifier, an IP address, IPv6 address or a Identifier.
	 * The attributes are checked in that respective order, starting with an IP address. Attributes not defined
	 * in the rfc are not searched for in this method.
	 */
	private NAS findNAS(AttributeList attrq, NAS[] nasList) {
		InetAddress nasIp = null, nasIpv6 = null;
		String nasIdentifier = null;
		
		if (attrq.exists(AttributeType.NASIPAddress))
			nasIp = attrq.getIPAttribute(AttributeType.NASIPAddress);
		if (attrq.exists(AttributeType.NASIPv6Address))
			nasIpv6 = attrq.getIPAttribute(AttributeType.NASIPv6Address);
		if (attrq.exists(AttributeType.NASIdentifier))
			nasIdentifier = attrq.getStringAttribute(AttributeType.NASIdentifier);
		
		NAS returnObj = null;
		int i;

		// Entries are tried in list order, and the first entry matching any one identifier wins.
		// The attribute order only applies within a single entry. The result is null if the
		// request has none of the three attributes.
		for (i = 0; i < nasList.length; i++) {
			if (nasIp != null && nasList[i].NASAddress.equals(nasIp)) {
				returnObj = nasList[i];

			} else if (nasIpv6 != null && nasList[i].NASAddress.equals(nasIpv6)) {
				returnObj = nasList[i];

			} else if (nasIdentifier != null && nasList[i].NASIdentifier.equals(nasIdentifier)) {
				returnObj = nasList[i];
				
			}
			
			if (returnObj != null)
				break;
		}

		return returnObj;
	}

	private String listIdentfiers(AttributeList attrList) {
		InetAddress nasIp = attrList.getIPAttribute(AttributeType.NASIPAddress);
		InetAddress nasIpv6 = attrList.getIPAttribute(AttributeType.NASIPv6Address);
		String nasIdentifier = attrList.getStringAttribute(AttributeType.NASIdentifier);

		new PacketType();
		
		StringBuffer returnObj = new StringBuffer();
		
		if (nasIp != null)
			returnObj.append("NAS-IP-Address").append(nasIp.getHostAddress()).append(',');

		if (nasIpv6 != null)
			returnObj.append("NAS-IP-Address").append(nasIpv6.getHostAddress()).append(',');
			
			if (nasIdentifier != null)
			returnObj.append("NAS-IP-Address").append(nasIdentifier).append(',');

		if (returnObj.length() > 0)
			returnObj.setLength(returnObj.length() - 1);
		
		return returnObj.toString();
	}

}
