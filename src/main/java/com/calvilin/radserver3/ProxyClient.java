/*
 * Forwards a packet already received by this server to a proxy target, by replaying it through a
 * second session taken from the session pool. The constructor keeps only the PacketInfo, its
 * session and the shared G. setParameters must run before send, because send reads every value it
 * copies from the packet and session. send loads those values into the pooled session, resolves
 * the realm, sends the packet and always hands the session back. It then re-stores the resulting
 * proxy state in g.proxySession under its key.
 */
package com.calvilin.radserver3;

import java.net.DatagramSocket;
import java.net.InetAddress;

public class ProxyClient {
   /**
    * These fields hold the packet's socket, addresses, ports, authenticator, id and SNMP entries,
    * taken in setParameters so that send can load them into another session.
    */
   private DatagramSocket radiusSocket;
   private InetAddress radiusInAddress;
   private int radiusInPort;
   private byte[] radiusAuthenticator;
   private NAS packetNAS;
   private int radiusPacketId;
   private PacketInfo pi;
   private int radiusPacketType;
   /** IP address to which to send RADIUS reply. */
	private InetAddress radiusReplyAddress;
   /** UDP port to which to send RADIUS reply. */
	private int radiusReplyPort;
   /** List of input RADIUS attributes. This list should not be modified. */
   private AttributeList radiusInAttrList;
   private SNMPStats.RadiusAcctClientEntry snmpAcctNAS;
   private SNMPStats.RadiusAuthClientEntry snmpAuthNAS;
	private G g;
	private PacketType packetType;
   private boolean response;
   private RADIUSSession rs;
   /**
    * Taken from the pooled session during send and later re-stored by refeshProxyState.
    */
   private ProxyState proxyState=null;
   private String transparentProxy;
   private Object externalProxyStateObject;
   
   protected ProxyClient(PacketInfo pi)
   {
      this.pi=pi;
      this.rs=pi.rs;
      this.g=pi.g;
   }
   
   protected void setParameters(boolean response, int radiusPacketType, 
        AttributeList radiusInAttrList, Object externalProxyStateObject) throws RADIUSServerException
   {
      radiusAuthenticator=pi.getAuthenticator();
      radiusPacketId=pi.getPacketID();
      packetNAS=pi.getNAS();
      radiusSocket = rs.radiusSocket;
      this.response=response;
      radiusInAddress=rs.radiusInAddress;
      radiusInPort=rs.radiusInPort;
      this.snmpAuthNAS = rs.snmpAuthNAS;
      this.snmpAcctNAS = rs.snmpAcctNAS;
      this.radiusPacketType = radiusPacketType;
      // Reset first, so an inbound port that matches none of the three server ports leaves it null
      // and is rejected below. For example, a packet that arrived on acctPort is looked up with
      // category 1.
      this.packetType=null;
      // 0 = authentication, 1 = accounting, 2 = disconnect / change of authorization
      if (rs.radiusInPort==g.serverInfo.authPort)
         packetType=g.packetTypeList.search(radiusPacketType, 0);
      else if (rs.radiusInPort==g.serverInfo.acctPort)
         packetType=g.packetTypeList.search(radiusPacketType, 1);
      else if (rs.radiusInPort==g.serverInfo.dmcoaPort)
         packetType=g.packetTypeList.search(radiusPacketType, 2);
      // Thrown before the reply address, state object and attributes are stored.
      if (packetType==null)
         throw new RADIUSServerException("Unexpected packet type of "+new PacketType().getName(radiusPacketType)+" for this server, not sending packet.");
      this.radiusReplyAddress=rs.radiusReplyAddress;
      this.radiusReplyPort=rs.radiusReplyPort;
      this.externalProxyStateObject=externalProxyStateObject;
      this.radiusInAttrList=radiusInAttrList;
   }
   
   public void send(String realm_to_proxy) throws RADIUSServerException
   {
      send(realm_to_proxy, externalProxyStateObject);
   }
   
   public void send(String realm_to_proxy, Object externalProxyStateObject) throws RADIUSServerException
   {
      // Borrows a different session, keyed by the same inbound port; null means the pool has none
      // free.
      RADIUSSession rs=g.sessionMgr.getSessionThread(this.rs.radiusInPort);
      if (rs==null) {
         throw new RADIUSServerException("Out of sessions for ProxyClient.");
      }
      rs.radiusAuthenticator=radiusAuthenticator;
      rs.radiusPacketId=radiusPacketId;
      rs.radiusInAddress=radiusInAddress;
      rs.radiusSocket=radiusSocket;
      rs.radiusInPort=radiusInPort;
      rs.snmpAuthNAS=snmpAuthNAS;
      rs.snmpAcctNAS=snmpAcctNAS;
      rs.radiusPacketType=radiusPacketType;
      rs.packetType=packetType;
      // With a null realm, the realm of the received packet is used.
      if (realm_to_proxy==null)
         realm_to_proxy=pi.getRealm();
      // This exit comes before the try/finally below, so the session has to be reset and pooled
      // here by hand.
      if (rs.synonymToProxy(realm_to_proxy)==null) {
         rs.postInit();
         g.sessionMgr.returnToPool(rs);
         throw new RADIUSServerException("Unknown proxy target: "+realm_to_proxy);
      }
      rs.radiusReplyAddress=radiusReplyAddress;
      rs.radiusReplyPort=radiusReplyPort;
      rs.packetNAS=packetNAS;
      rs.externalProxyStateObject=externalProxyStateObject;
      rs.radiusInAttrList=radiusInAttrList;
      // The reply attribute list starts empty instead of keeping whatever an earlier use of the
      // pooled session left.
      rs.radiusOutAttrList=new AttributeList();
      try {
         try {
            if (rs.checkProxy()==false)
               throw new RADIUSServerException("Can't send use ProxyClient to send the packet to ourselves.");
            // Captured while the session still holds it, before the finally block resets the
            // session and returns it.
            proxyState = rs.proxyState;
         }
         catch (AccessDropException ade)
         {
            // Turns a drop into a RADIUSServerException, keeping the drop's message when it has
            // one and wrapping the exception when it doesn't.
            String m=ade.getMessage();
            if (m==null)
               throw new RADIUSServerException(ade);
            else
               throw new RADIUSServerException(m);
         }
         rs.send(response);
      }
      finally {
         // The session goes back to the pool whether the checks and the send succeed or throw.
         rs.postInit();
         g.sessionMgr.returnToPool(rs);
      }
      // Reached only when the send did not throw.
      refeshProxyState();
   }
   
   private void refeshProxyState() {
	   // The entry under this key is removed and then put again with the state captured in send.
	   int tempKey = proxyState.getKey();
	   g.proxySession.remove(tempKey);
	   g.proxySession.put(tempKey, proxyState);
   }
}
