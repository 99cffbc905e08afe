package com.calvilin.radserver3;

import com.calvilin.misc.ByteIterator;
import com.calvilin.radserver3.bouncycastle.MD5Digest;
import com.calvilin.radserver3.radutil.HMAC_MD5;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * Class used with the proxy implementations. Contains information about the
 * current packet being processed.
 */
public class ProxyInfo extends PacketInfo {
  
	/** Realm this request would like to be proxied to */
   protected String proxyRealm=null;
   protected ProxyState proxyState=null;
   
   protected ProxyInfo()
   {
      
   }
   
   protected ProxyInfo(RADIUSSession rs, G g)
   {
      super(rs,g);
   }
   
   /**
    * Convenience method, gets a list of proxy targets.
    * @return the proxy target names
    */
   public String[] getProxyTargetList()
   {
      // Every key must be a String, or the arraycopy below throws ArrayStoreException.
      ArrayList<Object> list=new ArrayList<Object>();
      for (Object o : g.proxyIdList.keySet())
         list.add(o);
      Object [] objA=list.toArray();
      String [] strA=new String[objA.length];
      System.arraycopy(objA, 0, strA, 0, objA.length);
      return strA;
   }
   
   public NAS[] getNASList()
   {
		return g.getClientList();
   }
   
   public NAS[] getProxyNASList()
   {
		return g.getProxyServerList();
   }
   
   /**
    * Set the name of the realm this request would like to be proxied to.
    * @param realm
    */
   public void setTransparentProxy(String realm)
   {
      proxyRealm=realm;
   }
   
   public Object getProxyStateObject()
   {
      return externalProxyStateObject;
   }
   
   public void setProxyStateObject(Object o)
   {
      externalProxyStateObject=o;
   }
   
   /**
    * Gets the name of the server which this response was from
    * @return the server name, or null if unknown
    */
   public String getRespondingServerName()
   {
	   if(rs.proxyState == null) {
		   return null;
	   }
	   ProxyTarget pt = (ProxyTarget) g.proxyIdList.get(rs.proxyState.serverNAS.NASIdentifier);
	   return (pt == null) ? null : pt.targetName;
   }
   
   /**
    * Method called by proxy server implementation for changing
    * if round trip time is calculated for proxy packets. 
    * @param enabled
    */
   public void setRoundTripTiming(boolean enabled)
   {
      // This flag is shared by the whole server, not set per packet.
      g.proxyStateTimings=enabled;
   }
   
   /**
    * Method called by proxy server implementation for getting
    * round trip time for proxy packets. 
    * @return Round trip time in milliseconds, 0 if not set
    */
   public long getRoundTripTiming()
   {
      if (proxyState!=null)
         return proxyState.getRoundTripTime();
      else return 0;
   }
   
   public String getRoundTripTimingString()
   {
      if (proxyState!=null)
         return proxyState.getRoundTripTimeString();
      else return "";
   }
   
   /**
    * Convenience method for ProxyImpl classes to 
    * send the client its response from the server.
    * @param code the packet code
    * @param attrlist The attribute list
    */
   public void sendClientResponse(int code, AttributeList attrlist) throws RADIUSServerException
   {
      InetAddress clientAddr=getSourceAddress();
      int port=getSourcePort();
      byte [] secret=getSecret();
      int messageAuthPos=-1;
      // 80 = Message-Authenticator
      if (attrlist.exists(80))
      {
         attrlist.delete(80);
         attrlist.addAttribute(80,new byte[16]);
         messageAuthPos=attrlist.findPosition(80);
      }
      
      byte [] attrib = attrlist.createRadiusAttributeBlock();
      
      // 20 bytes of header: code, identifier, length and authenticator.
      byte [] replyPacket=new byte[20+attrib.length];
      ByteIterator bitReply=new ByteIterator(replyPacket,false);
      bitReply.writeByte((byte)code);
      bitReply.writeByte((byte)getMessageID());
      bitReply.writeShort((short)replyPacket.length);
      // The request authenticator sits in the header while the HMAC and the response authenticator
      // are computed (RFC 2865).
      bitReply.write(getAuthenticator());
      bitReply.write(attrib);
      if (messageAuthPos>0)
      {
        HMAC_MD5 md5=new HMAC_MD5(secret);
        md5.addData(replyPacket);
        byte [] md5Digest=md5.sign();
        // The 4 header bytes and the 16-byte authenticator come before the attribute block, and
        // the attribute's type and length bytes are skipped. Position 6 gives byte 28.
        int messageAuthPosInPacket=4+16+messageAuthPos+2;
        System.arraycopy(md5Digest, 0, replyPacket, messageAuthPosInPacket, 16);
      }
      // Computed after the HMAC because it covers the Message-Authenticator value, then written
      // over the request authenticator at offset 4.
      MD5Digest md5 = new MD5Digest();
      md5.update(replyPacket);
      md5.update(secret);
      bitReply.seek(4);
      bitReply.write(md5.digest());
      try
	  {
	     // A new unbound socket, so the reply leaves from an ephemeral port rather than the
	     // server's port.
	     DatagramSocket socket=new DatagramSocket();
	     try
	     {
	        DatagramPacket radPacket=new DatagramPacket(new byte[replyPacket.length],replyPacket.length,clientAddr,port);
	        radPacket.setData(replyPacket);
	        socket.send(radPacket);
	     }
	     finally
	     {
	        socket.close();
	     }
		}
	     catch(SocketException se){
	     	throw new RADIUSServerException(se.getMessage());
	     }
	     catch(IOException ioe){
	     	throw new RADIUSServerException(ioe.getMessage());
	     }
   }
   
   
}
