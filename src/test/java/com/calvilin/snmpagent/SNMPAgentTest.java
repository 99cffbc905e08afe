/*
 * Starts an SNMP agent with the system group for each test, beside a manager session on its own
 * port. Requests go out through the manager, and responses and traps from the agent arrive through
 * one callback into a queue. ask sends a PDU with one community and takes the next queued PDU,
 * waiting up to 5 seconds. The tests cover Get, GetNext walking, GetBulk, Set, and refusal of a
 * wrong community with its trap. The agent's traps are addressed to the manager's port, so a trap
 * can sit in the queue next to a response.
 */
package com.calvilin.snmpagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvilin.radserver3.SNMPSys;
import com.calvilin.snmpagent.snmp.SnmpAgentHandler;
import com.calvilin.snmpagent.snmp.SnmpAgentSession;
import com.calvilin.snmpagent.snmp.SnmpEndOfMibView;
import com.calvilin.snmpagent.snmp.SnmpObjectId;
import com.calvilin.snmpagent.snmp.SnmpOctetString;
import com.calvilin.snmpagent.snmp.SnmpParameters;
import com.calvilin.snmpagent.snmp.SnmpPduBulk;
import com.calvilin.snmpagent.snmp.SnmpPduPacket;
import com.calvilin.snmpagent.snmp.SnmpPduRequest;
import com.calvilin.snmpagent.snmp.SnmpPeer;
import com.calvilin.snmpagent.snmp.SnmpTimeTicks;
import com.calvilin.snmpagent.snmp.SnmpVarBind;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The agent with the system group on 127.0.0.1, asked by a manager whose socket also takes the traps.
 */
public class SNMPAgentTest {
	/**
	 * OID prefix of the MIB-2 system group; each scalar ends in ".0".
	 */
	private static final String SYS = ".1.3.6.1.2.1.1.";
	private final InetAddress local = InetAddress.getLoopbackAddress();
	/**
	 * Filled on the manager session's receive thread and drained by the test thread.
	 */
	private final BlockingQueue<SnmpPduPacket> received = new LinkedBlockingQueue<SnmpPduPacket>();
	private SnmpAgentSession manager;
	private SNMPAgent agent;
	private SNMPSys sys;
	private int agentPort;

	@Before
	public void start() throws Exception {
		int managerPort = freePort();
		manager = new SnmpAgentSession(new SnmpAgentHandler() {
			public void snmpReceivedPdu(SnmpAgentSession s, InetAddress a, int p, SnmpOctetString c, SnmpPduPacket pdu) {
				received.add(pdu);
			}
			public void SnmpAgentSessionError(SnmpAgentSession s, int error, Object ref) {
			}
		}, managerPort);
		agentPort = freePort();
		// "public" is read and "private" is write; managerPort makes the agent send its traps to
		// the manager's queue.
		agent = new SNMPAgent("public", "private", "public", "1.3.6.1.4.1.10540.1.1",
				".1.3.6.1.4.1.10540.1.1.1.1", agentPort, local, managerPort);
		sys = new SNMPSys(agent, "10540");
		sys.addSNMP();
	}

	@After
	public void stop() {
		agent.close();
		manager.close();
	}

	private static int freePort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/**
	 * Sets the community for both reading and writing, so one helper serves Get and Set. A missing
	 * answer fails the test.
	 */
	private SnmpPduPacket ask(String community, SnmpPduPacket pdu) throws Exception {
		SnmpParameters par = new SnmpParameters();
		par.setVersion(1);
		par.setReadCommunity(community);
		par.setWriteCommunity(community);
		SnmpPeer peer = new SnmpPeer(local, agentPort);
		peer.setParameters(par);
		manager.send(peer, pdu);
		SnmpPduPacket res = received.poll(5, TimeUnit.SECONDS);
		assertTrue("no answer", res != null);
		return res;
	}

	private static SnmpVarBind[] names(String... oids) {
		SnmpVarBind[] r = new SnmpVarBind[oids.length];
		for (int i = 0; i < oids.length; i++)
			r[i] = new SnmpVarBind(new SnmpObjectId(oids[i]));
		return r;
	}

	@Test
	public void getAndWalkTheSystemGroup() throws Exception {
		// 160 is GetRequest, here for sysDescr.0, and 162 is the Response.
		SnmpPduPacket res = ask("public", new SnmpPduRequest(160, names(SYS + "1.0")));
		assertEquals(162, res.getCommand());
		assertEquals("Acme Radius Server - Version 3.41ea",
				new String(((SnmpOctetString) res.getVarBindAt(0).getValue()).getString()));

		List<String> walked = new ArrayList<String>();
		// Walks from .1 with GetNext (161), feeding each returned name back in until endOfMibView.
		SnmpVarBind vb = new SnmpVarBind(new SnmpObjectId(".1"));
		while (true) {
			vb = ask("public", new SnmpPduRequest(161, new SnmpVarBind[] { vb })).getVarBindAt(0);
			if (vb.getValue() instanceof SnmpEndOfMibView)
				break;
			walked.add(vb.getName().toString());
			// The second object walked is sysObjectID.
			if (walked.size() == 2)
				assertEquals(new SnmpObjectId("1.3.6.1.4.1.10540"), vb.getValue());
		}
		// The walk must return exactly the seven system scalars, in order.
		assertEquals(List.of(SYS + "1.0", SYS + "2.0", SYS + "3.0", SYS + "4.0", SYS + "5.0", SYS + "6.0",
				SYS + "7.0"), walked);
	}

	@Test
	public void getBulkRepeatsAfterTheNonRepeaters() throws Exception {
		// With 1 non-repeater and 3 repetitions: the next of 1.0 is 2.0, then 3.0, 4.0 and 5.0
		// follow the second name, giving 1 + 3 = 4 bindings.
		SnmpPduPacket res = ask("public", new SnmpPduBulk(1, 3, names(SYS + "1.0", SYS + "2.0")));
		assertEquals(4, res.getLength());
		assertEquals(SYS + "2.0", res.getVarBindAt(0).getName().toString());
		// 3.0 is sysUpTime, a TimeTicks value.
		assertTrue(res.getVarBindAt(1).getValue() instanceof SnmpTimeTicks);
		assertEquals(SYS + "5.0", res.getVarBindAt(3).getName().toString());
	}

	@Test
	public void getBulkStopsAtTheEndOfTheMib() throws Exception {
		// 7.0 is the last object, so 10 repetitions still yield one binding, endOfMibView.
		SnmpPduPacket res = ask("public", new SnmpPduBulk(0, 10, names(SYS + "7.0")));
		assertEquals(1, res.getLength());
		assertTrue(res.getVarBindAt(0).getValue() instanceof SnmpEndOfMibView);
	}

	@Test
	public void setOfSysNameIsAnsweredAndApplied() throws Exception {
		// SetRequest (163) on sysName.0 with the write community; it must take effect on
		// sys.sysName.
		SnmpVarBind vb = new SnmpVarBind(new SnmpObjectId(SYS + "5.0"), new SnmpOctetString("radius-1".getBytes()));
		SnmpPduRequest res = (SnmpPduRequest) ask("private", new SnmpPduRequest(163, new SnmpVarBind[] { vb }));
		assertEquals(0, res.getErrorStatus());
		assertEquals(SYS + "5.0", res.getVarBindAt(0).getName().toString());
		assertEquals("radius-1", new String(sys.sysName));

		vb = new SnmpVarBind(new SnmpObjectId(SYS + "1.0"), new SnmpOctetString("x".getBytes()));
		res = (SnmpPduRequest) ask("private", new SnmpPduRequest(163, new SnmpVarBind[] { vb }));
		// sysDescr.0 cannot be set; 17 is notWritable.
		assertEquals(17, res.getErrorStatus());
	}

	@Test
	public void wrongCommunityIsRefusedAndTrapped() throws Exception {
		// A wrong community brings back both a response and a trap, in either order.
		SnmpPduPacket first = ask("guess", new SnmpPduRequest(160, names(SYS + "1.0")));
		SnmpPduPacket second = received.poll(5, TimeUnit.SECONDS);
		// Tells the two apart by command, 162 for the response and 167 for the trap.
		SnmpPduRequest res = (SnmpPduRequest) (first.getCommand() == 162 ? first : second);
		SnmpPduPacket trap = first.getCommand() == 167 ? first : second;
		// 16 is authorizationError, and no bindings are returned.
		assertEquals(16, res.getErrorStatus());
		assertEquals(0, res.getLength());
		assertEquals(167, trap.getCommand());
		// The second binding is snmpTrapOID, whose value must be the authenticationFailure trap.
		assertEquals(new SnmpObjectId(".1.3.6.1.6.3.1.1.5.5.0"), trap.getVarBindAt(1).getValue());
	}
}
