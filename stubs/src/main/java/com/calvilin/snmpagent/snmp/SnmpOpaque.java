/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpOpaque of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the SNMP Opaque value.
 */
package com.calvilin.snmpagent.snmp;

/**
 * Opaque.
 */
public class SnmpOpaque extends SnmpOctetString {
	public SnmpOpaque(byte[] value) {
		super(value);
	}

	public byte typeId() {
		return 0x44;
	}
}
