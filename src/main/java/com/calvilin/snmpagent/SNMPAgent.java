package com.calvilin.snmpagent;

import com.calvilin.snmpagent.snmp.SnmpAgentHandler;
import com.calvilin.snmpagent.snmp.SnmpAgentSession;
import com.calvilin.snmpagent.snmp.SnmpCounter32;
import com.calvilin.snmpagent.snmp.SnmpEndOfMibView;
import com.calvilin.snmpagent.snmp.SnmpIPAddress;
import com.calvilin.snmpagent.snmp.SnmpInt32;
import com.calvilin.snmpagent.snmp.SnmpNoSuchObject;
import com.calvilin.snmpagent.snmp.SnmpObjectId;
import com.calvilin.snmpagent.snmp.SnmpOctetString;
import com.calvilin.snmpagent.snmp.SnmpOpaque;
import com.calvilin.snmpagent.snmp.SnmpParameters;
import com.calvilin.snmpagent.snmp.SnmpPduBulk;
import com.calvilin.snmpagent.snmp.SnmpPduPacket;
import com.calvilin.snmpagent.snmp.SnmpPduRequest;
import com.calvilin.snmpagent.snmp.SnmpPeer;
import com.calvilin.snmpagent.snmp.SnmpSyntax;
import com.calvilin.snmpagent.snmp.SnmpTimeTicks;
import com.calvilin.snmpagent.snmp.SnmpUInt32;
import com.calvilin.snmpagent.snmp.SnmpVarBind;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * SNMP Agent engine. This SNMP V1 and V2C agent engine provides a simple way 
 * for Java programs to respond as an SNMP Agent. This class handles all 
 * protocol work freeing the developer to focus on adding values to the OID 
 * table and sending traps. 
 * <p>
 * The constructor lets you set read and/or write community strings,  
 * supports sending SNMP traps, and allows configuration of port to bind to. 
 */
 
public class SNMPAgent implements SnmpAgentHandler {


	/**
	 * Indicates this call should be to test setting the value.
	 */
	public static final boolean VALUE_TEST = false;

	/**
	 * Indicates this call should actually set the value.
	 */
	public static final boolean VALUE_SET = true;

	
	/**
	 * Shared markers placed in reply varbinds; the bulk loop tests for SnmpEndOfMibView to stop
	 * repeating.
	 */
	private final SnmpEndOfMibView
	EOV = new SnmpEndOfMibView();
	
	private final SnmpNoSuchObject
	NSO = new SnmpNoSuchObject();

	/**
	 * OID class for use when reflecting
	 */
	private final Class OIDClass = new SnmpObjectId().getClass();
	
	/**
	 * Object class for use when reflecting
	 */
	private final Class ObjectClass = new Object().getClass();

	/**
	 * Value of read community string.
	 */
	private String readCommunity = "public";

	/**
	 * Value of write community string.
	 */
	private String writeCommunity = "private";

	/**
	 * Value of trap community string.
	 */
	private String trapCommunity = "public";

	/**
	 * Retries of SNMP send.
	 */
	private static final int PARAM_RETRIES = 10;

	/**
	 * SNMP send timeout.
	 */
	private static final int PARAM_TIMEOUT = 5000;

	/**
	 * Hostname to send Traps to.
	 */
	private InetAddress trapManager;

	/**
	 * Trap port.
	 */
	private int trapPort;

	/**
	 * Set to true if traps are enabled.
	 */
	boolean enableTraps = true;

	/**
	 * Enterprise agent string.
	 */
	private String enterpriseAgent;

	/**
	 * agent session instance
	 */
	private SnmpAgentSession session;

	/**
	 * list of SNMP managers
	 */
	Vector managerList = null;

	/**
	 * The session runs on agentRunThread; close() interrupts it and joins it.
	 */
	SNMPAgentThread agentThread;
	Thread agentRunThread;
	
	/**
	 * Local IP address, sent in traps.
	 */
	private SnmpIPAddress OurAddress = null;

	/**
	 * Enterprise agent OID.
	 */
	private SnmpObjectId EnterpriseAgent = null;

	/**
	 * Trap string.
	 */
	private String enterpriseAgentTrap;

	private final SnmpObjectId
	SysUpTimeOID = new SnmpObjectId(".1.3.6.1.2.1.1.3.0");

	private final SnmpObjectId
	SnmpTrapOID = new SnmpObjectId(".1.3.6.1.6.3.1.1.4.1.0");
	
	private final SnmpObjectId
	SnmpTrapAddress = new SnmpObjectId(".1.3.6.1.6.3.18.1.3.0");
	
	private final SnmpObjectId
	SnmpTrapCommunity = new SnmpObjectId(".1.3.6.1.6.3.18.1.4.0");

	private final SnmpObjectId
	SnmpTrapEnterprise = new SnmpObjectId(".1.3.6.1.6.3.1.1.4.3.0");

	private final SnmpObjectId SnmpTrapColdStart = new SnmpObjectId(".1.3.6.1.6.3.1.1.5.1.0");

	private final SnmpObjectId SnmpTrapWarmStart = new SnmpObjectId(".1.3.6.1.6.3.1.1.5.2.0");

	private final SnmpObjectId SnmpTrapAuthFail = new SnmpObjectId(".1.3.6.1.6.3.1.1.5.5.0");
	
 	/**
 	 * The synchronized views serve as the locks: code works on oidTree directly inside
 	 * synchronized (oidTreeSync), the same monitor the view itself uses.
 	 */
 	private TreeMap oidTree; 
 	private Map oidTreeSync;

 	private Map oidTableListSync;
 	private TreeMap oidTableList; 
 	
 	/**
 	 * Orders keys by SnmpObjectId.compare, so tailMap yields the successors of an OID for GetNext
 	 * and GetBulk.
 	 */
 	private OidComp oidComparator;

	private SnmpParameters parameters;

	/**
	 * Starts the session thread and blocks until it is ready; any failure, including an unparsable
	 * enterpriseAgent or a socket that cannot bind, surfaces as an IOException.
	 */
	public SNMPAgent(String readCommunity,
	String writeCommunity, String trapCommunity, String enterpriseAgent,
	String enterpriseAgentTrap, int port, InetAddress trapManager,
	int trapPort) throws IOException {
		this.readCommunity = readCommunity;
		this.writeCommunity = writeCommunity;
		this.trapCommunity = trapCommunity;
		this.trapManager = trapManager;
		this.enterpriseAgent = enterpriseAgent;
		this.trapPort = trapPort;
		parameters = new SnmpParameters();

		parameters.setVersion(1);
		parameters.setReadCommunity(this.readCommunity);
		parameters.setWriteCommunity(this.writeCommunity);
		parameters.setTrapCommunity(this.trapCommunity);

		oidComparator = new OidComp();
	 	oidTree = new TreeMap(oidComparator);
		oidTreeSync = Collections.synchronizedMap(oidTree);
		

		oidTableList = new TreeMap(oidComparator);
	 	oidTableListSync = Collections.synchronizedMap(oidTableList);
		
		// With no trap community, traps start disabled; trapEnable(true) can still turn them on.
		if (trapCommunity == null) enableTraps = false;
		
		try {
			EnterpriseAgent = new SnmpObjectId(enterpriseAgent);
			this.enterpriseAgentTrap = enterpriseAgentTrap;
			// Resolved once here and sent as the agent address in every trap.
			OurAddress = new SnmpIPAddress(InetAddress.getLocalHost().getAddress());
			agentThread = new SNMPAgentThread(this, port);
			agentRunThread = new Thread(agentThread, "SNMP");
			// Set before start() so close() can interrupt the thread even if run() has not reached
			// its own assignment.
			agentThread.setThread(agentRunThread);
				
			agentRunThread.start();
			
			// Polls for up to about 100 seconds; null means the socket could not be opened.
			session = agentThread.getSession();
			if (session == null) {
				throw new IOException("SNMP agent session thread failed to initialize.");
			}
		} catch (Exception ex) {
			throw new IOException("Can't start SNMP agent session: " + ex.getMessage());
		}
	}
	
	/**
	 * Set the manager's we will respond to.
	 */
	public void setSNMPManagers(InetAddress[] mgr) {
		// Replaces the whole list. An empty array rejects every manager, while never calling this
		// accepts all.
		managerList = new Vector(mgr.length);
		for (int ii = 0; ii < mgr.length; ii++) 
			managerList.add(mgr[ii]);
	}

	
    /**
     *  Internal error callback from the agent session thread.
     */
	public void snmpInternalError(SnmpAgentSession session, int errorNum, SnmpSyntax errorObj) {
		System.out.println("SNMP internal error, code: " + errorNum);
	}
   
    
	public void snmpReceivedPdu(SnmpAgentSession session, InetAddress faddr, 
	int fport, SnmpOctetString community, SnmpPduPacket pdu) {
		// Requests from addresses outside the list are dropped with no reply.
		if ((managerList != null) && ( ! managerList.contains(faddr))) return;
		SnmpVarBind[] res = null;
		int errStat = 0;
		int cmd = pdu.getCommand();
		SnmpVarBind vb;
		
		String community_str = new String( community.getString() );
		// Either community is accepted for reads. On a mismatch cmd becomes -1, so no case matches
		// and the reply carries only the error status, with no varbinds.
		if ( !community_str.equals( readCommunity ) && !community_str.equals( writeCommunity ) ) {
			errStat = 16;
			res = new SnmpVarBind[0];
			cmd = -1;
			sendV2AuthFail("Warning : Authentication Failure for SNMP.");
		}
		
		switch (cmd) {
			case 160: // GetRequest
				int rVarCnt = pdu.getLength();
				res = new SnmpVarBind[rVarCnt];
				for (int ii = 0; ii < rVarCnt; ++ii) {
					vb = pdu.getVarBindAt(ii);
					// Unknown OIDs come back as noSuchObject in their varbind, not as an error
					// status.
					res[ii] = getScalar(vb.getName());
				}
				break;
			case 161: // GetNextRequest
				int vCnt = pdu.getLength();
				res = new SnmpVarBind[vCnt];
				for (int ii = 0; ii < vCnt; ++ii) {
					vb = pdu.getVarBindAt(ii);
					res[ii] = getNextScalar(vb.getName());
				}
				break;
			case 163: // SetRequest
			    // Only the write community may set. A read-community set sends an authentication
			    // trap and returns here, before any reply is built.
			    if ( !community_str.equals( writeCommunity ) ) {
				    errStat = 16;
				    res = new SnmpVarBind[0];
					sendV2AuthFail("Warning : Authentication Failure for SNMP.");
					return;
			    }
			    vCnt = pdu.getLength();
			    // The reply echoes the request's varbinds unchanged.
			    res = new SnmpVarBind[vCnt];
			    for ( int i = 0 ; i < vCnt ; i++ ) {
			    	res[i] = pdu.getVarBindAt(i);
			    }
				
			    // Every varbind is tested with VALUE_TEST first, stopping at the first nonzero
			    // code. Values are applied only if all tests pass.
			    for ( int i = 0 ; i < vCnt ; i++ ) {
			    	vb = pdu.getVarBindAt(i);
			    	if (( errStat = setScalar( vb, VALUE_TEST ) ) != 0) break;
			    }
			    if ( ( errStat == 0 ) ) {
					for (int i = 0; i < vCnt; i++) {
						vb = pdu.getVarBindAt(i);
						// A failure while applying is reported as 15 whatever the setter returned;
						// sets already applied in this PDU are not rolled back here.
						if (( errStat = setScalar( vb, VALUE_SET)) != 0){
							errStat = 15;
							break;
						}
					}
			    }
				break;			   
			case 165: // GetBulkRequest
				// This case is reached only for command 165, so the cast matches a bulk PDU.
				// Negative counts are clamped to 0.
				SnmpPduBulk bPdu = (SnmpPduBulk)pdu;
				int nonRepeaters = bPdu.getNonRepeaters();
				int maxRepititions = bPdu.getMaxRepititions();
				if (nonRepeaters < 0) nonRepeaters = 0;
				if (maxRepititions < 0) maxRepititions = 0;
				vCnt = bPdu.getLength();
				ArrayList vbList = new ArrayList();
				int ix;
				
				// Each of the first nonRepeaters varbinds gets a single GetNext, stopping early if
				// the PDU holds fewer.
				for (ix = 0; ix < nonRepeaters; ++ix) {
					if (ix >= vCnt) break;
					vb = bPdu.getVarBindAt(ix);
					vbList.add(getNextScalar(vb.getName()));
				}
				// Each remaining varbind walks up to maxRepetitions successors. Example: 3
				// varbinds, nonRepeaters 1, maxRepetitions 4 gives at most 1 + 2 × 4 = 9 results.
				for ( ; ix < vCnt; ++ix) {
					vb = bPdu.getVarBindAt(ix);
					SnmpObjectId nextName = vb.getName();
					
					for (int jj = 0; jj < maxRepititions; ++jj) {
						SnmpVarBind rvb = getNextScalar(nextName);
						// Each step starts from the name just returned. At the end of the tree
						// that name is unchanged, so the break below is what stops the same
						// endOfMibView from repeating.
						nextName = rvb.getName();
						vbList.add(rvb);
						if (rvb.getValue() instanceof SnmpEndOfMibView) break;
					}
				}
				res = new SnmpVarBind[vbList.size()];
		
		
				ix = 0;
				for (Iterator i = vbList.iterator(); i.hasNext(); ++ix) {
					res[ix] = (SnmpVarBind) i.next();
				}
				
				break;
			default:
				break;
		}

		// 162: Response
		SnmpPduRequest resPdu = new SnmpPduRequest(162, res);
		// Same request id, so the manager can match the reply to its request.
		resPdu.setRequestId(pdu.getRequestId());
		resPdu.setErrorStatus(errStat);
		try {
			// The reply goes back to the source address and port of the request.
			SnmpPeer sp = new SnmpPeer(faddr, fport);
			sp.setParameters(parameters);
			session.send(sp, resPdu);
		} catch (Exception ex) {
			System.out.println("Error sending packet.");
			ex.printStackTrace();
		}
	}
	
	
	public void close() {
		if (agentThread != null) {
			agentThread.close();
			
			try {
				agentRunThread.join();
			} catch (InterruptedException e) {}	
		}
	}

	public void trapEnable(boolean enable) {
		enableTraps = enable;
	}
	/**
	 * The message text travels as the timestamp argument and ends up as the octet-string varbind
	 * of the trap.
	 */
	private void sendV2AuthFail(String invokeTimeStamp) {
		sendV2Trap(4, enterpriseAgentTrap, invokeTimeStamp);
	}

	public void sendV2ColdStart(String enterpriseAgentTrap, String invokeTimeStamp) {
		sendV2Trap(0, enterpriseAgentTrap, invokeTimeStamp);
	}

	public void sendV2WarmStart(String enterpriseAgentTrap, String invokeTimeStamp) {
		sendV2Trap(1, enterpriseAgentTrap, invokeTimeStamp);
	}

	public void sendV2Trap(String enterpriseAgentTrap, String invokeTimeStamp) {
		sendV2Trap(6, enterpriseAgentTrap, invokeTimeStamp);
	}

	/**
	 * Trap types 0, 1, 4 and 6 map to trap OIDs; any other type is dropped silently. Send errors,
	 * including an unparsable OID string, are printed, not thrown.
	 */
	private void sendV2Trap(int trapType, String enterpriseAgentTrap, 
	String invokeTimeStamp) {
		if (! enableTraps) return;
		try {
			SnmpObjectId trapOID = null;

			// figure out the TRAP oid type
			switch (trapType) {
				case 0 :
					trapOID = SnmpTrapColdStart;
					break;
				case 1 :
					trapOID = SnmpTrapWarmStart;
					break;
				case 4 :
					trapOID = SnmpTrapAuthFail;
					break;
				case 6 :
					// For a generic trap the caller's string is itself the trap OID.
					trapOID = new SnmpObjectId(enterpriseAgentTrap);
					break;
				default: return;
			}
			SnmpPeer sp = new SnmpPeer(trapManager, trapPort);
			sp.setParameters(parameters);
			
			// 167: SNMPv2 trap
			SnmpPduRequest trapv2Pdu = new SnmpPduRequest(167);

			// The first two varbinds must be sysUpTime.0 and snmpTrapOID.0, in this order, as
			// SNMPv2 traps require. If no one registered sysUpTime, it goes out as noSuchObject.
			trapv2Pdu.addVarBind(getScalar(SysUpTimeOID));
			trapv2Pdu.addVarBind(new SnmpVarBind(SnmpTrapOID, trapOID));

			// The same string also names the varbind carrying the message, encoded with the
			// platform default charset.
			SnmpObjectId enterpriseAgentOID = new SnmpObjectId(enterpriseAgentTrap);
			trapv2Pdu.addVarBind(new SnmpVarBind(enterpriseAgentOID, 
			new SnmpOctetString(invokeTimeStamp.getBytes())));
			trapv2Pdu.addVarBind(new SnmpVarBind(SnmpTrapAddress, 
			OurAddress));
			trapv2Pdu.addVarBind(new SnmpVarBind(SnmpTrapEnterprise, 
			EnterpriseAgent));
			session.send(sp, trapv2Pdu, true);
		} catch (Exception ex) {
			System.out.println("SNMP send error " + ex);
			ex.printStackTrace();
		}
	}


	/**
	 * Callback for session error.
	 */
    public void SnmpAgentSessionError(SnmpAgentSession session, int errorNo, Object errorObj) {
		System.out.println("SnmpAgentSessionError: " + errorNo);
	}
		
	/**
	 * Add a value to the OID table.
	 *
	 * @param stats object holding the field you wish to access.
	 * @param oid SMI address of the variable.
	 * @param field the <code>stats</code> member variable holding the value to return. Can be null.
	 * @param initMethod name of the <code>stats'</code> function call to update the field. Can be null.
	 * @param setMethod function to call to set an object, primarily for directed sets. Can be null.
	 * @param smiType SMI type value.
	 */

	public void add(Object stats, int[] oid, String field, 
	String initMethod, String setMethod, byte smiType) {
		// A later add for the same OID replaces the earlier entry.
		OIDData oidData = new OIDData(stats);
		oidData.add(field, initMethod, setMethod, smiType);
		SnmpObjectId oidVal = new SnmpObjectId(oid);
		synchronized (oidTreeSync) {
			oidTree.put(oidVal, oidData);
		}
	}

	/**
	 * Add a value to the OID table.
	 *
	 * @param stats object holding the field you wish to access.
	 * @param oidVal SMI address of the variable, specified as a SnmpObjectId.
	 * @param smiVal SMI syntax value. Can't be used to set value, but is returned as a static.
	 */
	public void add(Object stats, SnmpObjectId oidVal, SnmpSyntax smiVal) {
		OIDData oidData = new OIDData(stats);
		oidData.add(smiVal);
		synchronized (oidTreeSync) {
			oidTree.put(oidVal, oidData);
		}
	}
	
	/**
	 * Add a value to the OID table.
	 *
	 * @param stats object holding the field you wish to access.
	 * @param oid SMI address of the variable, specified as an int array.
	 * @param smiVal SMI syntax value. Can't be used to set value, but is returned as a static.
	 */
	public void add(Object stats, int[] oid, SnmpSyntax smiVal) {
		SnmpObjectId oidVal = new SnmpObjectId(oid);
		OIDData oidData = new OIDData(stats);
		oidData.add(smiVal);
		synchronized (oidTreeSync) {
			oidTree.put(oidVal, oidData);
		}
	}
	
	/**
	 *  Callback for repeating elements. You can have one instance of this object
	 *  service multiple repeaters.
	 */
	public void addTable(Object repeaterObject, int[] rootOid, 
	String initMethod, String setMethod) {
		SnmpObjectId repeaterRootOid = new SnmpObjectId(rootOid);
		OIDData oidData = new OIDData(repeaterObject);
		// A table entry holds no field; its init method is run only to refresh the rows stored in
		// oidTree.
		oidData.add(null, initMethod, setMethod, (byte)0x80);
		oidTableList.put(repeaterRootOid, oidData);
	}
	

	/**
	 *  Remove a table.
	 */
	public void removeTable(SnmpObjectId oidVal) {
		synchronized (oidTreeSync) {
			// Remove all elements under oidVal from oidTree
			ArrayList removeKeys = new ArrayList();
			// Keys are collected first because removing while iterating a view of oidTree would
			// throw ConcurrentModificationException. The loop stops at the first key outside the
			// subtree, which the sort order places straight after oidVal.
			for (Iterator i = oidTree.tailMap(oidVal).keySet().iterator(); i.hasNext(); ) {
				SnmpObjectId id = (SnmpObjectId) i.next();
				if (! oidVal.isRootOf(id)) break;
				removeKeys.add(id);
			}
			for (Iterator i = removeKeys.iterator(); i.hasNext(); ) 
				oidTree.remove(i.next());
		}
	}
	
	
	/**
	 *  Show all elements in the OID table. 
	 */
	public void showOidTable() {
		System.out.println();
		System.out.println("OID Table");
		synchronized (oidTreeSync) {
			for (Iterator i = oidTree.keySet().iterator(); i.hasNext(); ) 
				System.out.println("\t" + i.next());
		}
	}

	/**
	 *  List subordinates elements in the OID table. 
	 */
	public void showOidTable(SnmpObjectId oidVal) {
		System.out.println();
		System.out.println("OID Table");
		
		synchronized (oidTreeSync) {
			// Prints every key from oidVal to the end of the tree, not just its subtree.
			for (Iterator i = oidTree.tailMap(oidVal).keySet().iterator(); i.hasNext(); ) 
				System.out.println("\t" + i.next());
		}
	}
	
	/**
	 * Show all the tables registered.
	 */
	void showTableTable() {
		System.out.println();
		System.out.println("OID Table Table");
		synchronized (oidTableListSync) {
			for (Iterator i = oidTableList.keySet().iterator(); i.hasNext(); ) 
				System.out.println("\t" + i.next());
		}
	}
	
	public SnmpVarBind getScalar(SnmpObjectId oid) {
		SnmpObjectId tblRoot;
		if (oid == null) 
			return new SnmpVarBind(oid, NSO);
			
		// Runs the table's init method first so its rows are present in oidTree before the lookup.
		if ((tblRoot = findInTable(oid)) != null) {
			getTableVars(tblRoot);
		}

		synchronized (oidTreeSync) {
			if ( !oidTree.containsKey(oid)) {
				return new SnmpVarBind(oid, NSO);
			}
		}
			return getVar(oid);
	}


	public SnmpVarBind getNextScalar(SnmpObjectId soid) {
		SnmpObjectId noid;
		SnmpObjectId tblRoot;
		// The successor is chosen before the table refresh below. Past the last key the requested
		// name is echoed with endOfMibView.
		noid = findNextOid(soid);
		if (noid == null) {
			return new SnmpVarBind(soid, EOV);
		}

		if ((tblRoot = findInTable(noid)) != null) {
			getTableVars(tblRoot);
		}
		return getVar(noid);
	}
	
	/**
	 *  Set the value. Returns zero if successful otherwise it returns an error value.
	 */
	public int setScalar(SnmpVarBind vb, boolean cmd) {
		SnmpObjectId oid = vb.getName();
		// OIDs under a registered table go to the table's setter, not to an oidTree entry.
		if (isRepeater(oid)) {
			return setTable(oid, vb, cmd);
		}
		OIDData oidData;
		synchronized (oidTreeSync) {
			if ((oidData = (OIDData) oidTree.get(oid)) == null) 
				return 2; // Not set
			if ( !oidData.isWriteable() ) {
				return 17; // not writeable
			} 
			
			// Returns 2 if the OID is absent, 17 if it has no setter, otherwise the setter's own
			// code. The setter runs while oidTreeSync is held.
			return oidData.setVal(oid, vb.getValue(), cmd);
		}
	}
	
	/**
	 *  Set the value. Returns zero if successful otherwise it returns an error value.
	 */
	public int setTable(SnmpObjectId oid, SnmpVarBind vb, boolean cmd) {
		OIDData oidData;
			
		SnmpObjectId tblRoot = findInTable(oid);
		if (tblRoot == null || (oidData = (OIDData) oidTableList.get(tblRoot)) == null) 
			return 2; // Not set
		if ( !oidData.isWriteable() ) {
			return 17; // not writeable
		} 
			
		return oidData.setVal(oid, vb.getValue(), cmd);
	}
	


	
	/**
	 *  Return true if this oid is a scalar.
	 */
	boolean isScalar(SnmpObjectId oid) {
		return ( !isRepeater(oid) );
	}
	
	/**
	 *  Return true if this oid lies under a registered table.
	 */
	boolean isRepeater(SnmpObjectId oid) {
		return (findInTable(oid) != null);
	}

	public SnmpObjectId findNextOid(SnmpObjectId oid) {
		SnmpObjectId nexOid;
		synchronized (oidTreeSync) {
			// tailMap includes oid itself when present, so an exact match is skipped. Example:
			// keys .1.1 and .1.2 give .1.2 after .1.1, and also after the absent .1.15.
			SortedMap sub = oidTree.tailMap(oid);
			if (sub.size() < 1) return null; // if the tailMap is empty, it's the last OID.
			Iterator i = sub.keySet().iterator();
			if ( !i.hasNext()) return null; // if the tailMap is empty, it's the last OID.
			nexOid = (SnmpObjectId) i.next();
			
			// if the tailMap is just the oid, then there are no more keys.
			if (nexOid.equals(oid)) {
			    if (sub.size() < 2) return null;
			    nexOid = (SnmpObjectId) i.next();
			}
			return nexOid;
		}
	}


	/**
	 * Linear scan; the first registered root, in comparator order, that contains oid wins.
	 */
	SnmpObjectId findInTable(SnmpObjectId oid) {
		for (Iterator i = oidTableList.keySet().iterator(); i.hasNext(); ) {
			SnmpObjectId curTable = (SnmpObjectId) i.next();

			if (curTable.isRootOf(oid)) 
				return curTable;
		}
		return null;
	}


	void removeTableOids(SnmpObjectId rootOid) {
		// Remove all elements under rootOid from oidTree
		SnmpObjectId prevOid = new SnmpObjectId(rootOid);
		SnmpObjectId nextOid = prevOid;

		while ((nextOid = findNextOid(nextOid)) != null) {
			if ( !prevOid.isRootOf(nextOid)) break;
			oidTree.remove(nextOid);
		}
	}

	/**
	 * Fill a value into a varbind.
	 */
	SnmpVarBind getVar(SnmpObjectId oid) {
		// The OID must be present in oidTree, or oidData is null; callers check this first.
		synchronized (oidTreeSync) {
			OIDData oidData = (OIDData) oidTree.get(oid);
			Object obj = oidData.getValue();
			SnmpVarBind vb = new SnmpVarBind(oid);

			// Static SnmpSyntax values are returned as stored. Field values are cast by SMI type,
			// so numeric fields must hold a Long.
			if (obj instanceof SnmpSyntax) {
				vb.setValue((SnmpSyntax) obj);
				return vb;
			}
			
			int objType = oidData.getType();
			switch (objType) {

				case 67: // TimeTicks
					vb.setValue(new SnmpTimeTicks((Long)obj));
					break;

				case 2: // INTEGER
					// Narrowed with intValue, so 4294967297L becomes 1.
					vb.setValue(new SnmpInt32(((Long)obj).intValue()));
					break;

				case 66: // Unsigned32
					vb.setValue(new SnmpUInt32((Long)obj));
					break;

				case 65: // Counter32
					vb.setValue(new SnmpCounter32((Long)obj));
					break;

				case 4: // OCTET STRING
					vb.setValue(new SnmpOctetString((byte[]) obj));
					break;

				case 6: // OBJECT IDENTIFIER
					vb.setValue((SnmpObjectId) obj);
					break;

				case 64: // IpAddress
					vb.setValue(new SnmpIPAddress((byte[]) obj));
					break;

				case 68: // Opaque
					vb.setValue(new SnmpOpaque((byte[]) obj));
					break;
				default:
					System.out.println("Unexpected type: " + oidData.getType());
					vb.setValue(NSO);
					break;
				}
			return vb;
		}
	}

	/**
	 * Fill values for all records in the table.
	 *
	 * @return True if we are to assume the value database needs to be refreshed.
	 */
	boolean getTableVars(SnmpObjectId tableOid) {

		// Returns true when a table is registered at tableOid, after running its init method.
		OIDData oidData = (OIDData) oidTableList.get(tableOid);
		if (oidData == null) return false;
		oidData.getValue();
		return true;
	}


	boolean exists(SnmpObjectId oid) {
	    synchronized (oidTreeSync) {
			return oidTree.containsKey(oid);
	    }
	}

	class OidComp implements Comparator {
		public int compare(Object oid1, Object oid2) {
			return ((SnmpObjectId) oid1).compare((SnmpObjectId) oid2);
		}

		public boolean equals(Object oid1, Object oid2) {
			return oid1.equals(oid2);
		}
	}
		
	/**
	 * Holds either a fixed SnmpSyntax value or reflection handles to a field, an init method and a
	 * set method on stats.
	 */
	class OIDData {
		byte smiType;
		Object stats;
		Method initMethod = null;
		Method setMethod = null;
		Field field = null;
		SnmpSyntax value = null;
		
		OIDData(Object stats) {
			this.stats = stats;
		}
		
		boolean isWriteable() {
			return (setMethod != null);
		}
		
		/**
		 * Names are resolved here, once, against members declared in stats' own class; inherited
		 * members are not found, and a missing name exits the JVM.
		 */
		void add(String field, String method, String setMethod, byte type) {
			this.smiType = type;
			Class cls = stats.getClass();
			if (field != null) 
				try {
					this.field = cls.getDeclaredField(field);
				} catch (NoSuchFieldException ex) {
					System.out.println(field + ": " + ex);
					ex.printStackTrace();
					System.exit(1);
				}
					
			if (method != null) 
				try {
					initMethod = cls.getDeclaredMethod(method, null);
				} catch (NoSuchMethodException ex) {
					System.out.println(method);
					ex.printStackTrace();
					System.exit(1);
				}

			if (setMethod != null) 
				try {
						// The setter must return an Integer code; zero means success.
						this.setMethod = cls.getDeclaredMethod(setMethod, 
				    	new Class[] { OIDClass, ObjectClass, Boolean.TYPE});
				} catch (NoSuchMethodException ex) {
					System.out.println(setMethod);
					ex.printStackTrace();
					System.exit(1);
				}
		}

		/**
		 * A fixed value carries its own SMI type, taken from typeId().
		 */
		void add(SnmpSyntax value) {
			this.value = value;
			smiType = value.typeId();
		}

		Object getValue() {
			Object obj = null;
			
			// A fixed value wins; the init method and field are then never used.
			if (value != null) return value;
			
			if (initMethod != null)
			try {
				initMethod.invoke(stats, null);
			} catch (IllegalArgumentException ex) {
				System.out.println(initMethod.getName());
				ex.printStackTrace();
				System.exit(1);
			} catch (InvocationTargetException ex) {
				System.out.println(initMethod.getName());
				ex.printStackTrace();
				System.exit(1);
			} catch (IllegalAccessException ex) {
				System.out.println(initMethod.getName());
				ex.printStackTrace();
				System.exit(1);
			}

			if (field != null) {
				try {
					obj = field.get(stats);
				} catch (IllegalAccessException ex) {
					System.out.println(field.getName());
					ex.printStackTrace();
					System.exit(1);
				}
			}
			return obj;
		}


		int setVal(SnmpObjectId oid, Object obj, boolean cmd) {


			// The init method runs before both the test call and the set call, so twice for each
			// applied SetRequest.
			if (initMethod != null)
			try {
				initMethod.invoke(stats, null);
			} catch (IllegalArgumentException ex) {
				System.out.println(initMethod.getName());
				ex.printStackTrace();
				System.exit(1);
			} catch (InvocationTargetException ex) {
				System.out.println(initMethod.getName());
				ex.printStackTrace();
				System.exit(1);
			} catch (IllegalAccessException ex) {
				System.out.println(initMethod.getName());
				ex.printStackTrace();
				System.exit(1);
			}

			if (setMethod != null) {
				try {
					Object[] parms = new Object[] {oid, obj, new Boolean(cmd) };
					return ((Integer)setMethod.invoke(stats, parms)).intValue();
				} catch (IllegalArgumentException ex) {
					System.out.println(setMethod.getName());
					ex.printStackTrace();
				} catch (InvocationTargetException ex) {
					System.out.println(setMethod.getName());
					ex.printStackTrace();
				} catch (IllegalAccessException ex) {
					System.out.println(setMethod.getName());
					ex.printStackTrace();
				}
			}
			// Also reached when the setter fails through reflection, since those exceptions are
			// only printed.
			return 3; // SET not implemented
		}

		byte getType() {
			return smiType;
		}
	}
	
	/**
	 * Thread to run the agent.
	 */
	class SNMPAgentThread implements Runnable {
		private int port;
		SNMPAgent agent;
		private SnmpAgentSession agentSession;
		private Thread sessionThread;
	  	private boolean isIntialized = false;
      
		SNMPAgentThread(SNMPAgent agent, int port) { 
			this.agent = agent;
			this.port = port;
		}
	  
		void setThread(Thread thread) { 
			this.sessionThread = thread;
		}
      
		void close() {
			if (sessionThread != null) sessionThread.interrupt();
				agentSession.close();
		}

		public void run() {
			try {
				// Created on the agent thread. If the socket fails, isIntialized stays false and
				// getSession times out.
				agentSession = new SnmpAgentSession(agent, port);
			} catch (SocketException ex) {
				return;
			}

			isIntialized = true;
			sessionThread = Thread.currentThread();
			// wait forever
			synchronized (agentSession) {
				try {
					agentSession.wait();
				} catch (InterruptedException e) {
					agentSession.close();
				}	
			}
		}
		
		SnmpAgentSession getSession() {
			int ix = 0;
			
			while ( !isIntialized) {
				try {
					Thread.sleep(100);
					
					// ix counts up to 1001 before giving up, about 1002 sleeps of 100 ms, or
					// roughly 100 seconds.
					if (ix++ > 1000) {
						return null;
					}
				} catch (InterruptedException e) {}
			}
			return agentSession;
		}
	  
	}
}
