/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpParameters of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the protocol version and community strings used towards a peer.
 */
package com.calvilin.snmpagent.snmp;

/**
 * Version (0 = SNMPv1, 1 = SNMPv2c) and communities used when sending to a peer.
 */
public class SnmpParameters {
	private int version = 0;
	private String readCommunity = "public";
	private String writeCommunity = "private";
	private String trapCommunity = "public";

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getReadCommunity() {
		return readCommunity;
	}

	public void setReadCommunity(String community) {
		readCommunity = community;
	}

	public String getWriteCommunity() {
		return writeCommunity;
	}

	public void setWriteCommunity(String community) {
		writeCommunity = community;
	}

	public String getTrapCommunity() {
		return trapCommunity;
	}

	public void setTrapCommunity(String community) {
		trapCommunity = community;
	}
}
