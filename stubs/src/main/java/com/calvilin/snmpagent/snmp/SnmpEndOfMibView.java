/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpEndOfMibView of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the SNMPv2 endOfMibView exception value.
 */
package com.calvilin.snmpagent.snmp;

/**
 * endOfMibView: no variable follows the one asked for.
 */
public class SnmpEndOfMibView implements SnmpSyntax {
	public byte typeId() {
		return (byte) 0x82;
	}
}
