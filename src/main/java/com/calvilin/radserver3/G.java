/*
 * Holds the server's shared runtime state in one object: logs, the receivers and threads for auth,
 * acct and dmcoa traffic, handler implementations, duplicate trackers, sessions and the client and
 * proxy NAS lists. Its methods only return fields or forward to the two NAS lists. Nothing in this
 * class assigns those lists, so they must be set before any NAS accessor or observer method is
 * called.
 */
package com.calvilin.radserver3;

import com.calvilin.radserver3.dmcoaserver.DMCOARouter;
import com.calvilin.radserver3.module.Module;
import com.calvilin.radserver3.module.PACKETQUEUE;

import java.net.InetAddress;
import java.util.Date;
import java.util.Hashtable;
import java.util.Observer;
import java.util.Vector;

/**
 * Globals
 */
public class G
{
	protected final Date radiusn = null;

	/**
	 * Default upper bound in bytes, copied into maxPacketSize; because that field is public, an
	 * instance may change it afterwards.
	 */
	protected static final int DEFAULT_MAX_PACKET_SIZE = 4096;
	public int maxPacketSize = DEFAULT_MAX_PACKET_SIZE;

	public LogImpl dbgLog = null;
	public LogImpl svrLog = null;

	protected Vector dbgLogFilter;

	public RADIUSServer server;

	protected Thread acctThread;
	protected RADIUSReceiver acctReceiver;
	protected Thread authThread;
	protected RADIUSReceiver authReceiver;
	protected Thread dmcoaThread;
	protected RADIUSReceiver dmcoaReceiver;

	protected int maxPackets;
	protected int minPackets;

	public ProxyTarget serverInfo;

	protected byte[] proxySignature;
	protected boolean proxyStateTimings = false;

	/**
	 *  All-zero placeholder authenticator.
	 *
	 */
	public final byte[] emptyAuthenticator =
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	protected NASList clientNASList;
	protected NASList proxyNASList;

	protected Hashtable proxyIdList;

	protected AccessImpl access = null;
	protected AccountingImpl accounting = null;
	protected ProxyImpl proxy = null;
	protected SnoopImpl snoop = null;
	protected EncryptImpl encrypt = null;
	protected NASCallBack nasCallBack = null;
	protected ExtendedPacketImpl extendedPacketHandler;
	protected DMCOARouter dmcoaRouter;

	public RADIUSStats stats;
	public SNMPStats snmpstats;

	protected int duplicateDetectionMethod;
	protected Duplicate duplicateAuthPackets;
	protected Duplicate duplicateAcctPackets;
	protected DuplicateNASPortId altDuplicateAuthPackets;
	protected DuplicateNASPortId altDuplicateAcctPackets;

	/**
	 * Defaults to '@' and is returned by getProxyCharacter; it is protected with no setter here,
	 * so only subclasses or package code can change it.
	 */
	protected char proxyCharacter = '@';

	public boolean multihomedAll;
	protected boolean translateProxyId;

	public SessionManager sessionMgr;

	protected PacketTypeList packetTypeList;

	protected PersistentSession stateSession;
	protected PersistentSession proxySession;

	protected boolean allowEmptyAttributes;

	public Module module;

	public PACKETQUEUE packetQueue;

	public PersistentSession getStateSession()
	{
		return stateSession;
	}

	/**
	 * The lookup is delegated entirely to clientNASList, keyed by the packet's source address, and
	 * its result is returned unchanged, including for unknown addresses.
	 */
	public NAS getClientNAS(InetAddress source)
	{
		return clientNASList.get(source);
	}

	public NAS[] getClientList()
	{
		return clientNASList.getNASList();
	}

	public NAS[] getProxyServerList()
	{
		return proxyNASList.getNASList();
	}

	/**
	 * Observers attach straight to the NAS list, so each add and delete method here only forwards
	 * to the matching list.
	 */
	public void addClientNASListObsever(Observer o2)
	{
		clientNASList.addObserver(o2);
	}

	public void addProxyNASListObsever(Observer o)
	{
		proxyNASList.addObserver(o);
	}

	public void deleteClientNASListObsever(Observer o)
	{
		clientNASList.deleteObserver(o);
	}

	public void deleteProxyNASListObsever(Observer o)
	{
		proxyNASList.deleteObserver(o);
	}

	public char getProxyCharacter()
	{
		return proxyCharacter;
	}
}
