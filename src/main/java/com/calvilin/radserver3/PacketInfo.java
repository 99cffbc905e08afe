/*
 * Gives handlers a per-request view of one RADIUS exchange. Read accessors delegate to the
 * RADIUSSession `rs` for the incoming datagram, attributes, NAS, authenticator and state. They
 * also read the `g` fields `proxyCharacter`, `proxyIdList`, `maxPacketSize`, `serverInfo` and
 * `server`. The reply is built in this object's own fields, the response type and the outgoing
 * AttributeList, through the set and append methods. Password coding combines the NAS shared
 * secret with the request authenticator, so the session must hold both before `decode` or `encode`
 * runs. State objects pass through the session's PersistentState, and `getProxyClient` hands this
 * object to a new ProxyClient.
 */
package com.calvilin.radserver3;

import com.calvilin.radserver3.radutil.Util;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

public class PacketInfo
{
    public static final byte AUTH_STATE_OBJECT = 1;
    public static final int AUTH_LENGTH = 16;             // Length of the authenticator field
    
    /**
     * Always 0..255, because setResponseType masks it; it stays 0 until a response type is set.
     */
    protected int replyPacketType;
    protected RADIUSSession rs;
    /**
     * Null until a reply list is set or appended; getResponseAttributeList returns it as is, so
     * callers may see null.
     */
    protected AttributeList outList;
    protected G g;
    protected Object externalProxyStateObject;

    /**
     * Leaves `rs` and `g` null, so every session-backed accessor throws NullPointerException
     * unless a subclass assigns them first.
     */
    protected PacketInfo()
    {
    }
    
    protected PacketInfo(RADIUSSession rs, G g)
    {
        this.g = g;
        this.rs = rs;
    }

    public byte[] getSecret()
    {
        return rs.packetNAS.secretBytes;
    }
    
    public NAS getNAS()
    {
        return rs.packetNAS;
    }

    public byte[] getUserPassword()
    {
        return rs.radiusInAttrList.getBinaryAttribute(Attribute.USER_PASSWORD);
    }

    // Falls back to CHAP-Challenge (60), then to a copy of the request authenticator.
    byte[] getPassword()
    {
        AttributeList al = getRequestAttributeList();
        byte[] pwd = al.getBinaryAttribute(Attribute.USER_PASSWORD);          
        if (pwd == null)
        {
            pwd = al.getBinaryAttribute(60);
            if (pwd == null)
            {
                // No User-Password or CHAP-Challenge attribute. Use the
                // authenticator from the original request.
                pwd = new byte[AUTH_LENGTH];
                // The authenticator is copied rather than returned, so a caller that changes the
                // result cannot alter the session's authenticator; it must be at least AUTH_LENGTH
                // bytes long or arraycopy throws.
                System.arraycopy(getAuthenticator(), 0, pwd, 0, AUTH_LENGTH);
            }
        }
        return pwd;
    }

    public byte[] getDecodedUserPassword()
    {
        byte[] pwd = rs.radiusInAttrList.getBinaryAttribute(Attribute.USER_PASSWORD);
        
        if (pwd == null)
            return null;
        // Hidden passwords come in whole 16-byte blocks; a malformed length such as 20 (20 % 16 =
        // 4) yields null instead of being decoded.
        if ((pwd.length % 16) != 0)
            return null;
        return decode(pwd);
    }

    public DatagramPacket getDatagram()
    {
        return rs.radiusDatagram;
    }

    public int getPacketID()
    {
        return rs.radiusPacketId;
    }

    public int getRequestType()
    {
        return rs.packetType.getPacketType();
    }

    public String getRequestTypeName()
    {
        return rs.packetType.getName();
    }

    public int getResponseType()
    {
        return replyPacketType;
    }

    public String getResponseTypeName()
    {
        return getPacketTypeName(replyPacketType);
    }

    public String getPacketTypeName(int pt)
    {
        // A new PacketType is built on each call only to map the code to its name.
        return new PacketType().getName(pt);
    }

    public boolean cmp(byte[] s1, byte[] s2)
    {
        return Util.cmp(s1, s2);
    }

    public String getUserName()
    {
        return rs.radiusUserName;
    }

    public String getName()
    {
        if (rs.radiusUserName == null)
            return "";
        int index;
        // Only a separator after position 0 splits the name; with '@', "bob@corp" gives "bob",
        // while "@corp" is returned whole.
        if ( (index = rs.radiusUserName.indexOf(g.proxyCharacter)) > 0)
            return rs.radiusUserName.substring(0, index);
        return rs.radiusUserName;
    }

    public String getRealm()
    {
        if (rs.radiusUserName == null)
            return "";
        int index;
        // Splits at the first separator, so "a@b@c" gives realm "b@c"; a leading separator, as in
        // "@corp", gives an empty realm.
        if ( (index = rs.radiusUserName.indexOf(g.proxyCharacter)) > 0)
            return rs.radiusUserName.substring(index + 1);
        return "";
    }

    public byte[] getAuthenticator()
    {
        return rs.radiusAuthenticator;
    }

    public AttributeList getRequestAttributeList()
    {
        return rs.radiusInAttrList;
    }

    public Attribute[] getRequestAttributes()
    {
        return rs.radiusInAttrList.getAttributes();
    }

    public void setResponseAttributes(AttributeList a)
    {
        outList = a;
    }

    public AttributeList appendResponseAttributes(AttributeList a)
    {
        // The list is created lazily and kept, so repeated appends accumulate; the
        // setResponseAttributes overloads replace it instead.
        if (outList == null)
            outList = new AttributeList();
        outList.mergeAttributes(a);
        return outList;
    }

    public AttributeList getResponseAttributeList()
    {
        return outList;
    }

    public void setResponseAttributes(Attribute[] a)
    {
        outList = new AttributeList(a);
    }

    public byte[] decode(byte[] passData)
    {
        if (passData == null)
            return null;
        // Null input returns null without touching the session; otherwise the NAS secret and the
        // request authenticator are both needed.
        return RADIUSEncrypt.decrypt(passData, rs.packetNAS.secretBytes, rs.radiusAuthenticator);
    }

    public byte[] encode(byte[] passData)
    {
        if (passData == null)
            return null;
        return RADIUSEncrypt.encrypt(passData, rs.packetNAS.secretBytes, rs.radiusAuthenticator);
    }

    public byte[] trim(byte[] s)
    {
        return RADIUSEncrypt.trim(s);
    }

    public void setResponseType(int pt)
    {
        // Only the low byte is kept, e.g. 258 becomes 2.
        replyPacketType = pt & 0xFF;
    }

    public void addProxyTarget(ProxyTarget pt) throws RADIUSServerException
    {
        g.server.addProxyTarget(pt);
    }

    public void removeProxyTarget(String proxyTargetName) throws RADIUSServerException
    {
        g.server.removeProxyTarget(proxyTargetName);
    }

    public InetAddress getSourceAddress()
    {
        return rs.radiusDatagram.getAddress();
    }

    public String getServerName()
    {
        return g.serverInfo.targetName;
    }

    public int getSourcePort()
    {
        return rs.radiusDatagram.getPort();
    }

    public int getMessageID()
    {
        return rs.radiusPacketId;
    }

    public RADIUSServer getRADIUSServer()
    {
        return g.server;
    }

    public void sendV2Trap(String msg)
    {
        g.server.sendSNMPTrap(msg);
    }

    public int getMaximumPacketSize()
    {
        return g.maxPacketSize;
    }

    public int getProxyStateAttributesLength()
    {
        int size = getRequestAttributeList().getAttributeList(Attribute.PROXY_STATE).getSize();
        // The server's own proxy state attribute, when present, is added to the size reported for
        // the request's Proxy-State attributes.
        if (rs.proxyStateAttribute != null)
            size += rs.proxyStateAttribute.getLength();
        return size;
    }

    public String[] getRealmList()
    {
        ArrayList al = new ArrayList();
        for (Enumeration e = g.proxyIdList.keys(); e.hasMoreElements(); )
            al.add(e.nextElement());
        Object[] objs = al.toArray();
        String[] realms = new String[objs.length];
        // Copying the keys into a String[] throws ArrayStoreException if any key in proxyIdList is
        // not a String.
        System.arraycopy(objs, 0, realms, 0, objs.length);
        return realms;
    }

    public Realm getRealmInfo(String realm) throws RADIUSServerException
    {
        return new Realm(g.proxyIdList, realm);
    }

    public void translateProxyId(boolean state)
    {
        rs.translateProxyId = state;
    }

    public String getHostRealm()
    {
        return g.serverInfo.targetName;
    }

    public Object getModule(String className, Object key) throws RADIUSServerException
    {
        return g.module.getInstance(className, key);
    }

    public boolean fromAccountingPort()
    {
        return rs.packetType.isAccounting();
    }

    public boolean fromAuthenticationPort()
    {
        return rs.packetType.isAuthentication();
    }

    public void setStateObject(byte code, Object obj)
    {
        // Stores obj in the persistent session and prepends its code and key to the State data
        // that will go out with the reply.
        rs.stateAttribute.addStateObject(code, getNAS(), obj);
    }

    public Object getStateObject(byte code)
    {
        
        // Call this before any setStateObject in the same request: decodeState returns early once
        // State data has been encoded, and the request's State entries would then not be read.
        rs.stateAttribute.decodeState(getNAS(), rs.radiusInAttrList);
        return rs.stateAttribute.getStateObject(code);
    }

    //===============================================================================
    // Proxy Target Methods
    //===============================================================================
    public ProxyTarget[] getProxyTargets()
    {
        ArrayList al = new ArrayList();
        for (Enumeration e = g.proxyIdList.elements() ; e.hasMoreElements() ;)
            al.add(e.nextElement());
        // Passing a typed array lets toArray return ProxyTarget[] directly; a cast of a plain
        // Object[] would fail.
        return (ProxyTarget[])al.toArray(new ProxyTarget[0]);
    }

    public ProxyTarget getProxyTargetByRealm(String realmName)
    {
        // Null is treated as the empty realm, so it matches only a target named "" or listing ""
        // as a synonym.
        if (realmName == null)
            realmName = "";
        // Linear scan in map iteration order; for each target the name is tried before its
        // synonyms, and the first target that matches is returned.
        for (Iterator it = g.proxyIdList.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry me = (Map.Entry)it.next();
            ProxyTarget pt = (ProxyTarget)me.getValue();
            if (pt.targetName.equals(realmName))
                return pt;
            if (pt.containsSynonym(realmName))
                return pt;
        }
        return null;
    }

    public ProxyClient getProxyClient(boolean turnaround, int serverProxyId, AttributeList aList, Object obj) throws RADIUSServerException, AccessDropException
    {
        // The client is built from this packet's session, so it sees the same request, NAS and
        // authenticator; setParameters may reject the request by throwing.
        ProxyClient pc = new ProxyClient(this);
        pc.setParameters(turnaround, serverProxyId, aList, obj);
        return pc;
    }
}
