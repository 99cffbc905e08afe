/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpNoSuchObject of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the SNMPv2 noSuchObject exception value.
 */
package com.calvilin.snmpagent.snmp;

/**
 * noSuchObject: the agent has no such variable.
 */
public class SnmpNoSuchObject implements SnmpSyntax {
	public byte typeId() {
		return (byte) 0x80;
	}
}
