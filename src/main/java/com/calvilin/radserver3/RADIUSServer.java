package com.calvilin.radserver3;

import com.calvilin.radserver3.dictionary.RADIUSDictionary;
import com.calvilin.radserver3.dmcoaserver.DMCOARouter;
import com.calvilin.radserver3.module.Module;
import com.calvilin.radserver3.radutil.RadRand;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Configures the shared settings in globals and starts receiver threads for authentication,
 * accounting and DM/CoA. serverCount ties their shutdown together.
 */
public class RADIUSServer
{
	// software version information
	public  final static String 	Version = "3.41i";


	public final static int		DUPLICATE_DETECTION_AUTHENTICATOR = 1;

	public final static int		DUPLICATE_DETECTION_NASPORTID = 2;

	public final static int		SL_SUCCESS 	= 0x01;
	public final static int		SL_FAILURE 	= 0x02;
	public final static int		SL_BOTH 		= 0x03;
	public final static int		SL_NONE 		= 0x00;

	public final static int		DEFAULT_MAX_PACKETS = 50;

	public final static int		AUTH_PORT = 1812;
	public final static int		ALT_AUTH_PORT = 1645;

	public final static int		ACCT_PORT = 1813;
	public final static int		ALT_ACCT_PORT = 1646;

	public final static int		DMCOA_PORT = 3799;

	private static final int	PROXY_NAS 	= 0;
	private static final int	CLIENT_NAS 	= 1;

	/**
	 * Number of receivers started. When the last one stops, the shared support services are shut
	 * down.
	 */
	private int 		serverCount = 0;
	private G		globals;

	/**
	 * RADIUSServer constructor called to initialize the RADIUSServer
	 * instance.  It will be called before any other methods in this
	 * class should be called.
	 */
	public RADIUSServer() throws RADIUSServerException
	{
		globals = new G();

		globals.proxyIdList =		new Hashtable<>();
		globals.dbgLogFilter =		new Vector<>();

		globals.server = this;

		globals.maxPackets = DEFAULT_MAX_PACKETS;
		globals.minPackets = 1;

		// Multihoming is on by default: receivers bind the port on every local address.
		setMultihome(true);

		globals.packetTypeList = new PacketTypeList();

		addAuthPacketType(1, 1);	// Access-Request
		addAuthPacketType(2, 0);	// Access-Accept
		addAuthPacketType(3, 0);	// Access-Reject
		addAuthPacketType(11, 0);	// Access-Challenge

		addAcctPacketType(4, 1);	// Accounting-Request
		addAcctPacketType(5, 0);	// Accounting-Response

		clearStats();

		// Example: 36 hours left gives 1 day. With under a day left, seconds are shown instead.
		// Past the date, the process exits with status 1.
		if (globals.radiusn != null) {
			long l;
			l = globals.radiusn.getTime() - new Date().getTime();
			l += 1;
			l /= (1000 * 60 * 60 * 24);
			if(l > 0)
				System.err.println(
					"The RADIUS server API will expire in "
					+ (l)
					+ " days.");
			else {
				l = globals.radiusn.getTime() - new Date().getTime();
				l /= 1000;
				if (l >= 0)
					System.err.println(
						"The RADIUS server API will expire in "
							+ l
							+ " seconds.");
				else {
					System.err.println(
						"The RADIUS server API has expired.");
					System.exit(1);
				}
			}
		}

		new A();

		new Cisco();

		new Microsoft();
		new WISPr();

		new Ascend();

		PacketType    pt = new PacketType();
		pt.getName(0);

		globals.clientNASList = new NASList();
		globals.proxyNASList = new NASList();
		globals.proxyNASList.setG(globals);

		globals.translateProxyId = false;

		// The State and Proxy sessions start their threads here, before any server starts. They
		// close when the last server stops.
		globals.stateSession = new PersistentSession("State");
		globals.stateSession.startThread();

		globals.proxySession = new PersistentSession("Proxy");
		globals.proxySession.startThread();

		globals.module = new Module(globals);

		// Set the detection method before starting servers, because the checkers are created for
		// the method in force at start.
		globals.duplicateDetectionMethod = DUPLICATE_DETECTION_AUTHENTICATOR;
	}

	/**
	 * This method will initialize the SNMPStats class and get the values
	 * that should be advertised in the RADIUS MIB.
	 *@param readCommunity SNMP community string that will be given 'get' access (defaults to 'public')
	 *@param writeCommunity SNMP community string that will be given 'set' access (defaults to 'private')
	 *@param sysLocation System Location listed in the RADIUS MIB (text)
	 *@param listeningPort port the SNMP Agent should listen on (defaults to port 161, if zero is entered)
	 *@param trapDestination The InetAddress of the SNMP manager to which to send traps
	 *@param trapPort The port number the manager listens on for traps (defaults to 162, if zero is entered)
	 **/
	public void startSNMP(
		String 		readCommunity,
		String 		writeCommunity,
		String 		sysLocation,
		int    		listeningPort,
		InetAddress 	trapDestination,
		int            trapPort) throws RADIUSServerException
	{
		// Zero ports and null communities fall back to the usual SNMP defaults.
		if(listeningPort == 0)
			listeningPort = 161;
		if(trapPort == 0)
			trapPort = 162;
		if(readCommunity == null) readCommunity = "public";
		if(writeCommunity == null) writeCommunity = "private";

		globals.snmpstats = new SNMPStats(globals,
			readCommunity,
			writeCommunity,
			sysLocation,
			listeningPort,
			trapDestination,
			trapPort);
	}

	/**
	 * This method will initialize the SNMPStats class and report the
	 * limited MIB 2 objects.
	 **/
	public void startSNMP()
	{
			globals.snmpstats = new SNMPStats();
	}

	/**
	 * This method sets the SNMP system contact, name and location.
	 *@param sysContact System contact (maybe device serial number)
	 *@param sysName System name (maybe device's friendly name)
	 *@param sysLocation System Location (maybe IP address)
	 **/
	 public void setSNMPParameters(
	 	String 		sysContact,
	 	String 		sysName,
	 	String 		sysLocation) throws RADIUSServerException
	 {
	 	if (globals.snmpstats == null)
			throw new RADIUSServerException("SNMP not started.");

		globals.snmpstats.setSysParameters(
			sysContact,
			sysName,
			sysLocation);
	}

	public void setSNMPManagers(InetAddress addr[])
	{
		// Requires startSNMP to have been called first.
		globals.snmpstats.setSNMPManagers(addr);
	}

	/**
	 * Starts the RADIUS Authentication Server.
	 **/
	public void startAuthenticationServer() throws RADIUSServerException
	{
		if (globals.snmpstats == null)
			throw new RADIUSServerException("SNMP not started.");

		// Always starts multithreaded.
		startAuthenticationServer(false);
	}

	/**
	 * Starts the RADIUS Authentication Server.
	 **/
	public synchronized void startAuthenticationServer(boolean singleThreaded)
		throws RADIUSServerException
	{
		if (globals.snmpstats == null)
			throw new RADIUSServerException("SNMP not started.");

		if (globals.svrLog == null)
			throw new RADIUSServerException("Server Log is not defined.");

		if (globals.dbgLog == null)
			throw new RADIUSServerException("Debug Log not defined.");

		if (globals.access == null)
			throw new RADIUSServerException("AccessImpl not defined.");

		if (globals.serverInfo == null)
			throw new RADIUSServerException("Server Information is not set up.  Missed calling setServerInfo()");

		// if something else is trying to stop/start the auth server, we
		// won't continue.
		if (globals.snmpstats.radiusAuthServConfigReset != SNMPStats.RESET_OTHER)
			throw new RADIUSServerException("Authentication server is currently running or initializing.");

		globals.snmpstats.radiusAuthServConfigReset = SNMPStats.RESET_INITIALIZING;

		// informImpls acts only while no authentication or accounting receiver exists yet.
		informImpls();

		createAuthDuplicatePacketChecker();
		// The session manager is created only on the first start, so singleThreaded has no effect
		// on later starts.
		startSessions(singleThreaded);

	      SignalValue sv = new SignalValue();
		sv.bvalue = true;

	      // The lock is held before start(), and wait() is what releases it. The receiver blocks
	      // on the same monitor to notify, so the signal cannot arrive before the wait.
	      synchronized (sv) {
	      	try {
		 		// The receiver's constructor ends the process if the configured expiry date has
		 		// passed.
		 		globals.authReceiver =
			       	new RADIUSReceiver(
			       		globals,
			       		globals.serverInfo.authPort,
						singleThreaded,
						sv);

		 		globals.authThread =
			            new Thread(
			            	globals.authReceiver,
						"Authentication Receiver" );

		 		globals.authThread.start();
	      		sv.wait();
				if(sv.bvalue == false) {
					// The failure resets the state so a later start can try again.
					globals.snmpstats.radiusAuthServConfigReset = SNMPStats.RESET_OTHER;
					throw new RADIUSServerException(
						"RADIUS authentication server receiver"
							+ " thread failed to start: "
							+ sv.getMessage());
				}
				++serverCount;
	      	} catch (InterruptedException e) {
				globals.snmpstats.radiusAuthServConfigReset = SNMPStats.RESET_OTHER;
				throw new RADIUSServerException(
					"Unexpected interrupted exception: "
						+ "RADIUSServer.startAuthenticationServer() "
						+ "was interrupted while waiting for "
						+ "RADIUSReceiver to start: "
						+ e );
	      	}
		}

		// The state becomes RESET_RUNNING only after the receiver has confirmed it started.
		globals.snmpstats.startAuthStartTime();
		globals.snmpstats.radiusAuthServConfigReset = SNMPStats.RESET_RUNNING;
		globals.snmpstats.sendColdStartTrap("AXL Radius Authentication Server Starting");
	}

	/**
	 * This method will start the RADIUS Accounting Server.
	 **/
	public void startAccountingServer() throws RADIUSServerException
	{
	    startAccountingServer(false);
	}

	/**
	 * This method will start the RADIUS Accounting Server.
	 **/
	public synchronized void startAccountingServer(boolean singleThreaded)
		throws RADIUSServerException
	{
		if (globals.snmpstats == null)
			throw new RADIUSServerException("SNMP not started.");

		if (globals.svrLog == null)
			throw new RADIUSServerException("Server Log is not defined.");

		if (globals.dbgLog == null)
			throw new RADIUSServerException("Debug Log is not defined.");


		if ((globals.accounting == null) && (globals.svrLog != null))
			throw new RADIUSServerException("AccountingImpl not defined.");

		if (globals.serverInfo == null)
			throw new RADIUSServerException("Server Information is not set up.  Missed call to RADIUSServer.setServerInfo().");

		if (globals.snmpstats.radiusAcctServConfigReset != SNMPStats.RESET_OTHER)
			throw new RADIUSServerException("Accounting server is currently running or initializing.");

		globals.snmpstats.radiusAcctServConfigReset = SNMPStats.RESET_INITIALIZING;

		informImpls();

		createAcctDuplicatePacketChecker();
		startSessions(singleThreaded);

	      SignalValue v = new SignalValue();
		v.bvalue = true;

	      synchronized (v) {
	      	try {
		 		globals.acctReceiver =
			       	new RADIUSReceiver(
			       		globals,
			       		globals.serverInfo.acctPort,
						singleThreaded,
						v );

		 		globals.acctThread =
			            new Thread(
			            	globals.acctReceiver,
						"Accounting Receiver" );

		 		globals.acctThread.start();
	      		v.wait();
				if(v.bvalue == false)
					throw new RADIUSServerException(
						"RADIUS accounting server receiver"
						+ " thread failed to start: "
						+ v.getMessage());
				++serverCount;
	      	} catch (Exception e) {
				// Any failure, including the one thrown just above, resets the state to
				// RESET_OTHER and is rethrown wrapped.
				globals.snmpstats.radiusAcctServConfigReset = SNMPStats.RESET_OTHER;
				throw new RADIUSServerException(
					"Internal error occurred in "
						+ "RADIUSServer.startAccountingServer() while waiting for "
						+ "RADIUSReceiver to start: "
						+ e );
			}
		}

		globals.snmpstats.startAcctStartTime();
		globals.snmpstats.radiusAcctServConfigReset = SNMPStats.RESET_RUNNING;
		globals.snmpstats.sendColdStartTrap("AXL Radius Accounting Server Starting");
	}

	public synchronized void startDMCOAServer(int port)
		throws RADIUSServerException
	{
		// Port 0 selects the standard DM/CoA port 3799.
		if (port == 0)
			port = DMCOA_PORT;

		globals.serverInfo.dmcoaPort = port;

		globals.dmcoaRouter = new DMCOARouter(globals);

		if (globals.snmpstats == null)
			throw new RADIUSServerException("SNMP not started.");

		if (globals.svrLog == null)
			throw new RADIUSServerException("Server Log is not defined.");

		if (globals.dbgLog == null)
			throw new RADIUSServerException("Debug Log not defined.");


		if (globals.serverInfo == null)
			throw new RADIUSServerException("Server Information is not set up.  Missed calling setServerInfo()");

		informImpls();

		startSessions(false);

		SignalValue v = new SignalValue();
		v.bvalue = true;

		// check if the DM / COA packet types are defined.
		if (globals.packetTypeList.search(40, 2) == null) {
			PacketType pt;

			pt = new PacketType(
				40, // Disconnect-Request
				1, // reply
				2,
				1); // dump it
			globals.packetTypeList.add(pt);

			pt = new PacketType(
				43, // CoA-Request
				1, // reply
				2,
				1); // dump it
			globals.packetTypeList.add(pt);

			pt = new PacketType(
				45, // CoA-NAK
				0, // reply
				2,
				1); // dump it
			globals.packetTypeList.add(pt);

			pt = new PacketType(
				44, // CoA-ACK
				0, // reply
				2,
				1); // dump it
			globals.packetTypeList.add(pt);

			pt = new PacketType(
				42, // Disconnect-NAK
				0, // reply
				2,
				1); // dump it
			globals.packetTypeList.add(pt);

			pt = new PacketType(
				41, // Disconnect-ACK
				0, // reply
				2,
				1); // dump it
			globals.packetTypeList.add(pt);
		}

		// start receiver thread
		synchronized (v) {
			try {
				globals.dmcoaReceiver =
					new RADIUSReceiver(globals, port, false, v );

				globals.dmcoaThread = new Thread(
					globals.dmcoaReceiver,
					"Extended Packet Receiver Port " + port );

				globals.dmcoaThread.start();
				v.wait();
				if (!v.bvalue) {
					// DM/CoA has no SNMP state to restore on failure.
					throw new RADIUSServerException(
						"RADIUS DM / COA server receiver thread "
							+ "failed to start.");
				}
				++serverCount;
			} catch (InterruptedException e) {
				throw new RADIUSServerException(
					"Unexpected interrupted exception: "
						+ "RADIUSServer.startExtendedServer() "
						+ "on port "
						+ port
						+ " was interrupted while waiting for "
						+ "RADIUSReceiver to start: "
						+ e );
			}
		}

		globals.snmpstats.sendColdStartTrap(
			"AXL Radius Extended Packet Server "
			+ "Starting on port " + port);
	}

	/**
	 * This method is used to set the information relating to this RADIUS server.
	 *@param targetAddress InetAddress of interface to use to send/receive proxy packets
	 *@param targetName A friendly name to refer to this type of interface.
	 *@param authPort Authentication port number for sending/receiving requests/responses.
	 *@param acctPort Accounting port number for sending/receiving requests/responses.
	 ***/
	public void setServerInfo(
		InetAddress 	targetAddress,
		String 		targetName,
		int 		authPort,
		int 		acctPort) throws RADIUSServerException
	{
		// Ports given as 0 are replaced with the standard ones by the overload below.
		ProxyTarget serverInfo = new ProxyTarget(
			targetName,
			targetAddress,
			authPort,
			acctPort,
			0,
			"");
		serverInfo.verify();
		setServerInfo(serverInfo);
	}

	public void setServerInfo(ProxyTarget serverInfo)
		throws RADIUSServerException
	{
		if (serverInfo.authPort == 0)
			serverInfo.authPort = AUTH_PORT;
		if (serverInfo.acctPort == 0)
			serverInfo.acctPort = ACCT_PORT;
		if (serverInfo.dmcoaPort == 0)
			serverInfo.dmcoaPort = DMCOA_PORT;
		if (serverInfo.targetName == null)
			serverInfo.targetName = "";
		if (serverInfo.targetAddr == null)
			throw new RADIUSServerException("Missing server IP address.");

		if (!serverInfo.verify())
			throw new RADIUSServerException(
				"Errors found in RADIUS Server configuration.");

		// Authentication and accounting need distinct ports, since each receiver binds its own.
		if (serverInfo.authPort == serverInfo.acctPort)
			throw new RADIUSServerException(
				"Bad server port numbers - " +
				"Authentication & Accounting ports " +
				"are the same.");

		globals.serverInfo = serverInfo;

		// put local information into the proxyTarget list for the server.
		ProxyTarget proxyEntry = new ProxyTarget(
			globals.serverInfo.targetName,
			globals.serverInfo.targetAddr,
			globals.serverInfo.authPort,
			globals.serverInfo.acctPort,
			"");

		proxyEntry.setSynonyms(serverInfo.getSynonyms());

		addProxyTarget(proxyEntry);

		// set up the Proxy Signature value.
		byte proxySignature[] = new byte[8];
		RadRand rand = new RadRand();
		byte rndBytes[] =  new byte[16];
		rand.nextBytes(rndBytes);

		// make proxy signature from "AX" + first six random bytes.
		proxySignature[0] = (byte)'A';
		proxySignature[1] = (byte)'X';
		proxySignature[2] = rndBytes[0];
		proxySignature[3] = rndBytes[1];
		proxySignature[4] = rndBytes[2];
		proxySignature[5] = rndBytes[3];
		proxySignature[6] = rndBytes[4];
		proxySignature[7] = rndBytes[5];
		globals.proxySignature = proxySignature;
	}

	/**
	 * Stops the Authentication Server.  If it is not running, this
	 * method will return immediately.
	 **/
	public synchronized void stopAuthenticationServer()
            throws RADIUSServerException
	{
		// Nothing was started, so there is nothing to stop.
		if (serverCount == 0)
			return;

		if (globals.snmpstats == null)
			throw new RADIUSServerException("SNMP not started.");

		int authServConfigReset =
			(int)globals.snmpstats.radiusAuthServConfigReset;

		switch (authServConfigReset) {
		case SNMPStats.RESET_INITIALIZING:	// auth server seems to be in transition - we'll wait
			// Polls every 100 ms until the pending start finishes or fails.
			while (globals.snmpstats.radiusAuthServConfigReset == SNMPStats.RESET_INITIALIZING)
				sleep(100);
			break;
		case SNMPStats.RESET_OTHER:

			break;

		case SNMPStats.RESET_RUNNING:
			// actually stop the server
			if (globals.authThread != null) {
				// close() only signals the receiver thread, which closes its own socket after
				// waking. This method does not wait for that.
				globals.authReceiver.close();

				globals.authThread = null;
				globals.authReceiver = null;
			}

			// Decrements serverCount; the shared services stop only when it reaches 0.
			shutDownServerSupport();
			globals.snmpstats.clearAuthStartTime();

			closeAuthDuplicate();

			globals.snmpstats.radiusAuthServConfigReset = SNMPStats.RESET_OTHER;
			break;

		default:
			throw new RADIUSServerException(
				"Internal error stopping Auth server - "
					+ "radiusAuthServConfigReset is in a bad state: "
					+ globals.snmpstats.radiusAuthServConfigReset );
		}
	}

	/**
	 * Stops the Accounting Server.  If it isn't running, this method will return
	 * immediately.
	 **/
	public synchronized void stopAccountingServer()
		throws RADIUSServerException
	{
		if (serverCount == 0)
			return;

		if (globals.snmpstats == null)
			throw new RADIUSServerException("SNMP not started.");

		int reset = (int)globals.snmpstats.radiusAcctServConfigReset;

		switch (reset) {
		case SNMPStats.RESET_INITIALIZING:	// server seems to be in transition - we'll wait
			while( globals.snmpstats.radiusAcctServConfigReset == SNMPStats.RESET_INITIALIZING ) {
				sleep( 100 );
			}
			break;

		case SNMPStats.RESET_OTHER:

			break;

		case SNMPStats.RESET_RUNNING:

			// actually stop the server
			if( globals.acctThread != null ) {
				globals.acctReceiver.close();

				globals.acctThread = null;
				globals.acctReceiver = null;
			}

			shutDownServerSupport();

			globals.snmpstats.radiusAcctServConfigReset = SNMPStats.RESET_OTHER;
			globals.snmpstats.clearAcctStartTime();

			closeAcctDuplicate();
			break;

		default:
			throw new RADIUSServerException(
				"Internal error stopping Acct server - "
					+ "radiusAcctServConfigReset is in a bad state: "
					+ globals.snmpstats.radiusAcctServConfigReset );
		}
	}

	public synchronized void stopDMCOAServer()
		throws RADIUSServerException
	{
		if (globals.snmpstats == null)
			throw new RADIUSServerException("SNMP not started.");

		if (globals.dmcoaThread != null) {
			globals.dmcoaReceiver.close();

			globals.dmcoaReceiver = null;

			globals.deleteClientNASListObsever(globals.dmcoaRouter);
			globals.dmcoaRouter = null;

			globals.dmcoaThread = null;
		}

		shutDownServerSupport();
	}

	/**
	 * Method called by stop methods to ensure all server support services stopped
	 */
	private synchronized void shutDownServerSupport()
	{
		// Does nothing at zero. When the count falls to zero, this call kills the sessions, both
		// persistent sessions and the SNMP agent.
		if (serverCount == 0)
			return;

		--serverCount;

		if (serverCount == 0) {
			// shutdown support services
			globals.sessionMgr.killAll();
			globals.proxySession.close();
			globals.stateSession.close();
			globals.snmpstats.close();
		}
	}

	public void closeLogFiles()
	{
		// Both logs become null. log() and debugLog() then write to the console, and the start
		// methods refuse to run.
		globals.dbgLog.close();
		globals.dbgLog = null;
		globals.svrLog.close();
		globals.svrLog = null;
	}

	/**
	 * Stops the RADIUS server.  Accounting server passed off to stopAccountingServer,
	 * authentication server to stopAuthenticationServer and the DM / COA server
	 * to stopDMCOAServer.
	 **/
	public void stopServer() throws RADIUSServerException
	{
		if (serverCount == 0)
			return;

		try {
			Thread.sleep( 1000 );
		} catch (InterruptedException e) {
			// ignore this
		}

		// stop each server.
		stopAccountingServer();
		Thread.yield();
		stopAuthenticationServer();
		Thread.yield();
		stopDMCOAServer();
		Thread.yield();
	}

	/**
	 * This method will stop the SNMP agent & terminate all associated threads.
	 **/
	public void stopSNMP()
	{
		globals.snmpstats.close();
	}

	public void disableAuthDuplicateChecking()
		throws RADIUSServerException
	{
		// Only one checker of each pair exists, depending on the detection method when the server
		// started.
		if ((globals.duplicateAuthPackets == null) &&
		    (globals.altDuplicateAuthPackets == null) )
			throw new RADIUSServerException(
				"Can't disable duplicate checking until "
					+ "authentication server starts.");

		closeAuthDuplicate();
	}

	public void disableAcctDuplicateChecking() throws RADIUSServerException
	{
		if ((globals.duplicateAcctPackets == null) &&
		    (globals.altDuplicateAcctPackets == null) )
			throw new RADIUSServerException(
				"Can't disable duplicate checking until "
					+ "accounting server starts.");

		closeAcctDuplicate();
	}

	public void setDuplicateDetectionMethod(int method)
		throws RADIUSServerException
	{
		if (method == DUPLICATE_DETECTION_AUTHENTICATOR) {
			globals.duplicateDetectionMethod =
				DUPLICATE_DETECTION_AUTHENTICATOR;
		} else if (method == DUPLICATE_DETECTION_NASPORTID) {
			globals.duplicateDetectionMethod =
				DUPLICATE_DETECTION_NASPORTID;
		} else {
			throw new RADIUSServerException(
				"setDuplicateDetectionMethod: Unknown detection method: "
					+ method );
		}
	}

	public void setAuthDuplicateTTL(int ttl)
            {
		// Creates and starts the checker if none exists, so the TTL can be set before the server
		// starts.
		createAuthDuplicatePacketChecker();
		if (globals.duplicateDetectionMethod ==
			DUPLICATE_DETECTION_AUTHENTICATOR)
			globals.duplicateAuthPackets.setTTL(ttl);
                else
			globals.altDuplicateAuthPackets.setTTL(ttl);
	}

	public void setAcctDuplicateTTL(int ttl)
            {
		// As above, for accounting.
		createAcctDuplicatePacketChecker();
		if (globals.duplicateDetectionMethod ==
			DUPLICATE_DETECTION_AUTHENTICATOR)
			globals.duplicateAcctPackets.setTTL(ttl);
                else
			globals.altDuplicateAcctPackets.setTTL(ttl);
	}

	public void setStateTTL(int ttl)
	{
		globals.stateSession.setTTL(ttl);
	}

	public void setProxyStateTTL(int ttl)
            {
		globals.proxySession.setTTL(ttl);
	}

	public void setSingleStatePool()
            {
		globals.stateSession.setSinglePool();
	}

	public void allowEmptyAttributes(boolean truth)
		{
		globals.allowEmptyAttributes = truth;
	}

	public void sendSNMPTrap(String s)
            {
		globals.snmpstats.sendTrap( s );
	}

	public Object getModuleInstance(String s, Object o)
            throws RADIUSServerException
	{
		return( globals.module.getInstance( s, o ) );
	}

	protected void finalize()
            {
		try {
			// Any RADIUSServerException raised while stopping is ignored.
			stopServer();
			stopSNMP();
			globals.stateSession.close();
			globals.proxySession.close();
		} catch (RADIUSServerException e) {
			// ignore
		}
	}

/*
 * This method will set the maximum number of user packets
 * which can be processed by the server at any one time.
 */
	public void setMaximumPackets(int maxPackets)
            {
		// The new limit also applies to a session manager that is already running.
		globals.maxPackets = maxPackets;

		if (globals.sessionMgr != null) {

			globals.sessionMgr.setMaxThreads(
				globals.maxPackets);
		}
	}


/*
 * This method will set the minimum number of user packets
 * which can be processed by the server at any one time.
 */
	public void setMinimumPackets(int minPackets)
            {
		globals.minPackets = minPackets;

		if (globals.sessionMgr != null) {

			globals.sessionMgr.setMinThreads(
				minPackets);
		}
	}

/*
 * This method will return the maximum number of user packets
 * which can be processed by the server at any one time.
 */
	public int getMaximumPackets()
            {
		return( globals.maxPackets );
	}

/*
 * This method will return the current number of user packets
 * being processed by the server.
 */
	public int getCurrentPacketCount()
            {
		return( globals.sessionMgr.getActiveCount() );
	}

/*
 * This method will get statistics for the running server.
 *		returns a RADIUSStats object.
 */
	public RADIUSStats getStats()
            {
		return( globals.stats );
	}

/*
 * This method will get the SNMPStats object for the server.
 * If the SNMPStats object was not initialized an exception will be thrown.
 */
	public SNMPStats getSNMPStats()
            throws RADIUSServerException
	{
		if (globals.snmpstats == null)
			throw new RADIUSServerException(
                                                        "SNMP not started." );

		// Uptime is refreshed on each call.
		globals.snmpstats.calcUpTime();

		return( globals.snmpstats );
	}

/*
 * This method will clear the RADIUSStats.
 */
	public void clearStats()
            {
		globals.stats = new RADIUSStats();
	}

	/**
	 * This method is used to set up an entry in the local proxy target
	 * list that the RADIUS server maintains.  This list can be
	 * manipulated any time, even when the authentication/accounting
	 * servers are running.
	 * @param entry A populated ProxyTarget class that has representative data for the remote RADIUS server.
	 * @see RADIUSServerException
	 */
	public void addProxyTarget( ProxyTarget entry )
		throws RADIUSServerException
	{
		if (entry.targetName == null)
			throw new RADIUSServerException("Missing proxy target name.");

		// Keyed by targetName, so a later target with the same name replaces the earlier one in
		// this table.
		globals.proxyIdList.put(entry.targetName, entry);

		// make NAS representing this proxy object.
		NAS nas = new NAS(
			entry.targetAddr,
			entry.secret );
		nas.NASIdentifier = entry.targetName;

		// The proxy's NAS entry uses the target's address and secret, and addNAS refuses a
		// duplicate.
		addNAS(nas, PROXY_NAS);
	}

	/**
	 * This method is used to remove an entry in the local proxy target
	 * list that the RADIUS server maintains.  This list can be
	 * manipulated any time, even when the authentication/accounting
	 * servers are running.
	 * @param targetName String representing friendly-name of target to remove from list.
	 */
	public void removeProxyTarget( String targetName )
	{

		debugLog(
			"RADIUSServer.removeProxyTarget: Removing proxyTarget "
				+ targetName );
		// Throwing and catching an exception captures the caller's stack for the debug log. The
		// exception never leaves this method.
		try {
			throw new IOException( "Fake exception" );
		} catch(IOException  e) {
			CharArrayWriter caw = new CharArrayWriter();
			PrintWriter pw = new PrintWriter( caw );
			e.printStackTrace( pw );
			String s = caw.toString();
			debugLog(
				"RADIUSServer.removeProxyTarget: stack trace:\n"
					+ s);
		}

		ProxyTarget pt;

		// Unknown names are ignored.
		pt = (ProxyTarget) globals.proxyIdList.get(targetName);
		if (pt != null) {
			globals.proxyNASList.remove(pt.targetAddr);
			globals.proxyIdList.remove(targetName);
		}
	}

	/**
	* This method is used to clear all entries in the local proxy
	* target list that the RADIUS server maintains.  This list can
	* be manipulated any time, even when the authentication/accounting
	* server is running.  Entries of which the target's name matches
	* the configured communication name (as per setServerInfo) will
	* not be removed.
	* @see RADIUSServerException
	*/
	public void clearProxyTarget()
       		throws RADIUSServerException
	{
		debugLog("RADIUSServer.clearProxyTarget: Starting");
		if (globals.snmpstats == null)
			throw new RADIUSServerException("SNMP is not started.");

		Enumeration e = globals.proxyIdList.keys();
		while (e.hasMoreElements()) {
			String targetName = (String) e.nextElement();

			// Do not erase the local proxy target information
			if (targetName.equals(globals.serverInfo.targetName))
				continue;

			removeProxyTarget(targetName);
			// removeProxyTarget has already removed this key, so this remove has no effect.
			globals.proxyIdList.remove(targetName);
		}
	}

	/**
	 * @return A newly allocated ProxyTarget[] containing the configured targets.
	 ***/
	public ProxyTarget[] getProxyTargetList()
	{
		ArrayList l = new ArrayList();
		for (Enumeration e = globals.proxyIdList.elements();
			    e.hasMoreElements(); ) {
			l.add(e.nextElement());
		}
		ProxyTarget ret[] = new ProxyTarget[l.size()];
		ret = (ProxyTarget []) l.toArray(ret);
		return ret;
	}

	public void setFastNAS(boolean multihomedAll)
            {
		// No operation.
	}

	/**
	 * This method will add another NAS to the server's list of clients.  If
	 * NAS matching this information already exists in the list, an exception will be thrown.
	 * @param nasEntry A populated NAS entry.
	 * @return True when the NAS was added.
	 * @see RADIUSServerException
	 **/
	public boolean addNAS(NAS nasEntry) throws RADIUSServerException
	{
		return addNAS(nasEntry, CLIENT_NAS);
	}

	public NAS getClientNAS(InetAddress ip)
		{
		return globals.clientNASList.get(ip);
	}

	private boolean addNAS(NAS nas, int nasType)
		throws RADIUSServerException
	{
		nas.verify();

		boolean firstNAS = false;
		// NASList.add returning false means the NAS was already listed.
		if (nasType == CLIENT_NAS)
			firstNAS = globals.clientNASList.add(nas);
		else if (nasType == PROXY_NAS)
			firstNAS = globals.proxyNASList.add(nas);
		else
			throw new RADIUSServerException(
				"Internal error - not a known NAS type.");

		if (!firstNAS)
			throw new RADIUSServerException("NAS already exists.");

		// if it's a client NAS, add that MIB stuff as well
		if (nasType == CLIENT_NAS) {
			// Client NAS entries also get MIB rows, so SNMP must be started before adding one.
			globals.snmpstats.addRadiusAuthClientEntry(nas);
			globals.snmpstats.addRadiusAcctClientEntry(nas);
		}

		return true;
	}

	/**
	 * This method will remove an NAS from the server's list of clients.
	 * An exception will be thrown if SNMP is not started.
	 * @param nasEntry A populated NAS entry.
	 * @see RADIUSServerException
	 **/
	public void removeNAS(NAS nasEntry)
            throws RADIUSServerException
	{
		if (globals.snmpstats == null)
			throw new RADIUSServerException("SNMP is not started.");

		globals.clientNASList.remove(nasEntry);
		globals.snmpstats.removeRadiusAuthClientEntry(nasEntry);
		globals.snmpstats.removeRadiusAcctClientEntry(nasEntry);
	}

	/**
	 * This method will clear the server's list of NAS's.
	 * An exception will be thrown if SNMP is not started.
	 * @see RADIUSServerException
	 **/
	public synchronized void clearNAS()
            throws RADIUSServerException
	{
		if (globals.snmpstats == null)
			throw new RADIUSServerException("SNMP is not started.");

		NAS nasList[] = globals.clientNASList.getNASList();

		// MIB rows are removed first, then the list is cleared.
		for (int i = 0; i < nasList.length; ++i) {
			NAS nas = nasList[i];
			globals.snmpstats.removeRadiusAuthClientEntry(nas);
			globals.snmpstats.removeRadiusAcctClientEntry(nas);
		}
		globals.clientNASList.clear();
	}

	/**
	 * This method will replace the current list of NAS's with another.
	 * @see RADIUSServerException
	 **/
	public boolean replaceNASList(NAS[] newNASList)
            throws RADIUSServerException
	{
		NAS oldNASList[] =
			globals.clientNASList.getNASList();

		// Rows for the old list are removed. Rows are then added for the list as it stands after
		// replaceAll.
		for(  int i = 0; i < oldNASList.length; i++ )
		{
			NAS nas = oldNASList[i];

			globals.snmpstats.removeRadiusAuthClientEntry( nas );
			globals.snmpstats.removeRadiusAcctClientEntry( nas );
		}

		boolean firstNAS = globals.clientNASList.replaceAll(
			newNASList );

		NAS nasList[] = globals.clientNASList.getNASList();

		for(  int i = 0; i < nasList.length; i++ )
		{
			NAS nas = nasList[i];

			globals.snmpstats.addRadiusAuthClientEntry( nas );
			globals.snmpstats.addRadiusAcctClientEntry( nas );
		}
		return( firstNAS );
	}

	/**
	 * This method will set the proxy character that the server will use.
	 **/
	public void setProxyCharacter(char ch)
            {
		globals.proxyCharacter = ch;
	}

	/**
	 * This method will set the maximum packet size in bytes.
	 */
	public void setMaxPacketSize(int maxPacketSize)
            {
		globals.maxPacketSize = maxPacketSize;
	}

	/**
	 * This method will get the maximum packet size.
	 */
	public int getMaxPacketSize()
            {
		return( globals.maxPacketSize );
	}

	/**
	 * This method will set a new AccessImplFactory to create AccessImpl instances.
	 * @see com.calvilin.radserver3.AccessImplFactory
	 */
	public void setAccessImplFactory(AccessImplFactory factory)
            {
		globals.access = factory.createAccessImpl();
	}

	/**
	 * This method will set a new ProxyImplFactory to create ProxyImpl instances.
	 * @see com.calvilin.radserver3.ProxyImplFactory
	 */
	public void setProxyImplFactory(ProxyImplFactory factory)
            {
		globals.proxy = factory.createProxyImpl();
	}

	/**
	 * This method will set a new EncryptImplFactory to create EncryptImpl instances.
	 * @see com.calvilin.radserver3.EncryptImplFactory
	 */
	public void setEncryptImplFactory(EncryptImplFactory factory)
            {
		globals.encrypt = factory.createEncryptImpl();
	}

	/**
	 * This method will set a new SnoopImplFactory to create SnoopImpl
	 * instances.
	 *
	 * @see com.calvilin.radserver3.SnoopImplFactory
	 */
	public void setSnoopImplFactory( SnoopImplFactory factory )
	{
		globals.snoop = factory.createSnoopImpl();
	}

	/**
	 * This method will set a new NASCallBackFactory to create NASCallBack instances.
	 * @see com.calvilin.radserver3.NASCallBackFactory
	 */
	public void setNASCallBackFactory( NASCallBackFactory factory )
	{
		globals.nasCallBack = factory.createNASCallBack();
	}

	/**
	 * This method will set a new AccountingImplFactory to create AccountingImpl instances.
	 * @see com.calvilin.radserver3.AccountingImplFactory
	 */
	public void setAccountingImplFactory(AccountingImplFactory factory)
            {
		globals.accounting = factory.createAccountingImpl();
	}

	/**
	 * This method will set a new LogImplFactory to create LogImpl instances.
	 * @see com.calvilin.radserver3.LogImplFactory
	 */
	public void setServerLogImplFactory(LogImplFactory factory)
            throws IOException
	{
		// Only one server log factory may be set. closeLogFiles clears it so another can be set.
		if (globals.svrLog != null)
			throw new IOException( "Server Log factory already defined" );

		globals.svrLog = factory.createLogImpl();
		// State 3 sets bit 1, which receivers test before writing start-up messages. Level SL_NONE
		// means log(data, filter) writes nothing until a level is set.
		globals.svrLog.state = 3;
		globals.svrLog.enabled = true;
		globals.svrLog.level = SL_NONE;
		globals.svrLog.open();
		globals.svrLog.isOpen = true;
	}

	public void setDebugLogImplFactory(LogImplFactory factory)
            throws IOException
	{
		if (globals.dbgLog != null)
			throw new IOException("Debug Log factory already defined");

		globals.dbgLog = factory.createLogImpl();
		// The debug log starts disabled; startDebug() turns it on.
		globals.dbgLog.state = 0;
		globals.dbgLog.enabled = false;
		globals.dbgLog.level = SL_NONE;
		globals.dbgLog.open();
		globals.dbgLog.isOpen = true;
	}

	public void addDebugFilter( InetAddress ia )
	{
		globals.dbgLogFilter.addElement( ia );
	}

	public void removeDebugFilter( InetAddress ia )
	{
		globals.dbgLogFilter.removeElement( ia );
	}

	public void clearDebugFilter()
	{
		globals.dbgLogFilter.removeAllElements();
	}

	/**
	 * This method will define what results will be logged.  Use the
	 * public constants SL_SUCCESS, SL_FAILURE & SL_BOTH to set the value.
	 * @see com.calvilin.radserver3.RADIUSServer
	 */
	public void setServerLogLevel(int filter)
            {
		globals.svrLog.level = filter;
	}

	public void setServerLogAll()
            {
		setServerLogLevel(SL_BOTH);
	}

	public void setServerLogSuccess()
            {
		setServerLogLevel(SL_SUCCESS);
	}

	public void setServerLogFailure()
            {
		setServerLogLevel(SL_FAILURE);
	}

	public void setServerLogNone()
            {
		setServerLogLevel(SL_NONE);
	}

	public int getServerLogLevel()
            {
		return( globals.svrLog.level );
	}

	/**
	 * This method will write a message to the server log, and depending
	 * on the filter set, it will be logged or not.
	 * @see com.calvilin.radserver3.RADIUSServer
	 */
	public void log(String data, int filter)
            {
		// Logs when level and filter share a bit. Example: level SL_FAILURE with filter SL_BOTH
		// gives 2 and logs; with filter SL_SUCCESS it gives 0 and does not.
		switch( globals.svrLog.level & filter ) {
			case SL_SUCCESS :
				log( data );
				break;

			case SL_FAILURE :
				log( data );
				break;

			case SL_BOTH :
				log( data );
				break;

			default :
				break;
		}
	}

	/**
	 * This method will write a message to the current server log.
	 */
	public void log(String data)
            {
		// Without a server log, messages go to standard error.
		if( globals.svrLog == null )
		{
			System.err.println( data );
		}
		else
		{
			globals.svrLog.write( data );
		}
	}

	public void debugLog(String data)
            {
		// Without a debug log, messages go to standard output. With a disabled debug log, they are
		// dropped.
		if( globals.dbgLog == null )
		{
			System.out.println( data );
		}
		else if( globals.dbgLog.enabled )
		{
			globals.dbgLog.write( data );
		}
	}

	/**
	 * This method will set the multihome attribute of the server.
	 */
	public void setMultihome(boolean truth)
	{
		globals.multihomedAll = truth;
	}

/*
 * Password encoding is not adjustable; this method always returns true.
 */
	public boolean setPasswordEncoding(String encoding)
            {
		return( true );
	}


/*
 * Secret encoding is not adjustable; this method always returns true.
 */
	public boolean setSecretEncoding( String encoding )
            {
		return( true );
	}

	public static boolean testEnc( String enc )
	{
		// Only checks that the JVM knows the charset name.
		byte test[] = { 0, 1 };
		try {
			new String( test, 0, test.length, enc );
			return true;
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}

/*
 * This method will define whether the RADIUS server should translate the id of
 * a packet otherwise being proxied to another server.
 */
	public	void	translateProxyId( boolean truth ) {
		globals.translateProxyId = truth;
	}

	public void setExtendedPacketImplFactory(
		ExtendedPacketImplFactory 	factory)
            {
		globals.extendedPacketHandler = factory.createExtendedPacketImpl();
	}

	public void addAuthPacketType(int type, int reply)
		{
		globals.packetTypeList.addAuth(type, reply, 1);
	}

	public void removeAuthPacketType(int type)
		{
		globals.packetTypeList.removeAuth(type);
	}

	public void addAcctPacketType(int type, int reply)
		{
		globals.packetTypeList.addAcct(
			type, reply, 1);
	}

	public void addAcctPacketType(int type, int reply, int dump)
		{
		globals.packetTypeList.addAcct(type, reply, 1);
	}

	public void removeAcctPacketType(int type)
		{
		globals.packetTypeList.removeAcct( type );
	}

	public void divertExtendedPacket(int type)
		{
		globals.packetTypeList.divertPacketType(type);
	}

	/**
	 * This method is the internal method that will be called by
	 * RADIUSServer when a thread is started.  If no receiver thread is
	 * running yet, it will notify any registered implementations that
	 * their respective parameters are set.
	 */
	private	void	informImpls()
		{
		// Implementations get their logs only on the first authentication or accounting start. The
		// DM/CoA thread is not considered.
		if ((globals.authThread == null) && (globals.acctThread == null)) {

			if( globals.access != null )
			{
				globals.access.logs( globals.svrLog, globals.dbgLog );
			}

			if( globals.accounting != null )
			{
				globals.accounting.logs(
					globals.svrLog,
					globals.dbgLog );
			}

			if( globals.proxy != null )
			{
				globals.proxy.logs( globals.svrLog, globals.dbgLog );
			}

			if( globals.snoop != null )
			{
				globals.snoop.logs( globals.svrLog, globals.dbgLog );
			}

			if( globals.nasCallBack != null )
			{
				globals.nasCallBack.logs(
					globals.svrLog,
					globals.dbgLog );
			}
		}
	}

	/*
	 * This method will enable the debug log even if it is otherwise
	 * turned off.
	 */
	public void	startDebug()
            {
		globals.dbgLog.enabled = true;
	}


	/*
	 * This method will disable the debug log if it is otherwise
	 * turned on.
	 */
	public	void	stopDebug()
            {
		globals.dbgLog.enabled = false;
	}

	/**
	 * Allows RADIUS server attributes to be defined by reading a dictionary
	 *@param dictionary RADIUSDictionary containing entries to be added to attribute dictionary
	 *@see RADIUSDictionary
	 **/
	public	void	addDictionary( RADIUSDictionary dictionary )
	{
		new AttributeName().addDictionary( dictionary );

		new AV();
		AV.addDictionary( dictionary );
	}

	/**
	 * This method allows a string representation of this RADIUSServer
	 * instance to be produced.
	 *@return String containing Radius Server's software version identification
	 **/
	public String toString()
	{
		return ("Radius Server version " + Version);
	}

	/**
	* This method allows a long string representation of this RADIUSServer
	* instance to be produced.
	*@return String containing complete current configuration of RADIUSServer
	**/
	public	String toVerboseString() {
		StringBuffer sb = new StringBuffer();

		sb.append( "Radius Server version " )
			.append( Version )
			.append('\n');

		sb.append( listProxyTargets() )
			.append( '\n' );

		sb.append( globals.clientNASList );

		sb.append( globals.snmpstats );
		return( sb.toString() );
	}

	/**
	 * Method to create a string representation of the Hashtable object
	 * globals.proxyIdList.
	 */
	private	String	listProxyTargets()
		{
		StringBuffer sb = new StringBuffer();
		sb.append( "List of Proxy Targets:\n" );
		for (Enumeration e = globals.proxyIdList.elements();
			    e.hasMoreElements(); ) {
			sb.append( '\t' )
				.append( (ProxyTarget)e.nextElement() )
				.append( '\n' );
		}

		sb.append( '\n' );

		return( sb.toString() );
	}

	private	void	startSessions(boolean singleThreaded) {
		// Created once; later calls keep the first manager whatever singleThreaded says.
		if( globals.sessionMgr == null ) {
			if (singleThreaded) {
				globals.sessionMgr =
					new SessionManager( globals, 1, 1 );
			}
			else {
				globals.sessionMgr =
					new SessionManager(
						globals,
						globals.minPackets,
						globals.maxPackets );
			}
		}
	}

	public String showNASList() {
		return globals.clientNASList.toString();
	}

	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException e) {
		}
	}

	private synchronized void createAuthDuplicatePacketChecker() {
		// Only the checker for the current detection method is created and started.
		if (globals.duplicateDetectionMethod ==
			DUPLICATE_DETECTION_AUTHENTICATOR) {
			if (globals.duplicateAuthPackets == null) {
				globals.duplicateAuthPackets =
					new Duplicate(
						globals.clientNASList,
						globals.proxyNASList,
						"Auth" );
				globals.duplicateAuthPackets.startThread();
			}
		}
		else {
			if (globals.altDuplicateAuthPackets == null) {
				globals.altDuplicateAuthPackets =
					new DuplicateNASPortId( "Auth" );
				globals.altDuplicateAuthPackets.startThread();
			}
		}
	}

	private void createAcctDuplicatePacketChecker() {
		if (globals.duplicateDetectionMethod ==
			DUPLICATE_DETECTION_AUTHENTICATOR) {
			if (globals.duplicateAcctPackets == null) {
				globals.duplicateAcctPackets =
					new Duplicate(
						globals.clientNASList,
						globals.proxyNASList,
						"Acct" );
				globals.duplicateAcctPackets.startThread();
			}
		} else {
			if (globals.altDuplicateAcctPackets == null)  {
				globals.altDuplicateAcctPackets =
					new DuplicateNASPortId( "Acct" );
				globals.altDuplicateAcctPackets.startThread();
			}
		}
	}

	private void closeAcctDuplicate() {
		if( globals.duplicateDetectionMethod == DUPLICATE_DETECTION_AUTHENTICATOR )
		{
			if( globals.duplicateAcctPackets != null )
			{
				globals.duplicateAcctPackets.close();
			}
		}
		else
		{
			if( globals.altDuplicateAcctPackets != null )
			{
				globals.altDuplicateAcctPackets.close();
			}
		}

		// Both references are cleared, but only the checker for the current method is closed.
		globals.duplicateAcctPackets = null;
		globals.altDuplicateAcctPackets = null;
	}

	private synchronized void closeAuthDuplicate() {
		if( globals.duplicateDetectionMethod == DUPLICATE_DETECTION_AUTHENTICATOR )
		{
			if( globals.duplicateAuthPackets != null )
			{
				globals.duplicateAuthPackets.close();
			}
		}
		else
		{
			if( globals.altDuplicateAuthPackets != null )
			{
				globals.altDuplicateAuthPackets.close();
			}
		}

		// As above, for authentication.
		globals.duplicateAuthPackets = null;
		globals.altDuplicateAuthPackets = null;
	}
}
