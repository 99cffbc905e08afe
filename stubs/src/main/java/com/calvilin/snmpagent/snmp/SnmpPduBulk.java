/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpPduBulk of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the SNMPv2 GetBulk PDU.
 */
package com.calvilin.snmpagent.snmp;

/**
 * GetBulk (165): non-repeaters and max-repetitions in place of error status and index.
 */
public class SnmpPduBulk extends SnmpPduPacket {
	private final int nonRepeaters;
	private final int maxRepititions;

	public SnmpPduBulk(int nonRepeaters, int maxRepititions, SnmpVarBind[] vars) {
		super(165, vars);
		this.nonRepeaters = nonRepeaters;
		this.maxRepititions = maxRepititions;
	}

	public int getNonRepeaters() {
		return nonRepeaters;
	}

	public int getMaxRepititions() {
		return maxRepititions;
	}
}
