/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpAgentHandler of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the callbacks of an agent session.
 */
package com.calvilin.snmpagent.snmp;

import java.net.InetAddress;

/**
 * Receives what an SnmpAgentSession decodes.
 */
public interface SnmpAgentHandler {
	/**
	 * A PDU arrived from <code>address</code>:<code>port</code> with <code>community</code>.
	 */
	void snmpReceivedPdu(SnmpAgentSession session, InetAddress address, int port,
			SnmpOctetString community, SnmpPduPacket pdu);

	/**
	 * A datagram could not be decoded or handled.
	 */
	void SnmpAgentSessionError(SnmpAgentSession session, int error, Object ref);
}
