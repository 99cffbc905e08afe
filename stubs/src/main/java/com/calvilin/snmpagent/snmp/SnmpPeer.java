/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpPeer of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the address, port and parameters of the other side.
 */
package com.calvilin.snmpagent.snmp;

import java.net.InetAddress;

/**
 * The other side of an exchange: address, UDP port and parameters.
 */
public class SnmpPeer {
	private final InetAddress peer;
	private final int port;
	private SnmpParameters parameters = new SnmpParameters();

	public SnmpPeer(InetAddress peer, int port) {
		this.peer = peer;
		this.port = port;
	}

	public InetAddress getPeer() {
		return peer;
	}

	public int getPort() {
		return port;
	}

	public SnmpParameters getParameters() {
		return parameters;
	}

	public void setParameters(SnmpParameters parameters) {
		this.parameters = parameters;
	}
}
