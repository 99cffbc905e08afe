/*
 * Stand-in for com.calvilin.snmpagent.snmp.SnmpOctetString of the SNMP library bundled with the
 * RADIUS server (no registry serves it): the SNMP OCTET STRING value, base of IpAddress and Opaque.
 */
package com.calvilin.snmpagent.snmp;

/**
 * OCTET STRING.
 */
public class SnmpOctetString implements SnmpSyntax {
	private final byte[] value;

	public SnmpOctetString(byte[] value) {
		this.value = value.clone();
	}

	public byte[] getString() {
		return value.clone();
	}

	public byte typeId() {
		return 0x04;
	}
}
